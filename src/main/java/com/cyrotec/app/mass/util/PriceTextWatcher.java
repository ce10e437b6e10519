/*
 * Filters price input as it is typed. afterTextChanged removes a leading space or non-digit,
 * removes the last character when ValidateUtils rejects the text, and otherwise cuts off digits
 * beyond two decimal places. A toast is shown for the first two cases. Subclasses override
 * afterPrice, which gets the filtered text, except when the whole text was a single space.
 */
package com.cyrotec.app.mass.util;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.cyrotec.app.R;
import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.util.ToastUtil;
import com.cyrotec.app.util.ValidateUtils;

/**
 * 价格输入框
 *
 */
public class PriceTextWatcher implements TextWatcher {

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String result = s.toString();
        int pointIndex = result.indexOf(".");
        if (!TextUtils.isEmpty(result) && result.equals(" ")) {//第一个字符不能输入空格
            s.delete(0, 1);
            ToastUtil.show(BaseYMTApp.getApp().getString(R.string.number_error));
        } else {
            // The trimmed text must start with a digit, but the deletion removes index 0 of the
            // untrimmed text. For " .", the space is removed first and the remaining "." is
            // removed on the next callback, because editing s calls this watcher again.
            if (!TextUtils.isEmpty(result) && (result.trim().isEmpty() || !checkFirstLetter(result.trim().charAt(0)))) {
                s.delete(0, 1);
                ToastUtil.show(BaseYMTApp.getApp().getString(R.string.number_error));
            } else if (!TextUtils.isEmpty(result) && !ValidateUtils.isPriceValidateInEdit(result)) {
                s.delete(result.length() - 1, result.length());
                ToastUtil.show(BaseYMTApp.getApp().getString(R.string.length_too_long));
            } else  if (pointIndex > 0 && result.length() - pointIndex - 1 > 2) {
                s.delete(pointIndex+3, result.length());
            }
            afterPrice(s.toString());
        }

    }

    /**
     * 第一个字符检测（不允许为.和空）
     */
    public boolean checkFirstLetter(char num) {
        boolean isNum = false;
        if (num >= '0' && num <= '9') {
            isNum = true;
        }
        return isNum;
    }

    public void afterPrice(String price) {

    }
}
