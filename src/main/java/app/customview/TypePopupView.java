/*
 * Builds a popup panel that lists the items of one market group, chosen by index when the panel is
 * made. Above the list sit eight category buttons. When the group's name matches the futures label
 * or the options label, a category file is read and four of the buttons switch the list between
 * that file's four item lists. The constructor must run in a fixed order: load properties, fill
 * the group and item arrays, then inflate the views. The button clicks and the later refreshes all
 * go through one Handler, which writes the chosen list into the shared arrays and the adapter.
 */
package app.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;

import app.navigation.StockAppUtils;

import app.customlist2.CategoryAdapter;

import app.ui.colors.ThemeColors;

import java.util.Properties;

/**
 * The View superclass here only supplies the click-listener type; the content actually shown is
 * the inflated rootView that getView returns.
 */
public class TypePopupView extends View { //期貨, 選擇權選單
    private final boolean flagUnused = false;
    private final String logTag = "BaseCustomViewV3";
    private View rootView;
    private Properties messageProperties;
    private Properties configProperties;
    private final int popupWidth = 200;
    private int rowHeight;
    private int buttonWidth;
    private int arrowWidth;
    private int labelWidth;
    private final int progressSize = 36;
    private final String overlayColor = "#77000000";
    private final String futuresLabel = "期貨";
    private final String optionsLabel = "選擇權";
    /**
     * Index into groupNames, groupCodes, itemNames and itemCodes for the group this panel shows;
     * in this class it is set only in the constructor and must be a valid group index.
     */
    private int selectedIndex = 0;
    /**
     * Each slot is the line number of one category in the category file, 0 to 3 for futures and 4
     * to 7 for options. The handler uses slot plus one as its message code, so code 0 stays free
     * for the group refresh. Because these are final ints set from literals, they can serve as
     * case labels.
     */
    private final int modeIndex0 = 0;  //期價
    private final int modeIndex1 = 1;  //期漲跌
    private final int modeIndex2 = 2;  //期單量
    private final int modeIndex3 = 3;  //期ETF
    private final int modeIndex4 = 4;  //選價
    private final int modeIndex5 = 5;  //選漲跌
    private final int modeIndex6 = 6;  //選單量
    private final int modeIndex7 = 7;  //選ETF
    private final int modeIndex8 = 8;  //不使用
    /**
     * Parallel arrays: the code at a position belongs to the name at the same position.
     */
    private String[] groupNames;
    private String[] groupCodes;
    /**
     * Per-group item lists, indexed like groupNames. The handler and initViews overwrite
     * itemNames[selectedIndex] with a category list, so after that the group's original names from
     * config are gone from this slot.
     */
    private String[][] itemNames;
    private String[][] itemCodes;
    /**
     * Category lists filled by parseCategoryText, names and codes parallel by position. Only the
     * set matching the selected group's kind is filled; the other set stays null.
     */
    private String[] futNamesValue;
    private String[] futCodesValue;
    private String[] futNamesChange;
    private String[] futCodesChange;
    private String[] futNamesStock;
    private String[] futCodesStock;
    private String[] futNamesEtf;
    private String[] futCodesEtf;
    private String[] optNamesValue;
    private String[] optCodesValue;
    private String[] optNamesChange;
    private String[] optCodesChange;
    private String[] optNamesStock;
    private String[] optCodesStock;
    private String[] optNamesEtf;
    private String[] optCodesEtf;

    Button btnFutValue,btnFutChange,btnFutStock,btnFutEtf;
    Button btnOptValue,btnOptChange,btnOptStock,btnOptEtf;

    IFunction function;
    Activity activity;
    Bundle args;

