package com.cyrotec.app.applicaiton;

import android.app.Activity;
import android.os.Handler;

import com.cyrotec.app.util.NotificationCenter;

import java.util.HashMap;

/**
 * Keeps track of what is running.  Requires the {@link Activity} to be created through {@link IAppActivity}
 * 
 *
 */
public class AppActivityManager {
	public static final String ACTIVITY_KEY = "Activity";
	public static final String APP_FOREGROUNDED_EVENT = "AppActivityManagerAppForegroundedEvent";
	public static final String APP_BACKGROUNDED_EVENT = "AppActivityManagerAppBackgroundedEvent";
	public static final String ACTIVITY_PAUSED_EVENT = "AppActivityManagerActivityPausedEvent";
	public static final String ACTIVITY_RESUMED_EVENT = "AppActivityManagerActivityResumedEvent";
	/**
	 * This delay lets the next activity's resume cancel the check, so switching between activities
	 * does not report the app as backgrounded.
	 */
	private static long BACKGROUND_CHECK_DELAY_MS = 1000;
	
	private IAppActivity currentActivity;
	
	/**
	 * The number of activities for which {@link #onActivityResumed(IAppActivity)} has
	 * been called without matching up to a call to {@link #onActivityPaused(IAppActivity)}.<br><br>
	 * 
	 * This count may get off if onActivityResumed(IAppActivity) and onActivityPaused(IAppActivity) are not called in pairs
	 */
	private int resumedActivityCount;
	private Handler handler;
	private final Runnable backgroundCheck = new Runnable(){

		@Override
		public void run() {
			onAppBackgrounded();
		}
		
	};
	NotificationCenter notificationCenter;
	boolean inBackground;
	
	/**
	 * 
	 * @param notificationCenter - the {@link NotificationCenter} to use to notify listeners
	 */
	public AppActivityManager(NotificationCenter notificationCenter){
		this.notificationCenter = notificationCenter;
		// Starting in the background makes the first resume send the foregrounded event.
		inBackground = true;
		// Bound to the constructing thread's Looper, so backgroundCheck runs on that thread.
		handler = new Handler();
	}
	
	public Activity getCurrentActivity(){
		// The cast requires every IAppActivity passed in to be an Activity.
		return (Activity) currentActivity;
	}
	
	public void onActivityPaused(IAppActivity activity){
		HashMap<String,Object> args = new HashMap<String,Object>();
		args.put(ACTIVITY_KEY, activity);
		notificationCenter.notifyEvent(ACTIVITY_PAUSED_EVENT, args);
		resumedActivityCount--;
		// Clamping at zero absorbs unpaired pause calls. A new check is posted each time the count
		// reaches zero.
		if(resumedActivityCount <= 0){
			resumedActivityCount = 0;
			//wait before assuming that all activities are paused.
			handler.postDelayed(backgroundCheck, BACKGROUND_CHECK_DELAY_MS);
		}
	}
	
	public void onActivityResumed(IAppActivity activity){
		// This is never cleared on pause, so it may refer to a paused activity.
		currentActivity = activity;
		handler.removeCallbacks(backgroundCheck);
		if(inBackground){
			inBackground = false;
			notificationCenter.notifyEvent(APP_FOREGROUNDED_EVENT);
		}
		resumedActivityCount ++;
		HashMap<String,Object> args = new HashMap<String,Object>();
		args.put(ACTIVITY_KEY, activity);
		notificationCenter.notifyEvent(ACTIVITY_RESUMED_EVENT, args);
	}
	
	public void onAppBackgrounded(){
		inBackground = true;
		notificationCenter.notifyEvent(APP_BACKGROUNDED_EVENT);
	}
}
