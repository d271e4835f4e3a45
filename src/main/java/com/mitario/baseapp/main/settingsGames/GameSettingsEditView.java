/*
 * configureForPageState loads the edited game, or a blank one, into seven text fields and a
 * checkbox, and keeps them in fields that the menu handler reads later. Save and copy both pass
 * isValid, then saveGame writes the form into the loaded game or a fresh one. It inserts or
 * updates the database, logs the change and reloads MainApplication's game lists before the page
 * goes back. The menu handler relies on configureForPageState having set the form fields.
 */
package com.mitario.baseapp.main.settingsGames;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.Constants;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.UtilityFn;

/**
 * Edits the game in "GAME_SET_TO_EDIT": name, balls to draw and their range, bonus balls and their
 * range, and whether the user plays it. A game without an id is new and is added as a custom game;
 * "save as a copy" adds the form as a new custom game. Saving refreshes the cached game lists, so
 * the next generation uses the new settings.
 */
public class GameSettingsEditView extends CustomWindow {
    private Enum backState;
    /**
     * The game the form was filled from; Save writes into this object.
     */
    private GameSettings gameSettings;
    private EditText name, balls, minBall, maxBall, bonus, minBonus, maxBonus;
    private CheckBox useGame;

    public GameSettingsEditView(CustomFragment fragment, Enum backState) {
        super(fragment, R.layout.game_settings_edit_layout, R.drawable.ic_back);
        this.backState = backState;
    }

    @Override
    public String getActionBarTitle() {
        GameSettings game = (GameSettings) fragment.getState(Constants.GAME_SET_TO_EDIT);
        // A missing game or one with no id gets the new-game title.
        return game == null || game.getGameId() == null ? getString(R.string.new_game_ttl) : game.getGameNameCountry();
    }

    @Override
    public boolean currentPageGoBack() {
        fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
        return true;
    }

    @Override
    public void configureForPageState(ViewGroup pageView, LayoutInflater inflater, Resources res) {
        gameSettings = (GameSettings) fragment.getState(Constants.GAME_SET_TO_EDIT);
        // A blank GameSettings has no id, so saving it inserts a new row.
        if (gameSettings == null) gameSettings = new GameSettings();

        name = fill(pageView, R.id.edit_game_name, gameSettings.getGameName());
        balls = fill(pageView, R.id.edit_balls, gameSettings.getBallsToExtract());
        minBall = fill(pageView, R.id.edit_min_ball, gameSettings.getMinBall());
        maxBall = fill(pageView, R.id.edit_max_ball, gameSettings.getMaxBall());
        bonus = fill(pageView, R.id.edit_bonus, gameSettings.getBonusBallsToGet());
        minBonus = fill(pageView, R.id.edit_min_bonus, gameSettings.getBonusMinNumber());
        maxBonus = fill(pageView, R.id.edit_max_bonus, gameSettings.getBonusMaxNumber());
        useGame = pageView.findViewById(R.id.check_use_game);
        // A new game is made to be played.
        useGame.setChecked(gameSettings.getGameId() == null || gameSettings.isUsed());
    }

    private static EditText fill(ViewGroup pageView, int id, String value) {
        EditText editText = pageView.findViewById(id);
        // A null setting shows as an empty field.
        editText.setText(value == null ? "" : value);
        return editText;
    }

    private static int read(EditText editText) {
        // The text is trimmed before it is turned into an int.
        return UtilityFn.getStringAsInt(editText.getText().toString().trim());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_save, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The keyboard is closed for any item, before the item is checked.
        closeKeyboard(name);
        if (item.getItemId() == R.id.save_menu_id || item.getItemId() == R.id.clone_menu_id) {
            if (!isValid()) {
                Toast.makeText(fragment.getActivityOnScreen(), getString(R.string.game_settings_invalid), Toast.LENGTH_LONG).show();
                // An invalid form stays open; the event is consumed after the toast.
                return true;
            }
            // Copy passes a fresh GameSettings with no id, so saveGame inserts a new game and the
            // loaded one stays unchanged; Save writes into the loaded game.
            saveGame(item.getItemId() == R.id.clone_menu_id ? new GameSettings() : gameSettings);
            currentPageGoBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A name, at least one ball, ranges with the lowest not above the highest and, when numbers
     * cannot repeat (a highest ball of 10 or more), enough numbers in the range.
     */
    private boolean isValid() {
        return name.getText().toString().trim().length() > 0 && read(balls) > 0
                && isRangeValid(read(balls), read(minBall), read(maxBall))
                && (read(bonus) <= 0 || isRangeValid(read(bonus), read(minBonus), read(maxBonus)));
    }

    private static boolean isRangeValid(int count, int min, int max) {
        // Examples: 6 balls from 1 to 49 passes (49 ≥ 6); 6 balls from 1 to 5 passes because a
        // highest ball below 10 skips the count check; 12 balls from 1 to 10 fails (10 < 12); a
        // minimum of 5 with a maximum of 3 fails. A bonus count of 0 or less skips the bonus range
        // check.
        return min >= 0 && min <= max && (max < 10 || max - min + 1 >= count);
    }

    /**
     * Each number is stored as the decimal text of what read returns, not as the typed text.
     */
    private void saveGame(GameSettings game) {
        game.setGameName(name.getText().toString().trim());
        game.setBallsToExtract(String.valueOf(read(balls)));
        game.setMinBall(String.valueOf(read(minBall)));
        game.setMaxBall(String.valueOf(read(maxBall)));
        game.setBonusBallsToGet(String.valueOf(read(bonus)));
        game.setBonusMinNumber(String.valueOf(read(minBonus)));
        game.setBonusMaxNumber(String.valueOf(read(maxBonus)));
        game.setUseGame(useGame.isChecked());

        // With no id, the value addGameSettings returns becomes the id. Otherwise the existing row
        // is updated and flagged through setSettingsUpdatedByUser.
        if (game.getGameId() == null) {
            game.setGameId(DbOpenHelper.addGameSettings(game));
        } else {
            DbOpenHelper.setValuesGameSettings(game, false);
            DbOpenHelper.setSettingsUpdatedByUser(game.getGameId(), true);
        }
        // The label packs count, range and bonus count, e.g. "6_1-49+1".
        Logs.pushClickedEvents("SETS_EDIT", "Save", game.getGameName(), game.getBallsToExtract() + "_" + game.getMinBall() + "-" + game.getMaxBall() + "+" + game.getBonusBallsToGet());

        // Reloaded after the database write so the cached lists include the change.
        MainApplication.getAllGamesSets(true);
        MainApplication.updateUserGamesSets();
    }
}
