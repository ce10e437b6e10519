/*
 * Shows a centered, non-cancelable dialog with a title and an HTML-formatted description, and
 * closes it after a countdown. onCreate sizes the window, fills the two text views and starts the
 * timer, so the countdown runs from the first show rather than from construction. When the timer
 * finishes, it closes the dialog if it is still showing and then notifies the listener passed to
 * show(listener).
 */
package com.cyrotec.app.mass.view;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyrotec.app.R;
import com.cyrotec.app.applicaiton.BaseYMTApp;

public class PopupViewFloatWindow extends BaseDialog {
    private Context context;
    private String title;
    private String desc;
    /**
     * Requested countdown length in seconds; onCreate raises any value at or below
     * MIN_DURATION_SECONDS to that minimum.
     */
    private int duration;//倒计时
    private static final int MIN_DURATION_SECONDS = 2;//悬浮窗最小持续时间

    public PopupViewFloatWindow(Context context, String title, String desc, int duration) {
        super(context, R.style.ymt_dialog_fullscreen);
        this.context = context;
        this.title = title;
        this.desc = desc;
        this.duration = duration;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh LayoutParams replaces the window's attributes instead of copying them, so only
        // gravity and the fixed pixel size from the dimension resources are set here.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = BaseYMTApp.getApp().getResources().getDimensionPixelSize(R.dimen.px_628);
        layoutParams.height = BaseYMTApp.getApp().getResources().getDimensionPixelSize(R.dimen.px_346);
        this.getWindow().setAttributes(layoutParams);
        setContentView(View.inflate(BaseYMTApp.getApp(),
                R.layout.popup_view_float_window, null));

        ((TextView) findViewById(R.id.tv_popup_type_float_window_title))
                .setText(title);
        ((TextView) findViewById(R.id.tv_popup_type_float_window_desc))
                .setText(Html.fromHtml(desc));

        // Back presses cannot close the dialog, so closing is left to the timer's onFinish.
        this.setCancelable(false);
        // Example: a duration of 5 gives 5 s, while 2, 0 or a negative value gives 2 s. The timer
        // takes milliseconds and ticks every second.
        int seconds = duration > MIN_DURATION_SECONDS ? duration : MIN_DURATION_SECONDS ;
        new FlowWindowCountDownTimer(seconds * 1000, 1000).start();

    }

    /**
     * show() runs before the listener is stored. This works because onFinish fires at least
     * MIN_DURATION_SECONDS later, after the field is set.
     */
    public void show(ICommonPopupFloatWindowCountDown listener) {
        show();
        this.countDownListener = listener;
    }

    private ICommonPopupFloatWindowCountDown countDownListener;


    private class FlowWindowCountDownTimer extends CountDownTimer {
        public FlowWindowCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        /**
         * The dialog is dismissed before the listener runs, so the listener sees it already
         * closed. Any exception from either step is printed and swallowed.
         */
        @Override
        public void onFinish() {
            try {
                if (isShowing()) {
                    dismiss();
                }
                if (countDownListener != null) {
                    countDownListener.onFinish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface ICommonPopupFloatWindowCountDown {
        void onFinish();
    }
}
