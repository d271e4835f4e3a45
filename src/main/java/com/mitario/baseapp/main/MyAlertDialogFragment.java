/*
 * Shows an alert dialog whose message sits in an inflated layout with a promo banner added by
 * AdsUtil. The static factories pack the title, message, button flags, label resource ids and
 * string extras into the arguments Bundle, and onCreateDialog unpacks them. Positive and negative
 * clicks are passed on, with the dialog id and the extras, to the host activity, which is used as
 * a DialogUtilActivity or otherwise as a DrawerFragmentActivity. The neutral button only dismisses
 * the dialog.
 */
package com.mitario.baseapp.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.drawer.DrawerFragmentActivity;
import com.mitario.baseapp.util.AdsUtil;

//DialogFragment if a layoutview should be used for dialog
// return new alert dialog
public class MyAlertDialogFragment extends DialogFragment
{
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}
	
	/**
	 * Uses the platform OK and Cancel strings as labels and writes no "cancelButton" key, so
	 * onCreateDialog reads the neutral-button flag as null and shows no neutral button.
	 */
	public static MyAlertDialogFragment newInstance(int dialogId, String title_resource, String message_resource,
													boolean positiveButton, boolean negativeButton, String... extras)
	{
		return newInstance(dialogId, title_resource, message_resource,
				positiveButton, negativeButton, android.R.string.ok, android.R.string.cancel, extras);
	}
	
	/**
	 * The two label arguments are string resource ids that are passed to the builder later, while
	 * the title and message are plain strings shown as given.
	 */
	public static MyAlertDialogFragment newInstance(int dialogId, String title_resource, String message_resource,
													boolean positiveButton, boolean negativeButton,
													int passive_action_resource, int negative_action_resource, String... extras)
	{
		MyAlertDialogFragment frag = new MyAlertDialogFragment();
		Bundle args = new Bundle();
		args.putInt("dialog_id", dialogId);
		args.putString("title", title_resource);
		args.putString("message", message_resource);
		args.putBoolean("positiveButton", positiveButton);
		args.putBoolean("negativeButton", negativeButton);
		
		// The varargs are stored as a count plus one key per index, and onCreateDialog rebuilds
		// the array in the same order. For example, extras {"a","b"} give number_of_extras=2,
		// extra_0="a" and extra_1="b".
		args.putInt("number_of_extras", extras.length);
		for (int i = 0; i < extras.length; i++)
		{
			args.putString("extra_" + i, extras[i]);
		}
		
		args.putInt("positive_action", passive_action_resource);
		args.putInt("negative_action", negative_action_resource);
		
		// Keeping the values in the arguments rather than in fields lets them survive the system
		// recreating the fragment.
		frag.setArguments(args);
		return frag;
	}
	
	/**
	 * Adds a neutral button. Only this factory writes "cancelButton" and "cancel_action", and
	 * onCreateDialog checks for those keys.
	 */
	public static MyAlertDialogFragment newInstance(int dialogId, String title_resource, String message_resource,
													boolean positiveButton, boolean negativeButton, boolean cancelButton,
													int passive_action_resource, int negative_action_resource,
													int cancel_action_resource, String... extras)
	{
		MyAlertDialogFragment frag = new MyAlertDialogFragment();
		Bundle args = new Bundle();
		args.putInt("dialog_id", dialogId);
		args.putString("title", title_resource);
		args.putString("message", message_resource);
		args.putBoolean("positiveButton", positiveButton);
		args.putBoolean("negativeButton", negativeButton);
		args.putBoolean("cancelButton", cancelButton);
		
		args.putInt("number_of_extras", extras.length);
		for (int i = 0; i < extras.length; i++)
		{
			args.putString("extra_" + i, extras[i]);
		}
		
		args.putInt("positive_action", passive_action_resource);
		args.putInt("negative_action", negative_action_resource);
		args.putInt("cancel_action", cancel_action_resource);
		
		frag.setArguments(args);
		return frag;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final int dialogId = getArguments().getInt("dialog_id");
		final String title = getArguments().getString("title");
		final String message = getArguments().getString("message");
		final boolean positiveButton = getArguments().getBoolean("positiveButton");
		final boolean negativeButton = getArguments().getBoolean("negativeButton");
		// Boxed so that a key missing because one of the shorter factories was used reads as null
		// instead of false.
		final Boolean cancelButton = getArguments().containsKey("cancelButton") ?
				getArguments().getBoolean("cancelButton") : null;
		
		int nrExtras = getArguments().getInt("number_of_extras");
		final String[] extras = new String[nrExtras];
		for (int i = 0; i < nrExtras; i++)
		{
			extras[i] = getArguments().getString("extra_" + i);
		}
		
		final int positive_action_resource = getArguments().getInt("positive_action");
		final int negative_action_resource = getArguments().getInt("negative_action");
		// Without the containsKey check, getInt would return 0 for a missing key, and 0 is not a
		// usable label.
		final Integer cancel_action_resource = getArguments().containsKey("cancel_action") ?
				getArguments().getInt("cancel_action") : null;
		
		final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(MyAlertDialogFragment.this.getActivity());
		
		builder.setTitle(title);
		
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent because builder.setView attaches the layout to the dialog.
		final View layout = inflater.inflate(R.layout.dialog_msg_ads, null);
		AdsUtil.addPromoBanner(getActivity(), layout, false);
		
		TextView messageView = (TextView) layout.findViewById(R.id.dialog_msg);
		messageView.setText(message);
		builder.setView(layout);
		
		if (positiveButton)
		{
			builder.setPositiveButton(positive_action_resource, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// The activity is looked up at click time, so the current host is used after a
					// recreation. It must implement DialogUtilActivity or be a
					// DrawerFragmentActivity, because the else branch casts without a check.
					Activity ownerActivity = getActivity();
					if (ownerActivity instanceof DialogUtilActivity)
					{
						((DialogUtilActivity) ownerActivity).positiveActionDialogClick(dialogId, extras);
					}
					else
					{
						((DrawerFragmentActivity) ownerActivity).positiveActionDialogClick(dialogId, extras);
					}
					
				}
			});
		}
		if (negativeButton)
		{
			builder.setNegativeButton(negative_action_resource, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					Activity ownerActivity = getActivity();
					if (ownerActivity instanceof DialogUtilActivity)
					{
						((DialogUtilActivity) ownerActivity).negativeActionDialogClick(dialogId, extras);
					}
					else
					{
						((DrawerFragmentActivity) ownerActivity).negativeActionDialogClick(dialogId, extras);
					}
					
				}
			});
		}
		// The neutral button appears only when the third factory was used with cancelButton true.
		// Its click tells the host nothing.
		if (cancelButton != null && cancelButton && cancel_action_resource != null)
		{
			builder.setNeutralButton(cancel_action_resource, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
		}
		
		return builder.create();
	}
	
	/**
	 * Host callbacks. The dialog id lets one activity tell its dialogs apart, and the extras are
	 * returned exactly as they were given to the factory.
	 */
	public interface DialogUtilActivity
	{
		void positiveActionDialogClick(int dialogId, String... extras);
		
		void negativeActionDialogClick(int dialogId, String... extras);
	}
}
