package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;

/**
 * Stand-in for DBFlow's ModelAdapter: binds one model class to its table. save() writes the
 * model's values as parameters, replacing the row it conflicts with.
 */
public abstract class ModelAdapter<TModel> {

    private final DatabaseDefinition databaseDefinition;

    public ModelAdapter(DatabaseDefinition databaseDefinition) {
        this.databaseDefinition = databaseDefinition;
    }

    public DatabaseDefinition getDatabaseDefinition() {
        return databaseDefinition;
    }

    /**
     * Replaces the row in one insert; DBFlow's save() checks whether the row exists, then updates
     * or inserts it.
     */
    public boolean save(TModel model) {
        ContentValues values = new ContentValues();
        bindToContentValues(values, model);
        return databaseDefinition.getWritableDatabase()
                .insertWithOnConflict(getTableName(), null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    public abstract Class<TModel> getModelClass();

    public abstract String getTableName();

    public abstract String getCreationQuery();

    public abstract void bindToContentValues(ContentValues values, TModel model);

    public abstract void loadFromCursor(Cursor cursor, TModel model);

    public abstract TModel newInstance();
}
