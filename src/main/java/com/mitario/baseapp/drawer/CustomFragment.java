/*
 * CustomFragment keeps the current window in one field. preconfigureForState sets that field, and
 * the layout and configure hooks read it. Every other hook first checks the field for null; when
 * it is null, the hook falls back to MyFragment or returns an empty answer (false, "" or null).
 */
package com.mitario.baseapp.drawer;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.mitario.baseapp.util.DialogUtil;

/**
 * A MyFragment whose pages are CustomWindows. Each state maps to a window, built once per
 * configurePage, and the page's layout, set-up, action bar, menus, back handling, activity results
 * and dialog clicks are handed to it. Before the first window exists the MyFragment defaults apply.
 */
public abstract class CustomFragment<STATE extends Enum<STATE>> extends MyFragment<STATE> {
    /**
     * Null until preconfigureForState runs on an added fragment; after that, each such call
     * replaces it with the window for the new state.
     */
    private CustomWindow customWindow;

    /**
     * Called on every preconfigure of an added fragment, and the result replaces the current
     * window. A subclass that builds a new object here, as FavFragment does, starts each state
     * with fresh window fields.
     */
    protected abstract CustomWindow getCustomWindowForState(STATE state);

    @Override
    protected void preconfigureForState(STATE state) {
        // MyFragment's constructor calls this before the fragment is attached: nothing to build yet.
        if (isAdded()) {
            customWindow = getCustomWindowForState(state);
        }
    }

    @Override
    protected int getLayoutResourceForState(STATE state) {
        // Has no null check, so it needs preconfigureForState to have already run while the
        // fragment was added.
        return customWindow.getLayoutResource();
    }

    @Override
    protected void configureForCustomWindow(STATE state, ViewGroup rootView) {
        // Passes the activity's inflater, so the fragment must be attached here: getActivity() is
        // dereferenced without a check.
        customWindow.configureForPageState(rootView, getActivity().getLayoutInflater(), getResources());
    }

    @Override
    protected void configureForCustomWindowAfterActionBarUpdated(STATE state, ViewGroup rootView) {
        customWindow.configureForPageStateAfterActionBarUpdated(rootView, getActivity().getLayoutInflater(), getResources());
    }

    @Override
    public String getActionBarTitle() {
        // With no window yet, the title and the four action bar values below come from MyFragment.
        return customWindow == null ? super.getActionBarTitle() : customWindow.getActionBarTitle();
    }

    @Override
    public int getActionBarIcon() {
        return customWindow == null ? super.getActionBarIcon() : customWindow.getActionBarIcon();
    }

    @Override
    public int getActionBarIconColorResourceId() {
        return customWindow == null ? super.getActionBarIconColorResourceId() : customWindow.getActionBarIconColorResourceId();
    }

    @Override
    public int getActionBarBackColorResourceId() {
        return customWindow == null ? super.getActionBarBackColorResourceId() : customWindow.getActionBarBackColorResourceId();
    }

    @Override
    public int getActionBarTextColorResourceId() {
        return customWindow == null ? super.getActionBarTextColorResourceId() : customWindow.getActionBarTextColorResourceId();
    }

    /**
     * The two side buttons default to off, with empty text and no listener, until a window exists.
     */
    public boolean usesLeftActionBarActionButton() {
        return customWindow != null && customWindow.usesLeftActionBarActionButton();
    }

    public String getActionBarMenuTextLeft() {
        return customWindow == null ? "" : customWindow.getActionBarMenuTextLeft();
    }

    public View.OnClickListener getActionBarMenuTextLeftClickListener() {
        return customWindow == null ? null : customWindow.getActionBarMenuTextLeftClickListener();
    }

    public boolean usesRightActionBarActionButton() {
        return customWindow != null && customWindow.usesRightActionBarActionButton();
    }

    public String getActionBarMenuTextRight() {
        return customWindow == null ? "" : customWindow.getActionBarMenuTextRight();
    }

    public View.OnClickListener getActionBarMenuTextRightClickListener() {
        return customWindow == null ? null : customWindow.getActionBarMenuTextRightClickListener();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // MyFragment adds its menu items first; then the window can add to the same menu.
        super.onCreateOptionsMenu(menu, inflater);
        if (customWindow != null) {
            customWindow.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unlike menu creation, this does not call MyFragment's handler. With no window, or when
        // the window declines, the item is reported as not handled.
        return customWindow != null && customWindow.onOptionsItemSelected(item);
    }

    @Override
    public boolean currentPageGoBack() {
        // Returns false when no window exists, so the back step is left to the caller.
        return customWindow != null && customWindow.currentPageGoBack();
    }

    @Override
    public boolean handledOnBackPressed() {
        return customWindow != null && customWindow.handledOnBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The fragment's own handling runs first; then the result is passed to the window, if
        // there is one.
        super.onActivityResult(requestCode, resultCode, data);
        if (customWindow != null) {
            customWindow.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Dialog clicks reach the window only when it implements DialogUtilActivity.
     */
    @Override
    public void positiveActionDialogClick(int id, String... args) {
        // A window that does not implement the interface simply never hears of the click.
        if (customWindow instanceof DialogUtil.MyAlertDialogFragment.DialogUtilActivity) {
            ((DialogUtil.MyAlertDialogFragment.DialogUtilActivity) customWindow).positiveActionDialogClick(id, args);
        }
    }

    @Override
    public void negativeActionDialogClick(int id, String... args) {
        if (customWindow instanceof DialogUtil.MyAlertDialogFragment.DialogUtilActivity) {
            ((DialogUtil.MyAlertDialogFragment.DialogUtilActivity) customWindow).negativeActionDialogClick(id, args);
        }
    }
}
