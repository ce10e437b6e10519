/*
 * Keeps the signed-in user's session and last known position behind the IUserInfoManager
 * interface, through one shared instance. onLogin parses the SMS verification response into the
 * shared UserAccount and phone number state, then notifies plugins, a local "action_login"
 * broadcast and the push client; logout undoes this locally while telling the server in the
 * background. saveGeo stores a BDLocation's coordinates and starts a background thread that
 * resolves the city and county, which the address getters then return. checkPhoneLoginStatus asks
 * the server whether the phone login is still valid and logs out when it is not.
 */
package com.cyrotec.app.wuliu.manager;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.networkbench.agent.impl.NBSAppAgent;
import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.applicaiton.UserAccount;
import com.cyrotec.app.fetchers.DataResponse;
import com.cyrotec.app.fetchers.api.IAPICallback;
import com.cyrotec.app.fetchers.api.IAPIRequest;
import com.cyrotec.app.mass.apiEntity.IdentityVerifyEntity;
import com.cyrotec.app.mass.apiEntity.YmtPaymentBankInfoEntity;
import com.cyrotec.app.mass.database.dao.interfaces.ICityDao;
import com.cyrotec.app.mass.database.dao.interfaces.IPollingMsgDao;
import com.cyrotec.app.mass.database.entity.City;
import com.cyrotec.app.mass.manager.PhoneNumberManager;
import com.cyrotec.app.mass.manager.PushManager;
import com.cyrotec.app.mass.pluginConnector.ImplFactory;
import com.cyrotec.app.mass.pluginConnector.SimpleEventCallback;
import com.cyrotec.app.mass.pluginConnector.interfaces.IUserInfoManager;
import com.cyrotec.app.mass.util.JsonHelper;
import com.cyrotec.app.push.YmtPushClientLocalManager;
import com.cyrotec.app.util.LogUtil;
import com.cyrotec.app.wuliu.YMTApp;
import com.cyrotec.app.wuliu.api.SmsVerifyApi;
import com.cyrotec.app.wuliu.util.PluginWorkHelper;

public class UserInfoManager implements IUserInfoManager {

    /**
     * Created when the class loads, so getInstance always returns this same object and every field
     * below is shared across the app.
     */
    private static IUserInfoManager instance = new UserInfoManager();

    public static IUserInfoManager getInstance() {
        return instance;
    }

    @Override
    public void setUserBehavior(int userBehavior) {
    }

    @Override
    public int getUserBehavior() {
        return 0;
    }

    @Override
    public void getIdentityInfoFromNet(IDVerifyInfoListener listener) {

    }

