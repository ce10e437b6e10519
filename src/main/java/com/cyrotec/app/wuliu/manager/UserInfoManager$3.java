package com.cyrotec.app.wuliu.manager;

import com.cyrotec.app.fetchers.DataResponse;
import com.cyrotec.app.fetchers.api.IAPICallback;
import com.cyrotec.app.fetchers.api.IAPIRequest;
import com.cyrotec.app.wuliu.api.SmsVerifyApi;

class UserInfoManager$3 implements IAPICallback {
    final UserInfoManager this$0;

    UserInfoManager$3(UserInfoManager userInfoManager) {
        this.this$0 = userInfoManager;
    }

    @Override
    public void receivedResponse(IAPIRequest apiRequest, DataResponse response) {
    }

    @Override
    public void completedResponse(IAPIRequest apiRequest, DataResponse response) {
        // A failed or null response changes nothing. An invalid login runs a full logout;
        // otherwise only the identity tag is refreshed.
        if (response != null && response.success) {
            SmsVerifyApi.PhoneLoginCheckResponse bean = (SmsVerifyApi.PhoneLoginCheckResponse) response.responseData;
            if (bean != null) {
                if (bean.isInVaild()) {
                    this.this$0.logout();
                } else {
                    this.this$0.saveUserIdentityTag(bean.getUserTag());
                }
            }
        }
    }
}
