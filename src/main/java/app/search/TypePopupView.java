/*
 * Builds the content of a search popup for picking a type within one market: eight group buttons,
 * four for the futures market and four for the options market, above a ListView driven by a
 * TypeItemAdapter. The constructor first runs initData, which loads market names and per-market
 * type rows from the config. For the futures or options market, initData also reads a category
 * file into four name groups and four code groups. Next, initViews inflates the layout, wires the
 * buttons and fills the adapter. Buttons and refresh only post messages; the handler callback
 * swaps the chosen group into typeNames, passes names and codes to the adapter and highlights the
 * button. Callers take the layout from getView.
 */
package app.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import app.navigation.StockAppUtils;
import app.ui.colors.ThemeColors;

import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;

import java.util.Properties;

public class TypePopupView extends View {
	private final boolean isDebug = false;
	@SuppressWarnings("unused")
	private final String tag = "BaseCustomViewV3";
	@SuppressWarnings("unused")
	private final int defaultDelay = 200;
	@SuppressWarnings("unused")
	private final int progressBarSize = 36;
	@SuppressWarnings("unused")
	private final String progressBackgroundColor = "#77000000";
	/**
	 * initData, initViews and the handler compare marketNames[position] with these same two
	 * literals to decide whether the category groups apply.
	 */
	private final String futuresName = "期貨";
	private final String optionsName = "選擇權";
	private String[] marketCodes;
	private Properties messages;
	private Properties config;
	private String[] marketNames;
	/**
	 * Index of the current market into marketCodes, marketNames, typeNames and typeCodes; set by
	 * the constructor and by refresh.
	 */
	private int position = 0;
	private TypeItemAdapter adapter;
	private View rootView;
	private ListView listView;
	private int itemHeight;
	private int buttonWidth;
	private int iconWidth;
	private int textWidth;
	/**
	 * Rows from the config, one per market; the row at position is overwritten with whichever
	 * group is selected.
	 */
	private String[][] typeNames;
	private String[][] typeCodes;
	private String[] futuresValueNames;
	private String[] futuresChangeNames;
	private String[] futuresStockNames;
	private String[] futuresEtfNames;
	private String[] futuresValueCodes;
	private String[] futuresChangeCodes;
	private String[] futuresStockCodes;
	private String[] futuresEtfCodes;
	/**
	 * Same layout as the futures groups, filled from the options category file.
	 */
	private String[] optionsValueNames;
	private String[] optionsChangeNames;
	private String[] optionsStockNames;
	private String[] optionsEtfNames;
	private String[] optionsValueCodes;
	private String[] optionsChangeCodes;
	private String[] optionsStockCodes;
	private String[] optionsEtfCodes;

	/**
	 * Built with a Callback and no Looper, so messages run on the looper of the thread that
	 * constructs this view.
	 */
	private Handler handler;
	private FrameLayout progressLayout;
	private View anchorView;
	/**
	 * MSG_SHOW_BUTTONS picks which button row is visible; each other code selects one group.
	 */
	private static final int MSG_SHOW_BUTTONS = 0;
	private static final int MSG_FUTURES_VALUE = 1;
	private static final int MSG_FUTURES_CHANGE = 2;
	private static final int MSG_FUTURES_STOCK = 3;
	private static final int MSG_FUTURES_ETF = 4;
	private static final int MSG_OPTIONS_VALUE = 5;
	private static final int MSG_OPTIONS_CHANGE = 6;
	private static final int MSG_OPTIONS_STOCK = 7;
	private static final int MSG_OPTIONS_ETF = 8;
	/**
	 * Kept from the constructor and handed to the TypeItemAdapter, which reads the same argument
	 * flags.
	 */
	Bundle arguments;
	IFunction function;
	Activity activity;

