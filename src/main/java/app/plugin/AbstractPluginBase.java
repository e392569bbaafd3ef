/*
 * Abstract PluginCallbacks base whose getTitle returns null for any index.
 */
package app.plugin;

public abstract class AbstractPluginBase implements PluginCallbacks {
    @Override
    public String getTitle(int tabIndex) {
        return null;
    }
}
