/*
 * Pulls queued messages from the server through the heartbeat polling API, acknowledges them,
 * drops ones already seen, stores the new ones in the local message database and raises broadcasts
 * or Android notifications for them. A fetch method sends the shared polling request with this
 * object as callback. completedResponse hands a non-empty message list to a new thread, which runs
 * processPollingMessages under a lock on the runtime class object. That pass calls
 * dispatchMessages, which sorts messages by action code; the two save methods then write each list
 * to the DAO and post notification work to the push manager's handler. The buffers and lists are
 * instance fields that each pass resets before use.
 */
package com.cyrotec.app.mass.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.cyrotec.app.BaseAppConstants;
import com.cyrotec.app.R;
import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.entity.InsertMsgEntity;
import com.cyrotec.app.entityApi.HeartBeatApi;
import com.cyrotec.app.fetchers.DataResponse;
import com.cyrotec.app.fetchers.api.APIManager;
import com.cyrotec.app.fetchers.api.IAPICallback;
import com.cyrotec.app.fetchers.api.IAPIRequest;
import com.cyrotec.app.mass.apiEntity.WuliuBid;
import com.cyrotec.app.mass.database.dao.interfaces.IPollingMsgDao;
import com.cyrotec.app.mass.pluginConnector.EventsManager;
import com.cyrotec.app.mass.pluginConnector.ImplFactory;
import com.cyrotec.app.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageController implements IAPICallback{

	private Context context;
	private APIManager apiManager;
	private Intent chattingIntent;
	/**
	 * One request object reused by every fetch; completedResponse matches responses to it by
	 * identity, so a response to any other request object is ignored.
	 */
	private HeartBeatApi.PollingRequest pollingRequest;
	private HeartBeatApi.PollingResponse pollingResponse;
	/**
	 * Batch handed from completedResponse to processPollingMessages inside the class lock.
	 */
	private List<InsertMsgEntity> pollingMsgList;
	/**
	 * Messages from the current batch whose id parses as an int, is not known to pushManager and
	 * is not already stored in the DAO; rebuilt on every pass.
	 */
	private List<InsertMsgEntity> pendingMsgList;
	/**
	 * Pending messages with action below 10; its size also appears in the chat notification's
	 * ticker text.
	 */
	private List<InsertMsgEntity> voiceMsgList;
	/**
	 * Pending messages with action 10 or 11, or with an action and arg1 that NativePageJumpManager
	 * matches as a native page.
	 */
	private List<InsertMsgEntity> intentMsgList;
	/**
	 * Overwritten for each saved voice message, so after the loop it holds the last message's
	 * text.
	 */
	String voiceText;
	private String messageId;
	private int action;
	private boolean fromPush = true;
    private PushManager pushManager;
    private Intent targetIntent;
    /**
     * Comma-joined ids and actions of the current batch, emptied at the start of each pass.
     */
    private StringBuffer messageIdBuffer;
    private StringBuffer actionBuffer;
    private String actionsString;
    private String messageIds;
    public static boolean localTest = false;
    /**
     * Fixed id, so each new chat notification replaces the previous one instead of adding another.
     */
    public static final int YMT_SYS_FEEDBACK_NOTIFY_ID = 201443968;

	/**
	 * 此构造函数供push使用
	 * @param context
	 */
	public PushMessageController(Context context,String pushId,int pushChannel, PushManager pushManager) {
		this.context = context;
		pollingRequest = new HeartBeatApi.PollingRequest();

		// Push id and channel are set only by this constructor; the polling constructor leaves
		// them unset on the request.
		pollingRequest.setPushId(pushId);
		pollingRequest.setPushChannel(pushChannel);
		apiManager = BaseYMTApp.getApiManager();
		voiceMsgList = new ArrayList<InsertMsgEntity>();
		intentMsgList = new ArrayList<InsertMsgEntity>();
		pendingMsgList = new ArrayList<InsertMsgEntity>();
        messageIdBuffer = new StringBuffer();
        actionBuffer = new StringBuffer();
		fromPush = true;
        this.pushManager = pushManager;
    }

	/**
	 * 此构造函数供轮询使用
	 * @param context
	 */
	public PushMessageController(Context context) {
		this.context = context;
		pollingRequest = new HeartBeatApi.PollingRequest();
		apiManager = BaseYMTApp.getApiManager();
		voiceMsgList = new ArrayList<InsertMsgEntity>();
		intentMsgList = new ArrayList<InsertMsgEntity>();
		pendingMsgList = new ArrayList<InsertMsgEntity>();
		messageIdBuffer = new StringBuffer();
        actionBuffer = new StringBuffer();
		fromPush = false;
        // The polling variant takes the shared PushManager instance instead of one passed in.
        pushManager = PushManager.getInstance();
	}

	/**
	 * 注册后主动拉取消息
	 */
	public void fetchPushActively(){
		// Every fetch reuses pollingRequest and changes only its invokedBy tag; the reply arrives
		// in completedResponse.
		pollingRequest.setInvokedBy("open");
		apiManager.fetch(pollingRequest,this);
	}


	
	
	/**
	 * 从push里拉消息
	 */
	public void fetchPushMsgFromPush(){
			// Same request as the other fetches, tagged "push" instead of "open".
			pollingRequest.setInvokedBy("push");
			apiManager.fetch(pollingRequest,this);
	}

	/**
	 * 定时从轮询里拉消息
	 */
	public void fetchPushMsgFromPolling() {
		pollingRequest.setInvokedBy("open");
		apiManager.fetch(pollingRequest,this);
	}

	@Override
	public void completedResponse(IAPIRequest request, DataResponse response) {

		// Only responses to this controller's own pollingRequest are handled.
		if (request == pollingRequest) {
			if(response.success){
				pollingResponse = (HeartBeatApi.PollingResponse)response.responseData;
				// Status 0 is the only accepted status; failures, null data, other statuses and
				// empty lists end here with nothing processed.
				if (pollingResponse != null && pollingResponse.getStatus()==0){

					final List<InsertMsgEntity> msgList = pollingResponse.getList();

					if(msgList!=null && msgList.size() >0){
						LogUtil.j("allMsgList.size() " + msgList.size());
						// Processing, including DAO reads and writes and the acknowledgement
						// request, runs on a new thread rather than inside this callback.
						Thread thread =new Thread(new Runnable() {
							@Override
							public void run() {
								// Locking the class object serialises batches across every
								// instance of the class, because each pass rewrites
								// pollingMsgList, the buffers and the lists.
								synchronized (PushMessageController.this.getClass()) {
									pollingMsgList = msgList;
									processPollingMessages();
								}
							}
						});
						thread.start();
					}
				}
			}
		}
	}

    /**
     * 处理轮询消息
     */
    final void processPollingMessages(){
        // Java monitors are reentrant, so taking the same class lock again inside the thread
        // started by completedResponse does not block.
        synchronized (getClass()){
            // Reset per-pass state; without it, ids and messages from the previous batch would be
            // acknowledged or dispatched again.
            messageIdBuffer.setLength(0);
            actionBuffer.setLength(0);
            messageIds = null;
            actionsString = null;
            pendingMsgList.clear();
            voiceMsgList.clear();
            intentMsgList.clear();
            IPollingMsgDao pollingMsgDao = ImplFactory.getImpl(IPollingMsgDao.class);
            InsertMsgEntity msgEntity;
            for(int i= 0; i < pollingMsgList.size(); i++){
                msgEntity = pollingMsgList.get(i);
                if (!TextUtils.isEmpty(msgEntity.getMessage_id())) { // 有的消息可能不含消息id和ACTION,比如发出的消息
                    // Every message with an id is acknowledged, including duplicates and
                    // non-numeric ids that are filtered out below.
                    messageIdBuffer.append(msgEntity.getMessage_id());
                    messageIdBuffer.append(",");
                    actionBuffer.append(msgEntity.getAction());
                    actionBuffer.append(",");
                    LogUtil.j("hasMessage " + msgEntity.getMessage_id());

                    try {
                        // A non-integer id throws here, so the message stays in the
                        // acknowledgement list but never becomes pending.
                        int currentMessageId = Integer.parseInt(msgEntity.getMessage_id());
                        if (pushManager.notDuplicatedMessageId(currentMessageId) && !pollingMsgDao.hasMessage(msgEntity.getMessage_id())) {
                            pendingMsgList.add(msgEntity);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                }
            }
            // Drop the trailing comma: ids 12 and 34 build "12,34," which becomes "12,34"; an
            // empty buffer has no comma and messageIds stays null.
            int lastCommaIndex = messageIdBuffer.lastIndexOf(",");
            int lastActionCommaIndex = actionBuffer.lastIndexOf(",");

            if (lastCommaIndex >= 0) {
                messageIdBuffer.deleteCharAt(lastCommaIndex);
                messageIds = messageIdBuffer.toString();
            }
            if (lastActionCommaIndex >= 0) {
                actionBuffer.deleteCharAt(lastActionCommaIndex);
                actionsString = actionBuffer.toString();
            }

            // The acknowledgement is sent before dispatching, and also when every message in the
            // batch was a duplicate.
            if (!TextUtils.isEmpty(messageIds)) {
                reportPulledSuccess(messageIds,actionsString);
            }

            if (pendingMsgList.size() > 0) {
                dispatchMessages();
            }
        }
    }

    /**
     * 将消息分类,有数据需要插数据库,有用户操作需要执行intent
     */
    private void dispatchMessages(){
        // Each pending message takes the first branch it matches in this order; one that matches
        // no branch is neither stored nor shown.
        for(final InsertMsgEntity msgEntity : pendingMsgList){
            //action<10即存入聊天记录action或主界面语音提示action
            if(msgEntity.getAction()< 10){
                voiceMsgList.add(msgEntity);
                //最近来电和短信中心通知，单独处理action
            }else if(msgEntity.getAction() == 15){
                // Action 15 messages are not stored; the preference update and broadcast are
                // posted to the app's handler, and skipped when there is no app instance.
                final BaseYMTApp app = BaseYMTApp.getApp();
                if(app != null){
                    app.hand.post(new Runnable() {
                        @Override
                        public void run() {
                            int unreadCount = BaseYMTApp.getApp().getAppPrefs().getSharedBasePrefs()
                                    .getInt("unread_recent_calls", 0);

                            // Only arg1 "client_call" increments the unread recent-calls count,
                            // for example from 2 to 3; every action 15 message still sends the
                            // refresh broadcast with its arg1.
                            if("client_call".equals(msgEntity.getArg1())) {
                                BaseYMTApp.getApp().getAppPrefs().getSharedBasePrefs()
                                        .edit().putInt("unread_recent_calls", ++unreadCount)
                                        .commit();
                            }

                            Intent refreshIntent = new Intent(
                                    "com.cyrotec.app.activity.RECEIVER");
                            refreshIntent.putExtra("arg1", msgEntity.getArg1());
                            context.sendBroadcast(refreshIntent);
                        }
                    });
                }
            }else if(11 == msgEntity.getAction() || 10 == msgEntity.getAction() || NativePageJumpManager.getInstance().matchNativePageAction(msgEntity.getAction(), msgEntity.getArg1())){  //主界面方法
                intentMsgList.add(msgEntity);
                LogUtil.j("intentMsgList.add(msgEntity) ");
            }else if(16 == msgEntity.getAction()){//物流竞价
                // Logistics bid messages are not stored; only arg1 is passed on in the posted
                // event.
                EventsManager.getInstance().post(new WuliuBid(msgEntity.getArg1()));
            }
        }
        // Both save methods run even for empty lists; saveIntentMessages then posts a runnable
        // whose notification loop does nothing.
        saveVoiceMessages(voiceMsgList);
        saveIntentMessages(intentMsgList);
    }

    /**
     * 保存语音消息
     * @param list
     */
    private void saveVoiceMessages(final List<InsertMsgEntity> list) {
        IPollingMsgDao pollingMsgDao = ImplFactory.getImpl(IPollingMsgDao.class);
        for (int i = 0; i < list.size(); i++) {
            InsertMsgEntity msg = list.get(i);
            if (msg != null) {
                // action and messageId are instance fields too, so after the loop all three hold
                // the last non-null message's values.
                voiceText = msg.getText();
                action = msg.getAction();
                messageId = msg.getMessage_id();
                // Integer.valueOf does not throw here because processPollingMessages admits only
                // ids that parsed as an int.
                pollingMsgDao.insertVoiceMsg(voiceText, action, Integer.valueOf(messageId), new Date());
            }
        }
        // One chat notification per batch rather than per message, built on the push manager's
        // handler.
        if(list !=null && list.size() >0){
            pushManager.getHandler().post(new Runnable(){
                @Override
                public void run() {
                    createChattingNotification(voiceText, null);
                }
            });
        }
    }

    /**
     * 保存主界面语音消息
     * @param list
     */
    private void saveIntentMessages(final List<InsertMsgEntity> list) {
        IPollingMsgDao pollingMsgDao = ImplFactory.getImpl(IPollingMsgDao.class);
        InsertMsgEntity msg;

        // Used as a set of the topics in this batch, so each topic's unread count is read once.
        Map<String,Boolean> threadMap = new HashMap<>();

        for (int i = 0; i < list.size(); i++) {
            msg = list.get(i);
            if (msg != null) {
                String text = msg.getText();
                int msgAction = msg.getAction();
                String msgId = msg.getMessage_id();
                String arg1 = msg.getArg1();

                // The id already parsed as an int in processPollingMessages, so valueOf does not
                // throw here either.
                pollingMsgDao.insertIntentMsg(text, msgAction,msg.getTopic(), msg.getTitle(),
                        Integer.valueOf(msgId), msg.getPayload(), arg1, new Date());
                LogUtil.j("insertVoiceMsg ok");
                if(!TextUtils.isEmpty(msg.getTopic())){
                    threadMap.put(msg.getTopic(), true);
                }
            }
        }

        // Counts are read after all inserts, so they include this batch's messages.
        for(String key : threadMap.keySet()){
            int count = pollingMsgDao.getUnreadMsgNumByTopic(key);
            NewUnreadNotificationAlertManager.getInstanse().onNewMessageFromThread(key, count);
            LogUtil.j("onNewMessageFromThread " + key + "  " + count);
        }

        // The posted runnable works on a copy because intentMsgList is cleared at the start of the
        // next pass, possibly before the runnable runs.
        final List<InsertMsgEntity> notifyList = new ArrayList<InsertMsgEntity>(list);
        pushManager.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (notifyList != null && notifyList.size() > 0) {
                    // Seconds since the epoch, cast to int; each entity in this batch gets the
                    // next id.
                    int notificationId = (int)(System.currentTimeMillis()/1000);
                    for (InsertMsgEntity entity : notifyList) {
                        createIntentNotification(notificationId, entity);
                        notificationId++;
                    }
                }
            }
        });
    }

    public void createChattingNotification(String message_text, String title){
        Intent refreshIntent = new Intent("com.cyrotec.app.activity.RECEIVER");

        // The refresh broadcast goes out only while the app is in the foreground.
        if (BaseYMTApp.getApp().isAppOnForeground()) {
            context.sendBroadcast(refreshIntent);//发送更新在线客服消息
        }

        // Set whether or not the app is in the foreground.
        ChattingManager.needsSyncWithPollingMsg = true;

        // In the foreground the notification opens the chat page through a ymtpage URI; in the
        // background it starts the app's launch intent, and opensChattingFromMainActivity is set
        // below.
        if (BaseYMTApp.getApp().isAppOnForeground()) {
            try {
                chattingIntent = NativePageJumpManager.getInstance().getTargetIntent(context, "ymtpage://"+context.getPackageName()+"/customer_chatting");
            } catch (NativePageJumpManager.NullReturnException e) {
                e.printStackTrace();
            }
        }else{
            chattingIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }

        if(chattingIntent != null) {
            chattingIntent.putExtra("YMT_PUSH_JUMP_TOPIC", "kefu_chat");
            chattingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            if (!BaseYMTApp.getApp().isAppOnForeground()) {
                ChattingManager.opensChattingFromMainActivity = true;
            }

            // Request code 0 for every chat notification; intent notifications use notificationId
            // + 100 instead.
            PendingIntent contentIntent = PendingIntent.getActivity(context,
                    0, chattingIntent, 0);
            // Title and ticker show the voice message count between two string resources; the body
            // is the current time.
            CharSequence tickerText = BaseYMTApp.getApp().getString(R.string.push_message_info1) + voiceMsgList.size() + BaseYMTApp.getApp().getString(R.string.push_message_info2);
            CharSequence contextTitle = tickerText;
            CharSequence contextText = currentTimeString();
            Notification notify = new Notification(R.drawable.icon, tickerText, System.currentTimeMillis());
            // 下面需要再设置一下通知的点击事件
            notify.setLatestEventInfo(context, contextTitle, contextText, contentIntent);
            notify.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.sms_received);
            notify.defaults = Notification.DEFAULT_LIGHTS| Notification.DEFAULT_VIBRATE;
            NotificationManager mgr = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);// 后台提示
            // No FLAG_AUTO_CANCEL is set here, unlike intent notifications, so tapping does not
            // remove this one.
            mgr.notify(YMT_SYS_FEEDBACK_NOTIFY_ID, notify);
        }
    }

    private void createIntentNotification(int notificationId, InsertMsgEntity entity) {
        // In the foreground, handleShowType decides: show_type 0, negative or absent returns true
        // and the system notification follows; show_type 1, a value above 1 after its pop-up, or
        // an unparsable payload stops here. In the background handleShowType is never called.
        if(BaseYMTApp.getApp().isAppOnForeground() && !handleShowType(entity)){
            return;
        }

        // This broadcast goes out for every message that gets past the check above, even when no
        // target page is found below.
        Intent refreshIntent = new Intent("com.cyrotec.app.activity.RECEIVER");
        refreshIntent.putExtra("push_action", entity.getAction());
        LogUtil.j("createIntentNotification" + entity.getPayload());
        context.sendBroadcast(refreshIntent);//发送更新在线客服消息

        // The action picks the target: 10 a text page from text and arg1, 11 a web view of arg1,
        // 12 and 13 arg1 used directly as a page URI; any other action leaves targetIntent null
        // and no notification is shown.
        switch (entity.getAction()) {
            case 10:
                try {
                    // Values are URI-encoded so characters such as & or = in the text cannot split
                    // the query string.
                    targetIntent = NativePageJumpManager.getInstance().getTargetIntent(context, "ymtpage://"+context.getPackageName() + "/text_message?title=" + Uri.encode(entity.getText()) + "&content=" + Uri.encode(entity.getArg1()));
                } catch (NativePageJumpManager.NullReturnException e) {
                    e.printStackTrace();
                    targetIntent = null;
                }
                break;
            case 11:
                try {
                    targetIntent = NativePageJumpManager.getInstance().getTargetIntent(context, "ymtpage://"+context.getPackageName() + "/common_webview?httpUrl=" + Uri.encode(entity.getArg1()) + "&" + BaseAppConstants.GO2MAINACTIVITY + "=true");
                } catch (NativePageJumpManager.NullReturnException e) {
                    e.printStackTrace();
                    targetIntent = null;
                }
                break;
            case 12:
            case 13:
                try {
                    targetIntent = NativePageJumpManager.getInstance().getTargetIntent(context,entity.getArg1());
                } catch (NativePageJumpManager.NullReturnException e) {
                    e.printStackTrace();
                    targetIntent = null;
                }
                break;
            default:
                targetIntent = null;
                break;
        }

        if(targetIntent != null) {
            targetIntent = PluginManager.getInstance().resolveIntent(targetIntent);
            targetIntent.putExtra(BaseAppConstants.GO2MAINACTIVITY, true);
            // Extras carry the message id, action and topic to whichever activity the notification
            // opens.
            targetIntent.putExtra("message_id", entity.getMessage_id());
            targetIntent.putExtra("action", entity.getAction());
            targetIntent.putExtra(BaseAppConstants.INTENT_NOTIFICATION_TOPIC, entity.getTopic());

            if(!TextUtils.isEmpty(entity.getTopic())){
                targetIntent.putExtra("YMT_PUSH_JUMP_TOPIC", entity.getTopic());
            }

            targetIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code notificationId + 100 differs for each message in a batch, so each
            // notification gets its own PendingIntent.
            PendingIntent contentIntent = PendingIntent.getActivity(context,
                    notificationId + 100, targetIntent, 0);
            CharSequence tickerText = entity.getText();
            CharSequence contextTitle = entity.getTitle();
            CharSequence contextText = entity.getText();
            Notification notify = new Notification(R.drawable.icon, tickerText, System.currentTimeMillis());
            // 下面需要再设置一下通知的点击事件
            notify.setLatestEventInfo(context, contextTitle, contextText, contentIntent);
            // Sound depends on shouldBing; lights and vibration are always on.
            if (PushManager.getInstance().shouldBing()) {
                notify.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.sms_received);
            }
            notify.defaults = Notification.DEFAULT_LIGHTS| Notification.DEFAULT_VIBRATE;
            notify.flags |= Notification.FLAG_AUTO_CANCEL;
            NotificationManager mgr = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);// 后台提示

            // Ids differ per message, so messages in one batch show as separate notifications
            // rather than replacing each other.
            mgr.notify(notificationId, notify);
        }
    }

    /**
     * 当前日期
     *
     * @return
     */
    private static String currentTimeString() {
        // Formats now as year-month-day hours:minutes:seconds in the default time zone; a new
        // formatter per call means no SimpleDateFormat is shared between threads.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(new Date());
    }

    /**
     * 通知服务器已拉取成功
     */
    private void reportPulledSuccess(String messageIds, String actions) {
        // Ids and actions are sent as parallel comma-joined strings, in the same order, through
        // fetchSynchronized rather than the callback-based fetch.
        HeartBeatApi.HasPulledSuccessRequest hasPulledSuccessRequest = new HeartBeatApi.HasPulledSuccessRequest();
        hasPulledSuccessRequest.setId(messageIds);
        hasPulledSuccessRequest.setAction(actions);
        apiManager.fetchSynchronized(hasPulledSuccessRequest);
    }


	@Override
	public void receivedResponse(IAPIRequest request, DataResponse response) {

	}

    /**
     * 根据后台告知的绿字状态，来决定是否相应地操作。
     * @param message
     * @return true：没有绿字，退回全局处理；false:操作已处理，不用继续。
     */
    private boolean handleShowType(InsertMsgEntity message){
        // Returns true only when show_type is 0 or below, or missing; show_type 1 returns false
        // with no action, above 1 shows an InstantPopNotificationHandler pop-up and then returns
        // false, and a payload that is not valid JSON also returns false.
        try {
            JSONObject payloadObject = NBSJSONObjectInstrumentation.init(message.getPayload());
            LogUtil.j("handleMsgShowType" + message.getPayload().toString());

            // Stays 0 when show_type is missing or not an int, which sends the message on to the
            // system notification.
            int showType = 0;
            try {
                showType = payloadObject.getInt("show_type");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            LogUtil.j("showType  " + showType);
            if(showType > 1){
                String messageId = message.getMessage_id();
                InstantPopNotificationHandler handler = new InstantPopNotificationHandler(showType,payloadObject,messageId);
                handler.popNotification();
            }else if(showType != 1){
                return true;
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return false;
    }


}
