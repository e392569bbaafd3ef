/*
 * Shows one stock at a time from a shared list of stocks and lets the user pick what the screen
 * displays for it from a title menu. Each pick swaps a child fragment into the container
 * classic_stock_main_fragment. The list, the current position and itemTable (stock code to list
 * index) are read from the composite bundle stored under compositeKey, and are written back to it.
 * A query (requestQuote or requestOddQuote) fetches a snapshot, applyQuote or applyOddQuote merges
 * it into the list, and a push subscription then feeds quoteListener, which hands updates to the
 * child through handler. Paging with previousItem or nextItem unsubscribes, rebuilds the menu for
 * the new stock and queries again.
 */
package app.alert;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.function.BestFiveFrame;
import com.drateto.function.BaseStockFragment;
import com.drateto.function.ClassicTransactionDetailFragment;
import com.drateto.function.DealVolumeFragment2;
import com.drateto.function.DetailQuoteFrame2;
import com.drateto.function.DrawableRes;
import com.drateto.function.FragmentNavigator;
import com.drateto.function.LayoutRes;
import com.drateto.function.OddLotFrame;
import com.drateto.function.ResourceIds;
import com.drateto.function.StockDetailFrame2;
import com.drateto.function.ViewIds;
import com.drateto.function.WebPageFragment2;
import com.drateto.function.kernal.BaseActivity;
import com.drateto.telegram.kotlin.subbrokerage.SubBrokerageManager;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockTypes;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.CustomDialog;

