/*
 * Shows six headline rates and a trend chart. It queries through the paged base class, parses the
 * JSON reply into six rates and two point series, and posts results through the shared handler so
 * views change only in dispatchMessage. Code 0 retries an empty reply, code 1 fills the rate rows
 * and code 2 loads a chart range. The six range cards act as a single-choice selector.
 * setTrendType must be called before the view is created, because trendType is read there for
 * titles, the percent suffix and the request type.
 */
package fondation.trend;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.function.fondation.detail.FondationTrendView;
import com.drateto.variable.object.ListHolder;
import com.drateto.variable.utility.DisplayUtil;

import java.math.BigDecimal;
import java.util.ArrayList;

public class FondationTrendFragment extends PagedDataFragment
{
    private CardView oneMonCard;
    private CardView threeMonCard;
    private CardView sixMonCard;
    private CardView oneYearCard;
    private CardView twoYearCard;
    private CardView threeYearCard;

    private LinearLayout monNumberLayout;
    private LinearLayout yearNumberLayout;

    private View rootView;
    private FondationTrendView trendView;
    /**
     * Type code kept as a string; "2" selects performance titles and a trailing percent sign, and
     * the same value is sent as the request type.
     */
    private String trendType;
    /**
     * Filled by onQueryResult; each inner list is a [t, c1] pair from one reply item, split
     * between the two series by date length.
     */
    private ArrayList<ArrayList<String>> monData = new ArrayList<>();
    private ArrayList<ArrayList<String>> yearData = new ArrayList<>();

    /**
     * Colors and formats one rate: negative is green, positive red and zero yellow. Any value
     * other than "--" must parse as a BigDecimal.
     */
    private void bindRateText(TextView text, String rate)
    {
        // Placeholder set by onQueryResult for a missing or blank field; the view keeps whatever
        // text and color it already had.
        if (rate.equals("--"))
        {
            return;
        }

        BigDecimal gap = new BigDecimal(rate);

        if (gap.floatValue() < 0)
        {
            text.setTextColor(Color.GREEN);
        }
        else if (gap.floatValue() > 0)
        {
            text.setTextColor(Color.RED);
        }
        else
        {
            text.setTextColor(Color.YELLOW);
        }

        // Nonzero values are truncated toward zero to two decimals, so "1.239" shows "+1.23" and
        // "-1.239" shows "-1.23".
        String temp;
        if (gap.floatValue() > 0)
        {
            temp = "+" + gap.setScale(2, BigDecimal.ROUND_DOWN).toString();
        }
        else if (gap.floatValue() < 0)
        {
            temp = gap.setScale(2, BigDecimal.ROUND_DOWN).toString();
        }
        else
        {
            // Zero keeps its raw text, so "0.000" is shown as received.
            temp = rate;
        }

        if (trendType.equals("2"))
        {
            temp = temp + "%";
        }

        text.setText(temp);
        // The unit is PX, so 12dp is converted to pixels first.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
    }

    /**
     * Shared by all six cards. Each card's first child must be its label TextView, and the label
     * text picks the range, so layout labels must match these six strings exactly.
     */
    View.OnClickListener cardClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Reset every card before highlighting, so only the clicked one looks selected.
            resetCardColors();
            CardView cardView = (CardView) v;
            cardView.setCardBackgroundColor(Color.parseColor("#192024"));

            TextView text = (TextView)cardView.getChildAt(0);
            text.setTextColor(Color.WHITE);

            // Code 2 goes through the handler to dispatchMessage, which loads the range into the
            // chart and redraws it.
            Message msg = new Message();
            msg.what = 2;

            switch (((TextView)cardView.getChildAt(0)).getText().toString())
            {
                case "一個月":
                    msg.obj = FondationTrendView.RANGE_MONTH_21;
                    break;

                case "三個月":
                    msg.obj = FondationTrendView.RANGE_MONTH_61;
                    break;

                case "六個月":
                    msg.obj = FondationTrendView.RANGE_MONTH_121;
                    break;

                case "一年":
                    msg.obj = FondationTrendView.RANGE_WEEK_13;
                    break;

                case "二年":
                    msg.obj = FondationTrendView.RANGE_WEEK_25;
                    break;

                case "三年":
                    msg.obj = FondationTrendView.RANGE_WEEK_37;
                    break;
            }

