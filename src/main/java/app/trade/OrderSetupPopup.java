/*
 * Shows a full-screen popup where the user edits order-entry preferences, and writes the choices
 * back to OrderSettings, device storage and the trade server. showAt drives the flow:
 * refreshLayout hides sections whose feature flags are off and wires the password and split
 * controls, then loadSettings copies stored values into the radio buttons and text fields. The
 * back button runs saveListener, which reads each enabled control, stores its code and persists
 * everything with saveAllSetups. It then saves or clears the per-user password entries, dismisses
 * the window and notifies the DismissListener. The order-confirm switch is instead sent to the
 * server as soon as it changes; a failed or declined change is rolled back by resetOrderConfirm,
 * and the dialogs for it and for restoring defaults are raised through a main-looper Handler.
 */
package app.trade;

import com.drateto.securities.tpparser.TPTelegramData;
import app.dialog.DialogHelper;
import app.net.Listener;
import app.net.TelegramResponse;
import app.prefs2.EncryptedPreferences;
import app.prefs2.FileStorage;
import androidx.core.content.ContextCompat;
import com.drateto.function.DrawableRes;
import app.settings.LayoutIds;
import app.settings.ResStyle;
import com.drateto.function.ViewIds;
import app.util.CertificateUtils;
import app.util.PrefStore;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.securities.accounts.AccountDialog;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.OrderSettings;
import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.TPParameters;
import com.drateto.widget.DratetoDialog;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TelegramFactory;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.widget.CustomDialog;

/**
 * One instance owns one inflated layout and one PopupWindow, and every method finds its views
 * through layoutView, so all of them act on that single view tree.
 */
public class OrderSetupPopup {

    /**
     * Mirrors the save-password checkbox. saveListener stores the typed password when this is true
     * and clears the stored copy when it is false, so the copy is also cleared whenever the
     * password section was never set up and this stayed false.
     */
    private boolean saveTradePassword = false;
    /**
     * True when the trade-password dialog should be skipped. Its checkbox shows the opposite: it
     * is unchecked while this flag is true.
     */
    private boolean hideTradeDialog = false;
    protected View contentView = null;
    protected View layoutView = null;
    protected Context context;
    /**
     * Per-broker store of the numbered feature flags and values that every load and save step
     * reads and writes.
     */
    protected OrderSettings settings;
    protected ACCInfo accInfo;
    private Button backButton;
    private Button saveButton;
    private DismissListener dismissListener;
    private PopupWindow popupWindow;

    private Button restoreButton;
    private boolean orderConfirmFlag = false;
    /**
     * Broker id captured at construction. It selects the OrderSettings store and the request
     * format used by orderConfirmListener.
     */
    protected String marketType;
    /**
     * Index passed to getCurrentDetail. The stock amount split row is offered only when this is 0.
     */
    private int accountIndex;

    /**
     * Builds the view and the window once. No control is filled in until showAt runs refreshLayout
     * and loadSettings.
     */
    public OrderSetupPopup(Context context, int accountIndex) {

        this.context = context;
        this.accInfo = ACCInfo.getInstance();

        layoutView = LayoutInflater.from(context).inflate(LayoutIds.order_setup_item, null);

        // MATCH_PARENT in both directions makes the popup cover the whole window it is shown over.
        popupWindow = new PopupWindow(layoutView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(ResStyle.PopupAnimation_Right);
        // Read before OrderSettings is created, because the settings object is built from this
        // broker id.
        marketType = this.accInfo.getBrokerId();
        settings = new OrderSettings(context, marketType);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.BLACK));

