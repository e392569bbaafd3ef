/*
 * ListView that replays the touch gestures it starts on a set of linked lists, so they scroll
 * together. The list pressed first while no sync is active becomes the trigger. It gives the
 * linked lists its id and turns on their syncing, then forwards every event to them until the
 * gesture ends. Views need distinct ids.
 */
package com.drateto.trade.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import java.util.ArrayList;

public class SyncScrollListView extends ListView{
	
	private int triggerViewId;
	private ArrayList<SyncScrollListView> linkedViews;
	private ArrayList<SyncState> states;
	private boolean anyPressed;
	private boolean syncing;
	
	public SyncScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		linkedViews = new ArrayList<SyncScrollListView>();
		states = new ArrayList<SyncState>();
		anyPressed = false;
	}
	
	
	public void addSyncView(SyncScrollListView view) {
		linkedViews.add(view);
		SyncState st = new SyncState();
		// The tag must be an Integer; the cast fails otherwise.
		st.tag = (Integer)view.getTag();
		st.pressed = false;
		states.add(st);
	}
	
	
	public void enableSync() {
		syncing = true;
	}
	
	
	public void disableSync() {
		syncing = false;
	}
	
	
	/*
	 * 	Forwards touch events of the view that started the gesture to the linked lists,
	 * 	so that all of them scroll together.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		
		anyPressed = false;
		if (action == MotionEvent.ACTION_DOWN) {
			for (int i = 0; i < states.size(); i++) {
				// Runs only when links exist and unboxes this view's tag, so that tag must be a
				// non-null Integer.
				if (states.get(i).tag == (Integer)getTag()) {
					if (states.get(i).pressed == false) {
						states.get(i).pressed = true;
					}
				}
			}
		}
		
		if (action == MotionEvent.ACTION_UP) {
			for (int i = 0; i < states.size(); i++) {
				if (states.get(i).tag == (Integer)getTag()) {
					states.get(i).pressed = false;
					anyPressed = false;
				}
			}
		}
		
		if (action == MotionEvent.ACTION_DOWN) {
			for (int i = 0; i < states.size(); i++) {
				if (states.get(i).pressed == true) {
					anyPressed = true;
				}
			}
		}
		
		if (anyPressed) {
			syncing = true;
		}
		
		// Forwarded events reach linked lists with syncing already on, so they never claim the
		// trigger role themselves.
		if (syncing == false && action == MotionEvent.ACTION_DOWN) {
			triggerViewId = getId();
			for (SyncScrollListView view : linkedViews) {
				view.setTriggerViewId(triggerViewId);
				view.enableSync();
			}
		}
		
		boolean ret = super.dispatchTouchEvent(ev);
		
		if (triggerViewId == getId()) {
			// Moves the shared event to x = 1 with the same y, so each linked list gets it at its
			// left edge.
			ev.setLocation(1, ev.getY());
			for (SyncScrollListView view : linkedViews) {
				view.dispatchTouchEvent(ev);
			}
		}
		
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			disableSync();
		}
		
		return ret;
	}
	
	
	public void setTriggerViewId(int id) {
		triggerViewId = id;
	}
	
	
	private class SyncState {
		
		private int tag;
		private boolean pressed = false;
		
	}

}
