/*
 * Shows draw statistics for one selected game, as a sortable table plus, for the aggregate
 * columns, a graph with range and time-window options. configureForPageState binds the views and
 * restores saved options, then fills a spinner with games that have rows in favoriteDrawings or
 * officialResults. Every user choice (game, column tab, data source, sort header, draw limit) is
 * written to fragment state, and updateView is called to rebuild the table and graph from that
 * state. configureForPageState must run first, because it assigns pageView, the tabs and the
 * checkboxes that updateView reads. The 30-day and by-date graph options depend on isPremiumOn,
 * which comes from a purchase or a timed trial. Users without it are led through buy or
 * rewarded-ad dialogs, and a watched ad stores a future expiry time in preferences.
 */
package com.mitario.baseapp.main.stats;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.mitario.baseapp.R;
import com.mitario.baseapp.adapters.GameSpinnerListAdapter;
import com.mitario.baseapp.adapters.GameStatsListAdapter;
import com.mitario.baseapp.adapters.GraphStatsView;
import com.mitario.baseapp.adapters.SeekBarHeaders;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GameStatsItem;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.MinMaxAvg;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.AdsUtil;
import com.mitario.baseapp.util.BallsDrawUtil;
import com.mitario.baseapp.util.BuyUtil;
import com.mitario.baseapp.util.DialogUtil;
import com.mitario.baseapp.util.FeaturesUtil;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.StatsUtil;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.Utilities;
import com.mitario.baseapp.util.UtilityFn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Acts as the page window and also receives dialog button clicks through the DialogUtilActivity
 * callbacks, which it matches on the DIALOG_GRAPH_* request codes.
 */
public class MoreStatsView extends CustomWindow implements DialogUtil.MyAlertDialogFragment.DialogUtilActivity {
    /**
     * Preference key for the "update settings" checkbox. Its saved value is restored into the
     * checkbox, and the checkbox state is passed to SeekBarHeaders.setSeekBar.
     */
    public static final String SAVE_SETTINGS_KEY = "SAVE_SETTINGS_KEY";
    /**
     * Fragment-state key that holds a boolean, not a name: true selects the official or app source
     * (first radio button), false selects favoriteDrawings.
     */
    public static final String TABLE_NAME_KEY = "TABLE_NAME_KEY";
    /**
     * Fragment-state key for the number of draws to analyse. A null or negative value is replaced
     * in setCurrentVal by the row count, capped at 1000.
     */
    public static final String GAME_LIMIT_KEY = "GAME_LIMIT_KEY";
    /**
     * Preference key for whether the options container is expanded. It defaults to true when
     * nothing has been saved.
     */
    public static final String OPTIONS_SHOW_KEY = "OPTIONS_SHOW_KEY";
    /**
     * Fragment-state key for the selected statistic column. The same strings are passed to
     * DbOpenHelper as column names.
     */
    public static final String COLUMN_NAME_KEY = "COLUMN_NAME_KEY";
    /**
     * Fragment-state key for the selected game id. updateView reads it to load the GameSettings.
     */
    public static final String GAME_ID_KEY = "GAME_ID_KEY";
    /**
     * Request code for the buy-or-reward dialog opened by showDialogReward.
     */
    public static final int DIALOG_GRAPH_BUY = 41604645;
    /**
     * Request code for the second dialog, which offers a rewarded video. It is opened from
     * negativeActionDialogClick.
     */
    public static final int DIALOG_GRAPH_REWARDS = 41604123;
    /**
     * Only the initial value. It is recomputed in updateView, showDialogReward and when a reward
     * is earned.
     */
    private boolean isPremiumOn = BuyUtil.hasStatsGraphicEnabled() || BuyUtil.hasStatsGraphTryFree();
    /**
     * Gates whether an unchecked 7-day box is passed to the graph for non-premium users. Exclusive
     * selection sets it to false before clearing the box in code, so that programmatic uncheck
     * does not redraw the graph.
     */
    private boolean updateChk7 = true;
    /**
     * Same gate for the 30-day box. It is cleared by the 7-day and by-date listeners before they
     * uncheck the 30-day box.
     */
    private boolean updateChk30 = true;
    /**
     * Same gate for the by-date box. It is cleared by the 7-day listener before that listener
     * unchecks the by-date box.
     */
    private boolean updateChkD = true;
    /**
     * Page state to return to. When it is null, the page has no back target and shows the launcher
     * icon in place of a back arrow.
     */
    private Enum backState;
    /**
     * Page opened from the buy dialog when FeaturesUtil reports an offer.
     */
    private Enum premiumBuyState;

    public MoreStatsView(CustomFragment iFragment, Enum backState, Enum premiumBuyState) {
        // The icon is picked from backState alone: the back arrow only when there is a page to go
        // back to.
        super(iFragment, R.layout.stats_layout, (backState == null? R.drawable.ic_launcher : R.drawable.ic_back));
        this.backState = backState;
        this.premiumBuyState = premiumBuyState;
    }

    /**
     * Root content view saved by configureForPageState. updateView looks up all of its page-level
     * views through it.
     */
    private ViewGroup pageView;
    /**
     * Last selected spinner index. onItemSelected compares against it to tell a real game change
     * from a repeated callback for the same item.
     */
    private int spinnerPosition;
    private Spinner spinnerSettings;
    private ArrayList<Integer> gamesGenIds;
    private ArrayList<Integer> gamesRezIds;
    /**
     * Cached results for the first radio source and for favoriteDrawings. updateView reuses a list
     * while it is non-empty, and the lists are nulled on a game change or a limit edit to force a
     * reload.
     */
    private ArrayList<GamesResultsNY> resultsOfficial;
    private ArrayList<GamesResultsNY> resultsHistory;
    private CheckBox chkBxLast7;
    private CheckBox chkBxLast30;
    private CheckBox chkBxByDate;
    private CheckBox chkUpdateSettings;
    private GraphStatsView graphStatsView;
    private LinearLayout graphContainer;
    private RewardedAd rewardedAd;

