/*
 * Shows the declared share transfers for one stock as an expandable list of date groups, where
 * each child row is one declaration that can open a detail panel. showLoading sends a query for
 * stockCode through one of two channels, chosen by CommonInfo.isVip(). Either callback stores the
 * parsed list (or null) in directorQualityList and posts message 0 to handler, which then shows
 * either the list or the no-data text. autoLoad and directorQualityList together tell the handler
 * whether a reply is still pending. DirectorAdapter draws the list and keeps the open or closed
 * state of each row.
 */
package app.stockinfo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.telegram.QueryBuilder;
import app.net.AppLog;
import app.net.Listener;
import app.net.TelegramResponse;

import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeDirectorQualityList;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;

import java.util.ArrayList;
import java.util.HashSet;

public class HoldStockTransFragment extends NativeStockPage  {
	private static String TAG = "NativeHoldStockTrans";
	/**
	 * Debug logging through Log.d happens only while DEBUG is true.
	 */
	private static boolean DEBUG = false;
	/**
	 * Stock code sent in both queries; it is saved under "idCode" so it survives fragment
	 * recreation.
	 */
	private String stockCode;
	/**
	 * Parsed reply; null means either that no reply has arrived or that the query failed, and the
	 * handler tells these apart through autoLoad.
	 */
	private ArrayList<NativeDirectorQualityList> directorQualityList;
	/**
	 * Both field lists come from comma-separated config settings; an empty setting gives a
	 * one-element array that holds an empty string.
	 */
	private String[] listItemFields;
	private String[] popViewFields;
    private View rootView;
	private ExpandableListView listView;
    private DirectorAdapter adapter;
    private LinearLayout titleLayout;
    /**
     * One fifth of the screen width, computed in onCreateView.
     */
    private int dataWidth = 0;
    private LinearLayout contentLayout;
    private final int defaultMode = 0;

    /**
     * Builds the command from the fixed query name and stockCode and sends it with "S" as the
     * first argument; the reply goes to queryCallback and the immediate return value goes to
     * handleResultCode.
     */
    private void sendHoldStockQuery() {
        String cmd = QueryBuilder.getInstance().concatPair("SpNewTransStk", stockCode);
        handleResultCode(PublishTelegram.getInstance().sendStockQuery("S", cmd, this.queryCallback));
    }

