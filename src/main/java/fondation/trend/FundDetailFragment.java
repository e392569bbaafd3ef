/*
 * Shows one fund's detail screen: a header with name, date, price, price type and change, a pager
 * of five sub-pages, and a button that adds the fund to the user's custom list. onCreateView
 * builds the views and calls requestData, and the reply arrives in onQueryResult. That method
 * posts message 1 with the parsed header fields, or message 0 to retry when the reply is empty,
 * and dispatchMessage then fills the header and attaches the pager. Adding a fund sends the
 * extended list over the "braum" connection that onCreateView opens and onDestroyView removes. The
 * list is saved locally only when the server answers with code 00000, and addingFund blocks repeat
 * adds until the reply or disconnect arrives.
 */
package fondation.trend;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.net.Listener;
import app.net.NetworkManager;
import app.net.TelegramResponse;
import app.plugin.PluginRegistry;
import app.prefs2.EncryptedPreferences;
import app.telegram.TelegramLoginSender;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.function.fondation.FondationListHelper;
import com.drateto.variable.object.ListHolder;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoTabLayout;
import com.drateto.widget.DratetoViewPager;

import java.math.BigDecimal;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FundDetailFragment extends PagedDataFragment {

    private View rootView;
    private TextView titleText, dateText, priceText, priceTypeText, changeText;
    private ImageView addButton;
    private DratetoTabLayout tabLayout;
    private FundPagerAdapter pagerAdapter;
    private DratetoViewPager viewPager;
    /**
     * Set when a page is selected while the pager is still scrolling, so the tab icon update waits
     * until scrolling stops.
     */
    private boolean pageSettling = false;
    private boolean tabSmoothScroll = false;
    /**
     * Selected tab index; it survives each header refresh so the pager is restored to the same
     * page after setAdapter.
     */
    private int currentTab = 0;
    /**
     * Last scroll state reported by the pager; onPageSelected reads it to decide whether to update
     * now or defer.
     */
    private int scrollState = 0;
    /**
     * True from the add confirmation until the server reply, a disconnect, or a local rejection;
     * the add button ignores taps meanwhile.
     */
    private boolean addingFund = false;
    /**
     * Runs updateIconVisibility once per selection, only after the pager is idle. A swipe selects
     * the page mid-scroll, so the update waits for SCROLL_STATE_IDLE. A selection made while idle
     * updates at once.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int i) {
            pageSettling = true;
            currentTab = i;
            // No scroll in progress, so nothing will report idle later; update now and clear the
            // pending flag.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                pageSettling = false;
                tabLayout.updateIconVisibility(currentTab, tabSmoothScroll);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
            scrollState = arg0;
            // Completes a selection deferred by onPageSelected; plain scrolls without a selection
            // leave pageSettling false and do nothing here.
            if (arg0 == ViewPager.SCROLL_STATE_IDLE && pageSettling) {
                pageSettling = false;
                tabLayout.updateIconVisibility(currentTab, tabSmoothScroll);
            }
        }
    };
    /**
     * Message 0 is the delayed retry posted by onQueryResult on an empty reply; message 1 carries
     * the six header strings in the order onQueryResult fills them.
     */
    @Override
    void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // Up to five further requests are made while retryCount is below 5; after that
                // handleTimeout takes over.
                if(retryCount < 5) {
                    requestData();
                    retryCount++;
                } else {
                    handleTimeout();
                }
                break;
            case 1:
                String[] text = (String[]) msg.obj;
                titleText.setText( text[0]);
                dateText.setText("日期: " + text[1]);
                priceText.setText( text[2]);
                priceTypeText.setText(text[3]);
                String str = "";
                // A missing change shows "--" in white. Any other text[4] is parsed as a number to
                // choose arrow and colour: positive is red ▲, negative is green ▼, zero is yellow
                // ●.
                if (text[4].equals("--")) {
                    str += "--" + " ";
                    setChangeColor(Color.WHITE);
                }
                else {
                    if(Float.valueOf(text[4]) > 0) {
                        str += "▲ ";
                        setChangeColor(Color.RED);
                    }
                    else if(Float.valueOf(text[4]) < 0) {
                        str += "▼ ";
                        setChangeColor(Color.GREEN);
                    }
                    else {
                        str += "● ";
                        setChangeColor(Color.YELLOW);
                    }

                    // Absolute values are shown because the arrow already gives the sign; for
                    // example chg "-0.12" and chgp "-0.5" produce "▼ 0.12(0.5%)" in green. A
                    // missing percent alone becomes "(--%)".
                    BigDecimal a = new BigDecimal (text[4]);
                    BigDecimal b = text[5].equals("--") ? null : new BigDecimal (text[5]);
                    str += a.abs() + "(" + (b == null ? "--" : b.abs()) + "%)";
                }
                changeText.setText(str);
                // The pager is attached only after data arrives, so sub-pages are created once the
                // header is known.
                viewPager.setAdapter(pagerAdapter);
                tabLayout.setupWithViewPager(viewPager);
                viewPager.setCurrentItem(currentTab, false);
                // Clamps the remembered tab to the last index so the icon update receives a valid
                // position.
                if (currentTab > tabLayout.getTabCount() - 1)
                    currentTab = tabLayout.getTabCount() - 1;
                tabLayout.updateIconVisibility(currentTab, tabSmoothScroll);
                viewPager.addOnPageChangeListener(pageChangeListener);
                break;
        }
    }

    /**
     * Price and change share one colour so both follow the direction of the change.
     */
    private void setChangeColor(int color) {
        priceText.setTextColor(color);
        changeText.setTextColor(color);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fund code comes from the "Stk" argument; without arguments stockCode keeps whatever
        // value it already had.
        if (getArguments() != null)
            stockCode = getArguments().getString("Stk");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Opens the "braum" connection used later by addCustomFund; onDestroyView removes it
        // again.
        NetworkManager networkManager = NetworkManager.getInstance();
        if (!networkManager.isConnected("braum"))
            networkManager.connectServer("braum");

        View actionBar = inflater.inflate(LayoutRes.fondation_item_actionbar, container, false);
        ImageView backImg = actionBar.findViewById(ViewIds.title_img);
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) backImg.getLayoutParams();
        lp.setMargins(0, DisplayUtil.dpToPx(activity,5), 0, DisplayUtil.dpToPx(activity,5));
        // The action-bar image acts as back or menu, depending on the back stack; see
        // onTitleClicked.
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTitleClicked();
            }
        });
        titleText = actionBar.findViewById(ViewIds.title_txt);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity,15));
        titleText.setText("--");
        View line = actionBar.findViewById(ViewIds.shape);
        line.setVisibility(View.GONE);

        getActionBar().setCustomView(actionBar);

        rootView = inflater.inflate(LayoutRes.fundation_item_detail_frame, container, false);

        ConstraintLayout.LayoutParams titleLeftLp = (ConstraintLayout.LayoutParams)
                ((LinearLayout)rootView.findViewById(ViewIds.title_left)).getLayoutParams();
        titleLeftLp.bottomMargin = (int) DisplayUtil.dpToPxFloat(activity, 2);

        ConstraintLayout.LayoutParams titleRightLp = (ConstraintLayout.LayoutParams)
                ((LinearLayout)rootView.findViewById(ViewIds.title_right)).getLayoutParams();
        titleRightLp.leftMargin = (int) DisplayUtil.dpToPxFloat(activity, 8);
        titleRightLp.topMargin = (int) DisplayUtil.dpToPxFloat(activity, 6);
        priceText = rootView.findViewById(ViewIds.price);
        priceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPxFloat(activity, 21));
        priceText.setPadding(0, (int) DisplayUtil.dpToPxFloat(activity, 2), 0, 0);
        changeText = rootView.findViewById(ViewIds.price_percent);
        changeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPxFloat(activity, 14));

        priceTypeText = rootView.findViewById(ViewIds.priceType);
        priceTypeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPxFloat(activity, 13));
        dateText = rootView.findViewById(ViewIds.date);
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPxFloat(activity, 13));
        addButton = rootView.findViewById(ViewIds.add_img);
        lp = (ConstraintLayout.LayoutParams) addButton.getLayoutParams();
        lp.rightMargin = (int) DisplayUtil.dpToPxFloat(activity, 15);
        lp.width = DisplayUtil.dpToPx(activity,20);
        lp.height = DisplayUtil.dpToPx(activity,20);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while an earlier add is still waiting for its reply.
                if (addingFund)
                    return;
                final FondationListHelper.FondationDialog dialog = new FondationListHelper.FondationDialog(activity);
                dialog.setCanceledOnTouchOutside(false);
                Window window = dialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.gravity = Gravity.TOP;
                // Places the dialog near the top, 27% of the screen height down; for example a
                // 2000 px screen gives an offset of 540 px.
                lp.y = (int) (DisplayUtil.getScreenHeight(activity) * 0.27);
                dialog.setMessage("是否新增此檔基金至自選?");

                dialog.setButtonColor(1, Color.parseColor("#1C94C4"));
                // The left button confirms the add; the right button only closes the dialog.
                dialog.setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addingFund = true;
                        // The stored list is comma-separated codes; an empty stored list splits
                        // into a single empty string.
                        String  fondationList = FondationListHelper.getFondationList(activity),
                                list[] = fondationList.split(",");
                        // 如果自選中已經存在此檔基金(同一檔無法新增兩次)
                        if(Arrays.asList(list).contains(stockCode)) {
                            ToastUtil.show(activity,"自選已有該商品");
                            addingFund = false;
                        }
                        // 以json方式送出清單資料
                        else {
                            // Builds the list to send. A single empty entry is replaced by the
                            // code, otherwise the code is appended; for example "A,B" with code C
                            // gives [A, B, C].
                            String[] copy = new String[list.length + 1];
                            // 自選僅有一個元素且為空
                            if(list.length == 1 && list[0].equals("")) {
                                list[0] = stockCode;
                            }
                            else {
                                // Copies every old entry and puts the new code in the final slot,
                                // whose index equals the old length.
                                for (int i = 0; i < copy.length; i++) {
                                    if(i != list.length)
                                        copy[i] = list[i];
                                    else
                                        copy[i] = stockCode;
                                }
                                list = copy;
                            }
                            // The preferences object goes to addCustomFund, which writes the saved
                            // list only after the server accepts it.
                            EncryptedPreferences prefs = new EncryptedPreferences(activity);
                            prefs.initDefault();
                            addCustomFund(list, fondationList, prefs);
                        }
                        dialog.dismiss();
                    }
                });
                dialog.setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        tabLayout = rootView.findViewById(ViewIds.tab_layout);
        tabLayout.setTabTextSize(DisplayUtil.dpToPxFloat(activity,14));
        viewPager = rootView.findViewById(ViewIds.viewPage);
        // Behavior 0 is FragmentPagerAdapter's user-visible-hint mode; pages are children of this
        // fragment's child manager.
        pagerAdapter = new FundPagerAdapter(getChildFragmentManager(), 0);
        // Starts the first query; the header and pager stay as placeholders until message 1
        // arrives.
        requestData();
        return rootView;
    }

    @Override
    void onQueryResult(final ListHolder data) {
        String rawData = data.name;
        // A null reply schedules message 0 after 500 ms, which feeds the retry count in
        // dispatchMessage.
        if (rawData == null) {
            handler.sendEmptyMessageDelayed(0, 500);
            return;
        }
        // The header fields are read from the "root" object of the JSON reply; any absent key
        // becomes "--", which dispatchMessage treats as missing.
        JsonObject root = JsonParser.parseString(rawData).getAsJsonObject().getAsJsonObject("root");

        Message msg = new Message();
        msg.what = 1;
        String[] str = new String[6];
        str[0] = (root.get("n") == null ? "--" : root.get("n").getAsString());
        // Dashes in the date are turned into slashes, so "2020-01-02" would show as "2020/01/02".
        str[1] = (root.get("t") == null ? "--" :
                root.get("t").getAsString().replaceAll("-", "/"));
        str[2] = (root.get("d") == null ? "--" : root.get("d").getAsString());
        str[3] = (root.get("m") == null ? "--" : root.get("m").getAsString());
        str[4] = (root.get("chg") == null ? "--" : root.get("chg").getAsString());
        str[5] = (root.get("chgp") == null ? "--" : root.get("chgp").getAsString());
        msg.obj = str;
        handler.sendMessage(msg);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the connect in onCreateView so the connection lives only while this view
        // exists.
        if (NetworkManager.getInstance().hasSocket("braum"))
            NetworkManager.getInstance().removeServer("braum");
    }

    /**
     * Service name and request type are overrides of PagedDataFragment, which uses them for this
     * screen's data request.
     */
    @Override
    String getServiceName() {
        return "AFData";
    }

    @Override
    String getRequestType() {
        return "1";
    }

    /**
     * Five fixed tabs: two trend views, then fundamentals, holdings and dividends.
     */
    private class FundPagerAdapter extends FragmentPagerAdapter {
        String[] tabTitles = new String[] { "走勢","績效","基本","持股","配息"};

        private FragmentManager fragmentManager;
        public FundPagerAdapter(FragmentManager m, int behavior) {
            super(m, behavior);
            fragmentManager = m;
        }
        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are padded with a full-width space on each side.
            return "　" + tabTitles[position] + "　";
        }

        @Override
        public Fragment getItem(int position) {
            PagedDataFragment f = null;
            // The first two tabs share FondationTrendFragment and differ only by trend type, 1 for
            // position 0 and 2 for position 1.
            if (position == 0  || position == 1) {
                f = new FondationTrendFragment();
                ((FondationTrendFragment)f).setTrendType(position + 1);
            }
            else if (position == 2) {
                f = new FundamentalPage();
            }
            else if (position == 3) {
                f = new HoldingStockPage();
            }
            else if (position == 4) {
                f = new AnnualDividendPage();
            }
            // Every page gets the same fund code and the Composite and IsFirst flags set to true.
            f.setStockCode(stockCode);
            Bundle bundle = new Bundle();
            bundle.putBoolean("Composite", true);
            bundle.putBoolean("IsFirst", true);
            f.setArguments(bundle);
            return f;
        }
    }

    /**
     * With an empty back stack, or when configBundle marks this as the first view, the tap sends a
     * "Menu" event with Back false; otherwise it pops back to the previous fragment.
     */
    private void onTitleClicked() {
        if (getParentFragmentManager().getBackStackEntryCount() == 0) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("Back", false);
            sendEventManagerEvent("Menu", bundle);
        }
        else {
            if (configBundle.getBoolean("firstView", false)) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("Back", false);
                sendEventManagerEvent("Menu", bundle);
            }
            else {
                getParentFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Sends the full list, not just the new code, as {"list": [...]} with function number 154.
     */
    private void addCustomFund(String[] list, String fondationList, EncryptedPreferences prefs) {
        // The request is sent only when the connection is up. Otherwise only the in-flight flag is
        // cleared here.
        if(NetworkManager.getInstance().isConnected("braum")) {
            // A sole null entry is sent as an empty string.
            if(list.length == 1 && list[0] == null)
                list[0] = "";
            JSONObject obj = new JSONObject();
            JSONArray listArray = new JSONArray(Arrays.asList(list));
            try {
                obj.put("list", listArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reply and disconnect callbacks both clear addingFund, so another add can start.
            TelegramLoginSender.sendWithFsn(154, obj, TelegramLoginSender.currentTimestamp(), new Listener() {
                @Override
                public void onMessage(TelegramResponse response) {
                    JsonObject data = JsonParser.parseString(response.content).getAsJsonObject();
                    String  code = data.get("code") == null ? null : data.get("code").getAsString();
                    // 基金新增完成, 保存至自選清單
                    if(code != null && code.equals("00000")) {
                        // On success the stored list is rewritten under the plugin key plus
                        // "_FondationList". A one-entry list is stored as is, which happens only
                        // when the stored list was empty. Longer lists append just the last code
                        // to the old text.
                        String key = PluginRegistry.pluginCallbacks.getKeyInBid();
                        String newFund = "";
                        if(list.length == 1)
                            prefs.putString(key + "_FondationList", list[0]);
                        else {
                            // A blank old list, such as only spaces, is replaced by the new code
                            // rather than getting a leading comma.
                            if(fondationList.trim().length() != 0)
                                newFund += fondationList + "," + list[list.length - 1];
                            else
                                newFund += list[list.length - 1];
                            prefs.putString(key + "_FondationList", newFund);
                        }
                        ToastUtil.show(activity, "新增自選完成!");
                    }

                    // Any non-success reply shows the server's message when one is present.
                    if(!(code != null && code.equals("00000")) && data.get("message") != null)
                        ToastUtil.show(activity, data.get("message").getAsString());
                    addingFund = false;
                }

                // A disconnect clears the flag, and a toast is shown only while the fragment is
                // not paused.
                @Override
                public void onDisconnect() {
                    addingFund = false;
                    if(paused) return;
                    ToastUtil.show(activity, "無法連接伺服器");
                }
            });
        }
        else {
            // Without a connection nothing is sent and no message is shown.
            addingFund = false;
        }
    }
}