    private FrameLayout progressLayout;
    private ListView listView;
    private CategoryAdapter adapter;
    /**
     * Created with no Looper argument, so it is tied to the thread that builds the view. Every
     * message it gets is posted, which means a button's effect and the first highlight happen
     * after the current call returns, not inside it.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Group refresh: hides all eight buttons, then shows the four for the group's kind
                // and selects that kind's first category. If the group name matches neither label,
                // all buttons stay hidden and the list is left as it is.
                case 0: //依群組顯示期貨或選擇權按鈕
                    btnFutValue.setVisibility(View.GONE);
                    btnFutChange.setVisibility(View.GONE);
                    btnFutStock.setVisibility(View.GONE);
                    btnFutEtf.setVisibility(View.GONE);
                    btnOptValue.setVisibility(View.GONE);
                    btnOptChange.setVisibility(View.GONE);
                    btnOptStock.setVisibility(View.GONE);
                    btnOptEtf.setVisibility(View.GONE);
                    if(futuresLabel.equals(groupNames[selectedIndex])) {
                        btnFutValue.setVisibility(View.VISIBLE);
                        btnFutChange.setVisibility(View.VISIBLE);
                        btnFutStock.setVisibility(View.VISIBLE);
                        btnFutEtf.setVisibility(View.VISIBLE);
                        // Message 1 selects the futures value list, so the futures row always
                        // starts on its first button.
                        handler.sendEmptyMessage(modeIndex0 + 1);
                    }else if(optionsLabel.equals(groupNames[selectedIndex])) {
                        btnOptValue.setVisibility(View.VISIBLE);
                        btnOptChange.setVisibility(View.VISIBLE);
                        btnOptStock.setVisibility(View.VISIBLE);
                        btnOptEtf.setVisibility(View.VISIBLE);
                        handler.sendEmptyMessage(modeIndex4+1);
                    }
                    return true;
                case modeIndex0+1: //期價
                    // Each category case follows the same steps: put the list in the group slot,
                    // hand names and codes to the adapter, refresh the list, then highlight the
                    // matching button.
                    itemNames[selectedIndex] = futNamesValue;
                    adapter.setItemNames(itemNames[selectedIndex]);
                    adapter.setItemCodes(futCodesValue);
                    adapter.notifyDataSetChanged();
                    setButtonColor(btnFutValue);
                    return true;
                case modeIndex1+1: //期漲跌
                    itemNames[selectedIndex] = futNamesChange;
                    adapter.setItemNames(itemNames[selectedIndex]);
                    adapter.setItemCodes(futCodesChange);
                    adapter.notifyDataSetChanged();
                    setButtonColor(btnFutChange);
                    return true;
                case modeIndex2+1: //期單量
                    itemNames[selectedIndex] = futNamesStock;
                    adapter.setItemNames(itemNames[selectedIndex]);
                    adapter.setItemCodes(futCodesStock);
                    adapter.notifyDataSetChanged();
                    setButtonColor(btnFutStock);
                    return true;
                case modeIndex3+1: //期ETF
                    itemNames[selectedIndex] = futNamesEtf;
                    adapter.setItemNames(itemNames[selectedIndex]);
                    adapter.setItemCodes(futCodesEtf);
                    adapter.notifyDataSetChanged();
                    setButtonColor(btnFutEtf);
                    return true;
                case modeIndex4+1: //選價
                    itemNames[selectedIndex] = optNamesValue;
                    adapter.setItemNames(itemNames[selectedIndex]);
                    adapter.setItemCodes(optCodesValue);
                    adapter.notifyDataSetChanged();
                    setButtonColor(btnOptValue);
                    return true;
                case modeIndex5+1: //選漲跌
                    itemNames[selectedIndex] = optNamesChange;
                    adapter.setItemNames(itemNames[selectedIndex]);
                    adapter.setItemCodes(optCodesChange);
                    adapter.notifyDataSetChanged();
                    setButtonColor(btnOptChange);
                    return true;
                case modeIndex6+1: //選單量
                    itemNames[selectedIndex] = optNamesStock;
                    adapter.setItemNames(itemNames[selectedIndex]);
                    adapter.setItemCodes(optCodesStock);
                    adapter.notifyDataSetChanged();
                    setButtonColor(btnOptStock);
                    return true;
                case modeIndex7+1: //選ETF
                    itemNames[selectedIndex] = optNamesEtf;
                    adapter.setItemNames(itemNames[selectedIndex]);
                    adapter.setItemCodes(optCodesEtf);
                    adapter.notifyDataSetChanged();
                    setButtonColor(btnOptEtf);
                    break;
            }
            return false;
        }
    });

    //initialization
    public TypePopupView(Context context, IFunction f, Bundle reqArgs, int groupIndex) {
        super(context);

        // The context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) context;
        args = reqArgs;
        function = f;
        selectedIndex = groupIndex;

        // Order matters: initData reads configProperties, and initViews reads the group and
        // category arrays that initData builds.
        loadProperties();
        initData();
        initViews();
    }

    private void parseCategoryText(String keywordContent, boolean isOption) {
        String[] keywords = keywordContent.split("\r\n");
        for (int i = 0; i < keywords.length; ++i) {
            // Drops everything up to the first '='. For "K=A,B" the line becomes "A,B"; a line
            // with no '=' gives indexOf -1, so substring starts at 0 and the whole line is kept.
            keywords[i] = keywords[i].substring(keywords[i].indexOf("=") + 1, keywords[i].length());
        }

        //futCodesValue取值出來是另一種數值 要去itemCodes找
        int index = selectedIndex;
        // Relies on itemNames and itemCodes still holding the group's config lists. That is true
        // here because initData calls this before initViews overwrites the group slot.
        if (!isOption) {
            futNamesValue = mapNames(keywords[modeIndex0].split(","), index, true);
            futNamesChange = mapNames(keywords[modeIndex1].split(","), index, true);
            futNamesStock = mapNames(keywords[modeIndex2].split(","), index, true);
            futNamesEtf = mapNames(keywords[modeIndex3].split(","), index, true);
            futCodesValue = mapNames(keywords[modeIndex0].split(","), index, false);
            futCodesChange = mapNames(keywords[modeIndex1].split(","), index, false);
            futCodesStock = mapNames(keywords[modeIndex2].split(","), index, false);
            futCodesEtf = mapNames(keywords[modeIndex3].split(","), index, false);
        } else {
            optNamesValue = mapNames(keywords[modeIndex0].split(","), index, true);
            optNamesChange = mapNames(keywords[modeIndex1].split(","), index, true);
            optNamesStock = mapNames(keywords[modeIndex2].split(","), index, true);
            optNamesEtf = mapNames(keywords[modeIndex3].split(","), index, true);
            optCodesValue = mapNames(keywords[modeIndex0].split(","), index, false);
            optCodesChange = mapNames(keywords[modeIndex1].split(","), index, false);
            optCodesStock = mapNames(keywords[modeIndex2].split(","), index, false);
            optCodesEtf = mapNames(keywords[modeIndex3].split(","), index, false);
        }
    }

    /**
     * Maps each keyword to an entry of the group's item lists by exact code match. With codes
     * {"A","B"}, names {"Alpha","Beta"} and keywords {"B","X"}, names give {"Beta","X"} and codes
     * give {"B","X"}. If a code appears twice, the last match wins.
     */
    private String[] mapNames(String[] keywords, int groupIndex, boolean isname) {
        String[] mapResult = new String[keywords.length];
        for (int i = 0; i < keywords.length; ++i) {
            for (int j = 0; j < itemCodes[groupIndex].length; ++j) {
                if (keywords[i].equals(itemCodes[groupIndex][j])) {
                    if (isname)
                        mapResult[i] = itemNames[groupIndex][j];
                    else
                        mapResult[i] = itemCodes[groupIndex][j];
                }
            }
            // A keyword with no matching code is kept as its own text, so the result always has
            // one non-null entry per keyword.
            if (mapResult[i] == null) {
                mapResult[i] = keywords[i];
            }
        }
        return mapResult;
    }

