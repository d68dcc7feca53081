package com.sydedex.retrofit;

import java.util.HashMap;

/**
 * Stand-in for the support SDK's request parameters: a builder of named values sent as a form.
 */
public class CommonParams {

    private final HashMap<String, Object> map;

    private CommonParams(HashMap<String, Object> map) {
        this.map = map;
    }

    public HashMap<String, Object> getMap() {
        return map;
    }

    public static class Builder {
        private final HashMap<String, Object> map = new HashMap<>();

        public Builder add(String key, Object value) {
            map.put(key, value == null ? "" : value);
            return this;
        }

        public CommonParams build() {
            return new CommonParams(map);
        }
    }
}
