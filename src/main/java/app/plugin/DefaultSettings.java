/*
 * Abstract SettingsProvider base whose isEnabled reports false; subclasses supply the rest.
 */
package app.plugin;

public abstract class DefaultSettings implements SettingsProvider {
    @Override
    public boolean isEnabled() {
        return false;
    }
}
