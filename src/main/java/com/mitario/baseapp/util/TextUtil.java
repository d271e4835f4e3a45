/*
 * Builds display text and small helpers. It switches the app locale, and it builds statistics and
 * match summaries for draws from the app resources. It also makes file names, joins lists and
 * quotes values. Most methods read resources through MainApplication.getAppContext(), so the
 * application context must exist before they are called. In debug builds only,
 * saveLogUpdateLottery keeps a rolling update log in preferences.
 */
package com.mitario.baseapp.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.Toast;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.LottoDrawing;
import com.mitario.baseapp.drawer.DrawerFragmentActivity;
import com.mitario.baseapp.drawer.MainApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class TextUtil {

    public static Context  setLocale( Context localizedContext, String newLanguage){
        return updateResources(localizedContext, newLanguage);
    }

    /**
     * Changes the locale in three places: the process default, the resources of the given context
     * in place, and a new configuration context that is returned. Callers should use the returned
     * context to get strings in the new language. The system display language is read only for
     * logging.
     */
    private static Context updateResources( Context context, String language){
        String language1 = Resources.getSystem().getConfiguration().locale.getDisplayLanguage() ;
        Logs.logE(  "SET LANGUAGE:" + language + "   and locale:" + language1);
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Resources res = context.getResources();
        Configuration config = res.getConfiguration() ;
        config.setLocale(locale);
        config.setLayoutDirection(locale);

        res.updateConfiguration(config, context.getResources().getDisplayMetrics()); //deprecated
        Logs.logE(  "NEW locale:" + locale.toString());
        Logs.logE(  "configuration:" + config.locale.getDisplayLanguage());

        return context.createConfigurationContext(config);
    }
    private static Context updateResourcesLegacy(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        config.locale = locale;
        res.updateConfiguration(config, res.getDisplayMetrics());


        return context;
    }

    public static String getString(int textId){
       return   MainApplication.getAppContext().getResources().getString(textId);
    }
    public static Resources getResources(){
        return   MainApplication.getAppContext().getResources();
    }

    public static String getStatsText( LottoDrawing lottoDrawing, boolean insertSum){
        return getStatsText(new GamesResultsNY(lottoDrawing),insertSum);
    }

    /**
     * Splits the winning numbers into integers and builds a tab-separated "min, average, max"
     * line, with the average to two decimals. The numbers use the locale of the app resources. The
     * draw's sum is appended only when insertSum is true.
     */
    public static String getStatsText( GamesResultsNY    logicGameResult, boolean insertSum){
        ArrayList<Integer> allValues = UtilityFn.getAllItemsSplitted(logicGameResult.getWinning_numbers());
        Locale locale = MainApplication.getAppContext().getResources().getConfiguration().locale ;
        return getString(R.string.min)+":" + String.format(locale, "%d", UtilityFn.getMinBalls(allValues))+ "\t\t"
                +getString(R.string.average)+":" + String.format(locale, "%.2f", UtilityFn.getAvgOfBalls(allValues))+ "\t\t"
                +getString(R.string.max)+":" + String.format(locale, "%d", UtilityFn.getMaxBalls(allValues))+
                (insertSum? "\t\t" + getString(R.string.sum)+":"+ logicGameResult.getSum():"");
    }

    /**
     * Chooses among four texts: no numbers and no bonus, bonus only, both joined with " + ", or
     * numbers only. Each count comes from splitting the matching ball string, and it also picks
     * the plural form.
     */
    public static String getMatchingText(LottoDrawing upcoming){
        String displayMatchText;
        if(TextUtils.isEmpty(upcoming.getBalls()) && TextUtils.isEmpty(upcoming.getBonusBall())){
            displayMatchText = getString(R.string.no_ball_match);
        }else if( TextUtils.isEmpty(upcoming.getBalls())){
            int bonusBallCount = UtilityFn.getAllItemsSplitted(upcoming.getBonusBall()).size();
            displayMatchText = getResources().getQuantityString( R.plurals.bonus_matches, bonusBallCount, bonusBallCount);
        }else if( !TextUtils.isEmpty(upcoming.getBonusBall())){
            int bonusBallCount = UtilityFn.getAllItemsSplitted(upcoming.getBonusBall()).size();
            int ballCount = UtilityFn.getAllItemsSplitted(upcoming.getBalls()).size();
            displayMatchText = getResources().getQuantityString( R.plurals.number_matches, ballCount, ballCount)
                    +" + " + getResources().getQuantityString( R.plurals.bonus_matches, bonusBallCount, bonusBallCount);
        }else {
            int ballCount = UtilityFn.getAllItemsSplitted(upcoming.getBalls()).size();
            displayMatchText = getResources().getQuantityString( R.plurals.number_matches, ballCount, ballCount);
        }

        return displayMatchText;
    }

    /**
     * Replaces the characters colon, slash, question mark and dot with underscores, so
     * "Mega.Millions/NY" becomes "Mega_Millions_NY". A null or empty name gives "none".
     */
    public static String getFile(String gameName) {//prevent bad file name
        if(gameName == null || gameName.length()<1){
            return "none";
        }
        String fileName = gameName.replace(":", "_").replace("/", "_").replace("?", "_").replace(".", "_");
        Logs.logMsg("fileName:" + fileName);
        return fileName;
    }
    /**
     * Copies the list into the given array and returns that same array. The array must have at
     * least list.size() slots. A null or empty list returns null, and the array is left untouched.
     */
    public static <T> T[] getArrayFromList( ArrayList<T> list, T[] array ){
        if(list==null || list.size()<=0) return null;

        for(int i=0; i<list.size();i++){
            array[i] = list.get(i);
        }
        return array;
    }

    public static void  saveLogUpdateLottery(String smsTitle){
        saveLogUpdateLottery(smsTitle, " Update:");
    }
    /**
     * Adds a timed entry to the front of a log kept in preferences, so the newest entries come
     * first. This runs only in debug builds.
     */
    public static void  saveLogUpdateLottery(String smsTitle, String suffix){
        if (! MainApplication.isDebug()){
            return;
        }
        long  currentTime = System.currentTimeMillis();
        // If nothing is stored yet, the default is today's date string. The contains check below
        // then passes, so no date header is added for that first entry.
        String logHistory = PrefUtils.loadFromPrefs("ACTION_Notification", TimeUtil.getDateAsString(currentTime));
        String logUpdateLottery ="";
        // A date line with asterisks is added only when the stored history does not yet mention
        // today's date. This starts a new day section.
        if(! logHistory.contains(TimeUtil.getDateAsString(currentTime))){
            logUpdateLottery = ("\n"+TimeUtil.getDateAsString(currentTime)) + "*************";
        }
        int MAX_SIZE=35000;
        logUpdateLottery =  logUpdateLottery + ("\n"+ (TimeUtil.getTimeAsString(System.currentTimeMillis()))+":"+smsTitle+suffix);
        // At most 35000 characters of the old history are kept, plus the new entry. The oldest
        // text is cut from the end.
        logHistory=logUpdateLottery+logHistory.substring(0, logHistory.length()<MAX_SIZE?logHistory.length():MAX_SIZE);

        PrefUtils.saveToPrefs("ACTION_Notification", logHistory);
        String logInfo = logUpdateLottery.length()>=1000?logUpdateLottery.substring(0, 1000):logUpdateLottery;
        Logs.logMsg("updateHistory", logInfo);


        // A toast is shown only while the activity reports the app is in the foreground. Any
        // exception thrown here is ignored, so the log save above still stands.
        try {
            if (DrawerFragmentActivity.isAppInForeground()) {
                // app is in the foreground
                Toast.makeText( MainApplication.getAppContext(), smsTitle+"\n"+suffix, Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
        }
    }




    /**
     * Joins the items' toString() values with a comma and a newline, inside bracket lines. For
     * example, items a and b give "[\na,\nb\n]", and an empty list gives "[\n\n]".
     */
    public static String getStringFromArray(ArrayList<?>     list ){
        String listStr="";
        for(int j=0;j<list.size();j++){
            listStr = listStr+(listStr.length()<1?"":",\n")+list.get(j).toString();
        }
        UtilityFn.logMsg("list size:"+ list.size());
        return "[\n"+listStr+"\n]";
    }

    /**
     * Sorts the comma-separated balls numerically, so "12,3,7" becomes "3,7,12" rather than the
     * text order.
     */
    public static String putBallsInOrder(String balls) {
        ArrayList<Integer> ballsList= UtilityFn.getArrayOfBalls(balls, ",", Integer.MAX_VALUE);
        Collections.sort(ballsList);
        return UtilityFn.joinInts(ballsList, ",");
    }

    public static String getValue(String msg){
        return getValue(msg,false);
    }
    /**
     * Turns " + " into "+". When onlySpaces is true, it also trims the text and turns each
     * remaining space into a comma, and then wraps the result in double quotes. For example, "1 2
     * + 3" becomes "\"1,2+3\"". A null input returns null.
     */
    public static String getValue(String msg, boolean onlySpaces){
        if(msg==null) return null;

        msg = msg.replace(" + ", "+");
        if(onlySpaces){
            msg=msg.trim().replace(" ", ",");
        }
        return "\""+msg+"\"";
    }
}
