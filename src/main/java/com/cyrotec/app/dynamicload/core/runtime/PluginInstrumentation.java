/*
 * Replaces the process's ActivityThread instrumentation with a wrapper that forwards to the
 * original Instrumentation while steering activity launches and creation toward plugin code.
 * Outgoing launches pass through IntentResolver.resolveIntent before the base execStartActivity
 * overload is invoked by reflection. An ActivityNotFoundException may be retried once with an
 * intent supplied by the registered listener. When an activity is created, newActivity swaps in
 * the plugin's class loader or class where the intent asks for it, then gives host-package
 * activities the plugin resources. Lifecycle callbacks are forwarded, most of them wrapped so that
 * failures reach the optional crash handler. hook must run first, because it sets both the
 * singleton and the base instance.
 */
package com.cyrotec.app.dynamicload.core.runtime;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.Instrumentation;
import android.app.UiAutomation;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyrotec.app.dynamicload.ICrashHandler;
import com.cyrotec.app.dynamicload.IOnActivityNotFoundListener;
import com.cyrotec.app.dynamicload.PluginHelper;
import com.cyrotec.app.dynamicload.core.ActivityThreadHelper;
import com.cyrotec.app.dynamicload.core.IntentResolver;
import com.cyrotec.app.dynamicload.core.PluginLoader;
import com.cyrotec.app.dynamicload.core.PluginManager2;
import com.cyrotec.app.dynamicload.reflect.ReflectUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 为Activity的各种行为提供hook，保证Activity运行在正确的classloader和resource环境下
 */
public class PluginInstrumentation extends Instrumentation {

    /**
     * Returns the wrapper created by the latest hook call that installed one. It is null until
     * hook has replaced the ActivityThread field.
     */
    public static PluginInstrumentation getInstance() {
        return pluginInstance;
    }

