/*
 * Declares thirty-one empty Activity subclasses nested in one holder class: one standard stub,
 * then ten each of single-top, single-task and single-instance stubs numbered 0 to 9. None has a
 * body, so each behaves as a plain Activity. What sets one stub apart from another is only its
 * class name and the manifest entry under that name.
 */
package com.cyrotec.app.dynamicload.stub;

import android.app.Activity;

/**
 * Placeholder activities declared in the host manifest. IntentResolver points plugin intents at
 * them by launch mode, and PluginInstrumentation creates the real plugin activity in their place,
 * so they only need to exist.
 */
public final class ActivityStub {

    /**
     * The only standard-mode stub, so any intent resolved to a standard stub lands on this one
     * class.
     */
    public static class Standard0 extends Activity {
    }

    /**
     * Ten single-top stubs, SingleTop0 to SingleTop9. Adding or renaming one means changing its
     * manifest declaration too, since Android only launches declared activities.
     */
    public static class SingleTop0 extends Activity {
    }

    public static class SingleTop1 extends Activity {
    }

    public static class SingleTop2 extends Activity {
    }

    public static class SingleTop3 extends Activity {
    }

    public static class SingleTop4 extends Activity {
    }

    public static class SingleTop5 extends Activity {
    }

    public static class SingleTop6 extends Activity {
    }

    public static class SingleTop7 extends Activity {
    }

    public static class SingleTop8 extends Activity {
    }

    public static class SingleTop9 extends Activity {
    }

    /**
     * SingleTask0 to SingleTask9, ten stubs built like the single-top ones.
     */
    public static class SingleTask0 extends Activity {
    }

    public static class SingleTask1 extends Activity {
    }

    public static class SingleTask2 extends Activity {
    }

    public static class SingleTask3 extends Activity {
    }

    public static class SingleTask4 extends Activity {
    }

    public static class SingleTask5 extends Activity {
    }

    public static class SingleTask6 extends Activity {
    }

    public static class SingleTask7 extends Activity {
    }

    public static class SingleTask8 extends Activity {
    }

    public static class SingleTask9 extends Activity {
    }

    /**
     * SingleInstance0 to SingleInstance9, the last group of ten.
     */
    public static class SingleInstance0 extends Activity {
    }

    public static class SingleInstance1 extends Activity {
    }

    public static class SingleInstance2 extends Activity {
    }

    public static class SingleInstance3 extends Activity {
    }

    public static class SingleInstance4 extends Activity {
    }

    public static class SingleInstance5 extends Activity {
    }

    public static class SingleInstance6 extends Activity {
    }

    public static class SingleInstance7 extends Activity {
    }

    public static class SingleInstance8 extends Activity {
    }

    public static class SingleInstance9 extends Activity {
    }
}
