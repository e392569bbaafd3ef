/*
 * Downloads one document from a URL on a background thread, saves it under a fixed name in a
 * public downloads subfolder, and asks the system to open it. The mode picks the folder and name
 * and whether the browsing screen's dialog is dismissed; when no app can open the file, a store
 * listing is opened through the activity kept in a static field.
 */
package com.drateto.securities.vote.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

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

public class DownloadDOC extends AsyncTask<String, Integer, String> {

	private Context context;
	/**
	 * Static, so each new task replaces the activity of earlier ones; the store fallback uses the
	 * latest.
	 */
	private static Activity activity;
	/**
	 * 1 saves to AUCTION/auction.docx; any other value saves to TDCC/tdcc.doc, and only 0
	 * dismisses the BrowseIssueData dialog before opening.
	 */
	private int mode;
	
	public DownloadDOC (Context context, Activity activity, int mode) {
		this.context = context;
		this.mode = mode;
		DownloadDOC.activity = activity;
	}
	
	private static void androidMarketAction(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
    }
	    
    /**
     * Called from displayPdf when no app can view the file; it starts the store listing from the
     * static activity.
     */
    private static void connectToAndroidMarket() {
        try {
            androidMarketAction(activity, "https://play.google.com/store/apps/details?id=com.microsoft.office.word");
        } catch (ActivityNotFoundException anfe) {
            androidMarketAction(activity, "https://play.google.com/store/apps/details?id=com.microsoft.office.word");
        }
    }

	/**
	 * Runs on the background thread, as doInBackground calls it; nothing is opened if the file is
	 * missing.
	 */
	private void displayPdf(File file) {
		if (file.exists()) {
			// Android 7 and later allow only a content URI, given through the app's FileProvider.
			Uri path = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file) : Uri.fromFile(file);
			Intent objIntent = new Intent(Intent.ACTION_VIEW);
			objIntent.setDataAndType(path, "text/*");
			// Needed because the intent may be started from a non-activity context and from the
			// background thread; the grant lets the viewer read the content URI.
			objIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			if (mode == 0) {
				BrowseIssueData.ifDialogShowingThenDismiss();
			}
			try {
				context.startActivity(objIntent);
			} catch (ActivityNotFoundException e) {
				connectToAndroidMarket();
			}
		}
	}

	@Override
	public String doInBackground(String... params) {
		try {
			URL url;
            File file;
			if (mode == 1) {
               // Each run writes the same file name, so an earlier download is overwritten.
               File myPDF = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/AUCTION");
               if (!myPDF.exists()) {
                  myPDF.mkdirs();
               }
        	   url = new URL(params[0]);
            	   file = new File(myPDF, "auction.docx");
			} else {
                File myPDF = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/TDCC");
                if (!myPDF.exists()) {
                   myPDF.mkdirs();
                }
		  		url = new URL(params[0]);
            	   file = new File(myPDF, "tdcc.doc");
			}

            URLConnection urlConnection = url.openConnection();

            InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
            // Nested finally blocks close the output and then the input even when a read or write
            // throws.
            try {
            OutputStream outputStream = new FileOutputStream(file);
            try {

            byte data[] = new byte[1024];
            int count;

            // Copies in chunks of up to 1024 bytes and writes only the count read; a 2500-byte
            // body is written as 1024, 1024 and 452 bytes.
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
