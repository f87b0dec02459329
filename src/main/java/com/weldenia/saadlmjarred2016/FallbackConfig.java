/*
 * Plain holder for the name, url, key, value and list of entries of one fallback network, tied to
 * its owning FallbackRegistry.
 */
package com.weldenia.saadlmjarred2016;

import java.util.ArrayList;
import java.util.List;

/**
 * Configuration entry of a fallback network.
 */
final class FallbackConfig {
    String name;
    String url;
    String key;
    String value;
    List entries;
    final FallbackRegistry owner;

    /**
     * Every string starts empty rather than null, and entries starts as an empty ArrayList.
     */
    private FallbackConfig(FallbackRegistry fallbackRegistry) {
        this.owner = fallbackRegistry;
        this.name = "";
        this.url = "";
        this.key = "";
        this.value = "";
        this.entries = new ArrayList();
    }

    FallbackConfig(FallbackRegistry fallbackRegistry, byte b) {
        this(fallbackRegistry);
    }
}
