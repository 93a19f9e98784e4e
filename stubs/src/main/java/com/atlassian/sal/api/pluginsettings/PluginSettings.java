// Stand-in for SAL's API: a store of settings by key; put of null removes the key.
package com.atlassian.sal.api.pluginsettings;

public interface PluginSettings {
    Object get(String key);

    Object put(String key, Object value);
}
