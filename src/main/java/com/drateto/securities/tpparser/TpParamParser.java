/*
 * Turns server reply telegrams into in-memory state. Raw bytes come in through parseBytes, which
 * may drop an 11-byte header, decodes the rest as UTF-8 and passes the text to parseText, a hook
 * that subclasses override. parseTelegram2 takes text already split into lines and does one of two
 * things: it parses a JSON payload, or it walks each line and routes it by its leading marker or
 * key into the AccountsObject (display fields, row lists and buttons), into the TPParameters (the
 * '#' settings) or into global singletons such as ACCInfo. Line order matters, because '@' values
 * and Au/Ad entries only update rows and buttons that earlier lines have already built.
 */
package com.drateto.securities.tpparser;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountMenuHelper;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.JSONCollection;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.WebButton;
import com.drateto.securities.utility.RawDataHelper;
import com.drateto.securities.utility.TPParameters;

import app.prefs2.EncryptedPreferences;
import app.prefs2.FileStorage;
import app.util.DebugLog;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Subclasses supply parseText for the decoded text. decryptEnabled is the only mutable state, and
 * it is shared by onResult and parseBytes, so the value onResult stored last is the one the next
 * parseBytes call sees.
 */
public abstract class TpParamParser implements ParseCallback {

    private final int               kindOne             = 1;

    private final int               kindTwo             = 2;

    /**
     * When true, parseBytes removes the first 11 bytes before decoding. It starts as true, so the
     * header is stripped until onResult reports false.
     */
    public boolean                  decryptEnabled      = true;

    @Override
    public void onResult(boolean result) {
        // The callback result directly switches header stripping on or off for every later
        // parseBytes call on this instance.
        decryptEnabled = result;
    }

    /**
     * A 50-byte buffer with decryptEnabled true is cut to the 39 bytes from offset 11 before
     * decoding; with it false, all 50 bytes are decoded. The method returns whatever parseText
     * returns for that text.
     */
    @Override
    public boolean parseBytes(Context context, TPTelegramData tpData, byte[] bytes) {

        // skip the 11-byte header
        if (decryptEnabled)
            bytes = FileStorage.subBytes(bytes, 11, bytes.length - 11);

        int length = bytes.length;
        String tp = FileStorage.decodeUtf8TrimmedRange(bytes, 0, length);

        return parseText(context, tpData, tp);
    }

    /**
     * The base version parses nothing and reports false, so parseBytes returns false unless a
     * subclass overrides this.
     */
    protected boolean parseText(Context context, TPTelegramData tpData, String tp) {
        return false;
    }

