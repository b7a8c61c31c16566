/*
 * Shows an account's address, number and status in views from the account_header layout. Each
 * setter looks up its TextView by id when it is called, so the layout must already be inflated.
 */
package com.caltavik.smeco.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.caltavik.smeco.R;

public class AccountHeader extends BaseCustomView {
    public AccountHeader(Context context) {
        super(context);
        init(context,null);
    }

    public AccountHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context, AttributeSet attributes) {
        inflateView(context, R.layout.account_header);
    }

    public void setAccountAddress(String accountAddress){
        TextView accountAddressTv = findViewById(R.id.account_header_address);
        accountAddressTv.setText(accountAddress);
    }

    public void setAccountNumber(String accountNumber){
        TextView accountNumberTv = findViewById(R.id.account_header_account_no);
        // Prefixes a label, so "1234" shows as "Account #1234"; a null argument shows "Account
        // #null", because string concatenation turns null into that text.
        accountNumberTv.setText("Account #"+accountNumber);
    }

    public void setAccountStatus(String status){
        TextView accountStatusTv = findViewById(R.id.account_header_status);
        accountStatusTv.setText(status);
    }
}
