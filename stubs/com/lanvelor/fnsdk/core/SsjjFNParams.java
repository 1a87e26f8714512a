package com.lanvelor.fnsdk.core;

import java.util.HashMap;

/** Stand-in for the FN SDK host's string parameters. */
public class SsjjFNParams {
    private final HashMap<String, String> values = new HashMap<>();

    public void put(String key, String value) {
        values.put(key, value);
    }

    public String get(String key) {
        return values.get(key);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
