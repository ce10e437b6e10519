/*
 * Sends one NetworkRequest through OkHttp and turns the reply into a DataResponse whose
 * responseData is an IAPIResponse built by reflection from the class named in request.apiEntity.
 * fetch chooses the path: a blocking call through fetchSyn, an enqueued call through sendNetWork
 * whose OkHttp callback lands in handlerResponse, or, when there is no connection, a local failure
 * or a disk-cache hit through DataCacheManager. Both network paths share handlerOKHttpResponse,
 * which decrypts the body when flagged, reads the JSON status and server messages, and caches good
 * replies. Callbacks and app-level status hooks are posted to the main looper through one lazily
 * made Handler, and success and failure records are handed to HttpLogManager.
 */
package com.cyrotec.app.fetchers.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.entity.HttpLogEntity;
import com.cyrotec.app.fetchers.ClientError;
import com.cyrotec.app.fetchers.DataResponse;
import com.cyrotec.app.fetchers.network.NetworkRequest;
import com.cyrotec.app.fetchers.network.OkHttpClientManager;
import com.cyrotec.app.mass.manager.HttpLogManager;
import com.cyrotec.app.util.LogUtil;
import com.cyrotec.app.util.NetUtil;
import com.cyrotec.app.util.SecurityUtil;

import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONObject;

public class APIRunnable implements Runnable {

    NetworkRequest request;
    IAPICallback iapiCallback;
    /**
     * Created on first use by getMainHandler and bound to the main looper, so every posted
     * callback and status hook runs on the UI thread whatever thread the reply came in on.
     */
    private Handler mainHandler;
    /**
     * Told executed just before an async enqueue and finished when handlerResponse receives the
     * reply or error; the synchronous fetchSyn path never touches it.
     */
    private APIDispatcher dispatcher;

    public APIRunnable(NetworkRequest request, IAPICallback iapiCallback, APIDispatcher dispatcher) {
        this.request = request;
        this.iapiCallback = iapiCallback;
        this.dispatcher=dispatcher;
    }

    @Override
    public void run() {
        // Uses only the enqueued path, so running this Runnable starts an OkHttp call and returns
        // before the reply arrives; the result reaches iapiCallback through handlerResponse.
        sendNetWork(request, iapiCallback);
    }

    public String getUrl() {
        // The absolute URL recorded in timeLog is also the key used for the disk cache.
        return request.timeLog.absUrl;
    }

    public Handler getMainHandler() {
        if (mainHandler == null)
            mainHandler = new Handler(Looper.getMainLooper());
        return mainHandler;
    }

