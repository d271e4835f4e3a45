/*
 * A purchase screen that shows paid products and donation amounts as radio buttons, remembers
 * which product ID is selected, and starts a store purchase for it. configureForPageState binds
 * the buttons, fills their labels, asks BuyUtil for localized donation prices, and installs a
 * checked-change listener on each button. Each listener stores its product ID in fragment state
 * under SELECTED_CHK_KEY and passes the button to setClickListener. setViewOffer writes the
 * product ID into a button's tag and adds a discount label when getOfferSKU finds a live offer in
 * preferences. The click handler and the options-menu buy action both buy whatever ID is in that
 * tag, so a button's tag must be set before it is used.
 */
package com.mitario.baseapp.main.ads;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.ProductDetails;
import com.mitario.baseapp.R;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.BuyUtil;
import com.mitario.baseapp.util.FeaturesUtil;
import com.mitario.baseapp.util.Listeners;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.UtilityFn;

import java.util.List;

/**
 * A window hosted by a CustomFragment. Every pricing and offer decision is made by reading the
 * product ID strings from resources and the OFFER_* preferences each time it is needed, so no
 * offer state is cached here.
 */
public class RemoveAdsView extends CustomWindow {
    static final String TAG = "Converter";
    static final int RC_REQUEST = 10001;
    private RadioButton radbtn5;
    private RadioButton radbtn10;
    private RadioButton chkUnlmtdMagic;
    private RadioButton chkAdsUnlmtd;
    private RadioButton radbtnExclSix;
    private RadioButton radbtnExclUnl;
    private RadioButton radbtnStats;
    private RadioButton radbtnStatsUnl;
    private RadioButton radbtnMagicTen;
    private RadioButton radbtnGive10;
    private RadioButton radbtnGive20;
    private RadioButton radbtnGive50;
    private RadioButton radbtnGive100;
    private RadioButton radbtnGive400;
    private RadioButton radbtnAdsSubscription;
    /**
     * Key under which the chosen product ID is kept in the fragment state. configureForPageState
     * reads it back, so a choice made before the page is rebuilt is selected again.
     */
    public static final String SELECTED_CHK_KEY = "dkfj_sdfh_dfghsk";
    /**
     * Product ID chosen at setup: the stored SELECTED_CHK_KEY value, or the sku_all_y string when
     * none is stored. The checked-change listeners update the fragment state but never reassign
     * this field.
     */
    private String selectedProduct;
    private TextView detailsView;
    private Handler handler;
    /**
     * Button most recently passed to setClickListener. The posted runnable and
     * onOptionsItemSelected both read it, and onOptionsItemSelected dereferences it with no check.
     */
    private RadioButton selectedCheckBox;
    private int isStarted;
    /**
     * Page to return to on back; null means this window was opened as a top-level page.
     */
    private Enum backState;

