/*
 * Receives push payloads from several channels, drops repeats, and turns each message into an app
 * action: a tag update, a system notification, or an event posted to chat listeners. One instance,
 * created on first use, holds two fixed-size ring buffers of message ids, a main-thread Handler
 * and the tag set last requested. init starts JPush and re-sends the alias or saved tags when
 * preferences show the last attempt did not succeed. The shared TagAliasCallback then binds the
 * registration id and records success flags; on code 6002 it schedules an alias retry or saves the
 * tags for the next init. processCustomMessage parses JSON, filters repeats in memory and against
 * stored message ids, then dispatches on msg_type.
 */
package com.cyrotec.app.mass.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.cyrotec.app.R;
import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.entity.JpushMessage;
import com.cyrotec.app.fetchers.api.IAPIRequest;
import com.cyrotec.app.fetchers.api.IAPIResponse;
import com.cyrotec.app.mass.api.BaseUserInfoApi;
import com.cyrotec.app.mass.database.dao.interfaces.IPollingMsgDao;
import com.cyrotec.app.mass.pluginConnector.API;
import com.cyrotec.app.mass.pluginConnector.APICallback;
import com.cyrotec.app.mass.pluginConnector.EventsManager;
import com.cyrotec.app.mass.pluginConnector.ImplFactory;
import com.cyrotec.app.push.YmtPushClientLocalManager;
import com.cyrotec.app.util.LogUtil;
import com.cyrotec.app.util.ToastUtil;

import org.apache.http.Header;

