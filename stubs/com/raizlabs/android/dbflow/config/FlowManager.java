// Stand-in for DBFlow 3 (com.raizlabs.android.dbflow): loads the generated database holder and
// gives out the database and adapter of a model class.
package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public final class FlowManager {
    private static DatabaseHolder databaseHolder;

    private FlowManager() {
    }

    public static void init(FlowConfig flowConfig) {
        try {
            databaseHolder = (DatabaseHolder) Class.forName(
                    "com.raizlabs.android.dbflow.config.GeneratedDatabaseHolder").newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("GeneratedDatabaseHolder could not be loaded", e);
        }
        for (DatabaseDefinition databaseDefinition : databaseHolder.getDatabaseDefinitions()) {
            databaseDefinition.open(flowConfig.getContext());
        }
    }

    public static DatabaseDefinition getDatabaseForTable(Class<?> table) {
        // A class with no database gives null here, unlike DBFlow, which throws
        // InvalidDBConfiguration. Before init this throws NullPointerException instead of DBFlow's
        // IllegalStateException.
        return databaseHolder.getDatabaseForTable(table);
    }

    @SuppressWarnings("unchecked")
    public static <T> ModelAdapter<T> getModelAdapter(Class<T> table) {
        return getDatabaseForTable(table).getModelAdapterForTable(table);
    }

    public static DatabaseWrapper getWritableDatabaseForTable(Class<?> table) {
        return getDatabaseForTable(table).getWritableDatabase();
    }
}
