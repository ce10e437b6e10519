/*
 * Acts as the abstract application base class. On its first onCreate it builds the shared services
 * in dependency order and exposes them through static getters: config, preferences, user account,
 * activity manager, device info, code manager, logger, disk cache, API manager and phone state
 * notifier. A later call to appInit sets up the image loader, crash handler, bundled databases and
 * analytics settings, and only then marks the app as initialised. Foreground, background and
 * first-use events reach onEvent through the NotificationCenter observer registered during
 * onCreate. It also tracks the current activity for plugin hooks, hands out one-shot screen
 * arguments, and issues request sequence numbers that are persisted in preferences, while
 * subclasses supply resource ids, channel and naming data.
 */
package com.cyrotec.app.applicaiton;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.cyrotec.app.BaseAppConstants;
import com.cyrotec.app.R;
import com.cyrotec.app.dynamicload.IOnActivityNotFoundListener;
import com.cyrotec.app.entity.ConfigEntity;
import com.cyrotec.app.fetchers.DiskCache;
import com.cyrotec.app.fetchers.api.APIManager;
import com.cyrotec.app.fetchers.api.IAPICallback;
import com.cyrotec.app.fetchers.network.YMTImageDownloader;
import com.cyrotec.app.mass.apiEntity.CommonPopupEntity;
import com.cyrotec.app.mass.database.manager.BlacklistAccountsManager;
import com.cyrotec.app.mass.database.manager.CategoryProductDBManager;
import com.cyrotec.app.mass.database.manager.LocalityDBManager;
import com.cyrotec.app.mass.manager.PluginManager;
import com.cyrotec.app.mass.manager.StorageManager;
import com.cyrotec.app.mass.pluginConnector.EventsManager;
import com.cyrotec.app.mass.pluginConnector.interfaces.ICodeManager;
import com.cyrotec.app.telephony.PhoneCallStateNotifier;
import com.cyrotec.app.telephony.SKTelephonyManager;
import com.cyrotec.app.util.INotificationObserver;
import com.cyrotec.app.util.LogUtil;
import com.cyrotec.app.util.MemoryManager;
import com.cyrotec.app.util.NotificationCenter;
import com.cyrotec.app.util.StreamUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class BaseYMTApp extends Application implements IAPICallback,INotificationObserver {

	// Static instance set only by the first onCreate; it stays null before that, so getApp and the
	// static services it guards are unusable until the platform has created the application.
	private static BaseYMTApp app;
	private String mLastActivityClassName;
	// Static so callers can reach it without an instance; it is created near the end of onCreate
	// and extended later by addApiCofig.
	public static APIManager apiManager;
	public YMTLogger ymtLogger;

	public static final String TAG = BaseYMTApp.class.getSimpleName();
	private static Context baseApplicationContext;
	public static List<String> productProperUnitList = new ArrayList<String>();

	public static final String YmtDiskCacheName = "ymtCache";
	// Size handed to the DiskCache constructor: 1024 * 1024 = 1,048,576; how DiskCache interprets
	// this unit is up to that class.
	public static final int YmtDiskCacheSize = 1024 * 1024;
	// Both are created lazily by their getters on first access and reused after that.
	private SharedPreferences clintConfigSharedPreference, pageConfigSharedPreference;
	// isAppStart treats any value above 0 as "started" and 0 or a negative value as not started.
	public static int isAppStartIndex = 0;
	public ICodeManager codeManager;
	public static int firstUse = 0;
	public int[] apiRes;
	private String sharedUserAgent;
	public int showGPSConfigTimes;

	protected Map<String, String> extraHeaders;
	protected Map<String,String> extraParameters;
	// Bound to the main looper, so any runnable posted through it executes on the UI thread
	// whatever thread posts it.
	public Handler hand = new Handler(Looper.getMainLooper());

	// Logging is configured in the constructor so it is ready before attachBaseContext and
	// onCreate run.
	public BaseYMTApp() {
		LogUtil.init(2);
	}

	public static List getProductProperUnit() {
		return productProperUnitList;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}

	public static BaseYMTApp getApp() {
		return app;
	}

	public static APIManager getApiManager() {
		return apiManager;
	}

	public static Context getContext() {
		return baseApplicationContext;
	}

	private static final String STAGING_AUTHORITY = "app.produce-market.example";

	private static String authority = STAGING_AUTHORITY;
	private static boolean disableHTTPS = false;

	private static boolean showUrls = false;
	private boolean isDebug = false;

	private boolean updateFormOld = false;

	// Returns the value stored by setNextScreenArgs and clears it, so each argument is consumed
	// once; a second call before another set returns null.
	public Object getScreenArgs() {
		Object o = nextScreenArg;
		nextScreenArg = null;
		return o;
	}

	// Depends on phoneStateNotifier, which onCreate creates; it is reached through onEvent when
	// the background event is posted.
	public void onApplicationBackgrounded() {
		phoneStateNotifier.onAppBackgrounded();
	}

	public void onApplicationForegrounded() {
		phoneStateNotifier.onAppForegrounded();
		// Returning to the foreground also resets the alert factory's dialog-showing state.
		alertFactory.clearDialogShowing();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The guard makes all setup below run once per process; every field assigned in this block
		// keeps its default value if this branch is skipped.
		if (app == null) {
			LogUtil.d("JR_TEST", "-----application onCreate-----");
			app = this;
			baseApplicationContext = this;
			extraHeaders = new HashMap<String, String>();
			extraParameters = new HashMap<String, String>();
			final Resources resources = getResources();

			try {
				// The primary config comes from the subclass resource id; if that throws anything,
				// assets/config.json is tried instead, and an IOException there leaves ClientCfg
				// null for every constructor below that receives it.
				ClientCfg = new ConfigEntity(resources, getConfigResId(),initReleaseType());
			} catch (Throwable e) {
				e.printStackTrace();
				try {
					ClientCfg = new ConfigEntity(StreamUtils.steam2json(getAssets().open("config.json")),initReleaseType());
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			try {
				// Subclass hook whose Throwables are all swallowed, so a failing initConfigs never
				// stops startup.
				this.initConfigs();
			} catch (Throwable throwable) {
			}
			try {
				// If the package lookup fails, the version falls back to "Unknown" and 0, which
				// still flows into AppInfo below.
				this.versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
				this.versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
			} catch (final Exception e) {
				this.versionName = "Unknown";
				this.versionCode = 0;
			}

			appInfo = new AppInfo(getAppName(), this.versionName, this.versionCode, getExtendedVersion());
			notificationCenter = new NotificationCenter();
			appPrefs = new BaseAppPreferences(BaseYMTApp.baseApplicationContext);
			appPrefs.setAppInstalledTimestamp();
			// The stored version code only moves upward: stored 41 with installed 42 stores 42 and
			// sets updateFormOld; an equal or lower installed code changes nothing.
			if (this.versionCode > appPrefs.getVersionCode()) {
				appPrefs.setVersionCode(this.versionCode);
				updateFormOld = true;
			}

			// Order matters here because UserAccount and AppActivityManager take appInfo, appPrefs
			// and notificationCenter, which are created just above.
			userAccount = new UserAccount(this.appInfo, this.appPrefs, this.notificationCenter);
			appActivityManager = new AppActivityManager(this.notificationCenter);
			// These registrations make onEvent receive the three names it handles; onTerminate
			// removes them.
			notificationCenter.addObserver(this, "AppActivityManagerAppForegroundedEvent");
			notificationCenter.addObserver(this, "AppActivityManagerAppBackgroundedEvent");
			notificationCenter.addObserver(this, "FirstUseCompleted");
			final TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
			// If no telephony service exists, deviceID is passed as null rather than calling
			// getDeviceId.
			final String deviceID = telephonyManager != null ? telephonyManager.getDeviceId() : null;
			final AccountManager accountManager = (AccountManager) this.getSystemService(Context.ACCOUNT_SERVICE);
			final ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);

			deviceInfo = new DeviceInfo(deviceID, resources.getConfiguration(), resources.getDisplayMetrics(),
					activityManager, accountManager,
					telephonyManager, this.getPackageManager(), this.getContentResolver(), resources, this.appPrefs);
			// CodeManager needs deviceInfo, so it must be created after the line above.
			codeManager = new CodeManager(deviceInfo,this.appPrefs);

			this.alertFactory = new AlertViewFactory(appActivityManager, resources);
			this.ymtLogger = new YMTLogger(this, true, this.notificationCenter, appInfo, this.appPrefs,this.ClientCfg);
			this.diskCache = new DiskCache(baseApplicationContext, YmtDiskCacheName, YmtDiskCacheSize);
			// The cache is opened here and closed in onTerminate.
			this.diskCache.open();

			// The API manager receives the static authority and HTTPS flag, the base API
			// definition plus the subclass API resource, and the logger and config built above.
			apiManager = new APIManager(deviceInfo, appInfo, this.userAccount, authority, disableHTTPS, R.raw.ymt_base_api,getApiResId(),
					resources, notificationCenter, appPrefs, alertFactory, ymtLogger,this.ClientCfg);
			final SKTelephonyManager skTelephonyManager = new SKTelephonyManager(telephonyManager);
			this.phoneStateNotifier = new PhoneCallStateNotifier(skTelephonyManager);
			// Restores the persisted counter so getNetWorkingSequence continues numbering from
			// where the previous process stopped.
			netWorkingSequence = this.appPrefs.getNetworkSequence();

			//应用程序初始化，第一次使用的流程
			inFirstUseMode = true;
		}
	}

	// Only the first running task is inspected; the app counts as foreground when that task's top
	// activity belongs to this package.
	public boolean isAppOnForeground() {

		String packageName = this.getPackageName();
		ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
		if (tasksInfo.size() > 0) {
			// 应用程序位于堆栈的顶层
			if (packageName.equals(tasksInfo.get(0).topActivity.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	// 本地自增序列号，与秒级时间戳拼接生成请求序列号
	private long netWorkingSequence;

	public UserAccount userAccount;
	private int versionCode;
	private String versionName;
	public AppInfo appInfo;
	public AppActivityManager appActivityManager;
	public ConfigEntity ClientCfg;

	public AlertViewFactory alertFactory;

	public NotificationCenter notificationCenter;

	private BaseAppPreferences appPrefs;
	public PhoneCallStateNotifier phoneStateNotifier;
	public boolean appLaunchedAlreadySent;

	public boolean mainPageConfigAlreadySent,disableNextAppLaunched;

	public DeviceInfo deviceInfo;
	
	public  DiskCache diskCache;
	private Object nextScreenArg;
	//应用程序初始化，第一次使用的流程
	public boolean inFirstUseMode = true;

	// App的基础初始化是否完成
	private boolean appInited =false;
	// Cached result of the last isAppStart call, recomputed on every call.
	private boolean isAppStart=false;
	protected abstract String getUmengChannal();
	public abstract String getChannelID();
	public abstract String getAppName();
	public abstract String getExtendedVersion();
	public abstract boolean isDebug();
	// getConfigResId and getApiResId are read during onCreate, so a subclass must be able to
	// answer them before any of its own fields set up by onCreate exist.
	public abstract int getConfigResId();
	public abstract int getApiResId();
	public abstract String getGeo();
	public abstract void initConfigs();
	public abstract void addExtraHeader(String key,String value);
	public abstract void handlerStatus(int status);
	public abstract void showUserMsg(int code, String url, String msg);
	public abstract void showUserAddedScore(String title, int score);

	@Override
	public void onEvent(String name, HashMap<String, Object> info) {

		// Each branch returns after handling its event; names other than the three registered in
		// onCreate fall through and are ignored.
		if (name == "AppActivityManagerAppBackgroundedEvent") {
			onApplicationBackgrounded();
			return;
		}

		if (name == "AppActivityManagerAppForegroundedEvent") {
			onApplicationForegrounded();
			return;
		}

		if (name == "FirstUseCompleted") {
			// The first-use flag only moves from true to false here, when the FirstUseCompleted
			// event arrives.
			if (inFirstUseMode) {
				inFirstUseMode = false;
			}
			return;
		}

	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// Undoes the observer registration and disk cache open performed in onCreate.
		notificationCenter.removeObserver(this);
		diskCache.close();
	}

	public void setNextScreenArgs(Object arg0) {
		nextScreenArg = arg0;
	}

	/**
	 * 检查友盟相关配置
	 */

	private void checkUMConfig() {
		// Debug mode and the update check follow the subclass isDebug value.
		MobclickAgent.setDebugMode(isDebug());
		// 更新友盟在线参数
		MobclickAgent.updateOnlineConfig(BaseYMTApp.getContext());
		// 友盟升级检查
		UmengUpdateAgent.setUpdateCheckConfig(getApp().isDebug());
		UmengUpdateAgent.setUpdateOnlyWifi(false); // 不限于Wi-Fi环境下提示更新

		MobclickAgent.openActivityDurationTrack(false); // 禁止默认的页面统计方式，这样将不会再自动统计Activity
	}

	public String getSharedUserAgent() {
		return sharedUserAgent;
	}

	public void setSharedUserAgent(String sharedUserAgent) {
		this.sharedUserAgent = sharedUserAgent;
	}

	// Synchronized, like setAppInited, so a flag set by appInit on one thread is seen by readers
	// on another.
	public final synchronized boolean isAppInited() {
		return appInited;
	}

	public final synchronized void setAppInited() {
		LogUtil.s("-----appInited = true-----");
		this.appInited = true;
	}

	public void initInApplication(){

	}

	/**
	 * App初始化
	 */
	public  synchronized void appInit() {
		// The order of steps matters: the image loader comes first, then the crash handler is
		// installed before the database copy and analytics setup; appInited is set only after
		// every step returns, so an exception in any step leaves it false.
		LogUtil.s("-----appInit-----");
		initImageLoader();

		final CrashHandler crashHandler = CrashHandler.getInstance(this,
				ymtLogger);
		crashHandler.install();
		initDB();
		baseCheckConfig();
		setAppInited();

		LogUtil.s("-----notifyEvent NOTIFICATION_APP_INIT_COMPLETED -----");
	}

	// Overridable; the base version prepares the locality and category databases and copies the
	// blacklist database from bundled resources.
	protected void initDB() {
		// 拷贝区域数据库
		LocalityDBManager.getInstance().prepareDatabase();
		CategoryProductDBManager.getInstance().prepareDatabase();
		BlacklistAccountsManager.getInstance().copyDatabaseFromResources();
	}

	/**
	 * 初始化图片加载库配置
	 */
	public void initImageLoader() {
		LogUtil.s("初始化图片加载库配置");
		// Images are cached on disk and in memory, fade in over 50 ms, and decode as RGB_565,
		// which uses 2 bytes per pixel instead of ARGB_8888's 4.
		final DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true)
				.displayer(new FadeInBitmapDisplayer(50)).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();
		// The memory cache gets one fifth of the free memory MemoryManager reports (40,000,000
		// gives 8,000,000 in the same unit), while the disk cache has no size limit and lives in
		// the IMG_CACHE folder under the app cache directory.
		final ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.memoryCache(new UsingFreqLimitedMemoryCache((int) (MemoryManager.getAppFreeMemorySize() / 5)))
				.discCache(new UnlimitedDiskCache(
						new File(StorageManager.getInstance().getAppCacheDir(), BaseAppConstants.IMG_CACHE)))
				.defaultDisplayImageOptions(options)
				.imageDownloader(new YMTImageDownloader(getContext()))
				.build();
		ImageLoader.getInstance().init(config); // 全局初始化此配置
	}

	public void baseCheckConfig() {
		checkUMConfig();
	}

	public YMTLogger getYmtLogger(){
		return this.ymtLogger;
	}
	
	// Opened lazily from the application context in private mode on first call; later calls return
	// the same instance.
	public SharedPreferences getClintConfigSharedPreference() {
		if (this.clintConfigSharedPreference == null)
			this.clintConfigSharedPreference = this.getContext().getSharedPreferences("Client_Config_SharedPreference_Name", Context.MODE_PRIVATE);
		return this.clintConfigSharedPreference;
	}
	
	public SharedPreferences getPageConfigSharedPreference() {
		if (this.pageConfigSharedPreference == null)
			this.pageConfigSharedPreference = this.getContext().getSharedPreferences(
					"Page_Config_SharedPreference_Name", Context.MODE_PRIVATE);
		return this.pageConfigSharedPreference;
	}


	
	// Application has no onDestroy callback, so this runs only when code calls it explicitly; it
	// records the last-open time.
	public void onDestroy() {
		this.appPrefs.setLastOpenTime();
		
	}

	public BaseAppPreferences getAppPrefs() {
		return appPrefs;
	}
	
	public boolean isUpdateFromOld() {
		return updateFormOld;
	}

	// Reads the integer meta-data "package_type" from the manifest; a missing key, missing
	// meta-data or a NameNotFoundException all yield 0.
	public int initReleaseType() {
		int result = 0;
		try {
			final PackageManager packageManager = this.getPackageManager();
			final PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(),
					PackageManager.GET_META_DATA | PackageManager.GET_META_DATA | PackageManager.GET_CONFIGURATIONS);
			if (packageInfo != null) {
				final  Bundle metaData = packageInfo.applicationInfo.metaData;
				if (metaData != null) {
					result = metaData.getInt("package_type");
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}

	public void initConfig(Resources resources, int resId){
	}
	

	// A null or empty string is ignored, and a JSON parse failure is printed and swallowed; a
	// successful parse is posted as a CommonPopupEntity on the EventsManager bus.
	public final void showCommonPopup(String popupInfo){
		try {
			if (!TextUtils.isEmpty(popupInfo)) {
				Gson gson = new Gson();
				CommonPopupEntity commonPopupEntity = (CommonPopupEntity) NBSGsonInstrumentation.fromJson(gson, popupInfo, CommonPopupEntity.class);
				EventsManager.getInstance().post(commonPopupEntity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String currentFragmentName;

	public String getCurrentFragmentName() {
		return currentFragmentName;
	}

	public void setCurrentFragmentName(String currentFragmentName) {
		this.currentFragmentName = currentFragmentName;
	}

	public Activity getCurrentActivity() {
		return mCurrentActivity;
	}

	public  String getPluginInfo(){
		return PluginManager.getInstance().getPluginInfo();
	}

	public  String getLastActivityClassName(){
		return this.mLastActivityClassName;
	}

	// Setting the same activity again does nothing; otherwise the previous activity's class name
	// is stored with the package prefix removed (package a.b with class a.b.ui.Main gives
	// ".ui.Main", or "" if there was none), then the plugin hook check and the listener run for
	// the new activity.
	public void setCurrentActivity(Activity activity) {
		if(mCurrentActivity!=activity){
			if(mCurrentActivity!=null){
				mLastActivityClassName = mCurrentActivity.getClass().getCanonicalName().replace(getPackageName(),"");
			}else{
				mLastActivityClassName = "";
			}
			mCurrentActivity = activity;
			PluginManager.getInstance().checkHook(mCurrentActivity);
			if(mOnActivityChangedListener!=null){
				mOnActivityChangedListener.onActivityChanged(mCurrentActivity);
			}
		}
	}

	private IOnActivityChangedListener mOnActivityChangedListener;

	public void setOnActivityChangedListener(IOnActivityChangedListener onActivityChangedListener) {
		mOnActivityChangedListener = onActivityChangedListener;
	}

	// Uses the same prefix stripping as setCurrentActivity, and returns "" when no activity is
	// set.
	public String getCurrentActivityName(){
		return getCurrentActivity() == null?"":getCurrentActivity().getClass().getCanonicalName().replace(getPackageName(),"");
	}

	public Activity mCurrentActivity;//用于获取Activity全名

	/**
	 * 判断app是否启动
	 */
	public boolean isAppStart() {

		if (isAppStartIndex > 0) {
			isAppStart = true;
		} else {
			isAppStart = false;
		}
		return isAppStart;
	}


	// Joins the seconds timestamp and the counter as text, not as a sum: seconds 500 with counter
	// 7 returns "5007" and persists 8, because the post-increment returns the old value;
	// synchronized so two callers never receive the same counter.
	public synchronized String getNetWorkingSequence() {
		String netWorkingSequence = "";
		netWorkingSequence = netWorkingSequence + System.currentTimeMillis() / 1000 + (this.netWorkingSequence++);
		this.appPrefs.setNetworkingSequence(this.netWorkingSequence);
		return netWorkingSequence;
	}


	public Map<String, String> getExtraHeader() {
		return extraHeaders;
	}

	/**
	 * 额外param
	 */
	public Map<String, String> getExtraParameters() {
		return extraParameters;
	}

	/**
	 * 添加固定请求参数
	 */
	public void addExtraParameters(String key,String value) {
		// Entries with an empty or null key or value are skipped; a repeated key overwrites its
		// earlier value.
		if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
			this.extraParameters.put(key, value);
		}
	}

	/**
	 * 添加activity找不到监听
	 * @param listener
	 */
	public void addOnActivityNotFoundListener(IOnActivityNotFoundListener listener) {
		PluginManager.getInstance().addOnActivityNotFoundListener(listener);
	}

	/**
	 * 移除activity找不到监听
	 * @param listener
	 */
	public void removeOnActivityNotFoundListener(IOnActivityNotFoundListener listener) {
		PluginManager.getInstance().removeOnActivityNotFoundListener(listener);
	}


	public interface IOnActivityChangedListener {
		void onActivityChanged(Activity activity);
	}

	// Loads six raw API definition files into the API manager using the app class loader;
	// apiManager must already exist, so this only works after onCreate.
	public void addApiCofig(){
		Resources res = BaseYMTApp.getApp().getResources();
		ClassLoader cl = BaseYMTApp.getApp().getClassLoader();
		BaseYMTApp.apiManager.addToApiMap(StreamUtils.steam2json(res.openRawResource(R.raw.ymt_pub_api)), cl);
		BaseYMTApp.apiManager.addToApiMap(StreamUtils.steam2json(res.openRawResource(R.raw.ymt_push_api)), cl);
		BaseYMTApp.apiManager.addToApiMap(StreamUtils.steam2json(res.openRawResource(R.raw.ymt_update_api)), cl);
		BaseYMTApp.apiManager.addToApiMap(StreamUtils.steam2json(res.openRawResource(R.raw.ymt_update_data_api)), cl);
		BaseYMTApp.apiManager.addToApiMap(StreamUtils.steam2json(res.openRawResource(R.raw.ymt_comm_api)), cl);
		BaseYMTApp.apiManager.addToApiMap(StreamUtils.steam2json(res.openRawResource(R.raw.ymt_usercenter_api)), cl);
	}

	public String getSessionKey(){
		// Returns "" when there is no user account; otherwise a new String built from the
		// account's session key.
		return userAccount == null?"":new String(userAccount.getSessionKey());
	}

}
