/*
 * Hosts a swipeable set of stock function pages for one layout area, with a row of dot indicators
 * under the pager. onCreate reads the list of function codes from the config bundle or from saved
 * state, and builds one page per code through createFunctionFragment. onCreateView binds those
 * pages to a FragmentPagerAdapter and draws the dots. Quote data arriving through showItem,
 * showPair and showLoading goes only to the page now on screen. When showItem sees a different
 * stock code, the code list is fetched again for that stock and the adapter's pages are swapped;
 * page changes and unhandled request codes are passed to the parent fragment's onActivityResult.
 */
package com.drateto.function;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.navigation.StockAppUtils;
import com.drateto.variable.object.MainView;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoViewPager;

import java.util.ArrayList;

public class CompositeStockFragment extends BaseStockFragment {

    //vars
    private View rootView;

    private DratetoViewPager viewPager;
    private RelativeLayout notSupportView;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private FunctionPagerAdapter pagerAdapter;

    /**
     * Kept in the same order as functionCodes, so index i of both describes the same page, and
     * both are indexed with viewPager.getCurrentItem().
     */
    private ArrayList<MainView> pageFragments;

    private String[] functionCodes;

    /**
     * Holds one dot per function code; createIndicators rebuilds it, and it stays null until that
     * runs with a non-empty code list.
     */
    private ImageView[] indicatorViews = null;
    private int scrollDuration = 500;
    private STKItem stockItem;

    /**
     * Starts true: showItem only stores the item and showLoading does nothing until the first
     * request-code-1 result clears this flag in onActivityResult.
     */
    private boolean awaitingLoad = true; //等待onActivityResult回傳值
    /**
     * Set when showItem rebuilds the pages for a new stock; cleared when the new list is empty or
     * when a matching request-code-1 result arrives.
     */
    private boolean listLoading = false; //列表loading
    /**
     * Index of the selected page; saved in onSaveInstanceState, updated on every page selection
     * and applied again in onResume.
     */
    private int viewPagerPosition;


    public CompositeStockFragment() {
    }

    /**
     * Picks a page class from the function code, then gives every page the arguments
     * Composite=true, Area, FunctionCode and Medium, the last copied from configBundle. For
     * example "StockNewsList_X" becomes a StockNewsListFragment with SubClass "X" and a Title
     * looked up under the full code.
     */
    private BaseStockFragment createFunctionFragment(String functionCode, int area) {
        BaseStockFragment fragment;
        Bundle b = new Bundle();
        if (functionCode.startsWith("StockNewsList")) {
            // Element 1 of the split is read, so a code with this prefix must have an underscore
            // followed by the subclass.
            String targetFC = functionCode.split("_")[1];

            fragment = new StockNewsListFragment();
            b.putString("Title", layoutProperties.getProperty(functionCode));
            b.putString("SubClass", targetFC);
        }
        else if (functionCode.equals("DetailQuoteFrame")) {
            fragment = new DetailQuoteFrame2();
        }
        else if (functionCode.equals("AlertNotification")) {
            fragment = new ConditionAlertFragment();
        }
        else if (functionCode.equals("TransactionDetail")) {
            fragment = new TransactionDetailFragment();
        }
        else if (functionCode.equals("DealVolFrame")) {
            fragment = new DealVolumeFragment(); //分價成交量
        }
        else if (functionCode.equals("BestFiveFrame")) {
            fragment = new BestFiveFrame(); //BestFiveFrame
        }
        else if (functionCode.equals("NewsList")) {
            fragment = new StockNewsListFragment();
        }
        else if (functionCode.equals("TrendAnalysis")) {
            fragment = new TrendAnalysisV2Fragment();
        }
        else if (functionCode.equals("FinanceAnalysis")) {
            fragment = new FinanceAnalysisV2Fragment();
        }
        else if (functionCode.equals("Fund")) {
            fragment = new FundPage();
        }
        else if (functionCode.equals("SecuritiesStock")) {
            fragment = new SecuritiesStockFragment();
        }
        else if (functionCode.equals("SecuritiesIndex")) {
            fragment = new SecuritiesIndexFragment();
        }
        else if (functionCode.equals("LegalPerson")) {
            fragment = new LegalPersonFragment();
        }
        else if (functionCode.equals("BuySellAbility")) {
            fragment = new BuySellAbilityFragment();
        }
        else if (functionCode.equals("TechniqueDiagram")) {
            fragment = new PanelChartFragment();
        }
        else if (functionCode.equals("RTDiagram")) { //小k線
            fragment = new RealTimeDiagramFragment();
        }
        else if(functionCode.equals("NoteBook")){
            fragment = new NoteBookPage();
        }
        else if(functionCode.equals("PiecemealDeal")){
            fragment = new PiecemealDealFragment(); //零股盤
        }
        else if (functionCode.equals("UpDownRank")) {
            // Both ranking codes build a RankingFrame; only the RankTabCode argument tells them
            // apart.
            fragment = new RankingFrame();
            b.putString("RankTabCode", functionCode);
        }
        else if (functionCode.equals("UpDownFiveMinute")) {
            fragment = new RankingFrame();
            b.putString("RankTabCode", functionCode);
        }
        else {
            // Unknown codes fall back to a plain BaseStockFragment. The arguments below are still
            // attached to it.
            fragment = new BaseStockFragment(); //FUNCTION_NOT_SUPPORT
        }

        b.putBoolean("Composite", true);
        b.putInt("Area", area);
        b.putString("FunctionCode", functionCode);
        b.putBoolean("Medium", configBundle.getBoolean("Medium"));

        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Clears any old dots, then adds one 8dp square ImageView per function code with 4dp margins
     * on each side; every dot shares the single LayoutParams instance created before the loop.
     */
    private void createIndicators() {
        LinearLayout indicator = this.rootView.findViewById(ViewIds.indicator);
        if (indicator.getChildCount() > 0) {
            indicator.removeAllViews();
        }
        // indicator
        if (this.functionCodes != null && functionCodes.length != 0) {
            indicatorViews = new ImageView[functionCodes.length];

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(activity, 8), DisplayUtil.dpToPx(activity, 8));

            for (int index = 0; index < functionCodes.length; index++) {
                ImageView imageView = new ImageView(activity);
                imageView.setBackgroundResource(DrawableRes.finance_list_viewpager_shape);
                lp.leftMargin = DisplayUtil.dpToPx(activity, 4);
                lp.rightMargin = DisplayUtil.dpToPx(activity, 4);

                imageView.setLayoutParams(lp);

                indicatorViews[index] = imageView;

                indicator.addView(imageView);
            }
        }
    }

