// Stand-in for xUtils 2's com.lidroid.xutils.db.sqlite.Selector (library not served here).
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * A query on one entity table. Conditions are joined left to right: each and/or wraps what came
 * before it. Values are bound as SQL parameters.
 */
public class Selector {

    private final Class<?> entityType;
    private String where;
    private final List<String> args = new ArrayList<>();

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        where = condition(columnName, op, value);
        return this;
    }

    public Selector and(String columnName, String op, Object value) {
        return join("AND", columnName, op, value);
    }

    public Selector or(String columnName, String op, Object value) {
        return join("OR", columnName, op, value);
    }

    /** Joins a group of conditions, kept in its own brackets. */
    public Selector and(WhereBuilder group) {
        args.addAll(group.args);
        where = where == null ? group.where : "(" + where + ") AND (" + group.where + ")";
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The WHERE clause without the keyword, or null when there is no condition. */
    public String getWhereClause() {
        return where;
    }

    public String[] getWhereArgs() {
        return args.toArray(new String[0]);
    }

    private Selector join(String joiner, String columnName, String op, Object value) {
        String c = condition(columnName, op, value);
        where = where == null ? c : "(" + where + ") " + joiner + " " + c;
        return this;
    }

    private String condition(String columnName, String op, Object value) {
        return condition(args, columnName, op, value);
    }

    static String condition(List<String> args, String columnName, String op, Object value) {
        String column = "\"" + columnName + "\"";
        if (value == null) {
            if ("=".equals(op)) {
                return column + " IS NULL";
            }
            if ("!=".equals(op)) {
                return column + " IS NOT NULL";
            }
        }
        args.add(toArg(value));
        return column + " " + op + " ?";
    }

    public static String toArg(Object value) {
        return value == null ? null : String.valueOf(value);
    }
}