    /**
     * Leaves tpData.tp holding either a JSONCollection or the user object passed in, so callers
     * have to check its type. The parameter argument receives the '#' settings and the '{'
     * entries; most other lines land on user. A non-numeric value for any key read with
     * Integer.parseInt throws NumberFormatException, which aborts the loop and leaves later lines
     * unparsed.
     */
    public void parseTelegram2(Context context, TPTelegramData tpData, String[] finalResult, AccountsObject user, TPParameters parameter) {
        DebugLog.log("==================== Start parse TP [" + tpData.funcID + "] ======================");

        if (ACCInfo.getInstance().getCommunicationType().equals("CAP") && finalResult.length > 1 && !TextUtils.isEmpty(finalResult[1]) && finalResult[1].contains("JSON")) {
            WebJsonParser parser = new WebJsonParser(context);

            // Only the second line is handed to the JSON parser; every other line is ignored on
            // this path.
            JSONCollection tp = parser.requestJson(finalResult[1]);

            tpData.tp = tp;
        } else {

            for (int i = 0; i < finalResult.length; i++) {
                DebugLog.log(finalResult[i]);

                // This is a separate if, not part of the else-if chain, so a menu line is recorded
                // in the menu helper and is still dispatched by its prefix below.
                if (AccountMenuHelper.isMenuLine(finalResult[i])) {
                    user.getMenuHelper().addLine(finalResult[i]);
                }

                // The chain tests prefixes in order and the first match wins; a line that matches
                // nothing is only logged. Each key includes its '=', so a shorter key does not
                // catch a longer one: "RELOAD=" does not match "RELOADSEC=5".
                if (finalResult[i].startsWith("@"))
                    applyAtParam(user, finalResult[i]);
                else if (finalResult[i].startsWith("#"))
                    parseHashParam(context, finalResult[i], parameter);
                else if (finalResult[i].startsWith("{")) {
                    // The line needs '{', '}' and '='. For "{A} = x" the key is "A" and the value,
                    // taken after the first '=' and trimmed, is "x".
                    String paramKey = finalResult[i].substring(finalResult[i].indexOf("{") + 1, finalResult[i].indexOf("}"));
                    String paramValue = finalResult[i].substring(finalResult[i].indexOf("=") + 1);
                    parameter.putPwCenter(paramKey.trim(), paramValue.trim());
                    // The raw line is kept as well, and each later '{' line overwrites it, so only
                    // the last one survives on user.
                    user.PWCENTER = finalResult[i];

                } else if (finalResult[i].startsWith("%")) {
                    // For '%' lines the text up to the first '=' (including the '%') is both the
                    // sub-list key and the delimiter stripped by splitRows.
                    String key = finalResult[i].substring(0, finalResult[i].indexOf("="));
                    // For "%S1=a,b;c,d" the key is "%S1" and the delimiter is "%S1=", so two rows
                    // are stored under "%S1".
                    String delimiter = key + "=";

                    String values[][] = splitRows(finalResult[i], delimiter);

                    user.putSubList(key, values);
                } else if (finalResult[i].startsWith("CODE=")) {
                    // replaceFirst removes only the leading key, so "CODE=A=B" stores "A=B". The
                    // same holds for the other plain-value keys below.
                    user.setCode(finalResult[i].replaceFirst("CODE=", ""));
                } else if (finalResult[i].startsWith("MSG=")) {
                    user.setMsg(finalResult[i].replaceFirst("MSG=", ""));
                } else if (finalResult[i].startsWith("CAP=")) {
                    user.setCap(finalResult[i].replaceFirst("CAP=", ""));
                } else if (finalResult[i].startsWith("CSS=")) {
                    user.setCss(finalResult[i].replaceFirst("CSS=", ""));
                } else if (finalResult[i].startsWith("MSGACT=")) {
                    user.setMsgAct(finalResult[i].replaceFirst("MSGACT=", ""));
                } else if (finalResult[i].startsWith("NEWPAGE=")) {
                    user.setNewPage(finalResult[i].replaceFirst("NEWPAGE=", ""));
                } else if (finalResult[i].startsWith("RELOAD=")) {
                    user.setReload(finalResult[i].replaceFirst("RELOAD=", ""));
                } else if (finalResult[i].startsWith("RELOADSEC=")) {
                    user.setReloadSec(finalResult[i].replaceFirst("RELOADSEC=", ""));
                } else if (finalResult[i].startsWith("MSGACTSECS=")) {
                    user.setMsgActSecs(finalResult[i].replaceFirst("MSGACTSECS=", ""));
                } else if (finalResult[i].startsWith("STKLST=")) {
                    user.setStkLst(finalResult[i].replaceFirst("STKLST=", ""));
                } else if (finalResult[i].startsWith("IBT=")) {
                    user.setIbt(finalResult[i].replaceFirst("IBT=", ""));
                } else if (finalResult[i].startsWith("URL=")) {
                    user.setUrl(finalResult[i].replaceFirst("URL=", ""));
                } else if (finalResult[i].startsWith("URLMODE=")) {
                    user.setUrlMode(finalResult[i].replaceFirst("URLMODE=", ""));
                }
                else if (finalResult[i].startsWith("ARELOAD=")) {
                    user.setAReload(finalResult[i].replaceFirst("ARELOAD=", ""));
                } else if (finalResult[i].startsWith("ARELOADURL=")) {
                    user.setAReloadUrl(finalResult[i].replaceFirst("ARELOADURL=", ""));
                } else if (finalResult[i].startsWith("ARELOADSCRIPT=")) {
                    user.setAReloadScript(finalResult[i].replaceFirst("ARELOADSCRIPT=", ""));
                }
                else if (finalResult[i].startsWith("LIST=")) {
                    // The hasList flag is set before the rows are parsed, so it stays true even
                    // when splitRows drops every row and returns an empty matrix.
                    user.setHasList(true);
                    String values[][] = splitRows(finalResult[i], "LIST=");
                    user.setList(values);
                }
                else if (finalResult[i].startsWith("NLIST=")) {
                    // Each list key has its own slot on user, and a repeated key replaces the
                    // earlier matrix.
                    String values[][] = splitRows(finalResult[i], "NLIST=");
                    user.setNList(values);
                }
                else if (finalResult[i].startsWith("NFOLIST=")) {
                    String values[][] = splitRows(finalResult[i], "NFOLIST=");
                    user.setNFoList(values);
                }
                else if (finalResult[i].startsWith("NGLIST=")) {
                    String values[][] = splitRows(finalResult[i], "NGLIST=");
                    user.setNGList(values);
                }
                else if (finalResult[i].startsWith("NELIST=")) {
                    String values[][] = splitRows(finalResult[i], "NELIST=");
                    user.setNEList(values);
                }
                else if (finalResult[i].startsWith("DLG=")) {
                    // The DLG value is wrapped as a one-element array and is not split on ';'.
                    user.setDlg(new String[] { finalResult[i].replaceFirst("DLG=", "") });
                } else if (finalResult[i].startsWith("DLGMODE=")) {
                    user.setDlgMode(finalResult[i].replaceFirst("DLGMODE=", ""));
                } else if (finalResult[i].startsWith("TLIST=")) {
                    String values[][] = splitRows(finalResult[i], "TLIST=");
                    user.setTList(values);
                }
                else if (finalResult[i].startsWith("FOLIST=")) {
                    String values[][] = splitRows(finalResult[i], "FOLIST=");
                    user.setFoList(values);
                }
                else if (finalResult[i].startsWith("TFOLIST=")) {
                    String values[][] = splitRows(finalResult[i], "TFOLIST=");
                    user.setTFoList(values);
                }
                else if (finalResult[i].startsWith("GLIST=")) {
                    String values[][] = splitRows(finalResult[i], "GLIST=");
                    user.setGList(values);
                }
                else if (finalResult[i].startsWith("TGLIST=")) {
                    String values[][] = splitRows(finalResult[i], "TGLIST=");
                    user.setTGList(values);
                }
                else if (finalResult[i].startsWith("ELIST=")) {
                    String values[][] = splitRows(finalResult[i], "ELIST=");
                    user.setEList(values);
                }
                else if (finalResult[i].startsWith("TELIST=")) {
                    String values[][] = splitRows(finalResult[i], "TELIST=");
                    user.setTEList(values);
                }
                else if (finalResult[i].startsWith("ILIST=")) {
                    String values[][] = splitRows(finalResult[i], "ILIST=");
                    user.setIList(values);
                }
                else if (finalResult[i].startsWith("TILIST=")) {
                    String values[][] = splitRows(finalResult[i], "TILIST=");
                    user.setTIList(values);
                }
                else if (finalResult[i].startsWith("FOUND=")) {
                    String values[][] = splitRows(finalResult[i], "FOUND=");
                    user.setFound(values);
                }
                else if (finalResult[i].startsWith("HKSTK=")) {
                    String values[][] = splitRows(finalResult[i], "HKSTK=");
                    user.setHkStk(values);
                }
                else if (finalResult[i].startsWith("STKLIST="))
                {
                    // As with LIST, the flag is raised regardless of how many rows survive
                    // parsing.
                    user.setHasStkList(true);
                    String values[][] = splitRows(finalResult[i], "STKLIST=");
                    user.setStkList(values);
                } else if (finalResult[i].startsWith("MENU=")) {
                    // The menu rows are parsed with the same splitRows layout, so column 2 stays
                    // empty until an '@' line fills it.
                    user.setHasMenu(true);
                    String values[][] = splitRows(finalResult[i], "MENU=");
                    user.setMenu(values);
                } else if (finalResult[i].startsWith("BTN=")) {
                    // A BTN line feeds two stores: the WebButton objects, which
                    // setButtonLinkFunction later edits, and the string matrix built by
                    // parseButtons, which the Au/Ad handling and updateRowValue read.
                    user.parseWebButtons(finalResult[i], false);
                    parseButtons(user, finalResult[i], false);
                } else if (finalResult[i].startsWith("RBTN")) {
                    user.parseWebButtons(finalResult[i], true);
                    parseButtons(user, finalResult[i], true);
                } else if (finalResult[i].startsWith("HTML=")) {
                    user.setHasHtml(true);
                    // The value is everything after the first '=', so any '=' inside the HTML is
                    // kept: "HTML=<a b=1>" gives "<a b=1>".
                    user.setHtmlMsg(finalResult[i].substring(finalResult[i].indexOf("=") + 1));
                } else if (finalResult[i].startsWith("HTMLMSG=")) {
                    // HTMLMSG sets the message without raising the hasHtml flag.
                    user.setHtmlMsg(finalResult[i].substring(finalResult[i].indexOf("=") + 1));
                } else if (finalResult[i].startsWith("PTN=")) {
                    user.setHasPtn(true);
                    user.setPtn(finalResult[i].substring(finalResult[i].indexOf("=") + 1));
                } else if (finalResult[i].startsWith("DATA=")) {
                    user.setData(finalResult[i].substring(finalResult[i].indexOf("=") + 1));
                } else if (finalResult[i].startsWith("Au=") || finalResult[i].startsWith("Ad=")) {
                    // "Au=x" splits into ["Au", "x"]: the part before the first '=' and the part
                    // after it.
                    String values[] = new String[2];
                    values[0] = finalResult[i].substring(0, finalResult[i].indexOf("="));
                    values[1] = finalResult[i].substring(finalResult[i].indexOf("=") + 1);

                    // This acts only if an earlier BTN line built the button matrix; otherwise the
                    // line has no effect.
                    if (user.getButtons() != null) {
                        String tmp[][] = user.getButtons();

                        for (int j = 0; j < tmp.length; j++) {
                            // The loop looks for the literal "Au" or "Ad" in column 1 of the
                            // normal (non-R) buttons and replaces that cell with the value. Only
                            // the first match changes.
                            if (isSameText(tmp[j][1], values[0])) {
                                tmp[j][1] = values[1];
                                // The WebButton whose command is "Au" or "Ad" gets the new value
                                // as its link function.
                                setButtonLinkFunction(user, values[0], tmp[j][1], false);
                                break;
                            }
                        }// for

                        user.setButtons(tmp);
                    }
                } else if (finalResult[i].startsWith("KEY=")) {
                    String key = finalResult[i].substring(finalResult[i].indexOf("=") + 1);
                    // The key goes to the current user held by UserGroup, not to the user
                    // argument.
                    UserGroup.getInstance().getCurrentUser().setKey(key);
                } else if (finalResult[i].startsWith("CHKCODE=")) {
                    String chkcode = finalResult[i].substring(finalResult[i].indexOf("=") + 1);
                    // The check code is stored both globally and on tpData, so it is visible
                    // outside this reply object.
                    ACCInfo.getInstance().ServerCHKCODE = chkcode;
                    tpData.serverCheckCode = chkcode;
                } else if (finalResult[i].startsWith("HOLDFLAG=")) {
                    user.setHoldFlag(finalResult[i].replaceFirst("HOLDFLAG=", ""));
                } else if (finalResult[i].startsWith("VART=")) {
                    user.setVarT(finalResult[i].substring(finalResult[i].indexOf("=") + 1));
                } else if (finalResult[i].startsWith("VARB=")) {
                    user.setVarB(finalResult[i].substring(finalResult[i].indexOf("=") + 1));
                }
            }// for

            // This runs after all lines are read, so the header row is removed from the final list
            // wherever it appeared in the telegram.
            removeHeaderRow(user);

            // tpData.tp becomes the same user object that was passed in and changed above.
            tpData.tp = user;
        }// else

        DebugLog.log("==================== End parse TP [" + tpData.funcID + "] ======================");
    }

