package auth.operations;

import com.google.android.gms.common.api.UnsupportedApiCallException;

import tasks.TaskContinuation;
import tasks.TaskHandle;

// Retries the call through the read path when the first attempt reports an unsupported API call.
final class FallbackContinuation<ResultT> implements TaskContinuation<ResultT, TaskHandle<ResultT>> {
  private final FirebaseAuthOperations authClient;
  private final LoginParams task;

  FallbackContinuation(FirebaseAuthOperations authClient, LoginParams call) {
    this.authClient = authClient;
    this.task = call;
  }

  @Override
  public final TaskHandle<ResultT> then(TaskHandle<ResultT> task) {
    // Only UnsupportedApiCallException triggers one retry through the read path with the fallback
    // form of the call; every other outcome, success or failure, is returned unchanged.
    return task.getFailure() instanceof UnsupportedApiCallException
        ? authClient.doRead(this.task.asFallback())
        : task;
  }
}
