package com.raizlabs.android.dbflow.sql.language;

/**
 * Stand-in for DBFlow's Select: every column.
 */
public class Select {

    public <TModel> From<TModel> from(Class<TModel> table) {
        return new From<>(table);
    }
}
