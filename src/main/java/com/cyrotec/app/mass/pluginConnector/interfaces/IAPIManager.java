/*
 * Declares the API calls the host offers to plugins: fetch and cancel take a request with a
 * callback, fetchSynchronized returns a DataResponse directly, fetchOverCache takes a callback and
 * also returns an IAPIResponse.
 */
package com.cyrotec.app.mass.pluginConnector.interfaces;

import com.cyrotec.app.fetchers.DataResponse;
import com.cyrotec.app.fetchers.api.IAPICallback;
import com.cyrotec.app.fetchers.api.IAPIRequest;
import com.cyrotec.app.fetchers.api.IAPIResponse;

import org.json.JSONObject;

/**
 * The API manager as the host hands it to plugins.
 */
public interface IAPIManager {
    void fetch(IAPIRequest request, IAPICallback callback);

    DataResponse fetchSynchronized(IAPIRequest request);

    IAPIResponse fetchOverCache(IAPIRequest request, IAPICallback callback);

    void cancel(IAPIRequest request, IAPICallback callback);

    void addToApiMap(JSONObject jsonObject, ClassLoader appClassLoader);
}
