/*
 * Shows a list of BillHistory entries with one row per entry. Each row is inflated from
 * bill_history_item and shows only the bill date, prefixed by the label "Bill Date: ", and the
 * position serves as the item id.
 */
package com.caltavik.smeco.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caltavik.smeco.R;
import com.caltavik.smeco.model.BillHistory;

import java.util.List;

public class BillHistoryListAdapter extends BaseAdapter {

    Context context;
    List<BillHistory> billHistoryList;

    public BillHistoryListAdapter(Context context, List<BillHistory> billHistoryList){
        this.context = context;
        this.billHistoryList = billHistoryList;
    }

    @Override
    public int getCount() {
        return billHistoryList.size();
    }

    @Override
    public Object getItem(int i) {
        return billHistoryList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater)
                this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated on each call, and the recycled view parameter is ignored.
        View rowView = inflater.inflate(R.layout.bill_history_item, viewGroup, false);

        TextView textView = rowView.findViewById(R.id.bill_history_date);

        // The date is joined by string concatenation, so a null date would display as "Bill Date:
        // null".
        String date = "Bill Date: "+billHistoryList.get(i).getDate();

        textView.setText(date);

        return rowView;
    }
}
