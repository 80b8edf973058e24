// Stand-in for xUtils 2 (com.lidroid.xutils), written for this project.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/** SELECT of one entity class: conditions (WhereBuilder), ORDER BY; DbUtils turns it into SQL. */
public class Selector {

    private final Class<?> entityType;
    private WhereBuilder where;
    private final List<String> orderBy = new ArrayList<String>();

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(WhereBuilder whereBuilder) {
        this.where = whereBuilder;
        return this;
    }

    public Selector where(String columnName, String op, Object value) {
        this.where = WhereBuilder.b(columnName, op, value);
        return this;
    }

    public Selector and(String columnName, String op, Object value) {
        where.and(columnName, op, value);
        return this;
    }

    public Selector orderBy(String columnName) {
        return orderBy(columnName, false);
    }

    public Selector orderBy(String columnName, boolean desc) {
        orderBy.add(columnName + (desc ? " DESC" : " ASC"));
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** SQL for the given table; limit < 1 means no LIMIT. Arguments come from getArgs(). */
    public String toSql(String tableName, int limit) {
        // Values stay ? placeholders for getArgs() and the limit comes in as an argument, whereas
        // xUtils 2's Selector writes the values into the SQL text and takes the limit from
        // limit().
        StringBuilder sb = new StringBuilder("SELECT * FROM ").append(tableName);
        if (where != null) sb.append(" WHERE ").append(where.getSql());
        for (int i = 0; i < orderBy.size(); i++) {
            sb.append(i == 0 ? " ORDER BY " : ", ").append(orderBy.get(i));
        }
        if (limit > 0) sb.append(" LIMIT ").append(limit);
        return sb.toString();
    }

    public String[] getArgs() {
        return where == null ? new String[0] : where.getArgs();
    }
}
