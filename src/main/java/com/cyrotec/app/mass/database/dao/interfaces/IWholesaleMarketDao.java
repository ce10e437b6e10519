/*
 * Declares the market operations that WholesaleMarketDao implements: lookup by id, lists by parent
 * id or by province id, and an insert-or-replace write that returns a long.
 */
package com.cyrotec.app.mass.database.dao.interfaces;

import com.cyrotec.app.mass.database.entity.WholesaleMarket;

import java.util.ArrayList;
import java.util.List;

public interface IWholesaleMarketDao {
	WholesaleMarket queryMarketById(int id);

	List<WholesaleMarket> queryMarketsByUpid(int upid);

	long replaceMarket(int id, int upid, String name, String aliasName, int provinceId, int cityId, int countId, int status);

	ArrayList<WholesaleMarket> queryMarketsListByProvinceId(int ProvinceId);
}
