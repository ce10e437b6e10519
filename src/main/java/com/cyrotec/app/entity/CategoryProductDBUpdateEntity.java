package com.cyrotec.app.entity;

/**
 * Changed rows of the category and product tables, as the server sends them page by page.
 */
public class CategoryProductDBUpdateEntity {

    public static class CategoryDBUpdateEntity {
        private long id;
        private String name;
        private String quanpin;
        private String jianpin;
        private long upid;
        private long display_order;
        private int status;
        private long version;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getQuanpin() {
            return quanpin;
        }

        public String getJianpin() {
            return jianpin;
        }

        public long getUpid() {
            return upid;
        }

        public long getDisplay_order() {
            return display_order;
        }

        public int getStatus() {
            return status;
        }

        public long getVersion() {
            return version;
        }
    }

    /**
     * A product row: a category row's fields and its category.
     */
    public static class ProductDBUpdateEntity extends CategoryDBUpdateEntity {
        private long category_id;

        public long getCategory_id() {
            return category_id;
        }
    }
}
