/*
 * Shows a search box above a list of market categories and passes either the search text or the
 * chosen category to the host as a state bundle. onCreate builds a code-to-name Bundle from two
 * comma-separated string properties, or restores it from saved state. onCreateView reads a tab
 * configuration file and parses it against that mapping into per-tab lists of codes, then binds
 * MenuAdapter to one tab. The search button checks the trimmed text and calls
 * functionHost.loadState with a "FutureSearchFrame" event, and tapping a row sends
 * "FinanceListManagerForSSF" with that row's market code and name. When the carrier allows it, a
 * speech button launches the system recognizer, and speechHandler2 writes the first result into
 * the search box.
 */
package app.finance.list;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

import com.daltafen.R;
import com.drateto.function.ActionBarListPage;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.widget.DratetoEditText;

import app.navigation.InputValidator;
import app.navigation.StockAppUtils;
import app.auth.CarrierSession;
import app.prefs2.EncryptedPreferences;
import app.ui.colors.ThemeColors;

import java.util.ArrayList;

public class SearchFragment extends ActionBarListPage {

    private final boolean debugEnabled = false;
    /**
     * Holds the adapters built in onCreateView. The row click handler reads display names through
     * the first one.
     */
    private ArrayList<MenuAdapter> adapters;

    private EditText searchEdit2;
    private TextView errorText2;

    private String[] olderMenuNames2;
    private String[] olderFunctionIDs;
    /**
     * Maps each function ID to its display name. parseTabConfig keeps only codes found here with a
     * non-empty name, and MenuAdapter.getItem reads names through it. It is saved and restored
     * with the instance state.
     */
    private Bundle idNameMapping2;

    private String searchText = "";
    protected String[] tabNames2;
    /**
     * Index into tabMarketCodes used by the row click handler. It is 1 on first creation and
     * restored on recreation.
     */
    private int tabIndex = 0;
    /**
     * One inner list per configuration line, parallel to tabFunctionNames. It stays null until
     * parseTabConfig completes, so MenuAdapter.getCount reports 0 until then.
     */
    private ArrayList<ArrayList<String>> tabMarketCodes;
    private ArrayList<ArrayList<String>> tabFunctionNames;

    /**
     * Side length, in dp, of the square speech button.
     */
    private static int speakIconSize = 36;

