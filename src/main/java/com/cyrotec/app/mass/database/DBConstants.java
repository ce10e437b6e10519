/*
 * Holds fixed version numbers for local reference data and the blacklist table; DBPrefrences falls
 * back to the wholesale market one when nothing is stored.
 */
package com.cyrotec.app.mass.database;

/**
 * 数据库常量类
 */
public class DBConstants {
	/**
	 * 批发市场资料库版本
	 */
	public static final long WHOLESALE_MARKET_DATA_VERSION = 1459478805L;
	/**
	 * 分类资料库版本
	 */
	public static final long CLASS_DB_VERSION = 43;
	/**
	 * Same value that DBPrefrences.getCategoryDbVersion returns when no version is stored.
	 */
	public static final long CATEGORY_DB_VERSION = 1461147276;
	
	/*产品资料库版本*/
	public static final long PRODUCT_DB_VERSION = 1461837480;
	
	/**
	 * 出产地地区资料库版本
	 */
	public static final long LOCALITY_DB_VERSION = 14;
	
	public static final long BLACKLIST_DB_VERSION = 1;
	
	/**
	 * 黑名单表更新本地数据版本
	 */
	public static final long BLACKLIST_TABLE_UPDATE_VERSION = 1;
}
