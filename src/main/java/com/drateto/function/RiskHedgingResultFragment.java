/*
 * Shows one page of risk-hedging results for a held item as a sortable, colour-coded table, with
 * the item's name and latest price above it. onCreate takes the query fields, the first page of
 * rows and the total count from configBundle. onCreateView sends a quote query through
 * requestRecords and builds the view, and the right button's dialog re-sends the hedging query for
 * the previous, next or same page. Replies reach onMessage, which posts them to handler, so
 * parseRecords, computeColumnWidths and the view updates run on the handler's thread. rows,
 * columnWidths and the sort fields are shared by these steps and by the adapter.
 */
package com.drateto.function;

import app.settings.LayoutIds;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.ParserTelegram.ParserType;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;

import app.telegram.QueryBuilder;
import app.prefs2.FileStorage;
import app.net.Listener;
import app.net.TelegramResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class RiskHedgingResultFragment extends BaseStockFragment implements Listener {
    
	/**
	 * Sent in both the quote query built by requestRecords and the hedging query sent from the
	 * options dialog.
	 */
	private String accountKey;
	
	/**
	 * Either "1" or "2" selects the strategy label and its colour in onCreateView and the colour
	 * of data column 4; any other value leaves those at their defaults.
	 */
	private String strategyType;
	
	private String productCode;

	private String marketCode;
	
	/**
	 * Shown beside the item name in the header text and sent as-is in the hedging query.
	 */
	private String holdingQuantity;

	/**
	 * Stays empty until a quote reply without an error arrives, so the header first reads with a
	 * blank name.
	 */
	private String stockName="";
	
	/**
	 * Assigned in onMessage before the handler message is posted, and read by showQuote; null
	 * until the first quote reply.
	 */
	private STKItem quote;
	
	/**
	 * Filled by parseRecords and read by the adapter, both on the UI thread; the header row is
	 * added in onCreateView and parseRecords and kept at index 0 by the sort click handler.
	 */
	public Vector<String[]> rows = new Vector<String[]>();
	
	private int totalRecords;
	
	private ResultAdapter adapter = new ResultAdapter();
	
	/**
	 * Multiplier for every 18sp text size on this page, derived in requestRecords.
	 */
	private float textScale;
	
	/**
	 * Index of the sorted header column, or -1 when no sort is active; RowComparator reads field
	 * sortColumn + 1 of each record.
	 */
	private int sortColumn = -1;
	
	/**
	 * 0 means unsorted, 1 ascending, 2 descending; only the header click handler changes it.
	 */
	private int sortOrder = 0;
	
	/**
	 * One-based page number; the hedging query receives currentPage - 1.
	 */
	private int currentPage = 1;
	
	/**
	 * Computed once in requestRecords from the bundle's count and used to decide which page
	 * actions the dialog offers.
	 */
	private int pageCount = 0;
	
	/**
	 * Pixel width per header column; data field j of a record is drawn in column j - 1.
	 */
	private int[] columnWidths;
	
	/**
	 * Null until the first onCreateView; a non-null value there means rows already holds a header
	 * from the earlier view.
	 */
	private View tableView;
	
	private float scaleDivisor = 3;
	
	/**
	 * Receives what onMessage posts: what 0 is a hedging reply's bytes, 1 a parsed quote item, 2 a
	 * failed response.
	 */
	private Handler handler = new Handler(new Callback() {
		
		@Override
		public boolean handleMessage(Message message) {
			
			switch (message.what) {

				// Carries the table reply, parsed here on the UI thread so widths are measured
				// against the new rows before the list redraws.
				case 0:
					parseRecords((byte[]) message.obj);
					
					computeColumnWidths();
					
					adapter.notifyDataSetChanged();
					
					return true;
				case 1:
					if (message.obj != null) {
						STKItem item = (STKItem) message.obj;

						// A non-empty error only shows an alert, leaving stockName and the price
						// untouched.
						if (item.error != null && item.error.equals("") == false) {
							app.dialog.DialogHelper
							.createAlert(activity, item.error)
							.show();
						} 
						else {						
							stockName = item.name;
							
							// Before the first view exists, the new name is picked up from
							// stockName when onCreateView builds the header.
							if (tableView != null) {
								((TextView) tableView.findViewById(ViewIds.ItemText)).setText("持有:" + stockName + "("+ holdingQuantity +")");
								showQuote((TextView) tableView.findViewById(ViewIds.PriceValue));
							}
							
							adapter.notifyDataSetChanged();
						}
					}
					
					return true;
				case 2:
					// A failed reply of either kind shows its message; the table keeps its
					// previous rows.
					TelegramResponse response = (TelegramResponse) message.obj;
					
					app.dialog.DialogHelper
					.createAlert(activity, response.message)
					.show();
					
					return true;
			}

			return false;
		}
	});

	@Override
	public void onAttach(Activity activity){
		
		super.onAttach(activity);		
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// The query's fields and first reply, as the risk-hedging page hands them over; rows is a
		// copy, since that page refills its list on its next reply.
		accountKey = configBundle.getString("itemID");
		
		strategyType = configBundle.getString("type");
		productCode = configBundle.getString("date");
		marketCode = configBundle.getString("trade_unit");
		holdingQuantity = configBundle.getString("item_unit");
		rows = new Vector<String[]>((ArrayList<String[]>) configBundle.getSerializable("hedgeItem"));
		totalRecords = configBundle.getInt("hedgCount");
	} 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Must run before the views below are built, since it sets textScale, used by every text
		// size here, and fills columnWidths, which the adapter reads.
		requestRecords();
		
		final View actionBar = inflater.inflate(LayoutIds.actionbar_normal, container, false);
		
		Button leftBtn = (Button) actionBar.findViewWithTag("BtnLeft");
		leftBtn.setText(layoutProperties.getProperty("BACK", ""));
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				activity.onBackPressed();
			}
		});
		
		Button rightbtn = (Button) actionBar.findViewWithTag("BtnRight");
		rightbtn.setText(Html.fromHtml(stringProperties
				.getProperty("RISK_HEDGING_RESULT_RIGHT_BUTTON")));
		rightbtn.setBackgroundResource(DrawableRes.phn_btn_selector_transparent);
		rightbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// Builds labels and action keys in the same order. Example: page 1 of 3 gives
				// "next,reload", page 3 of 3 gives "previous,reload", and page 1 of 1 gives only
				// "reload".
				String listNameStr = "";
                String optionNameStr = "";
				
                // 上一頁
				if (currentPage <= pageCount && currentPage != 1) {
					listNameStr += "上一頁";
					optionNameStr += "previous";
				}
				
				// 下一頁
				if (currentPage >= 1 && currentPage != pageCount) {
					if (listNameStr.equals("")) {
						listNameStr += "下一頁";
						optionNameStr += "next";
					} else {
						listNameStr += ",下一頁";
						optionNameStr += ",next";
					}
				}
				
				if (listNameStr.equals("")) {
					listNameStr += "重新整理";
					optionNameStr += "reload";
				} else {
					listNameStr += ",重新整理";
					optionNameStr += ",reload";
				}
				
				// Both lists are split in the same order, so the clicked index arg1 picks the
				// matching action key.
				final String[] actionArray = optionNameStr.split(",");
				
				showOptionsDialog(activity, listNameStr.split(","), "功能選項", new OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						
						if (actionArray[arg1].equals("previous")) {
							
							currentPage = currentPage - 1;

						} else if (actionArray[arg1].equals("next")) {
							
							currentPage = currentPage + 1;
							
						} else if (actionArray[arg1].equals("reload")) {
							
						}	
						
						// Reload leaves currentPage as it is and re-sends the same page. The page
						// index sent is zero-based, so page 2 goes out as "1", with
						// RISK_HEDGING_MAX_PAGE as the page size.
						String data = QueryBuilder.getInstance()
								.buildWarrantHedge(accountKey, strategyType, productCode, marketCode,
										holdingQuantity, layoutProperties.getProperty("RISK_HEDGING_MAX_PAGE"),
										String.valueOf(currentPage - 1));
						
						// onMessage dismisses this loading indicator when any reply arrives.
						functionHost.showLoading();
						
						PublishTelegram.getInstance().sendStockQuery("S", data, RiskHedgingResultFragment.this);
					}
				});
			}
		});
		
		// On the first call rows holds only the bundle's records, so nothing is removed.
		if (tableView != null)
			rows.remove(0);
		
		// Re-applies the last chosen sort while the header is out of rows, so the header is never
		// compared.
		if (sortColumn >= 0) {					
				
			Collections.sort(rows, new RowComparator());
		}
		
		// The header is inserted at 0 each time the view is created; an earlier view's header was
		// taken out above, and parseRecords keeps it at 0 when it refills rows.
		rows.add(0, stringProperties.getProperty("RISK_HEDGING_RESULT_COLUMN_LIST").split(","));
		
		tableView = LayoutInflater.from(activity).inflate(LayoutIds.fragment_risk_hedging_table, null);
		
		TextView itemName = (TextView) tableView.findViewById(ViewIds.ItemText);
		itemName.setText("持有:" + stockName + "("+ holdingQuantity +")" );
		itemName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18 * textScale);
		
		TextView typeName = (TextView) tableView.findViewById(ViewIds.TypeText);
		typeName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18 * textScale);
		
		// Type "1" shows the BTN2 label in green and type "2" the BTN1 label in red.
		if (strategyType.equals("1")) {
			
			typeName.setText(stringProperties.getProperty("RISK_HEDGING_STRATEGY_BTN2"));
			typeName.setTextColor(Color.GREEN);
		} else if (strategyType.equals("2")) {
			
			typeName.setText(stringProperties.getProperty("RISK_HEDGING_STRATEGY_BTN1"));
			typeName.setTextColor(Color.RED);
		}
		
		TextView priceTitle = (TextView) tableView.findViewById(ViewIds.PriceText);
		priceTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18 * textScale);
		priceTitle.setText(Html.fromHtml(stringProperties
				.getProperty("RISK_HEDGING_RESULT_PRICE_TEXT")));
		
		TextView priceValue = (TextView) tableView.findViewById(ViewIds.PriceValue);
		priceValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18 * textScale);
		ListView dataList = (ListView)tableView.findViewById(ViewIds.dataList);
		dataList.setDivider(new ColorDrawable(Color.TRANSPARENT));
		dataList.setAdapter(adapter);
		
		// quote is set from the quote reply, which may not have arrived yet; the handler shows it then.
		if (quote != null)
			showQuote(priceValue);
		
		return tableView;
	}
	
	/**
	 * Colours the price by quote.upDnFlag: "+" red and "-" green on white, "*" white on red, "/"
	 * white on green, and anything else black on white. Requires quote to be non-null.
	 */
	private void showQuote(TextView priceValue) {
		
		priceValue.setText(quote.deal);
		
		if (quote.upDnFlag.equals("+")) {					
			
			priceValue.setBackgroundColor(Color.WHITE);
			priceValue.setTextColor(Color.RED);
		}
		else if (quote.upDnFlag.equals("-")) {
			
			priceValue.setBackgroundColor(Color.WHITE);
			priceValue.setTextColor(Color.GREEN);
		}
		else if (quote.upDnFlag.equals("*")){
			
			priceValue.setBackgroundColor(Color.RED);
			priceValue.setTextColor(Color.WHITE);
		}
		else if (quote.upDnFlag.equals("/")){
			
			priceValue.setBackgroundColor(Color.GREEN);
			priceValue.setTextColor(Color.WHITE);
		}
		else if (quote.upDnFlag.equals("=")){
			
			priceValue.setBackgroundColor(Color.WHITE);
			priceValue.setTextColor(Color.BLACK);
		}
		else {
			
			priceValue.setBackgroundColor(Color.WHITE);
			priceValue.setTextColor(Color.BLACK);
		}
		
	}
	
	/**
	 * Each list item calls listener with its index; the BACK button only dismisses, and the title
	 * is set only when one is given.
	 */
	public void showOptionsDialog(
			Activity activity,
			final String[] listNameArray, 
			String title,
			OnClickListener listener){
		
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		
		dialogBuilder.setItems(listNameArray, listener);
									
		if(title != null)
			dialogBuilder.setTitle(title);									
		
		dialogBuilder.setNegativeButton(stringProperties.getProperty("BACK"),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				});
												
		dialogBuilder.show();												
	}
	
	/**
	 * Runs from onCreateView. It sizes text, pages and columns from the bundle's data, then asks
	 * for the quote of accountKey; the reply sets stockName and the price.
	 */
	private void requestRecords() {
		
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// Screen height in inches divided by scaleDivisor. Example: 1920 px at density 3 is 1920 /
		// 480 = 4 inches, / 3 ≈ 1.33, so 18sp text becomes about 24sp.
		textScale = metrics.heightPixels / (metrics.density * 160f) / scaleDivisor;

		// Rounds up. Example: 25 records with a page size of 10 gives 25 / 10 = 2, plus 1 for the
		// remainder 5, so 3 pages; 20 records give exactly 2.
		if (totalRecords % Integer.parseInt(stringProperties.getProperty("RISK_HEDGING_MAX_PAGE")) == 0) {

			pageCount = totalRecords / Integer.parseInt(stringProperties.getProperty("RISK_HEDGING_MAX_PAGE"));
		} else {

			pageCount = totalRecords / Integer.parseInt(stringProperties.getProperty("RISK_HEDGING_MAX_PAGE")) + 1;
		}
		
		computeColumnWidths();	
		
		PublishTelegram.getInstance().sendStockQuery("S"
				, QueryBuilder.getInstance().buildStockQuery(accountKey), this);
	}
	
	
	/**
	 * Replaces rows with the header followed by one record per reply line. A reply with no record
	 * lines only sets totalRecords to 0 and leaves rows as it was.
	 */
	private void parseRecords(byte[] resultData) {

		// the first 11 bytes of the response are skipped
		int offset = 11;

		String[] lines = FileStorage.decodeUtf8TrimmedRange(resultData, offset, resultData.length - offset).split("\r\n");

		// Example: a decoded body "25\r\nA_B_C" gives totalRecords 25 and rows [header,
		// {"A","B","C"}]; a body of just "25" takes the else branch.
		if (lines != null && !lines[0].equals("") && lines.length > 1) {

			totalRecords = Integer.parseInt(lines[0]);

			rows.clear();
			
			// The header is added first so it lands at index 0 before the records.
			rows.add(stringProperties.getProperty("RISK_HEDGING_RESULT_COLUMN_LIST").split(","));

			for (int i = 1; i < lines.length; i++) {

				// Fields within a record are separated by "_"; field 0 is kept but not displayed.
				rows.add(lines[i].split("_"));
			}
		} else {

			totalRecords = 0;
		}
	}
	
	/**
	 * Each column gets the larger of its title width and the widest value shown in it, plus the
	 * configured extra width for that column.
	 */
	private void computeColumnWidths() {

		if (columnWidths != null)
			columnWidths = null;

		String[] columnTitles = stringProperties.getProperty("RISK_HEDGING_RESULT_COLUMN_LIST").split(",");

		columnWidths = new int[columnTitles.length];

		for (int i = 0; i < columnTitles.length; i++) {

			TextView titleView = new TextView(activity);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18 * textScale);
			Paint titlePaint = titleView.getPaint();
			// The two spaces give the title a margin inside its measured width.
			columnWidths[i] = (int) titlePaint.measureText(columnTitles[i] + "  ");
		}

		for (int i = 1; i < rows.size(); i++) {

			String[] row = rows.get(i);

			// Starts at field 1 because field j is shown in column j - 1, so a record may have at
			// most one field more than there are titles.
			for (int j = 1; j < row.length; j++) {

				TextView itemView = new TextView(activity);
				itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18 * textScale);
				Paint bodyPaint = itemView.getPaint();

				if ((int) bodyPaint.measureText(row[j]) > columnWidths[j - 1]) {
					columnWidths[j - 1] = (int) bodyPaint.measureText(row[j]);
				}
			}
		}

		// RISK_HEDGING_RESULT_COLUMN_WIDTH needs at least one whole number per title.
		String[] defaultWidth = stringProperties.getProperty("RISK_HEDGING_RESULT_COLUMN_WIDTH").split(",");

		for (int i = 0; i < columnWidths.length; i++) {
			columnWidths[i] = columnWidths[i] + Integer.parseInt(defaultWidth[i]);
		}
	}
	
	
	/**
	 * Draws row 0 as the clickable header and every other row as a record, reading rows and
	 * columnWidths directly.
	 */
	private class ResultAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			
			return null;
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			
			// Builds a fresh row on every call.
			LinearLayout lytItemRow = new LinearLayout(activity);
			lytItemRow.setOrientation(LinearLayout.HORIZONTAL);

			String[] record = rows.get(position);

			if (position == 0) { // 大標題
				
				for (int i = 0; i < record.length; i++) {
					
					TextView itemView = new TextView(activity);
					itemView.setSingleLine();
					itemView.setGravity(Gravity.CENTER);
					// The column index stored as the view id is how the click handler below learns
					// which column was tapped.
					itemView.setId(i);
					itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18 * textScale);
					itemView.setWidth(columnWidths[i]);

					if (sortColumn == i) {						
						
						itemView.setTextColor(Color.BLUE);
						
						if(sortOrder == 1)
							itemView.setText(record[i] + "↓");
						else if (sortOrder == 2) {
							itemView.setText(record[i] + "↑");
						}
					} 
					else {
						itemView.setTextColor(Color.WHITE);
						itemView.setText(record[i]);
					}

					itemView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							// Tapping the sorted column flips between ascending and descending;
							// tapping another column sorts it ascending.
							if (sortColumn == v.getId()) {							
								
								if(sortOrder ==1)
									sortOrder = 2;
								else if (sortOrder ==2) {
									
									sortOrder = 1;
								}
								
								
							} else {								
								
								sortColumn = v.getId();
								sortOrder = 1;
							}
							
							// The header is taken out so the comparator sees only records, then
							// put back at 0.
							rows.remove(0);
							
							Collections.sort(rows, new RowComparator());
							
							rows.add(0, stringProperties.getProperty("RISK_HEDGING_RESULT_COLUMN_LIST").split(","));
							
							adapter.notifyDataSetChanged();
						}
					});
					
					itemView.setPadding(5, 0, 0, 5);
					lytItemRow.setPadding(0, 5, 0, 0);
					lytItemRow.setBackgroundColor(Color.GRAY);
					lytItemRow.addView(itemView);
				}				
			} 
			else {

				// Field 0 is skipped; field i goes in column i - 1.
				for (int i = 1; i < record.length; i++) {
					
					TextView itemView = new TextView(activity);
					itemView.setSingleLine();
					itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18 * textScale);
					itemView.setText(record[i]);
					itemView.setWidth(columnWidths[i - 1]);
					itemView.setPadding(5, 0, 0, 5);

					switch (i) {
						case 1:
							itemView.setTextColor(Color.WHITE);
							itemView.setGravity(Gravity.CENTER);
							
							break;
						case 2:
							itemView.setGravity(Gravity.RIGHT);
							
							// Fields 2 and 3 must parse as numbers; positive values are blue-ish,
							// negative magenta-ish, and zero yellow.
							if (Float.parseFloat(record[i]) > 0) {
								
								itemView.setTextColor(Color.rgb(100, 100, 255));
							} 
							else if (Float.parseFloat(record[i]) < 0) {
								
								itemView.setTextColor(Color.rgb(255, 100, 255));
							} 
							else {
								
								itemView.setTextColor(Color.YELLOW);
							}
							
							break;
						case 3:
							itemView.setGravity(Gravity.RIGHT);
							
							if (Float.parseFloat(record[i]) > 0) {
								itemView.setTextColor(Color.rgb(100, 100, 255));
							} 
							else if (Float.parseFloat(record[i]) < 0) {
								itemView.setTextColor(Color.rgb(255, 100, 255));
							} 
							else {
								itemView.setTextColor(Color.YELLOW);
							}
							
							break;
						case 4:
							itemView.setGravity(Gravity.CENTER);
							
							// Data column 4 uses the reverse of the strategy label's colours: type
							// 1 red, type 2 green.
							if (Integer.parseInt(strategyType) == 1) {
								
								itemView.setTextColor(Color.RED);
							} 
							else if (Integer.parseInt(strategyType) == 2) {
								
								itemView.setTextColor(Color.GREEN);
							} 
							else {
								
								itemView.setTextColor(Color.WHITE);
							}
							
							break;
						case 5:
							itemView.setTextColor(Color.GREEN);
							itemView.setGravity(Gravity.CENTER);
							
							break;
						case 6:
							itemView.setGravity(Gravity.RIGHT);
							itemView.setTextColor(Color.YELLOW);
							
							break;
						case 7:
							itemView.setGravity(Gravity.RIGHT);
							itemView.setTextColor(Color.YELLOW);
							
							break;
						case 8:
							itemView.setGravity(Gravity.RIGHT);
							itemView.setTextColor(Color.WHITE);
							
							break;
						case 9:
							itemView.setGravity(Gravity.CENTER);
							itemView.setTextColor(Color.WHITE);
							
							break;
						case 10:
							itemView.setGravity(Gravity.RIGHT);
							itemView.setTextColor(Color.WHITE);
							
							break;
						case 11:
							itemView.setGravity(Gravity.CENTER);
							// Colours by whether the text contains "內" or "外"; anything else is
							// white.
							if (record[i].contains("內"))
								itemView.setTextColor(Color.rgb(255, 100, 255));
							else if (record[i].contains("外"))
								itemView.setTextColor(Color.rgb(100, 100, 255));
							else
								itemView.setTextColor(Color.WHITE);
							
							break;
						case 12:
							itemView.setGravity(Gravity.RIGHT);
							itemView.setTextColor(Color.WHITE);
							
							break;
						default:
							break;
					}

					lytItemRow.addView(itemView);
				}
			}
			return lytItemRow;
		}
	}

	/**
	 * Orders records by field sortColumn + 1, and only for sortOrder 1 or 2.
	 */
	public class RowComparator implements Comparator<String[]> {
		
		@Override
		public int compare(String[] lhs, String[] rhs) {
			
			if (sortOrder == 1) {
				
				// Fields 1, 4 and 9 are compared as strings, so "10" sorts before "9".
				if ((sortColumn + 1) == 1 || (sortColumn + 1) == 4 || (sortColumn + 1) == 9) {					
					
					if (lhs[sortColumn + 1].compareTo(rhs[sortColumn + 1]) > 0) {
						
						return 1;
					} 
					else if (lhs[sortColumn + 1].compareTo(rhs[sortColumn + 1]) < 0) {
						
						return -1;
					}
				}
				else if ((sortColumn + 1) == 11) {
					
					// Field 11 is compared numerically after its last two characters are dropped.
					// Example: "12.5ab" compares as 12.5, so the field must be at least two
					// characters long.
					double leftValue = Double.parseDouble(lhs[sortColumn + 1].substring(0, lhs[sortColumn + 1].length() - 2));
					double rightValue = Double.parseDouble(rhs[sortColumn + 1].substring(0,rhs[sortColumn + 1].length() - 2));
					
					if (leftValue > rightValue) {
						
						return 1;
					} 
					else if (leftValue < rightValue) {
						
						return -1;
					}
				}
				else {
					
					double leftValue = Double.parseDouble(lhs[sortColumn + 1]);
					double rightValue = Double.parseDouble(rhs[sortColumn + 1]);

					if (leftValue > rightValue) {
						
						return 1;
					} 
					else if (leftValue < rightValue) {
						
						return -1;
					}
				}
			} 
			else if (sortOrder == 2) {
				
				if ((sortColumn + 1) == 1 || (sortColumn + 1) == 4 || (sortColumn + 1) == 9) {					
					
					if ((lhs[sortColumn + 1]).compareTo(rhs[sortColumn + 1]) < 0) {
						
						return 1;
					} 
					else if ((lhs[sortColumn + 1]).compareTo(rhs[sortColumn + 1]) > 0) {
						
						return -1;
					}
				}
				else if ((sortColumn + 1) == 11) {
					
					double leftValue = Double.parseDouble(lhs[sortColumn + 1].substring(0, lhs[sortColumn + 1].length() - 2));
					double rightValue = Double.parseDouble(rhs[sortColumn + 1].substring(0,rhs[sortColumn + 1].length() - 2));
					
					if (leftValue < rightValue) {
						
						return 1;
					} 
					else if (leftValue > rightValue) {
						
						return -1;
					}
				}
				else {
					
					double leftValue = Double.parseDouble(lhs[sortColumn + 1]);
					double rightValue = Double.parseDouble(rhs[sortColumn + 1]);

					if (leftValue < rightValue) {
						
						return 1;
					} 
					else if (leftValue > rightValue) {
						
						return -1;
					}
				}
			}

			// Equal values return 0, and Collections.sort is stable, so tied records keep their
			// earlier order.
			return 0;
		}
	}

	/**
	 * Dismisses the loading indicator, then routes the reply to handler. A WRNTHEDGE reply carries
	 * table rows; any other successful reply is treated as a quote.
	 */
	@Override
	public void onMessage(TelegramResponse stockResponse) {
		
		if (functionHost.isLoading()) {
			
			functionHost.dismissProgress();
		}
		
		if (stockResponse.isSuccess()) {

			if (stockResponse.func.equals("WRNTHEDGE")) {

				handler.sendMessage(handler.obtainMessage(0, stockResponse.rawData));
			} 
			else {				

				// Only the first parsed item is used, and it is stored in quote before handler
				// shows it.
				STKItem item = quote = ParserTelegram
						.parse(ParserType.QUERY, AppConfigHelper.copyAll(stockResponse.rawData)).items.get(0);
				
				handler.sendMessage(handler.obtainMessage(1, item));
			}
		} 
		else {

			handler.sendMessage(handler.obtainMessage(2, stockResponse));
		}
	}

	/**
	 * Clears the loading indicator and shows the configured timeout message; rows and pages stay
	 * as they were.
	 */
	@Override
	public void onDisconnect() {
		
		if (functionHost.isLoading()) {
			functionHost.dismissProgress();
		}
		
		app.dialog.DialogHelper
		.createAlert(activity, stringProperties.getProperty("ERROR_PUBLISH_TIMEOUT"))
		.show();
	}
}
