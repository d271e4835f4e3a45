/*
 * Runs the startup screen: it animates the logo, refreshes push-topic subscriptions for the
 * current build, and requests game settings, whose callback then decides which page the app moves
 * to. Each build value (version code, version name, gitHash, flavor) is compared with the copy
 * saved in preferences; only when it differs is the old topic dropped, the new value saved and the
 * new topic joined. updateCountries either refreshes country data from the server or reuses the
 * stored user games. It then moves the app to the selection list, home or help page, and may start
 * a background results update through startUpdateThread.
 */
package com.mitario.baseapp.main.landing;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GetGamesResultsFromServers;
import com.mitario.baseapp.api.requests.ResponseOrError;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.DrawerFragmentActivity;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.services.ResultsThreadUtil;
import com.mitario.baseapp.util.AnimationUtil;
import com.mitario.baseapp.util.DialogUtil;
import com.mitario.baseapp.util.FeaturesUtil;
import com.mitario.baseapp.util.Listeners;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.UtilityFn;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class LoadingView extends CustomWindow implements DialogUtil.MyAlertDialogFragment.DialogUtilActivity {

    private ImageView logo;
    private TextView progressBarTextView;
    private Enum selectGamesList;
    private Enum addGameState;
    private boolean isMainState;
    private int idDialogError = 435624;
    private static int MAX_SIZE_SETTINGS = 20;

    public LoadingView(MyFragment fragment, Enum selectGamesList, Enum addGameState) {
        super(fragment, R.layout.initial_activity, R.drawable.tiny_transparent_block);
        // Captured once at construction: true when the fragment is already on the selection-list
        // state, in which case this page does not consume back.
        isMainState = (selectGamesList == fragment.getCurrentState());
        this.selectGamesList = selectGamesList;
        this.addGameState = addGameState;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.app_name);
    }

    @Override
    public void configureForPageState(ViewGroup rootView, LayoutInflater inflater, Resources res) {
        progressBarTextView = rootView.findViewById(R.id.progress_bar_text);
        View videoContainer = rootView.findViewById(R.id.video_container);
        // The container is shown only when isNetworkAvailable() returns null or empty text, and a
        // tap starts the video named by the app settings.
        videoContainer.setVisibility(TextUtils.isEmpty(MainApplication.isNetworkAvailable()) ? View.VISIBLE : View.GONE);
        videoContainer.setOnClickListener(view -> FeaturesUtil.startVideo(GetGamesResultsFromServers.getAppSettings(),
                fragment.getActivityOnScreen()));
        logo = rootView.findViewById(R.id.logo);

        AnimationUtil.animate(logo, progressBarTextView, 0, getString(R.string.initializing), true);

        FirebaseMessaging.getInstance().subscribeToTopic("all_topic");
        FirebaseMessaging.getInstance().subscribeToTopic("all_nw");

        int versionCode = 193, prefCode;

        // The stored value defaults to empty, so on first run the comparison fails and the current
        // topic is joined. The same save-and-swap pattern repeats below for the version name,
        // gitHash and flavor.
        String prefVersionCode = PrefUtils.loadFromPrefs("VERSION_CODE", "");
        if (!prefVersionCode.equals("" + versionCode)) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("v" + prefVersionCode);
            PrefUtils.saveToPrefs("VERSION_CODE", "" + versionCode);
            FirebaseMessaging.getInstance().subscribeToTopic("v" + versionCode);
        }

        String versionName = "5.16.193n";
        String prefVersionWithFlavor = PrefUtils.loadFromPrefs("VERSION_NAME", "");
        if (!prefVersionWithFlavor.equals(versionName)) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("VN_" + prefVersionWithFlavor);
            PrefUtils.saveToPrefs("VERSION_NAME", versionName);
            FirebaseMessaging.getInstance().subscribeToTopic("VN_" + versionName);
        }

        String gitHash = "2857ec97";
        String prefHash = PrefUtils.loadFromPrefs("GIT_SHA", "");
        if (!prefHash.equals(gitHash)) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("GT_" + prefHash);
            PrefUtils.saveToPrefs("GIT_SHA", gitHash);
            FirebaseMessaging.getInstance().subscribeToTopic("GT_" + gitHash);
        }

        String flavor = "prod_new";
        String prefFlavor = PrefUtils.loadFromPrefs("FLAVOR", "");
        if (!prefFlavor.equals(flavor)) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("FLV_" + prefFlavor);
            PrefUtils.saveToPrefs("FLAVOR", flavor);
            FirebaseMessaging.getInstance().subscribeToTopic("FLV_" + flavor);
        }

        // Defaults to -1 when nothing was stored, which fails the range check below and skips the
        // per-game topic sync.
        prefCode = PrefUtils.loadFromPrefsInt("APP_SETTING_VER", -1);
        UtilityFn.logE("Initialized_Ver:" + prefCode);

        // updateCountries runs from this callback, so page navigation waits for the settings
        // request to answer. The topic code below runs at once without waiting.
        GetGamesResultsFromServers.getGamesSetsDrive(fragment.getActivityOnScreen(), result -> updateCountries());

        // For a stored settings version from 1 to 51, each game's topic, named by its extra data,
        // is synced again: dropped when the game is neither used nor set to receive updates, and
        // joined otherwise.
        if (prefCode <= 51 && prefCode > 0 && (MainApplication.getAllGamesSets() != null) && MainApplication.getAllGamesSets().size() > 0)
            for (GameSettings gameDisplaySetting : MainApplication.getAllGamesSets()) {
                if (!gameDisplaySetting.isUseByUser() && !gameDisplaySetting.getReceiveUpdates())
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(gameDisplaySetting.getExtraData());
                else
                    FirebaseMessaging.getInstance().subscribeToTopic(gameDisplaySetting.getExtraData());
            }

        if (MainApplication.isDebug())
            FirebaseMessaging.getInstance().subscribeToTopic("all_debug");
    }

    /**
     * Chooses the next page once the game settings are known. Both the server path and the cached
     * path end by leaving the loading screen when the activity is still shown.
     */
    private void updateCountries() {
        long prefCounter = PrefUtils.loadFromPrefsLong("Counter", 0L);
        // Refresh from the server when there are no user games or the last refresh is older than 15 days
        if (!(MainApplication.getUserGamesSets() != null && MainApplication.getUserGamesSets().size() >= 1 && System.currentTimeMillis() - 15 * 24 * 60 * 60 * 1000 <= prefCounter)) {
            GetGamesResultsFromServers.getCountry(fragment.getActivity(), new Listeners.OnDataReceived() {
                @Override
                public void onInfoUpdated(ResponseOrError<?> response) {
                    // A null or invalid response, or one whose body is a non-empty string, takes
                    // this path: settings are restored from preferences if none are loaded, and
                    // the selection list is shown.
                    if (response == null || !response.isValid() || !TextUtils.isEmpty((String) response.getResponse())) {
                        if (MainApplication.getAllGamesSets().size() < 1)
                            MainApplication.setAllGamesSetsFromPrefs();
                        fragment.configurePage(selectGamesList, MyFragment.ShiftStyle.IMMEDIATE_REPLACEMENT);
                    } else {
                        MainApplication.updateUserGamesSets();
                        // With at least one user game, the first game is updated first. Only after
                        // that answer does the background update start and, for the landing
                        // fragment, the jump to home.
                        if (MainApplication.getUserGamesSets() != null && MainApplication.getUserGamesSets().size() > 0) {
                            ResultsThreadUtil.updateGame((GameSettings) MainApplication.getUserGamesSets().get(0), true, new Listeners.OnDataReceived() {
                                @Override
                                public void onInfoUpdated(ResponseOrError<?> response) {
                                    // The answer may come after the activity has left the screen
                                    // or the app has gone to the background, and in that case
                                    // navigation and the update thread are skipped.
                                    if (fragment != null && fragment.getActivityOnScreen() != null && DrawerFragmentActivity.isAppInForeground()) {
                                        startUpdateThread(fragment.getActivityOnScreen());
                                        DrawerFragmentActivity topActivity =
                                                (DrawerFragmentActivity)fragment.getActivityOnScreen();

                                        if (fragment instanceof LandingFragment) {
                                            topActivity.moveAppToPage(R.string.home);
                                        }
                                    }
                                }
                            });
                        } else if (MainApplication.getAllGamesSets() != null && MainApplication.getAllGamesSets().size() > 0) {
                            // With no user games but a loaded game catalogue, the user is sent to
                            // pick games.
                            Logs.logMsg("Game settings is loaded!1111111111111");
                            fragment.configurePage(selectGamesList, MyFragment.ShiftStyle.IMMEDIATE_REPLACEMENT);
                        } else if (fragment != null && fragment.getActivityOnScreen() != null && DrawerFragmentActivity.isAppInForeground()) {
                            // With neither user games nor a catalogue, the update still starts,
                            // and the app moves to help only if it is still on the loading page,
                            // so a page the user already reached is kept.
                            startUpdateThread(fragment.getActivityOnScreen());
                            DrawerFragmentActivity topActivity =
                                    (DrawerFragmentActivity) fragment.getActivityOnScreen();
                            Logs.logMsg("22getCurrentMenuId: " + topActivity.getCurrentMenuId()
                                    + " " + fragment.getString(topActivity.getCurrentMenuId())
                                    + " loading:" + R.string.loading );
                            if (topActivity.getCurrentMenuId() == R.string.loading) {
                                topActivity.moveAppToPage(R.string.help_st);
                            }
                        }

                        // Saved only on this branch, so a failed or rejected response keeps the
                        // old timestamp and the next start asks the server again.
                        PrefUtils.saveToPrefsLong("Counter", System.currentTimeMillis());
                    }
                }
            } );
        } else {
            // Cached path: no request is made, and the app moves to home only while the loading
            // page is still the current menu.
            MainApplication.updateUserGamesSets();
            if (fragment != null && fragment.getActivityOnScreen() != null && DrawerFragmentActivity.isAppInForeground()) {
                DrawerFragmentActivity topActivity =
                        (DrawerFragmentActivity)fragment.getActivityOnScreen();
                Logs.logMsg("33getCurrentMenuId: " + topActivity.getCurrentMenuId()
                        + " " + topActivity.getString(topActivity.getCurrentMenuId())
                        + " loading:" + R.string.loading );
                if (topActivity.getCurrentMenuId() == R.string.loading) {
                    topActivity.moveAppToPage(R.string.home);
                }
            }
        }
    }

    private static void startUpdateThread(Context currentContext) {
        // Each call creates a new single-thread executor; calling shutdown right after execute
        // lets the queued task finish and then lets the thread end.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        FutureTask<String> futureTask = new FutureTask<>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // An exception from the update is printed and reported as an "Error" event instead
                // of leaving the task.
                try {
                    ResultsThreadUtil.updateLotteries(currentContext, MainApplication.getUserGamesSets(), "Loading");
                }catch (Exception e){
                    e.printStackTrace();
                    Logs.pushClickedEvents("Error", "Loading", "UpdateSelected", e.getMessage());
                }
                return "LOADING!";
            }
        });
        executor.execute(futureTask);
        executor.shutdown();
    }

    @Override
    public boolean currentPageGoBack() {
        // When this page was opened from another state, back goes to the selection list and is
        // reported as handled; on the main state, back is left to the default handling.
        if(!isMainState){
            fragment.configurePage(selectGamesList, MyFragment.ShiftStyle.IMMEDIATE_REPLACEMENT);
            return true;
        } else
            return false;
    }

    /**
     * Closes the app when the positive button of the dialog is clicked.
     */
    @Override
    public void positiveActionDialogClick(final int requestcode, String... allYourConstants) {
        Logs.logMsg("positiveActionDialogClick");
        fragment.getActivity().finish();
    }

    /**
     * Opens the add game page with empty settings when the negative button of the dialog is clicked.
     */
    @Override
    public void negativeActionDialogClick(final int requestcode, String... allYourConstants) {
        Logs.logMsg("negativeActionDialogClick");
        fragment.putState("GAME_SET_TO_EDIT", new GameSettings());
        fragment.configurePage(addGameState, MyFragment.ShiftStyle.IMMEDIATE_REPLACEMENT);
    }

}
