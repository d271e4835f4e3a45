/*
 * Maps the results section's page states to windows. The flow runs from the all-games list to one
 * game's list, then to its details and stats, plus a buy-features page that goes back to the last
 * other state built. It also runs two chained dialogs: first adding a game to the user's games,
 * then asking about notifications. isUpdated links the background game update with the answers to
 * these dialogs and decides which of them refreshes the page.
 */
package com.mitario.baseapp.main.results;

import com.google.firebase.messaging.FirebaseMessaging;
import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.requests.ResponseOrError;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.main.ads.BuyFeaturesView;
import com.mitario.baseapp.main.stats.MoreStatsView;
import com.mitario.baseapp.services.ResultsThreadUtil;
import com.mitario.baseapp.util.Constants;
import com.mitario.baseapp.util.DialogUtil;
import com.mitario.baseapp.util.Listeners;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.UtilityFn;

import java.util.ArrayList;

public class ResultsFragment extends CustomFragment<ResultsFragment.PageState> {

    /**
     * Ids that the dialog click handlers below route here; any other id goes to the superclass.
     */
    public static int DIALOG_ASK_ADD_ID = 534646;
    public static int DIALOG_ASK_NOTIF_ID = 534647;
    public static final String GAME_SELECTED = "GAME_SELECTED";
    /**
     * The last state built other than BUY_FEATURES, except that CONFIG_SETS records the all-games
     * list. BuyFeaturesView receives it as its back state.
     */
    private PageState backState = null;
    /**
     * Set to false when the game update starts and to true when its callback arrives.
     */
    private boolean isUpdated = false;

    @Override
    protected CustomWindow getCustomWindowForState(PageState state) {

        // The selected result counts only if it has a non-empty game name; otherwise ONE_GAME_LIST
        // receives a null list.
        GamesResultsNY selectedGame = (GamesResultsNY) getStateAsSerializable(GAME_SELECTED);
        Integer selectedGameId = selectedGame != null && UtilityFn.isNotEmptyString(selectedGame.getGame_name()) ?
                selectedGame.getSettingsId() : null;
        ArrayList<GamesResultsNY> listResult = null;

        Logs.logMsg("selectedGameId:" + selectedGameId);
        switch (state) {
            case ALL_GAMES_LIST_RES:
                backState = PageState.ALL_GAMES_LIST_RES;
                return new GamesListView(this, ResultsFragment.PageState.ALL_GAMES_LIST_RES,
                        PageState.ONE_GAME_LIST);
            case ONE_GAME_LIST:
                backState = PageState.ONE_GAME_LIST;
                // Loads up to Constants.LIST_SIZE stored results for the selected game; a negative
                // id leaves the list null.
                if (selectedGameId != null && selectedGameId >= 0)
                    listResult = DbOpenHelper.getGamesResultsFromDB(selectedGameId, Constants.LIST_SIZE);
                return new GamesListOneGameView(this, PageState.ALL_GAMES_LIST_RES,
                        PageState.GAME_DETAILS_RES, PageState.BUY_FEATURES, listResult);
            case GAME_DETAILS_RES:
                backState = PageState.GAME_DETAILS_RES;
                return new GamesDetailsView(this, PageState.ONE_GAME_LIST,
                        PageState.GAME_STATS,
                        PageState.ALL_GAMES_LIST_RES);
            case GAME_STATS:
                backState = PageState.GAME_STATS;
                return new MoreStatsView(this, PageState.GAME_DETAILS_RES, PageState.BUY_FEATURES);
            case BUY_FEATURES:
                return new BuyFeaturesView(this, backState);
            case CONFIG_SETS:
                backState = PageState.ALL_GAMES_LIST_RES;//goback is to all games list
                return new GameRemoteConfigView(this, backState);
            default:
                return null;
        }
    }

    @Override
    public void positiveActionDialogClick(int id, String... params) {
        // params[0] carries the game id as a decimal string, passed in by the showDialog call for
        // this dialog.
        if (id == DIALOG_ASK_ADD_ID) {

            if (params != null && params.length > 0) {
                final GameSettings gameSettings = DbOpenHelper.getGameSettingsFromDB(Integer.parseInt(params[0]));
                gameSettings.setUseGame(true);
                isUpdated = false;
                DbOpenHelper.setValuesGameSettings(gameSettings, false);
                // The game's extra data is used as the messaging topic name.
                String topicName = gameSettings.getExtraData();
                FirebaseMessaging.getInstance().subscribeToTopic(topicName);

                // The callback refreshes only if receiving updates is already enabled, meaning the
                // notification dialog was accepted before the update finished. Otherwise the
                // notification handlers refresh, because isUpdated is true by then.
                ResultsThreadUtil.updateGame(gameSettings, true, new Listeners.OnDataReceived() {
                    @Override
                    public void onInfoUpdated(ResponseOrError<?> retResp) {
                        //update UI
                        isUpdated = true;
                        if (DbOpenHelper.getGameSettingsFromDB(gameSettings.getGameId()).isReceiveEnabled())
                            refreshCurrentState();
                    }
                });

                // These steps run after the database write, so the fragment state and the
                // application's game lists see the game marked as used.
                putState("GAME_SETTINGS", gameSettings);
                MainApplication.getAllGamesSets(true);
                MainApplication.updateUserGamesSets();
                // Chains the notification question and passes the same game id as its parameter.
                DialogUtil.showDialog(this, DIALOG_ASK_NOTIF_ID,
                        getString(R.string.rcv_notif_ttl),
                        getString(R.string.rcv_notif_msg),
                        true, true, gameSettings.getGameId() + "");
            }

        } else if (id == DIALOG_ASK_NOTIF_ID) {
            if (params != null && params.length > 0) {
                final GameSettings gameSettings = DbOpenHelper.getGameSettingsFromDB(Integer.parseInt(params[0]));
                gameSettings.setReceiveUpdates(true);
                DbOpenHelper.setValuesGameSettings(gameSettings, false);

                // Refreshes here only if the update has already finished; if it is still running,
                // its callback refreshes because receiving is now enabled.
                if (isUpdated)
                    refreshCurrentState();
                
                MainApplication.getAllGamesSets(true);
                MainApplication.updateUserGamesSets();
            }
        } else {
            super.positiveActionDialogClick(id, params);
        }
    }

    @Override
    public void negativeActionDialogClick(int id, String... params) {

        if (id == DIALOG_ASK_ADD_ID
                || id == DIALOG_ASK_NOTIF_ID) {
            // Either refusal shows the add-later message. Refusing notifications still refreshes
            // when the update has already finished, because the callback skipped its refresh.
            DialogUtil.showDialog(this, 113,
                    getString(R.string.add_latter_ttl),
                    getString(R.string.add_latter_msg),
                    true, false);
            if (id == DIALOG_ASK_NOTIF_ID && isUpdated)
                refreshCurrentState();
        } else {
            super.negativeActionDialogClick(id, params);
        }
        UtilityFn.logMsg("click on Negative" + id);
    }

    @Override
    public PageState getInitialSelectedWindow() {
        return PageState.ALL_GAMES_LIST_RES;
    }

    @Override
    public PageState getBuyState() {
        return PageState.BUY_FEATURES;
    }

    @Override
    protected void stateChanging(PageState state, PageState buyState) {
    }

    public enum PageState {
        ALL_GAMES_LIST_RES,
        ONE_GAME_LIST,
        GAME_DETAILS_RES,
        GAME_STATS,
        BUY_FEATURES,
        CONFIG_SETS
    }

}
