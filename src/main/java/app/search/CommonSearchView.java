/*
 * Builds a popup search panel with four top tabs (search, custom groups, type and record) inflated
 * from one layout and handed out through getView. The constructor reads message and config
 * properties, parses tab names, codes and custom group lists, loads the saved search record from
 * encrypted preferences, then builds the action bar, the tabs and the search tab content; the
 * other three tab contents are built lazily on first click. Tab switches and query results pass
 * through messageHandler, which redraws tab backgrounds, toggles content visibility, fills the
 * record list and shows or hides the progress overlay. Row selection is forwarded to the caller's
 * StockSelectListener, or, for record rows without one, opens a stock detail event through the
 * function host.
 */
package app.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AlertItemInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import app.prefs.PrefKeys;
import com.drateto.variable.object.StockSelectListener;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.MenuView;
import com.drateto.widget.DratetoButton;

import app.events.SettingsStore;
import app.customlist.CustomListService;
import app.customlist.CustomStockStore;
import app.finance.StockBatch;
import app.navigation.PopupHelper;
import app.navigation.StockAppUtils;
import app.net.Listener;
import app.net.TelegramResponse;
import app.prefs2.EncryptedPreferences;
import app.telegram.QueryBuilder;
import app.ui.colors.ThemeColors;

import java.util.ArrayList;
import java.util.Properties;

public class CommonSearchView extends View {

   public interface BaseCommonSearchViewV3Listener {
   }

   private final String logTag = "BaseCommonSearchViewV3";
   /**
    * Inflated layout that holds every tab, list and the progress overlay; getView returns it, not
    * this View, so callers embed this object rather than adding the CommonSearchView itself.
    */
   protected View rootView;
   private TextView actionBarTitleView;
   private DratetoButton actionBarBackButton;
   private FrameLayout progressBarLayout;
   private View contentBackgroundView;
   /**
    * Caller's selection callback; several wrappers set it to null after a click, so any later
    * click takes the path used when no listener exists.
    */
   private StockSelectListener itemListener;
   private String searchKeyword;
   private IFunction functionHost;
   private Activity activity;
   private Bundle bundle;
   private DratetoButton searchTabButton;
   private DratetoButton customTabButton;
   private DratetoButton typeTabButton;
   private DratetoButton recordTabButton;
   private LinearLayout customContentLayout;
   private LinearLayout typeContentLayout;
   private LinearLayout recordContentLayout;
   private ListView recordListView;
   private RecordAdapter recordAdapter;
   private BaseSearchViewV3 searchView;
   private CustomGroupView customView;
   private CustomPagerView typeView;
   private View parentView;
   private LinearLayout searchContentLayout;
   /**
    * Taken from functionHost.getPresenter() in loadSearchData and used there for the custom list
    * names and their display-name bundle.
    */
   CustomListService groupHelper;
   /**
    * Taken from functionHost.getModel() in loadSearchData; its group bundle supplies the code
    * array for each custom list name.
    */
   CustomStockStore stockNameHelper;
   private String[] topTabNames;
   /**
    * Config codes that double as view tags on the four tab buttons; updateTabBackgrounds finds the
    * buttons by these tags and indexes them with currentTab, so at least four entries are needed.
    */
   private String[] topTabCodes;
   /**
    * Jagged arrays with one row per second-level search entry, each row holding that entry's
    * comma-split content tab names or codes.
    */
   private String[][] searchContentTabNames;
   private String[][] searchContentTabCodes;
   private String[] searchSecondNames;
   private String[] searchSecondCodes;
   private String[] typeNames;
   /**
    * Stock code arrays per custom group, in the same order as customGroupNames and typeNames; a
    * row is null when the group bundle has no array for that name.
    */
   private String[][] typeCodes;
   private String[] customGroupNames;
   /**
    * Codes from the saved search record; null when the stored record is empty, which makes
    * requestSearch show its no-data toast for the record tab.
    */
   private String[] savedCodes;
   private int itemHeight;
   private int tabWidth;
   private int tabButtonHeight;
   private int nameWidth;
   private final boolean isTest = false;
   private final int flagSize = 36;
   private final int stockLetterWidth = 200;
   private final String POPUPWINDOW_MASK_COLOR = "#77000000";
   private final String DIALOG_RANG = "100";
   private final int TAB_SEARCH = 0;
   private final int TAB_CUSTOM = 1;
   private final int TAB_TYPE = 2;
   private final int TAB_RECORD = 3;
   private final int SUB_TAB_DEFAULT = 0;
   private final int SUB_TAB_SELECTED = 1;
   private final int SUB_TAB_SPAN = 1;
   private boolean loaded = false;
   /**
    * Selected top tab (0 to 3); it must be set before MSG_REFRESH_TAB is handled, because that
    * handler reads it to pick the highlighted button and the visible layout.
    */
   private int currentTab = TAB_SEARCH;
   /**
    * Row index into typeNames and typeCodes used by requestSearch for the custom tab.
    */
   private int currentSubTab = 0;
   private LinearLayout unusedLayoutPlaceholder;
   private Bundle groupNameBundle;
   private Properties textProperties;
   private Properties configProperties;
   private int searchMode = 0;
   private final int MSG_REFRESH_TAB = 2;
   private final int MSG_SWITCH_TO_SEARCH = 4;
   private final int MSG_UPDATE_RECORD = 6;
   private final int MSG_SCROLL_TOP = 7;
   private final int MSG_SHOW_PROGRESS = 8;
   private final int MSG_HIDE_PROGRESS = 9;
   private final int MSG_TAB_CHANGING = 10;
   /**
    * Handler built from the Handler(Callback) form, so messages run on the looper of the thread
    * that constructs this view; network callbacks post here instead of touching the list or the
    * progress overlay directly.
    */
   private Handler messageHandler = new Handler(new Handler.Callback() {
      @Override
      public boolean handleMessage(Message message) {
         int what = message.what;
         // MSG_REFRESH_TAB skips the switch and falls through to the background and visibility
         // update below; every other code is handled inside the switch.
         if (what != MSG_REFRESH_TAB) {
            switch (what) {
               case MSG_UPDATE_RECORD:
                  // Result batches that arrive after the user leaves the record tab are dropped
                  // here, and the adapter keeps its previous items.
                  if (CommonSearchView.this.currentTab == TAB_RECORD) {
                     StockBatch batch = (StockBatch)message.obj;
                     CommonSearchView.this.recordAdapter.setItems(batch.items);
                     CommonSearchView.this.recordAdapter.notifyDataSetChanged();
                  }
                  return true;
               case MSG_SCROLL_TOP:
                  if (CommonSearchView.this.currentTab == TAB_RECORD) {
                     CommonSearchView.this.recordListView.setSelectionFromTop(0, 0);
                  }
                  return true;
               case MSG_SHOW_PROGRESS:
                  // 0 is View.VISIBLE and 8 below is View.GONE, so the overlay takes no space
                  // while hidden.
                  CommonSearchView.this.progressBarLayout.setVisibility(0);
                  return true;
               case MSG_HIDE_PROGRESS:
                  CommonSearchView.this.progressBarLayout.setVisibility(8);
                  return true;
               default:
                  // MSG_SWITCH_TO_SEARCH and MSG_TAB_CHANGING, which the tab buttons send, reach
                  // this branch and return false, as does any unknown code.
                  return false;
            }
         }

         // Backgrounds are redrawn before visibility so the highlighted button and the shown
         // content change in the same message.
         CommonSearchView.this.updateTabBackgrounds();
         CommonSearchView.this.updateTabVisibility();
         return true;
      }
   });

