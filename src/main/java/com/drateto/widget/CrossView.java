/*
 * Builds a two-pane composite view by inflating a merge layout into this RelativeLayout: a left
 * and a right CrossListView, a text label, a column LinearLayout and a horizontal scroll view.
 * Each list is paired with the other, and each list's group-click, child-click and long-click
 * events pass through a fixed wrapper installed once in initView. A wrapper calls the caller's
 * handler only when that handler is set and the list's isDispatchedHere check passes. Because
 * wrappers read the handler fields at event time, the setters can replace or clear handlers at any
 * point after construction.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CrossView extends RelativeLayout {
	private CrossListView leftListView;
	private TextView leftText;
	private CrossListView rightListView;
	private HorizontalScrollView scrollView;
	private Context context;
	private LinearLayout viewColumn;

	/**
	 * Handlers supplied through the setters below; a null field makes the matching wrapper report
	 * the event as unhandled.
	 */
	private ExpandableListView.OnChildClickListener leftChildClickListener;
	private ExpandableListView.OnGroupClickListener leftGroupClickListener;
	private AdapterView.OnItemLongClickListener leftItemLongClickListener;

	private ExpandableListView.OnChildClickListener rightChildClickListener;
	private ExpandableListView.OnGroupClickListener rightGroupClickListener;
	private AdapterView.OnItemLongClickListener rightItemLongClickListener;

	/**
	 * Only the attribute-set constructor is provided, so this view is created from XML; context is
	 * stored before initView because initView inflates with it.
	 */
	public CrossView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	private void initView() {
		// Inflating with this view as root attaches the merge layout's children directly to this
		// RelativeLayout, which is why the findViewById lookups below can find them.
		LayoutInflater.from(this.context).inflate(LayoutId.merge_cross_view, this);
		leftText = (TextView) findViewById(IdRes.text_item_name);
		leftListView = (CrossListView) findViewById(IdRes.list_left);
		rightListView = (CrossListView) findViewById(IdRes.list_right);
		viewColumn = (LinearLayout) findViewById(IdRes.view_column);
		scrollView = (HorizontalScrollView) findViewById(IdRes.scroll_view);

		// Clicks are only forwarded when the list itself allows them
		leftListView.setOnGroupExpandListener(null);
		// Each list is given the other as its partner; the right list is paired back with the left
		// list further down.
		leftListView.setOtherListView(rightListView);
		leftListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Short-circuit order matters: with no handler, or when isDispatchedHere is false,
				// the result is false and the handler is never called, so ExpandableListView falls
				// back to its default expand or collapse of the group.
				return leftGroupClickListener != null
						&& leftListView.isDispatchedHere()
						&& leftGroupClickListener.onGroupClick(parent, v, groupPosition, id);
			}
		});
		leftListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
				// As with groups, the caller's child handler runs only after both checks pass;
				// otherwise the click is reported as not handled.
				return (leftChildClickListener != null)
						&& (leftListView.isDispatchedHere())
						&& (leftChildClickListener.onChildClick(parent, view, groupPosition, childPosition, id));
			}
		});
		leftListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
				return (leftItemLongClickListener != null)
						&& (leftListView.isDispatchedHere())
						&& leftItemLongClickListener.onItemLongClick(adapterView, view, position, id);
			}
		});

		rightListView.setOnGroupExpandListener(null);
		rightListView.setOtherListView(leftListView);
		rightListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Mirrors the left group wrapper, but is gated on the right list's own
				// isDispatchedHere rather than the left one's.
				return rightGroupClickListener != null
						&& rightListView.isDispatchedHere()
						&& rightGroupClickListener.onGroupClick(parent, v, groupPosition, id);
			}
		});
		rightListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
				return rightChildClickListener != null
						&& rightListView.isDispatchedHere()
						&& rightChildClickListener.onChildClick(parent, view, groupPosition, childPosition, id);
			}
		});
		rightListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
				return (rightItemLongClickListener != null)
						&& (rightListView.isDispatchedHere())
						&& rightItemLongClickListener.onItemLongClick(adapterView, view, position, id);
			}
		});
	}

	/**
	 * Returned as ExpandableListView, so callers see only the base list API of the CrossListView.
	 */
	public ExpandableListView getLeftListView() {
		return leftListView;
	}

	public TextView getLeftText() {
		return leftText;
	}

	public ExpandableListView getRightListView() {
		return rightListView;
	}

	public LinearLayout getViewColumn() {
		return viewColumn;
	}

	public void setLeftChildClickListener(ExpandableListView.OnChildClickListener listener) {
		this.leftChildClickListener = listener;
	}

	public void setLeftGroupClickListener(ExpandableListView.OnGroupClickListener listener) {
		this.leftGroupClickListener = listener;
	}

	public void setLeftItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		this.leftItemLongClickListener = listener;
	}

	public void setRightChildClickListener(ExpandableListView.OnChildClickListener listener) {
		this.rightChildClickListener = listener;
	}

	public void setRightGroupClickListener(ExpandableListView.OnGroupClickListener listener) {
		this.rightGroupClickListener = listener;
	}

	public void setRightItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		this.rightItemLongClickListener = listener;
	}

	/**
	 * Sets the width on the scroll view's existing layout params object in place; size is in
	 * pixels or a LayoutParams constant such as MATCH_PARENT.
	 */
	public void setRightViewSize(int size) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
		lp.width = size;
	}
}