    @Override
    public YmtPaymentBankInfoEntity getMyBankPaymentInfo() {
        return null;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongtitude() {
        return longitude;
    }

    @Override
    public City getMyLocationCounty() {
        return locationCounty;
    }

    @Override
    public City getAddrProvince() {
        return null;
    }

    @Override
    public City getAddrCity() {
        return locationCity;
    }

    @Override
    public City getAddrCounty() {
        return locationCounty;
    }

    @Override
    public IdentityVerifyEntity getIdVerifyInfo() {
        return null;
    }

    @Override
    public void saveBuyerPaymentWay(YmtPaymentBankInfoEntity ymtPaymentBankInfoEntity) {

    }

    @Override
    public long getCustomerId() {
        // An empty or missing id, which is what logout leaves in the account, is reported as 0.
        String customerId = BaseYMTApp.getApp().userAccount.getCustomer_id();
        if (TextUtils.isEmpty(customerId)) {
            return 0;
        }
        // A non-empty id must be all digits, otherwise parseLong throws NumberFormatException;
        // onLogin stores it as "" plus the server value.
        return Long.parseLong(customerId);
    }

    @Override
    public String getUserAvatarUrl() {
        return userAvatarUrl;
    }

    @Override
    public void logout() {

    	// The request is sent but not awaited, and LogoutCallback ignores the reply, so the local
    	// sign-out below runs at once whatever the server answers.
    	YMTApp.getApiManager().fetch(new SmsVerifyApi.phoneLogoutRequest(), new LogoutCallback(this));
    	
        // Account fields are cleared and saved before the "logout" broadcast below, so receivers
        // reading UserAccount already see the empty session.
        BaseYMTApp.getApp().userAccount.setPhoneVerified(false);
        BaseYMTApp.getApp().userAccount.setPhoneNumber("");
        BaseYMTApp.getApp().userAccount.setSid("");
        BaseYMTApp.getApp().userAccount.setCustomer_id("");
        // Blanks the customer id tag on crash reports, matching the value onLogin set.
        NBSAppAgent.setUserCrashMessage("customer_id", "");
        BaseYMTApp.getApp().userAccount.save();
        PhoneNumberManager.getInstance().setVerifiedPhoneNumber("");
        // Drops the stored polling messages so the next user does not see them.
        ImplFactory.getImpl(IPollingMsgDao.class).deleteAll();
        saveBuyerPaymentWay(null);
        setUserAvatarUrl("");
        saveUserNickName("");
        // -1 marks that no identity tag is set; onLogin and LoginCheckCallback later replace it
        // with the server value.
        saveUserIdentityTag(-1);
        PluginWorkHelper.onLogout((SimpleEventCallback) null);
        LocalBroadcastManager.getInstance(YMTApp.getContext().getApplicationContext())
                .sendBroadcast(new Intent("logout"));
        YmtPushClientLocalManager.getInstance().clearPushAccount();
        YmtPushClientLocalManager.getInstance().stopPush();
    }

    @Override
    public void loginInit() {

    }

    @Override
    public String getUserNickName() {
        return userNickName;
    }

    /**
     * Written by saveGeo; latitude and longitude hold 0.0 in place of any raw value below 1e-8.
     */
    private double latitude, longitude;
    BDLocation location;//当前GPS地址
    /**
     * Filled by LocationLookup on its own thread, so until it finishes they keep the previous
     * lookup's values, or null before the first one.
     */
    City locationCity, locationCounty;
    private String userAvatarUrl = "";
    private String userNickName = "";
    private int userIdentityTag;

    @Override
    public void saveGeo(BDLocation location) {
        this.location = location;
        // Any coordinate below 1e-8 is stored as 0.0, negative ones included: a latitude of -33.9
        // becomes 0.0, while 31.2 is kept. The location field itself keeps the raw values.
        if (this.location.getLatitude() < 0.00000001d) {
            latitude = 0.0d;
        } else {
            latitude = this.location.getLatitude();
        }
        if (this.location.getLongitude() < 0.00000001d) {
            longitude = 0.0d;
        } else {
            longitude = this.location.getLongitude();
        }
        // This check only logs; the stored values were already set above. The lookup started next
        // reads manager.location when it runs, so a later saveGeo call can change which location
        // it resolves.
        if (String.valueOf(this.location.getLatitude()).equals("4.9E-324") || String.valueOf(this.location.getLongitude()).equals("4.9E-324")) {
            LogUtil.ld("定位异常---");
        }
        //后台查询定位所在的城市和区县
        new Thread(new LocationLookup(this)).start();
    }

    @Override
    public BDLocation getLocation() {
        return location;
    }

    @Override
    public void onLogin(String response) {

        SmsVerifyApi.SmsVerifyResponse smsVerifyResponse = JsonHelper.json2obj(response,
                SmsVerifyApi.SmsVerifyResponse.class);
        PhoneNumberManager phoneNumberManager = PhoneNumberManager.getInstance();
        // The verified mobile from the response becomes the saved phone number, and any running
        // SMS countdown is cancelled.
        phoneNumberManager.setVerifiedPhoneNumber(smsVerifyResponse.getMobile());
        phoneNumberManager.cancelCountDwon();
        UserAccount userAccount = YMTApp.getApp().userAccount;

        /***
         * 更新uid和sessionkey
         */
        if (!TextUtils.isEmpty(smsVerifyResponse.getUid()) && !TextUtils.isEmpty
                (smsVerifyResponse.getSessionId())) {

            // The uid and session key are replaced only when both are present in the response and
            // a different uid is already stored; a first login with no stored uid skips this. Push
            // aliases and the crash-report uid are refreshed only if resetUserIdAndSessionKey
            // reports a change.
            if (userAccount.getUserId() != null && !userAccount.getUserId().equals
                    (smsVerifyResponse.getUid()))//如果换了用户，reset uid
            {
                if (userAccount.resetUserIdAndSessionKey(smsVerifyResponse.getUid(), smsVerifyResponse
                        .getSessionId())) {
                    userAccount.save();
                    PushManager.getInstance().resetPushAliases();//重置别名
                    NBSAppAgent.setUserCrashMessage("app_uid", userAccount.getUserId());
                }
            }
        }
        // Set after the uid reset, which clears the account fields of the previous user.
        userAccount.setSid(smsVerifyResponse.getSid());
        userAccount.setCustomer_id("" + smsVerifyResponse.getCustomerId());
        NBSAppAgent.setUserCrashMessage("customer_id", "" + smsVerifyResponse.getCustomerId());
        userAccount.setChannel(smsVerifyResponse.getChannel());
        // Saved once after sid, customer id and channel are all set, whether or not the uid block
        // ran.
        userAccount.save();
        saveUserNickName(TextUtils.isEmpty(smsVerifyResponse.getNickname()) ? "" : smsVerifyResponse
                .getNickname());
        saveUserIdentityTag(smsVerifyResponse.getUserTag());
        // Plugins, the "action_login" broadcast and the push client are notified only after the
        // account is saved, so they read the new session.
        PluginWorkHelper.onUserLogin((SimpleEventCallback) null);
        LocalBroadcastManager.getInstance(YMTApp.getApp()).sendBroadcast(new Intent("action_login"));
        PushManager.getInstance().setJpushAlias();
        YmtPushClientLocalManager.getInstance().start();
    }


    @Override
    public void saveUserNickName(String nickname) {
        // Replaces the name only when the current one is non-null and differs; onLogin passes ""
        // for an empty or missing nickname.
        if (userNickName != null) {
            if (!userNickName.equals(nickname)) {
                userNickName = nickname;
            }
        }
    }

    @Override
    public void saveUserIdentityTag(int userTag) {
        if (userIdentityTag != userTag) {
            userIdentityTag = userTag;
        }
    }

    /**
     * Called only from logout, with "", which clears what getUserAvatarUrl returns.
     */
    private void setUserAvatarUrl(String url) {
        if (!userAvatarUrl.equals(url)) {
            userAvatarUrl = url;
        }
    }


    /**
     * 是否需要刷新用户状态
     */
    public void checkPhoneLoginStatus() {
        PhoneNumberManager phoneNumberManager = PhoneNumberManager.getInstance();
        // No request is made without a verified phone number, so a signed-out user is never
        // checked.
        if (phoneNumberManager.hasPhoneNumberVerified()) {
            SmsVerifyApi.PhoneLoginCheckRequest phoneLoginCheckRequest = new SmsVerifyApi.PhoneLoginCheckRequest();
            YMTApp.apiManager.fetch(phoneLoginCheckRequest, new LoginCheckCallback(this));
        }
    }

    /**
     * Holds the manager, but both callbacks are empty, so the logout request's reply, success or
     * failure, has no effect.
     */
    private static class LogoutCallback implements IAPICallback {
        final UserInfoManager manager;

        LogoutCallback(UserInfoManager userInfoManager) {
            this.manager = userInfoManager;
        }

        @Override
        public void receivedResponse(IAPIRequest apiRequest, DataResponse response) {
        }

        @Override
        public void completedResponse(IAPIRequest apiRequest, DataResponse response) {
        }
    }

    /**
     * Runs on the thread saveGeo starts and writes the manager's fields directly.
     */
    private static class LocationLookup implements Runnable {
        final UserInfoManager manager;

        LocationLookup(UserInfoManager userInfoManager) {
            this.manager = userInfoManager;
        }

        @Override
        public void run() {
            ICityDao cityDao = ImplFactory.getImpl(ICityDao.class);
            // The county is looked up only when the city name matches a City. Otherwise locationCounty
            // is cleared.
            this.manager.locationCity = cityDao.getLocationByName(this.manager.location.getCity());
            if (this.manager.locationCity != null) {
                this.manager.locationCounty = cityDao.getCountyByName(this.manager.locationCity, this.manager.location.getDistrict());
            } else {
                this.manager.locationCounty = null;
            }
        }
    }

    private static class LoginCheckCallback implements IAPICallback {
        final UserInfoManager manager;

        LoginCheckCallback(UserInfoManager userInfoManager) {
            this.manager = userInfoManager;
        }

        @Override
        public void receivedResponse(IAPIRequest apiRequest, DataResponse response) {
        }

        @Override
        public void completedResponse(IAPIRequest apiRequest, DataResponse response) {
            // A failed request, a null response or a null body leaves the session as it is; an
            // invalid login triggers a full logout, otherwise only the identity tag is refreshed.
            if (response != null && response.success) {
                SmsVerifyApi.PhoneLoginCheckResponse bean = (SmsVerifyApi.PhoneLoginCheckResponse) response.responseData;
                if (bean != null) {
                    if (bean.isInVaild()) {
                        this.manager.logout();
                    } else {
                        this.manager.saveUserIdentityTag(bean.getUserTag());
                    }
                }
            }
        }
    }
}
