/*
 * Fetches the fund ranking for one country type and shows it as six pages, one per period, under a
 * tab strip and an action-bar title. loadRanks sends the query; its listener splits the returned
 * JSON items into six lists by period code and posts message 0, on which the handler rebuilds the
 * pager so each page gets a FundationListFragment over its list. The lists, currentPage, loading
 * and retryOnResume are shared by the network listener, the handler, the page listener and the
 * lifecycle callbacks. An empty reply is retried after 500 ms, or on the next resume when paused.
 */
package com.drateto.function.fondation;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.drateto.function.BaseStockFragment;
import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.ListHolder;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoTabLayout;
import com.drateto.widget.DratetoViewPager;

import java.util.ArrayList;
import java.util.HashMap;

import app.net.Listener;
import app.net.Record;
import app.net.TelegramResponse;
import app.telegram.QueryBuilder;

public class FundationRankFragment extends BaseStockFragment {

    View rootView;
    DratetoTabLayout tabLayout;
    DratetoViewPager viewPager;
    RankPagerAdapter pagerAdapter;

    ImageView arrowImage;
    TextView titleText;
    View slidingLine;
    /*
        月
            一個月
            三個月
            六個月
        年
            一年
            二年
            三年
     */

    ArrayList<String[]> monthOneList;
    ArrayList<String[]> monthThreeList;
    ArrayList<String[]> monthSixList;
    ArrayList<String[]> yearOneList;
    ArrayList<String[]> yearTwoList;
    ArrayList<String[]> yearThreeList;
    ArrayList<String[]> rankList;
    /**
     * Set when a page is selected mid-swipe, so the title and tab icons are updated once the pager
     * returns to idle instead of at selection.
     */
    private boolean scrolling = false;
    private boolean smoothTabScroll = false;
    private boolean refreshPending = false;
    private boolean loading = false;
    /**
     * Index of the shown page, 0 to 5: read from the RankPageNum argument, restored after each
     * pager rebuild and kept current by the page listener.
     */
    private int currentPage = 0;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;
    /**
     * Set when an empty response arrives while paused; onResume then reloads once.
     */
    private boolean retryOnResume = false;

    /**
     * Sent as ctype in the query; 1 labels the title as domestic funds, and any other value labels
     * it as foreign funds.
     */
    int countryType = 0;


