/*
 * Shows a row of shortcut cells, laid out as five evenly spaced slots, whose contents live in a
 * CellData list kept aligned with the child views by position. animateMove starts a drag by
 * recording the dragged key and copying cells into snapshotCells. animateAdd then hit-tests the
 * pointer, rebuilds cells from that snapshot and calls shiftCells to preview the drop, and
 * endAnimation restores the snapshot. animateChange applies shiftCells at the zone endAnimation
 * recorded and redraws. refreshCells pushes cells into the views, often through a delayed handler
 * message, and a long press on a filled cell hands its code to an ItemClickHandler ancestor and
 * empties it.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.expandable.ExpandableView;
import app.expandable.ItemClickHandler;
import app.expandable.ItemEventHandler;
import com.drateto.variable.utility.AppConfigHelper;

import java.util.ArrayList;

public class CellToolBar extends FrameLayout implements ItemEventHandler, ExpandableView {
	/**
	 * Zones inside a cell that pick how shiftCells makes room: ZONE_LEFT pushes occupants toward
	 * higher indices, ZONE_RIGHT toward lower ones, ZONE_CENTER overwrites the target.
	 */
	private final int ZONE_CENTER = 0;
	private final int ZONE_RIGHT = 1;
	private final int ZONE_LEFT = 2;

	public static interface OnCellClickListener {
	}

	public static interface OnCellListener {
	}

	/**
	 * Contents of one cell; a null code marks an empty slot, which refreshCells draws as blank or
	 * as an add button and the long-press handler ignores.
	 */
	public static class CellData {
		public String code;
		public String name;
		public Drawable icon;
		public boolean enabled = true;

		public void reset() {
			code = null;
			name = null;
			icon = null;
			enabled = true;
		}
	}

	public static class CellSlot {
		public int currentIndex = -1;
		public int originIndex = -1;
	}

	private final String TAG = "CellToolBar";
	/**
	 * Milliseconds the handler waits before redrawing after a hover change or the end of a drag.
	 */
	private final int DELAY_MS = 200;
	private final boolean autoScroll = false;

	private String lastKey;
	private String lastKey2;

	/**
	 * Scratch rectangle shared by zoneAt and indexAt so hit tests do not allocate; it is only
	 * meaningful right after getHitRect fills it.
	 */
	private Rect hitRect = new Rect();
	/**
	 * Long press removes a filled cell: it finds the pressed child's position, passes the view's
	 * tag (the code refreshCells stored) to the parent, or to the grandparent when the parent is
	 * not an ItemClickHandler, then clears the cell and redraws. It returns false, leaving the
	 * press unconsumed, when drops are off, no handler is found or the cell is empty.
	 */
	private OnLongClickListener longClickListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			if (!acceptDrop) {
				return false;
			}

			if (getParent() == null) {
				return false;
			}
			else {
				if (getParent() instanceof ItemClickHandler) {
					int index = -1;
					for (int i = 0; i < getChildCount(); ++i) {
						if (getChildAt(i) == v) {
							index = i;
							break;
						}
					}

					if (index == -1) {
						return false;
					}

					if (cells.get(index).code == null) {
						return false;
					}

					// The highlight lasts only for the synchronous onItemClick call and is removed
					// right after it.
					v.setBackgroundColor(0xa010a010);
					((ItemClickHandler) getParent()).onItemClick(v, CellToolBar.this, v.getTag(), 0);
					v.setBackgroundColor(Color.TRANSPARENT);
					cells.get(index).reset();

					refreshCells();
					return true;

				}
				else if (getParent().getParent() == null) {
					return false;
				}
				else if (getParent().getParent() instanceof ItemClickHandler) {
					int index = -1;
					for (int i = 0; i < getChildCount(); ++i) {
						if (getChildAt(i) == v) {
							index = i;
							break;
						}
					}

					if (index == -1) {
						return false;
					}

					if (cells.get(index).code == null) {
						return false;
					}

					v.setBackgroundColor(0xa010a010);
					((ItemClickHandler) getParent().getParent()).onItemClick(v, CellToolBar.this, v.getTag(), 0);
					v.setBackgroundColor(Color.TRANSPARENT);
					cells.get(index).reset();

					refreshCells();
					return true;
				}
				else {
					return false;
				}
			}
		}

	};

	private boolean editMode;
	private boolean acceptDrop;
	/**
	 * cells is what is shown; snapshotCells is the state copied when a drag starts, so each hover
	 * preview can be rebuilt from it. Both are read by child position.
	 */
	private ArrayList<CellData> cells;
	private ArrayList<CellData> snapshotCells;

	/**
	 * hoverZone is -1 between drags, so the first hover of a drag never matches the skip test in
	 * animateAdd; lastZone keeps the zone recorded by endAnimation for animateChange.
	 */
	private int hoverZone;
	private int lastZone;
	private String dragTag;
	private String hoveredIndex;
	/**
	 * Holders used by shiftCells: dragCell carries the item pushed out of one cell into the next
	 * step, swapCell briefly holds a cell's item during a swap.
	 */
	private CellData dragCell;
	private CellData swapCell;

	/**
	 * Any message triggers refreshCells on the looper of the thread that built the view; callers
	 * post empty delayed messages.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			refreshCells();
			return true;
		}
	});

	public CellToolBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CellToolBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater.from(context).inflate(LayoutId.merge_cell_toolbar, this, true);
		int size = getChildCount();

		// One CellData and one snapshot entry per inflated child keep both lists aligned with
		// child positions.
		cells = new ArrayList<CellData>();
		snapshotCells = new ArrayList<CellData>();
		for (int i = 0; i < size; ++i) {
			View view = getChildAt(i);
			view.setTag(null);
			view.setBackgroundResource(DrawableId.ic_tabbar_empty);
			view.setOnClickListener(clickListener);
			view.setOnLongClickListener(longClickListener);
			cells.add(new CellData());
			snapshotCells.add(new CellData());
			((DratetoTextView) view.findViewById(IdRes.text)).setGravity(17);
		}

		dragCell = new CellData();
		swapCell = new CellData();
	}

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (getOnCellClickListener() == null) {
				return;
			}
		}
	};

	private OnCellClickListener getOnCellClickListener() {
		return null;
	}

	/**
	 * Rearranges cells in place so dragTag lands at startIndex; endIndex receives a zone constant.
	 * An empty target just takes the tag, ZONE_CENTER overwrites it, and the edge zones push the
	 * occupant and following occupied cells one step along until one moves into an empty cell.
	 */
	private void shiftCells(int startIndex, int endIndex, boolean isEnd) {
		if (cells.get(startIndex).code == null) {
			cells.get(startIndex).reset();
			cells.get(startIndex).code = dragTag;
		}
		else if (endIndex == ZONE_RIGHT) {
			// Nothing lies below the first cell, so it is overwritten; name and icon stay only
			// when it already holds the dragged code.
			if (startIndex == 0) {
				if (!cells.get(startIndex).code.equals(dragTag)) {
					cells.get(startIndex).code = dragTag;
					cells.get(startIndex).icon = null;
					cells.get(startIndex).name = null;
				}
			}
			else {
				// Example, cells [-, A, B] at startIndex 2: cell 1 is full, so B goes to dragCell
				// and cell 2 takes the tag; at i=1 cell 0 is empty, so A moves to 0 and B to 1,
				// giving [A, B, tag].
				for (int i = startIndex; i > 0; --i) {

					if (i == startIndex) {
						CellData nextCell = cells.get(i - 1);
						if (nextCell.code == null) {
							nextCell.code = cells.get(i).code;
							nextCell.name = cells.get(i).name;
							nextCell.icon = cells.get(i).icon;
							cells.get(i).reset();
							cells.get(i).code = dragTag;
							return;
						}
						else {
							dragCell.code = cells.get(i).code;
							dragCell.name = cells.get(i).name;
							dragCell.icon = cells.get(i).icon;
							cells.get(i).reset();
							cells.get(i).code = dragTag;
							continue;
						}
					}

					CellData nextCell = cells.get(i - 1);
					// An empty dragCell means the carried item was already placed in an earlier
					// step.
					if (dragCell.code == null) {
						return;
					}
					else {
						if (nextCell.code == null) {
							nextCell.code = cells.get(i).code;
							nextCell.name = cells.get(i).name;
							nextCell.icon = cells.get(i).icon;

							cells.get(i).code = dragCell.code;
							cells.get(i).name = dragCell.name;
							cells.get(i).icon = dragCell.icon;
							dragCell.reset();
						}
						else { // swap
							// Neighbour is full: put the carried item here and carry this cell's
							// old item into the next step.
							swapCell.code = cells.get(i).code;
							swapCell.name = cells.get(i).name;
							swapCell.icon = cells.get(i).icon;

							cells.get(i).code = dragCell.code;
							cells.get(i).name = dragCell.name;
							cells.get(i).icon = dragCell.icon;
							dragCell.reset();

							dragCell.code = swapCell.code;
							dragCell.name = swapCell.name;
							dragCell.icon = swapCell.icon;
							swapCell.reset();
						}
					}
				}
			}
		}
		else if (endIndex == ZONE_LEFT) {
			// Index 4 is treated as the last cell, matching the five slots onLayout places.
			if (startIndex == 4) {
				if (!cells.get(startIndex).code.equals(dragTag)) {
					cells.get(startIndex).code = dragTag;
					cells.get(startIndex).icon = null;
					cells.get(startIndex).name = null;
				}
			}
			else {
				// Mirror of the right-zone walk. Example, cells [A, B, C, -, -] at startIndex 1: B
				// goes to dragCell and cell 1 takes the tag; at i=2 cell 3 is empty, so C moves to
				// 3 and B to 2, giving [A, tag, B, C, -].
				for (int i = startIndex; i < 4; ++i) {
					if (i == startIndex) {
						CellData nextCell = cells.get(i + 1);
						if (nextCell.code == null) {
							nextCell.code = cells.get(i).code;
							nextCell.name = cells.get(i).name;
							nextCell.icon = cells.get(i).icon;
							cells.get(i).reset();
							cells.get(i).code = dragTag;
							return;
						}
						else {
							dragCell.code = cells.get(i).code;
							dragCell.name = cells.get(i).name;
							dragCell.icon = cells.get(i).icon;
							cells.get(i).reset();
							cells.get(i).code = dragTag;

						}
					}
					else {
						CellData nextCell = cells.get(i + 1);
						if (dragCell.code == null) {
							return;
						}
						else {
							if (nextCell.code == null) {
								nextCell.code = cells.get(i).code;
								nextCell.name = cells.get(i).name;
								nextCell.icon = cells.get(i).icon;

								cells.get(i).code = dragCell.code;
								cells.get(i).name = dragCell.name;
								cells.get(i).icon = dragCell.icon;
								dragCell.reset();
							}
							else { // swap
								swapCell.code = cells.get(i).code;
								swapCell.name = cells.get(i).name;
								swapCell.icon = cells.get(i).icon;

								cells.get(i).code = dragCell.code;
								cells.get(i).name = dragCell.name;
								cells.get(i).icon = dragCell.icon;
								dragCell.reset();

								dragCell.code = swapCell.code;
								dragCell.name = swapCell.name;
								dragCell.icon = swapCell.icon;
								swapCell.reset();
							}
						}
					}
				}
			}
		}
		else {
			cells.get(startIndex).reset();
			cells.get(startIndex).code = dragTag;
		}
	}

	/**
	 * Runs while the drag hovers; index and rowId serve as x and y for the hit tests. Leaving
	 * every cell restores the snapshot and schedules a redraw.
	 */
	@Override
	public void animateAdd(ExpandableView view, int index, int rowId, int groupPosition, int childPosition, Object key) {
		String targetIndex = indexAt(index, rowId);
		if (targetIndex == null) {
			hoveredIndex = null;
			for (int i = 0; i < cells.size(); ++i) {
				CellData cellData = cells.get(i);
				cellData.code = snapshotCells.get(i).code;
				cellData.name = snapshotCells.get(i).name;
				cellData.icon = snapshotCells.get(i).icon;
			}
			handler.sendEmptyMessageDelayed(0, DELAY_MS);
			return;
		}

		int zone = zoneAt(index, rowId);

		// Same cell and zone as the last preview: skip, so repeated hover events do not rebuild
		// it.
		if (hoveredIndex != null && hoveredIndex.equals(targetIndex) && hoverZone == zone) {
			return;
		}

		hoveredIndex = targetIndex;
		hoverZone = zone;
		// Starting each preview from the snapshot stops earlier previews from piling up in cells.
		for (int i = 0; i < cells.size(); ++i) {
			CellData cellData = cells.get(i);
			cellData.code = snapshotCells.get(i).code;
			cellData.name = snapshotCells.get(i).name;
			cellData.icon = snapshotCells.get(i).icon;
		}

		shiftCells(Integer.parseInt(targetIndex), zone, true);
		handler.sendEmptyMessageDelayed(0, DELAY_MS);
	}

	/**
	 * A point outside every cell leaves cells unchanged.
	 */
	@Override
	public void animateChange(ExpandableView view, int index, int rowId, int groupPosition, int childPosition, Object key) {
		String targetIndex = indexAt(index, rowId);

		if (targetIndex == null) { // drag out
			return;
		}

		shiftCells(Integer.parseInt(targetIndex), lastZone, false);
		refreshCells();
	}

	/**
	 * Start of a drag: String.valueOf turns a null key into the text "null", and the snapshot
	 * copied here is what hovers and endAnimation restore.
	 */
	@Override
	public void animateMove(ExpandableView view, int index, int rowId, int groupPosition, int childPosition, Object key) {
		lastKey = lastKey2 = null;
		hoverZone = -1;
		dragTag = String.valueOf(key);

		for (int i = 0; i < cells.size(); ++i) {
			CellData cellData = snapshotCells.get(i);
			cellData.code = cells.get(i).code;
			cellData.name = cells.get(i).name;
			cellData.icon = cells.get(i).icon;
		}
	}

	@Override
	public boolean canReuse(ExpandableView view, int index, int rowId, int groupPosition, int childPosition, Object key) {
		return acceptDrop;
	}

	/**
	 * Records the last hover zone for animateChange, discards any preview by restoring the
	 * snapshot, and schedules a redraw.
	 */
	@Override
	public void endAnimation(ExpandableView view, int index, int rowId, int groupPosition, int childPosition, Object key) {
		lastKey = lastKey2 = null;
		hoveredIndex = null;
		lastZone = hoverZone;
		hoverZone = -1;
		// restore cells from the snapshot
		for (int i = 0; i < cells.size(); ++i) {
			CellData cellData = cells.get(i);
			cellData.code = snapshotCells.get(i).code;
			cellData.name = snapshotCells.get(i).name;
			cellData.icon = snapshotCells.get(i).icon;
		}

		handler.sendEmptyMessageDelayed(0, DELAY_MS);
	}

	/**
	 * Stores each code as its view's tag for the long-press handler. Empty cells look blank in
	 * edit mode and otherwise show an add image with the localized SHORT_CUT_ADD text.
	 */
	public void refreshCells() {
		for (int i = 0; i < getChildCount(); ++i) {
			View v = getChildAt(i);
			CellData data = cells.get(i);

			v.setTag(data.code);

			if (data.code == null) {
				if (editMode) {
					v.setBackgroundResource(DrawableId.ic_tabbar_empty);
					((ImageView) v.findViewById(IdRes.image)).setImageDrawable(null);

					((DratetoTextView) v.findViewById(IdRes.text)).setText("");
					((DratetoTextView) v.findViewById(IdRes.text)).invalidate();
				}
				else {
					v.setBackgroundColor(Color.TRANSPARENT);
					((ImageView) v.findViewById(IdRes.image)).setImageResource(DrawableId.btn_tab_add);

					((DratetoTextView) v.findViewById(IdRes.text)).setText(AppConfigHelper.getMessages(getContext()).getProperty("SHORT_CUT_ADD"));
					((DratetoTextView) v.findViewById(IdRes.text)).invalidate();
				}
			}
			else {
				v.setBackgroundColor(Color.TRANSPARENT);
				((ImageView) v.findViewById(IdRes.image)).setImageDrawable(data.icon);

				((DratetoTextView) v.findViewById(IdRes.text)).setText(data.name);
				((DratetoTextView) v.findViewById(IdRes.text)).invalidate();
			}
		}
	}

	/**
	 * Classifies the point by its pixel distance to the edges of the topmost visible child under
	 * it, scanning children last to first. Example: a child spanning 100 to 300 gives ZONE_LEFT at
	 * x=120, ZONE_RIGHT at x=260 and ZONE_CENTER at x=200; a point over no child is ZONE_CENTER
	 * too.
	 */
	private int zoneAt(int x, int y) {
		Rect rect = hitRect;

		for (int i = getChildCount() - 1; i >= 0; --i) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.VISIBLE) {
				continue;
			}

			child.getHitRect(rect);
			if (rect.contains(x, y)) {
				if (x < rect.left + 50) {
					return ZONE_LEFT;
				}
				else if (x > rect.right - 50) {
					return ZONE_RIGHT;
				}

				return ZONE_CENTER;
			}
		}

		return ZONE_CENTER;
	}

	/**
	 * Returns the topmost visible child's position under (x, y) as a string, or null when no
	 * visible child contains the point.
	 */
	private String indexAt(int x, int y) {
		Rect rect = hitRect;

		for (int i = getChildCount() - 1; i >= 0; --i) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.VISIBLE) {
				continue;
			}

			child.getHitRect(rect);
			if (rect.contains(x, y)) {
				int tagIndex = -1;
				for (int j = 0; j < getChildCount(); ++j) {
					if (getChildAt(j) == child) {
						tagIndex = j;
						break;
					}
				}
				if (tagIndex == -1) { // drag out
					return null;
				}
				return String.valueOf(tagIndex);
			}
		}

		return null;
	}

	@Override
	public void setChecked(View v, boolean isChecked) {
	}

	/**
	 * Places children as ROW_HEIGHT squares along the top, each padded by space on both sides.
	 * Example: width 1000 and ROW_HEIGHT 100 give space 50 and cells at 50-150, 250-350, 450-550,
	 * 650-750 and 850-950; a width under five cells makes space negative, so cells overlap.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();

		int width = getWidth();
		int itemWidth = ROW_HEIGHT;
		int space = (width - (itemWidth * 5)) / 10;

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();

			int cl = (space + itemWidth * i) + (space * 2 * i);
			int cr = cl + itemWidth;

			child.layout(cl, 0, cr, itemWidth);
		}
	}

	/**
	 * Height limit from the latest onMeasure, used by onLayout as both cell width and height.
	 */
	private int ROW_HEIGHT;

	/**
	 * Takes the spec sizes whatever their mode and measures each child with at most that height in
	 * both directions.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthLimit = MeasureSpec.getSize(widthMeasureSpec);
		int heightLimit = MeasureSpec.getSize(heightMeasureSpec);

		int count = getChildCount();

		ROW_HEIGHT = heightLimit;

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int spec = MeasureSpec.makeMeasureSpec(ROW_HEIGHT, MeasureSpec.AT_MOST);
			child.measure(spec, spec);
		}

		setMeasuredDimension(widthLimit, heightLimit);
	}

	/**
	 * Used as given, with no redraw until refreshCells; it needs an entry for each child, since
	 * cells are read by child position.
	 */
	public void setCellList(ArrayList<CellData> cellList) {
		cells = cellList;
	}

	public void setIsEditMode(boolean isEditMode) {
		editMode = isEditMode;
	}

	public void setClickListener(OnCellClickListener listener) {
	}

	public void setListener(OnCellListener listener) {
	}

	public void setAcceptDrop(boolean accept) {
		acceptDrop = accept;
	}

	public void setTextSize(float size) {
		for (int i = 0; i < getChildCount(); ++i) {
			View v = getChildAt(i);

			((DratetoTextView) v.findViewById(IdRes.text)).setTextSize(size);
			((DratetoTextView) v.findViewById(IdRes.text)).invalidate();
		}
	}
}
