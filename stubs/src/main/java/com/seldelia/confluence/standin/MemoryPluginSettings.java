// Stand-in for Confluence's settings store: SAL's global plugin settings, held in memory.
package com.seldelia.confluence.standin;

import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MemoryPluginSettings implements PluginSettingsFactory, PluginSettings {
    private final Map<String, Object> values = new ConcurrentHashMap<>();

    @Override
    public PluginSettings createGlobalSettings() {
        return this;
    }

    @Override
    public Object get(String key) {
        return values.get(key);
    }

    @Override
    public Object put(String key, Object value) {
        // Keeps a value of any type, whereas SAL accepts only String, List, Map and Properties
        // values.
        return value == null ? values.remove(key) : values.put(key, value);
    }
}
