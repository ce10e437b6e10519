/*
 * Asks the server how a call to a number should be handled, then shows either a confirm dialog or
 * an auto-dialing countdown window through BasePopupViewManager. notifyServer records the related
 * id and customer id, shows a progress dialog and fetches CallInfoApi. Its callback dismisses the
 * progress dialog and, on a successful non-error response, passes the returned phone, message
 * lines and handle_type to showCallDialog. The dialing and incoming numbers are plain fields that
 * other code sets and reads through the interface. The single instance is created on first use
 * under a class lock.
 */
package com.cyrotec.app.mass.manager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.cyrotec.app.R;
import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.fetchers.DataResponse;
import com.cyrotec.app.fetchers.api.IAPICallback;
import com.cyrotec.app.fetchers.api.IAPIRequest;
import com.cyrotec.app.mass.api.CallInfoApi;
import com.cyrotec.app.mass.pluginConnector.interfaces.ICallTransferManager;
import com.cyrotec.app.mass.util.CallPhoneUtil;
import com.cyrotec.app.mass.util.DialogHelper;
import com.cyrotec.app.mass.view.PopupViewFloatWindow;

import java.util.ArrayList;

public class CallTransferManager implements ICallTransferManager{
    //标识呼叫来源
    public static final String CALL_SOURCE_SUPPLY_DETAIL = "supply_detail";
    public static final String CALL_SOURCE_BID_DETAIL = "bid_detail";
    public static final String CALL_SOURCE_PURCHASE_BID = "purchase_bid";
    public static final String CALL_SOURCE_CHATTING = "chatting";
    public static final String CALL_SOURCE_USER_GUIDE = "user_guide";

    /**
     * Countdown handed to the floating window before it places the call.
     */
    private static final int COUNTDOWN_SECONDS = 2;
    private String dialingNumber;     // 用户正在拨打的号码
    private String incomingCallNumber;// 用户接到来电的号码

    private long toCustomerId;
    private String relatedId;

    private CallTransferManager() {}

    /**
     * 双重检查加锁实现单例
     */
    private static CallTransferManager instance;

    public static CallTransferManager getInstance() {
        if (null == instance) {
            synchronized (CallTransferManager.class) {
                if (null == instance) {
                    instance = new CallTransferManager();
                }
            }
        }

        return instance;
    }


    @Override
    public void notifyServer(final Context context, String number, String relatedId, long to_customer_id) {
        // Stored before the request, so getRelatedId and getToCustomerId reflect the latest call
        // even if the request fails.
        this.relatedId = relatedId;
        this.toCustomerId = to_customer_id;

        // A dialog needs an Activity context, so a non-Activity context is replaced by the current
        // activity.
        if(context instanceof Activity){
            DialogHelper.showProgressDialog((Activity)context);
        }else{
            DialogHelper.showProgressDialog(BaseYMTApp.getApp().getCurrentActivity());
        }

        BaseYMTApp.getApiManager()
                .fetch(new CallInfoApi.CallInfoRequest(number, relatedId, to_customer_id), new IAPICallback() {
                    @Override
                    public void receivedResponse(IAPIRequest httpRequest, DataResponse httpResponse) {
                        // The progress dialog is dismissed before any check, so failed responses
                        // still clear it.
                        DialogHelper.dismissDialog();
                        if (httpResponse == null ||!httpResponse.success || httpResponse.responseData == null) {
                            return;
                        }
                        CallInfoApi.CallInfoResponse response = (CallInfoApi.CallInfoResponse) httpResponse.responseData;
                        // An error status shows nothing, so the user gets neither a dialog nor a
                        // call.
                        if(!response.isStatusError()){

                            showCallDialog(context,response.phone,response.dialog_msg,response.handle_type);

                        }
                    }

                    @Override
                    public void completedResponse(IAPIRequest httpRequest, DataResponse httpResponse) {
                    }
                });
    }

    /**
     * 根据handle_type，弹出提示窗口
     */
    final void showCallDialog(final Context context, final String phone, ArrayList<String> dialog_msg, int handle_type) {
        // The phone number is the fallback title, and message lines replace it. ["Call seller?",
        // "Fees may apply"] gives that title and subtitle, while a null or empty list gives the
        // number and an empty subtitle. Lines after the second are ignored.
        String content = phone;
        String sub_content = "";

        if (dialog_msg != null && dialog_msg.size() > 0) {
            content = dialog_msg.get(0);
            if (dialog_msg.size() > 1) {
                sub_content = dialog_msg.get(1);
            }
        }

        // handle_type reuses BasePopupViewManager codes: 1 gives a confirm dialog and 10 a
        // countdown window; other values show nothing and place no call.
        switch (handle_type) {
            case BasePopupViewManager.SHOW_TYPE_ONE:
                BasePopupViewManager.getInstance().showConfirmDialog(context, content, sub_content, false, BaseYMTApp.getApp().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, BaseYMTApp.getApp().getResources().getString(R.string.call_out), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The call is placed only from the right button; the left button only
                        // dismisses.
                        CallPhoneUtil.call(context, phone);
                    }
                });
                break;
            case BasePopupViewManager.SHOW_TYPE_CALL_FLOAT:
                BasePopupViewManager.getInstance().showFloatWindowAutoDismiss(context,content,sub_content,COUNTDOWN_SECONDS,new PopupViewFloatWindow.ICommonPopupFloatWindowCountDown(){

                    @Override
                    public void onFinish() {
                        // The call is placed with no further user action once the countdown ends.
                        CallPhoneUtil.call(context,phone);
                    }
                });
                break;

            default:
                break;
        }
    }

    @Override
    public void setDialingNumber(String dialingNumber){
        this.dialingNumber = dialingNumber;
    }

    @Override
    public String getDialingNumber() {
        return dialingNumber;
    }

    @Override
    public String getIncomingCallNumber() {
        return incomingCallNumber;
    }

    @Override
    public void setIncomingCallNumber(String incomingCallNumber) {
        this.incomingCallNumber = incomingCallNumber;
    }

    public long getToCustomerId() {
        return toCustomerId;
    }

    public String getRelatedId() {
        return relatedId;
    }
}
