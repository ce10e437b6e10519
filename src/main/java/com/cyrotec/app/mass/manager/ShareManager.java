/*
 * Shares a title, summary, target URL and image to QQ friends, QQ Zone, WeChat friends, WeChat
 * Moments or SMS. Callers either call share directly or call getShareUrl, which asks the server
 * for the share content, keeps the caller's defaults for any missing or too-short field, and then
 * hands off to share. share records the target and type in the static currTarget and currType
 * fields and in shared preferences, logs a stat event, and routes by target: an SMS intent, a QQ
 * bundle posted to the main thread, or url2Bitmap, which loads a 100x100 thumbnail before sending
 * to WeChat. QQ results come back through the activity's result listener to onActivityResult, and
 * a completed QQ share reports the stored target and type to the server through getScore. All
 * state is static, so only one share is tracked at a time and each new share overwrites the target
 * and type of the one before.
 */
package com.cyrotec.app.mass.manager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.cyrotec.app.R;
import com.cyrotec.app.activityBase.IActivityResultListener;
import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.applicaiton.IAppActivity;
import com.cyrotec.app.fetchers.api.IAPIRequest;
import com.cyrotec.app.fetchers.api.IAPIResponse;
import com.cyrotec.app.mass.api.BaseUserInfoApi;
import com.cyrotec.app.mass.apiEntityV5.ShareEntity;
import com.cyrotec.app.mass.pluginConnector.API;
import com.cyrotec.app.mass.pluginConnector.APICallback;
import com.cyrotec.app.mass.pluginConnector.SimpleEventCallback;
import com.cyrotec.app.mass.util.DialogHelper;
import com.cyrotec.app.util.LogUtil;
import com.cyrotec.app.util.PicUtil;
import com.cyrotec.app.util.StatServiceUtil;
import com.cyrotec.app.util.ToastUtil;

import org.apache.http.Header;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Holds only static members and is never instantiated; the SDK handles and the current share state
 * are shared by every caller.
 */
public class ShareManager {
    /**
     * Share targets used by share's switch. SHARE_ALL is the starting value of currTarget and
     * matches no case there, so passing it only records and tracks the share.
     */
    public static final int SHARE_ALL = 0;
    public static final int SHARE_TARGET_QQ = 1;
    public static final int SHARE_TARGET_QQZONE = 2;
    public static final int SHARE_TARGET_WXFRIEND = 3;
    public static final int SHARE_TARGET_FRIENDCRICLE = 4;
    public static final int SHARE_TARGET_SMS = 5;
    public static final String SHARE_TARGET = "share_target";

    /**
     * Share types are sent to the server in AppShareRequest and in getScore. SHARE_TYPE_OLD with a
     * non-empty default URL makes getShareUrl skip the server lookup.
     */
    public static final int SHARE_TYPE_OLD = 0;
    public static final int SHARE_TYPE_SUPPLY = 1;
    public static final int SHARE_TYPE_SHOP = 2;
    public static final int SHARE_TYPE_USER = 3;
    public static final int SHARE_TYPE_PUBLISH_SUPPLY = 4;
    public static final int SHARE_TYPE_PUBLISH_PURCHASE = 12;
    public static final int SHARE_TYPE_NEWS = 16;

    public static final String SHARE_TRAINSACTION_QRCODE = "share_qrcode";
    public static final String SHARE_TYPE = "SHARE_TYPE";

    /**
     * getWXApi and getAPP_ID both set this again before using it, so any other value assigned here
     * lasts only until the next of those calls.
     */
    private static String appId = "YOUR_WECHAT_APP_ID";

    /**
     * Lowest value of getWXAppSupportAPI that shareUrl2FriendCricle accepts; lower values show the
     * not-supported toast and nothing is sent.
     */
    private final static int friendCircleApiLevel = 0x21020001;

    /**
     * Registers the app id with the shared IWXAPI on every call. Both WeChat share methods call
     * this first, so registration always comes before isWXAppInstalled and sendReq.
     */
    public static IWXAPI getWXApi() {
        appId = "YOUR_WECHAT_APP_ID";
        wxApi.registerApp(appId);
        return wxApi;
    }

