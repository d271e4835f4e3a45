/*
 * Hosts the app's main screen: a navigation drawer whose list chooses which page fragment fills
 * the main container, and an action bar that each shown page styles. onCreate builds the drawer
 * and picks the first page; replaceWithPage and openFragmentWithPage swap fragments and then call
 * updateActionBar. Back presses, toolbar taps and dialog button callbacks go to the visible page
 * first and then fall back to activity-level handling. currentMenuId is the shared state that ties
 * these together: it is both the drawer selection and, as a decimal string, the tag used to find
 * the visible page. Broadcasts and new intents all pass through handleEventReceived, which reacts
 * to update, winner, jackpot and notification events.
 */
package com.mitario.baseapp.drawer;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.messaging.FirebaseMessaging;
import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GetGamesResultsFromServers;
import com.mitario.baseapp.api.requests.ResponseOrError;
import com.mitario.baseapp.api.requests.ServerAPIClient;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.main.ads.RemoveAdsFragment;
import com.mitario.baseapp.main.generate.HomeFragment;
import com.mitario.baseapp.main.help.HelpFragment;
import com.mitario.baseapp.main.hist.FavFragment;
import com.mitario.baseapp.main.hist.HistoryFragment;
import com.mitario.baseapp.main.landing.LandingFragment;
import com.mitario.baseapp.main.news.NewsFragment;
import com.mitario.baseapp.main.played.PlayedGamesFragment;
import com.mitario.baseapp.main.prefs.PrefsFragment;
import com.mitario.baseapp.main.results.ResultsFragment;
import com.mitario.baseapp.main.results.ResultsNotifFragment;
import com.mitario.baseapp.main.settingsGames.SettingsGameFragment;
import com.mitario.baseapp.main.stats.StatsFragment;
import com.mitario.baseapp.main.test.TestNumbersFragment;
import com.mitario.baseapp.services.ResultsThreadUtil;
import com.mitario.baseapp.util.AdsUtil;
import com.mitario.baseapp.util.BuyUtil;
import com.mitario.baseapp.util.DialogUtil;
import com.mitario.baseapp.util.FeaturesUtil;
import com.mitario.baseapp.util.GeneralListAdapter;
import com.mitario.baseapp.util.Listeners;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.TextUtil;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.Utilities;
import com.mitario.baseapp.util.UtilityFn;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * Implements the dialog callback interface, so DialogUtil dialogs shown against this activity or
 * its state fragment report button presses to positiveActionDialogClick and
 * negativeActionDialogClick. Those methods handle the activity-level dialog ids declared below and
 * forward any other id to the visible page.
 */
