/*
 * Screen for building or editing a stock-screening group: a name field, a tab strip over a
 * ViewPager of child condition pages, and a bottom bar showing how many conditions are chosen and
 * how many stocks match. Selections arrive either as a comma-separated id string (edit mode, from
 * the config bundle or saved state) or as bundles returned through onActivityResult (add mode).
 * loadChosenData sorts the ids into a featured list and four index-flag lists by looking each one
 * up in SmartStrategyStore, then asks the server through PublishTelegram for the matching count
 * and extra entries. View updates and pushes to child pages run as messages on messageHandler, and
 * each child page receives data by having its onActivityResult called directly, found by its pager
 * tag. The next-step button validates the name and selection, then sends the group on as an event.
 */
package com.drateto.function.mtksmart;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.percentlayout.widget.PercentRelativeLayout;

import app.dialog.DialogHelper;
import app.finance.PacketDecoder;
import app.net.Listener;
import app.net.PacketCodec;
import app.net.TelegramResponse;
import app.prefs2.EncryptedPreferences;
import app.telegram.MessagePackRequests;

import com.google.android.material.tabs.TabLayout;
import com.drateto.function.BaseStockFragment;
import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.RangeGroup;
import com.drateto.variable.object.SmartFace;
import com.drateto.variable.object.StockInfo2;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.ByteLengthLimitWatcher;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoViewPager;
import com.drateto.widget.SmartTabLayout;

import java.util.ArrayList;

/**
 * Relies on inherited members it reads or assigns without declaring them: activity, functionHost,
 * configBundle, layoutProperties and stringProperties.
 */
public class SmartAddGroupFragment extends BaseStockFragment {
    /** Config key: true when a condition page is opened to add a condition, false to edit one. */
    public static final String KEY_ADD_MODE = "isAddStock";
    private View actionBarView ;// Action bar 的頁面
    private DratetoActionBarButton cancelButton ;  //取消的按鈕
    private DratetoTextView titleView ;  //標題
    private DratetoActionBarButton smartEditButton ;  //隱藏的編輯按鈕
    private DratetoActionBarButton nextStepButton ;  //下一步詳情檢視
    private SmartTabLayout tabLayout ; 
    private DratetoViewPager viewPager ;
    private SmartChoosePagerAdapter pagerAdapter;
    /**
     * tabTitles and tabCodes are parallel arrays split from two config strings; position i of each
     * describes the same page, and the code also decides which fragment class the adapter builds.
     */
    private String[] tabTitles ; //標題名稱
    private String[] tabCodes ; //對應TAB 頁面
    private EditText nameEdit ;
    private ImageView deleteImage ;
  
    /**
     * List copy of tabTitles handed to the adapter, which reads it in getPageTitle.
     */
    private ArrayList<String> tabTitleList ;
    private static String TAG = "a";
    private static boolean DEBUG = false;
    private View contentView ;
    /**
     * Holds only entries whose strategy category is 101, filled by addSmartFace and rebuilt from
     * scratch on every loadChosenData; sent to page 0 under the ChangeData key.
     */
    private ArrayList<SmartFace> featureList ; //其他頁面跳回來要傳值的東西[ 精選 ]
    /**
     * loadChosenData is the only writer and always leaves exactly four sublists, indexed by
     * subCategory 101 to 104 in order; MSG_SUBMIT_RESULT reads get(0) to get(3) without further
     * checks.
     */
    private ArrayList<ArrayList<SmartFace>> indexFlagLists; //其他頁面跳回來要傳值的東西[ 旗標  ] 為四個list
    /**
     * Set from the config bundle or saved state, and switched to true by any non-null result in
     * onActivityResult; decides whether counts come from the returned bundles or from
     * alreadyChooseUid.
     */
    private boolean isAdd ; //用來判斷是否為新建還是新增
    /**
     * Set in loadChosenData when the screen was entered from another page via the index-flag path;
     * sent once to page 1 as isOtherPageClick, then cleared right after so later pushes send
     * false.
     */
    private boolean otherPageClickFlag = false ; //點選其他頁面的旗標
    private TextView knowText ; //個數之間的分隔文字
    private TextView alreadyChooseCountText ; //已選個數
    private TextView conditionText ; //條件，，
    private TextView confirmCountText;
    private TextView confirmText ; //檔符合
    /**
     * Recomputed in MSG_REFRESH_COUNT; the next-step button refuses to continue while it is zero.
     */
    private int alreadyChooseCount = 0 ; //紀錄已選的數目
    /**
     * Taken from the server reply's index field in loadChosenData, or set to zero when no ids are
     * chosen.
     */
    private int confirmChooseCount = 0 ; //符合選擇的數目
    private DratetoActionBarButton sureButton ; //最後的確認
    /**
     * Recomputed from the whole name text on every change and read only by the next-step button.
     */
    private boolean hasSpecialChar = false ; //紀錄特殊字元
    private TextView chooseNameText ;
    public static String  ACTION_IS_ADD = "Action_IsAdd" ;
    /**
     * Also used to pick the initial tab in onCreateView and restored from saved state;
     * onPageSelected overwrites it on every page change.
     */
    private int currentTab = 0 ; //紀錄目前的tab 那一頁  , 0 為 精選  ,1為  指標
    private boolean pendingFlag = false ;
    /**
     * Holds the last value passed to onPageScrollStateChanged, which is a ViewPager scroll state,
     * where 0 is SCROLL_STATE_IDLE.
     */
    private int currentTabPosition ;
    /**
     * In add mode these are the bundles returned by the child pages; in edit mode loadChosenData
     * rebuilds both from the sorted lists, so a later onActivityResult that supplies only one of
     * the two extras keeps the other side's ids.
     */
    private Bundle featureBundle ; //精選的bundle
    private Bundle indexFlagBundle ; //指標的Bundle
    /**
     * Both are set in onCreateView from the screen size and used as the unit for text widths, icon
     * size and bottom-bar height.
     */
    private int itemHeight ;
    private int itemWidth ;
    private LinearLayout bottomLayout ; // 底下的那層
    private int countColor = 0xFFF3AE00 ; //個數顏色
    /**
     * Message codes for messageHandler; each one is handled in the callback built in the
     * constructor.
     */
    private final int MSG_SUBMIT_RESULT = 1 ;
    private final int MSG_REFRESH_COUNT = 2 ;
    private final int MSG_LOAD_DATA = 3 ;
    private final int MSG_RESET_PAGE = 4 ;
    /**
     * Per-tab selection counts; in add mode their sum is the displayed total, and each also feeds
     * its own tab's badge through setTabCheckCount.
     */
    private int featureCount = 0 ;
    private int indexFlagCount = 0 ;
    /**
     * The adapter's getCount returns this, so it fixes the number of pages and tabs.
     */
    private int tabCount ; //tabCode 的數目
    /**
     * Comma-separated strategy ids; in edit mode it is the only input to loadChosenData and to the
     * count, and it may carry a trailing comma, which the counting code strips before splitting.
     */
    private String alreadyChooseUid = ""; //要傳的字串
    /**
     * Set once in onCreate from the incoming ids and never changed afterwards; included in the
     * bundles for pages 0 and 1 only when otherPageEnter is true. It is not written to saved
     * state.
     */
    private String matchCannotClickIds = "" ; // 要傳到其他頁面的字串
    /**
     * savedGroupCount and isSavedGroup are passed through unchanged to the next-step event;
     * isSavedGroup also picks the starting name and the title.
     */
    private int savedGroupCount  = 0; //儲存群組時的count
    private boolean isSavedGroup = false; //是否為儲存群組而來 
    /**
     * Together with fromIndexFlag, makes loadChosenData jump to the tab that holds the selections;
     * fromIndexFlag also makes the first settle after a page change skip its refresh, then clears
     * itself.
     */
    private boolean otherPageEnter = false ; //是否由其他頁面跳回
    private boolean fromIndexFlag;  //是否由大分類指標進入
    private String existOldName = "選股群組";
    /**
     * Set by onPageSelected and consumed when the scroll state returns to idle, so the page
     * refresh runs once per settled page change.
     */
    private boolean pendingTabRefresh = false; //暫時的tab，在滑動到另一頁時，第一頁maybe有所改變
    /**
     * Last tab reported to onTabSelected; compared by position so the tab already shown is not
     * selected again. Cleared in onDestroyView.
     */
    private TabLayout.Tab selectedTab;  //第幾個tab被選中
    private boolean tabSwitchedFlag=false;
    private TabLayout.TabLayoutOnPageChangeListener pageChangeListener; //ViewPager 頁面切換監聽
    private TabLayout.ViewPagerOnTabSelectedListener tabSelectedListener;
    private Handler messageHandler;

