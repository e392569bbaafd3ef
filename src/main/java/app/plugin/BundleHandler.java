package app.plugin;

import android.os.Bundle;

/**
 * Login hooks of the host activity that LoginHandler calls when the activity implements it: the
 * login data can be enriched or intercepted before it is sent, the group sync skipped, and the
 * host is told when login and group sync have completed.
 */
public interface BundleHandler {
    Bundle enrichLoginBundle(Bundle bundle);

    void onLoginCompleted(Bundle args);

    void continueAfterLogin();

    boolean interceptLogin(Bundle bundle);

    boolean skipGroupSync(Bundle bundle);

    void onGroupsSynced(Bundle args);
}
