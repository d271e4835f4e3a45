/*
 * Fetches lottery configuration, draw results, deleted-draw lists, jackpots, news and help pages.
 * It prefers Firebase Remote Config values and falls back to short-link JSON endpoints, bundled
 * resources or saved preferences. Most entry points stop early with a null result when
 * MainApplication.isNetworkAvailable() gives a non-empty string; otherwise they run on a
 * SimpleServerRequestTask or a single-thread executor and answer through Listeners.OnDataReceived.
 * Downloaded draws pass through getGamesHistory and getBallsArray, which compare them with
 * database rows, and saveAllToDb writes the new ones before broadcasting or notifying. Preference
 * keys such as "version", "APP_SETTINGS" and "time" plus a game tag carry state between calls.
 */
package com.mitario.baseapp.api;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.google.gson.Gson;
import com.mitario.baseapp.R;
import com.mitario.baseapp.api.requests.LottoByCountry;
import com.mitario.baseapp.api.requests.ResponseOrError;
import com.mitario.baseapp.api.requests.ServerAPIClient;
import com.mitario.baseapp.api.requests.SimpleServerRequestTask;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.DrawerFragmentActivity;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyActivity;
import com.mitario.baseapp.services.ResultsThreadUtil;
import com.mitario.baseapp.util.FileUtil;
import com.mitario.baseapp.util.Listeners;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.NotificationsUtil;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.TextUtil;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.UpdateUtil;
import com.mitario.baseapp.util.UtilityFn;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class GetGamesResultsFromServers {
    /**
     * Per-instance cache of RSS structures keyed by id, filled by getStructure from remote config
     * or the feed endpoint. Entries are added or overwritten, never removed, so an id found once
     * is served from memory for the life of this object.
     */
    private HashMap<String,RssStructure> structure = new HashMap<>();
    /**
     * Prefix joined to short identifiers. Throughout the class a stored address that already
     * contains "http" is used as given; anything else gets this prefix, so "abc" becomes this
     * prefix followed by "abc".
     */
    private static String BEGIN_ADDRESS = "https://goo.gl/";
    private static final String MESSAGING_SCOPE = "https://www.googleapis.com/auth/firebase.messaging";
    /**
     * Used in place of the prefix-plus-ver_file address only in debug builds, by
     * checkJackpotsGames and getStructure when they fetch the app settings themselves.
     */
    private static String VERSION_ADDRESS = "https://app-links.example/dt1o";

    /**
     * Delivers AppSettings to the listener. Settings already held in preferences, as returned by
     * UtilityFn.getAppSettingsPrefs(), are handed over at once with no request; only when none
     * exist does a background fetch start.
     */
    public static void getVersionApp(final Listeners.OnDataReceived onDataReceived) {
        AppSettings appSettings = UtilityFn.getAppSettingsPrefs();

        if (appSettings != null) {
            if (onDataReceived != null) {
                onDataReceived.onInfoUpdated(new ResponseOrError<>(appSettings, null));
            }
            Logs.logMsg("didn't call the server for APP Settings!");
            return;
        }

        // A non-empty string from isNetworkAvailable() is treated as "no connection": the listener
        // gets a plain null, not an empty ResponseOrError, and no task is started. Callers
        // therefore see three shapes: null, a response with null payload, or data.
        if (MainApplication.isNetworkAvailable().length() > 0) {
            if (onDataReceived != null) {
                onDataReceived.onInfoUpdated(null);
            }
            return;
        }

        // The body stays empty; it is passed to a request made with method code 0, the code every
        // fetch in this class uses, while only sendNotification sends a body with code 1.
        final StringBuilder body = new StringBuilder();

        new SimpleServerRequestTask(null) {
            @Override
            protected void processSuccessResponse(ResponseOrError<?> responseOrError) {
                if (onDataReceived != null) {
                    onDataReceived.onInfoUpdated(responseOrError);
                }
            }
            @Override
            protected ResponseOrError<?> doInBackground() {
                try {
                    ServerAPIClient client = new ServerAPIClient();
                    Map<String, String> headers = new HashMap<>();
                    // Debug builds read a fixed short identifier; release builds take it from the
                    // R.string.ver_file resource, so the settings source can be changed without
                    // touching this code.
                    String address = BEGIN_ADDRESS + (MainApplication.isDebug()?"s4Nl6g": MainApplication.getAppContext().getString(R.string.ver_file));
                    UtilityFn.logMsg("address:" + address);
                    ResponseOrError<AppSettings> responseOrError =
                            client.addRequest_synchronous_custom(0, address, body.toString(), AppSettings.class, headers, null);

                    return responseOrError;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Logs.logServer(ex.getMessage());
                }

                // Reached only when the fetch throws. The bundled settings from resources are
                // returned as an ordinary response, so processSuccessResponse hands the listener
                // usable defaults instead of an error.
                return new ResponseOrError<>(UtilityFn.getAppSettings(MainApplication.getAppContext().getResources()), null);
            }

            @Override
            protected void errorAction(ResponseOrError<?> responseOrError) {
                // Failure hands the listener a ResponseOrError with both fields null, which
                // differs from the bare null used for the offline case.
                Logs.logServer("error download gameUpdate:" + responseOrError);
                if (onDataReceived != null) {
                    onDataReceived.onInfoUpdated(new ResponseOrError<>(null, null));
                }
            }
        }.execute();

    }

    /**
     * Works out the user's country, stores it, subscribes to Firebase Messaging topics for it and
     * switches on the games listed for it. The task's response holds countryNeedUpdate: null when
     * games were enabled for the country, or the country string when none were.
     */
    public static void getCountry(final Activity activity, final Listeners.OnDataReceived onDataReceived) {
        if (MainApplication.isNetworkAvailable().length() > 0) {
            if (onDataReceived != null) {
                onDataReceived.onInfoUpdated(null);
            }
            return;
        }

        final StringBuilder body = new StringBuilder();

        new SimpleServerRequestTask(null) {
            @Override
            protected void processSuccessResponse(ResponseOrError<?> responseOrError) {
                if (onDataReceived != null) {
                    onDataReceived.onInfoUpdated(responseOrError);
                }
            }
            @Override
            protected ResponseOrError<?> doInBackground() {
                ServerAPIClient client = new ServerAPIClient();
                Map<String, String> headers = new HashMap<>();

                String countryStr = "";
                // Locale resolution order: the locale's own country code; if empty, characters 3
                // to 5 of the locale string when it has an underscore and at least five
                // characters; else the whole string when it is two characters long, so a bare "de"
                // locale yields "de".
                Locale locale = MainApplication.getAppContext().getResources().getConfiguration().getLocales().get(0);
                if (locale != null && !TextUtils.isEmpty(locale.getCountry())) {
                    countryStr = locale.getCountry();
                }
                else if (locale != null && locale.toString().length() > 0) {
                    if (locale.getCountry().length() == 2) {
                        countryStr = locale.getCountry();
                    } else if (locale.toString().contains("_") && locale.toString().length() > 4) {
                        countryStr = locale.toString().substring(3, 5);
                    } else if (locale.toString().length() == 2) {
                        countryStr = locale.toString();
                    }
                }

                AppSettings appSettings = getAppSettings();

                String location = appSettings != null ? appSettings.getLocation() : null;
                Logs.logMsg("location:"+location + " countryStr.toUpperCase()" + countryStr.toUpperCase());
                // When the settings' location text contains the locale country, compared
                // upper-cased, the locale value is accepted and saved as COUNTRY_USER without any
                // lookup. For example location "RO,US,DE" and locale country "us" match, so no IP
                // query is made.
                if(!TextUtils.isEmpty(location) && location.toUpperCase().contains(countryStr.toUpperCase())){
                    PrefUtils.saveToPrefs("COUNTRY_USER", countryStr);
                    Logs.logMsg("country found: "+ countryStr.toUpperCase());
                }else {
                    try {
                        String cntyStr = "";

                        UtilityFn.logMsg("address:" + "http://ip-api.com/json");
                        // Otherwise the country comes from an IP geolocation JSON lookup. A US
                        // answer with a region becomes "USA - " plus the upper-cased region, for
                        // example "USA - CA"; other answers use the upper-cased country code. A
                        // null code leaves the locale value in place.
                        ResponseOrError responseOrError =
                                client.addRequest_synchronous_custom(0, "http://ip-api.com/json", body.toString(), CountryIpApi.class, headers, null);
                        if (responseOrError != null && responseOrError.getResponse() != null) {
                            CountryIpApi country = (CountryIpApi) responseOrError.getResponse();
                            Logs.logMsg("country OBJ:" + country.toString());
                            if (country.getCountryCode() != null) {
                                if (country.getRegion() != null && country.getCountryCode().equalsIgnoreCase("US")) {
                                    cntyStr = "USA - " + country.getRegion().toUpperCase();
                                } else {
                                    cntyStr = country.getCountryCode().toUpperCase();
                                }
                                countryStr = cntyStr;
                            }
                        }

                    }  catch (Exception e) {
                        e.printStackTrace();
                        Logs.logServer(e.getMessage());

                        // An exception in the lookup ends the task here with an empty response,
                        // before any topic subscription or game update happens.
                        return new ResponseOrError<>(null, null);
                    }
                }

                // Topic names keep only letters and digits of the upper-cased country: "USA - CA"
                // becomes "cntr_USACA". Any such US-region topic also subscribes the shared
                // "CNTR_USA" topic below; a plain "US" gives "cntr_US", which does not start with
                // "cntr_USA".
                String cntryUrl = "cntr_"+ countryStr.toUpperCase().replaceAll("[^0-9a-zA-Z]", "");

                // countKey keeps the unfiltered value, spaces and dash included, unlike the topic
                // name built above.
                PrefUtils.saveToPrefs("countKey", countryStr);

                Logs.logMsg("Subsribe to:" + cntryUrl.toUpperCase());

                if(cntryUrl.startsWith("cntr_USA")){
                    Logs.logMsg("Subsribe to:cntr_USA");
                    FirebaseMessaging.getInstance().subscribeToTopic("CNTR_USA");
                }
                FirebaseMessaging.getInstance().subscribeToTopic(cntryUrl);

                String countryNeedUpdate = null;
                try {
                    //take them from FireBase
                    LottoByCountry[] lottoByCountry = getLottoByCountryFromConfig();

                    // The server list is fetched only when remote config gave nothing and the
                    // network check returns an empty string, meaning online.
                    if (lottoByCountry == null && MainApplication.isNetworkAvailable().length() < 1) {

                        String countryUrl;
                        // An empty country field in the settings selects a fixed default link; a
                        // value containing "http" is used as given, anything else gets
                        // BEGIN_ADDRESS in front.
                        if (TextUtils.isEmpty(appSettings.getCountry())) {
                            countryUrl = "https://app-links.example/cGJ1";
                        } else {
                            countryUrl = appSettings.getCountry().contains("http") ? appSettings.getCountry() : BEGIN_ADDRESS + appSettings.getCountry();
                        }
                        UtilityFn.logMsg("address games Countries:" + countryUrl);

                        ResponseOrError responseOrErrorCountries =
                                client.addRequest_synchronous_custom(0, countryUrl, body.toString(), LottoByCountry[].class, headers, null);
                        lottoByCountry = (LottoByCountry[]) responseOrErrorCountries.getResponse();
                    }
                    // A non-empty list from config or server is used; a null or empty one falls
                    // back to the list bundled in resources.
                    if (lottoByCountry != null && lottoByCountry.length > 0) {

                        if (!setGamesByCountry(lottoByCountry, countryStr)) {
                            countryNeedUpdate = countryStr;
                        }
                    } else {
                        if (!setGamesByCountry(UtilityFn.getGamesByCountry(MainApplication.getAppContext().getResources()), countryStr)) {
                            countryNeedUpdate = countryStr;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    // Any exception in the block above lands here. The config list is tried, then
                    // the bundled list is applied as well, and countryNeedUpdate reflects only the
                    // bundled attempt.
                    LottoByCountry[] lottoByCountry = getLottoByCountryFromConfig();

                    if (lottoByCountry != null) {
                        setGamesByCountry(lottoByCountry, countryStr);
                    }

                    countryNeedUpdate = null;
                    if (!setGamesByCountry(UtilityFn.getGamesByCountry(MainApplication.getAppContext().getResources()), countryStr)) {
                        countryNeedUpdate = countryStr;
                    }
                    return new ResponseOrError<>(countryNeedUpdate, null);
                }
                return new ResponseOrError<>(countryNeedUpdate, null);
            }

            @Override
            protected void errorAction(ResponseOrError<?> responseOrError) {
                Logs.logServer("error getting the country:" + responseOrError);
                if (onDataReceived != null) {
                    onDataReceived.onInfoUpdated(new ResponseOrError<>(null, null));
                }
            }
        }.execute();

    }


    /**
     * Enables games for a country during the first seven days after install; after that it returns
     * true and changes nothing. It takes the first entry whose abbreviation equals countryStr
     * exactly and case-sensitively, so "USA - CA" needs an entry with that exact text. For each
     * listed game tag, every game set whose extraData matches ignoring case is marked in use, set
     * to receive updates and subscribed as a topic. Returns true only if at least one game set
     * matched.
     */
    private static boolean setGamesByCountry(LottoByCountry[] lottoByCountry, String countryStr) {

        if (MainApplication.daysSinceInstall() > 7) {
            return true;
        }

        boolean foundServ = false;
        for (LottoByCountry lbC : lottoByCountry) {
            if (!TextUtils.isEmpty(lbC.getAbrev()) && lbC.getAbrev().equals(countryStr)) {
                for(String ggSt : lbC.getGamesToCheck()) {
                    for (GameSettings ggs : MainApplication.getAllGamesSets()) {
                        if (ggSt.equalsIgnoreCase(ggs.getExtraData())) {
                            DbOpenHelper.updateGameInUseByUser(ggs.getGameId(), true);
                            DbOpenHelper.updateGameSetReceiveUpdates(ggs.getGameId(), true);
                            FirebaseMessaging.getInstance().subscribeToTopic(ggs.getExtraData());
                            foundServ = true;
                        }
                    }
                }
                // Only the first matching entry is used; later entries with the same abbreviation
                // are skipped.
                break;
            }
        }

        // Called after the database writes so the game sets read through MainApplication reflect
        // the new in-use and receive-updates flags; it runs even when nothing matched.
        MainApplication.getAllGamesSets(true);

        if (foundServ) {
            return true;
        }
        return false;

    }

    /**
     * Determines the user's country and saves it as COUNTRY_USER, returning the chosen string as
     * the response. Unlike getCountry it neither subscribes topics nor enables games, and its
     * fallback scrapes a page configured in the settings instead of calling the IP lookup.
     */
    public static void updateCountryAndSaveIt(final Listeners.OnDataReceived onDataReceived) {
        if (MainApplication.isNetworkAvailable().length() > 0) {
            if (onDataReceived != null) {
                onDataReceived.onInfoUpdated(null);
            }
            return;
        }

        new SimpleServerRequestTask(null) {
            @Override
            protected void processSuccessResponse(ResponseOrError<?> responseOrError) {
                if (onDataReceived != null) {
                    onDataReceived.onInfoUpdated(responseOrError);
                }
            }

            @Override
            protected ResponseOrError<?> doInBackground() {
                ServerAPIClient client = new ServerAPIClient();
                Map<String, String> headers = new HashMap<>();

                String countryStr = "";
                // Reads the single legacy Configuration.locale field rather than the first entry
                // of getLocales(), then applies the same fallback rules as getCountry.
                Locale locale = MainApplication.getAppContext().getResources().getConfiguration().locale;

                if (locale != null && locale.toString() != null && locale.toString().length() > 0) {
                    if (locale.getCountry() != null && locale.getCountry().length() == 2) {
                        countryStr = locale.getCountry();
                    } else if (locale.toString().contains("_") && locale.toString().length() > 4) {
                        countryStr = locale.toString().substring(3, 5);
                    } else if (locale.toString().length() == 2) {
                        countryStr = locale.toString();
                    }
                }

                AppSettings appSettings = getAppSettings();
                if (appSettings == null) {
                    // With no stored settings they are fetched synchronously here; the response
                    // payload may still be null, which skips both branches below.
                    ResponseOrError responseOrErrorCountries =
                            client.addRequest_synchronous_custom(0, BEGIN_ADDRESS + (MainApplication.isDebug() ? "s4Nl6g" : MainApplication.getAppContext().getString(R.string.ver_file)), "", AppSettings.class, headers, null);

                    Logs.logMsg(responseOrErrorCountries.toString());

                    appSettings = (AppSettings) responseOrErrorCountries.getResponse();
                }

                String location = "";
                if (appSettings != null)
                    location = appSettings.getLocation();

                // Here the location text is not upper-cased before the check, so a lower-case
                // location does not match an upper-cased locale country.
                if (appSettings != null && !TextUtils.isEmpty(location) && location.contains(countryStr.toUpperCase())) {
                    PrefUtils.saveToPrefs("COUNTRY_USER", countryStr);
                } else if (appSettings != null && TextUtils.isEmpty(appSettings.getCountry())) {
                    Country country = getCountryFromAppSet(appSettings);
                    if (country != null) {
                        try {
                            if (country.getStatus() != null && country.getStatus().equals("success")) {
                                Logs.logMsg("country OBJ:" + country.toString());
                                String cntyStr = "";
                                if (country.getCountryCode() != null) {
                                    if (country.getRegion() != null && country.getCountryCode().equalsIgnoreCase("US")) {
                                        cntyStr = "USA - " + country.getRegion().toUpperCase();
                                    } else {
                                        cntyStr = country.getCountryCode().toUpperCase();
                                    }
                                    countryStr = cntyStr;
                                    PrefUtils.saveToPrefs("COUNTRY_USER", countryStr);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Logs.logServer(ex.getMessage());
                            return new ResponseOrError<>(null, null);
                        }
                    } else {

                        // This string is returned as a normal response, so processSuccessResponse
                        // passes the message to the listener, and COUNTRY_USER is not written on
                        // this path.
                        return new ResponseOrError<>("no country found!", null);
                    }
                }
                // Reached after a location match, an unsuccessful scrape status, settings that do
                // have a country field, or no settings at all; whatever countryStr holds, possibly
                // empty, is stored.
                PrefUtils.saveToPrefs("COUNTRY_USER", countryStr);
                return new ResponseOrError<>(countryStr, null);
            }

            @Override
            protected void errorAction(ResponseOrError<?> responseOrError) {
                Logs.logServer("error getting the country:" + responseOrError);
                if (onDataReceived != null) {
                    onDataReceived.onInfoUpdated(new ResponseOrError<>(null, null));
                }
            }
        }.execute();

    }

    /**
     * Scrapes the country from the page at the settings' countryUrl using regex patterns also
     * taken from the settings. A stream filter turns the raw page into CountryIpApi text, which
     * the request then parses as Country. Returns null when no URL is set, the parsed Country on
     * success, and a new empty Country when an exception escapes.
     */
    public static Country getCountryFromAppSet(final AppSettings appSettings) {
        try {
            if (TextUtils.isEmpty(appSettings.getCountryUrl())) {
                return null;
            } else {
                // the page is parsed with the patterns from the app settings
                ServerAPIClient client = new ServerAPIClient();
                Map<String, String> headers = new HashMap<>();
                client.setJsonStreamFilter(new ServerAPIClient.JsonStreamFilter() {

                    @Override
                    public String applyFilterSuccessData(String originalData) {
                        Logs.logMsg("original:"+originalData);

                        CountryIpApi country = new CountryIpApi();

                        String cntyStr = "";
                        String retStr;
                        // Each pattern from the settings needs at least one capturing group; only
                        // group 1 is read. The abbreviation match fills both the country code and
                        // the country name.
                        Matcher matcher = Pattern.compile(appSettings.getCountryAbr()).matcher(originalData);
                        boolean matchFound = matcher.find();

                        if(matchFound) {
                            System.out.println(matcher.group(1));
                            retStr = "{\"cntrAbr\":\""+matcher.group(1)+"\",";
                            country.setCountryCode(matcher.group(1));
                            country.setCountry(matcher.group(1));
                        } else {
                            retStr = "";
                        }

                        if(TextUtils.isEmpty(appSettings.getCountryRegion())) {
                            Logs.logMsg("the parser Region is empty:");
                            // With no region pattern the result carries only what the abbreviation
                            // match set, or nothing when it did not match.
                            return country.toString();
                        }

                        Matcher regionMatcher = Pattern.compile(appSettings.getCountryRegion()).matcher(originalData);

                        if(regionMatcher.find()) {
                            System.out.println(regionMatcher.group(1));
                            Logs.logMsg("retStr:"+retStr+"{\"region\":\""+regionMatcher.group(1));
                            cntyStr = matcher.group(1) + ( regionMatcher.group(1).length() > 0 ? " - "+ regionMatcher.group(1) : "");
                            country.setRegion(regionMatcher.group(1));
                        }

                        // The city pattern is applied only after a region pattern exists; its
                        // group 1 becomes the city.
                        Matcher cityMatcher = Pattern.compile(appSettings.getCountryCity()).matcher(originalData);

                        if(cityMatcher.find()) {
                            System.out.println(cityMatcher.group(1));
                            Logs.logMsg("retStr:"+cntyStr+"{\"city\":\""+cityMatcher.group(1));
                            country.setCity(cityMatcher.group(1));
                        }


                        Logs.logMsg("cntr: " + country.toString());
                        // The text returned here stands in for the response body that the client
                        // parses into Country, so the output of CountryIpApi.toString() is what
                        // gets read.
                        return country.toString();
                    }
                });
                Logs.logMsg("url:"+appSettings.getCountryUrl());
                ResponseOrError responseOrError =
                        client.addRequest_synchronous_custom(0, appSettings.getCountryUrl(), "?user_agent=Mozilla/122.0 (Windows NT 6.3; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.6367.207 Safari/537.36&accept=text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3&accept-encoding =gzip, deflate, br&dnt=1&accept_encoding=gzip, deflate", Country.class, headers, appSettings.getCountryUrl());
                Country country = (Country) responseOrError.getResponse();
                return country;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Country();
    }

    /**
     * Downloads the settings' countryUrl through fetchStringURL, so the text may come from a cache
     * up to ten minutes old, then applies the abbreviation and region patterns. Returns "CODE -
     * REGION" when both match, "CODE" alone when the region group is empty, and "" when a pattern
     * is missing, the text is empty or either match fails. Example: abbreviation group "US" and
     * region group "CA" give "US - CA".
     */
    public static String getCountryFromLink(final AppSettings appSettings) {
        String txt = fetchStringURL(appSettings.getCountryUrl(), appSettings.getCountryType());
        String retStr = "";

        if(TextUtils.isEmpty(appSettings.getCountryAbr())) {
            Logs.logMsg("the parser ABREV is empty:");
            return "";
        }


        if(TextUtils.isEmpty(txt)) {
            Logs.logMsg("the text is EMPTY!");
            return "";
        }
        Matcher matcher = Pattern.compile(appSettings.getCountryAbr()).matcher(txt);
        String cntyStr = "";
        boolean abrFound = matcher.find();
        if(abrFound) {
            System.out.println(matcher.group(1));
            cntyStr = "{\"cntrAbr\":\"";
            String desStr = "";
            // Only group 1 of each pattern reaches the return value; the strings built in these
            // loops from every group are used just for the log line.
            for (int i = 1; i <= matcher.groupCount(); i++) {
                cntyStr += matcher.group(i);
                desStr += (desStr.length() > 0 && !matcher.group(i).contains(",") ? "," : "") + matcher.group(i);
            }
            cntyStr += "\",";
        }

        // An empty region pattern returns "" even after a successful abbreviation match.
        if(TextUtils.isEmpty(appSettings.getCountryRegion())) {
            Logs.logMsg("the parser Region is empty:");
            return "";
        }

        Matcher regionMatcher = Pattern.compile(appSettings.getCountryRegion()).matcher(txt);

        if(regionMatcher.find()) {
            System.out.println(regionMatcher.group(1));
            cntyStr += "{\"region\":\"";
            String desStr = "";
            for (int i = 1; i <= regionMatcher.groupCount(); i++) {
                cntyStr += regionMatcher.group(i);
                desStr += (desStr.length() > 0 && !regionMatcher.group(i).contains(",") ? "," : "") + regionMatcher.group(i);
            }

            Logs.logMsg("retStr:"+cntyStr);
            retStr = abrFound ? matcher.group(1) + ( regionMatcher.group(1).length() > 0 ? " - "+ regionMatcher.group(1) : "") : "";
        }
        return retStr;
    }

    /**
     * Posts a message to the FCM legacy send endpoint for "/topics/" plus topic, with force as the
     * priority and data as the payload. The Authorization header is read from the "server_key"
     * preference as stored. The result is logged through TextUtil and handed to the listener on
     * the main thread.
     */
    public static void sendNotification(final String topic, final String force, final JSONObject data, final Listeners.OnDataReceived onDataReceived) {
        if (MainApplication.isNetworkAvailable().length() > 0) {
            if (onDataReceived != null) {
                onDataReceived.onInfoUpdated(null);
            }
            return;
        }

        // A new single-thread executor per call; shutdown() after execute() lets the queued task
        // finish and then releases the thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();

        FutureTask<String> futureTask = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() {
                try {
                    ServerAPIClient client = new ServerAPIClient();
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json");
                    headers.put("Authorization", PrefUtils.loadFromPrefs("server_key", ""));
                    String address = "https://fcm.googleapis.com/fcm/send";
                    UtilityFn.logMsg("address:" + address);

                    JSONObject snd = new JSONObject();
                    snd.put("to", "/topics/" + topic);
                    snd.put("content_available", true);
                    snd.put("priority", force);
                    snd.put("data", data);
                    ResponseOrError<NotifResponse> responseOrError =
                            client.addRequest_synchronous_custom(1, address, snd.toString(), NotifResponse.class, headers, null);

                    // Logs the message id from the response, or null when the response or its
                    // payload is missing.
                    TextUtil.saveLogUpdateLottery("NotfSent:" + String.valueOf(data), "Notif sent:" + (responseOrError != null && responseOrError.getResponse() != null ? responseOrError.getResponse().getMessage_id() : null));
                    notifyOnMain(onDataReceived, responseOrError);
                } catch (Exception ex) {
                    ex.printStackTrace();

                    Logs.logServer(ex.getMessage());
                    notifyOnMain(onDataReceived, new ResponseOrError<>(null, null));
                }

                return "UPDATED";
            }
        });
        executor.execute(futureTask);
        executor.shutdown();
    }

    /**
     * Posts the callback to the main looper so listeners may update UI; a null listener means
     * nothing is posted.
     */
    private static void notifyOnMain(final Listeners.OnDataReceived onDataReceived, final ResponseOrError<?> responseOrError) {
        if (onDataReceived != null) {
            new Handler(Looper.getMainLooper()).post(() -> onDataReceived.onInfoUpdated(responseOrError));
        }
    }


    /**
     * Refreshes one game's draws. A game is skipped while its "time" preference is newer than the
     * window: two minutes for a full check, thirty minutes plus one second otherwise. Example: a
     * non-full check twenty minutes after the last save returns an empty response. Otherwise the
     * latest draws come from remote config, a full check also fetches the game's list and history,
     * and new rows are saved.
     */
    public void getGamesDataDrive(final GameSettings gameSetting, final boolean fullCheckAllResults, final Listeners.OnDataReceived onDataReceived) {
        if (MainApplication.isNetworkAvailable().length() > 0) {
            if (onDataReceived != null) {
                onDataReceived.onInfoUpdated(null);
            }
            return;
        }

        final long lastDayUpdate = PrefUtils.loadFromPrefsLong("time" + gameSetting.getExtraData(), 0L);
        // longAgo is the cutoff time; lastDayUpdate above it means the game was refreshed inside
        // the window.
        long longAgo = System.currentTimeMillis() - (fullCheckAllResults ? 120000L : TimeUtil.THIRTY_MIN_MS + 1000);

        Logs.logE("time left:" + TimeUtil.getTimeFromMilsec(lastDayUpdate - longAgo));

        if (lastDayUpdate > longAgo) {
            if (onDataReceived != null) {
                onDataReceived.onInfoUpdated(new ResponseOrError<>(null, null));
            }
            if(MainApplication.isDebug())
                Logs.logE("we checked in last: " + TimeUtil.getTimeFromMilsec(longAgo) + " the game:" + gameSetting.getGameName() + " - " + gameSetting.getCountry());
            return;
        }


        // Set only after the merge and save succeed, so the finally block stamps the "time"
        // preference only then; an exception leaves the old stamp, letting the next call retry.
        AtomicBoolean isDownloaded = new AtomicBoolean();
        isDownloaded.set(false);
        new SimpleServerRequestTask(null) {
            @Override
            protected void processSuccessResponse(ResponseOrError<?> responseOrError) {
                if (onDataReceived != null) {
                    onDataReceived.onInfoUpdated(responseOrError);
                }
            }

            @Override
            protected ResponseOrError<?> doInBackground() {
                try {
                    ArrayList<GamesResultsNY> allGames = new ArrayList<>();
                    GameDrive[] gameDrives = getResultsFromConfig(gameSetting);
                    if (fullCheckAllResults) {
                        try {
                            ServerAPIClient client = new ServerAPIClient();
                            Map<String, String> headers = new HashMap<>();

                            String address = (gameSetting.getWebAddress().contains("http") ? "" : BEGIN_ADDRESS) + gameSetting.getWebAddress();

                            ResponseOrError<GameDrive[]> responseOrError;
                            // Because the early return above already handles lastDayUpdate greater
                            // than longAgo, this condition is false only when config supplied
                            // draws and the two values are equal, so a full check in practice
                            // replaces the config list with the server list.
                            if (gameDrives == null ||  lastDayUpdate <  longAgo) {
                                UtilityFn.logMsg("address:" + address);
                                responseOrError =
                                        client.addRequest_synchronous_custom(0, address, "", GameDrive[].class, headers, null);


                                // Debug builds also save the first entry's date under the game tag
                                // plus "latest".
                                if (MainApplication.isDebug() && responseOrError.getResponse() != null && responseOrError.getResponse().length > 0) {
                                    GameDrive gameDrive = responseOrError.getResponse()[0];
                                    PrefUtils.saveToPrefsLong(gameSetting.getExtraData() + "latest", TimeUtil.getLongFromStringDate(gameDrive.getDate()));
                                }

                                gameDrives = responseOrError.getResponse();
                            } else {
                                Logs.logMsg("the results from cfg.");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    GameDrive[] resultsArray = null;

                    ArrayList<GamesResultsNY> gamesResultsNYS = null;
                    // A full check also downloads the whole history and reconciles it with every
                    // stored row; a quick check compares only the latest list against rows from
                    // about the last month.
                    if (fullCheckAllResults) {
                        resultsArray = getHistoryDrive(gameSetting);
                        gamesResultsNYS = getGamesHistory(gameSetting, fullCheckAllResults, gameDrives, resultsArray);
                    } else {
                        gamesResultsNYS = getGamesHistory(gameSetting, fullCheckAllResults, gameDrives, null);
                    }

                    allGames = gamesResultsNYS;

                    if (allGames != null && allGames.size() > 0) {
                        // Only rows absent from the database reach this list, so an empty list
                        // means nothing new and no write.
                        saveAllToDb(allGames, gameSetting);
                    }

                    isDownloaded.set(true);

                    ResponseOrError<ArrayList<GamesResultsNY>> responseOrError;
                    responseOrError = new ResponseOrError<>(allGames, null);
                    return responseOrError;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Logs.logServer("ERROR for GAME:" + gameSetting.getGameName() + "\n" + ex.getMessage());

                    Logs.pushClickedEvents("GMdrUpd", "Error", "UPDATING"+gameSetting.getExtraData(), ex.getMessage());
                    TextUtil.saveLogUpdateLottery("Error", gameSetting.getExtraData() + ex.getMessage());
                } finally {
                    if (isDownloaded.get())
                        PrefUtils.saveToPrefsLong("time" + gameSetting.getExtraData(), System.currentTimeMillis());
                }

                // Returned after an exception: the payload is null and the "time" preference is
                // left unchanged.
                return new ResponseOrError<>(null, null);
            }

            @Override
            protected void errorAction(ResponseOrError<?> responseOrError) {
                Logs.logServer("error download gameUpdate:" + responseOrError);
                if (onDataReceived != null) {
                    onDataReceived.onInfoUpdated(new ResponseOrError<>(null, null));
                }
            }
        }.execute();

    }


    /**
     * Deletes draws listed as removed. A "deleted" list in remote config, even an empty one, is
     * applied at once and no request is made. Otherwise a fixed short identifier is fetched, and a
     * non-empty answer deletes each entry and stamps LAST_CHECK_DEL.
     */
    public void checkDeletedGames(final Listeners.OnDataReceived onDataReceived) {

        if (MainApplication.isNetworkAvailable().length() > 0) {
            if (onDataReceived != null) {
                onDataReceived.onInfoUpdated(null);
            }
            return;
        }

        GameDrive[] delGames = getDelGamesFromConfig();

        if (delGames != null) {
            updateDeletedGames(delGames);
            if (onDataReceived != null) {
                onDataReceived.onInfoUpdated(new ResponseOrError<>(delGames, null));
            }
            Logs.logMsg("didn't call the server for Deleted Games!");
            return;
        }


        final StringBuilder body = new StringBuilder();


        new SimpleServerRequestTask(null) {
            // Short identifier appended to BEGIN_ADDRESS for the deleted-draws list; it also
            // labels the analytics error event.
            String idnt = "vpLiv1";

            @Override
            protected void processSuccessResponse(ResponseOrError<?> responseOrError) {
                if (onDataReceived != null) {
                    onDataReceived.onInfoUpdated(responseOrError);
                }
            }

            @Override
            protected ResponseOrError<?> doInBackground() {
                try {
                    ServerAPIClient client = new ServerAPIClient();
                    Map<String, String> headers = new HashMap<>();
                    String address = BEGIN_ADDRESS + idnt;
                    UtilityFn.logMsg("address:" + address);
                    ResponseOrError<GameDrive[]> responseOrError =
                            client.addRequest_synchronous_custom(0, address, body.toString(), GameDrive[].class, headers, null);

                    boolean validResult = (responseOrError.getResponse() != null && responseOrError.getResponse().length > 0);

                    if (validResult) {
                        updateDeletedGames(responseOrError.getResponse());
                        PrefUtils.saveToPrefsLong("LAST_CHECK_DEL", System.currentTimeMillis());
                    }

                    if (MainApplication.isDebug())
                        UtilityFn.logMsg("results size:" + (validResult ? responseOrError.getResponse().length : " ") + " latest date: " + (validResult ? responseOrError.getResponse()[responseOrError.getResponse().length - 1].getDate() : "null"));
                    return responseOrError;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Logs.logServer(ex.getMessage());
                    Logs.pushClickedEvents("GMdelChk", "Error", "UPDATE_DEL_" + idnt, ex.getMessage());
                }

                return new ResponseOrError<>(null, null);
            }

            @Override
            protected void errorAction(ResponseOrError<?> responseOrError) {
                Logs.logServer("error download gameUpdate:" + responseOrError);
                if (onDataReceived != null) {
                    onDataReceived.onInfoUpdated(new ResponseOrError<>(null, null));
                }
            }

        }.execute();


    }

    /**
     * Updates stored jackpots. A "settings" list in remote config is applied and stamped with no
     * throttle and no request. Otherwise a server check is allowed once per minute using
     * LAST_CHECK_JACKPOT; the task refetches the app settings to learn the jackpot address, then
     * downloads and applies the game sets.
     */
    public static void checkJackpotsGames(final Listeners.OnDataReceived onDataReceived) {
        if (MainApplication.isNetworkAvailable().length() > 0) {
            if (onDataReceived != null) {
                onDataReceived.onInfoUpdated(null);
            }
            return;
        }

        GameSettings[] setGamesModels = getSetsFromConfig();


        if (setGamesModels != null) {
            updateJackpotSetsGames(setGamesModels);
            PrefUtils.saveToPrefsLong("LAST_CHECK_JACKPOT", System.currentTimeMillis());
            Logs.logMsg("didn't call the server to get Jackpots!");
            if (onDataReceived != null) {
                onDataReceived.onInfoUpdated(new ResponseOrError<>(setGamesModels, null));
            }
            return;
        }

        long lastCheckStamp = PrefUtils.loadFromPrefsLong("LAST_CHECK_JACKPOT", 0L);
        // One-minute window: a last check 40 seconds ago is newer than this cutoff, so the call
        // returns an empty response without a request.
        long minusOneMin = System.currentTimeMillis() - 1 * 60 * 1000;


        if (lastCheckStamp > minusOneMin) {
            Logs.logMsg("JACKPOT: too soon to check the jackpot again!!!!!!");
            if (onDataReceived != null) {
                onDataReceived.onInfoUpdated(new ResponseOrError<>(null, null));
            }
            return;
        }

        final StringBuilder body = new StringBuilder();


        new SimpleServerRequestTask(null) {
            String idnt = "wFoJEJ";

            @Override
            protected void processSuccessResponse(ResponseOrError<?> responseOrError) {
                if (onDataReceived != null) {
                    onDataReceived.onInfoUpdated(responseOrError);
                }
            }

            @Override
            protected ResponseOrError<?> doInBackground() {
                try {
                    ServerAPIClient client = new ServerAPIClient();
                    Map<String, String> headers = new HashMap<>();

                    ResponseOrError<AppSettings> responseOrErrorApp =
                            client.addRequest_synchronous_custom(0, MainApplication.isDebug() ? VERSION_ADDRESS : BEGIN_ADDRESS + MainApplication.getAppContext().getString(R.string.ver_file), body.toString(), AppSettings.class, headers, null);

                    String address = BEGIN_ADDRESS + idnt;

                    // A non-empty jackpot field in the freshly fetched settings replaces the
                    // default identifier address, with or without the BEGIN_ADDRESS prefix
                    // depending on whether it contains "http".
                    if (responseOrErrorApp != null && responseOrErrorApp.getResponse() != null && responseOrErrorApp.getResponse().getJackpot() != null && responseOrErrorApp.getResponse().getJackpot().length() > 0) {
                        address = (responseOrErrorApp.getResponse().getJackpot().contains("http") ? "" : BEGIN_ADDRESS) + responseOrErrorApp.getResponse().getJackpot();
                    }

                    UtilityFn.logMsg("address:" + address);
                    ResponseOrError<GameSettings[]> responseOrError =
                            client.addRequest_synchronous_custom(0, address, body.toString(), GameSettings[].class, headers, null);

                    boolean validResult = (responseOrError.getResponse() != null && responseOrError.getResponse().length > 0);

                    if (validResult) {
                        updateJackpotSetsGames(responseOrError.getResponse());
                        // The stamp moves only when the server returns at least one entry, so
                        // empty answers let the next call retry after the one-minute window.
                        PrefUtils.saveToPrefsLong("LAST_CHECK_JACKPOT", System.currentTimeMillis());
                    }

                    if (MainApplication.isDebug())
                        UtilityFn.logMsg("JACKPOTS size:" + (validResult ? responseOrError.getResponse().length : " 0"));
                    return responseOrError;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Logs.logServer(ex.getMessage());
                    Logs.pushClickedEvents("ChkJkpGM", "Error", "UPDATE_JACKPOT_" + idnt, ex.getMessage());
                }

                return new ResponseOrError<>(null, null);
            }

            @Override
            protected void errorAction(ResponseOrError<?> responseOrError) {
                Logs.logServer("error download gameUpdate:" + responseOrError);
                if (onDataReceived != null) {
                    onDataReceived.onInfoUpdated(new ResponseOrError<>(null, null));
                }
            }
        }.execute();
    }



    /**
     * Returns the RSS structure for an id, looking in the cache, then remote config, then the feed
     * endpoint. Requests run synchronously through ServerAPIClient on the calling thread. Returns
     * null when no source knows the id.
     */
    public RssStructure getStructure(String id) {
        if(structure.containsKey(id)) {
            return structure.get(id);
        }

        RssDetails[] details = getStructureFromConfig();

        // The config list is used only when it holds more than one entry; a single-entry or
        // missing list leads to the server path.
        if (details != null && details.length > 1) {

            for(RssDetails rd : details)
                structure.put(rd.getId(), rd.getStructure());

            Logs.logMsg("didn't call the server to get Structure!");

            if(structure.containsKey(id)) {
                return  structure.get(id);
            }
            // When the config list was used, an unknown id returns null without asking the server.
            return null;
        }

        AppSettings appSettings = getAppSettings();

        ServerAPIClient client = new ServerAPIClient();
        Map<String, String> params = new HashMap<>();
        String address = BEGIN_ADDRESS +  "dXwPYv";

        // Without stored settings they are fetched here to find the feed address; if that yields
        // no feed, the fixed identifier above is kept.
        if(appSettings == null) {
            //get version
            ResponseOrError<AppSettings> responseOrErrorApp =
                    client.addRequest_synchronous_custom(0, MainApplication.isDebug() ? VERSION_ADDRESS : BEGIN_ADDRESS + MainApplication.getAppContext().getString(R.string.ver_file), "", AppSettings.class, params, null);

            if(responseOrErrorApp != null && responseOrErrorApp.getResponse() != null && responseOrErrorApp.getResponse().getFeed() != null && responseOrErrorApp.getResponse().getFeed().length() > 0) {
                address = (responseOrErrorApp.getResponse().getFeed().contains("http")?"":BEGIN_ADDRESS) + responseOrErrorApp.getResponse().getFeed();
            }
        } else {
            address = (appSettings.getFeed().contains("http")?"":BEGIN_ADDRESS) + appSettings.getFeed();
        }

        ResponseOrError<RssDetails[]> responseOrErrorDet =
                client.addRequest_synchronous_custom(0, address, "", RssDetails[].class, new HashMap<>(), null);

        // Server entries are merged into the cache, overwriting earlier structures with the same
        // id.
        if(responseOrErrorDet.isValid()) {

            for(RssDetails rd : responseOrErrorDet.getResponse()) {
                structure.put(rd.getId(), rd.getStructure());
            }
        }

        if(structure.containsKey(id)) {
            return  structure.get(id);
        }

        return null;
    }




    /**
     * Downloads a game's full draw history from its history address. A valid answer is also saved
     * as JSON under "true" plus the game tag and returned. An invalid answer returns null. When
     * the request throws, the saved copy is returned only if the last successful refresh is more
     * than 24 hours old; otherwise null.
     */
    public static GameDrive[] getHistoryDrive(GameSettings gameSetting) {
        try {
            ServerAPIClient client = new ServerAPIClient();
            Map<String, String> headers = new HashMap<>();

            String address = (gameSetting.getHistory().contains("http") ? "" : BEGIN_ADDRESS) + gameSetting.getHistory();


            ResponseOrError<GameDrive[]> responseOrError =
                    client.addRequest_synchronous_custom(0, address, "", GameDrive[].class, headers, null);

            if (responseOrError.isValid()) {
                PrefUtils.saveToPrefs("true" + gameSetting.getExtraData(), new Gson().toJson(responseOrError.getResponse()));
                GameDrive[] resultsArray = responseOrError.getResponse();
                return resultsArray;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            long lastDayUpdate = PrefUtils.loadFromPrefsLong("time" + gameSetting.getExtraData(), 0L);

            long longAgo = System.currentTimeMillis() - (24 * 60 * 60 * 1000);

            // Example: a "time" stamp 30 hours old is older than the 24-hour cutoff, so the cached
            // history is parsed and returned; a stamp 3 hours old returns null.
            if (lastDayUpdate < longAgo) {
                Gson gson = new Gson();
                String results = PrefUtils.loadFromPrefs("true" + gameSetting.getExtraData(), "");
                GameDrive[] resultsArray = null;
                if (!TextUtils.isEmpty(results)) {
                    resultsArray = gson.fromJson(results, GameDrive[].class);
                }
                return resultsArray;
            } else {
                Logs.logMsg("Full update was in the past 24 hours for game:" + gameSetting.getExtraData());
            }
        }
        return null;
    }


    /**
     * @param gameDrives latest results
     * @param resultsArray full history, may be null
     */
    public static ArrayList<GamesResultsNY> getGamesHistory(GameSettings gameSetting, boolean fullCheckAllResults, GameDrive[] gameDrives, GameDrive[] resultsArray) {
        // Neither a latest list nor a history means nothing to compare, so an empty list is
        // returned and the database is not read.
        if ((gameDrives == null || gameDrives.length < 1) && (resultsArray == null || resultsArray.length < 1)) {
            Logs.logMsg("******* NOTHING TO UPDATE ******* GAME:" + gameSetting.getGameName());
            return new ArrayList<>();
        }

        // History entries go in first and latest entries second, so for a shared key the latest
        // list's draw wins.
        boolean fullHistory = (resultsArray != null && resultsArray.length > 0);

        HashMap<String, GameDrive> gameDriveHashMap = new HashMap<>();
        if (fullHistory) {
            for (GameDrive gameDrive : resultsArray) {
                gameDriveHashMap.put(gameDrive.getKey(), gameDrive);
            }
        }

        if (gameDrives != null) {
            for (GameDrive gameDrive : gameDrives) {
                gameDriveHashMap.put(gameDrive.getKey(), gameDrive);
            }
        }

        Logs.logMsg("isSpace:" + (gameSetting.isUseByUser() || FileUtil.hasSpace()) + " fullCheckAllResults:" + fullHistory);
        // The last element of the latest list is taken as the newest draw; the database is read
        // from one month before it. Example: newest draw at time T reads rows from T minus
        // TimeUtil.MONTH_MS onward.
        Long thirtyDaysBeforeLatest = null;
        if (gameDrives != null && gameDrives.length > 0) {
            Long latestDrawDateMilis = UtilityFn.getDate_Long(gameDrives[gameDrives.length - 1].getDate());
            thirtyDaysBeforeLatest = latestDrawDateMilis - TimeUtil.MONTH_MS;
        }
        // With a full history every stored row of the game is read (no start time) and cleaning is
        // enabled; otherwise only the recent window is read and nothing is cleaned.
        HashMap<String, GamesResultsNY> hashMap = DbOpenHelper.getGamesResultsMap(gameSetting.getGameId(), fullHistory ? null : thirtyDaysBeforeLatest, !fullHistory, null);
        ArrayList<GamesResultsNY> getBallsResults = getBallsArray(gameSetting, gameDriveHashMap, hashMap, fullHistory);
        return getBallsResults;
    }

    /**
     * Builds the rows to insert and, when alsoClean is set, deletes stored rows the remote data no
     * longer contains. A remote draw becomes a new row only if its key is missing from hashMap and
     * it is not marked deleted. Every other key is removed from hashMap, so whatever remains
     * afterwards exists only in the database and gets deleted. hashMap is modified in place.
     */
    public static ArrayList<GamesResultsNY> getBallsArray(GameSettings gameSetting, HashMap<String, GameDrive> gameDriveHashMap, HashMap<String, GamesResultsNY> hashMap, boolean alsoClean) {
        ArrayList<GamesResultsNY> gamesResultsNYS = new ArrayList<>();
        if (gameDriveHashMap != null && !gameDriveHashMap.isEmpty()) {
            for (String key : gameDriveHashMap.keySet()) {
                if (gameDriveHashMap.get(key) != null && !hashMap.containsKey(key) && !gameDriveHashMap.get(key).isDeleted()) {
                    GamesResultsNY gamesResultsNY = new GamesResultsNY(gameDriveHashMap.get(key));
                    gamesResultsNY.setGame_name(gameSetting.getGameName());
                    if (gamesResultsNY.getDrawDateLong() == null) {
                        gamesResultsNY.setDrawDateLong(TimeUtil.getLongFromStringDate(gameDriveHashMap.get(key).getDate()));
                    }
                    gamesResultsNY.setSettingsId(gameSetting.getGameId());
                    // Draws dated more than one day in the future, or with no parseable date, are
                    // logged and dropped.
                    if (gamesResultsNY.getDrawDateLong() != null && gamesResultsNY.getDrawDateLong() < (System.currentTimeMillis() + 24 * 60 * 60 * 1000)) {
                        gamesResultsNYS.add(gamesResultsNY);
                    } else {
                        Logs.logMsg("WRONG date in drive update:" + gamesResultsNY);
                    }
                } else if (alsoClean) {
                    hashMap.remove(key);
                }
            }
        }

        Logs.logMsg("Found results to add to DB, size:" + gamesResultsNYS.size());

        // Leftover stored rows are deleted by game id in comma-separated groups of at most 999.
        // Example: 2500 leftovers are deleted as 999, 999 and then 502 ids.
        if (alsoClean) {

            StringBuilder inList = new StringBuilder();
            int count = 0;
            for (String key : hashMap.keySet()) {
                if (hashMap.get(key) != null) {
                    Logs.logMsg("WRONG result:" + hashMap.get(key).toLogs());
                    if (count > 998) {
                        DbOpenHelper.delGameWrong(inList.toString());
                        Logs.logMsg("Delete from DB this many wrong results:" + count);
                        inList = new StringBuilder();
                        count = 0;
                    }
                    if (count > 0) {
                        inList.append(",");
                    }
                    count++;
                    inList.append(hashMap.get(key).getGame_id());
                }
            }

            if (count > 0) {
                DbOpenHelper.delGameWrong(inList.toString());
                Logs.logMsg("delete from DB this many wrong results:" + count);
            }
        }
        return gamesResultsNYS;
    }

    /**
     * Deletes each listed draw through the GameDrive overload of DbOpenHelper.delGameWrong; a null
     * or empty array does nothing.
     */
    public static void updateDeletedGames(GameDrive[] gameDrives) {
        if (gameDrives != null && gameDrives.length > 0) {
            for (GameDrive gameDrive : gameDrives) {
                DbOpenHelper.delGameWrong(gameDrive);
            }
        }
    }

    /**
     * Copies jackpot amounts into the stored game settings. Entries missing an amount or a date
     * are skipped. A jackpot is written when the stored game has no jackpot date yet or an older
     * one than the incoming date. Exceptions are caught per entry, printed only in debug builds,
     * so one bad entry does not stop the rest. The game sets are re-read at the end.
     */
    public static void updateJackpotSetsGames(GameSettings[] gameSetsModels) {
        if (gameSetsModels != null && gameSetsModels.length > 0) {
            for (GameSettings gameSetting : gameSetsModels) {
                if (gameSetting.getJackPot() == null || gameSetting.getJackPot().length() <= 0 ||
                        gameSetting.getJackPotDate() == null || gameSetting.getJackPotDate().length() <= 0) {
                    continue;
                }
                try {
                    GameSettings actGame = DbOpenHelper.getGameSettingsByExtraFromDB(gameSetting.getExtraData());
                    Long date = TimeUtil.getLongFromStringDate(gameSetting.getJackPotDate());
                    if ((date != null && actGame.getJackPotDateLong() == null) || actGame.getJackPotDateLong() < date) {
                        DbOpenHelper.setSettingsJackpot(gameSetting.getExtraData(), gameSetting.getJackPot(), TimeUtil.getLongFromStringDate(gameSetting.getJackPotDate()));
                    }
                }catch (Exception e){
                    if(MainApplication.isDebug())
                        e.printStackTrace();
                }
            }
        }
        MainApplication.getAllGamesSets(true);
    }



    /**
     * Writes new draws for one game and reacts to them. Rows are sorted ascending by their compare
     * string, stamped with the current time in extra_data, and valid ones are appended as value
     * strings and written in batches. Afterwards it broadcasts to the foreground app or posts a
     * notification, starts the ball-match thread, logs analytics and runs
     * UpdateUtil.itNeedsUpdate.
     */
    public static void saveAllToDb(ArrayList<GamesResultsNY> allGames, GameSettings gameSetting) {

        SQLiteDatabase db = DbOpenHelper.DatabaseManager.getInstance().openDatabaseWR();
        String values = "";
        boolean first = true;
        // saved counts every row passed in, including rows later rejected as invalid, and it
        // drives everything after the write.
        int saved = 0;

        GamesResultsNY lastestResult = null;

        if(allGames != null && allGames.size() > 0) {
            saved = allGames.size();
            // Rows with a null compare string count as equal to anything, so their order relative
            // to other rows is not fixed.
            Collections.sort(allGames, new Comparator() {
                public int compare(Object o1, Object o2) {
                    String s2 = ((GamesResultsNY) o2).getDrawCompareDateAndTime();
                    String s1 = ((GamesResultsNY) o1).getDrawCompareDateAndTime();
                    if (s1 != null && s2 != null)
                        return s1.compareTo(s2);
                    return 0;
                }
            });

            Logs.logMsg("save in DB the history size: " + allGames.size());
            for (int i = 0; i < allGames.size(); i++) {
                allGames.get(i).setExtra_data(String.valueOf(System.currentTimeMillis()));
                if (allGames.get(i).getDrawDateLong() == null) {
                    allGames.get(i).setDrawDateLong(TimeUtil.getLongFromStringDate(allGames.get(i).getDraw_date()));
                }
                if (allGames.get(i).isValidResult()) {
                    values += (first?"":", ")  + allGames.get(i).getStringForDb();
                    // results are written in batches of 90
                    if (i % 90 > 88 || i >= allGames.size() - 1) {
                        first = true;
                        DbOpenHelper.saveToDbGameFromServer(db, values);
                        values = "";
                    } else {
                        first = false;
                    }
                    if (lastestResult == null || lastestResult.getDrawDateLong() < allGames.get(i).getDrawDateLong()) {
                        lastestResult = allGames.get(i);
                    }
                } else {
                    Logs.logMsg("ERROR: not valid game data:" + allGames.get(i));
                }
            }
            // Catches rows appended after the last flush, which happens when the final element was
            // invalid and so never triggered the last-index flush.
            if (!values.isEmpty()) {
                DbOpenHelper.saveToDbGameFromServer(db, values);
            }
        }

        if (saved > 0) {
            // Notifications and the ball-match thread run only when new-result notifications are
            // on globally or this game receives updates; the analytics event below runs for any
            // save.
            if(NotificationsUtil.isNotifyForNewResults() || gameSetting.getReceiveUpdates()) {
                if (MainApplication.isDebug()) {
                    TextUtil.saveLogUpdateLottery(gameSetting.getGameName() + "-" + gameSetting.getCountry() + "-" + saved, " UPDATED_DRAW");
                }
                if (MainApplication.isDebug()) {
                    String activeGames = PrefUtils.loadFromPrefs("LIST_OF_GAMES", "");
                    if (!activeGames.contains(gameSetting.getExtraData())) {
                        activeGames += (activeGames.length() > 0 ? "," : "") + gameSetting.getExtraData();
                        PrefUtils.saveToPrefs("LIST_OF_GAMES", activeGames);
                    } else {
                        TextUtil.saveLogUpdateLottery(gameSetting.getExtraData() + " is duplicate in the list", " UPDATED_DRAW");
                    }

                    // In debug builds a result notification is sent only when the newest saved
                    // draw is less than 24 hours old.
                    if (lastestResult.getDrawDateLong() > (System.currentTimeMillis() - 24 * 60 * 60 * 1000)) {
                        NotificationsUtil.sendNotifGameResultIfWasNotSent(gameSetting.getExtraData(), lastestResult);
                    }
                    PrefUtils.saveToPrefsInt(gameSetting.getExtraData() + "UPDATED", saved);
                }

                // A foreground app gets a package-scoped broadcast naming the game; otherwise a
                // notification is shown only once five minutes have passed since installTime.
                // Example: a save three minutes after install is only logged.
                if (DrawerFragmentActivity.isAppInForeground()) {
                    Logs.logE("App in FOREGROUND" + String.valueOf(lastestResult));
                    Intent intent = new Intent(DrawerFragmentActivity.ACTION_DRAWER).setPackage(MainApplication.getAppContext().getPackageName());
                    intent.putExtra("GAME_UPDATEd", gameSetting.getExtraData());
                    intent.putExtra("Show", false);
                    MainApplication.getAppContext().sendBroadcast(intent);
                } else if (System.currentTimeMillis() > PrefUtils.loadFromPrefsLong("installTime", 0L) + 5 * 1000 * 60) {
                    Logs.logE("App in BACKGROUND");
                    String body = String.format(MainApplication.getAppContext().getString(R.string.new_results_msg), gameSetting.getGameNameCountry()) + "" + (lastestResult != null ? "\n" + lastestResult.getBallsDisplay() : "");
                    NotificationsUtil.createTextNotification(MainApplication.getAppContext(), null,
                            MainApplication.getAppContext().getString(R.string.new_results),
                            body, gameSetting);
                } else {
                    Logs.logMsg("Notification not sent. Start time:" + TimeUtil.getDateTimeAsString(PrefUtils.loadFromPrefsLong("installTime", 0L)));
                }

                ResultsThreadUtil.startCheckForBallsMatchThread(MainApplication.getAppContext(), gameSetting, allGames);
            }
            Locale locale = MainApplication.getAppContext().getResources().getConfiguration().locale;
            // Suffix like "_t_f": the receive-enabled flag, then the used-by-user flag.
            String recMrk = "_"+(gameSetting.isReceiveEnabled( ) ? "t":"f");
            recMrk += "_"+(gameSetting.isUseByUser() ? "t":"f");
            Logs.pushClickedEvents("SVgmDB", "GAME_UPDATEd_SRV", gameSetting.getExtraData() + recMrk, locale.toString() + "_" + saved);
            // The result is used only for the debug log below.
            TimerChecker timerChecker = UpdateUtil.itNeedsUpdate(gameSetting);
            if(MainApplication.isDebug()) {
                Logs.logMsg(gameSetting.getExtraData() +
                        " itNeedsUpdate: " + (timerChecker == null ? "nothing" : timerChecker.toString()));
            }
        }
    }

    /**
     * Refreshes the game settings in the background without a network check first. When an
     * activity is given, its remote config cache is refreshed with the value 300 before
     * updateSettings runs; the response from updateSettings goes to the listener.
     */
    public static void getGamesSetsDrive(MyActivity myActivity, final Listeners.OnDataReceived onDataReceived) {
        try {
            new SimpleServerRequestTask(null) {

                @Override
                protected void processSuccessResponse(ResponseOrError<?> responseOrError) {
                    if (onDataReceived != null) {
                        onDataReceived.onInfoUpdated(responseOrError);
                    }
                }

                @Override
                protected ResponseOrError<?> doInBackground() {
                    if (myActivity != null)
                        myActivity.updateRemoteConfigCache(300L, null);
                    else
                        Logs.logMsg("activity is null.");
                    return updateSettings();
                }

                @Override
                protected void errorAction(ResponseOrError<?> responseOrError) {
                    Logs.logServer("error download gameUpdate:" + responseOrError);
                    if (onDataReceived != null) {
                        onDataReceived.onInfoUpdated(new ResponseOrError<>(null, null));
                    }
                }
            }.execute();
        } catch (Exception e) {
            e.printStackTrace();

            Logs.pushClickedEvents("GMsetDr", "Error", "UPDATING_GameSettingsFile", e.getMessage());
            Logs.logException(e);
        }
    }


    /**
     * Parses the "settings" remote config value into game settings. A value not starting with "["
     * is wrapped in brackets so one object still parses: "{...}" becomes "[{...}]". Returns null
     * for a missing key, an empty or unparseable value, or an empty array.
     */
    public static GameSettings[] getSetsFromConfig() {
        try {
            Map<String, FirebaseRemoteConfigValue> mapResults = FirebaseRemoteConfig.getInstance().getAll();
            if (mapResults.containsKey("settings")) {
                // Logs the value's length and at most its first 250 characters.
                Logs.logMsg("key:settings length:" + mapResults.get("settings").asString().length() + " STR:" + mapResults.get("settings").asString().trim().substring(0, Math.min(mapResults.get("settings").asString().length(), 250)));
                Gson gson = new Gson();
                GameSettings[] gameSettings = null;

                String dataStr = mapResults.get("settings").asString();

                if (!TextUtils.isEmpty(dataStr) && !dataStr.trim().startsWith("[")) {
                    dataStr = "[" + dataStr + "]";
                    Logs.logMsg("updated the string:" + dataStr);
                }

                gameSettings = gson.fromJson(dataStr, GameSettings[].class);

                if (gameSettings != null && gameSettings.length > 0) {
                    Logs.logMsg("gameSettings list size: " + gameSettings.length);
                    return gameSettings;
                } else {
                    Logs.logMsg("gameSettings is EMPTY!");
                }
            } else {
                Logs.logMsg("Has no key: settings");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses the "countries" remote config value. A missing key returns the default list from
     * UtilityFn.getGamesByCountry(), so getCountry fetches the server list only when the key
     * exists but is empty or unparseable, which returns null here.
     */
    public static LottoByCountry[] getLottoByCountryFromConfig() {
        try {
            Map<String, FirebaseRemoteConfigValue> mapResults = FirebaseRemoteConfig.getInstance().getAll();
            if (mapResults.containsKey("countries")) {
                Logs.logMsg("key:countries length:" + mapResults.get("countries").asString().trim().length() + " STR:" + mapResults.get("countries").asString().substring(0, Math.min(mapResults.get("countries").asString().trim().length(), 250)));
                Gson gson = new Gson();
                LottoByCountry[] lbCtArray = gson.fromJson(mapResults.get("countries").asString().trim(), LottoByCountry[].class);
                if (lbCtArray != null && lbCtArray.length > 0) {
                    Logs.logMsg("Lotto By Country list size: " + lbCtArray.length);
                    return lbCtArray;
                } else {
                    Logs.logMsg("Lotto By Countries is EMPTY!");
                }
            } else {
                Logs.logMsg("Has no key: countries");
                return UtilityFn.getGamesByCountry();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Picks the settings JSON: the "versionNew" config value first, then "version", each saved to
     * the "version" preference. With neither key it reuses the saved preference and also refreshes
     * APP_SETTINGS from the server. The chosen string is parsed into AppSettings; null is returned
     * when parsing fails or yields nothing.
     */
    private static AppSettings getVerFromFireBase() {
        try {
            String verStr = PrefUtils.loadFromPrefs("version", "");
            Map<String, FirebaseRemoteConfigValue> mapResults = FirebaseRemoteConfig.getInstance().getAll();
            if(mapResults.containsKey("versionNew")) {
                Logs.logMsg("key:versionNew length:" + mapResults.get("versionNew").asString().trim().length() + " STR:" + mapResults.get("versionNew").asString().substring(0, Math.min(mapResults.get("versionNew").asString().trim().length(),250)));
                verStr = mapResults.get("versionNew").asString().trim();
                PrefUtils.saveToPrefs("version", verStr);
            } else if(mapResults.containsKey("version")) {
                Logs.logMsg("key:version length:" + mapResults.get("version").asString().trim().length() + " STR:" + mapResults.get("version").asString().substring(0, Math.min(mapResults.get("version").asString().trim().length(),250)));
                verStr = mapResults.get("version").asString().trim();
                PrefUtils.saveToPrefs("version", verStr);
            } else {
                Logs.logMsg("Take the saved one. Has no key: versionNew");
                ResponseOrError responseOrError = updateAppSettings();

                if(responseOrError != null && responseOrError.isValid()) {
                    Logs.logMsg("appSets:" + responseOrError.response);
                    // Overwrites the raw body the response filter already saved with the Gson form
                    // of the parsed response, and stamps the refresh time.
                    PrefUtils.saveToPrefs("APP_SETTINGS", (new Gson()).toJson(responseOrError.response));
                    PrefUtils.saveToPrefsLong("APP_SETTINGS_LAST_TIME", System.currentTimeMillis());
                }
            }


            AppSettings appSettings = (new Gson()).fromJson(verStr, AppSettings.class);

            if(appSettings != null) {
                return appSettings;
            } else {
                Logs.logMsg("appSettings Version is EMPTY!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads one game's latest draws from the "results" config value, keyed by the game's
     * extraData. fetch(30) only starts an asynchronous fetch; getAll() returns the currently
     * activated values, so this call sees results from an earlier activation. A missing key, a
     * missing game entry or a parse error returns null.
     */
    public static GameDrive[] getResultsFromConfig(GameSettings gameSetting) {
        try {
            FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            firebaseRemoteConfig.fetch(30);

            Map<String, FirebaseRemoteConfigValue> mapResults = firebaseRemoteConfig.getAll();
            if (mapResults.containsKey("results")) {
                try {
                    Logs.logMsg("key:results length:" + mapResults.get("results").asString().trim().length() + " STR:" + mapResults.get("results").asString().substring(0, Math.min(mapResults.get("results").asString().trim().length(),250)));
                    Gson gson = new Gson();
                    GameDrive[] gameDrives = null;

                    String dataStr = mapResults.get("results").asString();
                    // A value without outer braces is wrapped so it parses as an object:
                    // "\"G1\":[...]" becomes "{\"G1\":[...]}".
                    if (!dataStr.trim().startsWith("{")) {
                        dataStr = "{" + dataStr.trim() + "}";
                        Logs.logMsg("updated the string:" + dataStr);
                    }


                    JSONObject jsStrObj = new JSONObject(dataStr);
                    // JSONObject.get throws when the game's key is absent; the inner catch then
                    // lets the method return null.
                    Object objRes = jsStrObj.get(gameSetting.getExtraData());

                    gameDrives = gson.fromJson(objRes.toString().trim(), GameDrive[].class);

                    if (gameDrives != null) {
                        Logs.logMsg("getResultsFromConfig gameDrives list size: " + gameDrives.length);
                        Logs.logMsg("getResultsFromConfig gameDrive: " + gameDrives[gameDrives.length - 1].toString());
                    } else {
                        Logs.logMsg("appSettings is EMPTY!");
                    }
                    return gameDrives;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Logs.logMsg("Has no key: results");
            }
        }catch (Exception e) {
            Logs.logE("Error for game: "+gameSetting);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses the "deleted" config value into draws to remove. A parsed array is returned even when
     * empty, which makes checkDeletedGames skip its server request; a missing key or a parse error
     * returns null.
     */
    public static GameDrive[] getDelGamesFromConfig() {
        try {
            Map<String, FirebaseRemoteConfigValue> mapResults = FirebaseRemoteConfig.getInstance().getAll();

            if (mapResults.containsKey("deleted")) {
                try {
                    Logs.logMsg("key:deleted length:" + mapResults.get("deleted").asString().trim().length() + " STR:" + mapResults.get("deleted").asString().substring(0, Math.min(mapResults.get("deleted").asString().trim().length(),250)));
                    Gson gson = new Gson();
                    GameDrive[] delGames = gson.fromJson(mapResults.get("deleted").asString().trim(), GameDrive[].class);
                    if (delGames != null) {
                        Logs.logMsg("del Games list size: " + delGames);
                        return delGames;
                    } else {
                        Logs.logMsg("del Games is EMPTY!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Logs.logMsg("Has del Games no key:  deleted");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses the "structure" config value into RSS details; null for a missing key, an empty value
     * or a parse error.
     */
    public static RssDetails[] getStructureFromConfig() {
        try {
            Map<String, FirebaseRemoteConfigValue> mapResults = FirebaseRemoteConfig.getInstance().getAll();
            if (mapResults.containsKey("structure")) {
                Logs.logMsg("key:structure length:" + mapResults.get("structure").asString().trim().length() + " STR:" + mapResults.get("structure").asString().substring(0, Math.min(mapResults.get("structure").asString().trim().length(),250)));
                Gson gson = new Gson();
                RssDetails[] rssDts = gson.fromJson(mapResults.get("structure").asString().trim(), RssDetails[].class);
                if (rssDts != null) {
                    Logs.logMsg("structure Version list size: " + rssDts.length);
                    return rssDts;
                } else {
                    Logs.logMsg("structure Version is EMPTY!");
                }
            } else {
                Logs.logMsg("Has no key: structure");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Loads game settings into the database. A non-empty config list is saved and returned with no
     * request. Otherwise, when online, the server list is fetched; a response filter also stores
     * the raw body as GAME_SETTINGS when it looks like a settings list. A valid list is saved and
     * stamped; an invalid list, no network or an exception loads the bundled settings text
     * instead.
     */
    public static ResponseOrError<?> updateSettings() {
        GameSettings[] gameSettings = getSetsFromConfig();
        if (gameSettings != null && gameSettings.length > 0) {
            UtilityFn.saveToDbSettings(gameSettings);

            Logs.logMsg("didn't call the server to get the gameSettings.");
            return new ResponseOrError<>(gameSettings, null);
        }


        try {
            ServerAPIClient client = new ServerAPIClient();
            client.setJsonStreamFilter(new ServerAPIClient.JsonStreamFilter() {

                @Override
                public String applyFilterSuccessData(String originalData) {
                    if (UtilityFn.isGameSettingsList(originalData)) {
                        PrefUtils.saveToPrefs("GAME_SETTINGS", originalData);
                    }
                    return originalData;
                }
            });

            if (MainApplication.isNetworkAvailable().length() < 1) {
                Map<String, String> headers = new HashMap<>();

                String address = BEGIN_ADDRESS + (MainApplication.isDebug() ? "vf2AI4" : MainApplication.getAppContext().getResources().getString(R.string.settings_file));
                Logs.logE("Address Settings Games" + address);

                ResponseOrError<GameSettings[]> responseOrError =
                        client.addRequest_synchronous_custom(0, address, "", GameSettings[].class, headers, null);
                boolean validResult = (responseOrError != null && responseOrError.getResponse() != null && responseOrError.getResponse().length > 0);
                UtilityFn.logMsg("results size:" + (validResult ? responseOrError.getResponse().length : " 0"));


                if (validResult) {
                    UtilityFn.saveToDbSettings(responseOrError.getResponse());
                    PrefUtils.saveToPrefsLong("GAME_SETTINGS_LAST_TIME", System.currentTimeMillis());
                    return responseOrError;
                } else {
                    UtilityFn.getGamesSettingsFromTextAndPopulateDb(MainApplication.getAppContext().getResources());
                    return new ResponseOrError<>(MainApplication.getAllGamesSets(false), null);
                }

            } else {
                UtilityFn.getGamesSettingsFromTextAndPopulateDb(MainApplication.getAppContext().getResources());
                return new ResponseOrError<>(MainApplication.getAllGamesSets(false), null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logs.logMsg("error getting settings:" + ex.getMessage());
            UtilityFn.getGamesSettingsFromTextAndPopulateDb(MainApplication.getAppContext().getResources());
            // After an exception the bundled text fills the database and the list parsed from that
            // same text is returned.
            return new ResponseOrError<>(UtilityFn.getGamesSettingsFromText(), null);
        }
    }

    /**
     * Fetches the app settings from the server; a response filter stores the raw body under
     * APP_SETTINGS when it is a JSON object. APP_SETTINGS_LAST_TIME is stamped even for an invalid
     * response, but not when the request throws, in which case null is returned.
     */
    public static ResponseOrError<AppSettings> updateAppSettings() {
        try {
            ServerAPIClient client = new ServerAPIClient();
            client.setJsonStreamFilter(new ServerAPIClient.JsonStreamFilter() {

                @Override
                public String applyFilterSuccessData(String originalData) {
                    if (UtilityFn.isJsonObj(originalData)) {
                        PrefUtils.saveToPrefs("APP_SETTINGS", originalData);
                    }
                    return originalData;
                }
            });
            Map<String, String> headers = new HashMap<>();
            String address = BEGIN_ADDRESS +( MainApplication.isDebug() ? "s4Nl6g" : MainApplication.getAppContext().getString(R.string.ver_file));


            ResponseOrError<AppSettings> responseOrErrorApp =
                    client.addRequest_synchronous_custom(0, address, "", AppSettings.class, headers, null);

            Logs.logMsg("AP_SETTS from server: "+ responseOrErrorApp.toString());

            PrefUtils.saveToPrefsLong("APP_SETTINGS_LAST_TIME", System.currentTimeMillis());
            return responseOrErrorApp;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns settings parsed from the "version" preference, or from "APP_SETTINGS" when that is
     * empty, so a saved "version" takes precedence. When online and the settings are missing or
     * older than 24 hours, getVerFromFireBase runs on a background thread, and its results are
     * visible only to later calls. The default stamp 1L makes never-refreshed settings count as
     * stale.
     */
    public static AppSettings getAppSettings() {
        String verStr = PrefUtils.loadFromPrefs("version", "");
        if (TextUtils.isEmpty(verStr)) {
            verStr = PrefUtils.loadFromPrefs("APP_SETTINGS", "");
        }
        Gson gson = new Gson();
        Logs.logMsg("verStr ved:" + verStr);
        AppSettings appSettings = gson.fromJson(verStr, AppSettings.class);
        long lastUpdate = PrefUtils.loadFromPrefsLong("APP_SETTINGS_LAST_TIME", 1L);
        // getVerFromFireBase stamps APP_SETTINGS_LAST_TIME only on its no-key path, so while
        // config supplies a version key this refresh starts again on each call that passes the
        // network check.
        if (TextUtils.isEmpty(MainApplication.isNetworkAvailable()) && ( appSettings == null || lastUpdate < (System.currentTimeMillis() - 24 * 60 * 60 * 1000))) {

            ExecutorService executor = Executors.newSingleThreadExecutor();

            FutureTask<String> futureTask = new FutureTask<String>(
                    () -> {
                        try {
                            getVerFromFireBase();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        return "UPDATE APP SETTS FB CFG!";
                    }
            );
            executor.execute(futureTask);
            executor.shutdown();
        }

        return appSettings;
    }

    /**
     * Downloads news from extraUrl or a default address. A valid response is sorted newest first
     * by comparing date strings, stored in MainApplication and saved under NEWS_SAVED; the
     * unsorted response is what reaches the listener. Lexical sorting orders dates correctly only
     * if the date strings sort as text.
     */
    public static void getNewsDrive(final String extraUrl, final Listeners.OnDataReceived onDataReceived) {
        try {

            if (MainApplication.isNetworkAvailable().length() > 0) {
                if (onDataReceived != null) {
                    onDataReceived.onInfoUpdated(null);
                }
                return;
            }

            new SimpleServerRequestTask(null) {

                @Override
                protected void processSuccessResponse(ResponseOrError<?> responseOrError) {
                    if (onDataReceived != null) {
                        onDataReceived.onInfoUpdated(responseOrError);
                    }
                }

                @Override
                protected ResponseOrError<?> doInBackground() {

                    ResponseOrError<News[]> responseOrError;
                    ServerAPIClient client = new ServerAPIClient();
                    Map<String, String> headers = new HashMap<>();
                    String address = TextUtils.isEmpty(extraUrl)? "https://app-links.example/UVv4": extraUrl;
                    Logs.logE("Address News:" + address);
                    responseOrError = client.addRequest_synchronous_custom(0, address, "", News[].class, headers, null);
                    boolean validResult = responseOrError != null && responseOrError.getResponse() != null && responseOrError.getResponse().length > 0;

                    UtilityFn.logMsg("results size:" + (validResult ? responseOrError.getResponse().length : " 0"));
                    if (responseOrError != null && responseOrError.isValid()) {
                        ArrayList<News> gameSetsModels = new ArrayList();
                        String jsonStr = "[";
                        for (News news : responseOrError.response) {
                            gameSetsModels.add(news);
                            Logs.logMsg("Add news:" + news.toString());
                            jsonStr += (jsonStr.length() < 2 ? "" : ",\n") + news.toJson();
                        }

                        jsonStr += "]";

                        Collections.sort(gameSetsModels, new Comparator() {
                            public int compare(Object o1, Object o2) {
                                // Note: this is comparing b to a intentionally to reverse the order
                                String s2 = ((News) o2).getDate();
                                String s1 = ((News) o1).getDate();
                                if (s1 != null && s2 != null)
                                    return s2.compareTo(s1);
                                return 0;
                            }
                        });

                        MainApplication.setNews(gameSetsModels);
                        PrefUtils.saveToPrefs("NEWS_SAVED", MainApplication.getNewsStr());


                    }
                    return responseOrError;
                }

                @Override
                protected void errorAction(ResponseOrError<?> responseOrError) {
                    Logs.logServer("error download gameNews:" + responseOrError);
                    if (onDataReceived != null) {
                        onDataReceived.onInfoUpdated(new ResponseOrError<>(null, null));
                    }
                }
            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
            Logs.pushClickedEvents("GMnewsDr", "Error", "UPDATING_NewsFile", e.getMessage());
            Logs.logException(e);
        }
    }



    public static String fetchStringURL(String urlString, String customRequestMethod) {
        try {
            if(TextUtils.isEmpty(customRequestMethod)) {
                customRequestMethod = "GET";
            }
            final String fileName = urlString.replaceAll("[^a-zA-Z0-9]", "_") + ".txt";
            final long timeUpdated = PrefUtils.loadFromPrefsLong("XML_UPDATE_TIME" + fileName, 0L);
            final File file = new File(MainApplication.getAppContext().getCacheDir(), fileName);
            if (!file.exists() || timeUpdated < System.currentTimeMillis() - ((TimeUtil.THIRTY_MIN_MS / 3))) { //every 10 minutes
                URL url = new URL(urlString);
                Logs.logMsg("urlString:" + urlString);

                InputStream input = null;

                // HTTPS and HTTP use the same settings: 15-second connect and 10-second read
                // timeouts, the given method, input enabled.
                if(urlString.startsWith("https")) {
                    HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                    urlConnection.setReadTimeout(10000);
                    urlConnection.setConnectTimeout(15000);
                    urlConnection.setRequestMethod(customRequestMethod);
                    urlConnection.setDoInput(true);
                    urlConnection.connect();
                    input = urlConnection.getInputStream();
                } else {
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setReadTimeout(10000);
                    urlConnection.setConnectTimeout(15000);
                    urlConnection.setRequestMethod(customRequestMethod);
                    urlConnection.setDoInput(true);
                    urlConnection.connect();
                    input = urlConnection.getInputStream();
                }

                copyInputStreamToFile(input, file);
                // The stamp is written only after the copy succeeds; a failed copy throws and
                // leaves the previous time.
                PrefUtils.saveToPrefsLong("XML_UPDATE_TIME" + fileName, System.currentTimeMillis());
            }
            return readFileAsString(file.getAbsolutePath());
        } catch (Exception ex) {
            ex.printStackTrace();
            Logs.pushClickedEvents("GMftchStr", "Error", "UPDATING"+customRequestMethod + "|" + urlString, ex.getMessage());
        } catch (Throwable ex) {
            return "";
        }
        return "";
    }


    /**
     * Reads a whole file as UTF-8. Files over Integer.MAX_VALUE bytes throw IOException instead of
     * overflowing the array size cast. The stream is closed in finally on every path.
     */
    public static String readFileAsString(String filePath) throws java.io.IOException {
        DataInputStream dis = new DataInputStream(new FileInputStream(filePath));
        try {
            long len = new File(filePath).length();
            if (len > Integer.MAX_VALUE) {
                throw new IOException("File " + filePath + " too large, was " + len + " bytes.");
            }
            byte[] bytes = new byte[(int) len];
            dis.readFully(bytes);
            return new String(bytes, "UTF-8");
        } finally {
            dis.close();
        }
    }




    /**
     * Refreshes the cached help page for a language, falling back to the "defaultLimba"
     * preference, default "en", when language is null or empty. There is no network check first.
     * The address comes from the settings' help file list or a default link. The listener gets the
     * string "good" on success, not the page; on error it gets null and an analytics event is
     * logged.
     */
    public static void getHelpFilesDrive(final String language, final Listeners.OnDataReceived onDataReceived) {
        try {
            new SimpleServerRequestTask(null) {

                @Override
                protected void processSuccessResponse(ResponseOrError<?> responseOrError) {
                    Logs.logMsg("response:"+responseOrError.response);
                    if (onDataReceived != null) {
                        onDataReceived.onInfoUpdated(new ResponseOrError<>("good", null));
                    }
                }

                @Override
                protected ResponseOrError<?> doInBackground() {

                    ServerAPIClient client = new ServerAPIClient();

                    String lang = language;

                    if (lang == null || lang.length() < 1) {
                        lang = PrefUtils.loadFromPrefs("defaultLimba", "en");
                    }

                    String languageAddress = getLanguageAddress(lang);

                    languageAddress = TextUtils.isEmpty(languageAddress)?"https://app-links.example/xHsh": languageAddress;

                    getHelpFile(languageAddress, lang);

                    return new ResponseOrError<String>("good", null);
                }

                @Override
                protected void errorAction(ResponseOrError<?> responseOrError) {
                    if (onDataReceived != null) {
                        onDataReceived.onInfoUpdated(null);
                    }

                    Logs.pushClickedEvents("HplFlDrv", "Error", "UPDATING_HelpFiles", responseOrError.toString());
                }
            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
            Logs.pushClickedEvents("HplFlDrv", "Error", "UPDATING_GameSettingsFile", e.getMessage());
            Logs.logException(e);
        }
    }


    /**
     * Returns the URL of the settings' help file whose language matches ignoring case, or "" when
     * there are no settings or no match. The loop does not break, so with two "en" entries the
     * second URL wins. getAppSettings() is called several times, and each call parses preferences
     * again and may start a background refresh.
     */
    public static String getLanguageAddress(String language) {
        String address = "";
        if(getAppSettings() != null && getAppSettings().getHelpFiles() != null) {
            for(HelpFile helpFile : getAppSettings().getHelpFiles()) {
                Logs.logMsg("country_lng:" + helpFile.getLang() + " language:" + language);
                if (helpFile.getLang().equalsIgnoreCase(language)) {
                    address = helpFile.getUrl();
                }
            }
        }

        Logs.logE("Address Settings Games:" + address);

        return address;
    }

    /**
     * Caches the help page as "help_" plus the upper-cased language plus ".html" in the cache
     * directory, downloading when the file is missing or more than one minute old. The connection
     * is cast to HttpsURLConnection. On any exception the bundled asset for "help_" plus the
     * language as given is written over the file without updating the stamp, so the next call
     * tries the download again.
     */
    public static void getHelpFile(final String address, String language) {

        final String fileName = "help_" + language.toUpperCase() + ".html";
        final long timeUpdated = PrefUtils.loadFromPrefsLong("XML_UPDATE_TIME" + fileName, 0L);
        final File file = new File(MainApplication.getAppContext().getCacheDir(), fileName);

        HttpsURLConnection urlConnection = null;
        try {

            if (!file.exists() || timeUpdated < System.currentTimeMillis() - 60000L) { //every minute
                URL url = new URL(address);
                Logs.logMsg("urlString:" + address);
                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setReadTimeout(10000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoInput(true);
                urlConnection.connect();

                InputStream input = urlConnection.getInputStream();


                copyInputStreamToFile(input, file);
                PrefUtils.saveToPrefsLong("XML_UPDATE_TIME" + fileName, System.currentTimeMillis());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Logs.pushClickedEvents("HplFlDwld", "Error", "Help", ex.getMessage());
            copyInputStreamToFile(UtilityFn.loadJSONFromAsset(MainApplication.getAppContext().getResources(), UtilityFn.getIdHelp("help_" + language)), file);
        }
    }

    /**
     * Copies a stream into a file, replacing its contents. Try-with-resources closes both streams;
     * failures are rethrown as RuntimeException, which the calling try blocks in fetchStringURL
     * and getHelpFile catch.
     */
    private static void copyInputStreamToFile(InputStream in, File file) {
        try (OutputStream out = new FileOutputStream(file, false); InputStream input = in) {

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream; the loop stops on any value that is not positive.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.close();
            in.close();

        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }


    /**
     * Writes a string's bytes in the platform default charset over the file's contents. Failures
     * are only printed, so the getHelpFile fallback cannot throw from here.
     */
    private static void copyInputStreamToFile(String date, File file) {
        try {
            OutputStream out = new FileOutputStream(file, false);
            byte[] buf = date.getBytes();

            out.write(buf);

            out.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
