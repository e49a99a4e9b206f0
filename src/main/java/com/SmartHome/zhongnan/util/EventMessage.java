/*
 * Pairs an action string with a HashMap of extra values that put fills in one chained expression
 * and get reads with a fallback.
 */
package com.SmartHome.zhongnan.util;

import java.util.HashMap;
import java.util.Map;

/**
 * EventBus传递的消息：action表示消息类型，附带的数据用put/get存取
 */
public class EventMessage {
    private String action;
    private Map<String, Object> data = new HashMap<>();

    public EventMessage(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public EventMessage put(String key, Object value) {
        data.put(key, value);
        return this;
    }

    /**
     * 没有这个key时返回默认值
     */
    public Object get(String key, Object defaultValue) {
        // containsKey, not a null check, decides the result, so a key put with null returns null
        // rather than defaultValue.
        return data.containsKey(key) ? data.get(key) : defaultValue;
    }

    @Override
    public String toString() {
        return "EventMessage{action=" + action + ", data=" + data + "}";
    }
}
