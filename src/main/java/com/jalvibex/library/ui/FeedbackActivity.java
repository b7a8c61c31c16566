/*
 * Runs a feedback chat screen that may first ask for the user's email and then shows the message
 * thread. onCreate starts the shared FeedbackModel, which onDestroy stops again, and builds its
 * views through FeedbackLayouts. It shows RequestEmailFragment on the back stack when no email is
 * stored and the prompt was never answered. When the back stack empties again, the back-stack
 * listener reveals ContentFragment instead. ContentFragment fills MessagesAdapter from the model's
 * listener callbacks: position 0 is a loading/error row, followed by received messages and then
 * pending ones. Scrolling near the top loads older messages, scrolling developer messages into
 * view marks them read, and JalvibexAppearance colors override the built-in look wherever they are
 * non-null.
 */
package com.jalvibex.library.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentManager.OnBackStackChangedListener;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvibex.library.JalvibexCore;
import com.jalvibex.library.JalvibexInternalAdapter;
import com.jalvibex.library.MainThread;
import com.jalvibex.library.StringUtils;
import com.jalvibex.library.UnsupportedSdkListener;
import com.jalvibex.library.Clock;
import com.jalvibex.library.MessageIcons;
import com.jalvibex.library.ConfirmationDialog;
import com.jalvibex.library.R;
import com.jalvibex.library.CollectionUtils;
import com.jalvibex.library.FeedbackLayouts;
import com.jalvibex.library.ActivityUtils;
import com.jalvibex.library.data.JalvibexAppearance;
import com.jalvibex.library.LifecycleEvents;
import com.jalvibex.library.FeedbackState;
import com.jalvibex.library.FeedbackIds;
import com.jalvibex.library.lifecycle.LifecycleEventTypes;
import com.jalvibex.library.Logger;
import com.jalvibex.library.AppContext;
import com.jalvibex.library.resourcestore.PreferenceStore;
import com.jalvibex.library.serverapi.data.feedback.InitialMessage;
import com.jalvibex.library.serverapi.data.feedback.Message;
import com.jalvibex.library.serverapi.data.feedback.MessageType;
import com.jalvibex.library.serverapi.data.feedback.ReceivedMessage;
import com.jalvibex.library.serverapi.data.network.NetworkStatus;
import com.jalvibex.library.FeedbackModel;
import com.jalvibex.library.util.DeviceInfoProvider;
import com.jalvibex.library.MessageComparators;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Activity hosting two fragment containers, one for the email prompt and one for the conversation.
 * Closing through the back button, the system back key or the unsupported-SDK dialog reports the
 * close with JalvibexInternalAdapter.onFeedbackActivityClosed.
 */
public class FeedbackActivity extends JalvibexBaseActivity
{
	/**
	 * Simple class name, used as the tag for errors that RequestEmailFragment logs while removing
	 * itself.
	 */
	private static final String	sLogTag = getName(FeedbackActivity.class);
	private static final boolean sIsVerbose = false;

	private TextView mActionBarTitle;
	private TextView mActionBarSubtitle;
	private FeedbackLayouts mLayoutBuilder;
	private PreferenceStore mPreferences;

	/**
	 * Shared by the action bar's custom view and the fallback header view. While the email prompt
	 * exists, the click only dismisses the prompt; otherwise the activity reports its closing and
	 * finishes.
	 */
	private final OnClickListener mActionBarBackButtonClickListener = new OnClickListener()
	                                            							{
		@Override
		public void onClick(View v)
		{
			if ( !notifyEmailFragmentOnBackPressed() )
			{
				JalvibexInternalAdapter.onFeedbackActivityClosed();

				finish();
			}
		}
	};

	/**
	 * Fires when the email prompt leaves the back stack. A count of 0 means no prompt remains, so
	 * its container is hidden and the conversation is shown in its place.
	 */
	private final OnBackStackChangedListener mBackStackChangedListener = new OnBackStackChangedListener()
	                                        							{
		@Override
		public void onBackStackChanged()
		{
			if ( getFragmentManager().getBackStackEntryCount() == 0 )
			{
				findViewById(FeedbackIds.emailFragmentContainer).setVisibility(View.GONE);
				showContentFragment();
			}
		}
	};

