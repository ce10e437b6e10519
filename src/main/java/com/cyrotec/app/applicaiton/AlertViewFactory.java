/*
 * Shows alert dialogs on the activity that AppActivityManager reports, and turns failed data
 * responses into fixed alert messages. showDialog wires every button to one shared click listener
 * and records the caller's listeners per dialog. The shared listener dismisses the dialog,
 * forwards the click, drops the record and clears dialogShowing once no records remain. While
 * dialogShowing is set, new dialogs are skipped.
 */
package com.cyrotec.app.applicaiton;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.res.Resources;

import com.cyrotec.app.fetchers.ClientError;
import com.cyrotec.app.fetchers.DataResponse;

import java.net.HttpURLConnection;
import java.util.HashMap;

public class AlertViewFactory{
	
	AppActivityManager activityManager;
	Resources resources;
	/**
	 * Set on the first network-error alert and never cleared in this class, so later network
	 * errors show nothing.
	 */
	boolean networkErrorShown = false;
	/**
	 * Has an entry only for dialogs with at least one button, and loses it when one of that
	 * dialog's buttons is clicked.
	 */
	HashMap<AlertDialog,Listeners> listenersByDialog;
	boolean dialogShowing = false;
	private OnClickListener clickListener = new OnClickListener (){

		@Override
		public void onClick(DialogInterface dialog,
				int which) {
			//find and notify the listener.  If it does not exist, just dismiss the dialog
			dialog.dismiss();
			Listeners l = listenersByDialog.get(dialog);
			if(l != null){
				// Only the listener for the clicked button runs; a button given a null listener
				// just dismisses.
				if(which == AlertDialog.BUTTON_POSITIVE && l.positiveListener != null){
					l.positiveListener.onClick(dialog, which);
				}
				else if(which == AlertDialog.BUTTON_NEGATIVE && l.negativeListener != null){
					l.negativeListener.onClick(dialog, which);
				}
				else if(which == AlertDialog.BUTTON_NEUTRAL && l.neutralListener != null){
					l.neutralListener.onClick(dialog, which);
				}
			}
			
			//remove the dialog from the map.
			listenersByDialog.remove(dialog);
			
			//if no dialogs are left, we are no longer showing a dialog
			if(listenersByDialog.isEmpty()){
				dialogShowing = false;
			}
		}
		
	};
	
	
	public AlertViewFactory(AppActivityManager activityManager, Resources resources){
		this.activityManager = activityManager;
		this.resources = resources;
		listenersByDialog = new HashMap<AlertDialog,Listeners>();
	}
	
	private void showPoorSignalError(){
		showAlert("信号不好，请您稍后再试。");
	}
	private void showNetworkError(){
		if(!networkErrorShown){
			networkErrorShown = true;
			showAlert("联网出错了啊:( 请您检查您的网络设置吧");
		}
	}
	
	private void showServerOverloadError(){
		showAlert("不好意思！我们的服务器已经超负荷工作了，需要做一些休整。请您稍后使用，给您造成的不便请您谅解！");
	}
	
	private void showBackendUnavailableError(){
		showAlert("后端服务器地址不可用");
	}
	
	/**
	 * Resets the gate without touching listenersByDialog; a dialog closed by cancel or back never
	 * reaches the shared listener, so that path does not reset it.
	 */
	public void clearDialogShowing()
	{
		dialogShowing = false;
	}
	
	public Dialog showAlert(String message){
		return showDialog("温馨提示", message, false, "确定", null, null, null, null, null);
	}
	
	public Dialog showAlert(String message, OnClickListener okListener){
		return showDialog("温馨提示", message, false, "确定", okListener, null, null, null, null);
	}

	/**
	 * Shows the dialog if possible.  
	 * 
	 * If a dialog is already showing, then the GIVEN ALERT WILL NOT SHOW!!!!! (FIFO).
	 * If no activity is found in activityManager, then no dialog will show.
	 */
	public Dialog showDialog(String title, String message, boolean cancelable, String positiveLabel, OnClickListener positiveListener, 
												String negativeLabel, OnClickListener negativeListener, 
												String neutralLabel, OnClickListener neutralListener){
		AlertDialog.Builder alertBuilder;
		AlertDialog alert = null;
		if(dialogShowing){
			//a dialog is already showing, skip this one.
			return null;
		}
		else if(activityManager == null){
			return null;
		}
		else{
			Activity currentActivity = activityManager.getCurrentActivity();
			// Null is returned whenever nothing is shown: gate set, no manager, or no current
			// activity.
			if(currentActivity == null)
				return null;
			alertBuilder = new AlertDialog.Builder(currentActivity);
			
			if(title != null){
				alertBuilder.setTitle(title);
			}
			
			if(message != null){
				alertBuilder.setMessage(message);
			}
			
			alertBuilder.setCancelable(cancelable);
			
			Listeners listeners = null;
			
			// Each non-null label adds a button wired to clickListener; the Listeners record is
			// made lazily, so a dialog with no labels gets none.
			if(positiveLabel != null){
				alertBuilder.setPositiveButton(positiveLabel, clickListener);
				//set positive listener (if any)
				listeners = new Listeners();
				listeners.positiveListener = positiveListener;
			}
			
			if(negativeLabel != null){
				alertBuilder.setNegativeButton(negativeLabel, clickListener);
				if(listeners == null){
					listeners = new Listeners();
				}
				listeners.negativeListener = negativeListener;
			}
			
			if(neutralLabel != null){
				alertBuilder.setNeutralButton(neutralLabel, clickListener);
				if(listeners == null){
					listeners = new Listeners();
				}
				listeners.neutralListener = neutralListener;
			}
			
			alert = alertBuilder.create();
			if(listeners != null)
				listenersByDialog.put(alert, listeners);
			// A dialog with no buttons has no map entry, so the shared listener never clears this
			// flag for it.
			dialogShowing = true;
			alert.show();
		}
		return alert;
	}
	
	public void handleResponse(DataResponse dataResponse){
		// Checks run in order: 403 shows nothing, any status from 500 up (e.g. 503) shows the
		// overload alert, and 404 alerts only when the app reports debug.
		if(dataResponse.httpStatusCode == HttpURLConnection.HTTP_FORBIDDEN){
			//no dialog for 403
		}
		else if(dataResponse.httpStatusCode >= 500){
			showServerOverloadError();
		}
		else if(dataResponse.httpStatusCode == HttpURLConnection.HTTP_NOT_FOUND){
			if(BaseYMTApp.getApp().isDebug()) showBackendUnavailableError();
		}
		else{
			// Other statuses fall to the client error: type 2 gives the one-time network alert,
			// type 5 the poor-signal alert, any other type its message in debug only.
			ClientError error = dataResponse.clientError;
			if(error != null){
				//network error
				if(error.type == 2){
					showNetworkError();
				}
				//poor signal
				else if(error.type == 5){
					showPoorSignalError();
				}
				else{
					if(BaseYMTApp.getApp().isDebug()) showAlert(error.message);
				}
			}
		}
	}
	
	/**
	 * The error code is ignored; each call shows the poor-signal alert, subject to the gate.
	 */
	public void onNetworkError(int errorCode){
		showPoorSignalError();
	}
	
	
	class Listeners{
		public OnClickListener positiveListener;
		public OnClickListener negativeListener;
		public OnClickListener neutralListener;

		private Listeners(){}
	}
}
