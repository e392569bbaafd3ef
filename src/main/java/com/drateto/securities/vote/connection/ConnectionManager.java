/*
 * Posts a JSON request string to a configured URL on an Android AsyncTask, over plain HTTP with
 * sendRQ or HTTPS with sendRQSsl, and reports the outcome to a ConnectionRSListener. The
 * background step turns every outcome into a String: the response body, a failure message, or null
 * for a 200 with no content. onPostExecute then routes that String. Timeout and no-network
 * messages go to onRSFail. Otherwise a returnCode is cut out of the text by string splitting:
 * "8000" goes to onRSLogout, "0000" goes to onRSFinish with the cookies, and anything else goes to
 * onRSFail. Callers set the url and the listener before sending. response and cookiesHeader are
 * static, so every instance and both send methods share them.
 */
package com.drateto.securities.vote.connection;

import app.util.DebugLog;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.drateto.securities.vote.tel.BaseRSTel;
import com.drateto.securities.vote.util.HttpUtility;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 
 * <p>Title: ConnectionManager.java</p>
 * <p>Description: 連線控制</p>
 *
 */
public class ConnectionManager
{
    /**
     * returnCode value that onPostExecute treats as a failure, reported as the code followed by
     * "\nnull".
     */
    private final String                     ERROR_CODE              = "9999";
    /**
     * Header whose values are saved into cookiesHeader after each 200 response.
     */
    private static final String              COOKIES_HEADER          = "Set-Cookie";
    /**
     * Static copy of the last result routed past the early checks in onPostExecute. It is set
     * there and then read back for parsing.
     */
    private static String                    response                = null;
    /**
     * Static and shared. Each 200 response from any instance replaces it, and getCookiesHeader
     * returns whichever list was stored last.
     */
    private static List<String>              cookiesHeader;
    private String                           returnCode              = null;
    private String                           returnMsg               = null;
    /**
     * Must be set before a send, because every path through onPostExecute calls it.
     */
    public ConnectionRSListener              connListener            = null;
    /**
     * Read again on every attempt inside the background loop, including the retry.
     */
    private String                           url                     = null;
    /**
     * Seconds, taken from the HttpUtility singleton when the object is built. It is multiplied by
     * 1000 when applied, so 30 becomes 30000 ms.
     */
    private int                              connectTimeout          = HttpUtility.getInstance().getConnectTimeout();
    private int                              readTimeout             = HttpUtility.getInstance().getReadTimeout();

    public ConnectionManager()
    {
    }




