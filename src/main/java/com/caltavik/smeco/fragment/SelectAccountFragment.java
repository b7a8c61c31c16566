/*
 * Lists the user's energy accounts held by UserManager and, when one is tapped, stores it as the
 * selected account and opens the screen for the flow named by the LoginPath passed in the
 * arguments. A long press asks for confirmation and sends a remove request; the result comes back
 * as an Otto event on StitchServiceBus, and on success a user-details request reloads the account
 * list into UserManager and rebuilds the adapter. Bus registration follows onResume and onPause,
 * so responses are handled only while the screen is resumed. The add button opens the add-account
 * screen unless the list already holds MAX_ACCOUNTS entries.
 */
package com.caltavik.smeco.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.caltavik.smeco.R;
import com.caltavik.smeco.adapter.AccountSelectorListAdapter;
import com.caltavik.smeco.base.BaseFragment;
import com.caltavik.smeco.dto.callback.RemoveEnergyAccountCallback;
import com.caltavik.smeco.dto.requests.RemoveEnergyAccountRequest;
import com.caltavik.smeco.model.AccountInfoNavType;
import com.caltavik.smeco.model.LoginPath;
import com.caltavik.smeco.model.PaymentsPath;
import com.caltavik.smeco.model.SmecoStitchClient;
import com.caltavik.smeco.model.UserManager;
import com.caltavik.smeco.service.StitchManager;
import com.caltavik.smeco.utils.RequestFactory;
import com.caltavik.smeco.utils.SmecoDialogUtil;
import com.caltavik.smeco.views.SmcButton;
import com.caltavik.stitchclientandroid.StitchServiceBus;
import com.caltavik.stitchclientandroid.callbacks.UserAccountDetailsCallback;
import com.caltavik.stitchclientandroid.dto.EnergyAccount;
import com.caltavik.stitchclientandroid.dto.request.UserAccountDetailsRequest;
import com.caltavik.stitchclientandroid.dto.response.UserResponse;
import com.caltavik.stitchclientandroid.manager.StitchServiceManager;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectAccountFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        View.OnClickListener, AdapterView.OnItemLongClickListener {

    public static final String SELECT_ACCOUNT_PATH_KEY = "SelectAccountPathKey";
    /**
     * Adding is refused once the list has this many accounts or more.
     */
    public static final int MAX_ACCOUNTS = 10;

    ListView accountSelectorListView;
    LoginPath loginPath;
    SmcButton addAccountButton;
    /**
     * The same list that backs the adapter. Click positions index into it, so it is replaced only
     * together with the adapter, in setUpAccountSelectionList.
     */
    List<EnergyAccount> energyAccountList;

    public static SelectAccountFragment newInstance(LoginPath loginPath) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(SELECT_ACCOUNT_PATH_KEY, loginPath);
        SelectAccountFragment fragment = new SelectAccountFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_account, container, false);
        accountSelectorListView = view.findViewById(R.id.account_selection_list_view);
        addAccountButton = view.findViewById(R.id.add_account_btn);
        // The arguments come from newInstance; onItemClick switches on this value to choose the
        // next screen.
        loginPath = (LoginPath) getArguments().getSerializable(SELECT_ACCOUNT_PATH_KEY);
        addAccountButton.setOnClickListener(this);
        setUpAccountSelectionList();
        logAnalyticsEvent(getString(R.string.account_list_selection_view));
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // While unregistered, this fragment receives no remove or user-details results; a response
        // that completes while the screen is paused is not handled here.
        StitchServiceBus.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StitchServiceBus.getInstance().register(this);
    }

    /**
     * Reads the list from UserManager again and builds a new adapter each time. It runs when the
     * view is created and again after a successful refresh, so the list on screen follows
     * UserManager.
     */
    private void setUpAccountSelectionList() {
        energyAccountList = UserManager.getInstance().getEnergyAccountList();
        AccountSelectorListAdapter accountSelectorListAdapter = new AccountSelectorListAdapter(getActivity(), energyAccountList);
        accountSelectorListView.setAdapter(accountSelectorListAdapter);
        accountSelectorListView.setOnItemClickListener(this);
        accountSelectorListView.setOnItemLongClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.add_account_btn) {
            // With 10 accounts this shows the limit dialog rather than the add screen.
            if (energyAccountList.size() >= MAX_ACCOUNTS) {
                SmecoDialogUtil.createOkDialog(getActivity(), getString(R.string.max_accounts_title),
                        getString(R.string.max_accounts_message), null);
            } else {
                pushScreen(AccountInfoFragment.newInstance(AccountInfoNavType.ADD_ACCOUNT),
                        AccountInfoFragment.class.getName(), R.id.fragment_container);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped position is captured for the confirmation callback. Returning true consumes
        // the long press, so onItemClick does not also fire for it.
        SmecoDialogUtil.createDeleteDialog(getActivity(), "Delete account", getString(R.string.delete_account_prompt),
                new SmecoDialogUtil.PositiveActionCallback() {
                    @Override
                    public void onPositiveActionClicked() {
                        callRemoveAccountRequest(position);
                    }
                });
        return true;
    }

    /**
     * Shows the progress dialog, sets the webToken header on the shared service manager, builds a
     * removal request from the customer account number at the given position and sends it through
     * SmecoStitchClient. The result is not returned here; it arrives on the bus and is handled by
     * onRemoveAccountRequestComplete.
     */
    private void callRemoveAccountRequest(int position) {
        getProgressDialog().show();
        StitchServiceManager stitchServiceManager = StitchManager.getInstance(getActivity());
        Map<String, String> optionalHeaders = new HashMap<>();
        // The header is set on the manager before each request, so the call picks up the current
        // web token.
        optionalHeaders.put("webToken", UserManager.getInstance().getWebToken());
        stitchServiceManager.addOptionalHeaders(optionalHeaders);
        RemoveEnergyAccountRequest request = RequestFactory.getRemoveEnergyAccountRequest(energyAccountList.get(position).getAccountSummary().getCustomerAccount());
        RemoveEnergyAccountCallback callback = new RemoveEnergyAccountCallback(stitchServiceManager,
                getString(R.string.remove_account_tag));
        SmecoStitchClient smecoStitchClient = (SmecoStitchClient) stitchServiceManager.getService(SmecoStitchClient.class);
        smecoStitchClient.removeAccount(request, callback);
    }

    /**
     * On success this starts a refresh, which shows the progress dialog again. On error it shows
     * the callback's message and leaves the list unchanged.
     */
    @Subscribe
    public void onRemoveAccountRequestComplete(RemoveEnergyAccountCallback callback) {
        stopProgressDialog();
        if (!callback.hasError()) {
            updateAccounts();
        } else {
            SmecoDialogUtil.showCloseErrorDialog(getActivity(), callback.getErrorMessage(), null);
        }
    }

    /**
     * Uses the same header setup as removal, then asks the common service for the user's details.
     * The reply arrives on the bus in onUserAccountDetailsRequestComplete.
     */
    private void updateAccounts() {
        getProgressDialog().show();
        StitchServiceManager stitchServiceManager = StitchManager.getInstance(getActivity());
        Map<String, String> optionalHeaders = new HashMap<>();
        optionalHeaders.put("webToken", UserManager.getInstance().getWebToken());
        stitchServiceManager.addOptionalHeaders(optionalHeaders);
        UserAccountDetailsRequest userAccountDetailsRequest = RequestFactory.getUserAccountDetailsRequest();
        UserAccountDetailsCallback callback = new UserAccountDetailsCallback(stitchServiceManager,
                getString(R.string.get_user_details_tag));
        stitchServiceManager.getCommonService().getUserDetails(userAccountDetailsRequest,
                callback);
    }

    /**
     * On success the server's account list replaces the one in UserManager and the adapter is
     * rebuilt, so the removed account disappears and positions match the new list.
     */
    @Subscribe
    public void onUserAccountDetailsRequestComplete(UserAccountDetailsCallback callback) {
        stopProgressDialog();
        if (!callback.hasError()) {
            UserResponse response = (UserResponse) callback.getResponse();
            UserManager.getInstance().setEnergyAccountList(response.getEnergyAccounts());
            setUpAccountSelectionList();
        } else {
            SmecoDialogUtil.showCloseErrorDialog(getActivity(), callback.getErrorMessage(), null);
        }
    }

    /**
     * The account is stored in UserManager before routing, so the next screen can read it. Only
     * the outage, notification and payment screens also receive the customer account number
     * directly, and payments gets it as a String. PAY_BILL and ENERGY_USAGE use the pushScreen
     * overload without a container id. A LoginPath with no case here pushes nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UserManager.getInstance().setSelectedEnergyAccount(energyAccountList.get(position));
        logAnalyticsEvent(getString(R.string.account_list_selection_account_selected));
        switch (loginPath) {
            case ACCOUNT_MANAGER:
                pushScreen(AccountDashBoardFragment.newInstance(),
                        AccountDashBoardFragment.class.getName(),
                        R.id.fragment_container);
                break;
            case REPORT_OUTAGE:
                pushScreen(OutageStatusFragment.newInstance(energyAccountList.get(position).getAccountSummary().getCustomerAccount()),
                        OutageStatusFragment.class.getName(),
                        R.id.fragment_container);
                break;
            case NOTIFICATION_PREFERENCE:
                pushScreen(SmecoContactsFragment.createInstance(energyAccountList.get(position).getAccountSummary().getCustomerAccount()),
                        SmecoContactsFragment.class.getName(),
                        R.id.fragment_container);
                break;
            case PAY_BILL:
                pushScreen(PaymentsFragment.newInstance(String.valueOf(energyAccountList.get(position).getAccountSummary().getCustomerAccount()), PaymentsPath.PAY_NOW),
                        PaymentsFragment.class.getName()
                );
                break;
            case ENERGY_USAGE:
                pushScreen(EnergyUsageDetailsFragment.newInstance(),
                        EnergyUsageDetailsFragment.class.getName()
                );
                break;
        }

    }
}
