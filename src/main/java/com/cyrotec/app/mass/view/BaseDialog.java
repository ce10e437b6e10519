package com.cyrotec.app.mass.view;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the app's own dialogs (the popups and the bid dialog): a Dialog with the theme each
 * subclass names.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
