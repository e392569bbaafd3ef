/*
 * Drives a US quote screen with two parts: a menu of quote categories that can drill one level
 * down, and a keyword search whose matches appear in a two-column grid with page buttons. Menu
 * lists come from string properties as parallel code and name arrays. Tapping a category at the
 * root swaps in that category's sub-list, while other taps hand a Bundle to
 * functionHost.loadState. The search reply, timeouts, empty input and speech results all arrive as
 * messages to messageHandler, which updates the views. Subclasses supply the menu layouts and the
 * look of each menu row through the abstract hooks.
 */
package com.drateto.function;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drateto.telegram.kotlin.subbrokerage.SubBrokerageManager;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.QuoteListResult;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;
import java.util.Arrays;

import app.navigation.StockAppUtils;
import app.navigation.InputValidator;
import app.telegram.QueryBuilder;
import theme.ThemeColor;
import app.auth.CarrierSession;
import app.net.Listener;
import app.net.TelegramResponse;

public abstract class BaseTypeQuoteFragment2 extends BaseStockFragment {
   /**
    * Message codes, each matching a case in messageHandler: 0 rebuilds the sub menu, 1 rebuilds
    * the root menu, 2 shows a quote result, 3 shows a timeout, 4 prompts for an empty keyword and
    * 5 delivers a speech result.
    */
   protected final int msgBuildSubLayout = 0;
   protected final int msgBuildRootLayout = 1;
   protected final int msgQuoteData = 2;
   protected final int msgTimeout = 3;
   private final int msgEmptyKeyword = 4;
   private final int msgSpeechResult = 5;
   private final int layerRoot = 1;
   /**
    * Menu depth: 1 is the root list built from the US_Code and US_Name properties, and 2 is the
    * sub-list of category 11, 12 or 13. It selects which layout onCreateView builds and what the
    * back key does.
    */
   protected int currentLayer = 1;
   protected String currentFunctionId = "US";
   /**
    * Parallel arrays read by list position: functionIds[i] decides what a tap on row i does and
    * functionNames[i] is that row's label. Both are replaced whenever the menu level changes.
    */
   protected String[] functionIds;
   protected String[] functionNames;
   private LayoutInflater layoutInflater;
   private ViewGroup container;
   private ListView listView;
   private RecyclerView recyclerView;
   private BaseTypeQuoteFragment2.FunctionListAdapter menuAdapter;
   private BaseTypeQuoteFragment2.QuoteListAdapter quoteAdapter;
   private DratetoEditText searchEditText;
   private DratetoButton searchButton;
   private String lastKeyword;
   /**
    * Trimmed keyword of the last search. requestQuotes clears the text box but keeps this value,
    * so the page buttons query the same keyword again.
    */
   private String searchKeyword;
   private LinearLayout pageLayout;
   private DratetoButton pageUpButton;
   private DratetoButton pageDownButton;
   private TextView pageIndicator;
   /**
    * totalCount is the server's match count, listCount the page size and startIndex the offset
    * sent with the query. With 100 rows per page, page 3 starts at offset 200.
    */
   private int totalCount;
   private int listCount;
   private int startIndex;
   private final boolean isPaging = false;
   /**
    * currentPage is 1-based. pageCount is 0 whenever the matches fit on one page.
    */
   private int currentPage;
   private int pageCount;
   /**
    * Latest search result. The grid click handler passes its items on to the detail screen.
    */
   private QuoteListResult quoteResult;
   private RelativeLayout noMatchLayout;
   private final String typeTag = "BaseTypeQuoteUS";
   private View rootView;
   protected String currentFunctionName = "";
   /**
    * Width and height of the speak button, in dp.
    */
   private static int speakButtonSize = 36;
   private TextView errorText;
   private boolean hasSearched = false;

   /**
    * Title view whose text is set to currentFunctionName after the menu layout is built. It is
    * cast to TextView or DratetoTextView depending on CommonInfo.stockIndex.
    */
   protected View titleView;
   protected Handler messageHandler;

   /**
    * Hooks used by FunctionListAdapter.getView to build and style each menu row: the layout
    * resource, arrow visibility, text color, per-row background, final layout params, and a last
    * per-row callback.
    */
   protected abstract int getItemLayoutRes();

   protected abstract int getItemArrowVisibility();

   protected abstract int getItemTextColor();

   protected abstract int getItemBackgroundColor(int position);

   protected abstract AbsListView.LayoutParams getItemLayoutParams();

   protected abstract void onBindItem(View view, int position);

   /**
    * Fill the container with the root or sub menu. They are called from onCreateView and again
    * from messageHandler when the menu level changes, each time with the inflater and group saved
    * in onCreateView.
    */
   protected abstract void buildRootLayout(LayoutInflater inflater, ViewGroup group);

   protected abstract void buildSubLayout(LayoutInflater inflater, ViewGroup group);

