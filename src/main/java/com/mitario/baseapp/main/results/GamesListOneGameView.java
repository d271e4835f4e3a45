/*
 * Shows the draw results of one game as a newest-first list. For games the user has added, it also
 * shows a graph with min, average and max toggles, a draw-time filter and a refresh action. The
 * constructor chooses the rows. configureForPageState wires the views, sorts the rows into a
 * GameResultsListAdapter and may start a background update. The adapter calls back to append more
 * database rows and to tell the graph which rows are on screen, and the timeStr field set by the
 * time spinner filters every later database query. Average and minimum lines need a paid or trial
 * unlock; without it, ticking them leads through dialogs to a purchase, an offers page or a
 * rewarded video held in rewardedAd.
 */
package com.mitario.baseapp.main.results;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mitario.baseapp.R;
import com.mitario.baseapp.adapters.GameResultsListAdapter;
import com.mitario.baseapp.adapters.GraphResultsView;
import com.mitario.baseapp.adapters.SpinnerListStrAdapter;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.GetGamesResultsFromServers;
import com.mitario.baseapp.api.requests.ResponseOrError;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.main.test.TestNumbersFragment;
import com.mitario.baseapp.services.ResultsThreadUtil;
import com.mitario.baseapp.util.AdsUtil;
import com.mitario.baseapp.util.BuyUtil;
import com.mitario.baseapp.util.Constants;
import com.mitario.baseapp.util.DialogUtil;
import com.mitario.baseapp.util.FeaturesUtil;
import com.mitario.baseapp.util.Listeners;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Page window for one game's results; it implements DialogUtilActivity so buy and reward dialog
 * buttons report back through positiveActionDialogClick and negativeActionDialogClick, told apart
 * by dialog id.
 */
public class GamesListOneGameView extends CustomWindow implements DialogUtil.MyAlertDialogFragment.DialogUtilActivity {

    /**
     * Dialog ids matched in the two dialog callbacks to tell the buy dialog from the
     * rewarded-video dialog.
     */
    public static final int DIALOG_RES_GRAPH_BUY = 41124341;
    public static final int DIALOG_GRAPH_REWARDS = 41601129;
    private GameSettings gameSetting;
    /**
     * Rows shown in the list; chosen in the constructor and sorted in place in
     * configureForPageState before being handed to the adapter, whose contents the time spinner
     * and end-of-list callback then change.
     */
    private ArrayList<GamesResultsNY> gamesResultsFromDB;

    private ListView listOfGames;
    private Enum nextState;//which state to set when you click on an item from the list
    private Enum backState;//which window to load on back click (null when there is none)
    private Enum premiumBuyState;//which page to show when click buy sub
    private GameResultsListAdapter adapter;
    /**
     * Draw time picked in the spinner, or null for all times; passed as the filter to the graph
     * stats query, the end-of-list loads and the spinner reload.
     */
    private String timeStr;

    /**
     * Used by the checkbox listeners: while isPremiumOn is false, an untick is sent to the graph
     * only while the matching flag is still true, and each update sets the flag to the new checked
     * state.
     */
    private boolean updateChkMax = true;
    private boolean updateChkAvg = true;
    private boolean updateChkMin = true;

    private CheckBox chkBxMin;
    private CheckBox chkBxAvg;
    private CheckBox chkBxMax;
    private GraphResultsView graphResults;
    /**
     * Read once when the view is built, from the full unlock or the free trial, and re-read only
     * in showDialogReward; the checkbox listeners read it on every change.
     */
    private boolean isPremiumOn = BuyUtil.hasResultsGraphicEnabled() || BuyUtil.hasResultsGraphTryFree();
    /**
     * The single loaded rewarded video, null until RewardedAd.load succeeds and again after the
     * video is dismissed.
     */
    private RewardedAd rewardedAd;
    private LinearLayout graphContainer;

