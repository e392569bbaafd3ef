/*
 * Shows news headlines as tabs in a ViewPager, with one ListView and NewsAdapter per category
 * code. The configBundle entry "NewsKey" chooses the category set (NEWS, CHARATERISTIC or
 * MESSAGE), and that choice also picks the title and the preference key for the saved tab index.
 * Selecting a page saves its index and sends an "S" stock query. The reply's rows become date and
 * headline pairs, which are handed to that page's adapter through handler, together with the raw
 * reply bytes. Tapping a row opens the detail state with those bytes, and an "S" record with count
 * 0 makes the fragment reload the current page.
 */
package com.drateto.function;

import com.drateto.variable.object.EnumSet;
import app.resources3.DimenRes;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import theme.ThemeColor;
import app.net.Record;
import app.net.Listener;
import app.net.TelegramResponse;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet.ObserverType;
import app.prefs.PrefKeys;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.PagerSlidingTabStrip;
import app.prefs2.SettingsStore;
import app.telegram.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 新聞
 *
 */
public class NewsFragment extends BaseStockFragment
{
	/**
	 * 是否為簡版
	 */
	private final boolean isSimple = false;

	/**
	 * Frame名稱
	 */
	private final String frameName = "NewsFrameV3";

	/**
	 * 新聞標題字級
	 */
	private final int titleSize = 16;

	/**
	 * 新聞副標題字級
	 */
	private final int subtitleSize = 18;

	/**
	 * 是否為寬版UI
	 */
	private boolean isWide = false;

	/**
	 * Runs from 1 to 5, cycled by the font-size button. Rows that are not wide use
	 * textSizeLevel*2+12 dip for the date and textSizeLevel*2+14 dip for the headline.
	 */
	private int textSizeLevel = 3;

	/**
	 * 目前頁面所在索引
	 */
	private int currentIndex;

	private View rootView;
	private ViewPager viewPager;

	/**
	 * newsCodes and newsNames are parallel arrays split from comma-separated properties, so one
	 * index is one tab. Each code needs at least three "_"-separated parts, because loadNews reads
	 * the third.
	 */
	private String[] newsCodes;
	private String[] newsNames;

	private ArrayList<String> tabTitles;

	/**
	 * Both lists are filled together in onCreateView and indexed by page position. The handler
	 * uses msg.arg1 to index both.
	 */
	protected ArrayList<View> listViews;
	private ArrayList<NewsAdapter> adapters;

	/**
	 * Set true once a page reply, an error or a disconnect arrives. NewsAdapter.isEmpty reports
	 * true only after that and only with no items.
	 */
	protected boolean loaded = false;

	private ImageButton fontSizeButton;

	/**
	 * Message codes for handler: clearMessage makes the View in obj transparent, updateMessage
	 * delivers a page's list, and refreshMessage reloads the current page.
	 */
	private final int clearMessage = 0, updateMessage = 1, refreshMessage = 2;

	private NewsPagerAdapter pagerAdapter;

	/**
	 * A new list is created on each successful reply, so the adapter that received an earlier list
	 * keeps its own instance.
	 */
	private List<NameValuePair> items;

	private String[][] rows;

