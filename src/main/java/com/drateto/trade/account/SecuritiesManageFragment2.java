/*
 * Lets the user mark securities firms from a configured list as preferred, and store a voice-order
 * phone number for each marked firm. onCreate loads the code and name arrays, reads the
 * comma-separated preference and builds the shared vectors that both list adapters read.
 * onCreateView must run after it, because the titles and adapters use those vectors and
 * oftenCount. The service list shows every code with a checkbox, and its listener reorders the
 * vectors, rewrites the preference and refreshes both lists. The often list renders the first
 * oftenCount entries of allCodes, each with an icon, name, cached phone and a button that opens a
 * phone-entry dialog, where the typed input is filtered by a configured length rule and a
 * configured pattern rule.
 */
package com.drateto.trade.account;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.auth.CarrierSession;
import app.dialog.DialogHelper;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;
import com.drateto.securities.object.ACCInfo;
import app.prefs.PrefKeys;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SqliteCacheUtil;
import com.drateto.widget.DratetoEditText;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import java.util.regex.Pattern;

public class SecuritiesManageFragment2 extends BaseFragment {

    private TextView titleText;
    private Button backButton, rightButton, settingButton;
    private ACCInfo accInfo;
    private String managerTitle;

    private View contentView;
    private TextView oftenTitleText;
    private TextView serviceTitleText;
    private ListView oftenListView, serviceListView;
    /**
     * Chosen codes in preference order. When none is chosen it holds the single placeholder prompt
     * instead, so the often list still has one row in which to show the message.
     */
    private Vector<String> oftenCodes = new Vector<String>();
    /**
     * Every configured code, index-aligned with checkStates, with the oftenCount chosen codes kept
     * at the front in positions 0 to oftenCount-1. The often list relies on that ordering when it
     * reads allCodes by row position.
     */
    private Vector<String> allCodes = new Vector<String>();
    /**
     * "1" for a chosen code and "0" otherwise, at the same index as the code in allCodes.
     */
    private Vector<String> checkStates = new Vector<String>();
    /**
     * Parallel with securitiesNames: getSecuritiesName returns the name at the index where the
     * code matches, so both arrays must share the same order.
     */
    private String[] securitiesCodes;
    private String[] securitiesNames;
    /**
     * Result of the latest filterPhoneInput call, written by onTextChanged and applied to the
     * field by afterTextChanged.
     */
    private String filteredInput;
    /**
     * Number of chosen codes. It is also the boundary in allCodes and checkStates between chosen
     * and unchosen entries, and the count shown in the often title.
     */
    private int oftenCount = 0;
    private OftenListAdapter oftenAdapter = new OftenListAdapter();
    private ServiceListAdapter serviceAdapter = new ServiceListAdapter();
    /**
     * Holds the phone view of the last row built by the often adapter.
     */
    private TextView orderTelText;

