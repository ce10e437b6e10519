/*
 * Turns request objects into HTTP calls, using endpoint definitions loaded from JSON. Raw resource
 * files and plugin-supplied JSON are parsed into ApiEntity records keyed by request class name.
 * Each record gets a domain chosen by the proxy setting and the package type. The first resource
 * loads during construction and the rest load on a background thread through initBusinessAPI. On
 * each fetch, buildNetworkRequest looks up the record, picks GET, JSON POST or blob upload, wraps
 * the call for authentication when the record asks for it, and adds tracing query parameters and
 * headers before APIRunnable carries it out.
 */
package com.cyrotec.app.fetchers.api;

import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.cyrotec.app.applicaiton.AlertViewFactory;
import com.cyrotec.app.applicaiton.AppInfo;
import com.cyrotec.app.applicaiton.BaseAppPreferences;
import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.applicaiton.DeviceInfo;
import com.cyrotec.app.applicaiton.UserAccount;
import com.cyrotec.app.applicaiton.YMTLogger;
import com.cyrotec.app.entity.ApiEntity;
import com.cyrotec.app.entity.ConfigEntity;
import com.cyrotec.app.entity.DomainEntity;
import com.cyrotec.app.entity.Param;
import com.cyrotec.app.fetchers.DataResponse;
import com.cyrotec.app.fetchers.network.NetworkRequest;
import com.cyrotec.app.fetchers.network.OkHttpClientManager;
import com.cyrotec.app.mass.pluginConnector.interfaces.IAPIManager;
import com.cyrotec.app.util.BodyEncodeUtil;
import com.cyrotec.app.util.INotificationObserver;
import com.cyrotec.app.util.LogUtil;
import com.cyrotec.app.util.NetUtil;
import com.cyrotec.app.util.NotificationCenter;
import com.cyrotec.app.util.SecurityUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

// manages the API call
// 1) Build the actual URL by merging domain, api, get params
// 2) make the call

public class APIManager implements INotificationObserver, IAPIManager {
    private static final String TAG = APIManager.class.getSimpleName();
    
    /**
     * Default body type for every request; buildNetworkRequest replaces it with
     * application/octet-stream for blob uploads.
     */
    public static final String CONTENT_TYPE = "application/json";
    
    public static final String APIMANAGER_AUTHENTICATION_FAILED_EVENT = "APIManagerAuthenticationFailedEvent";
    /**
     * Event name that setState posts, with OldState and NewState entries, when the fetch state
     * actually changes.
     */
    public static final String APIMANAGER_STATE_CHANGED_EVENT = "APIManagerStateChangedEvent";
    public static final String NEW_STATE_KEY = "NewState";
    public static final String OLD_STATE_KEY = "OldState";
    
    // constants used for building api
    public static final String AuthenticationType = "authenticationType";
    public static final String Path = "path";
    /**
     * Compared against ApiEntity.getAuthenticationType in buildNetworkRequest; any other value
     * leaves the request unbuilt, so fetch returns null.
     */
    public static final int AuthenticationTypeNone = 0;
    public static final int AuthenticationTypeUser = 1;
    public static final int AuthenticationTypeApp = 2;
    /**
     * Post kinds stored on ApiEntity; a blob upload is also chosen whenever the request's own blob
     * is longer than 10 bytes, whatever the entity says.
     */
    public static final int POST_TYPT_USE_GET = 0;
    public static final int POST_TYPT_USE_POST = 1;
    public static final int POST_TYPT_POST_BLOB = 2;

    // DEV：开发版本 TEST：测试版本 ONLINE：正式发布使用的版本;
    public static final int PACKAGE_TYPE_DEV = 0;
    /**
     * initReleaseType treats any value other than TEST or ONLINE as DEV.
     */
    public static final int PACKAGE_TYPE_TEST = 1;
    public static final int PACKAGE_TYPE_ONLINE = 2;

    /**
     * Values for state, which starts at INACTIVE in the constructor.
     */
    public static final int INACTIVE = 0;
    public static final int FETCHING = 1;
    public static final int FOREGROUND_FETCHING = 2;
    
