// Stands in for the analytic framework API (outside code): items keyed by the id of the stream node they belong to.
package com.qualara.analyticframework.api;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class IdMapping<T> {

    private final Map<String, T> items = new LinkedHashMap<String, T>();

    public IdMapping() {
    }

    /** A copy of other (empty when other is null); subclasses add to it in their initializer. */
    public IdMapping(IdMapping<T> other) {
        if (other != null) {
            items.putAll(other.items);
        }
    }

    public IdMapping(String id, T item) {
        mapId(id, item);
    }

    /** The item of id, or null. */
    protected T getItem(String id) {
        return items.get(id);
    }

    /** Maps id to item, replacing an earlier item of id. */
    protected void mapId(String id, T item) {
        items.put(id, item);
    }

    /** The mapping, in the order the ids were first mapped. */
    public Map<String, T> asMap() {
        return Collections.unmodifiableMap(items);
    }
}
