/*
 * Shows shortcut cells in a grid of two rows by five columns and lets the user reorder them by
 * dragging, with this view acting as both the drag source and the drop target of a DragController
 * found on its parent or grandparent. The cells list holds each cell's code, name and icon, and
 * refreshCells copies them onto child views 0-9. onMeasure and computePositions fill cellX/cellY,
 * and onLayout places each child there. During a drag, layoutPaused freezes those coordinates.
 * onDragOver then hands each pointer move to onCollapseMove, onEditMove or onExpandMove according
 * to viewMode, and these shift cellX/cellY and the slots list while playing shared
 * TranslateAnimations whose AnimationClearListener relayouts on end. onDropCompleted rebuilds
 * cells from each slot's currentIndex, reports the list through OnCellClickListener.onCellsChanged
 * and redraws, and slots must first be built by the long-press or onDragEnter.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.widget.CellToolBar.CellData;
import com.drateto.widget.CellToolBar.CellSlot;

import drag.DragController;
import drag.DragSource;
import dragdrop.DropTarget;

import java.util.ArrayList;

public class CellToolBarV2 extends RelativeLayout implements DropTarget, DragSource {
	private final String logTag = "CellToolBarV2";
	/**
	 * Fixed indices into the ten children and the nine-entry slots list. 0-4 form the top row and
	 * 5-9 the bottom row, rowStartIndex is the first bottom cell, and fifthIndex is the last top
	 * cell, where rows wrap. outIndex is the last reorderable slot, and cellLength bounds slots
	 * and every move handler to indices 0-8.
	 */
	private final int startIndex = 0;
	private final int secondIndex = 1;
	private final int thirdIndex = 2;
	private final int fifthIndex = 4;
	private final int rowStartIndex = 5;
	private final int outIndex = 8;
	private final int cellLength = 9;

	/**
	 * Static and false, so every Log.d guarded by it is skipped unless this value is changed.
	 */
	private static boolean debug = false;
	/**
	 * Content by child index, where a null code marks an empty cell: it cannot be picked up by the
	 * reorder long-press and counts as a gap when moves look for room. refreshCells reads entries
	 * 0-9, and onDropCompleted replaces entries with set, so a list given to setCellList is edited
	 * directly.
	 */
	private ArrayList<CellData> cells;
	private ArrayList<CellData> backupCells;
	private CellData spareCellA;
	private CellData spareCellB;
	private boolean layoutPaused;
	/**
	 * Left and top of each child in pixels, written by computePositions and read by onLayout. Move
	 * handlers add or subtract one column or row step here, and layoutPaused keeps
	 * computePositions from overwriting those edits until the drop.
	 */
	private int[] cellX;
	private int[] cellY;
	private Rect bounds = new Rect();
	/**
	 * Starts at COLLAPSE; onMeasure, computePositions, onLayout, getSlotIndex, onDragOver and
	 * refreshCells all branch on it.
	 */
	private ViewMode viewMode = ViewMode.COLLAPSE;
	private int cellHeight;
	private int cellWidth;
	private int cellPadding;
	private int lineHeight;
	/**
	 * True when no shift is in progress, so the next move handler call scans for room afresh;
	 * handlers set it false after shifting and back to true whenever they undo or reset.
	 */
	private boolean firstMove = true;
	/**
	 * One CellSlot per reorderable index 0-8, built by resetSlots from cells. originIndex is the
	 * cell's own index, or -1 for an empty cell. currentIndex is where that cell lands on drop: -1
	 * for empty, -2 while the cell at outIndex is pushed below the bar. It is null until first
	 * built and again after onDropCompleted.
	 */
	private ArrayList<CellSlot> slots;
	private int moveDirection;
	private int pressPosition;
	/**
	 * Slot under the pointer on the previous move. On an internal drop the dragged cell lands
	 * here, and on an external drop in EDIT mode the dropped data is written here.
	 */
	private int lastPosition;
	/**
	 * Results of the first move's scan: leftPosition is the gap found to the left (or the drag
	 * origin), rightPosition the gap to the right, and -1 means unset. rightPosition is -2 after
	 * the tail was pushed out for lack of a gap, and later moves compare the pointer against these
	 * to keep shifting or undo.
	 */
	private int leftPosition;
	private int rightPosition;
	/**
	 * Child index of the cell picked up by this bar's own long-press.
	 */
	private int dragIndex;
	private OnCellClickListener cellClickListener;
	private Animation moveLeftAnim;
	private Animation moveLeftAnim2;
	private Animation moveRightAnim;
	private Animation moveRightAnim2;
	private Animation moveUpAnim;
	private Animation moveDownAnim;
	private AnimationClearListener moveLeftListener;
	private AnimationClearListener moveLeftListener2;
	private AnimationClearListener moveRightListener;
	private AnimationClearListener moveRightListener2;
	private AnimationClearListener moveUpListener;
	private AnimationClearListener moveDownListener;
	/**
	 * Set true only by the reorder path of the long-press and cleared in onDropCompleted. Items
	 * dragged in from elsewhere leave it false, which is how onDragOver, onDragExit and
	 * onDropCompleted tell the two kinds of drag apart.
	 */
	private boolean dragging = false;
	/**
	 * -1 while the dragged cell is over the bar. onDragExit sets it to dragIndex, which makes
	 * onDropCompleted remove that cell.
	 */
	private int dropIndex;
	/**
	 * Divider between the rows; onLayout positions it only in EXPAND and EDIT modes.
	 */
	private View shortCutLine;

	/**
	 * COLLAPSE shows only the bottom row at the top of the view; EXPAND and EDIT show both rows
	 * with the divider between them.
	 */
	public static enum ViewMode {
		COLLAPSE, EXPAND, EDIT
	}

	/**
	 * onCellClick receives the tapped child, its child index and the CellData at that index;
	 * onCellsChanged receives the whole cells list after each completed drop.
	 */
	public static interface OnCellClickListener {
		void onCellClick(View view, int index, CellData data);
		void onCellsChanged(ArrayList<CellToolBar.CellData> datas);
	}

	/**
	 * Delegates with a default style of 0.
	 */
	public CellToolBarV2(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CellToolBarV2(Context c, AttributeSet attrs, int defStyle) {
		super(c, attrs, defStyle);

		// The padding is the gap before each column and between columns, read once here and used
		// by every position and hit-test computation.
		cellPadding = getContext().getResources().getDimensionPixelSize(ResDimen.cell_tool_bar_padding);

		// Inflating with attach set to true adds the layout's views directly as children of this
		// view, so getChildAt(i) reaches cell i and child index equals cell index throughout.
		LayoutInflater.from(c).inflate(LayoutId.merge_cell_toolbar_v2, this, true);

		shortCutLine = findViewById(IdRes.short_cut_line);

		cells = new ArrayList();
		backupCells = new ArrayList();

		// Expects at least ten children after inflation. Each gets a null tag, the empty
		// background and both listeners, and cells and backupCells each gain one empty CellData
		// per child.
		for (int i = 0; i < 10; i++) {
			View v = getChildAt(i);

			// The top row starts GONE to match the initial COLLAPSE mode; setViewMode toggles it
			// later.
			if (i < 5) {
				v.setVisibility(GONE);
			}

			v.setTag(null);
			v.setBackgroundResource(DrawableId.ic_tabbar_empty);
			v.setOnClickListener(this.itemClickListener);
			v.setOnLongClickListener(this.itemLongClickListener);

			cells.add(new CellData());
			backupCells.add(new CellData());

			((DratetoTextView) v.findViewById(IdRes.text)).setGravity(17);
		}

		spareCellA = new CellData();
		spareCellB = new CellData();

		// Sized for the ten children; computePositions and onLayout use indices 0-9.
		cellX = new int[10];
		cellY = new int[10];
	}

	/**
	 * Builds the six 200 ms slide animations from the current cellWidth, cellPadding, cellHeight
	 * and lineHeight, so it must run after a measure. It is called at the start of each drag, and
	 * each call replaces the Animation and listener objects.
	 */
	private void initAnimations() {
		// One column step is cellWidth + cellPadding; with a width of 204 and a padding of 10 that
		// is 214 px.
		moveRightAnim = new TranslateAnimation(0.0F, cellWidth + cellPadding, 0.0F, 0.0F);
		moveRightAnim.setDuration(200L);
		moveRightListener = new AnimationClearListener();
		moveRightAnim.setAnimationListener(moveRightListener);
		moveLeftAnim = new TranslateAnimation(0.0F, -(cellWidth + cellPadding), 0.0F, 0.0F);
		moveLeftAnim.setDuration(200L);
		moveLeftListener = new AnimationClearListener();
		moveLeftAnim.setAnimationListener(moveLeftListener);
		// The two wrap slides move a view four columns across and one row plus the divider down
		// (moveLeftAnim2) or up (moveRightAnim2), carrying a cell between the end of the top row
		// and the start of the bottom row.
		moveLeftAnim2 = new TranslateAnimation(0.0F, -(cellWidth + cellPadding) * 4, 0.0F, cellHeight + lineHeight);
		moveLeftAnim2.setDuration(200L);
		moveLeftListener2 = new AnimationClearListener();
		moveLeftAnim2.setAnimationListener(moveLeftListener2);
		moveRightAnim2 = new TranslateAnimation(0.0F, (cellWidth + cellPadding) * 4, 0.0F, -(cellHeight + lineHeight));
		moveRightAnim2.setDuration(200L);
		moveRightListener2 = new AnimationClearListener();
		moveRightAnim2.setAnimationListener(moveRightListener2);
		// The vertical slides use cellHeight alone: moveDown takes the cell at outIndex below the
		// bar when the row is full, and moveUp brings it back.
		moveDownAnim = new TranslateAnimation(0.0F, 0.0F, 0.0F, cellHeight);
		moveDownAnim.setDuration(200L);
		moveDownListener = new AnimationClearListener();
		moveDownAnim.setAnimationListener(moveDownListener);
		moveUpAnim = new TranslateAnimation(0.0F, 0.0F, 0.0F, -cellHeight);
		moveUpAnim.setDuration(200L);
		moveUpListener = new AnimationClearListener();
		moveUpAnim.setAnimationListener(moveUpListener);
	}

	/**
	 * Turns the pointer into a slot index and an edge direction, then dispatches. COLLAPSE always
	 * uses onCollapseMove, an item from elsewhere in EDIT uses onEditMove, and everything else
	 * (EXPAND, or this bar's own drag in EDIT) uses onExpandMove.
	 */
	@Override
	public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
		int position = getSlotIndex(x, y);
		int direction = getMoveDirection(x, y);
		if (this.viewMode == ViewMode.COLLAPSE) {
			onCollapseMove(position, direction);
		} else if (this.viewMode == ViewMode.EDIT && !this.dragging) {
			onEditMove(position, direction);
		} else {
			onExpandMove(position, direction);
		}
	}

	/**
	 * Ends any drag over this bar. It re-enables layout, picks where the dragged cell lands,
	 * rewrites cells so that each index 0-8 receives the cell whose slot points at it, then
	 * notifies the listener and redraws. It needs slots built earlier by the long-press or
	 * onDragEnter, and it sets slots to null at the end.
	 */
	@Override
	public void onDropCompleted(final View paramView, boolean paramBoolean) {
		this.layoutPaused = false;
		this.firstMove = true;
		// bool marks an external item dropped in EDIT mode; its data is written into cells after
		// the rearrangement.
		boolean bool = false;

		if ((this.viewMode == ViewMode.EDIT) && (!this.dragging)) {
			bool = true;
		} else {
			// Internal drag: if the pointer had left the bar, dropIndex equals dragIndex, and -1
			// in that slot matches no target below, so the cell disappears. Otherwise the dragged
			// cell's slot points at lastPosition, where the pointer last hovered.
			if (this.dropIndex != -1)
				this.slots.get(this.dropIndex).currentIndex = -1;
			else {
				this.slots.get(this.dragIndex).currentIndex = this.lastPosition;
			}
		}

		this.dragging = false;
		// Copies of every entry, index 9 included; the loop below overwrites or resets only
		// indices 0-8, so index 9 keeps its copy.
		final ArrayList arrayList = new ArrayList();
		for (int i = 0; i < this.cells.size(); i++) {
			final CellToolBar.CellData localCellData = new CellToolBar.CellData();
			localCellData.name = this.cells.get(i).name;
			localCellData.icon = this.cells.get(i).icon;
			localCellData.code = this.cells.get(i).code;
			arrayList.add(localCellData);
		}

		// place each cell at the slot it was moved to; slots nobody moved to are cleared
		for (int i = startIndex; i < cellLength; i++) {
			int j = 0;
			// The first slot whose currentIndex equals i wins, so if two slots claim one index the
			// lower slot is used. Slots at -1 or -2 match nothing, so a cell still pushed out (-2)
			// when the drop happens is not placed anywhere.
			while (j < cellLength && this.slots.get(j).currentIndex != i) {
				j++;
			}

			// Example: A is dragged from 5 with B at 6 and C at 7, and hovering at 7 has set the
			// slots of B and C to 5 and 6 and lastPosition to 7. The drop sets A's slot to 7, so
			// indices 5, 6 and 7 receive B, C and A.
			if (j < cellLength) {
				CellToolBar.CellData localCellData = new CellToolBar.CellData();
				localCellData.name = this.cells.get(j).name;
				localCellData.icon = this.cells.get(j).icon;
				localCellData.code = this.cells.get(j).code;
				arrayList.set(i, localCellData);
			} else {
				((CellToolBar.CellData) arrayList.get(i)).reset();
			}
		}

		// The list reference is kept and its entries are replaced, so holders of the same list see
		// the new order.
		for (int i = 0; i < arrayList.size(); i++) {
			this.cells.set(i, (CellToolBar.CellData) arrayList.get(i));
		}

		// The dropped view's tag becomes the code, and its text and image become the name and
		// icon. If either lookup or cast throws, the exception is swallowed and that field keeps
		// the value the rearrangement gave it.
		if (bool) {
			this.cells.get(this.lastPosition).code = ((String) paramView.getTag());

			try {
				this.cells.get(this.lastPosition).name = ((DratetoTextView) paramView.findViewById(IdRes.text)).getText();
			} catch (Exception localException1) {
			}

			try {
				this.cells.get(this.lastPosition).icon = ((ImageView) paramView.findViewById(IdRes.image)).getDrawable();
			} catch (Exception localException2) {
			}

		}

		// The next drag must rebuild slots, through the long-press or onDragEnter.
		this.slots = null;

		if (this.cellClickListener != null) {
			this.cellClickListener.onCellsChanged(cells);
		}

		// layoutPaused is already false here, so the computePositions inside refreshCells restores
		// the grid coordinates that the moves had shifted.
		refreshCells();
		requestLayout();
	}

	/**
	 * Drop handling happens in onDropCompleted, which receives the dropped view; this callback
	 * does nothing.
	 */
	@Override
	public void onDrop(DragSource source, int pressedX, int pressedY, int action, int location, Object paramObject) {
	}

	/**
	 * Starts a drag from a cell. Two hierarchies are handled: with the DragController as parent,
	 * the cell is reordered inside the bar; with it as grandparent, the cell is dragged out and
	 * cleared from the bar.
	 */
	private OnLongClickListener itemLongClickListener = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View paramView) {
			if (CellToolBarV2.this.getParent() == null) {
				return false;
			}
			
			if ((CellToolBarV2.this.getParent() instanceof DragController)) {
				int i = -1;
				// Finds the pressed view's child index, which is also its cell index; -1 means the
				// view is not a direct child.
				for (int j = 0; j < CellToolBarV2.this.getChildCount(); j++) {
					if (CellToolBarV2.this.getChildAt(j) == paramView) {
						i = j;
						break;
					}
				}
				
				if (i == -1) {
					return false;
				}
				
				// Empty cells, cells not marked movable and cells without a slot cannot be picked up.
				if (i < CellToolBarV2.this.cellLength && (CellToolBarV2.this.cells.get(i)).code != null && ((CellToolBarV2.this.cells.get(i)).enabled)) {
					
					// Freezes layout and marks this as an internal drag. The origin becomes both
					// dragIndex and lastPosition (both mode branches do the same), and dropIndex
					// -1 means the cell is still over the bar.
					CellToolBarV2.this.layoutPaused = true;
					CellToolBarV2.this.dragging = true;
					
					if (CellToolBarV2.this.viewMode == ViewMode.COLLAPSE) {
						CellToolBarV2.this.dragIndex = i;
						CellToolBarV2.this.lastPosition = i;
					} else {
						CellToolBarV2.this.dragIndex = i;
						CellToolBarV2.this.lastPosition = i;
					}
					
					CellToolBarV2.this.dropIndex = -1;
					// Animations are rebuilt from the sizes of the latest measure, and slots from
					// the current cells, before the controller takes over.
					CellToolBarV2.this.initAnimations();
					// The background colour is set only around the startDrag call and reset to 0
					// once startDrag returns.
					paramView.setBackgroundColor(-1609523184);
					CellToolBarV2.this.resetSlots();
					DragController cc = (DragController) CellToolBarV2.this.getParent();
					cc.startDrag(paramView, CellToolBarV2.this, paramView.getTag(), 0);
					paramView.setBackgroundColor(0);
					// The origin child's visibility is set to 4 so its place reads as the dragged
					// cell's gap; refreshCells after the drop sets it back.
					CellToolBarV2.this.getChildAt(i).setVisibility(4);
					
					return true;
				}
				return false;
			} else {
				// Drag-out path: any non-empty cell qualifies, without the index bound or enabled
				// check of the reorder path, and dragging stays false. Once startDrag returns, the
				// cell's data is reset and the bar redrawn, so the cell is removed from the bar.
				if (CellToolBarV2.this.getParent().getParent() == null) {
					return false;
				}
				
				if ((CellToolBarV2.this.getParent().getParent() instanceof DragController)) {
					int i = -1;
					for (int j = 0; j < CellToolBarV2.this.getChildCount(); j++) {
						if (CellToolBarV2.this.getChildAt(j) == paramView) {
							i = j;
							break;
						}
					}
					if (i == -1) {
						return false;
					}
					
					if ((CellToolBarV2.this.cells.get(i)).code == null) {
						return false;
					}
					
					paramView.setBackgroundColor(-1609523184);
					
					DragController cc = (DragController) CellToolBarV2.this.getParent().getParent();
					cc.startDrag(paramView, CellToolBarV2.this, paramView.getTag(), 0);
					paramView.setBackgroundColor(0);
					CellToolBarV2.this.cells.get(i).reset();
					CellToolBarV2.this.refreshCells();
					
					return true;
				} else {
					return false;
				}
			}
		}
	};

	/**
	 * Called when a drag enters the bar. dropIndex goes back to -1, so an internal drag that left
	 * and came back is no longer marked for removal. For an item from elsewhere, slots are built
	 * if absent, layout is frozen and animations are built before the first move arrives.
	 */
	@Override
	public void onDragEnter(DragSource source, int paramInt1, int paramInt2, int paramInt3, int paramInt4, Object paramObject) {
		this.dropIndex = -1;

		if (this.dragging) {
			return;
		}

		if (this.slots == null) {
			resetSlots();
		}

		this.layoutPaused = true;
		initAnimations();
	}

	/**
	 * Handles moves in COLLAPSE, where only cells 5-8 can shift. The first move picks a direction,
	 * finds room and shifts cells one column. Later moves either continue that shift or undo it,
	 * and reset the state when the pointer goes back to the origin or an empty cell, or crosses
	 * the gap or the origin.
	 */
	private void onCollapseMove(int position, int moveType) {
		// The column from getSlotIndex is 0-4 here, so adding 5 maps it onto bottom-row cells 5-9.
		// Column 4 gives 9, which the range check rejects, leaving 5-8 reorderable.
		int actualPosition = position + 5;
		
		if (position < 0 || actualPosition >= cellLength) {
			return;
		}

		// First move of a shift: hovering over the dragged cell's own slot changes nothing.
		if (this.firstMove) {
			if (actualPosition == this.dragIndex) {
				return;
			}
			
			this.firstMove = false;
			if (debug)
				Log.d(logTag, "isFirst");

			// An empty target needs no shifting. Its child's visibility is set to 4 and
			// lastPosition points at it, so a drop fills it. firstMove goes back to true with
			// fresh slots, so the next hover is again a first move.
			if ((this.cells.get(actualPosition)).code == null) {
				this.moveDirection = 0;
				this.pressPosition = actualPosition;
				this.lastPosition = actualPosition;
				getChildAt(actualPosition).setVisibility(4);
				this.firstMove = true;
				resetSlots();
			} else {
				// moveType 1 (pointer near a cell's right edge) makes room by moving cells left, 2
				// (near its left edge) by moving them right, and 0 (mid-cell) resets and waits.
				this.moveDirection = moveType;
				this.leftPosition = -1;
				this.rightPosition = -1;

				if (moveType == 1) {
					// Scans left from the hovered cell for room: an empty cell, or the drag origin
					// when it lies left of the pointer. Example: with A dragged from 5 and B, C at
					// 6, 7, hovering 7 gives leftPosition 5, and B and C step left to 5 and 6.
					for (int i = actualPosition; i >= rowStartIndex; i--) {
						if (((this.cells.get(i)).code == null) || ((i == this.dragIndex) && (actualPosition > this.dragIndex))) {
							this.leftPosition = i;
							break;
						}
					}

					// Without room on the left, nothing moves and the next hover starts over as a
					// first move.
					if (this.leftPosition == -1) {
						if (debug) {
							Log.d(logTag, "ResetByLeft");
						}
						this.firstMove = true;
						resetSlots();
						return;
					}

					// rightPosition holds the origin so later moves can tell whether the pointer
					// crossed back over it.
					this.rightPosition = this.dragIndex;
					this.pressPosition = actualPosition;
					this.lastPosition = actualPosition;
					getChildAt(this.leftPosition).setVisibility(4);
					getChildAt(this.dragIndex).setVisibility(4);

					// Cells after the gap up to the hovered one, except the dragged cell, step one
					// column left. cellX changes now and the slide only shows the step; the
					// listener's requestLayout then places the view at the new cellX, because
					// layoutPaused stops computePositions.
					for (int i = rowStartIndex; i < this.slots.size(); i++) {
						if ((i <= this.leftPosition) || (i > actualPosition) || (i == this.dragIndex)) {
							continue;
						}

						this.cellX[i] -= cellPadding + cellWidth;
						this.moveLeftListener.addView(getChildAt(i));
						getChildAt(i).startAnimation(this.moveLeftAnim);

						// Only slots that hold a cell get a new landing index; an empty slot keeps
						// -1.
						if (this.slots.get(i).currentIndex != -1) {
							this.slots.get(i).currentIndex -= 1;
						}
					}
				} else if (moveType == 2) {
					// Scans right from the hovered cell for room: an empty cell, or the drag
					// origin when it lies right of the pointer.
					for (int i = actualPosition; i < this.cellLength; i++) {
						if (((this.cells.get(i)).code == null) || ((i == this.dragIndex) && (actualPosition < this.dragIndex))) {
							this.rightPosition = i;
							break;
						}
					}

					this.pressPosition = actualPosition;
					this.lastPosition = actualPosition;
					this.leftPosition = this.dragIndex;
					
					if (debug) {
						Log.d(logTag, "MoveRightPosition:" + this.rightPosition);
					}
					
					// No room on the right: every cell from the hovered one to outIndex, except
					// the dragged one, steps right. The cell at outIndex has nowhere to go, so it
					// slides down by cellHeight out of the bar with currentIndex -2, and
					// rightPosition -2 records the push-out.
					if (this.rightPosition == -1) {

						this.rightPosition = -2;

						for (int i = this.slots.size() - 1; i >= rowStartIndex; i--) {
							if (i == this.dragIndex) {
								continue;
							}
							
							if (i < actualPosition) {
								continue;
							}
							
							if (i == this.outIndex) {
								if (debug) {
									Log.d(logTag, "MoveOut:" + i);
								}
								this.cellY[i] += cellHeight;
								this.moveDownListener.addView(getChildAt(i));
								getChildAt(i).startAnimation(this.moveDownAnim);
								this.slots.get(i).currentIndex = -2;
							} else {
								if (debug) {
									Log.d(logTag, "MoveRight:" + i);
								}
								this.cellX[i] += cellPadding + cellWidth;
								this.moveRightListener.addView(getChildAt(i));
								getChildAt(i).startAnimation(this.moveRightAnim);
								this.slots.get(i).currentIndex += 1;
							}
						}
					} else {
						// Room exists at rightPosition. The dragged child and the gap child get
						// visibility 4, and each cell whose landing index lies in [actualPosition,
						// rightPosition) steps one column right; the scan runs from the right end.
						getChildAt(this.dragIndex).setVisibility(4);

						getChildAt(this.rightPosition).setVisibility(4);
						
						if (debug) {
							Log.d(logTag, "position:" + actualPosition);
						}
						
						for (int i = this.slots.size() - 1; i >= rowStartIndex; i--) {
							int j = this.slots.get(i).currentIndex;
							if (debug)
								Log.d(logTag, "change:" + j);
							if ((j < actualPosition) || (j >= this.rightPosition)) {
								continue;
							}
							if (debug)
								Log.d(logTag, "MoveRight:" + i);
							this.cellX[i] += cellPadding + cellWidth;
							this.moveRightListener.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveRightAnim);
							if (this.slots.get(i).currentIndex != -1)
								this.slots.get(i).currentIndex += 1;
						}
						// The dragged cell's slot now points at the hovered index, the spot the
						// shift has just cleared.
						this.slots.get(this.dragIndex).currentIndex = actualPosition;
					}
				} else {
					// Mid-cell on a first move: no direction yet, so the state is cleared and the
					// next move starts over.
					this.leftPosition = -1;
					this.rightPosition = -1;
					this.firstMove = true;
					resetSlots();
				}
			}
		} else {
			int j;
			// Later moves compare against lastPosition; staying on the same cell does nothing.
			if (actualPosition == this.lastPosition) {
				return;
			}

			if (debug) {
				Log.d(logTag, "lastPosition:" + this.lastPosition);
				Log.d(logTag, "leftPosition:" + this.leftPosition);
			}
			if (actualPosition > this.lastPosition) {

				if (debug) {
					Log.d(logTag, "position > lastPosition");
				}
				// Back over the origin: each displaced slot steps once relative to lastPosition.
				// Above it moves left, below it moves right, and a pushed-out slot (-2) slides up
				// into outIndex. Then everything resets, and slots are rebuilt from the unchanged
				// cells.
				if (actualPosition == this.dragIndex) {
					for (int i = this.slots.size() - 1; i >= rowStartIndex; i--) {
						j = this.slots.get(i).currentIndex;
						int k = this.slots.get(i).originIndex;
						// Only slots at or left of the origin, plus a pushed-out one, are
						// considered in this pass.
						if ((j > this.dragIndex) && (j != -2)) {
							continue;
						}
						if (k == -1) {
							continue;
						}
						// A slot whose cell already sits at its own index needs no step.
						if ((j == i) && ((j != this.dragIndex) || (k == this.dragIndex))) {
							continue;
						}
						if (j == -2) {
							this.cellY[i] -= cellHeight;
							this.moveUpListener.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveUpAnim);
							this.slots.get(i).currentIndex = this.outIndex;
						} else if (j > this.lastPosition) {
							this.cellX[i] -= cellPadding + cellWidth;
							this.moveLeftListener.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveLeftAnim);
							this.slots.get(i).currentIndex -= 1;
						} else if (j < this.lastPosition) {
							this.cellX[i] += cellPadding + cellWidth;
							this.moveRightListener.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveRightAnim);
							this.slots.get(i).currentIndex += 1;
						} 
					}
					this.lastPosition = this.dragIndex;
					this.leftPosition = -1;
					this.rightPosition = -1;
					this.firstMove = true;

					// Children of empty slots get visibility 0 again, reversing the 4 set on
					// hovered empty cells or gaps.
					for (int i = rowStartIndex; i < this.slots.size(); i++) {
						if (this.slots.get(i).originIndex == -1)
							getChildAt(i).setVisibility(0);
					}
					resetSlots();
				} else if (this.slots.get(actualPosition).originIndex == -1) {
					// The pointer moved right onto an empty cell. All displaced slots step back by
					// the same rule, the state resets, and that empty child alone gets visibility
					// 4. The assignment after the branches then sets lastPosition to it, so a drop
					// fills that cell.
					for (int i = rowStartIndex; i < this.slots.size(); i++) {
						j = this.slots.get(i).currentIndex;
						int k = this.slots.get(i).originIndex;
						if (k == -1) {
							continue;
						}
						if ((j == i) && ((j != this.dragIndex) || (k == this.dragIndex))) {
							continue;
						}
						if (j == -2) {
							this.cellY[i] -= cellHeight;
							this.moveUpListener.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveUpAnim);
							this.slots.get(i).currentIndex = this.outIndex;
						} else if (j > this.lastPosition) {
							this.cellX[i] -= cellPadding + cellWidth;
							this.moveLeftListener.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveLeftAnim);
							this.slots.get(i).currentIndex -= 1;
						} else if (j < this.lastPosition) {
							this.cellX[i] += cellPadding + cellWidth;
							this.moveRightListener.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveRightAnim);
							this.slots.get(i).currentIndex += 1;
						}
					}
					this.leftPosition = -1;
					this.rightPosition = -1;
					this.lastPosition = this.dragIndex;
					this.firstMove = true;
					for (int i = rowStartIndex; i < this.slots.size(); i++) {
						if (this.slots.get(i).originIndex == -1)
							getChildAt(i).setVisibility(0);
					}
					// Set after the visibility loop so the target's 4 is not overwritten by it.
					getChildAt(actualPosition).setVisibility(4);
					resetSlots();
				} else if ((actualPosition > this.rightPosition) && (this.rightPosition != -2)) {
					// The pointer passed the gap found on the first move (and the tail was not
					// pushed out). Slots at or left of the origin, or pushed out, step back,
					// except the dragged cell's own slot, and the state resets.
					for (int i = this.slots.size() - 1; i >= rowStartIndex; i--) {
						j = this.slots.get(i).currentIndex;
						int k = this.slots.get(i).originIndex;
						if ((j > this.dragIndex) && (j != -2)) {
							continue;
						}
						if (k == -1) {
							continue;
						}
						if (k == this.dragIndex) {
							continue;
						}
						if ((j == i) && ((j != this.dragIndex) || (k == this.dragIndex))) {
							continue;
						}
						if (j == -2) {
							this.cellY[i] -= cellHeight;
							this.moveUpListener.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveUpAnim);
							this.slots.get(i).currentIndex = this.outIndex;
						} else if (j > this.lastPosition) {
							this.cellX[i] -= cellPadding + cellWidth;
							this.moveLeftListener.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveLeftAnim);
							this.slots.get(i).currentIndex -= 1;
						} else if (j < this.lastPosition) {
							this.cellX[i] += cellPadding + cellWidth;
							this.moveRightListener.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveRightAnim);
							this.slots.get(i).currentIndex += 1;
						}
					}
					this.leftPosition = -1;
					this.rightPosition = -1;
					this.firstMove = true;
					for (int i = rowStartIndex; i < this.slots.size(); i++) {
						if (this.slots.get(i).originIndex == -1)
							getChildAt(i).setVisibility(0);
					}
					resetSlots();
				} else if (((this.rightPosition > this.dragIndex) || (this.rightPosition == -2)) && (actualPosition < this.dragIndex)) {
					// The gap or push-out lies right of the origin but the pointer is still left
					// of it. Slots at or right of the origin, or pushed out, step back left or up,
					// except the dragged cell's own slot, and the state resets.
					for (int i = this.slots.size() - 1; i >= rowStartIndex; i--) {
						j = this.slots.get(i).currentIndex;
						int k = this.slots.get(i).originIndex;
						if ((j < this.dragIndex) && (j != -2)) {
							continue;
						}
						if (k == -1) {
							continue;
						}
						if (k == this.dragIndex) {
							continue;
						}
						if ((j == i) && ((j != this.dragIndex) || (k == this.dragIndex))) {
							continue;
						}
						if (j == -2) {
							this.cellY[i] -= cellHeight;
							this.moveUpListener.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveUpAnim);
							this.slots.get(i).currentIndex = this.outIndex;
						} else {
							this.cellX[i] -= cellPadding + cellWidth;
							this.moveLeftListener.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveLeftAnim);
							this.slots.get(i).currentIndex -= 1;
						}
					}
					this.leftPosition = -1;
					this.rightPosition = -1;
					this.firstMove = true;
					for (int i = rowStartIndex; i < this.slots.size(); i++) {
						if (this.slots.get(i).originIndex == -1)
							getChildAt(i).setVisibility(0);
					}
					resetSlots();
				} else {
					// Continuing the shift rightwards: each cell whose landing index lies in
					// (lastPosition, actualPosition], other than empty slots and the one at
					// dragIndex, steps one column left.
					for (int i = rowStartIndex; i < this.slots.size(); i++) {
						j = this.slots.get(i).currentIndex;
						int k = this.slots.get(i).originIndex;

						// The dragged cell's own slot gains one index on each such move, while the
						// others move down.
						if (k == this.dragIndex) {
							this.slots.get(i).currentIndex += 1;
						} else {
							if (j <= this.lastPosition)
								continue;
							if (j > actualPosition)
								continue;
							if (j == -1) {
								continue;
							}
							if (j == this.dragIndex) {
								continue;
							}

							this.cellX[i] -= cellPadding + cellWidth;
							this.moveLeftListener.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveLeftAnim);

							if (this.slots.get(i).currentIndex != -1)
								this.slots.get(i).currentIndex -= 1;
						}
					}

				}

			} else {
				// The pointer moved left of lastPosition.
				int i;
				if (debug) {
					Log.d(logTag, "position < lastPosition");
				}
				// Back over the origin from the right: slots at or right of the origin, or pushed
				// out, step back, and the state resets. It returns early, so the assignment of
				// lastPosition at the end is skipped.
				if (actualPosition == this.dragIndex) {
					for (i = rowStartIndex; i < this.slots.size(); i++) {
						int j2 = this.slots.get(i).currentIndex;
						int k = this.slots.get(i).originIndex;
						if (debug) {
							Log.d(logTag, "change:" + j2);
						}
						if ((j2 < this.dragIndex) && (j2 != -2)) {
							continue;
						}

						if (k == -1) {
							continue;
						}

						if ((j2 == i) && ((j2 != this.dragIndex) || (k == this.dragIndex))) {
							continue;
						}
						
						if (j2 == -2) {
							if (debug)
								Log.d(logTag, "MoveInSide:" + i + "change=" + j2);
							this.cellY[i] -= cellHeight;
							this.moveUpListener.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveUpAnim);
							this.slots.get(i).currentIndex = this.outIndex;
						} else if (j2 > this.lastPosition) {
							this.cellX[i] -= cellPadding + cellWidth;
							this.moveLeftListener.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveLeftAnim);
							this.slots.get(i).currentIndex -= 1;
						} else if (j2 < this.lastPosition) {
							this.cellX[i] += cellPadding + cellWidth;
							this.moveRightListener.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveRightAnim);
							this.slots.get(i).currentIndex += 1;
						}

					}
					this.leftPosition = -1;
					this.rightPosition = -1;
					this.lastPosition = this.dragIndex;
					this.firstMove = true;
					for (int i2 = rowStartIndex; i2 < this.slots.size(); i2++) {
						if (this.slots.get(i2).originIndex == -1) {
							getChildAt(i2).setVisibility(0);
						}
					}
					resetSlots();
					return;
				}

				// The pointer moved left onto an empty cell: all displaced slots step back, the
				// state resets, and that child alone gets visibility 4. lastPosition then becomes
				// that cell at the end.
				if (this.slots.get(actualPosition).originIndex == -1) {
					int j3;
					for (i = rowStartIndex; i < this.slots.size(); i++) {
						j3 = this.slots.get(i).currentIndex;
						int j2 = this.slots.get(i).originIndex;
						if (j2 == -1) {
							continue;
						}
						if ((j3 == i) && ((j3 != this.dragIndex) || (j2 == this.dragIndex))) {
							continue;
						}
						
						if (j3 == -2) {
							this.cellY[i] -= cellHeight;
							this.moveUpListener.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveUpAnim);
							this.slots.get(i).currentIndex = this.outIndex;
						} else if (j3 > this.lastPosition) {
							this.cellX[i] -= cellPadding + cellWidth;
							this.moveLeftListener.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveLeftAnim);
							this.slots.get(i).currentIndex -= 1;
						} else if (j3 < this.lastPosition) {
							this.cellX[i] += cellPadding + cellWidth;
							this.moveRightListener.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveRightAnim);
							this.slots.get(i).currentIndex += 1;
						}

					}
					this.leftPosition = -1;
					this.rightPosition = -1;
					this.lastPosition = this.dragIndex;
					this.firstMove = true;
					for (j3 = rowStartIndex; j3 < this.slots.size(); j3++) {
						if (this.slots.get(j3).originIndex == -1)
							getChildAt(j3).setVisibility(0);
					}
					getChildAt(actualPosition).setVisibility(4);
					resetSlots();
				} else {
					// Continuing leftwards: cells whose landing index lies in [actualPosition,
					// lastPosition), other than the dragged cell's own slot, step one column
					// right. The scan runs from the right end.
					for (i = this.slots.size() - 1; i >= rowStartIndex; i--) {
						int j3 = this.slots.get(i).currentIndex;
						int j2 = this.slots.get(i).originIndex;
						if ((j3 >= this.lastPosition) || (j3 < actualPosition) || (j3 == -1)) {
							continue;
						}

						if (j2 == this.dragIndex) {
							continue;
						}

						this.cellX[i] += cellPadding + cellWidth;
						this.moveRightListener.addView(getChildAt(i));
						getChildAt(i).startAnimation(this.moveRightAnim);
						if (this.slots.get(i).currentIndex != -1)
							this.slots.get(i).currentIndex += 1;
					}
				}
				
			}

			// Records the hovered cell for the next move and for the drop; if it is the origin,
			// the shift state is cleared as in the branches above.
			this.lastPosition = actualPosition;
			if (actualPosition == this.dragIndex) {
				this.leftPosition = -1;
				this.rightPosition = -1;
				this.firstMove = true;
				for (int i = rowStartIndex; i < this.slots.size(); i++) {
					if (this.slots.get(i).originIndex == -1)
						getChildAt(i).setVisibility(0);
				}
				resetSlots();
			}
		}
	}

	/**
	 * Handles an item from elsewhere dragged over the bar in EDIT mode. Both rows are live (slots
	 * 0-8), and there is no origin cell, so room is only an empty cell. Shifts that cross the row
	 * boundary use the wrap slides between slot 4 and slot 5, and the dropped data later goes into
	 * lastPosition.
	 */
	private void onEditMove(int position, int moveType) {
		// Here getSlotIndex already adds 5 below the divider, so the position is a cell index;
		// column 4 of the bottom row (9) is rejected.
		if (position < 0 || position >= cellLength) {
			return;
		}

		if (this.firstMove) {
			if (debug) {
				Log.d(logTag, "First");
			}

			this.firstMove = false;
			// Hovering an empty cell marks it with visibility 4 and makes it lastPosition. Unlike
			// the COLLAPSE handler, firstMove stays false, so later moves go through the
			// comparison branches.
			if ((this.cells.get(position)).code == null) {
				this.moveDirection = 0;
				this.pressPosition = position;
				this.lastPosition = position;
				getChildAt(position).setVisibility(4);
			} else {
				this.moveDirection = moveType;
				this.leftPosition = -1;
				this.rightPosition = -1;

				if (moveType == 1) {
					// Scans left for an empty cell; with none, nothing shifts and the next move
					// starts over.
					for (int i = position; i >= 0; i--) {
						if ((this.cells.get(i)).code == null) {
							this.leftPosition = i;
							break;
						}
					}

					if (this.leftPosition == -1) {
						if (debug) {
							Log.d(logTag, "ResetByLeft");
						}
						this.firstMove = true;
						resetSlots();
						return;
					}

					this.pressPosition = position;
					this.lastPosition = position;
					getChildAt(this.leftPosition).setVisibility(4);

					// Cells in (leftPosition, position] step one place left. A cell at slot 5
					// wraps up to slot 4's position at the end of the top row. Example: an empty 3
					// and a hover at 6 send 4 to 3, wrap 5 to 4, and 6 to 5.
					for (int i = 0; i < this.slots.size(); i++) {
						if ((i <= this.leftPosition) || (i > position)) {
							continue;
						}
						if (this.slots.get(i).currentIndex == rowStartIndex) {
							this.cellX[i] += (cellPadding + cellWidth) * 4;
							this.cellY[i] -= cellHeight;
							this.moveRightListener2.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveRightAnim2);
						} else {
							this.cellX[i] -= cellPadding + cellWidth;
							this.moveLeftListener.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveLeftAnim);
						}

						if (this.slots.get(i).currentIndex != -1)
							this.slots.get(i).currentIndex -= 1;
					}
				} else if (moveType == 2) {
					// Scans right for an empty cell to absorb the shift.
					for (int i = position; i < this.cellLength; i++) {
						if ((this.cells.get(i)).code == null) {
							this.rightPosition = i;
							break;
						}
					}

					this.pressPosition = position;
					this.lastPosition = position;
					if (debug)
						Log.d(logTag, "MoveRightPosition:" + this.rightPosition);
					// Full to the right: from slot 8 down to the hovered one, slot 8 slides out
					// below (-2) and slot 4 wraps down to slot 5, and the rest step right.
					// Example: a hover at 3 sends 3 to 4, 4 to 5 (wrap), and so on up to 7 to 8,
					// while 8 goes out.
					if (this.rightPosition == -1) {
						this.rightPosition = -2;

						for (int i = this.slots.size() - 1; i >= 0; i--) {
							if (i < position) {
								continue;
							}
							if (i == this.outIndex) {
								if (debug)
									Log.d(logTag, "MoveOut:" + i);
								this.cellY[i] += cellHeight;
								this.moveDownListener.addView(getChildAt(i));
								getChildAt(i).startAnimation(this.moveDownAnim);
								this.slots.get(i).currentIndex = -2;
							} else if (i == this.fifthIndex) {
								if (debug)
									Log.d(logTag, "MoveDown:" + i);
								this.cellX[i] -= (cellPadding + cellWidth) * 4;
								this.cellY[i] += cellHeight;
								this.moveLeftListener2.addView(getChildAt(i));
								getChildAt(i).startAnimation(this.moveLeftAnim2);
								this.slots.get(i).currentIndex += 1;
							} else {
								if (debug)
									Log.d(logTag, "MoveRight:" + i);
								this.cellX[i] += cellPadding + cellWidth;
								this.moveRightListener.addView(getChildAt(i));
								getChildAt(i).startAnimation(this.moveRightAnim);
								this.slots.get(i).currentIndex += 1;
							}
						}
					} else {
						// The gap child gets visibility 4. Cells with landing index in [position,
						// rightPosition) step right, and one at slot 4 wraps down to the start of
						// the bottom row.
						getChildAt(this.rightPosition).setVisibility(4);
						if (debug)
							Log.d(logTag, "position:" + position);
						for (int i = this.slots.size() - 1; i >= 0; i--) {
							int j = this.slots.get(i).currentIndex;
							if (debug)
								Log.d(logTag, "change:" + j);
							if ((j < position) || (j >= this.rightPosition)) {
								continue;
							}
							if (debug)
								Log.d(logTag, "MoveRight:" + i);
							if (this.slots.get(i).currentIndex == fifthIndex) {
								this.cellX[i] -= (cellPadding + cellWidth) * 4;
								this.cellY[i] += cellHeight;
								this.moveLeftListener2.addView(getChildAt(i));
								getChildAt(i).startAnimation(this.moveLeftAnim2);
							} else {
								this.cellX[i] += cellPadding + cellWidth;
								this.moveRightListener.addView(getChildAt(i));
								getChildAt(i).startAnimation(this.moveRightAnim);
							}
							if (this.slots.get(i).currentIndex != -1)
								this.slots.get(i).currentIndex += 1;
						}
					}
				} else {
					// Mid-cell on a first move: nothing shifts and the state is cleared.
					if (debug)
						Log.d(logTag, "ResetByRight");
					this.leftPosition = -1;
					this.rightPosition = -1;
					this.firstMove = true;
					resetSlots();
				}
			}
		} else {
			int j;
			if (debug) {
				Log.d(logTag, "Second");
			}
			// Later moves: staying on the same slot does nothing.
			if (position == this.lastPosition) {
				return;
			}
			if (debug) {
				Log.d(logTag, "lastPosition:" + this.lastPosition);
				Log.d(logTag, "leftPosition:" + this.leftPosition);
			}
			if (position > this.lastPosition) {
				if (debug) {
					Log.d(logTag, "position > lastPosition");
					Log.d(logTag, "change=" + this.slots.get(position).currentIndex);
				}
				// Moving right onto an empty slot: every displaced slot steps back. That is an
				// up-slide for a pushed-out cell, a wrap for a cell crossing between 4 and 5, and
				// otherwise one column towards lastPosition. The state then resets and the empty
				// child alone gets visibility 4, and lastPosition becomes it below.
				if (this.slots.get(position).currentIndex == -1) {
					if (debug) {
						Log.d(logTag, "change=-1");
					}
					for (int i = 0; i < this.slots.size(); i++) {
						j = this.slots.get(i).currentIndex;
						if (this.slots.get(i).originIndex == -1 || j == i) {
							continue;
						}
						if (j == -2) {
							this.cellY[i] -= cellHeight;
							this.moveUpListener.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveUpAnim);
							this.slots.get(i).currentIndex = this.outIndex;
						} else if (j == this.rowStartIndex && j > this.lastPosition) {
							this.cellX[i] += (cellPadding + cellWidth) * 4;
							this.cellY[i] -= cellHeight;
							this.moveRightListener2.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveRightAnim2);
							this.slots.get(i).currentIndex -= 1;
						} else if (j == this.fifthIndex && j < this.lastPosition) {
							this.cellX[i] -= (cellPadding + cellWidth) * 4;
							this.cellY[i] += cellHeight;
							this.moveLeftListener2.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveLeftAnim2);
							this.slots.get(i).currentIndex += 1;
						} else if (j > this.lastPosition) {
							this.cellX[i] -= cellPadding + cellWidth;
							this.moveLeftListener.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveLeftAnim);
							this.slots.get(i).currentIndex -= 1;
						} else if (j < this.lastPosition) {
							this.cellX[i] += cellPadding + cellWidth;
							this.moveRightListener.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveRightAnim);
							this.slots.get(i).currentIndex += 1;
						}
					}
					this.leftPosition = -1;
					this.rightPosition = -1;
					this.firstMove = true;
					for (int i = 0; i < this.slots.size(); i++) {
						if (this.slots.get(i).originIndex == -1)
							getChildAt(i).setVisibility(0);
					}
					getChildAt(position).setVisibility(4);
					resetSlots();
				} else if ((position > this.rightPosition) && (this.rightPosition != -2)) {
					// Past the gap found on the first move: only slots holding -2 get through the
					// filter, so this branch brings a pushed-out cell back up into outIndex before
					// resetting.
					for (int i = this.slots.size() - 1; i >= 0; i--) {
						j = this.slots.get(i).currentIndex;
						int k = this.slots.get(i).originIndex;
						if (j != -2 || k == -1 || j == i) {
							continue;
						}
						if (j == -2) {
							this.cellY[i] -= cellHeight;
							this.moveUpListener.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveUpAnim);
							this.slots.get(i).currentIndex = this.outIndex;
						} else if (j == this.rowStartIndex && j > this.lastPosition) {
							this.cellX[i] += (cellPadding + cellWidth) * 4;
							this.cellY[i] -= cellHeight;
							this.moveRightListener2.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveRightAnim2);
							this.slots.get(i).currentIndex -= 1;
						} else if (j == this.fifthIndex && j < this.lastPosition) {
							this.cellX[i] -= (cellPadding + cellWidth) * 4;
							this.cellY[i] += cellHeight;
							this.moveLeftListener2.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveLeftAnim2);
							this.slots.get(i).currentIndex += 1;
						} else if (j > this.lastPosition) {
							this.cellX[i] -= cellPadding + cellWidth;
							this.moveLeftListener.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveLeftAnim);
							this.slots.get(i).currentIndex -= 1;
						} else if (j < this.lastPosition) {
							this.cellX[i] += cellPadding + cellWidth;
							this.moveRightListener.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveRightAnim);
							this.slots.get(i).currentIndex += 1;
						}
					}
					this.leftPosition = -1;
					this.rightPosition = -1;
					this.firstMove = true;
					for (int i = 0; i < this.slots.size(); i++) {
						if (this.slots.get(i).originIndex == -1)
							getChildAt(i).setVisibility(0);
					}
					resetSlots();
				} else {
					// Continuing rightwards: cells with landing index in (lastPosition, position]
					// step one place left, and a cell at slot 5 wraps up to slot 4.
					for (int i = 0; i < this.slots.size(); i++) {
						j = this.slots.get(i).currentIndex;
						if (j <= this.lastPosition || j > position || j == -1) {
							continue;
						}
						if (j == this.rowStartIndex) {
							this.cellX[i] += (cellPadding + cellWidth) * 4;
							this.cellY[i] -= cellHeight;
							this.moveRightListener2.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveRightAnim2);
						} else {
							this.cellX[i] -= cellPadding + cellWidth;
							this.moveLeftListener.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveLeftAnim);
						}

						if (this.slots.get(i).currentIndex != -1)
							this.slots.get(i).currentIndex -= 1;
					}
				}
			} else {
				if (debug) {
					Log.d(logTag, "position < lastPosition");
				}
				// Moving left onto an empty slot: the same step-back and reset as the rightward
				// case, with that child alone at visibility 4.
				if (this.slots.get(position).currentIndex == -1) {
					for (int i = 0; i < this.slots.size(); i++) {
						j = this.slots.get(i).currentIndex;
						if (this.slots.get(i).originIndex == -1 || j == i) {
							continue;
						}
						if (j == -2) {
							this.cellY[i] -= cellHeight;
							this.moveUpListener.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveUpAnim);
							this.slots.get(i).currentIndex = this.outIndex;
						} else if (j == this.rowStartIndex && j > this.lastPosition) {
							this.cellX[i] += (cellPadding + cellWidth) * 4;
							this.cellY[i] -= cellHeight;
							this.moveRightListener2.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveRightAnim2);
							this.slots.get(i).currentIndex -= 1;
						} else if (j == this.fifthIndex && j < this.lastPosition) {
							this.cellX[i] -= (cellPadding + cellWidth) * 4;
							this.cellY[i] += cellHeight;
							this.moveLeftListener2.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveLeftAnim2);
							this.slots.get(i).currentIndex += 1;
						} else if (j > this.lastPosition) {
							this.cellX[i] -= cellPadding + cellWidth;
							this.moveLeftListener.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveLeftAnim);
							this.slots.get(i).currentIndex -= 1;
						} else if (j < this.lastPosition) {
							this.cellX[i] += cellPadding + cellWidth;
							this.moveRightListener.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveRightAnim);
							this.slots.get(i).currentIndex += 1;
						}
					}
					this.leftPosition = -1;
					this.rightPosition = -1;
					this.firstMove = true;
					for (int i = 0; i < this.slots.size(); i++) {
						if (this.slots.get(i).originIndex == -1)
							getChildAt(i).setVisibility(0);
					}
					getChildAt(position).setVisibility(4);
					resetSlots();
				} else {
					// Continuing leftwards: cells with landing index in [position, lastPosition)
					// step one place right, and a cell at slot 4 wraps down to slot 5.
					for (int i = this.slots.size() - 1; i >= 0; i--) {
						j = this.slots.get(i).currentIndex;
						if (debug)
							Log.d(logTag, "Change=" + j);
						if ((j >= this.lastPosition) || (j < position) || (j == -1)) {
							continue;
						}

						if (j == this.fifthIndex) {
							this.cellX[i] -= (cellPadding + cellWidth) * 4;
							this.cellY[i] += cellHeight;
							this.moveLeftListener2.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveLeftAnim2);
						} else {
							this.cellX[i] += cellPadding + cellWidth;
							this.moveRightListener.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveRightAnim);
						}

						if (this.slots.get(i).currentIndex != -1) {
							this.slots.get(i).currentIndex += 1;
						}
					}

					// If the slot originally at lastPosition is empty, it becomes the gap that
					// bounds later rightward moves.
					if (this.slots.get(this.lastPosition).currentIndex == -1) {
						this.rightPosition = this.lastPosition;
					}
				}
			}

			// Stores the hovered slot for the next move and for onDropCompleted, which writes the
			// dropped data there.
			this.lastPosition = position;
		}
	}

	// 2 when x is near the left edge of a cell, 1 near its right edge, otherwise 0
	private int getMoveDirection(int x, int y) {
		// Checks each of the five columns and the 50 px band inside its left or right edge; y is
		// not used. Example: padding 10 and width 204 give column 0 as x in (10, 214], so x < 60
		// returns 2, x > 164 returns 1, and 60-164 returns 0. Outside every column the result is
		// 0.
		if ((x > cellPadding) && (x <= cellPadding + cellWidth)) {
			if (x < cellPadding + 50) {
				return 2;
			}

			if (x > cellPadding + cellWidth - 50) {
				return 1;
			}
			
		} else if ((x > cellPadding * 2 + cellWidth) && (x <= cellPadding * 2 + cellWidth * 2)) {
			if (x < 50 + cellPadding * 2 + cellWidth) {
				return 2;
			}

			if (x > cellPadding * 2 + cellWidth * 2 - 50) {
				return 1;
			}
			
		} else if ((x > cellPadding * 3 + cellWidth * 2) && (x <= 3 * cellPadding + cellWidth * 3)) {
			if (x < 50 + cellPadding * 3 + cellWidth * 2) {
				return 2;
			}

			if (x > cellPadding * 3 + cellWidth * 3 - 50) {
				return 1;
			}
			
		} else if ((x > cellPadding * 4 + cellWidth * 3) && (x <= 4 * cellPadding + cellWidth * 4)) {
			if (x < 50 + cellPadding * 4 + cellWidth * 3) {
				return 2;
			}

			if (x > cellPadding * 4 + cellWidth * 4 - 50) {
				return 1;
			}
			
		} else if ((x > cellPadding * 5 + cellWidth * 4) && (x <= 5 * cellPadding + cellWidth * 5)) {
			if (x < 50 + cellPadding * 5 + cellWidth * 4) {
				return 2;
			}

			if (x > 5 * cellPadding + cellWidth * 5 - 50) {
				return 1;
			}
			
		}
		return 0;
	}

	// column under x, shifted to the second row when the bar is expanded and y is below the line
	private int getSlotIndex(int x, int y) {
		// Columns cover x in (p + k(p + w), (k + 1)(p + w)] for k = 0-4, so a pointer in a padding
		// gap gets -1. Example: padding 10 and width 204 put x = 500 in column 2 (438, 642].
		int position = -1;
		if ((x > cellPadding) && (x <= cellPadding + cellWidth)) {
			position = startIndex;
		} else if ((x > cellPadding * 2 + cellWidth) && (x <= cellPadding * 2 + cellWidth * 2)) {
			position = secondIndex;
		} else if ((x > cellPadding * 3 + cellWidth * 2) && (x <= 3 * cellPadding + cellWidth * 3)) {
			position = thirdIndex;
		} else if ((x > cellPadding * 4 + cellWidth * 3) && (x <= 4 * cellPadding + cellWidth * 4)) {
			position = 3;
		} else if ((x > cellPadding * 5 + cellWidth * 4) && (x <= 5 * cellPadding + cellWidth * 5)) {
			position = fifthIndex;
		}
		
		// Outside COLLAPSE, a y below the first row and the divider selects the bottom row.
		// Example: cellHeight 95 and lineHeight 11 turn y = 120 in column 2 into 7.
		if ((viewMode != ViewMode.COLLAPSE) && (position != -1) && (y > cellHeight + lineHeight)) {
			position += 5;
		}
		
		return position;
	}

	/**
	 * Rebuilds the drag state from cells, which are not changed during a drag: every non-empty
	 * cell sits at its own index and every empty one is -1 in both fields. Move handlers call it
	 * after undoing shifts, so slots match views back at their grid places.
	 */
	private void resetSlots() {
		
		slots = new ArrayList();
		
		for (int i = 0; i < cellLength; i++) {
			CellSlot slot = new CellSlot();
			if ((cells.get(i)).code == null) {
				slot.originIndex = -1;
				slot.currentIndex = -1;
			} else {
				slot.originIndex = i;
				slot.currentIndex = i;
			}
			slots.add(slot);
		}
		
	}

	/**
	 * Puts each child at its grid place unless a drag has frozen layout. Column k starts at x = p
	 * + k(p + w); with p 10 and w 204, i = 7 gives 10 + 2 * 214 = 438.
	 */
	private void computePositions() {
		
		if (layoutPaused) {
			return;
		}
		
		// Collapsed, the top row is stacked at x 0 and y -cellHeight, above the view, while the
		// bottom row occupies y 0.
		if (viewMode == ViewMode.COLLAPSE) {
			
			for (int i = startIndex; i < rowStartIndex; i++) {
				cellX[i] = 0;
				cellY[i] = (-cellHeight);
			}
			
			for (int i = rowStartIndex; i < cellLength + 1; i++) {
				// The loop runs to cellLength + 1, so child 9 is placed as well.
				cellX[i] = (cellPadding + cellPadding * (i % 5) + cellWidth * (i % 5));
				cellY[i] = 0;
			}
		} else {
			
			for (int i = startIndex; i < rowStartIndex; i++) {
				cellX[i] = (cellPadding + cellPadding * (i % 5) + cellWidth * (i % 5));
				cellY[i] = 0;
			}
			
			for (int i = rowStartIndex; i < cellLength + 1; i++) {
				cellX[i] = (cellPadding + cellPadding * (i % 5) + cellWidth * (i % 5));
				cellY[i] = (cellHeight + lineHeight);
			}
			
		}
	}

	/**
	 * Lays children 0-9 at cellX/cellY with the measured cell size. It does not recompute the
	 * grid, so while layoutPaused is set the positions edited by the move handlers are what appear
	 * after each slide ends.
	 */
	@Override
	protected void onLayout(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
		getChildCount();
		
		if (debug) {
			Log.d(logTag, "Mode=" + this.viewMode);
		}

		// Only EXPAND and EDIT place the divider, spanning the width minus the padding on each
		// side, between y cellHeight and cellHeight + lineHeight.
		if ((this.viewMode == ViewMode.EXPAND) || (this.viewMode == ViewMode.EDIT)) {
			
			for (int i = 0; i < rowStartIndex; i++) {
				View localView = getChildAt(i);
				localView.getMeasuredWidth();
				localView.getMeasuredHeight();
				int cellLeft = cellX[i];
				int cellTop = cellY[i];
				localView.layout(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight);
			}

			for (int i = rowStartIndex; i < cellLength + 1; i++) {
				View localView = getChildAt(i);
				localView.getMeasuredWidth();
				localView.getMeasuredHeight();
				int cellLeft = cellX[i];
				int cellTop = cellY[i];
				localView.layout(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight);
			}
			
			shortCutLine.getMeasuredWidth();
			shortCutLine.getMeasuredHeight();
			shortCutLine.layout(cellPadding, cellHeight, getWidth() - cellPadding, cellHeight + lineHeight);
		}
		else {
			
			for (int i = 0; i < rowStartIndex; i++) {
				View localView = getChildAt(i);
				localView.getMeasuredWidth();
				localView.getMeasuredHeight();
				int cellLeft = cellX[i];
				int cellTop = cellY[i];
				localView.layout(cellLeft, cellTop,cellLeft + cellWidth,cellTop + cellHeight);
			}
			
			for (int i = rowStartIndex; i < cellLength + 1; i++) {
				View localView = getChildAt(i);
				localView.getMeasuredWidth();
				localView.getMeasuredHeight();
				int cellLeft = cellX[i];
				int cellTop = cellY[i];
				localView.layout(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight);
			}
		}
	}

	/**
	 * Derives the cell size from the given size. Width minus six paddings is split over five
	 * columns, and both branches do the same integer division, so the leftover pixels are dropped:
	 * width 1080 with padding 10 gives (1080 - 60) / 5 = 204.
	 */
	@Override
	protected void onMeasure(int paramInt1, int paramInt2) {
		int i = View.MeasureSpec.getSize(paramInt1);
		int j = View.MeasureSpec.getSize(paramInt2);
		getChildCount();
		if ((i - 6 * cellPadding) % 5 == 0) {
			cellWidth = ((i - 6 * cellPadding) / 5);
		}
		else {
			
			cellWidth = ((i - 6 * cellPadding) / 5);
		}

		// Collapsed, one row fills the height and lineHeight keeps whatever value it had before.
		if (this.viewMode == ViewMode.COLLAPSE) {
			cellHeight = j;
		} else {
			
			lineHeight = getContext().getResources().getDimensionPixelSize(ResDimen.cell_tool_bar_line);

			// Expanded, the height is split into two rows and the divider, and an odd remainder
			// goes to the divider: a height of 201 with a line of 10 gives cellHeight 95 and
			// lineHeight 11.
			if ((j - lineHeight) % 2 == 0) {
				cellHeight = (j - lineHeight) / 2;
			} else {
				cellHeight = ((j - lineHeight - 1) / 2);
				lineHeight += 1;
			}
		}

		// Grid positions follow the new sizes unless a drag has paused layout.
		computePositions();

		// Measures children 0-9 with the cell size as the spec size.
		for (int k = startIndex; k < cellLength + 1; k++) {
			View childView = getChildAt(k);
			childView.measure(View.MeasureSpec.makeMeasureSpec(cellWidth, -2147483648), View.MeasureSpec.makeMeasureSpec(cellHeight, -2147483648));
		}

		shortCutLine.measure(View.MeasureSpec.makeMeasureSpec(i, -2147483648), View.MeasureSpec.makeMeasureSpec(lineHeight, -2147483648));

		setMeasuredDimension(i, j);
	}

	/**
	 * Every drop is accepted; placement is settled in onDropCompleted.
	 */
	@Override
	public boolean acceptDrop(DragSource source, int paramInt1, int paramInt2, int paramInt3, int paramInt4, Object paramObject) {
		return true;
	}

	/**
	 * Called when the drag leaves the bar; it slides displaced cells back and prepares the state
	 * for a possible return.
	 */
	@Override
	public void onDragExit(DragSource source, int pressedX, int pressedY, int location, int direction, Object paramObject) {
		// Internal drags, and any drag outside EDIT: dropIndex = dragIndex marks the dragged cell
		// for removal if the drop happens outside. Every displaced slot other than the dragged
		// cell's own and empty ones steps back, and lastPosition returns to the origin.
		if ((this.viewMode != ViewMode.EDIT) || (this.dragging)) {
			this.dropIndex = this.dragIndex;
			for (int i = 0; i < this.slots.size(); i++) {
				int k = this.slots.get(i).currentIndex;
				int j = this.slots.get(i).originIndex;
				if (debug)
					Log.d(logTag, "change:" + k);
				// Skips slots already at home, the dragged cell's slot and empty slots.
				if ((k == i) || (j == this.dragIndex) || (k == -1)) {
					continue;
				}
				
				if (k == -2) {
					if (debug)
						Log.d(logTag, "MoveInSide:" + i + "change=" + k);
					this.cellY[i] -= cellHeight;
					this.moveUpListener.addView(getChildAt(i));
					getChildAt(i).startAnimation(this.moveUpAnim);
					this.slots.get(i).currentIndex = this.outIndex;
				} else if (k == this.rowStartIndex && k > this.lastPosition) {
					this.cellX[i] += (cellPadding + cellWidth) * 4;
					this.cellY[i] -= cellHeight;
					this.moveRightListener2.addView(getChildAt(i));
					getChildAt(i).startAnimation(this.moveRightAnim2);
					this.slots.get(i).currentIndex -= 1;
				} else if (k == this.fifthIndex && k < this.lastPosition) {
					this.cellX[i] -= (cellPadding + cellWidth) * 4;
					this.cellY[i] += cellHeight;
					this.moveLeftListener2.addView(getChildAt(i));
					getChildAt(i).startAnimation(this.moveLeftAnim2);
					this.slots.get(i).currentIndex += 1;
				} else if (k > this.lastPosition) {
					this.cellX[i] -= cellPadding + cellWidth;
					this.moveLeftListener.addView(getChildAt(i));
					getChildAt(i).startAnimation(this.moveLeftAnim);
					this.slots.get(i).currentIndex -= 1;
				} else if (k < this.lastPosition) {
					this.cellX[i] += cellPadding + cellWidth;
					this.moveRightListener.addView(getChildAt(i));
					getChildAt(i).startAnimation(this.moveRightAnim);
					this.slots.get(i).currentIndex += 1;
				}

			}

			for (int i = 0; i < this.slots.size(); i++) {
				if (this.slots.get(i).originIndex == -1)
					getChildAt(i).setVisibility(0);
			}
			// The next move starts fresh from the origin, as after a new pick-up.
			this.lastPosition = this.dragIndex;
			this.firstMove = true;
		} else {
			// An item from elsewhere in EDIT mode: with lastPosition at -1, no displaced slot
			// compares below it. A pushed-out one slides up, one at slot 5 wraps to 4, and all
			// others step one column left.
			this.lastPosition = -1;
			for (int i = 0; i < this.slots.size(); i++) {
				int k = this.slots.get(i).currentIndex;
				int j = this.slots.get(i).originIndex;
				if (debug)
					Log.d(logTag, "change:" + k);
				if (k == i) {
					continue;
				}
				
				if (k == -1) {
					continue;
				}
				
				if (k == -2) {
					if (debug)
						Log.d(logTag, "MoveInSide:" + i + "change=" + k);
					this.cellY[i] -= cellHeight;
					this.moveUpListener.addView(getChildAt(i));
					getChildAt(i).startAnimation(this.moveUpAnim);
					this.slots.get(i).currentIndex = this.outIndex;
				} else if (k == this.rowStartIndex && k > this.lastPosition) {
					this.cellX[i] += (cellPadding + cellWidth) * 4;
					this.cellY[i] -= cellHeight;
					this.moveRightListener2.addView(getChildAt(i));
					getChildAt(i).startAnimation(this.moveRightAnim2);
					this.slots.get(i).currentIndex -= 1;
				} else if (k == this.fifthIndex && k < this.lastPosition) {
					this.cellX[i] -= (cellPadding + cellWidth) * 4;
					this.cellY[i] += cellHeight;
					this.moveLeftListener2.addView(getChildAt(i));
					getChildAt(i).startAnimation(this.moveLeftAnim2);
					this.slots.get(i).currentIndex += 1;
				} else if (k > this.lastPosition) {
					this.cellX[i] -= cellPadding + cellWidth;
					this.moveLeftListener.addView(getChildAt(i));
					getChildAt(i).startAnimation(this.moveLeftAnim);
					this.slots.get(i).currentIndex -= 1;
				} else if (k < this.lastPosition) {
					this.cellX[i] += cellPadding + cellWidth;
					this.moveRightListener.addView(getChildAt(i));
					getChildAt(i).startAnimation(this.moveRightAnim);
					this.slots.get(i).currentIndex += 1;
				} 
			}

			for (int i = 0; i < this.slots.size(); i++) {
				if (this.slots.get(i).originIndex == -1)
					getChildAt(i).setVisibility(0);
			}
			this.firstMove = true;
		}
	}

	/**
	 * Handles this bar's own drag in EXPAND or EDIT, and drags from elsewhere in EXPAND, over both
	 * rows (slots 0-8). It follows the COLLAPSE rules but wraps cells between slot 4 and slot 5
	 * when a shift crosses the row boundary.
	 */
	private void onExpandMove(int position, int moveType) {
		if (position < 0 || position >= cellLength) {
			return;
		}

		// First move: hovering over the origin changes nothing.
		if (this.firstMove) {
			if (position == this.dragIndex) {
				return;
			}

			this.firstMove = false;
			// Hovering an empty cell marks it with visibility 4 and makes it lastPosition.
			// firstMove stays false here, unlike the COLLAPSE handler, so later moves use the
			// comparison branches.
			if ((this.cells.get(position)).code == null) {
				this.moveDirection = 0;
				this.pressPosition = position;
				this.lastPosition = position;
				getChildAt(position).setVisibility(4);
			} else {
				this.moveDirection = moveType;
				this.leftPosition = -1;
				this.rightPosition = -1;

				// Room on the left is an empty cell or the origin when it lies left of the
				// pointer; with none, the next move starts over.
				if (moveType == 1) {
					for (int i = position; i >= 0; i--) {
						if (((this.cells.get(i)).code == null) || ((i == this.dragIndex) && (position > this.dragIndex))) {
							this.leftPosition = i;
							break;
						}
					}

					if (this.leftPosition == -1) {
						if (debug) {
							Log.d(logTag, "ResetByLeft");
						}
						this.firstMove = true;
						resetSlots();
						return;
					}
					this.rightPosition = this.dragIndex;

					this.pressPosition = position;

					this.lastPosition = position;
					getChildAt(this.leftPosition).setVisibility(4);
					getChildAt(this.dragIndex).setVisibility(4);

					// Cells in (leftPosition, position] other than the dragged one step one place
					// left, and a cell at slot 5 wraps up to slot 4.
					for (int i = 0; i < this.slots.size(); i++) {
						if ((i <= this.leftPosition) || (i > position)) {
							continue;
						}
						if (i == this.dragIndex) {
							continue;
						}
						if (this.slots.get(i).currentIndex == rowStartIndex) {
							this.cellX[i] += (cellPadding + cellWidth) * 4;
							this.cellY[i] -= cellHeight;
							this.moveRightListener2.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveRightAnim2);
						} else {
							this.cellX[i] -= cellPadding + cellWidth;
							this.moveLeftListener.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveLeftAnim);
						}

						if (this.slots.get(i).currentIndex != -1)
							this.slots.get(i).currentIndex -= 1;
					}
				} else if (moveType == 2) {
					// Room on the right is an empty cell or the origin when it lies right of the
					// pointer.
					for (int i = position; i < this.cellLength; i++) {
						if (((this.cells.get(i)).code == null) || ((i == this.dragIndex) && (position < this.dragIndex))) {
							this.rightPosition = i;
							break;
						}
					}

					this.pressPosition = position;
					this.lastPosition = position;
					this.leftPosition = this.dragIndex;
					if (debug)
						Log.d(logTag, "MoveRightPosition:" + this.rightPosition);
					// No room: cells from the hovered one to slot 8, except the dragged one, move
					// on. Slot 8 slides out (-2), slot 4 wraps down to 5, and the rest step right.
					if (this.rightPosition == -1) {
						this.rightPosition = -2;

						for (int i = this.slots.size() - 1; i >= 0; i--) {
							if (i == this.dragIndex) {
								continue;
							}
							if (i < position) {
								continue;
							}
							if (i == this.outIndex) {
								if (debug)
									Log.d(logTag, "MoveOut:" + i);
								this.cellY[i] += cellHeight;
								this.moveDownListener.addView(getChildAt(i));
								getChildAt(i).startAnimation(this.moveDownAnim);
								this.slots.get(i).currentIndex = -2;
							} else if (i == this.fifthIndex) {
								if (debug)
									Log.d(logTag, "MoveDown:" + i);
								this.cellX[i] -= (cellPadding + cellWidth) * 4;
								this.cellY[i] += cellHeight;
								this.moveLeftListener2.addView(getChildAt(i));
								getChildAt(i).startAnimation(this.moveLeftAnim2);
								this.slots.get(i).currentIndex += 1;
							} else {
								if (debug)
									Log.d(logTag, "MoveRight:" + i);
								this.cellX[i] += cellPadding + cellWidth;
								this.moveRightListener.addView(getChildAt(i));
								getChildAt(i).startAnimation(this.moveRightAnim);
								this.slots.get(i).currentIndex += 1;
							}
						}
					} else {
						// Room exists: the dragged child and the gap child get visibility 4, and
						// cells with landing index in [position, rightPosition) step right,
						// wrapping from 4 to 5.
						getChildAt(this.dragIndex).setVisibility(4);

						getChildAt(this.rightPosition).setVisibility(4);
						if (debug)
							Log.d(logTag, "position:" + position);
						for (int i = this.slots.size() - 1; i >= 0; i--) {
							int j = this.slots.get(i).currentIndex;
							if (debug)
								Log.d(logTag, "change:" + j);
							if ((j < position) || (j >= this.rightPosition)) {
								continue;
							}
							if (debug)
								Log.d(logTag, "MoveRight:" + i);
							if (this.slots.get(i).currentIndex == fifthIndex) {
								this.cellX[i] -= (cellPadding + cellWidth) * 4;
								this.cellY[i] += cellHeight;
								this.moveLeftListener2.addView(getChildAt(i));
								getChildAt(i).startAnimation(this.moveLeftAnim2);
							} else {
								this.cellX[i] += cellPadding + cellWidth;
								this.moveRightListener.addView(getChildAt(i));
								getChildAt(i).startAnimation(this.moveRightAnim);
							}
							if (this.slots.get(i).currentIndex != -1)
								this.slots.get(i).currentIndex += 1;
						}
						// The dragged cell's slot now points at the hovered index that the shift
						// cleared.
						this.slots.get(this.dragIndex).currentIndex = position;
					}
				} else {
					if (debug)
						Log.d(logTag, "ResetByRight");
					this.leftPosition = -1;
					this.rightPosition = -1;
					this.firstMove = true;
					resetSlots();
				}
			}
		} else if (position != this.lastPosition) {
			// Later moves on a different slot than last time; staying put does nothing.
			int j;
			if (debug) {
				Log.d(logTag, "lastPosition:" + this.lastPosition);
				Log.d(logTag, "leftPosition:" + this.leftPosition);
			}
			if (position > this.lastPosition) {
				if (debug) {
					Log.d(logTag, "position > lastPosition");
				}
				// Back over the origin from the left: slots at or left of the origin, or pushed
				// out, step back (up for -2, a wrap across 4 and 5, else one column), and the
				// state resets.
				if (position == this.dragIndex) {
					for (int i = this.slots.size() - 1; i >= 0; i--) {
						j = this.slots.get(i).currentIndex;
						int k = this.slots.get(i).originIndex;
						if (debug)
							Log.d(logTag, "change:" + j);
						if ((j > this.dragIndex) && (j != -2)) {
							continue;
						}
						if (k == -1) {
							continue;
						}
						if ((j == i) && ((j != this.dragIndex) || (k == this.dragIndex))) {
							continue;
						}
						if (j == -2) {
							if (debug)
								Log.d(logTag, "MoveInSide:" + i + "change=" + j);
							this.cellY[i] -= cellHeight;
							this.moveUpListener.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveUpAnim);
							this.slots.get(i).currentIndex = this.outIndex;
						} else if (j == this.rowStartIndex && j > this.lastPosition) {
							this.cellX[i] += (cellPadding + cellWidth) * 4;
							this.cellY[i] -= cellHeight;
							this.moveRightListener2.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveRightAnim2);
							this.slots.get(i).currentIndex -= 1;
						} else if (j == this.fifthIndex && j < this.lastPosition) {
							this.cellX[i] -= (cellPadding + cellWidth) * 4;
							this.cellY[i] += cellHeight;
							this.moveLeftListener2.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveLeftAnim2);
							this.slots.get(i).currentIndex += 1;
						} else if (j > this.lastPosition) {
							this.cellX[i] -= cellPadding + cellWidth;
							this.moveLeftListener.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveLeftAnim);
							this.slots.get(i).currentIndex -= 1;
						} else if (j < this.lastPosition) {
							this.cellX[i] += cellPadding + cellWidth;
							this.moveRightListener.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveRightAnim);
							this.slots.get(i).currentIndex += 1;
						} 
					}
					this.lastPosition = this.dragIndex;
					this.leftPosition = -1;
					this.rightPosition = -1;
					this.firstMove = true;
					for (int i = 0; i < this.slots.size(); i++) {
						if (this.slots.get(i).originIndex == -1)
							getChildAt(i).setVisibility(0);
					}
					resetSlots();
				} else if (this.slots.get(position).currentIndex == -1) {
					// Moving right onto an empty slot: all displaced slots step back, the state
					// resets, and that child alone gets visibility 4. lastPosition then becomes
					// this slot at the end.
					for (int i = 0; i < this.slots.size(); i++) {
						j = this.slots.get(i).currentIndex;
						int k = this.slots.get(i).originIndex;
						if (k == -1) {
							continue;
						}
						if ((j == i) && ((j != this.dragIndex) || (k == this.dragIndex))) {
							continue;
						}
						if (j == -2) {
							this.cellY[i] -= cellHeight;
							this.moveUpListener.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveUpAnim);
							this.slots.get(i).currentIndex = this.outIndex;
						} else if (j == this.rowStartIndex && j > this.lastPosition) {
							this.cellX[i] += (cellPadding + cellWidth) * 4;
							this.cellY[i] -= cellHeight;
							this.moveRightListener2.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveRightAnim2);
							this.slots.get(i).currentIndex -= 1;
						} else if (j == this.fifthIndex && j < this.lastPosition) {
							this.cellX[i] -= (cellPadding + cellWidth) * 4;
							this.cellY[i] += cellHeight;
							this.moveLeftListener2.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveLeftAnim2);
							this.slots.get(i).currentIndex += 1;
						} else if (j > this.lastPosition) {
							this.cellX[i] -= cellPadding + cellWidth;
							this.moveLeftListener.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveLeftAnim);
							this.slots.get(i).currentIndex -= 1;
						} else if (j < this.lastPosition) {
							this.cellX[i] += cellPadding + cellWidth;
							this.moveRightListener.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveRightAnim);
							this.slots.get(i).currentIndex += 1;
						}
					}
					this.leftPosition = -1;
					this.rightPosition = -1;
					this.lastPosition = this.dragIndex;
					this.firstMove = true;
					for (int i = 0; i < this.slots.size(); i++) {
						if (this.slots.get(i).originIndex == -1)
							getChildAt(i).setVisibility(0);
					}
					getChildAt(position).setVisibility(4);
					resetSlots();
				} else if ((position > this.rightPosition) && (this.rightPosition != -2)) {
					
					// Past the gap found on the first move: slots at or left of the origin, or
					// pushed out, step back except the dragged cell's own slot, then the state
					// resets.
					for (int i = this.slots.size() - 1; i >= 0; i--) {
						j = this.slots.get(i).currentIndex;
						int k = this.slots.get(i).originIndex;
						if ((j > this.dragIndex) && (j != -2)) {
							continue;
						}
						if (k == -1) {
							continue;
						}
						if (k == this.dragIndex) {
							continue;
						}
						if ((j == i) && ((j != this.dragIndex) || (k == this.dragIndex))) {
							continue;
						}
						if (j == -2) {
							this.cellY[i] -= cellHeight;
							this.moveUpListener.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveUpAnim);
							this.slots.get(i).currentIndex = this.outIndex;
						} else if (j == this.rowStartIndex && j > this.lastPosition) {
							this.cellX[i] += (cellPadding + cellWidth) * 4;
							this.cellY[i] -= cellHeight;
							this.moveRightListener2.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveRightAnim2);
							this.slots.get(i).currentIndex -= 1;
						} else if (j == this.fifthIndex && j < this.lastPosition) {
							this.cellX[i] -= (cellPadding + cellWidth) * 4;
							this.cellY[i] += cellHeight;
							this.moveLeftListener2.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveLeftAnim2);
							this.slots.get(i).currentIndex += 1;
						} else if (j > this.lastPosition) {
							this.cellX[i] -= cellPadding + cellWidth;
							this.moveLeftListener.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveLeftAnim);
							this.slots.get(i).currentIndex -= 1;
						} else if (j < this.lastPosition) {
							this.cellX[i] += cellPadding + cellWidth;
							this.moveRightListener.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveRightAnim);
							this.slots.get(i).currentIndex += 1;
						}
					}
					this.leftPosition = -1;
					this.rightPosition = -1;
					this.firstMove = true;
					for (int i = 0; i < this.slots.size(); i++) {
						if (this.slots.get(i).originIndex == -1)
							getChildAt(i).setVisibility(0);
					}
					
					resetSlots();
				} else if (((this.rightPosition > this.dragIndex) || (this.rightPosition == -2)) && (position < this.dragIndex)) {
					// The gap or push-out lies right of the origin while the pointer is left of
					// it: slots at or right of the origin, or pushed out, step back except the
					// dragged cell's own slot, then the state resets.
					for (int i = this.slots.size() - 1; i >= 0; i--) {
						j = this.slots.get(i).currentIndex;
						int k = this.slots.get(i).originIndex;
						if ((j < this.dragIndex) && (j != -2)) {
							continue;
						}
						if (k == -1) {
							continue;
						}
						if (k == this.dragIndex) {
							continue;
						}
						if ((j == i) && ((j != this.dragIndex) || (k == this.dragIndex))) {
							continue;
						}
						if (j == -2) {
							this.cellY[i] -= cellHeight;
							this.moveUpListener.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveUpAnim);
							this.slots.get(i).currentIndex = this.outIndex;
						} else if (j == this.rowStartIndex && j > this.lastPosition) {
							this.cellX[i] += (cellPadding + cellWidth) * 4;
							this.cellY[i] -= cellHeight;
							this.moveRightListener2.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveRightAnim2);
							this.slots.get(i).currentIndex -= 1;
						} else if (j == this.fifthIndex && j < this.lastPosition) {
							this.cellX[i] -= (cellPadding + cellWidth) * 4;
							this.cellY[i] += cellHeight;
							this.moveLeftListener2.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveLeftAnim2);
							this.slots.get(i).currentIndex += 1;
						} else {
							this.cellX[i] -= cellPadding + cellWidth;
							this.moveLeftListener.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveLeftAnim);
							this.slots.get(i).currentIndex -= 1;
						}
					}
					this.leftPosition = -1;
					this.rightPosition = -1;
					this.firstMove = true;
					for (int i = 0; i < this.slots.size(); i++) {
						if (this.slots.get(i).originIndex == -1)
							getChildAt(i).setVisibility(0);
					}
					resetSlots();
				} else {
					// Continuing rightwards: cells with landing index in (lastPosition, position],
					// excluding empty slots and the one at dragIndex, step one place left and wrap
					// from 5 to 4. The dragged cell's own slot gains one index per such move.
					for (int i = 0; i < this.slots.size(); i++) {
						j = this.slots.get(i).currentIndex;
						int k = this.slots.get(i).originIndex;
						

						if (k == this.dragIndex) {
							this.slots.get(i).currentIndex += 1;
						} else {
							if (j <= this.lastPosition)
								continue;
							if (j > position)
								continue;
							if (j == -1) {
								continue;
							}
							
							if (j == this.dragIndex) {
								continue;
							}
							
							if (j == this.rowStartIndex) {
								this.cellX[i] += (cellPadding + cellWidth) * 4;
								this.cellY[i] -= cellHeight;
								this.moveRightListener2.addView(getChildAt(i));
								getChildAt(i).startAnimation(this.moveRightAnim2);
							} else {
								this.cellX[i] -= cellPadding + cellWidth;
								this.moveLeftListener.addView(getChildAt(i));
								getChildAt(i).startAnimation(this.moveLeftAnim);
							}

							if (this.slots.get(i).currentIndex != -1)
								this.slots.get(i).currentIndex -= 1;
						}
					}
				}
			} else {
				if (debug) {
					Log.d(logTag, "position < lastPosition");
				}
				// Back over the origin from the right: slots at or right of the origin, or pushed
				// out, step back and the state resets. The early return skips the assignment of
				// lastPosition below.
				if (position == this.dragIndex) {
					for (int i = 0; i < this.slots.size(); i++) {
						j = this.slots.get(i).currentIndex;
						int k = this.slots.get(i).originIndex;
						if (debug)
							Log.d(logTag, "change:" + j);
						if ((j < this.dragIndex) && (j != -2)) {
							continue;
						}
						if (k == -1) {
							continue;
						}
						
						if ((j == i) && ((j != this.dragIndex) || (k == this.dragIndex))) {
							continue;
						}
						
						if (j == -2) {
							if (debug)
								Log.d(logTag, "MoveInSide:" + i + "change=" + j);
							this.cellY[i] -= cellHeight;
							this.moveUpListener.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveUpAnim);
							this.slots.get(i).currentIndex = this.outIndex;
						} else if (j == this.rowStartIndex && j > this.lastPosition) {
							this.cellX[i] += (cellPadding + cellWidth) * 4;
							this.cellY[i] -= cellHeight;
							this.moveRightListener2.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveRightAnim2);
							this.slots.get(i).currentIndex -= 1;
						} else if (j == this.fifthIndex && j < this.lastPosition) {
							this.cellX[i] -= (cellPadding + cellWidth) * 4;
							this.cellY[i] += cellHeight;
							this.moveLeftListener2.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveLeftAnim2);
							this.slots.get(i).currentIndex += 1;
						} else if (j > this.lastPosition) {
							this.cellX[i] -= cellPadding + cellWidth;
							this.moveLeftListener.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveLeftAnim);
							this.slots.get(i).currentIndex -= 1;
						} else if (j < this.lastPosition) {
							this.cellX[i] += cellPadding + cellWidth;
							this.moveRightListener.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveRightAnim);
							this.slots.get(i).currentIndex += 1;
						}

					}
					this.leftPosition = -1;
					this.rightPosition = -1;
					this.lastPosition = this.dragIndex;
					this.firstMove = true;
					for (int i = 0; i < this.slots.size(); i++) {
						if (this.slots.get(i).originIndex == -1)
							getChildAt(i).setVisibility(0);
					}
					resetSlots();
					return;
				}

				// Moving left onto an empty slot: the same step-back and reset, with that child
				// alone at visibility 4.
				if (this.slots.get(position).currentIndex == -1) {
					for (int i = 0; i < this.slots.size(); i++) {
						j = this.slots.get(i).currentIndex;
						int k = this.slots.get(i).originIndex;
						if (k == -1) {
							continue;
						}
						if ((j == i) && ((j != this.dragIndex) || (k == this.dragIndex))) {
							continue;
						}
						if (j == -2) {
							this.cellY[i] -= cellHeight;
							this.moveUpListener.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveUpAnim);
							this.slots.get(i).currentIndex = this.outIndex;
						} else if (j == this.rowStartIndex && j > this.lastPosition) {
							this.cellX[i] += (cellPadding + cellWidth) * 4;
							this.cellY[i] -= cellHeight;
							this.moveRightListener2.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveRightAnim2);
							this.slots.get(i).currentIndex -= 1;
						} else if (j == this.fifthIndex && j < this.lastPosition) {
							this.cellX[i] -= (cellPadding + cellWidth) * 4;
							this.cellY[i] += cellHeight;
							this.moveLeftListener2.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveLeftAnim2);
							this.slots.get(i).currentIndex += 1;
						} else if (j > this.lastPosition) {
							this.cellX[i] -= cellPadding + cellWidth;
							this.moveLeftListener.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveLeftAnim);
							this.slots.get(i).currentIndex -= 1;
						} else if (j < this.lastPosition) {
							this.cellX[i] += cellPadding + cellWidth;
							this.moveRightListener.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveRightAnim);
							this.slots.get(i).currentIndex += 1;
						}
					}
					
					this.leftPosition = -1;
					this.rightPosition = -1;
					this.lastPosition = this.dragIndex;
					this.firstMove = true;
					
					for (int i = 0; i < this.slots.size(); i++) {
						if (this.slots.get(i).originIndex == -1)
							getChildAt(i).setVisibility(0);
					}
					getChildAt(position).setVisibility(4);
					resetSlots();
				} else {
					
					// Continuing leftwards: cells with landing index in [position, lastPosition),
					// other than the dragged cell's own slot, step one place right and wrap from 4
					// to 5.
					for (int i = this.slots.size() - 1; i >= 0; i--) {
						j = this.slots.get(i).currentIndex;
						int k = this.slots.get(i).originIndex;
						if ((j >= this.lastPosition) || (j < position) || (j == -1)) {
							continue;
						}
						
						if (k == this.dragIndex) {
							continue;
						}
						
						if (j == this.fifthIndex) {
							this.cellX[i] -= (cellPadding + cellWidth) * 4;
							this.cellY[i] += cellHeight;
							this.moveLeftListener2.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveLeftAnim2);
						} else {
							this.cellX[i] += cellPadding + cellWidth;
							this.moveRightListener.addView(getChildAt(i));
							getChildAt(i).startAnimation(this.moveRightAnim);
						}
						
						if (this.slots.get(i).currentIndex != -1) {
							this.slots.get(i).currentIndex += 1;
						}
					}

				}

			}

			// Records the hovered slot for the next move and the drop; if it is the origin, the
			// shift state is cleared.
			this.lastPosition = position;
			if (position == this.dragIndex) {
				this.leftPosition = -1;
				this.rightPosition = -1;
				this.firstMove = true;
				for (int i = 0; i < this.slots.size(); i++) {
					if (this.slots.get(i).originIndex == -1) {
						getChildAt(i).setVisibility(0);
					}
				}
				resetSlots();
			}
		}
	}

	/**
	 * Replaces the list reference without copying or redrawing; refreshCells must follow to show
	 * it. The list needs at least ten entries, because refreshCells reads indices 0-9.
	 */
	public void setCellList(ArrayList<CellData> cells) {
		this.cells = cells;
	}

	public void setClickListener(OnCellClickListener onCellClickListener) {
		cellClickListener = onCellClickListener;
	}

	/**
	 * Applies the size to the text of children 0-9 and redraws each.
	 */
	public void setTextSize(float size) {
		for (int i = 0; i < cellLength + 1; i++) {
			View v = getChildAt(i);
			((DratetoTextView) v.findViewById(IdRes.text)).setTextSize(size);
			((DratetoTextView) v.findViewById(IdRes.text)).invalidate();
		}
	}

	/**
	 * Only toggles top-row visibility: GONE when collapsed, VISIBLE otherwise. Measure, positions
	 * and cell content follow on the next measure and refreshCells.
	 */
	public void setViewMode(ViewMode mode) {
		this.viewMode = mode;
		if (debug) {
			Log.d(logTag, "SetMode=" + mode);
		}
		if (this.viewMode == ViewMode.COLLAPSE) {
			for (int i = 0; i < rowStartIndex; i++) {
				getChildAt(i).setVisibility(GONE);
			}
		} else {
			for (int i = 0; i < 5; i++) {
				getChildAt(i).setVisibility(VISIBLE);
			}
		}
	}

	private OnClickListener itemClickListener = new OnClickListener() {
		@Override
		public void onClick(View paramView) {
			if (cellClickListener != null) {
				int position = -1;

				// Locates the tapped view among all children; its index picks the CellData, so a
				// tap on cell 7 reports index 7 and cells.get(7).
				for (int j = 0; j < getChildCount(); j++) {
					if (getChildAt(j) == paramView) {
						position = j;
						break;
					}
				}

				if (position != -1) {
					cellClickListener.onCellClick(paramView, position, cells.get(position));
				}

			}
		}

	};

	/**
	 * Collects the views one shared Animation is sliding. When it ends, each view's animation is
	 * cleared and the view list emptied, then a layout is requested, so the views jump to the
	 * cellX/cellY the move handler already wrote.
	 */
	private class AnimationClearListener implements Animation.AnimationListener {
		private ArrayList<View> views = new ArrayList();

		public AnimationClearListener() {
		}

		/**
		 * Views are queued before startAnimation, so the end callback clears every view that ran
		 * this animation.
		 */
		public void addView(View paramView) {
			this.views.add(paramView);
		}

		@Override
		public void onAnimationEnd(Animation paramAnimation) {
			for (int i = 0; i < this.views.size(); i++) {
				this.views.get(i).clearAnimation();
			}
			this.views.clear();
			// While layoutPaused is set, this layout pass keeps the edited positions instead of
			// recomputing the grid.
			CellToolBarV2.this.requestLayout();
		}

		@Override
		public void onAnimationRepeat(Animation paramAnimation) {
		}

		@Override
		public void onAnimationStart(Animation paramAnimation) {
		}

	}

	/**
	 * Pushes cells onto children 0-9: the tag becomes the code, and each child shows its icon and
	 * name. Empty cells show the add image and the SHORT_CUT_ADD message outside EDIT, or a blank
	 * empty tile in EDIT.
	 */
	public void refreshCells() {

		computePositions();

		// Each child ends VISIBLE, including the collapsed top row, which computePositions places
		// above the view at y -cellHeight.
		for (int i = 0; i < 10; i++) {
			View v = getChildAt(i);

			CellData d = cells.get(i);
			v.setTag(d.code);

			if (d.code == null) {
				if (viewMode != ViewMode.EDIT) {
					v.setBackgroundColor(0);

					((ImageView) v.findViewById(IdRes.image)).setImageResource(DrawableId.btn_tab_add);

					((DratetoTextView) v.findViewById(IdRes.text)).setText(AppConfigHelper.getMessages(getContext()).getProperty("SHORT_CUT_ADD"));
					v.findViewById(IdRes.text).invalidate();
				} else {
					v.setBackgroundResource(DrawableId.ic_tabbar_empty);

					((ImageView) v.findViewById(IdRes.image)).setImageDrawable(null);

					((DratetoTextView) v.findViewById(IdRes.text)).setText("");
					v.findViewById(IdRes.text).invalidate();
				}
			} else {

				v.setBackgroundColor(0);

				((ImageView) v.findViewById(IdRes.image)).setImageDrawable(d.icon);

				((DratetoTextView) v.findViewById(IdRes.text)).setText(d.name);
				v.findViewById(IdRes.text).invalidate();
			}

			v.setVisibility(VISIBLE);
		}
	}

	/**
	 * Edits layout params in place for children 0-9: the image becomes paramInt1 square and the
	 * text paramInt2 high. Nothing here requests a layout, so the change shows on the next
	 * measure.
	 */
	public void setCellIconSize(int paramInt1, int paramInt2) {
		for (int i = 0; i < 10; i++) {
			
			View v = getChildAt(i);

			View imageView = (ImageView) v.findViewById(IdRes.image);
			View textView = (DratetoTextView) v.findViewById(IdRes.text);
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
			lp.width = paramInt1;
			lp.height = paramInt1;

			((ViewGroup.MarginLayoutParams) textView.getLayoutParams()).height = paramInt2;
		}
	}

	/**
	 * Forwards width as the icon side and height as the text height.
	 */
	public void setCellSize(int width, int height) {
		setCellIconSize(width, height);
	}
}
