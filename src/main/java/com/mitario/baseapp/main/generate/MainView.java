/*
 * Runs the screen that generates lottery numbers for a chosen game, shows them as balls with five
 * statistics bars, and routes its toolbar icons to other page states of the hosting fragment. A
 * spinner choice loads the game's settings from the database, makes sure statistics rows exist,
 * and shows either the last saved drawing or a new one. Showing balls then posts a rebuild of the
 * statistics panel. selectedGameSettings, lottoDrawingGlobal, currentStatsSelected and maxStatsVal
 * are shared by every handler. Most icons show a help dialog on first use; for several, that
 * dialog's positive button, routed through positiveActionDialogClick, then performs the icon's
 * action.
 */
package com.mitario.baseapp.main.generate;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.mitario.baseapp.R;
import com.mitario.baseapp.adapters.BallsLayout;
import com.mitario.baseapp.adapters.GameSpinnerListAdapter;
import com.mitario.baseapp.adapters.SeekBarHeaders;
import com.mitario.baseapp.api.Ball;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GameStatsItem;
import com.mitario.baseapp.api.GamesPlayed;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.GetGamesResultsFromServers;
import com.mitario.baseapp.api.LottoDrawing;
import com.mitario.baseapp.api.MinMaxAvg;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.services.ResultsThreadUtil;
import com.mitario.baseapp.util.AdsUtil;
import com.mitario.baseapp.util.BallsDrawUtil;
import com.mitario.baseapp.util.BuyUtil;
import com.mitario.baseapp.util.DatePickerDialog;
import com.mitario.baseapp.util.DialogUtil;
import com.mitario.baseapp.util.FeaturesUtil;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.LotoUtil;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.Utilities;
import com.mitario.baseapp.util.UtilityFn;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Random;

/**
 * Generate and Preview Numbers
 */
public class MainView extends CustomWindow  implements DialogUtil.MyAlertDialogFragment.DialogUtilActivity {

    /**
     * Action ids for the purchase and reward dialogs, which DialogUtil reports back to
     * positiveActionDialogClick and negativeActionDialogClick. DIALOG_STATS_BUY and DIALOG_COUNTER
     * also serve, turned into strings, as preference keys in setSelectedToDbFromColumn.
     */
    public static final int DIALOG_FAV_EXCL_REWARDS = 4123477;
    public static final int DIALOG_MAGIC_WAND_REWARDS = 4223478;
    public static final int DIALOG_MAGIC_WAND_BUY = 4284479;
    public static final int DIALOG_STATS_BUY = 42237575;
    public static final int DIALOG_COUNTER = 4565862;
    /**
     * Prefix of the per-icon help flags: the key is HELP plus the tab id, so the refresh icon uses
     * "HELP1". A missing flag reads as true, meaning the help has not been shown yet.
     */
    private static final String HELP = "HELP";
    private static final int HELP_DIALOG = 2532400; // help dialog ids are the tab id plus this base
    /**
     * Passed to displayBalls to choose between an animated draw of new numbers and a plain redraw
     * of a saved drawing.
     */
    private static final boolean ANIMATE = true;
    public static final boolean DONT_ANIMATE = false;
    /**
     * Icon ids handled by setSelectView and positiveActionDialogClick. Each one is also the suffix
     * of its HELP preference key and is added to HELP_DIALOG to form its help dialog id, e.g.
     * GAME_REFRESH gives 1 + 2532400 = 2532401.
     */
    private static final int GAME_FAV = 0;
    private static final int GAME_REFRESH = 1;
    private static final int GAME_EXCL_FAV = 2;
    private static final int GAME_STATS = 3;
    private static final int GAME_BUY = 4;
    private static final int GAME_LIST = 5;
    private static final int GAME_MANUAL = 6;
    private static final int EDIT_MANUAL = 7;
    private static final int OFFICIAL_RESULTS = 8;
    private static final int GAME_HELP = 9;
    private static final int GAME_COMPARE = 10;
    private static final int MAGIC_WAND = 11;
    private static final int SHARE = 12;
    private static final int GAME_SETS = 13;

    private TextView textJackpot;
    /**
     * Row count of this game's statistics table, refreshed after selection, generation and the
     * stats icon; createMagic copies it into currentStatsSelected to use every row.
     */
    private int maxStatsVal;
    /**
     * Loaded rewarded ad, or null while none is ready; it is set in the load callback and cleared
     * when the ad is dismissed.
     */
    private RewardedAd rewardedAd;
    /**
     * Static, so it stays set across instances of this screen but resets with the process;
     * loadRewardAd treats a load as running only while both this flag and the persisted
     * START_LOAD_R_NEW_M flag are true.
     */
    private static boolean rewardLoadStartedInProcess;
    /**
     * Overlay brought to the front while balls are drawn or the magic wand runs;
     * configureForPageState hides it again.
     */
    private View blockAllTouches;
    private ViewGroup pageView;

    /**
     * Page states given by the fragment and handed back to configurePage to reach the game-set
     * editor, the statistics page and the purchase offers.
     */
    private Enum playedGameState;
    private Enum editState;
    private Enum gameStatsState;

    private BallsLayout ballContainer;
    private static int[] tabsIds = {
            R.id.imgGameStats,
            R.id.imgBuy,
            R.id.imgGameFavorite,
    };
    private static int[] seekBarIds = {
            R.id.seek_bar_sum,
            R.id.seek_bar_min,
            R.id.seek_bar_max,
            R.id.seek_bar_odds,
            R.id.seek_bar_even,
    };

    private int color1,color2;
    /**
     * Number of past rows the statistics bars are built from. It starts from the game's stored
     * stats size, falls back to maxStatsVal, and changes through the clickable count text in
     * updateView.
     */
    private int currentStatsSelected;
    private LinearLayout containerStats;
    /**
     * Drawing currently shown. It is replaced on generation, spinner change and magic wand, and
     * read by favorite, compare, edit, share and the played-game form.
     */
    private LottoDrawing lottoDrawingGlobal;
    /**
     * Spinner position last handled; onItemSelected compares the new position with it to decide
     * whether to reshow the stored drawing or generate a new one.
     */
    private int spinnerPosition;
    private GameSettings selectedGameSettings;
    private Spinner mSpinner;
    private Enum premiumBuyState;
    /**
     * Locale captured when the view is built and added to every icon click event.
     */
    private Locale locale = MainApplication.getAppContext().getResources().getConfiguration().locale;

