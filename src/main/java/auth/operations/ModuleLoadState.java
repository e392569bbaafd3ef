package auth.operations;

/** Cached module versions; -1 until they have been looked up. */
public final class ModuleLoadState {
  /**
   * Shared across all instances; a value of -1 means the lookup in ModuleClientCallable has not
   * run yet.
   */
  static int remoteVersion = -1;
  static int localVersion = -1;
}
