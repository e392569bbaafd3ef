package app.plugin;

import android.content.Context;
import android.os.Build;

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

    /**
     * Device checks and stored flags of the trade library: flags go to the files the action
     * handler keeps (read back with actionHandler.readAsset), and the emulator check reads the
     * build values of the device.
     */
    public static class FingerConfig {
        public static void write(Context context, String key, byte[] value) {
            actionHandler.writeAsset(context, key, value);
        }

        public static boolean isEmulator() {
            return Build.FINGERPRINT.startsWith("generic")
                    || Build.FINGERPRINT.startsWith("unknown")
                    || Build.FINGERPRINT.contains("emulator")
                    || Build.MODEL.contains("google_sdk")
                    || Build.MODEL.contains("Emulator")
                    || Build.MODEL.contains("Android SDK built for")
                    || Build.MANUFACTURER.contains("Genymotion")
                    || Build.HARDWARE.contains("goldfish")
                    || Build.HARDWARE.contains("ranchu")
                    || Build.PRODUCT.contains("sdk")
                    || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
        }
    }
}
