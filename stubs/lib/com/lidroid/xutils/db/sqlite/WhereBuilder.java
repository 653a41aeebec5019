// Stand-in for xUtils 2's com.lidroid.xutils.db.sqlite.WhereBuilder (library not served here).
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/** A group of conditions that a Selector joins as one, joined left to right like Selector's. */
public class WhereBuilder {

    String where;
    final List<String> args = new ArrayList<>();

    private WhereBuilder() {
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        WhereBuilder builder = new WhereBuilder();
        builder.where = Selector.condition(builder.args, columnName, op, value);
        return builder;
    }

    public WhereBuilder or(String columnName, String op, Object value) {
        where = "(" + where + ") OR " + Selector.condition(args, columnName, op, value);
        return this;
    }
}
