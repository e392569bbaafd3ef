/*
 * Keeps a separate list of StockObserver callbacks for each EnumSet.ObserverType and passes events
 * to the list for one type at a time. Callers subscribe with register (or addObserver /
 * registerObserver) and unsubscribe with unregister (or removeObserver / unregisterObserver). They
 * raise an event with dispatch (or notifyObservers / notify), which calls onObserved on each
 * listed observer, passing the type and both Bundles. The thirteen lists are the only state, and
 * these three paths share them. Each handled type maps to the same list in every switch, and a
 * type with no case in a switch is silently ignored by that method.
 */
package com.drateto.function;

import android.os.Bundle;

import app.events.StockObserver;
import com.drateto.variable.object.EnumSet;

import java.util.ArrayList;

/**
 * 觀察者註冊
 */
public class ObserverRegistry {

	/**
	 * One list per observer type; each list holds observers in the order they were registered, and
	 * dispatch calls them in that order.
	 */
	private ArrayList<StockObserver> windowChangeObservers;
	private ArrayList<StockObserver> stockChangeObservers;
	private ArrayList<StockObserver> stockPushObservers;
	private ArrayList<StockObserver> notificationWindowObservers;
	private ArrayList<StockObserver> notificationPagerScrollObservers;
	private ArrayList<StockObserver> windowTouchObservers;
	private ArrayList<StockObserver> notificationReceivers;
	private ArrayList<StockObserver> rtdChangeObservers;
	private ArrayList<StockObserver> callChangeObservers;
	private ArrayList<StockObserver> alertNotificationObservers;
	private ArrayList<StockObserver> childFragmentNotifyObservers;
	private ArrayList<StockObserver> stockAfterNotifyObservers;
	private ArrayList<StockObserver> newStockDetailScrollObservers;

	/**
	 * Every list starts empty and is never replaced afterwards, so the switch branches below can
	 * use the fields without null checks.
	 */
	public ObserverRegistry() {
		this.windowChangeObservers = new ArrayList<StockObserver>();
		this.stockChangeObservers = new ArrayList<StockObserver>();
		this.stockPushObservers = new ArrayList<StockObserver>();
		this.notificationWindowObservers = new ArrayList<StockObserver>();
		this.notificationPagerScrollObservers = new ArrayList<StockObserver>();
		this.windowTouchObservers = new ArrayList<StockObserver>();
		this.notificationReceivers = new ArrayList<StockObserver>();
		this.alertNotificationObservers = new ArrayList<StockObserver>();
		this.rtdChangeObservers = new ArrayList<StockObserver>();
		this.callChangeObservers = new ArrayList<StockObserver>();
		this.childFragmentNotifyObservers = new ArrayList<StockObserver>();
		this.stockAfterNotifyObservers = new ArrayList<StockObserver>();
		this.newStockDetailScrollObservers = new ArrayList<StockObserver>();
	}

	/**
	 * Counts only the NOTIFICATION_RECEIVER list; any other type falls through the switch and
	 * returns 0. For example, after register(a, NOTIFICATION_RECEIVER) twice and register(b,
	 * NOTIFICATION_RECEIVER) once, this returns 2 for NOTIFICATION_RECEIVER but 0 for STOCK_PUSH,
	 * even if STOCK_PUSH has observers.
	 */
	public int countNotificationReceivers(EnumSet.ObserverType observerType) {
		int count = 0;

		switch (observerType) {
		case NOTIFICATION_RECEIVER:
			count = notificationReceivers.size();
			break;
		}

		return count;
	}

	/**
	 * Adds the observer to the list for its type unless the list already contains an equal one (by
	 * equals), so registering the same observer twice leaves one entry and it is notified once per
	 * dispatch. An observer may sit in several lists if it is registered for several types. A null
	 * observerType throws NullPointerException from the enum switch.
	 */
	public void register(StockObserver observer, EnumSet.ObserverType observerType) {

		switch (observerType) {
		case WINDOW_CHANGE:
			if (!windowChangeObservers.contains(observer)) {
				windowChangeObservers.add(observer);
			}
			break;

		case STOCK_CHANGE:
			if (!stockChangeObservers.contains(observer)) {
				stockChangeObservers.add(observer);
			}
			break;

		case STOCK_PUSH:
			if (!stockPushObservers.contains(observer)) {
				stockPushObservers.add(observer);
			}
			break;

		case NOTIFICATION_WINDOW_CHANGE:
			if (!notificationWindowObservers.contains(observer)) {
				notificationWindowObservers.add(observer);
			}
			break;

		case NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL:
			if (!notificationPagerScrollObservers.contains(observer)) {
				notificationPagerScrollObservers.add(observer);
			}
			break;

		case WINDOW_TOUCH:
			if (!windowTouchObservers.contains(observer)) {
				windowTouchObservers.add(observer);
			}
			break;

		case NOTIFICATION_RECEIVER:
			if (!notificationReceivers.contains(observer)) {
				notificationReceivers.add(observer);
			}
			break;

		case ALERT_NOTIFICATION:
			if (!alertNotificationObservers.contains(observer)) {
				alertNotificationObservers.add(observer);
			}
			break;

		// RTD
		case RTD_CHANGE:
			if (!rtdChangeObservers.contains(observer)) {
				rtdChangeObservers.add(observer);
			}
			break;

		case CALL_CHANGE:
			if (!callChangeObservers.contains(observer)) {
				callChangeObservers.add(observer);
			}
			break;

		case CHILDFRAGMENT_NOTIFY_FRAM:
			if (!childFragmentNotifyObservers.contains(observer)) {
				childFragmentNotifyObservers.add(observer);
			}
			break;
		case STOCK_AFTER_NOTIFY_OTHER:
			if (!stockAfterNotifyObservers.contains(observer)) {
				stockAfterNotifyObservers.add(observer);
			}
			break;
		case NEWSTOCKDETAIL_SCROLLY_NOTIFY:
			if (!newStockDetailScrollObservers.contains(observer)) {
				newStockDetailScrollObservers.add(observer);
			}
			break;
		}
	}

