package com.cyrotec.app.mass.database.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class LocationEntity$1 implements Parcelable.Creator<LocationEntity> {
    LocationEntity$1() {
    }

    @Override
    public LocationEntity createFromParcel(Parcel parcel) {
        LocationEntity entity = new LocationEntity();
        entity.setProvince_id(parcel.readInt());
        entity.setCity_id(parcel.readInt());
        entity.setCounty_id(parcel.readInt());
        // Level is set last because each id setter recomputes it. This restores the exact level
        // that was written.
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
