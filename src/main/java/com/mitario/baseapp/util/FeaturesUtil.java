/*
 * Chooses and builds the single banner shown in a fragment's offers container, and maps offer type
 * codes and discount values to purchase SKU strings. The entry points form a fallback chain:
 * setOffer may hand off to setNoInternet or setPromoteExternal, setPromoteExternal falls back to
 * setFreeTry, and setFreeTry and setNoInternet fall back to setPromoteMine, which either shows a
 * promotion for one of the other apps through setMyApps or asks BuyUtil to create a deal. Every
 * step empties the container first, so only one banner is ever present. State is shared through
 * PrefUtils keys: server-set offer, promo and promote fields, plus per-banner dismissal timestamps
 * that the click handlers write and later calls compare against DISMISS_TIMER or a fifth of it.
 */
package com.mitario.baseapp.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.AppSettings;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyActivity;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.main.ads.RemoveAdsFragment;
import com.mitario.baseapp.main.generate.HomeFragment;
import com.mitario.baseapp.main.hist.FavFragment;
import com.mitario.baseapp.main.landing.LandingFragment;
import com.mitario.baseapp.main.stats.StatsFragment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FeaturesUtil
{
	/**
	 * Base dismissal window: 60000 ms in debug builds and 120000 ms otherwise. Most banners use a
	 * fifth of it, which is 12000 or 24000 ms.
	 */
	private static long DISMISS_TIMER =  ( MainApplication.isDebug() ? 1 : 2 )  * 60 * 1000L;// in ms

	/**
	 * Despite the PROMO_TYPE read, the result depends only on the OFFER_DATE and OFFER_END_TIME
	 * keys. It is true when the stored date equals today's dash-formatted date, or when the end
	 * time is still in the future.
	 */
	public static boolean getAvailablePromoTitle ()
	{
		String type = PrefUtils.loadFromPrefs ( "PROMO_TYPE", "" );
		String id = PrefUtils.loadFromPrefs ( "OFFER_ID", "" );
		// This returns false only if a load yields null. The "" default is passed in, so an empty
		// stored value still continues.
		if ( type == null || id == null )
		{
			return false;
		}
		String promoDate = PrefUtils.loadFromPrefs ( "OFFER_DATE", "" );
		Long endTime = PrefUtils.loadFromPrefsLong ( "OFFER_END_TIME", 0 );
		return ( promoDate != null && promoDate.equals ( TimeUtil.getDateAsStringDashes ( System.currentTimeMillis () ) ) ) || endTime > System.currentTimeMillis ();
	}

	/**
	 * Same date-or-end-time test as the promo check, but it also needs isOfferAvailable to approve
	 * the stored OFFER_TYPE. Debug builds skip that approval.
	 */
	public static boolean getAvailableOfferTitle ()
	{
		String type = PrefUtils.loadFromPrefs ( "OFFER_TYPE", "" );
		String id = PrefUtils.loadFromPrefs ( "OFFER_ID", "" );
		if ( type == null || id == null )
		{
			return false;
		}
		String promoDate = PrefUtils.loadFromPrefs ( "OFFER_DATE", "" );
		Long endTime = PrefUtils.loadFromPrefsLong ( "OFFER_END_TIME", 0 );

		return (
				( promoDate != null && promoDate.equals ( TimeUtil.getDateAsStringDashes ( System.currentTimeMillis () ) ) ) ||
						endTime > System.currentTimeMillis ()
		)   && ( MainApplication.isDebug () || isOfferAvailable ( type ) );
	}

	/**
	 * Fills the offer body text. A running countdown takes priority over the same-day message, and
	 * nothing is written when neither applies.
	 */
	public static void setOfferMessage ( TextView freeTryMessage, Resources resources )
	{
		String type = PrefUtils.loadFromPrefs ( "OFFER_TYPE", "" );
		// getOfferName returns null for an unknown type code, so the null check below also stops
		// an unrecognised offer from showing any text.
		type = getOfferName ( resources, type );
		String id = PrefUtils.loadFromPrefs ( "OFFER_ID", "" );
		if ( type == null || id == null )
		{
			return;
		}
		String disc = PrefUtils.loadFromPrefs ( "OFFER_DISC", "" );
		String promoDate = PrefUtils.loadFromPrefs ( "OFFER_DATE", "" );
		Long endTime = PrefUtils.loadFromPrefsLong ( "OFFER_END_TIME", 0 );

		if ( endTime > System.currentTimeMillis () )
		{
			// Remaining time in whole minutes. For example, 150 minutes left becomes 150 / 60 = 2
			// hours through integer division, while 45 minutes stays at 45 and is labelled in
			// minutes. Exactly 60 also stays in minutes.
			Long duration = ( endTime - System.currentTimeMillis () ) / ( 60 * 1000L );
			String timeUnit = freeTryMessage.getContext ().getResources ().getString ( R.string.hour );
			if ( duration > 60 )
			{
				duration = duration / 60;
			}
			else
			{
				timeUnit = freeTryMessage.getContext ().getResources ().getString ( R.string.minute );
			}
			// The formatted message takes three values in order: remaining time with its unit, the
			// offer display name, and the discount with a percent sign. Only the countdown variant
			// bolds the name.
			String msg = String.format ( resources.getString ( R.string.offer_duration_msg ), duration + " " + timeUnit, type, disc + "%" );
			freeTryMessage.setText ( makeBold ( msg, type ) );
		}
		else if ( promoDate != null && promoDate.equals ( TimeUtil.getDateAsStringDashes ( System.currentTimeMillis () ) ) )
		{
			String msg = String.format ( resources.getString ( R.string.offer_day_msg ), promoDate, type, disc + "%" );
			freeTryMessage.setText ( msg );
		}
	}

	/**
	 * Promo counterpart of getAvailableOfferTitle, reading the PROMO_* keys. It has no debug
	 * bypass, so isOfferAvailable must always approve the type.
	 */
	public static boolean getPromoTitle ()
	{
		String type = PrefUtils.loadFromPrefs ( "PROMO_TYPE", "" );
		String id = PrefUtils.loadFromPrefs ( "PROMO_ID", "" );
		if ( type == null || id == null )
		{
			return false;
		}
		String promoDate = PrefUtils.loadFromPrefs ( "PROMO_DATE", "" );
		Long endTime = PrefUtils.loadFromPrefsLong ( "PROMO_END_TIME", 0 );
		return ( ( promoDate != null && promoDate.equals ( TimeUtil.getDateAsStringDashes ( System.currentTimeMillis () ) ) ) || ( endTime > System.currentTimeMillis () ) ) && ( isOfferAvailable ( type ) );
	}

	/**
	 * Writes the promo body text in the same way as setOfferMessage, but the format strings take
	 * no discount argument.
	 */
	public static void setFreeTryMessage ( TextView freeTryMessage, Resources resources )
	{
		String promoType = PrefUtils.loadFromPrefs ( "PROMO_TYPE", "" );
		promoType = getOfferName ( resources, promoType );
		String promoId = PrefUtils.loadFromPrefs ( "PROMO_ID", "" );
		if ( promoType == null || promoId == null )
		{
			return;
		}
		String promoDate = PrefUtils.loadFromPrefs ( "PROMO_DATE", "" );
		Long endTime = PrefUtils.loadFromPrefsLong ( "PROMO_END_TIME", 0 );

		if ( endTime > System.currentTimeMillis () )
		{
			// Same minute-to-hour conversion as for offers: above 60 minutes the value is divided
			// down to whole hours.
			Long duration = ( endTime - System.currentTimeMillis () ) / ( 60 * 1000L );
			String timeUnit = freeTryMessage.getContext ().getResources ().getString ( R.string.hour );
			if ( duration > 60 )
			{
				duration = duration / 60;
			}
			else
			{
				timeUnit = freeTryMessage.getContext ().getResources ().getString ( R.string.minute );
			}
			String msg = String.format ( resources.getString ( R.string.promo_duration_msg ), duration + " " + timeUnit, promoType );
			freeTryMessage.setText ( makeBold ( msg, promoType ) );
		}
		else if ( promoDate != null && promoDate.equals ( TimeUtil.getDateAsStringDashes ( System.currentTimeMillis () ) ) )
		{
			String msg = String.format ( resources.getString ( R.string.promo_day_msg ), promoDate, promoType );
			freeTryMessage.setText ( msg );
		}
	}

	/**
	 * Applies bold from the first occurrence of word to its end, so word is expected to appear in
	 * string.
	 */
	private static SpannableStringBuilder makeBold ( String string, String word )
	{
		SpannableStringBuilder boldSpan = new SpannableStringBuilder ( string );
		int startIndex = string.indexOf ( word );
		int endIndex = startIndex + word.length ();
		boldSpan.setSpan ( new StyleSpan ( Typeface.BOLD ), startIndex, endIndex, 0 );
		return boldSpan;
	}

	/**
	 * Maps a server type code to its localized display name. Any other code, including null,
	 * yields null, and callers treat that as "nothing to show".
	 */
	public static String getOfferName (Resources resources,  String type )
	{
		String name = null;
		if ( "MAGIC_WAND".equals ( type ) )
		{
			name = resources.getString ( R.string.pay_optimal );
		}
		else if ( "ADS_OFF".equals ( type ) )
		{
			name = resources.getString ( R.string.pay_ads_forever );
		}
		else if ( "MULTI_STATS".equals ( type ) )
		{
			name = resources.getString ( R.string.pay_stats_unl );
		}
		else if ( "MULTI_STATS_GRAPH".equals ( type ) )
		{
			name = resources.getString ( R.string.pay_stats_graf_unl );
		}
		else if ( "RESULTS_GRAPH".equals ( type ) )
		{
			name = resources.getString ( R.string.pay_res_graf_unl );
		}
		else if ( "EVER_MATCHED".equals ( type ) )
		{
			name = resources.getString ( R.string.pay_ever_matched_unl );
		}
		else if ( "FAV_EXC".equals ( type ) )
		{
			name = resources.getString ( R.string.pay_excluded_unl );
		}
		else if ( "ALL_FEATURES".equals ( type ) )
		{
			name = resources.getString ( R.string.pay_ten );
		}
		return name;
	}

	/**
	 * Picks the discounted SKU for a type code. A discount of exactly "50" selects the _50 variant
	 * and any other non-null value selects the _80 variant. Null inputs or an unknown type give
	 * the literal "none".
	 */
	public static String getOfferFromType ( Resources resources, String offerType, String offerDisc )
	{
		if ( offerType == null || offerDisc == null )
		{
			return "none";
		}
		if ( "MAGIC_WAND".equals ( offerType ) )
		{
			return resources.getString ( offerDisc.equals ( "50" ) ? R.string.sku_magic_unl_50 : R.string.sku_magic_unl_80 );
		}
		else if ( "ADS_OFF".equals ( offerType ) )
		{
			return resources.getString ( offerDisc.equals ( "50" ) ? R.string.sku_ads_unl_50 : R.string.sku_ads_unl_80 );
		}
		else if ( "MULTI_STATS".equals ( offerType ) )
		{
			return resources.getString ( offerDisc.equals ( "50" ) ? R.string.sku_stats_unl_50 : R.string.sku_stats_unl_80 );
		}
		else if ( "MULTI_STATS_GRAPH".equals ( offerType ) )
		{
			return resources.getString ( offerDisc.equals ( "50" ) ? R.string.sku_stats_graf_50 : R.string.sku_stats_graf_80 );
		}
		else if ( "RESULTS_GRAPH".equals ( offerType ) )
		{
			return resources.getString ( offerDisc.equals ( "50" ) ? R.string.sku_res_graf_50 : R.string.sku_res_graf_80 );
		}
		else if ( "EVER_MATCHED".equals ( offerType ) )
		{
			return resources.getString ( offerDisc.equals ( "50" ) ? R.string.sku_ever_matched_50 : R.string.sku_ever_matched_80 );
		}
		else if ( "FAV_EXC".equals ( offerType ) )
		{
			return resources.getString ( offerDisc.equals ( "50" ) ? R.string.sku_fav_unl_50 : R.string.sku_fav_unl_80 );
		}
		else if ( "ALL_FEATURES".equals ( offerType ) )
		{
			return resources.getString ( offerDisc.equals ( "50" ) ? R.string.sku_all_unl_50 : R.string.sku_all_unl_80 );
		}
		return "none";
	}

	/**
	 * Same discount selection as getOfferFromType, keyed by the base SKU string instead of the
	 * type code. Each candidate is read from resources and compared in turn.
	 */
	public static String getOfferFromSku ( Resources resources, String sku, String disc )
	{
		if ( sku == null || disc == null )
		{
			return "none";
		}
		if ( sku.equals ( resources.getString ( R.string.sku_magic_unl ) ) )
		{
			return resources.getString ( disc.equals ( "50" ) ? R.string.sku_magic_unl_50 : R.string.sku_magic_unl_80 );
		}
		else if ( sku.equals ( resources.getString ( R.string.sku_ads_unl ) ) )
		{
			return resources.getString ( disc.equals ( "50" ) ? R.string.sku_ads_unl_50 : R.string.sku_ads_unl_80 );
		}
		else if ( sku.equals ( resources.getString ( R.string.sku_stats_unl ) ) )
		{
			return resources.getString ( disc.equals ( "50" ) ? R.string.sku_stats_unl_50 : R.string.sku_stats_unl_80 );
		}
		else if ( sku.equals ( resources.getString ( R.string.sku_stats_graf ) ) )
		{
			return resources.getString ( disc.equals ( "50" ) ? R.string.sku_stats_graf_50 : R.string.sku_stats_graf_80 );
		}
		else if ( sku.equals ( resources.getString ( R.string.sku_res_graf ) ) )
		{
			return resources.getString ( disc.equals ( "50" ) ? R.string.sku_res_graf_50 : R.string.sku_res_graf_80 );
		}
		else if ( sku.equals ( resources.getString ( R.string.sku_ever_matched ) ) )
		{
			return resources.getString ( disc.equals ( "50" ) ? R.string.sku_ever_matched_50 : R.string.sku_ever_matched_80 );
		}
		else if ( sku.equals ( resources.getString ( R.string.sku_fav_unl ) ) )
		{
			return resources.getString ( disc.equals ( "50" ) ? R.string.sku_fav_unl_50 : R.string.sku_fav_unl_80 );
		}
		else if ( sku.equals ( resources.getString ( R.string.sku_all_unl ) ) )
		{
			return resources.getString ( disc.equals ( "50" ) ? R.string.sku_all_unl_50 : R.string.sku_all_unl_80 );
		}
		return "none";
	}
	/**
	 * Reverse of getOfferFromSku: both the _50 and _80 variants of a SKU map back to their base
	 * SKU. Null or unmatched input returns "none".
	 */
	public static String getSkuFromOffer ( Resources resources, String sku )
	{
		if ( sku == null )
		{
			return "none";
		}
		if ( sku.equals ( resources.getString ( R.string.sku_magic_unl_50 ) ) )
		{
			return resources.getString ( R.string.sku_magic_unl );
		}
		if ( sku.equals ( resources.getString ( R.string.sku_magic_unl_80 ) ) )
		{
			return resources.getString ( R.string.sku_magic_unl );
		}
		else if ( sku.equals ( resources.getString ( R.string.sku_ads_unl_50 ) ) )
		{
			return resources.getString ( R.string.sku_ads_unl );
		}
		else if ( sku.equals ( resources.getString ( R.string.sku_ads_unl_80 ) ) )
		{
			return resources.getString ( R.string.sku_ads_unl );
		}
		else if ( sku.equals ( resources.getString ( R.string.sku_stats_unl_50 ) ) )
		{
			return resources.getString ( R.string.sku_stats_unl );
		}
		else if ( sku.equals ( resources.getString ( R.string.sku_stats_unl_80 ) ) )
		{
			return resources.getString ( R.string.sku_stats_unl );
		}
		else if ( sku.equals ( resources.getString ( R.string.sku_stats_graf_50 ) ) )
		{
			return resources.getString ( R.string.sku_stats_graf );
		}
		else if ( sku.equals ( resources.getString ( R.string.sku_stats_graf_80 ) ) )
		{
			return resources.getString ( R.string.sku_stats_graf );
		}
		else if ( sku.equals ( resources.getString ( R.string.sku_res_graf_50 ) ) )
		{
			return resources.getString ( R.string.sku_res_graf );
		}
		else if ( sku.equals ( resources.getString ( R.string.sku_res_graf_80 ) ) )
		{
			return resources.getString ( R.string.sku_res_graf );
		}
		else if ( sku.equals ( resources.getString ( R.string.sku_ever_matched_50 ) ) )
		{
			return resources.getString ( R.string.sku_ever_matched );
		}
		else if ( sku.equals ( resources.getString ( R.string.sku_ever_matched_80 ) ) )
		{
			return resources.getString ( R.string.sku_ever_matched );
		}
		else if ( sku.equals ( resources.getString ( R.string.sku_fav_unl_50 ) ) )
		{
			return resources.getString ( R.string.sku_fav_unl );
		}
		else if ( sku.equals ( resources.getString ( R.string.sku_fav_unl_80 ) ) )
		{
			return resources.getString ( R.string.sku_fav_unl );
		}
		else if ( sku.equals ( resources.getString ( R.string.sku_all_unl_50 ) ) )
		{
			return resources.getString ( R.string.sku_all_unl );
		}
		else if ( sku.equals ( resources.getString ( R.string.sku_all_unl_80 ) ) )
		{
			return resources.getString ( R.string.sku_all_unl );
		}
		return "none";
	}

	/**
	 * True only while OFFER_END_TIME is set and still in the future. The logged value is now minus
	 * the end time, so it is negative while the offer runs.
	 */
	public static boolean isAnyOfferAvailable ()
	{
		Long endTime = PrefUtils.loadFromPrefsLong ( "OFFER_END_TIME", 0 );
		// Logging only; the return value does not depend on this line.
		Logs.logMsg ( "OFFER END TIME in: " + TimeUtil.getTimeFromMilsec ( System.currentTimeMillis () - endTime ) );
		return  endTime != 0 && endTime > System.currentTimeMillis ();
	}

	/**
	 * Each level checks one type code. For the matching type, when its gate opens (magic not
	 * unlimited, ads still visible, stats not enabled, or the favourites value below 99), the
	 * result is whether that item has not been bought yet. If the gate is closed, or no level
	 * matches (an unknown code or EVER_MATCHED), control falls through to the final branch and
	 * returns false.
	 */
	public static boolean isOfferAvailable ( String type )
	{
		if ( !"MAGIC_WAND" .equals ( type ) || BuyUtil.isMagicUnlimited ())
		{
			if ( !"ADS_OFF".equals ( type ) || !BuyUtil.hasAdsVisible ())
			{
				if ( ! "MULTI_STATS".equals ( type ) || BuyUtil.hasStatsEnabled ())
				{
					if ( ! "RESULTS_GRAPH".equals ( type ) || BuyUtil.hasStatsEnabled ())
					{
						if ( ! "MULTI_STATS_GRAPH".equals ( type ) || BuyUtil.hasStatsEnabled ())
						{
							if ( ! "MULTI_STATS".equals ( type ) || BuyUtil.hasStatsEnabled ())
							{
								if ( BuyUtil.getFavExcCurrentValue () >= 99 || ! "FAV_EXC".equals ( type ) )
								{
									// Reached for a type whose gate is closed, for an unmatched
									// type, and for ALL_FEATURES. ALL_FEATURES is offered only
									// when the user has neither the subscription nor the forever
									// purchase.
									if ( BuyUtil.hasAllSubscription () || BuyUtil.hasAllFeaturesForever () || !"ALL_FEATURES".equals ( type ) )
									{
										return false;
									}
									else
									{
										return !BuyUtil.hasAllFeaturesForeverBought ();
									}
								}
								else
								{
									return !BuyUtil.hasFavExclFullBought ();
								}
							}
							else
							{
								return ! BuyUtil.hasStatsUnlBought ();
							}
						}
						else
						{
							return ! BuyUtil.hasStatsGraphUnlBought ();
						}
					}
					else
					{
						return ! BuyUtil.hasResultsGraphUnlBought ();
					}
				}
				else
				{
					return ! BuyUtil.hasStatsUnlBought ();
				}
			}
			else
			{
				return ! BuyUtil.hasAdsForeverBought ();
			}
		}
		else
		{
			return ! BuyUtil.isMagicUnlimitedBought ();
		}
	}

	/**
	 * Like getOfferFromType, but an unknown type falls back to the all-features _80 SKU instead of
	 * "none". Both arguments must be non-null because equals is called on them directly.
	 */
	public static String  getOfferId (Resources resources, String promoType, String discount)
	{
		if ( promoType.equals ( "ALL_FEATURES"  ) )
		{
			return resources.getString ( discount.equals ( "50" ) ? R.string.sku_all_unl_50 : R.string.sku_all_unl_80 );
		}
		if ( promoType.equals ( "MAGIC_WAND"  ) )
		{
			return resources.getString ( discount.equals ( "50" ) ? R.string.sku_magic_unl_50 : R.string.sku_magic_unl_80 );
		}
		if ( promoType.equals ( "FAV_EXC"   ) )
		{
			return resources.getString ( discount.equals ( "50" ) ? R.string.sku_fav_unl_50 : R.string.sku_fav_unl_80 );
		}
		if ( promoType.equals ( "MULTI_STATS"   ) )
		{
			return resources.getString ( discount.equals ( "50" ) ? R.string.sku_stats_unl_50 : R.string.sku_stats_unl_80 );
		}
		if ( promoType.equals ( "MULTI_STATS_GRAPH"   ) )
		{
			return resources.getString ( discount.equals ( "50" ) ? R.string.sku_stats_graf_50 : R.string.sku_stats_graf_80 );
		}
		if ( promoType.equals ( "RESULTS_GRAPH"   ) )
		{
			return resources.getString ( discount.equals ( "50" ) ? R.string.sku_res_graf_50 : R.string.sku_res_graf_80 );
		}
		if ( promoType.equals ( "EVER_MATCHED"   ) )
		{
			return resources.getString ( discount.equals ( "50" ) ? R.string.sku_ever_matched_50 : R.string.sku_ever_matched_80 );
		}
		if ( promoType.equals ( "ADS_OFF"   ) )
		{
			return resources.getString ( discount.equals ( "50" ) ? R.string.sku_ads_unl_50 : R.string.sku_ads_unl_80 );
		}
		return resources.getString ( R.string.sku_all_unl_80 );
	}

	/**
	 * Top of the banner chain. The no-internet notice wins first. RemoveAds and Landing screens, a
	 * recent offer dismissal, or an expired offer all hand off to setPromoteExternal. Ad-free
	 * users get an empty container.
	 */
	public static void setOffer ( View fragmentView, MyFragment myFragment )
	{
		if ( fragmentView == null )
		{
			Logs.logE ( "fragmentView is null" );
			return;
		}
		final LinearLayout offerContainer = ( LinearLayout ) fragmentView.findViewById ( R.id.offers_container );
		if ( offerContainer == null )
		{
			Logs.logE ( "offerContainer is null" );
			return;
		}
		offerContainer.removeAllViews ();

		// The default of 5 is a nonzero timestamp far in the past, so without a stored dismissal
		// the time test below passes.
		long intDismissMsTime = PrefUtils.loadFromPrefsLong ( "INTERNET_DISMISS_MS", 5  );
		// A non-empty text from isNetworkAvailable sends control to the no-internet banner, but
		// only when its last dismissal is older than DISMISS_TIMER / 5, which is 24 s in release
		// builds.
		if ( ! TextUtils.isEmpty ( MainApplication.isNetworkAvailable () ) && intDismissMsTime > 0 &&
				intDismissMsTime < System.currentTimeMillis () - DISMISS_TIMER / 5  )
		{
			Logs.logE ( "USER dismissed the INTERNET msg:" + TimeUtil.getDateTimeAsString ( intDismissMsTime ) );
			setNoInternet ( fragmentView, myFragment );
			return;
		}

		if ( ( myFragment instanceof RemoveAdsFragment ) || ( myFragment instanceof LandingFragment ) )
		{
			// these don't have offer!
			offerContainer.removeAllViews ();
			setPromoteExternal ( fragmentView, myFragment );
			return;
		}
		long offerDismissMsTime = PrefUtils.loadFromPrefsLong ( "OFFER_DISMISS_MS", 0 );
		// if dismissed recently the offer
		if ( offerDismissMsTime != 0 && offerDismissMsTime > System.currentTimeMillis () - DISMISS_TIMER / 5 )
		{
			Logs.logE ( "USER dismissed the offer:" + TimeUtil.getDateTimeAsString ( offerDismissMsTime ) );
			setPromoteExternal ( fragmentView, myFragment );
			return;
		}
		Long offerEndTime = PrefUtils.loadFromPrefsLong ( "OFFER_END_TIME", 0 );
		// A zero end time means no offer was ever set, which counts the same as expired.
		if ( offerEndTime == 0 || offerEndTime < System.currentTimeMillis () )
		{
			Logs.logE ( "The OFFER Expired!" );
			setPromoteExternal ( fragmentView, myFragment );
			return;
		}

		// Ad-free users see nothing at all here, not even the external promotion.
		if ( ! BuyUtil.hasAdsVisible () )
		{
			Logs.logE ( "Has Ads bought!" );
			return;
		}
		// The title is empty unless getAvailableOfferTitle agrees, and an empty title routes to
		// setPromoteExternal below.
		String offerText = getAvailableOfferTitle ()  ? myFragment.getString ( R.string.offer_day_ttl ) : "" ;
		if ( offerText != null && offerText.length () > 0 )
		{
			LayoutInflater inflater = LayoutInflater.from ( myFragment.getActivityOnScreen () );
			final RelativeLayout offerLayout = ( RelativeLayout ) inflater.inflate ( R.layout.offer_layout, null );
			TextView freeTryMessage = ( TextView ) offerLayout.findViewById ( R.id.offer_ttl );
			TextView freeTryOffer = ( TextView ) offerLayout.findViewById ( R.id.offer_msg );
			freeTryMessage.setText ( offerText );
			setOfferMessage (  freeTryOffer, myFragment.getResources () );
			View close = offerLayout.findViewById ( R.id.close_offer );
			// Closing removes the banner and starts the dismissal window checked above.
			close.setOnClickListener ( v -> {
				offerContainer.removeAllViews ();
				PrefUtils.saveToPrefsLong ( "OFFER_DISMISS_MS", System.currentTimeMillis () );
			 } );

			// Tapping starts a purchase of the stored OFFER_ID, falling back to the all-features
			// _80 SKU, and also starts the dismissal window.
			offerLayout.setOnClickListener ( v -> {
				String promoId = PrefUtils.loadFromPrefs ( "OFFER_ID",  myFragment.getActivityOnScreen ().getResources ().getString ( R.string.sku_all_unl_80 ));
				BuyUtil.buyItem (  myFragment.getActivityOnScreen (), promoId );
				PrefUtils.saveToPrefsLong ( "OFFER_DISMISS_MS", System.currentTimeMillis () );
			 } );
			offerContainer.addView ( offerLayout );
			// Stamping on display means a repeat call within the short window skips the offer and
			// shows the external promotion instead.
			PrefUtils.saveToPrefsLong ( "OFFER_DISMISS_MS", System.currentTimeMillis () );
		}
		else
		{
			setPromoteExternal ( fragmentView, myFragment );
		}
	}

	/**
	 * Shows the connection text from isNetworkAvailable as the banner title. A dismissal within
	 * the full DISMISS_TIMER falls back to setPromoteMine, and an empty text falls back to
	 * setPromoteExternal.
	 */
	public static void setNoInternet ( View fragmentView, MyFragment myFragment )
	{
		if ( fragmentView == null )
		{
			Logs.logE ( "fragmentView is null" );
			return;
		}

		final LinearLayout offerContainer = ( LinearLayout ) fragmentView.findViewById ( R.id.offers_container );
		if ( offerContainer == null )
		{
			Logs.logE ( "offerContainer is null" );
			return;
		}
		offerContainer.removeAllViews ();
		String freeTryText = MainApplication.isNetworkAvailable ();

		long freeDismissMsTime = PrefUtils.loadFromPrefsLong ( "INTERNET_DISMISS_MS", 0 );
		// This uses the full DISMISS_TIMER window, while setOffer only tests against a fifth of it
		// before calling here.
		if ( freeDismissMsTime != 0 && freeDismissMsTime > System.currentTimeMillis () - DISMISS_TIMER )
		{
			Logs.logE ( "USER dismissed the no internet." );
			setPromoteMine ( fragmentView, myFragment );
			return;
		}
		if ( freeTryText != null && freeTryText.length () > 0  )
		{
			LayoutInflater inflater = LayoutInflater.from ( myFragment.getActivityOnScreen () );
			final RelativeLayout offerLayout = ( RelativeLayout ) inflater.inflate ( R.layout.offer_layout, null );
			TextView freeTryMessage = ( TextView ) offerLayout.findViewById ( R.id.offer_ttl );
			TextView freeTryOffer = ( TextView ) offerLayout.findViewById ( R.id.offer_msg );
			freeTryMessage.setText ( freeTryText );
			freeTryOffer.setText ( myFragment.getString ( R.string.no_internet_msg) );

			View close = offerLayout.findViewById ( R.id.close_offer );
			close.setOnClickListener ( v -> {
				offerContainer.removeAllViews ();
				PrefUtils.saveToPrefsLong ( "INTERNET_DISMISS_MS", System.currentTimeMillis () );
				} );

			// Tapping the body dismisses the notice exactly as the close button does.
			offerLayout.setOnClickListener ( v -> {
				offerContainer.removeAllViews ();
				PrefUtils.saveToPrefsLong ( "INTERNET_DISMISS_MS", System.currentTimeMillis () );
			 } );
			offerContainer.addView ( offerLayout );
		}
		else
		{
			setPromoteExternal ( fragmentView, myFragment );
		}
	}

	/**
	 * Opens a video by id in three attempts: the vnd.youtube scheme, then the web watch URL, then
	 * a chooser for that URL. Each fallback runs only when the previous start throws
	 * ActivityNotFoundException.
	 */
	public static void startVideo ( AppSettings settings, MyActivity activity )
	{
		// The language comes from the stored "defaultLimba" preference, defaulting to the system
		// locale's language, and is used to look up a video id in the settings.
		String limba = PrefUtils.loadFromPrefs ( "defaultLimba", Resources.getSystem ().getConfiguration().locale.getLanguage () ) ;
		Logs.logMsg ( "language video:" + limba );
		String videoId = "C1EF04YJKrM";
		if ( settings != null )
		{
			videoId = settings.getVideo ( limba );
		}
		// Both a null settings object and an empty id from settings end with the built-in default
		// id.
		if ( TextUtils.isEmpty ( videoId ) )
		{
			videoId = "C1EF04YJKrM";
		}
		Intent videoOpenIntent = new Intent ( Intent.ACTION_VIEW, Uri.parse ( "vnd.youtube:" + videoId ) );
		Intent videoWebOpenIntent = new Intent ( Intent.ACTION_VIEW, Uri.parse ( "https://www.youtube.com/watch?v=" + videoId ) );

		// Counts how many times a video was opened. The stored count is incremented before any
		// start attempt, so failed opens are counted too.
		int vidCount = PrefUtils.loadFromPrefsInt ( "VIDEO_COUNT", 0 );
		PrefUtils.saveToPrefsInt ( "VIDEO_COUNT",  vidCount + 1 );
		Logs.pushClickedEvents ( "Video",  "count" + vidCount + "1",  "viewTimes:" + vidCount + "1", "Video:"+ vidCount + "1" );

		try
		{
			activity.startActivity ( videoOpenIntent );
		}
		catch ( ActivityNotFoundException ex )
		{
			ex.printStackTrace ();
			try
			{
				activity.startActivity ( videoWebOpenIntent );
			}
			catch ( ActivityNotFoundException ex2 )
			{
				ex2.printStackTrace ();
				Intent title = Intent.createChooser ( videoWebOpenIntent, activity.getResources ().getString ( R.string.common_open_on_phone ) );
				try
				{
					activity.startActivity ( title );
				}
				catch ( ActivityNotFoundException exx )
				{
					ex2.printStackTrace ();
				}
			}
			// The failure event is sent whenever the first attempt failed, whether or not a later
			// fallback succeeded.
			Logs.pushClickedEvents ( "Video", "EX_count:" + vidCount + "1",  "EXC_viewTimes:" + vidCount + "1", "ExcVd:"+ ex.getMessage () );
		}
}
	/**
	 * Shows a fixed connection-error banner whenever isNetworkAvailable returns non-empty text.
	 * Otherwise it hands off to setPromoteExternal.
	 */
	public static void setVideo ( View fragmentView, MyFragment myFragment )
	{
		if ( fragmentView == null )
		{
			Logs.logE ( "fragmentView is null" );
			return;
		}

		final LinearLayout offerContainer = ( LinearLayout ) fragmentView.findViewById ( R.id.offers_container );
		if ( offerContainer == null )
		{
			Logs.logE ( "offerContainer is null" );
			return;
		}
		offerContainer.removeAllViews ();
		String freeTryText = MainApplication.isNetworkAvailable ();

		if ( freeTryText != null && freeTryText.length () > 0  )
		{
			LayoutInflater inflater = LayoutInflater.from ( myFragment.getActivityOnScreen () );
			final RelativeLayout offerLayout = ( RelativeLayout ) inflater.inflate ( R.layout.offer_layout, null );
			TextView freeTryMessage = ( TextView ) offerLayout.findViewById ( R.id.offer_ttl );
			TextView freeTryOffer = ( TextView ) offerLayout.findViewById ( R.id.offer_msg );
			freeTryMessage.setText ( freeTryMessage.getResources ().getString ( R.string.error_connection ) );
			freeTryOffer.setText ( myFragment.getString ( R.string.no_internet_msg) );
			View close = offerLayout.findViewById ( R.id.close_offer );
			close.setOnClickListener ( new View.OnClickListener ()
			{
				@Override
				public void onClick ( View v )
				{
					offerContainer.removeAllViews ();
					PrefUtils.saveToPrefsLong ( "INTERNET_DISMISS_MS", System.currentTimeMillis () );
				}
			} );
			offerLayout.setOnClickListener ( new View.OnClickListener ()
			{
				@Override
				public void onClick ( View v )
				{
					offerContainer.removeAllViews ();
					PrefUtils.saveToPrefsLong ( "INTERNET_DISMISS_MS", System.currentTimeMillis () );
				}
			} );
			// Stamping on display starts the no-internet dismissal window at once, so
			// setNoInternet and setOffer will skip this notice for a while.
			PrefUtils.saveToPrefsLong ( "INTERNET_DISMISS_MS", System.currentTimeMillis () );
			offerContainer.addView ( offerLayout );
		}
		else
		{
			setPromoteExternal ( fragmentView, myFragment );
		}
	}

	/**
	 * Shows the promo ("free try") banner while PROMO_END_TIME is in the future. Landing screens
	 * return before the container is emptied. A recent dismissal or an expired promo falls back to
	 * setPromoteMine.
	 */
	public static void setFreeTry ( View fragmentView, MyFragment myFragment )
	{
		if ( fragmentView == null )
		{
			Logs.logE ( "fragmentView is null" );
			return;
		}

		final LinearLayout offerContainer = ( LinearLayout ) fragmentView.findViewById ( R.id.offers_container );
		if ( offerContainer == null )
		{
			Logs.logE ( "offerContainer is null" );
			return;
		}
		if ( myFragment instanceof LandingFragment )
		{
			Logs.logE ( "landing screen" );
			return;
		}
		offerContainer.removeAllViews ();

		long freeDismissMsTime = PrefUtils.loadFromPrefsLong ( "FREE_TRY_DISMISS_MS", 0 );
		Long promoEndTime = PrefUtils.loadFromPrefsLong ( "PROMO_END_TIME", 0 );

		// The free-try banner uses the full DISMISS_TIMER window, 2 minutes in release builds.
		if ( freeDismissMsTime != 0 && freeDismissMsTime > System.currentTimeMillis () - DISMISS_TIMER )
		{
			Logs.logE ( "USER dismissed the free try." );
			setPromoteMine ( fragmentView, myFragment );
			return;
		}

		if ( promoEndTime != 0 && promoEndTime >= System.currentTimeMillis () )
		{
			// As in setOffer, ad-free users get an empty container with no fallback.
			if ( ! BuyUtil.hasAdsVisible () )
			{
				Logs.logE ( "Has Ads bought! NO FREE TRY"  );
				return;
			}
			String freeTryText =  getPromoTitle () ? myFragment.getString ( R.string.promo_day_ttl ) : "";
			if ( freeTryText != null && freeTryText.length () > 0  )
			{
				LayoutInflater inflater = LayoutInflater.from ( myFragment.getActivityOnScreen () );
				final RelativeLayout offerLayout = (RelativeLayout)inflater.inflate ( R.layout.offer_layout, null);
				TextView freeTryMessage = ( TextView ) offerLayout.findViewById ( R.id.offer_ttl );
				TextView freeTryOffer = ( TextView ) offerLayout.findViewById ( R.id.offer_msg );
				freeTryMessage.setText ( freeTryText );
				setFreeTryMessage (  freeTryOffer, myFragment.getResources () );
				View close = offerLayout.findViewById ( R.id.close_offer );
				close.setOnClickListener ( v -> {
				offerContainer.removeAllViews ();
				PrefUtils.saveToPrefsLong ( "FREE_TRY_DISMISS_MS", System.currentTimeMillis () );
				 } );

				// A tap on the body records a dismissal but leaves the banner in place.
				offerLayout.setOnClickListener ( v -> PrefUtils.saveToPrefsLong ( "FREE_TRY_DISMISS_MS", System.currentTimeMillis () ) );
				offerContainer.removeAllViews ();
				offerContainer.addView ( offerLayout );
				// Stamping on display means the banner appears at most once per DISMISS_TIMER
				// window.
				PrefUtils.saveToPrefsLong ( "FREE_TRY_DISMISS_MS", System.currentTimeMillis () );
			}
			else
			{

				setPromoteMine ( fragmentView, myFragment );
			}
			return;
		}
		Logs.logE ( "The free try Expired ." );
			setPromoteMine ( fragmentView, myFragment );
	}

	/**
	 * Promotes another app, or failing that, asks BuyUtil for a deal suited to the current screen.
	 * It does nothing for ad-free users or during a short window after a MY_APP_DISMISS stamp.
	 */
	public static void setPromoteMine ( View fragmentView, MyFragment myFragment )
	{
		if ( fragmentView == null )
		{
			Logs.logE ( "fragmentView is null" );
			return;
		}

		final LinearLayout offerContainer = ( LinearLayout ) fragmentView.findViewById ( R.id.offers_container );
		if ( offerContainer == null )
		{
			Logs.logE ( "offerContainer is null" );
			return;
		}
		offerContainer.removeAllViews ();


		if ( ! BuyUtil.hasAdsVisible () )
		{
			Logs.logE ( "setPromoteMine has paid ads OFF." );
			return;
		}
		String packageId = PrefUtils.loadFromPrefs ( "MY_APP_ID", "");
		long endTimeMyApp = PrefUtils.loadFromPrefsLong ( "MY_APP_END_TIME",  0);
		// A server-chosen package that is already installed is cleared, so setMyApps rotates
		// through the built-in list instead.
		if ( ! TextUtils.isEmpty ( packageId )  && isAppInstalled ( packageId, myFragment.getActivityOnScreen ().getPackageManager () ) )
		{
			Logs.logE ( "APP already installed: " + packageId );
			Logs.pushClickedEvents ( "PROMOTE_APP", "ALREADY_" + packageId, myFragment.getInitialSelectedWindow ().name (), "INSTALLED" + packageId);
			packageId = "";
		}

		// if dismissed recently the offer
		long offerDismissMsTime = PrefUtils.loadFromPrefsLong ( "MY_APP_DISMISS", 0 );
		if ( offerDismissMsTime != 0 && offerDismissMsTime > System.currentTimeMillis () - DISMISS_TIMER / 5 )
		{
			Logs.logE ( "PROMOTE has been dismissed." );
			return;
		}
		// This is true when the end time is unset (0) or already in the past.
		if ( endTimeMyApp == 0 || endTimeMyApp  < System.currentTimeMillis () )
		{
			Logs.logMsg ( "My app ADS ENDED, but let me show it!" );
			packageId = "";
		}
		// When MY_APP_DISMISS is unset, the default of five minutes ago counts as long past.
		// Otherwise the app promotion shows only when the stamp is over 60 s old, and it then
		// restamps the key. A stamp between DISMISS_TIMER / 5 and 60 s old reaches the deal branch
		// instead.
		if ( BuyUtil.hasAdsVisible () && PrefUtils.loadFromPrefsLong ( "MY_APP_DISMISS", System.currentTimeMillis () - 5* 60 * 1000L ) < System.currentTimeMillis () - 60 * 1000L )//dismissed myapp longer than 60 sec ago
		{
			Logs .logMsg ( "SHOW_MY_APPS" );
			setMyApps  ( myFragment, offerContainer, packageId );
			PrefUtils.saveToPrefsLong ( "MY_APP_DISMISS", System.currentTimeMillis () );
		}
		else
		{
			Logs.logMsg ( "Create_offer" );
			if ( BuyUtil.hasAllFeaturesForever () )
			{
				Logs.logE ( "User has all features bought." );
				return;
			}

			int offer = !BuyUtil.hasAdsVisible () ? R.string.sku_res_graf :
					myFragment instanceof StatsFragment ? R.string.sku_stats_graf :
						myFragment instanceof FavFragment ? R.string.sku_fav_unl :
							myFragment instanceof HomeFragment ? R.string.sku_magic_unl : R.string.sku_all_unl ;
			BuyUtil.createDealFromSku ( fragmentView.getResources ().getString ( offer ) );
		}
	}

	/**
	 * Turns a known package id into a forced selector from 10 to 14, in the same order as the
	 * cascade in the int overload. Any other value, including "", gives -1 for a random pick.
	 * packageId must be non-null.
	 */
	public static void setMyApps ( MyFragment myFragment, LinearLayout offerContainer, String packageId  )
	{
		if ( packageId.equals ( "com.mitario.game.math.simple" ) )
		{
			setMyApps ( myFragment, offerContainer, 10 );
		}
		else
		if ( packageId .equals ( "com.mitario.chess_puzzle" ) )
		{
			setMyApps ( myFragment, offerContainer, 11 );
		}
		else
		if ( packageId .equals ( "com.mitario.converter_free" ) )
		{
			setMyApps ( myFragment, offerContainer, 12 );
		}
		else
		if ( packageId .equals ( "com.mitario.financial_calc_free" ) )
		{
			setMyApps ( myFragment, offerContainer, 13 );
		}
		else
		if ( packageId .equals ( "com.mitario.cards" ) )
		{
			setMyApps ( myFragment, offerContainer, 14 );
		}
		else
		{
			setMyApps ( myFragment, offerContainer, -1 );
		}
	}

	/**
	 * sel values above 5 are forced, and sel % 5 then names the app directly. For example, sel 12
	 * gives 12 % 5 = 2, which picks the third app even if it is installed. A negative sel picks a
	 * random index from 0 to 4 and skips installed apps.
	 */
	public static void setMyApps ( MyFragment myFragment, LinearLayout offerContainer , int sel )
	{
		Random random = new Random ();
		boolean force = sel > 5;

		if ( sel < 0 )
		{
			// The unset default is "now", which counts as recent, so a random promotion needs a
			// MY_APP_DISMISS stamp older than 60 s.
			if ( PrefUtils.loadFromPrefsLong ( "MY_APP_DISMISS", System.currentTimeMillis () ) > System.currentTimeMillis () - 60 * 1000L )//dismissed myapp recently
			{
				Logs.logMsg ( "My app ADS was dismissed!" );
				return;
			}
			else
			{
				// nextInt(99) gives 0 to 98, and % 5 folds that to an app index from 0 to 4.
				sel = random.nextInt ( 99 );
				sel = sel % 5;
			}
		}
		Logs.logMsg ( "selector:" + sel );
		String text = "";
		String promotedItemPkg = "com.mitario.game.math.simple";
		String promoTitle = "";
		int icon = R.drawable.ic_conv;
		// The cascade only moves forward: at each level it advances when the current app is
		// installed (unless forced) or when the index is past that level. Apps before the chosen
		// index are never reconsidered.
		if ( ( isAppInstalled ( promotedItemPkg, myFragment.getActivityOnScreen ().getPackageManager () ) && !force ) || ( sel % 5 >= 1 ) )
		{
			promotedItemPkg = "com.mitario.chess_puzzle";
			if ( ( isAppInstalled ( promotedItemPkg, myFragment.getActivityOnScreen ().getPackageManager () ) && !force ) || ( sel % 5 >= 2 ) )
			{
				promotedItemPkg = "com.mitario.converter_free";
				if ( ( isAppInstalled ( promotedItemPkg, myFragment.getActivityOnScreen ().getPackageManager () ) && !force ) || ( sel % 5 >= 3 ) )
				{
					promotedItemPkg = "com.mitario.financial_calc_free";
					if ( ( isAppInstalled ( promotedItemPkg, myFragment.getActivityOnScreen ().getPackageManager () ) && !force ) || ( sel % 5 >= 4 ) )
					{
						promotedItemPkg = "com.mitario.cards";
						// If the last app is installed and the pick is not forced, icon is set to
						// 0, and the display check below then shows nothing.
						if ( isAppInstalled ( promotedItemPkg, myFragment.getActivityOnScreen ().getPackageManager () ) && !force )
						{
							// nothing left to promote
							icon = 0;
						}
						else
						{
							promoTitle = myFragment.getString ( R.string.cr_ttl );
							int [] rando = { R.string.cr_msg1, R.string.cr_msg2, R.string.cr_msg3 };
							// Chooses one of three message variants. nextInt(99) % 3 is in the
							// range 0 to 2, so it always indexes the array.
							text = myFragment.getString ( rando[ random.nextInt ( 99 ) % 3 ] );
							icon = R.drawable.ic_cards;
						}
					}
					else
					{
						promoTitle = myFragment.getString ( R.string.fin_ttl );
						int [] rando = { R.string.fin_msg1, R.string.fin_msg2, R.string.fin_msg3 } ;
						text = myFragment.getString ( rando[ random.nextInt ( 99) % 3 ] );
						icon = R.drawable.ic_fin;
					}
				}
				else
				{
					promoTitle = myFragment.getString ( R.string.conv_ttl );
					int [] rando = { R.string.conv_msg1, R.string.conv_msg2, R.string.conv_msg3 } ;
					// This branch leaves icon at its initial ic_conv value.
					text =  myFragment.getString ( rando[ random.nextInt ( 99) % 3 ] );
				}
			}
			else
			{
				promoTitle = myFragment.getString ( R.string.chess_ttl );
				int [] rando = { R.string.chess_msg1, R.string.chess_msg2, R.string.chess_msg3 } ;
				text =  myFragment.getString ( rando[ random.nextInt ( 99) % 3 ] );
				promotedItemPkg = "com.mitario.chess_puzzle";
				icon = R.drawable.ic_cs;
			}
		}
		else
		{
			promoTitle = myFragment.getString ( R.string.math_ttl );
			int [] rando = { R.string.math_msg1, R.string.math_msg2, R.string.math_msg3 } ;
			text =  myFragment.getString ( rando[ random.nextInt ( 99) % 3 ] );
			icon = R.drawable.ic_math;
		}

			// The key is per promoted package. A stored time within DISMISS_TIMER / 5, or in the
			// future, hides that package's promotion.
			long dismissMs = PrefUtils.loadFromPrefsLong ( "ADS_DISMISS_MS" + promotedItemPkg, 0 );
			if ( dismissMs != 0 && dismissMs > System.currentTimeMillis () - DISMISS_TIMER / 5 )
			{
				Logs.logE ( "USER dismissed the promo myAPP.");
				return;
			}

			if ( icon != 0 && promoTitle != null && promoTitle.length () > 0 && text != null && text.length () > 0  )
			{
				LayoutInflater inflater = LayoutInflater.from ( myFragment.getActivityOnScreen () );
				final RelativeLayout promoLayout = ( RelativeLayout ) inflater.inflate ( R.layout.promote_layout, null );

				TextView promoTextLabel = ( TextView ) promoLayout.findViewById ( R.id.promote_ttl );
				TextView promoTextAction = ( TextView ) promoLayout.findViewById ( R.id.promote_msg );

				promoTextLabel.setText ( promoTitle );
				promoTextAction.setText ( text );
				View close = promoLayout.findViewById ( R.id.icon_promote );
				close.setBackground ( myFragment.getResources ().getDrawable ( icon  ));

				close = promoLayout.findViewById ( R.id.close_promote );

				// When not forced, sel is 0 to 4 at this point, so the close button shows for
				// every random promotion and is hidden for every forced one.
				if ( force == false && sel >= -1 )
				{
					close.setVisibility ( View.VISIBLE );
					final String finalPackage = promotedItemPkg;
					// Closing stamps MY_APP_DISMISS, not the per-package key, which both pauses
					// random promotions for 60 s and steers setPromoteMine toward the deal branch.
					close.setOnClickListener ( v -> {
						offerContainer.removeAllViews ();
						PrefUtils.saveToPrefsLong ( "MY_APP_DISMISS", System.currentTimeMillis () );
						Logs.pushClickedEvents ( "MY_APP_PROMO", "MY_APP_DISMISS" + finalPackage, myFragment.getInitialSelectedWindow ().name (), "select_content" );
					} );
					close.setVisibility ( View.VISIBLE );
				}
				else
				{
					close.setVisibility ( View.GONE );
				}

				final String finalPkg = promotedItemPkg;

				promoLayout.setOnClickListener (
						( v ) ->
						{
							// Installed apps are launched directly; otherwise the store page opens
							// with referrer parameters appended.
							Intent launchIntent = myFragment.getActivityOnScreen ().getPackageManager ()
									.getLaunchIntentForPackage ( finalPkg );
							if ( launchIntent != null )
							{
								Logs.pushClickedEvents ( "MY_APP_PROMO_ON", "Click_" + finalPkg, myFragment.getInitialSelectedWindow ().name (), "view_item" );
								myFragment.getActivityOnScreen ().startActivity ( launchIntent );//null pointer check in case package name was not found
							}
							else
							{
								Logs.pushClickedEvents ( "MY_APP_PROMO", "Click_" + finalPkg, myFragment.getInitialSelectedWindow ().name (), "view_item" );
								String marketUrl = "market://details?id=" + finalPkg;
								try
								{
									String trackingInfo = getTrackingInfo ( "cpc", myFragment.getCurrentState ().name (), "", "local" );
									marketUrl += trackingInfo;
									Intent intent = new Intent ( Intent.ACTION_VIEW,
											Uri.parse ( marketUrl ) );
									myFragment.startActivity ( intent );
								}
								catch ( Exception e )
								{
									e.printStackTrace ();
								}
							}
						}
				);
				offerContainer.removeAllViews ();
				offerContainer.addView ( promoLayout );

			}

	}

	/**
	 * Builds a "&referrer=" suffix whose value is URL-encoded, with %3D for "=" and %26 for "&".
	 * The fixed app id has its dots turned into underscores to form utm_source. source becomes
	 * utm_medium and medium becomes utm_term, and each later part is added only when non-empty.
	 * For example, ("cpc", "X", "", "local") yields utm_source, utm_medium=cpc, utm_term=X and
	 * utm_campaign=local.
	 */
	private static String getTrackingInfo ( String source, String medium, String content, String name )
	{
		String info = "com.mitario.lottogen";
		info = info.replaceAll ( "com\\.logan19gp\\.", "" ).replaceAll ( "\\.", "_"  );

		String src = "utm_source%3D" + info;
		String medi = "utm_medium%3D" + source;
		String cont = "utm_content%3D" + content;
		String term = "utm_term%3D" + medium;
		String camp = "utm_campaign%3D" + name;

		String s = "&referrer="+
				src
				+  ( source != null && source.length () > 0 ? ( "%26" + medi ) : "" )
				+  ( medium != null && medium.length () > 0 ? ( "%26" + term ) : "" )
				+  ( content != null && content.length () > 0 ? ( "%26" + cont ) : "" )
				+  ( name != null && name.length () > 0 ? ( "%26" + camp ) : "" );
		Logs.logE ( "tracking:" + s );
		return s;
	}

	/**
	 * Shows a server-configured promotion built from the PROMOTE_* keys: title, message, colours,
	 * icon URL, link, id and end time. Every case where it cannot or should not show, such as an
	 * ad-free release build, the promoted app being installed, a recent dismissal, an expired
	 * promotion or missing text, hands off to setFreeTry.
	 */
	public static void setPromoteExternal ( View fragmentView, MyFragment myFragment )
	{
		if ( fragmentView == null )
		{
			Logs.logE ( "fragmentView is null" );
			return;
		}

		final LinearLayout offerContainer = ( LinearLayout ) fragmentView.findViewById ( R.id.offers_container );
		if ( offerContainer == null )
		{
			Logs.logE ( "offerContainer is null" );
			return;
		}
		offerContainer.removeAllViews ();

		if ( !BuyUtil.hasAdsVisible () && ! MainApplication.isDebug () )
		{
			Logs.logE ( "ads are not visible" );
			setFreeTry ( fragmentView, myFragment );
			return;
		}

		String promoType = PrefUtils.loadFromPrefs ( "PROMOTE_TYPE", ""  );
		String promoLink = PrefUtils.loadFromPrefs ( "PROMOTE_LINK", ""  );
		String promoId = PrefUtils.loadFromPrefs ( "PROMOTE_ID", ""  );
		Long promoEndTime = PrefUtils.loadFromPrefsLong ( "PROMOTE_END_TIME", 0 );

		String checkPackage = promoLink;
		if ( checkPackage.contains ( "market://details?id=" ) )
		{
			checkPackage = checkPackage.replace ( "market://details?id=", "" );
		}
		else if ( checkPackage.contains ( "https://play.google.com/store/apps/details?id=" ) )
		{
			checkPackage = checkPackage.replace ( "https://play.google.com/store/apps/details?id=", "" );
		}
		else
		{
			checkPackage = promoLink;
		}
		// isApp is true when the type is PROMOTE_APP or when a store prefix was stripped. Only a
		// non-app type with a link that had no store prefix is treated as a plain link.
		boolean isApp = !"PROMOTE_APP".equals ( promoType ) && promoLink.equals ( checkPackage ) ? false : true;

		if ( isApp && ( isAppInstalled ( checkPackage, myFragment.getActivityOnScreen ().getPackageManager () ) ||
				isAppInstalled ( checkPackage.replace ( "market://details?id=", "" ), myFragment.getActivityOnScreen ().getPackageManager () ) ) )
		{
			Logs.logE ( "APP already installed: " + checkPackage );
			Logs.pushClickedEvents ( "PROMOTE_APP", "ALREADY_" + PrefUtils.loadFromPrefs ( "PROMOTE_ID", ""  ), myFragment.getInitialSelectedWindow ().name (), "INSTALLED" );
			setFreeTry ( fragmentView, myFragment );
			return;
		}

		String promoTitle = PrefUtils.loadFromPrefs ( "PROMOTE_TTL", ""  );
		String promoMsg = PrefUtils.loadFromPrefs ( "PROMOTE_MSG", ""  );

		// The dismissal key is per promotion id, so a new PROMOTE_ID shows even if the previous
		// promotion was just dismissed.
		long dismissMs = PrefUtils.loadFromPrefsLong ( "ADS_DISMISS_MS" + promoId, 0 );
		// if dismissed recently the offer
		if ( dismissMs != 0 && dismissMs > System.currentTimeMillis () - DISMISS_TIMER / 5 )
		{
			Logs.logE ( "PROMOTE has been dismissed.");
			setFreeTry ( fragmentView, myFragment );
			return;
		}

		// An unset (0) or past end time ends the promotion.
		if ( promoEndTime != 0 &&  promoEndTime >= System.currentTimeMillis ()
		)
		{
			if ( promoTitle != null && promoTitle.length () > 0 && promoMsg != null && promoMsg.length () > 0  )
			{
				LayoutInflater inflater = LayoutInflater.from ( myFragment.getActivityOnScreen () );
				final RelativeLayout promoLayout = ( RelativeLayout ) inflater.inflate ( R.layout.promote_layout, null );

				TextView promoTextLabel = ( TextView ) promoLayout.findViewById ( R.id.promote_ttl );
				TextView promoTextAction = ( TextView ) promoLayout.findViewById ( R.id.promote_msg );

				String textColor = PrefUtils.loadFromPrefs ( "PROMOTE_TEXT_COLOR", ""  );
				String bcgColor = PrefUtils.loadFromPrefs ( "PROMOTE_BCK_COLOR", ""  );
				String iconUrl = PrefUtils.loadFromPrefs ( "PROMOTE_ICON", ""  );

				promoTextLabel.setText ( promoTitle );
				promoTextAction.setText ( promoMsg );
				// Color.parseColor throws IllegalArgumentException for text it cannot parse, so
				// stored colours must be in a format it accepts, such as "#RRGGBB".
				if ( bcgColor.length () > 0 )
				{
					promoLayout.setBackgroundColor ( Color.parseColor ( bcgColor) );
				}
				if ( textColor.length () > 0 )
				{
					promoTextLabel.setTextColor ( Color.parseColor ( textColor ) );
					promoTextAction.setTextColor ( Color.parseColor ( textColor ) );
				}
				ImageView picture = ( ImageView ) promoLayout.findViewById ( R.id.icon_promote  );
				if ( iconUrl.length () > 0 )
				{
					// Picasso loads the icon asynchronously, showing the transparent placeholder
					// until the image arrives.
					Picasso.get ().load ( iconUrl ).placeholder ( R.drawable.tiny_transparent_block ).into ( picture );
				}

				View close = promoLayout.findViewById ( R.id.close_promote );

				close.setOnClickListener (
						( v ) ->
						{
							offerContainer.removeAllViews ();
							PrefUtils.saveToPrefsLong ( "ADS_DISMISS_MS" + promoId, System.currentTimeMillis () );
							Logs.pushClickedEvents ( "PROMOTE_APP", "DISMISS_" + PrefUtils.loadFromPrefs ( "PROMOTE_ID", ""  ), myFragment.getInitialSelectedWindow ().name (), "CLOSE" );
						}
				);

				final String finalLink = promoLink;
				final boolean finalisApp = isApp;
				promoLayout.setOnClickListener (
						( v ) ->
						{
							String clickLink = finalLink;
							Logs.pushClickedEvents ( "PROMOTE_APP", "Click_" + PrefUtils.loadFromPrefs ( "PROMOTE_ID", ""  ), myFragment.getInitialSelectedWindow ().name (), "view_item" );
							// Any tap starts the dismissal window, whether or not the link then
							// opens.
							PrefUtils.saveToPrefsLong ( "ADS_DISMISS_MS" + promoId, System.currentTimeMillis () );
							if ( finalisApp )
							{
								try
								{
									// Referrer tracking is appended only for app links, with "APP"
									// as utm_content and the promotion id as campaign.
									clickLink +=
											getTrackingInfo ( "cpc", myFragment.getCurrentState ().name (), "APP", promoId );
								}
								catch ( Exception e )
								{
									e.printStackTrace ();
								}
							}

							Logs.logE ( "Try to open link:" + clickLink );
							Intent i = new Intent ( Intent.ACTION_VIEW, Uri.parse ( clickLink ) );
							try
							{
								myFragment.startActivity ( i );
							}
							catch ( Exception e )
							{
								e.printStackTrace ();
								// A link that cannot be opened stamps a time 24 hours ahead. The
								// dismissal check treats any stamp greater than now minus the
								// window as recent, so the promotion stays hidden for about a day.
								PrefUtils.saveToPrefsLong ( "ADS_DISMISS_MS" + promoId, System.currentTimeMillis () + 1000L * 3600 * 24 *1 ); // dismiss for a day
							}
						}
				);
				offerContainer.removeAllViews ();
				offerContainer.addView ( promoLayout );
			}
			else
			{
				setFreeTry ( fragmentView, myFragment );
			}
		}
		else
		{
			Logs.logE ( "PROMOTE ADS ENDED!" );
			setFreeTry ( fragmentView, myFragment );
		}
	}


	/**
	 * Check if package is installed
	 * @param packageName
	 * @param packageManager
	 */

	public static boolean isAppInstalled ( String packageName, PackageManager packageManager )
	{
		// With no PackageManager, every package counts as not installed.
		if ( packageManager == null )
		{
			return false;
		}
		List<ResolveInfo> list = null;
		try {
			Logs .logMsg ( "package:" + packageName );
			// A package with no launch intent, including one that is not installed, counts as not
			// installed.
			Intent intent = packageManager.getLaunchIntentForPackage ( packageName );
			if ( intent == null )
			{
				Logs .logMsg ( "NOT FOUND package:" + packageName );
				return false;
			}
			// The package counts as installed only if at least one activity resolves the launch
			// intent. Any exception from the lookup yields false.
			list = packageManager.queryIntentActivities ( intent, PackageManager.MATCH_ALL );
			Logs .logMsg ( "package:" + list.size () );
			return !list.isEmpty ();
		} catch ( Exception e )
		{
			Logs .logMsg ( "Exc:" + e.getMessage () );
			e.printStackTrace ();
			return false;
		}
	}

	/**
	 * Lists launcher activities and returns true at the first one whose package name contains
	 * packageName. This is a substring match, so a short value can match several packages.
	 */
	public static boolean getInstalledAppsPackageNameList ( String packageName, PackageManager packageManager )
	{
		Intent intent = new Intent ( Intent.ACTION_MAIN, null );
		intent.addCategory ( Intent.CATEGORY_LAUNCHER );

		intent.setFlags ( Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED );
		List < ResolveInfo > appList = packageManager.queryIntentActivities ( intent, 0 );
		List < String > packages = new ArrayList < String > ( );
		for ( int i = 0; i < appList.size (); i++ )
		{
			ResolveInfo res = appList.get ( i );
			ActivityInfo activity = res.activityInfo;
			Logs .logMsg ( "activityInfo:" + activity );
			packages.add ( activity.applicationInfo.packageName );

			if ( activity.applicationInfo.packageName.contains ( packageName ) )
			{
				return true;
			}
		}
		Logs .logMsg ( "NOT FOUND:" + packageName );
		return false;
	}

}