    /**
     * Receives the reply to the query sent by onStockChanged. Every path dismisses the progress
     * indicator and posts message 0, so the handler always redraws after a reply or a disconnect.
     */
    private Listener transCallback = new Listener()
    {
        @Override
        public void onMessage(TelegramResponse telegramData) {
            functionHost.dismissProgress();
            // Success needs zero result and error codes and a "000" somewhere in the content after
            // the first character, because indexOf must be greater than 0.
            if (telegramData.resultCode == 0 && telegramData.errorCode == 0 && telegramData.content.indexOf("000") > 0)
            {
                if(DEBUG) Log.d(TAG, "telegramData.content=" + telegramData.content);
                directorQualityList = ParserTelegram.parseDirectorQualityList(telegramData.content);

                // The list is set before the message is posted, so the handler sees the new data
                // when it runs on its own thread.
                handler.sendEmptyMessage(0);
            } else {
                // Clearing autoLoad along with the list makes the handler show the no-data text
                // instead of waiting for a reply.
                autoLoad = false;
                directorQualityList = null;
                ToastUtil.show(activity,telegramData.message);

                Message msg = handler.obtainMessage();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }

        // A dropped connection leaves the list as it was and only clears autoLoad, so the handler
        // shows any data already held, or the no-data text if there is none.
        @Override
        public void onDisconnect() {
            functionHost.dismissProgress();
            autoLoad = false;
            ToastUtil.show(activity,layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

            final Message msg = handler.obtainMessage();
            msg.what = 0;
            handler.sendMessage(msg);
        }
    };

    /**
     * Handles the reply to sendHoldStockQuery; unlike transCallback, it reads the UTF-8 decoded
     * raw bytes rather than content, both for the return code and for the list.
     */
    private Listener queryCallback = new Listener() {
        @Override
        public void onMessage(TelegramResponse telegramData) {
            functionHost.dismissProgress();
            String status_code = ParserTelegram.parseReturnCode(StockItemHelper.decodeUtf8(telegramData.rawData));
            // Success needs zero result and error codes and a parsed return code exactly equal to
            // "000".
            if (telegramData.resultCode == 0 && telegramData.errorCode == 0 && status_code.equals("000"))
            {
                if(DEBUG) Log.d(TAG, "telegramData.content=" + telegramData.content);
                directorQualityList = ParserTelegram.parseDirectorQualityList(StockItemHelper.decodeUtf8(telegramData.rawData));
                handler.sendEmptyMessage(0);
            } else {
                autoLoad = false;
                directorQualityList = null;
                ToastUtil.show(activity, telegramData.message);

                Message msg = handler.obtainMessage();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onDisconnect() {
            functionHost.dismissProgress();
            autoLoad = false;
            ToastUtil.show(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

            final Message msg = handler.obtainMessage();
            msg.what = 0;
            handler.sendMessage(msg);
        }
    };


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Stores stockCode under the key that onCreate reads when the fragment is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("idCode", stockCode);
    }

    /**
     * Starts the query for the current stock and then draws whatever is already held. Right after
     * showItem the list is null and autoLoad is true, so the handler pass posted here changes
     * nothing, and the callback's later message does the drawing.
     */
    @Override
    public void showLoading() {
        super.showLoading();

    	// VIP users go through onStockChanged (sendRdxGetQuery with transCallback); everyone else
    	// goes through sendHoldStockQuery (sendStockQuery with queryCallback).
    	if (CommonInfo.isVip()) {
    		onStockChanged();
		} else {
			sendHoldStockQuery();
		}

        // Uses the adapter created in onCreateView.
        if (directorQualityList != null) {
            adapter.setData(directorQualityList);
        }

        handler.sendEmptyMessage(0);
    }

    /**
	 * 改股票
	 */
	@Override
	public void showItem(STKItem item)
	{
		super.showItem(item);

        if (DEBUG) Log.d(TAG, "setSTKItem");
        // A null code falls back to an empty string, which is then sent in the query as it is.
        if (item.code != null) {
			this.stockCode = item.code;
		}
		else {
			this.stockCode = "";
		}

        // Marks a load as pending and drops the previous stock's list, so until the reply arrives
        // the handler leaves the screen as it is rather than showing the no-data text.
        autoLoad = true;
        directorQualityList = null;
	}

	/**
	 * On first creation the code comes from the fragment arguments with an empty default; on
	 * recreation it comes from the value saved in onSaveInstanceState.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            final Bundle args = getArguments();
            this.stockCode = args.getString("idCode", "");
        } else {
            this.stockCode = savedInstanceState.getString("idCode");
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		 AppLog.debug("onCreateView, Fragment: " + this.getClass().getSimpleName() + " {" + compositeKey + "}");
         // These property sets are what the callbacks and the handler read later for their
         // messages, so they must be loaded before any query reply is shown.
         this.layoutProperties = AppConfigHelper.getMessages(activity);
         this.stringProperties = AppConfigHelper.getConfig(activity);

        dataWidth = (int) DisplayUtil.getScreenWidth(activity) / 5;

         // An empty config setting gives a one-element array holding an empty string rather than
         // an empty array.
         listItemFields = stringProperties.getProperty("STOCK_ADJORNAL_LISTITEM", "").split(",");
         popViewFields = stringProperties.getProperty("STOCK_ADJORNAL_POPVIEW", "").split(",");

         rootView = inflater.inflate(LayoutRes.native_directiors_quality,container, false);
         titleLayout = (LinearLayout)rootView.findViewById(ViewIds.teb_layout);
         // The header strip is 18 dp tall on a fixed dark background; each column title uses the
         // same height.
         titleLayout.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
         titleLayout.setBackgroundColor(0xFF090A0B);

         TextView changeDateTitle = (TextView)rootView.findViewById(ViewIds.text_change_date);
        changeDateTitle.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
        // The header column widths are 5/18 of the screen plus three columns of 2/9, which is
        // 17/18 in all; on a 1080 px screen that gives 300 + 240 + 240 + 240 = 1020 px. The
        // adapter's setData uses the same fractions, so the rows line up with these titles.
        changeDateTitle.getLayoutParams().width = (int) DisplayUtil.getScreenWidth(activity) * 5 / 18;
        changeDateTitle.setGravity(Gravity.LEFT);
        changeDateTitle.setText("申報日期");

        TextView setStockTitle = (TextView)rootView.findViewById(ViewIds.text_set_stock);
        setStockTitle.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
        setStockTitle.getLayoutParams().width = (int) DisplayUtil.getScreenWidth(activity) * 2 / 9;
        setStockTitle.setText("轉讓方式");
        setStockTitle.setGravity(Gravity.RIGHT);

        TextView reverStockTitle = (TextView)rootView.findViewById(ViewIds.text_revers_stock);
        reverStockTitle.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
        reverStockTitle.getLayoutParams().width = (int) DisplayUtil.getScreenWidth(activity) * 2 / 9;
        reverStockTitle.setText("轉讓股數");
        reverStockTitle.setGravity(Gravity.RIGHT);

        TextView reverserTitle = (TextView)rootView.findViewById(ViewIds.text_reverser);
        reverserTitle.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
        reverserTitle.getLayoutParams().width = (int) DisplayUtil.getScreenWidth(activity) * 2 / 9;
        reverserTitle.setText("申報人");
        reverserTitle.setGravity(Gravity.RIGHT);

        listView = (ExpandableListView)rootView.findViewById(ViewIds.adjornal_listview);
        // Dividers and the group indicator are removed, and the list's own group click and expand
        // listeners are cleared.
        listView.setDivider(null);
        listView.setChildDivider(null);
        adapter = new DirectorAdapter();
        listView.setAdapter(adapter);

        listView.setGroupIndicator(null);
        listView.setOnGroupClickListener(null);
        listView.setOnGroupExpandListener(null);
        
        contentLayout = (LinearLayout)rootView.findViewById(ViewIds.content_layout);
		// titleText is the no-data message that the handler shows in place of contentLayout.
		titleText = (TextView)rootView.findViewById(ViewIds.no_data_text);
		titleText.setText(layoutProperties.getProperty("LISTVIEW_NO_DATA"));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));

		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Removes pending handler messages so that no later redraw touches widgets whose view has
		// been destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Created at field initialization with the current thread's Looper, so callbacks arriving on
	 * other threads hand their redraw to that thread through message 0. Any other message code is
	 * left unhandled.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					// A null list while autoLoad is true means a query is still pending, so the
					// current screen is kept.
					if(directorQualityList == null && autoLoad) {
						return true;
					}

					if (directorQualityList == null) {
						contentLayout.setVisibility(View.GONE);
						titleText.setVisibility(View.VISIBLE);
						return true;
					}

			        contentLayout.setVisibility(View.VISIBLE);
					titleText.setVisibility(View.GONE);

                    // setData also recomputes the column widths used when rows are bound; with
                    // three groups the loop below calls expandGroup(2), then (1), then (0).
                    adapter.setData(directorQualityList);
					// expand every group, last one first
					for (int i = 0; i < directorQualityList.size(); i++) {
						listView.expandGroup(directorQualityList.size() - i - 1);
					}
					// Makes the list rebind every visible row with the new data and widths.
					adapter.notifyDataSetChanged();
					return true;
                default:
                    return false;
			}
		}
	});

	/**
	 * Adapter for the grouped declaration list. The expanded state of each child row is kept by
	 * its position in the adapter.
	 */
	private class DirectorAdapter extends BaseExpandableListAdapter {
		/**
		 * Null until setData is called; getGroupCount returns 0 then, so no row is bound before
		 * the widths below are computed.
		 */
		private ArrayList<NativeDirectorQualityList> dataList;
		/**
		 * Keys are "group/child" position strings. setData does not clear the set, so after new
		 * data arrives the same positions stay open.
		 */
		private final HashSet<String> expandedRows = new HashSet<String>();
		private final int yearTextColor = 0xFFFFB600;
		private final int childTextColor = 0xFFE1E1E1;
		private final int grayColor = 0xFFA3AEB2;
		/**
		 * 14 dp in pixels; every row height, arrow size and detail text size is a multiple of it.
		 */
		private int baseUnit;
		private int reverserWidth;
		private int dateWidth;
		private int numberWidth;
		private int fullWidth;

		public void setData(ArrayList<NativeDirectorQualityList> list) {
			this.dataList = list;
            baseUnit = DisplayUtil.dpToPx(activity, 14);
            // The declarant column gives up the arrow's width of 0.8 baseUnit, so arrow and text
            // together fit the header's 2/9 column; on a 1080 px screen with a baseUnit of 42 px
            // this is (int)(240 - 33.6) = 206 px.
            reverserWidth = (int) ((DisplayUtil.getScreenWidth(activity) * 2.0f /9.0f) - (baseUnit * 0.8));
            dateWidth = (int) ((DisplayUtil.getScreenWidth(activity) * 5.0f / 18.0f));
            numberWidth = (int) ((DisplayUtil.getScreenWidth(activity) * 2.0f /9.0f));
            fullWidth = (int) DisplayUtil.getScreenWidth(activity);

		}

		@Override
		public Object getChild(int grpPosition, int childPosition) {
			// A group with no item list yields an empty string instead of a child.
			if(dataList.get(grpPosition).item == null) return "";
			return dataList.get(grpPosition).item.get(childPosition);
		}

		@Override
		public long getChildId(int grpPosition, int childPosition) {
			// Every id is 0; hasStableIds returns false, so the list does not rely on these ids.
			return 0;
		}

		/**
		 * Inflates and sizes a row only when no view is passed in to reuse, keeping its widgets in
		 * a ChildHolder tag; every bind then fills the text, applies the open or closed state and
		 * replaces the click listener.
		 */
		@Override
		public View getChildView(int groupPosition, final int childPosition,
								 boolean isLastChild, View convertView, ViewGroup parent) {
			ChildHolder holder = null;
			View childView = null;

			if (convertView == null) {
				childView = activity.getLayoutInflater().inflate(LayoutRes.native_holdstock_trans_child_item, parent, false);
				holder = new ChildHolder();
				holder.dateText = (TextView) childView.findViewById(ViewIds.text_date);
				holder.dateText.getLayoutParams().width = dateWidth;
				holder.dateText.setGravity(Gravity.LEFT);
				holder.dateText.setTextColor(childTextColor);

				holder.setNumberText = (TextView) childView.findViewById(ViewIds.text_set_number);
				holder.setNumberText.getLayoutParams().width = numberWidth;
				holder.setNumberText.setGravity(Gravity.RIGHT);
				holder.setNumberText.setTextColor(childTextColor);

				holder.reverNumberText = (TextView) childView.findViewById(ViewIds.text_revers_number);
				holder.reverNumberText.getLayoutParams().width = numberWidth;
				holder.reverNumberText.setGravity(Gravity.RIGHT);
				holder.reverNumberText.setTextColor(childTextColor);

				holder.reverserText = (TextView) childView.findViewById(ViewIds.text_reverser);
				holder.reverserText.getLayoutParams().width = reverserWidth;
				holder.reverserText.setGravity(Gravity.RIGHT);
				holder.reverserText.setTextColor(childTextColor);

				holder.arrowView = childView.findViewById(ViewIds.item_arrow);
                holder.arrowView.getLayoutParams().width = (int) (baseUnit * 0.8);
                holder.arrowView.getLayoutParams().height = baseUnit;
				holder.arrowView.setVisibility(View.VISIBLE);

				holder.dnLayout = (LinearLayout) childView.findViewById(ViewIds.dn_layout);
                holder.dnLayout.getLayoutParams().height = (int) (baseUnit * 4.5);

                holder.idText = (TextView)childView.findViewById(ViewIds.text_id);
                holder.idText.getLayoutParams().width = fullWidth;
                holder.idText.getLayoutParams().height = (int)(baseUnit * 1.5);

                holder.manText = (TextView)childView.findViewById(ViewIds.text_man);
                holder.manText.getLayoutParams().width = fullWidth;
                holder.manText.getLayoutParams().height = (int)(baseUnit * 1.5);

                holder.numberText = (TextView)childView.findViewById(ViewIds.text_number);
                holder.numberText.getLayoutParams().width = fullWidth;
                holder.numberText.getLayoutParams().height = (int)(baseUnit * 1.5);

				holder.childDivider = childView.findViewById(ViewIds.child_divider);
                holder.childDivider.getLayoutParams().height = DisplayUtil.dpToPx(activity, 1);

				childView.setTag(holder);
			} else {
				childView = convertView;
				holder = (ChildHolder) childView.getTag();
			}
			// Shows the date after its first "/", so a value like A/B/C shows B/C; with no "/",
			// indexOf gives -1 and the whole string is shown.
			holder.dateText.setText(dataList.get(groupPosition).item.get(childPosition).date.substring(
					dataList.get(groupPosition).item.get(childPosition).date.indexOf("/")+1));
			holder.setNumberText.setText(dataList.get(groupPosition).item.get(childPosition).setStockNumber);
			holder.reverNumberText.setText(dataList.get(groupPosition).item.get(childPosition).reverStockNumber);
			holder.reverserText.setText(dataList.get(groupPosition).item.get(childPosition).setStockMan);
			
			// The expanded state is kept per row position and copied into the holder on every
			// bind, so a recycled view shows the state of the row it now displays.
			final String rowKey = groupPosition + "/" + childPosition;
			holder.expanded = expandedRows.contains(rowKey);
			if (holder.expanded) {
				holder.arrowView.setBackgroundResource(DrawableRes.b_tbar_list_close_p);
				holder.dnLayout.setVisibility(View.VISIBLE);
                holder.idText.setVisibility(View.VISIBLE);
                holder.manText.setVisibility(View.VISIBLE);
                holder.numberText.setVisibility(View.VISIBLE);
                String idTagTxt = dataList.get(groupPosition).item.get(childPosition).setStockManID;
                // A null detail field prints as empty; Html.fromHtml draws the label in the gray
                // color and the value in the light row color.
                idTagTxt = (idTagTxt==null)?"":idTagTxt;
                idTagTxt = "<font color=#A3AEB2>申報人身分: </font><font color=#E1E1E1>"+idTagTxt+"</font>";
                holder.idText.setText(Html.fromHtml(idTagTxt));
                holder.idText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (baseUnit * 0.95));
                //受讓人文字
                String transferTagTxt = dataList.get(groupPosition).item.get(childPosition).totalsetStockNumber;
                transferTagTxt = (transferTagTxt==null)?"":transferTagTxt;
                transferTagTxt = "<font color=#A3AEB2>受讓人: </font><font color=#E1E1E1>"+transferTagTxt+"</font>";

                holder.numberText.setText(Html.fromHtml(transferTagTxt));
                holder.numberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (baseUnit * 0.95));
                //有效轉讓期間文字
                String ableDateTxt = dataList.get(groupPosition).item.get(childPosition).ManAble;
                ableDateTxt = (ableDateTxt==null)?"":ableDateTxt;

                // When ManAble has a value, the third detail line is shown at 1.5 baseUnit and the
                // panel at 4.5 baseUnit. These heights are set again here because a reused view
                // may still hold the reduced heights set in the other branch.
                if(!"".equals(ableDateTxt)) {
                    holder.manText.setVisibility(View.VISIBLE);
                    holder.manText.getLayoutParams().height = (int) (baseUnit * 1.5);
                    holder.dnLayout.getLayoutParams().height = (int)(baseUnit * 4.5);

                    ableDateTxt = "<font color=#A3AEB2>有效轉讓期間: </font><font color=#E1E1E1>"+ableDateTxt+"</font>";
                    holder.manText.setText(Html.fromHtml(ableDateTxt));
                    holder.manText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (baseUnit * 0.95));
                }else {
                    transferTagTxt = "<font color=#A3AEB2>受讓人: </font><font color=#E1E1E1>" + ableDateTxt + "</font>";
                    holder.manText.setText(Html.fromHtml(transferTagTxt));
                    holder.manText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (baseUnit * 0.95));

                    // Without ManAble, that line is collapsed to height 0 and the panel shrinks to
                    // three baseUnits for the two remaining lines; with a baseUnit of 42 px that
                    // is 126 px instead of 189.
                    holder.manText.getLayoutParams().height = 0;
                    holder.dnLayout.getLayoutParams().height = baseUnit * 3;

                    holder.manText.setVisibility(View.GONE);
                }
			} else {
				// A closed row hides the whole detail panel and shows the open arrow image.
				holder.arrowView.setBackgroundResource(DrawableRes.b_tbar_list_open_n);
				holder.dnLayout.setVisibility(View.GONE);
			}
            holder.dateText.invalidate();
            holder.setNumberText.invalidate();
            holder.reverNumberText.invalidate();
            holder.reverserText.invalidate();
            holder.dnLayout.invalidate();
            holder.idText.invalidate();
            holder.manText.invalidate();
            holder.numberText.invalidate();
			// The listener captures this bind's rowKey, so a tap toggles the row the view
			// currently shows; notifyDataSetChanged then rebinds, which opens or hides the panel.
			childView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ChildHolder hold2 = (ChildHolder) view.getTag();
					hold2.expanded = !hold2.expanded;
					if (hold2.expanded) {
						expandedRows.add(rowKey);
					} else {
						expandedRows.remove(rowKey);
					}

					adapter.notifyDataSetChanged();
				}
			});

			return childView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// A group with a null item list has no children.
			if(dataList.get(groupPosition).item == null) return 0;
			return dataList.get(groupPosition).item.size();
		}

		/**
		 * The group object is the group's date field, which is also the header text.
		 */
		@Override
		public Object getGroup(int groupPosition) {
			return dataList.get(groupPosition).date;
		}

		@Override
		public int getGroupCount() {
			if (dataList == null)
				return 0;
			return dataList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			GroupHolder holder;
			View groupView = null;

			if (convertView == null) {
				groupView = activity.getLayoutInflater().inflate(LayoutRes.native_hold_stock_year_title, parent, false);
				holder = new GroupHolder();
				holder.yearText = (TextView) groupView.findViewById(ViewIds.text_year_title);
				// Headers span the full screen width and use yearTextColor at baseUnit text size,
				// set on every bind.
				holder.yearText.getLayoutParams().width = (int) DisplayUtil.getScreenWidth(activity);
				holder.yearText.setGravity(Gravity.LEFT);
				groupView.setTag(holder);
			} else {
				groupView = convertView;
				holder = (GroupHolder) groupView.getTag();
			}
			groupView.setId(groupPosition);
			holder.yearText.setText(dataList.get(groupPosition).date);
			holder.yearText.setTextColor(yearTextColor);
            holder.yearText.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseUnit);
            holder.yearText.invalidate();
			// The empty listener makes the header take the tap itself, so tapping a header does
			// not collapse the group that the handler expanded.
			groupView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});

			return groupView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int arg0, int arg1) {
			return true;
		}
	}

	/**
	 * Builds the command with concatTwo and sends it through sendRdxGetQuery; the reply goes to
	 * transCallback and the immediate return value goes to handleResultCode.
	 */
	@Override
	protected void onStockChanged() {
        String cmd = QueryBuilder.getInstance().concatTwo("SpNewTransStk", stockCode);
        handleResultCode(PublishTelegram.getInstance().sendRdxGetQuery(cmd, transCallback));
	}
	
	/**
	 * Cached header text view, stored as the group view's tag.
	 */
	private class GroupHolder {
		TextView yearText;
	}

	/**
	 * Views of one child row, together with the expanded state of the row it is bound to.
	 */
	private class ChildHolder {
		TextView dateText;
		TextView setNumberText;
		TextView reverNumberText;
		TextView reverserText;
		View arrowView;
		LinearLayout dnLayout;

        TextView idText;
        TextView manText;
        TextView numberText;
        View childDivider;

		/**
		 * Reset from expandedRows on every bind; the click listener flips it and records the new
		 * state in that set.
		 */
		boolean expanded = false;
	}

}
