// Stand-in for the host platform: a filter on records: "=", "!=", "in", "not in", joined left to right
// by and/or. Numbers compare by value, a record by its pk; "entry.field" reads the rows of that entry.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> joined = new ArrayList<>();
    private final List<Boolean> joinedByAnd = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    public QFilter and(QFilter filter) {
        joined.add(filter);
        joinedByAnd.add(true);
        return this;
    }

    public QFilter or(QFilter filter) {
        joined.add(filter);
        joinedByAnd.add(false);
        return this;
    }

    /**
     * Whether a record passes. Given a row of an entry, that entry's properties are read from the row;
     * otherwise an entry property passes when any of its rows does.
     */
    public boolean test(DynamicObject record, DynamicObject row) {
        boolean passes = matches(record, row);
        for (int i = 0; i < joined.size(); i++) {
            boolean next = joined.get(i).test(record, row);
            passes = joinedByAnd.get(i) ? passes && next : passes || next;
        }
        return passes;
    }

    private boolean matches(DynamicObject record, DynamicObject row) {
        int dot = property.indexOf('.');
        if (dot < 0) {
            return compare(record.get(property));
        }
        String entry = property.substring(0, dot);
        String field = property.substring(dot + 1);
        if (row != null && entry.equals(row.getDataEntityType().getName())) {
            return compare(row.get(field));
        }
        return record.getDynamicObjectCollection(entry).stream().anyMatch(r -> compare(r.get(field)));
    }

    private boolean compare(Object actual) {
        switch (cp) {
            case "=":
                return same(actual, value);
            case "!=":
                return !same(actual, value);
            case "in":
                return ((Collection<?>) value).stream().anyMatch(v -> same(actual, v));
            // Every operator other than "=", "!=" and "in" is taken as "not in" in this stub,
            // unlike the platform's QFilter, which also compares with operators such as ">" and
            // "like".
            default:
                return ((Collection<?>) value).stream().noneMatch(v -> same(actual, v));
        }
    }

    private static boolean same(Object a, Object b) {
        a = a instanceof DynamicObject ? ((DynamicObject) a).getPkValue() : a;
        b = b instanceof DynamicObject ? ((DynamicObject) b).getPkValue() : b;
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
        }
        return Objects.equals(a, b);
    }
}
