/*
 * Presents the comma-separated news codes from the "InfoSort" argument as rows that can be
 * checked, dragged to a new place or sent to the top. The newsCodes array is the one ordered
 * model: the drag listener and the top-tap handler rewrite it in place and refresh the adapter,
 * which reads it by position. Check marks live in chooseSet, keyed by code rather than position,
 * so they follow a code when it moves. Both go into the saved-state bundle and come back in
 * onCreate, while the scroll position is kept in fields and reapplied each time the view is
 * rebuilt.
 */
package app.home;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.BaseStockFragment;
import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.TouchInterceptorListView;

import java.util.ArrayList;
import java.util.List;

public class InfoSortEditFragment extends BaseStockFragment {
	private final boolean			enabled				= false;

	private String					infoSort;
	/**
	 * Maps each code to whether its row is checked; a missing key reads as unchecked.
	 */
	private Bundle					chooseSet;
	/**
	 * Set to true by any reorder, top tap or checkbox tap; the drop listener reads it to decide
	 * whether to refresh.
	 */
	private boolean					dirty				= false;

	/**
	 * Current order of codes; rewritten in place by drags and top taps, and read by the adapter by
	 * position.
	 */
	private String[]				newsCodes;

	// ActionBar Layout
	private View					actionBarView;
	private Button					leftButton;
	private TextView				titleView;
	private RelativeLayout			rightContainer;

	private View					editLayout;
	/**
	 * Column widths in pixels, computed once in onCreate from the screen width and shared by the
	 * header cells and each row so the columns line up.
	 */
	private int						chooseColumnWidth;
	private int						alertColumnWidth;
	private int						nameColumnWidth;
	private int						topColumnWidth;
	private TextView				chooseColumn;
	private TextView				productColumn;
	private TextView				noticeColumn;
	private TextView				sortColumn;
	private TouchInterceptorListView	dragListView;
	private EditListAdapter			editAdapter;