    public GamesListOneGameView(CustomFragment fragment, Enum backState, Enum nextState, Enum premiumBuyState, ArrayList<GamesResultsNY> listCurrentGames) {
        // A page with no back target shows the launcher icon, one with a back target shows a back
        // arrow.
        super(fragment, R.layout.game_results_list_layout, backState == null ? R.drawable.ic_launcher : R.drawable.ic_back);

        this.nextState = nextState;
        this.backState = backState;
        this.premiumBuyState = premiumBuyState;

        // The game comes from fragment state under GAME_SETTINGS and is read by the methods below.
        gameSetting = (GameSettings) fragment.getState("GAME_SETTINGS");

        Logs.logMsg("gameSet:" + gameSetting.toLogs());
        // Passed-in rows are kept; otherwise a missing or user-added game starts with an empty
        // list and any other game takes its rows from GamesListView.getResultsFromConfig.
        if (listCurrentGames != null && listCurrentGames.size() > 0) {
//          results were passed in, keep them
        } else if (gameSetting == null || gameSetting.isUsed()) {
            listCurrentGames = new ArrayList<>();
        } else {
            listCurrentGames = GamesListView.getResultsFromConfig(gameSetting);
        }

        gamesResultsFromDB = listCurrentGames;
    }

    @Override
    public String getActionBarTitle() {
        // With rows, the title is the first row's game name plus " - " and the country when one is
        // set, so name X and country Y give "X - Y"; an empty list falls back to the generic
        // results title.
        if (gamesResultsFromDB != null && gamesResultsFromDB.size() > 0) {
            String country = gameSetting != null && gameSetting.getCountry() != null ? " - " + gameSetting.getCountry() : "";
            return gamesResultsFromDB.get(0).getGame_name() + country;
        } else {
            return getString(R.string.game_results);
        }
    }

    @Override
    public boolean currentPageGoBack() {
        // Clears the selected game before leaving; returns true only when a back state exists and
        // the page was switched to it with a right shift.
        fragment.putState("GAME_SELECTED", null);
        if (backState != null) {
            fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
        }
        return backState != null;
    }

