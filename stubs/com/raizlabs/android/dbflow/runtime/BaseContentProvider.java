// Stand-in for DBFlow 3 (com.raizlabs.android.dbflow): only the column-name converter the tables declare.
package com.raizlabs.android.dbflow.runtime;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public abstract class BaseContentProvider {

    public interface PropertyConverter {
        IProperty fromName(String name);
    }
}
