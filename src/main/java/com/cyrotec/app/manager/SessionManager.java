/*
 * Obtains a guest identity from the server and stores it in the user account. Both methods send a
 * synchronous guest-creation request carrying the device code and channel, so they block the
 * calling thread. When the response succeeds with a non-null user id, the account's id and session
 * key are reset, and the account is saved if the reset reports a change. sessionInit additionally
 * returns whether that save happened.
 */
package com.cyrotec.app.manager;

import com.cyrotec.app.BaseAppConstants;
import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.applicaiton.UserAccount;
import com.cyrotec.app.fetchers.DataResponse;
import com.cyrotec.app.fetchers.api.APIManager;
import com.cyrotec.app.mass.api.UserCreateGuestApi;

/**
 * SessionKey 管理类
 */
public class SessionManager {
    private APIManager apiManager = null;

    private BaseYMTApp app = null;

    private UserAccount userAccount = null;
    /**
     * guest 访问接口
     */
    private UserCreateGuestApi.UserCreateGuestRequest guestRequest = null;

    BaseAppConstants appConstants;


    public SessionManager(APIManager apiManager, BaseYMTApp app, UserAccount userAccount) {
        this.apiManager = apiManager;
        this.app = app;
        this.userAccount = userAccount;
    }

    /**
     * 更新session
     */
    public void updateSession() {
        guestRequest = new UserCreateGuestApi.UserCreateGuestRequest();
        guestRequest.setDeviceId(app.codeManager.getCode());
        guestRequest.setChannel(app.getChannelID());
        // A null response, an unsuccessful one or missing data leaves the account untouched and
        // raises no error.
        DataResponse response = apiManager.fetchSynchronized(guestRequest);
        if (response != null && response.success && response.responseData != null) {
            UserCreateGuestApi.UserCreateGuestResponse resData = (UserCreateGuestApi.UserCreateGuestResponse) response.responseData;
            String userId = resData.getUserId();
            boolean hasSeted = false;
            if (userId != null) {
                hasSeted = userAccount.resetUserIdAndSessionKey(userId, resData.getSessionKeyBase64Enc());
            }
            if (hasSeted) {
                userAccount.save();
            }
        }
    }

    public boolean sessionInit() {
        guestRequest = new UserCreateGuestApi.UserCreateGuestRequest();
        guestRequest.setDeviceId(app.codeManager.getCode());
        guestRequest.setChannel(app.getChannelID());
        DataResponse response = apiManager.fetchSynchronized(guestRequest);
        if (response != null && response.success && response.responseData != null) {
            UserCreateGuestApi.UserCreateGuestResponse resData = (UserCreateGuestApi.UserCreateGuestResponse) response.responseData;
            String userId = resData.getUserId();
            boolean hasSeted = false;
            if (userId != null) {
                hasSeted = userAccount.resetUserIdAndSessionKey(userId, resData.getSessionKeyBase64Enc());
            }
            if (hasSeted) {
                userAccount.save();
                return true;
            }
        }
        // Reached for every outcome other than a reset-and-save, including a null user id or a
        // reset that reported no change.
        return false;
    }

}
