/*
 * Shows a three-tab financial analysis page for one stock code. Each tab click stores the tab
 * index and posts a refresh. updateTabs swaps the visible panel and sends a query for that tab
 * through requestData. The reply passes only if its tab is still selected, is parsed into that
 * tab's data field, and then a handler message copies that data into the tab's views. In composite
 * mode, touches on the main views go to one GestureDetector: a double tap reports to the parent
 * fragment or dispatches a window change, and window-touch notifications hide or show the page.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.BlockInfo;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet.ObserverType;
import com.drateto.variable.object.FinanceDetailItem;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SectorInfo;
import com.drateto.variable.object.StockInfo;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.AbilityDiagram;
import com.drateto.widget.AppraiseWidget;
import com.drateto.widget.DratetoButton;

import app.net.Record;
import app.net.Listener;
import app.net.TelegramResponse;
import app.events.SettingsStore;
import app.events.StockObserver;
import app.navigation.StockAppUtils;
import app.telegram.QueryBuilder;
import theme.ThemeColor;

public class FinanceAnalysisV2Fragment extends BaseStockFragment implements StockObserver {

    /**
     * Written from configBundle "STATUS" in composite mode and from "AFTER_STATUS" on each
     * WINDOW_CHANGE notification.
     */
    private int status;
    /**
     * Built near the end of onCreateView; every touch listener in this class forwards to it, so
     * touches are only handled once it exists.
     */
    private GestureDetector gestureDetector;
    /**
     * Company code sent with every query. It is "" until showItem gives a code, and it is kept
     * across recreation through the saved state.
     */
    private String idCode;
    /**
     * Root view inflated in onCreateView; all later findViewById lookups and the touch-driven
     * hide/show act on it.
     */
    private View contentView;
    private final String tag = "FinanceAnalysisV2";
    private final boolean debug = false;

    /**
     * 各個功能區分別對應不同的功能
     */
    private final int TAB_ANALYSIS = 0, TAB_FINANCE = 1, TAB_TYPE = 2;
    /**
     * 各個功能區的配置
     */
    private int topTabIndex, secondAreaTextSize, topTabHeight, topTabTextSize, bottomHeight, bottomTextSize, abilityTextSize,
            typeEmptyWidth, typeOtherWidth, itemTextSize, titleTextSize=14, titleHeight=30, valueTextSize=14, valueHeight=30, cellTextSize=14, labelTextSize=14, headerTextSize=14;
    /**
     * Semi-transparent colour (alpha 0x77) passed as the shadow argument of the ability diagram in
     * both places it is configured.
     */
    private final int shadowColor = 0x77FFFF00;

    /**
     * Each array is read from a comma-separated property in onCreate, or restored from the bundle.
     * The code indexes secondAreaNames 0..3, topTabNames 0..2 and typeTopTitles at 4, so the
     * properties need at least that many entries.
     */
    private String[] topTabNames, topTabCodes, secondAreaNames, typeTopAreaTitles, typeTopTitles, financeContentTitles;
    /**
     * totalScore is the signed sum of the eight appraise scores, rebuilt on each analysis update.
     * The two colours are set on every onCreate and are not saved.
     */
    private int totalScore, positiveColor, negativeColor;

//****************First Tab*******************

    //第一功能区
    private DratetoButton analysisTabButton, typeTabButton, financeTabButton;

    //第二功能区
    private TextView lineOneLeftTitle, lineOneRightTitle, lineTwoLeftTitle, lineTwoRightTitle, lineOneLeftValue, lineOneRightValue, lineTwoLeftValue, lineTwoRightValue;

    //第三功能区
    private AbilityDiagram abilityDiagram;

    //第四功能区
    private AppraiseWidget appraiseWidget;

    //回应资料
    private BlockInfo abilityData;//第一功能区的资料

//****************Second Tab*******************

    //第一功能区
    private TextView updateTimeView;

    //第二功能区
    private ListView financeListView;

    //回应资料
    private FinanceAdapter financeAdapter;
    /**
     * Parsed reply for TAB_FINANCE, shown by financeAdapter. It stays null until that tab's first
     * reply arrives.
     */
    private StockInfo typeData;

//****************第三Tab*******************

    //第一功能区
    private TextView typeTopLeftText, typeTopRightText;

    //第二功能区
    private LinearLayout typeTitleLayout;
    /**
     * Grid list for TAB_TYPE. Its rows report the touched position to touchedPosition before
     * passing the touch to gestureDetector.
     */
    private ListView typeListView;

    //回应资料
    private TypeAdapter typeAdapter;
    /**
     * Parsed reply for TAB_TYPE, shown by typeAdapter, and null until that tab's first reply.
     */
    private SectorInfo financeDetailData;

//****************其他Tab*******************

    //各个功能区内容面板
    private LinearLayout analysisContent, typeContent, financeContent;