    /**
     * Only keeps the four page states; views are bound later in configureForPageState.
     */
    public MainView(MyFragment fragment, Enum playedGameState, Enum editState, Enum gameStatsState, Enum premiumBuyState) {
        super(fragment, R.layout.activity_main, R.drawable.ic_launcher);
        this.playedGameState = playedGameState;
        this.editState = editState;
        this.gameStatsState = gameStatsState;
        this.premiumBuyState = premiumBuyState;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.generated_num);
    }

    @Override
    public void configureForPageState(ViewGroup container, LayoutInflater inflater, Resources resources) {
        // The container is kept as pageView because most handlers look up their views in it later.
        pageView = container;
        color1 = fragment.getResources().getColor(R.color.greenDark);
        color2 = fragment.getResources().getColor(R.color.greenDark2);
        containerStats = container.findViewById(R.id.statistics_of_game_container);
        mSpinner = container.findViewById(R.id.spinner1);
        ballContainer = container.findViewById(R.id.ballsContainer);
        blockAllTouches = container.findViewById(R.id.block_all_touches_layout);

        fragment.logMsg("onConfigureForPageState");
        // The preference holds a game id, not a position (onItemSelected writes getGameId()), so
        // it is mapped to a spinner index here. When nothing is saved, the id 2 is looked up.
        int gameId = fragment.getActivityOnScreen().getSharedPreferences("SpinnerPrefs", Context.MODE_PRIVATE).getInt("Position", 2);
        spinnerPosition = UtilityFn.getIdFromList(MainApplication.getUserGamesSets(), gameId);
        MainApplication.getAppContext().getSharedPreferences("Pref", Context.MODE_PRIVATE);
        // The adapter and listener are installed before setSelection, so the listener handles the
        // restored position; because spinnerPosition already equals it, the last saved drawing is
        // reshown instead of generating new numbers.
        setSpinner(mSpinner, MainApplication.getUserGamesSets());
        textJackpot = container.findViewById(R.id.jackpot);

        mSpinner.setSelection(spinnerPosition);

        ImageView img_add = container.findViewById(R.id.imgVadd);
        // The first tap only shows the game-set help and clears its flag; the positive button of
        // that help then opens the editor through positiveActionDialogClick. Later taps open the
        // editor directly.
        img_add.setOnClickListener(v -> {
            boolean showHelpDialog = true;

            if(PrefUtils.loadFromPrefsBoolean(HELP + GAME_SETS, showHelpDialog)) {
                PrefUtils.saveToPrefsBoolean(HELP + GAME_SETS, false);
                DialogUtil.showErrorDialog(fragment, GAME_SETS + HELP_DIALOG, getString(R.string.help_sets_ttl), getString(R.string.help_sets_icon) + "\n\n" + getString(R.string.long_press_help));
            } else {
                // Debug builds set the flag back to true, so help and action alternate on each
                // tap.
                if(MainApplication.isDebug()) {
                    PrefUtils.saveToPrefsBoolean(HELP + GAME_SETS, showHelpDialog);
                }

                if (MainApplication.getUserGamesSets().size() > 0) {
                    // The spinner index is clamped into the list before that set is handed to the
                    // editor under GAME_SET_TO_EDIT; e.g. with three sets an index of -1 or 5
                    // becomes 2.
                    int currentId = mSpinner.getSelectedItemPosition();
                    if (currentId >= MainApplication.getUserGamesSets().size() || currentId < 0) {
                        currentId = MainApplication.getUserGamesSets().size() - 1;
                    }
                    fragment.putState("GAME_SET_TO_EDIT", MainApplication.getUserGamesSets().get(currentId));
                    fragment.configurePage(editState, MyFragment.ShiftStyle.SHIFT_LEFT);
                } else {
                    Logs.logServer("gameSettings is empty");
                    fragment.configurePage(editState, MyFragment.ShiftStyle.SHIFT_LEFT);
                }
            }
        });

        // The overlay starts hidden each time the page is configured.
        if(blockAllTouches != null) blockAllTouches.setVisibility(View.GONE);
        if(MainApplication.isDebug()) {
            View btn = container.findViewById(R.id.imgBuy);
            btn.setOnLongClickListener( v -> {
                UtilityFn.logMsg("create crash.");
                String nullval = null;
                nullval.toCharArray(); //trigger crash
                return true;
            });
        }

        ImageView imgEdit = container.findViewById(R.id.img_edit);
        // Each icon goes through setClickListener, which hands its fixed tab id to setSelectView
        // and logs the click.
        imgEdit.setOnClickListener(setClickListener(EDIT_MANUAL));

        ImageView img_official = container.findViewById(R.id.img_official);
        img_official.setOnClickListener(setClickListener(OFFICIAL_RESULTS));

        ImageView img_hand = container.findViewById(R.id.imgGameManual);
        img_hand.setOnClickListener(setClickListener(GAME_MANUAL));

        ImageView img_list = container.findViewById(R.id.imgGameList);
        img_list.setOnClickListener(setClickListener(GAME_LIST));

        ImageView img_fav = container.findViewById(R.id.imgFav);
        img_fav.setOnClickListener(setClickListener(GAME_FAV));

        ImageView img_help = container.findViewById(R.id.imgInfo);
        img_help.setOnClickListener(setClickListener(GAME_HELP));

        ImageView imgRefresh = container.findViewById(R.id.imgRefresh);
        imgRefresh.setOnClickListener(setClickListener(GAME_REFRESH));

        ImageView imgBuy = container.findViewById(R.id.imgBuy);
        imgBuy.setOnClickListener(setClickListener(GAME_BUY));

        ImageView imgGameCompare = container.findViewById(R.id.imgGameCompare);
        imgGameCompare.setOnClickListener(setClickListener(GAME_COMPARE));

        //Tips
        img_add.setOnLongClickListener( v -> {
            DialogUtil.showErrorDialog(fragment, 6654767, getString(R.string.help_sets_ttl), getString(R.string.help_sets_icon));
            return true;
        });

        // Long presses show the icon's help text without touching its HELP flag, so they work as a
        // tip at any time.
        img_fav.setOnLongClickListener( v -> {
            DialogUtil.showErrorDialog(fragment, 6654766, getString(R.string.help_star_title), getString(R.string.help_star_icon));
            return true;
        });

        img_add.setOnLongClickListener( v -> {
            DialogUtil.showErrorDialog(fragment, 6654777, getString(R.string.help_sets_ttl), getString(R.string.help_sets_icon));
            return true;
        });

        img_official.setOnLongClickListener( v -> {
            DialogUtil.showErrorDialog(fragment, 6654765, getString(R.string.help_arrow_ttl), getString(R.string.help_arrow_icon));
            return true;
        });

        img_hand.setOnLongClickListener( v -> {
            DialogUtil.showErrorDialog(fragment, 6654760, getString(R.string.help_hand_ttl), getString(R.string.help_hand_icon));
            return true;
        });

        imgEdit.setOnLongClickListener( v -> {
            DialogUtil.showErrorDialog(fragment, 6654761, getString(R.string.help_pen_ttl), getString(R.string.help_pen_icon));
            return true;
        });

        imgGameCompare.setOnLongClickListener( v -> {
            DialogUtil.showErrorDialog(fragment, 6654762, getString(R.string.help_compare_ttl), getString(R.string.help_compare_icon));
            return true;
        });

        img_list.setOnLongClickListener( v -> {
            DialogUtil.showErrorDialog(fragment, 6654763, getString(R.string.help_dots_ttl), getString(R.string.help_dots_icon));
            return true;
        });

        imgRefresh.setOnLongClickListener( v -> {
            DialogUtil.showErrorDialog(fragment, 6654764, getString(R.string.refresh_title), getString(R.string.help_refresh_icon));
            return true;
        });

        imgBuy.setOnLongClickListener( v -> {
            DialogUtil.showErrorDialog(fragment, 6654767, getString(R.string.help_cart_ttl), getString(R.string.help_cart_icon));
            return true;
        });


        View video_container = pageView.findViewById(R.id.video_container);
        // The video entry shows only when isNetworkAvailable returns null or an empty string; any
        // other result hides it.
        video_container.setVisibility(!TextUtils.isEmpty(MainApplication.isNetworkAvailable()) ? View.GONE : View.VISIBLE);
        video_container.setOnClickListener( view -> FeaturesUtil.startVideo(GetGamesResultsFromServers.getAppSettings(), fragment.getActivityOnScreen()));

        // Starts a rewarded-ad load if the magic wand has run out; loadRewardAd checks the
        // conditions.
        loadRewardAd();
    }

    /**
     * Loads a rewarded ad for the magic wand only when the user has no unlimited or trial access,
     * no wand uses left, no ad already held and no load running. On dismissal it clears the ad and
     * calls itself again, which loads a new one only if those conditions still hold, so not after
     * a reward has raised the count above zero.
     */
    private void loadRewardAd() {
        // A flag left from an earlier process cannot belong to a running load, so it is ignored.
        boolean isStartLoad = PrefUtils.loadFromPrefsBoolean("START_LOAD_R_NEW_M", false)
                && rewardLoadStartedInProcess;
        Logs.logMsg("isStartLoad_M:" + isStartLoad);
        if(!BuyUtil.isMagicUnlimited() && !BuyUtil.isMagicFreeTry()  && !isStartLoad && BuyUtil.getMagicCurrentValue() < 1 && rewardedAd == null) {
            AdRequest adRequest = new AdRequest.Builder().build();

            // Both flags are set before the load starts, so a second call while it is pending sees
            // isStartLoad as true and returns.
            PrefUtils.saveToPrefsBoolean("START_LOAD_R_NEW_M", true);
            rewardLoadStartedInProcess = true;

            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when ad is shown.
                            Logs.logMsg("onAdShowedFullScreenContent. Send Analytics");
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when ad is dismissed.
                            // Don't forget to set the ad reference to null so you
                            // don't show the ad a second time.
                            Logs.logMsg("onAdDismissedFullScreenContent. Send Analytics");
                            rewardedAd = null;
                            // The dismissal time is stored under AdsClick, the same key
                            // showRewardAds writes when it shows the ad.
                            PrefUtils.saveToPrefsLong("AdsClick", System.currentTimeMillis());
                            loadRewardAd();
                        }
                    };

            RewardedAd.load(fragment.getContext(), fragment.getString(R.string.ad_reward_magic),
                    adRequest, new RewardedAdLoadCallback(){
                        @Override
                        public void onAdLoaded(RewardedAd ad) {
                            // The promotional banner is offered as soon as an ad arrives; the ad
                            // is then stored and the persisted loading flag cleared so a later
                            // call may load again.
                            setRewardsBannerMagic();
                            // rewarded ad finished loading.
                            rewardedAd = ad;
                            PrefUtils.saveToPrefsBoolean("START_LOAD_R_NEW_M", false);
                            rewardedAd.setFullScreenContentCallback(fullScreenContentCallback);
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            // Handle the error.
                            Logs.logE("Error loading rewards STATS GRAPH." + adError.getMessage());
                            Logs.pushClickedEvents("REWARDS", "Error", "NOT_LOADED_MAG", "NOT_LOAD_E:" + adError.getCode() + adError.getMessage());
                            // Clearing the persisted flag lets the next call retry; the static
                            // flag may stay true, which alone does not block a load.
                            PrefUtils.saveToPrefsBoolean("START_LOAD_R_NEW_M", false);
                            super.onAdFailedToLoad(adError);
                        }
                    }
            );
        }
    }

    /**
     * Builds the listener for one toolbar icon: it routes the fixed tab id to setSelectView and
     * logs the click with the locale and device id.
     */
    private View.OnClickListener setClickListener(final int tabSelected) {
        View.OnClickListener clkLst = view -> {
            setSelectView(tabSelected);
            Logs.pushClickedEvents("MAIN_V", "Click", "Main_tab_" + tabSelected, locale.toString() + "_" + MainApplication.getDeviceIdStr());
        };

        return clkLst;
    }

    /**
     * Dispatches one icon action. Navigation icons (manual pick, help, edit, compare, list,
     * official results) put what the target page needs into fragment state and switch page,
     * usually after a first-time help. A missing drawing is then filled from the newest history
     * row, and the panel icons act in place: stats rebuilds the bars, favorite toggles, buy shows
     * the played-game form, refresh generates numbers. Without selected settings it only refreshes
     * the fragment's state.
     */
    private void setSelectView(int forceSelectTab) {
        Resources res = fragment.getActivityOnScreen().getResources();
        if(selectedGameSettings == null) {
            fragment.refreshCurrentState();
            return;
        }

        Drawable draw2 = res.getDrawable(R.color.edit_text_background);
        Drawable draw3 = res.getDrawable(R.color.background);

        View tab4 = pageView.findViewById(R.id.imgGameFavorite);
        View tab2 = pageView.findViewById(R.id.imgGameStats);

        // Both panel tab backgrounds are reset, except for refresh and favorite, which keep the
        // current highlight; the stats branch highlights its own tab again below.
        if(forceSelectTab != GAME_REFRESH && forceSelectTab != GAME_FAV) {
            if (tab4 != null) tab4.setBackground(draw2);
            if (tab2 != null) tab2.setBackground(draw2);
        }

        // Read once for whichever icon was tapped; each branch that gates on it clears it on first
        // use, so that help appears only once.
        boolean showHelpDialog = PrefUtils.loadFromPrefsBoolean(HELP + forceSelectTab, true);
        if(forceSelectTab == GAME_MANUAL) {
            if(showHelpDialog) {
                PrefUtils.saveToPrefsBoolean(HELP + forceSelectTab, false);
                // The help dialog id is the tab id plus HELP_DIALOG, so its positive button
                // reaches the matching branch of positiveActionDialogClick, which then opens the
                // picker.
                DialogUtil.showErrorDialog(fragment, forceSelectTab + HELP_DIALOG, getString(R.string.help_hand_ttl), getString(R.string.help_hand_icon) + "\n\n" + getString(R.string.long_press_help));
            } else {
                fragment.putState("GAME_SELECTEd", selectedGameSettings);
                fragment.configurePage(HomeFragment.PageState.BALL_PICKER, MyFragment.ShiftStyle.SHIFT_LEFT);
            }
        }else if(forceSelectTab == GAME_HELP) {
            fragment.configurePage(HomeFragment.PageState.HELP_ICONS, MyFragment.ShiftStyle.SHIFT_LEFT);
        } else if(forceSelectTab == EDIT_MANUAL) {
            if(showHelpDialog) {
                PrefUtils.saveToPrefsBoolean(HELP + forceSelectTab, false);
                DialogUtil.showErrorDialog(fragment, forceSelectTab + HELP_DIALOG, getString(R.string.help_hand_ttl), getString(R.string.help_hand_icon) + "\n\n" + getString(R.string.long_press_help));
            } else {
                // Turns the current drawing into the picker's preselected balls and opens the
                // picker.
                editBalls();
            }

        } else if(forceSelectTab == GAME_COMPARE) {
            if(showHelpDialog) {
                PrefUtils.saveToPrefsBoolean(HELP + forceSelectTab, false);
                DialogUtil.showErrorDialog(fragment, forceSelectTab + HELP_DIALOG, getString(R.string.help_compare_ttl), getString(R.string.help_compare_icon) + "\n\n" + getString(R.string.long_press_help));
            } else {
                // Compare opens only when a drawing with balls exists; otherwise the tap does
                // nothing.
                if(lottoDrawingGlobal != null && lottoDrawingGlobal.getBalls() != null) {
                    fragment.putState("GAME_SELECTEd", selectedGameSettings);
                    fragment.putState("GENERAT", new GamesResultsNY(lottoDrawingGlobal));
                    fragment.configurePage(HomeFragment.PageState.COMPARE_PAST, MyFragment.ShiftStyle.SHIFT_LEFT);
                }
            }
        }

        if(forceSelectTab == GAME_LIST) {
            if(showHelpDialog) {
                PrefUtils.saveToPrefsBoolean(HELP + forceSelectTab, false);
                DialogUtil.showErrorDialog(fragment, forceSelectTab + HELP_DIALOG, getString(R.string.help_hand_ttl), getString(R.string.help_hand_icon) + "\n\n" + getString(R.string.long_press_help));
            } else {
                fragment.putState("GAME_SELECTEd", selectedGameSettings);
                fragment.configurePage(HomeFragment.PageState.BALL_LIST, MyFragment.ShiftStyle.SHIFT_LEFT);
            }
        }

        // When no drawing is held yet, the newest history row for this game (one row, up to now)
        // becomes the current drawing, so the panel actions below have something to work on.
        if(lottoDrawingGlobal == null) {
            if(selectedGameSettings != null) {
                ArrayList<GamesResultsNY> games = DbOpenHelper.getGamesHistoryFromDB(selectedGameSettings.getGameId(), System.currentTimeMillis(), 1, false);
                if(games != null && games.size() > 0) {
                    lottoDrawingGlobal = new LottoDrawing(games.get(0));
                }
            }
        }

        View optionContainer = pageView.findViewById(R.id.optionContainer);
        View container = pageView.findViewById(R.id.statistics_of_game_container);

        if(forceSelectTab == GAME_STATS) {
            View tab = pageView.findViewById(R.id.imgGameStats);
            if (tab != null) tab.setBackground(draw3);

            // Recounted here because generation and the magic wand may have added rows since the
            // last count.
            maxStatsVal = DbOpenHelper.getCountRow(selectedGameSettings.getDbTableNameStats(), " WHERE (settings_id == " + selectedGameSettings.getGameId() + ")");

            // The stats view replaces the options form: the stats container is shown, the options
            // container hidden, and the bars rebuilt for the current count.
            if(container != null) container.setVisibility(View.VISIBLE);
            if(optionContainer != null) optionContainer.setVisibility(View.GONE);

            updateView(containerStats, lottoDrawingGlobal, currentStatsSelected);
        } else if(forceSelectTab == OFFICIAL_RESULTS) {
            if(showHelpDialog) {
                PrefUtils.saveToPrefsBoolean(HELP + forceSelectTab, false);
                DialogUtil.showErrorDialog(fragment, forceSelectTab + HELP_DIALOG, getString(R.string.help_arrow_ttl), getString(R.string.help_arrow_icon) + "\n\n" + getString(R.string.long_press_help));
            } else {
                fragment.putState("GAME_SETTINGS", selectedGameSettings);
                fragment.configurePage(HomeFragment.PageState.OFFICIAL_RESULTS, MyFragment.ShiftStyle.SHIFT_LEFT);
            }
        } else if(forceSelectTab == GAME_FAV) {
            // Favorite shows its help on first use but, unlike the navigation icons, still carries
            // out the toggle in the same tap.
            if(showHelpDialog) {
                PrefUtils.saveToPrefsBoolean(HELP + forceSelectTab, false);
                DialogUtil.showErrorDialog(fragment, forceSelectTab + HELP_DIALOG, getString(R.string.help_star_title), getString(R.string.help_star_icon) + "\n\n" + getString(R.string.long_press_help));
            }

            if(lottoDrawingGlobal != null) {
                try {
                    final ClipboardManager clipboard = (ClipboardManager)MainApplication.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    // The balls are copied to the clipboard as comma-separated text. The toast
                    // text is chosen from the state before the toggle below; any failure here is
                    // only printed and the toggle still runs.
                    ClipData clip = ClipData.newPlainText("lotto_numbers", lottoDrawingGlobal.getBallsAllComma());
                    clipboard.setPrimaryClip(clip);

                    Toast.makeText(MainApplication.getAppContext(), lottoDrawingGlobal.isFavorite() ? getString(R.string.balls_not_fav) : getString(R.string.balls_fav), Toast.LENGTH_SHORT).show();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                ImageView img_fav = pageView.findViewById(R.id.imgFav);
                // The database row is updated through saveToFav, then the icon and the in-memory
                // flag are flipped to match.
                if(!lottoDrawingGlobal.isFavorite()) {
                    if (img_fav != null) img_fav.setImageResource(R.drawable.ic_favorite_selected);

                    saveToFav(lottoDrawingGlobal, true);
                    lottoDrawingGlobal.setIsFavorite(true);
                } else {
                    saveToFav(lottoDrawingGlobal, false);
                    if (img_fav != null) img_fav.setImageResource(R.drawable.ic_fav_enabled);
                    lottoDrawingGlobal.setIsFavorite(false);
                }
            }

        } else if(forceSelectTab == GAME_BUY) {
            // The buy help also does not stop the action.
            if(showHelpDialog) {
                PrefUtils.saveToPrefsBoolean(HELP + forceSelectTab, false);
                DialogUtil.showErrorDialog(fragment, forceSelectTab + HELP_DIALOG, getString(R.string.help_cart_ttl), getString(R.string.help_cart_icon)  + "\n\n" + getString(R.string.long_press_help));
            }

            if(container != null) container.setVisibility(View.VISIBLE);
            if(optionContainer != null) optionContainer.setVisibility(View.GONE);

            // Without a drawing there is nothing to record as played, so the fragment state is
            // refreshed instead.
            if(lottoDrawingGlobal == null) {
                fragment.refreshCurrentState();
                return;
            }
            showPlayedGameOptions(pageView, lottoDrawingGlobal);
        }  else if(forceSelectTab == GAME_REFRESH) { //create numbers
            if(showHelpDialog) {
                PrefUtils.saveToPrefsBoolean(HELP + forceSelectTab, false);
                DialogUtil.showErrorDialog(fragment, forceSelectTab + HELP_DIALOG, getString(R.string.refresh_title), getString(R.string.help_refresh_icon) + "\n\n" + getString(R.string.long_press_help));
            } else {
                // A new drawing is generated and stored in history; the animated display then
                // posts a return to the stats view, and the stats row count is refreshed.
                lottoDrawingGlobal = getNumbers(selectedGameSettings);
                displayBalls(lottoDrawingGlobal, ANIMATE);
                maxStatsVal = DbOpenHelper.getCountRow(selectedGameSettings.getDbTableNameStats(), " WHERE (settings_id == " + selectedGameSettings.getGameId() + ")");
            }
        }
    }

    /**
     * Prepares the ball picker to edit the current drawing. It parses main and bonus balls into
     * plain number lists and into Ball objects whose second argument serves as an id, and stores
     * the four lists plus SAVE_GAME under fragment keys. For games whose highest ball is below 10
     * the id mixes value and position, so repeated numbers get distinct ids; e.g. balls 3,3,5 give
     * 3*3+0=9, 3*3+1=10 and 3*5+2=17.
     */
    private void editBalls() {
        fragment.putState("GAME_SELECTEd", selectedGameSettings);
        fragment.putState("SAVE_GAME", true);

        ArrayList<String> balls = UtilityFn.createArray(lottoDrawingGlobal.getBalls());
        ArrayList<String> bonus = UtilityFn.createArray(lottoDrawingGlobal.getBonusBall());

        ArrayList<Integer> list_balls = new ArrayList<>();
        ArrayList<Ball> sel_balls = new ArrayList<>();
        ArrayList<Integer> list_bonus = new ArrayList<>();
        ArrayList<Ball> sel_bonus = new ArrayList<>();

        int index = 0;
        for (String ball : balls) {
            int nr = UtilityFn.getStringAsInt(ball);
            list_balls.add(nr);

            if(selectedGameSettings.getMaxBallInt() < 10) {
                Ball ball1 = new Ball(ball, balls.size() * nr + index, index);//make sure it doesn't repeat self ids
                Logs.logE("add ball to Edit:" + ball1);
                sel_balls.add(ball1);
                index++;
            } else {
                // For larger ranges the id is the offset from the lowest ball, e.g. lowest 1 and
                // ball 12 give 11, and the third argument is 0.
                sel_balls.add(new Ball(ball, nr - selectedGameSettings.getMinBallInt(), 0));
            }
        }

        index = 0;
        for (String nr_str : bonus) {
            int nr = UtilityFn.getStringAsInt(nr_str);
            list_bonus.add(nr);
            if(selectedGameSettings.getBonusMaxNumberInt() < 10) {
                // In small bonus ranges the id depends only on the count, the bonus minimum and
                // the position, not on the value; e.g. one bonus ball with minimum 1 gets 1*1+0 =
                // 1.
                Ball ball1 = new Ball(nr_str, bonus.size() * selectedGameSettings.getBonusMinNumberInt() + index, index);//make sure it doesn't repeat self ids
                Logs.logE("add BONUS ball to Edit:" + ball1);
                sel_bonus.add(ball1);
                index++;
            } else {
                // nr was already added to list_bonus, so the list keeps the value while the Ball
                // gets value minus one, e.g. bonus 7 gives 6.
                sel_bonus.add(new Ball(nr_str, --nr, 0));
            }
        }

        fragment.putState("LIST_OF_BALLS", list_balls);
        fragment.putState("SELECTED_BALLS", sel_balls);

        fragment.putState("LIST_OF_BONUS", list_bonus);
        fragment.putState("SELECTED_BONUS", sel_bonus);

        fragment.configurePage(HomeFragment.PageState.BALL_PICKER, MyFragment.ShiftStyle.SHIFT_LEFT);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.activity_main, menu);
    }

    /**
     * Reacts to a spinner choice: loads the chosen game, makes sure statistics rows exist, sets
     * the jackpot text and the official-results icon, picks the drawing to show, rebuilds the
     * statistics and remembers the game id.
     */
    public class myOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        Activity mLocalContext;
        ArrayAdapter<GameSettings> mLocalAdapter;

        public myOnItemSelectedListener(Activity context, ArrayAdapter<GameSettings> aa) {
            this.mLocalContext = context;
            this.mLocalAdapter = aa;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The adapter item only supplies the id; settings are reloaded from the database so
            // the stored stats size and filter flags are current.
            GameSettings settings = (GameSettings) parent.getItemAtPosition(position);
            selectedGameSettings = DbOpenHelper.getGameSettingsFromDB(settings.getGameId());
            Logs.pushClickedEvents("MAIN_V", "Select", "GameChangeMain", selectedGameSettings.getKeyEvent());
            maxStatsVal = DbOpenHelper.getCountRow(selectedGameSettings.getDbTableNameStats(), " WHERE (settings_id== " + selectedGameSettings.getGameId() + ")");
            // The game's saved stats size wins; 0 or less falls back to all rows, e.g. size 0 with
            // 1200 rows gives 1200.
            currentStatsSelected = selectedGameSettings.getStats_size();
            if (currentStatsSelected < 1) currentStatsSelected = maxStatsVal;
            ImageView img = pageView.findViewById(R.id.img_official);
            if (selectedGameSettings != null && selectedGameSettings.getExtraData() != null && selectedGameSettings.isOfficialGame()) {
                img.setVisibility(View.VISIBLE);
            } else {
                img.setVisibility(View.GONE);
            }

            // A count still below 1 means the statistics table holds no rows for this game.
            if (currentStatsSelected < 1) {
                // Official games with a web address fetch results, then use the officialResults
                // row count as the stats size and rebuild the bars. Every other game, official
                // without a web address or unofficial, gets 1000 generated drawings to build
                // statistics from.
                if(selectedGameSettings.isOfficialGame() && selectedGameSettings.hasWebAddress()) {
                    long timeLastTry = PrefUtils.loadFromPrefsLong("time" + selectedGameSettings.getExtraData(), 0L);

                    // With no stored try time the default 0 passes the check, so the first
                    // selection always updates.
                    if(System.currentTimeMillis() - timeLastTry > 3600000) { //update only if more than one hour since last refresh
                        ResultsThreadUtil.updateGame(selectedGameSettings, false, result -> {
                            if(selectedGameSettings != null) {
                                currentStatsSelected = DbOpenHelper.getCountRow("officialResults", " WHERE (settings_id = " + selectedGameSettings.getGameId() + ")");
                                updateView(containerStats, lottoDrawingGlobal, currentStatsSelected);
                            } else {
                                Logs.logE("selectedGameSettings is null");
                            }
                        });
                    }
                } else {
                    LotoUtil.generateGamesForStats(selectedGameSettings, 1000);
                    maxStatsVal = DbOpenHelper.getCountRow("appDrawings", " WHERE (settings_id = " + selectedGameSettings.getGameId() + ")");
                    currentStatsSelected = maxStatsVal;

                    // A drawing is generated here so one exists for the stats; the spinner branch
                    // further down may still replace it.
                    if(lottoDrawingGlobal == null) {
                        lottoDrawingGlobal = getNumbers(selectedGameSettings);
                    }
                }
            }

            // The jackpot text shows only for official games with a jackpot, formatted into
            // jackpot_is; otherwise it is hidden. Both branches only log the time since the
            // jackpot date.
            if (selectedGameSettings.isOfficialGame() && selectedGameSettings.hasJackpot()) {
                textJackpot.setVisibility(View.VISIBLE);
                String jackpot = String.format(textJackpot.getResources().getString(R.string.jackpot_is), selectedGameSettings.getJackPot());
                textJackpot.setText(jackpot);
                Logs.logMsg("jackpot time left in sec:" + (System.currentTimeMillis() - selectedGameSettings.getJackPotDateLong()) / 1000);
            } else {
                textJackpot.setVisibility(View.GONE);
                long lastJackPotDate = selectedGameSettings.getJackPotDateLong() != null ? selectedGameSettings.getJackPotDateLong() : 0;
                Logs.logMsg("jackpot time passed with sec:" + (System.currentTimeMillis() - lastJackPotDate) / 1000);
            }

            // Unofficial games whose statistics table still has no rows get 1000 generated
            // drawings, and the stats size becomes the new row count.
            if (!selectedGameSettings.isOfficialGame() && maxStatsVal < 1) {
                LotoUtil.generateGamesForStats(selectedGameSettings, 1000);
                maxStatsVal = DbOpenHelper.getCountRow(selectedGameSettings.getDbTableNameStats(), " WHERE (settings_id== " + selectedGameSettings.getGameId() + ")");
                currentStatsSelected = maxStatsVal;
            }

            // The same position as the one already handled, which is the case for the restored
            // selection from configureForPageState, reshows the newest stored drawing without
            // animation and with its favorite state. A new position, or a game with no history,
            // generates and animates new numbers.
            if (spinnerPosition == position) {
                ArrayList<GamesResultsNY> gamesResults = DbOpenHelper.getGamesHistoryFromDB(selectedGameSettings.getGameId(), System.currentTimeMillis(), 1, false);
                if(gamesResults != null && gamesResults.size() > 0) {
                    lottoDrawingGlobal = new LottoDrawing(gamesResults.get(0));

                    if(lottoDrawingGlobal.isFavorite()) {
                        ((ImageView) pageView.findViewById(R.id.imgFav)).setImageResource(R.drawable.ic_favorite_selected);
                    } else {
                        ((ImageView) pageView.findViewById(R.id.imgFav)).setImageResource(R.drawable.ic_fav_enabled);
                    }
                    displayBalls(lottoDrawingGlobal, DONT_ANIMATE);
                } else {
                    lottoDrawingGlobal = getNumbers(selectedGameSettings);
                    displayBalls(lottoDrawingGlobal, ANIMATE);
                }
            } else {
                lottoDrawingGlobal = getNumbers(selectedGameSettings);
                displayBalls(lottoDrawingGlobal, ANIMATE);
            }

            // Updated only after the comparison above, so the next call compares with this choice.
            spinnerPosition = position;

            updateView(containerStats, lottoDrawingGlobal, currentStatsSelected);

            // The game id, not the position, is saved; configureForPageState maps it back to a
            // position.
            SharedPreferences preferences = UtilityFn.getFilePreferences("SpinnerPrefs");
            SharedPreferences.Editor prefsEditor = preferences.edit();
            prefsEditor.putInt("Position", selectedGameSettings.getGameId());
            prefsEditor.apply();

            // An interstitial is requested with tag Main on every selection, including the
            // restored one.
            AdsUtil.showInterstitial(fragment.getActivityOnScreen(), "Main");
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }

    }

    /**
     * Positive buttons of this screen's dialogs. A help id (tab id + HELP_DIALOG) runs the action
     * the first tap skipped; e.g. 2532406 opens the ball picker. The purchase ids open the offers
     * page when an offer exists or start a direct purchase, and the reward id shows a loaded ad or
     * starts loading one. Ids not listed here do nothing.
     */
    @Override
    public void positiveActionDialogClick(int actionId, String... params) {
        if(actionId == GAME_MANUAL + HELP_DIALOG) {
            fragment.putState("GAME_SELECTEd", selectedGameSettings);
            // Unlike the picker opened from setSelectView, this one is also given SAVE_GAME true.
            fragment.putState("SAVE_GAME", true);
            fragment.configurePage(HomeFragment.PageState.BALL_PICKER, MyFragment.ShiftStyle.SHIFT_LEFT);
        } else if(actionId == GAME_STATS +HELP_DIALOG) {
            // Both the click and the long press on a stats button use this id; only the click puts
            // the column, game and limit keys before showing the help.
            fragment.configurePage(gameStatsState, MyFragment.ShiftStyle.SHIFT_LEFT);
        } else if(actionId == GAME_REFRESH +HELP_DIALOG) {
            //refresh icon
            lottoDrawingGlobal =  getNumbers(selectedGameSettings);
            displayBalls(lottoDrawingGlobal, ANIMATE);
            maxStatsVal = DbOpenHelper.getCountRow(selectedGameSettings.getDbTableNameStats(),
                        " WHERE (settings_id == " +
                        selectedGameSettings.getGameId() + ")");
            } else if(actionId == GAME_SETS +HELP_DIALOG) {
            // Same set choice as the add icon: the spinner index is clamped into the list.
            if (MainApplication.getUserGamesSets().size() > 0) {
                int currentId = mSpinner.getSelectedItemPosition();
                if (currentId >= MainApplication.getUserGamesSets().size() || currentId < 0) {
                    currentId = MainApplication.getUserGamesSets().size() - 1;
                }
                fragment.putState("GAME_SET_TO_EDIT", MainApplication.getUserGamesSets().get(currentId));
                fragment.configurePage(editState, MyFragment.ShiftStyle.SHIFT_LEFT);
            } else {
                Logs.logServer("gameSettings is empty");
                fragment.configurePage(editState, MyFragment.ShiftStyle.SHIFT_LEFT);
            }
        } else if(actionId == MAGIC_WAND +HELP_DIALOG) {
            // The magic-wand help from the menu continues into the wand itself.
            magicWand();
        } else if(actionId == OFFICIAL_RESULTS +HELP_DIALOG) {
            fragment.putState("GAME_SETTINGS", selectedGameSettings);
            fragment.configurePage(HomeFragment.PageState.OFFICIAL_RESULTS, MyFragment.ShiftStyle.SHIFT_LEFT);
        } else if(actionId == GAME_COMPARE +HELP_DIALOG) {
            if (lottoDrawingGlobal != null && lottoDrawingGlobal.getBalls() != null) {
                fragment.putState("GAME_SELECTEd", selectedGameSettings);
                fragment.putState("GENERAT", new GamesResultsNY(lottoDrawingGlobal));
                fragment.configurePage(HomeFragment.PageState.COMPARE_PAST, MyFragment.ShiftStyle.SHIFT_LEFT);
            }
        } else if(actionId == EDIT_MANUAL +HELP_DIALOG) {
            editBalls();
        } else if(actionId == GAME_LIST +HELP_DIALOG) {
            fragment.putState("GAME_SELECTEd", selectedGameSettings);
            fragment.configurePage(HomeFragment.PageState.BALL_LIST, MyFragment.ShiftStyle.SHIFT_LEFT);

        } else if(actionId ==  DIALOG_MAGIC_WAND_BUY) {
            // With an offer available the user goes to the premium page; otherwise the
            // unlimited-wand SKU is bought directly and a MAGIC_WAND deal is recorded.
            if(FeaturesUtil.isAnyOfferAvailable()) {
                fragment.configurePage(premiumBuyState, MyFragment.ShiftStyle.SHIFT_FROM_BOTTOM);
                Logs.pushClickedEvents("MAIN_V", "FEATURE", "Click_DLG_DIALOG", "POS_DLG_MAGIC_WAND_BUY");
            } else {
                BuyUtil.buyItem(fragment.getActivityOnScreen(),
                        getString(R.string.sku_magic_unl));
                BuyUtil.createDeal("MAGIC_WAND");
            }
        } else if(actionId ==  DIALOG_MAGIC_WAND_REWARDS) {
            BuyUtil.createDeal("MAGIC_WAND");
            // A ready ad is shown; if none is loaded yet, a load starts and the user has to ask
            // again.
            if(rewardedAd != null) {
                Logs.pushClickedEvents("REWARD_MGC", "FEATURE", "Click_DLG_DIALOG", "POS_DLG_MAGIC_WAND_REWARDS");
                showRewardAds();
            } else {
                Logs.pushClickedEvents("REWARD_MGC", "FEATURE", "NOT_LOADED_MGC", "MGC_NOT_LODD");
                loadRewardAd();
            }
        } else if(actionId ==  DIALOG_STATS_BUY) {
            if(FeaturesUtil.isAnyOfferAvailable()) {
                // The stats SKU is put under this key before the premium page opens.
                fragment.putState("dkfj_sdfh_dfghsk", getString(R.string.sku_stats_unl));

                Logs.pushClickedEvents("MAIN_V", "FEATURE", "Click_DIALOG", "POS_DIALOG_STATS_BUY");
                fragment.configurePage(premiumBuyState, MyFragment.ShiftStyle.SHIFT_FROM_BOTTOM);
            } else {
                BuyUtil.buyItem(fragment.getActivityOnScreen(), getString(R.string.sku_stats_unl));
                BuyUtil.createDeal("MULTI_STATS");
            }
        }
    }

    /**
     * Negative buttons. For the wand purchase dialog it loads an ad and offers the reward dialog,
     * under the same network check used when that dialog was built; for the reward,
     * favorite-exclusion and stats dialogs it records a deal and logs the cancel.
     */
    @Override
    public void negativeActionDialogClick(int actionId, String... params) {
        if(actionId == DIALOG_MAGIC_WAND_BUY) {
            // Only when isNetworkAvailable returns null or empty, which is also when magicWand
            // builds the buy dialog with a free-reward button.
            if(TextUtils.isEmpty(MainApplication.isNetworkAvailable())) {
                loadRewardAd();
                DialogUtil.showDialog(fragment, DIALOG_MAGIC_WAND_REWARDS, getString(R.string.free_reward),
                        getString(R.string.free_reward_msg_wand), R.string.reward_watch, R.string.cancel);
                Logs.pushClickedEvents("MAIN_V", "REWARDS", "MAGIC_WAND_DIALOG", "NG_DIALOG_MAGIC_WAND");
            }
        } else  if(actionId == DIALOG_MAGIC_WAND_REWARDS) {
            BuyUtil.createDeal("MAGIC_WAND");
            Logs.pushClickedEvents("MAIN_V", "FEATURE", "Cancel_DIALOG", "NG_DIALOG_MAGIC_WAND_REWARDS");
        } else  if(actionId == DIALOG_FAV_EXCL_REWARDS) {
            BuyUtil.createDeal("FAV_EXC");
            Logs.pushClickedEvents("MAIN_V", "FEATURE", "Cancel_DIALOG", "NG_DIALOG_FAV_EXCL_REWARDS");
        } else  if(actionId == DIALOG_STATS_BUY) {
            BuyUtil.createDeal("MULTI_STATS");
            Logs.pushClickedEvents("MAIN_V", "FEATURE", "Cancel_DIALOG", "NG_DIALOG_STATS_BUY");
        }
    }

    /**
     * Runs the wand in one of three modes: free trial, unlimited purchase, or counted uses. The
     * trial shows its remaining time; e.g. 150 minutes left shows 2 hours by integer division, 45
     * shows 45 minutes. Counted use spends one use per call; at zero it preloads a reward ad and
     * offers promotional features or a buy dialog instead of running.
     */
    private void magicWand() {
        if(BuyUtil.isMagicFreeTry()) {
            createMagic();

            try {
                Logs.pushClickedEvents("MAIN_V", "PROMO", "MAGIC_WAND", selectedGameSettings.getKeyEvent() + "_" + (lottoDrawingGlobal == null ? "null" : lottoDrawingGlobal.getBallsAll()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            Long timeLeft = PrefUtils.loadFromPrefsLong("PROMO_END_TIME", 0L);
            // Whole minutes left; a missing end time (0) gives a negative value and the expired
            // branch.
            Long leftMin = (timeLeft - System.currentTimeMillis()) / 60000L;

            if(leftMin > 0) {
                String hour_str = getString(R.string.hour);
                String minutes_str = getString(R.string.minute);

                String timeStr = (leftMin > 60) ? leftMin/60 + " " + hour_str : leftMin + " " + minutes_str;

                Toast.makeText(MainApplication.getAppContext(), String.format(getString(R.string.promo_duration_msg),timeStr,  FeaturesUtil.getOfferName(fragment.getResources(), "MAGIC_WAND")), Toast.LENGTH_SHORT).show();
            } else {
                Logs.logE("Magic wand promo expired");
            }
        } else if(BuyUtil.isMagicUnlimited()) {
            createMagic();
            try {
                Logs.pushClickedEvents("MAIN_V", "Click", "magic:" + "unlimited", selectedGameSettings.getKeyEvent() + "_" + lottoDrawingGlobal.getBallsAll());
            } catch (Exception e) {
                e.printStackTrace();
            }
            Toast.makeText(MainApplication.getAppContext(), String.format(getString(R.string.magic_wand_toast_msg), getString(R.string.unlimited)), Toast.LENGTH_SHORT).show();
        } else { //not bought
            int magicNr = BuyUtil.getMagicCurrentValue();
            if(magicNr < 1) {
                loadRewardAd();

                //Give to promo users first.
                boolean started = fragment.showDialogGiveFeatures("MAGIC_WAND", 20);
                // The promotional feature dialog comes first; only when it does not open is the
                // purchase dialog shown, with a free-reward button when the network check gives
                // null or empty.
                if(started) {
                    Logs.logMsg("show dialog free feature");
                } else {
                    if(TextUtils.isEmpty(MainApplication.isNetworkAvailable())) {
                        Logs.pushClickedEvents("MAIN_V", "FEATURE", "Show_DIALOG", "magic:" + magicNr);
                        DialogUtil.showDialog(fragment, DIALOG_MAGIC_WAND_BUY, getString(R.string.premium_feature), getString(R.string.magic_wand_dialog_msg) + "\n" + getString(R.string.you_can_buy_later), R.string.buy, R.string.free_reward, R.string.cancel);
                    } else {
                        DialogUtil.showDialog(fragment, DIALOG_MAGIC_WAND_BUY, getString(R.string.premium_feature), getString(R.string.magic_wand_dialog_msg) + "\n" + getString(R.string.you_can_buy_later), R.string.buy, R.string.cancel);
                    }
                }
            } else {
                // With uses left the wand runs and the count is lowered and saved, e.g. 1 becomes
                // 0, which also starts preloading a reward ad for next time; the toast shows the
                // remaining count.
                createMagic();

                magicNr--;
                if(magicNr < 1) loadRewardAd();

                BuyUtil.saveMagicUse(magicNr);
                Toast.makeText(MainApplication.getAppContext(), String.format(getString(R.string.magic_wand_toast_msg),String.valueOf(magicNr)), Toast.LENGTH_SHORT).show(); }

            // Logged after either counted branch; a missing drawing or settings only prints the
            // exception.
            try {
                Logs.pushClickedEvents("MAIN_V", "Click", "magic:" + magicNr, selectedGameSettings.getKeyEvent() + "_" + lottoDrawingGlobal.getBallsAll());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Menu handler: generate_id runs the magic wand and share_id sends the current drawing as
     * text, each behind its own one-time help. Debug builds reset the help flag so help and action
     * alternate. Other items go to the parent.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == R.id.generate_id) {
            boolean showHelp = true;

            if(PrefUtils.loadFromPrefsBoolean(HELP + MAGIC_WAND, showHelp)) {
                PrefUtils.saveToPrefsBoolean(HELP + MAGIC_WAND, false);
                DialogUtil.showErrorDialog(fragment, MAGIC_WAND + HELP_DIALOG, getString(R.string.help_magic_ttl), getString(R.string.help_magic_icon));
            } else {
                if(MainApplication.isDebug()) {
                    PrefUtils.saveToPrefsBoolean(HELP + MAGIC_WAND, showHelp);
                }
                magicWand();
            }

            return true;
        } else if (item != null && item.getItemId() == R.id.share_id) {
            boolean showHelp = true;

            if(PrefUtils.loadFromPrefsBoolean(HELP + SHARE, showHelp)) {
                PrefUtils.saveToPrefsBoolean(HELP + SHARE, false);
                DialogUtil.showErrorDialog(fragment, SHARE + HELP_DIALOG, getString(R.string.help_magic_ttl), getString(R.string.help_magic_icon));
            } else {
                if(MainApplication.isDebug()) {
                    PrefUtils.saveToPrefsBoolean(HELP + SHARE, showHelp);
                }

                // Message: greeting, then the game name and balls when a drawing exists, then the
                // app promotion text.
                String sendText = getString(R.string.salut)
                        + "\n"
                        + (lottoDrawingGlobal == null ? "" : getString(R.string.gameis) + " " + lottoDrawingGlobal.getGameName() + "\n" + getString(R.string.nrloto1) + "\n" + lottoDrawingGlobal.allBallsAsString())
                        + "\n"
                        + getString(R.string.mesaj25)
                        + String.format(getString(R.string.nrltmsj), getString(R.string.app_name)) + " \n"
                        + "https://play.google.com/store/apps/details?id=com.mitario.lottogen"
                        + "\n\n";

                sendEmail(sendText);
                try {
                    Logs.pushClickedEvents("MAIN_V", "Click", "Share", (selectedGameSettings == null?"gameNULL":selectedGameSettings.getKeyEvent()) + "_shr_" + (lottoDrawingGlobal == null ? "null" : lottoDrawingGlobal.getBallsAll()));
                } catch (Exception e) {
                    Logs.logException(e);
                    e.printStackTrace();
                }
            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Animates the five statistics bars with random positions for about three seconds, then
     * generates numbers from a database copy of the game's settings with all five filters on. Bar
     * i is selected at (i+1)*100 ms, so 100 to 500 ms, and for every bar frame j runs at (j+1)*150
     * ms, so 150 to 3000 ms, and all bars move together. The bars are found by the ids
     * getStatsInView assigns, so updateView runs first to create them.
     */
    private void createMagic() {
        //create magic
        if(blockAllTouches != null) {
            blockAllTouches.setVisibility(View.VISIBLE);
            blockAllTouches.bringToFront();
            UtilityFn.setText((TextView) blockAllTouches.findViewById(R.id.progress_bar_text), getString(R.string.calculating));
        }

        // Unless the MAGIC_WAND_NUMBER flag is false, the wand uses every stored row for its
        // statistics.
        if(PrefUtils.loadFromPrefsBoolean("MAGIC_WAND_NUMBER", true)) {
            currentStatsSelected = maxStatsVal;
        }

        if(selectedGameSettings == null) {
            fragment.refreshCurrentState();
            return;
        }
        updateView(containerStats, lottoDrawingGlobal, currentStatsSelected);

        Random rand = new Random();
        final Handler handler = new Handler();
        final Boolean isHasStatsEnabled = BuyUtil.hasStatsEnabled();
        // All five filters are switched on in this copy only; their ranges are filled in as the
        // bars finish.
        final GameSettings gameSettings = DbOpenHelper.getGameSettingsFromDB(selectedGameSettings.getGameId()); // to modify setting not initial
        {
            //create multy stats
            gameSettings.setUseSum(true);
            gameSettings.setUseMinBall(true);
            gameSettings.setUseMaxBall(true);
            gameSettings.setUseOdds(true);
            gameSettings.setUseEven(true);
        }

        int bonusValue = UtilityFn.getStringAsInt(gameSettings.getBonusBallsToGet());

        for (int i = 0; i < seekBarIds.length; i++) {
            final int seekId = seekBarIds[i];
            SeekBarHeaders seek = (SeekBarHeaders) pageView.findViewById(seekId);

            handler.postDelayed(() -> {
                seek.setIsSelected(true, false);
            }, (i+1) * 100);

            for (int j = 0; j < 20; j++) {
                final int incr = j;
                final int idx = i;

                handler.postDelayed(() -> {
                    // The last frame of the last bar, at 3000 ms, saves the copied settings with
                    // the ranges set by the frame-18 steps, generates numbers from them and fills
                    // each bar header with the new drawing's figures, bonus figures in
                    // parentheses.
                    if (incr + 1 == 20 && idx + 1 == seekBarIds.length) {
                        DbOpenHelper.setValuesGameSettings(gameSettings, false);
                        lottoDrawingGlobal = getNumbers(gameSettings);
                        ArrayList<Integer> all_balls = UtilityFn.getAllItemsSplitted(lottoDrawingGlobal.getBalls());
                        Boolean isbBonusBall = (lottoDrawingGlobal.getBonusBall() != null && lottoDrawingGlobal.getBonusBall().length() > 0);
                        ArrayList<Integer> all_bonus_balls = new ArrayList<>();

                        if(isbBonusBall) {
                            if(lottoDrawingGlobal.getBonusBall().contains(",")) {
                                for (String b_str : UtilityFn.createArray(lottoDrawingGlobal.getBonusBall())) {
                                    all_bonus_balls.add(UtilityFn.getStringAsInt(b_str.trim()));
                                }
                            } else {
                                all_bonus_balls.add(UtilityFn.getStringAsInt(lottoDrawingGlobal.getBonusBall()));
                            }
                        }

                        // Stops if the page or the first bar is gone by the time the delayed step
                        // runs.
                        if(pageView == null || pageView.findViewById(seekBarIds[0]) == null)
                            return;
                        ((SeekBarHeaders) pageView.findViewById(seekBarIds[0])).getExternalHeader().setText(getString(R.string.balls_avg) + ": " + UtilityFn.getAvgOfBallsStr(all_balls, null) + (isbBonusBall? " (" + UtilityFn.getAvgOfBallsStr(all_balls, all_bonus_balls)+ ")":""));

                        ((SeekBarHeaders) pageView.findViewById(seekBarIds[1])).getExternalHeader().setText(getString(R.string.min_ball) + ": " + UtilityFn.getMinBalls(all_balls) + (isbBonusBall? " (" + UtilityFn.getMinBalls(all_balls, UtilityFn.getMinBalls(all_bonus_balls))+ ")":""));
                        ((SeekBarHeaders) pageView.findViewById(seekBarIds[2])).getExternalHeader().setText(getString(R.string.max_ball) + ": " + UtilityFn.getMaxBalls(all_balls) + (isbBonusBall? " (" + UtilityFn.getMaxBalls(all_balls, UtilityFn.getMaxBalls(all_bonus_balls))+ ")":""));
                        ((SeekBarHeaders) pageView.findViewById(seekBarIds[3])).getExternalHeader().setText(getString(R.string.odd_balls) + ": " + UtilityFn.getOddBalls(all_balls) + (isbBonusBall? " (" + UtilityFn.getOddBalls(all_balls, UtilityFn.getOddBalls(all_bonus_balls))+ ")":""));
                        ((SeekBarHeaders) pageView.findViewById(seekBarIds[4])).getExternalHeader().setText(getString(R.string.even_balls) + ": " + UtilityFn.getEvenBalls(all_balls) + (isbBonusBall? " (" + UtilityFn.getEvenBalls(all_balls, UtilityFn.getEvenBalls(all_bonus_balls))+ ")":""));

                        // Shown without animation and without the automatic return to the stats
                        // view, which would rebuild the bars over these headers.
                        displayBalls(lottoDrawingGlobal, true, false);
                    } else {
                        try {
                            SeekBarHeaders seekBarHolder = ((SeekBarHeaders) pageView.findViewById(seekBarIds[idx]));

                            if (seekBarHolder != null) {
                                float valNr;
                                // Up to frame 12 a bar jumps to a random 80.00 to 99.98, later to
                                // 89.00 to 94.98, so the bars settle toward the upper part.
                                valNr = (incr > 12) ? (rand.nextInt(599) + 8900) / 100f : (rand.nextInt(1999) + 8000) / 100f;
                                seekBarHolder.adjustSeekBars(valNr);

                                // Frame 18 of each bar draws a final value between 94.00 and 95.98
                                // and writes the resulting range into the copied settings for that
                                // bar's column.
                                if (incr + 2 == 20) {
                                    valNr = (rand.nextInt(199) + 9400) / 100f;

                                    MinMaxAvg minMaxRes = ((SeekBarHeaders) pageView.findViewById(seekBarIds[idx])).adjustSeekBars(valNr);

                                    setSettingsDataFromSeekId(gameSettings, seekBarIds[idx], minMaxRes);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, (incr + 1) * 150);
            }
        }

        // With stats bought, the shown settings are saved with the second argument true while the
        // bars are still animating.
        if (isHasStatsEnabled)
            DbOpenHelper.setValuesGameSettings(selectedGameSettings, true);

        String country = PrefUtils.loadFromPrefs("COUNTRY_USER", "");
        long firstInstall = PrefUtils.loadFromPrefsLong("installTime", System.currentTimeMillis());
        String time = TimeUtil.getTimeFromMilsec(System.currentTimeMillis() - firstInstall);
        // Logged right away, so it carries the drawing held before the wand's new numbers appear.
        Logs.pushClickedEvents("MAIN_V", "MAGIC", (selectedGameSettings == null?"gameNULL":selectedGameSettings.getExtraData()) + country.replaceAll(" ", ""), time + lottoDrawingGlobal.getBallsAll());
    }


    /**
     * Wraps the text in an ACTION_SEND chooser with a fixed subject; starting it is left to
     * UtilityFn with the mesaj10 string resource.
     */
    private void sendEmail(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.play_game));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        UtilityFn.startActivityForEmail(fragment.getActivityOnScreen(), Intent.createChooser(intent, getString(R.string.msgSendTxt)), R.string.mesaj10);
    }

    /**
     * Installs the game-set adapter and the selection listener that drives the rest of the screen.
     */
    public void setSpinner(Spinner mSpinner, ArrayList<GameSettings> gameArray) {
        GameSpinnerListAdapter aa = new GameSpinnerListAdapter(fragment.getActivityOnScreen(), gameArray, true);

        aa.setDropDownViewResource(R.layout.simple_spinner_item);
        mSpinner.setAdapter(aa);
        mSpinner.setOnItemSelectedListener(new myOnItemSelectedListener(fragment.getActivityOnScreen(), aa));
    }


    /**
     * Rebuilds the statistics panel: a header whose clickable count sets how many rows the bars
     * use, then one bar per column for the given drawing. The count is clamped to the rows stored
     * for this game, e.g. 1500 with 1000 rows becomes 1000, and null takes all rows. Choosing a
     * new count saves it as the game's stats size and rebuilds. With no drawing only the header is
     * shown.
     */
    private void updateView(LinearLayout containerStats, final LottoDrawing lottoDrawing, Integer currentStatsSelected) {
        UtilityFn.logMsg("view updated");
        containerStats.removeAllViews();
        View page = (View) fragment.getActivityOnScreen().getLayoutInflater().inflate(R.layout.select_stats, containerStats, true);
        RadioGroup rg = page.findViewById(R.id.use_container);
        rg.setVisibility(View.GONE);
        final TextView tv = page.findViewById(R.id.based_on_test);

        if(selectedGameSettings == null) {
            fragment.refreshCurrentState();
            return;
        }

        Integer maxVal =
                DbOpenHelper.getCountRow(
                    selectedGameSettings.getDbTableNameStats(),
                    " WHERE (settings_id" +
                    " = " + selectedGameSettings.getGameId() + ")");

        Logs.logMsg("currentVal:" + currentStatsSelected + " maxVal:" + maxVal);

        if(currentStatsSelected == null) {
            currentStatsSelected = maxVal;
        } else if(currentStatsSelected > maxVal) {
            currentStatsSelected =  maxVal;
        }

        Utilities.handleSpanClickable(tv, currentStatsSelected, maxVal, (val, text) -> {
            this.currentStatsSelected = val;
            selectedGameSettings.setStats_size(val);
            DbOpenHelper.setValuesGameSettings(selectedGameSettings, false);

            updateView(containerStats, lottoDrawing, this.currentStatsSelected);
        });

        if(lottoDrawing == null) return;

        String balls = lottoDrawing.getBalls();

        // Bonus figures join the headers only when the bonus uses the same highest number as the
        // main balls; e.g. main balls up to 49 with bonus up to 10 show main figures only.
        boolean differentBonusRange = selectedGameSettings.getMaxBallInt() != selectedGameSettings.getBonusMaxNumberInt();

        Boolean isbBonusBall = (lottoDrawing.getBonusBall() != null && lottoDrawing.getBonusBall().length() > 0 && !differentBonusRange);

        ArrayList<Integer> all_bonus_balls = UtilityFn.getAllItemsSplitted(lottoDrawing.getBonusBall());
        ArrayList<Integer> all_balls = UtilityFn.getAllItemsSplitted(balls);

        // With stats bought and no filter in use, all five are turned on and saved.
        if(!selectedGameSettings.isAnyUseSelected()) {
            if(BuyUtil.hasStatsEnabled()) {
                selectedGameSettings.setUseSum(true);
                selectedGameSettings.setUseMinBall(true);
                selectedGameSettings.setUseMaxBall(true);
                selectedGameSettings.setUseOdds(true);
                selectedGameSettings.setUseEven(true);
                DbOpenHelper.setValuesGameSettings(selectedGameSettings, true);
            }
        }

        // Reloaded so getStatsInView reads the filter flags as stored.
        selectedGameSettings = DbOpenHelper.getGameSettingsFromDB(selectedGameSettings.getGameId());

        Resources res = containerStats.getResources();
        containerStats.addView(getStatsInView(containerStats, res.getString(R.string.balls_avg) + ": " + UtilityFn.getAvgOfBallsStr(all_balls, null) + (isbBonusBall? " (" + UtilityFn.getAvgOfBallsStr(all_balls, all_bonus_balls)+ ")":""), currentStatsSelected, "sum_of_balls"));
        containerStats.addView(getStatsInView(containerStats, res.getString(R.string.min_ball) + ": " + UtilityFn.getMinBalls(all_balls) + (isbBonusBall? " (" + UtilityFn.getMinBalls(all_balls, UtilityFn.getMinBalls(all_bonus_balls))+ ")":""), currentStatsSelected, "min_ball"));
        containerStats.addView(getStatsInView(containerStats, res.getString(R.string.max_ball) + ": " + UtilityFn.getMaxBalls(all_balls) + (isbBonusBall? " (" + UtilityFn.getMaxBalls(all_balls, UtilityFn.getMaxBalls(all_bonus_balls))+ ")":""), currentStatsSelected, "max_ball"));
        containerStats.addView(getStatsInView(containerStats, res.getString(R.string.odd_balls) + ": " + UtilityFn.getOddBalls(all_balls) + (isbBonusBall? " (" + UtilityFn.getOddBalls(all_balls, UtilityFn.getOddBalls(all_bonus_balls))+ ")":""), currentStatsSelected, "odd_balls_count"));
        containerStats.addView(getStatsInView(containerStats, res.getString(R.string.even_balls) + ": " + UtilityFn.getEvenBalls(all_balls)+ (isbBonusBall? " (" + UtilityFn.getEvenBalls(all_balls, UtilityFn.getEvenBalls(all_bonus_balls))+ ")":""), currentStatsSelected, "even_balls_count"));
    }


    /**
     * Builds one statistics row for a column: a header, a stats button, an info button and a seek
     * bar filled with the column's values from a background query. The seek bar gets its id from
     * getIdFromColumn so createMagic and setSelectedToDbFromColumn can find it by id.
     */
    private View getStatsInView(LinearLayout parent, String headerTxt, Integer statsNr, String column_name) {
        View view = (View) fragment.getActivityOnScreen().getLayoutInflater().inflate(R.layout.game_detail_stats_item, parent, false);
        View statsBtn = view.findViewById(R.id.getStats);
        // A long press always shows the help and marks it as seen, without opening the page.
        statsBtn.setOnLongClickListener(v -> {
            //handle help
            PrefUtils.saveToPrefsBoolean(HELP + GAME_STATS, false);
            DialogUtil.showErrorDialog(fragment, GAME_STATS + HELP_DIALOG, getString(R.string.help_pipes_ttl), getString(R.string.help_pipes_icon));

            return true;
        });
        // The click stores what the statistics page needs, then opens it, except on first use,
        // when only the help appears.
        statsBtn.setOnClickListener(v -> {
            fragment.putState("COLUMN_NAME_KEY", column_name);
            fragment.putState("TABLE_NAME_KEY", true);
            fragment.putState("GAME_ID_KEY", selectedGameSettings.getGameId());
            fragment.putState("GAME_LIMIT_KEY", statsNr);

            if(PrefUtils.loadFromPrefsBoolean(HELP + GAME_STATS, true)) {
                PrefUtils.saveToPrefsBoolean(HELP + GAME_STATS, false);
                DialogUtil.showErrorDialog(fragment, GAME_STATS + HELP_DIALOG, getString(R.string.help_pipes_ttl), getString(R.string.help_pipes_icon) + "\n\n" + getString(R.string.long_press_help));
            } else {
                if (MainApplication.isDebug()) {
                    PrefUtils.saveToPrefsBoolean(HELP + GAME_STATS, true);
                }

                fragment.configurePage(gameStatsState, MyFragment.ShiftStyle.SHIFT_LEFT);
            }
        });

        View bt_info = view.findViewById(R.id.getHelp);
        bt_info.setOnClickListener(v -> {
            fragment.putState("COLUMN_NAME_KEY", column_name);
            fragment.configurePage(HomeFragment.PageState.HELP_STATS, MyFragment.ShiftStyle.SHIFT_FROM_BOTTOM);
        });

        TextView header = (TextView) view.findViewById(R.id.header);
        header.setText(headerTxt);
        // Official games, and games with no statistics table name, read from officialResults.
        String tablePrefix = selectedGameSettings.getDbTableNameStats();
        if(tablePrefix == null || Boolean.TRUE.equals(selectedGameSettings.isOfficialGame())) {
            tablePrefix = "officialResults";
        }

        SeekBarHeaders mySeekBarHeader = (SeekBarHeaders) view.findViewById(R.id.seek_bar_w_header_container);

        final String fTabName = tablePrefix;
        // The column query runs off the main thread and the bar is filled on the UI thread when it
        // returns.
        new Thread(() -> {
            ArrayList<GameStatsItem> values = DbOpenHelper.getGamesStatsColumnValues(column_name, fTabName, selectedGameSettings.getGameId(), statsNr);
            fragment.getActivityOnScreen().runOnUiThread(() -> {
                mySeekBarHeader.setSeekBar(values, selectedGameSettings, column_name, true); });
        }).start();

        mySeekBarHeader.setSelectableItem(true);
        mySeekBarHeader.setIsSelected(true);
        mySeekBarHeader.setId(getIdFromColumn(column_name));
        mySeekBarHeader.setExternalHeader(header);

        // After 50 ms the stored use flag is applied, only if the game has any flag set, and only
        // then is the change listener attached, so restoring the state does not write it back.
        new Handler().postDelayed(() -> {
            if(DbOpenHelper.hasGamesSettingsAnyUseSet(selectedGameSettings.getGameId())) {
                mySeekBarHeader.setIsSelected(getSelectedInDbFromColumn(column_name));
            }
           mySeekBarHeader.setOnSelectedChangeListener(isSelected -> {
               setSelectedToDbFromColumn(column_name, isSelected);
            });
        }, 50);

        return view;
    }

    /**
     * Saves a bar's on/off change. Without bought or trial stats, and when no promotional offer
     * opens, only the tapped column stays in use: each of the five bars is set again and its flag
     * is true only for that column. A counter counts these taps and the buy dialog appears while
     * its flag is true. With access the column's flag simply takes the new value. Settings are
     * saved in every case.
     */
    private void setSelectedToDbFromColumn(String column_name, boolean isSelected) {

        boolean statsPremiumEnabled = BuyUtil.hasStatsEnabled();
        UtilityFn.logMsg("statsPremiumEnabled:" + statsPremiumEnabled);

        if(!statsPremiumEnabled && !BuyUtil.hasStatsTryFree()) {
            boolean isOpen = fragment.showDialogGiveFeatures("MULTI_STATS", 24);

            if(!isOpen) {
                ((SeekBarHeaders) pageView.findViewById(R.id.seek_bar_sum)).setIsSelected(isSelected && "sum_of_balls".equals(column_name), !selectedGameSettings.useSum() || "sum_of_balls".equals(column_name));
                selectedGameSettings.setUseSum("sum_of_balls".equals(column_name));
                ((SeekBarHeaders) pageView.findViewById(R.id.seek_bar_min)).setIsSelected(isSelected && "min_ball".equals(column_name), !selectedGameSettings.useMinBall() || "min_ball".equals(column_name));
                selectedGameSettings.setUseMinBall("min_ball".equals(column_name));
                ((SeekBarHeaders) pageView.findViewById(R.id.seek_bar_max)).setIsSelected(isSelected && "max_ball".equals(column_name), !selectedGameSettings.useMaxBall() || "max_ball".equals(column_name));
                selectedGameSettings.setUseMaxBall("max_ball".equals(column_name));
                ((SeekBarHeaders) pageView.findViewById(R.id.seek_bar_odds)).setIsSelected(isSelected && "odd_balls_count".equals(column_name), !selectedGameSettings.useOdds() || "odd_balls_count".equals(column_name));
                selectedGameSettings.setUseOdds("odd_balls_count".equals(column_name));
                ((SeekBarHeaders) pageView.findViewById(R.id.seek_bar_even)).setIsSelected(isSelected && "even_balls_count".equals(column_name), !selectedGameSettings.useEven() || "even_balls_count".equals(column_name));
                selectedGameSettings.setUseEven("even_balls_count".equals(column_name));

                Boolean isNeedToBuy = PrefUtils.loadFromPrefsBoolean(String.valueOf(DIALOG_STATS_BUY), true);
                int counter = PrefUtils.loadFromPrefsInt(String.valueOf(DIALOG_COUNTER), 0);
                counter++;
                PrefUtils.saveToPrefsInt(String.valueOf(DIALOG_COUNTER), counter);

                Logs.pushClickedEvents("MAIN_V", "Select", "StatsMain:" + column_name + ":set" + isSelected, counter + "_" + selectedGameSettings.getKeyEvent());

                // counter % 5 == 1 picks the 1st, 6th, 11th tap and so on.
                if(isNeedToBuy && counter % 5 == 1) {
                    Logs.pushClickedEvents("MAIN_V", "FEATURE", "Show_DIALOG", "Sel_multi:" + column_name + counter);
                    DialogUtil.showDialog(fragment, DIALOG_STATS_BUY, getString(R.string.premium_feature), getString(R.string.stats_dialog_msg) + "\n" + getString(R.string.you_can_buy_later), R.string.buy, R.string.cancel, true);
                }
            }
        } else {
            switch (column_name) {
                case "max_ball":
                    selectedGameSettings.setUseMaxBall(isSelected);
                    break;
                case "even_balls_count":
                    selectedGameSettings.setUseEven(isSelected);
                    break;
                case "sum_of_balls":
                    selectedGameSettings.setUseSum(isSelected);
                    break;
                case "min_ball":
                    selectedGameSettings.setUseMinBall(isSelected);
                    break;
                case "odd_balls_count":
                    selectedGameSettings.setUseOdds(isSelected);
                    break;
            }

            if(BuyUtil.hasStatsTryFree()) { //send trial stats
                Logs.pushClickedEvents("MAIN_V", "PROMO", "MULTI_STATS", column_name);
                Long timeLeft = PrefUtils.loadFromPrefsLong("PROMO_END_TIME", 0L);
                // Same remaining-time toast as the wand trial, e.g. 90 minutes left shows 1 hour.
                Long leftMin = (timeLeft - System.currentTimeMillis()) / 60000L;

                if(leftMin > 0) {
                    String hour_str = getString(R.string.hour);
                    String minutes_str = getString(R.string.minute);

                    String timeStr = (leftMin > 60) ? leftMin/60 + " " + hour_str : leftMin + " " + minutes_str;

                    Toast.makeText(MainApplication.getAppContext(), String.format(getString(R.string.promo_duration_msg),timeStr,  FeaturesUtil.getOfferName(fragment.getResources(), "MULTI_STATS")), Toast.LENGTH_SHORT).show();
                } else {
                    Logs.logE("Multi Stats free try expired");
                }
            }
        }

        DbOpenHelper.setValuesGameSettings(selectedGameSettings, true);
    }

    /**
     * Maps a column name to its stored use flag; unknown names read as off.
     */
    private Boolean getSelectedInDbFromColumn(String column_name) {
        switch (column_name) {
            case "max_ball":
                return selectedGameSettings.useMaxBall();
            case "even_balls_count":
                return selectedGameSettings.useEven();
            case "sum_of_balls":
                return selectedGameSettings.useSum();
            case "min_ball":
                return selectedGameSettings.useMinBall();
            case "odd_balls_count":
                return selectedGameSettings.useOdds();
            default:
                return false;
        }
    }

    /**
     * Maps a column name to its seek bar id; unknown names fall back to the sum bar.
     */
    private int getIdFromColumn(String column_name) {
        switch (column_name) {
            case "max_ball":
                return R.id.seek_bar_max;
            case "even_balls_count":
                return R.id.seek_bar_even;
            case "sum_of_balls":
                return R.id.seek_bar_sum;
            case "min_ball":
                return R.id.seek_bar_min;
            case "odd_balls_count":
                return R.id.seek_bar_odds;

        }
        return R.id.seek_bar_sum;
    }

    /**
     * Writes the range chosen on a bar into the settings for that column and returns the column
     * name. The sum, odd and even bars store both ends; the min-ball bar stores only its upper end
     * and the max-ball bar only its lower end. A null range or null settings leave the settings
     * unchanged.
     */
    private static String setSettingsDataFromSeekId(GameSettings gameSettings, int l, MinMaxAvg minMax) {
        switch (l) {
            case R.id.seek_bar_sum:
                if(minMax != null && gameSettings != null) {
                    gameSettings.setMinAvg(String.valueOf(minMax.getMin()));
                    gameSettings.setMaxAvg(String.valueOf(minMax.getMax()));
                }
                return "sum_of_balls";
            case R.id.seek_bar_min:
                if(minMax != null && gameSettings != null) {
                    gameSettings.setMinBallVal(String.valueOf(minMax.getMax()));
                }
                return "min_ball";
            case R.id.seek_bar_max:
                if(minMax != null && gameSettings != null) {
                    gameSettings.setMaxBallVal(String.valueOf(minMax.getMin()));
                }
                return "max_ball";
            case R.id.seek_bar_odds:
                if(minMax != null && gameSettings != null) {
                    gameSettings.setOddsNumbersMin(String.valueOf(minMax.getMin()));
                    gameSettings.setOddsNumbers(String.valueOf(minMax.getMax()));
                }
                return "odd_balls_count";
            case R.id.seek_bar_even:
                if(minMax != null && gameSettings != null) {
                    gameSettings.setEvenNumbersMin(String.valueOf(minMax.getMin()));
                    gameSettings.setEvenNumbers(String.valueOf(minMax.getMax()));
                }
                return "even_balls_count";
            default:return "sum_of_balls";
        }
    }


    /**
     * Shows the form for recording that the drawing was played: start date and number of games,
     * prefilled from an existing played record or from today and 1. If the drawing points at a
     * played record that cannot be loaded, the panel is left empty. Cancel and save both return to
     * the stats view; save first stores the record.
     */
    private void showPlayedGameOptions(ViewGroup pageView, LottoDrawing lottoDrawingGlobal) {
        LinearLayout container = pageView.findViewById(R.id.statistics_of_game_container);

        container.removeAllViews();
        LayoutInflater lInfl = fragment.getActivityOnScreen().getLayoutInflater();
        View playedDatesView = lInfl.inflate(R.layout.played_date_times, null);

        final EditText number_of_games = playedDatesView.findViewById(R.id.number_of_games);
        GregorianCalendar calendar_start = new GregorianCalendar();
        GamesPlayed gp = null;
        if (lottoDrawingGlobal != null && lottoDrawingGlobal.getPlayedId() != null && lottoDrawingGlobal.getPlayedId() > 0) {
            gp = DbOpenHelper.getPlayedGame(lottoDrawingGlobal.getPlayedId());
            if(gp == null) {
                return;
            }
            calendar_start.setTimeInMillis(gp.getStart_date());
        }
        number_of_games.setText("" + (gp!=null?gp.getNumber_of_games_played():1));


        final TextView dateToPick = playedDatesView.findViewById(R.id.date_selector);
        dateToPick.setText(TimeUtil.getDateAsString(calendar_start.getTimeInMillis()));
        // The date picker writes into calendar_start, which save reads later.
        DatePickerDialog.SetDateTimeInterface sdti = (calendar, id) -> {
            calendar_start.setTimeInMillis(calendar.getTimeInMillis());
            dateToPick.setText(TimeUtil.getDateAsString(calendar.getTimeInMillis()));
        };

        dateToPick.setOnClickListener(view -> DatePickerDialog.showDialog(fragment.getActivityOnScreen(), 0, calendar_start, sdti));

        android.widget.Button button_cancel = (android.widget.Button) playedDatesView.findViewById(R.id.button_cancel);
        button_cancel.setVisibility(View.VISIBLE);
        button_cancel.setOnClickListener(view -> {
            setSelectView(GAME_STATS);
        });

        android.widget.Button button_save = (android.widget.Button) playedDatesView.findViewById(R.id.button_save);
        button_save.setVisibility(View.VISIBLE);
        button_save.setOnClickListener(view -> {
            saveGameWithPlayOptions(calendar_start, number_of_games);
            setSelectView(GAME_STATS);
        });

        container.addView(playedDatesView);
    }

    /**
     * Stores a played record from the form and links the drawing to the id the database returns;
     * an existing played id is reused. The number of games is parsed from the trimmed text.
     */
    private void saveGameWithPlayOptions(GregorianCalendar calendar_start, EditText number_of_games) {
        GamesPlayed gamesPlayed = new GamesPlayed();
        gamesPlayed.setStart_date(calendar_start.getTimeInMillis());

        if(lottoDrawingGlobal.getPlayedId() != null && lottoDrawingGlobal.getPlayedId() > 0) {
            gamesPlayed.setPlayed_id(lottoDrawingGlobal.getPlayedId());
        }

        String nr_games = number_of_games.getText().toString().trim();
        gamesPlayed.setNumber_of_games_played(UtilityFn.getStringAsInt(nr_games));
        Logs.pushClickedEvents("MAIN_V", "PLAYED", selectedGameSettings.getKeyEvent(), lottoDrawingGlobal.getBallsAll() + "-d:" + calendar_start.getTimeInMillis() + "-t:" + nr_games);

        Integer playedId = DbOpenHelper.addPlayedGameToDB(gamesPlayed);

        DbOpenHelper.updateGamePlayed(lottoDrawingGlobal.getDrawId(), playedId);
    }

    /**
     * Default overload: redraws and then returns to the stats view.
     */
    private void displayBalls(LottoDrawing drawing, boolean animate) {
        displayBalls(drawing, animate, true);
    }

    /**
     * Draws the balls only when the drawing has a non-empty ball string; otherwise nothing
     * changes. The overlay comes up with the generating text, the drawing is tagged with the
     * selected game id, and the balls layout gets an edit callback. With autoSelectView a stats
     * rebuild is posted 50 ms later.
     */
    private void displayBalls(LottoDrawing drawing, boolean animate, boolean autoSelectView) {
        if (drawing != null && drawing.getBalls() != null && drawing.getBalls().length() >= 1) {

            if(blockAllTouches != null) {
                blockAllTouches.setVisibility(View.VISIBLE);
                blockAllTouches.bringToFront();
                UtilityFn.setText((TextView)blockAllTouches.findViewById(R.id.progress_bar_text), getString(R.string.generating));
            }

            ballContainer.setVisibility(View.VISIBLE);
            ballContainer.removeAllViews();

            UtilityFn.logMsg("balls str:" + drawing.getBalls() + ((drawing.getBonusBall() != null) ? " + " + drawing.getBonusBall(): ""));
            drawing.setSettingsId(selectedGameSettings.getGameId());

            if(blockAllTouches != null) {
                blockAllTouches.setVisibility(View.VISIBLE);
                blockAllTouches.bringToFront();
            }

            ballContainer.ballsList(fragment.getActivityOnScreen(), drawing, true, animate, getEditBallInterface(drawing));

            if(autoSelectView) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setSelectView(GAME_STATS);
                    }
                }, 50);
            }
        }
    }

    /**
     * Callback for editing one displayed ball by position: positions below the main count replace
     * a main ball, higher ones a bonus ball, e.g. with five main balls position 6 is bonus index
     * 1. The drawing is then redrawn without animation and stored in history again.
     */
    private BallsDrawUtil.EditDraw getEditBallInterface(LottoDrawing drawing) {
        return (number, newVal) -> {
            String balls = drawing.getBalls();
            String bonusBall = drawing.getBonusBall();

            ArrayList<String> allBalls = UtilityFn.createBallArray(balls, ",", 0);
            if(number < allBalls.size()) {
                allBalls.set(number, newVal);
                drawing.setBalls(UtilityFn.join(allBalls, ","));
            } else if(bonusBall != null && bonusBall.length() > 0) {
                ArrayList<String> bonusBalls = UtilityFn.createBallArray(bonusBall, ",", 0);
                bonusBalls.set(number - allBalls.size(), newVal);
                drawing.setBonusBall(UtilityFn.join(bonusBalls, ","));
            }

            displayBalls(drawing, false);

            // The edited drawing is added to history as a row; the returned id is only logged.
            Integer newId = DbOpenHelper.addGameToHistory(drawing);

            UtilityFn.logMsg("game:" + drawing.getGameName() + " id:" + newId + " balls:" + drawing.getBalls() + " bonus:" + drawing.getBonusBall());
        };
    }

    /**
     * Updates the favorite flag of the drawing's history row and logs the result.
     */
    private void saveToFav(LottoDrawing adapted, Boolean isFavorite) {
        Integer id = DbOpenHelper.updateGameFavorite(adapted.getDrawId(), isFavorite);

        Logs.pushClickedEvents("MAIN_V", "games", "btn_SaveFav" + (isFavorite?"T":"F"), selectedGameSettings.getGameName() + "_" + id + "_" + adapted.getBallsAll());
    }

    /**
     * Generates a drawing for the given settings, stores it in history and gives it the new row
     * id, which favorite, edit and played records use. The favorite icon is reset to its
     * unselected image.
     */
    public LottoDrawing getNumbers(GameSettings selectedGameSettings) {
        if(selectedGameSettings == null) {
            fragment.refreshCurrentState();
        }

        LottoDrawing lottoDrawing = LotoUtil.generateNumbers(selectedGameSettings);
        Integer id = DbOpenHelper.addGameToHistory(lottoDrawing);
        lottoDrawing.setDrawId(id);

        ImageView img = pageView.findViewById(R.id.imgFav);
        if(img != null) img.setImageResource(R.drawable.ic_fav_enabled);

        long firstInstall = PrefUtils.loadFromPrefsLong("installTime", System.currentTimeMillis());
        String time = TimeUtil.getTimeFromMilsec(System.currentTimeMillis() - firstInstall);

        Logs.pushClickedEvents("MAIN_V", "GENERAT", selectedGameSettings != null && selectedGameSettings.getKeyEvent() != null ? selectedGameSettings.getKeyEvent() : "ERROR", time + (lottoDrawing != null&& lottoDrawing.getBallsAll() != null ? lottoDrawing.getBallsAll() : "noBalls"));
        return lottoDrawing;
    }

    @Override
    public boolean currentPageGoBack() {
        return false;
    }

    /**
     * Shows the loaded reward ad; the reward amount is added to the stored wand count, e.g. 2 left
     * plus a reward of 1 makes 3. Without an ad a load starts instead.
     */
    private void showRewardAds() {
        if(rewardedAd != null) {
            PrefUtils.saveToPrefsLong("AdsClick", System.currentTimeMillis());
            rewardedAd.show(fragment.getActivity(), rewardItem -> {
                // Handle the reward. and send to analytics.

                int rewardAmount = rewardItem.getAmount();

                BuyUtil.saveMagicUse(BuyUtil.getMagicCurrentValue() + rewardAmount);

                Toast.makeText(fragment.getContext(), getString(R.string.reward_received_magic), Toast.LENGTH_SHORT).show();

                Logs.logMsg("You received " + rewardAmount + " MAGIC WANDS");
                Logs.pushClickedEvents("REWARDS", "FEATURE", "MGC:" + rewardAmount, "REWARD PRVD:" + BuyUtil.getMagicCurrentValue());
            });
            Logs.logMsg("!!!!!!!!!!!! REWARD VIDEO" + " MGC" + " is LOADED ****");
        } else {
            Logs.pushClickedEvents("REWARDS", "FEATURE", "NOT_LOADED_MGC", "MGC_NOT_LOAD");
            loadRewardAd();
        }
    }

    /**
     * Puts a reward banner into offers_container, replacing what is there. It is skipped when ads
     * are not visible, when the fragment has no view, or when a nonzero dismiss time is stored
     * that is already past. The icon is drawn grayscale through zero saturation; close clears the
     * container and a tap shows the reward ad.
     */
    public void setRewardsBannerMagic() {
        if(!BuyUtil.hasAdsVisible()) {
            Logs.logE("Has Ads bought! NO Reward banner.");
            return;
        }

        View rootView = fragment.getView();
        if(rootView == null) return;
        LinearLayout offers_container = rootView.findViewById(R.id.offers_container);

        String title = fragment.getResources().getString(R.string.free_reward);
        String message = fragment.getResources().getString(R.string.free_reward_msg_wand);
        long msUntilNextAd = PrefUtils.loadFromPrefsLong("ADS_DISMISS_MS_MAGIC_WAND", 0L);

        if(msUntilNextAd != 0 && msUntilNextAd < System.currentTimeMillis()) {
            Logs.logE("USER dismissed the reward Magic Wand.");
            return;
        }

        Logs.pushClickedEvents("REWARDS", "Show_MAGIC_WAND", fragment.getInitialSelectedWindow().name(), "view_item");

        if(title != null && title.length() > 0 && message != null && message.length() > 0) {

            RelativeLayout promoLayout = (RelativeLayout) LayoutInflater.from(fragment.getActivityOnScreen()).inflate(R.layout.promote_layout, null);

            TextView titleView = (TextView) promoLayout.findViewById(R.id.promote_ttl);
            TextView messageView = (TextView) promoLayout.findViewById(R.id.promote_msg);
            titleView.setText(title);
            messageView.setText(message);

            ImageView iconView = (ImageView) promoLayout.findViewById(R.id.icon_promote);
            iconView.setBackground(fragment.getResources().getDrawable(R.drawable.ic_ads, null));
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            iconView.setColorFilter(new ColorMatrixColorFilter(matrix));

            View close = promoLayout.findViewById(R.id.close_promote);
            close.setVisibility(View.VISIBLE);
            close.setOnClickListener(v -> offers_container.removeAllViews());

            close.setVisibility(View.VISIBLE);

            promoLayout.setOnClickListener(v -> {
                Logs.pushClickedEvents("REWARDS", "Click_MAGIC_WAND", fragment.getInitialSelectedWindow().name(), "view_item");

                showRewardAds();
            });

            offers_container.removeAllViews();
            offers_container.addView(promoLayout);
        }
    }
}
