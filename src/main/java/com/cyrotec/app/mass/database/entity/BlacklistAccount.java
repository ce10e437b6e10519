/*
 * Holds one blacklist row as a plain mutable bean. IBlacklistAccountsDao.replaceBlacklistAccount
 * takes the same seven values as parameters, and queryAllBlacklistAccounts returns them as
 * instances of this class.
 */
package com.cyrotec.app.mass.database.entity;

/**
 * A row of the blacklist table.
 */
public class BlacklistAccount {
	/**
	 * This is the key that replaceBlacklistAccount uses to decide between inserting and replacing
	 * a row.
	 */
	private long id;
	private String phone;
	private String name;
	private String addr;
	private int report_num;
	private int type;
	/**
	 * queryAllBlacklistAccounts returns only rows whose status is 1. Any other value keeps a row
	 * stored but out of that list.
	 */
	private int status;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public int getReport_num() {
		return report_num;
	}

	public void setReport_num(int report_num) {
		this.report_num = report_num;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