   /**
    * Sets the paging and title defaults and creates messageHandler. Because the handler is created
    * here, it already exists when onCreate, onActivityResult or any listener posts to it.
    */
   public BaseTypeQuoteFragment2() {
      this.currentPage = 1;
      this.pageCount = 0;
      this.currentFunctionName = "";
      this.hasSearched = false;
      // Dispatches UI updates posted from listeners and telegram callbacks.
      this.messageHandler = new Handler(new Handler.Callback() {
         @Override
         public boolean handleMessage(Message message) {
            // Performs the UI work for each message code. An unknown code returns false, so the
            // message is not consumed here.
            switch(message.what) {
            // Menu level changed: the subclass rebuilds its layout, and the adapter is refreshed
            // because it reads functionNames, which the caller has just replaced.
            case 0:
               BaseTypeQuoteFragment2.this.buildSubLayout(BaseTypeQuoteFragment2.this.layoutInflater, BaseTypeQuoteFragment2.this.container);
               BaseTypeQuoteFragment2.this.menuAdapter.notifyDataSetChanged();
               return true;
            case 1:
               BaseTypeQuoteFragment2.this.buildRootLayout(BaseTypeQuoteFragment2.this.layoutInflater, BaseTypeQuoteFragment2.this.container);
               BaseTypeQuoteFragment2.this.menuAdapter.notifyDataSetChanged();
               return true;
            case 2:
               // Search reply: the category list is hidden, and then either the no-match panel or
               // the grid is shown.
               QuoteListResult result = (QuoteListResult)message.obj;
               BaseTypeQuoteFragment2.this.quoteResult = result;
               BaseTypeQuoteFragment2.this.listView.setVisibility(8);
               // Zero matches shows the no-match panel instead of the grid. The progress dialog is
               // dismissed after either branch.
               if (result != null && result.totalCount == 0) {
                  BaseTypeQuoteFragment2.this.noMatchLayout.setVisibility(0);
                  BaseTypeQuoteFragment2.this.recyclerView.setVisibility(8);
               } else {
                  BaseTypeQuoteFragment2.this.noMatchLayout.setVisibility(8);
                  BaseTypeQuoteFragment2.this.totalCount = result.totalCount;
                  // The paging bar appears only when the matches exceed one page. For example, 250
                  // matches at 100 per page shows the buttons, while 80 matches hides them.
                  if (BaseTypeQuoteFragment2.this.totalCount > BaseTypeQuoteFragment2.this.listCount) {
                     BaseTypeQuoteFragment2.this.showPagination();
                  } else {
                     BaseTypeQuoteFragment2.this.hidePagination();
                  }

                  BaseTypeQuoteFragment2.this.recyclerView.setVisibility(0);
                  // The grid adapter is created on the first result and reused afterwards. Later
                  // results replace its data, and notifyDataSetChanged redraws the grid.
                  if (BaseTypeQuoteFragment2.this.quoteAdapter == null) {
                     BaseTypeQuoteFragment2.this.quoteAdapter = BaseTypeQuoteFragment2.this.new QuoteListAdapter();
                     BaseTypeQuoteFragment2.this.quoteAdapter.setData(result);
                     BaseTypeQuoteFragment2.this.recyclerView.setAdapter(BaseTypeQuoteFragment2.this.quoteAdapter);
                  } else {
                     BaseTypeQuoteFragment2.this.recyclerView.setAdapter(BaseTypeQuoteFragment2.this.quoteAdapter);
                     BaseTypeQuoteFragment2.this.quoteAdapter.setData(result);
                     BaseTypeQuoteFragment2.this.quoteAdapter.notifyDataSetChanged();
                  }
               }

               BaseTypeQuoteFragment2.this.functionHost.dismissProgressDialog();
               return true;
            case 3:
               // Timeout: the no-match panel is reused to show the timeout text, auto-sized to the
               // screen width at 16dp.
               DisplayUtil.setAutoTextColored((TextView)BaseTypeQuoteFragment2.this.noMatchLayout.findViewById(ViewIds.no_match_text), BaseTypeQuoteFragment2.this.layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"), (int)DisplayUtil.getScreenWidth(BaseTypeQuoteFragment2.this.activity), DisplayUtil.dpToPx(BaseTypeQuoteFragment2.this.activity, 16), -1);
               BaseTypeQuoteFragment2.this.noMatchLayout.setVisibility(0);
               BaseTypeQuoteFragment2.this.functionHost.dismissProgressDialog();
               return true;
            // Empty keyword: a short toast asks for product input and the progress dialog is
            // closed.
            case 4:
               Toast.makeText(BaseTypeQuoteFragment2.this.activity, BaseTypeQuoteFragment2.this.layoutProperties.getProperty("PROMPT_INPOUT_PRODUCT_INFO"), 0).show();
               BaseTypeQuoteFragment2.this.functionHost.dismissProgressDialog();
               return true;
            case 5:
               // Speech result: the first recognized phrase is placed in the search box. No search
               // runs until the user presses search. A null list shows the speech error toast
               // instead.
               Object results = message.obj;
               if (results != null) {
                  ArrayList resultList = (ArrayList)results;
                  BaseTypeQuoteFragment2.this.searchEditText.setText((CharSequence)resultList.get(0));
               } else {
                  ToastUtil.showMessage(BaseTypeQuoteFragment2.this.activity, BaseTypeQuoteFragment2.this.layoutProperties.getProperty("SPEECH_TO_TEXT_ERROR"));
               }

               return true;
            default:
               return false;
            }
         }
      });
   }

   /**
    * Shows the paging bar and computes pageCount by rounding up. For example, 250 matches at 100
    * per page gives ceil(2.5) = 3 pages and the text 1/3 on the first page. When the page size is
    * 0 or all matches fit on one page, pageCount becomes 0 and the bar is hidden again.
    */
   private void showPagination() {
      this.pageLayout.setVisibility(0);
      String pageText = Integer.toString(this.currentPage);
      int count = this.listCount;
      int total;
      if (count != 0 && (total = this.totalCount) > count) {
         this.pageCount = (int)Math.ceil((double)total / (double)count);
      } else {
         this.pageCount = 0;
         this.hidePagination();
      }

      String pageCountText = Integer.toString(this.pageCount);
      StringBuffer buffer = (new StringBuffer()).append(pageText).append("/").append(pageCountText);
      DisplayUtil.setAutoText(this.pageIndicator, buffer.toString(), (int)(DisplayUtil.getScreenWidth(this.activity) / 5.0F), DisplayUtil.dpToPx(this.activity, 16));
      // updatePageButtons redraws the same indicator text and sets which buttons are enabled.
      this.updatePageButtons();
   }

   /**
    * Derives the query offset from the 1-based page; with 100 per page, page 2 starts at 100. When
    * all matches fit on one page the offset is 0. The result is also stored in startIndex.
    */
   private int calcStartIndex() {
      if (this.totalCount > this.listCount) {
         this.startIndex = (this.currentPage - 1) * this.listCount;
      } else {
         this.startIndex = 0;
      }

      return this.startIndex;
   }

   private void hidePagination() {
      this.pageLayout.setVisibility(8);
   }

   /**
    * Called before each new keyword search so that its results start from the first page.
    */
   private void resetPaging() {
      this.startIndex = 0;
      this.currentPage = 1;
   }

   /**
    * Both buttons are enabled first and then disabled at the ends. On page 1 of 3 only page-down
    * works, and on page 3 of 3 only page-up works.
    */
   private void updatePageButtons() {
      this.pageUpButton.setEnabled(true);
      this.pageDownButton.setEnabled(true);
      StringBuffer buffer = (new StringBuffer()).append(Integer.toString(this.currentPage)).append("/").append(Integer.toString(this.pageCount));
      DisplayUtil.setAutoText(this.pageIndicator, buffer.toString(), (int)(DisplayUtil.getScreenWidth(this.activity) / 5.0F), DisplayUtil.dpToPx(this.activity, 16));
      if (this.currentPage == 1) {
         this.pageUpButton.setEnabled(false);
      }

      if (this.currentPage == this.pageCount) {
         this.pageDownButton.setEnabled(false);
      }

   }

   /**
    * Sends the keyword query for the current page. A null keyword does nothing and an empty one
    * posts the empty-keyword message. Otherwise it shows the full-screen progress, clears the text
    * box, computes the offset and passes a listener to sendStockQuery. The reply comes back as a
    * message to messageHandler.
    */
   private void requestQuotes() {
      String keyword = this.searchKeyword;
      if (keyword != null) {
         if (keyword.length() > 0) {
            this.functionHost.showFullScreenProgress(null);
            this.searchEditText.setText("");
            String stockMode = CommonInfo.usStockMode;
            // A market filter is added only when CommonInfo.usStockMode is set and is not "0".
            // Otherwise an empty filter string is sent.
            String marketFilter = stockMode != null && !stockMode.equals("0") ? "11,12,13" : "";
            this.startIndex = this.calcStartIndex();
            this.handleResultCode(PublishTelegram.getInstance().sendStockQuery("DUSQ", QueryBuilder.getInstance().buildIndexQuery(this.searchKeyword, "0123", this.startIndex, marketFilter, "0", false), new Listener() {
               @Override
               public void onMessage(TelegramResponse response) {
                  // Only a reply whose errorCode and resultCode are both 0 is parsed, and its raw
                  // data is copied with AppConfigHelper.copyAll before ParserTelegram reads it.
                  // Any other reply shows the server message and closes the progress dialog
                  // directly, without going through messageHandler.
                  if (response.errorCode == 0 && response.resultCode == 0) {
                     QuoteListResult result = ParserTelegram.parseQuoteListResult(AppConfigHelper.copyAll(response.rawData));
                     Message message = BaseTypeQuoteFragment2.this.messageHandler.obtainMessage();
                     message.obj = result;
                     message.what = 2;
                     BaseTypeQuoteFragment2.this.messageHandler.sendMessage(message);
                  } else {
                     ToastUtil.showMessage(BaseTypeQuoteFragment2.this.activity, response.message);
                     BaseTypeQuoteFragment2.this.functionHost.dismissProgressDialog();
                  }

               }

               @Override
               public void onDisconnect() {
                  // A dropped connection does not close the progress dialog here. The timeout
                  // message shows the timeout text in the no-match area and closes the dialog.
                  BaseTypeQuoteFragment2.this.messageHandler.sendEmptyMessage(3);
               }
            }));
         } else {
            this.messageHandler.sendEmptyMessage(4);
         }

      }
   }

   /**
    * Saves the menu state under the keys that onCreate reads back, so a recreated fragment
    * restores the same level, title and lists.
    */
   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      outState.putInt("currentLayer", this.currentLayer);
      outState.putString("currentFunctionId", this.currentFunctionId);
      outState.putString("currentFunctionName", this.currentFunctionName);
      outState.putStringArray("functionId", this.functionIds);
      outState.putStringArray("functionName", this.functionNames);
   }