import app.dialog.DialogHelper;
import app.events.OnObserverNotifyListener;
import app.events.SettingsStore;
import app.navigation.FunctionRouter;
import app.navigation.PopupHelper;
import app.navigation.StockAppUtils;
import app.navigation.StockStatusStyler;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.Record;
import app.net.ResponseHandler;
import app.net.TelegramResponse;
import app.plugin.PluginRegistry;
import app.prefs.PrefKeys;
import app.prefs2.EncryptedPreferences;
import app.telegram.QueryBuilder;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class ClassicalQuotedMainFragment extends BaseStockFragment implements OnObserverNotifyListener, DataCallback {
    private final String TAG = "ClassicalQuotedMainFragment";
    /**
     * Menu code that was shown before the current pick. The item-click handler compares it with
     * the new code to decide whether the odd-lot tab image must be swapped.
     */
    private String lastSelectedCode;
    /**
     * Stocks the user pages through. onCreateView reads it from the composite data, onCreate
     * restores it from the string saved in onSaveInstanceState, and onDetach sets it to null so
     * that late network callbacks can see the fragment is gone and return early.
     */
    private ArrayList<STKItem> itemList;
    /**
     * Gate for requestQuote: when this is false and no item change is pending, requestQuote
     * returns without sending anything. Callers set it to true just before they want a fresh
     * quote, and requestQuote clears it again as it sends.
     */
    private boolean needResetOnResume = true;
    /**
     * Must stay a valid index into itemList, because most methods call itemList.get(itemPosition)
     * without checking it.
     */
    private int itemPosition; // 股票資訊列表中目前顯示個股的 index
    private STKItem currentItem;
    private ResponseHandler quoteListener;
    private Handler handler;
    /**
     * Stops a second query from being sent while one is outstanding. The response handler, the
     * disconnect handler and the branch for an unavailable service each clear it.
     */
    private boolean isQuoteLoading = false;
    /**
     * Same guard for the odd-lot query in requestOddQuote, cleared by its message and disconnect
     * callbacks.
     */
    private boolean isOddQuoteLoading = false;
    /**
     * Message ids handled by handler. The error id carries the server message as obj, and the
     * quote id carries the updated STKItem.
     */
    private final int MESSAGE_ERROR_DIALOG = 4;
    private final int MESSAGE_QUOTE_READY = 5;
    private Button pageUpBtn, pageDownBtn, backBtn;
    private Button techBtnK, afterMarketBtn;
    private Drawable imgArrow;
    /**
     * Index into items/itemValues of the entry shown in the title. -1 means no entry has been
     * chosen yet; onCreateView or applyQuote replaces it with a default.
     */
    private int titleIndex = -1;
    /**
     * Title text kept across paging. When it is non-empty it takes precedence over the menu label
     * in setupButtons, and applyQuote tries to swap it for the matching entry of the new stock's
     * menu.
     */
    private String titleNote = "";
    /**
     * Menu code of the entry shown before paging. applyQuote searches the new stock's menu for
     * this code so that the same kind of page stays selected.
     */
    private String lastTitle = "";
    private View rootView;
    private RelativeLayout titleLayout;
    private TextView titleText;
    private TextView delayHintView;
    private CustomDialog optionsDialog;
    /**
     * Stops repeated taps from building several option dialogs. It is cleared when the dialog is
     * dismissed, or at once when there is no menu to show.
     */
    private boolean isHandleOptions;

    /**
     * items holds labels and itemValues holds codes in parallel, so items[i] is the label of
     * itemValues[i]. Every removal of the OddLot entry rebuilds both arrays together so that their
     * indexes keep matching.
     */
    private String[] items; // 畫面可選擇顯示資訊的所有選項
    private String[] itemValues;
    private Bundle itemTable; // 儲存 index map

    /**
     * Used by the option dialog's dismiss control. The null check covers a tap that arrives before
     * any dialog has been built.
     */
    View.OnClickListener dismissClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (optionsDialog != null)
                optionsDialog.dismiss();
        }
    };
    /**
     * Set by result 100. onResume uses it once to apply selectedIndex, then clears it, so the pick
     * is applied only when the fragment is visible again.
     */
    private String selectedCode;
    /**
     * Set in onAttach when the config asks for the technique diagram. onActivityCreated then opens
     * that diagram instead of the default child and clears the flag.
     */
    private boolean isResumeMessageTab = false;
    /**
     * Menu index chosen last. It is applied by onResume after result 100, or kept in step with
     * titleIndex.
     */
    private int selectedIndex;
    /**
     * First-run hint pager. The back key and the last page's button dismiss it. Setting it to null
     * after the button's dismissal makes onKeyDown's check see no popup.
     */
    private PopupWindow hintPopup;
    private boolean isSelectUpdatePage = true;
    /**
     * Set by result 100. It makes the next requestQuote skip both the needResetOnResume gate and
     * the isQuoteLoading gate, and that call clears it.
     */
    private boolean isChangedItem = false;
    /**
     * True when the title shows titleNote because lastTitle was not found in the new stock's menu.
     * While it is true, loadItem leaves lastTitle unchanged so that the earlier choice is still
     * looked for on later pages.
     */
    private boolean isOptionAlertDisplay = false;

    public ClassicalQuotedMainFragment() {
        super();
    }

    /**
     * Pages for the first-run hint popup: two full-size images, then a page with a third image and
     * a button that closes the popup.
     */
    private class HintPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is added to the container with MATCH_PARENT size. The fallback branch adds
            // a blank view for any position beyond the three pages.
            if (position == 0) {// Run when create the 1st page
                ImageView iv = new ImageView(activity);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                iv.setImageResource(DrawableRes.stock_detail_hint_1);
                container.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return iv;
            } else if (position == 1) {// Run when create the 2nd page
                ImageView iv = new ImageView(activity);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                iv.setImageResource(DrawableRes.stock_detail_hint_2);
                container.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return iv;
            } else if (position == 2) {// Run when create the 3rd page
                LayoutInflater inflater = LayoutInflater.from(activity);
                View view = inflater.inflate(LayoutRes.stock_detail_hint_page_last, null);
                ImageView iv = (ImageView) view.findViewById(ViewIds.hint_img);
                iv.setImageResource(DrawableRes.stock_detail_hint_3);
                Button bt = (Button) view.findViewById(ViewIds.stock_detail_hint_button);
                // The button is 30dp tall and a quarter of the screen wide; on a 1080px-wide
                // screen that is 1080 / 4 = 270px.
                bt.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);
                bt.getLayoutParams().width = (int) DisplayUtil.getScreenWidth(activity) / 4;
                bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hintPopup.dismiss();
                        hintPopup = null;
                    }
                });
                container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return view;
            } else {
                View view = new View(activity);

                container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return view;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Undoes the addView done in instantiateItem for the same page.
            container.removeView((View) object);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a fresh start for a STOCK_DETAIL event that carries an ItemSet, the composite data is
        // registered under compositeKey. onCreateView then reads the list, position and table from
        // that data.
        if (savedInstanceState == null) {
            int eventType = configBundle.getInt("EventType");
            if (eventType == EnumSet.EventType.STOCK_DETAIL.ordinal())
                // check data bundle
                if (configBundle.containsKey("ItemSet")) StockAppUtils.addCompositeItem(compositeKey, configBundle);
        }
        // On restore, the list is parsed back from the simple string written by
        // onSaveInstanceState, together with position, table and title index.
        if (savedInstanceState != null) {
            itemList = STKItem.simpleStringToSTKItemList(savedInstanceState.getString("ItemSetString"));
            itemPosition = savedInstanceState.getInt("ItemPosition");
            itemTable = savedInstanceState.getBundle("ItemTable");
            titleIndex = savedInstanceState.getInt("TitleIndex");
            gotoMinutePrice = savedInstanceState.getBoolean("gotoMinutePrice", false);
            isSelectUpdatePage = true;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A long-click request for the technique diagram is remembered here and acted on in
        // onActivityCreated, before any child fragment exists.
        boolean needShowTechDiagram = configBundle.getBoolean("isLongClickTechDiagram", false);
        if (needShowTechDiagram) isResumeMessageTab = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removes the composite data that onCreate registered for the same event type. Nulling the
        // list and current item makes pending network callbacks return early.
        if (configBundle.getInt("EventType") == EnumSet.EventType.STOCK_DETAIL.ordinal()) StockAppUtils.removeCompositeData(compositeKey);
        itemList = null;
        currentItem = null;

        getActionBar().show();
    }

    /**
     * Handles a pick in the option dialog. It first updates the title and the paging buttons, then
     * builds bundle1 with the event parameters for the chosen code, and finally shows the matching
     * child in the container through FragmentNavigator.
     */
    private AdapterView.OnItemClickListener dialogOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String value = itemValues[position];
            if (itemValues.length > titleIndex) lastSelectedCode = itemValues[titleIndex];
            // "999999" only closes the dialog (see its branch below). Every other code updates the
            // title state first.
            if (!value.equals("999999")) {
                techBtnK.setVisibility(View.GONE);
                afterMarketBtn.setVisibility(View.GONE);
                titleIndex = position;

                selectedIndex = position;
                // For ordinary codes the title shows the label without its ◎ marker. The paging
                // buttons are shown only when there is more than one stock to page through.
                if (!value.equals("100130")) {
                    titleNote = stripMarker(items[position]);
                    lastTitle = itemValues[position];
                    titleText.setText(stripMarker(items[position]));
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));
                    if (itemList != null && itemList.size() > 1) {
                        pageUpBtn.setVisibility(View.VISIBLE);
                        pageDownBtn.setVisibility(View.VISIBLE);
                    } else {
                        pageUpBtn.setVisibility(View.INVISIBLE);
                        pageDownBtn.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (value.equals("100130")) {
                        // For code 100130 the title shows the stock name, sized by fitTitleText,
                        // instead of a menu label.
                        fitTitleText();
                        needResetOnResume = true;
                    } else {
                        titleText.setText(stripMarker(items[titleIndex]));
                        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));
                        pageUpBtn.setVisibility(View.INVISIBLE);
                        pageDownBtn.setVisibility(View.INVISIBLE);
                    }
                }
            }

            // bundle1 carries the FunctionType and the options for the child, and eventType
            // selects which child class FragmentNavigator creates. For an unmatched code eventType
            // stays null.
            Bundle bundle1 = new Bundle();
            bundle1.putString("FunctionType", "EventManager");
            EnumSet.EventType eventType = null;

            if (value.equals("100023")) {
                // When the config property NewNews is "Y", the V2 news list is opened and given
                // the current stock. Otherwise the older list is used and the progress indicator
                // is started.
                if (AppConfigHelper.getConfig(activity).getProperty("NewNews", "N").equals("Y")) {
                    bundle1.putString("FunctionEvent", "NewsChannel");
                    eventType = EnumSet.EventType.STOCK_NEWS_LIST_V2;
                    bundle1.putParcelable("stkItem", currentItem);
                } else {
                    functionHost.start2();
                    bundle1.putString("FunctionEvent", "StockNewsList");
                    eventType = EnumSet.EventType.STOCK_NEWS_LIST;
                }
            } else if (value.equals("100024")) {
                bundle1.putString("FunctionEvent", "DetailQuoteFrame");
                bundle1.putBoolean("isStockMainCome", true);
                bundle1.putBoolean("Back", false);
                bundle1.putBoolean("isDrawClassical", true);
                eventType = EnumSet.EventType.DETAIL_QUOTE_FRAME;
                needResetOnResume = true;
            } else if (value.equals("100025")) {
                functionHost.start2();
                bundle1.putString("FunctionEvent", "TechniqueDiagram");
                bundle1.putString("FunctionType", "EventManager");
                Bundle configBundle = new Bundle();
                configBundle.putParcelable("stkItem", currentItem);
                configBundle.putParcelableArrayList("ItemSet", itemList);
                configBundle.putInt("ItemPosition", itemPosition);
                configBundle.putBoolean("IsStockDetailFrame", true);
                configBundle.putInt("CompositeKey", compositeKey);
                bundle1.putBundle("Config", configBundle);
                functionHost.attachFragment(bundle1, 100, ClassicalQuotedMainFragment.this);
                optionsDialog.dismiss();
                return;
            } else if (value.equals("100026")) {
                functionHost.start2();
                bundle1.putString("FunctionEvent", "BestFiveFrame");
                bundle1.putBoolean("Back", false);
                eventType = EnumSet.EventType.BEST_FIVE_FRAME;
                needResetOnResume = true;
            } else if (value.equals("100027")) {
                bundle1.putString("FunctionEvent", "TransactionDetail");
                bundle1.putBoolean("Back", false);
                eventType = EnumSet.EventType.TRANSACTIONDETAIL;
                needResetOnResume = true;
            } else if (value.equals("100028")) {
                bundle1.putString("FunctionEvent", "TransactionDetail");
                bundle1.putBoolean("TODAY", true);
                bundle1.putBoolean("Back", false);
                eventType = EnumSet.EventType.TRANSACTIONDETAIL;
                needResetOnResume = true;
            } else if (value.equals("100030")) {
                functionHost.start2();
                bundle1.putString("FunctionEvent", "DealVolFrame");
                bundle1.putBoolean("Back", false);
                eventType = EnumSet.EventType.MINUTE_PRICE;
                needResetOnResume = true;
            } else if (value.equals("100054")) {
                bundle1.putString("FunctionEvent", "StockInfoMenu");
                bundle1.putString("FunctionName", items[position]);
                bundle1.putParcelable("stkItem", itemList.get(itemPosition));
                eventType = EnumSet.EventType.STOCK_INFO_MENU;
            } else if (value.equals("100130")) {
                functionHost.start2();
                bundle1.putString("FunctionEvent", "AlertNotification");
                bundle1.putBoolean("Back", false);
                eventType = EnumSet.EventType.ALERT_NOTIFICATION;
                needResetOnResume = true;
            } else if (value.equals("U55")|| value.equals("S16")) {
                functionHost.start2();
                bundle1.putString("FunctionEvent", "TrendAnalysis"); //法人籌碼趨勢圖
                eventType = EnumSet.EventType.TREND_ANALYSIS;
            } else if (value.equals("U56") || value.equals("S17")) {
                functionHost.start2();
                bundle1.putString("FunctionEvent", "FinanceAnalysis");//券商分點財務分析圖
                eventType = EnumSet.EventType.FINANCE_ANALYSIS;
            } else if (value.equals("OddLot")) {
                functionHost.start2();
                bundle1.putString("FunctionEvent", "OddLotDetail");
                eventType = EnumSet.EventType.ODD_LOT_DETAIL;
            } else if (value.equals("999999")) {
                optionsDialog.dismiss();
                return;
            } else if (value.equals("100252")) {
                needResetOnResume = true;
                pageUpBtn.setVisibility(View.GONE);
                pageDownBtn.setVisibility(View.GONE);
                techBtnK.setVisibility(View.VISIBLE);
                afterMarketBtn.setVisibility(View.VISIBLE);
                bundle1.putString("FunctionEvent", "NewStockDetail");
                bundle1.putBoolean("Back", false);
                eventType = EnumSet.EventType.NEW_STOCK_DETAIL;
            }
            // On a change of code, switching into OddLot loads the BUTTOM_B512 tab image and
            // switching out restores BUTTOM_B51. Removing isOddFinanceList means onActivityCreated
            // will no longer pick OddLotFrame as the default child.
            if (!lastSelectedCode.equals(value)) {
                if (value.equalsIgnoreCase("OddLot")) {

                    setTagImage("BUTTOM_B51", "BUTTOM_B512");
                } else if (lastSelectedCode.equalsIgnoreCase("OddLot")) {
                    setTagImage("BUTTOM_B51", "BUTTOM_B51");
                }
                if (configBundle != null) {
                    configBundle.remove("isOddFinanceList");
                }
            }
            lastSelectedCode = value;
            // The Composite flag and CompositeKey let the new child read the shared item data. The
            // dialog is closed only after the child has been shown.
            getActionBar().hide();
            bundle1.putBoolean("Composite", true);
            bundle1.putInt("CompositeKey", compositeKey);
            FragmentNavigator.showFragment(activity, getChildFragmentManager(), eventType, bundle1, ViewIds.classic_stock_main_fragment);
            functionHost.onStop2();
            optionsDialog.dismiss();
        }
    };

    /**
     * Opens the option dialog. It first reloads currentItem and itemPosition from the composite
     * data, because a child may have changed the stock, so the picked entry applies to the stock
     * actually on screen.
     */
    private View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isHandleOptions) return;

            isHandleOptions = true;

            Bundle data = StockAppUtils.getCompositeData(compositeKey);
            currentItem = data.getParcelable(PrefKeys.COMPOSITE_ITEM_DATA);
            itemPosition = data.getInt(PrefKeys.COMPOSITE_ITEM_POSITION, itemPosition);
            optionsDialog = DialogHelper.createListDialog(activity, items, AppConfigHelper.getMessages(activity).getProperty("CLASSIC_DETAIL_INFO_TITLE"), false, true,
                    dismissClickListener, dialogOnItemClickListener);

            // When the menu arrays are missing the dialog is not shown, and the guard is reset so
            // that the next tap can try again.
            if (items == null || itemValues == null) {
                isHandleOptions = false;
            } else {
                optionsDialog.show();
                isHandleOptions = true;
            }
            optionsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isHandleOptions = false;

                }
            });
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // In any orientation other than portrait, the title bar stays hidden and the child uses
        // the full height.
        if ((activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)) titleLayout.setVisibility(View.GONE);
        // A pick returned with request code 100 is applied here, once, after the fragment is
        // visible again.
        if (selectedCode != null) {
            selectedCode = null;
            applyTitleItem(selectedIndex);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops queued error and quote messages and stops receiving pushes, then calls
        // sendStocksByList for the current stock with the key for flag false. applyQuote makes the
        // same call to start the push.
        handler.removeCallbacksAndMessages(null);
        NetworkManager.getInstance().removePushListener(quoteListener);

        STKItem item = itemList.get(itemPosition);
        PublishTelegram telegramPublisher = PublishTelegram.getInstance();
        telegramPublisher.sendStocksByList(
                telegramPublisher.getExchangeServiceType(item.code, false),
                item.code);
        setTagImage("BUTTOM_B51", "BUTTOM_B51");
        getActionBar().show();
        isQuoteLoading = false;
        isSelectUpdatePage = true;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        // In any orientation other than portrait, this fragment becomes the navigator for
        // RtDiagramFragment and the callback for ClassicTransactionDetailFragment, so their
        // showNext/showPrevious page this list. Cancel is disabled. In portrait the title bar
        // comes back and cancel is enabled.
        if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            getActionBar().hide();
            titleLayout.setVisibility(View.GONE);
            RtDiagramFragment.setNavigator(this);
            ClassicTransactionDetailFragment.setCallback(this);
            setupButtons();
            isSelectUpdatePage = true;
            functionHost.setCancelable(false);
        } else {
            getActionBar().hide();
            titleLayout.setVisibility(View.VISIBLE);

            setupButtons();
            functionHost.setCancelable(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        boolean isOddFinanceList = configBundle.getBoolean("isOddFinanceList", false);
        Bundle bundle = new Bundle();
        bundle.putBoolean("Composite", true);
        bundle.putInt("CompositeKey", compositeKey);
        // A child is added only when the container is empty; after a restore the child manager has
        // already recreated the previous child.
        boolean isChildExist = getChildFragmentManager().findFragmentById(ViewIds.classic_stock_main_fragment) != null;
        if (!isChildExist) {
            // The order of choices is: a pending technique-diagram request, then the odd-lot list,
            // then StockDetailFrame2 when the 100252 menu code is enabled, and otherwise
            // DetailQuoteFrame2.
            if (isResumeMessageTab) {
                isResumeMessageTab = false;

                bundle.putString("FunctionEvent", "TechniqueDiagram");
                bundle.putString("FunctionType", "EventManager");

                Bundle data = new Bundle();
                data.putParcelable("stkItem", currentItem);
                data.putParcelableArrayList("ItemSet", itemList);
                data.putInt("ItemPosition", itemPosition);
                data.putBoolean("IsStockDetailFrame", true);
                data.putInt("CompositeKey", compositeKey);
                bundle.putBundle("Config", data);
                functionHost.attachFragment(bundle, 100, this);
                return;
            }
            if (isOddFinanceList) {
                OddLotFrame fragment = new OddLotFrame();
                fragment.setArguments(bundle);
                getChildFragmentManager().beginTransaction().add(ViewIds.classic_stock_main_fragment, fragment, OddLotFrame.class.getName()).commitAllowingStateLoss();
            } else if (AppConfigHelper.hasMenuCode100252(activity)) {
                pageUpBtn.setVisibility(View.GONE);
                pageDownBtn.setVisibility(View.GONE);
                techBtnK.setVisibility(View.VISIBLE);
                afterMarketBtn.setVisibility(View.VISIBLE);
                // createDetailFragment can be overridden to supply another detail child. Unlike
                // the other two branches, commitNow adds the child at once instead of queueing the
                // transaction.
                Fragment newStockDetailFragment = createDetailFragment();
                bundle.putBoolean("Back", false);
                newStockDetailFragment.setArguments(bundle);
                getChildFragmentManager().beginTransaction().add(ViewIds.classic_stock_main_fragment, newStockDetailFragment, newStockDetailFragment.getClass().getName()).commitNowAllowingStateLoss();

                EncryptedPreferences encryptedPreferences = new EncryptedPreferences(activity);
                encryptedPreferences.initDefault();
                // The hint pager is shown only while the stored StockDetailFirst value is empty.
                // Storing "Y" right after showing it limits the hint to the first visit.
                if (encryptedPreferences.getString("StockDetailFirst", "").equals("")) {
                    ViewPager vp = new ViewPager(activity);
                    vp.setBackgroundColor(-1);
                    vp.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
                    vp.setAdapter(new HintPagerAdapter());
                    hintPopup = new PopupWindow(vp, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // A transparent background drawable is set together with the popup, so only
                    // the pager itself shows over the screen.
                    hintPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
                    hintPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                    encryptedPreferences.putString("StockDetailFirst", "Y");
                }
            } else {
                DetailQuoteFrame2 detailQuoteFrame = new DetailQuoteFrame2();
                detailQuoteFrame.setArguments(bundle);
                getChildFragmentManager().beginTransaction().add(ViewIds.classic_stock_main_fragment, detailQuoteFrame, DetailQuoteFrame2.class.getName()).commitAllowingStateLoss();
            }
        }
        getActionBar().hide();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Request 100 comes from the technique diagram. It can return a code, an index and a new
        // position. The title note is cleared, and isChangedItem forces the next requestQuote to
        // run; onResume applies the pick.
        if (requestCode == 100 && intent != null) {
            selectedCode = intent.getStringExtra("SelectCode");
            if (intent.hasExtra("Index")) {
                selectedIndex = intent.getIntExtra("Index", 0);
            }
            titleIndex = selectedIndex;
            titleNote = "";
            if (intent.hasExtra("ItemPosition")) {
                itemPosition = intent.getIntExtra("ItemPosition", 0);
                currentItem = itemList.get(itemPosition);
            }
            isChangedItem = true;
        } else if (requestCode == 101) {
            // Request 101 reopens the stock action popup for the current stock.
            PopupHelper.showStockActions(activity, functionHost, configBundle, currentItem, false);
        } else if (requestCode == 102) {
            // Request 102 places an order. Stocks whose marketType is "05" only show an
            // "unavailable" toast. While the title is on OddLot, the order code becomes 17 and
            // isOddFinanceList is set so that the odd-lot child is the default on return.
            int orderTcode = 0;
            STKItem stock = itemList.get(itemPosition);
            if (!TextUtils.isEmpty(stock.marketType) && "05".equals(stock.marketType)) {
                ToastUtil.show(activity, PluginRegistry.stockService.getLocalized("O_STOCK_UNAVAILBLE"));
                return;
            } else if (isOddLotItem()) {
                orderTcode = 17;
            }

            if (isOddLotItem()) configBundle.putBoolean("isOddFinanceList", true);

            // An odd-lot order while stockService is not locked opens the voice order dialog.
            // Every other case calls placeOrder with code 0 or 17.
            if (orderTcode == 17 && !PluginRegistry.stockService.isLocked()) {
                FunctionRouter.dispatchMenuFunction(activity, "ORDER_VOICE_DIALOG", "", functionHost, null);
            } else {
                PluginRegistry.stockActionHandler.placeOrder(this.activity, stock, orderTcode, "");
            }
        } else if (requestCode == 103) {
            // Requests 103 and 104 use resultCode as the new list position; for example, a
            // resultCode of 2 shows itemList.get(2). Request 103 only switches the item. Request
            // 104 also clears both query gates so that requestQuote sends at once.
            itemPosition = resultCode;
            currentItem = itemList.get(resultCode);
        } else if (requestCode == 104) {
            itemPosition = resultCode;
            currentItem = itemList.get(resultCode);
            isQuoteLoading = false;
            needResetOnResume = true;
            requestQuote();
        } else if (requestCode == 105) {
            // Request 105 asks for a fresh quote for the same stock, clearing the gates just as
            // 104 does.
            isQuoteLoading = false;
            needResetOnResume = true;
            requestQuote();
        } else if (requestCode == 106 && intent != null) {
            // Request 106 looks up the returned code in the current menu. If it is found, that
            // entry is applied and the title is made non-clickable through resetTitleTouch, which
            // also arms the back path that returns to 100252. If the code is missing, nothing
            // changes.
            if (intent.hasExtra("SelectCode")) {
                String code = intent.getStringExtra("SelectCode");
                for (int i = 0; i < itemValues.length; i++) {
                    if (itemValues[i].equals(code)) {
                        applyTitleItem(i);
                        resetTitleTouch();
                        return;
                    }
                }
            } else {
                return;
            }
        } else if (requestCode == 107) {
            // Request 107 rebuilds the buttons and the title. Request 108 resets the gates and
            // sends the NewStockDetailSetting event.
            setupButtons();
        } else if (requestCode == 108) {
            isSelectUpdatePage = true;
            needResetOnResume = true;
            sendEventManagerEvent("NewStockDetailSetting", new Bundle());
        } else if (requestCode == 1000) {// 接收细节子页返回的数据
            // Request 1000 belongs to the detail child and is passed on to it unchanged.
            Fragment subFragment = (BaseStockFragment) getChildFragmentManager().findFragmentById(ViewIds.classic_stock_main_fragment);
            if (subFragment != null) {
                subFragment.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    /**
     * Applies a menu entry by index without the dialog, for results and for the back path. It
     * follows the dialog handler but leaves the odd-lot tab image, lastSelectedCode and the dialog
     * itself alone, and keeps the title for 100054.
     */
    private void applyTitleItem(int position) {
        String value = itemValues[position];

        techBtnK.setVisibility(View.GONE);
        afterMarketBtn.setVisibility(View.GONE);
        if (!value.equals("999999")) {
            titleIndex = position;
            selectedIndex = position;
            if (!value.equals("100130") && !value.equals("100054")) {
                titleText.setText(stripMarker(items[position]));
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));
                if (itemList.size() > 1) {
                    pageUpBtn.setVisibility(View.VISIBLE);
                    pageDownBtn.setVisibility(View.VISIBLE);
                }
            } else {
                if (value.equals("100130")) {
                    fitTitleText();
                    needResetOnResume = true;
                } else {
                    titleText.setText(stripMarker(items[titleIndex]));
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));
                    pageUpBtn.setVisibility(View.INVISIBLE);
                    pageDownBtn.setVisibility(View.INVISIBLE);
                }
            }
        }

        Bundle bundle1 = new Bundle();
        EnumSet.EventType eventType = null;
        bundle1.putString("FunctionType", "EventManager");
        // For 100023 the progress indicator starts for both news variants, and the current stock
        // is passed to either list.
        if (value.equals("100023")) {
            functionHost.start2();
            if (AppConfigHelper.getConfig(activity).getProperty("NewNews", "N").equals("Y")) {
                bundle1.putString("FunctionEvent", "NewsChannel");
                eventType = EnumSet.EventType.STOCK_NEWS_LIST_V2;
            } else {
                bundle1.putString("FunctionEvent", "StockNewsList");
                eventType = EnumSet.EventType.STOCK_NEWS_LIST;
            }
            bundle1.putParcelable("stkItem", currentItem);
        } else if (value.equals("100024")) {
            bundle1.putString("FunctionEvent", "DetailQuoteFrame");
            bundle1.putBoolean("isStockMainCome", true);
            bundle1.putBoolean("Back", false);
            eventType = EnumSet.EventType.DETAIL_QUOTE_FRAME;
            needResetOnResume = true;
        } else if (value.equals("100025")) {
            functionHost.start2();
            bundle1.putString("FunctionEvent", "TechniqueDiagram");
            bundle1.putString("FunctionType", "EventManager");
            Bundle configBundle = new Bundle();
            configBundle.putParcelable("stkItem", currentItem);
            configBundle.putParcelableArrayList("ItemSet", itemList);
            configBundle.putInt("ItemPosition", itemPosition);
            configBundle.putBoolean("IsStockDetailFrame", true);
            configBundle.putInt("CompositeKey", compositeKey);
            bundle1.putBundle("Config", configBundle);
            functionHost.attachFragment(bundle1, 100, ClassicalQuotedMainFragment.this);
            needResetOnResume = true;
            return;
        } else if (value.equals("100026")) {
            functionHost.start2();
            bundle1.putString("FunctionEvent", "BestFiveFrame");
            bundle1.putBoolean("Back", false);
            eventType = EnumSet.EventType.BEST_FIVE_FRAME;
            needResetOnResume = true;
        } else if (value.equals("100027")) {
            bundle1.putString("FunctionEvent", "TransactionDetail");
            bundle1.putBoolean("Back", false);
            eventType = EnumSet.EventType.TRANSACTIONDETAIL;
            needResetOnResume = true;
        } else if (value.equals("100028")) {
            bundle1.putString("FunctionEvent", "TransactionDetail");
            bundle1.putBoolean("Back", false);
            bundle1.putBoolean("TODAY", true);
            eventType = EnumSet.EventType.TRANSACTIONDETAIL;
            needResetOnResume = true;
        } else if (value.equals("100030")) {
            functionHost.start2();
            bundle1.putString("FunctionEvent", "DealVolFrame");
            bundle1.putBoolean("Back", false);
            eventType = EnumSet.EventType.MINUTE_PRICE;
            needResetOnResume = true;
        } else if (value.equals("100054")) {
            bundle1.putString("FunctionEvent", "StockInfoMenu");
            eventType = EnumSet.EventType.STOCK_INFO_MENU;
        } else if (value.equals("100130")) {
            functionHost.start2();
            bundle1.putString("FunctionEvent", "AlertNotification");
            bundle1.putBoolean("Back", false);
            eventType = EnumSet.EventType.ALERT_NOTIFICATION;
            needResetOnResume = true;
        } else if (value.equals("U55")||value.equals("S16") ) {
            functionHost.start2();
            bundle1.putString("FunctionEvent", "TrendAnalysis");
            eventType = EnumSet.EventType.TREND_ANALYSIS;
        } else if (value.equals("U56") || value.equals("S17")) {
            functionHost.start2();
            bundle1.putString("FunctionEvent", "FinanceAnalysis");
            eventType = EnumSet.EventType.FINANCE_ANALYSIS;
        } else if (value.equals("100252")) {
            needResetOnResume = true;
            pageUpBtn.setVisibility(View.GONE);
            pageDownBtn.setVisibility(View.GONE);
            techBtnK.setVisibility(View.VISIBLE);
            afterMarketBtn.setVisibility(View.VISIBLE);
            bundle1.putString("FunctionEvent", "NewStockDetail");
            eventType = EnumSet.EventType.NEW_STOCK_DETAIL;
        } else if (value.equals("OddLot")) {
            functionHost.start2();
            bundle1.putString("FunctionEvent", "OddLotDetail");
            eventType = EnumSet.EventType.ODD_LOT_DETAIL;
        }
        bundle1.putBoolean("Composite", true);
        bundle1.putInt("CompositeKey", compositeKey);
        FragmentNavigator.showFragment(activity, getChildFragmentManager(), eventType, bundle1, ViewIds.classic_stock_main_fragment);
        functionHost.onStop2();
    }

    /**
     * Removes the ◎ marker from a menu label. The spaced form is tried first so that no trailing
     * space is left; for example, "Quote ◎" becomes "Quote", while "◎Quote" takes the second
     * branch and becomes "Quote". replace removes every occurrence.
     */
    private String stripMarker(String itemValue) {
        String newValue = "";
        if (itemValue.indexOf(" ◎") > -1) {
            newValue = itemValue.replace(" ◎", "");
        } else if (itemValue.indexOf("◎") > -1) {
            newValue = itemValue.replace("◎", "");
        } else newValue = itemValue;
        return newValue;
    }

    /**
     * Sends one quote query for the stock at itemPosition. Without a pending item change it needs
     * needResetOnResume to be true and nothing already loading; it clears the first and sets the
     * second. For example, a page tap sets the gate and the query goes out, but a second call
     * before the reply returns at once because the gate is now false.
     */
    private void requestQuote() {
        if (!isChangedItem) {
            if (!needResetOnResume) {
                return;
            }
            needResetOnResume = false;
            if (isQuoteLoading) return;
            isQuoteLoading = true;
        } else {
            isChangedItem = false;
        }

        String code = itemList.get(itemPosition).code;
        PublishTelegram publisher = PublishTelegram.getInstance();
        String key = publisher.getExchangeServiceType(code, true);
        // These three keys from getExchangeServiceType make the code build a local item that
        // carries only the code and the matching NO_CONNECT message. That item goes through
        // applyQuote without any network call, and because its error is set, no push is requested.
        if (key.equals("NOCN") || key.equals("NOHK") || key.equals("NOUS")) {
            STKItem stockItem = new STKItem();
            stockItem.code = code;
            if (key.equals("NOCN"))
                stockItem.error = AppConfigHelper.getMessages(activity).getProperty("NO_CONNECT_CN");
            else if (key.equals("NOHK"))
                stockItem.error = AppConfigHelper.getMessages(activity).getProperty("NO_CONNECT_HK");
            else if (key.equals("NOUS"))
                stockItem.error = AppConfigHelper.getMessages(activity).getProperty("NO_CONNECT_US");

            applyQuote(stockItem);
            isQuoteLoading = false;
            return;
        } else {
            String query = QueryBuilder.getInstance().buildEncodedQuery(code, 100);
            // Shows the progress indicator unless it is already up or the screen is the new stock
            // detail layout.
            if (!functionHost.isReady() && !isNewStockDetail) {
                functionHost.start2();
            }
            Listener queryHandler = new Listener() {
                @Override
                public void onMessage(final TelegramResponse response) {
                    // The loading flag is cleared first so that a later call can query again. A
                    // null list or item means the fragment was detached while the query was out,
                    // so only the progress indicator is stopped.
                    isQuoteLoading = false;
                    if (itemList == null || currentItem == null) {
                        functionHost.onStop2();
                        return;
                    }
                    if (response.resultCode == 0 && response.errorCode == 0) {
                        // On success the raw bytes are copied, parsed as a QUERY telegram, and its
                        // first item is merged by applyQuote.
                        byte[] data = AppConfigHelper.copyAll(response.rawData);
                        STKItem updatedItem = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, data).items.get(0);
                        applyQuote(updatedItem);
                    } else {
                        // Error
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showDelayHint(false);
                                refreshDelayHint();
                            }
                        });
                        Message errorMsg = new Message();
                        errorMsg.what = MESSAGE_ERROR_DIALOG;
                        errorMsg.obj = response.message;
                        handler.sendMessage(errorMsg);
                    }
                    // The transaction detail, deal volume and best-five children keep the progress
                    // indicator running. Every other child stops it here.
                    BaseStockFragment fragment = (BaseStockFragment) getChildFragmentManager().findFragmentById(ViewIds.classic_stock_main_fragment);
                    if (!(fragment instanceof ClassicTransactionDetailFragment)
                            && !(fragment instanceof DealVolumeFragment2)
                            && !(fragment instanceof BestFiveFrame)) {
                        functionHost.onStop2();
                    }
                }

                @Override
                public void onDisconnect() {
                    isQuoteLoading = false;
                    ToastUtil.show(activity,
                            layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                    functionHost.onStop2();
                }
            };
            // The status returned by sendStockQuery goes to handleResultCode; the answer itself
            // arrives later in queryHandler.
            handleResultCode(publisher.sendStockQuery(key, query, queryHandler));
        }
    }

    /**
     * Queries the odd-lot quote for the current stock only when its productStatus has bit 14 set.
     * For example, "16384" gives 16384 & (1 << 14) = 16384, which is not 0, so the query is sent,
     * while "0" skips it. A null status also skips it.
     */
    private void requestOddQuote() {
        STKItem currItem = itemList.get(itemPosition);
        if (currItem.productStatus != null) {
            long productStatus = Long.valueOf(currItem.productStatus);
            if ((productStatus & (1 << 14)) != 0) {
                if (isOddQuoteLoading) return;
                isOddQuoteLoading = true;

                // The odd-lot instrument is addressed by adding ".OD" to the stock code, for
                // example "2330" becomes "2330.OD". applyOddQuote strips the suffix again to match
                // the update to the stock.
                String code = itemList.get(itemPosition).code + ".OD";
                int region = 100;
                PublishTelegram telegramPublisher = PublishTelegram.getInstance();
                String key = telegramPublisher.getExchangeServiceType(code, true);
                String query = QueryBuilder.getInstance().buildEncodedQuery(code, region);

                Listener quoteMessageHandler = new Listener() {
                    @Override
                    public void onMessage(final TelegramResponse response) {
                        // Only the list is checked here, not currentItem, before the first parsed
                        // item is passed to applyOddQuote.
                        isOddQuoteLoading = false;
                        if (itemList == null) return;

                        if (response.resultCode == 0 && response.errorCode == 0) {
                            // compare local data and push data with ".OD"
                            byte[] data = AppConfigHelper.copyAll(response.rawData);
                            STKItem updatedItem = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, data).items.get(0);
                            applyOddQuote(updatedItem);
                        } else {
                            // Error
                            Message errorMessage = new Message();
                            errorMessage.what = MESSAGE_ERROR_DIALOG;
                            errorMessage.obj = response.message;
                            handler.sendMessage(errorMessage);
                        }
                    }

                    @Override
                    public void onDisconnect() {
                        isOddQuoteLoading = false;
                        ToastUtil.show(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

                        functionHost.onStop2();
                    }
                };
                handleResultCode(telegramPublisher.sendStockQuery(key, query, quoteMessageHandler));
            }
        }
    }

    /**
     * Merges a query result into the stored list and refreshes the screen. A ".OD" update with a
     * code other than the current one is accepted only when its base code matches; for example,
     * current "2330" and update "2330.OD" give "2330" after dropping three characters. Any other
     * mismatch stops the progress indicator and returns.
     */
    private void applyQuote(STKItem updatedItem) {
        // 零股報價只在對應目前個股時處理
        if (!currentItem.code.equals(updatedItem.code) && updatedItem.code.endsWith(".OD")) {
            String code = currentItem.code;
            String newCode = updatedItem.code;
            if (!code.equals(newCode.substring(0, newCode.length() - 3))) {
                functionHost.onStop2();
                return;
            }
        }
        // itemTable maps a code to its list index. updateItem copies the new fields into the
        // stored item, so the list keeps its own instance, and currentItem is pointed back at that
        // entry.
        STKItem prevItem = itemList.get(itemTable.getInt(updatedItem.code));
        // Copy updated item to storage.
        StockItemHelper.updateItem(prevItem, updatedItem);
        currentItem = itemList.get(itemTable.getInt(updatedItem.code));

        {
            // Writes the current item and the list back into the composite data, so other
            // fragments that use the same compositeKey see the merged quote.
            Bundle data = StockAppUtils.getCompositeData(compositeKey);
            data.putParcelable(PrefKeys.COMPOSITE_ITEM_DATA, currentItem);
            data.putParcelableArrayList(PrefKeys.COMPOSITE_ITEM_LIST, itemList);

            Bundle bd = new Bundle();
            bd.putBoolean("IsStockDetailFrame", true);
        }

        // The view work runs on the UI thread because the network callbacks that call this method
        // may run off it. Exceptions are caught and printed, so a failure here does not stop the
        // push subscription below.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (itemList != null && itemList.size() > itemPosition) {
                        if (CommonInfo.isDelayed(itemList.get(itemPosition))) showDelayHint(true);
                        else {
                            showDelayHint(false);
                            refreshDelayHint();
                        }
                    }
                    BaseStockFragment fragment = (BaseStockFragment) getChildFragmentManager().findFragmentById(ViewIds.classic_stock_main_fragment);

                    if (currentItem != null && fragment != null) {
                        // Both the child and this fragment get the merged item. An OddLotFrame
                        // child also triggers the separate odd-lot query.
                        StockAppUtils.showPauseDealDialog(activity, currentItem);

                        // Update MainFragment
                        fragment.showItem(currentItem);
                        // Update self
                        ((BaseStockFragment) selfFragment).showItem(currentItem);

                        fragment.showLoading();

                        if (fragment instanceof OddLotFrame) {
                            requestOddQuote();
                        }

                        items = AppConfigHelper.getMenuNames(activity, currentItem.type, currentItem.marketType, currentItem.code);
                        itemValues = AppConfigHelper.getMenuCodes(activity, currentItem.type, currentItem.marketType, currentItem.code);
                        // 非零股商品時移除 OddLot 選項
                        if (itemList.get(itemPosition).productStatus != null && (Long.valueOf(itemList.get(itemPosition).productStatus) & (1 << 14)) == 0) {
                            for (int j = 0; j < itemValues.length; j++) {
                                if (itemValues[j].equals("OddLot")) {
                                    ArrayList<String> temArrayListValues = new ArrayList<>(Arrays.asList(itemValues));
                                    ArrayList<String> temArrayListNames = new ArrayList<>(Arrays.asList(items));
                                    temArrayListValues.remove(j);
                                    temArrayListNames.remove(j);
                                    itemValues = new String[temArrayListValues.size()];
                                    items = new String[temArrayListNames.size()];
                                    for (int k = 0; k < temArrayListValues.size(); k++) {
                                        itemValues[k] = temArrayListValues.get(k);
                                        items[k] = temArrayListNames.get(k);
                                    }
                                }
                            }
                        }
                        if (itemValues == null) return;
                        // An unset title defaults to the entry with code 100024, or to index 0
                        // when there is no such entry or the menu is empty.
                        if (titleIndex == -1) {
                            if (itemValues.length != 0) {
                                int defaultIndex = 0;
                                for (int i = 0; i < itemValues.length; i++) {
                                    if (itemValues[i].equals("100024")) {
                                        defaultIndex = i;
                                        break;
                                    }
                                }
                                titleIndex = defaultIndex;
                            } else titleIndex = 0;
                        }
                        // The after-market button is enabled only when the menu contains code
                        // 100054, the same check setupButtons makes.
                        boolean isZh = false;
                        for (int i = 0; i < itemValues.length; i++) {
                            if (itemValues[i].equals("100054")) {
                                isZh = true;
                                break;
                            } else {
                                isZh = false;
                            }
                        }
                        afterMarketBtn.setEnabled(isZh);
                        if (!(fragment instanceof AlertNotificationFragment)) {

                            // Title rules: with no note, the label at titleIndex is shown. With a
                            // note and a lastTitle found in the new menu, titleIndex moves to that
                            // entry and the note is cleared. If lastTitle is not found, the note
                            // text stays and isOptionAlertDisplay is set. Note that the return
                            // inside the loop leaves the whole run method.
                            if (titleNote.equals("")) {
                                titleText.setText(stripMarker(items[titleIndex]));
                            } else {
                                if (!lastTitle.equals("")) {
                                    for (int i = 0; i < itemValues.length; i++) {
                                        if (itemValues[i].equals(lastTitle)) {
                                            titleIndex = i;
                                            titleText.setText(stripMarker(items[titleIndex]));
                                            titleNote = "";
                                            isOptionAlertDisplay = false;
                                            return;
                                        }
                                    }
                                    titleText.setText(titleNote);
                                    isOptionAlertDisplay = true;
                                } else {
                                    titleText.setText(titleNote);
                                    isOptionAlertDisplay = false;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The push listener is added only once, however many quotes arrive. The push is then
        // requested only for items without an error, so the local no-connection item from
        // requestQuote never subscribes.
        if (!NetworkManager.getInstance().containsPushListener(quoteListener))
            NetworkManager.getInstance().addPushListener(quoteListener);

        if (currentItem.error == null) {
            PublishTelegram publisher = PublishTelegram.getInstance();
            String key = publisher.getExchangeServiceType(currentItem.code, false);
            publisher.sendStocksByList(key, currentItem.code);
        }
    }

    /**
     * Merges an odd-lot result. Updates whose base code differs from the stock at itemPosition are
     * ignored. The merged item and the update are posted as MESSAGE_QUOTE_READY, whose handler
     * passes the stored item and msg.obj to the child's showPair.
     */
    private void applyOddQuote(STKItem updatedItem) {
        if (updatedItem.code.endsWith(".OD")) {
            String code = itemList.get(itemPosition).code;
            String newCode = updatedItem.code;
            if (!code.equals(newCode.substring(0, newCode.length() - 3))) return;

            StockItemHelper.updateItem(itemList.get(itemPosition), updatedItem);
            // The base stock is found by its code without the ".OD" suffix. Its error field
            // decides whether the odd-lot push is requested.
            STKItem rawItem = itemList.get(itemTable.getInt(updatedItem.code.substring(0, updatedItem.code.length() - 3)));

            // Create copy of item before revise main item.
            STKItem prevCopy = new STKItem();
            StockItemHelper.copyItem(prevCopy, itemList.get(itemPosition));

            Message targetMessage = new Message();
            targetMessage.what = MESSAGE_QUOTE_READY;
            targetMessage.obj = updatedItem;
            Bundle data = new Bundle();
            data.putParcelable("Original", prevCopy);
            data.putParcelable("Update", updatedItem);
            targetMessage.setData(data);
            handler.sendMessage(targetMessage);

            if (rawItem.error == null) {
                if (!NetworkManager.getInstance().containsPushListener(quoteListener)) {
                    NetworkManager.getInstance().addPushListener(quoteListener);
                }

                PublishTelegram telegramPublisher = PublishTelegram.getInstance();
                String key = telegramPublisher.getExchangeServiceType(updatedItem.code, false);

                // The push for the odd-lot code is requested with sendStocksWithPrefix instead of
                // the sendStocksByList call used for the base stock.
                telegramPublisher.sendStocksWithPrefix(key, updatedItem.code, false, null);
            }
        }
    }

    /**
     * True when the title entry is OddLot. The length check keeps a titleIndex past the end of a
     * shorter menu from reading outside the array.
     */
    private boolean isOddLotItem() {
        if (itemValues.length > titleIndex) return itemValues[titleIndex].equals("OddLot");
        return false;
    }

    /**
     * Moves forward with wrap-around; for a list of 5, position 4 goes to 0. The new position is
     * written to the composite data and to configBundle under both keys, so children and a rebuilt
     * fragment agree on the stock, before loadItem refreshes.
     */
    private void nextItem() {
        if (itemList.size() > 1) {
            itemPosition = (itemPosition == itemList.size() - 1) ? 0 : itemPosition + 1;
            Bundle data = StockAppUtils.getCompositeData(compositeKey);
            data.putInt(PrefKeys.COMPOSITE_ITEM_POSITION, itemPosition);
            configBundle.putInt(PrefKeys.COMPOSITE_ITEM_POSITION, itemPosition);
            configBundle.putInt("ItemPosition", itemPosition);
            STKItem item = itemList.get(itemPosition);
            data.putParcelable(PrefKeys.COMPOSITE_ITEM_DATA, itemList.get(itemPosition));
            loadItem(item);
        }
    }

    /**
     * Switches the screen to another stock, which must already be at itemPosition. The old push is
     * stopped using currentItem's code before currentItem is reassigned at the end, so the clear
     * message goes to the old stock's service.
     */
    private void loadItem(STKItem item) {
        if (!isNewStockDetail) functionHost.start2();
        NetworkManager.getInstance().removePushListener(quoteListener);
        PublishTelegram telegramPublisher = PublishTelegram.getInstance();
        telegramPublisher.sendClearMessage(telegramPublisher.getExchangeServiceType(currentItem.code, false));
        BaseStockFragment fragment = (BaseStockFragment) getChildFragmentManager().findFragmentById(ViewIds.classic_stock_main_fragment);
        fragment.showItem(itemList.get(itemPosition));
        fragment.hideLoading();

        // The current title text and its code are saved before the menu is rebuilt for the new
        // stock. applyQuote uses them to restore the same kind of page, or to keep the text when
        // that code is missing from the new menu.
        titleNote = titleText.getText().toString();
        if (itemValues != null && !isOptionAlertDisplay) lastTitle = itemValues[titleIndex];
        items = AppConfigHelper.getMenuNames(activity, item.type, item.marketType, item.code);
        itemValues = AppConfigHelper.getMenuCodes(activity, item.type, item.marketType, item.code);
        // 非零股商品時移除 OddLot 選項
        if (itemList.get(itemPosition).productStatus != null && (Long.valueOf(itemList.get(itemPosition).productStatus) & (1 << 14)) == 0) {
            for (int i = 0; i < itemValues.length; i++) {
                if (itemValues[i].equals("OddLot")) {
                    ArrayList<String> temArrayListValues = new ArrayList<>(Arrays.asList(itemValues));
                    ArrayList<String> temArrayListNames = new ArrayList<>(Arrays.asList(items));
                    temArrayListValues.remove(i);
                    temArrayListNames.remove(i);
                    itemValues = new String[temArrayListValues.size()];
                    items = new String[temArrayListNames.size()];
                    for (int j = 0; j < temArrayListValues.size(); j++) {
                        itemValues[j] = temArrayListValues.get(j);
                        items[j] = temArrayListNames.get(j);
                    }

                }
            }
        }
        // currentItem is updated only after the old subscription has been cleared. requestQuote
        // then fetches the new stock, provided the caller has set needResetOnResume.
        currentItem = itemList.get(itemPosition);
        requestQuote();
    }

    /**
     * Moves back with wrap-around; for a list of 5, position 0 goes to 4 and position 3 goes to 2.
     * Like nextItem, it stores the position before loadItem refreshes.
     */
    private void previousItem() {
        if (itemList.size() > 1) {
            itemPosition = ((itemPosition == 0) ? itemList.size() : itemPosition) - 1;
            Bundle data = StockAppUtils.getCompositeData(compositeKey);
            data.putInt(PrefKeys.COMPOSITE_ITEM_POSITION, itemPosition);
            configBundle.putInt(PrefKeys.COMPOSITE_ITEM_POSITION, itemPosition);
            configBundle.putInt("ItemPosition", itemPosition);
            STKItem item = itemList.get(itemPosition);
            data.putParcelable(PrefKeys.COMPOSITE_ITEM_DATA, item);
            loadItem(item);
        }
    }

    @Override
    public void onObserved(EnumSet.ObserverType observerType, Bundle bundle, Bundle data) {

    }


    /**
     * 以股票名稱作為標題，名稱過長時縮小字體並隱藏翻頁按鈕
     */
    private void fitTitleText() {
        // Shows the stock name as the title. The name is measured with the title's paint and
        // compared with half the screen width minus 27dp; on a 1080px screen at density 3 that
        // limit is 540 − 81 = 459px. A wider name hides the paging buttons and is shrunk by
        // fitText. A shorter one keeps 16dp text with the buttons invisible but still taking
        // space. A null name measures as width 0.
        Rect bounds = new Rect();
        if (currentItem.name != null) {
            Paint textPaint = titleText.getPaint();
            String text = currentItem.name;
            textPaint.getTextBounds(text, 0, text.length(), bounds);
        }
        int tefWidth = bounds.width();
        float totalWidth = DisplayUtil.getScreenWidth(activity);
        if (tefWidth > ((totalWidth) / 2 - DisplayUtil.dpToPx(activity, 27))) {
            pageUpBtn.setVisibility(View.GONE);
            pageDownBtn.setVisibility(View.GONE);
            DisplayUtil.fitText(titleText, currentItem.name, ((int) DisplayUtil.getScreenWidth(activity)) / 2 - DisplayUtil.dpToPx(activity, 27), 50);
        } else {
            pageUpBtn.setVisibility(View.INVISIBLE);
            pageDownBtn.setVisibility(View.INVISIBLE);
            titleText.setText(currentItem.name);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));
        }
    }

    /**
     * Tablets get 12dp text on the transparent_3 background. Phones get a button one sixth of the
     * screen wide, for example 1080 / 6 = 180px, filling the bar's height.
     */
    public void styleNavButton(Button b) {
        if (StockAppUtils.isTabletLayout(activity)) {
            b.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
            b.setBackgroundResource(DrawableRes.phn_btn_selector_transparent_3);
        } else {
            b.setLayoutParams(new LinearLayout.LayoutParams(((int) DisplayUtil.getScreenWidth(activity)) / 6, LinearLayout.LayoutParams.MATCH_PARENT));
            b.setBackgroundResource(DrawableRes.phn_btn_selector_transparent);
        }
    }

    /**
     * Binds the title-bar views by tag and sets their state. It needs rootView, itemList,
     * itemValues and currentItem to be set, so it runs from onCreateView, after orientation
     * changes and after request 107. The paging buttons show only for lists longer than one and
     * not over an alert or web-page child.
     */
    private void setupButtons() {
        BaseStockFragment f = (BaseStockFragment) getChildFragmentManager().findFragmentById(ViewIds.classic_stock_main_fragment);
        // Set up the page up button
        pageUpBtn = (Button) rootView.findViewWithTag("BtnPageUp");
        pageUpBtn.setContentDescription("BtnPageUp");
        if ((itemList.size() > 1) && !(f != null && (f instanceof AlertNotificationFragment || f instanceof WebPageFragment2))) {
            pageUpBtn.setVisibility(View.VISIBLE);
        } else pageUpBtn.setVisibility(View.INVISIBLE);
        styleNavButton(pageUpBtn);
        // The previous label is fitted to a width of 78dp at 14dp, in white; the next button uses
        // the same sizes.
        DisplayUtil.applyText(pageUpBtn, activity.getResources().getString(ResourceIds.menu_header_pre),
                DisplayUtil.dpToPx(activity, 78), DisplayUtil.dpToPx(activity, 14), Color.WHITE);
        pageUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                needResetOnResume = true;
                previousItem();
            }
        });

        // Set up the page down button
        pageDownBtn = (Button) rootView.findViewWithTag("BtnPageDown");
        pageDownBtn.setContentDescription("BtnPageDown");
        if ((itemList.size() > 1) && !(f != null && (f instanceof AlertNotificationFragment || f instanceof WebPageFragment2))) {
            pageDownBtn.setVisibility(View.VISIBLE);
        } else pageDownBtn.setVisibility(View.INVISIBLE);
        styleNavButton(pageDownBtn);
        DisplayUtil.applyText(pageDownBtn, getResources().getString(ResourceIds.menu_header_next),
                DisplayUtil.dpToPx(activity, 78), DisplayUtil.dpToPx(activity, 14), Color.WHITE);
        pageDownBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                needResetOnResume = true;
                nextItem();
            }
        });
        techBtnK = (Button) rootView.findViewWithTag("btn_k");
        techBtnK.setContentDescription("技術分析K");
        afterMarketBtn = (Button) rootView.findViewWithTag("btn_after");
        afterMarketBtn.setContentDescription("個股盤後");
        // Same 100054 check as in applyQuote: without that menu code, the after-market page is not
        // offered.
        boolean isZh = false;
        for (int i = 0; i < itemValues.length; i++) {
            if (itemValues[i].equals("100054")) {
                isZh = true;
                break;
            } else {
                isZh = false;
            }
        }
        afterMarketBtn.setEnabled(isZh);
        afterMarketBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the stock info menu in the new-detail mode through functionHost.loadState,
                // passing the composite key so that it uses this stock list.
                Bundle bundle = new Bundle();

                bundle.putString("FunctionEvent", "NewStockDetail_StockInfoMenu");
                bundle.putString("FunctionType", "EventManager");
                Bundle cs = new Bundle();
                cs.putBoolean("back", true);
                cs.putInt("Stockinfo_Type", 0);
                cs.putBoolean("isNewStockDetail", true);
                cs.putInt("CompositeKey", compositeKey);
                bundle.putBundle("Config", cs);
                getActionBar().hide();
                functionHost.loadState(bundle);
            }
        });
        techBtnK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the technique diagram with request code 103. Its resultCode comes back as
                // the new list position in onActivityResult.
                Bundle bundle = new Bundle();
                isSelectUpdatePage = true;
                bundle.putString("FunctionEvent", "TechniqueDiagram");
                bundle.putString("FunctionType", "EventManager");
                Bundle configBundle = new Bundle();
                configBundle.putParcelable("stkItem", currentItem);
                configBundle.putParcelableArrayList("ItemSet", itemList);
                configBundle.putInt("ItemPosition", itemPosition);

                configBundle.putBoolean("IsStockDetailFrame", true);
                configBundle.putBoolean("NewStockDetail", true);
                configBundle.putInt("CompositeKey", compositeKey);
                bundle.putBundle("Config", configBundle);
                functionHost.attachFragment(bundle, 103, ClassicalQuotedMainFragment.this);
            }
        });

        titleText = (TextView) rootView.findViewWithTag("Text");
        imgArrow = activity.getResources().getDrawable(DrawableRes.b_btn_actionbar_down_n);
        imgArrow.setBounds(0, 0, DisplayUtil.dpToPx(activity, 25), DisplayUtil.dpToPx(activity, 25));

        // Title priority: a saved note first, then an empty title when the stock lacks type or
        // market type, then the stock name for 100130, and otherwise the menu label at titleIndex.
        if (titleNote != null && titleNote.length() > 0) {
            titleText.setText(titleNote);
        } else {
            if (currentItem.type == null || currentItem.marketType == null) {
                titleText.setText("");
            } else {
                if (itemValues[titleIndex].equals("100130")) {
                    fitTitleText();
                } else {
                    titleText.setText(stripMarker(items[titleIndex]));
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));
                }
            }
        }

        titleText.setCompoundDrawablePadding(DisplayUtil.dpToPx(activity, 5));
        titleText.setContentDescription("詳細報價Title");
        // The down arrow, 25dp square with 5dp padding, sits to the right of the title and marks
        // it as the button that opens the option dialog.
        titleText.setCompoundDrawables(null, null, imgArrow, null);
        titleText.setOnClickListener(titleClickListener);

        backBtn = (Button) rootView.findViewWithTag("BtnLeft");
        backBtn.setText(layoutProperties.getProperty("BACK", ""));
        backBtn.setBackgroundResource(DrawableRes.phn_btn_selector_transparent);
        RelativeLayout.LayoutParams btnParams0 = (RelativeLayout.LayoutParams) backBtn.getLayoutParams();
        // The back button is 23% of the screen wide and 30dp high; on a 1080px screen the width is
        // 1080 × 23 / 100 = 248px after integer division.
        btnParams0.width = ((int) DisplayUtil.getScreenWidth(activity)) * 23 / 100;
        btnParams0.height = DisplayUtil.dpToPx(activity, 30);

        backBtn.setLayoutParams(btnParams0);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Back: with nothing on the parent back stack, the Menu event is sent. A web-page
                // child pops the child stack. A deal-volume child reached through request 106
                // returns to the 100252 entry and restores the clickable title. Any other child
                // pops the parent stack.
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("Back", false);
                    sendEventManagerEvent("Menu", bundle);
                } else {
                    BaseStockFragment f1 = (BaseStockFragment) getChildFragmentManager().findFragmentById(ViewIds.classic_stock_main_fragment);
                    if (f1 instanceof WebPageFragment2) {
                        getChildFragmentManager().popBackStack();
                    } else if (f1 instanceof DealVolumeFragment2 && gotoMinutePrice) {
                        for (int i = 0; i < itemValues.length; i++) {
                            if (itemValues[i].equals("100252")) {
                                applyTitleItem(i);
                                titleText.setCompoundDrawables(null, null, imgArrow, null);
                                titleText.setOnClickListener(titleClickListener);
                                gotoMinutePrice = false;
                                titleNote = "";
                                isOptionAlertDisplay = false;
                                return;
                            }
                        }
                    } else {
                        getFragmentManager().popBackStack();
                    }
                }
            }
        });

        // When the title is on 100252, the paging buttons are replaced by the technical-K and
        // after-market buttons, matching the layout set when that code is picked.
        if (itemValues != null && titleIndex != -1) {
            if (itemValues.length - 1 >= titleIndex) {
                if (itemValues[titleIndex].equals("100252")) {
                    pageUpBtn.setVisibility(View.GONE);
                    pageDownBtn.setVisibility(View.GONE);
                    techBtnK.setVisibility(View.VISIBLE);
                    afterMarketBtn.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Every back key press is consumed here. An open hint popup is closed first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (hintPopup != null && hintPopup.isShowing()) {
                hintPopup.dismiss();
                return true;
            }

            BaseStockFragment f1 = (BaseStockFragment) getChildFragmentManager().findFragmentById(ViewIds.classic_stock_main_fragment);
            if (getFragmentManager().getBackStackEntryCount() == 0) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("Back", false);
                sendEventManagerEvent("Menu", bundle);
            } else {
                // Outside portrait, a transaction-detail child is popped and the title stays
                // hidden. Any other child makes the activity return to portrait instead of
                // leaving.
                if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    if (f1 instanceof ClassicTransactionDetailFragment) {
                        getChildFragmentManager().popBackStack();
                        titleLayout.setVisibility(View.GONE);
                        return true;
                    }
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    getActionBar().hide();

                } else {

                    if (f1 instanceof WebPageFragment2) {
                        getChildFragmentManager().popBackStack();
                    } else if (f1 instanceof DealVolumeFragment2 && gotoMinutePrice) {
                        for (int i = 0; i < itemValues.length; i++) {
                            if (itemValues[i].equals("100252")) {
                                applyTitleItem(i);
                                titleText.setCompoundDrawables(null, null, imgArrow, null);
                                titleText.setOnClickListener(titleClickListener);
                                gotoMinutePrice = false;
                                return true;
                            }
                        }
                    } else {
                        getFragmentManager().popBackStack();
                    }
                }
            }


            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void showItem(STKItem item) {
        // Only stores the item for the base class; the title and child are refreshed elsewhere.
        currentStock = item;
    }

    @Override
    protected void onDataReceived(Record record) {
        // Handles records with a count of 0. If the record name equals the query key of the
        // current stock, the gates are reset and the quote is queried again. If it equals the push
        // key, the push request is sent again.
        if (record.count == 0) {
            PublishTelegram publish = PublishTelegram.getInstance();
            if (itemList == null) return;
            STKItem item = itemList.get(itemPosition);
            if (record.name.equals(publish.getExchangeServiceType(item.code, true))) {
                isQuoteLoading = false;

                needResetOnResume = true;

                requestQuote();
            } else if (record.name.equals(publish.getExchangeServiceType(item.code, false))) {
                publish.sendStocksByList(publish.getExchangeServiceType(item.code, false), item.code);
            }
        }
    }

    /**
     * Default detail child used by onActivityCreated when the 100252 menu code is enabled.
     */
    protected Fragment createDetailFragment() {
        return new StockDetailFrame2();
    }

    @Override
    public boolean isPopupAllowed() {
        return true;
    }

    @Override
    public boolean canShowTips() {
        return true;
    }

    /**
     * After a server type change, the quote is refetched only when the current stock belongs to
     * that server according to the matching StockTypes check. For example, a change to US
     * refetches only codes for which isExercisePrice is true.
     */
    @Override
    public void onServerTypeChanged(String serverType) {
        super.onServerTypeChanged(serverType);
        STKItem item = itemList.get(itemPosition);
        String code = item.code;
        if (serverType.equals(SubBrokerageManager.ServerType.US.name()) && StockTypes.isExercisePrice(code)) {
            needResetOnResume = true;
            requestQuote();
        } else if (serverType.equals(SubBrokerageManager.ServerType.HK.name()) && StockTypes.isType09Alt(code)) {
            needResetOnResume = true;
            requestQuote();
        } else if (serverType.equals(SubBrokerageManager.ServerType.CN.name()) && StockTypes.isMICEX(code)) {
            needResetOnResume = true;
            requestQuote();
        }
    }

    /**
     * Lets children set the title; the ◎ marker is removed as it is for menu labels.
     */
    public void setTitleText(String text) {
        titleText.setText(stripMarker(text));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The saved title index and back-path flag are read again here, because this can run
        // without the onCreate restore having set them.
        if (savedInstanceState != null) {
            gotoMinutePrice = savedInstanceState.getBoolean("gotoMinutePrice", false);
            titleIndex = savedInstanceState.getInt("TitleIndex");
            isSelectUpdatePage = true;
        }

        // The list, position and code-to-index table come from the composite data before anything
        // else, because the rest of this method and setupButtons index into them.
        Bundle data = StockAppUtils.getCompositeData(compositeKey);
        try {
            itemList = data.getParcelableArrayList(PrefKeys.COMPOSITE_ITEM_LIST);
            itemPosition = data.getInt(PrefKeys.COMPOSITE_ITEM_POSITION);
            itemTable = data.getBundle(PrefKeys.COMPOSITE_ITEM_TABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        /*
         * @important: set 'shouldRegister' to *true* before super.onCreateView
         */
        shouldRegister = true;
        super.onCreateView(inflater, container, savedInstanceState);
        functionHost.resetState();
        functionHost.setCancelable(true);
        // The function host is reset and hidden, and cancel is allowed only in portrait.
        functionHost.setVisible(false);

        currentItem = itemList.get(itemPosition);
        boolean value = activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        functionHost.setCancelable(value);


        layoutProperties = AppConfigHelper.getMessages(activity);
        stringProperties = AppConfigHelper.getConfig(activity);

        // Show content view.
        rootView = inflater.inflate(LayoutRes.classic_activity_stock, container, false);
        delayHintView = (TextView) rootView.findViewById(ViewIds.classic_delay_hint);
        if (AppConfigHelper.isLayoutDebugEnabled(activity)) {
            AppConfigHelper.waitForLayout("ClassicalQuotedMainFragment", rootView);
        }
        // A pending request for stock actions is consumed once and shown for the stock now at
        // itemPosition.
        if (SettingsStore.pendingStockActions) {
            SettingsStore.pendingStockActions = false;
            PopupHelper.showStockActions(activity, functionHost, configBundle, currentItem, false);
        }

        titleLayout = (RelativeLayout) rootView.findViewById(ViewIds.titleLayout);
        titleLayout.getLayoutParams().height = DisplayUtil.dpToPx(activity, 40);

        STKItem item = itemList.get(itemPosition);
        currentItem = item;

        items = AppConfigHelper.getMenuNames(activity, item.type, item.marketType, item.code);
        itemValues = AppConfigHelper.getMenuCodes(activity, item.type, item.marketType, item.code);
        // 非零股商品時移除 OddLot 選項
        if (itemList.get(itemPosition).productStatus != null && (Long.valueOf(itemList.get(itemPosition).productStatus) & (1 << 14)) == 0) {
            for (int i = 0; i < itemValues.length; i++) {
                if (itemValues[i].equals("OddLot")) {
                    ArrayList<String> temArrayListValues = new ArrayList<>(Arrays.asList(itemValues));
                    ArrayList<String> temArrayListNames = new ArrayList<>(Arrays.asList(items));
                    temArrayListValues.remove(i);
                    temArrayListNames.remove(i);
                    itemValues = new String[temArrayListValues.size()];
                    items = new String[temArrayListNames.size()];
                    for (int j = 0; j < temArrayListValues.size(); j++) {
                        itemValues[j] = temArrayListValues.get(j);
                        items[j] = temArrayListNames.get(j);
                    }
                }
            }
        }

        // Default title entry: the OddLot entry when the screen was opened as an odd-lot list,
        // otherwise the first 100252 entry, otherwise 0. For example, codes [100024, 100252] set 0
        // at i = 0 and then 1 at i = 1, where the loop stops.
        if (itemValues != null && titleIndex == -1) {
            if (configBundle.getBoolean("isOddFinanceList", false)) {
                for (int i = 0; i < itemValues.length; i++) {
                    if (itemValues[i].equals("OddLot")) {
                        titleIndex = i;
                        break;
                    }
                }
            }
            if (titleIndex == -1) {
                if (itemValues.length != 0) {
                    for (int i = 0; i < itemValues.length; i++) {
                        if (itemValues[i].equals("100252")) {
                            titleIndex = i;
                            break;
                        } else titleIndex = 0;
                    }
                } else {
                    titleIndex = 0;
                }
            }
            selectedIndex = titleIndex;
        }
        setupButtons();

        // In landscape, this fragment registers as navigator and callback and rebuilds the buttons
        // after the title bar is hidden, as onConfigurationChanged does.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            getActionBar().hide();
            titleLayout.setVisibility(View.GONE);
            RtDiagramFragment.setNavigator(this);
            ClassicTransactionDetailFragment.setCallback(this);
            setupButtons();
        }
        getActionBar().hide();
        // Opening directly on the OddLot entry shows the odd-lot tab image, just as picking it
        // from the dialog does.
        if (isOddLotItem()) {
            setTagImage("BUTTOM_B51", "BUTTOM_B512");
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list is saved as a simple string; onCreate parses it back with
        // simpleStringToSTKItemList.
        outState.putString("ItemSetString", STKItem.getSimpleListString(itemList));
        outState.putBundle("ItemTable", itemTable);
        outState.putInt("ItemPosition", itemPosition);
        outState.putInt("TitleIndex", titleIndex);
        outState.putBoolean("gotoMinutePrice", gotoMinutePrice);
    }

    /**
     * Both callbacks page through the stock list: showNext moves forward and showPrevious moves
     * back.
     */
    @Override
    public void showNext() {
        // Callbacks from the landscape children. Setting the gate first makes loadItem's
        // requestQuote send a query for the new stock.
        needResetOnResume = true;
        nextItem();
    }

    @Override
    public void showPrevious() {
        needResetOnResume = true;
        previousItem();
    }

    {
        // Created in an instance initializer so that it exists before any lifecycle method or
        // network callback can post to it. Messages that arrive while the fragment is paused
        // return false and are not acted on.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (paused) return false;

                switch (msg.what) {
                    case MESSAGE_ERROR_DIALOG:
                        DialogHelper.createMessageDialog(activity, (String) msg.obj).show();
                        return true;
                    case MESSAGE_QUOTE_READY:
                        // For a quote update, the delay banner is set from the stored item and the
                        // child gets both the stored item and the update through showPair.
                        STKItem item = itemList.get(itemPosition);

                        if (CommonInfo.isDelayed(item))
                            showDelayHint(true);
                        else {
                            showDelayHint(false);
                            refreshDelayHint();
                        }
                        BaseStockFragment f = (BaseStockFragment) (getChildFragmentManager().findFragmentById(
                                ViewIds.classic_stock_main_fragment));

                        f.showPair(item, (STKItem) msg.obj);
                        return true;
                }
                return false;
            }
        });
    }

    /**
     * Shows or hides the delay banner and moves the child container under the banner or under the
     * title bar, so the two never overlap. The shown banner uses the FINANCE_LIST_DELAY_HINT text
     * in #FF5500 with a 12dp icon.
     */
    private void showDelayHint(boolean isShow) {//显示延迟提示区域
        if (delayHintView != null) {
            if (isShow) {
                DisplayUtil.applyText(delayHintView, AppConfigHelper.getMessages(activity).getProperty("FINANCE_LIST_DELAY_HINT", ""),
                        (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, 12), Color.parseColor("#FF5500"));
                Drawable drawable = getResources().getDrawable(DrawableRes.ic_delay);
                drawable.setBounds(0, 0, DisplayUtil.dpToPx(activity, 12), DisplayUtil.dpToPx(activity, 12));
                delayHintView.setCompoundDrawables(drawable, null, null, null);
                delayHintView.setVisibility(View.VISIBLE);
                ((RelativeLayout.LayoutParams) rootView.findViewById(ViewIds.classic_stock_main_fragment).getLayoutParams())
                        .addRule(RelativeLayout.BELOW, ViewIds.classic_delay_hint);
            } else {
                delayHintView.setVisibility(View.GONE);
                ((RelativeLayout.LayoutParams) rootView.findViewById(ViewIds.classic_stock_main_fragment).getLayoutParams())
                        .addRule(RelativeLayout.BELOW, ViewIds.titleLayout);
            }
        }
    }

    /**
     * Sets the banner text from the current stock's productStatus through StockStatusStyler. Its
     * return value decides whether the banner shows, without an icon. An OddLotFrame child always
     * hides the banner and places the container under the title.
     */
    private void refreshDelayHint() {
        if (delayHintView != null) {
            delayHintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
            String productStatus = null;
            if (itemList != null) productStatus = itemList.get(itemPosition).productStatus;
            boolean isZh = StockStatusStyler.applyStatusText(activity, productStatus, delayHintView);
            Fragment fragment = getChildFragmentManager().findFragmentById(ViewIds.classic_stock_main_fragment);
            if (fragment instanceof OddLotFrame) {
                delayHintView.setVisibility(View.GONE);
                ((RelativeLayout.LayoutParams) rootView.findViewById(ViewIds.classic_stock_main_fragment).getLayoutParams())
                        .addRule(RelativeLayout.BELOW, ViewIds.titleLayout);

            } else if (isZh) {
                delayHintView.setCompoundDrawables(null, null, null, null);
                delayHintView.setVisibility(View.VISIBLE);
                ((RelativeLayout.LayoutParams) rootView.findViewById(ViewIds.classic_stock_main_fragment).getLayoutParams())
                        .addRule(RelativeLayout.BELOW, ViewIds.classic_delay_hint);
            } else {
                delayHintView.setVisibility(View.GONE);
                ((RelativeLayout.LayoutParams) rootView.findViewById(ViewIds.classic_stock_main_fragment).getLayoutParams())
                        .addRule(RelativeLayout.BELOW, ViewIds.titleLayout);
            }
        }
    }

    {
        // Receives pushes for the stock at itemPosition and for its ".OD" odd-lot code. For
        // example, "2330.OD" maps to the index of "2330" by dropping three characters. The update
        // is merged into the stored item, which is also set back into the list. A redraw is posted
        // only when the mapped index equals itemPosition.
        quoteListener = new ResponseHandler() {
            @Override
            public void onPayload(String type, String subtype, byte[] payload) {
                STKItem item = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, payload).items.get(0);
                if (itemList != null && (itemList.get(itemPosition).code.equals(item.code) || (itemList.get(itemPosition).code + ".OD").equals(item.code))) {
                    STKItem updatedItem = item;
                    STKItem targetItem;
                    if (!(updatedItem.code.endsWith(".OD"))) {
                        targetItem = itemList.get(itemTable.getInt(updatedItem.code));
                    } else {
                        targetItem = itemList.get(itemTable.getInt(updatedItem.code.substring(0, updatedItem.code.length() - 3)));
                    }
                    StockItemHelper.updateItem(targetItem, updatedItem);

                    currentItem = targetItem;

                    //更新itemList
                    if (!(updatedItem.code.endsWith(".OD"))) {
                        itemList.set(itemTable.getInt(updatedItem.code), targetItem);
                    } else {
                        itemList.set(itemTable.getInt(updatedItem.code.substring(0, updatedItem.code.length() - 3)), targetItem);
                    }
                    // 僅當推播個股為目前顯示的個股時才更新畫面
                    int position = !(updatedItem.code.endsWith(".OD")) ? itemTable.getInt(updatedItem.code, -1) : itemTable.getInt(updatedItem.code.substring(0, updatedItem.code.length() - 3), -1);
                    if (position == itemPosition) {
                        Message targetMessage = new Message();
                        targetMessage.what = MESSAGE_QUOTE_READY;
                        targetMessage.obj = updatedItem;
                        handler.sendMessage(targetMessage);
                    }
                }
            }

            @Override
            public void onNotice(String type, String method) {
            }


        };
    }

    /**
     * Changes the bottom menu icon whose tag matches by loading imageName + ".png" from the app's
     * private files; for example, "BUTTOM_B512" loads "BUTTOM_B512.png". If the file is missing or
     * unreadable, the icon keeps its current image.
     */
    private void setTagImage(String tag, String imageName) {
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(imageName)) return;
        if (((BaseActivity) functionHost).menuImageViews == null) return;
        for (ImageView iv : ((BaseActivity) functionHost).menuImageViews) {
            if (((String) iv.getTag()).equals(tag)) {
                String fileName = imageName + ".png";
                Drawable d = null;
                try (InputStream in = activity.openFileInput(fileName)) {
                    d = Drawable.createFromStream(in, fileName);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (d != null) iv.setImageDrawable(d);
            }
        }
    }

    /**
     * Used after request 106. It removes the title arrow and its click handling, and sets
     * gotoMinutePrice so that back from the deal-volume child returns to the 100252 entry.
     */
    private void resetTitleTouch() {
        titleText.setCompoundDrawables(null, null, null, null);
        titleText.setOnClickListener(null);
        gotoMinutePrice = true;
    }

    /**
     * Set by resetTitleTouch and cleared by the back paths. It is saved in onSaveInstanceState and
     * restored in onCreate and onCreateView.
     */
    private boolean gotoMinutePrice;
}