import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class PushManager {

    /**
     * Action names carried by PushChatEvent: FETCHNEWMESSAGES is posted for msg_type 100,
     * PROCESSMESSAGES and PROCESSCOMMONTIPS for 101, and NOTIFYDATACHANGE for 200.
     */
    public static final String YMT_CHAT_FETCHNEWMESSAGES = "ymt_chat_fetchnewmessages";
    public static final String YMT_CHAT_PROCESSMESSAGES = "ymt_chat_processmessages";
    public static final String YMT_CHAT_PROCESSCOMMONTIPS = "ymt_chat_processcommontips";
    public static final String YMT_CHAT_NOTIFYDATACHANGE = "ymt_chat_notifydatachange";
    public static final String MI_PUSH_APP_ID = "YOUR_MI_PUSH_APP_ID";
    public static final String MI_PUSH_APP_KEY = "YOUR_MI_PUSH_APP_KEY";
    public static final String MI_PUSH_TAG = "MI_PUSH";
    /**
     * Channel names sent to the server with bindRegId; only REG_ID_TYPE_JPUSH is used within this
     * class.
     */
    public static final String REG_ID_TYPE_JPUSH = "jpush";
    public static final String REG_ID_TYPE_XIAOMI = "xiaomi";
    /**
     * Values passed as channelVersion to processCustomMessage; they choose the debug toast and the
     * action string for msg_type 100, and Channel_XinGe is not compared anywhere here.
     */
    public static final int Channel_Jpush = 1;
    public static final int Channel_XinGe = 2;
    public static final int Channel_YMTPush = 3;
    public static final int Channel_MIPush = 4;
    /**
     * Ring buffer sizes: custom messages remember their last 50 ids, the general filter its last
     * 200.
     */
    private static final int SMALL_BUFFER_SIZE = 50;
    private static final int LARGE_BUFFER_SIZE = 200;
    /**
     * Time in milliseconds when shouldBing last returned true; it is static, so all callers share
     * one throttle.
     */
    public static long last_sound_time = 0;
    private static PushManager instance;

    /** Duplicated message id filter */
    private static MessageIDBuffer customMessageIdBuffer;
    /**
     * messageIdBuffer serves notDuplicatedMessageId and customMessageIdBuffer serves
     * processCustomMessage; each buffer is also the lock that guards it.
     */
    private static MessageIDBuffer messageIdBuffer;

    /**
     * Tag set most recently sent by setTags or retryPushErrorTags; setPushErrorTags persists this
     * field when a tag call fails.
     */
    private Set<String> tags;

    /**
     * Replaces the static buffers, which happens once because getInstance builds an instance only
     * while none exists.
     */
    private PushManager() {
        customMessageIdBuffer = new MessageIDBuffer(SMALL_BUFFER_SIZE);
        messageIdBuffer = new MessageIDBuffer(LARGE_BUFFER_SIZE);
        handler = new Handler(Looper.getMainLooper());
    }

    public static PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    private Handler handler;

    public Handler getHandler() {
        return handler;
    }

    private void bufferMessageId(int id) {
        messageIdBuffer.inseartIntoBuffer(id);
    }

    /**
     * Check and insert happen under one lock, so two threads cannot both accept the same id.
     * Example: id 7 returns true the first time and false the second; once 200 other ids have been
     * recorded, 7's slot is overwritten and 7 is accepted again.
     */
    public boolean notDuplicatedMessageId(int id) {
        boolean result = false;
        synchronized (messageIdBuffer) {
            if (messageIdBuffer.hasBuffered(id)) {
                result = false;
            } else {
                bufferMessageId(id);
                result = true;
            }
        }
        return result;
    }

    /**
     * Debug mode is set before init. The alias and saved tags are re-sent only when their
     * preference flags show the last attempt did not succeed.
     */
    public void init() {
        JPushInterface.setDebugMode(BaseYMTApp.getApp().isDebug());
        JPushInterface.init(BaseYMTApp.getContext());
        if (!BaseYMTApp.getApp().getAppPrefs().getJpushIsSetAlias()) {
            PushManager.getInstance().setJpushAlias();
        }
        if (!BaseYMTApp.getApp().getAppPrefs().getJpushIsSetTags()) {
            PushManager.getInstance().retryPushErrorTags();
        }
    }

    public void checkStart(Context context) {
        // JPush is reinitialised only when it reports no connection, so calling this repeatedly
        // while connected does nothing.
        if (!JPushInterface.getConnectionState(context)) {
            JPushInterface.init(context);
            JPushInterface.setDebugMode(BaseYMTApp.getApp().isDebug());
        }

    }

    public boolean shouldBing() {
        boolean should = false;
        // Returns true at most once per 20 seconds, and only a true result moves the timestamp.
        // Example: last at 0, a call at 15000 gives false and keeps 0; a call at 20001 gives true
        // and stores 20001; exactly 20000 gives false because the test is strict.
        if (System.currentTimeMillis() - last_sound_time > 20000L) {
            should = true;
            last_sound_time = System.currentTimeMillis();
        }
        return should;
    }

    public void setJpushAlias() {
        int packageType = BaseYMTApp.apiManager.getPackageType();

        String prefix = "";
        // Package type 0 gives the prefix "debug_", 1 gives "test_", and 2 or any other value
        // gives none; e.g. type 1 with user id 42 sets the alias "test_42".
        if (packageType == 0) {
            prefix = "debug_";
        } else if (packageType == 1) {
            prefix = "test_";
        } else if (packageType == 2) {
            prefix = "";
        }


        // The outcome arrives in aliasCallback. Anything thrown by setAlias is swallowed, so such
        // a failure changes no preference flag.
        try {
            JPushInterface.setAlias(BaseYMTApp.getContext(),
                    prefix + BaseYMTApp.getApp().userAccount.getUserId(), aliasCallback);

        } catch (Throwable throwable) {
        }
    }

    /**
     * Returns true when the running-process entry with this pid carries the package name, which is
     * the name of the app's default process.
     */
    private boolean isMainProcess(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }


    public void setXGAlias() {
        BaseYMTApp.apiManager.getPackageType();
    }

    public void setTags(Set<String> tags) {
        // A null set is ignored. Tags pass through filterValidTags first, and the filtered set is
        // kept in the field so a 6002 failure can save it.
        if (tags == null) {
            return;
        }

        this.tags = tags;
        this.tags = JPushInterface.filterValidTags(this.tags);
        JPushInterface.setTags(BaseYMTApp.getContext(), this.tags, aliasCallback);

    }

    /**
     * Shared by alias and tag calls; which case applies is read from a non-empty alias or a
     * non-null tags argument.
     */
    private final TagAliasCallback aliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            LogUtil.s("alias------" + alias);
            LogUtil.s("tags------" + tags);
            switch (code) {
                case 0:
                    // 调用JPush API设置Alias和Tags成功
                    // 绑定 regId

                    String regId = JPushInterface.getRegistrationID(BaseYMTApp.getContext());

                    // Runs on every success, whether the call set the alias or the tags.
                    bindRegId(regId, REG_ID_TYPE_JPUSH);

                    if (!TextUtils.isEmpty(alias)) {
                        LogUtil.s("设置Jpush别名成功");
                        BaseYMTApp.getApp().getAppPrefs().setJpushAliasSucc(true);
                    }

                    if (tags != null) {
                        LogUtil.s("设置Jpush标签成功");
                        BaseYMTApp.getApp().getAppPrefs().setJpushTagsSucc(true);
                    }

                    break;

                default:
                    // 调用JPush API设置Alias和Tags失败
                    if (!TextUtils.isEmpty(alias)) {
                        LogUtil.s("设置Jpush别名失败 code---" + code);
                        BaseYMTApp.getApp().getAppPrefs().setJpushAliasSucc(false);
                        // The alias is retried once after 15 seconds on a Timer thread; cancelling
                        // the timer after that single run lets its thread end.
                        if (code == 6002) {
                            final Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    setJpushAlias();
                                    timer.cancel();
                                }
                            }, 15 * 1000);
                        }
                    }

                    if (tags != null) {
                        LogUtil.s("设置Jpush标签失败 code---" + code);
                        // Tags are saved for retry only on code 6002 with a non-empty set; any
                        // other failure code is just logged.
                        if (code == 6002 && tags != null && tags.size() > 0) {
                            setPushErrorTags();
                            BaseYMTApp.getApp().getAppPrefs().setJpushTagsSucc(false);
                        }
                    }

                    break;
            }

        }
    };

    /**
     * 保存错误的tags
     */
    public void setPushErrorTags() {
        // Saves the field set by the last setTags or retry call, not the tags reported in the callback.
        BaseYMTApp.getApp().getAppPrefs().setPushErrorTags(tags);
    }

    /**
     * 从sp中重设push标签
     */
    private void retryPushErrorTags() {
        // A null result means nothing was saved. The filtered set is stored in the field so that a
        // repeated failure saves the same set again.
        Set<String> errorTags = BaseYMTApp.getApp().getAppPrefs().getPushErrorTags();
        if (errorTags == null) return;
        errorTags = JPushInterface.filterValidTags(errorTags);
        this.tags = errorTags;
        JPushInterface.setTags(BaseYMTApp.getContext(), errorTags, aliasCallback);
    }

    private void checkPushErrorTags() {
        if (BaseYMTApp.getApp().getAppPrefs().getPushErrorTags() == null) {
            return;
        }
    }

    public void checkPushMsg() {
        // Polling runs only when the last open is more than 24 hours (86,400,000 ms) ago and this
        // is not the first start.
        if (BaseYMTApp.getApp().getAppPrefs().getLastOpenTime() + 24 * 60 * 60 * 1000 < System.currentTimeMillis() && !BaseYMTApp.getApp().getAppPrefs().getIsFirstStart()) {
            PushMessageController controller = new PushMessageController(BaseYMTApp.getContext());
            controller.fetchPushMsgFromPolling();
        }
    }

    /**
     * Synchronized, so messages from different channels are handled one at a time.
     */
    public synchronized void processCustomMessage(String json, int channelVersion) {
        Gson gson = new Gson();
        JpushMessage jpushMessage = null;
        try {
            // gson is always a Gson here, so parsing goes through NBSGsonInstrumentation.
            // Malformed JSON is printed and leaves the message null, which ends the method below.
            jpushMessage = (JpushMessage) (!(gson instanceof Gson) ? gson.fromJson(json, JpushMessage.class)
                    : NBSGsonInstrumentation.fromJson((Gson) gson, json, JpushMessage.class));
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (jpushMessage == null) {
            LogUtil.j("processCustomMessage：" + "null ");
            return;
        }
        LogUtil.j("processCustomMessage： " + json);
        // The id is recorded before any further handling, so a later repeat of this id on any
        // channel stops here while it remains among the last 50.
        synchronized (customMessageIdBuffer) {
            if (customMessageIdBuffer.hasBuffered(jpushMessage.getMsg_id())) {
                return;
            }
            customMessageIdBuffer.inseartIntoBuffer(jpushMessage.getMsg_id());
        }
        // In debug builds a JPush or MiPush message restarts the local YMT push client and shows
        // the raw JSON; YMT push messages only show the toast.
        if (BaseYMTApp.getApp().isDebug()) {
            if (channelVersion == Channel_Jpush) {
                YmtPushClientLocalManager.getInstance().stop();
                YmtPushClientLocalManager.getInstance().start();
                ToastUtil.showLongTimeInCenter("收到极光新消息" + json);
            } else if (channelVersion == Channel_MIPush) {
                YmtPushClientLocalManager.getInstance().stop();
                YmtPushClientLocalManager.getInstance().start();
                ToastUtil.showLongTimeInCenter("收到小米推送新消息" + json);
            } else if (channelVersion == Channel_YMTPush) {
                ToastUtil.showLongTimeInCenter("收到YMT推送新消息" + json);
            }
        }

        //处理极光<->自己推送的去重
        IPollingMsgDao msgDao = ImplFactory.getImpl(IPollingMsgDao.class);
        // A second filter against persisted ids, which types 100 and 101 insert below; it catches
        // a message that reaches another channel after leaving the in-memory buffer.
        if (msgDao.hasMessage(jpushMessage.getMsg_id() + "")) {
            LogUtil.j("消息已经处理  不再处理  2个推送渠道去重");
            return;
        }
        // A new-message flag takes precedence over msg_type: the controller fetches the messages
        // and none of the type branches runs.
        if (jpushMessage.isHasNewMessage()) {
            LogUtil.j("---发起心跳---");
            PushMessageController controller = new PushMessageController(BaseYMTApp.getContext(), jpushMessage.getMsg_id() + "", channelVersion, this);
            controller.fetchPushMsgFromPush();
            return;
        }
        // Types 2, 3, 4, 100, 101 and 200 are handled; any other type is ignored after passing the
        // filters.
        if (jpushMessage.getMsg_type() == 2) {
            //设置标签
            PushManager.getInstance().setTags(jpushMessage.getMsg_args().getNewtags());
        } else if (jpushMessage.getMsg_type() == 3) {
            notifyWebview(jpushMessage.getMsg_args().getWebview(), jpushMessage.getMsg_id() + "");
        } else if (jpushMessage.getMsg_type() == 4) {
            notifyMessage(jpushMessage.getContent(), jpushMessage.getMsg_id() + "");
        } else if (jpushMessage.getMsg_type() == 100) {
            //insert jpush msg id
            msgDao.insertPushMsg(jpushMessage.getMsg_id());

            // The action is "push" for JPush or MiPush, "socket" for YMT push, and stays empty for
            // any other channel.
            String action = "";
            // 支持双通道消息
            if (channelVersion == Channel_Jpush || channelVersion == Channel_MIPush) {
                action = "push";
            } else if (channelVersion == Channel_YMTPush) {
                action = "socket";
            }

            PushChatEvent pushChatEvent = new PushChatEvent(YMT_CHAT_FETCHNEWMESSAGES, action);
            EventsManager.getInstance().post(pushChatEvent);
        } else if (jpushMessage.getMsg_type() == 101) {
            msgDao.insertPushMsg(jpushMessage.getMsg_id());
            // 给聊天界面的， 留沟通。
            PushChatEvent pushChatEvent = new PushChatEvent(YMT_CHAT_PROCESSMESSAGES, jpushMessage);
            EventsManager.getInstance().post(pushChatEvent);
            // The tips event follows the message event and is posted only when chat_tips is
            // non-empty.
            if (jpushMessage.getMsg_args().chat_tips != null && jpushMessage.getMsg_args().chat_tips.size() != 0) {
                EventsManager.getInstance().post(new PushChatEvent(YMT_CHAT_PROCESSCOMMONTIPS, jpushMessage));
            }
        } else if (jpushMessage.getMsg_type() == 200) {
            long action_time = jpushMessage.getMsg_args().getAction_time();
            // An action_time of 0 means the current time is stored instead.
            if (action_time == 0) {
                action_time = System.currentTimeMillis();
            }
            BaseYMTApp.getApp().getAppPrefs().setDailyRecommandTimeStmp(action_time);
            BaseYMTApp.getApp().getAppPrefs().setDailyRecommandNew(true);

            /****************** 跳转操作 begin ******************************/
            Intent intent = null;
            try {
                // If no intent can be built the method returns, but the recommendation preferences
                // above are already updated.
                intent = NativePageJumpManager.getInstance().getTargetIntent(BaseYMTApp.getContext(), "ymtpage://com.cyrotec.app.mass/phone_book/daily_recommend_users");
            } catch (NativePageJumpManager.NullReturnException e) {//nurl 为null
                e.printStackTrace();
                return;
            }
            Intent intent1 = PluginManager.getInstance().resolveIntent(intent);
            // A null from resolveIntent also ends the method without a notification.
            if (intent1 == null) {
                return;
            }
            if (intent1 != null) {
                intent1.putExtra("message_id", jpushMessage.getMsg_id());
                intent1.putExtra("YMT_PUSH_JUMP_TOPIC", "daily_recommend");
            }

            // Request code 99 with FLAG_UPDATE_CURRENT reuses one PendingIntent, replacing its
            // extras with the newest message id.
            PendingIntent pendingIntent = PendingIntent.getActivity(BaseYMTApp.getContext(), 99, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
            /****************** 跳转操作 end *********************************/

            // 设置通知栏
            Notification notification = new NotificationCompat.Builder(BaseYMTApp.getContext())
                    .setSmallIcon(R.drawable.icon)
                    .setTicker("有新的推荐客户")
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle("每日推荐")
                    .setContentText("有新的推荐客户")
                    .setContentIntent(pendingIntent)
                    .build();
            // The sound comes from a raw resource; defaults name only vibration and lights, so the
            // default sound does not replace it. Auto-cancel removes the notification when tapped.
            notification.sound = Uri.parse("android.resource://" + BaseYMTApp.getContext().getPackageName() + "/" + R.raw.sms_received);
            notification.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            NotificationManager notificationMgr = (NotificationManager) BaseYMTApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Because the id is always 99, a newer daily-recommend notification replaces the one
            // already shown.
            notificationMgr.notify(99, notification);
            EventsManager.getInstance().post(new PushChatEvent(YMT_CHAT_NOTIFYDATACHANGE, jpushMessage));
        }
    }

    private void notifyWebview(JpushMessage.WebviewInfo webvewInfo, String messageId) {
        Intent intent = null;
        try {
            Activity activity = BaseYMTApp.getApp().getCurrentActivity();

            // The web URL is encoded into the page link together with the message id, and
            // CLEAR_TOP is set on the resulting intent. A NullReturnException is only printed, so
            // no notification appears.
            intent = NativePageJumpManager.getInstance().getTargetIntent(activity, "ymtpage://com.cyrotec.app.mass/main_page?YMT_PUSH_JUMP_TOPIC=web_view&httpUrl=" + Uri.encode(webvewInfo.getUrl()) + "&message_id=" + messageId);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            YmtNotificationMgr.getInstance().notify(webvewInfo.getMsg(), intent);
        } catch (NativePageJumpManager.NullReturnException e) {//nurl 为null
            e.printStackTrace();
        }
    }

    private void notifyMessage(String msg, String messageId) {
        try {
            Activity activity = BaseYMTApp.getApp().getCurrentActivity();
            // Builds the same kind of link as notifyWebview but with the Msg_type4 topic and no
            // URL; a NullReturnException likewise skips the notification.
            Intent intent = NativePageJumpManager.getInstance().getTargetIntent(activity, "ymtpage://com.cyrotec.app.mass/main_page?YMT_PUSH_JUMP_TOPIC=Msg_type4&" + "message_id=" + messageId);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            YmtNotificationMgr.getInstance().notify(msg, intent);
        } catch (NativePageJumpManager.NullReturnException e) {//nurl 为null
            e.printStackTrace();
        }
    }

    public void resetPushAliases() {
        // The JPush flag is cleared before the alias is sent again, so a failure leaves it false
        // and init retries. The MiPush flag is only cleared.
        BaseYMTApp.getApp().getAppPrefs().setJpushAliasSucc(false);
        PushManager.getInstance().setJpushAlias();

        BaseYMTApp.getApp().getAppPrefs().setMipushAliasSucc(false);
    }

    public void bindRegId(String regId, String regIdType) {
        // Sends the registration id and its channel type to the server; neither callback branch
        // acts on the result.
        BaseUserInfoApi.BindPushRegIdRequest request = new BaseUserInfoApi.BindPushRegIdRequest(regId, regIdType);

        API.fetch(request, new APICallback() {

            @Override
            public void completedResponse(IAPIRequest request, IAPIResponse response) {
                BaseUserInfoApi.BindPushRegIdResponse bindPushResponse = (BaseUserInfoApi.BindPushRegIdResponse) response;
                if (!bindPushResponse.isStatusError()) {
                    if (BaseYMTApp.getApp().isDebug()) {
                    }
                } else {
                    if (BaseYMTApp.getApp().isDebug()) {
                    }
                }
            }

            @Override
            public void failedResponse(int statusCode, String content, Header[] headers) {
                super.failedResponse(statusCode, content, headers);
                if (BaseYMTApp.getApp().isDebug()) {
                }
            }
        });
    }

    /**
     * Event posted to EventsManager. The constructor used decides whether it carries a parsed
     * message or a channel string; the other field stays null.
     */
    public static class PushChatEvent {
        public String action;
        public JpushMessage jpushMessage;
        public String channalString;

        public PushChatEvent(String action, JpushMessage jpushMessage) {
            this.action = action;
            this.jpushMessage = jpushMessage;
        }

        public PushChatEvent(String action, String channalString) {
            this.action = action;
            this.channalString = channalString;
        }
    }

    /**
     * Fixed-size ring buffer of ids. count keeps rising and selects slot count % capacity, so with
     * capacity 50 the 51st insert (count 50) overwrites slot 0. hasBuffered scans the whole array.
     */
    private static class MessageIDBuffer {
        private int[] ids;
        private int capacity;
        private int count = 0;

        public MessageIDBuffer(int size) {
            this.ids = new int[size];
            this.capacity = size;
        }

        public boolean hasBuffered(int id) {
            boolean result = false;
            for (int i = 0; i < ids.length; i++) {
                if (ids[i] == id) {
                    result = true;
                    break;
                }
            }
            return result;
        }

        // ring buffer: overwrites the oldest id once full
        public void inseartIntoBuffer(int id) {
            ids[count % capacity] = id;
            count++;
        }
    }
}
