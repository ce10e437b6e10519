/*
 * Stand-in for the networkbench APM agent's click tracing (not served by any registry): keeps
 * the view of the click under way between enter and exit.
 */
package com.networkbench.agent.impl.instrumentation;

import android.view.View;

public class NBSEventTraceEngine {
    private static final ThreadLocal<View> currentClick = new ThreadLocal<View>();

    public static void onClickEventEnter(View view, Object listener) {
        currentClick.set(view);
    }

    public static void onClickEventExit() {
        currentClick.remove();
    }
}