    /**
     * Plain case-sensitive equality; src must be non-null.
     */
    private boolean isSameText(String src, String target) {

        return src.equals(target);
    }

    private void removeHeaderRow(AccountsObject user) {

        user.getMenuHelper().remove("LIST", "@W80011");
        if (user.getList() != null) {
            String orgLIST[][] = user.getList();

            if (true == ACCInfo.getInstance().isMultiSecurities()) {
                ArrayList<String[]> tmp = new ArrayList<String[]>();

                for (int i = 0; i < orgLIST.length; i++) {
                    // Matching is on column 1 of each row, the same column that '@' keys are
                    // matched against in updateRowValue.
                    if (!orgLIST[i][1].equals("@W80011")) {
                        tmp.add(orgLIST[i]);
                    }
                }

                // With 5 rows, one of them "@W80011", this builds a 4x3 matrix. Each slot is then
                // replaced by the original row array, so rows keep their own length and identity.
                int size[] = { tmp.size(), 3 };
                String result[][] = (String[][]) Array.newInstance(String.class, size);

                for (int i = 0; i < tmp.size(); i++) {
                    result[i] = tmp.get(i);
                }
                user.setList(result);
            } else {
                // Outside multi-securities mode the same array is simply stored back unchanged.
                user.setList(orgLIST);
            }
        }

    }

