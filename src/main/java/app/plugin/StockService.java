package app.plugin;

import java.util.Set;

/**
 * Stock data and session service; PluginRegistry holds the shared instance. getOrDefault returns
 * the fallback when the key is absent, lookup the stored value.
 */
public interface StockService {

    boolean isAvailable();

    String getDisplayName();

    /**
     * Takes a user id despite the method name.
     */
    void setLastUpdate(long userId);

    String[] getFavorites();

    boolean isMarketOpen();

    boolean hasData();

    String getQuote();

    String[] getHistory();

    Set<String> getKeys();

    String[] getCodes();

    void setSource(String source);

    void setDirty(boolean dirty);

    String getLabel();

    long getCacheTime();

    boolean isCached();

    long[] getTimes();

    void setAccount(String account);

    void setMode(int mode);

    void setRealtime(boolean realtime);

    int getCount();

    void setToken(String token);

    boolean isLoggedIn();

    void setUser(String user);

    void setServer(String server);

    void setKey(String key);

    String[] getNames();

    String getId();

    boolean isPending();

    int getState();

    boolean isEmpty();

    void setEnabled(boolean enabled);

    String[] getTags();

    boolean contains(String value);

    String[] getValues();

    String getSubtitle();

    boolean isValid();

    String getSymbol();

    String getDescription();

    boolean isReadOnly();

    void setItems(String[] items);

    void put(String key, String value);

    String getPath();

    boolean isSelected();

    void setName(String name);

    String lookup(String key);

    void setValuesList(String[] values);

    /**
     * Fallback value applies when the key has no stored entry.
     */
    String getOrDefault(String key, String defaultValue);

    String format(String pattern, String value);

    int getSize();

    boolean isRunning();

    String[] getNodes();

    String getUrl();

    String[] getLines();

    String getSecret();

    boolean isConnected();

    void setMessage(String message);

    boolean isDirty();
}
