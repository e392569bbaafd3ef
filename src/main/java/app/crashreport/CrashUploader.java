/*
 * Collects app and device details into ReportInfo and uploads saved crash trace files to a report
 * endpoint, deleting each file the server answers with HTTP 200. uploadIfOnline is the entry
 * point: when carrier type is 0 and the isOnline string resource is "1", it fills ReportInfo and
 * starts a thread. That thread uploads first and only then installs CrashHandler as the default
 * handler. On Android Q and later, files are found through MediaStore under
 * Documents/<appVersion>Exception; older versions list the files-directory folder of the same
 * name. Each file's first line becomes "os", its second "pm", and the rest the "st" trace field.
 */
package app.crashreport;

import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.drateto.function.ResourceIds;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import app.auth.CarrierSession;

import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class CrashUploader {
    /**
     * Optional override of the report endpoint; when it is null, fillDeviceInfo and uploadIfOnline
     * store a fixed default in ReportInfo.reportUrl instead.
     */
    private static String reportUrl;

    /**
     * Fills ReportInfo without uploading; returns false and leaves ReportInfo untouched unless
     * carrier type is 0. Both version and versionName receive the package versionName. If the
     * package lookup fails, the three package fields keep whatever they held before, while model,
     * OS release, logDir and reportUrl are still set.
     */
    public static boolean fillDeviceInfo(Context context) {
        if (CarrierSession.getCarrierType() != 0 ) {
            return false;
        } else {
            PackageManager pm = context.getPackageManager();
            try {
                PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
                ReportInfo.versionName = packageInfo.versionName;
                ReportInfo.version = packageInfo.versionName;
                ReportInfo.packageName = packageInfo.packageName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            ReportInfo.model = Build.MODEL;
            ReportInfo.osVersion = Build.VERSION.RELEASE;
            // Same folder that the pre-Q crash handler and the uploader's pre-Q branch use, so
            // CrashLogWriter's files and handler files meet at one path.
            ReportInfo.logDir = context.getFilesDir().getAbsolutePath() + "/" + CommonInfo.appVersion + "Exception";
            if ( CrashUploader.reportUrl == null )
            {
                ReportInfo.reportUrl = "https://crash-report.example/exception";
            } else {
                ReportInfo.reportUrl = CrashUploader.reportUrl;
            }
            return true;
        }
    }
    
    /**
     * Returns true as soon as the upload thread is started, not when uploads succeed. Returns
     * false when carrier type is non-zero or isOnline is anything but "1", and in that case no
     * handler is installed.
     */
    public static boolean uploadIfOnline(Context context) {
        if ( CarrierSession.getCarrierType() == 0 )
        {
	        String isOnline = context.getString(ResourceIds.isOnline);
			if (isOnline.equals("1")) {
				PackageManager pm = context.getPackageManager();
		        try {
		            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
		            ReportInfo.versionName = packageInfo.versionName;
		            ReportInfo.version = packageInfo.versionName;
		            ReportInfo.packageName = packageInfo.packageName;
		        } catch (PackageManager.NameNotFoundException e) {
		            e.printStackTrace();
		        }
		        ReportInfo.model = Build.MODEL;
		        ReportInfo.osVersion = Build.VERSION.RELEASE;
		        ReportInfo.logDir = context.getFilesDir().getAbsolutePath() + "/" + CommonInfo.appVersion + "Exception";
		        if ( CrashUploader.reportUrl == null )
		        {
		            ReportInfo.reportUrl = "https://crash-report.example/exception";
		        } else {
		            ReportInfo.reportUrl = CrashUploader.reportUrl;
		        }
				new Thread() {
					@Override
					public void run() {
						// The upload runs first; until it returns, uncaught exceptions go only to
						// the previous handler and write no trace file.
						uploadStackTraces(context);
						Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			            // The instanceof check keeps repeated calls from wrapping one CrashHandler
			            // inside another.
			            if (!(defaultHandler instanceof CrashHandler)) {
			                Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(defaultHandler,context));
			            }
					}
				}.start();
				return true;
			}
        }
        return false;
    }

    /**
     * Sends each saved trace file as one form POST to ReportInfo.reportUrl, so ReportInfo must be
     * filled first; it does network I/O and is called from uploadIfOnline's background thread. A
     * file that fails to read or post, or whose response is not 200, is kept for the next run.
     */
    public static void uploadStackTraces(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri collection = MediaStore.Files.getContentUri("external");

            String selection = MediaStore.MediaColumns.RELATIVE_PATH + "=?";

            // MediaStore stores RELATIVE_PATH with a trailing slash, hence the "/" at the end of
            // the match value.
            String[] selectionArgs = new String[]{Environment.DIRECTORY_DOCUMENTS+"/"+ CommonInfo.appVersion+"Exception"+"/"}; //path

            Cursor cursor2 = context.getContentResolver().query(collection,
                    null,
                    selection,
                    selectionArgs,
                    null
            );
            if ( cursor2 != null) {
                if (cursor2.getCount() != 0) {
                    while (cursor2.moveToNext()) {
                        String name = cursor2.getString(cursor2.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME));
                        // Only names ending in .stacktrace.txt are sent; other files in the folder
                        // are left in place.
                        if (name.endsWith(".stacktrace.txt")) {
                            Uri uri = ContentUris.withAppendedId(collection,
                                    cursor2.getLong(cursor2.getColumnIndex(MediaStore.Files.FileColumns._ID)));
                            try {
                                InputStream is = context.getContentResolver().openInputStream(uri);
                                // The whole file is read until the end of the stream.
                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                byte[] chunk = new byte[4096];
                                int n;
                                while ((n = is.read(chunk)) != -1) {
                                    bos.write(chunk, 0, n);
                                }
                                is.close();
                                byte[] buffer = bos.toByteArray();
                                String strTmp = new String(buffer, Charset.forName("UTF-8"));
                                // split drops trailing empty strings, and the join below adds a
                                // newline only between lines, so this trace has no trailing
                                // newline. The loop takes the first line as osVersion and the
                                // second as packageName, whole lines with labels included; with
                                // CrashLogWriter's header those are the "version:" line and the
                                // "model:" line.
                                String[] arrayStr = strTmp.split("\n");
                                String packageName = null;
                                String osVersion = null;
                                StringBuilder sb = new StringBuilder();
                                for (int i=0; i<arrayStr.length; i++){
                                    if (osVersion == null){
                                        osVersion = arrayStr[i];
                                    } else if (packageName == null){
                                        packageName = arrayStr[i];
                                    } else {
                                        sb.append(arrayStr[i]);
                                        if ( i!=arrayStr.length-1 )
                                            sb.append("\n");
                                    }
                                }
                                // A new client is made for each file and shut down right after the
                                // response, before its status is checked.
                                DefaultHttpClient httpclient = new DefaultHttpClient();
                                HttpPost reportPost = new HttpPost(ReportInfo.reportUrl);
                                List<BasicNameValuePair> nameValues = new ArrayList<BasicNameValuePair>();
                                nameValues.add(new BasicNameValuePair("id", CommonInfo.appVersion));
                                nameValues.add(new BasicNameValuePair("pn", ReportInfo.packageName));
                                // vc is filled with CommonInfo's screen width as text, and vn with
                                // its server URL.
                                nameValues.add(new BasicNameValuePair("vc", CommonInfo.getScreenWidth()+""));
                                nameValues.add(new BasicNameValuePair("vn", CommonInfo.getServerUrl()));
                                nameValues.add(new BasicNameValuePair("pm",packageName));
                                nameValues.add(new BasicNameValuePair("os",osVersion));
                                // The trace is URLEncoder-encoded here, and UrlEncodedFormEntity
                                // then form-encodes every value, the trace included.
                                nameValues.add(new BasicNameValuePair("st", URLEncoder.encode(sb.toString() +"")));
                                nameValues.add(new BasicNameValuePair("im", DeviceConfig.setting11));
                                nameValues.add(new BasicNameValuePair("pl", "Android"));
                                nameValues.add(new BasicNameValuePair("dev", "Phone"));
                                reportPost.setEntity(new UrlEncodedFormEntity(nameValues, "UTF-8"));
                                org.apache.http.HttpResponse httpresponse = httpclient.execute(reportPost);
                                httpclient.getConnectionManager().shutdown();
                                // A non-200 response skips the delete, leaving the file for a
                                // later upload.
                                if (httpresponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                                    continue;
                                }
                                context.getContentResolver().delete(uri,null,null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                cursor2.close();
            }
        } else {
            File dir = new File(context.getFilesDir().getAbsolutePath()+"/"+ CommonInfo.appVersion+"Exception");
            // listFiles returns null when the folder does not exist, and then nothing is uploaded;
            // otherwise every file is sent, with no name filter.
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    StringBuilder sb = new StringBuilder();
                    try {
                        FileInputStream fis = new FileInputStream(file);
                        InputStreamReader inputreader = new InputStreamReader(fis);
                        BufferedReader bufferReader = new BufferedReader(inputreader);
                        String line = null;
                        String packageName = null;
                        String osVersion = null;
                        while ((line = bufferReader.readLine()) != null) {
                            if (osVersion == null){
                                osVersion = line;
                            } else if (packageName == null){
                                packageName = line;
                            } else {
                                // Every trace line, the last included, gets a newline here, unlike
                                // the Q branch, which adds none at the end.
                                sb.append(line).append('\n');
                            }
                        }
                        bufferReader.close();
                        DefaultHttpClient httpclient = new DefaultHttpClient();
                        HttpPost reportPost = new HttpPost(ReportInfo.reportUrl);
                        List<BasicNameValuePair> nameValues = new ArrayList<BasicNameValuePair>();
                        nameValues.add(new BasicNameValuePair("id",CommonInfo.appVersion));
                        nameValues.add(new BasicNameValuePair("pn",ReportInfo.packageName));
                        nameValues.add(new BasicNameValuePair("vc",CommonInfo.getScreenWidth()+""));
                        nameValues.add(new BasicNameValuePair("vn", CommonInfo.getServerUrl()));
                        nameValues.add(new BasicNameValuePair("pm",packageName));
                        nameValues.add(new BasicNameValuePair("os",osVersion));
                        nameValues.add(new BasicNameValuePair("st",URLEncoder.encode(sb.toString() +"")));
                        nameValues.add(new BasicNameValuePair("im",DeviceConfig.setting11));
                        nameValues.add(new BasicNameValuePair("pl","Android"));
                        nameValues.add(new BasicNameValuePair("dev","Phone"));
                        reportPost.setEntity(new UrlEncodedFormEntity(nameValues,"UTF-8"));
                        org.apache.http.HttpResponse httpresponse = httpclient.execute(reportPost);
                        httpclient.getConnectionManager().shutdown();
                        if (httpresponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                            continue;
                        }
                        file.delete();
                    } catch( Exception e ){
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
