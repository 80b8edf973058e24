// Stand-in for xUtils 2 (com.lidroid.xutils), written for this project.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Date;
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
        return new WhereBuilder().append(null, columnName, op, value);
    }

    /** A condition joined with AND when the clause already has one. */
    public WhereBuilder expr(String columnName, String op, Object value) {
        return append("AND", columnName, op, value);
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        return append("AND", columnName, op, value);
    }

    private WhereBuilder append(String join, String columnName, String op, Object value) {
        if (sql.length() > 0 && join != null) sql.append(' ').append(join).append(' ');
        String o = op.trim();
        sql.append(columnName);
        if (value == null && (o.equals("=") || o.equals("!=") || o.equals("<>"))) {
            sql.append(o.equals("=") ? " IS NULL" : " IS NOT NULL");
        } else {
            sql.append(' ').append(o.toUpperCase()).append(" ?");
            args.add(toArg(value));
        }
        return this;
    }

    /** Value as stored in the database: Date as epoch milliseconds, boolean as 1/0. */
    public static String toArg(Object value) {
        if (value instanceof Date) return String.valueOf(((Date) value).getTime());
        if (value instanceof Boolean) return ((Boolean) value) ? "1" : "0";
        return value == null ? null : value.toString();
    }

    /** The clause without the WHERE keyword; empty when nothing was added. */
    public String getSql() {
        return sql.toString();
    }

    public String[] getArgs() {
        return args.toArray(new String[args.size()]);
    }
}