    /**
     * Gets the current ActivityThread by reflection and reads its mInstrumentation. Only when that
     * is not already a PluginInstrumentation does it build a new wrapper around it and write the
     * wrapper back, so repeated calls leave a single layer. The given context becomes hostContext,
     * whose package name later decides which activities receive plugin resources.
     */
    public static void hook(Context context) {
        long start = SystemClock.currentThreadTimeMillis();
        Object activityThread = ReflectUtils.invokeStatic(ActivityThreadHelper.getActivityThreadClass(), "currentActivityThread", new Object[0]);
        // 设置Instrumentation，会被inject多次
        Instrumentation mainInstrumentation = (Instrumentation) ReflectUtils.getField(activityThread, "mInstrumentation");
        // The instanceof test stops the wrapper from wrapping itself. On the first call the
        // platform Instrumentation is found and wrapped; on a later call the field already holds a
        // PluginInstrumentation, so nothing changes.
        if (!(mainInstrumentation instanceof PluginInstrumentation)) {
            pluginInstance = new PluginInstrumentation();
            pluginInstance.baseInstrumentation = mainInstrumentation;
            pluginInstance.hostContext = context;
            try {
                // This runs before installation. If the base is some other Instrumentation
                // subclass that holds a PluginInstrumentation in a field, the delegate becomes
                // that inner wrapper's base, so two plugin layers are not chained. Failures are
                // only printed, so installation still goes ahead.
                unwrapInstrumentation();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // From here on, the ActivityThread routes activity launches and lifecycle calls
            // through pluginInstance.
            ReflectUtils.setField(activityThread, "mInstrumentation", pluginInstance);
            new StringBuilder().append("Instrumentation install use time: ").append((SystemClock.currentThreadTimeMillis() - start));
        }
    }

    /**
     * Singleton set by hook. It is overwritten each time hook installs a new wrapper.
     */
    private static PluginInstrumentation pluginInstance;

    /**
     * Method name used to look up the non-public execStartActivity overloads of Instrumentation by
     * reflection, since they cannot be called directly.
     */
    private static final String EXEC_START_ACTIVITY_METHOD = "execStartActivity";
    /**
     * Target of every forwarded call. hook assigns it, and unwrapInstrumentation may replace it
     * with the base of a nested wrapper.
     */
    private Instrumentation baseInstrumentation;

    /**
     * Only its package name is read, in applyPluginResources, to choose which activities get
     * plugin resources.
     */
    private Context hostContext;
    /**
     * A value of 0 allows one retry after ActivityNotFoundException. It is set to 1 just before
     * the single recursive retry and reset to 0 in each finally block.
     */
    private int retryFlag = 0;
    /**
     * Consulted at most once per launch when the base reports ActivityNotFoundException; it
     * returns the intent to retry with.
     */
    private IOnActivityNotFoundListener activityNotFoundListener;
    /**
     * Optional. When its handleException returns true, the wrapped call swallows the error instead
     * of rethrowing it.
     */
    private ICrashHandler crashHandler;


    /**
     * When the base is exactly Instrumentation there are no wrapper fields to search, so only
     * subclasses are inspected. It scans the fields declared by the base's own class, not
     * inherited ones, and stops at the first that holds a PluginInstrumentation, taking that
     * wrapper's base as the delegate. Fields that cannot be read are printed and skipped.
     */
    private static void unwrapInstrumentation() {
        Instrumentation baseInstrumentation = pluginInstance.baseInstrumentation;
        if (baseInstrumentation.getClass() != Instrumentation.class) {
            Field[] fields = baseInstrumentation.getClass().getDeclaredFields();
            for (Field field : fields) {
                try {
                    field.setAccessible(true);
                    Object field_obj = field.get(baseInstrumentation);
                    if (field_obj instanceof PluginInstrumentation) {
                        pluginInstance.baseInstrumentation = ((PluginInstrumentation) field_obj).baseInstrumentation;
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 当activity找不到时，触发回调
     */
    public void setOnActivityNotFound(IOnActivityNotFoundListener activityNotFoundListener) {
        // Passing null turns off the retry path in every execStartActivity overload.
        this.activityNotFoundListener = activityNotFoundListener;
    }

    /**
     * 设置异常处理器
     */
    public void setCrashHadnler(ICrashHandler handler) {
        // Passing null makes onException return false, so every wrapped failure is rethrown as a
        // RuntimeException.
        this.crashHandler = handler;
    }

    /**
     * Prints the error, then returns true only when a handler is set and reports the error as
     * handled. Callers rethrow when it returns false, and return null or skip the call when it
     * returns true.
     */
    public boolean onException(Throwable e) {
        e.printStackTrace();
        return crashHandler != null && crashHandler.handleException(e);
    }

    /**
     * 所有的startActivity都会调用到
     */
    public ActivityResult execStartActivity(
            Context who, IBinder contextThread, IBinder token, Activity target, Intent intent, int requestCode) {
        new StringBuilder().append("execStartActivity 1: ").append(intent.getComponent());

        // The intent is resolved before the base call, so the platform receives the resolved form.
        // The caller's intent is not passed on.
        Intent newIntent = IntentResolver.resolveIntent(intent);
        long start = SystemClock.currentThreadTimeMillis();
        try {
            // The overload matching this signature is looked up on every call. Invoking it on
            // baseInstrumentation runs the platform's own launch path. An exception thrown by the
            // launch arrives wrapped in InvocationTargetException, which is why the checks below
            // look at e.getCause().
            Method execStartActivity = Instrumentation.class.getDeclaredMethod(EXEC_START_ACTIVITY_METHOD, Context.class,
                    IBinder.class, IBinder.class, Activity.class,
                    Intent.class, int.class);
            return (ActivityResult) execStartActivity.invoke(
                    baseInstrumentation,
                    who, contextThread, token, target, newIntent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
            // A retry needs three things: this is the first attempt, the cause is
            // ActivityNotFoundException, and a listener is set. For example, a launch of an
            // unknown component throws; the listener returns a fallback intent; retryFlag becomes
            // 1, so a second failure goes to onException instead of recursing again.
            if (retryFlag == 0 && e.getCause() instanceof ActivityNotFoundException && activityNotFoundListener != null) {
                newIntent = activityNotFoundListener.onActivityNotFound(newIntent);
                retryFlag = 1;
                // The recursive call resolves the listener's intent through IntentResolver again
                // before invoking the base.
                return execStartActivity(who, contextThread, token, target, newIntent, requestCode);
            }
            // If the handler does not accept the error, the cause is rethrown wrapped. For a
            // failure inside the reflective call, that cause is the exception thrown by the launch
            // itself. Otherwise null is returned as the activity result.
            if (!onException(e)) throw new RuntimeException(e.getCause());
            return null;
        } finally {
            // Runs after success, failure and the nested retry alike, so the next launch again
            // gets its one retry.
            retryFlag = 0;
            new StringBuilder().append("execStartActivity use time: ").append((SystemClock.currentThreadTimeMillis() - start));
        }
    }

    /**
     * Same flow as the overload above, with launch options passed through unchanged to the base.
     */
    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Activity target,
                                            Intent intent, int requestCode, Bundle options) {
        new StringBuilder().append("execStartActivity 2: ").append(intent.getComponent());

        // For this one activity class name, the original component is stored in the intent under
        // the plugin extra key. The component is then pointed at the host package with the same
        // class name, before resolution. newActivity(ClassLoader, String, Intent) checks the same
        // class name and takes the class loader from the intent.
        if (intent.getComponent() != null && intent.getComponent().getClassName().equals("com.duanqu.qupai.ui.render.RenderProgressActivity")) {
            intent.putExtra("com.cyrotec.app.ymtplugin", intent.getComponent());
            intent.setComponent(new ComponentName(PluginManager2.hostContext, intent.getComponent().getClassName()));
        }
        // Resolution happens after that rewrite, so IntentResolver sees the host-package
        // component.
        Intent newIntent = IntentResolver.resolveIntent(intent);
        long start = SystemClock.currentThreadTimeMillis();
        try {
            Method execStartActivity = Instrumentation.class.getDeclaredMethod(EXEC_START_ACTIVITY_METHOD, Context.class,
                    IBinder.class, IBinder.class, Activity.class,
                    Intent.class, int.class, Bundle.class);
            return (ActivityResult) execStartActivity.invoke(
                    baseInstrumentation,
                    who, contextThread, token, target, newIntent, requestCode, options);
        } catch (Exception e) {
            e.printStackTrace();

            if (retryFlag == 0 && e.getCause() instanceof ActivityNotFoundException && activityNotFoundListener != null) {
                newIntent = activityNotFoundListener.onActivityNotFound(newIntent);
                retryFlag = 1;
                return execStartActivity(who, contextThread, token, target, newIntent, requestCode, options);
            }
            if (!onException(e)) throw new RuntimeException(e.getCause());
            return null;
        } finally {
            retryFlag = 0;
            new StringBuilder().append("execStartActivity use time: ").append((SystemClock.currentThreadTimeMillis() - start));
        }
    }

    /**
     * Overload whose target is given as a String instead of an Activity. The resolve, invoke,
     * retry and handler flow is the same as above.
     */
    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, String target,
                                            Intent intent, int requestCode, Bundle options) {
        new StringBuilder().append("execStartActivity 3: ").append(intent.getComponent());
        Intent newIntent = IntentResolver.resolveIntent(intent);

        long start = SystemClock.currentThreadTimeMillis();
        try {
            Method execStartActivity = Instrumentation.class.getDeclaredMethod(EXEC_START_ACTIVITY_METHOD, Context.class,
                    IBinder.class, IBinder.class, String.class,
                    Intent.class, int.class, Bundle.class);
            return (ActivityResult) execStartActivity.invoke(
                    baseInstrumentation,
                    who, contextThread, token, target, newIntent, requestCode, options);
        } catch (Exception e) {
            e.printStackTrace();
            if (retryFlag == 0 && e.getCause() instanceof ActivityNotFoundException && activityNotFoundListener != null) {
                newIntent = activityNotFoundListener.onActivityNotFound(newIntent);
                retryFlag = 1;
                return execStartActivity(who, contextThread, token, target, newIntent, requestCode, options);
            }
            if (!onException(e)) throw new RuntimeException(e.getCause());
            return null;
        } finally {
            retryFlag = 0;
            new StringBuilder().append("execStartActivity use time: ").append((SystemClock.currentThreadTimeMillis() - start));
        }
    }


    /**
     * Overload for launches from a Fragment without options. It uses the same single-retry and
     * handler flow.
     */
    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Fragment target,
                                            Intent intent, int requestCode) {
        new StringBuilder().append("execStartActivity 4: ").append(intent.getComponent());
        Intent newIntent = IntentResolver.resolveIntent(intent);
        long start = SystemClock.currentThreadTimeMillis();
        try {
            Method execStartActivity = Instrumentation.class.getDeclaredMethod(EXEC_START_ACTIVITY_METHOD, Context.class,
                    IBinder.class, IBinder.class, Fragment.class,
                    Intent.class, int.class);
            return (ActivityResult) execStartActivity.invoke(
                    baseInstrumentation,
                    who, contextThread, token, target, newIntent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
            if (retryFlag == 0 && e.getCause() instanceof ActivityNotFoundException && activityNotFoundListener != null) {
                newIntent = activityNotFoundListener.onActivityNotFound(newIntent);
                retryFlag = 1;
                return execStartActivity(who, contextThread, token, target, newIntent, requestCode);
            }
            if (!onException(e)) throw new RuntimeException(e.getCause());
            return null;
        } finally {
            retryFlag = 0;
            new StringBuilder().append("execStartActivity use time: ").append((SystemClock.currentThreadTimeMillis() - start));
        }
    }

    /**
     * Overload for launches from a Fragment with options. It uses the same flow, and options go to
     * the base unchanged.
     */
    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Fragment target,
                                            Intent intent, int requestCode, Bundle options) {
        new StringBuilder().append("execStartActivity 5: ").append(intent.getComponent());
        Intent newIntent = IntentResolver.resolveIntent(intent);

        long start = SystemClock.currentThreadTimeMillis();
        try {
            Method execStartActivity = Instrumentation.class.getDeclaredMethod(EXEC_START_ACTIVITY_METHOD, Context.class,
                    IBinder.class, IBinder.class, Fragment.class,
                    Intent.class, int.class, Bundle.class);
            return (ActivityResult) execStartActivity.invoke(baseInstrumentation, who, contextThread, token, target, newIntent,
                    requestCode, options);
        } catch (Exception e) {
            e.printStackTrace();
            if (retryFlag == 0 && e.getCause() instanceof ActivityNotFoundException && activityNotFoundListener != null) {
                newIntent = activityNotFoundListener.onActivityNotFound(newIntent);
                retryFlag = 1;
                return execStartActivity(who, contextThread, token, target, newIntent, requestCode, options);
            }
            //noinspection ConstantConditions
            if (!onException(e)) throw new RuntimeException(e.getCause());
            return null;
        } finally {
            retryFlag = 0;
            new StringBuilder().append("execStartActivity use time: ").append((SystemClock.currentThreadTimeMillis() - start));
        }
    }


    /**
     * When the intent carries the plugin extra, parseIntent recovers the real intent. The class is
     * then loaded with the class loader of the plugin package named by that component's package.
     * If the class is not found, the error is printed and the class passed in is kept. The
     * activity is always built with PluginManager2.hostContext instead of the context passed in.
     */
    @Override
    public Activity newActivity(Class<?> clazz, Context context, IBinder token,
                                Application application, Intent intent, ActivityInfo info, CharSequence title,
                                Activity parent, String id, Object lastNonConfigurationInstance) {
        new StringBuilder().append("newActivity 1").append(clazz.getName());
        try {

            Class<?> newClazz = clazz;
            Intent newIntent = intent;

            if (intent.getParcelableExtra("com.cyrotec.app.ymtplugin") != null) {
                PluginHelper pluginHelper = PluginHelper.getInstance();
                newIntent = IntentResolver.parseIntent(intent);
                ComponentName component = newIntent.getComponent();
                if (component != null) {
                    try {
                        newClazz = pluginHelper.getPluginPackage(component.getPackageName()).getClassLoader().loadClass(component.getClassName());
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }

            // newIntent is still the caller's intent when the extra was absent, so ordinary
            // activities are created exactly as requested.
            Activity activity = baseInstrumentation.newActivity(newClazz, PluginManager2.hostContext, token,
                    application, newIntent, info, title, parent, id, lastNonConfigurationInstance);
            // Runs after construction, so the mResources field it sets is the one on the new
            // activity.
            applyPluginResources(activity);
            return activity;
        } catch (Throwable e) {
            e.printStackTrace();
            // Any failure goes to the handler. If the handler accepts it, this method returns null
            // instead of throwing.
            if (!onException(e)) throw new RuntimeException(e);
        }
        return null;
    }

    /**
     * Picks activities by class-name prefix. A class whose name starts with the host package name
     * gets PluginManager2.pluginResources written into mResources by reflection; other classes
     * keep their resources. With host package "com.example.host", the class
     * "com.example.host.ui.Main" is changed and "org.other.Main" is not.
     */
    private void applyPluginResources(Activity activity) {
        String pck = activity.getClass().getName();
        if (pck.startsWith(hostContext.getPackageName()))
            ReflectUtils.setField(activity, "mResources", PluginManager2.pluginResources);
    }

    /**
     * The special class name reads its class loader from the plugin package that IntentResolver
     * extracts from the intent. The intent is then parsed. If the class is a stub class, or the
     * intent carries the plugin extra, the real component's class name and its plugin class loader
     * replace the requested ones.
     */
    @Override
    public Activity newActivity(ClassLoader cl, String className,
                                Intent intent) {
        Activity activity;
        try {
            if (className.equals("com.duanqu.qupai.ui.render.RenderProgressActivity")) {
                cl = IntentResolver.extractPluginPackage(intent).getClassLoader();
            }

            // Exceptions in this rewrite are silently dropped, so creation falls back to whatever
            // cl and className hold at that point. intent has already been replaced by the parsed
            // intent if parseIntent succeeded.
            try {
                intent = IntentResolver.parseIntent(intent);
                // For example, a stub class "com.cyrotec.app.dynamicload.stub.X" whose parsed
                // intent names plugin package P and class C leads to C being loaded through P's
                // class loader.
                if (className.startsWith("com.cyrotec.app.dynamicload.stub.")
                        || intent.getParcelableExtra("com.cyrotec.app.ymtplugin") != null) {
                    PluginHelper pluginHelper = PluginHelper.getInstance();
                    ComponentName component = intent.getComponent();
                    className = component.getClassName();
                    cl = pluginHelper.getPluginPackage(component.getPackageName()).getClassLoader();
                }
            } catch (Exception e) {
            }

            // The base creates the instance, and applyPluginResources then adjusts host-package
            // classes as in the other newActivity.
            activity = baseInstrumentation.newActivity(cl, className, intent);
            applyPluginResources(activity);
        } catch (Throwable e) {
            e.printStackTrace();
            if (e instanceof ClassNotFoundException) {
                // A missing class is rethrown with the intent's component appended, so the log
                // shows which package was searched. This intent may already be the parsed one.
                e = new ClassNotFoundException(e.getMessage() + " on package: " + intent.getComponent(), e);
            }

            if (!onException(e)) throw new RuntimeException(e);
            activity = null;
        }
        return activity;
    }

    /**
     * Perform calling of an activity's {@link Activity#onCreate}
     * method.  The default implementation simply calls through to that method.
     *
     * @param activity The Activity being created.
     * @param icicle   The previously frozen state (or null) to pass through to onCreate().
     */
    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle) {
        try {
            // The activity is prepared through PluginLoader before its own onCreate runs. If the
            // handler accepts an error from either step, onCreate is skipped without throwing.
            prepareActivity(activity);
            baseInstrumentation.callActivityOnCreate(activity, icicle);
        } catch (Throwable e) {
            if (!onException(e)) throw new RuntimeException(e);
        }
    }

    /**
     * Static helper shared by both callActivityOnCreate overloads, so the two variants prepare the
     * activity the same way.
     */
    private static void prepareActivity(Activity activity) {
        PluginLoader.applyPluginActivity(activity);
    }


    /**
     * Perform calling of an activity's {@link Activity#onCreate}
     * method.  The default implementation simply calls through to that method.
     *
     * @param activity        The Activity being created.
     * @param icicle          The previously frozen state (or null) to pass through to onCreate().
     * @param persistentState The previously persisted state (or null)
     */
    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle,
                                     PersistableBundle persistentState) {

        try {
            // Same preparation as the overload without a persistent state.
            prepareActivity(activity);
            baseInstrumentation.callActivityOnCreate(activity, icicle, persistentState);
        } catch (Throwable e) {
            if (!onException(e)) throw new RuntimeException(e);
        }

    }

    /**
     * Perform calling of an activity's {@link Activity#onDestroy} method.  The
     * default implementation simply calls through to that method.
     *
     * @param activity The activity being destroyed.
     */
    @Override
    public void callActivityOnDestroy(Activity activity) {
        try {
            // IntentResolver.init is called on every activity destruction, before onDestroy is
            // forwarded.
            IntentResolver.init();
            baseInstrumentation.callActivityOnDestroy(activity);
        } catch (Throwable e) {
            if (!onException(e)) throw new RuntimeException(e);
        }
    }

    /**
     * Perform calling of an activity's {@link Activity#onRestoreInstanceState}
     * method.  The default implementation simply calls through to that method.
     *
     * @param activity The Activity being restored.
     * @param savedInstanceState The previously saved state being restored.
     */
    @Override
    public void callActivityOnRestoreInstanceState(Activity activity,
                                                   Bundle savedInstanceState) {
        // Each lifecycle forward from here on uses the same pattern: forward to the base, send any
        // Throwable to onException, and rethrow only when the handler does not accept it.
        try {
            baseInstrumentation.callActivityOnRestoreInstanceState(activity, savedInstanceState);
        } catch (Throwable e) {
            if (!onException(e)) throw new RuntimeException(e);
        }
    }

    /**
     * Perform calling of an activity's {@link Activity#onRestoreInstanceState}
     * method.  The default implementation simply calls through to that method.
     *
     * @param activity The Activity being restored.
     * @param savedInstanceState The previously saved state being restored.
     * @param persistentState The previously persisted state (or null)
     */
    @Override
    public void callActivityOnRestoreInstanceState(Activity activity,
                                                   Bundle savedInstanceState, PersistableBundle persistentState) {
        try {
            // Forwarded unchanged. The persistent state is passed through as given, possibly null.
            baseInstrumentation.callActivityOnRestoreInstanceState(activity, savedInstanceState, persistentState);
        } catch (Throwable e) {
            if (!onException(e)) throw new RuntimeException(e);
        }
    }

    /**
     * Perform calling of an activity's {@link Activity#onPostCreate} method.
     * The default implementation simply calls through to that method.
     *
     * @param activity The Activity being created.
     * @param icicle The previously frozen state (or null) to pass through to
     * onPostCreate().
     */
    @Override
    public void callActivityOnPostCreate(Activity activity, Bundle icicle) {
        try {
            // No plugin-specific work happens at post-create; only the error handling is added.
            baseInstrumentation.callActivityOnPostCreate(activity, icicle);
        } catch (Throwable e) {
            if (!onException(e)) throw new RuntimeException(e);
        }
    }

    /**
     * Perform calling of an activity's {@link Activity#onPostCreate} method.
     * The default implementation simply calls through to that method.
     *
     * @param activity The Activity being created.
     * @param icicle The previously frozen state (or null) to pass through to
     * @param persistentState The previously persisted state (or null)
     */
    @Override
    public void callActivityOnPostCreate(Activity activity, Bundle icicle,
                                         PersistableBundle persistentState) {
        try {
            baseInstrumentation.callActivityOnPostCreate(activity, icicle, persistentState);
        } catch (Throwable e) {
            if (!onException(e)) throw new RuntimeException(e);
        }
    }

    @Override
    public void callActivityOnNewIntent(Activity activity, Intent intent) {
        try {
            // The new intent is forwarded as received, without IntentResolver parsing.
            baseInstrumentation.callActivityOnNewIntent(activity, intent);
        } catch (Throwable e) {
            if (!onException(e)) throw new RuntimeException(e);
        }
    }

    /**
     * Perform calling of an activity's {@link Activity#onStart} method.  The
     * default implementation simply calls through to that method.
     *
     * @param activity The activity being started.
     */
    @Override
    public void callActivityOnStart(Activity activity) {
        try {
            // Wrapped like the other lifecycle forwards. If the handler accepts an error, the
            // start callback returns normally.
            baseInstrumentation.callActivityOnStart(activity);
        } catch (Throwable e) {
            if (!onException(e)) throw new RuntimeException(e);
        }
    }

    /**
     * Perform calling of an activity's {@link Activity#onRestart} method.  The
     * default implementation simply calls through to that method.
     *
     * @param activity The activity being restarted.
     */
    @Override
    public void callActivityOnRestart(Activity activity) {
        try {
            // Same wrapping. A handled error means the restart completes without throwing.
            baseInstrumentation.callActivityOnRestart(activity);
        } catch (Throwable e) {
            if (!onException(e)) throw new RuntimeException(e);
        }
    }

    /**
     * Perform calling of an activity's {@link Activity#onResume} method.  The
     * default implementation simply calls through to that method.
     *
     * @param activity The activity being resumed.
     */
    @Override
    public void callActivityOnResume(Activity activity) {
        try {
            // Same wrapping as the neighbouring lifecycle forwards.
            baseInstrumentation.callActivityOnResume(activity);
        } catch (Throwable e) {
            if (!onException(e)) throw new RuntimeException(e);
        }
    }

    @Override
    public void callActivityOnStop(Activity activity) {
        try {
            // Same wrapping as the neighbouring lifecycle forwards.
            baseInstrumentation.callActivityOnStop(activity);
        } catch (Throwable e) {
            if (!onException(e)) throw new RuntimeException(e);
        }
    }

    @Override
    public void callActivityOnSaveInstanceState(Activity activity, Bundle outState) {
        // Unlike most lifecycle calls, the save-state forwards are not wrapped, so their
        // exceptions reach the caller directly.
        baseInstrumentation.callActivityOnSaveInstanceState(activity, outState);
    }

    @Override
    public void callActivityOnSaveInstanceState(Activity activity, Bundle outState,
                                                PersistableBundle outPersistentState) {
        // Also unwrapped. Both state bundles go to the base as given.
        baseInstrumentation.callActivityOnSaveInstanceState(activity, outState, outPersistentState);
    }

    @Override
    public void callActivityOnPause(Activity activity) {
        try {
            // Wrapped like onResume and onStop, with errors passed to onException.
            baseInstrumentation.callActivityOnPause(activity);
        } catch (Throwable e) {
            if (!onException(e)) throw new RuntimeException(e);
        }
    }

    @Override
    public void callActivityOnUserLeaving(Activity activity) {
        // Not wrapped, so exceptions propagate to the caller.
        baseInstrumentation.callActivityOnUserLeaving(activity);
    }

    @Override
    public void onCreate(Bundle arguments) {
        // From here on, the instrumentation-level calls are forwarded unchanged, so the base keeps
        // its own test, monitor and profiling behaviour.
        baseInstrumentation.onCreate(arguments);
    }

    @Override
    public void start() {
        baseInstrumentation.start();
    }

    @Override
    public void onStart() {
        baseInstrumentation.onStart();
    }

    /**
     * This two-argument override goes straight to the base. It is separate from the one-argument
     * onException above, which consults crashHandler.
     */
    @Override
    public boolean onException(Object obj, Throwable e) {
        return baseInstrumentation.onException(obj, e);
    }

    @Override
    public void sendStatus(int resultCode, Bundle results) {
        baseInstrumentation.sendStatus(resultCode, results);
    }

    @Override
    public void finish(int resultCode, Bundle results) {
        baseInstrumentation.finish(resultCode, results);
    }

    @Override
    public void setAutomaticPerformanceSnapshots() {
        baseInstrumentation.setAutomaticPerformanceSnapshots();
    }

    @Override
    public void startPerformanceSnapshot() {
        baseInstrumentation.startPerformanceSnapshot();
    }

    @Override
    public void endPerformanceSnapshot() {
        baseInstrumentation.endPerformanceSnapshot();
    }

    @Override
    public void onDestroy() {
        baseInstrumentation.onDestroy();
    }

    @Override
    public Context getContext() {
        // Returns the base's context, not hostContext.
        return baseInstrumentation.getContext();
    }

    @Override
    public ComponentName getComponentName() {
        return baseInstrumentation.getComponentName();
    }

    @Override
    public Context getTargetContext() {
        return baseInstrumentation.getTargetContext();
    }

    @Override
    public boolean isProfiling() {
        return baseInstrumentation.isProfiling();
    }

    @Override
    public void startProfiling() {
        baseInstrumentation.startProfiling();
    }

    @Override
    public void stopProfiling() {
        baseInstrumentation.stopProfiling();
    }

    @Override
    public void setInTouchMode(boolean inTouch) {
        baseInstrumentation.setInTouchMode(inTouch);
    }

    @Override
    public void waitForIdle(Runnable recipient) {
        baseInstrumentation.waitForIdle(recipient);
    }

    @Override
    public void waitForIdleSync() {
        baseInstrumentation.waitForIdleSync();
    }

    @Override
    public void runOnMainSync(Runnable runner) {
        baseInstrumentation.runOnMainSync(runner);
    }

    @Override
    public Activity startActivitySync(Intent intent) {
        // Synchronous starts are forwarded unchanged to the base.
        return baseInstrumentation.startActivitySync(intent);
    }

    @Override
    public void addMonitor(ActivityMonitor monitor) {
        // Monitors are registered on the base instance, so waits and hit checks below see the same
        // monitors.
        baseInstrumentation.addMonitor(monitor);
    }

    @Override
    public ActivityMonitor addMonitor(IntentFilter filter, ActivityResult result,
                                      boolean block) {
        return baseInstrumentation.addMonitor(filter, result, block);
    }

    @Override
    public ActivityMonitor addMonitor(String cls, ActivityResult result, boolean block) {
        return baseInstrumentation.addMonitor(cls, result, block);
    }

    @Override
    public boolean checkMonitorHit(ActivityMonitor monitor, int minHits) {
        return baseInstrumentation.checkMonitorHit(monitor, minHits);
    }

    @Override
    public Activity waitForMonitor(ActivityMonitor monitor) {
        return baseInstrumentation.waitForMonitor(monitor);
    }

    @Override
    public Activity waitForMonitorWithTimeout(ActivityMonitor monitor,
                                              long timeOut) {
        return baseInstrumentation.waitForMonitorWithTimeout(monitor, timeOut);
    }

    @Override
    public void removeMonitor(ActivityMonitor monitor) {
        baseInstrumentation.removeMonitor(monitor);
    }

    @Override
    public boolean invokeMenuActionSync(Activity targetActivity, int id, int flag) {
        return baseInstrumentation.invokeMenuActionSync(targetActivity, id, flag);
    }

    @Override
    public boolean invokeContextMenuAction(Activity targetActivity, int id, int flag) {
        return baseInstrumentation.invokeContextMenuAction(targetActivity, id, flag);
    }

    @Override
    public void sendStringSync(String text) {
        baseInstrumentation.sendStringSync(text);
    }

    @Override
    public void sendKeySync(KeyEvent event) {
        baseInstrumentation.sendKeySync(event);
    }

    @Override
    public void sendKeyDownUpSync(int key) {
        baseInstrumentation.sendKeyDownUpSync(key);
    }

    @Override
    public void sendCharacterSync(int keyCode) {
        baseInstrumentation.sendCharacterSync(keyCode);
    }

    @Override
    public void sendPointerSync(MotionEvent event) {
        baseInstrumentation.sendPointerSync(event);
    }

    @Override
    public void sendTrackballEventSync(MotionEvent event) {
        baseInstrumentation.sendTrackballEventSync(event);
    }

    @Override
    public Application newApplication(ClassLoader cl, String className, Context context)
            throws InstantiationException, IllegalAccessException,
            ClassNotFoundException {
        // Application creation is forwarded unchanged. Class-loader swapping in this class applies
        // only to activities.
        return baseInstrumentation.newApplication(cl, className, context);
    }

    @Override
    public void callApplicationOnCreate(Application app) {
        // Forwarded without the error wrapping used for activity callbacks.
        baseInstrumentation.callApplicationOnCreate(app);
    }

    @Override
    public void startAllocCounting() {
        baseInstrumentation.startAllocCounting();
    }

    @Override
    public void stopAllocCounting() {
        baseInstrumentation.stopAllocCounting();
    }

    @Override
    public Bundle getAllocCounts() {
        return baseInstrumentation.getAllocCounts();
    }

    @Override
    public Bundle getBinderCounts() {
        return baseInstrumentation.getBinderCounts();
    }

    @Override
    public UiAutomation getUiAutomation() {
        // Last forwarded call. Like the other instrumentation-level calls, it adds no plugin
        // handling.
        return baseInstrumentation.getUiAutomation();
    }


}