public class DrawerFragmentActivity extends MyActivity implements DialogUtil.MyAlertDialogFragment.DialogUtilActivity {
    /**
     * Bundle key under which onSaveInstanceState stores currentMenuId, so that onCreate can reopen
     * the same page after the activity is recreated.
     */
    private static final String SELECTED_MENU_ID = "SELECTED_MENU_ID";
    public static final String APP_SETTING_VER = "APP_SETTING_VER";
    public static final String LAST_UPDATE = "LAST_UPDATE";
    public static final String LAST_UPDATE_ALL = "LAST_UPDATE_ALL";
    public static final String NOTIFY_NEW_RESULTS = "NOTIFY_NEW_RESULTS";
    public static final String NOTIFY_NEW_GAMES = "NOTIFY_NEW_GAMES";
    public static final String USER_SEL_GAMES = "USER_SEL_GAMES";
    public static final String EVENT_FINISH_UPDATE = "EVENT_FINISH_UPDATE";
    public static final String EVENT_SETS_FINISH_UPDATE = "EVENT_SETS_FINISH_UPDATE";
    public static final String EVENT_START_UPDATE = "EVENT_START_UPDATE_L";
    /**
     * Broadcast action that onStart registers for. It carries the application name from
     * MainApplication as a prefix, and handleEventReceived processes the intents that arrive with
     * it.
     */
    public static final String ACTION_DRAWER = MainApplication.getAppName() + "ACTION_DRAWER";

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private ListView drawerList;
    private ViewGroup drawer;
    private TypedArray navMenuTitles;
    private TypedArray navMenuIcons;
    private TypedArray navMenuIconsSel;
    /**
     * String resource id of the selected menu entry. Its decimal string is also the tag under
     * which the shown page is added. Every lookup of the current page therefore depends on this
     * value matching the tag used by the last replaceWithPage.
     */
    private int currentMenuId;
    /**
     * Caches keyed by colour int. Repeated updateActionBar calls reuse one LightingColorFilter and
     * one ColorDrawable per colour instead of building new ones on each page change.
     */
    private HashMap<Integer, LightingColorFilter> colorToLightingFilterMap = new HashMap<Integer, LightingColorFilter>();
    private HashMap<Integer, ColorDrawable> colorToColorDrawableMap = new HashMap<Integer, ColorDrawable>();
    /**
     * Static reference set early in onCreate. shutDownAnyCurrentRunningActivity uses it to finish
     * the screen, and updateActionBar uses it for its width and pixel conversions.
     */
    private static DrawerFragmentActivity currentActivity;
    /**
     * Dialog type ids passed to DialogUtil and compared in the dialog callbacks. The callbacks
     * forward any id they do not match to the visible fragment, so an id that clashes with a
     * fragment's own dialog id would be taken here instead.
     */
    public final static int TIPS_DIALOG = 8 * 1000000 + 130753;
    private static final int NEW_UPDATES = 05*10000000 + 4363456;
    private static final int BALLS_MATCH = 05*10000000 + 4754436;
    public final static int UPDATE_DIALOG = 8 * 1000000 + 614443;
    public final static int EXIT_DIALOG = 8 * 1000000 + 634743;
    public final static int LIKE_DIALOG = 8 * 1000000 + 634744;
    public final static int FEEDBACK_DIALOG = 8 * 1000000 + 834745;
    public final static int RATE_APP_DIALOG = 8 * 1000000 + 634745;
    public final static int REWARD_DIALOG = 8 * 100000 + 63111;
    public static final int CONFIRM_DIALOG_PROMO = 8 * 10000000 + 6537646;
    public final static int JACKPOT_DIALOG = 5 * 1000000 + 130723;
    /**
     * Finishes the most recently created instance, if there is one. Any exception from finish is
     * printed and ignored, so the click handlers and dialog callbacks that call this do not
     * propagate it.
     */
    public static void shutDownAnyCurrentRunningActivity() {
        try {
            if (currentActivity != null) {
                currentActivity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the drawer title array for the entry whose resource id equals the given string id and
     * returns its index. It returns -1 when no entry matches, and callers pass that -1 on
     * unchanged to setItemChecked and saveStartMenuIndex.
     */
    private int getIndexOfMenuOptionStringId(int menuOptionStringId) {
        for (int i = 0; i < navMenuTitles.length(); i++) {
            if (menuOptionStringId == navMenuTitles.getResourceId(i, -1)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Written after the superclass has saved its own state. onCreate reads this value back, so
        // a rotation keeps the page that was on screen.
        bundle.putInt(SELECTED_MENU_ID, currentMenuId);
    }

    /**
     * Turns the start-page index that onPause saved into that drawer entry's string id. An index
     * outside 0..length-1, such as the -1 stored for a page that is not in the drawer, falls back
     * to the first drawer item.
     */
    private int getCurrentMenuIdFromSavedPreferences() {
        int startPage = Utilities.getStartMenuIndex();

        if (startPage >= 0 && startPage < navMenuTitles.length()) { // valid index
            return navMenuTitles.getResourceId(startPage, -1);
        }

        return navMenuTitles.getResourceId(0, -1); // first item
    }

    /**
     * Setup runs in a fixed order: install time, the database and the request queue, background
     * refresh scheduling, the drawer arrays and adapter, the toggle and click handling, the first
     * page, and finally the messaging topic sync. Later steps rely on the earlier ones, for
     * example replaceWithPage reads installTime.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout);
        TextView pbText = (TextView) this.findViewById(R.id.progress_bar_text);
        UtilityFn.setText(pbText, getString(R.string.initializing));

        // Stores the first-launch time only once; a negative stored value means it has not been
        // set yet. replaceWithPage and the promotion and daily-offer checks in onResume measure
        // elapsed time from this value.
        if (PrefUtils.loadFromPrefsLong("installTime", -1L) < 0) {
            PrefUtils.saveToPrefsLong("installTime", System.currentTimeMillis());
        }

        // Set before any other setup, so static callers and later code in this method that goes
        // through currentActivity reach this instance.
        currentActivity = this;

        // The database manager and the request queue are initialised before any step below queries
        // data or schedules updates.
        DbOpenHelper.DatabaseManager.initializeInstance(this);

        Long appStartTime = System.currentTimeMillis();

        Logs.logE("********* App start time: " + appStartTime + "- " +
                TimeUtil.getDateTimeAsString(appStartTime) + " *******");
        ServerAPIClient.initializeRequestQueue(this);
        int initializedVersion = PrefUtils.loadFromPrefsInt(APP_SETTING_VER, -1);
        UtilityFn.logE("Initialized_Ver:" + initializedVersion);

        // A missing timestamp defaults to 1 ms, which always compares older than now minus
        // 86,400,000 ms (one day), so the background task below runs.
        Long appUpdateAppTime = PrefUtils.loadFromPrefsLong("GAME_SETTINGS_LAST_TIME", 1L);
        appStartTime = System.currentTimeMillis();
        if (appUpdateAppTime < appStartTime - (24 * 60 * 60 * 1000)) {
            final int appVer = initializedVersion;
            // The task only logs, and only when no settings version has been stored (below 1). It
            // runs on a single-thread executor that is shut down right after execute; shutdown
            // lets the submitted task finish before the thread ends.
            FutureTask<String> futureTaskRefresh = new FutureTask<>(new Callable<String>() {
                @Override
                public String call() {
                    try {
                        if (appVer < 1) {
                            UtilityFn.logE("*********** update for games from file *************");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logs.logServer(e.getMessage());
                    }
                    return "UPDATED";
                }
            });
            ExecutorService refreshExecutor = Executors.newSingleThreadExecutor();
            refreshExecutor.execute(futureTaskRefresh);
            refreshExecutor.shutdown();
        }

        // Seeds APP_SETTINGS from the bundled raw version JSON only when nothing is stored yet.
        // Once a value exists, later launches leave it untouched.
        String lastVersion = PrefUtils.loadFromPrefs("APP_SETTINGS", "");
        if (TextUtils.isEmpty(lastVersion)) {
            String appSettings = UtilityFn.loadJSONFromAsset(getResources(), R.raw.version);
            PrefUtils.saveToPrefs("APP_SETTINGS", appSettings);
        }
        ResultsThreadUtil.scheduleUpdate(DrawerFragmentActivity.this);

        // find drawer options
        navMenuTitles = getResources().obtainTypedArray(R.array.nav_drawer_items);
        navMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);
        navMenuIconsSel = getResources().obtainTypedArray(R.array.nav_drawer_icons);

        final LinearLayout mainPageContainer = (LinearLayout) findViewById(R.id.main_page_container);
        mainPageContainer.setVisibility(View.VISIBLE);
        // Only on API levels above 34 do the container and the drawer list get explicit padding.
        // The top value is the drawer header height, doubled in portrait: for example, a 56px
        // header gives 112px in portrait and 56px in landscape.
        if (android.os.Build.VERSION.SDK_INT > 34) {
            int padding = getResources().getDimensionPixelSize(R.dimen.line_width);
            int paddingTop = getResources().getDimensionPixelSize(R.dimen.main_drawer_height)
                    * (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 1);
            mainPageContainer.setPadding(padding, paddingTop, padding,
                    getResources().getDimensionPixelSize(R.dimen.padding_above));
            ListView drawerList = (ListView) findViewById(R.id.drawer_list);
            int paddingItems = getResources().getDimensionPixelSize(R.dimen.main_drawer_height);
            paddingItems *= getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 1;
            drawerList.setPadding(padding, paddingItems,
                    padding,
                    getResources().getDimensionPixelSize(R.dimen.padding_ball));
        }

        // default page is the one saved when the app was last paused
        this.currentMenuId = getCurrentMenuIdFromSavedPreferences();

        Bundle lastState = savedInstanceState;
        // A saved bundle overrides the preference-based start page, so recreation restores the
        // page that was actually shown. If the key is missing, the default is the first drawer
        // item.
        if (lastState != null) {
            this.currentMenuId = lastState.getInt(SELECTED_MENU_ID, navMenuTitles.getResourceId(0, -1));
            UtilityFn.logMsg("currentMenuId:" + currentMenuId);
        }

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer = (ViewGroup) findViewById(R.id.drawer);
        drawerList = (ListView) findViewById(R.id.drawer_list);

        final Boolean showListIcons = true;
        // Each item combines one entry from each of the three arrays. populateView reads them back
        // as getAsInt(0) for the title id, getAsInt(1) for the normal icon and getAsInt(2) for the
        // selected icon.
        List<GeneralListAdapter.Item> items = GeneralListAdapter
                .makeArrayOfItems(new TypedArray[]{navMenuTitles, navMenuIcons, navMenuIconsSel});

        GeneralListAdapter drawerListAdapter = new GeneralListAdapter(this, R.layout.drawer_item, items) {
            private int notSelectedTextColor = DrawerFragmentActivity.this.getResources()
                    .getColor(R.color.edit_text_background_focus);

            @Override
            protected void populateView(GeneralListAdapter.Item item, int position, View view, ViewGroup parent) {
                // The title id is also set as the row's tag at the end of this method. The click
                // listener reads that tag as the menu id, so the ids in the drawer array must be
                // the same ids that replaceWithPage recognises.
                int stringId = item.getAsInt(0);
                TextView tv = (TextView) view.findViewById(R.id.text);
                tv.setText(stringId);

                ImageView iv = (ImageView) view.findViewById(R.id.drawer_item_image);

                // Dividers are shown only under the rows at positions 3 and 5; every other row
                // hides its divider.
                int drawId = position == 3 || position == 5 ? View.VISIBLE : View.GONE;

                view.findViewById(R.id.divider_in_layout).setVisibility(drawId);

                view.setBackgroundResource(R.drawable.drawer_item_bkgrnd);

                // Selection is read from the list's checked position, which setItemChecked sets. A
                // selected row takes its icon from the third array and other rows from the second;
                // both branches apply the same text colour.
                boolean selected = (DrawerFragmentActivity.this.drawerList.getCheckedItemPosition() ==
                        position);
                if (selected) {
                    if (showListIcons) {
                        iv.setImageResource(item.getAsInt(2));
                    }

                    tv.setTextColor(notSelectedTextColor);
                } else {
                    if (showListIcons) {
                        iv.setImageResource(item.getAsInt(1));
                    }
                    tv.setTextColor(notSelectedTextColor);
                }
                view.setTag(stringId);
            }
        };
        drawerList.setAdapter(drawerListAdapter);

        // The toggle is built with a Toolbar created here and with 0 for both accessibility
        // description ids. Its override closes the keyboard and, when the drawer is still closed
        // (about to open), calls notifyDataSetChanged so the row highlighting matches the current
        // selection.
        drawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
                drawerLayout, /* DrawerLayout object */
                new Toolbar(this),
                0, /* nav drawer open description for accessibility */
                0 /* nav drawer close description for accessibility */
        ) {
            public boolean onOptionsItemSelected(MenuItem item) {
                closeKeyboard();

                if (!drawerLayout.isDrawerOpen(drawer)) {
                    ((BaseAdapter) drawerList.getAdapter()).notifyDataSetChanged();
                }
                return super.onOptionsItemSelected(item);
            }
        };

        // The toggle listener is registered here and removed again in onDestroy.
        drawerLayout.addDrawerListener(drawerToggle);
        // enable ActionBar app icon to behave as action to toggle nav drawer
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME
                | ActionBar.DISPLAY_SHOW_CUSTOM);

        // syncState is called here and again in onPostCreate, after instance state has been
        // restored. The second call keeps the indicator in step with a restored drawer state.
        currentActivity.drawerToggle.setDrawerIndicatorEnabled(true);
        currentActivity.drawerToggle.syncState();
        currentActivity.drawerToggle.setHomeAsUpIndicator(R.drawable.ic_drawer);
        drawerList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // Checks the row that matches currentMenuId; populateView reads this checked position when
        // it draws icons. If the id is not in the drawer, the index passed is -1.
        drawerList.setItemChecked(getIndexOfMenuOptionStringId(currentMenuId), true);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag is the row's title string id, set in populateView.
                Integer currentMenuItemId = (Integer) view.getTag();
                // Close the drawer
                drawerLayout.closeDrawer(drawer);

                // The Integer tag is unboxed to compare with the int field. Choosing the page that
                // is already shown only closes the drawer, which happened just above.
                if (currentMenuItemId == currentMenuId) { // menu option already selected, do nothing
                    return;
                }

                // The exit entry never becomes currentMenuId. It shows the exit confirmation
                // unless the preference keyed by EXIT_DIALOG's id is false, in which case the
                // activity finishes right away.
                if (currentMenuItemId.equals(R.string.exit)) {
                    boolean showDialogExist = PrefUtils.loadFromPrefsBoolean(String.valueOf(EXIT_DIALOG), true);
                    if (showDialogExist) {
                        DialogUtil.showDialog(getCurrentlyDisplayedFragment(), EXIT_DIALOG, getString(R.string.exit),
                                getString(R.string.exit_msg), R.string.exit, R.string.cancel, true, new String[0]);
                    } else {
                        DrawerFragmentActivity.shutDownAnyCurrentRunningActivity();
                    }
                } else {
                    // A page chosen from the drawer goes on the back stack and starts from a
                    // cleared state.
                    currentMenuId = currentMenuItemId;
                    closeKeyboard();
                    replaceWithPage(currentMenuId, true, true);
                }
            }
        });

        // For the first page, a stored exit selection is shown as home instead. addToBackStack is
        // true only when restoring from a bundle, and clearState is true only when the stored
        // selection was exit.
        replaceWithPage(currentMenuId == R.string.exit ? R.string.home : currentMenuId,
                lastState != null, currentMenuId == R.string.exit);

        UtilityFn.sendLoc("UNDE");