   /**
    * Request code 1 is the speech recognizer started by the speak button. RESULT_OK (-1) with data
    * forwards the recognized phrases to messageHandler as code 5. A cancel or missing data shows
    * the speech error toast.
    */
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      if (requestCode == 1) {
         if (resultCode == -1 && data != null) {
            ArrayList<String> results = data.getStringArrayListExtra("android.speech.extra.RESULTS");
            Message message = Message.obtain();
            message.what = 5;
            message.obj = results;
            this.messageHandler.sendMessage(message);
         } else {
            ToastUtil.showMessage(this.activity, this.layoutProperties.getProperty("SPEECH_TO_TEXT_ERROR"));
         }

      }
   }

   /**
    * Starts at the root US list on first creation or restores the saved menu state. It then fixes
    * the page size and appends any ETF extension entries.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The root lists split comma-separated properties, so US_Code and US_Name need the same
      // number of entries for rows to pair a code with its name by position.
      if (savedInstanceState == null) {
         this.currentLayer = 1;
         this.currentFunctionId = "US";
         this.currentFunctionName = this.layoutProperties.getProperty("TYPE_QUOTE_US_TITLE");
         this.functionIds = this.stringProperties.getProperty(this.currentFunctionId + "_Code").split(",");
         this.functionNames = this.stringProperties.getProperty(this.currentFunctionId + "_Name").split(",");
      } else {
         this.currentLayer = savedInstanceState.getInt("currentLayer");
         this.currentFunctionId = savedInstanceState.getString("currentFunctionId");
         this.currentFunctionName = savedInstanceState.getString("currentFunctionName");
         this.functionIds = savedInstanceState.getStringArray("functionId");
         this.functionNames = savedInstanceState.getStringArray("functionName");
      }

      // Page size for the quote search, defaulting to 200, at most the 100 rows a query fetches
      // (COUNT=100). Pagination is shown only when the server reports more matches than this.
      this.listCount = Math.min(Integer.valueOf(this.stringProperties.getProperty("ListCount", "200")), 100);
      // Optional ETF entries, appended after the existing rows only when both properties are
      // present. The values are split as comma-separated strings, and if the cast to String fails
      // they are used as String arrays as they are.
      String[] extendCodes = null;
      String[] extendNames = null;
      if (this.stringProperties.containsKey("US_EXTEND_ETF_CODE") && this.stringProperties.containsKey("US_EXTEND_ETF_NAME")) {
         try {
            extendCodes = ((String)this.stringProperties.get("US_EXTEND_ETF_CODE")).split(",");
            extendNames = ((String)this.stringProperties.get("US_EXTEND_ETF_NAME")).split(",");
         } catch (Exception e) {
            extendCodes = (String[])this.stringProperties.get("US_EXTEND_ETF_CODE");
            extendNames = (String[])this.stringProperties.get("US_EXTEND_ETF_NAME");
         }

         if (extendCodes != null && extendNames != null) {
            ArrayList idList = new ArrayList(Arrays.asList(this.functionIds));
            ArrayList nameList = new ArrayList(Arrays.asList(this.functionNames));
            int length = extendCodes.length;

            // Each extension code is added with the name at the same index, which keeps the two
            // arrays parallel. extendNames needs at least as many entries as extendCodes.
            for(int i = 0; i < length; ++i) {
               idList.add(extendCodes[i]);
               nameList.add(extendNames[i]);
            }

            // Because the list is longer than the array passed to toArray, toArray returns a new
            // String array sized to the list.
            this.functionIds = (String[])idList.toArray(this.functionIds);
            this.functionNames = (String[])nameList.toArray(this.functionNames);
         }
      }

   }

   /**
    * Builds the whole screen: the subclass menu layout first, then the title, then the search bar,
    * paging bar, no-match panel, grid and menu list with their listeners. The inflater and group
    * are kept for later layout rebuilds from messageHandler.
    */
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
      this.functionHost.setMenuEnabled(true);
      this.layoutInflater = inflater;
      this.container = group;
      // The level restored in onCreate picks the layout, so a recreated fragment reopens the sub
      // menu it was showing. titleView is read only after this build step.
      if (this.currentLayer == 1) {
         this.buildRootLayout(inflater, group);
      } else {
         this.buildSubLayout(inflater, group);
      }

      // When stockIndex is 3, titleView is cast as a plain TextView. In every other case it is
      // cast as DratetoTextView.
      if (CommonInfo.stockIndex == 3) {
         ((TextView)this.titleView).setText(this.currentFunctionName);
      } else {
         ((DratetoTextView)this.titleView).setText(this.currentFunctionName);
      }

      this.rootView = inflater.inflate(LayoutRes.fragment_type_quote_layout, group, false);
      this.errorText = (TextView)this.rootView.findViewById(ViewIds.error_text);
      // setTextSize with unit 0 takes pixels, which matches the value dpToPx returns. The sizes
      // below follow the same pattern.
      this.errorText.setTextSize(0, DisplayUtil.dpToPx(this.activity, 12));
      this.searchEditText = (DratetoEditText)this.rootView.findViewById(ViewIds.search_edittext);
      this.searchEditText.getLayoutParams().height = DisplayUtil.dpToPx(this.activity, 36);
      this.searchEditText.setHint(this.layoutProperties.getProperty("SEARCH_HINT", ""));
      this.searchEditText.setText("");
      this.searchEditText.setSingleLine();
      this.searchEditText.setTextColor(SkinUtility.getSkinColor(ThemeColor.contentColor));
      // Any edit made after a failed validation hides the error text and restores the normal text
      // color.
      this.searchEditText.addTextChangedListener(new TextWatcher() {
         @Override
         public void beforeTextChanged(CharSequence text, int start, int count, int after) {
         }

         @Override
         public void onTextChanged(CharSequence text, int start, int before, int count) {
            if (BaseTypeQuoteFragment2.this.errorText.getVisibility() == 0) {
               BaseTypeQuoteFragment2.this.errorText.setVisibility(8);
               BaseTypeQuoteFragment2.this.searchEditText.setTextColor(SkinUtility.getSkinColor(ThemeColor.contentColor));
            }

         }

         @Override
         public void afterTextChanged(Editable editable) {
         }
      });
      // Speech input is offered only when AppConfigHelper.canRecognizeSpeech allows it for the
      // current carrier. In that case the search box uses a 14dp font instead of 16dp.
      if (AppConfigHelper.canRecognizeSpeech(this.activity, CarrierSession.getCarrierName())) {
         ImageButton speakButton = (ImageButton)this.rootView.findViewById(ViewIds.speak_now);
         // The speak button becomes a square of speakButtonSize dp on each side.
         speakButton.setBackgroundResource(SkinUtility.getSkinColor(ThemeColor.buttonBackground));
         speakButton.getLayoutParams().height = speakButton.getLayoutParams().width = DisplayUtil.dpToPx(this.activity, speakButtonSize);
         speakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Starts the system speech recognizer with request code 1, the code
               // onActivityResult checks. A device without a recognizer throws
               // ActivityNotFoundException and shows a toast instead.
               Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
               intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");

               try {
                  BaseTypeQuoteFragment2.this.startActivityForResult(intent, 1);
                  BaseTypeQuoteFragment2.this.searchEditText.setText("");
               } catch (ActivityNotFoundException e) {
                  ToastUtil.showMessage(BaseTypeQuoteFragment2.this.activity, BaseTypeQuoteFragment2.this.layoutProperties.getProperty("DIVICE_NOT_SUPPORT_SPEECH_TO_TEXT"));
               }

            }
         });
         speakButton.setVisibility(0);
         this.searchEditText.setTextSize(0, DisplayUtil.dpToPx(this.activity, 14));
         this.searchEditText.setPrivateImeOptions("nm");
      } else {
         this.searchEditText.setTextSize(0, DisplayUtil.dpToPx(this.activity, 16));
      }

      LinearLayout searchLayout = (LinearLayout)this.rootView.findViewById(ViewIds.searchLayout);
      searchLayout.setVisibility(0);
      this.searchButton = (DratetoButton)this.rootView.findViewById(ViewIds.search_btn);
      this.searchButton.getLayoutParams().height = DisplayUtil.dpToPx(this.activity, 36);
      this.searchButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.buttonTextColor));
      this.searchButton.setBackgroundResource(SkinUtility.getSkinColor(ThemeColor.buttonBackground));
      DisplayUtil.setAutoText(this.searchButton, this.layoutProperties.getProperty("SEARCH", ""), (int)(DisplayUtil.getScreenWidth(this.activity) / 5.0F), DisplayUtil.dpToPx(this.activity, 16));
      // An invalid keyword turns the input the alert color and shows errorText without sending a
      // query. A valid keyword restarts paging at page 1 and searches. An empty keyword posts the
      // empty-keyword message.
      this.searchButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            StockAppUtils.hideKeyboard(BaseTypeQuoteFragment2.this.activity, view);
            // Both keyword fields take the trimmed text, so spaces around a keyword are ignored
            // and input made only of spaces counts as empty.
            BaseTypeQuoteFragment2.this.searchKeyword = BaseTypeQuoteFragment2.this.searchEditText.getText().toString().trim();
            BaseTypeQuoteFragment2.this.lastKeyword = BaseTypeQuoteFragment2.this.searchKeyword;
            if (BaseTypeQuoteFragment2.this.searchKeyword.length() > 0) {
               boolean valid = InputValidator.isValid(BaseTypeQuoteFragment2.this.searchKeyword, BaseTypeQuoteFragment2.this.stringProperties.getProperty("KEY_IN_RULE3"), BaseTypeQuoteFragment2.this.stringProperties.getProperty("INPUT_RULE3"));
               if (!valid) {
                  BaseTypeQuoteFragment2.this.searchEditText.setTextColor(SkinUtility.getSkinColor(ThemeColor.alertTextColor));
                  BaseTypeQuoteFragment2.this.errorText.setVisibility(0);
                  return;
               }

               BaseTypeQuoteFragment2.this.resetPaging();
               BaseTypeQuoteFragment2.this.requestQuotes();
            } else {
               BaseTypeQuoteFragment2.this.messageHandler.sendEmptyMessage(4);
            }

         }
      });
      this.pageLayout = (LinearLayout)this.rootView.findViewById(ViewIds.btnPageLayout);
      this.pageUpButton = (DratetoButton)this.pageLayout.findViewById(ViewIds.btnUp);
      this.pageUpButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.buttonTextColor));
      this.pageUpButton.setText(StringRes.BtnPageUp);
      // The page buttons change currentPage first, refresh the indicator and edge states, and then
      // query again; requestQuotes turns the new page into the offset. Disabling the buttons at
      // the ends keeps currentPage between 1 and pageCount.
      this.pageUpButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            --BaseTypeQuoteFragment2.this.currentPage;
            BaseTypeQuoteFragment2.this.updatePageButtons();
            BaseTypeQuoteFragment2.this.requestQuotes();
         }
      });
      this.pageDownButton = (DratetoButton)this.pageLayout.findViewById(ViewIds.btnDown);
      this.pageDownButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.buttonTextColor));
      this.pageDownButton.setText(StringRes.BtnPageDown);
      this.pageDownButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            ++BaseTypeQuoteFragment2.this.currentPage;
            BaseTypeQuoteFragment2.this.updatePageButtons();
            BaseTypeQuoteFragment2.this.requestQuotes();
         }
      });
      this.pageIndicator = (TextView)this.pageLayout.findViewById(ViewIds.upTxt);
      // The placeholder --/-- stays until the first result needs paging.
      DisplayUtil.setAutoTextColored(this.pageIndicator, "--/--", (int)DisplayUtil.getScreenWidth(this.activity) / 5, DisplayUtil.dpToPx(this.activity, 16), SkinUtility.getSkinColor(ThemeColor.buttonTextColor));
      this.noMatchLayout = (RelativeLayout)this.rootView.findViewById(ViewIds.no_match_result);
      this.noMatchLayout.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.contentColor));
      this.noMatchLayout.setVisibility(8);
      // Search results are laid out two per row.
      this.recyclerView = (RecyclerView)this.rootView.findViewById(ViewIds.Recyclerview);
      this.recyclerView.setLayoutManager(new GridLayoutManager(this.activity, 2));
      this.listView = (ListView)this.rootView.findViewById(ViewIds.listview);
      this.menuAdapter = new BaseTypeQuoteFragment2.FunctionListAdapter();
      this.listView.setAdapter(this.menuAdapter);
      // A tap on code 11, 12 or 13 at the root drills into that category: the level becomes 2, the
      // title takes the tapped row's name, the arrays load from the <code>_Code and <code>_Name
      // properties, and message 0 rebuilds the menu. A tap at level 2, or on any other code, opens
      // FinanceListManager with the row's code as MarketType, its name, and isUSQuote set to true.
      this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
            if (!BaseTypeQuoteFragment2.this.functionIds[position].equals("11")) {
               if (BaseTypeQuoteFragment2.this.functionIds[position].equals("12")) {
                  if (BaseTypeQuoteFragment2.this.currentLayer == 1) {
                     BaseTypeQuoteFragment2.this.currentLayer = 2;
                     BaseTypeQuoteFragment2.this.currentFunctionId = "12";
                     BaseTypeQuoteFragment2.this.currentFunctionName = BaseTypeQuoteFragment2.this.functionNames[position];
                     BaseTypeQuoteFragment2.this.functionIds = BaseTypeQuoteFragment2.this.stringProperties.getProperty("12_Code").split(",");
                     BaseTypeQuoteFragment2.this.functionNames = BaseTypeQuoteFragment2.this.stringProperties.getProperty("12_Name").split(",");
                     BaseTypeQuoteFragment2.this.messageHandler.sendEmptyMessage(0);
                  } else {
                     Bundle event = new Bundle();
                     event.putString("FunctionType", "EventManager");
                     Bundle config = new Bundle();
                     config.putString("MarketType", BaseTypeQuoteFragment2.this.functionIds[position]);
                     config.putString("FunctionName", BaseTypeQuoteFragment2.this.functionNames[position]);
                     config.putBoolean("isUSQuote", true);
                     event.putString("FunctionEvent", "FinanceListManager");
                     event.putBundle("Config", config);
                     BaseTypeQuoteFragment2.this.functionHost.loadState(event);
                  }
               } else if (BaseTypeQuoteFragment2.this.functionIds[position].equals("13")) {
                  if (BaseTypeQuoteFragment2.this.currentLayer == 1) {
                     BaseTypeQuoteFragment2.this.currentLayer = 2;
                     BaseTypeQuoteFragment2.this.currentFunctionId = "13";
                     BaseTypeQuoteFragment2.this.currentFunctionName = BaseTypeQuoteFragment2.this.functionNames[position];
                     BaseTypeQuoteFragment2.this.functionIds = BaseTypeQuoteFragment2.this.stringProperties.getProperty("13_Code").split(",");
                     BaseTypeQuoteFragment2.this.functionNames = BaseTypeQuoteFragment2.this.stringProperties.getProperty("13_Name").split(",");
                     BaseTypeQuoteFragment2.this.messageHandler.sendEmptyMessage(0);
                  } else {
                     Bundle event = new Bundle();
                     event.putString("FunctionType", "EventManager");
                     Bundle config = new Bundle();
                     config.putString("MarketType", BaseTypeQuoteFragment2.this.functionIds[position]);
                     config.putString("FunctionName", BaseTypeQuoteFragment2.this.functionNames[position]);
                     config.putBoolean("isUSQuote", true);
                     event.putString("FunctionEvent", "FinanceListManager");
                     event.putBundle("Config", config);
                     BaseTypeQuoteFragment2.this.functionHost.loadState(event);
                  }
               } else {
                  // For other codes at the root, the menu state is reset to the US root values
                  // before the list screen opens. At level 2 the current sub-menu state is kept.
                  if (BaseTypeQuoteFragment2.this.currentLayer != 2) {
                     BaseTypeQuoteFragment2.this.currentLayer = 1;
                     BaseTypeQuoteFragment2.this.currentFunctionId = "US";
                     BaseTypeQuoteFragment2.this.currentFunctionName = BaseTypeQuoteFragment2.this.layoutProperties.getProperty("TYPE_QUOTE_US_TITLE");
                  }

                  Bundle event = new Bundle();
                  event.putString("FunctionType", "EventManager");
                  Bundle config = new Bundle();
                  config.putString("MarketType", BaseTypeQuoteFragment2.this.functionIds[position]);
                  config.putString("FunctionName", BaseTypeQuoteFragment2.this.functionNames[position]);
                  config.putBoolean("isUSQuote", true);
                  event.putString("FunctionEvent", "FinanceListManager");
                  event.putBundle("Config", config);
                  BaseTypeQuoteFragment2.this.functionHost.loadState(event);
               }
            } else if (BaseTypeQuoteFragment2.this.currentLayer == 1) {
               BaseTypeQuoteFragment2.this.currentLayer = 2;
               BaseTypeQuoteFragment2.this.currentFunctionId = "11";
               BaseTypeQuoteFragment2.this.currentFunctionName = BaseTypeQuoteFragment2.this.functionNames[position];
               BaseTypeQuoteFragment2.this.functionIds = BaseTypeQuoteFragment2.this.stringProperties.getProperty("11_Code").split(",");
               BaseTypeQuoteFragment2.this.functionNames = BaseTypeQuoteFragment2.this.stringProperties.getProperty("11_Name").split(",");
               BaseTypeQuoteFragment2.this.messageHandler.sendEmptyMessage(0);
            } else {
               Bundle event = new Bundle();
               event.putString("FunctionType", "EventManager");
               Bundle config = new Bundle();
               config.putString("MarketType", BaseTypeQuoteFragment2.this.functionIds[position]);
               config.putString("FunctionName", BaseTypeQuoteFragment2.this.functionNames[position]);
               config.putBoolean("isUSQuote", true);
               event.putString("FunctionEvent", "FinanceListManager");
               event.putBundle("Config", config);
               BaseTypeQuoteFragment2.this.functionHost.loadState(event);
            }

         }
      });
      // When the US entry in CommonInfo.extraBundle reads EXPIRING, a fixed notice in 12dp text is
      // made visible. A missing bundle or key leaves that view as it is.
      BaseBundle subBrokerageState = CommonInfo.extraBundle;
      if (subBrokerageState != null && subBrokerageState.getString(SubBrokerageManager.ServerType.US.getServerName(), "").equals("EXPIRING")) {
         ((TextView)this.rootView.findViewById(ViewIds.sub_brokerage_message)).setText("您的即時美股報價效期即將到期，欲延期請洽券商。");
         ((TextView)this.rootView.findViewById(ViewIds.sub_brokerage_message)).setTextSize(0, DisplayUtil.dpToPx(this.activity, 12));
         this.rootView.findViewById(ViewIds.sub_brokerage_message).setVisibility(0);
      }

      return this.rootView;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
   }

   /**
    * The back key (code 4) in the sub menu returns to the root list and posts message 1 to rebuild
    * it. At the root it pops the fragment back stack. Both cases consume the key; other keys go to
    * the base class.
    */
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      if (keyCode == 4) {
         if (this.currentLayer == 2) {
            this.currentLayer = 1;
            this.currentFunctionId = "US";
            this.currentFunctionName = this.layoutProperties.getProperty("TYPE_QUOTE_US_TITLE");
            this.functionIds = this.stringProperties.getProperty(this.currentFunctionId + "_Code").split(",");
            this.functionNames = this.stringProperties.getProperty(this.currentFunctionId + "_Name").split(",");
            this.messageHandler.sendEmptyMessage(1);
         } else {
            this.getFragmentManager().popBackStack();
         }

         return true;
      } else {
         return super.onKeyDown(keyCode, event);
      }
   }

   /**
    * One grid cell, with centered black text on light gray, 36dp high and as wide as its cell. The
    * holder is its own click listener and view tag, and onBindViewHolder stores the bound position
    * in it.
    */
   private class GridItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
      int position;
      DratetoTextView itemText;

      public GridItemHolder(View view) {
         super(view);
         this.itemText = (DratetoTextView)view.findViewById(ViewIds.item);
         this.itemText.setTextColor(-16777216);
         this.itemText.setBackgroundColor(-3355444);
         this.itemText.setGravity(17);
         LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)this.itemText.getLayoutParams();
         layoutParams.height = DisplayUtil.dpToPx(BaseTypeQuoteFragment2.this.activity, 36);
         layoutParams.width = -1;
         this.itemText.setTextSize(DisplayUtil.dpToPx(BaseTypeQuoteFragment2.this.activity, BaseTypeQuoteFragment2.this.getResources().getInteger(ResourceIntegers.list_font_size)));
         view.setTag(this);
         view.setOnClickListener(this);
      }

      /**
       * Opens StockDetail with every item of the current result plus the tapped index, so the
       * detail screen receives the whole list.
       */
      @Override
      public void onClick(View view) {
         GridItemHolder holder = (GridItemHolder)view.getTag();
         int itemPosition = holder.position;
         Bundle event = new Bundle();
         event.putString("FunctionType", "EventManager");
         event.putString("FunctionEvent", "StockDetail");
         Bundle config = new Bundle();
         config.putParcelableArrayList("ItemSet", BaseTypeQuoteFragment2.this.quoteResult.items);
         config.putInt("ItemPosition", itemPosition);
         event.putBundle("Config", config);
         BaseTypeQuoteFragment2.this.functionHost.loadState(event);
      }
   }

   /**
    * Grid adapter over one QuoteListResult. Its item count is the result's itemCount, or 0 before
    * setData is called.
    */
   private class QuoteListAdapter extends RecyclerView.Adapter<BaseTypeQuoteFragment2.GridItemHolder> {
      private QuoteListResult quoteData;

      QuoteListAdapter() {
      }

      void setData(QuoteListResult data) {
         this.quoteData = data;
      }

      @Override
      public int getItemCount() {
         QuoteListResult data = this.quoteData;
         return data == null ? 0 : data.itemCount;
      }

      @Override
      public BaseTypeQuoteFragment2.GridItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         View view = BaseTypeQuoteFragment2.this.activity.getLayoutInflater().inflate(LayoutRes.item_menu_common_v2, parent, false);
         return BaseTypeQuoteFragment2.this.new GridItemHolder(view);
      }

      /**
       * Items whose marketType is 11, 12 or 13 are labeled with their code. All other items,
       * including those with a null marketType, are labeled with their name.
       */
      @Override
      public void onBindViewHolder(BaseTypeQuoteFragment2.GridItemHolder holder, int position) {
         if (this.quoteData.items.get(position).marketType == null) {
            holder.itemText.setText(this.quoteData.items.get(position).name);
         } else if (!this.quoteData.items.get(position).marketType.equals("11") && !this.quoteData.items.get(position).marketType.equals("12") && !this.quoteData.items.get(position).marketType.equals("13")) {
            holder.itemText.setText(this.quoteData.items.get(position).name);
         } else {
            holder.itemText.setText(this.quoteData.items.get(position).code);
         }

         holder.position = position;
      }
   }

   /**
    * Caches a row's views so that a recycled row skips findViewById.
    */
   private class ListItemHolder {
      TextView nameText;
      ImageView arrowIcon;
   }

   /**
    * Menu adapter that reads functionNames on every call. Replacing that array and calling
    * notifyDataSetChanged is therefore enough to show a new menu; a null array gives no rows.
    */
   class FunctionListAdapter extends BaseAdapter {
      FunctionListAdapter() {
      }

      @Override
      public int getCount() {
         String[] names = BaseTypeQuoteFragment2.this.functionNames;
         return names != null ? names.length : 0;
      }

      @Override
      public Object getItem(int position) {
         return BaseTypeQuoteFragment2.this.functionNames[position];
      }

      @Override
      public long getItemId(int position) {
         return (long)position;
      }

      /**
       * A new row is inflated from getItemLayoutRes and styled once, while a recycled row reuses
       * its cached holder. Every row then gets its label fitted to the screen width minus 10dp,
       * its background color and the onBindItem callback. Last, the layout params from
       * getItemLayoutParams replace the 48dp params set when the row was created.
       */
      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         BaseTypeQuoteFragment2.ListItemHolder holder;
         View itemView;
         if (convertView == null) {
            holder = BaseTypeQuoteFragment2.this.new ListItemHolder();
            int layoutRes = BaseTypeQuoteFragment2.this.getItemLayoutRes();
            itemView = BaseTypeQuoteFragment2.this.activity.getLayoutInflater().inflate(layoutRes, parent, false);
            itemView.setLayoutParams(new AbsListView.LayoutParams(-1, DisplayUtil.dpToPx(BaseTypeQuoteFragment2.this.activity, 48)));
            holder.nameText = (TextView)itemView.findViewById(ViewIds.item);
            holder.nameText.setTextColor(BaseTypeQuoteFragment2.this.getItemTextColor());
            holder.arrowIcon = (ImageView)itemView.findViewById(ViewIds.arrow);
            holder.arrowIcon.getLayoutParams().height = DisplayUtil.dpToPx(BaseTypeQuoteFragment2.this.activity, 16);
            holder.arrowIcon.getLayoutParams().width = DisplayUtil.dpToPx(BaseTypeQuoteFragment2.this.activity, 16);
            holder.arrowIcon.setVisibility(BaseTypeQuoteFragment2.this.getItemArrowVisibility());
            itemView.setTag(holder);
         } else {
            holder = (BaseTypeQuoteFragment2.ListItemHolder)convertView.getTag();
            itemView = convertView;
         }

         holder.nameText.setText("");
         TextView nameText = holder.nameText;
         String name = (String)this.getItem(position);
         int textWidth = (int)(DisplayUtil.getScreenWidth(BaseTypeQuoteFragment2.this.activity) - DisplayUtil.dpToPx(BaseTypeQuoteFragment2.this.activity, 10));
         float textSize = DisplayUtil.dpToPx(BaseTypeQuoteFragment2.this.activity, BaseTypeQuoteFragment2.this.getResources().getInteger(ResourceIntegers.list_font_size));
         DisplayUtil.setAutoText(nameText, name, textWidth, textSize);
         holder.nameText.setBackgroundColor(BaseTypeQuoteFragment2.this.getItemBackgroundColor(position));
         BaseTypeQuoteFragment2.this.onBindItem(itemView, position);
         itemView.setLayoutParams(BaseTypeQuoteFragment2.this.getItemLayoutParams());
         return itemView;
      }
   }
}