    /**
     * Resets all eight buttons to the unfocused background and normal text colour, then marks only
     * btn. Every button's text is fitted to a quarter of the screen width with a 14dp value.
     */
    private void setButtonColor(Button btn) {
        btnFutValue.setBackgroundResource(DrawableRes.search_type_opt_feature_unfocused);
        btnFutChange.setBackgroundResource(DrawableRes.search_type_opt_feature_unfocused);
        btnFutStock.setBackgroundResource(DrawableRes.search_type_opt_feature_unfocused);
        btnFutEtf.setBackgroundResource(DrawableRes.search_type_opt_feature_unfocused);
        btnOptValue.setBackgroundResource(DrawableRes.search_type_opt_feature_unfocused);
        btnOptChange.setBackgroundResource(DrawableRes.search_type_opt_feature_unfocused);
        btnOptStock.setBackgroundResource(DrawableRes.search_type_opt_feature_unfocused);
        btnOptEtf.setBackgroundResource(DrawableRes.search_type_opt_feature_unfocused);
        String text = (String) btnFutValue.getText();
        DisplayUtil.setTextWithWidth(btnFutValue, text, (int)(DisplayUtil.getScreenWidth(activity)/4.0f),DisplayUtil.dpToPx(activity, 14),SkinUtility.getSkinColor(ThemeColors.BUTTON_TEXT_NORMAL));
        text = (String) btnFutChange.getText();
        DisplayUtil.setTextWithWidth(btnFutChange, text, (int)(DisplayUtil.getScreenWidth(activity)/4.0f),DisplayUtil.dpToPx(activity, 14),SkinUtility.getSkinColor(ThemeColors.BUTTON_TEXT_NORMAL));
        text = (String) btnFutStock.getText();
        DisplayUtil.setTextWithWidth(btnFutStock, text, (int)(DisplayUtil.getScreenWidth(activity)/4.0f),DisplayUtil.dpToPx(activity, 14),SkinUtility.getSkinColor(ThemeColors.BUTTON_TEXT_NORMAL));
        text = (String) btnFutEtf.getText();
        DisplayUtil.setTextWithWidth(btnFutEtf, text, (int)(DisplayUtil.getScreenWidth(activity)/4.0f),DisplayUtil.dpToPx(activity, 14),SkinUtility.getSkinColor(ThemeColors.BUTTON_TEXT_NORMAL));
        text = (String) btnOptValue.getText();
        DisplayUtil.setTextWithWidth(btnOptValue, text, (int)(DisplayUtil.getScreenWidth(activity)/4.0f),DisplayUtil.dpToPx(activity, 14),SkinUtility.getSkinColor(ThemeColors.BUTTON_TEXT_NORMAL));
        text = (String) btnOptChange.getText();
        DisplayUtil.setTextWithWidth(btnOptChange, text, (int)(DisplayUtil.getScreenWidth(activity)/4.0f),DisplayUtil.dpToPx(activity, 14),SkinUtility.getSkinColor(ThemeColors.BUTTON_TEXT_NORMAL));
        text = (String) btnOptStock.getText();
        DisplayUtil.setTextWithWidth(btnOptStock, text, (int)(DisplayUtil.getScreenWidth(activity)/4.0f),DisplayUtil.dpToPx(activity, 14),SkinUtility.getSkinColor(ThemeColors.BUTTON_TEXT_NORMAL));
        text = (String) btnOptEtf.getText();
        DisplayUtil.setTextWithWidth(btnOptEtf, text, (int)(DisplayUtil.getScreenWidth(activity)/4.0f),DisplayUtil.dpToPx(activity, 14),SkinUtility.getSkinColor(ThemeColors.BUTTON_TEXT_NORMAL));

        // The highlight must come after the reset loop, or the button chosen before would stay
        // marked too.
        btn.setBackgroundResource(DrawableRes.search_type_opt_fearture_btn);
        text = (String) btn.getText();
        DisplayUtil.setTextWithWidth(btn, text, (int)(DisplayUtil.getScreenWidth(activity)/4.0f),DisplayUtil.dpToPx(activity, 14),SkinUtility.getSkinColor(ThemeColors.BUTTON_TEXT_SELECTED));
    }

