/*
 * Shows an array of TextViewMappings using ArrayAdapter's default row handling. getView and
 * getCount only return what the superclass gives.
 */
package com.caltavik.sdkcore.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class ListAdapterTextViews extends ArrayAdapter<TextViewMappings> {

    public ListAdapterTextViews(Context context, int resource, TextViewMappings[] contents) {
        super(context, resource, contents);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ArrayAdapter's default row shows each item's toString text, which is the map's string
        // form.
        View output = super.getView(position, convertView, parent);
        return output;
    }

    @Override
    public int getCount(){
        int size = super.getCount();
        return size;
    }
}