    /**
     * splitRows("LIST=A,x;B,y", "LIST=") gives [["A","x",null],["B","y",null]]. A row splits only
     * on its first comma, so "A,x,z" becomes ["A","x,z",null]. Column 2 stays null for
     * updateRowValue to fill. A segment without a comma makes substring throw; the exception is
     * caught and printed and the segment skipped, so "LIST=A;B,y" yields a single row.
     */
    private String[][] splitRows(String data, String deli) {
        // Only the first occurrence of the delimiter is removed; callers pass the key the line
        // starts with.
        String tmp = data.replaceFirst(deli, "");
        String vStr[] = tmp.split(";");
        ArrayList<String[]> arrayRows = new ArrayList<String[]>();

        for (int t = 0; t < vStr.length; t++) {
            String[] row = new String[3];
            try {
                row[0] = vStr[t].substring(0, vStr[t].indexOf(","));
                row[1] = vStr[t].substring(vStr[t].indexOf(",") + 1, vStr[t].length());
                arrayRows.add(row);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // The result has exactly as many rows as were kept, so it can be zero-length but is never
        // null.
        return arrayRows.toArray(new String[0][]);
    }

    private void applyAtParam(AccountsObject user, String param) {
        if (param.startsWith("@AGREESIGN"))
            user.setAgreeSign(param.replaceFirst("@AGREESIGN=", ""));
        if (param.startsWith("@W3116"))
            user.setW3116(param.replaceFirst("@W3116=", ""));

        String[] tmpValue = new String[2];
        // The key keeps its '@': "@W1=v" gives key "@W1". The value is taken after the first '=',
        // so "@W1=a=b" gives "a=b". A line without '=' throws here.
        tmpValue[0] = param.substring(0, param.indexOf("="));
        tmpValue[1] = param.substring(param.indexOf("=") + 1);
        user.putParam(tmpValue[0], tmpValue[1]);
        user.getMenuHelper().put(tmpValue[0], tmpValue[1]);

        // Only rows from list lines already parsed get their column 2 filled; a list that appears
        // later in the telegram is not touched by this value.
        updateRowValue(user, tmpValue);
    }

    /**
     * The key is matched case-insensitively and exactly against one content-and-keys setter pair.
     * A '#RAW' key not listed here stores nothing on parameter, though RawDataHelper has already
     * recorded the line.
     */
    private void storeRawParam(TPParameters parameter, String parameterKey, String content, Hashtable<String, String> contentKeys) {
        if (parameterKey.equalsIgnoreCase("#RAWSO")) {
            parameter.setRawSo(content);
            parameter.setRawSoKeys(contentKeys);
        } else if (parameterKey.equalsIgnoreCase("#RAWSD")) {
            parameter.setRawSd(content);
            parameter.setRawSdKeys(contentKeys);
        } else if (parameterKey.equalsIgnoreCase("#RAWSS")) {
            parameter.setRawSs(content);
            parameter.setRawSsKeys(contentKeys);
        } else if (parameterKey.equalsIgnoreCase("#RAWSP")) {
            parameter.setRawSp(content);
            parameter.setRawSpKeys(contentKeys);
        } else if (parameterKey.equalsIgnoreCase("#RAWFO")) {
            parameter.setRawFo(content);
            parameter.setRawFoKeys(contentKeys);
        } else if (parameterKey.equalsIgnoreCase("#RAWFD")) {
            parameter.setRawFd(content);
            parameter.setRawFdKeys(contentKeys);
        } else if (parameterKey.equalsIgnoreCase("#RAWFS")) {
            parameter.setRawFs(content);
            parameter.setRawFsKeys(contentKeys);
        } else if (parameterKey.equalsIgnoreCase("#RAWFP")) {
            parameter.setRawFp(content);
            parameter.setRawFpKeys(contentKeys);
        } else if (parameterKey.equalsIgnoreCase("#RAWFI")) {
            parameter.setRawFi(content);
            parameter.setRawFiKeys(contentKeys);
        } else if (parameterKey.equalsIgnoreCase("#RAWFR")) {
            parameter.setRawFr(content);
            parameter.setRawFrKeys(contentKeys);
        } else if (parameterKey.equalsIgnoreCase("#RAWDO")) {
            parameter.setRawDo(content);
            parameter.setRawDoKeys(contentKeys);
        } else if (parameterKey.equalsIgnoreCase("#RAWDS")) {
            parameter.setRawDs(content);
            parameter.setRawDsKeys(contentKeys);
        } else if (parameterKey.equalsIgnoreCase("#RAWEDO")) {
            parameter.setRawEdo(content);
            parameter.setRawEdoKeys(contentKeys);
        } else if (parameterKey.equalsIgnoreCase("#RAWEDS")) {
            parameter.setRawEds(content);
            parameter.setRawEdsKeys(contentKeys);
        } else if (parameterKey.equalsIgnoreCase("#RAWGO")) {
            parameter.setRawGo(content);
            parameter.setRawGoKeys(contentKeys);
        } else if (parameterKey.equalsIgnoreCase("#RAWGD")) {
            parameter.setRawGd(content);
            parameter.setRawGdKeys(contentKeys);
        } else if (parameterKey.equalsIgnoreCase("#RAWGS")) {
            parameter.setRawGs(content);
            parameter.setRawGsKeys(contentKeys);
        } else if (parameterKey.equalsIgnoreCase("#RAWEO")) {
            parameter.setRawEo(content);
            parameter.setRawEoKeys(contentKeys);
        } else if (parameterKey.equalsIgnoreCase("#RAWED")) {
            parameter.setRawEd(content);
            parameter.setRawEdKeys(contentKeys);
        } else if (parameterKey.equalsIgnoreCase("#RAWES")) {
            parameter.setRawEs(content);
            parameter.setRawEsKeys(contentKeys);
        } else if (parameterKey.equalsIgnoreCase("#RAWEP")) {
            parameter.setRawEp(content);
            parameter.setRawEpKeys(contentKeys);
        } else if (parameterKey.equalsIgnoreCase("#RAWAO")) {
            parameter.setRawAo(content);
            parameter.setRawAoKeys(contentKeys);
        } else if (parameterKey.equalsIgnoreCase("#RAWAD")) {
            parameter.setRawAd(content);
            parameter.setRawAdKeys(contentKeys);
        } else if (parameterKey.equalsIgnoreCase("#RAWGDO")) {
            parameter.setRawGdo(content);
            parameter.setRawGdoKeys(contentKeys);
        } else if (parameterKey.equalsIgnoreCase("#RAWGDS")) {
            parameter.setRawGds(content);
            parameter.setRawGdsKeys(contentKeys);
        } else if (parameterKey.equalsIgnoreCase("#RAWID")) {
            parameter.setRawId(content);
            parameter.setRawIdKeys(contentKeys);
        }
    }

    private void parseRawParam(String finalResult, String paramKey, String paramValue, TPParameters parameter) {

        // The content is the untrimmed text after the first '=' of the full line, unlike
        // paramValue, which is trimmed.
        String content = finalResult.substring(finalResult.indexOf("=") + 1);
        // RawDataHelper derives the key table from the key and content, and both are stored
        // together below.
        Hashtable<String, String> contentKeys = RawDataHelper.parseKeys(paramKey, content);

        storeRawParam(parameter, paramKey, content, contentKeys);
    }

    /**
     * The guard lets through only a line with text after its first '='. String.split drops
     * trailing empty strings, so "#SIGN=" splits into one element and is logged as an error, while
     * "#SIGN= " passes with an empty trimmed value. Exact keys are compared case-insensitively;
     * the prefix branches (#RAW, #QTYPE, #OTRADE, #QDATA, #CURR, #QDATE and the rest) are
     * case-sensitive, and #CURR comes after #CURRACC and #CURRTPWD.
     */
    private void parseHashParam(Context context, String finalResult, TPParameters parameter) {

        if (finalResult.split("=") != null && finalResult.split("=").length >= 2) {

            // Holds the #QDATE index; no other branch uses it.
            int temp = 0;
            String paramKey = finalResult.substring(0, finalResult.indexOf("=")).trim();
            String paramValue = finalResult.substring(finalResult.indexOf("=") + 1).trim();
            // Entries separated by ';' are computed for every key, though only some branches read
            // them.
            String singlevalues[] = paramValue.split(";");

            if (paramKey.equalsIgnoreCase("#TRADE")) {
                // A value that starts with neither 'Y' nor 'N' leaves the trade settings as they
                // were.
                if (paramValue.startsWith("Y"))
                {
                    parameter.setTrade(true);

                    // A trailing comma is dropped unless it is the only one ("Y," keeps an empty category).
                    if (paramValue.lastIndexOf(",") == (paramValue.length() - 1) && paramValue.indexOf(",") < paramValue.lastIndexOf(","))
                        paramValue = paramValue.substring(0, paramValue.length() - 1);

                    // "Y,A,B" gives category "A,B". For "Y" with no comma, indexOf returns -1, so
                    // the substring starts at 0 and the category becomes "Y".
                    parameter.setTradeCategory(paramValue.substring(paramValue.indexOf(",") + 1));
                    String category[] = paramValue.substring(paramValue.indexOf(",") + 1).split(",");
                    Set<String> categorySet = new HashSet<String>();

                    for (int i = 0; i < category.length; i++) {
                        // The set drops duplicates and order: "Y,A,A" gives the set {A}, while the
                        // category string keeps "A,A".
                        categorySet.add(category[i]);
                    }
                    parameter.setTradeCategorySet(categorySet);
                } else if (paramValue.startsWith("N"))
                {
                    // 'N' clears the category string, turns the flag off and sets the category set
                    // to null.
                    parameter.setTradeCategory("");
                    parameter.setTrade(false);
                    parameter.setTradeCategorySet(null);
                }
            } else if (paramKey.equalsIgnoreCase("#SIGN"))
            {
                // A non-numeric value throws NumberFormatException.
                parameter.setSign(Integer.parseInt(paramValue));
            } else if (paramKey.equalsIgnoreCase("#PRICEFLAG")) {
                // "A:1,B:2" gives {A=1, B=2}, with each value taken after the first ':'. An entry
                // without ':' throws.
                String strs[] = paramValue.split(",");
                Hashtable<String, String> ht = new Hashtable<String, String>();

                for (int i = 0; i < strs.length; i++) {
                    String key = strs[i].substring(0, strs[i].indexOf(":"));
                    String value = strs[i].substring(strs[i].indexOf(":") + 1);

                    ht.put(key, value);
                }

                parameter.setPriceFlag(ht);
            } else if (paramKey.equalsIgnoreCase("#FOIDTRAN")) {
                Hashtable<String, String> ht = new Hashtable<String, String>();
                String values[] = new String[singlevalues.length];

                for (int i = 0; i < singlevalues.length; i++) {
                    // "1,X;2,Y" gives the map {X=1, Y=2}, keyed by the second field.
                    String key = singlevalues[i].split(",")[0];
                    String value = singlevalues[i].split(",")[1];

                    // The codes array takes everything after the first comma, so "1,X,Z" gives
                    // code "X,Z" but map key "X".
                    values[i] = singlevalues[i].substring(singlevalues[i].indexOf(",") + 1);

                    ht.put(value, key);
                }

                parameter.setFoIdTranMap(ht);
                parameter.setFoIdTranCodes(values);
            }
            else if (paramKey.equalsIgnoreCase("#O1OTRADE")) {
                // "A,1;B,2" gives {1=A, 2=B} in entry order and codes [1,2]. Each entry needs a
                // comma with text after it, or the index [1] throws.
                LinkedHashMap<String, String> mValues = new LinkedHashMap<String, String>();
                String mCodes[] = new String[singlevalues.length];

                for (int i = 0; i < singlevalues.length; i++) {
                    String key     = singlevalues[i].split(",")[0];
                    String value   = singlevalues[i].split(",")[1];

                    mValues.put(value, key);
                    mCodes[i] = value;
                }

                parameter.setO1oTradeMap(mValues);
                parameter.setO1oTradeCodes(mCodes);
            } else if (paramKey.equalsIgnoreCase("#O2OTRADE")) {
                // Same layout as #O1OTRADE: a map from second field to first, plus the second
                // fields as codes.
                LinkedHashMap<String, String> mValues = new LinkedHashMap<String, String>();
                String mCodes[] = new String[singlevalues.length];

                for (int i = 0; i < singlevalues.length; i++) {
                    String key     = singlevalues[i].split(",")[0];
                    String value   = singlevalues[i].split(",")[1];

                    mCodes[i] = value;
                    mValues.put(value, key);
                }

                parameter.setO2oTradeMap(mValues);
                parameter.setO2oTradeCodes(mCodes);
            }
            else if (paramKey.equalsIgnoreCase("#F1OTRADE")) {
                // Same layout as #O1OTRADE, stored in the F1O slots.
                LinkedHashMap<String, String> mValues = new LinkedHashMap<String, String>();
                String mCodes[] = new String[singlevalues.length];

                for (int i = 0; i < singlevalues.length; i++) {
                    String key     = singlevalues[i].split(",")[0];
                    String value   = singlevalues[i].split(",")[1];

                    mCodes[i] = value;
                    mValues.put(value, key);
                }

                parameter.setF1oTradeMap(mValues);
                parameter.setF1oTradeCodes(mCodes);
            } else if (paramKey.equalsIgnoreCase("#F2OTRADE")) {
                // Same layout as #O1OTRADE, stored in the F2O slots.
                LinkedHashMap<String, String> mValues = new LinkedHashMap<String, String>();
                String mCodes[] = new String[singlevalues.length];

                for (int i = 0; i < singlevalues.length; i++) {
                    String key     = singlevalues[i].split(",")[0];
                    String value   = singlevalues[i].split(",")[1];

                    mCodes[i] = value;
                    mValues.put(value, key);
                }

                parameter.setF2oTradeMap(mValues);
                parameter.setF2oTradeCodes(mCodes);
            } else if (paramKey.equalsIgnoreCase("#EOTRADE"))
            {
                // Same layout as #O1OTRADE, stored in the EO slots.
                LinkedHashMap<String, String> mValues = new LinkedHashMap<String, String>();
                String mCodes[] = new String[singlevalues.length];

                for (int i = 0; i < singlevalues.length; i++) {
                    String key     = singlevalues[i].split(",")[0];
                    String value   = singlevalues[i].split(",")[1];

                    mCodes[i] = value;
                    mValues.put(value, key);
                }

                parameter.setEoTradeMap(mValues);
                parameter.setEoTradeCodes(mCodes);
            } else if (paramKey.equalsIgnoreCase("#EOOTRADE"))
            {
                // Same layout as #O1OTRADE, stored in the EOO slots.
                LinkedHashMap<String, String> mValues = new LinkedHashMap<String, String>();
                String mCodes[] = new String[singlevalues.length];

                for (int i = 0; i < singlevalues.length; i++) {
                    String key     = singlevalues[i].split(",")[0];
                    String value   = singlevalues[i].split(",")[1];

                    mCodes[i] = value;
                    mValues.put(value, key);
                }

                parameter.setEooTradeMap(mValues);
                parameter.setEooTradeCodes(mCodes);
            } else if (paramKey.equalsIgnoreCase("#MARK")) {
                String mCodes[] = new String[singlevalues.length];
                String mNames[] = new String[singlevalues.length];
                String mTypes[] = new String[singlevalues.length];

                for (int i = 0; i < singlevalues.length; i++) {
                    // Each entry needs three comma fields, "code,name,type". An entry with fewer
                    // fields throws ArrayIndexOutOfBoundsException.
                    String str[] = singlevalues[i].split(",");
                    mCodes[i] = str[0];
                    mNames[i] = str[1];
                    mTypes[i] = str[2];
                }// for

                // The same arrays go to both the mark setters and the order-mark setters, so the
                // two share instances.
                parameter.setMarkCodes(mCodes);
                parameter.setOrderMarkCodes(mCodes);
                parameter.setMarkNames(mNames);
                parameter.setOrderMarkNames(mNames);
                parameter.setMarkTypes(mTypes);
            } else if (paramKey.equalsIgnoreCase("#TCURR")) {
                LinkedHashMap<String, String> hValues = new LinkedHashMap<String, String>();
                String mCodes[] = new String[singlevalues.length];

                for (int i = 0; i < singlevalues.length; i++) {
                    // Here the fields are reversed compared with the *OTRADE keys: "x,K" gives the
                    // map {K=x} and the code K.
                    String value    = singlevalues[i].split(",")[0];
                    String key      = singlevalues[i].split(",")[1];

                    mCodes[i] = key;
                    hValues.put(key, value);
                }

                parameter.setTCurrMap(hValues);
                parameter.setTCurrCodes(mCodes);
            }
            else if (paramKey.equalsIgnoreCase("#EPLST")) {
                String mCodes[] = new String[singlevalues.length];
                String mNames[] = new String[singlevalues.length];

                for (int i = 0; i < singlevalues.length; i++) {
                    // Codes and names are parallel arrays, matched by position.
                    String code     = singlevalues[i].split(",")[0];
                    String name     = singlevalues[i].split(",")[1];

                    mCodes[i] = code;
                    mNames[i] = name;
                }

                parameter.setEpLstCodes(mCodes);
                parameter.setEpLstNames(mNames);
            }
            else if (paramKey.equalsIgnoreCase("#EMARK")) {
                String mCodes[] = new String[singlevalues.length];
                String mNames[] = new String[singlevalues.length];

                for (int i = 0; i < singlevalues.length; i++) {
                    String code     = singlevalues[i].split(",")[0];
                    String name     = singlevalues[i].split(",")[1];

                    mCodes[i] = code;
                    mNames[i] = name;
                }

                parameter.setEMarkCodes(mCodes);
                parameter.setEMarkNames(mNames);
            }
            else if (paramKey.equalsIgnoreCase("#CURRACC"))
            {
                String values[] = new String[singlevalues.length];
                String codes[] = new String[singlevalues.length];

                for (int i = 0; i < singlevalues.length; i++) {
                    // First field becomes the code and second the name, again as position-matched
                    // arrays.
                    String code     = singlevalues[i].split(",")[0];
                    String value    = singlevalues[i].split(",")[1];

                    codes[i] = code;
                    values[i] = value;
                }

                parameter.setCurrAccCodes(codes);
                parameter.setCurrAccNames(values);
            }
            else if (paramKey.equalsIgnoreCase("#CURRTPWD"))
            {
                parameter.setCurrTpwd(Integer.parseInt(paramValue));
            }
            else if (paramKey.equalsIgnoreCase("#GCURR")) {
                LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

                for (int i = 0; i < singlevalues.length; i++) {
                    // The key is the text before the first comma and the value keeps the rest,
                    // commas included: "A,b,c" gives {A="b,c"}.
                    String key      = singlevalues[i].substring(0, singlevalues[i].indexOf(","));
                    String value    = singlevalues[i].substring(singlevalues[i].indexOf(",") + 1);

                    values.put(key, value);
                }
                parameter.setGCurr(values);
            }
            else if (paramKey.equalsIgnoreCase("#OLST")) {
                // "0,2,9" gives entries for 0 and 2 with fixed labels; 9 has no label and is
                // ignored. A value made only of commas, such as ",,", splits into an empty array
                // and takes the else branch, which stores an empty table.
                String strs[] = paramValue.split(",");

                if (strs.length > 0) {
                    Hashtable<String, String> ht = new Hashtable<String, String>();

                    for (int i = 0; i < strs.length; i++) {
                        // A non-integer item throws NumberFormatException, and the table is then
                        // never stored.
                        int iValue = Integer.parseInt(strs[i]);

                        switch (iValue) {
                            case 0:
                                ht.put(strs[i], "自選組合");
                                break;
                            case 1:
                                ht.put(strs[i], "價差交易");
                                break;
                            case 2:
                                ht.put(strs[i], "跨月價差");
                                break;
                            case 3:
                                ht.put(strs[i], "跨式組合");
                                break;
                            case 4:
                                ht.put(strs[i], "勒式組合");
                                break;
                            case 5:
                                ht.put(strs[i], "轉換/逆轉組合");
                                break;
                        }
                    }

                    parameter.setOLst(ht);
                } else {
                    parameter.setOLst(new Hashtable<String, String>());
                }
            }
            else if (paramKey.equalsIgnoreCase("#4001")) {
                // This is the same text as paramValue. Only code 6 gets a fixed label, so the
                // stored table may be empty but is still set.
                String strs[] = finalResult.substring(finalResult.indexOf("=") + 1).trim().split(",");
                Hashtable<String, String> ht = new Hashtable<String, String>();

                if (strs.length > 0) {
                    for (int i = 0; i < strs.length; i++) {
                        int value = Integer.parseInt(strs[i]);

                        if (value == 6)
                            ht.put(strs[i], "興櫃警示");
                    }

                    parameter.set4001(ht);
                }
            }
            else if (paramKey.equalsIgnoreCase("#SUBVOL")) {
                parameter.setSubVol(Integer.parseInt(paramValue));
            } else if (paramKey.equalsIgnoreCase("#FSUBVOL")) {
                parameter.setFSubVol(Integer.parseInt(paramValue));
            } else if (paramKey.equalsIgnoreCase("#GSUBVOL")) {
                parameter.setGSubVol(Integer.parseInt(paramValue));
            } else if (paramKey.equalsIgnoreCase("#ESUBVOL")) {
                parameter.setESubVol(Integer.parseInt(paramValue));
            } else if (paramKey.equalsIgnoreCase("#3007TYPE")) {
                parameter.set3007Type(Integer.parseInt(paramValue));
            } else if (paramKey.equalsIgnoreCase("#3007")) {
                parameter.set3007(Integer.parseInt(paramValue));
            }
            else if (paramKey.equalsIgnoreCase("#CERT64")) {
                // Only "1" turns the flag on; any other value leaves the earlier setting
                // unchanged.
                if (paramValue.equals("1"))
                    parameter.setCert64(true);
            }
            else if (paramKey.equalsIgnoreCase("#2013")) {
                parameter.set2013(Integer.parseInt(paramValue));
            } else if (paramKey.equalsIgnoreCase("#2703")) {
                parameter.set2703(Integer.parseInt(paramValue));
            } else if (paramKey.equalsIgnoreCase("#3099")) {
                parameter.set3099(Integer.parseInt(paramValue));
            } else if (paramKey.equalsIgnoreCase("#LST3099")) {
                parameter.setLst3099(paramValue);
            } else if (paramKey.equalsIgnoreCase("#7004")) {
                parameter.set7004(Integer.parseInt(paramValue));
            } else if (paramKey.equalsIgnoreCase("#7104")) {
                parameter.set7104(Integer.parseInt(paramValue));
            } else if (paramKey.equalsIgnoreCase("#DOFLAG")) {
                parameter.setDoFlag(Integer.parseInt(paramValue));
            } else if (paramKey.equalsIgnoreCase("#GDOFLAG")) {
                parameter.setGDoFlag(Integer.parseInt(paramValue));
            } else if (paramKey.equalsIgnoreCase("#MASKPWD")) {
                parameter.setMaskPwd(Integer.parseInt(paramValue));
            } else if (paramKey.equalsIgnoreCase("#SOLIMIT")) {
                parameter.setSoLimit(Integer.parseInt(paramValue));
            } else if (paramKey.equalsIgnoreCase("#SOPRICEFLAG")) {
                String strs[] = paramValue.split(";");
                // The arrays have one extra leading slot: "A,x;B,y" gives codes ["","A","B"] and
                // names [fixed label,"x","y"], so index 0 is always the fixed entry with an empty
                // code.
                String tmpCode[] = new String[strs.length + 1];
                String tmpName[] = new String[strs.length + 1];

                String category[] = paramValue.split(";");
                tmpCode[0] = "";
                tmpName[0] = "現價";
                for (int i = 1; i < category.length + 1; i++) {
                    tmpCode[i] = category[i - 1].split(",")[0];
                    tmpName[i] = category[i - 1].split(",")[1];
                }

                parameter.setSoPriceFlagCodes(tmpCode);
                parameter.setSoPriceFlagNames(tmpName);
            } else if (paramKey.equalsIgnoreCase("#OUNIT")) {
                parameter.setOUnit(Integer.parseInt(paramValue));
            }
            else if (paramKey.equalsIgnoreCase("#UNIT"))
            {
                parameter.setUnit(Integer.parseInt(paramValue));
            } else if (paramKey.equalsIgnoreCase("#CAZERO")) {
                parameter.setCaZero(Integer.parseInt(paramValue));
            } else if (paramKey.equalsIgnoreCase("#CAPWD")) {
                parameter.setCaPwd(Integer.parseInt(paramValue));
            } else if (paramKey.equalsIgnoreCase("#NPRICEFLAG")) {
                // "Y" in any case gives true; any other value gives false.
                parameter.setNPriceFlag(paramValue.equalsIgnoreCase("Y"));
            }
            else if (paramKey.equalsIgnoreCase("#7777")) {
                parameter.FLAG7777 = paramValue.equalsIgnoreCase("Y");
            } else if (paramKey.equalsIgnoreCase("#KPPARAM")) {
                parameter.setKpParam(Integer.parseInt(paramValue));
            } else if (paramKey.equalsIgnoreCase("#TPWD")) {
                parameter.setTpwd(Integer.parseInt(paramValue));
            } else if (paramKey.equalsIgnoreCase("#KPTPWD")) {
                parameter.setKpTpwd(Integer.parseInt(paramValue));
            } else if (paramKey.equalsIgnoreCase("#MD5")) {
                parameter.setMd5(Integer.parseInt(paramValue));
            }
            else if (paramKey.equalsIgnoreCase("#P7")) {
                parameter.setP7(Integer.parseInt(paramValue));
            } else if (paramKey.equalsIgnoreCase("#FO")) {
                parameter.setFo(Integer.parseInt(paramValue));
            }
            else if (finalResult.startsWith("#RAW")) {
                // The full line is recorded in RawDataHelper before it is split and stored on
                // parameter.
                RawDataHelper.getInstance().putKey(finalResult);
                parseRawParam(finalResult, paramKey, paramValue, parameter);
            }
            else if (paramKey.equalsIgnoreCase("#9902"))
            {
                parameter.set9902(Integer.parseInt(paramValue));
            } else if (paramKey.equalsIgnoreCase("#9903"))
            {
                parameter.set9903(Integer.parseInt(paramValue));
            } else if (paramKey.equalsIgnoreCase("#9907"))
            {
                parameter.set9907(Integer.parseInt(paramValue));
            } else if (paramKey.equalsIgnoreCase("#MTKMARK"))
            {
                // An empty value gets this far only when it was whitespace (see the guard above),
                // and then nothing is added.
                if (TextUtils.isEmpty(paramValue))
                    return;

                for (String mark : singlevalues) {
                    // Marks are added one per ';' entry and accumulate; nothing here clears marks
                    // from earlier lines.
                    parameter.addMtkMark(mark);
                }

            } else if (paramKey.equalsIgnoreCase("#9000"))
            {
                // Only "1" gives true.
                parameter.set9000(paramValue.equals("1"));
            } else if (paramKey.equalsIgnoreCase("#SCAN"))
                parameter.setScan(paramValue);
            else if (paramKey.equalsIgnoreCase("#EDDA"))
                parameter.setEdda(paramValue);
            else if (paramKey.equalsIgnoreCase("#EDDAction1")) {
                // Three keys share setEdda, so the last such line in the telegram decides the
                // stored value.
                parameter.setEdda(paramValue);
            } else if (paramKey.equalsIgnoreCase("#EDDAction2")) {
                parameter.setEdda(paramValue);
            }
            else if (paramKey.equalsIgnoreCase("#Report"))
                parameter.setReport(paramValue);

            else if (paramKey.equalsIgnoreCase("#FBSMC")) {
                parameter.setFbsmc(paramValue);
            }

            else if (finalResult.startsWith("#QTYPE")) {

                // "#QTYPE2=..." uses bucket "2", and "#QTYPE=..." falls back to bucket "0".
                String status = finalResult.substring(0, finalResult.indexOf("=")).replaceFirst("#QTYPE", "").trim();
                String _key = "0";

                if (!status.equals("")) {
                    _key = status;
                }

                // Reached only with a whitespace-only value. It stores a table with a single
                // empty-to-empty entry and null ids.
                if (paramValue.equals("")) {
                    Hashtable<String, String> table = new Hashtable<String, String>();
                    table.put("", "");
                    parameter.setQTypeMap(_key, table);
                    parameter.setQTypeIds(_key, null);
                }
                else {
                    // Entries here are separated by ':', not ';': "A,x:B,y" gives the table {x=A,
                    // y=B} and ids [x,y]. An entry without a comma throws.
                    String dateArr[] = paramValue.split(":");
                    Hashtable<String, String> table = new Hashtable<String, String>();
                    String[] queryIDs = new String[dateArr.length];

                    for (int i = 0; i < dateArr.length; i++) {
                        table.put(dateArr[i].substring(dateArr[i].indexOf(",") + 1), dateArr[i].substring(0, dateArr[i].indexOf(",")));
                        queryIDs[i] = dateArr[i].substring(dateArr[i].indexOf(",") + 1);
                    }
                    parameter.setQTypeMap(_key, table);
                    parameter.setQTypeIds(_key, queryIDs);
                }
            }

            else if (finalResult.startsWith("#OTRADE")) {
                // Only suffixes 0 to 3 fill the named maps; any other numeric suffix only sets the
                // codes and names.
                if (paramKey.equalsIgnoreCase("#OTRADE0")) {
                    parameter.OTRADE0 = buildOrderedMap(singlevalues);
                } else if (paramKey.equalsIgnoreCase("#OTRADE1")) {
                    parameter.OTRADE1 = buildOrderedMap(singlevalues);
                } else if (paramKey.equalsIgnoreCase("#OTRADE2")) {
                    parameter.OTRADE2 = buildOrderedMap(singlevalues);
                } else if (paramKey.equalsIgnoreCase("#OTRADE3")) {
                    parameter.OTRADE3 = buildOrderedMap(singlevalues);
                }

                // The suffix must parse as an integer: "#OTRADE2=..." gives 2, while a line
                // without a numeric suffix throws.
                int kindType = Integer.parseInt(finalResult.substring(0, finalResult.indexOf("=")).replace("#OTRADE", ""));
                String[] mC = new String[singlevalues.length];
                String[] mN = new String[singlevalues.length];

                // "1,A;2,B" gives codes [1,2] and names [A,B]; each entry needs two fields.
                for (int i = 0; i < singlevalues.length; i++) {
                    String[] statusArr = singlevalues[i].split(",");
                    for (int j = 0; j < statusArr.length; j++) {
                        mC[i] = statusArr[0];
                        mN[i] = statusArr[1];
                    }
                }
                parameter.setOTradeCodes(kindType, mC);
                parameter.setOTradeNames(kindType, mN);
            }

            else if (finalResult.startsWith("#QDATA")) {
                // The bucket key comes from the suffix, as for #QTYPE; no suffix means "0".
                String status = finalResult.substring(0, finalResult.indexOf("=")).replaceFirst("#QDATA", "").trim();
                String _key = "0";
                String _value = null;

                if (!status.equals("")) {
                    _key = status;
                }

                // "M:a,1;b,2" gives mode "M", the table {1=a, 2=b} and ids [1,2]. Unlike #QTYPE,
                // ':' separates the mode from the entries and ';' separates the entries. A value
                // without ':' throws at values[1].
                String values[] = paramValue.split(":");
                _value = values[0];
                parameter.setQDataMode(_key, _value);

                String dateArr[] = values[1].split(";");
                Hashtable<String, String> table = new Hashtable<String, String>();
                String[] queryIDs = new String[dateArr.length];

                for (int i = 0; i < dateArr.length; i++) {
                    table.put(dateArr[i].substring(dateArr[i].indexOf(",") + 1), dateArr[i].substring(0, dateArr[i].indexOf(",")));
                    queryIDs[i] = dateArr[i].substring(dateArr[i].indexOf(",") + 1);
                }
                parameter.setQDataMap(_key, table);
                parameter.setQDataIds(_key, queryIDs);
            }

            else if (finalResult.startsWith("#CURR")) {
                // Handles "#CURR" with any suffix not already caught by the exact #CURRACC and
                // #CURRTPWD tests. The forward map has no bucket, so each #CURR line replaces it.
                LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

                for (int i = 0; i < singlevalues.length; i++) {
                    String key = singlevalues[i].substring(0, singlevalues[i].indexOf(","));
                    String value = singlevalues[i].substring(singlevalues[i].indexOf(",") + 1);

                    values.put(key, value);
                }
                parameter.setCurrMap(values);

                String status = finalResult.substring(0, finalResult.indexOf("=")).replaceFirst("#CURR", "").trim();
                String _key = "0";

                if (!status.equals("")) {
                    _key = status;
                }

                LinkedHashMap<String, String> table = new LinkedHashMap<String, String>();
                String[] queryIDs = new String[singlevalues.length];

                for (int i = 0; i < singlevalues.length; i++) {
                    // "#CURR1=A,x;B,y" gives the forward map {A=x, B=y}, the reverse map {x=A,
                    // y=B} and ids [x,y] under bucket "1". The reverse map is also replaced by
                    // each line, while the ids are kept per bucket.
                    table.put(singlevalues[i].substring(singlevalues[i].indexOf(",") + 1), singlevalues[i].substring(0, singlevalues[i].indexOf(",")));
                    queryIDs[i] = singlevalues[i].substring(singlevalues[i].indexOf(",") + 1);
                }
                parameter.setCurrReverseMap(table);
                parameter.setCurrIds(_key, queryIDs);
            }

            else if (finalResult.startsWith("#QDATE")) {
                // The line is split on every '='. "#QDATE3=7" gives index 3 and value 7;
                // "#QDATE=7" gives index 0.
                String temp_str[] = finalResult.split("=");
                String nameKey = temp_str[0].replace("#QDATE", "");
                String dataValue = temp_str[1];

                temp = nameKey.equals("") ? 0 : Integer.parseInt(nameKey);

                parameter.setQDate(temp, Integer.parseInt(dataValue));
            }

            else if (finalResult.startsWith("#TMSECS")) {
                // These command keys store the raw untrimmed text after the first '=', not the
                // trimmed paramValue.
                parameter.setTmSecs(finalResult.substring(finalResult.indexOf("=") + 1));
            }
            else if (finalResult.startsWith("#SOCMD")) {
                parameter.setSoCmd(finalResult.substring(finalResult.indexOf("=") + 1));
            }
            else if (finalResult.startsWith("#SDCMD")) {
                parameter.setSdCmd(finalResult.substring(finalResult.indexOf("=") + 1));
            }
            else if (finalResult.startsWith("#FOCMD")) {
                parameter.setFoCmd(finalResult.substring(finalResult.indexOf("=") + 1));
            }
            else if (finalResult.startsWith("#FDCMD")) {
                parameter.setFdCmd(finalResult.substring(finalResult.indexOf("=") + 1));
            } else if (finalResult.matches("^#IP[A-Za-z0-9]=.*")) {
                // The pattern needs exactly one letter or digit after "#IP", then '='. The stored
                // text is everything after the last '#', so "#IPA=host" stores "IPA=host", key
                // included.
                parameter.setIp(finalResult.substring(finalResult.lastIndexOf("#") + 1));
            }
            else if (finalResult.startsWith("#ORCN")) {
                // Only the final character of the line decides the flag: "#ORCN=1" gives true,
                // "#ORCN=10" gives false.
                String tmpStr = finalResult.substring(finalResult.length() - 1, finalResult.length());

                if (!TextUtils.isEmpty(tmpStr) && tmpStr.equalsIgnoreCase("1"))
                    ACCInfo.getInstance().setOrcn(true);
                else
                    ACCInfo.getInstance().setOrcn(false);
            }
            else if (finalResult.startsWith("#FBSOTP")) {
                // Only an uppercase 'Y' as the last character turns the flag on.
                String tmpStr = finalResult.substring(finalResult.length() - 1);

                if (!TextUtils.isEmpty(tmpStr) && tmpStr.equals("Y"))
                    ACCInfo.getInstance().setFbsOtp(true);
                else
                    ACCInfo.getInstance().setFbsOtp(false);
            }
            else if (finalResult.startsWith("#OTPTEXT")) {
                // The text is written to encrypted preferences after initDefault and is also kept
                // in memory on ACCInfo.
                EncryptedPreferences ep = new EncryptedPreferences(context);
                ep.initDefault();
                ep.putString("FBS_OTP_TXT", paramValue);
                ACCInfo.getInstance().setOtpText(paramValue);
            }

        } else
            DebugLog.log("!!!!!!!!!! Error on '#' start param {" + finalResult + "} !!!!!!!!!!");

    }

    // 以名稱為 key、代碼為 value 建立保留順序的 Map
    private LinkedHashMap<String, String> buildOrderedMap(String[] codeName) {
        // ["1,A","2,B"] gives {A=1, B=2}. A repeated name overwrites the code but keeps its first
        // position, because LinkedHashMap keeps insertion order on update.
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

        for (int i = 0; i < codeName.length; i++) {
            String code = codeName[i].split(",")[0];
            String name = codeName[i].split(",")[1];

            values.put(name, code);
        }

        return values;
    }

    /**
     * Sets the link function on the first WebButton whose command equals name, choosing the R
     * array when rbtn is true. If no command matches, nothing changes.
     */
    private void setButtonLinkFunction(AccountsObject user, String name, String func, boolean rbtn) {

        WebButton array[];

        if (rbtn)
            array = user.getRWebButtons();
        else
            array = user.getWebButtons();

        for (int i = 0; i < array.length; i++) {
            if (array[i].command.equals(name)) {
                array[i].linkFunction = func;
                return;
            }
        }
    }

    /**
     * Pushes one '@' value into every row store. In each list, the first row whose column 1 equals
     * the key gets the value in column 2; later rows with the same key in that list are left
     * alone. Each list is checked on its own, so a key found in several lists updates all of them.
     */
    private void updateRowValue(AccountsObject user, String values[]) {
        if (user.getList() != null) {
            String tmp[][] = user.getList();

            for (int j = 0; j < tmp.length; j++) {
                // The matrix is changed in place and then stored back through the matching setter.
                if (tmp[j][1].equals(values[0])) {
                    tmp[j][2] = values[1];
                    user.setList(tmp);
                    break;
                }
            }
        }
        if (user.getTList() != null) {
            String tmp[][] = user.getTList();

            for (int j = 0; j < tmp.length; j++) {
                if (tmp[j][1].equals(values[0])) {
                    tmp[j][2] = values[1];
                    user.setTList(tmp);
                    break;
                }
            }
        }
        if (user.getFoList() != null) {
            String tmp[][] = user.getFoList();

            for (int j = 0; j < tmp.length; j++) {
                if (tmp[j][1].equals(values[0])) {
                    tmp[j][2] = values[1];
                    user.setFoList(tmp);
                    break;
                }
            }
        }
        if (user.getTFoList() != null) {
            String tmp[][] = user.getTFoList();

            for (int j = 0; j < tmp.length; j++) {
                if (tmp[j][1].equals(values[0])) {
                    tmp[j][2] = values[1];
                    user.setTFoList(tmp);
                    break;
                }
            }
        }
        if (user.getGList() != null) {
            String tmp[][] = user.getGList();

            for (int j = 0; j < tmp.length; j++) {
                if (tmp[j][1].equals(values[0])) {
                    tmp[j][2] = values[1];
                    user.setGList(tmp);
                    break;
                }
            }
        }
        if (user.getTGList() != null) {
            String tmp[][] = user.getTGList();

            for (int j = 0; j < tmp.length; j++) {
                if (tmp[j][1].equals(values[0])) {
                    tmp[j][2] = values[1];
                    user.setTGList(tmp);
                    break;
                }
            }
        }
        if (user.getEList() != null) {
            String tmp[][] = user.getEList();

            for (int j = 0; j < tmp.length; j++) {
                if (tmp[j][1].equals(values[0])) {
                    tmp[j][2] = values[1];
                    user.setEList(tmp);
                    break;
                }
            }
        }
        if (user.getTEList() != null) {
            String tmp[][] = user.getTEList();

            for (int j = 0; j < tmp.length; j++) {
                if (tmp[j][1].equals(values[0])) {
                    tmp[j][2] = values[1];
                    user.setTEList(tmp);
                    break;
                }
            }
        }
        if (user.getIList() != null) {
            String tmp[][] = user.getIList();

            for (int j = 0; j < tmp.length; j++) {
                if (tmp[j][1].equals(values[0])) {
                    tmp[j][2] = values[1];
                    user.setIList(tmp);
                    break;
                }
            }
        }
        if (user.getTIList() != null) {
            String tmp[][] = user.getTIList();

            for (int j = 0; j < tmp.length; j++) {
                if (tmp[j][1].equals(values[0])) {
                    tmp[j][2] = values[1];
                    user.setTIList(tmp);
                    break;
                }
            }
        }
        if (user.hasSubList())
        {
            // The '%' sub-lists are updated in place and not stored back, so this relies on the
            // enumeration handing out the same arrays the user object keeps.
            for (Enumeration e = user.getSubListElements(); e.hasMoreElements();) {
                String[][] tmp = (String[][]) e.nextElement();

                for (int j = 0; j < tmp.length; j++) {
                    if (tmp[j][1].equals(values[0])) {
                        tmp[j][2] = values[1];
                        break;
                    }
                }// for
            }// for
        }
        if (user.getFound() != null) {
            String tmp[][] = user.getFound();

            for (int j = 0; j < tmp.length; j++) {
                if (tmp[j][1].equals(values[0])) {
                    tmp[j][2] = values[1];
                    user.setFound(tmp);
                    break;
                }
            }
        }
        if (user.getHkStk() != null) {
            String tmp[][] = user.getHkStk();

            for (int j = 0; j < tmp.length; j++) {
                if (tmp[j][1].equals(values[0])) {
                    tmp[j][2] = values[1];
                    user.setHkStk(tmp);
                    break;
                }
            }
        }
        if (user.getStkList() != null) {
            String tmp[][] = user.getStkList();

            for (int j = 0; j < tmp.length; j++) {
                if (tmp[j][1].equals(values[0])) {
                    tmp[j][2] = values[1];
                    user.setStkList(tmp);
                    break;
                }
            }
        }
        if (user.getMenu() != null) {
            String tmp[][] = user.getMenu();

            for (int j = 0; j < tmp.length; j++) {
                if (tmp[j][1].equals(values[0])) {
                    tmp[j][2] = values[1];
                    user.setMenu(tmp);
                    break;
                }
            }
        }
        if (user.getButtons() != null) {
            // A value containing "$INFO2" goes to the R buttons: "@B=go$INFO2" updates the R
            // matrix and the R WebButton. This block runs only if the normal button matrix exists.
            boolean isRBTN = values[1].contains("$INFO2");
            String tmp[][];

            if (isRBTN)
                tmp = user.getRButtons();
            else
                tmp = user.getButtons();

            // The R matrix can be null even when normal buttons exist, hence the null check in the
            // loop condition.
            for (int j = 0; tmp != null && j < tmp.length; j++) {
                if (isSameText(tmp[j][1], values[0])) {
                    tmp[j][2] = values[1];

                    if (isRBTN)
                        user.setRButtons(tmp);
                    else
                        user.setButtons(tmp);

                    // The WebButton link function is kept in step with the matrix: the button
                    // named by column 1 gets the new column 2 value.
                    setButtonLinkFunction(user, tmp[j][1], tmp[j][2], isRBTN);
                    return;
                }// if
            }// for
        }// if
    }

    /**
     * "BTN=a,b,c;d,e,f" gives [[a,b,c],[d,e,f]], and the new matrix replaces any earlier one of
     * the same kind.
     */
    private void parseButtons(AccountsObject user, String finalResult, boolean isRBTN) {
        String rows[];

        if (isRBTN)
            rows = finalResult.replaceFirst("RBTN=", "").split(";");
        else
            rows = finalResult.replaceFirst("BTN=", "").split(";");

        int size[] = { rows.length, 3 };
        String values[][] = (String[][]) Array.newInstance(String.class, size);

        for (int i = 0; i < rows.length; i++) {
            // Each preallocated 3-wide row is replaced by its split result, so the row width
            // follows the field count; split also drops trailing empty fields, so "a,b," gives
            // [a,b].
            values[i] = rows[i].split(",");
        }

        if (isRBTN)
            user.setRButtons(values);
        else
            user.setButtons(values);

    }



}
