/*
 * Shows a balance-sheet table whose column headers come from the yq field of each FinancialItem in
 * a result, and whose top-left title cell also works as a subject picker. Tapping that cell opens
 * a menu of subjects read from the STOCK_PERCENT_SUBJECT setting. Choosing one stores its
 * position, relabels the cell and asks for fresh data, live for VIP users and as a snapshot
 * otherwise. getCommand turns the stored position into the query type sent with the stock code, so
 * the index is updated before any request is made.
 */
package com.drateto.function;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.nativeafter.FinancialItem;
import com.drateto.variable.utility.DisplayUtil;

import app.dialog.DialogHelper;
import app.telegram.QueryBuilder;

public class BalanceSheetFrame extends BaseFinancialFrame
{
    /**
     * Holds the menu entries and the header text. A menu position is used directly as an index
     * here, which holds because this same array is passed to the dialog as its menu.
     */
    private String[] percentSubjects;
    /**
     * Index into percentSubjects; it also picks the query type in getCommand, where 0 sends "1"
     * and any other value sends "2".
     */
    private int selectedIndex4 = 0;

    public BalanceSheetFrame(Context activity, String code)
    {
        super(activity, code);
        // appSettings is read right after the base constructor returns. The order of the
        // comma-separated entries decides which subject maps to index 0.
        percentSubjects = appSettings.getProperty("STOCK_PERCENT_SUBJECT",
                "").split(",");
    }

    @Override
    protected void populateHeaderColumns(FinancialItem[] result)
    {
        // The array is kept across calls and is reallocated when a later result is longer.
        if (columnTitles == null || columnTitles.length < result.length)
        {
            columnTitles = new String[result.length];
        }
        // Slots beyond result.length are not cleared, so a result of 5 after one of 8 leaves
        // indices 5 to 7 holding the older titles.
        for (int i = 0; i < result.length; i++)
        {
            columnTitles[i] = result[i].yq;
        }

        LinearLayout.LayoutParams params =
                (LinearLayout.LayoutParams) titleNameView
                        .getLayoutParams();

        titleNameView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        params.width = columnWidth;
        titleNameView.setBackgroundColor(0xFF182125);
        // The subject text is fitted into a width 20dp narrower than a data column, at a 12dp
        // size. The same call is repeated after each menu choice.
        DisplayUtil.setAutoFitText(titleNameView,
                percentSubjects[selectedIndex4],
                columnWidth - DisplayUtil.dpToPx(activity,20),
                DisplayUtil.dpToPx(activity,12), 0xFFA3AEB2);
        // The open arrow marks the closed menu. The click handler swaps in the close arrow, and
        // the dismiss listener puts the open arrow back.
        titleNameView.setCompoundDrawables(null, null, openArrow, null);
        titleNameView.setCompoundDrawablePadding(DisplayUtil.dpToPx(activity,5));
        titleNameView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Bundle bundle = new Bundle();
                bundle.putString("title", labels.getProperty("SUB_TITLE", ""));
                bundle.putStringArray("menu", percentSubjects);
                menuDialog = DialogHelper.createMenuDialog(
                        activity, bundle, true,
                        new AdapterView.OnItemClickListener()
                        {

                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                    View view,
                                    int position, long id)
                            {
                                menuDialog.dismiss();
                                selectedIndex4 = position;
                                DisplayUtil.setAutoFitText(
                                        titleNameView,
                                        percentSubjects[selectedIndex4],
                                        columnWidth - DisplayUtil.dpToPx(activity,20),
                                        DisplayUtil.dpToPx(activity,12), 0xFFA3AEB2);
                                // selectedIndex4 is already updated, so the request built by
                                // getCommand carries the new query type.
                                if (CommonInfo.isVip())
                                    requestLive();
                                else
                                    requestSnapshot();
                            }
                        }
                );
                menuDialog.show();
                // Set after show, so it covers both a menu choice and a cancel.
                menuDialog
                        .setOnDismissListener(new DialogInterface.OnDismissListener()
                        {

                            @Override
                            public void onDismiss(DialogInterface dialog)
                            {
                                titleNameView.setCompoundDrawables(null, null, openArrow, null);
                            }
                        });
                titleNameView
                        .setCompoundDrawables(null, null, closeArrow, null);
            }
        });
        super.populateHeaderColumns(result);

        // These 18 fixed titles are applied after the base header setup has run.
        String[] CATEGORIES = {"a", "b","c","d","e","f","g","h","i","j","k","l","m","n","o","p","q","r"};
        adapter.setRowTitles(CATEGORIES);

    }

    @Override
    protected void initSpinner()
    {
        menuItems = new String[] {
                "當季合併"
        };
        super.initSpinner();
    }

    @Override
    protected String[] getRowtitle()
    {
        return labels.getProperty("BALANCE_SHEET_ROW").split(",");
    }

    @Override
    protected String get_header()
    {
        return labels.getProperty("BALANCE_SHEET");
    }

    @Override
    protected String getCommand()
    {
        // Both branches send SpNewAsset with the stock code, through concatThree for VIP users and
        // concatTriple for others. For example, selectedIndex4 of 3 gives type 2, as does any
        // non-zero index.
        if (CommonInfo.isVip())
        {
            if (selectedIndex4 == 0)
                return QueryBuilder.getInstance().concatThree("SpNewAsset", code, "1");
            else
                return QueryBuilder.getInstance().concatThree("SpNewAsset", code, "2");
        } else
        {
            if (selectedIndex4 == 0)
                return QueryBuilder.getInstance().concatTriple("SpNewAsset", code, "1");
            else
                return QueryBuilder.getInstance().concatTriple("SpNewAsset", code, "2");
        }
    }

}
