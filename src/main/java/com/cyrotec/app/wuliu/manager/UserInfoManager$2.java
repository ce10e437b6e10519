package com.cyrotec.app.wuliu.manager;

import com.cyrotec.app.mass.database.dao.interfaces.ICityDao;
import com.cyrotec.app.mass.pluginConnector.ImplFactory;

class UserInfoManager$2 implements Runnable {
    final UserInfoManager this$0;

    UserInfoManager$2(UserInfoManager userInfoManager) {
        this.this$0 = userInfoManager;
    }

    @Override
    public void run() {
        ICityDao cityDao = ImplFactory.getImpl(ICityDao.class);
        // The county is looked up only when the city name matches a City. Otherwise locationCounty
        // is cleared.
        this.this$0.locationCity = cityDao.getLocationByName(this.this$0.location.getCity());
        if (this.this$0.locationCity != null) {
            this.this$0.locationCounty = cityDao.getCountyByName(this.this$0.locationCity, this.this$0.location.getDistrict());
        } else {
            this.this$0.locationCounty = null;
        }
    }
}
