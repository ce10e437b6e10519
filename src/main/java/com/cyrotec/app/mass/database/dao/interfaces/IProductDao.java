/*
 * Declares lookups over a leveled product hierarchy: by id, name, parent id, and level-1 or
 * level-2 category id. It also declares full listings, a check that the product table exists, and
 * an insert-or-replace write.
 */
package com.cyrotec.app.mass.database.dao.interfaces;

import com.cyrotec.app.mass.database.entity.Product;

import java.util.List;
import java.util.Map;

public interface IProductDao {
	boolean isProductTableExisting();
	
	List<Product> query4LevelProductsByUpid(long upid);
	
	Product queryProductById(long id);
	
	int queryUpidById(long id);
	
	String queryProductNameById(long id);
	
	long replaceProduct(long id, String pinyin_acronym, String name, String remark, long category_id, long upid, long standard_product_id, int status);
	
	List<Product> queryLevel3ProductsByLevel1CategoryId(long id);
	
	List<Product> queryLevel3ProductsByLevel2CategoryId(long id);
	
	/**
	 * The WithABC variants return products grouped in a Map under String keys. The InList form
	 * also takes a list of level-2 category ids.
	 */
	Map<String,List<Product>> queryLevel3ProductsByLevel2CategoryIdWithABC(long id);
	
	List<Product> queryAllLevel3Products();
	
	Product queryProductByName(String name);
	
	Map<String, List<Product>> queryLevel3ProductsByLevel2CategoryIdWithABCInList(long id, List<Integer> level2CatIds);
	
	List<Product> queryAllProducts();
}
