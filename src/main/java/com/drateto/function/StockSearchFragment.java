/*
 * Shows a product search screen with a text field, a search button, an optional speech input
 * button and a two-column grid of matches. onCreate reads the starting keyword and market type
 * from the config bundle. onCreateView builds the action bar and widgets, then runs doSearch once
 * with that keyword. doSearch clears the grid and sends a query through PublishTelegram; its
 * listener parses a successful reply into quoteResult and posts MSG_SEARCH_DONE, whose handler
 * either refreshes the grid or shows a message frame. Speech results return through
 * onActivityResult and the same handler, and tapping a grid cell hands the whole result list and
 * the tapped position to the host.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.QuoteListResult;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;

import app.ui.colors.ThemeColors;
import app.auth.CarrierSession;
import app.navigation.InputValidator;
import app.navigation.StockAppUtils;
import app.net.Listener;
import app.net.TelegramResponse;
import app.telegram.QueryBuilder;

import java.util.ArrayList;

public class StockSearchFragment extends BaseStockFragment {

    /**
     * Static, so every instance shares it; it is converted to pixels for the search field height,
     * the search button height and both sides of the speech button.
     */
    private static int searchHeightDp = 36; // dp
    /**
     * Matched in onActivityResult so that only results from the speech recognizer started here are
     * read.
     */
    private final int REQUEST_SPEECH = 1001;// 語音輸入回值

    /**
     * Codes read by the handler below; MSG_EMPTY_INPUT runs its own toast and then continues into
     * the MSG_SEARCH_DONE branch.
     */
    private final int MSG_EMPTY_INPUT = 6;
    private final int MSG_SEARCH_DONE = 7;
    private final int MSG_SPEECH_RESULT = 12;

    /**
     * Result area; showMessage5 adds a message frame to it and the MSG_SEARCH_DONE branch removes
     * that frame again.
     */
    private LinearLayout downLayout = null;
    private DratetoEditText searchEdit;
    /**
     * Set in onCreateView to a tenth of the screen height and used as the row height of each newly
     * inflated grid cell.
     */
    private int itemHeight; // 搜尋結果 item 的高度
    private String marketType;
    /**
     * Starts as the config bundle value, is overwritten with the trimmed field text on each button
     * press, and is what doSearch sends.
     */
    private String keyword;
    /**
     * Shared by the network listener, the handler, the adapter and the item click; a parsed reply
     * replaces the whole object.
     */
    private QuoteListResult quoteResult;
    private ResultAdapter adapter;
    private boolean searchPending = false;
    /**
     * Non-null only while a message frame is attached to downLayout, which lets later calls remove
     * it.
     */
    private FrameLayout messageFrame = null;

    /**
     * The network listener posts MSG_SEARCH_DONE here instead of changing views itself, so grid
     * and frame updates run on this handler's looper thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_EMPTY_INPUT:
                    Toast.makeText(activity, layoutProperties.getProperty("PROMPT_INPOUT_PRODUCT_INFO"),
                            Toast.LENGTH_SHORT).show();
                    // After the toast, the result state is drawn again: an earlier result is
                    // refreshed, otherwise the no-result frame is shown.
                    functionHost.dismissProgress();
                    // falls through to show the current result state
                case MSG_SEARCH_DONE:
                    // A non-null item list counts as a result even when it is empty, so zero
                    // matches give an empty grid rather than the message frame.
                    if (quoteResult != null && quoteResult.items != null) {
                        if (downLayout != null && messageFrame != null) {
                            downLayout.removeView(messageFrame);
                            messageFrame = null;
                        }
                        // The adapter reads quoteResult on each call, so this is enough to show
                        // the newly parsed items.
                        adapter.notifyDataSetChanged();
                        functionHost.dismissProgress();
                    } else {
                        // The quoted text is the fallback when the layout properties have no entry
                        // for this key.
                        showMessage5(layoutProperties.getProperty("TYPE_QUOTE_FRAME_NO_SEARCH_ITEM", "無搜尋結果"));
                        functionHost.dismissProgress();
                    }
                    break;
                case MSG_SPEECH_RESULT:
                    // obj is the EXTRA_RESULTS list sent from onActivityResult; the recognizer
                    // orders candidates by confidence, so entry 0 is the best match.
                    if (msg.obj != null) {
                        ArrayList<String> speech = (ArrayList<String>) msg.obj;
                        searchEdit.setText(speech.get(0));
                    } else {
                        ToastUtil.showMessage(activity, layoutProperties.getProperty("SPEECH_TO_TEXT_ERROR"));
                    }
                    functionHost.dismissProgress();
                    // Returning false lets Handler.handleMessage run as well, while the search
                    // branches return true to mark the message handled.
                    return false;
                default:
                    functionHost.dismissProgress();
                    return false;
            }
            return true;
        }
    });

    /**
     * Replaces the grid area with a full-size black frame holding one centered white text line
     * fitted to the screen width; a null message leaves the screen unchanged.
     */
    private void showMessage5(String msg) {
        if (msg == null) {
            return;
        }

        if (downLayout != null) {
            // When the adapter has rows, the child at index 1 of downLayout is removed before the
            // frame is added.
            if (adapter != null && adapter.getCount() > 0) {
                downLayout.removeViewAt(1);
            }
            // Drops any earlier frame so only one message frame is ever attached.
            if (messageFrame != null) {
                downLayout.removeView(messageFrame);
            }
        }

        FrameLayout.LayoutParams mainLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout frameLayout = new FrameLayout(activity);
        frameLayout.setBackgroundColor(Color.BLACK);
        frameLayout.setLayoutParams(mainLayoutParams);

        TextView v = new TextView(activity);
        android.widget.FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        v.setLayoutParams(p);
        v.setGravity(Gravity.CENTER);
        float width = DisplayUtil.getScreenWidth(activity);
        float fontsize = DisplayUtil.dpToPx(activity, 16);
        DisplayUtil.setAutoFitText(v, msg, (int) width, fontsize, Color.WHITE);
        frameLayout.addView(v, mainLayoutParams);

        // Makes downLayout fill its parent so the black frame covers the whole result area.
        downLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        // Remembered so that the MSG_SEARCH_DONE branch can remove this frame once items arrive.
        messageFrame = frameLayout;
        downLayout.addView(frameLayout);
    }

    /**
     * Reads quoteResult live on every call, so replacing that field and calling
     * notifyDataSetChanged is all a refresh needs; getCount is 0 while there is no result or no
     * item list.
     */
    private class ResultAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (quoteResult != null && quoteResult.items != null) {
                return quoteResult.items.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            // Returns the item name, not the item object.
            return quoteResult.items.get(position).name;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // Recycled views are reused as they are; only newly inflated cells get the itemHeight
            // row size.
            if (convertView == null) {
                LayoutInflater inflater = activity
                        .getLayoutInflater();
                view = inflater.inflate(LayoutRes.item_menu_common, parent, false);
                view.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
            } else {
                view = convertView;
            }

            DratetoTextView tv = (DratetoTextView) view.findViewById(ViewIds.item);
            // The text view is fixed at 36 dp tall whatever itemHeight is.
            tv.getLayoutParams().height = DisplayUtil.dpToPx(activity, 36);
            tv.setTextColor(Color.BLACK);
            tv.setBackgroundColor(Color.LTGRAY);
            tv.setGravity(Gravity.CENTER);
            // The integer resource is converted to pixels and then passed to setTextSize, which
            // reads a plain float as sp; dividing by 1 only makes it a float.
            tv.setTextSize(DisplayUtil.dpToPx(activity, getResources()
                    .getInteger(ResourceIntegers.list_font_size)) / (float) 1);
            tv.setText(quoteResult.items.get(position).name);
            // The tag joins code and name with an underscore, so code "A1" and name "B" give
            // "A1_B".
            tv.setTag(quoteResult.items.get(position).code + "_" + quoteResult.items.get(position).name);

            tv.invalidate();

            return view;
        }
    }

    /**
     * Needs keyword to be non-null; a non-empty keyword clears the field and the shown items
     * before sending, so stale matches disappear while loading.
     */
    private void doSearch() {
        if (keyword.length() > 0) {
            searchEdit.setText("");
            if (quoteResult == null) {
                quoteResult = new QuoteListResult();
            }
            if (quoteResult.items != null) {
                quoteResult.items.clear();
                // Only runs when an item list exists, so the first search skips the refresh.
                adapter.notifyDataSetChanged();
            }

            functionHost.showLoading();

            // The query joins the keyword, the fixed arguments and the market type read in
            // onCreate.
            String queryStr = QueryBuilder.getInstance().buildQueryDefault(keyword, "0123", 0, marketType);
            // The call's return value goes to handleResultCode at once, while the reply comes
            // later through the listener.
            handleResultCode(PublishTelegram.getInstance().sendStockQuery("S", queryStr, new Listener() {
                @Override
                public void onDisconnect() {
                    // A disconnect only shows a timeout toast and hides the progress; quoteResult
                    // stays cleared.
                    ToastUtil.showMessage(
                            activity,
                            layoutProperties
                                    .getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                    functionHost.dismissProgress();
                }

                @Override
                public void onMessage(TelegramResponse response) {
                    // Only a reply with both codes at zero is parsed; any other reply shows the
                    // server's message and ends the loading state.
                    if (response.errorCode == 0 && response.resultCode == 0) {
                        if (quoteResult == null) {
                            quoteResult = new QuoteListResult();
                        }
                        // The parsed object replaces quoteResult; the grid is refreshed later by
                        // the MSG_SEARCH_DONE message, not here.
                        quoteResult = ParserTelegram.parseQuoteListResult(AppConfigHelper.copyAll(response.rawData));
                        handler.sendEmptyMessage(MSG_SEARCH_DONE);
                    } else {
                        ToastUtil.showMessage(activity, response.message);
                        functionHost.dismissProgress();
                    }
                }
            }));
        } else {
            // An empty keyword sends nothing and leaves the current results and loading state as
            // they are.
            ToastUtil.createMessage(activity,
                    layoutProperties.getProperty("PROMPT_INPOUT_PRODUCT_INFO"))
                    .show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are left to the super call.
        if (requestCode == REQUEST_SPEECH) {
            // Cancelling the recognizer or getting no data yields the error toast instead of
            // filling the field.
            if (resultCode == Activity.RESULT_OK && data != null) {
                // 語音辨識
                ArrayList<String> text = data
                        .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // The list goes through the handler, whose branch sets the field text and also
                // dismisses the progress.
                Message msg = Message.obtain();
                msg.what = MSG_SPEECH_RESULT;
                msg.obj = text;
                handler.sendMessage(msg);
            } else {
                ToastUtil.showMessage(activity,
                        layoutProperties.getProperty("SPEECH_TO_TEXT_ERROR"));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loaded here because onCreateView and every handler branch read these properties.
        layoutProperties = AppConfigHelper.getLayoutProperties(activity);
        stringProperties = AppConfigHelper.getStringProperties(activity);

        // keyword and marketType come from the caller's config bundle; onCreateView, which runs
        // after this, uses marketType with equals and runs doSearch with keyword.
        keyword = configBundle.getString("in");
        marketType = configBundle.getString("MarketType");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // w holds the screen height despite its name; a 1920 px screen gives an itemHeight of 192
        // px.
        float w = DisplayUtil.getScreenHeight(activity);
        itemHeight = (int) (w / 10.0F);

        View rootView = inflater.inflate(LayoutRes.fragment_menu_common,
                container, false);

        StockAppUtils.hideKeyboard(activity, rootView);

        downLayout = (LinearLayout) rootView.findViewById(ViewIds.down);

        View menuView;
        View backText;
        TextView backTextTV = null;
        DratetoTextView backTextConTV = null;

        // Style 3 uses the v2 bar with a plain TextView title, other styles use the simple bar
        // with a DratetoTextView title; only the matching title field is set, and the title
        // branches below test the same condition.
        if (CommonInfo.uiStyle == 3) {
            menuView = inflater.inflate(
                    LayoutRes.actionbar_normal_v2,
                    container, false);

            backText = menuView.findViewById(ViewIds.left);
            backText.setBackgroundResource(DrawableRes.btn_back_2);

            backTextTV = (TextView) menuView.findViewById(ViewIds.text);
            backTextTV.setTextColor(Color.WHITE);
        } else {
            menuView = inflater.inflate(
                    LayoutRes.actionbar_style_simple,
                    container, false);

            backText = menuView.findViewById(ViewIds.actionbar_left);
            ((DratetoActionBarButton) backText).setText(layoutProperties.getProperty("BACK", ""));

            backTextConTV = (DratetoTextView) menuView.findViewById(ViewIds.actionbar_title);
            backTextConTV.setTextSize(DisplayUtil.dpToPx(activity, 20));
            backTextConTV.setGravity(Gravity.CENTER);
        }

        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back pops this fragment off the parent fragment manager's back stack.
                getParentFragmentManager().popBackStack();
            }
        });

        // Market type "03" gets the future title; any other value gets the option title.
        if (marketType.equals("03")) {
            if (CommonInfo.uiStyle == 3) {
                backTextTV.setText(layoutProperties.getProperty("FUTURE_TITLE", ""));
            } else {
                backTextConTV.setText(layoutProperties.getProperty("FUTURE_TITLE", ""));
            }
        } else {
            if (CommonInfo.uiStyle == 3) {
                backTextTV.setText(layoutProperties.getProperty("OPTION_TITLE", ""));
            } else {
                backTextConTV.setText(layoutProperties.getProperty("OPTION_TITLE", ""));
            }
        }

        // 16 is ActionBar.DISPLAY_SHOW_CUSTOM, so the bar shows the custom view set on the next
        // line.
        getActionBar().setDisplayOptions(16);
        getActionBar().setCustomView(menuView);

        // search widget
        rootView.findViewById(ViewIds.upper_search_layout).setVisibility(View.VISIBLE);

        searchEdit = (DratetoEditText) rootView
                .findViewById(ViewIds.search_edittext);
        searchEdit.setHint(layoutProperties.getProperty("SEARCH_HINT", ""));
        searchEdit.setText("");
        searchEdit.setSingleLine();
        searchEdit.getLayoutParams().height = DisplayUtil.dpToPx(activity,
                searchHeightDp);

        final TextView errorText = (TextView) rootView.findViewById(ViewIds.error_text);
        // The first edit after a failed validation hides the error text and restores the normal
        // field colour.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (errorText.getVisibility() == View.VISIBLE) {
                    errorText.setVisibility(View.GONE);
                    searchEdit.setTextColor(SkinUtility
                            .resolveAttribute(ThemeColors.editTextColor));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // button widget
        ((Button) rootView.findViewById(ViewIds.search_btn)).getLayoutParams().height = DisplayUtil
                .dpToPx(activity, searchHeightDp);

        ((Button) rootView.findViewById(ViewIds.search_btn))
                .setBackgroundResource(SkinUtility
                        .resolveAttribute(ThemeColors.buttonBackground));

        // The button label is fitted into a fifth of the screen width, starting from a 16 dp font.
        DisplayUtil.setAutoFitText(
                (Button) rootView.findViewById(ViewIds.search_btn),
                layoutProperties.getProperty("SEARCH", ""),// 搜尋
                (int) (DisplayUtil.getScreenWidth(activity) / 5.0F), DisplayUtil
                        .dpToPx(activity, 16), SkinUtility
                        .resolveAttribute(ThemeColors.buttonTextColor));

        ((Button) rootView.findViewById(ViewIds.search_btn))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StockAppUtils.hideKeyboard(activity, v);
                        // keyword is replaced even when the new text later fails validation.
                        keyword = searchEdit.getText().toString().trim();

                        if (keyword.length() > 0) {
                            // The input is checked against rule strings from stringProperties; a
                            // failure colours the text as an error and shows the error line
                            // without sending a query.
                            if (InputValidator.isValid(keyword,
                                    stringProperties
                                            .getProperty("KEY_IN_RULE3"),
                                    stringProperties
                                            .getProperty("INPUT_RULE3"))) {
                                doSearch();
                            } else {
                                searchEdit.setTextColor(SkinUtility
                                        .resolveAttribute(ThemeColors.errorTextColor));
                                errorText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Empty input goes through the handler: a prompt toast, then the
                            // MSG_SEARCH_DONE branch redraws the current state.
                            handler.sendEmptyMessage(MSG_EMPTY_INPUT);
                        }
                    }
                });

        // speech input widget
        if (AppConfigHelper.isSpeechInputEnabled(activity, CarrierSession
                .getCarrierName())) {
            // The speech button is only set up and made visible when speech input is enabled for
            // the current carrier.
            ImageButton speech = (ImageButton) rootView
                    .findViewById(ViewIds.speak_now);
            speech.setBackgroundResource(SkinUtility
                    .resolveAttribute(ThemeColors.buttonBackground));
            speech.getLayoutParams().height = speech.getLayoutParams().width = DisplayUtil
                    .dpToPx(activity, searchHeightDp);
            speech.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    i.putExtra(
                            RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    try {
                        // When no app handles the recognize intent, the exception is caught and a
                        // toast is shown; the field is cleared only after a successful launch.
                        startActivityForResult(i, REQUEST_SPEECH);
                        searchEdit.setText("");
                    } catch (ActivityNotFoundException e) {
                        ToastUtil
                                .showMessage(activity,
                                        layoutProperties
                                                .getProperty("DIVICE_NOT_SUPPORT_SPEECH_TO_TEXT"));
                    }
                }
            });

            speech.setVisibility(View.VISIBLE);
            // The field uses 14 dp text when the speech button shares its row and 16 dp otherwise.
            searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            searchEdit.setPrivateImeOptions("nm");

        } else {
            searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        }

        // list
        GridView listview = (GridView) rootView
                .findViewById(ViewIds.content);
        listview.setAdapter(adapter = new ResultAdapter());
        listview.setCacheColorHint(0x00000000);
        // Two columns, so ten matches fill five rows.
        listview.setNumColumns(2);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 進到股票明細
                Bundle b = new Bundle();
                b.putString("FunctionType", "EventManager");
                b.putString("FunctionEvent", "StockDetail");

                Bundle config = new Bundle();
                // The whole item list and the tapped position are passed so the detail state gets
                // every match, not just the tapped one.
                config.putParcelableArrayList("ItemSet", quoteResult.items);
                config.putInt("ItemPosition", position);
                b.putBundle("Config", config);

                functionHost.loadState(b);
            }
        });

        // Runs the first search with the keyword from the config bundle; an empty keyword only
        // shows the prompt toast.
        doSearch();

        return rootView;
    }

}
