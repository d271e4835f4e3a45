/*
 * Collects the app's shared names and numbers in one place: preference and bundle keys, event
 * labels, delimiters, store address prefixes, time spans and a few small enums. The class has no
 * methods and, apart from HIST_LONG, no changeable state; everything else is a static final
 * primitive, String or enum. Other classes read these members directly, so the values are the only
 * contract between them. Static final primitives and Strings set from constant expressions are
 * copied into each class that uses them when it is compiled, so changing a value here means
 * recompiling those classes too.
 */
package com.mitario.baseapp.util;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Only static members live here, so callers use Constants.NAME without creating an object. If a
 * String names stored data, changing its text stops the code from finding data saved under the old
 * text.
 */
public class Constants {

    public static final String HISTORY_FILE = "History"; // Fisierul in care se salveaza istoria
    /**
     * This int is passed around as a fixed request code. Keep it distinct from any other request
     * code used with the same platform call, so a result or cancel matches the right request.
     */
    public static final int REQUEST_CODE_NOTIF = 48732; // notification request code
    public static final int NR_AFISARI = 7;
    public static final String FB_GROUP =
            "https://www.facebook.com/groups/000000000000000";
    /**
     * These are plain package names. Added after STORE_OPEN_APP or MARKET_OPEN_APP, each one gives
     * the store details address for that package.
     */
    public static final String MY_APP_CARD_NAME = "com.mitario.cards";
    public static final String MY_APP_CONV_NAME = "com.mitario.converter_free";
    public static final String MY_APP_MATH_NAME = "com.mitario.game.math.simple";
    public static final String MY_APP_CS_NAME = "com.mitario.chess_puzzle";
    public static final String MY_APP_FIN_NAME = "com.mitario.financial_calc_free";
    /**
     * These three end in an underscore because they are prefixes. Some suffix is added to each
     * before use, so each prefix yields a family of keys, not one key.
     */
    public static final String RATE_APP = "RATE_APP_";
    public static final String SHARE_APP = "SHARE_APP_";
    public static final String TRY_APP = "TRY_APP_";
    public static final String MY_APPS = "https://play.google.com/store/apps/dev?id=0000000000000000000";

    // strings
    public static final String EMPTY = "\u00a7"; // folosit in loc de empty string

    /**
     * This delimiter and the next three are single characters. None of ',', '®', '=' or '~' is a
     * regex metacharacter, so String.split treats each one as literal text. A delimiter such as
     * '+' must be escaped first, as PLUS is.
     */
    public static final String DELIM = ","; // String delimiter
    /**
     * This is the one-character string U+00AE. It differs from DELIM, so text split on one never
     * breaks on the other.
     */
    public static final String DELIM_ARRAY = "\u00ae"; // String delimiter
    public static final String PROPERTY_DELIMITER = "="; // String delimiter
    public static final String HPROP_DELIMITER = "~"; // String delimiter
    public static final String DATE_CHANGED = "DateChange"; // Date change
    public static final String DATE = "date";
    public static final String TITLE = "TITLE"; // Title string
    public static final String COUNTRY_CHANGED = "CountryChanged"; // Country changed
    public static final String COUNTRY_USER = "COUNTRY_USER"; // Country changed by user
    public static final String GAME_CHANGED = "GameChange"; // Game change
    public static final String GAME_HIST_CHANGED = "GameHistChanged"; // Game History change
    public static final String DEFAULT_VALUE = "defaultValue";
    public static final String PREF_PAGE = "PrefPage"; // Pagina preferinte
            /**
             * KEY, VALUE and GRAPH are ordinary class constants. Their deeper indentation does not
             * nest them under PREF_PAGE or group them in any way.
             */
            public static final String KEY = "KEY";
            public static final String VALUE = "VALUE";
            public static final String GRAPH = "GRAPH";
    public static final String STATS_PAGE = "Stats"; // pagina statistica
    public static final String STATS_HIST = "StatsHistory";
    public static final String PROMO = "PROMO";
    public static final String USER = "USER";
    public static final String UNDE = "UNDE";
    public static final String ERROR = "Error";
    public static final String MAINSCREEN = "MainScreen";
    public static final String AJUT = "Ajut";
    public static final String CLICK = "Click";
    public static final String DB_NAME = "LotteryDataBase";

