/*
 * Base for per-type row builders: each subclass turns one item of type T into a row view, given
 * the recycled view, parent and inflater. The owning adapter is kept and can be replaced after
 * construction.
 */
package com.garmerex.gdpc.view.delegate.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class AdapterDelegate<T>
{
    private BaseAdapter adapter;

    public BaseAdapter getAdapter()
    {
        return adapter;
    }

    public void setAdapter(BaseAdapter adapter)
    {
        this.adapter = adapter;
    }

    public AdapterDelegate(BaseAdapter adapter)
    {
        this.adapter = adapter;
    }

    public abstract View getView(T item, int position, View convertView, ViewGroup parent, LayoutInflater inflater);

    /**
     * By default long clicks are declined by returning false; subclasses override to handle them.
     */
    public boolean onItemLongClick(int position, View view)
    {
        return false;
    }
}
