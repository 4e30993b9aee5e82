package com.selvivio.directory.app.util.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Class for binding view to list view
 * NB:the class will add view(CustomRowId) and data from (List<T>)
 * subclasses fill each row by implementing customizeRow
 * @param <T> type of the arraylist to bound
 */
public abstract class SelviVioAdapter<T> extends ArrayAdapter<T> {

    /**
     * Called for every row, whether newly inflated or recycled, so an implementation must set
     * every view and listener in the row.
     */
    public abstract void customizeRow(View convertView, int position);

    private int lastPosition = -1;
    private Context context;
    private int customRowID;
    ArrayList<T> itemsList = new ArrayList<>();

    public SelviVioAdapter(Context context, int parentLayoutId, int customRowID, ArrayList<T> aryList)
    {
        super(context, parentLayoutId, aryList);
        Log.i("SelviVioAdapter",customRowID+"::"+aryList.size());
        this.context = context;
        // itemsList is a separate copy taken once here, so items added to aryList later do not
        // appear in itemsList.
        this.itemsList.addAll(aryList);
        this.customRowID = customRowID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        if (rowView == null) {
            // The context must be an Activity; any other Context makes this cast throw.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            rowView = inflater.inflate(customRowID, parent, false);
        }

        customizeRow(rowView, position);

        return rowView;
    }



}
