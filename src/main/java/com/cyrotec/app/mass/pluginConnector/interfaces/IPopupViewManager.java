/*
 * Popup contract that shows confirm and link dialogs with separate confirm and cancel labels and
 * listeners. It also shows a self-dismissing float window and displays a CommonPopupEntity. Each
 * show method except showPopupView returns the created view to the caller.
 */
package com.cyrotec.app.mass.pluginConnector.interfaces;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.cyrotec.app.mass.apiEntity.CommonPopupEntity;
import com.cyrotec.app.mass.view.PopupViewConfirmDialog;
import com.cyrotec.app.mass.view.PopupViewFloatWindow;
import com.cyrotec.app.mass.view.PopupViewLinkDialog;

public interface IPopupViewManager {
    PopupViewConfirmDialog showConfirmDialog(Context context, String title, String msg, boolean showCancel, String
            confirmTxt, DialogInterface.OnClickListener confirmListener, String cancelTxt, DialogInterface
                                                     .OnClickListener cancelListener);

    PopupViewLinkDialog showLinkDialog(Context context, String accountStatusName, String linkString, String
            bottomButtonLabel, DialogInterface.OnClickListener confirmListener, String cancelTxt,
                                       DialogInterface.OnClickListener cancelListener);

    /**
     * Returns the window to the caller; duration and the countDown callback govern its automatic
     * dismissal.
     */
    public PopupViewFloatWindow showFloatWindowAutoDismiss(Context context, String resUrl, String
            actionUrl, int duration, PopupViewFloatWindow.ICommonPopupFloatWindowCountDown countDown);

    void showPopupView(CommonPopupEntity popupData);

    /**
     * Returns a plain Dialog rather than one of the custom popup types.
     */
    Dialog showComplainDialog(Context context, int supply_id, int i, String type);
}