	/**
	 * Scroll position (first visible row and its top offset in pixels), kept across view rebuilds
	 * of this fragment instance but not written to the saved-state bundle.
	 */
	private int						savedFirstPosition	= 0;
	private int						savedTopOffset		= 0;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the current order and check marks so a rebuilt fragment shows the user's edits
		// instead of the argument's original order.
		outState.putStringArray("NewsCode", newsCodes);
		outState.putBundle("mChooseSet", chooseSet);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		if (this.getArguments() != null) {
			// Stores the arguments in configBundle, which onCreate reads; onAttach runs before
			// onCreate in the fragment lifecycle, so the field is set by then.
			configBundle = this.getArguments();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (this.getArguments() != null) {
			// The default yields six codes, N1 to N6, after the split below.
			infoSort = configBundle.getString("InfoSort", "N1,N2,N3,N4,N5,N6");
		} else {
			infoSort = "N1,N2,N3,N4,N5,N6";
		}
		if (savedInstanceState == null) {
			// A fresh start splits the setting, so "N1,N2,N3" becomes three rows, and begins with
			// nothing checked.
			newsCodes = infoSort.split(",");
			chooseSet = new Bundle();
		} else {
			// Restored state wins over the argument so edits survive recreation; a null array
			// makes the adapter report zero rows.
			newsCodes = savedInstanceState.getStringArray("NewsCode");
			chooseSet = savedInstanceState.getBundle("mChooseSet");
		}

		// Percentages of screen width: on a 1080-pixel screen, choose is 162, name 270, alert 248
		// and top 237. With the move column, which reuses the choose width, a row adds up to
		// 15+25+23+22+15 = 100 percent.
		chooseColumnWidth = (int) (DisplayUtil.getScreenWidth(activity) * 15f / 100f);
		nameColumnWidth = (int) (DisplayUtil.getScreenWidth(activity) / 4f);
		alertColumnWidth = (int) (DisplayUtil.getScreenWidth(activity) * 23f / 100f);
		topColumnWidth = (int) (DisplayUtil.getScreenWidth(activity) * 22f / 100f);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Config Loading
		layoutProperties = AppConfigHelper.getMessages(activity);
		stringProperties = AppConfigHelper.getConfig(activity);

		// ActionBar Loading
		actionBarView = inflater.inflate(LayoutRes.easy_homepage_actionbar_layout, container, false);
		this.getActionBar().setDisplayShowHomeEnabled(true);
		this.getActionBar().setDisplayShowTitleEnabled(false);
		this.getActionBar().setIcon(null);
		this.getActionBar().setCustomView(actionBarView);

		// leftButton
		leftButton = (Button) actionBarView.findViewById(ViewIds.easy_left);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InfoSortEditFragment.this.functionHost.goBack();
			}
		});

		// title
		titleView = (TextView) actionBarView.findViewById(ViewIds.easy_action_center_title);
		// Fits the title into a third of the screen width with an 18dp text size.
		DisplayUtil.setTextFitted(titleView, "資訊管理", (int) DisplayUtil.getScreenWidth(activity) / 3, DisplayUtil.dpToPx(activity, 18));

		// rightButton
		rightContainer = (RelativeLayout) actionBarView.findViewById(ViewIds.easy_right);
		// INVISIBLE rather than GONE keeps the right container's space in the action bar layout.
		rightContainer.setVisibility(View.INVISIBLE);

		// EditLayout Loading
		editLayout = inflater.inflate(LayoutRes.editmanager_mainlayout, container, false);
		editLayout.setBackgroundColor(Color.BLACK);
		((FinanceRowLayout) editLayout.findViewById(ViewIds.quotes_edit_title)).setIsTitle(true);
		chooseColumn = (TextView) editLayout.findViewById(ViewIds.quotes_edit_column_choose);

		productColumn = (TextView) editLayout.findViewById(ViewIds.quotes_edit_column_product);

		noticeColumn = (TextView) editLayout.findViewById(ViewIds.quotes_edit_column_notice);

		sortColumn = (TextView) editLayout.findViewById(ViewIds.quotes_edit_column_sort);

		DisplayUtil.setTextFitted(chooseColumn, layoutProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_SELECT", "選取"), chooseColumnWidth, DisplayUtil.dpToPx(activity, 12));
		DisplayUtil.setTextFitted(productColumn, layoutProperties.getProperty("EASY_LIST_MANAGER_EDIT_PRONAME", "類別名稱"), nameColumnWidth, DisplayUtil.dpToPx(activity, 12));
		// The top header uses topColumnWidth to match the ViewTop cell in each row.
		DisplayUtil.setTextFitted(noticeColumn, layoutProperties.getProperty("EASY_LIST_MANAGER_EDIT_TOP", "置頂"), topColumnWidth, DisplayUtil.dpToPx(activity, 12));
		// The sort header reuses the choose width because the move column in each row is sized the
		// same way.
		DisplayUtil.setTextFitted(sortColumn, layoutProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_SORT", "排序"), chooseColumnWidth, DisplayUtil.dpToPx(activity, 12));

		// TouchInterceptListView
		dragListView = (TouchInterceptorListView) editLayout.findViewWithTag("ListviewDrag");
		dragListView.setDividerHeight(0);
		editAdapter = new EditListAdapter();

		dragListView.setAdapter(editAdapter);
		// Reapplies the last saved scroll position; both fields start at 0, so a first display
		// opens at the top.
		dragListView.setSelectionFromTop(savedFirstPosition, savedTopOffset);

		dragListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Records the position only when a child row exists, so an empty list leaves the
				// previous values untouched.
				View v = view.getChildAt(0);
				if (v != null) {
					savedFirstPosition = view.getFirstVisiblePosition();
					savedTopOffset = v.getTop();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		});

		dragListView.setDropListener(new TouchInterceptorListView.OnDropListener() {

			@Override
			public void drop(int from, int to) {
				// -100 matches no row position, so the next refresh makes the row that was hidden
				// during the drag visible again.
				editAdapter.selectedPosition = -100;
				// Refreshes only if the row moved or something was already edited; a drop in place
				// on an unedited list leaves the view as it is.
				if (from != to || dirty) {
					editAdapter.notifyDataSetChanged();
				}
			}
		});

		dragListView.setDragListener(new TouchInterceptorListView.OnDragListener() {

			// Moves one element within the array in place, shifting those between. Example: N1..N6
			// with from 4, to 1 removes N5 and inserts it at index 1, giving N1,N5,N2,N3,N4,N6.
			// The length is unchanged, and an index outside the array throws from the list.
			private void move(Object[] o, int from, int to) {
				List<Object> list = new ArrayList<Object>();
				for (int i = 0; i < o.length; i++) {
					list.add(o[i]);
				}
				Object temp = list.remove(from);
				list.add(to, temp);
				for (int i = 0; i < o.length; i++) {
					o[i] = list.get(i);
				}
			}

			@Override
			public void drag(int from, int to) {
				// Each step with a real move shifts the code in the array and sets
				// selectedPosition to the new index, so the row there is drawn invisible until the
				// drop.
				if (from != to) {
					dirty = true;
					move(newsCodes, from, to);
					editAdapter.selectedPosition = to;
					editAdapter.notifyDataSetChanged();
				}
			}
		});
		return editLayout;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Captures the position here too, because a pause can come without any scroll-state change
		// having fired.
		savedFirstPosition = dragListView.getFirstVisiblePosition();
		View v = dragListView.getChildAt(0);
		if (v != null) {
			savedTopOffset = v.getTop();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// Back is consumed and routed to the host's goBack, the same path as the left action
			// bar button; other keys fall through to the base class.
			case KeyEvent.KEYCODE_BACK:
				functionHost.goBack();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class EditRowHolder {
		DratetoCheckBox	deleteCheck;
		TextView		nameText;
		ImageView		moveIcon;
		TextView		topText;
	}

	/**
	 * Binds newsCodes to rows; it keeps no copy of its own, so any change to the array shows after
	 * notifyDataSetChanged.
	 */
	public class EditListAdapter extends BaseAdapter {
		/**
		 * Index of the row drawn invisible during a drag; -1 at start and -100 after a drop,
		 * neither of which is a position.
		 */
		private int	selectedPosition	= -1;
		private int	topIconSize			= DisplayUtil.dpToPx(activity, 30);
		private int	checkboxSize		= DisplayUtil.dpToPx(activity, 25);

		@Override
		public int getCount() {
			// Reports zero rows when the array is null or its first code is empty, as when
			// InfoSort is "" and the split yields one empty string.
			if (newsCodes != null && newsCodes[0].isEmpty() == false) {
				return newsCodes.length;
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			return newsCodes[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v = convertView;
			EditRowHolder holder;
			// A new row view gets its holder and fixed sizes once; recycled views reuse both
			// through the tag.
			if (v == null) {
				holder = new EditRowHolder();

				v = activity.getLayoutInflater().inflate(LayoutRes.easyedit_adapter_layout,
						parent, false);

				holder.deleteCheck = ((DratetoCheckBox) v
						.findViewWithTag("ImageDelete"));
				holder.moveIcon = (ImageView) v
						.findViewWithTag("ImageMove");
				holder.nameText = (TextView) v
						.findViewWithTag("TextName");
				holder.topText = (TextView) v
						.findViewWithTag("TextTop");

				// Each cell takes the same width as its header column, e.g. ViewDelete and
				// ViewMove both use chooseColumnWidth.
				v.findViewWithTag("ViewDelete")
						.setLayoutParams(new LinearLayout.LayoutParams(
								chooseColumnWidth,
								ViewGroup.LayoutParams.MATCH_PARENT));

				v.findViewWithTag("ViewName")
						.setLayoutParams(new LinearLayout.LayoutParams(
								nameColumnWidth,
								ViewGroup.LayoutParams.MATCH_PARENT));

				v.findViewWithTag("ViewAlert")
						.setLayoutParams(new LinearLayout.LayoutParams(
								alertColumnWidth,
								ViewGroup.LayoutParams.MATCH_PARENT));

				v.findViewWithTag("ViewTop")
						.setLayoutParams(new LinearLayout.LayoutParams(
								topColumnWidth,
								ViewGroup.LayoutParams.MATCH_PARENT));

				v.findViewWithTag("ViewMove")
						.setLayoutParams(new LinearLayout.LayoutParams(
								chooseColumnWidth,
								ViewGroup.LayoutParams.MATCH_PARENT));

				holder.moveIcon
						.setBackgroundResource(DrawableRes.ic_move_v3);

				ViewGroup.LayoutParams checkBoxParams = holder.deleteCheck
						.getLayoutParams();
				// The checkbox becomes a 25dp square, the move icon 25 by 10dp and the top cell a
				// 30dp square.
				checkBoxParams.height = checkBoxParams.width = checkboxSize;
				holder.deleteCheck.setLayoutParams(checkBoxParams);

				ViewGroup.LayoutParams moveParams = holder.moveIcon
						.getLayoutParams();
				moveParams.width = DisplayUtil.dpToPx(activity, 25);
				moveParams.height = DisplayUtil.dpToPx(activity, 10);
				holder.moveIcon.setLayoutParams(moveParams);

				ViewGroup.LayoutParams topIconParams = holder.topText
						.getLayoutParams();
				topIconParams.height = topIconParams.width = topIconSize;
				holder.topText.setLayoutParams(topIconParams);

				// Rows are 48dp high; AbsListView.LayoutParams is the type a list child needs.
				v.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(
								activity, 48)));

				v.setTag(holder);
			} else {
				holder = (EditRowHolder) v.getTag();
			}

			// Alternates two dark shades by position parity, set on each bind because a recycled
			// view may land at either parity.
			if (position % 2 == 0) {
				v.setBackgroundColor(0xff111416);
			} else {
				v.setBackgroundColor(0xff090a0b);
			}

			// The listener is replaced on each bind since recycled views move between positions;
			// it flips the entry for the code now at this position, so two taps return it to
			// false.
			holder.deleteCheck
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dirty = true;
							chooseSet.putBoolean(newsCodes[position],
									!chooseSet.getBoolean(
											newsCodes[position], false));
						}
					});

			// Reapplies the stored state; without this a recycled view would show the check of the
			// row it last displayed.
			holder.deleteCheck.setChecked(chooseSet.getBoolean(
					newsCodes[position], false));

			// Fits the code into two-fifths of the screen width with a 14dp text size.
			DisplayUtil.setTextFitted(holder.nameText, newsCodes[position],
					(int) DisplayUtil.getScreenWidth(activity) * 2 / 5,
					DisplayUtil.dpToPx(activity, 14));

			holder.nameText.invalidate();

			// Hides the row at the drag target index while keeping its space, so the list does not
			// collapse around it.
			if (selectedPosition == position) {
				v.setVisibility(View.INVISIBLE);
			} else {
				v.setVisibility(View.VISIBLE);
			}

			// A tap sends this code to index 0 and shifts those before it down by one: tapping
			// position 3 in N1..N6 gives N4,N1,N2,N3,N5,N6. A tap on position 0 changes nothing.
			v.findViewWithTag("TextTop").setOnClickListener(
					new View.OnClickListener() {
						private void move(Object[] o, int from, int to) {
							List<Object> list = new ArrayList<Object>();
							for (int i = 0; i < o.length; i++) {
								list.add(o[i]);
							}
							Object temp = list.remove(from);
							list.add(to, temp);
							for (int i = 0; i < o.length; i++) {
								o[i] = list.get(i);
							}
						}

						@Override
						public void onClick(View v) {
							if (position != 0) {
								dirty = true;
								move(newsCodes, position, 0);
								editAdapter.notifyDataSetChanged();
							}
						}
					});
			return v;
		}

	}
}
