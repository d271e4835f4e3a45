/*
 * Checks the settings page. Each toggled checkbox is read back through the preference or helper
 * that other code reads. The test also covers the notification-settings launch for result
 * notifications, and checks that boxes, history size and language survive a restart. A second test
 * covers the clear-history and delete-tests buttons: they confirm first, report counts and handle
 * an empty store. openSettings opens the page only when the activity is not already on it. text
 * and name read a view's text and an id's resource name for assertions.
 */
package com.mitario.baseapp.main.prefs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.App;
import com.mitario.baseapp.drawer.AppTestRunner;
import com.mitario.baseapp.drawer.DrawerFragmentActivity;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.util.Constants;
import com.mitario.baseapp.util.NotificationsUtil;
import com.mitario.baseapp.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class SettingsPageTest {

    @Test
    public void settingsAreSavedReadByTheirUsersAndShownAgainAfterARestart() {
        DrawerFragmentActivity activity = openSettings(App.startWithGames());
        assertEquals("Version 5.16.193n", text(activity, R.id.textViewVersion));

        // each box, and the setting that the part of the app using it reads
        Map<Integer, BooleanSupplier> boxes = new LinkedHashMap<>();
        // Each supplier reads the stored setting with a fallback default. The LinkedHashMap keeps
        // the click order fixed.
        boxes.put(R.id.check_box_ask_exit, () -> PrefUtils.loadFromPrefsBoolean(String.valueOf(DrawerFragmentActivity.EXIT_DIALOG), true));
        boxes.put(R.id.check_balls_order, () -> PrefUtils.loadFromPrefsBoolean(Constants.BALLS_ORDER, false));
        boxes.put(R.id.check_magic, () -> PrefUtils.loadFromPrefsBoolean(Constants.MAGIC_WAND_NUMBER, true));
        boxes.put(R.id.check_box_ask_promo, () -> PrefUtils.loadFromPrefsBoolean("42237575", true));
        boxes.put(R.id.check_box_full_screen, () -> PrefUtils.loadFromPrefsBoolean("FULL_SCREEN", false));
        boxes.put(R.id.check_box_notify_new_games, NotificationsUtil::isNotifyForNewGames);
        boxes.put(R.id.check_box_notify_new_results, NotificationsUtil::isNotifyForNewResults);
        Map<Integer, Boolean> chosen = new LinkedHashMap<>();
        for (Map.Entry<Integer, BooleanSupplier> box : boxes.entrySet()) {
            CheckBox checkBox = App.view(activity, box.getKey());
            // One click flips each box, and the supplier must then agree with the box's new state.
            checkBox.performClick();
            App.idle();
            assertEquals(name(activity, box.getKey()), checkBox.isChecked(), box.getValue().getAsBoolean());
            chosen.put(box.getKey(), checkBox.isChecked());
        }
        // results notifications turned on again without the permission open the app's notification settings
        ((CheckBox) App.view(activity, R.id.check_box_notify_new_results)).performClick();
        chosen.put(R.id.check_box_notify_new_results, true);
        Intent notificationSettings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notificationSettings.getAction());
        assertEquals(activity.getPackageName(), notificationSettings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        EditText historySize = App.view(activity, R.id.editText10H);
        historySize.setText("50");

        // the language, chosen once the page has settled: saved, applied to the app's resources,
        // its help page fetched
        App.run(2100);
        Spinner language = App.view(activity, R.id.spinner1Set);
        // Position 2 must be French before it is selected.
        assertEquals("Français", language.getItemAtPosition(2));
        language.setSelection(2, false);
        // Choosing the language saves fr under defaultLimba and changes the activity's locale. The
        // help page help_FR.html is then fetched into the cache, and each step is awaited or
        // checked in turn.
        App.waitFor("the language", () -> "fr".equals(PrefUtils.loadFromPrefs("defaultLimba", "")));
        assertEquals("fr", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        App.waitFor("the French help page", () -> new File(MainApplication.getAppContext().getCacheDir(), "help_FR.html").exists());

        // After the restart, every box must show the value recorded in chosen, including the one
        // set to true by hand.
        DrawerFragmentActivity again = openSettings(App.restart());
        for (Map.Entry<Integer, Boolean> box : chosen.entrySet()) {
            assertEquals(name(again, box.getKey()), box.getValue(), ((CheckBox) App.view(again, box.getKey())).isChecked());
        }
        // Full screen is also checked in the window: the decor view's fullscreen flag must match
        // the chosen state.
        assertEquals("full screen", chosen.get(R.id.check_box_full_screen),
                (again.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        assertEquals("50", ((EditText) App.view(again, R.id.editText10H)).getText().toString());
        assertEquals(2, ((Spinner) App.view(again, R.id.spinner1Set)).getSelectedItemPosition());
        assertEquals("fr", MainApplication.getAppContext().getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The locale is French but no French strings exist, so resources fall back to English.
        assertEquals("no French strings: English", "Settings", again.getString(R.string.app_option));
        assertEquals(java.util.List.of(), App.errors());
    }

    @Test
    public void clearHistoryAndDeleteTestsAskFirstThenSayHowManyWentOrThatThereIsNothing() {
        DrawerFragmentActivity activity = openSettings(App.startWithGames());
        // The count must be positive so that clearing has something to remove, and the label shows
        // it.
        long generated = DbOpenHelper.getHistoryCount();
        assertTrue(generated > 0);
        assertEquals("Generated sets kept in history (" + generated + "):", text(activity, R.id.history_size_lable));

        App.tap(activity, R.id.buttonClearAllH);
        AlertDialog ask = (AlertDialog) App.dialog();
        // The negative button cancels, so the count stays unchanged.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        App.idle();
        assertEquals(generated, DbOpenHelper.getHistoryCount());
        App.tap(activity, R.id.buttonClearAllH);
        ((AlertDialog) App.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        assertEquals(0, DbOpenHelper.getHistoryCount());
        assertEquals("Success delete " + generated + " draws.", ShadowToast.getTextOfLatestToast());
        // With nothing left, the button shows the mesajhist toast instead of asking.
        App.tap(activity, R.id.buttonClearAllH);
        assertEquals(activity.getString(R.string.mesajhist), ShadowToast.getTextOfLatestToast());

        // No test exists yet, so this first tap also only shows the toast.
        App.tap(activity, R.id.buttonDelAllTests);
        assertEquals(activity.getString(R.string.mesajhist), ShadowToast.getTextOfLatestToast());
        // One test set is created directly in the database for the first user game, so the delete
        // reports exactly 1.
        DbOpenHelper.createTestSet(DbOpenHelper.DatabaseManager.getInstance().openDatabaseWR(),
                MainApplication.getUserGamesSets().get(0).getGameId(), null);
        App.tap(activity, R.id.buttonDelAllTests);
        ((AlertDialog) App.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        assertEquals(0, DbOpenHelper.getTestsCount());
        assertEquals("Success delete 1 Tests.", ShadowToast.getTextOfLatestToast());
    }

    private static DrawerFragmentActivity openSettings(DrawerFragmentActivity activity) {
        // The restarted activity may already be on settings, so the drawer is used only when it is
        // not.
        if (App.state(activity) != PrefsFragment.PageState.APP_OPTION) App.openFromDrawer(activity, R.string.app_option);
        App.waitForState(activity, PrefsFragment.PageState.APP_OPTION);
        return activity;
    }

    private static String text(DrawerFragmentActivity activity, int id) {
        return ((TextView) App.view(activity, id)).getText().toString();
    }

    /**
     * The resource entry name serves as the assertion message, so a failure names the view.
     */
    private static String name(DrawerFragmentActivity activity, int id) {
        return activity.getResources().getResourceEntryName(id);
    }
}
