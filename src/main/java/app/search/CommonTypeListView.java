/*
 * Builds a search picker panel with two lists: a ListView that shows either sub-types read from
 * config properties or stock items fetched by a query, and an ExpandableListView that shows an
 * option code catalog fetched as a file download. The host calls getView() to get the inflated
 * layout and selectType() to load data; the constructor only builds views. Network callbacks parse
 * responses and post messages to a Handler, which updates adapters and the progress mask on the
 * view's thread. A tapped row goes either to the static StockSelectListener, which is cleared
 * after a pick along with all popups, or to a stock detail state opened through
 * function.loadState.
 */
package app.search;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.ParserTelegram.ParserType;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AlertItemInfo;
import com.drateto.variable.object.CatalogQuery;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockSelectListener;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.MenuView;
import com.drateto.widget.DratetoButton;

import app.events.SettingsStore;
import app.finance.StockBatch;
import app.navigation.PopupHelper;
import app.navigation.StockAppUtils;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.ResponseHandler;
import app.net.TelegramResponse;
import app.telegram.QueryBuilder;
import app.ui.colors.ThemeColors;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Content is shown through rootView, which getView() returns; nothing is added to this View
 * itself.
 */
public class CommonTypeListView extends View {
   private final static String TAG = "BaseCommonTypeListView";
   private final static boolean flagB = false;
   /**
    * Used as dp for the progress bar size in initViews; the inner adapters declare their own
    * iconSize fields that hide this one.
    */
   private final static int iconSize = 36;
   /**
    * Hidden inside the adapters by their own rowHeight fields, which hold 48dp converted to
    * pixels.
    */
   private final static int rowHeight = 200;
   /**
    * ARGB string with a partly transparent alpha, drawn behind the progress bar as a dimming mask.
    */
   private final static String maskColor = "#77000000";
   
   private FrameLayout progressLayout;
   private LinearLayout  stockContent, optionContent;
   private ListView stockList;
   private ExpandableListView optionList;
   private StockItemAdapter stockAdapter;
   private TypeAdapter typeAdapter;
   private OptionAdapter optionAdapter;
   /**
    * Parallel arrays filled by setsubList from comma lists in properties. A missing key yields one
    * empty entry, because splitting "" returns [""].
    */
   private String[] codeList, nameList;
   private View rootView;
   /**
    * Kept so that selectType can put this listener back after setsubList has replaced the
    * ListView's click listener.
    */
   private AdapterView.OnItemClickListener stockItemListener;
   
   /**
    * Loaded once in loadProperties; properties holds the sub-type lists and labels holds the texts
    * shown in toasts and buttons.
    */
   protected Properties properties;
   protected Properties labels;
   protected Activity activity;
   protected IFunction function;
   protected Bundle bundle;
   
   /** 初始化完成時，統計數量是否 >= requiredCount */
   private int requiredCount = 0, matchedCount = 0;
   /** 對應 typeCodes / typeNames 中所選的欄位 */
   private int selectedIndex = 0;
   /** 記錄比對成功的 STKItem */
   private StockBatch selectedItems = new StockBatch();
   /** 原始搜尋結果，用來與推播資料比對 */
   private StockBatch searchResult;
   
   /**
    * Parallel arrays indexed by selectedIndex; typeCodes[selectedIndex] builds each query and
    * typeNames[selectedIndex] names the option catalog.
    */
   private String[] typeNames, typeCodes;
   /**
    * Fixed at construction. It picks which panel is visible and which request selectType makes.
    */
   private boolean showOptions;
   
   /**
    * Static, so every instance shares it and one setListener call affects them all. After a pick
    * it is reset to null, and later taps then open stock detail until setListener is called again.
    */
   private static StockSelectListener selectListener;
   /**
    * Held per instance, so each view reports sub-type taps to its own caller's listener.
    */
   private OnSelectListener itemListener;
   
   /**
    * The what codes that the handler switches on. msgTimeout carries a parsed CatalogQuery in obj
    * and fills the option list.
    */
   private final int msgNoData = 0;
   private final int msgDone = 1;
   private final int msgTypeSelect = 3;
   private final int msgStockList = 4;
   private final int msgError = 5;
   private final int msgTimeout = 6;
   private final int msgShowEmpty = 7;
   
   
   /**
    * Field initializers such as handler and telegramListener run before this body. No data is
    * fetched here: selectedIndex is only stored until selectType is called.
    */
   public CommonTypeListView(Activity activity, IFunction function, Bundle bundle, String[] typeCodes, String[] typeNames, int selectedIndex, boolean showOptions, OnSelectListener listener) {
      super(activity);
      itemListener = listener;
      this.activity = activity;
      this.function = function;
      this.bundle = bundle;
      this.typeNames = typeNames;
      this.typeCodes = typeCodes;
      this.selectedIndex = selectedIndex;
      this.showOptions = showOptions;
      
      // Loaded before the views are built, so labels and properties are set before any row binding
      // or request reads them.
      loadProperties();
      initViews();
   }

