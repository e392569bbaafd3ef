/*
 * Runs as the task FirebaseAuthOperations submits to an executor. It first fills the process-wide
 * version cache in ModuleLoadState when either value is still -1. It then builds a local client
 * and a remote client for whichever cached versions are nonzero. Both clients, either of which may
 * be null, are packed with a KeyPathResolver into ModuleClients.
 */
package auth.operations;

import android.content.Context;

import com.google.android.gms.dynamite.DynamiteModule;

import java.util.Collections;
import java.util.concurrent.Callable;

import core.ExceptionMapper;

final class ModuleClientCallable
    implements Callable<ModuleClients<ApiKeyOptions>> {
  private final ApiKeyOptions options;
  private final Context context;

  public ModuleClientCallable(ApiKeyOptions options, Context context) {
    this.options = options;
    this.context = context;
  }

  private final com.google.android.gms.common.api.GoogleApi<ApiKeyOptions> createClient(
      boolean isModuleMain, Context applicationContext) {
    // Each client gets its own clone of the options with useLocalModule set to isModuleMain: true
    // for the local client, false for the remote.
    ApiKeyOptions allowPreInitializeOptions = (ApiKeyOptions) options.clone();
    allowPreInitializeOptions.useLocalModule = isModuleMain;
    return new ApiClientImpl<>(
        applicationContext, AuthApis.FIREBASE_AUTH_API, allowPreInitializeOptions, new ExceptionMapper());
  }

  /**
   * Looks up the local and remote module versions once, then creates a client for each
   * version that is available.
   */
  @Override
  public final ModuleClients<ApiKeyOptions> call() {
    if (ModuleLoadState.remoteVersion == -1
        || ModuleLoadState.localVersion == -1) {
      int loadedDynamiteVersion =
          DynamiteModule.a(context, "com.google.firebase.auth");
      int detectedRemoteVersion;
      // A zero from DynamiteModule.a forces the remote version to 1 without the availability
      // check, so only a remote client is built.
      if (loadedDynamiteVersion == 0) {
        detectedRemoteVersion = 1;
      } else {
        int errorCode =
            com.google.android.gms.common.GoogleApiAvailability.m().h(context, 12451000);
        // Only availability results 0 and 2 let DynamiteModule.c supply the remote version; any
        // other result stores 0, so no remote client is created.
        boolean remoteModuleAvailable =
            errorCode == 0
                || errorCode == 2;
        detectedRemoteVersion =
            remoteModuleAvailable
                ? DynamiteModule.c(context, "com.google.android.gms.firebase_auth")
                : 0;
      }
      ModuleLoadState.remoteVersion = detectedRemoteVersion;
      ModuleLoadState.localVersion = loadedDynamiteVersion;
    }
    com.google.android.gms.common.api.GoogleApi<ApiKeyOptions> localClient =
        ModuleLoadState.localVersion != 0
            ? createClient(true, context)
            : null;
    com.google.android.gms.common.api.GoogleApi<ApiKeyOptions> remoteClient =
        ModuleLoadState.remoteVersion != 0
            ? createClient(false, context)
            : null;

    // The resolver receives the same cached versions and an empty map.
    final KeyPathResolver resolver =
        new KeyPathResolver(
            ModuleLoadState.remoteVersion, ModuleLoadState.localVersion, Collections.emptyMap());

    return new ModuleClients<>(remoteClient, localClient, resolver);
  }
}
