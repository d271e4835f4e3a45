/*
 * Lets the user record a played lottery game: it obtains a drawing, shows its balls for editing,
 * and saves it with a play count and start date. configureForPageState takes one of three paths:
 * balls just returned from the ball picker, a drawing already in fragment state under
 * GAME_SELECTED, or a freshly generated drawing for the game chosen in the spinner. Drawings and
 * picked numbers travel between this window, the ball picker and refreshes through the fragment's
 * state map, and saving clears the picker keys. The chosen game id is kept in the SpinnerPrefs
 * preferences so the spinner reopens on it.
 */
package com.mitario.baseapp.main.played;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.OnSuccessListener;
import com.mitario.baseapp.R;
import com.mitario.baseapp.adapters.BallsLayout;
import com.mitario.baseapp.adapters.GameSpinnerListAdapter;
import com.mitario.baseapp.api.Ball;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GamesPlayed;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.LottoDrawing;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyActivity;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.AdsUtil;
import com.mitario.baseapp.util.BallsDrawUtil;
import com.mitario.baseapp.util.DatePickerDialog;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.LotoUtil;
import com.mitario.baseapp.util.TextUtil;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.UtilityFn;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Locale;

public class AddGameView extends CustomWindow {

    private EditText timesPlayedEditText;
    private BallsLayout ballContainer;
    private LottoDrawing gameToPlay;
    private TextView statsTxt;
    private GregorianCalendar calendarStart;
    /**
     * State to return to on back; it is the comingFrom given by the fragment.
     */
    private Enum backState;
    /**
     * Spinner position last applied. onItemSelected compares against it to tell a real change from
     * a repeat of the current selection.
     */
    private int spinnerPosition;
    /**
     * Settings of the game in use. The stats text, the edit icon and saving read it, so every path
     * in configureForPageState sets it before those run.
     */
    private GameSettings selectedGameSettings;

