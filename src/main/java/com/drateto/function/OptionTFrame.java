/*
 * Customizes an option T-quote page: its action bar with back, previous and next buttons and a
 * month title, plus the colors and sizes the base frame asks for. Picking a month from the title's
 * list dialog, or stepping to another product with the arrow buttons, updates the shared selection
 * state (isAllMonth, inMonth, selectedIndex) and then calls queryOptionData to reload. The title's
 * text and width depend on orientation and on how many months exist. In portrait with more than
 * one month, a link icon is drawn beside the title. The back button sends a clear message and
 * drops pending work on the three update handlers before leaving.
 */
package com.drateto.function;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.dialog.DialogHelper;
import app.navigation.StockAppUtils;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoActionBarButton;

public class OptionTFrame extends BaseOptionTFrame {

    private final String pageTag = "OptionTFrameV2";
    private final boolean showTitleLink = false;
    private final int backgroundColor = 0xFF529AB5;
    private final int textColor = 0xFFFFFFFF;
    private final int highlightColor = 0xFFFFFF00;
    private final int highlightBackgroundColor = 0xFFFFA421;
    private final int backgroundResource = DrawableRes.bg_option_t_frame_v2_title;

    @Override
    public void updateSubLayout() {
        // Only portrait changes anything here; in landscape the title and action bar are left as
        // they are.
        if (isPortrait) {
            if (monthNames.length > 1) {
                Drawable linkIcon = StockAppUtils.getActivityResources(activity).getDrawable(DrawableRes.ic_link);
                // The link icon is 25dp square with a 5dp gap. It is shown to the right of the
                // title only when there is more than one month; otherwise the right drawable is
                // removed.
                linkIcon.setBounds(0, 0, (int) DisplayUtil.dpToPixels(activity, 25), (int) DisplayUtil.dpToPixels(activity, 25));
                verticalMonthView.setCompoundDrawablePadding((int) DisplayUtil.dpToPixels(activity, 5));
                verticalMonthView.setCompoundDrawables(null, null, linkIcon, null);
                // The custom action bar view is set again in both cases.
                getActionBar().setCustomView(actionBarView);
            } else {
                Drawable linkIcon = StockAppUtils.getActivityResources(activity).getDrawable(DrawableRes.ic_link);
                linkIcon.setBounds(0, 0, (int) DisplayUtil.dpToPixels(activity, 25), (int) DisplayUtil.dpToPixels(activity, 25));
                verticalMonthView.setCompoundDrawablePadding((int) DisplayUtil.dpToPixels(activity, 5));
                verticalMonthView.setCompoundDrawables(null, null, null, null);
                getActionBar().setCustomView(actionBarView);
            }

        }
    }

    @Override
    public View.OnClickListener createMonthClickListener() {
        // Returns the same listener instance that resetMainLayout attaches to the title.
        return monthClickListener2;
    }

