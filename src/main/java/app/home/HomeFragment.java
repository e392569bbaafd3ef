/*
 * Builds the home screen as a fragment that nests other fragments. onCreateView reads the screen
 * size and configuration, inflates a custom action bar and the main layout, sets labels from
 * properties with built-in defaults, attaches a two-page top pager, and then sizes each section as
 * a share of the screen height through setHeight. onActivityCreated then places one child fragment
 * in each of the two center containers. It reuses a child already held under the same tag, so
 * those containers must exist from onCreateView before it runs. The pager adapter reads
 * topTabNames and pageCount, which this fragment holds.
 */
package app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;

import com.drateto.function.ViewIds;
import com.drateto.function.LayoutRes;
import com.drateto.function.BaseStockFragment;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoViewPager;

public class HomeFragment extends BaseStockFragment {
    private View actionBarView, HomeView;
    private Button leftButton;
    private TextView easyCenterTitle;
    private RelativeLayout easyRightScan;

    private DratetoViewPager viewPager1;

    private LinearLayout today_productdata;

    private FrameLayout fragmentLayoutCenter1,viewpagerCenter2;

    private HomePagerAdapter pagerAdapter;

    private TextView tv_todayTrend, tv_trendtabL, tv_trendtabR, tv_trendtabC;

    private BaseStockFragment f1, f2;

    private TextView tv_bargaining, tv_barthree_large, tv_bartaiindex_never, tv_bartaichan_never, tv_barfinance_together, tv_barpage_together;
    private TextView tv_pointEvent, tv_news1, tv_news2;

    /**
     * Fixed page count for the top pager; it does not follow the length of topTabNames.
     */
    private int pageCount = 2;

    private int screenWidth;
    private int screenHeight;

    private final boolean loaded = false;

    /**
     * Requires onCreateView to have set HomeView, the section fields and screenHeight first.
     * Integer division truncates each height: with screenHeight 1920 the pager gets 320, the rows
     * divided by 14 get 137, the first center container 560, the second 640, and the rows divided
     * by 23 get 83 pixels.
     */
    private void setHeight() {

        ViewGroup.LayoutParams viewPager1Params = viewPager1.getLayoutParams();
        viewPager1Params.height = screenHeight / 6;
        viewPager1.setLayoutParams(viewPager1Params);

        ViewGroup.LayoutParams today_productdataParams = today_productdata.getLayoutParams();
        today_productdataParams.height = screenHeight / 14;
        today_productdata.setLayoutParams(today_productdataParams);

        ViewGroup.LayoutParams fragmentCenter1Params = fragmentLayoutCenter1.getLayoutParams();
        // Multiplying before dividing keeps the fraction: 1920 * 7 = 13440, and 13440 / 24 = 560.
        // Writing 7 / 24 first would be integer 0.
        fragmentCenter1Params.height = screenHeight * 7 / 24;
        fragmentLayoutCenter1.setLayoutParams(fragmentCenter1Params);

        ViewGroup.LayoutParams viewpagerCenter2Params = viewpagerCenter2.getLayoutParams();
        viewpagerCenter2Params.height = screenHeight / 3;
        viewpagerCenter2.setLayoutParams(viewpagerCenter2Params);

        // These rows are not kept in fields, so they are found again in HomeView. Each cast must
        // match the layout's actual view type, or a ClassCastException is thrown.
        ViewGroup.LayoutParams todaytrend_rowlayoutParams = ((RelativeLayout) HomeView.findViewById(ViewIds.todaytrend_rowlayout)).getLayoutParams();
        todaytrend_rowlayoutParams.height = screenHeight / 23;
        ((RelativeLayout) HomeView.findViewById(ViewIds.todaytrend_rowlayout)).setLayoutParams(todaytrend_rowlayoutParams);

        ViewGroup.LayoutParams bargain_row_layoutParams = ((LinearLayout) HomeView.findViewById(ViewIds.bargaining_row_layout)).getLayoutParams();
        bargain_row_layoutParams.height = screenHeight / 14;
        ((LinearLayout) HomeView.findViewById(ViewIds.bargaining_row_layout)).setLayoutParams(bargain_row_layoutParams);

        ViewGroup.LayoutParams point_layoutParams = ((RelativeLayout) HomeView.findViewById(ViewIds.point_event_layout)).getLayoutParams();
        point_layoutParams.height = screenHeight / 23;
        ((RelativeLayout) HomeView.findViewById(ViewIds.point_event_layout)).setLayoutParams(point_layoutParams);

        ViewGroup.LayoutParams news1Params = ((RelativeLayout) HomeView.findViewById(ViewIds.news1_layout)).getLayoutParams();
        news1Params.height = screenHeight / 14;
        ((RelativeLayout) HomeView.findViewById(ViewIds.news1_layout)).setLayoutParams(news1Params);

        ViewGroup.LayoutParams news2Params = ((RelativeLayout) HomeView.findViewById(ViewIds.news2_layout)).getLayoutParams();
        news2Params.height = screenHeight / 14;
        ((RelativeLayout) HomeView.findViewById(ViewIds.news2_layout)).setLayoutParams(news2Params);

    }


