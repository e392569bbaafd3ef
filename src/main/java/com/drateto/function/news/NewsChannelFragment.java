/*
 * Shows a news feed either inside a stock screen or as a standalone page, and the inherited
 * isComposite flag chooses between the two layouts. In composite mode a single RecyclerView lists
 * news for the current STKItem, with font zoom buttons, previous/next stock paging and double-tap
 * window switching. In standalone mode three tabs switch between a ViewPager of text-news pages, a
 * ViewPager of video pages and a grid of media channels. Standalone start-up first fetches init
 * data (categories, video channels, media channels, declarations), and loadNews then fetches the
 * list for the visible page. Network callbacks pass their parsed lists to uiHandler, which fills
 * and refreshes the adapters, while scroll position, cached lists, pager positions, stock-code
 * batches and per-category "last top" ids in prefs are shared across these steps and drive the
 * marker that DividerDecoration draws.
 */
package com.drateto.function.news;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.drateto.function.BaseStockFragment;
import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ResourceIds;
import com.drateto.function.ViewIds;
import com.drateto.variable.object.ButtonThemeHandler;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.object.EnumSet;
import app.prefs.PrefKeys;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.news.Channels;
import com.drateto.variable.object.news.Declarations;
import com.drateto.variable.object.news.GetInitData;
import com.drateto.variable.object.news.GetNewsData;
import com.drateto.variable.object.news.GetVideoData;
import com.drateto.variable.object.news.MtkCates;
import com.drateto.variable.object.news.VideoChannel;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SqliteCacheUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoButton;

import app.customlist.CustomGroupManager;
import app.customlist.CustomListUtility;
import app.dialog.DialogHelper;
import app.events.OnObserverNotifyListener;
import app.events.SettingsStore;
import app.navigation.PopupHelper;
import app.navigation.StockAppUtils;
import news.model.NameValue;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.TelegramResponse;
import news.EventPostRequest;
import news.InitDataRequest;
import news.NewsListRequest;
import news.VideoListRequest;
import app.prefs2.EncryptedPreferences;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives WINDOW_CHANGE notices through onObserved; it registers for them only in composite mode
 * when CommonInfo.stockIndex is 2.
 */