    @Override
    public void configureForPageState(ViewGroup rootView, LayoutInflater inflater, Resources resources) {

        // Stores -1 under GAME_SELECTED in preferences, apart from the fragment state cleared on
        // back.
        PrefUtils.saveToPrefsInt("GAME_SELECTED", -1);
        listOfGames = rootView.findViewById(R.id.games_listview);
        TextView jackpotTxt = rootView.findViewById(R.id.jackpot);
        Spinner timeSpinner = rootView.findViewById(R.id.time_sel);
        // The time filter is offered only for user-added games, and then only when the list is
        // empty or its first row carries a time; otherwise it is hidden and the first row is
        // logged.
        if (gameSetting.isUsed() && (gamesResultsFromDB == null || gamesResultsFromDB.size() <= 0 || !TextUtils.isEmpty(gamesResultsFromDB.get(0).getTime()))) {// don't show spinner for games without time
            timeSpinner.setVisibility(View.VISIBLE);
            setTimeSpin(timeSpinner);
        } else {
            Logs.logE("NO_TIME: " + (gamesResultsFromDB != null && gamesResultsFromDB.size() > 0 ? gamesResultsFromDB.get(0) : null));
            timeSpinner.setVisibility(View.GONE);
        }

        Button addGameBtn = rootView.findViewById(R.id.add_games_btn);
        graphContainer = rootView.findViewById(R.id.graph_container);
        graphResults = graphContainer.findViewById(R.id.graph);

        // The add button, shown only for games not yet added, asks for confirmation through
        // ResultsFragment.DIALOG_ASK_ADD_ID with the game id passed as a string parameter.
        addGameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtil.showDialog(fragment, ResultsFragment.DIALOG_ASK_ADD_ID, fragment.getString(R.string.add_game_btn), fragment.getString(R.string.add_game_msg), R.string.add, R.string.cancel, gameSetting.getGameId() + "");
            }
        });

        Logs.logMsg("isUsedByUser:" + gameSetting.isUsed());
        // The graph and its toggles exist only for added games; when the graph is locked a
        // rewarded video starts loading up front so it can be ready when the user asks for it.
        if (gameSetting.isUsed()) {

            if (!isPremiumOn) {
                loadRewardAd();
            }

            graphContainer.setVisibility(View.VISIBLE);

            chkBxAvg = graphContainer.findViewById(R.id.checkbox_avg);
            // Average starts ticked only when the stored choice is on and the graph is unlocked,
            // so a locked graph opens with it off.
            chkBxAvg.setChecked(PrefUtils.loadFromPrefsBoolean("GRAPHBXAVG", true) && isPremiumOn);
            chkBxAvg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    Logs.logMsg("chkBxAvg:" + isChecked);

                    // Locked: a tick opens the unlock dialog and is undone at once; the undo calls
                    // this listener again with false, which lands in the do-nothing branch, so
                    // neither the preference nor the graph changes.
                    if (!isPremiumOn) {
                        if (isChecked) {
                            showDialogReward();
                            chkBxAvg.setChecked(false); // to keep the state until the user watches the reward video to change the state
                        } else {
                            Logs.logMsg("don't do anything is not premium");
                        }
                    } else {
                        PrefUtils.saveToPrefsBoolean("GRAPHBXAVG", isChecked);

                        if (isPremiumOn || isChecked || updateChkAvg) {
                            Logs.logMsg("update graph: chkBxAvg:" + isChecked);
                            // The graph gets the new state together with the unlock flag, and
                            // updateChkAvg follows the box.
                            graphResults.setAvg(isChecked, isPremiumOn);
                            updateChkAvg = isChecked;
                        }

                        // With only the free trial active, each toggle shows the minutes left by
                        // integer division of milliseconds, e.g. 150000 ms left shows 2.
                        if (!BuyUtil.hasResultsGraphicEnabled())
                            Toast.makeText(fragment.getContext(), String.format(getString(R.string.time_left), BuyUtil.getResultsGraphTimeLeft() / 60000L), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            chkBxMax = graphContainer.findViewById(R.id.checkbox_max);
            // Maximum is not gated: it starts from the stored choice, default on, and every change
            // is saved.
            chkBxMax.setChecked(PrefUtils.loadFromPrefsBoolean("GRAPHBXMAX", true));
            chkBxMax.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    Logs.logMsg("chkBxMax:" + isChecked);

                    PrefUtils.saveToPrefsBoolean("GRAPHBXMAX", isChecked);

                    // While locked, an untick reaches the graph only if the last update turned the
                    // line on; for example a tick followed by an untick sends both, since
                    // updateChkMax is true after the tick.
                    if (isPremiumOn || isChecked || updateChkMax) {
                        Logs.logMsg("update graph: chkBxMax:" + isChecked);
                        graphResults.setMax(isChecked, isPremiumOn);
                        updateChkMax = isChecked;
                    }
                }
            });
            chkBxMin = graphContainer.findViewById(R.id.checkbox_min);
            // Minimum defaults to off and, like average, starts off whenever the graph is locked.
            chkBxMin.setChecked(PrefUtils.loadFromPrefsBoolean("GRAPHBXMIN", false) && isPremiumOn);
            chkBxMin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    Logs.logMsg("chkBxMin:" + isChecked);

                    // Same locked handling as the average box: the tick becomes a dialog and is
                    // reverted without saving.
                    if (!isPremiumOn) {
                        if (isChecked) {
                            showDialogReward();
                            chkBxMin.setChecked(false); // to keep the state until the user watches the reward video to change the state
                        } else {
                            Logs.logMsg("don't do anything is not premium");
                        }
                    } else {
                        PrefUtils.saveToPrefsBoolean("GRAPHBXMIN", isChecked);

                        if (isPremiumOn || isChecked || updateChkMin) {
                            Logs.logMsg("update graph: chkBxMin:" + isChecked);
                            graphResults.setMin(isChecked, isPremiumOn);
                            updateChkMin = isChecked;
                        }

                        if (!BuyUtil.hasResultsGraphicEnabled())
                            Toast.makeText(fragment.getContext(), String.format(getString(R.string.time_left), BuyUtil.getResultsGraphTimeLeft() / 60000L), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // The graph gets the starting box states before its data, which is all official
            // results for the game under the current time filter.
            graphResults.setChecks(chkBxMin.isChecked(), chkBxAvg.isChecked(), chkBxMax.isChecked());
            ArrayList<GamesResultsNY> officialResultsForStats = DbOpenHelper.getGamesResults(gameSetting.getGameId(), "officialResults", 0, false, 0, timeStr);

            graphResults.setGamesDetails(gameSetting, officialResultsForStats);
        } else {
            graphContainer.setVisibility(View.GONE);
        }
        // Added games hide the add button, other games show it.
        addGameBtn.setVisibility(gameSetting.isUsed() ? View.GONE : View.VISIBLE);

        // Shown for games with a jackpot, and in debug builds also for games without one, where
        // the text reads " NOT SET".
        if ((gameSetting != null && gameSetting.hasJackpot()) || MainApplication.isDebug()) {
            if (jackpotTxt != null) {
                jackpotTxt.setVisibility(View.VISIBLE);
                jackpotTxt.setText(String.format(getString(R.string.jackpot_is), gameSetting != null && gameSetting.hasJackpot() ? gameSetting.getJackPot() : " NOT SET"));
            }
        } else {
            if (jackpotTxt != null) {
                jackpotTxt.setVisibility(View.GONE);
            }
        }

        rootView.findViewById(R.id.shadow).setVisibility(View.GONE);
        rootView.findViewById(R.id.filter_container).setVisibility(View.GONE);

        GameResultsListAdapter.OnEndOfListListener listenerToLoadExtraGames = getEndListListener();

        // Sorts newest first: o2 and o1 are swapped so a later draw date ranks earlier. Results
        // with no draw date go after all dated ones, keeping their order among themselves.
        Collections.sort(gamesResultsFromDB, new Comparator() {
            public int compare(Object o1, Object o2) {
                Long drawDate1 = ((GamesResultsNY) o2).getDrawDateLong();
                Long drawDate2 = ((GamesResultsNY) o1).getDrawDateLong();
                if (drawDate1 == null || drawDate2 == null)
                    return drawDate1 == null ? (drawDate2 == null ? 0 : -1) : 1;
                // Example: rows dated 100 and 200 compare as 200 against 100, so the row dated 200
                // comes first.
                return drawDate1.compareTo(drawDate2);
            }
        });
        // The adapter gets the sorted rows, the state to open when a row is tapped and the
        // listener that loads more rows and reports the visible range.
        adapter = new GameResultsListAdapter(fragment, gamesResultsFromDB, nextState, false, false, listenerToLoadExtraGames);
        listOfGames.setAdapter(adapter);

        // Automatic background update for added games, run only when the time stored under UPDATED
        // plus the game's extra data is over 30 minutes (1800000 ms) old and fewer than
        // Constants.LIST_SIZE rows are shown; the reply stamps the time and refreshes the current
        // state.
        if (PrefUtils.loadFromPrefsLong("UPDATED" + gameSetting.getExtraData(), 0L) < (System.currentTimeMillis() - 1800000L) && gameSetting.isUsed() && gamesResultsFromDB.size() < Constants.LIST_SIZE) {
            ResultsThreadUtil.updateGame(gameSetting, false, new Listeners.OnDataReceived() {
                @Override
                public void onInfoUpdated(ResponseOrError<?> responseOrError) {
                    PrefUtils.saveToPrefsLong("UPDATED" + gameSetting.getExtraData(), System.currentTimeMillis());
                    fragment.refreshCurrentState();
                }
            });
        }
    }

    @Override
    public void configureForPageStateAfterActionBarUpdated(ViewGroup rootView, LayoutInflater inflater, Resources resources) {
        super.configureForPageStateAfterActionBarUpdated(rootView, inflater, resources);
        // The graph is redrawn after the superclass finishes its action bar step.
        graphResults.updateView();
    }

    /**
     * Callbacks from the adapter: addResults appends database rows at the end of the list, and
     * minMaxIds tells the graph which rows are on screen.
     */
    private GameResultsListAdapter.OnEndOfListListener getEndListListener() {
        return new GameResultsListAdapter.OnEndOfListListener() {
            @Override
            public void addResults(GamesResultsNY gamesResultsNY) {
                // Loads up to Constants.LIST_SIZE official rows for the item's settings id,
                // passing the item's game id and the current time filter.
                ArrayList<GamesResultsNY> results = DbOpenHelper.getGamesResults(gamesResultsNY.getSettingsId(), "officialResults", gamesResultsNY.getGame_id(), false, Constants.LIST_SIZE, timeStr);
                // Newest first like the main sort, but here any pair with a missing date compares
                // equal.
                Collections.sort(results, new Comparator() {
                    public int compare(Object o1, Object o2) {
                        Long drawDate1 = ((GamesResultsNY) o2).getDrawDateLong();
                        Long drawDate2 = ((GamesResultsNY) o1).getDrawDateLong();
                        return drawDate1 != null && drawDate2 != null ? drawDate1.compareTo(drawDate2) : 0;
                    }
                });
                // The count is taken before appending, so each fetched row is compared by equals
                // only with rows present before this call, and rows not found go to the end.
                int maxCount = adapter.getCount();
                boolean foundTheItem;
                for (GamesResultsNY itemFromList : results) {
                    foundTheItem = false;
                    for (int count = 0; count < maxCount; count++) {
                        if (itemFromList.equals(adapter.getItem(count))) {
                            foundTheItem = true;
                            break;
                        }
                    }
                    if (!foundTheItem) {
                        adapter.insert(itemFromList, adapter.getCount());
                    }
                }
            }

            @Override
            public void minMaxIds(int childCount, int firstItemId) {
                // Only the first visible position picks the row sent to the graph.
                int indexFirst = listOfGames.getFirstVisiblePosition();

                int indexLast = listOfGames.getLastVisiblePosition();
                // The last index is only logged; when outside 0 to childCount-1 it becomes the
                // last child index, e.g. 25 with 8 children becomes 7, or 0 with no children.
                if (indexLast < 0 || indexLast >= listOfGames.getChildCount())
                    indexLast = listOfGames.getChildCount() < 1 ? 0 : listOfGames.getChildCount() - 1;
                Logs.logMsg("idGameFirst: " + indexFirst + "idGameLast: " + indexLast);
                GamesResultsNY gamesResultsNY = null;
                // With children on screen, the row at the first visible position and the smaller
                // of the on-screen child count and the reported childCount go to the graph as the
                // selected range.
                if (listOfGames.getChildCount() > 0)
                    gamesResultsNY = (GamesResultsNY) listOfGames.getItemAtPosition(indexFirst);
                if (gamesResultsNY != null && gamesResultsNY.getGame_id() != null && graphResults != null) {
                    graphResults.setIdsSelected(Math.min(listOfGames.getChildCount(), childCount), gamesResultsNY.getGame_id());
                }
            }
        };
    }

    private void setTimeSpin(Spinner spinTimes) {
        // Entry 0 is the all-times label, followed by the times DbOpenHelper returns for this
        // game; the listener relies on that position to clear the filter.
        ArrayList<String> items = new ArrayList<>();
        items.add(getString(R.string.all_times));
        items.addAll(DbOpenHelper.getTimeForGameFromDB(gameSetting));
        // Creating adapter for spinner
        SpinnerListStrAdapter dataAdapter = new SpinnerListStrAdapter(fragment.getActivityOnScreen(), items);

        // Drop down layout style
        dataAdapter.setDropDownViewResource(R.layout.simple_spinner_item);

        // attaching data adapter to spinner
        spinTimes.setAdapter(dataAdapter);

        spinTimes.setOnItemSelectedListener(new myOnTimeItemSelectedListener(fragment.getActivityOnScreen(), dataAdapter));
    }

    /**
     * This class is used for spinner time selection adapter
     */
    public class myOnTimeItemSelectedListener implements AdapterView.OnItemSelectedListener {
        Activity mLocalContext;
        ArrayAdapter<String> mLocalAdapter;

        public myOnTimeItemSelectedListener(Activity context, ArrayAdapter<String> adapter) {
            mLocalContext = context;
            mLocalAdapter = adapter;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the all-times label and maps to a null filter; any other entry's text
            // becomes timeStr.
            timeStr = (String) parent.getItemAtPosition(position);
            if (position < 1)
                timeStr = null;

            Logs.pushClickedEvents("SELECT_TIME_OFFICIAL", gameSetting.getGameName() + "_" + gameSetting.getGameKey() + "_cnt_" + timeStr, "cnt_" + timeStr, "cnt_" + timeStr + "_p:" + position);

            // Reloads every official row for the chosen time, replaces the adapter contents, feeds
            // the same rows to the graph, then asks AdsUtil for an interstitial.
            ArrayList<GamesResultsNY> results = DbOpenHelper.getGamesResults(gameSetting.getGameId(), "officialResults", 0, false, 0, timeStr);

            adapter.clear();
            adapter.addAll(results);
            adapter.notifyDataSetChanged();
            graphResults.setGamesDetails(gameSetting, results);

            AdsUtil.showInterstitial(fragment.getActivityOnScreen(), TestNumbersFragment.PageState.TEST_ADD_GEN.name());
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Refresh is offered only for added games.
        if (gameSetting.isUsed()) {
            inflater.inflate(R.menu.menu_refresh, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.refresh_id) {
            // Asks Firebase Remote Config to fetch with a 300 second minimum interval; the result
            // is not awaited here.
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            remoteConfig.fetch(300L);

            PrefUtils.saveToPrefsLong("time" + gameSetting.getExtraData(), System.currentTimeMillis() - (3600L * 1000L)); // mark the last reload as 60 min old to force a refresh
            long timeLastReload = PrefUtils.loadFromPrefsLong("time" + gameSetting.getExtraData(), 0L);
            // The update runs when the stored reload time is over three minutes (180000 ms) old;
            // otherwise a toast says the results are already updated.
            if (System.currentTimeMillis() - timeLastReload > 180000L) {
                // Passes true here, where the automatic update in configureForPageState passes
                // false.
                ResultsThreadUtil.updateGame(gameSetting, true, new Listeners.OnDataReceived() {
                    @Override
                    public void onInfoUpdated(ResponseOrError<?> responseOrError) {
                        // Deleted games are checked, and the page refreshed, only when the list
                        // has rows. With an empty list the page is refreshed directly.
                        if (gamesResultsFromDB.size() > 0) {
                            new GetGamesResultsFromServers().checkDeletedGames(new Listeners.OnDataReceived() {
                                @Override
                                public void onInfoUpdated(ResponseOrError<?> responseOrError) {
                                    fragment.refreshCurrentState();
                                }
                            });
                        } else {
                            Logs.logE("selectedGameSettings is null");
                            fragment.refreshCurrentState();
                        }
                    }
                });
            } else {
                Toast.makeText(fragment.getContext(), R.string.results_updated_msg, Toast.LENGTH_SHORT).show();
            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts a rewarded load, re-reads the unlock state into isPremiumOn for the checkbox
     * listeners, then shows the buy dialog with buy, free reward and cancel buttons.
     */
    private void showDialogReward() {
        loadRewardAd();
        isPremiumOn = BuyUtil.hasResultsGraphicEnabled() || BuyUtil.hasResultsGraphTryFree();
        DialogUtil.showDialog(fragment, DIALOG_RES_GRAPH_BUY, getString(R.string.premium_feature), getString(R.string.res_graph_dialog_msg) + "\n" + getString(R.string.you_can_buy_later), R.string.buy, R.string.free_reward, R.string.cancel);
    }

    @Override
    public void positiveActionDialogClick(int id, String... params) {
        // Buy: with any offer available the premium purchase page slides in from the bottom;
        // otherwise the graph item is bought directly and a deal is created for RESULTS_GRAPH.
        if (id == DIALOG_RES_GRAPH_BUY) {
            if (FeaturesUtil.isAnyOfferAvailable()) {
                Logs.pushClickedEvents("RESULTS", "FEATURE", "Click_DLG_RES_GRF", "POS_DLG_RES_GRF_BUY");
                fragment.configurePage(premiumBuyState, MyFragment.ShiftStyle.SHIFT_FROM_BOTTOM);
            } else {
                BuyUtil.buyItem(fragment.getActivityOnScreen(), getString(R.string.sku_res_graf));
                BuyUtil.createDeal("RESULTS_GRAPH");
            }
        } else if (id == DIALOG_GRAPH_REWARDS) {
            // Reward dialog accepted: plays the video if one is loaded, or starts a load so a
            // later tap can play it.
            BuyUtil.createDeal("RESULTS_GRAPH");
            if (rewardedAd != null) {
                Logs.pushClickedEvents("REWARDS", "FEATURE", "Click_DLG_RES_GRF", "POS_DLG_RES_GRF_REWARDS");
                showRewardAds();
            } else {
                Logs.pushClickedEvents("REWARDS", "FEATURE", "NOT_LOADED_RES_GRF", "RES_GRF_NOT_LOAD");
                loadRewardAd();
            }
        }
    }

    @Override
    public void negativeActionDialogClick(int id, String... params) {
        // From the buy dialog this opens the reward dialog, but only when
        // MainApplication.isNetworkAvailable() returns an empty or null string; from the reward
        // dialog it creates a deal and logs the cancel.
        if (id == DIALOG_RES_GRAPH_BUY) {
            if (TextUtils.isEmpty(MainApplication.isNetworkAvailable())) {
                loadRewardAd();
                DialogUtil.showDialog(fragment, DIALOG_GRAPH_REWARDS, getString(R.string.free_reward), getString(R.string.free_reward_msg_stats_grf), R.string.reward_watch, R.string.cancel);
                Logs.pushClickedEvents("RESULTS", "REWARDS", "GRAPH_RES_DIALOG", "NG_DLG_RES_GRF");
            }
        } else if (id == DIALOG_GRAPH_REWARDS) {
            BuyUtil.createDeal("RESULTS_GRAPH");
            Logs.pushClickedEvents("RESULTS", "REWARDS", "Cancel_RES_DIALOG", "NG_DLG_RES_GRF_REWARDS");
        }
    }

    private void loadRewardAd() {
        // The flag lives in preferences, so it outlasts this view; it is set before a load starts
        // and cleared on success or failure, and while it is set no new load begins.
        boolean isStartLoad_R = PrefUtils.loadFromPrefsBoolean("START_LOAD_R_NEW_R", false); // hack to not start a new loading if it is one on-going new R
        Logs.logMsg("isStartLoad_R:" + isStartLoad_R);
        // Nothing loads while the full unlock or the free trial is active.
        if (!BuyUtil.hasResultsGraphicEnabled() && !BuyUtil.hasResultsGraphTryFree() && !isStartLoad_R)
        {
            Logs.logMsg("is NOT premium RESULTS GRAPH so load reward Ads.");
            // With an ad already held, only the promo banner is shown again.
            if (rewardedAd == null) {
                Logs.logMsg("RWDS RESULTS GRAPH is NOT loaded. LOADING now!");
                PrefUtils.saveToPrefsBoolean("START_LOAD_R_NEW_R", true);
                AdRequest adRequest = new AdRequest.Builder().build();
                FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        Logs.logMsg("onAdShowedFullScreenContent. Send Analytics");
                    }

                    // After a dismissed video the ad is spent: the field is cleared, the time is
                    // stored under AdsClick and the next load is started.
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Logs.logMsg("onAdDismissedFullScreenContent. Send Analytics");
                        rewardedAd = null;
                        PrefUtils.saveToPrefsLong("AdsClick", System.currentTimeMillis());
                        loadRewardAd();
                    }
                };
                // On success the banner is shown, the ad kept, the loading flag cleared and the
                // dismiss callback attached.
                RewardedAd.load(fragment.getContext(), fragment.getString(R.string.ad_reward_res_graf), adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        setRewardsBannerGraphStats();
                        GamesListOneGameView.this.rewardedAd = rewardedAd;
                        PrefUtils.saveToPrefsBoolean("START_LOAD_R_NEW_R", false);
                        GamesListOneGameView.this.rewardedAd.setFullScreenContentCallback(fullScreenContentCallback);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // On failure the flag is cleared so a later call can try again, and the
                        // error code and message are logged.
                        Logs.logE("Error loading rewards RES GRAPH." + loadAdError.getMessage());
                        Logs.pushClickedEvents("REWARDS", "Error", "NOT_LOADED_RES_GRF", "NOT_LOAD_E:" + loadAdError.getCode() + loadAdError.getMessage());
                        PrefUtils.saveToPrefsBoolean("START_LOAD_R_NEW_R", false);
                        super.onAdFailedToLoad(loadAdError);

                    }
                });
            } else {//when ads are loaded goes here
                Logs.logMsg("RWDS RESULTS GRAPH is loaded");
                setRewardsBannerGraphStats();
            }
        } else {
            Logs.logMsg("It IS premium RESULTS GRAPH so NO reward Ads.");
        }
    }

    //    show the rewarded video for the results graph
    private void showRewardAds() {
        // With no ad loaded, the tap is logged and a load is triggered instead.
        if (rewardedAd != null) {
            PrefUtils.saveToPrefsLong("AdsClick", System.currentTimeMillis());
            // A reward stores an unlock expiry under RESULTS_GRAPH at now plus one minute per
            // reward unit, e.g. an amount of 30 gives now plus 1800000 ms, then shows a toast and
            // logs the time left.
            rewardedAd.show(fragment.getActivity(), new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    // Handle the reward.
                    PrefUtils.saveToPrefsLong("RESULTS_GRAPH", (System.currentTimeMillis() + (60000L * rewardItem.getAmount())));
                    String message = getString(R.string.reward_received_res_grf);
                    Toast.makeText(fragment.getContext(), message, Toast.LENGTH_SHORT).show();
                    Logs.logMsg(message);
                    // send analytics
                    Logs.pushClickedEvents("REWARDS", "RESULTS_GRAPH", "RES_GRF:" + rewardItem.getAmount(), "RWD_PRVD_TM_LFT:" + TimeUtil.getTimeFromMilsec(BuyUtil.getResultsGraphTimeLeft()));
                }
            });
            Logs.logMsg("!!!!!!!!!!!! REWARD VIDEO STATS GRAPH is SHOWN ****");
        } else {
            Logs.pushClickedEvents("REWARDS", "RESULTS_GRAPH", "NOT_LD_RES_GRF", "RES_GRF_NOT_LOAD");
            loadRewardAd(); // hack to load if we have an error
        }
    }

    public void setRewardsBannerGraphStats() {
        // Builds the free-reward promo in the fragment's offers container, unless the dismiss
        // stamp under ADS_DISMISS_MS_RESULTS_GRAPH still lies in the future.
        LinearLayout parentContainer = fragment.getView().findViewById(R.id.offers_container);
        String title = fragment.getResources().getString(R.string.free_reward);
        String txt = fragment.getResources().getString(R.string.free_reward_msg_stats_avg);
        long userCancelClick = PrefUtils.loadFromPrefsLong("ADS_DISMISS_MS_RESULTS_GRAPH", 0L);
        if (userCancelClick != 0L && userCancelClick > System.currentTimeMillis()) {
            Logs.logE("USER dismissed the reward Stats Graph." + TimeUtil.getTimeFromMilsec(System.currentTimeMillis() - userCancelClick));
        } else if (title != null && title.length() > 0 && txt != null && txt.length() > 0) {
            RelativeLayout yourCustomView = (RelativeLayout) LayoutInflater
                    .from(fragment.getActivityOnScreen())
                    .inflate(R.layout.promote_layout, null);
            final TextView ttl = yourCustomView.findViewById(R.id.promote_ttl);
            final TextView msg = yourCustomView.findViewById(R.id.promote_msg);
            ttl.setText(title);
            msg.setText(txt);

            ImageView icon = yourCustomView.findViewById(R.id.icon_promote);
            icon.setBackground(fragment.getResources().getDrawable(R.drawable.ic_ads));
            ColorMatrix matrix = new ColorMatrix();
            // Saturation 0 draws the ad icon in greyscale.
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            icon.setColorFilter(filter);

            View close = yourCustomView.findViewById(R.id.close_promote);
            close.setVisibility(View.VISIBLE);
            // Closing empties the container and hides the banner for one minute (60000 ms).
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    parentContainer.removeAllViews();
//                            User has canceled the rewards, do not show it again for 1 minute
                    PrefUtils.saveToPrefsLong("ADS_DISMISS_MS_RESULTS_GRAPH", (System.currentTimeMillis() + 1000 * 60 * 1));
                }
            });
            close.setVisibility(View.VISIBLE);
            // Tapping the banner also starts the one-minute pause, then plays the video.
            yourCustomView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Logs.pushClickedEvents("REWARDS", "Click_RESULTS_GRAPH", fragment.getInitialSelectedWindow().name(), "view_item");
                    PrefUtils.saveToPrefsLong("ADS_DISMISS_MS_RESULTS_GRAPH", (System.currentTimeMillis() + 1000 * 60 * 1));
                    showRewardAds();
                }
            });
            // Emptying the container first keeps repeated calls from stacking banners.
            parentContainer.removeAllViews();
            parentContainer.addView(yourCustomView);
        }
    }
}
