/*
 * Builds and submits orders for overseas futures. It downloads the product catalog file, lets the
 * user pick an exchange, a product and a contract month, fills the price fields from the quote,
 * then validates, signs and sends the order. Network replies arrive in onMessage and are
 * dispatched by function id: GETFILE loads the catalog, GETRANGE lists contract months, GETSTK
 * loads one contract's quote and W1701 carries the order result. Most follow-up steps are posted
 * to queryHandler or uiHandler by message code, so the flow runs as a chain: catalog, account
 * check, item list, range query, stock query, form fill and push subscription. The chain shares
 * queryStage, selectedCode, itemCode, productQuote, suppressFlag and the tradeAccounts preset
 * array, whose entries are blanked once each step has restored them.
 */
package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.EOCatalogManager;
import com.drateto.securities.object.EOSubCatalog;
import com.drateto.securities.object.EoItem;
import com.drateto.securities.object.EoItemList;
import com.drateto.securities.object.OrderParams;
import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.OrderSettings;
import com.drateto.securities.object.TickType;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.securities.phone.login.LoginController;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TelegramFactory;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.PriceDetailView;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockKey;
import com.drateto.variable.utility.AppConfigHelper;
import app.util.PhoneDialer;
import com.drateto.variable.utility.DisplayUtil;
import app.stock.util.NumberUtil;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.BestFiveOrderView;
import com.drateto.widget.CustomDialog;
import com.drateto.widget.FuturesNumberView;

import app.util.Base64Codec;
import app.util.CertHelper;
import app.util.CertSignFacade;
import app.util.CertificateUtils;
import app.util.DebugLog;
import app.util.PrefStore;
import app.dialog.DialogHelper;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.Record;
import app.net.TelegramResponse;
import app.telegram.QueryBuilder;
import app.settings.LayoutIds;
import app.ca.res.StringIds;
import com.drateto.function.ViewIds;
import app.prefs2.FileStorage;
import app.trade.StockCache;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Set;
import java.util.WeakHashMap;

// 國外期貨下單頁面
public class OverseasFuturesOrderPage extends BaseTrade implements Listener {
    /**
     * Set in onCreate to 1 when tpParameters supplies position types and to 0 otherwise. Mode 1
     * shows the eo_layout_type2 row with a position-type button, and buildTradeInfo reads the
     * position from that button. Mode 0 shows the eo_layout_type row, where a day-trade checkbox
     * decides the day-trade flag. It is static, so the last page created sets it for every
     * instance.
     */
    private static int marketMode;
    /**
     * Catalog file type of the download in progress. requestItemList sets it to ELIST and
     * handleItemListReply only parses a reply while it is ELIST or OLIST. checkAccount clears it
     * after the catalog reply has been handled. It is static, so its value survives a new page
     * instance.
     */
    private static String queryType = "";
    /**
     * handleItemListReply only processes a catalog reply while this is empty.
     */
    static String pendingQuery = "";

    /**
     * One row per contract month from the last GETRANGE reply, built by handleContractRange in
     * reply order. The month picker lists these rows by name, and captureSelectedOrder looks up
     * the index of the shown month here. It stays null until the first range reply, so the month
     * picker does nothing before then.
     */
    private ArrayList<ContractRow> contractRows;
    /**
     * 交易所代碼對應的商品目錄
     */
    private Hashtable<String, EOSubCatalog> productMap;
    /**
     * 商品列表
     */
    private String[] itemNames;
    /**
     * 商品代號列表
     */
    private String[] itemCodes;
    /**
     * 下拉選單
     * 交易所
     */
    private TextView marketView;
    /**
     * 商品
     */
    private TextView itemView;
    /**
     * 下拉選單
     * 履約月
     */
    private TextView monthView;
    /**
     * 同時具有 B,S 旗標的 RadioGroup
     */
    private RadioGroup bsGroup;
    /**
     * Only looked up when marketMode is 1, so it stays null in the other layout. The month picker
     * and buildTradeInfo depend on that split: the picker checks for null, and buildTradeInfo only
     * reads the button in mode 1.
     */
    private Button otradeButton;
    /** 價格類別 */
    private Button priceTypeButton;
    /** 停損價格 */
    private EditText touchPriceView;
    /** 百搭 */
    private EditText priceMemberView;
    /** 停損百搭 */
    private EditText touchPriceMemberView;
    /**
     * IE1欄位，當沖商品註記
     */
    private boolean dayTradeAvailable;
    /**
     * <pre>
     * 整份期貨商品清單的列表
     * -ELIST.txt -紀錄美國期貨的代號、名稱
     * -OLIST.txt -紀錄香港期貨的代號、名稱
     * </pre>
     */
    private EOCatalogManager productList;
    /**
     * 上一次選取的履約月與買賣別
     */
    private SelectedOrder selectedOrder;
    /**
     * StockCache singleton, reset in onCreate each time the page is created.
     */
    StockCache tradableChecker;
    /**
     * 報價結構
     * 用來存放商品的價格、跳動單位、委託單位、價格類別等資訊
     */
    private EoItem productQuote;
    /** 商品清單 */
    private EoItemList marketItems;
    /**
     * Items of the last GETRANGE reply, replaced wholesale by onMessage and set to null by
     * resetForm. validateOrder reads element 0's deal and yClose as the reference price for stop
     * orders. onConfirmClick checks the special tag of the only item when the reply held exactly
     * one.
     */
    private ArrayList<STKItem> queryResults;
    /**
     * 交易所列表
     */
    private String[] marketNames = { "美國股市", "香港股市" };
    /**
     * 價格列表
     */
    private String[] priceTypes = { "限價", "市價", "停損限價", "停損市價" };
    /**
     * Fallback list that loadPriceTypes restores when the quote carries no I_E0 list, so a product
     * without one shows all four types.
     */
    private String[] defaultPriceTypes = { "限價", "市價", "停損限價", "停損市價" };
    /**
     * Position-type labels for the position dialog. onCreateView replaces them with the
     * tpParameters list in mode 1. loadMarketNames rebuilds them from the same list, appending 當沖
     * when the product's I_E1 flag is Y.
     */
    private String[] bsNames = { "自動", "新倉", "平倉" };
    /**
     * B or S, set by validateOrder from the checked radio button and copied into TradeInfo by
     * buildTradeInfo. restoreBuySellFlag can also set it from a preset.
     */
    private String bsFlag = "";
    /**
     * Display text paired with bsFlag, shown on the confirmation dialog through TradeInfo.
     */
    private String bsLabel = "";
    /**
     * 商品代碼
     */
    private String itemCode = "";
    /**
     * 交易所代碼
     */
    private String itemId = "";
    /**
     * 是否使用百搭欄位
     */
    private boolean touchMode = false;
    /**
     * Label of the chosen exchange; only used in the confirmation text.
     */
    private String marketName = "";
    /**
     * Full contract code sent with the GETSTK query. applyMarketItems first sets it to the product
     * code. handleContractRange and the month picker replace it with a contract code.
     * onSaveInstanceState stores it under IDCODE.
     */
    private String selectedCode = "";
    /**
     * Month suffix built by parseMonthSuffix from a preset month. handleContractRange appends it
     * to the product code to form selectedCode, then clears it so it is used once.
     */
    private String monthSuffix = "";
    /**
     * 0 until the first GETFILE reply, which onMessage turns into 1. checkAccount then moves 1 to
     * 2 and calls requestItemList. Because the stage is no longer 0, that call reuses the loaded
     * catalog instead of downloading it again. Only stage 0 accepts a GETFILE reply.
     */
    private int queryStage = 0;
    /**
     * onMessage sets bit 1 when a catalog reply arrives. checkAccount treats a zero value like a
     * missing account and shows the no-account dialog instead.
     */
    private int loadFlags = 0;
    /**
     * While false, updatePriceFields overwrites the limit price with the quote price. uiHandler
     * message 4 sets it back to false before each new stock query.
     */
    private boolean priceEdited = false;
    // Tick rows already scaled by adjustTicks; arrays compare by identity, and a push refills
    // the list with new rows.
    private final Set<String[]> scaledTicks = Collections.newSetFromMap( new WeakHashMap<String[], Boolean>() );
    /**
     * 交易所選單的索引
     */
    private int marketIndex = 0;
    /**
     * 商品選單的索引
     */
    private int itemIndex = 0;
    /**
     * Month text restored from saved state under MONTH. onOrderUpdate writes it back into the
     * month view once the restore completes.
     */
    private String monthText = "";
    // 五檔View
    protected PriceDetailView priceDetailView = null;

