/*
 * Lists accounts found by a lookup, reusing the account-selection row layout. Each row shows the
 * customer account number from the account summary, and the balance field is left blank.
 */
package com.caltavik.smeco.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caltavik.smeco.R;
import com.caltavik.stitchclientandroid.dto.EnergyAccount;

import java.util.ArrayList;

public class LookupAccountAdapter extends BaseAdapter {

    Context context;
    ArrayList<EnergyAccount> accountsList;

    public LookupAccountAdapter(Context context, ArrayList<EnergyAccount> accountsList){
        this.context = context;
        this.accountsList = accountsList;

    }

    @Override
    public int getCount() {
        return accountsList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself as a boxed Integer rather than the account, so a caller must
        // index accountsList to reach the account.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater)
                this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.select_account_list_item, viewGroup, false);

        TextView textView = rowView.findViewById(R.id.account_selection_address);
        TextView balanceView = rowView.findViewById(R.id.account_selection_item_balance);

        textView.setText(accountsList.get(i).getAccountSummary().getCustomerAccount());
        // The balance view is cleared because the shared layout has a balance slot, and clearing
        // it keeps any default text in that slot from showing.
        balanceView.setText("");

        return rowView;
    }
}
