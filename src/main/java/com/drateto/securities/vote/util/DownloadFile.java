/*
 * Downloads a file on a background thread into the app's own external files folder, sending the
 * saved session id as a cookie, and then asks the system to view it. The shared HttpUtility
 * singleton supplies the session; the copy always goes to one fixed file named temp.
 */
package com.drateto.securities.vote.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFile extends AsyncTask<String, Integer, String> {

	private Context context;
	private static Activity activity;
	
	public DownloadFile(Context context, Activity activity) {
		this.context = context;
		DownloadFile.activity = activity;
	}

	private void displayFile(File file) {
		if (file.exists()) {
            // From Android 7 on, a FileProvider content URI is used with the authority from
            // getFileProviderName, which must match the provider declared by the app.
            Uri uri;
            if ((Build.VERSION.SDK_INT >= 24)) {
                uri = FileProvider.getUriForFile(context, getFileProviderName(context), file);
            } else {
                uri = Uri.fromFile(file);
            }
			// The intent carries the URI as EXTRA_STREAM with a read grant; no data or type is set
			// on it.
			Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
			// Dismisses the browsing screen's dialog before the viewer starts; if no activity
			// handles the intent, the error is only printed.
			BrowseIssueData.ifDialogShowingThenDismiss();
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

   private final String getFileProviderName(Context context) {
       return context.getPackageName() + ".fileprovider";
   }

	@Override
	protected String doInBackground(String... params) {
		try {

          File myPDF = new File(context.getExternalFilesDir(null), "external_files");
          if (!myPDF.exists()) {
			    myPDF.mkdirs();
          }

          URL url = new URL(params[0]);
          URLConnection urlConnection = url.openConnection();
          // A non-null session is sent as the JSESSIONID cookie, so the download runs in the same
          // server session as the other requests.
          if (HttpUtility.getInstance().getSession() != null) {
             urlConnection.setRequestProperty("Cookie", "JSESSIONID=" + HttpUtility.getInstance().getSession());
          }

          // A fixed name, so each download replaces the previous one.
          File file = new File(myPDF, "temp");
          if (!file.exists()) {
             file.createNewFile();
          }

          InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
          try {
          OutputStream outputStream = new FileOutputStream(file);
          try {

          byte data[] = new byte[1024];
          int count;

          while ((count = inputStream.read(data)) != -1) {
             outputStream.write(data, 0, count);
          }

          outputStream.flush();
          } finally {
          outputStream.close();
          }
          } finally {
          inputStream.close();
          }

          // Opening happens on the background thread after both streams are closed; a URL or IO
          // error skips it and null is returned.
          displayFile(file);

      } catch (MalformedURLException e) {
			   e.printStackTrace();
      } catch (IOException e) {
         e.printStackTrace();
      }
      return null;
	}
}
