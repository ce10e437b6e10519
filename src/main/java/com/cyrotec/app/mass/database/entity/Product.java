/*
 * Product node in a category tree with ids, pinyin keys and parent names, plus helpers that build
 * search display text. The parent name shown is parentProductName, filled lazily from getUpname,
 * which falls back from upname to category_name to cname. setHighLightName4Search builds a
 * red-marked parent-->name span that getHighLightName4Search returns until it is reset.
 * toJson4Save and fromJson carry only id, name and upid. Equality and hashing use the name alone,
 * and isThirdLevelProduct may query IProductDao through ImplFactory.
 */
package com.cyrotec.app.mass.database.entity;

import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.cyrotec.app.mass.database.dao.interfaces.IProductDao;
import com.cyrotec.app.mass.pluginConnector.ImplFactory;

import java.io.Serializable;

public class Product implements Serializable, Cloneable {
	/**
	 * 商品属性
	 */
	private static final long serialVersionUID = 5268714274559022444L;
	private long id;
	private String name;
	private long upid;
	private String pinyin_s;
	private String pinyin_a;
	private long category_id;
	private String parentProductName;//父商品名称
	private long display_order;
	/**
	 * Transient, so the comparison string and highlight span are left out of Java serialization
	 * and rebuilt for each search.
	 */
	private transient String compareStr;
	private transient CharSequence highlightName4Search;
	private boolean isHot;

	private String upname;
	private String category_name;
	private long cid;
	private String cname;

    public CharSequence getV5SeachString() {
        // Caches getUpname into parentProductName when it is empty, so later calls here and in the
        // methods below reuse it.
        if (TextUtils.isEmpty(parentProductName)) {
            parentProductName = getUpname();
        }
        // Shows the parent name in grey, then an escaped > separator, then the name. For example,
        // parent Fruit and name Apple give grey "Fruit  >  " followed by Apple; with no parent,
        // only the name appears.
        return Html.fromHtml("<font color='#999999' >" + (TextUtils.isEmpty(parentProductName) ? "" : (parentProductName + "  &gt;  ")) + "</font>" + name);
    }

	public String getUpname() {
		// Fallback order is upname, then category_name, then cname; the first non-empty one wins,
		// and cname is returned even if empty or null.
		String upname = TextUtils.isEmpty(this.upname) ? category_name : this.upname;
		return TextUtils.isEmpty(upname) ? cname : upname;
	}

	public CharSequence getHighLightName4Search() {
		// Without a stored highlight, wraps the plain name in an unstyled span.
		return TextUtils.isEmpty(highlightName4Search) ? new SpannableString(
				name) : highlightName4Search;
	}

	public void setIsHot(boolean isHot) {
		this.isHot = isHot;
	}

	public boolean isHot() {
		return isHot;
	}

	public void setHighLightName4Search(String query) {
		// Does nothing unless the name contains the query, leaving any earlier highlight in place.
		if (name.contains(query)) {
			if (TextUtils.isEmpty(parentProductName)) {
				parentProductName = getUpname();
			}
			compareStr = parentProductName + "-->" + name;
			SpannableString ss = new SpannableString(compareStr);
			// Colours the last occurrence so the match falls in the name rather than the parent
			// part. For example, parent ab, name b and query b give ab-->b with only index 5 to 6
			// red.
			ss.setSpan(new ForegroundColorSpan(Color.RED),
					compareStr.lastIndexOf(query), compareStr.lastIndexOf(query)
							+ query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			highlightName4Search = ss;
		}
	}

	public void resetHighLightName4Search() {
		highlightName4Search = null;
	}

	public String getParentPrductName() {
		// Unlike the other accessors, this tests only for null, so an empty parent name is
		// returned as is.
		return parentProductName ==null ? getUpname() : parentProductName;
	}

	public void setParentPrductName(String parent) {
		parentProductName = parent;
	}

	public String toJson4Save() {
		// Gson quotes and escapes the name, while id and upid are written as bare numbers.
		return "{\"id\"=" + id + ",\"name\"=" + new Gson().toJson(name) + ",\"upid\"=" + upid
				+ "}";
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getUpid() {
		return upid;
	}

	public void setUpid(long upid) {
		this.upid = upid;
	}

	public String getPinyin_s() {
		return pinyin_s;
	}

	public void setPinyin_s(String pinyin_s) {
		this.pinyin_s = pinyin_s;
	}

	public String getPinyin_a() {
		return pinyin_a;
	}

	public void setPinyin_a(String pinyin_a) {
		this.pinyin_a = pinyin_a;
	}

	public long getCategory_id() {
		return category_id;
	}

	public void setCategory_id(long category_id) {
		this.category_id = category_id;
	}

	public long getDisplay_order() {
		return display_order;
	}

	public void setDisplay_order(long display_order) {
		this.display_order = display_order;
	}

	@Override
	public String toString() {
		return "Product [id=" + id + ", name=" + name + ", upid=" + upid + "]";
	}

	/**
	 * Parses with Gson through the instrumented call, then copies only id, upid and name into this
	 * instance and returns it; other fields keep their values.
	 */
	public Product fromJson(String json) {
		Gson gson = new Gson();
		Product p = NBSGsonInstrumentation.fromJson(gson, json, Product.class);
		this.id = p.id;
		this.upid = p.upid;
		this.name = p.name;
		return this;
	}

	/*判断本商品是不是零级商品*/
	public boolean isThirdLevelProduct() {
		// A nonzero upid answers false with no lookup; otherwise the DAO's upid for this id
		// decides, with 0 meaning true.
		if(this.getUpid() != 0){
			return false;
		} else {
			if (ImplFactory.getImpl(IProductDao.class).queryUpidById(id) == 0) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * 返回的是0级商品类别名称
	 */
	public String getProductName() {
		String productName;
		// For example, a name with upid 0 whose DAO upid is also 0 returns the name itself.
		// Otherwise the cached parent name is used, or the own name when every fallback is null.
		if (isThirdLevelProduct()) {
			productName = this.name;
		} else {
			if (TextUtils.isEmpty(parentProductName)) {
				parentProductName = getUpname();
			}
			productName = parentProductName == null ? this.name : parentProductName ;
		}
		return productName;
	}

	public String getProductNameWithParent(){
		if (TextUtils.isEmpty(parentProductName)) {
			parentProductName = getUpname();
		}
		// Returns parent --> name, or just the name when no parent name can be found.
		return TextUtils.isEmpty(parentProductName) ? this.name : (parentProductName + " --> " + this.name) ;
	}

	public Product() {
		super();
	}

	/**
	 * The int id widens into the long field; every other field keeps its default.
	 */
	public Product(int id, String name) {
		this.id = id;
		this.name = name;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;

		Product product = (Product) obj;

		// Only the name decides, so products with different ids but the same name are equal;
		// hashCode follows the same rule.
		return name.equals(product.name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}
}
