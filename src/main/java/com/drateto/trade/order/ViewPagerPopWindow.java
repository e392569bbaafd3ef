/*
 * Builds a full-screen popup of tabbed pages, each a list of codes for one category, and reports
 * the code the user taps. The constructor reads message and config properties, then loadCategories
 * builds a code-to-name lookup from config and parses a category file into page keys and per-page
 * code lists. Only after that does createPopup build the pager, with one ListView per page key,
 * and wrap it in a PopupWindow. currentPage is shared: the tab listener updates it, and each
 * list's click handler reads it to find the tapped code.
 */
package com.drateto.trade.order;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.prefs2.FileStorage;
import com.drateto.function.DrawableRes;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;

import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Properties;

import app.ui.colors.ThemeColors;

public class ViewPagerPopWindow {
    private PopupWindow popupWindow;

    private ViewPager viewPager;
    private ArrayList<View> pageViews;
    private ArrayList<String> pageTitles;
    private ArrayList<ViewPagerPopWindow.CodeListAdapter> pageAdapters;
    /**
     * One list of codes per page, kept in the same order as pageKeys. It stays null when parsing
     * fails or no category file is read.
     */
    private ArrayList<ArrayList<String>> codesPerPage;
    private ArrayList<ArrayList<String>> namesPerPage;

    private ViewPagerPopWindow.CategoryPagerAdapter pagerAdapter;
    private Activity activity;

    private Properties config;
    private Properties strings;
    /**
     * Maps each config code to its display name, leaving out the codes FF and NN.
     */
    private Bundle nameLookup;

    private String[] categoryCodes;
    private String[] categoryNames;
    /**
     * Category keys from the file, used as tab titles and by getCodesForKey. Null until a parse
     * succeeds.
     */
    private String[] pageKeys;
    private ViewPagerPopWindow.ItemSelectedListener itemListener;
    /**
     * The page shown in the pager. Item clicks use it to pick the code list, so it must follow the
     * selected tab.
     */
    private int currentPage = 0;



    public ViewPagerPopWindow(Activity activity, StockType stockType) {
        this.activity = activity;
        this.strings = AppConfigHelper.getMessageProperties(this.activity);
        this.config = AppConfigHelper.getConfigProperties(this.activity);
        this.loadCategories(stockType);
        // Must run after loadCategories, because the content view builds one page per entry in
        // pageKeys.
        this.createPopup();
    }

