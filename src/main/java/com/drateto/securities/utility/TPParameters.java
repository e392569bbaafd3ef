package com.drateto.securities.utility;

import app.util.BundleUtils;
import app.util.DebugLog;
import app.util.JsonBundleUtils;
import app.util.ParcelHelper;
import app.util.PrefStore;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class TPParameters implements Serializable, Parcelable
{
	public int tmSecs;
	private static TPParameters instance = null;
	private static final long serialVersionUID = 6244568373309860571L;
	private LinkedHashMap<Integer, Integer> qDateMap;
	private LinkedHashMap<String, String> markGroup;
	private LinkedHashMap<String, String> reversedMarkGroup;
	private boolean openTrade = false;
	private Set<String> TradeList = null;
	private int SIGN = 0;
	private Hashtable<String, String> PRICEFLAG = null;
	private LinkedHashMap<String, String> CURR = null;
	private LinkedHashMap<String, String> CURR2 = null;
	private LinkedHashMap<String, String> GCURR = null;
	public LinkedHashMap<String, String> OTRADE0 = null;
	public LinkedHashMap<String, String> OTRADE1 = null;
	public LinkedHashMap<String, String> OTRADE2 = null;
	public LinkedHashMap<String, String> OTRADE3 = null;
	private LinkedHashMap<String, String> F1OTRADE = null;
	private LinkedHashMap<String, String> O1OTRADE = null;
	private LinkedHashMap<String, String> O2OTRADE = null;
	private LinkedHashMap<String, String> F2OTRADE = null;
	private LinkedHashMap<String, String> EOTRADE = null;
	private LinkedHashMap<String, String> EOOTRADE = null;
	private Hashtable<String, String> FOIDTRAN = null;
	private LinkedHashMap<String, String> TCURR = null;
	private String[] CURRACC = null;
	private String[] O1OTRADE_SHOW = null;
	private String[] O2OTRADE_SHOW = null;
	private String[] F1OTRADE_SHOW = null;
	private String[] F2OTRADE_SHOW = null;
	private String[] EOTRADE_SHOW = null;
	private String[] EOOTRADE_SHOW = null;
	private String[] FOIDTRAN_SHOW = null;

	private String[] MARK = null;
	private String[] MARK_SUB = null;
	private String[] MARK_SHOW = null;
	private String[] MARK_SHOW_SUB = null;

	private String[] MARK_CURR = null;

	private String[] TCURR_SHOW = null;

	private String[] CURRACC_SHOW = null;

	private String[] EPLST = null;
	private String[] EPLST_SHOW = null;
	private String[] EMARK = null;
	private String[] EMARK_SHOW = null;

	private String QDATA_VALUE = "";
	private String[] QDATA_NAME = null;
	private String[] QDATA_ID = null;
	private int[] QDATE = new int[99];

	private int SUBVOL = 0;
	private int FSUBVOL = 0;
	private int GSUBVOL = 0;
	private int ESUBVOL = 0;

	private int Trade3007 = 0;
	private int type3007 = 0;
	private int Trade2013 = 0;
	private int Trade2703 = 0;
	private int Trade3099 = 0;
	private int func9902 = 0;
	private int func9903 = 0;
	private int func9907 = 0;
	private int Login7004 = 0;
	private int Login7104 = 0;

	private int MASKPWD = 1;
	private int SOLIMIT = 0;
	private int OUNIT = 1;
	private int UNIT = 0;
	private int CAZERO = 0;
	private int CAPWD = 0;
	private int KPPARAM = 0;
	private int P7 = 0;
	private int TPWD = 0;
	private int KPTPWD = 0;
	private int MD5 = 0;
	private int FO = 0;
	private int CURRTPWD = 0;
	private int W9901 = 0;

	private int DOFLAG = 0;
	private int GDOFLAG = 0;

	public boolean FLAG7777 = false;

	private Hashtable<String, String> OLST = null;

	private LinkedHashMap<String, Hashtable<String, String>> QTYPE = null;
	private LinkedHashMap<String, String[]> QTYPE_SHOW = null;
	private LinkedHashMap<String, Hashtable<String, String>> QDATA = null;
	private LinkedHashMap<String, String[]> QDATA_SHOW = null;
	private LinkedHashMap<String, String> QDATA_TITLE = null;

	private LinkedHashMap<String, String[]> CURR_SHOW = null;

	private HashMap<String, String> ACCVAR_NEW;

	private Hashtable<String, String> RAWSO = null;
	private Hashtable<String, String> RAWSD = null;
	private Hashtable<String, String> RAWSS = null;
	private Hashtable<String, String> RAWSP = null;

	private Hashtable<String, String> RAWFO = null;
	private Hashtable<String, String> RAWFD = null;
	private Hashtable<String, String> RAWFS = null;
	private Hashtable<String, String> RAWFP = null;
	private Hashtable<String, String> RAWFI = null;
	private Hashtable<String, String> RAWFR = null;

	private Hashtable<String, String> RAWGO = null;
	private Hashtable<String, String> RAWGD = null;
	private Hashtable<String, String> RAWGS = null;

	private Hashtable<String, String> RAWEO = null;
	private Hashtable<String, String> RAWED = null;
	private Hashtable<String, String> RAWES = null;
	private Hashtable<String, String> RAWEP = null;

	private Hashtable<String, String> RAWDO = null;
	private Hashtable<String, String> RAWDS = null;

	private Hashtable<String, String> RAWEDO = null;
	private Hashtable<String, String> RAWEDS = null;

	private Hashtable<String, String> RAWAO = null;
	private Hashtable<String, String> RAWAD = null;

	private Hashtable<String, String> RAWGDO = null;
	private Hashtable<String, String> RAWGDS = null;

	private Hashtable<String, String> RAWID = null;

	private String RAWSO_String = null;
	private String RAWSD_String = null;
	private String RAWSS_String = null;
	private String RAWSP_String = null;
	private String RAWFO_String = null;
	private String RAWFD_String = null;
	private String RAWFS_String = null;
	private String RAWFP_String = null;
	private String RAWFI_String = null;
	private String RAWFR_String = null;
	private String RAWGO_String = null;
	private String RAWGD_String = null;
	private String RAWGS_String = null;
	private String RAWEO_String = null;
	private String RAWED_String = null;
	private String RAWES_String = null;
	private String RAWEP_String = null;
	private String RAWDO_String = null;
	private String RAWDS_String = null;
	private String RAWEDO_String = null;
	private String RAWEDS_String = null;
	private String RAWAO_String = null;
	private String RAWAD_String = null;
	private String RAWGDO_String = null;
	private String RAWGDS_String = null;
	private String RAWID_String = null;

	private HashMap<String, String> mRedirectCommandMap;//redirect command mapping
	private ArrayList<String> mRedirectServer;//redirect server

	private boolean TradeO = false;
	private boolean TradeFO = false;
	private boolean TradeGO = false;
	private boolean TradeEO = false;

	private boolean NPRICEFLAG = false;

	private String Five_Price = "";

	private String EMARK_CODE = null;

	private String[][] OTRADE = new String[4][];
	private String[][] OTRADE_NAME = new String[4][];

	private boolean FODEF = false;

	private Hashtable<String, String> MARKET = null;
	private Hashtable<String, String> ORDERPRICE = null;
	public Hashtable<String, String> BSSHOW = null;
	private Hashtable<String, String> STYPE = null;

	private String LST3099 = null;

	private boolean CERT64 = false;

	private String tradeEnableList = "";

	public String SOCMD = "";
	public String SDCMD = "";
	public String FOCMD = "";
	public String FDCMD = "";
	public String GOCMD = "";
	public String GDCMD = "";
	public String EOCMD = "";
	public String EDCMD = "";

	private boolean func9000;
	private String[] SOPRICEFLAG_CODE = null;
	private String[] SOPRICEFLAG_NAME = null;

	private Hashtable<String, String> LST4001 = null;
	private ArrayList<String> scanList;
	private ArrayList<String> eddaList;

	private String fbsReport;
	private  String fbsMc;

	private TPParameters()
	{
		mRedirectCommandMap = new HashMap<String, String>();
		mRedirectServer = new ArrayList<String>();
		tmSecs = 3;
		qDateMap = new LinkedHashMap<Integer, Integer>();
		markGroup = new LinkedHashMap<String, String>();
		reversedMarkGroup = new LinkedHashMap<String, String>();
		OTRADE0 = new LinkedHashMap<String, String>();
		OTRADE1 = new LinkedHashMap<String, String>();
		OTRADE2 = new LinkedHashMap<String, String>();
		OTRADE3 = new LinkedHashMap<String, String>();
		scanList = new ArrayList<String>();
		eddaList = new ArrayList<String>();
	}

	public static synchronized TPParameters getInstance()
	{
		if (instance == null)
		{
			instance = new TPParameters();
		}
		return instance;
	}

	public static void reset()
	{
		instance = null;
	}

	public ArrayList<String> getRedirectServer()
	{
		return mRedirectServer;
	}

	public HashMap<String, String> getRedirectCommandMap()
	{
		if (mRedirectCommandMap == null)
		{
			return new HashMap<>();
		}

		return mRedirectCommandMap;
	}

	/**
	 * Parses "server=cmd1,cmd2,..." and maps each command to the server.
	 */
	public void setAllRedirect(String input)
	{
		if (TextUtils.isEmpty(input))
		{
			return;
		}
		if (mRedirectServer == null)
		{
			mRedirectServer = new ArrayList<String>();
		}
		if (mRedirectCommandMap == null)
		{
			mRedirectCommandMap = new HashMap<String, String>();
		}
		String[] parts = input.split("=");
		if (parts.length > 1)
		{
			String server = parts[0];
			mRedirectServer.add(server);
			String[] temp = parts[1].split(",");
			for (String cmd : temp)
			{
				if (!TextUtils.isEmpty(cmd))
				{
					mRedirectCommandMap.put(cmd, server);
				}
			}
		}
	}

	public void setTmSecs(String value)
	{
		if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value))
		{
			try
			{
				tmSecs = Integer.parseInt(value);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public void setMarkGroup(String input)
	{
		if (TextUtils.isEmpty(input))
		{
			return;
		}

		if (markGroup == null)
		{
			markGroup = new LinkedHashMap<String, String>();
		}

		String[] localData = input.split(":");
		String[] codes = localData[0].split(",");
		String group = localData[1];

		for (String market : codes)
		{
			markGroup.put(market, group);
		}

		setReversedMarkGroup(input);
	}

	private void setReversedMarkGroup(String input)
	{
		if (TextUtils.isEmpty(input))
		{
			return;
		}

		if (reversedMarkGroup == null)
		{
			reversedMarkGroup = new LinkedHashMap<String, String>();
		}

		String[] localData = input.split(":");
		String group = localData[1];
		String[] codes = localData[0].split(",");

		for (String market : codes)
		{
			reversedMarkGroup.put(group, market);
		}
	}

	public String getMarkGroupName(String input)
	{
		return TextUtils.isEmpty(input) ? null : markGroup.get(input);
	}

	public LinkedHashMap<String, String> getMarkGroup()
	{
		return markGroup;
	}

	public int indexOfMark(String mark)
	{
		if (TextUtils.isEmpty(mark) || (MARK == null || MARK.length == 0))
		{
			return -1;
		}
		for (int i = 0, size = MARK.length; i < size; i++)
		{
			if (mark.equalsIgnoreCase(MARK[i]))
			{
				return i;
			}
		}
		return -1;
	}

	public boolean isMarkGroupContains(String input)
	{
		return TextUtils.isEmpty(input) ? false : markGroup.containsKey(input);
	}

	public Hashtable<String, String> getPRICEFLAG()
	{
		return PRICEFLAG;
	}

	public void setPRICEFLAG(Hashtable<String, String> pRICEFLAG)
	{
		PRICEFLAG = pRICEFLAG;
	}

	public Map<String, String> getCURR()
	{
		return CURR;
	}

	public void setCURR(LinkedHashMap<String, String> cURR)
	{
		CURR = cURR;
	}

	public Map<String, String> getCURR2()
	{
		return CURR2;
	}

	public void setCURR2(LinkedHashMap<String, String> cURR)
	{
		CURR2 = cURR;
	}

	public Map<String, String> getGCURR()
	{
		return GCURR;
	}

	public void setGCURR(LinkedHashMap<String, String> gCURR)
	{
		GCURR = gCURR;
	}

	public LinkedHashMap<String, String> getF1OTRADE()
	{
		return F1OTRADE;
	}

	public void setF1OTRADE(LinkedHashMap<String, String> f1OTRADE)
	{
		F1OTRADE = f1OTRADE;
	}

	public LinkedHashMap<String, String> getF2OTRADE()
	{
		return F2OTRADE;
	}

	public void setF2OTRADE(LinkedHashMap<String, String> f2OTRADE)
	{
		F2OTRADE = f2OTRADE;
	}

	public LinkedHashMap<String, String> getO1OTRADE()
	{
		return O1OTRADE;
	}

	public void setO1OTRADE(LinkedHashMap<String, String> o1otrade)
	{
		O1OTRADE = o1otrade;
	}

	public LinkedHashMap<String, String> getO2OTRADE()
	{
		return O2OTRADE;
	}

	public void setO2OTRADE(LinkedHashMap<String, String> o2OTRADE)
	{
		O2OTRADE = o2OTRADE;
	}

	/** The option order's open/close kinds (#O1OTRADE) by the name their buttons show, to the name the confirmation's 倉別 shows. */
	public LinkedHashMap<String, String> getTypeMap()
	{
		return kindNames(O1OTRADE);
	}

	/** The combination option order's kinds (#O2OTRADE), as getTypeMap. */
	public LinkedHashMap<String, String> getComboTypeMap()
	{
		return kindNames(O2OTRADE);
	}

	private static LinkedHashMap<String, String> kindNames(LinkedHashMap<String, String> kinds)
	{
		LinkedHashMap<String, String> names = new LinkedHashMap<String, String>();
		if (kinds != null)
			for (String name : kinds.keySet())
				names.put(name, name);
		return names;
	}

	public LinkedHashMap<String, String> getEOTRADE()
	{
		return EOTRADE;
	}

	public void setEOTRADE(LinkedHashMap<String, String> EOTRADE)
	{
		this.EOTRADE = EOTRADE;
	}

	public LinkedHashMap<String, String> getEOOTRADE()
	{
		return EOOTRADE;
	}

	public void setEOOTRADE(LinkedHashMap<String, String> EOOTRADE)
	{
		this.EOOTRADE = EOOTRADE;
	}

	public Map<String, String> getTCURR()
	{
		return TCURR;
	}

	public void setTCURR(LinkedHashMap<String, String> tCURR)
	{
		TCURR = tCURR;
	}

	public String[] getMARK()
	{
		return MARK;
	}

	public void setMARK(String[] mARK)
	{
		MARK = mARK;
	}

	public void setMARK_SUB(String[] mARK_SUB)
	{
		MARK_SUB = mARK_SUB;
	}

	public String[] getMARK_SHOW()
	{
		return MARK_SHOW;
	}

	public void setMARK_SHOW(String[] mARK_SHOW)
	{
		MARK_SHOW = mARK_SHOW;
	}

	public void setMARK_SHOW_SUB(String[] mARK_SHOW_SUB)
	{
		MARK_SHOW_SUB = mARK_SHOW_SUB;
	}

	public String[] getMARK_CURR()
	{
		return MARK_CURR;
	}

	public void setMARK_CURR(String[] mARK_CURR)
	{
		MARK_CURR = mARK_CURR;
	}

	public String getMarkShow(String mark)
	{
		if (TextUtils.isEmpty(mark))
		{
			return "";
		}
		int index = indexOfMark(mark);
		if (index != -1)
		{
			return MARK_SHOW[index];
		}
		return "";
	}

	public String[] getTCURR_SHOW()
	{
		return TCURR_SHOW;
	}

	public void setTCURR_SHOW(String[] tCURR_SHOW)
	{
		TCURR_SHOW = tCURR_SHOW;
	}

	public String[] getCURRACC()
	{
		return CURRACC;
	}

	public void setCURRACC(String[] cURRACC)
	{
		CURRACC = cURRACC;
	}

	public void setEPLST(String[] ePLST)
	{
		EPLST = ePLST;
	}

	public void setEPLST_SHOW(String[] ePLST_SHOW)
	{
		EPLST_SHOW = ePLST_SHOW;
	}

	public String[] getEMARK()
	{
		return EMARK;
	}

	public void setEMARK(String[] eMARK)
	{
		EMARK = eMARK;
	}

	public String[] getEMARK_SHOW()
	{
		return EMARK_SHOW;
	}

	public void setEMARK_SHOW(String[] eMARK_SHOW)
	{
		EMARK_SHOW = eMARK_SHOW;
	}

	public int getQDate(int mark)
	{
		if (qDateMap.containsKey(mark))
		{
			return qDateMap.get(mark);
		}

		return QDATE[mark];
	}

	public void putQDate(int mark, int value)
	{
		if (qDateMap == null)
		{
			qDateMap = new LinkedHashMap<Integer, Integer>();
		}
		qDateMap.put(mark, value);
		QDATE[mark] = value;
	}

	public int getSUBVOL()
	{
		return SUBVOL;
	}

	public void setSUBVOL(int sUBVOL)
	{
		SUBVOL = sUBVOL;
	}

	public int getFSUBVOL()
	{
		return FSUBVOL;
	}

	public void setFSUBVOL(int fSUBVOL)
	{
		FSUBVOL = fSUBVOL;
	}

	public int getGSUBVOL()
	{
		return GSUBVOL;
	}

	public void setGSUBVOL(int gSUBVOL)
	{
		GSUBVOL = gSUBVOL;
	}

	public int getESUBVOL()
	{
		return ESUBVOL;
	}

	public void setESUBVOL(int eSUBVOL)
	{
		ESUBVOL = eSUBVOL;
	}

	public int getType3007()
	{
		return type3007;
	}

	public void setType3007(int type)
	{
		type3007 = type;
	}

	public int getTrade3007()
	{
		return Trade3007;
	}

	public void setTrade3007(int v)
	{
		Trade3007 = v;
	}

	public int getTrade2013()
	{
		return Trade2013;
	}

	public void setTrade2013(int v)
	{
		Trade2013 = v;
	}

	public int getTrade2703()
	{
		return Trade2703;
	}

	public void setTrade2703(int v)
	{
		Trade2703 = v;
	}

	public int getTrade3099()
	{
		return Trade3099;
	}

	public void setTrade3099(int v)
	{
		Trade3099 = v;
	}

	public int getSIGN()
	{
		return SIGN;
	}

	public void setSIGN(int sIGN)
	{
		SIGN = sIGN;
	}

	public int getFunc9902()
	{
		return func9902;
	}

	public void setFunc9902(int func)
	{
		func9902 = func;
	}

	public int getFunc9903()
	{
		return func9903;
	}

	public void setFunc9903(int func)
	{
		func9903 = func;
	}

	public void setFunc9907(int func)
	{
		func9907 = func;
	}

	public int getLogin7004()
	{
		return Login7004;
	}

	public void setLogin7004(int login)
	{
		Login7004 = login;
	}

	public int getLogin7104()
	{
		return Login7104;
	}

	public void setLogin7104(int login)
	{
		Login7104 = login;
	}

	public void setMASKPWD(int mASKPWD)
	{
		MASKPWD = mASKPWD;
	}

	public int getOUNIT()
	{
		return OUNIT;
	}

	public void setOUNIT(int oUNIT)
	{
		OUNIT = oUNIT;
	}

	public int getUNIT()
	{
		return UNIT;
	}

	public void setUNIT(int uNIT)
	{
		UNIT = uNIT;
	}

	public int getCAZERO()
	{
		return CAZERO;
	}

	public void setCAZERO(int cAZERO)
	{
		CAZERO = cAZERO;
	}

	public int getCAPWD()
	{
		return CAPWD;
	}

	public void setCAPWD(int cAPWD)
	{
		CAPWD = cAPWD;
	}

	public int getFO()
	{
		return FO;
	}

	public void setFO(int FO)
	{
		this.FO = FO;
	}

	public int getKPPARAM()
	{
		return KPPARAM;
	}

	public void setKPPARAM(int kPPARAM)
	{
		KPPARAM = kPPARAM;
	}

	public int getKPTPWD()
	{
		return KPTPWD;
	}

	public void setKPTPWD(int kPTPWD)
	{
		KPTPWD = kPTPWD;
	}

	public int getTPWD()
	{
		return TPWD;
	}

	public void setTPWD(int tPWD)
	{
		TPWD = tPWD;
	}

	public int getMD5()
	{
		return MD5;
	}

	public void setMD5(int mD5)
	{
		MD5 = mD5;
	}

	public int getCURRTPWD()
	{
		return CURRTPWD;
	}

	public void setCURRTPWD(int cURRTPWD)
	{
		CURRTPWD = cURRTPWD;
	}

	public int getP7()
	{
		return P7;
	}

	public void setP7(int p7)
	{
		P7 = p7;
	}

	public int getDOFLAG()
	{
		return DOFLAG;
	}

	public int getGDOFLAG()
	{
		return GDOFLAG;
	}

	public void setDOFLAG(int dOFLAG)
	{
		DOFLAG = dOFLAG;
	}

	public void setGDOFLAG(int gDOFLAG)
	{
		GDOFLAG = gDOFLAG;
	}

	public String[] getCURRACC_SHOW()
	{
		return CURRACC_SHOW;
	}

	public void setCURRACC_SHOW(String[] cURRACC_SHOW)
	{
		CURRACC_SHOW = cURRACC_SHOW;
	}

	public String[] getOTRADE(int type)
	{
		return OTRADE[type];
	}

	public void setOTRADE(int type, String[] OTRADE)
	{
		this.OTRADE[type] = OTRADE;
	}

	public String[] getOTRADE_NAME(int type)
	{
		return OTRADE_NAME[type];
	}

	public void setOTRADE_NAME(int type, String[] OTRADE_NAME)
	{
		this.OTRADE_NAME[type] = OTRADE_NAME;
	}

	public String[] getEOOTRADE_SHOW()
	{
		return EOOTRADE_SHOW;
	}

	public void setEOOTRADE_SHOW(String[] EOOTRADE_SHOW)
	{
		this.EOOTRADE_SHOW = EOOTRADE_SHOW;
	}

	public String[] getF1OTRADE_SHOW()
	{
		return F1OTRADE_SHOW;
	}

	public void setF1OTRADE_SHOW(String[] f1OTRADE_SHOW)
	{
		F1OTRADE_SHOW = f1OTRADE_SHOW;
	}

	public void setF2OTRADE_SHOW(String[] f2OTRADE_SHOW)
	{
		F2OTRADE_SHOW = f2OTRADE_SHOW;
	}

	public String[] getO1OTRADE_SHOW()
	{
		return O1OTRADE_SHOW;
	}

	public void setO1OTRADE_SHOW(String[] o1otradeShow)
	{
		O1OTRADE_SHOW = o1otradeShow;
	}

	public void setO2OTRADE_SHOW(String[] o2OTRADE_SHOW)
	{
		O2OTRADE_SHOW = o2OTRADE_SHOW;
	}

	public String[] getEOTRADE_SHOW()
	{
		return EOTRADE_SHOW;
	}

	public void setEOTRADE_SHOW(String[] EOTRADE_SHOW)
	{
		this.EOTRADE_SHOW = EOTRADE_SHOW;
	}

	public Hashtable<String, String> getFOIDTRAN()
	{
		return FOIDTRAN;
	}

	public void setFOIDTRAN(Hashtable<String, String> FOIDTRAN)
	{
		this.FOIDTRAN = FOIDTRAN;
		ACCInfo.getInstance().setFOIDTRAN(this.FOIDTRAN);
	}

	public void setFOIDTRAN_SHOW(String[] FOIDTRAN_SHOW)
	{
		this.FOIDTRAN_SHOW = FOIDTRAN_SHOW;
	}

	public boolean isOpenTrade()
	{
		return openTrade;
	}

	public void setOpenTrade(boolean openTrade)
	{
		this.openTrade = openTrade;
	}

	public Set<String> getTradeList()
	{
		if (TradeList != null)
		{
			return TradeList;
		}
		else
		{
			return new HashSet<String>();
		}
	}

	public void setTradeList(Set<String> s)
	{
		TradeList = s;
		if(TradeList != null)
		{
			if(TradeList.contains("01") || TradeList.contains("02"))
				TradeO = true;
			if(TradeList.contains("03") || TradeList.contains("04"))
				TradeFO = true;
		}
	}

	public String getFive_Price()
	{
		return Five_Price;
	}

	public void setFive_Price(String Five_Price)
	{
		this.Five_Price = Five_Price;
	}

	public void setOLST(Hashtable<String, String> oLST)
	{
		OLST = oLST;
	}

	public String getAccVarNew(String key)
	{
		if (ACCVAR_NEW != null)
		{
			return ACCVAR_NEW.get(key);
		}
		return null;
	}

	public void putAccVar(String key, String value)
	{
		if (ACCVAR_NEW == null)
		{
			ACCVAR_NEW = new HashMap<String,String>();
		}
		ACCVAR_NEW.put(key, value);
	}

	public String[] getCurrShow(String currency)
	{
		if (CURR_SHOW != null)
		{
			return CURR_SHOW.get(currency);
		}

		return null;
	}

	public void putCurrShow(String mark, String[] stock)
	{
		if (CURR_SHOW == null)
		{
			CURR_SHOW = new LinkedHashMap<String, String[]>();
		}
		CURR_SHOW.put(mark, stock);
	}

	public void putQDataTitle(String TTID, String name)
	{
		if (QDATA_TITLE == null)
		{
			QDATA_TITLE = new LinkedHashMap<String, String>();
		}
		QDATA_TITLE.put(TTID, name);
	}

	public String getQDataTitle(String TTID)
	{
		if (QDATA_TITLE != null)
		{
			return QDATA_TITLE.get(TTID);
		}
		return null;
	}

	public String[] getQDataShow(String title)
	{
		if (QDATA_SHOW != null)
		{
			return QDATA_SHOW.get(title);
		}
		return null;
	}

	public void putQDataShow(String ttid, String[] value)
	{
		if (QDATA_SHOW == null)
		{
			QDATA_SHOW = new LinkedHashMap<String, String[]>();
		}
		QDATA_SHOW.put(ttid, value);
	}

	public Hashtable<String, String> getQData(String ttid)
	{
		if (QDATA != null)
		{
			return QDATA.get(ttid);
		}
		return null;
	}

	public void putQData(String ttid, Hashtable<String, String> qdata)
	{
		if (QDATA == null)
		{
			QDATA = new LinkedHashMap<String, Hashtable<String, String>>();
		}
		QDATA.put(ttid, qdata);
	}

	public Hashtable<String, String> getQType(String ttid)
	{
		if (QTYPE != null)
		{
			return QTYPE.get(ttid);
		}
		return null;
	}

	public void putQType(String pno, Hashtable<String, String> qtype)
	{
		if (QTYPE == null)
		{
			QTYPE = new LinkedHashMap<String, Hashtable<String, String>>();
		}
		QTYPE.put(pno, qtype);
	}

	public String[] getQTypeShow(String ttid)
	{
		if (QTYPE_SHOW != null)
		{
			return QTYPE_SHOW.get(ttid);
		}
		return null;
	}

	public void putQTypeShow(String pno, String[] qtypeShow)
	{
		if (QTYPE_SHOW == null)
		{
			QTYPE_SHOW = new LinkedHashMap<String, String[]>();
		}
		QTYPE_SHOW.put(pno, qtypeShow);
	}

	public String getUserGroupInfo()
	{
		return UserGroup.getInstance().buildMessageText(true);
	}

	public Hashtable<String, String> getRAWSO()
	{
		return nonEmptyTable(this.RAWSO);
	}

	public void setRAWSO(Hashtable<String, String> RAWSO)
	{
		this.RAWSO = RAWSO;
	}

	public Hashtable<String, String> getRAWSD()
	{
		return nonEmptyTable(this.RAWSD);
	}

	public void setRAWSD(Hashtable<String, String> RAWSD)
	{
		this.RAWSD = RAWSD;
	}

	public Hashtable<String, String> getRAWSS()
	{
		return nonEmptyTable(this.RAWSS);
	}

	public void setRAWSS(Hashtable<String, String> RAWSS)
	{
		this.RAWSS = RAWSS;
	}

	public Hashtable<String, String> getRAWSP()
	{
		return nonEmptyTable(this.RAWSP);
	}

	public void setRAWSP(Hashtable<String, String> RAWSP)
	{
		this.RAWSP = RAWSP;
	}

	public Hashtable<String, String> getRAWFO()
	{
		return nonEmptyTable(this.RAWFO);
	}

	public void setRAWFO(Hashtable<String, String> RAWFO)
	{
		this.RAWFO = RAWFO;
	}

	public Hashtable<String, String> getRAWFD()
	{
		return nonEmptyTable(this.RAWFD);
	}

	public void setRAWFD(Hashtable<String, String> RAWFD)
	{
		this.RAWFD = RAWFD;
	}

	public Hashtable<String, String> getRAWFS()
	{
		return nonEmptyTable(this.RAWFS);
	}

	public void setRAWFS(Hashtable<String, String> RAWFS)
	{
		this.RAWFS = RAWFS;
	}

	public Hashtable<String, String> getRAWFP()
	{
		return nonEmptyTable(this.RAWFP);
	}

	public void setRAWFP(Hashtable<String, String> RAWFP)
	{
		this.RAWFP = RAWFP;
	}

	public Hashtable<String, String> getRAWFI()
	{
		return nonEmptyTable(this.RAWFI);
	}

	public void setRAWFI(Hashtable<String, String> RAWFI)
	{
		this.RAWFI = RAWFI;
	}

	public Hashtable<String, String> getRAWFR()
	{
		return nonEmptyTable(this.RAWFR);
	}

	public void setRAWFR(Hashtable<String, String> RAWFR)
	{
		this.RAWFR = RAWFR;
	}

	public Hashtable<String, String> getRAWGO()
	{
		return nonEmptyTable(this.RAWGO);
	}

	public void setRAWGO(Hashtable<String, String> RAWGO)
	{
		this.RAWGO = RAWGO;
	}

	public Hashtable<String, String> getRAWGD()
	{
		return nonEmptyTable(this.RAWGD);
	}

	public void setRAWGD(Hashtable<String, String> RAWGD)
	{
		this.RAWGD = RAWGD;
	}

	public Hashtable<String, String> getRAWGS()
	{
		return nonEmptyTable(this.RAWGS);
	}

	public void setRAWGS(Hashtable<String, String> RAWGS)
	{
		this.RAWGS = RAWGS;
	}

	public Hashtable<String, String> getRAWEO()
	{
		return nonEmptyTable(this.RAWEO);
	}

	public void setRAWEO(Hashtable<String, String> RAWEO)
	{
		this.RAWEO = RAWEO;
	}

	public Hashtable<String, String> getRAWED()
	{
		return nonEmptyTable(this.RAWED);
	}

	public void setRAWED(Hashtable<String, String> RAWED)
	{
		this.RAWED = RAWED;
	}

	public Hashtable<String, String> getRAWES()
	{
		return nonEmptyTable(this.RAWES);
	}

	public void setRAWES(Hashtable<String, String> RAWES)
	{
		this.RAWES = RAWES;
	}

	public Hashtable<String, String> getRAWEP()
	{
		return nonEmptyTable(this.RAWEP);
	}

	public void setRAWEP(Hashtable<String, String> RAWEP)
	{
		this.RAWEP = RAWEP;
	}

	public Hashtable<String, String> getRAWDO()
	{
		return nonEmptyTable(this.RAWDO);
	}

	public void setRAWDO(Hashtable<String, String> RAWDO)
	{
		this.RAWDO = RAWDO;
	}

	public Hashtable<String, String> getRAWDS()
	{
		return nonEmptyTable(this.RAWDS);
	}

	public void setRAWDS(Hashtable<String, String> RAWDS)
	{
		this.RAWDS = RAWDS;
	}

	public Hashtable<String, String> getRAWEDO()
	{
		return nonEmptyTable(this.RAWEDO);
	}

	public void setRAWEDO(Hashtable<String, String> RAWEDO)
	{
		this.RAWEDO = RAWEDO;
	}

	public Hashtable<String, String> getRAWEDS()
	{
		return nonEmptyTable(this.RAWEDS);
	}

	public void setRAWEDS(Hashtable<String, String> RAWEDS)
	{
		this.RAWEDS = RAWEDS;
	}

	public Hashtable<String, String> getRAWAO()
	{
		return nonEmptyTable(this.RAWAO);
	}

	public void setRAWAO(Hashtable<String, String> RAWAO)
	{
		this.RAWAO = RAWAO;
	}

	public Hashtable<String, String> getRAWAD()
	{
		return nonEmptyTable(this.RAWAD);
	}

	public void setRAWAD(Hashtable<String, String> RAWAD)
	{
		this.RAWAD = RAWAD;
	}

	public Hashtable<String, String> getRAWGDO()
	{
		return nonEmptyTable(this.RAWGDO);
	}

	public void setRAWGDO(Hashtable<String, String> RAWGDO)
	{
		this.RAWGDO = RAWGDO;
	}

	public Hashtable<String, String> getRAWGDS()
	{
		return nonEmptyTable(this.RAWGDS);
	}

	public void setRAWGDS(Hashtable<String, String> RAWGDS)
	{
		this.RAWGDS = RAWGDS;
	}

	public String formatRAWSO(Hashtable<String, String> data)
	{
		try
		{
			return formatTemplate(this.RAWSO_String, data);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}

	private Hashtable<String, String> nonEmptyTable(Hashtable<String, String> ht)
	{
		if (ht == null || ht.isEmpty())
		{
			return null;
		}
		return ht;
	}

	public String formatRAWSD(Hashtable<String, String> data)
	{
		try
		{
			return formatTemplate(this.RAWSD_String, data);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}

	public String formatRAWSS(Hashtable<String, String> data)
	{
		try
		{
			return formatTemplate(this.RAWSS_String, data);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}

	public String formatRAWSP(Hashtable<String, String> data)
	{
		try
		{
			return formatTemplate(this.RAWSP_String, data);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}

	public String formatRAWFO(Hashtable<String, String> data)
	{
		try
		{
			return formatTemplate(this.RAWFO_String, data);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}

	public String formatRAWFD(Hashtable<String, String> data)
	{
		try
		{
			return formatTemplate(this.RAWFD_String, data);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}

	public String formatRAWFS(Hashtable<String, String> data)
	{
		try
		{
			return formatTemplate(this.RAWFS_String, data);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}

	public String formatRAWFP(Hashtable<String, String> data)
	{
		try
		{
			return formatTemplate(this.RAWFP_String, data);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}

	public String formatRAWFI(Hashtable<String, String> data)
	{
		try
		{
			return formatTemplate(this.RAWFI_String, data);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}

	public String formatRAWFR(Hashtable<String, String> data)
	{
		try
		{
			return formatTemplate(this.RAWFR_String, data);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}

	public String formatRAWGO(Hashtable<String, String> data)
	{
		try
		{
			return formatTemplate(this.RAWGO_String, data);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}

	public String formatRAWGD(Hashtable<String, String> data)
	{
		try
		{
			return formatTemplate(this.RAWGD_String, data);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}

	public String formatRAWGS(Hashtable<String, String> data)
	{
		try
		{
			return formatTemplate(this.RAWGS_String, data);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}

	public String formatRAWEO(Hashtable<String, String> data)
	{
		try
		{
			return formatTemplate(this.RAWEO_String, data);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}

	public String formatRAWED(Hashtable<String, String> data)
	{
		try
		{
			return formatTemplate(this.RAWED_String, data);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}

	public String formatRAWES(Hashtable<String, String> data)
	{
		try
		{
			return formatTemplate(this.RAWES_String, data);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}

	public String formatRAWEP(Hashtable<String, String> data)
	{
		try
		{
			return formatTemplate(this.RAWEP_String, data);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}

	public String formatRAWDO(Hashtable<String, String> data)
	{
		try
		{
			return formatTemplate(this.RAWDO_String, data);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}

	public String formatRAWDS(Hashtable<String, String> data)
	{
		try
		{
			return formatTemplate(this.RAWDS_String, data);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}

	public String formatRAWEDO(Hashtable<String, String> data)
	{
		try
		{
			return formatTemplate(this.RAWEDO_String, data);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}

	public String formatRAWEDS(Hashtable<String, String> data)
	{
		try
		{
			return formatTemplate(this.RAWEDS_String, data);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}

	public String formatRAWAO(Hashtable<String, String> data)
	{
		try
		{
			return formatTemplate(this.RAWAO_String, data);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}

	public String formatRAWAD(Hashtable<String, String> data)
	{
		try
		{
			return formatTemplate(this.RAWAD_String, data);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}

	public String formatRAWGDO(Hashtable<String, String> data)
	{
		try
		{
			return formatTemplate(this.RAWGDO_String, data);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}

	public String formatRAWGDS(Hashtable<String, String> data)
	{
		try
		{
			return formatTemplate(this.RAWGDS_String, data);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}

	public String formatRAWID(Hashtable<String, String> data)
	{
		try
		{
			return formatTemplate(this.RAWID_String, data);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Replaces every "key,format,type" token enclosed by char 2 with the value of key
	 * from infoData, formatted as S (string), I (int) or F (float).
	 */
	private String formatTemplate(String source, Hashtable<String, String> infoData) throws Exception
	{
		String NAME_VAR = ",";
		char NAME_FMT = '\u0002';

		int pos = source.indexOf(NAME_FMT);
		int loc0 = -1;

		StringBuffer line = new StringBuffer();

		if (pos != -1)//有格式
		{
			while (pos != -1)
			{
				if (pos != 0)
				{
					String preStr = source.substring(loc0 + 1, pos);
					line.append(preStr);
				}

				loc0 = pos;
				pos = source.indexOf(NAME_FMT, pos + 1);

				if (pos != -1)
				{
					String key = source.substring(loc0 + 1, pos);
					String[] token = key.split(NAME_VAR);

					String varId = PrefStore.normalize(token[0]);
					PrefStore.normalize(token[1]);
					PrefStore.normalize(token[2]);

					String format = token[1];
					String varType = token[2];

					String varValueOld = infoData.get(varId);
					String varValue = PrefStore.normalize(varValueOld);

					if (!infoData.containsKey(varId) || varValue == null)
						throw new Exception("KEY::" + token[0] + " 無法置換!");

					if (varType.equals("S"))
					{
						String strVal = String.format(format, varValue);
						line.append(strVal);
					}
					else if (varType.equals("I"))
					{
						String strVal = String.format(format, Integer.parseInt(varValue));
						line.append(strVal);
					}
					else if (varType.equals("F"))
					{
						String strVal = String.format(format, Float.parseFloat(varValue));
						line.append(strVal);
					}

					loc0 = pos;
					pos = source.indexOf(NAME_FMT, pos + 1);
					if (pos == -1)
						line.append(source.substring(loc0 + 1));
				}
				else
				{
					String lastStr = source.substring(loc0 + 1);
					line.append(lastStr);

					pos = source.indexOf(NAME_FMT, loc0 + 1);
				}
			}
		}
		else
		{
			line.append(source);
		}

		return line.toString();
	}

	public void setRAWSO_String(String RAWSO_String)
	{
		this.RAWSO_String = RAWSO_String;
	}

	public void setRAWSD_String(String RAWSD_String)
	{
		this.RAWSD_String = RAWSD_String;
	}

	public void setRAWSS_String(String RAWSS_String)
	{
		this.RAWSS_String = RAWSS_String;
	}

	public void setRAWSP_String(String RAWSP_String)
	{
		this.RAWSP_String = RAWSP_String;
	}

	public void setRAWFO_String(String RAWFO_String)
	{
		this.RAWFO_String = RAWFO_String;
	}

	public void setRAWFD_String(String RAWFD_String)
	{
		this.RAWFD_String = RAWFD_String;
	}

	public void setRAWFS_String(String RAWFS_String)
	{
		this.RAWFS_String = RAWFS_String;
	}

	public void setRAWFP_String(String RAWFP_String)
	{
		this.RAWFP_String = RAWFP_String;
	}

	public void setRAWFI_String(String RAWFI_String)
	{
		this.RAWFI_String = RAWFI_String;
	}

	public void setRAWFR_String(String RAWFR_String)
	{
		this.RAWFR_String = RAWFR_String;
	}

	public void setRAWGO_String(String RAWGO_String)
	{
		this.RAWGO_String = RAWGO_String;
	}

	public void setRAWGD_String(String RAWGD_String)
	{
		this.RAWGD_String = RAWGD_String;
	}

	public void setRAWGS_String(String RAWGS_String)
	{
		this.RAWGS_String = RAWGS_String;
	}

	public void setRAWEO_String(String RAWEO_String)
	{
		this.RAWEO_String = RAWEO_String;
	}

	public void setRAWED_String(String RAWED_String)
	{
		this.RAWED_String = RAWED_String;
	}

	public void setRAWES_String(String RAWES_String)
	{
		this.RAWES_String = RAWES_String;
	}

	public void setRAWEP_String(String RAWEP_String)
	{
		this.RAWEP_String = RAWEP_String;
	}

	public void setRAWDO_String(String RAWDO_String)
	{
		this.RAWDO_String = RAWDO_String;
	}

	public void setRAWDS_String(String RAWDS_String)
	{
		this.RAWDS_String = RAWDS_String;
	}

	public void setRAWEDO_String(String RAWEDO_String)
	{
		this.RAWEDO_String = RAWEDO_String;
	}

	public void setRAWEDS_String(String RAWEDS_String)
	{
		this.RAWEDS_String = RAWEDS_String;
	}

	public void setRAWAO_String(String RAWAO_String)
	{
		this.RAWAO_String = RAWAO_String;
	}

	public void setRAWAD_String(String RAWAD_String)
	{
		this.RAWAD_String = RAWAD_String;
	}

	public void setRAWGDO_String(String RAWGDO_String)
	{
		this.RAWGDO_String = RAWGDO_String;
	}

	public void setRAWGDS_String(String RAWGDS_String)
	{
		this.RAWGDS_String = RAWGDS_String;
	}

	public boolean isNPRICEFLAG()
	{
		return NPRICEFLAG;
	}

	public void setNPRICEFLAG(boolean nPRICEFLAG)
	{
		NPRICEFLAG = nPRICEFLAG;
	}

	public String getEMARK_CODE()
	{
		return EMARK_CODE;
	}

	public void setEMARK_CODE(String EMARK_CODE)
	{
		this.EMARK_CODE = EMARK_CODE;
	}

	public void setRAWID_String(String RAWID_String)
	{
		this.RAWID_String = RAWID_String;
	}

	public Hashtable<String, String> getMARKET()
	{
		return MARKET;
	}

	public void setMARKET(Hashtable<String, String> MARKET)
	{
		this.MARKET = MARKET;
	}

	/** The market code the login's MARKET table maps this market type to; null when none. */
	public String getMarketCode(String marketType)
	{
		return (MARKET == null || marketType == null) ? null : MARKET.get(marketType);
	}

	public Hashtable<String, String> getORDERPRICE()
	{
		return ORDERPRICE;
	}

	public void setORDERPRICE(Hashtable<String, String> ORDERPRICE)
	{
		this.ORDERPRICE = ORDERPRICE;
	}

	public Hashtable<String, String> getBSSHOW()
	{
		return BSSHOW;
	}

	public void setBSSHOW(Hashtable<String, String> BSSHOW)
	{
		this.BSSHOW = BSSHOW;
	}

	public Hashtable<String, String> getSTYPE()
	{
		return STYPE;
	}

	public void setSTYPE(Hashtable<String, String> STYPE)
	{
		this.STYPE = STYPE;
	}

	public Hashtable<String, String> getRAWID()
	{
		return nonEmptyTable(this.RAWID);
	}

	public void setRAWID(Hashtable<String, String> rAWID)
	{
		this.RAWID = rAWID;
	}

	public String getLST3099()
	{
		return LST3099;
	}

	public void setLST3099(String LST3099)
	{
		this.LST3099 = LST3099;
	}

	public boolean isCERT64()
	{
		return CERT64;
	}

	public void setCERT64(boolean CERT64)
	{
		this.CERT64 = CERT64;
	}

	public void setTradeEnableList(String tradeEnableList)
	{
		this.tradeEnableList = tradeEnableList;
	}

	public void setFuncTW9000(boolean enable)
	{
		func9000 = enable;
	}

	public Hashtable<String,String> getLST4001()
	{
		return LST4001;
	}

	public void setLST4001(Hashtable<String,String> LST4001)
	{
		this.LST4001 = LST4001;
	}

	public String getSOCMD()
	{
		return SOCMD;
	}

	public void setSOCMD(String SOCMD)
	{
		this.SOCMD = SOCMD;
	}

	public String getSDCMD()
	{
		return SDCMD;
	}

	public void setSDCMD(String SDCMD)
	{
		this.SDCMD = SDCMD;
	}

	public String getFOCMD()
	{
		return FOCMD;
	}

	public void setFOCMD(String FOCMD)
	{
		this.FOCMD = FOCMD;
	}

	public String getFDCMD()
	{
		return FDCMD;
	}

	public void setFDCMD(String FDCMD)
	{
		this.FDCMD = FDCMD;
	}

    public void setFbsReport(String fbsReport)
    {
        this.fbsReport = fbsReport;
    }

    public void setFbsMc(String fbsMc)
    {
        this.fbsMc = fbsMc;
    }

	public JSONObject createJson(Bundle bundle)
	{
		JSONObject jsonObject = new JSONObject();
		Field[] array = TPParameters.class.getDeclaredFields();
		new Hashtable<String, String>();
		for (int i = 0; i < array.length; i++)
		{
			Field f = array[i];
			try
			{
				if (Modifier.isStatic(f.getModifiers()))
				{
					DebugLog.log("createJson() static modifier == " + f);
					DebugLog.log("createJson() static modifier == " + f.get(null) + "; Type : " + f.getType()
							+ "; Class : " + String.valueOf(f.getClass()));
					JsonBundleUtils.putValue(f.get(null), f.getType(), jsonObject, f.getName());
				}
				else
				{
					JsonBundleUtils.putValue(f.get(instance), f.getType(), jsonObject, f.getName());
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		Bundle bundle2 = new Bundle();
		BundleUtils.putHashtable(bundle2, "PRICEFLAG", PRICEFLAG);
		BundleUtils.putMap(bundle2, "CURR", CURR);
		BundleUtils.putMap(bundle2, "CURR2", CURR2);
		BundleUtils.putMap(bundle2, "GCURR", GCURR);
		BundleUtils.putMap(bundle2, "OTRADE0", OTRADE0);
		BundleUtils.putMap(bundle2, "OTRADE1", OTRADE1);
		BundleUtils.putMap(bundle2, "OTRADE2", OTRADE2);
		BundleUtils.putMap(bundle2, "OTRADE3", OTRADE3);
		BundleUtils.putMap(bundle2, "O1OTRADE", O1OTRADE);
		BundleUtils.putMap(bundle2, "O2OTRADE", O2OTRADE);
		BundleUtils.putMap(bundle2, "F1OTRADE", F1OTRADE);
		BundleUtils.putMap(bundle2, "F2OTRADE", F2OTRADE);
		BundleUtils.putMap(bundle2, "EOTRADE", EOTRADE);
		BundleUtils.putMap(bundle2, "EOOTRADE", EOOTRADE);
		BundleUtils.putHashtable(bundle2, "FOIDTRAN", FOIDTRAN);
		BundleUtils.putMap(bundle2, "TCURR", TCURR);
		BundleUtils.putHashtable(bundle2, "OLST", OLST);
		BundleUtils.putHashtableMap(bundle2, "QTYPE", QTYPE);
		BundleUtils.putArrayMap(bundle2, "QTYPE_SHOW", QTYPE_SHOW);
		BundleUtils.putHashtableMap(bundle2, "QDATA", QDATA);
		BundleUtils.putArrayMap(bundle2, "QDATA_SHOW", QDATA_SHOW);
		BundleUtils.putMap(bundle2, "QDATA_TITLE", QDATA_TITLE);
		BundleUtils.putArrayMap(bundle2, "CURR_SHOW", CURR_SHOW);
		BundleUtils.putHashtable(bundle2, "RAWSO", RAWSO);
		BundleUtils.putHashtable(bundle2, "RAWSD", RAWSD);
		BundleUtils.putHashtable(bundle2, "RAWSS", RAWSS);
		BundleUtils.putHashtable(bundle2, "RAWSP", RAWSP);
		BundleUtils.putHashtable(bundle2, "RAWFO", RAWFO);
		BundleUtils.putHashtable(bundle2, "RAWFD", RAWFD);
		BundleUtils.putHashtable(bundle2, "RAWFS", RAWFS);
		BundleUtils.putHashtable(bundle2, "RAWFP", RAWFP);
		BundleUtils.putHashtable(bundle2, "RAWFI", RAWFI);
		BundleUtils.putHashtable(bundle2, "RAWFR", RAWFR);
		BundleUtils.putHashtable(bundle2, "RAWGO", RAWGO);
		BundleUtils.putHashtable(bundle2, "RAWGD", RAWGD);
		BundleUtils.putHashtable(bundle2, "RAWGS", RAWGS);
		BundleUtils.putHashtable(bundle2, "RAWEO", RAWEO);
		BundleUtils.putHashtable(bundle2, "RAWED", RAWED);
		BundleUtils.putHashtable(bundle2, "RAWES", RAWES);
		BundleUtils.putHashtable(bundle2, "RAWEP", RAWEP);
		BundleUtils.putHashtable(bundle2, "RAWDO", RAWDO);
		BundleUtils.putHashtable(bundle2, "RAWDS", RAWDS);
		BundleUtils.putHashtable(bundle2, "RAWEDO", RAWEDO);
		BundleUtils.putHashtable(bundle2, "RAWEDS", RAWEDS);
		BundleUtils.putHashtable(bundle2, "RAWAO", RAWAO);
		BundleUtils.putHashtable(bundle2, "RAWAD", RAWAD);
		BundleUtils.putHashtable(bundle2, "RAWGDO", RAWGDO);
		BundleUtils.putHashtable(bundle2, "RAWGDS", RAWGDS);
		BundleUtils.putHashtable(bundle2, "RAWID", RAWID);
		BundleUtils.putStringArray2D(bundle2, "OTRADE", OTRADE);
		BundleUtils.putStringArray2D(bundle2, "OTRADE_NAME", OTRADE_NAME);
		BundleUtils.putHashtable(bundle2, "MARKET", MARKET);
		BundleUtils.putHashtable(bundle2, "ORDERPRICE", ORDERPRICE);
		BundleUtils.putHashtable(bundle2, "BSSHOW", BSSHOW);
		BundleUtils.putHashtable(bundle2, "STYPE", STYPE);
		BundleUtils.putMap(bundle2, "ACCVAR_NEW", ACCVAR_NEW);
		BundleUtils.putHashtable(bundle2, "LST4001", LST4001);
		BundleUtils.putMap(bundle2, "RedirectCommandMap", mRedirectCommandMap);
		BundleUtils.putMap(bundle2, "markGroup", markGroup);
		BundleUtils.putMap(bundle2, "reversedMarkGroup", reversedMarkGroup);
		BundleUtils.putIntegerMap(bundle2, "qDateMap", qDateMap);

		if (TradeList != null)
		{
			bundle2.putStringArray("TradeList", TradeList.toArray(new String[0]));
		}

		bundle2.putStringArrayList("RedirectServer", mRedirectServer);
		bundle2.putStringArrayList("scanList", scanList);
		bundle2.putStringArrayList("eddaList", eddaList);
		bundle.putBundle(TPParameters.class.getSimpleName(), bundle2);
		return jsonObject;
	}

    public void loadFromJson(JSONObject jsonObject, Bundle bundle)
	{
		try
		{
			Field[] array = TPParameters.class.getDeclaredFields();
			for (int i = 0; i < array.length; i++)
			{
				Field f = array[i];
				if (!Modifier.isFinal(f.getModifiers()))
				{
					String key = f.getName();
					Class<?> type = f.getType();
					if (type.isArray())
					{
						try
						{
							JSONArray jsonArray = jsonObject.getJSONArray(key);
							f.setAccessible(true);

							if (jsonArray != null && jsonArray.length() > 0)
							{
								f.setAccessible(true);
								if (type.getSimpleName().equals("String[]"))
								{
									String[] s = new String[jsonArray.length()];
									for (int index = 0; index < jsonArray.length(); index++)
									{
										s[index] = jsonArray.getString(index);
									}

									if (Modifier.isStatic(f.getModifiers()))
									{
										f.set(null,s);
									}
									else
									{
										f.set(instance,s);
									}
								}
								else if (type.getSimpleName().equals("int[]"))
								{
									int[] s = new int[jsonArray.length()];
									for (int index = 0; index < jsonArray.length(); index++)
									{
										s[index] = jsonArray.getInt(index);
									}

									if (Modifier.isStatic(f.getModifiers()))
									{
										f.set(null,s);
									}
									else
									{
										f.set(instance,s);
									}
								}
								else if (type.getSimpleName().equals("long[]"))
								{
									long[] s = new long[jsonArray.length()];
									for (int index = 0; index < jsonArray.length(); index++)
									{
										s[index] = jsonArray.getLong(index);
									}

									if (Modifier.isStatic(f.getModifiers()))
									{
										f.set(null,s);
									}
									else
									{
										f.set(instance,s);
									}
								}
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					else if (type.equals(String.class))
					{
						try
						{
							if (Modifier.isStatic(f.getModifiers()))
							{
								f.set(null,jsonObject.getString(key));
							}
							else
							{
								f.set(instance,jsonObject.getString(key));
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					else if (type.equals(int.class))
					{
						try
						{
							if (Modifier.isStatic(f.getModifiers()))
							{
								f.setInt(null,jsonObject.getInt(key));
							}
							else
							{
								f.setInt(instance,jsonObject.getInt(key));
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					else if (type.equals(float.class))
					{
						try
						{
							if (Modifier.isStatic(f.getModifiers()))
							{
								f.setFloat(null, (float) jsonObject.getDouble(key));
							}
							else
							{
								f.setFloat(instance, (float) jsonObject.getDouble(key));
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					else if (type.equals(double.class))
					{
						try
						{
							if (Modifier.isStatic(f.getModifiers()))
							{
								f.setDouble(null, jsonObject.getDouble(key));
							}
							else
							{
								f.setDouble(instance, jsonObject.getDouble(key));
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					else if (type.equals(boolean.class))
					{
						try
						{
							if (Modifier.isStatic(f.getModifiers()))
							{
								f.setBoolean(null,jsonObject.getBoolean(key));
							}
							else
							{
								f.setBoolean(instance,jsonObject.getBoolean(key));
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					else if (type.equals(Bundle.class))
					{
						try
						{
							JSONObject subJsonObject = jsonObject.getJSONObject(key);
							Bundle b = new Bundle();

							for (Iterator<String> iter = subJsonObject.keys(); iter.hasNext(); )
							{
								String subKey = iter.next();
								Object obj = subJsonObject.get(subKey);

								if (obj instanceof Integer)
								{
									b.putInt(subKey, (Integer) obj);
								}
								else if (obj instanceof String)
								{
									b.putString(subKey, (String) obj);
								}
								else if (obj instanceof Boolean)
								{
									b.putBoolean(subKey, (Boolean) obj);
								}
								else if (obj instanceof JSONArray)
								{
									JSONArray subJsonArray = (JSONArray) obj;

									String[] stringArray = new String[subJsonArray.length()];
									for (int index = 0; index < subJsonArray.length(); index++)
									{
										stringArray[index] = subJsonArray.getString(index);
									}

									b.putStringArray(subKey, stringArray);
									if (Modifier.isStatic(f.getModifiers()))
									{
										f.set(null, b);
									}
									else
									{
										f.set(instance, b);
									}
								}
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					else if (type.equals(Hashtable.class))
					{
						try
						{
							JSONObject subJsonObject = jsonObject.getJSONObject(key);
							Hashtable<String,String> hash = null;

							Iterator<String> iter = subJsonObject.keys();
							if (iter.hasNext())
							{
								String subKey = iter.next();
								Object obj = subJsonObject.get(subKey);

								if (obj instanceof String)
								{
									hash = new Hashtable<String,String>();
									hash.put(subKey, (String) obj);

									while (iter.hasNext())
									{
										String subKey2 = iter.next();
										hash.put(subKey2, (String) subJsonObject.get(subKey2));
									}

									f.set(instance, hash);
								}
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					else if (type.equals(HashMap.class))
					{
						try
						{
							JSONObject subJsonObject = jsonObject.getJSONObject(key);
							HashMap<String,String> hm = null;

							Iterator<String> iter = subJsonObject.keys();
							if (iter.hasNext())
							{
								String subKey = iter.next();
								Object obj = subJsonObject.get(subKey);

								if (obj instanceof String)
								{
									hm = new HashMap<String,String>();
									hm.put(subKey, (String) obj);

									while (iter.hasNext())
									{
										String subKey2 = iter.next();
										hm.put(subKey2, (String) subJsonObject.get(subKey2));
									}

									f.set(instance, hm);
								}
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					else if (type.equals(LinkedHashMap.class))
					{
						try
						{
							JSONObject subJsonObject = jsonObject.getJSONObject(key);
							LinkedHashMap<String,String> hm = null;

							Iterator<String> iter = subJsonObject.keys();
							if (iter.hasNext())
							{
								String subKey = iter.next();
								Object obj = subJsonObject.get(subKey);

								if (obj instanceof String)
								{
									hm = new LinkedHashMap<String,String>();
									hm.put(subKey, (String) obj);

									while (iter.hasNext())
									{
										String subKey2 = iter.next();
										hm.put(subKey2, (String) subJsonObject.get(subKey2));
									}

									f.set(instance, hm);
								}
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		Bundle bundle2 = bundle.getBundle(TPParameters.class.getSimpleName());

		if (bundle2.getStringArray("TradeList") != null)
		{
			List<String> list = Arrays.asList(bundle2.getStringArray("TradeList"));
			TradeList = new HashSet<String>();
			TradeList.addAll(list);
		}

		PRICEFLAG = BundleUtils.getHashtable(bundle2, "PRICEFLAG");
		CURR = BundleUtils.getLinkedHashMap(bundle2, "CURR");
		CURR2 = BundleUtils.getLinkedHashMap(bundle2, "CURR2");
		GCURR = BundleUtils.getLinkedHashMap(bundle2, "GCURR");
		OTRADE0 = BundleUtils.getLinkedHashMap(bundle2, "OTRADE0");
		OTRADE1 = BundleUtils.getLinkedHashMap(bundle2, "OTRADE1");
		OTRADE2 = BundleUtils.getLinkedHashMap(bundle2, "OTRADE2");
		OTRADE3 = BundleUtils.getLinkedHashMap(bundle2, "OTRADE3");
		O1OTRADE = BundleUtils.getLinkedHashMap(bundle2, "O1OTRADE");
		O2OTRADE = BundleUtils.getLinkedHashMap(bundle2, "O2OTRADE");
		F1OTRADE = BundleUtils.getLinkedHashMap(bundle2, "F1OTRADE");
		F2OTRADE = BundleUtils.getLinkedHashMap(bundle2, "F2OTRADE");
		EOTRADE = BundleUtils.getLinkedHashMap(bundle2, "EOTRADE");
		EOOTRADE = BundleUtils.getLinkedHashMap(bundle2, "EOOTRADE");
		FOIDTRAN = BundleUtils.getHashtable(bundle2, "FOIDTRAN");
		TCURR = BundleUtils.getLinkedHashMap(bundle2, "TCURR");
		OLST = BundleUtils.getHashtable(bundle2, "OLST");

		QTYPE = BundleUtils.getHashtableMap(bundle2, "QTYPE");
		QTYPE_SHOW = BundleUtils.getArrayMap(bundle2, "QTYPE_SHOW");
		QDATA = BundleUtils.getHashtableMap(bundle2, "QDATA");
		QDATA_SHOW = BundleUtils.getArrayMap(bundle2, "QDATA_SHOW");
		QDATA_TITLE = BundleUtils.getLinkedHashMap(bundle2, "QDATA_TITLE");
		CURR_SHOW = BundleUtils.getArrayMap(bundle2, "CURR_SHOW");

		RAWSO = BundleUtils.getHashtable(bundle2, "RAWSO");
		RAWSD = BundleUtils.getHashtable(bundle2, "RAWSD");
		RAWSS = BundleUtils.getHashtable(bundle2, "RAWSS");
		RAWSP = BundleUtils.getHashtable(bundle2, "RAWSP");
		RAWFO = BundleUtils.getHashtable(bundle2, "RAWFO");
		RAWFD = BundleUtils.getHashtable(bundle2, "RAWFD");
		RAWFS = BundleUtils.getHashtable(bundle2, "RAWFS");
		RAWFP = BundleUtils.getHashtable(bundle2, "RAWFP");
		RAWFI = BundleUtils.getHashtable(bundle2, "RAWFI");
		RAWFR = BundleUtils.getHashtable(bundle2, "RAWFR");

		RAWGO = BundleUtils.getHashtable(bundle2, "RAWGO");
		RAWGD = BundleUtils.getHashtable(bundle2, "RAWGD");
		RAWGS = BundleUtils.getHashtable(bundle2, "RAWGS");

		RAWEO = BundleUtils.getHashtable(bundle2, "RAWEO");
		RAWED = BundleUtils.getHashtable(bundle2, "RAWED");
		RAWES = BundleUtils.getHashtable(bundle2, "RAWES");
		RAWEP = BundleUtils.getHashtable(bundle2, "RAWEP");

		RAWDO = BundleUtils.getHashtable(bundle2, "RAWDO");
		RAWDS = BundleUtils.getHashtable(bundle2, "RAWDS");

		RAWEDO = BundleUtils.getHashtable(bundle2, "RAWEDO");
		RAWEDS = BundleUtils.getHashtable(bundle2, "RAWEDS");

		RAWAO = BundleUtils.getHashtable(bundle2, "RAWAO");
		RAWAD = BundleUtils.getHashtable(bundle2, "RAWAD");

		RAWGDO = BundleUtils.getHashtable(bundle2, "RAWGDO");
		RAWGDS = BundleUtils.getHashtable(bundle2, "RAWGDS");

		RAWID = BundleUtils.getHashtable(bundle2, "RAWID");

		OTRADE = BundleUtils.getStringArray2D(bundle2, "OTRADE");
		OTRADE_NAME = BundleUtils.getStringArray2D(bundle2, "OTRADE_NAME");

		MARKET = BundleUtils.getHashtable(bundle2, "MARKET");
		ORDERPRICE = BundleUtils.getHashtable(bundle2, "ORDERPRICE");
		BSSHOW = BundleUtils.getHashtable(bundle2, "BSSHOW");
		STYPE = BundleUtils.getHashtable(bundle2, "STYPE");

		ACCVAR_NEW = BundleUtils.getHashMap(bundle2, "ACCVAR_NEW");
		LST4001 = BundleUtils.getHashtable(bundle2, "LST4001");
		mRedirectCommandMap = BundleUtils.getHashMap(bundle2, "RedirectCommandMap");
		markGroup = BundleUtils.getLinkedHashMap(bundle2, "markGroup");
		reversedMarkGroup = BundleUtils.getLinkedHashMap(bundle2, "reversedMarkGroup");
		qDateMap = BundleUtils.getIntegerMap(bundle2, "qDateMap");

		mRedirectServer = bundle2.getStringArrayList("RedirectServer");
		scanList = bundle2.getStringArrayList("scanList");
		eddaList = bundle2.getStringArrayList("eddaList");
	}

	public boolean hasEOOTRADE()
	{
		return this.EOOTRADE != null && this.EOOTRADE.size() > 0;
	}

	public void setSOPRICEFLAG_CODE(String[] SOPRICEFLAG_CODE)
	{
		this.SOPRICEFLAG_CODE = SOPRICEFLAG_CODE;
	}

	public String[] getSOPRICEFLAG_NAME()
	{
		return SOPRICEFLAG_NAME;
	}

	public void setSOPRICEFLAG_NAME(String[] SOPRICEFLAG_NAME)
	{
		this.SOPRICEFLAG_NAME = SOPRICEFLAG_NAME;
	}

	public int getSOLIMIT()
	{
		return SOLIMIT;
	}
	public void setSOLIMIT(int sOLIMIT)
	{
		SOLIMIT = sOLIMIT;
	}

	public int indexOfScan(String key)
	{
		if (!TextUtils.isEmpty(key) && !scanList.isEmpty())
		{
			for (int i = 0; i < scanList.size(); i++)
			{
				String value = scanList.get(i);
				if (key.contains(value))
				{
					return i;
				}
			}
		}

		return -1;
	}

	/**
	 * Moves the key to the end of the scan list, adding it if absent.
	 */
	public void addScan(String scan)
	{
		if(TextUtils.isEmpty(scan))
			return ;

		if (!scanList.isEmpty())
		{
			for (String str : scanList)
			{
				if (str.equals(scan))
				{
					scanList.remove(str);
					break;
				}
			}
			scanList.add(scan);
		}
		else
			scanList.add(scan);
	}

	public void addAllScan(String scanKey)
	{
		if(TextUtils.isEmpty(scanKey))
			return ;
		String[] scanKey_array = scanKey.split(",");
		for(String key : scanKey_array)
		{
			addScan(key);
		}
	}

	public int indexOfEdda(String eddaKey)
	{
		if (!TextUtils.isEmpty(eddaKey) && !eddaList.isEmpty())
		{
			for (int i = 0; i < eddaList.size(); i++)
			{
				String value = eddaList.get(i);
				if (eddaKey.contains(value))
				{
					return i;
				}
			}
		}

		return -1;
	}

	/**
	 * Moves the key to the end of the EDDA list, adding it if absent.
	 */
	public void addEdda(String eddaKey)
	{
		if(TextUtils.isEmpty(eddaKey))
			return ;

		if (!eddaList.isEmpty())
		{
			for (String str : eddaList)
			{
				if (str.equals(eddaKey))
				{
					eddaList.remove(str);
					break;
				}
			}
			eddaList.add(eddaKey);
		}
		else
			eddaList.add(eddaKey);
	}

	public void addAllEdda(String eddaKey)
	{
		if(TextUtils.isEmpty(eddaKey))
			return ;
		String[] eddaKey_array = eddaKey.split(",");
		for(String key : eddaKey_array)
		{
			addEdda(key);
		}
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeValue(openTrade);
		ParcelHelper.writeSet(out, TradeList);
		out.writeInt(SIGN);
		ParcelHelper.writeMap(out, flags, PRICEFLAG);
		ParcelHelper.writeMap(out, flags, CURR);
		ParcelHelper.writeMap(out, flags, CURR2);
		ParcelHelper.writeMap(out, flags, GCURR);
		ParcelHelper.writeMap(out, flags, O1OTRADE);
		ParcelHelper.writeMap(out, flags, O2OTRADE);
		ParcelHelper.writeMap(out, flags, F1OTRADE);
		ParcelHelper.writeMap(out, flags, F2OTRADE);
		ParcelHelper.writeMap(out, flags, EOTRADE);
		ParcelHelper.writeMap(out, flags, EOOTRADE);
		ParcelHelper.writeMap(out, flags, FOIDTRAN);
		ParcelHelper.writeMap(out, flags, TCURR);
		out.writeStringArray(CURRACC);
		out.writeStringArray(O1OTRADE_SHOW);
		out.writeStringArray(O2OTRADE_SHOW);
		out.writeStringArray(F1OTRADE_SHOW);
		out.writeStringArray(F2OTRADE_SHOW);
		out.writeStringArray(EOTRADE_SHOW);
		out.writeStringArray(EOOTRADE_SHOW);
		out.writeStringArray(FOIDTRAN_SHOW);
		out.writeStringArray(MARK);
		out.writeStringArray(MARK_SHOW);
		out.writeStringArray(MARK_CURR);
		out.writeStringArray(TCURR_SHOW);
		out.writeStringArray(CURRACC_SHOW);
		out.writeStringArray(EPLST);
		out.writeStringArray(EPLST_SHOW);
		out.writeStringArray(EMARK);
		out.writeStringArray(EMARK_SHOW);
		out.writeString(QDATA_VALUE);
		out.writeStringArray(QDATA_NAME);
		out.writeStringArray(QDATA_ID);
		out.writeIntArray(QDATE);
		out.writeInt(SUBVOL);
		out.writeInt(FSUBVOL);
		out.writeInt(GSUBVOL);
		out.writeInt(ESUBVOL);
		out.writeInt(Trade3007);
		out.writeInt(type3007);
		out.writeInt(Trade2013);
		out.writeInt(Trade2703);
		out.writeInt(Trade3099);
		out.writeInt(func9902);
		out.writeInt(func9903);
		out.writeInt(Login7004);
		out.writeInt(Login7104);
		out.writeInt(MASKPWD);
		out.writeInt(SOLIMIT);
		out.writeInt(OUNIT);
		out.writeInt(UNIT);
		out.writeInt(CAZERO);
		out.writeInt(CAPWD);
		out.writeInt(KPPARAM);
		out.writeInt(P7);
		out.writeInt(TPWD);
		out.writeInt(KPTPWD);
		out.writeInt(MD5);
		out.writeInt(FO);
		out.writeInt(CURRTPWD);
		out.writeInt(W9901);
		out.writeInt(DOFLAG);
		out.writeInt(GDOFLAG);
		out.writeValue(FLAG7777);
		ParcelHelper.writeMap(out, flags, OLST);
		ParcelHelper.writeHashtableMap(out, flags, QTYPE);
		ParcelHelper.writeArrayMap(out, flags, QTYPE_SHOW);
		ParcelHelper.writeHashtableMap(out, flags, QDATA);
		ParcelHelper.writeArrayMap(out, flags, QDATA_SHOW);
		ParcelHelper.writeMap(out, flags, QDATA_TITLE);
		ParcelHelper.writeArrayMap(out, flags, CURR_SHOW);
		ParcelHelper.writeMap(out, flags, RAWSO);
		ParcelHelper.writeMap(out, flags, RAWSD);
		ParcelHelper.writeMap(out, flags, RAWSS);
		ParcelHelper.writeMap(out, flags, RAWSP);
		ParcelHelper.writeMap(out, flags, RAWFO);
		ParcelHelper.writeMap(out, flags, RAWFD);
		ParcelHelper.writeMap(out, flags, RAWFS);
		ParcelHelper.writeMap(out, flags, RAWFP);
		ParcelHelper.writeMap(out, flags, RAWFI);
		ParcelHelper.writeMap(out, flags, RAWFR);
		ParcelHelper.writeMap(out, flags, RAWGO);
		ParcelHelper.writeMap(out, flags, RAWGD);
		ParcelHelper.writeMap(out, flags, RAWGS);
		ParcelHelper.writeMap(out, flags, RAWEO);
		ParcelHelper.writeMap(out, flags, RAWED);
		ParcelHelper.writeMap(out, flags, RAWES);
		ParcelHelper.writeMap(out, flags, RAWEP);
		ParcelHelper.writeMap(out, flags, RAWDO);
		ParcelHelper.writeMap(out, flags, RAWDS);
		ParcelHelper.writeMap(out, flags, RAWEDO);
		ParcelHelper.writeMap(out, flags, RAWEDS);
		ParcelHelper.writeMap(out, flags, RAWAO);
		ParcelHelper.writeMap(out, flags, RAWAD);
		ParcelHelper.writeMap(out, flags, RAWGDO);
		ParcelHelper.writeMap(out, flags, RAWGDS);

		out.writeString(RAWSO_String);
		out.writeString(RAWSD_String);
		out.writeString(RAWSS_String);
		out.writeString(RAWSP_String);

		out.writeString(RAWFO_String);
		out.writeString(RAWFD_String);
		out.writeString(RAWFS_String);
		out.writeString(RAWFP_String);
		out.writeString(RAWFI_String);
		out.writeString(RAWFR_String);

		out.writeString(RAWGO_String);
		out.writeString(RAWGD_String);
		out.writeString(RAWGS_String);

		out.writeString(RAWEO_String);
		out.writeString(RAWED_String);
		out.writeString(RAWES_String);
		out.writeString(RAWEP_String);

		out.writeString(RAWDO_String);
		out.writeString(RAWDS_String);

		out.writeString(RAWEDO_String);
		out.writeString(RAWEDS_String);

		out.writeString(RAWAO_String);
		out.writeString(RAWAD_String);

		out.writeString(RAWGDO_String);
		out.writeString(RAWGDS_String);

		out.writeValue(TradeO);
		out.writeValue(TradeFO);
		out.writeValue(TradeGO);
		out.writeValue(TradeEO);

		out.writeValue(NPRICEFLAG);

		out.writeString(Five_Price);

		out.writeString(EMARK_CODE);

		ParcelHelper.writeStringArray2D(out, OTRADE);
		ParcelHelper.writeStringArray2D(out, OTRADE_NAME);

		out.writeValue(FODEF);

		ParcelHelper.writeMap(out, flags, MARKET);
		ParcelHelper.writeMap(out, flags, ORDERPRICE);
		ParcelHelper.writeMap(out, flags, BSSHOW);
		ParcelHelper.writeMap(out, flags, STYPE);

		out.writeString(LST3099);

		out.writeValue(CERT64);
		out.writeString(tradeEnableList);

		out.writeStringArray(SOPRICEFLAG_CODE);
		out.writeStringArray(SOPRICEFLAG_NAME);

		ParcelHelper.writeMap(out, flags, ACCVAR_NEW);
		ParcelHelper.writeMap(out, flags, LST4001);

		out.writeInt(tmSecs);

		ParcelHelper.writeMap(out, flags, RAWID);
		out.writeString(RAWID_String);
		ParcelHelper.writeMap(out, flags, mRedirectCommandMap);

		ParcelHelper.writeMap(out, flags, markGroup);
		ParcelHelper.writeMap(out, flags, reversedMarkGroup);
		ParcelHelper.writeMap(out, flags, qDateMap);

		out.writeValue(func9000);

		ParcelHelper.writeMap(out, flags, OTRADE0);
		ParcelHelper.writeMap(out, flags, OTRADE1);
		ParcelHelper.writeMap(out, flags, OTRADE2);
		ParcelHelper.writeMap(out, flags, OTRADE3);

		out.writeString(SOCMD);
		out.writeString(SDCMD);
		out.writeString(FOCMD);
		out.writeString(FDCMD);
		out.writeString(GOCMD);
		out.writeString(GDCMD);
		out.writeString(EOCMD);
		out.writeString(EDCMD);

		out.writeStringList(scanList);
		out.writeStringList(eddaList);

		out.writeString(fbsReport);
		out.writeString(fbsMc);
	}

	public static final Parcelable.Creator<TPParameters> CREATOR = new Parcelable.Creator<TPParameters>()
	{
		@Override
		public TPParameters createFromParcel(Parcel in)
		{
			return new TPParameters(in);
		}

		@Override
		public TPParameters[] newArray(int size)
		{
			return new TPParameters[size];
		}
	};



	@SuppressWarnings("unchecked")
	private TPParameters(Parcel in)
	{
		this.openTrade = (Boolean) in.readValue(boolean.class.getClassLoader());
		this.TradeList = ParcelHelper.readSet(in, String.class);
		this.SIGN = in.readInt();
		this.PRICEFLAG = ParcelHelper.readHashtable(in, String.class, String.class);
		this.CURR = ParcelHelper.readLinkedHashMap(in, String.class, String.class);
		this.CURR2 = ParcelHelper.readLinkedHashMap(in, String.class, String.class);
		this.GCURR = ParcelHelper.readLinkedHashMap(in, String.class, String.class);
		this.O1OTRADE = ParcelHelper.readLinkedHashMap(in, String.class, String.class);
		this.O2OTRADE = ParcelHelper.readLinkedHashMap(in, String.class, String.class);
		this.F1OTRADE = ParcelHelper.readLinkedHashMap(in, String.class, String.class);
		this.F2OTRADE = ParcelHelper.readLinkedHashMap(in, String.class, String.class);
		this.EOTRADE = ParcelHelper.readLinkedHashMap(in, String.class, String.class);
		this.EOOTRADE = ParcelHelper.readLinkedHashMap(in, String.class, String.class);
		this.FOIDTRAN = ParcelHelper.readHashtable(in, String.class, String.class);
		this.TCURR = ParcelHelper.readLinkedHashMap(in, String.class, String.class);
		this.CURRACC = in.createStringArray();
		this.O1OTRADE_SHOW = in.createStringArray();
		this.O2OTRADE_SHOW = in.createStringArray();
		this.F1OTRADE_SHOW = in.createStringArray();
		this.F2OTRADE_SHOW = in.createStringArray();
		this.EOTRADE_SHOW = in.createStringArray();
		this.EOOTRADE_SHOW = in.createStringArray();
		this.FOIDTRAN_SHOW = in.createStringArray();
		this.MARK = in.createStringArray();
		this.MARK_SHOW = in.createStringArray();
		this.MARK_CURR = in.createStringArray();
		this.TCURR_SHOW = in.createStringArray();
		this.CURRACC_SHOW = in.createStringArray();
		this.EPLST = in.createStringArray();
		this.EPLST_SHOW = in.createStringArray();
		this.EMARK = in.createStringArray();
		this.EMARK_SHOW = in.createStringArray();
		this.QDATA_VALUE = in.readString();
		this.QDATA_NAME = in.createStringArray();
		this.QDATA_ID = in.createStringArray();
		this.QDATE = in.createIntArray();
		this.SUBVOL = in.readInt();
		this.FSUBVOL = in.readInt();
		this.GSUBVOL = in.readInt();
		this.ESUBVOL = in.readInt();
		this.Trade3007 = in.readInt();
		this.type3007 = in.readInt();
		this.Trade2013 = in.readInt();
		this.Trade2703 = in.readInt();
		this.Trade3099 = in.readInt();
		this.func9902 = in.readInt();
		this.func9903 = in.readInt();
		this.Login7004 = in.readInt();
		this.Login7104 = in.readInt();
		this.MASKPWD = in.readInt();
		this.SOLIMIT = in.readInt();
		this.OUNIT = in.readInt();
		this.UNIT = in.readInt();
		this.CAZERO = in.readInt();
		this.CAPWD = in.readInt();
		this.KPPARAM = in.readInt();
		this.P7 = in.readInt();
		this.TPWD = in.readInt();
		this.KPTPWD = in.readInt();
		this.MD5 = in.readInt();
		this.FO = in.readInt();
		this.CURRTPWD = in.readInt();
		this.W9901 = in.readInt();
		this.DOFLAG = in.readInt();
		this.GDOFLAG = in.readInt();
		this.FLAG7777 = (Boolean) in.readValue(boolean.class.getClassLoader());
		this.OLST = ParcelHelper.readHashtable(in, String.class, String.class);
		this.QTYPE = (LinkedHashMap<String, Hashtable<String, String>>) ParcelHelper.readHashtableMap(in, true);
		this.QTYPE_SHOW = (LinkedHashMap<String, String[]>) ParcelHelper.readArrayMap(in, String.class, true);
		this.QDATA = (LinkedHashMap<String, Hashtable<String, String>>) ParcelHelper.readHashtableMap(in, true);
		this.QDATA_SHOW = (LinkedHashMap<String, String[]>) ParcelHelper.readArrayMap(in, String.class, true);
		this.QDATA_TITLE = ParcelHelper.readLinkedHashMap(in, String.class, String.class);
		this.CURR_SHOW = (LinkedHashMap<String, String[]>) ParcelHelper.readArrayMap(in, String.class, true);
		this.RAWSO = ParcelHelper.readHashtable(in, String.class, String.class);
		this.RAWSD = ParcelHelper.readHashtable(in, String.class, String.class);
		this.RAWSS = ParcelHelper.readHashtable(in, String.class, String.class);
		this.RAWSP = ParcelHelper.readHashtable(in, String.class, String.class);
		this.RAWFO = ParcelHelper.readHashtable(in, String.class, String.class);
		this.RAWFD = ParcelHelper.readHashtable(in, String.class, String.class);
		this.RAWFS = ParcelHelper.readHashtable(in, String.class, String.class);
		this.RAWFP = ParcelHelper.readHashtable(in, String.class, String.class);
		this.RAWFI = ParcelHelper.readHashtable(in, String.class, String.class);
		this.RAWFR = ParcelHelper.readHashtable(in, String.class, String.class);
		this.RAWGO = ParcelHelper.readHashtable(in, String.class, String.class);
		this.RAWGD = ParcelHelper.readHashtable(in, String.class, String.class);
		this.RAWGS = ParcelHelper.readHashtable(in, String.class, String.class);
		this.RAWEO = ParcelHelper.readHashtable(in, String.class, String.class);
		this.RAWED = ParcelHelper.readHashtable(in, String.class, String.class);
		this.RAWES = ParcelHelper.readHashtable(in, String.class, String.class);
		this.RAWEP = ParcelHelper.readHashtable(in, String.class, String.class);
		this.RAWDO = ParcelHelper.readHashtable(in, String.class, String.class);
		this.RAWDS = ParcelHelper.readHashtable(in, String.class, String.class);
		this.RAWEDO = ParcelHelper.readHashtable(in, String.class, String.class);
		this.RAWEDS = ParcelHelper.readHashtable(in, String.class, String.class);
		this.RAWAO = ParcelHelper.readHashtable(in, String.class, String.class);
		this.RAWAD = ParcelHelper.readHashtable(in, String.class, String.class);
		this.RAWGDO = ParcelHelper.readHashtable(in, String.class, String.class);
		this.RAWGDS = ParcelHelper.readHashtable(in, String.class, String.class);

		this.RAWSO_String = in.readString();
		this.RAWSD_String = in.readString();
		this.RAWSS_String = in.readString();
		this.RAWSP_String = in.readString();

		this.RAWFO_String = in.readString();
		this.RAWFD_String = in.readString();
		this.RAWFS_String = in.readString();
		this.RAWFP_String = in.readString();
		this.RAWFI_String = in.readString();
		this.RAWFR_String = in.readString();

		this.RAWGO_String = in.readString();
		this.RAWGD_String = in.readString();
		this.RAWGS_String = in.readString();

		this.RAWEO_String = in.readString();
		this.RAWED_String = in.readString();
		this.RAWES_String = in.readString();
		this.RAWEP_String = in.readString();

		this.RAWDO_String = in.readString();
		this.RAWDS_String = in.readString();

		this.RAWEDO_String = in.readString();
		this.RAWEDS_String = in.readString();

		this.RAWAO_String = in.readString();
		this.RAWAD_String = in.readString();

		this.RAWGDO_String = in.readString();
		this.RAWGDS_String = in.readString();

		this.TradeO = (Boolean) in.readValue(boolean.class.getClassLoader());
		this.TradeFO = (Boolean) in.readValue(boolean.class.getClassLoader());
		this.TradeGO = (Boolean) in.readValue(boolean.class.getClassLoader());
		this.TradeEO = (Boolean) in.readValue(boolean.class.getClassLoader());

		this.NPRICEFLAG = (Boolean) in.readValue(boolean.class.getClassLoader());

		this.Five_Price = in.readString();

		this.EMARK_CODE = in.readString();

		this.OTRADE = ParcelHelper.readStringArray2D(in);
		this.OTRADE_NAME = ParcelHelper.readStringArray2D(in);

		this.FODEF = (Boolean) in.readValue(boolean.class.getClassLoader());

		this.MARKET = ParcelHelper.readHashtable(in, String.class, String.class);
		this.ORDERPRICE = ParcelHelper.readHashtable(in, String.class, String.class);
		this.BSSHOW = ParcelHelper.readHashtable(in, String.class, String.class);
		this.STYPE = ParcelHelper.readHashtable(in, String.class, String.class);

		this.LST3099 = in.readString();

		this.CERT64 = (Boolean) in.readValue(boolean.class.getClassLoader());

		this.tradeEnableList = in.readString();

		this.SOPRICEFLAG_CODE = in.createStringArray();
		this.SOPRICEFLAG_NAME = in.createStringArray();

		this.ACCVAR_NEW = ParcelHelper.readHashMap(in, String.class, String.class);
		this.LST4001 = ParcelHelper.readHashtable(in, String.class, String.class);

		this.tmSecs = in.readInt();
		this.RAWID = ParcelHelper.readHashtable(in, String.class, String.class);
		RAWID_String = in.readString();

		mRedirectCommandMap = ParcelHelper.readHashMap(in, String.class, String.class);

		this.markGroup = ParcelHelper.readLinkedHashMap(in, String.class, String.class);
		this.reversedMarkGroup = ParcelHelper.readLinkedHashMap(in, String.class, String.class);
		this.qDateMap = ParcelHelper.readLinkedHashMap(in, Integer.class, Integer.class);

		this.func9000 = (Boolean) in.readValue(Boolean.class.getClassLoader());

		this.OTRADE0 = ParcelHelper.readLinkedHashMap(in, String.class, String.class);
		this.OTRADE1 = ParcelHelper.readLinkedHashMap(in, String.class, String.class);
		this.OTRADE2 = ParcelHelper.readLinkedHashMap(in, String.class, String.class);
		this.OTRADE3 = ParcelHelper.readLinkedHashMap(in, String.class, String.class);

		this.SOCMD = in.readString();
		this.SDCMD = in.readString();
		this.FOCMD = in.readString();
		this.FDCMD = in.readString();
		this.GOCMD = in.readString();
		this.GDCMD = in.readString();
		this.EOCMD = in.readString();
		this.EDCMD = in.readString();

		scanList = in.createStringArrayList();
		eddaList = in.createStringArrayList();

		fbsReport = in.readString();
		fbsMc = in.readString();
	}


    // Keyed settings that TpParamParser fills.
    private final java.util.Hashtable<String, String> pwCenter = new java.util.Hashtable<String, String>();
    private final java.util.ArrayList<String> mtkMarks = new java.util.ArrayList<String>();
    private final java.util.Hashtable<String, String[]> currIds = new java.util.Hashtable<String, String[]>();
    private final java.util.Hashtable<Integer, String[]> oTradeCodes = new java.util.Hashtable<Integer, String[]>();
    private final java.util.Hashtable<Integer, String[]> oTradeNames = new java.util.Hashtable<Integer, String[]>();

    public void setQTypeMap(String key, Hashtable<String, String> table) {
        if (QTYPE == null) {
            QTYPE = new LinkedHashMap<String, Hashtable<String, String>>();
        }
        QTYPE.put(key, table);
    }

    public void setQTypeIds(String key, String[] ids) {
        if (QTYPE_SHOW == null) {
            QTYPE_SHOW = new LinkedHashMap<String, String[]>();
        }
        QTYPE_SHOW.put(key, ids);
    }

    public void setQDataMap(String key, Hashtable<String, String> table) {
        if (QDATA == null) {
            QDATA = new LinkedHashMap<String, Hashtable<String, String>>();
        }
        QDATA.put(key, table);
    }

    public void setQDataIds(String key, String[] ids) {
        if (QDATA_SHOW == null) {
            QDATA_SHOW = new LinkedHashMap<String, String[]>();
        }
        QDATA_SHOW.put(key, ids);
    }

    public void setQDataMode(String key, String mode) {
        if (QDATA_TITLE == null) {
            QDATA_TITLE = new LinkedHashMap<String, String>();
        }
        QDATA_TITLE.put(key, mode);
    }

    public void setQDate(int mark, int value) {
        putQDate(mark, value);
    }

    public void putPwCenter(String key, String value) {
        pwCenter.put(key, value);
    }

    public String getPwCenter(String key) {
        return pwCenter.get(key);
    }

    public void addMtkMark(String mark) {
        mtkMarks.add(mark);
    }

    public java.util.List<String> getMtkMarks() {
        return mtkMarks;
    }

    public void setCurrIds(String key, String[] ids) {
        currIds.put(key, ids);
    }

    public String[] getCurrIds(String key) {
        return currIds.get(key);
    }

    public void setOTradeCodes(int kind, String[] codes) {
        oTradeCodes.put(kind, codes);
    }

    public String[] getOTradeCodes(int kind) {
        return oTradeCodes.get(kind);
    }

    public void setOTradeNames(int kind, String[] names) {
        oTradeNames.put(kind, names);
    }

    public String[] getOTradeNames(int kind) {
        return oTradeNames.get(kind);
    }

    // Accessors under the names the callers use.
    private java.util.HashMap accountMarketMap;
    private int backListTradeType;
    private int caMode;
    private int caRequiredLevel;
    private String deal = "";
    private int encryptMode;
    private String futuresDealTitle = "";
    private String futuresOrderTitle = "";
    private int limitPriceMode;
    private int loginMode;
    private String marketCurrencies = "";
    private String orderMarkets = "";
    private int orderMode;
    private java.util.LinkedHashMap<String,String> otradeMap;
    private String[] otradeNames;
    private int passwordOption;
    private String pendingItems = "";
    private int priceSource;
    private String selectTradeType = "";
    private String signFields = "";
    private String stockDealTitle = "";
    private String stockOrderTitle = "";
    private int tradeType;
    private boolean certificateRequired;
    private boolean keyInBid;
    private boolean quickOrderEnabled;
    private String ip = "";
    private int marketValue;
    private String scan = "";

    public java.util.HashMap getAccountMarketMap() {
        return accountMarketMap;
    }

    public String[] getAccountTypeCodes() {
        return CURRACC;
    }

    public String[] getAccountTypeNames() {
        return CURRACC_SHOW;
    }

    public int getAppendNull() {
        return CAZERO;
    }

    public int getBackListTradeType() {
        return backListTradeType;
    }

    /** The overseas order template (#RAWEO) the pages test before building the raw data. */
    public java.util.Hashtable<String, String> getCaFields() {
        return getRAWEO();
    }

    public int getCaLoginMode() {
        return P7;
    }

    public int getCaMode() {
        return caMode;
    }

    public int getCaRequiredLevel() {
        return caRequiredLevel;
    }

    public int getCaSignType() {
        return P7;
    }

    public int getCertPasswordMode() {
        return CAPWD;
    }

    public String[] getCurrencyNames() {
        return TCURR_SHOW;
    }

    public String getDeal() {
        return deal;
    }

    public int getDigestMode() {
        return MD5;
    }

    public int getEncryptMode() {
        return encryptMode;
    }

    public String getFuturesDealTitle() {
        return futuresDealTitle;
    }

    public String getFuturesOrderTitle() {
        return futuresOrderTitle;
    }

    public int getHideTradeDialogMode() {
        return KPTPWD;
    }

    public int getLimitPriceMode() {
        return limitPriceMode;
    }

    /** The #3007 margin/loan query switch (0 off, 1, 2). */
    public int getLoanMode() {
        return Trade3007;
    }

    /** The #3007TYPE margin/loan query type. */
    public int getLoanType() {
        return type3007;
    }

    public int getLoginMode() {
        return loginMode;
    }

    public String[] getMarketCodes() {
        return MARK;
    }

    public String getMarketCurrencies() {
        return marketCurrencies;
    }

    public String[] getMarketNames() {
        return MARK_SHOW;
    }

    /** The foreign-stock order template (#RAWGO). */
    public java.util.Hashtable<String, String> getOrderFormat() {
        return getRAWGO();
    }

    public String getOrderMarkets() {
        return orderMarkets;
    }

    public int getOrderMode() {
        return orderMode;
    }

    public java.util.LinkedHashMap<String,String> getOtradeMap() {
        return otradeMap;
    }

    public String[] getOtradeNames() {
        return otradeNames;
    }

    public int getPasswordCheckMode() {
        return TPWD;
    }

    public int getPasswordMode() {
        return KPTPWD;
    }

    /** #KPTPWD: whether the trade password may be kept. */
    public int getPasswordOption() {
        return KPTPWD;
    }

    /** #TPWD: whether the trade password is asked. */
    public int getPasswordSaveMode() {
        return TPWD;
    }

    public String getPendingItems() {
        return pendingItems;
    }

    public java.util.LinkedHashMap<String,String> getPositionTypeMap() {
        return getTradeTypeMap();
    }

    public String[] getPositionTypes() {
        return getTradeTypes();
    }

    public int getPriceSource() {
        return priceSource;
    }

    /** The futures order template (#RAWFO). */
    public java.util.Hashtable<String, String> getSavedAccount() {
        return getRAWFO();
    }

    public int getSavedPasswordMode() {
        return KPTPWD;
    }

    public int getSavedPwdMode() {
        return KPTPWD;
    }

    public String getSelectTradeType() {
        return selectTradeType;
    }

    public int getSignDigestMode() {
        return MD5;
    }

    public String getSignFields() {
        return signFields;
    }

    /** The overseas order template (#RAWEO). */
    public java.util.Hashtable<String, String> getSignFormat() {
        return getRAWEO();
    }

    public int getSignMethod() {
        return P7;
    }

    public int getSignMode() {
        return P7;
    }

    public int getSignType() {
        return P7;
    }

    public String getStockDealTitle() {
        return stockDealTitle;
    }

    public String getStockOrderTitle() {
        return stockOrderTitle;
    }

    public int getTPWDMode() {
        return TPWD;
    }

    public int getTradePasswordMode() {
        return TPWD;
    }

    public int getTradePwdMode() {
        return TPWD;
    }

    public int getTradeType() {
        return tradeType;
    }

    public java.util.LinkedHashMap<String,String> getTradeTypeMap() {
        return EOTRADE;
    }

    public String[] getTradeTypes() {
        return EOTRADE_SHOW;
    }

    public boolean isCertificateRequired() {
        return certificateRequired;
    }

    public boolean isKeyInBid() {
        return keyInBid;
    }

    public boolean isQuickOrderEnabled() {
        return quickOrderEnabled;
    }

    public boolean isSendCertificate() {
        return CERT64;
    }

    public void set2013(int value) {
        setTrade2013(value);
    }

    public void set2703(int value) {
        setTrade2703(value);
    }

    public void set3007(int value) {
        setTrade3007(value);
    }

    public void set3007Type(int value) {
        setType3007(value);
    }

    public void set3099(int value) {
        setTrade3099(value);
    }

    public void set4001(java.util.Hashtable<String,String> value) {
        setLST4001(value);
    }

    public void set7004(int value) {
        setLogin7004(value);
    }

    public void set7104(int value) {
        setLogin7104(value);
    }

    public void set9000(boolean value) {
        setFuncTW9000(value);
    }

    public void set9902(int value) {
        setFunc9902(value);
    }

    public void set9903(int value) {
        setFunc9903(value);
    }

    public void set9907(int value) {
        setFunc9907(value);
    }

    public void setCaMode(int value) {
        this.caMode = value;
    }

    public void setCaPwd(int value) {
        setCAPWD(value);
    }

    public void setCaZero(int value) {
        setCAZERO(value);
    }

    public void setCert64(boolean value) {
        setCERT64(value);
    }

    public void setCurrAccCodes(String[] value) {
        setCURRACC(value);
    }

    public void setCurrAccNames(String[] value) {
        setCURRACC_SHOW(value);
    }

    public void setCurrMap(java.util.LinkedHashMap<String,String> value) {
        setCURR(value);
    }

    public void setCurrReverseMap(java.util.LinkedHashMap<String,String> value) {
        setCURR2(value);
    }

    public void setCurrTpwd(int value) {
        setCURRTPWD(value);
    }

    public void setDeal(String value) {
        this.deal = value;
    }

    public void setDoFlag(int value) {
        setDOFLAG(value);
    }

    public void setEMarkCodes(String[] value) {
        setEMARK(value);
    }

    public void setEMarkNames(String[] value) {
        setEMARK_SHOW(value);
    }

    public void setESubVol(int value) {
        setESUBVOL(value);
    }

    public void setEdda(String value) {
        addAllEdda(value);
    }

    public void setEoTradeCodes(String[] value) {
        setEOTRADE_SHOW(value);
    }

    public void setEoTradeMap(java.util.LinkedHashMap<String,String> value) {
        setEOTRADE(value);
    }

    public void setEooTradeCodes(String[] value) {
        setEOOTRADE_SHOW(value);
    }

    public void setEooTradeMap(java.util.LinkedHashMap<String,String> value) {
        setEOOTRADE(value);
    }

    public void setEpLstCodes(String[] value) {
        setEPLST(value);
    }

    public void setEpLstNames(String[] value) {
        setEPLST_SHOW(value);
    }

    public void setF1oTradeCodes(String[] value) {
        setF1OTRADE_SHOW(value);
    }

    public void setF1oTradeMap(java.util.LinkedHashMap<String,String> value) {
        setF1OTRADE(value);
    }

    public void setF2oTradeCodes(String[] value) {
        setF2OTRADE_SHOW(value);
    }

    public void setF2oTradeMap(java.util.LinkedHashMap<String,String> value) {
        setF2OTRADE(value);
    }

    public void setFSubVol(int value) {
        setFSUBVOL(value);
    }

    public void setFbsmc(String value) {
        setFbsMc(value);
    }

    public void setFdCmd(String value) {
        setFDCMD(value);
    }

    public void setFo(int value) {
        setFO(value);
    }

    public void setFoCmd(String value) {
        setFOCMD(value);
    }

    public void setFoIdTranCodes(String[] value) {
        setFOIDTRAN_SHOW(value);
    }

    public void setFoIdTranMap(java.util.Hashtable<String,String> value) {
        setFOIDTRAN(value);
    }

    public void setGCurr(java.util.LinkedHashMap<String,String> value) {
        setGCURR(value);
    }

    public void setGDoFlag(int value) {
        setGDOFLAG(value);
    }

    public void setGSubVol(int value) {
        setGSUBVOL(value);
    }

    public void setIp(String value) {
        this.ip = value;
    }

    public void setKpParam(int value) {
        setKPPARAM(value);
    }

    public void setKpTpwd(int value) {
        setKPTPWD(value);
    }

    public void setLst3099(String value) {
        setLST3099(value);
    }

    public void setMarkCodes(String[] value) {
        setMARK(value);
    }

    public void setMarkNames(String[] value) {
        setMARK_SHOW(value);
    }

    public void setMarkTypes(String[] value) {
        setMARK_CURR(value);
    }

    public void setMarket(int value) {
        this.marketValue = value;
    }

    public void setMaskPwd(int value) {
        setMASKPWD(value);
    }

    public void setMd5(int value) {
        setMD5(value);
    }

    public void setNPriceFlag(boolean value) {
        setNPRICEFLAG(value);
    }

    public void setO1oTradeCodes(String[] value) {
        setO1OTRADE_SHOW(value);
    }

    public void setO1oTradeMap(java.util.LinkedHashMap<String,String> value) {
        setO1OTRADE(value);
    }

    public void setO2oTradeCodes(String[] value) {
        setO2OTRADE_SHOW(value);
    }

    public void setO2oTradeMap(java.util.LinkedHashMap<String,String> value) {
        setO2OTRADE(value);
    }

    public void setOLst(java.util.Hashtable<String,String> value) {
        setOLST(value);
    }

    public void setOUnit(int value) {
        setOUNIT(value);
    }

    public void setOrderMarkCodes(String[] value) {
        setMARK_SUB(value);
    }

    public void setOrderMarkNames(String[] value) {
        setMARK_SHOW_SUB(value);
    }

    public void setPriceFlag(java.util.Hashtable<String,String> value) {
        setPRICEFLAG(value);
    }

    public void setRawAd(String value) {
        setRAWAD_String(value);
    }

    public void setRawAdKeys(java.util.Hashtable<String,String> value) {
        setRAWAD(value);
    }

    public void setRawAo(String value) {
        setRAWAO_String(value);
    }

    public void setRawAoKeys(java.util.Hashtable<String,String> value) {
        setRAWAO(value);
    }

    public void setRawDo(String value) {
        setRAWDO_String(value);
    }

    public void setRawDoKeys(java.util.Hashtable<String,String> value) {
        setRAWDO(value);
    }

    public void setRawDs(String value) {
        setRAWDS_String(value);
    }

    public void setRawDsKeys(java.util.Hashtable<String,String> value) {
        setRAWDS(value);
    }

    public void setRawEd(String value) {
        setRAWED_String(value);
    }

    public void setRawEdKeys(java.util.Hashtable<String,String> value) {
        setRAWED(value);
    }

    public void setRawEdo(String value) {
        setRAWEDO_String(value);
    }

    public void setRawEdoKeys(java.util.Hashtable<String,String> value) {
        setRAWEDO(value);
    }

    public void setRawEds(String value) {
        setRAWEDS_String(value);
    }

    public void setRawEdsKeys(java.util.Hashtable<String,String> value) {
        setRAWEDS(value);
    }

    public void setRawEo(String value) {
        setRAWEO_String(value);
    }

    public void setRawEoKeys(java.util.Hashtable<String,String> value) {
        setRAWEO(value);
    }

    public void setRawEp(String value) {
        setRAWEP_String(value);
    }

    public void setRawEpKeys(java.util.Hashtable<String,String> value) {
        setRAWEP(value);
    }

    public void setRawEs(String value) {
        setRAWES_String(value);
    }

    public void setRawEsKeys(java.util.Hashtable<String,String> value) {
        setRAWES(value);
    }

    public void setRawFd(String value) {
        setRAWFD_String(value);
    }

    public void setRawFdKeys(java.util.Hashtable<String,String> value) {
        setRAWFD(value);
    }

    public void setRawFi(String value) {
        setRAWFI_String(value);
    }

    public void setRawFiKeys(java.util.Hashtable<String,String> value) {
        setRAWFI(value);
    }

    public void setRawFo(String value) {
        setRAWFO_String(value);
    }

    public void setRawFoKeys(java.util.Hashtable<String,String> value) {
        setRAWFO(value);
    }

    public void setRawFp(String value) {
        setRAWFP_String(value);
    }

    public void setRawFpKeys(java.util.Hashtable<String,String> value) {
        setRAWFP(value);
    }

    public void setRawFr(String value) {
        setRAWFR_String(value);
    }

    public void setRawFrKeys(java.util.Hashtable<String,String> value) {
        setRAWFR(value);
    }

    public void setRawFs(String value) {
        setRAWFS_String(value);
    }

    public void setRawFsKeys(java.util.Hashtable<String,String> value) {
        setRAWFS(value);
    }

    public void setRawGd(String value) {
        setRAWGD_String(value);
    }

    public void setRawGdKeys(java.util.Hashtable<String,String> value) {
        setRAWGD(value);
    }

    public void setRawGdo(String value) {
        setRAWGDO_String(value);
    }

    public void setRawGdoKeys(java.util.Hashtable<String,String> value) {
        setRAWGDO(value);
    }

    public void setRawGds(String value) {
        setRAWGDS_String(value);
    }

    public void setRawGdsKeys(java.util.Hashtable<String,String> value) {
        setRAWGDS(value);
    }

    public void setRawGo(String value) {
        setRAWGO_String(value);
    }

    public void setRawGoKeys(java.util.Hashtable<String,String> value) {
        setRAWGO(value);
    }

    public void setRawGs(String value) {
        setRAWGS_String(value);
    }

    public void setRawGsKeys(java.util.Hashtable<String,String> value) {
        setRAWGS(value);
    }

    public void setRawId(String value) {
        setRAWID_String(value);
    }

    public void setRawIdKeys(java.util.Hashtable<String,String> value) {
        setRAWID(value);
    }

    public void setRawSd(String value) {
        setRAWSD_String(value);
    }

    public void setRawSdKeys(java.util.Hashtable<String,String> value) {
        setRAWSD(value);
    }

    public void setRawSo(String value) {
        setRAWSO_String(value);
    }

    public void setRawSoKeys(java.util.Hashtable<String,String> value) {
        setRAWSO(value);
    }

    public void setRawSp(String value) {
        setRAWSP_String(value);
    }

    public void setRawSpKeys(java.util.Hashtable<String,String> value) {
        setRAWSP(value);
    }

    public void setRawSs(String value) {
        setRAWSS_String(value);
    }

    public void setRawSsKeys(java.util.Hashtable<String,String> value) {
        setRAWSS(value);
    }

    public void setReport(String value) {
        setFbsReport(value);
    }

    public void setScan(String value) {
        addAllScan(value);
    }

    public void setSdCmd(String value) {
        setSDCMD(value);
    }

    public void setSign(int value) {
        this.SIGN = value;
    }

    public void setSoCmd(String value) {
        setSOCMD(value);
    }

    public void setSoLimit(int value) {
        setSOLIMIT(value);
    }

    public void setSoPriceFlagCodes(String[] value) {
        setSOPRICEFLAG_CODE(value);
    }

    public void setSoPriceFlagNames(String[] value) {
        setSOPRICEFLAG_NAME(value);
    }

    public void setSubVol(int value) {
        setSUBVOL(value);
    }

    public void setTCurrCodes(String[] value) {
        setTCURR_SHOW(value);
    }

    public void setTCurrMap(java.util.LinkedHashMap<String,String> value) {
        setTCURR(value);
    }

    public void setTpwd(int value) {
        setTPWD(value);
    }

    public void setTrade(boolean value) {
        setOpenTrade(value);
    }

    public void setTradeCategory(String value) {
        setTradeEnableList(value);
    }

    public void setTradeCategorySet(java.util.Set<String> value) {
        setTradeList(value);
    }

    public void setUnit(int value) {
        setUNIT(value);
    }
    // End of accessors.

    // How a raw template's missing values are written: 2 writes "" in place of a key the order
    // does not give; the trade library's settings would set it.
    private int emptyValueMode = 0;

    public int getEmptyValueMode() {
        return emptyValueMode;
    }

    public void setEmptyValueMode(int mode) {
        emptyValueMode = mode;
    }
}
