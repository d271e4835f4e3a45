/*
 * Checks that with ask-on-exit unchecked in App options, leaving the app raises no confirmation
 * dialog. The drawer's Exit row finishes the activity at once, and after a restart so does Back on
 * Home.
 */
package com.mitario.baseapp.drawer;

import android.widget.CheckBox;

import com.mitario.baseapp.R;
import com.mitario.baseapp.main.generate.HomeFragment;
import com.mitario.baseapp.main.prefs.PrefsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class ExitTest {

    @Test
    public void withAskOnExitOffTheAppClosesAtOnceFromTheDrawerAndFromBackOnHome() {
        DrawerFragmentActivity activity = App.startWithGames();
        App.openFromDrawer(activity, R.string.app_option);
        App.waitForState(activity, PrefsFragment.PageState.APP_OPTION);
        CheckBox askOnExit = App.view(activity, R.id.check_box_ask_exit);
        // A first start has the option checked, so one click turns it off.
        assertTrue(askOnExit.isChecked());
        askOnExit.performClick();
        // Clears the dialogs recorded so far, so getLatestDialog below sees only one the exit
        // would raise.
        ShadowDialog.reset();

        App.openFromDrawer(activity, R.string.exit);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.isFinishing());

        // The new activity runs in the same sandbox, so the test expects the unchecked option to
        // hold there too.
        DrawerFragmentActivity again = App.restart();
        App.openFromDrawer(again, R.string.home);
        App.waitForState(again, HomeFragment.PageState.MAIN);
        ShadowDialog.reset();
        assertFalse(again.isFinishing());
        again.onBackPressed();
        // Lets the work posted by the back press run before the checks.
        App.idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(again.isFinishing());
    }
}
