package app.telegram;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.drateto.variable.object.ColumnIds;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.object.FunctionIds;
import com.drateto.variable.object.WarrantParameter;

import app.plugin.PluginRegistry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import app.auth.CarrierSession;
import app.auth.PhoneStore;

import app.net.NetworkManager;

public class QueryBuilder {
   
   public static boolean sendEnabled = true;
   static boolean logTrans = false;
   private final boolean transLog;
   private static final String separator = String.valueOf('\u0002');
   private final String functionName = "FunctionTelegram";
   private static QueryBuilder instance = null;
   
   public QueryBuilder() {
      this.transLog = false;
   }
   
   public static String joinParams(String nullValue, Map<String, String> paramMap, boolean useDefault) {
      if(!TextUtils.isEmpty(nullValue) && paramMap != null && !paramMap.isEmpty()) {
         StringBuilder sb = new StringBuilder();
         sb.append("");
         sb.append(nullValue);
         sb.append(";");
         
         for(Map.Entry<String, String> entry : paramMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key);
            sb.append("=");
            sb.append(nullToEmpty(value));
            sb.append(";");
         }
         
         sb.append("UTF8=").append(useDefault? "" : "");
         return sb.toString();
      } else {
         return "";
      }
   }
   
   public static synchronized QueryBuilder getInstance() {
      if(instance == null) {
         instance = new QueryBuilder();
      }
      
      return instance;
   }
   
   private static String nullToEmpty(String value) {
      return value == null? "" : value;
   }
   
   /**
    * Session parameters appended to most commands.
    */
   private static StringBuilder commonParams() {
      StringBuilder sb = new StringBuilder();
      sb.append("");
      sb.append(CommonInfo.token);
      sb.append(";");
      sb.append("PID=");
      sb.append(CommonInfo.appVersion);
      sb.append(";");
      sb.append("ORG=");
      sb.append(CommonInfo.clientType);
      sb.append(";");
      sb.append("");
      sb.append(CommonInfo.buildKey());
      sb.append(";");
      if(logTrans) {
         sb.append("LOGTRANS=Y");
      }

      return sb;
   }
   
   public static String stringOf(String value) {
      if(value == null) return null;
      else return "" + value;
   }
   
	public String buildApplyStock(String stock) {
       if(stock == null) {
          return null;
       }
       return "FUN=GFQS;UTF8=Y;QS=SpPdaApplyStock;" +
             "stock=" + stock;
	}

    public String buildPushReset() {
        return "Push?cmd=a&stks=reset";
	}

	public String buildPushAlertGet() {
       if(CommonInfo.isVip()) {
          return "FUN=GFQS;UTF8=Y;QS=SpPushApplyGet;sid=PUSHALERT;UserID=" + CommonInfo.token + ";stock=";
       } else if(!CommonInfo.appVersion.equals("") && !CommonInfo.appVersion.equals("") && !CommonInfo.appVersion.equals("")) {
          return "FUN=GFQS;UTF8=Y;QS=SpPushApplyGet;sid=PUSHALERT;UserID=" + CommonInfo.nickname + ";stock=";
       }
       return "" + CommonInfo.appPlatform + ";stock=";
	}

    public String buildPushStocks(String stocks) {
       if(stocks == null || stocks.length() == 0) {
          return this.buildPushReset();
       }
       return "Push?cmd=a&stks=" + stocks;
	}

	public String buildPushAlertGetStock(String stock) {
	   if(CommonInfo.isVip()) {
          return "FUN=GFQS;UTF8=Y;QS=SpPushApplyGet;sid=PUSHALERT;UserID=" + CommonInfo.token + ";stock=" + stock;
       } else if(!CommonInfo.appVersion.equals("") && !CommonInfo.appVersion.equals("") && !CommonInfo.appVersion.equals("")) {
          return "FUN=GFQS;UTF8=Y;QS=SpPushApplyGet;sid=PUSHALERT;UserID=" + CommonInfo.nickname + ";stock=" + stock;
       }
       return "" + CommonInfo.appPlatform + ";stock=" + stock;
	}
	
	public String buildDeleteMail(final String appName, final String centerCode, final String mailIds, final String deviceId) {
       return this.buildDeleteMailCommand(
             CommonInfo.token,
             CommonInfo.clientType,
             CommonInfo.appVersion,
             Build.VERSION.RELEASE.replaceAll(";", "@"),
             deviceId,
             CommonInfo.buildKey(), appName, CommonInfo.getServerUrl(), centerCode, mailIds);
	}
	
	public String buildFileDownload(final String namePart, final String readFlag, final String dir, final String deviceType) {
		return "FUN=GETFILE;" +
             "" + (namePart == null? "" : namePart) + ";" +
             "" + (readFlag == null? "00000000000000" : readFlag) + ";" +
             "DIR=" + (dir == null? "" : dir) + ";" +
             "" + (deviceType == null? "" : deviceType) + ";" + 
             "PID=" + CommonInfo.appVersion + ";" +
             "ORG=" + CommonInfo.clientType + ";";
	}
	
	public String buildDeleteMailCommand(final String token, final String clientType, 
			final String appVersion, final String osVersion, final String deviceId, 
			final String key, final String apName, final String apVersion,
			final String centerCode, final String mailIds) {
		if(centerCode == null && mailIds == null) {
         throw new IllegalArgumentException("cat and sns must have one value");
      } else if(centerCode != null && mailIds != null) {
         throw new IllegalArgumentException("cat and sns can not both have values");
      }
       return "FUN=DELMAIL;" +
             "ID=" + token + ";" + 
             "ORG=" + clientType + ";" + 
             "PID=" + appVersion + "" + 
             osVersion + "" + 
             deviceId + "" + 
             key + ";" + 
             "APNAME=" + apName + ";" + 
             "APVER=" + apVersion + "" + 
             (centerCode == null? "" : centerCode) + "" + 
             (mailIds == null? "" : mailIds) + "" + 
             PhoneStore.getPhoneNumber() + ";" + 
             commonParams();
	}
   
	public String buildFileQuery(final String namePart, final String readFlag, final String dir, final String extension, final String appVersion) {
		return "FUN=GETFILE;" +
                "" + (namePart == null? "" : namePart) + ";" + 
                "" + (readFlag == null? "00000000000000" : readFlag) + ";" + 
                "DIR=" + (dir == null? "" : dir) + ";" + 
                "" + (extension == null? "" : extension) + ";" + 
                "PID=" + appVersion + ";" + 
                "ORG=" + CommonInfo.clientType + ";";
	}
   
	public String buildMailDeleteUrl(final String centerNo, final String actNos, final String phone) {

       StringBuilder sb = new StringBuilder();
       sb.append("BAdel?");
       sb.append("uid=");
       sb.append(CommonInfo.token);
       sb.append("");
       sb.append(phone);
       sb.append("&msgids=");
       sb.append(actNos);
       if(!centerNo.isEmpty()) {
          sb.append("");
          sb.append(centerNo);
       }
       return sb.toString();
	}
   
	public String buildPair(final String lastTime, final String marketType) {
       return "" + 
             "" + lastTime + ";" + 
             "" + marketType + ";" + 
             commonParams();
	}
   
	public String buildNotifyParams(final String code, final String keyword, final String pid) {
		StringBuilder sb = new StringBuilder();
       sb.append("");
       
       if(code != null) {
          sb.append("");
          sb.append(code);
          sb.append(";");
       } else if(keyword != null) {
          sb.append("");
          sb.append(keyword);
          sb.append(";");
       }
		sb.append("PID=");
		sb.append(pid);
		sb.append(";");
		sb.append("");
		sb.append(CommonInfo.token);
		sb.append(";");
		sb.append("ORG=");
		sb.append(CommonInfo.clientType);
		sb.append(";");
      sb.append("");
		sb.append(CommonInfo.buildKey());
		sb.append(";");
		return sb.toString();
	}

    public String textOf(String value) {
        return "" + value;
	}
   
   /**
    * Construct a warrant query.
    */
	public String buildWarrantQuery(final WarrantParameter wParam) {
       return "" +
             "" + (wParam.getSecurities() == null? "" : wParam.getSecurities()) + ";" +
             "Stock=" + (wParam.getQueryStockName() == null? "" : wParam.getQueryStockName()) + "" + 
             (wParam.getProductMarketType() != null? wParam.getProductMarketType() : "") + ";" +
             "type=" + (wParam.getType() < 0? 0 : wParam.getType()) + ";" + 
             "side=" + (wParam.getSide() < 0? 0 : wParam.getSide()) + ";" + 
             "days=" + (wParam.getDays() < 0? 0 : wParam.getDays()) + ";" + 
             "lever=" + (wParam.getLeverage() < 0? 0 : wParam.getLeverage()) + ";" + 
             "ratio=" + (wParam.getRatio() < 0? 0 : wParam.getRatio()) + ";" + 
             "PAGE=" + (wParam.getPage() > 0? wParam.getPage() : 0) + "" + 
             (wParam.getPCNT() <= 0? 50 : wParam.getPCNT()) + ";" +
             commonParams();
	}
	
	public String buildMailQuery(final String appVersion, final String centerCode, final String page, final String pageSize, final String setting) {
       return "FUN=GETMAIL;" +
             "ID=" + CommonInfo.token + ";" + 
             "ORG=" + CommonInfo.clientType + ";" + 
             "PID=" + appVersion + ";" + 
             "OS=" + "Android " + Build.VERSION.RELEASE.replaceAll(";", "@") + "" + setting + "" + 
             CommonInfo.buildKey() + ";" + "APNAME=" + CommonInfo.getRegion() + ";" +
             "APVER=" + CommonInfo.getScreenWidth() + "" + centerCode + ";" + 
             "PAGE=" + page + "" + pageSize + "" + 
             PhoneStore.getPhoneNumber() + ";";
	}
	
	public String buildMailReadStatus(final String token, final String clientType, final String appVersion, final String osVersion, final String deviceId, final String key, final String appName, final String serverUrl, final String readFlag) {
		return "FUN=SETMAILRD;" +
             "ID=" + token + ";" + 
             "ORG=" + clientType + ";" + 
             "PID=" + appVersion + ";" + 
             "OS=" + "Android " + osVersion + "" + deviceId + "" + key + ";" + 
             "APNAME=" + appName + ";" + 
             "APVER=" + serverUrl + "" + readFlag + "" + 
             PhoneStore.getPhoneNumber() + ";" + 
             commonParams();
	}
	
	public String buildMailDcQuery(final String uniqueId, final String actionType,final String serialNumber) {
		return "FUN=GETMAILDC;" +
             "ID=" + CommonInfo.token + ";" + 
             "PID=" + uniqueId + ";" + 
             "ORG=" + CommonInfo.clientType + "" + actionType + "" + serialNumber + "" + 
             PhoneStore.getPhoneNumber() + ";";
	}
   
	public String buildSetAlerts(final String code, final String appVersion, final String conditions, final String name) {
       return this.buildSetAlertsCommand(code, "NO_DEL", appVersion, conditions, name);
	}

	public String buildSerialNoQuery(final String serialNo, final String extra) {
		return "BAsno?uid=" + CommonInfo.token + "&SerialNo=" + serialNo;
	}
	
	public String buildSetAlertsCommand(final String code, final String deleteId, final String appVersion, final String conditions, final String name) {
		StringBuilder sb = new StringBuilder();
       sb.append("FUN=SETALERTS;");
       sb.append("");
       sb.append(CommonInfo.token);
       sb.append(";");
       if(!deleteId.equals("NO_DEL")) {
          sb.append("DELID=");
          sb.append(deleteId);
          sb.append(";");
       }
       sb.append("ORG=").append(CommonInfo.clientType).append(";");
       sb.append("");
       sb.append(code);
		sb.append(";");
		sb.append("PID=");
		sb.append(appVersion == null? "" : appVersion);
		sb.append(";");
		sb.append("");
		sb.append(conditions);
		sb.append(";");
		sb.append("SNAME=");
		sb.append(name);
		sb.append(";");
      sb.append("");
      sb.append(PhoneStore.getPhoneNumber());
      sb.append(";");
		return sb.toString();
	}

	public String buildMessageQuery(final String centerNo, final String page, final String pageSize, final String msgText) {
		return "BAmsg?" +
             "uid=" + CommonInfo.token + "" + DeviceConfig.setting11 + "" + centerNo + "&Page=" + page + "" + pageSize;
	}

	public String buildSetAlertsWithDel(final String code, final String appVersion, final String conditions, final String name, final String scale, final String denominator) {
		return this.buildSetAlertsFull(code, "NO_DEL", appVersion, conditions, name, scale, denominator);
	}
	
	public String buildSetAlertsFull(final String code, final String deleteId, final String appVersion, final String conditions, final String name, final String scale, final String denominator) {
		StringBuilder sb = new StringBuilder();
       sb.append("FUN=SETALERTS;");
       sb.append("");
       sb.append(CommonInfo.token);
       sb.append(";");
       if(!deleteId.equals("NO_DEL")) {
          sb.append("DELID=");
          sb.append(deleteId);
          sb.append(";");
       }
       sb.append("ORG=");
		sb.append(CommonInfo.clientType);
		sb.append(";");
      sb.append("");
		sb.append(code);
		sb.append(";");
		sb.append("PID=");
		sb.append(appVersion == null? "" : appVersion);
		sb.append(";");
		sb.append("");
		sb.append(conditions);
		sb.append(";");
		if(!denominator.equals("") && !denominator.equals("1")) {
         sb.append("");
         sb.append(denominator);
			sb.append(";");
		} else {
         sb.append("");
		}
		if(!scale.equals("") && !scale.equals("1")) {
         sb.append("");
			sb.append(scale);
			sb.append(";");
		} else {
         sb.append("");
		}
		sb.append("SNAME=");
		sb.append(name);
		sb.append(";");
      sb.append("");
      sb.append(PhoneStore.getPhoneNumber());
      sb.append(";");
		return sb.toString();
	}

    public String buildStockQuery(final String message) {
        if (CommonInfo.isVip()) {
            return QuoteUrl.buildPushUrlWithExtraFields(message, "01234abcdefghijklmnopqrxsytCDEFGHIKLMWRSTUV");
        }
           
          return "FUN=GETSTK;S=" + message + "" + 
                 "" + (CommonInfo.hkStockMode.equals("0")? "" : CommonInfo.hkStockMode) + ";" + 
                 "" + commonParams();
	}
	
	public String buildCaSet(final String stockCode, final String terms, final String phone) {
       return "CAset?" +
             "sid=PUSHALERT&stk=" + stockCode + "&uid=" + CommonInfo.token + "&terms=" + terms;
	}
   
	public String buildPushApplySet(final String stockCode, final ColumnIds columnIds) {
		StringBuilder tmp = new StringBuilder();
       SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
       df.format(new Date());
 
      for(int i = 0; i < columnIds.columnType; ++i) {
         if(!ColumnIds.keys[i].equals(FunctionIds.excludedId)) {
            tmp.append(ColumnIds.keys[i]);
            tmp.append("_");
            tmp.append(columnIds.columns.get(i).name);
            tmp.append("_");
            tmp.append(columnIds.columns.get(i).name.replace("/", "-"));
            tmp.append("_");
            tmp.append(columnIds.extras.getBoolean(ColumnIds.keys[i]) ? "1" : "0");
            tmp.append(",");
         }
      }

		String cmd = tmp.length() == 0 ? "" : tmp.toString().substring(0, tmp.toString().length() - 1);
      if(CommonInfo.isVip()) {
          return "FUN=GFQS;UTF8=Y;QS=SpPushApplySet;sid=PUSHALERT;"
                + "UserID=" + CommonInfo.token + "" + stockCode + ";terms=" + cmd + ";staff=TESTSYSTEM";
      }
      
		if (!CommonInfo.appVersion.equals("") && !CommonInfo.appVersion.equals("") && !CommonInfo.appVersion.equals("")) {
			return "FUN=GFQS;UTF8=Y;QS=SpPushApplySet;sid=PUSHALERT;"
                + "UserID=" + CommonInfo.nickname + "" + stockCode + ";terms=" + cmd + ";staff=TESTSYSTEM";
		}

		return "" + CommonInfo.appPlatform + "" + stockCode + ";terms=" + cmd + ";staff=TESTSYSTEM";
	}
	
	public String withQuery(String prefix) {
		return prefix + "?";
	}
	
	public String buildSetGroupStocks(final Context context, final String appVersion, final String gsn, final String groupStocks, final String deletedStocks) {
       return "FUN=SETGSTKS;" +
             "PID=" + appVersion + "" + CommonInfo.token + ";" + 
             "ORG=" + CommonInfo.clientType + "" + DeviceConfig.setting11 + "" + gsn + "" + 
             groupStocks + ";" + 
             "DELSTKS=" + deletedStocks + "" + PhoneStore.getPhoneNumber() + ";";
	}
   
	public String buildSectionParams(final String msg, final String easd, final boolean debug, final String namePart, final String stockIndex, final String token, final String query) {
       return "" +
             "" + msg + "" + 
             "" + easd + "" + 
             (debug? "" : "") + ";" + 
             "IDX=" + namePart + ";" + 
             "SEC=" + stockIndex + ";" + 
             "DATE=" + token + ";" + 
             "SECC=" + query + ";" + 
             commonParams();
	}

	public String buildSetPush(final Context context, final String appVersion, final String fcmRegId, final String pushSetting, final String networkType) {
		return "FUN=SETPUSH;" +
             "ID=" + CommonInfo.token + ";" + 
             "ORG=" + CommonInfo.clientType + ";" + 
             "PID=" + appVersion + "" + 
             DeviceConfig.setting11 + "" + Build.VERSION.RELEASE.replaceAll(";", "@") + "" + 
             CommonInfo.buildKey() + ";" + "DTYPE=" + DeviceConfig.deviceModel + "" + 
             networkType + ";" + "APNAME=" + CommonInfo.getRegion() + ";" +  
             "APVER=" + CommonInfo.getScreenWidth() + ";" + 
             "PUSHID=" + (fcmRegId == null? "" : fcmRegId) + ";" + 
             "STATUS=" + pushSetting + "" + PhoneStore.getPhoneNumber() + ";";
	}
	
	public String buildNcexQuery(boolean onlyChinese, final String code, final String marketType, final String token, final String query, final String qar, final String cus) {
       return "FUN=GETNCEX;" +
             "" + "" + "" +
             code + "," +
             "" + marketType + "," +
             "SEC:" + token + "," +
             "DATE:" + query + "," +
             "SECC:" + qar + "," +
             "IDX:" + cus + ";" +
             "FLAG=6A;" +
             commonParams();
	}
	
	public String buildNewsQuery(final String type, final String newsClass, final String count) {
		return "FUN=GETNEWS;" +
             "TYPE=" + type + ";" + 
             "CLASS=" + newsClass + ";" + 
             "COUNT=" + count + "" + commonParams();
	}
	
	public String buildNewsByClass(final String appVersion, final String type, final String newsClass, final String subClass, final String count) {
		return "FUN=GETNEWS;" +
             "ORG=" + CommonInfo.clientType + ";" + 
             "PID=" + appVersion + ";" + "TYPE=" + type + ";" + 
             "CLASS=" + newsClass + ";" + "SUBCLASS=" + subClass + "" + count + ";";
	}

	public String buildWebKeyQuery(final String type, final String title) {
		return "" + type + ";WEB=Y;" + "KEY=" + title + ";" + commonParams();
	}
   
	public String buildOptionQuery(final String code, final int startIndex, final int count, final String month) {
		StringBuilder sb = new StringBuilder();
       sb.append("FUN=GETOPTEX;S=");
       sb.append(code);
       sb.append(";");
       sb.append("");
       sb.append("");
       sb.append("");
       sb.append(startIndex);
       sb.append("");
       sb.append(count);
       sb.append(";");
       sb.append("FLAG=");
       sb.append("");
		sb.append(";");
		if(month.length() > 0) {
         sb.append("");
			sb.append(month);
			sb.append(";");
		}
		sb.append(commonParams());
		return sb.toString();
	}
   
	public String buildOptionQueryDefault(final String code, final int startIndex, final int count, final String month) {
       return this.buildOptionQueryFull(code, startIndex, count, month, false);
	}
	
	public String buildOptionQueryFull(final String code, final int startIndex, final int count, final String month, final boolean key) {
		StringBuilder sb = new StringBuilder();
       sb.append("FUN=GETOPTEX;S=");
       sb.append(code);
       sb.append(";");
       sb.append("");
       sb.append("");
       sb.append("");
       sb.append(startIndex);
       sb.append("");
       sb.append(count);
		sb.append(";");
		sb.append("FLAG=");
		sb.append("");
		sb.append(";");
		if(month.length() > 0) {
         sb.append("");
			sb.append(month);
			sb.append(";");
		}
		sb.append("");
		sb.append(key ? "" : "");
		sb.append(";");
		sb.append(commonParams());
		return sb.toString();
	}
	
	public String buildPhotoQuery(final String namePart, final String readFlag) {
       return "FUN=GETPHOT;" +
             "ID=" + CommonInfo.token + ";" + 
             "PID=" + CommonInfo.appVersion + "" + CommonInfo.buildKey() + ";" + "STKID=" + namePart + ";" + 
             "TYPE=" + readFlag + ";";
	}
   
	public String buildFieldsQuery(final String query, final String caller) {
		StringBuilder sb = new StringBuilder();
       if(CommonInfo.isVip() && (query.equals("POW00") || query.equals(""))) {
          sb.append("");
          sb.append(query);
          sb.append("&fields=");
          sb.append(caller == null ? "" : caller);
       } else {
		   sb.append("");
           sb.append(query);
		   sb.append("&fields=");
		   sb.append(caller == null ? "" : caller);
       }
       
       return sb.toString();
	}
	
	public String buildQueryDefault(final String keyword, final String fields, final int startIndex, final String market) {
       return this.buildQueryWithExpiry(keyword, fields, startIndex, market, "0");
	}
	
	public String buildQueryWithExpiry(final String keyword, final String fields, final int startIndex, final String market, final String cust) {
		return this.buildIndexQuery(keyword, fields, startIndex, market, cust, PluginRegistry.stockService.isFeatureEnabled("enableOptionsContractExpiresOnFri"));
	}
	
	public String buildCaDelete(String stockCodes, String phone) {
		return "CAdel?sid=PUSHALERT&stks=" + stockCodes + "&uid=" + CommonInfo.token;
	}
   
	public String buildIndexQuery(final String keyword, final String fields, final int startIndex, final String market, final String cust, boolean condition) {
       StringBuilder sb = new StringBuilder();
       sb.append("");
       sb.append("IDX=");
       sb.append(startIndex);
       sb.append(";");
       sb.append("COUNT=100;F=");
       sb.append(fields);
       sb.append(";");
       sb.append("UTF8=Y;NAME=");
       sb.append(keyword);
       sb.append(";");
       sb.append("MARKET=");
       sb.append(market);
       sb.append(";");
       sb.append("CUST=");
		sb.append(cust);
		sb.append(";");
		if(condition) {
         sb.append("FLAG=6F;");
      } else {
         sb.append("FLAG=6;");
      }
      sb.append(commonParams());
      return sb.toString();
	}

	public String buildPushApplyList(final String tail, final ArrayList<FunctionIds> ids) {
		StringBuilder sb = new StringBuilder();
      
      int size = ids.size();
       
      for(int i = 0; i < size; ++i) {
         sb.append(ids.get(i).funcName);
         sb.append("_");
         sb.append(ids.get(i).funcUrl);
         sb.append("_");
         sb.append("");
         sb.append("_");
         sb.append(ids.get(i).funcParam);
			sb.append(",");
		}
        
		final String cmd = sb.length() == 0 ? "" : sb.toString().substring(0, sb.toString().length() - 1);
        if (CommonInfo.isVip()) {
            return "FUN=GFQS;UTF8=Y;QS=SpPushApplySet;sid=PUSHALERT;"
                + "UserID=" + CommonInfo.token + "" + tail + ";terms=" + cmd + ";staff=TESTSYSTEM";
        }
        
		if (!CommonInfo.appVersion.equals("") && !CommonInfo.appVersion.equals("") && !CommonInfo.appVersion.equals("")) {
			return "FUN=GFQS;UTF8=Y;QS=SpPushApplySet;sid=PUSHALERT;"
                + "UserID=" + CommonInfo.nickname + "" + tail + ";terms=" + cmd + ";staff=TESTSYSTEM";
		}
        
		return "" + CommonInfo.appPlatform + "" + tail + ";terms=" + cmd + ";staff=TESTSYSTEM";
	}
   
	public String concatTwo(final String queryName, final String stockId) {
		return queryName + "" + stockId;
	}
	
	public String concatThree(String queryName, String stockId, String edno) {
		return queryName + "" + stockId + "" + edno;
	}
	
	public String buildDealerFind(final String msg, final String keyword, final String par, final String side, final String page, final String pageSize) {
		return "AAfind?" +
                "dealer=" + msg + ""+ keyword + "" + par + "&" + 
                "tab=" + side +"&" +
                "page=" + page + "&" + 
                "pagecnts=" + pageSize;
	}
   
   public String buildTypeQuery(final String queryName, final String stockId, final String type) {
       return "" + queryName + "" + stockId + "&type=" + type;
   }
   
	public String buildMatrixQuery(final String query) {
       return "AAmatrix?stk=" + query;
	}
	
	public static String buildAa5TrendQuery(final String query) {
       return "AA5Dtrend?stk=" + query;
	}
	
	public String buildDefaultStockQuery(final String query) {
       return this.buildCommonStockQuery(query, null);
	}
   
	public String copyText(final String msg) {
      return "" + msg;
	}
	
	public String buildCommonStockQuery(final String msg, final String fields) {
      if(CommonInfo.isVip()) {
         return QuoteUrl.buildPushUrlWithExtraFields(msg, fields);
      }
      
       return StockQueryBuilder.buildStockQuery(msg, fields) + commonParams();
	}
   
	public String buildCrossQuery(final String type) {
       return "ADCross?type=" + type;
	}
   
	public String buildStockList(final String[] ids) {
       StringBuilder query = new StringBuilder();
      
      for(String id : ids) {
         query.append(id);
			query.append(",");
		}
        
       return this.buildCommonStockQuery(query.toString(), null);
	}
	
	public String buildDiagQuery(final String tabNumber, final String companyCode) {
       return "ADDiag?type=" + tabNumber + "" + companyCode;
	}
   
	public String buildStockListWithSuffix(final String[] ids, final String fields) {
       StringBuilder query = new StringBuilder();
      for(String id : ids) {
         query.append(id);
			query.append(",");
		}
        
       return this.buildCommonStockQuery(query.toString(), fields);
	}
   
	public String plainText(String msg) {
      return "" + msg;
	}

    public String buildPageQuery(final String code) {

        if (CommonInfo.isVip()) {
            return QuoteUrl.buildQuoteQueryUrl(code);
        }
        return this.buildEncodedQuery(code, 5);
	}

    public String echoText(final String msg) {
        return "" + msg;
	}
   
	public String buildEncodedQuery(String code, int count) {
       if (CommonInfo.isVip()) {
           return QuoteUrl.buildQuoteQueryUrl(code);
       }
      
       return StockQueryBuilder.buildStockQueryWithCount(code, "012345abcdefghijklmnopqrxsytuCDEFGHIKLMWRSTUVX", count) + commonParams();
	}

	public String buildAlertQuery(final String code) {
		return "FUN=GETALERT;" +
                "ID=" + CommonInfo.token + "" + code + ";" + 
                "PID=" + CommonInfo.appVersion + ";" + 
                "SNAME=Y;" +
                "HEAD=Y;" +
                "ORG=" + CommonInfo.clientType + "" + CommonInfo.buildKey() + ";";
	}
	
	public String buildRangeDefault(final String query, final int startIndex, int count) {
       return this.buildRangeQuery(query, null, startIndex, count);
	}
   
	public String buildAlertsQuery(String pid) {
		return "FUN=GETALERTS;" +
             "ORG=" + CommonInfo.clientType + "" + CommonInfo.token + "" + pid + ";" + 
             "PID=" + CommonInfo.appVersion + 
             "" + PhoneStore.getPhoneNumber() + ";";
	}
	
	public String buildRangeQuery(final String query, final String fields, final int startIndex, final int count) {
   
       if (CommonInfo.isVip()) {
           return QuoteUrl.buildListUrl(query, fields, startIndex, count);
       }
       
		StringBuilder sb = new StringBuilder();
	    sb.append("FUN=GETRANGE;");
	    sb.append("");
	    sb.append(query);
		sb.append(";");
		sb.append("");
		sb.append(fields == null? "012345abcdefghijklmnrsopDEGIKLMWRSTU" : fields);
		sb.append(";");
		sb.append("");
		sb.append(String.valueOf(startIndex));
		sb.append(";");
		sb.append("");
		sb.append(String.valueOf(count));
		sb.append(";");
		sb.append("FLAG=");
		sb.append("");
		sb.append(";");
		sb.append(commonParams());
		return sb.toString();
	}
	
	public String buildCaGet(final String stockCode, final String phone) {
       return "CAget?sid=PUSHALERT&uid=" + CommonInfo.token + "" + stockCode;
	}
	
	public String buildQueryWithDefault(final String query, final String edno, final String tab, final String page, final String pageSize) {
       return this.buildPagedQuery(query, edno, tab, page, pageSize, "0");
	}

    public String buildCalcWarrant(final String query, final String edno, final String fun, final String volatility, final String riskFreeRate, final String remainingDays) {
		StringBuilder tmp = new StringBuilder();
       final String s = query == null ? "" : query;
       final String s2 = edno == null ? "" : edno;
       final String s3 = fun == null ? "" : fun;
       final String s4 = volatility == null ? "" : volatility;
       final String s5 = riskFreeRate == null ? "" : riskFreeRate;
       final String s6 = remainingDays == null ? "" : remainingDays;
       return tmp.append("FUN=CALCWRNT;").append("")
               .append(s).append(";").append("")
               .append(s2).append(";").append("")
               .append(s3).append(";").append("")
               .append(s4).append(";").append("")
               .append(s5).append(";").append("")
               .append(s6).append(";").append(commonParams()).toString();
	}
	
	public String buildPagedQuery(final String msg, final String keyword, final String tab, final String page, final String pageSize, final String cust) {
		StringBuilder sb = new StringBuilder();
      final boolean condition = PluginRegistry.stockService.isFeatureEnabled("enableOptionsContractExpiresOnFri");
      
       return sb.append("")
             .append("")
             .append(msg).append("")
             .append(keyword).append(";")
             .append("tab=").append(tab).append(";")
             .append("page=").append(page).append(";")
             .append("pagecnts=").append(pageSize).append(";")
             .append("cust=").append(cust).append("")
             .append(condition ? "1" : "0")
             .toString();

	}
	
	public String buildSystemInfo(final Context context, final String message) {
       return "" +
             "" + DeviceConfig.setting11 + ";" + 
             "" + Integer.toString(Build.VERSION.SDK_INT) + ";" +
             "APNAME=" + CommonInfo.getRegion() + ";" +
             "APVER=" + CommonInfo.getServerUrl() + ";" + 
             "" + (message.equals("") ? "" : message)
             + ";" + "PIDDESC=" + CommonInfo.proxyHost + ";"
             + commonParams();
	}
   
	/** The request for a confirmation code by SMS to the phone number given (mobile authorisation). */
	public String buildPhoneQuery(final Context context, final String phone) {
       return "FUN=PHONEAUTH;" +
             "PHONE=" + phone + ";" +
             "" + DeviceConfig.setting11 + ";" +
             "" + Integer.toString(Build.VERSION.SDK_INT) + ";" +
             commonParams();
	}

	public String concatPair(String queryName, String stockId) {
		return "" + queryName + "" + stockId;
	}
	
	public String buildClientInfo(final Context context, final String message, final String message2, final String message3, final String message4) {
       return "" +  
             "" +  
             CommonInfo.token + ";" +  
             "" + DeviceConfig.setting11 + ";" + 
             "" + Integer.toString(Build.VERSION.SDK_INT) + ";" +  
             "APNAME=" + CommonInfo.getRegion() + ";" +  
             "APVER=" + CommonInfo.getServerUrl() + ";" + 
             "" + (message.equals("") ? "" : message) + ";" + 
             "" + (message2.equals("") ? "" : message2) + ";" + 
             "" + (message3 + ";") +
             "" + message4 + ";" + 
             commonParams();
	}
   
	public String concatTriple(String queryName, String stockId, String edno) {
		return "" + queryName + "" + stockId + "" + edno;
	}
	
	public String buildChartQuery(final String code, final String marketType, final String pid, final String endTime, final String startTime, final String count) {
		StringBuilder sb = new StringBuilder();
       sb.append("FUN=GETCHART;ID=");
       sb.append(code);
       sb.append(";");
       sb.append("");
       sb.append(marketType);
       sb.append(";");
       sb.append("");
       sb.append(pid);
       sb.append(";");
       if(endTime.length() > 0) {
          sb.append("");
          sb.append(endTime);
          sb.append(";");
       }
       if(startTime.length() > 0) {
          sb.append("");
          sb.append(startTime);
          sb.append(";");
       }
       sb.append("COUNT=").append(count).append(";");
		sb.append("FLAG=6;");
		return sb.toString();
	}
	
	public String buildDefaultNewsQuery(final String type, final String newsClass) {
       return this.buildNewsSubclass(type, newsClass, "");
	}
	
	public String buildChart2Query(final String code, final String marketType, final String pid, final String revertFlag, final String offset, final String count) {
       return this.buildChart2Full(code, marketType, pid, revertFlag, offset, count, false);
	}

    public String buildNewsSubclass(final String type, final String newsClass, final String subclass) {
        return "FUN=GETNEWS;TYPE=" + type + ";" + "CLASS=" + newsClass + ";"
                + "SUBCLASS=" + subclass + "" + commonParams();
	}

	public String buildChart2Full(final String code, final String marketType, final String pid, final String revertFlag, final String offset, final String count, final boolean key) {
		return "FUN=GETCHART2;" +
                "T=" + (key? "" : "") + "" +
                "" + revertFlag + ";" +
                "TYPE=" + pid + ";" +
                "ID=" + code + ";" +
                "MARKET=" + marketType + ";" +
                "EDATE=" + offset + ";" +
                "COUNT=" + count + '\u0002' + ";" +
                commonParams();
	}

	/**
	 * Builds the login command and, as side effects, stores the JSON form of
	 * the same parameters and the login URL in {@link CommonInfo}.
	 */
	public String buildLoginUrl(final Context context, final Bundle bundle) {
		StringBuilder data = new StringBuilder();
      
       StringBuilder cmd2 = new StringBuilder("https://quotes.example/stockapi/what.asp?");
       StringBuilder cmd = new StringBuilder();
       cmd.append("FUN=SYSLOGIN;");
       
       if(PluginRegistry.pluginCallbacks != null && PluginRegistry.pluginCallbacks.isOpenTrade()) {
             if(!TextUtils.isEmpty(PluginRegistry.pluginCallbacks.getKeyInBid())
                   && !TextUtils.isEmpty(PluginRegistry.pluginCallbacks.getKeyInAc())) {
                StringBuilder sb = new StringBuilder();
                if(PluginRegistry.pluginCallbacks.getKeyInAc().contains(PluginRegistry.pluginCallbacks.getKeyInBid()) 
                      && PluginRegistry.pluginCallbacks.getKeyInAc().length() < PluginRegistry.pluginCallbacks.getSecuritiesAccountLength()) {
                   sb.append(PluginRegistry.pluginCallbacks.getKeyInBid());
                   int zeros = PluginRegistry.pluginCallbacks.getSecuritiesAccountLength() - PluginRegistry.pluginCallbacks.getKeyInAc().length();
                   
                   for(int i = 0; i < zeros; ++i) {
                      sb.append("0");
                   }
                   
                   sb.append(PluginRegistry.pluginCallbacks.getKeyInAc());
                } else {
                   sb.append(PluginRegistry.pluginCallbacks.getKeyInBid());
                   sb.append(PluginRegistry.pluginCallbacks.getKeyInAc());
                }
                
                data.append("");
                data.append(sb.toString());
                data.append("\",");
                cmd.append("");
                cmd.append(sb.toString());
                cmd.append(";");
                cmd2.append("");
                cmd2.append(sb.toString());
             } else {
                cmd.append("");
                cmd.append(bundle.getString(""));
                cmd.append(";");
                data.append("");
                data.append(bundle.getString(""));
                data.append("\",");
                cmd2.append("");
                cmd2.append(bundle.getString(""));
             }
          } else {
             cmd.append("");
             cmd.append(bundle.getString(""));
             cmd.append(";");
             data.append("");
             data.append(bundle.getString(""));
             data.append("\",");
             cmd2.append("");
             cmd2.append(bundle.getString(""));
          }
      
       	  if(CommonInfo.appVersion.equals("")) {
            if(CarrierSession.isTeleEnabled()) {
					cmd.append("");
					cmd.append(CommonInfo.token);
               cmd.append("");
				}else{
					cmd.append("");
					cmd.append(CommonInfo.token);
               cmd.append("");
				}
			} else {  
            cmd.append("");
				cmd.append(CommonInfo.token);
            cmd.append(";");
			}
      
            final String deviceModel = DeviceConfig.deviceModel;
            final int sdkInt = Build.VERSION.SDK_INT;
            cmd.append("PID=").append(CommonInfo.appVersion).append(";")
                    .append("ORG=").append(CommonInfo.clientType).append(";").append("DTYPE=")
                    .append(deviceModel).append(";")
                    .append("").append("").append(DeviceConfig.setting11).append(";")
                    .append("").append(Integer.toString(sdkInt))
                    .append(";")
                    .append("").append(CommonInfo.buildKey()).append(";")
                    .append("").append(NetworkManager.getInstance().getServerAddress("TWQuery", true))
                    .append(";");
            data.append("").append(CommonInfo.token).append("\",")
                    .append("\"PID\":\"").append(CommonInfo.appVersion).append("\",");
            cmd2.append("").append(CommonInfo.token).append("&PID=").append(CommonInfo.appVersion);
            data.append("\"ORG\":\"").append(CommonInfo.clientType).append("\",")
                    .append("\"DTYPE\":\"").append(deviceModel).append("\",")
                    .append("").append(DeviceConfig.setting11).append("\",")
                    .append("").append(Integer.toString(sdkInt)).append("\",")
                    .append("").append(CommonInfo.buildKey()).append("\",")
                    .append("").append(NetworkManager.getInstance().getServerAddress("TWQuery", true)).append("\",");
            cmd2.append("&ORG=").append(CommonInfo.clientType)
                    .append("&DTYPE=").append(deviceModel)
                    .append("").append(DeviceConfig.setting11)
                    .append("").append(Integer.toString(sdkInt))
                    .append("").append(CommonInfo.buildKey())
                    .append("").append(NetworkManager.getInstance().getServerAddress("TWQuery", true));
            cmd.append("").append(PhoneStore.getPhoneNumber()).append(";");
            data.append("").append(PhoneStore.getPhoneNumber()).append("\",");
            final String carrier = CarrierSession.getCarrierName();
			cmd.append("CTYPE=").append(carrier).append(";");
            data.append("\"CTYPE\":\"").append(carrier).append("\",");
            cmd2.append("&CTYPE=").append(carrier);
            cmd.append("").append(bundle.getString("NETWORK_TYPE_NAME"))
                    .append(";")
                    .append("").append(bundle.getString("")).append(";");
            data.append("").append(bundle.getString("NETWORK_TYPE_NAME")).append("\",");
            cmd2.append("").append(bundle.getString("NETWORK_TYPE_NAME"));
            cmd.append("ORIGIN=")
                    .append(bundle.getString("ORIGIN") == null ? "" : bundle.getString("ORIGIN")).append(";")
                    .append("").append(bundle.getString("") == null ? "" : bundle.getString(""))
                    .append(";");
            cmd2.append("&ORIGIN=").append(bundle.getString("ORIGIN") != null ? bundle.getString("ORIGIN") : "");
            cmd.append("PARAM=M:").append(CommonInfo.stockIndex).append(";");
            data.append("\"PARAM\":\"M:").append(CommonInfo.stockIndex).append("\",");
            cmd2.append("&PARAM=").append(CommonInfo.stockIndex);
            final String view = CommonInfo.osVersion;
            cmd.append("VIEW=").append(view).append(";");
        
         CommonInfo.exchangeName = data.append("").append(bundle.getString("")).append("\",")
                .append("\"VIEW\":\"").append(view).append("\"}").toString();
         
         CommonInfo.loginUrl = cmd2.append("&START_T=").append(CommonInfo.clientVersion).toString();
		return cmd.toString();
	}
   
	public String buildTypeUrl(final String code, final String type, final String revertFlag, final String offset, final String count, final boolean debug3) {
       if(count == null || count.length() == 0 || count.equals("0")) {
          return "" + code + "&type=" + type + "" + (!revertFlag.equals("") ? 1 : 0) + "" + offset;
		}
		return "" + code + "&type=" + type + "" + (!revertFlag.equals("") ? 1 : 0) + "" + count;
	}
	
	public String buildTradeDetail(final String stockId, final String type, final String dataDate, final String dataType, final String code, final String utf8) {
       return "FUN=GETTD;" +
             "STOCKID=" + stockId + ";" +
             "TYPE=" + type + ";" +
             "DATADATE=" + dataDate + ";" +
             "DATATYPE=" + dataType + ";" +
             "CODE=" + code + ";" +
             "UTF8=" + utf8 + ";" +
             commonParams();
    }

	public String buildLoginCommand(final Context context, final Bundle bundle) {
         StringBuilder tmp = new StringBuilder();
       tmp.append("FUN=SYSLOGIN;");
      
       if(PluginRegistry.pluginCallbacks != null && PluginRegistry.pluginCallbacks.isOpenTrade()) {
             if(PluginRegistry.pluginCallbacks.getKeyInBid() != null && !TextUtils.isEmpty(PluginRegistry.pluginCallbacks.getKeyInBid())
                   && PluginRegistry.pluginCallbacks.getKeyInAc() != null && !TextUtils.isEmpty(PluginRegistry.pluginCallbacks.getKeyInAc())) {
                StringBuilder userSb = new StringBuilder();
                if(PluginRegistry.pluginCallbacks.getKeyInAc().contains(PluginRegistry.pluginCallbacks.getKeyInBid()) 
                      && PluginRegistry.pluginCallbacks.getKeyInAc().length() < PluginRegistry.pluginCallbacks.getSecuritiesAccountLength()) {
                   
                   userSb.append(PluginRegistry.pluginCallbacks.getKeyInBid());
                   int zeros = PluginRegistry.pluginCallbacks.getSecuritiesAccountLength() - PluginRegistry.pluginCallbacks.getKeyInAc().length();
                   
                   for(int i = 0; i < zeros; ++i) {
                      userSb.append("0");
                   }
                   
                   userSb.append(PluginRegistry.pluginCallbacks.getKeyInAc());
                } else {
                   userSb.append(PluginRegistry.pluginCallbacks.getKeyInBid());
                   userSb.append(PluginRegistry.pluginCallbacks.getKeyInAc());
                }
                tmp.append("");
                tmp.append(userSb.toString());
                tmp.append(";");
             } else {
                tmp.append("");
                tmp.append(bundle.getString(""));
                tmp.append(";");
             }
          } else {
             tmp.append("");
             tmp.append(bundle.getString(""));
             tmp.append(";");
          }
		if (CommonInfo.appVersion.equals("") || CommonInfo.appVersion.equals("")) {
            if(CarrierSession.isTeleEnabled()){
				tmp.append("");
				tmp.append(CommonInfo.token);
            tmp.append("");
			}else{
				tmp.append("");
				tmp.append(CommonInfo.token);
				tmp.append("");
			 }
		} else if (!CommonInfo.appVersion.equals("") && !CommonInfo.appVersion.equals("") && !CommonInfo.appVersion.equals("")) {
				tmp.append("");
				tmp.append(CommonInfo.token);
            tmp.append(";");
		}
      
		if (CommonInfo.appVersion.equals("") && bundle.containsKey("TPID")) {
			tmp.append("PID=");
			tmp.append(CommonInfo.appVersion);
			tmp.append("_");
			tmp.append(bundle.getString("TPID"));
			tmp.append(";");
		} else {
			tmp.append("PID=");
			tmp.append(CommonInfo.appVersion);
			tmp.append(";");
		}

        StringBuilder sb = new StringBuilder();
        sb.append("ORG=").append(CommonInfo.clientType).append(";").append("DTYPE=")
                .append(DeviceConfig.deviceModel).append(";")
                .append("").append("").append(DeviceConfig.setting11).append(";")
                .append("").append(Integer.toString(Build.VERSION.SDK_INT)).append(";")
                .append("").append(CommonInfo.buildKey()).append(";").append("")
                .append(NetworkManager.getInstance().getServerAddress("TWQuery", true))
                .append(";").append("").append(PhoneStore.getPhoneNumber()).append(";");
        tmp.append(sb.toString());
        tmp.append("CTYPE=").append(CarrierSession.getCarrierName()).append(";")
                .append("").append(bundle.getString("NETWORK_TYPE_NAME")).append(";")
                .append("").append(bundle.getString("")).append(";").append("ORIGIN=")
                .append(bundle.getString("ORIGIN") == null ? "" : bundle.getString("ORIGIN"))
                .append(";")
                .append("").append(bundle.getString("") == null ? "" : bundle.getString(""))
                .append(";").append("PARAM=M:").append(CommonInfo.stockIndex).append(";")
                .append("VIEW=").append(CommonInfo.osVersion).append(";");
		return tmp.toString();
		
	}
   
	public String buildTsQuery(final String code, final String kind, final String frequency, final String start, final String end) {
       return "FUN=GETTS;" +
             "ORG=" + CommonInfo.clientType + "" + code + ";" + 
             "KIND=" + kind + ";" + 
             "TYPE=" + frequency + "" + start + "" + 
             end + ";" + 
             commonParams();
	}

	public String buildDealsQuery(String code, String marketType, String sortKey) {
       return "FUN=GETDEALSD;" +
             "ID=" + code + "" + marketType + ";" +
             "COUNT=9999;" +
             "ORDER=" + sortKey + ";" +
             "FLAG=6;" +
             commonParams() + ";";
	}
	
	/**
	 * The dot chart's form: the minute bars of one item from slot index on, with the markers and
	 * count of the previous reply (empty for a first load), asked like buildNcexQuery.
	 */
	public String buildTickQuery(final String code, final String marketType, boolean onlyChinese, final String index, final String ad3, final String ad5, final String count) {
		return this.buildNcexQuery(onlyChinese, code, marketType, index, ad3, ad5, count);
	}
	
	public String buildTickQuery(final String command, final String marketType, final String code, final int firstIndex, final int count) {
       StringBuilder sb = new StringBuilder();
       sb.append("FUN=");
       sb.append(command);
       sb.append(";");
       sb.append("ID=");
       sb.append(code);
       sb.append(";");
       sb.append("MARKET=");
       sb.append(marketType);
       sb.append(";");
       sb.append("IDX=");
       sb.append(firstIndex);
       sb.append(";");
       sb.append("COUNT=");
       sb.append(count + 1);
       sb.append(";");
       sb.append("SEC=Y;IO=Y;");
       sb.append("PID=");
       sb.append(CommonInfo.appVersion);
       sb.append(";");
      sb.append("ORG=");
      sb.append(CommonInfo.clientType);
      sb.append(";");
      sb.append("");
		sb.append(CommonInfo.buildKey());
      sb.append(";");
      
      if(command.equals("GETTICK")) {
         sb.append("FLAG=6;");
      }
      
		if (command.equals("GETETICK")) {
			sb.append("MODE=1;");
		}
		return sb.toString();
	}
	
	public String appendOrder(String code, String order) {
		return "" + code + "&ordr=" + order;
	}
	
	public String appendEdno(String code, int count, int edno) {
		return "" + code + "" + count + "&edno=" + edno;
	}
	
	public String buildStockTpidQuery(final String code) {
       if(CommonInfo.isVip()) {
          return QuoteUrl.buildPushUrlWithExtraFields(code, "01234abcdefghijklmnopqrxsytCDEFGHIKLMWRSTUV");
       }
       
       return "FUN=GETSTK;S=" + code + "" + 
             "" + (CommonInfo.hkStockMode.equals("0")? "" : CommonInfo.hkStockMode) + ";" +
             "TPID=" + CommonInfo.appVersion + ";" +
             "FLAG=6;" +
             commonParams();
	}
	
	public String buildWarrantHedge(final String stockCode, final String strategyType, final String fun, final String uid, final String holdingQuantity, final String maxPage, final String page) {
		return "FUN=WRNTHEDGE;" +
             "stock=" + stockCode + ";" + 
             "type=" + strategyType + ";" + 
             "days=" + fun + "" + uid + ";" + 
             "hold=" + holdingQuantity + ";" + 
             "PAGE=" + page + "" + maxPage + ";" +
				commonParams();
	}
   
	public String buildEmpty() {
       return "";
	}
	
	public String buildWarrantInfo(final String warrantCode) {
		StringBuilder sb = new StringBuilder();
       String getmsg = warrantCode == null? "" : warrantCode;
       sb.append("FUN=WRNTINFO;");
       sb.append("");
       sb.append(getmsg);
       sb.append(";");
		sb.append(commonParams());
		return sb.toString();
	}
}
