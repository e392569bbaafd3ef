package com.drateto.function;

import app.settings.LayoutIds;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.function.kernal.MainActivity;
import com.drateto.function.object.StockData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet.ObserverType;
import com.drateto.variable.object.ListHolder;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.CloudSyncOperations;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SqliteCacheUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.CustomDialog;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.FinanceTextView;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.DratetoActionBarButton;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.dialog.DialogHelper;
import app.customlist2.FinanceListImpl;
import financelist.FinanceListController;
import app.customlist2.ItemActionListener;
import ui.fingerprint.FingerprintHelper;
import app.navigation.AddCustomDialog;
import app.navigation.StockAppUtils;
import app.navigation.PopupHelper;
import app.navigation.BehaviorUtility;
import app.navigation.NetLog;
import app.net.AppLog;
import app.net.NetworkManager;
import app.net.ResponseHandler;
import app.net.Record;
import app.net.Listener;
import app.net.TelegramResponse;
import app.events.OnValueChangedListener;
import app.events.StockObserver;
import app.finance.StockBatch;
import app.prefs2.SettingsStore;
import app.telegram.QueryBuilder;
import app.plugin.MessageReceiver;
import app.plugin.PluginRegistry;
import app.plugin.CloudSyncResult;
import com.drateto.variable.object.EnumSet;

/**
 * Both interface callbacks are implemented below, but the list work itself runs through uiHandler,
 * pushHandler and the FinanceListController held in manager.
 */
public class FinanceListManagerV22 extends BaseStockFragment implements MessageReceiver, StockObserver {
   /**
    * Gates the Log.e call in pushHandler and the Log.d call in onDataReceived; it is static, so it
    * applies to every instance at once.
    */
   public static boolean debugEnabled = false;
   /**
    * When true, the group dialog is built for the host activity and then handed to
    * MainActivity.configureDialog, so the activity must be a MainActivity or the cast in
    * titleClickListener throws.
    */
   public static boolean useMainActivityDialog;
   /**
    * Set to true at the end of the non-extra-cloud title setup in onCreateView; nothing in this
    * class sets it back to false.
    */
   public static boolean isLoaded;
   /**
    * Passed unchanged to MainActivity.configureDialog when useMainActivityDialog is set.
    */
   public static String dialogMode = "both";
   /**
    * Used only as the log tag for the debug line in onDataReceived.
    */
   private final String tag = "FinanceListManagerV2";
   /**
    * The MSG_ constants name the handler's message codes.
    */
   private final int MSG_SYNC_DATA = 0;
   /**
    * Posted by pushListener.onNotice when the noticed code is in the current list; the handler
    * then restores list state from the shared PUSH_DATA bundle.
    */
   private final int MSG_PUSH_DATA = 4;
   private final int MSG_UNUSED_5 = 5;
   /**
    * Turns the list's loading indicator on; MSG_HIDE_LOADING and MSG_SYNC_DATA turn it off again.
    */
   private final int MSG_SHOW_LOADING = 6;
   private final int MSG_UNUSED_7 = 7;
   private final int MSG_UNUSED_8 = 8;
   private final int MSG_UNUSED_9 = 9;
   /**
    * Rebinds stockItems inside a beginUpdate/endUpdate pair; protected so subclasses can post it
    * after changing the lists.
    */
   protected final int MSG_REFRESH_LIST = 10;
   private final int MSG_UNUSED_13 = 13;
   /**
    * Hides the loading indicator; queryOddStock2 posts it 500 ms late so the indicator outlives a
    * quick response.
    */
   private final int MSG_HIDE_LOADING = 14;
   /**
    * The handler answers it with setDefault2(SET_DEFAULT_INIT), which reloads the group from the
    * saved bundle.
    */
   private final int MSG_SET_DEFAULT = 15;
   private final int MSG_SET_HOST_LOADING = 16;
   private final int MSG_SHOW_TOAST = 18;
   private final int MSG_NO_MATCH_DIALOG = 19;
   private final int MSG_TIMEOUT = 20;
   /**
    * The SET_DEFAULT_ values are not handler codes; they are the type passed to setDefault2 and
    * switched on in handleStockCodeBack to choose init, reset or group-switch handling.
    */
   private final int SET_DEFAULT_INIT = 22;
   private final int SET_DEFAULT_RESET = 23;
   protected final int SET_DEFAULT_SWITCH = 24;
   /**
    * message.obj may carry the StockData list to query; when it is null the handler falls back to
    * stockDataList, as the delayed post from queryDefaultStocks relies on.
    */
   protected final int MSG_QUERY_STOCK = 25;
   private final int REQUEST_ADD_CUSTOM = 0x57;
   private final int REQUEST_CODE_88 = 88;
   private final int REQUEST_CODE_89 = 89;
   /**
    * message.obj carries the StockData list that survived the odd-lot filter in queryCustomStock2.
    */
   private final int MSG_QUERY_ODD_STOCK = 60;
   /**
    * Pushes stockCodes and stockItems to the list view and hides the loading indicator in one
    * step.
    */
   private final int MSG_UPDATE_ITEMS = 61;
   /**
    * Redraws the action bar title from shareName, so shareName must be updated before this is
    * posted.
    */
   protected final int MSG_SET_TITLE = 26;
   private final int MSG_SEND_TELEGRAM = 27;
   private final int REQUEST_TIMEOUT_MS = 3000;
   /**
    * Matched in onActivityResult, where it restores list state from the shared PUSH_DATA bundle
    * just as MSG_PUSH_DATA does.
    */
   private final int REQUEST_PUSH = 100;
   /**
    * Read from the config only on the extra cloud path; handleStockCodeBack needs it non-null
    * before it re-sends the quote query outside custom-list mode.
    */
   protected String marketType;
   /**
    * Created in onCreate when a subclass has not set it; most methods dereference it without a
    * null check, so they must run after onCreate.
    */
   protected FinanceListController manager;
   /**
    * Code of the group on screen; each switch writes it to the SQLite cache under a key built from
    * "GID_", the app version and the token.
    */
   protected String groupId;
   /**
    * Parallel to groupNames: the same index selects a group's code here and its display name
    * there.
    */
   protected String[] groupIds;
   /**
    * Codes in display order; they become the list columns, and selectItemsByCodes and
    * updateStockDataList use them to order rows.
    */
   protected String[] stockCodes;
   /**
    * Index into groupNames and groupIds; getGroupName reads it, so it must be updated before the
    * name is fetched.
    */
   private int groupIndex;
   private String[] groupNames;
   /**
    * Each entry is decoded by taking the text after its first ':' and URL-decoding it as UTF-8,
    * e.g. "1:My%20Group" becomes "My Group".
    */
   protected String[] encodedGroupNames;
   protected String[] decodedGroupNames;
   /**
    * A group whose title is a key here makes the picker's onSelect return false right after
    * dropping the push subscription, without reloading rows.
    */
   protected HashMap<String, ArrayList<Object>> groupCache;
   /**
    * Per-item listeners handed to DialogHelper.createListDialog along with groupMembers.
    */
   protected Map<String, DratetoDialog.DialogBuilder.ItemSelectListener> listItemListeners;
   protected View actionBarView;
   /**
    * Dismissed by the picker, by the group-switch path and by the blocked-group path whenever it
    * is showing.
    */
   protected CustomDialog groupDialog;
   /**
    * Text shown in the action bar title; updateTitleView displays this field, not its argument.
    */
   protected String shareName = "";
   /**
    * Comes from the config's "Custom" flag; it decides whether a group switch reloads from the
    * saved bundle or asks the server for the list.
    */
   private boolean isCustom;
   private boolean needsRefresh = true;
   private TextView[] titleViews = new TextView[5];
   /**
    * One StockData per code, holding its name, extra info and merged item; after the quote queries
    * it stays index-aligned with stockItems.
    */
   private ArrayList<StockData> stockDataList;
   /**
    * Rows shown by the list view; updateStockItem finds a row's position in stockDataList and uses
    * it here, so both lists must keep the same order.
    */
   protected ArrayList<STKItem> stockItems;
   private final int REQUEST_ADD_STOCK = 0x65;
   private final int REQUEST_ADD_ALT = 0x66;
   private boolean isResumed = false;
   /**
    * Set true only after the odd-lot query succeeds and push is subscribed; pushHandler ignores
    * updates while it is false, and every group change resets it.
    */
   protected boolean isDataReady = false;
   /**
    * totalCount, pageCount, totalPage, pageLength and startIndex are written in
    * onSaveInstanceState and read back in onCreate.
    */
   protected int totalCount = 0;
   protected int pageCount = 0;
   protected int totalPage = 0;
   private int pageLength = 0;
   private int startIndex = 0;
   private String pendingTitle = "";
   /**
    * Cleared the first time a SET_DEFAULT_RESET load runs.
    */
   private boolean isFirstLoad = true;
   /**
    * Reported to the host by MSG_SET_HOST_LOADING; both quote queries set it to false when they
    * send.
    */
   protected boolean isRequesting = false;
   private boolean isPaused = false;
   /**
    * True only for the duration of a sort action, so push payloads arriving then are queued rather
    * than written into rows being reordered.
    */
   private boolean isSorting = false;
   /**
    * Touched on the UI thread through uiHandler.post; the 100 passed in onCreate is only the
    * deque's initial capacity, and it grows past that.
    */
   private Queue<STKItem> pendingItems;
   /**
    * A single-thread executor, so drained push items are applied one at a time and in queue order,
    * off the UI thread; onDetach shuts it down.
    */
   private ExecutorService executor;
   /**
    * Thirty density-independent pixels converted to pixels in onCreateView.
    */
   int dp30;
   /**
    * Builds the list of group titles and shows a picker; choosing a group tears down push, clears
    * rows and reloads the new group.
    */
   protected View.OnClickListener titleClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
         BehaviorUtility.getInstance().addEvent(FinanceListManagerV22.this.activity, "OddFinanceListManagerClickTitle");
         // Sized from groupNames, so groupNames must be non-null before the title is tapped.
         FinanceListManagerV22.this.decodedGroupNames = new String[FinanceListManagerV22.this.groupNames.length];
         final String[] titles;
         // Editable groups show the decoded names; otherwise the raw groupNames are shown
         // unchanged.
         if (FinanceListManagerV22.this.primaryDataSource.isGroupEditable(FinanceListManagerV22.this.activity)) {
            int count;
            // The count prefers encodedGroupNames and falls back to groupNames, then to zero when
            // neither is set.
            if (FinanceListManagerV22.this.encodedGroupNames != null) {
               count = FinanceListManagerV22.this.encodedGroupNames.length;
            } else if (FinanceListManagerV22.this.groupNames != null) {
               count = FinanceListManagerV22.this.groupNames.length;
            } else {
               count = 0;
            }

            for (int i = 0; i < count; ++i) {
               try {
                  // With no ':' indexOf gives -1 and substring starts at 0, so the whole entry is
                  // decoded, e.g. "abc" stays "abc".
                  int separator = FinanceListManagerV22.this.encodedGroupNames[i].indexOf(":");
                  FinanceListManagerV22.this.decodedGroupNames[i] = URLDecoder.decode(FinanceListManagerV22.this.encodedGroupNames[i].substring(separator + 1, FinanceListManagerV22.this.encodedGroupNames[i].length()), "UTF-8");
               } catch (UnsupportedEncodingException e) {
                  // Any decode failure, including a malformed % escape, falls back to the raw name
                  // at the same index so the picker still has a label.
                  e.printStackTrace();
                  FinanceListManagerV22.this.decodedGroupNames[i] = FinanceListManagerV22.this.groupNames[i];
               } catch (Exception e) {
                  e.printStackTrace();
                  FinanceListManagerV22.this.decodedGroupNames[i] = FinanceListManagerV22.this.groupNames[i];
               }
            }

            // Only the first five groups carry encoded names
            if (FinanceListManagerV22.this.groupNames.length > 5) {
               for (int i = 5; i < FinanceListManagerV22.this.groupNames.length; ++i) {
                  FinanceListManagerV22.this.decodedGroupNames[i] = FinanceListManagerV22.this.groupNames[i];
               }
            }

            titles = FinanceListManagerV22.this.decodedGroupNames;
         } else {
            titles = FinanceListManagerV22.this.groupNames;
         }

