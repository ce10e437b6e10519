package com.cyrotec.app.fetchers.network;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Runs NetworkRequests on one shared OkHttpClient. Each call is tagged with its timeLog.absUrl,
 * so cancelTag with that url cancels it. The TimeLog steps set here: step2 when the OkHttp
 * request is built, step3 when the call is started, step4 when the response (or the failure)
 * arrives.
 */
public class OkHttpClientManager {
    private static final String CONTENT_TYPE = "Content-Type";
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    private static OkHttpClientManager instance;
    private final OkHttpClient client;

    private OkHttpClientManager() {
        client = new OkHttpClient();
    }

    public static synchronized OkHttpClientManager getInstance() {
        if (instance == null) {
            instance = new OkHttpClientManager();
        }
        return instance;
    }

    /**
     * Callback of enqueue, called on OkHttp's threads.
     */
    public interface ResultCallback {
        void onError(Request request, Exception e);

        void onResponse(Response response);
    }

    /**
     * Runs the call on the current thread.
     */
    public Response execute(NetworkRequest networkRequest) throws IOException {
        Request request = buildRequest(networkRequest);
        networkRequest.timeLog.step3 = System.currentTimeMillis();
        try {
            return client.newCall(request).execute();
        } finally {
            networkRequest.timeLog.step4 = System.currentTimeMillis();
        }
    }

    /**
     * Runs the call on OkHttp's threads. A request that cannot be built is reported to onError at
     * once, so the callback is always called exactly once.
     */
    public void enqueue(final NetworkRequest networkRequest, final ResultCallback callback) {
        Request request;
        try {
            request = buildRequest(networkRequest);
        } catch (RuntimeException e) {
            callback.onError(null, e);
            return;
        }
        networkRequest.timeLog.step3 = System.currentTimeMillis();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                networkRequest.timeLog.step4 = System.currentTimeMillis();
                callback.onError(request, e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                networkRequest.timeLog.step4 = System.currentTimeMillis();
                callback.onResponse(response);
            }
        });
    }

    /**
     * Cancels the queued and running calls with this tag (an absUrl).
     */
    public void cancelTag(Object tag) {
        client.cancel(tag);
    }

    /**
     * postType 0 is a GET, 1 a POST of param.content with the request's Content-Type, 2 a POST of
     * param.data as application/octet-stream. Throws IllegalArgumentException for a bad url or
     * header.
     */
    private Request buildRequest(NetworkRequest networkRequest) {
        Request.Builder builder = new Request.Builder()
                .url(networkRequest.urlString)
                .tag(networkRequest.timeLog.absUrl);
        if (networkRequest.headers != null) {
            for (Map.Entry<String, String> header : networkRequest.headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        if (networkRequest.postType == 1) {
            String contentType = networkRequest.headers != null ? networkRequest.headers.get(CONTENT_TYPE) : null;
            String content = networkRequest.param != null && networkRequest.param.content != null
                    ? networkRequest.param.content : "";
            builder.post(RequestBody.create(contentType != null ? MediaType.parse(contentType) : null,
                    content.getBytes(StandardCharsets.UTF_8)));
        } else if (networkRequest.postType == 2) {
            byte[] data = networkRequest.param != null && networkRequest.param.data != null
                    ? networkRequest.param.data : new byte[0];
            builder.post(RequestBody.create(OCTET_STREAM, data));
        } else {
            builder.get();
        }
        Request request = builder.build();
        networkRequest.timeLog.step2 = System.currentTimeMillis();
        return request;
    }
}