    private View.OnClickListener monthClickListener2 = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The dialog is stored in monthDialog before show(), and the item handler dismisses it
            // through that field.
            monthDialog = DialogHelper.showListDialog(activity, monthNames,
                    layoutProperties.getProperty("CHANGE_MONTH_DIALOG_TITLE", ""),
                    true, new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                                long id) {
                            // A month counts as "all" when its name contains the ALL_NAME label.
                            if (monthNames[position].contains(layoutProperties.getProperty("ALL_NAME"))) {
                                isAllMonth = true;
                            } else {
                                isAllMonth = false;
                            }
                            // The month key is the text before the first 月, so an entry like "3月"
                            // gives "3"; a name without that character is kept whole.
                            inMonth = monthNames[position].split("月")[0];
                            queryOptionData();
                            monthDialog.dismiss();
                        }
                    });
            monthDialog.show();
        }

    };

    @Override
    public TextView getNameView() {
        return verticalMonthView;
    }

    @Override
    public int getCallPutLayoutHeight() {
        return (int) DisplayUtil.dpToPixels(activity, 24);
    }

    @Override
    public int getMiddleBackground() {
        return backgroundResource;
    }

    @Override
    public int getNormalColor() {
        return highlightColor;
    }

    @Override
    public int getBalanceColor() {
        return highlightBackgroundColor;
    }

    @Override
    public void resetSubTitleViews() {
        rootView.findViewById(ViewIds.option_t_frame_vertical_sub_title_main_layout).setVisibility(View.VISIBLE);
        rootView.findViewById(ViewIds.option_t_frame_title_time_layout).setVisibility(View.VISIBLE);
    }

    @Override
    public int getTitleBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public int getTitleTextColor() {
        return textColor;
    }

    @Override
    public void resetMainLayout() {
        DratetoActionBarButton left = (DratetoActionBarButton) actionBarView.findViewById(ViewIds.actionbar_left);
        left.setText((layoutProperties.getProperty("BACK", "")));
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The clear message uses "e" for the osf type and "P" otherwise. Pending callbacks
                // on all three handlers are removed before onBackPressed, so no queued update runs
                // for this page afterwards.
                PublishTelegram.getInstance().sendClearMessage((isOsfType) ? "e" : "P");
                mainHandler.removeCallbacksAndMessages(null);
                leftUpdateHandler.removeCallbacksAndMessages(null);
                rightUpdateHandler.removeCallbacksAndMessages(null);
                activity.onBackPressed();
            }
        });

        verticalMonthView = (TextView) actionBarView.findViewById(ViewIds.actionbar_title);
        verticalMonthView.setContentDescription("標題切換商品");
        verticalMonthView.setGravity(Gravity.CENTER);
        // The title starts as a "--" placeholder, half the display width wide, until setMonthTitle
        // fills it in.
        DisplayUtil.setTextWithSize(verticalMonthView, "--", (int) (DisplayUtil.getDisplayWidth(activity) / 2f), (subTitleFontSize), textColor);
        // The title opens the month list when there is more than one month or monthNames is still
        // null. With one month or none, the title gets no click listener.
        if (monthNames != null && monthNames.length <= 1) {
            verticalMonthView.setOnClickListener(null);
        } else {
            verticalMonthView.setOnClickListener(monthClickListener2);
        }

        prevButton = actionBarView.findViewById(ViewIds.actionbar_zoom_left);
        ((DratetoActionBarButton) prevButton).setText((activity.getResources().getString(ResourceIds.BtnPageUp)));
        prevButton.setContentDescription("上一個商品");
        prevButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Navigation is disabled and the all-month flag is cleared before the new product
                // is queried.
                disableNavButtons(true);
                isAllMonth = false;
                // selectedIndex is clamped at 0, so pressing previous on the first product stays
                // there but still reloads it.
                if (selectedIndex <= 0) {
                    selectedIndex = 0;
                } else {
                    selectedIndex -= 1;
                }
                // 把inMonth歸回預設值；區別出上下一頁的動作
                inMonth = "";
                queryOptionData();
            }
        });

        nextButton = actionBarView.findViewById(ViewIds.actionbar_zoom_right);
        ((DratetoActionBarButton) nextButton).setText((activity.getResources().getString(ResourceIds.BtnPageDown)));
        nextButton.setContentDescription("下一個商品");
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                disableNavButtons(true);
                isAllMonth = false;
                // The index is clamped at the last position of functionIds. With five products and
                // index 4, next keeps 4 and reloads the same product.
                if (selectedIndex >= functionIds.size() - 1) {
                    selectedIndex = functionIds.size() - 1;
                } else {
                    selectedIndex += 1;
                }
                // 把inMonth歸回預設值；區別出上下一頁的動作
                inMonth = "";
                queryOptionData();
            }
        });

        getActionBar().setDisplayOptions(16);
    }

    @Override
    public void setMonthTitle(String kType, String date, boolean isVertical) {
        // Landscape writes to horizontalMonthButton at one sixth of the display width, passing
        // buttonMargin in the size slot; portrait writes to verticalMonthView at half the width.
        if (!isVertical) {
            // The text is kType, then date, then the month label, with ALL_NAME appended when all
            // months are shown.
            if (isAllMonth) {
                DisplayUtil
                        .setTextWithSize(
                                horizontalMonthButton,
                                String.format("%s%s%s", kType, date,
                                        layoutProperties.getProperty("MONTH_NAME")
                                                + layoutProperties.getProperty("ALL_NAME")),
                                (int) DisplayUtil.getDisplayWidth(activity) / 6,
                                buttonMargin,
                                textColor);
            } else {
                DisplayUtil.setTextWithSize(horizontalMonthButton,
                        String.format("%s%s%s", kType, date,
                                layoutProperties.getProperty("MONTH_NAME")),
                        (int) DisplayUtil.getDisplayWidth(activity) / 6,
                        buttonMargin,
                        textColor);
            }
        } else {
            // In portrait with several months, the title width leaves 30dp for the link icon set
            // in updateSubLayout.
            if (monthNames.length > 1) {
                if (isAllMonth) {
                    // Example: on a 1080px display at 3× density, the width is 540 − 90 = 450px.
                    DisplayUtil.setTextWithSize(verticalMonthView,
                            String.format("%s%s%s", kType, date,
                                    layoutProperties.getProperty("MONTH_NAME")
                                            + layoutProperties.getProperty("ALL_NAME")),
                            (int) (DisplayUtil.getDisplayWidth(activity) / 2f) - (int) DisplayUtil.dpToPixels(activity, 30),
                            (subTitleFontSize), textColor);
                } else {
                    DisplayUtil.setTextWithSize(verticalMonthView,
                            String.format("%s%s%s", kType, date,
                                    layoutProperties.getProperty("MONTH_NAME")),
                            (int) (DisplayUtil.getDisplayWidth(activity) / 2f) - (int) DisplayUtil.dpToPixels(activity, 30),
                            (subTitleFontSize), textColor);
                }
            } else {
                // With only one month there is no icon, so the title gets the full half width.
                if (isAllMonth) {
                    DisplayUtil.setTextWithSize(verticalMonthView,
                            String.format("%s%s%s", kType, date,
                                    layoutProperties.getProperty("MONTH_NAME")
                                            + layoutProperties.getProperty("ALL_NAME")),
                            (int) (DisplayUtil.getDisplayWidth(activity) / 2f), (subTitleFontSize), textColor);
                } else {
                    DisplayUtil.setTextWithSize(verticalMonthView,
                            String.format("%s%s%s", kType, date,
                                    layoutProperties.getProperty("MONTH_NAME")),
                            (int) (DisplayUtil.getDisplayWidth(activity) / 2f), (subTitleFontSize), textColor);
                }
            }
        }
    }

}
