package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for DBFlow's From: all rows of one table as models.
 */
public class From<TModel> {

    private final Class<TModel> table;

    From(Class<TModel> table) {
        this.table = table;
    }

    public List<TModel> queryList() {
        ModelAdapter<TModel> modelAdapter = FlowManager.getModelAdapter(table);
        List<TModel> models = new ArrayList<>();
        try (Cursor cursor = modelAdapter.getDatabaseDefinition().getWritableDatabase()
                .query(modelAdapter.getTableName(), null, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                TModel model = modelAdapter.newInstance();
                modelAdapter.loadFromCursor(cursor, model);
                models.add(model);
            }
        }
        return models;
    }
}
