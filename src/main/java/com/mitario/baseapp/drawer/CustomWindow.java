package com.mitario.baseapp.drawer;

import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.mitario.baseapp.R;

/**
 * Base for one screen shown inside a MyFragment. It holds the layout id and default icon, and
 * subclasses supply the title, page setup and back handling.
 */
public abstract class CustomWindow {
	protected final MyFragment fragment;
	protected final int layoutResourceId;
	protected final int defaultActionBarIcon;
	
	public CustomWindow(MyFragment fragment, int layoutResourceId, int defaultActionBarIcon) {
		this.fragment = fragment;
		this.layoutResourceId = layoutResourceId;
		this.defaultActionBarIcon = defaultActionBarIcon;
	}

	public int getLayoutResource() {
		return this.layoutResourceId;
	}

	/**
	 * the title shown in the action bar for this window
	 */
	abstract public String getActionBarTitle();

	/**
	 * override me if you want a different color instead
	 */
	public int getActionBarBackColorResourceId() {
		return R.color.greenDarker;
	}

	/**
	 * override me if you want a different color instead
	 */
	public int getActionBarIconColorResourceId() {
		return R.color.white;
	}

	/**
	 * override me if you want a different color instead
	 */
	public int getActionBarTextColorResourceId() {
		return R.color.white;
	}

	/**
	 * when overriding this, take care to make this code executed in the parent first (super.configureForPageState(...)
	 */
	abstract public void configureForPageState(ViewGroup rootContainingView, LayoutInflater inflater, Resources resources);
	
	/**
	 * when overriding this, take care to make this code executed in the parent first (super.configureForPageStateAfterActionBarUpdated(...)
	 */
	public void configureForPageStateAfterActionBarUpdated(ViewGroup rootContainingView, LayoutInflater inflater, Resources resources) {
		
	}

	/**
	 * override this if using left aligned action bar button
	 */
	public String getActionBarMenuTextLeft() {
		return "";
	}

	/**
	 * override this method if you want to change the left aligned action bar button's action
	 */
	public View.OnClickListener getActionBarMenuTextLeftClickListener() {
		// By default the left button behaves like the system back press on the activity on screen.
		// A new listener is created on each call.
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.getActivityOnScreen().onBackPressed();
			}
		};
	}

	/**
	 * Both action bar buttons are off by default. A window that supplies button text or a listener
	 * should also return true from the matching uses method.
	 */
	public boolean usesLeftActionBarActionButton() {
		return false;
	}

	/**
	 * override this if using right aligned action bar button
	 */
	public boolean usesRightActionBarActionButton() {
		return false;
	}

	/**
	 * override this if using right aligned action bar button
	 */
	public String getActionBarMenuTextRight() {
		return "";
	}

	/**
	 * override this if using right aligned action bar button and want to override the default setOnClickListener method
	 */
	public View.OnClickListener getActionBarMenuTextRightClickListener() {
		// Null means no listener replaces the default one.
		return null;
	}

	/**
	 * the icon shown in the action bar for this window
	 */
	public int getActionBarIcon() {
		return this.defaultActionBarIcon;
	}

	
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		
	}
	
	/**
	 * override this to handle action bar menu options; return true if the item was handled
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	public abstract boolean currentPageGoBack();
	
	/**
	 * Returns what currentPageGoBack reports, so overriding only currentPageGoBack is enough to
	 * change back handling for a window.
	 */
	public boolean handledOnBackPressed() {
		return currentPageGoBack();
	}


	/**
	 * closes the keyboard through the activity on screen
	 */
	protected void closeKeyboard() {
		fragment.getActivityOnScreen().closeKeyboard();
	}

	/**
	 * closes the keyboard using the given view, or through the activity on screen when the view is null
	 */
	protected void closeKeyboard(View root) {
		// A null root falls back to closing the keyboard through the activity.
		if(root != null) {
			MyActivity.closeKeyboard(root);
		}
		else {
			closeKeyboard();
		}
	}

	protected MyActivity getScreenActivity() {
		return fragment.getActivityOnScreen();
	}
	
	
	// falls back to the application context when the fragment has no activity
	public String getString(int resourceId) {
		return fragment.getActivity() == null ? MainApplication.getAppContext().getResources().getString(resourceId) : fragment.getActivityOnScreen().getBaseContext().getResources().getString(resourceId); 
	}

	/**
	 * override if using onActivityResult functionality
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
}
