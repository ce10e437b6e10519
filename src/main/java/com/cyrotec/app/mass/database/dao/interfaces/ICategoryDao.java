/*
 * Declares the operations of a category store: a check that the category table exists, lookups by
 * id, name, parent id, standard product id or product id, and an insert-or-replace write.
 */
package com.cyrotec.app.mass.database.dao.interfaces;

import com.cyrotec.app.mass.database.entity.Category;
import com.cyrotec.app.mass.database.entity.Product;

import java.util.List;
import java.util.Map;

public interface ICategoryDao {

	boolean isCategoryTableExisting();
	
	List<Category> queryAllSecondLevelCategoriesByUpid(long upid);
	
	String queryCategoryNameById(long id);
	
	List<Category> querySecondLevelCategoriesByUpid(long upid);
	
	long queryFirstLevelCategoryIdIdByProductId(long productId);

	long replaceCategory(long id, String name, String alias_name, String remark, long upid, long standard_product_id, int status);
	
	Category queryCategoryById(long categoryId);
	
	long queryCategoryIdByStandardProductId(long standardProductId);
	
	List<Integer> queryAllSecondLevelCategoryIdsByUpid(long upid);

	List<Category> queryAllFirstLevelCategories();

	long queryCategoryIdByName(String name);
	
	/**
	 * Returns products grouped in a Map under String keys. The meaning and order of the keys are
	 * left to the implementation.
	 */
	Map<String,List<Product>> queryThreeProductWithSecondName(String categoryName);

}
