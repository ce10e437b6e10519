/*
 * A plain mutable bean with no behaviour. Every field is a primitive or a String, so a new
 * instance reads 0 or null until it is set.
 */
package com.cyrotec.app.mass.database.entity;

/**
 * A wholesale market: a row of the market table and an element of the market update response.
 */
public class WholesaleMarket {
	/**
	 * Because this is a primitive int, an unset id reads 0 and cannot be told apart from a real id
	 * of 0.
	 */
	private int id;
	private int upid;
	private String name;
	private String alias_name;
	/**
	 * The three region ids each start at 0 when unset, so 0 stands for a missing region as well.
	 */
	private int province_id;
	private int city_id;
	private int county_id;
	private int status;
	/**
	 * This is a long, unlike the int ids, so values beyond 2147483647, up to 2^63-1, fit without
	 * overflow.
	 */
	private long version;
	private int level;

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
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAlias_name() {
		return alias_name;
	}

	public void setAlias_name(String alias_name) {
		this.alias_name = alias_name;
	}

	public int getProvince_id() {
		return province_id;
	}

	public void setProvince_id(int province_id) {
		this.province_id = province_id;
	}

	public int getCity_id() {
		return city_id;
	}

	public void setCity_id(int city_id) {
		this.city_id = city_id;
	}

	public int getCounty_id() {
		return county_id;
	}

	public void setCounty_id(int county_id) {
		this.county_id = county_id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
