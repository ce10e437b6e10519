/*
 * Dispatches posted event objects to registered receiver objects by reflection. post puts the
 * event on a main-looper Handler. When it runs, doEvent walks the receivers in priority order,
 * calls each receiver's declared "onEvent" method on the main thread, and submits its
 * "onEventBackground" method to a cached thread pool; each method takes the event's class, or
 * IEventCallback, as its single parameter. EventFilter annotations on those methods narrow which
 * events they accept, and abortEvent stops the walk for the current event. register and unRegister
 * keep the receiver queue and the receiver map in step.
 */
package com.cyrotec.app.mass.pluginConnector;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cyrotec.app.mass.EventFilter;
import com.cyrotec.app.mass.pluginConnector.interfaces.IEventCallback;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class EventsManager {
    public static final int PRIORITY_MIN = Integer.MIN_VALUE;
    public static final int PRIORITY_MAX = Integer.MAX_VALUE;
    public static final int PRIORITY_DEFULT = 0;
    /**
     * Single shared instance returned by getInstance; the instance initializer below gives it its
     * executor.
     */
    private static final EventsManager mInstance = new EventsManager();
    public static String onEventBackground = "onEventBackground";
    public static String onEvent = "onEvent";
    /**
     * Maps each queued receiver object to its EventReceiver entry, so unRegister can remove an
     * entry given the object the caller registered.
     */
    private static final Map<Object, EventReceiver> RECEIVER_MAP = new HashMap<>();
    /**
     * Ordered by EventReceiver.compareTo: highest priority first, with ties broken by receiver
     * class name.
     */
    Set<EventReceiver> mEventQueue = new TreeSet<>();
    ThreadPoolExecutor mExecutor;
    private boolean isAbortEvent = false;

    public static EventsManager getInstance() {
        return mInstance;
    }

    {
        // A cached pool creates threads as needed and reuses idle ones, so background handlers run
        // concurrently without a queue limit.
        mExecutor = (ThreadPoolExecutor) Executors.newCachedThreadPool();
    }

    final void doEvent(final Object event) {
        if (event == null) return;
        // Reset for every event, so an abort only affects the event that was being dispatched when
        // abortEvent was called.
        isAbortEvent = false;

        // Iterates over an array copy, so a handler that registers or unregisters during dispatch
        // does not disturb this loop; such changes apply from the next event on.
        for (final EventReceiver receiver : mEventQueue.toArray(new EventReceiver[0])) {
            final Class<?> receiverClass = receiver.receiverClass;
            onEvent(event, receiver, receiverClass);
            // onEvent runs synchronously, so an abort raised inside it stops the loop before this
            // receiver's background method is submitted and before any lower-priority receiver
            // runs.
            if (isAbortEvent) break;
            // Only submits the task; the background method runs later on a pool thread, after the
            // loop has moved on.
            onEventBackground(event, receiver, receiverClass);
            if (isAbortEvent) break;
        }
    }

    private void onEvent(final Object event, final EventReceiver receiver, final Class<?> receiverClass) {
        execEvent(onEvent, event, receiver, receiverClass);
    }

    private void onEventBackground(final Object event, final EventReceiver receiver, final Class<?> receiverClass) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                execEvent(onEventBackground, event, receiver, receiverClass);
            }
        });
    }

    /**
     * Returns the first type argument of the class's generic superclass, or null in every other
     * case because any exception is swallowed. Example: for class E extends Base<String> it
     * returns String.class; for a class whose superclass is Object the cast fails and it returns
     * null.
     */
    Class<?> getActualTypeArgument(Class<?> zls) {
        Class<?> entitysClass = null;
        try {
            Type genericSuperclass = zls.getGenericSuperclass();
            ParameterizedType parameterizedType = (ParameterizedType) genericSuperclass;
            entitysClass = (Class<?>) parameterizedType.getActualTypeArguments()[0];
        } catch (Exception e) {
            // not a parameterized superclass
        }
        return entitysClass;
    }

    final void execEvent(String methodName, Object event, EventReceiver receiver, Class<?> receiverClass) {
        Class<?> eventClass = event.getClass();
        try {
            // getDeclaredMethod matches only methods declared directly on the receiver's runtime
            // class, not inherited ones. The parameter type must be exactly the event's class, not
            // a supertype, or IEventCallback for callback events.
            Method method = receiverClass.getDeclaredMethod(methodName, event instanceof IEventCallback ? IEventCallback.class : eventClass);
            // For two non-generic types both sides are null and match. For generic events, the
            // parameter type's superclass argument must equal the event class's superclass
            // argument.
            if (method != null && getActualTypeArgument(method.getParameterTypes()[0]) == getActualTypeArgument(eventClass) && checkCanExe(event, method)) {
                // Lets private handler methods be invoked.
                method.setAccessible(true);
                method.invoke(receiver.receiver, event);
            }
        } catch (Exception e) {
            // A receiver without a handler for this event type throws NoSuchMethodException, which
            // is ignored silently; other reflection errors and exceptions from handlers are
            // printed.
            if (!(e instanceof NoSuchMethodException)) {
                e.printStackTrace();
            }
        }
    }

    private boolean checkCanExe(Object event, Method method) {
        EventFilter annotation = method.getAnnotation(EventFilter.class);
        boolean result = true;
        if (annotation != null) {
            Object type = event;
            if (event instanceof IEventCallback) {
                type = ((IEventCallback) event).getEvent();
            }
            if (!(type instanceof String
                    || type instanceof Intent)) {
                boolean isMessage = false;
                if (type instanceof Integer
                        || (isMessage = type instanceof Message)) {
                    Object value = isMessage ? ((Message) type).what : type;
                    for (int what : annotation.what()) {
                        // value is an Integer here, and equals against the autoboxed int compares
                        // the numbers.
                        if (value.equals(what)) {
                            return true;
                        }
                    }
                    return false;
                }
                return false;
            }
            // An Intent without an action gives a null key, and no annotation string can equal
            // null.
            String key = type instanceof Intent ? ((Intent) type).getAction() : type.toString();
            result = Arrays.asList(annotation.msg()).contains(key);
        }
        return result;
    }

    /**
     * Sets the flag that doEvent checks after each handler call for the current event.
     */
    public synchronized void abortEvent() {
        isAbortEvent = true;
    }

    public EventsManager register(Object receiver) {
        return register(receiver, PRIORITY_DEFULT);
    }

    /**
     * Larger priority numbers are dispatched earlier, and PRIORITY_MAX comes first.
     */
    public EventsManager register(Object receiver, int priority) {
        if (receiver == null) {
            throw new RuntimeException("receiver not be null");
        }
        // Equal priority and same receiver class compare as 0, so the queue keeps only the first
        // such receiver. RECEIVER_MAP maps only receivers that were queued.
        EventReceiver insetReceiver = new EventReceiver(receiver, priority);
        if (mEventQueue.add(insetReceiver)) {
            RECEIVER_MAP.put(receiver, insetReceiver);
        }
        return this;
    }

    /**
     * Checks only that a handler is declared and that its filter accepts the event, using the
     * lighter checkCanExe overload below.
     */
    public boolean hasExec(Object event) {
        for (EventReceiver receiver : mEventQueue) {
            final Class<?> receiverClass = receiver.receiverClass;
            if (checkCanExe(event, onEvent, receiverClass) || checkCanExe(event, onEventBackground, receiverClass)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasMainExec(Object event) {
        for (EventReceiver receiver : mEventQueue) {
            final Class<?> receiverClass = receiver.receiverClass;
            if (checkCanExe(event, onEvent, receiverClass)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Like execEvent, this looks up IEventCallback for callback events, but it skips the
     * generic-argument check.
     */
    private boolean checkCanExe(Object event, String methodName, Class<?> clazz) {
        try {
            Method method = clazz.getDeclaredMethod(methodName, event instanceof IEventCallback ? IEventCallback.class : event.getClass());
            return checkCanExe(event, method);
        } catch (NoSuchMethodException e) {
        }
        // Reached when the class does not declare the method with that exact parameter type.
        return false;
    }

    public boolean hasBackgroundExec(Object event) {
        for (EventReceiver receiver : mEventQueue) {
            final Class<?> receiverClass = receiver.receiverClass;
            if (checkCanExe(event, onEventBackground, receiverClass)) {
                return true;
            }
        }
        return false;
    }

    public EventsManager unRegister(Object receiver) {
        // A receiver that is unknown or already removed has no map entry and is ignored.
        EventReceiver rece = RECEIVER_MAP.remove(receiver);
        if (rece != null) {
            // TreeSet.remove locates the entry through compareTo, not through equals or hashCode.
            mEventQueue.remove(rece);
        }
        return this;
    }

    /**
     * Bound to the main looper, so doEvent and every onEvent method run on the main thread,
     * whichever thread called post.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            doEvent(msg.obj);
        }
    };

    public EventsManager post(Object event, int delayMillis) {
        if (event == null) {
            throw new RuntimeException("event not be null");
        }
        Message msg = Message.obtain();
        msg.obj = event;
        // Even with a delay of 0 the dispatch happens on a later turn of the main loop, never
        // inside this call.
        mHandler.sendMessageDelayed(msg, delayMillis);
        return this;
    }

    public EventsManager post(Object event) {
        return post(event, 0);
    }


    /**
     * hasExec is checked now, against the receivers registered at this moment, while the dispatch
     * itself happens later.
     */
    public boolean postWithReult(Object event) {
        if (hasExec(event)) {
            post(event);
            return true;
        }
        return false;
    }

    /**
     * One queue entry, holding the receiver object, its runtime class and its priority.
     */
    static class EventReceiver implements Comparable<EventReceiver> {
        /**
         * Boxed so that compareTo can use Integer.compareTo; register always sets it through the
         * two-argument constructor.
         */
        Integer priority;
        Object receiver;
        /**
         * The runtime class captured at registration, used for equality, ordering and handler
         * lookup.
         */
        Class receiverClass;

        EventReceiver(Object receiver) {
            this.receiver = receiver;
            receiverClass = receiver.getClass();
        }

        EventReceiver(Object receiver, int priority) {
            this(receiver);
            this.priority = priority;
        }


        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            EventReceiver that = (EventReceiver) o;

            // Compares receiver classes only, so two different objects of the same class are
            // equal.
            return !(receiverClass != that.receiverClass);

        }

        @Override
        public int hashCode() {
            return receiver.hashCode();
        }

        @Override
        public int compareTo(EventReceiver another) {
            // Reversed comparison puts higher priority first. Equal priority with a different
            // class orders by class name, so both receivers stay in the TreeSet and unRegister
            // can find either of them.
            int result = another.priority.compareTo(this.priority);
            if (result == 0 && !another.equals(this)) {
                return receiverClass.getName().compareTo(another.receiverClass.getName());
            }
            return result;
        }

        @Override
        public String toString() {
            return "Receiver{" +
                    "priority=" + priority +
                    ", receiver=" + receiverClass.getSimpleName() +
                    '}';
        }
    }
}