//*******************************************

    //被点选的position
    private int touchedPosition;

    /**
     * handler所处理的message代码
     */
    private final int MSG_REFRESH_TABS = 0, MSG_UPDATE_DATA = 1, MSG_TOUCH = 2;

    /**
     * Built with a Callback and no Looper, so messages run on the Looper of the thread that
     * created the fragment. Network callbacks and observers post here instead of touching views
     * themselves.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Tab clicks only post this message; the panel swap and the new query happen when
                // it is handled.
                case MSG_REFRESH_TABS:
                    updateTabs();
                    break;
                // Fills only the panel of the tab selected when the message is handled, from the
                // field that telegramCallback parsed for that tab.
                case MSG_UPDATE_DATA:
                    if (topTabIndex == TAB_ANALYSIS) {
                        // An empty or null reply leaves the views as they were. Each value gets
                        // the screen width minus the width of its title, estimated as text size
                        // times title length.
                        if (abilityData == null || abilityData.items == null || abilityData.items.isEmpty()) {
                            break;
                        }
                        // Worked width: for a screen of 1080 px, a text size of 40 px and a
                        // 4-character title, the value gets 1080 - 40 * 4 = 920 px. The four
                        // values are not in field order: line one right shows valueThree and line
                        // two left shows valueTwo.
                        DisplayUtil.setTextFittedColor(lineOneLeftValue, abilityData.items.get(0).valueOne,
                                (int) (DisplayUtil.getScreenWidth(activity) - secondAreaTextSize * secondAreaNames[0].length()), secondAreaTextSize,
                                SkinUtility.getSkinColor(ThemeColor.TEXT_VALUE));
                        // Looks the view up again under contentView and stores it back in the
                        // field before the text is set.
                        lineOneRightValue = (TextView) contentView.findViewById(ViewIds.line_one_right_value);
                        DisplayUtil.setTextFittedColor(lineOneRightValue, abilityData.items.get(0).valueThree,
                                (int) (DisplayUtil.getScreenWidth(activity) - secondAreaTextSize * secondAreaNames[1].length()), secondAreaTextSize,
                                SkinUtility.getSkinColor(ThemeColor.TEXT_VALUE));
                        lineTwoLeftValue = (TextView) contentView.findViewById(ViewIds.line_two_left_value);
                        DisplayUtil.setTextFittedColor(lineTwoLeftValue, abilityData.items.get(0).valueTwo,
                                (int) (DisplayUtil.getScreenWidth(activity) - secondAreaTextSize * secondAreaNames[2].length()), secondAreaTextSize,
                                SkinUtility.getSkinColor(ThemeColor.TEXT_VALUE));
                        lineTwoRightValue = (TextView) contentView.findViewById(ViewIds.line_two_right_value);
                        DisplayUtil.setTextFittedColor(lineTwoRightValue, abilityData.items.get(0).valueFour,
                                (int) (DisplayUtil.getScreenWidth(activity) - secondAreaTextSize * secondAreaNames[3].length()), secondAreaTextSize,
                                SkinUtility.getSkinColor(ThemeColor.TEXT_VALUE));

                        // Same settings as updateAbilityDiagram, but now with the parsed
                        // abilityData, so the diagram is redrawn from the reply.
                        abilityDiagram.configure(
                                SkinUtility.getSkinColor(ThemeColor.DIAGRAM_INNER_COLOR),
                                (int) DisplayUtil.dimenPx(activity, 2),
                                SkinUtility.getSkinColor(ThemeColor.TEXT_NORMAL),
                                (int) DisplayUtil.dimenPx(activity, 2),
                                SkinUtility.getSkinColor(ThemeColor.DIAGRAM_VALUE_LINE_COLOR),
                                (int) DisplayUtil.dimenPx(activity, 2),
                                SkinUtility.getSkinColor(ThemeColor.DIAGRAM_VALUE_FILL_COLOR),
                                (int) DisplayUtil.dimenPx(activity, 2),
                                SkinUtility.getSkinColor(ThemeColor.DIAGRAM_VALUE_FILL_COLOR),
                                shadowColor,
                                layoutProperties.getProperty("ABILITY_DIAGRAM_SHOW_TEXT").split(","),
                                abilityTextSize,
                                SkinUtility.getSkinColor(ThemeColor.TEXT_VALUE),
                                abilityData);

                        //绘制AppraiseWidget
                        totalScore = 0;

                        // Left panel: fillScores with true reads scoreOne..scoreFour into
                        // magnitudes, colours and sign flags, and adds their signed sum to
                        // totalScore.
                        int[] scores1 = new int[4], colors1 = new int[4];
                        boolean[] isPositives1 = new boolean[4];
                        fillScores(scores1, colors1, isPositives1, true);
                        appraiseWidget.setLeftData(scores1, isPositives1, colors1, SkinUtility.getSkinColor(ThemeColor.BG_TITLE_BAR), (int) DisplayUtil.dimenPx(activity, 1));

                        // Right panel: fillScores with false reads compareOne..compareFour. After
                        // both calls, totalScore holds all eight signed values, e.g. 3 - 2 + 0 + 1
                        // + (-1) + 2 + 2 + 0 = 5.
                        int[] scores2 = new int[4], colors2 = new int[4];
                        boolean[] isPositives2 = new boolean[4];
                        fillScores(scores2, colors2, isPositives2, false);
                        appraiseWidget.setRightData(scores2, isPositives2, colors2, SkinUtility.getSkinColor(ThemeColor.BG_TITLE_BAR), (int) DisplayUtil.dimenPx(activity, 1));
                        // The total label is the configured prefix with the signed total appended;
                        // for example, a total of -4 puts "-4" after the prefix.
                        appraiseWidget.setTotal(layoutProperties.getProperty("APPRAISE_WIDGET_TOTAL_TEXT") + totalScore);
                        appraiseWidget.refresh();
                        // Set again on every update so taps on the appraise list keep reaching
                        // gestureDetector after refresh.
                        appraiseWidget.getAppraiseListView().setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return gestureDetector.onTouchEvent(event);
                            }
                        });

                    } else if (topTabIndex == TAB_FINANCE) {
                        // The update-time line is reset to its title plus " --" on each finance
                        // update, without a colour argument, and no time from typeData is put into
                        // it.
                        DisplayUtil.setTextFitted(updateTimeView, layoutProperties.getProperty("FINANCE_ANALYSIS_V2_UPDATE_TIME_TITLE") + " --",
                                (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dimenPx(activity, 14));
                        // The adapter only keeps the reference. notifyDataSetChanged then rebinds
                        // each title row against the new tags.
                        financeAdapter.setData(typeData);
                        financeAdapter.notifyDataSetChanged();
                    } else if (topTabIndex == TAB_TYPE) {
                        // Swaps in the parsed SectorInfo; row count and contents come from it at
                        // the next layout pass.
                        typeAdapter.setData(financeDetailData);
                        typeAdapter.notifyDataSetChanged();
                    }
                    break;
                // Only acts when the "PAGE " value differs from the frame size; the keys "PAGE ",
                // "TOUCH " and "TOUCH_DOWN " include the trailing space as written.
                case MSG_TOUCH://分屏触动时的处理方式
                    if (configBundle.getInt("PAGE ") != StockAppUtils.getFrameSize(configBundle)) {
                        // "TOUCH_DOWN " hides the whole page. Any other value for "TOUCH " shows
                        // it again.
                        if (msg.getData().getString("TOUCH ").equals("TOUCH_DOWN ")) {
                            contentView.setVisibility(View.GONE);
                        } else {
                            contentView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                // Returning false for unknown codes lets the Handler fall back to its own
                // handleMessage.
                default:
                    return false;
            }
            return true;
        }
    });

    /**
     * First resets all three tab backgrounds, then marks the selected one, so only one tab looks
     * pressed. It then shows one content panel, hides the other two and sends a query for this
     * tab. It runs once from onCreateView and again on each MSG_REFRESH_TABS, so every tab switch
     * fetches fresh data.
     */
    private void updateTabs() {
        analysisTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        typeTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        financeTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);

        if (topTabIndex == TAB_ANALYSIS) {
            analysisTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
            analysisContent.setVisibility(View.VISIBLE);
            typeContent.setVisibility(View.GONE);
            financeContent.setVisibility(View.GONE);
        } else if (topTabIndex == TAB_FINANCE) {
            financeTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
            analysisContent.setVisibility(View.GONE);
            typeContent.setVisibility(View.GONE);
            financeContent.setVisibility(View.VISIBLE);
        } else if (topTabIndex == TAB_TYPE) {
            typeTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
            analysisContent.setVisibility(View.GONE);
            typeContent.setVisibility(View.VISIBLE);
            financeContent.setVisibility(View.GONE);
        }
        // Tab numbers sent to the server are 1-based: TAB_ANALYSIS 0 becomes "1" and TAB_TYPE 2
        // becomes "3".
        requestData(Integer.toString(topTabIndex + 1), idCode);
    }

    /**
     * Shared reply handler reached only through the listener built in requestData. It hides the
     * progress indicator first, so this happens on both success and failure.
     */
    private Listener telegramCallback = new Listener() {
        @Override
        public void onMessage(TelegramResponse response) {
            functionHost.dismissProgress();
            // A reply counts as good only when both resultCode and errorCode are 0. Anything else
            // shows response.message as a toast and leaves the stored data unchanged.
            if (response.resultCode == 0 && response.errorCode == 0) {
                // The parser is chosen from the tab selected now; requestData only passes on
                // replies whose request tab is still the selected tab.
                if (topTabIndex == TAB_ANALYSIS) {
                    abilityData = ParserTelegram.parseItemList(response.content);
                } else if (topTabIndex == TAB_FINANCE) {
                    typeData = ParserTelegram.parseStockInfo(response.content);
                } else {
                    // Any index other than TAB_ANALYSIS and TAB_FINANCE is parsed as SectorInfo,
                    // which covers TAB_TYPE.
                    financeDetailData = ParserTelegram.parseSectorInfo(response.content);
                }
                // Views are not touched here; MSG_UPDATE_DATA moves that work onto the handler's
                // thread.
                handler.sendEmptyMessage(MSG_UPDATE_DATA);
            } else {
                ToastUtil.show(activity, response.message);
            }
        }

        @Override
        public void onDisconnect() {
            ToastUtil.show(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            functionHost.dismissProgress();
        }
    };

    /**
     * Left empty; this fragment handles its query replies through the Listener passed in
     * requestData.
     */
    @Override
    protected void onDataReceived(Record response) {
    }

    /**
     * tabNumber must be an integer string, because it is parsed back to the 0-based index; "2"
     * gives requestTab 1 (TAB_FINANCE). The callers only pass Integer.toString(topTabIndex + 1).
     * The send result goes to the inherited handleResultCode.
     */
    private void requestData(String tabNumber, String companyCode) {
        final int requestTab = Integer.parseInt(tabNumber) - 1;
        handleResultCode(PublishTelegram.getInstance().sendRdxGetQuery(QueryBuilder.getInstance().buildDiagQuery(tabNumber, companyCode), new Listener() {
            @Override
            public void onMessage(TelegramResponse response) {
                // If the user switched tabs before the reply came, requestTab no longer equals
                // topTabIndex. The reply is then dropped so it cannot be parsed with the wrong
                // tab's parser; only the progress indicator is hidden.
                if (requestTab == topTabIndex) {
                    telegramCallback.onMessage(response);
                } else {
                    functionHost.dismissProgress();
                }
            }

            @Override
            public void onDisconnect() {
                // Disconnects are passed on whatever tab is selected now.
                telegramCallback.onDisconnect();
            }
        }));
    }

    /**
     * 填充绘制AppraiseWidget的资料
     */
    private void fillScores(int[] scores1, int[] colors1, boolean[] value1, boolean value2) {
        // Each field gives two numbers. The signed value decides colour, sign flag and total; the
        // value with its minus signs stripped is what the bar shows.
        int firstScore = 0, secondScore = 0, thirdScore = 0, fourthScore = 0;
        int firstScoreString = 0, secondScoreString = 0, thirdScoreString = 0, fourthScoreString = 0;
        // With no data, the caller's new arrays keep their defaults (zeros and false) and
        // totalScore is unchanged.
        if (abilityData == null) {
            return;
        }
        // true reads the four score fields, which the caller puts in the left panel; false reads
        // the four compare fields for the right panel.
        if (value2) {
            try {
                // Example: " -3 " trims to "-3", giving firstScore -3. Removing "-" gives "3", so
                // firstScoreString is 3. A null, empty or non-numeric field throws, and the catch
                // sets both to 0.
                firstScore = Integer.parseInt(abilityData.items.get(0).scoreOne.trim());
                firstScoreString = Integer.parseInt(abilityData.items.get(0).scoreOne.trim().replaceAll("-",""));
            } catch (Exception e) {
                e.printStackTrace();
                firstScore = 0;
                firstScoreString = 0;
            }
            // The same parse-or-zero rule, applied on its own to each field, so one bad field does
            // not zero the others.
            try {
                secondScore = Integer.parseInt(abilityData.items.get(0).scoreTwo.trim());
                secondScoreString = Integer.parseInt(abilityData.items.get(0).scoreTwo.trim().replaceAll("-",""));
            } catch (Exception e) {
                e.printStackTrace();
                secondScore = 0;
                secondScoreString = 0;
            }
            try {
                thirdScore = Integer.parseInt(abilityData.items.get(0).scoreThree.trim());
                thirdScoreString = Integer.parseInt(abilityData.items.get(0).scoreThree.trim().replaceAll("-",""));
            } catch (Exception e) {
                e.printStackTrace();
                thirdScore = 0;
                thirdScoreString = 0;
            }
            try {
                fourthScore = Integer.parseInt(abilityData.items.get(0).scoreFour.trim());
                fourthScoreString = Integer.parseInt(abilityData.items.get(0).scoreFour.trim().replaceAll("-",""));
            } catch (Exception e) {
                e.printStackTrace();
                fourthScore = 0;
                fourthScoreString = 0;
            }
        } else {
            try {
                // The compare fields follow the same rule: "-5" gives -5 for sign and total, and 5
                // for the bar.
                firstScore = Integer.parseInt(abilityData.items.get(0).compareOne.trim());
                firstScoreString = Integer.parseInt(abilityData.items.get(0).compareOne.trim().replaceAll("-",""));
            } catch (Exception e) {
                e.printStackTrace();
                firstScore = 0;
                firstScoreString = 0;
            }
            try {
                secondScore = Integer.parseInt(abilityData.items.get(0).compareTwo.trim());
                secondScoreString = Integer.parseInt(abilityData.items.get(0).compareTwo.trim().replaceAll("-",""));
            } catch (Exception e) {
                e.printStackTrace();
                secondScore = 0;
                secondScoreString = 0;
            }
            try {
                thirdScore = Integer.parseInt(abilityData.items.get(0).compareThree.trim());
                thirdScoreString = Integer.parseInt(abilityData.items.get(0).compareThree.trim().replaceAll("-",""));
            } catch (Exception e) {
                e.printStackTrace();
                thirdScore = 0;
                thirdScoreString = 0;
            }
            try {
                fourthScore = Integer.parseInt(abilityData.items.get(0).compareFour.trim());
                fourthScoreString = Integer.parseInt(abilityData.items.get(0).compareFour.trim().replaceAll("-",""));
            } catch (Exception e) {
                e.printStackTrace();
                fourthScore = 0;
                fourthScoreString = 0;
            }

        }
        // The bars receive magnitudes only; their direction comes from the sign flags filled
        // below.
        scores1[0] = firstScoreString;
        scores1[1] = secondScoreString;
        scores1[2] = thirdScoreString;
        scores1[3] = fourthScoreString;
        // A negative score gets negativeColor and false. Zero and positive scores get
        // positiveColor and true, so a failed parse shows as positive.
        if (firstScore < 0) {
            colors1[0] = negativeColor;
            value1[0] = false;
        } else {
            colors1[0] = positiveColor;
            value1[0] = true;
        }
        if (secondScore < 0) {
            colors1[1] = negativeColor;
            value1[1] = false;
        } else {
            colors1[1] = positiveColor;
            value1[1] = true;
        }
        if (thirdScore < 0) {
            colors1[2] = negativeColor;
            value1[2] = false;
        } else {
            colors1[2] = positiveColor;
            value1[2] = true;
        }
        if (fourthScore < 0) {
            colors1[3] = negativeColor;
            value1[3] = false;
        } else {
            colors1[3] = positiveColor;
            value1[3] = true;
        }
        // Adds to totalScore instead of assigning it. The caller sets it to 0 before the first of
        // its two calls, so the total covers both panels.
        totalScore += firstScore + secondScore + thirdScore + fourthScore;
    }

    /**
     * Called from onCreateView before any reply has arrived, so abilityData may still be null
     * here. The handler redraws with the same settings once data is parsed.
     */
    private void updateAbilityDiagram() {
        abilityDiagram.configure(
                SkinUtility.getSkinColor(ThemeColor.DIAGRAM_INNER_COLOR),
                (int) DisplayUtil.dimenPx(activity, 2),
                SkinUtility.getSkinColor(ThemeColor.TEXT_NORMAL),
                (int) DisplayUtil.dimenPx(activity, 2),
                SkinUtility.getSkinColor(ThemeColor.DIAGRAM_VALUE_LINE_COLOR),
                (int) DisplayUtil.dimenPx(activity, 2),
                SkinUtility.getSkinColor(ThemeColor.DIAGRAM_VALUE_FILL_COLOR),
                (int) DisplayUtil.dimenPx(activity, 2),
                SkinUtility.getSkinColor(ThemeColor.DIAGRAM_VALUE_FILL_COLOR),
                shadowColor,
                layoutProperties.getProperty("ABILITY_DIAGRAM_SHOW_TEXT").split(","),
                abilityTextSize,
                SkinUtility.getSkinColor(ThemeColor.TEXT_VALUE),
                abilityData);

    }

    /**
     * Sets up the appraise widget for an empty state: four zero bars per side, left flagged
     * negative and right positive. It uses black where the data update later uses the title-bar
     * skin colour. The total shows the current totalScore, which after recreation is the restored
     * value.
     */
    private void updateAppraiseWidget() {
        appraiseWidget.setTitleTextSize(bottomTextSize);
        appraiseWidget.setTitleHeight(bottomHeight);
        appraiseWidget.setContentHeight(bottomHeight);
        appraiseWidget.setLeftRightTitleTextColor(SkinUtility.getSkinColor(ThemeColor.TEXT_NORMAL));
        appraiseWidget.setLeftData(new int[]{0, 0, 0, 0}, new boolean[]{false, false, false, false}, new int[]{negativeColor, negativeColor, negativeColor, negativeColor}, Color.BLACK, (int) DisplayUtil.dimenPx(activity, 1));
        appraiseWidget.setRightData(new int[]{0, 0, 0, 0}, new boolean[]{true, true, true, true}, new int[]{positiveColor, positiveColor, positiveColor, positiveColor}, Color.BLACK, (int) DisplayUtil.dimenPx(activity, 1));
        // Uses the same label format as the data update, prefix plus signed total.
        appraiseWidget.setTotal(layoutProperties.getProperty("APPRAISE_WIDGET_TOTAL_TEXT") + totalScore);
        appraiseWidget.refresh();
        appraiseWidget.getAppraiseListView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * Puts "--" in all four value views, using the same width formula as the data update. The
     * line-one-left field is used as found, so the four value fields must already be assigned from
     * contentView.
     */
    private void resetValueTexts() {
        DisplayUtil.setTextFittedColor(lineOneLeftValue, "--",
                (int) (DisplayUtil.getScreenWidth(activity) - secondAreaTextSize * secondAreaNames[0].length()), secondAreaTextSize,
                SkinUtility.getSkinColor(ThemeColor.TEXT_VALUE));
        lineOneRightValue = (TextView) contentView.findViewById(ViewIds.line_one_right_value);
        DisplayUtil.setTextFittedColor(lineOneRightValue, "--",
                (int) (DisplayUtil.getScreenWidth(activity) - secondAreaTextSize * secondAreaNames[1].length()), secondAreaTextSize,
                SkinUtility.getSkinColor(ThemeColor.TEXT_VALUE));
        lineTwoLeftValue = (TextView) contentView.findViewById(ViewIds.line_two_left_value);
        DisplayUtil.setTextFittedColor(lineTwoLeftValue, "--",
                (int) (DisplayUtil.getScreenWidth(activity) - secondAreaTextSize * secondAreaNames[2].length()), secondAreaTextSize,
                SkinUtility.getSkinColor(ThemeColor.TEXT_VALUE));
        lineTwoRightValue = (TextView) contentView.findViewById(ViewIds.line_two_right_value);
        DisplayUtil.setTextFittedColor(lineTwoRightValue, "--",
                (int) (DisplayUtil.getScreenWidth(activity) - secondAreaTextSize * secondAreaNames[3].length()), secondAreaTextSize,
                SkinUtility.getSkinColor(ThemeColor.TEXT_VALUE));
    }


    /**
     * Only in composite mode with CommonInfo.stockIndex equal to 3. It calls the parent's
     * onActivityResult with FunctionCode: request 1 when "Medium" is set, otherwise request 111
     * with "Area" as result code when "Simple" is set. "Medium" is checked first.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isComposite && CommonInfo.stockIndex == 3) {
            if (configBundle.getBoolean("Medium")) {
                Intent intent = new Intent();
                intent.putExtra("FunctionCode", configBundle.getString("FunctionCode"));
                getParentFragment().onActivityResult(1, 0, intent);
            } else if (configBundle.getBoolean("Simple")) {
                Intent intent = new Intent();
                intent.putExtra("FunctionCode", configBundle.getString("FunctionCode"));
                getParentFragment().onActivityResult(111, configBundle.getInt("Area"), intent);
            }
        }
    }

    /**
     * A fresh start computes sizes and titles from properties and the display. A restore reads the
     * same values back under the keys written by onSaveInstanceState, whose names differ from the
     * fields in places ("typeTopAreaTitle", "totalText"). Either way the properties are loaded
     * again first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutProperties = AppConfigHelper.getMessages(activity);
        stringProperties = AppConfigHelper.getConfig(activity);
        if (savedInstanceState == null) {
            topTabNames = stringProperties.getProperty("FINANCE_ANALYSIS_V2_TOP_TAB_NAMES").split(",");
            topTabCodes = stringProperties.getProperty("FINANCE_ANALYSIS_V2_TOP_TAB_CODES").split(",");
            secondAreaNames = stringProperties.getProperty("FINANCE_ANALYSIS_V2_SECOND_AREA_NAMES").split(",");
            secondAreaTextSize = (int) DisplayUtil.dimenPx(activity, 14);
            topTabHeight = (int) DisplayUtil.dimenPx(activity, 30);
            topTabTextSize = (int) DisplayUtil.dimenPx(activity, 14);
            bottomHeight = (int) DisplayUtil.dimenPx(activity, 30);
            bottomTextSize = (int) DisplayUtil.dimenPx(activity, 14);
            abilityTextSize = (int) DisplayUtil.dimenPx(activity, 14);
            topTabIndex = TAB_ANALYSIS;
            typeTopAreaTitles = layoutProperties.getProperty("FINANCE_ANALYSIS_V2_TOP_AREA_TITLE").split(",");
            typeTopTitles = layoutProperties.getProperty("FINANCE_ANALYSIS_V2_TOP_TITLE").split(",");
            // The centre column is as wide as the fifth title times the text size: a 4-character
            // title at 42 px gives 168 px.
            typeEmptyWidth = typeTopTitles[4].length() * ((int) DisplayUtil.dimenPx(activity, 14));
            // The remaining width, less 5 px-units of padding on each side, is split between the
            // two sides. With 1080 px, 15-px padding and a 168-px centre, (1080 - 30 - 168) / 2 =
            // 441 px per side, later split into four cells of 110 px.
            typeOtherWidth = (int) ((DisplayUtil.getScreenWidth(activity) - DisplayUtil.dimenPx(activity, 5) * 2 - typeEmptyWidth)) / 2;
            itemTextSize = (int) DisplayUtil.dimenPx(activity, 14);
            financeContentTitles = layoutProperties.getProperty("FINANCE_ANALYSIS_V2_TAB_FINANCE").split(",");
            totalScore = 0;
            idCode = "";
        } else {
            topTabNames = savedInstanceState.getStringArray("topTabNames");
            topTabCodes = savedInstanceState.getStringArray("topTabCodes");
            secondAreaNames = savedInstanceState.getStringArray("secondAreaNames");
            secondAreaTextSize = savedInstanceState.getInt("secondAreaTextSize");
            topTabHeight = savedInstanceState.getInt("topTabHeight");
            topTabTextSize = savedInstanceState.getInt("topTabTextSize");
            bottomHeight = savedInstanceState.getInt("bottomHeight");
            bottomTextSize = savedInstanceState.getInt("bottomTextSize");
            abilityTextSize = savedInstanceState.getInt("abilityTextSize");
            topTabIndex = savedInstanceState.getInt("topTabIndex");
            typeTopAreaTitles = savedInstanceState.getStringArray("typeTopAreaTitle");
            typeTopTitles = savedInstanceState.getStringArray("typeTopTitle");
            typeEmptyWidth = savedInstanceState.getInt("typeEmptyWidth");
            typeOtherWidth = savedInstanceState.getInt("typeOtherWidth");
            itemTextSize = savedInstanceState.getInt("itemTextSize");
            financeContentTitles = savedInstanceState.getStringArray("financeContentTitle");
            totalScore = savedInstanceState.getInt("totalText");
            idCode = savedInstanceState.getString("idCode");
        }
        // Set outside both branches because they are not saved in the bundle.
        negativeColor = 0xFF008400;
        positiveColor = 0xFFAF0000;
    }

    /**
     * Builds and sizes every view of the three tabs before data exists, so each panel starts with
     * placeholders. updateTabs then shows the restored or default tab and sends its first query.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before the base onCreateView runs.
        shouldRegister = true;
        super.onCreateView(inflater, container, savedInstanceState);

        contentView = inflater.inflate(LayoutRes.fragment_finance_analysis_v2, container, false);
        contentView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.BG_CONTENT));//第一功能区
        ((LinearLayout) contentView.findViewById(ViewIds.tab_layout)).getLayoutParams().height = topTabHeight;

        // Each tab button's id is replaced with its tab index (0, 1, 2). This lets the click
        // handlers compare v.getId() with topTabIndex directly.
        analysisTabButton = (DratetoButton) contentView.findViewById(ViewIds.tab_analysis);
        analysisTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        analysisTabButton.setId(TAB_ANALYSIS);
        // Each tab label is fitted into one third of the screen width.
        DisplayUtil.setTextFittedColor(analysisTabButton, topTabNames[0],
                (int) (DisplayUtil.getScreenWidth(activity) / 3f), topTabTextSize, SkinUtility.getSkinColor(ThemeColor.TEXT_NORMAL));
        analysisTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the tab already selected does nothing, so it sends no duplicate
                // query.
                if (v.getId() != topTabIndex) {
                    topTabIndex = TAB_ANALYSIS;
                    handler.sendEmptyMessage(MSG_REFRESH_TABS);
                }
            }
        });

        financeTabButton = (DratetoButton) contentView.findViewById(ViewIds.tab_finance);
        financeTabButton.setId(TAB_FINANCE);
        financeTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        DisplayUtil.setTextFittedColor(financeTabButton, topTabNames[1],
                (int) (DisplayUtil.getScreenWidth(activity) / 3f), topTabTextSize, SkinUtility.getSkinColor(ThemeColor.TEXT_NORMAL));
        financeTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() != topTabIndex) {
                    topTabIndex = TAB_FINANCE;
                    handler.sendEmptyMessage(MSG_REFRESH_TABS);
                }
            }
        });

        typeTabButton = (DratetoButton) contentView.findViewById(ViewIds.tab_type);
        typeTabButton.setId(TAB_TYPE);
        typeTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        DisplayUtil.setTextFittedColor(typeTabButton, topTabNames[2],
                (int) (DisplayUtil.getScreenWidth(activity) / 3f), topTabTextSize, SkinUtility.getSkinColor(ThemeColor.TEXT_NORMAL));
        typeTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() != topTabIndex) {
                    topTabIndex = TAB_TYPE;
                    handler.sendEmptyMessage(MSG_REFRESH_TABS);
                }
            }
        });

        //第二功能区
        analysisContent = (LinearLayout) contentView.findViewById(ViewIds.content_analysis);
        ((LinearLayout) contentView.findViewById(ViewIds.second_top_layout)).setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.BG_SECOND_TOP));
        lineOneLeftTitle = (TextView) contentView.findViewById(ViewIds.line_one_left_title);
        // Title width is text size times character count, the same estimate that is subtracted
        // from the screen width for the matching value.
        DisplayUtil.setTextFittedColor(lineOneLeftTitle, secondAreaNames[0],
                secondAreaTextSize * secondAreaNames[0].length(), secondAreaTextSize, SkinUtility.getSkinColor(ThemeColor.TEXT_NORMAL));
        lineOneRightTitle = (TextView) contentView.findViewById(ViewIds.line_one_right_title);
        DisplayUtil.setTextFittedColor(lineOneRightTitle, secondAreaNames[1],
                secondAreaTextSize * secondAreaNames[1].length(), secondAreaTextSize, SkinUtility.getSkinColor(ThemeColor.TEXT_NORMAL));
        lineTwoLeftTitle = (TextView) contentView.findViewById(ViewIds.line_two_left_title);
        DisplayUtil.setTextFittedColor(lineTwoLeftTitle, secondAreaNames[2],
                secondAreaTextSize * secondAreaNames[2].length(), secondAreaTextSize, SkinUtility.getSkinColor(ThemeColor.TEXT_NORMAL));
        lineTwoRightTitle = (TextView) contentView.findViewById(ViewIds.line_two_right_title);
        DisplayUtil.setTextFittedColor(lineTwoRightTitle, secondAreaNames[3],
                secondAreaTextSize * secondAreaNames[3].length(), secondAreaTextSize, SkinUtility.getSkinColor(ThemeColor.TEXT_NORMAL));
        // The value fields must be assigned before resetValueTexts, which uses line one left
        // directly.
        lineOneLeftValue = (TextView) contentView.findViewById(ViewIds.line_one_left_value);
        lineOneRightValue = (TextView) contentView.findViewById(ViewIds.line_one_right_value);
        lineTwoLeftValue = (TextView) contentView.findViewById(ViewIds.line_two_left_value);
        lineTwoRightValue = (TextView) contentView.findViewById(ViewIds.line_two_right_value);
        resetValueTexts();

        //第三功能区
        abilityDiagram = (AbilityDiagram) contentView.findViewById(ViewIds.ability);
        // The first draw of the diagram uses whatever abilityData holds, which is null on a fresh
        // fragment.
        updateAbilityDiagram();

        //第四功能区
        appraiseWidget = (AppraiseWidget) contentView.findViewById(ViewIds.appraise);
        // Draws the empty appraise state; real scores come in MSG_UPDATE_DATA.
        updateAppraiseWidget();

        //第二Tab的第一功能区
        financeContent = (LinearLayout) contentView.findViewById(ViewIds.content_finance);
        updateTimeView = (TextView) contentView.findViewById(ViewIds.update_time);
        // Placeholder time line: the configured title followed by " --".
        DisplayUtil.setTextFittedColor(updateTimeView, layoutProperties.getProperty("FINANCE_ANALYSIS_V2_UPDATE_TIME_TITLE") + " --",
                (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dimenPx(activity, 14), SkinUtility.getSkinColor(ThemeColor.TEXT_VALUE));

        financeListView = (ListView) contentView.findViewById(ViewIds.finance_listview);
        // Titles fix the row count. typeData is null on a fresh fragment, so every row starts with
        // "--" as its value.
        financeAdapter = new FinanceAdapter();
        financeAdapter.setTitles(financeContentTitles);
        financeAdapter.setData(typeData);
        financeListView.setAdapter(financeAdapter);

        //第三功能区
        typeContent = (LinearLayout) contentView.findViewById(ViewIds.content_type);
        typeTopLeftText = (TextView) contentView.findViewById(ViewIds.type_top_left_text);
        // The left and right header texts take the width of one side each, so they sit above the
        // four cells on their side.
        DisplayUtil.setTextFittedColor(typeTopLeftText, typeTopAreaTitles[0], typeOtherWidth,
                DisplayUtil.dimenPx(activity, 14), SkinUtility.getSkinColor(ThemeColor.TEXT_VALUE));
        typeTopLeftText.getLayoutParams().width = typeOtherWidth;
        typeTopLeftText.getLayoutParams().height = (int) DisplayUtil.dimenPx(activity, 20);
        // The header gap matches the centre column width, keeping the side headers aligned with
        // the grid below.
        contentView.findViewById(ViewIds.type_top_empty).getLayoutParams().width = typeEmptyWidth;
        contentView.findViewById(ViewIds.type_top_empty).getLayoutParams().height = (int) DisplayUtil.dimenPx(activity, 20);
        typeTopRightText = (TextView) contentView.findViewById(ViewIds.type_top_right_text);
        DisplayUtil.setTextFittedColor(typeTopRightText, typeTopAreaTitles[1], typeOtherWidth,
                DisplayUtil.dimenPx(activity, 14), SkinUtility.getSkinColor(ThemeColor.TEXT_VALUE));
        typeTopRightText.getLayoutParams().width = typeOtherWidth;
        typeTopRightText.getLayoutParams().height = (int) DisplayUtil.dimenPx(activity, 20);

        //第四功能区
        typeTitleLayout = (LinearLayout) contentView.findViewById(ViewIds.type_top_title_layout);
        // Height is (first title length + 1) times the text size: a 4-character title at 42 px
        // gives 5 * 42 = 210 px.
        int titleHeight = (int) ((typeTopTitles[0].length() + 1) * DisplayUtil.dimenPx(activity, 14));
        typeTitleLayout.getLayoutParams().height = titleHeight;
        typeTitleLayout.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.BG_TITLE_BAR));
        // One params object is shared by every side title and another by the centre title, so all
        // side titles get the same size.
        LinearLayout.LayoutParams otherSquere = new LinearLayout.LayoutParams(typeOtherWidth / 4, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams centerSquere = new LinearLayout.LayoutParams(typeEmptyWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        // The title at index 4 takes the centre column width and every other title a quarter of
        // one side. With nine titles this matches a row's four cells, centre block and four cells.
        for (int i = 0; i < typeTopTitles.length; i++) {
            TextView textView = new TextView(activity);
            textView.setText(typeTopTitles[i]);
            textView.setGravity(Gravity.CENTER);
            if (i == 4) {
                DisplayUtil.setTextFittedColor(textView, typeTopTitles[i], typeEmptyWidth, DisplayUtil.dimenPx(activity, 14),
                        SkinUtility.getSkinColor(ThemeColor.TEXT_VALUE));
                typeTitleLayout.addView(textView, centerSquere);
            } else {
                DisplayUtil.setTextFittedColor(textView, typeTopTitles[i], typeOtherWidth / 4,
                        DisplayUtil.dimenPx(activity, 14), SkinUtility.getSkinColor(ThemeColor.TEXT_NORMAL));
                typeTitleLayout.addView(textView, otherSquere);
            }
        }
        typeListView = (ListView) contentView.findViewById(ViewIds.type_listview);
        typeAdapter = new TypeAdapter();
        typeAdapter.setData(financeDetailData);
        typeListView.setAdapter(typeAdapter);

        // Shows the panel for topTabIndex and sends the first query with the current idCode, which
        // may still be "".
        updateTabs();

        // Created after updateTabs; touches arriving before this line would find no detector.
        gestureDetector = new GestureDetector(activity, new GestureListener());

        // In composite mode the fragment listens for window change and window touch, and routes
        // touches from the page and its lists to the detector so a double tap anywhere on them is
        // seen. onDestroyView removes both registrations.
        if (isComposite) {
            status = configBundle.getInt("STATUS", 0);
            SettingsStore.helper.register(this, ObserverType.WINDOW_CHANGE);
            SettingsStore.helper.register(this, ObserverType.WINDOW_TOUCH);
            contentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
            appraiseWidget.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
            appraiseWidget.getAppraiseListView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
            financeListView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });

        }
        return contentView;
    }

    /**
     * Turns forwarded touches into row selection and double-tap actions.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true for the down event makes onTouchEvent report it as consumed, so the
            // view keeps receiving the rest of the gesture and taps can be detected.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Selects the row stored in touchedPosition. The type rows update it on every touch,
            // but taps from other views also arrive here and select the last row stored.
            typeAdapter.setSelectedPosition(touchedPosition);
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // When stockIndex is 3, a double tap clears the type selection if that tab is showing.
            // It then reports to the parent: request 100 with "Area" when "Simple" is set,
            // otherwise 101.
            if (CommonInfo.stockIndex == 3) {
                if (topTabIndex == TAB_TYPE) {
                    typeAdapter.setSelectedPosition(-1);
                }
                if (configBundle.getBoolean("Simple")) {
                    getParentFragment().onActivityResult(100, configBundle.getInt("Area"), null);
                } else {
                    getParentFragment().onActivityResult(101, 0, null);
                }
            } else {
                // Otherwise it asks for a window change to this fragment's "FRAME"; a null frame
                // consumes the tap and does nothing.
                String frame = configBundle.getString("FRAME");
                if (frame == null) {
                    return true;
                }
                Bundle changeFrameBundle = new Bundle();
                changeFrameBundle.putString("FRAME", frame);
                SettingsStore.helper.dispatch(ObserverType.NOTIFICATION_WINDOW_CHANGE, changeFrameBundle, null);
            }
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }
    }

    private class FinanceViewHolder {
        TextView titleView;
        TextView contentView;
    }

    /**
     * Row count comes from the configured titles, not from the data, so the list has the same
     * length before and after a reply. Each row shows one title and the tag at the same index, or
     * "--".
     */
    private class FinanceAdapter extends BaseAdapter {
        private StockInfo data;
        private String[] titles;
        /**
         * Computed when the adapter is built in onCreateView, after onCreate has set itemTextSize:
         * a 42-px text size gives 126-px rows.
         */
        private int rowHeight = itemTextSize * 3;

        public void setData(StockInfo data) {
            this.data = data;
        }

        public void setTitles(String[] titles) {
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return titles == null ? 0 : titles.length;
        }

        @Override
        public Object getItem(int position) {
            // Reads data.tags directly; getView only calls it after checking that data, tags and
            // the index are present.
            return data.tags.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FinanceViewHolder holder = null;
            if (convertView == null) {
                holder = new FinanceViewHolder();
                convertView = activity.getLayoutInflater().inflate(LayoutRes.item_finance_analysis_finance_v2, parent, false);
                convertView.getLayoutParams().height = rowHeight;
                holder.titleView = (TextView) convertView.findViewById(ViewIds.title);
                holder.contentView = (TextView) convertView.findViewById(ViewIds.content);
                convertView.setTag(holder);
            } else {
                holder = (FinanceViewHolder) convertView.getTag();
            }
            // Recycled rows are cleared and recoloured first, so no text from an earlier position
            // remains.
            holder.titleView.setText("");
            holder.contentView.setText("");
            holder.titleView.setTextColor(SkinUtility.getSkinColor(ThemeColor.TEXT_NORMAL));
            holder.contentView.setTextColor(SkinUtility.getSkinColor(ThemeColor.TEXT_VALUE));
            DisplayUtil.setTextFitted(holder.titleView, titles[position],
                    (int) (DisplayUtil.getScreenWidth(activity) / 2f), itemTextSize);
            // A position past the end of tags, a null data or a null tag each show "--". Each
            // entry is cast to String.
            if (data != null && data.tags != null && position < data.tags.size()) {
                DisplayUtil.setTextFitted(holder.contentView, getItem(position) != null ? ((String) getItem(position)) : "--",
                        (int) (DisplayUtil.getScreenWidth(activity) / 2f), itemTextSize);
            } else {
                DisplayUtil.setTextFitted(holder.contentView, "--",
                        (int) (DisplayUtil.getScreenWidth(activity) / 2f), itemTextSize);
            }
            return convertView;
        }
    }

    private class TypeViewHolder {
        TextView cellOne;
        TextView cellTwo;
        TextView cellThree;
        TextView cellFour;
        RelativeLayout centerLayout;
        TextView centerTopText;
        TextView centerBottomText;
        TextView cellFive;
        TextView cellSix;
        TextView cellSeven;
        TextView cellEight;
    }

    /**
     * Each row is four side cells, a centre block with a numbered title and score, and four more
     * side cells. The row at selectedPosition is drawn in the selected colours.
     */
    private class TypeAdapter extends BaseAdapter {
        //每个项目的高度
        private int rowHeight = itemTextSize * 4;

        /**
         * -1 means no row is selected; a double tap sets it back to -1 when stockIndex is 3.
         */
        private int selectedPosition = -1;
        private SectorInfo data;

        private int highlightTextColor = 0xFFCE980C, selectedBackground = 0xFF0C8BCF, normalBackground = 0xFF2C3235, selectedTextColor = SkinUtility.getSkinColor(ThemeColor.TEXT_SELECTED);

        public TypeAdapter() {
            // The constructor assigns this after the field initializer, so this value is the one
            // used.
            highlightTextColor = 0xFFF4AF03;
        }

        public void setData(SectorInfo data) {
            this.data = data;
        }

        /**
         * The notify is posted to the UI thread because this is reached from the gesture detector.
         */
        public void setSelectedPosition(int position) {
            this.selectedPosition = position;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            // The row count is data.level, while rows are read from data.members, so members must
            // hold at least level entries.
            return data == null ? 0 : data.level;
        }

        @Override
        public Object getItem(int position) {
            return data.members.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final TypeViewHolder holder;
            // Sizes are set only when a row is first inflated: four quarter-side cells, the centre
            // at typeEmptyWidth, four more quarter cells, all 4 * itemTextSize high.
            if (convertView == null) {
                holder = new TypeViewHolder();
                convertView = activity.getLayoutInflater().inflate(LayoutRes.item_finance_analysis_v2, parent, false);
                holder.cellOne = (TextView) convertView.findViewById(ViewIds.one);
                holder.cellOne.getLayoutParams().width = typeOtherWidth / 4;
                holder.cellOne.getLayoutParams().height = rowHeight;
                holder.cellOne.setGravity(Gravity.CENTER);
                holder.cellTwo = (TextView) convertView.findViewById(ViewIds.two);
                holder.cellTwo.getLayoutParams().width = typeOtherWidth / 4;
                holder.cellTwo.getLayoutParams().height = rowHeight;
                holder.cellTwo.setGravity(Gravity.CENTER);
                holder.cellThree = (TextView) convertView.findViewById(ViewIds.three);
                holder.cellThree.getLayoutParams().width = typeOtherWidth / 4;
                holder.cellThree.getLayoutParams().height = rowHeight;
                holder.cellThree.setGravity(Gravity.CENTER);
                holder.cellFour = (TextView) convertView.findViewById(ViewIds.four);
                holder.cellFour.getLayoutParams().width = typeOtherWidth / 4;
                holder.cellFour.getLayoutParams().height = rowHeight;
                holder.cellFour.setGravity(Gravity.CENTER);
                holder.centerLayout = (RelativeLayout) convertView.findViewById(ViewIds.center);
                holder.centerLayout.getLayoutParams().width = typeEmptyWidth;
                holder.centerLayout.getLayoutParams().height = rowHeight;
                holder.centerLayout.setGravity(Gravity.CENTER);
                holder.centerTopText = (TextView) convertView.findViewById(ViewIds.center_top);
                holder.centerBottomText = (TextView) convertView.findViewById(ViewIds.center_bottom);
                holder.cellFive = (TextView) convertView.findViewById(ViewIds.five);
                holder.cellFive.getLayoutParams().width = typeOtherWidth / 4;
                holder.cellFive.getLayoutParams().height = rowHeight;
                holder.cellFive.setGravity(Gravity.CENTER);
                holder.cellSix = (TextView) convertView.findViewById(ViewIds.six);
                holder.cellSix.getLayoutParams().width = typeOtherWidth / 4;
                holder.cellSix.getLayoutParams().height = rowHeight;
                holder.cellSix.setGravity(Gravity.CENTER);
                holder.cellSeven = (TextView) convertView.findViewById(ViewIds.seven);
                holder.cellSeven.getLayoutParams().width = typeOtherWidth / 4;
                holder.cellSeven.getLayoutParams().height = rowHeight;
                holder.cellSeven.setGravity(Gravity.CENTER);
                holder.cellEight = (TextView) convertView.findViewById(ViewIds.eight);
                holder.cellEight.getLayoutParams().width = typeOtherWidth / 4;
                holder.cellEight.getLayoutParams().height = rowHeight;
                holder.cellEight.setGravity(Gravity.CENTER);
                convertView.setTag(holder);
            } else {
                holder = (TypeViewHolder) convertView.getTag();
            }
            // Recycled rows are cleared and their colours reset first, so a row that was selected
            // earlier does not keep the selected look.
            holder.cellOne.setText("");
            holder.cellTwo.setText("");
            holder.cellThree.setText("");
            holder.cellFour.setText("");
            holder.centerTopText.setText("");
            holder.centerBottomText.setText("");
            holder.cellFive.setText("");
            holder.cellSix.setText("");
            holder.cellSeven.setText("");
            holder.cellEight.setText("");
            holder.cellOne.setTextColor(SkinUtility.getSkinColor(ThemeColor.TEXT_VALUE));
            holder.cellTwo.setTextColor(SkinUtility.getSkinColor(ThemeColor.TEXT_VALUE));
            holder.cellThree.setTextColor(SkinUtility.getSkinColor(ThemeColor.TEXT_VALUE));
            holder.cellFour.setTextColor(SkinUtility.getSkinColor(ThemeColor.TEXT_VALUE));
            holder.centerLayout.setBackgroundColor(normalBackground);
            holder.centerTopText.setTextColor(SkinUtility.getSkinColor(ThemeColor.TEXT_VALUE));
            holder.centerBottomText.setTextColor(highlightTextColor);
            holder.cellFive.setTextColor(SkinUtility.getSkinColor(ThemeColor.TEXT_VALUE));
            holder.cellSix.setTextColor(SkinUtility.getSkinColor(ThemeColor.TEXT_VALUE));
            holder.cellSeven.setTextColor(SkinUtility.getSkinColor(ThemeColor.TEXT_VALUE));
            holder.cellEight.setTextColor(SkinUtility.getSkinColor(ThemeColor.TEXT_VALUE));
            // Set again on each bind so the listener captures this row's current position before
            // forwarding the touch.
            convertView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    touchedPosition = position;
                    return gestureDetector.onTouchEvent(event);
                }
            });
            // Side cells use selectedTextColor only when this position equals selectedPosition;
            // the centre texts keep their normal colours.
            DisplayUtil.setTextFittedColor(holder.cellOne, ((FinanceDetailItem) getItem(position)).columnOne,
                    typeOtherWidth / 4, itemTextSize,
                    selectedPosition != position ? SkinUtility.getSkinColor(ThemeColor.TEXT_VALUE) : selectedTextColor);
            DisplayUtil.setTextFittedColor(holder.cellTwo, ((FinanceDetailItem) getItem(position)).columnTwo,
                    typeOtherWidth / 4, itemTextSize,
                    selectedPosition != position ? SkinUtility.getSkinColor(ThemeColor.TEXT_VALUE) : selectedTextColor);
            DisplayUtil.setTextFittedColor(holder.cellThree, ((FinanceDetailItem) getItem(position)).columnThree,
                    typeOtherWidth / 4, itemTextSize,
                    selectedPosition != position ? SkinUtility.getSkinColor(ThemeColor.TEXT_VALUE) : selectedTextColor);
            DisplayUtil.setTextFittedColor(holder.cellFour, ((FinanceDetailItem) getItem(position)).columnFour,
                    typeOtherWidth / 4, itemTextSize,
                    selectedPosition != position ? SkinUtility.getSkinColor(ThemeColor.TEXT_VALUE) : selectedTextColor);
            holder.centerLayout.setBackgroundColor(selectedPosition != position ? normalBackground : selectedBackground);
            // Rows are numbered from 1: position 0 with a given title shows "1." before it.
            DisplayUtil.setTextFittedColor(holder.centerTopText, Integer.toString(position + 1) + "." + ((FinanceDetailItem) getItem(position)).title,
                    typeEmptyWidth, itemTextSize, SkinUtility.getSkinColor(ThemeColor.TEXT_VALUE));
            // The score is shown with the configured suffix property appended.
            DisplayUtil.setTextFitted(holder.centerBottomText, ((FinanceDetailItem) getItem(position)).score + layoutProperties.getProperty("FINANCE_ANALYSIS_V2_MINUTE"),
                    typeEmptyWidth, itemTextSize);
            DisplayUtil.setTextFittedColor(holder.cellFive, ((FinanceDetailItem) getItem(position)).columnFive,
                    (typeOtherWidth / 4), itemTextSize,
                    selectedPosition != position ? SkinUtility.getSkinColor(ThemeColor.TEXT_VALUE) : selectedTextColor);
            DisplayUtil.setTextFittedColor(holder.cellSix, ((FinanceDetailItem) getItem(position)).columnSix,
                    (typeOtherWidth / 4), itemTextSize,
                    selectedPosition != position ? SkinUtility.getSkinColor(ThemeColor.TEXT_VALUE) : selectedTextColor);
            DisplayUtil.setTextFittedColor(holder.cellSeven, ((FinanceDetailItem) getItem(position)).columnSeven,
                    (typeOtherWidth / 4), itemTextSize,
                    selectedPosition != position ? SkinUtility.getSkinColor(ThemeColor.TEXT_VALUE) : selectedTextColor);
            DisplayUtil.setTextFittedColor(holder.cellEight, ((FinanceDetailItem) getItem(position)).columnEight,
                    (typeOtherWidth / 4), itemTextSize,
                    selectedPosition != position ? SkinUtility.getSkinColor(ThemeColor.TEXT_VALUE) : selectedTextColor);
            return convertView;
        }
    }

    /**
     * Saves only layout values, titles, the selected tab, the total and the code. Parsed replies
     * are not saved, so after recreation the panels show placeholders until updateTabs' query
     * returns.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArray("topTabNames", topTabNames);
        outState.putStringArray("topTabCodes", topTabCodes);
        outState.putStringArray("secondAreaNames", secondAreaNames);
        outState.putInt("secondAreaTextSize", secondAreaTextSize);
        outState.putInt("topTabHeight", topTabHeight);
        outState.putInt("topTabTextSize", topTabTextSize);
        outState.putInt("bottomHeight", bottomHeight);
        outState.putInt("bottomTextSize", bottomTextSize);
        outState.putInt("abilityTextSize", abilityTextSize);
        outState.putInt("topTabIndex", topTabIndex);
        outState.putStringArray("typeTopAreaTitle", typeTopAreaTitles);
        outState.putStringArray("typeTopTitle", typeTopTitles);
        outState.putInt("typeEmptyWidth", typeEmptyWidth);
        outState.putInt("typeOtherWidth", typeOtherWidth);
        outState.putInt("itemTextSize", itemTextSize);
        outState.putStringArray("financeContentTitle", financeContentTitles);
        outState.putInt("totalText", totalScore);
        outState.putString("idCode", idCode);
    }

    /**
     * Clearing pending messages stops a queued update or touch from reaching views after they are
     * gone. The unregister runs under the same isComposite condition as the register in
     * onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
        if (isComposite) {
            SettingsStore.helper.unregister(this, ObserverType.WINDOW_CHANGE);
            SettingsStore.helper.unregister(this, ObserverType.WINDOW_TOUCH);
        }
    }

    @Override
    public void showLoading() {
        // Queries the current tab with the current code. This is how a code set by showItem gets
        // fetched.
        requestData(Integer.toString(topTabIndex + 1), idCode);
    }

    @Override
    public void onObserved(ObserverType observerType, Bundle bundle, Bundle bundle2) {
        if (observerType == ObserverType.WINDOW_CHANGE) {
            // WINDOW_CHANGE only records the new status.
            status = bundle.getInt("AFTER_STATUS");
        } else if (observerType == ObserverType.WINDOW_TOUCH) {
            // Touch notifications go through the handler so the visibility change runs on the
            // handler's thread. The second bundle carries the "TOUCH " value.
            Message msg = new Message();
            msg.what = MSG_TOUCH;
            msg.setData(bundle2);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void showItem(STKItem stk) {
        // A null code becomes "". This only stores the code; the query is sent later by
        // showLoading or a tab switch.
        if(stk.code != null) {
            idCode = stk.code;
        }else{
            idCode = "";
        }
    }
}
