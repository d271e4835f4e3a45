/*
 * Builds and posts local Android notifications for game results, jackpots and promotions, and
 * builds JSON payloads that GetGamesResultsFromServers sends to messaging topics. Local posting
 * runs through createTextNotification and createPromoNotification. Both check isOffHours and
 * register a notification channel on first use before building with NotificationCompat.
 * cancelNotification removes posts by rebuilding the same tag and id pairs. The send methods each
 * fill a JSONObject and pass it, with a topic and the "normal" priority, to sendNotification,
 * whose callback toasts and logs the returned message id. State lives in shared preferences
 * through PrefUtils: the user opt-in flags, the pending game list and per-draw keys that stop
 * duplicate result pushes.
 */
package com.mitario.baseapp.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameDrive;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.GetGamesResultsFromServers;
import com.mitario.baseapp.api.NotifResponse;
import com.mitario.baseapp.api.requests.ResponseOrError;
import com.mitario.baseapp.drawer.DrawerFragmentActivity;
import com.mitario.baseapp.drawer.MainApplication;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers only; the class keeps no instance state, and everything persistent goes through
 * PrefUtils.
 */
public class NotificationsUtil {

    private static final String SENDER_ID = "YOUR_SENDER_ID";


    /**
     * Preference key for the counter appended to upstream message ids; it is read with a default
     * of 1.
     */
    private static final String MSG_ID = "MSG_ID";


    public static boolean isNotifyForNewGames() {
        Context context = MainApplication.getAppContext();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Counts as an old install only below API 30 (R) and only when installTime was stored more
        // than an hour (3,600,000 ms) ago. With no stored value the default is the current time,
        // which is never an hour old, so the install is treated as new.
        boolean isOldInstall = (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && PrefUtils.loadFromPrefsLong("installTime", System.currentTimeMillis()) < System.currentTimeMillis()-(60*60*1000));

        // A stored NOTIFY_NEW_GAMES value always wins. This default applies only before the user
        // has set one, and then it follows the system-wide notification setting unless the install
        // is old. Example: on API 29 with installTime stored two hours ago, the default is true
        // even if notifications are blocked.
        boolean defaultEnabled = isOldInstall || nm.areNotificationsEnabled();
        return PrefUtils.loadFromPrefsBoolean("NOTIFY_NEW_GAMES", defaultEnabled);
    }

    public static void setNotifyForNewGames(boolean isNotify) {
        PrefUtils.saveToPrefsBoolean("NOTIFY_NEW_GAMES", isNotify);
    }

    /**
     * Wraps a single permission in an array; the grant result arrives in the activity's
     * onRequestPermissionsResult with the same requestId.
     */
    public static void requestPermission(Activity activity, String perm, int requestId) {
        final String[] Permissions = {perm};
        ActivityCompat.requestPermissions(activity, Permissions, requestId);
    }

    /**
     * Same default rule as isNotifyForNewGames but keyed by NOTIFY_NEW_RESULTS, so the two opt-ins
     * are stored and toggled independently.
     */
    public static boolean isNotifyForNewResults() {
        Context context = MainApplication.getAppContext();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        boolean isOldInstall = (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && PrefUtils.loadFromPrefsLong("installTime", System.currentTimeMillis()) < System.currentTimeMillis()-(60*60*1000));

        boolean defaultEnabled = isOldInstall || nm.areNotificationsEnabled();

        return PrefUtils.loadFromPrefsBoolean("NOTIFY_NEW_RESULTS", defaultEnabled);
    }

    public static void setNotifyForNewResults(boolean isNotify) {
        PrefUtils.saveToPrefsBoolean("NOTIFY_NEW_RESULTS", isNotify);
    }


    /**
     * Sends an upstream FCM message addressed to the sender id. The message id joins the device id
     * and the stored MSG_ID counter, so it ends in "_1" when no counter has been saved.
     */
    public static void sendMsgTopic() {
        int msg_id = PrefUtils.loadFromPrefsInt(MSG_ID, 1);
        FirebaseMessaging fm = FirebaseMessaging.getInstance();
        fm.send(new RemoteMessage.Builder(SENDER_ID + "@gcm.googleapis.com")
                .setMessageType("test")
                .setMessageId(MainApplication.getDeviceIdStr() + "_" + msg_id)
                .addData("key", "value")
                .build());
    }


