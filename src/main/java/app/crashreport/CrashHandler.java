/*
 * Records an uncaught exception's stack trace to a text file, then hands the exception on to the
 * handler that was installed before this one. A file is written only when CarrierSession reports
 * carrier type 0. The file holds a "version:" line and a "model:" line from ReportInfo, then the
 * trace, and is named from a formatted timestamp adjusted by the server time difference. On
 * Android Q and later the file is inserted through MediaStore under
 * Documents/<appVersion>Exception; on earlier versions it goes into the same-named folder of the
 * app's files directory.
 */
package app.crashreport;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.drateto.variable.object.CommonInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import app.auth.CarrierSession;

import app.net.PacketCodec2;
import app.net.NetworkManager;

public class CrashHandler implements Thread.UncaughtExceptionHandler{
	
	/**
	 * Handler that was the default before this one; passing every exception on to it last keeps
	 * the platform's normal crash handling.
	 */
	private final Thread.UncaughtExceptionHandler defaultHandler;
    private final Context context;

		
    public CrashHandler(Thread.UncaughtExceptionHandler defaultHandler, Context context) {
        this.defaultHandler = defaultHandler;
    	this.context = context;
    }

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		e.printStackTrace(printWriter);
		// Any other carrier type writes nothing but still reaches the delegation at the end.
		if ( CarrierSession.getCarrierType() == 0 ) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					try {
						String time = PacketCodec2.formatTimestamp(NetworkManager.getInstance().getServerTimeDiff());
						ContentValues contentValues = new ContentValues();
						contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "text/plain");
						contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, time+".stacktrace");
						contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS+"/"+ CommonInfo.appVersion+"Exception");
						// Inserting the row creates the MediaStore entry, and the returned Uri is
						// what gets opened for writing the content.
						Uri uri = context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), contentValues);
						OutputStream outputStream=context.getContentResolver().openOutputStream(uri);
						String head = "version"+":"+ReportInfo.osVersion+"\n"+"model"+":"+ReportInfo.model+"\n";
						outputStream.write(head.getBytes());
						outputStream.write(writer.toString().getBytes());
						outputStream.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
			} else {
				File dir = new File(context.getFilesDir().getAbsolutePath()+"/"+ CommonInfo.appVersion+"Exception");
				String time = PacketCodec2.formatTimestamp(NetworkManager.getInstance().getServerTimeDiff());
				File file = new File(dir, time+".stacktrace");
				try {
					// The folder is created before the stream opens, because FileOutputStream does
					// not create missing directories; write failures are only printed, so the
					// delegation below still runs.
					dir.mkdirs();
					FileOutputStream fileOutputStream = new FileOutputStream(file);
					String head = "version"+":"+ReportInfo.osVersion+"\n"+"model"+":"+ReportInfo.model+"\n";
					fileOutputStream.write(head.getBytes());
					fileOutputStream.write(writer.toString().getBytes());
					fileOutputStream.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		defaultHandler.uncaughtException(thread, e);
	}
}