        // check topics
        String lastVerCodeSaved = PrefUtils.loadFromPrefs("VERSION_CODE", "");
        String currentVerCode = "193";
        // Each of these four blocks compares a stored build identifier with the value built in.
        // When they differ, it unsubscribes from the old prefixed messaging topic, stores the new
        // value and subscribes to the new prefixed topic. On an unchanged build, no messaging
        // calls are made.
        if (!lastVerCodeSaved.equals(currentVerCode)) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("v" + lastVerCodeSaved);
            PrefUtils.saveToPrefs("VERSION_CODE", currentVerCode);
            FirebaseMessaging.getInstance().subscribeToTopic("v" + currentVerCode);
        }

        lastVerCodeSaved = PrefUtils.loadFromPrefs("VERSION_NAME", "");
        currentVerCode = "5.16.193n";
        if (!lastVerCodeSaved.equals(currentVerCode)) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("VN_" + lastVerCodeSaved);
            PrefUtils.saveToPrefs("VERSION_NAME", currentVerCode);
            FirebaseMessaging.getInstance().subscribeToTopic("VN_" + currentVerCode);
        }
        lastVerCodeSaved = PrefUtils.loadFromPrefs("GIT_SHA", "");
        currentVerCode = "2857ec97";
        if (!lastVerCodeSaved.equals(currentVerCode)) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("GT_" + lastVerCodeSaved);
            PrefUtils.saveToPrefs("GIT_SHA", currentVerCode);
            FirebaseMessaging.getInstance().subscribeToTopic("GT_" + currentVerCode);
        }

        lastVerCodeSaved = PrefUtils.loadFromPrefs("FLAVOR", "");
        currentVerCode = "prod_new";
        if (!lastVerCodeSaved.equals(currentVerCode)) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("FLV_" + lastVerCodeSaved);
            PrefUtils.saveToPrefs("FLAVOR", currentVerCode);
            FirebaseMessaging.getInstance().subscribeToTopic("FLV_" + currentVerCode);
        }
    }

    /**
     * Non-null while the receiver is registered. onStart checks it before registering, so a
     * repeated onStart does not register a second receiver.
     */
    private BroadcastReceiver eventReceiver;

    @Override
    protected void onPause() {
        super.onPause();

        // Saves the drawer index of the shown page so the next launch opens it. A page that is not
        // in the drawer saves -1, which getCurrentMenuIdFromSavedPreferences turns into the first
        // item.
        Utilities.saveStartMenuIndex(getIndexOfMenuOptionStringId(currentMenuId));
        try {
            boolean isBuyStarted = PrefUtils.loadFromPrefsBoolean("BUY_STARTED", true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        try {
            // Any exception here is printed and ignored, so super.onDestroy still runs.
            drawerLayout.removeDrawerListener(drawerToggle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Listens for headset-plug broadcasts and the app's ACTION_DRAWER action, and both reach
        // handleEventReceived. RECEIVER_NOT_EXPORTED means other apps cannot deliver broadcasts to
        // this receiver.
        if (eventReceiver == null) {
            IntentFilter screenOnOffFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
            screenOnOffFilter.addAction(ACTION_DRAWER);
            eventReceiver = new DrawerActivityEventReceiver();
            registerReceiver(eventReceiver, screenOnOffFilter, Context.RECEIVER_NOT_EXPORTED);
        }
    }

    @Override
    protected void onStop() {
        try {
            if (eventReceiver != null) {
                UtilityFn.logMsg("%%%%%%%%%%% REMOVE Receiver %%%%%%%%%%%%");
                // Unregistered in onStop, so broadcasts reach the activity only while it is
                // started. Clearing the field lets the next onStart register again.
                unregisterReceiver(eventReceiver);
                eventReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * Updates the drawer highlight and currentMenuId first, then swaps in the page. The page is
     * not added to the back stack and its state is cleared.
     */
    public void moveAppToPage(int menuId) {
        updateDrawerSelection(menuId);
        replaceWithPage(menuId, false, true);
    }


    /**
     * Shows the page for a menu string id in the main container. An existing fragment with that
     * tag is reused unless it is the landing page; otherwise a new one is built from the id, and
     * unknown ids get HomeFragment. The landing page is forced, and also written into
     * currentMenuId, while user game sets are missing or empty, within 10 seconds of install in
     * debug builds, or when test_app is above 10. The exit id runs the back-press exit check and
     * returns without committing.
     */
    public void replaceWithPage(int menuId, boolean addToBackStack, boolean clearState) {
        // Uses the fragment manager of the activity state fragment, which is the same manager
        // getCurrentlyDisplayedFragment searches.
        FragmentTransaction ft = getActivityStateFragment().getFragmentManager().beginTransaction();

        // The lookup tag is taken from the requested id before the loading override below changes menuId.
        String fragTag = String.valueOf(menuId);
        CustomFragment fragment = (CustomFragment) getActivityStateFragment().getFragmentManager().findFragmentByTag(
                fragTag);

        // Example: in a debug build installed 4 seconds ago, initTime is greater than now minus
        // 10,000 ms, so the landing page replaces the requested one.
        long initTime = PrefUtils.loadFromPrefsLong("installTime", -1L);
        if ((MainApplication.isDebug() && initTime > System.currentTimeMillis() - (10 * 1000))
                || MainApplication.getUserGamesSets() == null || MainApplication.getUserGamesSets().size() < 1) {
            menuId = R.string.loading;
            fragment = null;
            currentMenuId = menuId;
        }

        // test_app defaults to 6, so only a stored value above 10 forces the landing page.
        if (PrefUtils.loadFromPrefsInt("test_app", 6) > 10) {
            menuId = R.string.loading;
            fragment = null;
            currentMenuId = menuId;
        }
        // A cached landing fragment is thrown away and rebuilt from menuId. Once the data is
        // ready, the requested page therefore replaces the landing page rather than reusing it.
        if (fragment == null || fragment instanceof LandingFragment) {

            if (menuId == R.string.loading) {
                fragment = new LandingFragment();
            } else if (menuId == R.string.home || menuId == R.string.generated_num) {
                fragment = new HomeFragment();
            } else if (menuId == R.string.hist || menuId == R.string.hist_gen) {
                fragment = new HistoryFragment();
            } else if (menuId == R.string.fav_exc) {
                fragment = new FavFragment();
            } else if (menuId == R.string.games_options) {
                fragment = new SettingsGameFragment();
            } else if (menuId == R.string.statistics || menuId == R.string.stats_num) {
                fragment = new StatsFragment();
            } else if (menuId == R.string.game_results || menuId == R.string.official_res) {

                fragment = new ResultsFragment();
            } else if (menuId == R.string.app_option) {
                fragment = new PrefsFragment();
            } else if (menuId == R.string.game_played) {
                fragment = new PlayedGamesFragment();
            } else if (menuId == R.string.test_numbers) {
                fragment = new TestNumbersFragment();
            } else if (menuId == R.string.news) {
                fragment = new NewsFragment();
            } else if (menuId == R.string.removeAds) {
                fragment = new RemoveAdsFragment();
            } else if (menuId == R.string.help_st) {
                fragment = new HelpFragment();
            } else if (menuId == R.string.exit) {
                // Exit is never added as a page. The back-press check runs instead: when the
                // visible page is in its main state, it shows the exit dialog or finishes. Nothing
                // is committed and the action bar is not updated.
                currentPageHandlesOnBackButtonPressedInternally();
                return;
            } else {
                fragment = new HomeFragment();
            }

        }

        // Resets the reused or newly built page to its initial state before it is shown.
        if (clearState) {
            fragment.clearState();
        }

        // The tag is the menuId after any override, so the landing page is tagged
        // R.string.loading, the same value just written into currentMenuId.
        ft.replace(R.id.main_page_container, fragment, String.valueOf(menuId));
        // The landing page never goes on the back stack, so a back press cannot return to it.
        if (addToBackStack && menuId != R.string.loading) {
            ft.addToBackStack(null);
        }
        // The commit is skipped while the activity is finishing, but updateActionBar still runs
        // with the new fragment.
        if (!this.isFinishing()) {
            ft.commit();
        }
        updateActionBar(fragment);
    }

    /**
     * Shows a fragment the caller built under any tag. It skips the lookup, the landing override
     * and the finishing check that replaceWithPage does, and it leaves currentMenuId unchanged.
     * getCurrentlyDisplayedFragment finds this fragment only when strTag equals currentMenuId as a
     * string.
     */
    public void openFragmentWithPage(CustomFragment p_fragment, String strTag, boolean addToBackStack, boolean clearState) {
        FragmentTransaction ft = getActivityStateFragment().getFragmentManager().beginTransaction();

        if (clearState) {
            p_fragment.clearState();
        }

        if (addToBackStack) {
            ft.addToBackStack(null);
        }

        ft.replace(R.id.main_page_container, p_fragment, strTag);

        ft.commit();
        updateActionBar(p_fragment);
    }

    @Override
    protected void updateActionBar() {
        // Restyles the bar for whichever fragment carries the tag currentMenuId.
        updateActionBar(getCurrentlyDisplayedFragment());
    }

    /**
     * Styles the action bar for the first fragment passed, or for the displayed one when none is
     * passed, and returns without change when neither exists. The fragment supplies the icon, the
     * colours, the title and the optional left and right text buttons. Its canPageGoBack result
     * decides whether the drawer is unlocked.
     */
    public void updateActionBar(CustomFragment... fragmentToUpdateBarForVarargs) {
        CustomFragment fragmentToUpdateBar = (fragmentToUpdateBarForVarargs == null)
                || (fragmentToUpdateBarForVarargs.length == 0) ? getCurrentlyDisplayedFragment()
                : fragmentToUpdateBarForVarargs[0];
        if (fragmentToUpdateBar == null) {
            return;
        }

        // the home icon is actually the left drawer icon
        ImageView actionBarMenuIcon = (ImageView) ((ViewGroup) findViewById(android.R.id.home).getParent())
                .getChildAt(0);
        Drawable icon = getResources().getDrawable(fragmentToUpdateBar.getActionBarIcon());

        // When the page uses a left text button, its own icon is replaced by the drawer icon.
        Boolean showLeftDrawerOption = fragmentToUpdateBar.usesLeftActionBarActionButton();
        if (showLeftDrawerOption) {
            icon = getResources().getDrawable(R.drawable.ic_drawer_w);
            icon.setVisible(true, true);
        }

        Boolean isBackArrow = false;

        int iconColorId = getResources().getColor(fragmentToUpdateBar.getActionBarIconColorResourceId());

        int textColor = this.getResources().getColor(fragmentToUpdateBar.getActionBarTextColorResourceId());
        int backColor = this.getResources().getColor(fragmentToUpdateBar.getActionBarBackColorResourceId());

        // LightingColorFilter(0xFF000000, colour) multiplies RGB by zero and then adds the colour.
        // Every opaque pixel is therefore tinted to exactly iconColorId; for example, a white
        // pixel becomes the icon colour.
        LightingColorFilter filter = colorToLightingFilterMap.get(iconColorId);
        if (filter == null) {
            filter = new LightingColorFilter(0xFF000000, iconColorId);
            colorToLightingFilterMap.put(iconColorId, filter);
        }
        getActionBar().setIcon(icon);
        getActionBar().setCustomView(R.layout.custom_actionbar);
        actionBarMenuIcon.setColorFilter(filter);
        // Back-arrow and transparent-block icons set isBackArrow, which later chooses the
        // back-arrow padding when there is no left text button.
        if (fragmentToUpdateBar.getActionBarIcon() == R.drawable.ic_back
                || fragmentToUpdateBar.getActionBarIcon() == R.drawable.tiny_transparent_block) {
            isBackArrow = true;
            actionBarMenuIcon.setVisibility(View.GONE);
        }

        actionBarMenuIcon.setVisibility(View.GONE);

        ColorDrawable backColorDrawable = colorToColorDrawableMap.get(backColor);
        if (backColorDrawable == null) {
            backColorDrawable = new ColorDrawable(backColor);
            colorToColorDrawableMap.put(backColor, backColorDrawable);
        }
        getActionBar().setBackgroundDrawable(backColorDrawable);

        // These views are looked up in the custom_actionbar layout that setCustomView installed
        // above, so they belong to the current custom view.
        TextView myTitle = (TextView) getActionBar().getCustomView().findViewById(R.id.actionbar_title);
        TextView tvLeft = (TextView) getActionBar().getCustomView().findViewById(R.id.tv_menu_left);
        TextView tvRight = (TextView) getActionBar().getCustomView().findViewById(R.id.tv_menu_right);

        int screenSize = Utilities.getScreenWidth(currentActivity);
        int paddingLeft = 0;
        int paddingRight = 0;

        // The left text container is shown only for pages that use a left button.
        if (!showLeftDrawerOption) {
            View lt = getActionBar().getCustomView().findViewById(R.id.tv_menu_left_container);
            lt.setVisibility(View.GONE);
            actionBarMenuIcon.setVisibility(View.GONE);
        } else {
            actionBarMenuIcon.setVisibility(View.GONE);
            View lt = getActionBar().getCustomView().findViewById(R.id.tv_menu_left_container);
            lt.setVisibility(View.VISIBLE);
        }

        if (fragmentToUpdateBar.usesLeftActionBarActionButton()) {

            String menuBarTitle = fragmentToUpdateBar.getActionBarMenuTextLeft();
            View lt = getActionBar().getCustomView().findViewById(R.id.tv_menu_left_container);
            lt.setVisibility(View.VISIBLE);

            tvLeft.setText(menuBarTitle);
            tvLeft.setTextColor(iconColorId); // Actionbar icon color
            tvLeft.setOnClickListener(fragmentToUpdateBar.getActionBarMenuTextLeftClickListener());


            // Measures the upper-cased title with the title view's own paint, so the width matches
            // the text that will actually be drawn.
            Rect bounds = new Rect();
            Paint textPaint = myTitle.getPaint();


            textPaint.getTextBounds(
                    fragmentToUpdateBar.getActionBarTitle().toUpperCase(),
                    0,
                    fragmentToUpdateBar.getActionBarTitle().toUpperCase().length(),
                    bounds);

            int calcPadding = (int) Utilities.getPixels(currentActivity, 180);
            int titleWidth = bounds.width();

            Utilities.log("titleWidth:" + titleWidth + "screensize: " + screenSize + "calcPadding: " + calcPadding);
            // q is the room left after the title and calcPadding. Example: with a 1080px screen
            // and a calcPadding of 540px, a 600px title gives q = -60, so the wide 115/65 padding
            // is used. A 400px title gives q = 140, so only the 30-unit left padding is used.
            int q = screenSize - titleWidth - calcPadding;
            if (q < 0) {
                paddingLeft = (int) Utilities.getPixels(currentActivity, 115);
                paddingRight = (int) Utilities.getPixels(currentActivity, 65);
                Utilities.log("has left Text button. ");
            } else {
                paddingLeft = (int) Utilities.getPixels(currentActivity, 30);
                paddingRight = 0;
            }
        } else {
            // Without a left button, a plain title gets a small right padding, while a back-arrow
            // page gets a left padding instead.
            if (!isBackArrow) {
                paddingLeft = 0;
                paddingRight = (int) Utilities.getPixels(currentActivity, 10);
            } else {
                paddingLeft = (int) Utilities.getPixels(currentActivity, 16);
                paddingRight = 0;
                Utilities.log("has left back arrow button. paddingLeft:" + paddingLeft + "paddingRight: " + paddingRight);
            }
        }

        if (fragmentToUpdateBar.usesRightActionBarActionButton()) {
            View lt = getActionBar().getCustomView().findViewById(R.id.tv_menu_right_container);
            lt.setVisibility(View.VISIBLE);
        } else {
            View lt = getActionBar().getCustomView().findViewById(R.id.tv_menu_right_container);
            lt.setVisibility(View.GONE);
        }

        if (fragmentToUpdateBar.usesRightActionBarActionButton()) {

            String menuBarTitle = fragmentToUpdateBar.getActionBarMenuTextRight();
            View lt = getActionBar().getCustomView().findViewById(R.id.tv_menu_right_container);
            lt.setVisibility(View.VISIBLE);

            tvRight.setText(menuBarTitle); // Right menu
            tvRight.setTextColor(iconColorId); // Actionbar icon color
            tvRight.setOnClickListener(fragmentToUpdateBar.getActionBarMenuTextRightClickListener());
        } else {
            // With no right button and the actionbar_padding spacer hidden, paddingRight becomes 5
            // units. The setPadding call after this block overwrites this one but carries the same
            // paddingRight.
            if (getActionBar().getCustomView().findViewById(R.id.actionbar_padding).getVisibility() == View.GONE) {
                paddingRight = (int) Utilities.getPixels(currentActivity, 5);
                myTitle.setPadding(0, 0, paddingRight, 0);
            }
        }

        myTitle.setPadding(paddingLeft, 0, paddingRight, 0);
        myTitle.setVisibility(View.VISIBLE);
        myTitle.setText(fragmentToUpdateBar.getActionBarTitle().toUpperCase());
        myTitle.setTextColor(textColor);
        getActionBar().setDisplayShowTitleEnabled(true);

        // Pages that can go back lock the drawer closed only when the fragment tagged with
        // currentMenuId is the landing page; otherwise the drawer stays unlocked.
        if (!fragmentToUpdateBar.canPageGoBack()) { // current page cannot go back, so the drawer navigation is available
            drawerLayout.closeDrawer(drawer);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            drawerToggle.setDrawerIndicatorEnabled(true);
        } else { // lock the drawer if LandingFragment is displayed
            drawerLayout.setDrawerLockMode(getActivityStateFragment().getFragmentManager().findFragmentByTag("" + currentMenuId) instanceof LandingFragment ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    /**
     * After refreshing the bar, runs in order: promotion scheduling, the jackpot check, any
     * pending referral reward, the once-a-day reward dialog and, on API levels above 32, the
     * notification permission prompt.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateActionBar();
        Long lastUpdate = PrefUtils.loadFromPrefsLong(LAST_UPDATE, 0L);
        UtilityFn.logMsg("lastUpdate:" + lastUpdate);
        if (PrefUtils.loadFromPrefsBoolean("AdsLoad", false)) {
            PrefUtils.saveToPrefsBoolean("AdsLoad", true);
            loadInterstitial();
        }
        PrefUtils.saveToPrefsBoolean("BUY_STARTED", false);

        // Each promotion branch below stores OFFER_INITIAL in the future. The elapsed time then
        // stays negative, and no branch fires, for one hour or five days.
        Long offerInitial = PrefUtils.loadFromPrefsLong("OFFER_INITIAL", System.currentTimeMillis());
        PrefUtils.saveToPrefsLong("app_start_time", System.currentTimeMillis());
        long timeFromOfferInitial = System.currentTimeMillis() - offerInitial;

        // set up promotions and offers when no promotion ran in the last day and the app is older than one hour
        if (PrefUtils.loadFromPrefsLong("PROMO_END_TIME", 0L) < System.currentTimeMillis() - (24 * 60 * 60 * 1000L)
                && PrefUtils.loadFromPrefsLong("installTime", System.currentTimeMillis())
                < System.currentTimeMillis() - (60 * 60 * 1000L)
                && !BuyUtil.hasAllFeaturesForeverBought()
                && !BuyUtil.hasAllSubscription()) {
            // There are three windows by time since OFFER_INITIAL. Under 6 hours sets an 11-minute
            // wand promo and a 20-minute offer. Over 24 hours sets an 11-minute 50 percent offer.
            // Between 12 and 24 hours sets a 5-minute promo. From 6 to 12 hours, or at zero or
            // below, nothing is saved.
            if (timeFromOfferInitial > 0 && timeFromOfferInitial < 6 * 60 * 60 * 1000L) {
                PrefUtils.saveToPrefs("PROMO_TYPE", "MAGIC_WAND");
                PrefUtils.saveToPrefs("PROMO_DURATION", "11");
                // The end time is now plus the duration in minutes; for example, 11 minutes adds
                // 11 × 60 × 1000 = 660,000 ms.
                PrefUtils.saveToPrefsLong("PROMO_END_TIME",
                        System.currentTimeMillis() + UtilityFn.getStringAsInt("11", 11) * 60 * 1000L);
                PrefUtils.saveToPrefs("PROMO_ID", "FirstTen");
                PrefUtils.saveToPrefsLong("FREE_TRY_DISMISS_MS", 0L);
                PrefUtils.saveToPrefs("OFFER_TYPE", "ALL_FEATURES");
                PrefUtils.saveToPrefs("OFFER_DURATION", "20");
                PrefUtils.saveToPrefsLong("OFFER_END_TIME",
                        System.currentTimeMillis() + UtilityFn.getStringAsInt("20", 20) * 60 * 1000L);
                PrefUtils.saveToPrefs("OFFER_ID", getString(R.string.sku_all_unl_80));
                PrefUtils.saveToPrefs("OFFER_DISC", "20");
                PrefUtils.saveToPrefsLong("OFFER_DISMISS_MS", 0L);
                PrefUtils.saveToPrefsLong("OFFER_INITIAL", System.currentTimeMillis() + 60 * 60 * 1000L);
            } else if (timeFromOfferInitial > 24 * 60 * 60 * 1000L) {
                PrefUtils.saveToPrefs("OFFER_TYPE", "ALL_FEATURES");
                PrefUtils.saveToPrefs("OFFER_DURATION", "11");
                PrefUtils.saveToPrefsLong("OFFER_END_TIME",
                        System.currentTimeMillis() + UtilityFn.getStringAsInt("11", 11) * 60 * 1000L);
                PrefUtils.saveToPrefs("OFFER_ID", getString(R.string.sku_all_unl_50));
                PrefUtils.saveToPrefs("OFFER_DISC", "50");
                PrefUtils.saveToPrefsLong("OFFER_DISMISS_MS", 0L);
                PrefUtils.saveToPrefsLong("OFFER_INITIAL", System.currentTimeMillis() + 5 * 24 * 60 * 60 * 1000L);
            } else if (timeFromOfferInitial > 12 * 60 * 60 * 1000L) {
                // Chooses the promo type from the millisecond part of the clock: below 500 gives
                // the wand and 500 or more gives multi-stats, so each is chosen about half the
                // time.
                PrefUtils.saveToPrefs("PROMO_TYPE",
                        System.currentTimeMillis() % 1000L < 500L ? "MAGIC_WAND" : "MULTI_STATS");
                PrefUtils.saveToPrefs("PROMO_DURATION", "5");
                PrefUtils.saveToPrefsLong("PROMO_END_TIME",
                        System.currentTimeMillis() + UtilityFn.getStringAsInt("5", 5) * 60 * 1000L);
                PrefUtils.saveToPrefs("PROMO_ID", "Try5Min");
                PrefUtils.saveToPrefsLong("OFFER_INITIAL", System.currentTimeMillis() + 5 * 24 * 60 * 60 * 1000L);
                PrefUtils.saveToPrefsLong("FREE_TRY_DISMISS_MS", 0L);
            }
        }

        Logs.logMsg("check jackpots.");
        // Runs on a background thread and is skipped in debug builds; see
        // startThreadUpdateJackPotFromDrive.
        startThreadUpdateJackPotFromDrive();
        Long timeFromInstall = System.currentTimeMillis()
                - PrefUtils.loadFromPrefsLong("installTime", System.currentTimeMillis());
        String timeFromInstallStr = TimeUtil.getTimeFromMilsec(timeFromInstall);
        Logs.pushClickedEvents("START", "" + timeFromInstall, "OnResume", "onR:" + timeFromInstallStr);
        // Grants any referral reward that was stored before this resume, then clears it.
        showDialogRewardUser();

        // DAILY_OFFER holds the dashed date of the last daily dialog and defaults to the install
        // date. The dialog can therefore first appear only on a later calendar day than the
        // install.
        String dailyOfferLastStr = PrefUtils.loadFromPrefs("DAILY_OFFER",
                TimeUtil.getDateAsStringDashes(PrefUtils.loadFromPrefsLong("installTime", 0L)));
        // The dialog goes only to users without permanent features or a subscription, and who lack
        // either unlimited wands or the full favourites pack with a count of 98 or less. It shows
        // at most once per date. Because && binds tighter than ||, the favourites pair is grouped
        // together.
        if (!BuyUtil.hasAllFeaturesForever() && !BuyUtil.hasAllSubscription()
                && (!BuyUtil.isMagicUnlimitedBought()
                || !BuyUtil.hasFavExclFullBought() && BuyUtil.getFavExcCurrentValue() <= 98)
                && !dailyOfferLastStr.equalsIgnoreCase(TimeUtil.getDateAsStringDashes(System.currentTimeMillis()))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.dialog_msg_ads, null);
            AdsUtil.addPromoBanner(this, popupView, false);

            TextView tv = (TextView) popupView.findViewById(R.id.dialog_msg);
            tv.setText(R.string.daily_msg);

            builder.setView(popupView)
                    .setCancelable(true)
                    .setTitle(R.string.daily_title)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling the dialog and pressing its button both grant the reward.
                            showReceiveReward();
                        }
                    })
                    .setPositiveButton(getString(R.string.daily_get), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showReceiveReward();
                            dialog.dismiss();
                        }
                    });

            AlertDialog dialog = builder.create();
            // The date is saved even when the dialog is not shown because the app is in the
            // background or finishing, so that day's reward is then skipped.
            if (isAppInForeground() && !this.isFinishing()) {
                dialog.show();
            }
            PrefUtils.saveToPrefs("DAILY_OFFER", TimeUtil.getDateAsStringDashes(System.currentTimeMillis()));
        } else {
            Logs.logMsg("dailyOfferLastStr:" + dailyOfferLastStr);
        }

        // API levels above 32 are where POST_NOTIFICATIONS has to be granted at runtime.
        if (Build.VERSION.SDK_INT > 32) {
            Long notifLast = PrefUtils.loadFromPrefsLong("NOTIF_LAST", 0L);
            // The prompt repeats at most every 3000 minutes (50 hours), or every minute in debug
            // builds. NOTIF_LAST is written before the permission check, so a granted permission
            // also restarts the wait.
            long askLimit = System.currentTimeMillis() - (MainApplication.isDebug() ? 1 : 3000) * 60 * 1000L;
            Logs.logE(notifLast + " - " + askLimit + " Ask permission last time:"
                    + TimeUtil.getDateTimeAsString(notifLast));
            if (notifLast > askLimit) {
                Logs.logE("no need to ask permission again, last time:" + TimeUtil.getDateTimeAsString(notifLast));
            } else {
                PrefUtils.saveToPrefsLong("NOTIF_LAST", System.currentTimeMillis());
                if (getApplicationContext().checkSelfPermission("android.permission.POST_NOTIFICATIONS")
                        == PackageManager.PERMISSION_GRANTED) {
                    Logs.logE("PERMISSION_GRANTED for POST_NOTIFICATIONS!!!!!!");
                } else {
                    Logs.logE("REQUEST PERMISSION for POST_NOTIFICATIONS!!!!!!");
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    LayoutInflater inflater = (LayoutInflater) getActivityOnScreen()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View popupView = inflater.inflate(R.layout.dialog_msg_ads, null);
                    AdsUtil.addPromoBanner(this, popupView, false);

                    TextView tv = (TextView) popupView.findViewById(R.id.dialog_msg);
                    tv.setText(R.string.notif_msg);

                    builder.setView(popupView)
                            .setCancelable(true)
                            .setTitle(R.string.notif_title)
                            .setPositiveButton(getString(R.string.ok_st), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The first OK launches the system permission request and sets
                                    // NOTIF_CHECK. Any later OK opens this app's notification
                                    // settings screen instead.
                                    if (PrefUtils.loadFromPrefsBoolean("NOTIF_CHECK", false)) {
                                        // permission was already requested once, open the system settings
                                        Logs.logE("Request permission for POST_NOTIFICATIONS!!!!!!");
                                        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                                        startActivity(intent);
                                    } else {
                                        PrefUtils.saveToPrefsBoolean("NOTIF_CHECK", true);
                                        requestPermissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
                                    }
                                }
                            })
                            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    AlertDialog dialog = builder.create();
                    if (!this.isFinishing()) {
                        dialog.show();
                    }
                }
            }
        }
    }

    /**
     * Grants the daily reward. Without unlimited wands, a clock value below 800 ms (about 80
     * percent of calls) gives UtilityFn.getRandom(5, 10) wands; otherwise it gives getRandom(2, 5)
     * favourites. The count is added to the stored total before the message is shown.
     */
    private void showReceiveReward() {
        String rewardName = getString(!BuyUtil.isMagicUnlimitedBought() && System.currentTimeMillis() % 1000L < 800L
                ? R.string.magic_wand : R.string.fav_exc);
        boolean isMagicWand = rewardName.equals(getString(R.string.magic_wand));
        int rewardCount;
        if (isMagicWand) {
            rewardCount = UtilityFn.getRandom(5, 10);
        } else {
            rewardCount = UtilityFn.getRandom(2, 5);
        }
        // Fills the message with the count and the reward name, for example 7 and the wand name.
        String msgToShow = String.format(getString(R.string.daily_received), rewardCount, rewardName);
        int current;
        if (isMagicWand) {
            current = BuyUtil.getMagicCurrentValue();
            BuyUtil.saveMagicUse(current + rewardCount);
        } else {
            current = BuyUtil.getFavExcCurrentValue();
            BuyUtil.saveFav(current + rewardCount);
        }
        Logs.pushClickedEvents("DLG_RWD", "DLY_RWD",
                rewardName + "_O" + current + "+" + rewardCount + "_V" + String.valueOf(193), msgToShow);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.daily_title);
        LayoutInflater inflater = (LayoutInflater) getActivityOnScreen().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.dialog_msg_ads, null);
        AdsUtil.addPromoBanner(this, popupView, false);

        TextView tv = (TextView) popupView.findViewById(R.id.dialog_msg);
        tv.setText(msgToShow);

        builder.setView(popupView).setPositiveButton(getString(R.string.ok_st), null);
        // The reward is already saved, so when the app is not in the foreground the user keeps it
        // without seeing this message.
        if (isAppInForeground()) {
            builder.show();
        }
    }

    /**
     * Skipped in debug builds. Runs the jackpot check on a one-shot executor thread, and the
     * listener calls MainApplication.getAllGamesSets(true) when a response arrives. Exceptions are
     * printed and ignored.
     */
    private void startThreadUpdateJackPotFromDrive() {
        if (MainApplication.isDebug()) {
            Logs.logMsg("is debug, don't check Jackpots.");
            return;
        }
        FutureTask<String> futureTaskJackpots = new FutureTask<>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                try {
                    GetGamesResultsFromServers.checkJackpotsGames(new Listeners.OnDataReceived() {
                        @Override
                        public void onInfoUpdated(ResponseOrError<?> response) {
                            MainApplication.getAllGamesSets(true);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "UPDATE JACKPOTS!";
            }
        });
        ExecutorService jackpotExecutor = Executors.newSingleThreadExecutor();
        jackpotExecutor.execute(futureTaskJackpots);
        jackpotExecutor.shutdown();
    }

    /**
     * When using the ActionBarDrawerToggle, you must call it during onPostCreate() and onConfigurationChanged()...
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    /**
     * When using the ActionBarDrawerToggle, you must call it during onPostCreate() and onConfigurationChanged()...
     */

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handlers are tried in this order: the visible page, then back-arrow pages (which trigger
        // onBackPressed), then the drawer toggle, then the default. With no visible page, the app
        // first moves to home so that a page exists to receive the item.
        CustomFragment currFragment = getCurrentlyDisplayedFragment();
        if (currFragment == null) {
            Logs.logMsg("currentFrag is null. Try to move to home.");
            this.moveAppToPage(R.string.home);
            currFragment = getCurrentlyDisplayedFragment();
        }
        if (currFragment != null) {
            if (currFragment.onOptionsItemSelected(item)) {
                return true;
            }
        }

        if (currFragment != null && currFragment.getActionBarIcon() == R.drawable.ic_back) {
            Logs.logMsg("press on back arrow");
            closeKeyboard();
            onBackPressed();
            return true;
        }

        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first. Otherwise the visible page may consume the press, and
        // pages in their main state show the exit prompt. Next, if the state fragment goes back
        // internally, the landing page finishes the activity and the help page jumps home. Only
        // after that is the back stack popped.
        if (drawerLayout.isDrawerOpen(drawer)) {
            drawerLayout.closeDrawer(drawer);
        } else { // page on screen should override all behavior for back pressed!
            if (currentPageHandlesOnBackButtonPressedInternally()) {
                return;
            }

            if (currentPageGoBack()) {
                if (getActivityStateFragment().getFragmentManager()
                        .findFragmentByTag("" + currentMenuId) instanceof LandingFragment) {
                    shutDownAnyCurrentRunningActivity();
                } else if (getActivityStateFragment().getFragmentManager()
                        .findFragmentByTag("" + currentMenuId) instanceof HelpFragment) {
                    this.moveAppToPage(R.string.home);
                }
                return;
            }
            try {
                // popBackStackImmediate returns false when there is nothing to pop, and default
                // back handling then runs. A restored page is told so through pageHasBeenRestored.
                if (getFragmentManager().popBackStackImmediate()) { // if possible, pop previous page
                    MyFragment page = getCurrentlyDisplayedFragment();
                    if (page != null) {
                        page.pageHasBeenRestored();
                    }
                    return;
                }
                super.onBackPressed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Can the page go back internally and should not simulate "back" from the browser.
     */
    private boolean currentPageGoBack() {
        // Returns true only when a fragment is tagged with currentMenuId and the state fragment
        // reports that it can go back internally.
        Fragment currentlyDisplayedFragment = getSupportFragmentManager().findFragmentByTag("" + currentMenuId);
        if (currentlyDisplayedFragment == null && currentMenuId != R.string.help_st) {
            return false;
        }
        return (currentlyDisplayedFragment != null && getActivityStateFragment().currentPageGoBack());
    }

    /**
     * For a page tagged with currentMenuId that has no state or the MAIN state, back is consumed:
     * it shows the exit prompt or finishes, depending on the EXIT_DIALOG preference. Other states
     * are delegated to the page's handledOnBackPressed, which requires the page to be an
     * InitialFragment. With no page, it returns false.
     */
    private boolean currentPageHandlesOnBackButtonPressedInternally() {
        Fragment currentlyDisplayedFragment = getSupportFragmentManager().findFragmentByTag("" + currentMenuId);
        if (currentlyDisplayedFragment != null) {
            if (getCurrentlyDisplayedFragment().getCurrentState() == null
                    || getCurrentlyDisplayedFragment().getCurrentState().equals(HomeFragment.PageState.MAIN)) {
                boolean showDialogExist = PrefUtils.loadFromPrefsBoolean(String.valueOf(EXIT_DIALOG), true);
                if (showDialogExist) {
                    DialogUtil.showDialog(getActivityStateFragment(), EXIT_DIALOG, getString(R.string.exit),
                            getString(R.string.exit_msg), R.string.exit, R.string.cancel, true, new String[0]);
                } else {
                    DrawerFragmentActivity.shutDownAnyCurrentRunningActivity();
                }
                return true;
            } else {
                return ((InitialFragment) currentlyDisplayedFragment).handledOnBackPressed();
            }
        }
        return false;
    }

    /**
     * Changes only the highlight and currentMenuId. Callers then need to show the matching page,
     * as moveAppToPage does; otherwise lookups by currentMenuId find no fragment.
     */
    public void updateDrawerSelection(int menuId) {
        drawerList.setItemChecked(getIndexOfMenuOptionStringId(menuId), true);
        currentMenuId = menuId;
    }

    public int getCurrentMenuId() {
        return currentMenuId;
    }

    /**
     * Asks the visible page to rebuild its current state. Exceptions, including those from the
     * page, are printed and ignored.
     */
    public void refreshPage() {
        try {
            MyFragment currFragment = getCurrentlyDisplayedFragment();
            if (currFragment != null) {
                currFragment.refreshCurrentState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the page by the decimal string of currentMenuId in the state fragment's manager. It
     * returns null when no fragment has that tag, and the cast requires the match to be a
     * CustomFragment.
     */
    protected CustomFragment getCurrentlyDisplayedFragment() {
        return (CustomFragment) getActivityStateFragment().getFragmentManager()
                .findFragmentByTag("" + currentMenuId);
    }

    @Override
    public void positiveActionDialogClick(int dialogType, String... message) {
        if (getCurrentlyDisplayedFragment() == null) {
            return;
        }
        if (dialogType == NEW_UPDATES) {
            updateDrawerSelection(R.string.game_results);
            replaceWithPage(R.string.game_results, true, true);
        } else if (dialogType == BALLS_MATCH) {
            updateDrawerSelection(R.string.game_played);
            replaceWithPage(R.string.game_played, false, true);
        } else if (dialogType == MyFragment.DIALOG_VERSION_UPDATE) {
            Logs.pushClickedEvents("DLG_Ver", "VERSION", String.valueOf(193), "update");
            if (MainApplication.isGooglePlayServicesAvailable(this)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + MainApplication.getAppContext().getPackageName()));
                startActivity(intent);
            }
        } else if (dialogType == RATE_APP_DIALOG) {
            Logs.pushClickedEvents("DLG_rate", "RATE", "YES", String.valueOf(193));
            if (MainApplication.isGooglePlayServicesAvailable(this)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + MainApplication.getAppContext().getPackageName()));
                startActivity(intent);
            }
        } else if (dialogType == LIKE_DIALOG) {
            Logs.pushClickedEvents("DLG_lik", "LIKE", "YES", String.valueOf(193));
            // 120 days in ms is 120 × 86,400,000 = 10,368,000,000. The 120L literal keeps the
            // product a long, since the value exceeds the int range.
            PrefUtils.saveToPrefsLong("LIKE_UPDATE", System.currentTimeMillis() + 120L * (24 * 3600000L));
            DialogUtil.showDialog(getActivityStateFragment(), RATE_APP_DIALOG, getString(R.string.rate_header),
                    getString(R.string.rate_app), R.string.rate_btn, R.string.tell_friend);
        } else if (dialogType == FEEDBACK_DIALOG) {
            Logs.pushClickedEvents("DLG_eml", "EMAIL", "YES", String.valueOf(193));
            UtilityFn.email(this, "support@mail.example", getString(R.string.feedback), "Sam");
        } else if (dialogType == EXIT_DIALOG) {
            shutDownAnyCurrentRunningActivity();
        } else {
            getCurrentlyDisplayedFragment().positiveActionDialogClick(dialogType, message);
        }
    }

    @Override
    public void negativeActionDialogClick(int dialogType, String... message) {
        if (getCurrentlyDisplayedFragment() == null) {
            return;
        }
        if (dialogType == EXIT_DIALOG) {
            // Do nothing. This is when no is pressed
        } else if (dialogType == MyFragment.DIALOG_VERSION_UPDATE) {
            Logs.pushClickedEvents("DLG_Ver", "VERSION", "cancel", "cncl_" + String.valueOf(193));
        } else if (dialogType == LIKE_DIALOG) {
            Logs.pushClickedEvents("DLG_lik", "LIKE", "NO", "NO_" + String.valueOf(193));
            PrefUtils.saveToPrefsLong("LIKE_UPDATE", System.currentTimeMillis() + 180L * (24 * 3600000L));
            DialogUtil.showDialog(getActivityStateFragment(), FEEDBACK_DIALOG, getString(R.string.feedback),
                    getString(R.string.feedback_msg), R.string.email, R.string.cancel);
        } else if (dialogType == RATE_APP_DIALOG) {
            Logs.pushClickedEvents("DLG_rate", "RATE", "share", String.valueOf(193));

            Intent sendIntent = new Intent();
            sendIntent.setAction(android.content.Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.play_game));
            sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="
                    + getPackageName());

            // The share path postpones LIKE_UPDATE by 90 × 86,400,000 = 7,776,000,000 ms before
            // the chooser opens.
            PrefUtils.saveToPrefsLong("LIKE_UPDATE", System.currentTimeMillis() + 90L * (24 * 3600000L));
            UtilityFn.startActivityForEmail(this, Intent.createChooser(sendIntent, getString(R.string.msgSendTxt)),
                    R.string.mesaj10);
        } else if (dialogType == FEEDBACK_DIALOG) {
            Logs.pushClickedEvents("DLG_fdbk", "FEEDBACK", "NO", "N_" + String.valueOf(193));
            PrefUtils.saveToPrefsLong("LIKE_UPDATE", System.currentTimeMillis() + 120L * (24 * 3600000L));
        } else {
            getCurrentlyDisplayedFragment().negativeActionDialogClick(dialogType, message);
        }
    }

    /**
     * Neutral buttons do nothing for every dialog type.
     */
    public void neutralActionDialogClick(int dialogType, String... message) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logs.logE("onActivityResult  requestCode:" + requestCode + "   resultCode: " + resultCode + "   data:" + data);
        if (getCurrentlyDisplayedFragment() instanceof CustomFragment) {
            getCurrentlyDisplayedFragment().onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Consumes a pending reward stored under the REWARDS keys. It returns without a dialog when
     * the feature is empty or the referral type is not try, share or rate. Wands and favourites
     * add rewardCount to the stored totals, while multi-stats starts a 25-hour promo.
     */
    public void showDialogRewardUser() {
        String referralType = PrefUtils.loadFromPrefs("REWARDSOFFER_TYPE", "");
        String tryApp = PrefUtils.loadFromPrefs("REWARDSTRY_APP_", "");
        String feature = PrefUtils.loadFromPrefs("REWARDSFEATURE", "");
        int rewardCount = PrefUtils.loadFromPrefsInt("REWARDScountKey", 0);

        Logs.logMsg("rdTyp:" + referralType + "|appId:" + tryApp + "|ftr:" + feature + "|cnt:"+rewardCount);
        // All four keys are cleared before any check, so each stored reward is handled on only one
        // resume unless the try-app path writes it back.
        PrefUtils.saveToPrefs("REWARDSTRY_APP_", "");
        PrefUtils.saveToPrefs("REWARDSFEATURE", "");
        PrefUtils.saveToPrefs("REWARDSOFFER_TYPE", "");
        PrefUtils.saveToPrefsInt("REWARDScountKey", 0);

        if (TextUtils.isEmpty(feature)) {
            Logs.logMsg("no rewards. feature is empty!!");
            return;
        }
        String msgToShow = getString(R.string.thank_you_rate); // default reward
        String msgToShowOut = getString(R.string.receive_magic);
        if ("TRY_APP_".equals(referralType)) {
            boolean isAppInstalled;
            if (!TextUtils.isEmpty(tryApp)) {
                isAppInstalled = FeaturesUtil.getInstalledAppsPackageNameList(tryApp, getActivityOnScreen().getPackageManager());
            } else {
                isAppInstalled = false;
            }
            Logs.logMsg("isAppInstalled:" + isAppInstalled);
            if (!isAppInstalled) {
                // The app to try is not installed yet, so the reward is written back unchanged and
                // checked again on a later resume.
                PrefUtils.saveToPrefs("REWARDSTRY_APP_", tryApp);
                PrefUtils.saveToPrefs("REWARDSFEATURE", feature);
                PrefUtils.saveToPrefs("REWARDSOFFER_TYPE", referralType);
                PrefUtils.saveToPrefsInt("REWARDScountKey", rewardCount);
                return;
            } else {
                msgToShow = getString(R.string.thank_you_try);
            }
        } else if ("SHARE_APP_".equals(referralType)) {
            msgToShow = getString(R.string.thank_you_share);
        } else if ("RATE_APP_".equals(referralType)) {
            msgToShow = getString(R.string.thank_you_rate);
            msgToShowOut = getString(R.string.receive_magic);
        } else {
            return;
        }


        String x = rewardCount+"";

        if ("MAGIC_WAND".equals(feature)) {
            int current = BuyUtil.getMagicCurrentValue();
            current += rewardCount;
            BuyUtil.saveMagicUse(current);
            PrefUtils.saveToPrefs("RATE_APP_FIVE", "true");
            msgToShowOut = String.format(getString(R.string.receive_magic),x);
        }
        else if ("FAV_EXC".equals(feature)) {
            int current = BuyUtil.getFavExcCurrentValue();
            current += rewardCount;
            BuyUtil.saveFav(current);
            msgToShowOut = String.format(getString(R.string.receive_fav),x);
        } else if  ("MULTI_STATS".equals(feature)) {
            PrefUtils.saveToPrefs("PROMO_TYPE", feature);
            // 1000 × 25 × 60 × 60 = 90,000,000 ms, which is 25 hours from now.
            Long endTime = System.currentTimeMillis() + (1000 * 25 * 60 * 60L);
            PrefUtils.saveToPrefsLong("PROMO_END_TIME", endTime);
            msgToShowOut = String.format(getString(R.string.receive_multi_stats),rewardCount+" "+getString(R.string.hour));
        }
        Logs.pushClickedEvents("DLG_RWD", feature, String.valueOf(193), msgToShowOut);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getActivityOnScreen().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.dialog_msg_ads, null);
        AdsUtil.addPromoBanner(this, popupView, false);

        TextView tv = (TextView) popupView.findViewById(R.id.dialog_msg);
        tv.setText(msgToShow + '\n' + msgToShowOut);

        builder.setView(popupView)
                .setCancelable(true)
                .setTitle(R.string.thank_you)
                .setPositiveButton(getString(R.string.ok_st), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();
        if (!this.isFinishing()) {
            dialog.show();
        }

    }

    /**
     * Declared as an inner, non-static class so that it can call this activity's
     * handleEventReceived. onStart registers it.
     */
    public class DrawerActivityEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            handleEventReceived(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Intents delivered to the running activity get the same handling as broadcasts, and that
        // handling runs before the superclass call.
        handleEventReceived(intent);
        super.onNewIntent(intent);
    }

    /**
     * Reads every known extra and logs them in debug builds. It then acts only on the first match
     * in this order: TOAST, BALLS_MATCH, start-update, PLAYED_WINNER, update count, set id, tips,
     * jackpot, deleted game, updated game. An intent without extras is ignored.
     */
    private void handleEventReceived(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            // -1 means the extra is absent; 0 or more means an update finished with that many
            // draws.
            Integer updateSize = intent.getIntExtra(EVENT_FINISH_UPDATE, -1);
            String updateSetSize = intent.getStringExtra(EVENT_SETS_FINISH_UPDATE);
            String gameUpdated = intent.getStringExtra("GAME_UPDATEd");
            String gameSelected = intent.getStringExtra("GAME_SELECTEd");
            String gameDeleted = intent.getStringExtra("DELETED");
            String tips = intent.getStringExtra("tips_msg");
            String jackpot = intent.getStringExtra("JACKPOT");
            Boolean isStart = intent.getBooleanExtra(EVENT_START_UPDATE, false);
            Boolean isShow = intent.getBooleanExtra("Show", false);


            // Debug-only logging. A start event here also launches a drive update thread, in
            // addition to the results check further down.
            if (MainApplication.isDebug()) {
                if (updateSize > 0) {
                    TextUtil.saveLogUpdateLottery("updateSize:" + updateSize, " EVENT_DRAWER");
                }
                if (updateSetSize != null) {
                    TextUtil.saveLogUpdateLottery("updateSetSize:" + updateSetSize, " EVENT_DRAWER");
                }
                if (gameUpdated != null) {
                    TextUtil.saveLogUpdateLottery("gameUpdate:" + gameUpdated, " EVENT_DRAWER");
                }
                if(gameDeleted != null) {
                    TextUtil.saveLogUpdateLottery("gameDeleted:" + gameDeleted, " EVENT_DRAWER");
                }
                if (tips != null) {
                    TextUtil.saveLogUpdateLottery("tips:" + tips, " EVENT_DRAWER");
                }
                if (jackpot != null) {
                    TextUtil.saveLogUpdateLottery("jackpot:" + jackpot, " EVENT_DRAWER");
                }
                if (intent.getIntExtra("PLAYED_WINNER", -1) > 0) {
                    TextUtil.saveLogUpdateLottery("PLAYED_WINNER:" + intent.getIntExtra("PLAYED_WINNER", -1), " EVENT_DRAWER");
                    TextUtil.saveLogUpdateLottery("PLAYED_SETTINGS_ID:" + intent.getIntExtra("PLAYED_SETTINGS_ID", -1), " EVENT_DRAWER");
                }

                if (isStart) {
                    TextUtil.saveLogUpdateLottery("isStart:" + isStart, " EVENT_DRAWER");
                    try {
                        Thread t = ResultsThreadUtil.updateFromDriveThread();
                        t.start();
                    } catch (Exception e) {
                        Logs.logException(e);
                    }
                }
                if (isShow) {
                    TextUtil.saveLogUpdateLottery("isShow:" + isShow, " EVENT_DRAWER");
                }


            }

            if (intent.getStringExtra("TOAST") != null) {
                Toast.makeText(this, intent.getStringExtra("TOAST"), Toast.LENGTH_LONG).show();
            }
            else if (intent.getSerializableExtra("BALLS_MATCH") != null) {


                // Refreshes the played-games page if it is shown, then offers to open it through
                // BALLS_MATCH, which positiveActionDialogClick handles.
                try {
                    if (getCurrentlyDisplayedFragment() instanceof PlayedGamesFragment) {
                        getCurrentlyDisplayedFragment().refreshCurrentState();
                    }
                    DialogUtil.showDialog(getActivityStateFragment(),
                            BALLS_MATCH, getString(R.string.update),
                            String.format(getString(R.string.balls_match_msg), "2"), R.string.yes, R.string.no,
                            new String[]{""});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (Boolean.TRUE.equals(isStart)) {
                UtilityFn.logMsg("@@@@@@@@@ start check for new results @@@@@@@@@");
                ResultsThreadUtil.startCheckForResultsThread(DrawerFragmentActivity.this);
            }
            else if (intent.getIntExtra("PLAYED_WINNER", -1) >= 0) {
                UtilityFn.logMsg("++++++++++++++++ start check for PLAYED_WINNER +++++++++++++++++++");
                try {

                    // open the played games page again
                    PlayedGamesFragment playedFrag = new PlayedGamesFragment();
                    // A winner index of 0 or more is saved, together with its settings id, before
                    // the played-games page opens on the back stack under the game_played tag.
                    // currentMenuId is not changed.
                    PrefUtils.saveToPrefsInt("PLAYED_WINNER", intent.getIntExtra("PLAYED_WINNER", -1));
                    PrefUtils.saveToPrefsInt("PLAYED_SETTINGS_ID", intent.getIntExtra("PLAYED_SETTINGS_ID", -1));
                    openFragmentWithPage(playedFrag, "" + R.string.game_played, true, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    TextUtil.saveLogUpdateLottery("Error", gameUpdated+e.getMessage());
                }
            }
            else if (updateSize >= 0) {
                // A count of zero also shows the toast, since only -1 marks the extra as absent.
                Toast.makeText(DrawerFragmentActivity.this, "Information updated with " + updateSize + " draws", Toast.LENGTH_SHORT).show();

                if (getCurrentlyDisplayedFragment() != null) {
                    UtilityFn.logMsg("Information updated with " + updateSize + " draws");
                    getCurrentlyDisplayedFragment().refreshCurrentState();
                }

            } else if (updateSetSize != null) {
                Logs.pushScreenEvent(this, "NOTIFICATIONS", true);
                // replace fragment and show page
                Integer gamesIsMissing = UtilityFn.getStringAsInt(updateSetSize);
                // The set extra, parsed as an int, is used directly as the menu id for
                // replaceWithPage. Values of 0 or less are ignored.
                if (gamesIsMissing > 0) {
                    replaceWithPage(gamesIsMissing, false, false);
                }

            } else if (tips != null) {
                DialogUtil.showErrorDialog(getActivityStateFragment(), TIPS_DIALOG, "Info", tips);
            }

           else if (jackpot != null) {
                try {
                    // If the selected game is found, its id is stored under Position in the
                    // SpinnerPrefs file, and then a toast shows its name and jackpot. Exceptions
                    // are logged with the updated-game extra.
                    GameSettings gs = DbOpenHelper.getGameSettingsFromId(gameSelected);
                    if (gs !=null) {
                            SharedPreferences prefs = UtilityFn.getFilePreferences("SpinnerPrefs");
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("Position", gs.getGameId());
                            editor.apply();
                    }

                    Toast.makeText(DrawerFragmentActivity.this, getString(R.string.jackpot) + "\n" + String.format(getString(R.string.jackpot_notif),
                            gs.getGameNameCountry(),
                            gs.getJackPot()),
                            Toast.LENGTH_LONG).show();
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                        TextUtil.saveLogUpdateLottery("Error", gameUpdated+e.getMessage());
                    }


            } else if (gameDeleted != null) {
                NotificationManager mgr = (NotificationManager) MainApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                GameSettings gs = DbOpenHelper.getGameSettingsFromId(gameDeleted);
                // Notification ids are the game id plus 20000 for deleted draws and plus 10000 for
                // updates; for example, game 7 gives 20007 and 10007. The deleted case cancels
                // only in debug builds.
                if(gs != null && MainApplication.isDebug()) {
                    int id = gs.getGameId() + 20000;
                    mgr.cancel(id);
                    Toast.makeText(DrawerFragmentActivity.this, "Draw Deleted for game " + gs.getGameNameCountry(),
                        Toast.LENGTH_SHORT).show();
                }
            } else if (gameUpdated != null) {
                NotificationManager mgr = (NotificationManager) MainApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                GameSettings gs = DbOpenHelper.getGameSettingsFromId(gameUpdated);
                TextUtil.saveLogUpdateLottery("GAME_UPDATEd", gameUpdated);

                if (gs != null) {
                    // Cancels this game's update notification only when the game is found.
                    int id = gs.getGameId() + 10000;
                    mgr.cancel(id);

                }
                try {
                    if (getCurrentlyDisplayedFragment() instanceof ResultsNotifFragment) {
                        TextUtil.saveLogUpdateLottery("Notif_", gs.getGameNameCountry() +" is instance of ResultsNotifFragment");
                    }
                    // Stores the game for the results notification page. With Show set, that page
                    // opens on the back stack under the update tag and an event is logged with the
                    // locale; otherwise only a toast names the game.
                    PrefUtils.saveToPrefsInt("GAME_SELECTED_NOTIF", gs.getGameId());
                    ResultsNotifFragment resFrag = new ResultsNotifFragment();
                    if(isShow) {
                        openFragmentWithPage(resFrag, "" + R.string.update, true, false);
                        Context c = MainApplication.getAppContext();
                        Locale loc = c.getResources().getConfiguration().locale;
                        Logs.pushClickedEvents("NtfUpdt", "NOTIF", gs.getExtraData(), loc.toString()+"_Show");
                    }
                    else {
                    Toast.makeText(DrawerFragmentActivity.this, String.format(
                            getString(R.string.new_results_msg),gs.getGameNameCountry()),
                            Toast.LENGTH_LONG).show();
                    }
                }

                catch (Exception e) {
                    e.printStackTrace();
                    TextUtil.saveLogUpdateLottery("Error", gameUpdated+e.getMessage());
                }
            }
        }
    }


}
