/*
 * A single shared instance exposes two job-scheduling methods that take a context, SQL command
 * strings, a URI path and log values. Both method bodies are empty, so any call returns without
 * doing anything.
 */
package app.core;

import android.content.Context;

import java.util.List;

@Deprecated
public class JobScheduler {

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static JobScheduler instance = new JobScheduler();

    public static JobScheduler getInstance(){
        return instance;
    }

    public void scheduleJob(Context context, String api_log_values, int action, String uri_path, String sqlCommand_1, String sqlCommand_2, int apiLogManager, List<String> sqlCommand_3){

    }

    /**
     * Takes the same arguments as scheduleJob plus a delta value, and its body is also empty.
     */
    public void scheduleJobDelayed(Context context, String api_log_values, int action, String uri_path, String sqlCommand_1, String sqlCommand_2, int apiLogManager, List<String> sqlCommand_3, long delta){

    }
}
