/*
 * Registers plugins under string ids and stamps each plugin with its own id. Callers can fetch one
 * plugin by id or every plugin of a class, and initialize calls each plugin's initialize in
 * insertion order.
 */
package com.talmeren.lib.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the plugins by id, in the order they were added.
 */
public class PluginManager {
    private final Map<String, IPlugin> plugins = new LinkedHashMap<String, IPlugin>();

    public void addPlugin(String id, IPlugin plugin) {
        plugin.setId(id);
        // Re-adding an existing id replaces its plugin but keeps its original position in the
        // LinkedHashMap.
        plugins.put(id, plugin);
    }

    public IPlugin getPlugin(String id) {
        return plugins.get(id);
    }

    public List<IPlugin> findPluginByClass(Class<?> clazz) {
        List<IPlugin> list = new ArrayList<IPlugin>();
        for (IPlugin plugin : plugins.values()) {
            if (clazz.isInstance(plugin)) {
                list.add(plugin);
            }
        }
        return list;
    }

    public void initialize() {
        for (IPlugin plugin : plugins.values()) {
            plugin.initialize();
        }
    }
}
