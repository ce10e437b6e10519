/*
 * Setup creates new QQ and WeChat SDK objects, puts them into ShareManager's static fields,
 * restarts the image loader for this app, serves a 60×40 PNG as the share picture and builds a
 * host activity. share() asks for a supply share of "id=7" to one target, and target() gives the
 * URL the server is expected to return for that target. The tests then read what each SDK object
 * recorded, the started intents, the toasts and the score request.
 */
package com.cyrotec.app.mass.manager;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.cyrotec.app.R;
import com.cyrotec.app.wuliu.AppTestBase;
import com.cyrotec.app.wuliu.YMTActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * ShareManager asks the stand-in for the share and hands it to SMS, QQ, Qzone and WeChat.
 */
public class ShareManagerTest extends AppTestBase {
    /**
     * The openSdk version put into WeChat's metadata; one below it makes the timeline share
     * refused.
     */
    private static final int TIMELINE_API = 0x21020001;

    private YMTActivity activity;
    private Tencent qq;
    private WXAPIFactory.StandInWXAPI wechat;
    private String picture;

    @Before
    public void shareSdks() throws Exception {
        // ShareManager made its SDK objects for the app of the test that first touched it
        qq = Tencent.createInstance("YOUR_QQ_APP_ID", app);
        // The cast gives access to the WeChat requests recorded by the test's API object.
        wechat = (WXAPIFactory.StandInWXAPI) WXAPIFactory.createWXAPI(app, null);
        setStatic(ShareManager.class, "tencent", qq);
        setStatic(ShareManager.class, "wxApi", wechat);
        // The loader is destroyed before being set up again, so it loads through this test's app.
        ImageLoader.getInstance().destroy();
        app.initImageLoader();
        // putFile returns the picture's URL, which the QQ shares must carry.
        picture = server.putFile("/files/share/1.png", Starts.picture(60, 40, 0x2e7d32, "png"));
        activity = Robolectric.buildActivity(YMTActivity.class).setup().get();
    }

