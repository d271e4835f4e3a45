/*
 * Lists past draw results of the selected game next to the user's own result and filters them
 * through a spinner by how many balls they share with it. Position 0 shows all results and grows
 * the list page by page through the end-of-list listener. Every other position is gated behind an
 * ever-matched purchase or reward credits, and a credit is spent on each filtered selection.
 * Without access, a buy dialog leads either to the purchase page or to a rewarded-ad dialog. The
 * ad loader, an in-page banner and a shared preference flag keep at most one ad load running.
 */
package com.mitario.baseapp.main.generate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.mitario.baseapp.adapters.GenComparePastAdapter;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.AdsUtil;
import com.mitario.baseapp.util.BuyUtil;
import com.mitario.baseapp.util.Constants;
import com.mitario.baseapp.util.DialogUtil;
import com.mitario.baseapp.util.FeaturesUtil;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class CompareListView extends CustomWindow implements DialogUtil.MyAlertDialogFragment.DialogUtilActivity {

    /**
     * Dialog ids route button clicks in positiveActionDialogClick and negativeActionDialogClick;
     * DIALOG_MATCH_BUY is the three-button buy dialog and DIALOG_MATCH_REWARDS the watch-an-ad
     * dialog.
     */
    public static final int DIALOG_MATCH_REWARDS = 41606123;
    public static final int DIALOG_MATCH_BUY = 41604615;
    /**
     * Null until a load succeeds and set back to null once the ad is dismissed, so showRewardAds
     * checks it and reloads when it is absent.
     */
    private RewardedAd rewardedAd;
    private GenComparePastAdapter.OnEndOfListListener listener;
    private GamesResultsNY mainResult;
    private GenComparePastAdapter adapter;
    private ListView listOfGames;
    private ArrayList<GamesResultsNY> gamesResultsFromDB;
    /**
     * Evaluated when the window is built and recomputed only after a filtered selection, so it can
     * lag behind credits gained in the meantime.
     */
    private boolean isPremiumOn = BuyUtil.hasEverMatchedBought() || BuyUtil.getEverMatchedValue() > 0;
    private Spinner filter;
    /**
     * backState is the page the back arrow returns to; premiumBuyState is the page opened from the
     * buy dialog when an offer is available.
     */
    private Enum backState, premiumBuyState;
    private GameSettings selectedGameSet;

    public CompareListView(CustomFragment fragment, Enum backState, Enum premiumBuyState) {
        super(fragment, R.layout.game_gen_list_layout, R.drawable.ic_back);
        this.backState = backState;
        this.premiumBuyState = premiumBuyState;
    }

    @Override
    public String getActionBarTitle() {
        // The state key must match the exact spelling, including the lowercase final letter, used
        // where the game is stored.
        return ((GameSettings) fragment.getState("GAME_SELECTEd")).getGameNameCountry();
    }

    @Override
    public boolean currentPageGoBack() {
        fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
        return true;
    }

    public void setSpinner(Spinner spinner1) {
        Logs.logMsg("Set spinner");
        // Labels come from getSpinnerItems, so the premium suffixes reflect isPremiumOn at the
        // moment this runs.
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(fragment.getActivityOnScreen(), R.layout.simple_spinner_item, getSpinnerItems());
        adapter.setDropDownViewResource(R.layout.simple_spinner_item);

        spinner1.setAdapter(adapter);
        // The listener keeps its own reference to mainResult as it is now, so this must run after
        // mainResult has been read from the fragment state.
        spinner1.setOnItemSelectedListener(new myOnItemSelectedListener(fragment.getActivityOnScreen(), adapter, mainResult));
    }

    /**
     * Builds "all", "no match", then for each count i from 1 to main plus bonus balls an exact-i
     * entry and, except for the last count, a some-i entry; with 3 balls this gives 7 items,
     * positions 0 to 6.
     */
    private List<String> getSpinnerItems() {
        List<String> spinnerItems = new ArrayList<>();
        spinnerItems.add(getString(R.string.all_results));
        spinnerItems.add(getString(R.string.no_ball_match) + (isPremiumOn ? "" : " " + getString(R.string.premium)));
        for (int i = 1; i <= selectedGameSet.getBallsToExtractInt() + selectedGameSet.getBonusBallsToGetInt(); i++) {
            String name;
            if (i == 1) {
                name = getString(R.string.exact_one_match);
            } else {
                name = String.format(getString(R.string.exact_match), i);
            }
            if (!isPremiumOn) {
                name = name + " " + getString(R.string.premium);
            }
            spinnerItems.add(name);

            // The top count gets only the exact entry, so the list ends with exact-N.
            if (i != selectedGameSet.getBallsToExtractInt() + selectedGameSet.getBonusBallsToGetInt()) {
                String name2 = String.format(getString(R.string.some_match), i);
                if (!isPremiumOn) {
                    name2 = name2 + " " + getString(R.string.premium);
                }
                spinnerItems.add(name2);
            }
        }
        return spinnerItems;
    }

    @Override
    public void configureForPageState(ViewGroup fragmentView, LayoutInflater inflater, Resources res) {

        // Both the user's result and the game settings are read before setSpinner, because the
        // spinner labels and its listener depend on them.
        mainResult = (GamesResultsNY) fragment.getState("GENERAT");
        selectedGameSet = (GameSettings) fragment.getState("GAME_SELECTEd");
        listOfGames = fragmentView.findViewById(R.id.games_listview);
        filter = fragmentView.findViewById(R.id.spinner_filter);
        setSpinner(filter);
        TextView gameName = fragmentView.findViewById(R.id.game_name_list);
        BallsLayout linearLayout = fragmentView.findViewById(R.id.balls_container);
        TextView empty_list = fragmentView.findViewById(R.id.tv_select_games_msg);
        empty_list.setText(R.string.compare_past);

        if (mainResult != null) {
            gameName.setVisibility(View.VISIBLE);
            gameName.setText(getString(R.string.yourGame));

            linearLayout.setVisibility(View.VISIBLE);
            linearLayout.removeAllViews();
            linearLayout.ballsList(fragment.getActivityOnScreen(), mainResult, false, false, null);
            // Stamps the game id on the user's result before it is handed to the adapter and to
            // the match queries.
            mainResult.setSettingsId(selectedGameSet.getGameId());
        } else {
            gameName.setVisibility(View.GONE);
            linearLayout.setVisibility(View.GONE);
        }

        // Paging only applies to the unfiltered view: it loads the next LIST_SIZE results from the
        // draw date of the given result and appends them, while filtered views return an empty
        // list so no further page is fetched.
        listener = result -> {
            if (filter.getSelectedItemPosition() < 1) {
                ArrayList<GamesResultsNY> newItems;
                newItems = DbOpenHelper.getGamesResultsFromDB(selectedGameSet.getGameId(), result.getDrawDateLong(), Constants.LIST_SIZE);
                for (GamesResultsNY result2 : newItems) {
                    adapter.insert(result2, adapter.getCount());
                }
                return newItems;
            } else {
                return new ArrayList<>();
            }
        };

        // Starts empty; the spinner's selection callback reads this field when it fires and fills
        // the list, so it must be assigned within this configure pass.
        adapter = new GenComparePastAdapter(fragment, new ArrayList<>(), mainResult, backState, listener);
        listOfGames.setAdapter(adapter);
    }

    /**
     * Starts loading the ad early so it may be ready if the user chooses the free reward from this
     * dialog.
     */
    private void showDialogReward() {
        loadRewardAd();
        DialogUtil.showDialog(fragment, DIALOG_MATCH_BUY,
                getString(R.string.premium_feature),
                getString(R.string.ever_matched_dialog_msg) + "\n" + getString(R.string.you_can_buy_later),
                R.string.buy, R.string.free_reward, R.string.cancel);
    }

    @Override
    public void positiveActionDialogClick(int dialogId, String... params) {
        // Buy dialog positive button: go to the offers page when any offer exists, otherwise start
        // the store purchase directly.
        if (dialogId == DIALOG_MATCH_BUY) {
            if (FeaturesUtil.isAnyOfferAvailable()) {
                Logs.pushClickedEvents("COMPARE", "FEATURE", "Click_DLG_EVR_MTCH", "POS_DLG_EVR_MTCH_BUY");
                fragment.configurePage(premiumBuyState, MyFragment.ShiftStyle.SHIFT_FROM_BOTTOM);
            } else {
                BuyUtil.buyItem(fragment.getActivityOnScreen(), getString(R.string.sku_ever_matched));
                BuyUtil.createDeal("EVER_MATCHED");
            }
        } else if (dialogId == DIALOG_MATCH_REWARDS) {
            BuyUtil.createDeal("EVER_MATCHED");
            if (rewardedAd != null) {
                Logs.pushClickedEvents("REWARDS", "FEATURE", "Click_DLG_EVR_MTCH", "POS_DLG_EVR_MTCH_REWARDS");
                showRewardAds();
            } else {
                Logs.pushClickedEvents("REWARDS", "FEATURE", "NOT_LOADED_EVR_MTCH", "EVR_MTCH_NOT_LOAD");
                loadRewardAd();
            }
        }
    }

    @Override
    public void negativeActionDialogClick(int dialogId, String... params) {
        if (dialogId == DIALOG_MATCH_BUY) {
            // The negative button of the buy dialog opens the rewards dialog only when the string
            // returned by isNetworkAvailable is empty.
            if (TextUtils.isEmpty(MainApplication.isNetworkAvailable())) {
                loadRewardAd();
                DialogUtil.showDialog(fragment, DIALOG_MATCH_REWARDS, getString(R.string.free_reward), getString(R.string.free_reward_msg_ever_matched), R.string.reward_watch, R.string.cancel);
                Logs.pushClickedEvents("REWARDS", "COMPARE", "EVR_MTCH_DIALOG", "NG_DLG_EVR_MTCH");
            }
        } else if (dialogId == DIALOG_MATCH_REWARDS) {
            BuyUtil.createDeal("EVER_MATCHED");
            Logs.pushClickedEvents("REWARDS", "COMPARE", "Cancel_DIALOG", "NG_DLG_EVR_MTCH_REWARDS");

        }
    }

    private void loadRewardAd() {
        // This preference flag persists across window instances and marks a load in progress, so a
        // second window does not start a parallel load.
        boolean isStartLoad_C = PrefUtils.loadFromPrefsBoolean("START_LOAD_R_NEW_C", false);
        Logs.logMsg("isStartLoad_C:" + isStartLoad_C);
        // Users who bought the feature or still hold credits get no ad.
        if (!BuyUtil.hasEverMatchedBought() && BuyUtil.getEverMatchedValue() < 1 && !isStartLoad_C) {
            Logs.logMsg("is NOT premium EVER WON so load reward Ads.");
            // With an ad already loaded only the banner is shown again, no new request.
            if (rewardedAd == null) {
                PrefUtils.saveToPrefsBoolean("START_LOAD_R_NEW_C", true);
                AdRequest adRequest = new AdRequest.Builder().build();

                FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        Logs.logMsg("onAdShowedFullScreenContent. Send Analytics");
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Code to be invoked when the ad dismissed full screen content.
                        Logs.logMsg("onAdDismissedFullScreenContent. Send Analytics");
                        // Dropping the used ad and reloading means the next tap finds a fresh one.
                        rewardedAd = null;
                        PrefUtils.saveToPrefsLong("AdsClick", System.currentTimeMillis());
                        // Preload the next rewarded ad.
                        loadRewardAd();
                    }
                };

                RewardedAd.load(fragment.getContext(), fragment.getString(R.string.ad_reward_ever_matched),
                        adRequest, new RewardedAdLoadCallback() {
                            @Override
                            public void onAdLoaded(RewardedAd ad) {
                                // The banner is set up when an ad arrives; the flag is cleared so
                                // later calls may load again.
                                setRewardsBannerEverMatched();
                                rewardedAd = ad;
                                PrefUtils.saveToPrefsBoolean("START_LOAD_R_NEW_C", false);
                                rewardedAd.setFullScreenContentCallback(fullScreenContentCallback);
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {

                                // Handle the error.
                                Logs.logE("Error loading rewards EVER MATCH." + loadAdError.getMessage());
                                Logs.pushClickedEvents("REWARDS", "Error", "NOT_LOADED_EVR_MTCH",
                                        "NOT_LOAD_E:" + loadAdError.getCode() + loadAdError.getMessage());
                                // Clearing the flag on failure too lets the next call retry.
                                PrefUtils.saveToPrefsBoolean("START_LOAD_R_NEW_C", false);
                                super.onAdFailedToLoad(loadAdError);
                            }
                        });
            } else {
                setRewardsBannerEverMatched();
            }
        } else {
            Logs.logMsg("It IS premium EVER WON so NO reward Ads.");
        }
    }

    private void showRewardAds() {
        if (rewardedAd != null) {
            // The AdsClick time is saved both when the ad is shown and when it is dismissed.
            PrefUtils.saveToPrefsLong("AdsClick", System.currentTimeMillis());
            // The reward adds its amount to the stored credit count, for example 0 plus 1 gives 1
            // credit, which makes the filters usable on a later selection once isPremiumOn is
            // recomputed.
            rewardedAd.show(fragment.getActivity(), rewardItem -> {
                // Handle the reward.
                BuyUtil.saveEverMatchUse(BuyUtil.getEverMatchedValue() + rewardItem.getAmount());

                String reward = getString(R.string.reward_received_ever_matched);
                Toast.makeText(fragment.getContext(), reward, Toast.LENGTH_SHORT).show();
                Logs.logMsg(reward);

                Logs.pushClickedEvents("REWARDS", "EVER_MATCHED", "EVR_MTCH:" + rewardItem.getAmount(),
                        "REWARD PRVD:" + BuyUtil.getMagicCurrentValue());
            });
            Logs.logMsg("!!!!!!!!!!!! REWARD VIDEO EVER MATCH is LOADED ****");
        } else {
            Logs.pushClickedEvents("REWARDS", "EVER_MATCHED", "NOT_LOADED_EVR_MTCH", "EVR_MTCH_NOT_LOAD");
            loadRewardAd();
        }
    }

    public void setRewardsBannerEverMatched() {

        // Needs the fragment view to exist and to contain the offers container, since the banner
        // is placed there.
        LinearLayout cont = fragment.getView().findViewById(R.id.offers_container);

        String title = fragment.getResources().getString(R.string.free_reward);
        String msg = fragment.getResources().getString(R.string.free_reward_msg_ever_matched);
        long timeToShowAds = PrefUtils.loadFromPrefsLong("ADS_DISMISS_MS_EVER_MATCHED", 0);
        // A stored time of 0 means never dismissed; otherwise the banner waits until the stored
        // time has passed.
        if (timeToShowAds == 0 || timeToShowAds <= System.currentTimeMillis()) {
            if (title != null && title.length() > 0 && msg != null && msg.length() > 0) {

                RelativeLayout rl = (RelativeLayout) LayoutInflater.from(fragment.getActivityOnScreen()).inflate(R.layout.promote_layout, null);

                TextView messageTv = rl.findViewById(R.id.promote_ttl);
                TextView extraMessageTv = rl.findViewById(R.id.promote_msg);

                messageTv.setText(title);
                extraMessageTv.setText(msg);

                //put the promote pic
                ImageView rlImage = rl.findViewById(R.id.icon_promote);
                rlImage.setBackground(fragment.getResources().getDrawable(R.drawable.ic_ads));

                ColorMatrix matrix = new ColorMatrix();
                // Saturation 0 turns the ad icon grey.
                matrix.setSaturation(0);

                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                rlImage.setColorFilter(filter);

                //put the close icon
                View rlClose = rl.findViewById(R.id.close_promote);
                rlClose.setVisibility(View.VISIBLE);
                // Closing hides the banner and pushes the next showing 60000 ms, one minute, into
                // the future.
                rlClose.setOnClickListener(view -> {
                    //remove the banner
                    cont.removeAllViews();
                    //don't show again for one minute
                    PrefUtils.saveToPrefsLong("ADS_DISMISS_MS_EVER_MATCHED", System.currentTimeMillis() + 60000L);
                });
                rlClose.setVisibility(View.VISIBLE);

                // Tapping stores a 180000 ms delay before trying the ad, so the banner stays away
                // for three minutes whether the ad plays or not.
                rl.setOnClickListener(view -> {
                    Logs.pushClickedEvents("REWARDS", "Click_EVER_MATCHED", fragment.getInitialSelectedWindow().name(), "view_item");
                    //don't show again for three minutes
                    PrefUtils.saveToPrefsLong("ADS_DISMISS_MS_EVER_MATCHED", System.currentTimeMillis() + 180000L);
                    //show ads:
                    showRewardAds();
                });

                // Clearing first keeps a single banner when this runs again after each load.
                cont.removeAllViews();

                cont.addView(rl);
            }
        } else {
            // Reached while the dismiss delay is still running.
            Logs.logE("USER dismissed the reward Ever matched." + TimeUtil.getTimeFromMilsec(System.currentTimeMillis() - timeToShowAds));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_help, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        final int itemId = menuItem.getItemId();

        // The help item opens a dialog with a promo banner and the compare help text; other items
        // go to the superclass.
        if (itemId == R.id.help_id) {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivityOnScreen());
            LayoutInflater inflater = (LayoutInflater) fragment.getActivityOnScreen().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Logs.pushClickedEvents("COMPARE_NUMBERS", "Help", "Click_MENU_Help", "help_compare");
            View convertView = inflater.inflate(R.layout.dialog_msg_ads, null);

            AdsUtil.addPromoBanner(fragment.getActivityOnScreen(), convertView, false);

            TextView tv = convertView.findViewById(R.id.dialog_msg);
            tv.setText(R.string.help_compare_icon);
            builder.setView(convertView)
                    .setCancelable(true)
                    .setTitle(R.string.help_compare_ttl)
                    .setPositiveButton(getString(R.string.ok_st), (dialog, id) -> dialog.dismiss());
            AlertDialog alert = builder.create();
            alert.show();

            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Reacts to spinner selections by reloading or filtering the shared adapter and gating
     * filtered positions behind isPremiumOn.
     */
    public class myOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        Activity mLocalContext;
        ArrayAdapter<String> mLocalAdapter;
        GamesResultsNY mainResult;

        public myOnItemSelectedListener(Activity mLocalContext, ArrayAdapter<String> mLocalAdapter, GamesResultsNY mainResult) {
            this.mLocalContext = mLocalContext;
            this.mLocalAdapter = mLocalAdapter;
            this.mainResult = mainResult;
        }

        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {

            ArrayList<GamesResultsNY> newItems;

            // Position 0 replaces the list with the latest LIST_SIZE results, which also
            // re-enables paging through the end-of-list listener.
            if (position < 1) {
                Logs.logMsg("POS 0.");
                gamesResultsFromDB = DbOpenHelper.getGamesResultsFromDB(selectedGameSet.getGameId(), Constants.LIST_SIZE);
                adapter.clear();
                adapter.addAll(gamesResultsFromDB);
                adapter.notifyDataSetChanged();
            } else {
                if (isPremiumOn) {
                    // Only users who have not bought the feature spend a credit, one per filtered
                    // selection, and the toast shows what remains.
                    if (!BuyUtil.hasEverMatchedBought() && BuyUtil.getEverMatchedValue() > 0) {
                        BuyUtil.useOneEverMatchUse();
                        Toast.makeText(MainApplication.getAppContext(),
                                String.format(getString(R.string.magic_wand_toast_msg), BuyUtil.getEverMatchedValue() + ""),
                                Toast.LENGTH_SHORT).show();
                    }

                    // Position 1 asks for results sharing no ball; every higher position is passed
                    // unchanged to the match query, so the query's count meaning must follow the
                    // item order built in getSpinnerItems.
                    if (position == 1) {
                        newItems = DbOpenHelper.getGamesResultsThatNotMatch(selectedGameSet, null, mainResult);
                    } else {
                        //match * times:
                        newItems = DbOpenHelper.getGamesResultsThatMatch(selectedGameSet, null, mainResult, position);
                    }

                    Logs.logMsg(" It matches " + newItems.size() + " times");

                    adapter.clear();
                    for (GamesResultsNY result2 : newItems) {
                        adapter.insert(result2, adapter.getCount());
                    }
                    // An empty filter result leaves the list empty and shows an error dialog.
                    if (newItems.size() < 1) {
                        DialogUtil.showErrorDialog(fragment, 12432132, getString(R.string.no_match), getString(R.string.no_ball_match_msg));
                        Logs.logMsg(" NO matches for these numbers");
                    }
                    adapter.notifyDataSetChanged();

                    boolean isPremiumAfter = BuyUtil.hasEverMatchedBought() || BuyUtil.getEverMatchedValue() > 0;

                    if (isPremiumOn != isPremiumAfter) {
                        Logs.logMsg("Update Spinner!");
                    }

                    if (!BuyUtil.hasEverMatchedBought() && BuyUtil.getEverMatchedValue() < 0) {
                        setSpinner(filter);
                    }
                    // Recomputed after spending, so a user who just used the last credit, 1 going
                    // to 0, hits the buy dialog on the next filtered choice.
                    isPremiumOn = BuyUtil.hasEverMatchedBought() || BuyUtil.getEverMatchedValue() > 0;

                } else {
                    showDialogReward();
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }
}