    /**
     * Builds messageHandler with a Callback; Handler(Callback) binds to the Looper of the
     * constructing thread, so messages sent from onResume, loadChosenData or the network listener
     * run later on that thread rather than inline.
     */
    public SmartAddGroupFragment() {
        messageHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Every handled code returns true; an unknown code falls through to return false,
                // so Handler's own handleMessage runs for it.
                switch(msg.what)
                {
                    // Pushes the current selection into the page for currentTab by calling its
                    // onActivityResult with request code 10: pages 0 and 1 get a CheckIDBundle
                    // when their lists hold data and result code 100 with null data otherwise,
                    // while page 2 gets result code 3.
                    case MSG_SUBMIT_RESULT:
                        // Any value other than 1 or 2 is checked against page 0, matching the
                        // default branch below, so a page the pager has not yet instantiated turns
                        // the whole push into a no-op.
                        if (pagerAdapter.getFragmentAt(currentTab == 1 || currentTab == 2 ? currentTab : 0) == null)
                            return true;
                        switch (currentTab)
                        {
                            case 0 :
                                // A null featureList means no load has run yet, and an empty one
                                // means no featured ids; both send result 100 with no data.
                                if (featureList!= null && featureList.size() > 0)
                                {
                                    if (DEBUG)
                                        Log.d(TAG, " featureSet.size() = " + featureList.size());

                                    Intent intent = new Intent() ;
                                    Bundle bundle = new Bundle() ;
                                    bundle.putParcelableArrayList("ChangeData", featureList);
                                    // matchCanNotClick carries the ids this screen was opened
                                    // with, and is added only when the screen was entered from
                                    // another page.
                                    if (otherPageEnter==true){
                                        bundle.putString("matchCanNotClick", matchCannotClickIds);
                                    }
                                    if (DEBUG){
                                        Log.d(TAG, "alreadyChooseCount = " + alreadyChooseCount) ;
                                        Log.d(TAG, " featureCount = " + featureCount );
                                        Log.d(TAG, " indexFlagCount = " + indexFlagCount );
                                    }
                                    //other page chooseID count
                                    bundle.putInt("alreadyChooseCount", alreadyChooseCount);
                                    intent.putExtra("CheckIDBundle", bundle);
                                    pagerAdapter.getFragmentAt(0).onActivityResult(10, 1000, intent);
                                }
                                else {
                                    pagerAdapter.getFragmentAt(0).onActivityResult(10, 100, null);
                                }
                                break ;
                            case 1 :
                                // Once any load has run, this list holds four sublists, so the
                                // size check passes even when all four are empty; page 1 then
                                // receives result 2000 with empty lists rather than 100.
                                if (indexFlagLists!= null && indexFlagLists.size() > 0)
                                {
                                    for (int i  = 0 ; i < indexFlagLists.size() ; i++)
                                    {
                                        if (DEBUG)
                                            Log.d(TAG, " indexFlagSet.size() = " + indexFlagLists.get(i).size());
                                    }
                                    Intent intent = new Intent() ;
                                    Bundle bundle = new Bundle() ;
                                    bundle.putParcelableArrayList("ChangeData_type", indexFlagLists.get(0));
                                    bundle.putParcelableArrayList("ChangeData_chips", indexFlagLists.get(1));
                                    bundle.putParcelableArrayList("ChangeData_tech", indexFlagLists.get(2));
                                    bundle.putParcelableArrayList("ChangeData_finance", indexFlagLists.get(3));
                                    // isOtherPageClick is sent with its current value and reset
                                    // just below, so only the first push after loadChosenData set
                                    // it carries true.
                                    bundle.putBoolean("isOtherPageClick", otherPageClickFlag);
                                    if (otherPageEnter==true){
                                        bundle.putString("matchCanNotClick", matchCannotClickIds);
                                    }
                                    if (otherPageClickFlag == true)
                                        otherPageClickFlag = false ;

                                    if (DEBUG){
                                        Log.d(TAG, "alreadyChooseCount = " + alreadyChooseCount) ;
                                        Log.d(TAG, " featureCount = " + featureCount );
                                        Log.d(TAG, " indexFlagCount = " + indexFlagCount );
                                    }
                                    //others page chooseID count
                                    bundle.putInt("alreadyChooseCount", alreadyChooseCount);
                                    intent.putExtra("CheckIDBundle", bundle);
                                    pagerAdapter.getFragmentAt(1).onActivityResult(10, 2000, intent);
                                }
                                else {
                                    pagerAdapter.getFragmentAt(1).onActivityResult(10, 100, null);
                                }

                                break ;
                            // With the default SMART_ADD_CODE there are only two pages, so page 2
                            // is never instantiated and the null check above returns before this
                            // branch.
                            case 2 :
                                pagerAdapter.getFragmentAt(2).onActivityResult(10, 3, null);
                                break ;
                            default :
                                pagerAdapter.getFragmentAt(0).onActivityResult(10, 100, null);
                        }
                        return true ;

                    // Redraws the two bottom-bar numbers. In add mode the chosen total is
                    // featureCount plus indexFlagCount, e.g. 2 + 3 = 5; in edit mode it counts the
                    // ids in alreadyChooseUid.
                    case MSG_REFRESH_COUNT :

                        String mathcIDString ;

                        if(isAdd){
                            alreadyChooseCount = featureCount+indexFlagCount;
                        }
                        else{
                            // Strips one trailing comma before splitting, so "12,34," and "12,34"
                            // both count 2.
                            if (alreadyChooseUid.toString().endsWith(",")) {
                                mathcIDString = alreadyChooseUid.toString().substring(0, alreadyChooseUid.toString().length() - 1);
                            } else {
                                mathcIDString = alreadyChooseUid.toString();
                            }
                            // The explicit empty check is needed because "".split(",") returns one
                            // empty element, which would count as 1.
                            alreadyChooseCount = mathcIDString.equals("") ? 0 : mathcIDString.split(",").length;
                        }
                        // Both numbers are drawn at itemWidth/2 width and 26sp in countColor, the
                        // same parameters onCreateView uses for their first draw.
                        DisplayUtil.setColoredText(alreadyChooseCountText , Integer.toString(alreadyChooseCount) ,
                                                    itemWidth / 2 , (int) DisplayUtil.getSp(activity  , 26) ,
                                                    countColor);

                        DisplayUtil.setColoredText(confirmCountText , Integer.toString(confirmChooseCount) ,
                                itemWidth / 2 , (int) DisplayUtil.getSp(activity  , 26) ,
                                countColor);
                        return true ;

                    // onResume and onActivityResult post this instead of calling loadChosenData
                    // directly, so the load runs after the current lifecycle callback has
                    // returned.
                    case MSG_LOAD_DATA :
                        loadChosenData();
                        return true ;
                    // Sends result code 100 with no data to the page for currentTab, and does
                    // nothing when that page is not instantiated.
                    case MSG_RESET_PAGE:
                        if (pagerAdapter.getFragmentAt(currentTab) != null)
                            pagerAdapter.getFragmentAt(currentTab).onActivityResult(10,100, null);//當直接選從大分類指標項目時，直接進入詳情頁，需reset手機已選畫面
                        return true;
                }
                return false;
            }
        }) ;
    }

    /**
     * Asks SmartStrategyStore to load with the PacketCodec token and key before posting the
     * messages that lead to addSmartFace lookups. In add mode only the existing selection is
     * pushed to the current page; in edit mode the ids are reloaded and re-sorted, which also
     * sends a server request when any are chosen.
     */
    @Override
    public void onResume() {
        super.onResume();
        PacketCodec codec = PacketCodec.getInstance();
        String key = codec.getKey();
        SmartStrategyStore.loadIfNewer(codec.getToken(), key);
        if (isAdd)
        {
            messageHandler.sendEmptyMessage(MSG_SUBMIT_RESULT);
        }
        else
        {
            messageHandler.sendEmptyMessage(MSG_LOAD_DATA);
        }
    }

    /**
     * Saves scalar state only: the tab, the mode flags, the group name, the id string and the
     * saved-group count. onCreate reads the same keys back; the face lists, the bundles, the
     * counts and matchCannotClickIds are not saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("recordedAddTab", currentTab);
        outState.putBoolean(ACTION_IS_ADD, isAdd);
        outState.putBoolean("CustomBoolean", isSavedGroup);
        outState.putBoolean("OtherPageBol", otherPageEnter);
        outState.putBoolean("FromIndexFlag", fromIndexFlag);
        outState.putString("existOldName", existOldName);
        outState.putString("alreadyChooseUid", alreadyChooseUid);
        outState.putInt("SaveListPosition", savedGroupCount);

    }
    /**
     * Receives selections back from the child pages. Any non-null data switches to add mode; a
     * featureCount or indexFlagCount extra replaces the matching bundle and count, while a missing
     * extra keeps the previous one. requestCode 0 or 1 names the tab whose badge is updated, and
     * resultCode 0 also reloads the data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The keyboard is hidden before the data check, so it also closes for results that carry
        // no data.
        InputMethodManager imm = (InputMethodManager)activity .getSystemService(Context.INPUT_METHOD_SERVICE);

        if (nameEdit !=  null)
            imm.hideSoftInputFromWindow(nameEdit.getWindowToken(),0);

        if (data != null) {
            isAdd = true;
            if (data.hasExtra("featureCount"))
            {
                featureBundle = data.getBundleExtra("featureCount");
                if (featureBundle != null)
                {
                    // A bundle without the count key reads as 0, e.g. one holding only ids gives
                    // featureCount 0.
                    featureCount = featureBundle.getInt("isCheckCount", 0);
                }
            }
            if (data.hasExtra("indexFlagCount"))
            {
                indexFlagBundle = data.getBundleExtra("indexFlagCount");
                if (indexFlagBundle != null) {
                    indexFlagCount = indexFlagBundle.getInt("isCheckCount_Flag", 0);
                }
            }

            switch (requestCode)
            {
                case 0:
                    tabLayout.setTabCheckCount(activity , 0 , featureCount);
                    break;
                case 1:
                    tabLayout.setTabCheckCount(activity , 1 , indexFlagCount);
                    break;
            }

            // Only resultCode 0 reloads; for other codes the counts and badge change here, but the
            // lists and bottom bar are left as they are.
            if (resultCode == 0)
                messageHandler.sendEmptyMessage(MSG_LOAD_DATA);
        }
    }

    //    初始 精選 , 指標頁面
    private BaseStockFragment createTabFragment(String tabCode)
    {
        // Tab codes come from the SMART_ADD_CODE config. Any code other than Featured or IndexFlag
        // gets a plain BaseStockFragment.
        if (tabCode.equals("Featured")) {
            // Tab order matters: the handler treats position 0 as the featured page and 1 as the
            // index-flag page, so data reaches the matching page only when SMART_ADD_CODE lists
            // Featured first and IndexFlag second.
            return new SmartChooseFragment3();
        } else if (tabCode.equals("IndexFlag")) {
            return new ChartProvider();
        } else if(tabCode.equals("SmartRank")){
            return new BaseStockFragment();
        } else
        {
            return new BaseStockFragment();
        }
    }
    //    新增smartface 到指定的List
    private void addSmartFace(String id, String stockName, int isCheckFlag){
        // Looks the id up in SmartStrategyStore.strategies; an id with no entry, a null table or a
        // strategy with no category adds nothing.
        StockInfo2 stock = SmartStrategyStore.strategies!=null ? SmartStrategyStore.strategies.get(id) : null;
        if(stock!=null && stock.category !=null){
            SmartFace smartFace = new SmartFace();
            // Category 101 goes to featureList, 102 is routed further by subCategory into one of
            // the four index-flag lists, and any other category, 103 included, adds nothing.
            if(stock.category.equals("101")){//大分類精選
                smartFace.id = id;
                smartFace.value = stockName;
                smartFace.name = stock.name;
                smartFace.checkFlag = isCheckFlag; //0為其他頁面跳進來，1為手機已選
                // Adds without checking for an entry that already has the same id.
                featureList.add(smartFace);
            }
            else if(stock.category.equals("102")){//大分類指標
                // A 102 strategy with a null or empty subCategory, or one outside 101 to 104, is
                // dropped even though its SmartFace was already filled in.
                if(stock.subCategory!=null && !stock.subCategory.equals("")){
                    smartFace.id = id;
                    smartFace.value = stockName;
                    smartFace.name = stock.name;
                    smartFace.checkFlag = isCheckFlag;
                    if(stock.subCategory.equals("101"))//類股旗標
                        indexFlagLists.get(0).add(smartFace);
                    else if(stock.subCategory.equals("102"))//籌碼旗標
                        indexFlagLists.get(1).add(smartFace);
                    else if(stock.subCategory.equals("103"))//技術旗標
                        indexFlagLists.get(2).add(smartFace);
                    else if(stock.subCategory.equals("104"))//財務旗標
                        indexFlagLists.get(3).add(smartFace);
                }
            }
            else if(stock.category.equals("103")){//市場排行
                //暫不實作
            }
        }
    }

    /**
     * Rebuilds the featured list and the four index-flag lists from the current ids and refreshes
     * the per-tab counts, then resets the current page when nothing is chosen or requests matches
     * from the server. The edit-mode branch writes badges and selects tabs through tabLayout, so
     * this must run after onCreateView; other view updates go through messageHandler.
     */
    private void loadChosenData()
    {
        if (featureList != null)
            featureList.clear();
        else
            featureList = new ArrayList<SmartFace>();

        // Clearing the outer list drops the old sublists too; the loop below re-adds four empty
        // ones, keeping the four-list shape that every reader assumes.
        if (indexFlagLists != null)
            indexFlagLists.clear(); //清空原先資料，避免重複加入
        else
            indexFlagLists = new ArrayList<ArrayList<SmartFace>>();

        for (int i = 0; i < 4; i++) //分別對應四種指標：類股、籌碼、技術、財務，共四種（list.size() == 4）
        {
            indexFlagLists.add(new ArrayList<SmartFace>());
        }

        //若為新增，則從Bundle中取得從其他頁面回來的資料
        if (isAdd)
        {
            // Add mode: the ids come from the two bundles returned by the pages. The raw strings
            // are joined, e.g. "5,8," then "12," gives "5,8,12,", and the final trailing comma is
            // dropped, so alreadyChooseUid becomes "5,8,12".
            StringBuilder sb = new StringBuilder() ;
            if (featureBundle != null) {
                // Each id is sorted by its own strategy category, not by the bundle it came from.
                String []checkID = featureBundle.getString("isCheckID", "").split(",");
                for(int i=0; i<checkID.length; i++){
                    addSmartFace(checkID[i], "",1);
                }
                sb.append(featureBundle.getString("isCheckID", "")) ;
            }
            if (indexFlagBundle != null) {
                String []checkindexID = indexFlagBundle.getString("isCheckID_Flag", "").split(",");
                for(int i=0; i<checkindexID.length; i++){
                    addSmartFace(checkindexID[i], "",1);
                }
                sb.append(indexFlagBundle.getString("isCheckID_Flag", "")) ;
            }
            if (sb.toString().endsWith(","))
                alreadyChooseUid = sb.substring(0, sb.length() - 1).toString();
            else
                alreadyChooseUid = sb.toString();
        }

        else {
            // Edit mode: alreadyChooseUid is the only input. The ids are sorted into lists, then
            // both bundles are rebuilt from those lists, so the bundles hold only ids that the
            // strategy table recognised.
            String []tempChoose = alreadyChooseUid.split(",");
            for(int j=0; j < tempChoose.length; j++){
                addSmartFace(tempChoose[j],"" ,1);
            }

            indexFlagBundle = new Bundle() ;
            StringBuilder sb = new StringBuilder() ;
            // Index-flag ids are written in sublist order, each followed by a comma, e.g.
            // "31,47,"; the count is the split length, 2 here, because split drops the trailing
            // empty piece, and an empty builder is checked first since splitting it would count 1.
            for(int i = 0; i < indexFlagLists.size(); i++)
            {
                for(int h = 0; h < indexFlagLists.get(i).size(); h++)
                {
                    String str = indexFlagLists.get(i).get(h).id;
                    sb.append(str);
                    sb.append(",");
                }
            }
            indexFlagBundle.putString("isCheckID_Flag",sb.toString());

            if(sb.toString().equals("")){
                indexFlagCount = 0;
            }else{
                indexFlagCount = sb.toString().split(",").length;
            }

            indexFlagBundle.putInt("isCheckCount_Flag", indexFlagCount);
            // Badges are set here in edit mode only; in add mode onActivityResult has already set
            // them.
            tabLayout.setTabCheckCount(activity, 1, indexFlagCount);
            featureBundle = new Bundle();
            StringBuilder sb2 = new StringBuilder();
            for(int j = 0;j<featureList.size();j++){
                String str = featureList.get(j).id ;
                sb2.append(str);
                sb2.append(",");
            }
            featureBundle.putString("isCheckID", sb2.toString());

            if(sb2.toString().equals("")){
                featureCount = 0;
            }else{
                featureCount = sb2.toString().split(",").length;
            }

            featureBundle.putInt("isCheckCount", featureCount);
            tabLayout.setTabCheckCount(activity, 0, featureCount);

            // Entered from another page via the index-flag path: marks the next page-1 push as an
            // other-page click and selects the featured tab if it has ids, else the index-flag tab
            // if it has ids, else the featured tab; e.g. featureCount 0 and indexFlagCount 3
            // selects tab 1.
            if (otherPageEnter&&fromIndexFlag){
                otherPageClickFlag = true;
                if(featureCount!=0){
                    currentTab=0;
                }else if(indexFlagCount!=0){
                    currentTab=1;
                }else{
                    currentTab=0;
                }
                (tabLayout.getTabAt(currentTab)).select();
                tabLayout.updateSelectedTab(activity, currentTab);

            }
        }

        if (DEBUG)
            Log.d(TAG, " matchSubString = " + alreadyChooseUid.toString() );

        String mathcIDString = alreadyChooseUid;
        String []matchSubString=null;
        matchSubString= mathcIDString.toString().split(",");

        // With no ids, no request is sent: the matching count becomes 0, the progress dialog is
        // closed, and the count redraw and page reset are posted in that order.
        if (alreadyChooseUid == null || alreadyChooseUid.toString().equals(""))
        {
            //也沒有加時
            confirmChooseCount=0;

            functionHost.dismissProgressDialog() ;
            messageHandler.sendEmptyMessage(MSG_REFRESH_COUNT) ; //更新個數
            messageHandler.sendEmptyMessage(MSG_RESET_PAGE);//reset其他頁面←(清空原先加入的商品)
            return ;
        }
        else
        {
            // The ids are parsed to ints for the request; an empty piece is skipped and leaves the
            // default 0 in its slot.
            int []intArray= new int[matchSubString.length];
            for (int k=0 ; k<matchSubString.length ; k++)
            {
                if(matchSubString[k].length()>0)
                    intArray[k] = Integer.parseInt(matchSubString[k]);
            }

            // Sends the ids packed by MessagePackRequests; the reply is decoded in onMessage,
            // which posts its UI updates through messageHandler instead of touching views
            // directly.
            PublishTelegram.getInstance().sendSmartRequest(
                    MessagePackRequests.packIntArray(intArray), new Listener() {
                        @Override
                        public void onMessage(TelegramResponse telegramResponse) {
                            RangeGroup tickRange = PacketDecoder
                                    .decodeTickTable(telegramResponse.rawData)  ;

                            confirmChooseCount = 0 ;

                            // When the decoded group has ranges, its index becomes the matching
                            // count, and each range goes to addSmartFace with start as id, end as
                            // value and checkFlag 0, so a range is added only when its start is a
                            // known strategy id. With null ranges the count stays 0 and the lists
                            // are unchanged.
                            if (tickRange.ranges != null)
                            {
                                confirmChooseCount = tickRange.index   ;

                                for (RangeGroup.IntRange intRange : tickRange.ranges)
                                {
                                    String start = Integer.toString(intRange.start) ;
                                    String end = Integer.toString(intRange.end) ;

                                    addSmartFace(start , end , 0);
                                }
                            }

                            // Posting order puts the count redraw ahead of the page push on the
                            // handler queue.
                            messageHandler.sendEmptyMessage(MSG_REFRESH_COUNT) ; //更新個數
                            messageHandler.sendEmptyMessage(MSG_SUBMIT_RESULT) ;
                            functionHost.dismissProgressDialog() ;
                        }

                        @Override
                        public void onDisconnect() {
                        }
                    });
        }
    }

    /**
     * 對應到tab個數的fragment adapter
     */
    private class SmartChoosePagerAdapter extends FragmentPagerAdapter
    {
        /**
         * Title list shared with the fragment; getPageTitle indexes it by position, so it needs at
         * least tabCount entries.
         */
        private ArrayList<String> tabNames ;
        private FragmentManager fragmentManager ;
        /**
         * The manager passed in is the fragment's child manager, kept so that getFragmentAt can
         * find pages by tag.
         */
        public SmartChoosePagerAdapter(FragmentManager fm, ArrayList<String> tabNames) {
            super(fm);
            fragmentManager = fm ;
            this.tabNames = tabNames ;
        }

        /**
         * The count comes from the fragment's tabCount, the number of SMART_ADD_CODE entries, not
         * from tabNames.
         */
        @Override
        public int getCount() {
            return tabCount;
        }
        @Override
        public int getItemPosition(Object object)
        {
            // POSITION_NONE makes the pager treat every page as changed whenever
            // notifyDataSetChanged is called.
            return POSITION_NONE;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return tabNames.get(position);
        }

        @Override
        public Fragment getItem(int pos) {
            // FragmentPagerAdapter calls this only when no fragment is stored under the page's
            // tag; every page gets isAddChooseStock true in its arguments.
            Fragment fragment = createTabFragment(tabCodes[pos]);
            Bundle bundle = new Bundle() ;
            bundle.putBoolean("isAddChooseStock", true); //傳遞判斷為 新增頁面
            fragment.setArguments(bundle);
            return fragment;
        }

        public BaseStockFragment getFragmentAt(int pos)
        {
            // Matches the tag that FragmentPagerAdapter gives its pages, android:switcher:<pager
            // view id>:<item id>, where the item id equals the position because getItemId is not
            // overridden; the lookup returns null until the pager has instantiated that page.
            return  (BaseStockFragment) fragmentManager.findFragmentByTag("android:switcher:" + ViewIds.add_smartchoose_viewpager
                    + ":" + pos);
        }
    }
    /**
     * Restores state from savedInstanceState when it exists, otherwise reads the launch options
     * from configBundle; the two sources use different key names for the same fields, e.g.
     * CustomBoolean versus SMART_SAVED_GROUP_BOL.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both property sets are filled here, before onCreateView reads them; layoutProperties
        // comes from getMessages and stringProperties from getConfig.
        layoutProperties = AppConfigHelper.getMessages(activity); //設置layout property
        stringProperties = AppConfigHelper.getConfig(activity); //設置string property
        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt("recordedAddTab");
            isAdd = savedInstanceState.getBoolean(ACTION_IS_ADD);
            isSavedGroup = savedInstanceState.getBoolean("CustomBoolean");
            otherPageEnter=savedInstanceState.getBoolean("OtherPageBol");
            fromIndexFlag = savedInstanceState.getBoolean("FromIndexFlag");
            existOldName = savedInstanceState.getString("existOldName");
            alreadyChooseUid = savedInstanceState.getString("alreadyChooseUid");
            savedGroupCount = savedInstanceState.getInt("SaveListPosition");

        }
        else {
            isAdd = configBundle.getBoolean(ACTION_IS_ADD, false);
            if(configBundle.containsKey("existOldName")){
                existOldName = configBundle.getString("existOldName","");
            }
            // matchCannotClickIds is set only here, so it keeps the opening selection after
            // alreadyChooseUid changes.
            if(configBundle.containsKey("alreadyChooseUid")){
                alreadyChooseUid = configBundle.getString("alreadyChooseUid","");
                matchCannotClickIds =configBundle.getString("alreadyChooseUid","");
            }

            // These keys match the ones the next-step button writes into its event bundle.
            if(configBundle.containsKey("SMART_SAVED_GROUP_COUNT")){
                savedGroupCount = configBundle.getInt("SMART_SAVED_GROUP_COUNT",0);
            }
            if(configBundle.containsKey("SMART_SAVED_GROUP_BOL")){
                isSavedGroup = configBundle.getBoolean("SMART_SAVED_GROUP_BOL",false);
            }
            if(configBundle.containsKey("SMART_OTHER_PAGE_ENTER")){
                otherPageEnter=configBundle.getBoolean("SMART_OTHER_PAGE_ENTER",false);
            }
            if(configBundle.containsKey("SMART_FROM_INDEX_ENTER")){
                fromIndexFlag=configBundle.getBoolean("SMART_FROM_INDEX_ENTER",false);
            }
        }
    }


    /**
     * Builds the action bar, the name field, the pager with its tabs and the bottom count bar;
     * these must exist before the handler messages posted from onResume run, because those
     * messages write to them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Layout units: itemWidth is 3/10 of the screen width and itemHeight 1/10 of its height,
        // e.g. 1080 x 1920 gives 324 and 192.
        itemWidth =  ( (int) DisplayUtil.getScreenWidth(activity)) * 3 / 10 ;
        itemHeight = ((int) DisplayUtil.getScreenHeight(activity)) / 10 ;
        //顯示出Action bar
        functionHost.resetState() ;
        functionHost.setCancelable( false );                                                                   // 關閉 item
        // Titles and codes are split separately, and position i of both must describe the same
        // page; the defaults give two pages.
        tabTitles = AppConfigHelper.getConfig(activity).getProperty(
                "SMART_ADD_NAME" , "精選,指標").split(",");

        tabTitleList = new ArrayList<String>();
        for(int i = 0 ; i < tabTitles.length ; i++)
            tabTitleList.add(tabTitles[i]);

        tabCodes = AppConfigHelper.getConfig(activity).getProperty(
                "SMART_ADD_CODE" , "Featured,IndexFlag").split(",");
        // tabCount fixes the adapter's page count, so it has to be set before the adapter is
        // created below.
        tabCount = tabCodes.length;  //確認有幾個tab


        //action Bar 創立與顯示
        actionBarView = LayoutInflater.from(activity).inflate(LayoutRes.smart_addgruop_actionbar_layout, null);
        //action Bar上面的取消按鈕
        cancelButton = (DratetoActionBarButton) actionBarView
                .findViewById(ViewIds.actionbar_left);

        if (isAdd)
            // 取消按鈕
            cancelButton.setText(layoutProperties.getProperty("CANCEL", ""));
        else
            cancelButton.setText(layoutProperties.getProperty("CANCEL", ""));

        // Cancel pops the parent back stack when it holds an entry; with an empty stack it sends a
        // Menu event with Back set to false instead.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getParentFragmentManager().getBackStackEntryCount() == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("Back", false);
                    sendEventManagerEvent("Menu", bundle);
                } else {
                    getParentFragmentManager().popBackStack();
                }
            }
        });

        //action Bar的標題
        titleView = (DratetoTextView) actionBarView
                .findViewById(ViewIds.actionbar_title);

        titleView.setTextSize(DisplayUtil.getSp(activity, 20)) ;
        titleView.setGravity(Gravity.CENTER) ;
        // Add mode shows the add title; edit mode shows the edit-condition title for a saved group
        // and the advanced-filter title otherwise, each read from a config key with a default.
        if (isAdd)
        {
            titleView.setText(stringProperties.getProperty("SMART_ADD_CHOOSE_STOCK", "新增選股"));
        }
        else
        {
            if (isSavedGroup)
                titleView.setText(layoutProperties.getProperty("SMART_EDIT_CONDITION_BTN_TEXT" , "編輯條件"));
            else //從其他頁面跳回
                titleView.setText(layoutProperties.getProperty("SMART_EDIT_OTHER_CONDITION_BTN_TEXT" , "進階篩選"));
        }

        //action bar 隱藏編輯的Button
        smartEditButton = (DratetoActionBarButton) actionBarView
                .findViewById(ViewIds.actionbar_smart_edit);
        smartEditButton.setVisibility(View.GONE);

        //action bar 新增的按鈕
        nextStepButton = (DratetoActionBarButton) actionBarView
                .findViewById(ViewIds.actionbar_smart_addnewcondition);
        nextStepButton.setVisibility(View.VISIBLE);
        nextStepButton.setBackgroundResource(DrawableRes.smart_actionbar_bg_default_res);
        nextStepButton.setTextColor(0xFFFFFFFF);

        nextStepButton.setText(stringProperties.getProperty("ADD_NEXT_STEP", "下一步"));

        // Checks run in this order: empty name together with zero count, then empty name, then a
        // forbidden character, then zero count. The first failure shows a dialog that only
        // dismisses and stops; the group event is sent only when all checks pass.
        nextStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //條件沒選
                if (((nameEdit.getText().toString().equals(""))
                        || ((nameEdit.getText().toString() == null)))
                        && alreadyChooseCount == 0)
                {
                    //檢查已選內容為空
                    DialogHelper.createMessageDialog(activity,
                        AppConfigHelper.getMessages(activity).getProperty(
                        "SMART_HINT_CONTENT", "選股名稱與條件不得為空"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                } else if ((nameEdit.getText().toString().equals(""))
                        || ((nameEdit.getText().toString() == null))) //名稱為空
                {
                    DialogHelper.createMessageDialog(activity,
                            AppConfigHelper.getMessages(activity).getProperty(
                                    "SMART_HINE_NAME_CONTENT", "選股名稱不得為空"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            }).show();

                } else if (hasSpecialChar) {
                    DialogHelper
                            .createMessageDialog(
                                    activity,
                                    AppConfigHelper.getMessages(activity)
                                            .getProperty(
                                                    "SMART_DONOT_USE_LIMIT_WORD",
                                                    "請勿使用「=」、「;」  、「:」、「@」等特殊符號"),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                } else if (alreadyChooseCount == 0) {    //沒在第一步驟加條件也沒在第二步驟加條件
                    DialogHelper
                            .createMessageDialog(
                                    activity,
                                    AppConfigHelper.getMessages(activity)
                                            .getProperty(
                                                    "SMART_HINE_CHOOSE_CONTENT",
                                                    "選股條件不得為空"),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                } else {
                    // Add mode joins the raw id strings from both bundles, so the result may end
                    // with a comma, e.g. "5,8,12,"; edit mode uses alreadyChooseUid as it stands.
                    StringBuilder sb = new StringBuilder();
                    if (isAdd) {
                        if(featureBundle != null)
                            sb.append(featureBundle.getString("isCheckID", ""));
                        if(indexFlagBundle != null)
                            sb.append(indexFlagBundle.getString("isCheckID_Flag", ""));

                    }
                    else{
                        sb.append(alreadyChooseUid);
                    }

                    // The group travels as a single SmartFace whose name is the typed text and
                    // whose id is the whole comma-separated list.
                    ArrayList<SmartFace> smartfaceList = new ArrayList<>();
                    SmartFace smartFace = new SmartFace();
                    smartFace.name = nameEdit.getText().toString();
                    smartFace.id = sb.toString();
                    smartfaceList.add(smartFace);
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("SmartEditConditionList", smartfaceList);
                    bundle.putInt("SMART_SAVED_GROUP_COUNT", savedGroupCount);
                    bundle.putBoolean("SMART_SAVED_GROUP_BOL", isSavedGroup);
                    // SMART_OTHER_PAGE_ENTER is sent as false and isAddStock as true, whatever
                    // mode this screen was in.
                    bundle.putBoolean("SMART_OTHER_PAGE_ENTER", false);
                    bundle.putBoolean("isAddStock", true);
                    sendFunctionEventTo("EventManager", "SmartGroupChangeFram", bundle, false, 0, null);
                }
            }
        });
        getActionBar().setDisplayOptions(Gravity.CENTER_VERTICAL) ;
        getActionBar().setCustomView(actionBarView) ;

        contentView  = LayoutInflater.from(activity).inflate(LayoutRes.smart_add_choose_group_mainlayout, container, false);

        //選股名稱
        chooseNameText = (TextView) contentView.findViewById(ViewIds.choose_name_txt) ;
        DisplayUtil.setText(chooseNameText, stringProperties.getProperty("SMART_ADD_CHOOSE_STOCK_NAME", "選股名稱") , itemWidth , (int) DisplayUtil.getSp(activity, 16));

        //新建選股與修改選股名
        nameEdit = (EditText) contentView.findViewById(ViewIds.name_to_enternumber) ;
        // A saved group keeps its stored name; otherwise the default is the prefix plus one more
        // than the count stored under selfGroupCountKey, e.g. a stored 3 gives 選股群組4, and no
        // stored value gives 選股群組1.
        if (isSavedGroup)
            nameEdit.setText(existOldName);
        else{
            EncryptedPreferences preferences = new EncryptedPreferences(activity);
            preferences.initDefault();
            if(preferences.contains( SmartStrategyStore.selfGroupCountKey)){
                nameEdit.setText("選股群組" + (preferences.getInt(SmartStrategyStore.selfGroupCountKey, 0) + 1));
            }
            else{
                nameEdit.setText("選股群組"+ "1");
            }
        }
        InputMethodManager imm = (InputMethodManager)activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(nameEdit, 0);

        nameEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                nameEdit.setFocusable(true);
                nameEdit.requestFocus();
            }
        });

        nameEdit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on key-down hides the keyboard and is consumed by returning true; the
                // key-up and all other keys return false and go on to default handling.
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    // 「輸入完畢」要做的工作
                    InputMethodManager imm = (InputMethodManager) activity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(nameEdit
                            .getWindowToken(), 0);
                    return true; // 不再產生這個事件
                }
                return false;
            }
        });

        // Any loss of focus also hides the keyboard.
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) activity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(nameEdit
                            .getWindowToken(), 0);
                }
            }
        });

        // hasSpecialChar is recomputed from the full text after every change, so deleting the last
        // @, :, ; or = clears it again.
        nameEdit.addTextChangedListener(new ByteLengthLimitWatcher(
                20) {
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                super.onTextChanged(s, start, before, count);

                if ((nameEdit.getText().toString().indexOf("@") == -1)
                        && (nameEdit.getText().toString().indexOf(":") == -1)
                        && (nameEdit.getText().toString().indexOf(";") == -1)
                        && (nameEdit.getText().toString().indexOf("=") == -1)) {
                    hasSpecialChar = false;
                } else {
                    hasSpecialChar = true;
                }
            }
        });

        // 刪除的icon
        deleteImage = (ImageView) contentView.findViewById(ViewIds.deletecontent_number_imgview) ;
        deleteImage.setBackgroundResource(DrawableRes.smart_add_newgroup_delete);
        // The delete icon is a square of itemWidth/5, e.g. 324/5 = 64 pixels after integer
        // division.
        ViewGroup.LayoutParams layoutparams = deleteImage.getLayoutParams() ;
        layoutparams.width = itemWidth / 5 ;
        layoutparams.height  = itemWidth / 5 ;
        deleteImage.setLayoutParams(layoutparams);

        // Clearing the text also runs the watcher above, which resets hasSpecialChar.
        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEdit.setText("");
                nameEdit.setFocusable(true);
                nameEdit.requestFocus();
            }
        });


        //ViewPager 頁面
        viewPager = (DratetoViewPager) contentView.findViewById(ViewIds.add_smartchoose_viewpager);
        // The adapter uses the child fragment manager, the same manager getFragmentAt searches by
        // tag.
        pagerAdapter = new SmartChoosePagerAdapter(getChildFragmentManager(), tabTitleList);
        viewPager.setAdapter(pagerAdapter);

        //上面Tab切換
        tabLayout = (SmartTabLayout)contentView.findViewById(ViewIds.add_new_tabs);
        tabLayout.setSelectedTabIndicatorColor(0xFF00B4FF);
        tabLayout.setBackgroundColor(0xFF1A2125);

        // Tabs are built from the adapter's count and titles, one tab per page.
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
        // currentTab is 0 on first entry, or the saved value after recreation.
        tabLayout.updateSelectedTab(activity , currentTab);  //設定目前的tab

        //供設定tab時的監聽
        pageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout){
            // Keeps tabs and pages in step: onPageSelected records the new page and, if the pager
            // was idle, syncs the tab at once; otherwise onPageScrollStateChanged finishes the
            // sync once scrolling returns to idle.
            @Override
            public void onPageScrolled(int pos , float offset , int l)
            {
                super.onPageScrolled(pos , offset , l)  ;
            }

            // The argument is a ViewPager scroll state, so 0 here is SCROLL_STATE_IDLE; the
            // refresh runs when the pager settles after a page change flagged by onPageSelected.
            @Override
            public void onPageScrollStateChanged(int pos)
            {

                super.onPageScrollStateChanged(pos) ;
                currentTabPosition=pos;
                if(pos==0 && pendingTabRefresh)
                {
                    pendingTabRefresh = false;
                    //若滑動到另一頁 且 不是第一次進入
                    if(!fromIndexFlag){
                        //send message if other page doesn't enter or not select any stock.
                        if (alreadyChooseUid.equals( "" )) {
                            // Unless the screen was opened via the index-flag path, the settled
                            // page is reset when no ids are chosen, or receives the current
                            // selection otherwise.
                            messageHandler.sendEmptyMessage( MSG_RESET_PAGE ); //reset 精選
                        } else {
                            messageHandler.sendEmptyMessage( MSG_SUBMIT_RESULT ); //更新選中名單，並推到精選
                        }

                        // The tab is selected only when it differs, so onTabSelected is not run
                        // again for the tab already shown.
                        if(selectedTab != null && selectedTab.getPosition() != currentTab){
                            (tabLayout.getTabAt(currentTab)).select();
                        }
                        tabLayout.updateSelectedTab(activity , currentTab);
                    }
                    else //fromIndexFlag = true-> 第一次進入
                    {
                        // Opened via the index-flag path: the first settle is skipped and the flag
                        // is cleared, so later settles refresh normally.
                        fromIndexFlag=false;
                    }
                }
            }

            @Override
            public void onPageSelected(int pos)
            {

                pendingTabRefresh = true;
                currentTab = pos ;
                if(currentTabPosition == 0)
                {
                    // Cleared at once when the last scroll state was idle, because the sync
                    // happens here rather than at the next settle.
                    pendingTabRefresh = false;
                    //若沒有選過tab，或選中的tab與目前頁面不同，切換到目前的tab
                    if(selectedTab==null || selectedTab.getPosition() !=currentTab){
                        (tabLayout.getTabAt(currentTab)).select();
                    }
                    tabLayout.updateSelectedTab(activity , currentTab);
                }
            }
        };

        (tabLayout.getTabAt(currentTab)).select();  //initial tab照它設定

        // The initial select above runs before this listener is attached, so it does not move the
        // pager. onTabSelected does not call super; it records the tab and moves the pager, which
        // then reports the change to the page listener above.
        tabSelectedListener =new TabLayout.ViewPagerOnTabSelectedListener(viewPager){

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {
                super.onTabUnselected(tab) ;
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {
                super.onTabReselected(tab);
            }
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                selectedTab = tab;
                viewPager.setCurrentItem(tab.getPosition()); //滑到哪個位置
            }
        };

        // Both listeners go through single-listener setters, replacing any listener set earlier
        // through the same setter on these views.
        tabLayout.setOnTabSelectedListener(tabSelectedListener);
        viewPager.setOnPageChangeListener(pageChangeListener);

        bottomLayout = (LinearLayout) contentView.findViewById(ViewIds.addstock_bottom_sureconfirm) ;
        bottomLayout.setBackgroundColor(0xBB000000) ;

        // The bottom bar is 9/10 of itemHeight, e.g. 192 gives 172 pixels; the cast requires the
        // bar's parent to be a PercentRelativeLayout.
        PercentRelativeLayout.LayoutParams layoutParams = (PercentRelativeLayout.LayoutParams) bottomLayout.getLayoutParams() ;
        layoutParams.height  = itemHeight * 9 / 10 ;

        knowText = (TextView) contentView.findViewById(ViewIds.addstock_bottom_know) ;
        DisplayUtil.setText(knowText , stringProperties.getProperty("ADD_STOCK_KNOW", "已選"), itemWidth /3 ,(int) DisplayUtil.getSp(activity, 16)) ;

        alreadyChooseCountText = (TextView) contentView.findViewById(ViewIds.already_choose_condition_count) ;
        // The first draw uses the current field values; MSG_REFRESH_COUNT later redraws both
        // numbers with the same size and color.
        DisplayUtil.setColoredText(alreadyChooseCountText,Integer.toString(alreadyChooseCount) , itemWidth / 2 , (int) DisplayUtil.getSp(activity, 26) , countColor);

        conditionText = (TextView) contentView.findViewById(ViewIds.addstock_bottom_codition) ;
        DisplayUtil.setText(conditionText , stringProperties.getProperty("ADD_STOCK_CONDITION", "條件，"), itemWidth * 2 / 3 ,(int) DisplayUtil.getSp(activity, 16)) ;

        confirmCountText = (TextView) contentView.findViewById(ViewIds.already_confirm_condition_count) ;
        DisplayUtil.setColoredText(confirmCountText,Integer.toString(confirmChooseCount) , itemWidth / 2 , (int) DisplayUtil.getSp(activity, 26) , countColor);

        confirmText = (TextView) contentView.findViewById(ViewIds.addstock_bottom_confirm) ;
        DisplayUtil.setText(confirmText , stringProperties.getProperty("ADD_STOCK_CONFIRM_TXT", "檔符合"), itemWidth * 2 / 3 ,(int) DisplayUtil.getSp(activity, 16)) ;

        //選股 確認的button
        sureButton = (DratetoActionBarButton) contentView.findViewById(ViewIds.choose_new_stock_sure) ;

        return contentView ;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // selectedTab belongs to the destroyed TabLayout; clearing it makes the next view's
        // position checks start fresh, so the first onPageSelected there selects its tab.
        selectedTab = null;
    }
}
