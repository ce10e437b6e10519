package com.cyrotec.app.fetchers.api;

import com.cyrotec.app.fetchers.DataResponse;

/**
 * Receives a request's response: receivedResponse first, then completedResponse.
 */
public interface IAPICallback {
    void receivedResponse(IAPIRequest request, DataResponse response);

    void completedResponse(IAPIRequest request, DataResponse response);
}