   /**
    * Order matters: loadPreferences fills configProperties, which loadSearchData parses, and
    * initView needs the parsed tab codes and names. The context is cast to Activity, so a
    * non-Activity context fails here with a ClassCastException.
    */
   public CommonSearchView(
      Context context, IFunction functionHost, Bundle bundle, StockSelectListener itemListener, String searchKeyword, int searchMode) {
      super(context);
      this.activity = (Activity)context;
      this.bundle = bundle;
      this.functionHost = functionHost;
      this.itemListener = itemListener;
      this.searchKeyword = searchKeyword;
      this.searchMode = searchMode;
      this.loadPreferences();
      this.loadSearchData();
      this.initView();
   }

   /**
    * Styles the title across half the screen width and the close button across a quarter, both in
    * the skin text color, and fixes the button height at the pixel size for 30.
    */
   private void initActionBar() {
      View actionBar = this.rootView.findViewById(ViewIds.actionbar);
      this.actionBarTitleView = (TextView)actionBar.findViewById(ViewIds.actionbar_title);
      DisplayUtil.setTextAndStyle(
         this.actionBarTitleView,
         this.textProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_TITLE"),
         (int)(DisplayUtil.getScreenWidth(this.activity) / 2.0F),
         DisplayUtil.getDimensionPx(this.activity, 16),
         SkinUtility.getSkinColor(ThemeColors.TEXT_COLOR));
      this.actionBarBackButton = (DratetoButton)actionBar.findViewById(ViewIds.actionbar_back);
      DisplayUtil.setTextAndStyle(
         this.actionBarBackButton,
         this.textProperties.getProperty("CLOSE"),
         (int)(DisplayUtil.getScreenWidth(this.activity) / 4.0F),
         DisplayUtil.getDimensionPx(this.activity, 14),
         SkinUtility.getSkinColor(ThemeColors.TEXT_COLOR));
      this.actionBarBackButton.getLayoutParams().height = (int)DisplayUtil.getDimensionPx(
         this.activity, 30);
   }

   /**
    * Accepts a listener and returns without storing it.
    */
   public static void setBaseCommonSearchViewV3Listener(
      CommonSearchView.BaseCommonSearchViewV3Listener listener) {
   }

   /**
    * Null guard is needed because the custom, type and record layouts stay null until their tab is
    * first clicked, while updateTabVisibility touches all four.
    */
   private void setLayoutVisibility(LinearLayout layout, int visibility) {
      if (layout != null) {
         layout.setVisibility(visibility);
      }
   }