    // Main
    public static final String POSITION_KEY = "Position"; // Key for spinner position
    /**
     * This has the same value, 0, as the platform's Context.MODE_PRIVATE. It can stand in wherever
     * that int mode is expected when the Context constant is not at hand.
     */
    public static final int MODE_PRIVATE = 0;
    public static final String COUNTER_KEY = "Counter"; // Key for counter
    public static final String EXTRAGERI_KEY = "Extrageri";
    public static final String LIMBA_KEY = "LimbaK";
    public static final String NRJOC_KEY = "NrJoc"; // Key for nr jocuri
    public static final String FAVNR_KEY = "Numere";
    public static final String NUMEJOC_KEY = "NumeJ"; // Numele jocului
    public static final String HISTORY_STR = "HISTORY";
    public static final String NR_SELECTED = "NumbersSelected";
    public static final String GAMES = "games";
        public static final String MAXNR_KEY = "Maxnr";
        public static final String MINR_KEY = "Minr";
        public static final String BFAV_KEY = "Bfav";
        public static final String BEXC_KEY = "Bexc";
        public static final String STFAVORIT_KEY = "Strnr";
        public static final String EXCLTXT_KEY = "Excluse";
        public static final String EXTRAMAX_KEY = "Extramax";
        public static final String AFISH_KEY = "AfisKey";
    public static final String HIST_OR_FAV_KEY = "HorFavKey";
        /**
         * The single character U+2154 gives favourites their own separator. It is distinct from
         * DELIM, DELIM_ARRAY and the '=' and '~' delimiters.
         */
        public static final String FAV_DELIMITER = "\u2154"; // String delimiter
        public static final String FAV_GEN_KEY = "FavGenkey";
        public static final String FAV_GAME_KEY = "FavGamekey";
        public static final String FAV_DATE_KEY = "FavDatekey";
    public static final String FAV_POS_KEY = "FavPos";
    public static final String FAV_GPOS_KEY = "FavgPos";
        public static final String H_GEN_KEY = "HGenkey";
        public static final String H_GAME_KEY = "HGamekey";
        public static final String H_DATE_KEY = "HDatekey";
        public static final String H_SELECT_KEY = "HSelect";
    public static final String H_POS_KEY = "HPos";
    public static final String H_GPOS_KEY = "HgPos";
    public static final String DEFAULTLIMBA_KEY = "defaultLimba";
    public static final String HISTORY_LONG_KEY = "HistMax";
    public static final String TIME_LAST_UPDATE_KEY = "TIME_LAST_UPDATE";
    public static final String INSTALL_TIME_KEY = "installTime";
    public static final String TIME_FROM_INSTALL = "TimeFromInstallSec";
    public static final String ADS_TIMER = "Adstimer";
    public static final String DRAWER_ITEM_SEL_KEY = "Drawer_Item_Selected";
    public static final String ALTE_APPS = "OtherApps";

    public static final String COUNT_KEY = "countKey";
    // Constante
    public enum AnimationMode {
        /**
         * The declaration order below sets each value's ordinal() and the order of values().
         * Inserting or reordering values changes any ordinal that has been stored or compared.
         */
        LEFT_RIGHT,
        RIGHT_LEFT,
        TOP_BOTTOM,
        BOTTOM_TOP,
        REPLACE,
        FADE_OUT,
        FADE_IN
    }
    /**
     * FragmentMode.REPLACE and AnimationMode.REPLACE belong to different enum types. They never
     * compare equal, and each must be qualified by its own type.
     */
    public enum FragmentMode {
        ADD,
        REPLACE,
        REMOVE
    }