   /**
    * Built with Handler(Callback), so it is bound to the looper of the thread that constructs the
    * view. Network callbacks post here instead of touching views directly.
    */
   private Handler handler = new Handler(new Handler.Callback() {
      
      @Override
      public boolean handleMessage(Message msg) {
         // Returns true for handled codes and false for any other value, so unhandled messages
         // pass on to the Handler's default handling.
         switch(msg.what) {
         // Posted by showProgress. It shows the mask that covers the lists during a request.
         case msgNoData:
            progressLayout.setVisibility(View.VISIBLE);
            break;
         case msgDone:
            progressLayout.setVisibility(View.GONE);
            break;
         // obj is the ArrayList<STKItem> from a parsed batch. setItems empties the previous list
         // before keeping the new one, then the list is redrawn and the mask hidden.
         case msgStockList:
            stockAdapter.setItems((ArrayList<STKItem>)msg.obj);
            stockAdapter.notifyDataSetChanged();
            hideProgress();
            break;
         case msgError:
            Toast.makeText(activity, "電文回傳錯誤", Toast.LENGTH_SHORT).show();
            hideProgress();
            break;
         case msgTimeout:
            // A null catalog only shows the no-data toast and returns true, without changing the
            // adapter or the mask.
            if (msg.obj == null) {
               ToastUtil.showMessage(activity,labels.getProperty("LISTVIEW_NO_DATA"));
               return true;
            }
            CatalogQuery data = (CatalogQuery)msg.obj;
            
            optionAdapter.setData(data);
            optionAdapter.notifyDataSetChanged();
            
            // Groups start collapsed in an ExpandableListView, so each one is expanded so that
            // every option code shows at once.
            for (int i=0, size=optionAdapter.getGroupCount(); i<size; i++) {
               optionList.expandGroup(i);
            }
            
            break;
         // Posted for an empty or unparsable catalog and for request failures; it also hides the
         // mask.
         case msgShowEmpty:
            ToastUtil.showMessage(activity,labels.getProperty("LISTVIEW_NO_DATA"));
            hideProgress();
            break;
            
         default:
            return false;
         }
         
         return true;
      }
   });
   
   /**
    * Push handler. It takes the first item of each payload and looks for its code among the first
    * requiredCount entries of searchResult. It counts matches and collects them in selectedItems,
    * and once enough have arrived it posts them as the stock list and unregisters itself.
    */
   private ResponseHandler telegramListener = new ResponseHandler() {
      @Override
      public void onPayload(String cmd, String dataSource, final byte[] data) {
         function.onStop2();
         StockBatch batch = ParserTelegram.parse(ParserType.PUSH, AppConfigHelper.copyAll(data));
         boolean error = true;
         
         // Precondition: the push carries at least one item, because get(0) throws on an empty
         // batch.
         STKItem item = batch.items.get(0);
         // 確認比較內部 searchResult 中 STKItem 是否存在 ( item ≠ null )
         for(int i=0;i<requiredCount;i++){
            // The scan stops at an empty searchResult or at any null code, and error then stays
            // true for this payload.
            if (searchResult.items.size() == 0 || searchResult.items.get(i).code == null || item.code == null) {
               break;
            }
            if (searchResult.items.get(i).code.equals(item.code)) {
               // 確認比較到的 item 中 name & marketType 都不為空
               if (item.name != null && !item.name.equals("") && item.marketType != null && !item.marketType.equals("")) {
                  error = false;
                  matchedCount++;
                  // 儲存到 selectedItems 中
                  selectedItems.items.add(item);
                  break;
               }
            }
         }
         // 搜尋到的資料 >= requiredCount 個
         if (requiredCount > 0 && matchedCount >= requiredCount) {
            for(int i=0;i<requiredCount;i++){
               // Rechecks the first requiredCount collected items; any empty code, name or
               // marketType sets error, so the error toast is posted instead of the list. Each
               // match added one item, so there are at least requiredCount items.
               if (selectedItems == null || selectedItems.items.size() == 0 ||
                  selectedItems.items.get(i).code.equals("") || selectedItems.items.get(i).name.equals("") || selectedItems.items.get(i).marketType.equals("")) {
                  error = true;
               }
            }
            if (!error) {
               Message msg = Message.obtain();
               msg.what = msgStockList;
               msg.obj = selectedItems.items;
               handler.sendMessage(msg);
            }
            
            // Unregisters once the count is reached, whether or not the final check passed.
            NetworkManager.getInstance().removePushListener(telegramListener);
         }
         // 選到的 type 沒有設定搜尋數量，一次搜尋完成
         else if (requiredCount <= 0) {
            NetworkManager.getInstance().removePushListener(telegramListener);
         }
         
         // The handler shows only a fixed toast for msgError; the batch in obj is not read.
         if (error) {
            Message msg = Message.obtain();
            msg.what = msgError;
            msg.obj = batch.items;
            handler.sendMessage(msg);
         }
      }
      
      @Override
      public void onNotice(String cmd, String msg) {
         function.showAlert(activity, msg);
      }
   };
   