        this.accountIndex = accountIndex;
    }

    /**
     * Flips the order-confirm radios back to the other option after a server change fails or the
     * user declines it. Example: the user taps CLOSE, the request fails, and since CLOSE is now
     * checked, OPEN is checked again. The group listener is removed first because these setChecked
     * calls would otherwise fire orderConfirmListener and send another request. It is reattached
     * at the end.
     */
    private void resetOrderConfirm() {
        ((RadioGroup) layoutView.findViewById(ViewIds.OrderConfirmViewGroup)).setOnCheckedChangeListener(null);
        if (((RadioButton) layoutView.findViewById(ViewIds.RB_OrderConfirmView_OPEN)).isChecked()) {
            ((RadioButton) layoutView.findViewById(ViewIds.RB_OrderConfirmView_CLOSE)).setChecked(true);
            ((RadioButton) layoutView.findViewById(ViewIds.RB_OrderConfirmView_OPEN)).setChecked(false);
        } else if (((RadioButton) layoutView.findViewById(ViewIds.RB_OrderConfirmView_CLOSE)).isChecked()) {
            ((RadioButton) layoutView.findViewById(ViewIds.RB_OrderConfirmView_OPEN)).setChecked(true);
            ((RadioButton) layoutView.findViewById(ViewIds.RB_OrderConfirmView_CLOSE)).setChecked(false);
        }
        ((RadioGroup) layoutView.findViewById(ViewIds.OrderConfirmViewGroup)).setOnCheckedChangeListener(orderConfirmListener);
    }

    /**
     * Hides one margin-query option by index: 0 hides the button option, 1 the change option and 2
     * the type option. Any other index does nothing.
     */
    private void hideCheckAfterOption(int type) {
        switch (type) {
            case 0:
                ((RadioButton) layoutView.findViewById(ViewIds.RB_CheckAfterButton)).setVisibility(View.GONE);
                break;
            case 1:
                ((RadioButton) layoutView.findViewById(ViewIds.RB_CheckAfterChange)).setVisibility(View.GONE);
                break;
            case 2:
                ((RadioButton) layoutView.findViewById(ViewIds.RB_CheckAfterType)).setVisibility(View.GONE);
                break;
        }
    }

    /**
     * A single Toast is kept, so a new message replaces the text of the one on screen instead of
     * queuing behind it.
     */
    private Toast toast;

    private void showToast(String text) {
        if (toast == null) {
            toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    /**
     * Bound to the back button, so leaving the popup that way always saves. Each enabled feature
     * maps its checked radio to a code and passes it to setOrderSetupValue: "1", "2" or "3" for
     * three-way choices. If no radio in a group is checked, nothing is written for that feature.
     */
    private View.OnClickListener saveListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Feature 0 codes: "1" for the NO radio, "2" for BUY, "3" for SELL. loadSettings reads
            // the same codes back.
            if (settings.isFeatureEnabled(0)) {
                if (((RadioButton) layoutView.findViewById(ViewIds.RB_DefaultBS_NO)).isChecked()) {
                    settings.setOrderSetupValue(0, "1");
                } else if (((RadioButton) layoutView.findViewById(ViewIds.RB_DefaultBS_BUY)).isChecked()) {
                    settings.setOrderSetupValue(0, "2");
                } else if (((RadioButton) layoutView.findViewById(ViewIds.RB_DefaultBS_SELL)).isChecked()) {
                    settings.setOrderSetupValue(0, "3");
                }
            }

            if (settings.isFeatureEnabled(1)) {
                if (((RadioButton) layoutView.findViewById(ViewIds.RB_DefaultPrice_DEAL)).isChecked()) {
                    settings.setOrderSetupValue(1, "1");
                } else if (((RadioButton) layoutView.findViewById(ViewIds.RB_DefaultPrice_BUY)).isChecked()) {
                    settings.setOrderSetupValue(1, "2");
                } else if (((RadioButton) layoutView.findViewById(ViewIds.RB_DefaultPrice_SELL)).isChecked()) {
                    settings.setOrderSetupValue(1, "3");
                }
            }

            if (settings.isFeatureEnabled(2)) {
                if (((RadioButton) layoutView.findViewById(ViewIds.RB_TouchBS_NO)).isChecked()) {
                    settings.setOrderSetupValue(2, "1");
                } else if (((RadioButton) layoutView.findViewById(ViewIds.RB_TouchBS_SAME)).isChecked()) {
                    settings.setOrderSetupValue(2, "2");
                } else if (((RadioButton) layoutView.findViewById(ViewIds.RB_TouchBS_DIFF)).isChecked()) {
                    settings.setOrderSetupValue(2, "3");
                }
            }

            // Two-way choices test only the close radio: close stores "0" and every other state
            // stores "1".
            if (settings.isFeatureEnabled(3)) {
                if (true == ((RadioButton) layoutView.findViewById(ViewIds.ComfirmClose)).isChecked()) {
                    settings.setOrderSetupValue(3, "0");
                } else {
                    settings.setOrderSetupValue(3, "1");
                }
            }

            if (settings.isFeatureEnabled(4)) {
                if (true == ((RadioButton) layoutView.findViewById(ViewIds.RB_ClearClose)).isChecked()) {
                    settings.setOrderSetupValue(4, "0");
                } else {
                    settings.setOrderSetupValue(4, "1");
                }
            }

            if (settings.isFeatureEnabled(5)) {
                if (true == ((RadioButton) layoutView.findViewById(ViewIds.RB_SwitchItemClose)).isChecked()) {
                    settings.setOrderSetupValue(5, "0");
                } else {
                    settings.setOrderSetupValue(5, "1");
                }
            }

            // Feature 6 uses the generic RadioButton01 to 03 ids, which map in order to codes "1"
            // to "3".
            if (settings.isFeatureEnabled(6)) {
                if (true == ((RadioButton) layoutView.findViewById(ViewIds.RadioButton01)).isChecked()) {
                    settings.setOrderSetupValue(6, "1");
                } else if (true == ((RadioButton) layoutView.findViewById(ViewIds.RadioButton02)).isChecked()) {
                    settings.setOrderSetupValue(6, "2");
                } else if (true == ((RadioButton) layoutView.findViewById(ViewIds.RadioButton03)).isChecked()) {
                    settings.setOrderSetupValue(6, "3");
                }
            }

            // The stock order condition has no feature number. It is gated by its own ACCInfo flag
            // and saved through saveOrderSoStatus, the same way refreshLayout and loadSettings
            // treat it.
            if (accInfo.isOpenStockMatching()) {
                if (true == ((RadioButton) layoutView.findViewById(ViewIds.RB_SO_ROD)).isChecked()) {
                    settings.saveOrderSoStatus("1");
                } else if (true == ((RadioButton) layoutView.findViewById(ViewIds.RB_SO_IOC)).isChecked()) {
                    settings.saveOrderSoStatus("2");
                } else if (true == ((RadioButton) layoutView.findViewById(ViewIds.RB_SO_FOK)).isChecked()) {
                    settings.saveOrderSoStatus("3");
                }
            }

            // Besides storing the code, the chosen market is passed to AccountDialog.selectMarket
            // at once, before the rest of the save runs.
            if (settings.isFeatureEnabled(21)) {
                if (true == ((RadioButton) layoutView.findViewById(ViewIds.RB_GO_US)).isChecked()) {
                    settings.setOrderSetupValue(21, "1");
                    AccountDialog.selectMarket("US");
                } else if (true == ((RadioButton) layoutView.findViewById(ViewIds.RB_GO_HK)).isChecked()) {
                    settings.setOrderSetupValue(21, "2");
                    AccountDialog.selectMarket("HK");
                }
            }

            if (settings.isFeatureEnabled(7)) {
                if (true == ((RadioButton) layoutView.findViewById(ViewIds.RB_ROD)).isChecked()) {
                    settings.setOrderSetupValue(7, "1");
                } else if (true == ((RadioButton) layoutView.findViewById(ViewIds.RB_IOC)).isChecked()) {
                    settings.setOrderSetupValue(7, "2");
                } else if (true == ((RadioButton) layoutView.findViewById(ViewIds.RB_FOK)).isChecked()) {
                    settings.setOrderSetupValue(7, "3");
                }
            }

            // Feature 19 follows the same close "0" and open "1" rule. Its row is only shown when
            // the feature is enabled.
            if (settings.isFeatureEnabled(19)) {
                if (true == ((RadioButton) layoutView.findViewById(ViewIds.RB_RealTimeMarginItemClose)).isChecked()) {
                    settings.setOrderSetupValue(19, "0");
                } else {
                    settings.setOrderSetupValue(19, "1");
                }
            }

            // 儲存單筆委託的最大口數
            saveEditValue(ViewIds.ET_STOCK_VOL, 8);
            saveEditValue(ViewIds.ET_STOCK_ZERO_VOL, 9);
            saveEditValue(ViewIds.ET_FUTURE_VOL, 10);
            saveEditValue(ViewIds.ET_OPTION_VOL, 11);
            saveEditValue(ViewIds.ET_GO_VOL, 12);
            saveEditValue(ViewIds.ET_EO_VOL, 13);

            // These helpers set their values before saveAllSetups runs, so everything they put
            // into settings is in place when the settings are persisted.
            saveMarketPriceChoice();
            saveCheckAfter();
            saveSafetyCare();
            saveAmountSplit();
            settings.saveAllSetups();

            // The context must implement IFunction or this cast throws. The order tab is selected
            // before the popup is dismissed.
            IFunction function = (IFunction) context;
            function.selectTab("OrderDS");

            EditText tradePasswordText = (EditText) layoutView.findViewById(ViewIds.SaveTradePWFET);
            UserGroup userGroup = UserGroup.getInstance();
            // Both keys are built from the current user's decoded id, so each signed-in user has
            // separate password and hide-dialog entries.
            String savePasswordKey = PrefStore.makeUserKey("TWPD", userGroup.getCurrentUser().getDecodedId());
            String hideDialogKey = PrefStore.makeUserKey("HideTradeDialog", userGroup.getCurrentUser().getDecodedId());
            if (true == saveTradePassword) {
                // String.getBytes uses the platform default charset, which is UTF-8 on Android.
                // This matches the decodeUtf8Trimmed call that reads the entry back in
                // refreshLayout.
                CertificateUtils.saveCertData(context, savePasswordKey, tradePasswordText.getText().toString().getBytes());
            } else {
                CertificateUtils.clearCertData(context, savePasswordKey);
            }

            // On load only the presence of this entry is checked. The stored bytes are never read
            // back.
            if (true == hideTradeDialog) {
                CertificateUtils.saveCertData(context, hideDialogKey, "true".getBytes());
            } else {
                CertificateUtils.clearCertData(context, hideDialogKey);
            }

            // The window is dismissed only after every store above is written, and the listener is
            // told after that.
            popupWindow.dismiss();

            if (dismissListener != null) {
                dismissListener.dismiss();
            }
        }
    };

    /**
     * Stores one volume field. For most features, empty text is skipped so that a cleared box
     * leaves the stored value alone. Features 8 and 9 store the text even when it is empty.
     * Example: a blank futures box (10) writes nothing, while a blank stock box (8) is written as
     * it is.
     */
    private void saveEditValue(int id, int featureId) {
        String value = ((EditText) layoutView.findViewById(id)).getText().toString();
        if (settings.isFeatureEnabled(featureId) && (value.equals("") == false || featureId == 8 || featureId == 9)) {
            settings.setOrderSetupValue(featureId, value);
        }
    }

    /**
     * Three-way market-price choice for feature 14. A stored value other than "1" to "3" leaves
     * the radios as they were.
     */
    private void loadMarketPriceChoice() {
        if (settings.isFeatureEnabled(14)) {
            String value = settings.getSettingValue(14);
            if (value.equals("1")) {
                ((RadioButton) layoutView.findViewById(ViewIds.RB_OrderMP_NO)).setChecked(true);
            } else if (value.equals("2")) {
                ((RadioButton) layoutView.findViewById(ViewIds.RB_OrderMP_ALL)).setChecked(true);
            } else if (value.equals("3")) {
                ((RadioButton) layoutView.findViewById(ViewIds.RB_OrderMP_ONE)).setChecked(true);
            }
        }
    }

    /**
     * Writes back the same codes loadMarketPriceChoice reads: NO "1", ALL "2", ONE "3".
     */
    private void saveMarketPriceChoice() {
        if (settings.isFeatureEnabled(14)) {
            if (((RadioButton) layoutView.findViewById(ViewIds.RB_OrderMP_NO)).isChecked()) {
                settings.setOrderSetupValue(14, "1");
            } else if (((RadioButton) layoutView.findViewById(ViewIds.RB_OrderMP_ALL)).isChecked()) {
                settings.setOrderSetupValue(14, "2");
            } else if (((RadioButton) layoutView.findViewById(ViewIds.RB_OrderMP_ONE)).isChecked()) {
                settings.setOrderSetupValue(14, "3");
            }
        }
    }

    /**
     * Sets section visibility from the feature flags and wires the trade-password and split
     * controls. It must run before loadSettings, which only fills the sections. The sections for
     * features 0 to 14 and 21 are only ever hidden here, never shown again, so a section hidden
     * once stays hidden for the life of this layout.
     */
    private void refreshLayout() {
        if (settings.isFeatureEnabled(0) == false) {
            LinearLayout commTypeLayout = (LinearLayout) layoutView.findViewById(ViewIds.DefaultBSLayout);
            // The null checks let a layout that lacks a given section still work.
            if (commTypeLayout != null) {
                commTypeLayout.setVisibility(View.GONE);
            }
        }

        if (settings.isFeatureEnabled(1) == false) {
            LinearLayout actTypeLayout = (LinearLayout) layoutView.findViewById(ViewIds.DefaultPriceLayout);
            if (actTypeLayout != null) {
                actTypeLayout.setVisibility(View.GONE);
            }
        }

        if (settings.isFeatureEnabled(2) == false) {
            LinearLayout doubleClickLayout = (LinearLayout) layoutView.findViewById(ViewIds.TouchBSLayout);
            if (doubleClickLayout != null) {
                doubleClickLayout.setVisibility(View.GONE);
            }
        }

        if (settings.isFeatureEnabled(3) == false) {
            LinearLayout confirmViewLayout = (LinearLayout) layoutView.findViewById(ViewIds.ComfirmLayout);
            if (confirmViewLayout != null) {
                confirmViewLayout.setVisibility(View.GONE);
            }
        }

        if (settings.isFeatureEnabled(4) == false) {
            LinearLayout exitViewLayout = (LinearLayout) layoutView.findViewById(ViewIds.ClearLayout);
            if (exitViewLayout != null) {
                exitViewLayout.setVisibility(View.GONE);
            }
        }

        if (settings.isFeatureEnabled(5) == false) {
            LinearLayout switchViewLayout = (LinearLayout) layoutView.findViewById(ViewIds.SwitchItemLayout);
            if (switchViewLayout != null) {
                switchViewLayout.setVisibility(View.GONE);
            }
        }

        if (settings.isFeatureEnabled(6) == false) {
            LinearLayout islandModeLayout = (LinearLayout) layoutView.findViewById(ViewIds.StockTypeLayout);
            if (islandModeLayout != null) {
                islandModeLayout.setVisibility(View.GONE);
            }
        }
        // Gated by the ACCInfo stock-matching flag rather than a feature number, matching the save
        // and load steps.
        if (accInfo.isOpenStockMatching() == false) {
            LinearLayout islandModeLayout = (LinearLayout) layoutView.findViewById(ViewIds.SO_OrcnLayout);
            if (islandModeLayout != null) {
                islandModeLayout.setVisibility(View.GONE);
            }
        }

        if (settings.isFeatureEnabled(7) == false) {
            LinearLayout OrderConditionLayout = (LinearLayout) layoutView.findViewById(ViewIds.OrcnLayout);
            if (OrderConditionLayout != null) {
                OrderConditionLayout.setVisibility(View.GONE);
            }
        }

        if (settings.isFeatureEnabled(8) == false) {
            LinearLayout stockVolLayout = (LinearLayout) layoutView.findViewById(ViewIds.StockVolLayout);
            if (stockVolLayout != null) {
                stockVolLayout.setVisibility(View.GONE);
            }
        }
        if (settings.isFeatureEnabled(9) == false) {
            LinearLayout stockZeroVolLayout = (LinearLayout) layoutView.findViewById(ViewIds.StockVolZeroLayout);
            if (stockZeroVolLayout != null) {
                stockZeroVolLayout.setVisibility(View.GONE);
            }
        }

        if (settings.isFeatureEnabled(10) == false) {
            LinearLayout futureVolLayout = (LinearLayout) layoutView.findViewById(ViewIds.FutureVolLayout);
            if (futureVolLayout != null) {
                futureVolLayout.setVisibility(View.GONE);
            }
        }
        if (settings.isFeatureEnabled(11) == false) {
            LinearLayout optionVolLayout = (LinearLayout) layoutView.findViewById(ViewIds.OptionVolLayout);
            if (optionVolLayout != null) {
                optionVolLayout.setVisibility(View.GONE);
            }
        }

        if (settings.isFeatureEnabled(12) == false) {
            LinearLayout goVolLayout = (LinearLayout) layoutView.findViewById(ViewIds.GOVolLayout);
            if (goVolLayout != null) {
                goVolLayout.setVisibility(View.GONE);
            }
        }

        if (settings.isFeatureEnabled(13) == false) {
            LinearLayout eoVolLayout = (LinearLayout) layoutView.findViewById(ViewIds.EOVolLayout);
            if (eoVolLayout != null) {
                eoVolLayout.setVisibility(View.GONE);
            }
        }

        if (settings.isFeatureEnabled(21) == false) {
            LinearLayout goMarketLayout = (LinearLayout) layoutView.findViewById(ViewIds.GO_MarketLayout);
            if (goMarketLayout != null) {
                goMarketLayout.setVisibility(View.GONE);
            }
        }

        // The volume group header is hidden only when all six volume features, 8 through 13, are
        // off. A single enabled field keeps it.
        if (settings.isFeatureEnabled(8) == false
                && settings.isFeatureEnabled(9) == false
                && settings.isFeatureEnabled(10) == false
                && settings.isFeatureEnabled(11) == false
                && settings.isFeatureEnabled(12) == false
                && settings.isFeatureEnabled(13) == false) {
            LinearLayout volLayout = (LinearLayout) layoutView.findViewById(ViewIds.VolLayout);
            if (volLayout != null) {
                volLayout.setVisibility(View.GONE);
            }
        }

        if (settings.isFeatureEnabled(14) == false) {
            LinearLayout orderMarketPriceLayout = (LinearLayout) layoutView.findViewById(ViewIds.OrderMPLayout);
            if (orderMarketPriceLayout != null) {
                orderMarketPriceLayout.setVisibility(View.GONE);
            }
        }

        // The margin-query options depend on the ACCInfo flag array rather than on numbered
        // features, so they are handled in refreshMarginType.
        refreshMarginType();

        // Feature 19's row is made visible only here. When the feature is off, its visibility is
        // whatever the layout declares.
        if (settings.isFeatureEnabled(19)) {
            ((LinearLayout) layoutView.findViewById(ViewIds.RealTimeMarginLayout)).setVisibility(View.VISIBLE);
        }

        // Saving the trade password is offered only when both server flags are on
        if (TPParameters.getInstance().getTPWD() == 1 &&
                TPParameters.getInstance().getKPTPWD() == 1) {

            RelativeLayout layoutSaveTradePW = (RelativeLayout) layoutView.findViewById(ViewIds.SaveTradePWFL);
            CheckBox cBSaveTradePW = (CheckBox) layoutView.findViewById(ViewIds.SaveTradePWSCB);
            CheckBox cBHideTradeDialog = (CheckBox) layoutView.findViewById(ViewIds.SaveTradePWTCB);
            EditText tradePasswordText = (EditText) layoutView.findViewById(ViewIds.SaveTradePWFET);
            TextView tvText = (TextView) layoutView.findViewById(ViewIds.SaveTradePWTTXHint);
            UserGroup userGroup = UserGroup.getInstance();
            String savePasswordKey = PrefStore.makeUserKey("TWPD", userGroup.getCurrentUser().getDecodedId());
            String hideDialogKey = PrefStore.makeUserKey("HideTradeDialog", userGroup.getCurrentUser().getDecodedId());


            // A non-null result means a password was stored before. It is put in the field, the
            // save box is checked and the flag is set to match.
            byte[] savePasswordData = CertificateUtils.loadCertBytes(context, savePasswordKey);

            if (savePasswordData != null) {
                String savePassword = FileStorage.decodeUtf8Trimmed(savePasswordData);
                tradePasswordText.setText(savePassword);
                cBSaveTradePW.setChecked(true);
                saveTradePassword = true;
            }

            // If the hide entry exists, hideTradeDialog is set and the box is left unchecked. If
            // it is missing, the box is checked. So a checked box means the dialog is not hidden.
            byte[] hideDialogData = CertificateUtils.loadCertBytes(context, hideDialogKey);
            if (hideDialogData != null) {
                cBHideTradeDialog.setChecked(false);
                hideTradeDialog = true;
            } else {
                cBHideTradeDialog.setChecked(true);
                hideTradeDialog = false;
            }

            // For the broker id compared here, the save-password row and its hint are hidden, but
            // the flags loaded above still apply when saving.
            if (accInfo.getBrokerId().equals("SLS")) {
                layoutSaveTradePW.setVisibility(View.GONE);

                tvText.setVisibility(View.GONE);
            }

            // Clearing the password text unchecks the save box. That change runs the save box's
            // listener, which resets saveTradePassword and checks the hide box, and a toast is
            // shown.
            tradePasswordText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() == 0) {
                        if (cBSaveTradePW.isChecked()) {
                            cBSaveTradePW.setChecked(false);
                            showToast("交易密碼不得為空");
                        }
                    }

                }
            });

            // Checking the save box is refused while the field is empty: the box is forced off,
            // which re-enters this listener with false. Unchecking also checks the hide box, so
            // the dialog cannot stay hidden without a saved password.
            cBSaveTradePW.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (tradePasswordText.length() > 0) {
                            saveTradePassword = true;
                        } else {
                            showToast("交易密碼不得為空");
                            cBSaveTradePW.setChecked(false);
                        }
                    } else {
                        cBHideTradeDialog.setChecked(true);
                        saveTradePassword = false;
                    }
                }
            });

            // Unchecking, which means hiding the dialog, is allowed only while the save box is
            // checked. Otherwise the box is put back to checked and a toast is shown. Calling
            // setChecked(false) on a box that is already unchecked fires no event, while
            // setChecked(true) re-enters once with true and only clears the flag.
            cBHideTradeDialog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!isChecked) {
                        if (cBSaveTradePW.isChecked()) {
                            hideTradeDialog = true;
                            cBHideTradeDialog.setChecked(false);
                        } else {
                            hideTradeDialog = false;
                            cBHideTradeDialog.setChecked(true);

                            showToast("下單時若不顯示交易密碼確認視窗，請輸入正確交易密碼並儲存方可啟用。");
                        }
                    } else {
                        hideTradeDialog = false;
                    }
                }
            });
        } else {
            // Without both server flags the whole password area is hidden and both flags stay
            // false, so saving clears any stored password and hide entries for this user.
            layoutView.findViewById(ViewIds.TradePWSettingLayout).setVisibility(View.GONE);
            layoutView.findViewById(ViewIds.SaveTradePWLayout).setVisibility(View.GONE);
        }

        // Features 15 to 18 form the safety-care block. Each subgroup title is shown when either
        // of its two rows is enabled, and each row follows its own feature flag.
        if (settings.isAnyFeature15To18()) {
            layoutView.findViewById(ViewIds.order_safty_care).setVisibility(View.VISIBLE);

            if (settings.isFeatureEnabled(15) || settings.isFeatureEnabled(16)) {
                layoutView.findViewById(ViewIds.order_safty_care_stock_title).setVisibility(View.VISIBLE);
                if (settings.isFeatureEnabled(15)) {
                    layoutView.findViewById(ViewIds.order_safty_care_stock_single_order_unit_restrict).setVisibility(View.VISIBLE);
                } else {
                    layoutView.findViewById(ViewIds.order_safty_care_stock_single_order_unit_restrict).setVisibility(View.GONE);
                }

                if (settings.isFeatureEnabled(16)) {
                    layoutView.findViewById(ViewIds.order_safty_care_stock_single_order_money_restrict).setVisibility(View.VISIBLE);
                } else {
                    layoutView.findViewById(ViewIds.order_safty_care_stock_single_order_money_restrict).setVisibility(View.GONE);
                }
            } else {
                layoutView.findViewById(ViewIds.order_safty_care_stock_title).setVisibility(View.GONE);
                layoutView.findViewById(ViewIds.order_safty_care_stock_single_order_unit_restrict).setVisibility(View.GONE);
                layoutView.findViewById(ViewIds.order_safty_care_stock_single_order_money_restrict).setVisibility(View.GONE);
            }

            if (settings.isFeatureEnabled(17) || settings.isFeatureEnabled(18)) {
                layoutView.findViewById(ViewIds.order_safty_care_futures_options_title).setVisibility(View.VISIBLE);
                if (settings.isFeatureEnabled(17)) {
                    layoutView.findViewById(ViewIds.order_safty_care_futures_options_unit_restrict).setVisibility(View.VISIBLE);
                } else {
                    layoutView.findViewById(ViewIds.order_safty_care_futures_options_unit_restrict).setVisibility(View.GONE);
                }

                if (settings.isFeatureEnabled(18)) {
                    layoutView.findViewById(ViewIds.order_safty_care_futures_option_order_condition).setVisibility(View.VISIBLE);
                } else {
                    layoutView.findViewById(ViewIds.order_safty_care_futures_option_order_condition).setVisibility(View.GONE);
                }
            } else {
                layoutView.findViewById(ViewIds.order_safty_care_futures_options_title).setVisibility(View.GONE);
                layoutView.findViewById(ViewIds.order_safty_care_futures_options_unit_restrict).setVisibility(View.GONE);
                layoutView.findViewById(ViewIds.order_safty_care_futures_option_order_condition).setVisibility(View.GONE);
            }
        } else {
            layoutView.findViewById(ViewIds.order_safty_care).setVisibility(View.GONE);
        }

        // The split row is offered only for the first account, and only when feature 22 is on.
        if (accountIndex == 0 && settings.isFeature22Enabled()) {
            UserGroup userGroup = UserGroup.getInstance();
            UserDetailInfo userDetailInfo = userGroup.getCurrentDetail(accountIndex);

            layoutView.findViewById(ViewIds.stock_amount_split_layout).setVisibility(View.VISIBLE);
            if (userDetailInfo != null) {

                final CheckBox splitCheck = (CheckBox) layoutView.findViewById(ViewIds.stock_amount_split_check_item);
                // Without authorization the box is forced off and shown with the off drawable, and
                // both the row and the box open the same warning dialog. The box handler unchecks
                // again because the click has already toggled it on.
                if (!userDetailInfo.isSmartOrderAuthorized) {
                    splitCheck.setChecked(false);
                    splitCheck.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(context, DrawableRes.ic_seldarex_switch_off), null, null, null);
                    layoutView.findViewById(ViewIds.stock_amount_split_layout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            DialogHelper.createMessageDialog(context,
                                    ACCInfo.getMessageOrDefault("stock_amount_split_warning_text",
                                            "尚未簽署【設定交易條件下單申請暨風險預告書】請至「線上簽署服務」完成簽署後方可使用"))
                                    .show();

                        }
                    });
                    splitCheck.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            splitCheck.setChecked(false);
                            DialogHelper.createMessageDialog(context,
                                    ACCInfo.getMessageOrDefault("stock_amount_split_warning_text",
                                            "尚未簽署【設定交易條件下單申請暨風險預告書】請至「線上簽署服務」完成簽署後方可使用"))
                                    .show();

                        }
                    });
                } else {
                    // An authorized user sees the stored split choice for this account's detail.
                    splitCheck.setChecked(settings.isStockOrderVolSplit(userDetailInfo));
                }

            } else {
                // With no detail, the row stays visible but is disabled. saveAmountSplit also
                // returns early in that case.
                layoutView.findViewById(ViewIds.stock_amount_split_layout).setEnabled(false);
            }
        } else {
            layoutView.findViewById(ViewIds.stock_amount_split_layout).setVisibility(View.GONE);
        }

    }

    /**
     * Normalizes a numeric entry for storage. Null, empty or "0" give "0", leading zeros are
     * removed, and a string of zeros collapses to one "0". Examples: "0050" gives "50"; "000"
     * steps to "00" and then "0", where the length check returns "0".
     */
    private String stripLeadingZeros(String input) {
        if (TextUtils.isEmpty(input) || input.equals("0")) {
            return "0";
        }
        while (input.startsWith("0")) {
            if (input.length() <= 1) {
                return "0";
            }
            input = input.substring(1);
        }
        return input;
    }

    /**
     * Saves features 15 to 17 as normalized numbers, so a blank box is stored as "0". loadSettings
     * shows a stored "0" as an empty box, so reopening the popup gives the same screen.
     */
    private void saveSafetyCare() {
        if (settings.isAnyFeature15To18()) {
            if (settings.isFeatureEnabled(15)) {
                String stockSingleOrderUnitRestrictInputValue = ((EditText) layoutView.findViewById(ViewIds.order_safty_care_stock_single_order_unit_restrict_input)).getText().toString();
                stockSingleOrderUnitRestrictInputValue = stripLeadingZeros(stockSingleOrderUnitRestrictInputValue);
                settings.setOrderSetupValue(15, TextUtils.isEmpty(stockSingleOrderUnitRestrictInputValue) ? "0" : stockSingleOrderUnitRestrictInputValue);
            }

            if (settings.isFeatureEnabled(16)) {
                String stockSingleOrderMoneyRestrictInputValue = ((EditText) layoutView.findViewById(ViewIds.order_safty_care_stock_single_order_money_restrict_input)).getText().toString();
                stockSingleOrderMoneyRestrictInputValue = stripLeadingZeros(stockSingleOrderMoneyRestrictInputValue);
                settings.setOrderSetupValue(16, TextUtils.isEmpty(stockSingleOrderMoneyRestrictInputValue) ? "0" : stockSingleOrderMoneyRestrictInputValue);
            }

            if (settings.isFeatureEnabled(17)) {
                String futuresRestrictInputValue = ((EditText) layoutView.findViewById(ViewIds.order_safty_care_futures_options_unit_restrict_input)).getText().toString();
                futuresRestrictInputValue = stripLeadingZeros(futuresRestrictInputValue);
                settings.setOrderSetupValue(17, TextUtils.isEmpty(futuresRestrictInputValue) ? "0" : futuresRestrictInputValue);
            }

            if (settings.isFeatureEnabled(18)) {
                // Only the open radio maps to "0". Close, or no selection at all (id -1), stores
                // "1".
                int checkId = ((RadioGroup) layoutView.findViewById(ViewIds.order_safty_care_futures_option_order_condition_rediogroup)).getCheckedRadioButtonId();
                String futuresOptionOrderConditionInputValue = checkId == ViewIds.radiobutton_open ? "0" : "1";
                settings.setOrderSetupValue(18, futuresOptionOrderConditionInputValue);
            }
        }
    }

    /**
     * Copies stored values into the controls prepared by refreshLayout. Three-way choices match
     * codes "1" to "3" and leave the radios untouched for any other value. Two-way choices treat
     * "0" as off and anything else as on.
     */
    private void loadSettings() {

        int i = 0;

        if (settings.isFeatureEnabled(0)) {
            String commType = settings.getSettingValue(0);
            if (commType.equals("1")) {
                ((RadioButton) layoutView.findViewById(ViewIds.RB_DefaultBS_NO)).setChecked(true);
            } else if (commType.equals("2")) {
                ((RadioButton) layoutView.findViewById(ViewIds.RB_DefaultBS_BUY)).setChecked(true);
            } else if (commType.equals("3")) {
                ((RadioButton) layoutView.findViewById(ViewIds.RB_DefaultBS_SELL)).setChecked(true);
            }
        }

        if (settings.isFeatureEnabled(1)) {
            String priceType = settings.getSettingValue(1);
            if (priceType.equals("1")) {
                ((RadioButton) layoutView.findViewById(ViewIds.RB_DefaultPrice_DEAL)).setChecked(true);
            } else if (priceType.equals("2")) {
                ((RadioButton) layoutView.findViewById(ViewIds.RB_DefaultPrice_BUY)).setChecked(true);
            } else if (priceType.equals("3")) {
                ((RadioButton) layoutView.findViewById(ViewIds.RB_DefaultPrice_SELL)).setChecked(true);
            }
        }

        if (settings.isFeatureEnabled(2)) {

            String doubleClick = settings.getSettingValue(2);
            if (doubleClick.equals("1")) {
                ((RadioButton) layoutView.findViewById(ViewIds.RB_TouchBS_NO)).setChecked(true);
            } else if (doubleClick.equals("2")) {
                ((RadioButton) layoutView.findViewById(ViewIds.RB_TouchBS_SAME)).setChecked(true);
            } else if (doubleClick.equals("3")) {
                ((RadioButton) layoutView.findViewById(ViewIds.RB_TouchBS_DIFF)).setChecked(true);
            }
        }

        if (settings.isFeatureEnabled(3)) {

            String confirmType = settings.getSettingValue(3);
            if (confirmType.equals("0")) {
                ((RadioButton) layoutView.findViewById(ViewIds.ComfirmClose)).setChecked(true);
            } else {
                ((RadioButton) layoutView.findViewById(ViewIds.ComfirmOpen)).setChecked(true);
            }
        }

        if (settings.isFeatureEnabled(4)) {

            String confirmType = settings.getSettingValue(4);
            // With the order hint enabled, feature 4 marks an active setting with a yellow title
            // and makes both radios and the title bold. The white title for the off state is set
            // whether or not the hint is enabled.
            if (confirmType.equals("0")) {
                ((RadioButton) layoutView.findViewById(ViewIds.RB_ClearClose)).setChecked(true);
                ((TextView) layoutView.findViewById(ViewIds.title_clear)).setTextColor(Color.WHITE);
            } else {
                ((RadioButton) layoutView.findViewById(ViewIds.RB_ClearOpen)).setChecked(true);
                if (accInfo.isEnableOrderHint()) {
                    ((TextView) layoutView.findViewById(ViewIds.title_clear)).setTextColor(Color.YELLOW);
                }
            }

            if (accInfo.isEnableOrderHint()) {
                ((RadioButton) layoutView.findViewById(ViewIds.RB_ClearClose)).setTypeface(((RadioButton) layoutView.findViewById(ViewIds.RB_ClearClose)).getTypeface(), Typeface.BOLD);
                ((RadioButton) layoutView.findViewById(ViewIds.RB_ClearOpen)).setTypeface(((RadioButton) layoutView.findViewById(ViewIds.RB_ClearOpen)).getTypeface(), Typeface.BOLD);
                ((TextView) layoutView.findViewById(ViewIds.title_clear)).setTypeface(((TextView) layoutView.findViewById(ViewIds.title_clear)).getTypeface(), Typeface.BOLD_ITALIC);
            }
        }

        if (settings.isFeatureEnabled(5)) {

            String switchType = settings.getSettingValue(5);
            // Feature 5 uses the same color and bold rules as feature 4, applied to the
            // switch-item controls.
            if (switchType.equals("0")) {
                ((RadioButton) layoutView.findViewById(ViewIds.RB_SwitchItemClose)).setChecked(true);
                ((TextView) layoutView.findViewById(ViewIds.title_switch)).setTextColor(Color.WHITE);
            } else {
                ((RadioButton) layoutView.findViewById(ViewIds.RB_SwitchItemOpen)).setChecked(true);
                if (accInfo.isEnableOrderHint()) {
                    ((TextView) layoutView.findViewById(ViewIds.title_switch)).setTextColor(Color.YELLOW);
                }
            }

            if (accInfo.isEnableOrderHint()) {
                ((RadioButton) layoutView.findViewById(ViewIds.RB_SwitchItemClose)).setTypeface(((RadioButton) layoutView.findViewById(ViewIds.RB_SwitchItemClose)).getTypeface(), Typeface.BOLD);
                ((RadioButton) layoutView.findViewById(ViewIds.RB_SwitchItemOpen)).setTypeface(((RadioButton) layoutView.findViewById(ViewIds.RB_SwitchItemOpen)).getTypeface(), Typeface.BOLD);
                ((TextView) layoutView.findViewById(ViewIds.title_switch)).setTypeface(((TextView) layoutView.findViewById(ViewIds.title_switch)).getTypeface(), Typeface.BOLD_ITALIC);
            }
        }

        if (settings.isFeatureEnabled(6)) {

            String islandmode = settings.getSettingValue(6);
            if (islandmode.equals("1")) {
                ((RadioButton) layoutView.findViewById(ViewIds.RadioButton01)).setChecked(true);
            } else if (islandmode.equals("2")) {
                ((RadioButton) layoutView.findViewById(ViewIds.RadioButton02)).setChecked(true);
            } else if (islandmode.equals("3")) {
                ((RadioButton) layoutView.findViewById(ViewIds.RadioButton03)).setChecked(true);
            }
        }

        // Reads the separately stored stock-matching status, matching how saveListener writes it.
        if (accInfo.isOpenStockMatching()) {
            String stockOrderCondition = settings.getOrderSoStatus();
            if (stockOrderCondition.equals("1")) {
                ((RadioButton) layoutView.findViewById(ViewIds.RB_SO_ROD)).setChecked(true);
            } else if (stockOrderCondition.equals("2")) {
                ((RadioButton) layoutView.findViewById(ViewIds.RB_SO_IOC)).setChecked(true);
            } else if (stockOrderCondition.equals("3")) {
                ((RadioButton) layoutView.findViewById(ViewIds.RB_SO_FOK)).setChecked(true);
            }
        }

        if (settings.isFeatureEnabled(21)) {
            String goValue = settings.getSettingValue(21);
            if (goValue.equals("1")) {
                ((RadioButton) layoutView.findViewById(ViewIds.RB_GO_US)).setChecked(true);
            } else if (goValue.equals("2")) {
                ((RadioButton) layoutView.findViewById(ViewIds.RB_GO_HK)).setChecked(true);
            }
        }

        if (settings.isFeatureEnabled(7)) {
            String conditionValue = settings.getSettingValue(7);
            if (conditionValue.equals("1")) {
                ((RadioButton) layoutView.findViewById(ViewIds.RB_ROD)).setChecked(true);
            } else if (conditionValue.equals("2")) {
                ((RadioButton) layoutView.findViewById(ViewIds.RB_IOC)).setChecked(true);
            } else if (conditionValue.equals("3")) {
                ((RadioButton) layoutView.findViewById(ViewIds.RB_FOK)).setChecked(true);
            }
        }

        // The limit watcher is added before setText so the loaded value is clamped too. Example: a
        // stored 600 is rewritten to 499 as soon as it is set.
        if (settings.isFeatureEnabled(8)) {
            EditText et = (EditText) layoutView.findViewById(ViewIds.ET_STOCK_VOL);
            addMaxLimit(et, 499);
            et.setText(settings.getSettingValue(8));
        }

        if (settings.isFeatureEnabled(9)) {
            EditText et = (EditText) layoutView.findViewById(ViewIds.ET_STOCK_ZERO_VOL);
            addMaxLimit(et, 999);
            et.setText(settings.getSettingValue(9));
        }

        // The futures and options fields use addIntegerLimit, which also turns a leading 0 into
        // "1". Features 12 and 13 get no limit watcher.
        if (settings.isFeatureEnabled(10)) {
            EditText et = (EditText) layoutView.findViewById(ViewIds.ET_FUTURE_VOL);
            addIntegerLimit(et, 100);
            et.setText(settings.getSettingValue(10));
        }

        if (settings.isFeatureEnabled(11)) {
            EditText et = (EditText) layoutView.findViewById(ViewIds.ET_OPTION_VOL);
            addIntegerLimit(et, 200);
            et.setText(settings.getSettingValue(11));
        }

        if (settings.isFeatureEnabled(12)) {
            EditText et = (EditText) layoutView.findViewById(ViewIds.ET_GO_VOL);

            et.setText(settings.getSettingValue(12));
        }

        if (settings.isFeatureEnabled(13)) {
            EditText et = (EditText) layoutView.findViewById(ViewIds.ET_EO_VOL);
            et.setText(settings.getSettingValue(13));
        }
        loadMarketPriceChoice();

        // Walks the margin flag array. Each enabled index checks a radio from getMarginTypeFor(i),
        // and each disabled index hides its option.
        for (i = 0; i < accInfo.getMarginTypeEnable().length; i++) {
            if (settings.isMarginFlagSet(i)) {
                String value = settings.getMarginTypeFor(i);
                if (value.equals("1")) {
                    // MEGA selects the type-change option for value 1
                    if(accInfo.getBrokerId().equalsIgnoreCase("MEGA")){
                        ((RadioButton) layoutView.findViewById(ViewIds.RB_CheckAfterChange)).setChecked(true);
                    } else {
                        ((RadioButton) layoutView.findViewById(ViewIds.RB_CheckAfterButton)).setChecked(true);
                    }
                } else if (value.equals("2")) {
                    ((RadioButton) layoutView.findViewById(ViewIds.RB_CheckAfterChange)).setChecked(true);
                } else if (value.equals("3")) {
                    ((RadioButton) layoutView.findViewById(ViewIds.RB_CheckAfterType)).setChecked(true);
                }
            } else {
                hideCheckAfterOption(i);
            }
        }

        // A stored "0", which is also the default when nothing is stored, is shown as an empty
        // field.
        if (settings.isAnyFeature15To18()) {
            if (settings.isFeatureEnabled(15)) {
                String value = settings.getSettingWithDefault(15, "0");
                ((EditText) layoutView.findViewById(ViewIds.order_safty_care_stock_single_order_unit_restrict_input)).setText(value.equals("0") ? "" : value);
            }

            if (settings.isFeatureEnabled(16)) {
                String value = settings.getSettingWithDefault(16, "0");
                ((EditText) layoutView.findViewById(ViewIds.order_safty_care_stock_single_order_money_restrict_input)).setText(value.equals("0") ? "" : value);
            }

            if (settings.isFeatureEnabled(17)) {
                String value = settings.getSettingWithDefault(17, "0");
                ((EditText) layoutView.findViewById(ViewIds.order_safty_care_futures_options_unit_restrict_input)).setText(value.equals("0") ? "" : value);
            }

            if (settings.isFeatureEnabled(18)) {
                // "0" checks the open radio and any other value checks close, matching the codes
                // saveSafetyCare writes.
                String str = settings.getSettingValue(18);
                RadioGroup radioGroup = (RadioGroup) layoutView.findViewById(ViewIds.order_safty_care_futures_option_order_condition_rediogroup);
                if (str.equals("0")) {
                    radioGroup.check(ViewIds.radiobutton_open);
                } else {
                    radioGroup.check(ViewIds.radiobutton_close);
                }
            }
        }

        if (settings.isFeatureEnabled(19)) {

            String confirmType = settings.getSettingValue(19);
            if (confirmType.equals("0")) {
                ((RadioButton) layoutView.findViewById(ViewIds.RB_RealTimeMarginItemClose)).setChecked(true);
            } else {
                ((RadioButton) layoutView.findViewById(ViewIds.RB_RealTimeMarginItemOpen)).setChecked(true);
            }
        }

        // When the setting is first loaded, the group listener is attached only after the radio
        // reflects the stored state, so filling the screen does not send a request.
        if (ACCInfo.getInstance().isOrderConfirmSettingEnabled()) {
            if (marketType.equals("MLS")) {
                ((TextView) layoutView.findViewById(ViewIds.tv_OrderConfirmView)).setText("下單保險");
            }
            layoutView.findViewById(ViewIds.OrderConfirmViewLayout).setVisibility(View.VISIBLE);
            if (settings.isConfirmViewEnabled()) {
                ((RadioButton) layoutView.findViewById(ViewIds.RB_OrderConfirmView_OPEN)).setChecked(true);
            } else {
                ((RadioButton) layoutView.findViewById(ViewIds.RB_OrderConfirmView_CLOSE)).setChecked(true);
            }
            ((RadioGroup) layoutView.findViewById(ViewIds.OrderConfirmViewGroup)).setOnCheckedChangeListener(orderConfirmListener);
        }

        EncryptedPreferences encryptedPreferences = new EncryptedPreferences(context);
        encryptedPreferences.initDefault();

        // Only enables or hides the split row here. Its checked state was already set in
        // refreshLayout.
        if (settings.isFeature22Enabled()) {
            if (accountIndex == 0) {
                CheckBox splitCheck = (CheckBox) layoutView.findViewById(ViewIds.stock_amount_split_check_item);
                UserGroup userGroup = UserGroup.getInstance();
                UserDetailInfo userDetailInfo = userGroup.getCurrentDetail(accountIndex);

                layoutView.findViewById(ViewIds.stock_amount_split_layout).setEnabled(userDetailInfo != null);
            } else {
                layoutView.findViewById(ViewIds.stock_amount_split_layout).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs when the user switches the order-confirm option. For the broker id compared here, both
     * directions go straight to the server as on/off strings. For other brokers, turning it on is
     * sent at once, while turning it off first asks for confirmation through messageHandler
     * message 1.
     */
    private RadioGroup.OnCheckedChangeListener orderConfirmListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (marketType.equals("MLS")) {
                if (checkedId == ViewIds.RB_OrderConfirmView_OPEN) {
                    sendOrderConfirm("ordercomfirm=ON");
                } else if (checkedId == ViewIds.RB_OrderConfirmView_CLOSE) {
                    sendOrderConfirm("ordercomfirm=OFF");
                }
            } else {
                if (checkedId == ViewIds.RB_OrderConfirmView_OPEN) {
                    sendOrderConfirm("Open");
                } else if (checkedId == ViewIds.RB_OrderConfirmView_CLOSE) {
                    messageHandler.sendEmptyMessage(1);
                }
            }
        }
    };

    /**
     * Sends the confirm choice to the trade server. The account values come from the stock detail
     * when there is one, otherwise from the futures detail. A success reply with code "0" saves
     * the new value; a failed reply, any other code or a disconnect rolls the radios back. A
     * success reply that yields no AccountsObject changes nothing.
     */
    private void sendOrderConfirm(String openValue) {
        UserInfo user = UserGroup.getInstance().getCurrentUser();
        String data;
        if (user.getStockDetail() != null) {
            data = TradeRequestBuilder.buildSimpleRequest(user.getDecodedId(), user.getStockDetail().getAc(), user.getStockDetail().getBid(), user.getMp(), user.getIp(), CommonInfo.buildKey(), DeviceConfig.setting11, openValue, AppConfigHelper.getServerTime());
        } else {
            data = TradeRequestBuilder.buildSimpleRequest(user.getDecodedId(), user.getFuturesDetail().getAc(), user.getFuturesDetail().getBid(), user.getMp(), user.getIp(), CommonInfo.buildKey(), DeviceConfig.setting11, openValue, AppConfigHelper.getServerTime());
        }
        // Sent as a query request to the TP_SERVER target for the current broker id. The reply
        // arrives in the listener below.
        PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER", accInfo.getBrokerId(), data, new Listener() {
            @Override
            public void onMessage(TelegramResponse result) {
                if (result.isSuccess()) {
                    TPTelegramData telegramFactory = TelegramFactory.createTelegram(context, result);
                    AccountsObject accounts = (AccountsObject) telegramFactory.tp;
                    if (accounts != null) {
                        if (accounts.getCode().equals("0")) {
                            settings.saveConfirmViewEnable(openValue);
                        } else {
                            resetOrderConfirm();
                        }
                    }
                } else {
                    resetOrderConfirm();
                }
            }

            @Override
            public void onDisconnect() {
                resetOrderConfirm();
            }
        });
    }

    /**
     * Keeps an integer field between 1 and the limit while the user types. A leading 0 replaces
     * the whole text with "1", and a value above the limit is replaced by the limit. Examples with
     * limit 100: "0" or "05" become "1", and "150" becomes "100". The setText call runs this
     * watcher again, but the new text passes both checks, so it stops there.
     */
    private void addIntegerLimit(final EditText et, final Integer limit) {
        et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (et.getText().toString().equals("") == false) {
                    int num = Integer.parseInt(String.valueOf(et.getText().charAt(0)));
                    if (num == 0) {
                        et.setText("1");
                    } else if (Integer.parseInt(et.getText().toString()) > limit) {
                        et.setText(limit.toString());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Clamps a field to max while the user types. Unlike addIntegerLimit, zero and leading zeros
     * are left alone. Example with max 499: "520" becomes "499".
     */
    private void addMaxLimit(final EditText et, final Integer max) {
        et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (et.getText().toString().equals("") == false) {
                    if (Integer.parseInt(et.getText().toString()) > max) {
                        et.setText(max.toString());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Saves the margin-query choice once. The loop stops at the first enabled index and stores a
     * code for whichever radio is checked: "1" for button, "2" for change, "3" for type. Nothing
     * is stored if no flag is set or no radio is checked.
     */
    private void saveCheckAfter() {
        for (int i = 0; i < accInfo.getMarginTypeEnable().length; i++) {
            if (settings.isMarginFlagSet(i)) {
                if (((RadioButton) layoutView.findViewById(ViewIds.RB_CheckAfterButton)).isChecked()) {
                    settings.setFirstMarginType("1");
                } else if (((RadioButton) layoutView.findViewById(ViewIds.RB_CheckAfterChange)).isChecked()) {
                    settings.setFirstMarginType("2");
                } else if (((RadioButton) layoutView.findViewById(ViewIds.RB_CheckAfterType)).isChecked()) {
                    settings.setFirstMarginType("3");
                }
                break;
            }
        }
    }

    /**
     * Stores the split choice per account in EncryptedPreferences. The key joins getBid, getAc and
     * a suffix; for example "A1" and "123" give "A1_123_StockOrderVolSplit". An unauthorized user
     * always gets "0", and a missing detail returns without writing anything.
     */
    private void saveAmountSplit() {
        if (settings.isFeature22Enabled()) {
            UserDetailInfo info;
            UserGroup group;
            EncryptedPreferences prefs;

            group = UserGroup.getInstance();
            info = group.getCurrentDetail(accountIndex);
            if (info == null) {
                return;
            }

            prefs = new EncryptedPreferences(this.context);

            prefs.initDefault();

            String key = info.getBid() + "_" + info.getAc() + "_StockOrderVolSplit";
            if(info.isSmartOrderAuthorized){
                prefs.putString(key, ((CheckBox) layoutView.findViewById(ViewIds.stock_amount_split_check_item)).isChecked() ? "1" : "0");
            }
            else{
                prefs.putString(key, "0");
            }
        }
    }

    /**
     * Callback run after the popup has been dismissed from the save path.
     */
    public interface DismissListener {
        void dismiss();
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setOrderConfirmFlag(boolean orderConfirmButtonFlag) {
        this.orderConfirmFlag = orderConfirmButtonFlag;
    }

    /**
     * Shows the margin-query block when any flag is "Y". For enabled indexes 0 to 2 it sets the
     * radio text from a message key, with a built-in default, and checks the radio whose index
     * equals getMarginTypeIndex. Disabled indexes are hidden.
     */
    protected void refreshMarginType() {
        if (hasMarginTypes()) {
            layoutView.findViewById(ViewIds.MarginTypeLayout).setVisibility(View.VISIBLE);
            String title = null;

            int type = getMarginTypeIndex();
            RadioButton radio = null;

            for (int i = 0; i < accInfo.getMarginTypeEnable().length; i++) {
                if (settings.isMarginFlagSet(i)) {
                    if (i == 0) {
                        title = ACCInfo.getMessageOrDefault("MARDIN_QUERY_TYPE1_TITLE", "按下資券按鈕才去查詢");
                        radio = (RadioButton) layoutView.findViewById(ViewIds.RB_CheckAfterButton);
                        radio.setText(title);
                    } else if (i == 1) {
                        title = ACCInfo.getMessageOrDefault("MARDIN_QUERY_TYPE2_TITLE", "種類變更為融資融券才去查詢");
                        radio = (RadioButton) layoutView.findViewById(ViewIds.RB_CheckAfterChange);
                        radio.setText(title);
                    } else if (i == 2) {
                        title = ACCInfo.getMessageOrDefault("MARDIN_QUERY_TYPE3_TITLE", "輸入商品後立刻查詢");
                        radio = (RadioButton) layoutView.findViewById(ViewIds.RB_CheckAfterType);
                        radio.setText(title);
                    } else {
                        radio = null;
                    }

                    if (type == i)
                        radio.setChecked(true);
                } else {
                    hideCheckAfterOption(i);
                }
            }

        } else {
            layoutView.findViewById(ViewIds.MarginTypeLayout).setVisibility(View.GONE);
        }
    }

    /**
     * The window is shown first, then made focusable and outside-touchable; update applies those
     * changes to the window that is already showing. refreshLayout must run before loadSettings so
     * that loading only fills the sections left visible.
     */
    public void showAt(View targetView) {
        popupWindow.showAtLocation(targetView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        refreshLayout();
        loadSettings();
        // The back button is relabeled with the OK message and runs saveListener, so it acts as
        // the save action. The separate save button is hidden.
        backButton = (Button) layoutView.findViewById(ViewIds.back_ordersetup);
        backButton.setText(ACCInfo.getMessage("OK"));
        saveButton = (Button) layoutView.findViewById(ViewIds.save_ordersetup);
        saveButton.setVisibility(View.INVISIBLE);

        backButton.setOnClickListener(saveListener);

        // With the order hint enabled, the hidden save button is reused as the
        // restoreDefaultsListener button.
        if (accInfo.isEnableOrderHint()) {
            restoreButton = (Button) layoutView.findViewById(ViewIds.save_ordersetup);
            restoreButton.setText("恢復預設");
            restoreButton.setOnClickListener(restoreDefaultsListener);
            restoreButton.setVisibility(View.VISIBLE);
        }

        popupWindow.update();
    }

    /**
     * Goes through messageHandler (message 2) so the confirmation dialog is built on the main
     * looper.
     */
    private View.OnClickListener restoreDefaultsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            messageHandler.sendEmptyMessage(2);
        }
    };

    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popupWindow.dismiss();
            if (dismissListener != null) {
                dismissListener.dismiss();
            }
        }
    };

    /**
     * True when any margin flag equals "Y", ignoring case. A null or empty array, and any blank
     * entry, count as off. Example: {"N", "", "y"} gives true.
     */
    public boolean hasMarginTypes() {
        if (this.accInfo.getMarginTypeEnable() == null || this.accInfo.getMarginTypeEnable().length == 0) {
            return false;
        }

        for (String type : this.accInfo.getMarginTypeEnable()) {
            if (TextUtils.isEmpty(type))
                continue;
            if (type.equalsIgnoreCase("Y"))
                return true;
        }

        return false;
    }

    /**
     * Turns the stored margin type into an index. It returns 0 when there are no margin types or
     * when the value does not parse, and in the second case the parse error is printed.
     */
    public int getMarginTypeIndex() {
        if (hasMarginTypes() == false)
            return 0;

        String value = settings.getMarginTypeValue();
        int retValue = 0;
        try {
            retValue = Integer.parseInt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retValue;
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Runs on the main looper, so the dialogs are built on the UI thread wherever the message was
     * sent from. Message 1 confirms turning order confirm off; message 2 confirms the restore.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 1: {
                    DratetoDialog.Builder dialog = new DratetoDialog.Builder(context);
                    dialog.setTitle(ACCInfo.getMessage("MSG_NOTIFICATION"));
                    dialog.setMessage("是否關閉委託確認視窗並瞭解交易風險?");
                    // Cancel, and backing out through the cancel listener, both call
                    // resetOrderConfirm because the radio already shows CLOSE. Only OK sends
                    // "Close" to the server.
                    dialog.setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            resetOrderConfirm();
                            dialog.dismiss();
                        }
                    });
                    dialog.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendOrderConfirm("Close");
                            dialog.dismiss();

                        }
                    });

                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            resetOrderConfirm();
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    break;
                }

                case 2: {
                    CustomDialog.Builder customDialog = new CustomDialog.Builder(context);
                    customDialog.setTitle(ACCInfo.getMessage("MSG_NOTIFICATION"));
                    customDialog.setMessage("是否確認要恢復預設?");
                    customDialog.setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    customDialog.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // After reloadOrderSetup, the stock-matching condition is forced to
                            // its first option and saved separately because it lives outside the
                            // feature table. refreshLayout and loadSettings then redraw the screen
                            // from the reloaded values.
                            settings.reloadOrderSetup();
                            ((RadioButton) layoutView.findViewById(ViewIds.RB_SO_ROD)).setChecked(true);
                            settings.saveOrderSoStatus("1");

                            refreshLayout();
                            loadSettings();
                            dialog.dismiss();
                        }
                    });

                    customDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
                    customDialog.show();
                    break;
                }
            }
            return true;
        }
    });

}
