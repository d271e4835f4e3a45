/*
 * Generates a chosen number of distinct draws for a selected game, shows them in a list and saves
 * them to the database as a new test set. Two spinners pick the game and the count; any change
 * regenerates the draws on a background thread while a touch-blocking overlay shows progress.
 * Results are posted back to the UI thread to refill the adapter. The generated list is also kept
 * in fragment state under TESTS_SAVED, which restores it when the page is rebuilt and feeds the
 * save menu item. Saving runs on another thread, writes the rows in batches and then navigates
 * back.
 */
package com.mitario.baseapp.main.test;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.adapters.GameSpinnerListAdapter;
import com.mitario.baseapp.adapters.SpinnerListStrAdapter;
import com.mitario.baseapp.adapters.TestGenListAdapter;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.LottoDrawing;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.AdsUtil;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.LotoUtil;
import com.mitario.baseapp.util.UtilityFn;

import java.util.ArrayList;
import java.util.HashSet;

public class AddDrawsView extends CustomWindow {
    /**
     * Page opened on back navigation, also passed to the list adapter.
     */
    private final Enum backState;
    /**
     * Page opened by the stats menu item.
     */
    private final Enum statsState;
    /**
     * Number of distinct draws wanted; set by the count spinner and read by refreshGenerated on
     * the worker thread.
     */
    private int genCount = 10;
    /**
     * Overlay shown over the page while generating or saving; findViewById gives null when the
     * layout lacks it, hence the null checks before each use.
     */
    private View blockAllTouches;
    private ListView lv;
    private GameSettings selectedGameSettings;
    private TestGenListAdapter adapter;

    /**
     * Spinner index of the selected game, not its id.
     */
    private int spinnerPosition;

