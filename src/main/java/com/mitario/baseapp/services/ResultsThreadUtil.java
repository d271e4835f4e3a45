package com.mitario.baseapp.services;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GamesPlayed;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.GetGamesResultsFromServers;
import com.mitario.baseapp.api.LottoDrawing;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.DrawerFragmentActivity;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.util.Constants;
import com.mitario.baseapp.util.Listeners;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.LotoUtil;
import com.mitario.baseapp.util.NotificationsUtil;
import com.mitario.baseapp.util.TextUtil;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.UtilityFn;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the official results checks: one every half hour while the app runs, the ones the pages
 * start, and the check of the played tickets against newly saved draws. The open app hears of
 * them through ACTION_DRAWER broadcasts (DrawerFragmentActivity.handleEventReceived), a closed one
 * through notifications.
 */
public class ResultsThreadUtil {
    /** Matching main balls that make a played ticket worth telling (balls_match_msg says 2). */
    private static final int BALLS_TO_REPORT = 2;

    private static Handler handler;
    private static Context appContext;

    private static final Runnable SCHEDULED_CHECK = new Runnable() {
        @Override
        public void run() {
            // the open app starts the check itself when it hears the event
            if (DrawerFragmentActivity.isAppInForeground()) {
                sendEvent(appContext, new Intent().putExtra(DrawerFragmentActivity.EVENT_START_UPDATE, true));
            } else {
                startCheckForResultsThread(appContext);
            }
            handler.postDelayed(this, TimeUtil.THIRTY_MIN_MS);
        }
    };

    /** (Re)starts the repeating check: the first one a minute from now, then every half hour. */
    public static void scheduleUpdate(Context context) {
        appContext = context.getApplicationContext();
        if (handler != null) handler.removeCallbacks(SCHEDULED_CHECK);
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(SCHEDULED_CHECK, TimeUtil.ONE_MIN_MS);
    }

    /** Checks the user's games; only games with no stored draws get their whole history. */
    public static void startCheckForResultsThread(Context context) {
        new Thread(() -> updateLotteries(context, MainApplication.getUserGamesSets(), "Thread")).start();
    }

    /** The user's refresh: reloads the whole history of the user's games. */
    public static void startCheckForResultsTask(Context context) {
        new Thread(() -> updateLotteries(context, MainApplication.getUserGamesSets(), "Task", true)).start();
    }

    /** A thread (not started) that reloads the whole history of the user's games and drops deleted draws. */
    public static Thread updateFromDriveThread() {
        return new Thread(() -> {
            updateLotteries(MainApplication.getAppContext(), MainApplication.getUserGamesSets(), "Drive", true);
            new GetGamesResultsFromServers().checkDeletedGames(null);
        });
    }

    /**
     * Downloads and saves the new draws of one game; the listener gets the saved draws (an
     * ArrayList of GamesResultsNY), an empty answer when checked lately, or null without network.
     */
    public static void updateGame(GameSettings gameSettings, boolean fullCheckAllResults, Listeners.OnDataReceived onDataReceived) {
        new GetGamesResultsFromServers().getGamesDataDrive(gameSettings, fullCheckAllResults, onDataReceived);
    }

    /**
     * Checks the official games of the list (call it off the main thread); games with no stored
     * draws get their whole history. When all have answered and draws were saved, the open app
     * gets EVENT_FINISH_UPDATE with their number.
     */
    public static void updateLotteries(Context context, ArrayList<GameSettings> games, String source) {
        updateLotteries(context, games, source, false);
    }

    private static void updateLotteries(Context context, ArrayList<GameSettings> games, String source, boolean full) {
        ArrayList<GameSettings> toCheck = new ArrayList<>();
        if (games != null) {
            for (GameSettings gs : new ArrayList<>(games)) {
                if (gs.isOfficialGame() && gs.hasWebAddress()) toCheck.add(gs);
            }
        }
        Logs.logMsg(source + ": check results of " + toCheck.size() + " games");
        if (toCheck.isEmpty()) return;

        AtomicInteger pending = new AtomicInteger(toCheck.size());
        AtomicInteger saved = new AtomicInteger();
        for (GameSettings gs : toCheck) {
            boolean fullCheck = full || TextUtils.isEmpty(DbOpenHelper.getDateOfLastGameUpdated(gs.getGameId()));
            updateGame(gs, fullCheck, result -> {
                if (result != null && result.getResponse() instanceof ArrayList) {
                    saved.addAndGet(((ArrayList<?>) result.getResponse()).size());
                }
                if (pending.decrementAndGet() == 0 && saved.get() > 0) {
                    sendEvent(context, new Intent().putExtra(DrawerFragmentActivity.EVENT_FINISH_UPDATE, saved.get()));
                }
            });
        }
    }

    /**
     * Compares the game's played tickets with the new draws each ticket is played for. The first
     * ticket with BALLS_TO_REPORT matching balls is told: to the open app as BALLS_MATCH, else as
     * a notification that opens the ticket (PLAYED_WINNER).
     */
    public static void startCheckForBallsMatchThread(Context context, GameSettings gameSettings, ArrayList<GamesResultsNY> newResults) {
        new Thread(() -> {
            for (GamesResultsNY ticket : DbOpenHelper.getGamesPlayedFromDB(gameSettings.getGameId(), 0)) {
                GamesPlayed played = DbOpenHelper.getPlayedGame(ticket.getPlayId());
                if (played == null) continue;
                // the draws of the ticket, as GamePlayedDetailsView lists them
                ArrayList<GamesResultsNY> draws = DbOpenHelper.getGamesResultsFromDB(gameSettings.getGameId(),
                        played.getStart_date() - TimeUtil.DAY_MS, true, played.getNumber_of_games_played());
                for (GamesResultsNY draw : draws) {
                    if (!newResults.contains(draw)) continue;
                    LottoDrawing match = LotoUtil.getMatchingBalls(draw, new LottoDrawing(ticket));
                    if (UtilityFn.getAllItemsSplitted(match.getBalls()).size() >= BALLS_TO_REPORT) {
                        reportMatch(context, gameSettings, ticket.getPlayId(), match);
                        return;
                    }
                }
            }
        }).start();
    }

    private static void reportMatch(Context context, GameSettings gameSettings, Integer playedId, LottoDrawing match) {
        Logs.logMsg("played ticket " + playedId + " matches " + match.getBalls());
        if (DrawerFragmentActivity.isAppInForeground()) {
            sendEvent(context, new Intent().putExtra(Constants.BALLS_MATCH, match));
            return;
        }
        Intent open = new Intent(context, DrawerFragmentActivity.class)
                .putExtra(Constants.PLAYED_WINNER, playedId)
                .putExtra(Constants.PLAYED_SETTINGS_ID, gameSettings.getGameId())
                .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent pIntent = PendingIntent.getActivity(context, gameSettings.getGameId(), open,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationsUtil.createTextNotification(context, pIntent, gameSettings.getGameNameCountry(),
                TextUtil.getMatchingText(match), gameSettings);
    }

    private static void sendEvent(Context context, Intent intent) {
        intent.setAction(DrawerFragmentActivity.ACTION_DRAWER).setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
