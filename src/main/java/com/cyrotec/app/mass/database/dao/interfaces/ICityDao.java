/*
 * Declares region lookups: provinces, cities by province id, and counties by city id. It also
 * declares conversions between region ids, names, parent ids and full names. getLocationNames
 * returns a LinkedHashMap, so its entries keep their insertion order.
 */
package com.cyrotec.app.mass.database.dao.interfaces;

import com.cyrotec.app.mass.database.entity.City;
import com.cyrotec.app.mass.database.entity.LocationEntity;

import java.util.LinkedHashMap;
import java.util.List;

public interface ICityDao {
	List<City> getProvinces();

	List<City> getCities(int provinceId);

	List<String> getMunicipalitiesId();

	City getCountyByName(City fatherCity, String nameStr);

	List<City> getCounties(int cityId);

	String getLocationName(int id);

    LinkedHashMap<Integer,String> getLocationNames(Integer[] ids);
	City getLocationById(int id);
	City getLocationByName(String name);
	int getUpidById(int id);
	String getLocationFullName(int location_id);
	String getLocationFullName(LocationEntity locationEntity);

}
