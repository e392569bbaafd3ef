package app.model;

/**
 * A database helper of the app (GarriRoHelper), as the upgrade steps (DbUpgradeListener) are
 * handed it: ensureTable gives the helper with the named table made ready.
 */
public interface DatabaseHelperApi {

    DatabaseHelperApi ensureTable(String name);
}
