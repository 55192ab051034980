// Stand-in for DBFlow 3 (com.raizlabs.android.dbflow): one database, its models and their adapters,
// kept in an android.database.sqlite file opened through SQLiteOpenHelper.
package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class DatabaseDefinition {
    // Filled by the generated subclass's constructor.
    final List<Class<?>> models = new ArrayList<>();
    final Map<String, Class<?>> modelTableNames = new HashMap<>();
    final Map<Class<?>, ModelAdapter> modelAdapters = new HashMap<>();

    private SQLiteOpenHelper openHelper;

    public abstract Class<?> getAssociatedDatabaseClassFile();

    public abstract boolean isForeignKeysSupported();

    public abstract boolean areConsistencyChecksEnabled();

    public abstract boolean backupEnabled();

    public abstract boolean isInMemory();

    public abstract int getDatabaseVersion();

    public abstract String getDatabaseName();

    /**
     * Called by FlowManager.init. The file is created on first use, with one table per model.
     */
    void open(Context context) {
        String fileName = isInMemory() ? null : getDatabaseName() + ".db";
        openHelper = new SQLiteOpenHelper(context, fileName, null, getDatabaseVersion()) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (Class<?> model : models) {
                    db.execSQL(modelAdapters.get(model).getCreationQuery());
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Version 1 is the only schema so far.
            }
        };
    }

    public ModelAdapter getModelAdapterForTable(Class<?> table) {
        return modelAdapters.get(table);
    }

    public DatabaseWrapper getWritableDatabase() {
        return new DatabaseWrapper(openHelper.getWritableDatabase());
    }
}
