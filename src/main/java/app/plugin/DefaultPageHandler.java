/*
 * Abstract PagePlugin base with no members; subclasses implement every method.
 */
package app.plugin;

public abstract class DefaultPageHandler implements PagePlugin {
}
