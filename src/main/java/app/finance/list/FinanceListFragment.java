/*
 * Shows a paged quote list for one market, for a custom or my-stock group, for a search over a
 * local code catalogue, or for the stock-futures range. onCreate reads the config bundle and
 * builds a code-to-name bundle from string properties. It then loads two local text files: one
 * holds named code groups, whose second group feeds the default list and the search index, and the
 * other adds extra names to that index. sendTelegram chooses the query for the current mode, and
 * listener.onMessage parses the reply, rewrites contract names, records row positions, subscribes
 * the codes to push and posts a UI update. responseHandler then routes pushed quotes to rows
 * through positionBundle and codeBySubject, which onMessage fills; the page buttons and the search
 * box reset the row order and call sendTelegram again.
 */
package app.finance.list;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltafen.R;
import com.drateto.function.FinanceListManagerV2;
import com.drateto.securities.object.ACCInfo;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.MarketType;
import financelist.FinanceListController;
import com.drateto.variable.object.DeviceConfig;
import app.prefs.PrefKeys;
import com.drateto.variable.object.trade.MyStockParams;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.SqliteCacheUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;

import app.navigation.InputValidator;
import app.navigation.NetLog;
import app.navigation.StockAppUtils;

import app.telegram.QueryBuilder;
import app.events.SettingsStore;
import app.finance.StockBatch;
import app.prefs2.EncryptedPreferences;
import app.net.AppLog;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.ResponseHandler;
import app.net.TelegramResponse;
import app.customlist2.FinanceListImpl;
import app.plugin.PluginRegistry;
import app.ui.colors.ThemeColors;
import ui.fingerprint.FingerprintHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;


/**
 * Adds catalogue search, 50-code paging and stock-futures handling to the base list manager. Most
 * list state, such as startIndex, pageLength and positionBundle, is inherited, and the handlers
 * here read and write it in place.
 */
public class FinanceListFragment extends FinanceListManagerV2 {