    //Load option,futures category
    private void loadCategories(boolean isOption) {
        // The futures and options lists come from two different files. If the file bytes are null
        // or the conversion throws, nothing is parsed and the matching category arrays stay null.
        String keywordContent = null;
        if (isOption) {
            byte[] buffer = AppConfigHelper.readFileBytes(activity, "common_OPTCAT.txt");
            if (buffer != null) {
                try {
                    keywordContent = StockAppUtils.bytesToString(buffer);
                } catch (Exception e) {
                }
                if (keywordContent != null)
                    parseCategoryText(keywordContent, true);
            }
        } else {
            byte[] buffer = AppConfigHelper.readFileBytes(activity, "common_FUTCATN.txt");
            if (buffer != null) {
                try {
                    keywordContent = StockAppUtils.bytesToString(buffer);
                } catch (Exception e) {
                }
                if (keywordContent != null)
                    parseCategoryText(keywordContent, false);
            }
        }
    }

    /**
     * 讀取訊息與設定檔
     */
    private void loadProperties() {
        // Both property sets are loaded before initData, which reads the group and item lists from
        // configProperties.
        this.messageProperties = AppConfigHelper.getMessages(activity);
        this.configProperties = AppConfigHelper.getConfig(activity);
    }

    private void initData() {
        // 根據螢幕解析度動態調整 popupWindow 的寬度
        int width = (int) (DisplayUtil.getScreenWidth(activity) - (DisplayUtil.dpToPx(activity, 5) * 6f));

        // 根據螢幕解析度，動態調整 row 的高度
        this.rowHeight = DisplayUtil.dpToPx(activity, 48);
        // Example: if a 5dp step is 15px on a 1080px-wide screen, width is 1080 - 90 = 990, so
        // buttonWidth is 247.
        this.buttonWidth = width / 4;

        // The inner assignment also stores arrowWidth. With a 30dp arrow of 90px, labelWidth is
        // 990 - 247 - 90 = 653.
        this.labelWidth = width - buttonWidth - (this.arrowWidth = DisplayUtil.dpToPx(activity, 30));

        /*
         * 根據配置檔作出市場別、商品別的階層式清單
         */
        if (args.getBoolean("FromInvestAdd")) {
            // The invest-add path takes its groups from config. The other path takes them from a
            // two-element array, codes at index 0 and names at index 1.
            groupCodes = configProperties.getProperty("TW_Code_Invest").trim().split(",");
            groupNames = configProperties.getProperty("TW_Name_Invest").trim().split(",");
        } else {
            String[] alertMarketTemp = StockAppUtils.getAlertMarketCodeArrays(activity,
                    args.getBoolean("IsFromAlertSetting"));
            groupCodes = alertMarketTemp[0].split(",");
            groupNames = alertMarketTemp[1].split(",");
        }

        // Each group code needs matching "<code>_Name" and "<code>_Code" properties. Their
        // comma-split lists are taken to be the same length and order.
        int nGroup = groupCodes.length;
        itemNames = new String[nGroup][];
        itemCodes = new String[nGroup][];

        if (args.getBoolean("FromInvestAdd")) {
            for (int i = 0; i < nGroup; i++) {
                // Only in the invest-add path, groups "01" and "02" drop their first name and
                // code. A list of three entries leaves two; a list of one leaves an empty array.
                if ((!groupCodes[i].equals("01")) && (!groupCodes[i].equals("02"))) {
                    itemNames[i] = configProperties.getProperty(groupCodes[i] + "_Name").split(",");
                    itemCodes[i] = configProperties.getProperty(groupCodes[i] + "_Code").split(",");
                } else {
                    // 01、02 群組略過第一個項目
                    String[] tmpNames = configProperties.getProperty(groupCodes[i] + "_Name").split(",");
                    String[] tmpCodes = configProperties.getProperty(groupCodes[i] + "_Code").split(",");

                    itemNames[i] = new String[tmpNames.length - 1];
                    itemCodes[i] = new String[tmpCodes.length - 1];

                    System.arraycopy(tmpNames, 1, itemNames[i], 0, itemNames[i].length);
                    System.arraycopy(tmpCodes, 1, itemCodes[i], 0, itemCodes[i].length);
                }

            }

        } else {
            for (int i = 0; i < nGroup; i++) {
                itemNames[i] = configProperties.getProperty(groupCodes[i] + "_Name").split(",");
                itemCodes[i] = configProperties.getProperty(groupCodes[i] + "_Code").split(",");
            }
        }

        // Category files are read only for a group whose name matches one of the two labels; any
        // other group shows its config list as is.
        if (groupNames[selectedIndex].equals(futuresLabel)) {
            this.loadCategories(false);
        } else if (groupNames[selectedIndex].equals(optionsLabel)) {
            this.loadCategories(true);
        }
    }