    private View buildContentView() {
        View root = activity.getLayoutInflater().inflate(LayoutIds.option_frame_list, (ViewGroup)null);
        ImageView backBtn = root.findViewById(ViewIds.iv_order_back);
        backBtn.setBackgroundResource(DrawableRes.btn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        ((TextView)root.findViewById(ViewIds.actionbar_title)).setText(this.strings.getProperty("SELECT_PLEASE", "請選擇"));
        pageAdapters = new ArrayList<>();
        viewPager = (ViewPager)root.findViewById(ViewIds.viewpager);
        pageViews = new ArrayList();

        ListView listView;
        ViewPagerPopWindow.CodeListAdapter adapter;
        // The loop needs pageKeys, which stays null when the category file is missing or fails to
        // parse; that case is shown as no pages.
        if (pageKeys == null) {
            pageKeys = new String[0];
        }
        for(int i = 0; i < pageKeys.length; ++i) {
            listView = new ListView(this.activity);
            listView.setCacheColorHint(0);
            listView.setDividerHeight(0);
            adapter = new ViewPagerPopWindow.CodeListAdapter();
            adapter.setPage(i);
            pageAdapters.add(adapter);
            listView.setAdapter(adapter);
            // Reads currentPage rather than the adapter's own page. This works because selectPage
            // keeps currentPage on the page being shown.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (itemListener != null) {
                        // The listener gets the code, not its display name.
                        itemListener.onItemSelected(codesPerPage.get(currentPage).get(position));
                    }
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            });
            listView.setContentDescription("ListView");
            pageViews.add(listView);
        }

        pageTitles = new ArrayList();

        for(int i = 0; i < pageKeys.length; ++i) {
            pageTitles.add(pageKeys[i]);
        }

        // Views and titles each hold one entry per page key, so pages and tabs line up by index.
        pagerAdapter = new CategoryPagerAdapter(pageViews, pageTitles);
        viewPager.setAdapter(pagerAdapter);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip)root.findViewById(ViewIds.tabs);
        tabs.setVisibility(View.VISIBLE);
        tabs.setViewPager(viewPager);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int arg0) {
            }

            public void onPageSelected(int arg0) {
                selectPage(arg0);
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
        });
        // Shows the starting page, which is 0 unless the parse reset changed it.
        selectPage(currentPage);
        return root;
    }

    private void loadCategories(StockType stockType) {
        byte[] catData;
        // Future reads the config keys 03_Code and 03_Name and the futures category file; any
        // other type uses the 04 keys and the option file. The config must define both keys, and
        // the name list needs at least as many entries as the code list.
        if (stockType == StockType.Future) {
            categoryCodes = this.config.getProperty("03_Code").split(",");
            categoryNames = this.config.getProperty("03_Name").split(",");
            catData = AppConfigHelper.readFile(this.activity, "common_FUTCAT.txt");
        } else {
            categoryCodes = this.config.getProperty("04_Code").split(",");
            categoryNames = this.config.getProperty("04_Name").split(",");
            catData = AppConfigHelper.readFile(this.activity, "common_OPTCAT.txt");
        }

        int count = categoryCodes.length;
        nameLookup = new Bundle();

        for(int i = 0; i < count; ++i) {
            // If a code appears twice, the name from its last occurrence wins.
            if (!categoryCodes[i].equals("FF") && !categoryCodes[i].equals("NN")) {
                nameLookup.putString(categoryCodes[i], categoryNames[i]);
            }
        }

        // With no file data or a failed decode, pageKeys stays null and no pages are built.
        if (catData != null) {
            String catContent = null;

            try {
                catContent = FileStorage.decodeUtf8Trimmed(catData);
            } catch (Exception ignored) {}

            if (catContent != null) {
                if (stockType == StockType.Future) {
                    this.parseFutureCategories(catContent);
                } else {
                    this.parseOptionCategories(catContent);
                }
            }
        }
    }

    private void parseFutureCategories(String content) {
        // Each line has the form key=code,code,... For example, for the line A=c1,c2,c3 with only
        // c1 and c3 named in nameLookup, page A holds [c1, c3].
        String[] lines = content.split("\r\n");
        int count = lines.length;
        this.pageKeys = new String[count];
        String[][] pageCodes = new String[count][];
        String[][] pageNames = new String[count][];

        // A line with nothing after the = throws at index 1, and so does empty content, which
        // splits into one empty line. pageKeys is then set to null and codesPerPage stays null.
        try {
            for(int i = 0; i < count; ++i) {
                this.pageKeys[i] = lines[i].split("=")[0];
                pageCodes[i] = lines[i].split("=")[1].split(",");
                pageNames[i] = lines[i].split("=")[1].split(",");
            }
        } catch (Exception ex) {
            this.pageKeys = null;
            ex.printStackTrace();
            return;
        }

        // Keeps the starting page within the range of the parsed keys.
        if (this.currentPage >= this.pageKeys.length) {
            this.currentPage = 0;
        }

        this.codesPerPage = new ArrayList();
        this.namesPerPage = new ArrayList();

        for(int p = 0; p < count; ++p) {
            ArrayList<String> codes = new ArrayList();
            ArrayList<String> names = new ArrayList();

            for(int i = 0; i < pageCodes[p].length; ++i) {
                // Keeps only codes whose looked-up name is non-empty, so unnamed codes and FF or
                // NN never appear.
                if (pageCodes[p][i] != null && this.nameLookup.containsKey(pageCodes[p][i]) &&
                        !this.nameLookup.getString(pageCodes[p][i]).isEmpty()) {
                    codes.add(pageCodes[p][i]);
                    names.add(this.nameLookup.getString(pageCodes[p][i]));
                }
            }

            this.codesPerPage.add(codes);
            this.namesPerPage.add(names);
        }
    }

    private void parseOptionCategories(String content) {
        String[] lines = content.split("\r\n");
        int count = lines.length;
        this.pageKeys = new String[count];
        String[][] pageCodes = new String[count][];
        String[][] pageNames = new String[count][];

        try {
            for(int i = 0; i < count; ++i) {
                this.pageKeys[i] = lines[i].split("=")[0];
                pageCodes[i] = lines[i].split("=")[1].split(",");
                pageNames[i] = lines[i].split("=")[1].split(",");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            this.pageKeys = null;
            return;
        }

        this.codesPerPage = new ArrayList();
        this.namesPerPage = new ArrayList();

        for(int p = 0; p < count; ++p) {
            ArrayList<String> codes = new ArrayList();
            ArrayList<String> names = new ArrayList();

            for(int i = 0; i < pageCodes[p].length; ++i) {
                // Applies the same filter as the futures parser. The empty-string default makes a
                // code missing from the lookup count as unnamed.
                if (!this.nameLookup.getString(pageCodes[p][i], "").equals("")) {
                    codes.add(pageCodes[p][i]);
                    names.add(this.nameLookup.getString(pageCodes[p][i]));
                }
            }

            this.codesPerPage.add(codes);
            this.namesPerPage.add(names);
        }
    }

    public ArrayList<String> getCodesForKey(String key) {
        // A linear search in which the first matching key wins. Null means there are no keys or no
        // match.
        if (this.pageKeys != null && this.pageKeys.length > 0) {
            for(int i = 0; i < this.pageKeys.length; ++i) {
                if (this.pageKeys[i].equals(key)) {
                    // Returns the list that the popup's adapters read, not a copy.
                    return this.codesPerPage.get(i);
                }
            }

            return null;
        } else {
            return null;
        }
    }

    private void selectPage(int page) {
        this.currentPage = page;
        this.viewPager.setCurrentItem(page);
    }

    public void setItemListener(ViewPagerPopWindow.ItemSelectedListener listener) {
        this.itemListener = listener;
    }

    public void showAt(View anchor) {
        if (popupWindow != null) {
            // The anchor supplies the window to attach to. Gravity value 0 and zero offsets place
            // the popup, which fills the screen.
            popupWindow.showAtLocation(anchor, 0, 0, 0);
        }
    }

    private void createPopup() {
        View contentView = buildContentView();
        // Passing focusable true lets the popup take focus from the activity's window while it is
        // shown.
        popupWindow = new PopupWindow(contentView,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                true);
    }

    private class ItemViewHolder {
        private TextView label;
        private ImageView arrow;

        private ItemViewHolder() {
        }
    }

    protected class CodeListAdapter extends BaseAdapter {
        /**
         * Index into codesPerPage, set by buildContentView before the list is attached.
         */
        private int page = 0;

        public CodeListAdapter() {
        }

        public void setPage(int page) {
            this.page = page;
        }

        public int getCount() {
            // Zero rows when no code lists exist, for example after a failed parse.
            return codesPerPage == null ? 0 : codesPerPage.get(this.page).size();
        }

        public Object getItem(int position) {
            // Each row shows the name looked up for that page's code at the given position.
            return nameLookup.getString(codesPerPage.get(this.page).get(position));
        }

        public long getItemId(int position) {
            return (long)position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewPagerPopWindow.ItemViewHolder holder;
            // New rows get a holder for their text and arrow views, stored in the tag; recycled
            // rows reuse that holder.
            if (convertView == null) {
                holder = new ViewPagerPopWindow.ItemViewHolder();
                convertView = activity.getLayoutInflater().inflate(LayoutIds.item_menu_v3, parent, false);
                convertView.setLayoutParams(new AbsListView.LayoutParams(-1, DisplayUtil.dpToPx(activity, 48)));
                holder.label = (TextView)convertView.findViewById(ViewIds.item);
                holder.label.setTextColor(SkinUtility.getSkinColor(ThemeColors.listItemText));
                holder.arrow = (ImageView)convertView.findViewById(ViewIds.arrow);
                holder.arrow.getLayoutParams().height = DisplayUtil.dpToPx(activity, 16);
                holder.arrow.getLayoutParams().width = DisplayUtil.dpToPx(activity, 16);
                holder.arrow.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (ViewPagerPopWindow.ItemViewHolder)convertView.getTag();
            }

            convertView.setVisibility(View.VISIBLE);
            holder.label.setText("");
            // Fits the text to half the screen width less dpToPx(10). For example, with a 1080 px
            // width and a 30 px result, the width is 540 - 30 = 510 px.
            DisplayUtil.setTextFitted(holder.label, (String)this.getItem(position),
                    (int)(DisplayUtil.getScreenWidth(activity) / 2.0F - DisplayUtil.dpToPx(activity, 10)),
                    DisplayUtil.dpToPx(activity, 18));
            holder.label.setBackgroundColor(0);
            applyRowBackground(convertView, position);
            // Replaces the params set at inflation with a fresh set for a row 48 dp high.
            convertView.setLayoutParams(createItemLayoutParams());
            return convertView;
        }
    }

    private void applyRowBackground(View v, int position) {
        // Alternates colours by position, with row 0 taking the even colour.
        if (position % 2 == 0) {
            v.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.rowBackgroundEven));
        } else {
            v.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.rowBackgroundOdd));
        }
    }

    private AbsListView.LayoutParams createItemLayoutParams() {
        return new AbsListView.LayoutParams(-1, DisplayUtil.dpToPx(activity, 48));
    }

    private class CategoryPagerAdapter extends PagerAdapter {
        private ArrayList<View> views;
        private ArrayList<String> titles;

        public CategoryPagerAdapter(ArrayList<View> views, ArrayList<String> titles) {
            this.views = views;
            this.titles = titles;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(this.views.get(position));
        }

        public int getCount() {
            // Counts titles; views and titles are both built with one entry per page key.
            return this.views == null ? 0 : this.titles.size();
        }

        public CharSequence getPageTitle(int position) {
            return this.titles.get(position);
        }

        public Object instantiateItem(ViewGroup container, int position) {
            // The page view itself serves as the key, which is what isViewFromObject compares by
            // identity.
            container.addView(this.views.get(position), 0);
            return this.views.get(position);
        }

        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    public interface ItemSelectedListener {
        /**
         * Receives the code of the tapped row.
         */
        void onItemSelected(String itemKey);
    }

    public enum StockType {
        Future,
        Option
    }
}
