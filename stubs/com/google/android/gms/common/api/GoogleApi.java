// Stand-in for Google Play services' GoogleApi: the entry point object of one API with its
// options. Calls through it cannot reach Play services on this machine.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApi<O extends Api.ApiOptions> {
    private final Context context;
    private final Api<O> api;
    private final O options;
    private final Object exceptionMapper;

    /** exceptionMapper turns a failed Status into the exception handed to the caller. */
    public GoogleApi(Context context, Api<O> api, O options, Object exceptionMapper) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.api = api;
        this.options = options;
        this.exceptionMapper = exceptionMapper;
    }

    public Context getApplicationContext() {
        return context;
    }

    public Api<O> getApi() {
        return api;
    }

    public O getApiOptions() {
        return options;
    }

    public Object getExceptionMapper() {
        return exceptionMapper;
    }
}