   /**
    * Exactly one content layout ends up VISIBLE (0) and the rest GONE (8) for each of the four tab
    * values; any other value leaves visibility unchanged.
    */
   private void updateTabVisibility() {
      if (this.currentTab == TAB_SEARCH) {
         this.setLayoutVisibility(this.searchContentLayout, 0);
         this.setLayoutVisibility(this.customContentLayout, 8);
         this.setLayoutVisibility(this.typeContentLayout, 8);
         this.setLayoutVisibility(this.recordContentLayout, 8);
         // Also posts MSG_UPDATE_RECORD with no batch; the handler ignores it because currentTab
         // is the search tab here.
         this.messageHandler.sendEmptyMessage(MSG_UPDATE_RECORD);
      } else if (this.currentTab == TAB_CUSTOM) {
         this.setLayoutVisibility(this.searchContentLayout, 8);
         this.setLayoutVisibility(this.customContentLayout, 0);
         this.setLayoutVisibility(this.recordContentLayout, 8);
         this.setLayoutVisibility(this.typeContentLayout, 8);
      } else if (this.currentTab == TAB_TYPE) {
         this.setLayoutVisibility(this.searchContentLayout, 8);
         this.setLayoutVisibility(this.customContentLayout, 8);
         this.setLayoutVisibility(this.recordContentLayout, 8);
         this.setLayoutVisibility(this.typeContentLayout, 0);
      } else if (this.currentTab == TAB_RECORD) {
         this.setLayoutVisibility(this.searchContentLayout, 8);
         this.setLayoutVisibility(this.customContentLayout, 8);
         this.setLayoutVisibility(this.recordContentLayout, 0);
         this.setLayoutVisibility(this.typeContentLayout, 8);
      }
   }

   /**
    * First resets all four tab buttons to the normal drawable, then gives the current tab the
    * pressed drawable; buttons are looked up by the tags set in initTabs, so this must run after
    * initTabs.
    */
   private void updateTabBackgrounds() {
      int count = this.topTabCodes.length;

      for (int index = 0; index < count; ++index) {
         DratetoButton tabButton = (DratetoButton)this.rootView.findViewWithTag(this.topTabCodes[index]);
         tabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
      }

      ((DratetoButton)this.rootView.findViewWithTag(this.topTabCodes[this.currentTab]))
         .setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
   }