    //view initSize
    private void initViews() {
        //Initialization
        this.rootView = activity.getLayoutInflater().inflate(LayoutRes.popupwindow_type_item_v3, null);
        // The progress overlay gets a translucent black fill, and its spinner is sized to a 36dp
        // square.
        progressLayout = (FrameLayout) rootView.findViewById(ViewIds.progress_bar_layout);
        progressLayout.setBackgroundColor(Color.parseColor("#77000000"));
        progressLayout.findViewById(ViewIds.progress_bar).getLayoutParams().width = DisplayUtil.dpToPx(activity, 36);
        progressLayout.findViewById(ViewIds.progress_bar).getLayoutParams().height = DisplayUtil.dpToPx(activity, 36);

        btnFutValue = (Button) rootView.findViewById(ViewIds.search_type_feature_value);
        btnFutChange = (Button) rootView.findViewById(ViewIds.search_type_feature_change);
        btnFutStock = (Button) rootView.findViewById(ViewIds.search_type_feature_stock);
        btnFutEtf = (Button) rootView.findViewById(ViewIds.search_type_etf);
        btnOptValue = (Button) rootView.findViewById(ViewIds.search_type_opt_value);
        btnOptChange = (Button) rootView.findViewById(ViewIds.search_type_opt_change);
        btnOptStock = (Button) rootView.findViewById(ViewIds.search_type_opt_stock);
        btnOptEtf = (Button) rootView.findViewById(ViewIds.search_type_opt_etf);

        // Each click only posts the category's message code, so all list switching and
        // highlighting happens in the handler.
        btnFutValue.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(modeIndex0+1);
            }
        });
        btnFutChange.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(modeIndex1+1);
            }
        });
        btnFutStock.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(modeIndex2+1);
            }
        });
        btnFutEtf.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(modeIndex3+1);
            }
        });
        btnOptValue.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(modeIndex4+1);
            }
        });
        btnOptChange.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(modeIndex5+1);
            }
        });
        btnOptStock.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(modeIndex6+1);
            }
        });
        btnOptEtf.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(modeIndex7+1);
            }
        });

        //list source
        listView = (ListView) rootView.findViewById(ViewIds.type_listview);
        // For futures or options groups, the list starts on the value category before the adapter
        // gets it; other groups use their config lists.
        adapter = new CategoryAdapter(activity, function, args);
        // 第一次打開時使用selectedIndex來挑選要呈現哪部份的item
        if (groupNames[selectedIndex].equals(futuresLabel)) {
            itemNames[selectedIndex] = futNamesValue;
            itemCodes[selectedIndex] = futCodesValue;
        } else if (groupNames[selectedIndex].equals(optionsLabel)) {
            itemNames[selectedIndex] = optNamesValue;
            itemCodes[selectedIndex] = optCodesValue;
        }
        adapter.setItemNames(itemNames[selectedIndex]);
        adapter.setItemCodes(itemCodes[selectedIndex]);

        listView = (ListView) rootView.findViewById(ViewIds.type_listview);
        // A cache colour hint of 0 keeps the list background transparent while it scrolls.
        listView.setCacheColorHint(0);
        listView.setAdapter(adapter);

        // 第一次打開時預設選取第一個分類按鈕
        if (groupNames[selectedIndex].equals(futuresLabel)) {
            // Posts the first category's message so that button is highlighted once the looper
            // runs; until then no button is marked.
            handler.sendEmptyMessage(modeIndex0+1);
        } else if (groupNames[selectedIndex].equals(optionsLabel)) {
            handler.sendEmptyMessage(modeIndex4+1);
        }
    }

    /**
     * Sends the adapter the list now in the group slot, which may be the last chosen category,
     * along with the group index. It then posts message 0, which shows the group's buttons and
     * switches back to its first category.
     */
    public void updateView(int groupIndex) {
        adapter.setItemNames(itemNames[selectedIndex]);
        adapter.setSelectedIndex(selectedIndex);
        adapter.notifyDataSetChanged();
        handler.sendEmptyMessage(0);
    }

    /**
     * Returns the inflated panel, not this View; callers place this panel wherever they show the
     * popup.
     */
    public View getView() {
        return this.rootView;
    }
}