    /**
     * Matching is exact and case-sensitive, so a name with surrounding spaces, such as "
     * Advertising" from "Investment, Advertising", falls through to a plain BaseStockFragment.
     */
    private BaseStockFragment createFragment(String fragmentClassName){
        //选择页背景对应的fragment
        BaseStockFragment frag = null;
        if(fragmentClassName.equals("Investment")){
            frag = new TopClBackgroundFragment();
        }else if(fragmentClassName.equals("Advertising")){
            frag = new TopAdBackgroundFragment();
        }else{
            frag = new BaseStockFragment();
        }
        return frag;
    }

    /**
     * Filled in onCreateView from the comma-separated EasyHomeTop property and read by
     * HomePagerAdapter.getItem to choose each page's fragment.
     */
    private String[] topTabNames;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Each lookup uses the class name as the tag, the same tag used when the fragment is added
        // below. After the fragment is recreated, the child manager's restored instance is
        // therefore found and not added a second time.
        f1 = (BaseStockFragment)
                getChildFragmentManager().findFragmentByTag(TopAdBackgroundFragment.class.getName());

        f2 = (BaseStockFragment) getChildFragmentManager().findFragmentByTag(InfoNewsFragment.class.getName());

        // The first creation adds the fragment with an empty argument bundle.
        // commitAllowingStateLoss lets the add go through even after state has been saved, at the
        // cost of that change being lost if the state is then restored.
        if(f1 == null){//选择页预设背景
            f1 = new TopAdBackgroundFragment();
            f1.setArguments(new Bundle());
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            // The target container id must be in the view returned by onCreateView, which is why
            // this runs in onActivityCreated rather than earlier.
            fragmentTransaction.add(ViewIds.fragmentLayoutCenter1,
                    f1, f1.getClass().getName());
            fragmentTransaction.commitAllowingStateLoss();
        }else{//有上次储存的Fragment
            Bundle args	= new Bundle();
            Fragment.instantiate(activity, f1.getClass().getName(),
                    args);
        }

