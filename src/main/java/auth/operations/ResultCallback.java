/*
 * A single callback delivering a call's result and its Status together.
 */
package auth.operations;

import com.google.android.gms.common.api.Status;

interface ResultCallback<ResultT> {
    void onResult(ResultT t, Status status);
}