	/**
	 * The dialog shown for an unsupported SDK leaves only one path: either button closes the
	 * feedback screen.
	 */
	private final UnsupportedSdkListener mUnsupportedSdkInfoListener = new UnsupportedSdkListener()
	{
		@Override
		public void onPositiveButtonClick()
		{
			JalvibexInternalAdapter.onFeedbackActivityClosed();

			finish();
		}

		@Override
		public void onNegativeButtonClick()
		{
			JalvibexInternalAdapter.onFeedbackActivityClosed();

			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Without a launched library the screen cannot work, which happens for example when the
		// process was killed and the system recreates this activity. The restore is recorded and
		// the activity closes before any view or model setup.
		if ( !JalvibexInternalAdapter.isLaunched() )
		{
			JalvibexInternalAdapter.markRestoredAfterKill(getApplication());
			finish();
			return;
		}

		mLayoutBuilder = FeedbackLayouts.from(this);

		// Started here and stopped in onDestroy, so the model runs as long as this activity
		// instance lives.
		JalvibexCore.get().getFeedbackModel().start();

		FeedbackLayouts.applyTheme(this);

		setContentView(mLayoutBuilder.createLayout());

		// Needs setContentView to have run first, because the root layout is looked up in the
		// inflated content.
		ActivityUtils.applyInsets(findViewById(FeedbackIds.rootLayout));

		// Both calls must follow setContentView: the fallback header is inserted into the root
		// layout, and the background color goes onto that layout.
		initializeActionBar();
		applyStyle();

		mPreferences = JalvibexCore.get().getPreferences();

		// Reads mPreferences, so the preference store has to be fetched first.
		showEmailFragmentIfNeeded();

		// Registered after the first fragment is chosen. From then on, popping the email prompt
		// switches the screen to the conversation.
		getFragmentManager().addOnBackStackChangedListener(mBackStackChangedListener);
	}

	@Override
	protected void onDestroy()
	{
		JalvibexCore.get().getFeedbackModel().stop();

		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Only a hint for the user; the screen still opens and relies on the model to load once
		// the network returns.
		if ( JalvibexCore.get().getNetworkStatus() == NetworkStatus.NotReachable )
			Toast.makeText(this, R.string.jalvibex_feedback_network_unavailable_toast, Toast.LENGTH_SHORT).show();

		// Refreshed on every resume so that timestamps follow the current locale and 12/24-hour
		// setting.
		MessageViewHolder.initFormats(this);

		// Shown on every resume while the SDK is unsupported, and either answer closes the screen.
		if ( JalvibexCore.get().isSdkUnsupported() )
		{
			ConfirmationDialog wait = new ConfirmationDialog(this);
			wait.setMessage(getString(R.string.jalvibex_feedback_wait_for_update));
			wait.setListener(mUnsupportedSdkInfoListener);

			wait.show();
		}

		LifecycleEvents.getInstance().post(LifecycleEventTypes.AfterFeedbackShown);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Only addFragment puts fragments into this container, and it is only called with
		// RequestEmailFragment, which makes the cast hold.
		RequestEmailFragment fragment = (RequestEmailFragment)getFragmentManager().findFragmentById(FeedbackIds.emailFragmentContainer);

		// If the prompt's slide-out animation is still running, its pending pop is finished now.
		// The framework rejects back-stack changes once the state has been saved, so waiting for
		// the animation to end would be too late.
		if ( fragment != null )
			fragment.removeItselfImmediatelyIfNecessary();

		super.onSaveInstanceState(outState);
	}

	/**
	 * Places the custom header in the platform action bar when there is one. Otherwise the header
	 * is inserted as the first child of the root layout. In both cases the back button listener is
	 * wired and the title views are kept for coloring.
	 */
	private void initializeActionBar()
	{
		JalvibexAppearance appearance = JalvibexCore.get().getAppearance();

		android.app.ActionBar actionBar = getActionBar();

		if ( actionBar != null )
		{
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setCustomView(mLayoutBuilder.createActionBarView());
			actionBar.getCustomView().findViewById(FeedbackIds.actionBarBackButton).setOnClickListener(mActionBarBackButtonClickListener);

			mActionBarTitle = (TextView)actionBar.getCustomView().findViewById(FeedbackIds.actionBarTitle);
			mActionBarSubtitle = (TextView)actionBar.getCustomView().findViewById(FeedbackIds.actionBarSubtitle);

            // For device type 2 the title shrinks to 17 and both texts move up slightly through
            // small negative top margins (-1 and -2 dp).
            if (DeviceInfoProvider.getInstance().getDeviceType() == 2) {
                mActionBarTitle.setTextSize(17.0f);
                setTopMargin(mActionBarTitle, -1);
                setTopMargin(mActionBarSubtitle, -2);
            }

        }
        else //if actionBar is null
        {
            // Built through a new FeedbackLayouts instead of mLayoutBuilder; either way the result
            // is a fresh header view.
            View view = FeedbackLayouts.from(this).createActionBarView();
            ViewGroup parent = (ViewGroup) findViewById(FeedbackIds.rootLayout);

            if(parent != null)
            {
                parent.addView(view, 0);
                view.findViewById(FeedbackIds.actionBarBackButton).setOnClickListener(mActionBarBackButtonClickListener);

                mActionBarTitle = (TextView)view.findViewById(FeedbackIds.actionBarTitle);
                mActionBarSubtitle = (TextView)view.findViewById(FeedbackIds.actionBarSubtitle);

                if (DeviceInfoProvider.getInstance().getDeviceType() == 2) {
                    mActionBarTitle.setTextSize(17.0f);
                    setTopMargin(mActionBarTitle, -1);
                    setTopMargin(mActionBarSubtitle, -2);
                }
            }
        }

        // The title color is applied only when both title views were found, which fails when there
        // is no action bar and no root layout. The subtitle gets the same color.
        Integer titleColor = appearance.FeedbackTitleTextColor;

        if ( titleColor != null && mActionBarTitle != null && mActionBarSubtitle != null )
        {
            mActionBarTitle.setTextColor(titleColor);

            mActionBarSubtitle.setTextColor(appearance.FeedbackTitleTextColor);
        }
    }

    /**
     * Converts the dp value to pixels and writes it as the top margin. Views whose layout params
     * carry no margins are left unchanged.
     */
    private void setTopMargin(View view, int newHeight) {
        if (view.getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams parameter = (MarginLayoutParams) view.getLayoutParams();
            parameter.topMargin = ActivityUtils.dpToPx(this, newHeight);
            view.setLayoutParams(parameter);
        }
    }

	/**
	 * Only the background color is styled here; the fragments and row holders style their own
	 * views.
	 */
	private void applyStyle()
	{
		JalvibexAppearance appearance = JalvibexCore.get().getAppearance();

		Integer backgroundColor = appearance.FeedbackBackgroundColor;

		if ( backgroundColor != null )
			findViewById(FeedbackIds.rootLayout).setBackgroundColor(backgroundColor);
	}

	/**
	 * Adds ContentFragment only if the container is still empty, so repeated calls from onCreate
	 * and the back-stack listener never create a second instance. commitAllowingStateLoss lets the
	 * transaction run even after the state was saved, at the cost of it not being recorded in that
	 * saved state.
	 */
	private void showContentFragment()
	{
		if ( getFragmentManager().findFragmentById(FeedbackIds.contentFragmentContainer) == null )
			getFragmentManager().beginTransaction().replace(FeedbackIds.contentFragmentContainer, new ContentFragment(), "ContentFragment")
			.commitAllowingStateLoss();

		findViewById(FeedbackIds.contentFragmentContainer).setVisibility(View.VISIBLE);
	}

	/**
	 * The prompt appears only while both hold: the stored email is empty and the user has neither
	 * continued nor skipped. The container check avoids a second prompt when a recreated activity
	 * still holds one.
	 */
	private void showEmailFragmentIfNeeded()
	{
		if ( StringUtils.isEmpty(mPreferences.getFeedbackEmail()) && !mPreferences.hasAnsweredEmailRequest() )
		{
			if ( getFragmentManager().findFragmentById(FeedbackIds.emailFragmentContainer) == null )
				addFragment(new RequestEmailFragment(), true);
		}
		else
		{
			findViewById(FeedbackIds.emailFragmentContainer).setVisibility(View.GONE);
			showContentFragment();
		}
	}

	@Override
	public void onBackPressed()
	{
		// The prompt consumes the key and animates itself away; its removal then triggers the
		// back-stack listener.
		if ( notifyEmailFragmentOnBackPressed() )
			return;

		// Read before super.onBackPressed, because that call pops the stack or finishes the
		// activity. Only an empty stack means this press closes the screen.
		boolean needToClose = getFragmentManager().getBackStackEntryCount() == 0;

		super.onBackPressed();

		if ( needToClose )
			JalvibexInternalAdapter.onFeedbackActivityClosed();
	}

	/**
	 * Uses the fragment's simple class name both as its tag and as its back-stack entry name. With
	 * addToBackStack the entry can be popped, which is how the email prompt leaves.
	 */
	private void addFragment(Fragment fragment, boolean addToBackStack)
	{
		FragmentTransaction transaction = getFragmentManager().beginTransaction()
				.replace(FeedbackIds.emailFragmentContainer, fragment, getName(fragment.getClass()));

		if ( addToBackStack )
			transaction.addToBackStack(getName(fragment.getClass()));

		transaction.commitAllowingStateLoss();
	}

	/**
	 * Returns true when an email prompt was present and has started removing itself, telling the
	 * caller not to close the activity.
	 */
	private boolean notifyEmailFragmentOnBackPressed()
	{
		RequestEmailFragment fragment = (RequestEmailFragment)getFragmentManager().findFragmentById(FeedbackIds.emailFragmentContainer);

		if ( fragment != null )
		{
			fragment.onBackPressed();
			return true;
		}

		return false;
	}

	private static String getName(Class<?> cls)
	{
		return cls.getSimpleName();
	}

	/**
	 * Binds the row at list position 0. It shows a progress view while loading, or an error text
	 * with an optional retry button that calls the listener supplied by ContentFragment.
	 */
	private static class LoadingViewHolder
	{
		private OnClickListener retryListener;

		private View loadingView;
		private View errorContainer;
		private View retryButton;
		private TextView errorText;


		LoadingViewHolder(View rootView, OnClickListener retryListener)
		{
			this.retryListener = retryListener;

			loadingView = rootView.findViewById(FeedbackIds.loadingView);
			errorContainer = rootView.findViewById(FeedbackIds.errorContainer);
			retryButton = rootView.findViewById(FeedbackIds.retryButton);
			errorText = (TextView)rootView.findViewById(FeedbackIds.errorText);

			retryButton.setOnClickListener(retryListener);

			applyStyle(rootView);
		}

		/**
		 * An error takes precedence over loading. Only a General error shows the retry button and
		 * the general text; any other error type hides retry and shows the other text, so no retry
		 * is offered.
		 */
		void bind(FeedbackState state)
		{
			if ( state.error != null )
			{
				loadingView.setVisibility(View.GONE);
				errorContainer.setVisibility(View.VISIBLE);

				retryButton.setVisibility(state.error != FeedbackState.ErrorType.General ? View.GONE : View.VISIBLE);

				int errorTextResId = (state.error == FeedbackState.ErrorType.General)	?
										FeedbackIds.generalErrorText	:
										FeedbackIds.otherErrorText;

				errorText.setText(errorTextResId);
			}
			else
			{
				errorContainer.setVisibility(View.GONE);
				// When there is no error and no load running, the row shows nothing.
				loadingView.setVisibility(state.loading ? View.VISIBLE : View.GONE);
			}
		}

		/**
		 * Each non-null appearance color replaces the built-in color of one part of the row. A
		 * null field keeps the layout's default.
		 */
		private void applyStyle(View rootView)
		{
			JalvibexAppearance appearance = JalvibexCore.get().getAppearance();

			if ( appearance.FeedbackBottomDelimiterColor != null )
				rootView.findViewById(FeedbackIds.bottomDelimiter).setBackgroundColor(appearance.FeedbackBottomDelimiterColor);

			if ( appearance.FeedbackLoadingBarBackgroundColor != null )
				rootView.setBackgroundColor(appearance.FeedbackLoadingBarBackgroundColor);

			if ( appearance.FeedbackLoadingTextColor != null )
				((TextView)rootView.findViewById(FeedbackIds.loadingText))
				.setTextColor(appearance.FeedbackLoadingTextColor);

			if ( appearance.FeedbackErrorTextColor != null )
				errorText.setTextColor(appearance.FeedbackErrorTextColor);
		}
	}

	/**
	 * Binds one message row: bubble side, color, text, timestamp, version-change notice and
	 * avatar. The date formatting state is static, shared by every row.
	 */
	private static class MessageViewHolder
	{
		/**
		 * Set by initFormats on each resume, or created lazily in formatTimestamp when a row is
		 * bound before that.
		 */
		private static DateFormat dateFormat;
		private static DateFormat timeFormat;

		private final TextView messageText;
		private final TextView versionChangedText;
		private final TextView timeText;
		private final View bubbleView;
		private final ImageView avatarImage;

		static void initFormats(Context context)
		{
			dateFormat = android.text.format.DateFormat.getDateFormat(context);
			timeFormat = android.text.format.DateFormat.getTimeFormat(context);
		}

		/**
		 * Builds the bubble for developer messages in its built-in color. A tint color, when set,
		 * recolors it through createTintMatrix.
		 */
		private static Drawable createIncomingBubble(Context c, Integer tintColor)
		{
			int bubbleColor = 0xFF5F90E3;

			Drawable d = FeedbackLayouts.createBubble(c, bubbleColor, true);

			if ( tintColor != null )
			{
				float[] matrix = createTintMatrix(tintColor);

				d.setColorFilter(new ColorMatrixColorFilter(matrix));
			}

			return d;
		}

		/**
		 * Same as createIncomingBubble, but for the user's own messages, with its own color and
		 * the bubble drawn for the other side.
		 */
		private static Drawable createOutgoingBubble(Context c, Integer tintColor)
		{
			int bubbleColor = 0xFF144D37;

			Drawable d = FeedbackLayouts.createBubble(c, bubbleColor, false);

			if ( tintColor != null )
			{
				float[] matrix = createTintMatrix(tintColor);

				d.setColorFilter(new ColorMatrixColorFilter(matrix));
			}

			return d;
		}

		/**
		 * A ColorMatrix whose RGB rows ignore the input and add the tint's channels as constant
		 * offsets, while alpha passes through unchanged. For example, 0xFF336699 maps every pixel
		 * to red 51, green 102, blue 153 and keeps the bubble's own transparency, so the shape
		 * stays and only the color changes. The tint's own alpha byte is not used.
		 */
		private static float[] createTintMatrix(int color)
		{
			float[] matrix = new float[]
					{
					0, 0, 0, 0, ((color >> 16) & 0xFF),
					0, 0, 0, 0, ((color >> 8) & 0xFF),
					0, 0, 0, 0, ((color) & 0xFF),
					0, 0, 0, 1, 0
					};

			return matrix;
		}

		/**
		 * Looks up the row views once per recycled row and applies the colors that are the same
		 * for every message. Per-message colors are set in bind.
		 */
		MessageViewHolder(View messageRowView)
		{
			messageText = (TextView)messageRowView.findViewById(FeedbackIds.messageText);
			versionChangedText = (TextView)messageRowView.findViewById(FeedbackIds.versionChangedText);
			timeText = (TextView) messageRowView.findViewById(FeedbackIds.messageTime);
			bubbleView = messageRowView.findViewById(FeedbackIds.messageBubble);
			avatarImage = (ImageView)messageRowView.findViewById(FeedbackIds.messageAvatar);

			JalvibexAppearance appearance = JalvibexCore.get().getAppearance();

			if ( appearance.FeedbackDateTextColor != null )
				timeText.setTextColor(appearance.FeedbackDateTextColor);

			if ( appearance.FeedbackVersionChangedTextColor != null )
				versionChangedText.setTextColor(appearance.FeedbackVersionChangedTextColor);

			if ( appearance.FeedbackVersionChangedBackgroundColor != null )
				versionChangedText.setBackgroundColor(appearance.FeedbackVersionChangedBackgroundColor);
		}

		/**
		 * Runs on every bind of a recycled row, so each attribute that differs by message type is
		 * set in both branches. Otherwise a row reused from the other type would keep stale
		 * styling.
		 */
		void bind(Message msg, String versionChangedText)
		{
			JalvibexAppearance appearance = JalvibexCore.get().getAppearance();

			if ( msg.getType() == MessageType.Developer )
			{
				bubbleView.setBackground(createIncomingBubble(messageText.getContext(), appearance.FeedbackIncomingBubbleColor));

				messageText.setTextColor(appearance.FeedbackIncomingTextColor != null ? appearance.FeedbackIncomingTextColor : Color.WHITE);

				ViewGroup.LayoutParams params = messageText.getLayoutParams();

				if ( params instanceof FrameLayout.LayoutParams )
				{
					FrameLayout.LayoutParams p = (FrameLayout.LayoutParams)params;

					// Developer text gets no right margin, while the user's text gets 20 dp,
					// presumably to clear the avatar shown only on those rows.
					p.rightMargin = 0;
				}
			}
			else
			{
				bubbleView.setBackground(createOutgoingBubble(messageText.getContext(), appearance.FeedbackOutgoingBubbleColor));

				messageText.setTextColor(appearance.FeedbackOutgoingTextColor != null ? appearance.FeedbackOutgoingTextColor : Color.WHITE);

				ViewGroup.LayoutParams params = messageText.getLayoutParams();

				if ( params instanceof FrameLayout.LayoutParams )
				{
					FrameLayout.LayoutParams p = (FrameLayout.LayoutParams)params;

					p.rightMargin = ActivityUtils.dpToPx(messageText.getContext(), 20.0f);
				}
			}

			messageText.setText(msg.getText());

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)bubbleView.getLayoutParams();
			// Developer messages sit at the start side and the user's at the end side of the row.
			params.gravity = msg.getType() == MessageType.Developer ? Gravity.START : Gravity.END;

			bubbleView.setLayoutParams(params);

			// A timestamp of 0 means the message carries no time, so the time line is hidden
			// instead of showing the epoch.
			if ( msg.getTimestamp() != 0 )
			{
				timeText.setVisibility(View.VISIBLE);
				timeText.setText(formatTimestamp(msg.getTimestamp()));
			}
			else
			{
				timeText.setVisibility(View.GONE);
			}

			// Null when the adapter found no version change before this message; the notice is
			// then hidden.
			final boolean hasVersionChanged = (versionChangedText != null);
			this.versionChangedText.setVisibility(hasVersionChanged ? View.VISIBLE : View.GONE);
			if (hasVersionChanged)
			{
				this.versionChangedText.setText(versionChangedText);
			}

			// Only the user's messages show an avatar. Its icon type depends on whether the
			// message is already a ReceivedMessage or still pending.
			if ( msg.getType() == MessageType.Developer )
				avatarImage.setVisibility(View.GONE);
			else
			{
				final byte iconType = (msg instanceof ReceivedMessage)
						? (byte)6
						: (byte)7;

				avatarImage.setImageDrawable(MessageIcons.createIcon(messageText.getContext(), 0xFF53BDEB, iconType));
				avatarImage.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Reused between calls to avoid new Calendar objects per row. todayCalendar and
		 * todayDayOfYear are refreshed at most about once an hour, based on todayMillis.
		 */
		private static Calendar messageCalendar;
		private static Calendar todayCalendar;
		private static long todayMillis;
		private static int todayDayOfYear;

		/**
		 * Produces "<day> at <time>". The day part is the today label, the yesterday label or the
		 * locale date, and the time part is the locale time. For example, a message from the day
		 * before the cached day reads as the yesterday label, then " at ", then its time.
		 */
		private static String formatTimestamp(long ticks)
		{
			Context c = AppContext.get();

			if ( dateFormat == null )
				dateFormat = android.text.format.DateFormat.getDateFormat(c);

			if ( timeFormat == null )
				timeFormat = android.text.format.DateFormat.getTimeFormat(c);

			if ( messageCalendar == null )
				messageCalendar = Calendar.getInstance();

			messageCalendar.setTimeInMillis(ticks);

			long nowMillis = Clock.now();

			// A cache older than one hour (3,600,000 ms) is renewed, so the today/yesterday labels
			// roll over within an hour of midnight. On first use, the calendar comes from
			// Calendar.getInstance, while todayMillis takes Clock.now.
			if ( todayCalendar == null || (nowMillis - todayMillis) > 60*60*1000 )
			{
				if ( todayCalendar == null )
					todayCalendar = Calendar.getInstance();
				else
					todayCalendar.setTimeInMillis(nowMillis);

				todayMillis = nowMillis;
				todayDayOfYear = todayCalendar.get(Calendar.DAY_OF_YEAR);
			}

			int msgDateOfYear = messageCalendar.get(Calendar.DAY_OF_YEAR);
			int msgYear = messageCalendar.get(Calendar.YEAR);
			// Cloned so that stepping back one day leaves the cached today calendar untouched.
			// Calendar.add handles the year boundary, so on 1 January the yesterday check compares
			// against 31 December of the previous year.
			Calendar yesterdayCalendar = (Calendar)todayCalendar.clone();
			yesterdayCalendar.add(Calendar.DAY_OF_YEAR, -1);

			// Both day of year and year must match; comparing only the day would label a message
			// from the same date a year earlier as today.
			String date = (msgDateOfYear == todayDayOfYear && msgYear == todayCalendar.get(Calendar.YEAR))
					? c.getString(FeedbackIds.todayLabel)
					: ((msgDateOfYear == yesterdayCalendar.get(Calendar.DAY_OF_YEAR) && msgYear == yesterdayCalendar.get(Calendar.YEAR))
							? c.getString(FeedbackIds.yesterdayLabel)
							: dateFormat.format(new Date(ticks)));

			return StringUtils.format("{0} at {1}", date, timeFormat.format(new Date(ticks)));
		}
	}

	/**
	 * List data for ContentFragment. Position 0 is the loading row, positions 1..R are the R
	 * received messages, and the positions after them hold the pending ones. Duplicate checks use
	 * binary search with MessageComparators.ORDER, which assumes each list is kept in that order.
	 */
	private static class MessagesAdapter extends BaseAdapter
	{
		/**
		 * Messages already known to the server. Pending ones are the user's messages not yet
		 * confirmed, shown after every received message.
		 */
		private final ArrayList receivedMessages = new ArrayList();
		private final ArrayList pendingMessages = new ArrayList();
		private OnClickListener retryListener;

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Maps list positions onto the two lists. For example, with 2 received and 1 pending,
		 * position 3 becomes index 2 after the -1 shift, which is not below 2, so it returns
		 * pending index 0. Position 0 returns null because it is the loading row.
		 */
		@Override
		public Object getItem(int position)
		{
			if ( position == 0 ) // reserved for loading
				return null;

			position -= 1;

			if ( position < receivedMessages.size() )
				return receivedMessages.get(position);
			else
				return pendingMessages.get(position - receivedMessages.size());
		}

		/**
		 * Returns the notice text when the message at this position is a received one with
		 * versionChangedFrom set, filled with the old version and the message's current app
		 * version. Positions 0 and 1 return null: the loading row, and the first message, which
		 * has nothing before it.
		 */
		private String getVersionChangedText(int position)
		{
			if (position <= 1) // there is no previous message in the list
				return null;

			Message message = getMessage(position);

			if (message instanceof ReceivedMessage)
			{
				ReceivedMessage receivedMessage = (ReceivedMessage) message;
				if (receivedMessage.versionChangedFrom != null)
				{
					return AppContext.get()
							.getString(R.string.jalvibex_feedback_app_version_changed,
									   receivedMessage.versionChangedFrom,
									   receivedMessage.environment.app.version);
				}
			}

			return null;
		}

		/**
		 * Creates each row kind only when there is no recycled view of that kind and keeps its
		 * holder as the view tag. The loading row is bound to the model's current state on every
		 * call, so notifyDataSetChanged is enough to refresh it.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			Message msg = getMessage(position);
			Context context = parent.getContext();

			switch ( getItemViewType(position) )
			{
				case 0: // message row
				{
					if ( convertView == null )
					{
						convertView = FeedbackLayouts.from(context).createMessageRow();
						convertView.setTag(new MessageViewHolder(convertView));
					}

					MessageViewHolder holder = (MessageViewHolder)convertView.getTag();

					holder.bind(msg, getVersionChangedText(position));

					break;
				}
				case 1: // loading row
				{
					if ( convertView == null )
					{
						convertView = FeedbackLayouts.from(context).createLoadingRow();
						convertView.setTag(new LoadingViewHolder(convertView, retryListener));
					}

					LoadingViewHolder holder = (LoadingViewHolder)convertView.getTag();

					holder.bind(JalvibexCore.get().getFeedbackModel().getState());

					break;
				}
			}

			return convertView;
		}

		/**
		 * Never below 1: an empty conversation still shows the loading row.
		 */
		@Override
		public int getCount()
		{
			// +1 for loading row
			return receivedMessages.size() + pendingMessages.size() + 1;
		}

		public Message getMessage(int position)
		{
			return (Message)getItem(position);
		}

		/**
		 * Together with getViewTypeCount returning 2, this keeps ListView from handing a message
		 * row to the loading slot or the reverse.
		 */
		@Override
		public int getItemViewType(int position)
		{
			// 1 is the loading row, 0 a message row
			return position == 0 ? 1 : 0;
		}

		/**
		 * No row reacts to taps or takes selection.
		 */
		@Override
		public boolean isEnabled(int position)
		{
			return false;
		}

		@Override
		public int getViewTypeCount()
		{
			return 2;
		}

		void addPendingMessage(InitialMessage message)
		{
			pendingMessages.add(message);

			notifyDataSetChanged();
		}

		void addPendingMessages(List<InitialMessage> messages)
		{
			pendingMessages.addAll(messages);

			notifyDataSetChanged();
		}

		/**
		 * With startOfList, older messages go before the current received ones, keeping their
		 * incoming order. A synthetic first message stays first: with [S, A, B] and older [X, Y],
		 * the result is [S, X, Y, A, B]. Otherwise new messages are appended. In both cases
		 * messages already present are skipped.
		 */
		void addReceivedMessages(List<ReceivedMessage> messages, boolean startOfList)
		{
			if ( startOfList )
			{
				ArrayList<ReceivedMessage> toInsert = new ArrayList<ReceivedMessage>();

				for ( ReceivedMessage loadMessage : messages )
				{
					// A negative result means not found, so only unknown messages are inserted.
					// Messages inside the same incoming batch are not checked against each other.
					if ( CollectionUtils.binarySearch(receivedMessages, loadMessage, MessageComparators.ORDER) < 0 )
						toInsert.add(loadMessage);
				}

				int adjustStartIndex = receivedMessages.size() >= 1 && ((ReceivedMessage)receivedMessages.get(0)).isSynthetic ? 1 : 0;

				receivedMessages.addAll(adjustStartIndex, toInsert);
			}
			else
			{
				for ( ReceivedMessage msg : messages )
				{
					if ( CollectionUtils.binarySearch(receivedMessages, msg, MessageComparators.ORDER) < 0 )
						receivedMessages.add(msg);
				}
			}

			notifyDataSetChanged();
		}

		/**
		 * Moves a message from pending to received once the server confirms it. If the pending
		 * copy is not found, nothing is removed. The received copy is appended only when missing,
		 * so a repeated call does not duplicate it.
		 */
		void replacePendingWithReceived(InitialMessage init, ReceivedMessage rec)
		{
			int index = CollectionUtils.binarySearch(pendingMessages, init, MessageComparators.ORDER);

			if ( index >= 0 )
				pendingMessages.remove(index);

			if ( CollectionUtils.binarySearch(receivedMessages, rec, MessageComparators.ORDER) < 0 )
				receivedMessages.add(rec);

			notifyDataSetChanged();
		}

		/**
		 * Must be set before the first getView, because the loading row captures the listener when
		 * its holder is built.
		 */
		public void setRetryListener(OnClickListener retryListener)
		{
			this.retryListener = retryListener;
		}
	}

	/**
	 * Conversation screen: a message list, an input field and a send button. It mirrors
	 * FeedbackModel through mModelListener, asks for older messages when scrolled near the top,
	 * and reports developer messages as read once they scroll into view.
	 */
	public static class ContentFragment extends Fragment
	{
		/**
		 * Older messages start loading once the first visible position drops below this value plus
		 * one for the loading row. For example, first visible position 5 loads (5 < 6) and 6 does
		 * not.
		 */
		private static final int VISIBLE_ITEMS_THRESHOLD = 5;

		private EditText mInputMessageEdit;
		private View mSendButton;
		private ListView mListView;
		private MessagesAdapter mMessagesAdapter;

		/**
		 * The visible range seen at the last read-state check. -1 means none, so every visible row
		 * is checked again.
		 */
		private int mPreviousFirstVisibleItem = -1;
		private int mPreviousVisibleItemCount = -1;

		/**
		 * Reused for each batch reported to the model, and cleared before each new batch is built.
		 */
		private final ArrayList<ReceivedMessage> mMessagesToMarkRead = new ArrayList<ReceivedMessage>();

		private final OnClickListener mSendButtonClickListener = new OnClickListener()
																		{
			@Override
			public void onClick(View v)
			{
				String text = ActivityUtils.getText(mInputMessageEdit);

				// Text that is blank after trimming is ignored. A sent message shows up in the
				// list through the model's onPendingMessageAdded callback, not through this
				// listener.
				if ( text != null && !text.trim().isEmpty() )
				{
					InitialMessage msg = new InitialMessage();
					msg.text = text;
					msg.created_on = Clock.now();

					JalvibexCore.get().getFeedbackModel().addMessage(msg);

					mInputMessageEdit.setText(null);
				}
			}
		};

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			return FeedbackLayouts.from(getActivity()).createContentView();
		}

		/**
		 * Given to the loading row's retry button. It restarts loading older messages and rebinds
		 * the rows so the loading row swaps its error for progress.
		 */
		private final OnClickListener mRetryButtonClickListener = new OnClickListener()
																		{
			@Override
			public void onClick(View v)
			{
				JalvibexCore.get().getFeedbackModel().loadOlderMessages();

				mMessagesAdapter.notifyDataSetChanged();
			}
		};

		@Override
		public void onDestroy()
		{
			// Pairs with the addListener call in onViewCreated, so the model stops calling into a
			// fragment whose views are gone.
			JalvibexCore.get().getFeedbackModel().removeListener(mModelListener);

			super.onDestroy();
		}

		/**
		 * Each callback defers its work through MainThread.post, so the adapter and list are only
		 * touched there. Callbacks that change the received list first reset the read-tracking
		 * range, because positions move.
		 */
		private FeedbackModel.ModelListener mModelListener = new FeedbackModel.ModelListener()
		{

			@Override
			public void onPendingMessageAdded(final InitialMessage message)
			{
				MainThread.post(new Runnable()
				{
					@Override
					public void run()
					{
						mMessagesAdapter.addPendingMessage(message);
						// Scrolls to the last position, where pending messages are shown.
						mListView.smoothScrollToPosition(mMessagesAdapter.getCount() - 1);
					}
				});
			}

			@Override
			public void onOlderMessagesLoaded(final ArrayList<ReceivedMessage> messages)
			{
				MainThread.post(new Runnable()
				{

					@Override
					public void run()
					{
						resetMarkMessagesAsReadState();

						mMessagesAdapter.addReceivedMessages(messages, true);
					}
				});
			}

			@Override
			public void onNewMessagesReceived(final ArrayList<ReceivedMessage> messages)
			{
				MainThread.post(new Runnable()
				{

					@Override
					public void run()
					{
						resetMarkMessagesAsReadState();

						// Auto-scroll only if the user was already at the bottom before the new
						// messages arrived and at least one arrived, so reading older messages is
						// not interrupted.
						boolean scroll = (mListView.getLastVisiblePosition() == mMessagesAdapter.getCount() - 1)
								&& (messages.size() > 0);

						// Counted before adding. More than one row means messages were already
						// shown, which calls for a smooth scroll; with only the loading row, the
						// list jumps straight to the end.
						boolean multipleItems = mMessagesAdapter.getCount() > 1;

						mMessagesAdapter.addReceivedMessages(messages, false);

						if ( scroll )
						{
							int position = mMessagesAdapter.getCount() - 1;

							if ( multipleItems )
								mListView.smoothScrollToPosition(position);
							else
								mListView.setSelection(position);
						}
					}
				});
			}

			@Override
			public void onPendingMessageReplaced(final InitialMessage pending, final ReceivedMessage received)
			{
				MainThread.post(new Runnable()
				{

					@Override
					public void run()
					{
						resetMarkMessagesAsReadState();

						mMessagesAdapter.replacePendingWithReceived(pending, received);
					}
				});
			}

			@Override
			public void onStateChanged()
			{
				MainThread.post(new Runnable()
				{
					@Override
					public void run()
					{
						mMessagesAdapter.notifyDataSetChanged();
					}
				});
			}
		};

		/**
		 * The adapter and its retry listener must exist before setAdapter. Pending messages are
		 * loaded from the model before the listener is registered, so later callbacks add to an
		 * already filled list.
		 */
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState)
		{
			super.onViewCreated(view, savedInstanceState);

			mInputMessageEdit = (EditText)view.findViewById(FeedbackIds.messageInput);
			mSendButton = view.findViewById(FeedbackIds.sendButton);
			mSendButton.setOnClickListener(mSendButtonClickListener);
			mListView = (ListView)view.findViewById(FeedbackIds.messageList);
			mListView.setOnScrollListener(mListScrollListener);
			mMessagesAdapter = new MessagesAdapter();
			mMessagesAdapter.setRetryListener(mRetryButtonClickListener);
			mListView.setAdapter(mMessagesAdapter);

			FeedbackModel model = JalvibexCore.get().getFeedbackModel();

			mMessagesAdapter.addPendingMessages(model.getMessages());

			model.addListener(mModelListener, true);

			applyStyle(view);
		}

		private void applyStyle(View rootView)
		{
			JalvibexAppearance appearance = JalvibexCore.get().getAppearance();

			if ( appearance.FeedbackInputTextColor != null )
				mInputMessageEdit.setTextColor(appearance.FeedbackInputTextColor);

			if ( appearance.FeedbackInputTextHintColor != null )
				mInputMessageEdit.setHintTextColor(appearance.FeedbackInputTextHintColor);

			if ( appearance.FeedbackBottomDelimiterColor != null )
				rootView.findViewById(FeedbackIds.bottomDelimiter).setBackgroundColor(appearance.FeedbackBottomDelimiterColor);
		}

		/**
		 * Each scroll callback refreshes the read state of rows that came into view and, when the
		 * model is idle, asks for older messages.
		 */
		private final OnScrollListener mListScrollListener = new OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// ListView reports empty visible ranges before rows are laid out, which gives
				// nothing to look up.
				if ( visibleItemCount == 0 )
					return;

				updateMessagesReadState(firstVisibleItem, visibleItemCount);

				FeedbackModel model = JalvibexCore.get().getFeedbackModel();

				FeedbackState state = model.getState();

				// A request is made only when more history exists, no load is running and no error
				// stands. An error waits for the retry button, and a running load prevents
				// repeated requests as scroll events keep coming.
				if ( !state.endReached && !state.loading && state.error == null &&
						firstVisibleItem < VISIBLE_ITEMS_THRESHOLD + 1 ) // +1 for loading row
				{
					model.loadOlderMessages();

					mMessagesAdapter.notifyDataSetChanged();
				}
			}
		};

		/**
		 * Collects developer messages that are newly visible and not yet read, and reports them to
		 * the model in one batch. A range equal to the last one is skipped. So is a range with no
		 * received message at either end, which leaves the stored range unchanged.
		 */
		private void updateMessagesReadState(int firstVisibleItem, int visibleItemCount)
		{
			if ( mPreviousFirstVisibleItem == firstVisibleItem && mPreviousVisibleItemCount == visibleItemCount )
				return;

			Object first = mMessagesAdapter.getItem(firstVisibleItem);
			Object last = mMessagesAdapter.getItem(firstVisibleItem + visibleItemCount - 1);

			if ( !(first instanceof ReceivedMessage) && !(last instanceof ReceivedMessage) )
				return;

			mMessagesToMarkRead.clear();

			// After a reset, every visible row is checked. Otherwise only rows outside the
			// previous range are. For example, a previous range of 4..8 and a new one of 6..10
			// checks only 9 and 10.
			for ( int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++ )
			{
				// only call markMessageAsReadIfNeeded for new items
				if ( mPreviousFirstVisibleItem == -1 )
					markMessageAsReadIfNeeded(i, mMessagesToMarkRead);
				else if ( i < mPreviousFirstVisibleItem || i >= mPreviousFirstVisibleItem + mPreviousVisibleItemCount )
					markMessageAsReadIfNeeded(i, mMessagesToMarkRead);
			}

			if ( mMessagesToMarkRead.size() > 0 )
				JalvibexCore.get().getFeedbackModel().markMessagesAsRead(mMessagesToMarkRead);

			// Saved only after a check, so the next scroll event compares against this range.
			mPreviousFirstVisibleItem = firstVisibleItem;
			mPreviousVisibleItemCount = visibleItemCount;
		}

		/**
		 * Positions past the end are ignored; at position 0 getMessage returns null, which fails
		 * the type check.
		 */
		private void markMessageAsReadIfNeeded(int position, List<ReceivedMessage> messagesToUpdate)
		{
			if ( position >= mMessagesAdapter.getCount() )
				return;

			Object o = mMessagesAdapter.getMessage(position);

			if ( o instanceof ReceivedMessage )
			{
				ReceivedMessage msg = (ReceivedMessage)o;

				// Only developer messages are counted as read. The status is changed on the shared
				// message object at once, so a later pass skips it even before the model answers.
				if ( msg.status != ReceivedMessage.Status.Read && msg.type == MessageType.Developer )
				{
					messagesToUpdate.add(msg);

					msg.status = ReceivedMessage.Status.Read;
				}
			}
		}

		/**
		 * Makes the next read check treat every visible row as new, which is needed after the
		 * lists change and positions shift.
		 */
		private void resetMarkMessagesAsReadState()
		{
			mPreviousFirstVisibleItem = -1;
			mPreviousVisibleItemCount = -1;
		}
	}

	/**
	 * Optional email prompt. Continue is enabled only for text shaped like an email address;
	 * continue or skip marks the request as answered, slides the view down and pops it from the
	 * back stack. While it exists, the action bar's subtitle is hidden.
	 */
	public static class RequestEmailFragment extends Fragment
	{
		private static final Pattern ROUGH_CHECK_EMAIL_PATTERN = Pattern.compile(".+@.+\\..+");

		private EditText mEmailEdit;
		private Button mContinueButton;

		/**
		 * Set when removal starts and cleared by whichever pop runs first: the animation end, or
		 * removeItselfImmediatelyIfNecessary during state saving. This prevents the prompt from
		 * being popped twice.
		 */
		private boolean mNeedToRemoveFromBackStack;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			return FeedbackLayouts.from(getActivity()).createEmailFragmentView();
		}

		@Override
		public void onViewCreated(final View view, Bundle savedInstanceState)
		{
			super.onViewCreated(view, savedInstanceState);

			mContinueButton = (Button)view.findViewById(FeedbackIds.continueButton);

			mEmailEdit = (EditText)view.findViewById(FeedbackIds.emailEdit);
			mEmailEdit.addTextChangedListener(new TextWatcher()
													{
				@Override
				public void onTextChanged(CharSequence s, int start, int count, int after)
				{
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}

				// Dims the continue button to 0.2 alpha and disables it while the text does not
				// match, and restores full opacity once it does.
				@Override
				public void afterTextChanged(Editable s)
				{
					boolean isValid = isValidEmail(s);

					mContinueButton.setEnabled(isValid);
					mContinueButton.setAlpha(isValid ? 1.0f : 0.2f);
				}
			});

			// Pre-fills any stored email. Setting the text also runs the watcher above, which
			// gives the continue button its initial state.
			mEmailEdit.setText(JalvibexCore.get().getPreferences().getFeedbackEmail());

			mContinueButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Saves the email before leaving, so the activity will not show the prompt
					// again.
					JalvibexCore.get().setFeedbackEmail(ActivityUtils.getText(mEmailEdit));

					removeItself();
				}
			});

			Button skipButton = (Button)view.findViewById(FeedbackIds.skipButton);

			skipButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					removeItself();
				}
			});

			// Only the action bar's custom view is changed here and in onDestroy; with the
			// fallback header, the subtitle stays visible.
			android.app.ActionBar actionBar = getActivity().getActionBar();

			if ( actionBar != null )
				actionBar.getCustomView().findViewById(FeedbackIds.actionBarSubtitle).setVisibility(View.GONE);

			applyStyle(view, skipButton);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item)
		{
			// Treats the action bar home item like the back key.
			if ( item.getItemId() == android.R.id.home )
			{
				onBackPressed();
				return true;
			}

			return super.onOptionsItemSelected(item);
		}

		public void onBackPressed()
		{
			removeItself();
		}

		private void setContinueButtonBackground()
		{
		}

		/**
		 * Returns the default drawable when no color is set, or else a plain rectangle filled with
		 * that color.
		 */
		@SuppressWarnings("deprecation")
		private static Drawable getButtonDrawable(Integer colorFilter, int defaultDrawableId, Context c)
		{
			if (colorFilter == null)
				return c.getDrawable(defaultDrawableId);
			else
			{
				ShapeDrawable drawable = new ShapeDrawable(new RectShape());
				drawable.getPaint().setColor(colorFilter);
				return drawable;
			}
		}

		/**
		 * Each non-null appearance color overrides one element of the prompt; null fields keep the
		 * layout defaults.
		 */
		private void applyStyle(View rootView, Button skipButton)
		{
			JalvibexAppearance appearance = JalvibexCore.get().getAppearance();

			if ( appearance.FeedbackTitleTextColor != null )
				((TextView)rootView.findViewById(FeedbackIds.emailTitle)).setTextColor(appearance.FeedbackTitleTextColor);

			if ( appearance.FeedbackEmailSkipTextColor != null )
				skipButton.setTextColor(appearance.FeedbackEmailSkipTextColor);

			if ( appearance.FeedbackEmailBackgroundColor != null )
				rootView.setBackgroundColor(appearance.FeedbackEmailBackgroundColor);

			if ( appearance.FeedbackInputTextColor != null )
				mEmailEdit.setTextColor(appearance.FeedbackInputTextColor);

			if ( appearance.FeedbackInputTextHintColor != null )
				mEmailEdit.setHintTextColor(appearance.FeedbackInputTextHintColor);

			setContinueButtonBackground();
		}

		@Override
		public void onDestroy()
		{
			// Restores the subtitle hidden in onViewCreated.
			android.app.ActionBar actionBar = getActivity().getActionBar();

			if ( actionBar != null )
				actionBar.getCustomView().findViewById(FeedbackIds.actionBarSubtitle).setVisibility(View.VISIBLE);

			super.onDestroy();
		}

		/**
		 * A null Editable counts as invalid, so the button stays disabled.
		 */
		private static boolean isValidEmail(Editable s)
		{
			if ( s == null )
				return false;

			return ROUGH_CHECK_EMAIL_PATTERN.matcher(s).matches();
		}

		/**
		 * Called from the activity's onSaveInstanceState. If removal has started but the animated
		 * pop has not run yet, the pop happens synchronously now, and errors from the fragment
		 * manager are logged instead of thrown.
		 */
		private void removeItselfImmediatelyIfNecessary()
		{
			try
			{
				Activity activity = getActivity();

				if ( activity != null && mNeedToRemoveFromBackStack )
				{
					FragmentManager fm = activity.getFragmentManager();

					if ( fm != null )
					{
						fm.popBackStackImmediate();
						mNeedToRemoveFromBackStack = false;
					}
				}
			}
			catch ( Exception e )
			{
				Logger.error(sLogTag, "Failed to remove fragment from back stack.", e);
			}
		}

		/**
		 * Shared by continue, skip, back and the action bar home item. Any of these counts as an
		 * answer, so the prompt will not appear again even when skipped.
		 */
		private void removeItself()
		{
			mNeedToRemoveFromBackStack = true;

			setEmailForFeedbackRequested();

			// Animates the view's top edge from its current top down to its bottom over 400 ms, so
			// the content slides down and out before the back stack is popped.
			ObjectAnimator animator = ObjectAnimator.ofInt(getView(), "top", new int[] {getView().getTop(), getView().getBottom()}).setDuration(400);
			animator.addListener(new SimpleAnimatorListener()
			{
				@Override
				public void onAnimationEnd(Animator animation)
				{
					try
					{
						Activity activity = getActivity();

						// If the activity is gone, or the immediate pop already ran during state
						// saving, nothing is popped. A failing pop is logged and the fragment is
						// left in place.
						if ( activity != null && mNeedToRemoveFromBackStack )
						{
							FragmentManager fm = activity.getFragmentManager();

							if ( fm != null )
							{
								fm.popBackStack();
								mNeedToRemoveFromBackStack = false;
							}
						}
					}
					catch ( Exception e )
					{
						Logger.error(sLogTag, "Failed to remove fragment from back stack.", e);
					}
				}
			});
			animator.start();
		}

		/**
		 * Marks the request as answered in the preference store, one of the two conditions
		 * showEmailFragmentIfNeeded checks.
		 */
		private void setEmailForFeedbackRequested()
		{
			JalvibexCore.get().getPreferences().setEmailRequestAnswered(true);
		}
	}
}