    /**
     * This enum has exactly one value, so a switch over it has one case and values() returns an
     * array of length one.
     */
    public enum TrackerName {
        APP_TRACKER
    }
    public static final String MY_APP_ID = "MY_APP_ID";
    public static final String MENU = "Menu";
    public static final String VIEW = "VIEW";
    public static final String USE = "USE";
    public static final String BALLS = "balls";
    public static final String BALLS_MATCH = "BALLS_MATCH";
    public static final String BALLS_ORDER = "ballsInOrder";
    public static final String GENERATE = "GENERAT";
    public static final String GAME_DETAILS = "GAME_DETAILS";
    public static final String SAVE_GAME = "SAVE_GAME";
    public static final String SAVE_GAME_DRIVE = "SAVE_GAME_TO_DRIVE";
    public static final String APP_START_TIME = "app_start_time";
    public static final String ADS_LOAD = "AdsLoad";
    public static final String ADS_CLICK = "AdsClick";
    public static final String ADS_GIOCHI = "AdsGiochi24";
    public static final String ADS_UNI = "Unty";
    public static final String ADS_GGL = "Rclm";
    public static final String INTERSTITIAL = "interstitial";
    public static final String ALL_NEW = "all_nw";
    public static final String ALL_TOPIC = "all_topic";
    public static final String START_LOAD_I_NEW = "START_LOAD_I_NEW";
    public static final String START_LOAD_R_NEW_R = "START_LOAD_R_NEW_R";
    public static final String START_LOAD_R_NEW_S = "START_LOAD_R_NEW_S";
    public static final String START_LOAD_R_NEW_C = "START_LOAD_R_NEW_C";
    public static final String START_LOAD_R_NEW_M = "START_LOAD_R_NEW_M";
    public static final String START_LOAD_R_NEW_F = "START_LOAD_R_NEW_F";
    /**
     * Computed in int arithmetic: 60*60*1000 = 3,600,000. That fits in an int, and the result is
     * then widened to long.
     */
    public static final long HOUR_INTERVAL = 60*60*1000; // ms = 60min
    /**
     * 24*60*60*1000 = 86,400,000, still under Integer.MAX_VALUE (2,147,483,647). The int product
     * therefore does not overflow before it is widened to long.
     */
    public static final long DAY_INTERVAL = 24*60*60*1000; // ms = 24h
    public static final String BOUGHT = "BOUGHT";
    public static final String BUY_STARTED = "BUY_STARTED";
    public static final String FREE_TRY_DISMISS_MS = "FREE_TRY_DISMISS_MS";
    public static final String TOAST = "TOAST";
    public static final String DIALOG = "DIALOG";
    public static final String INTERNET_DISMISS_MS = "INTERNET_DISMISS_MS";
    public static final String MY_APP_DISMISS = "MY_APP_DISMISS";
    public static final String MY_APP_DURATION = "MY_APP_DURATION";
    public static final String MY_APP_END_TIME = "MY_APP_END_TIME";
    public static final String PROMOTE_APP = "PROMOTE_APP";
    public static final String PROMOTE_MSG = "PROMOTE_MSG";
    public static final String PROMOTE_ICON = "PROMOTE_ICON";
    public static final String PROMOTE_LINK = "PROMOTE_LINK";
    public static final String PROMOTE_DISMISS_MS = "PROMOTE_DISMISS_MS";
    public static final String PROMOTE_DURATION = "PROMOTE_DURATION";
    public static final String PROMOTE_DATE = "PROMOTE_DATE";
    public static final String PROMOTE_END_TIME = "PROMOTE_END_TIME";
    public static final String PROMOTE_TEXT_COLOR = "PROMOTE_TEXT_COLOR";
    public static final String PROMOTE_BCK_COLOR = "PROMOTE_BCK_COLOR";
    public static final String PROMOTE_COUNTER = "PROMOTE_COUNTER";
    public static final String PROMOTE_COUNT = "PROMOTE_COUNT";
    public static final String PROMOTE_TTL = "PROMOTE_TTL";
    public static final String PROMOTE_TYPE = "PROMOTE_TYPE";
    public static final String PROMOTE_ID = "PROMOTE_ID";
    public static final String OFFER_TYPE = "OFFER_TYPE";
    public static final String OFFER_INITIAL = "OFFER_INITIAL";
    public static final String OFFER_ID = "OFFER_ID";
    public static final String OFFER_DISC = "OFFER_DISC";
    public static final String OFFER_DATE = "OFFER_DATE";
    public static final String OFFER_DISMISS_MS = "OFFER_DISMISS_MS";
    public static final String PROMO_TYPE = "PROMO_TYPE";
    public static final String PROMO_DURATION = "PROMO_DURATION";
    public static final String PROMO_ID = "PROMO_ID";
    public static final String PROMO_MSG = "PROMO_MSG";
    public static final String PROMO_COUNT = "PROMO_COUNT";
    public static final String PROMO_DATE = "PROMO_DATE";
    public static final String PROMO_DISMISS_MS = "PROMO_DISMISS_MS";
    public static final String PROMO_END_TIME = "PROMO_END_TIME";
    public static final String MY_APP_PROMO = "MY_APP_PROMO";
    public static final String OFFER_DURATION = "OFFER_DURATION";
    public static final String OFFER_END_TIME = "OFFER_END_TIME";
    public static final String ADS_OFF = "ADS_OFF";
    public static final String ADS_CHECK = "AdsCheck";
    public static final String ADS_DISMISS_MS = "ADS_DISMISS_MS";
    public static final String ADS_DIALOG_TIMER = "ADS_DIALOG_TIMER";
    // Processor constants
    public static final String SHOW = "Show";
    /**
     * String comparison is case-sensitive. Code that builds or matches this key must use the text
     * exactly as written, including the lower-case final letter.
     */
    public static final String GAME_SELECTED = "GAME_SELECTEd";
    public static final String GAME_SELECTED_PALAYED = "GAME_SELECTED_PALAYED";
    /**
     * Its text equals HISTORY_FILE. Both literals are interned to the same String object, so
     * equals and == both return true between them, and a check on the text alone cannot tell which
     * constant was meant.
     */
    public static final String HIST_PAGE = "History";
        public static final String ICON = "ICON";
        public static final String FULL_SCREEN = "FULL_SCREEN";
    public static final String FAVOR_PAGE = "Favorite";