    /**
     * Only HOUR_OF_DAY is overwritten on the two bounds, so their minutes and seconds equal the
     * current ones. At 22:40 the upper bound is also about 22:40, the time is not after it, and
     * the result is on-hours; at 23:05 the bound is 22:05 and the method returns true. Likewise
     * 06:50 is before 07:50 and counts as off-hours.
     */
    public static boolean isOffHours() {
        Calendar actualCal = GregorianCalendar.getInstance();
        Calendar calendarBeforeTime = GregorianCalendar.getInstance();
        Calendar calendarAfterTime = GregorianCalendar.getInstance();
        calendarBeforeTime.set(Calendar.HOUR_OF_DAY, 7);
        calendarAfterTime.set(Calendar.HOUR_OF_DAY, 22);

        Logs.logMsg("calendar:" + actualCal.get(Calendar.HOUR_OF_DAY) + " before:" + calendarBeforeTime.get(Calendar.HOUR_OF_DAY) + " after:" + calendarAfterTime.get(Calendar.HOUR_OF_DAY));

        Logs.logMsg("first:" + actualCal.before(calendarBeforeTime) + " seccond: " + actualCal.after(calendarAfterTime));
        return actualCal.before(calendarBeforeTime) || actualCal.after(calendarAfterTime);
    }


