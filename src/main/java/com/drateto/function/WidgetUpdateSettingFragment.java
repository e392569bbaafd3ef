/*
 * Lets the user choose whether the widget refreshes manually or automatically and, in automatic
 * mode, how many seconds apart. loadSettings reads the two stored values in onCreate, and
 * onCreateView builds the action bar and a form in code from them. Spinner and text listeners set
 * settingsModified when the user changes something. Saving, from the right button or the
 * back-confirmation dialog, goes through saveSettings, which checks the 10 to 120 second range in
 * automatic mode and stores the period in milliseconds. Dialogs are raised by posting messages to
 * messageHandler.
 */
package com.drateto.function;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.dialog.DialogHelper;
import app.navigation.StockAppUtils;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SqliteCacheUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoEditText;

public class WidgetUpdateSettingFragment extends BaseStockFragment {
       
	private final String TAG = "WidgetUpdateSetting";

	private final boolean showExtraOptions = false;
	private View actionBarView = null;
	private DratetoEditText refreshRateInput;	
	private LinearLayout cycleLayout;

	private ProgressDialog progressDialog = null;

	private TextView titleView;
	private Button leftButton;
	private Button rightButton;

	/**
	 * Set by any spinner change or text edit after setup and cleared only by a successful save;
	 * the back button asks for confirmation while it is true.
	 */
	private boolean settingsModified;
	/**
	 * False until the spinner's first onItemSelected callback, which the listener treats as setup
	 * rather than a user change.
	 */
	private boolean spinnerInitialized;
	private boolean manualRefresh = true;

	/**
	 * Period in seconds as shown in the input field; storage holds it in milliseconds.
	 */
	private int refreshSeconds = 30;

	/**
	 * MSG_TOAST shows a message dialog, not a toast; MSG_CONFIRM shows the save-and-leave
	 * confirmation.
	 */
	private final int MSG_TOAST = 0;
	private final int MSG_CONFIRM = 2;

	private Handler messageHandler = new Handler(new Handler.Callback() {
		@SuppressWarnings("deprecation")
		@Override
		public boolean handleMessage(Message msg) {
			boolean result = true;
			switch (msg.what) {
			case MSG_TOAST:
				// A null obj shows an empty message.
				DialogHelper.createMessageDialog(activity, (null == msg.obj) ? "" : msg.obj.toString()).show();
				break;
			case MSG_CONFIRM:
				// Confirming saves and then leaves the screen. If the entered period is out of
				// range, saveSettings only posts an error dialog and the screen stays open.
				DialogHelper.createConfirmDialog(activity, android.R.drawable.ic_dialog_alert,
						layoutProperties.getProperty("MSG_NOTIFICATION", ""),
						null == msg.obj ? "" : msg.obj.toString(),
						layoutProperties.getProperty("CONFIRM", ""),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								saveSettings();
								if (!settingsModified) {
									activity.onBackPressed();
								}
							}
						}, layoutProperties.getProperty("CANCEL", ""),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								// Cancel only closes the dialog; the screen stays open and
								// settingsModified stays set.
								dialog.dismiss();
							}
						}).show();

