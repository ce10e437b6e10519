/*
 * Adapts the low-level IAPICallback completion, which delivers a DataResponse, into a typed
 * completedResponse(request, IAPIResponse) for subclasses. Null, unsuccessful or data-less
 * responses go to failedResponse instead. The last completed request is kept so that tryAgain can
 * resend it through API.fetch with this same callback.
 */
package com.cyrotec.app.mass.pluginConnector;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.cyrotec.app.fetchers.DataResponse;
import com.cyrotec.app.fetchers.api.IAPICallback;
import com.cyrotec.app.fetchers.api.IAPIRequest;
import com.cyrotec.app.fetchers.api.IAPIResponse;

import org.apache.http.Header;

public abstract class APICallback implements IAPICallback {
    IAPIRequest mRequest;

    public abstract void completedResponse(IAPIRequest request, IAPIResponse response);

    Header[] mHeaders;
    public Header[] getHeaders(){
        return mHeaders;
    }

    public void failedResponse(int statusCode, String message, Header[] headers){
    }

    public void receivedResponse(IAPIRequest request, DataResponse response) {
    }

    public void tryAgain(){
        API.fetch(mRequest, this);
    }

    @Override
    public final void completedResponse(IAPIRequest request, DataResponse response) {
        // Stored before any branch, so tryAgain also works after a failure; before the first
        // completion mRequest is null.
        this.mRequest=request;
        if (response == null) {
            failedResponse(0, "Response data is null!",null);
            return;
        }
        Object o = response.responseData;

        // A successful response whose data is null counts as a failure here and reaches
        // failedResponse with its HTTP status.
        if (response.success && o != null) {
            try {
                completedResponse(request, (IAPIResponse) o);
            } catch (ClassCastException e) {
                e.printStackTrace();
                // the response may come from another class loader: copy it through JSON
                try {
                    Gson gson = new Gson();
                    String json = NBSGsonInstrumentation.toJson(gson, o);
                    // Class.forName resolves the name through this class's own loader, so the JSON
                    // copy is built as a type that this code can cast.
                    Class<?> aClass = Class.forName(o.getClass().getName());
                    completedResponse(request, (IAPIResponse) NBSGsonInstrumentation.fromJson(gson, json, aClass));
                } catch (ClassNotFoundException e1) {
                    e1.printStackTrace();
                    failedResponse(response.httpStatusCode, e1.getMessage(), mHeaders);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

        } else {
            // When clientError is null, the message passed on is null.
            failedResponse(response.httpStatusCode, response.clientError != null ? response.clientError.errorMessage : null,mHeaders);
        }
    }

}