public class NewsChannelFragment extends BaseStockFragment implements
		OnObserverNotifyListener {

	/**
	 * Split-window state: 2 collapses the guideline to 0, and any other value sets it to 0.1. It
	 * is set by getSavedMode at creation, by WINDOW_CHANGE notices and by sendWindowChange.
	 */
	private int windowState;
	/**
	 * Icon bitmaps keyed by channel id. The grid adapter and ChannelIconLoadTask fill it, the
	 * video page adapters are given it, and onDestroyView empties it.
	 */
	private LruCache<String, Bitmap> bitmapCache;
	/**
	 * One DividerDecoration per category or video channel id. A page that the ViewPager recreates
	 * reuses its decoration, and loadNews can change the marker of the decoration already attached
	 * to the visible list.
	 */
	private Hashtable<String, DividerDecoration> markerByCate;
	/**
	 * Highest requestId handled so far. List callbacks carrying a smaller id are dropped, so a
	 * slow earlier response cannot overwrite the result of a newer request.
	 */
	private int lastRequestId;
	private View rootView;
	private View actionBarView;

	private RecyclerView newsRecycler;
	private ChannelAdapter newsAdapter;
	private RelativeLayout notSupportView;
	private TextView compositeTitle;
	/**
	 * Lists kept for restoring a page after its view is recreated. loadNews nulls both before
	 * every request, so they last only until the next fetch starts.
	 */
	private ArrayList<GetNewsData> newsList;
	private ArrayList<GetVideoData> videoList;
	/**
	 * Composite stock list and the index into it, read from the composite bundle; showNextStock
	 * and showPrevStock wrap the index at both ends.
	 */
	private ArrayList<STKItem> stockList;
	private int stockPosition;

	private EncryptedPreferences prefs;
	/**
	 * Per-category pref keys. The Top entry holds the id of the first item from the last full
	 * load, and the Line entry holds the Top from the load before it, which is the id
	 * DividerDecoration marks as where reading stopped.
	 */
	private static final String LAST_NEWS_TOP_PREFIX = "LastNewsTop_";
	private static final String LAST_NEWS_LINE_PREFIX = "LastNewsLine_";
	private static final String LAST_VIDEO_TOP_PREFIX = "LastVideoTop_";
	private static final String LAST_VIDEO_LINE_PREFIX = "LastVideoLine_";

	private TextView titleView;
	private TextPagerAdapter textAdapter;
	private VideoPagerAdapter videoAdapter;
	/**
	 * Current standalone tab: tabMtk, tabVideo or tabChannel, taken from the clicked tab view's
	 * tag.
	 */
	private int categoryType = 0;
	private int lastPos = 0;// 記錄這次的上次位置
	/**
	 * Pixel distance from the first visible row's top to the list's top padding; it is used
	 * together with lastPos in scrollToPositionWithOffset.
	 */
	private int lastOffset = 0;
	/**
	 * In composite mode it allows a single initial load in onViewCreated. In standalone mode the
	 * first full load clears it instead of showing the new-items banner.
	 */
	private boolean isFirstLoad;

	private View searchButton;
	private View editButton;
	private ChannelGridAdapter channelAdapter;
	private GetInitData initData;
	/**
	 * Comma-joined subscribed stock codes sent with the init request, and the same codes split
	 * into batches of at most 150 for stock-news URLs. batchIndex picks the batch in use, and
	 * lastBatch tells the next load to move on to the following batch.
	 */
	private String stockCodesParam;
	private String[] stockCodeBatches;
	private int batchIndex;
	private boolean lastBatch;

	/**
	 * Tab ids. They are also stored as the tab views' tags, so categoryClickListener reads the
	 * chosen tab back from the clicked view.
	 */
	private final int tabMtk = 0;
	private final int tabVideo = 1;
	private final int tabChannel = 2;
	private TextView mtkTab;
	private TextView videoTab;
	private TextView channelTab;
	private ImageView newBadge;
	private TabLayout tabLayout;
	private ImageView expandIcon;
	private ViewPager viewPager;
	private int textPagerPos;// 記錄這次的TextView位置
	private int videoPagerPos;// 記錄這次的VideoView位置
	private RecyclerView channelGrid;
	private FrameLayout adRoot;
	private PopupWindow textPopup;
	private PopupWindow videoPopup;
	private AlertDialog infoDialog;
	private SwipeRefreshLayout swipeRefresh;
	private TextView additionCountText;

	/**
	 * Set while a category popup is open; each popup's dismiss listener clears it.
	 */
	private boolean popupShowing;
	/**
	 * Font size offset applied to the composite list. It is persisted in the SQLite cache and kept
	 * between fontZoomMin and fontZoomMax, which come from string properties.
	 */
	private int fontZoom = 0;
	private int fontZoomMax;
	private int fontZoomMin;
	private ImageView fontPlusButton;
	private ImageView fontMinusButton;

	private Guideline guideline;
	private View dataRootView;
	private ArrayList<NameValue> channelInfos;
	private STKItem currentStock2;
	boolean isSupported;
	/**
	 * Set by the subscription-edit result (request 10002), so the next onViewCreated drops its
	 * init data and reloads everything.
	 */
	private boolean showFromStart = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created once per fragment instance, so cached icons and marker decorations outlive view
		// recreation; onDestroyView evicts only the bitmaps.
		bitmapCache = new LruCache<>(1024 * 1024 * 4);
		markerByCate = new Hashtable<>();

		// A fresh start copies the stock from the config bundle. A restore instead reads back the
		// first-load flag, the scroll position and the news list written by onSaveInstanceState.
		if (savedInstanceState == null) {
			isFirstLoad = true;
			currentStock2 = new STKItem();
			if (configBundle.containsKey("stkItem")) {
				StockItemHelper.copyItem(currentStock2, (STKItem) configBundle.getParcelable("stkItem"));
			}
		} else {
			isFirstLoad = savedInstanceState.getBoolean("IsFirst");
			lastPos = savedInstanceState.getInt("LastPos");
			lastOffset = savedInstanceState.getInt("LastOffset");
			newsList = savedInstanceState.getParcelableArrayList("LastData");
		}

		// For stock index 0, the composite bundle for compositeKey overrides the stock and
		// supplies the stock list and position. Any failure is printed and leaves the earlier
		// values in place.
		if (CommonInfo.stockIndex == 0) {
			Bundle bundle = StockAppUtils.getCompositeData(this.compositeKey);
			try {
				currentStock2 = (STKItem) bundle.getParcelable(PrefKeys.COMPOSITE_ITEM_DATA);
				stockList = bundle.getParcelableArrayList(PrefKeys.COMPOSITE_ITEM_LIST);
				stockPosition = bundle.getInt(PrefKeys.COMPOSITE_ITEM_POSITION);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		EncryptedPreferences settings = new EncryptedPreferences(activity);
		settings.initDefault();
		// The stock-hint guide appears once: the flag defaults to true and is cleared right after
		// showing. It only runs on SDK 17 and up.
		if (settings.getBoolean(PrefKeys.SHOW_NEWS_STOCK_HINT, true) && DeviceConfig.sdkVersion >= 17) {
			PopupHelper.showGuide(activity, new int[]{DrawableRes.news_stock_hint});
			settings.putBoolean(PrefKeys.SHOW_NEWS_STOCK_HINT, false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		shouldRegister = true;
		super.onCreateView(inflater, container, savedInstanceState);

		// If the stored size is missing or not numeric, parsing throws and the zoom falls back to
		// 0.
		String fontSize = SqliteCacheUtil.loadString(activity, "NEWS_CHANNEL_FONT_SIZE");
		try {
			fontZoom = Integer.parseInt(fontSize);
		} catch (Exception e) {
			fontZoom = 0;
		}
		fontZoomMax = Integer.parseInt(stringProperties.getProperty(
				"NEWS_CHANNEL_ZOOM_MAX", "5"));
		fontZoomMin = Integer.parseInt(stringProperties.getProperty(
				"NEWS_CHANNEL_ZOOM_MIN", "-5"));

		// Opened before loadChannelTable, because that method reads icon version entries from this
		// store.
		prefs = new EncryptedPreferences(activity);
		prefs.openPreferences("NewChannel");
		loadChannelTable();
		// Standalone mode gets a custom action bar with back, search and subscription-edit
		// buttons.
		if (!isComposite) {
			functionHost.setMenuEnabled(true);
			// 設定自訂標題列
			actionBarView = inflater.inflate(
					LayoutRes.actionbar_news_channel, container,
					false);

			DratetoActionBarButton backButton = actionBarView
					.findViewById(ViewIds.back);
			backButton.setText(this.getLayoutProperties(activity).getProperty("BACK", "返回"));
			((ButtonThemeHandler) activity).applyTheme(backButton);
			StockAppUtils.setViewBackgroundDefault(actionBarView);
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getParentFragmentManager().popBackStack();
				}
			});
			titleView = actionBarView.findViewById(ViewIds.title);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					DisplayUtil.scale(activity, 18));
			titleView.setText("新聞匯流");

			// 搜尋按鈕
			searchButton = actionBarView.findViewById(ViewIds.search);
			searchButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("FunctionType", "EventManager");
					bundle.putString("FunctionEvent", "NewsChannelSearch");
					functionHost.loadState(bundle);
				}
			});

			// 訂閱編輯按鈕
			editButton = actionBarView.findViewById(ViewIds.edit);
			// Attached with request code 10002, so returning from the subscription editor runs the
			// reset branch in onActivityResult.
			editButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("FunctionType", "EventManager");
					bundle.putString("FunctionEvent", "NewsChannelEditSubscribe");
					functionHost.attachFragment(bundle, 10002,
							NewsChannelFragment.this);
				}
			});

			// At this point viewPager has not been looked up yet, so on a first creation this call
			// only changes the edit button's visibility.
			updateListVisibility();

			getActionBar().setCustomView(actionBarView);
			getActionBar().setDisplayOptions(16);
			getActionBar().show();
		} else {
			// A composite page opened through goto gets its own bar, whose previous/next buttons
			// cycle through stockList.
			if (configBundle.getBoolean("goto")) {
				// 設定自訂標題列
				actionBarView = inflater.inflate(
						LayoutRes.actionbar_new_normal, container,
						false);

				DratetoButton backButton = actionBarView
						.findViewById(ViewIds.BtnLeft);
				backButton.setText(this.getLayoutProperties(activity).getProperty("BACK"));
				((ButtonThemeHandler) activity).applyTheme(backButton);
				StockAppUtils.setViewBackgroundDefault(actionBarView);
				backButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getParentFragmentManager().popBackStack();
					}
				});
				TextView title = actionBarView
						.findViewById(ViewIds.headerName);
				title.setGravity(Gravity.CENTER);
				title.setTextColor(Color.WHITE);
				title.setText("個股新聞");

				actionBarView.findViewById(ViewIds.BtnRight).setVisibility(
						View.GONE);
				actionBarView
						.findViewWithTag("PageControlBar")
						.setVisibility(View.VISIBLE);
				((RelativeLayout.LayoutParams) actionBarView
						.findViewWithTag("PageControlBar").getLayoutParams())
						.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				DratetoButton preButton = (DratetoButton) actionBarView
						.findViewWithTag("BtnPageUp");
				preButton.setText(getResources().getString(
						ResourceIds.menu_header_pre));
				preButton.setTextColor(Color.WHITE);
				preButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showPrevStock();
					}
				});
				DratetoButton nextButton = (DratetoButton) actionBarView
						.findViewWithTag("BtnPageDown");
				nextButton.setText(getResources().getString(
						ResourceIds.menu_header_next));
				nextButton.setTextColor(Color.WHITE);
				nextButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showNextStock();
					}
				});

				getActionBar().setCustomView(actionBarView);
				getActionBar().setDisplayOptions(16);
				getActionBar().show();
			}
		}

		// The local variable shadows the field; both are set to the same inflated layout.
		View rootView;
		if (isComposite) {
			rootView = this.rootView = inflater.inflate(
					LayoutRes.fragment_news_channel_composite,
					container, false);

			fontPlusButton = rootView.findViewById(ViewIds.font_plus);
			fontMinusButton = rootView.findViewById(ViewIds.font_minus);

			fontPlusButton.getLayoutParams().width = (int) DisplayUtil.scale(
					activity, 24);
			fontPlusButton.getLayoutParams().height = (int) DisplayUtil.scale(
					activity, 24);
			fontMinusButton.getLayoutParams().width = (int) DisplayUtil.scale(
					activity, 24);
			fontMinusButton.getLayoutParams().height = (int) DisplayUtil.scale(
					activity, 24);

			dataRootView = rootView.findViewById(ViewIds.root_data);

			notSupportView = (RelativeLayout) rootView.findViewWithTag("ViewNotSupport");
			notSupportView.setBackgroundColor(Color.BLACK);
			((TextView) notSupportView.findViewById(ViewIds.text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scale(activity, 16));
			((TextView) notSupportView.findViewById(ViewIds.text)).setText(getLayoutProperties(activity).getProperty("FUNCTION_NOT_SUPPORT_2"));

			newsRecycler = this.rootView.findViewById(ViewIds.recycler_view);
			newsRecycler.setLayoutManager(new LinearLayoutManager(activity));

			newsAdapter = new ChannelAdapter(activity, newsRecycler,
					ChannelAdapter.TYPE_NEWS_CHANNEL);
			newsAdapter.setFontSizeOffset(fontZoom);
			// With stock index 0 inside the new stock detail, the top guideline moves to 0, which
			// collapses the title band.
			if (CommonInfo.stockIndex == 0 && isNewStockDetail) {
				Guideline lowerPanel = rootView.findViewById(ViewIds.guideline_horizontal1);
				lowerPanel.setGuidelinePercent(0f);
			}

			// A list restored in onCreate is shown at once, before any request is made.
			if (newsList != null) {
				newsAdapter.setNewsList(newsList);
			}

			// Support defaults to true unless the config says otherwise. For an unsupported stock
			// the not-support view replaces the list.
			if(configBundle.getBoolean("isSupport", true)) {
				newsRecycler.setVisibility(View.VISIBLE);
				notSupportView.setVisibility(View.GONE);
				isSupported = true;
			} else {
				newsRecycler.setVisibility(View.GONE);
				notSupportView.setVisibility(View.VISIBLE);
				isSupported = false;
			}

			// Paging starts switched off. The load-more listener set below appends through
			// loadNews(true).
			newsAdapter.setHasMore(false);
			newsAdapter.setCompactLayout(isComposite
					&& isNewStockDetail);
			newsAdapter.setGestureCallback(scrollListener);
			newsAdapter.setLoadMoreListener(
					new ChannelAdapter.LoadMoreListener() {
						@Override
						public void onLoadMore() {
							loadNews(true);
						}
					});
			newsRecycler.setAdapter(newsAdapter);

			newsRecycler.addItemDecoration(new DividerDecoration());

			guideline = rootView.findViewById(ViewIds.guideline_horizontal1);

			compositeTitle = rootView.findViewById(ViewIds.composite_title);
			compositeTitle.setTextColor(Color.WHITE);

			if (CommonInfo.stockIndex != 1 && CommonInfo.stockIndex != 2) {
				if (currentStock2.name == null) {
					compositeTitle.setText(currentStock2.code);
				} else {
					compositeTitle.setText(currentStock2.name);
				}
				compositeTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						DisplayUtil.scale(activity, 18));
			} else {
				compositeTitle.setText("個股新聞");
				compositeTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						DisplayUtil.scale(activity, 18));
			}
			rootView.findViewById(ViewIds.line).getLayoutParams().height =
					(int) DisplayUtil.scale(activity, 1);

			// Double taps on the root or on the list go to DoubleTapListener, which asks for a
			// window change. Each touch listener returns the detector's result.
			final GestureDetector detector = new GestureDetector(activity,
					new DoubleTapListener());
			rootView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return detector.onTouchEvent(event);
				}
			});
			newsRecycler.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return detector.onTouchEvent(event);
				}
			});

			// The starting button states follow the stored zoom: at the maximum only minus works,
			// and at the minimum only plus works.
			if (fontZoom == fontZoomMax) {
				fontPlusButton.setEnabled(false);
				fontMinusButton.setEnabled(true);
			} else if (fontZoom == fontZoomMin) {
				fontPlusButton.setEnabled(true);
				fontMinusButton.setEnabled(false);
			} else {
				fontPlusButton.setEnabled(true);
				fontMinusButton.setEnabled(true);
			}
			fontPlusButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each press moves two steps and then clamps. With a maximum of 5, a zoom of 4
					// becomes 6, is clamped to 5 and disables plus. The value is saved and the
					// list is redrawn through UIHandle_updateZoomSize.
					fontZoom += 2;
					if (fontZoom >= fontZoomMax) {
						fontZoom = fontZoomMax;
						fontPlusButton.setEnabled(false);
					} else {
						fontPlusButton.setEnabled(true);
					}

					SqliteCacheUtil.saveString(activity, "NEWS_CHANNEL_FONT_SIZE",
							String.valueOf(fontZoom));
					fontMinusButton.setEnabled(true);
					uiHandler.sendEmptyMessage(UIHandle_updateZoomSize);
				}
			});
			fontMinusButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Mirror of the plus button. With a minimum of -5, a zoom of -4 becomes -6,
					// clamps to -5 and disables minus; plus is re-enabled because the value just
					// went down.
					fontZoom -= 2;
					if (fontZoom <= fontZoomMin) {
						fontZoom = fontZoomMin;
						fontMinusButton.setEnabled(false);
					} else {
						fontMinusButton.setEnabled(true);
					}

					SqliteCacheUtil.saveString(activity, "NEWS_CHANNEL_FONT_SIZE",
							String.valueOf(fontZoom));
					fontPlusButton.setEnabled(true);
					uiHandler.sendEmptyMessage(UIHandle_updateZoomSize);
				}
			});

			// Stock index 2 uses a split window. The guideline follows the saved mode, and this
			// fragment starts listening for window change and window touch notices.
			if (CommonInfo.stockIndex == 2) {
				windowState = this.getSavedMode();
				if (windowState == 2) {
					guideline.setGuidelinePercent(0F);
				} else {
					guideline.setGuidelinePercent(0.1F);
				}
				SettingsStore.helper.register(this,
						EnumSet.ObserverType.WINDOW_CHANGE);
				SettingsStore.helper.register(this,
						EnumSet.ObserverType.WINDOW_TOUCH);
			}

			((LinearLayoutManager) newsRecycler.getLayoutManager()).scrollToPositionWithOffset(lastPos,
					lastOffset);
		} else {
			// Standalone layout: three tab buttons, a scrolling TabLayout with an expand button
			// for category popups, the shared ViewPager, the channel grid and an ad container.
			rootView = this.rootView = inflater.inflate(
					LayoutRes.fragment_news_channel, container,
					false);

			mtkTab = rootView.findViewById(ViewIds.category_mtk);
			videoTab = rootView.findViewById(ViewIds.category_video);
			channelTab = rootView.findViewById(ViewIds.category_channel);
			newBadge = rootView.findViewById(ViewIds.category_new);

			mtkTab.setOnClickListener(categoryClickListener);
			mtkTab.setText("文字新聞");
			mtkTab.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					DisplayUtil.scale(activity, 14));
			mtkTab.setTag(tabMtk);
			videoTab.setOnClickListener(categoryClickListener);
			videoTab.setText("影音內容");
			videoTab.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					DisplayUtil.scale(activity, 14));
			videoTab.setTag(tabVideo);

			newBadge.getLayoutParams().height = newBadge.getLayoutParams().width =
					(int) DisplayUtil.scale(activity, 15);

			// The badge is hidden at start once the video tab has been opened twice;
			// updateCategoryTabs keeps this count.
			int count = prefs.getInt("NewsVideoClickCount", 0);
			// hide the badge once the video tab has been opened twice
			if (count >= 2) {
				newBadge.setVisibility(View.GONE);
			}

			channelTab.setOnClickListener(categoryClickListener);
			channelTab.setText("精選媒體");
			channelTab.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					DisplayUtil.scale(activity, 14));
			channelTab.setTag(tabChannel);

			tabLayout = rootView.findViewById(ViewIds.tab);
			tabLayout.setTabMode(0);
			// Scrolls the tab strip to the remembered page of the current category.
			tabLayout.setScrollPosition((this.categoryType == 1) ? this.videoPagerPos
					: this.textPagerPos, 0.0F, true);

			expandIcon = rootView.findViewById(ViewIds.expand);
			expandIcon.getLayoutParams().width =
					(int) DisplayUtil.scale(activity, 16);
			expandIcon.getLayoutParams().height =
					(int) DisplayUtil.scale(activity, 16);
			// Opens a popup grid of every category for the current tab, and does nothing until
			// init data has arrived. Each popup is built once and reused, and only its selected
			// index is refreshed on later openings.
			rootView.findViewById(ViewIds.bg_expand)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (initData == null) {
								return;
							}
							popupShowing = true;

							if (categoryType == tabMtk) {
								if (textPopup == null) {
									View popupView = LayoutInflater.from(activity)
											.inflate(
													LayoutRes.popupwindow_news_channel,
													null);

									RecyclerView grid = popupView
											.findViewById(ViewIds.recycler_view);
									grid.setLayoutManager(new GridLayoutManager(activity, 4));
									grid.addItemDecoration(
											new GridSpacingDecoration(
													(int) DisplayUtil.scale(
															activity, 8), 4));

									TextView headerText = popupView
											.findViewById(ViewIds.text);
									headerText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
											DisplayUtil.scale(activity, 14));
									headerText.setText("選擇頁籤");

									ImageView closeButton = popupView
											.findViewById(ViewIds.image);
									closeButton.getLayoutParams().width =
											(int) DisplayUtil.scale(activity, 16);
									closeButton.getLayoutParams().height =
											(int) DisplayUtil.scale(activity, 16);
									closeButton.setOnClickListener(
											new View.OnClickListener() {
												@Override
												public void onClick(
														View v) {
													textPopup.dismiss();
												}
											});

									popupView.findViewById(ViewIds.line)
											.getLayoutParams().height =
											(int) DisplayUtil.scale(activity, 1);

									TextPopupAdapter adapter = new TextPopupAdapter();
									adapter.setCates(initData.mtkCates);
									adapter.setSelectedIndex(viewPager
											.getCurrentItem());
									grid.setAdapter(adapter);

									// Height grows with the category count. For 12 categories,
									// 12/5 is 2, plus 2 gives 4 rows, each 48 scaled units high.
									int height = (int) ((initData.mtkCates.length / 5 + 2) * DisplayUtil.scale(
											activity, 48));

									// Built around the grid, then its content is replaced by the
									// whole popup layout, which includes the header, the close
									// button and the info button.
									textPopup = new PopupWindow(grid,
											ViewGroup.LayoutParams.MATCH_PARENT,
											height);
									textPopup
											.setContentView(popupView);
									textPopup
											.setBackgroundDrawable(new ColorDrawable(
													Color.TRANSPARENT));
									// Outside touch and focus let a tap elsewhere or the back key
									// dismiss the popup; the transparent background is set along
									// with them.
									textPopup.setOutsideTouchable(true);
									textPopup
											.setFocusable(true);
									textPopup
											.setOnDismissListener(new PopupWindow.OnDismissListener() {
												@Override
												public void onDismiss() {
													popupShowing = false;
												}
											});
									bindInfoButton(popupView);
								} else {
									RecyclerView grid = textPopup
											.getContentView().findViewById(
													ViewIds.recycler_view);
									((TextPopupAdapter) grid.getAdapter())
											.setSelectedIndex(viewPager
													.getCurrentItem());
									grid.getAdapter().notifyDataSetChanged();
								}
								// Shifted up by the tab strip's height, so the popup covers the
								// strip instead of opening below it.
								textPopup.showAsDropDown(tabLayout, 0,
										-tabLayout.getHeight());
							} else if (categoryType == tabVideo) {
								// Video version of the text popup, listing video channels, with
								// the same build-once-and-reuse rule.
								if (videoPopup == null) {
									View popupView = LayoutInflater.from(activity)
											.inflate(
													LayoutRes.popupwindow_news_channel,
													null);

									RecyclerView grid = popupView
											.findViewById(ViewIds.recycler_view);
									grid.setLayoutManager(new GridLayoutManager(activity, 4));
									grid.addItemDecoration(
											new GridSpacingDecoration(
													(int) DisplayUtil.scale(
															activity, 8), 4));

									TextView headerText = popupView
											.findViewById(ViewIds.text);
									headerText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
											DisplayUtil.scale(activity, 14));
									headerText.setText("選擇頁籤");

									ImageView closeButton = popupView
											.findViewById(ViewIds.image);
									closeButton.getLayoutParams().width =
											(int) DisplayUtil.scale(activity, 16);
									closeButton.getLayoutParams().height =
											(int) DisplayUtil.scale(activity, 16);
									closeButton.setOnClickListener(
											new View.OnClickListener() {
												@Override
												public void onClick(
														View v) {
													videoPopup.dismiss();
												}
											});

									popupView.findViewById(ViewIds.line)
											.getLayoutParams().height =
											(int) DisplayUtil.scale(activity, 1);

									VideoPopupAdapter adapter = new VideoPopupAdapter();
									adapter.setChannels(initData.videoChannel);
									adapter.setSelectedIndex(viewPager
											.getCurrentItem());
									grid.setAdapter(adapter);

									int height = (int) ((initData.mtkCates.length / 5 + 2) * DisplayUtil.scale(
											activity, 48));

									videoPopup = new PopupWindow(grid,
											ViewGroup.LayoutParams.MATCH_PARENT,
											height);
									videoPopup
											.setContentView(popupView);
									videoPopup
											.setBackgroundDrawable(new ColorDrawable(
													Color.TRANSPARENT));
									videoPopup.setOutsideTouchable(true);
									videoPopup
											.setFocusable(true);
									videoPopup
											.setOnDismissListener(new PopupWindow.OnDismissListener() {
												@Override
												public void onDismiss() {
													popupShowing = false;
												}
											});
									bindInfoButton(popupView);
								} else {
									RecyclerView grid = videoPopup
											.getContentView().findViewById(
													ViewIds.recycler_view);
									((VideoPopupAdapter) grid.getAdapter())
											.setSelectedIndex(viewPager
													.getCurrentItem());
									grid.getAdapter().notifyDataSetChanged();
								}
								videoPopup.showAsDropDown(tabLayout, 0,
										-tabLayout.getHeight());
							}
						}
					});

			viewPager = rootView.findViewById(ViewIds.viewpager);
			channelGrid = rootView.findViewById(ViewIds.recycler_view);
			// Five columns. ChannelGridAdapter pads the channel count up to a multiple of five so
			// every row is full.
			channelGrid.setBackgroundColor(0xff0b0d0e);
			channelGrid.setLayoutManager(new GridLayoutManager(activity, 5));

			additionCountText = rootView.findViewById(ViewIds.addition_news_count);
			additionCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scale(activity, 14));

			adRoot = rootView.findViewById(ViewIds.adview_root);

		}

		// 下拉更新監聽
		swipeRefresh = rootView
				.findViewById(ViewIds.swipeRefreshLayout);

		// Shared by both layouts. In standalone mode a pull also resets batch paging before
		// reloading, through refreshListener.
		swipeRefresh.setOnRefreshListener(refreshListener);

		// Passing false only wires the current tab's adapter. The first list request waits for
		// init data and arrives through UIHandle_initImage.
		if (!isComposite) {
			updateCategoryTabs(false);
		}

		return rootView;
	}

	/**
	 * The edit button shows only on text page 1. When every subscribed code has been removed in
	 * editing, that page shows its message view in place of its list; every other case shows the
	 * list. Pages are found by their "position" tag.
	 */
	private void updateListVisibility() {
		if (textPagerPos == 1) {
			editButton.setVisibility(View.VISIBLE);
			if (isAllChannelsSubscribed() && viewPager != null) {
				View v = viewPager.findViewWithTag("position" + viewPager
						.getCurrentItem());
				if (v != null) {
					v.findViewById(ViewIds.recycler_view).setVisibility(View.GONE);
					v.findViewById(ViewIds.message_view).setVisibility(View.VISIBLE);
				}

			} else {
				if (viewPager != null) {
					View v = viewPager.findViewWithTag("position" + viewPager
							.getCurrentItem());
					if (v != null) {
						v.findViewById(ViewIds.recycler_view).setVisibility(View.VISIBLE);
						v.findViewById(ViewIds.message_view).setVisibility(View.GONE);
					}
				}

			}
		} else {
			editButton.setVisibility(View.GONE);
			if (viewPager != null) {
				View v = viewPager.findViewWithTag("position" + viewPager
						.getCurrentItem());
				if (v != null) {
					v.findViewById(ViewIds.recycler_view).setVisibility(View.VISIBLE);
					v.findViewById(ViewIds.message_view).setVisibility(View.GONE);
				}
			}

		}
	}

	/**
	 * Acts only while collapsed (state 2): it sets the state to 0 or 1 depending on the frame name
	 * and broadcasts a window change carrying that name. Without a frame name nothing happens.
	 */
	private void sendWindowChange() {
		final String nameString = configBundle.getString("FRAME");
		if (nameString == null) {
			return;
		}
		if (windowState == 2) {
			Bundle bundle = new Bundle();
			bundle.putString("FRAME", nameString);
			if (nameString.equals("FRAME_UP ")) {
				windowState = 0;
			} else {
				windowState = 1;
			}
			SettingsStore.helper.dispatch(EnumSet.ObserverType
					.NOTIFICATION_WINDOW_CHANGE, bundle, null);
		}
	}

	/**
	 * onCreate reads back IsFirst, LastPos, LastOffset and LastData from these entries.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("IsFirst", isFirstLoad);
		outState.putInt("LastPos", lastPos);
		outState.putInt("LastOffset", lastOffset);
		outState.putInt("TextViewPagerPos", textPagerPos);
		outState.putInt("VideoViewPagerPos", videoPagerPos);
		outState.putParcelableArrayList("LastData", newsList);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Composite mode loads automatically only for stock index 0 on its first view, and skips
		// unsupported stocks. Inside the new stock detail it also waits until the parent fragment
		// is visible.
		if (isComposite) {
			if (CommonInfo.stockIndex == 0 && isFirstLoad) {
				isFirstLoad = false;
				if (isSupported) {
					if (isNewStockDetail) {
						if (getParentFragment() != null && getParentFragment().isVisible()) {
							loadNews(false);
						}
					} else {
						loadNews(false);
					}
				}
			}
		} else {

			// With no init data this is a first start, so it is fetched. Returning from
			// subscription editing drops everything and fetches again when the "S" connection is
			// up. Any other return rebinds the pages from the init data already held.
			functionHost.setMenuEnabled(true);

			if (initData == null) {
				loadChannelList();
			} else {
				if(showFromStart) {
					showFromStart = false;

					initData = null;

					newsList = null;
					videoList = null;

					if (NetworkManager.getInstance().isConnected("S")) {
						loadChannelList();
					} else {
						uiHandler.sendEmptyMessage(UIHandle_initImage);
					}
				} else {
					if (!isComposite) {
						uiHandler.sendEmptyMessage(UIHandle_initImage);
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Only WINDOW_CHANGE is handled. The after-state is stored at once, and the guideline change
	 * is posted to uiHandler.
	 */
	@Override
	public void onObserved(EnumSet.ObserverType type, Bundle data, Bundle extra) {
		if (type == EnumSet.ObserverType.WINDOW_CHANGE) {
			Message msg = new Message();
			msg.what = UIHandle_changeWindowUI;
			msg.arg1 = data.getInt("BEFORE_STATUS");
			msg.arg2 = data.getInt("AFTER_STATUS");
			windowState = msg.arg2;
			uiHandler.sendMessage(msg);
		}
	}

	@Override
	public void showItem(STKItem item) {
		super.showItem(item);

		// A change is detected by comparing stock codes. If the current code is null, the
		// comparison throws and the item is treated as unchanged.
		boolean isChange = false;

		try {
			isChange = !this.currentStock2.code.equals(item.code);
		} catch (Exception ex) {

		}

		this.currentStock2 = new STKItem();
		StockItemHelper.copyItem(this.currentStock2, item);

		// For stock index 0, the title refresh and the clearing of the list run on uiHandler.
		if (CommonInfo.stockIndex == 0) {
			uiHandler.sendEmptyMessage(UIHandle_showStockName);
		}

		// When the stock changes at a nonzero index, a detail stacked in root_data is popped and
		// the container is hidden.
		if(isChange && CommonInfo.stockIndex != 0) {
			getChildFragmentManager().popBackStack(ViewIds.root_data, 1);
			dataRootView.setVisibility(View.INVISIBLE);
		}

		// Support is decided per stock: only a menu code list containing "100023" marks it as
		// supported, and a null list leaves it unsupported.
		String[] menuArry = AppConfigHelper.getMenuCodes(activity,
				this.currentStock2.type, this.currentStock2.marketType,
				this.currentStock2.code);

		this.isSupported = false;

		if (menuArry != null) {
			for (String menu : menuArry) {
				if (menu.equals("100023")) {
					this.isSupported = true;
					break;
				}
			}
		}

		if(isSupported) {
			if(isComposite) {
				notSupportView.setVisibility(View.GONE);
				newsRecycler.setVisibility(View.VISIBLE);
			}
		} else {
			if(isComposite) {
				notSupportView.setVisibility(View.VISIBLE);
				newsRecycler.setVisibility(View.GONE);
			}
		}

		// Composite mode reloads unless it is the new stock detail at index 0 showing an
		// unsupported stock.
		if(isComposite && (CommonInfo.stockIndex != 0 || !isNewStockDetail || isSupported)) {
			loadNews(false);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (isComposite) {
			// Composite at index 0 hides the activity's bar, except when opened via goto, which
			// inflated its own bar.
			if (CommonInfo.stockIndex == 0 && !configBundle.getBoolean("goto")) {
				getActionBar().hide();
			}
		} else {
			this.getActionBar().show();
		}

		// 確定有打開過新聞匯流 (主功能)
		EncryptedPreferences settings = new EncryptedPreferences(activity);
		settings.initDefault();

		// Records the first standalone opening by storing "Y" once; later openings find it already
		// set.
		String newsChannelIsFirst = settings
				.getString("NewsChannelFirst", "");

		if (!isComposite && newsChannelIsFirst.equals("")) {
			settings.putString("NewsChannelFirst", "Y");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100) {
			if (dataRootView != null) {
				dataRootView.setVisibility(View.INVISIBLE);
			}
		} else if (requestCode == 10000) {
			// check if returned by news detail page
			if (newsList != null && data != null && data.hasExtra("NewsID")) {
				// update check count
				String NewsID = data.getStringExtra("NewsID");
				// Returning from news detail (request 10000) adds one to the returned item's
				// viewCount, so "12" becomes "13". A count that is not numeric is left as it is.
				// Composite lists are redrawn through the handler.
				for (int i = 0; i < newsList.size(); i++) {
					GetNewsData newsData = newsList.get(i);
					if (newsData.id.equals(NewsID)) {
						try {
							int checkCount = Integer.parseInt(newsData.statistics.viewCount);
							newsData.statistics.viewCount = String.valueOf(checkCount + 1);
							if (isComposite) {
								uiHandler.sendEmptyMessage(UIHandle_delayNotifyDataSetChange);
							}
						} catch (NumberFormatException e) {

						}
						break;
					}
				}
			}
		} else if (requestCode == 10001) {
			// check if returned by video detail page
			if (videoList != null && data != null && data.hasExtra("UrlID")) {
				// update check count
				String videoID = data.getStringExtra("UrlID");
				// Same update for video detail (request 10001), matched by urlId. The video list
				// is not redrawn here.
				for (int i = 0; i < videoList.size(); i++) {
					GetVideoData videoData = videoList.get(i);
					if (videoData.urlId.equals(videoID)) {
						try {
							int checkCount = Integer.parseInt(videoData.statistics.viewCount);
							videoData.statistics.viewCount = String.valueOf(checkCount + 1);
						} catch (NumberFormatException e) {

						}
						break;
					}
				}
			}
		} else if (requestCode == 10002) {
			// Returning from subscription editing (request 10002) discards the adapters and lists,
			// so onViewCreated rebuilds everything with showFromStart set.
			showFromStart = true;
			isFirstLoad = true;
			textAdapter = null;
			videoAdapter = null;
			channelAdapter = null;
			videoList = null;
			newsList = null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Cached icons are released with the view; channel rows decode them again from storage
		// when they bind.
		bitmapCache.evictAll();

		swipeRefresh.setOnRefreshListener(null);

		if (viewPager != null) {
			viewPager.clearOnPageChangeListeners();
			viewPager.removeOnPageChangeListener(pageChangeListener);
		}

		// Saves the first visible row, its offset and the adapter's list, so the next onCreateView
		// can restore them. If there is no first row, the offset becomes 0.
		if (isComposite) {
			View firstVisibleView = newsRecycler.getChildAt(0);
			lastPos = newsRecycler.getChildAdapterPosition(firstVisibleView);
			lastOffset = firstVisibleView == null ? 0 : firstVisibleView.getTop() - newsRecycler.getLayoutManager().getPaddingTop();
			newsList = ((ChannelAdapter) newsRecycler.getAdapter()).getNewsList();
		} else {
			// Standalone mode keeps only the visible page's scroll and list, for the tab that is
			// showing.
			if (categoryType == tabMtk) {
				RecyclerView view = null;
				if (viewPager != null) {
					int pos = viewPager.getCurrentItem();
					View v = viewPager.findViewWithTag("position" + pos);
					if (v != null) {
						view = v.findViewById(ViewIds.recycler_view);
					}
					if (view != null && view.getAdapter() != null) {
						ChannelAdapter adapter = (ChannelAdapter) view
								.getAdapter();

						View firstVisibleView = view.getChildAt(0);
						lastPos = view.getChildAdapterPosition(firstVisibleView);
						lastOffset = firstVisibleView == null ? 0
								: firstVisibleView.getTop() - view.getLayoutManager().getPaddingTop();

						newsList = adapter.getNewsList();
					}
				}
			} else if (categoryType == tabVideo) {
				// A video page is itself the RecyclerView, so it is found directly by its
				// "video_position" tag.
				RecyclerView view = null;
				if (viewPager != null) {
					int pos = viewPager.getCurrentItem();
					view = (RecyclerView) viewPager.findViewWithTag("video_position" + pos);
					if (view != null && view.getAdapter() != null) {
						ChannelAdapter adapter = (ChannelAdapter) view
								.getAdapter();

						View firstVisibleView = view.getChildAt(0);
						lastPos = view.getChildAdapterPosition(firstVisibleView);
						lastOffset = firstVisibleView == null ? 0
								: firstVisibleView.getTop() - view.getLayoutManager().getPaddingTop();

						videoList = adapter.getVideoList();
					}
				}
			}
		}
	}

	/**
	 * The info button opens a declarations dialog that is built on the first tap and reused
	 * afterwards. Before init data arrives the tap does nothing.
	 */
	private void bindInfoButton(View v) {
		v.findViewById(ViewIds.info).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (initData == null) {
							return;
						}
						if (infoDialog == null) {
							ArrayList<Declarations> declarations = new ArrayList<>();
							if (initData.declarations != null && initData.declarations.length > 0) {
								declarations.addAll(Arrays.asList(initData.declarations));
								// Declarations are sorted in ascending numeric order by
								// DeclarationComparator.
								Collections.sort(declarations, new DeclarationComparator());
							}
							AlertDialog.Builder builder = new AlertDialog.Builder(activity);
							View dialogView = LayoutInflater.from(activity).inflate(LayoutRes.dialog_news_channel_info, null);
							((TextView) dialogView.findViewById(ViewIds.title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scale(activity, 15));
							TextView text = (TextView) dialogView.findViewById(ViewIds.text);
							// The text box is a third of the screen width high, and
							// LinkMovementMethod makes links in the decoded text clickable.
							text.getLayoutParams().height = (int) (DisplayUtil.screenWidth(activity) / 3.0F);
							text.setMovementMethod(new LinkMovementMethod());
							text.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scale(activity, 17));

							if(!declarations.isEmpty()) {
								String msg = "";
								for (int i = 0; i < declarations.size(); i++) {
									msg = URLDecoder.decode(declarations.get(i).content);
								}
								text.setText(msg);
							}
							((TextView) dialogView.findViewById(ViewIds.close)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scale(activity, 18));
							dialogView.findViewById(ViewIds.close)
									.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(
														View v) {
													infoDialog.dismiss();
												}
											});
							builder.setView(dialogView);
							infoDialog = builder.create();
						}

						infoDialog.show();
					}
				});
	}

	/**
	 * Pages for the text categories in initData.mtkCates. Each page owns its own ChannelAdapter
	 * and list.
	 */
	private class TextPagerAdapter extends PagerAdapter {

		private MtkCates[] channels;

		@Override
		public int getCount() {
			if (channels == null) {
				return 0;
			} else {
				return channels.length;
			}
		}

		/**
		 * Stores a copy of the array, so later changes to the caller's array do not alter the
		 * pages until setChannels is called again.
		 */
		public void setChannels(MtkCates[] channels) {
			if (channels == null) {
				this.channels = null;
			} else {
				this.channels = new MtkCates[channels.length];
				System.arraycopy(channels, 0, this.channels, 0, channels.length);
			}
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so the view and the key object are
			// matched by identity.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// URL-decoded category names become the tab titles once setupWithViewPager runs.
			return URLDecoder.decode(channels[position].name);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = LayoutInflater.from(activity).inflate(
					LayoutRes.page_news_channel_text, null);

			((TextView) v.findViewById(ViewIds.message_view)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
					DisplayUtil.scale(activity, 14));

			final RecyclerView recyclerView = v
					.findViewById(ViewIds.recycler_view);
			recyclerView.setBackgroundColor(0xff111416);
			final LinearLayoutManager manager = new LinearLayoutManager(activity);
			recyclerView.setLayoutManager(manager);
			final ChannelAdapter adapter = new ChannelAdapter(activity,
					recyclerView, ChannelAdapter.TYPE_NEWS_CHANNEL);
			adapter.setGestureCallback(
					new ChannelAdapter.GestureCallback() {
				// A tap marks the news id as read in prefs and opens the detail with the whole
				// list and the tapped position. Request 10000 makes the viewCount update run on
				// return.
				@Override
				public boolean onSingleTap(MotionEvent e, int position) {
					Bundle bundle = new Bundle();
					Bundle data = new Bundle();
					bundle.putString("FunctionType", "EventManager");
					bundle.putString("FunctionEvent", "NewsChannelDetail");

					ArrayList<GetNewsData> list = adapter.getNewsList();

					prefs.putBoolean(list.get(position).id, true);

					data.putParcelableArrayList("NewsData", list);
					data.putInt("NewsPosition", position);
					data.putInt("CompositeKey", compositeKey);
					bundle.putBundle("Config", data);
					functionHost.attachFragment(bundle, 10000,
							NewsChannelFragment.this);
					return false;
				}

				@Override
				public boolean onDoubleTap(MotionEvent e) {
					return false;
				}
			});

			// Only the page at textPagerPos gets the cached list and scroll. Other pages start
			// empty until loadNews fills them.
			if (textPagerPos == position && newsList != null) {
				adapter.setNewsList(newsList);
				manager.scrollToPositionWithOffset(lastPos, lastOffset);

			}

			adapter.setLoadMoreListener(
					new ChannelAdapter.LoadMoreListener() {
				@Override
				public void onLoadMore() {
					loadNews(true);
				}
			});

			recyclerView.setAdapter(adapter);

			container.addView(v);

			// loadNews, uiHandler and onDestroyView all find this page by its "position" tag.
			v.setTag("position" + position);

			// Reuses or creates the decoration for this category and sets its marker to the stored
			// Line id. This reads initData, so pages are only built after init data is set.
			String markerKey = initData.mtkCates[position].id;
			DividerDecoration decoration;
			if (markerByCate.containsKey(markerKey)) {
				decoration = markerByCate.get(markerKey);
			} else {
				decoration = new DividerDecoration();
				markerByCate.put(markerKey, decoration);
			}
			decoration.setMarkerKey(prefs.getString(LAST_NEWS_LINE_PREFIX + markerKey, null));
			recyclerView.addItemDecoration(decoration);

			return v;
		}
	}

	/**
	 * Pages for the video channels. Each RecyclerView is itself the page and shares bitmapCache
	 * for thumbnails.
	 */
	private class VideoPagerAdapter extends PagerAdapter {

		private VideoChannel[] channels;

		@Override
		public int getCount() {
			if (channels == null) {
				return 0;
			} else {
				return channels.length;
			}
		}

		public void setChannels(VideoChannel[] channels) {
			if (channels == null) {
				this.channels = null;
			} else {
				this.channels = new VideoChannel[channels.length];
				System.arraycopy(channels, 0, this.channels, 0, channels.length);
			}
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return URLDecoder.decode(channels[position].name);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			RecyclerView v = new RecyclerView(activity);
			v.setBackgroundColor(0xff111416);
			final LinearLayoutManager manager = new LinearLayoutManager(activity);
			v.setLayoutManager(manager);
			final ChannelAdapter adapter = new ChannelAdapter(activity,
					v, ChannelAdapter.CHANNEL_VIDEO);
			// Thumbnails go through the fragment-wide bitmap cache, so they outlive single pages
			// until the view is destroyed.
			adapter.setImageCache(bitmapCache);
			adapter.setGestureCallback(
					new ChannelAdapter.GestureCallback() {
				@Override
				public boolean onSingleTap(MotionEvent e, int position) {
					Bundle bundle = new Bundle();
					Bundle data = new Bundle();
					bundle.putString("FunctionType", "EventManager");
					bundle.putString("FunctionEvent", "VideoChannelDetail");

					ArrayList<GetVideoData> list = adapter.getVideoList();

					// Marks the video id as read and opens the video detail with request 10001.
					prefs.putBoolean(list.get(position).videoId, true);

					data.putParcelableArrayList("VideoData", list);
					data.putInt("VideoPosition", position);
					data.putInt("CompositeKey", compositeKey);
					bundle.putBundle("Config", data);
					functionHost.attachFragment(bundle, 10001,
							NewsChannelFragment.this);
					return false;
				}

				@Override
				public boolean onDoubleTap(MotionEvent e) {
					return false;
				}
			});

			// Same restore rule as the text pages, keyed by videoPagerPos.
			if (videoPagerPos == position && videoList != null) {
				adapter.setVideoList(videoList);
				manager.scrollToPositionWithOffset(lastPos, lastOffset);
			}

			adapter.setLoadMoreListener(
					new ChannelAdapter.LoadMoreListener() {
				@Override
				public void onLoadMore() {
					loadNews(true);
				}
			});

			v.setAdapter(adapter);

			container.addView(v);

			// Found later by this "video_position" tag, both for filling and for saving scroll.
			v.setTag("video_position" + position);

			String markerKey = initData.videoChannel[position].id;
			DividerDecoration decoration;
			if (markerByCate.containsKey(markerKey)) {
				decoration = markerByCate.get(markerKey);
			} else {
				decoration = new DividerDecoration();
				markerByCate.put(markerKey, decoration);
			}
			decoration.setMarkerKey(prefs.getString(LAST_VIDEO_LINE_PREFIX + markerKey, null));
			v.addItemDecoration(decoration);

			return v;
		}
	}

	/**
	 * Grid items for the video popup. The item at selectedIndex gets the selected background.
	 */
	private class VideoPopupAdapter extends
			RecyclerView.Adapter<PopupViewHolder> {

		private VideoChannel[] channels;
		private int selectedIndex;

		public void setChannels(VideoChannel[] channels) {
			if (channels == null) {
				this.channels = null;
			} else {
				this.channels = new VideoChannel[channels.length];
				System.arraycopy(channels, 0, this.channels, 0, channels.length);
			}
		}

		public void setSelectedIndex(int selectedIndex) {
			this.selectedIndex = selectedIndex;
		}

		@Override
		public PopupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(activity).inflate(
					LayoutRes.item_news_channel_popup, parent,
					false);

			return new PopupViewHolder(v);
		}

		@Override
		public void onBindViewHolder(PopupViewHolder holder, int position) {
			String text = channels[position].name;
			holder.label.setText(URLDecoder.decode(text));
			// The item matching the pager's current page is highlighted; selectedIndex is
			// refreshed each time the popup opens.
			if (position == selectedIndex) {
				holder.label
						.setBackgroundResource(DrawableRes.bg_news_channel_popupwindow_selected);
			} else {
				holder.label
						.setBackgroundResource(DrawableRes.bg_news_channel_popwindow_normal);
			}
		}

		@Override
		public int getItemCount() {
			if (channels == null) {
				return 0;
			} else {
				return channels.length;
			}
		}
	}

	/**
	 * Grid items for the text-category popup, highlighted the same way as the video popup.
	 */
	private class TextPopupAdapter extends
			RecyclerView.Adapter<PopupViewHolder> {

		private MtkCates[] cates;
		private int selectedIndex;

		public void setCates(MtkCates[] cates) {
			if (cates == null) {
				this.cates = null;
			} else {
				this.cates = new MtkCates[cates.length];
				System.arraycopy(cates, 0, this.cates, 0, cates.length);
			}
		}

		public void setSelectedIndex(int selectedIndex) {
			this.selectedIndex = selectedIndex;
		}

		@Override
		public PopupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(activity).inflate(
					LayoutRes.item_news_channel_popup, parent,
					false);

			return new PopupViewHolder(v);
		}

		@Override
		public void onBindViewHolder(PopupViewHolder holder, int position) {
			String text = cates[position].name;
			holder.label.setText(URLDecoder.decode(text));
			if (position == selectedIndex) {
				holder.label
						.setBackgroundResource(DrawableRes.bg_news_channel_popupwindow_selected);
			} else {
				holder.label
						.setBackgroundResource(DrawableRes.bg_news_channel_popwindow_normal);
			}
		}

		@Override
		public int getItemCount() {
			if (cates == null) {
				return 0;
			} else {
				return cates.length;
			}
		}
	}

	/**
	 * Holder shared by both popup adapters. Its click handler uses only the adapter position, so
	 * it works for either list.
	 */
	private class PopupViewHolder extends
			RecyclerView.ViewHolder implements
			View.OnClickListener {

		private TextView label;

		public PopupViewHolder(View itemView) {
			super(itemView);

			label = itemView.findViewById(ViewIds.text);
			label.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					DisplayUtil.scale(activity, 12));

			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// Moving the pager fires onPageSelected, which resets the batches and reloads. Both
			// popups are dismissed, whichever one is open.
			if (viewPager != null) {
				viewPager.setCurrentItem(getAdapterPosition());
			}

			if (textPopup != null) {
				textPopup.dismiss();
			}

			if (videoPopup != null) {
				videoPopup.dismiss();
			}
		}
	}

	/**
	 * Reads the bundled icon table, a JSON array of name/value pairs whose value is the icon
	 * version. Any failure is printed, and channelInfos may then be partly filled.
	 */
	private void loadChannelTable() {
		AssetManager assets = activity.getAssets();
		InputStream is;
		try {
			is = assets.open("NewsChannel/table.txt");
			int length = is.available();
			byte[] buffer = new byte[length];
			is.read(buffer);
			is.close();
			String json = new String(buffer, "utf8");

			JSONArray jsonArray = new JSONArray(json);
			Gson gson = new Gson();
			channelInfos = new ArrayList<>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				NameValue info = gson.fromJson(
						item.toString(),
						NameValue.class);
				channelInfos.add(info);
			}

			// Each icon whose stored version is missing, or sorts lower as a string, is copied
			// from the bundle in the background. With equal-length strings, "0003" beats "0002".
			for (int i = 0; i < channelInfos.size(); i++) {
				String version = prefs.getString(channelInfos.get(i).name
						+ "_version", null);
				if (version == null
						|| channelInfos.get(i).value.compareTo(version) > 0) {
					// copy the bundled icon
					String[] args = { channelInfos.get(i).name,
							channelInfos.get(i).value };
					new ChannelIconDownloadTask().execute(args);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when no stock code is left. It collects the codes from every custom list, then
	 * removes the codes saved as unsubscribed. Lists giving "1101,1102" with both removed return
	 * true; if one is left it returns false.
	 */
	private boolean isAllChannelsSubscribed() {
		ArrayList<String> channels = CustomListUtility
				.getAllListNames(activity,
						EnumSet.CustomListType.ALL);
		StringBuilder sb = new StringBuilder();
		String chans = "";
		int size = channels.size();
		for (int i = 0; i < size; i++) {
			sb.append(CustomGroupManager.getGroupValue(channels
					.get(i)));
			if (i != size - 1 && sb.length() > 0) {
				sb.append(",");
			}
		}

		chans = sb.toString();

		Set<String> set = new HashSet<String>();

		// An empty joined string adds nothing, so with no lists at all the set is empty and the
		// result is true.
		if (!chans.isEmpty()) {
			Collections.addAll(set, chans.split(","));
		}

		EncryptedPreferences prefs = new EncryptedPreferences(activity);
		prefs.openPreferences("NewChannel");

		String removeItems = prefs.getString(
				"NewsChannelEditSubscribe", "");
		// The removed codes are a comma list written by the subscription editor under this key in
		// the NewChannel store.
		if (!removeItems.isEmpty()) {
			String[] removeArrays = removeItems.split(",");
			for (String item : removeArrays) {
				set.remove(item);
			}
		}

		return set.isEmpty();
	}

	/**
	 * Wraps forward: with 3 stocks, position 2 goes to 0. The new position and stock are written
	 * into the composite bundle, news is reloaded, and for index 0 the title is updated. Fewer
	 * than two stocks does nothing.
	 */
	private void showNextStock() {
		if (stockList.size() > 1) {
			stockPosition = (stockPosition == stockList.size() - 1) ? 0 :
					stockPosition + 1;
			Bundle bundle = StockAppUtils.getCompositeData(this.compositeKey);
			bundle.putInt(PrefKeys.COMPOSITE_ITEM_POSITION, stockPosition);
			currentStock2 = stockList.get(stockPosition);
			bundle.putParcelable(PrefKeys.COMPOSITE_ITEM_DATA, currentStock2);
			loadNews(false);
			if (CommonInfo.stockIndex == 0 && currentStock2 != null && rootView != null) {
				compositeTitle.setText(currentStock2.name);
			}
		}
	}

	/**
	 * Wraps backward: position 0 first becomes the list size and then drops by one, so with 3
	 * stocks 0 goes to 2.
	 */
	private void showPrevStock() {
		if (stockList.size() > 1) {
			stockPosition = (stockPosition == 0) ? stockList.size() : stockPosition;
			stockPosition = stockPosition - 1;

			Bundle bundle = StockAppUtils.getCompositeData(this.compositeKey);
			bundle.putInt(PrefKeys.COMPOSITE_ITEM_POSITION, stockPosition);
			currentStock2 = stockList.get(stockPosition);
			bundle.putParcelable(PrefKeys.COMPOSITE_ITEM_DATA, currentStock2);
			loadNews(false);
			compositeTitle.setText(currentStock2.name);
		}
	}

	/**
	 * Builds the stock-code parameters from the custom lists and requests init data;
	 * initDataCallback receives the answer.
	 */
	private void loadChannelList() {
		if (!isComposite) {
			ArrayList<String> channels = CustomListUtility
					.getAllListNames(activity,
							EnumSet.CustomListType.ALL);
			StringBuilder sb = new StringBuilder();
			String chans = "";
			int size = channels.size();
			for (int i = 0; i < size; i++) {
				sb.append(CustomGroupManager.getGroupValue(channels
						.get(i)));
				if (i != size - 1 && sb.length() > 0) {
					sb.append(",");
				}
			}
			chans = sb.toString();
			// With no codes at all, the request goes out with whatever stockCodesParam already
			// holds.
			if (TextUtils.isEmpty(chans)) {
				InitDataRequest initDataRequest = new InitDataRequest(
						activity);
				initDataRequest.requestInitData(stockCodesParam,
						initDataCallback);
			} else {

				String[] chanList;
				if (chans.contains(",")) {
					chanList = chans.split(",");
				} else {
					chanList = new String[] { chans };
				}

				// A set removes codes that appear in more than one list.
				Set<String> set = new HashSet<String>();

				for (int i = 0; i < chanList.length; i++) {
					if (!set.contains(chanList[i])) {
						set.add(chanList[i]);
					}
				}

				StringBuilder stockCodeBuilder = new StringBuilder();

				EncryptedPreferences prefs = new EncryptedPreferences(activity);
				prefs.openPreferences("NewChannel");

				String removeItems = prefs.getString(
						"NewsChannelEditSubscribe", "");

				Set<String> removeSet = new HashSet<String>();
				if (!removeItems.isEmpty()) {
					removeSet.addAll(Arrays.asList(removeItems.split(",")));
				}

				ArrayList<String> stockCodeList = new ArrayList<>();

				// stock codes are sent in batches of at most 150
				int maxCount = 150;
				int currentCount = 0;
				String compositeCodeString = new String();

				// Keeps codes that are not empty, start with a digit and are not unsubscribed;
				// HashSet order decides which batch each code lands in. A full batch is flushed
				// before the next code is added, so 320 codes give batches of 150, 150 and 20.
				// Every kept code also goes into the full comma list.
				for (String code : set) {
					if (!TextUtils.isEmpty(code)
							&& StockAppUtils.startsWithDigit(code)
							&& !removeSet.contains(code)) {
						stockCodeBuilder.append(code);
						stockCodeBuilder.append(",");

						if (currentCount >= maxCount) {
							stockCodeList.add(compositeCodeString);
							compositeCodeString = "";
							currentCount = 0;
						}

						compositeCodeString = compositeCodeString + code + ",";
						currentCount++;
					}
				}

				// The last, partly filled batch is added here; with no kept codes there are no
				// batches at all.
				if (compositeCodeString.length() > 0) {
					stockCodeList.add(compositeCodeString);
				}

				stockCodeBatches = stockCodeList
						.toArray(new String[stockCodeList
								.size()]);

				// Trims the trailing comma that the builder loop leaves on each batch.
				for (int i = 0; i < stockCodeBatches.length; i++) {
					if (stockCodeBatches[i].endsWith(",")) {
						stockCodeBatches[i] = stockCodeList.get(i)
								.substring(0, stockCodeList.get(i).length() - 1);
					}
				}

				stockCodesParam = null;

				stockCodesParam = stockCodeBuilder.toString();
				// The full list loses its trailing comma the same way before being sent.
				if (stockCodesParam.endsWith(",")) {
					stockCodesParam = stockCodesParam.substring(0, stockCodesParam.length() - 1);
				}

				InitDataRequest initDataRequest = new InitDataRequest(
						activity);
				initDataRequest.requestInitData(stockCodesParam,
						initDataCallback);
			}
		} else {
			// Composite mode skips the list scan and sends the current parameter as it is.
			InitDataRequest initDataRequest = new InitDataRequest(
					activity);
			initDataRequest
					.requestInitData(stockCodesParam, initDataCallback);
		}

	}

	/**
	 * Requests the list for whatever is visible. isAppend asks for the page after the last item
	 * shown, and otherwise the list is replaced.
	 */
	private void loadNews(boolean isAppend) {
		// Clearing the cached lists and scroll values stops later page builds from restoring data
		// older than this request.
		newsList = null;
		videoList = null;

		lastPos = 0;
		lastOffset = 0;
		if (isComposite) {
			// Composite mode without a stock code only stops the refresh spinner.
			if (currentStock2 == null || currentStock2.code == null) {
				uiHandler.sendEmptyMessage(UIHandle_cancelRefresh);
				return;
			}

			String lastId = null;
			final ChannelAdapter adapter = (ChannelAdapter) newsRecycler
					.getAdapter();

			// Appends page from the last shown id; while lastBatch is set, lastId stays null.
			if (isAppend && !lastBatch) {
				ArrayList<GetNewsData> news = adapter.getNewsList();
				if (news != null && !news.isEmpty()) {
					lastId = news.get(news.size() - 1).id;
				}
			}
			NewsListRequest req = new NewsListRequest(activity);
			req.requestLongTermStkNewsList(currentStock2.code, lastId,
					new Listener() {
						@Override
						public void onMessage(TelegramResponse response) {
							// Drops responses older than the newest one already handled, then
							// records this id.
							if (response.requestId < lastRequestId) {
								return;
							}
							lastRequestId = response.requestId;
							if (response.errorCode == 0 && response.resultCode == 0) {
								Gson gson = new Gson();
								try {
									JSONObject root = new JSONObject(response.content);
									JSONArray itemArray = root.optJSONObject("root").getJSONArray("item");

									ArrayList<GetNewsData> list = new ArrayList<GetNewsData>();
									for (int i = 0; i < itemArray.length(); i++) {
										JSONObject item = itemArray.getJSONObject(i);
										GetNewsData data = gson.fromJson(item.toString(), GetNewsData.class);
										list.add(data);
									}

									// Appends go through UIHandle_getAppendNewsList. An empty page
									// also detaches load-more so no further append is requested,
									// and shows a toast except in the new detail at index 0.
									if (isAppend) {
										Message newsMsg = new Message();
										newsMsg.obj = list;
										newsMsg.what = UIHandle_getAppendNewsList;
										uiHandler.sendMessage(newsMsg);

										if (list.size() == 0) {
											adapter.setLoadMoreListener(null);
											if(CommonInfo.stockIndex != 0 || !isNewStockDetail) {
												ToastUtil.showToast(activity, "無更多新聞");
											}
										}
									} else {
										Message newsMsg = new Message();
										newsMsg.obj = list;
										newsMsg.what = UIHandle_getNewsList;
										uiHandler.sendMessage(newsMsg);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							} else {
								// Server errors show a toast directly in composite mode and a
								// dialog through the handler otherwise. The spinner is stopped in
								// every case.
								if (isComposite) {
									ToastUtil.showToast(activity,
											response.message);
								} else {
									Message msg = new Message();
									msg.what = UIHandle_showToast;
									msg.obj = response.message;
									uiHandler.sendMessage(msg);
								}
							}
							uiHandler.sendEmptyMessage(UIHandle_cancelRefresh);
						}

						@Override
						public void onDisconnect() {
							uiHandler.sendEmptyMessage(UIHandle_cancelRefresh);
						}
					});

		} else {
			// The text tab does nothing until categories exist, and then uses the category at the
			// pager's current page.
			if (categoryType == tabMtk) {
				if (initData == null || initData.mtkCates.length == 0) {
					return;
				}

				int pos = this.viewPager.getCurrentItem();
				String url = initData.mtkCates[pos].url;
				RecyclerView v = null;
				View recyclerView = viewPager.findViewWithTag("position" + pos);

				if (recyclerView != null) {
					v = recyclerView.findViewById(ViewIds.recycler_view);
				}

				String lastId = null;
				ArrayList<GetNewsData> lastLast = null;
				if (v != null && v.getAdapter() != null) {
					ChannelAdapter adapter = (ChannelAdapter) v.getAdapter();
					lastLast = adapter.getNewsList();

					// When the previous append marked the batch as finished, this request moves to
					// the next stock batch from its start instead of paging by id.
					if (lastBatch) {
						++batchIndex;
					} else if (isAppend && lastLast != null
							&& !lastLast.isEmpty()) {
						lastId = lastLast.get(lastLast.size() - 1).id;
					}
				}

				// Fills the URL template: category URLs take the category id, and stock-news URLs
				// take the current code batch, or an empty string when there are no batches.
				if (url.startsWith("GetMtkNewsList")) {
					url = url
							.replace("{{selected_cateid}}",
									initData.mtkCates[pos].id);
				} else if (url
						.startsWith("GetCateNewsList")) {
					url = url
							.replace("{{selected_cateid}}",
									initData.mtkCates[pos].id);
				} else if (url
						.startsWith("GetStockNewsList")) {
					if (stockCodesParam == null) {
						stockCodesParam = "";
					}
					url = url
							.replace("{{sfchoice_stkids}}",
									(stockCodeBatches == null || stockCodeBatches.length == 0)
											? "" : stockCodeBatches[batchIndex]);
				}

				// Snapshot of the list shown before this request, used to keep a Top id when the
				// reload comes back empty.
				final ArrayList<GetNewsData> finalLast = lastLast;
				NewsListRequest req = new NewsListRequest(activity);
				req.requestNewsList(url, lastId, new Listener() {
					@Override
					public void onMessage(TelegramResponse response) {
						if (response.requestId < lastRequestId) {
							return;
						}
						lastRequestId = response.requestId;
						if (response.errorCode == 0 && response.resultCode == 0) {
							Gson gson = new Gson();
							try {
								JSONObject root = new JSONObject(response.content);
								JSONArray itemArray = root.optJSONObject("root").getJSONArray("item");

								ArrayList<GetNewsData> list = new ArrayList<GetNewsData>();
								for (int i = 0; i < itemArray.length(); i++) {
									JSONObject item = itemArray.getJSONObject(i);
									GetNewsData data = gson.fromJson(item.toString(), GetNewsData.class);
									list.add(data);
								}

								if (isAppend) {
									Message newsMsg = new Message();
									newsMsg.arg1 = pos;
									newsMsg.obj = list;
									newsMsg.what = UIHandle_appendLoadTextViewChannelAdapter;
									uiHandler.sendMessage(newsMsg);
								} else {
									// Full loads keep the per-category Top and Line ids that feed
									// the banner count and the marker.
									String category = initData.mtkCates[pos].id;
									int offset = 0;
									// An empty result makes the first previously shown item the
									// Top (or keeps the old Top), removes the Line entry and hides
									// the marker.
									if (list.isEmpty()) {
										// set LastTop as last top
										if (finalLast != null && !finalLast.isEmpty()) {
											prefs.putString(LAST_NEWS_TOP_PREFIX + category, finalLast.get(0).id);
										} // else keep same
										// remove line
										prefs.remove(LAST_NEWS_LINE_PREFIX + category);
										if (markerByCate.containsKey(category)) {
											markerByCate.get(category).setMarkerKey(null);
										}
										if (CommonInfo.stockIndex != 0
												|| !isNewStockDetail) {
											ToastUtil.showToast(activity, "無更多新聞");
										}
									} else {
										// Counts the new items above the old Top: a stored Top
										// "n5" against [n9, n8, n7, n5] gives 3, and an id missing
										// from the list gives the full size. The old Top then
										// becomes the marked Line and the new first item becomes
										// Top. A category with no stored Top only records its Top,
										// with offset 0.
										if (prefs.contains(LAST_NEWS_TOP_PREFIX + category)) {
											String lastTop = prefs.getString(LAST_NEWS_TOP_PREFIX + category, null);
											if (lastTop != null) {
												for (int i = 0; i < list.size(); i++) {
													// find same news
													if (lastTop.equals(list.get(i).id)) {
														break;
													}
													offset++;
												}
											}
											// set line as lastTop
											prefs.putString(LAST_NEWS_LINE_PREFIX + category,
													prefs.getString(LAST_NEWS_TOP_PREFIX + category, null));
											// set LastTop as current top
											prefs.putString(LAST_NEWS_TOP_PREFIX + category, list.get(0).id);

											if (markerByCate.containsKey(category)) {
												markerByCate.get(category).setMarkerKey(
														prefs.getString(LAST_NEWS_LINE_PREFIX + category, null));
											}
										} else {
											// set LastTop only
											prefs.putString(LAST_NEWS_TOP_PREFIX + category, list.get(0).id);
										}
									}

									// Later full loads post the banner count, even when it is 0;
									// the first load clears isFirstLoad instead.
									if (!isFirstLoad) {

										Message msg = Message.obtain(uiHandler, UIHandle_setNewsAdditionCount);
										msg.arg1 = offset;
										uiHandler.sendMessage(msg);
									} else {
										isFirstLoad = false;
									}

									Message newsMsg = new Message();
									newsMsg.arg1 = pos;
									newsMsg.obj = list;
									newsMsg.what = UIHandle_getTextViewNewsList;
									uiHandler.sendMessage(newsMsg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Message msg = new Message();
							msg.what = UIHandle_showToast;
							msg.obj = response.message;
							uiHandler.sendMessage(msg);
						}
						uiHandler.sendEmptyMessage(UIHandle_cancelRefresh);
					}

					// A disconnect shows the timeout text and stops the spinner.
					@Override
					public void onDisconnect() {
						ToastUtil.showToast(activity,getLayoutProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
						uiHandler.sendEmptyMessage(UIHandle_cancelRefresh);
					}
				});
			} else if (categoryType == tabVideo) {
				// The video tab follows the same flow, keyed by videoId and without stock batches.
				if (initData == null || initData.videoChannel.length == 0) {
					return;
				}

				int pos = this.viewPager.getCurrentItem();
				String url = initData.videoChannel[pos].url;
				RecyclerView v = (RecyclerView) viewPager
						.findViewWithTag("video_position" + pos);
				String lastId = null;
				ArrayList<GetVideoData> lastLast = null;
				if (v != null && v.getAdapter() != null) {
					ChannelAdapter adapter = (ChannelAdapter) v.getAdapter();
					lastLast = adapter.getVideoList();
					// Video paging always uses the last shown videoId; the batch fields are not
					// involved.
					if (isAppend && lastLast != null && !lastLast.isEmpty()) {
						lastId = lastLast.get(lastLast.size() - 1).videoId;
					}
				}

				if (url.startsWith("GetVideoList")) {
					url = url
							.replace("{{selected_channelid}}",
									initData.videoChannel[pos].id);
				}

				final ArrayList<GetVideoData> finalLast = lastLast;
				VideoListRequest req = new VideoListRequest(
						activity);
				req.requestVideoList(url, lastId, new Listener() {
					@Override
					public void onMessage(TelegramResponse response) {
						if (response.requestId < lastRequestId) {
							return;
						}
						lastRequestId = response.requestId;
						if (response.errorCode == 0 && response.resultCode == 0) {
							Gson gson = new Gson();
							try {
								JSONObject root = new JSONObject(response.content);
								JSONArray itemArray = root.optJSONObject("root").getJSONArray("item");

								ArrayList<GetVideoData> list = new ArrayList<GetVideoData>();
								for (int i = 0; i < itemArray.length(); i++) {
									// Null entries in the item array are skipped, so the list can
									// be shorter than the array.
									if(!itemArray.isNull(i)) {
										JSONObject item = itemArray.getJSONObject(i);
										GetVideoData data = gson.fromJson(item.toString(), GetVideoData.class);
										list.add(data);
									}
								}

								if (isAppend) {
									Message newsMsg = new Message();
									newsMsg.arg1 = pos;
									newsMsg.obj = list;
									newsMsg.what = UIHandle_appendLoadVideoChannelAdapter;
									uiHandler.sendMessage(newsMsg);
								} else {
									// Same Top/Line bookkeeping as the text tab, under the video
									// prefixes and with video ids.
									String category = initData.videoChannel[pos].id;
									int offset = 0;
									if (list.isEmpty()) {
										// set LastTop as last top
										if (finalLast != null && !finalLast.isEmpty()) {
											prefs.putString(LAST_VIDEO_TOP_PREFIX + category, finalLast.get(0).videoId);
										} // else keep same
										// remove line
										prefs.remove(LAST_VIDEO_LINE_PREFIX + category);
										if (markerByCate.containsKey(category)) {
											markerByCate.get(category).setMarkerKey(null);
										}
										if (CommonInfo.stockIndex != 0 || !isNewStockDetail) {
											ToastUtil.showToast(activity, "無更多新聞");
										}
									} else {
										if (prefs.contains(LAST_VIDEO_TOP_PREFIX + category)) {
											String lastTop = prefs.getString(LAST_VIDEO_TOP_PREFIX + category, null);
											if (lastTop != null) {
												for (int i = 0; i < list.size(); i++) {
													// find same news
													if (lastTop.equals(list.get(i).videoId)) {
														break;
													}
													offset++;
												}
											}
											// set line as lastTop
											prefs.putString(LAST_VIDEO_LINE_PREFIX + category,
													prefs.getString(LAST_VIDEO_TOP_PREFIX + category, null));
											// set LastTop as current top
											prefs.putString(LAST_VIDEO_TOP_PREFIX + category, list.get(0).videoId);

											if (markerByCate.containsKey(category)) {
												markerByCate.get(category).setMarkerKey(
														prefs.getString(LAST_VIDEO_LINE_PREFIX + category, null));
											}
										} else {
											// set LastTop only
											prefs.putString(LAST_VIDEO_TOP_PREFIX + category, list.get(0).videoId);
										}
									}

									if (!isFirstLoad) {

										Message msg = Message.obtain(uiHandler, UIHandle_setNewsAdditionCount);
										msg.arg1 = offset;
										uiHandler.sendMessage(msg);
									} else {
										isFirstLoad = false;
									}
									Message newsMsg = new Message();
									newsMsg.arg1 = pos;
									newsMsg.obj = list;
									newsMsg.what = UIHandle_getVideoViewNewsList;
									uiHandler.sendMessage(newsMsg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Message msg = new Message();
							msg.what = UIHandle_showToast;
							msg.obj = response.message;
							uiHandler.sendMessage(msg);
						}
						uiHandler.sendEmptyMessage(UIHandle_cancelRefresh);
					}

					@Override
					public void onDisconnect() {
						ToastUtil.showToast(activity,
								getLayoutProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
						uiHandler.sendEmptyMessage(UIHandle_cancelRefresh);
					}
				});
			}
		}
	}

	private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
		/**
		 * Returning true takes every event of the double-tap gesture.
		 */
		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return true;
		}

		/**
		 * Asks the listeners of NOTIFICATION_WINDOW_CHANGE to switch this frame. Nothing is sent
		 * without a frame name.
		 */
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			final String nameString = configBundle.getString("FRAME");
			if (nameString == null) {
				return true;
			}

			Bundle bundle = new Bundle();
			bundle.putString("FRAME", nameString);

			SettingsStore.helper.dispatch(EnumSet.ObserverType
					.NOTIFICATION_WINDOW_CHANGE, bundle, null);
			return true;
		}
	}

	/**
	 * Grid of media channels, padded with blank cells so every row holds five.
	 */
	private class ChannelGridAdapter extends
			RecyclerView.Adapter<ChannelViewHolder> {

		private int paddingCount;

		private Channels[] channels;

		public Channels[] getChannels() {
			return channels;
		}

		@Override
		public ChannelViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			View view = LayoutInflater.from(activity).inflate(
					LayoutRes.item_news_channel_channel,
					parent, false);

			// Cells are square: their height is a fifth of the screen width, matching the five
			// columns.
			view.getLayoutParams().height =
					(int) DisplayUtil.screenWidth(activity) / 5;

			return new ChannelViewHolder(view);
		}

		@Override
		public void onBindViewHolder(ChannelViewHolder holder,
				int position) {
			// Padding positions bind with no channel, and their label and icon are hidden.
			Channels channel = (position < channels.length) ? channels[position]
					: null;

			if (channel == null) {
				holder.label.setVisibility(View.INVISIBLE);
			} else {
				holder.label.setVisibility(View.VISIBLE);
				holder.label.setText(URLDecoder.decode(channel.name));
			}

			// Row lines: row 0 gets the top line and row length/5 gets the bottom line. With 12
			// channels (15 cells), rows 0 to 2 exist and row 2 carries the bottom line.
			int row = position / 5;
			if (row == 0) {
				holder.topLine.setVisibility(View.VISIBLE);
				holder.bottomLine.setVisibility(View.INVISIBLE);
			} else if (row == (channels.length / 5)) {
				holder.topLine.setVisibility(View.INVISIBLE);
				holder.bottomLine.setVisibility(View.VISIBLE);
			} else {
				holder.topLine.setVisibility(View.INVISIBLE);
				holder.bottomLine.setVisibility(View.INVISIBLE);
			}

			if (channel == null) {
				holder.icon.setVisibility(View.INVISIBLE);
				holder.icon.setTag(null);
			} else {
				holder.icon.setVisibility(View.VISIBLE);
				// The tag holds the channel id, so a finished download only sets its icon if the
				// recycled holder still shows that channel.
				holder.icon.setTag(channel.id);

				// A server version newer than the stored one starts a download. Otherwise the icon
				// comes from the memory cache and then from the saved PNG; a decoded file is
				// cached, and a missing file clears the icon.
				String version = prefs.getString(channel.id
						+ "_version",
						"00000000000000");
				if (channel.version.compareTo(version) > 0) {
					// download
					String[] args = { channel.id, channel.version, channel.iconUrl };
					new ChannelIconLoadTask(holder.icon).execute(args);
				} else {
					final Bitmap bitmap = bitmapCache.get(channel.id);
					if (bitmap == null) {
						Bitmap bitmap_file = BitmapFactory
								.decodeFile(activity.getFileStreamPath("NewsChannel") + "/"
										+ channel.id + ".png");
						holder.icon.setImageBitmap(bitmap_file);
						if (bitmap_file != null) {
							bitmapCache.put(channel.id, bitmap_file);
						}
					} else {
						holder.icon.setImageBitmap(bitmap);
					}
				}
			}
		}

		/**
		 * Copies the array and works out the padding: 12 channels leave 12 % 5 = 2, so 3 blanks
		 * are added, and a multiple of five needs none.
		 */
		public void setChannels(Channels[] channels) {
			if (channels == null) {
				this.channels = null;
				paddingCount = 0;
			} else {
				this.channels = new Channels[channels.length];
				System.arraycopy(channels, 0, this.channels, 0, channels.length);
				int MOD = this.channels.length % 5;
				if (MOD > 0) {
					paddingCount = 5 - MOD;
				} else {
					paddingCount = 0;
				}
			}
		}

		@Override
		public int getItemCount() {
			if (channels == null) {
				return 0;
			} else {
				return channels.length + paddingCount;
			}
		}
	}

	private class ChannelViewHolder extends
			RecyclerView.ViewHolder implements
			View.OnClickListener {

		private ImageView icon;
		private TextView label;
		private View topLine;
		private View bottomLine;

		public ChannelViewHolder(View itemView) {
			super(itemView);

			itemView.setBackgroundColor(0xff111416);
			icon = itemView.findViewById(ViewIds.icon);
			label = itemView.findViewById(ViewIds.text);
			label.setTextColor(0xff82898c);
			label.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					DisplayUtil.scale(activity, 12));
			topLine = itemView.findViewById(ViewIds.line_top);
			bottomLine = itemView.findViewById(ViewIds.line_bottom);

			topLine.getLayoutParams().height =
					(int) DisplayUtil.scale(activity, 1);
			bottomLine.getLayoutParams().height =
					(int) DisplayUtil.scale(activity, 2);

			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// Taps on padding cells are ignored, since their position is past the channel count.
			if (getAdapterPosition() >= channelAdapter.getChannels().length) {
				return;
			}
			Bundle bundle = new Bundle();
			Bundle data = new Bundle();
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "NewsChannelSubCategory");
			// Opens the channel's sub-category page with the channel as a parcel, and posts a
			// click event with its id.
			if (channelAdapter.getChannels() != null) {
				data.putParcelable("Channel",
						channelAdapter.getChannels()[getAdapterPosition()]);

				sendChannelClick(channelAdapter.getChannels()[getAdapterPosition()].id);
			}

			data.putInt("CompositeKey", compositeKey);
			bundle.putBundle("Config", data);
			functionHost.loadState(bundle);
		}
	}

	/**
	 * Orders by the integer value of order, ascending. An order that is not numeric makes parseInt
	 * throw out of the sort.
	 */
	private class DeclarationComparator implements
			Comparator<Declarations> {

		@Override
		public int compare(Declarations lhs, Declarations rhs) {
			if (Integer.parseInt(lhs.order) > Integer.parseInt(rhs.order)) {
				return +1;
			} else if (Integer.parseInt(lhs.order) < Integer.parseInt(rhs.order)) {
				return -1;
			} else {
				return 0;
			}
		}
	}

	/**
	 * Reports a channel icon click under the CLICKCHICON event; both callbacks ignore the outcome.
	 */
	private void sendChannelClick(String str) {
		EventPostRequest req = new EventPostRequest(activity);
		req.postEvent("CLICKCHICON", str, new Listener() {
			@Override
			public void onMessage(
					TelegramResponse response) {

			}

			@Override
			public void onDisconnect() {

			}
		});
	}

	/**
	 * Downloads one channel icon for a grid cell and stores it for later binds.
	 */
	private class ChannelIconLoadTask extends AsyncTask<String, Void, Bitmap> {

		private String key;
		private String version;
		private ImageView imageView;

		public ChannelIconLoadTask(ImageView image) {
			imageView = image;
		}

		/**
		 * The arguments are id, version and URL. The icon is saved as id.png under NewsChannel,
		 * its version is recorded and it is cached. Any failure, including a stream that does not
		 * decode, returns null and leaves the stored version, so the next bind tries again.
		 */
		@Override
		protected Bitmap doInBackground(String... url) {
			key = url[0];
			version = url[1];
			try {
				InputStream in = new URL(url[2]).openStream();
				Bitmap bitmap;
				try {
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}

				File dir = requireContext().getFileStreamPath("NewsChannel");
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File outputfile = new File(dir.getPath(), key + ".png");
				FileOutputStream fo = new FileOutputStream(
						outputfile);
				try {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fo);
					fo.flush();
				} finally {
					fo.close();
				}
				prefs.putString(key + "_version", version);

				bitmapCache.put(key, bitmap);
				return bitmap;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);

			// Sets the image only if the view is still tagged with this id, since holders are
			// recycled; the view reference is dropped afterwards.
			if (imageView.getTag() != null && key.equals(imageView.getTag())) {
				imageView.setImageBitmap(result);
			}

			// release
			imageView = null;
		}
	}

	/**
	 * Copies one bundled icon from the assets into app storage, so that grid rows can decode it
	 * from NewsChannel.
	 */
	private class ChannelIconDownloadTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(String... param) {
			String key = param[0];
			String version = param[1];

			try {
				InputStream is = requireContext().getAssets().open("NewsChannel/" + key + ".png");

				File dir = requireContext().getFileStreamPath("NewsChannel");

				if (!dir.exists()) {
					dir.mkdirs();
				}

				File outputfile = new File(dir.getPath(), key + ".png");

				FileOutputStream fos = new FileOutputStream(outputfile);

				byte[] buffer = new byte[1024];

				// Copies in 1024-byte chunks until read returns -1.
				int i = is.read(buffer);
				while (i != -1) {
					fos.write(buffer, 0, i);
					i = is.read(buffer);
				}
				fos.close();

				is.close();

				prefs.putString(key + "_version", version);
			} catch (FileNotFoundException fileException) {
				// A missing asset still records the version so it is not tried again. Other I/O
				// errors leave the version for the next start, and anything else is rethrown.
				prefs.putString(key + "_version", version);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Throwable e) {
				throw e;
			}

			return null;
		}
	}

	/**
	 * Draws indented separators under rows and a labelled marker above the row whose title tag
	 * matches the marker key.
	 */
	private class DividerDecoration extends RecyclerView.ItemDecoration {

		private String category;
		private String text = "上次更新到這裡";
		private Rect bounds = new Rect();
		private Paint paint = new Paint();
		private Paint textPaint;
		private RectF rect;

		public DividerDecoration() {
			paint.setColor(0xff222527);
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);

			textPaint = new Paint();
			textPaint.setTextSize(DisplayUtil.scale(activity, 10));
			textPaint.setColor(0xffe1e1e1);
			textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			textPaint.getTextBounds(text, 0, text.length(), bounds);

			rect = new RectF();
		}

		public void setMarkerKey(String key) {
			category = key;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view,
				RecyclerView parent, RecyclerView.State state) {
			super.getItemOffsets(outRect, view, parent, state);

			// Reserves one scaled unit below every row for the separator drawn in onDraw.
			outRect.set(0, 0, 0, (int) DisplayUtil.scale(activity, 1));
		}

		@Override
		public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
			super.onDraw(c, parent, state);

			final int left = parent.getPaddingLeft();
			final int right = parent.getWidth() - parent.getPaddingRight();

			final int childCount = parent.getChildCount();

			// draw the rect
			paint.setColor(0xff222527);
			// Draws separators between the visible rows but not after the last one, starting 10
			// scaled units in from the left.
			for (int i = 0; i < childCount - 1; i++) {
				View child = parent.getChildAt(i);

				final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
						.getLayoutParams();

				final int top = child.getBottom() + params.bottomMargin;
				final int bottom = (int) DisplayUtil.scale(activity, 1) + top;

				c.drawRect(left + DisplayUtil.scale(activity, 10), top, right,
						bottom, paint);
			}
		}

		@Override
		public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {

			super.onDrawOver(c, parent, state);

			final int left = parent.getPaddingLeft();
			final int right = parent.getWidth() - parent.getPaddingRight();

			final int childCount = parent.getChildCount();

			paint.setColor(0xff0c8bcf);
			for (int i = 0; i < childCount; i++) {
				View child = parent.getChildAt(i);

				String key = null;
				// The key compared with the marker comes from the tag on the row's title view.
				if (parent.getChildAt(i).findViewById(ViewIds.title) != null) {
					View v = parent.getChildAt(i).findViewById(ViewIds.title);
					if (v != null) {
						key = (String) v.getTag();
					}
				}

				// Adapter position 0 never gets a marker, so nothing is drawn while the remembered
				// item is still first; only the first match is drawn.
				if (parent.getChildAdapterPosition(child) != 0
						&& category != null
						&& key != null && category.equals(key)) {
					View view = child;

					// draw a marker
					RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view
							.getLayoutParams();

					int top = view.getTop();
					int bottom = (int) DisplayUtil.scale(activity, 1) + top;

					c.drawRect(left, top, right, bottom, paint);

					// Text is centred horizontally. With text bound height h, the pill spans from
					// textY - h - 2 to textY + 4 scaled units and reaches 10 units past each side
					// of the text.
					int textX = ((left + right) / 2) - (bounds.width() / 2);
					int textY = top + (bounds.height() / 2);

					rect.set(textX - DisplayUtil.scale(activity, 10), textY
							- bounds.height()
							- DisplayUtil.scale(activity, 2), textX
							+ bounds.width()
							+ DisplayUtil.scale(activity, 10), textY
							+ DisplayUtil.scale(activity, 4));

					c.drawRoundRect(rect, DisplayUtil.scale(activity, 10),
							DisplayUtil.scale(activity, 10), paint);
					c.drawText(text, textX, textY, textPaint);
					break;
				}
			}
		}
	}

	/**
	 * Gives popup grid columns equal width with equal gaps between them.
	 */
	private class GridSpacingDecoration extends RecyclerView.ItemDecoration {

		private int spacing;
		private int spanCount;
		private boolean firstRowDone = false;

		public GridSpacingDecoration(int spacing, int spanCount) {
			this.spacing = spacing;
			this.spanCount = spanCount;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
				RecyclerView.State state) {
			// Example with width 400, spacing 8 and 4 columns: totalSpace 376, sideSpace 94,
			// centerSpace 100 - 94 = 6. Column insets become 0/6, 2/4, 4/2 and 6/0, so each column
			// gives up 6 and every gap is 8.
			float totalSpace = parent.getWidth() - (float) spacing * (spanCount - 1);
			float averageSpace = totalSpace / spanCount;
			int sideSpace = (int) averageSpace;
			int centerSpace = parent.getWidth() / spanCount - sideSpace;
			int position = ((RecyclerView.LayoutParams) view
					.getLayoutParams()).getViewLayoutPosition();

			if (position < spanCount) {
				outRect.top = 0; // first row
			} else {
				outRect.top = spacing;
			}

			// firstRowDone is set by column 0 and read by column 1, so this relies on each row's
			// first column being measured before its second.
			if ((position) % spanCount == 0) {
				// left
				outRect.left = 0;

				// right
				outRect.right = centerSpace;
				firstRowDone = true;
			} else if ((position + 1) % spanCount == 0) {
				firstRowDone = false;

				// right
				outRect.right = 0;

				// left
				outRect.left = centerSpace;
			} else {
				// Right after column 0, the second column gets the narrow left inset; later middle
				// columns use half spacing on the left.
				if (firstRowDone) {
					firstRowDone = false;
					// left
					outRect.left = spacing - centerSpace;
					if ((position + 2) % spanCount == 0) {
						// right
						outRect.right = spacing - centerSpace;
					} else {
						// right
						outRect.right = spacing / 2;
					}

				} else {
					if ((position + 2) % spanCount == 0) {
						firstRowDone = false;
						// left
						outRect.left = spacing / 2;

						// right
						outRect.right = spacing - centerSpace;
					} else {
						firstRowDone = false;
						// left
						outRect.left = spacing / 2;

						// right
						outRect.right = spacing / 2;
					}
				}
			}

			outRect.bottom = 0;
		}
	}

	/**
	 * Tap handler for the composite list: it opens the news detail and keeps the scroll position
	 * for the return.
	 */
	private ChannelAdapter.GestureCallback scrollListener = new ChannelAdapter.GestureCallback() {

		@Override
		public boolean onSingleTap(MotionEvent e, int position) {
			// In split mode at index 2, a collapsed window is asked to expand before the detail
			// opens.
			if (CommonInfo.stockIndex == 2) {
				if (isComposite) {
					sendWindowChange();
				}
			}

			Bundle bundle = new Bundle();
			Bundle data = new Bundle();
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "NewsChannelDetail");

			ArrayList<GetNewsData> list = newsAdapter
					.getNewsList();

			// Saves the scroll position and list, so the list comes back at the same place.
			View firstVisibleView = newsRecycler.getChildAt(0);
			lastPos = newsRecycler.getChildAdapterPosition(firstVisibleView);
			lastOffset = firstVisibleView == null ? 0
					: firstVisibleView.getTop() - newsRecycler.getLayoutManager().getPaddingTop();

			newsList = ((ChannelAdapter) newsRecycler.getAdapter()).getNewsList();

			// Marks the tapped news id as read in prefs.
			prefs.putBoolean(list.get(position).id, true);

			if (CommonInfo.stockIndex != 0) {
				data.putBoolean("Composite", true);
			}
			data.putParcelableArrayList("NewsData", list);
			data.putInt("NewsPosition", position);
			data.putInt("CompositeKey", compositeKey);
			bundle.putBundle("Config", data);

			// At index 0 the detail is attached to an ancestor: three parents up inside the new
			// stock detail, which is also told to scroll, or else the direct parent. Other indexes
			// show the detail inside this fragment's root_data container.
			if (CommonInfo.stockIndex == 0) {
				if (isNewStockDetail) {
					functionHost.attachFragment(bundle, 10000,
							NewsChannelFragment.this.getParentFragment().getParentFragment().getParentFragment());
					SettingsStore.helper.dispatch(EnumSet.ObserverType.NEWSTOCKDETAIL_SCROLLY_NOTIFY, null, null);
				} else {
					functionHost.attachFragment(bundle, 10000,
							NewsChannelFragment.this.getParentFragment());
				}
			} else {
				dataRootView.setVisibility(View.VISIBLE);
				functionHost.replaceFragment(bundle, NewsChannelFragment.this.getChildFragmentManager(), ViewIds.root_data);
			}

			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Only split mode at index 2 handles the double tap; other cases return false.
			if (isComposite && CommonInfo.stockIndex == 2) {
				final String nameString = configBundle.getString("FRAME");
				if (nameString == null) {
					return true;
				}

				Bundle bundle = new Bundle();
				bundle.putString("FRAME", nameString);

				SettingsStore.helper.dispatch(EnumSet.ObserverType
						.NOTIFICATION_WINDOW_CHANGE, bundle, null);
				return true;
			}
			return false;
		}

	};

	private View.OnClickListener categoryClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the Integer tab id set in onCreateView.
			int tag = ((Integer) v.getTag());
			categoryType = tag;
			updateCategoryTabs(true);
		}

	};

	/**
	 * Styles the tabs and wires the chosen content. isNextAuto is false at view creation and true
	 * on tab clicks, and only true starts a load.
	 */
	private void updateCategoryTabs(boolean isNextAuto) {
		if (categoryType == tabMtk) {
			mtkTab.setBackgroundColor(0xff0c8bcf);
			mtkTab.setTextColor(Color.WHITE);
			videoTab.setBackgroundResource(DrawableRes.shape_news_channel_category_button);
			videoTab.setTextColor(0xff0c8bcf);
			channelTab.setBackgroundResource(DrawableRes.shape_news_channel_category_button);
			channelTab.setTextColor(0xff0c8bcf);

			this.swipeRefresh.setVisibility(View.VISIBLE);
			this.swipeRefresh.setRefreshing(false);

			this.swipeRefresh.setOnRefreshListener(refreshListener);

			channelGrid.setVisibility(View.GONE);
			adRoot.setVisibility(View.GONE);

			// Each pager adapter is created once. Switching back reattaches it at its remembered
			// page and rebuilds the tab strip.
			if (textAdapter == null) {
				textAdapter = new TextPagerAdapter();
				viewPager.setAdapter(textAdapter);
				tabLayout.setupWithViewPager(viewPager, false);
			} else {
				if (viewPager.getAdapter() == null
						|| viewPager.getAdapter() != textAdapter) {
					viewPager.setAdapter(textAdapter);
					viewPager.setCurrentItem(textPagerPos);
					tabLayout.setupWithViewPager(viewPager, false);
				}
			}
			TabLayout.Tab textTab = tabLayout.getTabAt(textPagerPos);
			if (textTab != null) {
				textTab.select();
			}
			tabLayout.setScrollPosition(textPagerPos, 0f, true);
			// Removing before adding keeps the listener registered exactly once.
			viewPager.removeOnPageChangeListener(pageChangeListener);
			viewPager.addOnPageChangeListener(pageChangeListener);

			if(isNextAuto) {
				loadNews(false);
			}
		} else if (categoryType == tabVideo) {
			mtkTab.setBackgroundResource(DrawableRes.shape_news_channel_category_button);
			mtkTab.setTextColor(0xff0c8bcf);
			videoTab.setBackgroundColor(0xff0c8bcf);
			videoTab.setTextColor(Color.WHITE);
			channelTab.setBackgroundResource(DrawableRes.shape_news_channel_category_button);
			channelTab.setTextColor(0xff0c8bcf);

			this.swipeRefresh.setVisibility(View.VISIBLE);
			this.swipeRefresh.setRefreshing(false);

			this.swipeRefresh.setOnRefreshListener(refreshListener);

			channelGrid.setVisibility(View.GONE);
			adRoot.setVisibility(View.GONE);

			if (videoAdapter == null) {
				videoAdapter = new VideoPagerAdapter();
				viewPager.setAdapter(videoAdapter);
				tabLayout.setupWithViewPager(viewPager, false);

				// A new video adapter gets its channels through UIHandle_initImage.
				if(!isComposite) {
					uiHandler.sendEmptyMessage(UIHandle_initImage);
				}
			} else {
				if (viewPager.getAdapter() == null
						|| viewPager.getAdapter() != videoAdapter) {
					viewPager.setAdapter(videoAdapter);
					viewPager.setCurrentItem(videoPagerPos);
					tabLayout.setupWithViewPager(viewPager, false);
				}
			}
			TabLayout.Tab videoPageTab = tabLayout.getTabAt(videoPagerPos);
			if (videoPageTab != null) {
				videoPageTab.select();
			}
			tabLayout.setScrollPosition(videoPagerPos, 0f, true);
			viewPager.removeOnPageChangeListener(pageChangeListener);
			viewPager.addOnPageChangeListener(pageChangeListener);

			if(isNextAuto) {
				loadNews(false);

				// The badge counter rises to 2 across video-tab clicks; at 2 the badge is hidden.
				// First open: 0 becomes 1; second: 1 becomes 2; third: it finds 2 and hides the
				// badge.
				int count = prefs.getInt("NewsVideoClickCount", 0);
				// hide the badge once the video tab has been opened twice
				if (count < 2) {
					prefs.putInt("NewsVideoClickCount", ++count);
				} else {
					if (newBadge != null) {
						newBadge.setVisibility(View.GONE);
					}
				}
			}
		} else {
			mtkTab.setBackgroundResource(DrawableRes.shape_news_channel_category_button);
			mtkTab.setTextColor(0xff0c8bcf);
			videoTab.setBackgroundResource(DrawableRes.shape_news_channel_category_button);
			videoTab.setTextColor(0xff0c8bcf);
			channelTab.setBackgroundColor(0xff0c8bcf);
			channelTab.setTextColor(Color.WHITE);

			// The channel tab hides the refresh area and the banner, and drops any pending banner
			// message.
			this.swipeRefresh.setVisibility(View.INVISIBLE);
			additionCountText.setVisibility(View.INVISIBLE);
			uiHandler.removeMessages(UIHandle_setNewsAdditionCount);
			channelGrid.setVisibility(View.VISIBLE);
			adRoot.setVisibility(View.VISIBLE);

			// The grid adapter is built once from init data; later visits only reattach it or
			// refresh it.
			if (channelAdapter == null) {
				channelAdapter = new ChannelGridAdapter();
				channelAdapter.setChannels((initData == null) ? null : initData
						.channels);
				channelGrid.setAdapter(channelAdapter);
			} else {
				if (channelGrid.getAdapter() == null) {
					channelGrid.setAdapter(channelAdapter);
				} else {
					channelAdapter.notifyDataSetChanged();
				}
			}

		}
	}

	private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// A pull restarts stock batching at the first batch before reloading.
			batchIndex = 0;
			lastBatch = false;

			loadNews(false);
		}
	};

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageSelected(int position) {
			// Records the page for the tab that is showing; text pages also update the edit button
			// and the message view.
			if (categoryType == tabVideo) {
				videoPagerPos = position;
			} else {
				textPagerPos = position;
				updateListVisibility();
			}

			if (swipeRefresh.isRefreshing()) {
				swipeRefresh.setRefreshing(false);
			}

			// Any page change restarts batch paging and loads the new page's list.
			batchIndex = 0;
			lastBatch = false;
			loadNews(false);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}
	};

	private Listener initDataCallback = new Listener() {

		@Override
		public void onMessage(TelegramResponse response) {

			// Takes the first element of root.item as init data. A parse failure sets it to null,
			// and a server error leaves it unchanged with no message.
			if (response.errorCode == 0 && response.resultCode == 0) {
				try {
					JSONObject root = new JSONObject(response.content);
					Gson gson = new Gson();
					initData = gson.fromJson(root.optJSONObject("root").optJSONArray("item").optJSONObject(0).toString(), GetInitData.class);
				} catch (JSONException e) {
					initData = null;
				}

				// Standalone mode binds the pages or grid from the new data through
				// UIHandle_initImage.
				if (!isComposite) {
					uiHandler.sendEmptyMessage(UIHandle_initImage);
				}
			}
		}

		@Override
		public void onDisconnect() {
			ToastUtil.showToast(activity,
					getLayoutProperties(activity).getProperty(
							"WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
		}
	};

	/**
	 * Message codes for uiHandler; each maps to one case in its switch.
	 */
	private final int UIHandle_initImage = 0;
	private final int UIHandle_getTextViewNewsList = 1;
	private final int UIHandle_cancelRefresh = 2;
	private final int UIHandle_getNewsList = 3;
	private final int UIHandle_changeWindowUI = 4;
	private final int UIHandle_appendLoadTextViewChannelAdapter = 5;
	private final int UIHandle_getAppendNewsList = 6;
	private final int UIHandle_setNewsAdditionCount = 7;
	private final int UIHandle_hideAdditionCount = 8;
	private final int UIHandle_delayNotifyDataSetChange = 9;
	private final int UIHandle_showToast = 10;
	private final int UIHandle_updateZoomSize = 11;
	private final int UIHandle_showStockName = 12;
	private final int UIHandle_autoScrollTabs = 13;
	private final int UIHandle_appendLoadVideoChannelAdapter = 14;
	private final int UIHandle_getVideoViewNewsList = 15;
	/**
	 * Bound to the Looper of the thread that builds the fragment. Network callbacks post here, so
	 * view and adapter updates run on that thread.
	 */
	private Handler uiHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Binds the current tab's content from init data; null init data empties it.
			case UIHandle_initImage:
				if (categoryType == tabMtk) {
					if (initData == null) {
						textAdapter.setChannels(null);
					} else {
						textAdapter.setChannels(initData.mtkCates);
					}

					textAdapter.notifyDataSetChanged();

					// Text pages go back to the remembered page before the tab strip is rebuilt.
					if (viewPager != null) {
						viewPager
								.setCurrentItem((categoryType == tabVideo) ? videoPagerPos
										: textPagerPos);
					}

					tabLayout.setupWithViewPager(viewPager, false);
					// The tab strip is scrolled to the page after a 500 ms delay, once the rebuilt
					// tabs exist.
					uiHandler.sendEmptyMessageDelayed(UIHandle_autoScrollTabs,
							500);

					// A list is requested only when none is cached; a kept list is shown by
					// instantiateItem.
					if (newsList == null) {
						loadNews(false);
					}
				} else if (categoryType == tabVideo) {
					if (initData == null) {
						videoAdapter.setChannels(null);
					} else {
						videoAdapter.setChannels(initData.videoChannel);
					}

					videoAdapter.notifyDataSetChanged();
					tabLayout.setupWithViewPager(viewPager, false);
					uiHandler.sendEmptyMessageDelayed(UIHandle_autoScrollTabs,
							500);

					if (videoList == null) {
						loadNews(false);
					}
				} else {
					// The channel tab just resets the grid's channels and redraws.
					if (initData == null) {
						channelAdapter.setChannels(null);
					} else {
						channelAdapter.setChannels(initData.channels);
					}

					channelAdapter.notifyDataSetChanged();
				}

				return true;
			// Full text list for page arg1. Fewer than 10 items turns off paging: 7 items means no
			// more to load.
			case UIHandle_getTextViewNewsList:
				if (categoryType == tabMtk) {
					ArrayList<GetNewsData> list = (ArrayList<GetNewsData>) msg.obj;
					View pos = viewPager.findViewWithTag("position"
							+ msg.arg1);
					RecyclerView v = null;

					if (pos != null) {
						v = (RecyclerView) pos
								.findViewById(ViewIds.recycler_view);
					}

					if (v != null) {
						((ChannelAdapter) v.getAdapter()).setNewsList(list);

						// Ten or more items keep load-more on for the next page.
						if (list.size() < 10) {
							((ChannelAdapter) v.getAdapter()).setHasMore(false);
						} else {
							((ChannelAdapter) v.getAdapter()).setHasMore(true);
						}

						((ChannelAdapter) v.getAdapter()).notifyDataSetChanged();

						v.getAdapter().notifyDataSetChanged();
					}
				}

				return true;
			// Stops the pull-to-refresh spinner.
			case UIHandle_cancelRefresh:
				if (swipeRefresh.isRefreshing()) {
					swipeRefresh.setRefreshing(false);
				}

				return true;
			case UIHandle_getNewsList: {
				ArrayList<GetNewsData> list = (ArrayList<GetNewsData>) msg.obj;

				// An empty composite result shows the no-news text in the new detail at index 0,
				// and a toast elsewhere.
				if(list.isEmpty()) {
					if(CommonInfo.stockIndex == 0 && isNewStockDetail) {
						((TextView) notSupportView.findViewById(ViewIds.text)).
								setText(getLayoutProperties(activity).getProperty("NO_NEWS"));
						notSupportView.setVisibility(View.VISIBLE);
					} else {
						ToastUtil.showToast(activity, "無更多新聞");
					}
				}
				ChannelAdapter adapter = (ChannelAdapter) newsRecycler.getAdapter();
				((ChannelAdapter) newsRecycler.getAdapter()).setNewsList(list);
				((ChannelAdapter) newsRecycler.getAdapter()).notifyDataSetChanged();

				newsRecycler.getAdapter().notifyDataSetChanged();

				return true;
			}
			case UIHandle_changeWindowUI: {
				if (windowState == 2) {
					guideline.setGuidelinePercent(0.0F);
				} else {
					guideline.setGuidelinePercent(0.1F);
				}

				return true;
			}
			case UIHandle_appendLoadTextViewChannelAdapter: {
				if (categoryType == tabMtk) {
					View pos = viewPager.findViewWithTag("position"
							+ msg.arg1);
					RecyclerView v = null;

					if (pos != null) {
						v = (RecyclerView) pos
								.findViewById(ViewIds.recycler_view);
					}

					if (v != null) {
						ArrayList<GetNewsData> list = (ArrayList<GetNewsData>) msg.obj;
						// A short append ends paging for this batch. If another batch remains,
						// lastBatch is set: with 3 batches at index 0, 4 items set it, and the
						// next loadNews(true) moves to batch 1 with no lastId.
						if(list.size() < 10) {
							((ChannelAdapter) v.getAdapter()).setHasMore(false);

							// On the final batch lastBatch stays false, so paging stops there.
							if(stockCodeBatches != null && stockCodeBatches.length > (batchIndex + 1)) {
								lastBatch = true;
							} else {
								lastBatch = false;
							}
						} else {
							((ChannelAdapter) v.getAdapter()).setHasMore(true);
							lastBatch = false;
						}

						((ChannelAdapter) v.getAdapter()).setEndReached(lastBatch);

						((ChannelAdapter) v.getAdapter()).appendNews(list);

						((ChannelAdapter) v.getAdapter()).notifyDataSetChanged();

						v.getAdapter().notifyDataSetChanged();

						((ChannelAdapter) v.getAdapter()).finishLoading();
					}
				}

				return true;
			}
			case UIHandle_getAppendNewsList:
				((ChannelAdapter) newsRecycler.getAdapter())
						.appendNews((ArrayList<GetNewsData>) msg.obj);
				((ChannelAdapter) newsRecycler.getAdapter()).notifyDataSetChanged();

				newsRecycler.getAdapter().notifyDataSetChanged();

				((ChannelAdapter) newsRecycler.getAdapter()).finishLoading();
				return true;
			// Shows the count of new items above the old Top.
			case UIHandle_setNewsAdditionCount:
				if (additionCountText != null) {
					additionCountText.setText("有" + msg.arg1 + "則新報導");
					additionCountText.setVisibility(View.VISIBLE);
					Message hideMsg = Message
							.obtain(uiHandler, UIHandle_hideAdditionCount);
					// The banner hides itself 3000 ms later through UIHandle_hideAdditionCount.
					uiHandler.sendMessageDelayed(hideMsg, 3000);
				}
				return true;
			case UIHandle_hideAdditionCount:
				if (additionCountText != null) {
					additionCountText.setVisibility(View.GONE);
				}
				return true;
			// Redraws the composite list after a viewCount bump from the news detail.
			case UIHandle_delayNotifyDataSetChange :
				if (newsRecycler != null) {
					((ChannelAdapter) newsRecycler.getAdapter()).notifyDataSetChanged();
				}
				return true;
			// Shows a server message in a dialog on the handler thread.
			case UIHandle_showToast :
				DialogHelper.createMessageDialog(activity, (String) msg.obj).show();
				return true;
			// Applies the new font offset to the composite list and redraws every row.
			case UIHandle_updateZoomSize : {
				if(newsRecycler != null) {
					ChannelAdapter adapter = ((ChannelAdapter) newsRecycler.getAdapter());
					adapter.setFontSizeOffset(fontZoom);
					adapter.notifyDataSetChanged();
				}
				return true;
			}
			// Retitles the composite header with the name, or the code when there is no name, and
			// clears the list until the next load.
			case UIHandle_showStockName: {
				if (currentStock2.name == null) {
					compositeTitle.setText(currentStock2.code);
				} else {
					compositeTitle.setText(currentStock2.name);
				}

				((ChannelAdapter) newsRecycler.getAdapter())
						.setNewsList(null);

				newsRecycler.getAdapter().notifyDataSetChanged();

				return true;
			}
			// Scrolls the tab strip to the remembered page of the current category.
			case UIHandle_autoScrollTabs: {
				if (tabLayout != null) {
					tabLayout.setScrollPosition((categoryType == tabVideo) ? videoPagerPos
							: textPagerPos, 0f, true);
				}
				return true;
			}
			case UIHandle_appendLoadVideoChannelAdapter: {
				if (categoryType == tabVideo) {
					RecyclerView view = (RecyclerView) viewPager.findViewWithTag("video_position"
							+ msg.arg1);

					if (view != null) {
						ArrayList<GetVideoData> list = (ArrayList<GetVideoData>) msg.obj;
						// Video appends use a threshold of 50 items to decide whether more can be
						// loaded.
						if(list.size() < 50) {
							((ChannelAdapter) view.getAdapter()).setHasMore(false);
						} else {
							((ChannelAdapter) view.getAdapter()).setHasMore(true);
						}

						((ChannelAdapter) view.getAdapter()).appendVideo(list);

						((ChannelAdapter) view.getAdapter()).notifyDataSetChanged();

						view.getAdapter().notifyDataSetChanged();

						((ChannelAdapter) view.getAdapter()).finishLoading();
					}
				}
				return true;
			}
			case UIHandle_getVideoViewNewsList : {
				if (categoryType == tabVideo) {
					ArrayList<GetVideoData> list = (ArrayList<GetVideoData>) msg.obj;
					RecyclerView view = (RecyclerView) viewPager.findViewWithTag("video_position"
							+ msg.arg1);

					if (view != null) {
						((ChannelAdapter) view.getAdapter()).setVideoList(list);

						// Full video loads use a threshold of 10 items, like text pages.
						if(list.size() < 10) {
							((ChannelAdapter) view.getAdapter()).setHasMore(false);
						} else {
							((ChannelAdapter) view.getAdapter()).setHasMore(true);
						}

						((ChannelAdapter) view.getAdapter()).notifyDataSetChanged();

						view.getAdapter().notifyDataSetChanged();
					}
				}
				return true;
			}
			default:
				return false;
			}

		}
	});
}