   /**
    * Shows the mask, resolves the service type for the selected code, builds a range query with
    * bounds 0 and 999, and sends it. A successful non-empty parse is posted as msgStockList; an
    * empty result or a nonzero code shows a toast and hides the mask.
    */
   private void requestStockList() {
      showProgress();

      PublishTelegram publisher = PublishTelegram.getInstance();
      String serviceType = publisher.getCodeServiceType(
            typeCodes[selectedIndex], true);
      
      String query =
       QueryBuilder.getInstance().buildRangeDefault(typeCodes[selectedIndex]
       , 0, 999);
      
      final int result =
       publisher.sendStockQuery(serviceType, query, new Listener() {

         @Override
         public void onMessage(TelegramResponse response) {
            // Both the gateway errorCode and the resultCode must be 0 for the body to be parsed.
            if (response.errorCode == 0 &&
                  response.resultCode == 0) {
               StockBatch batch =
                ParserTelegram.parse(ParserType.QUERY, 
                AppConfigHelper.copyAll(response.rawData));
               
               if (batch.items.size() > 0) {
                  Message msg = Message.obtain();
                  msg.what = msgStockList;
                  msg.obj = batch.items;
                  handler.sendMessage(msg);
               } else {
                  String empty =
                   labels.getProperty("LISTVIEW_NO_DATA");
                  ToastUtil.showMessage(activity, empty);
                  // hideProgress posts through the handler, so it can be called from the callback
                  // thread.
                  hideProgress();
               }
            } else {
               // Diagnostic toast that shows both codes, one per line.
               ToastUtil.showMessage(activity,
                "peterCode=" + response.resultCode +  "\n" +
                "gatewayCode=" + response.errorCode);
               hideProgress();
            }
         }

         @Override
         public void onDisconnect() {
            String error =
             labels.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT");
            ToastUtil.showMessage(activity, error);
            hideProgress();
         }
         
      });
      // A negative return from sendStockQuery means the send failed; the code is turned into text
      // by StockAppUtils.getErrorMessage and the mask is hidden here.
      if (result < 0) {
         ToastUtil.showMessage(activity, 
                       StockAppUtils.getErrorMessage(activity, result));
         hideProgress();
      }
   }
   
   /**
    * Requests the option catalog for the selected type as a file download, with "OPT" appended to
    * the type code. For example, a code "AB" gives the service type "ABOPT". The body is parsed
    * into a CatalogQuery and posted as msgTimeout when it has at least one tag; otherwise
    * msgShowEmpty is posted.
    */
   private void requestOptionList() {
      showProgress();
      
      final String serviceType = typeCodes[selectedIndex] + "OPT";
      
      final String query =
       QueryBuilder.getInstance().buildFileDownload(serviceType,
      "00000000000000", "OPT", "");
      
      final int result =
       PublishTelegram.getInstance().sendStockQuery("S", query,new Listener() {
         
               @Override
               public void onMessage(TelegramResponse response) {
                  if (response.errorCode == 0 &&
                           response.resultCode == 0) {
                     CatalogQuery data = null;
                     
                     try {
                        // The raw body is decoded with the platform default charset before
                        // buildCodeTable reads it.
                        data = ParserTelegram.buildCodeTable(new String(response.rawData),
                              typeCodes[selectedIndex], typeNames[selectedIndex]);
                     } catch (Exception e) {
                        e.getStackTrace();
                        data = null;
                     }
                     
                     if (data == null || data.tags.size() <= 0) {
                        Message msg = Message.obtain();
                        msg.what = msgShowEmpty;
                        handler.sendMessage(msg);
                     } else {
                        Message msg = Message.obtain();
                        msg.what = msgTimeout;
                        msg.obj = data;
                        handler.sendMessage(msg);
                     }
                     // Schedules msgDone 200 ms later. Since the catalog message is already
                     // queued, the list fills before the mask hides.
                     setProgressVisible(true);
                  } else {
                     // On a nonzero code this posts msgShowEmpty, which shows its own toast and
                     // hides the mask, and then shows the server's message as well.
                     Message msg = Message.obtain();
                     msg.what = msgShowEmpty;
                     handler.sendMessage(msg);
                     ToastUtil.showMessage(activity,
                      response.message);
                     hideProgress();
                  }
               }
               
               @Override
               public void onDisconnect() {
                  String error =
                   labels.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT");
                  ToastUtil.showMessage(activity, error);
                  Message msg = Message.obtain();
                  msg.what = msgShowEmpty;
                  handler.sendMessage(msg);
                  hideProgress();
               }
            });
      if (result < 0) {
         ToastUtil.showMessage(activity, 
                       StockAppUtils.getErrorMessage(activity, result));
         hideProgress();
      }
   }
   
   
   /**
    * Goes through the handler so that it is ordered with the result messages and can be called
    * from any thread.
    */
   private void showProgress() {
      handler.sendEmptyMessage(msgNoData);
   }

