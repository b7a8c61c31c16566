package com.caltavik.notifiui.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.caltavik.notifiui.IfactorNotifi;
import com.caltavik.notifiui.R;
import com.caltavik.notifiui.StitchApplication;
import com.caltavik.notifiui.util.AnalyticsEventBuilder;
import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

/**
 * Base for the library's screens. The hosting Application must implement StitchApplication, and
 * each subclass states whether it adds an options menu and which menu resource to use.
 */
public abstract class BaseNotifiFragment extends Fragment {

    /** The progress. */
    ProgressDialog progress;

    /** The stitch service manager. */
    StitchServiceManager stitchServiceManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This registers the options menu, so onCreateOptionsMenu only runs for subclasses whose
        // hasMenu returns true. The menu resource of the others is then never inflated.
        setHasOptionsMenu(hasMenu());

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Returns true if screen has menu items.
     *
     * @return whether there is a menu
     */
    public abstract boolean hasMenu();

    /**
     * Gets the container id.
     *
     * @return the container id
     */
    protected int getContainerId() {
        // The container is the parent of this fragment's view. Call this only after onCreateView
        // has returned a view that was added to its container.
        return ((ViewGroup) getView().getParent()).getId();

    }

    /**
     * Replaces the current screen and adds it to the back stack.
     *
     * @param fragment the fragment
     * @param tag the tag for the fragment
     */
    public void pushScreen(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The new fragment replaces this one in the same container this fragment occupies.
        fragmentTransaction.replace(getContainerId(), fragment, tag);
        // The back stack entry is named "ID:" plus the class name, e.g.
        // "ID:com.caltavik.notifiui.fragment.AddContactFragment". Pushing the same class twice
        // gives two entries with the same name.
        String s = "ID:" + fragment.getClass().getName();
        Log.d("Fragment ", "Pushing fragment with ID: " + s);
        fragmentTransaction.addToBackStack(s);
        fragmentTransaction.commit();
    }

    @Override
    public void onAttach(Context context) throws ClassCastException {
        super.onAttach(context);
        try {

            // The Application must be a StitchApplication. A failed cast is rethrown with the
            // message from the string resource, so the integrator sees the requirement.
            stitchServiceManager = ((StitchApplication) getActivity().getApplication()).getNotifiStitchManager();
        } catch (ClassCastException e) {
            throw new ClassCastException(getString(R.string.implement_stitch_application_exception));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(getMenuResource(), menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Returns menu resource id for the fragment.
     *
     * @return return menu resource id
     */
    public abstract int getMenuResource();

    /**
     * Pops current screen.
     */
    public void popScreen() {
        getFragmentManager().popBackStack();
    }

    /**
     * Shows error toast with specified message.
     *
     * @param errorMessage the error message
     */
    public void showErrorToast(String errorMessage) {
        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * Creates a progress dialog if one has not already been displayed.
     */
    public void showProgressDialog() {
        // A new dialog is created only when none is showing, so repeated calls (from onResume and
        // from a save tap) never stack dialogs.
        if (progress == null || !progress.isShowing()) {
            progress = ProgressDialog.show(getActivity(), null, "Loading...", true);
        }
    }

    /**
     * dismisses the progress dialog if one was displayed.
     */
    public void dismissDialog() {
        // The reference is kept after dismissal. A later showProgressDialog sees isShowing false
        // and creates a new dialog.
        if (progress != null) {
            progress.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving the screen that opened it.
        dismissDialog();
    }

    /**
     * getter for stitchService Manager.
     *
     * @return stitch service manager
     */
    public StitchServiceManager getStitchServiceManager() {
        return stitchServiceManager;
    }

    /**
     * Sets the title of the activity.
     *
     * @param title the new title
     */
    public void setTitle(final String title) {
        // Posting to the main looper lets any thread call this. The activity is checked when the
        // task runs, because the fragment may be detached by then. The activity must be an
        // AppCompatActivity with a support action bar.
        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if(getActivity() != null) {
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
                }
            }
        });
    }

    /**
     * Sets the title of the activity.
     *
     * @param titleId the new title
     */
    public void setTitle(int titleId) {
        setTitle(getString(titleId));
    }

    /**
     * Cache put.
     *
     * @param key the key
     * @param object the object
     */
    protected void cachePut(String key, Object object) {
        // The cache is a single process-wide map, so keys are shared by every screen.
        FragmentDataCache.instance().put(key, object);
    }

    /**
     * Cache get.
     *
     * @param key the key
     * @return the object
     */
    protected Object cacheGet(String key) {
        return FragmentDataCache.instance().get(key);
    }

    /**
     * Cache remove.
     *
     * @param key the key
     */
    protected void cacheRemove(String key) {
        FragmentDataCache.instance().remove(key);
    }

    protected void logAnalyticsEvent(int screenName, int eventName) {
        // Both arguments are string resource ids, not text.
        new AnalyticsEventBuilder(getContext(), IfactorNotifi.getInstance().getAnalytics())
                .eventName(eventName)
                .screenName(screenName)
                .logEvent();
    }
}
