/*
 * Gives each screen fragment a per-instance key-value state store and typed getters for it, plus
 * view lookups and color reads that go through the host activity. A static field keeps the last
 * created activity, so getActivityOnScreen still returns an activity while the fragment is
 * detached. By default the instance is retained, so the state map outlives activity recreation.
 */
package com.mitario.baseapp.drawer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mitario.baseapp.util.UtilityFn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class InitialFragment extends Fragment {	
	/**
	 * Per-instance store behind every getState variant; nothing in onSaveInstanceState writes it
	 * to the Bundle, so it persists only through instance retention.
	 */
	private HashMap<String, Object> stateMap = new HashMap<String, Object>();

	public String getState() {
		return "newFrag";
	}
	
	
	/**
	 * Static, so every instance shares it. It keeps the most recently created activity until
	 * another onActivityCreated replaces it or the activity is destroyed.
	 */
	private static MyActivity mActivity = null;
	
	/**
	 * stores the last known activity so it can still be used when getActivity() returns null
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host activity must be a MyActivity, or this cast throws ClassCastException.
		mActivity = (MyActivity) getActivity();
	}

	@Override
	public void onDetach() {
		// Clears the shared reference only when it points at this fragment's own activity and that
		// activity is destroyed; a different activity stored by another fragment is left in place.
		if (mActivity == getActivity() && mActivity.isDestroyed())
			mActivity = null;
		super.onDetach();
	}

	public InitialFragment getActivityStateFragment() {
		return this.getActivityOnScreen().getActivityStateFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Subclasses that return false from shouldRetainInstance get a new instance, and so an
		// empty stateMap, whenever the activity is recreated.
		if (shouldRetainInstance())
			setRetainInstance(true);	
	}
	
	public static final String REQUEST_IN_PROGRESS_KEY = "request_in_progress_key";
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	public void putState(String key, Object object) {
		stateMap.put(key, object);
	}
	
	// ****************CONVENIENCE METHODS FOR RETRIEVING STATE********************
	public Object getState(String key) {
		return stateMap.get(key);
	}
	
	public String getStateAsString(String key, String defValue) {
		String state = this.getStateAsString(key);
		// An absent key or a stored null gives defValue, e.g. getStateAsString("name", "guest")
		// returns "guest" when "name" was never put.
		return state != null ? state : defValue;
	}
	
	public String getStateAsString(String key) {
		// These typed getters cast without checking, so a value stored under another type throws
		// ClassCastException, while an absent key returns null.
		return (String) stateMap.get(key);
	}
	
	public Long getStateAsLong(String key) {
		return (Long) stateMap.get(key);
	}
	
	public Integer getStateAsInteger(String key) {
		return (Integer) stateMap.get(key);
	}
	
	public Boolean getStateAsBoolean(String key) {
		return (Boolean) stateMap.get(key);
	}

	public Boolean getStateAsBoolean(String key, boolean defValue) {
		// The default applies only when the key is absent or maps to null; a stored Boolean.FALSE
		// is returned as false even if defValue is true.
		return stateMap.get(key) != null ? (Boolean) stateMap.get(key) : defValue;
	}
	
	public Serializable getStateAsSerializable(String key) {
		return (Serializable) stateMap.get(key);
	}
	
	public ArrayList<String> getStateAsArrayListOfStrings(String key) {
		return (ArrayList<String>) stateMap.get(key);
	}
	
	public String[] getStateAsElementaryArrayOfStrings(String key) {
		return (String[]) stateMap.get(key);
	}
	
	public ArrayList<String> getStateAsArrayListString(String key) {
		return (ArrayList<String>) stateMap.get(key);
	}
	

	public void clearAllState() {
		stateMap.clear();
	}
	
	// ****************END STATE METHODS********************

	public boolean currentPageGoBack() {
		return false;
	}
	
	
	public boolean handledOnBackPressed() {
		return false;
	}
	
	/**
	 * Prefers getActivity() and falls back to the stored activity while detached.
	 * Returns null only if neither is set.
	 */
	public MyActivity getActivityOnScreen() {
		// The result may be null before the first onActivityCreated, so callers such as getColor
		// can fail in that window.
		return getActivity() != null ? (MyActivity) getActivity() : mActivity;
	}
	
	protected boolean shouldRetainInstance() {
		return true;
	}
	
	
	
	protected View findViewById(int id) {
		Activity activity = getActivity();
		// Gives null while detached; the typed find helpers pass that null through, so callers
		// must check it.
		return activity != null ?  activity.findViewById(id) : null;
	}
	
	public void findViewAndSetVisibilityOnBooleanKeyTrue(String viewStateDataKey, int viewId, int visibility) {
		// applies the visibility only when the state flag for the key is set to true
		if(getStateAsBoolean(viewStateDataKey) == Boolean.TRUE) {
			View viewToModifyVisibility = findViewById(viewId);
			if(viewToModifyVisibility != null)
				viewToModifyVisibility.setVisibility(visibility);
		}
	}
	
  public EditText findEditText(int resourceId) {
  	return (EditText) findViewById(resourceId);
  }

  public LinearLayout findLinearLayout(int resourceId) {
  	return (LinearLayout) findViewById(resourceId);
  }
  
  public AutoCompleteTextView findAutoCompleteEditText(int resourceId) {
  	return (AutoCompleteTextView) findViewById(resourceId);
  }
	
	public CheckBox findCheckBox(int resourceId) {
		return (CheckBox) findViewById(resourceId);
	}
	
	public ImageButton findImageButton(int resourceId) {
		return (ImageButton) findViewById(resourceId);
	}
	
	public Button findButton(int resourceId) {
		return (Button) findViewById(resourceId);
	}
	
	public TextView findTextView(int resourceId) {
		return (TextView) findViewById(resourceId);
	}
	
	// *************************UTILITY METHODS
	
	
	public void logMsg(String what) {
		UtilityFn.logMsg(what);
	}
	
  public int getColor(int resourceColor) {
  	// Reads through getActivityOnScreen, so it still works while detached as long as an activity
  	// has been stored.
  	return this.getActivityOnScreen().getResources().getColor(resourceColor);
  }

}
