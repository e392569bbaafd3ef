package com.drateto.trade.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;
import com.drateto.securities.accounts.AccountHelper;
import com.drateto.securities.accounts.AccountWebController;
import com.drateto.securities.model.ForwardId;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountFilterHelper;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.LoginController;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.widget.DratetoWebView;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.order.NewOrderFrame;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Hashtable;
import app.util.PrefStore;

public class OrderConfirmView extends BaseFragment {
    private Activity activity9;
    private NewOrderFrame.OrderCallback orderFrame;
    private StockPushWebView webView;
    private String alterValue = "";
    private String alterMessage = "";
    private String alterNote = "";
    private String defaultTitle = "";
    public Hashtable<String, String> extraParams;
    public boolean autoOrderEnabled = true;
    private String brokerId;
    private long requestId;
    private String branchNo;
    private String accountNo;
    private TPLibAdapter libAdapter;
    private UserGroup userGroup;
    private ACCInfo accInfo;
    private AccountHelper.AccountActionListener accountCallback2;
    public AccountWebController.PageCommandListener accountCallback;
    private Handler messageHandler;

    private boolean handleScriptCommand(String command, boolean sendToHandler) {
        String strArray = command;
        boolean hashtable = strArray.startsWith("$SS");
        int str = 0;

        if (hashtable || strArray.startsWith("$SP") || strArray.startsWith("$SN") || strArray.startsWith("$FSEX") || strArray.startsWith("$FS") || strArray.startsWith("$GS") || strArray.startsWith("$ES")) {
            UserInfo layoutInflater = userGroup.getCurrentUser();
            if (!AccountHelper.verifyCertificate(activity9, layoutInflater, AccountHelper.AccountType.fromCode(command), accountCallback2, null)) {
                return true;
            }
            ACCInfo.getInstance().setNewAccountPopupWindow(false);
            String[] adapterc = strArray.substring(strArray.indexOf("(") + 1, strArray.lastIndexOf(")")).split(",", -1);
            adapterc[0] = URLDecoder.decode(PrefStore.replaceLineBreaks(adapterc[0], "\n"));
            if (strArray.startsWith("$SN")) {
                adapterc[1] = URLDecoder.decode(PrefStore.replaceLineBreaks(adapterc[1], "\n"));
                adapterc[3] = URLDecoder.decode(PrefStore.replaceLineBreaks(adapterc[3], "\n"));
                adapterc[16] = URLDecoder.decode(PrefStore.replaceLineBreaks(adapterc[16], "\n"));
            }
            final String[] c = padArray(adapterc, 8);
            String[] d;
            if (strArray.startsWith("$SS")) {
                if (c[5].equals("Y")) {
                    d = new String[]{"刪單"};
                    showOrderMenu(c, d, false);
                } else if (c[5].equals("N")) {
                    d = new String[]{"刪單", "改量"};
                    showOrderMenu(c, d, false);
                }
            } else if (strArray.startsWith("$SP")) {
                if (!c[5].equals("Y") || !c[6].equals("Y") || !c[7].equals("Y")) {
                    if (c[5].equals("Y") && c[6].equals("Y")) {
                        d = new String[]{"刪單", "改量"};
                        showOrderMenu(c, d, true);
                    } else if (c[5].equals("Y") && c[7].equals("Y")) {
                        if (!c[0].contains("市價")) {
                            d = new String[]{"刪單", ACCInfo.getMessage("ORDER_ALERTPRICE_MENU")};
                            showOrderMenu(c, d, true);
                        } else {
                            d = new String[]{"刪單"};
                            showOrderMenu(c, d, true);
                        }
                    } else {
                        d = new String[]{"刪單"};
                        showOrderMenu(c, d, true);
                    }
                } else if (!c[0].contains("市價")) {
                    d = new String[]{"刪單", "改量", ACCInfo.getMessage("ORDER_ALERTPRICE_MENU")};
                    showOrderMenu(c, d, true);
                } else {
                    d = new String[]{"刪單", "改量"};
                    showOrderMenu(c, d, true);
                }
            } else if (strArray.startsWith("$SN")) {
                ACCInfo.getInstance().setNewAccountPopupWindow(true);
                if (!c[10].equals("Y") || !c[11].equals("Y") || !c[12].equals("Y")) {
                    if (c[10].equals("Y") && c[11].equals("Y")) {
                        d = new String[]{"刪單", "改量"};
                        updateOrderItems(c, d);
                    } else if (c[10].equals("Y") && c[12].equals("Y")) {
                        if (!c[13].contains("市價")) {
                            d = new String[]{"刪單", ACCInfo.getMessage("ORDER_ALERTPRICE_MENU")};
                            updateOrderItems(c, d);
                        } else {
                            d = new String[]{"刪單"};
                            updateOrderItems(c, d);
                        }
                    } else {
                        d = new String[]{"刪單"};
                        updateOrderItems(c, d);
                    }
                } else if (!c[13].contains("市價")) {
                    d = new String[]{"刪單", ACCInfo.getMessage("ORDER_ALERTPRICE_MENU"), "改量"};
                    updateOrderItems(c, d);
                } else {
                    d = new String[]{"刪單", "改量"};
                    updateOrderItems(c, d);
                }
            } else if (strArray.startsWith("$GS")) {
                if (c[4].equals("Y")) {
                    View layoutInflater1 = buildDeleteView(c, false);
                    if (layoutInflater1 != null) {
                        verifyTradePassword(c, layoutInflater1);
                    } else {
                        showSimpleConfirm(c);
                    }
                } else if (c[4].equals("N")) {
                    d = new String[]{"刪單", "改量"};
                    createDialogBuilder(activity9).setTitle(ACCInfo.getMessage("MSG_FUNC")).setItems(d, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface layoutInflater, int view) {
                            if (view == 0) {
                                View adaptere = buildDeleteView(c, false);
                                if (adaptere != null) {
                                    verifyTradePassword(c, adaptere);
                                } else {
                                    showSimpleConfirm(c);
                                }
                            } else if (view == 1) {
                                showLotAlterDialog(c);
                            }
                        }
                    }).show();
                }
            } else if (strArray.startsWith("$ES")) {
                if (c[3].equals("Y")) {
                    showPasswordDialog2(c);
                } else if (c[3].equals("N")) {
                    d = new String[]{"刪單", "改量"};
                    createDialogBuilder(activity9).setTitle(ACCInfo.getMessage("MSG_FUNC")).setItems(d, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface layoutInflater, int view) {
                            if (view == 0) {
                                showPasswordDialog2(c);
                            } else if (view == 1) {
                                showAlterDialog(c);
                            }
                        }
                    }).show();
                }
            } else if (strArray.startsWith("$FSEX")) {
                // Each character of this field is an allowed action code (D, I, P, R, S).
                String layoutInflatere = c[3];
                if (layoutInflatere != null) {
                    final String[] adaptere = new String[layoutInflatere.length()];
                    d = new String[layoutInflatere.length()];

                    for (str = 0; str < layoutInflatere.length(); str++) {
                        switch (layoutInflatere.charAt(str)) {
                            case 68:
                                d[str] = "刪單";
                                break;
                            case 73:
                                d[str] = "暫停";
                                break;
                            case 80:
                                d[str] = "改價";
                                break;
                            case 82:
                                d[str] = "執行";
                                break;
                            case 83:
                                d[str] = "改量";
                        }

                        adaptere[str] = String.valueOf(layoutInflatere.charAt(str));
                    }

                    createDialogBuilder(activity9).setTitle(ACCInfo.getMessage("MSG_FUNC")).setItems(d, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String adapter = adaptere[which];
                            if (adapter.equals("D")) {
                                View adapterb = buildDeleteView(adaptere, true);
                                if (adapterb != null) {
                                    submitOrder(adaptere, adapterb);
                                } else {
                                    showDeleteConfirm(adaptere, true);
                                }
                            } else if (adapter.equals("S")) {
                                showFuturesAlterDialog(adaptere);
                            } else if (adapter.equals("P")) {
                                showChangePriceDialog(adaptere);
                            }

                        }
                    }).show();
                }
            } else {
                String[] e;
                if (c[3].equals("Y")) {
                    if ((!c[6].equals("ROD") && !c[6].equals("")) || TPParameters.getInstance().getTrade2013() != 1) {
                        showDeleteConfirm(c, false);
                    } else {
                        e = new String[]{"刪單", "改價"};
                        createDialogBuilder(activity9).setTitle(ACCInfo.getMessage("MSG_FUNC")).setItems(e, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface layoutInflater, int view) {
                                if (view == 0) {
                                    showDeleteConfirm(c, false);
                                } else if (view == 1) {
                                    showChangePriceDialog(c);
                                }

                            }
                        }).show();
                    }
                } else if (c[3].equals("N")) {
                    d = new String[]{"刪單", "改量"};
                    e = new String[]{"刪單", "改量", "改價"};
                    if ((c[6].equals("ROD") || c[6].equals("")) && TPParameters.getInstance().getTrade2013() == 1) {
                        d = e;
                    }

                    createDialogBuilder(activity9).setTitle(ACCInfo.getMessage("MSG_FUNC")).setItems(d, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface layoutInflater, int view) {
                            if (view == 0) {
                                showDeleteConfirm(c, false);
                            } else if (view == 1) {
                                showFuturesAlterDialog(c);
                            } else if (view == 2) {
                                showChangePriceDialog(c);
                            }

                        }
                    }).show();
                }
            }

            return true;
        } else if (strArray.startsWith("$FORM")) {
            alterValue = PrefStore.getFormValue(strArray, UserGroup.getInstance().getCurrentUser());
            if (strArray.contains("PWD=")) {
                // Masked password characters must not be taken as the script marker below.
                String adapterd = PrefStore.findPasswordParam(strArray, UserGroup.getInstance().getCurrentUser());
                strArray = strArray.replace(adapterd, adapterd.replaceAll("\\*", "0"));
            }

            str = strArray.indexOf("*");
            if (str > -1) {
                alterMessage = command.substring(str + 1, command.indexOf("]", str));
                String layoutInflaterd = "javascript:" + alterMessage + "()";
                webView.loadUrl(layoutInflaterd);
            } else {
                submitAlterRequest(command.substring(command.indexOf("(") + 1, command.lastIndexOf(")")), "");
            }
        } else {
            String[] hashtableb;
            if (!strArray.startsWith("$SO") && !strArray.startsWith("$SY") && !strArray.startsWith("$FO") && !strArray.startsWith("$GO") && !strArray.startsWith("$EO") && !strArray.startsWith("$ST(")) {
                if (!strArray.startsWith("$AO") && !strArray.startsWith("$NAO") && !strArray.startsWith("$AS") && !strArray.startsWith("$NAS") && !strArray.startsWith("$IS")) {
                    if (strArray.startsWith("$INFO")) {
                        String infoText;
                        if (sendToHandler) {
                            infoText = URLDecoder.decode(strArray.substring(strArray.indexOf("(") + 1, strArray.lastIndexOf(")")));
                            messageHandler.sendMessage(messageHandler.obtainMessage(1, ACCInfo.getMessage(infoText)));
                        } else {
                            String[] adapterf = new String[2];
                            infoText = strArray.substring(strArray.indexOf("(") + 1, strArray.lastIndexOf(")"));
                            adapterf[0] = infoText.substring(0, infoText.indexOf(","));
                            adapterf[1] = infoText.substring(infoText.indexOf(",") + 1);
                            WebView infoView;
                            (infoView = new DratetoWebView(activity9)).loadDataWithBaseURL("about:blank", (new StringBuffer()).append("<html>").append(loadStyleSheet()).append(adapterf[1]).append("</body></html>").toString(), "text/html", "utf-8", null);
                            String closeLabel = "關　閉";
                            createDialogBuilder(activity9).setTitle(adapterf[0]).setView(infoView).setPositiveButton(closeLabel, null).show();
                        }
                    } else if (strArray.startsWith("$URL")) {
                        String[] adapterf = strArray.substring(strArray.indexOf("(") + 1, strArray.lastIndexOf(")")).split(",");
                        handleCommand(adapterf);
                    } else if (strArray.startsWith("$CANCEL")) {
                        forwardToOrderFrame(ForwardId.back, null);
                    } else if (strArray.startsWith("$END")) {
                        forwardToOrderFrame(ForwardId.account, null);
                    } else if (strArray.startsWith("$UPPAGE")) {
                        forwardToOrderFrame(ForwardId.historyBack, null);
                    } else if (strArray.startsWith("$STOCK")) {
                        String stockCode = strArray.substring(strArray.indexOf("(") + 1, strArray.lastIndexOf(")"));
                        forwardToOrderFrame(ForwardId.RtDiagram, stockCode);
                    } else if (strArray.startsWith("$GEN")) {
                        String genText = URLDecoder.decode(strArray);
                        genText = genText.substring(genText.indexOf("(") + 1, genText.lastIndexOf(")"));
                        showGenDialog(genText);
                    } else if (strArray.startsWith("$SCRIPT")) {
                        String script = strArray.substring(strArray.indexOf("(") + 1, strArray.lastIndexOf(")"));
                        callJavascript(script);
                    } else if (strArray.startsWith("$RANGE")) {
                        String rangeText = strArray.substring(strArray.indexOf("(") + 1, strArray.lastIndexOf(")"));
                        hashtableb = rangeText.split(",");
                        final EditText input = new EditText(activity9);
                        input.setInputType(2);
                        input.setText(hashtableb[3]);
                        alterNote = hashtableb[4];
                        final String maxPage = hashtableb[2];
                        DialogInterface.OnClickListener adaptera = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String page = input.getText().toString().trim();
                                if (!TextUtils.isEmpty(maxPage) && !TextUtils.isEmpty(page) && Integer.valueOf(page) <= Integer.valueOf(maxPage) && Integer.valueOf(page) >= 1) {
                                    String template = extraParams.get(alterNote);
                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("POS", page);
                                    String adapter = fillTemplate(template, params);
                                    submitAlterRequest(adapter, null);
                                } else {
                                    Toast.makeText(activity9, "頁次輸入錯誤", 0).show();
                                }

                            }
                        };
                        createDialogBuilder(activity9).setTitle(hashtableb[0]).setView(input).setPositiveButton(ACCInfo.getMessage("OK"), adaptera).setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
                    } else if (strArray.startsWith("$CALENDAR")) {
                        String calendarText = strArray.substring(strArray.indexOf("(") + 1, strArray.lastIndexOf(")"));
                        accountCallback.onPageCommand(calendarText);
                    }
                } else {
                    UserInfo hashtablee = userGroup.getCurrentUser();
                    if (!AccountHelper.verifyCertificate(activity9, hashtablee, AccountHelper.AccountType.fromCode(command), accountCallback2, null)) {
                        if (accInfo.subscription_caaply) {
                            TPLoginInfo layoutInflaterc = new TPLoginInfo();
                            layoutInflaterc.SN = branchNo;
                            layoutInflaterc.TimeMargin = requestId;
                            layoutInflaterc.PhoneIMEI = accountNo;
                            (new LoginController(libAdapter.loginHelper, layoutInflaterc, libAdapter.loginCallback)).execute();
                        }

                        return false;
                    }

                    hashtableb = strArray.substring(strArray.indexOf("(") + 1, strArray.lastIndexOf(")")).split(",");
                    if (strArray.startsWith("$NAO")) {
                        showAccountPicker(hashtableb);
                    } else if (strArray.startsWith("$AO")) {
                        if (autoOrderEnabled) {
                            showPasswordDialog(hashtableb);
                        }
                    } else if (strArray.startsWith("$NAS")) {
                        showCancelWebCheckDialog(hashtableb);
                    } else if (strArray.startsWith("$AS")) {
                        showCancelWithPasswordDialog(hashtableb);
                    } else if (strArray.startsWith("$IS")) {
                        showCancelFundDialog(hashtableb);
                    }
                }
            } else {
                String[] layoutInflaterf = strArray.substring(strArray.indexOf("(") + 1, strArray.lastIndexOf(")")).split(",");
                if (strArray.startsWith("$SOX")) {
                    forwardToOrderFrame(ForwardId.StockSeldaRex, layoutInflaterf);
                } else if (strArray.startsWith("$SOEX")) {
                    hashtableb = new String[8];
                    hashtableb[0] = layoutInflaterf[2];
                    hashtableb[1] = layoutInflaterf[3];
                    hashtableb[2] = layoutInflaterf[4];
                    hashtableb[3] = layoutInflaterf[5];
                    hashtableb[4] = layoutInflaterf[6];
                    if (layoutInflaterf.length > 7) {
                        hashtableb[5] = layoutInflaterf[7];
                    } else {
                        hashtableb[5] = "";
                    }

                    hashtableb[6] = layoutInflaterf[0];
                    hashtableb[7] = layoutInflaterf[1];
                    if (!TextUtils.isEmpty(hashtableb[0]) && hashtableb[0].endsWith(".OD")) {
                        forwardToOrderFrame(ForwardId.OddLotOrder, hashtableb);
                    } else {
                        forwardToOrderFrame(ForwardId.StockOrder, hashtableb);
                    }
                } else if (strArray.startsWith("$SO")) {
                    if (!TextUtils.isEmpty(layoutInflaterf[0]) && layoutInflaterf[0].endsWith(".OD")) {
                        forwardToOrderFrame(ForwardId.OddLotOrder, layoutInflaterf);
                    } else {
                        forwardToOrderFrame(ForwardId.StockOrder, layoutInflaterf);
                    }
                } else if (strArray.startsWith("$SY")) {
                    if (!TextUtils.isEmpty(layoutInflaterf[0]) && layoutInflaterf[0].endsWith(".OD")) {
                        forwardToOrderFrame(ForwardId.OddLotOrder, layoutInflaterf);
                    } else {
                        forwardToOrderFrame(ForwardId.StockDayTradeOrder, layoutInflaterf);
                    }
                } else if (strArray.startsWith("$ST(")) {
                    if (!TextUtils.isEmpty(layoutInflaterf[0]) && layoutInflaterf[0].endsWith(".OD")) {
                        forwardToOrderFrame(ForwardId.OddLotOrder, layoutInflaterf);
                    } else {
                        forwardToOrderFrame(ForwardId.StockDayTradeDefaultPriceOrder, layoutInflaterf);
                    }
                } else if (strArray.startsWith("$GO")) {
                    forwardToOrderFrame(ForwardId.SubBrokerageOrder, layoutInflaterf);
                } else if (command.startsWith("$EOEX")) {
                    hashtableb = new String[10];
                    hashtableb[0] = layoutInflaterf[1];
                    hashtableb[1] = layoutInflaterf[2];
                    hashtableb[2] = layoutInflaterf[3];
                    hashtableb[3] = layoutInflaterf[4];
                    hashtableb[4] = layoutInflaterf[5];
                    hashtableb[5] = "";
                    if (layoutInflaterf.length > 6) {
                        // Left-pad to seven digits.
                        String paddedValue = "0000000" + layoutInflaterf[6];
                        hashtableb[6] = paddedValue.substring(paddedValue.length() - 7);
                    }

                    if (layoutInflaterf.length > 7) {
                        hashtableb[7] = layoutInflaterf[7];
                    }

                    if (!TextUtils.isEmpty(hashtableb[7]) && (hashtableb[7].equals("C") || hashtableb[7].equals("P"))) {
                        hashtableb[8] = ".IO";
                    } else {
                        hashtableb[8] = "";
                    }

                    hashtableb[9] = layoutInflaterf[0];
                    forwardToOrderFrame(ForwardId.OverseasFuturesOrder, hashtableb);
                } else if (command.startsWith("$EO")) {
                    if (layoutInflaterf.length < 7) {
                        forwardToOrderFrame(ForwardId.OverseasFuturesOrder, layoutInflaterf);
                    } else {
                        hashtableb = new String[9];
                        hashtableb[0] = layoutInflaterf[0];
                        hashtableb[1] = layoutInflaterf[1];
                        hashtableb[2] = layoutInflaterf[2];
                        hashtableb[3] = layoutInflaterf[3];
                        hashtableb[4] = layoutInflaterf[4];
                        hashtableb[5] = "";
                        String paddedValue = "0000000" + layoutInflaterf[5];
                        hashtableb[6] = paddedValue.substring(paddedValue.length() - 7);
                        hashtableb[7] = layoutInflaterf[6];
                        if (!TextUtils.isEmpty(hashtableb[7]) && (hashtableb[7].equals("C") || hashtableb[7].equals("P"))) {
                            hashtableb[8] = ".IO";
                        } else {
                            hashtableb[8] = "";
                        }

                        forwardToOrderFrame(ForwardId.OverseasFuturesOrder, hashtableb);
                    }
                } else if (strArray.startsWith("$FO1")) {
                    forwardToOrderFrame(ForwardId.AccChangeOrder, layoutInflaterf);
                } else if (strArray.startsWith("$FOX")) {
                    if (layoutInflaterf.length >= 4 && !TextUtils.isEmpty(layoutInflaterf[3]) && (layoutInflaterf[3].equalsIgnoreCase("C") || layoutInflaterf[3].equalsIgnoreCase("P"))) {
                        forwardToOrderFrame(ForwardId.OptionSeldaRex, layoutInflaterf);
                    } else {
                        forwardToOrderFrame(ForwardId.FuturesSeldaRex, layoutInflaterf);
                    }
                } else {
                    forwardToOrderFrame(ForwardId.FuturesOptionsOrder, layoutInflaterf);
                }
            }
        }

        return true;
    }

    // Pads the array to the given length, filling missing entries with empty strings.
    private String[] padArray(String[] adapter, int source) {
        if (adapter.length < source) {
            String[] views = new String[source];

            for (int view = 0; view < source; ++view) {
                try {
                    views[view] = adapter[view];
                } catch (Exception arrayNull) {
                    views[view] = "";
                }
            }

            return views;
        } else {
            return adapter;
        }
    }


    private String processValue(String key, String value) {
        if (!value.startsWith("[") && !value.startsWith("{")) {
            if (!value.startsWith("$")) {
                HashMap<String, String> adapter = new HashMap<>();
                String source = fillTemplate(value, adapter);
                defaultTitle = source;
                return source;
            } else {
                handleScriptCommand(value, false);
            }
        } else {
            orderFrame.onResponse(key, value, null, value);
        }

        return "";
    }

    private String convertText(String text) {
        return AccountFilterHelper.stripFunctionPrefix(text);
    }
}
