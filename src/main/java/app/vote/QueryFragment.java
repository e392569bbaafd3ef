/*
 * Shows the signed-in user's vote records between two dates, fetched page by page from request
 * TDCC007. The user picks a start and an end date in calendar dialogs; each choice is shown as an
 * ROC date (Gregorian year minus 1911) and stored as the label's tag. The query button checks the
 * range and requests page 1. onRSFinish either rebuilds the list or appends the next page,
 * depending on loadingMore. updatePageInfo then shows a "load more" bar while pages remain, and
 * tapping it requests the following page.
 */
package app.vote;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.vote.requestdata.TDCC007;
import com.drateto.securities.vote.responsedata.TDCC007Data;
import com.drateto.securities.vote.tel.BaseRSTel;
import com.drateto.securities.vote.widget.DialogUtility;
import com.drateto.securities.vote.widget.DratetoCalendarView;
import com.drateto.widget.DratetoDialog;
import com.drateto.variable.utility.DisplayUtil;
import app.stock.util.NumberUtil;

import app.settings.LayoutIds;
import com.drateto.function.ViewIds;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryFragment extends ElecVoteFragment {
	/**
	 * Sent as the transaction code when a request is wrapped; the "TDCC" prefix is stripped to
	 * give the request name "007".
	 */
	final String queryCode = "TDCC007";
	private TextView startTimeText, endTimeText;
	private View startCalendarView, endCalendarView;
	private DratetoDialog startDialog, endDialog;
	private Calendar startCalendar, endCalendar;
	private ListView listView3;
	private QueryAdapter adapter;

	/**
	 * Holds the page number from the last response; the "load more" handler requests pageIndex +
	 * 1.
	 */
	private int pageIndex = 1;
	/**
	 * Set to true when "load more" is tapped and back to false by a fresh query; it decides
	 * whether a response replaces the list or extends it.
	 */
	private boolean loadingMore = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							  Bundle savedInstanceState) {
		// rootView has to be inflated before the superclass onCreateView runs, and the bind calls
		// below look up views inside it.
		rootView = inflater.inflate(LayoutIds.elec_vote_query, container, false);
		super.onCreateView(inflater, container, savedInstanceState);

		bindBackButton();

		setMessageText(ACCInfo.getMessage("ELECVOTE_MENU_QUERY_WORK_TEXT"));

		setMenuButtonVisible(false, null);

		// 查詢
		bindQueryButton();

		// 列表
		listView3 = (ListView) rootView.findViewById(ViewIds.lv_vote_query);

		// 日曆View
		int queryCalendarViewId = LayoutIds.vote_query_calendarview2;
		// Each picker gets its own inflated calendar layout, so the start and end dialogs keep
		// separate calendar state.
		startCalendarView = inflater.inflate(queryCalendarViewId, container, false);
		endCalendarView = inflater.inflate(queryCalendarViewId, container, false);

		// init TextView
		startTimeText = rootView.findViewById(ViewIds.tv_time_start);
		endTimeText = rootView.findViewById(ViewIds.tv_time_end);

		bindStartTimeClick();
		bindEndTimeClick();

		return rootView;
	}

	@Override
	public void onRSFinish(BaseRSTel tel) {
		super.onRSFinish(tel);
		// Responses with any code other than "0000" are ignored here and leave the list unchanged.
		if (tel.returnCode.equals("0000")) {
			TDCC007Data data = new TDCC007Data(tel.jsonObj.toString());

			if (!loadingMore) {
				setupAdapter(data);

				//查無資料
				if (data.getTOTAL_COUNT().equals("0")) {
					showErrorMessage("目前查無資料");
				}
			} else {
				adapter.appendItems(data.getLIST());
			}

			// Runs for both first pages and appended pages, so the "load more" bar always reflects
			// the newest response.
			updatePageInfo(data);
		}
	}

	private void updatePageInfo(TDCC007Data data) {
		String total_count = data.getTOTAL_COUNT();
		String page_index = data.getPAGE_INDEX();
		String page_size = data.getPAGE_SIZE();
		String total_page = data.getTOTAL_PAGE();
		// Both values come from the response as strings; a value that is not an integer throws
		// NumberFormatException here.
		int cur_page = Integer.parseInt(page_index);
		int t_page = Integer.parseInt(total_page);
		pageIndex = cur_page;
		// For example, page 2 of 5 gives true, and page 5 of 5 gives false, which hides the bar.
		boolean isHasNextPage = (cur_page < t_page) ? true : false;

		if (rootView != null) {
			LinearLayout layout = (LinearLayout) rootView.findViewById(ViewIds.layout_vote_query_load_info);
			TextView textLoadInfo;

			if (isHasNextPage) {
				layout.setVisibility(LinearLayout.VISIBLE);
				// Re-enables the bar after the click handler disabled it. This stops a second tap
				// from sending a duplicate request while one is in flight.
				layout.setEnabled(true);

				textLoadInfo = (TextView) layout.findViewById(ViewIds.tv_load_info_query);
				// {0} becomes page_size multiplied by page_index through NumberUtil, which is the
				// number of rows loaded so far (for example, 10 and 2 give 20); {1} is the total
				// count.
				textLoadInfo.setText(ACCInfo.getMessage("ELECVOTE_LOAD_INFO_TEXT")
						.replace("{0}", NumberUtil.multiply(page_size, page_index))
						.replace("{1}", total_count));

				layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						v.setEnabled(false);
						loadingMore = true;
						queryPage(String.valueOf(pageIndex + 1));
					}
				});
			} else {
				layout.setVisibility(LinearLayout.GONE);
			}
		}

	}

	private void queryPage(String page) {
		// Each tag is set only when a date is confirmed in its picker, so nothing is sent until
		// both dates have been chosen.
		if (startTimeText.getTag() != null && endTimeText.getTag() != null) {
			TDCC007 input = new TDCC007();
			String pattern = "19110000";
			// The label holds an ROC date such as 112/03/05. With the slashes removed that is
			// 1120305, and adding 19110000 gives the Gregorian yyyyMMdd value 20230305.
			String dateStart = NumberUtil.add(pattern, startTimeText.getText().toString().replace("/", ""));
			String dateEnd = NumberUtil.add(pattern, endTimeText.getText().toString().replace("/", ""));

			input.setID_NO(userInfo.getIdNumber());
			input.setDATE_START(dateStart);
			input.setDATE_END(dateEnd);
			input.setPAGE_INDEX(page);

			String query007XML = requestMaker
					.getTDCC007RequestData(input);
			// The TDCC007 body is built first and then wrapped in the common request envelope
			// under the code "TDCC007".
			query007XML = requestMaker.getAllRequestData(queryCode,
					query007XML);
			sendRequest(queryCode.replace("TDCC", ""), query007XML);
		}
	}

	private void setupAdapter(TDCC007Data data) {
		adapter = new QueryAdapter(activity2, data.getLIST());
		listView3.setAdapter(adapter);
		// Replaces whatever adapter was there, so a first-page response discards rows from any
		// earlier query.
		listView3.invalidate();
	}


	private void bindEndTimeClick() {
		LinearLayout layoutEndTime = rootView.findViewById((ViewIds.layout_time_end));
		layoutEndTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showEndTimePicker();
			}
		});
	}

	private void bindStartTimeClick() {
		LinearLayout layoutStartTime = rootView.findViewById(ViewIds.layout_time_start);
		layoutStartTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showStartTimePicker();
			}
		});
	}

	private void bindQueryButton() {
		TextView btnQuery = rootView.findViewById(ViewIds.btn_vote_query);
		btnQuery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//轉民國年跟西元年 兩個字串 自然數比較會一樣
				if (startTimeText.getText().toString().equals("起始時間")
						|| endTimeText.getText().toString().equals("結束時間")) {
					showErrorMessage("您尚未設定查詢時間");
				} else {
					String pattern = "19110000";
					String sd = NumberUtil.add(pattern, startTimeText.getText().toString().replace("/", ""));
					String ed = NumberUtil.add(pattern, endTimeText.getText().toString().replace("/", ""));
					// Both values are 8-digit Gregorian dates, so comparing them as strings gives
					// chronological order; an end date before the start date is rejected.
					if (ed.compareTo(sd) < 0) {
						showErrorMessage(accInfo.getMessage("ELECVOTE_MENU_QUERY_WORK_ERROR_BIG_TEXT"));
					} else {
						if(adapter!=null) {
							// Empties the list right away, so old rows do not stay on screen while
							// the new query is pending.
							adapter.clearItems();
						}
						// a new query starts from the first page, not as a continuation
						loadingMore = false;
						queryPage("1");
					}
				}
			}
		});
	}

	private void showEndTimePicker() {
		activity2.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// The calendar is created only on the first open and defaults to today; later
				// opens start from the date last confirmed.
				if (endCalendar == null) {
					endCalendar = Calendar.getInstance();

					Time time = new Time(Time.getCurrentTimezone());
					time.setToNow();

					// Only the date fields are set, so the time of day stays at whatever
					// Calendar.getInstance() returned.
					endCalendar.set(time.year, time.month, time.monthDay);
				}

				final DratetoCalendarView calendarView = (DratetoCalendarView) endCalendarView
						.findViewById(ViewIds.calendarView1);
				calendarView.setTwTimeTitle(true);
				calendarView.setBaseCalendar(endCalendar);
				calendarView.set(endCalendar.get(Calendar.YEAR),
						endCalendar.get(Calendar.MONTH),
						endCalendar.get(Calendar.DAY_OF_MONTH));
				// The dialog is built once and reused. Its listener captures calendarView from
				// endCalendarView, which is inflated once, so it always reads the same widget.
				if (endDialog == null) {
					endDialog = DialogUtility.showOneButtonAlertDialog(
							activity2, "結束時間", endCalendarView, "設定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int which) {
									endCalendar = calendarView.getSetCalendar();

									//轉民國年
									Calendar rocYear = Calendar.getInstance();
									// For example, 2023-03-05 becomes year 112, and the
									// "yyy/MM/dd" pattern then formats it as 112/03/05.
									rocYear.set(endCalendar.get(Calendar.YEAR) - 1911,
											endCalendar.get(Calendar.MONTH),
											endCalendar.get(Calendar.DAY_OF_MONTH));

									String dateText = new SimpleDateFormat("yyy/MM/dd",
											Locale.CHINESE).format(rocYear.getTime());
									DisplayUtil.setTextFitWidth(endTimeText, dateText, endTimeText
											.getWidth(), DisplayUtil.dpToPx(activity2, 16));

									// The tag marks the end date as chosen; queryPage checks it
									// before sending.
									endTimeText.setTag(dateText);
									dialog.dismiss();
								}
							}, false);
				}
				endDialog.show();
			}
		});
	}

	private void showStartTimePicker() {
		activity2.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// Mirrors the end picker: the calendar defaults to today on first use and keeps
				// the last confirmed date after that.
				if (startCalendar == null) {
					startCalendar = Calendar.getInstance();

					Time time = new Time(Time.getCurrentTimezone());
					time.setToNow();

					startCalendar.set(time.year, time.month, time.monthDay);
				}

				final DratetoCalendarView calendarView = (DratetoCalendarView) startCalendarView
						.findViewById(ViewIds.calendarView1);
				calendarView.setTwTimeTitle(true);
				calendarView.setBaseCalendar(startCalendar);
				calendarView.set(startCalendar.get(Calendar.YEAR),
						startCalendar.get(Calendar.MONTH),
						startCalendar.get(Calendar.DAY_OF_MONTH));
				if (startDialog == null) {
					startDialog = DialogUtility.showOneButtonAlertDialog(
							activity2, "起始時間", startCalendarView, "設定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int which) {
									startCalendar = calendarView
											.getSetCalendar();
									//轉民國年
									Calendar rocYear = Calendar.getInstance();
									// The same ROC conversion as the end picker, subtracting 1911
									// from the Gregorian year.
									rocYear.set(startCalendar.get(Calendar.YEAR) - 1911,
											startCalendar.get(Calendar.MONTH),
											startCalendar.get(Calendar.DAY_OF_MONTH));

									String dateText = new SimpleDateFormat("yyy/MM/dd",
											Locale.CHINESE).format(rocYear.getTime());
									DisplayUtil.setTextFitWidth(startTimeText, dateText,
											startTimeText.getWidth(), DisplayUtil
													.dpToPx(activity2, 16));

									// The tag marks the start date as chosen; queryPage checks it
									// before sending.
									startTimeText.setTag(dateText);
									dialog.dismiss();
								}
							}, false);
				}
				startDialog.show();
			}
		});
	}

	private JSONArray sortByUpdateTime(JSONArray jsonArr){
		List<JSONObject> jsonList = new ArrayList<>();
		for (int i = 0; i < jsonArr.length(); i++) {
			try {
				// An element that is not a JSON object is logged and left out of the sorted
				// result.
				jsonList.add(jsonArr.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Collections.sort(jsonList, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				// A record without UPDATE_TIME compares as the empty string, so it sorts ahead of
				// every record that has a time.
				String valA = "";
				String valB = "";
				try {
					valA = a.getString("UPDATE_TIME");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					valB = b.getString("UPDATE_TIME");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Plain string order, ascending, which matches chronological order only when all
				// UPDATE_TIME values share one fixed-width format.
				return valA.compareTo(valB);
			}
		});
		return new JSONArray(jsonList);
	}

	/**
	 * Binds each record's STOCK_ID, COMPANY_SHORT_NAME, UPDATE_TIME and VOTE_STATUS_DESC to a list
	 * row.
	 */
	private class QueryAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private JSONArray items;

		public QueryAdapter(Context context, JSONArray items) {
			inflater = LayoutInflater.from(context);
			this.items = items;
		}

		private void appendItems(JSONArray appendItems) {
			JSONArray curItems = this.items;
			for(int i=0;i<appendItems.length();i++){
				try {
					// Adds the new rows to the existing array in place before the combined list is
					// sorted.
					curItems.put(appendItems.getJSONObject(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			//sort
			curItems = QueryFragment.this.sortByUpdateTime(curItems);

			// Assigns the enclosing fragment's adapter field, not this instance, so later appends
			// and clears act on the new merged adapter.
			adapter = new QueryAdapter(activity2, curItems);
			listView3.setAdapter(adapter);
			listView3.invalidate();
		}

		private void clearItems() {
			JSONArray emptyItems = new JSONArray();
			// Installs a fresh adapter over an empty array rather than emptying the old one.
			adapter = new QueryAdapter(activity2, emptyItems);
			listView3.setAdapter(adapter);
			listView3.invalidate();
		}

		@Override
		public int getCount() {
			// A null array is treated as an empty list.
			return (items != null) ? items.length() : 0;
		}

		@Override
		public Object getItem(int index) {
			// opt returns null for an index out of range instead of throwing.
			return items.opt(index);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// 一般的ListView優化寫法
			if (convertView == null) {
				convertView = inflater.inflate(
						LayoutIds.elec_vote_query_listitem,
						parent, false);
				holder = new ViewHolder();

				// Child views are looked up and the holder is attached only when there are items;
				// otherwise the holder's fields stay null.
				if (items != null && items.length() > 0) {
					holder.itemId = (TextView) convertView
							.findViewById(ViewIds.tv_query_itemid);
					holder.itemName = (TextView) convertView
							.findViewById(ViewIds.tv_query_itemname);
					holder.updateTime = (TextView) convertView
							.findViewById(ViewIds.tv_query_time);
					holder.voteState = (TextView) convertView
							.findViewById(ViewIds.tv_query_state);

					convertView.setTag(holder);
				}
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				if (items != null) {
					JSONObject jsonObj = items.getJSONObject(position);
					holder.itemId.setText(jsonObj
							.getString("STOCK_ID"));
					holder.itemName.setText(jsonObj
							.getString("COMPANY_SHORT_NAME"));
					holder.updateTime.setText(jsonObj
							.getString("UPDATE_TIME"));
					holder.voteState.setText(jsonObj
							.getString("VOTE_STATUS_DESC"));
				}
			}catch (NullPointerException | JSONException e) {
				e.printStackTrace();
			}

			return convertView;
		}

		public class ViewHolder {
			public TextView itemId;
			public TextView itemName;
			public TextView updateTime;
			public TextView voteState;
		}
	}
}
