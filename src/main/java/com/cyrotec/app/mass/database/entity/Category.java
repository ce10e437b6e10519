/*
 * Serializable, cloneable record of a category with its parent id, two pinyin strings and a
 * display order, exposed through plain getters and setters. Equality and hashing use only id and
 * name. Two instances with the same pair therefore match in hash-based collections even when
 * parent, pinyin or order differ.
 */
package com.cyrotec.app.mass.database.entity;

import java.io.Serializable;

public class Category implements Serializable,Cloneable{
	/**
	 * 类别
	 */
	private static final long serialVersionUID = -6426224869578651450L;
	private long id;
	private String name;
	private long upid;
	private String pinyin_s;
	private String pinyin_a;
	private long display_order;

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

	public long getDisplay_order() {
		return display_order;
	}

	public void setDisplay_order(long display_order) {
		this.display_order = display_order;
	}

	@Override
	public String toString() {
		return "Category [id=" + id + ", name=" + name + "]";
	}
	
	
	@Override
	public boolean equals(Object obj) {
		 if (this == obj) return true;
	        if (obj == null || getClass() != obj.getClass()) return false;

	        Category category = (Category) obj;

	        if (id != category.id) return false;
	        // Null-safe name comparison: two null names count as equal, while a null and a
	        // non-null name do not.
	        return !(name != null ? !name.equals(category.name) : category.name != null);

	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into an int by XOR of its high and low halves, then mixes in the
		// name hash, so it agrees with equals.
		int result = (int) (id ^ (id >>> 32));
	        result = 31 * result + (name != null ? name.hashCode() : 0);
	        return result;
	}
	

}
