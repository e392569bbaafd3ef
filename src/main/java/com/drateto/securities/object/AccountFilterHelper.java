package com.drateto.securities.object;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.drateto.securities.accounts.AccountDialog;
import com.drateto.securities.certificate.CaOrderHandler;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.widget.CustomDatePicker;
import com.drateto.securities.widget.DatePickerDialog2;

import app.prefs2.EncryptedPreferences;
import app.prefs2.FileStorage;
import app.ca.res.DimenIds;
import com.drateto.function.DrawableRes;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;
import app.ca.model.LoginView;
import app.util.Base64Codec;
import app.util.CertHelper;
import app.util.CertificateUtils;
import app.util.FullWidthChecker;
import app.util.PrefStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AccountFilterHelper {
    private static LinearLayout primaryStartLayout;
    private static LinearLayout primaryEndLayout;
    private static LinearLayout secondaryStartLayout;
    private static LinearLayout secondaryEndLayout;
    private static String[] primaryFilterConfig;
    private static String[] secondaryFilterConfig;
    private static HashMap<String, Integer> spinnerSelections;
    private static String primaryStartValue;
    private static String primaryEndValue;
    private static String secondaryStartValue;
    private static String secondaryEndValue;
    public static Handler mainHandler;

    static {
        primaryFilterConfig = new String[]{"0", "", "", "", "", ""};
        secondaryFilterConfig = new String[]{"0", "", "", "", "", ""};
        primaryStartValue = "";
        primaryEndValue = "";
        secondaryStartValue = "";
        secondaryEndValue = "";
        mainHandler = new Handler(Looper.getMainLooper(), new Handler.Callback(){
            ACCInfo info;
            {
                this.info = ACCInfo.getInstance();
            }

            @Override
            public boolean handleMessage(android.os.Message msg) {
                if (msg.what == 5) {
                    DialogMessage data = (DialogMessage)msg.obj;
                    new AlertDialog.Builder(data.activity).setTitle((CharSequence)ACCInfo.getMessage("MSG_NOTIFICATION")).setMessage(data.message).setCancelable(true).setPositiveButton((CharSequence)ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener(){

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                    return true;
                }
                return false;
            }

        }
        );
    }

    private static LinearLayout createSecondaryDateLayout(final Context context, String betweenSE, int textSize, char startID) {
        LinearLayout result = new LinearLayout(context);
        result.setVisibility(8);
        LinearLayout.LayoutParams layoutparams_text = new LinearLayout.LayoutParams(-2, -2);
        LinearLayout.LayoutParams layoutparams_edit = new LinearLayout.LayoutParams(-1, -2);
        TextView text = new TextView(context);
        text.setTextSize(0, (float)textSize);
        if (betweenSE.equals("S")) {
            text.setText((CharSequence)secondaryFilterConfig[1]);
        } else {
            text.setText((CharSequence)secondaryFilterConfig[2]);
        }
        int viewID = 9;
        if (secondaryFilterConfig[0].equals("1") || secondaryFilterConfig[0].equals("3") || secondaryFilterConfig[0].equals("5")) {
            result.setId(startID + 2);
            viewID = startID;
        } else if (secondaryFilterConfig[0].equals("2") || secondaryFilterConfig[0].equals("4") || secondaryFilterConfig[0].equals("6")) {
            if (betweenSE.equals("S")) {
                result.setId(startID + 2);
                viewID = startID;
            } else if (betweenSE.equals("E")) {
                result.setId(startID + 3);
                viewID = startID + 1;
            }
        }
        final Calendar c = Calendar.getInstance();
        String dateString = "";
        int year = c.get(1);
        int month = c.get(2) + 1;
        String day = String.valueOf(c.get(5));
        String range = "";
        if (secondaryFilterConfig[0].equals("1") || secondaryFilterConfig[0].equals("2")) {
            long currentTime = c.getTimeInMillis();
            Date searchDate = new Date(currentTime);
            if (betweenSE.equals("S")) {
                if (!TextUtils.isEmpty((CharSequence)secondaryFilterConfig[4])) {
                    if ("0".equals(secondaryFilterConfig[4]) || Integer.valueOf(secondaryFilterConfig[4]) % 30 != 0) {
                        long threeBeforeTime = currentTime - 86400000L * (long)Integer.valueOf(secondaryFilterConfig[4]);
                        searchDate = new Date(threeBeforeTime);
                    } else {
                        c.add(2, -(Integer.valueOf(secondaryFilterConfig[4]) / 30));
                        searchDate = c.getTime();
                    }
                }
            } else if (!TextUtils.isEmpty((CharSequence)secondaryFilterConfig[5])) {
                if ("0".equals(secondaryFilterConfig[5]) || Integer.valueOf(secondaryFilterConfig[5]) % 30 != 0) {
                    long threeBeforeTime = currentTime - 86400000L * (long)Integer.valueOf(secondaryFilterConfig[5]);
                    searchDate = new Date(threeBeforeTime);
                } else {
                    c.add(2, -(Integer.valueOf(secondaryFilterConfig[5]) / 30));
                    searchDate = c.getTime();
                }
            }
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
            range = fmt.format(searchDate);
        } else if (!TextUtils.isEmpty((CharSequence)secondaryFilterConfig[4])) {
            month -= Integer.parseInt(secondaryFilterConfig[4]);
            if (month == 0) {
                --year;
                month = 12;
            }
        }
        String monthResult = month < 10 ? "0" + month : String.valueOf(month);
        if (secondaryFilterConfig[0].equals("1") || secondaryFilterConfig[0].equals("2")) {
            dateString = range;
            if (TextUtils.isEmpty((CharSequence)range)) {
                dateString = year + "-" + monthResult + "-" + day;
            }
        } else if (!secondaryFilterConfig[0].equals("3") && !secondaryFilterConfig[0].equals("4")) {
            if (secondaryFilterConfig[0].equals("5") || secondaryFilterConfig[0].equals("6")) {
                dateString = String.valueOf(year);
            }
        } else {
            dateString = "  " + year + "-" + monthResult + "  ";
        }
        final TextView tvSelectDate = new TextView(context);
        tvSelectDate.setTextSize(0, (float)textSize);
        tvSelectDate.setBackgroundResource(DrawableRes.cht_btn_gray_white);
        tvSelectDate.setTextColor(-16777216);
        tvSelectDate.setText((CharSequence)dateString);
        tvSelectDate.setGravity(17);
        tvSelectDate.setId(viewID);
        tvSelectDate.setOnClickListener(new View.OnClickListener(){

            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                c.add(5, -1);
                int year = c.get(1);
                int month = c.get(2);
                int day = c.get(5);
                DatePickerDialog2 dpd = new DatePickerDialog2(context, new DatePickerDialog2.OnDateSelectedListener(){

                    @Override
                    public void onDateChanged(CustomDatePicker view, int y, int m, int d) {
                        String result = "";
                        int m_num = m + 1;
                        String month = m_num < 10 ? "0" + m_num : String.valueOf(m_num);
                        if (secondaryFilterConfig[0].equals("1") || secondaryFilterConfig[0].equals("2")) {
                            Calendar clickedTime = Calendar.getInstance();
                            clickedTime.set(y, m, d);
                            result = AccountFilterHelper.formatCalendar(clickedTime);
                        } else if (secondaryFilterConfig[0].equals("3") || secondaryFilterConfig[0].equals("4")) {
                            result = "  " + y + "-" + month + "  ";
                        } else if (secondaryFilterConfig[0].equals("5") || secondaryFilterConfig[0].equals("6")) {
                            result = String.valueOf(view.yearPicker.getCurrent());
                        }
                        // Dates before the configured number of days ago snap to that earliest allowed date
                        if (!secondaryFilterConfig[3].equals("") && (secondaryFilterConfig[0].equals("1") || secondaryFilterConfig[0].equals("2"))) {
                            Calendar bespokeClickedTime = Calendar.getInstance();
                            bespokeClickedTime.set(y, m, d);
                            Calendar maxTime = Calendar.getInstance();
                            int bespoke = 0;
                            if (!TextUtils.isEmpty((CharSequence)secondaryFilterConfig[3])) {
                                bespoke = 0 - Integer.parseInt(secondaryFilterConfig[3]);
                            }
                            maxTime.add(5, bespoke);
                            if (bespoke != 0 && maxTime.after(bespokeClickedTime)) {
                                result = AccountFilterHelper.formatCalendar(maxTime);
                            }
                        }
                        tvSelectDate.setText((CharSequence)result);
                    }

                }
                , year, month, day);
                int bespoke = 0;
                boolean bespokeFlag = false;
                if (!TextUtils.isEmpty((CharSequence)secondaryFilterConfig[3])) {
                    bespoke = Integer.parseInt(secondaryFilterConfig[3]);
                    bespokeFlag = true;
                }
                if (secondaryFilterConfig[0].equals("1") || secondaryFilterConfig[0].equals("2")) {
                    String[] splitSelect = tvSelectDate.getText().toString().split("-");
                    int sYear = Integer.parseInt(splitSelect[0]);
                    int sMonth = Integer.parseInt(splitSelect[1]) - 1;
                    int sDay = Integer.parseInt(splitSelect[2]);
                    dpd.setDate(sYear, sMonth, sDay);
                    dpd.onDateUpdated(null, sYear, sMonth, sDay);
                } else if (secondaryFilterConfig[0].equals("3") || secondaryFilterConfig[0].equals("4")) {
                    dpd.setPartsVisible(true, true, false);
                    if (bespokeFlag) {
                        Calendar bespokeClickedTime = Calendar.getInstance();
                        bespokeClickedTime.add(2, 0 - bespoke);
                        int minYear = bespokeClickedTime.get(1);
                        int maxYear = year;
                        dpd.setRange(minYear, maxYear);
                        dpd.setDate(year, month, day);
                    }
                } else if (secondaryFilterConfig[0].equals("5") || secondaryFilterConfig[0].equals("6")) {
                    String countryName = context.getResources().getConfiguration().locale.getCountry();
                    Calendar appearLocale = Calendar.getInstance();
                    int limit = countryName.equals("US") ? 2 : 3;
                    dpd.setPickerPartVisible(limit);
                    if (bespokeFlag) {
                        int limitStart = year - bespoke + 1;
                        int limitEnd = year;
                        dpd.setRange(limitStart, limitEnd);
                    }
                    dpd.setDate(Integer.parseInt(tvSelectDate.getText().toString()), 2, 5);
                }
                dpd.show();
            }
        });
        result.addView((View)text, layoutparams_text);
        result.addView((View)tvSelectDate, layoutparams_edit);
        return result;
    }

    private static LinearLayout createSecondarySpinnerLayout(Context context, int uniqueID, String Label, final String[] Items, final String uniqueTag, String screenObjectName, int textSize, boolean tablet, boolean filterLayout) {
        final LinearLayout result = new LinearLayout(context);
        LinearLayout.LayoutParams layoutparams_text = new LinearLayout.LayoutParams(-2, -2);
        LinearLayout.LayoutParams layoutparams_edit = new LinearLayout.LayoutParams(-1, -2);
        int defaultValue = 0;
        final String[] i9 = new String[Items.length];
        final String[] pair = new String[Items.length];
        secondaryStartValue = "";
        secondaryEndValue = "";
        String saveValue = "";
        if (!AccountFilterHelper.lookupConfigValue(screenObjectName, uniqueTag).equals("")) {
            saveValue = AccountFilterHelper.lookupConfigValue(screenObjectName, uniqueTag);
            if (saveValue.length() >= 4) {
                if (Items.length > 0) {
                    defaultValue = Items.length - 1;
                }
                String[] splitValue = saveValue.split("\\.");
                if (splitValue != null) {
                    secondaryStartValue = AccountFilterHelper.formatDateString(splitValue[0]);
                }
                if (splitValue.length > 1) {
                    secondaryEndValue = AccountFilterHelper.formatDateString(splitValue[1]);
                }
            }
        }
        StringBuffer contentDescription = new StringBuffer();
        for (int i = 0; i < Items.length; ++i) {
            String[] split = Items[i].split(":");
            i9[i] = split[1];
            pair[i] = split[0];
            if (Items.length > 1 && split[0].equals(saveValue)) {
                defaultValue = i;
            }
            contentDescription.append(split[0]);
            if (i < Items.length) {
                contentDescription.append(",");
            }
            if (!split[0].contains("$")) continue;
            secondaryFilterConfig[0] = split[0].replace("$", "");
            secondaryFilterConfig[1] = split.length > 3 && !TextUtils.isEmpty((CharSequence)split[3]) ? split[3] : "";
            secondaryFilterConfig[2] = split.length > 4 && !TextUtils.isEmpty((CharSequence)split[4]) ? split[4] : "";
            secondaryFilterConfig[3] = split.length > 2 && !TextUtils.isEmpty((CharSequence)split[2]) ? split[2] : "";
            secondaryFilterConfig[4] = split.length > 5 && !TextUtils.isEmpty((CharSequence)split[5]) ? split[5] : "";
            secondaryFilterConfig[5] = split.length > 6 && !TextUtils.isEmpty((CharSequence)split[6]) ? split[6] : "";
        }
        ACCInfo accinfo = ACCInfo.getInstance();
        if (accinfo.hasSavedDateRange() && secondaryFilterConfig[0].equals("2") && accinfo.getSavedDate("S") != null && accinfo.getSavedDate("E") != null) {
            secondaryStartValue = AccountFilterHelper.formatDateString(accinfo.getSavedDate("S"));
            secondaryEndValue = AccountFilterHelper.formatDateString(accinfo.getSavedDate("E"));
        }
        TextView title;
        if (filterLayout) {
            View v = LayoutInflater.from(context).inflate(LayoutIds.accounts_filter_spinner, null);
            title = (TextView)v.findViewById(ViewIds.tv);
            TextView tvSpinner = (TextView)v.findViewById(ViewIds.sp);
            AccountFilterHelper.showFilterPopup(context, tvSpinner, i9, defaultValue, new OnItemPickedListener(){

                @Override
                public void onItemPicked(int index) {
                    char startID = uniqueTag.charAt(0);
                    if (pair[index].contains("$")) {
                        if (secondaryStartLayout != null) {
                            secondaryStartLayout.setVisibility(0);
                            if (secondaryStartLayout.findViewById((int)startID) != null && secondaryStartValue != null && !secondaryStartValue.equals("")) {
                                ((TextView)secondaryStartLayout.findViewById((int)startID)).setText((CharSequence)secondaryStartValue);
                            }
                        }
                        if (secondaryEndLayout != null) {
                            secondaryEndLayout.setVisibility(0);
                            if (secondaryEndLayout.findViewById(startID + '\u0001') != null && secondaryEndValue != null && !secondaryEndValue.equals("")) {
                                ((TextView)secondaryEndLayout.findViewById(startID + '\u0001')).setText((CharSequence)secondaryEndValue);
                            }
                        }
                        if (Items.length <= 1) {
                            result.setVisibility(8);
                        }
                    } else {
                        if (secondaryStartLayout != null) {
                            secondaryStartLayout.setVisibility(8);
                        }
                        if (secondaryEndLayout != null) {
                            secondaryEndLayout.setVisibility(8);
                        }
                    }
                }

            }
            );
            tvSpinner.setId(uniqueID);
            tvSpinner.setTag((Object)uniqueTag);
            tvSpinner.setContentDescription((CharSequence)contentDescription.toString());
            float viewHeight = context.getResources().getDimension(DimenIds.accounts_filter_layout_height);
            result.addView(v, new LinearLayout.LayoutParams(-1, (int)viewHeight));
        } else {
            title = new TextView(context);
            title.setTextSize(0, (float)textSize);
            final Spinner spinner = new Spinner(context);
            ArrayAdapter<String> spinnerAdapter = AccountFilterHelper.createSpinnerAdapter(context, i9, tablet);
            spinner.setAdapter(spinnerAdapter);
            spinner.setSelection(defaultValue);
            spinner.setId(uniqueID);
            spinner.setTag((Object)uniqueTag);
            spinner.setContentDescription((CharSequence)contentDescription.toString());
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    int position = spinner.getSelectedItemPosition();
                    char startID = uniqueTag.charAt(0);
                    if (pair[position].contains("$")) {
                        if (AccountFilterHelper.secondaryStartLayout != null) {
                            AccountFilterHelper.secondaryStartLayout.setVisibility(0);
                            if (AccountFilterHelper.secondaryStartLayout.findViewById((int)startID) != null && secondaryStartValue != null && !AccountFilterHelper.secondaryStartValue.equals("")) {
                                ((TextView)AccountFilterHelper.secondaryStartLayout.findViewById((int)startID)).setText((CharSequence)AccountFilterHelper.secondaryStartValue);
                            }
                        }
                        if (AccountFilterHelper.secondaryEndLayout != null) {
                            AccountFilterHelper.secondaryEndLayout.setVisibility(0);
                            if (AccountFilterHelper.secondaryEndLayout.findViewById(startID + '\u0001') != null && secondaryEndValue != null && !AccountFilterHelper.secondaryEndValue.equals("")) {
                                ((TextView)AccountFilterHelper.secondaryEndLayout.findViewById(startID + '\u0001')).setText((CharSequence)AccountFilterHelper.secondaryEndValue);
                            }
                        }
                        if (Items.length <= 1) {
                            result.setVisibility(8);
                        }
                    } else {
                        if (AccountFilterHelper.secondaryStartLayout != null) {
                            AccountFilterHelper.secondaryStartLayout.setVisibility(8);
                        }
                        if (AccountFilterHelper.secondaryEndLayout != null) {
                            AccountFilterHelper.secondaryEndLayout.setVisibility(8);
                        }
                    }
                }

                public void onNothingSelected(AdapterView<?> adapterView) {
                }

            }
            );
            result.addView((View)title, layoutparams_text);
            result.addView((View)spinner, layoutparams_edit);
        }
        title.setText((CharSequence)Label);
        return result;
    }

    private static LinearLayout createPrimaryDateLayout(final Context context, String betweenSE, int textSize, char startID) {
        LinearLayout result = new LinearLayout(context);
        result.setVisibility(8);
        LinearLayout.LayoutParams layoutparams_text = new LinearLayout.LayoutParams(-2, -2);
        LinearLayout.LayoutParams layoutparams_edit = new LinearLayout.LayoutParams(-1, -2);
        TextView text = new TextView(context);
        text.setTextSize(0, (float)textSize);
        if (betweenSE.equals("S")) {
            text.setText((CharSequence)primaryFilterConfig[1]);
        } else {
            text.setText((CharSequence)primaryFilterConfig[2]);
        }
        int viewID = 9;
        if (primaryFilterConfig[0].equals("1") || primaryFilterConfig[0].equals("3") || primaryFilterConfig[0].equals("5")) {
            result.setId(startID + 2);
            viewID = startID;
        } else if (primaryFilterConfig[0].equals("2") || primaryFilterConfig[0].equals("4") || primaryFilterConfig[0].equals("6")) {
            if (betweenSE.equals("S")) {
                result.setId(startID + 2);
                viewID = startID;
            } else if (betweenSE.equals("E")) {
                result.setId(startID + 3);
                viewID = startID + 1;
            }
        }
        final Calendar c = Calendar.getInstance();
        String dateString = "";
        int year = c.get(1);
        int month = c.get(2) + 1;
        String day = String.valueOf(c.get(5));
        String range = "";
        if (primaryFilterConfig[0].equals("1") || primaryFilterConfig[0].equals("2")) {
            long currentTime = c.getTimeInMillis();
            Date searchDate = new Date(currentTime);
            if (betweenSE.equals("S")) {
                if (!TextUtils.isEmpty((CharSequence)primaryFilterConfig[4])) {
                    if ("0".equals(primaryFilterConfig[4]) || Integer.valueOf(primaryFilterConfig[4]) % 30 != 0) {
                        long threeBeforeTime = currentTime - 86400000L * (long)Integer.valueOf(primaryFilterConfig[4]);
                        searchDate = new Date(threeBeforeTime);
                    } else {
                        c.add(2, -(Integer.valueOf(primaryFilterConfig[4]) / 30));
                        searchDate = c.getTime();
                    }
                }
            } else if (!TextUtils.isEmpty((CharSequence)primaryFilterConfig[5])) {
                if ("0".equals(primaryFilterConfig[5]) || Integer.valueOf(primaryFilterConfig[5]) % 30 != 0) {
                    long threeBeforeTime = currentTime - 86400000L * (long)Integer.valueOf(primaryFilterConfig[5]);
                    searchDate = new Date(threeBeforeTime);
                } else {
                    c.add(2, -(Integer.valueOf(primaryFilterConfig[5]) / 30));
                    searchDate = c.getTime();
                }
            }
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
            range = fmt.format(searchDate);
        } else if (!TextUtils.isEmpty((CharSequence)primaryFilterConfig[4])) {
            month -= Integer.parseInt(primaryFilterConfig[4]);
            if (month == 0) {
                --year;
                month = 12;
            }
        }
        String monthResult = month < 10 ? "0" + month : String.valueOf(month);
        if (primaryFilterConfig[0].equals("1") || primaryFilterConfig[0].equals("2")) {
            dateString = range;
            if (TextUtils.isEmpty((CharSequence)range)) {
                dateString = year + "-" + monthResult + "-" + day;
            }
        } else if (!primaryFilterConfig[0].equals("3") && !primaryFilterConfig[0].equals("4")) {
            if (primaryFilterConfig[0].equals("5") || primaryFilterConfig[0].equals("6")) {
                dateString = String.valueOf(year);
            }
        } else {
            dateString = "  " + year + "-" + monthResult + "  ";
        }
        final TextView tvSelectDate = new TextView(context);
        tvSelectDate.setTextSize(0, (float)textSize);
        tvSelectDate.setBackgroundResource(DrawableRes.cht_btn_gray_white);
        tvSelectDate.setTextColor(-16777216);
        tvSelectDate.setText((CharSequence)dateString);
        tvSelectDate.setGravity(17);
        tvSelectDate.setId(viewID);
        tvSelectDate.setOnClickListener(new View.OnClickListener(){

            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                c.add(5, -1);
                int year = c.get(1);
                int month = c.get(2);
                int day = c.get(5);
                DatePickerDialog2 dpd = new DatePickerDialog2(context, new DatePickerDialog2.OnDateSelectedListener(){

                    @Override
                    public void onDateChanged(CustomDatePicker view, int y, int m, int d) {
                        String result = "";
                        int m_num = m + 1;
                        String month = m_num < 10 ? "0" + m_num : String.valueOf(m_num);
                        if (primaryFilterConfig[0].equals("1") || primaryFilterConfig[0].equals("2")) {
                            Calendar clickedTime = Calendar.getInstance();
                            clickedTime.set(y, m, d);
                            result = AccountFilterHelper.formatCalendar(clickedTime);
                        } else if (primaryFilterConfig[0].equals("3") || primaryFilterConfig[0].equals("4")) {
                            result = "  " + y + "-" + month + "  ";
                        } else if (primaryFilterConfig[0].equals("5") || primaryFilterConfig[0].equals("6")) {
                            result = String.valueOf(view.yearPicker.getCurrent());
                        }
                        // Dates before the configured number of days ago snap to that earliest allowed date
                        if (!primaryFilterConfig[3].equals("") && (primaryFilterConfig[0].equals("1") || primaryFilterConfig[0].equals("2"))) {
                            Calendar bespokeClickedTime = Calendar.getInstance();
                            bespokeClickedTime.set(y, m, d);
                            Calendar maxTime = Calendar.getInstance();
                            if (Integer.parseInt(primaryFilterConfig[3]) != 0) {
                                int bespoke = 0;
                                if (!TextUtils.isEmpty((CharSequence)primaryFilterConfig[3])) {
                                    bespoke = 0 - Integer.parseInt(primaryFilterConfig[3]);
                                }
                                maxTime.add(5, bespoke);
                                if (maxTime.after(bespokeClickedTime)) {
                                    result = AccountFilterHelper.formatCalendar(maxTime);
                                }
                            }
                        }
                        tvSelectDate.setText((CharSequence)result);
                    }

                }
                , year, month, day);
                int bespoke = 0;
                boolean bespokeFlag = false;
                if (!TextUtils.isEmpty((CharSequence)primaryFilterConfig[3])) {
                    bespoke = Integer.parseInt(primaryFilterConfig[3]);
                    bespokeFlag = true;
                }
                if (primaryFilterConfig[0].equals("1") || primaryFilterConfig[0].equals("2")) {
                    String[] splitSelect = tvSelectDate.getText().toString().split("-");
                    int sYear = Integer.parseInt(splitSelect[0]);
                    int sMonth = Integer.parseInt(splitSelect[1]) - 1;
                    int sDay = Integer.parseInt(splitSelect[2]);
                    dpd.setDate(sYear, sMonth, sDay);
                    dpd.onDateUpdated(null, sYear, sMonth, sDay);
                } else if (primaryFilterConfig[0].equals("3") || primaryFilterConfig[0].equals("4")) {
                    dpd.setPartsVisible(true, true, false);
                    if (bespokeFlag) {
                        Calendar bespokeClickedTime = Calendar.getInstance();
                        bespokeClickedTime.add(2, 0 - bespoke);
                        int minYear = bespokeClickedTime.get(1);
                        int maxYear = year;
                        dpd.setRange(minYear, maxYear);
                        dpd.setDate(year, month, day);
                    }
                } else if (primaryFilterConfig[0].equals("5") || primaryFilterConfig[0].equals("6")) {
                    String countryName = context.getResources().getConfiguration().locale.getCountry();
                    Calendar appearLocale = Calendar.getInstance();
                    int limit = countryName.equals("US") ? 2 : 3;
                    dpd.setPickerPartVisible(limit);
                    if (bespokeFlag) {
                        int limitStart = year - bespoke + 1;
                        int limitEnd = year;
                        dpd.setRange(limitStart, limitEnd);
                    }
                    dpd.setDate(Integer.parseInt(tvSelectDate.getText().toString()), 2, 5);
                }
                dpd.show();
            }
        });
        result.addView((View)text, layoutparams_text);
        result.addView((View)tvSelectDate, layoutparams_edit);
        return result;
    }

    private static LinearLayout createPrimarySpinnerLayout(Context context, int uniqueID, String Label, final String[] Items, final String uniqueTag, String screenObjectName, int textSize, boolean tablet, boolean filterLayout) {
        final LinearLayout result = new LinearLayout(context);
        LinearLayout.LayoutParams layoutparams_text = new LinearLayout.LayoutParams(-2, -2);
        LinearLayout.LayoutParams layoutparams_edit = new LinearLayout.LayoutParams(-1, -2);
        int defaultValue = 0;
        final String[] i9 = new String[Items.length];
        final String[] pair = new String[Items.length];
        primaryStartValue = "";
        primaryEndValue = "";
        String saveValue = "";
        if (!AccountFilterHelper.lookupConfigValue(screenObjectName, uniqueTag).equals("")) {
            saveValue = AccountFilterHelper.lookupConfigValue(screenObjectName, uniqueTag);
            if (saveValue.length() >= 4) {
                if (Items.length > 0) {
                    defaultValue = Items.length - 1;
                }
                String[] splitValue = saveValue.split("\\.");
                if (splitValue != null) {
                    primaryStartValue = AccountFilterHelper.formatDateString(splitValue[0]);
                }
                if (splitValue.length > 1) {
                    primaryEndValue = AccountFilterHelper.formatDateString(splitValue[1]);
                }
            }
        }
        StringBuffer contentDescription = new StringBuffer();
        for (int i = 0; i < Items.length; ++i) {
            String[] split = Items[i].split(":");
            i9[i] = split[1];
            pair[i] = split[0];
            if (Items.length > 1 && split[0].equals(saveValue)) {
                defaultValue = i;
            }
            contentDescription.append(split[0]);
            if (i < Items.length) {
                contentDescription.append(",");
            }
            if (!split[0].contains("$")) continue;
            primaryFilterConfig[0] = split[0].replace("$", "");
            primaryFilterConfig[1] = split.length > 3 && !TextUtils.isEmpty((CharSequence)split[3]) ? split[3] : "";
            primaryFilterConfig[2] = split.length > 4 && !TextUtils.isEmpty((CharSequence)split[4]) ? split[4] : "";
            primaryFilterConfig[3] = split.length > 2 && !TextUtils.isEmpty((CharSequence)split[2]) ? split[2] : "";
            primaryFilterConfig[4] = split.length > 5 && !TextUtils.isEmpty((CharSequence)split[5]) ? split[5] : "";
            primaryFilterConfig[5] = split.length > 6 && !TextUtils.isEmpty((CharSequence)split[6]) ? split[6] : "";
        }
        ACCInfo accinfo = ACCInfo.getInstance();
        if (accinfo.hasSavedDateRange() && primaryFilterConfig[0].equals("2") && accinfo.getSavedDate("S") != null && accinfo.getSavedDate("E") != null) {
            primaryStartValue = AccountFilterHelper.formatDateString(accinfo.getSavedDate("S"));
            primaryEndValue = AccountFilterHelper.formatDateString(accinfo.getSavedDate("E"));
        }
        TextView title;
        if (filterLayout) {
            View v = LayoutInflater.from(context).inflate(LayoutIds.accounts_filter_spinner, null);
            title = (TextView)v.findViewById(ViewIds.tv);
            TextView tvSpinner = (TextView)v.findViewById(ViewIds.sp);
            AccountFilterHelper.showFilterPopup(context, tvSpinner, i9, defaultValue, new OnItemPickedListener(){

                @Override
                public void onItemPicked(int index) {
                    char startID = uniqueTag.charAt(0);
                    if (pair[index].contains("$")) {
                        if (primaryStartLayout != null) {
                            primaryStartLayout.setVisibility(0);
                            if (primaryStartLayout.findViewById((int)startID) != null && primaryStartValue != null && !primaryStartValue.equals("")) {
                                ((TextView)primaryStartLayout.findViewById((int)startID)).setText((CharSequence)primaryStartValue);
                            }
                        }
                        if (primaryEndLayout != null) {
                            primaryEndLayout.setVisibility(0);
                            if (primaryEndLayout.findViewById(startID + '\u0001') != null && primaryEndValue != null && !primaryEndValue.equals("")) {
                                ((TextView)primaryEndLayout.findViewById(startID + '\u0001')).setText((CharSequence)primaryEndValue);
                            }
                        }
                        if (Items.length <= 1) {
                            result.setVisibility(8);
                        }
                    } else {
                        if (primaryStartLayout != null) {
                            primaryStartLayout.setVisibility(8);
                        }
                        if (primaryEndLayout != null) {
                            primaryEndLayout.setVisibility(8);
                        }
                    }
                }

            }
            );
            tvSpinner.setId(uniqueID);
            tvSpinner.setTag((Object)uniqueTag);
            tvSpinner.setContentDescription((CharSequence)contentDescription.toString());
            float viewHeight = context.getResources().getDimension(DimenIds.accounts_filter_layout_height);
            result.addView(v, new LinearLayout.LayoutParams(-1, (int)viewHeight));
        } else {
            title = new TextView(context);
            title.setTextSize(0, (float)textSize);
            final Spinner spinner = new Spinner(context);
            ArrayAdapter<String> spinnerAdapter = AccountFilterHelper.createSpinnerAdapter(context, i9, tablet);
            spinner.setAdapter(spinnerAdapter);
            spinner.setSelection(defaultValue);
            spinner.setId(uniqueID);
            spinner.setTag((Object)uniqueTag);
            spinner.setContentDescription((CharSequence)contentDescription.toString());
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    int position = spinner.getSelectedItemPosition();
                    char startID = uniqueTag.charAt(0);
                    if (pair[position].contains("$")) {
                        if (AccountFilterHelper.primaryStartLayout != null) {
                            AccountFilterHelper.primaryStartLayout.setVisibility(0);
                            if (AccountFilterHelper.primaryStartLayout.findViewById((int)startID) != null && primaryStartValue != null && !AccountFilterHelper.primaryStartValue.equals("")) {
                                ((TextView)AccountFilterHelper.primaryStartLayout.findViewById((int)startID)).setText((CharSequence)AccountFilterHelper.primaryStartValue);
                            }
                        }
                        if (AccountFilterHelper.primaryEndLayout != null) {
                            AccountFilterHelper.primaryEndLayout.setVisibility(0);
                            if (AccountFilterHelper.primaryEndLayout.findViewById(startID + '\u0001') != null && primaryEndValue != null && !AccountFilterHelper.primaryEndValue.equals("")) {
                                ((TextView)AccountFilterHelper.primaryEndLayout.findViewById(startID + '\u0001')).setText((CharSequence)AccountFilterHelper.primaryEndValue);
                            }
                        }
                        if (Items.length <= 1) {
                            result.setVisibility(8);
                        }
                    } else {
                        if (AccountFilterHelper.primaryStartLayout != null) {
                            AccountFilterHelper.primaryStartLayout.setVisibility(8);
                        }
                        if (AccountFilterHelper.primaryEndLayout != null) {
                            AccountFilterHelper.primaryEndLayout.setVisibility(8);
                        }
                    }
                }

                public void onNothingSelected(AdapterView<?> adapterView) {
                }

            }
            );
            result.addView((View)title, layoutparams_text);
            result.addView((View)spinner, layoutparams_edit);
        }
        title.setText((CharSequence)Label);
        return result;
    }

    private static LinearLayout createEditLayout(Context context, int uniqueID, String Label, String OptionString, String range, String spinType, String uniqueTag, int textSize, boolean filterLayout) {
        LinearLayout result = new LinearLayout(context);
        LinearLayout.LayoutParams layoutparams_text = new LinearLayout.LayoutParams(-2, -2);
        LinearLayout.LayoutParams layoutparams_edit = new LinearLayout.LayoutParams(-1, -2);
        TextView text;
        EditText edit;
        if (filterLayout) {
            View v = LayoutInflater.from(context).inflate(LayoutIds.accounts_filter_edittext, null);
            text = (TextView)v.findViewById(ViewIds.tv);
            edit = (EditText)v.findViewById(ViewIds.et);
            float viewHeight = context.getResources().getDimension(DimenIds.accounts_filter_layout_height);
            result.addView(v, new LinearLayout.LayoutParams(-1, (int)viewHeight));
        } else {
            text = new TextView(context);
            edit = new EditText(context);
            text.setTextSize(0, (float)textSize);
            result.addView((View)text, layoutparams_text);
            result.addView((View)edit, layoutparams_edit);
        }
        text.setText((CharSequence)Label);
        edit.setTag((Object)uniqueTag);
        if (range != null && !range.equals("")) {
            edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.parseInt(range))});
        }
        edit.setId(uniqueID);
        if (spinType.equals("I")) {
            edit.setInputType(2);
        } else if (spinType.equals("C") && ACCInfo.getInstance().isDontLimitAccountSearchEdit()) {
            edit.setInputType(1);
        } else if (spinType.equals("C")) {
            edit.setKeyListener(PrefStore.getKeyListener());
        }
        edit.setOnFocusChangeListener(new View.OnFocusChangeListener(){

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    return;
                }
                EditText searchText = (EditText)v;
                searchText.setText((CharSequence)"");
                searchText.setHint((CharSequence)"\u8acb\u8f38\u5165\u80a1\u7968\u4ee3\u78bc");
            }
        });
        edit.setOnEditorActionListener(new TextView.OnEditorActionListener(){

            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i != 6 && i != 5 && keyEvent != null) {
                    keyEvent.getKeyCode();
                }
                PrefStore.hideKeyboard(textView);
                return false;
            }
        });
        String hint = "\u8acb\u8f38\u5165\u80a1\u7968\u4ee3\u78bc";
        try {
            if (!AccountFilterHelper.lookupConfigValue("", uniqueTag).equals("")) {
                hint = AccountFilterHelper.lookupConfigValue("", uniqueTag);
            }
        }
        catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        edit.setMaxLines(1);
        edit.setHint((CharSequence)hint);
        edit.setGravity(17);
        edit.setEllipsize(TextUtils.TruncateAt.START);
        return result;
    }

    public static float getScreenHeight(Activity context) {
        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    public static LinearLayout buildFilterLayout(Context context, ITPLoginHelper helper, String OptionString, String uniqueTag, String screenObjectName, int textSize, boolean tablet, boolean filterLayout) {
        LinearLayout reply = new LinearLayout(context);
        reply.setOrientation(1);
        reply.setTag((Object)("{" + uniqueTag + "}"));
        reply.setFocusable(true);
        reply.setFocusableInTouchMode(true);
        String[] split = OptionString.split(";");
        StringBuffer contentDescription = new StringBuffer();
        int maxLength = AccountFilterHelper.maxValueLength(split);
        int i = 0;
        while (i < split.length) {
            String controlName;
            split[i] = split[i].replace("[", "");
            split[i] = split[i].replace("]", "");
            String[] application = split[i].split(",");
            final String uniqueID = application[0];
            String Label = application[1];
            Label = AccountFilterHelper.padAccountName(Label, maxLength);
            if (ACCInfo.getInstance().getBrokerId().equals("TSS") && TextUtils.equals((CharSequence)"@W8033", (CharSequence)screenObjectName)) {
                Label = application[1];
            }
            String control = application[3];
            String type = control.substring(0, control.indexOf("("));
            controlName = control.substring(control.indexOf("(") + 1, control.indexOf(")"));
            if (type.equals("T")) {
                LinearLayout newLayout = AccountFilterHelper.createSpinnerRow(context, i, Label, controlName, uniqueID, textSize, tablet, filterLayout);
                if (newLayout == null) {
                    return null;
                }
                reply.addView((View)newLayout);
            } else if (type.equals("D")) {
                if (primaryStartLayout == null && primaryEndLayout == null) {
                    primaryStartLayout = new LinearLayout(context);
                    primaryEndLayout = new LinearLayout(context);
                    LinearLayout newLayout = AccountFilterHelper.createPrimarySpinnerLayout(context, i, Label, controlName.split("\\|"), uniqueID, screenObjectName, textSize, tablet, filterLayout);
                    reply.addView((View)newLayout);
                    if (primaryFilterConfig[0].equals("0")) {
                        primaryStartLayout = null;
                        primaryEndLayout = null;
                    } else if (primaryFilterConfig[0].equals("1") || primaryFilterConfig[0].equals("3") || primaryFilterConfig[0].equals("5")) {
                        primaryStartLayout = AccountFilterHelper.createPrimaryDateLayout(context, "S", textSize, uniqueID.charAt(0));
                        primaryEndLayout = null;
                        reply.addView((View)primaryStartLayout);
                    } else if (primaryFilterConfig[0].equals("2") || primaryFilterConfig[0].equals("4") || primaryFilterConfig[0].equals("6")) {
                        primaryStartLayout = AccountFilterHelper.createPrimaryDateLayout(context, "S", textSize, uniqueID.charAt(0));
                        primaryEndLayout = AccountFilterHelper.createPrimaryDateLayout(context, "E", textSize, uniqueID.charAt(0));
                        reply.addView((View)primaryStartLayout);
                        reply.addView((View)primaryEndLayout);
                    }
                } else {
                    secondaryStartLayout = new LinearLayout(context);
                    secondaryEndLayout = new LinearLayout(context);
                    LinearLayout newLayout = AccountFilterHelper.createSecondarySpinnerLayout(context, i, Label, controlName.split("\\|"), uniqueID, screenObjectName, textSize, tablet, filterLayout);
                    reply.addView((View)newLayout);
                    if (secondaryFilterConfig[0].equals("0")) {
                        secondaryStartLayout = null;
                        secondaryEndLayout = null;
                    } else if (secondaryFilterConfig[0].equals("1") || secondaryFilterConfig[0].equals("3") || secondaryFilterConfig[0].equals("5")) {
                        secondaryStartLayout = AccountFilterHelper.createSecondaryDateLayout(context, "S", textSize, uniqueID.charAt(0));
                        secondaryEndLayout = null;
                        reply.addView((View)secondaryStartLayout);
                    } else if (secondaryFilterConfig[0].equals("2") || secondaryFilterConfig[0].equals("4") || secondaryFilterConfig[0].equals("6")) {
                        secondaryStartLayout = AccountFilterHelper.createSecondaryDateLayout(context, "S", textSize, uniqueID.charAt(0));
                        secondaryEndLayout = AccountFilterHelper.createSecondaryDateLayout(context, "E", textSize, uniqueID.charAt(0));
                        reply.addView((View)secondaryStartLayout);
                        reply.addView((View)secondaryEndLayout);
                    }
                }
            } else if (!(type.equals("I") || type.equals("C"))) {
                if (type.equals("L")) {
                    LinearLayout newLayout = AccountFilterHelper.createSpinnerLayout(context, helper, i, Label, controlName, application[4], uniqueID, screenObjectName, textSize, tablet, filterLayout);
                    reply.addView((View)newLayout);
                } else if (type.equals("E")) {
                    String[] splits = controlName.split("\\|");
                    LinearLayout newLayout = AccountFilterHelper.createColorLayout(context, splits[1], splits[0], textSize, filterLayout);
                    reply.addView((View)newLayout);
                } else if (type.equals("K")) {
                    LinearLayout newLayout = AccountFilterHelper.createSpinnerLayout(context, helper, i, Label, controlName, "", uniqueID, screenObjectName, textSize, tablet, filterLayout);
                    reply.addView((View)newLayout);
                    contentDescription.append(uniqueID);
                    contentDescription.append(",");
                }
            } else {
                String defaultText = "0";
                String[] splitValue = controlName.split("\\|");
                String textGroup;
                if (splitValue.length == 1) {
                    textGroup = splitValue[0];
                } else {
                    defaultText = splitValue[0];
                    textGroup = splitValue[1];
                }
                LinearLayout newLayout = AccountFilterHelper.createEditLayout(context, i, Label, defaultText, textGroup, type, uniqueID, textSize, filterLayout);
                reply.addView((View)newLayout);
            }
            if (type.equals("T")) {
                contentDescription.append(control);
                contentDescription.append(",");
                reply.setTag((Object)controlName);
            } else {
                contentDescription.append(type);
                contentDescription.append(",");
            }
            ++i;
        }
        reply.setContentDescription((CharSequence)contentDescription.toString());
        return reply;
    }

    public static void showFilterPopup(final Context context, final TextView target, final String[] items, int selectedPos, final OnItemPickedListener listener) {
        target.setText((CharSequence)items[selectedPos]);
        target.setHint((CharSequence)String.valueOf(selectedPos));
        View popView = LayoutInflater.from(context).inflate(LayoutIds.filter_pop_window, null);
        final PopupWindow popupWindow = new PopupWindow(popView, -2, -2);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#E1E1E1")));
        ListView listView = (ListView)popView.findViewById(ViewIds.listView1);
        BaseAdapter adapter = new BaseAdapter(){

            @Override
            public int getCount() {
                return items.length;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View v = LayoutInflater.from(context).inflate(LayoutIds.filter_pop_window_textview, null);
                final TextView label = (TextView)v.findViewById(ViewIds.textview);
                ImageView img = (ImageView)v.findViewById(ViewIds.close_img);
                label.setText((CharSequence)items[position]);
                if (position == 0) {
                    img.setVisibility(0);
                }
                if (target.getText().toString().equals(items[position])) {
                    label.setTextColor(Color.parseColor("#0C8BCF"));
                } else {
                    label.setTextColor(-16777216);
                }
                v.setOnClickListener(new View.OnClickListener(){

                    public void onClick(View v) {
                        target.setText(label.getText());
                        target.setHint((CharSequence)String.valueOf(position));
                        popupWindow.dismiss();
                        if (listener != null) {
                            listener.onItemPicked(position);
                        }
                    }
                });
                return v;
            }
        };
        listView.setAdapter(adapter);
        target.setOnClickListener(new View.OnClickListener(){

            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    float presetMargin = context.getResources().getDimension(DimenIds.accounts_filter_show_dialog_offset);
                    popupWindow.showAsDropDown(v, 0, -((int)presetMargin));
                }
            }
        });
        target.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

            @Override
            public void onGlobalLayout() {
                popupWindow.setWidth(target.getWidth());
                if (target.getViewTreeObserver().isAlive()) {
                    target.getViewTreeObserver().removeOnGlobalLayoutListener((ViewTreeObserver.OnGlobalLayoutListener)this);
                }
            }

        }
        );
    }

    private static String getQueryParameter(Uri intentUri, String name) {
        return intentUri.getQueryParameter(name) != null ? intentUri.getQueryParameter(name) : "";
    }

    public static float getScaledSize(Activity act, int size) {
        return AccountFilterHelper.getScaledSizeOrFit(act, size, true);
    }

    public static float getScaledSizeOrFit(Activity act, int size, boolean fit) {
        float rSize = fit ? (float)size * Math.min(AccountFilterHelper.getScreenWidth(act), AccountFilterHelper.getScreenHeight(act)) / 320.0f : (float)size * AccountFilterHelper.getScreenWidth(act) / 320.0f;
        return rSize;
    }

    private static LinearLayout createSpinnerLayout(Context context, ITPLoginHelper helper, final int uniqueID, String Label, String OptionString, String defaultValue, String uniqueTag, final String screenObjectName, int textSize, boolean tablet, boolean filterLayout) {
        LinearLayout result = new LinearLayout(context);
        LinearLayout.LayoutParams layoutparams_text = new LinearLayout.LayoutParams(-2, -2);
        LinearLayout.LayoutParams layoutparams_edit = new LinearLayout.LayoutParams(-1, -2);
        String saveValue = defaultValue;
        try {
            if (ACCInfo.getInstance().getBrokerId().equals("DCN")) {
                saveValue = ACCInfo.getInstance().getCurrentAccount();
            } else if (!AccountFilterHelper.lookupConfigValue(screenObjectName, uniqueTag).equals("")) {
                saveValue = AccountFilterHelper.lookupConfigValue(screenObjectName, uniqueTag);
            }
            if (TextUtils.isEmpty((CharSequence)saveValue) || defaultValue.equals(saveValue)) {
                saveValue = defaultValue;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        String[] split = OptionString.split("\\|");
        int defaultValuePosition = 0;
        String[] i9 = new String[split.length];
        StringBuffer contentDescription = new StringBuffer();
        int i = 0;
        while (i < split.length) {
            if (!split[i].equals("")) {
                String[] pair = split[i].split(":");
                i9[i] = pair[1];
                if (saveValue != null && !saveValue.equals("") && saveValue.equals(pair[0])) {
                    defaultValuePosition = i;
                }
                contentDescription.append(pair[0]);
                if (i < split.length) {
                    contentDescription.append(",");
                }
            }
            ++i;
        }
        TextView label;
        Spinner spinner;
        if (filterLayout) {
            spinner = null;
            View v = LayoutInflater.from(context).inflate(LayoutIds.accounts_filter_spinner, null);
            label = (TextView)v.findViewById(ViewIds.tv);
            TextView tvSpinner = (TextView)v.findViewById(ViewIds.sp);
            AccountFilterHelper.showFilterPopup(context, tvSpinner, i9, defaultValuePosition, null);
            tvSpinner.setId(uniqueID);
            tvSpinner.setTag((Object)uniqueTag);
            tvSpinner.setContentDescription((CharSequence)contentDescription.toString());
            float viewHeight = context.getResources().getDimension(DimenIds.accounts_filter_layout_height);
            result.addView(v, new LinearLayout.LayoutParams(-1, (int)viewHeight));
        } else {
            spinner = new Spinner(context);
            label = new TextView(context);
            ArrayAdapter<String> formatAdapter = AccountFilterHelper.createSpinnerAdapter(context, i9, tablet);
            spinner.setAdapter(formatAdapter);
            String checkName = FullWidthChecker.toHalfWidth(Label);
            if (checkName.contains("\u5e02\u5834") && AccountDialog.hasSetMark) {
                String locker = "";
                int selectedIndex = 0;
                locker = TPParameters.getInstance().getMarkShow(AccountDialog.defaultMarket);
                if (!TextUtils.isEmpty((CharSequence)locker)) {
                    selectedIndex = AccountFilterHelper.indexOfIgnoreCase(locker, i9);
                    spinner.setEnabled(false);
                }
                spinner.setSelection(selectedIndex);
                AccountDialog.hasSetMark = false;
            } else if (ACCInfo.getInstance().isGoSaveTemp()) {
                spinner.setSelection(AccountFilterHelper.getSavedIndex(screenObjectName + uniqueID));
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        AccountFilterHelper.saveSelection(screenObjectName + uniqueID, pos);
                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            } else {
                if (checkName.contains("\u5e02\u5834")) {
                    try {
                        String[] codes = contentDescription.toString().split(",");
                        boolean symbol = false;
                        int allIndex = -1;
                        for (int k = 0; k < codes.length; ++k) {
                            if (codes[k].equalsIgnoreCase("ALL")) {
                                allIndex = k;
                                symbol = true;
                                break;
                            }
                        }
                        EncryptedPreferences pref = new EncryptedPreferences(context);
                        pref.load();
                        if (pref.getBoolean("isSubBrokerageActiveMessage", false) && symbol) {
                            defaultValuePosition = allIndex;
                            pref.remove("isSubBrokerageActiveMessage");
                        } else {
                            OrderSettings setting = new OrderSettings(context, ACCInfo.getInstance().getBrokerId());
                            if (AccountDialog.autoSelectSavedMarket && setting.isFeatureEnabled(21)) {
                                AccountDialog.selectMarket(setting.getMarket());
                            }
                            if (!TextUtils.isEmpty((CharSequence)AccountDialog.marketCode)) {
                                String locker = TPParameters.getInstance().getMarkShow(AccountDialog.marketCode);
                                if (!TextUtils.isEmpty((CharSequence)locker)) {
                                    defaultValuePosition = AccountFilterHelper.indexOfIgnoreCase(locker, i9);
                                } else {
                                    defaultValuePosition = 0;
                                }
                            } else if (AccountDialog.getMarketIndex() > -1 && AccountDialog.getMarketIndex() < split.length) {
                                defaultValuePosition = AccountDialog.getMarketIndex();
                            }
                        }
                        AccountDialog.selectedMarketCode = TPParameters.getInstance().getMarketCodes()[defaultValuePosition];
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                        if (!TextUtils.isEmpty((CharSequence)checkName) && checkName.contains("\u5e02\u5834")) {
                            AccountDialog.setMarketIndex(-1);
                            AccountDialog.marketCode = "";
                            AccountDialog.selectedMarketCode = TPParameters.getInstance().getMarketCodes()[0];
                        }
                    }
                }
                spinner.setSelection(defaultValuePosition);
            }
            spinner.setId(uniqueID);
            spinner.setTag((Object)uniqueTag);
            spinner.setContentDescription((CharSequence)contentDescription.toString());
        }
        label.setTextSize(0, (float)textSize);
        label.setText((CharSequence)Label);
        if (spinner != null) {
            result.addView((View)label, layoutparams_text);
            result.addView((View)spinner, layoutparams_edit);
        }
        return result;
    }

    public static int getSavedIndex(String screenName) {
        if (spinnerSelections != null && spinnerSelections.size() > 0 && spinnerSelections.containsKey(screenName)) {
            return spinnerSelections.get(screenName);
        }
        return 0;
    }

    public static String fetchCertificateData(Context context, String title, String text) {
        String cdata_tag = "";
        ACCInfo info = ACCInfo.getInstance();
        Base64Codec b64codec = new Base64Codec();
        CertHelper.updateOldCaFlag(context, info.getBrokerId(), title);
        try {
            if (info.isFscaMode()) {
                cdata_tag = 1 == TPParameters.getInstance().getP7() ? CertificateUtils.pkcs7SignString(context, info.getBrokerId(), title, text) : CertificateUtils.pkcs1SignFsca(context, info.getBrokerId(), title, text);
            } else if ((!info.isCertLogin() && !info.isCertOrder()) || info.isCaBypass()) {
                cdata_tag = !info.isChtCa() && !info.isCHTCANOGK ? b64codec.encode(CertificateUtils.signWithPrivateKey(context, info.getBrokerId(), title, text)) : (1 == TPParameters.getInstance().getP7() ? CaOrderHandler.queryCaCertInfo(context, info.getBrokerId(), title, text) : CaOrderHandler.queryCaStatus(context, info.getBrokerId(), title, text));
            } else {
                cdata_tag = 1 == TPParameters.getInstance().getP7() ? CertificateUtils.signToString(context, info.getBrokerId(), title, text) : b64codec.encode(CertificateUtils.signBytesPkcs12(context, info.getBrokerId(), title, text));
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            cdata_tag = "";
        }
        return cdata_tag;
    }

    private static LinearLayout createColorLayout(Context context, String text, String colorText, int textSize, boolean filterLayout) {
        LinearLayout result = new LinearLayout(context);
        LinearLayout.LayoutParams layoutparams_text = new LinearLayout.LayoutParams(-2, -2);
        TextView tvTitle = new TextView(context);
        tvTitle.setTextSize(0, (float)textSize);
        tvTitle.setText((CharSequence)text);
        tvTitle.setTextColor(Color.parseColor(colorText));
        result.addView((View)tvTitle, layoutparams_text);
        return result;
    }

    public static float getScreenWidth(Activity context) {
        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static String findAccountValue(String option, String code, String tag) {
        String[] optionArray = null;
        String[] valueArray = null;
        UserGroup ug = UserGroup.getInstance();
        if (option.equals("S")) {
            optionArray = ug.getDetailNames(0);
            valueArray = ug.getDetailNamesOf(0);
        } else if (option.equals("F")) {
            optionArray = ug.getDetailNames(1);
            valueArray = ug.getDetailNamesOf(1);
        } else if (option.equals("E")) {
            optionArray = ug.getDetailNames(3);
            valueArray = ug.getDetailNamesOf(3);
        } else if (option.equals("G")) {
            optionArray = ug.getDetailNames(2);
            valueArray = ug.getDetailNamesOf(2);
        }
        String name = code;
        int i = 0;
        while (i < valueArray.length) {
            if (valueArray[i].contains(code) && valueArray[i].contains(tag)) {
                name = optionArray[i].split("-")[0];
            }
            ++i;
        }
        return name;
    }

    public static void resetDateLayouts() {
        AccountFilterHelper.primaryStartLayout = null;
        AccountFilterHelper.primaryEndLayout = null;
        AccountFilterHelper.secondaryStartLayout = null;
        AccountFilterHelper.secondaryEndLayout = null;
    }

    /** Forgets the spinner choices saved by saveSelection (the dialog was closed). */
    public static void clearSpinnerSelections() {
        spinnerSelections = null;
    }

    public static void saveSelection(String cacheKey, int selected) {
        if (spinnerSelections == null) {
            spinnerSelections = new HashMap<String, Integer>();
        }
        spinnerSelections.put(cacheKey, selected);
    }

    public static void migrateHiddenAccounts(UserGroup userGroup, Activity mActivity) {
        String personalId = userGroup.getUserAt(0).getMaskedPersonalId();
        byte[] mask1 = CertificateUtils.loadCertBytes(mActivity, ACCInfo.getInstance().getBrokerId() + personalId + "AccountHidden");
        byte[] mask2 = CertificateUtils.loadCertBytes(mActivity, ACCInfo.getInstance().getBrokerId() + "AccountHidden");
        // Move the list saved under the old key to the per-user key
        if (mask1 == null && mask2 != null) {
            CertificateUtils.saveCertData(mActivity, ACCInfo.getInstance().getBrokerId() + personalId + "AccountHidden", mask2);
            CertificateUtils.clearCertData(mActivity, ACCInfo.getInstance().getBrokerId() + "AccountHidden");
        }
        byte[] mask = CertificateUtils.loadCertBytes(mActivity, ACCInfo.getInstance().getBrokerId() + personalId + "AccountHidden");
        if (mask != null) {
            int[] hiddenCount = new int[]{0, 0, 0, 0};
            int[] totalCount = new int[]{0, 0, 0, 0};
            String[] hiddenKeys = FileStorage.bytesToString(mask).split(",");
            List userList = userGroup.getAllDetails();
            for (int i = 0; i < hiddenKeys.length; ++i) {
                for (int k = 0; k < userList.size(); ++k) {
                    UserDetailInfo detail = (UserDetailInfo)userList.get(k);
                    if (hiddenKeys[i].equals(detail.getType() + detail.getBid() + detail.getAc())) {
                        detail.setHidden("Y");
                        if (detail.getType().equals("S")) {
                            hiddenCount[0]++;
                        } else if (detail.getType().equals("F")) {
                            hiddenCount[1]++;
                        } else if (detail.getType().equals("G")) {
                            hiddenCount[2]++;
                        } else if (detail.getType().equals("E")) {
                            hiddenCount[3]++;
                        }
                    }
                }
            }
            for (int i = 0; i < userList.size(); ++i) {
                UserDetailInfo detail = (UserDetailInfo)userList.get(i);
                if (detail.getType().equals("S")) {
                    totalCount[0]++;
                } else if (detail.getType().equals("F")) {
                    totalCount[1]++;
                } else if (detail.getType().equals("G")) {
                    totalCount[2]++;
                } else if (detail.getType().equals("E")) {
                    totalCount[3]++;
                }
            }
            // When every account of a type is hidden, the first one of that type is shown again
            for (int i = 0; i < 4; ++i) {
                if (hiddenCount[i] < totalCount[i]) continue;
                for (int k = 0; k < userList.size(); ++k) {
                    UserDetailInfo detail = (UserDetailInfo)userList.get(k);
                    if (i == 0) {
                        if (!detail.getType().equals("S")) continue;
                        detail.setHidden("N");
                        break;
                    }
                    if (i == 1) {
                        if (!detail.getType().equals("F")) continue;
                        detail.setHidden("N");
                        break;
                    }
                    if (i == 2) {
                        if (!detail.getType().equals("G")) continue;
                        detail.setHidden("N");
                        break;
                    }
                    if (i != 3 || !detail.getType().equals("E")) continue;
                    detail.setHidden("N");
                    break;
                }
            }
            StringBuffer hiddenList = new StringBuffer();
            for (int k = 0; k < userList.size(); ++k) {
                UserDetailInfo detail = (UserDetailInfo)userList.get(k);
                if (detail.getHidden().equals("Y")) {
                    hiddenList.append(detail.getType());
                    hiddenList.append(detail.getBid());
                    hiddenList.append(detail.getAc());
                    hiddenList.append(",");
                }
            }
            String hiddenNumber = hiddenList.toString().replace("null", "");
            CertificateUtils.saveCertData(mActivity, ACCInfo.getInstance().getBrokerId() + personalId + "AccountHidden", FileStorage.stringToBytes(hiddenNumber));
        }
    }

    public static void fitTextSize(TextView tv, String str, int maxWidth, float defaultSize) {
        if (str != null && str.length() > 0 && maxWidth > 0) {
            int iWidth;
            int bWidth = str.length();
            float[] widths = new float[bWidth];
            Paint paint = new Paint();
            paint.setTextSize(defaultSize);
            paint.getTextWidths(str, widths);
            for (iWidth = 1; iWidth < bWidth; ++iWidth) {
                widths[0] = widths[0] + widths[iWidth];
            }
            // Shrink the text size until the total width fits
            while (widths[0] > (float)maxWidth) {
                defaultSize -= 2.0f;
                paint.setTextSize(defaultSize);
                paint.getTextWidths(str, widths);
                for (iWidth = 1; iWidth < bWidth; ++iWidth) {
                    widths[0] = widths[0] + widths[iWidth];
                }
            }
            tv.setTextSize(0, defaultSize);
        } else {
            tv.setTextSize(0, defaultSize);
        }
        tv.setText((CharSequence)str);
    }

    public static void applyCustomFont(Context context, TextView tv) {
        if (ACCInfo.getInstance().isCustomFontEnabled()) {
            File dir = new ContextWrapper(context).getDir("fonts", 0);
            if (new File(dir.getAbsolutePath() + "/CBS_custom_font.tte").exists()) {
                Typeface typeface = Typeface.createFromFile(dir.getAbsolutePath() + "/CBS_custom_font.tte");
                typeface.isBold();
                tv.setTypeface(typeface);
            }
        }
    }

    protected static ArrayAdapter<String> createSpinnerAdapter(Context context, String[] i9, boolean tablet) {
        ArrayAdapter<String> spinnerAdapter;
        if (ACCInfo.getInstance().getBrokerId().equals("CBS")) {
            spinnerAdapter = tablet ? new StyledSpinnerAdapter(context, LayoutIds.spinner_textview_pad, i9) : new StyledSpinnerAdapter(context, LayoutIds.spinner_textview, i9);
            if (tablet) {
                spinnerAdapter.setDropDownViewResource(LayoutIds.spinner_drop_textview_pad);
            } else {
                spinnerAdapter.setDropDownViewResource(LayoutIds.spinner_drop_textview);
            }
        } else if (tablet) {
            spinnerAdapter = new ArrayAdapter<String>(context, LayoutIds.spinner_textview_pad, i9);
            spinnerAdapter.setDropDownViewResource(LayoutIds.spinner_drop_textview_pad);
        } else {
            EncryptedPreferences prefs = new EncryptedPreferences(context);
            prefs.load();
            String version = prefs.getString("version", "");
            spinnerAdapter = !TextUtils.isEmpty((CharSequence)version) && TextUtils.equals((CharSequence)version, (CharSequence)"V1") ? new ArrayAdapter<String>(context, LayoutIds.spinner_textview, i9) : new ArrayAdapter<String>(context, LayoutIds.spinner_acc_textview, i9);
            spinnerAdapter.setDropDownViewResource(LayoutIds.spinner_drop_textview);
        }
        return spinnerAdapter;
    }

    private static void showAlert(String message, Activity mActivity) {
        android.os.Message mes = android.os.Message.obtain();
        mes.what = 5;
        DialogMessage data = new DialogMessage(mActivity);
        data.message = message;
        mes.obj = data;
        mainHandler.sendMessage(mes);
    }

    public static boolean containsAccountType(String type) {
        boolean match = false;
        String[] i = ACCInfo.getInstance().getAccountTypes();
        for (int i2 = 0; i2 < i.length; ++i2) {
            if (!i[i2].equals(type)) continue;
            match = true;
            break;
        }
        return match;
    }

    public static String formatDateString(String dateString) {
        if (dateString.length() != 4) {
            if (dateString.length() == 6) {
                dateString = String.format("%s-%s", dateString.substring(0, 4), dateString.substring(4, 6));
            } else if (dateString.length() == 8) {
                dateString = String.format("%s-%s-%s", dateString.substring(0, 4), dateString.substring(4, 6), dateString.substring(6, 8));
            }
        }
        return dateString;
    }

    private static String formatCalendar(Calendar cid) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        return fmt.format(cid.getTime());
    }

    public static String getCurrentAccount(Context context) {
        OrderSettings orderSettings = new OrderSettings(context, ACCInfo.getInstance().getBrokerId());
        return orderSettings.getSideCode();
    }

    public static String getAccountValue(Context context, String cid) {
        OrderSettings orderSettings = new OrderSettings(context, ACCInfo.getInstance().getBrokerId());
        return orderSettings.adjustSideForMode(cid);
    }

    public static String lookupConfigValue(String screenObjectName, String uniqueTag) {
        if (ACCInfo.accountsSaveSelect.get(screenObjectName) != null) {
            String[] split = ACCInfo.accountsSaveSelect.get(screenObjectName).split("@");
            for (int i = 0; i < split.length; ++i) {
                String[] element = split[i].split(":");
                if (!element[0].equals(uniqueTag)) continue;
                return element[1];
            }
            return "";
        }
        return "";
    }

    public static String handleDeepLink(Uri intentUri) {
        if (intentUri != null) {
            ACCInfo info = ACCInfo.getInstance();
            String DratetoAction = intentUri.getQueryParameter("DratetoAction");
            if (DratetoAction != null) {
                info.setUrlOrderType(DratetoAction);
            }
            if (DratetoAction != null) {
                if (DratetoAction.equals("SO")) {
                    info.setUrlOrderData(new String[]{AccountFilterHelper.getQueryParameter(intentUri, "STOCKID"), AccountFilterHelper.getQueryParameter(intentUri, "VOL"), AccountFilterHelper.getQueryParameter(intentUri, "TRADEUNIT"), TextUtils.isEmpty((CharSequence)AccountFilterHelper.getQueryParameter(intentUri, "STYPE")) ? "C" : AccountFilterHelper.getQueryParameter(intentUri, "STYPE"), AccountFilterHelper.getQueryParameter(intentUri, "BS"), AccountFilterHelper.getQueryParameter(intentUri, "PRICE"), "", "", AccountFilterHelper.getQueryParameter(intentUri, "MARKET")});
                    info.setApid(AccountFilterHelper.getQueryParameter(intentUri, "USERID"));
                    info.setApSource(intentUri.toString());
                } else if (DratetoAction.equals("FO")) {
                    info.setUrlOrderData(new String[]{AccountFilterHelper.getQueryParameter(intentUri, "OTRADE"), AccountFilterHelper.getQueryParameter(intentUri, "FOID"), AccountFilterHelper.getQueryParameter(intentUri, "DATE"), "", AccountFilterHelper.getQueryParameter(intentUri, "STPRICE"), "", AccountFilterHelper.getQueryParameter(intentUri, "BS"), "", AccountFilterHelper.getQueryParameter(intentUri, "CAPU"), "", AccountFilterHelper.getQueryParameter(intentUri, "VOL"), "1"});
                    info.setApid(AccountFilterHelper.getQueryParameter(intentUri, "USERID"));
                    info.setApSource(intentUri.toString());
                }
            }
            return intentUri.toString();
        }
        return "";
    }

    public static void putConfigValue(String screenObjectName, String value) {
        if (ACCInfo.accountsSaveSelect.get(screenObjectName) != null) {
            ACCInfo.accountsSaveSelect.remove(screenObjectName);
        }
        ACCInfo.accountsSaveSelect.put(screenObjectName, value);
    }

    public static void dispatchPendingAction(Activity activity, LoginView mloginView, boolean onlyHotKey) {
        if (ACCInfo.getInstance().getUrlOrderType() == null || ACCInfo.getInstance().getUrlOrderType().equals("") || UserGroup.getInstance().getAllDetails().size() <= 0) {
            return;
        }
        final String[] urlData = ACCInfo.getInstance().getUrlOrderData();
        ACCInfo info = ACCInfo.getInstance();
        if (info.getCallerUserId().equals(UserGroup.getInstance().getCurrentUser().getDecodedId()) || onlyHotKey || info.getCallerUserId().equals("")) {
            if (ACCInfo.getInstance().getUrlOrderType().equals("SO")) {
                ACCInfo.getInstance().setUrlOrderType("");
                mloginView.startLogin("STOCK_ORDER", null, null, urlData);
            } else if (ACCInfo.getInstance().getUrlOrderType().equals("FO") && !ACCInfo.getInstance().getBrokerId().equals("HNS")) {
                ACCInfo.getInstance().setUrlOrderType("");
                mloginView.startLogin("FO_ORDER", null, null, urlData);
            } else if (ACCInfo.getInstance().getUrlOrderType().equals("FO") && ACCInfo.getInstance().getBrokerId().equals("HNS")) {
                ACCInfo.getInstance().setUrlOrderType("");
                mloginView.startLogin("FO_ORDER_FUTURE", null, null, urlData);
            } else if (ACCInfo.getInstance().getUrlOrderType().equals("OO")) {
                ACCInfo.getInstance().setUrlOrderType("");
                mloginView.startLogin("FO_ORDER_OPTION", null, null, urlData);
            } else if (ACCInfo.getInstance().getUrlOrderType().equals("EO")) {
                ACCInfo.getInstance().setUrlOrderType("");
                mloginView.startLogin("EO_ORDER", null, null, urlData);
            } else if (ACCInfo.getInstance().getUrlOrderType().equals("GO")) {
                ACCInfo.getInstance().setUrlOrderType("");
                mloginView.startLogin("GO_ORDER", null, null, urlData);
            }
        } else {
            AccountFilterHelper.showAlert(ACCInfo.getMessage("CBS_URL_CALL_APP_MSG"), activity);
        }
    }

    public static String stripFunctionPrefix(String text) {
        String output = text;
        if (text.contains("]FUN")) {
            output = text.substring(text.indexOf("]") + 1);
        } else if (text.contains("}FUN")) {
            output = text.substring(text.indexOf("}") + 1);
        }
        return output;
    }

    private static int indexOfIgnoreCase(String fName, String[] str) {
        if (str != null && !TextUtils.isEmpty((CharSequence)fName)) {
            int position = 0;
            for (String e : str) {
                if (fName.equalsIgnoreCase(e)) {
                    return position;
                }
                ++position;
            }
        }
        return 0;
    }

    private static int maxValueLength(String[] split) {
        int maxLength = 0;
        for (int j = 0; j < split.length; ++j) {
            split[j] = split[j].replace("[", "");
            split[j] = split[j].replace("]", "");
            String trimValue = split[j].split(",")[1].replaceAll(" ", "");
            if (trimValue.length() <= maxLength) continue;
            maxLength = trimValue.length();
        }
        return maxLength;
    }

    private static String padAccountName(String Label, int maxLength) {
        if (TextUtils.isEmpty((CharSequence)Label)) {
            return "";
        }
        StringBuffer titleBuffer = new StringBuffer(Label.replaceAll(" ", ""));
        if (titleBuffer.length() != 3) {
            if (maxLength == 3) {
                for (int i = titleBuffer.length(); i < maxLength + 1; ++i) {
                    titleBuffer.insert(titleBuffer.length() - 1, "\u3000");
                }
            } else {
                for (int i = titleBuffer.length(); i < maxLength; ++i) {
                    titleBuffer.insert(titleBuffer.length() - 1, "\u3000");
                }
            }
        } else {
            titleBuffer.insert(1, "  ");
            titleBuffer.insert(titleBuffer.length() - 1, "  ");
        }
        return titleBuffer.toString();
    }

    private static LinearLayout createSpinnerRow(Context context, int uniqueID, String Label, String option, String uniqueTag, int textSize, boolean tablet, boolean filterLayout) {
        String notify = "";
        LinearLayout result = new LinearLayout(context);
        LinearLayout.LayoutParams layoutparams_text = new LinearLayout.LayoutParams(-2, -2);
        LinearLayout.LayoutParams layoutparams_spinner = new LinearLayout.LayoutParams(-1, -2);
        String[] i9 = null;
        int defaultValue = 0;
        UserGroup ug = UserGroup.getInstance();
        ACCInfo info = ACCInfo.getInstance();
        if (option.equals("S")) {
            i9 = ug.getDetailNamesArray(context, 0);
            defaultValue = ug.getCurrentIndexWithContext(context, 0);
            notify = ACCInfo.getMessage("ERR_SULIST_NULL");
        } else if (option.equals("F")) {
            i9 = ug.getDetailNamesArray(context, 1);
            defaultValue = ug.getCurrentIndexWithContext(context, 1);
            notify = ACCInfo.getMessage("ERR_FULIST_NULL");
        } else if (option.equals("E")) {
            i9 = ug.getDetailNamesArray(context, 3);
            defaultValue = ug.getCurrentIndexWithContext(context, 3);
            notify = ACCInfo.getMessage("ERR_EULIST_NULL");
        } else if (option.equals("G")) {
            i9 = ug.getDetailNamesArray(context, 2);
            defaultValue = ug.getCurrentIndexWithContext(context, 2);
            notify = ACCInfo.getMessage("ERR_GULIST_NULL");
        } else if (option.equals("S|F")) {
            i9 = ug.getDetailNamesOf(4);
            defaultValue = ug.getCurrentIndex(4);
        } else if (option.equals("I")) {
            i9 = ug.getDetailNamesArray(context, 6);
            defaultValue = ug.getCurrentIndexWithContext(context, 6);
            notify = ACCInfo.getMessage("ERR_IULIST_NULL");
        } else if (option.equals("T")) {
            i9 = ug.getDetailNamesOf(7);
            defaultValue = ug.getCurrentIndexWithContext(context, 7);
            notify = ACCInfo.getMessage("ERR_TULIST_SEARCH");
        } else if (option.startsWith("S|ALL")) {
            List<String> asList = Arrays.asList(ug.getDetailNamesArray(context, 0));
            ArrayList<String> myList = new ArrayList<String>(asList);
            myList.add("\u5168\u90e8");
            i9 = myList.toArray(new String[myList.size()]);
            defaultValue = ug.getCurrentIndexWithContext(context, 0);
            notify = ACCInfo.getMessage("ERR_SULIST_NULL");
        }
        if (i9 == null || i9.length == 0) {
            new AlertDialog.Builder(context).setTitle((CharSequence)ACCInfo.getMessage("MSG_NOTIFICATION")).setMessage((CharSequence)notify).setPositiveButton((CharSequence)ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener(){

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
            return null;
        }
        TextView textView;
        if (filterLayout) {
            View v = LayoutInflater.from(context).inflate(LayoutIds.accounts_filter_spinner, null);
            textView = (TextView)v.findViewById(ViewIds.tv);
            TextView tvSpinner = (TextView)v.findViewById(ViewIds.sp);
            if (defaultValue >= i9.length && defaultValue != 0) {
                defaultValue = i9.length - 1;
            }
            AccountFilterHelper.showFilterPopup(context, tvSpinner, i9, defaultValue, null);
            tvSpinner.setId(uniqueID);
            tvSpinner.setTag((Object)uniqueTag);
            tvSpinner.setContentDescription((CharSequence)option);
            float viewHeight = context.getResources().getDimension(DimenIds.accounts_filter_layout_height);
            result.addView(v, new LinearLayout.LayoutParams(-1, (int)viewHeight));
        } else {
            textView = new TextView(context);
            textView.setTextSize(0, (float)textSize);
            if (defaultValue >= i9.length && defaultValue != 0) {
                defaultValue = i9.length - 1;
            }
            Spinner spinner = new Spinner(context);
            ArrayAdapter<String> spinnerAdapter = AccountFilterHelper.createSpinnerAdapter(context, i9, tablet);
            spinner.setAdapter(spinnerAdapter);
            spinner.setSelection(defaultValue);
            spinner.setId(uniqueID);
            spinner.setTag((Object)uniqueTag);
            spinner.setContentDescription((CharSequence)option);
            result.addView((View)textView, layoutparams_text);
            result.addView((View)spinner, layoutparams_spinner);
        }
        textView.setText((CharSequence)Label);
        return result;
    }

    public static String fetchCertificate(Context context, UserInfo currentUser) {
        ACCInfo accinfo = ACCInfo.getInstance();
        String mySeedBase64 = "";
        if (TPParameters.getInstance().isCERT64()) {
            String subj = CertificateUtils.getCertSubject(context, accinfo.getBrokerId(), currentUser.getDecodedId());
            try {
                if (subj.equals("TWCA")) {
                    TPParameters.getInstance().setMD5(0);
                    UserGroup.getInstance().getCurrentUser().setCaType("TWCA");
                    mySeedBase64 = CertificateUtils.getCertificate(context, accinfo.getBrokerId(), currentUser.getDecodedId());
                } else {
                    TPParameters.getInstance().setMD5(2);
                    UserGroup.getInstance().getCurrentUser().setCaType("FSCA");
                    ACCInfo.getInstance().setCaFlag("F");
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mySeedBase64;
    }

    private static class DialogMessage {
        String message;
        final Activity activity;

        public DialogMessage(Activity act) {
            this.activity = act;
        }
    }

    public static interface OnItemPickedListener {
        public void onItemPicked(int var1);
    }

    public static class StyledSpinnerAdapter
    extends ArrayAdapter<String> {
        private Context context;
        private String[] items;

        public StyledSpinnerAdapter(Context context, int resIP, String[] i9) {
            super(context, resIP, i9);
            this.context = context;
            this.items = i9;
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            if (cnvtView == null) {
                LayoutInflater mInflater = LayoutInflater.from(this.context);
                cnvtView = mInflater.inflate(LayoutIds.spinner_drop_textview, prnt, false);
            }
            TextView tvDrop = (TextView)cnvtView.findViewById(ViewIds.sp_drop_text);
            AccountFilterHelper.fitTextSize(tvDrop, this.items[position], (int)AccountFilterHelper.getScreenWidth((Activity)this.context), AccountFilterHelper.getScaledSize((Activity)this.context, 18));
            if (ACCInfo.getInstance().getBrokerId().equals("CBS")) {
                AccountFilterHelper.applyCustomFont(this.context, tvDrop);
            }
            return super.getDropDownView(position, cnvtView, prnt);
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            if (cnvtView == null) {
                LayoutInflater mInflater = LayoutInflater.from(this.context);
                cnvtView = mInflater.inflate(LayoutIds.spinner_textview, prnt, false);
            }
            TextView tvDrop = (TextView)cnvtView.findViewById(ViewIds.sp_text);
            AccountFilterHelper.fitTextSize(tvDrop, this.items[pos], (int)AccountFilterHelper.getScreenWidth((Activity)this.context), AccountFilterHelper.getScaledSize((Activity)this.context, 18));
            if (ACCInfo.getInstance().getBrokerId().equals("CBS")) {
                AccountFilterHelper.applyCustomFont(this.context, tvDrop);
            }
            return cnvtView;
        }
    }

}
