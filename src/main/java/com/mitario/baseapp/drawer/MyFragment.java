/*
 * Base screen that shows one page at a time, chosen from the enum STATE, inside a single retained
 * fragment, and times prompt dialogs from timestamps kept in preferences. configurePage drives
 * each page change: it saves the outgoing view hierarchy, records the new page, inflates the
 * layout from getLayoutResourceForState through replaceView, and then runs the subclass hooks.
 * replaceView either swaps views at once or animates between two containers whose ids trade roles,
 * so activeViewId and secondViewId are shared state that every container lookup depends on.
 * onResume sets the initial page if none is set, may run a server version check, rebuilds the
 * page, and then runs askUserChecks, which returns right after it starts the subscription or like
 * prompt. The give-back dialogs store the offer type, feature and reward count in preferences
 * before sending the user out of the app.
 */
package com.mitario.baseapp.drawer;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.billingclient.api.ProductDetails;
import com.mitario.baseapp.R;
import com.mitario.baseapp.api.AppSettings;
import com.mitario.baseapp.api.GetGamesResultsFromServers;
import com.mitario.baseapp.api.requests.ResponseOrError;
import com.mitario.baseapp.main.MyAlertDialogFragment;
import com.mitario.baseapp.main.ads.RemoveAdsFragment;
import com.mitario.baseapp.main.landing.LandingFragment;
import com.mitario.baseapp.util.AdsUtil;
import com.mitario.baseapp.util.BuyUtil;
import com.mitario.baseapp.util.DialogUtil;
import com.mitario.baseapp.util.FeaturesUtil;
import com.mitario.baseapp.util.Listeners;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.UtilityFn;

import java.util.List;
import java.util.Random;

public abstract class MyFragment<STATE extends Enum<STATE>> extends InitialFragment {
    /**
     * Preference key for the time of the last version-update prompt; onResume asks the server
     * again only once this is more than 259200000 ms (three days) old.
     */
    public final static String VERSION_UPDATE = "VERSION_UPDATED";
    /**
     * Preference key for the subscription prompt schedule that askUserChecks moves forward on each
     * call.
     */
    public final static String SUBSCRIPTION = "SUBSCRIPTION";
    /**
     * Preference key for the like prompt schedule; it holds a future time that askUserChecks
     * compares with now.
     */
    public final static String LIKE_UPDATE = "LIKE_UPDATE";
    /**
     * Preference key for the won prompt schedule; askIfUserWon's No button also writes it, and the
     * analytics labels read it.
     */
    public final static String WON_WITH_APP = "WON_WITH_APP";
    /**
     * Duration in ms that configurePage passes to replaceView for each animator of a transition.
     */
    public static final int DEFAULT_VIEW_TRANSITION_TIME = 400;
    /**
     * Dialog id passed to DialogUtil.showDialog for the update prompt.
     */
    public static final Integer DIALOG_VERSION_UPDATE = 534895;
    /**
     * Key prefix for putState; the page's enum ordinal is appended, so a page with ordinal 2 is
     * saved under the prefix followed by 2. Reordering the enum constants changes which saved
     * bundle each page maps to.
     */
    private static final String PAGE_STATE_PREFIX = "page_heirarchy_state_for_pagestate_";
    private boolean hasMenu = false;
    /**
     * Current page; null until onResume or configurePage sets it, and null again after clearState.
     * It is public and some methods assign it directly, so stateChanging runs only for changes
     * that go through setCustomWindowState or the initial branch of onResume.
     */
    public STATE customWindowState = null;
    /**
     * Page name sent with the screen-close event in onPause and added to analytics labels; it
     * starts as INITIAL and is updated by setState.
     */
    private String screenName = "INITIAL";
    /**
     * Id of the container that shows the page. It stays zero until getActiveContainer fills it,
     * and replaceView swaps it with secondViewId on each animated transition.
     */
    private int activeViewId;
    /**
     * Id of the container that holds the outgoing view while a transition animates.
     */
    private int secondViewId;

    /**
     * Calls subclass hooks during construction, before any subclass field initializers have run,
     * so overrides of getInitialSelectedWindow and preconfigureForState must not depend on
     * subclass fields.
     */
    public MyFragment() {
        preconfigureForState(getInitialSelectedWindow());
    }

    /**
     * Logs a screen-open event and updates screenName and the page without calling stateChanging.
     * A null state is ignored, so the previous page and name stay in place.
     */
    public void setState(STATE newState) {
        if (newState != null) {
            Logs.pushScreenEvent(getActivityOnScreen(), newState.name(), true);
            screenName = newState.name();
            customWindowState = newState;
        }
    }

    /**
     * Returns the enum constant's name via toString; it dereferences customWindowState, so call it
     * only after a page has been set.
     */
    public String getState() {
        return customWindowState.toString();
    }

    /**
     * Drops the page without calling stateChanging, so the next onResume runs the first-time
     * branch and goes back to the initial page.
     */
    public void clearState() {
        this.customWindowState = null;
    }