    public static void createTextNotification( Context context, PendingIntent pIntent, String title, String msg, GameSettings gameSettings) {
       String add = "";
       // the channel id also serves as the base of the notification id
       int extraVal = context.getResources().getString(R.string.jackpot).equals(title) ? 52000 : 51000;
        // Off-hours swaps the base to 42000 (jackpot) or 41000 (other) and sets add to that same
        // number, which later marks the post as quiet and suffixes its tag.
        if (isOffHours()) {
           if(context.getString(R.string.jackpot).equals(title)){
               extraVal = 42000;
           } else {
               extraVal = 41000;
           }
            add = "" + extraVal;
        }
        // add is empty only outside off-hours, so daytime posts vibrate at IMPORTANCE_HIGH and
        // off-hours posts stay quiet at IMPORTANCE_LOW.
        boolean vibrateEnabled = add.length() < 1;
        int importance = vibrateEnabled ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_LOW;

        Logs.logMsg("vibrateEnabled:" + vibrateEnabled + " extraVal: " + extraVal + " importance:" + importance);

         // Blank titles fall back to the app name. This runs after the jackpot comparison, so a
         // null or blank title always takes the non-jackpot base.
         if (title == null || title.trim().isEmpty()) title = context.getString(R.string.app_name);
        // In Android's format the values alternate off and on durations in milliseconds, starting
        // with a 100 ms delay.
        long[] pattern = {100, 50, 150, 50, 200};

        Logs.logMsg("NOTIF\ntitle:" + title + " message:" + msg);
        NotificationManager mNotificationManager = (NotificationManager) MainApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Channel ids are the base numbers as text, so this method uses at most four channels:
        // "51000", "52000", "41000" and "42000".
        String channelId = "" + extraVal;
        Logs.logMsg("channelId:" + channelId);

        NotificationChannel mChannel = mNotificationManager.getNotificationChannel(channelId);
        // Name, importance and vibration are applied only when the channel is first registered. An
        // existing channel keeps the values it was created with, including the title of the
        // notification that created it.
        if (mChannel == null) {
            Logs.logMsg("create channel:" + channelId);
            mChannel = new NotificationChannel(channelId, title,  importance);
            Logs.logMsg("channel CREATED:" + mChannel.getId());
            mChannel.setDescription(title);
            mChannel.enableVibration(vibrateEnabled);
            mChannel.enableLights(true);
            if (vibrateEnabled) {
                mChannel.setVibrationPattern(pattern);
            }
            mNotificationManager.createNotificationChannel(mChannel);
        } else {
            Logs.logE("mChannel already created:" + mChannel);
        }


        NotificationCompat.Builder builder = new NotificationCompat.Builder(MainApplication.getAppContext(), channelId);
        // Off-hours posts are also marked silent on the builder, in line with the low-importance
        // channel.
        if (!vibrateEnabled) {
            builder.setSilent(true);
        }
        Logs.logE("NOTIF\ntitle:" + title + " message:" + msg);
        builder.setSmallIcon(R.drawable.ic_notif);

        builder.setContentTitle("" + title).setContentText(msg);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle().bigText(msg);
        builder.setStyle(bigTextStyle);

        // Without a supplied intent, a tap opens DrawerFragmentActivity, bringing an existing
        // instance to the front, with the game's extraData under GAME_UPDATEd and Show set to
        // true.
        if (pIntent == null) {
            Intent resultIntent = new Intent(context, DrawerFragmentActivity.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            if(gameSettings!=null) {
                resultIntent.putExtra("GAME_UPDATEd", gameSettings.getExtraData());
            }
            resultIntent.putExtra("Show", true);
            // The request code follows the notification id, so each game keeps its own intent.
            int requestCode = gameSettings != null ? extraVal + gameSettings.getGameId() : 0;
            // FLAG_UPDATE_CURRENT makes a later post with the same request code replace the
            // extras. For example, jackpot base 52000 and game id 7 give request code 52007, which
            // every daytime jackpot post for that game shares.
            pIntent = PendingIntent.getActivity(context, requestCode, resultIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }
        builder.setContentIntent(pIntent);
        Notification notification = builder.build();
        // Defaults are OR-ed into the built notification: lights always, vibration only in
        // daytime.
        int defaults = 0;
        if (vibrateEnabled) defaults |= Notification.DEFAULT_VIBRATE;
        defaults |= Notification.DEFAULT_LIGHTS;
        notification.defaults |= defaults;


        // Auto-cancel removes the notification from the shade once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        if (MainApplication.isDebug()) {
            TextUtil.saveLogUpdateLottery("Notif_TEST", " NOTIF_CREATE");
        }

        // Tag and id together identify the post. In daytime, game 7 with a jackpot title uses tag
        // extraData and id 52007; off-hours it uses tag extraData+"42000" and id 42007. A repeat
        // post for the same game and slot therefore replaces the earlier one rather than stacking.
        mNotificationManager.notify(gameSettings.getExtraData()+add, extraVal + gameSettings.getGameId(), notification);

        // Records a creation event keyed by the game's extraData, with the device locale plus
        // "_Show" as its value, such as en_US_Show.
        Locale locale = MainApplication.getAppContext().getResources().getConfiguration().locale;
        Logs.pushClickedEvents("CRT_NTF", "NOTIF", gameSettings.getExtraData(), locale.toString() + "_Show");

    }
    /**
     * Posts a promotional notification. During off-hours it posts nothing and only logs an
     * AFTER_HOURS event with the calendar's string form.
     */
    public static void createPromoNotification( Context context, PendingIntent pIntent, String title, String msg, String promoType) {

        if (isOffHours()) {
            Logs.pushClickedEvents("NOTIFIC","AFTER_HOURS","NOT_SHOW_NOTIF", GregorianCalendar.getInstance().toString());
            return;
        }
        if (title == null || title.trim().isEmpty()) title = context.getString(R.string.app_name);
        // A longer pattern than result notifications, so promos feel different when the device
        // vibrates.
        long[] pattern = {100, 200, 50, 500, 100, 300, 400, 500};

        NotificationManager mNotificationManager = (NotificationManager) MainApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // All promotions share one channel named after the app, created at IMPORTANCE_HIGH with
        // vibration; the channel's name is the title of the first promo that created it.
        String channelId = MainApplication.getAppName();
        NotificationChannel mChannel = mNotificationManager.getNotificationChannel(channelId);
        if (mChannel == null) {
            mChannel = new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription(context.getString(R.string.offer_day_ttl));
            mChannel.enableVibration(true);
            mChannel.enableLights(true);
            mChannel.setVibrationPattern(pattern);
            mNotificationManager.createNotificationChannel(mChannel);
        } else {
            Logs.logE("mChannel already created:" + mChannel);
        }


        NotificationCompat.Builder builder = new NotificationCompat.Builder(MainApplication.getAppContext(), channelId);
        Logs.logE("NOTIF\ntitle:" + title + " message:" + msg);
        builder.setSmallIcon(R.drawable.ic_notif);

        builder.setContentTitle("" + title).setContentText(msg);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle().bigText(msg);
        builder.setStyle(bigTextStyle);

        // The tap intent carries the promo type and message. The request code is the title's hash,
        // so promos with different titles keep separate pending intents, while a repeated title
        // updates the extras of the existing one.
        if (pIntent == null) {
            Intent resultIntent = new Intent(context, DrawerFragmentActivity.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            resultIntent.putExtra("PROMO_TYPE", promoType);
            resultIntent.putExtra("PROMO_MSG", msg);
            resultIntent.putExtra("Show", true);
            pIntent = PendingIntent.getActivity(context, title.hashCode(), resultIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }
        builder.setContentIntent(pIntent);
        Notification notification = builder.build();
        int defaults = 0;
        // Unlike text notifications, vibration is always added, because off-hours promos never
        // reach this point.
        defaults |= Notification.DEFAULT_VIBRATE;
        defaults |= Notification.DEFAULT_LIGHTS;
        notification.defaults |= defaults;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        if (MainApplication.isDebug()) {
            TextUtil.saveLogUpdateLottery("PROMO_" + promoType +"-" + msg, " NOTIF_CREATE");
        }

        // The fixed id 20001 with the title as tag means a new promo with the same title replaces
        // the previous one, while promos with different titles coexist.
        mNotificationManager.notify(title, 20001, notification);

        Logs.pushClickedEvents("CRT_PROM_NTF", "NOTIF", promoType, MainApplication.getAppContext().getResources().getConfiguration().locale.toString() + "_Show");

    }

    /**
     * This cancels each fixed offset added to the game id under the extraData tag (suffixed with
     * the base for off-hours ids), plus the shared 20001 id.
     */
    public static void cancelNotification(GameSettings gameSettings) {
        // NotificationManager.cancel does nothing for a tag and id pair with no matching post, so
        // each variant is cancelled without checking first.
        NotificationManager notificationManager = (NotificationManager) MainApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancel(gameSettings.getExtraData(), gameSettings.getGameId() + 10000);
        notificationManager.cancel(gameSettings.getExtraData(), gameSettings.getGameId() + 30000);
        notificationManager.cancel(gameSettings.getExtraData(), gameSettings.getGameId() + 20000);
        notificationManager.cancel(gameSettings.getExtraData(), 20001);

        // Off-hours posts carry the base appended to the tag as text. extraData + 42000
        // concatenates strings, giving the tag extraData followed by "42000" with id gameId +
        // 42000, which matches what createTextNotification posted.
        notificationManager.cancel(gameSettings.getExtraData() + 42000, gameSettings.getGameId() + 42000);
        notificationManager.cancel(gameSettings.getExtraData() + 41000, gameSettings.getGameId() + 41000);
        // Daytime posts keep the bare extraData tag with the 52000 and 51000 bases.
        notificationManager.cancel(gameSettings.getExtraData(), gameSettings.getGameId() + 52000);
        notificationManager.cancel(gameSettings.getExtraData(), gameSettings.getGameId() + 51000);

    }


    /**
     * Broadcasts the stored LIST_OF_GAMES to all_topic as an update, but only when the list is
     * non-empty and lastUpdateMain is more than three hours (10,800,000 ms) old. With
     * lastUpdateMain two hours ago, nothing is sent and the list stays in place.
     */
    public static void sendNotifAllUpdated(long lastUpdateMain) {
        //check Update list of games in SP and send it.
        try {
            String listOfGames = PrefUtils.loadFromPrefs("LIST_OF_GAMES", "");
            if ( (listOfGames!=null && listOfGames.length() > 0) && (lastUpdateMain < System.currentTimeMillis()-(3*60*60*1000)) ) {

                JSONObject preparedData = new JSONObject();
                preparedData.put("type", "update");
                preparedData.put("gameId", listOfGames);
                TextUtil.saveLogUpdateLottery("UPDT: " + listOfGames);

                GetGamesResultsFromServers getResultsFromServers = new GetGamesResultsFromServers();
                getResultsFromServers.sendNotification("all_topic", "normal", preparedData, new Listeners.OnDataReceived() {
                    @Override
                    public void onInfoUpdated(ResponseOrError<?> responseOrError) {

                        // Only a NotifResponse is acted on; any other response, an error or null
                        // is ignored, with no retry.
                        if(responseOrError!=null && responseOrError.getResponse() instanceof NotifResponse) {
                            NotifResponse notifResponse = (NotifResponse) responseOrError.getResponse();
                            Long message_id = notifResponse.getMessage_id();
                            Toast.makeText(MainApplication.getAppContext(), "All update mmg sent:" + message_id, Toast.LENGTH_SHORT).show();
                            TextUtil.saveLogUpdateLottery("Notif UPDT sent:" + message_id);
                        }
                    }
                });
                // The list is cleared as soon as sendNotification returns, whatever the callback
                // later receives, so the next call does not resend the same games.
                PrefUtils.saveToPrefs("LIST_OF_GAMES", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same all_topic update broadcast, without the game list, the age check or the clearing step.
     */
    public static void sendNotifAllNow() {
        try {
                JSONObject preparedData = new JSONObject();
                preparedData.put("type", "update");

                GetGamesResultsFromServers getResultsFromServers = new GetGamesResultsFromServers();
                getResultsFromServers.sendNotification("all_topic", "normal", preparedData, new Listeners.OnDataReceived() {
                    @Override
                    public void onInfoUpdated(ResponseOrError<?> responseOrError) {

                        if(responseOrError!=null && responseOrError.getResponse() instanceof NotifResponse) {
                            NotifResponse notifResponse = (NotifResponse) responseOrError.getResponse();
                            Long message_id = notifResponse.getMessage_id();
                            Toast.makeText(MainApplication.getAppContext(), "All update mmg sent:" + message_id, Toast.LENGTH_SHORT).show();
                            TextUtil.saveLogUpdateLottery("Notif UPDT sent:" + message_id);
                        }
                    }
                });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops duplicate result pushes per game and draw time. The preference key joins extraData and
     * the draw time (or "none") and holds the last sent result key. For extraData X and time 20:00
     * the key is X20:00; a stored value equal to result.getKey(), ignoring case, blocks the send.
     */
    public static void sendNotifGameResultIfWasNotSent(String extraData, GamesResultsNY result) {
        String keyRes = result.getTime()!=null?result.getTime():"none";
        String savedKey = PrefUtils.loadFromPrefs(extraData + keyRes, "");
        if ( (savedKey.length()<1) || !savedKey.equalsIgnoreCase(result.getKey()) ) {
            NotificationsUtil.sendNotificationGameResult(extraData, result);
            // The key is saved right after the send starts, not in the callback, so a failed
            // delivery still counts as sent.
            PrefUtils.saveToPrefs(extraData + keyRes, result.getKey());
            } else {
            Toast.makeText(MainApplication.getAppContext(),extraData + keyRes +" CAN NOT send: Already sent", Toast.LENGTH_SHORT).show();
                //it was sent.
            }
    }

    /**
     * Sends an updateGame payload to the topic named by extraData, with the draw serialised by
     * GameDrive; any exception is caught and printed, not only JSON errors.
     */
    public static void sendNotificationGameResult(String extraData, GamesResultsNY result) {
        try {
            JSONObject preparedData = new JSONObject();
            preparedData.put("type", "updateGame");
            preparedData.put("gameUpdate", new GameDrive(extraData, result).getObjectToSend());
            TextUtil.saveLogUpdateLottery("Notif UPDT send games: " + result.toLogs());

            GetGamesResultsFromServers getResultsFromServers = new GetGamesResultsFromServers();
            getResultsFromServers.sendNotification(extraData, "normal", preparedData, new Listeners.OnDataReceived() {
                @Override
                public void onInfoUpdated(ResponseOrError<?> responseOrError) {

                    if(responseOrError!=null && responseOrError.getResponse() instanceof NotifResponse) {
                        NotifResponse notifResponse = (NotifResponse) responseOrError.getResponse();
                        Long message_id = notifResponse.getMessage_id();
                        Toast.makeText(MainApplication.getAppContext(), extraData + "_msg sent:" + message_id, Toast.LENGTH_SHORT).show();
                        TextUtil.saveLogUpdateLottery("Notif UPDT sent:" + message_id);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as sendNotificationGameResult, but the draw goes under gameDelete and is sent to
     * the extraData topic.
     */
    public static void sendNotificationDeleteDraw(String extraData, GamesResultsNY result) {
        try {
            JSONObject preparedData = new JSONObject();
            preparedData.put("type", "all_topic");
            preparedData.put("gameDelete", new GameDrive(extraData, result).getObjectToSend());
            TextUtil.saveLogUpdateLottery("Notif DEL draw: " + result.toLogs());

            GetGamesResultsFromServers getResultsFromServers = new GetGamesResultsFromServers();
            getResultsFromServers.sendNotification(extraData, "normal", preparedData, new Listeners.OnDataReceived() {
                @Override
                public void onInfoUpdated(ResponseOrError<?> responseOrError) {

                    if(responseOrError!=null && responseOrError.getResponse() instanceof NotifResponse) {
                        NotifResponse notifResponse = (NotifResponse) responseOrError.getResponse();
                        Long message_id = notifResponse.getMessage_id();
                        Toast.makeText(MainApplication.getAppContext(), extraData + " del msg sent:" + message_id, Toast.LENGTH_SHORT).show();
                        TextUtil.saveLogUpdateLottery("Notif UPDT sent:" + message_id);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a jackpot payload only for a future draw with a non-empty jackpot; otherwise it logs
     * and returns. The topic is topicOfCountry when one is given, else the game's extraData.
     */
    public static void sendNotificationJackpot(GameSettings gameSettings, String topicOfCountry) {
        try {
            String extraData = gameSettings.getExtraData();

            GetGamesResultsFromServers getResultsFromServers = new GetGamesResultsFromServers();
            // getJackPotDateLong is null-checked before it is unboxed in the comparison, so a
            // missing date returns early instead of throwing.
            if (TextUtils.isEmpty(gameSettings.getJackPot()) || gameSettings.getJackPotDateLong()==null || gameSettings.getJackPotDateLong() <= System.currentTimeMillis()) {
                TextUtil.saveLogUpdateLottery("JackPot or date is empty for:" + extraData + gameSettings.getCountry());
                return;
            }

            JSONObject sendData = new JSONObject();
            sendData.put("type", "jackpot");
            sendData.put("gameName", extraData);
            // Any EDT in the formatted date is replaced by EST, so receivers always see the same
            // zone label.
            sendData.put("gameJpDate", TimeUtil.getDateTimeSrvAsStringZone(gameSettings.getJackPotDateLong()).replace("EDT", "EST"));
            sendData.put("gameJP", gameSettings.getJackPot());

            TextUtil.saveLogUpdateLottery("Notif JKPT for game: " + extraData);

            getResultsFromServers.sendNotification(topicOfCountry==null?extraData:topicOfCountry, "normal", sendData, new Listeners.OnDataReceived() {
                @Override
                public void onInfoUpdated(ResponseOrError<?> responseOrError) {

                    if(responseOrError!=null && responseOrError.getResponse() instanceof NotifResponse) {
                        NotifResponse notifResponse = (NotifResponse) responseOrError.getResponse();
                        Long message_id = notifResponse.getMessage_id();
                        Toast.makeText(MainApplication.getAppContext(), "message sent:" + message_id, Toast.LENGTH_SHORT).show();
                        TextUtil.saveLogUpdateLottery("Notif JCKPT sent:" + message_id);
                    }
                }
            });


            // Logged after the send is dispatched, so it records the payload whatever the response
            // turns out to be.
            TextUtil.saveLogUpdateLottery("JackPot game::" + sendData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a promote payload. Optional strings are added only when non-empty, and showNotif
     * travels as the text "true" or "false" rather than a boolean. promoType and promoId are
     * always put, and org.json drops a key whose value is null.
     */
    public static void sendNotifyPromotions(String type, String whatApp, String promoId, boolean showNotif, String promoType, String dayOfOffer, String timeDOfOffer,
                                            String title, String msg, String moreMsg, String lastBoxText, String
                                                    callBtnTxt, String callPhone) {

        try {
            JSONObject sendData = new JSONObject();
            sendData.put("type", "promote");
            if  (!TextUtils.isEmpty(whatApp)) sendData.put("promoApp", whatApp);
            sendData.put("showNotif", showNotif ? "true" : "false");
            sendData.put("prmtType", promoType);
            sendData.put("prmtId", promoId);


            if  (!TextUtils.isEmpty(timeDOfOffer)) sendData.put("prmtDuration", timeDOfOffer);
            if  (!TextUtils.isEmpty(title)) sendData.put("prmtTitle", title);
            if  (!TextUtils.isEmpty(msg)) sendData.put("prmtMsgs", msg);

            if  (!TextUtils.isEmpty(moreMsg)) sendData.put("prmtTxtColor", moreMsg);
            if  (!TextUtils.isEmpty(lastBoxText)) sendData.put("prmtBckColor", lastBoxText);
            if  (!TextUtils.isEmpty(callPhone)) sendData.put("prmtIcon", callPhone);
            if  (!TextUtils.isEmpty(callBtnTxt)) sendData.put("prmtLink", callBtnTxt);

            if  (!TextUtils.isEmpty(dayOfOffer)) sendData.put("dayOfOffer", dayOfOffer);

            Logs.logE(sendData.toString());

            // type becomes the messaging topic inside sendNotif.
            sendNotif(type, sendData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern with an in_app_offer payload: offerType is always put, while duration, discount
     * and day are added only when non-empty.
     */
    public static void sendNotifyInAppOffer(String type, String whatApp, String promoId, boolean showNotif, String promoType, String dayOfOffer, String timeDOfOffer,
                                            String promoDiscount) {

        try {
            JSONObject sendData = new JSONObject();
            sendData.put("type", "in_app_offer");
            if  (!TextUtils.isEmpty(whatApp)) sendData.put("promoApp", whatApp);
            sendData.put("showNotif", showNotif ? "true" : "false");
            sendData.put("offerType", promoType);

            if  (!TextUtils.isEmpty(timeDOfOffer)) sendData.put("offerDuration", timeDOfOffer);
            if  (!TextUtils.isEmpty(promoDiscount)) sendData.put("offerDiscount", promoDiscount);


            if  (!TextUtils.isEmpty(dayOfOffer)) sendData.put("dayOfOffer", dayOfOffer);

            Logs.logE(sendData.toString());

            sendNotif(type, sendData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an in_app_promo payload; the id goes under promoId here, not prmtId as in
     * sendNotifyPromotions.
     */
    public static void sendNotifyInAppFeatureTry(String type, String whatApp, String promoId, boolean showNotif, String promoType, String dayOfPromo, String timeDOfPromo) {

        try {
            JSONObject sendData = new JSONObject();
            sendData.put("type", "in_app_promo");
            if  (!TextUtils.isEmpty(whatApp)) sendData.put("promoApp", whatApp);
            sendData.put("showNotif", showNotif ? "true" : "false");
            sendData.put("promoType", promoType);
            sendData.put("promoId", promoId);

                if  (!TextUtils.isEmpty(timeDOfPromo)) sendData.put("promoDuration", timeDOfPromo);
            if  (!TextUtils.isEmpty(dayOfPromo)) sendData.put("dayOfPromo", dayOfPromo);


            Logs.logE(sendData.toString());

            sendNotif(type, sendData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a my_apps payload for the given topic; whatApp and duration are optional, offerId is
     * always put.
     */
    public static void sendNotifyMyAppPromo(String topic, String whatApp, String promoId, boolean showNotif, String time) {
        try {
            JSONObject sendData = new JSONObject();
            sendData.put("type", "my_apps");
            if  (!TextUtils.isEmpty(whatApp)) sendData.put("whatApp", whatApp);
            sendData.put("showNotif", showNotif ? "true" : "false");
            sendData.put("offerId", promoId);
            if  (!TextUtils.isEmpty(time)) sendData.put("duration", time);

            Logs.logE(sendData.toString());

            sendNotif(topic, sendData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Shared sender for the promo builders: type is used as the topic and the priority is normal.
     */
    private static void sendNotif(String type, JSONObject sendData) {
        //check  network .
        if(!TextUtils.isEmpty(MainApplication.isNetworkAvailable())) {
            Toast.makeText(MainApplication.getAppContext(), "Network:" + MainApplication.isNetworkAvailable(), Toast.LENGTH_SHORT).show();
            return;
        }
        GetGamesResultsFromServers getResultsFromServers = new GetGamesResultsFromServers();
        getResultsFromServers.sendNotification(type, "normal", sendData, new Listeners.OnDataReceived() {
            @Override
            public void onInfoUpdated(ResponseOrError<?> responseOrError) {

                if(responseOrError!=null && responseOrError.getResponse() instanceof NotifResponse) {
                    NotifResponse notifResponse = (NotifResponse) responseOrError.getResponse();
                    Long message_id = notifResponse.getMessage_id();
                    Toast.makeText(MainApplication.getAppContext(), "message sent:" + message_id, Toast.LENGTH_SHORT).show();
                    TextUtil.saveLogUpdateLottery("Notif JCKPT sent:" + message_id);
                }
            }
        });

        // Logged once the request is dispatched, regardless of what the callback receives.
        TextUtil.saveLogUpdateLottery("promo data:" + sendData);
    }
}
