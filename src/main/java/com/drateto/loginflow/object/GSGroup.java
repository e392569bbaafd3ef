/*
 * Holds a list of server entries and turns it into an ordered list of URIs to try, one per
 * per-server timeout slot within the overall time budget. Entries come from JSON (the "list" key),
 * from a single given host, or from a mode that reads a stored host from StorageFacade and
 * otherwise uses a fixed fallback. getRandomList starts at a random entry and wraps round the
 * list, so fewer servers than slots means repeated URIs.
 */
package com.drateto.loginflow.object;

import android.text.TextUtils;

import com.drateto.loginflow.FlowManager;
import com.drateto.loginflow.FlowSettings;

import java.util.ArrayList;
import java.util.Random;

import app.auth.StorageFacade;

import com.google.gson.annotations.SerializedName;

public class GSGroup {
    /**
     * Gson fills this field from the JSON key "list".
     */
    @SerializedName("list")
    public ArrayList<GSobject> serverlist;

    public GSGroup(int timeout, int timesup, ArrayList<GSobject> serverlist) {
        this.timeout = timeout;
        this.timesup = timesup;
        this.serverlist = serverlist;
    }

    /*
    * 產生在timesup時間內所有的伺服器IP
    */
    public String[] getRandomList() {
        ArrayList<String> jsonArray = new ArrayList<String>();

        int size = serverlist.size();
        Random rand = new Random();
        // nextInt throws IllegalArgumentException on an empty list, so at least one entry is
        // required; a null list already fails on size().
        int startindex = rand.nextInt(size);
        int time = 0;
        // One URI per timeout slot: with the defaults 16 and 4, time takes 0, 4, 8, 12 and gives 4
        // URIs; with 2 servers and start 1 the indices are 1, 0, 1, 0. timeout must be positive
        // for the loop to end, and timesup <= 0 gives an empty array.
        for (int i = startindex ; time < timesup; time += timeout, i++){
            int index = i % size;
            String urlstr = serverlist.get(index).uri;
            // The trailing "?" is removed from the stored entry itself, so the change stays in
            // serverlist and the add below reads the trimmed value.
            if (urlstr.endsWith("?")){
                serverlist.get(index).uri = urlstr.substring(0, urlstr.length()-1);
            }
            jsonArray.add(serverlist.get(i % size).uri);
        }

        return jsonArray.toArray(new String[jsonArray.size()]);
    }

    /**
     * These initializers run for every constructor; only the (timeout, timesup, serverlist)
     * constructor overwrites them.
     */
    public int timesup = 16;    //整體timeout時間
    public int timeout = 4;     //每個伺服器IP的timeout時間

    /*
    * 固定的IP清單(https://)
    * 只使用傳入的ipString
    */
    public GSGroup(String ipString) {
        serverlist = new ArrayList<>();
        GSobject gs = new GSobject("https://" + ipString + "","");
        serverlist.add(gs);
    }

    /*
    * 固定的IP清單(https://)
    * 只使用傳入的ipString
    */
    public GSGroup(String ipString, String name) {
        serverlist = new ArrayList<>();
        if (TextUtils.isEmpty(name)){
            name = "TEST";
        }
        GSobject gs = new GSobject("https://" + ipString + "",name);
        serverlist.add(gs);
    }

    /*
    * 依模式建立預設伺服器清單
    */
    public GSGroup(int mode) {
        serverlist = new ArrayList<>();
        FlowManager ins = FlowManager.getInstance();
        FlowSettings settings = ins.getSettings();
        String ip = null;
        // The stored bytes are turned into the host text by StorageFacade.encodeBase64; with
        // nothing stored, ip stays null and the fallback URIs below are used.
        byte[] ipbytes = StorageFacade.getBytes(settings.activity, settings.appVersion + "_GETSERVER_IP");
        if (ipbytes != null){
            ip = StorageFacade.encodeBase64(ipbytes);
        }
        GSobject gs;
        // Modes 0 to 2 add one or two entries; any other mode leaves serverlist empty, on which
        // getRandomList throws.
        switch (mode){
            case 0: {
                    gs = new GSobject("", "GS1_DNS");
                    serverlist.add(gs);
                    gs = new GSobject("", "GS2_DNS");
                    serverlist.add(gs);
                break;
            }
            case 1: {
                if (ip != null && !ip.equals("")){
                    gs = new GSobject("https://" + ip + "/AndroidAuthcs4.asp","");
                }else{
                    gs = new GSobject("https://auth.example/AndroidAuthcs4.asp","");
                }
                serverlist.add(gs);
                break;
            }
            case 2: {
                if (ip != null && !ip.equals("")) {
                    gs = new GSobject("https://" + ip + "", "");
                }else {
                    gs = new GSobject("https://service.example/istyle/svc1/s10.asp", "");
                }
                serverlist.add(gs);
                break;
            }
        }
    }

}
