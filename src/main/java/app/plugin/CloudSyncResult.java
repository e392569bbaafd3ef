package app.plugin;

/**
 * The result callback that a cloud sync of the custom stock lists is given
 * (CloudSyncOperations.setCallback). The code passes it on only; it declares no call of its own.
 */
public interface CloudSyncResult {
}
