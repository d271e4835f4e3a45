/*
 * Runs the screen where the user keeps two comma-separated lists of ball numbers, favorites and
 * exclusions, each with a checkbox and an edit field. The lists and both checkbox states live in
 * the "Pref" SharedPreferences under "Numere", "Excluse", "Bfav" and "Bexc", read in
 * configureForPageState and written back by writeInstanceState after each change. Adding a number
 * is capped by the combined size of both lists against BuyUtil.getSizeFavExcl(); at the cap a buy
 * dialog appears. A rewarded ad, loaded by loadRewardAd and shown by showRewardAds, raises the
 * allowance. Dialog button clicks return through positiveActionDialogClick and
 * negativeActionDialogClick, routed by the two dialog ids.
 */
package com.mitario.baseapp.main.hist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.mitario.baseapp.R;
import com.mitario.baseapp.adapters.BallsLayout;
import com.mitario.baseapp.api.LottoDrawing;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyActivity;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.BallsDrawUtil;
import com.mitario.baseapp.util.BuyUtil;
import com.mitario.baseapp.util.DialogUtil;
import com.mitario.baseapp.util.FeaturesUtil;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.UtilityFn;

import java.util.ArrayList;

public class FavoriteBallsView extends CustomWindow implements DialogUtil.MyAlertDialogFragment.DialogUtilActivity {
    /**
     * Dialog ids passed to DialogUtil.showDialog, so the shared positive and negative callbacks
     * can tell the buy dialog from the reward dialog.
     */
    public static final int DIALOG_FAV_EXCL_BUY = 1673234;
    public static final int DIALOG_FAV_EXCL_REWARDS = 4133471;
    /**
     * Checkbox for applying the exclusion list; its state is mirrored into stbexc as "1" or "0".
     */
    private CheckBox bexc;
    private CheckBox bfav;
    /**
     * Checkbox states as stored strings: "1" when checked, "0" when not, and "1" by default when
     * nothing is saved yet.
     */
    private String stbexc;
    private String stbfav;
    private EditText textEditExclude;
    private EditText textedfav;
    /**
     * Comma-separated ball numbers, split with "," by UtilityFn.getArrayWithMaxBall. An empty
     * string means an empty list.
     */
    private String favoriteNumbersSaved;
    private String excludedNumbersSaved;
    private BallsLayout favBallContainer;
    private BallsLayout excBallContainer;
    private ScrollView scroll;
    private LinearLayout favContainer;
    private LinearLayout excContainer;
    private ImageView favAddRemove;
    private ImageView excAddRemove;
    private TextView textFavUsed;
    private RewardedAd rewardedAd;
    /**
     * Static, so it is shared by every instance and starts false in each new process. loadRewardAd
     * uses it to ignore a loading flag left in preferences by an earlier process.
     */
    private static boolean rewardLoadStartedInProcess;

    public FavoriteBallsView(CustomFragment fragment) {
        super(fragment, R.layout.game_options_layout, R.drawable.ic_launcher);
    }

    /**
     * Tapping a drawn exclusion ball copies its value into the exclusion edit field. Pressing the
     * add/remove button then finds that value already in the list and removes it through
     * delOneExlNumber.
     */
    BallsDrawUtil.EditDraw updateExcludeBallInterface = new BallsDrawUtil.EditDraw() {

        @Override
        public void updateDraw(int idInteger, String ballClickedToDelete) {
            textEditExclude.setText(ballClickedToDelete);
        }
    };
    /**
     * Same as above for the favorite list: the tapped ball's value goes into the favorite field so
     * the next button press removes it.
     */
    BallsDrawUtil.EditDraw updateFavBallInterface = new BallsDrawUtil.EditDraw() {

        @Override
        public void updateDraw(int idInteger, String ballClickedToDelete) {
            textedfav.setText(ballClickedToDelete);
        }
    };

    @Override
    public String getActionBarTitle() {
        return getString(R.string.fav_exc);
    }

