package com.garmerex.gdpc.controller.adapter;

import android.content.Context;
import android.location.Address;
import android.util.SparseArray;

import com.garmerex.gdpc.view.delegate.LocationResultDelegate;
import com.garmerex.gdpc.view.delegate.base.AdapterDelegate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** An adapter for providing a list of addresses as a list view */
public class LocationResultsAdapter extends DelegateAdapter<Address> {

    /** Type for storing Location Result view */
    public static final int TYPE_NORMAL = 0;

    /** The list of Addresses stored by this adapter */
    private List<Address> items = new ArrayList<>();

    /** Getters and Setters */
    public List<Address> getItems() {
        return items;
    }
    public void setItems(Collection<Address> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    /**
     * Default Constructor
     *
     * @param context The context to create Views in
     */
    public LocationResultsAdapter(Context context) {
        super(context);
    }

    /** {@inheritDoc} */
    @Override
    public void getViewTypes(SparseArray<AdapterDelegate> toFill) {
        // append assumes keys are added in increasing order, which holds for the single key
        // registered here.
        toFill.append(TYPE_NORMAL, new LocationResultDelegate(this));
    }

    /** {@inheritDoc} */
    @Override
    public int getCount() {
        return items.size();
    }

    /** {@inheritDoc} */
    @Override
    public Address getItem(int position) {
        return items.get(position);
    }

    /** {@inheritDoc} */
    @Override
    public long getItemId(int position) {
        // Ids come from Address.hashCode, so two distinct addresses with equal hashes share an id.
        return getItem(position).hashCode();
    }

    /**
     * Clears the data only. Callers must still call notifyDataSetChanged for the list to refresh.
     */
    public void clear() {
        items.clear();
    }
}
