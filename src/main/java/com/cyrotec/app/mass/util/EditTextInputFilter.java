/*
 * An InputFilter that accepts or rejects each inserted chunk whole: text that fails
 * StringUtil.isValidChars is dropped, and a centred toast explains the limit.
 */
package com.cyrotec.app.mass.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import com.cyrotec.app.R;
import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.util.StringUtil;
import com.cyrotec.app.util.ToastUtil;

public class EditTextInputFilter implements  InputFilter{
    public EditTextInputFilter(){

    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // An empty source is a deletion, and returning "" lets it through.
        if(source == null || TextUtils.isEmpty(source)){
            return "";
        }

        if(!(StringUtil.isValidChars(source.toString()))){
            ToastUtil.showInCenter(BaseYMTApp.getApp().getString(R.string.valid_input_words_limit));
            return "";
        }

        // Returning the source unchanged accepts the edit as typed.
        return source;
    }
}
