package com.caltavik.smeco.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.caltavik.smeco.R;
import com.caltavik.smeco.adapter.LookupAccountAdapter;
import com.caltavik.smeco.base.BaseFragment;
import com.caltavik.smeco.model.AccountInfoNavType;
import com.caltavik.smeco.model.UserManager;
import com.caltavik.smeco.service.StitchManager;
import com.caltavik.smeco.utils.RequestFactory;
import com.caltavik.smeco.utils.SmecoDialogUtil;
import com.caltavik.stitchclientandroid.StitchServiceBus;
import com.caltavik.stitchclientandroid.callbacks.AddEnergyAccountCallback;
import com.caltavik.stitchclientandroid.callbacks.UserAccountDetailsCallback;
import com.caltavik.stitchclientandroid.dto.EnergyAccount;
import com.caltavik.stitchclientandroid.dto.request.AddEnergyAccountRequest;
import com.caltavik.stitchclientandroid.dto.request.UserAccountDetailsRequest;
import com.caltavik.stitchclientandroid.dto.response.UserResponse;
import com.caltavik.stitchclientandroid.manager.StitchServiceManager;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * This fragment shows a list of energy accounts, each with its related information.
 * {@link com.caltavik.stitchclientandroid.dto.EnergyAccount} list is retrieved from ACCOUNT_NUMBER_LIST_KEY key.
 * The ZIP_CODE_KEY key will be used as a part of a new request after selecting an account from the list
 * (at {@link LookUpAccountFragment#makeAddAccountRequest(String)}).
 */
public class LookUpAccountFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Filled from the arguments in onCreateView. List positions map to list-view positions in
     * onItemClick.
     */
    ArrayList<EnergyAccount> accountNumbersList;

    /**
     * The class-name prefix keeps these argument keys from clashing with other keys in the same
     * Bundle.
     */
    public static final String ACCOUNT_NUMBER_LIST_KEY = LookUpAccountFragment.class.getName() + "accountNumbersListKey";
    public static final String ZIP_CODE_KEY = LookUpAccountFragment.class.getName() + "zipCodeKey";
    public static final String ACCOUNT_NAV_TYPE = LookUpAccountFragment.class.getName() + "accountNavType";


    ListView accountsListView;

    AccountInfoNavType currentNavType;

    /**
     * Use this factory. onCreateView and makeAddAccountRequest both read their values from these
     * arguments.
     */
    public static LookUpAccountFragment newInstance(ArrayList<EnergyAccount> accountsList, String zipcode, AccountInfoNavType navigationFlowType) {
        Bundle args = new Bundle();
        args.putString(ZIP_CODE_KEY, zipcode);
        args.putSerializable(ACCOUNT_NUMBER_LIST_KEY, accountsList);
        args.putSerializable(ACCOUNT_NAV_TYPE, navigationFlowType);
        LookUpAccountFragment fragment = new LookUpAccountFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPause() {
        super.onPause();
        StitchServiceBus.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Responses reach the @Subscribe methods only between onResume and onPause.
        StitchServiceBus.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_look_up_account, container, false);

        accountsListView = (ListView) view.findViewById(R.id.look_up_accounts_list);
        // Unchecked cast. The list was stored as an ArrayList of EnergyAccount by newInstance.
        accountNumbersList = (ArrayList<EnergyAccount>) getArguments().getSerializable(ACCOUNT_NUMBER_LIST_KEY);
        currentNavType = (AccountInfoNavType) getArguments().getSerializable(ACCOUNT_NAV_TYPE);
        setUpAccountSelectionList();
        return view;
    }

    /**
     * the adapter will use the list of EnergyAccounts from the arguments to populate the list.
     * A click listener is attached to the list items and the onItemClick method is responsible to handle the click events.
     * For more information refer to {@link com.caltavik.smeco.adapter.LookupAccountAdapter}.
     */
    private void setUpAccountSelectionList() {
        LookupAccountAdapter adapter = new LookupAccountAdapter(getActivity(), accountNumbersList);
        accountsListView.setAdapter(adapter);
        accountsListView.setOnItemClickListener(this);
    }

    /**
     * When adding an account, the request to add the selected account will be made.
     * When reporting an outage, the selected account's number will be passed to {@link OutageStatusFragment}.
     *
     * @param adapterView the adapter view
     * @param view        the view
     * @param i           the position of clicked item
     * @param l           id of item
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes accountNumbersList, the same list given to the adapter. Navigation
        // types other than ADD_ACCOUNT and OUTAGE ignore clicks.
        if (currentNavType == AccountInfoNavType.ADD_ACCOUNT) {
            makeAddAccountRequest(accountNumbersList.get(i).getAccountSummary().getCustomerAccount());
        } else if (currentNavType == AccountInfoNavType.OUTAGE) {
            // Stored before navigating, so later outage screens can read the selected account from
            // UserManager.
            UserManager.getInstance().setSelectedEnergyAccount(accountNumbersList.get(i));
            goToReportOutagePage(accountNumbersList.get(i).getAccountSummary().getCustomerAccount());
        }
    }

    /**
     * Pops back to {@link com.caltavik.smeco.fragment.AccountInfoFragment} and shows the outage status of the
     * selected account.
     *
     * @param customerAccountNumber the selected energy account id
     */
    private void goToReportOutagePage(String customerAccountNumber) {
        // Popping first leaves OutageStatusFragment directly above AccountInfoFragment, so Back
        // returns there and not to this list.
        popToFragment(AccountInfoFragment.class.getName());
        pushScreen(OutageStatusFragment.newInstance(customerAccountNumber), OutageStatusFragment.class.getName(), R.id.fragment_container);

    }

    /**
     * Adds the selected account to user's UAN
     *
     * @param customerAccountNumber the customer account number of the selected account
     */
    private void makeAddAccountRequest(String customerAccountNumber) {
        getProgressDialog().show();

        StitchServiceManager stitchServiceManager = StitchManager.getInstance(getActivity());

        // Each request puts the web token stored at login onto the shared manager as the
        // "webToken" header.
        Map<String, String> stitchServiceHeader = new HashMap<>();
        stitchServiceHeader.put("webToken", UserManager.getInstance().getWebToken());
        stitchServiceManager.addOptionalHeaders(stitchServiceHeader);

        // The zip code comes from the arguments. The account is identified by its customer account
        // number as ACCOUNT_ID.
        AddEnergyAccountRequest addEnergyAccountRequest = RequestFactory.getAddEnergyAccountRequest(getArguments().getString(ZIP_CODE_KEY), RequestFactory.AccountInfoIdentifier.ACCOUNT_ID, customerAccountNumber);

        AddEnergyAccountCallback addEnergyAccountCallback = new AddEnergyAccountCallback(stitchServiceManager, getString(R.string.add_energy_account_tag));

        stitchServiceManager.getCommonService().addEnergyAccount(addEnergyAccountRequest, addEnergyAccountCallback);
    }

    /**
     * Handles the response for adding the energy account selected at
     * {@link LookUpAccountFragment#onItemClick(AdapterView, View, int, long)}. Upon a successful response, the
     * user's accounts are updated. Errors will be shown by Dialogs.
     *
     * @param addEnergyAccountCallback stitch response for adding an account
     */

    @Subscribe
    public void onAddAccountRequestComplete(AddEnergyAccountCallback addEnergyAccountCallback) {
        stopProgressDialog();
        // A successful add is followed by a second request that refreshes the user's accounts. The
        // Thank You screen waits for that one.
        if (!addEnergyAccountCallback.hasError()) {
            //get user info here
            updateAccounts();
        } else {
            SmecoDialogUtil.showCloseErrorDialog(getActivity(), addEnergyAccountCallback.getErrorMessage(), null);
        }
    }

    /**
     * A request to update the list of energy accounts associated with the user (uan): user info is requested
     */
    private void updateAccounts() {
        // Shown again because onAddAccountRequestComplete dismissed it just before this call.
        getProgressDialog().show();
        StitchServiceManager stitchServiceManager = StitchManager.getInstance(getActivity());

        Map<String, String> stitchServiceHeader = new HashMap<>();
        stitchServiceHeader.put("webToken", UserManager.getInstance().getWebToken());
        stitchServiceManager.addOptionalHeaders(stitchServiceHeader);

        UserAccountDetailsRequest request = RequestFactory.getUserAccountDetailsRequest();
        UserAccountDetailsCallback callback = new UserAccountDetailsCallback(stitchServiceManager, getString(R.string.get_user_details_tag));
        stitchServiceManager.getCommonService().getUserDetails(request, callback);

    }

    /**
     * The {@link UserResponse} object will be returned which includes the list of energy accounts. This list will be
     * saved in {@link UserManager}.
     *
     * @param callback stitch response handler for account update
     */
    @Subscribe
    public void onUserAccountDetailsRequestComplete(UserAccountDetailsCallback callback) {
        stopProgressDialog();
        if (!callback.hasError()) {
            // The list is refreshed before popping, so SelectAccountFragment below shows the new
            // account.
            UserManager.getInstance().setEnergyAccountList(((UserResponse) callback.getResponse()).getEnergyAccounts());
            // Back from the Thank You screen leads to SelectAccountFragment.
            popToFragment(SelectAccountFragment.class.getName());
            pushScreen(ThankYouFragment.newInstance(getString(R.string.add_account_complete)), ThankYouFragment.class.getName(), R.id.fragment_container);
        } else {
            // The add has already succeeded by this point. Closing this error dialog leaves this
            // screen.
            SmecoDialogUtil.showCloseErrorDialog(getActivity(), callback.getErrorMessage(), new SmecoDialogUtil.PositiveActionCallback() {
                @Override
                public void onPositiveActionClicked() {
                    LookUpAccountFragment.this.popScreen();
                }
            });
        }
    }

}
