/*
 * Backs a selectable list of energy accounts, with one row per account. Each row is inflated from
 * select_account_list_item and shows the first service point's address, passed through
 * ViewUtils.getPrettyAddress, beside the amount due formatted as dollars.
 */
package com.caltavik.smeco.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caltavik.smeco.R;
import com.caltavik.smeco.utils.ViewUtils;
import com.caltavik.stitchclientandroid.dto.EnergyAccount;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class AccountSelectorListAdapter extends BaseAdapter {

    private Context context;
    private List<EnergyAccount> energyAccountsList;
    /**
     * The #0.00 pattern keeps at least one integer digit and exactly two decimals, so 5.5 prints
     * as 5.50 and 0.237 as 0.24.
     */
    NumberFormat formatter;


    public AccountSelectorListAdapter(Context context, List<EnergyAccount> energyAccountsList) {
        this.context = context;
        this.energyAccountsList = energyAccountsList;

        formatter = new DecimalFormat("#0.00");
    }

    @Override
    public int getCount() {
        return energyAccountsList.size();
    }

    @Override
    public Object getItem(int i) {
        return energyAccountsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the item id, so an id follows the position, not the account,
        // if the list is reordered.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater)
                this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The convertView argument is not reused, so every call inflates a fresh row.
        View rowView = inflater.inflate(R.layout.select_account_list_item, viewGroup, false);

        TextView textView = rowView.findViewById(R.id.account_selection_address);
        TextView balanceView = rowView.findViewById(R.id.account_selection_item_balance);

        // Requires every account to have at least one service point, since only index 0 is read
        // for the address.
        String address = ViewUtils.getPrettyAddress(energyAccountsList.get(i).getServicePoints().get(0).getAddress());
        String balance = "$"+formatter.format(energyAccountsList.get(i).getAmountDue());
        textView.setText(address);
        balanceView.setText(balance);

        return rowView;
    }
}
