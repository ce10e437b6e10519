/*
 * Keeps three newest-first search histories in one private SharedPreferences file: products
 * serialised with toJson4Save, news keywords and supply keywords. Each history is a single string
 * whose entries are joined by a fixed separator. Saving prepends an entry only if the parsed list
 * does not already contain it; reading splits the string back, and each remove method blanks one
 * key. getInstance lazily creates one shared instance without synchronisation.
 */
package com.cyrotec.app.mass.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.mass.database.entity.Product;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryManager {
	private static SearchHistoryManager instance = null;
	private SharedPreferences searchPrefs;
	/**
	 * String.split reads this as a regex, and these three literal characters match only that exact
	 * sequence, so an entry containing it would be split apart.
	 */
	private String separator = "\t\n\f";// 分隔符
	private int maxSupplyHistory = 10;

	private SearchHistoryManager() {
		searchPrefs = BaseYMTApp.getContext().getSharedPreferences("search_his", Context.MODE_PRIVATE);
	}

	public static SearchHistoryManager getInstance() {
		if (instance == null) {
			instance = new SearchHistoryManager();
		}
		return instance;
	}

	public void save(Product product) {
		// The membership test uses Product's equals and parses the whole history on every save.
		if (!getAllHistory().contains(product)) {

			String oldStr = searchPrefs.getString("search_his", "");
			// Prepending keeps newest first and leaves a trailing separator, which split drops
			// along with the trailing empty entry.
			String newStr = product.toJson4Save() + separator + oldStr;

			searchPrefs.edit().putString("search_his", newStr).commit();
		}

	}

	public void save(String keyword) {
		if (!getAllNewsHistory().contains(keyword)) {

			String oldStr = searchPrefs.getString("search_news_his", "");
			String newStr = keyword + separator + oldStr;

			searchPrefs.edit().putString("search_news_his", newStr).commit();
		}

	}


	public void saveSupplyHistory(String keyword){
		if (!getAllSupplySearchHistory().contains(keyword)) {

			String oldStr = searchPrefs.getString("search_supply_history", "");
			String newStr = keyword + separator + oldStr;

			searchPrefs.edit().putString("search_supply_history", newStr).commit();
		}
	}

	public void removeAll() {
		searchPrefs.edit().putString("search_his", "").commit();
	}

	public void removeAllSearchSupply(){
		searchPrefs.edit().putString("search_supply_history", "").commit();
	}

	public void removeAllNewsHis(){
		searchPrefs.edit().putString("search_news_his", "").commit();
	}

	public List<Product> getAllHistory() {
		String oldStr = searchPrefs.getString("search_his", "");
		List<Product> hisPid = new ArrayList<Product>();
		if (!oldStr.equals("")) {
			String[] keywords = oldStr.split(separator);

			for (int i = 0; i < keywords.length; i++) {
				try {
					// Entries that fail to parse are skipped, so they never show up in the list or
					// the membership test.
					hisPid.add(new Product().fromJson(keywords[i]));
				} catch (Exception e) {
				}
			}
		}
		return hisPid;
	}

	public List<String> getAllNewsHistory() {
		String oldStr = searchPrefs.getString("search_news_his", "");
		List<String> hisPid = new ArrayList<String>();
		if (!oldStr.equals("")) {
			String[] keywords = oldStr.split(separator);

			for (int i = 0; i < keywords.length; i++) {

				hisPid.add(keywords[i]);

			}
		}
		return hisPid;
	}

	public List<String> getAllSupplySearchHistory(){
		String oldStr = searchPrefs.getString("search_supply_history", "");
		List<String> hisPid = new ArrayList<String>();
		if (!oldStr.equals("")) {
			String[] keywords = oldStr.split(separator);

			for (int i = 0; i < keywords.length; i++) {
				// Returns at most the 10 newest entries; older ones stay in the stored string.
				if(i > maxSupplyHistory - 1){
					break;
				}

				hisPid.add(keywords[i]);
			}
		}
		return hisPid;
	}

	public boolean hasNewsHistory(){
		return getAllNewsHistory().size() > 0;
	}

	public boolean hasHistory() {
		return getAllHistory().size() > 0;
	}

	public boolean hasSupplySearchHistory(){
		return getAllSupplySearchHistory().size() > 0;
	}
}
