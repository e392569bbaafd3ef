/*
 * Parses a strategy catalogue from JSON into public static tables: a map from combined id to
 * StockInfo2, a map from id to drawable for ids that have an image, and a list of ids in parse
 * order. loadIfNewer compares the stored auth token with a given one to decide whether to call
 * loadStrategies, which rebuilds all three tables from scratch. filterByStrategyIds and readers of
 * the image map use those tables, so they hold data only after a load. getStatusColor maps a
 * status string to a text colour.
 */
package com.drateto.function.mtksmart;

import com.drateto.function.DrawableRes;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.SmartFace;
import com.drateto.variable.object.StockInfo2;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmartStrategyStore {
	public static boolean loaded;

    public static Hashtable<String, StockInfo2> strategies;
    public static Hashtable<String, Integer> strategyImages;
    public static ArrayList<String> strategyIds;

    public static String selfChooseGroupKey="SmartSelfChooseGroup";
    public static String selfGroupCountKey="SmartSelfGroupCount";

    /**
     * With no stored token, or an empty one, the json is loaded; otherwise both tokens are parsed
     * as longs and the load runs unless the stored one is larger, e.g. stored 5 and given 7 loads,
     * stored 9 and given 7 does not.
     */
    public static void loadIfNewer(String json,String authToken){
        if(CommonInfo.getAuthToken()==null || CommonInfo.getAuthToken().equals("")){
            loadStrategies(json);
        }else{
            if(!(Long.parseLong(CommonInfo.getAuthToken())>Long.parseLong(authToken))){
                loadStrategies(json);
            }
        }
    }

	/**
	 * Returns a fully opaque ARGB colour for each of the two recognised status strings and a third
	 * for anything else; status must not be null, since equals is called on it.
	 */
	public static int getStatusColor(String status){
		if(status.equals("多")){
			return 0xffff0000;
		}else if(status.equals("空")){
			return 0xff00c800;
		}else{
			return 0xffe1e1e1;
		}
	}

    public static void loadStrategies(String json){
        try {
            // All three tables are replaced before parsing, so earlier data is dropped, and a
            // failure partway leaves only what was parsed before it.
            strategies=new Hashtable<String, StockInfo2>();
            strategyImages=new Hashtable<String, Integer>();
            strategyIds=new ArrayList<String>();
            JSONObject root=new JSONObject(json);
            JSONArray groups=root.getJSONArray("Items");
            for(int i=0;i<groups.length();i++){
                JSONObject group=groups.getJSONObject(i);
                    // Groups and subgroups without an id, or without a SubItems or Strategy array,
                    // are skipped; strategy fields use getString, so one missing field throws and
                    // ends the whole parse in the catch below.
                    String groupID=group.optString("id", "");
                    if(groupID.length()>0){
                        String groupName=group.optString("name","");
                        JSONArray subGroups=group.optJSONArray("SubItems");
                        if(subGroups!=null){
                            for(int j=0;j<subGroups.length();j++){
                                JSONObject subGroup=subGroups.getJSONObject(j);
                                String subGroupID=subGroup.optString("id","");
                                if(subGroupID.length()>0){
                                    String subGroupName=subGroup.optString("name","");
                                    JSONArray strgs=subGroup.optJSONArray("Strategy");
                                    if(strgs!=null){
                                        for(int k=0;k<strgs.length();k++){
                                            StockInfo2 strategy=new StockInfo2();
                                            JSONObject strg=strgs.getJSONObject(k);
                                            String strgID=strg.getString("id");
                                            strategy.groupId=groupID;
                                            strategy.subGroupId=subGroupID;
                                            // The key joins the three ids with no separator, e.g.
                                            // 102, 101 and 101 give 102101101; a repeated key adds
                                            // a second entry to strategyIds while the map keeps
                                            // the last strategy.
                                            strategy.id=groupID+subGroupID+strgID;
                                            strategy.name=strg.getString("name");
                                            strategy.horL=strg.getString("HorL");
                                            strategy.torChart=strg.getString("TorChart");
                                            strategy.corRT=strg.getString("CorRT");
                                            strategy.condition=strg.getString("Condition");
                                            strategy.type=strg.getString("type");
                                            mapStrategyImage(groupID+subGroupID+strgID);
                                            JSONArray came=strg.optJSONArray("returnBack");
                                            if(came!=null){
                                                // Each element overwrites returnBack, so the
                                                // strategy keeps the name and desc of the last
                                                // element only.
                                                for(int l=0;l<came.length();l++){
                                                    JSONObject temp=came.getJSONObject(l);
                                                    String[] returnback={temp.getString("name"),temp.getString("desc")};
                                                    strategy.returnBack=returnback;
                                                }
                                            }
                                            strategies.put(groupID+subGroupID+strgID, strategy);
                                            strategyIds.add(groupID+subGroupID+strgID);
                                        }
                                    }
                                }
                            }
                        }
                    }
            }

        }catch (Exception e){
            // Any JSON or parse error is printed and swallowed, and callers get no signal.
            e.printStackTrace();
        }
    }

    /**
     * Only the ids listed below get a drawable; any other id gets no entry, so a lookup for it in
     * strategyImages returns null.
     */
    private static void mapStrategyImage(String code){
        if(code.equals("102101101")){
            strategyImages.put(code,DrawableRes.s102101101);
        }else if(code.equals("102101102")){
            strategyImages.put(code,DrawableRes.s102101102);
        }else if(code.equals("102101103")){
            strategyImages.put(code,DrawableRes.s102101103);
        }else if(code.equals("102101104")){
            strategyImages.put(code,DrawableRes.s102101104);
        }else if(code.equals("102101105")){
            strategyImages.put(code,DrawableRes.s102101105);
        }else if(code.equals("102101106")){
            strategyImages.put(code,DrawableRes.s102101106);
        }else if(code.equals("102101107")){
            strategyImages.put(code,DrawableRes.s102101107);
        }else if(code.equals("102101108")){
            strategyImages.put(code,DrawableRes.s102101108);
        }else if(code.equals("102101109")){
            strategyImages.put(code,DrawableRes.s102101109);
        }else if(code.equals("102101110")){
            strategyImages.put(code,DrawableRes.s102101110);
        }else if(code.equals("102103101")){
            strategyImages.put(code,DrawableRes.s102103101);
        }else if(code.equals("102103102")){
            strategyImages.put(code,DrawableRes.s102103102);
        }else if(code.equals("102103103")){
            strategyImages.put(code,DrawableRes.s102103103);
        }else if(code.equals("102103104")){
            strategyImages.put(code,DrawableRes.s102103104);
        }else if(code.equals("102103105")){
            strategyImages.put(code,DrawableRes.s102103105);
        }else if(code.equals("102103106")){
            strategyImages.put(code,DrawableRes.s102103106);
        }else if(code.equals("102103107")){
            strategyImages.put(code,DrawableRes.s102103107);
        }else if(code.equals("102103108")){
            strategyImages.put(code,DrawableRes.s102103108);
        }else if(code.equals("102103109")){
            strategyImages.put(code,DrawableRes.s102103109);
        }else if(code.equals("102103110")){
            strategyImages.put(code,DrawableRes.s102103110);
        }else if(code.equals("102103111")){
            strategyImages.put(code,DrawableRes.s102103111);
        }else if(code.equals("102103112")){
            strategyImages.put(code,DrawableRes.s102103112);
        }
    }

    /**
     * Output follows the order of strategyIds, not of src, e.g. ids A,B and src B,A,C give A,B;
     * duplicates in src are all kept, and before any load the result is empty.
     */
    public static ArrayList<SmartFace> filterByStrategyIds(ArrayList<SmartFace> src){
        ArrayList<SmartFace> dst=new ArrayList<SmartFace>();
        if(strategyIds!=null){
            for(int i=0;i<strategyIds.size();i++){
                for(int j=0;j<src.size();j++){
                    if(strategyIds.get(i).equals(src.get(j).strategyId)){
                        dst.add(src.get(j));
                    }
                }
            }
        }
        return dst;
    }
}