    public AddDrawsView(CustomFragment context, Enum stats, Enum nextState) {
        // The icon comes from a database query at construction: the launcher icon when no test
        // sets exist, the back icon otherwise.
        super(context, R.layout.test_pick_list_layout, DbOpenHelper.getAllTestsFromDB().size() < 1 ? R.drawable.ic_launcher : R.drawable.ic_back);
        backState = nextState;
        statsState = stats;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.generated_num);
    }

    @Override
    public boolean currentPageGoBack() {
        UtilityFn.logMsg("backState:" + backState.toString());
        fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
        return true;
    }

    @Override
    public void configureForPageState(ViewGroup anchor, LayoutInflater layoutInflater, Resources resources) {

        // Draws from an earlier generation in this fragment, so a rebuilt page shows the same list
        // instead of starting empty.
        ArrayList<LottoDrawing> list = (ArrayList<LottoDrawing>) fragment.getState("TESTS_SAVED");
        lv = (ListView) anchor.findViewById(R.id.games_listview);
        blockAllTouches = anchor.findViewById(R.id.block_all_touches_layout);

        Spinner spinnerGames = (Spinner) anchor.findViewById(R.id.games_to_choose);
        Spinner spinnerCount = (Spinner) anchor.findViewById(R.id.gen_count);

        SharedPreferences prefs = fragment.getActivityOnScreen().getSharedPreferences("SpinnerPrefs", 0);
        // Get from the SharedPreferences
        int pos = prefs.getInt("Position", 0);

        // The "Position" preference actually holds a game id, written by the game listener;
        // getIdFromList turns it into an index in the user's games.
        this.spinnerPosition = UtilityFn.getIdFromList(MainApplication.getUserGamesSets(true), pos);
        setSpinner(spinnerGames, anchor, MainApplication.getUserGamesSets(true), this.spinnerPosition);
        // Reading the item back from the spinner gives the game that TestGenListAdapter and the
        // first generation start with.
        this.selectedGameSettings = (GameSettings) spinnerGames.getItemAtPosition(spinnerPosition);

        if (list == null) {
            list = new ArrayList<>();
        }

        adapter = new TestGenListAdapter(fragment, selectedGameSettings, list, backState, null);
        lv.setAdapter(adapter);

        // The button generates a fresh set using the current game and count.
        anchor.findViewById(R.id.generate_draws).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    runThreadToGenerateNumbers();
                }
            });

        setCountSpin(spinnerCount);
    }

    private void setCountSpin(Spinner sp) {
        // The count listener parses these labels as integers, so each entry must be a plain
        // number.
        ArrayList<String> list = new ArrayList<>();
        list.add("10");
        list.add("20");
        list.add("50");
        list.add("100");
        list.add("200");
        list.add("500");
        list.add("1000");
        list.add("5000");
        list.add("10000");

        SpinnerListStrAdapter adapter = new SpinnerListStrAdapter(fragment.getActivityOnScreen(), list);
        adapter.setDropDownViewResource(R.layout.simple_spinner_item);
        sp.setAdapter(adapter); // Set the custom adapter to the spinner
        sp.setOnItemSelectedListener(new myOnCountItemSelectedListener(fragment.getActivityOnScreen(), adapter));

    }

    /**
     * The worker thread only builds the list; clear, addAll and notifyDataSetChanged run on the UI
     * thread because the adapter backs a visible ListView.
     */
    private void runThreadToGenerateNumbers() {
        if(blockAllTouches != null){
            blockAllTouches.setVisibility(View.VISIBLE);
            blockAllTouches.bringToFront();
            UtilityFn.setText((TextView) blockAllTouches.findViewById(R.id.progress_bar_text), getString(R.string.generating));
        }

        new Thread(
            () -> {
                final ArrayList<LottoDrawing> lotoLis = refreshGenerated();
                fragment.getActivityOnScreen().runOnUiThread(
                    () -> {
                        adapter.clear();
                        adapter.addAll(lotoLis);
                        adapter.notifyDataSetChanged();
                        if(blockAllTouches != null) {
                            blockAllTouches.setVisibility(View.GONE);
                        }
                    });
            }).start();
    }

    /**
     * The overlay stays up while rows are written; afterwards currentPageGoBack runs on the UI
     * thread and leaves this page.
     */
    private void runThreadToSaveNumbers(ArrayList<LottoDrawing> list) {
        if(blockAllTouches != null){
            blockAllTouches.setVisibility(View.VISIBLE);
            blockAllTouches.bringToFront();
            UtilityFn.setText((TextView) blockAllTouches.findViewById(R.id.progress_bar_text), getString(R.string.saving_tests));
        }

        new Thread(
            () -> {
                saveNumbers(list);
                fragment.getActivityOnScreen().runOnUiThread(
                    () -> {
                        fragment.currentPageGoBack();
                    });
            }).start();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_stats_save, menu);
    }

    /**
     * Makes up to genCount * 1.7 attempts and stops early once genCount distinct draws are found,
     * so duplicates can leave fewer than asked. For example, with genCount 10 at most 17 draws are
     * made, and if 8 of them repeat only 9 are returned.
     */
    private ArrayList<LottoDrawing> refreshGenerated() {
        ArrayList<LottoDrawing> list = new ArrayList<LottoDrawing>();
        HashSet<String> map = new HashSet<>();
        int i = 0;
        int uniqueGenCnt = 0;
        do {
            i++;
            LottoDrawing curDraw = LotoUtil.generateNumbers(selectedGameSettings);
            // Marked favorite because saveNumbers stores only favorites, so every generated draw
            // gets saved.
            curDraw.setIsFavorite(true);
            // The compare string is the duplicate key; two draws with the same string count once.
            if (!map.contains(curDraw.getCompareString())) {
                list.add(curDraw);
                map.add(curDraw.getCompareString());
                uniqueGenCnt++;
                if(uniqueGenCnt >= genCount) {
                    i = genCount * 2;
                }
            } else {
                Logs.logE("numbers are already in the list:" + curDraw);
            }
            // Progress is posted on every attempt while fewer than 10 draws are found, then only
            // when the count is a multiple of 5, which keeps UI-thread posts fewer for large
            // counts.
            if(uniqueGenCnt < 10 || (uniqueGenCnt % 5) < 1) {
                updateGenerateProgress(uniqueGenCnt, genCount);
            }
        } while (uniqueGenCnt < genCount && i < genCount * 1.7);

        // Stored so the save menu item and a rebuilt page see this exact list.
        fragment.putState("TESTS_SAVED", list);
        return list;
    }

    private void updateGenerateProgress(final int current, final int maxCount){
        fragment.getActivityOnScreen().runOnUiThread(
            new Runnable(){
                public void run(){
                    // Updates that arrive after the overlay is hidden are ignored.
                    if(blockAllTouches != null && blockAllTouches.getVisibility() == View.VISIBLE) {
                        String msg = "\t\t" + getString(R.string.generating) + "\t\t \n\n " + current + " " + getString(R.string.from) + " " + maxCount;
                        UtilityFn.setText((TextView) blockAllTouches.findViewById(R.id.progress_bar_text), msg);
                    }
                }
            });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.stats_id) {
            if (selectedGameSettings != null) {
                // The game id travels through fragment state under GAME_ID_KEY, set before the
                // page switch.
                fragment.putState("GAME_ID_KEY", selectedGameSettings.getGameId());
            }
            fragment.configurePage(statsState, MyFragment.ShiftStyle.SHIFT_LEFT);
            return true;
        } else if (item.getItemId() == R.id.save_menu_id) {
            ArrayList<LottoDrawing> list = (ArrayList<LottoDrawing>) fragment.getState("TESTS_SAVED");
            // With nothing generated, the item is still consumed but nothing is saved.
            if (list != null && list.size() > 0) {
                runThreadToSaveNumbers(list);
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Creates one test set for the game, then inserts its favorite draws using multi-row
     * statements built as text, flushed in batches.
     */
    private void saveNumbers(ArrayList<LottoDrawing> lotoLis) {
        SQLiteDatabase WDb = DbOpenHelper.DatabaseManager.getInstance().openDatabaseWR();

        Logs.logMsg("test count BEFORE:" + DbOpenHelper.getCountRow("testDraw", null));

        // The value returned by createTestSet becomes the first column of every row, linking the
        // draws to this set.
        int gameNumberCount = DbOpenHelper.createTestSet(WDb, selectedGameSettings.getGameId(), null);
        Logs.logMsg("test counts AFTER:" + DbOpenHelper.getCountRow("testDraw", null));

        Logs.logMsg("SAVE generated numbers:" + adapter.getCount());
        boolean firstItem = true;
        String sql = "";
        for (int i = 0; i < lotoLis.size(); i++) {
            LottoDrawing lottoDrawing = lotoLis.get(i);
            Logs.logMsg(i + "add game:" + lottoDrawing);

            if (lottoDrawing != null && lottoDrawing.isFavorite()) {
                // build sql string here
                String addS = (firstItem ? "" : ", ") + "('" + gameNumberCount + "', '" + lottoDrawing.getBalls() + "', '" + (lottoDrawing.getBonusBall() == null ? "" : lottoDrawing.getBonusBall().replace(" + ", "+")) + "', '"+ (lottoDrawing.getExtra_data() == null ? "" : lottoDrawing.getExtra_data()) + "')";
                sql += addS;
                firstItem = false;
            }

            // i % 150 > 148 is true at indices 149, 299 and so on, and i > size - 2 only at the
            // last index. For example, 10 draws flush once at i = 9, and 320 draws flush at 149,
            // 299 and 319.
            if (i % 150  > 148 || i > (lotoLis.size()  - 2)) {
                // saveTestNumbers sql
                DbOpenHelper.saveToDbTestNumbers(WDb, sql);
                Logs.logMsg("Tests saved:" + DbOpenHelper.getTestNumbersCount(gameNumberCount));
                sql = "";
                firstItem = true;
            }
        }

        if(!firstItem){
            DbOpenHelper.saveToDbTestNumbers(WDb, sql);
            Logs.logMsg("Tests saved:" + DbOpenHelper.getTestNumbersCount(gameNumberCount));
        }
    }

    /**
     * The default selection is applied before the listener is attached.
     */
    public void setSpinner(Spinner sp, ViewGroup anchor, ArrayList<GameSettings> list, int defaultPos) {
        GameSpinnerListAdapter adapter = new GameSpinnerListAdapter(fragment.getActivityOnScreen(), list, true);
        adapter.setDropDownViewResource(R.layout.simple_spinner_item);
        sp.setAdapter(adapter); // Set the custom adapter to the spinner
        sp.setSelection(defaultPos);
        sp.setOnItemSelectedListener(new myOnItemSelectedListener(fragment.getActivityOnScreen(), anchor, adapter));

    }

    /**
     * Handles the count spinner: parses the label into genCount, logs it, regenerates the draws
     * and requests an interstitial ad.
     */
    public class myOnCountItemSelectedListener implements AdapterView.OnItemSelectedListener {
        Activity mLocalContext;
        ArrayAdapter<String> mLocalAdapter;

        public myOnCountItemSelectedListener(Activity ctx, ArrayAdapter<String> adapter) {
            mLocalContext = ctx;
            mLocalAdapter = adapter;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // genCount is updated before the thread starts, so generation uses the new count.
            genCount = Integer.parseInt((String) parent.getItemAtPosition(pos));
            Logs.pushClickedEvents("SELECT_COUNT_TESTS", selectedGameSettings.getGameName() + "_" + selectedGameSettings.getGameKey()  + "_cnt_" + genCount, "cnt_" + genCount, "cnt_" + genCount + "_p:" + pos);
            runThreadToGenerateNumbers();
            AdsUtil.showInterstitial(fragment.getActivityOnScreen(), TestNumbersFragment.PageState.TEST_ADD_GEN.name());
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapter) {

        }

    }

    /**
     * Handles the game spinner: switches the selected game, regenerates the draws and remembers
     * the choice in preferences.
     */
    public class myOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        Activity mLocalContext;
        ArrayAdapter<GameSettings> mLocalAdapter;
        ViewGroup pageView;

        public myOnItemSelectedListener(Activity ctx, ViewGroup anchor, ArrayAdapter<GameSettings> adapter) {
            mLocalContext = ctx;
            mLocalAdapter = adapter;
            pageView = anchor;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

            // Assigned before generating, so refreshGenerated uses the newly chosen game.
            selectedGameSettings = (GameSettings) parent.getItemAtPosition(pos);
            Logs.pushClickedEvents("Select", selectedGameSettings.getGameName() + "_" + selectedGameSettings.getGameKey(), "gcng:" + selectedGameSettings.getExtraData() + "_cnt_" + genCount, "gcng:" + selectedGameSettings.getExtraData() + "_p:" + pos);

            // Called on the TestGenListAdapter class, not on this page's adapter instance.
            TestGenListAdapter.setGameSettings(selectedGameSettings);

            runThreadToGenerateNumbers();

            spinnerPosition = pos;

            // The game id, not pos, is saved under "Position"; configureForPageState maps it back
            // to an index, so the choice survives changes in list order.
            SharedPreferences.Editor editor = UtilityFn.getFilePreferences("SpinnerPrefs").edit();
            // Save the values to the Editor
            editor.putInt("Position", selectedGameSettings.getGameId());
            // Save the changed values to the SharedPreferences
            editor.apply();
            AdsUtil.showInterstitial(fragment.getActivityOnScreen(), "Add_Game_Played");
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapter) {
        }

    }
}
