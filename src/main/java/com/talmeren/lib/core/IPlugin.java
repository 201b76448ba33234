package com.talmeren.lib.core;

/**
 * A plugin that the start adds to the plugin manager under its id and then initialises.
 */
public interface IPlugin {
    void initialize();

    void setId(String id);
}
