/*
 * Drives the shared BaseYMTApp.apiManager against the test server `server` and checks both what is
 * sent and what comes back. Results from the asynchronous fetch arrive through Callback, which the
 * test thread polls with waitFor. fetchSynchronized returns the DataResponse directly. The tests
 * cover request signing, requests dropped before sending, cancelling, side effects of replies
 * (toasts, popup events, sign-out) and how transport failures map to error types and alerts.
 * pointAt and field reach private state by reflection, so pointAt changes the request entry that
 * the manager itself uses.
 */
package com.cyrotec.app.fetchers.api;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.entity.ApiEntity;
import com.cyrotec.app.fetchers.DataResponse;
import com.cyrotec.app.fetchers.network.OkHttpClientManager;
import com.cyrotec.app.manager.SessionManager;
import com.cyrotec.app.mass.api.BaseUpdateDataApi;
import com.cyrotec.app.mass.api.BaseUserInfoApi;
import com.cyrotec.app.mass.manager.PhoneNumberManager;
import com.cyrotec.app.mass.apiEntity.CommonPopupEntity;
import com.cyrotec.app.mass.pluginConnector.EventsManager;
import com.cyrotec.app.mass.pluginConnector.YmtRequest;
import com.cyrotec.app.wuliu.AppTestBase;
import com.cyrotec.app.wuliu.YMTActivity;
import com.cyrotec.app.wuliu.api.SmsVerifyApi;
import com.squareup.okhttp.OkHttpClient;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.ApiStandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class APIManagerTest extends AppTestBase {

    /**
     * Keeps the completed response and whether it came on the main looper.
     */
    static class Callback implements IAPICallback {
        /**
         * This field is written on the callback's thread and polled by the test thread, so it is
         * volatile. It stays null until completedResponse runs.
         */
        volatile DataResponse response;
        volatile boolean onMainLooper;

        @Override
        public void receivedResponse(IAPIRequest request, DataResponse response) {
        }

        @Override
        public void completedResponse(IAPIRequest request, DataResponse response) {
            // This flag is set before response, on purpose. waitFor stops as soon as response is
            // non-null, and because both fields are volatile the test then also sees this flag. In
            // the reverse order the assertion could read a stale false.
            onMainLooper = Looper.myLooper() == Looper.getMainLooper();
            this.response = response;
        }
    }

    /**
     * This request type has no entry in the manager's apiMap, so the manager has no address for
     * it.
     */
    static class UnmappedRequest extends YmtRequest {
    }

    @Test
    public void fetchAndFetchSynchronizedReachTheStandInSigned() throws Exception {
        Callback callback = new Callback();
        // The version argument 3 must come back as the version query parameter checked below.
        BaseYMTApp.apiManager.fetch(new BaseUpdateDataApi.UpdateBlacklistDBRequest(3), callback);
        waitFor(() -> callback.response != null);
        assertTrue(callback.onMainLooper);
        BaseUpdateDataApi.UpdateBlacklistDBResponse rows = (BaseUpdateDataApi.UpdateBlacklistDBResponse) callback.response.responseData;
        assertEquals(4, rows.getResult().get(0).getVersion());
        // last gives the most recent request recorded for the path. macOk is the server's check of
        // that request's mac.
        ApiStandInServer.Received get = server.last("/update_data/blacklist");
        assertEquals("GET", get.method);
        assertEquals("3", get.query.get("version"));
        assertEquals("15149", get.query.get("vCode"));
        assertEquals("V1.0.0", get.header("X-App-Version"));
        assertEquals(Boolean.TRUE, get.macOk);

        // This call blocks the test thread until the reply is parsed, so no waitFor is needed.
        DataResponse response = BaseYMTApp.apiManager.fetchSynchronized(new SmsVerifyApi.GetSmsCaptchaRequest("13812345678"));
        assertTrue(((SmsVerifyApi.GetSmsCaptchaResponse) response.responseData).isNewUser());
        ApiStandInServer.Received post = server.last("/wuliu/sms/captcha");
        // The POST carries its field as a JSON body, not as query parameters.
        assertEquals("{\"mobile\":\"13812345678\"}", post.bodyText());
        assertEquals("application/json", post.header("Content-Type"));
        assertEquals(Boolean.TRUE, post.macOk);
    }

    @Test
    public void aPayRequestCarriesOneMac() throws Exception {
        PayAuthenticatedRequest request = new PayAuthenticatedRequest("pay-key".getBytes(), 0, null);
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("order", "7"));

        // populateURL builds urlString from the builder and params, placing the mac after the
        // existing parameters.
        request.populateURL(Uri.parse("http://pay.test/pay").buildUpon(), params);

        assertTrue(request.urlString.startsWith("http://pay.test/pay?order=7&mac="));
        // This counts occurrences of "mac=". A limit of -1 keeps trailing empty parts, so a mac at
        // the very end still counts. For example, "...order=7&mac=ab" splits into 2 parts, which
        // means 1 mac. A second mac would give 3 parts.
        assertEquals(1, request.urlString.split("mac=", -1).length - 1);
    }

    @Test
    public void requestsWithoutMapEntryOrSessionAreNotSent() throws Exception {
        Callback callback = new Callback();
        BaseYMTApp.apiManager.fetch(new UnmappedRequest(), callback);
        // A synchronous fetch of an unmapped request yields null instead of a response.
        assertNull(BaseYMTApp.apiManager.fetchSynchronized(new UnmappedRequest()));
        // authenticationType 1 needs the user session
        app.userAccount.clear();
        assertNull(BaseYMTApp.apiManager.fetchSynchronized(new BaseUserInfoApi.AppShareGetScoreRequest(1, 3)));
        // This pause gives any late asynchronous delivery time to happen, and idle runs queued
        // main-looper tasks. A stray callback would therefore be caught below.
        Thread.sleep(200);
        idle();
        assertNull(callback.response);
        // No request reached the path, so the missing session stopped it before sending.
        assertTrue(server.received("/usercenter/share/score").isEmpty());
    }

    @Test
    public void cancelEndsACallTheServerHolds() throws Exception {
        // Port 0 binds a free port. The socket accepts connections into its backlog but never
        // answers, so the call hangs until it is cancelled.
        try (ServerSocket silent = new ServerSocket(0)) {
            pointAt(BaseUpdateDataApi.UpdateBlacklistDBRequest.class, silent.getLocalPort());
            Callback callback = new Callback();
            BaseUpdateDataApi.UpdateBlacklistDBRequest request = new BaseUpdateDataApi.UpdateBlacklistDBRequest(0);
            long start = System.currentTimeMillis();
            BaseYMTApp.apiManager.fetch(request, callback);
            // This lets the request get under way before it is cancelled.
            Thread.sleep(200);
            // After cancel, the callback still receives a completed response, marked as
            // unsuccessful.
            BaseYMTApp.apiManager.cancel(request, callback);
            waitFor(() -> callback.response != null);
            // OkHttp would wait 10 s for the silent server's answer
            assertTrue(System.currentTimeMillis() - start < 5000);
            assertFalse(callback.response.success);
        }
    }

    @Test
    public void repliesShowUserMessageScoreAndPopup() throws Exception {
        List<CommonPopupEntity> popups = new ArrayList<>();
        // This receiver collects CommonPopupEntity events through its onEvent method.
        Object receiver = new Object() {
            void onEvent(CommonPopupEntity popup) {
                popups.add(popup);
            }
        };
        EventsManager.getInstance().register(receiver);
        try {
            // Creates a user session so the authentication type 1 request below can be signed and
            // sent.
            new SessionManager(BaseYMTApp.apiManager, app, app.userAccount).updateSession();
            // The next reply carries a popup with show_type 200.
            server.queuePopup(new JSONObject().put("show_type", 200));
            BaseYMTApp.apiManager.fetchSynchronized(new BaseUserInfoApi.AppShareGetScoreRequest(1, 3));
            BaseYMTApp.apiManager.fetchSynchronized(new SmsVerifyApi.SmsVerifyRequest("000000", "seq0", "code", "13812345678"));
            // Runs main-looper work so the toasts and events have happened before the asserts.
            idle();
            assertTrue(ShadowToast.showedToast("分享成功 +5"));
            assertTrue(ShadowToast.showedToast("验证码错误"));
            assertEquals(1, popups.size());
            assertEquals(200, popups.get(0).show_type);
        } finally {
            // Unregistering keeps this receiver from collecting events in later tests.
            EventsManager.getInstance().unRegister(receiver);
        }
    }

    @Test
    public void aSessionTheServerRefusesSignsTheUserOut() throws Exception {
        smsLogin("13800138000");
        // the server forgets the sessions it issued: the next request's mac is not one it knows
        server.reset();
        // The request is signed with a session the server no longer knows, so the server answers
        // 403.
        DataResponse refused = BaseYMTApp.apiManager.fetchSynchronized(new BaseUserInfoApi.AppShareGetScoreRequest(1, 3));
        // Lets the sign-out triggered by the refusal run on the main looper before the phone state
        // is checked.
        idle();
        assertEquals(403, refused.httpStatusCode);
        assertFalse(PhoneNumberManager.getInstance().hasPhoneNumberVerified());
    }

    @Test
    public void transportErrorsReachTheCallbackAndAlert() throws Exception {
        Robolectric.buildActivity(YMTActivity.class).setup();
        // a refused connection is a SocketException: type 7, shown only in debug builds
        int closedPort;
        // The socket is bound and then closed, so nothing listens on that port and the connection
        // is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        pointAt(SmsVerifyApi.GetSmsCaptchaRequest.class, closedPort);
        assertEquals(7, fetch(new SmsVerifyApi.GetSmsCaptchaRequest("13812345678")).clientError.type);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Reads the private OkHttpClient of the shared OkHttpClientManager so its read timeout can
        // be shortened.
        OkHttpClient client = (OkHttpClient) field(OkHttpClientManager.getInstance(), "client");
        try (ServerSocket silent = new ServerSocket(0)) {
            // With a 300 ms limit, the silent socket produces a read timeout, error type 5,
            // quickly.
            client.setReadTimeout(300, TimeUnit.MILLISECONDS);
            pointAt(SmsVerifyApi.GetSmsCaptchaRequest.class, silent.getLocalPort());
            assertEquals(5, fetch(new SmsVerifyApi.GetSmsCaptchaRequest("13812345678")).clientError.type);
        } finally {
            // Puts back the 10 s timeout on the shared client so later requests are not cut short.
            client.setReadTimeout(10, TimeUnit.SECONDS);
        }
        AlertDialog timeout = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("信号不好，请您稍后再试。", shadowOf(timeout).getMessage().toString());
        // Dismisses the timeout alert before the next case.
        timeout.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the request fails as type 2, and its alert replaces the timeout
        // one.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(2, fetch(new SmsVerifyApi.GetSmsCaptchaRequest("13812345678")).clientError.type);
        assertEquals("联网出错了啊:( 请您检查您的网络设置吧",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Starts an asynchronous fetch, polls until the callback holds a response, and returns that
     * response.
     */
    private DataResponse fetch(IAPIRequest request) throws Exception {
        Callback callback = new Callback();
        BaseYMTApp.apiManager.fetch(request, callback);
        waitFor(() -> callback.response != null);
        return callback.response;
    }

    @SuppressWarnings("unchecked")
    private static void pointAt(Class<?> requestClass, int port) throws Exception {
        ((Map<String, ApiEntity>) field(BaseYMTApp.apiManager, "apiMap")).get(requestClass.getName())
                .setDomain("127.0.0.1:" + port);
    }

    /**
     * getDeclaredField searches only the owner's runtime class, not its superclasses, so the field
     * must be declared there. setAccessible makes private fields readable.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