				break;
			default:
				// Returning false lets the Handler's own handleMessage see unknown codes.
				result = false;
				break;
			}

			return result;
		}
	});

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Loaded in onAttach so layoutProperties is ready before onCreateView and the handlers
		// read labels from it.
		layoutProperties = AppConfigHelper.getMessages(activity);
		stringProperties = AppConfigHelper.getConfig(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs before onCreateView, so refreshSeconds and manualRefresh are set when the form is
		// built from them.
		loadSettings();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		int index = CommonInfo.stockIndex;

		switch (index) {
		// Both layouts must contain views tagged BtnLeft, BtnRight and Text, since all three are
		// looked up by tag below.
		case 3:
			actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v3, container,
					false);
			break;
		default:
			actionBarView = inflater.inflate(LayoutRes.actionbar_normal, container,
					false);
		}
		
		leftButton = (Button) actionBarView
				.findViewWithTag("BtnLeft");
		leftButton.setText(layoutProperties.getProperty("BACK", ""));
		leftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With unsaved changes the screen posts a confirmation instead of leaving at once.
				if (settingsModified) {
					Message message = new Message();
					message.what = MSG_CONFIRM;
					message.obj = layoutProperties.getProperty("CONFIRM_ADD_CUSTOMER", "");
					messageHandler.sendMessage(message);
				} else {
					activity.onBackPressed();
				}				
			}
		});

		rightButton = (Button) actionBarView
				.findViewWithTag("BtnRight");
		rightButton.setText(layoutProperties.getProperty("SAVE", ""));
		rightButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Saving here keeps the screen open; only the confirm-dialog path leaves after a
				// save.
				saveSettings();
			}
		});		

		titleView = (TextView) actionBarView
				.findViewWithTag("Text");
		titleView.setTextColor(Color.WHITE);		
		titleView.setText(layoutProperties.getProperty("WIDGET_UPDATE_SETTING_TITLE", ""));

		// Shows only the custom view and removes the home icon and the background from the action
		// bar.
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);
		getActionBar().setCustomView(actionBarView);

		LinearLayout layoutUI = new LinearLayout(activity);
		layoutUI.setOrientation(LinearLayout.VERTICAL);		
		layoutUI.setBackgroundColor(Color.BLACK);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		layoutUI.setLayoutParams(params);		
		
		TextView textView = new TextView(activity);
		textView.setTextColor(Color.WHITE);
		DisplayUtil.setTextWithWidth(textView,
				layoutProperties.getProperty("PLEASE_CHOICE_WIDGET_UPDATE_MODE", ""), 
				(int) DisplayUtil.getScreenWidth(activity),
				DisplayUtil.getScaledSize(activity, 18));
		layoutUI.addView(textView);
		
		// Order matters: position 0 is manual and position 1 is automatic, matching the initial
		// selection below and the listener.
		String[] array = new String[] {
				layoutProperties.getProperty("WIDGET_MANUAL_UPDATE_MODE", ""),
				layoutProperties.getProperty("WIDGET_AUTO_UPDATE_MODE", "") };
		ArrayAdapter<String> adapter;
		
		if (StockAppUtils.isTabletLayout(activity)) {
			adapter = new ArrayAdapter<String>(activity, LayoutRes.spinner_textview_pad, array);
			adapter.setDropDownViewResource(LayoutRes.spinner_drop_textview_pad);
		} else {
			adapter = new ArrayAdapter<String>(activity, LayoutRes.spinner_textview, array);
			adapter.setDropDownViewResource(LayoutRes.spinner_drop_textview);
		}
		
		Spinner spinner = new Spinner(activity);
		spinner.setAdapter(adapter);		
		
		// The initial selection reflects the loaded mode and is set before the listener is
		// attached.
		if (manualRefresh == true) {
			spinner.setSelection(0);
		}else{
			spinner.setSelection(1);
		}
		
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The first callback comes from the initial selection, not from the user
				if (spinnerInitialized == true) {
					settingsModified = true;							
					
					if (position == 0) {
						manualRefresh = true;
					} else {
						manualRefresh = false;
					}
					
					// The seconds field and its hint are visible only in automatic mode.
					if (manualRefresh == true) {
						cycleLayout.setVisibility(View.GONE);
					} else {
						cycleLayout.setVisibility(View.VISIBLE);
					}

				} else {
					spinnerInitialized = true;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		layoutUI.addView(spinner);
		
		cycleLayout = new LinearLayout(activity);
		cycleLayout.setOrientation(LinearLayout.VERTICAL);
		
		// Same visibility rule as the listener, applied to the loaded mode; cycleLayout is created
		// here before any user selection can reach the listener that uses it.
		if (manualRefresh == true) {
			cycleLayout.setVisibility(View.GONE);
		} else {
			cycleLayout.setVisibility(View.VISIBLE);
		}
		LinearLayout updateCycleLayout = new LinearLayout(activity);
		updateCycleLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView updateCycleText1 = new TextView(activity);
		updateCycleText1.setTextColor(Color.WHITE);
		DisplayUtil.setTextWithWidth(updateCycleText1,
				layoutProperties.getProperty("WIDGET_UPDATE_SECOND", ""), 
				(int) (DisplayUtil.getScreenWidth(activity) / 3),
				DisplayUtil.getScaledSize(activity, 18));
		
		TextView updateCycleText2 = new TextView(activity);
		updateCycleText2.setTextColor(Color.WHITE);
		DisplayUtil.setTextWithWidth(updateCycleText2,
				layoutProperties.getProperty("SECOND", ""), 
				(int) (DisplayUtil.getScreenWidth(activity) / 3),
				DisplayUtil.getScaledSize(activity, 18));
		
		refreshRateInput = new DratetoEditText(activity);
		refreshRateInput.setTextColor(Color.WHITE);
		refreshRateInput.setSingleLine();
		
		// Set before the TextWatcher is added, so filling in the loaded value does not mark the
		// screen as modified.
		refreshRateInput.setText(Integer.toString(refreshSeconds));
		
		// Shows a numeric keypad; saveSettings still handles empty text.
		refreshRateInput.setInputType(InputType.TYPE_CLASS_NUMBER);

		refreshRateInput
				.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						// Any edit, even retyping the same number, counts as a change.
						settingsModified = true;
					}

					@Override
					public void beforeTextChanged(CharSequence s,
							int start, int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});
		
		ViewGroup.LayoutParams params2 = new ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		refreshRateInput.setLayoutParams(params2);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		updateCycleLayout.addView(updateCycleText1);
		updateCycleLayout.addView(refreshRateInput, param);
		updateCycleLayout.addView(updateCycleText2);
		
		cycleLayout.addView(updateCycleLayout);
		
		textView = new TextView(activity);
		textView.setTextColor(Color.RED);
		String text = layoutProperties.getProperty("WIDGET_UPDATE_CYCLE_DESCRIPTION", "");
		DisplayUtil.setTextWithWidth(textView, 
				text, 
				(int) DisplayUtil.getScreenWidth(activity),
				DisplayUtil.getScaledSize(activity, 18));
		
		cycleLayout.addView(textView);
		layoutUI.addView(cycleLayout);

		textView = new TextView(activity);
		textView.setTextColor(Color.WHITE);
		DisplayUtil.setTextWithWidth(textView,
				layoutProperties.getProperty("DESCRIPTION", "") + ":", 
				(int) (DisplayUtil.getScreenWidth(activity) / 3),
				DisplayUtil.getScaledSize(activity, 18));

		TextView descriptionText = new TextView(activity);
		descriptionText.setTextColor(Color.WHITE);
		descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getScaledSize(activity, 14));

		descriptionText.setText("　　" + layoutProperties.getProperty("WIDGET_UPDATE_DESCRIPTION", ""));
		descriptionText.setGravity(Gravity.TOP);
		LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		param2.weight = 1.0f;

		layoutUI.addView(textView);
		layoutUI.addView(descriptionText);

		return layoutUI;
	}

	@Override
	public void onDetach() {
		super.onDetach();

	}

	/**
	 * Does nothing when no dialog is showing, and clears the field so repeated calls are harmless.
	 */
	public void dismissProgress() {
		if (null != progressDialog) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Code 22 replaces any current progress dialog with a new full-screen one.
			if (22 == msg.what) {
				dismissProgress();

				// obj[0]: "Y" if the dialog may be cancelled, obj[1]: the message shown
				String[] obj = (String[]) msg.obj;
				String isCancel = obj[0];
				String msgString = obj[1];

				LayoutInflater inflater = LayoutInflater.from(activity);
				View progressLayout = inflater.inflate(
						LayoutRes.dialog_custom_progress, null);

				((TextView) progressLayout.findViewById(ViewIds.progressTitle)).setTextSize(
						TypedValue.COMPLEX_UNIT_DIP, 24);
				((TextView) progressLayout.findViewById(ViewIds.progressTitle)).setText(msgString);
				progressDialog = new ProgressDialog(activity);
				
				Window window = progressDialog.getWindow();

				synchronized (progressDialog) {
					progressDialog.show();

					try {
						// Cancelable only when obj[0] is exactly "Y"; null or any other value
						// makes it non-cancelable.
						progressDialog.setCancelable(isCancel == null ? false
								: (isCancel.equals("Y") ? true : false));
						// The decor view's layout params are changed after show(), once the window
						// has been added, then pushed with updateViewLayout so the dialog fills
						// the screen.
						window.getDecorView().getLayoutParams().width = WindowManager.LayoutParams.MATCH_PARENT;
						window.getDecorView().getLayoutParams().height = WindowManager.LayoutParams.MATCH_PARENT;
						window.getWindowManager().updateViewLayout(
								window.getDecorView(),
								window.getDecorView().getLayoutParams());
						if (progressDialog != null) {
							progressDialog.setContentView(progressLayout,
									new android.view.ViewGroup.LayoutParams(
											android.view.ViewGroup.LayoutParams.MATCH_PARENT,
											android.view.ViewGroup.LayoutParams.MATCH_PARENT));
						}
					} catch (Exception e) {
						// Any failure while configuring the shown dialog closes it rather than
						// leaving it half set up.
						dismissProgress();
					}
				}
			}
		};
	};

	private void loadSettings() {

		// Storage holds milliseconds; e.g. "45000" loads as 45 seconds. With nothing stored the
		// period defaults to 30.
		String updateFrequency = SqliteCacheUtil.loadString(activity, "WidgetRefreshRate");		
		if (updateFrequency == null) {
			refreshSeconds = 30;
		}else{
			refreshSeconds = Integer.parseInt(updateFrequency) /1000;
		}
		

		// Only an exact "Y" means manual; any other stored value means automatic, and nothing
		// stored means manual.
		String widgetRefresh = SqliteCacheUtil.loadString(activity, "WidgetManualRefresh");		
		
		if (widgetRefresh == null) {
			manualRefresh = true;
		}else{
			if (widgetRefresh.equals("Y") == true) {
				manualRefresh = true;
			}else{
				manualRefresh = false;
			}
		}
	}

	private void saveSettings() {
		// The flag is cleared only after a successful save, so a rejected value keeps the screen
		// marked as modified and the next back press still asks.
		int userSeconds = 0;
		// Empty text, or text that does not parse as an int (such as a number too large for one),
		// leaves userSeconds at 0, which fails the range check in automatic mode.
		if (refreshRateInput != null && refreshRateInput.getText().length() > 0) {
			try {
				userSeconds = Integer.parseInt(refreshRateInput.getText().toString());
			} catch (NumberFormatException e) {
				userSeconds = 0;
			}
		}		
		
		// Automatic mode accepts 10 to 120 seconds inclusive; e.g. 5 or 121 posts the description
		// text as an error dialog and nothing is saved. Manual mode skips the check.
		if (manualRefresh == false && (userSeconds < 10 || userSeconds > 120)) {
			Message msg = new Message();
			msg.what = MSG_TOAST;
			msg.obj = layoutProperties.getProperty("WIDGET_UPDATE_DESCRIPTION", "");
			messageHandler.sendMessage(msg);
		} else {
			if (manualRefresh == true) {
				// Manual mode always stores 30 seconds, whatever was typed.
				userSeconds = 30;
			}

			// e.g. 45 seconds is stored as "45000", the unit that loadSettings divides back by
			// 1000.
			SqliteCacheUtil.saveString(activity, "WidgetRefreshRate", Integer.toString(userSeconds *1000));
			SqliteCacheUtil.saveString(activity, "WidgetManualRefresh", manualRefresh?"Y":"N");	
			
			ToastUtil.makeText(activity, layoutProperties.getProperty("WIDGET_UPDATE_CYCLE_COMPLETE", "")).show();
			settingsModified = false;
		}		
	}
}
