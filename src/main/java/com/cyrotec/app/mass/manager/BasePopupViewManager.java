/*
 * Turns server-described popup entities into dialogs, floating countdown windows, events or
 * broadcasts, all through one shared manager. A popup arrives in one of two ways. showPopupView
 * posts it to the current activity's UI thread and skips it while a dialog is still showing on the
 * same activity. onEvent receives it once register has subscribed the manager to EventsManager.
 * Both paths end in handlePopup, which switches on show_type, builds button listeners from the
 * payload's links with createClickListener, and calls the show methods below. The shown dialog is
 * kept in currentDialog and the activity's hash in lastActivityHash, and together they drive the
 * duplicate check.
 */
package com.cyrotec.app.mass.manager;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.mass.apiEntity.CommonPopupEntity;
import com.cyrotec.app.mass.apiEntity.ShowEvaluateDialogEvent;
import com.cyrotec.app.mass.apiEntity.ShowPurchasePopEvent;
import com.cyrotec.app.mass.pluginConnector.EventsManager;
import com.cyrotec.app.mass.pluginConnector.interfaces.IPopupViewManager;
import com.cyrotec.app.mass.util.JsonHelper;
import com.cyrotec.app.mass.view.PopupViewConfirmDialog;
import com.cyrotec.app.mass.view.PopupViewFloatWindow;
import com.cyrotec.app.mass.view.PopupViewImage;
import com.cyrotec.app.mass.view.PopupViewLinkDialog;
import com.cyrotec.app.util.StatServiceUtil;

/**
 * 通用弹窗管理器
 */
public class BasePopupViewManager implements IPopupViewManager {

    /**
     * Handle type that CallTransferManager uses for its confirm dialog, like SHOW_TYPE_CALL_FLOAT
     * for its countdown window; handlePopup has no case for either, so such entities reach
     * handleUnknownType.
     */
    protected static final int SHOW_TYPE_ONE = 1;
    /******************************* 弹窗分类 begin ***********************************/
    protected static final int SHOW_TYPE_CALL_FLOAT = 10;    // 呼叫方式一排队消息
    protected static final int SHOW_TYPE_FLOAT_WINDOW = 100;    // 倒计时浮窗
    protected static final int SHOW_TYPE_LINK_DIALOG = 200;    // 跳转弹窗
    protected static final int SHOW_TYPE_CONFIRM_DIALOG = 201;    // 确认取消弹窗
    protected static final int SHOW_TYPE_CONFIRM_DIALOG_ALT = 202;    // 确认取消弹窗变种（公共价弹窗）
    protected static final int SHOW_TYPE_IMAGE_DIALOG = 203;    // 图片弹窗
    /**
     * The reserved types 300 to 302, 406 and 407 have no case in handlePopup and go to
     * handleUnknownType.
     */
    protected static final int SHOW_TYPE_RESERVED_300 = 300;    // 预留
    protected static final int SHOW_TYPE_RESERVED_301 = 301;    // 预留
    protected static final int SHOW_TYPE_RESERVED_302 = 302;    // 预留
    protected static final int SHOW_TYPE_PURCHASE = 401;    // 购买弹窗
    protected static final int SHOW_TYPE_EVALUATE = 402;    // 评价弹窗
    protected static final int SHOW_TYPE_SCORE = 403;    // 积分弹窗
    protected static final int SHOW_TYPE_BUY_HINT = 404;    // 购买弹窗提示
    protected static final int SHOW_TYPE_RESERVED_406 = 406;    // 预留
    protected static final int SHOW_TYPE_RESERVED_407 = 407;    // 预留
    /**
     * Action codes carried by each link and read by createClickListener; any other value gives a
     * button that does nothing when clicked.
     */
    protected static final int ACTION_DISMISS = 0;    // 关闭弹窗
    protected static final int ACTION_FINISH = 1;    // 退出页面
    protected static final int ACTION_JUMP_DISMISS = 2;    // 跳转并关闭弹窗
    protected static final int ACTION_JUMP_FINISH = 3;    // 跳转并退出页面
    /**
     * Splits a link dialog's first link text into body text and button text.
     */
    protected static final String SEPARATOR = "&&";
    /**
     * Action of the local broadcast sent for SHOW_TYPE_BUY_HINT; the extra under PAGE_FROM holds
     * the simple class name of the activity that was current.
     */
    public final static String SHOW_BUY_HINT = "com.cyrotec.app.mass.SHOW_BUY_HINT";
    public final static String PAGE_FROM = "page_from";

