/*
 * Implements the custom-list service by forwarding nearly every call to static methods of
 * CustomListUtility, and takes that utility's sync callbacks through onUpdate. The constructor
 * registers the instance as the sync callback. On the stock-name save action, onUpdate sends a
 * stock query for the given codes and maps the returned codes to names. It then builds one record
 * per code in every list group known to the function's model and replaces the stored custom
 * entries in FinanceDatabase with them. setStockItems fills the list shared through
 * CustomListService.
 */
package app.navigation;

import android.content.Context;
import android.os.Bundle;

import app.customlist.CustomListService;
import app.customlist.CustomListUtility;
import app.customlist.ResultCallback;
import app.customlist.UpdateCallback;
import app.db.model.StockRecord;
import app.model.DualValue;
import app.finance.StockBatch;
import app.garriro.FinanceDatabase;
import app.net.Listener;
import app.net.TelegramResponse;
import app.telegram.QueryBuilder;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.ToastUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class WatchlistService implements CustomListService, UpdateCallback {
   protected Context context;
   /**
    * Supplies the model that onUpdate asks for each group's stock codes.
    */
   protected IFunction function;

   public WatchlistService(Context context, IFunction function) {
      this.context = context;
      this.function = function;
      // Registration happens in the constructor so that onUpdate can be reached through
      // CustomListUtility as soon as the instance exists.
      CustomListUtility.setSyncCallback(this);
   }

   @Override
   public void addStocks(Context context, String name, String[] groupIds, ArrayList<STKItem> stocks) {
      CustomListUtility.addStocksToGroups(context, name, groupIds, stocks);
   }

   @Override
   public Boolean checkList(Context context, String groupId, String groupName, String codes, String types) {
      return CustomListUtility.saveAndSync(context, groupId, groupName, codes, types);
   }

   @Override
   public void clearLists(Context context) {
      // All work is done by ensureLoaded; no list is cleared in this class.
      CustomListUtility.ensureLoaded(context);
   }

   @Override
   public String[] getStockNamesByGroup(Context context, String groupId) {
      return CustomListUtility.getGroupStockNames(context, groupId);
   }

   @Override
   public String[] getMarketTypesByGroup(Context context, String groupId) {
      return CustomListUtility.getGroupMarketTypes(context, groupId);
   }

   @Override
   public ArrayList<String> getListItems(Context context, EnumSet.CustomListType type) {
      return CustomListUtility.getAllListCodes(context, type);
   }

   @Override
   public int getListCount(String groupId) {
      // Returns whatever getListKind gives for the group id; no count is computed here.
      return CustomListUtility.getListKind(groupId);
   }

   @Override
   public Bundle getListBundle(Context context, EnumSet.CustomListType type) {
      return CustomListUtility.getListNameBundle(context, type);
   }

   @Override
   public ArrayList<String> getListNames(Context context, EnumSet.CustomListType type) {
      return CustomListUtility.getAllListNames(context, type);
   }

   @Override
   public String getListName(Context context, String groupId) {
      return CustomListUtility.getListName(context, groupId);
   }

   @Override
   public String getListValue(Context context, String groupId, String codes) {
      return CustomListUtility.encodeListStocks(context, groupId, codes);
   }

   @Override
   public String getServiceKey() {
      // The key is the string of list names produced by the utility.
      return CustomListUtility.getListNamesString();
   }

   @Override
   public void initialize(Context context) {
      CustomListUtility.reloadLists(context);
   }

   @Override
   public boolean isListEnabled(Context context) {
      return CustomListUtility.isOsfAddedToSecFinanceGroup(context);
   }

   @Override
   public boolean isSyncEnabled(Context context) {
      return CustomListUtility.isCloudListSettingEnabled(context);
   }

   @Override
   public void loadListAsync(Context context, int mode, ResultCallback callback) {
      CustomListUtility.loadStocksAsync(context, mode, callback);
   }

   @Override
   public void onUpdate(final Context context, String action, Bundle extras, Object data) {
      // Only the saveCustomerListStockName action is handled; other actions are ignored. For it,
      // extras must be non-null and data must be a HashSet of stock code strings, otherwise the
      // getString call or the cast throws.
      if("saveCustomerListStockName".equals(action)) {
         extras.getString("GID");
         HashSet codeSet = (HashSet)data;
         // Copies the set into an array sized to the set, the form the query builder takes.
         String[] codes = (String[])codeSet.toArray(new String[codeSet.size()]);
         // Sends the query with suffix "03" on the code list; the returned int is checked here
         // only for being negative, while results arrive later through the listener.
         int result = PublishTelegram.getInstance().sendStockQuery("S", QueryBuilder.getInstance().buildStockListWithSuffix(codes, "03"), new Listener() {
            @Override
            public void onDisconnect() {
               ToastUtil.showMessage(context, AppConfigHelper.getMessageProperties(context).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            }

            @Override
            public void onMessage(TelegramResponse response) {
               // Both resultCode and errorCode must be 0; any other pair shows the response
               // message instead.
               if(response.resultCode == 0 && response.errorCode == 0) {
                  FinanceDatabase financeDatabase = new FinanceDatabase(context);
                  StockBatch batch = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, AppConfigHelper.copyAll(response.rawData));
                  // If the query returns no items, nothing is written and the stored entries stay
                  // as they were.
                  if(batch.totalCount > 0) {
                     // Maps code to name; a code repeated in the batch keeps the last name.
                     Bundle stockNames = new Bundle();
                     Iterator<STKItem> itemIterator = batch.items.iterator();

                     while(itemIterator.hasNext()) {
                        STKItem item = itemIterator.next();
                        stockNames.putString(item.code, item.name);
                     }

                     // Records are built for every group of every list type, not only the group
                     // named in extras.
                     ArrayList<String> listNames = WatchlistService.this.getListNames(context, EnumSet.CustomListType.ALL);
                     ArrayList<StockRecord> records = new ArrayList<>();
                     Iterator<String> nameIterator = listNames.iterator();

                     while(nameIterator.hasNext()) {
                        String groupName = nameIterator.next();

                        // every group passes this check
                        if(groupName.equals(groupName)) {
                           // Group codes come from the function's model, not from
                           // CustomListUtility; a null array leaves that group out.
                           String[] groupCodes = WatchlistService.this.function.getModel().getGroupStrings(context, groupName);
                           if(groupCodes != null) {
                              int count = groupCodes.length;

                              for(int index = 0; index < count; ++index) {
                                 String code = groupCodes[index];
                                 StockRecord record = new StockRecord();
                                 record.setProductId(CommonInfo.appVersion);
                                 record.setUserId(CommonInfo.token);
                                 record.setGroupId(groupName);
                                 record.setStkCode(code);
                                 String stockName;
                                 // Falls back to the code when the name is missing or empty: with
                                 // a batch naming only X, a group holding X and Y yields records
                                 // (X, name of X) and (Y, Y).
                                 if(stockNames.getString(code) != null && !stockNames.getString(code).equals("")) {
                                    stockName = stockNames.getString(code);
                                 } else {
                                    stockName = code;
                                 }

                                 record.setStkName(stockName);
                                 records.add(record);
                              }
                           }
                        }
                     }

                     // The whole record list is passed in one call, together with the product code
                     // and token that were also stored on each record.
                     financeDatabase.replaceCustomInfos(new ArrayList<DualValue>(records), CommonInfo.appVersion, CommonInfo.token);
                  }
               } else {
                  ToastUtil.showMessage(context, response.message);
               }
            }
         });
         // A negative result means the query was not sent, and the message the utility gives for
         // that code is shown.
         if(result < 0) {
            ToastUtil.showMessage(context, StockAppUtils.getErrorMessage(context, result));
         }
      }

   }

   @Override
   public void removeList(Context context, String groupId) {
      // Delegates to notifyGroupStockNames; no removal happens in this class.
      CustomListUtility.notifyGroupStockNames(context, groupId);
   }

   @Override
   public void resetLists() {
      CustomListUtility.reset();
   }

   @Override
   public void saveList(Context context, String groupId, String oldName, String newName) {
      CustomListUtility.renameList(context, groupId, oldName, newName);
   }

   @Override
   public void saveStocks(Context context, String groupId, ArrayList<STKItem> stocks) {
      CustomListUtility.saveStocksToGroup(context, groupId, stocks);
   }

   @Override
   public void setStockItems(ArrayList<STKItem> items) {
      // The shared list is emptied first, so a null or empty argument leaves it empty; items are
      // then copied one by one, so later changes to the argument list do not reach it.
      CustomListService.stockItems.clear();
      if(items != null && !items.isEmpty()) {
         Iterator<STKItem> iterator = items.iterator();

         while(iterator.hasNext()) {
            STKItem item = iterator.next();
            CustomListService.stockItems.add(item);
         }
      }

   }

   @Override
   public void updateList(Context context, String groupId, String groupName, String codes, String types) {
      // Takes the same arguments as checkList but calls saveListStocks and returns nothing.
      CustomListUtility.saveListStocks(context, groupId, groupName, codes, types);
   }
}
