/*
 * Writes ad-hoc log entries and caught exceptions as text files named <timestamp>.stacktrace.txt
 * in ReportInfo.logDir, each starting with "version:" and "model:" header lines. Nothing is
 * written unless carrier type is 0, and any write failure is printed and dropped.
 */
package app.crashreport;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import app.auth.CarrierSession;

import app.net.PacketCodec2;
import app.net.NetworkManager;

public class CrashLogWriter {

	/**
	 * Closes a writer that may be null or already closed, printing rather than throwing on
	 * failure; it backs up the explicit close when an earlier write threw.
	 */
	public static void closeQuietly(BufferedWriter bufferedWriter)
	{
		if ( bufferedWriter != null ) {
			try {
				bufferedWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void writeLog(String error){
		if ( CarrierSession.getCarrierType() != 0 ) {
			return;
		} else {
			BufferedWriter bufferedWriter = null;
			try {
				String time = PacketCodec2.formatTimestamp(NetworkManager.getInstance().getServerTimeDiff());
				// FileWriter does not create folders, so the directory in logDir (set by
				// fillDeviceInfo or uploadIfOnline) must already exist, or the write ends in the
				// catch.
				bufferedWriter = new BufferedWriter(new FileWriter(ReportInfo.logDir+"/"+time+".stacktrace.txt"));
				bufferedWriter.write("version"+":"+ReportInfo.osVersion+"\n");
				bufferedWriter.write("model"+":"+ReportInfo.model+"\n");
				bufferedWriter.write("returnLog@@@@"+error);
				bufferedWriter.flush();
				bufferedWriter.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeQuietly(bufferedWriter);
			}
		}
	}
	
	public static void writeException(Exception e){
		writeExceptionLog(e, null);
	}

	public static void writeExceptionLog(Exception e, String message){
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		// A null exception leaves the trace empty, so only the header and the message are written.
		if ( e != null ) {
			e.printStackTrace(printWriter);
		}
		if ( CarrierSession.getCarrierType() != 0 ) {
			return;
		} 
		else
		{
			BufferedWriter bufferedWriter = null;
			try {
				String time = PacketCodec2.formatTimestamp(NetworkManager.getInstance().getServerTimeDiff());
				bufferedWriter = new BufferedWriter(new FileWriter(ReportInfo.logDir+"/"+time+".stacktrace.txt"));
				bufferedWriter.write("version"+":"+ReportInfo.osVersion+"\n");
				bufferedWriter.write("model"+":"+ReportInfo.model+"\n");
				if ( message == null ) {
					bufferedWriter.write(writer.toString());
				} else {
					bufferedWriter.write(writer.toString()+"\n"+message);
				}
				bufferedWriter.flush();
				bufferedWriter.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				closeQuietly(bufferedWriter);
			}
		}
	}
}