	/**
	 * Paired with stockNames by index: both come from splitting the "03_Code" and "03_Name"
	 * properties on commas, and onCreate zips them into nameBundle.
	 */
	private String[] stockCodes;
	private String[] stockNames;
	/**
	 * Keyed by code plus marketType. Each value starts with that same key, then a comma, then the
	 * name, followed by any extra names that mergeSearchIndex appends. The search button matches
	 * the keyword against these values and keeps the text before the first comma.
	 */
	private HashMap<String, String> searchIndex;
	/**
	 * Holds the subjectCode of each row on the current page, in the same order as queryData.
	 * onPayload scans it to find the rows that a pushed subject quote belongs to.
	 */
	private String[] subjectCodes;
	/**
	 * Holds the group names to the left of "=" in the category file. It is set to null when any
	 * line fails to split.
	 */
	protected String[] groupNames2;
	public Button searchButton;
	/**
	 * One code list per category line. Only index 1 is used: buildPageCodes pages through it, and
	 * onMessage takes its size as totalCount outside search mode.
	 */
	private ArrayList<ArrayList<String>> groupLists;
	/**
	 * The last sort choice passed to updatePositionList. A value of 0 together with an empty
	 * filterKey means unsorted, and onMessage reapplies a non-empty choice after each market-list
	 * response.
	 */
	private Integer filterType;
	private String filterKey;
	/**
	 * Maps a subjectCode to its item code. For stock futures the key is instead the row index as a
	 * string, because onPayload looks those rows up by index.
	 */
	private Map<String, String> codeBySubject;
	/**
	 * Maps each code to its name. It must be filled before loadCategoryFile, which reads it while
	 * building searchIndex.
	 */
	private Bundle nameBundle;
	private ACCInfo accInfo;
	/**
	 * Comma-terminated codes taken from searchIndex keys whose values contain the keyword.
	 * split(",") drops the trailing empty piece, so "AX,BX," gives 2 hits.
	 */
	private String searchResultCodes;
	/**
	 * Entries of the form code+"F"+marketType+","+names, built from the futures map file and
	 * merged into searchIndex by mergeSearchIndex.
	 */
	private ArrayList<String> searchEntries;
	/**
	 * Read from "StockFuturesTag" in onCreate. It is unboxed in many conditions, so it must be set
	 * before any query response or push arrives.
	 */
	private Boolean isStockFutures;
	private String searchKeyword;
	/**
	 * When true, buildPageCodes and the total count use searchResultCodes instead of group 1.
	 */
	public Boolean isSearching = false;
	/**
	 * Receives every reply to sendStockQuery made by this fragment. In custom mode that can be one
	 * reply per service-type group.
	 */
	protected Listener listener = new Listener() {

		@Override
		public void onMessage(TelegramResponse response) {
			// The progress indicator is dismissed before the pause check, so it is also cleared
			// when the reply arrives while the fragment is paused.
			functionHost.dismissProgress();
			if (paused)
				return;
			// The reply is handled only when both resultCode and errorCode are 0; any other reply
			// shows its message as a toast.
			if ((response.resultCode == 0) && (response.errorCode == 0)) {
				StockBatch batch = ParserTelegram.parse(
						ParserTelegram.ParserType.QUERY, AppConfigHelper.copyAll(response.rawData));
				// Contract names are rewritten only for plain market lists, not for custom,
				// my-stock or stock-futures lists.
				if ((!(isCustomList))
						&& (listController.isMyStockList() == false)&&(!isStockFutures)) {

                    ArrayList<STKItem> items = new ArrayList<STKItem>();
					for (STKItem item : batch.items) {
                        // The month code is computed once per item and replaces the marker in both
                        // name and name2[1].
                        String strM = resolveContractMonth(item);
                        String strN = item.name;
                        String[] astrN2 = item.name2;
                        // 近 is checked first, so a name holding both markers has only its 近
                        // replaced. String.replace swaps every occurrence of that marker.
                        if ((strN != null) && (strN.contains("近"))) {
                            strN = strN.replace("近", strM);
                            if ((astrN2 != null)) {
                                if (astrN2[1] != null && astrN2[1].contains("近")) {
                                    astrN2[1] = astrN2[1].replace("近", strM);
                                }
                            }
                        } else if ((strN != null) && (strN.contains("次"))) {
                            strN = strN.replace("次", strM);
                            if ((astrN2 != null)) {
                                if (astrN2[1] != null && astrN2[1].contains("次")) {
                                    astrN2[1] = astrN2[1].replace("次", strM);
                                }
                            }
                        }
                        item.name = strN;
                        item.name2 = astrN2;
                        items.add(item);

					}
					// The list now holds the same item objects as before, in the same order, with
					// their names rewritten.
					batch.items = items;
				}
				int numOfItem = batch.items.size();
				// count holds the server's row count and decides at the check further down whether
				// any rows are processed. totalCount decides the page count.
				count = batch.totalCount;
				// For market lists the total comes from local lists, not from the server.
				// Stock-futures and my-stock lists take batch.startIndex as the total.
				if ((!(isStockFutures)) && (listController.isMyStockList() == false)) {
                    if(isSearching){
                        // The total comes from the local code list rather than from the server.
                        // For example, 120 search hits give totalCount 120, and with pageLength 50
                        // that makes totalPage ceil(120/50) = 3.
                        totalCount = searchResultCodes.split(",").length;
                    }else {
                        totalCount= groupLists.get(1).size();
                    }
                } else {
					totalCount = batch.startIndex;
				}

				// If totalCount is 0, totalPage is 0.
				totalPage = (int) Math.ceil((double) totalCount
						/ (double) pageLength);
				// In special groups each code's "I_A0" tag is cached. The map is rebuilt on every
				// response, so it only covers the current page.
				if (isSpecialGroup()) {
					specialTagMap = new HashMap<String, String>();
					for (int i = 0; i < batch.items.size(); i++) {
						specialTagMap.put(
								batch.items.get(i).code,
								(String) batch.items.get(i).specialTag
										.get("I_A0"));
					}
				}
				// With no rows, queryData is set to null, and the UI update is still posted
				// further down.
				if (count > 0) {
					queryData = batch.items;
					final int marketSize = queryData.size();
					String[] arrayOfStockCodes = new String[marketSize];
					subjectCodes = new String[queryData.size()];
					codeBySubject=new HashMap<String, String>();
					// Cleared so that positions from the previous page cannot route pushes to the
					// wrong rows.
					positionBundle.clear();
					// Maps each code to its index in the previous originalPositionList, so a
					// refresh of the same page updates rows in place.
					Bundle subjectBundle = new Bundle();
					for (int i = 0; i < queryData.size(); i++) {
						STKItem temp = queryData.get(i);
						// Items of the US, HK or CN market whose mode flag is "0" get the
						// localized no-connection text in error. The two loops below apply the
						// same checks, so each item ends with the same error value as after one
						// pass.
						if ((MarketType.isUS(temp.marketType)) && (CommonInfo.usStockMode.equals("0"))) {
							temp.error = AppConfigHelper.getMessages(activity).getProperty("NO_CONNECT_US");
						} else if ((MarketType.isHK(temp.marketType))
								&& (CommonInfo.hkStockMode.equals("0"))) {
							temp.error = AppConfigHelper.getMessages(activity).getProperty("NO_CONNECT_HK");
						} else {
							if ((MarketType.isCN(temp.marketType))
									&& (CommonInfo.chinaStockMode.equals("0"))) {
								temp.error = AppConfigHelper.getMessages(activity).getProperty("NO_CONNECT_CN");
							}
						}
					}
					STKItem stock;
					for (int i = 0; i < queryData.size(); i++) {
						stock = queryData.get(i);
						if ((MarketType.isUS(stock.marketType)) && (CommonInfo.usStockMode.equals("0"))) {
							stock.error = AppConfigHelper.getMessages(activity).getProperty("NO_CONNECT_US");
						} else if ((MarketType.isHK(stock.marketType))
								&& (CommonInfo.hkStockMode.equals("0"))) {
							stock.error = AppConfigHelper.getMessages(activity).getProperty("NO_CONNECT_HK");
						} else {
							if ((MarketType.isCN(stock.marketType))
									&& (CommonInfo.chinaStockMode.equals("0"))) {
								stock.error = AppConfigHelper.getMessages(activity).getProperty("NO_CONNECT_CN");
							}
						}
					}
					for (int i = 0; i < queryData.size(); i++) {
						stock = queryData.get(i);
						if ((MarketType.isUS(stock.marketType)) && (CommonInfo.usStockMode.equals("0"))) {
							stock.error = AppConfigHelper.getMessages(activity).getProperty("NO_CONNECT_US");
						} else if ((MarketType.isHK(stock.marketType))
								&& (CommonInfo.hkStockMode.equals("0"))) {
							stock.error = AppConfigHelper.getMessages(activity).getProperty("NO_CONNECT_HK");
						} else {
							if ((MarketType.isCN(stock.marketType))
									&& (CommonInfo.chinaStockMode.equals("0"))) {
								stock.error = AppConfigHelper.getMessages(activity).getProperty("NO_CONNECT_CN");
							}
						}
					}
					// After paging, searching or first load (isOriginal set, or no previous
					// order), a new order sized to this page is started. Otherwise the previous
					// order is indexed so rows can be matched.
					if ((isOriginal) || (originalPositionList == null)) {
						originalPositionList = new String[numOfItem];
						listController.getListView().setColumns(
								originalPositionList);
						originalItemData = new ArrayList<STKItem>();
					} else if (originalPositionList != null) {
						for (int i = 0; i < originalPositionList.length; i++) {
							subjectBundle.putInt(originalPositionList[i], i);
						}
					}
					boolean isCustom = listController.isCustomList();
					// Each row is copied into a fresh STKItem, so that push updates to the list
					// rows do not write into queryData.
					for (int i = 0; i < numOfItem; i++) {
						STKItem item = new STKItem();
						StockItemHelper.updateItemWithPush(item,
								queryData.get(i), true);
						// Custom and my-stock lists reset hasDelayItem to false. Market lists set
						// it to true when a level-2 stock is seen, and nothing here clears it
						// again.
						if ((isCustom)
								|| (listController.isMyStockList() == true)) {
							hasDelayItem = false;
						} else if (CommonInfo.isLevel2Stock(item)) {
							hasDelayItem = true;
						}
						arrayOfStockCodes[i] = item.code;
						subjectCodes[i] = item.subjectCode;
						// For stock futures the key is the row index, because onPayload resolves
						// those pushes by index.
						if(isStockFutures){
							codeBySubject.put(String.valueOf(i),item.code);

						}else {
                            codeBySubject.put(item.subjectCode, item.code);
                        }
						// positionBundle maps a code to its row, and onPayload uses that row as
						// the Message.what for pushHandler.
						positionBundle.putInt(item.code, i);
						// New orders append the item. Otherwise the matching old row is updated in
						// place, and an item whose code is not in the old order is skipped.
						if ((isOriginal)
								|| (originalPositionList[i] == null)) {
							originalPositionList[i] = item.code;
							originalItemData.add(item);
						} else {
							int subjectPosition = subjectBundle
									.getInt(item.code, -1);
							if (subjectPosition != -1) {
								StockItemHelper.updateItem(
										originalItemData.get(subjectPosition),
										item);
							}
						}
					}
					// stock codes followed by their subject codes
					String[] codes = Arrays.copyOf(arrayOfStockCodes, marketSize + subjectCodes.length);
					// With rows A and B whose subjects are a and b, the array becomes A,B,a,b, so
					// a single subscription covers both the items and the subjects that onPayload
					// maps back.
					System.arraycopy(subjectCodes, 0, codes, marketSize,
							subjectCodes.length);
					handler.sendEmptyMessage(HANDLER_SHOW_DELAY_ICON);
					// Cleared so that the next response for the same page, for example a refresh,
					// updates rows in place instead of rebuilding the order.
					isOriginal = false;
					// The push handler is registered only once, however many responses arrive.
					if (!NetworkManager.getInstance().containsPushListener(
							responseHandler)) {
						NetworkManager.getInstance().addPushListener(
								responseHandler);
					}
					PublishTelegram telegram = PublishTelegram
							.getInstance();
					// Overseas lists subscribe with service type "e". Others take the service type
					// that PublishTelegram derives from marketType.
					if (isOverSea) {
						telegram.sendStockArray("e", codes);
					} else {
						String serviceType = telegram
								.getCodeServiceType(marketType, false);
						telegram.sendStockArray(serviceType, codes);
					}
					// queriedMarkets is a comma-joined list. contains is a substring test, so a
					// market already present is not appended again.
					if (marketType != null && !queriedMarkets.contains(marketType)) {
						queriedMarkets += marketType + ",";
					}
					isDataReady = true;
				} else {
					queryData = null;
				}
				// Only market lists re-sort, and only when a non-empty filter was chosen before.
				// Otherwise the rows stay in server order.
				if (((isCustomList) || (listController.isMyStockList() == true)||(isStockFutures))
						|| (filterType == null) || (filterKey == null)
						|| (filterKey.equals("")))
					;
				else {
					updatePositionList(filterType, filterKey);
				}
				// Posted in every success case, including the empty one, so the view redraws even
				// when there are no rows.
				handler.sendEmptyMessage(HANDLER_UPDATE_DATA);
			} else {
				ToastUtil.showToast(activity, response.message);
				functionHost.dismissProgress();
			}
		}

		@Override
		public void onDisconnect() {
			functionHost.dismissProgress();
			if (paused)
				return;
			ToastUtil.showToast(activity, layoutProperties
					.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
		}
	};
	/**
	 * Receives pushed quotes and notices after onMessage has subscribed the page's codes.
	 */
	protected ResponseHandler responseHandler = new ResponseHandler() {
		@Override
		public void onNotice(String failedcodes, String noticeMsg) {
			// The notice alert is always shown. Parsing it only decides whether to post a
			// push-message refresh.
			functionHost.showAlert(activity, noticeMsg);
			try {
				// The second ";" field is split on "@@", and its seventh piece is taken as a code.
				// A message too short for this throws, and the exception is caught and printed.
				String[] strNotice = noticeMsg.split(";")[1]
						.split("@@");
				if ((listController.isActive())
						&& (positionBundle != null)
						&& (positionBundle.containsKey(strNotice[6]))) {
					handler.sendEmptyMessage(HANDLER_UPDATE_PUSH_MESSAGE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}



		@Override
		public void onPayload(String code, String subCode, byte[] data) {
			StockBatch batch = ParserTelegram.parse(
					ParserTelegram.ParserType.PUSH, AppConfigHelper.copyAll(data));
			STKItem tempItem = batch.items.get(0);
			// A push for a listed item code goes straight to its row, and the subject scan below
			// is skipped.
			if (positionBundle.containsKey(tempItem.code)) {
				Message message = new Message();
				message.what = positionBundle.getInt(tempItem.code);
				message.obj = tempItem;
				pushHandler.sendMessage(message);
                return;
			}
            // Otherwise the subject codes are scanned. One pushed subject quote can match several
            // rows, and each match sends its own message.
            for (int i = 0; i < subjectCodes.length; i++) {
                if ((subjectCodes[i]!= null )&&( subjectCodes[i].equals(tempItem.code))) {
                    String question = subjectCodes[i];
                    STKItem item = new STKItem();
                    // Stock-futures rows are found by index, so the item code comes from
                    // codeBySubject under the index string, and the message targets row i.
                    if (isStockFutures) {
                        item.currentPrice = tempItem.deal;
                        item.code = codeBySubject.get(String.valueOf(i));
                        item.yesterdayReceive = tempItem.yClose;
                        item.upPrice = tempItem.upPrice;
                        item.downPrice = tempItem.downPrice;
                        Message message = new Message();
                        message.what = i;
                        message.obj = item;
                        pushHandler.sendMessage(message);
                    } else if (positionBundle
                            .containsKey(codeBySubject.get(tempItem.code))) {
                        item.currentPrice = tempItem.deal;
                        item.code = codeBySubject.get(question);
                        item.yesterdayReceive = tempItem.yClose;
                        item.upPrice = tempItem.upPrice;
                        item.downPrice = tempItem.downPrice;
                        // Only price fields are carried over; the rest of the new STKItem stays at
                        // its defaults.
                        int position = positionBundle.getInt(codeBySubject
                                .get(question));
                        Message message = new Message();
                        message.what = position;
                        message.obj = item;
                        pushHandler.sendMessage(message);
                    }
                }
            }
		}
	};

	/**
	 * A code whose last two characters contain FF, WW or NN is first formatted by formatDate and
	 * suffixed with futureDV, and that result gives the month code. Any other code is passed
	 * through as it is.
	 */
	private String resolveContractMonth(STKItem item) {
		String itemCode = TradeUtility.getInstance().formatDate(item.code);

		String subString = item.code.substring(item.code.length() - 2);
		return subString.contains("FF") || subString.contains("WW") || subString.contains("NN")
				? resolveMonthCode(itemCode + item.futureDV)
				: resolveMonthCode(item.code);
	}

	/**
	 * A failed byte-to-string conversion leaves content null. Nothing is parsed then, and
	 * groupLists and searchIndex keep their previous values.
	 */
	private void loadCategoryFile(String marketType) {
		byte[] b = AppConfigHelper.readFileBytes(this.activity, "common_FUTCATN.txt");
		AppLog.debug("FinanceListManagerV2",  "b=" + b);
		if (b != null) {
			String content = null;

			try {
				content = StockAppUtils.bytesToString(b);
			} catch (Exception e) {
			}

			AppLog.debug("FinanceListManagerV2",  "content=" + content);
			if (content != null) {
				parseCategories(content, marketType);
			}
		}

	}

	/**
	 * Handled like loadCategoryFile, but feeds parseSearchEntries.
	 */
	private void loadFutStockMap(String marketType) {
		byte[] b = AppConfigHelper.readFileBytes(this.activity, "common_FUTSTKMAP.txt");
		AppLog.debug("FinanceListManagerV2", "b=" + b);
		if (b != null) {
			String content = null;

			try {
				content = StockAppUtils.bytesToString(b);
			} catch (Exception e) {
			}

			AppLog.debug("FinanceListManagerV2",  "content=" + content);
			if (content != null) {
				parseSearchEntries(content, marketType);
			}
		}

	}

	/**
	 * Selects one 50-code page, comma-joined with a trailing comma. startIndex 0 gives indices
	 * 0–49, and startIndex 2 gives end 150 and indices 100–149. Search codes already end with
	 * marketType, while group codes get it appended. The result is never null and is empty when no
	 * source list exists.
	 */
	private StringBuffer buildPageCodes(String marketType, Integer startIndex) {
		StringBuffer st = new StringBuffer();
		Integer end;
		if(startIndex==0){
			end = 50;
		}else{
			end = (startIndex + 1) *50;
		}
		if(isSearching){
			if(searchResultCodes!=null&& !searchResultCodes.equals("")){
				String[] sss = searchResultCodes.split(",");
				for (int i = 0; i <sss.length ; i++) {
					if (startIndex ==0){
						if(i < end){
						st.append(sss[i]).append(",");}
					}else{
						// Keeps only indices in [end-50, end). For startIndex 1 that is 50 to 99.
						if(i>=end-50&&i<end){
							st.append(sss[i]).append(",");
						}}

				}
			}
		}else {
			// In group mode, group 1 of the category file is the full list being paged.
			if(groupLists!=null&&groupLists.get(1) != null){
				ArrayList<String> arrayList = groupLists.get(1);
				for (int i = 0; i <arrayList.size() ; i++) {
					if (startIndex ==0){
						if(i < end){
							st.append(arrayList.get(i)).append(marketType).append(",");}
					}else{
					    if(i>=end-50&&i<end){
					        st.append(arrayList.get(i)).append(marketType).append(",");
                        }}
				}
			}
		}
		return st;
	}

	/**
	 * A searchEntries entry whose key matches a searchIndex key has its value appended. For
	 * example, group code "XF" gives index key "XF"+marketType, a map line "X=alt" gives the same
	 * key, and the index value becomes "XF…,name,alt". Only the first two comma fields of an entry
	 * are used.
	 */
	private void mergeSearchIndex() {
		if(searchIndex!=null&&searchIndex.size()!=0) {
			if (searchEntries != null && searchEntries.size() != 0) {
				for (String entry : searchEntries) {
					String key = entry.split(",")[0];
					String value = entry.split(",")[1];
					if (searchIndex.containsKey(key)) {
						searchIndex.put(key, searchIndex.get(key) + ","+ value);
					}
				}
			}
		}
	}


	/**
	 * Each CRLF-separated line is "groupName=code,code,…". A line without "=" throws: groupNames2
	 * becomes null and the method returns before groupLists or searchIndex are replaced.
	 */
	private void parseCategories(String content, String marketType) {
		String[] lines = content.split("\r\n");
		int size = lines.length;
		groupNames2 = new String[size];
		String[][] temp = new String[lines.length][];
		String[][] table = new String[lines.length][];

		try {
			for (int i = 0; i < size; i++) {
				groupNames2[i] = lines[i].split("=")[0];
				ArrayList<String> code = new ArrayList<String>();
				temp[i] = lines[i].split("=")[1].split(",");
				table[i] = lines[i].split("=")[1].split(",");
			}
		} catch (Exception e) {
			groupNames2 = null;

			e.printStackTrace();
			return;
		}
		groupLists = new ArrayList<ArrayList<String>>();
		searchIndex = new HashMap<String,String>();
		for (int i = 0; i < size; i++) {
			ArrayList<String> codes = new ArrayList<String>();
			for (int j = 0; j < table[i].length; j++) {

				// Codes from every group go into groupLists, but only those from the second line
				// (i == 1) enter the search index, paired with their nameBundle name.
				if(table[i][j]!=null){
					codes.add(table[i][j]);
				}
				if(i==1){
					searchIndex.put(table[i][j]+marketType,table[i][j]+marketType+","+nameBundle.getString(table[i][j]));

				}
			}
			groupLists.add(codes);

		}
	}

	/**
	 * Each CRLF line "code=names" becomes code+"F"+marketType+","+names. That key form lines up
	 * with group-1 codes that end in F.
	 */
	private void parseSearchEntries(String content, String marketType) {
		searchEntries = new ArrayList<String>();
		String[] lines = content.split("\r\n");
		for (String line : lines) {
			String[] datas  = line.split("=");
			String temp = datas[0]+"F"+marketType+","+datas[1];
			searchEntries.add(temp);
		}
	}


	@Override
	protected void hidePageButtons() {
		super.hidePageButtons();
		if(isSearching) {
			prevPageButton = this.actionBarView.findViewById(R.id.actionbar_zoom_left);
			nextPageButton = this.actionBarView.findViewById(R.id.actionbar_zoom_right);
			this.prevPageButton.setVisibility(0);
			this.nextPageButton.setVisibility(0);
			((DratetoActionBarButton) this.nextPageButton).setText(this.activity.getResources().getString(R.string.BtnPageDown));
			((DratetoActionBarButton) this.prevPageButton).setText(this.activity.getResources().getString(R.string.BtnPageUp));
			if (this.actionBarView.findViewById(R.id.actionbar_zoom_left) != null) {
				this.actionBarView.findViewById(R.id.actionbar_zoom_left).setVisibility(0);
			}

			if (this.actionBarView.findViewById(R.id.actionbar_zoom_right) != null) {
				this.actionBarView.findViewById(R.id.actionbar_zoom_right).setVisibility(0);
			}
			this.prevPageButton.setEnabled(false);
			this.nextPageButton.setEnabled(false);
			this.prevPageButton.setClickable(false);
			this.nextPageButton.setClickable(false);
			((DratetoActionBarButton) this.nextPageButton).setTextSize(60.0F);
			((DratetoActionBarButton) this.prevPageButton).setTextSize(60.0F);
		}
	}
	@Override
	protected void sendTelegram() {
		if (paused)
			return;

		boolean isCustom = listController.isCustomList();
		NetLog.log("sendTelegram() == isCustomList(" + isCustom
				+ ") , isMyStockList(" + listController.isMyStockList() + ")");
		if ((isCustom) || (listController.isMyStockList()))
			if (hasMyStock()) {
				String itemCodes = this.myStockManager.getSelectedStock();
				// An empty selection, or the literal two-quote string, resets counts, pages and
				// rows to empty and posts the redraw without a network call.
				if ((itemCodes.length() > 0) && (!itemCodes.equals("\"\""))) {
					PublishTelegram telegram = PublishTelegram
							.getInstance();
					String[] arrayOfStockCode = itemCodes.split(",");
					// Each row of the table is [serviceType, codes]. Only non-empty rows are
					// queried, and each one sends its own query to listener.
					stockGroupTable = telegram
							.mergeStocksByServiceType(arrayOfStockCode, true);
					for (int i = 0; i < stockGroupTable.length; i++)
						if (stockGroupTable[i][1].length() > 0)
							PublishTelegram.getInstance().sendStockQuery(
									telegram.getCodeServiceType(
											stockGroupTable[i][0], true),
									QueryBuilder.getInstance()
											.buildCommonStockQuery(
													stockGroupTable[i][1], null),
									this.listener);
				} else {
					totalCount = 0;
					count = 0;
					totalPage = 0;
					queryData = null;
					originalItemData = new ArrayList<STKItem>();
					hasDelayItem=false;
					handler.sendEmptyMessage(HANDLER_SHOW_DELAY_ICON);
					functionHost.dismissProgress();
					handler.sendEmptyMessage(HANDLER_UPDATE_DATA);
				}
			} else {
				// If the my-stock data is not ready yet, the same call is retried through the
				// handler after 100 ms.
				handler.sendEmptyMessageDelayed(HANDLER_QUERY_CUSTOM_STOCK_DELAY, 100L);
			}
		else if (!TextUtils.isEmpty(marketType)) {
			functionHost.showLoading();

			PublishTelegram telegram = PublishTelegram.getInstance();
			// rc keeps -1 only if no branch sends. A negative return shows the mapped error text
			// as a toast and hides the loading indicator.
			int rc = -1;
			if(DEBUG)
				Log.d("FinanceListManagerV2", "startIndex * len="+ startIndex * pageLength);
			// Stock futures use a server-side range query, starting at startIndex * pageLength. Other
			// markets send an explicit code list for the page.
			if (isStockFutures) {
				String serviceType = telegram
						.getMarketServiceType(marketName, true);
				// With startIndex 2 and pageLength 50, the range starts at row 100 and asks for 50
				// rows.
				String sendStr = QueryBuilder.getInstance()
						.buildRangeQuery(marketType, queryFields,
								startIndex * pageLength, pageLength);
				rc = telegram.sendStockQuery(serviceType,
						sendStr, listener);
			} else {
				if(isSearching){
					// Search pages send the matched codes as they are, since they already carry
					// the market suffix.
					StringBuffer stringBuffer = buildPageCodes(marketType,startIndex);
					String serviceType = telegram
							.getMarketServiceType(marketName, true);
					String sendStr = QueryBuilder.getInstance()
							.buildCommonStockQuery(stringBuffer.toString() ,
									queryFields);

					rc = PublishTelegram.getInstance().sendStockQuery(serviceType,
							sendStr, listener);
				}else {
					StringBuffer stringBuffer = buildPageCodes(marketType,startIndex);
					if(stringBuffer!=null){
						String serviceType = telegram
								.getMarketServiceType(marketName, true);
						String sendStr = QueryBuilder.getInstance()
								.buildCommonStockQuery(stringBuffer.toString() ,
										queryFields);
						rc  = telegram.sendStockQuery(serviceType,
								sendStr, listener);
					}
				}
			}
			if (rc < 0) {
				ToastUtil.showToast(activity, getErrorMessage2(rc));
				functionHost.dismissProgress();
			}
		}
	}
	/**
	 * After normalizing, a code of up to 5 characters yields the formatted second-to-last
	 * character. A 6-character code containing MTX takes its last three characters and yields
	 * formatValue of the middle one, then "W", then the first one. Every other length yields "".
	 */
	public final String resolveMonthCode(String code) {
		String code2 = TradeUtility.normalizeValue(code);
		String result = "";
		int codeLength = code2.length();
		if (code2.length() <= 5) {
			String lastCode = code2.substring(codeLength - 2, codeLength);
			TradeUtility.getInstance();
			lastCode = TradeUtility.formatValue(lastCode.substring(0, 1));
			result = lastCode;
		} else if (code2.length() == 6 && code2.contains("MTX")) {
			String lastCode = code2.substring(codeLength - 3, codeLength);
			TradeUtility.getInstance();
			String m = TradeUtility.formatValue(lastCode.substring(1, 2));
			result = m + "W" + lastCode.substring(0, 1);
		}

		return result;
	}

	@Override
	protected void setupModeButton() {
		super.setupModeButton();
		this.modeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchListMode(v);
				int lastPosition = listController.getListView().getSelectedPosition();
				Bundle data = new Bundle();
				data.putString("FunctionType", "EventManager");
				data.putString("FunctionEvent", "MENU_SSF");
				Bundle paramsBundle = new Bundle();
				paramsBundle.putString("Title", "股期王");
				paramsBundle.putBoolean("financeListManagerTag", true);
				paramsBundle.putString("Gid", groupId);
				paramsBundle.putInt("LastPostion", lastPosition);
				paramsBundle.putBoolean("Custom", !listController.isMyStockList());
				paramsBundle.putBoolean("Back", false);
				paramsBundle.putBoolean("Reset", true);
				// A my-stock list also passes its query parameters so that the next screen can
				// reload the same list. An extra cloud group overrides Custom to false and passes
				// its market and share name.
				if (listController.isMyStockList()) {
					paramsBundle.putBoolean("showMyStockList", true);
					paramsBundle.putParcelable("QueryStockBackParams", myStockManager.getCurrentParams());
				} else if ((isExtraCloudGroup())) {
					paramsBundle.putBoolean("Custom", false);
					paramsBundle.putBoolean("ExtraCloudGroup", true);
					paramsBundle.putString("MarketType", marketType);
					paramsBundle.putString("ShareName", groupName);
				}
				data.putBundle("Config", paramsBundle);
				functionHost.loadState(data);

			}
		});
	}


	@Override
	protected void setupPageButtons() {
		super.setupPageButtons();
		this.prevPageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(DEBUG)
					Log.d("FinanceListManagerV2","上一頁");
				// Paging controls are made unclickable until the response re-enables them.
				// Resetting isOriginal and originalPositionList makes the next response rebuild
				// the row order. Clearing queued messages drops updates that belong to the old
				// page.
				prevPageButton.setClickable(false);
				nextPageButton.setClickable(false);

				if (filterKey != null && (!(filterKey.equals("")))) {
					listController.getListView().setTitle(filterKey);
				} else
					listController.getListView().setTitle(null);
				isOriginal = true;
				originalPositionList = null;
				listController.getListView().setColumns(originalPositionList);
				// The page index is decremented with no lower bound here; the buttons' enabled
				// state is what keeps it from going below 0.
				startIndex =startIndex-1;
				handler.removeCallbacksAndMessages(null);
				sendTelegram();
			}});
		this.nextPageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(DEBUG)
					Log.d("FinanceListManagerV2","下一頁"+totalPage);
				// The index is incremented before the reset, so sendTelegram and buildPageCodes
				// already see the new page.
				startIndex = startIndex + 1;
				prevPageButton.setClickable(false);
				nextPageButton.setClickable(false);

				if (filterKey != null && (!(filterKey.equals("")))) {
					listController.getListView().setTitle(filterKey);
				} else
					listController.getListView().setTitle(null);
				isOriginal = true;
				originalPositionList = null;
				listController.getListView().setColumns(originalPositionList);
				handler.removeCallbacksAndMessages(null);
				sendTelegram();
			}});

		((DratetoActionBarButton) this.nextPageButton).setTextSize(60.0F);
		((DratetoActionBarButton) this.prevPageButton).setTextSize(60.0F);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		accInfo = ACCInfo.getInstance();
		isStockFutures = configBundle.getBoolean("StockFuturesTag", false);
		boolean isMyStock = configBundle
				.getBoolean("showMyStockList", false);
		Boolean isCustomList = this.isCustomList = configBundle
				.getBoolean("Custom", false);
		// Non-custom lists get the default field list only when no field list is set yet.
		if (queryFields == null) {
			if(!isCustomList) {
				queryFields = "0123458abcdefghijklmnopqtyBCDEFGIKLMWRSTU";
			}
		}
		// Without a my-stock manager the list cannot be my-stock, whatever the config says.
		if (myStockManager == null) {
			isMyStock = false;
		}
		if (listController != null) {
			listController = new FinanceListController(this.activity,
					((this.isCustomList) || (isMyStock))
							|| (isExtraCloudGroup()));

		}

		listController.setCustomList(this.isCustomList);
		listController.setMyStockList(isMyStock);
		listController.setExtraCloudGroup(isExtraCloudGroup());
		listController.getListView().setListener(financeEvent);

		if (isSpecialGroup()) {
			listController.getListView().setHeaderVisible(true);
		}
		// A saved row position of 0 is treated as none, so the first row is never restored
		// explicitly.
		if (configBundle.getInt("LastPostion", 0) != 0)
			listController.getListView()
					.setSelectedPosition(configBundle.getInt("LastPostion", 0));
		listController.getListView().init(activity,savedInstanceState );
		if (isMyStock) {
			listController.setMyStockList(true);
			MyStockParams params = (MyStockParams) configBundle
					.getParcelable("QueryStockBackParams");
			if (params != null) {
				myStockManager.queryBackList(params, false);
			}

		}
		// On a fresh start, non-futures lists read the page size from config, with "50" as the
		// default. After recreation the value saved under "len" is used, and a fresh stock-futures
		// list keeps the inherited pageLength.
		if (savedInstanceState == null) {
			if (!isStockFutures) {
				pageLength = Integer.valueOf(ACCInfo.getConfigString(
						"singleStockFuturePageCount", "50"));
			}
		} else {
			pageLength = savedInstanceState.getInt("len");
		}
		stockCodes = this.stringProperties.getProperty("03_Code").split(",");
		stockNames = this.stringProperties.getProperty("03_Name").split(",");
		int len = stockCodes.length;
		nameBundle = new Bundle();
		for (int counter = 0; counter < len; counter++)
			nameBundle.putString(stockCodes[counter], stockNames[counter]);
		// The market type read here becomes the suffix for every catalogue key and page code.
		marketType = configBundle.getString("MarketType");
		loadFutStockMap(marketType);
		loadCategoryFile(marketType);
		mergeSearchIndex();
	}

	@Override
	protected void updatePositionList(int tapCount, String selectItemString) {
		filterType = tapCount;
		if (tapCount == 0) {
			this.filterKey = "";
		} else {
			this.filterKey = selectItemString;
		}
		if (positionBundle != null) {
			positionBundle.clear();
		}
		// Sized from originalItemData. The loop below reallocates it when that size was 0 but
		// itemData still has rows.
		positionList = new String[originalItemData.size()];
		ArrayList<STKItem> arrayList = null;
		if (tapCount == 0) {
			arrayList = originalItemData;
		} else if ((listController.getListView() instanceof FinanceListImpl)) {
			arrayList = ((FinanceListImpl) listController.getListView())
					.sortItems(originalItemData, selectItemString, tapCount != 1);
		} else {
			arrayList = originalItemData;
		}
		// An empty source list leaves itemData as it was, and positions are then taken from the
		// old rows.
		if (arrayList != null) {
			if (arrayList.size() > 0) {
				itemData.clear();
				for (int k = 0; k < arrayList.size(); k++) {
					STKItem item = new STKItem();
					StockItemHelper.copyItem(item,
							arrayList.get(k));
					itemData.add(item);
				}
			}
		}

		for (int k = 0; k < itemData.size(); ++k) {
			positionBundle.putInt(itemData.get(k).code, k);
			if (positionList.length == 0) {
				positionList = new String[itemData.size()];
			}
			positionList[k] = itemData.get(k).code;
		}

		// queryData is rebuilt only when a query has filled it, so a null queryData from an empty
		// response stays null.
		if ((queryData != null) && (arrayList != null)) {
			if (arrayList.size() > 0) {
				queryData.clear();
				for (int k = 0; k < arrayList.size(); ++k) {
					STKItem item = new STKItem();
					StockItemHelper.copyItem(item,
							arrayList.get(k));
					queryData.add(item);
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.shouldRegister = true;
		registerDataListener();
		this.paused = false;
		functionHost.resetState();
		functionHost.setCancelable(true);
		SettingsStore.helper.addObserver(this,
				EnumSet.ObserverType.CALL_CHANGE);
		loadSmartGroups();
		// Smart groups are appended after the stored groups. For example, stores "A@B" and smart
		// "S1" give [A, B, S1], and an empty smart buffer adds nothing.
		if (this.hasSmartGroups) {
			String[] stores = primaryDataSource.getStockData(
					this.activity).getGroupName(false).split("@");
			String[] smartGroups = this.smartGroupBuffer.toString().equals("") ? new String[0] : this.smartGroupBuffer.toString().split("@");
			this.groupInfoList = new String[stores.length + smartGroups.length];
			int counter;
			for (counter = 0; counter < stores.length; counter++) {
				this.groupInfoList[counter] = stores[counter];
			}
			for (counter = stores.length; counter < this.groupInfoList.length; counter++) {
				this.groupInfoList[counter] = smartGroups[counter - stores.length];
			}
		} else {
			this.groupInfoList = primaryDataSource.getStockData(
					this.activity).getGroupName(false).split("@");
		}
		EncryptedPreferences instance = new EncryptedPreferences(this.activity);
		instance.initDefault();
		// The saved column mode defaults to 0 when no preference exists.
		this.modeClickCount = instance.getInt(PrefKeys.LIST_COLUMN_COUNT, 0);
		boolean isCustom = this.listController.isCustomList();
		boolean isMyStock = this.listController.isMyStockList();
		// The list view is shown at once only for a custom list without my-stock data. In the
		// other cases it starts hidden.
		if (isCustom && !this.hasMyStock()) {
			this.listController.getListView().setVisible(true);
		} else {
			this.listController.getListView().setVisible(false);
		}

		this.listController.getListView().reload();
		if (isCustom || isMyStock) {
			SettingsStore.extras.putBoolean("IS_CUSTOM", isCustom);
			if (isCustom) {
				this.setDefault(22);
			} else if (this.groupId == null) {
				this.groupId = this.configBundle.getString("Gid");
			}
			this.loadGroupData();
			this.soundData.clear();
			this.soundManager.setItems(null);
			// soundData receives copies of the current original rows, so the sound manager works
			// on its own items.
			if (this.originalItemData != null) {
				for (int counter = 0; counter < this.originalItemData.size(); counter++) {
					STKItem tempItem = new STKItem();
					StockItemHelper.copyItem(tempItem, this.originalItemData.get(counter));
					this.soundData.add(tempItem);
				}
			}

			this.listController.getListView().setSortField(this.groupId,
					this.groupIds);
			if (this.soundManager != null) {
				this.soundManager.start7();
			}

			this.listController.getListView().attachToContainer(container);

			// The guide is shown once: the flag defaults to true and is written as false after
			// showing. It also needs SDK 17 or later and appMode 5.
			if (!instance.getBoolean3(PrefKeys.GUIDE_SHOWN, true)
					|| DeviceConfig.sdkVersion < 17
					|| CommonInfo.appMode != 5) {
				;
			} else {
				this.showGuide();
				instance.putBoolean(PrefKeys.GUIDE_SHOWN, false);
			}
		}
        else
        {
            // Extra cloud groups take their market and share name from config. Only list types 3
            // and 4 query straight away here.
            if (this.isExtraCloudGroup())
            {
                this.functionHost.showLoading();
                this.loadGroupData();
                this.listController.getListView().setSortField(this.groupId, this.groupIds);
                this.marketType = this.configBundle.getString("MarketType", "");
                this.groupName = this.configBundle.getString("ShareName", "");
                this.listController.getListView().attachToContainer(container);
                this.handler.sendEmptyMessage(SET_ADAPTER);
                if ((this.listController.getListType() == 3) || (this.listController.getListType() == 4)) {
                    this.sendTelegram();
                }
            }
            else
            {
                // Plain market list: stale rows are cleared, and the market type is read with a
                // fallback to the raw bundle value when getString fails.
                if (this.itemData == null)
                {
                    this.itemData = new ArrayList<STKItem>();
                }

                if (this.itemData.size() > 0)
                {
                    this.itemData.clear();
                }

                if (configBundle.containsKey("MarketType"))
                {
                    try
                    {
                        this.marketType = this.configBundle.getString("MarketType");
                    }
                    catch (Exception e)
                    {
                        this.marketType = (String) this.configBundle.get("MarketType");
                    }
                }

                // Market type "0501" sets isCurrencyMarket. Together with the cross-exchange
                // switch, this decides whether the cross-exchange button appears.
                if ("0501".equals(marketType))
                {
                    isCurrencyMarket = true;
                }

                String crossExchangeSwitch;

                try
                {
                    crossExchangeSwitch = (String) stringProperties.get("CROSS_EXCHANGE_DEFAULT_SWITCH");
                }
                catch (Exception e)
                {
                    crossExchangeSwitch = stringProperties.getProperty("CROSS_EXCHANGE_DEFAULT_SWITCH", "false");
                }

                // A missing switch property disables cross exchange. Any other value goes through
                // Boolean.parseBoolean, so only "true", ignoring case, enables it.
                if (crossExchangeSwitch == null)
                    isCrossExchangeEnabled = false;
                else
                    isCrossExchangeEnabled = Boolean.parseBoolean(crossExchangeSwitch);
                this.functionHost.showLoading();
                this.listController.getListView().attachToContainer(container);
                this.handler.sendEmptyMessage(SET_ADAPTER);
            }
        }

        View view = this.listController.getListView().getView();
        buttonSize = DisplayUtil.dpToPx(activity, 30);

        if (!isCustom && !isMyStock) {
            if (this.isExtraCloudGroup()) {
                TextView titleView;
                // The stockIndex 3 layout finds its views by tag, while the other layout uses view
                // ids. The edit button is GONE in the first and INVISIBLE in the second.
                if (CommonInfo.stockIndex == 3) {
                    actionBarView = inflater.inflate(R.layout.actionbar_normal_v3, container, false);
                    titleView = ((TextView) actionBarView.findViewWithTag("Text"));
                    editButton = actionBarView.findViewWithTag("BtnRight");
                    modeButton = actionBarView.findViewById(R.id.actionbar_mode);
                } else {
                    actionBarView = inflater.inflate(R.layout.actionbar_finance_list_manager_v2, container, false);
                    titleView = ((TextView) actionBarView.findViewById(R.id.actionbar_title));
                    editButton = actionBarView.findViewById(R.id.actionbar_edit);
                    modeButton = actionBarView.findViewById(R.id.actionbar_mode);
                }

                if (CommonInfo.stockIndex == 3) {
                    editButton.setVisibility(View.GONE);
                } else {
                    editButton.setVisibility(View.INVISIBLE);
                }

                Drawable icon = this.activity.getResources().getDrawable(R.drawable.b_btn_actionbar_down_n);
                if (icon != null) {
                    icon.setBounds(0, 0, DisplayUtil.dpToPx(this.activity, 25), DisplayUtil.dpToPx(this.activity, 25));
                    titleView.setCompoundDrawablePadding(DisplayUtil.dpToPx(this.activity, 5));
                    titleView.setCompoundDrawables(null, null, icon, null);
                }

                if (CommonInfo.stockIndex == 3) {
                    titleView.setText(this.configBundle.getString("ShareName"));
                } else {
                    DisplayUtil.setAutoFitText(titleView, groupName, (int) DisplayUtil.getScreenWidth(this.activity) / 3, DisplayUtil.dpToPx(this.activity, 15));
                }

                this.setupModeButton();
                titleView.setOnClickListener(titleClickListener);
            } else {
                isGroupTitleShown = false;

                if (CommonInfo.stockIndex == 3) {
                    actionBarView = inflater.inflate(R.layout.actionbar_normal_v3, container, false);
                    ((TextView) actionBarView.findViewWithTag("Text")).setText(this.configBundle.getString("FunctionName"));
                    Button button = ((Button) actionBarView.findViewWithTag("BtnRight"));

                    // The cross-exchange button hands over the current itemData and market type,
                    // so the next screen starts with the rows shown here.
                    if (this.isCurrencyMarket && this.isCrossExchangeEnabled) {
                        button.setVisibility(View.VISIBLE);
                        button.setEnabled(true);
                        button.setPadding(10, 0, 10, 0);
                        button.setText(this.layoutProperties.getProperty("CrossExchangeFragment", "交叉匯率"));
                        actionBarView.findViewWithTag("BtnRight").setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle data = new Bundle();
                                data.putString("FunctionType", "EventManager");
                                data.putString("FunctionEvent", "CrossExchangeV2");

                                Bundle paramsBundle = new Bundle();
                                paramsBundle.putParcelableArrayList("ItemSet", itemData);
                                paramsBundle.putString("MarketType", marketType);
                                paramsBundle.putString("FunctionName", configBundle.getString("FunctionName"));
                                data.putBundle("Config", paramsBundle);
                                functionHost.loadState(data);
                            }
                        });
                    } else {
                        button.setVisibility(View.GONE);
                    }
                } else {
                    if (this.isCurrencyMarket && this.isCrossExchangeEnabled) {
                        actionBarView = inflater.inflate(R.layout.actionbar_style_simple, container, false);
                        DratetoActionBarButton crossExchangeButton = ((DratetoActionBarButton) actionBarView.findViewById(R.id.actionbar_right));
                        crossExchangeButton.setVisibility(View.VISIBLE);
                        crossExchangeButton.setText(this.layoutProperties.getProperty("CrossExchangeFragment", "交叉匯率"));
                        crossExchangeButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Bundle data = new Bundle();
                                data.putString("FunctionType", "EventManager");
                                data.putString("FunctionEvent", "CrossExchangeV2");

                                Bundle paramsBundle = new Bundle();
                                paramsBundle.putParcelableArrayList("ItemSet", itemData);
                                paramsBundle.putString("MarketType", marketType);
                                paramsBundle.putString("FunctionName", configBundle.getString("FunctionName"));
                                data.putBundle("Config", paramsBundle);
                                functionHost.loadState(data);
                            }
                        });
                    } else {
                        // Without cross exchange, the action bar and search row come from the
                        // list's own layout.
                        actionBarView = view.findViewById(R.id.action_bar);
                        LinearLayout linearLayout = ((LinearLayout) view.findViewById(R.id.upper_search_layout));
                        linearLayout.setVisibility(View.VISIBLE);
                        final DratetoEditText searchEdit = (DratetoEditText) view.findViewById(R.id.search_edittext);
                        searchEdit.setHint("請輸入股號或股名");
                        searchEdit.setText("");
                        searchEdit.setSingleLine();
                        searchEdit.getLayoutParams().height = DisplayUtil.dpToPx(this.activity, 36);
                        searchEdit.addTextChangedListener(new TextWatcher() {

                            @Override
                            public void afterTextChanged(Editable editable) {
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }
                        });

                        // Only clearing the box while a search is active resets the list. Typing
                        // does nothing until the search button is pressed.
                        searchEdit.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void afterTextChanged(Editable s) {
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }


                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                // clearing the search box returns to the full list
                                if (isSearching&& s.length() == 0) {
                                    listController.getListView().setTitle(null);
                                    filterKey = "";
                                    filterType = 0;
                                    // Page 0 and isSearching false make buildPageCodes take the
                                    // first 50 group-1 codes again.
                                    startIndex = 0;
                                    isSearching = false;
                                    searchKeyword = "";
                                    prevPageButton.setClickable(false);
                                    nextPageButton.setClickable(false);
                                    isOriginal = true;
                                    originalPositionList = null;
                                    listController.getListView().setColumns(originalPositionList);
                                    handler.removeCallbacksAndMessages(null);
                                    sendTelegram();
                                }
                            }
                        });
                        searchButton = (Button) view.findViewById(R.id.search_btn);
                        searchButton.getLayoutParams().height = DisplayUtil.dpToPx(this.activity, 36);
                        searchButton.setBackgroundResource(SkinUtility.getSkinColor(ThemeColors.SEARCH_BG));
                        DisplayUtil.setButtonLabel(searchButton, this.layoutProperties.getProperty("SEARCH", ""), (int) (DisplayUtil.getScreenWidth(this.activity) / 5.0F), DisplayUtil.dpToPx(this.activity, 16), SkinUtility.getSkinColor(ThemeColors.SEARCH_TEXT));
                        searchButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                StockAppUtils.hideKeyboard(activity, v);
                                listController.getListView().setTitle(null);
                                filterKey = "";
                                filterType = 0;
                                startIndex = 0;
                                // The trimmed keyword must be at least 2 characters and must pass
                                // the KEY_IN_RULE3 and INPUT_RULE3 property rules before any
                                // lookup.
                                if (searchEdit.getText().toString().trim().length() < 2) {
                                    ToastUtil.makeToast(activity, "搜尋最少請輸入二位字").show();
                                } else if (!InputValidator.isValid(searchEdit.getText().toString().trim(), stringProperties.getProperty("KEY_IN_RULE3"), stringProperties.getProperty("INPUT_RULE3")))
                                    ToastUtil.makeToast(activity, "輸入字元過長或不適用").show();
                                else {
                                    searchKeyword = searchEdit.getText().toString().trim();
                                    isSearching = true;
                                    // Every index value is tested with a case-sensitive substring
                                    // match on code and names. For example, keyword "12" matches
                                    // any value that contains "12". Hits follow HashMap iteration
                                    // order, not catalogue order.
                                    Collection<String> collection = searchIndex.values();
                                    ArrayList<String> namelist = new ArrayList<String>(collection);
                                    StringBuffer stringBuffer = new StringBuffer();
                                    for ( String c: namelist) {
                                        if (c.contains(searchKeyword)) {
                                            stringBuffer.append(c.split(",")[0]).append(",");
                                        }
                                    }
                                    searchResultCodes = stringBuffer.toString();
                                    // With no hits only a toast is shown, and the current rows
                                    // stay as they are.
                                    if (searchResultCodes.length() == 0 || searchResultCodes.equals("")){
                                        ToastUtil.makeToast(activity, ACCInfo.getConfigString("SSF_searchNoResult","無此商品相關資料")).show();
                                    }else {

                                        prevPageButton.setClickable(false);
                                        nextPageButton.setClickable(false);
                                        isOriginal = true;
                                        originalPositionList = null;
                                        listController.getListView().setColumns(originalPositionList);
                                        handler.removeCallbacksAndMessages(null);
                                        sendTelegram();
                                    }
                                }
                            }
                        });
                        searchEdit.setTextSize(0, DisplayUtil.dpToPx(this.activity, 16));
                        // Stock-futures lists hide the search row; they page by server range
                        // instead.
                        if (this.isStockFutures) {
                            linearLayout.setVisibility(View.GONE);
                        }
                    }

                }
            }
        } else {
            // Custom and my-stock lists take their bar from the list layout's title view. Only the
            // non-stockIndex-3 layout has the smart page buttons.
            TextView titleView;
            if (CommonInfo.stockIndex == 3) {
                actionBarView = view.findViewById(R.id.title);
                actionBarView.setVisibility(View.VISIBLE);

                titleView = ((TextView) view.findViewWithTag("Text"));
                editButton = view.findViewWithTag("BtnRight");
                modeButton = view.findViewById(R.id.actionbar_mode);
            } else {
                actionBarView = view.findViewById(R.id.title);
                actionBarView.setVisibility(View.VISIBLE);
                titleView = ((TextView) view.findViewById(R.id.actionbar_title));
                editButton = view.findViewById(R.id.actionbar_edit);
                modeButton = view.findViewById(R.id.actionbar_mode);
                smartNextButton = view.findViewById(R.id.actionbar_zoom_smart_right);
                smartPrevButton = view.findViewById(R.id.actionbar_zoom_smart_left);
                ((DratetoActionBarButton) smartNextButton).setText(this.activity.getResources().getString(R.string.BtnPageDown));
                ((DratetoActionBarButton) smartPrevButton).setText(this.activity.getResources().getString(R.string.BtnPageUp));
            }

            setupEditButton();

            if (isMyStock)
            {
                titleView.setText(PluginRegistry.stockService.getLocalized("BACK_LIST_TITLE"));

                if (CommonInfo.stockIndex == 3) {
                    editButton.setVisibility(View.GONE);
                } else {
                    editButton.setVisibility(View.INVISIBLE);
                }

                setupRefreshButton();
            } else
            {
                // A group id that is no longer among groupIds falls back to the first group. That
                // choice is cached under a key built from the app version and token, and the list
                // switches to custom mode with the title cleared.
                if (Arrays.asList(this.groupIds).contains(this.groupId)) {
                    groupName = getGroupName(this.groupId);
                    updateTitle(this.groupName);
                } else {

                    if (this.hasMyStock()) {
                        this.myStockManager.clearSelection();
                    }

                    this.listController.setMyStockList(false);
                    this.listController.setCustomList(true);

                    this.isDataReady = false;
                    this.groupId = this.groupIds[0];
                    this.listController.getListView().setSortField(this.groupId,
                            this.groupIds);

                    SqliteCacheUtil.saveString(this.activity, "GID_" + CommonInfo.appVersion + "_" +
                                    CommonInfo.token,
                            this.groupId);
                    this.groupName = this.getGroupName(this.groupId);
                    updateTitle(this.groupName);

                    editButton.setVisibility(View.VISIBLE);

                    hasDelayItem = false;
                    this.setDefault(23);

                    this.listController.getListView().setTitle(null);
                }

                // Smart groups hide edit and mode. They show the smart page buttons only when
                // there is more than one page.
                if (this.groupId.contains("smart")) {
                    if (smartPageCount > 1) {
                        editButton.setVisibility(View.GONE);
                        modeButton.setVisibility(View.GONE);
                        smartNextButton.setVisibility(View.VISIBLE);
                        smartPrevButton.setVisibility(View.VISIBLE);
                    } else {
                        editButton.setVisibility(View.GONE);
                        modeButton.setVisibility(View.GONE);
                        smartNextButton.setVisibility(View.GONE);
                        smartPrevButton.setVisibility(View.GONE);
                    }

                    updateSmartPageButtonState();
                } else {
                    editButton.setVisibility(View.VISIBLE);
                    modeButton.setVisibility(View.VISIBLE);
                    smartNextButton.setVisibility(View.GONE);
                    smartPrevButton.setVisibility(View.GONE);
                }
            }

            Drawable icon = this.activity.getResources().getDrawable(R.drawable.b_btn_actionbar_down_n);
            if (icon != null)
            {
                icon.setBounds(0, 0, DisplayUtil.dpToPx(this.activity, 25), DisplayUtil.dpToPx(this.activity, 25));
                titleView.setCompoundDrawablePadding(DisplayUtil.dpToPx(this.activity, 5));
                titleView.setCompoundDrawables(null, null, icon, null);
            }

            if (CommonInfo.stockIndex == 3) {
                ((Button) editButton).setText(this.layoutProperties.getProperty("FINANCE_LIST_MANAGER_EDIT", ""));
            } else {
                this.setupModeButton();
            }

            // The edit screen receives the current row order and each row item keyed by its code.
            if (!isMyStock) {
                editButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Bundle data = new Bundle();
                        data.putString("FunctionType", "EventManager");
                        data.putString("FunctionEvent", "FinanceListEditManager");

                        Bundle paramsBundle = new Bundle();
                        paramsBundle.putString("Gid", groupId);
                        paramsBundle.putString("GroupName", groupNames.getString(groupId));
                        paramsBundle.putStringArray("GroupItemCode", positionList);

                        Bundle groupItemData = new Bundle();

                        if (itemData != null) {
                            for (int counter = 0; counter < itemData.size(); counter++) {
                                groupItemData.putParcelable(itemData.get(counter).code, itemData.get(counter));
                            }
                        }

                        paramsBundle.putParcelable("GroupItemData", groupItemData);
                        data.putBundle("Config", paramsBundle);
                        functionHost.loadState(data);
                    }
                });
            }

            // Smart paging goes through handler messages rather than calling sendTelegram
            // directly.
            smartNextButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    handler.sendEmptyMessage(HANDLER_SMART_NEXT_PAGE);
                }
            });
            smartPrevButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    handler.sendEmptyMessage(HANDLER_SMART_PREV_PAGE);
                }
            });
            titleView.setOnClickListener(titleClickListener);
            isGroupTitleShown = true;
        }

        // Both back handlers unsubscribe push and empty all three handler queues before going
        // back, so no queued update runs against this list afterwards. The stockIndex 3 layout
        // also resets and hides the fingerprint helper when showMacd is set.
        if (CommonInfo.stockIndex == 3) {
            ((Button) actionBarView.findViewWithTag("BtnLeft")).setText(layoutProperties.getProperty("BACK", "返回"));
            actionBarView.findViewWithTag("BtnLeft").setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (CommonInfo.showMacd) {
                        FingerprintHelper.getInstance().reset();
                        FingerprintHelper.getInstance().hide();
                    }

                    unsubscribePush();
                    handler.removeCallbacksAndMessages(null);
                    pushHandler.removeCallbacksAndMessages(null);
                    queryDataHandler.removeCallbacksAndMessages(null);
                    back();
                }
            });
        } else {
            DratetoActionBarButton backButton = (DratetoActionBarButton) actionBarView.findViewById(R.id.actionbar_left);
            backButton.setText(layoutProperties.getProperty("BACK", "返回"));
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    unsubscribePush();
                    handler.removeCallbacksAndMessages(null);
                    pushHandler.removeCallbacksAndMessages(null);
                    queryDataHandler.removeCallbacksAndMessages(null);
                    back();
                }
            });
            // In the other layout the back button is wired but hidden.
            backButton.setVisibility(View.INVISIBLE);
        }

        // Stock futures replace the action bar with their own layout, whose back button finishes
        // the activity. Display option 16 is ActionBar.DISPLAY_SHOW_CUSTOM and gravity 17 is
        // Gravity.CENTER.
        if (isStockFutures) {
            View androidActionbar = inflater.inflate(R.layout.csc_ssf_actionbar_style, container, false);
            DratetoActionBarButton leftBtn = ((DratetoActionBarButton) androidActionbar.findViewById(R.id.actionbar_left));
            leftBtn.setText(layoutProperties.getProperty("BACK", ""));
            leftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
            DratetoTextView title = ((DratetoTextView) androidActionbar.findViewById(R.id.actionbar_title));
            title.setTextSize(DisplayUtil.dpToPx((this.activity), 20));
            title.setGravity(17);
            title.setText("股期王");
            getActionBar().setDisplayOptions(16);
            getActionBar().setCustomView(androidActionbar);
        } else {
            // the bar found in the list's own layout (title, action_bar) moves into the action bar
            if (actionBarView.getParent() != null) {
                ((ViewGroup) actionBarView.getParent()).removeView(actionBarView);
            }
            getActionBar().setCustomView(actionBarView);
        }

        // The fingerprint helper is shown only for custom lists when the app version matches and
        // showMacd is set.
        if (CommonInfo.appVersion.equalsIgnoreCase("MTK") && isCustom && CommonInfo.showMacd) {
            FingerprintHelper.getInstance().show(activity);
        }

        // Market lists post a list update, while custom lists wait for their group data or query.
        if (!isCustom && !this.listController.isMyStockList())
        {
            this.handler.sendEmptyMessage(HANDLER_UPDATE_LIST);
        }

        // The my-stock group takes its row order straight from the stored codes. The original
        // order is kept as a separate copy, so that sorting positionList does not change it.
        if ((groupId != null) && (groupId.equals("MyStock"))) {
            // Without my-stock data both orders become null, so the list gets no columns and
            // placeholder rows are built from null.
            if (hasMyStock()) {
                String[] codes = this.myStockManager.getSelectedStock().split(",");
                positionList = codes;
                originalPositionList = Arrays.copyOf(codes, codes.length);
            } else {
                positionList = null;
                originalPositionList = null;
            }

            this.listController.getListView().setColumns(originalPositionList);
            this.createDefaultSTKItemAndPositionList(positionList);

            // The query is sent before the adapter message is posted, and its reply fills the
            // placeholder rows by code.
            sendTelegram();
            this.handler.sendEmptyMessage(SET_ADAPTER);
        }

        // The view is returned from the controller again so that any view set up above is what the
        // host attaches.
        return listController.getListView().getView();
    }
}