	/**
	 * Created with the no-looper constructor, so messages run on the thread that constructs the
	 * fragment. Adapter and view updates therefore happen there and not in the network callback.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case clearMessage:
				View v = (View)msg.obj;
				v.setBackgroundColor(Color.TRANSPARENT);
				break;
			case updateMessage:
				loaded = true;
				// The list is written to the adapter of the page that requested it, carried in arg1.
				adapters.get(msg.arg1).setItems((List<NameValuePair>)msg.obj);
				// The raw bytes are read from the message's data Bundle under "rawData", where
				// loadNews put them.
				adapters.get(msg.arg1).rawData = msg.getData().getByteArray("rawData");
				// The adapter is invalidated and the list redrawn, so rows rebind to the new
				// items.
				adapters.get(msg.arg1).notifyDataSetInvalidated();
				listViews.get(msg.arg1).invalidate();
				// This ends the loading indicator that loadNews showed.
				functionHost.dismissProgress();
				break;
			case refreshMessage:
				loadNews();
				break;
			default:
				break;
			}
			return false;
		}
	});

	/**
	 * 選取頁面
	 * 
	 * @param position
	 */
	private void selectPage(int position)
	{
		// currentIndex is set before loadNews, because loadNews reads it to pick the category code
		// and the target page.
		currentIndex = position;

		loadNews();

		viewPager.setCurrentItem(position);

		// notifyDataSetChanged()才可刷新頁面內容
		adapters.get(position).notifyDataSetChanged();

		// The index is saved under the key that matches NewsKey: NEWS_INDEX when it is absent,
		// CHARACTERISTIC_INDEX for "CHARATERISTIC" in any letter case, and MESSAGE_INDEX
		// otherwise. onActivityCreated reads the same keys.
		SettingsStore config = new SettingsStore(activity);
		config.initDefault();

		if (!configBundle.containsKey("NewsKey"))
			config.putInt(PrefKeys.NEWS_INDEX, position);
		else
		{
			if (configBundle.getString("NewsKey").equalsIgnoreCase("CHARATERISTIC"))
				config.putInt(PrefKeys.CHARACTERISTIC_INDEX, position);
			else
				config.putInt(PrefKeys.MESSAGE_INDEX, position);
		}
	}

	private void onTapItem(int position)
	{

	}

	private void loadNews()
	{
		functionHost.showLoading();

		// Only the third "_"-separated segment is sent, so the code "A_B_C" sends "C".
		String[] temp = newsCodes[currentIndex].split("_");
		// The page index is captured as a final value, so the reply still goes to the page that
		// asked even if the user swipes and currentIndex changes meanwhile.
		final int pageIndex = currentIndex;

		String bodyData;

		// When CommonInfo.timeout equals 100002, the segment goes in the fourth argument and the
		// third is empty. Otherwise the segment goes in the third argument.
		if (CommonInfo.timeout == 100002)
			bodyData = QueryBuilder.getInstance().buildNewsByClass(CommonInfo.appVersion, "NEWS", "", temp[2], "100");
		else
			bodyData = QueryBuilder.getInstance().buildNewsByClass(CommonInfo.appVersion, "NEWS", temp[2], "", "100");

		Listener telegramCallback = new Listener()
		{
			@Override
			public void onMessage(TelegramResponse response)
			{
				// Success needs both errorCode and resultCode to be 0. Any other reply shows
				// response.message as a toast.
				if (response.errorCode == 0 && response.resultCode == 0)
				{
					// The raw reply goes with the list, so the detail screen can parse it again. Every
					// row is replaced by its formatted date, and its fifth field is paired with
					// that date as the item.
					rows = ParserTelegram.parseRecordTable(response.rawData);
					StringBuffer sb = new StringBuffer();
					items = new ArrayList<NameValuePair>(rows.length);

					// Field 0 of every row needs at least 12 characters and field 4 must exist.
					// For example, "123456789012" becomes " 1234/56/78 90:12", with a leading
					// space.
					for (int i = 0; i < rows.length; i++)
					{
						// One StringBuffer is reused for every row, so it is emptied first.
						sb.delete(0, sb.length());
						sb.append(" ");
						sb.append(rows[i][0].substring(0, 4));
						sb.append("/");
						sb.append(rows[i][0].substring(4, 6));
						sb.append("/");
						sb.append(rows[i][0].substring(6, 8));
						sb.append(" ");
						sb.append(rows[i][0].substring(8, 10));
						sb.append(":");
						sb.append(rows[i][0].substring(10, 12));
						// rows keeps the formatted string in place of the original first field.
						rows[i][0] = sb.toString();
						BasicNameValuePair pair = new BasicNameValuePair(sb.toString(), rows[i][4]);
						items.add(pair);
					}

					// what is updateMessage, arg1 is the requesting page and obj is the list.
					// sendToTarget queues the message on handler.
					Message message = handler.obtainMessage(updateMessage, pageIndex, 0, items);
					message.getData().putByteArray("rawData", response.rawData);
					message.sendToTarget();
				}
				else
				{
					// loaded is set even on failure, so the adapter can report itself empty.
					loaded = true;
					ToastUtil.showToast(activity, response.message);
					functionHost.dismissProgress();
				}
			}

			@Override
			public void onDisconnect()
			{
				loaded = true;
				ToastUtil.showToast(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
				functionHost.dismissProgress();
			}
		};

		// sendStockQuery returns a result code, which goes to the inherited handleResultCode.
		handleResultCode(PublishTelegram.getInstance().sendStockQuery("S", bodyData, telegramCallback));
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDataReceived(Record response)
	{
		super.onDataReceived(response);

		// Only a record named "S" with count 0 triggers a reload, and it is posted through handler
		// instead of calling loadNews directly.
		if (response.name.equals("S") && (response.count == 0))
		{
			handler.sendEmptyMessage(refreshMessage);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Reset so isEmpty stays false until the next reply arrives.
		loaded = false;

		SettingsStore config = new SettingsStore(activity);
		config.initDefault();

		if (!configBundle.containsKey("NewsKey"))
			currentIndex = config.getInt(PrefKeys.NEWS_INDEX, 0);
		else
		{
			if (configBundle.getString("NewsKey").equalsIgnoreCase("CHARATERISTIC"))
				currentIndex = config.getInt(PrefKeys.CHARACTERISTIC_INDEX, 0);
			else
				currentIndex = config.getInt(PrefKeys.MESSAGE_INDEX, 0);
		}

		// This overrides the saved index read above with the page that onCreateView already
		// selected, so the index matches the visible page.
		currentIndex = viewPager.getCurrentItem();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The menu is enabled and loading is shown before the views are built; the first page load
		// later dismisses it.
		functionHost.setMenuEnabled(true);
		functionHost.showLoading();

		View actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v2_image_button, container, false);

		TextView titleTxt = (TextView)actionBarView.findViewById(ViewIds.text);
		titleTxt.setTextColor(Color.WHITE);

		// Without NewsKey the title comes from NEWS_TITLE; otherwise it comes from the bundle's
		// "TitleName", defaulting to empty.
		if (!configBundle.containsKey("NewsKey"))
			titleTxt.setText(layoutProperties.getProperty("NEWS_TITLE", ""));
		else
			titleTxt.setText(configBundle.getString("TitleName", ""));

		// Config action bar - left button
		Button backBtn = (Button)actionBarView.findViewById(ViewIds.left);
		backBtn.setBackgroundResource(DrawableRes.btn_menu);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0)
			{
				functionHost.showMenu();
			}
		});

