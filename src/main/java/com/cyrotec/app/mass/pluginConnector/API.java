/*
 * Static facade over the application's shared APIManager, which is captured once when the class
 * loads. The generic methods cast the returned response to whatever IAPIResponse subtype the
 * caller assigns it to.
 */
package com.cyrotec.app.mass.pluginConnector;

import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.fetchers.api.APIManager;
import com.cyrotec.app.fetchers.api.IAPICallback;
import com.cyrotec.app.fetchers.api.IAPIRequest;
import com.cyrotec.app.fetchers.api.IAPIResponse;

public class API {
    private static APIManager mApi = BaseYMTApp.getApiManager();

    public static void fetch(IAPIRequest r, IAPICallback cb) {
        mApi.fetch(r, cb);
    }

    public static <T extends IAPIResponse> T fetchOverCache(IAPIRequest r, IAPICallback cb) {
        return (T) mApi.fetchOverCache(r, cb);
    }

    public static <T extends IAPIResponse> T fetchSynchronized(IAPIRequest r) {
        return (T) mApi.fetchSynchronized(r).responseData;
    }
}