    // Selection tab type
        public static final boolean FAVORITE = false;
        /**
         * Tab type is stored as a boolean, so there are exactly two cases: true selects history
         * and false (FAVORITE) selects favourites. A third tab type would not fit this
         * representation.
         */
        public static final boolean HISTORY = true;

    // XML constants
    public static final String XML_UPDATE_TIME = "XML_UPDATE_TIME";
    public static final String XML_UPDATE_FILE = "XML_UPDATE_FILE";

    // Preference Settings for Main Spinner
    public static final String PREFMAIN_FILE = "SpinnerPrefs";

    public static final String MAGIC_WAND = "MAGIC_WAND";
    public static final String MULTI_STATS = "MULTI_STATS";
    public static final String MULTI_STATS_GRAPH = "MULTI_STATS_GRAPH";
    public static final String RESULTS_GRAPH = "RESULTS_GRAPH";
    public static final String FAV_EXC = "FAV_EXC";
    public static final String EVER_MATCHED = "EVER_MATCHED";
    public static final String MAGIC_WAND_NUMBER = "MAGIC_WAND_NUMBER";
    public static final String INTRST = "Intrst";
    public static final String INV = "Inv";
    public static final String CLIPBOARD = "Clipboard";

    /**
     * EXRAG_MAX is an int, and the purchase and offer names below are plain String labels with no
     * tie to it. Their extra indentation means nothing to the compiler.
     */
    public static final int EXRAG_MAX = 12000; // Numaru de extrageri maxime
        public static final String PURCHASE = "PURCHASE"; // Cumparare aplicatie
        public static final String DAILY_OFFER = "DAILY_OFFER";
    public static final String DEL_FAVOR_NR = "DelFavNumber";
    public static final String DEL_EXCLUD_NR = "DelExcNumber";
    public static final String DELALL_FAVOR_NR = "DelAllFavNumber";
    public static final String DELALL_EXCLUD_NR = "DelAllExcNumber";
    public static final String ADD_FAVOR_NR = "AddFavNumber";
    public static final String ADD_EXCLUD_NR = "AddExcNumber";
    public static final String ADD_FAV_LIST = "AddFavList";
    public static final String DEL_DAY_FAV_LIST = "DelDayFavHist";
    public static final String DEL_ALL_HIST_LIST = "DelAllHistoryList";
    public static final String DEL_ALL_FAV_LIST = "DelAllFavoriteList";
    public static final String CONSUME = "CONSUME";