        if(f2 == null){//预设资讯
            f2= new InfoNewsFragment();
            f2.setArguments(new Bundle());
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.add(ViewIds.viewpagerCenter2,
                    f2, f2.getClass().getName());
            fragmentTransaction.commitAllowingStateLoss();
        }else{//有上次储存的Fragment
            Bundle args	= new Bundle();
            Fragment.instantiate(activity, f2.getClass().getName(),
                    args);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Read first because setHeight, at the end of this method, divides screenHeight. The
        // widths passed to the labels below are recomputed from the same utility.
        screenHeight = (int) DisplayUtil.getScreenHeight(activity);
        screenWidth = (int) DisplayUtil.getScreenWidth(activity);

        // layoutProperties supplies every label and the top tab list below. getProperty returns
        // the given default when a key is absent.
        layoutProperties = AppConfigHelper.getMessages(activity);
        stringProperties = AppConfigHelper.getConfig(activity);

        // With the default, the split gives ["Investment", "Advertising"], so page 0 uses
        // TopClBackgroundFragment and page 1 uses TopAdBackgroundFragment.
        String TabsNamesEasyHome = layoutProperties.getProperty("EasyHomeTop", "Investment,Advertising");
        topTabNames = TabsNamesEasyHome.split(",");

        // Inflated with the container only for layout params and not attached to it. It is then
        // handed to the action bar as its custom view, with the home icon and background turned
        // off.
        actionBarView = inflater.inflate(LayoutRes.easy_homepage_actionbar_layout, container, false);

        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionBarView);

        leftButton = (Button) actionBarView.findViewById(ViewIds.easy_left);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        easyCenterTitle = (TextView) actionBarView.findViewById(ViewIds.easy_action_center_title);
        // Each label is given its text, a width of one third of the screen for section headers
        // (one fifth for tabs below), and a text size converted from sp to pixels.
        DisplayUtil.setLabel(easyCenterTitle, "範例看盤",
                (int) DisplayUtil.getScreenWidth(activity) / 3, (int) DisplayUtil.spToPx(activity, 18));

        easyRightScan = (RelativeLayout) actionBarView.findViewById(ViewIds.easy_right);
        easyRightScan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        HomeView = inflater.inflate(LayoutRes.easy_homepage_main_layout, container, false);
        viewPager1 = (DratetoViewPager) HomeView.findViewById(ViewIds.viewpagerTop);

        // Uses the child fragment manager so the pager's pages are nested in this fragment and
        // live with it.
        pagerAdapter = new HomePagerAdapter(getChildFragmentManager());
        viewPager1.setAdapter(pagerAdapter);

        tv_todayTrend = (TextView) HomeView.findViewById(ViewIds.homepage_today_trend);
        DisplayUtil.setLabel(tv_todayTrend, "當日走勢",
                (int) DisplayUtil.getScreenWidth(activity) / 3, (int) DisplayUtil.spToPx(activity, 12));

        tv_trendtabL = (TextView) HomeView.findViewById(ViewIds.trendtabL);
        tv_trendtabC = (TextView) HomeView.findViewById(ViewIds.trendtabC);
        tv_trendtabR = (TextView) HomeView.findViewById(ViewIds.trendtabR);
        String str_trendtabR = layoutProperties.getProperty("SimpleA00", "加權指");
        DisplayUtil.setLabel(tv_trendtabR, str_trendtabR,
                (int) DisplayUtil.getScreenWidth(activity) / 5, (int) DisplayUtil.spToPx(activity, 12));

        String str_trendtabC = layoutProperties.getProperty("SimpleTXF", "台指近");
        DisplayUtil.setLabel(tv_trendtabC, str_trendtabC,
                (int) DisplayUtil.getScreenWidth(activity) / 5, (int) DisplayUtil.spToPx(activity, 12));

        String str_trendtabL = layoutProperties.getProperty("SimpleOTC00", "櫃買指");
        DisplayUtil.setLabel(tv_trendtabL, str_trendtabL,
                (int) DisplayUtil.getScreenWidth(activity) / 5, (int) DisplayUtil.spToPx(activity, 12));

        // These three containers and viewPager1 are the fields setHeight resizes, so they must be
        // found before it is called.
        today_productdata = (LinearLayout) HomeView.findViewById(ViewIds.today_productdata);
        fragmentLayoutCenter1 = (FrameLayout) HomeView.findViewById(ViewIds.fragmentLayoutCenter1);
        viewpagerCenter2 = (FrameLayout) HomeView.findViewById(ViewIds.viewpagerCenter2);


