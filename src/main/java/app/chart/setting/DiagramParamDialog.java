/*
 * Builds and runs a popup for editing the parameters of one chart indicator, then saves the edited
 * values through TechSettings when the user confirms. Each constructor inflates the dialog layout
 * and sizes the title and the scroll area, then calls buildParamRows to fill the container with
 * one row per parameter, chosen by the parameter's input type. Row widgets carry the Param and the
 * value index as view tags, so the radio, focus, toggle and list callbacks write changes straight
 * back into the shared Param objects. onClick is the single dispatcher for the buttons: confirm
 * saves paramValues plus any paired tempParam, then flushes and commits the prefs; the other
 * buttons reset values, rebuild rows or close the popup. showPopup must be called after
 * construction to display the popup, and dismissPopup tears it down.
 */
package app.chart.setting;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.drateto.finance.chart.ChartParamUtil;
import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.CustomDialog;
import com.drateto.widget.DratetoEditText;

import app.chart.indicator.BigPlayerHoldRatioParam;
import app.chart.indicator.SmallPlayerHoldRatioParam;
import app.dialog.DialogHelper;
import app.messages.MessageProperties;
import indicator.Param;
import ui.adapter.ItemListener;

import java.util.Properties;

/**
 * Acts as the touch listener, the click listener and the radio listener for the widgets it builds,
 * so every handler must first branch on the view or group id.
 */
