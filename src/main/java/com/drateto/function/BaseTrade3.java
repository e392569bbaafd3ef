/*
 * Shows a tabbed list of functions for a trading screen, with a search box and an optional
 * speech-input button above it. onCreate builds an id-to-name map from two parallel comma lists in
 * the config, and onCreateView reads a tab file whose rows each name a tab and the ids shown on
 * it. Each tab becomes a ListView backed by a FunctionListAdapter, and a ViewPager with a sliding
 * tab strip switches between them. Tapping a row or a valid search sends an event bundle to the
 * function host. Subclasses supply the row layout, colors, visibility and decoration through the
 * abstract hooks.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.auth.CarrierSession;
import app.navigation.InputValidator;
import app.navigation.StockAppUtils;
import app.prefs2.EncryptedPreferences;
import theme.ThemeColor;
import app.prefs.PrefKeys;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;

public abstract class BaseTrade3 extends BaseStockFragment
{
    private final String tag = "OptionFrameListV3";
    private final boolean enabled = false;
    private boolean stateFlag = false;
    private final int unusedCount = 0;	// TODO 未使用

    /**
     * Function ids in config order; saved and restored with the instance state.
     */
    private ArrayList<String> functionIds;
    private ArrayList<String> menuNames;
    /**
     * Maps each function id to its display name; parseOptionConfig and the list adapters read
     * names from it.
     */
    private Bundle idNameMapping;

    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    /**
     * One title per tab row of the tab file; stays null when the file is missing or a row fails to
     * parse, and then onCreateView shows no pages.
     */
    private String[] tabNames;
    private ArrayList<View> pageViews;
    private ArrayList<FunctionListAdapter> listAdapters;
    /**
     * Per-tab id lists, filtered to ids that have a name in idNameMapping; index i matches
     * tabNames[i] and pageViews[i].
     */
    private ArrayList<ArrayList<String>> functionIdGroups;// each page's list content
    private ArrayList<ArrayList<String>> functionNameGroups;// each page's list
    private ArrayList<String> tabTitles;

    private EditText searchEdit;
    private TextView errorText;
    private final int speechRequestCode = 1001;
    protected View rootView;
    /**
     * Created in the constructor, so it is bound to the looper of the thread that builds the
     * fragment; it receives speech results posted by onActivityResult.
     */
    private Handler speechHandler;

    /**
     * The hooks below are called by FunctionListAdapter for each row it builds or rebinds.
     */
    protected abstract int getItemTextColor();

    protected abstract void decorateItemView(View view, int position);

    protected abstract int getSearchLayoutVisibility();

    protected abstract void initLayout(LayoutInflater layoutInflater, ViewGroup viewgroup);

    protected abstract int getArrowVisibility();

    protected abstract AbsListView.LayoutParams getItemLayoutParams();

    protected abstract int getItemLayoutRes();

    protected abstract int getItemBackgroundColor(int position);

    public BaseTrade3()
    {
        // Message 0 carries the recogniser's result list; the first entry becomes the search text.
        speechHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage( Message msgs )
            {
                switch ( msgs.what )
                {
                    case 0:
                        @SuppressWarnings("unchecked")
                        final ArrayList<String> returnArray = (ArrayList<String>) msgs.obj;

                        // A null list means the recogniser returned no results extra, so the user
                        // gets the speech error toast instead.
                        if ( returnArray != null )
                        {
                            searchEdit.setText( returnArray.get(0) );
                        }
                        else
                            ToastUtil.showToast( activity, layoutProperties.getProperty("SPEECH_TO_TEXT_ERROR") );

                        return true;
                        default:
                            break;
                }
                return false;
            }
        });
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode,
            Intent data )
    {
        super.onActivityResult(requestCode, resultCode, data);


        switch( requestCode )
        {
            // Only the speech request is handled; results go through speechHandler rather than
            // into the EditText directly.
            case speechRequestCode:
                if( resultCode == Activity.RESULT_OK && data != null )
                {
                    final ArrayList<String> text = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    final Message msg = Message.obtain();
                    msg.what = 0;
                    msg.obj = text;
                    this.speechHandler.sendMessage(msg);
                }
                else
                {
                    ToastUtil.showToast( activity, layoutProperties.getProperty("SPEECH_TO_TEXT_ERROR") );
                }
                break;
        }
    }

    /**
     * Index of the selected tab; the item click listener uses it to pick the id and name lists for
     * the tapped row.
     */
    private int tabIndex = 0;
    @Override
    public void onSaveInstanceState( Bundle savedState )
    {
        super.onSaveInstanceState(savedState);
        savedState.putStringArrayList("olderFunctionIDs", this.functionIds);
        savedState.putStringArrayList("olderMenuNames", this.menuNames);
        savedState.putBundle("idNameMapping", this.idNameMapping);

        savedState.putInt("tabIndex", this.tabIndex);
        savedState.putStringArray("tabNames", this.tabNames);
    }

    @Override
    public void onCreate( Bundle savedState )
    {
        super.onCreate(savedState);

        // On a fresh start the ids and names come from the config; on recreation the saved lists
        // and mapping are restored instead.
        if( savedState == null )
        {
            // The two lists are parallel and the loop runs over ids.length, so the name list needs
            // at least as many entries; for example "A,B" with "Alpha,Beta" gives functionIds
            // [A,B] and the mapping A→Alpha, B→Beta.
            final String[] ids = this.stringProperties.getProperty("04_Code").split(",");
            final String[] names = this.stringProperties.getProperty("04_Name").split(",");
            final int numberOfEntries = ids.length;

            this.idNameMapping = new Bundle();
            this.functionIds = new ArrayList<String>();
            this.menuNames = new ArrayList<String>();
            for( int i = 0; i < numberOfEntries; i++ )
            {
                this.functionIds.add(ids[i]);
                this.menuNames.add(names[i]);

                this.idNameMapping.putString(ids[i], names[i]);
            }


            final EncryptedPreferences encryptedPreferences = new EncryptedPreferences(activity);
            encryptedPreferences.initDefault();
            encryptedPreferences.getInt( PrefKeys.OPTION_TAB_INDEX, 0);


            // A fresh fragment always starts on the first tab.
            this.tabIndex = 0;
        }
        else
        {
            this.functionIds = savedState.getStringArrayList("olderFunctionIDs");
            this.menuNames = savedState.getStringArrayList("olderMenuNames");
            this.idNameMapping = savedState.getBundle("idNameMapping");

            this.tabIndex = savedState.getInt("tabIndex");

            this.tabNames = savedState.getStringArray("tabNames");
        }
    }



    /**
     * Updates the current index, moves the pager and stores the index in encrypted preferences
     * under OPTION_TAB_INDEX.
     */
    private void selectTab( int tabIndex )
    {
        this.tabIndex = tabIndex;
        this.viewPager.setCurrentItem( tabIndex );
        final EncryptedPreferences encryptedPreferences = new EncryptedPreferences(activity);
        encryptedPreferences.initDefault();
        encryptedPreferences.putInt( PrefKeys.OPTION_TAB_INDEX, tabIndex );
    }


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewgroup, Bundle savedInstanceState)
    {
        this.functionHost.setMenuEnabled(true);

        // The tab file is parsed before any view is built; parseOptionConfig filters ids through
        // idNameMapping, so onCreate must already have filled it.
        final byte[] temp = AppConfigHelper.readFileBytes(this.activity, "common_OPTCAT.txt");
        String temp2 = null;
        if (temp != null)
        {
            try
            {
                temp2 = StockAppUtils.bytesToString(temp);
            }
            catch (Exception e)
            {

            }
            // If the bytes cannot be decoded, tabNames is left as it was, and on a fresh fragment
            // that means null.
            if (temp2 != null)
            {
                this.parseOptionConfig(temp2);
            }
        }

        // The subclass's layout hook runs before the root view is inflated.
        this.initLayout(layoutInflater, viewgroup);

        this.listAdapters = new ArrayList<FunctionListAdapter>();

        this.rootView = layoutInflater.inflate(LayoutRes.fragment_option_frame_list_v3, viewgroup, false);
        this.rootView.findViewById(ViewIds.upper_search_layout).setVisibility(this.getSearchLayoutVisibility());
        this.errorText = (TextView) this.rootView.findViewById(ViewIds.error_text);
        this.errorText.setTextSize( TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaleSize( this.activity, 12 ));
        this.searchEdit = (DratetoEditText) this.rootView.findViewById(ViewIds.search_edittext);
        this.searchEdit.setHint(this.layoutProperties.getProperty("SEARCH_HINT", ""));
        this.searchEdit.setText("");
        this.searchEdit.setSingleLine();
        this.searchEdit.getLayoutParams().height = (int) DisplayUtil.scaleSize(this.activity, 36);
        this.searchEdit.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void afterTextChanged(Editable arg0)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                    int arg3)
            {

            }

            // Any edit after a failed validation hides the error text and restores the normal
            // search text color.
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                    int arg3)
            {
                if (BaseTrade3.this.errorText.getVisibility() == View.VISIBLE)
                {
                    BaseTrade3.this.errorText.setVisibility(View.GONE);
                    BaseTrade3.this.searchEdit.setTextColor(
                            SkinUtility.getSkinColor( ThemeColor.SEARCH_TEXT )
                    );
                }
            }

        });

        // search button
        ((Button) this.rootView.findViewById(ViewIds.search_btn)).getLayoutParams().height = (int) DisplayUtil
                .scaleSize(this.activity, 36);
        ((Button) this.rootView.findViewById(ViewIds.search_btn))
                .setBackgroundResource(SkinUtility.getSkinColor(ThemeColor.SEARCH_BUTTON_BACKGROUND));
        DisplayUtil.setFitButtonText(
                (Button) this.rootView.findViewById(ViewIds.search_btn),
                this.layoutProperties.getProperty("SEARCH", ""),
                (int) (DisplayUtil.getScreenWidth(this.activity) / 5F),
                DisplayUtil.scaleSize(this.activity, 16),
                SkinUtility.getSkinColor( ThemeColor.SEARCH_BUTTON_TEXT )
        );
        ((Button) this.rootView.findViewById(ViewIds.search_btn)).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View btn)
            {
                // Empty or whitespace-only input shows a prompt toast; otherwise the trimmed text
                // is checked against the KEY_IN_RULE3 and INPUT_RULE3 config rules.
                StockAppUtils.hideKeyboard(BaseTrade3.this.activity, btn);

                if( BaseTrade3.this.searchEdit.getText().toString().trim().length() > 0 )
                {
                    final boolean checkValid = InputValidator.isValid(
                            BaseTrade3.this.searchEdit.getText().toString()
                                    .trim(), BaseTrade3.this.stringProperties
                                    .getProperty("KEY_IN_RULE3"), BaseTrade3.this.stringProperties
                                    .getProperty("INPUT_RULE3"));

                    if (checkValid)
                    {
                        // A valid entry opens the search frame through the host, with the trimmed
                        // text under "in".
                        final Bundle detailPageEvent = new Bundle();
                        detailPageEvent.putString("FunctionType", "EventManager");
                        detailPageEvent.putString("FunctionEvent", "OptionSearchFrame");

                        final Bundle detailPageBundle = new Bundle();
                        detailPageBundle.putString("in", BaseTrade3.this.searchEdit
                                .getText().toString().trim());

                        detailPageEvent.putBundle("Config", detailPageBundle);
                        BaseTrade3.this.functionHost.loadState(
                                detailPageEvent);
                    }
                    else
                    {
                    	// An invalid entry turns the text the error color and shows the error text
                    	// until the next edit.
                    	BaseTrade3.this.searchEdit.setTextColor(SkinUtility.getSkinColor(ThemeColor.SEARCH_TEXT_ERROR));// 代碼錯誤
                        BaseTrade3.this.errorText.setVisibility(View.VISIBLE);
                        return;
                    }
                }
                else
                {
                    ToastUtil.makeToast( activity, layoutProperties.getProperty("PROMPT_INPOUT_PRODUCT_INFO") ).show();
                }
            }
        });

        // The speech button is shown only when the helper allows recognition for this device and
        // carrier; the search text is then 14 units instead of 16, leaving room for the button.
        if (AppConfigHelper.canRecognizeSpeech(this.activity, CarrierSession.getCarrierName()))
        {
            final ImageButton speakBtn = (ImageButton) this.rootView.findViewById(ViewIds.speak_now);
            speakBtn.setBackgroundResource(SkinUtility.getSkinColor(ThemeColor.SPEECH_BUTTON_BACKGROUND));
            speakBtn.getLayoutParams().height = speakBtn
                    .getLayoutParams().width = (int) DisplayUtil.scaleSize(
                    this.activity, iconSize);
            speakBtn.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View arg0)
                {
                    // Asks the system recogniser for free-form speech; the result returns through
                    // onActivityResult under speechRequestCode.
                    final Intent intent = new Intent(
                            RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

                    try
                    {
                        BaseTrade3.this.startActivityForResult(intent, speechRequestCode);
                        // The old text is cleared only after the recogniser launched; if no
                        // activity can handle the intent, the catch shows a toast and the text is
                        // kept.
                        BaseTrade3.this.searchEdit.setText("");
                    }
                    catch (final ActivityNotFoundException e)
                    {
                        ToastUtil.showToast(BaseTrade3.this.activity, BaseTrade3.this.layoutProperties.getProperty("DIVICE_NOT_SUPPORT_SPEECH_TO_TEXT"));
                    }
                }
            });
            speakBtn.setVisibility(View.VISIBLE);
            this.searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    DisplayUtil.scaleSize(this.activity, 14));
            this.searchEdit.setPrivateImeOptions("nm");

        }
        else
        {
            this.searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    DisplayUtil.scaleSize(this.activity, 16));
        }

        // Without tab names the search UI still works, but the pager, tab strip and lists are
        // never built.
        if (this.tabNames == null)
        {
            return this.rootView;
        }


        this.viewPager = (ViewPager) this.rootView.findViewById(ViewIds.viewpager);
        this.pageViews = new ArrayList<View>();


        int i = 0;
        // Builds one ListView per tab; each adapter is given its page index so it reads the
        // matching id group.
        for( final int numberOfTabs = this.tabNames.length; i < numberOfTabs; i++ )
        {
            final ListView newView = new ListView( this.activity );

            newView.setCacheColorHint(0);
            newView.setDividerHeight(0);
            final FunctionListAdapter adapter = new FunctionListAdapter();
            adapter.setPageIndex(i);
            this.listAdapters.add(adapter);
            newView.setAdapter(adapter);
            newView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(
                        AdapterView<?> viewGroup, View colView, int rowNumber,
                        long rowId)
                {

                    // The event carries the whole id and name lists of the current tab plus the
                    // tapped row's id, name and position, and opens the OptionTFrame detail
                    // screen.
                    final Bundle detailPageEvent = new Bundle();
                    detailPageEvent.putString("FunctionType", "EventManager");
                    final Bundle detailPageBundle = new Bundle();
                    detailPageBundle.putStringArrayList(
                            "functionIDs",
                            BaseTrade3.this.functionIdGroups.get(BaseTrade3.this.tabIndex));
                    detailPageBundle.putStringArrayList("functionNames",
                            BaseTrade3.this.functionNameGroups.get( BaseTrade3.this.tabIndex));
                    detailPageBundle.putString(
                            "functionID",
                            BaseTrade3.this.functionIdGroups.get(
                                    BaseTrade3.this.tabIndex).get(rowNumber));
                    detailPageBundle.putString("functionName",
                            (String) BaseTrade3.this.listAdapters.get( BaseTrade3.this.tabIndex).getItem(rowNumber));
                    detailPageBundle.putInt("selected", rowNumber);
                    detailPageBundle.putBoolean("isOption", true);
                    detailPageEvent.putString("FunctionEvent", "OptionTFrame");
                    detailPageEvent.putBundle("Config", detailPageBundle);
                    BaseTrade3.this.functionHost.loadState(
                            detailPageEvent);
                }

            });
            newView.setContentDescription("ListView");
            this.pageViews.add(newView);
        }
        this.tabTitles = new ArrayList<String>();
        for (int i2 = 0; i2 < this.tabNames.length; i2++)
        {
            this.tabTitles.add(this.tabNames[i2]);
        }

        this.pagerAdapter = new TabPagerAdapter(this.pageViews,
            this.tabTitles);
        this.viewPager.setAdapter(this.pagerAdapter);
        final PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) this.rootView.findViewById(ViewIds.tabs);
        tabs.setVisibility(View.VISIBLE);
        tabs.setViewPager(this.viewPager);
        // Each page change goes through selectTab, so the current index and the stored preference
        // follow the visible tab.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {

            @Override
            public void onPageSelected(int index)
            {
                BaseTrade3.this.selectTab(index);
            }

            @Override
            public void onPageScrollStateChanged(int arg0)
            {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1,
                    int arg2)
            {
            }
        });
        // Moves the pager to the restored or default tab and stores that index.
        this.selectTab(this.tabIndex);

        return this.rootView;
    }

    /**
     * Pages are the prebuilt ListViews, each used as its own page key.
     */
    private class TabPagerAdapter extends PagerAdapter
    {

        private ArrayList<View> views;
        private ArrayList<String> titles;

        public TabPagerAdapter(ArrayList<View> views, ArrayList<String> titles)
        {
            this.views = views;
            this.titles = titles;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView(this.views.get(position));
        }

        @Override
        public int getCount()
        {
            // Null views give an empty pager; otherwise the count is the number of titles, which
            // the constructor fills to match the views.
            return this.views == null ? 0 : this.titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return this.titles.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // Adds the page view to the container and returns the same view as the key, which
            // isViewFromObject then matches by identity.
            container.addView(this.views.get(position), 0);
            return this.views.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            return arg0 == arg1;
        }

    }

    /**
     * Reads the id group for its page index from the outer fragment and shows each id's name from
     * idNameMapping.
     */
    protected class FunctionListAdapter extends BaseAdapter
    {

        private int pageIndex = 0;

        public void setPageIndex(int pageIndex)
        {
            this.pageIndex = pageIndex;
        }

        @Override
        public int getCount()
        {
            // Reports zero rows when parsing never produced groups, so the list shows nothing
            // instead of reading a null list.
            return BaseTrade3.this.functionIdGroups == null ? 0
                    : BaseTrade3.this.functionIdGroups.get(this.pageIndex).size();
        }

        @Override
        public Object getItem( int index )
        {
            // Returns the display name, not the id; an id missing from the mapping would yield
            // null, but parseOptionConfig keeps only ids with a non-empty name.
            final  String code = BaseTrade3.this.functionIdGroups.get( this.pageIndex ).get( index );

            return BaseTrade3.this.idNameMapping.getString( code );
        }

        @Override
        public long getItemId(int index)
        {
            return index;
        }

        @Override
        public View getView( int index, View container, ViewGroup parent )
        {
            ViewHolder holder;
            // New rows are inflated and set up once and cached in a ViewHolder; recycled rows
            // reuse the holder stored in their tag.
            if( container == null )
            {
                holder = new ViewHolder();
                final int layout = getItemLayoutRes();
                container = BaseTrade3.this.activity.getLayoutInflater().inflate( layout, parent, false);
                // Sets a 48-unit row height at inflation; later in this method the params are
                // replaced by getItemLayoutParams.
                container.setLayoutParams( new ListView.LayoutParams(
                    ListView.LayoutParams.MATCH_PARENT, (int) DisplayUtil.scaleSize( BaseTrade3.this.activity, 48)));
                container.setContentDescription((String) this.getItem(index));

                holder.titleView = (TextView) container.findViewById(ViewIds.item);
                holder.titleView.setTextColor(getItemTextColor());

                holder.arrowView = (ImageView) container.findViewById(ViewIds.arrow);
                holder.arrowView.getLayoutParams().height = (int) DisplayUtil
                        .scaleSize(BaseTrade3.this.activity, 16);
                holder. arrowView.getLayoutParams().width = (int) DisplayUtil
                        .scaleSize(BaseTrade3.this.activity, 16);
                holder.arrowView.setVisibility( getArrowVisibility() );


                container.setTag(holder);
            }
            else holder = (ViewHolder) container.getTag();
            // Made visible again first, because a recycled row may have been hidden by the
            // empty-text check at the end.
            container.setVisibility( View.VISIBLE );

            // The text is cleared before fitting, so a row whose name cannot be set keeps empty
            // text and is hidden below.
            holder.titleView.setText( "" );
            // The name is fitted into half the screen width minus 10 scaled units, at the font
            // size given by the list_font_size integer resource.
            DisplayUtil.setFitText(
                holder.titleView,
                (String) this.getItem( index ),
                (int) (DisplayUtil.getScreenWidth(BaseTrade3.this.activity) / 2F - DisplayUtil.scaleSize( BaseTrade3.this.activity, 10 )),
                DisplayUtil.scaleSize(BaseTrade3.this.activity, BaseTrade3.this.getResources().getInteger(ResourceIntegers.list_font_size))
            );

            holder.titleView.setBackgroundColor(getItemBackgroundColor( index ));


            decorateItemView(container, index);


            container.setLayoutParams( getItemLayoutParams() );

            // Rows whose text is still empty after fitting are hidden.
            if (holder.titleView.getText().toString().equals(""))
            {
                container.setVisibility(View.GONE);
            }

            return container;
        }

    }

    private class ViewHolder
    {
        TextView  titleView;
        ImageView arrowView;
    }

    /**
     * Expects rows separated by CRLF, each in the form "tabName=id1,id2,...". For example
     * "Tab1=A,C" with only A in idNameMapping gives tabNames ["Tab1"] and the id group [A].
     */
    private void parseOptionConfig( String text )
    {
        final String rows[] = text.split("\r\n");
        final int numberOfRows = rows.length;

        this.tabNames = new String[numberOfRows];
        final String optionIDs[][] = new String[numberOfRows][];
        final String optionNames[][] = new String[numberOfRows][];

        for( int i = 0; i < numberOfRows; i++ )
        {
            // A row without "=" makes the index-1 split throw; tabNames is then set to null and
            // the groups are not rebuilt, so no pages are shown.
            try
            {
                this.tabNames[i] = rows[i].split("=")[0];
                optionIDs[i] = rows[i].split("=")[1].split(",");
                optionNames[i] = rows[i].split("=")[1].split(",");
            }
            catch( final Exception e )
            {
                e.printStackTrace();
                this.tabNames = null;
                return;
            }
        }

        this.functionIdGroups = new ArrayList<ArrayList<String>>();
        this.functionNameGroups = new ArrayList<ArrayList<String>>();
        for( int page = 0; page < numberOfRows; page++ )
        {
            final ArrayList<String> ids = new ArrayList<String>();
            final ArrayList<String> values = new ArrayList<String>();

            for( int row = 0; row < optionIDs[page].length; row++ )
            {
                // Ids with no name or an empty name in idNameMapping are dropped, so the id and
                // name groups stay the same length and in the same order.
                if (!this.idNameMapping.getString(optionIDs[page][row], "").equals(""))
                {
                    ids.add(optionIDs[page][row]);
                    values.add(this.idNameMapping.getString(optionIDs[page][row]));
                }
            }

            this.functionIdGroups.add(ids);
            this.functionNameGroups.add(values);
        }
    }

    /**
     * Speech button side length in unscaled units, scaled by DisplayUtil before use.
     */
    private static int iconSize = 36;
}
