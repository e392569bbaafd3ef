package app.finance;
import com.drateto.variable.object.nativeafter.ADJornal;
import com.drateto.variable.object.nativeafter.ADJornalItem;
import com.drateto.variable.object.nativeafter.NativeBalanceSheet;
import com.drateto.variable.object.nativeafter.NativeInvestInfo;
import com.drateto.variable.object.nativeafter.NativeInvestInfoItem;
import com.drateto.variable.object.nativeafter.NativeProfitLoss;
import com.drateto.variable.object.nativeafter.NativeProfitLossItem;
import com.drateto.variable.object.nativeafter.PMPortfolio;
import com.drateto.variable.object.nativeafter.PMPortfolioItem;
import com.drateto.variable.object.nativeafter.PMPortfolio_List;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuoteParser {

	//********** start ProfitAnalysis(成長分析) **********

	/**獲利能力分析 parsing**/
	public static NativeProfitLoss parseProfitLoss3(String str)
	{
		NativeProfitLoss vobjReturnProfitLoss = null;
		try {
			vobjReturnProfitLoss = new NativeProfitLoss();
			JSONObject vobjResult = new JSONObject(str);
			JSONObject vobjRoot = vobjResult.getJSONObject("root");
			JSONArray vobjArray = null;
			int i, vintlength;
			
			//錯誤訊息
			if(vobjRoot.has("rc")) {
				// Any "rc" other than "000" makes the method return null; a response with no "rc"
				// at all is treated as success.
				if(!"000".equals(vobjRoot.getString("rc")))
					return null;
			}
			// All four lists exist before "item" is checked, so a caller never sees a null list on
			// a non-null result.
			vobjReturnProfitLoss.pic_unit_q = new ArrayList<NativeProfitLossItem>();
			vobjReturnProfitLoss.pic_total = new ArrayList<NativeProfitLossItem>();
			// The list_* lists are created here but only the pic_* lists are filled by this
			// method.
			vobjReturnProfitLoss.list_unit_q = new ArrayList<NativeProfitLossItem>();
			vobjReturnProfitLoss.list_total = new ArrayList<NativeProfitLossItem>();
			if(vobjRoot.has("item")) {
				vobjArray = vobjRoot.getJSONArray("item");
			}
			else
				vobjArray = null;
			
			// A missing "item" array returns null, while an empty array returns an object with
			// empty lists.
			if(vobjArray == null) {
				return null;
			}
			vintlength = vobjArray.length();
			
			for(i = 0; i < vintlength; i++) {
				NativeProfitLossItem vobjItem = new NativeProfitLossItem();
				// Columns "a", "b" and "c" map to data[0..2] in that order; an absent column
				// becomes "-".
				vobjItem.data = new String[3];
				
				if(((JSONObject)vobjArray.get(i)).has("yq")) {
					vobjItem.quarter = ((JSONObject)vobjArray.get(i)).getString("yq").trim();
				}
				else
					vobjItem.quarter = "-";
			
				if(((JSONObject)vobjArray.get(i)).has("a")) {
					vobjItem.data[0] = ((JSONObject)vobjArray.get(i)).getString("a").trim();
				}
				else
					vobjItem.data[0] = "-";
				
				if(((JSONObject)vobjArray.get(i)).has("b")) {
					vobjItem.data[1] = ((JSONObject)vobjArray.get(i)).getString("b").trim();
				}
				else
					vobjItem.data[1] = "-";
				
				if(((JSONObject)vobjArray.get(i)).has("c")) {
					vobjItem.data[2] = ((JSONObject)vobjArray.get(i)).getString("c").trim();
				}
				else
					vobjItem.data[2] = "-";
				
				// A row with "t" equal to "A" goes to the per-quarter list and any other "t" goes
				// to the total list. A row without "t" is parsed but added to neither list.
				if(((JSONObject)vobjArray.get(i)).has("t")) {
					if("A".equals(((JSONObject)vobjArray.get(i)).getString("t").trim())) {
						vobjReturnProfitLoss.pic_unit_q.add(vobjItem);
					}
					else
						vobjReturnProfitLoss.pic_total.add(vobjItem);
				}
			}		

		} catch (JSONException e) {
			// On a JSONException the partly filled object is dropped and null is returned.
			e.printStackTrace();
			vobjReturnProfitLoss = null;
		}
		return vobjReturnProfitLoss;
	}
	
	/**資產負債分析 parsing**/
	public static NativeBalanceSheet parseBalanceSheet(String str)
	{
		NativeBalanceSheet vobjReturnBalanceSheet = null;
		try {
			vobjReturnBalanceSheet = new NativeBalanceSheet();
			JSONObject vobjResult = new JSONObject(str);
			JSONObject vobjRoot = vobjResult.getJSONObject("root");
			JSONArray vobjArray = null;
			int i, vintlength;
			
			//錯誤訊息
			if(vobjRoot.has("rc")) {
				// Same rule as the profit parser: a non-"000" rc gives null and a missing rc is
				// accepted.
				if(!"000".equals(vobjRoot.getString("rc")))
					return null;
			}
			vobjReturnBalanceSheet.pic_unit_q = new ArrayList<NativeProfitLossItem>();
			vobjReturnBalanceSheet.pic_total = new ArrayList<NativeProfitLossItem>();
			vobjReturnBalanceSheet.list_unit_q = new ArrayList<NativeProfitLossItem>();
			vobjReturnBalanceSheet.list_total = new ArrayList<NativeProfitLossItem>();
			vobjReturnBalanceSheet.rate_unit_q = new ArrayList<NativeProfitLossItem>();
			vobjReturnBalanceSheet.rate_total = new ArrayList<NativeProfitLossItem>();
			if(vobjRoot.has("item")) {
				vobjArray = vobjRoot.getJSONArray("item");
			}
			else
				vobjArray = null;
			
			if(vobjArray == null) {
				return null;
			}
			vintlength = vobjArray.length();
			
			for(i = 0; i < vintlength; i++) {
				NativeProfitLossItem vobjItem = new NativeProfitLossItem();
				NativeProfitLossItem vobjRateItem = new NativeProfitLossItem();
				NativeProfitLossItem vobjListItem = new NativeProfitLossItem();
				// Each row is split three ways: "a"–"e" go to vobjItem, "f"–"i" go to
				// vobjRateItem, and "j"–"k" go to vobjListItem. Each array is sized to its own
				// column count.
				vobjItem.data = new String[5];
				vobjItem.dataUnitStr = new String[5];
				vobjRateItem.data = new String[4];
				vobjRateItem.dataUnitStr = new String[4];
				vobjListItem.data = new String[2];
				vobjListItem.dataUnitStr = new String[2];
				
				
				// When "yq" is missing, only vobjItem gets "-". The quarter of the rate and list
				// items stays null.
				if(((JSONObject)vobjArray.get(i)).has("yq")) {
					vobjItem.quarter = ((JSONObject)vobjArray.get(i)).optString("yq", "-").trim();
					vobjRateItem.quarter = ((JSONObject)vobjArray.get(i)).optString("yq", "-").trim();
					vobjListItem.quarter = ((JSONObject)vobjArray.get(i)).optString("yq", "-").trim();
				}
				else
					vobjItem.quarter = "-";
				
				// Only columns "a"–"d" carry a "%" unit. Every other column, and every absent
				// column, gets an empty unit string.
				if(((JSONObject)vobjArray.get(i)).has("a")) {
					vobjItem.data[0] = ((JSONObject)vobjArray.get(i)).optString("a").trim();
					vobjItem.dataUnitStr[0] = "%";
				}
				else{
					vobjItem.data[0] = "-";
					vobjItem.dataUnitStr[0] = "";
				}
				
				if(((JSONObject)vobjArray.get(i)).has("b")) {
					vobjItem.data[1] = ((JSONObject)vobjArray.get(i)).optString("b").trim();
					vobjItem.dataUnitStr[1] = "%";
				}
				else{
					vobjItem.data[1] = "-";
					vobjItem.dataUnitStr[1] = "";
				}
				
				if(((JSONObject)vobjArray.get(i)).has("c")) {
					vobjItem.data[2] = ((JSONObject)vobjArray.get(i)).optString("c").trim();
					vobjItem.dataUnitStr[2] = "%";
				}
				else{
					vobjItem.data[2] = "-";
					vobjItem.dataUnitStr[2] = "";
				}
				
				if(((JSONObject)vobjArray.get(i)).has("d")) {
					vobjItem.data[3] = ((JSONObject)vobjArray.get(i)).optString("d").trim();
					vobjItem.dataUnitStr[3] = "%";
				}
				else{
					vobjItem.data[3] = "-";
					vobjItem.dataUnitStr[3] = "";
				}
				
				if(((JSONObject)vobjArray.get(i)).has("e")) {
					vobjItem.data[4] = ((JSONObject)vobjArray.get(i)).optString("e").trim();
					vobjItem.dataUnitStr[4] = "";
				}
				else{
					vobjItem.data[4] = "-";
					vobjItem.dataUnitStr[4] = "";
				}
				
				if(((JSONObject)vobjArray.get(i)).has("f")) {
					vobjRateItem.data[0] = ((JSONObject)vobjArray.get(i)).optString("f").trim();
					vobjRateItem.dataUnitStr[0] = "";
				}
				else{
					vobjRateItem.data[0] = "-";
					vobjRateItem.dataUnitStr[0] = "";
				}
				
				if(((JSONObject)vobjArray.get(i)).has("g")) {
					vobjRateItem.data[1] = ((JSONObject)vobjArray.get(i)).optString("g").trim();
					vobjRateItem.dataUnitStr[1] = "";
				}
				else{
					vobjRateItem.data[1] = "-";
					vobjRateItem.dataUnitStr[1] = "";
				}
				
				if(((JSONObject)vobjArray.get(i)).has("h")) {
					vobjRateItem.data[2] = ((JSONObject)vobjArray.get(i)).optString("h").trim();
					vobjRateItem.dataUnitStr[2] = "";
				}
				else{
					vobjRateItem.data[2] = "-";
					vobjRateItem.dataUnitStr[2] = "";
				}
				
				if(((JSONObject)vobjArray.get(i)).has("i")) {
					vobjRateItem.data[3] = ((JSONObject)vobjArray.get(i)).optString("i").trim();
					vobjRateItem.dataUnitStr[3] = "";
				}
				else{
					vobjRateItem.data[3] = "-";
					vobjRateItem.dataUnitStr[3] = "";
				}
				
				if(((JSONObject)vobjArray.get(i)).has("j")) {
					vobjListItem.data[0] = ((JSONObject)vobjArray.get(i)).optString("j").trim();
					vobjListItem.dataUnitStr[0] = "";
				}
				else{
					vobjListItem.data[0] = "-";
					vobjListItem.dataUnitStr[0] = "";
				}
				
				if(((JSONObject)vobjArray.get(i)).has("k")) {
					vobjListItem.data[1] = ((JSONObject)vobjArray.get(i)).optString("k").trim();
					vobjListItem.dataUnitStr[1] = "";
				}
				else{
					vobjListItem.data[1] = "-";
					vobjListItem.dataUnitStr[1] = "";
				}
				
				// All three items of a row go into the lists of the same group together. This
				// keeps index k of pic_*, rate_* and list_* on the same quarter.
				if(((JSONObject)vobjArray.get(i)).has("t")) {
					if("A".equals(((JSONObject)vobjArray.get(i)).optString("t").trim())) {
						vobjReturnBalanceSheet.pic_unit_q.add(vobjItem);
						vobjReturnBalanceSheet.rate_unit_q.add(vobjRateItem);
						vobjReturnBalanceSheet.list_unit_q.add(vobjListItem);
					}
					else{
						vobjReturnBalanceSheet.pic_total.add(vobjItem);
						vobjReturnBalanceSheet.rate_total.add(vobjRateItem);
						vobjReturnBalanceSheet.list_total.add(vobjListItem);
					}
				}
			}
			
			
			
		} catch (JSONException e) {
			e.printStackTrace();
			vobjReturnBalanceSheet = null;
		}
		return vobjReturnBalanceSheet;
	}
	/**投資資訊分析 parsing**/
	public static NativeInvestInfo parseInvestInfo(String str)
	{
		NativeInvestInfo vobjReturnInvestInfo = null;
		try {
			vobjReturnInvestInfo = new NativeInvestInfo();
			JSONObject vobjResult = new JSONObject(str);
			JSONObject vobjRoot = vobjResult.getJSONObject("root");
			JSONArray vobjArray = null;
			int i, vintlength;
			
			//錯誤訊息
			if(vobjRoot.has("rc")) {
				if(!"000".equals(vobjRoot.getString("rc")))
					return null;
			}
			// The date is set only when "yq" is present at the root; otherwise it keeps whatever
			// NativeInvestInfo starts with.
			if(vobjRoot.has("yq")) {
				vobjReturnInvestInfo.date = vobjRoot.getString("yq").trim();
			}
			if(vobjRoot.has("item")) {
				vobjArray = vobjRoot.getJSONArray("item");
			}
			else
				vobjArray = null;
			
			// "item" is checked before the list is created, so a null return and a null item list
			// never come from the same response.
			if(vobjArray == null) {
				return null;
			}
			vobjReturnInvestInfo.item = new ArrayList<NativeInvestInfoItem>();
			vintlength = vobjArray.length();
			
			// Every row yields exactly one entry, in input order, with "-" for any absent field.
			for(i = 0; i < vintlength; i++) {
				NativeInvestInfoItem vobjItem = new NativeInvestInfoItem();
				
				if(((JSONObject)vobjArray.get(i)).has("a")) {
					vobjItem.name = ((JSONObject)vobjArray.get(i)).getString("a").trim();
				}
				else
					vobjItem.name = "-";
			
				if(((JSONObject)vobjArray.get(i)).has("b")) {
					vobjItem.this_invest_money = ((JSONObject)vobjArray.get(i)).getString("b").trim();
				}
				else
					vobjItem.this_invest_money = "-";
				
				if(((JSONObject)vobjArray.get(i)).has("c")) {
					vobjItem.total_invest_money = ((JSONObject)vobjArray.get(i)).getString("c").trim();
				}
				else
					vobjItem.total_invest_money = "-";
				
				if(((JSONObject)vobjArray.get(i)).has("d")) {
					vobjItem.surface_money = ((JSONObject)vobjArray.get(i)).getString("d").trim();
				}
				else
					vobjItem.surface_money = "-";
				
				if(((JSONObject)vobjArray.get(i)).has("e")) {
					vobjItem.stock_value = ((JSONObject)vobjArray.get(i)).getString("e").trim();
				}
				else
					vobjItem.stock_value = "-";
				
				if(((JSONObject)vobjArray.get(i)).has("f")) {
					vobjItem.stock_rate = ((JSONObject)vobjArray.get(i)).getString("f").trim();
				}
				else
					vobjItem.stock_rate = "-";
				
				if(((JSONObject)vobjArray.get(i)).has("g")) {
					vobjItem.evaluation = ((JSONObject)vobjArray.get(i)).getString("g").trim();
				}
				else
					vobjItem.evaluation = "-";
				
				vobjReturnInvestInfo.item.add(vobjItem);
			}
			
			
			
		} catch (JSONException e) {
			e.printStackTrace();
			vobjReturnInvestInfo = null;
		}
		return vobjReturnInvestInfo;
	}
	/**歷次股利分派 parsing**/
	public static ArrayList<ADJornal> parseAdJournal(String str)
	{
		ArrayList<ADJornal> vobjReturnArrayADJornal = null;
		try {
			vobjReturnArrayADJornal = new ArrayList<ADJornal>();
			JSONObject vobjResult = new JSONObject(str);
			JSONObject vobjRoot = vobjResult.getJSONObject("root");
			JSONArray vobjArray = null;
			int i, vintlength;
			
			//錯誤訊息
			if(vobjRoot.has("rc")) {
				if(!"000".equals(vobjRoot.getString("rc")))
					return null;
			}
			if(vobjRoot.has("item")) {
				vobjArray = vobjRoot.getJSONArray("item");
			}
			else
				vobjArray = null;
			
			if(vobjArray == null) {
				return null;
			}
			
			vintlength = vobjArray.length();
			
			for(i = 0; i < vintlength; i++) {
					ADJornal vobjItem = new ADJornal();
					// Each journal entry gets its own list, which holds only the fields present in
					// the row. Its length therefore varies from 0 to 11, and entries follow the
					// fixed order "b" through "l".
					vobjItem.item = new ArrayList<ADJornalItem>();
			
					if(((JSONObject)vobjArray.get(i)).has("t")) {
						vobjItem.event = ((JSONObject)vobjArray.get(i)).getString("t").trim();
					}
					else
						vobjItem.event = "-";
					
					if(((JSONObject)vobjArray.get(i)).has("a")) {
						vobjItem.date = ((JSONObject)vobjArray.get(i)).getString("a").trim();
					}
					else
						vobjItem.date = "-";
					
					if(((JSONObject)vobjArray.get(i)).has("b")) {
						ADJornalItem vobjItemItem = new ADJornalItem();
						vobjItemItem.key = "最後回補日";
						vobjItemItem.content = ((JSONObject)vobjArray.get(i)).getString("b").trim();
						vobjItem.item.add(vobjItemItem);
					}
					if(((JSONObject)vobjArray.get(i)).has("c")) {
						ADJornalItem vobjItemItem = new ADJornalItem();
						vobjItemItem.key = "停止融資";
						vobjItemItem.content = ((JSONObject)vobjArray.get(i)).getString("c").trim();
						vobjItem.item.add(vobjItemItem);
					}
					if(((JSONObject)vobjArray.get(i)).has("d")) {
						ADJornalItem vobjItemItem = new ADJornalItem();
						vobjItemItem.key = "停止融券";
						vobjItemItem.content = ((JSONObject)vobjArray.get(i)).getString("d").trim();
						vobjItem.item.add(vobjItemItem);
					}
					if(((JSONObject)vobjArray.get(i)).has("e")) {
						ADJornalItem vobjItemItem = new ADJornalItem();
						vobjItemItem.key = "最後過戶日";
						vobjItemItem.content = ((JSONObject)vobjArray.get(i)).getString("e").trim();
						vobjItem.item.add(vobjItemItem);
					}
					
					if(((JSONObject)vobjArray.get(i)).has("f")) {
						ADJornalItem vobjItemItem = new ADJornalItem();
						vobjItemItem.key = "停止過戶";
						vobjItemItem.content = ((JSONObject)vobjArray.get(i)).getString("f").trim();
						vobjItem.item.add(vobjItemItem);
					}
					if(((JSONObject)vobjArray.get(i)).has("g")) {
						ADJornalItem vobjItemItem = new ADJornalItem();
						vobjItemItem.key = "現金股利";
						vobjItemItem.content = ((JSONObject)vobjArray.get(i)).getString("g").trim();
						vobjItem.item.add(vobjItemItem);
					}
					if(((JSONObject)vobjArray.get(i)).has("h")) {
						ADJornalItem vobjItemItem = new ADJornalItem();
						vobjItemItem.key = "股利發放日";
						vobjItemItem.content = ((JSONObject)vobjArray.get(i)).getString("h").trim();
						vobjItem.item.add(vobjItemItem);
					}
					if(((JSONObject)vobjArray.get(i)).has("i")) {
						ADJornalItem vobjItemItem = new ADJornalItem();
						vobjItemItem.key = "現增價格";
						vobjItemItem.content = ((JSONObject)vobjArray.get(i)).getString("i").trim();
						vobjItem.item.add(vobjItemItem);
					}
					if(((JSONObject)vobjArray.get(i)).has("j")) {
						ADJornalItem vobjItemItem = new ADJornalItem();
						vobjItemItem.key = "現增配股率%";
						vobjItemItem.content = ((JSONObject)vobjArray.get(i)).getString("j").trim();
						vobjItem.item.add(vobjItemItem);
					}
					if(((JSONObject)vobjArray.get(i)).has("k")) {
						ADJornalItem vobjItemItem = new ADJornalItem();
						vobjItemItem.key = "新股上市日";
						vobjItemItem.content = ((JSONObject)vobjArray.get(i)).getString("k").trim();
						vobjItem.item.add(vobjItemItem);
					}
					if(((JSONObject)vobjArray.get(i)).has("l")) {
						ADJornalItem vobjItemItem = new ADJornalItem();
						vobjItemItem.key = "新股上市張數";
						vobjItemItem.content = ((JSONObject)vobjArray.get(i)).getString("l").trim();
						vobjItem.item.add(vobjItemItem);
					}
					vobjReturnArrayADJornal.add(vobjItem);
			}
			
			for(i = 0; i < vobjReturnArrayADJornal.size(); i++) {
				for(int j = 0; j < vobjReturnArrayADJornal.size(); j++) {
					if(vobjReturnArrayADJornal.get(j).date == null) {
						vobjReturnArrayADJornal.get(j).date = "暫無";
						vobjReturnArrayADJornal.add(vobjReturnArrayADJornal.get(j));
						vobjReturnArrayADJornal.remove(j);
					}
				}
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
			vobjReturnArrayADJornal = null;
		}
		return vobjReturnArrayADJornal;
	}
	
	//********** end of ProfitAnalysis(成長分析) **********

	//********** start of MoneysAnalysis(投資組合分析) **********
	
	public static PMPortfolio parsePortfolio(String str)
	{
		PMPortfolio vobjReturnPMPortfolio = null;
		try {
			vobjReturnPMPortfolio = new PMPortfolio();
			JSONObject vobjResult = new JSONObject(str);
			JSONObject vobjRoot = vobjResult.getJSONObject("root");
			JSONArray vobjArray = null;
			JSONArray vobjArrayBtype = null;
			int i, j, k, vintlength;
			
			//錯誤訊息
			if(vobjRoot.has("rc")) {
				if(!"000".equals(vobjRoot.getString("rc")))
					return null;
			}
			
			// Root summary values fall back to "_" rather than the "-" used for rows.
			vobjReturnPMPortfolio.date = vobjRoot.optString("ym", "_").trim();
			vobjReturnPMPortfolio.totalMoney = vobjRoot.optString("m", "_").trim();
			vobjReturnPMPortfolio.totalYearMoney = vobjRoot.optString("yearm", "_").trim();
			vobjReturnPMPortfolio.monthAddRate = vobjRoot.optString("p", "_").trim();
			
			if(vobjRoot.has("btype")) {
				vobjArrayBtype = vobjRoot.getJSONArray("btype");
			}
			else
				vobjArrayBtype = null;
			
			String vstrBtypes[] = null;
			
			// vstrBtypes fixes the order of items inside every group built below.
			if(vobjArrayBtype != null) {
				vstrBtypes = new String[vobjArrayBtype.length()];
				for(i = 0; i < vobjArrayBtype.length(); i++)
					vstrBtypes[i] = ((JSONObject)vobjArrayBtype.get(i)).optString("n", "-").trim();
			}
			//*******Item
			if(vobjRoot.has("item")) {
				vobjArray = vobjRoot.getJSONArray("item");
			}
			else
				vobjArray = null;
			
			ArrayList<Integer> vobjLen = new ArrayList<Integer>();
			int vintListCount = 0;
			
			if(vobjArray != null) {
				String vstrInfo = "-";
				String vstrInfoMain = "-";
				int vintlen = 0;
				//依連續相同日期分組，記錄每組筆數
				for(i = 0; i < vobjArray.length(); i++) {
					vstrInfo = ((JSONObject)vobjArray.get(i)).optString("a", "-").trim();
					// Consecutive rows that share the same "a" date form one group, and a row
					// whose date is "-" joins the current group. For example, dates X, X, -, Y, Y
					// give vobjLen = [3, 2] and vintListCount = 2.
					if("-".equals(vstrInfoMain) || "-".equals(vstrInfo) || vstrInfoMain.equals(vstrInfo)) {
						vintlen++;
					}
					else {
						vintListCount++;
						vobjLen.add(vintlen);
						vintlen = 1;
					}
					// The last row always closes the group that is still open, so the final group
					// is counted.
					if(i == vobjArray.length() - 1) {
						vintListCount++;
						vobjLen.add(vintlen);
					}
					// Only a real date becomes the comparison reference, so a "-" row never starts
					// a new group.
					if(!vstrInfo.equals("-"))
						vstrInfoMain = vstrInfo;
				}
			}
			else
				return null;

			vintlength = vobjArray.length();
			
			vobjReturnPMPortfolio.items = new ArrayList<PMPortfolio_List>();
			int m = 0;
			// j always points at the first row of group i inside vobjArray.
			for(i = 0, j = 0; i < vintListCount; i++) {
				PMPortfolio_List vobjPMPortfolioList = new PMPortfolio_List();
				vobjPMPortfolioList.list = new ArrayList<PMPortfolioItem>();
				String vstrInfoMain = "-";
				// Every group gets one entry per btype, in btype order. Types with no matching row
				// are filled with "-", so all lists have the same length and their positions line
				// up across groups.
				for(k = 0; k < vstrBtypes.length; k++) {
					// The group's date comes from its first row. If that date is "-", the group is
					// added with an empty list.
					if(k == 0) {
						if(((JSONObject)vobjArray.get(j)).has("a"))
							vstrInfoMain = ((JSONObject)vobjArray.get(j)).optString("a", "-").trim();
						if(vstrInfoMain.equals("-"))
							break;
					}
					
					PMPortfolioItem vobjPFItem = new PMPortfolioItem();
					boolean vbolHas = false;
					// Only the rows of the current group, j to j + vobjLen.get(i) - 1, are
					// searched for the type.
					for(m = 0; m < vobjLen.get(i); m++) {
						if(((JSONObject)vobjArray.get(j + m)).optString("b", "-").equals(vstrBtypes[k])) {
						
							JSONObject vobjJson = (JSONObject)vobjArray.get(j + m);

							vobjPFItem.date = vstrInfoMain;
							vobjPFItem.itemName = vstrBtypes[k];
							vobjPFItem.money = vobjJson.optString("c", "-").trim();
							vobjPFItem.rate = vobjJson.optString("d", "-").trim();
							vobjPMPortfolioList.list.add(vobjPFItem);
							vbolHas = true;
						}
					}
					// This placeholder keeps the slot for a type the group has no row for.
					if(vbolHas == false) {
						vobjPFItem.date = vstrInfoMain;
						vobjPFItem.itemName = vstrBtypes[k];
						vobjPFItem.money = "-";
						vobjPFItem.rate = "-";
						vobjPMPortfolioList.list.add(vobjPFItem);
					}
				}
				
				// Moving past this group's rows puts j on the first row of the next group.
				j = j + vobjLen.get(i);
				vobjReturnPMPortfolio.items.add(vobjPMPortfolioList);
				if(j >= vintlength - 1)
					break;
			}
			
			String vstrMoney = vobjReturnPMPortfolio.items.get(0).list.get(0).money.replaceAll(",", "");
			// Amounts have their commas removed before parsing, and "-" entries are skipped. A
			// minimum of 0 means "not yet set", so the first non-zero amount seeds it. For
			// example, "1,200", "-" and "800" give max 1200 and min 800.
			float vfltMax = 0;
			float vfltMin = 0;
			for(i = 0; i < vobjReturnPMPortfolio.items.size(); i++) {
				for(j = 0; j < vobjReturnPMPortfolio.items.get(i).list.size(); j++) {
					vstrMoney = vobjReturnPMPortfolio.items.get(i).list.get(j).money.replaceAll(",", "");
					if(vstrMoney.equals("-"))
						continue;
					if(vfltMax < Float.parseFloat(vstrMoney)) {
						vfltMax = Float.parseFloat(vstrMoney);
					}
					if(vfltMin == 0)
						vfltMin = Float.parseFloat(vstrMoney);
					else if(vfltMin > Float.parseFloat(vstrMoney)) {
						vfltMin = Float.parseFloat(vstrMoney); 
					}
				}
			}
			// The maximum starts at 0, so when every amount is negative or "-", both bounds stay
			// 0.
			vobjReturnPMPortfolio.maxMoney = vfltMax;
			vobjReturnPMPortfolio.minMoney = vfltMin;
			
		} catch (JSONException e) {
			e.printStackTrace();
			vobjReturnPMPortfolio = null;
		}
		return vobjReturnPMPortfolio;
	}

	public static String[][] parseStringTable(String str)
	{
		String vstrRtnValue[][] = null;
		try {
			JSONObject vobjResult = new JSONObject(str);
			JSONObject vobjRoot = vobjResult.getJSONObject("root");
			JSONArray vobjArray = null;
			int i, vintlength;
			
			//錯誤訊息
			if(vobjRoot.has("rc")) {
				if(!"000".equals(vobjRoot.getString("rc")))
					return null;
			}
			
			if(vobjRoot.has("item")) {
				vobjArray = vobjRoot.getJSONArray("item");
			}
			else
				vobjArray = null;
			
			if(vobjArray == null) {
				return null;
			}
			vintlength = vobjArray.length();
			
			// There is one row per item, each holding columns "a"–"d" with "-" as the default.
			String vstrItem[][] = new String[vobjArray.length()][4];
			
			for(i = 0; i < vintlength; i++) {
				vstrItem[i][0] = ((JSONObject)vobjArray.get(i)).optString("a", "-").trim();
				vstrItem[i][1] = ((JSONObject)vobjArray.get(i)).optString("b", "-").trim();
				vstrItem[i][2] = ((JSONObject)vobjArray.get(i)).optString("c", "-").trim();
				vstrItem[i][3] = ((JSONObject)vobjArray.get(i)).optString("d", "-").trim();
			}
			vstrRtnValue = vstrItem;
			
		} catch (JSONException e) {
			// vstrRtnValue is assigned only after every row is filled, so a parse failure returns
			// null and never a half-filled table.
			e.printStackTrace();
		}
		
		return vstrRtnValue;
	}

}
