package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

/**
 * Stand-in for DBFlow's FlowManager (DBFlow is not served by the registries here): loads the
 * app's GeneratedDatabaseHolder and hands out the model adapters it registers.
 */
public class FlowManager {

    private static Context context;
    private static DatabaseHolder databaseHolder;

    public static void init(Context appContext) {
        context = appContext;
        try {
            databaseHolder = (DatabaseHolder) Class.forName("com.raizlabs.android.dbflow.config.GeneratedDatabaseHolder")
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("GeneratedDatabaseHolder not found", e);
        }
    }

    public static Context getContext() {
        return context;
    }

    public static <TModel> ModelAdapter<TModel> getModelAdapter(Class<TModel> table) {
        // An unregistered class fails here with a NullPointerException; DBFlow throws
        // InvalidDBConfiguration naming the class.
        return databaseHolder.getDatabaseForTable(table).getModelAdapterForTable(table);
    }
}
