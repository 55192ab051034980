// Stand-in for DBFlow 3 (com.raizlabs.android.dbflow): a model that saves and deletes itself
// through its table's adapter.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;

@SuppressWarnings("unchecked")
public class BaseModel {

    public void save() {
        getModelAdapter().save(this);
    }

    public void delete() {
        getModelAdapter().delete(this);
    }

    public boolean exists() {
        return getModelAdapter().exists(this);
    }

    private ModelAdapter<BaseModel> getModelAdapter() {
        return (ModelAdapter<BaseModel>) FlowManager.getModelAdapter(getClass());
    }
}