    private void installWeChat(int openSdkVersion) {
        PackageInfo info = new PackageInfo();
        info.packageName = WXAPIFactory.WECHAT_PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = WXAPIFactory.WECHAT_PACKAGE;
        info.applicationInfo.metaData = new Bundle();
        // The SDK version is read from the installed WeChat package's metadata.
        info.applicationInfo.metaData.putInt(WXAPIFactory.SDK_VERSION_KEY, openSdkVersion);
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void share(int target) {
        // The title and summary passed here are defaults; the asserts show that the shared ones
        // come from the server's answer.
        ShareManager.getShareUrl(activity, target, ShareManager.SHARE_TYPE_SUPPLY, "id=7", "默认", "默认摘要", null, null);
    }

    private String target(int target) {
        // For example, target(5) gives the server URL of "/share/1?id=7&target=5".
        return server.url("/share/1?id=7&target=" + target);
    }

    private SendMessageToWX.Req sentToWeChat(int count) throws Exception {
        List<?> sent = wechat.getSentRequests();
        // Waits until count requests were sent and returns the last one.
        waitFor(() -> sent.size() == count);
        return (SendMessageToWX.Req) sent.get(count - 1);
    }

    @Test
    public void sharesTheServersShareToEachTarget() throws Exception {
        installWeChat(TIMELINE_API);

        share(ShareManager.SHARE_TARGET_SMS);
        Intent[] sms = new Intent[1];
        // The one-element array lets the lambda keep the intent it took.
        waitFor(() -> (sms[0] = Starts.next()) != null);
        assertEquals(Intent.ACTION_SENDTO, sms[0].getAction());
        // The SMS body holds the server's title, the summary and the URL for target 5.
        assertEquals("分享自示例农场app：【物流分享 1】id=7 " + target(5), sms[0].getStringExtra("sms_body"));

        share(ShareManager.SHARE_TARGET_QQ);
        waitFor(() -> qq.getSharedBundles().size() == 1);
        Bundle friend = qq.getSharedBundles().get(0);
        assertEquals("物流分享 1", friend.getString("title"));
        assertEquals("id=7", friend.getString("summary"));
        assertEquals(target(1), friend.getString("targetUrl"));
        assertEquals(picture, friend.getString("imageUrl"));
        // QQ answers to the activity that started the share
        shadowOf(activity).callOnActivityResult(10103, Activity.RESULT_OK, new Intent());
        waitFor(() -> server.last("/usercenter/share/score") != null);
        JSONObject score = server.last("/usercenter/share/score").params();
        assertEquals(ShareManager.SHARE_TYPE_SUPPLY, score.getInt("share_type"));
        assertEquals(ShareManager.SHARE_TARGET_QQ, score.getInt("share_target"));

        share(ShareManager.SHARE_TARGET_QQZONE);
        waitFor(() -> qq.getSharedBundles().size() == 2);
        Bundle qzone = qq.getSharedBundles().get(1);
        assertEquals(target(2), qzone.getString("targetUrl"));
        // Qzone takes its pictures as a list, not as a single URL.
        assertEquals(List.of(picture), qzone.getStringArrayList("imageUrl"));

        share(ShareManager.SHARE_TARGET_WXFRIEND);
        SendMessageToWX.Req toFriend = sentToWeChat(1);
        assertEquals(SendMessageToWX.Req.WXSceneSession, toFriend.scene);
        assertEquals(target(3), toFriend.message.mediaObject.webpageUrl);
        Bitmap thumb = BitmapFactory.decodeByteArray(toFriend.message.thumbData, 0, toFriend.message.thumbData.length);
        // The thumbnail keeps the served picture's 60×40 size.
        assertEquals(60, thumb.getWidth());
        assertEquals(40, thumb.getHeight());
        share(ShareManager.SHARE_TARGET_FRIENDCRICLE);
        SendMessageToWX.Req toTimeline = sentToWeChat(2);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, toTimeline.scene);
        assertEquals(target(4), toTimeline.message.mediaObject.webpageUrl);
        // The timeline title joins the title and summary with a newline.
        assertEquals("物流分享 1\nid=7", toTimeline.message.title);
    }

    @Test
    public void weChatNeedsItsClientTheTimelineANewOneAndAMissingPictureGivesTheIcon() throws Exception {
        share(ShareManager.SHARE_TARGET_WXFRIEND);
        // Without WeChat installed, the share stops with a toast.
        waitFor(() -> app.getString(R.string.weixin_client_not_installed).equals(ShadowToast.getTextOfLatestToast()));
        installWeChat(TIMELINE_API - 1);
        share(ShareManager.SHARE_TARGET_FRIENDCRICLE);
        // A WeChat with an SDK version one below TIMELINE_API cannot take timeline shares.
        waitFor(() -> app.getString(R.string.phone_not_support_friend_share).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(wechat.getSentRequests().isEmpty());

        // the stand-in serves no picture for shop shares
        ShareManager.getShareUrl(activity, ShareManager.SHARE_TARGET_WXFRIEND, ShareManager.SHARE_TYPE_SHOP, "", "默认", "默认摘要", null, null);
        SendMessageToWX.Req req = sentToWeChat(1);
        Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
        Bitmap icon = BitmapFactory.decodeResource(app.getResources(), R.drawable.icon);
        // With no picture served, the thumbnail has the app icon's size.
        assertEquals(icon.getWidth(), thumb.getWidth());
        assertEquals(icon.getHeight(), thumb.getHeight());
    }

    @Test
    public void aCancelledQqShareAsksForNoScore() throws Exception {
        share(ShareManager.SHARE_TARGET_QQ);
        waitFor(() -> qq.getSharedBundles().size() == 1);

        shadowOf(activity).callOnActivityResult(10103, Activity.RESULT_CANCELED, null);
        idle();
        // A cancelled QQ share shows a toast and sends no score request.
        assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
        assertNull(server.last("/usercenter/share/score"));
    }
}
