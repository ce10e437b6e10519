package com.cyrotec.app.mass.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cyrotec.app.R;
import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.mass.interfaces.ICountDownUI;
import com.cyrotec.app.mass.pluginConnector.interfaces.IPhoneNumberManager;
import com.cyrotec.app.util.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The phone number of the login session: the verified number (kept in BaseAppPreferences), the
 * number being verified, the SMS code's sequence number and the resend countdown, which goes on
 * while the verification screens come and go.
 */
public class PhoneNumberManager implements IPhoneNumberManager {

    public static final String SMS_VERIFY_PAGE = "ymtpage://com.cyrotec.app.mass/sms_verify";
    private static final Uri SMS_INBOX = Uri.parse("content://sms/inbox");

    private static PhoneNumberManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long countDown;
    private long countDownStartTime;
    private ICountDownUI countDownUI;
    private String currentNumber = "";
    private String seqNo = "";
    private String captcha = "";

    private final Runnable countDownStep = new Runnable() {
        @Override
        public void run() {
            countDown--;
            if (countDown > 0) {
                if (countDownUI != null) {
                    countDownUI.onTick(countDown);
                }
                handler.postDelayed(this, 1000);
            } else {
                countDown = 0;
                ICountDownUI ui = countDownUI;
                countDownUI = null;
                if (ui != null) {
                    ui.onFinish();
                }
            }
        }
    };

    private PhoneNumberManager() {
    }

    public static synchronized PhoneNumberManager getInstance() {
        if (instance == null) {
            instance = new PhoneNumberManager();
        }
        return instance;
    }

    /**
     * Seconds left of the running countdown, 0 when none runs.
     */
    @Override
    public long getCountDownNumber() {
        return countDown;
    }

    /**
     * Counts down from start seconds, one step a second, on the main thread. A running countdown
     * is replaced.
     */
    @Override
    public void countDownVerification(long start, ICountDownUI ui) {
        handler.removeCallbacks(countDownStep);
        countDownUI = ui;
        countDown = start;
        if (countDown <= 0) {
            countDown = 0;
            countDownUI = null;
            if (ui != null) {
                ui.onFinish();
            }
            return;
        }
        countDownStartTime = System.currentTimeMillis();
        if (ui != null) {
            ui.onTick(countDown);
        }
        handler.postDelayed(countDownStep, 1000);
    }

    @Override
    public void cancelCountDwon() {
        handler.removeCallbacks(countDownStep);
        countDown = 0;
        countDownUI = null;
    }

    @Override
    public void setCurrentNumber(String verifiedPhoneNumber) {
        currentNumber = verifiedPhoneNumber == null ? "" : verifiedPhoneNumber;
    }

    @Override
    public String getCurrentNumber() {
        return currentNumber;
    }

    /**
     * An empty number removes the stored one (logout).
     */
    @Override
    public void setVerifiedPhoneNumber(String verifiedNumber) {
        BaseYMTApp.getApp().getAppPrefs().setVerifiedPhoneNumber(verifiedNumber);
    }

    /**
     * The code of the verification SMS received since the countdown started, read from the SMS
     * inbox: the first run of sms_captcha_digits digits in a message holding sms_keyword. "" when
     * there is none.
     */
    @Override
    public String getCaptcha() {
        if (!TextUtils.isEmpty(captcha) || countDownStartTime == 0) {
            return captcha;
        }
        Cursor cursor = null;
        try {
            Context context = BaseYMTApp.getContext();
            String keyword = context.getString(R.string.sms_keyword);
            int digits = Integer.parseInt(context.getString(R.string.sms_captcha_digits).trim());
            Pattern pattern = Pattern.compile("(?<!\\d)\\d{" + digits + "}(?!\\d)");
            cursor = context.getContentResolver().query(SMS_INBOX, new String[]{"body"},
                    "date >= ?", new String[]{String.valueOf(countDownStartTime)}, "date desc");
            while (cursor != null && cursor.moveToNext()) {
                String body = cursor.getString(0);
                if (body != null && body.contains(keyword)) {
                    Matcher matcher = pattern.matcher(body);
                    if (matcher.find()) {
                        captcha = matcher.group();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return captcha;
    }

    @Override
    public void clearCaptcha() {
        captcha = "";
        countDownStartTime = 0;
    }

    /**
     * A mobile number: 11 digits starting with 1, spaces the user typed aside.
     */
    @Override
    public boolean validatePhoneNumber(String userInputNumber) {
        return userInputNumber != null && StringUtil.isValidPhoneNumber(userInputNumber.replace(" ", ""));
    }

    @Override
    public String getSeqNo() {
        return seqNo;
    }

    @Override
    public void setSeqNo(String seqNo) {
        this.seqNo = seqNo == null ? "" : seqNo;
    }

    /**
     * Without a verified number, opens the SMS verification page (for a result of
     * KEY_REQUEST_CODE when context is an Activity) and returns true. Returns false when the
     * number is verified already.
     */
    @Override
    public boolean goes2SmsVerification(String desc, Context context) {
        if (hasPhoneNumberVerified()) {
            return false;
        }
        try {
            String url = SMS_VERIFY_PAGE + (TextUtils.isEmpty(desc) ? "" : "?desc=" + Uri.encode(desc));
            Intent intent = NativePageJumpManager.getInstance().getTargetIntent(context, url);
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, KEY_REQUEST_CODE);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (NativePageJumpManager.NullReturnException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public String getVerifiedPhoneNumber() {
        String number = BaseYMTApp.getApp().getAppPrefs().getVerifiedPhoneNumber();
        return number == null ? "" : number;
    }

    @Override
    public boolean hasPhoneNumberVerified() {
        return !TextUtils.isEmpty(getVerifiedPhoneNumber());
    }
}
