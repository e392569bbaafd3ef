package com.drateto.securities.tpparser;

import com.drateto.securities.object.EoItem;
import com.drateto.securities.object.EoItemList;
import com.drateto.securities.object.TickSizeTable;
import com.drateto.securities.tpparser.seldarex.SeldaRexBaseParser;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

/**
 * A trade (TP) server reply after its parser ran ({@link TelegramParserFactory}): the codes and
 * message of the reply and the values the parser found. Tags of the CA replies are kept under
 * their reply names (CA*, CHT_*, FS_*, TERA_*).
 */
public class TPTelegramData implements Serializable {
    private static final long serialVersionUID = 1L;

    // reply
    public int gatewayCode;
    public int peterCode;
    public String message;
    public String funcID;
    public String parse_funcID;
    public String prodID;
    public String sno;
    public int packageNo;
    public boolean isAccountLogin;

    // check codes: the one the client sent, and the one the server answered with
    public String checkCode;
    public String clientSendCheckCode;
    public String serverCheckCode;

    // parsed values
    public Object tp;
    public String[] accounts;
    public String[] bids;
    public String[] stocks;
    public int counts;
    public String orderVol;
    public int repTotal;
    public Vector<String[]> repItem;
    public String[] reloginmsg = new String[]{"", "", "", ""};
    public int loginCode;
    public String loginMsg;
    public String loginGSTKS;
    public boolean firstLogin;
    public String signState;
    public String jsonString;
    public String jsonUserInfo;
    public transient JSONObject jsonObject;
    public transient EoItem eoitem;
    public transient EoItemList eoitemlist;
    public transient TickSizeTable goitem;
    public transient W6603Parser.W6603Item w6603Item;
    public transient WT0002.AccountSummary wt0002Result;
    public transient WtmsgNaParser.WtmsgResult wtmsgResult;
    public transient SeldaRexBaseParser wTmsgParserItem;

    // one-time password
    public boolean isOtpVerificationSuccess;
    public String getOtpGUID;
    public String getOtpPREVCODE;
    public String getOtpLoginCHKCode;
    public String getOtpTotalAccount;
    public ArrayList<String> receiveOTPList;
    public String[][] userAccount;
    public W7015.OtpItem w7015OtpItem;
    public W7017.OtpItem w7017OtpItem;

    // certificate (CA) replies (the FS_ tags, CACODE and CHT_CODE read as "" where a reply leaves them out)
    public String catype;
    public byte[] ca;
    public String CACODE = "";
    public String CAMSG;
    public String CANO;
    public String CADATA;
    public String CAEXNO;
    public String KEYSIZE;
    public String SHOWMSG;
    public String CHT_CODE = "";
    public String CHT_CA_MSG;
    public String CHT_CA_DATA;
    public String CHT_SHOW_MSG;
    public String CHT_KEY_SIZE;
    public String CHT_NEED_PWD;
    public String CHT_CA_PARAM;
    public String CHT_RENEW_MSG;
    public String CHT_SIMPLE_STATUS;
    public String CHT_NEED_ID;
    public String FS_CODE = "";
    public String FS_STATE = "";
    public String FS_state = "";
    public String FS_SERIAL = "";
    public String FS_CA = "";
    public String FS_CADATE = "";
    public String FS_CAAPPLYDATE = "";
    public String FS_CAAPPLYMODEL = "";
    public String FS_REVOKE = "";
    public String FS_KEYSIZE = "";
    public String FS_CACN = "";
    public String FS_PASSTYPE = "";
    public String FS_MESSAGE = "";
    public String FS_PFX = "";
    public String TERA_CODE;
    public String TERA_CA_RESULT;
    public String TERA_ID;
    public String TERA_CA;
    public String TERA_CA_SERIAL_NUMBER;
    public String TERA_CA_START;
    public String TERA_CA_END;
    public String TERA_CN;

    // file download (GETFILE)
    public String fileName;
    public byte[] version;
    public int fileSize;
    public byte[] data;

    /**
     * True when both the gateway and the trade server report success.
     */
    public boolean isSuccess() {
        return gatewayCode == 0 && peterCode == 0;
    }

    /**
     * True unless the server answered with a check code other than the one the client sent.
     */
    public boolean isCheckCodeValid() {
        if (serverCheckCode == null || serverCheckCode.length() == 0) {
            return true;
        }
        String sent = (clientSendCheckCode != null && clientSendCheckCode.length() > 0) ? clientSendCheckCode : checkCode;
        return serverCheckCode.equals(sent);
    }

    public boolean isCheckCodePassed() {
        return isCheckCodeValid();
    }
}
