/*
 * Lets the user pick one sub-item for the menu named by the config bundle's "MenuCode" and saves
 * that choice to encrypted preferences. onCreateView first fills the parallel itemCodes and
 * itemNames for that menu, then chooses the starting selection, then builds the action bar and the
 * list, whose adapter reads those fields. Tapping a row sets selectedCode and posts message 0 to
 * uiHandler, which refreshes the list; binding the selected row posts message 1, which updates the
 * name label. savedCode holds the last saved or initial choice, so the back button can tell
 * whether there are unsaved changes; saving then hands an event bundle to functionHost.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoCheckBox;

import app.dialog.DialogHelper;
import app.navigation.StockAppUtils;
import app.prefs2.EncryptedPreferences;
import theme.ThemeColor;

import java.util.ArrayList;

public class AppExcuteSettingFragment extends BaseStockFragment {
    private AppExcuteSettingFragment.SettingAdapter adapter;
    private Button backButton;
    private View contentView = null;
    private Button finishButton;
    /**
     * Maps each code to its display name; SettingAdapter and the message 1 text both look names up
     * here by code.
     */
    private Bundle itemNames = null;
    /**
     * Row order for the list: position i shows itemCodes[i], and its label comes from itemNames.
     */
    private String[] itemCodes;
    private ListView itemList;
    /**
     * Same value as the what code that uiHandler treats as a list refresh.
     */
    private final int notifyMessage = 0;
    /**
     * Code of the checked row; row taps change it, and saveSelection persists it.
     */
    private String selectedCode = null;
    private TextView selectedNameView;
    private TextView titleLabel;
    private View actionBarView = null;
    private final int titleMessage = 1;
    /**
     * Set to selectedCode at the end of onCreateView and after each successful save, so hasChanged
     * is false until the user picks another row.
     */
    private String savedCode = null;
    // what 0 refreshes the list, what 1 shows the selected item's name
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            int i = message.what;
            if (i != 0) {
                if (i == 1) {
                    // The name comes from itemNames; if the selected code has no name there,
                    // getString returns null and the label reads "(null)".
                    AppExcuteSettingFragment.this.selectedNameView.setText("(" + ((String) message.obj) + ")");
                }
            } else {
                // Rebinding the rows moves the check mark, and the newly selected row then sends
                // message 1, so the label follows the selection.
                AppExcuteSettingFragment.this.adapter.notifyDataSetChanged();
            }
            // Returning false also lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    /**
     * Builds the custom action bar: Finish saves and stays on screen, while Back leaves directly
     * unless the selection differs from savedCode.
     */
    private void setupActionBar(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View inflate = layoutInflater.inflate(LayoutRes.actionbar_normal_v2_long_button, viewGroup, false);
        this.actionBarView = inflate;
        this.backButton = (Button) inflate.findViewById(ViewIds.left);
        this.titleLabel = (TextView) this.actionBarView.findViewById(ViewIds.text);
        Button button = (Button) this.actionBarView.findViewById(ViewIds.right);
        this.finishButton = button;
        // Each layoutProperties lookup in this bar falls back to the given literal when the key is
        // absent.
        button.setText(this.layoutProperties.getProperty("FINISH", "完成"));
        this.finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppExcuteSettingFragment.this.saveSelection();
            }
        });
        this.backButton.setBackgroundResource(DrawableRes.btn_back_2);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AppExcuteSettingFragment.this.hasChanged()) {
                    AppExcuteSettingFragment.this.getFragmentManager().popBackStack();
                    return;
                }
                // With unsaved changes a confirm dialog opens: "yes" saves and then pops, while
                // "no" and cancelling both pop without saving.
                DialogHelper.createConfirmDialog(AppExcuteSettingFragment.this.activity, AppExcuteSettingFragment.this.layoutProperties.getProperty("INVESTCALCULATING_NO_SAVE_ALERT", ""), AppExcuteSettingFragment.this.layoutProperties.getProperty("YES", "是"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        AppExcuteSettingFragment.this.saveSelection();
                        AppExcuteSettingFragment.this.getFragmentManager().popBackStack();
                    }
                }, AppExcuteSettingFragment.this.layoutProperties.getProperty("NO", "否"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        AppExcuteSettingFragment.this.getFragmentManager().popBackStack();
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        dialogInterface.dismiss();
                        AppExcuteSettingFragment.this.getFragmentManager().popBackStack();
                    }
                }).show();
            }
        });
        // The custom view replaces the home area, and the bar's own background is cleared so the
        // inflated layout shows.
        this.titleLabel.setText(this.layoutProperties.getProperty("APP_EXCUTE_SETTING_TITLE", ""));
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(this.actionBarView);
    }

    /**
     * Inflates the content, attaches a fresh SettingAdapter over the already built itemCodes, and
     * sets up the two heading texts.
     */
    private void setupContentView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        this.contentView = layoutInflater.inflate(LayoutRes.fragment_app_excute_setting, viewGroup, false);
        this.contentView.setBackgroundColor(-16777216);
        ListView listView = (ListView) this.contentView.findViewById(ViewIds.add_excute__listview);
        this.itemList = listView;
        AppExcuteSettingFragment.SettingAdapter settingAdapter = new AppExcuteSettingFragment.SettingAdapter();
        this.adapter = settingAdapter;
        listView.setAdapter(settingAdapter);
        TextView textView = (TextView) this.contentView.findViewById(ViewIds.title_0);
        textView.setHeight(DisplayUtil.dpToPx(this.activity, 48));
        // The heading shows the config bundle's "MenuName", fitted to the screen width at an 18dp
        // text size.
        DisplayUtil.setAutoFitText(textView, this.configBundle.getString("MenuName"), (int) DisplayUtil.getScreenWidth(this.activity), DisplayUtil.dpToPx(this.activity, 18));
        TextView textView2 = (TextView) this.contentView.findViewById(ViewIds.title_1);
        this.selectedNameView = textView2;
        textView2.setTextColor(-16667653);
        // Starts empty; the text is filled only when the adapter binds the selected row and sends
        // message 1.
        DisplayUtil.setAutoFitText(this.selectedNameView, "", (int) DisplayUtil.getScreenWidth(this.activity), DisplayUtil.dpToPx(this.activity, 18));
        this.contentView.setBackgroundColor(-16777216);
    }

    private boolean hasChanged() {
        // TextUtils.equals counts two nulls as equal, so an unset selection with nothing saved is
        // not a change.
        return !TextUtils.equals(this.savedCode, this.selectedCode);
    }

    /**
     * Writes the menu code and the chosen sub code under keys that carry the app version and
     * token, for example "APP_EXCUTE_SUB_CODE_" + appVersion + "_" + token.
     */
    private void saveSelection() {
        EncryptedPreferences encryptedPreferences = new EncryptedPreferences(this.activity);
        encryptedPreferences.initDefault();
        // The menu code goes through putString, whose result is not checked; only the putStringNow
        // result below picks the toast.
        encryptedPreferences.putString("APP_EXCUTE_CODE_" + CommonInfo.appVersion + "_" + CommonInfo.token, this.configBundle.getString("MenuCode"));
        if (true == encryptedPreferences.putStringNow("APP_EXCUTE_SUB_CODE_" + CommonInfo.appVersion + "_" + CommonInfo.token, this.selectedCode)) {
            // Only a save that reports success moves savedCode, so after a failed write Back still
            // asks to save.
            this.savedCode = this.selectedCode;
            ToastUtil.showToast(this.activity, this.layoutProperties.getProperty("APP_EXCUTE_SETTING_SUCCESS"));
        } else {
            ToastUtil.showToast(this.activity, this.layoutProperties.getProperty("APP_EXCUTE_SETTING_ERROR"));
        }
        // The event bundle is handed to functionHost whether or not the write succeeded.
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", "SystemSettingCustom");
        this.functionHost.loadState(bundle);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * Fills itemCodes and itemNames by menu code, picks the initial selection, then builds the
     * views in an order the adapter depends on.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // configBundle must hold "MenuCode"; all comparisons below ignore case.
        String string = this.configBundle.getString("MenuCode");
        // MENU_I2 and C_MENU_5 share the market-list branch in the else below; a code matched by
        // no branch leaves itemCodes and itemNames as they were.
        if (!string.equalsIgnoreCase("MENU_I2") && !string.equalsIgnoreCase("C_MENU_5")) {
            if (string.equalsIgnoreCase("MENU_I3")) {
                // Custom lists come from secondaryDataSource, and each list's name is also its
                // code in the rows.
                this.itemNames = this.secondaryDataSource.getListBundle(this.activity, EnumSet.CustomListType.ALL);
                ArrayList<String> listNames = this.secondaryDataSource.getListNames(this.activity, EnumSet.CustomListType.ALL);
                this.itemCodes = listNames.toArray(new String[listNames.size()]);
            } else if (string.equalsIgnoreCase("MENU_I6")) {
                this.itemNames = new Bundle();
                // Names and codes are parallel comma lists, paired by index: codes "x,y" with
                // names "A,B" give x→A and y→B. The loop runs over the names, so the codes must be
                // at least as many; a repeated code keeps only its last name in the bundle but
                // still gives two rows.
                String[] strArr = this.stringProperties.getProperty("INTERNATIONAL_Name").split(",");
                this.itemCodes = this.stringProperties.getProperty("INTERNATIONAL_Code").split(",");
                for (int i = 0; i < strArr.length; i++) {
                    this.itemNames.putString(this.itemCodes[i], strArr[i]);
                }
            } else if (string.equalsIgnoreCase("MENU_I7")) {
                this.itemNames = new Bundle();
                this.itemCodes = this.stringProperties.getProperty("NEWS_Code").split(",");
                String[] strArr = this.stringProperties.getProperty("NEWS_Name").split(",");
                for (int i = 0; i < strArr.length; i++) {
                    this.itemNames.putString(this.itemCodes[i], strArr[i]);
                }
            } else if (string.equalsIgnoreCase("MENU_I9")) {
                this.itemNames = new Bundle();
                String nameKey;
                String codeKey;
                // VIP users get a different pair of property keys; the pairing by index works the
                // same way.
                if (CommonInfo.isVip()) {
                    nameKey = "AFTER_HOUR_DATA_MENU_NAME";
                    codeKey = "AFTER_HOUR_DATA_MENU_Code";
                } else {
                    nameKey = "MARKET_DETAIL_MENU_Name";
                    codeKey = "MARKET_DETAIL_MENU_Code";
                }
                String[] strArr = this.stringProperties.getProperty(nameKey).split(",");
                this.itemCodes = this.stringProperties.getProperty(codeKey).split(",");
                for (int i = 0; i < strArr.length; i++) {
                    this.itemNames.putString(this.itemCodes[i], strArr[i]);
                }
            } else if (string.equalsIgnoreCase("MENU_I25")) {
                this.itemNames = new Bundle();
                String[] strArr = this.stringProperties.getProperty("SMART_ITEM_MENU").split(",");
                this.itemCodes = this.stringProperties.getProperty("SMART_ITEM_CODE").split(",");
                for (int i = 0; i < strArr.length; i++) {
                    this.itemNames.putString(this.itemCodes[i], strArr[i]);
                }
            } else if (string.equalsIgnoreCase("MENU_I15")) {
                this.itemNames = new Bundle();
                String nameKey;
                String codeKey;
                if (CommonInfo.isVip()) {
                    nameKey = "MENU_NSW_Name";
                    codeKey = "MENU_NSW_Code";
                } else {
                    nameKey = "MENU_I15_Name";
                    codeKey = "MENU_I15_Code";
                }
                String[] strArr = this.stringProperties.getProperty(nameKey).split(",");
                this.itemCodes = this.stringProperties.getProperty(codeKey).split(",");
                for (int i = 0; i < strArr.length; i++) {
                    this.itemNames.putString(this.itemCodes[i], strArr[i]);
                }
            } else if (string.equalsIgnoreCase("MENU_I18")) {
                this.itemNames = new Bundle();
                String[] strArr = this.stringProperties.getProperty("MENU_I18_Name2").split(",");
                this.itemCodes = this.stringProperties.getProperty("MENU_I18_Code2").split(",");
                for (int i = 0; i < strArr.length; i++) {
                    this.itemNames.putString(this.itemCodes[i], strArr[i]);
                }
            } else if (string.equalsIgnoreCase("MENU_I22")) {
                this.itemNames = new Bundle();
                String[] strArr = this.stringProperties.getProperty("MENU_I22_Name").split(",");
                this.itemCodes = this.stringProperties.getProperty("MENU_I22_Code").split(",");
                for (int i = 0; i < strArr.length; i++) {
                    this.itemNames.putString(this.itemCodes[i], strArr[i]);
                }
            } else if (string.equalsIgnoreCase("MENU_I30")) {
                this.itemNames = new Bundle();
                String[] strArr = this.stringProperties.getProperty("Mail_Center_Name").split(",");
                this.itemCodes = this.stringProperties.getProperty("Mail_Center_Code").split(",");
                for (int i = 0; i < strArr.length; i++) {
                    this.itemNames.putString(this.itemCodes[i], strArr[i]);
                }
            } else if (string.equalsIgnoreCase("C_MENU_3")) {
                this.itemNames = new Bundle();
                // Both lookups default to "" when the property is absent, unlike most branches
                // here.
                this.itemCodes = this.stringProperties.getProperty("HOT_Code", "").split(",");
                String[] strArr = this.stringProperties.getProperty("HOT_Name", "").split(",");
                for (int i = 0; i < strArr.length; i++) {
                    this.itemNames.putString(this.itemCodes[i], strArr[i]);
                }
            } else if (string.equalsIgnoreCase("C_MENU_4")) {
                this.itemNames = new Bundle();
                this.itemCodes = this.stringProperties.getProperty("MESSAGE_Code").split(",");
                String[] strArr = this.stringProperties.getProperty("MESSAGE_Name").split(",");
                for (int i = 0; i < strArr.length; i++) {
                    this.itemNames.putString(this.itemCodes[i], strArr[i]);
                }
            } else if (string.equalsIgnoreCase("C_MENU_2")) {
                this.itemNames = new Bundle();
                this.itemCodes = this.stringProperties.getProperty("CHARATERISTIC_Code").split(",");
                String[] strArr = this.stringProperties.getProperty("CHARATERISTIC_Name").split(",");
                for (int i = 0; i < strArr.length; i++) {
                    this.itemNames.putString(this.itemCodes[i], strArr[i]);
                }
            }
        } else {
            this.itemNames = new Bundle();
            String[] strArr;
            // When CommonInfo.timeout equals 100002 the CN property lists are used; otherwise the
            // market arrays give codes at index 0 and names at index 1.
            if (CommonInfo.timeout == 100002) {
                this.itemCodes = this.stringProperties.getProperty("CN_Code", "").split(",");
                strArr = this.stringProperties.getProperty("CN_Name", "").split(",");
            } else {
                String[] marketCodeArrays = StockAppUtils.getMarketCodeArrays(this.activity);
                String[] split4 = marketCodeArrays[1].split(",");
                this.itemCodes = marketCodeArrays[0].split(",");
                strArr = split4;
            }
            for (int i2 = 0; i2 < strArr.length; i2++) {
                this.itemNames.putString(this.itemCodes[i2], strArr[i2]);
            }
        }
        // configBundle must hold "IsSame"; only "Y" (any case) restores the saved sub code.
        boolean isSame = this.configBundle.getString("IsSame").equalsIgnoreCase("Y");
        this.selectedCode = null;
        if (true == isSame) {
            EncryptedPreferences encryptedPreferences = new EncryptedPreferences(this.activity);
            encryptedPreferences.initDefault();
            String string2 = encryptedPreferences.getString("APP_EXCUTE_SUB_CODE_" + CommonInfo.appVersion + "_" + CommonInfo.token, "");
            this.selectedCode = string2;
            // With no saved sub code, the first code is chosen and stored at once, so later visits
            // find a value. A saved code is not checked against itemCodes, so a stale one leaves
            // every row unchecked.
            if (string2 == null || string2.isEmpty()) {
                this.selectedCode = this.itemCodes[0];
                encryptedPreferences.putString("APP_EXCUTE_SUB_CODE_" + CommonInfo.appVersion + "_" + CommonInfo.token, this.selectedCode);
            }
        } else {
            // Without IsSame the selection always starts at the first row; this needs at least one
            // code.
            this.selectedCode = this.itemCodes[0];
        }
        // Starting savedCode equal to selectedCode means leaving without taps skips the confirm
        // dialog.
        this.savedCode = this.selectedCode;
        // Views are built only after the lists, because the adapter and its first getView read
        // itemCodes, itemNames and selectedCode.
        setupActionBar(layoutInflater, viewGroup);
        setupContentView(layoutInflater, viewGroup);
        return this.contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Serves one row per entry of itemCodes; the item is the code string and the id is the
     * position.
     */
    private class SettingAdapter extends BaseAdapter {
        private SettingAdapter() {
        }

        @Override
        public int getCount() {
            return AppExcuteSettingFragment.this.itemCodes.length;
        }

        @Override
        public Object getItem(int i) {
            return AppExcuteSettingFragment.this.itemCodes[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses recycled row views through the ViewHolder tag, then rebinds check state, label,
         * listeners and stripe color for position i.
         */
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            View view2;
            ViewHolder viewHolder;
            if (view == null) {
                viewHolder = new ViewHolder();
                view2 = AppExcuteSettingFragment.this.activity.getLayoutInflater().inflate(LayoutRes.item_app_excute_setting, viewGroup, false);
                // Each row fills the width and is 48dp tall.
                view2.setLayoutParams(new AbsListView.LayoutParams(-1, DisplayUtil.dpToPx(AppExcuteSettingFragment.this.activity, 48)));
                viewHolder.rowLayout = (LinearLayout) view2.findViewById(ViewIds.quoteV3Item);
                DratetoCheckBox dratetoCheckBox = (DratetoCheckBox) view2.findViewById(ViewIds.itemName);
                viewHolder.checkBox = dratetoCheckBox;
                dratetoCheckBox.setTextSize(0, DisplayUtil.dpToPx(AppExcuteSettingFragment.this.activity, 18));
                viewHolder.arrowView = (ImageView) view2.findViewById(ViewIds.itemGoToNextFragmentArrow);
                // The arrow is a square one third of the row height; at 96px rows that is 32px.
                // The 10px margin is raw pixels, not dp.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (DisplayUtil.dpToPx(AppExcuteSettingFragment.this.activity, 48) / 3.0f), (int) (DisplayUtil.dpToPx(AppExcuteSettingFragment.this.activity, 48) / 3.0f));
                layoutParams.rightMargin = 10;
                viewHolder.arrowView.setLayoutParams(layoutParams);
                view2.setTag(viewHolder);
            } else {
                ViewHolder viewHolder2 = (ViewHolder) view.getTag();
                view2 = view;
                viewHolder = viewHolder2;
            }
            // INVISIBLE (4) hides the arrow but keeps its space, so labels stay aligned.
            viewHolder.arrowView.setVisibility(4);
            // Every bind of the selected row, including each refresh, sends message 1 so the label
            // shows that row's name.
            if (AppExcuteSettingFragment.this.itemCodes[i].equals(AppExcuteSettingFragment.this.selectedCode)) {
                Message message = new Message();
                message.what = 1;
                message.obj = AppExcuteSettingFragment.this.itemNames.getString(AppExcuteSettingFragment.this.itemCodes[i]);
                AppExcuteSettingFragment.this.uiHandler.sendMessage(message);
                viewHolder.checkBox.setChecked(true);
            } else {
                viewHolder.checkBox.setChecked(false);
            }
            viewHolder.checkBox.setText(AppExcuteSettingFragment.this.itemNames.getString(AppExcuteSettingFragment.this.itemCodes[i]));
            // The checkbox and the whole row both select position i; listeners are replaced on
            // each bind, so a recycled view always acts for its current position.
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view3) {
                    AppExcuteSettingFragment.this.selectedCode = AppExcuteSettingFragment.this.itemCodes[i];
                    Message message2 = new Message();
                    message2.what = 0;
                    AppExcuteSettingFragment.this.uiHandler.sendMessage(message2);
                }
            });
            viewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view3) {
                    AppExcuteSettingFragment.this.selectedCode = AppExcuteSettingFragment.this.itemCodes[i];
                    Message message2 = new Message();
                    message2.what = 0;
                    AppExcuteSettingFragment.this.uiHandler.sendMessage(message2);
                }
            });
            // Rows alternate between the skin's even and odd background colors by position.
            if (i % 2 == 0) {
                view2.findViewById(ViewIds.quoteV3Item).setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.listRowEvenBackground));
            } else {
                view2.findViewById(ViewIds.quoteV3Item).setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.listRowOddBackground));
            }
            return view2;
        }
    }

    /**
     * Caches a row's three child views so recycled rows skip findViewById.
     */
    private class ViewHolder {
        ImageView arrowView;
        DratetoCheckBox checkBox;
        LinearLayout rowLayout;

        private ViewHolder() {
        }
    }
}
