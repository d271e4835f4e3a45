/*
 * Shows a four-page help walkthrough: each page's title and message come from the same index into
 * parallel resource arrays, and the next, back and skip buttons move that index or leave the page.
 * With no back state the view acts as first-run onboarding. It fetches game sets, and
 * updateCountries then either opens the game-selection page or refreshes the user's sets, starting
 * a background results update and moving home when the app is in the foreground. With a back
 * state, leaving the walkthrough returns to that page instead. Each configuration also subscribes
 * to push topics, and the dialog callbacks either finish the activity or open the add-game page
 * with a blank GameSettings.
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
import com.mitario.baseapp.util.DialogUtil;
import com.mitario.baseapp.util.Listeners;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.UtilityFn;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class OnboardingView extends CustomWindow implements DialogUtil.MyAlertDialogFragment.DialogUtilActivity {

    /**
     * Preference key set to true once the first user game set has been updated; skip and next read
     * it to decide whether the user still has to pick games.
     */
    public static final String GAMES_SELECTED = "GAMES_SELECTED";

    private TextView message, title;
    private ImageView imageTutorial;
    private ImageView logo;
    private Integer[] imageIds;
    /**
     * messageIds and titleIds are parallel and indexed by currentId, so they must keep the same
     * length; messageIds.length sets the page bounds in both click handlers.
     */
    private Integer[] messageIds;
    private Integer[] titleIds;
    /**
     * Page opened when the user still has no games; updateCountries also falls back to it when the
     * country check fails.
     */
    private Enum selectGamesList;
    private Enum addGameState;
    /**
     * Null means onboarding mode; non-null means the walkthrough was opened as help and returns to
     * this state on exit.
     */
    private Enum backState;
    private TextView progressBarTextView;
    private boolean isMainState;

    private static int MAX_SIZE_SETTINGS = 20;
    private int idDialogError = 435624;
    /**
     * Index of the page on screen, kept between 0 and messageIds.length - 1; it is a field, so a
     * reconfigured view reopens on the same page.
     */
    private int currentId = 0;

    public OnboardingView(MyFragment fragment, Enum selectGamesList, Enum addGameState, Enum backState){
        // Without a back state a transparent block replaces the back arrow, since there is nowhere
        // to return to.
        super(fragment, R.layout.tutorial_view, backState == null?R.drawable.tiny_transparent_block:R.drawable.ic_back);
        isMainState = (selectGamesList == fragment.getCurrentState());
        this.selectGamesList = selectGamesList;
        this.addGameState = addGameState;
        this.backState = backState;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.tutorial_help_ttl);
    }

    @Override
    public boolean currentPageGoBack() {
        // Returning true consumes the back press after moving to backState; false leaves back
        // handling to the caller.
        if (this.backState != null){
            fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
            return true;
        }
        return false;
    }

    @Override
    public void configureForPageState(ViewGroup mainView, LayoutInflater inflater, Resources res) {
        TextView back =  ((TextView)mainView.findViewById(R.id.back));
        final TextView next =  ((TextView)mainView.findViewById(R.id.next));
        TextView skip =  ((TextView)mainView.findViewById(R.id.skip));

        if (backState != null) {
            skip.setText(R.string.exit);
        }
        // The back button is hidden only on the first page in onboarding mode; in help mode it
        // stays visible on page 0 because it then leaves the walkthrough.
        back.setVisibility((backState == null && (currentId < 1))?View.GONE:View.VISIBLE);

        imageTutorial = ((ImageView)mainView.findViewById(R.id.tutorial_img));
        imageTutorial.setVisibility(View.GONE);
        message = ((TextView)mainView.findViewById(R.id.tutorial_text));
        title = ((TextView)mainView.findViewById(R.id.tutorial_header));

        messageIds = new Integer[]{R.string.tutorial_pick_country,R.string.tutorial_adjust_stats, R.string.tutorial_generate,R.string.tutorial_help };
        titleIds = new Integer[]{R.string.tutorial_pick_ttl,R.string.tutorial_adjust_ttl, R.string.tutorial_generate_ttl,R.string.tutorial_help_ttl };
        imageIds = new Integer[]{R.drawable.ic_option,R.drawable.ic_action_info, R.drawable.ic_launcher,R.drawable.ic_launcher };

        message.setText(messageIds[currentId]);
        title.setText(titleIds[currentId]);

        // Only first-run onboarding triggers the fetch, and updateCountries runs on any response,
        // whatever its content.
        if(backState == null) {
            GetGamesResultsFromServers.getGamesSetsDrive(fragment.getActivityOnScreen() , new Listeners.OnDataReceived() {
                @Override
                public void onInfoUpdated(ResponseOrError<?> response) {
                    updateCountries();
                }
            });
        }

        // Skip returns to backState in help mode, opens game selection when none are chosen yet,
        // and otherwise starts the update and goes home.
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backState != null){
                    fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
                }
                else if ( !PrefUtils.loadFromPrefsBoolean(GAMES_SELECTED,false) && ((MainApplication.getUserGamesSets() == null) || (MainApplication.getUserGamesSets().size() <= 0)))
                    fragment.configurePage(selectGamesList, MyFragment.ShiftStyle.SHIFT_LEFT);
                else {
                    startUpdateThread(fragment.getActivityOnScreen());
                    DrawerFragmentActivity activity =  (DrawerFragmentActivity)fragment.getActivityOnScreen();
                    if (fragment instanceof LandingFragment) {
                        activity.moveAppToPage(R.string.home);

                    }
                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In help mode, back on the first page leaves the walkthrough instead of stepping.
                if (currentId < 1 && backState != null){
                    fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
                    return;
                }
                // Because currentId never exceeds length - 1, this restores the next label to
                // R.string.next, undoing the final-page label set by the next handler.
                next.setText((currentId <= messageIds.length - 1)? R.string.next:R.string.generated_num);

                // Steps one page back, wrapping from the first to the last: 2 becomes 1, and 0
                // would become 3 with four pages.
                currentId = ((currentId == 0)?(messageIds.length):currentId) - 1;
                back.setVisibility((backState == null && (currentId < 1))?View.GONE:View.VISIBLE);

                title.setText(titleIds[currentId]);
                message.setText(messageIds[currentId]);
            }
        });

        next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The last page acts as a finish button instead of advancing.
                if (currentId == messageIds.length - 1){
                    if (backState != null){
                        // In help mode finishing returns to backState, sliding from the top
                        // instead of the right.
                        fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_FROM_TOP);
                        return;
                    }
                    // Game selection is still needed when the GAMES_SELECTED flag is unset and the
                    // user has no game sets, whether null or empty.
                    if ( !PrefUtils.loadFromPrefsBoolean(GAMES_SELECTED,false) && ((MainApplication.getUserGamesSets() == null) || (MainApplication.getUserGamesSets().size() <= 0)))
                        fragment.configurePage(selectGamesList, MyFragment.ShiftStyle.SHIFT_LEFT);
                    else if (fragment != null && fragment.getActivityOnScreen() != null && DrawerFragmentActivity.isAppInForeground()) {

                        startUpdateThread(fragment.getActivityOnScreen());
                        DrawerFragmentActivity activity = (DrawerFragmentActivity) fragment.getActivityOnScreen();
                        if (fragment instanceof LandingFragment) {
                            activity.moveAppToPage(R.string.home);
                        }
                    }
                }
                else {
                    // Moving from the second-to-last page onto the last one relabels next as the
                    // final action: R.string.generated_num in onboarding, R.string.exit in help
                    // mode.
                    if (currentId == messageIds.length - 2) {
                        next.setText((backState == null)?R.string.generated_num:R.string.exit);
                    }
                    // The last page is handled above, so this branch only increments, e.g. 1
                    // becomes 2.
                    currentId = (currentId == messageIds.length - 1)?0:(currentId+1);
                    back.setVisibility((backState == null && (currentId < 1))?View.GONE:View.VISIBLE);
                    message.setText(messageIds[currentId]);
                    title.setText(titleIds[currentId]);
                }

            }
        });

        // The subscriptions are repeated on every configuration of this page.
        FirebaseMessaging.getInstance().subscribeToTopic("all_topic");
        FirebaseMessaging.getInstance().subscribeToTopic("all_nw");
        FirebaseMessaging.getInstance().subscribeToTopic("prod_new");
        FirebaseMessaging.getInstance().subscribeToTopic("2857ec97");
        FirebaseMessaging.getInstance().subscribeToTopic("193");

        // Logs the stored settings version, or -1 when none has been saved.
        UtilityFn.logE("Initialized_Ver:" + PrefUtils.loadFromPrefsInt("APP_SETTING_VER",-1));

        // Debug builds also join an extra debug topic.
        if (MainApplication.isDebug()){
            FirebaseMessaging.getInstance().subscribeToTopic("all_debugs");
        }
    }

    private void updateCountries(){
        // re-check the country every 15 days
        final long checkPasses  = (long)(0.5* 30 * 24 * 60 * 60 * 1000);
        // Time of the last successful country check; 0 when never saved, so the first run always
        // checks.
        final long lastTimeCheckVerStamp = PrefUtils.loadFromPrefsLong("Counter",0);

        // Checks when the user has no sets or the period has elapsed: 0.5 * 30 days is
        // 1,296,000,000 ms, so with a stored 0 any current time passes the test.
        if (MainApplication.getUserGamesSets() == null || MainApplication.getUserGamesSets().size() < 1 || (System.currentTimeMillis() - checkPasses > lastTimeCheckVerStamp)) {

            GetGamesResultsFromServers.getCountry(fragment.getActivity(), new Listeners.OnDataReceived() {
                @Override
                public void onInfoUpdated(ResponseOrError<?> response) {
                    // A valid response whose payload string is empty is treated as success here;
                    // any other outcome takes the fallback branch below.
                    if (response != null && response.isValid() && TextUtils.isEmpty((String) response.getResponse())) {
                        // Refreshes the user's sets before reading them, then updates the first
                        // one and marks games selected once that update reports back.
                        MainApplication.updateUserGamesSets();

                        if (MainApplication.getUserGamesSets() != null && MainApplication.getUserGamesSets().size() > 0)
                            ResultsThreadUtil.updateGame((GameSettings) MainApplication.getUserGamesSets().get(0), true, new Listeners.OnDataReceived() {
                                @Override
                                public void onInfoUpdated(ResponseOrError<?> response) {
                                    PrefUtils.saveToPrefsBoolean(GAMES_SELECTED, true);
                                }
                            });
                        else {
                            // With no user sets, either all sets are already loaded and only a log
                            // is written, or, if the app is in the foreground, a background update
                            // is started.
                            if (MainApplication.getAllGamesSets() != null && MainApplication.getAllGamesSets().size() > 0) {
                                Logs.logMsg("Game settings is loaded!1111111111111");
                            }
                            else if (fragment != null && fragment.getActivityOnScreen() != null && DrawerFragmentActivity.isAppInForeground()) {
                                startUpdateThread(fragment.getActivityOnScreen());

                                DrawerFragmentActivity activity = (DrawerFragmentActivity) fragment.getActivityOnScreen();
                                Logs.logMsg("22getCurrentMenuId: " + activity.getCurrentMenuId() + " " + fragment.getString(activity.getCurrentMenuId()) + " loading:2131820874");
                            }

                        }
                        // The timestamp is saved only on success, so a failed check is retried the
                        // next time this runs.
                        PrefUtils.saveToPrefsLong("Counter", System.currentTimeMillis());
                    }
                    else {
                        // On failure the full list is restored from preferences if empty, and the
                        // selection page replaces this one at once.
                        if (MainApplication.getAllGamesSets().size() < 1)
                            MainApplication.setAllGamesSetsFromPrefs();

                        fragment.configurePage(selectGamesList, MyFragment.ShiftStyle.IMMEDIATE_REPLACEMENT);
                    }
                }
            });
        }
        else {
            // Within the recheck period, only the user's sets are refreshed, and the app leaves
            // the loading page for home if it is still showing.
            MainApplication.updateUserGamesSets();

            if (fragment != null && fragment.getActivityOnScreen() != null && DrawerFragmentActivity.isAppInForeground()) {
                DrawerFragmentActivity activity = (DrawerFragmentActivity) fragment.getActivityOnScreen();
                Logs.logMsg("33getCurrentMenuId: " + activity.getCurrentMenuId() + " " + activity.getString(activity.getCurrentMenuId()) + " loading:2131820874");
                if (activity.getCurrentMenuId() == R.string.loading) {
                    activity.moveAppToPage(R.string.home);
                }
            }
        }
    }

    /**
     * Runs updateLotteries for the user's sets on a single background thread; any exception is
     * printed and reported as an event instead of propagating.
     */
    private static void startUpdateThread(final Context context) {

        ExecutorService executor = Executors.newSingleThreadExecutor();
        FutureTask<String> futureTask1 = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                try {

                    ResultsThreadUtil.updateLotteries(context,MainApplication.getUserGamesSets(),"Loading");

                } catch (Exception e) {
                    e.printStackTrace();
                    Logs.pushClickedEvents("Error", "Loading", "UpdateSelected", e.getMessage());
                }
                return "LOADING!";
            }
        });
        executor.execute(futureTask1);
        // Shutting down right after execute still lets the queued task run, and the thread ends
        // once the task finishes.
        executor.shutdown();
    }

    @Override
    public void positiveActionDialogClick(int uniqueId, String... params) {
        Logs.logMsg("positiveActionDialogClick");

        fragment.getActivity().finish();

    }

    @Override
    public void negativeActionDialogClick(int uniqueId, String... param) {
        Logs.logMsg("negativeActionDialogClick");
        // Stores a blank GameSettings under the edit key so the add-game page starts a new set,
        // then replaces this page with it.
        fragment.putState("GAME_SET_TO_EDIT", new GameSettings());
        fragment.configurePage(addGameState, MyFragment.ShiftStyle.IMMEDIATE_REPLACEMENT);
    }
}