    /**
     * Retaining the instance keeps customWindowState and the container ids when the activity is
     * recreated, so onResume then skips the initial-page branch and rebuilds the page it was
     * already on.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    /**
     * Every page shares this outer layout; replaceView later inflates the page's own content into
     * the containers inside it.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return (ViewGroup) inflater.inflate(R.layout.screen_fragment_layout, container, false);
    }

    /**
     * Sets up the banner area only when ads are visible and the ads-off trial is not active. The
     * remove-ads popup's buy button starts a purchase and hides the popup, and its close button
     * only hides it. The banner label is the current page name, or else the string whose resource
     * id is the fragment tag, or else screenName. The popup is passed to the banner only when its
     * stored flag is true and this is not the remove-ads screen.
     */
    public void showAds(ViewGroup container) {
        if (BuyUtil.hasAdsVisible() && !BuyUtil.hasAdsOffTryFree()) {
            Logs.logMsg("ADS_ON from fragment");
            LinearLayout myAdsContainer = container.findViewById(R.id.my_ads_container);
            LinearLayout adsContainer = container.findViewById(R.id.ads_container);
            final RelativeLayout popupAds = container.findViewById(R.id.remove_ads_pop);
            // Stored flag, default true, that decides whether the remove-ads popup is handed to
            // AdsUtil; the key is the decimal text of the literal.
            boolean showPopAds = PrefUtils.loadFromPrefsBoolean(String.valueOf(42237575), true);
            if (popupAds != null) {
                View v = popupAds.findViewById(R.id.remove_ads);
                if (v != null) {
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Debug builds buy a different product id from release builds.
                            if (MainApplication.isDebug())
                                BuyUtil.buyItem(getActivityOnScreen(), getString(R.string.sku_ads_unl_50), null);
                            else BuyUtil.buyItem(getActivityOnScreen(), getString(R.string.sku_ads_unl_1), null);
                            popupAds.setVisibility(View.GONE);
                        }
                    });
                }
                v = popupAds.findViewById(R.id.close_pop);
                if (v != null) {
                    v.setOnClickListener(b -> popupAds.setVisibility(View.GONE));
                }
            }
            FeaturesUtil.setMyApps(this, myAdsContainer, -2);
            // The tag is converted to an int, and only a positive result is used as a string
            // resource id; any other value falls through to screenName. getTag() must be non-null
            // here or toString throws.
            int sid = UtilityFn.getStringAsInt(this.getTag().toString());
            String id = this.getCurrentState() != null ? this.getCurrentState().toString() : (sid > 0 ? getString(sid) : this.screenName);
            Logs.logMsg("ADS_ON SHOW from fragment");
            AdsUtil.setAdsBanner(getActivity(), adsContainer, myAdsContainer, id, !showPopAds || this instanceof RemoveAdsFragment ? null : popupAds);
        } else {
            Logs.logMsg("ADS_OFF from fragment");
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Closes the screen event that setState opened, using the last page name.
     */
    public void onPause() {
        super.onPause();
        Logs.pushScreenEvent(getActivityOnScreen(), screenName, false);
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Subclasses override this to supply a title; the base returns an empty string.
     */
    public String getActionBarTitle() {
        return "";
    }

    /**
     * Searches the fragment's root view; returns null before the view exists or after it is
     * destroyed.
     */
    protected View findViewById(int id) {
        View v = getView();
        if (v != null)
            return v.findViewById(id);
        else
            return null;
    }

    /**
     * Maps each page to the layout that configurePage inflates into the active container.
     */
    protected abstract int getLayoutResourceForState(STATE state);

    /**
     * Called from the constructor and from configurePage before the page layout is inflated; the
     * default does nothing.
     */
    protected void preconfigureForState(STATE state) {

    }

    /**
     * Starting page. It is also used by canPageGoBack, by pageHasBeenRestored, and to list every
     * enum constant when clearing saved states.
     */
    public abstract STATE getInitialSelectedWindow();

    /**
     * Receives the previous and next page when setCustomWindowState detects a change, and receives
     * null as the old page on the first onResume.
     */
    protected abstract void stateChanging(STATE oldState, STATE newState);

    /**
     * Default does nothing; subclasses override it to react to the negative button of the dialog
     * with this id.
     */
    public void negativeActionDialogClick(int id, String... args) {

    }

    /**
     * Default does nothing; subclasses override it to react to the positive button of the dialog
     * with this id.
     */
    public void positiveActionDialogClick(int id, String... args) {

    }

    public boolean respondsToDialog(int id) {
        return false;
    }

    /**
     * Defaults to the current page; configurePage compares the new page against it to choose
     * between FeaturesUtil.setOffer and setPromoteExternal.
     */
    public STATE getBuyState() {
        return customWindowState;
    }

    public STATE getCurrentState() {
        return customWindowState;
    }

    /**
     * Replays a transition from the initial page to the current page, so subclasses can rebuild
     * anything that stateChanging sets up.
     */
    public void pageHasBeenRestored() {
        stateChanging(getInitialSelectedWindow(), getCurrentState());
    }

    /**
     * Calls stateChanging before the assignment, so inside the hook customWindowState still holds
     * the old page. The comparison is by identity, which is exact for enum constants, and a null
     * old page counts as a change.
     */
    protected void setCustomWindowState(STATE newCustomWindowState) {
        STATE oldWindowState = this.customWindowState;

        if (oldWindowState != newCustomWindowState) {
            stateChanging(oldWindowState, newCustomWindowState);
        }

        this.customWindowState = newCustomWindowState;
    }

    public ViewGroup getActiveContainer() {
        return getActiveContainer(true);
    }

    /**
     * Fills both container ids on first use, then returns the active or the transition container
     * from the current view, or null when there is no view. After an animated replaceView the ids
     * have swapped, so the same call returns the other container.
     */
    public ViewGroup getActiveContainer(boolean getActive) {
        View v = getView();
        if (activeViewId == 0) {
            activeViewId = R.id.main_container;
        }
        if (secondViewId == 0) {
            secondViewId = R.id.container_for_remove_view_transitions;
        }
        return v == null ? null : (getActive ? (ViewGroup) v.findViewById(activeViewId) : (ViewGroup) v.findViewById(secondViewId));
    }

    /**
     * True whenever the page differs from the initial page, including when no page has been set
     * yet.
     */
    public final boolean canPageGoBack() {
        return getCurrentState() != getInitialSelectedWindow();
    }

    public void onResume() {
        super.onResume();

        // Tells the drawer activity which entry to highlight; the tag must parse as an int,
        // otherwise parseInt throws here.
        if (this.getActivityOnScreen() instanceof DrawerFragmentActivity) {
            ((DrawerFragmentActivity) getActivityOnScreen()).updateDrawerSelection(Integer.parseInt(getTag()));
        }

        // Runs on the first resume or after clearState. It announces the initial page before
        // storing it, so stateChanging sees null as the old page.
        if (customWindowState == null) {
            stateChanging(null, getInitialSelectedWindow());

            customWindowState = getInitialSelectedWindow();
        }

        // The version check is skipped on the landing screen and runs only when the last update
        // prompt is more than three days old.
        if (!(this instanceof LandingFragment)) {
            long verAppTime = PrefUtils.loadFromPrefsLong(VERSION_UPDATE, 0L);
            // Example: last prompt at 1,000,000,000 ms and now at 1,300,000,000 ms gives
            // 1,000,000,000 < 1,040,800,000, so the server is asked. An unset key reads as 0, so
            // the check always passes.
            if (verAppTime < System.currentTimeMillis() - 259200000L) {
                GetGamesResultsFromServers.getVersionApp(new Listeners.OnDataReceived() {
                    @Override
                    public void onInfoUpdated(ResponseOrError<?> data) {
                        // Only an AppSettings response with a published value above 193 shows the
                        // dialog. The timestamp is saved only in that case, so a failed or lower
                        // response lets the check run again on the next resume.
                        if (data != null && data.getResponse() != null && data.getResponse() instanceof AppSettings &&
                                ((AppSettings) data.getResponse()).getPublished() > 193) {
                            PrefUtils.saveToPrefsLong(VERSION_UPDATE, System.currentTimeMillis());
                            Logs.pushClickedEvents("verAppUPD", "DIALOG_Update", MainApplication.getAppContext().getResources().getConfiguration().locale.toString() + screenName, "lastTIME:" + verAppTime + "CODE193");
                            DialogUtil.showDialog(MyFragment.this, DIALOG_VERSION_UPDATE, getString(R.string.update), getString(R.string.updates_available), R.string.update, R.string.cancel);
                        }
                    }
                });
            }
        }

        // Rebuilds the current page without animation on every resume.
        configurePage(this.getCurrentState(), ShiftStyle.IMMEDIATE_REPLACEMENT);
        // Errors from the prompts are logged so they cannot abort onResume.
        try {
            askUserChecks();
        } catch (Exception e) {
            Logs.logException(e);
        }
    }

    /**
     * Checks three preference timestamps in a fixed order: subscription, then like, then won. A
     * zero timestamp only schedules the first prompt for later. The won timestamp falls back to
     * installTime when WON_WITH_APP is unset.
     */
    private void askUserChecks() {
        long subsTime;
        long likeTime = PrefUtils.loadFromPrefsLong(LIKE_UPDATE, 0L);
        long wonTime = PrefUtils.loadFromPrefsLong(WON_WITH_APP, PrefUtils.loadFromPrefsLong("installTime", 0L));
        String lastCountry = PrefUtils.loadFromPrefs("COUNTRY_USER", "__"); // If we don't know yet the name of country
        // Only users without lifetime features or the all-features subscription get the
        // subscription prompt.
        if (!(BuyUtil.hasAllFeaturesForever() || BuyUtil.hasAllSubscription())) {
            subsTime = PrefUtils.loadFromPrefsLong(SUBSCRIPTION, 0L);
            // First time: store a time one hour ahead (3600000 ms) without prompting.
            if (subsTime < 1) {
                PrefUtils.saveToPrefsLong(SUBSCRIPTION, System.currentTimeMillis() + 3600000L);
            } else {
                Logs.logMsg("subsTime" + subsTime + " dif:" + (System.currentTimeMillis() - 86400000L));
                // Each later call moves the time a week ahead (604800000 ms) before checking the
                // old value against two days (172800000 ms) ago. So a prompt appears only when
                // more than nine days pass between resumes: a value saved at day 0 reads day 7,
                // and day 7 < R − 2 holds only for R > day 9.
                PrefUtils.saveToPrefsLong(SUBSCRIPTION, System.currentTimeMillis() + 604800000L);
                if (subsTime < System.currentTimeMillis() - 172800000L) {
                    Logs.pushClickedEvents("DLG", "DIALOG_Like", lastCountry + this.screenName, "Time_last" + subsTime);
                    askSubscription();
                    return;
                }
            }
        }
        // Unlike the subscription time, this value is not moved on every call. Example: stored
        // value 100 h and now 180 h gives 100 < 180 − 72 = 108, so the value is moved 30 days
        // ahead (2592000000 ms) and the prompt is shown.
        if (likeTime < 1) {
            PrefUtils.saveToPrefsLong(LIKE_UPDATE, System.currentTimeMillis() + 7200000L);// First time
        } else {
            Logs.logMsg("likeTime" + likeTime + " dif:" + (System.currentTimeMillis() - 86400000L));
            if (likeTime < System.currentTimeMillis() - 259200000L) {//more than 3 days
                PrefUtils.saveToPrefsLong(LIKE_UPDATE, System.currentTimeMillis() + 2592000000L);
                Logs.pushClickedEvents("DLG", "DIALOG_Like", lastCountry + this.screenName, "Time_last" + likeTime);
                try {
                    // If showing the dialog throws, the method does not return and goes on to the
                    // won check.
                    DialogUtil.showDialog(this, 8634744, getString(R.string.app_name), getString(R.string.like_q), R.string.yes, R.string.no);
                    return;
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
        }
        // First time: schedule a week ahead. While the install is under fourteen days (1209600000
        // ms) old, every call moves the time thirty days ahead without prompting.
        if (wonTime < 1) {
            PrefUtils.saveToPrefsLong(WON_WITH_APP, System.currentTimeMillis() + 604800000L);
        } else {
            // A missing installTime defaults to now, which counts as a recent install, so the
            // prompt is only postponed.
            if (PrefUtils.loadFromPrefsLong("installTime", System.currentTimeMillis()) > System.currentTimeMillis() - 1209600000L) {
                PrefUtils.saveToPrefsLong(WON_WITH_APP, System.currentTimeMillis() + 2592000000L);
            } else {
                Logs.logMsg("wonTime" + wonTime + " dif:" + (System.currentTimeMillis() - 86400000L));
                // After the install is fourteen days old, the prompt appears once the stored time
                // is more than thirteen days (1123200000 ms) in the past, and the time is moved
                // thirty days ahead first.
                if (wonTime < System.currentTimeMillis() - 1123200000L) {
                    PrefUtils.saveToPrefsLong(WON_WITH_APP, System.currentTimeMillis() + 2592000000L);
                    Logs.pushClickedEvents("DLG", "DIALOG_WON", lastCountry + this.screenName, "Time_last" + wonTime);
                    askIfUserWon();
                }
            }
        }
    }

    /**
     * Logs a show event, then waits 100 ms and queries the give products before showing a list
     * dialog of amounts. Nothing is queued when there is no active container or the network check
     * returns a non-empty result.
     */
    public void askForGiveBack() {
        Logs.pushClickedEvents("DLG", "Show", "GvBck_" + this.customWindowState, PrefUtils.loadFromPrefs("COUNTRY_USER", Resources.getSystem().getConfiguration().locale.getCountry()) + "_" + TimeUtil.getTimeFromMilsec(PrefUtils.loadFromPrefsLong(WON_WITH_APP, 0L)) + "_" + MainApplication.getDeviceIdStr());
        long delayInMillis = 100;
        // An empty string from isNetworkAvailable is taken to mean connected, the same convention
        // showDialogGiveFeatures uses.
        if (getActiveContainer() != null && TextUtils.isEmpty(MainApplication.isNetworkAvailable())) {
            getActiveContainer().postDelayed(new Runnable() {
                public void run() {
                    BuyUtil.queryItemsGive(getActivityOnScreen(), new Listeners.OnFinishPruductsQuery() {
                        @Override
                        public void onFinish(List<ProductDetails> productList) {
                            // Index 0 is a message row, and indexes 1 to 5 are fixed price labels.
                            // A returned product that has a one-time offer replaces its label with
                            // the store's formatted price. Each index stays tied to one product
                            // id, so the click handler's index mapping still holds when the query
                            // returns nothing.
                            final String[] mArray = new String[]{getActivityOnScreen().getResources().getString(R.string.give_msg), "$10", "$20", "$50", "$100", "$400"};

                            if (productList != null && productList.size() > 0) {
                                for (ProductDetails product : productList) {
                                    if (product.getOneTimePurchaseOfferDetails() == null) {
                                        Logs.logMsg(product.getProductId() + " - Offer is null");
                                        continue;
                                    }
                                    if (product.getProductId().equals(getActivityOnScreen().getResources().getString(R.string.sku_give_10))) {
                                        mArray[1] = product.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                    } else if (product.getProductId().equals(getActivityOnScreen().getResources().getString(R.string.sku_give_20))) {
                                        mArray[2] = product.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                    } else if (product.getProductId().equals(getActivityOnScreen().getResources().getString(R.string.sku_give_50))) {
                                        mArray[3] = product.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                    } else if (product.getProductId().equals(getActivityOnScreen().getResources().getString(R.string.sku_give_100))) {
                                        mArray[4] = product.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                    } else if (product.getProductId().equals(getActivityOnScreen().getResources().getString(R.string.sku_give_400))) {
                                        mArray[5] = product.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                    }
                                }
                            }

                            // Runs after the delay and the product query, so the foreground and
                            // finishing checks below decide whether the dialog is shown.
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActiveContainer().getContext());
                            builder.setTitle(getActivityOnScreen().getResources().getString(R.string.give_dlg_ttl)).setItems(mArray, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int x) {
                                    Logs.pushClickedEvents("DLG", "Click", x + "_c_GvBck_" + customWindowState, x + "_" + PrefUtils.loadFromPrefs("COUNTRY_USER", Resources.getSystem().getConfiguration().locale.getCountry()) + "_" + TimeUtil.getTimeFromMilsec(PrefUtils.loadFromPrefsLong(WON_WITH_APP, 0L)) + "_" + MainApplication.getDeviceIdStr());
                                    // x is the row index in mArray order; for example, tapping the
                                    // third row gives x = 2 and buys the product whose price
                                    // filled mArray[2].
                                    if (x == 0) {
                                        Logs.logMsg(x + " Do nothing");
                                    } else if (x == 1) {
                                        Logs.logMsg(x + " Click on 10");
                                        BuyUtil.buyItem(getActivityOnScreen(), getActivityOnScreen().getResources().getString(R.string.sku_give_10));
                                    } else if (x == 2) {
                                        Logs.logMsg(x + " Click on 20");
                                        BuyUtil.buyItem(getActivityOnScreen(), getActivityOnScreen().getResources().getString(R.string.sku_give_20));
                                    } else if (x == 3) {
                                        Logs.logMsg(x + " Click on 50");
                                        BuyUtil.buyItem(getActivityOnScreen(), getActivityOnScreen().getResources().getString(R.string.sku_give_50));
                                    } else if (x == 4) {
                                        Logs.logMsg(x + " Click on 100");
                                        BuyUtil.buyItem(getActivityOnScreen(), getActivityOnScreen().getResources().getString(R.string.sku_give_100));
                                    } else if (x == 5) {
                                        Logs.logMsg(x + " Click on 400");
                                        BuyUtil.buyItem(getActivityOnScreen(), getActivityOnScreen().getResources().getString(R.string.sku_give_400));
                                    } else {
                                        Logs.logMsg("Hmmm I messed up. I detected that you clicked on : " + x + "?");
                                    }
                                }
                            });
                            if (DrawerFragmentActivity.isAppInForeground() && !getActivityOnScreen().isFinishing()) {
                                (builder).show();
                            }
                        }
                    });
                }
            }, delayInMillis);
        }
    }

    /**
     * Offers at most one of share, rate or try per call, checked in that order, each gated to once
     * per 24 hours (86400000 ms). The share and try keys are per feature, but the rate key is
     * shared by all features. The chosen timestamp is written before the dialog opens, so an offer
     * that fails to show still counts for the day. Returns true for share and rate, and
     * askTryAppGiveBack's result for try.
     */
    public boolean showDialogGiveFeatures(String feature, int reward) {
        if (!TextUtils.isEmpty(MainApplication.isNetworkAvailable())) {
            Logs.logMsg("Network not available, so no feature dialog!");
            return false;
        }
        // Once the flag holds anything other than "false", including the empty string written
        // here, every call moves the shared rate time twenty days ahead (1728000000 ms).
        if (!"false".equals(PrefUtils.loadFromPrefs("RATE_APP_FIVE", "false")))
        {
            PrefUtils.saveToPrefsLong("RATE_APP_", System.currentTimeMillis() + 1728000000L);
            PrefUtils.saveToPrefs("RATE_APP_FIVE", "");
        }
        Long usTry = PrefUtils.loadFromPrefsLong("TRY_APP_" + feature, 0L);
        Long usShare = PrefUtils.loadFromPrefsLong("SHARE_APP_" + feature, 0L);
        Long usRate = PrefUtils.loadFromPrefsLong("RATE_APP_", 0L);

        // Example: share last at day 10.0 and now day 11.5 gives 11.5 − 1 = 10.5 > 10.0, so share
        // is offered even if rate and try are also due.
        if ((System.currentTimeMillis() - 86400000L) > usShare) {
            PrefUtils.saveToPrefsLong("SHARE_APP_" + feature, System.currentTimeMillis());
            askShareAppGiveBack(feature, reward);
            return true;
        } else if ((System.currentTimeMillis() - 86400000L) > usRate) {
            PrefUtils.saveToPrefsLong("RATE_APP_", System.currentTimeMillis());
            askRateAppGiveBack(feature, reward);
            return true;
        } else if ((System.currentTimeMillis() - 86400000L) > usTry) {
            PrefUtils.saveToPrefsLong("TRY_APP_" + feature, System.currentTimeMillis());
            return askTryAppGiveBack(feature, reward);
        } else {
            // In debug builds, when nothing is due, the per-feature share and try times are reset
            // to 0 so the next call offers again.
            if (MainApplication.isDebug()) {
                PrefUtils.saveToPrefsLong("SHARE_APP_" + feature, 0L);
                PrefUtils.saveToPrefsLong("TRY_APP_" + feature, 0L);
                PrefUtils.saveToPrefsLong("RATE_APP_" + feature, 0L);
            }
        }
        return false;
    }

    /**
     * Logs the show event before the foreground check, so the event is recorded even when no
     * dialog appears. Yes leads to askForGiveBack. No moves the next ask fourteen days ahead,
     * replacing the thirty-day value that askUserChecks wrote.
     */
    public void askIfUserWon() {
        Logs.pushClickedEvents("DLG", "Show", "AskWn_" + this.customWindowState,
                PrefUtils.loadFromPrefs("COUNTRY_USER", Resources.getSystem().getConfiguration().locale.getCountry()) + "_" +
                        TimeUtil.getTimeFromMilsec(PrefUtils.loadFromPrefsLong(WON_WITH_APP, 0L)) + "_" + MainApplication.getDeviceIdStr());
        // Returns early when the app is in the background or the activity is finishing; the same
        // check runs again right before show.
        if (!DrawerFragmentActivity.isAppInForeground() || getActivityOnScreen().isFinishing())
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivityOnScreen());
        LayoutInflater i = (LayoutInflater) getActivityOnScreen().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialog = i.inflate(R.layout.dialog_msg_ads, null);
        AdsUtil.addPromoBanner(getActivity(), dialog, false);
        ((TextView) dialog.findViewById(R.id.dialog_msg)).setText(R.string.won_dlg_msg);

        builder.setView(dialog).setCancelable(true).setTitle(R.string.won_dlg_ttl).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        askForGiveBack();
                        Logs.pushClickedEvents("DLG", "Click", "c_Y_" + "AskWn_" + customWindowState, "Y_" + PrefUtils.loadFromPrefs("COUNTRY_USER", Resources.getSystem().getConfiguration().locale.getCountry()) + "_" + TimeUtil.getTimeFromMilsec(PrefUtils.loadFromPrefsLong(WON_WITH_APP, 0L)) + "_" + MainApplication.getDeviceIdStr());
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        PrefUtils.saveToPrefsLong(WON_WITH_APP, System.currentTimeMillis() + 1209600000L);
                        Logs.pushClickedEvents("DLG", "Click", "c_N_" + "AskWn_" + customWindowState, "N_" + PrefUtils.loadFromPrefs("COUNTRY_USER", Resources.getSystem().getConfiguration().locale.getCountry()) + "_" + TimeUtil.getTimeFromMilsec(PrefUtils.loadFromPrefsLong(WON_WITH_APP, 0L)) + "_" + MainApplication.getDeviceIdStr());
                        dialog.dismiss();
                    }
                });

        if (DrawerFragmentActivity.isAppInForeground() && !getActivityOnScreen().isFinishing()) {
            final AlertDialog d = builder.create();
            d.show();
        }
    }

    /**
     * Builds the URL-encoded referrer suffix for the store link in the share text. The source is
     * SHR_ plus the last two characters of the device model with spaces turned into %26, followed
     * by the first three characters of the package string after its dots become underscores. The
     * term is the current page name, or NONE. Example: a model ending in " 7" gives
     * utm_source%3DSHR_%267, and a model of two characters or fewer adds nothing after SHR_.
     */
    private String getInfoShare() {
        String medium = Build.MODEL;
        medium = "utm_source%3DSHR_" + (medium.length() > 2 ? medium.substring(medium.length() - 2) : "");
        medium = medium.replaceAll(" ", "%26");
        String shortN = "com.mitario.lottogen";
        shortN = shortN.replaceAll("com\\.logan19gp\\.", "");
        shortN = shortN.replaceAll("\\.", "_");
        medium += shortN.substring(0, 3);
        String content = "&referrer=" + medium +
                "%26utm_medium%3Dcpc%26" +
                "utm_term%3D" + (this.getCurrentState() != null ? this.getCurrentState().name() : "NONE") +
                "%26utm_content%3Dlocal%26utm_campaign%3Dshare";
        Logs.logE("tracking:" + content);
        return content;
    }

    /**
     * Formats the reward for the dialog texts. For MULTI_STATS, a reward of 3 becomes "3 "
     * followed by the hour string. For any other feature it is just the number.
     */
    private String getCountReward(String feature, int reward) {

        String hs = getString(R.string.hour);
        String ms = getString(R.string.minute);

        String strH = reward + " " + hs;
        String strMORE = "" + reward;

        return "MULTI_STATS".equals(feature) ? strH : strMORE;
    }

    /**
     * Returns false without showing anything on API level R and above, or when every app in the
     * fixed list is installed. Otherwise it picks the first app in the list that is not installed
     * and one of that app's three messages. The positive button opens the store page and stores
     * the reward details. Returns whether the dialog was shown.
     */
    public boolean askTryAppGiveBack(String feature, Integer reward) {
        // From API R, installed-app queries are limited by package visibility, so an installed app
        // could look missing; the offer is therefore skipped.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            Logs.logMsg("!!! Version of Android: "+Build.VERSION.SDK_INT+" we don't ask to install app. It can't be checked.");
            return false;
        }
        Logs.pushClickedEvents("DLG", "Show", "AskTrGv_" + feature + "_" + this.customWindowState, PrefUtils.loadFromPrefs("COUNTRY_USER", Resources.getSystem().getConfiguration().locale.getCountry()) + "_" + TimeUtil.getTimeFromMilsec(PrefUtils.loadFromPrefsLong("TRY_APP_" + feature, 0L)) + "_" + MainApplication.getDeviceIdStr());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActiveContainer().getContext());

        String title = String.format(getString(R.string.try_app_ttl), getStringFeatureName(feature));
        // These defaults are replaced in every branch that reaches the dialog.
        String ttl = getString(R.string.math_ttl);
        String msg = getString(R.string.math_msg1);

        int[] msgG;
        int curMsg;
        int icon;
        String appId = "com.mitario.chess_puzzle";
        PackageManager pm = getActivityOnScreen().getPackageManager();
        if (!FeaturesUtil.isAppInstalled(appId, pm)) {
            msgG = new int[]{R.string.chess_msg1, R.string.chess_msg2, R.string.chess_msg3};
            // nextInt(99) gives 0..98, which splits evenly into 33 values per index after % 3; for
            // example, 50 % 3 = 2 picks the third message.
            curMsg = (new Random()).nextInt(99) % msgG.length;
            msg = getString(msgG[curMsg]);
            ttl = getString(R.string.chess_ttl);
            icon = R.drawable.ic_cs;
        } else {
            appId = "com.mitario.game.math.simple";
            pm = getActivityOnScreen().getPackageManager();
            if (!FeaturesUtil.isAppInstalled(appId, pm)) {
                msgG = new int[]{R.string.math_msg1, R.string.math_msg2, R.string.math_msg3};
                curMsg = (new Random()).nextInt(99) % msgG.length;
                msg = getString(msgG[curMsg]);
                ttl = getString(R.string.math_ttl);
                icon = R.drawable.ic_math;
            } else {
                appId = "com.mitario.converter_free";
                pm = getActivityOnScreen().getPackageManager();
                if (!FeaturesUtil.isAppInstalled(appId, pm)) {
                    msgG = new int[]{R.string.conv_msg1, R.string.conv_msg2, R.string.conv_msg3};
                    curMsg = (new Random()).nextInt(99) % msgG.length;
                    msg = getString(msgG[curMsg]);
                    ttl = getString(R.string.conv_ttl);
                    icon = R.drawable.ic_conv;
                } else {
                    appId = "com.mitario.financial_calc_free";
                    pm = getActivityOnScreen().getPackageManager();
                    if (!FeaturesUtil.isAppInstalled(appId, pm)) {
                        msgG = new int[]{R.string.fin_msg1, R.string.fin_msg2, R.string.fin_msg3};
                        curMsg = (new Random()).nextInt(99) % msgG.length;
                        msg = getString(msgG[curMsg]);
                        ttl = getString(R.string.fin_ttl);
                        icon = R.drawable.ic_fin;
                    } else {
                        appId = "com.mitario.cards";
                        pm = getActivityOnScreen().getPackageManager();
                        if (!FeaturesUtil.isAppInstalled(appId, pm)) {
                            msgG = new int[]{R.string.cr_msg1, R.string.cr_msg2, R.string.cr_msg3};
                            curMsg = (new Random()).nextInt(99) % msgG.length;
                            msg = getString(msgG[curMsg]);
                            ttl = getString(R.string.cr_ttl);
                            icon = R.drawable.ic_cards;
                        } else {
                            Logs.logMsg("All apps from developer are installed!!!");
                            return false;
                        }
                    }
                }
            }
        }
        // Copied to a final local so the click listener can capture it.
        final String finalAppId = appId;
        msg = String.format(getString(R.string.try_app_msg), getCountReward(feature, reward), getStringFeatureName(feature)) + "\n\n" + ttl + "\n" + msg;
        LayoutInflater i = (LayoutInflater) getActivityOnScreen().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialog = i.inflate(R.layout.dialog_msg_ads, null);
        AdsUtil.addPromoBanner(getActivity(), dialog, false);
        ((TextView) dialog.findViewById(R.id.dialog_msg)).setText(msg);

        builder.setView(dialog).setCancelable(true).setIcon(icon).setTitle(title).setPositiveButton(getString(R.string.try_app), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent utility = new Intent(Intent.ACTION_VIEW);
                        utility.setData(Uri.parse("market://details?id=" + finalAppId));
                        MyFragment.this.startActivity(utility);
                        // Before leaving the app, stores BUY_STARTED, the offer type, app id,
                        // feature and reward count, and the try time for this feature.
                        PrefUtils.saveToPrefsBoolean("BUY_STARTED", true);
                        PrefUtils.saveToPrefs("REWARDSOFFER_TYPE", "TRY_APP_");
                        PrefUtils.saveToPrefs("REWARDSTRY_APP_", finalAppId);
                        PrefUtils.saveToPrefs("REWARDSFEATURE", feature);
                        PrefUtils.saveToPrefsInt("REWARDScountKey", reward);
                        PrefUtils.saveToPrefsLong("TRY_APP_" + feature, System.currentTimeMillis());
                        Logs.pushClickedEvents("DLG", "Click", "AskTrGv_" + feature + "_" + customWindowState, "Y_" + PrefUtils.loadFromPrefs("COUNTRY_USER", Resources.getSystem().getConfiguration().locale.getCountry()) + "_" + MainApplication.getDeviceIdStr());
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Logs.pushClickedEvents("DLG", "Click", "AskTrGv_" + customWindowState, "N_" + PrefUtils.loadFromPrefs("COUNTRY_USER", Resources.getSystem().getConfiguration().locale.getCountry()) + "_" + MainApplication.getDeviceIdStr());
                        // Cancel stores a time 23 hours (82800000 ms) in the past, so the 24-hour
                        // gate in showDialogGiveFeatures reopens about one hour later.
                        PrefUtils.saveToPrefsLong("TRY_APP_" + feature, System.currentTimeMillis() - 82800000L);
                        dialog.dismiss();
                    }
                });

        if (DrawerFragmentActivity.isAppInForeground() && !getActivityOnScreen().isFinishing()) {
            final AlertDialog d = builder.create();
            d.show();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows a share-for-reward dialog. Share opens a plain-text chooser with the store link plus
     * getInfoShare's referrer and stores the reward details.
     */
    public void askShareAppGiveBack(String feature, int reward) {
        Logs.pushClickedEvents("DLG", "Show", "AskShrGv_" + feature + "_" + this.customWindowState, PrefUtils.loadFromPrefs("COUNTRY_USER", Resources.getSystem().getConfiguration().locale.getCountry()) + "_" + TimeUtil.getTimeFromMilsec(PrefUtils.loadFromPrefsLong("SHARE_APP_" + feature, 0L)) + "_" + MainApplication.getDeviceIdStr());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActiveContainer().getContext());

        String title = String.format(getString(R.string.share_app_ttl), getStringFeatureName(feature));
        String msg = getString(R.string.single_dev_msg) + "\n" + getString(R.string.single_share_msg) + "\n\n"
                + String.format(getString(R.string.share_app_msg), getCountReward(feature, reward), getStringFeatureName(feature));

        LayoutInflater i = (LayoutInflater) getActivityOnScreen().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialog = i.inflate(R.layout.dialog_msg_ads, null);
        AdsUtil.addPromoBanner(getActivity(), dialog, false);
        ((TextView) dialog.findViewById(R.id.dialog_msg)).setText(msg);

        builder.setView(dialog).setCancelable(true).setTitle(title).setPositiveButton(getString(R.string.share_app_btn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mesaj25));
                        shareIntent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.share_message), getString(R.string.app_name))
                                + "\n\nhttps://play.google.com/store/apps/details?id=com.mitario.lottogen" + getInfoShare() + "\n\n" + getString(R.string.thank_you));
                        UtilityFn.startActivityForEmail(getActivityOnScreen(), Intent.createChooser(shareIntent, getString(R.string.msgSendTxt)), R.string.mesaj10);
                        PrefUtils.saveToPrefs("REWARDSOFFER_TYPE", "SHARE_APP_");
                        PrefUtils.saveToPrefs("REWARDSFEATURE", feature);
                        PrefUtils.saveToPrefsInt("REWARDScountKey", reward);
                        PrefUtils.saveToPrefsBoolean("BUY_STARTED", true);
                        Logs.pushClickedEvents("DLG", "Click", "AskShrGv_" + feature + "_" + customWindowState, "Y_" + PrefUtils.loadFromPrefs("COUNTRY_USER", Resources.getSystem().getConfiguration().locale.getCountry()) + "_" + MainApplication.getDeviceIdStr());
                        // Success moves the per-feature share time a week ahead, so with the
                        // 24-hour gate the next share offer needs eight days.
                        PrefUtils.saveToPrefsLong("SHARE_APP_" + feature, System.currentTimeMillis() + 604800000L);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Logs.pushClickedEvents("DLG", "Click", "AskShrGv_" + customWindowState, "N_" + PrefUtils.loadFromPrefs("COUNTRY_USER", Resources.getSystem().getConfiguration().locale.getCountry()) + "_" + MainApplication.getDeviceIdStr());
                        // Cancel stores a time one hour in the past, so the 24-hour gate reopens
                        // 23 hours later.
                        PrefUtils.saveToPrefsLong("SHARE_APP_" + feature, System.currentTimeMillis() - 3600000L);
                        dialog.dismiss();
                    }
                });

        if (DrawerFragmentActivity.isAppInForeground() && !getActivityOnScreen().isFinishing()) {
            final AlertDialog d = builder.create();
            d.show();
        }
    }

    /**
     * Maps the feature key to its display name; any key other than MAGIC_WAND and FAV_EXC,
     * including unknown ones, gets the multi-stats name.
     */
    private String getStringFeatureName(String feature) {
        return feature.equals("MAGIC_WAND") ? getString(R.string.magic_wand) : (feature.equals("FAV_EXC") ? getString(R.string.fav_exc) : getString(R.string.multi_stats));
    }

    /**
     * Rate opens the store page of the running package, stores the reward details, and moves the
     * shared rate time twenty days ahead, which leaves 21 days before showDialogGiveFeatures
     * offers rating again. Cancel stores now, so rating can return after 24 hours.
     */
    public void askRateAppGiveBack(String feature, int reward) {
        Logs.pushClickedEvents("DLG", "Show", "AskRateGv_" + feature + "_" + this.customWindowState, PrefUtils.loadFromPrefs("COUNTRY_USER", Resources.getSystem().getConfiguration().locale.getCountry()) + "_" + TimeUtil.getTimeFromMilsec(PrefUtils.loadFromPrefsLong("RATE_APP_" + feature, 0L)) + "_" + MainApplication.getDeviceIdStr());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActiveContainer().getContext());

        String title = String.format(getString(R.string.rate_app_ttl), getStringFeatureName(feature));
        String msg = getString(R.string.single_dev_msg) + "\n" + getString(R.string.single_rate_msg) + "\n"
                + String.format(getString(R.string.rate_app_msg), getCountReward(feature, reward), getStringFeatureName(feature));

        LayoutInflater i = (LayoutInflater) getActivityOnScreen().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialog = i.inflate(R.layout.dialog_msg_ads, null);
        AdsUtil.addPromoBanner(getActivity(), dialog, false);
        ((TextView) dialog.findViewById(R.id.dialog_msg)).setText(msg);

        builder.setView(dialog).setCancelable(true).setTitle(title).setPositiveButton(getString(R.string.rate_btn), (di, which) -> {
                    Intent utility = new Intent(Intent.ACTION_VIEW);
                    utility.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + MainApplication.getAppContext().getPackageName()));
                    MyFragment.this.startActivity(utility);
                    PrefUtils.saveToPrefs("REWARDSOFFER_TYPE", "RATE_APP_");
                    PrefUtils.saveToPrefs("REWARDSFEATURE", feature);
                    PrefUtils.saveToPrefsInt("REWARDScountKey", reward);
                    Logs.pushClickedEvents("DLG", "Click", "AskRateGv_" + feature + "_" + customWindowState, "Y_" + PrefUtils.loadFromPrefs("COUNTRY_USER", Resources.getSystem().getConfiguration().locale.getCountry()) + "_" + MainApplication.getDeviceIdStr());
                    PrefUtils.saveToPrefsLong("RATE_APP_", System.currentTimeMillis() + 1728000000L);
                    PrefUtils.saveToPrefsBoolean("BUY_STARTED", true);
                    di.dismiss();
                })
                .setNegativeButton(getString(R.string.cancel), (di, which) -> {
                    Logs.pushClickedEvents("DLG", "Click", "AskRateGv_" + customWindowState, "N_" + PrefUtils.loadFromPrefs("COUNTRY_USER", Resources.getSystem().getConfiguration().locale.getCountry()) + "_" + MainApplication.getDeviceIdStr());
                    PrefUtils.saveToPrefsLong("RATE_APP_", System.currentTimeMillis());
                    di.dismiss();
                });

        if (DrawerFragmentActivity.isAppInForeground() && !getActivityOnScreen().isFinishing()) {
            final AlertDialog d = builder.create();
            d.show();
        }
    }

    /**
     * Logs the show event, returns early when the app is in the background, and otherwise offers
     * the all-features subscription product. Neither button writes SUBSCRIPTION; askUserChecks has
     * already moved that schedule forward before calling this.
     */
    public void askSubscription() {
        Logs.pushClickedEvents("DLG", "Show", "askSub_" + this.customWindowState,
                PrefUtils.loadFromPrefs("COUNTRY_USER", Resources.getSystem().getConfiguration().locale.getCountry()) + "_" +
                        TimeUtil.getTimeFromMilsec(PrefUtils.loadFromPrefsLong(WON_WITH_APP, 0L)) + "_" + MainApplication.getDeviceIdStr());
        if (!DrawerFragmentActivity.isAppInForeground() || getActivityOnScreen().isFinishing())
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater i = (LayoutInflater) getActivityOnScreen().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialog = i.inflate(R.layout.dialog_msg_ads, null);
        AdsUtil.addPromoBanner(getActivity(), dialog, false);
        ((TextView) dialog.findViewById(R.id.dialog_msg)).setText(R.string.subscription_msg);

        builder.setView(dialog).setCancelable(true).setTitle(R.string.subscription_ttl).setPositiveButton(getString(R.string.subscribe), (dialog1, which) -> {
                    BuyUtil.buyItem(getActivityOnScreen(), getActivityOnScreen().getResources().getString(R.string.sku_all_sub));
                    Logs.pushClickedEvents("DLG", "Click", "c_Y_" + "askSub_" + customWindowState, "Y_" + PrefUtils.loadFromPrefs("COUNTRY_USER", Resources.getSystem().getConfiguration().locale.getCountry()) + "_" + TimeUtil.getTimeFromMilsec(PrefUtils.loadFromPrefsLong(WON_WITH_APP, 0L)) + "_" + MainApplication.getDeviceIdStr());
                    dialog1.dismiss();
                })
                .setNegativeButton(getString(R.string.no), (dialog12, which) -> {
                    Logs.pushClickedEvents("DLG", "Click", "c_N_" + "askSub_" + customWindowState, "N_" + PrefUtils.loadFromPrefs("COUNTRY_USER", Resources.getSystem().getConfiguration().locale.getCountry()) + "_" + TimeUtil.getTimeFromMilsec(PrefUtils.loadFromPrefsLong(WON_WITH_APP, 0L)) + "_" + MainApplication.getDeviceIdStr());
                    dialog12.dismiss();
                });
        if (DrawerFragmentActivity.isAppInForeground() && !getActivityOnScreen().isFinishing()) {
            final AlertDialog d = builder.create();
            d.show();
        }
    }

    /**
     * Steps in order: interstitial check, saving the outgoing hierarchy, recording the page,
     * preconfigure, inflating and transition, restore hook, main configure hook, optional
     * clearAllState, first-load save, action bar and menu refresh, post-action-bar hook, and a
     * remote config refresh. Any exception stops the remaining steps and is reported in the catch
     * below.
     */
    public final void configurePage(STATE mPageState, ShiftStyle shiftStyle) {
        try {
            Logs.logMsg("Start configurePage for " + mPageState + " shiftStyle:" + shiftStyle);
            AdsUtil.showInterstitial(this.getActivityOnScreen(), mPageState.name());
            // The save must run before setState because it reads getCurrentState(), which stores
            // the outgoing view under the old page's ordinal.
            View child = this.getActiveContainer().getChildAt(0);
            if (child != null) {
                this.savePageViewHierarchyState(this.getCurrentState());
            }
            this.setState(mPageState);
            this.preconfigureForState(mPageState);
            this.setCustomWindowState(mPageState);
            if (mPageState != this.getBuyState()) {
                FeaturesUtil.setOffer(this.getView(), this);
            } else {
                FeaturesUtil.setPromoteExternal(this.getView(), this);
            }

            int customWindowContentsResId = this.getLayoutResourceForState(mPageState);
            // On animated styles this swaps the container ids, so later getActiveContainer calls
            // return the container that holds the new page.
            this.replaceView(customWindowContentsResId, DEFAULT_VIEW_TRANSITION_TIME, shiftStyle);

            this.restorePageViewHeirarchyState(this.getCurrentState());
            this.configureForCustomWindow(mPageState, this.getActiveContainer());
            if (this.clearSelectedWindowAfterConfigure(mPageState)) {
                this.clearAllState();
            }

            // On the first page nothing was saved before, so the new hierarchy is saved now under
            // the new page's key.
            if (child == null) {
                this.savePageViewHierarchyState(this.getCurrentState());
            }

            this.getActivityOnScreen().updateActionBar();
            this.getActivityOnScreen().invalidateOptionsMenu();
            this.configureForCustomWindowAfterActionBarUpdated(mPageState, this.getActiveContainer());
            long configUpdate = PrefUtils.loadFromPrefsLong("CONFIG_UPDATE", 0L);
            // Remote config is refreshed only when connected and CONFIG_UPDATE is more than an
            // hour (3600000 ms) old; this method only reads that key.
            if (TextUtils.isEmpty(MainApplication.isNetworkAvailable()) && configUpdate < System.currentTimeMillis() - 3600000L) {
                getActivityOnScreen().updateRemoteConfig();
            }
        } catch (Exception exc) {
            exc.printStackTrace();
            if (MainApplication.isDebug()) {
                showErrorDialog(this.getActivityOnScreen(), 0, "Application Error", "Unknown system error:" + exc);
            } else {
                try {
                    Logs.pushClickedEvents("Error", mPageState.name(), "loadPage", exc.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows a dialog fragment tagged with "dialog:" plus the id through the activity's fragment
     * manager; any exception is only printed.
     */
    public static void showErrorDialog(Activity act, int id, String title, String msg) {
        try {
            MyAlertDialogFragment.newInstance(id, title, msg, true, false).show(act.getFragmentManager(), "dialog:" + id);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Main subclass hook; it receives the active container after the new layout is inflated and
     * the restore hook has run.
     */
    protected abstract void configureForCustomWindow(STATE state, ViewGroup rootView);

    /**
     * Transition styles for replaceView. IMMEDIATE_REPLACEMENT, or an empty container, skips
     * animation, and SHIFT_RIGHT has no branch of its own, so it uses the default right shift.
     */
    public static enum ShiftStyle {
        SHIFT_LEFT, SHIFT_RIGHT, SHIFT_FROM_TOP, SHIFT_FROM_BOTTOM, IMMEDIATE_REPLACEMENT
    }

    /**
     * Inflates the new layout and either swaps it in at once or animates it into the transition
     * container, which then becomes active. Both paths set up ads on the top container afterwards.
     */
    public void replaceView(int replacementViewResourceId, int transitionTime, ShiftStyle shiftStyle) {
        final ViewGroup mainContainer = this.getActiveContainer(true);
        ViewGroup removeViewTransitionContainer = this.getActiveContainer(false);
        View replacementView = this.getActivity().getLayoutInflater().inflate(replacementViewResourceId, mainContainer, false);
        // Read before any change; it is null when the container is empty, and the first branch
        // handles that case.
        View viewToRemove = mainContainer.getChildAt(0);

        if (mainContainer.getChildCount() == 0 || shiftStyle == ShiftStyle.IMMEDIATE_REPLACEMENT) {
            mainContainer.removeAllViews();
            mainContainer.addView(replacementView);

            removeViewTransitionContainer.removeAllViews();

            this.showAds((ViewGroup) this.findViewById(R.id.top_container));
        } else {
            // The new view goes into the transition container, and the ids are then swapped so
            // that container becomes the active one.
            removeViewTransitionContainer.removeAllViews();
            removeViewTransitionContainer.addView(replacementView);

            // the transition container becomes the active one
            int previousActiveId = this.activeViewId;
            this.activeViewId = this.secondViewId;
            this.secondViewId = previousActiveId;

            // Sizes come from the outgoing view, so the new view starts exactly one width or
            // height away. Example: a 1080 px wide page under SHIFT_LEFT moves from x 0 to −1080
            // while the new one moves from 1080 to 0.
            int widthOfView = viewToRemove.getWidth();
            int heightOfView = viewToRemove.getHeight();
            Animator viewToRemoveAnimator;
            Animator replacementAnimator;
            if (shiftStyle == ShiftStyle.SHIFT_LEFT) {
                viewToRemoveAnimator = ObjectAnimator.ofFloat(viewToRemove, "x", 0, -widthOfView);
                replacementAnimator = ObjectAnimator.ofFloat(replacementView, "x", widthOfView, 0);
            } else if (shiftStyle == ShiftStyle.SHIFT_FROM_BOTTOM) {
                // The old view stays in place (0 to 0) while the new one slides up from one height
                // below.
                viewToRemoveAnimator = ObjectAnimator.ofFloat(viewToRemove, "y", 0, 0);
                replacementAnimator = ObjectAnimator.ofFloat(replacementView, "y", heightOfView, 0);
            } else if (shiftStyle == ShiftStyle.SHIFT_FROM_TOP) {
                viewToRemoveAnimator = ObjectAnimator.ofFloat(viewToRemove, "y", 0, heightOfView);
                // The old view slides down by its height while the new one fades in instead of
                // sliding.
                replacementAnimator = ObjectAnimator.ofFloat(replacementView, "alpha", 0, 1);
            } else { // defaults to shift right
                viewToRemoveAnimator = ObjectAnimator.ofFloat(viewToRemove, "x", 0, widthOfView);
                replacementAnimator = ObjectAnimator.ofFloat(replacementView, "x", -widthOfView, 0);
            }

            viewToRemoveAnimator.setDuration(transitionTime);
            replacementAnimator.setDuration(transitionTime);
            // Attached to both animators, so onAnimationEnd runs twice, and clearing twice has no
            // extra effect. It looks up the inactive container when the animation ends, after the
            // id swap, so it empties the container that held the old view.
            Animator.AnimatorListener performSwitchWhenDone = new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (getActiveContainer(false) != null)
                        getActiveContainer(false).removeAllViews();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            };

            // Both animations start together and each lasts transitionTime ms.
            AnimatorSet set = new AnimatorSet();
            set.playTogether(viewToRemoveAnimator, replacementAnimator);
            viewToRemoveAnimator.addListener(performSwitchWhenDone);
            replacementAnimator.addListener(performSwitchWhenDone);

            set.start();

            this.showAds((ViewGroup) this.findViewById(R.id.top_container));
        }
    }

    /**
     * Default reports that the page did not handle going back.
     */
    public boolean currentPageGoBack() {
        return false;
    }

    /**
     * Action bar defaults: drawer icon, plus icon, background and text colour resources, each
     * overridable per fragment.
     */
    public int getActionBarIcon() {
        return R.drawable.ic_drawer;
    }

    public int getActionBarIconColorResourceId() {
        return R.color.action_bar_text_color;
    }

    public int getActionBarBackColorResourceId() {
        return R.color.action_bar_back_color;
    }

    public int getActionBarTextColorResourceId() {
        return R.color.white;
    }

    /**
     * Saves the hierarchy of the active container's first child into a SparseArray and stores it
     * with putState under the prefix plus the page ordinal. The child and the state must be
     * non-null.
     */
    protected void savePageViewHierarchyState(STATE state) {
        SparseArray<Parcelable> states = new SparseArray<Parcelable>();
        this.getActiveContainer().getChildAt(0).saveHierarchyState(states);

        this.putState(PAGE_STATE_PREFIX + state.ordinal(), states);
    }

    /**
     * Does nothing by default; configurePage calls it right after inflation so an override can
     * apply the state saved under the prefix plus ordinal.
     */
    protected void restorePageViewHeirarchyState(STATE state) {

    }

    /**
     * Stores null under the page's key, which has the same effect as clearPageViewHeirarchyState.
     */
    public void clearPageViewHierarchyForState(STATE state) {
        this.putState(PAGE_STATE_PREFIX + state.ordinal(), null);
    }

    public void restorePageViewHeirarchyStateForCurrentState() {
        this.restorePageViewHeirarchyState(this.getCurrentState());
    }

    protected void clearPageViewHeirarchyState(STATE state) {
        this.putState(PAGE_STATE_PREFIX + state.ordinal(), null);
    }

    /**
     * Lists every constant of the page enum through the initial page's declaring class; for
     * example, an enum of four pages yields four states.
     */
    private STATE[] getPossiblePageStates() {
        return this.getInitialSelectedWindow().getDeclaringClass().getEnumConstants();
    }

    /**
     * Clears the saved hierarchy of each page except the given one; passing null clears every
     * page.
     */
    protected void clearALLPageViewHeirarchyStatesExcept(STATE exception) {
        for (STATE state : getPossiblePageStates()) {
            if (state != exception) {
                clearPageViewHeirarchyState(state);
            }
        }
    }

    /**
     * Rebuilds the current page without animation, saving its hierarchy first when the container
     * has a child.
     */
    public void refreshCurrentState() {
        this.configurePage(this.getCurrentState(), ShiftStyle.IMMEDIATE_REPLACEMENT);
    }

    public void refreshCurrentState(ShiftStyle shiftStyle) {
        this.configurePage(this.getCurrentState(), shiftStyle);
    }

    public void configureButtonToGoToState(ViewGroup containerView, int buttonResId, final STATE state, final ShiftStyle shiftStyle) {
        this.configureButtonToGoToState(containerView, buttonResId, 0, state, shiftStyle);
    }

    /**
     * Binds the button so a tap closes the keyboard and moves to aState with the given transition;
     * a tap while already on aState does nothing. A stringResId of 0 keeps the button's text. The
     * id must resolve to a Button in containerView, or the cast or setText fails.
     */
    public void configureButtonToGoToState(ViewGroup containerView, int buttonResId, int stringResId, final STATE aState, final ShiftStyle aShiftStyle) {
        Button btn = (Button) containerView.findViewById(buttonResId);
        if (stringResId > 0) {
            btn.setText(stringResId);
        }
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyFragment.this.getCurrentState() != aState) {
                    MyFragment.this.getActivityOnScreen().closeKeyboard();
                    MyFragment.this.configurePage(aState, aShiftStyle);
                }
            }
        });
    }

    /**
     * Hook that lets a subclass ask for clearAllState after a page is configured; false by
     * default.
     */
    protected boolean clearSelectedWindowAfterConfigure(STATE state) {
        return false;
    }

    /**
     * Runs after the action bar and options menu are refreshed, for setup that depends on them;
     * does nothing by default.
     */
    protected void configureForCustomWindowAfterActionBarUpdated(STATE state, ViewGroup rootView) {

    }
}
