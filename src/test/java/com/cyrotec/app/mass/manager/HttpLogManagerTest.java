/*
 * Checks that HttpLogManager turns the requests it counted into an appNetwork log row holding a
 * request count, an error percent and the errors grouped by kind. Each test first waits until the
 * start's own requests are counted, then drops the singleton so that only its own requests count.
 * One test flushes the row with cachekNetworkLog. The other only adds failures and still expects a
 * row.
 */
package com.cyrotec.app.mass.manager;

import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.applicaiton.LogRows;
import com.cyrotec.app.entity.HttpLogEntity;
import com.cyrotec.app.fetchers.DataResponse;
import com.cyrotec.app.fetchers.api.IAPICallback;
import com.cyrotec.app.fetchers.api.IAPIRequest;
import com.cyrotec.app.fetchers.api.Unreachable;
import com.cyrotec.app.mass.api.BaseUpdateDataApi;
import com.cyrotec.app.wuliu.AppTestBase;
import com.cyrotec.app.wuliu.api.SmsVerifyApi;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;

/**
 * Requests through APIManager feed HttpLogManager, whose summary becomes an appNetwork log
 * row.
 */
public class HttpLogManagerTest extends AppTestBase {

    /**
     * HttpLogManager outlives a test: a fresh one counts the requests of this test's start.
     */
    @Override
    @Before
    public void startApp() throws Exception {
        // Cleared before the start, so the start's requests are counted by a new manager.
        setStatic(HttpLogManager.class, "instance", null);
        super.startApp();
    }

    /**
     * Uses the asynchronous fetch and waits for completedResponse, so the request has finished
     * before the test goes on.
     */
    private static void fetch(IAPIRequest request) throws Exception {
        List<DataResponse> done = new ArrayList<>();
        BaseYMTApp.apiManager.fetch(request, new IAPICallback() {
            @Override
            public void receivedResponse(IAPIRequest request, DataResponse response) {
            }

            @Override
            public void completedResponse(IAPIRequest request, DataResponse response) {
                done.add(response);
            }
        });
        waitFor(() -> !done.isEmpty());
    }

    @Test
    public void requestsAreSummedUpInAnAppNetworkLogRow() throws Exception {
        // after the start's push registration and checks are counted, a fresh manager counts this test's requests
        waitFor(() -> {
            // Copies succLogs before streaming, because request threads may still be adding to it.
            List<HttpLogEntity> counted = new ArrayList<>(ReflectionHelpers.<List<HttpLogEntity>>getField(HttpLogManager.getInstance(), "succLogs"));
            return counted.stream().map(log -> log.path).collect(Collectors.toSet())
                    .containsAll(List.of("/usercenter/push/bind", "/update_data/startup", "/update/check"));
        });
        // A fresh manager from here on, so the summary covers only the three requests below.
        setStatic(HttpLogManager.class, "instance", null);

        // One request is asynchronous and one synchronous. Both should succeed and count as
        // requests.
        fetch(new BaseUpdateDataApi.UpdateBlacklistDBRequest(0));
        BaseYMTApp.apiManager.fetchSynchronized(new BaseUpdateDataApi.UpdateBlacklistDBRequest(0));
        // The captcha request is made to fail on connect. That gives 3 requests with 1 error, so
        // errorPercent is 100 / 3 = 33.3.
        Unreachable.point(SmsVerifyApi.GetSmsCaptchaRequest.class);
        fetch(new SmsVerifyApi.GetSmsCaptchaRequest("13812345678"));
        HttpLogManager.getInstance().cachekNetworkLog();

        JSONObject summary = new JSONObject(LogRows.of(app, "appNetwork").get(0).getString("payload"));
        assertEquals(3, summary.getInt("requestCount"));
        assertEquals(100.0 / 3, summary.getDouble("errorPercent"), 0.01);
        JSONObject refused = summary.getJSONObject("errorInfo").getJSONArray("connect").getJSONObject(0);
        // The failed request appears under connect errors with its path.
        assertEquals("/wuliu/sms/captcha", refused.getString("path"));
    }

    @Test
    public void twoHundredFailuresInARowAreSummedUpToo() throws Exception {
        waitFor(() -> new ArrayList<>(ReflectionHelpers.<List<HttpLogEntity>>getField(HttpLogManager.getInstance(), "succLogs"))
                .stream().map(log -> log.path).collect(Collectors.toSet())
                .containsAll(List.of("/usercenter/push/bind", "/update_data/startup", "/update/check")));
        setStatic(HttpLogManager.class, "instance", null);

        // offline: every request after the start's fails
        for (int i = 0; i < 200; i++) {
            // 200 failures, each added directly as the network layer would add it.
            HttpLogManager.getInstance().addHttpLog(new HttpLogEntity("APIRunnable", "fail", 0, "no network", 2), true);
        }
        // There is no cachekNetworkLog call, so the 200 failures alone must have produced the row.
        JSONObject summary = new JSONObject(LogRows.of(app, "appNetwork").get(0).getString("payload"));
        assertEquals(200, summary.getInt("requestCount"));
    }
}
