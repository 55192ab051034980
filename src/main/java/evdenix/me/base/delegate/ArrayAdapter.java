package evdenix.me.base.delegate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A BaseAdapter over a list whose subclasses build each item's view in createView.
 */
public abstract class ArrayAdapter<T> extends BaseAdapter {
    private final List<T> data;
    private final LayoutInflater inflater;

    public ArrayAdapter(Context context, List<T> data) {
        this.data = data;
        inflater = LayoutInflater.from(context);
    }

    public abstract View createView(T data, View convertView, ViewGroup parent);

    public LayoutInflater getInflater() {
        return inflater;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createView(getItem(position), convertView, parent);
    }
}
