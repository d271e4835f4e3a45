/*
 * Converts between epoch milliseconds and the date and time text formats used by the app, and
 * holds duration constants. The parse methods return null on failure instead of throwing.
 * getLongFromStringDate looks at the shape of a string and hands it to the matching parser. The
 * formatters are shared static SimpleDateFormat instances, created when the class loads. Patterns
 * without an explicit locale or zone use the device defaults. Building the dayOfWeek field needs
 * MainApplication.getAppContext(), so the application context must exist before this class is
 * first used.
 */
package com.mitario.baseapp.util;

import android.text.TextUtils;

import com.mitario.baseapp.drawer.MainApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {

    public static final long TEN_HOURS_MS = 10 * 3600 * 1000;
    public static final long HALF_MIN_MS = 30 * 1000;
    public static final long ONE_MIN_MS = 1 * 60 * 1000;
    public static final long THREE_MIN_MS = 3 * 60 * 1000;
    public static final long DAY_MIN = 1440;
    public static final long HOUR_SEC = 3600;

    public static final long DAY_MS = 24 * 3600 * 1000;
    public static final long WEEK_MS = 7 * DAY_MS;
    public static final long MONTH_MS = 30 * DAY_MS;
    public static final long YEAR_MS = 365 * DAY_MS;
    /**
     * In debug builds, HALF_DAY_MS is one hour (DAY_MS / 24) instead of twelve hours, so timed
     * work happens more often during testing.
     */
    public static final long HALF_DAY_MS = MainApplication.isDebug() ? DAY_MS / 24 : DAY_MS / 2;

    public static final long HOUR_MS = DAY_MS / 24;

    /**
     * In debug builds, THIRTY_MIN_MS is five minutes (DAY_MS / 288) instead of thirty.
     */
    public static final long THIRTY_MIN_MS = MainApplication.isDebug() ? DAY_MS / 288 : DAY_MS / 48;

    private static SimpleDateFormat dayOfWeek = new SimpleDateFormat("EE",  MainApplication.getAppContext()
            .getResources().getConfiguration().locale );

    private static SimpleDateFormat dateTimeJackPot = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private static SimpleDateFormat dateTimeWithZone = new SimpleDateFormat("yyyy-MM-dd HH:mm zzz", Locale.US);

    /**
     * The XXX pattern reads an ISO offset such as +04:30 and is chosen when the date string has a
     * T at index 10.
     */
    private static SimpleDateFormat dateTimeWithOffset = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);

    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);

    private static SimpleDateFormat dateFormatDashes = new SimpleDateFormat( "yyyy-MM-dd");

    private static SimpleDateFormat dateYear = new SimpleDateFormat("yyyy");

    private static SimpleDateFormat dateFormatSlashes = new SimpleDateFormat( "MM/dd/yyyy");

    private static SimpleDateFormat dateFormatServer = new SimpleDateFormat( "dd-MM-yyyy");

    private static SimpleDateFormat dateAndTimeFormat= new SimpleDateFormat("yyyy MMM dd - HH:mm");

    private static SimpleDateFormat timeFormat= new SimpleDateFormat("HH:mm");

    public static Long getDateLongFromString( String dateStr ){
        return getDateLongFromString(dateStr, null);
    }

    public static Long getDateLongFromStringDots( String dateStr ){
        return getDateLongFromStringDots(dateStr, TimeZone.getDefault().toString());
    }

    /**
     * Parses "yyyy-MM-ddTHH:mm:ss" in the default time zone and returns null when it fails. The
     * timeZone argument is not read.
     */
    public static Long getDateLongFromString( String dateStr, String timeZone ) {
        try {
            if (dateStr != null && dateStr.contains("EDT")) {
                dateStr = dateStr.replace("EDT", "EST");
            }
            Date d = dateTimeFormat.parse(dateStr);
            return d.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    public static Long getDateTimeFromStringZone( String dateStr ) {
        try {
            // EST is mapped to a fixed GMT-05:00 offset before parsing. A T separator means the
            // "yyyy-MM-ddTHH:mm:ss+04:30" form.
            Date d = (dateStr.indexOf('T') == 10 ? dateTimeWithOffset : dateTimeWithZone).parse(dateStr.replace("EST", "GMT-05:00"));
            return d.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The first 16 characters hold "yyyy-MM-dd HH:mm". That part is parsed again without a
        // zone, so it is read as local time.
        String dateStrCut = dateStr.substring(0, 16); //ignore time zone
       return getDateTimeFromStringNoZone(dateStrCut);
    }
    public static Long getDateTimeFromStringNoZone( String dateStr ) {
        try {
            Date d = dateTimeJackPot.parse(dateStr);
            return d.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Long getDateLongFromStringDots( String dateStr, String timeZone ){
        try {
            Date d=dateFormatServer.parse(dateStr);
            return d.getTime();
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    public static String getYear( Long dateLong  ){
        if(dateLong==null) return null;
        try {
            Date date = new Date(dateLong);
            return dateYear.format(date);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Integer division by DAY_MS gives whole days since the epoch counted in UTC. For example,
     * 172,800,000 ms gives 2.
     */
    public static Long getDateAsLong( Long dateLgLong  ){
        return  dateLgLong / DAY_MS;
    }

    public static String getDateAsStringDashes( Long dateLong  ){
        if(dateLong==null) return null;

        try {
            Date date = new Date(dateLong);
            return dateFormatDashes.format(date);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }
    public static String getDayOfTheWeek( Long dateLong, int limit ){

        return  getDayOfTheWeek(dateLong, Locale.getDefault(), limit);
    }
    /**
     * A new formatter is built for each call so that the requested locale is honoured. The first
     * letter is made upper case, and the result is cut to limit characters. For example, "mon"
     * with limit 2 gives "Mo".
     */
    public static String getDayOfTheWeek( Long dateLong , Locale locale, int limit){
        if(dateLong==null) return null;

        try {
            Date date = new Date(dateLong);
            SimpleDateFormat dayOfWeek = new SimpleDateFormat("EE", locale );
            String dayOfWeekTxt = dayOfWeek.format(date);
            int firstLetterCap = Math.min(1, dayOfWeekTxt.length());
            dayOfWeekTxt = dayOfWeekTxt.substring(0, firstLetterCap).toUpperCase() + dayOfWeekTxt.substring(firstLetterCap);

            return dayOfWeekTxt.substring( 0, Math.min( limit, dayOfWeekTxt.length() ) );
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    public static Long getDateAsLongDashes( String dateStr ){
        if(dateStr==null) return null;

        try {
             Date d = dateFormatDashes.parse(dateStr);
            return d.getTime();
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }
    public static Long getDateAsLongSlashes( String dateStr ){
        if(dateStr==null) return null;

        try {
            Date d=dateFormatSlashes.parse(dateStr);
            return d.getTime();
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    public static String getDateAsString( Long dateLong  ){
        if(dateLong==null) return null;

        try {
            Date date = new Date(dateLong);
            // The formatter uses the locale of the app resources, so month names follow the
            // language chosen in the app.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy MMM dd", MainApplication.getAppContext().getResources().getConfiguration().locale );
            String dateValue  = sdf.format(date);
            return dateValue ;
        }catch (Exception e){
            e.printStackTrace();

            return null;
        }
    }
    public static String getDateTimeSrvAsString( Long dateLong  ){
        if(dateLong==null) return null;
        try {
            Date date = new Date(dateLong);
            return dateTimeFormat.format(date);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }
    public static String getDateTimeSrvAsStringZone( Long dateLong  ){
        if(dateLong==null) return null;

        try {
            Date date = new Date(dateLong);
            return dateTimeWithZone.format(date);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }
    public static String getDateTimeZoneAsString( Long dateLong  ){
        // Null or negative times give an empty string instead of null, so the result can go
        // straight into the display.
        if(dateLong==null || dateLong<0) return "";
        try {
            Date date = new Date(dateLong);
            return dateTimeJackPot.format(date);
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }

    public static String getDateTimeAsString( Long dateLong  ){
        if(dateLong==null) return null;

        try {
            Date date = new Date(dateLong);
            return dateAndTimeFormat.format(date);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    public static String getTimeAsString( Long dateLong  ){
        if(dateLong==null) return null;

        try {
            Date date = new Date(dateLong);

            return  timeFormat.format(date);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Picks a parser from the shape of the string. A first dash before index 3, or no dash at all,
     * means dd-MM-yyyy. Fewer than 12 characters means yyyy-MM-dd. A space or a plus sign means a
     * zoned date and time. Anything else is read as yyyy-MM-ddTHH:mm:ss. A null or empty string
     * gives 0 instead of null.
     */
    public static Long getLongFromStringDate(String lastDrawDate) {
        if(!TextUtils.isEmpty(lastDrawDate)) {
            if(lastDrawDate.indexOf("-")<3){ //day-month-year misformated
                return TimeUtil.getDateLongFromStringDots(lastDrawDate);
            }
            if(lastDrawDate.length()<12){ //year-month-day, <12 = only date no time
                return TimeUtil.getDateAsLongDashes(lastDrawDate);
            }
            if(lastDrawDate.contains(" ")) {//w space
                return TimeUtil.getDateTimeFromStringZone(lastDrawDate);
            }
            if(lastDrawDate.contains("+")) {//time with +04:30
                return TimeUtil.getDateTimeFromStringZone(lastDrawDate);
            }
            return TimeUtil.getDateLongFromString(lastDrawDate);

        }else {
            return Long.valueOf(0);
        }
    }

    /**
     * Breaks a duration into months, days, hours and minutes with the suffixes L, z, h and m. A
     * unit appears only when the remainder is strictly greater than one of that unit. So
     * 90,061,000 ms gives "1z1h1m", while exactly one day gives "24h0m". Null means the current
     * epoch time.
     */
    public static String getTimeFromMilsec(Long milliseconds) {
        if(milliseconds==null)milliseconds=System.currentTimeMillis();

        String timeCount = "";
        if(milliseconds>TimeUtil.MONTH_MS*1){
            long monthCount = milliseconds/TimeUtil.MONTH_MS;
            timeCount = monthCount+"L";
            milliseconds=milliseconds-monthCount*TimeUtil.MONTH_MS;
        }

        if(milliseconds>TimeUtil.DAY_MS*1){
            long dayCount = milliseconds/TimeUtil.DAY_MS;
            timeCount = timeCount+dayCount+"z";
            milliseconds=milliseconds-dayCount*TimeUtil.DAY_MS;
        }
        if(milliseconds>TimeUtil.HOUR_MS*1){
            long hourCount = milliseconds/TimeUtil.HOUR_MS;
            timeCount = timeCount+hourCount+"h";
            milliseconds=milliseconds-hourCount*TimeUtil.HOUR_MS;
        }
        // Any leftover seconds are dropped by integer division, and minutes are always written, so
        // 59,000 ms gives "0m".
        milliseconds = milliseconds/60000; //minutes
        timeCount = timeCount+milliseconds+"m";

        return timeCount;
    }
}
