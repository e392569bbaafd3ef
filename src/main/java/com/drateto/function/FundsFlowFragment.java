/*
 * Shows a market's fund-flow ranking table and keeps it current from pushed quotes. onAttach
 * prepares the column titles and text metrics. When a "S" record arrives with count 0,
 * onDataReceived calls requestData, which queries the market's stock list, turns every item after
 * the market total at index 0 into a StockRow, ranks and sorts the rows, then posts MSG_LOAD_DATA.
 * The handler builds the views, registers for pushes and subscribes every code under "P".
 * onPayload merges each pushed item into stockItems and flags the changed codes in selectedFlags.
 * A delayed MSG_PRICE_UPDATE then rebuilds the flagged rows, ranks and sorts again, and redraws.
 * Two FlowBarView instances draw the fixed name column and the horizontally scrolling value
 * columns, and one touch listener keeps the scroll views moving together.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.ChartViewUtils;
import com.drateto.widget.HeaderView;

import app.navigation.StockAppUtils;
import app.net.ResponseHandler;
import app.net.Record;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.TelegramResponse;
import app.telegram.QueryBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Abstract base for the fund-flow screen. As a ResponseHandler it gets push traffic through
 * onNotice, which does nothing, and onPayload, which drives the live updates.
 */
public abstract class FundsFlowFragment extends BaseStockFragment implements
                                                             ResponseHandler
{
  /**
   * When true, the bar columns 2 and 5 are shown in the header and drawn by the right FlowBarView,
   * and onCreateView disables the function. The value is saved under "screenmode" so that a
   * recreated fragment keeps it.
   */
  protected boolean screenMode;

  /**
   * Has no initializer, so its value is 0. The handler tells the three codes apart only by value,
   * so they must stay distinct.
   */
  private static int MSG_LOAD_DATA;

  private static int MSG_REFRESH_TITLE = 2;

  private static int MSG_PRICE_UPDATE = 3;

  /**
   * Built fresh by requestData and refilled from sourceRows on each price update.
   * Arrays.copyOfRange copies only the references, so rows and sourceRows hold the same StockRow
   * objects even when they are in different orders.
   */
  private StockRow[] rows;

  /**
   * The array that is ranked, sorted in place and handed to both bar views. A sort here shows up
   * on the next invalidate without calling setRows again.
   */
  private StockRow[] sourceRows;

  /**
   * Created lazily at the first touch of a gesture, then recycled and set to null when the gesture
   * ends or is cancelled.
   */
  private VelocityTracker velocityTracker;

  /**
   * The scroll view that got the current gesture. It decides whether a move scrolls horizontally
   * (header and content) or vertically (body).
   */
  private View touchTarget;

  private LinearLayout headerRow;

  private LinearLayout headerColumns;

  /**
   * The last touch position, in the coordinates of touchTarget. Each move scrolls by the
   * difference from this point and then replaces it.
   */
  private int lastTouchX;

  private int lastTouchY;

  private HorizontalScrollView headerScroll;

  private HorizontalScrollView contentScroll;

  private ScrollView bodyScroll;

  private FlowBarView leftBarView;

  private FlowBarView rightBarView;

  private String[] titles;

  /**
   * Six widths indexed like titles: 0 name, 1 range, 2 range bar, 3 amount, 4 ratio, 5 amount bar.
   * Both bar views hold this same array, so new values from computeColumnWidths apply at their
   * next measure and draw.
   */
  private int[] columnWidths;

  private float textSize;

  /**
   * A title index. sortRows orders only by columns 0, 1, 3 and 4.
   */
  private int sortColumn;

  /**
   * 1 means descending and 2 means ascending. Callers pass sortOrder != 1 as the ascending flag,
   * and the header click toggles between the two values.
   */
  private int sortOrder;

  /**
   * Horizontal padding on each side of a cell, equal to the measured width of the digit "9" at
   * textSize.
   */
  private int cellPadding;

  private boolean sorting;

  private boolean resumed;

  /**
   * The market total's buy amount in units of 10^8, truncated to an int. The amount bar in
   * FlowBarView divides by it.
   */
  private int maxBuyAmount;

  protected String marketType;

  private int requestTimeout = 10000;

  private LinearLayout rootLayout;

  private HeaderView headerView;

  /**
   * Codes of every queried item, with the market total at index 0 included, so the total's pushes
   * also reach onPayload.
   */
  private String[] stockCodes;

  /**
   * The query result, updated in place by onPayload. Index 0 is the market total and the header
   * data, and the other entries map to rows through their codes.
   */
  private ArrayList<STKItem> stockItems;

  /**
   * Created with no Looper argument, so it handles messages on the looper of the thread that built
   * the fragment. In the code shown, every rebuild of the table after data arrives goes through
   * this callback.
   */
  private Handler messageHandler = new Handler(new Handler.Callback()
  {
    @Override
    public boolean handleMessage (Message msg)
    {
      if (FundsFlowFragment.MSG_LOAD_DATA == msg.what)
      {
        // The views are built before the push listener is registered and the subscription is sent,
        // so updates that follow find leftBarView, rightBarView and the headers in place.
        FundsFlowFragment.this.buildViews();

        // This check stops a second load from adding the same listener twice, which would
        // otherwise double every push.
        if (false == NetworkManager.getInstance().containsPushListener(
          FundsFlowFragment.this))
        {
          NetworkManager.getInstance().addPushListener(
            FundsFlowFragment.this);
        }
        PublishTelegram.getInstance()
                       .sendStockArray("P", FundsFlowFragment.this.stockCodes);
      }
      else if (FundsFlowFragment.MSG_REFRESH_TITLE == msg.what)
      {
        if (FundsFlowFragment.this.headerView != null)
        {
          FundsFlowFragment.this.headerView.refresh();
        }
      }
      else if (FundsFlowFragment.MSG_PRICE_UPDATE == msg.what)
      {
        // Starts the update from the current display order. Because the elements are shared, the
        // edits below also change the rows that the bar views draw.
        FundsFlowFragment.this.rows =
          Arrays.copyOfRange(FundsFlowFragment.this.sourceRows,
                             0,
                             FundsFlowFragment.this.sourceRows.length);

        int index = FundsFlowFragment.this.stockItems.size();

        // Index 0 holds the market total; the stocks start at index 1
        for (int j = 1; j < index; j++)
        {
          for (int i = 0, size = FundsFlowFragment.this.rows.length; i < size; i++)
          {
            // Only codes that onPayload flagged as changed are rebuilt. The flag is cleared once
            // the row is updated, so a later message does not redo the row until a new push flags
            // it again.
            if (!FundsFlowFragment.this.selectedFlags.getBoolean(FundsFlowFragment.this.stockItems.get(j).code,
                                                                 false)) continue;
            if (FundsFlowFragment.this.rows[i].code
                                              .equals(FundsFlowFragment.this.stockItems.get(j).code))
            {
              // Rebuilds the row with the same steps requestData uses. For example, range "1.25%"
              // with flag "+" gives rangeValue 125, the text "+1.25%" and the color red. The
              // item's fresh range also drops any earlier rank suffix.
              FundsFlowFragment.this.rows[i].range =
                FundsFlowFragment.this.stockItems.get(j).range;
              String range = FundsFlowFragment.this.rows[i].range;

              if (range.indexOf("%") > -1)
              {
                range = range.substring(0, range.indexOf("%"));

              }

              FundsFlowFragment.this.rows[i].rangeValue =
                (int) (Double.parseDouble(range) * 100);
              // White is the color for any up/down flag other than "+", "*", "-" or "/". Those
              // rows also get no sign prefix.
              FundsFlowFragment.this.rows[i].color = Color.WHITE;

              if (FundsFlowFragment.this.stockItems.get(j).upDnFlag.equals("+")
                  || FundsFlowFragment.this.stockItems.get(j).upDnFlag.equals("*"))
              {
                FundsFlowFragment.this.rows[i].range =
                  ("+" + FundsFlowFragment.this.rows[i].range);
                FundsFlowFragment.this.rows[i].color = Color.RED;
              }
              else if (FundsFlowFragment.this.stockItems.get(j).upDnFlag.equals("-") || FundsFlowFragment.this.stockItems.get(
                j).upDnFlag.equals("/"))
              {
                FundsFlowFragment.this.rows[i].range =
                  ("-" + FundsFlowFragment.this.rows[i].range);
                FundsFlowFragment.this.rows[i].color = Color.GREEN;
              }

              // Adds "%" when the item's range had none, because the sort and rank code cut the
              // text at "%".
              if (FundsFlowFragment.this.rows[i].range.indexOf("%") < 0)
              {
                FundsFlowFragment.this.rows[i].range += "%";
              }

              // Converts the buy amount to units of 10^8. For example, 523000000 gives 5.23,
              // amountValue 5 and amountText "5.23" followed by the BILLION property.
              double amount =
                Double.parseDouble(FundsFlowFragment.this.stockItems.get(j).buy);
              amount = (amount / 100000000);
              FundsFlowFragment.this.rows[i].amountValue = (int) (amount);
              FundsFlowFragment.this.rows[i].amountText =
                String.format("%1.2f", new Object[] { Double.valueOf(amount) });
              FundsFlowFragment.this.rows[i].amountText +=
                FundsFlowFragment.this.getLayoutProperties(FundsFlowFragment.this.activity)
                                     .getProperty("BILLION");

              // Ratio is this stock's buy as a percent of the market total at index 0. For
              // example, 5e8 of 2e10 gives "2.50%". A zero total gives "0.00%" instead of dividing
              // by zero. The parse runs before the empty-string check, so an empty total throws
              // here.
              if (Double.parseDouble(FundsFlowFragment.this.stockItems.get(0).buy) != 0&&
                                 ! FundsFlowFragment.this.stockItems.get(0).buy.equals("")){
                double tmp=Double.parseDouble(FundsFlowFragment.this.stockItems.get(j).buy)*100;
                tmp=tmp/Double.parseDouble(FundsFlowFragment.this.stockItems.get(0).buy);
              FundsFlowFragment.this.rows[i].ratioText =
                String.format("%1.2f", new Object[] { tmp }) + "%";
              }
              else
              {
                FundsFlowFragment.this.rows[i].ratioText = "0.00%";
              }
              // Clears the flag so later messages skip this code until the next change arrives.
              FundsFlowFragment.this.selectedFlags.putBoolean(FundsFlowFragment.this.stockItems.get(j).code,
                                                              false);
              // Each code maps to one row, so the search stops at the first match.
              break;
            }
          }
        }

        // A fresh copy in the current order becomes the displayed array. Ranking and sorting then
        // work on this copy.
        FundsFlowFragment.this.sourceRows =
          Arrays.copyOfRange(FundsFlowFragment.this.rows,
                             0,
                             FundsFlowFragment.this.rows.length);

        // updateRankLabels leaves the rows ordered by ratio. The following sort puts back the
        // column and direction the user chose.
        FundsFlowFragment.this.updateRankLabels();
       
        FundsFlowFragment.this.sortRows(FundsFlowFragment.this.sourceRows,
                                        FundsFlowFragment.this.sortColumn,
                                        FundsFlowFragment.this.sortOrder != 1);

        // The widths are measured again because the texts and rank suffixes may have changed
        // length. The header cells are rebuilt to match those widths.
        FundsFlowFragment.this.computeColumnWidths();
        // removeAllViews also takes headerScroll out of headerRow. headerColumns stays inside
        // headerScroll, so it is refilled here and headerScroll is added back after cell 0.
        FundsFlowFragment.this.headerRow.removeAllViews();
        FundsFlowFragment.this.addHeaderCell(0,
                                             FundsFlowFragment.this.headerRow);
        FundsFlowFragment.this.headerColumns.removeAllViews();
        for (int i = 1; i < 6; i++)
        {
          FundsFlowFragment.this.addHeaderCell(i,
                                               FundsFlowFragment.this.headerColumns);
        }
        FundsFlowFragment.this.headerRow.addView(FundsFlowFragment.this.headerScroll);
        // requestLayout lets the views measure again for the new widths, and invalidate redraws
        // them with the updated texts.
        FundsFlowFragment.this.leftBarView.setRows(FundsFlowFragment.this.sourceRows);
        FundsFlowFragment.this.rightBarView.setRows(FundsFlowFragment.this.sourceRows);
        FundsFlowFragment.this.leftBarView.requestLayout();
        FundsFlowFragment.this.rightBarView.requestLayout();
        FundsFlowFragment.this.leftBarView.invalidate();
        FundsFlowFragment.this.rightBarView.invalidate();
      }
      // Returning true marks every message as handled.
      return true;
    }
  });

  private View placeholderView = null;

  /**
   * Used as a map from stock code to a "changed since last repaint" boolean. onPayload sets the
   * flags and the price update clears them.
   */
  private Bundle selectedFlags = new Bundle();

  /**
   * The number of stock rows, which is the item count minus the market total at index 0.
   */
  private int rowCount;

  // Appends a two-digit rank to each range and ratio label
  private void updateRankLabels ()
  {
    // Sorting by range in descending order gives rank 1 to the largest change. For example,
    // +3.10%, +3.10%, +2.00% and 0% become "(01)", "(01)", "(02)" and "(--)". Equal neighbours
    // share a rank, and "0%" does not count toward the ranking.
    this.sortRows(this.sourceRows, 1, false);

    String range = "";
    int index = 0;
    for (int i = 0, count = this.rowCount; i < count; i++)
    {
      if ((!range.equals(this.sourceRows[i].range))
          && (!this.sourceRows[i].range.equals("0%"))) index++;

      range = this.sourceRows[i].range;
      // Strips the rank suffix from the previous pass so that ranking repeatedly does not stack
      // suffixes.
      if (range.indexOf("(") > -1)
      {
        this.sourceRows[i].range =
          range.substring(0, range.indexOf("("));
      }

      if (this.sourceRows[i].range.equals("0%"))
      {
        this.sourceRows[i].range += "(--)";
      }
      else
      {
        this.sourceRows[i].range +=
          ("(" + (index < 10 ? "0" : "") + Integer.toString(index) + ")");
      }
    }

    // The same ranking runs on the ratio, sorted by column 4 in descending order. "0.00%" rows get
    // "(--)" and leave the counter unchanged, so this call leaves sourceRows in ratio order.
    this.sortRows(this.sourceRows, 4, false);
    index = 0;
    String ratio = "";
    for (int i = 0; i < this.rowCount; i++)
    {
      if ((!ratio.equals(this.sourceRows[i].ratioText))
          && (!this.sourceRows[i].ratioText.equals("0.00%"))) index++;

      ratio = this.sourceRows[i].ratioText;
      if (ratio.indexOf("(") > -1)
      {
        this.sourceRows[i].ratioText =
          ratio.substring(0, ratio.indexOf("("));
      }

      if (this.sourceRows[i].ratioText.equals("0.00%"))
      {
        this.sourceRows[i].ratioText += "(--)";
      }
      else
      {
        this.sourceRows[i].ratioText +=
          ("(" + (index < 10 ? "0" : "") + Integer.toString(index) + ")");
      }
    }
  }

  /**
   * Sets each text column's width to the widest of its title and all row texts. The loop index j
   * maps to title columns 0, 1, 3 and 4. This must run after updateRankLabels so that the rank
   * suffixes are measured.
   */
  private void computeColumnWidths ()
  {
    for (int j = 0; j < 4; j++)
    {
      int i = 0;
      if (j == 0)
        i = 0;
      else if (j == 1)
        i = 1;
      else if (j == 2)
        i = 3;
      else if (j == 3)
      {
        i = 4;
      }

      this.columnWidths[i] =
        (int) DisplayUtil.measureTextWidth(this.titles[i], this.textSize);

      for (int k = 0; k < this.rowCount; k++)
      {
        String text;
        if (j == 0)
          text = this.sourceRows[k].name;
        else if (j == 1)
          text = this.sourceRows[k].range;
        else if (j == 2)
          text = this.sourceRows[k].amountText;
        else if (j == 3)
        {
          text = this.sourceRows[k].ratioText;
        }
        else text = "";

        this.columnWidths[i] =
          Math.max(this.columnWidths[i],
                   (int) DisplayUtil.measureTextWidth(text, this.textSize));
      }
    }

    // The width taken by the four text columns, plus two paddings for each of the six columns,
    // plus a 1-pixel separator for each. For example, text widths totalling 600 with cellPadding
    // 20 give 846, so a 1080-pixel screen leaves (1080 - 846) / 2 = 117 for each bar.
    int width = this.columnWidths[0] + this.columnWidths[1]
                + this.columnWidths[3] + this.columnWidths[4]
                + this.cellPadding * 12 + 3 * 2;

    // The two bar columns share the remaining screen width
    if (true == this.screenMode)
    {
      this.columnWidths[2] = this.columnWidths[5] =
        ((int) DisplayUtil.getScreenWidth(this.activity) - width) / 2;
    }
    else
    {
      this.columnWidths[2] = this.columnWidths[5] =
        ((int) DisplayUtil.getScreenWidth(this.activity) - width) / 2;
    }
  }

  /**
   * Sorts the array in place by the given title column. Columns 2, 5 and any other index leave the
   * order unchanged. Each comparator catches its own exceptions and returns 0, so a row whose text
   * lacks the cut character compares equal to any other row.
   */
  private void sortRows (StockRow[] rows, final int column,
                         final boolean ascending)
  {
    if (column == 0)
    {
      Arrays.sort(rows, new Comparator<StockRow>()
      {
        @Override
        public int compare (StockRow lhs, StockRow rhs)
        {
          int value = 0;
          try
          {
            if (true == ascending)
            {
              // Names compare with String.compareTo, which orders by character code and is not
              // locale-aware.
              value = lhs.name.compareTo(rhs.name);
            }
            else
            {
              value = rhs.name.compareTo(lhs.name);
            }
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
          return value;
        }
      });
    }
    else if (column == 1)
    {
      Arrays.sort(rows, new Comparator<StockRow>()
      {
        @Override
        public int compare (StockRow lhs, StockRow rhs)
        {
          int value = 0;

          try
          {
            // The value is the text before "%", so a sign and a rank suffix do not matter. For
            // example, "+1.25%(03)" compares as "+1.25", which Double.parseDouble accepts.
            String left =
              lhs.range.substring(0, lhs.range.indexOf("%"));
            String right =
              rhs.range.substring(0, rhs.range.indexOf("%"));

            value = compareNumeric(left, right, ascending);
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
          return value;
        }
      });
    }
    else if (column == 3)
    {
      Arrays.sort(rows, new Comparator<StockRow>()
      {
        public int compare (StockRow lhs, StockRow rhs)
        {
          int value = 0;

          try
          {
            String left =
              lhs.amountText.substring(0,
                                       lhs.amountText.indexOf("\u5104"));
            String right =
              rhs.amountText.substring(0,
                                       rhs.amountText.indexOf("\u5104"));

            value = compareNumeric(left, right, ascending);
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
          return value;
        }
      });
    }
    else if (column == 4)
      try
      {
        Arrays.sort(rows, new Comparator<StockRow>()
        {
          @Override
          public int compare (StockRow lhs, StockRow rhs)
          {
            int value = 0;
            try
            {
              String left =
                lhs.ratioText.substring(0,
                                        lhs.ratioText.indexOf("%"));
              String right =
                rhs.ratioText.substring(0,
                                        rhs.ratioText.indexOf("%"));

              value = compareNumeric(left, right, ascending);
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }
            return value;
          }
        });
      }
      catch (Exception e1)
      {
        e1.printStackTrace();
      }
  }

  /**
   * Parses both strings as doubles and treats any text that fails to parse as 0.0. The result is
   * reversed when ascending is false. For example, "abc" against "1.5" compares as 0.0 against
   * 1.5, giving -1 ascending and 1 descending.
   */
  private int compareNumeric (String left, String right,
                              boolean ascending)
  {
    int value = 0;
    try
    {
      Double leftValue = 0.0D;

      try
      {
        leftValue = Double.valueOf(Double.parseDouble(left));
      }
      catch (Exception ex)
      {
        leftValue = Double.valueOf(0.0D);
      }

      Double rightValue = 0.0D;

      try
      {
        rightValue = Double.valueOf(Double.parseDouble(right));
      }
      catch (Exception ex)
      {
        rightValue = Double.valueOf(0.0D);
      }

      if (true == ascending)
      {
        value = leftValue.compareTo(rightValue);
      }
      else
      {
        value = rightValue.compareTo(leftValue);
      }
    }
    catch (Exception e)
    {
    }

    return value;
  }

  /**
   * Builds one header cell for a title column. The cell's id is the column, which the click
   * handler reads back, and the title view gets id column + 10. Sortable columns get an indicator
   * and a click listener, and the cell is sized to line up with the FlowBarView columns.
   */
  private void addHeaderCell (final int column, LinearLayout container)
  {
    LinearLayout layout = new LinearLayout(this.activity);
    layout.setOrientation(0);
    layout.setId(column);

    View text =
      DisplayUtil.createCell(this.activity, this.titles[column],
                             (int) this.textSize, false, -1, false, -999,
                             17);
    text.setId(column + 10);
    layout.addView(text);

    LinearLayout.LayoutParams params =
      new LinearLayout.LayoutParams(-2, -2);
    params.gravity = 17;
    params.leftMargin = (int) (this.textSize / 4.0F);

    if ((column != 2) && (column != 5))
    {
      if (column == this.sortColumn)
      {
        // The sorted column's indicator variant depends on the direction: 2 for sortOrder 1 and 1
        // for sortOrder 2. Every other sortable column gets variant 0.
        if (this.sortOrder == 1)
          layout.addView(ChartViewUtils.createIndicatorPair(this.activity,
                                                            2,
                                                            ((int) this.textSize) * 2),
                         params);
        else if (this.sortOrder == 2)
          layout.addView(ChartViewUtils.createIndicatorPair(this.activity,
                                                            1,
                                                            ((int) this.textSize) * 2),
                         params);
      }
      else
      {
        layout.addView(ChartViewUtils.createIndicatorPair(this.activity,
                                                          0,
                                                          ((int) this.textSize) * 2),
                       params);
      }
      layout.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick (View v)
        {
          FundsFlowFragment.this.sorting = true;
          int column = v.getId();

          // Each click flips the direction, even when the user switches to another column. For
          // example, with amount sorted descending (1), clicking ratio sorts the ratio ascending
          // (2).
          FundsFlowFragment.this.sortOrder =
            (FundsFlowFragment.this.sortOrder == 1 ? 2 : 1);
          FundsFlowFragment.this.sortColumn = column;
          FundsFlowFragment.this.sortRows(FundsFlowFragment.this.sourceRows,
                                          column,
                                          FundsFlowFragment.this.sortOrder != 1);

          // Only the headers are rebuilt, to move the indicator. The bar views keep their size and
          // are only invalidated, because they hold sourceRows, which was just sorted in place.
          FundsFlowFragment.this.headerRow.removeAllViews();
          FundsFlowFragment.this.addHeaderCell(0,
                                               FundsFlowFragment.this.headerRow);

          FundsFlowFragment.this.headerColumns.removeAllViews();
          for (int i = 1; i < 6; i++)
          {
            FundsFlowFragment.this.addHeaderCell(i,
                                                 FundsFlowFragment.this.headerColumns);
          }
          FundsFlowFragment.this.headerRow.addView(FundsFlowFragment.this.headerScroll);
          FundsFlowFragment.this.leftBarView.invalidate();
          FundsFlowFragment.this.rightBarView.invalidate();

          FundsFlowFragment.this.sorting = false;
        }
      });
    }
    layout.setGravity(17);
    layout.setBackgroundResource(DrawableRes.title_bar);

    // The width is the column width plus two paddings, and the 1-pixel left margin matches the +1
    // that FlowBarView adds to each column. Together these keep the header cells aligned with the
    // drawn values.
    LinearLayout.LayoutParams layoutParams =
      new LinearLayout.LayoutParams(this.columnWidths[column]
                                    + this.cellPadding * 2, -2);
    layoutParams.leftMargin = 1;

    // Bar columns are GONE (8) outside screenMode. FlowBarView.measureSize leaves out the same
    // columns, so the header and the body stay the same width.
    if ((column == 2) || (column == 5))
    {
      if (true == this.screenMode)
      {
        layout.setVisibility(0);
      }
      else
      {
        layout.setVisibility(8);
      }
    }
    else
    {
      layout.setVisibility(0);
    }

    container.addView(layout, layoutParams);
  }

  /**
   * Rebuilds the whole screen inside rootLayout. From top to bottom it adds the header view, the
   * header row, and a vertical body scroll whose weight of 1 fills the remaining height. The name
   * column stays fixed on the left, while the other header cells and rightBarView sit in
   * horizontal scroll views that touchListener moves together.
   */
  private void buildViews ()
  {
    this.rootLayout.removeAllViews();

    this.rootLayout.addView(this.headerView.getContentView(),
                            new LinearLayout.LayoutParams(-1,
                                                          this.headerView.getContentHeight()));

    this.headerRow = new LinearLayout(this.activity);
    this.headerRow.setOrientation(0);
    addHeaderCell(0, this.headerRow);

    this.headerColumns = new LinearLayout(this.activity);
    this.headerColumns.setOrientation(0);

    for (int i = 1; i < 6; i++)
    {
      addHeaderCell(i, this.headerColumns);
    }

    this.headerScroll = new HorizontalScrollView(this.activity);
    this.headerScroll.setVerticalScrollBarEnabled(false);
    this.headerScroll.setHorizontalScrollBarEnabled(false);
    // Every scroll view shares one listener, and the listener returns true, so the views' own
    // scrolling never runs. All movement comes from scrollBy and fling in the listener.
    this.headerScroll.setOnTouchListener(this.touchListener);
    this.headerScroll.addView(this.headerColumns);
    this.headerRow.addView(this.headerScroll);

    this.rootLayout.addView(this.headerRow);

    this.bodyScroll = new ScrollView(this.activity);
    this.bodyScroll.setVerticalScrollBarEnabled(false);
    this.bodyScroll.setHorizontalScrollBarEnabled(false);
    this.bodyScroll.setOnTouchListener(this.touchListener);

    LinearLayout.LayoutParams bodyParams =
      new LinearLayout.LayoutParams(-1, -2);
    bodyParams.weight = 1.0F;

    this.rootLayout.addView(this.bodyScroll, bodyParams);

    LinearLayout layout = new LinearLayout(this.activity);
    layout.setOrientation(0);
    this.bodyScroll.addView(layout);

    // The left view draws only names and the right view draws the other columns. Both share
    // sourceRows and columnWidths with the fragment.
    this.leftBarView = new FlowBarView(this.activity, true);
    this.leftBarView.setTextSize((int) this.textSize, this.cellPadding);
    this.leftBarView.setRows(this.sourceRows);
    this.leftBarView.setRowCount(this.rowCount);
    this.leftBarView.setColumnWidths(this.columnWidths);
    layout.addView(this.leftBarView);

    this.contentScroll = new HorizontalScrollView(this.activity);
    this.contentScroll.setVerticalScrollBarEnabled(false);
    this.contentScroll.setHorizontalScrollBarEnabled(false);
    this.contentScroll.setOnTouchListener(this.touchListener);

    this.rightBarView = new FlowBarView(this.activity, false);
    this.rightBarView.setTextSize((int) this.textSize, this.cellPadding);
    this.rightBarView.setRows(this.sourceRows);
    this.rightBarView.setRowCount(this.rowCount);
    this.rightBarView.setColumnWidths(this.columnWidths);
    this.contentScroll.addView(this.rightBarView);
    layout.addView(this.contentScroll);
  }

  // Keeps the header and content horizontal scrolls in step
  private View.OnTouchListener touchListener =
    new View.OnTouchListener()
    {
      @Override
      public boolean onTouch (View v, MotionEvent event)
      {
        // The coordinates are relative to the view v that got the event.
        int x = (int) event.getX();
        int y = (int) event.getY();

        if (FundsFlowFragment.this.velocityTracker == null)
        {
          FundsFlowFragment.this.velocityTracker =
            VelocityTracker.obtain();
        }
        FundsFlowFragment.this.velocityTracker.addMovement(event);

        // Action 0 (ACTION_DOWN) starts a gesture on v and records the reference point.
        if (event.getAction() == 0)
        {
          FundsFlowFragment.this.touchTarget = v;

          FundsFlowFragment.this.lastTouchX = x;
          FundsFlowFragment.this.lastTouchY = y;
        }
        else if (event.getAction() == 2)
        {
          // On a move from a different view than the last one, the reference point is reset first
          // so that the scroll does not jump.
          if (FundsFlowFragment.this.touchTarget != v)
          {
            FundsFlowFragment.this.touchTarget = v;

            FundsFlowFragment.this.lastTouchX = x;
            FundsFlowFragment.this.lastTouchY = y;
          }

          // The delta is the previous position minus the current one. For example, a finger moving
          // from x 300 to 280 gives dx 20, which scrolls the content 20 pixels toward later
          // columns.
          int dx = FundsFlowFragment.this.lastTouchX - x;
          int dy = FundsFlowFragment.this.lastTouchY - y;
          FundsFlowFragment.this.lastTouchX = x;
          FundsFlowFragment.this.lastTouchY = y;

          if ((FundsFlowFragment.this.touchTarget == FundsFlowFragment.this.headerScroll)
              || (FundsFlowFragment.this.touchTarget == FundsFlowFragment.this.contentScroll))
          {
            FundsFlowFragment.this.headerScroll.scrollBy(dx, 0);
            FundsFlowFragment.this.contentScroll.scrollBy(dx, 0);
          }
          else if (FundsFlowFragment.this.touchTarget == FundsFlowFragment.this.bodyScroll)
          {
            FundsFlowFragment.this.bodyScroll.scrollBy(0, dy);
          }
        }
        else if ((event.getAction() == 1)
                 || (event.getAction() == 3))
        {
          // Actions 1 (UP) and 3 (CANCEL) end the gesture. Velocity is measured in pixels per
          // second, and a fling starts only above the system minimum fling velocity. The sign is
          // reversed because content moves against the finger's direction.
          FundsFlowFragment.this.velocityTracker.computeCurrentVelocity(1000);

          int xVelocity =
            (int) FundsFlowFragment.this.velocityTracker.getXVelocity();
          int yVelocity =
            (int) FundsFlowFragment.this.velocityTracker.getYVelocity();

          if (((FundsFlowFragment.this.touchTarget == FundsFlowFragment.this.headerScroll) || (FundsFlowFragment.this.touchTarget == FundsFlowFragment.this.contentScroll))
              && (Math.abs(xVelocity) > ViewConfiguration.get(FundsFlowFragment.this.activity)
                                                         .getScaledMinimumFlingVelocity()))
          {
            FundsFlowFragment.this.headerScroll.fling(-xVelocity);
            FundsFlowFragment.this.contentScroll.fling(-xVelocity);
          }
          else if ((FundsFlowFragment.this.touchTarget == FundsFlowFragment.this.bodyScroll)
                   && (Math.abs(yVelocity) > ViewConfiguration.get(FundsFlowFragment.this.activity)
                                                              .getScaledMinimumFlingVelocity()))
          {
            FundsFlowFragment.this.bodyScroll.fling(-yVelocity);
          }

          if (FundsFlowFragment.this.velocityTracker != null)
          {
            FundsFlowFragment.this.velocityTracker.recycle();
            FundsFlowFragment.this.velocityTracker = null;
          }

          FundsFlowFragment.this.touchTarget = null;
        }

        return true;
      }
    };

  @Override
  public void onSaveInstanceState (Bundle outState)
  {
    super.onSaveInstanceState(outState);

    // onCreate reads this key back when the fragment is recreated.
    outState.putBoolean("screenmode", this.screenMode);
  }

  @Override
  public void onNotice (String serial, String tableName)
  {
  }

  @Override
  public void onPayload (String serial, String tableName, byte[] payload)
  {
    // A push counts as a change only if one of these fields differs.
    String[] fieldKeys =
      { "NAME", "BUY", "RANGE", "UPDN_PRICE" };

    ArrayList<STKItem> items =
      ParserTelegram.parse(ParserTelegram.ParserType.PUSH,
                           AppConfigHelper.copyAll(payload))
        .items;

    // Only the first parsed item of a payload is used.
    STKItem item = items.get(0);

    // Pushes that arrive before the first query result, while stockItems is still null, are
    // ignored.
    if (this.stockItems != null) for (int j = 0; j < this.stockItems.size(); j++)
    {
      if (this.stockItems.get(j).code.equals(item.code))
      {
        // Works on a copy of the stored item so that the old and merged values can be compared
        // before the stored item changes.
        STKItem oriItem = new STKItem();
        StockItemHelper.copyItem(oriItem, this.stockItems.get(j));
        StockItemHelper.updateItem(oriItem, item);

        StockItemHelper.calculateUpDnFlagAndRange(oriItem);

        ArrayList<String> changedFields =
          StockAppUtils.collectChangedFields(this.stockItems.get(j),
                                          oriItem,
                                          fieldKeys);

        if ((changedFields != null) && (changedFields.size() > 0))
          this.selectedFlags.putBoolean(this.stockItems.get(j).code,
                                        true);

        StockItemHelper.updateItem(this.stockItems.get(j), item);

        // Index 0 is the market total, so its push refreshes the header and the bar divisor
        // maxBuyAmount. A stock's push waits one second before the table rebuilds. Each push posts
        // its own message, and later messages only redo rows that are still flagged.
        if (j == 0)
        {
          this.headerView.setData(this.stockItems.get(j),
                                  StockAppUtils.collectChangedFields(this.stockItems.get(j),
                                                                  oriItem,
                                                                  fieldKeys));

          this.maxBuyAmount =
            ((int) (Float.parseFloat(this.stockItems.get(j).buy) / ((float) 100000000)));

          this.messageHandler.sendEmptyMessage(MSG_REFRESH_TITLE);
        }
        else
        {
          this.messageHandler.sendEmptyMessageDelayed(MSG_PRICE_UPDATE,
                                                      1000L);
        }
        // Codes are unique in stockItems, so the search stops at the first match.
        return;
      }
    }
  }

  @Override
  protected void onDataReceived (Record response)
  {
    super.onDataReceived(response);
    // A count of 0 on the "S" record runs the full query again. On the "P" record it sends the
    // push subscription again with the current codes.
    if (response.count == 0)
    {
      if (response.name.equals("S"))
      {
        requestData();
      }
      else if (response.name.equals("P"))
      {
        PublishTelegram.getInstance().sendStockArray("P", this.stockCodes);
      }
    }
  }

  @Override
  public void onAttach (Activity activity)
  {
    super.onAttach(activity);

    // marketType must be in configBundle. A missing value is null, and equals then throws.
    this.marketType = this.configBundle.getString("MarketType");
    if (this.marketType.equals("01ZZ"))
    {
    }
    else if (this.marketType.equals("02ZZ"))
    {
    }
    this.layoutProperties = AppConfigHelper.getMessages(activity);

    this.headerView = new HeaderView(activity, 1);

    // The text size is 18 sp converted to pixels. It sets both the bar views' row height and the
    // padding measured from the digit "9".
    this.textSize = DisplayUtil.spToPx(activity, 18);
    this.cellPadding =
      (int) DisplayUtil.measureTextWidth("9", this.textSize);
    // Six titles in column order. The two bar columns have a blank title, and their widths come
    // only from the space left over in computeColumnWidths.
    this.titles = new String[] {
      this.layoutProperties.getProperty("INDEX_PRODUCT"),
      this.layoutProperties.getProperty("INDEX_UPDNPRICE"), " ",
      this.layoutProperties.getProperty("INDEX_MONEY"),
      this.layoutProperties.getProperty("INDEX_WEIGHT"), " " };
    this.columnWidths = new int[6];
  }

  @Override
  public void onCreate (Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    if (savedInstanceState != null)
    {
      this.screenMode = savedInstanceState.getBoolean("screenmode");
    }
  }

  /**
   * Shows loading and queries the market's items over the range 0 to 999. The listener fills
   * stockItems, builds and ranks the rows, and then hands the view work to MSG_LOAD_DATA. On an
   * error it shows the response message, and on disconnect it shows a timeout text. Both of those
   * paths dismiss the progress indicator.
   */
  protected void requestData ()
  {
    this.functionHost.showLoading();
    String arg = QueryBuilder.getInstance()
                                .buildRangeDefault(this.marketType,
                                                   0,
                                                   999);
    int serial =
      PublishTelegram.getInstance().sendStockQuery("S", arg,
                                                   new Listener()
                                                   {
                                                     @Override
                                                     public void onMessage (TelegramResponse response)
                                                     {
                                                       if ((response.errorCode == 0)
                                                           && (response.errorCode == 0))
                                                       {
                                                         ArrayList<STKItem> items =
                                                           ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
                                                                                AppConfigHelper.copyAll(response.rawData)).items;
                                                         FundsFlowFragment.this.stockItems =
                                                           items;

                                                         // The market total's buy amount. Every row's ratio
                                                         // is divided by this value, and it is also kept in
                                                         // units of 10^8 as maxBuyAmount.
                                                         double totalBuy =
                                                           Double.parseDouble(items.get(0).buy);

                                                         FundsFlowFragment.this.maxBuyAmount =
                                                           ((int) (totalBuy / 100000000.0D));

                                                         FundsFlowFragment.this.rowCount =
                                                           (items.size() - 1);

                                                         // The header gets the market total together with the
                                                         // change list stored in selectedFlags under that
                                                         // code.
                                                         FundsFlowFragment.this.headerView.setData(items.get(0),
                                                                                                   FundsFlowFragment.this.selectedFlags.getStringArrayList(items.get(0).code));

                                                         FundsFlowFragment.this.headerView.setExpanded(false);

                                                         FundsFlowFragment.this.rows =
                                                           new StockRow[FundsFlowFragment.this.rowCount];

                                                         FundsFlowFragment.this.stockCodes =
                                                           new String[items.size()];

                                                         for (int k = 0; k < items.size(); k++)
                                                         {
                                                           FundsFlowFragment.this.stockCodes[k] =
                                                             items.get(k).code;
                                                         }

                                                         // Row k comes from item k + 1, because item 0 is the
                                                         // market total. Each row gets the same range, color,
                                                         // amount and ratio rules that the price update uses.
                                                         for (int k = 0; k < FundsFlowFragment.this.rowCount; k++)
                                                         {
                                                           FundsFlowFragment.this.rows[k] =
                                                             new FundsFlowFragment.StockRow();
                                                           FundsFlowFragment.this.rows[k].code =
                                                             items.get(k + 1).code;
                                                           FundsFlowFragment.this.rows[k].name =
                                                             items.get(k + 1).name;
                                                           FundsFlowFragment.this.rows[k].range =
                                                             items.get(k + 1).range;

                                                           String range =
                                                             FundsFlowFragment.this.rows[k].range;

                                                           if (range.indexOf("%") > -1)
                                                           {
                                                             range =
                                                               range.substring(0,
                                                                               range.indexOf("%"));
                                                           }

                                                           FundsFlowFragment.this.rows[k].rangeValue =
                                                             ((int) (Double.parseDouble(range) * 100.0D));
                                                           FundsFlowFragment.this.rows[k].color =
                                                             -1;

                                                           if ((items.get(k + 1).upDnFlag.equals("+"))
                                                               || (items.get(k + 1).upDnFlag.equals("*")))
                                                           {
                                                             FundsFlowFragment.this.rows[k].range =
                                                               ("+" + FundsFlowFragment.this.rows[k].range);
                                                             FundsFlowFragment.this.rows[k].color =
                                                               Color.RED;
                                                           }
                                                           else if ((items.get(k + 1).upDnFlag.equals("-"))
                                                                    || (items.get(k + 1).upDnFlag.equals("/")))
                                                           {
                                                             FundsFlowFragment.this.rows[k].range =
                                                               ("-" + FundsFlowFragment.this.rows[k].range);
                                                             FundsFlowFragment.this.rows[k].color =
                                                               Color.GREEN;
                                                           }

                                                           if (FundsFlowFragment.this.rows[k].range.indexOf("%") < 0)
                                                           {
                                                             FundsFlowFragment.this.rows[k].range += "%";
                                                           }

                                                           double amount =
                                                             Double.parseDouble(items.get(k + 1).buy);
                                                           amount /= 100000000.0D;
                                                           FundsFlowFragment.this.rows[k].amountValue =
                                                             ((int) amount);
                                                           FundsFlowFragment.this.rows[k].amountText =
                                                             String.format("%1.2f",
                                                                           new Object[] { Double.valueOf(amount) });

                                                           FundsFlowFragment.this.rows[k].amountText +=
                                                             FundsFlowFragment.this.layoutProperties.getProperty("BILLION");

                                                           // Rows get "0.00%" when the total is zero, so the
                                                           // ratio never divides by zero. For example, a stock
                                                           // buy of 5e8 against a total of 2e10 gives "2.50%".
                                                           if ((totalBuy != 0.0D)
                                                               && (!items.get(0).buy.equals("")))
                                                           {
                                                             FundsFlowFragment.this.rows[k].ratioText =
                                                               (String.format("%1.2f",
                                                                              new Object[] { Double.valueOf(Double.parseDouble(items.get(k + 1).buy) * 100.0D / totalBuy) })
                                                                + "%");
                                                           }
                                                           else
                                                           {
                                                             FundsFlowFragment.this.rows[k].ratioText =
                                                               "0.00%";
                                                           }
                                                         }

                                                         FundsFlowFragment.this.sourceRows =
                                                           Arrays.copyOfRange(FundsFlowFragment.this.rows,
                                                                              0,
                                                                              FundsFlowFragment.this.rows.length);

                                                         // Ranking runs before measuring so that the suffixes
                                                         // count toward the widths. The final sort orders by
                                                         // amount in descending order, and sortColumn 3 with
                                                         // sortOrder 1 makes the header indicator match that
                                                         // order.
                                                         FundsFlowFragment.this.updateRankLabels();
                                                         FundsFlowFragment.this.computeColumnWidths();
                                                         FundsFlowFragment.this.sortRows(FundsFlowFragment.this.sourceRows,
                                                                                         3,
                                                                                         false);
                                                         FundsFlowFragment.this.sortColumn = 3;
                                                         FundsFlowFragment.this.sortOrder = 1;

                                                         FundsFlowFragment.this.functionHost.dismissProgress();

                                                         FundsFlowFragment.this.messageHandler.sendEmptyMessage(FundsFlowFragment.MSG_LOAD_DATA);
                                                       }
                                                       else
                                                       {
                                                         ToastUtil.show(FundsFlowFragment.this.activity,
                                                                        response.message);

                                                         FundsFlowFragment.this.functionHost.dismissProgress();
                                                       }
                                                     }

                                                     @Override
                                                     public void onDisconnect ()
                                                     {
                                                       ToastUtil.show(FundsFlowFragment.this.activity,
                                                                      FundsFlowFragment.this.layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

                                                       FundsFlowFragment.this.functionHost.dismissProgress();
                                                     }
                                                   });

    handleResultCode(serial);
  }

  @Override
  public View onCreateView (LayoutInflater inflater,
                            ViewGroup container, Bundle savedInstanceState)
  {
    // Set before the base onCreateView runs.
    this.shouldRegister = true;
    super.onCreateView(inflater, container, savedInstanceState);
    if (true == this.screenMode)
    {
      setFunctionEnabled(false);
    }
    else
    {
      setFunctionEnabled(true);
    }
    setTitleVisible(false);

    this.rootLayout =
      ((LinearLayout) inflater.inflate(LayoutRes.fragment_index_funds_flow,
                                       container,
                                       false));

    // The inflated layout is emptied here. buildViews adds the content later, once the data has
    // arrived.
    this.rootLayout.removeAllViews();
    return this.rootLayout;
  }

  @Override
  public void onDestroy ()
  {
    super.onDestroy();

    this.resumed = false;
    // A progress indicator left open by a request in flight is dismissed.
    if (this.functionHost.isLoading())
    {
      this.functionHost.dismissProgress();
    }

    // Removing the listener stops onPayload from updating this fragment after it is destroyed.
    NetworkManager.getInstance().removePushListener(this);
  }

  /**
   * Draws the table rows directly on a canvas instead of using child views. In textMode it draws
   * only the name column. Otherwise it draws range, an optional range bar, amount, ratio and an
   * optional amount bar. Each column is columnWidths[c] plus two paddings plus one separator pixel
   * wide.
   */
  private class FlowBarView extends View
  {
    private int[] columnWidths;

    private boolean textMode;

    private Paint paint;

    private Rect barRect;

    /**
     * Four gradient bars: index 0 is the track drawn under every bar, 1 fills the amount bar, 2
     * fills rising range bars, and 3 fills all other range bars.
     */
    private GradientDrawable[] barDrawables;

    /**
     * Each ClipDrawable shows a left-anchored share of its gradient in proportion to its level,
     * from 0 to 10000.
     */
    private ClipDrawable[] barClippers;

    private int rowCount;

    private int rowHeight;

    private int barInset;
    private int padding;

    private FundsFlowFragment.StockRow[] rows;

    public FlowBarView (Context context, boolean textMode)
    {
      super(context);
      this.textMode = textMode;

      this.paint = new Paint();
      this.paint.setTextAlign(Paint.Align.RIGHT);
      this.paint.setAntiAlias(true);

      this.barRect = new Rect();

      this.barDrawables = new GradientDrawable[4];
      this.barClippers = new ClipDrawable[4];

      int[][] colors = { new int[] { -6974059, -11184811, -9079435 },
                         new int[] { -256, -26368, -20992 },
                         new int[] { -65536, -6750208, -5373952 },
                         new int[] { -16711936, -16738048, -16732672 } };

      for (int i = 0; i < this.barDrawables.length; i++)
      {
        this.barDrawables[i] =
          new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                               colors[i]);
        this.barDrawables[i].setShape(GradientDrawable.RECTANGLE);
        this.barDrawables[i].setGradientType(GradientDrawable.LINEAR_GRADIENT);
        this.barDrawables[i].setGradientRadius(270.0F);
        this.barDrawables[i].setGradientCenter(0.0F, 0.75F);

        this.barClippers[i] =
          new ClipDrawable(this.barDrawables[i],
                           Gravity.LEFT,
                           ClipDrawable.HORIZONTAL);
      }
    }

    /**
     * Uses the given size under EXACTLY, and otherwise the content size. For example, widths {100,
     * 80, 117, 90, 70, 117} with padding 20 outside screenMode give (80+41) + (90+41) + (70+41) =
     * 363 for the right view, because the bar columns are skipped.
     */
    private int measureSize (int measureSpec, boolean isWidth)
    {
      int mode = View.MeasureSpec.getMode(measureSpec);
      int result = View.MeasureSpec.getSize(measureSpec);

      if (mode != View.MeasureSpec.EXACTLY)
      {
        if (isWidth)
        {
          if (this.textMode)
          {
            result = this.columnWidths[0] + this.padding * 2 + 1;
          }
          else
          {
            result = 0;
            for (int i = 0; i < 5; i++)
            {
              if ((FundsFlowFragment.this.screenMode) || ((i != 1) && (i != 4)))
              {
                result += this.columnWidths[(i + 1)]
                          + this.padding * 2 + 1;
              }
            }
          }
        }
        else
        {
          result = this.rowCount * this.rowHeight;
        }
      }

      return result;
    }

    public void setColumnWidths (int[] columnWidths)
    {
      this.columnWidths = columnWidths;
    }

    public void setRowCount (int rowCount)
    {
      this.rowCount = rowCount;
    }

    public void setTextSize (int textSize, int padding)
    {
      this.padding = padding;
      this.paint.setTextSize(textSize);

      // The ascent is negative, so a row is about two line spacings less the ascent-to-descent
      // gap. For example, ascent -40, descent 10 and spacing 55 give 80, which makes barInset 10
      // and the corner radius 20.
      this.rowHeight =
        ((int) (this.paint.ascent() + this.paint.descent() + this.paint.getFontSpacing() * 2.0F));

      this.barInset = (this.rowHeight / 8);

      float cornerRadius = this.rowHeight / 4;
      this.barDrawables[0].setCornerRadius(cornerRadius);
      this.barDrawables[1].setCornerRadius(cornerRadius);
      this.barDrawables[2].setCornerRadius(cornerRadius);
      this.barDrawables[3].setCornerRadius(cornerRadius);
    }

    public void setRows (FundsFlowFragment.StockRow[] rows)
    {
      this.rows = rows;
    }

    @Override
    protected void onDraw (Canvas canvas)
    {
      super.onDraw(canvas);

      int y = 0;

      // Row i starts at y = i * rowHeight, and only rowCount rows are drawn.
      for (int i = 0; i < this.rowCount; y += this.rowHeight, i++)
      {
        int x;
        if (true == this.textMode)
        {
          // Text is aligned right, so each value is drawn at its column's right edge less the
          // padding. The baseline sits one font spacing below the top of the row.
          x =
            this.columnWidths[0] + this.padding * 2 + 1;

          this.paint.setColor(-1);
          canvas.drawText(this.rows[i].name, x
                                             - padding + 1, y
                                                            + this.paint.getFontSpacing(), this.paint);
        }
        else
        {
          x =
            this.columnWidths[1] + this.padding * 2 + 1;

          this.paint.setColor(this.rows[i].color);
          canvas.drawText(this.rows[i].range, x
                                              - padding + 1, y
                                                             + this.paint.getFontSpacing(), this.paint);

          if (FundsFlowFragment.this.screenMode)
          {
            // The range bar spans column 2, and x then moves past it so that the amount is drawn
            // after it.
            int radius =
              x
              + (this.columnWidths[2] + this.padding * 2 + 1);

            this.barRect.set(x, y
                                + this.barInset, radius, y
                                                         + this.rowHeight
                                                         - this.barInset);

            this.barDrawables[0].setBounds(this.barRect);
            this.barDrawables[0].draw(canvas);

            // Rows colored with the same red value set for rising moves use fill 2, and all other
            // rows use fill 3. For example, a rangeValue of 350 (3.50%) gives level 5000, which
            // fills half the bar.
            int colorIdx = this.rows[i].color == -65536 ? 2 : 3;

            // A 7% move fills the whole bar
            this.barClippers[colorIdx].setBounds(this.barRect);
            this.barClippers[colorIdx].setLevel((int) Math.floor(FundsFlowFragment.this.sourceRows[i].rangeValue * 10000
                                                                 / 700));
            this.barClippers[colorIdx].draw(canvas);

            x = radius;
          }
          // x advances by one full column at a time, so the amount and ratio land at the right
          // edges of columns 3 and 4.
          x +=
            this.columnWidths[3] + this.padding * 2 + 1;
          this.paint.setColor(-256);
          canvas.drawText(this.rows[i].amountText, x
                                                   - padding + 1, y
                                                                  + this.paint.getFontSpacing(), this.paint);

          x +=
            this.columnWidths[4] + this.padding * 2 + 1;
          this.paint.setColor(-256);
          canvas.drawText(this.rows[i].ratioText, x
                                                  - padding + 1, y
                                                                 + this.paint.getFontSpacing(), this.paint);

          if (FundsFlowFragment.this.screenMode)
          {
            int radius =
              x
              + (this.columnWidths[5] + this.padding * 2 + 1);

            this.barRect.set(x, y
                                + this.barInset, radius, y
                                                         + this.rowHeight
                                                         - this.barInset);

            // The track is drawn first, and the clipped amount fill is drawn over it.
            this.barDrawables[0].setBounds(this.barRect);
            this.barDrawables[0].draw(canvas);

            this.barClippers[1].setBounds(this.barRect);
            try
            {
              // The amount bar is scaled against the market total, in the same units of 10^8. For
              // example, amountValue 50 with maxBuyAmount 200 gives level 2500, a quarter of the
              // bar. When maxBuyAmount is 0 the integer division throws. The exception is
              // caught, and the bar is drawn empty.
              this.barClippers[1].setLevel((int) Math.floor(this.rows[i].amountValue * 10000
                                                            / FundsFlowFragment.this.maxBuyAmount));
            }
            catch (Exception e)
            {
              this.barClippers[1].setLevel(0);
            }
            this.barClippers[1].draw(canvas);
          }

        }

        // A 1-pixel line across the full view width is drawn on the bottom of each row.
        this.paint.setColor(-7303024);
        canvas.drawRect(0.0F, y
                              + this.rowHeight - 1, getWidth(), y
                                                                + this.rowHeight, this.paint);
      }
    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec)
    {
      // Measures both axes with measureSize, so the view's size follows columnWidths and rowCount
      // as they were last set.
      setMeasuredDimension(measureSize(widthMeasureSpec, true),
                           measureSize(heightMeasureSpec, false));
    }
  }

  /**
   * One displayed table row. The display texts carry the formatting and rank suffixes, while the
   * int fields carry the numbers used for the bars.
   */
  private class StockRow
  {
    public String code;

    public String name;

    /**
     * The shown change text, with an optional sign, "%" and a rank suffix such as "(02)" or
     * "(--)".
     */
    public String range;

    /**
     * The unsigned change in hundredths of a percent, parsed from the text before "%". For
     * example, "1.25%" gives 125.
     */
    public int rangeValue;

    public int color;

    public String amountText;

    /**
     * The buy amount in whole units of 10^8, with the fraction dropped.
     */
    public int amountValue;

    /**
     * The share of the market total with two decimals, "%" and a rank suffix.
     */
    public String ratioText;
  }
}
