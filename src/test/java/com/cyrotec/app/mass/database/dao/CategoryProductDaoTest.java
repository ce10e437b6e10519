/*
 * Reads category and product rows through the DAO implementations from ImplFactory and checks
 * their names and order against the test data. It covers first- and second-level categories,
 * level-3 products under a level-2 or level-1 category, level-4 products under a product, and
 * grouping by letter. Lookups that match nothing must give empty lists.
 */
package com.cyrotec.app.mass.database.dao;

import com.cyrotec.app.wuliu.AppTestBase;
import com.cyrotec.app.mass.database.dao.interfaces.ICategoryDao;
import com.cyrotec.app.mass.database.dao.interfaces.IProductDao;
import com.cyrotec.app.mass.database.entity.Category;
import com.cyrotec.app.mass.database.entity.Product;
import com.cyrotec.app.mass.pluginConnector.ImplFactory;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CategoryProductDaoTest extends AppTestBase {

    @Test
    public void categoriesAndProductsListActiveRowsInDisplayOrderAndByLetter() {
        ICategoryDao categories = ImplFactory.getImpl(ICategoryDao.class);
        // Checks the level-one categories first, then the children of category 1.
        assertEquals(Arrays.asList("蔬菜", "水果"), categoryNames(categories.queryAllFirstLevelCategories()));
        assertEquals(Arrays.asList("柑橘", "苹果"), categoryNames(categories.queryAllSecondLevelCategoriesByUpid(1)));

        IProductDao products = ImplFactory.getImpl(IProductDao.class);
        assertEquals(Arrays.asList("红富士", "国光", "黄元帅"), productNames(products.queryLevel3ProductsByLevel2CategoryId(11)));
        // The map is keyed by letter. Within a key the flat list's order is kept, so 红富士 comes
        // before 黄元帅 under H.
        Map<String, List<Product>> byLetter = products.queryLevel3ProductsByLevel2CategoryIdWithABC(11);
        assertEquals(2, byLetter.size());
        assertEquals(Arrays.asList("红富士", "黄元帅"), productNames(byLetter.get("H")));
        assertEquals(Arrays.asList("国光"), productNames(byLetter.get("G")));
    }

    @Test
    public void listsAcrossLevelsHoldOnlyActiveRows() {
        IProductDao products = ImplFactory.getImpl(IProductDao.class);
        // Category 1 gathers level-3 products from all of its level-2 categories, so this list
        // also holds 砂糖橘, which is absent from category 11's list.
        assertEquals(Arrays.asList("红富士", "国光", "砂糖橘", "黄元帅"), productNames(products.queryLevel3ProductsByLevel1CategoryId(1)));
        assertEquals(Arrays.asList("烟台红富士"), productNames(products.query4LevelProductsByUpid(101)));

        ICategoryDao categories = ImplFactory.getImpl(ICategoryDao.class);
        // Maps product 101 back up to its level-one category.
        assertEquals(1, categories.queryFirstLevelCategoryIdIdByProductId(101));
        // Parent id 0 and category 3 match nothing and give empty lists, not null.
        assertTrue(categories.queryAllSecondLevelCategoriesByUpid(0).isEmpty());
        assertTrue(products.queryLevel3ProductsByLevel1CategoryId(3).isEmpty());
    }

    /**
     * The helpers reduce entity lists to names so a whole order can be compared in one assert.
     */
    private static List<String> categoryNames(List<Category> list) {
        return list.stream().map(Category::getName).collect(Collectors.toList());
    }

    private static List<String> productNames(List<Product> list) {
        return list.stream().map(Product::getName).collect(Collectors.toList());
    }
}
