package com.caltavik.notifiui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.caltavik.notifiui.IfactorNotifi;
import com.caltavik.notifiui.R;
import com.caltavik.notifiui.adapter.MessagesRecyclerAdapter;
import com.caltavik.notifiui.base.BaseNotifiFragment;
import com.caltavik.notifiui.util.DeviceTokenHandler;
import com.caltavik.notifiui.util.FCMMessageUtil;
import com.caltavik.stitchclientandroid.StitchServiceBus;
import com.caltavik.stitchclientandroid.callbacks.DeleteMessageCallback;
import com.caltavik.stitchclientandroid.callbacks.GetMessagesCallback;
import com.caltavik.stitchclientandroid.dto.notifi.model.Message;
import com.caltavik.stitchclientandroid.dto.request.GetMessagesRequest;
import com.caltavik.stitchclientandroid.manager.StitchServiceManager;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Fragment that shows the list of notifications.
 */
public class MessagesFragment extends BaseNotifiFragment
        implements MessagesRecyclerAdapter.OnItemDeleteListener, DeviceTokenHandler {

    /**
     * Bundle key for the bulk-delete flag. It is written and read together with the ids key, and
     * only restored when the ids key is present.
     */
    public static final String deleteInProgressKey = "deleteInProgressKey";
    public static final String idsToDeleteKey = "idsToDeleteKey";
    /**
     * Channel type sent with every get messages request, along with this device's token.
     */
    public static final String CHANNEL_TYPE = "GCM";
    private MessagesRecyclerAdapter adapter;
    private RecyclerView messagesList;
    private View noMessagesLayout;
    private TextView subtext;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds the selected message ids. During a bulk delete it holds the ids whose delete requests
     * have not yet finished, and checkDeletionComplete shrinks it to empty.
     */
    private List<String> idsToDelete = new ArrayList<>();
    private boolean isDeleteInProgress = false;
    private String thisDeviceToken;
    /**
     * Number of failed deletes in the current bulk delete. It is reset to zero each time a bulk
     * delete starts.
     */
    private int errorCount = 0;

    public static final MessagesFragment newInstance() {
        return new MessagesFragment();
    }

    /**
     * Saved values need to be retrieved from the saved bundle. If there is no
     * saved bundle, initialize with defaults.
     */
    private void restore(Bundle savedInstanceState) {
        // With no saved ids, the selection starts empty and isDeleteInProgress keeps its default
        // of false.
        if (savedInstanceState == null || !savedInstanceState.containsKey(idsToDeleteKey)) {
            idsToDelete = new ArrayList<>();
            return;
        }

        idsToDelete = savedInstanceState.getStringArrayList(idsToDeleteKey);
        isDeleteInProgress = savedInstanceState.getBoolean(deleteInProgressKey, false);
    }

    /**
     * Values from fragment needs to be saved into the given bundle.
     */
    private void save(Bundle outState) {
        if (adapter != null) {
            // Outside a bulk delete, the ids are rebuilt from the adapter's current selection, so
            // they still match after a reload reorders positions. Nothing is saved before the first
            // successful load, while adapter is null.
            if (!isDeleteInProgress) {
                idsToDelete = getIdsFromPositions(adapter.getPositionsForDelete());
            }
            outState.putStringArrayList(idsToDeleteKey, (ArrayList) idsToDelete);
            outState.putBoolean(deleteInProgressKey, isDeleteInProgress);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restore(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        save(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.messages_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        messagesList = (RecyclerView) view.findViewById(R.id.messages_list);
        subtext = (TextView) view.findViewById(R.id.messages_subtext);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.messages_swipe_refresh);
        noMessagesLayout = view.findViewById(R.id.no_messages_layout);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        messagesList.setLayoutManager(linearLayoutManager);

        // The token arrives later, in onTokenReceived, which makes the first request. Each request
        // reads the field when it is built.
        thisDeviceToken = FCMMessageUtil.getToken(this);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMessagesRequest();
            }
        });

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Bus events are not delivered while paused. Delete completions that arrive in that time
        // are picked up in onResume by polling the running requests.
        StitchServiceBus.getInstance().unregister(this);
        dismissDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        IfactorNotifi.getInstance().getAnalytics().logEvent(getString(R.string.screen_alert_history));
        StitchServiceBus.getInstance().register(this);

        // Any deletes that finished while paused are caught here.
        if (isDeleteInProgress) {
            checkDeletionComplete();
        }

        showProgressIfServiceRunning();
        setTitle(R.string.messages_title);
    }

    private void getMessagesRequest() {
        // Reloading while deletes are pending would replace the adapter under the selection, so
        // the request is skipped. It is also skipped if a load is already running.
        if (isGetMessagesRequestRunning() || isDeleteInProgress) {
            return;
        }

        showProgressDialog();

        StitchServiceManager stitchServiceManager = getStitchServiceManager();
        GetMessagesRequest request = new GetMessagesRequest();
        request.setChannelType(CHANNEL_TYPE);
        request.setDeviceToken(thisDeviceToken);

        // The tag lets isGetMessagesRequestRunning find this request by name.
        GetMessagesCallback callback = new GetMessagesCallback(
                stitchServiceManager, getString(R.string.notifi_get_messages_request_tag));
        stitchServiceManager.getCommonService().getMessages(request, callback);
    }

    /**
     * get response from get messages request.
     *
     * @param getMessagesCallback GetMessagesCallback
     */
    @Subscribe
    public void onMessagesRequestComplete(GetMessagesCallback getMessagesCallback) {
        // The dialog stays up while a bulk delete is still in progress.
        hideProgressIfServiceNotRunning();
        swipeRefreshLayout.setRefreshing(false);

        if (getMessagesCallback.hasError()) {
            // A 404 gets its own prompt and every other error gets a generic one. Either way the
            // previous adapter, or none, is kept.
            if (getMessagesCallback.getResponseCode() == 404) {
                subtext.setText(getString(R.string.no_messages_prompt_error));
            } else {
                subtext.setText(getString(R.string.no_messages_prompt_unknown_error));

            }

        } else {
            // Each successful load builds a new adapter, keeps the current delete mode (the first
            // load opens in delete mode) and reapplies the saved selection.
            boolean inDeleteMode = adapter == null || adapter.isInDeleteMode();
            addMessagesToList((List) getMessagesCallback.getResponse());
            adapter.setInDeleteMode(inDeleteMode);
            adapter.setMessageIdsToDelete((ArrayList) idsToDelete);
        }

        checkIfEmpty();
    }

    private boolean isEmpty() {
        // A null adapter counts as empty, so the empty layout shows and the trash item is hidden
        // until a load succeeds.
        return (adapter == null || adapter.getItemCount() == 0);
    }

    private void checkIfEmpty() {
        noMessagesLayout.setVisibility(isEmpty() ? View.VISIBLE : View.GONE);
        messagesList.setVisibility(isEmpty() ? View.GONE : View.VISIBLE);
        // This makes onPrepareOptionsMenu run again, so trash visibility follows the list
        // contents.
        getActivity().invalidateOptionsMenu();
    }

    private void addMessagesToList(List<Message> messages) {
        adapter = new MessagesRecyclerAdapter(messages, this);
        messagesList.setAdapter(adapter);

        checkIfEmpty();
    }

    @Override
    public int getMenuResource() {
        return R.menu.menu_messages;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_trash).setVisible(!isEmpty());
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * When delete menu item is clicked.
     * If in delete mode, delete the selected messages or, if none are selected,
     * change to browsing mode; vice-versa.
     *
     * @param item menu item
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_trash) {
            // The adapter is non-null here because the trash item is only visible once the adapter
            // holds items.
            if (adapter.isInDeleteMode()) {
                idsToDelete = getIdsFromPositions(adapter.getPositionsForDelete());
                if (idsToDelete.size() > 0) {
                    deleteBulkMessages();
                } else {
                    adapter.setInDeleteMode(false);
                }
            } else {
                adapter.setInDeleteMode(true);
                idsToDelete = new ArrayList<>();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    private void makeDeleteMessageCall(Message message) {
        StitchServiceManager stitchServiceManager = getStitchServiceManager();
        String messageId = message.getId();

        // Each delete gets its own tag of the form "<delete tag>:<messageId>", which
        // checkDeletionComplete looks up per id.
        String serviceTag = getServiceTag(messageId);
        DeleteMessageCallback callback = new DeleteMessageCallback(stitchServiceManager, serviceTag);
        stitchServiceManager.getCommonService().deleteMessage(message.getId(), callback);
    }

    private boolean isGetMessagesRequestRunning() {
        StitchServiceManager stitchServiceManager = getStitchServiceManager();
        return stitchServiceManager.isServiceRequestRunning(getString(R.string.notifi_get_messages_request_tag));
    }

    private void hideProgressIfServiceNotRunning() {
        if (!isGetMessagesRequestRunning() && !isDeleteInProgress) {
            dismissDialog();
        }
    }

    /**
     * Shows a progress circle if there is a running request.
     */
    private void showProgressIfServiceRunning() {
        if (isGetMessagesRequestRunning() || isDeleteInProgress) {
            showProgressDialog();
        }
    }

    /**
     * Bulk delete runs on asynchronously, we continuously check whether there is a pending
     * individual delete call running. If there are none, we stop the process.
     */
    private void checkDeletionComplete() {
        if (isDeleteInProgress) {
            StitchServiceManager stitchServiceManager = getStitchServiceManager();

            // Check if there are still pending requests
            for (Iterator<String> iterator = idsToDelete.iterator(); iterator.hasNext();) {
                String id = iterator.next();

                // A finished request drops its id from the list. For example, three pending ids
                // with two finished leaves one, and the bulk delete ends only when none remain.
                if (!stitchServiceManager.isServiceRequestRunning(getServiceTag(id))) {
                    iterator.remove();
                }
            }

            if (idsToDelete.size() == 0) {
                isDeleteInProgress = false;
                if (adapter != null) {
                    adapter.setInDeleteMode(false);
                }
                if (errorCount == 0) {
                    showErrorToast(getString(R.string.messages_deleted));
                } else {
                    showErrorToast(getString(R.string.messages_not_deleted));
                }

                // Get the messages again
                getMessagesRequest();
            }
        }
    }

    /**
     * When the bulk delete runs, we keep track of the number of failed delete requests.
     * If this is 0 after all messages have been deleted, we show a success message to
     * the user.
     *
     * @param deleteMessageCallback DeleteMessageCallback
     */
    @Subscribe
    public void onDeleteMessageRequestComplete(DeleteMessageCallback deleteMessageCallback) {
        if (deleteMessageCallback.hasError()) {
            // Only the count is kept, not which ids failed.
            errorCount++;
        }

        checkDeletionComplete();
    }

    /**
     * Bulk delete starts by flagging the process.
     * We also reset the error count to check how many messages failed to be deleted.
     * Then we issue individual delete calls for all messages selected from this screen.
     */
    private void deleteBulkMessages() {
        // The flag is set before any call is issued, so reloads are blocked for the whole batch.
        isDeleteInProgress = true;
        errorCount = 0;
        showProgressDialog();

        for (String id: idsToDelete) {
            // Each id must still exist in the current adapter.
            Message messageToDelete = adapter.getItemWithId(id);
            makeDeleteMessageCall(messageToDelete);
        }
    }

    @Override
    public boolean hasMenu() {
        return true;
    }

    @Override
    public void OnItemDelete(int position) {
        idsToDelete = new ArrayList<>();
        // A single-item delete discards any existing selection and runs through the bulk path with
        // one id.
        idsToDelete.add(adapter.getItemAtPosition(position).getId());
        deleteBulkMessages();
    }

    @Override
    public void onTokenReceived(String token) {
        thisDeviceToken = token;
        getMessagesRequest();
    }

    private String getServiceTag(String messageId) {
        return getString(R.string.notifi_delete_message_request_tag) + ":" + messageId;
    }

    private List<String> getIdsFromPositions(List<Integer> positions) {
        List<String> idList = new ArrayList<>();
        for (Integer position: positions) {
            // Positions must be valid in the current adapter.
            idList.add(adapter.getItemAtPosition(position).getId());
        }

        return idList;
    }
}