    /**
     * One dispatcher shared by every APIRunnable created in fetch.
     */
    private final APIDispatcher dispatcher;
    
    // the following entity is required for the api call
    DeviceInfo devInfo;
    AppInfo appInfo;
    UserAccount userAcct;
    String domain;
    boolean disableHTTPS;
    Resources resources;
    int state;
    /**
     * Read once from preferences at construction; when non-null it is sent as the "k" query
     * parameter on user-authenticated requests only.
     */
    String serverToken;
    AlertViewFactory alertFactory;
    YMTLogger ymtLogger;
    /**
     * Read by addToApiMap when entries are loaded, so changing it later does not alter domains
     * already stored in apiMap.
     */
    private int packageType;

    private NotificationCenter notificationCenter;
    private BaseAppPreferences appPrefs;
    ConfigEntity clientConfig;
    /**
     * Used here only to cancel calls by the tag that buildAbsoluteUrl produces.
     */
    private OkHttpClientManager okHttpManager;

    /**
     * apimanager 是调用业务api的管理器
     */
	public APIManager(DeviceInfo devInfo, AppInfo appInfo,
			UserAccount userAcct, String domain, boolean disableHTTPS,
			int appEngineDeployType, int bucket, Resources resources,
			NotificationCenter notificationCenter, BaseAppPreferences appPrefs,
			AlertViewFactory alertFactory, YMTLogger ymtLogger,
			ConfigEntity clientConfig) {
		this.devInfo = devInfo;
		this.appInfo = appInfo;
		this.userAcct = userAcct;
		this.domain = domain;
		this.disableHTTPS = disableHTTPS;
		this.resources = resources;
		this.notificationCenter = notificationCenter;
		this.appPrefs = appPrefs;
		this.alertFactory = alertFactory;
		state = INACTIVE;
        // appPrefs may be null, which leaves serverToken null and omits the "k" parameter, but
        // notificationCenter on the next line is dereferenced and must be non-null.
        if (appPrefs != null) {
            serverToken = appPrefs.getAPIManagerToken();
        }
        this.notificationCenter.addObserver(this, "UserAccountSessionKeyChangedEvent");
        this.clientConfig = clientConfig;
        // apiMap has no field initializer, so it must be created here before initPublicApi fills
        // it; apiLoader is created by its field initializer before this body runs.
        apiMap = Collections.synchronizedMap(new HashMap<String, ApiEntity>());
        this.ymtLogger = ymtLogger;
        // The package type has to be set before initPublicApi, because the domain given to each
        // loaded entry depends on it.
        initReleaseType(BaseYMTApp.getApp().initReleaseType());
        initPublicApi();
        this.okHttpManager = OkHttpClientManager.getInstance();
        
        dispatcher = new APIDispatcher();
    }
    /**
     * 初始化当前packageType的版本。此方法的调用必须要在 initPublicApi 之前调用。
     * @param packageType int
     */
    public void initReleaseType(int packageType){
        // For example, passing 5 or PACKAGE_TYPE_DEV both end with packageType 0.
        if(packageType == PACKAGE_TYPE_TEST || packageType == PACKAGE_TYPE_ONLINE){
            this.packageType = packageType;
        }else {
            /**
             * 默认当前版型为开发版型。
             */
            this.packageType = PACKAGE_TYPE_DEV;
        }
    }
    
    private Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Loads only the first API resource, synchronously, on the constructing thread; clientConfig
	 * must list at least one sub-domain.
	 */
	private void initPublicApi() {
        int[] apiRes = BaseYMTApp.getApp().apiRes;
        if (apiRes != null) {
            loadDetailsFromFile(apiRes[0], clientConfig.getSub_domains().get(0));
        }
	}

	public void initBusinessAPI() {
		// do a long task async
        new Thread(new Runnable() {    //开启线程加载api域名文件
            @Override
            public void run() {
                int[] apiRes = BaseYMTApp.getApp().apiRes;
                if (apiRes != null) {
                    // 因第一个已经初化
                    for (int i = 1; i < apiRes.length; i++) {
                        // Resource i is paired with sub-domain i, so the sub-domain list must be
                        // at least as long as apiRes; index 0 is skipped because initPublicApi
                        // already loaded it.
                        loadDetailsFromFile(apiRes[i], clientConfig.getSub_domains().get(i));
                    }
                }
                // Runs on the background thread only after every remaining resource has been added
                // to apiMap.
                BaseYMTApp.getApp().addApiCofig();
            }
        }).start();
	}

