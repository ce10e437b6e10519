package com.cyrotec.app.wuliu.manager;

import com.cyrotec.app.fetchers.DataResponse;
import com.cyrotec.app.fetchers.api.IAPICallback;
import com.cyrotec.app.fetchers.api.IAPIRequest;

/**
 * Logout callback. Both methods are empty, so logout never waits for or reacts to the server
 * reply.
 */
class UserInfoManager$1 implements IAPICallback {
    final UserInfoManager this$0;

    UserInfoManager$1(UserInfoManager userInfoManager) {
        this.this$0 = userInfoManager;
    }

    @Override
    public void receivedResponse(IAPIRequest apiRequest, DataResponse response) {
    }

    @Override
    public void completedResponse(IAPIRequest apiRequest, DataResponse response) {
    }
}