         // Loaded lazily because the picker may open before anything else has needed the layout
         // strings.
         if (FinanceListManagerV22.this.layoutProperties == null) {
            FinanceListManagerV22.this.layoutProperties = AppConfigHelper.loadLayoutProperties(FinanceListManagerV22.this.activity);
         }

         // One of two picker titles is chosen by isCustom.
         String title = FinanceListManagerV22.this.isCustom ? "自選群組選單" : "類別選擇";
         DratetoDialog.DialogBuilder.ItemSelectListener selectListener = new DratetoDialog.DialogBuilder.ItemSelectListener() {
            @Override
            public boolean onSelect(int position) {
               // Records the chosen group one-based, e.g. position 0 is logged as "1".
               BehaviorUtility.getInstance().addSimpleEvent("OddFinanceList", "grp_id", String.valueOf(position + 1));
               // Picking the group already shown returns true without any reload or push change.
               if (position == FinanceListManagerV22.this.groupIndex) {
                  return true;
               }
               // These four steps run before the cache and blocked checks, so even those early
               // exits leave push cancelled and custom mode on.
               FinanceListManagerV22.this.groupIndex = position;
               FinanceListManagerV22.this.cancelPushSubscription();
               NetworkManager.getInstance().removePushListener(FinanceListManagerV22.this.pushListener);
               // Passing false writes Custom=true and clears the extra cloud fields in
               // configBundle.
               FinanceListManagerV22.this.setCustomMode(false);
               if (FinanceListManagerV22.this.groupCache != null && FinanceListManagerV22.this.groupCache.get(titles[position]) != null) {
                  return false;
               }
               // isGroupBlocked is a hook that returns false here; a subclass can refuse a group,
               // and the picker then just closes.
               if (FinanceListManagerV22.this.isGroupBlocked(titles[position])) {
                  if (FinanceListManagerV22.this.groupDialog != null && FinanceListManagerV22.this.groupDialog.isShowing()) {
                     FinanceListManagerV22.this.groupDialog.dismiss();
                  }

                  return true;
               }
               // Refresh is disabled and isDataReady cleared first so pushHandler ignores late
               // pushes for the old group during the reload.
               FinanceListManagerV22.this.manager.setRefreshEnabled(false);
               FinanceListManagerV22.this.isDataReady = false;
               FinanceListManagerV22.this.groupId = FinanceListManagerV22.this.groupIds[position];
               FinanceListManagerV22.this.manager.getListView().setSortField(FinanceListManagerV22.this.groupId, FinanceListManagerV22.this.groupIds);
               // Persists the new group so a later visit can start on it.
               SqliteCacheUtil.save(FinanceListManagerV22.this.activity, "GID_" + CommonInfo.appVersion + "_" + CommonInfo.token, FinanceListManagerV22.this.groupId);
               FinanceListManagerV22.this.shareName = FinanceListManagerV22.this.getGroupName(FinanceListManagerV22.this.groupId);
               FinanceListManagerV22.this.uiHandler.sendEmptyMessage(MSG_SET_TITLE);
               FinanceListManagerV22.this.manager.getListView().setEditable(false);
               // Rows and columns are emptied and redrawn before loading, so old quotes vanish
               // while the new group loads.
               FinanceListManagerV22.this.stockItems.clear();
               FinanceListManagerV22.this.stockDataList.clear();
               FinanceListManagerV22.this.manager.getListView().setStockItems(FinanceListManagerV22.this.stockItems);
               FinanceListManagerV22.this.manager.getListView().setColumns(new String[0]);
               FinanceListManagerV22.this.uiHandler.sendEmptyMessage(MSG_REFRESH_LIST);
               FinanceListManagerV22.this.uiHandler.sendEmptyMessage(MSG_SHOW_LOADING);
               FinanceListManagerV22.this.manager.getListView().setLoadingIndicator(true);
               // Custom groups reload their codes from the saved bundle; other groups ask the
               // server for the list through queryDefaultStocks.
               if (FinanceListManagerV22.this.isCustom) {
                  FinanceListManagerV22.this.setDefault2(SET_DEFAULT_SWITCH);
               } else {
                  FinanceListManagerV22.this.groupId = FinanceListManagerV22.this.groupIds[position];
                  FinanceListManagerV22.this.stockCodes = new String[0];
                  FinanceListManagerV22.this.stockItems.clear();
                  FinanceListManagerV22.this.stockDataList.clear();
                  FinanceListManagerV22.this.manager.getListView().setSortField(FinanceListManagerV22.this.groupId, FinanceListManagerV22.this.groupIds);
                  FinanceListManagerV22.this.manager.getListView().setStockItems(FinanceListManagerV22.this.stockItems);
                  FinanceListManagerV22.this.manager.getListView().setColumns(FinanceListManagerV22.this.stockCodes);
                  FinanceListManagerV22.this.uiHandler.sendEmptyMessage(MSG_REFRESH_LIST);
                  FinanceListManagerV22.this.uiHandler.sendEmptyMessage(MSG_SHOW_LOADING);
                  FinanceListManagerV22.this.queryDefaultStocks();
               }

               FinanceListManagerV22.this.manager.getListView().isPositionValid(position);
               if (FinanceListManagerV22.this.groupDialog != null && FinanceListManagerV22.this.groupDialog.isShowing()) {
                  FinanceListManagerV22.this.groupDialog.dismiss();
               }

               ((FinanceListImpl) FinanceListManagerV22.this.manager.getListView()).setOnGroupClickListener(null);
               return true;
            }
         };
         // The dialog gets the titles, groupMembers, the select listener and the per-item
         // listeners; the dialog's own code decides what a false return from onSelect does.
         FinanceListManagerV22.this.groupDialog = DialogHelper.createListDialog(FinanceListManagerV22.this.activity, title, titles, FinanceListManagerV22.this.groupMembers, true, selectListener, FinanceListManagerV22.this.listItemListeners, useMainActivityDialog);
         if (useMainActivityDialog) {
            ((MainActivity) FinanceListManagerV22.this.activity).configureDialog(FinanceListManagerV22.this.groupDialog, dialogMode);
         }

