/*
 * Base RecyclerView adapter that inflates one layout resource for every row. Subclasses create the
 * holder in convertView and bind it in onBindViewHolderWrapper. The item count is the size of the
 * list passed in, held by reference, so changes to that list show after a notify call.
 */
package com.selvivio.directory.app.util.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class SelvivioRecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    int resource;
    List<T> myList;

    public SelvivioRecyclerViewAdapter(List<T> list, int resource) {
        this.myList = list;
        this.resource = resource;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated against the parent but not attached, so the parent's layout params apply and
        // RecyclerView attaches the row itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(resource, viewGroup, false);
        return convertView(v);
    }

    public abstract RecyclerView.ViewHolder convertView(View v);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        onBindViewHolderWrapper(viewHolder, i);
    }

    public abstract void onBindViewHolderWrapper(RecyclerView.ViewHolder viewHolder, int i);

    @Override
    public int getItemCount() {
        return myList.size();
    }
}
