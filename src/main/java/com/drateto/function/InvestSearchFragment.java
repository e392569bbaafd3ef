/*
 * Lets the user walk down a tree of product lists and pick one. The walk starts at two root codes.
 * Tapping a root pushes the code and name lists for that category. Tapping an STK code sends a
 * stock query and pushes the parsed codes and names as the next level. Tapping any other code
 * opens page 65536 with that code and leaves this screen. codeStack and nameStack are parallel
 * stacks of shown levels. The back button pops them and redraws the level below, or closes the
 * fragment. onCreateView creates productAdapter, so it must run before pushProduct or
 * showProducts.
 */
package com.drateto.function;

import app.settings.LayoutIds;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.navigation.NetLog;
import app.telegram.QueryBuilder;
import app.net.Listener;
import app.net.TelegramResponse;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtil;
import app.ui.colors.ThemeColors;

import java.util.ArrayList;

public class InvestSearchFragment extends BaseStockFragment implements AdapterView.OnItemClickListener {
    private ListView listView;
    private Button backButton;
    private Button rightButton;

    private View actionBarView;

    private TextView titleText;

    /**
     * Root codes. currentCodes and currentNames always hold the level on screen, after any ZZ
     * entry has been stripped, and onItemClick indexes them by list position.
     */
    private String[] currentCodes = {"01", "02"};
    private String[] currentNames;

    /**
     * The two stacks change together, so one index gives both a level's codes and its names, and
     * the last entry is the level on screen. They store the arrays as pushed, before any ZZ entry
     * is stripped.
     */
    private ArrayList<String[]> codeStack = new ArrayList<>();
    private ArrayList<String[]> nameStack = new ArrayList<>();

    private QueryBuilder requestSender;
    private PublishTelegram telegramPublisher;
    ProductAdapter productAdapter;

