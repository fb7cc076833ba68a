package kd.bos.util;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The program's configuration. Values are system properties; setString changes one while running
 * and tells every listener observing that key.
 */
public final class ConfigurationUtil {

    private static final Map<String, List<ConfigurationChangeListener>> LISTENERS = new ConcurrentHashMap<>();

    private ConfigurationUtil() {
    }

    /**
     * The configured value, or null when unset.
     */
    public static String getString(String key) {
        return System.getProperty(key);
    }

    /**
     * Stores the new value (null unsets it), then calls every listener of the key with (key, value).
     */
    public static void setString(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
        for (ConfigurationChangeListener listener : LISTENERS.getOrDefault(key, List.of())) {
            listener.onChange(key, value);
        }
    }

    public static void observeChange(String key, ConfigurationChangeListener listener) {
        LISTENERS.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(listener);
    }
}