   /**
    * Chooses a code list from the current tab, then either sends a stock query or shows a no-data
    * toast; the progress overlay is shown first and hidden on every exit path.
    */
   private void requestSearch() {
      this.showProgress();
      String[] codes;
      String[] groupCodes;
      // The search and type tabs always end with null codes here, so for them this method only
      // shows and hides the progress overlay without a toast.
      if (this.currentTab == TAB_SEARCH) {
         codes = null;
      } else if (this.currentTab == TAB_CUSTOM) {
         // For the custom tab, a null typeCodes table or a null row for currentSubTab both lead to
         // the no-data toast below.
         if (this.typeCodes != null) {
            groupCodes = this.typeCodes[this.currentSubTab];
            if (groupCodes == null) {
               codes = null;
            } else {
               codes = groupCodes;
            }
         } else {
            codes = null;
         }
      } else if (this.currentTab == TAB_TYPE) {
         codes = null;
      } else if (this.currentTab == TAB_RECORD) {
         codes = this.savedCodes;
      } else {
         codes = null;
      }

      if (codes != null) {
         // A negative return means the query was not sent; the error toast and the immediate hide
         // below then replace the listener's own cleanup.
         int result = PublishTelegram.getInstance().sendStockQuery(
            "S",
            QueryBuilder.getInstance().buildStockList(codes),
            new Listener() {
               @Override
               public void onMessage(TelegramResponse response) {
                  // Only a response with both errorCode and resultCode equal to 0 is parsed;
                  // anything else shows the server message.
                  if (response.errorCode == 0 && response.resultCode == 0) {
                     StockBatch batch = ParserTelegram.parse(
                        ParserTelegram.ParserType.QUERY,
                        AppConfigHelper.copyAll(response.rawData));
                     // Search mode 1 keeps only the markets accepted by filterMarkets; other modes
                     // show the parsed batch unchanged.
                     StockBatch shownBatch = CommonSearchView.this.searchMode == 1
                        ? CommonSearchView.this.filterMarkets(batch)
                        : batch;
                     Message message = Message.obtain();
                     message.obj = shownBatch;
                     // 6 is MSG_UPDATE_RECORD, so the batch is handed to the record adapter on the
                     // handler's thread.
                     message.what = 6;
                     CommonSearchView.this.messageHandler.sendMessage(message);
                     // The hide is queued 200 ms after the update message, so the list refresh is
                     // handled before the overlay disappears.
                     CommonSearchView.this.hideProgress(true);
                  } else {
                     ToastUtil.showMessage(CommonSearchView.this.activity, response.message);
                     CommonSearchView.this.hideProgressNow();
                  }
               }

               @Override
               public void onDisconnect() {
                  ToastUtil.showMessage(CommonSearchView.this.activity, CommonSearchView.this.textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                  CommonSearchView.this.hideProgressNow();
               }
            });
         if (result < 0) {
            ToastUtil.showMessage(this.activity, StockAppUtils.getErrorMessage(this.activity, result));
            this.hideProgressNow();
         }
      } else {
         if (this.currentTab == TAB_CUSTOM) {
            // Toast text is the group's display name followed by the no-data message, e.g. a group
            // named "Watch" gives "Watch" plus that message.
            ToastUtil.showMessage(
               this.activity,
               this.typeNames[this.currentSubTab]
               + this.textProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_NO_DATA"));
         } else if (this.currentTab == TAB_RECORD) {
            ToastUtil.showMessage(
               this.activity,
               this.topTabNames[3]
               + this.textProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_NO_DATA"));
         }

         this.hideProgressNow();
      }
   }

   /**
    * Hiding always goes through the handler; delayed hides wait 200 ms and can be cancelled by
    * removeCallbacksAndMessages(null) on a tab switch.
    */
   private void hideProgress(boolean delayed) {
      if (delayed) {
         this.messageHandler.sendEmptyMessageDelayed(MSG_HIDE_PROGRESS, 200L);
      } else {
         this.messageHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
      }
   }

   private void hideProgressNow() {
      this.hideProgress(false);
   }

   private void showProgress() {
      this.messageHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
   }

   /**
    * Sets up the four tab buttons the same way: tag from topTabCodes, text from topTabNames over a
    * quarter of the screen width, height from the pixel size for 30, and a click handler that
    * switches tabs only when the tab differs from the current one.
    */
   private void initTabs() {
      this.searchTabButton = (DratetoButton)this.rootView.findViewById(ViewIds.tab_search);
      this.searchTabButton.setContentDescription("搜尋tab");
      this.searchTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
      this.searchTabButton.setTag(this.topTabCodes[0]);
      DisplayUtil.setTextAndStyle(
         this.searchTabButton,
         this.topTabNames[0],
         (int)(DisplayUtil.getScreenWidth(this.activity) / 4.0F),
         DisplayUtil.getDimensionPx(this.activity, 14),
         SkinUtility.getSkinColor(ThemeColors.TAB_TEXT_COLOR));
      this.searchTabButton.getLayoutParams().height = (int)DisplayUtil.getDimensionPx(this.activity, 30);
      this.searchTabButton.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View view) {
            if (CommonSearchView.this.currentTab != TAB_SEARCH) {
               // Drops every pending message, including a delayed progress hide or a late record
               // update, before switching, then hides the overlay right away.
               CommonSearchView.this.messageHandler.removeCallbacksAndMessages(null);
               CommonSearchView.this.hideProgressNow();
               CommonSearchView.this.messageHandler.sendEmptyMessage(MSG_TAB_CHANGING);
               StockAppUtils.hideKeyboard(CommonSearchView.this.activity, view);
               // currentTab changes before MSG_REFRESH_TAB is queued so the refresh reads the new
               // tab.
               CommonSearchView.this.currentTab = TAB_SEARCH;
               CommonSearchView.this.messageHandler.sendEmptyMessage(MSG_SWITCH_TO_SEARCH);
               CommonSearchView.this.messageHandler.sendEmptyMessage(MSG_REFRESH_TAB);
            }
         }
      });
      this.customTabButton = (DratetoButton)this.rootView.findViewById(ViewIds.tab_custom);
      this.customTabButton.setContentDescription("自選tab");
      this.customTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
      this.customTabButton.setTag(this.topTabCodes[1]);
      DisplayUtil.setTextAndStyle(
         this.customTabButton,
         this.topTabNames[1],
         (int)(DisplayUtil.getScreenWidth(this.activity) / 4.0F),
         DisplayUtil.getDimensionPx(this.activity, 14),
         SkinUtility.getSkinColor(ThemeColors.TAB_TEXT_COLOR));
      this.customTabButton.getLayoutParams().height = (int)DisplayUtil.getDimensionPx(this.activity, 30);
      this.customTabButton.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View view) {
            // A null layout marks a tab whose content has not been built; building happens before
            // the tab check so the layout exists when the refresh makes it visible.
            if (CommonSearchView.this.customContentLayout == null) {
               CommonSearchView.this.initCustomView();
            }

            if (CommonSearchView.this.currentTab != TAB_CUSTOM) {
               CommonSearchView.this.messageHandler.removeCallbacksAndMessages(null);
               CommonSearchView.this.hideProgressNow();
               CommonSearchView.this.messageHandler.sendEmptyMessage(MSG_TAB_CHANGING);
               StockAppUtils.hideKeyboard(CommonSearchView.this.activity, view);
               CommonSearchView.this.currentTab = TAB_CUSTOM;
               CommonSearchView.this.messageHandler.sendEmptyMessage(MSG_REFRESH_TAB);
            }
         }
      });
      this.typeTabButton = (DratetoButton)this.rootView.findViewById(ViewIds.tab_type);
      this.typeTabButton.setContentDescription("類股tab");
      this.typeTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
      this.typeTabButton.setTag(this.topTabCodes[2]);
      DisplayUtil.setTextAndStyle(
         this.typeTabButton,
         this.topTabNames[2],
         (int)(DisplayUtil.getScreenWidth(this.activity) / 4.0F),
         DisplayUtil.getDimensionPx(this.activity, 14),
         SkinUtility.getSkinColor(ThemeColors.TAB_TEXT_COLOR));
      this.typeTabButton.getLayoutParams().height = (int)DisplayUtil.getDimensionPx(this.activity, 30);
      this.typeTabButton.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View view) {
            if (CommonSearchView.this.typeContentLayout == null) {
               CommonSearchView.this.initTypeView();
            }

            if (CommonSearchView.this.currentTab != TAB_TYPE) {
               CommonSearchView.this.messageHandler.removeCallbacksAndMessages(null);
               CommonSearchView.this.hideProgressNow();
               CommonSearchView.this.messageHandler.sendEmptyMessage(MSG_TAB_CHANGING);
               StockAppUtils.hideKeyboard(CommonSearchView.this.activity, view);
               CommonSearchView.this.currentTab = TAB_TYPE;
               CommonSearchView.this.messageHandler.sendEmptyMessage(MSG_REFRESH_TAB);
            }
         }
      });
      this.recordTabButton = (DratetoButton)this.rootView.findViewById(ViewIds.tab_record);
      this.recordTabButton.setContentDescription("紀錄tab");
      this.recordTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
      this.recordTabButton.setTag(this.topTabCodes[3]);
      DisplayUtil.setTextAndStyle(
         this.recordTabButton,
         this.topTabNames[3],
         (int)(DisplayUtil.getScreenWidth(this.activity) / 4.0F),
         DisplayUtil.getDimensionPx(this.activity, 14),
         SkinUtility.getSkinColor(ThemeColors.TAB_TEXT_COLOR));
      this.recordTabButton.getLayoutParams().height = (int)DisplayUtil.getDimensionPx(this.activity, 30);
      this.recordTabButton.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View view) {
            if (CommonSearchView.this.recordContentLayout == null) {
               CommonSearchView.this.initRecordView();
            }

            if (CommonSearchView.this.currentTab != TAB_RECORD) {
               CommonSearchView.this.messageHandler.removeCallbacksAndMessages(null);
               CommonSearchView.this.hideProgressNow();
               CommonSearchView.this.messageHandler.sendEmptyMessage(MSG_TAB_CHANGING);
               StockAppUtils.hideKeyboard(CommonSearchView.this.activity, view);
               CommonSearchView.this.currentTab = TAB_RECORD;
               CommonSearchView.this.messageHandler.sendEmptyMessage(MSG_REFRESH_TAB);
               // Queries only while the adapter has no item list, i.e. on first open or after
               // setItems(null); returning later shows the previously loaded rows without a new
               // request.
               if (CommonSearchView.this.recordAdapter.getItems() == null) {
                  CommonSearchView.this.requestSearch();
               }
            }
         }
      });
   }

   /**
    * Must run before loadSearchData, which reads configProperties without a null check.
    */
   private void loadPreferences() {
      this.textProperties = AppConfigHelper.getMessages(this.activity);
      this.configProperties = AppConfigHelper.getConfig(this.activity);
   }

   private void loadSearchData() {
      groupHelper = functionHost.getPresenter();
      stockNameHelper = functionHost.getModel();
      // Content width is the screen width minus six of the pixel size for 5; e.g. a 1080-pixel
      // screen where 5 gives 15 and 30 gives 90 yields 990, a tab width of 247 and a name width of
      // 990 - 247 - 90 = 653.
      int contentWidth = (int)(DisplayUtil.getScreenWidth(this.activity) - 6.0F * DisplayUtil.getDimensionPx(this.activity, 5));
      this.itemHeight = (int)DisplayUtil.getDimensionPx(this.activity, 48);
      this.tabWidth = contentWidth / 4;
      this.tabButtonHeight = (int)DisplayUtil.getDimensionPx(this.activity, 30);
      this.nameWidth = contentWidth - this.tabWidth - this.tabButtonHeight;
      // Each of these config keys must exist; a missing property returns null and split then
      // throws.
      this.topTabNames = this.configProperties
         .getProperty("BASE_COMMON_SEARCH_VIEW_V2_TOP_TAB_NAMES")
         .split(",");
      this.topTabCodes = this.configProperties
         .getProperty("BASE_COMMON_SEARCH_VIEW_V2_TOP_TAB_CODES")
         .split(",");
      this.searchSecondNames = this.configProperties
         .getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_SECOND_NAMES")
         .split(",");
      this.searchSecondCodes = this.configProperties
         .getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_SECOND_CODES")
         .split(",");
      int secondCount = this.searchSecondCodes.length;
      this.searchContentTabNames = new String[secondCount][];
      this.searchContentTabCodes = new String[secondCount][];
      // Rows are separated by '@' and entries by ','; for example "A,B@C" becomes
      // {{"A","B"},{"C"}}. The loop below reads one row per second-level code, so there must be at
      // least that many '@'-separated rows.
      String[] contentTabNames = this.configProperties
         .getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_CONTENT_TAB_NAMES")
         .split("@");
      String[] contentTabCodes = this.configProperties
         .getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_CONTENT_TAB_CODES")
         .split("@");

      for (int index = 0; index < secondCount; ++index) {
         this.searchContentTabNames[index] = contentTabNames[index].split(",");
         this.searchContentTabCodes[index] = contentTabCodes[index].split(",");
      }

      this.groupNameBundle = this.groupHelper
         .getListBundle(this.activity, EnumSet.CustomListType.ALL);
      ArrayList listNames = this.groupHelper
         .getListNames(this.activity, EnumSet.CustomListType.ALL);
      // Group names come from the presenter list; each name is then the key into both the
      // display-name bundle and the group code bundle.
      this.customGroupNames = (String[])listNames.toArray(new String[listNames.size()]);
      int groupCount = this.customGroupNames.length;
      this.typeNames = new String[groupCount];
      this.typeCodes = new String[groupCount][];

      for (int index = 0; index < groupCount; ++index) {
         this.typeNames[index] = this.groupNameBundle.getString(this.customGroupNames[index]);
         this.typeCodes[index] = stockNameHelper.getGroupBundle(this.activity)
            .getStringArray(this.customGroupNames[index]);
      }

      EncryptedPreferences preferences = new EncryptedPreferences(this.activity);
      preferences.initDefault();
      // The record is a comma-separated code list: "" gives null, "2330,2317" gives two codes and
      // a value without a comma gives a one-element array.
      String savedRecord = preferences.getString(PrefKeys.SEARCH_RECORD, "");
      if (savedRecord.equals("")) {
         this.savedCodes = null;
      } else if (savedRecord.contains(",")) {
         this.savedCodes = savedRecord.split(",");
      } else {
         String[] singleCode = new String[]{savedRecord};
         this.savedCodes = singleCode;
      }
   }

   /**
    * Builds the custom tab content on first click and installs a static CustomItemAdapter listener
    * that forwards to itemListener; a click forwards once and then clears itemListener, so later
    * clicks no longer reach the caller. With no caller listener, null is installed.
    */
   private void initCustomView() {
      this.customContentLayout = (LinearLayout)this.rootView.findViewById(ViewIds.custom_contentv3);
      this.customView = new CustomGroupView(this.activity, this.functionHost, this.bundle, this.searchMode);
      View customContent = this.customView.getView();
      this.customContentLayout.addView(customContent);
      if (this.itemListener != null) {
         CustomItemAdapter.setListener(new StockSelectListener() {
            @Override
            public boolean onStockSelected(STKItem item, AlertItemInfo info, int index) {
               return CommonSearchView.this.itemListener.onStockSelected(item, info, index);
            }

            @Override
            public void onStockClicked(STKItem item, int position) {
               CommonSearchView.this.itemListener.onStockClicked(item, position);
               CommonSearchView.this.itemListener = null;
            }
         });
      } else {
         CustomItemAdapter.setListener((StockSelectListener)null);
      }
   }

   /**
    * Builds the type tab content with whatever parentView holds at first click; setParentView
    * calls after that do not reach CustomPagerView.
    */
   private void initTypeView() {
      this.typeContentLayout = (LinearLayout)this.rootView.findViewById(ViewIds.type_contentv3);
      this.typeView = new CustomPagerView(this.activity, this.functionHost, this.parentView, this.bundle, this.searchMode);

      View typeContent = this.typeView.getView();
      this.typeContentLayout.addView(typeContent);
      if (this.itemListener != null) {
         CommonTypeListView.setListener(new StockSelectListener() {
            @Override
            public boolean onStockSelected(STKItem item, AlertItemInfo info, int index) {
               return CommonSearchView.this.itemListener.onStockSelected(item, info, index);
            }

            @Override
            public void onStockClicked(STKItem item, int position) {
               // A click is turned into a selection: an AlertItemInfo is filled from the item's
               // market type, code, name and type and passed through this wrapper's
               // onStockSelected, which forwards to itemListener without clearing it.
               AlertItemInfo info = new AlertItemInfo();
               info.marketType = item.marketType;
               info.code = item.code;
               info.name = item.name;
               info.type = item.type;
               this.onStockSelected(item, info, position);
            }
         });
      } else {
         CommonTypeListView.setListener((StockSelectListener)null);
      }

   }

   /**
    * Creates the record adapter, so recordAdapter is null until the record tab is first clicked;
    * the record tab click builds this view before it reads the adapter.
    */
   private void initRecordView() {
      this.recordContentLayout = (LinearLayout)this.rootView.findViewById(ViewIds.record_content);
      TextView recordTitle = (TextView)this.rootView.findViewById(ViewIds.record_title);
      DisplayUtil.setTextAndStyle(
         recordTitle,
         this.textProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_RECORD"),
         (int)DisplayUtil.getScreenWidth(this.activity),
         DisplayUtil.getDimensionPx(this.activity, 16),
         SkinUtility.getSkinColor(ThemeColors.TEXT_COLOR));
      this.recordAdapter = new RecordAdapter();
      this.recordListView = (ListView)this.rootView.findViewById(ViewIds.record_listview);
      // A cache color hint of 0 is transparent, letting the skin background show while the list
      // scrolls.
      this.recordListView.setCacheColorHint(0);
      this.recordListView.setAdapter(this.recordAdapter);
   }

   /**
    * Built eagerly in initView because the search tab is the initially selected tab.
    */
   private void initSearchContent() {
      this.searchContentLayout = (LinearLayout)this.rootView.findViewById(ViewIds.search_contentv3);
      this.searchView = new BaseSearchViewV3(this.activity, this.functionHost, this.bundle, this.searchKeyword, this.searchMode);
      View searchContent = this.searchView.getView();
      this.searchContentLayout.addView(searchContent);
      if (this.itemListener != null) {
         // checkItem forwards to the caller's onStockSelected; onStockSelected(item, position)
         // forwards to the caller's onStockClicked and then clears itemListener.
         SearchItemAdapter.setListener(new StockSelectListener() {
            @Override
            public boolean checkItem(STKItem item, AlertItemInfo info, int index) {
               return CommonSearchView.this.itemListener.onStockSelected(item, info, index);
            }

            @Override
            public void onStockSelected(STKItem item, int position) {
               CommonSearchView.this.itemListener.onStockClicked(item, position);
               CommonSearchView.this.itemListener = null;
            }
         });
      } else {
         SearchItemAdapter.setListener((StockSelectListener)null);
      }
   }

   /**
    * Inflates the panel without a parent, styles the progress overlay as a semi-transparent mask
    * with a square spinner sized from the pixel size for 36, then builds the action bar and tabs,
    * highlights the current tab and fills the search content.
    */
   private void initView() {
      this.rootView = this.activity.getLayoutInflater()
         .inflate(LayoutRes.popupwindow_common_search_view_v3, (ViewGroup)null);
      this.rootView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.BACKGROUND_COLOR));
      this.progressBarLayout = (FrameLayout)this.rootView
         .findViewById(ViewIds.progress_bar_layout);
      this.progressBarLayout.setBackgroundColor(Color.parseColor("#77000000"));
      this.progressBarLayout.findViewById(ViewIds.progress_bar)
         .getLayoutParams().width = (int)DisplayUtil.getDimensionPx(this.activity, 36);
      this.progressBarLayout.findViewById(ViewIds.progress_bar)
         .getLayoutParams().height = (int)DisplayUtil.getDimensionPx(this.activity, 36);
      this.initActionBar();
      this.initTabs();
      this.updateTabBackgrounds();
      this.contentBackgroundView = this.rootView
         .findViewById(ViewIds.content_background_color_view);
      this.contentBackgroundView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.BACKGROUND_COLOR));
      this.initSearchContent();
   }

   public View getView() {
      return this.rootView;
   }

   /**
    * Stores the view later passed to CustomPagerView when the type tab is first opened.
    */
   public void setParentView(View parentView) {
      this.parentView = parentView;
   }

   // Keeps only items whose market type contains "01", "02" or "06".
   private StockBatch filterMarkets(StockBatch batch) {
      // Items with a null market type are skipped; others are kept when the market type contains
      // "01", "02" or "06" anywhere, e.g. types "01", "05" and "06" keep two of three items.
      int size = batch.items.size();
      ArrayList<STKItem> filtered = new ArrayList<>();

      for (int index = 0; index < size; ++index) {
         if (batch.items.get(index).marketType != null
            && (batch.items.get(index).marketType.contains("01")
                || batch.items.get(index).marketType.contains("02")
                || batch.items.get(index).marketType.contains("06"))) {
            filtered.add(batch.items.get(index));
         }
      }

      StockBatch result = new StockBatch();
      result.items = filtered;
      // Both the start index and the total are set to the kept count, so a batch of three items
      // with two kept reports 2 for each.
      result.startIndex = filtered.size();
      result.totalCount = filtered.size();
      return result;
   }

   /**
    * List adapter for the record tab; rows show code and name and send a click either to the
    * caller's listener or to a stock detail event.
    */
   private class RecordAdapter extends BaseAdapter {

      /**
       * filterState and isFiltering are read and reset only by noMatchRunnable.
       */
      private int filterState = 0;
      private boolean isFiltering = false;
      private Handler handler = new Handler();
      /**
       * When filterState is 4 and not filtering, the state resets and a no-match toast shows; when
       * filtering with a state other than 4, it returns; every other case opens the info popup,
       * marks filtering and resets the state.
       */
      private Runnable noMatchRunnable = new Runnable() {
         @Override
         public void run() {
            if (RecordAdapter.this.filterState == 4 && !RecordAdapter.this.isFiltering) {
               RecordAdapter.this.filterState = 0;
               ToastUtil.showMessage(
                  CommonSearchView.this.activity,
                  CommonSearchView.this.textProperties.getProperty("SEARCH_NO_MATCH_PRODUCT", ""));
            } else {
               if (RecordAdapter.this.isFiltering) {
                  if (RecordAdapter.this.filterState != 4 || !RecordAdapter.this.isFiltering) {
                     return;
                  }
               }

               PopupHelper.showInfoPopup(
                  CommonSearchView.this.activity,
                  CommonSearchView.this.functionHost,
                  CommonSearchView.this.bundle,
                  CommonSearchView.this.itemListener,
                  null);
               RecordAdapter.this.isFiltering = true;
               RecordAdapter.this.filterState = 0;
            }
         }
      };
      private ArrayList<STKItem> items;
      private int rowHeight;
      /**
       * Initialized from the outer tabWidth when the adapter is created, which is after
       * loadSearchData has computed it.
       */
      private int codeWidth = CommonSearchView.this.tabWidth;
      private int iconWidth;
      private int nameWidth;

      public RecordAdapter() {
         this.rowHeight = CommonSearchView.this.itemHeight;
         this.iconWidth = CommonSearchView.this.tabButtonHeight;
         this.nameWidth = CommonSearchView.this.nameWidth;
      }

      public ArrayList<STKItem> getItems() {
         return this.items;
      }

      /**
       * Clears the old list before replacing it; null leaves the adapter empty (count 0). When the
       * bundle flag IsFromAlertSetting is true, only items that StockAppUtils.isAlertSupported
       * accepts are kept; a missing flag reads as false.
       */
      public void setItems(ArrayList<STKItem> newItems) {
         int index = 0;
         if (this.items != null) {
            this.items.clear();
         }

         if (newItems == null) {
            this.items = null;
         } else {
            this.items = new ArrayList<>();
            boolean fromAlertSetting = CommonSearchView.this.bundle.getBoolean("IsFromAlertSetting");

            while (index < newItems.size()) {
               if (fromAlertSetting) {
                  if (StockAppUtils.isAlertSupported(
                     CommonSearchView.this.activity, newItems.get(index))) {
                     this.items.add(newItems.get(index));
                  }
               } else {
                  this.items.add(newItems.get(index));
               }

               ++index;
            }
         }
      }

      @Override
      public int getCount() {
         // A null list counts as zero rows, so the list shows nothing before the first result
         // arrives.
         return this.items == null ? 0 : this.items.size();
      }

      @Override
      public Object getItem(int position) {
         return this.items.get(position);
      }

      @Override
      public long getItemId(int position) {
         return (long)position;
      }

      @Override
      public View getView(final int position, View convertView, ViewGroup parent) {
         ViewHolder holder;
         // A new row is inflated and sized only when no recycled view is given; sizes, gravity and
         // the related button text are set once and cached in a ViewHolder stored as the row's
         // tag.
         if (convertView == null) {
            holder = new ViewHolder();
            convertView = CommonSearchView.this.activity.getLayoutInflater()
               .inflate(LayoutRes.item_common_search_v2, parent, false);
            convertView.getLayoutParams().height = this.rowHeight;
            holder.iconView = (ImageView)convertView.findViewById(ViewIds.add_custom);
            holder.iconView.getLayoutParams().width = this.iconWidth;
            holder.iconView.getLayoutParams().height = this.iconWidth;
            holder.codeView = (TextView)convertView.findViewById(ViewIds.code);
            holder.codeView.getLayoutParams().width = this.codeWidth;
            holder.codeView.getLayoutParams().height = this.rowHeight;
            // 16 is Gravity.CENTER_VERTICAL, centring the text vertically in the fixed row height.
            holder.codeView.setGravity(16);
            holder.nameView = (TextView)convertView.findViewById(ViewIds.name);
            holder.nameView.getLayoutParams().width = this.nameWidth;
            holder.nameView.getLayoutParams().height = this.rowHeight;
            holder.nameView.setGravity(16);
            holder.relatedButton = (DratetoButton)convertView
               .findViewById(ViewIds.interrelated);
            // Button height is the pixel size for 12 plus twice the pixel size for 10, e.g. 36 + 2
            // × 30 = 96 at a scale of 3.
            holder.relatedButton.getLayoutParams().height = (int)(
               DisplayUtil.getDimensionPx(CommonSearchView.this.activity, 12)
               + 2.0F * DisplayUtil.getDimensionPx(CommonSearchView.this.activity, 10));
            holder.relatedButton.setTextColor(SkinUtility.getSkinColor(ThemeColors.TEXT_COLOR));
            // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the text is 12 dp.
            holder.relatedButton.setTextSize(1, 12.0F);
            holder.relatedButton
               .setBackgroundResource(DrawableRes.btn_common_search_view_v2_interrelated);
            holder.relatedButton.setText(
               CommonSearchView.this.textProperties
                  .getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_INTERRELATED"));
            convertView.setTag(holder);
         } else {
            holder = (ViewHolder)convertView.getTag();
         }

         // Recycled rows are reset before binding; the related button ends up GONE and the add
         // icon INVISIBLE (4), keeping its space but not drawn.
         holder.iconView.setBackgroundResource(0);
         holder.codeView.setText("");
         holder.nameView.setText("");
         holder.relatedButton.setVisibility(8);
         holder.iconView.setBackgroundResource(DrawableRes.btn_add);
         holder.iconView.setVisibility(4);
         DisplayUtil.setTextAndStyle(
            holder.codeView,
            ((STKItem)this.getItem(position)).code,
            this.codeWidth,
            DisplayUtil.getDimensionPx(CommonSearchView.this.activity, 16),
            SkinUtility.getSkinColor(ThemeColors.TEXT_COLOR));
         DisplayUtil.setTextAndStyle(
            holder.nameView,
            ((STKItem)this.getItem(position)).name,
            this.nameWidth,
            DisplayUtil.getDimensionPx(CommonSearchView.this.activity, 16),
            SkinUtility.getSkinColor(ThemeColors.TEXT_COLOR));
         convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View clickedView) {
               // Each click is recorded as a recent item before any other handling.
               AppConfigHelper.recordRecentItem(CommonSearchView.this.activity, ((STKItem)RecordAdapter.this.getItem(position)).code);
               if (CommonSearchView.this.itemListener != null) {
                  STKItem item = (STKItem)RecordAdapter.this.getItem(position);
                  AlertItemInfo info = new AlertItemInfo();
                  info.code = item.code;
                  info.name = item.name;
                  info.marketType = item.marketType;
                  info.type = item.type;
                  // The caller decides whether the selection is final: a true return clears
                  // itemListener, so later clicks take the stock detail branch below.
                  if (CommonSearchView.this.itemListener.onStockSelected(item, info, position)) {
                     CommonSearchView.this.itemListener = null;
                  }
               } else {
                  // Without a listener, an event bundle asks the host to load the stock detail
                  // state for this single item at position 0, then the host's title menu is closed
                  // and all popups are dismissed.
                  Bundle bundleEvent = new Bundle();
                  bundleEvent.putString("FunctionType", "EventManager");
                  bundleEvent.putString("FunctionEvent", "StockDetail");
                  Bundle config = new Bundle();
                  ArrayList itemSet = new ArrayList<>();
                  itemSet.add((STKItem)RecordAdapter.this.getItem(position));
                  config.putParcelableArrayList("ItemSet", itemSet);
                  config.putInt("ItemPosition", 0);
                  config.putBoolean("Back", SettingsStore.BACK_ENABLED);
                  bundleEvent.putBundle("Config", config);
                  CommonSearchView.this.functionHost.loadState(bundleEvent);
                  ((MenuView)CommonSearchView.this.functionHost.getTitleView()).close();
                  PopupHelper.dismissAll();
               }
            }
         });
         return convertView;
      }
   }

   /**
    * Row view references cached on each recycled row by getView, so findViewById runs only when a
    * row is inflated.
    */
   private class ViewHolder {
      ImageView iconView;
      TextView codeView;
      TextView nameView;
      DratetoButton relatedButton;
   }
}