    /**
     * Steps the order price up one tick. An empty field is ignored. A field showing 市價 is first
     * replaced by the default price of currentItem so there is a number to step from. tickMode 1
     * makes adjustPrice increase, and applyPriceOffset writes the result back into the field or
     * fields.
     */
    private View.OnClickListener priceUpListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String stockText = priceInput.getText().toString();
            if( stockText.equals( "" ) ) {
                return;
            }
            if( stockText.contains( "市價" ) ) {
                if( currentItem != null ) {
                    setDefaultPrice( priceInput, currentItem );
                }
            }
            tickMode = 1;
            applyPriceOffset();
            onInputChanged();
        }
    };

    /**
     * Mirror of priceUpListener; tickMode 2 makes adjustPrice step the price down one tick.
     */
    private View.OnClickListener priceDownListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String stockText = priceInput.getText().toString();
            if( stockText.equals( "" ) ) {
                return;
            }
            if( stockText.contains( "市價" ) ) {
                if( currentItem != null ) {
                    setDefaultPrice( priceInput, currentItem );
                }
            }
            tickMode = 2;
            applyPriceOffset();
            onInputChanged();
        }
    };

    /**
     * Drives the first two steps of the load chain. Message 0 requests the catalog file, and
     * message 1 runs checkAccount after a catalog reply. Posting through the handler runs both on
     * the looper of the thread that created the page rather than inside the network callback.
     */
    @SuppressLint("HandlerLeak")
    private Handler queryHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage( msg );
            switch( msg.what ) {
                case 0:
                    requestItemList();
                    break;
                case 1:
                    checkAccount();
                    break;
            }
        }
    };

    /**
     * Runs UI-side steps by code. 2 shows the item list, 3 requests the contract range for the
     * code in obj, 4 queries the stock for selectedCode, and 5 fills the form after a GETSTK
     * reply. 6 subscribes to pushes for currentItem, 7 redraws after a merged push, and 8 finishes
     * an order.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage( msg );
            switch( msg.what ) {
                case 2:
                    applyMarketItems();
                    break;
                case 3:
                    // msg.obj must be set; applyMarketItems puts the product's query code there.
                    String loadcode = msg.obj.toString(); //取得商品報價
                    requestQuote( loadcode );
                    break;
                // Does nothing when selectedCode is empty, so a range reply with no usable
                // contract sends no stock query.
                case 4:
                    if( !selectedCode.equals( "" ) ) {
                        priceEdited = false;
                        requestStockData( selectedCode );
                    }
                    break;
                // Case 5 runs the full form setup once per GETSTK reply, while case 7 only redraws
                // quote-dependent parts after a push, so price fields typed by the user are not
                // reset by live updates.
                case 5:
                    prepareForm();//初始化
                    adjustTicks();
                    priceDetailView.onPriceSelected( currentItem, null );
                    break;
                case 6:
                    if( currentItem != null ) {
                        sendQuoteRequest( currentItem.code );
                    }
                    break;
                case 7:
                    refreshDetail();
                    adjustTicks();
                    priceDetailView.onPriceSelected( currentItem, null );
                    break;
                // Runs after a W1701 reply when isOrderDisabled is true. The form is cleared,
                // including the buy/sell choice, only when the account setting asks for a reset
                // after each order. The confirm button is re-enabled in either case.
                case 8:
                    if( accountInfo.shouldResetAfterOrder() ) {
                        resetForm( true );
                    }
                    resetConfirmButton();
                    break;
            }
        }

    };

    /**
     * Exchange picker. The chosen position indexes both marketNames and productList.getCodes, so
     * those arrays must stay in the same order; both are loaded from productList. A pick loads the
     * exchange's product list, blanks the month and resets the form while keeping the buy/sell
     * choice.
     */
    private View.OnClickListener marketPickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            alertDialog = DialogHelper.createListDialog( activity, marketNames, "選擇交易所", true, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    marketIndex = position;
                    // When the catalog has no codes, the label, itemId and product list are left
                    // as they were, but the month and form are still cleared below.
                    String[] exchanges = productList.getCodes();
                    if( exchanges != null ) {
                        marketName = marketNames[position];
                        itemId = exchanges[position];
                        marketView.setText( marketName );
                        loadProductItems( itemId );// 取得商品清單
                    }

                    if( monthView != null ) {
                        monthView.setText( "" );
                    }

                    // Passing false keeps the buy/sell selection and its background colour across
                    // an exchange change.
                    resetForm( false );
                    alertDialog.dismiss();
                }
            } );

            alertDialog.show();
        }
    };

    /**
     * 商品選單
     */
    private View.OnClickListener itemPickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Product picker. itemNames was split from marketItems.nameList, which
            // loadProductItems built in the same order as codes, names and queryCodes, so the
            // clicked position indexes all of them.
            alertDialog = DialogHelper.createListDialog( activity, itemNames, "選擇商品", true, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    itemIndex = position;
                    // An exchange whose list has no enabled items disables the confirm button, so
                    // no order can be sent until another exchange is picked.
                    if( marketItems.count < 1 ) {
                        rootView.findViewById( ViewIds.But_Confirm ).setEnabled( false );
                        postProgress( "此交易所無可交易商品!不可下單!" );
                        return;
                    }
                    rootView.findViewById( ViewIds.But_Confirm ).setEnabled( true );

                    if( itemNames != null ) {
                        priceInput.setText( "" );
                        if( tradeAccounts == null ) {
                            if( monthView != null )
                                monthView.setText( "" );
                        } else {
                            // A preset of six or more entries carries a price at index 5, which is
                            // put in the price field.
                            if( tradeAccounts.length >= 6 ) {
                                priceInput.setText( tradeAccounts[5] );
                            }
                        }

                        // 選擇商品
                        String label = itemNames[position];
                        String item = label;
                        String tempId = "";

                        // Display labels may carry a [code] suffix, which loadProductItems adds
                        // unless EITEM_IDCODE_HIDE is Y. It is cut off so the label matches
                        // marketItems.names, for example ABC[XY] becomes ABC.
                        if( item.contains( "[" ) ) {
                            item = item.substring( 0, item.indexOf( "[" ) );
                        }
                        // 取得相對應的id
                        for( int j = 0; j < marketItems.count; j++ ) {
                            if( marketItems.names[j].trim().equals( item.trim() ) ) {
                                if( !tempId.equals( "" ) ) {
                                    tempId += ";" + marketItems.ids[j];
                                } else {
                                    tempId = marketItems.ids[j];
                                }

                                itemCode = marketItems.codes[j];
                            }
                        }
                        //設定商品id與代碼
                        setItemLabels( tempId );
                        itemView.setText( label );
                    }

                    //取得報價
                    requestQuote( marketItems.queryCodes[position] );

                    // The configured default quantity is applied only in order-box mode when both
                    // feature 5 and setting 5 are on.
                    if( orderOnly && accountInfo.isFeatureEnabled( 5 ) && accountInfo.isSetting5Enabled() ) {
                        setDefaultVolume();
                    }

                    // Clears price fields and currentItem before the new range reply arrives, so
                    // pushes for the previous contract no longer match in onItemUpdated.
                    resetOrderForm();
                    // 五檔呈空的
                    if( bestFiveView != null ) {
                        bestFiveView.setItemData( new STKItem() );
                    }
                    bestFiveView.invalidate();
                    alertDialog.dismiss();
                }
            } );

            alertDialog.show();
        }
    };

    @SuppressLint("InflateParams")
    private View.OnClickListener monthPickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The list needs a GETRANGE reply first; before one arrives the click is ignored.
            if( contractRows == null ) {
                return;
            }
            // 之前是否有選取過
            if( !monthView.getText().toString().equals( "" ) && !monthView.getText().toString().equals( "--" ) ) {
                captureSelectedOrder();
            }

            String[] contractNames = new String[contractRows.size()];
            for( int i = 0; i < contractRows.size(); i++ ) {
                contractNames[i] = contractRows.get( i ).name;
            }

            // The month dialog is created with false as its fourth argument, where the other
            // pickers pass true.
            alertDialog = DialogHelper.createListDialog( activity, contractNames, "請選擇", false, new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if( selectedOrder == null ) {
                        selectedOrder = new SelectedOrder();
                    }
                    selectedOrder.month = contractRows.get( position ).name;
                    selectedOrder.code = contractRows.get( position ).code;
                    applySelectedOrder();

                    // The click handler runs on the UI thread, so runOnUiThread inside
                    // applySelectedOrder has already run and the tag holds the new contract code.
                    selectedCode = monthView.getTag().toString();

                    // 選定履約月份後，價格類別回到第一項
                    priceTypeButton.setText( priceTypes[0] );
                    updateTouchFields();

                    // 單一交易所模式沒有倉別按鈕
                    if( otradeButton != null ) {
                        otradeButton.setText( bsNames[0] );
                    }

                    // Runs after applySelectedOrder, so the account default decides the side: 1
                    // checks buy, 2 checks sell, and any other value clears both.
                    setBuySellState( accInfo.getDefaultBuySell() );

                    // 更新五檔
                    uiHandler.sendEmptyMessage( 4 );
                    alertDialog.dismiss();
                }

            } );

            alertDialog.show();

        }
    };

    /**
     * 買賣別選取狀態改變時更新文字顏色與背景
     */
    private RadioGroup.OnCheckedChangeListener bsCheckListener = new RadioGroup.OnCheckedChangeListener() {

        // Fires on every check change, including the -1 sent by clearCheck. Both buttons are first
        // reset to the dim text colour, then the checked one and the page background follow the
        // side.
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            ( (RadioButton) rootView.findViewById( ViewIds.eo_rb_buy ) ).setTextColor( 0xffa3aeb2 );
            ( (RadioButton) rootView.findViewById( ViewIds.eo_rb_sell ) ).setTextColor( 0xffa3aeb2 );

            if( checkedId == ViewIds.eo_rb_buy ) {
                ( (RadioButton) rootView.findViewById( ViewIds.eo_rb_buy ) ).setChecked( true );
                ( (RadioButton) rootView.findViewById( ViewIds.eo_rb_buy ) ).setTextColor( 0xFFffffff );
                rootView.setBackgroundColor( getResources().getColor( backgroundBuy ) );
            } else if( checkedId == ViewIds.eo_rb_sell ) {
                ( (RadioButton) rootView.findViewById( ViewIds.eo_rb_sell ) ).setChecked( true );
                ( (RadioButton) rootView.findViewById( ViewIds.eo_rb_sell ) ).setTextColor( 0xFFffffff );
                rootView.setBackgroundColor( getResources().getColor( backgroundSell ) );
            } else if( checkedId == -1 ) {
                // 未選取狀態
                ( (RadioButton) rootView.findViewById( ViewIds.eo_rb_buy ) ).setChecked( false );
                ( (RadioButton) rootView.findViewById( ViewIds.eo_rb_sell ) ).setChecked( false );
                rootView.setBackgroundColor( getResources().getColor( backgroundNone ) );
            }
        }
    };

    /**
     * Only wired in mode 1; the picked label is later mapped through getPositionTypeMap in
     * buildTradeInfo.
     */
    private View.OnClickListener otradePickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            alertDialog = DialogHelper.createListDialog( activity, bsNames, "選擇倉別", true, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    otradeButton.setText( bsNames[position] );
                    alertDialog.dismiss();
                }
            } );

            alertDialog.show();
        }
    };

    /**
     * A new price type changes which price, stop and member fields are shown, so updateTouchFields
     * runs after the label is set.
     */
    private View.OnClickListener priceTypePickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            alertDialog = DialogHelper.createListDialog( activity, priceTypes, "選擇類別", true, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    priceTypeButton.setText( priceTypes[position] );
                    updateTouchFields();
                    alertDialog.dismiss();
                }
            } );

            alertDialog.show();
        }
    };

    /**
     * Runs from uiHandler message 2 after loadProductItems. It splits the display names, then
     * picks the product to show and sends message 3 with its query code to start the range query.
     * An exchange with no items shows an error and blanks the product field.
     */
    private void applyMarketItems() {
        if( marketItems != null && marketItems.count > 0 ) {
            // 商品名稱陣列
            itemNames = marketItems.nameList.split( ";" );
            // A preset product code at index 1 selects its index once; the entry is blanked so
            // later list loads do not jump back to it. applyQueryResult then restores month, side
            // and quantity from the same preset.
            if( tradeAccounts != null && !tradeAccounts[1].equals( "" ) ) {
                for( int i = 0; i < marketItems.codes.length; i++ ) {
                    if( marketItems.codes[i].equals( tradeAccounts[1] ) ) {
                        this.itemIndex = i;
                        tradeAccounts[1] = "";
                        break;
                    }
                }
                applyQueryResult();
            }
            int i = this.itemIndex;
            // A known itemCode takes priority over the stored index. For example, after a state
            // restore the product chosen earlier is found again even if the index came from
            // another list.
            if( itemCode != null && !itemCode.equals( "" ) ) {
                i = findItemIndex( itemCode );
            }
            itemView.setText( itemNames[i] );
            // selectedCode starts as the bare product code; handleContractRange replaces it with a
            // contract code once the range reply arrives.
            selectedCode = itemCode = marketItems.codes[i];
            Message msg = new Message();
            msg.what = 3;
            msg.obj = marketItems.queryCodes[i];
            uiHandler.sendMessage( msg );
        } else {
            postErrorDialog( "此交易所無可交易商品!不可下單!" );
            itemView.setText( "" );
        }
    }

    /**
     * 處理商品清單檔案的回覆電文
     */
    private void handleItemListReply(TelegramResponse response) {
        // The packet STATUS picks the source. 0 or 2 prefers the cached file and writes the server
        // data only when no cached copy exists. 1 takes the server data and falls back to the
        // cache when the reply carries none. Only a fresh status-1 reply is saved with its
        // version.
        Bundle bundle = ParserTelegram.parsePacketHeader( response.rawData );
        // Only the ELIST and OLIST catalog types are read here, and only while pendingQuery is
        // empty.
        if( ( queryType.equals( "ELIST" ) || queryType.equals( "OLIST" ) ) && pendingQuery.equals( "" ) ) {
            String fileName = queryType + ".txt";
            byte[] fileData = null;
            boolean localLoading = false;
            try {
                if( bundle.getByte( "STATUS" ) == 0 || bundle.getByte( "STATUS" ) == 2 ) {
                    localLoading = true;
                    fileData = AppConfigHelper.readFile( activity, fileName );
                    if( fileData == null ) {
                        fileData = bundle.getByteArray( "DATA" );
                        AppConfigHelper.writeFile( activity, fileName, fileData );
                    }
                } else if( bundle.getByte( "STATUS" ) == 1 ) {
                    fileData = bundle.getByteArray( "DATA" );
                    byte[] received = bundle.getByteArray( "DATA" );
                    if( received == null ) {
                        localLoading = true;
                        fileData = AppConfigHelper.readFile( activity, fileName );
                    }
                }
            } catch( Exception e2 ) {
                e2.printStackTrace();
                // After an exception the cache is read only if it has not been tried yet in this
                // pass.
                if( !localLoading ) {
                    fileData = AppConfigHelper.readFile( activity, fileName );
                }
            }
            // A last attempt at the cache covers any path that left fileData null. If the cache is
            // empty too, the no-product toast is shown and nothing is parsed.
            try {
                if( fileData == null ) {
                    fileData = AppConfigHelper.readFile( activity, fileName );
                    if( fileData == null ) {
                        // 查無商品
                        ToastUtil.show( activity, labelProperties.getProperty( "NO_MATCH_PRODUCT" ) );
                        return;
                    }
                }
                // The bytes are decoded to text and parsed under the current type, so the catalog
                // manager keeps ELIST and OLIST apart.
                productList.parseResponse( AppConfigHelper.decode( fileData ), queryType );

                // Only fresh server data is written back and its version recorded, so the next
                // download request in requestItemList sends that version.
                if( bundle.getByte( "STATUS" ) == 1 && !localLoading ) {
                    AppConfigHelper.writeFile( activity, fileName, fileData );
                    productList.setVersion( queryType, AppConfigHelper.decode( bundle.getByteArray( "VERSION" ) ) );
                }
                // The loaded flag lets requestItemList skip the download next time; for ELIST that
                // check is made directly.
                switch( queryType ) {
                    case "ELIST":
                        EOCatalogManager.elistLoaded = true;
                        break;
                    case "OLIST":
                        EOCatalogManager.olistLoaded = true;
                        break;
                    case "PLIST":
                        EOCatalogManager.plistLoaded = true;
                        break;
                }
            } catch( Exception e ) {
                e.printStackTrace();
                ToastUtil.show( activity, labelProperties.getProperty( "NO_MATCH_PRODUCT" ) );
            }

            // productMap, keyed by exchange code, is only rebuilt for ELIST and PLIST, and
            // loadProductItems reads from it. An OLIST reply leaves the previous map in place.
            if( queryType.equals( "ELIST" ) || queryType.equals( "PLIST" ) ) {
                // 將所有商品全數暫存
                this.productMap = new Hashtable<>();
                String[] exchanges = productList.getCodes();
                if( exchanges != null ) {
                    for( int i = 0; i < exchanges.length; i++ ) {
                        EOSubCatalog catalog = productList.getSubCatalogAt( i );
                        productMap.put( exchanges[i], catalog );
                    }
                }
            }
            EOCatalogManager.getInstance().setCurrentType( queryType );
        }
    }

    // 刷新五檔資料
    private void refreshDetail() {
        // Redraws the best-five view only when a quote and the view both exist.
        if( currentItem != null && bestFiveView != null ) {
            refreshBestFive();
        }
    }

    /**
     * Used while restoring; it queries the text of the product field as a stock id unless it is
     * empty or already equals selectedCode.
     */
    private void notifyItemChanged() {
        String itemText = itemView.getText().toString();
        if( !TextUtils.isEmpty( itemText ) && itemText.length() >= 1 && !TextUtils.equals( itemText, selectedCode ) ) {
            requestStockData( itemView.getText().toString() );
        }
    }

    /**
     * Records the shown month, its code from the view tag, the index of the matching row (the last
     * one if names repeat) and the side. When neither side is checked, the side saved before is
     * kept.
     */
    private void captureSelectedOrder() {
        if( selectedOrder == null ) {
            selectedOrder = new SelectedOrder();
        }
        selectedOrder.month = monthView.getText().toString();
        if( monthView.getTag() != null ) {
            selectedOrder.code = monthView.getTag().toString();
        }
        for( int i = 0; i < contractRows.size(); i++ ) {
            if( contractRows.get( i ).name.equals( selectedOrder.month ) ) {
                selectedOrder.index = i;
            }
        }
        if( ( (RadioButton) rootView.findViewById( ViewIds.eo_rb_buy ) ).isChecked() ) {
            selectedOrder.side = "B";
        } else if( ( (RadioButton) rootView.findViewById( ViewIds.eo_rb_sell ) ).isChecked() ) {
            selectedOrder.side = "S";
        }
    }

    /**
     * Reads the side from preset index 4. B and S set bsFlag and the background, and any other
     * non-empty value clears them. The entry is then blanked so the preset side is applied only
     * once.
     */
    private void restoreBuySellFlag() {
        // 重新選取 B/S
        if( tradeAccounts[4] == null || tradeAccounts[4].equals( "" ) ) {
            return;
        }
        switch( tradeAccounts[4] ) {
            case "B":
                bsFlag = "B";
                rootView.setBackgroundColor( getResources().getColor( backgroundBuy ) );
                break;
            case "S":
                bsFlag = "S";
                rootView.setBackgroundColor( getResources().getColor( backgroundSell ) );
                break;
            default:
                bsFlag = "";
                rootView.setBackgroundColor( getResources().getColor( backgroundNone ) );
                break;
        }

        tradeAccounts[4] = "";
    }

    /**
     * 如果有預先設定則帶入預設口數
     */
    private void setDefaultVolume() {
        // A preset quantity at index 3 wins. Otherwise, in order-box mode, setting 13 supplies the
        // quantity when both its flags are on. A value that does not parse as an integer, for
        // example abc, falls back to 1.
        if( tradeAccounts != null && !TextUtils.isEmpty( tradeAccounts[3] ) ) {
            quantityInput.setText( tradeAccounts[3] );
        } else if( orderOnly ) {
            OrderSettings settings = accountInfo;
            if( settings != null ) {
                boolean enabled = settings.isEnabled( 13 );
                String quantity = "1";
                if( enabled && accountInfo.isFeatureEnabled( 13 ) ) {
                    String value = accountInfo.getSetting13();
                    try {
                        Integer.parseInt( value );
                        quantity = value;
                    } catch( Exception e ) {
                        e.printStackTrace();
                    }
                    quantityInput.setText( String.valueOf( quantity ) );
                } else {
                    quantityInput.setText( "1" );
                }
            }
        }
    }

    /**
     * In member mode the price field and the member field are first combined into one decimal,
     * stepped by adjustPrice, then split again. For example, with unit 32, a stepped value of
     * 100.53125 gives 100 in the price field and 0.53125 × 32 = 17 in the member field. In plain
     * mode the price field is stepped directly.
     */
    private void applyPriceOffset() {
        if( touchMode ) {
            String currentPrice = adjustPrice( getCurrentPrice() );
            // 整數價格
            String typeN = NumberUtil.integerPart( currentPrice );
            priceInput.setText( typeN );
            priceInput.setTextColor( 0xFFffffff );

            // 百搭
            String eachNumber = NumberUtil.multiply( NumberUtil.subtract( currentPrice, NumberUtil.integerPart( currentPrice ) ), productQuote.unit );
            priceMemberView.setText( eachNumber );
            priceMemberView.setTextColor( 0xFFffffff );
        } else {
            String currentPrice = adjustPrice( priceInput.getText().toString() );
            priceInput.setText( currentPrice );
            priceInput.setTextColor( 0xFFffffff );
        }
    }

    /*
     * 上一次輸入存取
     */
    private void applySelectedOrder() {
        // Applies the saved month, contract code and side. Only B and S change the radio group;
        // any other side leaves it as it is.
        activity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                monthView.setText( selectedOrder.month );
                monthView.setTag( selectedOrder.code );
                if( selectedOrder.side.equals( "B" ) ) {
                    ( (RadioButton) rootView.findViewById( ViewIds.eo_rb_buy ) ).setChecked( true );
                    rootView.setBackgroundColor( getResources().getColor( backgroundBuy ) );
                } else if( selectedOrder.side.equals( "S" ) ) {
                    ( (RadioButton) rootView.findViewById( ViewIds.eo_rb_sell ) ).setChecked( true );
                    rootView.setBackgroundColor( getResources().getColor( backgroundSell ) );
                }
            }
        } );
    }

    /**
     * Replaces itemCodes with the semicolon-separated ids; an empty string gives one empty entry.
     */
    private void setItemLabels(String ids) {
        itemCodes = ids.split( ";" );
    }

    /**
     * Empties the price, stop price and both member fields, sets the type back to 限價 and shows
     * only the plain price row.
     */
    private void resetOrderForm() {
        priceInput.setText( "" );
        priceInput.setTextColor( 0xFFffffff );
        priceMemberView.setText( "" );

        touchPriceView.setText( "" );
        touchPriceMemberView.setText( "" );

        priceTypeButton.setText( "限價" );
        setPriceButtonsEnabled( true );

        rootView.findViewById( ViewIds.eo_layout_touch_price ).setVisibility( View.GONE );
        rootView.findViewById( ViewIds.eo_layout_price_member ).setVisibility( View.GONE );
        rootView.findViewById( ViewIds.eo_layout_price_space ).setVisibility( View.VISIBLE );

        // Clearing currentItem makes onItemUpdated ignore pushes until the next GETSTK reply sets
        // a new item.
        clearStock();
    }

    // 依價格精度調整跳動單位檔
    private void adjustTicks() {
        // Example: with I_E3 of 10 and a row whose second value is 5, tickValue is 50. A high
        // price of 120 is above it, so the row's three prices are multiplied by 10 and the row is
        // marked. With a high of 40 the row is left unmarked, so a later call can scale it once
        // the high passes 50.
        String tickValue;
        if( currentItem != null ) {
            // Each tick row is rescaled by the I_E3 precision, but only when the high price is
            // above the scaled boundary. A row is scaled only once, so repeated calls and push
            // updates do not scale it again.
            if( currentItem.tick != null && currentItem.tick.size() != 0 ) {
                String pricePrecision = currentItem.specialTag.getString( "I_E3" );
                for( String[] row : currentItem.tick ) {
                    if( scaledTicks.contains( row ) ) {
                        continue;
                    }
                    tickValue = NumberUtil.multiply( pricePrecision, row[1] );
                    // hi and the scaled boundary are parsed as doubles, so both must be numeric.
                    if( Double.parseDouble( currentItem.hi ) > Double.parseDouble( tickValue ) ) {
                        row[1] = tickValue;
                        row[2] = NumberUtil.multiply( pricePrecision, row[2] );
                        row[3] = NumberUtil.multiply( pricePrecision, row[3] );
                        scaledTicks.add( row );
                    }
                }
            }
        }
    }

    /**
     * Builds the non-cancelable confirmation dialog around confirmView. OK first asks
     * TradeUtility.isAvailable; when that returns true it only re-enables the button. Otherwise
     * cancelling blocks a second submission, and the order goes through one of three routes: a
     * saved trade password, a password dialog, or straight to onTradeReady.
     */
    private void showConfirmDialog() {
        alertDialog = (CustomDialog) DialogHelper.createBuilder( activity )
                .setView( confirmView )
                .setTitle( "委託確認" )
                .setCancelable( false )
                .setPositiveButton( ACCInfo.getText( "OK" ), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        TradeUtility.getInstance();
                        if( TradeUtility.isAvailable() ) {
                            resetConfirmButton();
                            return;
                        }
                        // cancelling is set before any password dialog opens, so repeated taps on
                        // OK cannot start a second order.
                        if( !cancelling ) {
                            cancelling = true;
                            // The saved password is used only in saved-password mode 1, with the
                            // account option on and a HideTradeDialog entry stored for the user.
                            // The stored TWPD data is decoded into the trade password without
                            // showing a dialog.
                            if( TPParameters.getInstance().getSavedPasswordMode() == 1 && accInfo.isSavedPasswordEnabled() ) {
                                String ek = PrefStore.buildKey( "HideTradeDialog", userGroup.getUserInfo().getId() );
                                if( CertificateUtils.readData( activity, ek ) != null ) {
                                    byte[] td = CertificateUtils.readData( activity, PrefStore.buildKey( "TWPD", userGroup.getUserInfo().getId() ) );
                                    tradeInfo.setTradePassword( FileStorage.decodeText( td ) );
                                    onTradeReady();
                                } else {
                                    showTradePasswordDialog();
                                }
                            } else if( TPParameters.getInstance().getTradePasswordMode() != 0 ) {
                                showTransactionPasswordDialog();
                            } else {
                                onTradeReady();
                            }
                        }
                    }
                } )
                .setNegativeButton( labelProperties.getProperty( "CANCEL", "" ), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetConfirmButton();
                    }
                } )
                .setOnKeyListener( new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Back re-enables the confirm button but returns false, so the dialog
                        // still handles the key itself.
                        if( keyCode == KeyEvent.KEYCODE_BACK ) {
                            resetConfirmButton();
                        }
                        return false;
                    }
                } )
                .create();

        alertDialog.show();
    }

    /**
     * Looks up a product index by code and returns the last match, or 0 when nothing matches. If
     * the exact code has no name, the code is first shortened: five characters come off when it
     * contains FF.IF, or six when it is longer than six, for example ABCD123456 becomes ABCD.
     */
    private int findItemIndex(String itemcode) {
        String item = "";
        for( int i = 0; i < marketItems.codes.length; i++ ) {
            if( marketItems.codes[i].equals( itemcode ) ) {
                item = marketItems.names[i];
            }
        }
        int itemindex = 0;
        if( item.equals( "" ) ) {
            if( itemcode.contains( "FF.IF" ) ) {
                itemcode = itemcode.substring( 0, itemcode.length() - 5 );
            } else if( itemcode.length() > 6 ) {
                itemcode = itemcode.substring( 0, itemcode.length() - 6 );
            }
        }
        for( int i = 0; i < marketItems.codes.length; i++ ) {
            if( marketItems.codes[i].equals( itemcode ) ) {
                itemindex = i;
            }
        }

        return itemindex;
    }

    // 查詢回覆的履約月清單
    private void handleContractRange() {
        if( queryResults != null ) {
            contractRows = new ArrayList<>();
            itemCodes = new String[queryResults.size()];

            boolean determined = false;
            for( int i = 0; i < queryResults.size(); i++ ) {
                String month = formatMonthCode( queryResults.get( i ).code );
                itemCodes[i] = month;
                ContractRow cr = new ContractRow();
                cr.code = queryResults.get( i ).code;
                cr.deal = queryResults.get( i ).deal;
                cr.yClose = queryResults.get( i ).yClose;
                cr.unit = queryResults.get( i ).cBuy;
                cr.specialTag = queryResults.get( i ).specialTag;
                cr.marketType = queryResults.get( i ).marketType;

                // 履約月名稱
                cr.name = month;

                contractRows.add( i, cr );

                // 比對月份
                if( !monthSuffix.equals( "" ) && !determined ) {
                    // Items with an I_1 tag must carry the current itemCode and contain the
                    // suffix. The item's code then has its last six characters replaced by the
                    // suffix, and the search stops.
                    String check = (String) queryResults.get( i ).specialTag.get( "I_1" );

                    if( check != null && !check.trim().equals( "" ) ) {
                        // 代號一致且月份相符
                        if( itemCode.equals( check ) && queryResults.get( i ).code.contains( monthSuffix ) ) {
                            selectedCode = queryResults.get( i ).code.substring( 0, queryResults.get( i ).code.length() - 6 ) + monthSuffix;
                            determined = true;
                        }
                    } else {
                        // Items without I_1 and without an error build the code from itemCode. An
                        // FF.IF code loses those five characters and gains the suffix. A code
                        // without a dot has the suffix appended, and a code with a dot is used as
                        // it stands.
                        boolean ignore = false;
                        if( queryResults.get( i ).error != null && !queryResults.get( i ).error.trim().equals( "" ) ) {
                            ignore = true;
                        }

                        // 代號與月份
                        if( !ignore ) {
                            if( itemCode.contains( "FF.IF" ) ) {
                                selectedCode = itemCode.substring( 0, itemCode.length() - 5 ) + monthSuffix;
                            } else if( !itemCode.contains( "." ) ) {
                                selectedCode = itemCode + monthSuffix;
                            } else {
                                selectedCode = itemCode;
                            }
                            determined = true;
                        }
                    }
                }
            }

            // suppressFlag is set while a preset or saved state is being restored, so the restored
            // month is not replaced by the first contract.
            if( contractRows.size() > 0 && !suppressFlag ) {
                selectedCode = contractRows.get( 0 ).code;
                activity.runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        monthView.setText( contractRows.get( 0 ).name );
                        monthView.setTag( contractRows.get( 0 ).code );
                    }
                } );
            }

            // stockText holds the IDCODE read from saved state; it wins once and is then cleared.
            // A pending suffix or an existing selectedCode also triggers the stock query.
            if( !TextUtils.isEmpty( stockText ) ) {
                selectedCode = stockText;
                stockText = "";
                uiHandler.sendEmptyMessage( 4 );
            } else if( !TextUtils.isEmpty( monthSuffix ) ) {
                monthSuffix = "";
                uiHandler.sendEmptyMessage( 4 );
            } else if( !TextUtils.isEmpty( this.selectedCode ) ) {
                uiHandler.sendEmptyMessage( 4 );
            }
        }
    }

    /**
     * Asks for pushes for the contract and registers pushListener only if it is missing, so
     * repeated message 6 posts do not add it twice.
     */
    private void sendQuoteRequest(String loadcode) {
        PublishTelegram.getInstance().sendStocksByList( "e", loadcode );

        // 註冊
        if( !NetworkManager.getInstance().containsPushListener( pushListener ) ) {
            NetworkManager.getInstance().addPushListener( pushListener );
        }
    }

    /**
     * The order is sent only when the account's CA type is accepted, the submission is in progress
     * and a signature exists. Otherwise the error dialog uses the signing-failure text when
     * processing is set, which prepareOrderParams does after signData throws. The button and
     * progress are then reset.
     */
    private void sendOrder() {
        String caType = userInfo.getOptionDetail().getAccountId();
        if( tradeInfo.getCaTypes().contains( caType ) && cancelling && !tradeInfo.getSignature().equals( "" ) ) {
            String request = TradeRequestBuilder.buildW1701DefaultRequest( userInfo, tradeInfo, CommonInfo.getAppId(), DeviceConfig.imei,
                    AppConfigHelper.getTimeMargin(), "G:" + brokerId );
            tradeInfo.setOrderQuantity( "" );
            // The W1701 result comes back through onMessage because this page is passed as the
            // listener.
            selectedIndex = PublishTelegram.getInstance().sendQueryRequest( "p", "TP_SERVER", accInfo.getCompanyCode(), request, this );
        } else {
            String msg = com.drateto.securities.object.Message.getInstance()
                    .getMessage( "ORDER_SEND_TP_FAILED_MSG", "下單程序失敗，請確認您的下單條件是否正確!!" );
            if( processing ) {
                processing = false;
                msg = com.drateto.securities.object.Message.getInstance()
                        .getMessage( "ORDER_SIGNCA_FAILED_MSG", "下單程序失敗，簽章異常!!" );
            }
            postErrorDialog( msg );
            resetConfirmButton();
            dismissProgress();
        }
    }

    // 更新價格相關欄位
    private void updatePriceFields() {
        // Used by the form fill after each GETSTK reply. It shows the price, member and stop rows
        // for the current type and writes quote prices into them. Without a quote all three rows
        // are hidden.
        String selectedPriceTypeName = "";
        if( priceTypes != null ) {
            selectedPriceTypeName = priceTypeButton.getText().toString();
        }

        LinearLayout priceSubLayout = (LinearLayout) rootView.findViewById( ViewIds.eo_layout_price_member );
        LinearLayout touchLayoutui = (LinearLayout) rootView.findViewById( ViewIds.eo_layout_touch_price );
        LinearLayout priceSpaceLayout = (LinearLayout) rootView.findViewById( ViewIds.eo_layout_price_space );

        /**
         * <pre>
         * 一般商品：委託價 (或市價)
         * 具百搭註記欄位商品：委託價 / 百搭
         * 有停損註記欄位商品：停損觸發價 / 停損百搭
         * </pre>
         */
        if( productQuote != null ) {
            // A single-unit product uses plain decimal prices, so touchMode is off and no member
            // field is shown.
            if( !AppConfigHelper.isMultiUnit( productQuote.unit ) ) {
                touchMode = false;
                if( selectedPriceTypeName.equals( "限價" ) || selectedPriceTypeName.equals( "市價" ) ) {

                    if( selectedPriceTypeName.equals( "限價" ) ) {
                        priceInput.setEnabled( true );
                        // A limit price the user has typed is kept; priceEdited is reset by
                        // message 4 before each stock query.
                        if( !priceEdited ) {
                            priceInput.setText( productQuote.price );
                        }
                    } else {
                        priceInput.setEnabled( false );
                        priceInput.setText( "市價" );
                    }

                    touchLayoutui.setVisibility( View.GONE );
                    priceSubLayout.setVisibility( View.GONE );
                    priceMemberView.setVisibility( View.GONE );
                } else if( selectedPriceTypeName.equals( "停損市價" ) || selectedPriceTypeName.equals( "停損限價" ) ) {
                    if( selectedPriceTypeName.equals( "停損限價" ) ) {
                        priceInput.setEnabled( true );
                        priceInput.setText( productQuote.price );
                    } else {
                        priceInput.setEnabled( false );
                        priceInput.setText( "市價" );
                    }

                    touchLayoutui.setVisibility( View.VISIBLE );
                    touchPriceView.setText( productQuote.price );

                    LinearLayout parent = (LinearLayout) touchPriceMemberView.getParent();
                    parent.setVisibility( View.INVISIBLE );

                    priceSubLayout.setVisibility( View.GONE );
                    priceMemberView.setVisibility( View.GONE );
                    priceSpaceLayout.setVisibility( View.VISIBLE );
                }
            } else {
                // A multi-unit product splits prices into an integer and a member part.
                // getQuotePrice part 0 fills the price field and part 1 fills the member field.
                touchMode = true;
                String subRoot = getQuotePrice( 1, currentItem, "DEAL" );

                switch( selectedPriceTypeName ) {
                    case "市價":
                        priceInput.setText( "市價" );
                        priceInput.setEnabled( false );
                        priceSubLayout.setVisibility( View.GONE );
                        priceMemberView.setVisibility( View.GONE );

                        priceSpaceLayout.setVisibility( View.VISIBLE );

                        touchLayoutui.setVisibility( View.GONE );
                        break;
                    case "限價":
                        priceInput.setEnabled( true );
                        String p1 = getQuotePrice( 0, currentItem, "DEAL" );
                        priceInput.setText( p1 );// 設入 委託價
                        priceSubLayout.setVisibility( View.VISIBLE );
                        priceMemberView.setVisibility( View.VISIBLE );

                        priceSpaceLayout.setVisibility( View.GONE );

                        TextView tv_m1 = (TextView) rootView.findViewById( ViewIds.eo_tv_price_member );
                        tv_m1.setText( productQuote.unit );
                        priceMemberView.setText( subRoot );// 設入百搭

                        touchLayoutui.setVisibility( View.GONE );
                        break;
                    case "停損市價":
                        priceInput.setText( "市價" );
                        priceInput.setEnabled( false );
                        priceSubLayout.setVisibility( View.GONE );
                        priceMemberView.setVisibility( View.GONE );

                        touchLayoutui.setVisibility( View.VISIBLE );
                        String p2 = getQuotePrice( 0, currentItem, "DEAL" );
                        touchPriceView.setText( p2 );

                        FuturesNumberView pi2 = new FuturesNumberView( activity.getBaseContext() );
                        pi2.setText( PriceFormatUtils.formatFraction( activity, productQuote.price, productQuote.unit ) );
                        touchPriceMemberView.setText( pi2.getNumeratorString() );

                        TextView tv_m2 = (TextView) rootView.findViewById( ViewIds.eo_tv_touch_price_member );
                        tv_m2.setText( productQuote.unit );
                        break;
                    case "停損限價":
                        priceInput.setEnabled( true );
                        String p3 = getQuotePrice( 0, currentItem, "DEAL" );
                        priceInput.setText( p3 );// 限價部分
                        priceSubLayout.setVisibility( View.VISIBLE );
                        priceMemberView.setText( subRoot );// 百搭

                        priceSpaceLayout.setVisibility( View.GONE );

                        touchLayoutui.setVisibility( View.VISIBLE );
                        String p4 = getQuotePrice( 0, currentItem, "DEAL" );
                        touchPriceView.setText( p4 );// 停損部分
                        touchPriceMemberView.setText( "0" );// 停損百搭
                        TextView tv_m3 = (TextView) rootView.findViewById( ViewIds.eo_tv_touch_price_member );
                        tv_m3.setText( productQuote.unit );
                        break;
                }
            }
        } else {
            ( (LinearLayout) priceMemberView.getParent() ).setVisibility( View.GONE );
            ( (LinearLayout) touchPriceView.getParent() ).setVisibility( View.GONE );
            ( (LinearLayout) touchPriceMemberView.getParent() ).setVisibility( View.GONE );
        }
    }

    /**
     * Maps the quote's I_E0 codes to labels, for example LMT,MKT gives 限價 and 市價. Unknown codes
     * stay as they are, and a quote without the list falls back to all four default types.
     */
    private void loadPriceTypes() {
        if( productQuote != null && productQuote.priceTypes != null ) {
            String[] pt = productQuote.priceTypes.split( "," );
            for( int i = 0; i < pt.length; i++ ) {
                switch( pt[i] ) {
                    case "LMT":
                        pt[i] = "限價";
                        break;
                    case "MKT":
                        pt[i] = "市價";
                        break;
                    case "STL":
                        pt[i] = "停損限價";
                        break;
                    case "STP":
                        pt[i] = "停損市價";
                        break;
                }
            }
            priceTypes = pt;
        } else {
            priceTypes = defaultPriceTypes;
        }
    }

    /**
     * Used after a month or price-type pick. Unlike updatePriceFields, it decides member mode by
     * comparing the unit with 1 rather than by isMultiUnit. It also enables or disables the price
     * step buttons, so market types cannot be stepped.
     */
    private void updateTouchFields() {
        String selectedPriceTypeName = "";
        if( priceTypes != null ) {
            selectedPriceTypeName = priceTypeButton.getText().toString();
        }
        LinearLayout priceSubLayout = (LinearLayout) rootView.findViewById( ViewIds.eo_layout_price_member );
        LinearLayout priceEmptyLayout = (LinearLayout) rootView.findViewById( ViewIds.eo_layout_price_space );

        // 停損價格與百搭介面
        LinearLayout touchLayoutui = (LinearLayout) rootView.findViewById( ViewIds.eo_layout_touch_price );

        // 停損百搭 or 停損空格 其中之一
        LinearLayout touchSubLayout = (LinearLayout) rootView.findViewById( ViewIds.eo_layout_touch_price_member );
        LinearLayout touchSpaceLayout = (LinearLayout) rootView.findViewById( ViewIds.eo_layout_touch_price_space );

        if( productQuote != null ) {

            String mp = productQuote.unit;
            // A unit of 1 means plain prices; the stop row then shows a blank spacer instead of a
            // member field.
            if( mp.equals( "1" ) ) {
                touchMode = false;
                if( !( selectedPriceTypeName.equals( "限價" ) || selectedPriceTypeName.equals( "市價" ) ) ) {
                    if( selectedPriceTypeName.equals( "停損市價" ) || selectedPriceTypeName.equals( "停損限價" ) ) {
                        if( selectedPriceTypeName.equals( "停損限價" ) ) {
                            StringBuffer buf = new StringBuffer( "" );
                            if( productQuote != null ) {
                                buf.append( productQuote.price );
                                touchPriceView.setText( productQuote.price );
                            }
                            setQuantityInput( false, buf );
                            setPriceButtonsEnabled( true );
                        } else {
                            setQuantityInput( true, new StringBuffer( "市價" ) );
                            if( productQuote != null ) {
                                touchPriceView.setText( productQuote.price );
                            }
                            setPriceButtonsEnabled( false );
                        }

                        touchLayoutui.setVisibility( View.VISIBLE );
                        touchSubLayout.setVisibility( View.GONE );
                        touchPriceMemberView.setVisibility( View.GONE );

                        touchSpaceLayout.setVisibility( View.VISIBLE );
                    }
                } else {
                    if( selectedPriceTypeName.equals( "限價" ) ) {
                        StringBuffer type = new StringBuffer( "" );
                        if( productQuote != null ) {
                            type.append( productQuote.price );
                        }
                        setQuantityInput( false, type );
                        setPriceButtonsEnabled( true );
                    } else {
                        setQuantityInput( true, new StringBuffer( "市價" ) );
                        setPriceButtonsEnabled( false );
                    }

                    touchLayoutui.setVisibility( View.GONE );
                    priceSubLayout.setVisibility( View.GONE );
                    priceEmptyLayout.setVisibility( View.VISIBLE );

                }
            } else {
                touchMode = true;
                // calcPriceFromDeal splits the quote price into its member part; its fallback also
                // writes the integer part into the price field.
                String subPrice = calcPriceFromDeal( productQuote.price, productQuote.unit );// 百搭
                switch( selectedPriceTypeName ) {
                    case "市價":
                        setQuantityInput( true, new StringBuffer( "市價" ) );
                        setPriceButtonsEnabled( false );
                        priceSubLayout.setVisibility( View.GONE );
                        touchLayoutui.setVisibility( View.GONE );
                        priceEmptyLayout.setVisibility( View.VISIBLE );
                        break;
                    case "限價":
                        StringBuffer buf2 = new StringBuffer( "" );
                        // Only the integer part goes into the price field, for example 101.25
                        // becomes 101, because the fraction is carried by the member field.
                        if( productQuote.price.contains( "." ) ) {
                            buf2.append( productQuote.price.substring( 0, productQuote.price.indexOf( "." ) ) );
                        } else {
                            buf2.append( productQuote.price );
                        }
                        setQuantityInput( false, buf2 );
                        setPriceButtonsEnabled( true );
                        priceEmptyLayout.setVisibility( View.GONE );
                        priceSubLayout.setVisibility( View.VISIBLE );
                        TextView tv_m1 = (TextView) rootView.findViewById( ViewIds.eo_tv_price_member );
                        tv_m1.setText( productQuote.unit );
                        priceMemberView.setText( subPrice );

                        touchLayoutui.setVisibility( View.GONE );
                        break;
                    case "停損市價":
                        setQuantityInput( true, new StringBuffer( "市價" ) );
                        setPriceButtonsEnabled( false );
                        priceEmptyLayout.setVisibility( View.VISIBLE );
                        priceSubLayout.setVisibility( View.GONE );

                        touchLayoutui.setVisibility( View.VISIBLE );

                        if( productQuote.price.contains( "." ) ) {
                            touchPriceView.setText( productQuote.price.substring( 0, productQuote.price.indexOf( "." ) ) );
                        } else
                            touchPriceView.setText( productQuote.price );

                        touchSubLayout.setVisibility( View.VISIBLE );
                        touchPriceMemberView.setVisibility( View.VISIBLE );
                        touchSpaceLayout.setVisibility( View.GONE );
                        touchPriceMemberView.setText( "0" );
                        TextView tv_m2 = (TextView) rootView.findViewById( ViewIds.eo_tv_touch_price_member );
                        tv_m2.setText( productQuote.unit );
                        break;
                    case "停損限價":
                        StringBuffer buf3 = new StringBuffer( "" );
                        if( productQuote.price.contains( "." ) ) {
                            buf3.append( productQuote.price.substring( 0, productQuote.price.indexOf( "." ) ) );
                        } else {
                            buf3.append( productQuote.price );
                        }
                        setQuantityInput( false, buf3 );
                        setPriceButtonsEnabled( true );
                        priceEmptyLayout.setVisibility( View.GONE );
                        priceSubLayout.setVisibility( View.VISIBLE );
                        priceMemberView.setText( subPrice );

                        touchLayoutui.setVisibility( View.VISIBLE );

                        if( productQuote.price.contains( "." ) ) {
                            touchPriceView.setText( productQuote.price.substring( 0, productQuote.price.indexOf( "." ) ) );
                        } else
                            touchPriceView.setText( productQuote.price );// 停損

                        touchSubLayout.setVisibility( View.VISIBLE );
                        touchPriceMemberView.setVisibility( View.VISIBLE );
                        touchSpaceLayout.setVisibility( View.GONE );

                        touchPriceMemberView.setText( "0" );// 停損百搭
                        TextView tv_m3 = (TextView) rootView.findViewById( ViewIds.eo_tv_touch_price_member );
                        tv_m3.setText( productQuote.unit ); // 設入 百搭單位
                        break;
                }
            }
        } else {
            touchLayoutui.setVisibility( View.GONE );
            priceSubLayout.setVisibility( View.GONE );
            priceEmptyLayout.setVisibility( View.VISIBLE );
        }
    }

    /**
     * 1 checks buy, 2 checks sell, and any other value clears the group. The listener is detached
     * while clearing so bsCheckListener does not run, and the background is set to the neutral
     * colour directly.
     */
    private void setBuySellState(String side) {
        CompoundButton buyButton = (RadioButton) rootView.findViewById( ViewIds.eo_rb_buy );
        CompoundButton sellButton = (RadioButton) rootView.findViewById( ViewIds.eo_rb_sell );
        if( side.equals( "1" ) ) {
            buyButton.setChecked( true );
            sellButton.setChecked( false );
            rootView.setBackgroundColor( getResources().getColor( backgroundBuy ) );
        } else if( side.equals( "2" ) ) {
            buyButton.setChecked( false );
            sellButton.setChecked( true );
            rootView.setBackgroundColor( getResources().getColor( backgroundSell ) );
        } else {
            bsGroup.setOnCheckedChangeListener( null );
            bsGroup.clearCheck();
            bsGroup.setOnCheckedChangeListener( bsCheckListener );
            rootView.setBackgroundColor( getResources().getColor( backgroundNone ) );
        }
    }

    /**
     * Reads the characters before the first dot. The two just before it are the month part, and
     * the one before those is passed to toMonthNumber. A month part containing FF is replaced by
     * the current four-digit year. A code with fewer than three characters before its first dot
     * makes substring throw.
     */
    private String formatMonthCode(String monmonthCode) {
        String month;
        String year;
        int monIndex;
        monIndex = monmonthCode.indexOf( "." );
        month = monmonthCode.substring( monIndex - 2, monIndex );
        year = tradeUtility.toMonthNumber( monmonthCode.substring( monIndex - 3, monIndex - 2 ) );
        if( month.contains( "FF" ) ) {
            month = String.valueOf( PhoneDialer.now( "yyyy" ) );
        } else {
            month = tradeUtility.formatCode( month );
        }
        return month + year;
    }

    /**
     * Builds productQuote from a GETSTK item: code, price, tick, unit, price types, I_E1 flag and
     * name. It also replaces the tick table for the item's market type and refreshes the position
     * labels on the UI thread.
     */
    private void applyStockData(STKItem currentItem2) {
        productQuote = new EoItem();

        // 商品代號
        itemCode = (String) currentItem2.specialTag.get( "I_1" );

        // Without an I_1 tag the product code is taken from selectedCode minus its last six
        // characters; a code of six or fewer characters leaves itemCode null.
        if( itemCode == null ) {
            if( selectedCode != null && selectedCode.length() > 6 ) {
                itemCode = selectedCode.substring( 0, selectedCode.length() - 6 );
            }
        }

        // 報價
        if( orderOnly ) {
            // In order-box mode the starting price comes from buildMessage using deal, buy, sell,
            // yesterday's close and the account settings.
            if( currentItem != null ) {
                productQuote.price = tradeUtility.buildMessage( currentItem2.deal, currentItem2.buy, currentItem2.sell, currentItem2.yClose, accountInfo );
            } else {
                productQuote.price = "";
            }
        } else {
            productQuote.price = currentItem2.deal;
        }

        // A preset price at index 5 overrides the quote once; tradeAccounts is then set to null.
        if( tradeAccounts != null && tradeAccounts.length > 5 && tradeAccounts[5] != null && !tradeAccounts[5].equals( "" ) ) {
            productQuote.price = tradeAccounts[5];
            tradeAccounts = null;
        }

        // 跳動單位
        productQuote.tick = currentItem2.cSell;
        // 委託單位
        productQuote.unit = currentItem2.cBuy;
        // For multi-unit products the tick is scaled by the unit, for example 0.25 × 32 gives
        // 8.00, and an all-zero fraction is cut to 8.
        if( AppConfigHelper.isMultiUnit( productQuote.unit ) ) {
            productQuote.tick = NumberUtil.multiply( currentItem2.cSell, productQuote.unit );

            if( productQuote.tick.matches( "^\\d+\\.[0]+$" ) ) {
                productQuote.tick = productQuote.tick.substring( 0, productQuote.tick.indexOf( "." ) );
            }
        }

        // The round trip through float normalises the text, for example 0.50 becomes 0.5. A whole
        // value such as 8.0 is cut back to 8.
        if( !TextUtils.isEmpty( productQuote.tick ) ) {
            float f = Float.valueOf( productQuote.tick );
            productQuote.tick = String.valueOf( f );

            if( productQuote.tick.matches( "^\\d+\\.[0]+$" ) ) {
                productQuote.tick = productQuote.tick.substring( 0, productQuote.tick.indexOf( "." ) );
            }
        }

        // 價格類別
        productQuote.priceTypes = (String) currentItem2.specialTag.get( "I_E0" );
        // IE1
        productQuote.dayTrade = (String) currentItem2.specialTag.get( "I_E1" );

        productQuote.name = (String) currentItem2.specialTag.get( "I_0" );

        // 計算商品報價的 TICK的區間
        TickInfoUtil tm = TickInfoUtil.getInstance();
        tm.removeTicks( currentItem.marketType, TickType.fromCode( currentItem.marketType ) );
        // The single range covers prices 0 to 99999 with a step of tick divided by unit, for
        // example 8 / 32 gives 0,99999,0.25.
        String range = "0,99999," + NumberUtil.divide( productQuote.tick, productQuote.unit );
        tm.putTicks( currentItem.marketType, range, TickType.fromCode( currentItem.marketType ) );

        // 更新版面
        activity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                loadMarketNames( productQuote.dayTrade );
            }
        } );
    }

    // 比對月份
    private void parseMonthSuffix(String code) {
        // Takes characters 4 and 5 as a month number and characters 2 and 3 as they are, then adds
        // .IF. For example XX2403 gives formatInt(3) + 24.IF. Characters 4 and 5 must be digits,
        // or parseInt throws.
        String f1 = code.substring( 4, 6 );
        monthSuffix = tradeUtility.formatInt( Integer.parseInt( f1 ) ) + code.substring( 2, 4 ) + ".IF";
    }

    // 依當沖註記更新倉別選項
    private void loadMarketNames(String oIndcator) {
        // With I_E1 equal to Y the configured position types are copied and 當沖 is appended.
        // Otherwise the configured list is used directly; when none is configured, bsNames keeps
        // its current value.
        if( "Y".equals( oIndcator ) ) {
            ArrayList<String> temp = new ArrayList<>();
            int len = 0;
            if( tpParameters.getPositionTypes() != null ) {
                len = tpParameters.getPositionTypes().length;
                temp.addAll( Arrays.asList( tpParameters.getPositionTypes() ).subList( 0, len ) );
            }
            temp.add( "當沖" );
            len += 1;
            bsNames = new String[len];
            temp.toArray( bsNames );
        } else {
            if( tpParameters.getPositionTypes() != null ) {
                bsNames = new String[tpParameters.getPositionTypes().length];
                bsNames = tpParameters.getPositionTypes();
            }
        }
    }

    /**
     * Runs from message 5 after each GETSTK reply. It maps price types, fills the price fields,
     * redraws the quotes and scales the tick rows. Day trade is allowed unless the item's I_E1 tag
     * is N; a missing tag leaves it allowed.
     */
    private void prepareForm() {
        if( currentItem == null )
            return;
        // 更新 string 陣列
        loadPriceTypes();
        updatePriceFields();

        refreshDetail();
        adjustTicks();
        priceDetailView.onPriceSelected( currentItem, null );
        dayTradeAvailable = true;

        if( !currentItem.specialTag.containsKey( "I_E1" ) ) {
            return;
        }
        String ie1 = (String) currentItem.specialTag.get( "I_E1" );
        if( ie1 != null ) {
            if( ie1.equals( "N" ) ) {
                if( rootView.findViewById( ViewIds.cb_daytrade ) != null )
                    rootView.findViewById( ViewIds.cb_daytrade ).setVisibility( View.INVISIBLE );
                dayTradeAvailable = false;
            }
        }
    }

    private boolean validateOrder() {
        String price = priceInput.getText().toString().trim();

        String pm = priceMemberView.getText().toString().trim();

        // The price is rejected when empty, when all zeros such as 0.00 in plain mode, when the
        // member is empty in member mode, or when both are all zeros. For example 100 with member
        // 0 passes, while 0 with member 0 fails.
        if( price.equals( "" ) || ( price.matches( "^[0]+(\\.[0]+)?$" ) && !touchMode ) || ( touchMode &&
                ( price.equals( "" ) || pm.equals( "" ) ) ) || ( price.matches( "^[0]+(\\.[0]+)?$" ) && pm.matches( "^[0]+(\\.[0]+)?$" ) ) ) {

            postErrorDialog( ACCInfo.getText( "O_P_EMPTY" ) );
            return false;
        } else if( !price.matches( "^(\\-|\\+)?\\d+(\\.\\d+)?$" ) && !price.equals( "市價" ) ) {
            // Past the empty checks, the price must be a signed decimal such as -1.5 or 12, or the
            // 市價 label.
            postErrorDialog( ACCInfo.getText( "FO_P_EMPTY" ) );
            return false;
        }

        // bsFlag is reread from the radio group on every check, so a preset value left in it
        // cannot pass without a checked side.
        bsFlag = "";
        if( bsGroup.getCheckedRadioButtonId() == ViewIds.eo_rb_buy ) {
            bsFlag = "B";
            bsLabel = "買進";
        } else if( bsGroup.getCheckedRadioButtonId() == ViewIds.eo_rb_sell ) {
            bsFlag = "S";
            bsLabel = "賣出";
        }

        if( bsFlag.equals( "" ) || bsFlag.equals( "--" ) ) {
            postErrorDialog( "請選擇買賣別!!" );
            return false;
        }
        // 檢查停損價格（只檢查有沒有輸入）
        String pt = priceTypeButton.getText().toString();
        // Stop types only require a stop price that is neither blank nor 0; its relation to the
        // market is checked further down.
        if( pt.equals( "停損限價" ) || pt.equals( "停損市價" ) ) {
            String tp = touchPriceView.getText().toString().trim();
            if( tp.equals( "" ) || tp.equals( "0" ) ) {
                postErrorDialog( ACCInfo.getText( "O_P_EMPTY" ) );
                return false;
            }
        }

        String qty = quantityInput.getText().toString().trim();
        String max = ACCInfo.getText( "EO_ORDER_LIMIT" );

        // The quantity must be at least 1 and at most the EO_ORDER_LIMIT text read as an integer;
        // both go through Integer.parseInt.
        if( qty.equals( "" ) || Integer.parseInt( qty ) < 1 ) {
            // 未輸入或不合法
            postErrorDialog( ACCInfo.getText( "O_Q_EMPTY" ) );
            return false;
        } else {
            // 數量上限
            if( Integer.parseInt( qty ) > Integer.parseInt( max ) ) {
                // The pattern [0] is a regular-expression class, so the first 0 character in the
                // message is replaced by the limit.
                postErrorDialog( ACCInfo.getText( "EO_ORDER_OUT_OF_RANGE" ).replaceFirst( "[0]", String.valueOf( max ) ) );
                return false;
            }
        }

        if( monthView.getText().toString().trim().equals( "" ) || monthView.getText().toString().trim().equals( "--" ) ) {
            postErrorDialog( ACCInfo.getText( "GO_DATESET_ERROR" ) );
            return false;
        }

        // ikey becomes false when a CA is needed and no certificate is stored. A REDIRECT_CAAPPLY
        // value of Y starts a login through LoginController, and anything else shows the
        // missing-certificate dialog. Later checks still run, but the method returns false.
        boolean ikey = true;
        /* 憑證檢查 */
        if( userInfo.getOptionDetail().isNeedCA() ) {
            ikey = CertHelper.hasCertificate( activity, brokerId, userInfo.getId() );
            if( !ikey ) {
                String forceUpdate = null;
                if( tpLibAdapter.getLoginHelper().hasProperty( "REDIRECT_CAAPPLY" ) ) {
                    String[] forceUpdateString = (String[]) tpLibAdapter.getLoginHelper().getProperty( "REDIRECT_CAAPPLY" );
                    forceUpdate = forceUpdateString[0];
                }

                if( forceUpdate != null && forceUpdate.equals( "Y" ) ) {

                    TPLoginInfo info = new TPLoginInfo();
                    info.SN = "G:" + accInfo.getCompanyCode() + CommonInfo.getProductCode();
                    info.TimeMargin = AppConfigHelper.getTimeMargin();
                    info.PhoneModel = DeviceConfig.phoneModel;
                    info.PhoneIMEI = DeviceConfig.imei;

                    new LoginController( tpLibAdapter.getLoginHelper(), info, tpLibAdapter.loginCallback ).start();

                } else {
                    showCertificateNotExistDialog();
                }
            }
        }

        // For this company code, stop orders are checked against a reference price: the first
        // range item's deal, or its yesterday's close when deal is empty or 0. A buy stop must be
        // at or above it, and a buy stop-limit price must be above the stop. For example, with
        // reference 100 a stop of 101 passes but a limit of 101 fails.
        if( accInfo.getCompanyCode().toUpperCase().equals( "MLS" ) ) {

            if( pt.equals( "停損限價" ) || pt.equals( "停損市價" ) ) {
                if( bsFlag.equals( "B" ) ) {

                    // 買進時
                    String lastPrice = getTouchPriceText();
                    String rollPrice = queryResults.get( 0 ).deal;// 參考價格

                    if( queryResults.get( 0 ).deal == null || queryResults.get( 0 ).deal.equals( "" ) || queryResults.get( 0 ).deal.equals( "0" ) ) {
                        rollPrice = queryResults.get( 0 ).yClose;
                    }

                    // 停損價格應該要大於等於參考價格
                    if( !( Double.parseDouble( lastPrice ) >= Double.parseDouble( rollPrice ) ) ) {
                        postErrorDialog( ACCInfo.getText( "MLS_EO_ALERT_MSG1" ) );
                        return false;
                    }
                    // getPriceText and getTouchPriceText add member ÷ unit in member mode, so both
                    // prices are compared as decimals.
                    if( pt.equals( "停損限價" ) && Double.parseDouble( getPriceText() ) <= Double.parseDouble( getTouchPriceText() ) ) {
                        postErrorDialog( ACCInfo.getText( "MLS_EO_ALERT_MSG2" ) );
                        return false;
                    }

                } else if( bsFlag.equals( "S" ) ) {
                    // 賣出時
                    String lastPrice = getTouchPriceText();
                    String rollPrice = queryResults.get( 0 ).deal;// 參考價格
                    if( queryResults.get( 0 ).deal == null || queryResults.get( 0 ).deal.equals( "" ) || queryResults.get( 0 ).deal.equals( "0" ) ) {
                        rollPrice = queryResults.get( 0 ).yClose;
                    }
                    // 停損價格應該要小於等於參考價格
                    if( !( Double.parseDouble( lastPrice ) <= Double.parseDouble( rollPrice ) ) ) {
                        postErrorDialog( ACCInfo.getText( "MLS_EO_ALERT_MSG3" ) );
                        return false;
                    }
                    if( pt.equals( "停損限價" ) && Double.parseDouble( getPriceText() ) >= Double.parseDouble( getTouchPriceText() ) ) {
                        postErrorDialog( ACCInfo.getText( "MLS_EO_ALERT_MSG4" ) );
                        return false;
                    }
                }
            }
        }

        return ikey;
    }

    /**
     * Called after each GETSTK reply, so a preset and the restore flag last for one stock load.
     */
    private void clearPresetData() {
        tradeAccounts = null;
        suppressFlag = false;
    }

    private void clearStock() {
        currentItem = null;
    }

    /**
     * Stops pushes, drops the range items and the quote, and clears the price, month, type and
     * day-trade fields. It reapplies the default quantity and clears the best-five and
     * price-detail views. With true it also clears the buy/sell choice.
     */
    private void resetForm(boolean clearGui) {
        if( NetworkManager.getInstance().containsPushListener( pushListener ) ) {
            NetworkManager.getInstance().removePushListener( pushListener );
        }

        queryResults = null;

        productQuote = null;
        priceInput.setText( "" );
        priceInput.setTextColor( 0xFFffffff );
        monthView.setText( "" );
        priceTypeButton.setText( "限價" );
        if( rootView.findViewById( ViewIds.cb_daytrade ) != null )
            ( (CheckBox) rootView.findViewById( ViewIds.cb_daytrade ) ).setChecked( false );

        setDefaultVolume();

        resetOrderForm();

        if( clearGui ) {
            setBuySellState( "" );
        }

        setPriceButtonsEnabled( true );

        // 五檔
        priceDetailView.onClose();
        bestFiveView.setItemData( new STKItem() );
        bestFiveView.invalidate();

    }

    /**
     * Enables or disables the price up and down buttons together.
     */
    private void setPriceButtonsEnabled(boolean value) {
        if( value ) {
            rootView.findViewById( ViewIds.eo_btn_price_add ).setEnabled( true );
            rootView.findViewById( ViewIds.eo_btn_price_dec ).setEnabled( true );
        } else {
            rootView.findViewById( ViewIds.eo_btn_price_add ).setEnabled( false );
            rootView.findViewById( ViewIds.eo_btn_price_dec ).setEnabled( false );
        }
    }

    /**
     * 查詢商品清單資料
     */
    private void requestItemList() {
        // Note the precedence: && binds tighter than ||. So the loaded catalog is reused when it
        // is ELIST and already loaded, or whenever queryStage is past 0. Otherwise a GETFILE
        // download is requested, carrying the last recorded version.
        if( queryType.equals( "ELIST" ) && EOCatalogManager.elistLoaded || queryStage != 0 ) {
            productList.setCurrentType( "ELIST" );
            applyProductList();
        } else {
            queryType = "ELIST";

            // The backslash is escaped, so the folder is PCOMS\ followed by the company code.
            String dir = "PCOMS\\" + accInfo.getCompanyCode();
            String productVersion = productList.getVersion( queryType );
            String request = QueryBuilder.getInstance().buildFileDownload( queryType, productVersion, dir, ".txt" );
            selectedIndex = PublishTelegram.getInstance().sendStockQuery( "E", request, this );
        }
    }

    /**
     * 查詢商品的履約月清單
     */
    private void requestQuote(String inCode) {
        // Asks for the contract list of one product; the reply arrives as GETRANGE in onMessage.
        selectedIndex = PublishTelegram.getInstance().sendStockQuery( "E", QueryBuilder.getInstance().buildRangeDefault( inCode, 0, 100 ), this );
    }

    /**
     * 點選交易所後取得當下交易所中可交易的商品清單
     */
    private void loadProductItems(String loadID) {
        // An exchange missing from productMap keeps the previous list, and shows an error only
        // when there was none.
        EOSubCatalog item = productMap.get( loadID );
        if( item == null ) {
            if( this.marketItems == null ) {
                postErrorDialog( ACCInfo.getText( "EO_ITEM_NO" ) );
            }
            return;
        }

        this.marketItems = new EoItemList();
        EOSubCatalog.Entry[] list = item.getEntries();
        // Two passes: the first counts enabled entries to size the arrays through allocate, and
        // the second fills codes, names and query codes in the same order. Every id is set to an
        // empty string.
        int itemNo = 0;
        for( EOSubCatalog.Entry it : list ) {
            if( it.enabled )// 為可交易商品才儲存在列表中
                itemNo++;
        }

        this.marketItems.count = itemNo;
        this.marketItems.allocate();
        // 用來顯示的商品名稱
        String itemNames = "";
        int num = 0;
        for( EOSubCatalog.Entry it : list ) {
            if( it.enabled ) {
                this.marketItems.codes[num] = it.code;
                this.marketItems.names[num] = it.name;
                this.marketItems.queryCodes[num] = it.type;
                this.marketItems.ids[num] = "";
                num++;

                // Display names are joined by semicolons for applyMarketItems to split, either as
                // plain names or as name[code].
                if( settingProperties.getProperty( "EITEM_IDCODE_HIDE", "N" ).equals( "Y" ) ) {
                    if( itemNames.length() == 0 ) {
                        itemNames = it.name;
                    } else {
                        itemNames += ";" + it.name;
                    }
                } else {// 商品簡稱[代號]
                    if( itemNames.length() == 0 ) {
                        itemNames = it.name + "[" + it.code + "]";
                    } else {
                        itemNames += ";" + it.name + "[" + it.code + "]";
                    }
                }
            }
        }
        this.marketItems.nameList = itemNames;

        // Message 2 runs applyMarketItems, which shows a product and starts its range query.
        uiHandler.sendEmptyMessage( 2 );
    }

    /**
     * Returns the member part of a price through TradeUtility.joinValues. If that throws, the
     * integer part of deal is written into the price field. The member is then computed as the
     * fraction times scale through parseScaled and formatScaled, and the result is cut at any dot.
     */
    private String calcPriceFromDeal(String deal, String scale) {
        String price;
        try {
            price = TradeUtility.joinValues( deal, scale );
        } catch( Exception e ) {
            e.printStackTrace();

            String priceRecf = String.valueOf( deal );
            String[] priceFloor = priceRecf.split( "[.]" );
            priceInput.setText( priceFloor[0] );

            // 尋找百搭值
            String temp = PriceFormatUtils.formatScaled( ( PriceFormatUtils.parseScaled( priceRecf ) - PriceFormatUtils.parseScaled( priceFloor[0] ) )
                    * PriceFormatUtils.parseScaled( scale ) / 10000L );
            if( temp.contains( "." ) ) {
                price = tradeUtility.formatLevel( 0, temp ).substring( 0, temp.indexOf( "." ) );
            } else {
                price = tradeUtility.formatLevel( 0, temp );
            }

            if( price.matches( "^\\d+\\.[0]+$" ) ) {
                price = price.substring( 0, price.indexOf( "." ) );
            }
        }
        return price;
    }

    /**
     * 取得商品報價拆成整數與百搭後的指定部分
     */
    private String getQuotePrice(int action, STKItem item, String captureData) {
        // Splits the item's DEAL price with StockItemHelper.getPriceParts. Part 0 is the field the
        // callers use as the integer price and part 1 the field they use as the member. An empty
        // result becomes 0.
        StockKey pr = StockItemHelper.getPriceParts( captureData, item );
        String value;
        if( action == 0 ) {
            value = pr.code;
        } else if( action == 1 ) {
            value = pr.market;
        } else if( action == 2 ) {
            value = pr.symbol;
        } else {
            value = "";
        }
        return value.equals( "" ) ? "0" : value;
    }

    /**
     * In member mode the member is divided by the unit and joined to the price with +, for example
     * 100 with member 16 and unit 32 joins 0.5. The member and unit must parse as doubles.
     */
    private String getPriceText() {
        String price = priceInput.getText().toString().trim();
        if( touchMode ) {
            String gram = productQuote.unit;
            String memberPrice = priceMemberView.getText().toString().trim();
            price = tradeUtility.joinThree( "+", price, String.valueOf( Double.parseDouble( memberPrice ) / Double.parseDouble( gram ) ) );
        }
        return price;
    }

    /**
     * Splits a best-five price into integer and member parts for multi-unit products. For example
     * 101.5 with cBuy 32: scale 1, fraction 5, and 5 × 32 ÷ 10 gives 16, so code is 101 and market
     * is 16. An integer part of 0 gives an empty code. Text that is not a number leaves the record
     * empty.
     */
    private StockKey toPriceRecord(STKItem currentItem2, String inputP) {
        StockKey pr = new StockKey();
        if( inputP.equals( "" ) ) {
            return pr;
        }
        if( AppConfigHelper.isMultiUnit( productQuote.unit ) ) {
            try {
                BigDecimal bd2 = new BigDecimal( inputP );
                // 使用這個方法不會使用科學顯示
                String priceSub = bd2.toPlainString();
                if( bd2.scale() > 0 ) {// 百搭有效
                    // 價格整數
                    String mainPart = bd2.intValue() != 0 ? String.valueOf( Math.abs( bd2.intValue() ) ) : "";

                    String fraction = priceSub.substring( priceSub.length() - bd2.scale(), priceSub.length() );

                    // 換算百搭
                    String subPart = new BigDecimal( fraction ).multiply( new BigDecimal( currentItem2.cBuy ) ).divide( new BigDecimal( 10 ).pow( bd2.scale() ), 2, BigDecimal.ROUND_DOWN ).stripTrailingZeros().toPlainString();
                    pr.code = mainPart;
                    pr.market = subPart;
                } else {// 百搭無效
                    pr.code = priceSub;
                }
            } catch( NumberFormatException nfe ) {
                nfe.printStackTrace();
            }
        } else {
            pr.code = inputP;
        }

        return pr;
    }

    /**
     * 回傳含百搭換算後的委託價格
     */
    private String getCurrentPrice() {
        // Gives the order price as one decimal: in member mode, price plus member ÷ unit through
        // NumberUtil; otherwise the field text as it is.
        String returnP = priceInput.getText().toString();
        if( touchMode ) {
            returnP = NumberUtil.add( priceInput.getText().toString(), NumberUtil.divide( priceMemberView.getText().toString(), productQuote.unit ) );
        }
        return returnP;
    }

    /**
     * Shows a progress message and sends the GETSTK query whose reply fills currentItem and
     * productQuote.
     */
    private void requestStockData(String setStockID) {
        postProgress( "商品價格資料查詢中..." );
        DebugLog.log( "XXXXXXXXX, getStockData  SelectID " + selectedCode );
        selectedIndex = PublishTelegram.getInstance().sendStockQuery( "E", QueryBuilder.getInstance().buildStockTpidQuery( setStockID ), this );
    }

    /**
     * Same combination as getPriceText, applied to the stop price and stop member fields.
     */
    private String getTouchPriceText() {
        String price = touchPriceView.getText().toString().trim();
        if( touchMode ) {
            String gram = productQuote.unit;
            String memberPrice = touchPriceMemberView.getText().toString().trim();
            price = tradeUtility.joinThree( "+", price, String.valueOf( Double.parseDouble( memberPrice ) / Double.parseDouble( gram ) ) );
        }
        return price;
    }

    /**
     * 狀態復現交易資料
     */
    private void applyQueryResult() {
        // Restores month, side and quantity from the preset array. Arrays longer than six entries
        // are skipped. The month at index 2 is read by length: empty derives it from the code at
        // index 1, three characters are converted through formatCode and toMonthNumber, six set
        // the month suffix, and any other length is shown verbatim.
        if( tradeAccounts != null ) {
            for( int i = 0; i < tradeAccounts.length; i++ ) {
                DebugLog.log( "=====>[" + tradeAccounts[i] + "]" );
            }

            if( tradeAccounts.length > 6 ) {
                return;
            }

            if( tradeAccounts[2] == null || tradeAccounts[2].equals( "" ) ) {
                if( tradeAccounts[1].contains( "." ) ) {
                    monthView.setText( formatMonthCode( tradeAccounts[1] ) );
                }

            } else {
                if( !tradeAccounts[2].equals( "" ) && tradeAccounts[2].length() == 3 ) {

                    // The month suffix is derived from the converted text, and itemCode is taken
                    // from preset index 1 so handleContractRange can match the contract.
                    String month = tradeUtility.formatCode( tradeAccounts[2].substring( 1, 3 ) ) + tradeUtility.toMonthNumber( tradeAccounts[2].substring( 0, 1 ) );
                    monthView.setText( month );
                    tradeAccounts[2] = "";

                    parseMonthSuffix( month );
                    itemCode = tradeAccounts[1];
                } else if( tradeAccounts[2].length() == 6 ) {
                    parseMonthSuffix( tradeAccounts[2] );
                    monthView.setText( tradeAccounts[2] );
                    itemCode = tradeAccounts[1];// 記錄商品代號
                    tradeAccounts[1] = "";
                    tradeAccounts[2] = "";
                } else {
                    monthView.setText( tradeAccounts[2] );
                    tradeAccounts[2] = "";
                }

                // An empty preset side sends 0 to setBuySellState, which clears both buttons.
                if( !tradeAccounts[4].equals( "" ) ) {
                    if( tradeAccounts[4].equals( "B" ) ) {
                        bsGroup.check( ViewIds.eo_rb_buy );
                    } else if( tradeAccounts[4].equals( "S" ) ) {
                        bsGroup.check( ViewIds.eo_rb_sell );
                    }
                } else {
                    setBuySellState( "0" );
                }
            }

            if( !tradeAccounts[3].equals( "" ) ) {
                quantityInput.setText( tradeAccounts[3] );
            }

            // Index 4 is applied again through restoreBuySellFlag, which also sets bsFlag and then
            // blanks the entry.
            restoreBuySellFlag();
        }
    }

    /**
     * Runs after a catalog reply. A missing account or a zero loadFlags shows the no-account
     * dialog. Otherwise order-box mode may be turned on, the exchange names are reloaded, and
     * stage 1 moves to 2 so requestItemList reuses the catalog.
     */
    private void checkAccount() {
        queryType = "";
        if( userGroup.getDetailsOfTypeAll( 3 ) != null && this.loadFlags != 0 ) {
            if( accInfo.isOrderBoxEnabled() && !brokerId.equals( "SUN" ) && !settingProperties.getProperty( "FORCE_DISABLE_ORDERBOX", "N" ).equals( "Y" ) ) {
                orderOnly = true;
            }

            marketNames = productList.getNames();

            if( this.queryStage == 1 ) {
                this.queryStage = 2;
                requestItemList();
            }
        } else {
            DialogHelper.createMessageDialog( activity, ACCInfo.getText( "NO_ACCOUNT_ERROR_MESSAGE" ) ).show();
        }
    }

    /**
     * Picks the exchange to show. A preset exchange code at index 0 chooses its index once and is
     * then blanked. Without any preset the first exchange is used. A preset with no matching code
     * keeps the current index, for example one restored from saved state.
     */
    private void applyProductList() {
        marketNames = productList.getNames();
        String[] exchanges = productList.getCodes();
        if( tradeAccounts != null ) {
            if( tradeAccounts[0] != null && !tradeAccounts[0].equals( "" ) ) {
                for( int i = 0; i < exchanges.length; i++ ) {
                    if( exchanges[i].equals( tradeAccounts[0] ) ) {
                        marketIndex = i;
                        tradeAccounts[0] = "";
                        break;
                    }
                }
            }
        } else {
            marketIndex = 0;
        }

        marketView.setText( marketNames[marketIndex] );
        if( exchanges != null ) {
            marketName = marketNames[marketIndex];
            itemId = exchanges[marketIndex];
        }

        // 查詢商品資料
        loadProductItems( itemId );
    }

    /**
     * Steps a price by one tick through TradeUtility: tickMode 1 increases it, and any other value
     * decreases it. Empty text or no quote returns the text as it is.
     */
    private String adjustPrice(String currentPrice) {
        if( !TextUtils.isEmpty( currentPrice ) && currentItem != null ) {
            TradeUtility.getInstance();
            currentPrice = TradeUtility.applyPriceChange( currentPrice, currentItem, tickMode == 1 ? TradeUtility.PriceChangeType.increase : TradeUtility.PriceChangeType.decrease );
        }
        return currentPrice;
    }

    @Override
    public int getOrderPageId() {
        return 3;
    }

    /**
     * Renews the push subscription when a contract was chosen; onPause sends the matching clear
     * message.
     */
    @Override
    public void onResume() {
        super.onResume();
        if( !TextUtils.isEmpty( this.selectedCode ) ) {
            uiHandler.sendEmptyMessage( 6 );
        }
    }

    @Override
    protected void initPriceView() {
        priceDetailView = (PriceDetailView) rootView.findViewById( ViewIds.PriceView );
        priceDetailView.onClose();
    }

    /**
     * 儲存當前頁面的輸入資料
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState( outState );
        if( this.selectedCode != null ) {
            outState.putString( "IDCODE", selectedCode );
        }
        outState.putInt( "MARKET", marketIndex );
        outState.putInt( "ITEM", itemIndex );
        outState.putString( "MONTH", monthView.getText().toString() );
    }

    /**
     * 還原當前 view 所需的輸入資料
     */
    @Override
    protected void onBestFiveUpdated(String[] initData) {
        if( initData != null ) {
            resetForm();
            currentItem = null;
            tradeAccounts = initData.clone();
        } else {
            String[] backup = new String[5];
            backup[0] = marketView.getText().toString();
            backup[1] = itemView.getText().toString();
            backup[2] = monthView.getText().toString();
            backup[3] = quantityInput.getText().toString();
            // 取得B/S旗號
            if( ( (RadioButton) rootView.findViewById( ViewIds.eo_rb_buy ) ).isChecked() ) {
                backup[4] = "B";
            } else if( ( (RadioButton) rootView.findViewById( ViewIds.eo_rb_sell ) ).isChecked() ) {
                backup[4] = "S";
            } else {
                backup[4] = "";
            }

            resetForm();
            tradeAccounts = backup.clone();
        }

        // suppressFlag keeps handleContractRange from replacing the restored month with the first
        // contract.
        this.suppressFlag = true;
        // Pushes stop here; message 6 subscribes again after the next GETSTK reply.
        if( NetworkManager.getInstance().containsPushListener( pushListener ) ) {
            NetworkManager.getInstance().removePushListener( pushListener );
        }

        monthView.setText( tradeAccounts[2] );

        // 重新選取 B/S
        if( tradeAccounts[4].equals( "B" ) ) {
            ( (RadioButton) rootView.findViewById( ViewIds.eo_rb_buy ) ).setChecked( true );
            setBuySellState( "1" );
        } else if( tradeAccounts[4].equals( "S" ) ) {
            ( (RadioButton) rootView.findViewById( ViewIds.eo_rb_sell ) ).setChecked( true );
            setBuySellState( "2" );
        } else {
            setBuySellState( "0" );
        }

        // Queries the product text directly when it differs from selectedCode.
        notifyItemChanged();

        queryHandler.sendEmptyMessage( 0 );
    }

    /**
     * Sets up the best-five view. Tapping a buy or sell price copies it into the price fields, but
     * only for 限價 and 停損限價, with a quote loaded and a price that is neither empty nor --.
     */
    public void initBestFiveView() {
        // 五檔 View
        bestFiveView = (BestFiveOrderView) rootView.findViewById( ViewIds.BestTen );
        bestFiveView.setStageMode( 3 );
        bestFiveView.setShowTenPrice( true );
        bestFiveView.setVirtual( false );
        bestFiveView.setVisibility( View.VISIBLE );
        bestFiveView.setTextSize( DisplayUtil.scaledSize( activity, 16 ) );
        bestFiveView.setTopTextSize( DisplayUtil.scaledSize( activity, 16 ) );
        bestFiveView.setTopHeight( DisplayUtil.scaledSize( activity, 20 ) );

        bestFiveView.invalidate();
        bestFiveView.setOnBuySellClick( new BestFiveOrderView.OnBuySellClickListener() {

            @Override
            public void onBuyClick(STKItem data, int index, String price) {
                // 僅接受限價、停損限價
                if( currentItem != null && ( priceTypeButton.getText().equals( "限價" ) || priceTypeButton.getText().equals( "停損限價" ) )
                        && !TextUtils.isEmpty( price ) && !price.equals( "--" ) ) {
                    setPriceButtonsEnabled( true );

                    // The tapped price is split by toPriceRecord. The integer part is written only
                    // when non-empty, and the member becomes 0 when there is no fraction.
                    StockKey pr = toPriceRecord( currentItem, price );
                    if( !pr.code.equals( "" ) ) {
                        priceInput.setText( pr.code );
                    }
                    if( !pr.market.equals( "" ) ) {
                        priceMemberView.setText( pr.market );
                    } else {
                        priceMemberView.setText( "0" );
                    }
                }
            }

            // Same handling as onBuyClick; the split happens before the buttons are enabled, which
            // does not change the result.
            @Override
            public void onSellClick(STKItem data, int index, String price) {
                // 僅接受限價、停損限價
                if( currentItem != null && ( priceTypeButton.getText().equals( "限價" ) || priceTypeButton.getText().equals( "停損限價" ) )
                        && !TextUtils.isEmpty( price ) && !price.equals( "--" ) ) {

                    StockKey pr = toPriceRecord( currentItem, price );

                    setPriceButtonsEnabled( true );

                    if( !pr.code.equals( "" ) ) {
                        priceInput.setText( pr.code );
                    }
                    if( !pr.market.equals( "" ) ) {
                        priceMemberView.setText( pr.market );
                    } else {
                        priceMemberView.setText( "0" );
                    }
                }
            }
        } );
    }

    /**
     * Runs once a trade password step is done. It disables the confirm button, signs the order
     * through prepareOrderParams and sends it. An empty login password aborts with a toast before
     * sending.
     */
    @Override
    public void onTradeReady() {
        postProgress( ACCInfo.getText( "ORDER_PROCESSING" ) );
        confirmButton.setEnabled( false );

        prepareOrderParams();
        if( userInfo.getPassword().equals( "" ) ) {
            ToastUtil.show( activity, ACCInfo.getText( "O_USERPWD_W" ) );
            resetConfirmButton();
            dismissProgress();
            return;
        }
        sendOrder();
    }

    @Override
    public void onInputChanged() {
        priceInput.getText().toString();
    }

    @Override
    public BaseTrade.PageOrderType getOrderType() {
        return BaseTrade.PageOrderType.OverSeasFutures;
    }

    @Override
    public void onMessage(TelegramResponse resp) {
        // A non-zero error or result code shows the reply message, if any, and re-enables the
        // confirm button. The progress dialog is dismissed on every path.
        if( resp.errorCode == 0 && resp.resultCode == 0 ) {
            TPTelegramData base = TelegramFactory.createTelegram( activity, resp );
            // Only the first file reply (queryStage 0) is processed. queryStage becomes 1 so later
            // replies skip this branch. Status 2 loads the cached catalog in the same way.
            if( base.funcID.equals( "GETFILE" ) && queryStage == 0 ) {
                // The header must parse before the stage moves on; an unparseable reply leaves
                // queryStage at 0 so a later catalog reply is still accepted.
                Bundle recvs = ParserTelegram.parsePacketHeader( resp.rawData );
                if( recvs != null ) {
                    queryStage = 1;
                    loadFlags |= 1;
                    handleItemListReply( resp );
                    queryHandler.sendEmptyMessage( 1 );
                }
            } else if( base.funcID.equals( "GETRANGE" ) ) {
                // The range items replace the previous list, and handleContractRange then chooses
                // the contract to query.
                queryResults = new ArrayList<>();
                queryResults = ParserTelegram.parse( ParserTelegram.ParserType.QUERY, AppConfigHelper.toText( resp.rawData ) ).items;
                handleContractRange();
            } else if( base.funcID.equals( "GETSTK" ) ) {
                currentItem = new STKItem();
                // Only the first parsed item is used. An empty item list gives no item.
                ArrayList<STKItem> parsedItems = ParserTelegram.parse( ParserTelegram.ParserType.QUERY, AppConfigHelper.toText( resp.rawData ) ).items;
                STKItem item = parsedItems.isEmpty() ? null : parsedItems.get( 0 );
                currentItem = item;
                if( item != null && item.error != null && !item.error.equals( "" ) ) {
                    postErrorDialog( currentItem.error );
                } else {
                    if( currentItem != null ) {
                        // Message 5 fills the form at once, and message 6 subscribes to pushes one
                        // second later.
                        applyStockData( currentItem );
                        uiHandler.sendEmptyMessage( 5 );
                        uiHandler.sendEmptyMessageDelayed( 6, 1000 );
                    } else {
                        postProgress( activity.getResources().getString( StringIds.no_find_product ) );
                    }
                }

                // Runs after every GETSTK reply, including error replies, so the preset is used at
                // most once.
                clearPresetData();
            } else if( base.funcID.equals( "W1701" ) ) {
                // W1701 carries the order result. It is shown as an account result, as the reply
                // message, or as the O_DONE text.
                AccountsObject ao = (AccountsObject) base.tp;
                if( accInfo.isShowAccountResult() ) {
                    postAccountResult( ao );
                } else if( ao.getMessage() != null ) {
                    postErrorDialog( ao.getMessage() );
                } else {
                    postErrorDialog( ACCInfo.getText( "O_DONE" ) );
                }

                if( isOrderDisabled() ) {
                    uiHandler.sendEmptyMessage( 8 );
                } else {
                    resetConfirmButton();
                }
            }
        } else {
            if( resp.message != null && resp.message.length() > 0 ) {
                postErrorDialog( resp.message );
            }
            resetConfirmButton();
        }

        dismissProgress();
    }

    /**
     * Finishes a restore when a record with count 0 names the service type for stockText while
     * suppressFlag is set. The flag is cleared, the load chain restarts and the saved month text
     * is shown again.
     */
    @Override
    protected void onOrderUpdate(Record winfo) {
        PublishTelegram pt = PublishTelegram.getInstance();

        if( winfo.count == 0 && winfo.name.equals( pt.getExchangeServiceType( stockText, true ) ) && suppressFlag ) {
            suppressFlag = false;
            queryHandler.sendEmptyMessage( 0 );

            if( !monthText.equals( "" ) ) {
                activity.runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        monthView.setText( monthText );
                    }
                } );
            }
        }
    }

    /**
     * Signs the order when the account needs a CA; otherwise nothing is set here. With a sign
     * format configured, the RAWEO template is built and signed. Without one, an OrderParams is
     * filled from user and trade info, turned into request strings, and the first string is
     * signed. A signing exception clears cancelling and sets processing, which sendOrder turns
     * into the signing-failure message.
     */
    public void prepareOrderParams() {
        if( userInfo.getOptionDetail().isNeedCA() ) {
            // CA 判斷
            if( TPParameters.getInstance().getSignFormat() != null && !TPParameters.getInstance().getSignFormat().isEmpty() ) {
                String rawRequest = buildRawData( 3, TPParameters.getInstance().getRAWEO() );

                new Base64Codec();

                // Certificate serial, expiry and id are stored on tradeInfo before the data is
                // signed.
                tradeInfo.setCertSerial( CertSignFacade.getCertSerial( activity, brokerId, userInfo.getId() ) );
                tradeInfo.setCertExpiry( CertHelper.getCertExpireDate( activity, brokerId, userInfo.getId() ) );
                tradeInfo.setCertId( CertHelper.getCertId( activity, brokerId, userGroup.getUserInfo().getId() ) );

                String requestString = app.util.BaseFragment.attachSameRawData( tradeInfo, rawRequest );

                CertHelper.updateOldCaFlag( activity, brokerId, userInfo.getId() );

                try {
                    // 1--> CA PIN 登入 0--> CA API登入
                    tradeInfo.setSignature( CertSignFacade.signData( activity, brokerId, userInfo.getId(), requestString, TPParameters.getInstance().getCaLoginMode() == 1 ) );
                } catch( Exception e ) {
                    cancelling = false;
                    processing = true;
                }
            } else {
                OrderParams opm = new OrderParams();

                opm.setBrokerId( userInfo.getOptionDetail().getBrokerId() );
                opm.setBranchCode( userInfo.getOptionDetail().getBranchCode() );
                opm.setAccount( userInfo.getOptionDetail().getAccountId() );
                opm.setAccount( userInfo.getId() );
                opm.setAccountName( userInfo.getName() );

                opm.setOrderNo( tradeInfo.getOrderNo() );
                opm.setMonth( tradeInfo.getMonth() );
                opm.setSignature( tradeInfo.getSignature() );
                opm.setBuySell( tradeInfo.getBuySell() );
                opm.setTimestamp( PhoneDialer.now( "yyyyMMddHHmmss" ) );

                // For this company code the price type and all price, unit and member fields are
                // also copied into the order parameters.
                if( accInfo.getCompanyCode().toUpperCase().equals( "MLS" ) ) {
                    opm.setPriceType( priceTypeButton.getText().toString() );
                    opm.setMarketCode( tradeInfo.getMarketCode() );
                    opm.setPassword( userInfo.getPassword() );
                    opm.setPrice( tradeInfo.getPrice() );
                    opm.setPriceUnit( tradeInfo.getPriceUnit() );
                    opm.setPriceMember( tradeInfo.getPriceMember() );
                    opm.setTouchPrice( tradeInfo.getTouchPrice() );
                    opm.setTouchPriceUnit( tradeInfo.getTouchPriceUnit() );
                    opm.setTouchPriceMember( tradeInfo.getTouchPriceMember() );
                }

                // buildRequests reads the order from the static currentOrder, so it must be set
                // first.
                OrderRequestBuilder.currentOrder = opm;
                String[] params = OrderRequestBuilder.buildRequests( getContext(), brokerId, "11", AppConfigHelper.getTimeMargin() );

                new Base64Codec();

                tradeInfo.setCertSerial( CertSignFacade.getCertSerial( activity, brokerId, userInfo.getId() ) );
                tradeInfo.setCertExpiry( CertHelper.getCertExpireDate( activity, brokerId, userInfo.getId() ) );
                tradeInfo.setCertId( CertHelper.getCertId( activity, brokerId, userGroup.getUserInfo().getId() ) );

                params[0] = app.util.BaseFragment.attachRawData( tradeInfo, params );

                try {
                    // 1--> CA PIN 登入 0--> CA API登入
                    tradeInfo.setSignature( CertSignFacade.signData( activity, brokerId, userInfo.getId(), params[0], tpParameters.getCaLoginMode() == 1 ) );
                } catch( Exception e ) {
                    cancelling = false;
                    processing = true;
                }
            }
        }
    }

    /**
     * A timeout re-enables the button and dismisses progress so the user can retry.
     */
    @Override
    public void onDisconnect() {
        resetConfirmButton();
        dismissProgress();

        ToastUtil.show( activity, "callbackTimeout !! " );
    }

    /**
     * Refuses to step a market price. A value that is not a signed decimal (for example 12.) shows
     * a toast and empties the field; otherwise the price moves one tick up.
     */
    @Override
    public void onPriceUp() {
        if( priceInput == null || priceInput.getText() == null ) {
            return;
        }
        if( priceInput.getText().toString().equals( "市價" ) ) {
            return;
        }

        if( !priceInput.getText().toString().matches( "^[-]?\\d+(\\.\\d+)?$" ) ) {
            Toast.makeText( getContext(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT ).show();
            priceInput.setText( "" );
            return;
        }
        this.tickMode = 1;
        applyPriceOffset();
        onInputChanged();
    }

    /**
     * Steps the stop price up one tick. An empty stop price becomes 1. In member mode the member
     * field moves by the tick; in plain mode the tick is added to the stop price with joinThree.
     */
    @Override
    public void onQtyUp() {
        if( touchMode ) {
            if( touchPriceView.getText() != null ) {
                if( touchPriceView.getText().toString().trim().equals( "" ) ) {
                    touchPriceView.setText( "1" );
                } else {
                    if( touchPriceMemberView.getText().toString().equals( "" ) ) {
                        touchPriceMemberView.setText( "0" );
                    }
                    long touchPrice = PriceFormatUtils.parseScaled( touchPriceMemberView.getText().toString() );
                    String subPrice = "";
                    int deep = 2;

                    if( touchPrice >= 0 ) {
                        if( productQuote.tick != null ) {
                            long base = PriceFormatUtils.parseScaled( productQuote.tick );
                            // Smaller ticks get more decimal places in formatLevel: under 10 gives
                            // 4, under 100 gives 3, and larger ticks give 2.
                            if( base < 10 ) {
                                deep = 4;
                            } else if( base < 100 ) {
                                deep = 3;
                            }

                            long nextPrice = touchPrice + base;
                            String nextSub = "0";
                            // When the member reaches the unit it carries into the integer. For
                            // example, with unit 32 and tick 8, 101 and 24 become 102 and 0.
                            if( nextPrice == PriceFormatUtils.parseScaled( productQuote.unit ) ) {
                                // 百搭進位到整數
                                String priceFloor = touchPriceView.getText().toString().trim();
                                if( priceFloor.contains( "." ) ) {
                                    touchPriceView.setText( priceFloor.substring( 0, priceFloor.indexOf( "." ) ) );
                                }
                                int spread = Integer.parseInt( touchPriceView.getText().toString().trim() ) + 1;
                                touchPriceView.setText( String.valueOf( spread ) );
                            } else {
                                // Without a carry the new member is the old one plus the tick,
                                // formatted back from the scaled value.
                                nextSub = PriceFormatUtils.formatScaled( nextPrice );
                            }
                            subPrice = nextSub;
                        } else {
                            subPrice = String.valueOf( touchPrice + 1 );
                        }
                    }

                    // A result whose fraction is all zeros is shown without it.
                    String newSubPrice = tradeUtility.formatLevel( deep, subPrice );
                    if( newSubPrice.matches( "^\\d+\\.[0]+$" ) ) {
                        newSubPrice = newSubPrice.substring( 0, newSubPrice.indexOf( "." ) );
                    }
                    touchPriceMemberView.setText( newSubPrice );
                }
            }
        } else if( touchPriceView.getText() != null ) {
            if( touchPriceView.getText().toString().trim().equals( "" ) ) {
                touchPriceView.setText( "1" );
            } else {
                String partNumerator = touchPriceView.getText().toString();
                if( productQuote != null ) {
                    partNumerator = tradeUtility.joinThree( "+", partNumerator, productQuote.tick );
                }
                touchPriceView.setText( PriceFormatUtils.trimTrailingZeros( partNumerator ) );
            }
        }
    }

    /**
     * Pushes for the shown contract are merged into currentItem, and message 7 redraws the quote
     * views without touching the entered prices.
     */
    @Override
    public void onItemUpdated(STKItem item) {
        if( currentItem != null && currentItem.code.equals( item.code ) ) {
            // 合併資料
            StockItemHelper.merge( currentItem, item );
            uiHandler.sendEmptyMessage( 7 );
        }
    }

    /**
     * Resets the stock cache, loads the account and chooses marketMode. An EODATA argument array
     * becomes the preset. Saved state restores the product code, indexes and month, and sets
     * suppressFlag. When there is no saved state the flag is cleared again, even if EODATA was
     * given.
     */
    @Override
    public void onCreate(Bundle state) {
        super.onCreate( state );

        tradableChecker = StockCache.getInstance();
        tradableChecker.reset();
        productList = EOCatalogManager.getInstance();
        userInfo = loadAccountInfo(accountLoadEnabled, 3 );

        if( tpParameters.getPositionTypes() != null ) {
            marketMode = 1;
        } else {
            marketMode = 0;
        }

        if( getArguments() != null && ( tradeAccounts = getArguments().getStringArray( "EODATA" ) ) != null ) {
            this.suppressFlag = true;
        }

        if( NetworkManager.getInstance().containsPushListener( pushListener ) ) {
            NetworkManager.getInstance().removePushListener( pushListener );
        }

        if( state == null ) {
            suppressFlag = false;
            stockText = "";
        } else {
            stockText = state.getString( "IDCODE" );
            marketIndex = state.getInt( "MARKET" );
            itemIndex = state.getInt( "ITEM" );
            monthText = state.getString( "MONTH" );

            suppressFlag = true;
        }
    }

    /**
     * Same checks as onPriceUp; tickMode 2 moves the price one tick down.
     */
    @Override
    public void onPriceDown() {
        if( priceInput == null || priceInput.getText() == null ) {
            return;
        }
        if( priceInput.getText().toString().equals( "市價" ) ) {
            return;
        }

        if( !priceInput.getText().toString().matches( "^[-]?\\d+(\\.\\d+)?$" ) ) {
            Toast.makeText( getContext(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT ).show();
            priceInput.setText( "" );
            return;
        }
        this.tickMode = 2;
        applyPriceOffset();
        onInputChanged();
    }

    /**
     * Steps the stop price down one tick, mirroring onQtyUp.
     */
    @Override
    public void onQtyDown() {
        if( touchMode ) {
            if( touchPriceView.getText() != null ) {
                if( touchPriceView.getText().toString().trim().equals( "" ) ) {
                    touchPriceView.setText( "1" );
                } else {
                    if( touchPriceMemberView.getText().toString().equals( "" ) ) {
                        touchPriceMemberView.setText( "0" );
                    }
                    long touchPrice = PriceFormatUtils.parseScaled( touchPriceMemberView.getText().toString() );
                    String subPrice = "";
                    int deep = 2;

                    if( touchPrice >= 0 ) {
                        if( productQuote.tick != null ) {
                            long base = PriceFormatUtils.parseScaled( productQuote.tick );
                            if( base < 10 ) {
                                deep = 4;
                            } else if( base < 100 ) {
                                deep = 3;
                            }

                            // A member of 0 borrows from the integer: the member becomes unit
                            // minus tick and the integer drops by 1. For example, with unit 32 and
                            // tick 8, 101 and 0 become 100 and 24.
                            long nextPrice = ( touchPrice == 0 ? PriceFormatUtils.parseScaled( productQuote.unit ) : touchPrice ) - base;
                            if( touchPrice == 0 ) {
                                // 百搭向整數借位
                                String itemPrice = touchPriceView.getText().toString().trim();
                                if( itemPrice.contains( "." ) ) {
                                    touchPriceView.setText( itemPrice.substring( 0, itemPrice.indexOf( "." ) ) );
                                }
                                int spread = Integer.parseInt( touchPriceView.getText().toString().trim() ) - 1;
                                subPrice = PriceFormatUtils.formatScaled( nextPrice );
                                touchPriceView.setText( String.valueOf( spread ) );
                            } else {
                                subPrice = PriceFormatUtils.formatScaled( nextPrice );
                            }
                        } else {
                            subPrice = String.valueOf( touchPrice - 1 );
                        }
                    }

                    String newSubPrice = tradeUtility.formatLevel( deep, subPrice );
                    if( newSubPrice.matches( "^\\d+\\.[0]+$" ) ) {
                        newSubPrice = newSubPrice.substring( 0, newSubPrice.indexOf( "." ) );
                    }
                    touchPriceMemberView.setText( newSubPrice );
                }
            }
        } else if( touchPriceView.getText() != null ) {
            if( touchPriceView.getText().toString().trim().equals( "" ) ) {
                touchPriceView.setText( "1" );
            } else {
                // In plain mode the tick is subtracted from the stop price with joinThree, and
                // trailing zeros are trimmed.
                String b = touchPriceView.getText().toString();
                if( productQuote != null ) {
                    b = tradeUtility.joinThree( "-", b, productQuote.tick );
                }
                touchPriceView.setText( PriceFormatUtils.trimTrailingZeros( b ) );
            }
        }
    }

    /**
     * An empty or non-positive quantity becomes 1; otherwise it rises by 1.
     */
    @Override
    public void onVolUp() {
        if( quantityInput.getText() == null )
            return;
        if( quantityInput.getText().toString().trim().equals( "" ) )
            quantityInput.setText( "1" );
        else {
            int tickc = Integer.parseInt( quantityInput.getText().toString() );

            if( tickc < 1 )
                quantityInput.setText( "1" );
            else {
                tickc++;
                quantityInput.setText( String.valueOf( tickc ) );
            }
        }
    }

    /**
     * The quantity never goes below 1: an empty field or any value of 1 or less becomes 1.
     */
    @Override
    public void onVolDown() {
        if( quantityInput.getText() == null )
            return;
        if( quantityInput.getText().toString().trim().equals( "" ) )
            quantityInput.setText( "1" );
        else {
            int tickc = Integer.parseInt( quantityInput.getText().toString() );

            if( tickc <= 1 )
                quantityInput.setText( "1" );
            else {
                tickc--;
                quantityInput.setText( String.valueOf( tickc ) );
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstance) {

        // loadingFlag is set before the base view creation.
        loadingFlag = true;

        super.onCreateView( inflater, parent, savedInstance );

        // Views are looked up and listeners attached before any message is posted, since the
        // handlers touch these fields.
        setupViews();

        /*初始化價格 price detail view*/
        initPriceView();

        /*初始化五檔 best five view*/
        initBestFiveView();

        ( (TextView) actionBarView.findViewById( ViewIds.tv_function_title ) ).setText( ACCInfo.getText( "EO_TRADE_FUTURE_TITLE" ) );

        //交易所
        marketView = (TextView) rootView.findViewById( ViewIds.tv_market );
        marketView.setOnClickListener( marketPickListener );

        //商品
        itemView = (TextView) rootView.findViewById( ViewIds.tv_item );
        itemView.setOnClickListener( itemPickListener );

        //月份
        monthView = (TextView) rootView.findViewById( ViewIds.tv_month );
        monthView.setOnClickListener( monthPickListener );

        bsGroup = (RadioGroup) rootView.findViewById( ViewIds.eo_rg_bs );
        bsGroup.setOnCheckedChangeListener( bsCheckListener );

        // Mode 1 shows the position-type row and its own price-type button. Mode 0 uses the other
        // row, with btn_price_type0 as the price-type button.
        if( marketMode == 1 ) {
            rootView.findViewById( ViewIds.eo_layout_type2 ).setVisibility( View.VISIBLE );
            rootView.findViewById( ViewIds.eo_layout_type ).setVisibility( View.GONE );
            bsNames = tpParameters.getPositionTypes();
            otradeButton = (Button) rootView.findViewById( ViewIds.btn_otrade );
            otradeButton.setOnClickListener( otradePickListener );
            otradeButton.setText( bsNames[0] );

            priceTypeButton = (Button) rootView.findViewById( ViewIds.btn_price_type );
            priceTypeButton.setOnClickListener( priceTypePickListener );
        } else {
            rootView.findViewById( ViewIds.eo_layout_type ).setVisibility( View.VISIBLE );
            rootView.findViewById( ViewIds.eo_layout_type2 ).setVisibility( View.GONE );
            priceTypeButton = (Button) rootView.findViewById( ViewIds.btn_price_type0 );
            priceTypeButton.setOnClickListener( priceTypePickListener );
        }

        /*下單價格*/
        priceInput = (EditText) rootView.findViewById( ViewIds.eo_et_price );
        // Two member fields and the stop fields follow; each is also read as text by validateOrder
        // and buildTradeInfo.
        priceInput.addTextChangedListener( refreshWatcher );
        priceMemberView = (EditText) rootView.findViewById( ViewIds.eo_et_price_member );
        touchPriceView = (EditText) rootView.findViewById( ViewIds.eo_et_touch_price );
        touchPriceMemberView = (EditText) rootView.findViewById( ViewIds.eo_et_touch_price_member );

        // Tapping the price field empties it for typing.
        priceInput.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                priceInput.setText( "" );
            }
        } );

        priceInput.setImeOptions( EditorInfo.IME_ACTION_DONE );

        // One RepeatTouchListener instance is shared by the price, stop price and quantity step
        // buttons.
        BaseTrade.RepeatTouchListener onTouch = new BaseTrade.RepeatTouchListener();

        ( (ImageButton) rootView.findViewById( ViewIds.eo_btn_price_add ) ).setOnTouchListener( onTouch );
        ( (ImageButton) rootView.findViewById( ViewIds.eo_btn_price_dec ) ).setOnTouchListener( onTouch );
        ( (ImageButton) rootView.findViewById( ViewIds.eo_btn_touch_price_add ) ).setOnTouchListener( onTouch );
        ( (ImageButton) rootView.findViewById( ViewIds.eo_btn_touch_price_dec ) ).setOnTouchListener( onTouch );

        quantityInput = (EditText) rootView.findViewById( ViewIds.eo_et_vol );
        quantityInput.setText( "1" );

        quantityInput.addTextChangedListener( noOpWatcher );

        ( (ImageButton) rootView.findViewById( ViewIds.eo_btn_vol_add ) ).setOnTouchListener( onTouch );
        ( (ImageButton) rootView.findViewById( ViewIds.eo_btn_vol_dec ) ).setOnTouchListener( onTouch );

        // In order-box mode without a preset, feature 0 chooses the side from getOrderSide() minus
        // 1, so 2 gives 1, which checks buy. Without feature 0 the account default is used. With a
        // preset, the default applies only before any range reply.
        if( orderOnly ) {
            if( tradeAccounts == null ) {
                if( accountInfo.isFeatureEnabled( 0 ) ) {
                    setBuySellState( String.valueOf( accountInfo.getOrderSide() - 1 ) );
                } else {
                    setBuySellState( accInfo.getDefaultBuySell() );
                }
            } else if( queryResults == null ) {
                setBuySellState( accInfo.getDefaultBuySell() );
            }
        } else {
            setBuySellState( accInfo.getDefaultBuySell() );
        }

        setDefaultVolume();

        // During a restore the load chain is started later, by onBestFiveUpdated or onOrderUpdate,
        // so message 0 is not posted here.
        if( !suppressFlag ) {
            queryHandler.sendEmptyMessage( 0 );
        }

        return rootView;
    }

    /**
     * Copies the form into a TradeInfo: exchange, product, month, position or day-trade flag,
     * side, price type and prices, and quantity. productQuote must be loaded, since its unit is
     * read for every type.
     */
    protected TradeInfo buildTradeInfo(View arg1) {

        TradeInfo tradeInfo = new TradeInfo();
        tradeInfo.setAccountName( accountTitle.getText().toString() );
        tradeInfo.setExchangeCode( itemId );// 交易所代碼
        tradeInfo.setItemCode( itemCode );// 商品代碼
        tradeInfo.setItemName( itemView.getText().toString() );
        tradeInfo.setMonth( monthView.getText().toString() );// 履約月份

        if( marketMode == 1 ) {
            // 倉別
            String otradeString = otradeButton.getText().toString();

            // A day-trade pick sends Y. When the quote carries an I_E1 value the position code is
            // blank; otherwise the code mapped to 自動 is used.
            if( otradeString.equals( "當沖" ) ) {
                tradeInfo.setDayTrade( "Y" );

                if( productQuote != null ) {
                    String ie1 = productQuote.dayTrade;
                    if( ie1 != null && !ie1.equals( "" ) ) {
                        tradeInfo.setPositionType( "" );
                    } else {
                        tradeInfo.setPositionType( tpParameters.getPositionTypeMap().get( "自動" ) );
                    }
                } else {
                    tradeInfo.setPositionType( tpParameters.getPositionTypeMap().get( "自動" ) );
                }
            } else {
                tradeInfo.setDayTrade( "" );
                tradeInfo.setPositionType( tpParameters.getPositionTypeMap().get( otradeString ) );
            }
        } else if( dayTradeAvailable ) {
            if( ( (CheckBox) rootView.findViewById( ViewIds.cb_daytrade ) ).isChecked() ) {
                tradeInfo.setDayTrade( "Y" );
            } else {
                tradeInfo.setDayTrade( "" );
            }
        }

        tradeInfo.setBuySellLabel( bsLabel ); // 確認下單時顯示的買賣別文字
        tradeInfo.setBuySell( bsFlag );

        // Maps the type label to 0 market, 1 limit, 2 stop market and 3 stop limit. Any other
        // label gives -1, which sends an empty price.
        int priceType;
        String pt = priceTypeButton.getText().toString();
        String mp = productQuote.unit;

        switch( pt ) {
            case "市價":
                priceType = 0;
                break;
            case "限價":
                priceType = 1;
                break;
            case "停損市價":
                priceType = 2;
                break;
            case "停損限價":
                priceType = 3;
                break;
            default:
                priceType = -1;
                break;
        }

        String priceLabel = "";
        String price;
        String spread = mp;
        String memberPrice;
        String touchPrice;
        String touchSpread;
        String touchMember;

        // Market prices are sent as M. Member fields are filled only in member mode. Stop prices
        // are filled only for the two stop types. The unit is sent as the price unit and stop unit
        // for every type.
        switch( priceType ) {
            case 0:// 市價
                priceLabel = "市價";
                price = "M";
                memberPrice = "";
                touchPrice = "";
                touchSpread = mp;
                touchMember = "";
                break;
            case 1:// 限價
                priceLabel = priceInput.getText().toString().trim();
                price = priceInput.getText().toString().trim();
                memberPrice = touchMode ? priceMemberView.getText().toString().trim() : "";
                touchPrice = "";
                touchSpread = mp;
                touchMember = "";
                break;
            case 2:// 停損市價
                priceLabel = "市價";
                price = "M";
                memberPrice = "";
                touchPrice = touchPriceView.getText().toString().trim();
                if( touchMode ) {
                    touchSpread = productQuote.unit;
                    touchMember = touchPriceMemberView.getText().toString().trim();
                } else {
                    touchSpread = mp;
                    touchMember = "";
                }
                break;
            case 3:// 停損限價
                priceLabel = priceInput.getText().toString().trim();
                price = priceInput.getText().toString().trim();
                spread = productQuote.unit;
                touchPrice = touchPriceView.getText().toString().trim();
                if( touchMode ) {
                    memberPrice = priceMemberView.getText().toString().trim();
                    touchMember = touchPriceMemberView.getText().toString().trim();
                } else {
                    memberPrice = "";
                    touchMember = "";
                }
                touchSpread = mp;
                break;
            default:
                price = "";
                memberPrice = "";
                touchPrice = "";
                touchSpread = mp;
                touchMember = "";
                break;
        }

        tradeInfo.setPriceLabel( priceLabel ); // 確認下單時顯示的價格文字
        tradeInfo.setPrice( price ); // 委託價格
        tradeInfo.setPriceUnit( spread );
        tradeInfo.setPriceMember( memberPrice ); // 百搭
        tradeInfo.setTouchPrice( touchPrice );
        tradeInfo.setTouchPriceUnit( touchSpread );
        tradeInfo.setTouchPriceMember( touchMember ); // 停損百搭
        // The quantity is passed through Integer.parseInt, so 007 is sent as 7.
        tradeInfo.setQuantity( String.valueOf( Integer.parseInt( quantityInput.getText().toString().trim() ) ) );// 口數
        tradeInfo.setOrderQuantity( String.valueOf( Integer.parseInt( quantityInput.getText().toString().trim() ) ) );

        return tradeInfo;
    }

    @Override
    protected View createContentView(LayoutInflater arg0, ViewGroup arg1) {
        return arg0.inflate( LayoutIds.eo_order_future_v3, arg1, false );
    }

    /**
     * Cancels the push subscription that message 6 set up.
     */
    @Override
    public void onPause() {
        super.onPause();
        PublishTelegram.getInstance().sendClearMessage( "e" );
    }

    /**
     * Stops when the only range item is tagged N and shows its message or a default text.
     * submitting blocks a second tap while one is in progress. After validation, TradeInfo is
     * built and a confirmation text is laid out from it. The order then goes through the dialog or
     * straight to the password route.
     */
    @Override
    @SuppressLint("InflateParams")
    public void onConfirmClick() {
        // 查詢結果註記為不可交易時不下單
        if( queryResults != null && queryResults.size() == 1 && queryResults.get( 0 ) != null ) {
            String[] promotionInfo = StockCache.getSpecialTag( queryResults.get( 0 ) );
            if( promotionInfo != null && promotionInfo[0].equals( "N" ) ) {
                String promoCode = promotionInfo[1];
                if( promoCode == null || promoCode.equals( "" ) ) {
                    promoCode = ACCInfo.getText( "ITEM_NOT_TRADABLE" );
                }
                postErrorDialog( promoCode );
                return;
            }
        }

        // submitting is cleared when validation fails, so the user can correct the form and tap
        // again.
        if( submitting ) {
            ToastUtil.show( activity, ACCInfo.getText( "ORDER_PROCESSING_MESSAGE" ) );
            return;
        }

        submitting = true;
        if( !validateOrder() ) {
            submitting = false;
            return;
        }

        tradeInfo = buildTradeInfo( rootView );

        confirmView = LayoutInflater.from( activity ).inflate( LayoutIds.accounts_check, null );

        // The confirmation background follows the side: a fixed colour for buy, and TradeUtility's
        // sell colour for sell.
        if( tradeInfo.getBuySell().trim().equals( "B" ) ) {
            confirmView.setBackgroundColor( 0xfffee2e3 );
        } else if( tradeInfo.getBuySell().trim().equals( "S" ) ) {
            confirmView.setBackgroundColor( TradeUtility.getSellColor() );
        }
        ( (TextView) confirmView.findViewById( ViewIds.TV_Data ) ).setTextColor( 0xff000000 );

        bindAccountText( confirmView );

        // The text lists exchange, product, month, side, type, day trade or position, price, stop
        // price and quantity on separate lines.
        String contentString = "交易所：" + marketName + "\n商品：" + tradeInfo.getItemName() + "\n履約月：" + tradeInfo.getMonth() + "\n買賣：" + tradeInfo.getBuySellLabel() + "\n";

        contentString += "類別：" + priceTypeButton.getText().toString() + "\n";

        if( marketMode == 0 ) {
            // 判斷是否顯示當沖欄位
            if( dayTradeAvailable ) {
                if( rootView.findViewById( ViewIds.cb_daytrade ) != null ) {
                    if( ( (CheckBox) rootView.findViewById( ViewIds.cb_daytrade ) ).isChecked() )
                        contentString += "當沖：是\n";
                    else
                        contentString += "當沖：否\n";
                }
            }
        } else if( marketMode == 1 ) {
            // 倉別欄位
            contentString += "倉別：" + otradeButton.getText().toString() + "\n";
        }

        /*
         * 一般商品：委託價 (或市價)
         * 具百搭註記欄位商品：委託價 / 百搭
         * 有停損註記欄位商品：停損觸發價 / 停損百搭
         */
        if( tradeInfo.getPriceLabel().equals( "市價" ) ) {
            // In member mode the price is shown as integer, member/unit; market and plain prices
            // are shown as the label alone.
            contentString += "價格：" + tradeInfo.getPriceLabel() + "\n";
        } else if( !touchMode ) {
            contentString += "價格：" + tradeInfo.getPriceLabel() + "\n";
        } else {
            contentString += "價格：" + tradeInfo.getPriceLabel() + " " + tradeInfo.getPriceMember() + "/" + tradeInfo.getPriceUnit() + "\n";
        }

        // Stop prices show their member part only in member mode and only when both stop fields
        // are filled.
        if( touchMode ) {
            // 顯示停損價格
            if( !tradeInfo.getTouchPrice().equals( "" ) && !tradeInfo.getTouchPriceMember().equals( "" ) ) {
                contentString += ACCInfo.getText( "TOUCH_PRICE" ) + tradeInfo.getTouchPrice() + " " + tradeInfo.getTouchPriceMember() + "/" + tradeInfo.getTouchPriceUnit() + "\n";
            } else if( !tradeInfo.getTouchPrice().equals( "" ) ) {
                contentString += ACCInfo.getText( "TOUCH_PRICE" ) + tradeInfo.getTouchPrice() + "\n";
            }
        } else if( !tradeInfo.getTouchPrice().equals( "" ) ) {
            contentString += ACCInfo.getText( "TOUCH_PRICE" ) + tradeInfo.getTouchPrice() + "\n";
        }

        contentString += "數量：" + tradeInfo.getQuantity() + "口";
        ( (TextView) confirmView.findViewById( ViewIds.TV_Data ) ).setText( contentString );

        // LinearLayout02 is removed from confirmView before it is shown.
        LinearLayout layoutMain = (LinearLayout) confirmView.findViewById( ViewIds.LinearLayout02 );

        ( (ViewGroup) layoutMain.getParent() ).removeView( layoutMain );

        // In order-box mode with the confirm view turned off, the password route from
        // showConfirmDialog runs at once without a dialog.
        if( orderOnly ) {
            if( accountInfo.isConfirmViewEnabled() ) {
                showConfirmDialog();
            } else if( !cancelling ) {
                cancelling = true;

                if( TPParameters.getInstance().getSavedPasswordMode() == 1 && accInfo.isSavedPasswordEnabled() ) {
                    String ek = PrefStore.buildKey( "HideTradeDialog", userGroup.getUserInfo().getId() );
                    if( CertificateUtils.readData( activity, ek ) != null ) {
                        byte[] td = CertificateUtils.readData( activity, PrefStore.buildKey( "TWPD", userGroup.getUserInfo().getId() ) );
                        tradeInfo.setTradePassword( FileStorage.decodeText( td ) );
                        onTradeReady();
                    } else {
                        showTradePasswordDialog();
                    }
                } else if( TPParameters.getInstance().getTradePasswordMode() != 0 ) {
                    showTransactionPasswordDialog();
                } else {
                    onTradeReady();
                }
            }
        } else {
            showConfirmDialog();
        }
    }

    /**
     * The month text, contract code, row index and side (B, S or empty) captured before the month
     * picker opens.
     */
    private class SelectedOrder {
        int index = 0;
        private String code = "";
        private String month = "";
        private String side = "";
    }

    /**
     * One contract from a range reply: its code and display month plus deal, yesterday's close,
     * cBuy as unit, market type and tags.
     */
    private class ContractRow {
        public Bundle specialTag;
        public String code = "";
        public String name = "";
        public String deal = "";
        public String yClose = "";
        public String unit = "";
        public String marketType = "";
    }
}