    /**
     * 获取数据
     *
     * @return DataResponse
     */
    public DataResponse fetch() {
        // Stays null for a plain async request, whose data arrives only through iapiCallback, and
        // for a cached request that has no stored bytes.
        DataResponse dataResponse = null;

        if (request != null) {
            // A request is run synchronously only if it asks for it and getNetworkState is not 0;
            // a synchronous request with state 0 falls into the else branch and is handled like an
            // async one, so it is either served from cache or failed locally.
            if (request.isSyn && NetUtil.getNetworkState(BaseYMTApp.getContext()) != 0) {
                //同步调用
                dataResponse = fetchSyn();
            } else {
                //异步调用
                if (NetUtil.getNetworkState(BaseYMTApp.getContext()) != 0) {
                    // The request goes out whenever the state is non-zero, even if isCache is set;
                    // in that case the cache branch below also runs, so the caller gets the cached
                    // copy now and the fresh reply later through the callback.
                    sendNetWork(request, iapiCallback);
                }

                if (!request.isCache && NetUtil.getNetworkState(BaseYMTApp.getContext()) == 0) {

                    // With state 0 and no cache nothing is sent; the local failure uses
                    // ClientError code 2, the same code parseNetException gives its Network_None
                    // case.
                    final DataResponse failureResponse = new DataResponse(false, -1, new ClientError(2, ""), null, null);
                    dataResponse = failureResponse;
                    if (iapiCallback != null) {
                        // Delivered in the same order as handlerResponse: received, then
                        // completed, then the alert for foreground requests, then the timing log.
                        getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                iapiCallback.receivedResponse(request.request, failureResponse);
                                iapiCallback.completedResponse(request.request, failureResponse);
                                if (!request.apiEntity.getBackground()) {
                                    LogUtil.ld("应该显示窗口。。。。");
                                    BaseYMTApp.getApp().alertFactory.handleResponse(failureResponse);
                                }
                                request.timeLog.stop = System.currentTimeMillis();
                                request.timeLog.toStringLog();
                            }
                        });
                    }

                } else if (request.isCache) {
                    // A cache hit is reported as success with code 200; if the stored bytes don't
                    // parse, the response is still returned with success true and responseData
                    // null.
                    DataResponse cacheResponse = new DataResponse(true, 200, null, null, null);
                    // Looked up under the same absolute URL that handlerOKHttpResponse saves under
                    // when a reply's status is 0.
                    cacheResponse.rawBytes = DataCacheManager.getInstance().findBytesInCache(request.timeLog.absUrl);
                    if (cacheResponse.rawBytes != null) {
                        JSONObject result = getJSONObject(cacheResponse.rawBytes);
                        if (result != null) {
                            IAPIResponse iapiResponse = getResponse(request, result);
                            cacheResponse.responseData = iapiResponse;
                        }
                        dataResponse = cacheResponse;
                    }
                }
            }
        } else {
            LogUtil.net("网络请求发送失败 ：networkrequest is null");
        }
        return dataResponse;
    }

    /**
     * 请求网络,同步获取数据,耗时操作等待
     *
     * @return DataResponse
     */
    private DataResponse fetchSyn() {
        // Runs on the caller's thread and blocks it until OkHttp returns.
        request.timeLog.step1 = System.currentTimeMillis();

        Response response;
        try {
            response = OkHttpClientManager.getInstance().execute(request);
        } catch (Exception e) {
            request.timeLog.toStringLog();
            ClientError clientError = createNetException(e, request);
            return new DataResponse(false, -1, clientError, null, null);
        }

        DataResponse dataResponse = handlerOKHttpResponse(request, response);

        request.timeLog.step5 = System.currentTimeMillis();
        // stop is set 100 ms past the current time, the same offset handlerResponse uses when it
        // has no callback.
        request.timeLog.stop = System.currentTimeMillis() + 100;
        request.timeLog.toStringLog();

        // Recorded as a success for statistics whenever execute did not throw, even when the HTTP
        // code or status means failure.
        createSuccHttp(request);

        return dataResponse;
    }

    /**
     * 发送网络请求
     *
     * @param request  NetworkRequest
     * @param callback IAPICallback
     */
    private void sendNetWork(final NetworkRequest request, final IAPICallback callback) {

        request.timeLog.step1 = System.currentTimeMillis();
        // The dispatcher is told about the call before enqueue, so it already knows about it by
        // the time any callback calls finished.
        dispatcher.executed(this);

        // Both OkHttp outcomes go through handlerResponse: an error passes a null response, a
        // reply passes a null exception.
        OkHttpClientManager.getInstance().enqueue(request, new OkHttpClientManager.ResultCallback() {
            @Override
            public void onError(Request requestOkHttp, Exception e) {
                handlerResponse(request, null, e, callback);
            }

            @Override
            public void onResponse(Response response) {
                handlerResponse(request, response, null, callback);
            }
        });
    }

    /**
     * 处理OKHttp请求 解析数据
     *
     * @param request NetworkRequest
     * @param response  Response
     * @return DataResponse
     */
    private DataResponse handlerOKHttpResponse(NetworkRequest request, Response response) {
        DataResponse dataResponse;
        // isSuccessful means an HTTP 2xx code; the whole body is then read into memory.
        if (response != null && response.isSuccessful()) {
            byte[] bytes = null;
            try {
                //请求成功 取到数据
                bytes = response.body().bytes();
            } catch (Exception e) {
                // A read failure is only logged; bytes stays null, so getJSONObject yields null
                // and the response ends up with success false.
                LogUtil.net(e.getMessage());
            }
            // A header Encode equal to 1 marks an encrypted body; a missing header defaults to 0.
            // The body is decrypted with the session key held in userAccount.
            if (response.header("Encode", "0").equals("1")) {
                bytes = SecurityUtil.aesDecode(bytes, BaseYMTApp.getApp().userAccount.getSessionKey());
            }

            dataResponse = new DataResponse(true, response.code(), null, null, null);

            dataResponse.rawBytes = bytes;
            JSONObject object = getJSONObject(bytes);

            if (object != null) {
                // checkKick also posts the status to the app on the main thread; its return value
                // gates caching, with -1000 meaning no status could be read.
                int status = checkKick(object, response.code());
                handleUserMsg(object);
                IAPIResponse iapiResponse = getResponse(request, object);
                dataResponse.responseData = iapiResponse;
                // Only replies whose JSON status is 0 are cached, so an error reply never replaces
                // a stored entry.
                if (status == 0 && request.isCache) {
                    DataCacheManager.getInstance().saveDataToCache(bytes, request.timeLog.absUrl);
                }
            }

            // A 2xx reply still counts as failed when the body isn't JSON containing status, or
            // when the response class could not be built or filled.
            if (dataResponse.responseData == null) {
                dataResponse.success = false;
            }
        } else {
            //请求网络错误
            dataResponse = new DataResponse(false, response.code(), null, null, null);
            // Passing null JSON makes checkKick act on the HTTP code alone, where only 403 posts
            // anything.
            checkKick(null, response.code());
            try {
                // The body is closed here because this path never reads it.
                response.body().close();
            } catch (Exception e) {
                LogUtil.net(e.getMessage());
            }
        }
        return dataResponse;
    }

    /***
     * 处理网络请求结果并回调
     */
    final void handlerResponse(final NetworkRequest network, Response response, final Exception exception, final IAPICallback callback) {
        // finished is called first, so the dispatcher drops this call before any parsing or
        // posting happens.
        dispatcher.finished(this);
        final DataResponse dataResponse;
        // Treated as a reply only with a response and no exception; if both are null,
        // createNetException returns ClientError code 0 and records nothing.
        if (exception == null && response != null) {

            dataResponse = handlerOKHttpResponse(network, response);
        } else {
            //请求网络失败
            ClientError clientError = createNetException(exception, network);
            DataResponse failResponse = new DataResponse(false, -1, clientError, null, null);
            dataResponse = failResponse;
        }
        network.timeLog.step5 = System.currentTimeMillis();
        if (callback != null) {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    callback.receivedResponse(network.request, dataResponse);
                    callback.completedResponse(network.request, dataResponse);
                    // Unlike fetch's offline branch, the alert is raised here only for exceptions;
                    // HTTP and status failures are left to checkKick and the callback.
                    if (exception != null && !network.apiEntity.getBackground()) {
                        LogUtil.ld("应该显示窗口。。。。");
                        BaseYMTApp.getApp().alertFactory.handleResponse(dataResponse);
                    }
                    network.timeLog.stop = System.currentTimeMillis();
                    network.timeLog.toStringLog();
                }
            });
            //统计网络请求; a failed request is counted by createNetException above
            if (exception == null) {
                createSuccHttp(network);
            }

        } else {
            // Without a callback nothing is posted and no success record is made; the timing log
            // is written at once, with stop set 100 ms ahead.
            network.timeLog.stop = System.currentTimeMillis() + 100;
            network.timeLog.toStringLog();
        }
    }

    /**
     * 处理msg
     *
     * @param object JSONObject
     */
    private void handleUserMsg(JSONObject object) {
        //展示user message
        int showType = 0;
        // Stays empty unless show_type is 1 and redirect_url is non-blank; the untrimmed value is
        // what gets passed on.
        String redirect_url = "";
        if (object != null) {
            // One try covers all three parts, so a key of the wrong type, such as a non-numeric
            // show_type, skips the later score and popup handling, and the error is dropped
            // without logging.
            try {
                // user_msg is shown only when present and non-empty; show_type defaults to 0 when
                // absent.
                if (object.has("user_msg")) {
                    String user_msg = object.getString("user_msg");
                    if (!TextUtils.isEmpty(user_msg)) {
                        if (object.has("show_type"))
                            showType = object.getInt("show_type");
                        if (showType == 1 && object.has("redirect_url")) {
                            if (!TextUtils.isEmpty(object.getString("redirect_url").trim())) {
                                redirect_url = object.getString("redirect_url");
                            }
                        }
                        BaseYMTApp.getApp().showUserMsg(showType, user_msg, redirect_url);
                    }
                }

                // The score message is shown only when both keys exist and add_score is positive;
                // for example add_score 0 shows nothing.
                if (object.has("add_score_msg") && object.has("add_score")) {
                    String add_score_msg = object.getString("add_score_msg");
                    int add_score = object.getInt("add_score");
                    if (add_score > 0) {
                        BaseYMTApp.getApp().showUserAddedScore(add_score_msg, add_score);
                    }
                }

                //弹框管理
                if (object.has("popup")) {
                    // The popup value is handed to the app as a raw string.
                    BaseYMTApp.getApp().showCommonPopup(object.getString("popup"));
                }
            } catch (Exception e) {

            }
        }

    }

    /**
     * 获取IAPIResponse
     *
     * @param request NetworkRequest
     * @param json    JSONObject
     * @return IAPIResponse
     */
    private IAPIResponse getResponse(NetworkRequest request, JSONObject json) {

        IAPIResponse iAPIResponse = null;
        if (json == null) {
            LogUtil.net("getResponse JSONObject is null");
            return iAPIResponse;
        }
        try {
            // When request.classLoader is set, the response class is loaded through it, otherwise
            // through this class's own loader; either way newInstance needs an accessible no-arg
            // constructor.
            ClassLoader loader = request.classLoader;
            IAPIResponse instance = null;
            // With no apiEntity no instance is built and null is returned.
            if (request.apiEntity != null) {

                if (loader != null) {
                    instance = (IAPIResponse) Class.forName(request.apiEntity.getResponseClass(), true, loader).newInstance();
                } else {
                    instance = (IAPIResponse) Class.forName(request.apiEntity.getResponseClass()).newInstance();
                }

                if (instance != null)
                    instance.populateUsingJSONObject(json);
            }
            // only hand out the response once it was populated successfully
            iAPIResponse = instance;
        } catch (Exception e) {
            LogUtil.net("getResponse is null" + e.getMessage());
        }
        return iAPIResponse;
    }

    private JSONObject getJSONObject(byte[] bytes) {
        JSONObject result = null;
        if (bytes == null) {
            LogUtil.net("rawBytes is null");
            return result;
        }
        try {
            String text = new String(bytes, "utf-8");
            // Text is parsed only if the substring status appears anywhere in it, which does not
            // prove the key exists; other bodies yield null.
            if (!TextUtils.isEmpty(text) && text.contains("status")) {//json数据
                result = NBSJSONObjectInstrumentation.init(text);
            } else {
                LogUtil.net("rawBytes to String is null");
            }
        } catch (Exception e) {
            LogUtil.net("rawBytes to String is Exception" + e.getMessage());
        }
        return result;
    }

    /**
     * 检查status
     *
     * @param result JSONObject
     * @param code   http状态码
     * @return status
     */
    private int checkKick(JSONObject result, int code) {
        if (result != null) {
            try {

                if (result.has("status")) {
                    // A status that is present but not an integer throws inside the try, gets
                    // logged, and falls through to the HTTP code check.
                    final int status = result.getInt("status");

                    // The status is posted so handlerStatus runs on the main thread; it is
                    // returned without waiting for that to run.
                    getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            BaseYMTApp.getApp().handlerStatus(status);
                        }
                    });
                    return status;
                }
            } catch (Exception e) {
                LogUtil.net("获取status 失败");
            }
        }

        // Reached only when no status was read; a 403 then posts 2999 to handlerStatus.
        if (code == 403) {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    BaseYMTApp.getApp().handlerStatus(2999);
                }
            });
        }
        // -1000 is the no-status result, so handlerOKHttpResponse never caches in this case.
        return -1000;
    }

    /***
     * 解析网络状态
     *
     * @return HttpLogEntity
     */
    private HttpLogEntity parseNetException(Exception e) {
        HttpLogEntity logEntity = null;
        if (e != null) {
            int netState;
            // An exception matching none of the checks keeps code 1 and a null errorStr.
            int errorCode = 1;
            String errorStr = null;
            netState = NetUtil.getNetWorkType(BaseYMTApp.getContext());
            // Checks run in order: NullPointerException first, then a network type of 0 before any
            // socket class, so a timeout while the type is 0 is recorded as code 2, not 5.
            if (e instanceof NullPointerException) {
                errorStr = "Requset is null";
                errorCode = 6;
            } else if (netState == 0) {
                //统计无网络 没有请求网络
                errorStr = "Network_None";
                errorCode = 2;
            } else if (e instanceof SocketException) {
                errorStr = "SocketException";
                errorCode = 7;
            } else if (e instanceof UnknownHostException) {
                errorStr = "UnknownHostException";
                errorCode = 8;
            } else if (e instanceof ProtocolException) {
                errorStr = "ProtocolException";
                errorCode = 9;
            } else if (e instanceof SocketTimeoutException) {
                errorStr = "SocketTimeoutException";
                errorCode = 5;
            }

            if (BaseYMTApp.getApp().isDebug()) {
                e.printStackTrace();
            }

            // The later of the two call start times from prefs is stored as text next to the
            // exception's simple class name.
            logEntity = new HttpLogEntity(e.getClass().getSimpleName(), getLastCallTime() + "", netState, errorStr, errorCode);
        }
        return logEntity;
    }

    /***
     * 创建网络异常类
     *
     * @param e       Exception
     * @param request NetworkRequest
     * @return ClientError
     */
    private ClientError createNetException(Exception e, NetworkRequest request) {
        HttpLogEntity logEntity;
        ClientError clientError;
        // Only a real exception with a request is recorded; otherwise ClientError code 0 comes
        // back and nothing is logged.
        if (e != null && request != null) {
            //请求网络错误
            logEntity = parseNetException(e);
            // parseNetException returns non-null here because e is non-null.
            logEntity.timeLog = request.timeLog;
            String postType = "";
            String path = "";
            if (request.apiEntity != null) {
                path = request.apiEntity.getPath();
                postType = request.apiEntity.getPostType() + "";
            } else {
                path = "apiEntity is null";
            }
            logEntity.path = path;
            logEntity.postType = postType;
            if (BaseYMTApp.getApp().isDebug()) {
                LogUtil.net("网络异常：" + NBSGsonInstrumentation.toJson(new Gson(), logEntity));
            }
            //添加统计数据
            HttpLogManager.getInstance().addHttpLog(logEntity, true);
            // The ClientError carries the code parseNetException chose, for example 5 for a
            // SocketTimeoutException.
            clientError = new ClientError(logEntity.errorCode, "");

        } else {
            clientError = new ClientError(0, "");
        }

        return clientError;
    }


    /***
     * 获取统计log 非失败请求
     * @param request NetworkRequest
     * @return HttpLogEntity
     */
    private HttpLogEntity createSuccHttp(NetworkRequest request) {
        HttpLogEntity logEntity = null;
        if (request != null) {
            logEntity = new HttpLogEntity();

            logEntity.className = null;
            logEntity.errorStr = null;
            logEntity.callState = null;
            // errorCode -1 with null error fields marks a non-failure record, and it is added with
            // false where createNetException passes true.
            logEntity.errorCode = -1;
            logEntity.timeLog = request.timeLog;
            logEntity.netState = NetUtil.getNetWorkType(BaseYMTApp.getContext());
            String postType = "";
            String path = "";
            if (request.apiEntity != null) {
                path = request.apiEntity.getPath();
                postType = request.apiEntity.getPostType() + "";
            } else {
                path = "apiEntity is null";
            }
            logEntity.path = path;
            logEntity.postType = postType;
            //添加统计数据
            HttpLogManager.getInstance().addHttpLog(logEntity, false);
        }
        return logEntity;
    }

    private long getLastCallTime() {
        // Both values are kept in prefs as strings and default to 0.
        String callInStartTime = BaseYMTApp.getApp().getAppPrefs().getSharedBasePrefs().getString("call_log_int_start", "0");
        String callOutStartTime = BaseYMTApp.getApp().getAppPrefs().getSharedBasePrefs().getString("call_log_out_start", "0");

        long callIn = 0;
        long callOut = 0;

        try {
            // An unparsable value is ignored and stays 0.
            callOut = Long.parseLong(callOutStartTime);
        } catch (Exception e) {
        }

        try {
            callIn = Long.parseLong(callInStartTime);
        } catch (Exception e) {
        }

        // Returns the later of the two, e.g. in 1500 and out 1200 gives 1500.
        return callOut > callIn ? callOut : callIn;
    }
}
