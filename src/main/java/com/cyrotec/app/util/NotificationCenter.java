/*
 * Keeps a list of observers for each event name and calls each observer's onEvent when that event
 * is posted, passing an optional map that receivers can use to tell same-named events apart. An
 * observer is stored once per name. A name is dropped from the map when its last observer is
 * removed. The map is a plain HashMap with no locking.
 */
package com.cyrotec.app.util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 消息中心
 *
 * 注册/注销观察者，消息通知
 *
 */
public class NotificationCenter {

	private HashMap<String, ArrayList<INotificationObserver>> observers;

	public NotificationCenter() {
		observers = new HashMap<>();
	}

	/**
	 * 添加一个消息监听返回对象
	 */
	public void addObserver(INotificationObserver observer, String eventName) {
		if (observer == null || eventName == null) {
			return;
		}
		if (observers.containsKey(eventName)) {
			ArrayList<INotificationObserver> arr = observers.get(eventName);
			// Duplicates are detected with equals, so an observer is called once per event.
			if (!arr.contains(observer))
				arr.add(observer);
		} else {
			ArrayList<INotificationObserver> arr = new ArrayList<>();
			arr.add(observer);
			observers.put(eventName, arr);
		}
	}

	/**
	 * 发送对应事件的消息，不带参数
	 */
	public void notifyEvent(String eventName) {
		notifyEvent(eventName, null);
	}

	/**
	 * 发送消息,接收方可以根据不同flag区分接受到的同名事件
	 */
	public void notifyEvent(String eventName, HashMap<String, Object> flag) {
		ArrayList<INotificationObserver> arr = observers.get(eventName);
		if (arr != null) {
			// Iterating over a copy lets an observer add or remove observers inside onEvent
			// without a ConcurrentModificationException; such changes apply from the next
			// notification.
			for (INotificationObserver obs : (ArrayList<INotificationObserver>) arr.clone()) {
				obs.onEvent(eventName, flag);
			}
		}
	}

	/**
	 * 去掉该观察者的所有返回
	 */
	public void removeObserver(INotificationObserver observer) {
		if(observer != null){
			// Iterating over a cloned map is needed because the single-key removal deletes emptied
			// entries from observers.
			for (String key : ((HashMap<String, ArrayList<INotificationObserver>>) observers.clone()).keySet()) {
				removeObserver(observer, key);
			}
		}
	}


	/**
	 * 根据key去掉该观察者的返回
	 */
	public void removeObserver(INotificationObserver observer, String key) {
		if (observer == null || key == null) {
			return;
		}
		ArrayList<INotificationObserver> arr = observers.get(key);
		if (arr != null) {
			arr.remove(observer);
			if (arr.size() <= 0) {
				observers.remove(key);
			}
		}

	}
}