    /**
     * Paints every dot gray, then gives the current pager item the highlight shape; indicatorViews
     * must have been built by createIndicators for the same code array, or the indexes run past
     * it.
     */
    private void updateIndicators() {
        if (functionCodes != null) {
            for (int i = 0, length = functionCodes.length; i < length; i++) {
                this.indicatorViews[i].setImageResource(DrawableRes.shape_gray);
            }
            this.indicatorViews[this.viewPager.getCurrentItem()].
                    setImageResource(DrawableRes.finance_list_viewpager_shape);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the page index that onCreate read from saved state or from the config bundle.
        this.viewPager.setCurrentItem(this.viewPagerPosition);

        this.viewPager.setOnPageChangeListener(this.pageChangeListener);
        this.updateIndicators();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Uses the same keys that onCreate reads back from savedInstanceState when the fragment is
        // recreated.
        outState.putStringArray("FunctionArray", this.functionCodes);
        outState.putInt("ViewPagerPosition", this.viewPagerPosition);

    }

    @Override
    public void showLoading() {
        if (awaitingLoad) {
            return;
        }
        if (pageFragments.isEmpty() == false) {
            pageFragments.get(viewPager.getCurrentItem()).showLoading();
        }
    }

    @Override
    public void showPair(STKItem mainItem, STKItem pairItem) {
        if (pageFragments.isEmpty() == false) {
            pageFragments.get(viewPager.getCurrentItem()).showPair(mainItem, pairItem);
        }
    }

    @Override
    public void showItem(final STKItem stkItem) {
        // A change counts only when both the stored and the new item are non-null and their codes
        // differ, so the first item received never rebuilds the pages.
        boolean isItemChange = false;
        if (this.stockItem != null && stkItem != null) {
            if (this.stockItem.code.equals(stkItem.code) == false) {
                isItemChange = true;
            }
        }
        // Stored even while awaitingLoad is set, so a later request-code-1 result or page
        // selection can hand it to the visible page.
        this.stockItem = stkItem;
        if (awaitingLoad) {
            return;
        }
        if (isItemChange) {
            listLoading = true;

            pageFragments.clear();

            // The list is fetched again for the new stock. A null result leaves pageFragments
            // empty, which shows the not-supported view below.
            functionCodes = StockAppUtils
                    .getLayoutEditRegionFunctions(activity, configBundle.getInt("Area"), stkItem);

            if (functionCodes != null) {
                for (final String functionCode : functionCodes) {
                    pageFragments.add(this.createFunctionFragment(functionCode, configBundle.getInt("Area")));
                }
            }

            if (pageFragments.isEmpty()) {
                listLoading = false;
                if (notSupportView.getVisibility() != View.VISIBLE) {
                    // Visibility is read on the calling thread, but the change itself is posted to
                    // the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notSupportView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
            else {
                if (notSupportView.getVisibility() != View.INVISIBLE) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notSupportView.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }

            // updatePages removes the old fragments and swaps the list. Because getItemPosition
            // returns POSITION_NONE, notifyDataSetChanged makes the pager rebuild every page.
            this.pagerAdapter.updatePages(this.pageFragments, this.functionCodes);
            this.pagerAdapter.notifyDataSetChanged();//viewPager自動更新
            this.createIndicators();
            this.updateIndicators();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (awaitingLoad || listLoading) {
                    awaitingLoad = false;
                    if (data.getStringExtra("FunctionCode").equals(this.functionCodes[this.viewPager.getCurrentItem()])) {
                        if (listLoading) {
                            listLoading = false;
                        }
                        pageFragments.get(viewPager.getCurrentItem()).showItem(stockItem);
                        pageFragments.get(viewPager.getCurrentItem()).showLoading();
                    }
                }
                break;
            case 2:
                boolean needScroll = data.getBooleanExtra("Scroll", true);
                this.viewPager.setPagingEnabled(needScroll);
                break;
            case 11:
                this.pageFragments.get(viewPager.getCurrentItem()).createFragment().onActivityResult(requestCode, resultCode, data);
                break;
            case 110:
                this.getParentFragment().onActivityResult(requestCode, resultCode, data);
                break;
            default:
                this.getParentFragment().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // First creation reads the config bundle; recreation reads the saved state under the same
        // keys.
        if (savedInstanceState == null) {
            this.functionCodes = this.configBundle.getStringArray("FunctionArray");
            this.viewPagerPosition = this.configBundle.getInt("ViewPagerPosition");

        }
        else {
            this.functionCodes = savedInstanceState.getStringArray("FunctionArray");
            this.viewPagerPosition = savedInstanceState.getInt("ViewPagerPosition");
        }
        //createPages
        if (this.pageFragments == null) {
            this.pageFragments = new ArrayList<>();
            for (String functionCode : this.functionCodes) {
                this.pageFragments.add(this.createFunctionFragment(functionCode, this.configBundle.getInt("Area")));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.fragment_stock_detail_frame_v3_page, container, false);

        notSupportView = rootView.findViewWithTag("ViewNotSupport");

        ((TextView) notSupportView.findViewWithTag("Text")).setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));
        ((TextView) notSupportView.findViewWithTag("Text")).setText(layoutProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));

        this.viewPager = (DratetoViewPager) this.rootView.findViewById(ViewIds.viewpager);

        // The adapter is created once and reused if the view is inflated again. It keeps its own
        // copy of the page list, so later changes reach it only through updatePages.
        if (this.pagerAdapter == null) {
            this.pagerAdapter = new FunctionPagerAdapter(this.getChildFragmentManager(), this.pageFragments, this.functionCodes);
        }
        this.viewPager.setAdapter(this.pagerAdapter);
        this.createIndicators();
        this.updateIndicators();

        // On selection the new page gets the stored item and a loading call, then the position is
        // recorded and the dots repainted. The parent then receives request code 109 with this
        // area and the new position.
        this.pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (pageFragments.isEmpty() == false) {
                    pageFragments.get(position).showItem(stockItem);
                    pageFragments.get(position).showLoading();
                }
                viewPagerPosition = position;
                updateIndicators();

                //pager change彙整
                Intent data = new Intent();
                data.putExtra("Area", configBundle.getInt("Area"));
                data.putExtra("ViewPagerPosition", position);

                getParentFragment().onActivityResult(109, 0, data);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }


            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };

        return this.rootView;
    }

