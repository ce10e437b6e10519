/*
 * User info contract. It covers the customer id, identity verification fetched from the network
 * through a listener, and bank payment info. It also covers a stored Baidu location with the
 * derived province, city and county, and nickname, avatar and identity tag storage. Finally, it
 * handles login, logout and an int user behavior value.
 */
package com.cyrotec.app.mass.pluginConnector.interfaces;

import com.baidu.location.BDLocation;
import com.cyrotec.app.mass.apiEntity.IdentityVerifyEntity;
import com.cyrotec.app.mass.apiEntity.YmtPaymentBankInfoEntity;
import com.cyrotec.app.mass.database.entity.City;

/**
 * 用户信息管理类
 */
public interface IUserInfoManager {

    /**
     * Callback for getIdentityInfoFromNet; it receives the fetched identity entity.
     */
    interface IDVerifyInfoListener {
        public void getIdVerifyData(IdentityVerifyEntity tIdentityVerifyData);
    }

    long getCustomerId();

    //从服务器更新
    void getIdentityInfoFromNet(IDVerifyInfoListener listener);

    YmtPaymentBankInfoEntity getMyBankPaymentInfo();

    IdentityVerifyEntity getIdVerifyInfo();


    /**
     * Stores a Baidu location; getLongtitude, getLatitude and getLocation read it back.
     */
    void saveGeo(BDLocation bdLocation);

    double getLongtitude();

    double getLatitude();

    City getMyLocationCounty();

    void saveBuyerPaymentWay(YmtPaymentBankInfoEntity buyerPaymentWay);

    void saveUserIdentityTag(int foremanState);

    void saveUserNickName(String nickName);

    void onLogin(String userId);

    void loginInit();

    void logout();

    void setUserBehavior(int behavior);

    String LOGOUT = "logout";

    String LOGIN = "login";

    String CHANGEBEHAVIOR = "changebehavior";

    int getUserBehavior();

    BDLocation getLocation();

    public City getAddrProvince();

    public City getAddrCity();

    public City getAddrCounty();

    String getUserAvatarUrl();

    String getUserNickName();
}