    /**
     * Links onActivityResult back to the recognizer launch made in the speech button handler.
     */
    private final int SPEECH_REQUEST_CODE = 1001;
    private final int MSG_RESULT = 0;
    /**
     * Bound to the looper of the thread that constructs the fragment. It receives the recognizer
     * result posted by onActivityResult.
     */
    private Handler speechHandler2 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_RESULT:
                    // obj is null when the result intent had no EXTRA_RESULTS list. Setting the
                    // text fires the TextWatcher, which also clears any shown error.
                    if (msg.obj != null) {
                        ArrayList<String> voiceSearchResult = (ArrayList<String>) msg.obj;
                        searchEdit2.setText(voiceSearchResult.get(0));
                    } else {
                        ToastUtil.showToast(activity, layoutProperties.getProperty("SPEECH_TO_TEXT_ERROR"));
                    }
                    // Returning true marks MSG_RESULT as handled. Any other what value falls
                    // through to false.
                    return true;
            }
            return false;
        }
    });

    public SearchFragment() {
        super();
    }

    /**
     * Turns the file text into tab names and filtered code and name lists. For example,
     * "A=X1,X2\r\nB=Y1" gives tabs A and B. If only X1 and Y1 have non-empty names in
     * idNameMapping2, the result is tabMarketCodes [[X1],[Y1]].
     */
    private void parseTabConfig(String Data) {
        // Each CRLF-separated line describes one tab as name=code,code,...
        String[] Tabs = Data.split("\r\n");
        int count = Tabs.length;
        tabNames2 = new String[count];
        String[][] Filters = new String[count][];
        String[][] MarketCodes = new String[count][];

        try {
            for (int i = 0; i < count; i++) {
                // The text before the first '=' becomes the tab name, and the segment after it is
                // split on commas into codes.
                tabNames2[i] = Tabs[i].split("=")[0];
                ArrayList<String> category = new ArrayList<String>();
                Filters[i] = Tabs[i].split("=")[1].split(",");
                MarketCodes[i] = Tabs[i].split("=")[1].split(",");
            }
        } catch (Exception e) {
            tabNames2 = null;
            e.printStackTrace();
            return;
        }
        tabMarketCodes = new ArrayList<ArrayList<String>>();
        tabFunctionNames = new ArrayList<ArrayList<String>>();
        for (int i = 0; i < count; i++) {
            ArrayList<String> tab = new ArrayList<String>();
            ArrayList<String> funName = new ArrayList<String>();
            for (int j = 0; j < MarketCodes[i].length; j++) {
                // Drops codes with no mapping or an empty name, so getItem never needs to handle a
                // missing name.
                if (MarketCodes[i][j] != null && idNameMapping2.containsKey(MarketCodes[i][j]) && !idNameMapping2.getString(MarketCodes[i][j]).isEmpty()) {
                    tab.add(MarketCodes[i][j]);
                    funName.add(idNameMapping2.getString(MarketCodes[i][j]));
                }
            }
            // Lists are added even when empty, so list positions stay aligned with tabNames2.
            tabMarketCodes.add(tab);
            tabFunctionNames.add(funName);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The parsed tab lists are not stored; onCreateView rebuilds them from the file.
        super.onSaveInstanceState(outState);
        outState.putStringArray("olderFunctionIDs", olderFunctionIDs);
        outState.putStringArray("olderMenuNames", olderMenuNames2);
        outState.putBundle("idNameMapping", idNameMapping2);
        outState.putInt("tabIndex", tabIndex);
        outState.putStringArray("tabNames", tabNames2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for any other request code are ignored.
        if (requestCode == SPEECH_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<String> keywords = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // The keywords are posted as MSG_RESULT, and speechHandler2 applies them on a
                // later loop pass.
                Message msg = Message.obtain();
                msg.what = MSG_RESULT;
                msg.obj = keywords;
                speechHandler2.sendMessage(msg);
            } else {
                ToastUtil.showToast(activity, layoutProperties.getProperty("SPEECH_TO_TEXT_ERROR"));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // The name list needs at least as many comma-separated entries as the code list, or
            // the loop below throws.
            olderFunctionIDs = stringProperties.getProperty("03_Code").split(",");
            olderMenuNames2 = stringProperties.getProperty("03_Name").split(",");
            int size = olderFunctionIDs.length;
            // build id and name mapping
            idNameMapping2 = new Bundle();
            for (int j = 0; j < size; j++) {
                // If a code appears twice, the later name replaces the earlier one.
                idNameMapping2.putString(olderFunctionIDs[j], olderMenuNames2[j]);
            }

            EncryptedPreferences preferences2 = new EncryptedPreferences(activity);
            preferences2.initDefault();
            // On first creation this matches the setIndex(1) in onCreateView, so click lookups use
            // the tab the list shows.
            tabIndex = 1;
        } else {
            // Restores what onSaveInstanceState stored, so the mapping is not rebuilt from
            // properties.
            olderFunctionIDs = savedInstanceState.getStringArray("olderFunctionIDs");
            olderMenuNames2 = savedInstanceState.getStringArray("olderMenuNames");
            idNameMapping2 = savedInstanceState.getBundle("idNameMapping");
            tabIndex = savedInstanceState.getInt("tabIndex");
            tabNames2 = savedInstanceState.getStringArray("tabNames");
        }
    }

    /**
     * Runs after onCreate, which it relies on: parseTabConfig reads idNameMapping2.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 讀檔
        String cateRaw = null;
        String fileName = "common_FUTCATN.txt";
        byte[] cateData = AppConfigHelper.readFileBytes(activity, fileName);
        // If the file is missing or conversion fails, parsing is skipped. tabMarketCodes then
        // stays null and the list shows no rows.
        if (cateData != null) {
            try {

                // Conversion errors are swallowed and leave cateRaw null.
                cateRaw = StockAppUtils.bytesToString(cateData);
            } catch (Exception e1) {
            }
            // 執行解析
            if (cateRaw != null) {
                parseTabConfig(cateRaw);
            }
        }

        // A fresh adapter list is made each time the view is created.
        adapters = new ArrayList<MenuAdapter>();
        rootView = inflater.inflate(R.layout.csc_ssf_fragment_list, container, false);

        rootView.findViewById(R.id.upper_search_layout).setVisibility(View.VISIBLE);

        errorText2 = (TextView) rootView.findViewById(R.id.error_text);
        // Sizes in this method go through DisplayUtil.dpToPx and are applied in pixel units.
        errorText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));

        searchEdit2 = (DratetoEditText) rootView.findViewById(R.id.search_edittext);
        searchEdit2.setHint(layoutProperties.getProperty("SEARCH_HINT", ""));
        searchEdit2.setText("");
        searchEdit2.setSingleLine();
        searchEdit2.getLayoutParams().height = DisplayUtil.dpToPx(activity, 36);
        // On the first edit after a failed check, the error text is hidden and the normal colour
        // restored. The visibility test stops this from repeating on every keystroke.
        searchEdit2.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (errorText2.getVisibility() == View.VISIBLE) {
                    errorText2.setVisibility(View.GONE);
                    searchEdit2.setTextColor(SkinUtility.getSkinColor(ThemeColors.normalTextColor));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ((Button) rootView.findViewById(R.id.search_btn)).getLayoutParams().height = DisplayUtil.dpToPx(activity, 36);
        ((Button) rootView.findViewById(R.id.search_btn)).setBackgroundResource(SkinUtility.getSkinColor(ThemeColors.searchButtonBackground));
        // The label is fitted to a fifth of the screen width at 16dp.
        DisplayUtil.setAutoFitButtonText((Button) rootView.findViewById(R.id.search_btn), layoutProperties.getProperty("SEARCH", ""),
                (int) (DisplayUtil.getScreenWidth(activity) / 5.0F),
                DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColors.buttonTextColor));


        ((Button) rootView.findViewById(R.id.search_btn)).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                StockAppUtils.hideKeyboard(activity, v);
                // Whitespace-only input counts as empty and gets the prompt toast instead.
                if (searchEdit2.getText().toString().trim().length() > 0) {
                    // The pattern and rule come from string properties. On failure the text turns
                    // to the error colour and the error line shows until the next edit.
                    if (!InputValidator.isValid(
                            searchEdit2.getText().toString().trim(),
                            stringProperties
                                    .getProperty("KEY_IN_RULE3"),
                            stringProperties
                                    .getProperty("INPUT_RULE3"))) {
                        searchEdit2.setTextColor(SkinUtility.getSkinColor(ThemeColors.errorTextColor));
                        errorText2.setVisibility(View.VISIBLE);
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType",
                            "EventManager");
                    bundle.putString("FunctionEvent",
                            "FutureSearchFrame");
                    Bundle configToDetail = new Bundle();
                    // The trimmed query travels under key "in" inside the Config bundle.
                    configToDetail.putString(
                            "in",
                            searchEdit2.getText().toString().trim());
                    bundle.putBundle(
                            "Config",
                            configToDetail);
                    // Hands control to the host, which switches to the requested state.
                    functionHost.loadState(bundle);
                } else {
                    ToastUtil.makeToast(activity,
                            layoutProperties.getProperty("PROMPT_INPOUT_PRODUCT_INFO")).show();
                }
            }
        });
        // 語音辨識
        if (AppConfigHelper.canRecognizeSpeech(activity, CarrierSession.getCarrierName())) {
            // The speech button is only set up when canRecognizeSpeech allows it for the current
            // carrier. Otherwise only the text size changes.
            ImageButton speechBtn2 = (ImageButton) rootView.findViewById(R.id.speak_now);
            speechBtn2.setBackgroundResource(SkinUtility.getSkinColor(ThemeColors.speechButtonBackground));
            // The chained assignment makes the button square.
            speechBtn2.getLayoutParams().height = speechBtn2.getLayoutParams().width = DisplayUtil.dpToPx(activity, speakIconSize);
            speechBtn2.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    try {
                        // The box is cleared only after the launch succeeds. If no recognizer
                        // activity exists, the toast shows and the typed text is kept.
                        startActivityForResult(intent, SPEECH_REQUEST_CODE);
                        searchEdit2.setText("");
                    } catch (ActivityNotFoundException e) {
                        ToastUtil.showToast(activity,
                                layoutProperties.getProperty("DIVICE_NOT_SUPPORT_SPEECH_TO_TEXT"));
                    }
                }
            });
            speechBtn2.setVisibility(View.VISIBLE);
            // With speech enabled, search text is 14dp instead of 16dp.
            searchEdit2.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 14));
            searchEdit2.setPrivateImeOptions("nm");
        } else {
            searchEdit2.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));
        }

        ListView menu = (ListView) rootView.findViewById(R.id.listView);
        // A transparent cache hint and zero-height dividers.
        menu.setCacheColorHint(0x00000000);
        menu.setDividerHeight(0);

        MenuAdapter currentAdapter = new MenuAdapter();
        // The adapter always shows tab 1's codes.
        currentAdapter.setIndex(1);

        adapters.add(currentAdapter);

        menu.setAdapter(currentAdapter);

        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType",
                        "EventManager");
                Bundle config = new Bundle();
                // The market code comes from the tabIndex tab at the tapped position, and the name
                // from adapters.get(0), the adapter bound above.
                config.putString("MarketType", tabMarketCodes.get(tabIndex).get(position));
                config.putString("FunctionName", (String) adapters.get(0).getItem(position));
                config.putBoolean("StockFuturesTag", true);

                bundle.putString("FunctionEvent",
                        "FinanceListManagerForSSF");
                bundle.putBundle("Config", config);
                functionHost.loadState(bundle);
            }
        });
        menu.setContentDescription("ListView");
        return rootView;
    }

    /**
     * Exposes one tab's filtered codes, chosen by index. Items are display names looked up through
     * idNameMapping2.
     */
    protected class MenuAdapter extends BaseAdapter {
        private int index;

        public MenuAdapter() {
            index = 0;
        }

        public void setIndex(int i) {
            index = i;
        }

        @Override
        public int getCount() {
            // Before a successful parse there are no rows.
            if (tabMarketCodes == null)
                return 0;
            return (tabMarketCodes.get(index)).size();
        }

        @Override
        public Object getItem(int arg0) {
            // Converts the code at the given position to its display name. parseTabConfig ensures
            // every listed code has one.
            return idNameMapping2.getString((tabMarketCodes.get(index)).get(arg0));
        }

        @Override
        public long getItemId(int arg0) {
            // The position doubles as the row ID.
            return arg0;
        }

        @Override
        public View getView(int position, View v, ViewGroup arg2) {
            ViewHolder mViewHolder;
            // New rows are inflated and styled once, and their views cached in a ViewHolder tag.
            // Recycled rows reuse that holder.
            if (v == null) {
                mViewHolder = new ViewHolder();
                v = activity
                        .getLayoutInflater().inflate(R.layout.item_menu_common_v4,
                                arg2, false);
                v.setLayoutParams(new ListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(activity, 48)));
                mViewHolder.label = (TextView) v.findViewById(R.id.item);
                mViewHolder.label.setTextColor(SkinUtility.getSkinColor(ThemeColors.normalTextColor));
                mViewHolder.arrow = (ImageView) v.findViewById(R.id.arrow);
                mViewHolder.arrow.getLayoutParams().height = DisplayUtil.dpToPx(activity, 16);
                mViewHolder.arrow.getLayoutParams().width = DisplayUtil.dpToPx(activity, 16);
                // The arrow is hidden on every row.
                mViewHolder.arrow.setVisibility(View.GONE);
                v.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) v.getTag();
            }

            v.setVisibility(View.VISIBLE);

            // Clearing first means a recycled row starts blank before the new name is fitted.
            mViewHolder.label.setText("");
            // The name is fitted to half the screen width minus 10dp, at the list_font_size
            // resource in dp.
            DisplayUtil.setAutoFitText(mViewHolder.label, (String) getItem(position),
                    (int) (DisplayUtil.getScreenWidth(activity) / 2.0F - DisplayUtil.dpToPx(activity, 10)),
                    DisplayUtil.dpToPx(activity, getResources().getInteger(R.integer.list_font_size)));
            mViewHolder.label.setContentDescription((String) getItem(position));
            mViewHolder.label.setBackgroundColor(Color.LTGRAY);
            // This replaces the 48dp height set at inflation with wrap-content height.
            v.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));

            return v;
        }
    }

    /**
     * Caches a row's label and arrow views so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView label;
        ImageView arrow;
    }
}
