/*
 * Region node with an id, a parent id, a display level and a market flag; the four-argument
 * constructor sets all but the flag, which stays 0. getName appends a fixed suffix when the flag
 * is 1. toString, equals and hashCode use the raw name, so the displayed name and the compared
 * name can differ.
 */
package com.cyrotec.app.mass.database.entity;

import java.io.Serializable;

public class City implements Serializable {

	protected int id;
	protected int upid;
	protected String name;
	private int level;
	private int is_market;

	public City() {
	}

	public City(int id, int upid, String name, int level) {
		super();
		this.id = id;
		this.upid = upid;
		this.name = name;
		this.level = level;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUpid() {
		return upid;
	}

	public void setUpid(int upid) {
		this.upid = upid;
	}

	public String getName() {
		if (isMarket()) {
			return this.name + "批发市场";
		}
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	@Override
	public String toString() {
		return name;

	}

	public boolean isMarket() {
		// Only exactly 1 counts as a market; setMarket writes only 0 or 1.
		return is_market == 1;
	}

	public void setMarket(boolean m) {
		if(m){
			this.is_market=1;
		} else {
			this.is_market=0;
		}
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;

		City city = (City) obj;

		if (id != city.id) return false;
		// Compares the raw field, not the suffixed getName result.
		return !(name != null ? !name.equals(city.name) : city.name != null);

	}

	@Override
	public int hashCode() {
		int result = id;
		result = 31 * result + (name != null ? name.hashCode() : 0);
		return result;
	}
}