public class DiagramParamDialog implements OnTouchListener, OnClickListener,
		android.widget.RadioGroup.OnCheckedChangeListener {

	/**
	 * Message text shared by all instances; it supplies titles and the period-not-supported
	 * messages passed to ChartParamUtil.
	 */
	protected static Properties props = MessageProperties.getMessages();

	/**
	 * Must be an Activity, because both constructors, showPopup and dismissPopup cast it to read
	 * the orientation and to set the window's soft input mode.
	 */
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Checked in dismissPopup; in this class it is only ever set back to null, so dismissPopup
	 * takes its PopupWindow branch.
	 */
	private View contentView = null;
	/**
	 * Created fresh by each showPopup call and cleared to null by dismissPopup.
	 */
	private PopupWindow popup;

	/**
	 * Receives onSelectionChanged(diagramType, code) with code 0 after confirm and 1, 2 or 3 from
	 * the extend, shrink and revert buttons.
	 */
	private ItemListener listener;
	private int diagramType;
	private TechSettings paramSpec;
	/**
	 * paramTitles, paramKeys and paramValues are parallel arrays walked together on confirm; both
	 * constructors build them with one element.
	 */
	private String[] paramTitles;
	private String[] paramKeys;
	/**
	 * Stays null with the first constructor, which makes confirm skip saving and only close the
	 * popup.
	 */
	private Param[] paramValues;
	/**
	 * Read by the list-row callback to build the "diagramIndex_chartKey" key used when loading the
	 * paired hold-ratio parameter.
	 */
	private String chartKey;
	private int diagramIndex;
	private View dialogView;
	/**
	 * One shared focus listener for every numeric edit box; it relies on the tags set on each box
	 * to know which Param value to update.
	 */
	private ParamEditListener editListener = new ParamEditListener();
	/**
	 * Icons for line rows of types 1, 2 and 6, taken in order through lineOffset when the Param
	 * gives no step icons of its own; six entries cover at most six such rows.
	 */
	private int[] lineIcons = { DrawableRes.img_ico_line1, DrawableRes.img_ico_line2, DrawableRes.img_ico_line3, DrawableRes.img_ico_line4, DrawableRes.img_ico_line5, DrawableRes.img_ico_line6 };
	/**
	 * Colour icons for selection-only rows (type 3), taken in order through colorOffset; three
	 * entries.
	 */
	private int[] lineColors = { DrawableRes.bk_icon_linech_red, DrawableRes.bk_icon_linech_blueb, DrawableRes.bk_icon_linech_green };
	private ViewGroup paramContainer;
	/**
	 * Height in dp of one row slot; the scroll area is sized as (baseHeight + 1) times a row
	 * count, the extra 1 matching the 1dp divider placed before each row.
	 */
	private int baseHeight = 52;
	/**
	 * Gates the frequency bar in the second constructor; it starts false and nothing in this class
	 * sets it, so the bar is hidden and frequencyInner stays null.
	 */
	private boolean showFrequencySelect = false;

	private String title;

	private byte[] orderMap = new byte[] {
			0x0, // 1分K
			0x8,
			0x4, // 5分K
			0x5, // 15分K
			0x6, // 30分K
			0x7, // 60分K
			0x1, // 日K
			0x2, // 周K
			0x3, // 月K
	};
	/**
	 * Holds the frequency buttons when the bar is shown; null otherwise, which makes
	 * clearFrequencySelection do nothing.
	 */
	private LinearLayout frequencyInner;
	/**
	 * Index into paramValues of the values shown; the default button resets that slot. It is -1
	 * with the first constructor and 0 with the second.
	 */
	private int frequencyIndex = -1;

	/**
	 * Builds the dialog without parameter values: only the header row with its "no setting" text
	 * and one divider are shown, and confirm only closes the popup.
	 */
	public DiagramParamDialog(Context context, ItemListener listener,
			int diagramType, int position, TechSettings.TechFormula formula,
			TechSettings paramSpec, String paramTitle, String paramKey,
			String title) {
		this.context = context;
		this.listener = listener;
		this.diagramType = diagramType;
		this.paramSpec = paramSpec;

		// Wrapped in one-element arrays so confirm can use the same loop as for several
		// parameters.
		this.paramTitles = new String[] { paramTitle };
		this.paramKeys = new String[] { paramKey };
		this.title = title;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated with a null parent, so the layout gets no parent layout params until the
		// PopupWindow hosts it.
		dialogView = inflater.inflate(
				LayoutRes.popwindow_tech_diagram_layer_param_v2, null);
		// Only cancel and confirm are wired here; this variant has no frequency buttons and no
		// default button.
		dialogView.findViewById(ViewIds.dialog_button_cancel).setOnClickListener(
				this);
		dialogView.findViewById(ViewIds.dialog_button_confirm)
				.setOnClickListener(this);

		// A diagram type of 6 takes the main-diagram title text; any other type takes the
		// sub-diagram title.
		String settingTitle;
		if (diagramType == 6) {
			settingTitle = props.getProperty("MAIN_DIAGRAM_VALUE_SETTING");
		} else {
			settingTitle = props.getProperty("SUB_DIAGRAM_VALUE_SETTING");
		}

		// Title height and font size are scaled from 40 and 16, and the text is fitted into half
		// the screen width.
		dialogView.findViewById(ViewIds.title).getLayoutParams().height = (int) DisplayUtil
				.scaleSize(context, 40);
		DisplayUtil.fitText(
				(TextView) dialogView.findViewById(ViewIds.title),
				settingTitle,
				(int) (DisplayUtil.getScreenWidth(context) / 2.0F),
				(int) DisplayUtil.scaleSize(context, 16));

		// The frequency bar is always hidden in this variant.
		dialogView.findViewById(ViewIds.frequencySelectLayout).setVisibility(
				View.GONE);
		ScrollView paramScroll = (ScrollView) dialogView
				.findViewById(ViewIds.pnl_param_scroll);
		// Requested orientation 1 is the portrait constant of ActivityInfo, so portrait gets room
		// for seven row slots and landscape for three and a half.
		if (((Activity) this.context).getRequestedOrientation() == 1) { // 判斷使用者手機直向橫
			// Portrait height: (52 + 1) * 7 = 371 dp.
			paramScroll.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(
							this.context, (baseHeight + 1) * 7)));
		} else {
			// Landscape height: (52 + 1) * 3.5 = 185.5, cast to 185 dp.
			paramScroll.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(
							this.context, (int)((baseHeight + 1) * 3.5))));
		}

		paramContainer = (ViewGroup) dialogView.findViewById(ViewIds.pnl_param);
		// With a null Param, buildParamRows adds only the header row and a divider.
		buildParamRows(paramContainer, null);
	}

	/**
	 * Builds the editable dialog for a single Param, listing its values as rows and enabling the
	 * default button and the frequency buttons.
	 */
	public DiagramParamDialog(Context context, ItemListener listener,
			int diagramType, int position, TechSettings.TechFormula formula,
			TechSettings paramSpec, String paramTitle, String paramKey,
			Param paramValue, String title, int diagramIndex) {
		this.context = context;
		this.listener = listener;
		this.diagramType = diagramType;
		this.paramSpec = paramSpec;

		this.paramTitles = new String[] { paramTitle };
		this.paramKeys = new String[] { paramKey };
		// frequencyIndex 0 points the default button at this single value set.
		this.paramValues = new Param[] { paramValue };
		this.frequencyIndex = 0;
		this.title = title;

		this.diagramIndex = diagramIndex;
		// Captured once here; the list-row callback combines it with diagramIndex when loading the
		// paired hold-ratio parameter.
		chartKey = ChartKey.getKey();
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		dialogView = inflater.inflate(
				LayoutRes.popwindow_tech_diagram_layer_param_v2, null);
		dialogView.findViewById(ViewIds.dialog_button_cancel).setOnClickListener(
				this);
		dialogView.findViewById(ViewIds.dialog_button_confirm)
				.setOnClickListener(this);

		// All eight frequency buttons are routed to onClick, which maps each one to a fixed slot
		// of paramValues.
		dialogView.findViewById(ViewIds.frequency_minute_1).setOnClickListener(
				this);
		dialogView.findViewById(ViewIds.frequency_minute_5).setOnClickListener(
				this);
		dialogView.findViewById(ViewIds.frequency_minute_15).setOnClickListener(
				this);
		dialogView.findViewById(ViewIds.frequency_minute_30).setOnClickListener(
				this);
		dialogView.findViewById(ViewIds.frequency_minute_60).setOnClickListener(
				this);
		dialogView.findViewById(ViewIds.frequency_day).setOnClickListener(this);
		dialogView.findViewById(ViewIds.frequency_week).setOnClickListener(this);
		dialogView.findViewById(ViewIds.frequency_month).setOnClickListener(this);

		String settingTitle;
		if (diagramType == 6) {
			settingTitle = props.getProperty("MAIN_DIAGRAM_VALUE_SETTING");
		} else {
			settingTitle = props.getProperty("SUB_DIAGRAM_VALUE_SETTING");
		}

		dialogView.findViewById(ViewIds.title).getLayoutParams().height = (int) DisplayUtil
				.scaleSize(context, 40);
		DisplayUtil.fitText(
				(TextView) dialogView.findViewById(ViewIds.title),
				settingTitle,
				(int) (DisplayUtil.getScreenWidth(context) / 2.0F),
				(int) DisplayUtil.scaleSize(context, 16));
		// When the bar is shown it is sized from 36 and its inner layout gets scaled margins and
		// 2dp padding.
		if (showFrequencySelect) {
			dialogView.findViewById(ViewIds.frequencySelectLayout)
					.getLayoutParams().height = (int) DisplayUtil.scaleSize(
					context, 36);
			dialogView.findViewById(ViewIds.frequencySelectLayout)
					.setVisibility(View.VISIBLE);

			frequencyInner = (LinearLayout) dialogView
					.findViewById(ViewIds.frequencySelectInnerLayout);
			LinearLayout.LayoutParams innerParams = (LinearLayout.LayoutParams) frequencyInner
					.getLayoutParams();
			innerParams.rightMargin = (int) DisplayUtil.scaleSize(context, 6);
			innerParams.leftMargin = (int) DisplayUtil.scaleSize(context, 6);
			innerParams.topMargin = (int) DisplayUtil.scaleSize(context, 4);
			innerParams.bottomMargin = (int) DisplayUtil.scaleSize(context, 4);
			frequencyInner.setPadding(DisplayUtil.dpToPx(context, 2),
					DisplayUtil.dpToPx(context, 2),
					DisplayUtil.dpToPx(context, 2),
					DisplayUtil.dpToPx(context, 2));

			// Every child of the inner layout is cast to TextView, so the bar may hold only
			// text-based buttons; each is given a 10-unit scaled font and a 24dp width.
			for (int i = 0; i < frequencyInner.getChildCount(); i++) {
				((TextView) frequencyInner.getChildAt(i)).setTextSize(
						TypedValue.COMPLEX_UNIT_PX,
						DisplayUtil.scaleSize(context, 10));
				frequencyInner.getChildAt(i).getLayoutParams().width = DisplayUtil
						.dpToPx(context, 24);
			}
		} else {
			dialogView.findViewById(ViewIds.frequencySelectLayout).setVisibility(
					View.GONE);
		}

		ScrollView paramScroll = (ScrollView) dialogView
				.findViewById(ViewIds.pnl_param_scroll);
		// Portrait uses 70% of the screen height here instead of the fixed seven-row height of the
		// first constructor.
		if (((Activity) this.context).getRequestedOrientation() == 1) { // 判斷使用者手機直向橫

			paramScroll
					.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							(int) (DisplayUtil.getScreenHeight(context) * 0.7)));
		} else {
			// Landscape keeps the same 185 dp height as the first constructor.
			paramScroll.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					DisplayUtil.dpToPx(this.context, (int)((baseHeight + 1) * 3.5))));
		}

		paramContainer = (ViewGroup) dialogView.findViewById(ViewIds.pnl_param);
		// Builds the header, which shows the default button because the Param is not null,
		// followed by one row per value.
		buildParamRows(paramContainer, paramValue);
	}

	/**
	 * The height argument is not used; the popup always wraps its content height, and only the
	 * width is taken from the caller.
	 */
	public void showPopup(View parent, int width, int height) {
		// A guard for an uninflated view; both constructors inflate dialogView, so it holds for
		// any instance built by them.
		if (dialogView == null) {
			throw new IllegalStateException(
					"setContentView was not called with a view to display.");
		}
		((Activity) context).getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// A new PopupWindow on each call; dismissPopup nulls the field afterwards, so a later call
		// builds another one.
		popup = new PopupWindow(context);
		popup.setContentView(dialogView);
		popup.setWidth(width);
		popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// Focusable so the edit boxes inside can get keyboard input; the activity window and the
		// popup both use ADJUST_PAN so the keyboard pans the view instead of resizing it.
		popup.setFocusable(true);
		popup.setTouchable(true);
		popup.setOutsideTouchable(true);
		// Routes touches to onTouch, which closes the popup on ACTION_OUTSIDE; setOutsideTouchable
		// is what lets those outside events arrive.
		popup.setTouchInterceptor(this);
		popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// Centred over the window that holds parent, with no offset.
		popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	/**
	 * Closes the dialog; every button path in onClick ends here except the default, toggle and
	 * frequency buttons.
	 */
	private void dismissPopup() {
		if (contentView != null) {
			contentView.setVisibility(View.GONE);
			((ViewGroup) contentView.findViewById(ViewIds.pnl_popup_content))
					.removeAllViews();
		} else {
			((Activity) context).getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
			if (popup != null) {
				popup.dismiss();
			}
		}
		// Cleared on both branches so a repeated dismiss is a no-op apart from the soft-input mode
		// reset.
		popup = null;
		contentView = null;
	}

	/**
	 * Rebuilds the entire parameter list for param: the header row, then for each value a 1dp
	 * divider followed by a row chosen by getInputType(i). It is called again after a reset and
	 * after a frequency switch, so it must start from an empty root. Row widgets get the Param and
	 * the value index as tags, which later callbacks read to write values back.
	 */
	private void buildParamRows(ViewGroup root, Param param_array) {
		// Clearing first lets a rebuild, such as after the default button or a frequency switch,
		// replace the old rows instead of adding to them.
		root.removeAllViews();
		Param param = param_array;
		// Shared by rows of types 0, 1, 2, 3 and 6; cases 4 and 5 reassign it to wrap-content, so
		// rows of those types that come later in the same pass use the wrap-content params.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams rparams;
		params.setMargins(5, 5, 5, 5);

		// Header row: a 120dp title on the left and, on the right, either the "no setting" text
		// (null param) or the default button.
		View row = (RelativeLayout) inflater.inflate(
				LayoutRes.tech_diagram_setting_param_title_and_defalut, null);
		TextView titleText = (TextView) row.findViewById(ViewIds.title);
		rparams = new RelativeLayout.LayoutParams(
				DisplayUtil.dpToPx(context, 120),
				DisplayUtil.dpToPx(context, 32));
		rparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		titleText.setLayoutParams(rparams);
		titleText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		titleText.setSingleLine(true);
		// A null title is shown as an empty string.
		DisplayUtil.setTextStyled(titleText, title != null ? title : "",
				DisplayUtil.dpToPx(context, 120),
				DisplayUtil.dpToPx(context, 16), Color.BLACK);

		TextView txtNoSetting = (TextView) row
				.findViewById(ViewIds.text_no_setting);
		TextView btnDefault = (TextView) row.findViewById(ViewIds.btn_default);
		// Without values there is nothing to reset, so the default button is hidden and the "no
		// setting" text takes its place.
		if (param == null) {
			btnDefault.setVisibility(View.GONE);
			rparams = new RelativeLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					DisplayUtil.dpToPx(context, 32));
			rparams.setMargins(DisplayUtil.dpToPx(context, 10), 0,
					DisplayUtil.dpToPx(context, 10), 0);
			rparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			txtNoSetting.setLayoutParams(rparams);
			txtNoSetting.setGravity(Gravity.CENTER);
			txtNoSetting.setSingleLine(true);
			float textSizeDefault = DisplayUtil.scaleSize(context, 16);
			txtNoSetting.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					textSizeDefault);
		} else {
			txtNoSetting.setVisibility(View.GONE);
			rparams = new RelativeLayout.LayoutParams(
					DisplayUtil.dpToPx(context, 80),
					DisplayUtil.dpToPx(context, 32));
			rparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			btnDefault.setLayoutParams(rparams);
			btnDefault.setGravity(Gravity.CENTER);
			btnDefault.setSingleLine(true);
			float textSizeDefault = DisplayUtil.scaleSize(context, 16);
			btnDefault.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeDefault);
			// The click is handled in onClick under btn_default, which resets
			// paramValues[frequencyIndex] and rebuilds.
			btnDefault.setOnClickListener(this);
		}
		root.addView(row, params);

		if (param != null) {
			// lineOffset counts icon rows of types 1, 2 and 6, and colorOffset counts type 3 rows,
			// so icons are handed out in the order the rows appear.
			int lineOffset = 0;
			int colorOffset = 0;
			int count = param.getParamCount();
			for (int i = 0; i < count; i++) {
				View divider = new View(context);
				divider.setBackgroundResource(DrawableRes.shp_divider_line_v2);
				root.addView(divider, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						DisplayUtil.dpToPx(context, 1)));
				int inputType = param.getInputType(i);
				// Support is decided per value from the Param's minimum index and that value's
				// offset; an unsupported value is drawn greyed with the message from
				// ChartParamUtil.
				int indicatorIndex = param.getMinIndex();
				int paramIndex = param.getValueOffset(i);
				boolean isSupported = ChartParamUtil.isPeriodSupported(
						indicatorIndex, paramIndex);
				String unSupportedMessage = ChartParamUtil
						.getPeriodNotSupportMessage(paramIndex, props);
				// Types 0 to 6 pick the row layout; every case leaves the new row in row for the
				// toggle-icon step after the switch.
				switch (inputType) {
				case 0: // radio options
					row = (LinearLayout) inflater.inflate(
							LayoutRes.tech_diagram_setting_row_option_v2, null);

					RadioGroup rg = (RadioGroup) row
							.findViewById(ViewIds.rgp_param_value);

					String[] items = param.getChoices(i);
					// The stored value text is the index of the chosen option, so it must parse as
					// an integer or parseInt throws; a value outside 0..items.length-1 leaves no
					// button checked.
					int selection = Integer.parseInt(param.getValueText(i));
					Resources resources = context.getResources();
					for (int j = 0; j < items.length; j++) {
						RadioButton rb = new RadioButton(context);
						// The standard radio circle is removed; a 28dp drawable on the left marks
						// the selection instead.
						rb.setButtonDrawable(null);
						Drawable accept = resources
								.getDrawable(DrawableRes.slt_ico_select_accept_v2_dot);
						accept.setBounds(0, 0,
								DisplayUtil.dpToPx(context, 28),
								DisplayUtil.dpToPx(context, 28));
						rb.setCompoundDrawables(accept, null, null, null);
						rb.setCompoundDrawablePadding(DisplayUtil.dpToPx(
								context, 1));
						rb.setTag(j);
						// Button ids equal their position j, and onCheckedChanged maps the checked
						// id back to a child index.
						rb.setId(j);
						RadioGroup.LayoutParams rbParams = new RadioGroup.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								DisplayUtil.dpToPx(context, 32), 1);
						rbParams.setMargins(DisplayUtil.dpToPx(context, 10), 0,
								DisplayUtil.dpToPx(context, 10), 0);
						rb.setLayoutParams(rbParams);
						rb.setGravity(Gravity.CENTER);
						rb.setSingleLine(true);
						DisplayUtil.setTextStyled(rb, items[j],
								DisplayUtil.dpToPx(context, 75),
								DisplayUtil.dpToPx(context, 16), Color.BLACK);
						rg.addView(rb);
						if (j == selection) {
							rb.setChecked(true);
						}
					}

					// The listener is attached only after the initial setChecked, so building the
					// row does not fire onCheckedChanged and rewrite the value.
					rg.setTag(ViewIds.param_data, param);
					rg.setTag(ViewIds.param_index, i);
					rg.setOnCheckedChangeListener(this);
					root.addView(row, params);
					break;

				case 1: // integer input
					LinearLayout layout_edit_param_int_v2 = (LinearLayout) inflater.inflate(
							LayoutRes.tech_diagram_setting_row_integer, null);
					
					TextView tv_setting_name = (TextView) layout_edit_param_int_v2.findViewById(ViewIds.txt_param_name);
					// Editable values, which also show the toggle icon set up after the switch,
					// get an 80dp label; the others get 105dp.
					if(param.isEditable(i)){
						tv_setting_name.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context,80),DisplayUtil.dpToPx(context,30)));
					}else{
						tv_setting_name.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context,105),DisplayUtil.dpToPx(context,30)));
					}
					tv_setting_name.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
					DisplayUtil.setTextStyled(tv_setting_name, param.getValueName(i),
							DisplayUtil.dpToPx(context, 75),
							DisplayUtil.dpToPx(context, 16), Color.BLACK);
					
					//設定線圖ICON
					if (param.getSteps() != null) {
						((ImageView) layout_edit_param_int_v2.findViewById(ViewIds.img_line))
								.setImageResource(param.getSteps()[lineOffset]);
					} else {
						((ImageView) layout_edit_param_int_v2.findViewById(ViewIds.img_line))
								.setImageResource(lineIcons[lineOffset]);
					}
					// Moves to the next icon for the next line row; with getSteps() null, a
					// seventh line row would index past the six lineIcons.
					lineOffset++;
					
					layout_edit_param_int_v2.findViewById(ViewIds.img_line).setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 25), DisplayUtil.dpToPx(context, 25)));
					DratetoEditText edt_param_value = (DratetoEditText) layout_edit_param_int_v2.findViewById(ViewIds.edt_param_value);
					LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context,80),LinearLayout.LayoutParams.MATCH_PARENT);
					editParams.setMargins(0, 0, 0, 0);
					edt_param_value.setLayoutParams(editParams);
					edt_param_value.setTag(ViewIds.param_data, param);//存入param物件
					edt_param_value.setTag(ViewIds.param_index, i);//存索引編號
					// The value is written back to the Param whenever focus changes, so unfocusing
					// the box, including through confirm's clearFocus, saves the typed text.
					edt_param_value.setOnFocusChangeListener(editListener);
					edt_param_value.setBackgroundColor(0xffaaaaaa);
					DisplayUtil.setTextStyled(edt_param_value, param.getValueText(i),
							DisplayUtil.dpToPx(context, 75),
							DisplayUtil.dpToPx(context, 14), Color.BLACK);
					
					// On this one device model the box also uses onTouch, which acts only on
					// ACTION_OUTSIDE and otherwise returns false so the touch still reaches the
					// box.
					if (Build.MODEL.equalsIgnoreCase("GT-P1010")) {
						edt_param_value.setOnTouchListener(this);
					}
					// Unsupported values keep their label at 0.2 alpha and the icon at alpha 55 of
					// 255, hide the edit box and show the unsupported message in its place.
					if (isSupported) {
						tv_setting_name.setAlpha(1.0f);
						//設定支援的時候圖案的透明度
						((ImageView)layout_edit_param_int_v2.findViewById(ViewIds.img_line)).setImageAlpha(255);
						edt_param_value.setVisibility(View.VISIBLE);
						layout_edit_param_int_v2.findViewById(ViewIds.txt_param_not_support).setVisibility(View.GONE);
					} else {
						tv_setting_name.setAlpha(0.2f);
						//設定不支援的時候圖案的透明度
						((ImageView)layout_edit_param_int_v2.findViewById(ViewIds.img_line)).setImageAlpha(55);
						edt_param_value.setVisibility(View.GONE);
						layout_edit_param_int_v2.findViewById(ViewIds.txt_param_not_support).setVisibility(View.GONE);
						
						TextView tv_other = (TextView)layout_edit_param_int_v2.findViewById(ViewIds.txt_param_not_support);
						tv_other.setVisibility(View.VISIBLE);
						tv_other.setTextSize(TypedValue.COMPLEX_UNIT_PX,DisplayUtil.scaleSize(context, 12));
						tv_other.setText(unSupportedMessage);
					}
					
					root.addView(layout_edit_param_int_v2, params);
					row = layout_edit_param_int_v2;
					break;

				// Same layout as the integer row except for the watcher that caps the input at two
				// decimal places.
				case 2: // decimal input
					LinearLayout layout_edit_param_float_v2 = (LinearLayout) inflater.inflate(
							LayoutRes.tech_diagram_setting_row_float, null);
					
					TextView tv_setting_name_float = (TextView) layout_edit_param_float_v2.findViewById(ViewIds.txt_param_name);
					if(param.isEditable(i)){
						tv_setting_name_float.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context,80),DisplayUtil.dpToPx(context,30)));
					}else{
						tv_setting_name_float.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context,105),DisplayUtil.dpToPx(context,30)));
					}
					tv_setting_name_float.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
					DisplayUtil.setTextStyled(tv_setting_name_float, param.getValueName(i),
							DisplayUtil.dpToPx(context, 75),
							DisplayUtil.dpToPx(context, 16), Color.BLACK);
					
					if (param.getSteps() != null) {
						((ImageView) layout_edit_param_float_v2.findViewById(ViewIds.img_line))
								.setImageResource(param.getSteps()[lineOffset]);
					} else {
						((ImageView) layout_edit_param_float_v2.findViewById(ViewIds.img_line))
								.setImageResource(lineIcons[lineOffset]);
					}
					lineOffset++;
					
				
					layout_edit_param_float_v2.findViewById(ViewIds.img_line).setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 25), DisplayUtil.dpToPx(context, 25)));
					EditText edt_param_value_float = (EditText) layout_edit_param_float_v2.findViewById(ViewIds.edt_param_value);
					edt_param_value_float.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context,80),LinearLayout.LayoutParams.MATCH_PARENT));
					// The initial text is set before the watcher is added, so a stored value with
					// more decimals is shown untrimmed.
					DisplayUtil.setTextStyled(edt_param_value_float, param.getValueText(i),
							DisplayUtil.dpToPx(context, 75),
							DisplayUtil.dpToPx(context, 14), Color.BLACK);
					edt_param_value_float.setTag(ViewIds.param_data, param);//存入param物件
					edt_param_value_float.setTag(ViewIds.param_index, i);//存索引編號
					edt_param_value_float.setOnFocusChangeListener(editListener);
					edt_param_value_float.setBackgroundColor(0xffaaaaaa);
					if (Build.MODEL.equalsIgnoreCase("GT-P1010")) {
						edt_param_value_float.setOnTouchListener(this);
					}
					edt_param_value_float.addTextChangedListener(new TextWatcher() {
					    @Override
					    public void onTextChanged(CharSequence s, int start, int before, int count) {  }
					    @Override
					    public void beforeTextChanged(CharSequence s, int start, int count, int after) {   }
					    @Override
					    public void afterTextChanged(Editable s) {

					        String temp = s.toString();
					        // Trims anything beyond two digits after the first dot: "3.14159" has
					        // its dot at 1 and length 7, 7 - 1 = 6 > 3, so it becomes substring(0,
					        // 4) = "3.14". Rewriting s calls this method again, but then 4 - 1 = 3
					        // is not > 3, so it stops.
					        if (temp.indexOf(".") > -1 && temp.length() - temp.indexOf(".") > 3) {
					        	temp = temp.substring(0, temp.indexOf(".") + 3);
					            s.clear();
					            s.append(temp);
					            // The toast text says a parameter allows at most two decimal
					            // places.
					            ToastUtil.showToast(context, "參數小數點最多兩位");
					        }
					    }
					});
					
					if (isSupported) {
						tv_setting_name_float.setAlpha(1.0f);
						//設定支援的時候圖案的透明度
						((ImageView)layout_edit_param_float_v2.findViewById(ViewIds.img_line)).setImageAlpha(255);
						edt_param_value_float.setVisibility(View.VISIBLE);
						layout_edit_param_float_v2.findViewById(ViewIds.txt_param_not_support).setVisibility(View.GONE);
					} else {
						tv_setting_name_float.setAlpha(0.2f);
						//設定不支援的時候圖案的透明度
						((ImageView)layout_edit_param_float_v2.findViewById(ViewIds.img_line)).setImageAlpha(55);
						edt_param_value_float.setVisibility(View.GONE);
						layout_edit_param_float_v2.findViewById(ViewIds.txt_param_not_support).setVisibility(View.GONE);
						
						TextView tv_other = (TextView)layout_edit_param_float_v2.findViewById(ViewIds.txt_param_not_support);
						tv_other.setVisibility(View.VISIBLE);
						tv_other.setTextSize(TypedValue.COMPLEX_UNIT_PX,DisplayUtil.scaleSize(context, 12));
						tv_other.setText(unSupportedMessage);
					}
					
					root.addView(layout_edit_param_float_v2, params);
					row = layout_edit_param_float_v2;
					break;

				// Selection-only row: a colour icon from lineColors, a name and a support label,
				// with no input widget.
				case 3: // selection only
					LinearLayout select_only_row = (LinearLayout) inflater.inflate(
							LayoutRes.tech_diagram_row_setting_select_only_v2, null);
					TextView tv_value_name = (TextView)select_only_row.findViewById(ViewIds.txt_param_name);
					((ImageView) select_only_row.findViewById(ViewIds.img_line))
							.setImageResource(lineColors[colorOffset++]);
					
					// Same label width rule as the other rows: 80dp when editable, 105dp
					// otherwise.
					if(param.isEditable(i)){
						tv_value_name.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context,80),DisplayUtil.dpToPx(context,30)));
					}else{
						tv_value_name.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context,105),DisplayUtil.dpToPx(context,30)));
					}
					tv_value_name.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
					DisplayUtil.setTextStyled(tv_value_name, param.getValueName(i),
							DisplayUtil.dpToPx(context, 75),
							DisplayUtil.dpToPx(context, 16), Color.BLACK);
					TextView tv_support = (TextView)select_only_row.findViewById(ViewIds.txt_support);
					tv_support.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context,60),DisplayUtil.dpToPx(context,30)));
					tv_support.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
					
					// Here only a minimum index of 1 counts as supported, and it replaces the
					// period check above; that result also decides below whether the toggle icon
					// gets a click listener.
					int type = param.getMinIndex();
					if (type == 1) {
						tv_support.setText("");
						isSupported = true;
					} else {
						// The label text says only daily data is supported, and the first three
						// children of the row are dimmed to 0.3 alpha.
						DisplayUtil.setTextStyled(tv_support, "僅支援日", DisplayUtil.dpToPx(context,60),
								DisplayUtil.dpToPx(context, 14), Color.BLACK);
						for (int card = 0; card < 3; card++) {
							select_only_row.getChildAt(card).setAlpha(0.3f);
						}
						isSupported = false;
					}
					
					root.addView(select_only_row, params);
					row = select_only_row;
					break;
					
				// List-picker row: the value name is split into text around a "%s" slot, and a
				// button between them opens a selection dialog of the choices.
				case 4: // value picked from a list
					// Reassigns the shared params, so later rows of types 0, 1, 2, 3 and 6 in this
					// pass use these wrap-content params.
					params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params.setMargins(5, 5, 5, 5);
					LinearLayout selectRow = (LinearLayout) LayoutInflater.from(context).inflate(
							LayoutRes.tech_diagram_setting_row_select_from_list_gray, null);
					String titleName = param.getValueName(i);
					// "A%sB" gives ["A", "B"]; a name without "%s" gives one element, so the
					// second label stays empty.
					String[] title = titleName.split("%s");

					TextView paramName1 = (TextView) selectRow.findViewById(ViewIds.txt_param_name);
					paramName1.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaleSize(context, 12));
					paramName1.setText(title[0]);
					TextView paramName2 = (TextView) selectRow.findViewById(ViewIds.txt_param_name2);
					paramName2.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaleSize(context, 12));
					if (title.length > 1) {
						paramName2.setText(title[1]);
					}

					final String[] choices = param.getChoices(i);
					Bundle bundle = new Bundle();
					bundle.putString("title", MessageProperties.getMessages().getProperty("SELECT_LIST_TITLE", ""));
					bundle.putStringArray("menu", choices);
					
					Button btnMList = (Button) selectRow.findViewById(ViewIds.edt_param_value);
					// This row always reads and writes value 0 of the Param, whichever index i it
					// belongs to.
					btnMList.setText(param.getValueText(0));
					btnMList.setTag(ViewIds.param_data, param);
					btnMList.setTag(ViewIds.param_index, i);
					// These fields hold the most recently built list row; the item callback reads
					// them when an item is picked, so it acts on whichever list row was built
					// last.
					currentParam = param;
					selectButton = btnMList;
					// The dialog is created once per row build and kept in selectPopup; the
					// button's click listener below shows it.
					selectPopup = DialogHelper.showSelectDialog(context, bundle, true, new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							if(selectPopup != null) {
								selectPopup.dismiss();
								// Stores the chosen text as value 0 and mirrors it on the button.
								currentParam.setValueFromText(0, choices[position]);
								selectButton.setText(choices[position]);
								// Big and small hold-ratio params are kept ordered: picking a big
								// value below the saved small one also moves the small one to the
								// same choice, e.g. big parsed 10 with small parsed 20 sets small
								// to the chosen item.
								if(currentParam instanceof BigPlayerHoldRatioParam) {
									tempParam = null;
									Param temp = new SmallPlayerHoldRatioParam();
									// Loads the partner's saved values under the key
									// "diagramIndex_chartKey", with diagramIndex and chartKey
									// joined by an underscore; tempParam is saved next to the main
									// param on confirm.
									paramSpec.loadChart(temp.getKey(), diagramIndex + "_" + chartKey, temp);
									tempParam = temp;
									int tempIndex = Integer.parseInt(tempParam.getValueText(0));
									if(Integer.parseInt(currentParam.getValueText(0)) < tempIndex) {
										tempParam.setValueFromText(0, choices[position]);
									}
								}else if(currentParam instanceof SmallPlayerHoldRatioParam) {
									tempParam = null;
									Param temp = new BigPlayerHoldRatioParam();
									paramSpec.loadChart(temp.getKey(), diagramIndex + "_" + chartKey, temp);
									tempParam = temp;
									// Mirror case: a small value above the saved big one moves the
									// big one to the same choice.
									if(Integer.parseInt(currentParam.getValueText(0)) > Integer.parseInt(tempParam.getValueText(0))) {
										tempParam.setValueFromText(0, choices[position]);
									}
								}
							}
						}
					});
					
					// Opens the dialog built above; the row itself only shows the current choice.
					btnMList.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							selectPopup.show();							
						}
					});
					
					if (isSupported) {
						paramName1.setAlpha(1.0f);
						paramName2.setVisibility(View.VISIBLE);
						btnMList.setVisibility(View.VISIBLE);
						selectRow.findViewById(ViewIds.txt_param_not_support).setVisibility(
								View.GONE);
					} else {
						paramName1.setAlpha(0.2f);
						// Keeps only the text before the first full-width colon and adds the colon
						// back, so "Name：rest" becomes "Name：".
						paramName1.setText(title[0].split("：")[0] + "：");
						paramName2.setVisibility(View.GONE);
						btnMList.setVisibility(View.GONE);
						TextView notSupportText = (TextView) selectRow
								.findViewById(ViewIds.txt_param_not_support);
						notSupportText.setVisibility(View.VISIBLE);
						notSupportText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
								DisplayUtil.scaleSize(context, 12));
						notSupportText.setText(unSupportedMessage);
					}
					root.addView(selectRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					row = selectRow;
					break;

				// Description-only row: the value name is shown as text, or the unsupported
				// message replaces it.
				case 5: // description only
					params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params.setMargins(5, 5, 5, 5);
					LinearLayout descriptionOnly = (LinearLayout) LayoutInflater
							.from(context)
							.inflate(
									LayoutRes.tech_diagram_setting_row_description_only_gray,
									null);
					String description = param.getValueName(i);

					TextView descText = (TextView) descriptionOnly
							.findViewById(ViewIds.txt_param_description);
					descText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							DisplayUtil.scaleSize(context, 12));
					descText.setText(description);

					if (isSupported) {
						descText.setVisibility(View.VISIBLE);
						descriptionOnly
								.findViewById(ViewIds.txt_param_not_support)
								.setVisibility(View.GONE);
					} else {
						descText.setVisibility(View.GONE);
						TextView notSupportText = (TextView) descriptionOnly
								.findViewById(ViewIds.txt_param_not_support);
						notSupportText.setVisibility(View.VISIBLE);
						notSupportText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
								DisplayUtil.scaleSize(context, 12));
						notSupportText.setText(unSupportedMessage);
					}

					root.addView(descriptionOnly,
							new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT));
					row = descriptionOnly;
					break;
					
				// Line row with icon and name but no input widget; it uses the same icon order and
				// greying as the numeric rows.
				case 6: // line without input
					LinearLayout layout_param_e_line_row_v2 = (LinearLayout) inflater.inflate(
							LayoutRes.tech_diagram_setting_row_empty, null);
					
					
					TextView tv_set_name  = (TextView)layout_param_e_line_row_v2.findViewById(ViewIds.txt_param_name);
					if(param.isEditable(i)){
						tv_set_name.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context,80),DisplayUtil.dpToPx(context,30)));
					}else{
						tv_set_name.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context,105),DisplayUtil.dpToPx(context,30)));
					}
					tv_set_name.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
					DisplayUtil.setTextStyled(tv_set_name, param.getValueName(i),
							DisplayUtil.dpToPx(context, 75),
							DisplayUtil.dpToPx(context, 16), Color.BLACK);
					
					//設定線圖ICON
					if (param.getSteps() != null) {
						((ImageView) layout_param_e_line_row_v2.findViewById(ViewIds.img_line))
								.setImageResource(param.getSteps()[lineOffset]);
					} else {
						((ImageView) layout_param_e_line_row_v2.findViewById(ViewIds.img_line))
								.setImageResource(lineIcons[lineOffset]);
					}
					// Shares lineOffset with the numeric rows, so icons keep counting across types
					// 1, 2 and 6.
					lineOffset++;
					
					layout_param_e_line_row_v2.findViewById(ViewIds.img_line).setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 25), DisplayUtil.dpToPx(context, 25)));
					
					if (isSupported) {
						tv_set_name.setAlpha(1.0f);									
						((ImageView) layout_param_e_line_row_v2.findViewById(ViewIds.img_line)).setImageAlpha(255);												
						layout_param_e_line_row_v2.findViewById(ViewIds.txt_param_not_support).setVisibility(View.GONE);
					} else {
						tv_set_name.setAlpha(0.2f);									
						((ImageView) layout_param_e_line_row_v2.findViewById(ViewIds.img_line)).setImageAlpha(55);												
						layout_param_e_line_row_v2.findViewById(ViewIds.txt_param_not_support).setVisibility(View.GONE);
						
						TextView tv_other = (TextView)layout_param_e_line_row_v2.findViewById(ViewIds.txt_param_not_support);
						tv_other.setVisibility(View.VISIBLE);
						tv_other.setTextSize(TypedValue.COMPLEX_UNIT_PX,DisplayUtil.scaleSize(context, 12));
						tv_other.setText(unSupportedMessage);
					}
					
					root.addView(layout_param_e_line_row_v2, params);
					row = layout_param_e_line_row_v2;
					break;
					
				default:
					row = null;
					break;
				}
				
				// Only row layouts that contain the toggle icon are affected; for editable values
				// it shows whether the value is enabled.
				ImageView imgParamSelect = (ImageView) row.findViewById(ViewIds.img_param_select);
				if (imgParamSelect != null) {
					LinearLayout.LayoutParams iparams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 22), DisplayUtil.dpToPx(context, 22));
					iparams.setMargins(0, 0, DisplayUtil.dpToPx(context, 2), 0);
					imgParamSelect.setLayoutParams(iparams);
					if (param.isEditable(i)) {
						imgParamSelect.setVisibility(View.VISIBLE);
						boolean isParamValid = param.isValid(i);
						// Selected state mirrors isValid(i); onClick under img_param_select flips
						// both.
						imgParamSelect.setSelected(isParamValid);
						// Unsupported values keep the icon visible but unclickable.
						if (isSupported) {
							imgParamSelect.setOnClickListener(this);
						} else {
							imgParamSelect.setOnClickListener(null);
						}
						imgParamSelect.setTag(ViewIds.param_data, param);
						imgParamSelect.setTag(ViewIds.param_index, i);
					} else {
						imgParamSelect.setVisibility(View.GONE);
					}
				}
			}
		}else{
			// Without values, the header is followed by a single divider only.
			View divider = new View(context);
			divider.setBackgroundResource(DrawableRes.shp_divider_line_v2);
			root.addView(divider, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					DisplayUtil.dpToPx(context, 1)));
		}
	}

	/**
	 * Shared by the list-picker rows built in buildParamRows and their item callback; tempParam
	 * stays null unless a hold-ratio pick loaded a partner.
	 */
	private CustomDialog selectPopup;
	private Param currentParam, tempParam;
	private Button selectButton;

	/**
	 * Writes the position of the checked radio button back into the Param as text: picking the
	 * third of three options stores "2".
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		int id = group.getId();
		if (id == ViewIds.rgp_param_value) {
			Param paramValue = (Param) group.getTag(ViewIds.param_data);
			int paramIndex = (Integer) group.getTag(ViewIds.param_index);
			// The group's checked id is turned into a child index; because buttons are added in
			// order with id equal to position, the index matches that id.
			int index = group.indexOfChild(group.findViewById(checkedId));
			paramValue.setValueFromText(paramIndex, String.valueOf(index));
		}
	}

	/**
	 * Central click handler for every button the dialog wires up, chosen by view id.
	 */
	@Override
	public void onClick(View v) {
		final int id = v.getId();

		// This check is separate from the chain below, so a click with this id closes the popup
		// and is then tested against the other ids.
		if (id == ViewIds.pnl_popup_window) {
			dismissPopup();
		}

		// Close, extend, shrink and revert all close the popup; the last three then report codes
		// 1, 2 and 3 to the listener.
		if (id == ViewIds.btn_close) {
			dismissPopup();
		} else if (id == ViewIds.btn_extend) {
			dismissPopup();
			listener.onSelectionChanged(diagramType, 1);
		} else if (id == ViewIds.btn_shrink) {
			dismissPopup();
			listener.onSelectionChanged(diagramType, 2);
		} else if (id == ViewIds.btn_revert) {
			dismissPopup();
			listener.onSelectionChanged(diagramType, 3);
		} else if (id == ViewIds.btn_default) {
			// 把游標focus到其他控件，讓使用者引導編輯框value更新
			v.requestFocus();

			// Resets the values shown (slot frequencyIndex) to their defaults and rebuilds the
			// rows so the widgets show the new values.
			paramValues[frequencyIndex].resetToDefaults();
			buildParamRows(paramContainer, paramValues[frequencyIndex]);
			dialogView.invalidate();
			
			paramValues[frequencyIndex].resetToDefaults();
			buildParamRows(paramContainer, paramValues[frequencyIndex]);
			dialogView.invalidate();
		} else if (id == ViewIds.dialog_button_confirm) {
			// Clearing focus fires onFocusChange on an edit box still being typed in, so its text
			// is stored in the Param before saving.
			View focusedView = dialogView.findFocus();
			if (focusedView != null) {
				focusedView.clearFocus();
			}
			if (paramValues != null) {
				// Saves each value set under its title and key.
				for (int i = 0; i < paramValues.length; i++) {
					paramSpec.saveChart(paramTitles[i], paramKeys[i],
							paramValues[i]);
				}
				// The partner loaded by a hold-ratio pick is saved under its own key together with
				// the single param key.
				if (tempParam != null && paramKeys.length == 1 && paramValues.length == 1) {
					String key = tempParam.getKey();
					paramSpec.saveChart(key, paramKeys[0], tempParam);
				}
				
				// Flush then commit; the listener gets code 0 only after the prefs are committed.
				paramSpec.flushPrefs();
				paramSpec.commitPrefs();
				if (listener != null) {
					listener.onSelectionChanged(diagramType, 0);
				}
			}
			// The popup closes whether or not anything was saved.
			dismissPopup();
		} else if (id == ViewIds.dialog_button_cancel) {
			dismissPopup();
		} else if (id == ViewIds.img_param_select) {
			// Flips the enabled state of one value: a valid value becomes disabled and the icon
			// deselected, and the reverse.
			Param p = (Param) v.getTag(ViewIds.param_data);
			int paramIndex = (Integer) v.getTag(ViewIds.param_index);
			boolean isParamValid = !p.isValid(paramIndex);
			p.setEnabledAt(paramIndex, isParamValid);
			v.setSelected(isParamValid);
		} else if (id == ViewIds.frequency_minute_1) {
			// Each frequency button deselects the others, selects itself, records its slot and
			// rebuilds the rows; the slots used are 0, 2, 3, 4, 5, 6, 7 and 8, with slot 1 never
			// chosen here.
			clearFrequencySelection();
			v.setSelected(true);
			frequencyIndex = 0;
			buildParamRows(paramContainer, paramValues[0]);
		} else if (id == ViewIds.frequency_minute_5) {
			clearFrequencySelection();
			v.setSelected(true);
			frequencyIndex = 2;
			buildParamRows(paramContainer, paramValues[2]);
		} else if (id == ViewIds.frequency_minute_15) {
			clearFrequencySelection();
			v.setSelected(true);
			frequencyIndex = 3;
			buildParamRows(paramContainer, paramValues[3]);
		} else if (id == ViewIds.frequency_minute_30) {
			clearFrequencySelection();
			v.setSelected(true);
			frequencyIndex = 4;
			buildParamRows(paramContainer, paramValues[4]);
		} else if (id == ViewIds.frequency_minute_60) {
			clearFrequencySelection();
			v.setSelected(true);
			frequencyIndex = 5;
			buildParamRows(paramContainer, paramValues[5]);
		} else if (id == ViewIds.frequency_day) {
			clearFrequencySelection();
			v.setSelected(true);
			frequencyIndex = 6;
			buildParamRows(paramContainer, paramValues[6]);
		} else if (id == ViewIds.frequency_week) {
			clearFrequencySelection();
			v.setSelected(true);
			frequencyIndex = 7;
			buildParamRows(paramContainer, paramValues[7]);
		} else if (id == ViewIds.frequency_month) {
			clearFrequencySelection();
			v.setSelected(true);
			frequencyIndex = 8;
			buildParamRows(paramContainer, paramValues[8]);
		}
	}

	/**
	 * Deselects every frequency button; does nothing when the bar was never set up.
	 */
	private void clearFrequencySelection() {
		if (frequencyInner != null) {
			for (int i = 0; i < frequencyInner.getChildCount(); i++) {
				frequencyInner.getChildAt(i).setSelected(false);
			}
		}
	}

	/**
	 * Copies edit-box text back into the Param named by the box's tags; it is registered here only
	 * as a focus listener.
	 */
	public class ParamEditListener implements OnEditorActionListener,
			OnFocusChangeListener {
		/**
		 * The view must carry param_index and param_data tags and be a TextView; buildParamRows
		 * sets both tags on every box that uses this listener.
		 */
		public void saveValue(View v) {
			int paramIndex = (Integer) v.getTag(ViewIds.param_index);
			Param p = (Param) v.getTag(ViewIds.param_data);
			p.setValueFromText(paramIndex, ((TextView) v).getText().toString());
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			final int id = v.getId();
			if (id == ViewIds.edt_param_value) {
				saveValue(v);
			}
			// Returning true marks the editor action as handled.
			return true;
		}

		/**
		 * Saves on both gaining and losing focus, since hasFocus is not checked; losing focus is
		 * what stores the final text.
		 */
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			final int id = v.getId();
			if (id == ViewIds.edt_param_value) {
				saveValue(v);
			}
		}
	}

	/**
	 * Popup touch interceptor, dismisses the popup when the user touches outside of it
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Installed as the popup's touch interceptor and, on one device model, on the edit boxes
		// too.
		int action = event.getAction();
		if (action == android.view.MotionEvent.ACTION_OUTSIDE) {
			dismissPopup();
			return true;
		}
		// Any other event returns false so normal handling of the touch continues.
		return false;
	}
}
