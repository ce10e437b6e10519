/*
 * Checks region and wholesale market lookups against the bundled locality data. It covers
 * provinces, cities and counties by parent id, full names joined from the levels, lookups by name,
 * and markets by county or province. In this data a child id extends its parent's digits, as in 3
 * → 31 → 3101. LocationEntity derives the level and every ancestor id from that single id.
 * Municipalities such as id 1 hold their districts directly below them, one level higher than
 * ordinary counties.
 */
package com.cyrotec.app.mass.database.dao;

import com.cyrotec.app.wuliu.AppTestBase;
import com.cyrotec.app.mass.database.dao.interfaces.ICityDao;
import com.cyrotec.app.mass.database.dao.interfaces.IWholesaleMarketDao;
import com.cyrotec.app.mass.database.entity.City;
import com.cyrotec.app.mass.database.entity.LocationEntity;
import com.cyrotec.app.mass.database.entity.WholesaleMarket;
import com.cyrotec.app.mass.pluginConnector.ImplFactory;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class CityDaoTest extends AppTestBase {

    @Test
    public void regionsAndMarketsComeFromTheBundledLocalityDatabase() {
        ICityDao cities = ImplFactory.getImpl(ICityDao.class);
        assertEquals(Arrays.asList("北京", "上海", "广东省"), cityNames(cities.getProvinces()));
        assertEquals(Arrays.asList("广州市", "深圳市"), cityNames(cities.getCities(3)));
        assertEquals(Arrays.asList("天河区", "越秀区"), cityNames(cities.getCounties(31)));
        // The full name joins the province, city and county names.
        assertEquals("广东省广州市天河区", cities.getLocationFullName(3101));
        // Municipality 1 with district 12 in the city slot and county 0 yields two joined names.
        assertEquals("北京海淀区", cities.getLocationFullName(new LocationEntity(1, 12, 0)));

        LocationEntity county = new LocationEntity(3101);
        // From 3101 alone the entity derives level 3, province 3, city 31 and county 3101.
        assertEquals(Arrays.asList(3, 3, 31, 3101), Arrays.asList(county.getLevel(), county.getProvince_id(), county.getCity_id(), county.getCounty_id()));

        IWholesaleMarketDao markets = ImplFactory.getImpl(IWholesaleMarketDao.class);
        assertEquals(Arrays.asList("天河农副产品批发市场", "江南果菜批发市场"), marketNames(markets.queryMarketsByUpid(3101)));
        // Province 3 returns the same markets as its county 3101 does here.
        assertEquals(marketNames(markets.queryMarketsByUpid(3101)), marketNames(markets.queryMarketsListByProvinceId(3)));
        assertEquals("岳各庄", markets.queryMarketById(1).getAlias_name());
        // An unknown market id gives null.
        assertNull(markets.queryMarketById(4));
    }

    @Test
    public void municipalitiesAreFoundWithoutTheirSuffixAndDistrictsDirectlyBelow() {
        ICityDao cities = ImplFactory.getImpl(ICityDao.class);
        // 北京市 finds the row named 北京, id 1, even though the stored name lacks 市.
        City beijing = cities.getLocationByName("北京市");
        assertEquals(1, beijing.getId());
        assertEquals(31, cities.getLocationByName("广州市").getId());
        assertEquals(12, cities.getCountyByName(beijing, "海淀区").getId());
        // 天河区 sits under city 31, not directly under province 3, so searching from the province
        // finds nothing.
        assertNull(cities.getCountyByName(cities.getLocationById(3), "天河区"));
        // The ids come back as strings.
        assertEquals(new HashSet<>(Arrays.asList("1", "2")), new HashSet<>(cities.getMunicipalitiesId()));
        // An unknown id gives an empty string, not null.
        assertEquals("", cities.getLocationFullName(999));

        LocationEntity district = new LocationEntity(12);
        // A municipality's district id yields level 2, its own id as the city, and county 0.
        assertEquals(Arrays.asList(2, 1, 12, 0), Arrays.asList(district.getLevel(), district.getProvince_id(), district.getCity_id(), district.getCounty_id()));
    }

    private static List<String> cityNames(List<City> list) {
        return list.stream().map(City::getName).collect(Collectors.toList());
    }

    private static List<String> marketNames(List<WholesaleMarket> list) {
        return list.stream().map(WholesaleMarket::getName).collect(Collectors.toList());
    }
}