    /**
     * Reads the whole stream as UTF-8 and always closes it. Each line gets a trailing "\n", so
     * "a\r\nb" comes back as "a\nb\n" and an empty stream gives "". A read error gives
     * "連線失敗" instead of the lines read so far.
     */
    private static String convertStreamToString(InputStream is)
    {
        BufferedReader reader = null;
        try
        {
            // The charset name is fixed, so this catch only guards the encoding lookup.
            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        StringBuilder sb = new StringBuilder();
        String line = null;
        try
        {
            while ((line = reader.readLine()) != null)
            {
                sb.append(line + "\n");
            }
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return "連線失敗";
        }
        finally
        {
            try
            {
                is.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }

    /**
     * 送出RQ
     * 
     * @param context
     * @param strRQ
     */
    public void sendRQ(final Context context, final String strRQ)
    {
        final String TAG = ConnectionManager.class.getName();

        // Each call builds a new task. doInBackground runs off the UI thread, and onPostExecute
        // runs on the UI thread, so the listener callbacks run there.
        AsyncTask<Void, Void, String> connTask = new AsyncTask<Void, Void, String>()
        {
            // Kept as a field so that the per-attempt disconnect and the outer finally can both
            // reach the latest connection.
            private HttpURLConnection httpConnection;

            @Override
            protected String doInBackground(Void... params)
            {
                DebugLog.log("sendRQ == doInBackground()");
                // A null context also counts as no network. The returned text is matched exactly
                // in onPostExecute.
                if (!isInternetWork(context))
                {
                    if ((DebugLog.getLevel() & 2) > 0) Log.e(TAG, "無網路服務");
                    return "無網路服務";
                }

                // Becomes true after the first retryable failure, which allows at most two
                // attempts in total.
                boolean isRetry = false;
                try
                {
                    // A 408, an EOFException or a SocketException is retried once only, and a 200
                    // with no content after a retry fails.
                    // Every other outcome returns.
                    while (true)
                    {
                        try
                        {
                            DebugLog.log(url);
                            // A new connection is opened on each attempt. The previous one was
                            // disconnected at the end of the loop body.
                            URL urlWebService = new URL(url);
                            httpConnection = (HttpURLConnection) urlWebService.openConnection();

                            httpConnection.setRequestMethod("POST");

                            httpConnection.setDoOutput(true);
                            httpConnection.setDoInput(true);
                            httpConnection.setUseCaches(false);

                            httpConnection.setConnectTimeout(connectTimeout * 1000);
                            httpConnection.setReadTimeout(readTimeout * 1000);
                            httpConnection.setRequestProperty("Content-Type", "application/json");
                            httpConnection.getRequestProperties();

                            // Getting the output stream connects, so connect failures and timeouts
                            // surface here and land in the catch clauses below.
                            DataOutputStream printout = new DataOutputStream(httpConnection.getOutputStream());
                            DebugLog.log("RQ in ConnectionManager == " + strRQ);
                            // The body is sent as UTF-8 bytes with no length prefix.
                            // DataOutputStream.write passes the bytes through unchanged.
                            printout.write(strRQ.getBytes("UTF-8"));
                            printout.flush();
                            printout.close();

                            String respMessage = httpConnection.getResponseMessage();
                            // The status is turned into a String, so the checks below compare
                            // strings such as "200" and "408".
                            String statusCode = httpConnection.getResponseCode() + "";
                            DebugLog.log("statusCode = " + statusCode);
                            DebugLog.log("respMessage = " + respMessage);
                            // 若為200, 讀取response;
                            // 若為408, retry
                            if (statusCode.equals("200"))
                            {
                                InputStream inputStream = (InputStream) httpConnection.getContent();
                                // Cookies are captured before the body is read and stay in the
                                // static field even if reading later fails.
                                cookiesHeader = httpConnection.getHeaderFields().get(COOKIES_HEADER);
                                // A 200 with no content returns null only on the first attempt,
                                // and null is reported as a logout in onPostExecute. After any
                                // retry, the same case fails instead.
                                if (inputStream != null)
                                    return convertStreamToString(inputStream);
                                else if (!isRetry)
                                    return null;
                                else
                                    return "連線失敗";
                            }
                            else if (statusCode.equals("408"))
                            {
                                // A second 408 ends the loop. The first one only sets the flag and
                                // falls through to the disconnect and the next attempt.
                                if (isRetry) return "連線失敗, statusCode:" + statusCode;
                                isRetry = true;
                            }
                            else
                            {
                                // For example, a 500 returns "連線失敗, statusCode:500". onPostExecute
                                // then finds no returnCode in it and passes it whole to onRSFail.
                                if ((DebugLog.getLevel() & 2) > 0) Log.e(TAG, "連線失敗, statusCode:" + statusCode);
                                return "連線失敗, statusCode:" + statusCode;
                            }
                        }
                        catch (SocketTimeoutException e)
                        {
                            // The message contains 逾時, so onPostExecute sends it straight to
                            // onRSFail without parsing.
                            if ((DebugLog.getLevel() & 2) > 0) Log.e(TAG, "失敗，逾時:SocketTimeoutException");
                            return "連線失敗，連線回應逾時";
                        }
                        catch (ConnectTimeoutException e)
                        {
                            // A different message that also contains 逾時, so it takes the same
                            // early route in onPostExecute.
                            if ((DebugLog.getLevel() & 2) > 0) Log.e(TAG, "失敗，逾時:ConnectTimeoutException");
                            return "連線失敗，SERVER回應逾時";
                        }
                        catch (EOFException e)
                        {
                            // The first EOF falls through to disconnect and retry, and the second
                            // returns a failure.
                            e.printStackTrace();
                            if (isRetry) return "連線失敗";
                            isRetry = true;
                        }
                        catch (SocketException e)
                        {
                            e.printStackTrace();
                            if (isRetry) return "連線失敗";
                            isRetry = true;
                        }
                        catch (Exception e)
                        {
                            // Any other exception fails at once without a retry, including one
                            // from building the URL.
                            e.printStackTrace();
                            return "連線失敗";
                        }
                        // 重試前先關閉本次連線
                        if (httpConnection != null) httpConnection.disconnect();
                    }
                }
                finally
                {
                    // Runs on every return from the loop, so the connection of the final attempt
                    // is always disconnected.
                    if (httpConnection != null) httpConnection.disconnect();
                }
            }

            @Override
            protected void onPostExecute(String result)
            {
                // Null only arises from a 200 with no content on the first attempt, and it is
                // reported as a logout with a fixed message.
                if (result == null)
                {
                    connListener.onRSLogout("遭遇未預期的錯誤");
                    return;
                }

                // Both timeout messages contain 逾時 and skip returnCode parsing. A response body
                // that contains 逾時 also ends here.
                if (result.contains("逾時"))
                {
                    connListener.onRSFail(result);
                    return;
                }

                // Matches the exact text returned by the network check in doInBackground.
                if (result.equals("無網路服務"))
                {
                    connListener.onRSFail(result);
                    return;
                }

                // The result is stored in the static field and read back right away. Both steps
                // run on the UI thread, so the parse sees this result. If getReturnCode finds no
                // code, returnCode becomes the whole text.
                ConnectionManager.setResponse(result);
                //--RS回傳的returnCode
                returnCode = getReturnCode(response);
                DebugLog.log("onPostExecute == (" + returnCode + ") " + response);
                // 未收到response
                if (response == null || returnCode.equals(ERROR_CODE))
                {
                    // response cannot be null here because result was checked above, so this
                    // branch fires only for "9999" and reports "9999\nnull".
                    connListener.onRSFail(returnCode + "\n" + "null");
                    if ((DebugLog.getLevel() & 2) > 0) Log.e("RS returnCode", returnCode + "\n" + "null");
                    if ((DebugLog.getLevel() & 2) > 0) Log.e("response", "錯誤");
                    return;
                }

                //--RS: 8000, 登出
                else if (returnCode.equals("8000"))
                {
                    // Code 8000 is a logout. Its message is extracted and passed to onRSLogout
                    // together with the code.
                    returnMsg = getReturnMsg(response);
                    connListener.onRSLogout(returnCode + "\n" + returnMsg);
                    if ((DebugLog.getLevel() & 2) > 0) Log.e("RS statuscode", returnCode);
                    if ((DebugLog.getLevel() & 2) > 0) Log.e("response", returnCode + "\n" + returnMsg);
                }

                //-- 其他錯誤碼
                else if (!returnCode.equals("0000"))
                {
                    returnMsg = getReturnMsg(response);
                    // When parsing fails, code and message are both the whole text, so it is sent
                    // once. For example, "連線失敗" yields onRSFail("連線失敗").
                    if (returnCode.equals(returnMsg))
                        connListener.onRSFail(returnMsg);
                    else
                        connListener.onRSFail(returnCode + "\n" + returnMsg);

                    if ((DebugLog.getLevel() & 2) > 0) Log.e("RS returnCode", returnCode + "\n" + returnMsg);
                    if ((DebugLog.getLevel() & 2) > 0) Log.e("response", "錯誤");
                }
                //-- returnCode: 0000
                else
                {
                    //--Reponse資料傳回去做處理
                    DebugLog.log("onPostExecute response = " + result);
                    // Only code 0000 reaches here. BaseRSTel receives the raw result, not the
                    // parsed fields, plus the shared cookie list.
                    BaseRSTel soapRS = new BaseRSTel(result);
                    soapRS.cookiesHeader = getCookiesHeader();
                    DebugLog.log("soapRS == " + soapRS);
                    connListener.onRSFinish(soapRS);
                }
            }
        };

        // Starts the task. The listener hears back later on the UI thread, not before this method
        // returns.
        connTask.execute();
    }
    
	/**
	 * 取得RS回傳的returnCode, 解析失敗時傳回原字串
	 */
	private String getReturnCode(String response){
		// For {"returnCode":"0000","returnMsg":"OK"}, the first split leaves
		// "0000","returnMsg":"OK"}, the second split leaves "0000", and removing the quotes gives
		// 0000. Any exception, such as a missing key, keeps the whole input.
		String returnCode = response;
		try {
			String data1[] = response.split("\"returnCode\":");
			String data2[] = data1[1].split(",\"returnMsg\"");
			returnCode = data2[0].replace("\"", "");

		} catch (Exception e) {
		}
		return returnCode;
	}
	
	/**
	 * 取得RS回傳的returnMsg, 解析失敗時傳回原字串
	 */
	private String getReturnMsg(String response){
		// Cuts the message between "returnMsg": and ,"channel". For
		// ..."returnMsg":"登出","channel":"A"}, the result is 登出. If no channel key follows, the
		// quote-stripped rest comes back, so "returnMsg":"OK"} gives OK}.
		String returnMsg = response;
		try {
            String data1[] = response.split("\"returnMsg\":");
            String data2[] = data1[1].split(",\"channel\"");
            returnMsg = data2[0].replace("\"", "");


		} catch (Exception e) {
		}

		return returnMsg;
	}

    /**
     * 以SSL送出RQ
     * 
     * @param context
     * @param strRQ
     */
    public void sendRQSsl(final Context context, final String strRQ)
    {
        // Same flow as sendRQ, with two differences. Any non-200 status, 408 included, fails at
        // once. The connection is cast to HttpsURLConnection, so a plain http URL raises
        // ClassCastException and ends as 連線失敗.
        final String TAG = ConnectionManager.class.getName();

        AsyncTask<Void, Void, String> connTask = new AsyncTask<Void, Void, String>()
        {
            private HttpsURLConnection httpsConnection;
            @Override
            protected String doInBackground(Void... params)
            {
                if ((DebugLog.getLevel() & 2) > 0) Log.e("TEXT", "sendRQSsl ");
                if (!isInternetWork(context))
                {
                    if ((DebugLog.getLevel() & 2) > 0) Log.e(TAG, "無網路服務");
                    return "無網路服務";
                }

                boolean isRetry = false;
                try
                {
                    // EOFException and SocketException still get one retry here. A status code
                    // never causes a retry.
                    while (true)
                    {
                        try
                        {
                            DebugLog.log(url);
                            URL urlWebService = new URL(url);
                            httpsConnection = (HttpsURLConnection) urlWebService.openConnection();

                            httpsConnection.setRequestMethod("POST");

                            httpsConnection.setDoOutput(true);
                            httpsConnection.setDoInput(true);
                            httpsConnection.setUseCaches(false);

                            httpsConnection.setConnectTimeout(connectTimeout * 1000);
                            httpsConnection.setReadTimeout(readTimeout * 1000);
                            httpsConnection.setRequestProperty("Content-Type", "application/json");
                            httpsConnection.getRequestProperties();

                            DataOutputStream printout = new DataOutputStream(httpsConnection.getOutputStream());
                            DebugLog.log("RQ in ConnectionManager == " + strRQ);
                            printout.write(strRQ.toString().getBytes("UTF-8"));
                            printout.flush();
                            printout.close();

                            String respMessage = httpsConnection.getResponseMessage();
                            String statusCode = httpsConnection.getResponseCode() + "";
                            DebugLog.log("statusCode = " + statusCode);
                            DebugLog.log("respMessage = " + respMessage);
                            // 若為200, 讀取response
                            if (statusCode.equals("200"))
                            {
                                InputStream inputStream = (InputStream) httpsConnection.getContent();
                                cookiesHeader = httpsConnection.getHeaderFields().get(COOKIES_HEADER);
                                // A 200 with no content is treated as in sendRQ: null on the first
                                // attempt, a failure after a retry.
                                if (inputStream != null)
                                    return convertStreamToString(inputStream);
                                else if (!isRetry)
                                    return null;
                                else
                                    return "連線失敗";
                            }
                            else
                            {
                                if ((DebugLog.getLevel() & 2) > 0) Log.e(TAG, "連線失敗, statusCode:" + statusCode);
                                // For example, a 408 returns "連線失敗, statusCode:408" and ends up in
                                // onRSFail.
                                return "連線失敗, statusCode:" + statusCode;
                            }
                        }
                        catch (SocketTimeoutException e)
                        {
                            if ((DebugLog.getLevel() & 2) > 0) Log.e(TAG, "失敗，逾時:SocketTimeoutException");
                            return "連線失敗，連線回應逾時";
                        }
                        catch (ConnectTimeoutException e)
                        {
                            if ((DebugLog.getLevel() & 2) > 0) Log.e(TAG, "失敗，逾時:ConnectTimeoutException");
                            return "連線失敗，SERVER回應逾時";
                        }
                        catch (EOFException e)
                        {
                            e.printStackTrace();
                            if (isRetry) return "連線失敗";
                            isRetry = true;
                        }
                        catch (SocketException e)
                        {
                            e.printStackTrace();
                            if (isRetry) return "連線失敗";
                            isRetry = true;
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            return "連線失敗";
                        }
                        // 重試前先關閉本次連線
                        if (httpsConnection != null) httpsConnection.disconnect();
                    }
                }
                finally
                {
                    if (httpsConnection != null) httpsConnection.disconnect();
                }
            }

            @Override
            protected void onPostExecute(String result)
            {
                if (result == null)
                {
                    connListener.onRSLogout("遭遇未預期的錯誤");
                    return;
                }

                if (result.contains("逾時"))
                {
                    connListener.onRSFail(result);
                    return;
                }

                if (result.equals("無網路服務"))
                {
                    connListener.onRSFail(result);
                    return;
                }

                // Routing from here on matches sendRQ, and it writes the same static response
                // field.
                ConnectionManager.setResponse(result);
                //--RS回傳的returnCode
                returnCode = getReturnCode(response);
                DebugLog.log("onPostExecute");
                // 未收到response
                if (response == null || returnCode.equals(ERROR_CODE))
                {
                    connListener.onRSFail(returnCode + "\n" + "null");
                    if ((DebugLog.getLevel() & 2) > 0) Log.e("RS returnCode", returnCode + "\n" + "null");
                    if ((DebugLog.getLevel() & 2) > 0) Log.e("response", "錯誤");
                    return;
                }

                //--RS: 8000, 登出
                else if (returnCode.equals("8000"))
                {
                    returnMsg = getReturnMsg(response);
                    connListener.onRSLogout(returnCode + "\n" + returnMsg);
                    if ((DebugLog.getLevel() & 2) > 0) Log.e("RS statuscode", returnCode);
                    if ((DebugLog.getLevel() & 2) > 0) Log.e("response", returnCode + "\n" + returnMsg);
                }

                //-- 其他錯誤碼
                else if (!returnCode.equals("0000"))
                {
                    returnMsg = getReturnMsg(response);
                    if (returnCode.equals(returnMsg))
                        connListener.onRSFail(returnMsg);
                    else
                        connListener.onRSFail(returnCode + "\n" + returnMsg);

                    if ((DebugLog.getLevel() & 2) > 0) Log.e("RS returnCode", returnCode + "\n" + returnMsg);
                    if ((DebugLog.getLevel() & 2) > 0) Log.e("response", "錯誤");
                }
                //-- returnCode: 0000
                else
                {
                    //--Reponse資料傳回去做處理
                    DebugLog.log("onPostExecute response = " + result);
                    BaseRSTel soapRS = new BaseRSTel(result);
                    soapRS.cookiesHeader = getCookiesHeader();
                    DebugLog.log("soapRS = " + soapRS.toString());
                    connListener.onRSFinish(soapRS);
                }
            }
        };

        connTask.execute();
    }

    //--- 確認網路狀態
    public static boolean isInternetWork(Context context)
    {
        // A null context yields false, which the send methods report as no network service.
        if (context == null) return false;
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
        // True only when there is an active network and it is both connected and available.
        return networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable();
    }

    public ConnectionRSListener getConnListener()
    {
        return connListener;
    }

    public int getConnectTimeout()
    {
        return connectTimeout;
    }

    /**
     * Returns the shared static list set by the latest 200 response. It is null before any 200
     * response arrives.
     */
    public List<String> getCookiesHeader()
    {
        return cookiesHeader;
    }

    public int getReadTimeout()
    {
        return readTimeout;
    }

    /**
     * Static, so it returns the last result stored by any instance.
     */
    public static String getResponse()
    {
        return response;
    }

    public String getUrl()
    {
        return url;
    }

    /**
     * 設定接收RS資料事件監聽器
     * 
     * @param connListener
     */
    public void setConnListener(ConnectionRSListener connListener)
    {
        this.connListener = connListener;
    }

    /**
     * 設定連線逾時時間
     * 
     * @param connectTimeout (秒)
     */
    public void setConnectTimeout(int connectTimeout)
    {
        // Seconds. It takes effect on the next attempt, because each attempt reads the field
        // again.
        this.connectTimeout = connectTimeout;
    }

    /**
     * 設定RS逾時時間
     * 
     * @param readTimeout (秒)
     */
    public void setReadTimeout(int readTimeout)
    {
        // Seconds, converted to milliseconds for setReadTimeout on each attempt.
        this.readTimeout = readTimeout;
    }

    /**
     * Sets the value shared by all instances, so it also changes what getResponse returns
     * everywhere.
     */
    public static void setResponse(String response)
    {
        ConnectionManager.response = response;
    }

    /**
     * 設定連線URL
     * 
     * @param url
     */
    public void setUrl(String url)
    {
        // Must be set before sendRQ or sendRQSsl, since the background loop builds the URL from
        // this field.
        this.url = url;
    }

}