    @Override
    public void configureForPageState(final ViewGroup pageView, LayoutInflater inflater, Resources resources) {

        scroll = pageView.findViewById(R.id.scroll_generate);
        favContainer = pageView.findViewById(R.id.fav_container);
        excContainer = pageView.findViewById(R.id.exc_container);

        textedfav = favContainer.findViewById(R.id.fav_exc_edit);
        textEditExclude = excContainer.findViewById(R.id.fav_exc_edit);
        textFavUsed = pageView.findViewById(R.id.tv_fav_exc_used);
        bfav = favContainer.findViewById(R.id.checkBox_apply);
        bexc = excContainer.findViewById(R.id.checkBox_apply);

        excAddRemove = excContainer.findViewById(R.id.button_add_remove_ball);
        favAddRemove = favContainer.findViewById(R.id.button_add_remove_ball);

        // LightingColorFilter multiplies each RGB channel by the multiplier's RGB (all zero here)
        // and then adds the given color. Every pixel's color is therefore replaced by
        // myTxtDrkColor, so the plus/minus icons are drawn in the dark text color with their alpha
        // shape kept.
        int myDrkColor = fragment.getResources().getColor(R.color.myTxtDrkColor);
        LightingColorFilter filter1 = new LightingColorFilter(0xff000000, myDrkColor);
        favAddRemove.setColorFilter(filter1);
        excAddRemove.setColorFilter(filter1);

        SharedPreferences settings = MainApplication.getAppContext().getSharedPreferences("Pref", 0);
        // Missing keys default to "1", so both lists start applied on first run.
        stbfav = settings.getString("Bfav", "1");
        stbexc = settings.getString("Bexc", "1");
        TextView tv_fav_exc = excContainer.findViewById(R.id.tv_fav_exc);
        tv_fav_exc.setText(R.string.exclusion);

        favoriteNumbersSaved = settings.getString("Numere", "");
        excludedNumbersSaved = settings.getString("Excluse", "");

        // The checkboxes are set before their listeners are attached. If the order were reversed,
        // restoring the state would call writeInstanceState during setup.
        setCheck();

        bfav.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                writeInstanceState();
            }
        });
        bexc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                writeInstanceState();
            }
        });

        // The tag on each add/remove button holds that side's current list string and is reset
        // whenever the list changes.
        favAddRemove.setTag(favoriteNumbersSaved);
        excAddRemove.setTag(excludedNumbersSaved);

        favBallContainer = favContainer.findViewById(R.id.fav_exc_ball_container);
        excBallContainer = excContainer.findViewById(R.id.fav_exc_ball_container);

        // One drawing object is built per list from its saved string and handed to the matching
        // ball container together with the tap callback. The second instance is created on
        // purpose, so the favorite drawing is not changed after it was handed over.
        LottoDrawing d = new LottoDrawing();
        d.setBalls(favoriteNumbersSaved);
        favBallContainer.ballsList(fragment.getActivityOnScreen(), d, updateFavBallInterface);
        d = new LottoDrawing();
        d.setBalls(excludedNumbersSaved);

        loadRewardAd();

        // Counter text: the fav_used format receives the number of items in both lists together,
        // then the limit. For example, 3 favorites and 2 exclusions with a limit of 10 give the
        // arguments 5 and 10.
        textFavUsed.setText(String.format(
                getString(R.string.fav_used),
                UtilityFn.createArray(excludedNumbersSaved).size()
                        + UtilityFn.createArray(favoriteNumbersSaved).size(),
                BuyUtil.getSizeFavExcl()));

        excBallContainer.ballsList(fragment.getActivityOnScreen(), d, updateExcludeBallInterface);

        // Each watcher gets its own side's button first and the other side's button second.
        textedfav.addTextChangedListener(UtilityFn.ballEditTextWatcher(favAddRemove, excAddRemove));
        textEditExclude.addTextChangedListener(UtilityFn.ballEditTextWatcher(excAddRemove, favAddRemove));

        textedfav.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                UtilityFn.logMsg("view Fav EditText:" + hasFocus);
                // When the favorite field gains focus, the scroll moves down by the heights of the
                // spinner row and the headers. This brings the favorite field into view above the
                // keyboard. The scroll happens only when the spinner row exists in this layout.
                if (hasFocus) {
                    View spinnerContainer = pageView.findViewById(R.id.linearLayout6);
                    LinearLayout headers = pageView.findViewById(R.id.headersContainer);
                    if (spinnerContainer != null) {
                        UtilityFn.logMsg("spinnerContainer:" + spinnerContainer.getHeight() + "\nheadersContainer:" + headers.getHeight() + "\ntextedfavH:" + textedfav.getHeight());
                        if (scroll != null)
                            scroll.smoothScrollTo(0, spinnerContainer.getHeight() + headers.getHeight());
                    }
                } else {
                    // On focus loss the keyboard is closed for the field that just lost focus.
                    fragment.getActivityOnScreen();
                    MyActivity.closeKeyboard(textedfav);
                }
            }
        });
        textEditExclude.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                UtilityFn.logMsg("view Fav EditText:" + hasFocus);
                if (hasFocus) {
                    LinearLayout optionContainer = pageView.findViewById(R.id.optionContainer);
                    // The exclusion field sits lower in the layout, so gaining focus scrolls
                    // toward the bottom of the scroll view.
                    if (scroll != null)
                        scroll.smoothScrollTo(0, scroll.getBottom());
                } else {
                    fragment.getActivityOnScreen();
                    MyActivity.closeKeyboard(textEditExclude);
                }
            }
        });

        // The ball container can take focus in touch mode and requests it here. Focus therefore
        // starts on the container, not on an edit field, and the focus listeners above do not
        // scroll or open the keyboard on entry.
        favBallContainer.setFocusableInTouchMode(true);
        favBallContainer.requestFocus();
        // The add/remove buttons save after every press. This persists both adds and removals,
        // because delOneFavNumber and delOneExlNumber do not write preferences themselves.
        favAddRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToFavNumbers();
                writeInstanceState();
            }

        });
        excAddRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToExlNumbers();
                writeInstanceState();
            }

        });
        // Remove-all buttons ask for confirmation first. Saving happens inside the dialog's
        // positive action, not here.
        View removeAllFav = favContainer.findViewById(R.id.button_remove_all);
        removeAllFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delAllFavNumbers();
            }

        });
        View removeAllExc = excContainer.findViewById(R.id.button_remove_all);
        removeAllExc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delAllExlNumbers();
            }

        });
    }

    /**
     * Puts a promotion banner for the reward ad into offerContainer, replacing anything already
     * there. It does nothing when a dismiss time is stored under "ADS_DISMISS_MS_MAGIC_WAND" and
     * that time has already passed.
     */
    public void setRewardsBannerMagic(final LinearLayout offerContainer) {
        String title = fragment.getResources().getString(R.string.free_reward);
        String message = fragment.getResources().getString(R.string.free_reward_msg_fav);
        long adsDismiss = PrefUtils.loadFromPrefsLong("ADS_DISMISS_MS_MAGIC_WAND", 0);
        // A stored value of 0 means no dismiss time was ever saved, so the banner is shown. Any
        // nonzero timestamp earlier than now suppresses it.
        if (adsDismiss != 0 && adsDismiss < System.currentTimeMillis()) {
            Logs.logE("USER dismissed the reward Magic Wand.");
            return;
        }

        // The banner is built only when both the title and message resources are non-empty.
        if (title != null && title.length() > 0 && message != null && message.length() > 0) {

            RelativeLayout promoteLayout = (RelativeLayout) LayoutInflater.from(fragment.getActivityOnScreen()).inflate(R.layout.promote_layout, null);
            TextView titleTV = (TextView) promoteLayout.findViewById(R.id.promote_ttl);
            TextView messageTV = (TextView) promoteLayout.findViewById(R.id.promote_msg);
            titleTV.setText(title);
            messageTV.setText(message);
            ImageView iconPromote = promoteLayout.findViewById(R.id.icon_promote);
            iconPromote.setBackground(fragment.getResources().getDrawable(R.drawable.ic_ads));

            // Saturation 0 turns the ad icon gray.
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            iconPromote.setColorFilter(filter);


            View closePromote = (View) promoteLayout.findViewById(R.id.close_promote);
            closePromote.setVisibility(View.VISIBLE);
            // The close button clears the whole offers container, so this removes the banner for
            // as long as the view exists; nothing is written to preferences.
            closePromote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    offerContainer.removeAllViews();
                }
            });

            closePromote.setVisibility(View.VISIBLE);
            // Tapping the banner logs the click, clears the stored "REWARD_ID" and tries to show
            // the loaded ad.
            promoteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logs.pushClickedEvents("REWARDS", "Click_FAV_EXC", fragment.getInitialSelectedWindow().name(), "view_item");
                    PrefUtils.saveToPrefs("REWARD_ID", "");

                    showRewardAds();
                }
            });
            // The container is cleared first, so repeated loads leave exactly one banner in it.
            offerContainer.removeAllViews();
            offerContainer.addView(promoteLayout);

        }

    }

    /**
     * Shows the loaded rewarded ad and adds the earned amount to the favorites/exclusions
     * allowance. If no ad is loaded yet, it only logs and starts a load, so the user has to tap
     * again once one arrives.
     */
    private void showRewardAds() {
        if (rewardedAd != null) {
            // Records the time of the ad click under "AdsClick"; the dismiss callback records it
            // again.
            PrefUtils.saveToPrefsLong("AdsClick", System.currentTimeMillis());
            rewardedAd.show(fragment.getActivityOnScreen(), new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    // Handle the reward.
                    BuyUtil.saveFav(BuyUtil.getFavExcCurrentValue() + rewardItem.getAmount());
                    String msg = String.format(getString(R.string.receive_fav), rewardItem.getAmount());
                    Toast mesaj = Toast.makeText(fragment.getContext(), msg, Toast.LENGTH_SHORT);
                    mesaj.show();
                    Logs.logMsg("You received " + rewardItem.getAmount() + " Favorite or Excluded numbers.");
                    Logs.pushClickedEvents("REWARD_FAV", "FEATURE", "Click_DLG_DIALOG", "DLG_FAV_RWDS");
                }
            });
            Logs.logMsg("!!!!!!!!!!!! REWARD VIDEO FAV is LOADED ****");
        } else {
            Logs.pushClickedEvents("REWARD_FAV", "FEATURE", "NOT_LOADED_FAV", "FAV_NOT_LOAD");
            loadRewardAd();
        }
    }

    /**
     * Starts a rewarded ad load only when every guard passes. The full feature must not be bought,
     * the stored allowance must be below 100 and no load may be in flight. The allowance must also
     * be at most the number of balls in use. For example, an allowance of 10 with 10 numbers in
     * use loads an ad, but with 7 in use it does not.
     */
    private void loadRewardAd() {
        // This flag is kept in preferences, and it is cleared only by onAdLoaded or
        // onAdFailedToLoad. A value left by an earlier process is ignored. While it is true, no
        // second load starts from this or any other instance.
        boolean isStartLoad_F = PrefUtils.loadFromPrefsBoolean("START_LOAD_R_NEW_F", false)
                && rewardLoadStartedInProcess;
        Logs.logMsg("isStartLoad_F:" + isStartLoad_F);
        // Both lists are split with the same call and maximum as in the add methods, so the count
        // compared here matches the one used to block additions.
        ArrayList<String> nr_list_fav = UtilityFn.getArrayWithMaxBall(favoriteNumbersSaved, ",", 100);
        ArrayList<String> nr_list_excl = UtilityFn.getArrayWithMaxBall(excludedNumbersSaved, ",", 100);
        int totalNumVal = nr_list_fav.size() + nr_list_excl.size();

        if (!BuyUtil.hasFavExclFullBought() // full feature not bought
                && BuyUtil.getFavExcCurrentValue() < 100 // allowed count is below 100
                && !isStartLoad_F // not performing other loading task
                && (BuyUtil.getFavExcCurrentValue() <= totalNumVal) // allowed count does not exceed the numbers in use
        ) {
            if (this.rewardedAd == null && rewardedAd == null) {
                // Both flags are raised before the request is sent, so a call that arrives while
                // this load is pending fails the isStartLoad_F check and starts no second load.
                PrefUtils.saveToPrefsBoolean("START_LOAD_R_NEW_F", true);
                rewardLoadStartedInProcess = true;

                AdRequest adRequest = new AdRequest.Builder().build();
                final FullScreenContentCallback fullScreenContentCallback =
                        new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                Logs.logMsg("onAdShowedFullScreenContent. Send Analytics");
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when ad is dismissed.
                                // Don't forget to set the ad reference to null so you
                                // don't show the ad a second time.
                                Logs.logMsg("onAdDismissedFullScreenContent. Send Analytics");
                                // Dropping the reference after dismissal means the same ad is
                                // never shown twice. The reload right after it fetches the next ad
                                // only if loadRewardAd's guards still pass.
                                rewardedAd = null;
                                PrefUtils.saveToPrefsLong("AdsClick", System.currentTimeMillis());
                                loadRewardAd();
                            }
                        };

                RewardedAd.load(fragment.getContext(), fragment.getString(R.string.ad_reward_fav_excl),
                        adRequest, new RewardedAdLoadCallback() {
                            @Override
                            public void onAdLoaded(RewardedAd ad) {
                                Logs.logMsg("reward loaded favReward");
                                PrefUtils.saveToPrefsBoolean("START_LOAD_R_NEW_F", false);
                                // Once an ad is ready, the banner is placed only if the fragment
                                // still has a view; the ad is kept either way.
                                View fragmentView = fragment.getView();
                                if (fragmentView != null)
                                    setRewardsBannerMagic((LinearLayout) fragmentView.findViewById(R.id.offers_container));
                                rewardedAd = ad;
                                rewardedAd.setFullScreenContentCallback(fullScreenContentCallback);
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadError) {
                                // Handle the error.
                                Logs.logE("Error loading rewards STATS GRAPH." + loadError.getMessage());
                                Logs.pushClickedEvents("REWARDS", "Error", "NOT_LOADED_MAG", "NOT_LOAD_E:" + loadError.getCode() + loadError.getMessage());
                                // A failed load clears the preference flag so a later call can try
                                // again; rewardedAd stays null.
                                PrefUtils.saveToPrefsBoolean("START_LOAD_R_NEW_F", false);
                                super.onAdFailedToLoad(loadError);
                            }
                        });
            }
        }

    }

    /**
     * Copies the checkbox states into stbfav and stbexc, then writes both flags and both list
     * strings in one edit. The result comes from commit(), which writes synchronously and returns
     * true when the values were stored.
     */
    public boolean writeInstanceState() {
        SharedPreferences settings = MainApplication.getAppContext().getSharedPreferences("Pref", 0);
        SharedPreferences.Editor editor = settings.edit();

        updateCheckFavExcl();
        editor.putString("Bfav", stbfav);
        editor.putString("Bexc", stbexc);
        editor.putString("Numere", favoriteNumbersSaved);
        editor.putString("Excluse", excludedNumbersSaved);

        return editor.commit();
    }

    /**
     * Maps each checkbox to the stored form: checked becomes "1", unchecked "0". These are the
     * only values this class writes for the two flags.
     */
    public void updateCheckFavExcl() {
        if (bfav.isChecked()) {
            stbfav = "1";
        } else {
            stbfav = "0";
        }

        if (bexc.isChecked()) {
            stbexc = "1";
        } else {
            stbexc = "0";
        }
    }

    /**
     * Any stored value above zero checks its box. Integer.parseInt throws NumberFormatException on
     * text that is not a number, so the keys must hold integer strings such as the "1"/"0" written
     * by updateCheckFavExcl.
     */
    private void setCheck() {
        if (Integer.parseInt(stbfav) > 0)
            bfav.setChecked(true);
        else
            bfav.setChecked(false);

        if (Integer.parseInt(stbexc) > 0)
            bexc.setChecked(true);
        else
            bexc.setChecked(false);
    }

    @Override
    public boolean currentPageGoBack() {
        return false;
    }

    /**
     * Asks for confirmation before clearing all favorites; with an empty list it only shows a
     * toast. On "yes" it empties the list and views, resets the button to the plus icon, saves and
     * refreshes the counter.
     */
    private void delAllFavNumbers() {
        Logs.pushClickedEvents("FAV_EXC", "Click", "DelAllFavNumber", (favoriteNumbersSaved + favoriteNumbersSaved.length() + "_" + BuyUtil.getSizeFavExcl()));

        if (favoriteNumbersSaved.length() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivityOnScreen());
            builder.setMessage(R.string.estifav)
                    .setCancelable(true)
                    .setTitle(R.string.stworn)
                    .setPositiveButton(getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    favoriteNumbersSaved = "";
                                    favBallContainer.removeAllViews();

                                    textedfav.setText("");
                                    favAddRemove.setImageResource(R.drawable.ic_plus);
                                    writeInstanceState();

                                    // The counter is refreshed after saving, so it shows the
                                    // exclusions plus zero favorites.
                                    textFavUsed.setText(String.format(
                                            getString(R.string.fav_used),
                                            UtilityFn.createArray(excludedNumbersSaved).size()
                                                    + UtilityFn.createArray(favoriteNumbersSaved).size(),
                                            BuyUtil.getSizeFavExcl()));
                                    dialog.dismiss();

                                }
                            }).setNegativeButton(getString(R.string.no),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            Toast mesaj = Toast.makeText(fragment.getActivityOnScreen(), getString(R.string.mesaj18),
                    Toast.LENGTH_LONG);
            mesaj.show();
        }

    }

    /**
     * Mirrors delAllFavNumbers for the exclusion list, with its own confirmation message and
     * empty-list toast.
     */
    private void delAllExlNumbers() {
        Logs.pushClickedEvents("FAV_EXC", "Click", "DelAllExcNumber", (excludedNumbersSaved + "_" + excludedNumbersSaved.length() + "_" + BuyUtil.getSizeFavExcl()));

        if (excludedNumbersSaved.length() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivityOnScreen());
            builder.setMessage(R.string.estiexc)
                    .setCancelable(true)
                    .setTitle(R.string.stworn)
                    .setPositiveButton(getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    excludedNumbersSaved = "";
                                    excBallContainer.removeAllViews();

                                    textEditExclude.setText("");
                                    excAddRemove.setImageResource(R.drawable.ic_plus);
                                    writeInstanceState();

                                    textFavUsed.setText(String.format(
                                            getString(R.string.fav_used),
                                            UtilityFn.createArray(excludedNumbersSaved).size()
                                                    + UtilityFn.createArray(favoriteNumbersSaved).size(),
                                            BuyUtil.getSizeFavExcl()));
                                    dialog.dismiss();
                                }
                            }).setNegativeButton(getString(R.string.no),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            Toast mesaj = Toast.makeText(fragment.getActivityOnScreen(), getString(R.string.mesaj22),
                    Toast.LENGTH_LONG);
            mesaj.show();
        }

    }

    /**
     * Removes the number typed in the exclusion field when the search finds it in the saved list;
     * otherwise it shows a toast. On success it rebuilds the drawn balls, clears the field,
     * updates the button tag and icon, and refreshes the counter. The caller is responsible for
     * saving.
     */
    private void delOneExlNumber() {
        Logs.pushClickedEvents("FAV_EXC", "Click", "DelExcNumber", (excludedNumbersSaved + "_" + excludedNumbersSaved.length() + "_" + BuyUtil.getSizeFavExcl()));
        if (textEditExclude.getText().length() > 0
                && UtilityFn.searchInString(excludedNumbersSaved, textEditExclude.getText().toString())) {

            // removeItemFromArray returns the new list string, which replaces the stored one. The
            // ball views are then removed and redrawn from it, not edited one by one.
            excludedNumbersSaved = UtilityFn.removeItemFromArray(fragment.getActivityOnScreen(), excludedNumbersSaved, textEditExclude.getText().toString());
            excBallContainer.removeAllViews();

            LottoDrawing d = new LottoDrawing();
            d.setBalls(excludedNumbersSaved);

            textEditExclude.setText("");
            excBallContainer.ballsList(fragment.getActivityOnScreen(), d, updateExcludeBallInterface);
            excContainer.findViewById(R.id.button_add_remove_ball).setTag(excludedNumbersSaved);
            excAddRemove.setImageResource(R.drawable.ic_plus);
            textFavUsed.setText(String.format(
                    getString(R.string.fav_used),
                    UtilityFn.createArray(excludedNumbersSaved).size()
                            + UtilityFn.createArray(favoriteNumbersSaved).size(),
                    BuyUtil.getSizeFavExcl()));
        } else {
            Toast mesaj = Toast.makeText(fragment.getActivityOnScreen(), getString(R.string.mesaj22),
                    Toast.LENGTH_LONG);
            mesaj.show();
        }
    }

    /**
     * Favorite-list counterpart of delOneExlNumber: it removes the typed number if found, redraws,
     * clears the field, resets tag and icon, and refreshes the counter.
     */
    private void delOneFavNumber() {
        Logs.pushClickedEvents("FAV_EXC", "Click", "DelFavNumber", (favoriteNumbersSaved + favoriteNumbersSaved.length() + "_" + BuyUtil.getSizeFavExcl()));
        if (textedfav.getText().length() > 0
                && UtilityFn.searchInString(favoriteNumbersSaved, textedfav.getText().toString())) {
            favoriteNumbersSaved = UtilityFn.removeItemFromArray(fragment.getActivityOnScreen(), favoriteNumbersSaved, textedfav.getText().toString());
            favBallContainer.removeAllViews();

            LottoDrawing d = new LottoDrawing();
            d.setBalls(favoriteNumbersSaved);
            textedfav.setText("");
            favBallContainer.ballsList(fragment.getActivityOnScreen(), d, updateFavBallInterface);
            favContainer.findViewById(R.id.button_add_remove_ball).setTag(favoriteNumbersSaved);
            favAddRemove.setImageResource(R.drawable.ic_plus);
            textFavUsed.setText(String.format(
                    getString(R.string.fav_used),
                    UtilityFn.createArray(excludedNumbersSaved).size()
                            + UtilityFn.createArray(favoriteNumbersSaved).size(),
                    BuyUtil.getSizeFavExcl()));
        } else {
            Toast mesaj = Toast.makeText(fragment.getActivityOnScreen(), getString(R.string.mesaj18),
                    Toast.LENGTH_LONG);
            mesaj.show();
        }
    }

    /**
     * Toggles the typed number in the exclusion list. A value already present is removed. A new
     * value is added only while the combined count of both lists is below the limit. At the limit
     * the feature offer dialog is shown, or the buy dialog if the offer dialog does not appear.
     */
    private void addToExlNumbers() {
        if (textEditExclude.getText().toString().trim().length() > 0) {
            String addedFav = textEditExclude.getText().toString();
            Logs.pushClickedEvents("FAV_EXC", "Click", "AddExcNumber", (addedFav + "_" + excludedNumbersSaved + "_" + excludedNumbersSaved.length() + "_"
                    + BuyUtil.getSizeFavExcl()));

            ArrayList<String> nr_list_fav = UtilityFn.getArrayWithMaxBall(favoriteNumbersSaved, ",", 100);
            ArrayList<String> nr_list_excl = UtilityFn.getArrayWithMaxBall(excludedNumbersSaved, ",", 100);

            // The presence check compares the text as typed. The add path below parses the trimmed
            // text through getStringAsInt before storing it.
            if (nr_list_excl.contains(addedFav)) {
                delOneExlNumber();
            } else {
                UtilityFn.logE("excludedNumbersSaved:" + excludedNumbersSaved);
                int currentFavExclCount = nr_list_fav.size() + nr_list_excl.size();
                // Taking the max with the current count means the comparison below passes only
                // when the limit is strictly above the count. With a limit of 12 and 10 in use,
                // max is 12 and the add proceeds. With a limit of 10 or of 8 and 10 in use, max is
                // 10, 10 > 10 is false and the buy path runs.
                int maxFavExlAllowed = Math.max(BuyUtil.getSizeFavExcl(), currentFavExclCount);

                UtilityFn.logMsg("currentFavExclCount:" + currentFavExclCount + " maxFavExlAllowed:" + maxFavExlAllowed);

                if (maxFavExlAllowed > currentFavExclCount) {
                    addedFav = String.valueOf(UtilityFn.getStringAsInt(textEditExclude.getText().toString().trim()));
                    // The favorite list is passed in along with the exclusion list and the new
                    // value. The returned string becomes the new exclusion list.
                    excludedNumbersSaved = UtilityFn.addItemToStringArray(fragment.getActivityOnScreen(),
                            excludedNumbersSaved, addedFav, favoriteNumbersSaved);
                    UtilityFn.logMsg("excludedNumbersSaved:" + excludedNumbersSaved);
                    excBallContainer.removeAllViews();

                    LottoDrawing d = new LottoDrawing();
                    d.setBalls(excludedNumbersSaved);
                    textEditExclude.setText("");
                    excBallContainer.ballsList(fragment.getActivityOnScreen(), d, updateExcludeBallInterface);

                    excContainer.findViewById(R.id.button_add_remove_ball).setTag(excludedNumbersSaved);
                    // After a successful add the field is empty, and the button is set to the
                    // minus icon.
                    excAddRemove.setImageResource(R.drawable.ic_minus);
                    textFavUsed.setText(String.format(
                            getString(R.string.fav_used),
                            UtilityFn.createArray(excludedNumbersSaved).size()
                                    + UtilityFn.createArray(favoriteNumbersSaved).size(),
                            BuyUtil.getSizeFavExcl()));
                } else {
                    // When showDialogGiveFeatures returns true nothing else happens here.
                    // Otherwise the buy dialog is shown, with a third free reward button only when
                    // isNetworkAvailable() returns an empty string and an ad is already loaded.
                    if (!fragment.showDialogGiveFeatures("FAV_EXC", 3)) {
                        Logs.pushClickedEvents("FAV_EXC", "FEATURE", "AddExcNumber", (maxFavExlAllowed + "_" + addedFav + "_" + favoriteNumbersSaved + favoriteNumbersSaved.length() + "_"
                                + BuyUtil.getSizeFavExcl()));
                        if (!TextUtils.isEmpty(MainApplication.isNetworkAvailable()) || rewardedAd == null) {
                            DialogUtil.showDialog(fragment, DIALOG_FAV_EXCL_BUY, getString(R.string.premium_feature), getString(R.string.fav_excl_buy_dialog_msg) + "\n" +
                                            getString(R.string.you_can_buy_later), R.string.buy, R.string.cancel);
                        } else {
                            DialogUtil.showDialog(fragment, DIALOG_FAV_EXCL_BUY, getString(R.string.premium_feature), getString(R.string.fav_excl_buy_dialog_msg) + "\n" +
                                            getString(R.string.you_can_buy_later), R.string.buy, R.string.free_reward, R.string.cancel);
                        }

                    }
                }

            }
        } else {
            // Blank or whitespace-only input adds nothing and shows a toast.
            Toast mesaj = Toast.makeText(fragment.getActivityOnScreen(), getString(R.string.mesaj23),
                    Toast.LENGTH_LONG);
            mesaj.show();
        }
    }

    /**
     * Toggles the typed number in the favorite list with the same rules as addToExlNumbers: a
     * present value is removed, and a new one is added only below the combined limit, with the buy
     * dialog at the limit. Unlike the exclusion path, a successful add leaves the button icon
     * unchanged.
     */
    private void
    addToFavNumbers() {
        if (textedfav.getText().toString().trim().length() > 0) {
            String added_fav = textedfav.getText().toString();
            Logs.pushClickedEvents("FAV_EXC", "Click", "AddFavNumber", (added_fav + "_" + favoriteNumbersSaved + "_" + favoriteNumbersSaved.length() + "_"
                    + BuyUtil.getSizeFavExcl()));

            ArrayList<String> nr_list_fav = UtilityFn.getArrayWithMaxBall(favoriteNumbersSaved, ",", 100);
            ArrayList<String> nr_list_excl = UtilityFn.getArrayWithMaxBall(excludedNumbersSaved, ",", 100);

            if (nr_list_fav.contains(added_fav)) {
                delOneFavNumber();
            } else {

                UtilityFn.logE("nr_fav:" + favoriteNumbersSaved);
                int currentFavExclCount = nr_list_fav.size() + nr_list_excl.size();
                // Same strict-limit test as in addToExlNumbers. For example, a limit of 5 with 3
                // favorites and 2 exclusions gives max 5, and 5 > 5 is false, so the number is not
                // added.
                int maxFavExlAllowed = Math.max(BuyUtil.getSizeFavExcl(), currentFavExclCount);

                UtilityFn.logMsg("currentFavExclCount:" + currentFavExclCount + " maxFavExlAllowed:" + maxFavExlAllowed);

                if (maxFavExlAllowed > currentFavExclCount) {
                    // The stored value is the text parsed by getStringAsInt, so the list keeps the
                    // parsed form. The exclusion list is passed in alongside.
                    added_fav = String.valueOf(UtilityFn.getStringAsInt(textedfav.getText().toString()));
                    favoriteNumbersSaved = UtilityFn.addItemToStringArray(fragment.getActivityOnScreen(),
                            favoriteNumbersSaved, added_fav, excludedNumbersSaved);
                    UtilityFn.logMsg("nr_fav:" + favoriteNumbersSaved);
                    favBallContainer.removeAllViews();

                    LottoDrawing d = new LottoDrawing();
                    d.setBalls(favoriteNumbersSaved);
                    textedfav.setText("");
                    favBallContainer.ballsList(fragment.getActivityOnScreen(), d, updateFavBallInterface);

                    favContainer.findViewById(R.id.button_add_remove_ball).setTag(favoriteNumbersSaved);
                    textFavUsed.setText(String.format(
                            getString(R.string.fav_used),
                            UtilityFn.createArray(excludedNumbersSaved).size()
                                    + UtilityFn.createArray(favoriteNumbersSaved).size(),
                            BuyUtil.getSizeFavExcl()));
                } else {
                    // Same dialog choice as in addToExlNumbers: only buy and cancel, unless
                    // isNetworkAvailable() returns an empty string and an ad is loaded.
                    if (!fragment.showDialogGiveFeatures("FAV_EXC", 3)) {
                        Logs.pushClickedEvents("FAV_EXC", "FEATURE", "AddFavNumber", (maxFavExlAllowed + "_" + added_fav + "_" + favoriteNumbersSaved + favoriteNumbersSaved.length() + "_"
                                + BuyUtil.getSizeFavExcl()));
                        if (!TextUtils.isEmpty(MainApplication.isNetworkAvailable()) || rewardedAd == null) {
                            DialogUtil.showDialog(fragment, DIALOG_FAV_EXCL_BUY, getString(R.string.premium_feature), getString(R.string.fav_excl_buy_dialog_msg) + "\n" +
                                            getString(R.string.you_can_buy_later), R.string.buy, R.string.cancel);
                        } else {
                            DialogUtil.showDialog(fragment, DIALOG_FAV_EXCL_BUY, getString(R.string.premium_feature), getString(R.string.fav_excl_buy_dialog_msg) + "\n" +
                                            getString(R.string.you_can_buy_later), R.string.buy, R.string.free_reward, R.string.cancel);
                        }
                    }

                }
            }
        } else {
            Toast mesaj = Toast.makeText(fragment.getActivityOnScreen(), getString(R.string.mesaj24),
                    Toast.LENGTH_LONG);
            mesaj.show();
        }
    }

    @Override
    public void positiveActionDialogClick(int idDialogFragment, String... granularity) {
        if (idDialogFragment == DIALOG_FAV_EXCL_REWARDS) {
            BuyUtil.createDeal("FAV_EXC");
            Logs.pushClickedEvents("FAV_EXC", "FEATURE", "Click_DLG_DIALOG", "POS_DLG_FAV_REWARDS");
            showRewardAds();
        } else if (idDialogFragment == DIALOG_FAV_EXCL_BUY) {
            if (FeaturesUtil.isAnyOfferAvailable()) {
                Logs.pushClickedEvents("FAV_EXC", "FEATURE", "Click_DIALOG", "POS_DIALOG_STATS_BUY");
                fragment.configurePage(FavFragment.PageState.BUY_FEATURES, MyFragment.ShiftStyle.SHIFT_FROM_BOTTOM);
            } else {
                BuyUtil.buyItem(fragment.getActivityOnScreen(), getString(R.string.sku_fav_unl));
                BuyUtil.createDeal("FAV_EXC");
            }
        }

    }

    @Override
    public void negativeActionDialogClick(int idDialogFragment, String... granularity) {
        if (idDialogFragment == DIALOG_FAV_EXCL_BUY) {
            if (TextUtils.isEmpty(MainApplication.isNetworkAvailable())) {
                // The load is started before the reward dialog opens, so an ad may be ready by the
                // time the user taps to watch. If it is not, showRewardAds starts another load
                // attempt.
                loadRewardAd();
                DialogUtil.showDialog(fragment, DIALOG_FAV_EXCL_REWARDS, getString(R.string.free_reward), getString(R.string.free_reward_msg_fav),
                        R.string.reward_watch, R.string.cancel);
                Logs.pushClickedEvents("FAV_EXC", "REWARDS", "FAV_EXC_DIALOG", "NO_DIALOG_FAV_EXCL_BUY");
            }
        } else if (idDialogFragment == DIALOG_FAV_EXCL_REWARDS) {
            BuyUtil.createDeal("FAV_EXC");
            Logs.pushClickedEvents("FAV_EXC", "FEATURE", "Cancel_DIALOG", "NO_DIALOG_FAV_EXCL_REWARDS");
        }


    }
}