    public AddGameView(CustomFragment fromFragment, Enum comingFrom) {
        super(fromFragment, R.layout.games_played_add, R.drawable.ic_back);
        this.backState = comingFrom;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.play_game);
    }

    @Override
    public boolean currentPageGoBack() {
        UtilityFn.logMsg("backState:" + backState.toString());
        // Slides back to the state this window came from and reports back as handled.
        fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
        return true;
    }

    @Override
    public void configureForPageState(ViewGroup pageView, LayoutInflater inflater, Resources res) {
        statsTxt = pageView.findViewById(R.id.gen_game_stats);

        // Unchecked casts of the lists the edit icon stores before opening the ball picker.
        // Non-null balls mean the page is returning from the picker.
        ArrayList<Integer> ballsArray = (ArrayList<Integer>) fragment.getState("LIST_OF_BALLS");
        ArrayList<Integer> bonusArray = (ArrayList<Integer>) fragment.getState("LIST_OF_BONUS");
        gameToPlay = (LottoDrawing) fragment.getState("GAME_SELECTED");

        this.ballContainer = pageView.findViewById(R.id.ball_container);
        View imgEdit = pageView.findViewById(R.id.img_edit);
        // The edit icon is shown only inside PlayedGamesFragment, since it opens that fragment's
        // BALL_PICKER state.
        imgEdit.setVisibility(this.fragment instanceof PlayedGamesFragment ? View.VISIBLE : View.GONE);
        imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected settings and a SAVE_GAME flag go into fragment state before the
                // picker opens.
                fragment.putState("GAME_SELECTEd", selectedGameSettings);
                fragment.putState("SAVE_GAME", true);

                if (gameToPlay == null) gameToPlay = new LottoDrawing();

                ArrayList<String> ballsOfDrawing = UtilityFn.createArray(gameToPlay.getBalls());
                ArrayList<String> bonusOfDrawing = UtilityFn.createArray(gameToPlay.getBonusBall());

                ArrayList<Integer> selectedBalls = new ArrayList<>();
                ArrayList<Ball> ballsForSavingSelection = new ArrayList<>();
                ArrayList<Integer> selectedBonus = new ArrayList<>();
                ArrayList<Ball> bonusForSavingSelection = new ArrayList<>();

                int lastBallIndex = 0;
                for (String single : ballsOfDrawing) {
                    int singleBallInt = UtilityFn.getStringAsInt(single);
                    selectedBalls.add(singleBallInt);

                    // For games whose highest ball is below 10, the Ball's second argument is size
                    // × value + slot and the third is the slot; for example, balls 4,7,2 give 12,
                    // 22 and 8 with slots 0, 1 and 2. Larger games use value − 1 and slot 0, so
                    // ball 12 gives 11.
                    if (selectedGameSettings.getMaxBallInt() < 10) {
                        Ball ballToAdd = new Ball(single, ballsOfDrawing.size() * singleBallInt + lastBallIndex, lastBallIndex);
                        Logs.logE("add ball to Edit:" + ballToAdd);
                        ballsForSavingSelection.add(ballToAdd);
                        lastBallIndex++;
                    } else {
                        ballsForSavingSelection.add(new Ball(single, singleBallInt - 1, 0));
                    }
                }

                // The slot counter restarts so bonus balls are numbered from 0, and the bonus
                // maximum makes the same choice.
                lastBallIndex = 0;
                for (String single : bonusOfDrawing) {
                    int singleBallInt = UtilityFn.getStringAsInt(single);
                    selectedBonus.add(singleBallInt);

                    if (selectedGameSettings.getBonusMaxNumberInt() < 10) {
                        Ball ballToAdd = new Ball(single, bonusOfDrawing.size() * singleBallInt + lastBallIndex, lastBallIndex);
                        Logs.logE("add BONUS ball to Edit:" + ballToAdd);
                        bonusForSavingSelection.add(ballToAdd);
                        lastBallIndex++;
                    } else {
                        bonusForSavingSelection.add(new Ball(single, singleBallInt - 1, 0));
                    }
                }

                // Both the plain numbers and the Ball lists are handed over. A non-null
                // LIST_OF_BALLS on return sends configureForPageState into its first branch.
                fragment.putState("LIST_OF_BALLS", selectedBalls);
                fragment.putState("SELECTED_BALLS", ballsForSavingSelection);
                fragment.putState("LIST_OF_BONUS", selectedBonus);
                fragment.putState("SELECTED_BONUS", bonusForSavingSelection);

                fragment.configurePage(PlayedGamesFragment.PageState.BALL_PICKER, MyFragment.ShiftStyle.SHIFT_LEFT);
            }
        });
        View imgRefresh = pageView.findViewById(R.id.imgRefresh);
        imgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generateAndSaveGame(selectedGameSettings);
            }
        });

        Spinner spinnerSource = pageView.findViewById(R.id.spinner_games_with_updates);

        // The spinner preference holds a game id (0 when unset), which getIdFromList turns into
        // the spinner position.
        SharedPreferences Cust_Pref = fragment.getActivityOnScreen().getSharedPreferences("SpinnerPrefs", Context.MODE_PRIVATE);
        GamesPlayed playedGame = null;
        // Returning from the picker: the spinner stays visible and the picked numbers replace the
        // drawing's balls.
        if (ballsArray != null && ballsArray.size() > 0) {
            int game_seleced_played = Cust_Pref.getInt("GAME_SELECTED_PALAYED", 0);
            spinnerPosition = UtilityFn.getIdFromList(MainApplication.getUserGamesSets(), game_seleced_played);

            setSpinner(spinnerSource, pageView, MainApplication.getUserGamesSets());
            spinnerSource.setSelection(spinnerPosition);
            selectedGameSettings = (GameSettings) spinnerSource.getItemAtPosition(spinnerPosition);

            // A drawing built here has draw id 0, so saving inserts it into history first.
            if (gameToPlay == null) {
                gameToPlay = new LottoDrawing();
                gameToPlay.setSettingsId(selectedGameSettings.getGameId());
                gameToPlay.setGameName(selectedGameSettings.getGameName());
                gameToPlay.setDrawId(0);
            }

            // The picked lists are joined with commas into the balls and bonus strings before the
            // balls are redrawn.
            gameToPlay.setBalls(UtilityFn.joinArr(ballsArray, ",", 0));
            gameToPlay.setBonusBall(UtilityFn.joinArr(bonusArray, ",", 0));

            ballContainer.removeAllViews();
            ballContainer.ballsList(fragment.getActivityOnScreen(), gameToPlay, getEditBallInterface(ballContainer, gameToPlay));
        } else {
            // A drawing with a settings id of at least 1 fixes the game. Its settings come from
            // the database and the spinner is hidden, and a positive played id loads the played
            // record to prefill count and date.
            if (gameToPlay != null && gameToPlay.getSettingsId() >= 1) {
                selectedGameSettings = DbOpenHelper.getGameSettingsFromDB(gameToPlay.getSettingsId());
                spinnerSource.setVisibility(View.GONE);

                if (gameToPlay.getPlayedId() != null && gameToPlay.getPlayedId() > 0)
                    playedGame = DbOpenHelper.getPlayedGame(gameToPlay.getPlayedId());

                ballContainer.removeAllViews();
                ballContainer.ballsList(fragment.getActivityOnScreen(), gameToPlay, getEditBallInterface(ballContainer, gameToPlay));
            } else {
                // With nothing to show, a new drawing is generated for the remembered game, which
                // also stores it in history.
                gameToPlay = new LottoDrawing();
                int game_seleced_played = Cust_Pref.getInt("GAME_SELECTED_PALAYED", 0);
                spinnerPosition = UtilityFn.getIdFromList(MainApplication.getUserGamesSets(), game_seleced_played);

                setSpinner(spinnerSource, pageView, MainApplication.getUserGamesSets());
                spinnerSource.setSelection(spinnerPosition);
                selectedGameSettings = (GameSettings) spinnerSource.getItemAtPosition(spinnerPosition);
                generateAndSaveGame(selectedGameSettings);
            }
        }

        TextView date = pageView.findViewById(R.id.date_selector);
        timesPlayedEditText = pageView.findViewById(R.id.number_of_games);

        statsTxt.setText(TextUtil.getStatsText(gameToPlay, selectedGameSettings.hasSumShow()));

        // The count defaults to 1 unless an existing played record supplies it.
        timesPlayedEditText.setText(String.valueOf(playedGame != null ? playedGame.getNumber_of_games_played() : 1));
        // The start date is now unless the played record gives one; saving writes calendarStart.
        calendarStart = new GregorianCalendar();

        if (playedGame != null)
            calendarStart.setTimeInMillis(playedGame.getStart_date());
        date.setText(TimeUtil.getDateAsString(calendarStart.getTimeInMillis()));

        DatePickerDialog.SetDateTimeInterface dateChanged = new DatePickerDialog.SetDateTimeInterface() {
            @Override
            public void dateTimeSet(GregorianCalendar newDate, int objectId) {
                // Updates calendarStart, which saving reads, as well as the label.
                calendarStart.setTimeInMillis(newDate.getTimeInMillis());
                date.setText(TimeUtil.getDateAsString(newDate.getTimeInMillis()));
            }
        };
        // The same callback is registered under id 0, the id that showDialog is later called with.
        DatePickerDialog.setDateTimeInterface(fragment.getActivityOnScreen(), 0, dateChanged);
        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog.showDialog(fragment.getActivityOnScreen(), 0, calendarStart, dateChanged);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_save, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        closeKeyboard(timesPlayedEditText);
        if (item.getItemId() == R.id.save_menu_id) {
            // The game is saved before the fragment is asked to go back. The AppSet lookup that
            // follows only logs the id's scope and value.
            SaveGameWithPlayOptions();
            this.fragment.currentPageGoBack();

            AppSet.getClient(getScreenActivity()).getAppSetIdInfo().addOnSuccessListener(new OnSuccessListener<AppSetIdInfo>() {
                @Override
                public void onSuccess(AppSetIdInfo appSetIdInfo) {
                    Logs.logMsg("scope:" + appSetIdInfo.getScope() + "  id:" + appSetIdInfo.getId());
                }
            });
            return true;
        } else if (item.getItemId() == R.id.clone_menu_id) {
            // Cloning zeroes both ids. The refreshed page then loads no played record, which
            // resets count and date, and the next save calls addGameToHistory again and passes no
            // played id.
            gameToPlay.setPlayedId(0);
            gameToPlay.setDrawId(0);
            fragment.putState("GAME_SELECTED", gameToPlay);
            fragment.refreshCurrentState();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void SaveGameWithPlayOptions() {
        // A draw id below 1 means the drawing is not yet in history. Generated drawings were
        // stored when made, so they skip this step.
        if (gameToPlay.getDrawId() < 1) {
            Integer drawId = DbOpenHelper.addGameToHistory(gameToPlay);
            gameToPlay.setDrawId(drawId);
            UtilityFn.logMsg("game:" + gameToPlay.getGameName() + " id:" + gameToPlay.getDrawId() + " balls:" + gameToPlay.getBalls() + " bonus:" + gameToPlay.getBonusBall());
        }

        GamesPlayed gamePlayed = new GamesPlayed();

        gamePlayed.setStart_date(calendarStart.getTimeInMillis());
        // Only a positive existing played id is carried onto the new record.
        if (gameToPlay.getPlayedId() != null && gameToPlay.getPlayedId() > 0)
            gamePlayed.setPlayed_id(gameToPlay.getPlayedId());
        gamePlayed.setNumber_of_games_played(UtilityFn.getStringAsInt(timesPlayedEditText.getText().toString().trim()));
        Integer playedId = DbOpenHelper.addPlayedGameToDB(gamePlayed);
        // The drawing row is linked to the played record's id, which is also kept on gameToPlay.
        DbOpenHelper.updateGamePlayed(gameToPlay.getDrawId(), playedId);

        gameToPlay.setPlayedId(playedId);
        Logs.pushClickedEvents("PLD_ADD", "PLAYED", selectedGameSettings.getKeyEvent(), gameToPlay.getBallsAll() + "-d:" + calendarStart.getTimeInMillis() + "-t:" + gamePlayed.getNumber_of_games_played());

        // Clearing the picker lists makes the next opening take the stored-drawing or generate
        // path instead of reusing picked balls.
        fragment.putState("LIST_OF_BALLS", null);
        fragment.putState("SELECTED_BALLS", null);
        fragment.putState("LIST_OF_BONUS", null);
        fragment.putState("SELECTED_BONUS", null);
    }

    /**
     * Spinner selection handler; it reads and writes the enclosing window's fields.
     */
    public class myOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        ViewGroup pageView;
        Activity mLocalContext;
        ArrayAdapter<GameSettings> mLocalAdapter;

        public myOnItemSelectedListener(Activity context, ViewGroup view, ArrayAdapter<GameSettings> adapter) {
            mLocalContext = context;
            mLocalAdapter = adapter;
            pageView = view;
        }

        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            selectedGameSettings = (GameSettings) parent.getItemAtPosition(pos);

            Logs.pushClickedEvents("Select", selectedGameSettings.getGameName() + "_" + selectedGameSettings.getGameKey(), "GameChangePurchase", "gcng:" + selectedGameSettings.getExtraData() + "_p:" + pos);
            // A new position regenerates the numbers. The same position, including the callback
            // after setSelection, reuses the latest stored drawing for that game and generates
            // only when none exists; balls just picked are kept.
            if (spinnerPosition != pos) {
                generateAndSaveGame(selectedGameSettings);
            } else if (fragment.getState("LIST_OF_BALLS") == null) {
                ArrayList<GamesResultsNY> list = DbOpenHelper.getGamesHistoryFromDB(selectedGameSettings.getGameId(), System.currentTimeMillis(), 1, false);

                if (list != null && list.size() > 0)
                    gameToPlay = new LottoDrawing(list.get(0));
                else
                    generateAndSaveGame(selectedGameSettings);
            }
            // Updated after the comparison, so the next callback for this position counts as a
            // repeat.
            spinnerPosition = pos;

            SharedPreferences pref = UtilityFn.getFilePreferences("SpinnerPrefs");
            // The game id is saved so the next opening of this screen selects the same game.
            pref.edit().putInt("GAME_SELECTED_PALAYED", selectedGameSettings.getGameId()).apply();

            // An interstitial request runs on every selection callback.
            AdsUtil.showInterstitial(fragment.getActivityOnScreen(), "Add_Game_Played");
        }

        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }

    }

    /**
     * Generates numbers for the given settings and stores them in history at once, so save will
     * not insert them again; then it redraws the balls and the stats. The event country is
     * extraData, else the settings country, else the system locale; for example, both null with
     * locale en_US gives en_US_<name>_<key>. The stats flag comes from selectedGameSettings, which
     * every caller has already set to these settings.
     */
    private void generateAndSaveGame(GameSettings gameSettings) {
        gameToPlay = LotoUtil.generateNumbers(gameSettings);
        Locale locale = Resources.getSystem().getConfiguration().locale;
        String userCountry = gameSettings.getCountry() != null ? gameSettings.getCountry() : locale.toString();
        String eventCountry = gameSettings.getExtraData() != null ? gameSettings.getExtraData() : userCountry;
        Logs.pushClickedEvents("PLD_ADD", "GENERAT", eventCountry + "_" + gameSettings.getGameName() + "_" + gameSettings.getGameKey(), gameToPlay.getBallsAll());
        gameToPlay.setSettingsId(gameSettings.getGameId());

        Integer drawId = DbOpenHelper.addGameToHistory(gameToPlay);
        gameToPlay.setDrawId(drawId);

        ballContainer.removeAllViews();
        ballContainer.ballsList(fragment.getActivityOnScreen(), gameToPlay, getEditBallInterface(ballContainer, gameToPlay));

        statsTxt.setText(TextUtil.getStatsText(gameToPlay, selectedGameSettings.hasSumShow()));
    }

    /**
     * Builds the callback the ball layout calls when one ball is changed. Position counts balls
     * first and bonus after: with balls "1, 2, 3" and bonus "9", position 1 replaces 2 and
     * position 3 replaces the 9, while a position past the bonus leaves the numbers unchanged.
     * Each edit redraws the layout with a new callback on the same drawing, adds the drawing to
     * history, and puts it under GAME_SELECTED so a refresh shows it.
     */
    private BallsDrawUtil.EditDraw getEditBallInterface(final BallsLayout favBallContainer, final LottoDrawing lottoDraw) {
        return new BallsDrawUtil.EditDraw() {
            @Override
            public void updateDraw(int position, String lastPeekedNumber) {
                String balls = lottoDraw.getBalls();
                String bonus = lottoDraw.getBonusBall();
                ArrayList<String> ballsList = UtilityFn.createBallArray(lottoDraw.getBalls(), ",", 0);
                if (position < ballsList.size()) {
                    ballsList.set(position, lastPeekedNumber);
                    lottoDraw.setBalls(UtilityFn.join(ballsList, ", "));
                } else if (bonus != null && bonus.length() > 0) {
                    ArrayList<String> bonusList = UtilityFn.createBallArray(lottoDraw.getBonusBall(), ",", 0);
                    if (bonusList.size() > (position - ballsList.size()) && (position - ballsList.size()) >= 0)
                        bonusList.set(position - ballsList.size(), lastPeekedNumber);

                    lottoDraw.setBonusBall(UtilityFn.join(bonusList, ", "));
                }

                // gameToPlay is pointed at the edited drawing so saving uses it.
                gameToPlay = lottoDraw;
                favBallContainer.removeAllViews();
                favBallContainer.ballsList(fragment.getActivityOnScreen(), gameToPlay, getEditBallInterface(favBallContainer, lottoDraw));
                Integer drawId = DbOpenHelper.addGameToHistory(lottoDraw);
                UtilityFn.logMsg("game:" + lottoDraw.getGameName() + " id:" + drawId + " balls:" + lottoDraw.getBalls() + " bonus:" + lottoDraw.getBonusBall());
                fragment.putState("GAME_SELECTED", lottoDraw);
            }
        };
    }

    /**
     * Fills the spinner with the given game sets in the drop-down layout and attaches the
     * selection handler.
     */
    public void setSpinner(Spinner spinner, ViewGroup viewGroup, ArrayList<GameSettings> games) {
        GameSpinnerListAdapter adapter = new GameSpinnerListAdapter(fragment.getActivityOnScreen(), games, true);

        adapter.setDropDownViewResource(R.layout.simple_spinner_item);

        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new myOnItemSelectedListener(fragment.getActivityOnScreen(), viewGroup, adapter));
    }

}