   /**
    * Static setter: the listener serves whichever instance's row is tapped next and is cleared
    * after a completed pick.
    */
   public static void setListener(StockSelectListener selectListener) {
      CommonTypeListView.selectListener = selectListener;
   }
   
   /**
    * Reads the "<code>_Code" and "<code>_Name" comma lists and shows the names in the shared
    * ListView, replacing both its adapter and its click listener. Example: X_Code=1,2 and
    * X_Name=A,B give rows A and B, and tapping B calls onSelect([A,B], [1,2], 1).
    */
   private void setsubList(String serviceType) {
      codeList = properties.getProperty(serviceType + "_Code", "").split(",");
      nameList = properties.getProperty(serviceType + "_Name", "").split(",");
      
      typeAdapter = new TypeAdapter(nameList, codeList);
      stockList.setAdapter(typeAdapter);
      stockList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position,
                  long id) {
            itemListener.onSelect(nameList, codeList, position);
         }
         
      });
   }

   /**
    * Shows stock items as rows with a code column, a name column, a hidden add icon and a hidden
    * button. Column widths are computed once from the screen width.
    */
   private class StockItemAdapter extends BaseAdapter {
      private int iconWidth, nameWidth, codeWidth, rowHeight;
      private ArrayList<STKItem> items;
      private int searchState = 0;
      private boolean searchDone = false;
      private Handler searchHandler = new Handler();

      final CommonTypeListView getOuter() {
         return CommonTypeListView.this;
      }

      /**
       * Empties the previously held list, then keeps a reference to the new list without copying
       * it.
       */
      public void setItems(ArrayList<STKItem> items) {
         if (this.items != null) this.items.clear();
         this.items = items;
      }

      /**
       * total is the screen width minus six 5dp gaps, the code column gets a quarter of it, a
       * fixed 30dp goes to the add icon and the name gets the rest. Example with a 1080px screen
       * at density 3: total 990, code column 247, icon 90, name 653.
       */
      public StockItemAdapter() {
         int total = (int) (DisplayUtil.getScreenWidth(activity) -
          DisplayUtil.dpToPx(activity, 5) * 6F);
         rowHeight = DisplayUtil.dpToPx(activity, 48);
         iconWidth = total / 4;
         codeWidth = DisplayUtil.dpToPx(activity, 30);
         nameWidth = total - iconWidth - codeWidth;
      }

      @Override
      public int getCount() {
         // Returns 0 until the first stock list arrives, so the empty list draws without touching
         // items.
         return items == null ? 0 : items.size();
      }

      @Override
      public Object getItem(int position) {
         return items.get(position);
      }

      @Override
      public long getItemId(int position) {
         return position;
      }

      private Runnable searchRunnable = new Runnable() {

         @Override
         public void run() {
            if (searchState == 4 && !searchDone) {
               searchState = 0;
               ToastUtil.showMessage(activity, labels.getProperty("SEARCH_NO_MATCH_PRODUCT", ""));
            } else if (searchDone == false || (searchState == 4 && searchDone)) {
               PopupHelper.showInfoPopup(activity, function, bundle, selectListener, null);
               searchDone = true;
               searchState = 0;
            }

         }
      };

      /**
       * Rows are inflated and sized only once and then reused. Each bind therefore resets the
       * text, icon and button before filling in the item at this position.
       */
      @Override
      public View getView(final int position, View convertView,
               ViewGroup parent) {
         ItemHolder holder;
         if (convertView == null) {
            holder = new ItemHolder();
            convertView = activity.getLayoutInflater().inflate(LayoutRes.item_common_search_v2, parent, false);
            // Setting sizes works right after inflating because passing parent to inflate gives
            // the row LayoutParams even with attachToRoot false.
            convertView.getLayoutParams().height = rowHeight;
            holder.addIcon = (ImageView) convertView.findViewById(ViewIds.add_custom);
            holder.addIcon.getLayoutParams().width = codeWidth;
            holder.addIcon.getLayoutParams().height = codeWidth;
            holder.codeView = (TextView) convertView.findViewById(ViewIds.code);
            holder.codeView.getLayoutParams().width = iconWidth;
            holder.codeView.getLayoutParams().height = rowHeight;
            holder.codeView.setGravity(Gravity.CENTER_VERTICAL);
            holder.nameView = (TextView) convertView.findViewById(ViewIds.name);
            holder.nameView.getLayoutParams().width = nameWidth;
            holder.nameView.getLayoutParams().height = rowHeight;
            holder.nameView.setGravity(Gravity.CENTER_VERTICAL);
            holder.interrelatedButton = (DratetoButton) convertView.findViewById(ViewIds.interrelated);
            // Button height is 12dp of text plus 10dp of padding on each side, with each part
            // converted to pixels separately.
            holder.interrelatedButton.getLayoutParams().height = (int)(DisplayUtil.dpToPx(activity, 12) +
              DisplayUtil.dpToPx(activity, 10) * 2F);
            holder.interrelatedButton.setTextColor(SkinUtility.getSkinColor(ThemeColors.itemText));
            holder.interrelatedButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            holder.interrelatedButton.setBackgroundResource(DrawableRes.btn_common_search_view_v2_interrelated);
            holder.interrelatedButton.setText(labels.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_INTERRELATED"));
            convertView.setTag(holder);
         } else {
            holder = (ItemHolder) convertView.getTag();
         }
         // Clears state left from a recycled row. The add icon is set but kept INVISIBLE so it
         // still takes up its layout space.
         holder.addIcon.setBackgroundResource(0);
         holder.codeView.setText("");
         holder.nameView.setText("");
         holder.interrelatedButton.setVisibility(View.GONE);

         holder.addIcon.setBackgroundResource(DrawableRes.btn_add);

         holder.addIcon.setVisibility(View.INVISIBLE);

         DisplayUtil.setAutoFitText(holder.codeView, 
                     ((STKItem)getItem(position)).code, 
                     iconWidth, 
                     DisplayUtil.dpToPx(activity, 16),
                     SkinUtility.getSkinColor(ThemeColors.itemText));
         DisplayUtil.setAutoFitText(holder.nameView,
                       ((STKItem)getItem(position)).name,
                       nameWidth,
                       DisplayUtil.dpToPx(activity, 16),
                       SkinUtility.getSkinColor(ThemeColors.itemText));
         // This row listener takes the tap ahead of the ListView item listener set in initViews,
         // and hands it on to that listener when no select listener is set.
         convertView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
               if (selectListener == null) {
                  stockList.performItemClick(v, position, getItemId(position));
                  return;
               }
               // Records the tapped code before handing the pick to the listener.
               AppConfigHelper.recordStockCode(getOuter().activity,
               ((STKItem)getItem(position)).code);
               
               if (selectListener != null) {
                  STKItem item = ((STKItem)getItem(position));
                  // Copies marketType, code, name and type into an AlertItemInfo passed with the
                  // item.
                  AlertItemInfo info = new AlertItemInfo();
                  info.marketType = item.marketType;
                  info.code = item.code;
                  info.name = item.name;
                  info.type = item.type;
                  
                  // Only a true return ends the pick: the static listener is cleared and all
                  // popups are dismissed. On false the listener stays set, so the next tap goes to
                  // it again.
                  if(selectListener.onStockPicked(item, info, position)){
                     selectListener = null;
                     PopupHelper.dismissAll();
                  }
                  
               }
            }
            
         });
         return convertView;
      }
   }
   
   /**
    * The holder classes cache a row's child views in its tag so that reused rows skip
    * findViewById.
    */
   private class TypeHolder {
      TextView nameView;
      ImageView arrowIcon;
   }
   
   private class ChildHolder {
      TextView nameView;
      ImageView addIcon;
   }
   
   private class GroupHolder {
      TextView nameView;
   }
   
   private class ItemHolder {
      TextView nameView, codeView;
      ImageView addIcon;
      DratetoButton interrelatedButton;
   }
   
   /**
    * Lists sub-type names with an arrow icon. The name width is the screen width minus the 16dp
    * icon and four 5dp gaps.
    */
   private class TypeAdapter extends BaseAdapter {
      private int iconSize, nameWidth, rowHeight;

      private String[] names, codes;
      
      public TypeAdapter(String[] names, String[] codes) {
         this.names = names;
         this.codes = codes;
         
         rowHeight = DisplayUtil.dpToPx(activity, 48);
         iconSize = DisplayUtil.dpToPx(activity, 16);
         nameWidth = (int)(DisplayUtil.getScreenWidth(activity) -
          iconSize - DisplayUtil.dpToPx(activity, 5) * 4F);
      }

      @Override
      public int getCount() {
         // Count follows names, so codes must be at least as long for positions to line up in
         // onSelect.
         return names == null ? 0 : names.length;
      }

      @Override
      public Object getItem(int position) {
         return names[position];
      }

      @Override
      public long getItemId(int position) {
         return position;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         TypeHolder holder = null;
         if (convertView == null) {
            holder = new TypeHolder();
            convertView = activity.getLayoutInflater().inflate(LayoutRes.item_common_type_v2, parent, false);
            convertView.getLayoutParams().height = rowHeight;
            holder.nameView = (TextView) convertView.findViewById(ViewIds.name);
            holder.nameView.getLayoutParams().width = nameWidth;
            holder.nameView.getLayoutParams().height = rowHeight;
            holder.arrowIcon = (ImageView) convertView.findViewById(ViewIds.arrow);
            holder.arrowIcon.getLayoutParams().width = iconSize;
            holder.arrowIcon.getLayoutParams().height = iconSize;
            holder.nameView.setGravity(Gravity.CENTER_VERTICAL);
            convertView.setTag(holder);
         } else {
            holder = (TypeHolder) convertView.getTag();
         }
         DisplayUtil.setAutoFitText(holder.nameView, (String)getItem(position), nameWidth, 
                     DisplayUtil.dpToPx(activity, 16),
                     SkinUtility.getSkinColor(ThemeColors.itemText));
         return convertView;
      }
   }

   /**
    * Hides the mask at once, unlike setProgressVisible(true), which waits 200 ms.
    */
   private void hideProgress() {
      setProgressVisible(false);
   }
   
   /**
    * Both branches post msgDone and so end with the mask hidden; true only delays it by 200 ms.
    */
   private void setProgressVisible(boolean visible) {
      if (visible) {
         handler.sendEmptyMessageDelayed(msgDone, 200);
      } else {
         handler.sendEmptyMessage(msgDone);
      }
   }
   
   private void loadProperties() {
      properties = AppConfigHelper.getConfig(activity);
      labels = AppConfigHelper.getMessages(activity);
   }
   
   /**
    * Inflates the panel with no parent, so the root layout's XML LayoutParams are not applied. It
    * wires the stock list and the option list, then shows one of them according to showOptions.
    */
   private void initViews() {
      rootView = activity.getLayoutInflater().inflate(LayoutRes.type_list_view_v3, null);
      rootView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.listBackground));
      
      
      progressLayout = (FrameLayout) rootView.findViewById(ViewIds.progress_bar_layout);
      progressLayout.setBackgroundColor(Color.parseColor(maskColor));
      progressLayout.findViewById(ViewIds.progress_bar).getLayoutParams().width = DisplayUtil.dpToPx(activity, iconSize);
      progressLayout.findViewById(ViewIds.progress_bar).getLayoutParams().height = DisplayUtil.dpToPx(activity, iconSize);
      
      stockContent = (LinearLayout) rootView.findViewById(ViewIds.stock_content);
      stockList = (ListView) rootView.findViewById(ViewIds.listview);
      // A transparent cache hint keeps the list from painting a solid colour over the skin
      // background while it scrolls.
      stockList.setCacheColorHint(Color.TRANSPARENT);
      
      stockAdapter = new StockItemAdapter();
      stockList.setAdapter(stockAdapter);
      // Row taps reach this listener through performItemClick only when no select listener is set,
      // so that path opens stock detail. The listener is stored so that selectType can restore it.
      stockList.setOnItemClickListener(stockItemListener = new AdapterView.OnItemClickListener() {

         @Override
         public void onItemClick(AdapterView<?> parent, View view,
          int position, long id) {
            AppConfigHelper.recordStockCode(activity,
            ((STKItem)stockAdapter.getItem(position)).code);
            
            if (selectListener != null) {
               STKItem item = ((STKItem)stockAdapter.getItem(position));
               selectListener.onStockSelected(item, 2);
               selectListener = null;
               PopupHelper.dismissAll();
            } else {
               // Opens the detail state with a single-item set at position 0; the Back flag comes
               // from SettingsStore.
               Bundle params = new Bundle();
               params.putString("FunctionType", "EventManager");
               params.putString("FunctionEvent", "StockDetail");
               Bundle config = new Bundle();
               ArrayList<STKItem> items = new ArrayList<STKItem>();
               items.add((STKItem)stockAdapter.getItem(position));
               config.putParcelableArrayList("ItemSet", items);
               config.putInt("ItemPosition", 0);
               config.putBoolean("Back", SettingsStore.backEnabled);
               params.putBundle("Config", config);
               function.loadState(params);
               ((MenuView) function.getTitleView()).closeMenu();
               PopupHelper.dismissAll();
            }
         }
      });
      
      optionContent = (LinearLayout) rootView.findViewById(ViewIds.option_content);
      optionList = (ExpandableListView) rootView.findViewById(ViewIds.option_listview);
      optionAdapter = new OptionAdapter();
      // With null data the adapter reports zero groups until a catalog arrives.
      optionAdapter.setData(null);
      optionList.setAdapter(optionAdapter);
      // Removes the default expand arrow from the group headers.
      optionList.setGroupIndicator(null);
      optionList.setCacheColorHint(Color.TRANSPARENT);
      
      if (showOptions) {
         optionContent.setVisibility(View.VISIBLE);
         stockContent.setVisibility(View.GONE);
      } else {
         optionContent.setVisibility(View.GONE);
         stockContent.setVisibility(View.VISIBLE);
      }
   }

   /**
    * Shows an option catalog: data.tags gives the group keys in order, data.state maps each key to
    * its display names, and data.extras maps the same key to its codes. The name and code lists
    * for a key are read by the same index, so they must be aligned.
    */
   private class OptionAdapter extends BaseExpandableListAdapter {
      private CatalogQuery data;
      private int iconSize, rowHeight, textWidth;
      
      public OptionAdapter() {
         rowHeight = DisplayUtil.dpToPx(activity, 48);
         iconSize = DisplayUtil.dpToPx(activity, 30);
         // Text width is the full screen width minus the 30dp icon.
         textWidth = (int)(DisplayUtil.getScreenWidth(activity) - iconSize);
      }
      
      final CommonTypeListView getOuter() {
         return CommonTypeListView.this;
      }
      
      public void setData(CatalogQuery data) {
         this.data = data;
      }
      
      /**
       * Returns the code from extras. With no data it falls back to the position as a string.
       */
      private Object getChildItem(int groupPosition, int childPosition) {
         if (data == null)
            return Integer.toString(childPosition);
         else if (data.tags == null || data.extras == null)
            return Integer.toString(childPosition);
            
         return data.extras
          .getStringArrayList(data.tags.get(groupPosition))
          .get(childPosition);
      }
      
      private Object getChildName(int groupPosition, int childPosition) {
         if (data == null)
            return Integer.toString(childPosition);
         else if (data.tags == null || data.extras == null)
            return Integer.toString(childPosition);
            
         return data.state
                    .getStringArrayList(data.tags.get(groupPosition))
                    .get(childPosition);
      }
      
      /**
       * The Integer fallback is never cast to String in getChildView, because getChildrenCount
       * returns 0 under exactly the same null conditions.
       */
      @Override
      public Object getChild(int groupPosition, int childPosition) {
         if (data != null && data.state != null && data.tags != null) {
            return data.state
             .getStringArrayList(data.tags.get(groupPosition)).get(childPosition);
         }
         return childPosition;
      }

      @Override
      public long getChildId(int groupPosition, int childPosition) {
         return childPosition;
      }

      @Override
      public View getChildView(final int groupPosition, final int childPosition,
      boolean isLastChild, View convertView, ViewGroup parent) {
         ChildHolder holder;
         if (convertView == null) {
             holder = new ChildHolder();
             convertView = activity.getLayoutInflater().inflate(LayoutRes.item_common_search_interrelated_v2, parent, false);
             convertView.getLayoutParams().height = rowHeight;
             holder.addIcon = (ImageView) convertView.findViewById(ViewIds.add_custom);
             holder.addIcon.getLayoutParams().width = iconSize;
             holder.addIcon.getLayoutParams().height = iconSize;
             holder.nameView = (TextView) convertView.findViewById(ViewIds.name);
             holder.nameView.getLayoutParams().width = textWidth;
             holder.nameView.getLayoutParams().height = rowHeight;
             holder.nameView.setGravity(Gravity.CENTER_VERTICAL);
             convertView.setTag(holder);
          } else {
             holder = (ChildHolder) convertView.getTag();
          }
         // Resets a recycled row; the add icon stays INVISIBLE so the name keeps its position.
         holder.addIcon.setBackgroundResource(0);
         holder.nameView.setText("");
         holder.addIcon.setBackgroundResource(DrawableRes.btn_add);
         holder.addIcon.setVisibility(View.INVISIBLE);
         DisplayUtil.setAutoFitText(holder.nameView, 
          (String)getChild(groupPosition, childPosition), 
          textWidth, 
          DisplayUtil.dpToPx(activity, 16), 
          SkinUtility.getSkinColor(ThemeColors.itemText));
         
         // Records the code and then sends an STKItem built from the catalog to the static
         // listener, with marketType "04" only when showOptions is set. Unlike stock rows, the
         // listener is always cleared here. With no listener set, stock detail opens with an item
         // that carries only the code.
         convertView.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
               AppConfigHelper.recordStockCode(getOuter().activity,
                (String)getChildItem(groupPosition, childPosition));
               if (selectListener != null) {
                  STKItem item = new STKItem();
                  item.code = (String) getChildItem(groupPosition, childPosition);
                  item.name = (String) getChildName(groupPosition, childPosition);
                  if (showOptions) {
                      item.marketType = "04";
                  }
                  selectListener.onStockSelected(item, 2);
                  selectListener = null;
                  ((MenuView) function.getTitleView()).closeMenu();
                  PopupHelper.dismissAll();
               } else {
                  Bundle param = new Bundle();
                  param.putString("FunctionType", "EventManager");
                  param.putString("FunctionEvent", "StockDetail");
                  Bundle config = new Bundle();
                  ArrayList<STKItem> items = new ArrayList<STKItem>();
                  STKItem item = new STKItem();
                  item.code = (String) getChildItem(groupPosition, childPosition);
                  items.add(item);
                  config.putParcelableArrayList("ItemSet", items);
                  config.putInt("ItemPosition", 0);
                  config.putBoolean("Back", SettingsStore.backEnabled);
                  param.putBundle("Config", config);
                  function.loadState(param);
                  ((MenuView) function.getTitleView()).closeMenu();
                  PopupHelper.dismissAll();
               }
            }
         });
         return convertView;
      }

      @Override
      public int getChildrenCount(int groupPosition) {
         // Returns 0 under the same null conditions as the fallbacks in getChild and getGroup, so
         // those fallbacks are never bound to a row.
         if (data == null || data.state == null || data.tags == null)
            return 0;
         return data.state.getStringArrayList(data.tags.get(groupPosition)).size();
      }

      @Override
      public Object getGroup(int groupPosition) {
         // Returns the tag string for the header; with no data it falls back to the position,
         // which getGroupCount 0 keeps from being shown.
         if (data != null && data.tags != null) {
            return data.tags.get(groupPosition);
         }
         return groupPosition;
      }

      @Override
      public int getGroupCount() {
         if (data != null && data.tags != null) {
            return data.tags.size();
         }
         return 0;
      }

      @Override
      public long getGroupId(int groupPosition) {
         return groupPosition;
      }

      @Override
      public View getGroupView(int groupPosition, boolean isExpanded,
      View convertView, ViewGroup parent) {
         GroupHolder holder;
         if (convertView == null) {
            holder = new GroupHolder();
            convertView = activity.getLayoutInflater().inflate(LayoutRes.item_common_search_interrelated_option_group, parent, false);
            // Group headers are half a row high, that is 24dp.
            convertView.getLayoutParams().height = rowHeight / 2;
            holder.nameView = (TextView) convertView.findViewById(ViewIds.name);
            holder.nameView.getLayoutParams().height = rowHeight / 2;
            holder.nameView.setGravity(Gravity.CENTER_VERTICAL);
            convertView.setTag(holder);
         } else {
            holder = (GroupHolder) convertView.getTag();
         }
         
         holder.nameView.setText("");

         convertView.setOnClickListener(null);
         // The header background is a fixed opaque colour, not taken from the skin.
         convertView.setBackgroundColor(Color.parseColor("#ff060909"));
         DisplayUtil.setAutoFitText(holder.nameView, (String)getGroup(groupPosition),
                     textWidth, DisplayUtil.dpToPx(activity, 14), 
                     SkinUtility.getSkinColor(ThemeColors.groupText));
         return convertView;
      }

      @Override
      public boolean hasStableIds() {
         // Ids are positions, which mean different entries after each new catalog, so they are not
         // stable.
         return false;
      }

      @Override
      public boolean isChildSelectable(int groupPosition, int childPosition) {
         // Children handle taps through their own click listener, so the ExpandableListView's
         // child selection is turned off.
         return false;
      }
   }
   
   /**
    * Records the index and loads data for it: the option catalog when showOptions is set, a
    * sub-type list when properties has "<code>_Code", and otherwise a stock query. position must
    * be a valid index into typeCodes.
    */
   public void selectType(int position) {
      this.selectedIndex = position;
      if (this.showOptions) {
         requestOptionList();
      } else if (properties.containsKey(typeCodes[position] + "_Code")) {
         setsubList(typeCodes[position]);
      } else {
         // Puts the stock adapter and its listener back, since an earlier setsubList call may have
         // replaced both.
         stockList.setAdapter(stockAdapter);
         stockList.setOnItemClickListener(stockItemListener);
         requestStockList();
      }
   }
   
   /**
    * Returns the inflated layout for the host to add; it is built in the constructor and never
    * changes.
    */
   public View getView() {
      return rootView;
   }
   
   /**
    * Receives the full name and code arrays together with the tapped position, so the caller reads
    * the pair it needs.
    */
   public interface OnSelectListener {
      public void onSelect(String[] names, String[] codes, int position);
   }
}
