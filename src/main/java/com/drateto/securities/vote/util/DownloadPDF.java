/*
 * Downloads a PDF on a background thread into the app's external files folder as tdcc.pdf, with
 * the session cookie from HttpUtility, then opens it with a PDF viewer. When no viewer is
 * installed, it sends the user to the store listing for one, through the activity held in a static
 * field.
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

public class DownloadPDF extends AsyncTask<String, Integer, String> {

	private Context context;
	/**
	 * Static, so the newest task's activity is the one connectToAndroidMarket uses.
	 */
	private static Activity activity;
	
	public DownloadPDF (Context context, Activity activity) {
		this.context = context;
		DownloadPDF.activity = activity;
	}
	
	private static void androidMarketAction(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
    }
	    
    /**
     * Tries the store app's own link scheme first; if no app handles it, falls back to the web
     * address of the same listing.
     */
    private static void connectToAndroidMarket() {
        try {
            androidMarketAction(activity, "market://details?id=com.adobe.reader");
        } catch (ActivityNotFoundException anfe) {
            androidMarketAction(activity, "https://play.google.com/store/apps/details?id=com.adobe.reader");
        }
    }

	private void displayPdf(File file) {
		if (file.exists()) {
            Uri uri;
            if ((Build.VERSION.SDK_INT >= 24)) {
                uri = FileProvider.getUriForFile(context, getFileProviderName(context), file);
            } else {
                uri = Uri.fromFile(file);
            }
			Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/pdf");
            // setFlags replaces all flags with CLEAR_TOP, so the read grant has to be added
            // afterwards; reversing the order would drop it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            BrowseIssueData.ifDialogShowingThenDismiss();
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                connectToAndroidMarket();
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
            // Fixed name: each download overwrites the previous PDF.
            File file = new File(myPDF, "tdcc.pdf");		  

          URLConnection urlConnection = url.openConnection();
          // The cookie is attached only when a session is present.
          if (HttpUtility.getInstance().getSession() != null) {
              urlConnection.setRequestProperty("Cookie", "JSESSIONID=" + HttpUtility.getInstance().getSession());
          }


          if (!file.exists()) {
                file.createNewFile();
            }

            InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
            try {
            OutputStream outputStream = new FileOutputStream(file);
            try {

            byte data[] = new byte[1024];
            int count;

            // Same chunked copy: each read's count, not the full 1024-byte buffer, is written.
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

			displayPdf(file);

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}	
}
