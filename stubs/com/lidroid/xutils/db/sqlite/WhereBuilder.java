// Stand-in for xUtils 2 (com.lidroid.xutils), written for this project.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/** WHERE clause with the values as ? arguments. op is an SQL operator: = != <> < <= > >= like. */
public class WhereBuilder {

    private final StringBuilder sql = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    private WhereBuilder() {
    }

    public static WhereBuilder b() {
        return new WhereBuilder();
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().and(columnName, op, value);
    }

    public WhereBuilder expr(String columnName, String op, Object value) {
        return and(columnName, op, value);
    }

    /** A condition, joined with AND when the clause already has one; = or != null is IS (NOT) NULL. */
    public WhereBuilder and(String columnName, String op, Object value) {
        if (sql.length() > 0) sql.append(" AND ");
        String o = op.trim();
        sql.append(columnName);
        if (value == null && (o.equals("=") || o.equals("!=") || o.equals("<>"))) {
            sql.append(o.equals("=") ? " IS NULL" : " IS NOT NULL");
        } else {
            sql.append(' ').append(o.toUpperCase()).append(" ?");
            args.add(value == null ? null : value.toString());
        }
        return this;
    }

    /** The clause without the WHERE keyword; empty when nothing was added. */
    public String getSql() {
        return sql.toString();
    }

    public String[] getArgs() {
        return args.toArray(new String[args.size()]);
    }
}
