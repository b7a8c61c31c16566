/*
 * Ties a list of validation rules to their Android views and keeps the current value of each view,
 * keyed by view id. Adding a rule records the current value of each source view and hooks a text
 * watcher or checked listener. That listener keeps itemValues current and, for text views, clears
 * an error once every rule on the view passes, then re-checks linked fields. validate() runs all
 * rules on visible views and remembers the last error text. For the state-change types, the inner
 * FormState compares live values to a baseline and tells the listener when the form first differs
 * from it and when it matches it again.
 */
package com.caltavik.sdkcore.validation;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.rey.material.widget.Switch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Form
{
	/**
	 * NONE adds neither focus listeners nor state tracking; the combined type enables both.
	 */
	public static enum FormType
	{
		NONE, FOCUS_CHANGE, STATE_CHANGE, FOCUS_AND_STATE_CHANGE
	}

	private FormType type;
	private List<AbstractValidate> mValidates;
	private FormState formState;
	/**
	 * Created lazily by addLinkedTextViews; maps a pair rule's getSecondSource view to the
	 * getSource views whose errors are re-checked when it changes.
	 */
	private Map<TextView, List<TextView>> linkedTextViews;
	private CharSequence currentError;
	/**
	 * Latest value of each registered view by id, as text or "true"/"false" for checkable views;
	 * the id key stops a view being registered twice.
	 */
	private Map<Integer, String> itemValues;

	/**
	 * Returns null for an id that was never registered.
	 */
	public String getFormItemValue(int viewId)
	{
		return itemValues.get(viewId);
	}

	public Form(List<AbstractValidate> validates, FormType type, FormStateChangeListener formStateListener)
	{
		// The list and map must exist before addFieldValidates, which reads and fills them.
		mValidates = new ArrayList<AbstractValidate>();
		this.type = type;
		this.itemValues = new HashMap<Integer, String>();
		// The tracker exists only for the state-change types; most uses below check
		// hasStateChange() before touching it.
		if(hasStateChange())
			formState = new FormState(formStateListener);
		addFieldValidates(validates);
	}

	public boolean hasFocusChange()
	{
		return type == FormType.FOCUS_CHANGE || type == FormType.FOCUS_AND_STATE_CHANGE;
	}

	public boolean hasStateChange()
	{
		return type == FormType.STATE_CHANGE || type == FormType.FOCUS_AND_STATE_CHANGE;
	}

	public void addFieldValidates(List<AbstractValidate> validates)
	{
		for(AbstractValidate validate : validates)
			addFieldValidate(validate);
		// Each rule already went through setInitialValueFromValidate; repeating it registers no
		// view twice, since setInitialValue skips known ids and a focus listener is set only when
		// none exists.
		setInitialValueFromValidates(validates);
	}

	/**
	 * When a view has changed, check previous error and disable them
	 */
	private class ValidateTextChangeListener implements TextWatcher
	{
		private TextView textView;

		public ValidateTextChangeListener(TextView textView)
		{
			this.textView = textView;
		}

		public void afterTextChanged(Editable s)
		{

		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		/**
		 * Order matters: the state check sees the new text s, errors are cleared next, and
		 * itemValues is updated last from the view's own text.
		 */
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			if(hasStateChange())
				formState.handlePossibleStateChange(textView.getId(), String.valueOf(s));
			validateTextView();
			validateLinkedViews();
			itemValues.put(textView.getId(), textView.getText().toString());

		}

		/**
		 * The loop variable shadows the field, so linkedTextViews.get uses the changed view while
		 * the body works on each linked view. A linked view showing an error has it cleared once
		 * no rule whose source is that view fails; views without an error are left alone.
		 */
		private void validateLinkedViews()
		{
			if(linkedTextViews != null && linkedTextViews.containsKey(textView))
				for(TextView textView : linkedTextViews.get(textView))
					if(textView.getError() != null)
					{
						Boolean validated = true;
						for(AbstractValidate mValidate : mValidates)
							if(mValidate.getSource() == textView && !mValidate.isValid())
							{
								validated = false;
								break;
							}
						if(validated)
							textView.setError(null);
					}
		}

		/**
		 * Only clears errors, never sets them: an existing error goes away when no rule whose
		 * source is this view fails, for example when two rules on one field both pass.
		 */
		private void validateTextView()
		{
			if(textView.getError() != null)
			{
				Boolean validated = true;
				for(AbstractValidate mValidate : mValidates)
					if(mValidate.getSource() == textView && !mValidate.isValid())
					{
						validated = false;
						break;
					}
				if(validated && textView.getError() != null)
					textView.setError(null);
			}
		}
	}

	private void addFocusChangeListener(final AbstractValidate validate)
	{
		// Attached only when the source has no focus listener yet, so an existing listener is
		// kept.
		if(validate.getSource() instanceof TextView && validate.getSource().getOnFocusChangeListener() == null)
			validate.getSource().setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {

					if (!hasFocus)
						for (AbstractValidate mValidate : mValidates)
							if (mValidate.getSource() == v && !mValidate.isValid()) {
								break;
							}
				}
			});
	}

	/**
	 * Clears whatever focus listener the source holds, including one not set by this class.
	 */
	private void removeFocusChangeListener(AbstractValidate validate)
	{
		if(validate.getSource() instanceof TextView && ((TextView) validate.getSource()).getOnFocusChangeListener() != null)
			((TextView) validate.getSource()).setOnFocusChangeListener(null);
	}

	private void addFocusChangeListeners(List<AbstractValidate> validates)
	{
		for(AbstractValidate validate : validates)
			addFocusChangeListener(validate);
	}

	private void setInitialValueFromValidate(AbstractValidate validate)
	{
		if(hasFocusChange())
			addFocusChangeListener(validate);

		setInitialValue(validate.getSource());

		// Pair rules register both fields, so changes to either are tracked.
		if(validate instanceof AbstractValidateMultiField)
			setInitialValue(((AbstractValidateMultiField)validate).getSecondSource());
	}

	private void setInitialValueFromValidates(List<AbstractValidate> validates)
	{
		if(hasFocusChange())
			addFocusChangeListeners(validates);

		for(AbstractValidate validate : validates)
		{
			setInitialValue(validate.getSource());
			if(validate instanceof AbstractValidateMultiField)
				setInitialValue(((AbstractValidateMultiField)validate).getSecondSource());
		}
	}

	/**
	 * A null list is ignored; this lets views without rules join value and state tracking.
	 */
	public void setInitialValues(List<View> views)
	{
		if(views != null)
			for(View view : views)
				setInitialValue(view);
	}

	public void setInitialValue(View view)
	{
		// Each view id is registered once. A later view with the same id only restores a removed state baseline.
		if(!itemValues.containsKey(view.getId()))
		{
			// The baseline is captured before the listener is hooked, so the first change is
			// compared with the value the view holds now.
			setCurrentItemValue(view);
			if(hasStateChange())
			{
				formState.addState(view);
				addValueChangeListener(view);
			}
			else
				addValueChangeListener(view);
		}
		else if(hasStateChange() && !formState.initialStates.containsKey(view.getId()))
			formState.addState(view);
	}

	private void setCurrentItemValue(View view)
	{
		// CompoundButton is tested before TextView because it is a TextView subclass; checkable
		// views store "true" or "false", and views of other types are not recorded.
		if(view instanceof CompoundButton)
			itemValues.put(view.getId(), String.valueOf(((CompoundButton) view).isChecked()));
		else if(view instanceof Switch)
			itemValues.put(view.getId(), String.valueOf(((Switch) view).isChecked()));
		else if(view instanceof  TextView)
			itemValues.put(view.getId(), ((TextView) view).getText().toString());
	}

	private void addValueChangeListener(View view)
	{
		// setOnCheckedChangeListener replaces any listener already on the button, while text views
		// get a watcher added alongside any others.
		if(view instanceof CompoundButton)
		{
			((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(hasStateChange())
						formState.handlePossibleStateChange(buttonView.getId(), String.valueOf(isChecked));
					buttonView.setError(null);
					itemValues.put(buttonView.getId(), String.valueOf(isChecked));
				}
			});
		}
		else if(view instanceof Switch)
		{
			((Switch) view).setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(Switch view, boolean checked) {
					if(hasStateChange())
						formState.handlePossibleStateChange(view.getId(), String.valueOf(checked));
					itemValues.put(view.getId(), String.valueOf(checked));
				}
			});
		}
		else if(view instanceof TextView)
		{
			TextView tv = (TextView)view;
			tv.addTextChangedListener(new ValidateTextChangeListener(tv));

		}
	}

	/**
	 * Makes the current values the new baseline without calling the listener.
	 */
	public void resetFormState()
	{
		formState.resetForm();
	}

	public void addFieldValidate(AbstractValidate validate)
	{
		// Rules are compared with equals, so adding the same rule again does nothing.
		if (!mValidates.contains(validate))
		{
			mValidates.add(validate);
			addLinkedTextViews(validate);
			setInitialValueFromValidate(validate);
		}
	}

	private void addLinkedTextViews(AbstractValidate validate)
	{
		// The key is the rule's getSecondSource view and the stored entry is its getSource view,
		// so typing in the former re-checks the latter's error.
		if(validate instanceof AbstractValidateMultiField)
		{
			if(linkedTextViews == null)
				linkedTextViews = new HashMap<TextView, List<TextView>>();

			TextView secondSource = ((AbstractValidateMultiField) validate).getSecondSource();

			if(!linkedTextViews.containsKey(secondSource))
				linkedTextViews.put(secondSource, new ArrayList<TextView>());

			TextView firstSource = (TextView) validate.getSource();

			// Duplicate pairs are skipped so each view is re-checked once per key.
			if(!linkedTextViews.get(secondSource).contains(firstSource))
				linkedTextViews.get(secondSource).add(firstSource);
		}
	}

	public void replaceFieldValidate(AbstractValidate oldValidate, AbstractValidate newValidate)
	{
		// The new rule takes the old one's position; an unknown old rule leaves the form
		// unchanged.
		int index = mValidates.indexOf(oldValidate);

		if(index != -1)
		{
			// Clears the old rule's error so it does not linger after the rule is gone.
			if(oldValidate.getSource() instanceof TextView)
				((TextView) oldValidate.getSource()).setError(null);

			mValidates.set(index, newValidate);
			addLinkedTextViews(newValidate);
			setInitialValueFromValidate(newValidate);
		}
	}

	public boolean removeFieldValidate(AbstractValidate validate)
	{
		// Returns false without changes when there are no rules; otherwise state and focus cleanup
		// run before the removal result is known.
		if(mValidates != null && !mValidates.isEmpty())
		{
			if(hasStateChange())
				formState.removeState(validate.getSource().getId());
			removeFocusChangeListener(validate);
			return mValidates.remove(validate);
		}

		return false;
	}

	/**
	 * Runs every rule rather than stopping at the first failure, and rules whose source is not
	 * VISIBLE count as passing. Each failing source gets requestFocus, and currentError takes the
	 * error of the last failing TextView: with rules 2 and 3 failing it holds rule 3's text. With
	 * no failing TextView it is reset to null.
	 */
	public boolean validate()
	{
		boolean valid = true;
		boolean error = false;


		for (AbstractValidate mValidate : mValidates)
		{
			View source = mValidate.getSource();

			boolean tempValid = true;

			if(source.getVisibility() == View.VISIBLE)
				tempValid = mValidate.isValid();
			valid = valid && tempValid;

			if(!tempValid)
			{
				source.requestFocus();
				if(source instanceof TextView)
				{
					setCurrentError(((TextView) source).getError());
					error = true;
				}
			}
		}

		if(!error)
			setCurrentError(null);

		return valid;
	}

	public void closeError(TextView textView)
	{
		textView.setError(null);
	}

	public void closeAllErrors()
	{
		// Casts the source to TextView for these two rule types.
		for(AbstractValidate validate : mValidates)
			if(validate instanceof Validate || validate instanceof AbstractValidateMultiField)
				((TextView)validate.getSource()).setError(null);
	}

	public CharSequence getCurrentError()
	{
		return currentError;
	}

	public void setCurrentError(CharSequence currentError)
	{
		this.currentError = currentError;
	}

	/**
	 * Receives transitions only: the first difference from the baseline and the return to it.
	 */
	public interface FormStateChangeListener
	{
		void onFormStateChanged();
		void onFormStateReset();
	}

	private class FormState
	{
		/**
		 * Baseline value per view id, in the same string form as itemValues.
		 */
		private Map<Integer, String> initialStates;
		/**
		 * Ids whose value currently differs from the baseline, each listed at most once.
		 */
		private List<Integer> statesChangedList;
		private FormStateChangeListener listener;

		public FormState(FormStateChangeListener listener)
		{
			initialStates = new HashMap<Integer, String>();
			statesChangedList = new ArrayList<Integer>();
			this.listener = listener;
		}

		public void addState(View stateView)
		{
			if(stateView instanceof CompoundButton)
				initialStates.put(stateView.getId(), String.valueOf(((CompoundButton) stateView).isChecked()));
			else if(stateView instanceof Switch)
				initialStates.put(stateView.getId(), String.valueOf(((Switch) stateView).isChecked()));
			else if(stateView instanceof TextView)
				initialStates.put(stateView.getId(), ((TextView) stateView).getText().toString());
		}

		public void resetForm()
		{
			// Copies the current values, so later edits are compared against what the form holds
			// now.
			initialStates = new HashMap<Integer, String>(itemValues);
			statesChangedList = new ArrayList<Integer>();
		}

		public void removeState(int id)
		{
			initialStates.remove(id);
			// The Integer cast selects List.remove(Object); an int would remove by index.
			statesChangedList.remove((Integer) id);
		}

		/**
		 * Ids with no baseline are ignored. Example with views A and B: A changes while the list
		 * is empty, so onFormStateChanged fires and the list becomes [A]; B changes, giving [A, B]
		 * with no call; A returns to its baseline, giving [B]; B returns, the list empties and
		 * onFormStateReset fires. A value equal to its baseline while nothing is changed also
		 * fires onFormStateReset.
		 */
		private void handlePossibleStateChange(int id, String newValue)
		{
			String initialState = initialStates.get(id);
			if(initialState != null)
			{
				if(!initialState.equals(newValue))
				{
					if(statesChangedList.isEmpty())
						listener.onFormStateChanged();
					if(!statesChangedList.contains(id))
						statesChangedList.add(id);
				}
				else
				{
					statesChangedList.remove((Integer) id);
					if(statesChangedList.isEmpty())
						listener.onFormStateReset();
				}

			}

		}
	}
}