        tv_bargaining = (TextView) HomeView.findViewById(ViewIds.homepage_bargaining_chip);
        DisplayUtil.setLabel(tv_bargaining, "大盤籌碼總覽",
                (int) DisplayUtil.getScreenWidth(activity) / 3, (int) DisplayUtil.spToPx(activity, 12));

        tv_barthree_large = (TextView) HomeView.findViewById(ViewIds.barthree_large);
        tv_bartaiindex_never = (TextView) HomeView.findViewById(ViewIds.bartaiindex_never);
        tv_bartaichan_never = (TextView) HomeView.findViewById(ViewIds.bartaichan_never);
        tv_barfinance_together = (TextView) HomeView.findViewById(ViewIds.barfinance_together);
        tv_barpage_together = (TextView) HomeView.findViewById(ViewIds.barpage_together);

        String tv_barthree_largeStr = layoutProperties.getProperty("ThreePerson", "三大法人");
        DisplayUtil.setLabel(tv_barthree_large, tv_barthree_largeStr,
                (int) DisplayUtil.getScreenWidth(activity) / 5, (int) DisplayUtil.spToPx(activity, 12));

        String tv_bartaiindex_neverStr = layoutProperties.getProperty("TXFnotyet", "台指未平倉");
        DisplayUtil.setLabel(tv_bartaiindex_never, tv_bartaiindex_neverStr,
                (int) DisplayUtil.getScreenWidth(activity) / 5, (int) DisplayUtil.spToPx(activity, 12));

        String tv_bartaichan_neverStr = layoutProperties.getProperty("A00notyet", "台權未平倉");
        DisplayUtil.setLabel(tv_bartaichan_never, tv_bartaichan_neverStr,
                (int) DisplayUtil.getScreenWidth(activity) / 5, (int) DisplayUtil.spToPx(activity, 12));

        String tv_barfinance_togetherStr = layoutProperties.getProperty("TogCoinMore", "融資餘額");
        DisplayUtil.setLabel(tv_barfinance_together, tv_barfinance_togetherStr,
                (int) DisplayUtil.getScreenWidth(activity) / 5, (int) DisplayUtil.spToPx(activity, 12));

        String tv_barpage_togetherStr = layoutProperties.getProperty("TogPaperMore", "融券餘額");
        DisplayUtil.setLabel(tv_barpage_together, tv_barpage_togetherStr,
                (int) DisplayUtil.getScreenWidth(activity) / 5, (int) DisplayUtil.spToPx(activity, 12));

        tv_pointEvent = (TextView) HomeView.findViewById(ViewIds.homepage_point_event);
        DisplayUtil.setLabel(tv_pointEvent, "重點事件",
                (int) DisplayUtil.getScreenWidth(activity) / 3, (int) DisplayUtil.spToPx(activity, 12));

        tv_news1 = (TextView) HomeView.findViewById(ViewIds.home_news1);
        tv_news2 = (TextView) HomeView.findViewById(ViewIds.home_news2);

        // Called last, after every view it resizes has been found in HomeView.
        setHeight();

        return HomeView;
    }

    /**
     * Supplies the top pager's pages. FragmentPagerAdapter calls getItem only when no fragment is
     * already held for a position, so each page's fragment is created once and then reused.
     */
    private class HomePagerAdapter extends FragmentPagerAdapter {
        private FragmentManager fragmentManager;

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        @Override
        public int getCount() {
            // Always 2, the value of pageCount. With a three-name list the third name is never
            // shown.
            return pageCount;
        }

        @Override
        public Fragment getItem (int position) {
            // The modulo keeps the index within topTabNames, so a shorter list repeats its names
            // across the pageCount pages.
            String fragmentClassName = topTabNames[position % topTabNames.length];
            // createFragment maps the name to a fragment class. Each page gets an empty argument
            // bundle.
            BaseStockFragment fragment = createFragment(fragmentClassName);
            fragment.setArguments(new Bundle());
            return fragment;

        }
    }
}
