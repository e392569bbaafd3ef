/*
 * Builds the JSON request strings sent for each transaction: a header with the device, transaction
 * id, a timestamp serial, version and session, wrapped with the caller's body under requestHeader
 * and requestBody. One shared instance holds the session id and request version. setSessionID and
 * setRequestVersion must therefore run before getAllRequestData or getAllRequestDataObject for
 * those values to appear in the header. The per-transaction methods only turn a TDCC object into
 * JSON with Gson, for use as the body data.
 */
package com.drateto.securities.vote.util;

import android.os.Build;

import com.google.gson.Gson;
import com.drateto.securities.vote.requestdata.RequestHeader;
import com.drateto.securities.vote.requestdata.TDCC000;
import com.drateto.securities.vote.requestdata.TDCC001;
import com.drateto.securities.vote.requestdata.TDCC002;
import com.drateto.securities.vote.requestdata.TDCC003;
import com.drateto.securities.vote.requestdata.TDCC005;
import com.drateto.securities.vote.requestdata.TDCC006;
import com.drateto.securities.vote.requestdata.TDCC007;
import com.drateto.securities.vote.requestdata.TDCC008;
import com.drateto.securities.vote.requestdata.TDCC009;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MakeReauestData
{
    /**
     * Lazily created by getInstance; every caller shares its session id and version.
     */
    private static MakeReauestData instance;
    /**
     * Empty until setSessionID runs; copied into each header's sessionId.
     */
    private String SessionID = "";
    /**
     * Sent as the header's version field, not its txVe, which these builders leave empty.
     */
    private String RequestVersion = "";

    public static synchronized MakeReauestData getInstance()
    {
        if (instance == null)
        {
            instance = new MakeReauestData();
        }
        return instance;
    }

    public static String getSystemDate(String pattern)
    {
        // Uses the default locale and time zone; a new formatter each call means no
        // SimpleDateFormat, which is not thread-safe, is shared.
        SimpleDateFormat df = new SimpleDateFormat(pattern); //ddMMyyyyhhmmss
        return df.format(new Date());
    }

    public String getAllRequestData(String functionName, String funcRequestData)
    {
        // The stored RequestVersion goes in as the Version argument, while the requestVersion
        // argument gets the empty string.
        String requestDataStr = makeHeaderString(functionName, "", RequestVersion, SessionID);
        JSONObject requestObject = null;
        try
        {
            requestObject = new JSONObject();
            JSONObject requestBodyObject = new JSONObject();
            // Reparses the Gson header text so it nests as an object rather than as a quoted
            // string.
            JSONObject requestHeaderObject = new JSONObject(requestDataStr);
            // Data is put as a string, so any JSON it holds arrives escaped inside quotes, unlike
            // getAllRequestDataObject.
            requestBodyObject.put("data", funcRequestData);
            requestObject.put("requestHeader", requestHeaderObject);
            requestObject.put("requestBody", requestBodyObject);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        // requestObject is created before anything can throw, so on a JSONException this returns
        // the keys set before the failure and never null.
        return requestObject.toString();
    }

    public String getAllRequestDataObject(String functionName, JSONObject funcRequestData)
    {
        String requestDataStr = makeHeaderString(functionName, "", RequestVersion, SessionID);
        JSONObject requestObject = null;
        try
        {
            requestObject = new JSONObject();
            JSONObject requestBodyObject = new JSONObject();
            JSONObject requestHeaderObject = new JSONObject(requestDataStr);
            // Here the body nests as a JSON object.
            requestBodyObject.put("data", funcRequestData);
            requestObject.put("requestHeader", requestHeaderObject);
            requestObject.put("requestBody", requestBodyObject);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return requestObject.toString();
    }

    public String getSessionID()
    {
        return SessionID;
    }

    public String getTDCC000RequestData(TDCC000 Data)
    {
        Gson gson = new Gson();
        return gson.toJson(Data);
    }

    public String getTDCC001RequestData(TDCC001 Data)
    {
        Gson gson = new Gson();
        return gson.toJson(Data);
    }

    public String getTDCC002RequestData(TDCC002 Data)
    {
        Gson gson = new Gson();
        return gson.toJson(Data);
    }

    public String getTDCC003RequestData(TDCC003 Data)
    {
        Gson gson = new Gson();
        return gson.toJson(Data);
    }

    public String getTDCC005RequestData(TDCC005 Data)
    {
        Gson gson = new Gson();
        return gson.toJson(Data);
    }

    public String getTDCC005RequestData(TDCC006 Data)
    {
        Gson gson = new Gson();
        return gson.toJson(Data);
    }

    public String getTDCC007RequestData(TDCC007 Data)
    {
        Gson gson = new Gson();
        return gson.toJson(Data);
    }

    public String getTDCC008RequestData(TDCC008 Data)
    {
        Gson gson = new Gson();
        return gson.toJson(Data);
    }

    public String getTDCC009RequestData(TDCC009 Data)
    {
        Gson gson = new Gson();
        return gson.toJson(Data);
    }

    public String makeHeaderString(String FunctionName, String requestVersion, String Version, String SessionID)
    {
        String deviceID = "d32111bb7b987ac1";
        RequestHeader requestDataHeader = new RequestHeader();
        // The platform name plus the API level, such as ANDROID;30.
        requestDataHeader.setChannel("ANDROID;"+Build.VERSION.SDK_INT);
        requestDataHeader.setDeviceId(deviceID);
        requestDataHeader.setTxId(FunctionName);
        requestDataHeader.setTxVe(requestVersion);
        // HH is 24-hour, giving 14 digits day first; two requests in the same second share a
        // serial.
        requestDataHeader.setTxSn(getSystemDate("ddMMyyyyHHmmss"));
        requestDataHeader.setVersion(Version);
        requestDataHeader.setSessionId(SessionID);
        requestDataHeader.setLanguage("zh-tw");
        requestDataHeader.setReturnCode("");
        requestDataHeader.setReturnMsg("");
        Gson gson = new Gson();
        return gson.toJson(requestDataHeader);
    }

    public void setRequestVersion(String requestVersion)
    {
        RequestVersion = requestVersion;
    }

    public void setSessionID(String sessionID)
    {
        // Only headers built after this call carry the new id.
        SessionID = sessionID;
    }
}
