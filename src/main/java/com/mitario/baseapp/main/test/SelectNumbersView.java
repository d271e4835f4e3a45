/*
 * Shows the saved tests, lets the user pick one and one of its game's official results, and
 * compares that result with the test's generated draws. Picking a test in the first spinner loads
 * that game's official results into the second spinner. Picking a result draws its balls and
 * starts a worker thread. The worker sorts the generated draws and builds report rows. Back on the
 * UI thread, the draws list and the report table are filled. The fields spinnerPosition,
 * selectedGameSettings and reportStats carry this state between the listeners, the worker and the
 * delete dialog.
 */
package com.mitario.baseapp.main.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mitario.baseapp.R;
import com.mitario.baseapp.adapters.BallsLayout;
import com.mitario.baseapp.adapters.TestCompareAdapter;
import com.mitario.baseapp.adapters.TestResultsSpinListAdapter;
import com.mitario.baseapp.adapters.TestSpinListAdapter;
import com.mitario.baseapp.api.Ball;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.TestDraw;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.AdsUtil;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.TextUtil;
import com.mitario.baseapp.util.UtilityFn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectNumbersView extends CustomWindow {
    public enum SortMode {TIMES_ASC, TIMES_DESC, TYPE_ASC, TYPE_DESC}

    private BallsLayout officialBallsLayout;
    private TextView gameStats;
    private Spinner spinnerResults;
    private TextView reportTV;
    private Spinner gameWithUpdateSpinner;
    private ViewGroup pageView;
    private ListView listOfTestsGenerated;
    private TestCompareAdapter adapter;
    /**
     * Order of the report table; kept on this object, so a reconfigured page keeps the last header
     * the user tapped.
     */
    private SortMode sortMode;
    /**
     * Report rows from the last finished comparison; null until one finishes, which
     * updateReportTable treats as a signal to leave the page.
     */
    private ArrayList<Ball> reportStats;
    private LinearLayout containerTable;
    /**
     * Page state opened by the add menu item and whenever no test is left to show.
     */
    private Enum nextState;
    private View blockAllTouches;
    /**
     * Index of the selected test in gameWithUpdateSpinner; the result listener and the delete
     * dialog read the test at this index.
     */
    private int spinnerPosition;
    /**
     * Settings of the selected test's game; read later by the result listener and by sortList for
     * the sum option.
     */
    private GameSettings selectedGameSettings;

    public SelectNumbersView(CustomFragment fragment, Enum nextState) {
        super(fragment, R.layout.test_show_list_layout, R.drawable.ic_launcher);
        this.nextState = nextState;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.bulk);
    }

    @Override
    public void configureForPageState(final ViewGroup pageView, LayoutInflater inflater, Resources resources) {
        this.pageView = pageView;
        pageView.findViewById(R.id.button_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               deleteOneTest(pageView);
            }
        });
        blockAllTouches = pageView.findViewById(R.id.block_all_touches_layout);
        listOfTestsGenerated = (ListView) pageView.findViewById(R.id.games_listview);

        officialBallsLayout = (BallsLayout) pageView.findViewById(R.id.balls_container);
        gameStats = (TextView) pageView.findViewById(R.id.official_game_stats);

        ArrayList<TestDraw> allTestsFromDB = DbOpenHelper.getAllTestsFromDB();
        gameWithUpdateSpinner = (Spinner) pageView.findViewById(R.id.games_to_choose);
        spinnerResults = (Spinner) pageView.findViewById(R.id.spinner_results);
        reportTV = (TextView) pageView.findViewById(R.id.report_textview);
        containerTable = (LinearLayout) pageView.findViewById(R.id.data_container);

        // Gives the results spinner an empty adapter and listener first, so it is usable before
        // any test selection loads real results.
        setSpinnerResults(spinnerResults, pageView, new ArrayList<GamesResultsNY>());

        // Restores the last test index, 0 by default; it is only used to look up settings when it
        // is inside the list.
        spinnerPosition = PrefUtils.loadFromPrefsInt("TEST_ID", 0);
        this.setSpinnerTests(gameWithUpdateSpinner, pageView, allTestsFromDB);
        // The spinner's selection callback then loads that test's results, which in turn triggers
        // the comparison.
        gameWithUpdateSpinner.setSelection(spinnerPosition);

        // Guards the lookup: with 2 saved tests and a stored index of 5 the settings are left
        // unchanged.
        if (spinnerPosition < allTestsFromDB.size()) {
            selectedGameSettings = MainApplication.getGameSettings(((TestDraw) gameWithUpdateSpinner.getItemAtPosition(spinnerPosition)).getSettingId());
        }

        // The report and list icons swap which container is visible, and each icon hides itself
        // while its own view is shown.
        pageView.findViewById(R.id.img_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageView.findViewById(R.id.img_list).setVisibility(View.VISIBLE);
                pageView.findViewById(R.id.container_report).setVisibility(View.VISIBLE);
                pageView.findViewById(R.id.img_report).setVisibility(View.GONE);
                pageView.findViewById(R.id.container_list).setVisibility(View.GONE);
            }
        });

        pageView.findViewById(R.id.img_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageView.findViewById(R.id.img_report).setVisibility(View.VISIBLE);
                pageView.findViewById(R.id.container_list).setVisibility(View.VISIBLE);
                pageView.findViewById(R.id.img_list).setVisibility(View.GONE);
                pageView.findViewById(R.id.container_report).setVisibility(View.GONE);
            }
        });

        final LinearLayout timesContainer = (LinearLayout) pageView.findViewById(R.id.header_times_container);
        final LinearLayout typeContainer = (LinearLayout) pageView.findViewById(R.id.header_types_container);

        final TextView arrowTimes = (TextView) timesContainer.findViewById(R.id.times_arrow);
        final TextView arrowType = (TextView) typeContainer.findViewById(R.id.type_arrow);
        // TYPE_ASC is the starting order when no header has been tapped yet.
        if (sortMode == null) sortMode = SortMode.TYPE_ASC;

        if (sortMode.equals(SortMode.TIMES_ASC) || sortMode.equals(SortMode.TIMES_DESC)) {
            arrowTimes.setVisibility(View.VISIBLE);
            arrowType.setVisibility(View.GONE);
            arrowTimes.setText(sortMode.equals(SortMode.TIMES_ASC) ? fragment.getString(R.string.arrow_up) : fragment.getString(R.string.arrow_down));
        }
        if (sortMode.equals(SortMode.TYPE_ASC) || sortMode.equals(SortMode.TYPE_DESC)) {
            arrowType.setVisibility(View.VISIBLE);
            arrowType.setText(sortMode.equals(SortMode.TYPE_ASC) ? fragment.getString(R.string.arrow_up) : fragment.getString(R.string.arrow_down));
        }

        timesContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the active column flips its direction; tapping the other column starts
                // it at ASC. For example, TIMES_ASC becomes TIMES_DESC, and TYPE_DESC becomes
                // TIMES_ASC.
                sortMode = sortMode.equals(SortMode.TIMES_ASC) ? SortMode.TIMES_DESC : SortMode.TIMES_ASC;
                arrowTimes.setVisibility(View.VISIBLE);
                arrowType.setVisibility(View.GONE);
                arrowTimes.setText(sortMode.equals(SortMode.TIMES_ASC) ? fragment.getString(R.string.arrow_up) : fragment.getString(R.string.arrow_down));
                updateReportTable();
            }
        });
        typeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortMode = sortMode.equals(SortMode.TYPE_ASC) ? SortMode.TYPE_DESC : SortMode.TYPE_ASC;
                arrowType.setVisibility(View.VISIBLE);
                arrowTimes.setVisibility(View.GONE);
                arrowType.setText(sortMode.equals(SortMode.TYPE_ASC) ? fragment.getString(R.string.arrow_up) : fragment.getString(R.string.arrow_down));
                updateReportTable();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_add, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (R.id.add_id == item.getItemId()) {
            // Clears the saved TESTS_SAVED state before sliding to the add page, so that page
            // starts empty.
            fragment.putState("TESTS_SAVED", null);
            fragment.configurePage(nextState, MyFragment.ShiftStyle.SHIFT_LEFT);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean currentPageGoBack() {
        return false;
    }

    // Listener for the tests spinner: loads the official results of the selected test's game
    public class myOnItemTestSelectedListener implements AdapterView.OnItemSelectedListener {
        ArrayAdapter<TestDraw> mLocalAdapter;
        Activity mLocalContext;
        ViewGroup pageView;

        public myOnItemTestSelectedListener(Activity ctx, ViewGroup pageView, ArrayAdapter<TestDraw> adapter) {
            mLocalContext = ctx;
            mLocalAdapter = adapter;
            this.pageView = pageView;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Replacing the results adapter here drops any earlier result selection.
            TestDraw wantedPosition = (TestDraw) parent.getItemAtPosition(position);
            spinnerPosition = position;
            selectedGameSettings = MainApplication.getGameSettings(wantedPosition.getSettingId());
            ArrayList<GamesResultsNY> gamesResArrayList = DbOpenHelper.getGamesResults(selectedGameSettings.getGameId(), "officialResults", 0, false, 0, null);
            setSpinnerResults(spinnerResults, pageView, gamesResArrayList);
            if (spinnerResults.getCount() > 0) {
                spinnerResults.setSelection(0);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    // Listener for the results spinner: compares the selected result with the generated tests
    public class myOnItemResultSelectedListener implements AdapterView.OnItemSelectedListener {
        ArrayAdapter<GamesResultsNY> mLocalAdapter;
        Activity mLocalContext;
        ViewGroup pageView;

        public myOnItemResultSelectedListener(Activity ctx, ViewGroup pageView, ArrayAdapter<GamesResultsNY> adapter) {
            mLocalContext = ctx;
            mLocalAdapter = adapter;
            this.pageView = pageView;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            AdsUtil.showInterstitial(fragment.getActivityOnScreen(), TestNumbersFragment.PageState.TEST_NUM_SHOW.name());
            GamesResultsNY wantedPosition = (GamesResultsNY) parent.getItemAtPosition(position);
            officialBallsLayout.setVisibility(View.VISIBLE);
            officialBallsLayout.removeAllViews();
            officialBallsLayout.ballsList(fragment.getActivityOnScreen(), wantedPosition, false, false, null);
            gameStats.setVisibility(View.VISIBLE);
            // Needs selectedGameSettings, which the test listener or configureForPageState must
            // already have set.
            gameStats.setText(TextUtil.getStatsText(wantedPosition, selectedGameSettings.hasSumShow()));

            final GamesResultsNY itemCompare = wantedPosition;
            final List<GamesResultsNY> gameResults = DbOpenHelper.getAllTestGeneratedFromDB(((TestDraw) gameWithUpdateSpinner.getItemAtPosition(spinnerPosition)));
            runThreadToSortData(gameResults, itemCompare);
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    /**
     * Builds a fresh adapter and listener on each call, so callers can pass a reloaded list after
     * a delete.
     */
    public void setSpinnerTests(Spinner gameSettingsSpinner, ViewGroup pageView, ArrayList<TestDraw> gamesArrayList) {
        // popola il box con tutti i set salvati
        TestSpinListAdapter gameSettingsAdapter = new TestSpinListAdapter(fragment.getActivityOnScreen(), gamesArrayList, true);
        gameSettingsAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        gameSettingsSpinner.setAdapter(gameSettingsAdapter);
        gameSettingsSpinner.setOnItemSelectedListener(new myOnItemTestSelectedListener(fragment.getActivityOnScreen(), pageView, gameSettingsAdapter));
    }

    /**
     * Like setSpinnerTests, but for the official results; each call replaces the adapter, and the
     * new listener compares on selection.
     */
    public void setSpinnerResults(Spinner spinnerResults, ViewGroup pageView, ArrayList<GamesResultsNY> gamesResultsList) {
        TestResultsSpinListAdapter gameResultAdapter = new TestResultsSpinListAdapter(fragment.getActivityOnScreen(), gamesResultsList, true);
        gameResultAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        spinnerResults.setAdapter(gameResultAdapter);
        spinnerResults.setOnItemSelectedListener(new myOnItemResultSelectedListener(fragment.getActivityOnScreen(), pageView, gameResultAdapter));
    }

    /**
     * Runs on the worker thread started by runThreadToSortData. It reorders gameResults in place,
     * so the caller's list and the adapter built from it see the sorted order. It replaces
     * reportStats with a fresh list once built, as comparisons may run side by side.
     */
    private void sortList(List<GamesResultsNY> gameResults, final GamesResultsNY itemCompare) {
        // most matching balls first
        Collections.sort(gameResults, new Comparator<GamesResultsNY>() {

            @Override
            public int compare(GamesResultsNY beer1, GamesResultsNY beer2) {
                // Compares the second draw's count against the first's, so higher match counts
                // come first: counts 2 and 4 order the 4 before the 2.
                return Integer.valueOf(beer2.getMatchingBalls(itemCompare)).compareTo(Integer.valueOf(beer1.getMatchingBalls(itemCompare)));
            }
        });

        // one report row per match type, ballId holds the count
        ArrayList<Ball> reportStats = new ArrayList<Ball>();
        int sumMatched = 0;
        for (GamesResultsNY comparedItem : gameResults) {
            // Draws with no match are left out of both the type rows and the sum count.
            if (comparedItem.getMatch() != null) {
                String matchingBalls = TextUtil.getMatchingText(comparedItem.getMatch());
                // Groups rows by their matching text: three draws whose text is equal give one row
                // whose ballId is 3.
                int idx = containsItemReport(reportStats, matchingBalls);
                if (idx >= 0) {
                    reportStats.get(idx).setBallId(reportStats.get(idx).getBallId() + 1);
                } else {
                    Ball newRow = new Ball();
                    newRow.setNumber(matchingBalls);
                    newRow.setBallId(1);
                    // These two values become the sort keys of the report table; color breaks ties
                    // on groupId.
                    newRow.setColor(comparedItem.getMatchingBalls(null));
                    newRow.setGroupId(comparedItem.getMatchingBall(null));
                    newRow.setSelected(false);
                    reportStats.add(newRow);
                }
                // Counts only matched draws whose sum equals the official result's sum.
                if (selectedGameSettings.hasSumShow() && comparedItem.getSum().equals(itemCompare.getSum())) {
                    sumMatched++;
                }
            }
        }

        if (selectedGameSettings.hasSumShow()) {
            Ball sum = new Ball();
            sum.setNumber(getString(R.string.sum_balls) + ": " + itemCompare.getSum());
            sum.setBallId(sumMatched);
            // Marked selected so it stands apart from the match rows built above.
            sum.setSelected(true);
            reportStats.add(sum);
        }
        this.reportStats = reportStats;
    }

    /**
     * Shows the overlay that blocks touches and runs sortList on a new thread. Then, on the UI
     * thread, it hides the overlay and builds the adapter from the list that is now sorted. The
     * report rows are only read after sortList has stored them.
     */
    private void runThreadToSortData(final List<GamesResultsNY> gameResults, final GamesResultsNY itemCompare) {
        if (blockAllTouches != null) {
            blockAllTouches.setVisibility(View.VISIBLE);
            blockAllTouches.bringToFront();
            TextView progressTextView = (TextView) blockAllTouches.findViewById(R.id.progress_bar_text);
            UtilityFn.setText(progressTextView, getString(R.string.sorting));
        }
        new Thread(new Runnable() {
            public void run() {
                sortList(gameResults, itemCompare);

                fragment.getActivityOnScreen().runOnUiThread(new Runnable() {
                    public void run() {
                        if (blockAllTouches != null) {
                            blockAllTouches.setVisibility(View.GONE);
                        }
                        // Made after the sort, so the list shows draws in match order.
                        adapter = new TestCompareAdapter(fragment, gameResults, itemCompare, null);
                        listOfTestsGenerated.setAdapter(adapter);
                        updateReportTable();
                    }
                });
            }
        }).start();
    }

    /**
     * Sorts reportStats by sortMode and rebuilds one table row per entry. It is called after each
     * comparison and on each header tap.
     */
    private void updateReportTable() {
        // No comparison has finished yet, so the table is cleared and the page switches at once to
        // nextState.
        if (reportStats == null) {
            containerTable.removeAllViews();
            fragment.configurePage(nextState, MyFragment.ShiftStyle.IMMEDIATE_REPLACEMENT);
            return;
        }
        Collections.sort(reportStats, new Comparator<Ball>() {
            // The first argument is named r. ASC modes compare l's key against r's, and DESC modes
            // compare r's against l's.
            public int compare(Ball r, Ball l) {
                Integer lg = l.getGroupId();
                Integer rg = r.getGroupId();
                // Type modes key on groupId and break ties on color.
                if (sortMode.equals(SortMode.TYPE_ASC)) {
                    if (lg.equals(rg)) {
                        lg = l.getColor();
                        rg = r.getColor();
                    }
                    return lg.compareTo(rg);
                } else if (sortMode.equals(SortMode.TYPE_DESC)) {
                    if (lg.equals(rg)) {
                        lg = l.getColor();
                        rg = r.getColor();
                    }
                    return rg.compareTo(lg);
                } else if (sortMode.equals(SortMode.TIMES_ASC)) {
                    Integer lb = l.getBallId();
                    Integer rb = r.getBallId();
                    if (lb.equals(rb)) {
                        lb = l.getGroupId();
                        rb = r.getGroupId();
                    }
                    return lb.compareTo(rb);
                } else if (sortMode.equals(SortMode.TIMES_DESC)) {
                    Integer lb = l.getBallId();
                    Integer rb = r.getBallId();
                    if (rb.equals(lb)) {
                        lb = l.getGroupId();
                        rb = r.getGroupId();
                    }
                    return rb.compareTo(lb);
                } else {
                    return lg.compareTo(rg);
                }
            }
        });

        // Rows are rebuilt from scratch, so repeated sorts never duplicate them.
        containerTable.removeAllViews();
        LayoutInflater inflater = fragment.getActivityOnScreen().getLayoutInflater();
        for (Ball statTemp : reportStats) {
            View row = inflater.inflate(R.layout.test_report_list_item, containerTable, false);
            TextView testReportNoOfTimes = (TextView) row.findViewById(R.id.test_report_times);
            TextView testReportType = (TextView) row.findViewById(R.id.test_report_type);
            testReportNoOfTimes.setText("" + statTemp.getBallId());
            testReportType.setText(statTemp.getNumber());
            Logs.logMsg("REPORT SORTED:" + statTemp);
            containerTable.addView(row);
        }
    }

    /**
     * Linear search by row text; returns -1 when absent, so building the report costs draws times
     * rows.
     */
    private int containsItemReport(ArrayList<Ball> array, String matchingBalls) {
        for (int i = 0; i < array.size(); i++) {
            if (array.get(i).getNumber().equals(matchingBalls)) return i;
        }
        return -1;
    }

    /**
     * Returns with a toast when the database holds no tests. Otherwise it asks for confirmation
     * before deleting through the test at spinnerPosition.
     */
    private void deleteOneTest(final ViewGroup pageView) {
        final long historySize = DbOpenHelper.getTestsCount();
        Logs.pushClickedEvents("PREFS", String.valueOf(historySize), "DEL_ALL_TESTS", "hSize:" + historySize);
        if (historySize < 1) {
            Toast.makeText(fragment.getActivityOnScreen(), getString(R.string.mesajhist), Toast.LENGTH_LONG).show();
            return;
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(fragment.getActivityOnScreen());
        alertDialogBuilder.setMessage(getString(R.string.strDelOneTests));

        alertDialogBuilder.setCancelable(true).setTitle(R.string.msgQ).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Uses the selected test's id; the toast reports the count that delAllTests
                // returns.
                int result = DbOpenHelper.delAllTests(((TestDraw) gameWithUpdateSpinner.getItemAtPosition(spinnerPosition)).getTestId());
                Logs.pushClickedEvents("PREFS", String.valueOf(historySize), "DEL_ALL_TESTS", "YES_hSize:" + historySize);
                Toast.makeText(fragment.getActivityOnScreen(), "Success delete " + result + " Tests.", Toast.LENGTH_LONG).show();
                ArrayList<TestDraw> allTestsFromDB = DbOpenHelper.getAllTestsFromDB();
                // Reloads the spinner with a new adapter so deleted tests vanish from it.
                setSpinnerTests(gameWithUpdateSpinner, pageView, allTestsFromDB);
                // With nothing left to compare, the page moves straight to nextState.
                if (allTestsFromDB.size() < 1){
                    fragment.configurePage(nextState, MyFragment.ShiftStyle.IMMEDIATE_REPLACEMENT);

                }
                dialog.dismiss();
            }
        }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
