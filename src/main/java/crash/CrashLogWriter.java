/*
 * Writes an exception's stack trace to a new file in AppInfo.logDir, named by the current
 * timestamp. Version and model lines come first, and the optional info text follows the trace. Any
 * failure while writing is only printed to the error stream and is never rethrown.
 */
package crash;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashLogWriter {

	public static void writeCrashLog(Exception e,String info){
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		BufferedWriter bw = null;
		try {
			String now = TimestampFormatter.formatNow();
			// The name has one-second resolution, and FileWriter replaces an existing file with
			// the same name.
			bw = new BufferedWriter(new FileWriter(AppInfo.logDir + "/" + now + ".stacktrace.txt"));
			bw.write("version:"+AppInfo.version+"\n");
			bw.write("model:"+AppInfo.model+"\n");
			if(info==null){
				bw.write(sw.toString());
			}else{
				bw.write(sw.toString()+"\n"+info);
			}
			bw.flush();
			bw.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// This close also runs when writing failed partway; closing an already closed
			// BufferedWriter has no further effect.
			if(bw!=null){
				try {
					bw.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
}
