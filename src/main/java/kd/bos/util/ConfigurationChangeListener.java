package kd.bos.util;

/**
 * Called by ConfigurationUtil when a value of the key it observes changes.
 */
public interface ConfigurationChangeListener {

    void onChange(Object key, Object newValue);
}