    /******************************* 弹窗分类 end ***********************************/

    public static BasePopupViewManager mInstance;// 通用弹窗管理器单例
    /**
     * Set by the dialog-producing branches of handlePopup and reset to null when handlePopup
     * catches an exception; the event and broadcast branches leave it unchanged.
     */
    protected Dialog currentDialog;// 当前显示的弹窗
    protected int lastActivityHash = 0;// 上次弹窗的页面hash（保证页面切换后弹窗的连续性）
    protected Class<IPopupViewManager> managerClass;// 通用弹窗管理类，用于显示和隐藏弹窗

    BasePopupViewManager() {
    }

    /**
     * 获得通用弹窗管理实例
     */
    public static IPopupViewManager getInstance() {
        // Created lazily on the first call without locking; initInstance runs on the new object
        // and in this class returns that same object.
        if (mInstance == null) {
            mInstance = new BasePopupViewManager().initInstance();
        }
        return mInstance;
    }

    /**
     * 返回管理类实例，供子类覆写进行初始化
     */
    protected BasePopupViewManager initInstance() {
        return this;
    }


    /**
     * 触发弹窗逻辑的接口
     *
     * @param entity 弹窗实体
     */
    @Override
    public void showPopupView(final CommonPopupEntity entity) {
        // entity itself must be non-null; an entity without a payload is dropped before any work
        // is posted.
        if (entity.pop_payload == null) return;

        int priority = entity.pop_payload.priority;

        // Android UI work must run on the main thread, so the work is posted to the current
        // activity, which also hosts the dialog.
        BaseYMTApp.getApp().getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A popup is handled only when nothing is showing or when the current activity
                    // is not the one that got the last popup, so a dialog left showing on a page
                    // the user has left does not block the next page.
                    if (currentDialog == null || !currentDialog.isShowing() || BaseYMTApp.getApp().getCurrentActivity().hashCode() != lastActivityHash) {
                        handlePopup(entity);
                        // Recorded after handlePopup even when the branch showed nothing, so the
                        // next call compares against this activity.
                        lastActivityHash = BaseYMTApp.getApp().getCurrentActivity().hashCode();
                    }
                } catch (Exception e) {
                    // 避免当前的Activity已经无效等逻辑异常导致crash
                }
            }
        });
    }

    /**
     * 处理弹窗（可被子类覆写实现自有逻辑处理）
     *
     * @param entity 弹窗实体
     */
    protected void handlePopup(CommonPopupEntity entity) {

        // Each branch reads only the payload fields it needs; any exception, such as a non-numeric
        // title for SHOW_TYPE_PURCHASE or a non-String content in the float window cast, ends in
        // the catch below.
        int show_type = entity.show_type;
        try {
            switch (show_type) {
                case SHOW_TYPE_FLOAT_WINDOW:// 倒计时浮窗
                    int time = 0;
                    try {
                        // content carries the countdown as a decimal string: "5" gives 5, while
                        // "5s" or null is caught here and leaves time at 0.
                        time = Integer.parseInt((String) entity.pop_payload.content);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // Only the first link is used; with no links the countdown ends without a
                    // jump.
                    final String targetUrl = entity.pop_payload.links != null && entity.pop_payload.links.size() > 0 ? entity.pop_payload.links.get(0).target_url : "";

                    PopupViewFloatWindow.ICommonPopupFloatWindowCountDown listener = new PopupViewFloatWindow.ICommonPopupFloatWindowCountDown() {
                        @Override
                        public void onFinish() {
                            // Jumps from whichever activity is current when the countdown ends,
                            // which may not be the one that showed the window.
                            if (!TextUtils.isEmpty(targetUrl)) {
                                NativePageJumpManager.jumpNativePageOrWebview(BaseYMTApp.getApp().getCurrentActivity(), targetUrl, "");
                            }
                        }
                    };
                    currentDialog = (PopupViewFloatWindow) showFloatWindowAutoDismiss(BaseYMTApp.getApp().getCurrentActivity(), entity.pop_payload.title,
                            entity.pop_payload.sub_title, time, listener);
                    break;
                case SHOW_TYPE_LINK_DIALOG:// 跳转弹窗
                    // Without at least one link nothing is shown and currentDialog keeps its
                    // previous value.
                    if (entity.pop_payload.links != null && entity.pop_payload.links.size() > 0) {
                        String text = entity.pop_payload.links.get(0).text;
                        // The text must split into exactly two parts. "Renew now&&Go" gives
                        // content "Renew now" and button "Go", while "a&&b&&c", text without the
                        // separator, or null leave both empty.
                        String content = text != null && text.split(SEPARATOR).length == 2 ? text.split(SEPARATOR)[0] : "";
                        String button = text != null && text.split(SEPARATOR).length == 2 ? text.split(SEPARATOR)[1] : "";
                        DialogInterface.OnClickListener l1 = createClickListener(entity.pop_payload.links.get(0).target_url, entity.pop_payload.links.get(0).action);

                        String text2 = "";
                        DialogInterface.OnClickListener l2 = null;
                        // Links after the second are ignored; with one link the bottom button gets
                        // empty text and a null listener.
                        if (entity.pop_payload.links.size() > 1) {// 两条时，第二条是底部按钮
                            text2 = entity.pop_payload.links.get(1).text;
                            l2 = createClickListener(entity.pop_payload.links.get(1).target_url, entity.pop_payload.links.get(1).action);
                        }
                        currentDialog = showLinkDialog(BaseYMTApp.getApp().getCurrentActivity(), entity.pop_payload.title,
                                content, button, l1, text2, l2);
                        currentDialog.setCancelable(entity.pop_payload.cancelable);
                    }
                    break;
                case SHOW_TYPE_CONFIRM_DIALOG:// 确认取消弹窗
                case SHOW_TYPE_CONFIRM_DIALOG_ALT:// 确认取消弹窗变种（公共价弹窗）
                    boolean isHotline = false;
                    // Only the exact string "1" marks the dialog as a hotline; any other content,
                    // including null or a non-String value, does not.
                    if ("1".equals(entity.pop_payload.content)) {
                        isHotline = true;
                    }
                    if (entity.pop_payload.links != null && entity.pop_payload.links.size() > 0) {

                        String text = entity.pop_payload.links.get(0).text;
                        String targetUrl2 = entity.pop_payload.links.get(0).target_url;
                        int action2 = entity.pop_payload.links.get(0).action;
                        // With a single link the right button gets empty text, an empty URL and
                        // action 0 (ACTION_DISMISS), so clicking it only tracks the click and
                        // dismisses.
                        String text3 = entity.pop_payload.links.size() > 1 ? entity.pop_payload.links.get(1).text : "";
                        String targetUrl3 = entity.pop_payload.links.size() > 1 ? entity.pop_payload.links.get(1).target_url : "";
                        int action3 = entity.pop_payload.links.size() > 1 ? entity.pop_payload.links.get(1).action : 0;
                        DialogInterface.OnClickListener l3 = createClickListener(targetUrl2, action2);
                        DialogInterface.OnClickListener l4 = createClickListener(targetUrl3, action3);

                        currentDialog = showConfirmDialog(BaseYMTApp.getApp().getCurrentActivity(), entity.pop_payload.title,
                                entity.pop_payload.sub_title, isHotline, text, l3, text3, l4);
                        currentDialog.setCancelable(entity.pop_payload.cancelable);
                    }
                    break;
                case SHOW_TYPE_IMAGE_DIALOG:// 图片弹窗
                    if (entity.pop_payload.links != null && entity.pop_payload.links.size() > 0) {

                        DialogInterface.OnClickListener l = createClickListener(entity.pop_payload.links.get(0).target_url, entity.pop_payload.links.get(0).action);

                        // The image comes from content_url, while the click action comes from the
                        // first link.
                        currentDialog = (PopupViewImage) showImageDialog(BaseYMTApp.getApp().getCurrentActivity(),
                                entity.pop_payload.content_url, l);
                        currentDialog.setCancelable(entity.pop_payload.cancelable);
                    }
                    break;
                case SHOW_TYPE_PURCHASE:// 购买弹窗
                    // The title holds the level as a decimal string; this branch and the next
                    // three hand the popup elsewhere and leave currentDialog as it was.
                    int tempLevel = Integer.parseInt(entity.pop_payload.title);
                    EventsManager.getInstance().post(new ShowPurchasePopEvent(tempLevel, entity.pop_payload.sub_title));
                    break;
                case SHOW_TYPE_EVALUATE:// 评价弹窗
                    // content may be any object here and is passed on as its JSON text.
                    EventsManager.getInstance().post(new ShowEvaluateDialogEvent(JsonHelper.obj2json(entity.pop_payload.content), null));
                    break;
                case SHOW_TYPE_SCORE:// 积分弹窗
                    // sub_title holds the score as a decimal string, and title holds the text
                    // shown with it.
                    int score = Integer.parseInt(entity.pop_payload.sub_title);
                    BaseYMTApp.getApp().showUserAddedScore(entity.pop_payload.title, score);
                    break;
                case SHOW_TYPE_BUY_HINT:// 购买弹窗提示
                    Intent broadcastIntent = new Intent(SHOW_BUY_HINT);
                    broadcastIntent.putExtra(PAGE_FROM, BaseYMTApp.getApp().getCurrentActivity().getClass().getSimpleName());
                    LocalBroadcastManager.getInstance(BaseYMTApp.getApp().getCurrentActivity()).sendBroadcast(broadcastIntent);
                    break;
                default:
                    handleUnknownType(entity);
                    break;
            }
        } catch (Exception e) {
            // Clearing currentDialog lets the next showPopupView call pass its guard whatever is
            // on screen.
            e.printStackTrace();
            currentDialog = null;
        }

    }

    /**
     * Hook for show types without a case in handlePopup, including the reserved ones; the base
     * version ignores them.
     */
    protected void handleUnknownType(CommonPopupEntity entity) {
    }

    /**
     * 创建按钮点击事件
     */
    @Nullable
    protected static DialogInterface.OnClickListener createClickListener(final String targetUrl, final int action) {
        // The URL and action are captured when the listener is built, but the activity used for
        // tracking, jumping and finishing is looked up at click time.
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (action == ACTION_DISMISS) {
                        // Each tracked click logs the popup category, the action name or target
                        // URL, and the current activity's simple class name.
                        StatServiceUtil.trackEventV5("popup", "click", "dismiss", BaseYMTApp.getApp().getCurrentActivity().getClass().getSimpleName(), "");
                        dialog.dismiss();
                    } else if (action == ACTION_FINISH) {
                        StatServiceUtil.trackEventV5("popup", "click", "finish", BaseYMTApp.getApp().getCurrentActivity().getClass().getSimpleName(), "");
                        dialog.dismiss();
                        // The dialog is dismissed before the activity that is current at click
                        // time is finished.
                        BaseYMTApp.getApp().getCurrentActivity().finish();
                    } else if (action == ACTION_JUMP_DISMISS) {
                        // An empty URL skips both the tracking and the jump, but the dialog is
                        // still dismissed.
                        if (!TextUtils.isEmpty(targetUrl)) {
                            StatServiceUtil.trackEventV5("popup", "click", targetUrl, BaseYMTApp.getApp().getCurrentActivity().getClass().getSimpleName(), "");
                            NativePageJumpManager.jumpNativePageOrWebview(BaseYMTApp.getApp().getCurrentActivity(), targetUrl, "");
                        }
                        dialog.dismiss();
                    } else if (action == ACTION_JUMP_FINISH) {
                        if (!TextUtils.isEmpty(targetUrl)) {
                            StatServiceUtil.trackEventV5("popup", "click", targetUrl, BaseYMTApp.getApp().getCurrentActivity().getClass().getSimpleName(), "");
                            NativePageJumpManager.jumpNativePageOrWebview(BaseYMTApp.getApp().getCurrentActivity(), targetUrl, "");
                        }
                        // Unlike ACTION_JUMP_DISMISS, this branch also finishes the page after
                        // calling dialog.dismiss().
                        dialog.dismiss();
                        BaseYMTApp.getApp().getCurrentActivity().finish();
                    }
                } catch (Exception e) {
                    // Failures are printed and swallowed, so a click that throws before dismiss
                    // leaves the dialog open.
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 显示确认（公共价格）弹窗
     *
     * @param context             上下文（必传）
     * @param title               标题（建议传入）
     * @param message             内容（建议传入）
     * @param isHotline           是否为热线电话（必传）
     * @param bottomLeftText      左边按钮文字（建议传入）
     * @param bottomLeftListener  左边按钮事件（可空）
     * @param bottomRightText     右边按钮文字（建议传入）
     * @param bottomRightListener 右边按钮事件（可空）
     */
    @Override
    public PopupViewConfirmDialog showConfirmDialog(Context context, String title, String message, boolean isHotline, String bottomLeftText, DialogInterface.OnClickListener bottomLeftListener,
                                                    String bottomRightText, DialogInterface.OnClickListener bottomRightListener) {
        // Returns the shown dialog so handlePopup can store it and set whether it can be
        // cancelled.
        PopupViewConfirmDialog dialog = new PopupViewConfirmDialog(context, title, message, isHotline);
        dialog.show();
        dialog.setLeftButton(bottomLeftText, bottomLeftListener);
        dialog.setRightButton(bottomRightText, bottomRightListener);
        return dialog;
    }


    /**
     * 显示跳转链接弹窗
     *
     * @param context           上下文（必传）
     * @param title             标题（建议传入）
     * @param content           内容（可空）
     * @param button            按钮文字（建议传入）
     * @param listener          按钮事件（可空）
     * @param bottomButton      底部按钮文字（可空）
     * @param bottomBtnListener 底部按钮事件（可空）
     */
    @Override
    public PopupViewLinkDialog showLinkDialog(Context context, String title, String content, String button, DialogInterface.OnClickListener listener, String bottomButton, DialogInterface.OnClickListener bottomBtnListener) {
        PopupViewLinkDialog dialog = new PopupViewLinkDialog(context, title, content, button, bottomButton);
        dialog.show();
        dialog.setListener(listener, bottomBtnListener);
        return dialog;
    }

    /**
     * 显示倒计时浮窗（倒计时结束后回调）
     *
     * @param context  上下文（必传）
     * @param content  第一行内容
     * @param content2 第二行内容
     * @param time     倒计时时间
     */
    @Override
    public PopupViewFloatWindow showFloatWindowAutoDismiss(Context context, String content, String content2, int time, PopupViewFloatWindow.ICommonPopupFloatWindowCountDown countDownListener) {
        // Unlike the other dialogs, this one receives its listener through show() rather than
        // after showing.
        PopupViewFloatWindow dialog = new PopupViewFloatWindow(context, content, content2, time);
        dialog.show(countDownListener);
        return dialog;
    }

    /**
     * 举报弹窗，此处未实现，返回null
     *
     * @param context    上下文（必传）
     * @param reasonType 举报类型（必传）
     * @param objectType 对象类型（必传）
     * @param relate_id  关联ID（必传）
     */
    @Override
    public Dialog showComplainDialog(final Context context, final int reasonType, final int objectType, final String relate_id) {
        // Always null in this class, so callers must check the result or rely on a subclass that
        // overrides it.
        return null;
    }

    /**
     * 显示图片弹窗
     *
     * @param context 上下文（必传）
     * @param url     图片链接（必传）
     */
    public PopupViewImage showImageDialog(Context context, String url, DialogInterface.OnClickListener onClickListener) {
        PopupViewImage dialog = new PopupViewImage(context, url, onClickListener);
        dialog.show();

        return dialog;
    }

    /**
     * 向EventsManager注册，以支持弹窗触发
     */
    public void register() {
        EventsManager.getInstance().register(this);
    }

    /**
     * 事件回调
     *
     * @param entity 弹窗实体
     */
    public void onEvent(CommonPopupEntity entity) {
        // Calls handlePopup directly. It skips the UI-thread post and the showing-dialog check
        // that showPopupView applies, and it does not update lastActivityHash.
        handlePopup(entity);
    }

}