	/**
	 * ArrayList.remove(Object) drops the first equal entry, which is the only one because register
	 * blocks duplicates. Removing an observer that was never registered, or one registered under a
	 * different type, changes nothing.
	 */
	public void unregister(StockObserver observer, EnumSet.ObserverType observerType) {
		switch (observerType) {
		case WINDOW_CHANGE:
			windowChangeObservers.remove(observer);
			break;

		case STOCK_CHANGE:
			stockChangeObservers.remove(observer);
			break;

		case STOCK_PUSH:
			stockPushObservers.remove(observer);
			break;

		case NOTIFICATION_WINDOW_CHANGE:
			notificationWindowObservers.remove(observer);
			break;

		case NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL:
			notificationPagerScrollObservers.remove(observer);
			break;

		case WINDOW_TOUCH:
			windowTouchObservers.remove(observer);
			break;

		case NOTIFICATION_RECEIVER:
			notificationReceivers.remove(observer);
			break;

		case ALERT_NOTIFICATION:
			alertNotificationObservers.remove(observer);
			break;

		// RTD
		case RTD_CHANGE:
			rtdChangeObservers.remove(observer);
			break;

		case CALL_CHANGE:
			callChangeObservers.remove(observer);
			break;

		case CHILDFRAGMENT_NOTIFY_FRAM:
			childFragmentNotifyObservers.remove(observer);
			break;

		case STOCK_AFTER_NOTIFY_OTHER:
			stockAfterNotifyObservers.remove(observer);
			break;
		case NEWSTOCKDETAIL_SCROLLY_NOTIFY:
			newStockDetailScrollObservers.remove(observer);
			break;
		}
	}

	/**
	 * Calls each observer synchronously on the caller's thread, in registration order, with the
	 * same params and data Bundle references. If one onObserved throws, the remaining observers of
	 * that type are not called. A callback should not register or unregister on the type being
	 * dispatched, because the for-each loop walks the live ArrayList with its fail-fast iterator.
	 */
	public void dispatch(EnumSet.ObserverType observerType, Bundle params, Bundle data) {
		switch (observerType) {
		case WINDOW_CHANGE:
			for (StockObserver so : windowChangeObservers) {
				so.onObserved(observerType, params, data);
			}
			break;

		case STOCK_CHANGE:
			if (!stockChangeObservers.isEmpty()) {
				for (StockObserver so : stockChangeObservers) {
					so.onObserved(observerType, params, data);
				}
			}
			break;

		case STOCK_PUSH:
			for (StockObserver so : stockPushObservers) {
				so.onObserved(observerType, params, data);
			}
			break;

		case NOTIFICATION_WINDOW_CHANGE:
			for (StockObserver so : notificationWindowObservers) {
				so.onObserved(observerType, params, data);
			}
			break;

		case NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL:
			for (StockObserver so : notificationPagerScrollObservers) {
				so.onObserved(observerType, params, data);
			}
			break;

		case WINDOW_TOUCH:
			for (StockObserver so : windowTouchObservers) {
				so.onObserved(observerType, params, data);
			}
			break;

		case NOTIFICATION_RECEIVER:
			for (StockObserver so : notificationReceivers) {
				so.onObserved(observerType, params, data);
			}
			break;

		case ALERT_NOTIFICATION:
			for (StockObserver so : alertNotificationObservers) {
				so.onObserved(observerType, params, data);
			}
			break;

		// RTD
		case RTD_CHANGE:
			for (StockObserver so : rtdChangeObservers) {
				so.onObserved(observerType, params, data);
			}
			break;

		case CALL_CHANGE:
			for (StockObserver so : callChangeObservers) {
				so.onObserved(observerType, params, data);
			}
			break;

		case CHILDFRAGMENT_NOTIFY_FRAM:
			for (StockObserver so : childFragmentNotifyObservers) {
				so.onObserved(observerType, params, data);
			}
			break;

		case STOCK_AFTER_NOTIFY_OTHER:
			for (StockObserver so : stockAfterNotifyObservers) {
				so.onObserved(observerType, params, data);
			}
			break;
		case NEWSTOCKDETAIL_SCROLLY_NOTIFY:
			for (StockObserver so : newStockDetailScrollObservers) {
				so.onObserved(observerType, params, data);
			}
			break;

		}
	}

	/** The callers' other names for register / unregister / dispatch. */
	public void addObserver(StockObserver observer, EnumSet.ObserverType observerType) {
		register(observer, observerType);
	}

	public void registerObserver(StockObserver observer, EnumSet.ObserverType observerType) {
		register(observer, observerType);
	}

	public void removeObserver(StockObserver observer, EnumSet.ObserverType observerType) {
		unregister(observer, observerType);
	}

	public void unregisterObserver(StockObserver observer, EnumSet.ObserverType observerType) {
		unregister(observer, observerType);
	}

	public void notifyObservers(EnumSet.ObserverType observerType, Bundle params, Bundle data) {
		dispatch(observerType, params, data);
	}

	/**
	 * Has the same name as Object.notify but takes three parameters, so it is a separate overload
	 * and has nothing to do with monitor notification.
	 */
	public void notify(EnumSet.ObserverType observerType, Bundle params, Bundle data) {
		dispatch(observerType, params, data);
	}

}