    /**
     * Pops this fragment off the back stack; any exception is printed and the fragment stays
     * shown.
     */
    private void goBack() {
        try {
            getFragmentManager().popBackStack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        accInfo = ACCInfo.getInstance();

        // The carrier check selects which pair of configured property arrays supplies the codes
        // and names.
        if (CarrierSession.isTeleEnabled()) {
            securitiesCodes = getStringArrayProperty("SECURITIES_Code_HAMI");
            securitiesNames = getStringArrayProperty("SECURITIES_Name_HAMI");
        }
        else{
            securitiesCodes = getStringArrayProperty("SECURITIES_Code");
            securitiesNames = getStringArrayProperty("SECURITIES_Name");
        }

        // The handler callback accepts this load message and returns true without further work.
        handler.sendEmptyMessage(MSG_LOAD);
        managerTitle = ACCInfo.getMessage("SECURITIES_MANAGER_TITLE");

        // Cleared before rebuilding so a repeated onCreate on the same instance does not append to
        // vectors left from an earlier run.
        oftenCodes.clear();
        allCodes.clear();
        checkStates.clear();
        oftenCount = 0;

        // An empty or absent preference leaves oftenCodes empty, which selects the placeholder
        // branch below.
        if (tradeUtil.getString(PrefKeys.OFTEN_SECURITIES, "").equals("")) {

        }
        else {
            //讀取偏好常用
            String[] oftenTemp = tradeUtil.getString(PrefKeys.OFTEN_SECURITIES, "").split(",");

            // Keeps preference entries that still exist in the configured codes, in preference
            // order. A code no longer configured is dropped here, and because the preference is
            // rewritten at the end it also disappears from storage.
            for (int i = 0; i < oftenTemp.length; i++) {
                for (int j = 0; j < securitiesCodes.length; j++) {
                    if (oftenTemp[i].equals(securitiesCodes[j])) {
                        oftenCodes.addElement(oftenTemp[i]);
                        break;
                    }
                }
            }
        }

        // With nothing chosen, the placeholder fills oftenCodes and every code is appended
        // unchecked in configured order.
        if (oftenCodes.size() == 0){
            oftenCodes.addElement("您尚未設定常用券商，請選擇常用券商!");
            for (int i = 0; i < securitiesCodes.length; i++){
                checkStates.addElement("0");
                allCodes.addElement(securitiesCodes[i]);
            }
        }
        else if (oftenCodes.size() != 0){
            // Chosen codes are inserted at index oftenCount, so they collect at the front in
            // configured order, not preference order. Example: codes A,B,C,D and preference "C,A"
            // give allCodes A,C,B,D, checkStates 1,1,0,0 and oftenCount 2, while oftenCodes stays
            // C,A.
            for (int i = 0; i < securitiesCodes.length; i++) {
                boolean added = false;
                for (int j = 0; j < oftenCodes.size(); j++) {
                    if (oftenCodes.get(j).equals(securitiesCodes[i])) {
                        checkStates.insertElementAt("1", oftenCount);
                        allCodes.insertElementAt(securitiesCodes[i], oftenCount);
                        added = true;
                        oftenCount++;
                        break;
                    }
                }

                if (added == false) {
                    checkStates.addElement("0");
                    allCodes.addElement(securitiesCodes[i]);
                }
            }
        }

        // Joins the first oftenCount entries of oftenCodes with commas, so the example above
        // writes back "C,A". With oftenCount 0 the loop skips the placeholder and an empty string
        // is stored.
        String strload = "";
        for (int i = 0; i < oftenCount; i++) {
            if (i == (oftenCount - 1)) {
                strload += oftenCodes.get(i);
            } else {
                strload += oftenCodes.get(i) + ",";
            }
        }
        tradeUtil.putString(PrefKeys.OFTEN_SECURITIES, strload);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Replaces the activity's action bar content with a custom view whose left button pops
        // this fragment and whose right button is hidden.
        actionBarView = inflater.inflate(LayoutIds.trade_actionbar_normal, container, false);

        backButton = (Button) actionBarView.findViewWithTag("BtnLeft");
        backButton.setText(layoutProps.getProperty("BACK", ""));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        rightButton = (Button) actionBarView.findViewWithTag("BtnRight");
        rightButton.setVisibility(View.GONE);

        titleText = (TextView) actionBarView.findViewWithTag("Text");

        titleText.setText(layoutProps.getProperty("ORDER_VOICE"));

        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);

        getActionBar().setCustomView(actionBarView);

        // The often title shows oftenCount as built by onCreate; the service title shows the total
        // number of configured codes.
        contentView = inflater.inflate(LayoutIds.securities_manage, container, false);
        oftenTitleText = (TextView)contentView.findViewById(ViewIds.OFTEN_TEXT);
        oftenTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity,16));
        oftenTitleText.setText(layoutProps.getProperty("SECURITIES_MANAGE_OFTEN") + "(" + oftenCount + ")");
        oftenListView = (ListView)contentView.findViewById(ViewIds.OFTEN_LIST);
        oftenListView.setAdapter(oftenAdapter);
        oftenListView.setDividerHeight(1);
        serviceTitleText = (TextView)contentView.findViewById(ViewIds.SERVICE_TEXT);
        serviceTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity,16));
        serviceTitleText.setText(layoutProps.getProperty("SECURITIES_MANAGE_SERVICE") + "(" + securitiesCodes.length + ")");
        serviceListView = (ListView)contentView.findViewById(ViewIds.SERVICE_LIST);
        // Multiple-choice mode on the list; the checked state shown in each row comes from
        // checkStates through the adapter's checkbox.
        serviceListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        serviceListView.setAdapter(serviceAdapter);
        serviceListView.setDividerHeight(1);
        return contentView;
    }

    /**
     * Builds rows for the chosen codes. getCount uses oftenCodes, which has one entry per chosen
     * code or the single placeholder, while getView reads the code from allCodes at the same
     * position, relying on chosen codes sitting at the front of allCodes.
     */
    private class OftenListAdapter extends BaseAdapter {
        @Override
        public int getCount(){
            return oftenCodes.size();
        }

        @Override
        public Object getItem(int position){
            return null;
        }

        @Override
        public long getItemId(int position){
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup){
            // A new row is built on every call and convertView is ignored, so each refresh
            // rebuilds the icon, name, phone and button.
            LinearLayout layout = new LinearLayout(activity);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setOrientation(LinearLayout.HORIZONTAL);

            // With no chosen code, the one placeholder row shows the prompt text instead of an
            // entry.
            if(oftenCount == 0){
                TextView message_txt = new TextView(activity);
                message_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity,16));
                message_txt.setText("您尚未設定常用券商，請選擇常用券商!");
                layout.addView(message_txt);

            }
            else {
                LinearLayout.MarginLayoutParams img_params = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(activity, 40), DisplayUtil.dpToPx(activity, 40));
                img_params.setMargins(10, 10, 0, 10);

                ImageView icon = new ImageView(activity);
                try {
                    // Icons are read from app-private files named after the code plus "_ICON.png".
                    // A missing or unreadable file is printed and the icon stays empty.
                    InputStream in = activity.openFileInput(allCodes.get(position) + "_ICON.png");
                    Drawable drawable = Drawable.createFromStream(in, allCodes.get(position) + "_ICON.png");
                    icon.setBackground(drawable);
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                layout.addView(icon, img_params);

                LinearLayout.MarginLayoutParams title_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                title_params.setMargins(10, 10, 0, 10);

                TextView titleText3 = new TextView(activity);
                titleText3.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity,16));
                titleText3.setText(getSecuritiesName(allCodes.get(position)) + layoutProps.getProperty("SECURITIES_MANAGE_SECURITY"));
                layout.addView(titleText3, title_params);

                LinearLayout.MarginLayoutParams tel_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                tel_params.setMargins(10, 10, 0, 10);

                orderTelText = new TextView(activity);
                orderTelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity,16));
                // The phone for a row is cached under the code plus "_ORDER_TEL". It is also
                // copied to the shared "OrderTel" key, so that key holds the value of whichever
                // row was built last.
                String telResult = SqliteCacheUtil.loadString(activity, allCodes.get(position) + "_ORDER_TEL");
                SqliteCacheUtil.saveString(activity, "OrderTel", telResult);
                orderTelText.setText(telResult);
                layout.addView(orderTelText, tel_params);

                settingButton = new Button(activity);
                settingButton.setText("設定");
                settingButton.invalidate();
                settingButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity,16));
                settingButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Builds the phone-entry dialog. The field width is the screen width minus
                        // 70 dp of margins, and its hint comes from the message properties with a
                        // built-in fallback.
                        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        final View dialogView = inflater.inflate(LayoutIds.item_phone_setting, null);

                        // set editText width
                        int width = (int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.dpToPx(activity, 40) - DisplayUtil.dpToPx(activity, 30));
                        ((DratetoEditText) dialogView.findViewById(ViewIds.editText)).getLayoutParams().width = width;
                        ((DratetoEditText) dialogView.findViewById(ViewIds.editText)).setHint(AppConfigHelper.getMessages(activity).getProperty("SYSTEM_SETTING_PLEASE_INPUT_PHONE_NUMBER", "請輸入電話號碼"));
                        ((DratetoEditText) dialogView.findViewById(ViewIds.editText)).addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                // Clearing the field resets the flag so that the next typed
                                // character is filtered again.
                                if (TextUtils.isEmpty(s.toString())) {
                                    isFormatting = false;
                                    return;
                                }
                                // The flag alternates because the replace in afterTextChanged
                                // fires this watcher again. A typed change sets the flag and
                                // computes filteredInput; the echo from that replace clears it, so
                                // the replaced text is not filtered a second time.
                                if (!isFormatting) {
                                    isFormatting = true;
                                    filteredInput = filterPhoneInput(s.toString(), AppConfigHelper.getConfig(activity).getProperty("KEY_IN_RULE8"), AppConfigHelper.getConfig(activity).getProperty("INPUT_RULE8"));
                                } else {
                                    isFormatting = false;
                                }
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                // Replaces the whole text with the filtered value and moves the
                                // cursor to its end, so a rejected keystroke reverts the field to
                                // the last accepted text.
                                if (isFormatting == true) {
                                    s.replace(0, s.toString().length(), filteredInput);
                                    ((DratetoEditText) dialogView.findViewById(com.drateto.function.ViewIds.editText)).setSelection(filteredInput.length());
                                }
                            }
                        });

                        // The confirm listener closes the dialog and stores the field text under
                        // the row's code key and the shared "OrderTel" key. It then rebuilds the
                        // often list so the row shows the new number. Cancel only closes the
                        // dialog.
                        Dialog dialog = DialogHelper.createDialog(activity
                                , "語音下單設定"
                                , dialogView
                                , AppConfigHelper.getConfig(activity).getProperty("CONFIRM", "確定")
                                , new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        String editTextResult = ((DratetoEditText) dialogView.findViewById(com.drateto.function.ViewIds.editText)).getText().toString();
                                        SqliteCacheUtil.saveString(activity, allCodes.get(position) + "_ORDER_TEL", editTextResult);
                                        SqliteCacheUtil.saveString(activity, "OrderTel", editTextResult);
                                        oftenAdapter.notifyDataSetChanged();
                                    }
                                }
                                , AppConfigHelper.getMessages(activity).getProperty("CANCEL", "取消")
                                , new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                        dialog.show();
                    }
                });

                LinearLayout.MarginLayoutParams button_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                button_params.setMargins(10,10,10,10);
                layout.addView(settingButton, button_params);
            }

            return layout;
        }
    }

    /**
     * Builds one row per configured code, with a checkbox bound to checkStates. Toggling a
     * checkbox moves that entry across the oftenCount boundary in both allCodes and checkStates.
     */
    private class ServiceListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return allCodes.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ItemHolder holder;

            // Rows are inflated once and reused through an ItemHolder stored as the view tag;
            // layout parameters are set only at inflation.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(LayoutIds.securities_manage_item, null);
                holder = new ItemHolder();

                holder.layout = (LinearLayout) convertView.findViewById(ViewIds.bgLayout);
                holder.icon = (ImageView) convertView.findViewById(ViewIds.securitiesIcon);
                holder.nameView = (TextView) convertView.findViewById(ViewIds.securitiesName);
                holder.checkBox = (CheckBox) convertView.findViewById(ViewIds.securitiesCheck);

                holder.layout.setOrientation(LinearLayout.HORIZONTAL);
                holder.layout.setGravity(Gravity.CENTER_VERTICAL);

                LinearLayout.MarginLayoutParams img_params = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(activity, 40), DisplayUtil.dpToPx(activity, 40));
                img_params.setMargins(10, 10, 0, 10);
                holder.icon.setLayoutParams(img_params);

                LinearLayout.MarginLayoutParams title_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                title_params.setMargins(10, 10, 0, 10);
                holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));
                holder.nameView.setLayoutParams(title_params);

                LinearLayout.MarginLayoutParams check_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                check_params.setMargins(10, 10, 10, 10);
                holder.checkBox.setLayoutParams(check_params);

                convertView.setTag(holder);

            } else {
                holder = (ItemHolder) convertView.getTag();
                // The old listener is removed before setChecked below, so rebinding a reused row
                // does not fire it and alter the vectors for a stale position.
                holder.checkBox.setOnCheckedChangeListener(null);
            }
            // Cleared first so a reused row does not keep the previous code's icon when this
            // code's file cannot be read.
            holder.icon.setBackgroundDrawable(null);

            try {
                InputStream in = activity.openFileInput(allCodes.get(position) + "_ICON.png");
                Drawable drawable = Drawable.createFromStream(in, allCodes.get(position) + "_ICON.png");
                holder.icon.setBackgroundDrawable(drawable);
                in.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            holder.nameView.setText(getSecuritiesName(allCodes.get(position)) + layoutProps.getProperty("SECURITIES_MANAGE_SECURITY"));

            if (checkStates.get(position).equals("1")) {
                holder.checkBox.setChecked(true);
                holder.checkBox.setEnabled(true);
            } else {
                holder.checkBox.setChecked(false);
                holder.checkBox.setEnabled(true);
            }

            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // When a code is already chosen, checking another marks index 0 as "0" and
                    // lowers oftenCount, so the new code takes the front slot. Example: allCodes
                    // A,B,C, states 1,0,0, oftenCodes A, count 1; checking C gives allCodes C,A,B,
                    // states 1,0,0, oftenCodes C, count 1. With nothing chosen, removing index 0
                    // of oftenCodes drops the placeholder.
                    if (isChecked == true) {
                        //新增偏好常用
                        if (oftenCount > 0) {
                            checkStates.setElementAt("0", 0);
                            oftenCount--;
                        }
                        String atSecurity = allCodes.get(position);

                        // Moves the code from its row position to index oftenCount, the first
                        // unchosen slot. checkStates is moved the same way after its value at that
                        // position is set to "1".
                        allCodes.removeElementAt(position);
                        allCodes.insertElementAt(atSecurity, oftenCount);
                        oftenCodes.removeElementAt(0);
                        oftenCodes.addElement(atSecurity);
                        checkStates.setElementAt("1", position);

                        String atState = checkStates.get(position);

                        checkStates.removeElementAt(position);
                        checkStates.insertElementAt(atState, oftenCount);
                        oftenCount++;

                        // Copies the newly chosen code's cached phone to the shared "OrderTel" key
                        // and posts it in a save message, which the handler only reports as
                        // handled.
                        String telResult = SqliteCacheUtil.loadString(activity, atSecurity + "_ORDER_TEL");
                        SqliteCacheUtil.saveString(activity, "OrderTel", telResult);
                        Message msg = Message.obtain();
                        msg.what = MSG_SAVE;
                        msg.obj = telResult;
                        handler.sendMessage(msg);

                    } else {
                        //刪除偏好常用
                        oftenCount--;

                                    // Unchecking moves the code to the end of allCodes and its "0"
                                    // state to the end of checkStates. When oftenCount reaches 0,
                                    // index 0 of oftenCodes is swapped for the placeholder;
                                    // otherwise the matching code is removed. Example: allCodes
                                    // C,A,B, states 1,0,0, count 1; unchecking C gives A,B,C,
                                    // states 0,0,0, count 0, and an empty preference is saved.
                                    String atSecurity = allCodes.get(position);

                                    allCodes.removeElementAt(position);
                                    allCodes.addElement(atSecurity);

                                    if (oftenCount == 0) {
                                        oftenCodes.removeElementAt(0);
                                        oftenCodes.addElement("您尚未設定常用券商，請選擇常用券商!");
                                    }
                                    else{
                                        for (int i = 0; i < oftenCodes.size(); i++) {
                                            if (atSecurity.equals(oftenCodes.get(i))) {
                                                oftenCodes.removeElementAt(i);
                                                break;
                                            }
                                        }
                                    }

                                    checkStates.setElementAt("0", position);
                                    String atState = checkStates.get(position);
                                    checkStates.removeElementAt(position);
                                    checkStates.addElement(atState);

                                    // The shared phone key is cleared whenever any code is
                                    // unchecked.
                                    SqliteCacheUtil.deleteCache(activity, "OrderTel");
                                }

                        // The titles and the saved preference are refreshed after either branch.
                        // The preference is the first oftenCount entries of oftenCodes joined with
                        // commas, as in onCreate.
                        oftenTitleText.setText(layoutProps.getProperty("SECURITIES_MANAGE_OFTEN") + "(" + oftenCount + ")");
                        serviceTitleText.setText(layoutProps.getProperty("SECURITIES_MANAGE_SERVICE") + "(" + securitiesCodes.length + ")");

                        //偏好常用存入下單系統
                        String strsave = "";
                        for (int i = 0; i < oftenCount; i++) {
                            if (i == (oftenCount - 1)) {
                                strsave += oftenCodes.get(i);
                            } else {
                                strsave += oftenCodes.get(i) + ",";
                            }
                        }
                        tradeUtil.putString(PrefKeys.OFTEN_SECURITIES, strsave);
                        // Both adapters are notified because a toggle changes the often rows and
                        // the order of the service rows.
                        oftenAdapter.notifyDataSetChanged();
                        serviceAdapter.notifyDataSetChanged();

                    }

            });
            return convertView;
        }

        /**
         * Caches a row's views so that reused rows skip findViewById.
         */
        private class ItemHolder{
            LinearLayout layout;
            ImageView icon;
            TextView nameView;
            CheckBox checkBox;
        }
    }

    /**
     * Counts bytes per character by shifting the code point right 8 bits until it is zero, so an
     * ASCII digit counts 1 and U+4E2D counts 2. The input passes when that count is at most
     * keyInRule, parsed as an int, and inputRule matches the whole string. A non-numeric keyInRule
     * makes parseInt throw NumberFormatException, and the regex is not evaluated when the length
     * test fails.
     */
    public boolean matchesInputRule(String content, String keyInRule, String inputRule) {
        int contentLength = 0;

        // count the bytes of each code point
        for (int i = 0; i < content.length(); i++) {
            int cp = Character.codePointAt(content, i);
            while ((cp) > 0) {
                ++contentLength;
                cp = cp >> 8;
            }
        }

        return (contentLength <= Integer.parseInt(keyInRule)) && Pattern.compile(inputRule).matcher(content).matches();
    }

    /**
     * Returns content and records it in lastValidInput when it passes matchesInputRule; otherwise
     * it returns the previously accepted text. Example: with lastValidInput "0912" and a rule
     * accepting digits only, "0912a" yields "0912". Empty or null content is returned unchanged.
     */
    public String filterPhoneInput(String content, String keyInRule, String inputRule) {
        if (!TextUtils.isEmpty(content)) {
            return matchesInputRule(content, keyInRule, inputRule) ? (lastValidInput = content) : lastValidInput;
        }
        return content;
    }

    /**
     * Linear search of the code array; returns the name at the matching index, or an empty string
     * for an unknown code.
     */
    public String getSecuritiesName(String securitiesCode) {
        String securitiesName = "";
        for (int i = 0; i < securitiesCodes.length; i++) {
            if (securitiesCodes[i].equals(securitiesCode)) {
                securitiesName = securitiesNames[i];
                break;
            }
        }
        return securitiesName;
    }

    private final String noOftenMessage = "您尚未設定常用券商，請選擇常用券商!";
    /**
     * Toggle used by the phone field's TextWatcher to tell a user edit from the echo of its own
     * replace.
     */
    private boolean isFormatting = false;
    private View actionBarView = null;
    /**
     * Last text accepted by filterPhoneInput. It is a fragment field, so it carries over between
     * dialogs and rows.
     */
    public String lastValidInput = "";

    /**
     * A back-key press pops this fragment and consumes the event; other keys and key-up events go
     * to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                goBack();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    private final int MSG_LOAD = 1;
    private final int MSG_REFRESH = 2;
    private final int MSG_SAVE = 3;

    /**
     * Each of the three listed message types is accepted and returns true with no further work;
     * any other type returns false.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD:
                    return true;
                case MSG_REFRESH:
                    return true;
                case MSG_SAVE:
                    return true;
            }
            return false;
        }
    });
    private boolean initialized = false;
}