    public static Tencent getmTencent() {
        return tencent;
    }

    public static String getAPP_ID() {
        appId = "YOUR_WECHAT_APP_ID";
        return appId;
    }

    /**
     * Both SDK handles are built when the class loads, from BaseYMTApp.getContext(), so the
     * application context must exist before ShareManager is first touched.
     */
    private static IWXAPI wxApi = WXAPIFactory.createWXAPI(BaseYMTApp.getContext(), null);
    static Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", BaseYMTApp.getContext());
    /**
     * One listener instance serves both QQ share methods and the result forwarding in
     * onActivityResult.
     */
    static IUiListener qqListener = new QQUiListener();
    // The activity that starts a QQ share hands its results on to onActivityResult.
    static IActivityResultListener qqResultListener = new IActivityResultListener() {
        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            ShareManager.onActivityResult(requestCode, resultCode, data);
        }
    };

    /**
     * 分享给QQ好友
     */
    public static void shareUrl2QQFriend(final Activity activity, String title, String summary, String targetUrl, String picUrl) {
        // Builds the bundle the Tencent SDK reads for a QQ friend share. The summary key is added
        // only when the summary is non-empty.
        final Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", title);
        if (!TextUtils.isEmpty(summary)) {
            bundle.putString("summary", summary);
        }
        bundle.putString("targetUrl", targetUrl);
        // The image falls back to the configured app icon when picUrl is empty or does not start
        // with "http". For example, "/img/a.png" becomes the icon, while an "https" address is
        // kept because it also starts with "http".
        bundle.putString("imageUrl", (TextUtils.isEmpty(picUrl) || !picUrl.startsWith("http")) ? ClientConfigManager.getShare_app_icon() : picUrl);
        bundle.putString("appName", "示例农场");
        // Set before the share so onActivityResult accepts the QQ result and
        // QQUiListener.onComplete reports this target.
        currTarget = SHARE_TARGET_QQ;
        // Only an IAppActivity gets the listener. For any other activity, nothing here forwards
        // its results to onActivityResult.
        if (activity instanceof IAppActivity) {
            ((IAppActivity) activity).addActivityResultListener(qqResultListener);
        }
        // Posting to the main looper runs the SDK call on the UI thread even when share was
        // reached from a network callback, and only after the listener above is registered.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                tencent.shareToQQ(activity, bundle, qqListener);
            }
        });
    }

    /**
     * 分享给QQ空间
     */
    public static void shareToQzone(final Activity activity, String title, String summary, String targetUrl, String picUrl) {
        // Zone shares take the image as a list of URLs; here the list always holds exactly one
        // entry.
        final Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putInt("req_type", 6);
        bundle.putString("title", title);
        if (!TextUtils.isEmpty(summary)) {
            bundle.putString("summary", summary);
        }
        bundle.putString("targetUrl", targetUrl);
        bundle.putString("appName", "示例农场");

        // Same fallback to the app icon as the friend share, applied to the parameter before it
        // goes into the list.
        picUrl = (TextUtils.isEmpty(picUrl) || !picUrl.startsWith("http")) ? ClientConfigManager.getShare_app_icon() : picUrl;
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(picUrl);
        bundle.putStringArrayList("imageUrl", imageUrls);
        currTarget = SHARE_TARGET_QQZONE;
        if (activity instanceof IAppActivity) {
            ((IAppActivity) activity).addActivityResultListener(qqResultListener);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                tencent.shareToQzone(activity, bundle, qqListener);
            }
        });
    }

    /**
     * Moments share. It checks first that the client is installed, then that its supported API
     * level reaches friendCircleApiLevel, and shows a toast and returns on either failure.
     */
    public static void shareUrl2FriendCricle(final String title, final String description, final String webpageUrl, final Bitmap bitmap) {
        getWXApi();
        int wxSdkVersion = wxApi.getWXAppSupportAPI();
        if (!wxApi.isWXAppInstalled()) {
            ToastUtil.show(BaseYMTApp.getApp().getString(R.string.weixin_client_not_installed));
            return;
        } else if (wxSdkVersion < friendCircleApiLevel) {
            ToastUtil.show(BaseYMTApp.getApp().getString(R.string.phone_not_support_friend_share));
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // The description is joined to the title after a newline, and msg.description is left
        // unset, unlike shareUrl2WXFriend.
        msg.title = title + "\n" + description;
        // With no bitmap, the app icon is decoded from resources. bmpToByteArray is called with
        // needRecycle true, so whichever bitmap is used is recycled and can't be drawn afterward.
        if (bitmap == null) {
            msg.thumbData = bmpToByteArray(NBSBitmapFactoryInstrumentation.decodeResource(BaseYMTApp.getApp().getResources(), R.drawable.icon), true);
        } else {
            msg.thumbData = bmpToByteArray(bitmap, true);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = createTransaction("webpage");
        req.message = msg;
        // The transaction that is sent is the share type as text, for example "1" for
        // SHARE_TYPE_SUPPLY, replacing the timestamp value set two lines above.
        req.transaction = "" + currType;
        currTarget = SHARE_TARGET_FRIENDCRICLE;
        // WXSceneTimeline sends to Moments; shareUrl2WXFriend uses WXSceneSession for a chat.
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    /**
     * 分享给微信好友
     */
    public static void shareUrl2WXFriend(final String title, final String description, final String webpageUrl, final Bitmap bitmap) {
        // Unlike the Moments share, only installation is checked here, with no API-level test.
        getWXApi();
        if (!wxApi.isWXAppInstalled()) {
            ToastUtil.show(BaseYMTApp.getApp().getString(R.string.weixin_client_not_installed));
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = webpageUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = description;
            if (bitmap == null) {
                msg.thumbData = bmpToByteArray(NBSBitmapFactoryInstrumentation.decodeResource(BaseYMTApp.getApp().getResources(), R.drawable.icon), true);
            } else {
                msg.thumbData = bmpToByteArray(bitmap, true);
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = createTransaction("webpage");
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            req.transaction = "" + currType;
            currTarget = SHARE_TARGET_WXFRIEND;
            wxApi.sendReq(req);
        }
    }

    /**
     * 图片转成byte数组
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        // Compresses to PNG, which ignores the quality argument, and recycles only after compress
        // has read the pixels. A null bmp throws on compress.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect; the bytes are already copied into
            // result.
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Receives QQ share outcomes: a cancel shows a toast and a completion triggers the score
     * report.
     */
    public static class QQUiListener implements IUiListener {

        @Override
        public void onCancel() {
            ToastUtil.showInCenter("取消分享");
        }

        @Override
        public void onComplete(Object arg0) {
            // Reads the static fields when the callback runs, so a share started in between
            // changes the target and type that are reported.
            getScore(currTarget, currType);
        }

        @Override
        public void onError(UiError arg0) {
        }
    }

    /**
     * The QQ shares register qqResultListener with their activity (an IAppActivity), which
     * forwards its results here to qqListener. Other request codes, and results that arrive after
     * a non-QQ target was chosen, are ignored.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.ld("onActivityResult ===== ");
        // QQ好友 / QQ空间分享回调的requestCode
        if ((requestCode == 10103 || requestCode == 10104)
                && (currTarget == SHARE_TARGET_QQ || currTarget == SHARE_TARGET_QQZONE)) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
    }

    /**
     * Returns the type followed by the millisecond clock, or the digits alone when type is null.
     */
    private static String createTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    /**
     * Set by share (and currTarget also by each share method itself). Read by getScore,
     * onActivityResult and the WeChat transaction.
     */
    public static int currType = SHARE_TYPE_OLD;

    public static int currTarget = SHARE_ALL;

    /**
     * Public and mutable. targetUrl4Type returns whatever these hold, and they are empty until
     * assigned.
     */
    public static String SHARE_SUPPLY_URL = "";
    public static String SHARE_USER_URL = "";
    public static String SHARE_SHOP_URL = "";
    public static String SHARE_PUBLISH_SUPPLY_URL = "";

    /**
     * Sends the request and ignores the response. The request takes type first and target second,
     * the reverse of this method's parameters.
     */
    public static void getScore(final int target, int type) {
        BaseUserInfoApi.AppShareGetScoreRequest request = new BaseUserInfoApi.AppShareGetScoreRequest(type, target);
        BaseYMTApp.getApiManager().fetch(request, new APICallback() {
            @Override
            public void completedResponse(IAPIRequest request, IAPIResponse response) {

            }
        });
    }

    /**
     * An old-type share with a default URL goes straight to share with the defaults, with no
     * dialog and no request. Otherwise a progress dialog is shown, and each outcome below
     * dismisses it either directly or later through share or url2Bitmap.
     */
    public static void getShareUrl(final Activity activity, final int target, final int type, String param, final String defaultTitle, final String defaultSummary, final String defaultImageUrl, String defaultTargetUrl) {
        if (type == SHARE_TYPE_OLD && !TextUtils.isEmpty(defaultTargetUrl)) {
            share(activity, target, type, defaultTitle, defaultSummary, defaultTargetUrl, defaultImageUrl);
            return;
        }
        DialogHelper.showProgressDialog(activity);
        BaseUserInfoApi.AppShareRequest request = new BaseUserInfoApi.AppShareRequest(type, target, param);
        BaseYMTApp.getApiManager().fetch(request, new APICallback() {
            @Override
            public void completedResponse(IAPIRequest request, IAPIResponse response) {
                if (response.isStatusError()) {
                    DialogHelper.dismissProgressDialog();
                    return;
                }
                // This overload casts directly, with no Gson fallback like the FragmentActivity
                // overload has.
                BaseUserInfoApi.AppShareResponse resp = (BaseUserInfoApi.AppShareResponse) response;
                if (resp != null && resp.share != null && !TextUtils.isEmpty(resp.share.targetUrl)) {
                    String picUrl = defaultImageUrl;
                    String title = defaultTitle;
                    String summary = defaultSummary;

                    // Server fields replace the defaults only when they look usable: the image
                    // must start with "http", and the summary and title must be longer than two
                    // characters. A title of "ab" keeps the default, while "abc" replaces it.
                    if (!TextUtils.isEmpty(resp.share.imgUrl) && resp.share.imgUrl.startsWith("http")) {
                        picUrl = resp.share.imgUrl;
                    }

                    if (!TextUtils.isEmpty(resp.share.summary) && resp.share.summary.length() > 2) {
                        summary = resp.share.summary;
                    }

                    if (!TextUtils.isEmpty(resp.share.title) && resp.share.title.length() > 2) {
                        title = resp.share.title;
                    }
                    share(activity, target, type, title, summary, resp.share.targetUrl, picUrl);
                } else {
                    DialogHelper.dismissProgressDialog();
                    // A missing share or target URL also shows a toast here, which the
                    // FragmentActivity overload does not do.
                    ToastUtil.showInCenter(BaseYMTApp.getApp().getString(R.string.supply_detail_share_toast));
                }
            }

            @Override
            public void failedResponse(int errorCode, String errorMessage, Header[] headers) {
                DialogHelper.dismissProgressDialog();
            }
        });
    }

    /**
     * The target and type are stored before routing so QQ callbacks and the WeChat transaction see
     * this share. commit writes the preferences synchronously, one key per edit.
     */
    public static void share(final Activity activity, final int target, final int type, String title, String summary, String targetUrl, String imgUrl) {
        currTarget = target;
        currType = type;
        BaseYMTApp.getApp().getAppPrefs().getSharedBasePrefs().edit().putInt("currTarget", currTarget).commit();
        BaseYMTApp.getApp().getAppPrefs().getSharedBasePrefs().edit().putInt("currType", currType).commit();
        StatServiceUtil.trackEventV5("app_share", "0", "", "" + currType, "" + target);
        switch (target) {
            case SHARE_TARGET_SMS:
                DialogHelper.dismissProgressDialog();
                // smsto with no number opens the SMS app with an empty recipient. The body is the
                // title in 【】 brackets, then the summary, then the URL.
                Uri smsToUri = Uri.parse("smsto:");
                Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                mIntent.putExtra("sms_body", "分享自示例农场app：【" + title + "】" + summary + " " + targetUrl);
                activity.startActivity(mIntent);
                break;
            case SHARE_TARGET_QQ:
                DialogHelper.dismissProgressDialog();
                shareUrl2QQFriend(activity, title, summary, targetUrl, imgUrl);
                break;
            case SHARE_TARGET_QQZONE:
                DialogHelper.dismissProgressDialog();
                shareToQzone(activity, title, summary, targetUrl, imgUrl);
                break;
            case SHARE_TARGET_WXFRIEND:
            // The WeChat targets leave the progress dialog open; url2Bitmap's listener dismisses
            // it once the image loads or fails.
            case SHARE_TARGET_FRIENDCRICLE:
                url2Bitmap(activity, target, type, title, summary, targetUrl, imgUrl);
        }
    }

    public static boolean isLoadingComplete = false;

    /**
     * Asks PicUtil for a 100x100 form of the image URL and loads it with ImageLoader. On success
     * the loaded bitmap is sent; on failure null is sent, which makes the WeChat methods use the
     * app icon. Either way the dialog is dismissed first, and a target other than the two WeChat
     * ones sends nothing.
     */
    public static void url2Bitmap(Activity activity, final int target, final int type, final String title, final String description, final String webpageUrl, final String picUrl) {
        final String pictuUrl = PicUtil.PicUrlParse(picUrl, 100, 100);
        // The load is started on the main thread; when called from another thread, the same
        // listener logic is posted to the main looper instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ImageLoader.getInstance().loadImage(pictuUrl, new ImageSize(100, 100), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    LogUtil.ld("图片下载成功");
                    DialogHelper.dismissProgressDialog();
                    switch (target) {
                        case SHARE_TARGET_WXFRIEND:
                            shareUrl2WXFriend(title, description, webpageUrl, bitmap);
                            break;
                        case SHARE_TARGET_FRIENDCRICLE:
                            shareUrl2FriendCricle(title, description, webpageUrl, bitmap);
                            break;
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    DialogHelper.dismissProgressDialog();
                    LogUtil.ld("图片下载失败");
                    switch (target) {
                        case SHARE_TARGET_WXFRIEND:
                            shareUrl2WXFriend(title, description, webpageUrl, null);
                            break;
                        case SHARE_TARGET_FRIENDCRICLE:
                            shareUrl2FriendCricle(title, description, webpageUrl, null);
                            break;
                    }
                }
            });
        } else {
            // Identical to the branch above, only deferred to the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    ImageLoader.getInstance().loadImage(pictuUrl, new ImageSize(100, 100), new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                            LogUtil.ld("图片下载成功");
                            DialogHelper.dismissProgressDialog();
                            switch (target) {
                                case SHARE_TARGET_WXFRIEND:
                                    shareUrl2WXFriend(title, description, webpageUrl, bitmap);
                                    break;
                                case SHARE_TARGET_FRIENDCRICLE:
                                    shareUrl2FriendCricle(title, description, webpageUrl, bitmap);
                                    break;
                            }
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            DialogHelper.dismissProgressDialog();
                            LogUtil.ld("图片下载失败");
                            switch (target) {
                                case SHARE_TARGET_WXFRIEND:
                                    shareUrl2WXFriend(title, description, webpageUrl, null);
                                    break;
                                case SHARE_TARGET_FRIENDCRICLE:
                                    shareUrl2FriendCricle(title, description, webpageUrl, null);
                                    break;
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Chosen instead of the Activity overload when the caller's static type is FragmentActivity.
     * Its shortcut path goes through the urlSuffix overload of share with an empty suffix, and it
     * shows a dialog only when activity is non-null.
     */
    public static void getShareUrl(final FragmentActivity activity, final int target, final int type, String param, final String defaultTitle, final String defaultSummary, final String defaultImageUrl, String defaultTargetUrl) {
        if (type == SHARE_TYPE_OLD && !TextUtils.isEmpty(defaultTargetUrl)) {
            share(activity, "", target, type, defaultTitle, defaultSummary, defaultTargetUrl, defaultImageUrl);
            return;
        }
        if (activity != null) {
            DialogHelper.showProgressDialog(activity, "");
        }
        BaseUserInfoApi.AppShareRequest request = new BaseUserInfoApi.AppShareRequest(type, target, param);
        API.fetch(request, new APICallback() {
            @Override
            public void completedResponse(IAPIRequest request, IAPIResponse response) {
                if (response.isStatusError()) {
                    DialogHelper.dismissProgressDialog();
                    return;
                }
                BaseUserInfoApi.AppShareResponse resp = null;
                try {
                    // If the response is not an AppShareResponse, the cast throws and Gson copies
                    // it instead: it serialises the response to JSON and parses it back as
                    // AppShareResponse, keeping the fields whose JSON names match.
                    resp = (BaseUserInfoApi.AppShareResponse) response;
                } catch (Throwable e) {
                    Gson t = new Gson();
                    String r = NBSGsonInstrumentation.toJson(t, response);
                    resp = (BaseUserInfoApi.AppShareResponse) NBSGsonInstrumentation.fromJson(t, r, BaseUserInfoApi.AppShareResponse.class);
                }
                // The same default-override rules as the Activity overload apply; an unusable
                // response only closes the dialog.
                if (resp != null && resp.share != null && !TextUtils.isEmpty(resp.share.targetUrl)) {
                    String picUrl = defaultImageUrl;
                    String title = defaultTitle;
                    String summary = defaultSummary;

                    if (!TextUtils.isEmpty(resp.share.imgUrl) && resp.share.imgUrl.startsWith("http")) {
                        picUrl = resp.share.imgUrl;
                    }

                    if (!TextUtils.isEmpty(resp.share.summary) && resp.share.summary.length() > 2) {
                        summary = resp.share.summary;
                    }

                    if (!TextUtils.isEmpty(resp.share.title) && resp.share.title.length() > 2) {
                        title = resp.share.title;
                    }
                    // With a FragmentActivity argument, this call resolves to the seven-argument
                    // FragmentActivity overload of share.
                    share(activity, target, type, title, summary, resp.share.targetUrl, picUrl);
                } else {
                    DialogHelper.dismissProgressDialog();
                }
            }

            @Override
            public void failedResponse(int errorCode, String errorMessage, Header[] headers) {
                DialogHelper.dismissProgressDialog();
            }
        });
    }

    // 获取跳转url的地址
    public static void getShareUrl(int target, int type, String params, final SimpleEventCallback<ShareEntity> share) {

        // Shows no dialog but dismisses any open one once a response arrives. The callback gets
        // the server's ShareEntity unchanged, with no defaults applied, and only when it has a
        // target URL.
        BaseUserInfoApi.AppShareRequest request = new BaseUserInfoApi.AppShareRequest(type, target, params);
        API.fetch(request, new APICallback() {
            @Override
            public void completedResponse(IAPIRequest request, IAPIResponse response) {
                DialogHelper.dismissProgressDialog();
                if (response.isStatusError()) {
                    return;
                }
                BaseUserInfoApi.AppShareResponse resp = null;
                try {
                    resp = (BaseUserInfoApi.AppShareResponse) response;
                } catch (Throwable e) {
                    Gson t = new Gson();
                    String r = NBSGsonInstrumentation.toJson(t, response);
                    resp = (BaseUserInfoApi.AppShareResponse) NBSGsonInstrumentation.fromJson(t, r, BaseUserInfoApi.AppShareResponse.class);
                }
                if (resp != null && resp.share != null && !TextUtils.isEmpty(resp.share.targetUrl)) {
                    if (share != null) {
                        share.onCallback(resp.share);
                    }
                }
            }
        });

    }

    /**
     * Same routing and state updates as the Activity overload, typed for FragmentActivity.
     */
    public static void share(final FragmentActivity activity, final int target, final int type, String title, String summary, String targetUrl, String imgUrl) {
        currTarget = target;
        currType = type;
        BaseYMTApp.getApp().getAppPrefs().getSharedBasePrefs().edit().putInt("currTarget", currTarget).commit();
        BaseYMTApp.getApp().getAppPrefs().getSharedBasePrefs().edit().putInt("currType", currType).commit();
        StatServiceUtil.trackEventV5("app_share", "0", "", "" + currType, "" + target);
        switch (target) {
            case SHARE_TARGET_SMS:
                DialogHelper.dismissProgressDialog();
                Uri smsToUri = Uri.parse("smsto:");
                Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                mIntent.putExtra("sms_body", "分享自示例农场app：【" + title + "】" + summary + " " + targetUrl);
                activity.startActivity(mIntent);
                break;
            case SHARE_TARGET_QQ:
                DialogHelper.dismissProgressDialog();
                shareUrl2QQFriend(activity, title, summary, targetUrl, imgUrl);
                break;
            case SHARE_TARGET_QQZONE:
                DialogHelper.dismissProgressDialog();
                shareToQzone(activity, title, summary, targetUrl, imgUrl);
                break;
            case SHARE_TARGET_WXFRIEND:
            case SHARE_TARGET_FRIENDCRICLE:
                url2Bitmap(activity, target, type, title, summary, targetUrl, imgUrl);
        }
    }

    //FragmentActivity 多一个urlSuffix
    public static void share(final FragmentActivity activity, String urlSuffix, final int target, final int type, String title, String summary, String targetUrl, String imgUrl) {
        // urlSuffix is appended to targetUrl for SMS and both QQ targets: targetUrl "T" with
        // suffix "?s=1" becomes "T?s=1". The WeChat targets get targetUrl unchanged, and a null
        // suffix would append the text "null".
        currTarget = target;
        currType = type;
        BaseYMTApp.getApp().getAppPrefs().getSharedBasePrefs().edit().putInt("currTarget", currTarget).commit();
        BaseYMTApp.getApp().getAppPrefs().getSharedBasePrefs().edit().putInt("currType", currType).commit();
        StatServiceUtil.trackEventV5("app_share", "0", "", "" + currType, "" + target);
        switch (target) {
            case SHARE_TARGET_SMS:
                DialogHelper.dismissProgressDialog();
                Uri smsToUri = Uri.parse("smsto:");
                Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                mIntent.putExtra("sms_body", "分享自示例农场app：【" + title + "】" + summary + " " + targetUrl + urlSuffix);
                activity.startActivity(mIntent);
                break;
            case SHARE_TARGET_QQ:
                DialogHelper.dismissProgressDialog();
                shareUrl2QQFriend(activity, title, summary, targetUrl + urlSuffix, imgUrl);
                break;
            case SHARE_TARGET_QQZONE:
                DialogHelper.dismissProgressDialog();
                shareToQzone(activity, title, summary, targetUrl + urlSuffix, imgUrl);
                break;
            case SHARE_TARGET_WXFRIEND:
            case SHARE_TARGET_FRIENDCRICLE:
                url2Bitmap(activity, target, type, title, summary, targetUrl, imgUrl);
        }
    }

    /**
     * Maps a share type to its configured URL. For example, SHARE_TYPE_SHOP returns
     * SHARE_SHOP_URL, while SHARE_TYPE_NEWS, SHARE_TYPE_PUBLISH_PURCHASE or any unlisted type
     * returns "".
     */
    public static String targetUrl4Type(int type) {
        String url;
        switch (type) {
            case SHARE_TYPE_SUPPLY:
                url = SHARE_SUPPLY_URL;
                break;
            case SHARE_TYPE_USER:
                url = SHARE_USER_URL;
                break;
            case SHARE_TYPE_SHOP:
                url = SHARE_SHOP_URL;
                break;
            case SHARE_TYPE_PUBLISH_SUPPLY:
                url = SHARE_PUBLISH_SUPPLY_URL;
                break;
            default:
                url = "";
        }
        return url;
    }
}
