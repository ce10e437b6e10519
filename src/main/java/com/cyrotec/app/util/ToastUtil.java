/*
 * Shows short or long toasts on the application context from BaseYMTApp, optionally centred or
 * placed at the top with a vertical offset, and can hide a toast early. Early closing uses
 * reflection. reflectionToast reads the toast's private mTN object and its hide method into static
 * fields, and closeToastQuickly then invokes that method. The two run in that order, and the
 * statics hold only the toast reflected last.
 */
package com.cyrotec.app.util;

import android.view.Gravity;
import android.widget.Toast;

import com.cyrotec.app.applicaiton.BaseYMTApp;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ToastUtil {

    private static Method hideMethod;
    private static Field field;
    private static Object obj;

    public static void show(CharSequence text) {
        if (text == null) {
            return;
        }
        // This is the only overload that catches failures from makeText or show, such as being
        // called on a thread without a Looper, and it just prints them.
        try {
            Toast.makeText(BaseYMTApp.getContext(), text, Toast.LENGTH_SHORT).show();

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void showLongTime(CharSequence text) {
        if (text == null) {
            return;
        }
        Toast.makeText(BaseYMTApp.getContext(), text, Toast.LENGTH_LONG).show();
    }

    public static void show(int resId) {
        // An unknown resId makes makeText throw Resources.NotFoundException, which is not caught
        // here.
        Toast.makeText(BaseYMTApp.getContext(), resId, Toast.LENGTH_SHORT).show();
    }


    public static void showInCenter(CharSequence text) {
        if (text == null) {
            return;
        }
        Toast toast = null;
        if (toast == null) {
            toast = Toast.makeText(BaseYMTApp.getContext(), text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 屏幕顶端显示，并可设置上偏移量
     */
    public static void showInTopYOffset(CharSequence text, int yOffset) {
        if (text == null) {
            return;
        }
        Toast toast = null;
        if (toast == null) {
            toast = Toast.makeText(BaseYMTApp.getContext(), text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        // yOffset shifts the toast down from the top edge, in pixels.
        toast.setGravity(Gravity.TOP, 0, yOffset);
        toast.show();
    }

    public static void showLongTimeInCenter(CharSequence text) {
        if (text == null) {
            return;
        }
        Toast toast = Toast.makeText(BaseYMTApp.getContext(), text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }


    /** 快速关闭Toast */
    public static void closeToastQuickly(Toast toast) {
        if (toast != null) {
            reflectionToast(toast);
            // hideMethod is null after failed reflection, so nothing is invoked. Errors from the
            // invocation are printed, not rethrown.
            if (hideMethod != null) {
                try {
                    hideMethod.invoke(obj, new Object[]{});
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** 反射获取Toast属性 */
    private static void reflectionToast(Toast toast) {
        try {
            // Any failure, such as a Toast with no mTN field, is printed and clears hideMethod and
            // obj, which makes closeToastQuickly do nothing.
            field = toast.getClass().getDeclaredField("mTN");
            field.setAccessible(true);
            obj = field.get(toast);
            hideMethod = obj.getClass().getDeclaredMethod("hide");
            hideMethod.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
            hideMethod = null;
            obj = null;
        }
    }
}