		fontSizeButton = (ImageButton)actionBarView.findViewById(ViewIds.right);
		fontSizeButton.setBackgroundColor(Color.TRANSPARENT);
		ViewGroup.LayoutParams params = fontSizeButton.getLayoutParams();
		// The button height comes from a dimension resource, and the params are set back so the
		// change applies.
		params.height = getResources().getDimensionPixelSize(DimenRes.actionbar_button_height);
		fontSizeButton.setLayoutParams(params);
		fontSizeButton.setImageDrawable(getResources().getDrawable(DrawableRes.tbar_fsize_n));
		fontSizeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// The level advances by one and wraps from 5 to 1, so 3 goes to 4, then 5, then 1.
				if (textSizeLevel < 5)
					textSizeLevel++;
				else
					textSizeLevel = 1;

				SettingsStore config = new SettingsStore(activity);
				config.initDefault();
				// The new level is saved under "NewsDetailStage3Textsize" on every tap.
				config.putInt("NewsDetailStage3Textsize", textSizeLevel);

				// Only the visible page is rebound at once. Other pages get the new size when
				// their rows are next bound, because getView reads textSizeLevel each time.
				NewsAdapter adapter = adapters.get(currentIndex);
				adapter.notifyDataSetChanged();
			}
		});

		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);
		getActionBar().setCustomView(actionBarView);

		if (!configBundle.containsKey("NewsKey"))
		{
			newsCodes = stringProperties.getProperty("NEWS_Code").split(",");
			newsNames = stringProperties.getProperty("NEWS_Name").split(",");
		}
		else
		{
			if (configBundle.getString("NewsKey").equalsIgnoreCase("CHARATERISTIC"))
			{
				newsCodes = stringProperties.getProperty("CHARATERISTIC_Code").split(",");
				newsNames = stringProperties.getProperty("CHARATERISTIC_Name").split(",");
			}
			else
			{
				newsCodes = stringProperties.getProperty("MESSAGE_Code").split(",");
				newsNames = stringProperties.getProperty("MESSAGE_Name").split(",");
			}
		}

		rootView = inflater.inflate(LayoutRes.fragment_news_v3, container, false);
		viewPager = (ViewPager)rootView.findViewById(ViewIds.viewpager);

		listViews = new ArrayList<View>();
		adapters = new ArrayList<NewsAdapter>();

		// One list and one adapter are built per code. newsNames needs at least as many entries as
		// newsCodes, because the title loop below indexes it by the same counter.
		int length = newsCodes.length;
		for (int i = 0; i < length; i++)
		{
			ListView listView = new ListView(activity);
			listView.setCacheColorHint(0);

			NewsAdapter adapter = new NewsAdapter();
			adapter.setPageIndex(i);
			listView.setDividerHeight(1);

			adapters.add(adapter);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3)
				{
					// The click uses currentIndex rather than the loop index, which works because
					// only the current page's list can be tapped. The detail arguments are wrapped
					// under "Config".
					Bundle nBundle = new Bundle();
					Bundle bundle = new Bundle();
					bundle.putString("TitleName", newsNames[currentIndex]);
					bundle.putString("functionID", newsCodes[currentIndex]);
					bundle.putInt("newsIndex", position);
					// The detail screen gets the current tab's code, its name, the row position
					// and the raw reply of the list shown on that tab.
					bundle.putByteArray("rawData", adapters.get(currentIndex).rawData);

					// functionHost.loadState is asked for the "FinanceNewsDetail" event, handled
					// by "EventManager".
					nBundle.putString("FunctionEvent", "FinanceNewsDetail");
					nBundle.putString("FunctionType", "EventManager");
					nBundle.putBundle("Config", bundle);
					functionHost.loadState(nBundle);
				}
			});

			listViews.add(listView);
		}

		tabTitles = new ArrayList<String>();

		for (int i = 0; i < length; i++)
			tabTitles.add(newsNames[i]);

		// The pager adapter holds the same listViews and tabTitles lists built above.
		pagerAdapter = new NewsPagerAdapter(listViews, tabTitles);
		viewPager.setAdapter(pagerAdapter);

		PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip)rootView.findViewById(ViewIds.tabs);
		tabStrip.setViewPager(viewPager);
		// Page changes reach selectPage through the tab strip's listener, which is attached after
		// setViewPager.
		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			@Override
			public void onPageSelected(int arg0)
			{
				selectPage(arg0);
			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}
		});

		// currentIndex here still holds the field's value, 0 on a new instance, because
		// onActivityCreated runs after this method.
		selectPage(currentIndex);

		return rootView;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// The progress indicator is dismissed so a pending load does not leave it showing after
		// the view is gone.
		functionHost.dismissProgress();
	}

	/**
	 * Binds one page's date and headline pairs to rows. rawData keeps that page's last reply for
	 * the detail screen.
	 */
	private class NewsAdapter extends BaseAdapter
	{
		private int pageIndex = 0;
		private List<NameValuePair> items;
		private byte[] rawData;

		public void setPageIndex(int pageIndex)
		{
			this.pageIndex = pageIndex;
		}

		public void setItems(List<NameValuePair> items)
		{
			this.items = items;
		}

		@Override
		public int getCount()
		{
			// The count stays 0 until setItems is first called.
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int arg0)
		{
			// Items are not exposed through getItem or getItemId; the click handler only needs the
			// position.
			return null;
		}

		@Override
		public long getItemId(int arg0)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View itemView;
			ItemHolder holder;

			// A row layout is inflated only when there is no recycled view. Its date and content
			// TextViews are found by tag and kept in an ItemHolder set as the row's tag.
			if (convertView == null)
			{
				holder = new ItemHolder();
				itemView = activity.getLayoutInflater().inflate(LayoutRes.list_news_list_stage3, parent, false);
				holder.dateView = (TextView)itemView.findViewWithTag("TextDate");
				holder.dateView.setTextColor(SkinUtility.getSkinColor(ThemeColor.dateText));
				holder.contentView = (TextView)itemView.findViewWithTag("TextContent");

				itemView.setTag(holder);
			}
			else
			{
				itemView = convertView;
				holder = (ItemHolder)convertView.getTag();
			}

			holder.position = position;

			// Black backgrounds are applied on every bind, which also clears any colour left on a
			// recycled row.
			itemView.setBackgroundColor(Color.BLACK);
			holder.dateView.setBackgroundColor(Color.BLACK);

			// Wide rows have a fixed 48 dp height, 12 and 14 dp text in pixels and wrapped
			// headlines. Other rows wrap their content, size text from textSizeLevel and end the
			// headline with an ellipsis after two lines.
			if (isWide)
			{
				itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(activity, 48)));
				holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
				holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 14));
				holder.contentView.setSingleLine(false);
				holder.contentView.setEllipsize(null);
			}
			else
			{
				itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
				// At the default level 3 the date is 18 dip and the headline 20 dip.
				holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeLevel * 2 + 12);
				holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeLevel * 2 + 14);
				holder.contentView.setEllipsize(TextUtils.TruncateAt.END);
				holder.contentView.setMaxLines(2);
			}

			if (items != null)
			{
				holder.dateView.setText(items.get(position).getName());
				holder.contentView.setText(items.get(position).getValue());
			}
			else
			{
				holder.dateView.setText("");
				holder.contentView.setText("");
			}

			// Each bind creates a GestureDetector and listener for this position, replacing the
			// touch listener a recycled row had for its old position.
			if (isComposite)
			{
				final GestureDetector detector = new GestureDetector(activity, new NewsGestureListener(itemView, position));
				final View temp = itemView;

				itemView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						switch (event.getAction())
						{
						// Lifting, leaving or cancelling the touch turns the row transparent.
						// Every event is then passed to the detector, whose result decides whether
						// the touch is consumed.
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_OUTSIDE:
						case MotionEvent.ACTION_CANCEL:
							temp.setBackgroundColor(Color.TRANSPARENT);
							break;
						default:
						}

						return detector.onTouchEvent(event);
					}
				});
			}

			return itemView;
		}

		@Override
		public boolean isEmpty()
		{
			// The list counts as empty only after a load has finished with no items.
			if ((loaded) && (items == null))
				return true;

			return false;
		}
	}

	public class ItemHolder
	{
		TextView dateView;
		TextView contentView;
		int position;
	}

	/**
	 * onDown returns true so the detector keeps receiving the events it needs to recognise single
	 * and double taps.
	 */
	private class NewsGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		int position;
		View itemView;

		private NewsGestureListener(View itemView, int position)
		{
			this.position = position;
			this.itemView = itemView;
		}

		@Override
		public boolean onDown(MotionEvent e)
		{
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			onTapItem(position);
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e)
		{
			// In composite mode, when CommonInfo.stockIndex is 3, the parent fragment gets request
			// code 100 with the bundle's "Area" if "Simple" is set, or else 101 with 0. Otherwise
			// a window-change notice carries "FRAME"; when FRAME is null the tap is consumed with
			// no action.
			if (isComposite)
			{
				String frame = configBundle.getString("FRAME");

				if (CommonInfo.stockIndex == 3)
				{
					if (configBundle.getBoolean("Simple"))
						getParentFragment().onActivityResult(100, configBundle.getInt("Area"), null);
					else
						getParentFragment().onActivityResult(101, 0, null);
				}
				else
				{
					if (frame == null)
						return true;

					Bundle bundle = new Bundle();
					bundle.putString("FRAME", frame);

					app.events.SettingsStore.notifier.notify(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null);
				}

				return true;
			}

			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e)
		{
			return isComposite ? true : false;
		}
	}

	/**
	 * The page views themselves serve as page keys: instantiateItem adds the view at child index 0
	 * and returns it, isViewFromObject compares by identity, and destroyItem removes the same
	 * view.
	 */
	private class NewsPagerAdapter extends PagerAdapter
	{
		private ArrayList<View> pages;
		private ArrayList<String> titles;

		public NewsPagerAdapter(ArrayList<View> pages, ArrayList<String> titles)
		{
			this.pages = pages;
			this.titles = titles;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView(pages.get(position));
		}

		@Override
		public int getCount()
		{
			// The page count comes from the number of titles.
			return pages == null ? 0 : titles.size();
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return titles.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			container.addView(pages.get(position), 0);
			return pages.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}
	}
}