    /**
     * Returns null when the request class has no ApiEntity, when building the body or parameters
     * throws, when the required credential is missing, or when URL and header assembly fails.
     */
    private NetworkRequest buildNetworkRequest(IAPIRequest request, String extPath) {

        long reqTs = System.currentTimeMillis();

        JSONObject jsonObject;
        NetworkRequest apiRequest = null;

        Uri.Builder builder = new Uri.Builder();
        ArrayList<BasicNameValuePair> params = null;

        Param param = new Param();

        int postKind = POST_TYPT_USE_GET;
        String contentType = CONTENT_TYPE;
        // step0: get the api entity
        ApiEntity grp = apiMap.get(request.getClass().getName());
        // apiLoader is written together with apiMap in addToApiMap, so a found entity always has
        // its loader here.
        ClassLoader appClassLoader = apiLoader.get(request.getClass().getName());
        if (grp == null) {
            LogUtil.net(request.getClass().getName() + "\t" + "ApiEntity is null");
            return null;
        } else {
            // An empty extPath, which is what the single-argument fetch variants pass, keeps the
            // path loaded from JSON.
            if (!TextUtils.isEmpty(extPath)) {
                grp.setPath(extPath);// 如果有使用情况，用于动态更改path
            }
        }
        // step1: build the actual URI
        try {
            // 1) set the scheme, domain and path
            buildURLString(builder, grp);
            // A request blob of 11 bytes switches to a blob upload even for a GET entity; a
            // 10-byte blob does not, and then the entity's post type decides.
            if (grp.getPostType() == POST_TYPT_POST_BLOB
                    || (request.getPostBlob() != null && request.getPostBlob().length > 10)) {
                postKind = POST_TYPT_POST_BLOB;
                param.data = request.getPostBlob();
                contentType = "application/octet-stream";

                // get list of get parameters (if any)
                params = getParams(request);
            } else {
                if (grp.getPostType() == POST_TYPT_USE_POST) {
                    postKind = POST_TYPT_USE_POST;

                    // get list of POST parameters
                    jsonObject = request.toJSONObject();
                    // A request that yields no JSON still posts an empty object.
                    if (jsonObject == null) {
                        param.content = "{}";
                    } else {
                        param.content = jsonObject instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(jsonObject)
                                : jsonObject.toString();
                    }
                    // 添加编码处理
                    param.content = BodyEncodeUtil.bodyEncode(param.content, grp.xEncode);
                } else {
                    // Any post type other than POST or BLOB is normalized to GET on the stored
                    // entity.
                    grp.setPostType(POST_TYPT_USE_GET);

                    // get list of get parameters (if any)
                    params = getParams(request);
                    param.content = null;
                }
            }
        } catch (JSONException | RuntimeException e) {
            // A post blob that cannot be read (see PublishVideoUploadApi) leaves the request unbuilt.
            LogUtil.net(request.getClass().getName() + "\t" + e.toString());
            return null;
        }

        // step 2: build the correct networkRequest instance
        if (grp.getAuthenticationType() == AuthenticationTypeNone) {
            // no authentication required
            apiRequest = new NetworkRequest(postKind, param);
        } else if (grp.getAuthenticationType() == AuthenticationTypeUser) {
            // if the user's session exist!
            if (userAcct != null && userAcct.accountExists()) {
                // A user-authenticated request is built only when an account exists; otherwise
                // apiRequest stays null and the method returns null.
                apiRequest = new AuthenticatedRequest(userAcct.getSessionKey(), postKind, param);

                // if the current server session exist, put k in it
                if (serverToken != null) {
                    // POST requests have no get parameter list yet
                    if (params == null) {
                        // Only the JSON POST branch leaves params null, because getParams always
                        // returns a list.
                        params = new ArrayList<BasicNameValuePair>();
                    }
                    params.add(new BasicNameValuePair("k", serverToken));
                }
            }
        } else if (grp.getAuthenticationType() == AuthenticationTypeApp) {
            if (appInfo != null) {
                apiRequest = new AuthenticatedRequest(appInfo.getAppKey(), postKind, param);
            }
        }
        
        // step 3: put the class in it
        if (apiRequest != null) {
            apiRequest.request = request;
            apiRequest.apiEntity = grp;
            apiRequest.classLoader = appClassLoader;
            // The sequence number is sent again as the "ts" query parameter by addLogInfo.
            apiRequest.seq =  BaseYMTApp.getApp().getNetWorkingSequence(); // let each network request have one request id

            // step 4: add app specific log parameters
            ArrayList<BasicNameValuePair> pms = addLogInfo(params, apiRequest);
            
            // step 5: append the list of params (get params) we have in to network request
            try{
                // Query parameters are applied before any header is added, and a failure at any
                // step here discards the whole request.
                apiRequest.populateURL(builder, pms);
                apiRequest.addHeader("Content-Type", contentType);

                // step 6: add the default set of "X-" header field
                addBaseHeader(apiRequest);
                // reqTs was taken at method entry, so the logged start includes the time spent
                // building the request.
                apiRequest.timeLog.start = reqTs;
                apiRequest.timeLog.absUrl = buildAbsoluteUrl(request);
            }catch(Exception e){
                LogUtil.net(e.toString());
                return null;
            }

        }

        return apiRequest;
    }

