package app.finance;
import com.drateto.variable.object.nativeafter.NativeDirectorQualityList;
import com.drateto.variable.object.nativeafter.NativeDirectorQualityitem;
import com.drateto.variable.object.nativeafter.NativeMISMonthIncome;
import com.drateto.variable.object.nativeafter.NativeMISMonthIncomeItem;
import com.drateto.variable.object.nativeafter.NativeProfitLoss;
import com.drateto.variable.object.nativeafter.NativeProfitLossItem;
import com.drateto.variable.object.nativeafter.NativeSpNewPHold;
import com.drateto.variable.object.nativeafter.NativeSpNewPHoldItem;
import com.drateto.variable.object.nativeafter.NativeSupportPress;
import com.drateto.variable.object.nativeafter.NativeSupportPressItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuoteParser {
		/**
		 * This parses the holdings response into totals and per-person rows. It returns null on a
		 * non-"000" rc, when "item" is missing, or on malformed JSON.
		 */
		public static NativeSpNewPHold parseSpNewPHold(String target) {
			NativeSpNewPHold gp = new NativeSpNewPHold();
			try {
				JSONObject json = new JSONObject(target);
				json = json.getJSONObject("root");
				// An "rc" other than "000" means the server rejected the request, so null is
				// returned. When "rc" is missing, the response is treated as a success.
				if (json.has("rc")
						&& !"000".equals(json.getString("rc"))) {
					return null;
				}
				// Every field missing from the response is set to "-" rather than null, so callers
				// can display it directly.
				gp.TotalGet=json.optString("w","-").trim();
				gp.TotalSet=json.optString("x","-").trim();
				gp.RateSet=json.optString("y","-").trim();
				gp.TotalRate=json.optString("z","-").trim();
				JSONArray ja;
				if (json.has("item"))
					ja = json.getJSONArray("item");
				else
					ja = null;
				// A missing item array returns null rather than a holder with an empty list. An
				// item array that is present but empty still gives a holder with an empty items
				// list.
				if (ja == null)
					return null;
				gp.items=new ArrayList<NativeSpNewPHoldItem>();
				int len = ja.length();
				for (int q = 0; q < len; q++) {
					NativeSpNewPHoldItem gpi = new NativeSpNewPHoldItem();
					gpi.name = ((JSONObject) ja.get(q)).optString("a","-").trim();
					gpi.title= ((JSONObject) ja.get(q)).optString("b","-").trim();
					gpi.nowGetNumber = ((JSONObject) ja.get(q)).optString("c","-").trim();
					gpi.setStockNumber = ((JSONObject) ja.get(q)).optString("d","-").trim();
					gpi.setStockRate = ((JSONObject) ja.get(q)).optString("e","-").trim();
					gpi.RelationshipGetNumber = ((JSONObject) ja.get(q)).optString("f","-").trim();
					gpi.RelationshipSetNumber= ((JSONObject) ja.get(q)).optString("g","-").trim();
					gpi.RelationshipSetRate = ((JSONObject) ja.get(q)).optString("h","-").trim();
					gp.items.add(gpi);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			return gp;
		}
		/**
		 * This parses director quality records into lists grouped by the date prefix before "/".
		 * It returns null when rc fails, "date" or "item" is missing, or the JSON is invalid.
		 */
		public static ArrayList<NativeDirectorQualityList> parseDirectorQualityList(String target) {
			ArrayList<NativeDirectorQualityList> gp = new ArrayList<NativeDirectorQualityList>();
			ArrayList<String> tempdate=new ArrayList<String>();
			try {
				JSONObject json = new JSONObject(target);
				json = json.getJSONObject("root");
				if (json.has("rc")
						&& !"000".equals(json.getString("rc"))) {
					return null;
				}
				JSONArray ja;
				if (json.has("date")){
					// The "date" field is a comma-separated list that decides how the flat item
					// array is split into groups. Without it the method returns null.
					String [] temp=json.getString("date").trim().split(",");
					json.getString("date").trim();
					
					// Each date is cut down to the text before its first "/", so entries are
					// grouped by that prefix. A date with no "/" makes indexOf return -1, and
					// substring then throws StringIndexOutOfBoundsException, which is not a
					// JSONException.
					for(int q=0;q<temp.length;q++){
						temp[q]=temp[q].substring(0, temp[q].indexOf("/"));
					}

					// Within each run of equal consecutive prefixes, every entry except the last
					// is blanked. Only the last entry keeps its value, which marks where a group
					// ends. Equal prefixes that are not next to each other stay as separate
					// groups.
					for(int q=1;q<temp.length;q++){
						if(temp[q-1].equals(temp[q]))temp[q-1]="";
					}
					int i=0;
					for(int q=0;q<temp.length;q++){
						if(!"".equals(temp[q]))i++;
					}
					int k[]=new int[i];
					for(int q=0;q<i;q++){
						k[q]=0;
					}
					// This counts the group sizes. k[j] goes up for every entry, and j only moves
					// on after a non-blank (last-of-run) entry, so each run of equal prefixes adds
					// up to its own length. Example: "A,A,B" gives k = {2,1}.
					int j=0;
					for(int q=0;q<temp.length;q++){
						k[j]++;
						if(!"".equals(temp[q]))j++;
					}
					String[]real=new String[i];
					j=0;
					for(int q=0;q<temp.length;q++){
						if(!"".equals(temp[q])){
						real[j]=temp[q];
						j++;
						}
					}
					
				if (json.has("item"))
					ja = json.getJSONArray("item");
				else
					ja = null;
				if (ja == null)
					return null;
				
				int len = ja.length();
				NativeDirectorQualityList p1=new NativeDirectorQualityList();
				p1.item=new ArrayList<NativeDirectorQualityitem>();
				for (int q = 0; q < len; q++) {
					NativeDirectorQualityitem gpi = new NativeDirectorQualityitem();
					
					gpi.date=((JSONObject) ja.get(q)).optString("a","-").trim();
					gpi.setStockNumber=((JSONObject) ja.get(q)).optString("b","-").trim();
					gpi.reverStockNumber=((JSONObject) ja.get(q)).optString("c","-").trim();
					gpi.setStockMan=((JSONObject) ja.get(q)).optString("d","-").trim();
					gpi.setStockManID = ((JSONObject) ja.get(q)).optString("e","-").trim();
					gpi.totalsetStockNumber= ((JSONObject) ja.get(q)).optString("f","-").trim();
					gpi.ManAble = ((JSONObject) ja.get(q))
							.optString("g", "-").trim();
					
					p1.item.add(gpi);
				}
				//整理所有資料
				int agog=0;
				// Each group date becomes one list, and it takes the next k[q] entries from the
				// flat item list in order, so the item array must be ordered with each group's
				// entries together, matching the order of the "date" field. If the k counts add up
				// to more than the number of items, get(agog) throws IndexOutOfBoundsException.
				// That exception is not caught by the JSONException handler.
				for(int q=0;q<i;q++){
					NativeDirectorQualityList nl=new NativeDirectorQualityList();
					nl.item=new ArrayList<NativeDirectorQualityitem>();
					nl.date=real[q];
					for(int w=0;w<k[q];w++){
						NativeDirectorQualityitem t=new NativeDirectorQualityitem();

						t.date=p1.item.get(agog).date;
						t.setStockMan=p1.item.get(agog).setStockMan;
						t.setStockManID=p1.item.get(agog).setStockManID;
						t.setStockNumber=p1.item.get(agog).setStockNumber;
						t.reverStockNumber=p1.item.get(agog).reverStockNumber;
						t.totalsetStockNumber=p1.item.get(agog).totalsetStockNumber;
						t.ManAble=p1.item.get(agog).ManAble;
						agog++;
						nl.item.add(t);
					}
					gp.add(nl);
				}
				}else{
					return null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			return gp;
		}
		/**
		 * This parses quarterly profit and loss rows into list and chart collections. It returns
		 * null on a non-"000" rc, when "item" is missing, or on malformed JSON.
		 */
		public static NativeProfitLoss parseProfitLoss4(String target) {
			NativeProfitLoss gp = new NativeProfitLoss();
			try {
				JSONObject json = new JSONObject(target);
				json = json.getJSONObject("root");
				if (json.has("rc")
						&& !"000".equals(json.getString("rc"))) {
					return null;
				}
				JSONArray ja;
				if (json.has("item"))
					ja = json.getJSONArray("item");
				else
					ja = null;
				if (ja == null)
					return null;
				gp.pic_unit_q=new ArrayList<NativeProfitLossItem>();
				gp.pic_total=new ArrayList<NativeProfitLossItem>();
				gp.list_unit_q=new ArrayList<NativeProfitLossItem>();
				gp.list_total=new ArrayList<NativeProfitLossItem>();
				int len = ja.length();
				for (int q = 0; q < len; q++) {
					NativeProfitLossItem gpu = new NativeProfitLossItem();
					NativeProfitLossItem gpup = new NativeProfitLossItem();
					gpu.data=new String[10];
					gpup.data=new String[3];
					// gpu holds all ten columns for the list view, and gpup holds only c, f and j
					// for the chart. When "yq" is missing, only gpu gets the "-" quarter. gpup's
					// quarter and any missing c/f/j slots stay null.
					if(((JSONObject) ja.get(q)).has("yq")) {
						gpu.quarter=((JSONObject) ja.get(q)).getString("yq").trim();
						gpup.quarter=((JSONObject) ja.get(q)).getString("yq").trim();
					}
					else gpu.quarter="-";
					if(((JSONObject) ja.get(q)).has("a"))
						gpu.data[0]=((JSONObject) ja.get(q)).getString("a").trim();
					else gpu.data[0]="-";
					if(((JSONObject) ja.get(q)).has("b"))
						gpu.data[1]=((JSONObject) ja.get(q)).getString("b").trim();
					else gpu.data[1]="-";
					if(((JSONObject) ja.get(q)).has("c")){
						gpu.data[2]=((JSONObject) ja.get(q)).getString("c").trim();
						gpup.data[0]=((JSONObject) ja.get(q)).getString("c").trim();
					}
					else gpu.data[2]="-";
					if(((JSONObject) ja.get(q)).has("e"))
						gpu.data[3]=((JSONObject) ja.get(q)).getString("e").trim();
					else gpu.data[3]="-";
					if(((JSONObject) ja.get(q)).has("f")){
						gpu.data[4]=((JSONObject) ja.get(q)).getString("f").trim();
						gpup.data[1]=((JSONObject) ja.get(q)).getString("f").trim();
					}
					else gpu.data[4]="-";
					if(((JSONObject) ja.get(q)).has("g"))
						gpu.data[5]=((JSONObject) ja.get(q)).getString("g").trim();
					else gpu.data[5]="-";
					if(((JSONObject) ja.get(q)).has("h"))
						gpu.data[6]=((JSONObject) ja.get(q)).getString("h").trim();
					else gpu.data[6]="-";
					if(((JSONObject) ja.get(q)).has("i"))
						gpu.data[7]=((JSONObject) ja.get(q)).getString("i").trim();
					else gpu.data[7]="-";
					if(((JSONObject) ja.get(q)).has("j")){
						gpu.data[8]=((JSONObject) ja.get(q)).getString("j").trim();
						gpup.data[2]=((JSONObject) ja.get(q)).getString("j").trim();
					}
					else gpu.data[8]="-";
					if(((JSONObject) ja.get(q)).has("k"))
						gpu.data[9]=((JSONObject) ja.get(q)).getString("k").trim();
					else gpu.data[9]="-";
					// Rows with "t" equal to "A" go to the unit/quarter lists, and any other "t"
					// value goes to the totals. A row with no "t" is parsed but then dropped.
					if(((JSONObject) ja.get(q)).has("t")){
						if("A".equals(((JSONObject) ja.get(q)).getString("t").trim())){
							gp.list_unit_q.add(gpu);
							gp.pic_unit_q.add(gpup);
						}else{						
							gp.list_total.add(gpu);
							gp.pic_total.add(gpup);
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			return gp;
		}
		/**
		 * This parses monthly income into year blocks of at most 12 months. It returns null on a
		 * non-"000" rc, when "item" is missing, or on malformed JSON.
		 */
		public static ArrayList<NativeMISMonthIncome> parseMonthIncome(String target) {
			ArrayList<NativeMISMonthIncome> list=new ArrayList<NativeMISMonthIncome>();
			try {
				JSONObject json = new JSONObject(target);
				json = json.getJSONObject("root");
				if (json.has("rc")
						&& !"000".equals(json.getString("rc"))) {
					return null;
				}
				JSONArray ja;
				if (json.has("item"))
					ja = json.getJSONArray("item");
				else
					ja = null;
				if (ja == null)
					return null;
				int len = ja.length();
				// Items are read in blocks of up to 12 per NativeMISMonthIncome. Example: 30 items
				// gives len1 = 3. A block ends early when the first four characters of "a" change
				// from the previous item, and that item then starts the next block.
				int len1=len/12;
				if(len%12>0)len1++;
				int agog=0;
				for(int q=0;q<len1;q++){
				NativeMISMonthIncome nl=new NativeMISMonthIncome();
				nl.items=new ArrayList<NativeMISMonthIncomeItem>();
				String temp1s="";
				for(int w=0;w<12;w++){
					NativeMISMonthIncomeItem nmmi=new NativeMISMonthIncomeItem();
					// When the "a" field is missing, the block ends and agog does not move
					// forward. The next block then hits the same item again, so every later block
					// ends empty at that point. An empty item array makes get(0) throw
					// JSONException, and the method returns null.
					if(!((JSONObject) ja.get(agog)).has("a")){
						nmmi.date="-";
						break;
					}
					nmmi.date=((JSONObject) ja.get(agog)).getString("a").trim();
					// The first four characters of "a" are treated as the year for the block. A
					// value shorter than four characters throws StringIndexOutOfBoundsException.
					String temp1=((JSONObject) ja.get(agog)).getString("a").trim().substring(0, 4);//年
					// temp1s is empty only for the first item of a block, so a change of year is
					// checked only from the second item on. The item that breaks the block is not
					// added here and is read again as the first item of the next block.
					if(!temp1s.equals(""))
						if(!temp1s.equals(temp1))break;
					nmmi.income=((JSONObject) ja.get(agog)).optString("b","-").trim();
					nmmi.total_income=((JSONObject) ja.get(agog)).optString("c","-").trim();
					nmmi.add_rate=((JSONObject) ja.get(agog)).optString("d","-").trim();
					nmmi.year_add_rate=((JSONObject) ja.get(agog)).optString("e","-").trim();
					nmmi.month_price=((JSONObject) ja.get(agog)).optString("f","-").trim();
					nmmi.total_year_add_rate=((JSONObject) ja.get(agog)).optString("g","-").trim();
					nl.items.add(nmmi);
					// agog only moves forward after an item has been added. Stopping at len-1
					// keeps ja.get(agog) within the array. The check at the end of the outer loop
					// also stops any further blocks once the last item is used.
					if(agog>=len-1)break;
					agog++;
					temp1s=temp1;
				}
				
				list.add(nl);
				if(agog>=len-1)break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			return list;
		}
		
		/**
		 * This parses support and pressure levels into value-sorted entries. It returns null on a
		 * non-"000" rc, when "item" is missing, or on malformed JSON.
		 */
		public static NativeSupportPress parseSupportPress(String target) {
			NativeSupportPress gp = new NativeSupportPress();
			try {
				JSONObject json = new JSONObject(target);
				json = json.getJSONObject("root");
				if (json.has("rc")
						&& !"000".equals(json.getString("rc"))) {
					return null;
				}
				gp.date=json.optString("date", "-").trim();
				JSONArray ja;
				if (json.has("item"))
					ja = json.getJSONArray("item");
				else
					ja = null;
				if (ja == null)
					return null;
				gp.item = new ArrayList<NativeSupportPressItem>();
				int len = ja.length();
				for (int q = 0; q < len; q++) {
					ArrayList<NativeSupportPressItem> tempList = new ArrayList<NativeSupportPressItem>();
					if (((JSONObject) ja.get(q)).has("a")) {
						NativeSupportPressItem ii = new NativeSupportPressItem();
						ii.value = ((JSONObject) ja.get(q)).getString("a")
								.trim();
						// Only the current-price entry has isDeal set to true, so after sorting it
						// can still be told apart from the support and pressure levels.
						ii.describe = "現價";
						ii.isDeal = true;
						gp.nowPrice = ((JSONObject) ja.get(q))
								.getString("a").trim();
						tempList.add(ii);
					}
					if (((JSONObject) ja.get(q)).has("b")) {
						NativeSupportPressItem ii = new NativeSupportPressItem();
						ii.value = ((JSONObject) ja.get(q)).getString("b")
								.trim();
						ii.describe = "B.Band-(20MA+2σ)";
						tempList.add(ii);
					}
					if (((JSONObject) ja.get(q)).has("c")) {
						NativeSupportPressItem ii = new NativeSupportPressItem();
						ii.value = ((JSONObject) ja.get(q)).getString("c")
								.trim();
						ii.describe = "B.Band-(20MA+1σ)";
						tempList.add(ii);
					}
					if (((JSONObject) ja.get(q)).has("d")) {
						NativeSupportPressItem ii = new NativeSupportPressItem();
						ii.value = ((JSONObject) ja.get(q)).getString("d")
								.trim();
						ii.describe = "B.Band-(20MA-1σ)";
						tempList.add(ii);
					}
					if (((JSONObject) ja.get(q)).has("e")) {
						NativeSupportPressItem ii = new NativeSupportPressItem();
						ii.value = ((JSONObject) ja.get(q)).getString("e")
								.trim();
						ii.describe = "B.Band-(20MA-2σ)";
						tempList.add(ii);
					}
					if (((JSONObject) ja.get(q)).has("f")) {
						NativeSupportPressItem ii = new NativeSupportPressItem();
						ii.value = ((JSONObject) ja.get(q)).getString("f")
								.trim();
						ii.describe = "CDP-最高值AH";
						tempList.add(ii);
					}
					if (((JSONObject) ja.get(q)).has("g")) {
						NativeSupportPressItem ii = new NativeSupportPressItem();
						ii.value = ((JSONObject) ja.get(q)).getString("g")
								.trim();
						ii.describe = "CDP-近高值NH";
						tempList.add(ii);
					}
					if (((JSONObject) ja.get(q)).has("h")) {
						NativeSupportPressItem ii = new NativeSupportPressItem();
						ii.value = ((JSONObject) ja.get(q)).getString("h")
								.trim();
						ii.describe = "CDP-近低值NL";
						tempList.add(ii);
					}
					if (((JSONObject) ja.get(q)).has("i")) {
						NativeSupportPressItem ii = new NativeSupportPressItem();
						ii.value = ((JSONObject) ja.get(q)).getString("i")
								.trim();
						ii.describe = "CDP-最低值AL";
						tempList.add(ii);
					}
					if (((JSONObject) ja.get(q)).has("j")) {
						NativeSupportPressItem ii = new NativeSupportPressItem();
						ii.value = ((JSONObject) ja.get(q)).getString("j")
								.trim();
						ii.describe = "三關價-上關";
						tempList.add(ii);
					}
					if (((JSONObject) ja.get(q)).has("k")) {
						NativeSupportPressItem ii = new NativeSupportPressItem();
						ii.value = ((JSONObject) ja.get(q)).getString("k")
								.trim();
						ii.describe = "三關價-中關";
						tempList.add(ii);
					}
					if (((JSONObject) ja.get(q)).has("l")) {
						NativeSupportPressItem ii = new NativeSupportPressItem();
						ii.value = ((JSONObject) ja.get(q)).getString("l")
								.trim();
						ii.describe = "三關價-下關";
						tempList.add(ii);
					}
					if (((JSONObject) ja.get(q)).has("m")) {
						NativeSupportPressItem ii = new NativeSupportPressItem();
						ii.value = ((JSONObject) ja.get(q)).getString("m")
								.trim();
						ii.describe = "240日均價";
						tempList.add(ii);
					}
					if (((JSONObject) ja.get(q)).has("n")) {
						NativeSupportPressItem ii = new NativeSupportPressItem();
						ii.value = ((JSONObject) ja.get(q)).getString("n")
								.trim();
						ii.describe = "120日均價";
						tempList.add(ii);
					}
					if (((JSONObject) ja.get(q)).has("o")) {
						NativeSupportPressItem ii = new NativeSupportPressItem();
						ii.value = ((JSONObject) ja.get(q)).getString("o")
								.trim();
						ii.describe = "60日均價";
						tempList.add(ii);
					}
					if (((JSONObject) ja.get(q)).has("p")) {
						NativeSupportPressItem ii = new NativeSupportPressItem();
						ii.value = ((JSONObject) ja.get(q)).getString("p")
								.trim();
						ii.describe = "20日均價";
						tempList.add(ii);
					}
					if (((JSONObject) ja.get(q)).has("q")) {
						NativeSupportPressItem ii = new NativeSupportPressItem();
						ii.value = ((JSONObject) ja.get(q)).getString("q")
								.trim();
						ii.describe = "240日最高價";
						tempList.add(ii);
					}
					if (((JSONObject) ja.get(q)).has("r")) {
						NativeSupportPressItem ii = new NativeSupportPressItem();
						ii.value = ((JSONObject) ja.get(q)).getString("r")
								.trim();
						ii.describe = "120日最高價";
						tempList.add(ii);
					}
					if (((JSONObject) ja.get(q)).has("s")) {
						NativeSupportPressItem ii = new NativeSupportPressItem();
						ii.value = ((JSONObject) ja.get(q)).getString("s")
								.trim();
						ii.describe = "60日最高價";
						tempList.add(ii);
					}
					if (((JSONObject) ja.get(q)).has("t")) {
						NativeSupportPressItem ii = new NativeSupportPressItem();
						ii.value = ((JSONObject) ja.get(q)).getString("t")
								.trim();
						ii.describe = "240日最低價";
						tempList.add(ii);
					}
					if (((JSONObject) ja.get(q)).has("u")) {
						NativeSupportPressItem ii = new NativeSupportPressItem();
						ii.value = ((JSONObject) ja.get(q)).getString("u")
								.trim();
						ii.describe = "120日最低價";
						tempList.add(ii);
					}
					if (((JSONObject) ja.get(q)).has("v")) {
						NativeSupportPressItem ii = new NativeSupportPressItem();
						ii.value = ((JSONObject) ja.get(q)).getString("v")
								.trim();
						ii.describe = "60日最低價";
						tempList.add(ii);
					}
					// The levels are sorted within each item element only. Sorted results from
					// every element are added one after another to gp.item, and nowPrice is taken
					// from the last element that has "a".
					int t=tempList.size();
					ArrayList<String>Ddtu=new ArrayList<String>();
					// Each row holds value, description and the deal flag as "Y"/"N", so all three
					// fields move together during the sort.
					String[][]dd=new String[tempList.size()][3];
					for(int i=0;i<t;i++){
						String valu=tempList.get(i).value;
						String descr=tempList.get(i).describe;
						String isDeal=tempList.get(i).isDeal==true?"Y":"N";
						dd[i][0]=valu;
						dd[i][1]=descr;
						dd[i][2]=isDeal;
					}
					
					// The bubble sort orders the rows from highest to lowest value. Every value
					// must parse as a float. A non-numeric value such as "-" throws
					// NumberFormatException, which is not caught here.
					for (int ii = 0; ii < t; ii++) // 冒泡排序
					{ 
						for (int i = 0; i < t - ii - 1; i++) {
							if (Float.parseFloat(dd[i+1][0]) > Float
									.parseFloat(dd[i][0])) {
								String a = dd[i+1][0];
								String b = dd[i+1][1];
								String c = dd[i+1][2];
								dd[i + 1][0] = dd[i][0];
								dd[i + 1][1] = dd[i][1];
								dd[i + 1][2] = dd[i][2];
								dd[i][0] = a;
								dd[i][1] = b;
								dd[i][2] = c;
							}
						}

					}
					for(int i=0;i<tempList.size();i++){
						NativeSupportPressItem rrr = new NativeSupportPressItem();
						String a,b;
						boolean c;
						a=dd[i][0];
						b=dd[i][1];
						c=dd[i][2].equals("Y")?true:false;
						rrr.value=a;
						rrr.describe=b;
						rrr.isDeal=c;
						gp.item.add(rrr);
					}
					

				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			return gp;
		}


}
