package com.raizlabs.android.dbflow.sql.language;

/**
 * Stand-in for DBFlow's query entry point: SQLite.select().from(Model.class).queryList().
 */
public class SQLite {

    public static Select select() {
        return new Select();
    }
}
