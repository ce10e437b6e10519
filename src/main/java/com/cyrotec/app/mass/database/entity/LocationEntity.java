/*
 * Holds a selected location as province, city and county ids plus a level (1 province, 2 city, 3
 * county) and an optional market id. It travels between Android components as a Parcelable. The
 * three-id constructor and the id setters recompute level from the deepest positive id, while the
 * single-id constructor looks the id up through the city DAO from ImplFactory and fills in the
 * parent ids. getLocationId returns the most specific id, with a market id taking precedence, and
 * containsLocation tests whether one location lies inside another.
 */
package com.cyrotec.app.mass.database.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyrotec.app.mass.database.dao.interfaces.ICityDao;
import com.cyrotec.app.mass.pluginConnector.ImplFactory;

public class LocationEntity implements Parcelable {
	private int province_id;
	private int city_id;
	private int county_id;
	private int level;// 1=省，2=市，3=区
	private int marketId;
	private String displayName;

	public LocationEntity() {
	}

	public LocationEntity(int provinceId, int cityId, int districtId) {
		this.province_id = provinceId;
		this.city_id = cityId;
		this.county_id = districtId;
		updateLevel();
	}

	/**
	 * The City from the DAO decides which slot the id fills; for a county a second lookup finds
	 * the province from the city. For example, county 3 whose upid is 2 gives county 3, city 2 and
	 * province getUpidById(2). For any level other than 1, 2 or 3, all three ids stay 0.
	 */
	public LocationEntity(int provinceId) {
		City city = ImplFactory.getImpl(ICityDao.class).getLocationById(
				provinceId);
		this.level = city.getLevel();
		if (level == 1) {
			this.province_id = provinceId;
			this.city_id = 0;
			this.county_id = 0;
		} else if (level == 2) {
			this.city_id = provinceId;
			this.province_id = city.getUpid();
			this.county_id = 0;
		} else if (level == 3) {
			this.county_id = provinceId;
			this.city_id = city.getUpid();
			this.province_id = ImplFactory.getImpl(ICityDao.class).getUpidById(city_id);

		}
	}

	/**
	 * Sets only marketId; the ids, level and displayName keep their defaults.
	 */
	public LocationEntity(int marketId, int marketFlag) {
		this.marketId = marketId;
	}

	// 更新位置层级
	private void updateLevel() {
		// Checks the deepest id first, so a positive county wins: (1,2,3) gives 3 and (1,0,0)
		// gives 1. If all three ids are 0 or below, level keeps its previous value.
		if (county_id > 0) {
			this.level = 3;
		} else if (city_id > 0) {
			this.level = 2;
		} else if (province_id > 0) {
			this.level = 1;
		}
	}
		
	
	/**
	 * True only when this location is strictly shallower than loc and shares loc's ancestor id at
	 * this level. A city contains a county with the same city_id, and a province contains any
	 * deeper location with the same province_id. A city never contains another city, a county
	 * contains nothing, and level 0 falls through to false.
	 */
	public boolean containsLocation(LocationEntity loc) {
		if (this.level == 3) {
			//已经三级，不具备包含功能了
			return false;
		} else if (this.level >= loc.level) {
			//等级要低于对方才可以，否则不包含
			return false;
		} else {
			if (this.level == 2 && loc.level == 3) {
				//A市，判断B是否为A下属县
				return this.city_id == loc.city_id;
			} else if (this.level == 1 && this.level < loc.level) {
				//判断该省是否为B的省份
				return this.province_id == loc.province_id;
			}
		}
		return false;
	}

	public int getProvince_id() {
		return province_id;
	}

	public void setProvince_id(int province_id) {
		this.province_id = province_id;
		updateLevel();
	}

	public int getCity_id() {
		return city_id;
	}

	public void setCity_id(int city_id) {
		this.city_id = city_id;
		updateLevel();
	}

	public int getCounty_id() {
		return county_id;
	}

	public void setCounty_id(int county_id) {
		this.county_id = county_id;
		updateLevel();
	}

	public int getLevel() {
		return level;
	}

	/**
	 * Writes level without checking the ids; createFromParcel calls it after the id setters so the
	 * parcelled level overrides the recomputed one.
	 */
	public void setLevel(int level) {
		this.level = level;
	}

	public int getMarketId() {
		return marketId;
	}

	public void setMarketId(int marketId) {
		this.marketId = marketId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	@Override
	public String toString() {
		return "[province_id=" + province_id + ", city_id=" + city_id + ", county_id=" + county_id
				+ ", market_id=" + marketId + "displayName=" + displayName + "]";
	}

	public boolean isMarket() {
		return marketId > 0;
	}

	public int getLocationId() {
		// Example: market 0, county 0, city 20, province 10 returns 20; any positive market id is
		// returned before the region ids are looked at.
		if(marketId > 0){
			return marketId;
		}
		return getCounty_id() > 0 ? getCounty_id() : getCity_id() > 0 ? getCity_id() : getProvince_id();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		// The write order must match the read order in createFromParcel: three ids, level, market
		// id, then display name.
		parcel.writeInt(this.province_id);
		parcel.writeInt(this.city_id);
		parcel.writeInt(this.county_id);
		parcel.writeInt(this.level);
		parcel.writeInt(this.marketId);
		parcel.writeString(this.displayName);
	}

	public static final Parcelable.Creator<LocationEntity> CREATOR = new LocationEntityCreator();

    private static final class LocationEntityCreator implements Parcelable.Creator<LocationEntity> {
        LocationEntityCreator() {
        }

        @Override
        public LocationEntity createFromParcel(Parcel parcel) {
            LocationEntity entity = new LocationEntity();
            // Each id setter recomputes level, so setLevel must come after them to restore the
            // written value.
            entity.setProvince_id(parcel.readInt());
            entity.setCity_id(parcel.readInt());
            entity.setCounty_id(parcel.readInt());
            entity.setLevel(parcel.readInt());
            entity.setMarketId(parcel.readInt());
            entity.setDisplayName(parcel.readString());
            return entity;
        }

        @Override
        public LocationEntity[] newArray(int i) {
            return new LocationEntity[i];
        }
    }
}