    @Override
    public void onAttach(Activity ac) {
        super.onAttach(ac);

        requestSender = QueryBuilder.getInstance();
        telegramPublisher = PublishTelegram.getInstance();

        // These inherited fields are set at attach time because onCreate reads layoutProperties
        // right after.
        stringProperties = AppConfigHelper.getConfig(ac);
        layoutProperties = AppConfigHelper.getMessages(ac);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The comma-split names must line up one-to-one with the two root codes, since rows are
        // counted from names and labelled from codes at the same position.
        currentNames = layoutProperties.getProperty("INVESTCALCULATING_NAME").split(",");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When stockIndex is 3, the v2 bar is used and its views are found by id. Otherwise the
        // older bar is used, its views are found by tag, and its right button is hidden.
        if (CommonInfo.stockIndex == 3) {
            actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);

            backButton = (Button) actionBarView.findViewById(ViewIds.left);
            backButton.setBackgroundResource(DrawableRes.btn_back_2);

            titleText = (TextView) actionBarView.findViewById(ViewIds.text);
        } else {
            actionBarView = inflater.inflate(LayoutIds.actionbar_normal, container, false);

            backButton = (Button) actionBarView.findViewWithTag("BtnLeft");
            backButton.setText(layoutProperties.getProperty("BACK", ""));
            rightButton = (Button) actionBarView.findViewWithTag("BtnRight");
            rightButton.setVisibility(View.INVISIBLE);

            titleText = (TextView) actionBarView.findViewWithTag("Text");
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetLog.logWithTag("InvestSearch", layoutProperties.getProperty("BACK", ""));
                // Removes the top level. For example, with stacks [root, A, B] (len 3), B is
                // removed and A, at index 1, is redrawn. With only the root left (len 1), the
                // stacks empty and the fragment is popped.
                int len = codeStack.size();
                codeStack.remove(len - 1);
                nameStack.remove(len - 1);
                if ((len - 2) < 0) {
                    getFragmentManager().popBackStack();
                } else {
                    // Uses showProducts rather than pushProduct so the redrawn level is not pushed
                    // a second time.
                    showProducts(codeStack.get(len - 2), nameStack.get(len - 2));
                }
            }
        });

        titleText.setTextColor(Color.WHITE);
        titleText.setText(layoutProperties.getProperty("INVESTCALCULATING_PRODUCT_SERCH"));
        // Replaces the default home and title with the custom bar and clears its background.
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionBarView);

        View view = inflater.inflate(LayoutIds.fragment_invest_search, null);

        listView = (ListView) view.findViewById(ViewIds.content_listview);

        // Seeds the root level once. A rebuilt view keeps the existing stacks and shows the
        // current level.
        if (codeStack.isEmpty()) {
            codeStack.add(currentCodes);
            nameStack.add(currentNames);
        }
        productAdapter = new ProductAdapter(currentCodes, currentNames);
        listView.setAdapter(productAdapter);
        listView.setOnItemClickListener(this);

        if (CommonInfo.stockIndex == 3) {
            // Rows in this mode are set apart by alternating colours instead of dividers.
            listView.setDividerHeight(0);
        }

        return view;
    }

    /**
     * Adds a level to both stacks and then draws it.
     */
    public void pushProduct(String[] codeList, String[] nameList) {
        codeStack.add(codeList);
        nameStack.add(nameList);

        showProducts(codeList, nameList);
    }

    /**
     * Draws a level without touching the stacks. It depends on productAdapter already existing.
     */
    public void showProducts(String[] codeList, String[] nameList) {
        currentCodes = codeList;
        currentNames = nameList;

        // If the first code ends with "ZZ", the first entry is dropped from both arrays. For
        // example, codes {"xZZ","A","B"} become {"A","B"}, and the names shift the same way.
        // Because the stacks keep the full arrays, going back applies the strip again.
        if (currentCodes[0].endsWith("ZZ")) {
            String[] temCodes = new String[codeList.length - 1];
            String[] temNames = new String[nameList.length - 1];

            for (int i = 0; i < temCodes.length; i++) {
                temCodes[i] = codeList[i + 1];
                temNames[i] = nameList[i + 1];
            }

            currentCodes = temCodes;
            currentNames = temNames;
        }

        // setProducts only swaps the array references; notifyDataSetChanged makes the list redraw
        // from them.
        productAdapter.setProducts(currentCodes, currentNames);
        productAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // to further product selection, push the chosen product to stack
        // and show products in that category
        if (currentCodes[position].equals("01") || currentCodes[position].equals("02")) {
            // Lookup keys are the code plus a suffix; for example, "01" gives "01_Code" and
            // "01_Name".
            pushProduct(getStringArray2(currentCodes[position] + "_Code"),
                    getStringArray2(currentCodes[position] + "_Name"));
        } else {
            // prepare stock querying telegram
            if (currentCodes[position].startsWith("STK")) {
                // Builds the query range from the chosen STK code with the bounds 0 and 999. "S"
                // is the product type sent with it.
                String requestRange = requestSender.buildRangeDefault(currentCodes[position], 0, 999);

                String pType = "S";  // STK

                // The send result goes to handleResultCode straight away. The listener runs later,
                // when a reply or a disconnect arrives.
                handleResultCode(telegramPublisher.sendStockQuery(pType, requestRange, new Listener() {
                    @Override
                    public void onMessage(TelegramResponse response) {
                        /**
                         * success response
                         */
                        if (response.errorCode == 0
                                && response.errorCode == 0) {
                            final ArrayList<STKItem> STKItems =
                                    ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
                                            AppConfigHelper.copyAll(response.rawData)).items;

                            // Both arrays are sized to the item count and filled by the same
                            // index, so codes and names stay aligned. An empty result gives an
                            // empty level.
                            final String[] stockCodes = new String[STKItems.size()];
                            final String[] stockNames = new String[STKItems.size()];

                            for (int i = 0; i < STKItems.size(); i++) {
                                stockCodes[i] = STKItems.get(i).code;
                                stockNames[i] = STKItems.get(i).name;
                            }

                            // pushProduct changes the adapter and list, so it is posted to the UI
                            // thread. The arrays are final so that the Runnable can capture them.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pushProduct(stockCodes, stockNames);
                                    functionHost.dismissProgress();
                                }
                            });
                        } else {
                            /**
                             * fail response
                             */
                            ToastUtil.show(activity, response.message);
                            // The progress indicator is dismissed on failure too; the stacks are
                            // left unchanged.
                            functionHost.dismissProgress();
                        }
                    }

                    @Override
                    public void onDisconnect() {
                        // A disconnect shows the timeout text and dismisses progress, and the
                        // current level stays on screen.
                        ToastUtil.show(activity,
                                layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        functionHost.dismissProgress();
                    }
                }));
            } else {
                Bundle b = new Bundle();
                // The chosen code travels under "SelectedSTKId". The page is opened first, and
                // then onBackPressed leaves this screen.
                b.putString("SelectedSTKId", currentCodes[position]);
                functionHost.showPage(65536, b);

                activity.onBackPressed();
            }
        }
    }

    /**
     * Holds references to the arrays it is given; it copies nothing.
     */
    private class ProductAdapter extends BaseAdapter {
        String[] codes;
        String[] names;

        public ProductAdapter(String[] codes, String[] names) {
            this.codes = codes;
            this.names = names;
        }

        public void setProducts(String[] codes, String[] names) {
            this.codes = codes;
            this.names = names;
        }

        @Override
        public int getCount() {
            // The row count comes from names, while getView also reads codes at the same position,
            // so names must not be longer than codes.
            return names.length;
        }

        @Override
        public Object getItem(int position) {
            return names[position];
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0; clicks are resolved by position alone.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh 48dp-high row is built on every call, and convertView is not reused.
            FrameLayout layout = new FrameLayout(activity);
            layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(activity,
                    48)));

            TextView text = new TextView(activity);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            text.setTextColor(Color.WHITE);
            // Roots and STK categories show only the name. Other codes show "(code) name"; for
            // example, code "1234" with name "Foo" shows "(1234) Foo".
            if (codes[position].equals("01") || codes[position].equals("02") || codes[position].startsWith("STK")) {
                text.setText(names[position]);
            } else {
                text.setText("(" + codes[position] + ") " + names[position]);
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes raw pixels, whereas the row height and icon size go through dpToPx.
            params.setMargins(10, 5, 10, 5);
            params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            layout.addView(text, params);

            ImageView next = new ImageView(activity);
            next.setBackgroundResource(DrawableRes.icon_function_next);
            params = new FrameLayout.LayoutParams(DisplayUtil.dpToPx(activity, 16),
                    DisplayUtil.dpToPx(activity, 16));
            params.setMargins(10, 5, 10, 5);
            params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            layout.addView(next, params);

            if (CommonInfo.stockIndex == 3) {
                next.setVisibility(View.VISIBLE);
                // Position 0 gets rowColorEven, position 1 gets rowColorOdd, and so on
                // alternately. Outside mode 3, the arrow is removed and every row is black.
                if (position % 2 == 0) {
                    layout.setBackgroundColor(SkinUtility.getColor(ThemeColors.rowColorEven));
                } else {
                    layout.setBackgroundColor(SkinUtility.getColor(ThemeColors.rowColorOdd));
                }
            } else {
                next.setVisibility(View.GONE);
                layout.setBackgroundColor(Color.BLACK);
            }

            return layout;
        }
    }
}
