// Stand-in for the host platform: a record, or an entry row, with its values by key; its pk is "id".
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.Metadata;

public class DynamicObject {
    private final Metadata type;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(String entity) {
        this.type = new Metadata(entity);
    }

    public Metadata getDataEntityType() {
        return type;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }

    public DynamicObject getDynamicObject(String key) {
        return (DynamicObject) values.get(key);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        return (DynamicObjectCollection) values.computeIfAbsent(key, k -> new DynamicObjectCollection());
    }

    public long getLong(String key) {
        Object value = values.get(key);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value == null ? 0 : ((Number) value).longValue();
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(values.get(key));
    }

    public BigDecimal getBigDecimal(String key) {
        return (BigDecimal) values.get(key);
    }

    @Override
    public String toString() {
        return String.valueOf(values.containsKey("name") ? values.get("name") : getPkValue());
    }
}