    /**
     * Row counts per source for the current game, set in setCurrentVal. The radio listener later
     * clamps them to the selected table's count and to 1000.
     */
    private Integer gameLimitOfficial;
    private Integer gameLimitHist;
    /**
     * Row count of the active table. It is shown as the upper bound in the editable "based on"
     * text.
     */
    private Integer maxNumberOfDraws;

    /**
     * Rows shown in the list after sorting. listOfValues holds the per-draw column values, and it
     * is only reloaded for non-ball columns.
     */
    private ArrayList<GameStatsItem> gameStatsItems;
    private ArrayList<GameStatsItem> listOfValues;

    // Column tabs
    private TextView tabBall, tabBonus, tabSum, tabMin, tabMax, tabOdds, tabEven;

    // Games shown in the spinner.
    private ArrayList<GameSettings> games;


    @Override
    public String getActionBarTitle() {
        return getString(R.string.stats_num);
    }

    @Override
    public boolean currentPageGoBack() {
        // Returning false leaves back handling to the caller when no backState was given.
        // Otherwise the page slides right to backState and reports the event as handled.
        if(backState == null){
            return false;
        }else {
            fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
            return true;
        }
    }

    @Override
    public void configureForPageState(ViewGroup iContentView, LayoutInflater inflater, Resources res) {
        pageView = iContentView;

        final LinearLayout optionsContainer = (LinearLayout) iContentView.findViewById(R.id.options_container);
        CheckBox chkBxOptions = (CheckBox) iContentView.findViewById(R.id.checkbox_options);
        chkUpdateSettings = (CheckBox) iContentView.findViewById(R.id.checkbox_update_settings);

        // TABS
        tabBall = (TextView) iContentView.findViewById(R.id.balls_tab);
        tabBonus = (TextView) iContentView.findViewById(R.id.bonus_tab);
        tabSum = (TextView) iContentView.findViewById(R.id.avg_tab);
        tabMin = (TextView) iContentView.findViewById(R.id.min_tab);
        tabMax = (TextView) iContentView.findViewById(R.id.max_tab);
        tabOdds = (TextView) iContentView.findViewById(R.id.odds_tab);
        tabEven = (TextView) iContentView.findViewById(R.id.even_tab);


        // Graph
        graphContainer = (LinearLayout) iContentView.findViewById(R.id.graph_container);
        graphStatsView = (GraphStatsView) graphContainer.findViewById(R.id.graph);

        // Graph Options
        chkBxLast7 = (CheckBox) graphContainer.findViewById(R.id.checkbox_last7);
        // The saved value is applied before the listener is attached, so restoring it neither
        // writes preferences nor redraws the graph.
        chkBxLast7.setChecked(PrefUtils.loadFromPrefsBoolean("GRAPHBX7", true));
        chkBxLast7.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton isChecked, boolean checState) {
                Logs.logMsg("chkByLast7:" + checState);
                PrefUtils.saveToPrefsBoolean("GRAPHBX7", checState);
                // Premium users always pass the change through. Non-premium users pass checking,
                // and pass unchecking only while updateChk7 is still true.
                if (isPremiumOn || checState || updateChk7) {
                    Logs.logMsg("update graph: chkBxLast7:" + checState);
                    graphStatsView.setSeven(checState, isPremiumOn);
                    updateChk7 = checState;
                }
                // Without premium, only one time window may be active. Checking 7 days clears the
                // other two flags first, so the unchecks triggered below skip the graph update.
                if (!isPremiumOn && checState) {
                    updateChk30 = false;
                    updateChkD = false;
                    updateChk7 = checState;
                    chkBxLast30.setChecked(false);
                    chkBxByDate.setChecked(false);
                }
            }
        });

        chkBxLast30 = (CheckBox) graphContainer.findViewById(R.id.checkbox_last30);
        // A saved 30-day choice is restored only while premium is active. Otherwise the box starts
        // unchecked.
        chkBxLast30.setChecked(PrefUtils.loadFromPrefsBoolean("GRAPHBX30", false) && isPremiumOn);
        chkBxLast30.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton isChecked, boolean checState) {
                Logs.logMsg("chkByLast30:" + checState);
                // Without premium, checking the box opens the buy/reward dialog and reverts the
                // box. The revert fires this listener again with false, which only logs.
                if (!isPremiumOn) {
                    if (checState) {
                        showDialogReward();
                        chkBxLast30.setChecked(false);
                    }else{
                        Logs.logMsg("don't do anything is not premium");
                    }
                } else {
                    PrefUtils.saveToPrefsBoolean("GRAPHBX30", checState);
                    if (isPremiumOn || checState || updateChk30) {
                        Logs.logMsg("update graph: chkBxLast30:" + checState);
                        graphStatsView.setThirty(checState, isPremiumOn);
                        updateChk30 = checState;
                    }
                    // When access comes only from the timed trial, the remaining time is shown in
                    // whole minutes, for example 150000 / 60000 = 2.
                    if(!BuyUtil.hasStatsGraphicEnabled()){
                        Toast.makeText(fragment.getContext(), String.format(getString(R.string.time_left), BuyUtil.getStatsGraphTimeLeft() / 60000L), Toast.LENGTH_SHORT).show();
                    }
                }

            }

        });

        chkBxByDate = (CheckBox) graphContainer.findViewById(R.id.checkbox_date);
        // Restored like the 30-day box: it needs both the saved preference and premium.
        chkBxByDate.setChecked(PrefUtils.loadFromPrefsBoolean("GRAPHBXDY", false) && isPremiumOn);
        chkBxByDate.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton isChecked, boolean checState) {
                Logs.logMsg("chkByDate:" + checState);
                PrefUtils.saveToPrefsBoolean("GRAPHBXDY", checState);
                if (isPremiumOn || checState || updateChkD) {
                    Logs.logMsg("update graph: chkBxLastD:" + checState);
                    graphStatsView.setByDate(checState, isPremiumOn);
                    updateChkD = checState;
                }
                // Mirrors the 7-day rule: for non-premium users, checking by-date clears the 7-
                // and 30-day boxes, and their flags are cleared first so those unchecks skip the
                // graph.
                if (!isPremiumOn && checState) {
                    updateChk30 = false;
                    updateChkD = checState;
                    updateChk7 = false;
                    chkBxLast30.setChecked(false);
                    chkBxLast7.setChecked(false);
                }
            }
        });

        chkUpdateSettings.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton isChecked, boolean checState) {
                PrefUtils.saveToPrefsBoolean(SAVE_SETTINGS_KEY, checState);
            }
        });


        chkBxOptions.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton isChecked, boolean checState) {
                // Shows or hides the options block and remembers the choice for the next visit.
                optionsContainer
                        .setVisibility(checState ? View.VISIBLE : View.GONE);
                PrefUtils.saveToPrefsBoolean(OPTIONS_SHOW_KEY, checState);
            }
        });

        final boolean isOptionEnabled = PrefUtils.loadFromPrefsBoolean(OPTIONS_SHOW_KEY, true);
        // Forced visible at first. setChecked below fires the listener only when the state
        // actually changes, so the delayed post is what reliably applies the saved visibility.
        optionsContainer.setVisibility(View.VISIBLE);
        chkBxOptions.setChecked(isOptionEnabled);

        // apply the saved visibility after the layout has been shown
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                optionsContainer.setVisibility(isOptionEnabled ? View.VISIBLE : View.GONE);
            }
        }, 150);

        // Restored after the listener is attached, so a changed value is written back to the same
        // preference.
        chkUpdateSettings.setChecked(PrefUtils.loadFromPrefsBoolean(SAVE_SETTINGS_KEY, true));

        this.spinnerSettings = (Spinner) iContentView
                .findViewById(R.id.spinner_games);

        // collect the ids of all games that have generated numbers or official results.
        gamesGenIds = DbOpenHelper
                .getGamesIdsFromTable("favoriteDrawings");

        gamesRezIds = DbOpenHelper
                .getGamesIdsFromTable("officialResults");

        // Union of both id lists: generated-number games first, then result games not already
        // present. For example, [3,5] and [5,7] give [3,5,7].
        ArrayList<Integer> games_ids = new ArrayList<>();

        games = new ArrayList<>();

        if (gamesGenIds != null && gamesGenIds.size() > 0) {
            for (Integer gId : gamesGenIds) {
                games_ids.add(gId);
            }
        }
        if (gamesRezIds != null && gamesRezIds.size() > 0) {
            for (Integer gId : gamesRezIds) {
                if(!games_ids.contains(gId))
                    games_ids.add(gId);
            }
        }

        // Maps ids to settings in list order. Ids with no match in getAllGamesSets are dropped.
        for (Integer gId : games_ids) {
            for (GameSettings g : MainApplication.getAllGamesSets()) {
                if (g.getGameId().equals(gId))
                    games.add(g);
            }
        }

        // A placeholder entry keeps the spinner from being empty when no game has data.
        if (games.size() < 1)
            games.add(new GameSettings(getString(R.string.empty)));

        setSpinner(spinnerSettings, games);


        // update previously selected spinner position from state if any.
        final Integer iNew = fragment.getStateAsInteger(GAME_ID_KEY);

        // A missing or negative saved id falls back to 0 before UtilityFn.getIdFromList turns it
        // into a spinner position.
        Integer idx = iNew != null ? iNew >= 0 ? iNew : 0 : 0;
        // spinnerPosition is set before setSelection, so when the spinner reports this same
        // position, onItemSelected does not treat it as a game change and keeps the saved limit
        // and caches.
        spinnerPosition = UtilityFn.getIdFromList(games, idx);
        spinnerSettings.setSelection(spinnerPosition);

        // Each tab stores its column string. updateView may still change it, turning bonus_balls
        // into balls when the game has no bonus ball.
        tabBonus.setOnClickListener(setOnClickTab("bonus_balls"));
        tabBall.setOnClickListener(setOnClickTab("balls"));
        tabSum.setOnClickListener(setOnClickTab("sum_of_balls"));
        tabMin.setOnClickListener(setOnClickTab("min_ball"));
        tabMax.setOnClickListener(setOnClickTab("max_ball"));
        tabOdds.setOnClickListener(setOnClickTab("odd_balls_count"));
        tabEven.setOnClickListener(setOnClickTab("even_balls_count"));
    }

    /**
     * Counts this game's rows in its stats table and in favoriteDrawings. It picks the count for
     * the stored source, and seeds GAME_LIMIT_KEY only when no non-negative limit is stored,
     * capped at 1000: 2500 rows give 1000, 40 rows give 40.
     */
    private void setCurrentVal(GameSettings g) {
        gameLimitOfficial = DbOpenHelper
                .getCountRow(g.getDbTableNameStats(), " WHERE (settings_id == " + g.getGameId() + ")");

        gameLimitHist = DbOpenHelper
                .getCountRow("favoriteDrawings", " WHERE (settings_id == " + g.getGameId() + ")");

        boolean isOfficial = fragment.getStateAsBoolean(TABLE_NAME_KEY, true);
        maxNumberOfDraws = isOfficial ? gameLimitOfficial : gameLimitHist;
        if (fragment.getStateAsInteger(GAME_LIMIT_KEY) == null || fragment.getStateAsInteger(GAME_LIMIT_KEY) < 0) {
            Integer gL = isOfficial ? gameLimitOfficial : gameLimitHist;
            fragment.putState(GAME_LIMIT_KEY, gL <= 1000 ? gL : 1000);
        }
    }

    /**
     * Builds a tab click handler: it highlights the tab, stores the column and rebuilds the page.
     */
    private View.OnClickListener setOnClickTab(final String columnName) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilityFn.logMsg("column:" + columnName.toString());
                selectColumn(columnName);
                fragment.putState(COLUMN_NAME_KEY, columnName);
                updateView();

            }
        };
    }

    /**
     * Wires the games list into the spinner through GameSpinnerListAdapter. Selection then drives
     * updateView.
     */
    public void setSpinner(Spinner spinner, ArrayList<GameSettings> games) {
        final GameSpinnerListAdapter adapter = new GameSpinnerListAdapter(
                fragment.getActivityOnScreen(), games, false);

        adapter.setDropDownViewResource(R.layout.simple_spinner_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new myOnItemSelectedListener(
                fragment.getActivityOnScreen(), adapter));
    }

    public class myOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        Activity mLocalContext;
        ArrayAdapter<GameSettings> mLocalAdapter;

        public myOnItemSelectedListener(Activity ctx,
                                        ArrayAdapter<GameSettings> adapter1) {
            mLocalContext = ctx;
            mLocalAdapter = adapter1;
        }

        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
                                   long arg3) {

            // A different position means a different game. Its limit and both result caches are
            // cleared so updateView reloads them for the new game.
            if (spinnerPosition != position) {
                //clear state keys when change Spinner position
                fragment.putState(MoreStatsView.GAME_LIMIT_KEY, null);
                resultsOfficial = null;
                resultsHistory = null;
            }

            // The game id is stored before updateView, because updateView loads the game from
            // GAME_ID_KEY, not from the position.
            GameSettings g = games.get(position);
            fragment.putState(GAME_ID_KEY, g.getGameId());
            Logs.pushClickedEvents("STATS", "Select_Pos:" + position, "GMid:" + g.getGameId(), g.getExtraData() + "_pos:" + position + "_sz:" + arg0.getCount());
            spinnerPosition = position;
            updateView();
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    /**
     * Sort order for the table. Tapping a header toggles within its own pair, and tapping a
     * different header starts that pair ascending.
     */
    public enum SortMode {
        BALL_ASC, BALL_DESC,
        TIMES_ASC, TIMES_DESC,
        DATE_ASC,
        DATE_DESC
    }

    private SortMode sortMode;

    /**
     * Rebuilds the whole statistics area from fragment state: game, source, limit, column and
     * sort. Every control on the page calls it after storing its choice, and it also re-attaches
     * the header, radio and limit listeners, so they always capture the current game.
     */
    private void updateView() {
        // Recomputed on each rebuild so that an expired trial, or a newly earned reward, takes
        // effect.
        isPremiumOn = BuyUtil.hasStatsGraphicEnabled() || BuyUtil.hasStatsGraphTryFree();
        if (!isPremiumOn) {
            loadRewardAd();
        }
        // Getting the selected game.
        final GameSettings g = DbOpenHelper.getGameSettingsFromDB(fragment.getStateAsInteger(GAME_ID_KEY));
        // No settings for the stored id: the page is refreshed and nothing is built.
        if (g == null) {
            Logs.pushClickedEvents("MORE_STATS", "Error", "GAME_ID_KEY", "null");
            fragment.refreshCurrentState();
            return;
        }

        // Must run before GAME_LIMIT_KEY is read below, because it seeds that key when it is
        // empty.
        setCurrentVal(g);

        LinearLayout dataContainer = (LinearLayout) pageView.findViewById(R.id.data_container);
        final SeekBarHeaders seekBarH = (SeekBarHeaders) pageView.findViewById(R.id.seek_bar_w_header_container);
        // If either container is not in the current layout, the whole page is refreshed and the
        // rebuild is abandoned.
        if (dataContainer == null || seekBarH == null) {//need to refresh layout again
            fragment.refreshCurrentState();
            return;
        }
        // The table container is cleared and re-inflated on every call, so the header views,
        // arrows and list below are always fresh instances.
        dataContainer.removeAllViews();
        View containerView = fragment.getActivityOnScreen().getLayoutInflater().inflate(R.layout.stats_container, dataContainer, true);

        //header
        LinearLayout headerBallContainer = (LinearLayout) containerView.findViewById(R.id.header_ball_container);
        LinearLayout headerTimesContainer = (LinearLayout) containerView.findViewById(R.id.header_times_container);
        final LinearLayout headerDateContainer = (LinearLayout) containerView.findViewById(R.id.header_date_container);

        //Official Results and/or Generated numbers
        RadioButton radioButton1 = (RadioButton) pageView.findViewById(R.id.use_official);
        final RadioButton radioButton2 = (RadioButton) pageView.findViewById(R.id.use_generated);
        boolean isOfficialGame = g.isOfficialGame();
        // The first radio button reads "official" only for official games that have a web address.
        // Its label later decides which table it stands for.
        radioButton1.setText(getString(isOfficialGame && g.hasWebAddress() ? R.string.use_official : R.string.use_generated));
        final RadioGroup radioGroup = (RadioGroup) pageView.findViewById(R.id.use_container);

        // Fallback of 1000 draws when the limit is not in state.
        Integer gameLimit = fragment.getStateAsInteger(GAME_LIMIT_KEY);
        if (gameLimit == null) {
            gameLimit = 1000;
        }
        radioButton2.setEnabled(true);



        Integer gameSetId = g.getGameId();
        boolean isOfficialSelected = fragment.getStateAsBoolean(TABLE_NAME_KEY, true);
        Logs.logMsg("gameSetId:" + gameSetId + "  isOfficialSelected:" + isOfficialSelected);
        // The radios are only changed when they disagree with the stored source, to avoid needless
        // check events.
        if (isOfficialSelected == true && !radioButton1.isChecked()) {
            radioButton1.setChecked(true);
        } else if (isOfficialSelected == false && !radioButton2.isChecked()) {
            radioButton2.setChecked(true);
        } else {
            Logs.logMsg("is some check:" + isOfficialSelected);
        }

        // Picks the table: if the first radio is checked and labelled use_generated, appDrawings;
        // if it is checked with the official label, officialResults; if the second radio is
        // checked, favoriteDrawings.
        final String tblName = radioButton1.isChecked() ? (getString(R.string.use_generated).equals(radioButton1.getText().toString())
                ? "appDrawings" : "officialResults") : "favoriteDrawings";

        //do not regenerate results if OK..
        boolean isBonusBall = false;
        // Results are loaded only when the selected source's cache is null or empty. isBonusBall
        // is true if the game asks for bonus balls or if the first result row has a non-empty mega
        // ball.
        if ((isOfficialSelected && (resultsOfficial == null || resultsOfficial.size() < 1))) {
            resultsOfficial = DbOpenHelper.getGamesResults(g.getGameId(), tblName, 0, false, gameLimit, null);
            isBonusBall = UtilityFn.getStringAsInt(g.getBonusBallsToGet()) > 0 || (resultsOfficial.size() > 0 && resultsOfficial.get(0).getMega_ball() != null && resultsOfficial.get(0).getMega_ball().length() > 0);
        } else if (!isOfficialSelected && (resultsHistory == null || resultsHistory.size() < 1)) {
            resultsHistory = DbOpenHelper.getGamesResults(g.getGameId(), tblName, 0, false, gameLimit, null);
            isBonusBall = UtilityFn.getStringAsInt(g.getBonusBallsToGet()) > 0 || (resultsHistory.size() > 0 && resultsHistory.get(0).getMega_ball() != null && resultsHistory.get(0).getMega_ball().length() > 0);
        } else {
            // The chosen source's cached list has rows here.
            GamesResultsNY firstCached = (isOfficialSelected ? resultsOfficial : resultsHistory).get(0);
            isBonusBall = UtilityFn.getStringAsInt(g.getBonusBallsToGet()) > 0 || (firstCached.getMega_ball() != null && firstCached.getMega_ball().length() > 0);
        }

        // Defaults to the sum column. Without bonus balls, a stored bonus_balls becomes balls, and
        // any other column is kept.
        String column = fragment.getStateAsString(COLUMN_NAME_KEY, "sum_of_balls");
        if (!isBonusBall)//check if bonus exits or not
            column = "balls".equals(column) ? "balls" : ("bonus_balls".equals(column) ? "balls" : column);

        selectColumn(column);

        // The bonus tab is hidden for games without a bonus ball, matching the fallback above.
        tabBonus.setVisibility(isBonusBall ? View.VISIBLE : View.GONE);
        fragment.putState(TABLE_NAME_KEY, isOfficialSelected);

        gameStatsItems = new ArrayList<>();
        if("balls".equals(column) || "bonus_balls".equals(column)){

            if (gameStatsItems.size() > 0 && gameStatsItems.get(0).getNumber_of_draws().equals(0))// remove any 0 it shows only if played..
                gameStatsItems.remove(0);

            // Ball columns get per-ball counts and dates from StatsUtil. The graph is hidden for
            // them.
            gameStatsItems = StatsUtil.getLevelsWithDate(isOfficialSelected ? resultsOfficial : resultsHistory, g, column);
            seekBarH.setSeekBar(listOfValues, g, column,null);
            graphContainer.setVisibility(View.GONE);

        }else {

            // Aggregate columns: raw per-draw values, plus min/max/avg, over at most gameLimit
            // draws from the chosen table.
            listOfValues = DbOpenHelper.getGamesStatsColumnValues(column, tblName, g.getGameId(), gameLimit);

            MinMaxAvg minMaxAvg = DbOpenHelper.getGamesStats(column, tblName, g.getGameId(), gameLimit);

            int last = minMaxAvg.getMax();

            // One bucket per possible value from 0 to max, so max 5 gives buckets 0..5. The index
            // of each bucket equals its value.
            for (int i = 0; i <= last; i++) {
                    GameStatsItem gi = new GameStatsItem(i, 0L);
                    gameStatsItems.add(gi);
            }

            // Each draw increments the bucket for its value and updates that bucket's last-seen
            // date. Values above max are skipped.
            for (GameStatsItem gsItem : listOfValues) {
                int val = gsItem.getValue().intValue();
                if (val < gameStatsItems.size()) {
                    gameStatsItems.get(val).incrementNumberOfDraws();
                    gameStatsItems.get(val).updateLastDate(gsItem.getLast_date());
                    gameStatsItems.set(val, gameStatsItems.get(val));
                }
            }

            // Only leading buckets that were never drawn are removed. For example, if sums start
            // at 21, buckets 0..20 go, while zero-count buckets between drawn values stay.
            boolean isRemove = true;
            while (isRemove) {
                if (gameStatsItems.size() > 0 && gameStatsItems.get(0).getNumber_of_draws().equals(0))// remove any 0 it shows only if played..
                    gameStatsItems.remove(0);
                else
                    isRemove = false;
            }

            seekBarH.setSeekBar(listOfValues, g, column, chkUpdateSettings.isChecked());

            // Moving the seek bar only updates the graph's range. It does not rebuild the table.
            seekBarH.setOnValueChangeListener(new SeekBarHeaders.OnUpdateValuesListener() {
                @Override
                public void onValuesChanged(MinMaxAvg minMaxAvg) {
                    Logs.logMsg("the minAvgMax = " + minMaxAvg);
                    if (graphStatsView != null) {
                        graphStatsView.setMinMaxAvg(minMaxAvg);
                    }
                }
            });

            //Graph
            if (graphContainer != null) {
                graphContainer.setVisibility(View.VISIBLE);

                // Graph Options
                graphStatsView.setChecks(chkBxLast7.isChecked(), chkBxLast30.isChecked(), chkBxByDate.isChecked());
                graphStatsView.setGamesDetails(g, isOfficialSelected ? resultsOfficial : resultsHistory, column, seekBarH.getMinMaxAvg());
            }
        }

        //Arrows:
        final TextView ballArrowTextView = (TextView) containerView.findViewById(R.id.ball_arrow);
        final TextView timesArrowTextView = (TextView) containerView.findViewById(R.id.times_arrow);
        final TextView dateArrowTextView = (TextView) containerView.findViewById(R.id.date_arrow);

        TextView ballHeader = (TextView) containerView.findViewById(R.id.ball_header);
        // The plural header is used for the odd and even count columns.
        ballHeader.setText(getString("odd_balls_count".equals(column) || "even_balls_count".equals(column) ? R.string.balls : R.string.ball));

        if (sortMode == null) {
            sortMode = SortMode.BALL_ASC;
        }

        // Only the header of the active sort gets a visible arrow, up for ascending and down for
        // descending.
        if (sortMode.equals(SortMode.BALL_ASC) || sortMode.equals(SortMode.BALL_DESC)) {
            ballArrowTextView.setVisibility(View.VISIBLE);
            ballArrowTextView.setText(sortMode.equals(SortMode.BALL_ASC) ? fragment.getString(R.string.arrow_up) : fragment.getString(R.string.arrow_down));
        }
        if (sortMode.equals(SortMode.TIMES_ASC) || sortMode.equals(SortMode.TIMES_DESC)) {
            timesArrowTextView.setVisibility(View.VISIBLE);
            timesArrowTextView.setText(sortMode.equals(SortMode.TIMES_ASC) ? fragment.getString(R.string.arrow_up) : fragment.getString(R.string.arrow_down));
        }
        if (sortMode.equals(SortMode.DATE_ASC) || sortMode.equals(SortMode.DATE_DESC)) {
            dateArrowTextView.setVisibility(View.VISIBLE);
            dateArrowTextView.setText(sortMode.equals(SortMode.DATE_ASC) ? fragment.getString(R.string.arrow_up) : fragment.getString(R.string.arrow_down));
        }

        headerBallContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortMode = sortMode.equals(SortMode.BALL_ASC) ? SortMode.BALL_DESC : SortMode.BALL_ASC;
                updateView();
            }
        });
        headerTimesContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortMode = sortMode.equals(SortMode.TIMES_ASC) ? SortMode.TIMES_DESC : SortMode.TIMES_ASC;
                updateView();
            }
        });
        headerDateContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortMode = sortMode.equals(SortMode.DATE_ASC) ? SortMode.DATE_DESC : SortMode.DATE_ASC;
                updateView();
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup arg0, int checkedId) {
                // Recomputes the row count for the newly chosen table. The clamped limit is then
                // stored both in its per-source field and in GAME_LIMIT_KEY before the rebuild.
                boolean isOfficialSelected = checkedId == R.id.use_official;
                String tablename = radioButton1.isChecked() ? (getString(R.string.use_generated).equals(radioButton1.getText().toString())
                        ? "appDrawings" : "officialResults") : "favoriteDrawings";

                maxNumberOfDraws = DbOpenHelper
                        .getCountRow(tablename, " WHERE (settings_id == " + g.getGameId() + ")");
                // The chosen source's limit is clamped to the row count of its table and then to
                // 1000. E.g. with no stored limit and 300 rows it becomes 300; with 2000 rows it
                // becomes 1000.
                Integer srcLimit = isOfficialSelected ? gameLimitOfficial : gameLimitHist;
                srcLimit = srcLimit == null || srcLimit > maxNumberOfDraws ? maxNumberOfDraws : srcLimit;
                if(srcLimit > 1000)
                    srcLimit = 1000;
                if (isOfficialSelected)
                    gameLimitOfficial = srcLimit;
                else
                    gameLimitHist = srcLimit;
                fragment.putState(GAME_LIMIT_KEY, srcLimit.intValue());

                fragment.putState(TABLE_NAME_KEY, isOfficialSelected);
                Logs.logMsg(" TABLE_NAME_KEY updated:"+isOfficialSelected);
                Logs.pushClickedEvents("STATS_VIEW", tablename, g.getKeyEvent(), checkedId + "_gId:" + g.getGameId() + "_limit" + srcLimit);
                updateView();
            }
        });

        // Makes the "based on" text tappable to edit the draw limit, with maxNumberOfDraws as the
        // upper bound.
        TextView basedOnTest = (TextView) pageView.findViewById(R.id.based_on_test);
        Utilities.handleSpanClickable(basedOnTest, gameLimit, maxNumberOfDraws, new BallsDrawUtil.EditDraw() {
            @Override
            public void updateDraw(int limit, String gameName) {
                // The new limit goes to the current source, and only that source's cache is
                // cleared, so the next rebuild reloads it with the new limit.
                if(fragment.getStateAsBoolean(TABLE_NAME_KEY, true) )
                    gameLimitOfficial = limit;
                else
                    gameLimitHist = limit;
                fragment.putState(GAME_LIMIT_KEY, limit);
                if(fragment.getStateAsBoolean(TABLE_NAME_KEY, true) )
                    resultsOfficial = null;
                else
                    resultsHistory = null;

                updateView();
            }
        });

        //Set the adapter for the list view Adapter
        ListView listViewFragment = (ListView) dataContainer.findViewById(R.id.games_listview);

        // Sorts the rows in place by the active mode, comparing values, draw counts or last dates.
        // Unknown modes fall back to ascending by value.
        Collections.sort(gameStatsItems, new Comparator() {
            public int compare(Object o1, Object o2) {

                GameStatsItem x1 = (GameStatsItem) o1;
                GameStatsItem x2 = (GameStatsItem) o2;
                if (sortMode.equals(SortMode.BALL_ASC)) {
                    return x1.getValue().compareTo(x2.getValue());
                } else if (sortMode.equals(SortMode.BALL_DESC)) {
                    return x2.getValue().compareTo(x1.getValue());
                } else if (sortMode.equals(SortMode.TIMES_ASC)) {
                    return x1.getNumber_of_draws().compareTo(x2.getNumber_of_draws());
                } else if (sortMode.equals(SortMode.TIMES_DESC)) {
                    return x2.getNumber_of_draws().compareTo(x1.getNumber_of_draws());
                } else if (sortMode.equals(SortMode.DATE_ASC)) {
                    return x1.getLast_date().compareTo(x2.getLast_date());
                } else if (sortMode.equals(SortMode.DATE_DESC)) {
                    return x2.getLast_date().compareTo(x1.getLast_date());
                } else {
                    return x1.getValue().compareTo(x2.getValue());
                }
            }
        });

        listViewFragment.setAdapter(new GameStatsListAdapter(fragment, gameStatsItems, column));

        //ads

        AdsUtil.showInterstitial(fragment.getActivityOnScreen(), "Stats");
    }


    /**
     * Logs the tab choice and marks only the matching tab as selected. An unrecognised column
     * leaves every tab unselected.
     */
    private void selectColumn(String column) {
        Logs.pushClickedEvents("STATS_VIEW", "tab_" + column, "game_id_" + spinnerPosition, "tab_" + column + "_" + spinnerPosition);

        tabBonus.setSelected("bonus_balls".equals(column));
        tabBall.setSelected("balls".equals(column));
        tabSum.setSelected("sum_of_balls".equals(column));
        tabMin.setSelected("min_ball".equals(column));
        tabMax.setSelected("max_ball".equals(column));
        tabOdds.setSelected("odd_balls_count".equals(column));
        tabEven.setSelected("even_balls_count".equals(column));
    }


    private void showDialogReward() {
        // Starts an ad load early, so a video may be ready if the user picks the free-reward
        // button.
        loadRewardAd();
        isPremiumOn = BuyUtil.hasStatsGraphicEnabled() || BuyUtil.hasStatsGraphTryFree();
        // The negative button of this dialog leads to the reward dialog (see
        // negativeActionDialogClick).
        DialogUtil.showDialog(fragment, DIALOG_GRAPH_BUY, getString(R.string.premium_feature), getString(R.string.stats_graph_dialog_msg) + "\n" + getString(R.string.you_can_buy_later), R.string.buy, R.string.free_reward, R.string.cancel);
    }

    @Override
    public void positiveActionDialogClick(int requestCode, String... data) {
        // Buy button: opens the offers page when an offer exists, otherwise starts the purchase
        // directly.
        if (requestCode == DIALOG_GRAPH_BUY) {
            if(FeaturesUtil.isAnyOfferAvailable()){
                Logs.pushClickedEvents("STATS", "FEATURE", "Click_DLG_ST_GRF", "POS_DLG_ST_GRF_BUY");
                fragment.configurePage(premiumBuyState, MyFragment.ShiftStyle.SHIFT_FROM_BOTTOM);
            }else{
                BuyUtil.buyItem(fragment.getActivityOnScreen(), getString(R.string.sku_magic_unl));
                BuyUtil.createDeal("MULTI_STATS_GRAPH");
            }
        }else if (requestCode == DIALOG_GRAPH_REWARDS) {
            BuyUtil.createDeal("MULTI_STATS_GRAPH");
            // Reward button: plays the video if one has loaded. Otherwise it only starts loading,
            // and the user has to try again.
            if(rewardedAd != null){
                Logs.pushClickedEvents("REWARDS", "FEATURE", "Click_DLG_ST_GRF", "POS_DLG_MAGIC_WAND_REWARDS");
                showRewardAds();
            }else{
                Logs.pushClickedEvents("REWARDS", "FEATURE", "NOT_LOADED_ST_GRF", "ST_GRF_NOT_LOAD");
                loadRewardAd();
            }
        }
    }



    @Override
    public void negativeActionDialogClick(int requestCode, String... data) {
        if (requestCode == DIALOG_GRAPH_BUY) {
            // The reward dialog is shown only when isNetworkAvailable() returns a null or empty
            // string.
            if(TextUtils.isEmpty(MainApplication.isNetworkAvailable())){
                loadRewardAd();
                DialogUtil.showDialog(fragment, DIALOG_GRAPH_REWARDS, getString(R.string.free_reward), getString(R.string.free_reward_msg_stats_grf), R.string.reward_watch, R.string.cancel);
                Logs.pushClickedEvents("STATS","REWARDS","GRAPH_STATS_DIALOG", "NG_DLG_ST_GRF");
            }
        }else if (requestCode == DIALOG_GRAPH_REWARDS) {
            BuyUtil.createDeal("MULTI_STATS_GRAPH");
            Logs.pushClickedEvents("STATS","REWARDS","Cancel_DIALOG", "NG_DLG_ST_GRF_REWARDS");
        }
    }

    /**
     * Loads one rewarded video for non-premium users. The START_LOAD_R_NEW_S preference marks a
     * load in progress, blocking parallel loads until it succeeds or fails, and an already loaded
     * ad just re-shows the banner.
     */
    private void loadRewardAd() {
        boolean isStartLoad =  PrefUtils.loadFromPrefsBoolean("START_LOAD_R_NEW_S", false);
        Logs.logMsg("isStartLoad_S:"+isStartLoad);
        if (!BuyUtil.hasStatsGraphicEnabled() && !BuyUtil.hasStatsGraphTryFree() && !isStartLoad) {
            Logs.logMsg("is NOT premium STATS GRAPH so load reward Ads.");
            if (rewardedAd == null) {
                PrefUtils.saveToPrefsBoolean("START_LOAD_R_NEW_S", true);
                AdRequest adRequest = new AdRequest.Builder().build();

                FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        Logs.logMsg("onAdShowedFullScreenContent. Send Analytics");
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when ad is dismissed.
                        Logs.logMsg("onAdDismissedFullScreenContent. Send Analytics");
                        // A shown ad cannot be replayed, so the reference is dropped and the next
                        // ad is loaded right away.
                        rewardedAd = null;
                        PrefUtils.saveToPrefsLong("AdsClick", System.currentTimeMillis());
                        loadRewardAd();
                    }
                };

                RewardedAd.load(fragment.getContext(), fragment.getString(R.string.ad_reward_stats_graf),
                        adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        setRewardsBannerGraphStats();
                        rewardedAd = ad;
                        // The in-progress flag is cleared on success and on failure, so later
                        // calls can load again.
                        PrefUtils.saveToPrefsBoolean("START_LOAD_R_NEW_S", false);
                        rewardedAd.setFullScreenContentCallback(fullScreenContentCallback);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        Logs.logE("Error loading rewards STATS GRAPH." + adError.getMessage());
                        Logs.pushClickedEvents("REWARDS", "Error", "NOT_LOADED_ST_GRF", "NOT_LOAD_E:" +adError.getCode() + adError.getMessage());
                        PrefUtils.saveToPrefsBoolean("START_LOAD_R_NEW_S", false);
                        super.onAdFailedToLoad(adError);
                    }
                });
            }else{
                setRewardsBannerGraphStats();
            }
        } else {
            Logs.logMsg("It IS premium STATS GRAPH so NO reward Ads.");
        }

    }


    /**
     * Plays the loaded video. When no video is loaded, it starts a load in its place.
     */
    private void showRewardAds() {
        if (rewardedAd != null) {
            PrefUtils.saveToPrefsLong("AdsClick", System.currentTimeMillis());
            rewardedAd.show(fragment.getActivity(), new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    //give reward here for minutes = rewardItem.getAmount();
                    Long currentExpirationDate = System.currentTimeMillis() + (rewardItem.getAmount() * 60000L);
                    PrefUtils.saveToPrefsLong("MULTI_STATS_GRAPH", currentExpirationDate);
                    // Recomputed at once, so the checkbox listeners honour the reward before the
                    // next updateView.
                    isPremiumOn = BuyUtil.hasStatsGraphicEnabled() || BuyUtil.hasStatsGraphTryFree();
                    String toastMsg = getString(R.string.reward_received_stats_avg);
                    Toast.makeText(fragment.getContext(),  toastMsg, Toast.LENGTH_SHORT).show();
                    Logs.logMsg(toastMsg);
                    Logs.pushClickedEvents("REWARDS", "MULTI_STATS_GRAPH", "STS_GRF:"+rewardItem.getAmount(), "RWD_PRVD_TM_LFT:"+  TimeUtil.getTimeFromMilsec(BuyUtil.getStatsGraphTimeLeft()));
                }
            });

            Logs.logMsg("!!!!!!!!!!!! REWARD VIDEO STATS GRAPH is SHOWN ****");
        } else {
            Logs.pushClickedEvents("REWARDS", "MULTI_STATS_GRAPH", "NOT_LOADED_GRAPH", "STATS_GRF_NOT_LOAD");
            loadRewardAd();
        }

    }

    /**
     * Shows a dismissible free-reward banner in offers_container. Tapping it plays the video, and
     * closing it hides the banner.
     */
    public void setRewardsBannerGraphStats() {
        if(fragment != null && fragment.getView() != null){
            final LinearLayout ll = (LinearLayout) fragment.getView().findViewById(R.id.offers_container);
            final String dispTitle = fragment.getResources().getString(R.string.free_reward);
            final String dispMsg = fragment.getResources().getString(R.string.free_reward_msg_stats_avg);
            final long adsDismissTimeMGS = PrefUtils.loadFromPrefsLong("ADS_DISMISS_MS_MULTI_STATS_GRAPH", 0l);
            // The stored value is a deadline, not the time of dismissal. The banner stays hidden
            // until one minute after the last close or tap.
            if(adsDismissTimeMGS != 0 && adsDismissTimeMGS > System.currentTimeMillis()){
                Logs.logE("USER dismissed the reward Stats Graph."+ TimeUtil.getTimeFromMilsec(System.currentTimeMillis() - adsDismissTimeMGS));
                return;
            }


            if (dispTitle != null && dispTitle.length() > 0 && dispMsg != null && dispMsg.length() > 0) {

                final RelativeLayout rel = (RelativeLayout) LayoutInflater.from(fragment.getActivityOnScreen()).inflate(R.layout.promote_layout, null);

                final TextView titleText = (TextView) rel.findViewById(R.id.promote_ttl);
                final TextView msgText = (TextView) rel.findViewById(R.id.promote_msg);

                titleText.setText(dispTitle);
                msgText.setText(dispMsg);

                ImageView bulb = (ImageView) rel.findViewById(R.id.icon_promote);
                bulb.setBackground(fragment.getResources().getDrawable(R.drawable.ic_ads));
                ColorMatrix matrix = new ColorMatrix();
                // Zero saturation draws the ad icon in greyscale.
                matrix.setSaturation(0);
                bulb.setColorFilter(new ColorMatrixColorFilter(matrix));

                View close = rel.findViewById(R.id.close_promote);
                close.setVisibility(View.VISIBLE);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ll.removeAllViews();
                        // Both close and tap push the deadline one minute ahead, so the banner
                        // does not come back straight away.
                        PrefUtils.saveToPrefsLong("ADS_DISMISS_MS_MULTI_STATS_GRAPH", System.currentTimeMillis() + 60000l);
                    }
                });
                close.setVisibility(View.VISIBLE);
                rel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logs.pushClickedEvents("REWARDS", "Click_MULTI_STATS_GRAPH", fragment.getInitialSelectedWindow().name(), "view_item");
                        PrefUtils.saveToPrefsLong("ADS_DISMISS_MS_MULTI_STATS_GRAPH", System.currentTimeMillis() + 60000l);
                        showRewardAds();
                    }
                });
                // The container is cleared first, so repeated calls replace the banner rather than
                // stacking copies.
                ll.removeAllViews();
                ll.addView(rel);
            }

        }
    }
}