    public RemoveAdsView(CustomFragment fragment, Enum backState) {
        // The superclass receives the back icon only when there is a page to return to; otherwise
        // it gets the launcher icon.
        super(fragment, R.layout.ads_remove, backState == null ? R.drawable.ic_launcher : R.drawable.ic_back);
        this.backState = backState;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.removeAds);
    }

    @Override
    public boolean currentPageGoBack() {
        // With a back target, navigate to it with the shift-from-top animation and report the back
        // press as handled; otherwise return false so the caller handles it.
        if (backState != null) {
            fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_FROM_TOP);
            return true;
        }
        return false;
    }

    @Override
    public void configureForPageState(final ViewGroup viewForFragment, LayoutInflater inflater, Resources resources) {
        radbtnExclSix = (RadioButton) viewForFragment.findViewById(R.id.excluded_pay);
        radbtnExclUnl = (RadioButton) viewForFragment.findViewById(R.id.excluded_pay_unl);
        radbtnMagicTen = (RadioButton) viewForFragment.findViewById(R.id.magic_pay_ten);
        chkUnlmtdMagic = (RadioButton) viewForFragment.findViewById(R.id.magic_pay_unl);
        radbtnStats = (RadioButton) viewForFragment.findViewById(R.id.stats_pay_sub);
        radbtnStatsUnl = (RadioButton) viewForFragment.findViewById(R.id.stats_pay_unl);
        chkAdsUnlmtd = (RadioButton) viewForFragment.findViewById(R.id.ads_pay_forever);
        radbtnGive10 = (RadioButton) viewForFragment.findViewById(R.id.ads_give10);
        radbtnGive20 = (RadioButton) viewForFragment.findViewById(R.id.ads_give20);
        radbtnGive50 = (RadioButton) viewForFragment.findViewById(R.id.ads_give50);
        radbtnGive100 = (RadioButton) viewForFragment.findViewById(R.id.ads_give100);
        radbtnGive400 = (RadioButton) viewForFragment.findViewById(R.id.ads_give400);
        radbtnAdsSubscription = (RadioButton) viewForFragment.findViewById(R.id.ads_pay_one_year);
        radbtn5 = (RadioButton) viewForFragment.findViewById(R.id.pay_5);
        radbtn10 = (RadioButton) viewForFragment.findViewById(R.id.pay_10);
        detailsView = (TextView) viewForFragment.findViewById(R.id.textViewItems);

        // Only these three products (the yearly ads, stats subscription and pay-five options) get
        // the free-trial suffix appended to their labels.
        radbtnAdsSubscription.setText(getString(R.string.pay_ads_one_y) + " " + getString(R.string.free_trial));
        radbtnStats.setText(getString(R.string.pay_stats_sub) + " " + getString(R.string.free_trial));
        radbtn5.setText(getString(R.string.pay_five) + " " + getString(R.string.free_trial));
        // Dollar placeholders are shown until the price query below returns and replaces them with
        // store prices.
        radbtnGive10.setText(String.format(getString(R.string.give_dev_msg), "$10"));
        radbtnGive20.setText(String.format(getString(R.string.give_dev_msg), "$20"));
        radbtnGive50.setText(String.format(getString(R.string.give_dev_msg), "$50"));
        radbtnGive100.setText(String.format(getString(R.string.give_dev_msg), "$100"));
        radbtnGive400.setText(String.format(getString(R.string.give_dev_msg), "$400"));

        // A no-argument Handler binds to the calling thread's Looper. setClickListener posts to
        // it, so it must exist before the listeners and the setSelectedFromName calls below run.
        handler = new Handler();
        // Restores the earlier selection when the fragment still holds one; otherwise the
        // sku_all_y product is preselected.
        selectedProduct = fragment.getState(SELECTED_CHK_KEY) != null ? fragment.getStateAsString(SELECTED_CHK_KEY) : getString(R.string.sku_all_y);

        // Replace the default donation prices with the store's formatted prices once known
        BuyUtil.queryItemsGive(fragment.getActivityOnScreen(), new Listeners.OnFinishPruductsQuery() {
            @Override
            public void onFinish(List<ProductDetails> productDetails) {
                // Indices 1 to 5 hold the five donation tiers in ascending order. Each keeps its
                // dollar default unless a returned product has the matching ID. For example, if
                // only the sku_give_50 product comes back, give[3] becomes its formatted store
                // price and the other four stay $10, $20, $100 and $400.
                String[] give = new String[]{fragment.getActivityOnScreen().getResources().getString(R.string.give_msg), "$10", "$20", "$50", "$100", "$400"};
                // A null or empty result leaves every default in place, but the labels below are
                // still rewritten.
                if (productDetails != null && productDetails.size() > 0) {
                    for (ProductDetails p : productDetails) {
                        if (p.getProductId().equals(fragment.getActivityOnScreen().getResources().getString(R.string.sku_give_10))) {
                            // The donations are read through their one-time purchase offer, so the
                            // price used is the store's display string and not a number.
                            give[1] = p.getOneTimePurchaseOfferDetails().getFormattedPrice();
                        } else if (p.getProductId().equals(fragment.getActivityOnScreen().getResources().getString(R.string.sku_give_20))) {
                            give[2] = p.getOneTimePurchaseOfferDetails().getFormattedPrice();
                        } else if (p.getProductId().equals(fragment.getActivityOnScreen().getResources().getString(R.string.sku_give_50))) {
                            give[3] = p.getOneTimePurchaseOfferDetails().getFormattedPrice();
                        } else if (p.getProductId().equals(fragment.getActivityOnScreen().getResources().getString(R.string.sku_give_100))) {
                            give[4] = p.getOneTimePurchaseOfferDetails().getFormattedPrice();
                        } else if (p.getProductId().equals(fragment.getActivityOnScreen().getResources().getString(R.string.sku_give_400))) {
                            give[5] = p.getOneTimePurchaseOfferDetails().getFormattedPrice();
                        }
                    }
                }
                // All five labels are rewritten on every callback, whether or not any price was
                // found.
                radbtnGive10.setText(String.format(getString(R.string.give_dev_msg), give[1]));
                radbtnGive20.setText(String.format(getString(R.string.give_dev_msg), give[2]));
                radbtnGive50.setText(String.format(getString(R.string.give_dev_msg), give[3]));
                radbtnGive100.setText(String.format(getString(R.string.give_dev_msg), give[4]));
                radbtnGive400.setText(String.format(getString(R.string.give_dev_msg), give[5]));
            }
        });

        // Every listener below follows the same pattern. On check, it logs the ID, stores it under
        // SELECTED_CHK_KEY and registers the button for clicks. On both check and uncheck, it
        // switches the text color so only the checked button shows the highlight color.
        radbtnStats.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    UtilityFn.logMsg("selected:" + getString(R.string.sku_stats_sub));
                    fragment.putState(SELECTED_CHK_KEY, getString(R.string.sku_stats_sub));
                    setClickListener(radbtnStats);
                }
                buttonView.setTextColor(fragment.getColor(isChecked ? R.color.background : R.color.myTxtDrkColor));
            }
        });
        // Starts from the base stats ID and swaps in the stored offer ID while a MULTI_STATS offer
        // is live. setViewOffer runs on check and on uncheck, so the tag, which is what a click
        // buys, always matches the label's discount state.
        radbtnStatsUnl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String sku = getString(R.string.sku_stats_unl);
                if (isChecked) {
                    // Example: OFFER_TYPE is MULTI_STATS, FeaturesUtil allows that offer, and
                    // OFFER_DATE is today. getOfferSKU then returns OFFER_ID, and that ID replaces
                    // sku_stats_unl.
                    String s = getOfferSKU("MULTI_STATS");
                    if (s.length() > 0) {
                        sku = s;
                    }
                    UtilityFn.logMsg("selected:" + sku);
                    fragment.putState(SELECTED_CHK_KEY, sku);
                    setClickListener(radbtnStatsUnl);
                }
                buttonView.setTextColor(fragment.getColor(isChecked ? R.color.background : R.color.myTxtDrkColor));
                // setViewOffer only tags the button when the ID is one of the stats variants it
                // lists; any other offer ID leaves the tag as it was.
                setViewOffer(sku);
            }
        });
        radbtnMagicTen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    UtilityFn.logMsg("selected:" + getString(R.string.sku_magic_ten));
                    fragment.putState(SELECTED_CHK_KEY, getString(R.string.sku_magic_ten));
                    setClickListener(radbtnMagicTen);
                }
                buttonView.setTextColor(fragment.getColor(isChecked ? R.color.background : R.color.myTxtDrkColor));
            }
        });
        // Same base-or-offer selection as the stats button, using the FAV_EXC offer type and the
        // sku_fav_unl base ID.
        radbtnExclUnl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String sku = getString(R.string.sku_fav_unl);
                if (isChecked) {
                    String s = getOfferSKU("FAV_EXC");
                    if (s.length() > 0) {
                        sku = s;
                    }
                    UtilityFn.logMsg("selected:" + sku);
                    fragment.putState(SELECTED_CHK_KEY, sku);
                    setClickListener(radbtnExclUnl);
                }
                buttonView.setTextColor(fragment.getColor(isChecked ? R.color.background : R.color.myTxtDrkColor));
                setViewOffer(sku);
            }
        });
        radbtnExclSix.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    UtilityFn.logMsg("selected:" + getString(R.string.sku_fav_six));
                    fragment.putState(SELECTED_CHK_KEY, getString(R.string.sku_fav_six));
                    setClickListener(radbtnExclSix);
                }
                buttonView.setTextColor(fragment.getColor(isChecked ? R.color.background : R.color.myTxtDrkColor));
            }
        });
        radbtnAdsSubscription.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    UtilityFn.logMsg("selected:" + getString(R.string.sku_ads_y));
                    fragment.putState(SELECTED_CHK_KEY, getString(R.string.sku_ads_y));
                    setClickListener(radbtnAdsSubscription);
                }
                buttonView.setTextColor(fragment.getColor(isChecked ? R.color.background : R.color.myTxtDrkColor));
            }
        });
        // Same base-or-offer selection, using the ADS_OFF offer type and the sku_ads_unl base ID.
        chkAdsUnlmtd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String sku = getString(R.string.sku_ads_unl);
                if (isChecked) {
                    String s = getOfferSKU("ADS_OFF");
                    if (s.length() > 0) {
                        sku = s;
                    }
                    UtilityFn.logMsg("selected:" + sku);
                    fragment.putState(SELECTED_CHK_KEY, sku);
                    setClickListener(chkAdsUnlmtd);
                }
                if (!isChecked) {
                    PrefUtils.saveToPrefs(BuyUtil.pixHash(getString(R.string.sku_ads_unl)),
                            BuyUtil.pixHash(selectedProduct + "nadevarathsgfklhkl"));
                }
                buttonView.setTextColor(fragment.getColor(isChecked ? R.color.background : R.color.myTxtDrkColor));
                setViewOffer(sku);

            }
        });
        // Donation buttons never look up an offer. Their ID is fixed, and setViewOffer only tags
        // them.
        radbtnGive10.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String sku = getString(R.string.sku_give_10);
                if (isChecked) {
                    UtilityFn.logMsg("selected:" + sku);
                    fragment.putState(SELECTED_CHK_KEY, sku);
                    setClickListener(radbtnGive10);
                }
                buttonView.setTextColor(fragment.getColor(isChecked ? R.color.background : R.color.myTxtDrkColor));
                setViewOffer(sku);
            }
        });
        radbtnGive20.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String sku = getString(R.string.sku_give_20);
                if (isChecked) {
                    UtilityFn.logMsg("selected:" + sku);
                    fragment.putState(SELECTED_CHK_KEY, sku);
                    setClickListener(radbtnGive20);
                }
                buttonView.setTextColor(fragment.getColor(isChecked ? R.color.background : R.color.myTxtDrkColor));
                setViewOffer(sku);
            }
        });
        radbtnGive50.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String sku = getString(R.string.sku_give_50);
                if (isChecked) {
                    UtilityFn.logMsg("selected:" + sku);
                    fragment.putState(SELECTED_CHK_KEY, sku);
                    setClickListener(radbtnGive50);
                }
                buttonView.setTextColor(fragment.getColor(isChecked ? R.color.background : R.color.myTxtDrkColor));
                setViewOffer(sku);
            }
        });
        radbtnGive100.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String sku = getString(R.string.sku_give_100);
                if (isChecked) {
                    UtilityFn.logMsg("selected:" + sku);
                    fragment.putState(SELECTED_CHK_KEY, sku);
                    setClickListener(radbtnGive100);
                }
                buttonView.setTextColor(fragment.getColor(isChecked ? R.color.background : R.color.myTxtDrkColor));
                setViewOffer(sku);
            }
        });
        radbtnGive400.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String sku = getString(R.string.sku_give_400);
                if (isChecked) {
                    UtilityFn.logMsg("selected:" + sku);
                    fragment.putState(SELECTED_CHK_KEY, sku);
                    setClickListener(radbtnGive400);
                }
                buttonView.setTextColor(fragment.getColor(isChecked ? R.color.background : R.color.myTxtDrkColor));
                setViewOffer(sku);
            }
        });
        // Same base-or-offer selection, using the MAGIC_WAND offer type and the sku_magic_unl base
        // ID.
        chkUnlmtdMagic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String sku = getString(R.string.sku_magic_unl);
                if (isChecked) {
                    String s = getOfferSKU("MAGIC_WAND");
                    if (s.length() > 0) {
                        sku = s;
                    }
                    UtilityFn.logMsg("selected:" + sku);
                    fragment.putState(SELECTED_CHK_KEY, sku);
                    setClickListener(chkUnlmtdMagic);
                }
                buttonView.setTextColor(fragment.getColor(isChecked ? R.color.background : R.color.myTxtDrkColor));
                setViewOffer(sku);
            }
        });
        radbtn5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    UtilityFn.logMsg("selected:" + getString(R.string.sku_all_y));
                    fragment.putState(SELECTED_CHK_KEY, getString(R.string.sku_all_y));
                    setClickListener(radbtn5);
                }
                buttonView.setTextColor(fragment.getColor(isChecked ? R.color.background : R.color.myTxtDrkColor));
            }
        });
        // Same base-or-offer selection, using the ALL_FEATURES offer type and the sku_all_unl base
        // ID.
        radbtn10.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String sku = getString(R.string.sku_all_unl);
                if (isChecked) {
                    String s = getOfferSKU("ALL_FEATURES");
                    if (s.length() > 0) {
                        sku = s;
                    }
                    UtilityFn.logMsg("selected:" + sku);
                    fragment.putState(SELECTED_CHK_KEY, sku);
                    setClickListener(radbtn10);
                }
                buttonView.setTextColor(fragment.getColor(isChecked ? R.color.background : R.color.myTxtDrkColor));
                setViewOffer(sku);
            }
        });
        // These calls run after every listener is installed. A setChecked that changes a button's
        // state fires its listener, which records the selection and registers the click handler.
        // Each of the first five either checks its unlimited button, when FeaturesUtil allows that
        // offer type, or disables and dims it. selectedProduct comes last, so when it matches a
        // branch that checks a button, that button becomes selectedCheckBox.
        setSelectedFromName(getString(R.string.sku_magic_unl), true);
        setSelectedFromName(getString(R.string.sku_all_unl), true);
        setSelectedFromName(getString(R.string.sku_stats_unl), true);
        setSelectedFromName(getString(R.string.sku_fav_unl), true);
        setSelectedFromName(getString(R.string.sku_ads_unl), true);
        setSelectedFromName(selectedProduct, true);
        // The "XX" fallback can never equal the empty default that getOfferSKU loads, so with no
        // stored offer type, offerSKU is empty and nothing is refreshed.
        String type = PrefUtils.loadFromPrefs("OFFER_TYPE", "XX");
        String offerSKU = getOfferSKU(type);
        if (offerSKU.length() > 0) {
            // setSelectedFromName resets the unlimited labels and colors to their plain state
            // after tagging them. This call reapplies the discount text, the red color and the
            // offer tag for the live offer ID. OFFER_ID exists here, because getOfferSKU only
            // returns a non-empty value when it does.
            setViewOffer(PrefUtils.loadFromPrefs("OFFER_ID", "XX"));
        }
        if (MainApplication.isDebug()) {
            // In debug builds, the details view shows BuyUtil's feature dump.
            detailsView.setText(BuyUtil.logAllFeatures());
        }
    }

    // Returns the stored offer SKU when an offer of the given type is still valid, otherwise ""
    private String getOfferSKU(String which) {
        String ret = "";
        String offerType = PrefUtils.loadFromPrefs("OFFER_TYPE", "");
        String offerID = PrefUtils.loadFromPrefs("OFFER_ID", "");
        // All four conditions must hold: a stored type, a type equal to the requested one,
        // FeaturesUtil reporting the offer as available, and the offer still being in its time
        // window.
        if (offerType != null) {
            if (offerType.equals(which)) {
                if (FeaturesUtil.isOfferAvailable(which)) {
                    String date = PrefUtils.loadFromPrefs("OFFER_DATE", "");
                    // The default of 0 always fails the end-time test, so without a stored end
                    // time, only a same-day OFFER_DATE keeps the offer alive.
                    Long time = PrefUtils.loadFromPrefsLong("OFFER_END_TIME", 0l);
                    // Live means either that the stored date equals today's dash-formatted date or
                    // that the end time lies in the future. For example, an offer dated yesterday
                    // with an end time one hour from now still counts.
                    if ((date != null && date.equals(TimeUtil.getDateAsStringDashes(System.currentTimeMillis())))
                            || (time != null && time > System.currentTimeMillis())) {
                        if (offerID != null) {
                            ret = offerID;
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Maps a product ID, including its discounted variants such as the _50, _80 or _1 IDs, to its
     * button. It first tags the button and sets its label through setViewOffer. With setOfferInfo
     * true, it then checks, highlights and registers the button; with false, it disables and dims
     * it. The unlimited products also need FeaturesUtil to allow their offer type before they are
     * checked, and are disabled otherwise. An ID that matches no branch only goes through
     * setViewOffer.
     */
    private void setSelectedFromName(String name, boolean setOfferInfo) {
        setViewOffer(name);
        if (name.equals(getString(R.string.sku_ads_y))) {
            if (setOfferInfo) {
                radbtnAdsSubscription.setChecked(true);
                radbtnAdsSubscription.setTextColor(fragment.getColor(R.color.background));
                setClickListener(radbtnAdsSubscription);
            } else {
                radbtnAdsSubscription.setEnabled(false);
                radbtnAdsSubscription.setTextColor(fragment.getColor(R.color.myTxtDrkColor));
            }
        } else if (name.equals(getString(R.string.sku_ads_unl)) || name.equals(getString(R.string.sku_ads_unl_1))) {
            // This plain label replaces any discount text setViewOffer just set, and the dim color
            // replaces its red. configureForPageState restores both for the live offer afterwards.
            String text = getString(R.string.pay_ads_forever);
            if (setOfferInfo && FeaturesUtil.isOfferAvailable("ADS_OFF")) {
                // Passes setOfferInfo, which is true in this branch, so this checks the button
                // just as the other branches do with a literal true.
                chkAdsUnlmtd.setChecked(setOfferInfo);
                chkAdsUnlmtd.setTextColor(fragment.getColor(R.color.background));
                setClickListener(chkAdsUnlmtd);
            } else {
                chkAdsUnlmtd.setEnabled(false);
                chkAdsUnlmtd.setTextColor(fragment.getColor(R.color.myTxtDrkColor));
            }
            chkAdsUnlmtd.setText(text);
        } else if (name.equals(getString(R.string.sku_fav_six))) {
            if (setOfferInfo) {
                radbtnExclSix.setChecked(true);
                radbtnExclSix.setTextColor(fragment.getColor(R.color.background));
                setClickListener(radbtnExclSix);
            } else {
                radbtnExclSix.setEnabled(false);
                radbtnExclSix.setTextColor(fragment.getColor(R.color.myTxtDrkColor));
            }
        } else if (name.equals(getString(R.string.sku_fav_unl)) || name.equals(getString(R.string.sku_fav_unl_50)) || name.equals(getString(R.string.sku_fav_unl_80))) {
            String text = getString(R.string.pay_excluded_unl);
            if (setOfferInfo && FeaturesUtil.isOfferAvailable("FAV_EXC")) {
                radbtnExclUnl.setChecked(true);
                radbtnExclUnl.setTextColor(fragment.getColor(R.color.background));
                setClickListener(radbtnExclUnl);
            } else {
                radbtnExclUnl.setEnabled(false);
                radbtnExclUnl.setTextColor(fragment.getColor(R.color.myTxtDrkColor));
            }
            radbtnExclUnl.setText(text);
        } else if (name.equals(getString(R.string.sku_stats_unl)) || name.equals(getString(R.string.sku_stats_unl_50)) || name.equals(getString(R.string.sku_stats_unl_80))) {
            String text = getString(R.string.pay_stats_unl);
            if (setOfferInfo && FeaturesUtil.isOfferAvailable("MULTI_STATS")) {
                radbtnStatsUnl.setChecked(true);
                radbtnStatsUnl.setTextColor(fragment.getColor(R.color.background));
                setClickListener(radbtnStatsUnl);
            } else {
                radbtnStatsUnl.setEnabled(false);
                radbtnStatsUnl.setTextColor(fragment.getColor(R.color.myTxtDrkColor));
            }
            radbtnStatsUnl.setText(text);
        } else if (name.equals(getString(R.string.sku_stats_sub))) {
            if (setOfferInfo) {
                radbtnStats.setChecked(true);
                radbtnStats.setTextColor(fragment.getColor(R.color.background));
                setClickListener(radbtnStats);
            } else {
                radbtnStats.setEnabled(false);
                radbtnStats.setTextColor(fragment.getColor(R.color.myTxtDrkColor));
            }
        } else if (name.equals(getString(R.string.sku_magic_ten))) {
            if (setOfferInfo) {
                radbtnMagicTen.setChecked(true);
                radbtnMagicTen.setTextColor(fragment.getColor(R.color.background));
                setClickListener(radbtnMagicTen);
            } else {
                radbtnMagicTen.setEnabled(false);
                radbtnMagicTen.setTextColor(fragment.getColor(R.color.myTxtDrkColor));
            }
        } else if (name.equals(getString(R.string.sku_magic_unl)) || name.equals(getString(R.string.sku_magic_unl_50)) || name.equals(getString(R.string.sku_magic_unl_80))) {
            String text = getString(R.string.pay_optimal);
            if (setOfferInfo && FeaturesUtil.isOfferAvailable("MAGIC_WAND")) {
                chkUnlmtdMagic.setChecked(true);
                chkUnlmtdMagic.setTextColor(fragment.getColor(R.color.background));
                setClickListener(chkUnlmtdMagic);
            } else {
                chkUnlmtdMagic.setEnabled(false);
                chkUnlmtdMagic.setTextColor(fragment.getColor(R.color.myTxtDrkColor));
            }
            chkUnlmtdMagic.setText(text);
        } else if (name.equals(getString(R.string.sku_all_y))) {
            if (setOfferInfo) {
                radbtn5.setChecked(true);
                radbtn5.setTextColor(fragment.getColor(R.color.background));
                setClickListener(radbtn5);
            } else {
                radbtn5.setEnabled(false);
                radbtn5.setTextColor(fragment.getColor(R.color.myTxtDrkColor));
            }
        } else if (name.equals(getString(R.string.sku_all_sub))) {
            if (setOfferInfo) {
                radbtn5.setChecked(true);
                radbtn5.setTextColor(fragment.getColor(R.color.background));
                setClickListener(radbtn5);
            } else {
                radbtn5.setEnabled(false);
                radbtn5.setTextColor(fragment.getColor(R.color.myTxtDrkColor));
            }
        } else if (name.equals(getString(R.string.sku_all_unl)) || name.equals(getString(R.string.sku_all_unl_50)) || name.equals(getString(R.string.sku_all_unl_80))) {
            String text = getString(R.string.pay_ten);
            if (setOfferInfo && FeaturesUtil.isOfferAvailable("ALL_FEATURES")) {
                radbtn10.setChecked(true);
                radbtn10.setTextColor(fragment.getColor(R.color.background));
                setClickListener(radbtn10);
            } else {
                radbtn10.setEnabled(false);
                radbtn10.setTextColor(fragment.getColor(R.color.myTxtDrkColor));
            }
            radbtn10.setText(text);
        }
    }

    /**
     * Builds the label for the button that owns the given ID and stores the ID in that button's
     * tag; the click handler and the menu buy action later buy whatever the tag holds. The
     * discount is appended, and the text turned red, only when the matching offer is live and the
     * user does not already own that feature. Donation IDs only set the tag, and an unmatched ID
     * changes nothing.
     */
    private void setViewOffer(String name) {
        String discText = PrefUtils.loadFromPrefs("OFFER_DISC", "");
        String text;
        // Built once for every branch. For example, with OFFER_DISC "30", offer_discount_buy is
        // formatted with "30%". With no stored discount, only "%" is inserted.
        String discount = String.format(getString(R.string.offer_discount_buy), discText + "%");
        if (name.equals(getString(R.string.sku_ads_unl)) || name.equals(getString(R.string.sku_ads_unl_1))
                || name.equals(getString(R.string.sku_ads_unl_50)) || name.equals(getString(R.string.sku_ads_unl_80))) {
            text = getString(R.string.pay_ads_forever);
            // Ads discount: only shown while ads are still visible.
            if (getOfferSKU("ADS_OFF").length() > 0 && BuyUtil.hasAdsVisible()) {
                text += " " + discount;
                chkAdsUnlmtd.setTextColor(Color.RED);
            }
            chkAdsUnlmtd.setText(text);
            chkAdsUnlmtd.setTag(name);
        } else if (name.equals(getString(R.string.sku_fav_unl)) || name.equals(getString(R.string.sku_fav_unl_50))
                || name.equals(getString(R.string.sku_fav_unl_80))) {
            text = getString(R.string.pay_excluded_unl);
            // Exclusions discount: only shown while BuyUtil's current fav-exclusion value is below
            // 99.
            if (getOfferSKU("FAV_EXC").length() > 0 && BuyUtil.getFavExcCurrentValue() < 99) {
                text += " " + discount;
                radbtnExclUnl.setTextColor(Color.RED);
            }
            radbtnExclUnl.setText(text);
            radbtnExclUnl.setTag(name);
        } else if (name.equals(getString(R.string.sku_stats_unl)) || name.equals(getString(R.string.sku_stats_unl_50))
                || name.equals(getString(R.string.sku_stats_unl_80))) {
            text = getString(R.string.pay_stats_unl);
            // Stats discount: only shown while stats are not yet enabled.
            if (getOfferSKU("MULTI_STATS").length() > 0 && !BuyUtil.hasStatsEnabled()) {
                text += " " + discount;
                radbtnStatsUnl.setTextColor(Color.RED);
            }
            radbtnStatsUnl.setText(text);
            radbtnStatsUnl.setTag(name);
        } else if (name.equals(getString(R.string.sku_magic_unl)) || name.equals(getString(R.string.sku_magic_unl_50))
                || name.equals(getString(R.string.sku_magic_unl_80))) {
            text = getString(R.string.pay_optimal);
            // Magic discount: only shown while magic is not yet unlimited.
            if (getOfferSKU("MAGIC_WAND").length() > 0 && !BuyUtil.isMagicUnlimited()) {
                text += " " + discount;
                chkUnlmtdMagic.setTextColor(Color.RED);
            }
            chkUnlmtdMagic.setText(text);
            chkUnlmtdMagic.setTag(name);
        } else if (name.equals(getString(R.string.sku_all_unl)) || name.equals(getString(R.string.sku_all_unl_50))
                || name.equals(getString(R.string.sku_all_unl_80))) {
            text = getString(R.string.pay_ten);
            // All-features discount: only shown when the user has neither the lifetime purchase
            // nor the subscription.
            if (getOfferSKU("ALL_FEATURES").length() > 0 && !BuyUtil.hasAllFeaturesForever() && !BuyUtil.hasAllSubscription()) {
                text += " " + discount;
                radbtn10.setTextColor(Color.RED);
            }
            radbtn10.setText(text);
            radbtn10.setTag(name);
        } else if (name.equals(getString(R.string.sku_give_10))) {
            radbtnGive10.setTag(name);
        } else if (name.equals(getString(R.string.sku_give_20))) {
            radbtnGive20.setTag(name);
        } else if (name.equals(getString(R.string.sku_give_50))) {
            radbtnGive50.setTag(name);
        } else if (name.equals(getString(R.string.sku_give_100))) {
            radbtnGive100.setTag(name);
        } else if (name.equals(getString(R.string.sku_give_400))) {
            radbtnGive400.setTag(name);
        }
    }

    /**
     * Records the button and attaches the purchase click handler 50 ms later. The runnable reads
     * the selectedCheckBox field when it runs, not the argument. So if several calls land within
     * 50 ms, as during setup, each pending runnable attaches the handler to the most recently
     * recorded button.
     */
    private void setClickListener(RadioButton id) {
        this.selectedCheckBox = id;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                selectedCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag is read at click time, so it reflects the most recent
                        // setViewOffer for this button and may be an offer ID rather than the base
                        // ID.
                        String sku = v.getTag().toString();
                        UtilityFn.logMsg("click on sku:" + sku + " prev select:" + selectedProduct);
                        BuyUtil.buyItem(fragment.getActivityOnScreen(), sku);
                        // Refreshes this button's label and tag after the purchase flow has been
                        // started.
                        setViewOffer(v.getTag().toString());
                        // Discounted SKUs (containing 50 or 20, other than donations) create no new deal
                        if (sku.contains("give") || (!sku.contains("50") && !sku.contains("20"))) {
                            // The ID is matched by substring against the base IDs in this order:
                            // ads, magic, stats, exclusions. Any ID that contains none of them,
                            // including donations unless their IDs do, creates an ALL_FEATURES
                            // deal.
                            if (sku.contains(getString(R.string.sku_ads_unl)) || sku.contains(getString(R.string.sku_ads_y)))
                                BuyUtil.createDeal("ADS_OFF");
                            else if (sku.contains(getString(R.string.sku_magic_unl)) || sku.contains(getString(R.string.sku_magic_ten)))
                                BuyUtil.createDeal("MAGIC_WAND");
                            else if (sku.contains(getString(R.string.sku_stats_sub)) || sku.contains(getString(R.string.sku_stats_unl)))
                                BuyUtil.createDeal("MULTI_STATS");
                            else if (sku.contains(getString(R.string.sku_fav_unl)) || sku.contains(getString(R.string.sku_fav_six)))
                                BuyUtil.createDeal("FAV_EXC");
                            else
                                BuyUtil.createDeal("ALL_FEATURES");
                        }
                    }
                });
            }
        };
        // The 50 ms delay moves the listener attachment out of the current checked-change callback
        // and onto the handler's queue.
        handler.postDelayed(r, 50);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds this screen's refresh and buy items on top of whatever the superclass puts in the
        // menu.
        inflater.inflate(R.menu.menu_ads, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Refresh only logs and consumes the event; it does not contact the store.
        if (menuItem.getItemId() == R.id.refresh_buy_id) {
            UtilityFn.logMsg("check Purchase");
            return true;
        } else if (menuItem.getItemId() == R.id.buy_features_id) {
            // Buys the tagged ID of the last registered button, which is the same ID a click on
            // that button would buy.
            String item = selectedCheckBox.getTag().toString();
            if (MainApplication.isDebug()) {
                UtilityFn.logMsg("sku to buy:" + item);
                Toast.makeText(MainApplication.getAppContext(), "sku to buy:" + item, Toast.LENGTH_SHORT).show();
            }
            // In debug builds, the ID is also logged and shown in a toast before the purchase
            // starts.
            BuyUtil.buyItem(fragment.getActivityOnScreen(), item);
            return true;
        } else
            return super.onOptionsItemSelected(menuItem);
    }
}
