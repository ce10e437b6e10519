package com.cyrotec.app.mass.database.dao.interfaces;

import com.cyrotec.app.mass.database.entity.BlacklistAccount;

import java.util.List;

/**
 * Blacklisted accounts.
 */
public interface IBlacklistAccountsDao {
	/**
	 * The accounts whose status is 1.
	 */
	List<BlacklistAccount> queryAllBlacklistAccounts();

	/**
	 * Inserts or replaces the account with this id; returns the row id, -1 on failure.
	 */
	long replaceBlacklistAccount(long id, String phone, String name, String addr, int report_num, int type, int status);
}