    //viewPager adapter
    private class FunctionPagerAdapter extends FragmentPagerAdapter {
        //vars
        private ArrayList<MainView> pages;
        private String[] functionCodes;
        private FragmentManager fragmentManager;


        /**
         * Copies the given pages into its own list, so clearing the fragment's list in showItem
         * does not change what the pager shows until updatePages is called.
         */
        public FunctionPagerAdapter(FragmentManager supportFragmentManager, ArrayList<MainView> pages, String[] functionCodes) {
            super(supportFragmentManager);
            this.fragmentManager = supportFragmentManager;
            this.pages = new ArrayList<>();
            for (MainView mV : pages) {
                this.pages.add(mV);
            }

            this.functionCodes = functionCodes;
        }

        @Override
        public int getCount() {
            if (this.pages == null) {
                return 0;
            }
            return this.pages.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE for every object makes notifyDataSetChanged discard and
            // rebuild all pages rather than keep old ones.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title comes from the layout property "Simple_" plus the code, with an empty
            // string if it is missing; code "Fund" reads key "Simple_Fund".
            return CompositeStockFragment.this.layoutProperties.getProperty("Simple_" + this.functionCodes[position], "");
        }

        @Override
        public Fragment getItem(int position) {
            if (this.pages == null) {
                return null;
            }
            else {
                // Each page supplies the Fragment the pager shows through its createFragment
                // method.
                return this.pages.get(position).createFragment();
            }
        }


        /**
         * Takes the new codes for page titles. It removes the old pages' fragments from the child
         * FragmentManager in one transaction, which commitAllowingStateLoss lets run even after
         * state has been saved. It then refills the page list from the caller's list.
         */
        public void updatePages(ArrayList<MainView> mainViews, String[] functionCodes) {
            this.functionCodes = functionCodes;
            if (this.pages != null) {
                FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();
                for (MainView view : this.pages) {
                    fragmentTransaction.remove(view.createFragment());
                }
                fragmentTransaction.commitAllowingStateLoss();
            }
            this.pages.clear();
            this.pages.addAll(mainViews);
        }
    }
}