            handler.sendMessage(msg);
        }
    };

    /**
     * Writes arr[i] into child i; every child must be a TextView and arr needs at least as many
     * entries as container has children.
     */
    private void fillTitles(LinearLayout container, String[] arr)
    {
        for (int i = 0; container.getChildCount() > i; i++)
        {
            ((TextView)container.getChildAt(i)).setText(arr[i]);
        }
    }

    private void bindCardClicks()
    {
        setupCard(oneMonCard);
        setupCard(threeMonCard);
        setupCard(sixMonCard);
        setupCard(oneYearCard);
        setupCard(twoYearCard);
        setupCard(threeYearCard);
    }

    /**
     * The card's parent must be a LinearLayout for this cast; margins are 1dp on the sides and 3dp
     * above and below.
     */
    private void setupCard(CardView cardView)
    {
        cardView.setOnClickListener(cardClickListener);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)cardView.getLayoutParams();
        lp.setMargins(
                DisplayUtil.dpToPx(activity, 1),
                DisplayUtil.dpToPx(activity, 3),
                DisplayUtil.dpToPx(activity, 1),
                DisplayUtil.dpToPx(activity, 3)
        );
    }

    private void resetCardColors()
    {
        resetCard(oneMonCard);
        resetCard(threeMonCard);
        resetCard(sixMonCard);
        resetCard(oneYearCard);
        resetCard(twoYearCard);
        resetCard(threeYearCard);
    }

    /**
     * Unselected look: dark background and grey label.
     */
    private void resetCard(CardView cardView)
    {
        cardView.setCardBackgroundColor(Color.parseColor("#060909"));
        TextView text = (TextView)cardView.getChildAt(0);
        text.setTextColor(Color.parseColor("#797979"));
    }

    /**
     * Must run before onCreateView, which reads trendType.
     */
    public void setTrendType(int type)
    {
        trendType = String.valueOf(type);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Set before super so the base class sees it during its own onCreateView.
        shouldRegister = true;

        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(LayoutRes.fondation_detail_trend, container, false);

        oneMonCard = (CardView)rootView.findViewById(ViewIds.oneMon);
        threeMonCard = (CardView)rootView.findViewById(ViewIds.threeMon);
        sixMonCard = (CardView)rootView.findViewById(ViewIds.sixMon);
        oneYearCard = (CardView)rootView.findViewById(ViewIds.oneYear);
        twoYearCard = (CardView)rootView.findViewById(ViewIds.twoYear);
        threeYearCard = (CardView)rootView.findViewById(ViewIds.threeYear);

        monNumberLayout = (LinearLayout)rootView.findViewById(ViewIds.monNumber);
        yearNumberLayout = (LinearLayout)rootView.findViewById(ViewIds.yearNumber);

        trendView = (FondationTrendView)rootView.findViewById(ViewIds.trendView);

        // All cards are reset, then the one-month card is highlighted to match the RANGE_MONTH_21
        // default that onQueryResult posts after each reply.
        resetCardColors();
        bindCardClicks();

        TextView text = (TextView)oneMonCard.getChildAt(0);
        text.setTextColor(Color.WHITE);
        oneMonCard.setCardBackgroundColor(Color.parseColor("#192024"));

        // Type "2" shows performance titles
        if (trendType.equals("2"))
        {
            LinearLayout monTitle = (LinearLayout)rootView.findViewById(ViewIds.monTitle);
            String[] monTitles = new String[]{"一個月績效", "三個月績效", "六個月績效"};
            fillTitles(monTitle, monTitles);

            LinearLayout yearTitle = (LinearLayout)rootView.findViewById(ViewIds.yearTtile);
            String[] yearTitles = new String[]{"一年績效", "二年績效", "三年績效"};
            fillTitles(yearTitle, yearTitles);
        }

        // Page count "0" is sent as pagecnts with the first request.
        setPageCounts("0");
        requestPage();

        return rootView;
    }

    @Override
    void onQueryResult(ListHolder data)
    {
        if (data.name == null)
        {
            handler.sendEmptyMessageDelayed(0, 500);
        }
        else
        {
            JsonObject json = JsonParser.parseString(data.name).getAsJsonObject().getAsJsonObject("root");

            // Order matters: indexes 0 to 2 (m1, m3, m6) feed the month row and 3 to 5 (y1, y2,
            // y3) the year row. An absent or blank field becomes "--".
            String[] numbers = new String[6];
            numbers[0] = json.get("m1") == null || json.get("m1").getAsString().trim().equals("") ? "--" : json.get("m1").getAsString();
            numbers[1] = json.get("m3") == null || json.get("m3").getAsString().trim().equals("") ? "--" : json.get("m3").getAsString();
            numbers[2] = json.get("m6") == null || json.get("m6").getAsString().trim().equals("") ? "--" : json.get("m6").getAsString();
            numbers[3] = json.get("y1") == null || json.get("y1").getAsString().trim().equals("") ? "--" : json.get("y1").getAsString();
            numbers[4] = json.get("y2") == null || json.get("y2").getAsString().trim().equals("") ? "--" : json.get("y2").getAsString();
            numbers[5] = json.get("y3") == null || json.get("y3").getAsString().trim().equals("") ? "--" : json.get("y3").getAsString();

            Message msg = new Message();
            msg.what = 1;
            msg.obj = numbers;
            handler.sendMessage(msg);

            JsonArray items = json.getAsJsonArray("item");
            // Cleared before refilling, so a repeat reply replaces the series rather than
            // appending.
            yearData.clear();
            monData.clear();

            if (items != null)
            {
                for (int i = 0; items.size() > i; i++)
                {
                    ArrayList<String> perData = new ArrayList<>();
                    // Each item must carry string fields t and c1.
                    String date = items.get(i).getAsJsonObject().get("t").getAsString();
                    String performance = items.get(i).getAsJsonObject().get("c1").getAsString();
                    perData.add(date);
                    perData.add(performance);

                    // Short dates belong to the yearly series, longer ones to the monthly series
                    if (date.length() <= 6)
                    {
                        // For example, a six-character t goes here and an eight-character one goes
                        // to monData.
                        yearData.add(perData);
                    }
                    else
                    {
                        monData.add(perData);
                    }
                }
            }

            // Both series are handed over before code 2 is posted, so loadData draws from the new
            // data.
            trendView.setYearData(yearData);
            trendView.setMonData(monData);

            Message msg2 = new Message();
            msg2.what = 2;
            msg2.obj = FondationTrendView.RANGE_MONTH_21;
            handler.sendMessage(msg2);
        }
    }

    @Override
    void dispatchMessage(Message msg)
    {
        switch (msg.what)
        {
            case 0:
                // With retryCount at 0 through 4 a new request is sent, so the sixth empty reply
                // in a row reaches handleTimeout; the count is reset only in onDestroyView.
                if (retryCount < 5)
                {
                    requestData();
                    retryCount++;
                }
                else
                {
                    handleTimeout();
                }
                break;

            case 1:
                String[] numbers = (String[])msg.obj;

                // Child i of each row pairs with numbers[i] and numbers[i + 3]; both rows need at
                // least three TextView children.
                for (int i = 0; i < 3; i++)
                {
                    TextView monText = (TextView)monNumberLayout.getChildAt(i);
                    bindRateText(monText, numbers[i]);

                    TextView yearText = (TextView)yearNumberLayout.getChildAt(i);
                    bindRateText(yearText, numbers[i + 3]);
                }
                break;

            case 2:
                // msg.obj must be one of the Integer range constants; trendType is passed along
                // with it.
                trendView.loadData((Integer)msg.obj, trendType);
                trendView.invalidate();
                break;
        }
    }

    @Override
    String getServiceName()
    {
        return "AFData";
    }

    @Override
    String getRequestType()
    {
        // The request type is the same code set by setTrendType.
        return trendType;
    }
}