    /**
     * With an empty back stack, or when the config marks this as the first view, asks the event
     * manager for the menu with Back false; otherwise pops the previous fragment.
     */
    private void backToMenu() {
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("Back", false);
            sendEventManagerEvent("Menu", bundle);
        } else {
            if (configBundle.getBoolean("firstView", false)) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("Back", false);
                sendEventManagerEvent("Menu", bundle);
            } else {
                getFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Serialises three kinds of work: 1 retries loadRanks, 0 rebuilds the pager from the current
     * lists, and -1 drops everything queued and hides the progress indicator.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                loadRanks();
            } else if (msg.what == 0) {
                // A new adapter is built on every successful load, so the pages pick up the newly
                // created list objects. The pages of an earlier load or view are removed first:
                // the pager would take them back by tag and keep showing their old lists.
                viewPager.setAdapter(null);
                FragmentManager pages = getChildFragmentManager();
                if (!pages.getFragments().isEmpty()) {
                    FragmentTransaction removal = pages.beginTransaction();
                    for (Fragment page : pages.getFragments()) {
                        removal.remove(page);
                    }
                    removal.commitNowAllowingStateLoss();
                }
                pagerAdapter = new RankPagerAdapter(getChildFragmentManager(),
                        FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT);

                viewPager.setAdapter(pagerAdapter);

                tabLayout.setupWithViewPager(viewPager);
                tabLayout.setTabTextSize(DisplayUtil.dpToPxFloat(activity, 10));

                // Restores the remembered page without animation, so a rebuild after a reload
                // stays on the same period.
                viewPager.setCurrentItem(currentPage, false);

                // Clamps the stored index to the last tab, so the icon update and the title use a
                // real page; for example, with six tabs a RankPageNum of 8 becomes 5.
                if (currentPage > tabLayout.getTabCount() - 1) {
                    currentPage = tabLayout.getTabCount() - 1;
                }

                tabLayout.updateIconVisibility(currentPage, smoothTabScroll);

                viewPager.addOnPageChangeListener(pageChangeListener);
            } else if (msg.what == -1) {
                // Runs when onPause posts -1; it also cancels a 500 ms retry or a rebuild that is
                // still in the queue.
                handler.removeCallbacksAndMessages(null);
                functionHost.dismissProgress();

            }

        }
    };

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {

            // Marked as scrolling first. If the pager is already idle, as after a jump with no
            // drag, the flag is cleared and the title is updated here; otherwise
            // onPageScrollStateChanged does this on reaching idle.
            scrolling = true;

            currentPage = position;

            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                scrolling = false;

                if (refreshPending) {
                    pagerAdapter.getFragmentAt(currentPage);
                }
                updateTitle();
                tabLayout.updateIconVisibility(currentPage, smoothTabScroll);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // The latest state is stored so onPageSelected can tell whether a drag or settle is
            // still running.
            scrollState = state;

            if (state == ViewPager.SCROLL_STATE_IDLE && scrolling) {
                scrolling = false;

                if (refreshPending) {
                    pagerAdapter.getFragmentAt(currentPage);
                }
                updateTitle();
                tabLayout.updateIconVisibility(currentPage, smoothTabScroll);
            }
        }
    };

    /**
     * For example, countryType 1 on page 3 gives the domestic-funds prefix followed by the
     * one-year label; a page outside 0 to 5 leaves only the prefix.
     */
    private void updateTitle() {
        String functionTitle = countryType == 1 ? "國內基金 - " : "國外基金 - ";
        switch (currentPage) {
            case 0:
                functionTitle += "一個月";
                break;
            case 1:
                functionTitle += "三個月";
                break;
            case 2:
                functionTitle += "六個月";
                break;
            case 3:
                functionTitle += "一年";
                break;
            case 4:
                functionTitle += "二年";
                break;
            case 5:
                functionTitle += "三年";
                break;
            default:
                break;
        }

        titleText.setText(functionTitle);
    }

    public void loadRanks() {
        // Cleared by both listener callbacks; while it is set, onDataReceived and onResume do not
        // start a second request.
        loading = true;
        functionHost.showLoading();
        PublishTelegram builder = PublishTelegram.getInstance();

        HashMap<String, String> params = new HashMap<>();
        params.put("ctype", String.valueOf(countryType));
        params.put("pagecnts", "0");
        String s = QueryBuilder.joinParams(
                "AFRank",
                params,
                false
        );

        builder.sendStockQuery("S", s, new Listener() {
            @Override
            public void onMessage(TelegramResponse resp) {
                loading = false;
                if (resp.isSuccess()) {
                    ListHolder record = ParserTelegram.parseListHolder(resp.rawData);
                    rankList = new ArrayList<>();
                    String str = record.name;
                    // No payload yet: when paused, the retry waits for onResume and the progress
                    // is hidden; otherwise message 1 reloads after 500 ms.
                    if (str == null) {
                        if (paused) {
                            retryOnResume = true;
                            functionHost.dismissProgress();
                            return;
                        }
                        handler.sendEmptyMessageDelayed(1, 500);
                        return;
                    }

                    // The payload is a JSON string whose root object holds an item array. Each
                    // item must carry idx, stk, n, c1, c2, c3 and t, or get returns null and the
                    // read that follows throws.
                    JsonObject root = JsonParser.parseString(str).getAsJsonObject();

                    JsonArray array = root.getAsJsonObject("root").getAsJsonArray("item");

                    // After these assignments none of the six lists is null, which stops
                    // onDataReceived from starting another load even when no items arrive.
                    monthOneList = new ArrayList<>();
                    monthThreeList = new ArrayList<>();
                    monthSixList = new ArrayList<>();
                    yearOneList = new ArrayList<>();
                    yearTwoList = new ArrayList<>();
                    yearThreeList = new ArrayList<>();
                    for (int i = 0; i < array.size(); i++) {
                        // Columns follow the row format FundationListFragment reads: index 1 is
                        // the detail key, 2 the name, 3 the net value, 4 the change and 5 the
                        // date.
                        String[] item = new String[6];

                        JsonObject object = array.get(i).getAsJsonObject();

                        item[0] = object.get("idx").getAsString();
                        item[1] = object.get("stk").getAsString();
                        item[2] = object.get("n").getAsString();
                        item[3] = object.get("c1").getAsString();
                        item[4] = object.get("c2").getAsString();
                        item[5] = object.get("c3").getAsString();

                        int intT = object.get("t").getAsInt();
                        // Period codes 1 to 6 map to one month through three years, the same order
                        // as the tab titles; an item with any other code is dropped.
                        switch (intT) {
                            case 1:
                                monthOneList.add(item);
                                break;
                            case 2:
                                monthThreeList.add(item);
                                break;
                            case 3:
                                monthSixList.add(item);
                                break;
                            case 4:
                                yearOneList.add(item);
                                break;
                            case 5:
                                yearTwoList.add(item);
                                break;
                            case 6:
                                yearThreeList.add(item);
                                break;


                        }
                    }
                    // Rebuilding is left to the handler, which swaps the adapter and its pages.
                    handler.sendEmptyMessage(0);


                    functionHost.dismissProgress();
                } else {
                    // Shows the codes and the text, for example "(1,2) x" for error code 1, result
                    // code 2 and message x.
                    String errorMessage = "(" + resp.errorCode + "," + resp.resultCode + ") " + resp.message;
                    ToastUtil.show(activity, errorMessage);

                    functionHost.dismissProgress();
                }
            }

            @Override
            public void onDisconnect() {
                loading = false;
                functionHost.dismissProgress();
                // While paused, only the progress is hidden and the timeout toast is skipped.
                if (paused) {
                    return;
                }

                ToastUtil.show(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            }

        });
    }

    @Override
    protected void onDataReceived(Record record) {
        super.onDataReceived(record);

        // Only records with count 0 are considered. When no load has filled the lists since the
        // view was created and no request is in flight, queued messages are cancelled and a fresh
        // load starts.
        if (record.count != 0) {
            return;
        }

        if (monthOneList == null || monthThreeList == null || monthSixList == null ||
                yearOneList == null || yearTwoList == null || yearThreeList == null) {
            if (!loading) {
                handler.removeCallbacksAndMessages(null);
                loadRanks();
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing arguments leave both at 0; absent keys in a present bundle also read as 0.
        if (getArguments() != null) {
            countryType = getArguments().getInt("CountryType");
            currentPage = getArguments().getInt("RankPageNum");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        shouldRegister = true;
        super.onCreateView(inflater, container, savedInstanceState);
        // Cleared on every view creation, so onDataReceived treats the new view as not loaded
        // until a response arrives.
        monthOneList = null;
        monthThreeList = null;
        monthSixList = null;
        yearOneList = null;
        yearTwoList = null;
        yearThreeList = null;

        View actionbarView = inflater.inflate(LayoutRes.fondation_item_actionbar, container, false);
        ImageView imageButton = actionbarView.findViewById(ViewIds.title_img);
        ConstraintLayout.LayoutParams imgLayoutParams = (ConstraintLayout.LayoutParams) imageButton.getLayoutParams();
        imgLayoutParams.setMargins(0, DisplayUtil.dpToPx(activity, 5), 0, DisplayUtil.dpToPx(activity, 5));
        //        上一頁按鈕
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToMenu();
            }
        });

        titleText = actionbarView.findViewById(ViewIds.title_txt);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 15));
        titleText.setTextColor(Color.parseColor("#0992D9"));

        arrowImage = actionbarView.findViewById(ViewIds.shape);
        ConstraintLayout.LayoutParams arrLayoutParams = (ConstraintLayout.LayoutParams) arrowImage.getLayoutParams();
        arrLayoutParams.height = DisplayUtil.dpToPx(activity, 12);
        arrLayoutParams.leftMargin = DisplayUtil.dpToPx(activity, 4);
        arrowImage.setImageDrawable(activity.getResources().getDrawable(DrawableRes.btn_more_up_pressed));
        // Tapping the title collapses or expands the tab strip and its line together, switching
        // the title colour and the arrow image to match; the view starts expanded.
        actionbarView.findViewById(ViewIds.titleView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabLayout.getVisibility() == View.VISIBLE) {
                    tabLayout.setVisibility(View.GONE);
                    slidingLine.setVisibility(View.GONE);
                    titleText.setTextColor(Color.WHITE);
                    arrowImage.setImageDrawable(activity.getResources().getDrawable(DrawableRes.btn_more_down_normal));
                } else {
                    tabLayout.setVisibility(View.VISIBLE);
                    slidingLine.setVisibility(View.VISIBLE);
                    titleText.setTextColor(Color.parseColor("#0992D9"));
                    arrowImage.setImageDrawable(activity.getResources().getDrawable(DrawableRes.btn_more_up_pressed));
                }
            }
        });
        getActionBar().setCustomView(actionbarView);


        rootView = inflater.inflate(LayoutRes.fondation_query_rank_layout, container, false);
        tabLayout = (DratetoTabLayout) rootView.findViewById(ViewIds.tab_layout);
        viewPager = (DratetoViewPager) rootView.findViewById(ViewIds.viewPage);

        slidingLine = rootView.findViewById(ViewIds.slidingUpTabLine);

        // The request starts before the view is returned; pages appear only when message 0 is
        // handled.
        loadRanks();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped when a request is already in flight, so it cannot overlap one.
        if (retryOnResume && !loading) {
            retryOnResume = false;
            loadRanks();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            // Queued rather than run at once; when handled it clears pending work, so a 500 ms
            // retry scheduled before pausing is dropped.
            handler.sendEmptyMessage(-1);
        }
    }

    /**
     * Six fixed pages whose titles match period codes 1 to 6 in order.
     */
    private class RankPagerAdapter extends FragmentPagerAdapter {

        String[] titles = {"一個月", "三個月", "六個月", "一年", "二年", "三年"};
        private FragmentManager fragmentManager;


        public RankPagerAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
            fragmentManager = fm;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "" + titles[position];
        }

        /**
         * FragmentPagerAdapter calls this only when the child fragment manager holds no page for
         * the position, so it reads whichever list is current at that moment; a position outside 0
         * to 5 gives a null list.
         */
        @Override
        public Fragment getItem(int position) {

            updateTitle();

            ArrayList<String[]> list = null;
            switch (position) {
                case 0:
                    list = monthOneList;
                    break;
                case 1:
                    list = monthThreeList;
                    break;
                case 2:
                    list = monthSixList;
                    break;
                case 3:
                    list = yearOneList;
                    break;
                case 4:
                    list = yearTwoList;
                    break;
                case 5:
                    list = yearThreeList;
                    break;
            }


            FundationListFragment fragment = new FundationListFragment();
            fragment.setStockList(list);

            // Refreshes the action-bar title each time the page's view is created.
            fragment.setLoadedListener(new FundationListFragment.OnLoadedListener() {
                @Override
                public void onLoaded() {
                    updateTitle();
                }
            });

            Bundle bundle = new Bundle();
            bundle.putBoolean("Composite", true);
            bundle.putBoolean("IsFirst", true);
            fragment.setArguments(bundle);

            return fragment;
        }

        /**
         * Looks the page up by tag and returns null when no fragment carries that tag, for example
         * before the page has been created.
         */
        public BaseStockFragment getFragmentAt(int position) {

            return (BaseStockFragment) fragmentManager.findFragmentByTag("android:switcher:" + ViewIds.stock_detail_frame_view_page + ":" + position);
        }
    }
}
