/*
 * Phone verification contract. It covers a countdown driven through an ICountDownUI, with a
 * cancel, and storage of the current and verified numbers. It also covers captcha and
 * sequence-number accessors and validation of user input. Finally, goes2SmsVerification takes a
 * description and a Context and reports a boolean.
 */
package com.cyrotec.app.mass.pluginConnector.interfaces;

import android.content.Context;

import com.cyrotec.app.mass.interfaces.ICountDownUI;

public interface IPhoneNumberManager {
    public long getCountDownNumber();

    public void countDownVerification(long start, ICountDownUI ui);

    public void cancelCountDwon();

    public void setCurrentNumber(String verifiedPhoneNumber);

    public String getCurrentNumber();

    public void setVerifiedPhoneNumber(String verifiedNumber);

    public final static String KEY_HAS_VERIFIED = "key_has_verified";
    public String getCaptcha();

    public void clearCaptcha();

    public boolean validatePhoneNumber(final String userInputNumber);

    public String getSeqNo();

    public void setSeqNo(String seqNo);

    public boolean goes2SmsVerification(String desc, Context context);

    public String getVerifiedPhoneNumber();


    public boolean hasPhoneNumberVerified();

    public static final int KEY_REQUEST_CODE = 1215;
}