    public static final String FEATURE = "FEATURE";
    public static final String ALL_FEATURES = "ALL_FEATURES";

    public static final String ACTION_DRAWER = "ACTION_Notification";

    /**
     * This is a boxed Integer, not an int. It unboxes wherever an int is needed, and it is never
     * null because it is set here. Compare it by value with equals or intValue, since == on two
     * Integer objects that are not cached compares references.
     */
    public static final Integer LIST_SIZE = 10000;
    /**
     * The final field only fixes the reference; the list contents stay mutable. Copying
     * Arrays.asList into an ArrayList allows add and remove, and any change is seen by every class
     * that reads HIST_LONG. The entries are strings in ascending order, from "1" to "10".
     */
    public static final ArrayList<String> HIST_LONG = new ArrayList<String>(Arrays.asList("1",
            "2","3","5","10"));
    public static final String NOTIF = "NOTIF";
    public static final String NOTIF_CHECK = "NOTIF_CHECK";
    public static final String NOTIF_LAST = "NOTIF_LAST";
    public static final String PWR_BALL = "Power Ball";
    public static final String MEGA_MILLIONS = "Mega Millions";
    public static final String SELECT = "Select";
    public static final String ADS_ACL = "AdsAcl";
    public static final String BACK = "Back";
    public static final String CANCEL = "Cancel";
    public static final String BUY = "Buy";
    public static final String HELP = "Help";
    public static final String SENDER_ID = "sender_id";
    public static final String PARAMETERS = "parameters";
    /**
     * The multiplication is done in int: 86,400,000 * 7 = 604,800,000. That is below
     * Integer.MAX_VALUE, so it stays exact before being widened to long. A factor that pushed the
     * product past about 2.1 billion would wrap around unless one operand were made a long first.
     */
    public static final long A_WEEK_IN_MILISEC = 86400000 * 7;
    /**
     * This prefix and MARKET_OPEN_APP both end with an empty id parameter. A package name such as
     * MY_APP_CONV_NAME is concatenated directly after it, with no extra separator.
     */
    public static final String STORE_OPEN_APP = "https://play.google.com/store/apps/details?id=";
    public static final String MARKET_OPEN_APP = "market://details?id=";
    public static final String PREFERENCE_FILE = "Pref";
    public static final String ADD_GAME = "AddGame";
    /**
     * PRIMA is a short fixed prefix string. It is kept here as is, and its text is not interpreted
     * anywhere in this class.
     */
    public static final String PRIMA = "MIIBIjAN";
    public static final String SHARE = "Share";
    public static final String DRIVE_CHECK = "DRIVE_CHECK";
    /**
     * The Java literal is the two characters backslash and plus. As a regex passed to String.split
     * or replaceAll, it matches one literal '+', whereas an unescaped "+" alone would be an
     * invalid pattern.
     */
    public static final String PLUS = "\\+";
    public static final String OWNED = "OWNED";
    /**
     * The CFG_ names are lower-case field names, while most keys nearby are upper-case. Any lookup
     * with them must keep the case exactly as written.
     */
    public static final String CFG_SETTINGS = "settings";
    public static final String CFG_VERSION = "version";
    public static final String CFG_COUNTRIES = "countries";
    public static final String CFG_STRUCTURES = "structures";
    public static final String CFG_NEWS = "news";
    public static final String CFG_DELETED = "deleted";
    public static final String CFG_RESULTS = "results";
    public static final String TEST_ID = "TEST_ID";
    public static final String TESTS_SAVED = "TESTS_SAVED";
    public static final String DEL_ALL_TESTS = "DEL_ALL_TESTS";
    public static final String GAME_SETTINGS = "GAME_SETTINGS";
    public static final String GAME_SET_TO_EDIT = "GAME_SET_TO_EDIT";
    public static final String APP_SETTINGS = "APP_SETTINGS";
    public static final String JACKPOT = "JACKPOT";
    public static final String CONFIG = "CONFIG";
    public static final String DELETED = "DELETED";
    public static final String RECEIVE = "RECEIVE";
    public static final String CONFIG_TIME = "CONFIG_TIME";
    public static final String CONFIG_UPDATE = "CONFIG_UPDATE";
    public static final String CONFIG_KEY = "CONFIG_KEY";
    public static final String CONFIG_APP = "CONFIG_APP";
    /**
     * As with GAME_SELECTED, the text ends in a lower-case letter. It must be reproduced exactly
     * wherever it is matched.
     */
    public static final String GAME_UPDATED = "GAME_UPDATEd";
    public static final String UPDATE = "UPDATING";
    public static final String UPDATED = "UPDATED";
    public static final String UPDATE_DEL = "UPDATE_DEL";
    public static final String NEWS = "NEWS";
    public static final String NEWS_SAVED = "NEWS_SAVED";
    public static final String TIPS_MSG = "tips_msg";
    public static final int POINTS = 100;
    public static final String APP_SETTINGS_LAST_TIME = "APP_SETTINGS_LAST_TIME";
    public static final String GAME_SETTINGS_ID = "GAME_SETTINGS_ID";
    public static final String GAME_SETTINGS_LAST_TIME = "GAME_SETTINGS_LAST_TIME";
    public static final String REWARDS = "REWARDS";
    public static final String UPDATE_JACKPOT = "UPDATE_JACKPOT";
    public static final String UPDATE_PURCHASE = "UPDATE_PURCHASE";
    public static final String APP_CREATE_TIME = "APP_CREATE_TIME";
    public static final String PLAYED = "PLAYED";
    public static final String PLAYED_WINNER = "PLAYED_WINNER";
    public static final String PLAYED_SETTINGS_ID = "PLAYED_SETTINGS_ID";
    public static final String PLAYED_DATA = "PLAYED_DATA";
    /**
     * MAGIC_WAND_GIVE, FAV_EXC_GIVE and MULTI_STATS_GIVE are plain int counts paired with the
     * MAGIC_WAND, FAV_EXC and MULTI_STATS names above. Nothing in this class links each pair; the
     * only connection is the shared name.
     */
    public static final int MAGIC_WAND_GIVE = 20;
    public static final int FAV_EXC_GIVE = 3;
    public static final int MULTI_STATS_GIVE = 24;
    public static final String LIMBA = "LimbaSel";
    public static final String LIST_OF_GAMES = "LIST_OF_GAMES";
    public static final int DEFAULT_FAV_BUY = 7;
    public static final int DEFAULT_POSITION = 2;
    public static final String COUNT_AD_CLICK_KEY = "adClicks";

    /**
     * This is the key name only, the literal text "server_key". It does not hold the value that
     * key refers to.
     */
    public static final String SRV_KEY = "server_key";
}