         FinanceListManagerV22.this.groupDialog.show();
      }
   };
   protected boolean isExtraCloud = false;
   protected HashMap<String, ArrayList<String>> groupMembers = new HashMap<>();
   /**
    * Receives push traffic once queryOddStock2 has registered it: onNotice for text notices,
    * onPayload for binary quote updates.
    */
   protected ResponseHandler pushListener = new ResponseHandler() {
      @Override
      public void onNotice(String topic, String content) {
         // Every notice is shown to the user before any parsing, so a malformed notice is still
         // displayed.
         FinanceListManagerV22.this.functionHost.showAlert(FinanceListManagerV22.this.activity, content);
         try {
            // The code is the seventh "@@" field of the second ";" part, e.g.
            // "x;a@@b@@c@@d@@e@@f@@2330" yields "2330"; a shorter notice throws and is only
            // printed.
            String[] fields = content.split(";")[1].split("@@");
            if (FinanceListManagerV22.this.manager.isActive() && FinanceListManagerV22.this.containsStock(fields[6])) {
               FinanceListManagerV22.this.uiHandler.sendEmptyMessage(MSG_PUSH_DATA);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      @Override
      public void onPayload(String topic, String content, byte[] data) {
         // Runs on the push callback thread; only the first parsed item is used, and the merge is
         // posted to the UI thread where pendingItems and isSorting are read.
         final STKItem item = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, AppConfigHelper.copyAll(data)).items.get(0);
         FinanceListManagerV22.this.uiHandler.post(new Runnable() {
            @Override
            public void run() {
               // Push updates wait in the queue while sorting or while older updates are pending
               if (!FinanceListManagerV22.this.isSorting && FinanceListManagerV22.this.pendingItems.isEmpty()) {
                  // Applied right away when nothing is queued; anything queued stays until the
                  // next MSG_SYNC_DATA drains it, which keeps pushes in arrival order.
                  FinanceListManagerV22.this.updateStockItem(item);
                  return;
               }
               FinanceListManagerV22.this.pendingItems.add(item);
            }
         });
      }
   };
   /**
    * Created with the looper of the thread that builds the fragment; handleMessage returns false,
    * so the Handler's own empty handleMessage also runs.
    */
   protected Handler uiHandler = new Handler(new Handler.Callback() {
      @Override
      public boolean handleMessage(Message message) {
         // Messages that arrive while paused are dropped, not deferred, so a paused fragment
         // misses refreshes and queries posted in that time.
         if (FinanceListManagerV22.this.paused) {
            return false;
         }
         switch (message.what) {
            // Closes the update batch opened by showLoading, rebinds the rows, hides loading, then
            // hands any pushes queued during loading to the executor.
            case MSG_SYNC_DATA:
               FinanceListManagerV22.this.manager.getListView().endUpdate();
               FinanceListManagerV22.this.manager.getListView().setStockItems(FinanceListManagerV22.this.stockItems);
               FinanceListManagerV22.this.manager.getListView().setLoadingIndicator(false);
               FinanceListManagerV22.this.dequeuePending();
               break;
            case MSG_PUSH_DATA:
               // Reads the PUSH_DATA bundle from the shared extras store, so whatever wrote it
               // must do so before this message is handled.
               FinanceListManagerV22.this.manager.getListView().restoreState(app.events.SettingsStore.extras.getBundle("PUSH_DATA"));
               FinanceListManagerV22.this.manager.getListView().setLoadingIndicator(false);
               break;
            case MSG_SHOW_LOADING:
               FinanceListManagerV22.this.manager.getListView().setLoadingIndicator(true);
               break;
            // Guarded because subclasses may post this before manager exists.
            case MSG_REFRESH_LIST:
               if (FinanceListManagerV22.this.manager != null) {
                  FinanceListManagerV22.this.manager.getListView().beginUpdate();
                  FinanceListManagerV22.this.manager.getListView().setStockItems(FinanceListManagerV22.this.stockItems);
                  FinanceListManagerV22.this.manager.getListView().endUpdate();
               }
               break;
            case MSG_HIDE_LOADING:
               if (FinanceListManagerV22.this.manager != null) {
                  FinanceListManagerV22.this.manager.getListView().setLoadingIndicator(false);
               }
               break;
            case MSG_SET_DEFAULT:
               FinanceListManagerV22.this.setDefault2(SET_DEFAULT_INIT);
               break;
            // Copies isRequesting to the host at the moment the message is handled, not when it
            // was posted.
            case MSG_SET_HOST_LOADING:
               FinanceListManagerV22.this.functionHost.setLoading(FinanceListManagerV22.this.isRequesting);
               break;
            // Closes any progress first; a null obj shows an empty toast.
            case MSG_SHOW_TOAST:
               FinanceListManagerV22.this.functionHost.dismissProgress();
               Toast.makeText(FinanceListManagerV22.this.activity, message.obj != null ? message.obj.toString() : "", Toast.LENGTH_SHORT).show();
               break;
            // Shows the no-match alert with strings from layoutProperties, falling back to a
            // built-in close label.
            case MSG_NO_MATCH_DIALOG:
               FinanceListManagerV22.this.functionHost.dismissProgress();
               DialogHelper.createAlertDialog(FinanceListManagerV22.this.activity, android.R.drawable.ic_dialog_alert, FinanceListManagerV22.this.layoutProperties.getProperty("MSG_NOTIFICATION", ""), FinanceListManagerV22.this.layoutProperties.getProperty("ADD_CUSTOM_NO_MATCH_DATA", ""), FinanceListManagerV22.this.layoutProperties.getProperty("CLOSE", "關閉"), new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                     dialog.dismiss();
                  }
               }, false).show();
               break;
            // Besides showing the timeout dialog, it removes every pending uiHandler message,
            // including delayed queries and the delayed hide-loading.
            case MSG_TIMEOUT:
               FinanceListManagerV22.this.functionHost.dismissProgress();
               DialogHelper.createMessageDialog(FinanceListManagerV22.this.activity, FinanceListManagerV22.this.layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"), null).show();
               FinanceListManagerV22.this.uiHandler.removeCallbacksAndMessages(null);
               break;
            case MSG_QUERY_STOCK:
               AppLog.log("HANDLER_QUERY_STOCK");
               // obj is cast without a type check, so posters must send an ArrayList of StockData
               // or null.
               ArrayList list = (ArrayList) message.obj;
               if (list == null) {
                  list = FinanceListManagerV22.this.stockDataList;
               }

               // Passes true so the columns are always rebuilt from the filtered response.
               FinanceListManagerV22.this.queryCustomStock2(list, true);
               break;
            case MSG_SET_TITLE:
               FinanceListManagerV22.this.updateTitleView(FinanceListManagerV22.this.shareName);
               break;
            case MSG_SEND_TELEGRAM:
               FinanceListManagerV22.this.sendTelegram2();
               break;
            case MSG_QUERY_ODD_STOCK:
               // Hands the filtered list to the odd-lot query; queryOddStock2 replaces
               // stockDataList with it.
               FinanceListManagerV22.this.queryOddStock2((ArrayList) message.obj);
               break;
            case MSG_UPDATE_ITEMS:
               FinanceListManagerV22.this.manager.getListView().setColumns(FinanceListManagerV22.this.stockCodes);
               FinanceListManagerV22.this.manager.getListView().setStockItems(FinanceListManagerV22.this.stockItems);
               FinanceListManagerV22.this.manager.getListView().setLoadingIndicator(false);
               break;
            default:
               break;
         }

         return false;
      }
   });
   /**
    * message.what carries the row position and obj the pushed item (not the merged one), which
    * updateItem applies to that row.
    */
   private Handler pushHandler = new Handler(new Handler.Callback() {
      @Override
      public boolean handleMessage(Message message) {
         // Pushes before the odd-lot load completes are dropped here, and exceptions from
         // updateItem are swallowed, logged only in debug mode.
         if (FinanceListManagerV22.this.isDataReady) {
            int position = message.what;
            STKItem item = (STKItem) message.obj;

            try {
               FinanceListManagerV22.this.manager.getListView().updateItem(position, item, true);
            } catch (Exception e) {
               if (debugEnabled) {
                  Log.e("Drateto", "Exception on handle push data!", e);
               }
            }
         }

         return true;
      }
   });
   /**
    * Returning true consumes group clicks, so groups neither expand nor collapse.
    */
   private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
      @Override
      public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
         return true;
      }
   };
   /**
    * Installed on the list view in onCreate; it routes list actions 1 to 8 to the handlers below,
    * with 4 and 5 ignored.
    */
   ItemActionListener eventListener;

   /**
    * The listener is built in the constructor so it exists before onCreate installs it; it reads
    * fields only when an action fires.
    */
   public FinanceListManagerV22() {
      this.eventListener = new ItemActionListener() {
         @Override
         public void onAction(int action, Bundle bundle, final Object view) {
            if (action == 1) {
               AppLog.log("FinanceEventImpl.ACTION_LAYOUT_COMPLETE");
            } else {
               int functionIndex = 0;
               if (action == 2) {
                  // ItemPosition indexes stockItems directly, so the list must not have changed
                  // length since the tap.
                  int position = bundle.getInt("ItemPosition");
                  (new SettingsStore(FinanceListManagerV22.this.activity)).initDefault();
                  // detailMode chooses which menu-code list is searched for "OddLot"; modes other
                  // than 0, 1 and 2 find nothing.
                  int mode = CommonInfo.detailMode;
                  // Breaking out of the block keeps functionIndex at the match; falling through
                  // sets -1, e.g. {"Quote","OddLot"} gives 1, and a list without it gives -1.
                  findOddLot:
                  {
                     if (mode == 0) {
                        STKItem item = FinanceListManagerV22.this.stockItems.get(position);
                        String[] functions = AppConfigHelper.getMenuCodes(FinanceListManagerV22.this.activity, item.type, item.code, item.marketType);
                        for (; functionIndex < functions.length; functionIndex++) {
                           if (functions[functionIndex].equalsIgnoreCase("OddLot")) {
                              break findOddLot;
                           }
                        }
                     } else if (mode == 1) {
                        String[] functions = StockAppUtils.getV1NewDefaultFunctions(FinanceListManagerV22.this.activity, FinanceListManagerV22.this.stockItems.get(position));
                        for (; functionIndex < functions.length; functionIndex++) {
                           if (functions[functionIndex].equalsIgnoreCase("OddLot")) {
                              break findOddLot;
                           }
                        }
                     } else if (mode == 2) {
                        String[] functions = StockAppUtils.getPropertyFunctions(FinanceListManagerV22.this.activity, FinanceListManagerV22.this.stockItems.get(position), "STOCK_DETAIL_FRAME_V2_NEW_DOWN_DEFAULT_FUNCTIONS");
                        for (; functionIndex < functions.length; functionIndex++) {
                           if (functions[functionIndex].equalsIgnoreCase("OddLot")) {
                              break findOddLot;
                           }
                        }
                     }
                     functionIndex = -1;
                  }

                  Bundle event = new Bundle();
                  event.putString("FunctionType", "EventManager");
                  event.putString("FunctionEvent", "StockDetail");
                  Bundle config = new Bundle();
                  // Rows carrying an error stop here with no navigation and no toast.
                  if (FinanceListManagerV22.this.stockItems.get(position).error != null) {
                     return;
                  }
                  // The whole list and the tapped position are sent, so the detail screen can page
                  // through the other rows; a -1 index only adds a toast and navigation still
                  // happens.
                  config.putParcelableArrayList("ItemSet", FinanceListManagerV22.this.stockItems);
                  config.putBoolean("isOddFinanceList", true);
                  if (functionIndex == -1) {
                     ToastUtil.show(FinanceListManagerV22.this.activity, "不支援零股詳細報價功能!");
                  }

                  config.putInt("ItemPosition", position);
                  event.putBundle("Config", config);
                  FinanceListManagerV22.this.functionHost.loadState(event);
               } else if (action != 5 && action != 4) {
                  if (action == 3) {
                     // Setting ENABLE_LONGCLICK_SUBMENU to "N" turns the long-press menu off; any
                     // other value keeps it.
                     if (FinanceListManagerV22.this.stringProperties.getProperty("ENABLE_LONGCLICK_SUBMENU", "").equals("N")) {
                        return;
                     }

                     final int position = bundle.getInt("ItemPosition");
                     final STKItem item = FinanceListManagerV22.this.stockItems.get(position);
                     // These flags tell the popup and the action handler what kind of list the
                     // item came from.
                     FinanceListManagerV22.this.configBundle.putBoolean("isOtherGroup", FinanceListManagerV22.this.isOtherGroupAllowed());
                     FinanceListManagerV22.this.configBundle.putBoolean("isOddFinanceList", true);
                     PopupHelper.showStockLongPressMenu(FinanceListManagerV22.this.activity, item, FinanceListManagerV22.this.functionHost, FinanceListManagerV22.this.configBundle);
                     // The tapped view is cast to ImageView when a menu item is chosen, so
                     // long-press actions must come from an ImageView row.
                     PopupHelper.setItemClickListener(new OnValueChangedListener() {
                        @Override
                        public void onValueChanged(String value, int index) {
                           StockAppUtils.handleItemAction(FinanceListManagerV22.this.activity, FinanceListManagerV22.this.groupId, value, position, FinanceListManagerV22.this.configBundle, null, null, FinanceListManagerV22.this.stockItems, FinanceListManagerV22.this.functionHost, item, (ImageView) view);
                        }
                     });
                  } else if (action == 6) {
                     // PagePosition indexes both groupIds and groupNames and must be within their
                     // bounds.
                     int page = bundle.getInt("PagePosition");
                     AppLog.log("FinanceEventImpl.ACTION_GROUP_CHANGE == Gid=" + page);
                     // Push is dropped before the switch so quotes for the old group stop
                     // arriving.
                     FinanceListManagerV22.this.cancelPushSubscription();
                     NetworkManager.getInstance().removePushListener(FinanceListManagerV22.this.pushListener);
                     // Hook for subclasses; empty here.
                     FinanceListManagerV22.this.onGroupChangeHook();
                     FinanceListManagerV22.this.isDataReady = false;
                     FinanceListManagerV22.this.groupId = FinanceListManagerV22.this.groupIds[page];
                     FinanceListManagerV22.this.groupIndex = page;
                     FinanceListManagerV22.this.manager.getListView().setSortField(FinanceListManagerV22.this.groupId, FinanceListManagerV22.this.groupIds);
                     SqliteCacheUtil.save(FinanceListManagerV22.this.activity, "GID_" + CommonInfo.appVersion + "_" + CommonInfo.token, FinanceListManagerV22.this.groupId);
                     // Unlike the title picker, this takes the name straight from groupNames at
                     // the page index.
                     FinanceListManagerV22.this.shareName = FinanceListManagerV22.this.groupNames[page];
                     ((TextView) FinanceListManagerV22.this.actionBarView.findViewById(ViewIds.actionbar_title)).setText(FinanceListManagerV22.this.shareName);
                     FinanceListManagerV22.this.uiHandler.sendEmptyMessage(MSG_SET_TITLE);
                     FinanceListManagerV22.this.manager.getListView().setEditable(false);
                     // SET_DEFAULT_SWITCH dismisses the picker and either reloads from the bundle
                     // (custom) or asks the server for the list.
                     FinanceListManagerV22.this.setDefault2(SET_DEFAULT_SWITCH);
                     ((FinanceListImpl) FinanceListManagerV22.this.manager.getListView()).setOnGroupClickListener(null);
                  } else if (action == 7) {
                     // Sorting rewrites stockDataList and stockItems, so pushes are diverted to
                     // pendingItems until the flag drops.
                     FinanceListManagerV22.this.isSorting = true;
                     ArrayList sorted = null;
                     if (FinanceListManagerV22.this.manager != null) {
                        // A tap count of 0 leaves order to stockCodes; 1 passes false as the
                        // sort's third argument and any other count passes true, e.g. 2 gives
                        // true.
                        int tapCount = bundle.getInt("TitleTapCount");
                        String sortTag = bundle.getString("TitleSortTag");
                        if (tapCount != 0 && FinanceListManagerV22.this.manager.getListView() instanceof FinanceListImpl) {
                           sorted = ((FinanceListImpl) FinanceListManagerV22.this.manager.getListView()).sortItems(FinanceListManagerV22.this.selectItemsByCodes(), sortTag, tapCount != 1);
                        }

                        // With sorted null the rows are put back in stockCodes order; otherwise
                        // stockDataList is rebuilt from the sorted items.
                        FinanceListManagerV22.this.updateStockDataList(sorted);
                        // The batch is closed again once the sorted items are set.
                        FinanceListManagerV22.this.manager.getListView().beginUpdate();
                        FinanceListManagerV22.this.manager.getListView().setStockItems(FinanceListManagerV22.this.stockItems);
                        FinanceListManagerV22.this.manager.getListView().endUpdate();
                        FinanceListManagerV22.this.manager.getListView().setLoadingIndicator(false);
                     }

                     FinanceListManagerV22.this.isSorting = false;
                  } else if (action == 8) {
                     // Re-sends the whole-lot quote query for the current rows.
                     FinanceListManagerV22.this.sendTelegram2();
                  }
               }
            }
         }
      };
   }

   /**
    * Linear scan with exact code equality; returns false for a null or empty list.
    */
   private boolean containsStock(String code) {
      if (!this.isNotEmptyList(this.stockDataList)) {
         return false;
      }
      for (StockData data : this.stockDataList) {
         if (data.code.equals(code)) {
            return true;
         }
      }
      return false;
   }

   /**
    * Splits on commas and drops empty pieces and codes isValidStock rejects, e.g. "2330,,X.HK"
    * keeps only 2330 when the excluded-code properties match nothing in it.
    */
   private ArrayList<StockData> parseStockList(String codes) {
      ArrayList<StockData> list = new ArrayList<>();
      if (TextUtils.isEmpty(codes)) {
         return list;
      }
      for (String code : codes.split(",")) {
         if (!TextUtils.isEmpty(code) && this.isValidStock(code)) {
            list.add(new StockData(code));
         }
      }
      return list;
   }

   /**
    * Joins the array with trailing commas and reuses parseStockList; a null or empty array yields
    * an empty list, as both branches parse the same builder.
    */
   private ArrayList<StockData> buildStockList(String[] codes) {
      StringBuilder builder = new StringBuilder();
      if (codes != null && codes.length != 0) {
         for (String code : codes) {
            builder.append(code);
            builder.append(",");
         }

         return this.parseStockList(builder.toString());
      }
      return this.parseStockList(builder.toString());
   }

   /**
    * Each queued item becomes its own task on the single-thread executor, so pushes are merged in
    * the order they were queued.
    */
   private void dequeuePending() {
      AppLog.log("dequeue() == " + this.pendingItems.size());
      if (this.pendingItems.size() > 0) {
         while (!this.pendingItems.isEmpty()) {
            STKItem item = this.pendingItems.poll();
            this.executor.execute(new StockUpdateTask(item));
         }
      }
   }

   /**
    * A null or empty array is returned as it is; otherwise a new array holding only the valid
    * codes, in order, is returned.
    */
   private String[] filterValidCodes(String[] codes) {
      if (codes != null && codes.length != 0) {
         ArrayList<String> list = new ArrayList<>();
         for (String code : codes) {
            if (this.isValidStock(code)) {
               list.add(code);
            }
         }
         codes = list.toArray(new String[0]);
      }
      return codes;
   }

   /**
    * Entries with no item are skipped, so the result is shorter than stockDataList when any item
    * is null.
    */
   private ArrayList<STKItem> extractStockItems() {
      ArrayList<STKItem> list = new ArrayList<>();
      if (this.stockDataList != null && !this.stockDataList.isEmpty()) {
         for (StockData data : this.stockDataList) {
            STKItem item = data.item;
            if (item != null) {
               list.add(item);
            }
         }
      }
      return list;
   }

   /**
    * Walks stockCodes in order and collects the item of each matching entry; a code present twice
    * in stockDataList contributes twice, and null items are included.
    */
   private ArrayList<STKItem> selectItemsByCodes() {
      ArrayList<STKItem> list = new ArrayList<>();
      String[] codes = this.stockCodes;
      if (codes != null && codes.length > 0) {
         for (String code : codes) {
            for (StockData data : this.stockDataList) {
               if (data.code.equals(code)) {
                  list.add(data.item);
               }
            }
         }
      }
      return list;
   }

   /**
    * Returns the first matching position, or -1 when absent or the list is empty.
    */
   private int indexOfStock(String code) {
      if (this.stockDataList.isEmpty()) {
         return -1;
      }
      for (int i = 0; i < this.stockDataList.size(); i++) {
         if (this.stockDataList.get(i).code.equals(code)) {
            return i;
         }
      }
      return -1;
   }

   /**
    * Each code is followed by a comma and, for odd lots, ".OD" first, e.g. 2330 and 0050 give
    * "2330.OD,0050.OD," with the trailing comma kept.
    */
   private String joinStockCodes(ArrayList<StockData> list, boolean oddLot) {
      StringBuilder builder = new StringBuilder();
      if (this.isNotEmptyList(list)) {
         for (StockData data : list) {
            builder.append(data.code);
            if (oddLot) {
               builder.append(".OD");
            }

            builder.append(",");
         }
      }
      return builder.toString();
   }

   /**
    * Joins every code with a trailing comma for the overlay's session call; stockDataList must be
    * non-null.
    */
   private String joinAllCodes() {
      StringBuilder builder = new StringBuilder();
      for (StockData data : this.stockDataList) {
         builder.append(data.code);
         builder.append(",");
      }
      return builder.toString();
   }

   /**
    * Takes the text before ".OD", e.g. "2330.OD" becomes "2330", so odd-lot pushes find their
    * whole-lot row.
    */
   private void updateStockItem(STKItem pushed) {
      String code = pushed.code;
      if (code.contains(".OD")) {
         code = code.substring(0, code.indexOf(".OD"));
      }

      // A code not found leaves the rows untouched; otherwise the push is merged into the existing
      // item in place so fields the push lacks keep their old values.
      if (this.containsStock(code)) {
         int position = this.indexOfStock(code);
         if (position == -1) {
            return;
         }

         // Locks the current stockItems object because this runs both on the UI thread and on the
         // executor thread.
         synchronized (this.stockItems) {
            STKItem item = this.stockItems.get(position);
            StockItemHelper.merge(item, pushed);
            this.stockItems.set(position, item);
            this.stockDataList.get(position).item = item;
            Message message = new Message();
            message.what = position;
            message.obj = pushed;
            this.pushHandler.sendMessage(message);
         }
      }
   }

   private boolean isNotEmptyList(ArrayList<StockData> list) {
      return list != null && !list.isEmpty();
   }

   /**
    * Empties all three collections (a null array becomes an empty one) and redraws an empty list.
    */
   private void resetDefaultList() {
      this.createDefaultStockList(null);
      this.manager.getListView().setColumns(this.stockCodes);
      this.manager.getListView().setStockItems(this.stockItems);
      Message message = Message.obtain(this.uiHandler, MSG_REFRESH_LIST);
      this.uiHandler.sendMessage(message);
   }

   /**
    * Takes the current groupId's codes from the bundle, filters them and rebuilds the lists;
    * unlike resetDefaultList it does not bind stockItems before posting the refresh.
    */
   private void loadDefaultFromBundle(Bundle bundle) {
      this.createDefaultStockList(this.filterValidCodes(bundle.getStringArray(this.groupId)));
      this.manager.getListView().setColumns(this.stockCodes);
      Message message = Message.obtain(this.uiHandler, MSG_REFRESH_LIST);
      this.uiHandler.sendMessage(message);
   }

   /**
    * Matches any code containing ".SH" or ".SZ".
    */
   private boolean isShanghaiOrShenzhen(String code) {
      return code.contains(".SH") || code.contains(".SZ");
   }

   /**
    * True when set at run time through setCustomMode or when the config carries ExtraCloudGroup.
    */
   private boolean isExtraCloudGroup() {
      if (this.isExtraCloud) {
         return true;
      }
      if (this.configBundle.getBoolean("ExtraCloudGroup", false)) {
         return true;
      }
      return false;
   }

   /**
    * A code is excluded when it starts with "*" or contains any comma-separated entry of the
    * 03_Code property.
    */
   private boolean isCode03Excluded(String code) {
      if (code.startsWith("*")) {
         return true;
      }
      String[] excluded = this.stringProperties.getProperty("03_Code").split(",");
      for (String part : excluded) {
         if (code.contains(part)) {
            return true;
         }
      }
      return false;
   }

   /**
    * Matches any code containing ".HK".
    */
   private boolean isHongKong(String code) {
      return code.contains(".HK");
   }

   /**
    * When true onCreate shows the list header.
    */
   private boolean isSpecialGroup() {
      if (this.configBundle.getBoolean("SpecialGroup", false)) {
         return true;
      }
      return false;
   }

   /**
    * Same rule as isCode03Excluded, but with the 04_Code property.
    */
   private boolean isCode04Excluded(String code) {
      if (code.startsWith("*")) {
         return true;
      }
      String[] excluded = this.stringProperties.getProperty("04_Code").split(",");
      for (String part : excluded) {
         if (code.contains(part)) {
            return true;
         }
      }
      return false;
   }

   /**
    * Matches any code containing ".IF".
    */
   private boolean isFutures(String code) {
      return code.contains(".IF");
   }

   /**
    * A code stays only when no rejection applies: "POW" or "OTC" prefixes, Hong Kong, US,
    * Shanghai/Shenzhen, ".IF", and both property lists.
    */
   private boolean isValidStock(String code) {
      return !code.startsWith("POW") && !code.startsWith("OTC") && !this.isHongKong(code) && !this.isUsStock(code) && !this.isShanghaiOrShenzhen(code) && !this.isFutures(code) && !this.isCode03Excluded(code) && !this.isCode04Excluded(code);
   }

   /**
    * Matches "US" anywhere in the code, not only as a suffix.
    */
   private boolean isUsStock(String code) {
      return code.contains("US");
   }

   /**
    * Sends a whole-lot quote query for the plain codes; the reply keeps only odd-lot eligible
    * items and passes the survivors to the odd-lot step.
    */
   private void queryCustomStock2(ArrayList<StockData> list, final boolean refreshCodes) {
      if (this.isNotEmptyList(list)) {
         AppLog.log("queryCustomStock()");
         PublishTelegram telegram = PublishTelegram.getInstance();
         // Cleared as the request goes out; MSG_SET_HOST_LOADING reports this value to the host.
         this.isRequesting = false;
         String codes = this.joinStockCodes(list, false);
         this.handleResultCode(telegram.sendStockQuery("S", QueryBuilder.getInstance().buildCommonStockQuery(codes, null), new Listener() {
            @Override
            public void onMessage(TelegramResponse response) {
               if (FinanceListManagerV22.this.paused) {
                  return;
               }
               if (response.isSuccess()) {
                  AppLog.log("queryCustomStock callback (" + response.func + ") == (START)");
                  StockBatch quote = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, AppConfigHelper.copyAll(response.rawData));
                  if (quote.totalCount > 0) {
                     ArrayList<STKItem> items = new ArrayList<>();
                     ArrayList<String> validCodes = new ArrayList<>();
                     ArrayList<StockData> dataList = new ArrayList<>();

                     for (int i = 0; i < quote.items.size(); ++i) {
                        STKItem item = quote.items.get(i);
                        // Reuses the row already at this index when there is one, so existing
                        // views keep their item object; otherwise the new item itself is used and
                        // no merge is needed.
                        STKItem current = i < FinanceListManagerV22.this.stockItems.size() ? FinanceListManagerV22.this.stockItems.get(i) : item;
                        // Response items are matched to stockDataList by index, so the server must
                        // answer in request order and with no more items than were requested.
                        StockData data = FinanceListManagerV22.this.stockDataList.get(i);
                        // Bit 14 of the product status marks stocks that trade in odd lots
                        if (new BigInteger(TextUtils.isEmpty(item.productStatus) ? "0" : item.productStatus).testBit(14)) {
                           if (current != item) {
                              StockItemHelper.merge(current, item);
                           }
                           items.add(current);
                           validCodes.add(item.code);
                           data.name = item.name;
                           dataList.add(data);
                        }
                     }

                     // True when the filter dropped anything, e.g. 5 requested and 3 kept gives
                     // true, which forces the column rebuild even when refreshCodes is false.
                     boolean changed = FinanceListManagerV22.this.stockDataList.size() != dataList.size();
                     FinanceListManagerV22.this.stockItems = items;
                     FinanceListManagerV22.this.stockDataList = dataList;
                     if (refreshCodes || changed) {
                        FinanceListManagerV22.this.stockCodes = validCodes.toArray(new String[0]);
                        FinanceListManagerV22.this.manager.getListView().setColumns(FinanceListManagerV22.this.stockCodes);
                        FinanceListManagerV22.this.uiHandler.sendEmptyMessage(MSG_REFRESH_LIST);
                        FinanceListManagerV22.this.uiHandler.sendEmptyMessage(MSG_SHOW_LOADING);
                     }

                     // Posted rather than called so the odd-lot query starts after the refresh and
                     // loading messages above are handled.
                     FinanceListManagerV22.this.uiHandler.sendMessage(FinanceListManagerV22.this.uiHandler.obtainMessage(MSG_QUERY_ODD_STOCK, dataList));
                  }
               } else {
                  // A failed reply closes progress and shows the error and result codes with the
                  // server message.
                  FinanceListManagerV22.this.functionHost.dismissProgress();
                  ToastUtil.show(FinanceListManagerV22.this.activity, "整股報價查詢異常；(" + response.errorCode + "," + response.resultCode + ") " + response.message);
               }
            }

            @Override
            public void onDisconnect() {
               // Progress closes even while paused, but the timeout toast is skipped then.
               FinanceListManagerV22.this.functionHost.dismissProgress();
               if (FinanceListManagerV22.this.paused) {
                  return;
               }
               ToastUtil.show(FinanceListManagerV22.this.activity, FinanceListManagerV22.this.layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            }
         }));
      } else {
         // With no codes the query is skipped and only the progress is closed.
         this.functionHost.dismissProgress();
      }
   }

   /**
    * Reached from setDefault2 with a bundle of every group's saved codes; type selects how the
    * current group is loaded.
    */
   private void handleStockCodeBack(Bundle bundle, int type) {
      NetLog.log("StockCodeBack(" + type + ") == Gid is " + this.groupId);
      // Outside custom-list mode the bundle is ignored and the current rows are re-queried,
      // provided marketType is set and the "S" channel is connected.
      if (this.manager.isCustomList()) {
         switch (type) {
            case SET_DEFAULT_INIT:
               this.loadDefaultFromBundle(bundle);
               // An empty group does not query, so loading is only hidden when there are codes to
               // fetch.
               if (this.stockDataList != null && !this.stockDataList.isEmpty()) {
                  this.uiHandler.sendEmptyMessage(MSG_HIDE_LOADING);
                  this.uiHandler.sendEmptyMessage(MSG_QUERY_STOCK);
               }
               break;
            case SET_DEFAULT_RESET:
               if (this.isFirstLoad) {
                  this.isFirstLoad = false;
               }

               this.loadDefaultFromBundle(bundle);
               this.queryCustomStock2(this.stockDataList, true);
               ((FinanceListImpl) this.manager.getListView()).setOnGroupClickListener(null);
               break;
            case SET_DEFAULT_SWITCH:
               if (this.groupDialog != null && this.groupDialog.isShowing()) {
                  this.groupDialog.dismiss();
               }

               ((FinanceListImpl) this.manager.getListView()).setOnGroupClickListener(null);
               // Custom groups load from the bundle; other groups start empty and ask the server
               // for their list.
               if (this.isCustom) {
                  this.loadDefaultFromBundle(bundle);
                  this.queryCustomStock2(this.stockDataList, true);
                  break;
               }
               this.resetDefaultList();
               this.queryDefaultStocks();
               break;
            default:
               break;
         }
      } else if (this.marketType != null && NetworkManager.getInstance().isConnected("S")) {
         this.sendTelegram2();
      }
   }

   /**
    * Asks the server for the odd-lot list of groupId, rebuilds stockCodes and stockDataList from
    * it, then schedules the quote query 100 ms later.
    */
   private void queryDefaultStocks() {
      PublishTelegram telegram = PublishTelegram.getInstance();
      HashMap<String, String> params = new HashMap<>();
      params.put("type", this.groupId);
      String request = QueryBuilder.joinParams("SpPdaStkOddStay", params, true);
      this.functionHost.showLoading();
      telegram.sendStockQuery("S", request, new Listener() {
         @Override
         public void onMessage(TelegramResponse response) {
            if (response.isSuccess()) {
               // Old rows are cleared as soon as a successful reply arrives, before parsing.
               FinanceListManagerV22.this.stockDataList.clear();
               FinanceListManagerV22.this.stockItems.clear();
               ListHolder holder = ParserTelegram.parseListHolder(response.rawData);
               ArrayList<String> codes = new ArrayList<>();
               ArrayList<StockData> dataList = new ArrayList<>();
               // An empty name or no values leaves everything empty; otherwise values from index 1
               // on are read, each split on "_" into code and optional extra info, e.g. "2330_x"
               // gives 2330 and "x".
               if (!TextUtils.isEmpty(holder.name) && !holder.values.isEmpty()) {
                  for (int i = 1; i < holder.values.size(); ++i) {
                     String[] parts = holder.values.get(i).split("_");
                     codes.add(parts[0]);
                     StockData data = new StockData(parts[0]);
                     if (parts.length > 1) {
                        data.setExtraInfo(parts[1]);
                     }

                     dataList.add(data);
                  }
               }

               FinanceListManagerV22.this.stockCodes = codes.toArray(new String[0]);
               FinanceListManagerV22.this.stockDataList = dataList;
               FinanceListManagerV22.this.stockItems = FinanceListManagerV22.this.extractStockItems();
               FinanceListManagerV22.this.manager.getListView().setColumns(FinanceListManagerV22.this.stockCodes);
               FinanceListManagerV22.this.uiHandler.sendEmptyMessage(MSG_REFRESH_LIST);
               FinanceListManagerV22.this.uiHandler.sendEmptyMessage(MSG_SHOW_LOADING);
               Handler handler = FinanceListManagerV22.this.uiHandler;
               // Posted with no obj so the handler queries the stockDataList just built; the 100
               // ms delay lets the refresh messages run first.
               handler.sendMessageDelayed(handler.obtainMessage(MSG_QUERY_STOCK), 100L);
            } else {
               FinanceListManagerV22.this.functionHost.dismissProgress();
               ToastUtil.show(FinanceListManagerV22.this.activity, "(" + response.errorCode + "," + response.resultCode + ") " + response.message);
            }
         }

         @Override
         public void onDisconnect() {
            FinanceListManagerV22.this.functionHost.dismissProgress();
            if (FinanceListManagerV22.this.paused) {
               return;
            }
            ToastUtil.show(FinanceListManagerV22.this.activity, FinanceListManagerV22.this.layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
         }
      });
   }

   /**
    * Replaces stockDataList with the filtered list, queries ".OD" quotes for it, merges them into
    * stockItems by index and subscribes those codes for push.
    */
   private void queryOddStock2(ArrayList<StockData> list) {
      this.stockDataList = list;
      if (this.isNotEmptyList(list)) {
         AppLog.log("queryOddStock()");
         PublishTelegram telegram = PublishTelegram.getInstance();
         this.isRequesting = false;
         String codes = this.joinStockCodes(list, true);
         this.handleResultCode(telegram.sendStockQuery("S", QueryBuilder.getInstance().buildCommonStockQuery(codes, null), new Listener() {
            @Override
            public void onMessage(TelegramResponse response) {
               FinanceListManagerV22.this.functionHost.dismissProgress();
               if (FinanceListManagerV22.this.paused) {
                  return;
               }
               // Success here means both errorCode and resultCode are zero.
               if (response.errorCode == 0 && response.resultCode == 0) {
                  AppLog.log("queryOddStock callback (" + response.func + ") == (START)");
                  StockBatch quote = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, AppConfigHelper.copyAll(response.rawData));
                  if (quote.totalCount > 0) {
                     for (int i = 0; i < quote.items.size(); ++i) {
                        STKItem item = quote.items.get(i);
                        // Reads stockItems by the response index, so stockItems must be at least
                        // as long as the odd-lot reply.
                        STKItem current = FinanceListManagerV22.this.stockItems.get(i);
                        StockData data = FinanceListManagerV22.this.stockDataList.get(i);
                        StockItemHelper.merge(current, item);
                        FinanceListManagerV22.this.stockItems.set(i, current);
                        data.item = current;
                     }

                     FinanceListManagerV22.this.manager.getListView().setStockItems(FinanceListManagerV22.this.stockItems);
                     FinanceListManagerV22.this.uiHandler.sendEmptyMessage(MSG_SYNC_DATA);
                     // Checked first so repeated loads do not register the push listener twice.
                     if (!NetworkManager.getInstance().containsPushListener(FinanceListManagerV22.this.pushListener)) {
                        NetworkManager.getInstance().addPushListener(FinanceListManagerV22.this.pushListener);
                     }

                     PublishTelegram publish = PublishTelegram.getInstance();
                     // Subscribes the same ".OD" codes on the "P" channel that
                     // cancelPushSubscription clears.
                     publish.sendStocksByList("P", FinanceListManagerV22.this.joinStockCodes(FinanceListManagerV22.this.stockDataList, true));
                     FinanceListManagerV22.this.isDataReady = true;
                  }
               } else {
                  ToastUtil.show(FinanceListManagerV22.this.activity, "(" + response.errorCode + "," + response.resultCode + ") " + response.message);
               }
            }

            @Override
            public void onDisconnect() {
               FinanceListManagerV22.this.functionHost.dismissProgress();
               if (FinanceListManagerV22.this.paused) {
                  return;
               }
               ToastUtil.show(FinanceListManagerV22.this.activity, FinanceListManagerV22.this.layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            }
         }));
      } else {
         this.functionHost.dismissProgress();
      }

      // Sent on every path, success or not. After 500 ms it clears the loading state on the list.
      this.uiHandler.sendEmptyMessageDelayed(MSG_HIDE_LOADING, 500L);
   }

   private void setupTitleAppearance() {
   }

   /**
    * With list null the entries are reordered by stockCodes, e.g. codes [B, A] over entries A, B
    * give B, A; otherwise the entries are rebuilt from the given items in their order.
    */
   private void updateStockDataList(List<STKItem> list) {
      int i = 0;
      if (list == null) {
         ArrayList<StockData> ordered = new ArrayList<>();
         String[] codes = this.stockCodes;
         if (codes != null && codes.length > 0) {
            int length = codes.length;
            for (; i < length; ++i) {
               String code = codes[i];
               for (StockData data : this.stockDataList) {
                  if (data.code.equals(code)) {
                     ordered.add(data);
                  }
               }
            }
         }

         this.stockDataList = ordered;
         this.stockItems = this.extractStockItems();
      } else {
         // Cleared in place, so any other holder of this list object sees it empty before it is
         // refilled.
         this.stockDataList.clear();

         for (; i < list.size(); ++i) {
            StockData data = new StockData(list.get(i));
            this.stockDataList.add(data);
         }

         this.stockItems = this.extractStockItems();
      }

      // Builds the code dump only when logging is on.
      if (AppLog.level > 0) {
         StringBuffer buffer = new StringBuffer();
         for (StockData data : this.stockDataList) {
            buffer.append(data.code);
            buffer.append(",");
         }
         AppLog.log("updateStockDataList == " + buffer.toString());
      }
   }

   /**
    * Turns fingerprint handling back on and releases the list view on every resume.
    */
   @Override
   public void onResume() {
      super.onResume();
      FingerprintHelper.getInstance().setEnabled(true);
      this.manager.getListView().release();
   }

   /**
    * The paging counters written here are what onCreate reads back when it gets a saved state.
    */
   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      if (this.manager != null) {
         this.manager.getListView().saveState(outState);
      }

      outState.putInt("total", this.totalCount);
      outState.putInt("count", this.pageCount);
      outState.putInt("len", this.pageLength);
      outState.putInt("startIndex", this.startIndex);
      outState.putInt("totalPage", this.totalPage);
   }

   @Override
   public void onStop() {
      super.onStop();
      // Pauses the list view when the fragment is no longer visible.
      this.manager.getListView().onPause();
   }

   @Override
   protected void setupOverlayViews() {
      // The overlay icon opens a plugin session for every code currently in the list.
      overlayImage.setImageResource(DrawableRes.tendy_info);
      overlayImage.setAlpha(120);
      View.OnClickListener clickInfoListener = new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            String tickers = FinanceListManagerV22.this.joinAllCodes();
            PluginRegistry.actionHandler.openSession(FinanceListManagerV22.this.activity, 0, tickers);
         }
      };
      overlayImage.setOnClickListener(clickInfoListener);
      // 設定定位：右上角
      overlayParams.gravity = Gravity.TOP | Gravity.RIGHT;
      // 設定 Y 軸偏移
      overlayParams.y = 960;
   }

   /**
    * Hook whose value goes into configBundle as isOtherGroup before the long-press menu;
    * subclasses can return true.
    */
   protected boolean isOtherGroupAllowed() {
      return false;
   }

   /**
    * Despite the name, it reloads the current group's codes from the group bundle, redraws the
    * title and starts the quote query; it does nothing while paused.
    */
   @Override
   public void showLoading() {
      NetLog.log("refreshData()");
      if (this.paused) {
         return;
      }
      this.createDefaultStockList(this.filterValidCodes(this.primaryDataSource.getGroupBundle(this.activity).getStringArray(this.groupId)));
      this.shareName = this.getGroupName(this.groupId);
      this.uiHandler.sendEmptyMessage(MSG_SET_TITLE);
      // Opens an update batch that MSG_SYNC_DATA closes once the odd-lot quotes are merged.
      this.manager.getListView().beginUpdate();
      this.uiHandler.sendEmptyMessage(MSG_QUERY_STOCK);
   }

   /**
    * A null array becomes empty, so all three collections are always replaced together and stay
    * consistent.
    */
   protected void createDefaultStockList(String[] codes) {
      AppLog.log("FinanceListManagerV2:createDefaultSTKItemAndPositionList()");
      if (codes == null) {
         codes = new String[0];
      }

      this.stockCodes = codes;
      this.stockDataList = this.buildStockList(codes);
      this.stockItems = new ArrayList<>();
      this.stockItems = this.extractStockItems();
   }

   /**
    * Clears the "P" channel subscription that queryOddStock2 set up.
    */
   protected void cancelPushSubscription() {
      PublishTelegram.getInstance().sendClearMessage("P");
   }

   /**
    * Hook called by the group picker with the chosen title; returning true makes the picker close
    * without switching.
    */
   protected boolean isGroupBlocked(String groupName) {
      return false;
   }

   /**
    * Registered for CALL_CHANGE in onCreateView and unregistered in onDestroyView.
    */
   @Override
   public void onObserved(EnumSet.ObserverType type, Bundle bundle, Bundle extra) {
      if (type == EnumSet.ObserverType.CALL_CHANGE) {
         bundle.getInt("CALL_STATUS_TYPE");
      }
   }

   /**
    * The result comes from groupIndex, so callers update groupIndex before asking for the name.
    */
   protected String getGroupName(String gid) {
      return this.groupNames[this.groupIndex];
   }

   @Override
   public boolean canShowTips() {
      return true;
   }

   /**
    * A count of 0 re-sends the whole-lot query; any other count only closes the progress.
    */
   @Override
   protected void onDataReceived(Record status) {
      if (debugEnabled) {
         Log.d(this.tag, "notifyNetworkStatusChanged=" + status.count);
      }

      if (status.count == 0) {
         this.sendTelegram2();
      } else {
         this.functionHost.dismissProgress();
      }
   }

   /**
    * With an empty back stack, or when the config marks this as the first view, it asks for the
    * menu with Back=false; otherwise it pops the back stack.
    */
   protected void goBack() {
      if (this.getFragmentManager().getBackStackEntryCount() == 0) {
         Bundle bundle = new Bundle();
         bundle.putBoolean("Back", false);
         this.sendEventManagerEvent("Menu", bundle);
      } else if (this.configBundle.getBoolean("firstView", false)) {
         Bundle bundle = new Bundle();
         bundle.putBoolean("Back", false);
         this.sendEventManagerEvent("Menu", bundle);
      } else {
         this.getFragmentManager().popBackStack();
      }
   }

   /**
    * Ignored while paused; outside custom-list mode request 101 opens the add-custom screen with
    * the rows, REQUEST_PUSH restores list state, and any other case opens the add-custom dialog.
    */
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      if (this.paused) {
         return;
      }
      if (!this.manager.isCustomList() && requestCode == 101) {
         // Guards the add-custom screen before the first load has created stockItems.
         if (this.stockItems == null) {
            ToastUtil.show(this.activity, this.layoutProperties.getProperty("DATA_LOADING_PLEASE_WAIT"));
            return;
         }

         Bundle event = new Bundle();
         event.putString("FunctionType", "EventManager");
         event.putString("FunctionEvent", "AddCustomList");
         Bundle config = new Bundle();
         config.putParcelableArrayList("ItemSet", this.stockItems);
         event.putBundle("Config", config);
         this.functionHost.loadState(event);
      } else if (requestCode == REQUEST_PUSH) {
         Bundle pushData = app.events.SettingsStore.extras.getBundle("PUSH_DATA");
         this.manager.getListView().restoreState(pushData);
         this.manager.getListView().setLoadingIndicator(false);
      } else {
         AddCustomDialog.show3(this.activity, new AddCustomDialog.Callback() {
            @Override
            public void onResult(ArrayList<STKItem> items) {
               Bundle event = new Bundle();
               event.putString("FunctionType", "EventManager");
               event.putString("FunctionEvent", "AddCustomList");
               Bundle config = new Bundle();
               config.putParcelableArrayList("ItemSet", items);
               event.putBundle("Config", config);
               FinanceListManagerV22.this.functionHost.loadState(event);
            }

            @Override
            public void onError() {
               FinanceListManagerV22.this.functionHost.showLoading();
            }

            @Override
            public void onDismiss() {
               FinanceListManagerV22.this.functionHost.dismissProgress();
            }
         });
      }
   }

   @Override
   public void handleMessage(Message message) {
   }

   /**
    * Sizes the row and text layouts from the screen, loads both property sets, creates the push
    * queue and executor, reads the group config and prepares the list controller before
    * onCreateView.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      float width = DisplayUtil.getWidth(this.activity);
      float height = DisplayUtil.getHeight(this.activity);
      FinanceRowLayout.initHeights(this.activity, width, height);
      FinanceDataLayout.initHeights(this.activity, width, height);
      FinanceTextView.setDefaultSizes(this.activity, width, height);
      this.layoutProperties = AppConfigHelper.loadLayoutProperties(this.activity);
      this.stringProperties = AppConfigHelper.loadStringProperties(this.activity);
      // Both the queue and the executor must exist before any push payload can arrive.
      this.pendingItems = new ArrayDeque<>(100);
      this.executor = Executors.newSingleThreadScheduledExecutor();
      this.stockDataList = this.parseStockList(this.configBundle.getString("Stocks", ""));
      this.isCustom = this.configBundle.getBoolean("Custom", false);
      this.groupIds = this.configBundle.getStringArray("GroupCodeArray");
      this.groupNames = this.configBundle.getStringArray("GroupNameArray");
      // The config's position and FunctionCode give the starting group, but a saved state replaces
      // both below.
      this.groupIndex = this.configBundle.getInt("position");
      this.groupId = this.configBundle.getString("FunctionCode");
      if (this.manager == null) {
         this.manager = new FinanceListController(this.activity, true);
         this.manager.setMode(0);
      }

      this.manager.setCustomList(this.isCustom);
      this.manager.setRefreshEnabled(false);
      this.manager.setExtraCloudGroup(this.isExtraCloudGroup());
      this.manager.getListView().setListener(this.eventListener);
      this.manager.getListView().setPushEnabled(true);
      if (this.isSpecialGroup()) {
         this.manager.getListView().setHeaderVisible(true);
      }

      // The config key is read exactly as spelled; 0 means no saved scroll position.
      if (this.configBundle.getInt("LastPostion", 0) != 0) {
         this.manager.getListView().setSelectedPosition(this.configBundle.getInt("LastPostion", 0));
      }

      // Runs after the listener and flags are set so the list view initializes with them.
      this.manager.getListView().init(this.activity, savedInstanceState);
      Activity host = this.activity;
      // The host gets an empty sync callback only when it implements CloudSyncOperations.
      if (host instanceof CloudSyncOperations) {
         ((CloudSyncOperations) host).setCallback(new CloudSyncResult() {});
      }

      // On a fresh start the lists and counters reset and the page length comes from the ListCount
      // property, which must parse as an int or onCreate throws.
      if (savedInstanceState == null) {
         this.stockDataList = new ArrayList<>();
         this.totalCount = 0;
         this.pageCount = 0;
         this.totalPage = 0;
         String listCount;
         try {
            listCount = this.stringProperties.getProperty("ListCount");
         } catch (Exception e) {
            listCount = (String) this.stringProperties.get("ListCount");
         }

         this.pageLength = Integer.parseInt(listCount);
         this.startIndex = 0;
      } else {
         // On restore the counters, group, rows and data list come from the saved bundle instead
         // of the config.
         this.totalCount = savedInstanceState.getInt("total");
         this.pageCount = savedInstanceState.getInt("count");
         this.pageLength = savedInstanceState.getInt("len");
         this.startIndex = savedInstanceState.getInt("startIndex");
         this.totalPage = savedInstanceState.getInt("totalPage");
         this.stockDataList = (ArrayList) savedInstanceState.getParcelable("stockDataList");
         this.groupIndex = savedInstanceState.getInt("position");
         this.groupId = savedInstanceState.getString("gid");
         this.groupIds = savedInstanceState.getStringArray("gidArray");
         this.stockItems = savedInstanceState.getParcelableArrayList("itemData");
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Set before super.onCreateView, which reads it.
      this.shouldRegister = true;
      super.onCreateView(inflater, container, savedInstanceState);
      this.functionHost.resetState();
      this.functionHost.setCancelable(true);
      // The observer is registered here and removed in onDestroyView, keeping the pair tied to the
      // view's life.
      app.events.SettingsStore.helper.register(this, EnumSet.ObserverType.CALL_CHANGE);
      (new SettingsStore(this.activity)).initDefault();
      // Only custom groups make the list visible at once.
      if (this.isCustom) {
         this.manager.getListView().setVisible(true);
      } else {
         this.manager.getListView().setVisible(false);
      }

      // Extra cloud groups take market type and title from the config and only query in list modes
      // 3 or 4.
      if (this.isExtraCloudGroup()) {
         this.functionHost.showLoading();
         this.manager.getListView().setSortField(this.groupId, this.groupIds);
         this.marketType = this.configBundle.getString("MarketType", "");
         this.shareName = this.configBundle.getString("ShareName", "");
         this.manager.getListView().attachToContainer(container);
         this.uiHandler.sendEmptyMessage(MSG_REFRESH_LIST);
         if (this.manager.getMode() == 3 || this.manager.getMode() == 4) {
            this.sendTelegram2();
         }
      } else if (this.isCustom) {
         this.setDefault2(SET_DEFAULT_INIT);
         this.manager.getListView().setSortField(this.groupId, this.groupIds);
         this.manager.getListView().attachToContainer(container);
      } else {
         // Makes sure stockItems exists before it is cleared and the server list query runs.
         if (this.stockItems == null) {
            this.stockItems = new ArrayList<>();
         }

         this.stockItems.clear();
         this.queryDefaultStocks();
         this.functionHost.showLoading();
         this.manager.getListView().setSortField(this.groupId, this.groupIds);
         this.manager.getListView().attachToContainer(container);
      }

      // the list's rows are bound once attachToContainer has made the list
      this.manager.getListView().showEmptyView();
      this.getActionBar().show();
      this.getActionBar().setDisplayOptions(16);
      this.dp30 = DisplayUtil.dpToPx(this.activity, 30);
      this.actionBarView = inflater.inflate(LayoutIds.actionbar_finance_list_manager_v2, container, false);
      TextView titleView = (TextView) this.actionBarView.findViewById(ViewIds.actionbar_title);
      this.actionBarView.findViewById(ViewIds.actionbar_edit).setVisibility(8);
      this.actionBarView.findViewById(ViewIds.actionbar_mode).setVisibility(8);
      // Extra cloud groups get a down-arrow title fitted to a third of the screen width that opens
      // the group picker.
      if (this.isExtraCloudGroup()) {
         Drawable arrow = this.activity.getResources().getDrawable(DrawableRes.b_btn_actionbar_down_n);
         if (arrow != null) {
            arrow.setBounds(0, 0, DisplayUtil.dpToPx(this.activity, 25), DisplayUtil.dpToPx(this.activity, 25));
            titleView.setCompoundDrawablePadding(DisplayUtil.dpToPx(this.activity, 5));
            titleView.setCompoundDrawables(null, null, arrow, null);
         }

         DisplayUtil.setAutoText(titleView, this.shareName, (int) DisplayUtil.getWidth(this.activity) / 3, DisplayUtil.dpToPx(this.activity, 15));
         this.setupTitleAppearance();
         titleView.setOnClickListener(this.titleClickListener);
      } else {
         this.onGroupChangeHook();
         // When groupId is not one of groupIds the first group is used, saved and reloaded with
         // SET_DEFAULT_RESET; groupIds must be non-null and non-empty.
         if (Arrays.asList(this.groupIds).contains(this.groupId)) {
            this.shareName = this.getGroupName(this.groupId);
            this.updateTitleView(this.shareName);
         } else {
            this.manager.setRefreshEnabled(false);
            this.manager.setCustomList(true);
            this.isDataReady = false;
            this.groupId = this.groupIds[0];
            this.manager.getListView().setSortField(this.groupId, this.groupIds);
            SqliteCacheUtil.save(this.activity, "GID_" + CommonInfo.appVersion + "_" + CommonInfo.token, this.groupId);
            this.shareName = this.getGroupName(this.groupId);
            this.updateTitleView(this.shareName);
            this.isRequesting = false;
            this.setDefault2(SET_DEFAULT_RESET);
            ((FinanceListImpl) this.manager.getListView()).setOnGroupClickListener(null);
         }

         // The arrow is sized to 25 dp with 5 dp padding so the title looks tappable.
         Drawable arrow = this.activity.getResources().getDrawable(DrawableRes.b_btn_actionbar_down_n);
         if (arrow != null) {
            arrow.setBounds(0, 0, DisplayUtil.dpToPx(this.activity, 25), DisplayUtil.dpToPx(this.activity, 25));
            titleView.setCompoundDrawablePadding(DisplayUtil.dpToPx(this.activity, 5));
            titleView.setCompoundDrawables(null, null, arrow, null);
         }

         titleView.setOnClickListener(this.titleClickListener);
         isLoaded = true;
      }

      // Back drops the push subscription and all pending handler work before leaving, so no queued
      // message touches the list after navigation.
      DratetoActionBarButton backButton = (DratetoActionBarButton) this.actionBarView.findViewById(ViewIds.actionbar_left);
      backButton.setText(this.layoutProperties.getProperty("BACK", "返回"));
      backButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            FinanceListManagerV22.this.cancelPushSubscription();
            FinanceListManagerV22.this.uiHandler.removeCallbacksAndMessages(null);
            FinanceListManagerV22.this.pushHandler.removeCallbacksAndMessages(null);
            FinanceListManagerV22.this.goBack();
         }
      });
      // The custom action bar is installed last, after every title and button handler is set.
      this.getActionBar().setCustomView(this.actionBarView);
      return this.manager.getListView().getView();
   }

   /**
    * Undoes onCreateView: unregisters the observer, clears push and pending messages, destroys the
    * list view and marks the next view as needing a refresh.
    */
   @Override
   public void onDestroyView() {
      super.onDestroyView();
      app.events.SettingsStore.helper.unregister(this, EnumSet.ObserverType.CALL_CHANGE);
      this.functionHost.setLoading(false);
      this.isResumed = false;
      app.events.SettingsStore.extras.putBoolean("IS_CUSTOM", false);
      this.cancelPushSubscription();
      NetworkManager.getInstance().removePushListener(this.pushListener);
      this.uiHandler.removeCallbacksAndMessages(null);
      this.pushHandler.removeCallbacksAndMessages(null);
      this.manager.getListView().destroy();
      this.needsRefresh = true;
   }

   /**
    * Re-queries the current rows without forcing a column rebuild; does nothing while paused.
    */
   protected void sendTelegram2() {
      if (this.paused) {
         return;
      }
      AppLog.log("sendTelegram()");
      this.queryCustomStock2(this.stockDataList, false);
   }

   /**
    * shutdown lets already queued push tasks finish but takes no new ones, so nothing may enqueue
    * after detach.
    */
   @Override
   public void onDetach() {
      super.onDetach();
      this.executor.shutdown();
   }

   /**
    * Called on a page-based group change and during non-extra-cloud view setup; empty here.
    */
   protected void onGroupChangeHook() {
   }

   /**
    * Key code 4 is offered to the list view first; if it does not consume the key, push and
    * pending messages are cleared and goBack runs.
    */
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      if (keyCode != 4) {
         return super.onKeyDown(keyCode, event);
      }
      if (this.manager.getListView().onKeyDown(keyCode, event)) {
         return true;
      }
      this.cancelPushSubscription();
      this.uiHandler.removeCallbacksAndMessages(null);
      this.pushHandler.removeCallbacksAndMessages(null);
      this.goBack();
      return true;
   }

   /**
    * Copies every group's saved codes into a fresh bundle, using an empty array for missing
    * groups; nothing happens when getStockData returns null.
    */
   protected void setDefault2(int type) {
      this.manager.getListView().setSortField(this.groupId, this.groupIds);
      BehaviorUtility.getInstance().addSimpleEvent("OddFinanceListManagerA", "grp_id", this.groupId);
      if (this.primaryDataSource.getStockData(this.activity) != null) {
         NetLog.log("setDefault(" + type + ")");
         BaseBundle saved = this.primaryDataSource.getGroupBundle(this.activity);
         Bundle bundle = new Bundle();
         for (String gid : this.groupIds) {
            String[] codes = saved.getStringArray(gid);
            if (codes == null) {
               codes = new String[0];
            }

            bundle.putStringArray(gid, codes);
         }

         this.handleStockCodeBack(bundle, type);
      }
   }

   /**
    * Keeps isExtraCloud, the controller and configBundle in step; false writes Custom=true and
    * blanks market type and share name.
    */
   protected void setCustomMode(boolean extraCloud) {
      this.isExtraCloud = extraCloud;
      this.manager.setExtraCloudGroup(extraCloud);
      if (extraCloud) {
         this.configBundle.putBoolean("Custom", false);
         this.configBundle.putBoolean("ExtraCloudGroup", true);
         this.configBundle.putString("MarketType", this.marketType);
         this.configBundle.putString("ShareName", this.shareName);
      } else {
         this.configBundle.putBoolean("Custom", true);
         this.configBundle.putBoolean("ExtraCloudGroup", false);
         this.configBundle.putString("MarketType", "");
         this.configBundle.putString("ShareName", "");
      }
   }

   /**
    * Fits shareName into a third of the screen width at 15 dp.
    */
   protected void updateTitleView(String title) {
      TextView titleView = (TextView) this.actionBarView.findViewById(ViewIds.actionbar_title);
      DisplayUtil.setAutoText(titleView, this.shareName, (int) DisplayUtil.getWidth(this.activity) / 3, DisplayUtil.dpToPx(this.activity, 15));
   }

   @Override
   public void onPause() {
      super.onPause();
      // Turns fingerprint handling off on pause unless isResumed is set.
      if (!this.isResumed) {
         FingerprintHelper.getInstance().setEnabled(false);
      }
   }

   /**
    * Wraps one pushed item for the executor; a null item is skipped and exceptions are printed so
    * one bad push does not stop later tasks.
    */
   private class StockUpdateTask implements Runnable {
      STKItem item;

      public StockUpdateTask(STKItem item) {
         this.item = item;
      }

      @Override
      public void run() {
         STKItem pushed = this.item;
         if (pushed != null) {
            try {
               FinanceListManagerV22.this.updateStockItem(pushed);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }
   }
}
