/*
 * Reads and writes stored version numbers for local databases, split over two preference stores.
 * The inherited basePrefs holds file and blacklist versions, while the private DATA_VERSION store
 * holds category, product and wholesale market data versions. Each setter writes synchronously
 * with commit. getInstance keeps only a weak reference, so a new object is built once the last one
 * has been garbage collected.
 */
package com.cyrotec.app.mass.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyrotec.app.applicaiton.BaseAppPreferences;

import java.lang.ref.WeakReference;

public class DBPrefrences extends BaseAppPreferences {
	private static final String CATEGORY_PRODUCT_LOCAL_DB_FILE_VERSION_KEY = "key_category_product_local_db_file_version";
	private static final String LOCALITY_LOCAL_DB_FILE_VERSION_KEY = "key_locality_local_db_file_version";
	/**
	 * Public and not final, so reassigning it changes which store instances built afterwards open.
	 */
	public static String preferencesName = "DATA_VERSION";
	public static final String CLASS_DB_VERSION_KEY = "class_db_version";
	public static final String CATEGORY_DB_VERSION_KEY = "category_db_version";
	public static final String PRODUCT_DB_VERSION_KEY = "product_db_version";
	public static String WHOLESALE_MARKET_DATA_VERSION_KEY = "wholesale_market_data_version";

	/**
	 * 黑名单本地数据库文件版本
	 */
	private static final String BLACKLIST_LOCAL_DB_FILE_VERSION_KEY = "key_blacklist_local_db_file_version";
	/**
	 * 黑名单本地数据表更新版本
	 */
	private static final String BLACKLIST_TABLE_UPDATE_VERSION_KEY = "key_blacklist_table_update_version";

	private final SharedPreferences preferences;
	private static WeakReference<DBPrefrences> instance;


	/**
	 * Not synchronized: two threads may each build an instance, but both open the same named
	 * preference store.
	 */
	public static DBPrefrences getInstance(Context context) {
		DBPrefrences result = instance == null ? null : instance.get();
		if (result == null) {
			result = new DBPrefrences(context);
			instance = new WeakReference<DBPrefrences>(result);
		}
		return result;
	}

	public DBPrefrences(Context context) {
		super(context);
		preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
	}

	@Override
	public long getLocalProductsDBFileVersion() {
		// Returns 0 until a version has been set.
		return basePrefs.getLong(CATEGORY_PRODUCT_LOCAL_DB_FILE_VERSION_KEY, 0);
	}

	@Override
	public void setLocalProductsDBFileVersion(long version) {
		// commit blocks until the write finishes, so the new version is stored before the caller
		// continues.
		basePrefs.edit().putLong(CATEGORY_PRODUCT_LOCAL_DB_FILE_VERSION_KEY, version).commit();
	}

	public long getLocalityDbFileVersion() {
		return basePrefs.getLong(LOCALITY_LOCAL_DB_FILE_VERSION_KEY, 0);
	}

	public void setLocalityDbFileVersion(long version) {
		basePrefs.edit().putLong(LOCALITY_LOCAL_DB_FILE_VERSION_KEY, version).commit();
	}


	public long getBlacklistTableUpdateVersion() {
		// Defaults to 1, unlike the file versions, which default to 0; this matches
		// DBConstants.BLACKLIST_TABLE_UPDATE_VERSION.
		return basePrefs.getLong(BLACKLIST_TABLE_UPDATE_VERSION_KEY, 1);
	}

	public void setBlacklistTableUpdateVersion(long version) {
		basePrefs.edit().putLong(BLACKLIST_TABLE_UPDATE_VERSION_KEY, version).commit();
	}

	public long getBlacklistLocalDbFileVersion() {
		return basePrefs.getLong(BLACKLIST_LOCAL_DB_FILE_VERSION_KEY, 0);
	}

	public void setBlacklistLocalDbFileVersion(long version) {
		basePrefs.edit().putLong(BLACKLIST_LOCAL_DB_FILE_VERSION_KEY, version).commit();
	}


	public long getCategoryDbVersion() {
		// The default equals DBConstants.CATEGORY_DB_VERSION, written here as a literal.
		return preferences.getLong(CATEGORY_DB_VERSION_KEY, 1461147276);
	}

	public void setCategoryDbVersion(long categoryDbVersion) {
		preferences.edit().putLong(CATEGORY_DB_VERSION_KEY, categoryDbVersion).commit();
	}

	public long getProductDbVersion() {
		// The default likewise equals DBConstants.PRODUCT_DB_VERSION.
		return preferences.getLong(PRODUCT_DB_VERSION_KEY, 1461837480L);
	}

	public void setProductDbVersion(long productDbVersion) {
		preferences.edit().putLong(PRODUCT_DB_VERSION_KEY, productDbVersion).commit();
	}

	public long getWholesaleMarketDataVersion() {
		return preferences.getLong(WHOLESALE_MARKET_DATA_VERSION_KEY, DBConstants.WHOLESALE_MARKET_DATA_VERSION);
	}

	public void setWholesaleMarketDataVersion(long wholesaleMarketDataVersion) {
		preferences.edit().putLong(WHOLESALE_MARKET_DATA_VERSION_KEY, wholesaleMarketDataVersion).commit();
	}
}
