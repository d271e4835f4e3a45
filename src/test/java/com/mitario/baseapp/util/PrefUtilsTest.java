/*
 * Checks PrefUtils' typed save and load pairs for boolean, int, string and long keys. Before
 * anything is saved, each loader returns the default it is given, and after saving the saved value
 * comes back. A second test swaps MainApplication's context for a French-locale one and back. It
 * expects a setting written under either context to be read under the other, so the store must not
 * depend on which context is current.
 */
package com.mitario.baseapp.util;

import com.mitario.baseapp.drawer.AppTestRunner;
import com.mitario.baseapp.drawer.DrawerFragmentActivity;
import com.mitario.baseapp.drawer.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class PrefUtilsTest {

    @Test
    public void settingsComeBackAsSavedOrAsTheCallersDefault() {
        String askOnExit = String.valueOf(DrawerFragmentActivity.EXIT_DIALOG);
        // Nothing has been saved yet in this test, so each value is the default passed in.
        assertTrue(PrefUtils.loadFromPrefsBoolean(askOnExit, true));
        assertEquals(0, PrefUtils.loadFromPrefsInt(Constants.LIMBA_KEY, 0));
        assertEquals("en", PrefUtils.loadFromPrefs(Constants.DEFAULTLIMBA_KEY, "en"));
        assertEquals(-1L, PrefUtils.loadFromPrefsLong("installTime", -1L));

        PrefUtils.saveToPrefsBoolean(askOnExit, false);
        PrefUtils.saveToPrefsInt(Constants.LIMBA_KEY, 2);
        PrefUtils.saveToPrefs(Constants.DEFAULTLIMBA_KEY, "fr");
        // The value is beyond the int range, so a long pair that cut it to 32 bits would fail.
        PrefUtils.saveToPrefsLong("installTime", 1797459339128L);
        assertFalse(PrefUtils.loadFromPrefsBoolean(askOnExit, true));
        assertEquals(2, PrefUtils.loadFromPrefsInt(Constants.LIMBA_KEY, 0));
        assertEquals("fr", PrefUtils.loadFromPrefs(Constants.DEFAULTLIMBA_KEY, "en"));
        assertEquals(1797459339128L, PrefUtils.loadFromPrefsLong("installTime", -1L));
    }

    @Test
    public void aLanguageChangeKeepsTheSameSettings() {
        PrefUtils.saveToPrefsBoolean(Constants.BALLS_ORDER, true);
        // the settings page swaps the app's context for one in the new language
        MainApplication.setContext(TextUtil.setLocale(RuntimeEnvironment.getApplication(), "fr"));
        assertTrue(PrefUtils.loadFromPrefsBoolean(Constants.BALLS_ORDER, false));
        PrefUtils.saveToPrefs(Constants.DEFAULTLIMBA_KEY, "fr");
        // Reading "fr" after switching back shows a write made under the French context is visible
        // under the original one.
        MainApplication.setContext(RuntimeEnvironment.getApplication().getApplicationContext());
        assertEquals("fr", PrefUtils.loadFromPrefs(Constants.DEFAULTLIMBA_KEY, "en"));
    }
}
