package com.garmerex.gdpc.controller.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garmerex.gdpc.view.delegate.base.AdapterDelegate;

/**
 * Base Adapter class which uses the Delegate framework under the hood
 *
 * @param <T> The type of data contained in this adapter
 */
public abstract class DelegateAdapter<T> extends BaseAdapter {

    /** The Context associated with this adapter */
    private Context context;

    public Context getContext() {
        return context;
    }

    /** The list of different view types we have defined */
    private SparseArray<AdapterDelegate> viewTypes = new SparseArray<>(2);

    /**
     * Default Constructor
     *
     * @param context Parent Context
     */
    public DelegateAdapter(Context context) {
        this.context = context;
        // Called from the base constructor before subclass field initialisers run, so subclasses
        // must not rely on their own instance fields inside getViewTypes.
        getViewTypes(viewTypes);
    }

    public SparseArray<AdapterDelegate> getViewTypes() {
        return viewTypes;
    }

    /** {@inheritDoc} */
    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns. Types are expected to be 0 to count-1,
        // as ListView requires.
        return viewTypes.size();
    }

    /**
     * Get a view for the specified position, using the Delegate defined for the given position.
     *
     * @param position The position being accessed
     * @param convertView The instance of the layout to recycle
     * @param parent The parent of this view
     *
     * @return The updated view
     */
    @SuppressWarnings({"unchecked", "ConstantConditions"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The view type chooses the delegate. A type with no registered delegate gives null here,
        // and the call below fails.
        int viewType = getItemViewType(position);
        T data = (T) getItem(position);
        return viewTypes.get(viewType).getView(data, position, convertView, parent, LayoutInflater.from(getContext()));
    }

    /**
     * Holder function to allow the defined sub classes to init their view types
     *
     * @param toFill The pre-init map to fill with the view types for this adapter
     */
    public abstract void getViewTypes(SparseArray<AdapterDelegate> toFill);
}