    // put log tracing info
    private ArrayList<BasicNameValuePair> addLogInfo(ArrayList<BasicNameValuePair> pms,
                                                     NetworkRequest netReq) {
        // Parameters are appended in this order: mock, ts, ver, vCode, channel, netType, gim, cid,
        // then the custom extras.
        if (pms == null) {
            pms = new ArrayList<BasicNameValuePair>();
        }
        if (netReq.apiEntity != null && netReq.apiEntity.getMock() != null && netReq.apiEntity.getMock()) {
            pms.add(new BasicNameValuePair("mock", "1"));
        }
        BaseYMTApp app = BaseYMTApp.getApp();
        pms.add(new BasicNameValuePair("ts", netReq.seq));// 增加时间戳seq
        pms.add(new BasicNameValuePair("ver", appInfo.getVersionName()));// 增加app版本
        pms.add(new BasicNameValuePair("vCode", appInfo.getVersionCode() + ""));// 增加versionCode
        pms.add(new BasicNameValuePair("channel", app.userAccount.getChannel())); // 增加渠道包
        pms.add(new BasicNameValuePair("netType", NetUtil.getNetWorkTypeString(BaseYMTApp.getApp())));//网络类型
        pms.add(new BasicNameValuePair("gim",app.deviceInfo.getEncodedDeviceInfo())); // 增加gim

        // cid is added only when a customer id is set and the AES step returns a non-null result.
        if (!TextUtils.isEmpty(app.userAccount.getCustomer_id())) {//对customerid进行aes加密
            byte[] aesKey = app.userAccount.getSessionKey();
            try {
                byte[] customer_id = SecurityUtil.aesEncode(
                        app.userAccount.getCustomer_id().getBytes("UTF-8"), aesKey);
                if (customer_id != null) {
                    pms.add(new BasicNameValuePair("cid", new String(customer_id, "UTF-8")));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // 添加自定义参数
        if (BaseYMTApp.getApp().getExtraParameters().size() > 0) {//设定的参数
            // A copy of the app-level map is taken so that the request's own extras can override
            // entries with the same key; request extras are merged only when the app-level map is
            // non-empty.
            Map<String, String> map_params = new HashMap<String, String>(BaseYMTApp.getApp().getExtraParameters());
            if (netReq.request instanceof IExtraParameter) {//从put扩展的参数中获取
                Map<String, String> params = ((IExtraParameter) netReq.request).getExtraParameters();
                if (params != null) {
                    map_params.putAll(params);
                }
            }
            for (String key : map_params.keySet()) {
                try {
                    // Values are URL-encoded as UTF-8 here, while keys are added as they are.
                    pms.add(new BasicNameValuePair(key, URLEncoder.encode(map_params.get(key), "utf-8")));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        return pms;
    }

    // app specific, put common "X-" field into header, to be used by server
    private void addBaseHeader(NetworkRequest req) {
        if (req != null) {
            // userAcct is dereferenced without a check, so it must be non-null for every request
            // that gets built.
            String userId = userAcct.getUserId();
            String sid = userAcct.getSid();
            String customer_id = userAcct.getCustomer_id();
            // X-User-Id is sent only for a non-empty user id, whereas X-App-Sid and X-Customer-Id
            // are always sent, possibly as empty strings.
            if(userId != null && !userId.equals("")){
                req.addHeader("X-User-Id", userAcct.getUserId());
            }
            req.addHeader("X-App-Sid", TextUtils.isEmpty(sid) ? "" : sid);
            req.addHeader("X-Customer-Id", TextUtils.isEmpty(customer_id) ? "" : customer_id);
            req.addHeader("X-User-Agent", "" + BaseYMTApp.getApp().ClientCfg.getAppType()); // 客户端类型
            req.addHeader("User-Agent", "" + System.getProperty("http.agent"));
            req.addHeader("X-DOMAIN", "app");
            req.addHeader("X-App-Version", appInfo.getVersionName());
            req.addHeader("X-Encode",""+req.apiEntity.xEncode);//添加编码参数
            Map<String, String> variableHeader = BaseYMTApp.getApp().getExtraHeader();//增加自定义的header值
            // Request-specific headers are merged after the app-level ones, so they win on a
            // shared key.
            if (req.request instanceof IExtraHeader) {
                Map<String, String> extraheaders = ((IExtraHeader) req.request).getExtraHeader();
                if (extraheaders != null) {
                    variableHeader.putAll(extraheaders);
                }
            }
            if (variableHeader != null) {
                // Custom headers are added last, after all the fixed headers.
                for (String key : variableHeader.keySet()) {
                    req.addHeader(key, variableHeader.get(key));
                }
            }
        }
    }

    private void buildURLString(Uri.Builder builder, ApiEntity grp){
    	if (builder == null || grp == null) {
    		return;
    	}
        
        // The domain can carry a proxy key and an API version as path segments, so it is set as an
        // already-encoded authority.
        builder.encodedAuthority(grp.getDomain());
        builder.path(grp.getPath());

        if (disableHTTPS) {// 本地禁用https
            builder.scheme("http");
        } else {
            if (grp.getUseHttps()) {
                builder.scheme("https");
            } else {
                builder.scheme("http");
            }
        }
    }

    /**
     * Keys are request class names and values are their endpoint records; the map is synchronized
     * because initBusinessAPI writes to it on a background thread while fetches read it.
     */
    private Map<String, ApiEntity> apiMap;
    private Map<String, ClassLoader> apiLoader = Collections.synchronizedMap(new HashMap<String, ClassLoader>());//保存每个api对应的ClassLoader

    /**
     * Expects a "domain_name" naming one of the configured sub-domains and an "api" object of
     * entries; a null object or loader is ignored.
     */
    public void addToApiMap(JSONObject jsonObject,ClassLoader appClassLoader){
        if (jsonObject == null || appClassLoader == null) {
            return;
        }
        String domain = jsonObject.optString("domain_name");
        for(DomainEntity dEntity:clientConfig.getSub_domains()){
            // The first sub-domain with a matching name is used.
            if(dEntity.getName().equals(domain)){//匹配
                addToApiMap(jsonObject.optJSONObject("api"), dEntity,appClassLoader);
                return;
            }
        }
        // An unknown domain name is reported by throwing rather than being ignored.
        throw new RuntimeException("domain: " + domain  + " 不存在");
    }

    /**
     * Entries loaded from raw resources are tied to this class's own class loader.
     */
    private void addToApiMap(JSONObject object, DomainEntity dEntity) {
        addToApiMap(object, dEntity, getClass().getClassLoader());
    }

    /**
     * With the proxy on, key "trade" and version "v2", a TEST build gets domainTest + "/trade/v2"
     * and any other build gets domain + "/trade/v2". With the proxy off, the domain comes from the
     * sub-domain's test, online or dev field, plus "/v2".
     */
    private void addToApiMap(JSONObject object, DomainEntity dEntity,ClassLoader loader) {
        String key = "";
        if(clientConfig.getProxy()){
            key = "/" + dEntity.getKey();
        }
        String api_ver = "";
        if(!TextUtils.isEmpty(dEntity.getApi_ver())){
            api_ver = "/" + dEntity.getApi_ver();
        }
        String dom = "";
        if(clientConfig.getProxy()){
            if(packageType == PACKAGE_TYPE_TEST) {
                dom = clientConfig.getDomainTest() + key + api_ver;
            }else if(packageType == PACKAGE_TYPE_ONLINE){
                dom = clientConfig.getDomain() + key + api_ver;
            }else {
                dom = clientConfig.getDomain() + key + api_ver;
            }
        }
        else{
            if(packageType == PACKAGE_TYPE_TEST) {
                dom = dEntity.getTest_domain() + api_ver;
            }else  if(packageType == PACKAGE_TYPE_ONLINE){
                dom = dEntity.getOnline() + api_ver;
            }else {
                dom = dEntity.getDev_domain() + api_ver;
            }
        }
        String apiStr = null;
        Iterator<?> keys = object.keys();

        while (keys.hasNext()) {
            // key is reused here as the entry name; the proxy key was already folded into dom
            // above.
            key = (String) keys.next();
            try {
                apiStr = object.getString(key);
                ApiEntity apiEntity = new ApiEntity();
                // An entry whose string fails to parse is printed and skipped, and the remaining
                // entries still load.
                apiEntity.populateUsingString(apiStr);
                apiEntity.setDomain(dom);
                LogUtil.j(key + " domain: " + dom);
                // A later entry with the same class name replaces the earlier one and its loader.
                apiMap.put(key, apiEntity);
                apiLoader.put(key,loader);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * Asynchronous, with a callback; an empty path keeps the entity's own path.
	 */
	public void fetch(IAPIRequest request, IAPICallback callback) {
        fetch(request, "", callback,false,false);
    }
	
	/**
	 * Runs synchronously with no callback and hands back whatever DataResponse APIRunnable
	 * returns, or null if the request could not be built.
	 */
	public DataResponse fetchSynchronized(IAPIRequest request) {
        return fetch(request, "", null,false,true);
    }
	
	/**
	 * Fetches with caching enabled and returns the response data cast to IAPIResponse, or null
	 * when there is no response or no data.
	 */
	public IAPIResponse fetchOverCache(IAPIRequest request, IAPICallback callback) {
        DataResponse resp = fetch(request, "", callback, true,false);
        if(resp != null && resp.responseData != null){
            return (IAPIResponse) resp.responseData;
        }
        return null;
    }

    public void fetch(IAPIRequest request, String path, IAPICallback callback) {
        fetch(request, path, callback,false,false);
    }

    public DataResponse fetchSynchronized(IAPIRequest request, String path) {
        return fetch(request, path, null,false,true);
    }

    public IAPIResponse fetchOverCache(IAPIRequest request, String path, IAPICallback callback) {
        DataResponse resp = fetch(request, path, callback, true,false);
        if(resp != null && resp.responseData != null){
            return (IAPIResponse) resp.responseData;
        }
        return null;
    }

    /**
     * 取消网络请求
     * @param callback
     */
    public void cancel(IAPIRequest request,IAPICallback callback){
        // Nothing is cancelled when either argument is null.
        if(request == null || callback == null){
            return;
        }
        // The tag is rebuilt from the request's own parameters with buildAbsoluteUrl, the same
        // string stored as timeLog.absUrl, without the log parameters.
        String tag = buildAbsoluteUrl(request);
        okHttpManager.cancelTag(tag);
    }

    /**
     * Returns null for a null request or one that buildNetworkRequest could not build; otherwise
     * it returns the result of APIRunnable.fetch.
     */
    private DataResponse fetch(IAPIRequest request, String path, IAPICallback callback,boolean isCache,boolean isSyn) {

        DataResponse response = null;
        if(request == null){
            LogUtil.net("request is null");
            return null;
        }
        NetworkRequest req = buildNetworkRequest(request, path);

        if (req == null) {
        	LogUtil.net("\t" + "networkrequest is null" + " 同步：" +isSyn  +"  "+request.getClass().getName());
        } else {
            req.isSyn = isSyn;
            req.isCache = isCache;
            response = new APIRunnable(req, callback, dispatcher).fetch();//通过APIRunnable的fetch方法来网络连接操作
        }

        return response;
    }

    // get each get parameter set
    private ArrayList<BasicNameValuePair> getParams(IAPIRequest request) throws JSONException {
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        if (request != null) {
        	JSONObject jsonObject = request.toJSONObject();
            if (jsonObject != null) {
                Iterator<?>keys = jsonObject.keys();
                while(keys.hasNext()){
                    String key = (String) keys.next();
                    Object valueObject = jsonObject.get(key);
                    if(valueObject == null)
						continue;

                    String value = null;
                    if(valueObject instanceof Boolean){
                        value = valueObject.equals(true) ? "1" : "0";
                    }else {
                        value = valueObject.toString();
                    }
                    params.add(new BasicNameValuePair(key, value));
                }
            }
        }

        return params;
    }

    private String chopExtra(String value) {
        if (value.contains("$")) {
            return value.substring(value.indexOf('$') + 1);
        } else {
            return value;
        }
    }

    /**
     * A resource id of 0 returns null without reading anything; any read or parse failure is
     * logged and also returns null.
     */
    public JSONObject loadDetailsFromFile(int resId, DomainEntity dEntity) {
        JSONObject obj = null;
        if(resId != 0) {

            StringBuilder text = new StringBuilder();
            try {
                // Unlike the public addToApiMap, the whole file here is the api object itself,
                // with class names as its top-level keys.
                InputStream inputStream = resources.openRawResource(resId);
                InputStreamReader inputReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputReader);

                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    // Lines are joined without separators, which leaves the JSON meaning
                    // unchanged.
                    text.append(line);
                }
                bufferedReader.close();
                obj =  NBSJSONObjectInstrumentation.init(text.toString());
                addToApiMap(obj, dEntity);
            } catch (Resources.NotFoundException e) {
                LogUtil.e(APIManager.class.getName(), e.toString());
                obj = null;
            } catch (FileNotFoundException e) {
                LogUtil.e(APIManager.class.getName(), e.toString());
                obj = null;
            } catch (IOException e) {
                LogUtil.e(APIManager.class.getName() , e.toString());
                obj = null;
            } catch (JSONException e) {
                // Only a JSON parse failure also shows an alert, naming the sub-domain whose file
                // is broken.
                alertFactory.showAlert(dEntity.getName() + " domain cofig JSONException ");
                LogUtil.e(APIManager.class.getName(), e.toString());
                obj = null;
            }
        }
        return obj;
    }

    public int getState() {
        return state;
    }
    private void setState(int newState) {
        if (state != newState) {
            HashMap<String, Object> userInfo = new HashMap<String, Object>();
            userInfo.put(OLD_STATE_KEY, new Integer(state));
            userInfo.put(NEW_STATE_KEY, new Integer(newState));
            state = newState;
            notificationCenter.notifyEvent(APIMANAGER_STATE_CHANGED_EVENT, userInfo);
        }
    }

    // implements INotificationObserver
    @Override
    public void onEvent(String event, HashMap<String, Object> userInfo) {

    }


    /**
     * Returns null if the request's JSON cannot be read; with no ApiEntity for the class,
     * buildURLString leaves the builder empty and only the query part remains.
     */
    public String buildAbsoluteUrl(IAPIRequest request){
        String absUrl = null;
        ApiEntity grp = apiMap.get(request.getClass().getName());
        Uri.Builder builder = new Uri.Builder();
        ArrayList<BasicNameValuePair> params = null;
        try {
            params = getParams(request);
            buildURLString(builder,grp);
            // Only the request's own parameters are added, so the string stays the same across
            // repeated calls with equal request data.
            for(BasicNameValuePair pair:params){
                builder.appendQueryParameter(pair.getName(), pair.getValue());
            }
            absUrl = builder.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return absUrl;
    }

    public int getPackageType(){
        return packageType;
    }

}
