package app.plugin;

/**
 * Global plugin slots; each field is null until assigned and has no synchronization.
 */
public class PluginRegistry {
    public static ActionHandler actionHandler;
    public static PagePlugin pagePlugin;
    public static StockService stockService;
    public static PluginCallbacks pluginCallbacks;
    public static StockActionHandler stockActionHandler;
    public static SettingsProvider settingsProvider;
}
