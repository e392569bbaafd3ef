/*
 * Shows notes kept in a local database, either for the stock item taken from the composite data or
 * for all notes when an empty code is passed. It has two modes: a fixed three-row summary when the
 * config bundle's "Simple" flag is set, or a scrollable list with add, edit and multi-select
 * delete. showLoading reads the notes into the notes field and posts a message; the handler then
 * fills either the three rows or the adapter. The isEdit flag turns the add button into a delete
 * button and shows a check box on each row, and it is saved and restored across recreation. Adding
 * or tapping a note passes a bundle to the function host to open the editor, while double taps
 * report to the parent fragment or to registered observers.
 */
package com.drateto.function;

import com.drateto.variable.object.EnumSet;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import app.db.model.StockGroupRecord;
import app.events.SettingsStore;
import app.garriro.FinanceDatabase;
import app.model.DualValue;
import app.navigation.StockAppUtils;
import app.prefs.PrefKeys;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet.ObserverType;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoCheckBox;
import app.ui.colors.ThemeColors;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class NoteBookPage extends BaseStockFragment {
	private LinearLayout simpleLayout;
	private FinanceDatabase db;
	/**
	 * Notes last read by showLoading. Each entry is cast to StockGroupRecord: getStkType holds the
	 * note text, and getStkCode holds the time as epoch milliseconds in decimal text, which
	 * Long.parseLong must be able to read.
	 */
	private ArrayList<DualValue> notes;
	private STKItem stkItem;
	private DratetoButton bAdd, bEdit;
	/**
	 * True while the list is in delete mode. The adapter reads it to show check boxes, and the add
	 * button reads it to choose between deleting and adding.
	 */
	private boolean isEdit;
	private Calendar cal;
	/**
	 * VALUE_THREE is the number of summary rows in Simple mode; VALUE_ONE is the message code that
	 * makes the handler refresh the views.
	 */
	private final int VALUE_THREE = 3, VALUE_ONE = 1;
	private GestureDetector gd;
	private NoteAdapter adapter;
	/**
	 * Dates use a fixed GMT+08:00 zone rather than the device zone. onCreateView sets this zone on
	 * both this formatter and cal, so an epoch value of 0 displays as 1970/01/01 08:00.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	private TimeZone tz = TimeZone.getTimeZone("GMT+08:00");
	/**
	 * Records checked for deletion. The list is emptied on each reload and before the add editor
	 * opens, and membership is tested with contains, so it depends on StockGroupRecord equality.
	 */
	private ArrayList<DualValue> removeNotes;
	private View rootView;
	private TextView tvTitle;
	private Button backButton;
	private ListView lv;
	/**
	 * Passes list touches to gd, whose FrameDownGestureListener reacts to a double tap; the
	 * detector's return value decides whether the list consumes the event.
	 */
	private OnTouchListener listTouchListener = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			return gd.onTouchEvent(event);
		}
	};
	/**
	 * Listener for the add button. In edit mode it deletes the checked records and reloads, and
	 * does nothing when none are checked. Otherwise it drops any selection and opens an empty
	 * editor for a new note.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		public void onClick(View v) {
			if (isEdit) {
				if (!removeNotes.isEmpty()) {
					db.deleteNotes(removeNotes);
					// Reloading keeps the view in step with the database, and showLoading also
					// empties removeNotes.
					showLoading();
				}
			} else {
				removeNotes.clear();
				openNoteEditor("", false, "");
			}
		}
	};
	/**
	 * Built with a Callback, so messages run on the looper of the thread that constructs the
	 * fragment. Only VALUE_ONE is handled, and it redraws whichever mode is active from the
	 * current notes.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case VALUE_ONE:
					if (configBundle.getBoolean("Simple")) {
						StockGroupRecord sgr;
						RelativeLayout element;
						// Row i shows notes[i] when that entry exists and is hidden otherwise. For
						// example, with two notes, rows tagged "0" and "1" show and row "2"
						// becomes invisible. Rows are found by the string tags set in
						// onCreateView.
						for (int i = 0; i < VALUE_THREE; i++) {
							element = (RelativeLayout) simpleLayout.findViewWithTag(String.valueOf(i));
							if (notes != null && notes.size() > i) {
								sgr = (StockGroupRecord) notes.get(i);
								element.setVisibility(View.VISIBLE);
								((TextView) element.findViewById(ViewIds.content)).setText(sgr.getStkType());
								// cal is shared with the adapter, so it is reset before being set
								// to the instant stored in the record's code.
								cal.clear();
								cal.setTimeInMillis(Long.parseLong(sgr.getStkCode()));
								((TextView) element.findViewById(ViewIds.date)).setText(sdf.format(cal.getTime()));
							} else {
								element.setVisibility(View.INVISIBLE);
							}
						}
					} else {
						// The adapter keeps its own reference to the same list object, so
						// notifyDataSetChanged redraws from the freshly loaded notes.
						adapter.setNotes(notes);
						adapter.notifyDataSetChanged();
					}
					break;
				default:
					// Returning false for any other code lets the message fall through to the
					// handler's own handling.
					return false;
			}
			return true;
		}
	});

	/**
	 * go back to the previous page
	 */
	private void goBack() {
		// With an empty fragment back stack, sends a Menu event with Back set to false; otherwise
		// pops the top entry.
		if (getFragmentManager().getBackStackEntryCount() == 0) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("Back", false);
			sendEventManagerEvent("Menu", bundle);
		} else {
			getFragmentManager().popBackStack();
		}
	}

	/**
	 * Used only outside composite mode. It installs a custom action bar view with a back button, a
	 * hidden right button and a fixed title, and returns that view.
	 */
	private View createActionBar(LayoutInflater inflater, ViewGroup container) {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.show();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setBackgroundDrawable(null);
		actionBar.setShowHideAnimationEnabled(false);

		View actionNormal = inflater.inflate(LayoutRes.actionbar_normal, container, false);

		backButton = (Button) actionNormal.findViewWithTag("BtnLeft");
		backButton.setText(layoutProperties.getProperty("BACK", "")); // 返回
		if (CommonInfo.stockIndex == 0)
			backButton.setBackgroundResource(DrawableRes.phn_btn_selector_transparent);
		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				goBack();
			}
		});

		Button rightBtn = (Button) actionNormal.findViewWithTag("BtnRight");
		// INVISIBLE rather than GONE keeps the right button's space in the layout.
		rightBtn.setVisibility(View.INVISIBLE);

		// 設定tittle
		TextView tv = ((TextView) actionNormal.findViewWithTag("Text"));
		tv.setText("筆記本");
		tv.setTextColor(Color.WHITE);

		actionBar.setCustomView(actionNormal);

		return actionNormal;
	}

	/**
	 * Builds the AddNote request for the function host. Stock fields, the old note text and its
	 * time go into a Config bundle only when stkItem has a non-empty code; without a stock the
	 * request carries no Config. The edit flag travels as editNote inside Config, while the
	 * top-level IsEdit is always false.
	 */
	private void openNoteEditor(String noteContent, boolean isEdit, String noteLastModifyTime) {
		// 準備開啟編輯記事本的參數
		Bundle bundle = new Bundle();
		bundle.putString("FunctionType", "EventManager");
		bundle.putString("FunctionEvent", "AddNote");
		bundle.putBoolean("Composite", true);
		bundle.putBoolean("IsEdit", false);

		if (stkItem != null && stkItem.code != null && !"".equals(stkItem.code)) {
			boolean isCustom = false;
			// configBundle may be absent, so one is created to hold the stock fields before it is
			// attached.
			if (configBundle == null) {
				configBundle = new Bundle();
			}
			configBundle.putBoolean("Back", true);
			// Reading Custom and writing it back keeps any existing value and stores an explicit
			// false when the key is absent.
			isCustom = configBundle.getBoolean("Custom", false);
			configBundle.putBoolean("Custom", isCustom);
			configBundle.putString("StockName", stkItem.name);
			configBundle.putString("StockCode", stkItem.code);
			configBundle.putString("OldNote", noteContent);
			configBundle.putString("OldNoteTime", noteLastModifyTime);
			configBundle.putBoolean("editNote", isEdit);
			configBundle.putInt("CompositeKey", compositeKey);
			bundle.putBundle("Config", configBundle);

		}

		functionHost.loadState(bundle);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onCreate reads this back, so edit mode survives recreation and onCreateView labels the
		// buttons accordingly.
		outState.putBoolean("IsEdit", isEdit);
	}

	@Override
	public void showLoading() {
		// Loads notes for the current stock code only in composite mode with a stock item;
		// otherwise it passes an empty code. The database read runs on the calling thread, and
		// only the view update goes through the handler.
		if (isComposite && stkItem != null) {
			notes = db.getNotes(CommonInfo.appVersion, CommonInfo.token, stkItem.code, false);
		} else {
			notes = db.getNotes(CommonInfo.appVersion, CommonInfo.token, "", false);
		}
		removeNotes.clear();
		handler.obtainMessage(VALUE_ONE).sendToTarget();
	}

	@Override
	public void showItem(STKItem itemData) {
		// Replaces stkItem with a new instance filled by StockItemHelper.copyItem. openNoteEditor
		// and showLoading read this instance later.
		stkItem = new STKItem();
		StockItemHelper.copyItem(stkItem, itemData);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// In composite mode with stockIndex 3 and the Medium flag set, reports to the parent with
		// request 1, result 0 and the configured FunctionCode.
		if (isComposite && CommonInfo.stockIndex == 3) {
			if (configBundle.getBoolean("Medium")) {
				Intent intent = new Intent();
				intent.putExtra("FunctionCode", configBundle.getString("FunctionCode"));
				getParentFragment().onActivityResult(1, 0, intent);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both branches fill stkItem from the composite data when it exists; only a restored state
		// also brings back isEdit.
		db = new FinanceDatabase(activity);
		stkItem = new STKItem();
		if (savedInstanceState == null) {
			if (isComposite && StockAppUtils.getCompositeData(compositeKey) != null) {
				STKItem sItem = StockAppUtils.getCompositeData(compositeKey).getParcelable(PrefKeys.COMPOSITE_ITEM_DATA);

				StockItemHelper.copyItem(stkItem, sItem);
			}
		} else {
			if (isComposite && StockAppUtils.getCompositeData(compositeKey) != null) {
				STKItem sItem = StockAppUtils.getCompositeData(compositeKey).getParcelable(PrefKeys.COMPOSITE_ITEM_DATA);

				StockItemHelper.copyItem(stkItem, sItem);
			}

			isEdit = savedInstanceState.getBoolean("IsEdit");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layoutProperties = AppConfigHelper.getMessages(activity);
		stringProperties = AppConfigHelper.getConfig(activity);

		// Created anew on every view creation, so selections made before the view was rebuilt are
		// dropped.
		removeNotes = new ArrayList<DualValue>();

		cal = Calendar.getInstance(tz);
		sdf.setTimeZone(tz);

		rootView = inflater.inflate(LayoutRes.fragment_stock_note, container, false);
		// Fixes the title strip at 40dp.
		rootView.findViewById(ViewIds.stock_note_title_layout).getLayoutParams().height = DisplayUtil.dpToPx(activity, 40);
		tvTitle = (TextView) rootView.findViewById(ViewIds.stock_note_title);
		lv = (ListView) rootView.findViewById(ViewIds.stock_note_listview);
		simpleLayout = (LinearLayout) rootView.findViewById(ViewIds.stock_note_simple);
		bAdd = (DratetoButton) rootView.findViewById(ViewIds.stock_note_add);
		bEdit = (DratetoButton) rootView.findViewById(ViewIds.stock_note_delete);
		tvTitle.setText("筆記本");
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 14));
		gd = new GestureDetector(activity, new FrameDownGestureListener());
		// Labels and colour follow isEdit, which may already be true after restoration.
		bAdd.setText(isEdit ? layoutProperties.getProperty("STOCK_NOTE_DELETE", "") : layoutProperties.getProperty("STOCK_NOTE_ADD", ""));
		bAdd.setBackgroundColor(isEdit ? 0xFF3B0607 : 0xFF292F32);
		bAdd.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 14));
		bAdd.setOnClickListener(clickListener);
		bEdit.setText(isEdit ? layoutProperties.getProperty("STOCK_NOTE_DELETE_CANCEL", "") : layoutProperties.getProperty("STOCK_NOTE_EDIT", ""));
		bEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 14));
		// Toggles edit mode, redraws the rows so check boxes appear or disappear, swaps both
		// labels and enables the add button again, even if a delete earlier disabled it.
		bEdit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				isEdit = !isEdit;
				adapter.notifyDataSetChanged();
				bEdit.setText(isEdit ? layoutProperties.getProperty("STOCK_NOTE_FINISH", "") : layoutProperties.getProperty("STOCK_NOTE_EDIT", ""));
				bAdd.setText(isEdit ? layoutProperties.getProperty("STOCK_NOTE_DELETE", "") : layoutProperties.getProperty("STOCK_NOTE_ADD", ""));
				bAdd.setBackgroundColor(isEdit ? 0xFF3B0607 : 0xFF292F32);
				bAdd.setEnabled(true);
			}
		});
		// Simple mode hides the list and builds the summary rows only when the container is empty.
		// The result is five children: three tagged rows and two 1dp dividers.
		if (configBundle.getBoolean("Simple")) {
			lv.setVisibility(View.INVISIBLE);
			simpleLayout.setVisibility(View.VISIBLE);
			if (simpleLayout.getChildCount() == 0) {
				LayoutParams layoutParams;
				for (int i = 0; i < VALUE_THREE; i++) {
					// Zero height with weight 1 makes the three rows share the container height
					// equally.
					layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f);
					RelativeLayout tv = (RelativeLayout) inflater.inflate(LayoutRes.list_stock_note_simple, simpleLayout, false);
					tv.setTag(String.valueOf(i));
					((TextView) tv.findViewById(ViewIds.content)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
					((TextView) tv.findViewById(ViewIds.content)).setTextColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
					((TextView) tv.findViewById(ViewIds.content)).setMaxLines(2);
					((TextView) tv.findViewById(ViewIds.content)).setEllipsize(TextUtils.TruncateAt.END);
					((TextView) tv.findViewById(ViewIds.date)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 10));
					((TextView) tv.findViewById(ViewIds.date)).setTextColor(SkinUtility.getSkinColor(ThemeColors.secondaryText));
					// Each row starts invisible until the handler has a note for it.
					tv.setVisibility(View.INVISIBLE);
					simpleLayout.addView(tv, layoutParams);
					// Skips the divider after the last row (i == 2), so dividers only sit between
					// rows.
					if (i != 2) {
						View line = new View(activity);
						line.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.divider));
						layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(activity, 1));
						simpleLayout.addView(line, layoutParams);
					}
				}
			}
		} else {
			bEdit.setVisibility(View.VISIBLE);
			lv.setVisibility(View.VISIBLE);
			simpleLayout.setVisibility(View.INVISIBLE);
			// A transparent cache colour hint stops the list painting a solid colour behind rows
			// while scrolling.
			lv.setCacheColorHint(0x00000000);
			lv.setDivider(new ColorDrawable(SkinUtility.getSkinColor(ThemeColors.divider)));
			lv.setDividerHeight(DisplayUtil.dpToPx(activity, 1));
			// The adapter field outlives view recreation, so an existing adapter is reused.
			if (adapter == null) {
				adapter = new NoteAdapter();
			}
			lv.setAdapter(adapter);
			lv.setOnTouchListener(listTouchListener);
		}
		if (isComposite) {
			// This local detector shadows the field gd, and the whole page, not just the list,
			// gets SimpleModeGestureListener in composite mode.
			final GestureDetector gd = new GestureDetector(activity, new SimpleModeGestureListener());
			rootView.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					return gd.onTouchEvent(event);
				}
			});
		}
		// A standalone page needs its own action bar; in composite mode the host supplies the
		// framing.
		if (!isComposite) {
			createActionBar(inflater, container);
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		
		super.onDestroyView();
	} 

	/**
	 * a nested class implemented SimpleOnGestureListener to handle the double tap event on the note list
	 */
	private class FrameDownGestureListener extends SimpleOnGestureListener {
		/**
		 * On a double tap, tells observers of a window change with FRAME set to "FRAME_DOWN ",
		 * trailing space included, and consumes the gesture.
		 */
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			Bundle frameBundle = new Bundle();
			frameBundle.putString("FRAME", "FRAME_DOWN ");
			SettingsStore.helper.notifyObservers(ObserverType.NOTIFICATION_WINDOW_CHANGE, frameBundle, null);

			return true; // 返回true表示消费事件，不再进行后通的事件监听
		}
	}

	/**
	 * a nested class implemented SimpleOnGestureListener to handle the double tap event on the page in composite mode
	 */
	private class SimpleModeGestureListener extends SimpleOnGestureListener {
		/**
		 * Returning true for the down event makes the touch listener claim the gesture, so the
		 * later events needed to detect a double tap reach the detector.
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// With stockIndex 3, reports request 100 to the parent with the configured Area as the
			// result code in Simple mode, or request 101 otherwise. With stockIndex 2, it sends
			// the window-change notification instead. Any other value does nothing, but the tap is
			// still consumed.
			if (CommonInfo.stockIndex == 3) {
				if (configBundle.getBoolean("Simple")) {
					getParentFragment().onActivityResult(100, configBundle.getInt("Area"), null);
				} else {
					getParentFragment().onActivityResult(101, 0, null);
				}
			} else if (CommonInfo.stockIndex == 2) {
				Bundle frameBundle = new Bundle();
				frameBundle.putString("FRAME", "FRAME_DOWN ");
				SettingsStore.helper.notifyObservers(ObserverType.NOTIFICATION_WINDOW_CHANGE, frameBundle, null);
			}

			return true; // 返回true表示消费事件，不再进行后通的事件监听
		}
	}

	/**
	 * a nested class implemented SimpleOnGestureListener to handle the double tap event on the note list in composite page
	 */
	private class NoteItemGestureListener extends SimpleOnGestureListener {
		View v;
		/**
		 * Adapter position captured when the row was bound; it indexes the outer notes list.
		 */
		int pos;

		private NoteItemGestureListener(View v, int pos) {
			this.pos = pos;
			this.v = v;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (CommonInfo.stockIndex == 3) {
				if (configBundle.getBoolean("Simple")) {
					getParentFragment().onActivityResult(100, configBundle.getInt("Area"), null);
				} else {
					getParentFragment().onActivityResult(101, 0, null);
				}
			}
			return true; // 返回true表示消费事件，不再进行后通的事件监听
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Runs only once a second tap is ruled out. It opens the editor in edit mode with the
			// note text, and passes getGroupId as the last-modify time.
			StockGroupRecord record = (StockGroupRecord) notes.get(pos);
			openNoteEditor(record.getStkType(), true, record.getGroupId());
			return true; // 返回true表示消费事件，不再进行后通的事件监听
		}

	}

	/**
	 * Backs the list in non-Simple mode. It holds its own reference to the notes, set by the
	 * handler, and reports zero rows until one is set.
	 */
	private class NoteAdapter extends BaseAdapter {
		private ArrayList<DualValue> notes;

		public void setNotes(ArrayList<DualValue> notes) {
			this.notes = notes;
		}

		public int getCount() {
			if (notes == null)
				return 0;
			return notes.size();
		}

		public Object getItem(int position) {
			return notes.get(position);
		}

		public long getItemId(int position) {
			// Position doubles as the row id, since nothing else here gives notes a stable id.
			return position;
		}

		/**
		 * Reuses row views through the holder stored in the tag, but rebinds text, date, check
		 * box, listeners and touch handling on every call, because a recycled view may show a
		 * different note.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			NoteViewHolder holder;
			if (convertView == null) {
				holder = new NoteViewHolder();
				convertView = activity.getLayoutInflater().inflate(LayoutRes.big_list_stock_note, parent, false);
				holder.deleteCheckBox = (DratetoCheckBox) convertView.findViewById(ViewIds.delete);
				holder.contentView = (TextView) convertView.findViewById(ViewIds.content);
				holder.dateView = (TextView) convertView.findViewById(ViewIds.date);
				holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));
				holder.contentView.setTextColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
				holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 10));
				holder.dateView.setTextColor(SkinUtility.getSkinColor(ThemeColors.secondaryText));
				holder.stockDataView = (TextView) convertView.findViewById(ViewIds.stk_data);
				convertView.setTag(holder);
			} else {
				holder = (NoteViewHolder) convertView.getTag();
			}
			
			final StockGroupRecord record = (StockGroupRecord) getItem(position);
			holder.contentView.setText(record.getStkType());
			cal.clear();
			// Shares cal and sdf with the handler, so the date appears in the same fixed zone and
			// format.
			cal.setTimeInMillis(Long.parseLong(record.getStkCode()));
			holder.dateView.setText(sdf.format(cal.getTime()));
			holder.deleteCheckBox.setVisibility(isEdit ? View.VISIBLE : View.GONE);
			// Toggles this record's membership in removeNotes. Adding one enables the add button;
			// removing the last one disables it. For example, checking two rows and then
			// unchecking both leaves size 0 after the second uncheck, so the button is disabled.
			holder.deleteCheckBox.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (removeNotes.contains(record)) {
						removeNotes.remove(record);
						if (removeNotes.size() == 0) {
							bAdd.setBackgroundColor(0xFF3B0607);
							bAdd.setEnabled(false);
						}
					} else {
						removeNotes.add(record);
						bAdd.setEnabled(true);
						bAdd.setBackgroundColor(0xFFAF0000);
					}
				}
			});
			// Restores the check state from removeNotes, so a recycled view does not keep another
			// note's tick. setChecked does not fire the click listener.
			holder.deleteCheckBox.setChecked(removeNotes.contains(record));
			if (isComposite) {
				// A new detector is made on each bind, because the captured position changes when
				// a view is recycled.
				final GestureDetector finalDetector = new GestureDetector(activity, new NoteItemGestureListener(convertView, position));
				final View v = convertView;
				convertView.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						int action = event.getAction();
						// Clears the row background once the touch ends, leaves the view or is
						// cancelled.
						if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_OUTSIDE || action == MotionEvent.ACTION_CANCEL) {
							v.setBackgroundColor(0x00000000);
						}
						return finalDetector.onTouchEvent(event);
					}
				});

				convertView.setBackgroundResource(android.R.drawable.list_selector_background);
			}
			// The stock-data view is optional in the row layout; when it exists, it shows the
			// record's market-type field.
			if (holder.stockDataView != null) {
				holder.stockDataView.setText(((StockGroupRecord) notes.get(position)).getStkMarketType());
				holder.stockDataView.setTextColor(0xFF0C8BCF);
				holder.stockDataView.setVisibility(View.VISIBLE);
			}

			return convertView;
		}
	}

	/**
	 * Caches the row's child views so getView does not look them up again on reuse.
	 */
	private class NoteViewHolder {
		DratetoCheckBox deleteCheckBox;
		TextView contentView;
		TextView dateView;
		TextView stockDataView;
	}
}