	public TypePopupView(Context context, IFunction function,
			View anchorView, Bundle arguments, int position) {
		super(context);
		// The handler must exist before initViews, which already posts a group message; the button
		// fields used by the callback are assigned in initViews before that message is handled,
		// because sending only queues it.
		this.handler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				// Hides all eight buttons, then shows only the row for the current market and
				// selects its first group; for any other market every button stays hidden and the
				// list keeps what refresh gave it.
				case MSG_SHOW_BUTTONS:
					futuresValueButton.setVisibility(View.GONE);
					futuresChangeButton.setVisibility(View.GONE);
					futuresStockButton.setVisibility(View.GONE);
					futuresEtfButton.setVisibility(View.GONE);

					optionsValueButton.setVisibility(View.GONE);
					optionsChangeButton.setVisibility(View.GONE);
					optionsStockButton.setVisibility(View.GONE);
					optionsEtfButton.setVisibility(View.GONE);
					if ("期貨".equals(TypePopupView.this.marketNames[TypePopupView.this.position])) {
						futuresValueButton.setVisibility(View.VISIBLE);
						futuresChangeButton.setVisibility(View.VISIBLE);
						futuresStockButton.setVisibility(View.VISIBLE);
						futuresEtfButton.setVisibility(View.VISIBLE);
						TypePopupView.this.handler.sendEmptyMessage(MSG_FUTURES_VALUE);
					} else if ("選擇權".equals(TypePopupView.this.marketNames[TypePopupView.this.position])) {
						optionsValueButton.setVisibility(View.VISIBLE);
						optionsChangeButton.setVisibility(View.VISIBLE);
						optionsStockButton.setVisibility(View.VISIBLE);
						optionsEtfButton.setVisibility(View.VISIBLE);
						TypePopupView.this.handler.sendEmptyMessage(MSG_OPTIONS_VALUE);
					}
					return true;
				// Each group case stores the group's names as the current market's row, passes
				// names and codes to the adapter, redraws the list and highlights the matching
				// button.
				case MSG_FUTURES_VALUE:
					TypePopupView.this.typeNames[TypePopupView.this.position] = TypePopupView.this.futuresValueNames;
					TypePopupView.this.adapter.setItems(TypePopupView.this.typeNames[TypePopupView.this.position]);
					TypePopupView.this.adapter.setCodes(TypePopupView.this.futuresValueCodes);
					TypePopupView.this.adapter.notifyDataSetChanged();
					TypePopupView.this.setbtnColor(futuresValueButton);
					return true;
				case MSG_FUTURES_CHANGE:
					TypePopupView.this.typeNames[TypePopupView.this.position] = TypePopupView.this.futuresChangeNames;
					TypePopupView.this.adapter.setItems(TypePopupView.this.typeNames[TypePopupView.this.position]);
					TypePopupView.this.adapter.setCodes(TypePopupView.this.futuresChangeCodes);
					TypePopupView.this.adapter.notifyDataSetChanged();
					TypePopupView.this.setbtnColor(futuresChangeButton);
					return true;
				case MSG_FUTURES_STOCK:
					TypePopupView.this.typeNames[TypePopupView.this.position] = TypePopupView.this.futuresStockNames;
					TypePopupView.this.adapter.setItems(TypePopupView.this.typeNames[TypePopupView.this.position]);
					TypePopupView.this.adapter.setCodes(TypePopupView.this.futuresStockCodes);
					TypePopupView.this.adapter.notifyDataSetChanged();
					TypePopupView.this.setbtnColor(futuresStockButton);
					return true;
				case MSG_FUTURES_ETF:
					TypePopupView.this.typeNames[TypePopupView.this.position] = TypePopupView.this.futuresEtfNames;
					TypePopupView.this.adapter.setItems(TypePopupView.this.typeNames[TypePopupView.this.position]);
					TypePopupView.this.adapter.setCodes(TypePopupView.this.futuresEtfCodes);
					TypePopupView.this.adapter.notifyDataSetChanged();
					TypePopupView.this.setbtnColor(futuresEtfButton);
					return true;
				case MSG_OPTIONS_VALUE:
					TypePopupView.this.typeNames[TypePopupView.this.position] = TypePopupView.this.optionsValueNames;
					TypePopupView.this.adapter.setItems(TypePopupView.this.typeNames[TypePopupView.this.position]);
					TypePopupView.this.adapter.setCodes(TypePopupView.this.optionsValueCodes);
					TypePopupView.this.adapter.notifyDataSetChanged();
					TypePopupView.this.setbtnColor(optionsValueButton);
					return true;
				case MSG_OPTIONS_CHANGE:
					TypePopupView.this.typeNames[TypePopupView.this.position] = TypePopupView.this.optionsChangeNames;
					TypePopupView.this.adapter.setItems(TypePopupView.this.typeNames[TypePopupView.this.position]);
					TypePopupView.this.adapter.setCodes(TypePopupView.this.optionsChangeCodes);
					TypePopupView.this.adapter.notifyDataSetChanged();
					TypePopupView.this.setbtnColor(optionsChangeButton);
					return true;
				case MSG_OPTIONS_STOCK:
					TypePopupView.this.typeNames[TypePopupView.this.position] = TypePopupView.this.optionsStockNames;
					TypePopupView.this.adapter.setItems(TypePopupView.this.typeNames[TypePopupView.this.position]);
					TypePopupView.this.adapter.setCodes(TypePopupView.this.optionsStockCodes);
					TypePopupView.this.adapter.notifyDataSetChanged();
					TypePopupView.this.setbtnColor(optionsStockButton);
					return true;
				case MSG_OPTIONS_ETF:
					TypePopupView.this.typeNames[TypePopupView.this.position] = TypePopupView.this.optionsEtfNames;
					TypePopupView.this.adapter.setItems(TypePopupView.this.typeNames[TypePopupView.this.position]);
					TypePopupView.this.adapter.setCodes(TypePopupView.this.optionsEtfCodes);
					TypePopupView.this.adapter.notifyDataSetChanged();
					TypePopupView.this.setbtnColor(optionsEtfButton);
					break;
				} 
				return false;
			}
		});
		// The context must be an Activity; the cast throws otherwise.
		this.activity = (Activity) context;
		this.arguments = arguments;
		this.function = function;
		this.position = position;
		this.anchorView = anchorView;
		
		// initData must run first because initViews reads marketNames, typeNames and the group
		// arrays that initData fills.
		initData();
		initViews();
	} 

	private void parseCategoryText(String text, boolean isOption) {
		String[] lines = text.split("\r\n");
		for (int lineIndex = 0; lineIndex < lines.length; lineIndex++) {
			String line = lines[lineIndex];
			int separator = line.indexOf("=");
			lines[lineIndex] = lines[lineIndex].substring(separator + 1,
					lines[lineIndex].length());
		}
		// Example: the line "K=A,B" gives codes [A, B]; if typeCodes[position] holds A at index 2,
		// the names group becomes [typeNames[position][2], B].
		int marketIndex = this.position;
		if (!isOption) {
			this.futuresValueNames = translateItems(lines[0].split(","), marketIndex, true);
			this.futuresChangeNames = translateItems(lines[1].split(","), marketIndex, true);
			this.futuresStockNames = translateItems(lines[2].split(","), marketIndex, true);
			this.futuresEtfNames = translateItems(lines[3].split(","), marketIndex, true);
			this.futuresValueCodes = translateItems(lines[0].split(","), marketIndex, false);
			this.futuresChangeCodes = translateItems(lines[1].split(","), marketIndex, false);
			this.futuresStockCodes = translateItems(lines[2].split(","), marketIndex, false);
			this.futuresEtfCodes = translateItems(lines[3].split(","), marketIndex, false);
		} else {
			this.optionsValueNames = translateItems(lines[0].split(","), marketIndex, true);
			this.optionsChangeNames = translateItems(lines[1].split(","), marketIndex, true);
			this.optionsStockNames = translateItems(lines[2].split(","), marketIndex, true);
			this.optionsEtfNames = translateItems(lines[3].split(","), marketIndex, true);
			this.optionsValueCodes = translateItems(lines[0].split(","), marketIndex, false);
			this.optionsChangeCodes = translateItems(lines[1].split(","), marketIndex, false);
			this.optionsStockCodes = translateItems(lines[2].split(","), marketIndex, false);
			this.optionsEtfCodes = translateItems(lines[3].split(","), marketIndex, false);
		}
	}

	// Maps each code to its name (or known code) for the given market; unknown codes are kept as they are.
	private String[] translateItems(String[] codes,
			int marketIndex, boolean toName) {
		// The inner loop has no break, so with duplicate codes the last match wins; with toName
		// false each entry comes back equal to its input, matched or not, and an empty input gives
		// an empty result.
		String[] result = new String[codes.length];
		for (int codeIndex = 0; codeIndex < codes.length; codeIndex++) {
			for (int typeIndex = 0; typeIndex < this.typeCodes[marketIndex].length; typeIndex++)
				if (codes[codeIndex].equals(this.typeCodes[marketIndex][typeIndex]))
					if (toName)
						result[codeIndex] = this.typeNames[marketIndex][typeIndex];
					else
						result[codeIndex] = this.typeCodes[marketIndex][typeIndex];
			// A new array starts all null, so null here means no match was found and the raw code
			// is kept.
			if (result[codeIndex] == null)
				result[codeIndex] = codes[codeIndex];
		}
		return result;
	}

	/**
	 * Resets all eight buttons to the unfocused background and normal text colour, then gives
	 * selectedButton the focused background and the highlight colour; the reset has to come first
	 * or it would overwrite the selection.
	 */
	private void setbtnColor(Button selectedButton) {
		futuresValueButton
				.setBackgroundResource(DrawableRes.search_type_opt_feature_unfocused);

		futuresChangeButton
				.setBackgroundResource(DrawableRes.search_type_opt_feature_unfocused);

		futuresStockButton
				.setBackgroundResource(DrawableRes.search_type_opt_feature_unfocused);

		futuresEtfButton
				.setBackgroundResource(DrawableRes.search_type_opt_feature_unfocused);

		optionsValueButton
				.setBackgroundResource(DrawableRes.search_type_opt_feature_unfocused);

		optionsChangeButton
				.setBackgroundResource(DrawableRes.search_type_opt_feature_unfocused);

		optionsStockButton
				.setBackgroundResource(DrawableRes.search_type_opt_feature_unfocused);

		optionsEtfButton
				.setBackgroundResource(DrawableRes.search_type_opt_feature_unfocused);

		// Each label is fitted to a quarter of the screen width at 14dp; for example, on a 1080 px
		// screen that is 270 px.
		String str = (String) this.futuresValueButton.getText();
		DisplayUtil.setTitleLabelText(this.futuresValueButton, str,
				(int) (DisplayUtil.getScreenWidth(this.activity) / 4.0F),
				DisplayUtil.dpToPx(this.activity, 14),
				SkinUtility.getSkinColor(ThemeColors.TEXT_NORMAL));

		str = (String) futuresChangeButton.getText();
		DisplayUtil.setTitleLabelText(futuresChangeButton, str,
				(int) (DisplayUtil.getScreenWidth(activity) / 4.0F),
				DisplayUtil.dpToPx(activity, 14),
				SkinUtility.getSkinColor(ThemeColors.TEXT_NORMAL));

		str = (String) futuresStockButton.getText();
		DisplayUtil.setTitleLabelText(futuresStockButton, str,
				(int) (DisplayUtil.getScreenWidth(activity) / 4.0F),
				DisplayUtil.dpToPx(activity, 14),
				SkinUtility.getSkinColor(ThemeColors.TEXT_NORMAL));

		str = (String) futuresEtfButton.getText();
		DisplayUtil.setTitleLabelText(futuresEtfButton, str,
				(int) (DisplayUtil.getScreenWidth(activity) / 4.0F),
				DisplayUtil.dpToPx(activity, 14),
				SkinUtility.getSkinColor(ThemeColors.TEXT_NORMAL));

		str = (String) optionsValueButton.getText();
		DisplayUtil.setTitleLabelText(optionsValueButton, str,
				(int) (DisplayUtil.getScreenWidth(activity) / 4.0F),
				DisplayUtil.dpToPx(activity, 14),
				SkinUtility.getSkinColor(ThemeColors.TEXT_NORMAL));

		str = (String) optionsChangeButton.getText();
		DisplayUtil.setTitleLabelText(optionsChangeButton, str,
				(int) (DisplayUtil.getScreenWidth(activity) / 4.0F),
				DisplayUtil.dpToPx(activity, 14),
				SkinUtility.getSkinColor(ThemeColors.TEXT_NORMAL));

		str = (String) optionsStockButton.getText();
		DisplayUtil.setTitleLabelText(optionsStockButton, str,
				(int) (DisplayUtil.getScreenWidth(activity) / 4.0F),
				DisplayUtil.dpToPx(activity, 14),
				SkinUtility.getSkinColor(ThemeColors.TEXT_NORMAL));

		str = (String) optionsEtfButton.getText();
		DisplayUtil.setTitleLabelText(optionsEtfButton, str,
				(int) (DisplayUtil.getScreenWidth(activity) / 4.0F),
				DisplayUtil.dpToPx(activity, 14),
				SkinUtility.getSkinColor(ThemeColors.TEXT_NORMAL));

		selectedButton
				.setBackgroundResource(DrawableRes.search_type_opt_fearture_btn);
		DisplayUtil.setTitleLabelText(selectedButton, (String) selectedButton.getText(),
				(int) (DisplayUtil.getScreenWidth(activity) / 4.0F),
				DisplayUtil.dpToPx(activity, 14),
				SkinUtility.getSkinColor(ThemeColors.TEXT_HIGHLIGHT));
	}

	/**
	 * Reads and parses the category file for options or futures. If the bytes are null or
	 * bytesToString throws, text stays null and nothing is parsed, so that kind's eight group
	 * arrays remain null. A null group then reaches the adapter as null items, which getCount
	 * reports as zero rows.
	 */
	private void loadCategoryFile(boolean isOption) {
		String text = null;
		byte[] data = null;
		if (isOption) {
			data = AppConfigHelper.readFileBytes(activity,
					"common_OPTCAT.txt");
			if (data != null)
				try {
					text = StockAppUtils.bytesToString(data);
				} catch (Exception ignored) {
				}
			if (text != null)
				parseCategoryText(text, isOption);
		} else {
			data = AppConfigHelper.readFileBytes(activity,
					"common_FUTCATN.txt");
			if (data != null)
				try {
					text = StockAppUtils.bytesToString(data);
				} catch (Exception ignored) {
				}
			if (text != null)
				parseCategoryText(text, isOption);
		}
	}

	

	private void initData() {
		this.messages = AppConfigHelper.getMessages(this.activity);
		
		this.config = AppConfigHelper.getConfig(this.activity);
		// Example at 3 px per dp on 1080 px: 6 * 15 = 90 gives totalWidth 990, buttonWidth 990 / 4
		// = 247 by integer division, iconWidth 90, and textWidth 990 - 247 - 90 = 653.
		int totalWidth = (int) (DisplayUtil.getScreenWidth(this.activity) - 6.0F * DisplayUtil
				.dpToPx(this.activity, 5));
		this.itemHeight = DisplayUtil.dpToPx(this.activity, 48);
		this.buttonWidth = (totalWidth / 4);
		this.iconWidth = DisplayUtil.dpToPx(this.activity, 30);
		this.textWidth = (totalWidth - this.buttonWidth - this.iconWidth);
		// In the invest-add flow, markets come from the trimmed TW_Code_Invest and TW_Name_Invest
		// keys; otherwise they come from the alert market arrays, as in TypeItemAdapter.
		if (arguments.getBoolean("FromInvestAdd")) {
			this.marketCodes = this.config.getProperty("TW_Code_Invest").trim().split(",");
			this.marketNames = this.config.getProperty("TW_Name_Invest").trim().split(",");
		} else {
			String[] marketInfo = StockAppUtils
					.getAlertMarketCodeArrays(activity, arguments
							.getBoolean("IsFromAlertSetting"));
			this.marketCodes = marketInfo[0].split(",");
			this.marketNames = marketInfo[1].split(",");
		}
		int marketCount = this.marketCodes.length;
		this.typeNames = new String[marketCount][];
		this.typeCodes = new String[marketCount][];
		if (arguments.getBoolean("FromInvestAdd")) {
			for (int index = 0; index < marketCount; index++)
				if ((this.marketCodes[index].equals("01"))
						|| (this.marketCodes[index].equals("02"))) {
					String[] names = this.config.getProperty(
							this.marketCodes[index] + "_Name").split(",");

					String[] codes = this.config.getProperty(
							this.marketCodes[index] + "_Code").split(",");

					// Markets 01 and 02 skip their first entry
					this.typeNames[index] = new String[names.length - 1];
					this.typeCodes[index] = new String[codes.length - 1];
					// Copying from index 1 with length minus one keeps names and codes aligned;
					// "a,b,c" becomes [b, c], and a list with one entry becomes empty.
					System.arraycopy(names, 1, this.typeNames[index], 0,
							this.typeNames[index].length);

					System.arraycopy(codes, 1, this.typeCodes[index], 0,
							this.typeCodes[index].length);
				} else {
					this.typeNames[index] = this.config.getProperty(this.marketCodes[index] + "_Name")
							.split(",");
					this.typeCodes[index] = this.config.getProperty(this.marketCodes[index] + "_Code")
							.split(",");
				}
		} else {
			for (int index = 0; index < marketCount; index++) {
				this.typeNames[index] = this.config.getProperty(this.marketCodes[index] + "_Name").split(
						",");
				this.typeCodes[index] = this.config.getProperty(this.marketCodes[index] + "_Code").split(
						",");
			}
		}
		
		
		// Only the current market's category file is loaded, so the group arrays for the other
		// kind stay null.
		if (this.marketNames[this.position].equals("期貨")) {
			loadCategoryFile(false);
		} else if (this.marketNames[this.position].equals("選擇權")) {
			loadCategoryFile(true);
		}
	}

	private void initViews() {
		// Inflated with no parent, so the root's own layout params are not applied; callers place
		// it through getView.
		this.rootView = this.activity.getLayoutInflater().inflate(
				LayoutRes.popupwindow_type_item_v3, null);
		this.progressLayout = ((FrameLayout) this.rootView
				.findViewById(ViewIds.progress_bar_layout));
		// The progress overlay gets a semi-transparent black background and a 36dp square spinner.
		this.progressLayout.setBackgroundColor(Color.parseColor("#77000000"));
		this.progressLayout.findViewById(ViewIds.progress_bar).getLayoutParams().width = 
				DisplayUtil.dpToPx(this.activity, 36);  
		
		this.progressLayout.findViewById(ViewIds.progress_bar).getLayoutParams().height = 
				DisplayUtil.dpToPx(this.activity, 36);

		this.futuresValueButton = ((Button) this.rootView.findViewById(ViewIds.search_type_feature_value));
		
		this.futuresChangeButton = ((Button) this.rootView
				.findViewById(ViewIds.search_type_feature_change));
		this.futuresStockButton = ((Button) this.rootView.findViewById(ViewIds.search_type_feature_stock));
		this.futuresEtfButton = ((Button) this.rootView.findViewById(ViewIds.search_type_etf));
		this.optionsValueButton = ((Button) this.rootView
				.findViewById(ViewIds.search_type_opt_value));
		
		this.optionsChangeButton = ((Button) this.rootView
				.findViewById(ViewIds.search_type_opt_change));
		
		this.optionsStockButton = ((Button) this.rootView
				.findViewById(ViewIds.search_type_opt_stock));
		
		this.optionsEtfButton = ((Button) this.rootView.findViewById(ViewIds.search_type_opt_etf));

		// Each button only posts its group code; the swap and highlight happen when the handler
		// runs.
		this.futuresValueButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View clickedView) {
				TypePopupView.this.handler.sendEmptyMessage(MSG_FUTURES_VALUE);
			}
		});
		this.futuresChangeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View clickedView) {
				TypePopupView.this.handler.sendEmptyMessage(MSG_FUTURES_CHANGE);
			}
		});
		this.futuresStockButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View clickedView) {
				TypePopupView.this.handler.sendEmptyMessage(MSG_FUTURES_STOCK);
			}
		});
		this.futuresEtfButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View clickedView) {
				TypePopupView.this.handler.sendEmptyMessage(MSG_FUTURES_ETF);
			}
		});
		this.optionsValueButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View clickedView) {
				TypePopupView.this.handler.sendEmptyMessage(MSG_OPTIONS_VALUE);
			}
		});
		this.optionsChangeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View clickedView) {
				TypePopupView.this.handler.sendEmptyMessage(MSG_OPTIONS_CHANGE);
			}
		});
		this.optionsStockButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View clickedView) {
				TypePopupView.this.handler.sendEmptyMessage(MSG_OPTIONS_STOCK);
			}
		});
		this.optionsEtfButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View clickedView) {
				TypePopupView.this.handler.sendEmptyMessage(MSG_OPTIONS_ETF);
			}
		});
		this.listView = ((ListView) this.rootView.findViewById(ViewIds.type_listview));
		
		// The adapter builds its own market rows from the config, and its position stays 0 until
		// refresh calls setPosition, so its futures and options checks look at marketNames[0]
		// until then.
		this.adapter = new TypeItemAdapter(activity, function, anchorView, arguments);

		// The current market's row starts as its first group, so the list already holds those
		// entries before the queued message applies them again and highlights the first button.
		if (this.marketNames[this.position].equals("期貨")) {
			this.typeNames[this.position] = this.futuresValueNames;
			this.typeCodes[this.position] = this.futuresValueCodes;
		} else if (this.marketNames[this.position].equals("選擇權")) {
			this.typeNames[this.position] = this.optionsValueNames;
			this.typeCodes[this.position] = this.optionsValueCodes;
		}
		this.adapter.setItems(this.typeNames[this.position]);
		this.adapter.setCodes(this.typeCodes[this.position]);

		this.listView = ((ListView) this.rootView.findViewById(ViewIds.type_listview));
		this.listView.setCacheColorHint(0);
		this.listView.setAdapter(this.adapter);
		if (this.marketNames[this.position].equals("期貨")) {
			this.handler.sendEmptyMessage(MSG_FUTURES_VALUE);
		} else if (this.marketNames[this.position].equals("選擇權")) {
			this.handler.sendEmptyMessage(MSG_OPTIONS_VALUE);
		}
	}

	/**
	 * Sends the new market's stored row to the adapter before updating the adapter's position; the
	 * queued MSG_SHOW_BUTTONS then shows the matching button row and, for futures or options,
	 * reselects the first group.
	 */
	public void refresh(int index) {
		this.position = index;
		this.adapter.setItems(this.typeNames[this.position]);
		this.adapter.setPosition(this.position);
		this.adapter.notifyDataSetChanged();
		this.handler.sendEmptyMessage(MSG_SHOW_BUTTONS);
	}

	/**
	 * Returns the inflated layout holding the buttons and the list; this View object only manages
	 * that layout.
	 */
	public View getView() {
		return this.rootView;
	}
	/**
	 * Assigned in initViews; the handler callback and setbtnColor use them directly, so both rely
	 * on initViews having run.
	 */
	Button futuresValueButton;
	Button futuresChangeButton;
	Button futuresStockButton;
	Button futuresEtfButton;
	Button optionsValueButton;
	Button optionsChangeButton;
	Button optionsStockButton;
	Button optionsEtfButton;
}
