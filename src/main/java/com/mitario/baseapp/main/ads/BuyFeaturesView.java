/*
 * Builds the purchase page from billing ProductDetails cached by MainApplication.
 * configureForPageState may first add a sale card for the current offer product. It then either
 * renders the cached items through displayItems, or shows a loading text and queries both product
 * lists through BuyUtil; after the subscription query finishes, the page is refreshed at most once
 * a minute. displayItems sorts the products into purchasable, "give" and owned groups. Unowned
 * subscription cards are added at once, and the groups are added afterwards through showItems.
 * getBuyView builds every card, choosing its colours, price text, the stored subscription offer,
 * and a click that buys the product.
 */
package com.mitario.baseapp.main.ads;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient.ProductType;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.mitario.baseapp.R;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.BuyUtil;
import com.mitario.baseapp.util.FeaturesUtil;
import com.mitario.baseapp.util.Listeners;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.TextUtil;
import com.mitario.baseapp.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class BuyFeaturesView extends CustomWindow
{
	private LinearLayout buyContainer;
	private TextView detailsView;
	/**
	 * When null the page is top level: it shows the launcher icon and currentPageGoBack leaves the
	 * press unhandled. Otherwise back returns to this state with a shift from the top.
	 */
	private final Enum backState;
	
	public BuyFeaturesView(CustomFragment fragment, Enum backState)
	{
		super(fragment, R.layout.buy_view, backState == null ? R.drawable.ic_launcher : R.drawable.ic_back);
		this.backState = backState;
	}
	
	@Override
	public String getActionBarTitle()
	{
		return getString(R.string.removeAds);
	}
	
	@Override
	public boolean currentPageGoBack()
	{
		if (backState != null)
		{
			fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_FROM_TOP);
			return true;
		}
		return false;
	}
	
	@Override
	public void configureForPageState(final ViewGroup pageView, LayoutInflater inflater, Resources resources)
	{
		
		// Kept in fields because the card builders append to buyContainer and the delayed query
		// callback updates detailsView.
		this.buyContainer = (LinearLayout) pageView.findViewById(R.id.container_buy);
		this.detailsView = (TextView) pageView.findViewById(R.id.select_buy);
		
		TextView manageSub = ((TextView) pageView.findViewById(R.id.manage_sub));
		manageSub.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startSubGoogle();
			}
		});
		
		// The offer product is derived from the stored offer type and discount, which default to
		// "none" and "100".
		final ProductDetails skuGive = MainApplication.getProduct(
				FeaturesUtil.getOfferFromType(fragment.getActivityOnScreen().getResources(),
				                              PrefUtils.loadFromPrefs("OFFER_TYPE", "none"),
				                              PrefUtils.loadFromPrefs("OFFER_DISC", "100")));
		
		final ProductDetails skuGiveSale = FeaturesUtil.isAnyOfferAvailable() ? skuGive : null;
		if (skuGiveSale != null)
		{
			// Maps the offer product back to its base sku and hides the sale card if that base is
			// already owned, except in debug builds. Passing the offer as both arguments gives the
			// card sale colours and makes it buy the offer id.
			String skuFromOffer = FeaturesUtil.getSkuFromOffer(fragment.getActivityOnScreen().getResources(),
			                                                   skuGive.getProductId());
			if (MainApplication.isDebug() || getPurchaseFromSku(skuFromOffer) == null)
			{
				buyContainer.addView(getBuyView(inflater, skuGiveSale, skuGiveSale, null));
			}
		}
		
		if (MainApplication.getAllBuyItems().size() > 0)
		{
			displayItems(inflater, MainApplication.getAllBuyItems());
		}
		else
		{
			detailsView.setText(getString(R.string.loading));
			Logs.logMsg("no item to display. Refresh list of items.");
			
			try
			{
				// The in-app query has no listener, so only the end of the subscription query
				// updates the page.
				BuyUtil.queryProducts(fragment.getActivityOnScreen(), BuyUtil.getProductListInapp(
						fragment.getActivityOnScreen()), null);
				BuyUtil.queryProducts(fragment.getActivityOnScreen(), BuyUtil.getProductListSubscr(
						fragment.getActivityOnScreen()), new Listeners.OnFinishPruductsQuery()
				{
					@Override
					public void onFinish(List<ProductDetails> productDetailsList)
					{
						// Runs 2 seconds after the callback, on the view's UI thread.
						pageView.postDelayed(() -> {
							detailsView.setText(getString(R.string.selectAd));
							// Throttles refreshes to one a minute. For example, if LAST_REFRESH
							// was 30 s ago, only the text changes; if it was 90 s ago, the time is
							// saved and the state is reconfigured.
							if (PrefUtils.loadFromPrefsLong("LAST_REFRESH", 0L) <
									System.currentTimeMillis() - DateUtils.MINUTE_IN_MILLIS)
							{
								PrefUtils.saveToPrefsLong("LAST_REFRESH", System.currentTimeMillis());
								fragment.refreshCurrentState();
							}
						}, 2000);
						
					}
				});
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		if (MainApplication.isDebug())
		{
			Logs.logE("Items:" + BuyUtil.logAllFeatures());
		}
	}
	
	private void startSubGoogle()
	{
		try
		{
			// Opens the Play subscriptions page. If no activity can handle the intent,
			// startActivity throws and a toast is shown instead.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
			                                  Uri.parse("https://play.google.com/store/account/subscriptions"));
			fragment.getActivityOnScreen().startActivity(browserIntent);
		}
		catch (Exception e)
		{
			Toast.makeText(fragment.getActivityOnScreen(), "Unable to Connect Try Again...",
			               Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}
	
	private void displayItems(LayoutInflater inflater, ArrayList<ProductDetails> skuDetailsList)
	{
		// The retired list is one string resource tested with contains, so any product id that
		// appears as a substring of it counts as retired.
		String skuRetired = inflater.getContext().getResources().getString(R.string.sku_retired);
		
		ArrayList<SkuItem> purchasedItems = new ArrayList<>();
		ArrayList<SkuItem> allItemsForGive = new ArrayList<>();
		ArrayList<SkuItem> allItemsForExploring = new ArrayList<>();
		if (skuDetailsList.size() > 0)
		{
			final ArrayList<ProductDetails> itemList = skuDetailsList;
			for (final ProductDetails item : itemList)
			{
				Logs.logMsg("item:" + item.toString());
				String sku = item.getProductId();
				// A retired product is shown only when it is owned, and then only in the purchased
				// group.
				boolean isRetired = false;
				if (skuRetired.contains(sku))
				{
					if (getPurchaseFromSku(sku) != null)
					{
						isRetired = true;
					}
				}
				
				// Skips retired ids, ids containing "_50" unless they also contain "give", and
				// every id containing "_80". For example, "x_50" and "give_80" are skipped but
				// "give_50" is kept.
				if (!skuRetired.contains(sku) && (!sku.contains("_50") || sku.contains("give")) && !sku.contains("_80"))
				{
					Purchase purchase = getPurchaseFromSku(sku);
					
					Logs.logMsg("purchase SET:" + purchase);
					if (purchase != null)
					{
						// An owned product goes to the purchased group whatever its type.
						purchasedItems.add(new SkuItem(item, purchase));
						continue;
					}
					
					if (sku.contains("give"))
					{
						allItemsForGive.add(new SkuItem(item, null));
						continue;
					}
					if (ProductType.INAPP.equals(item.getProductType()))
					{
						allItemsForExploring.add(new SkuItem(item, null));
						continue;
					}
					if (ProductType.SUBS.equals(item.getProductType()))
					{
						// Subscriptions listed in sku_all_y are hidden once the user holds the
						// all-inclusive subscription.
						if (BuyUtil.hasAllSubscription() && TextUtil.getString(R.string.sku_all_y).contains(sku))
						{
							Logs.logMsg("sku subs is bought!");
							continue;
						}
					}
					// Unowned subscription cards are added here immediately, so they appear above
					// the groups added at the end. A null view means the subscription had no offer
					// details.
					FrameLayout itemView = getBuyView(inflater, item, null, null);
					if (itemView != null)
					{
						buyContainer.addView(itemView);
					}
				}
				else
				{
					if (isRetired)
					{
						Logs.logMsg("sku: " + sku + " is purchased");
						purchasedItems.add(new SkuItem(item, getPurchaseFromSku(item.getProductId())));
					}
				}
				
			}
		}
		else
		{
			Logs.logE("no items in the list.");
		}
		
		// Order on screen: sale card, subscriptions, in-app items, "give" items, then owned items.
		showItems(inflater, allItemsForExploring);
		showItems(inflater, allItemsForGive);
		showItems(inflater, purchasedItems);
	}
	
	/**
	 * Reads an ISO 8601 billing period such as "P1M", taking the digit at index 1 and the unit
	 * letter at index 2. "P1M" gives "1 month" and "P3D" gives "3 days". An unknown unit keeps the
	 * number with no word, and a too-short or non-numeric period returns "".
	 */
	private String getPeriod(String period)
	{
		if (TextUtils.isEmpty(period))
		{
			return "";
		}
		
		try
		{
			int length = Integer.parseInt(period.substring(1, 2));
			String unit = period.substring(2, 3);
			
			return length + " " + (
					"W".equals(unit) ? fragment.getString(R.string.week) :
							"Y".equals(unit) ? fragment.getString(R.string.year) :
									"M".equals(unit) ? fragment.getString(R.string.month) :
											"D".equals(unit) ? fragment.getString(
													length > 1 ? R.string.days : R.string.day) : "");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
		
	}
	
	/**
	 * Ownership is checked for the exact sku first, then for its "20" offer variant, then its "50"
	 * variant. The first purchase found wins, and null means none of them is owned.
	 */
	private Purchase getPurchaseFromSku(String sku)
	{
		ArrayList<String> productList = new ArrayList<>();
		productList.add(sku);
		Purchase purchase = MainApplication.getPurchase(productList);
		if (purchase == null)
		{
			productList = new ArrayList<>();
			productList.add(FeaturesUtil.getOfferFromSku(fragment.getResources(), sku, "20"));
			purchase = MainApplication.getPurchase(productList);
		}
		if (purchase == null)
		{
			productList = new ArrayList<>();
			productList.add(FeaturesUtil.getOfferFromSku(fragment.getResources(), sku, "50"));
			purchase = MainApplication.getPurchase(productList);
		}
		return purchase;
	}
	
	/**
	 * Applies the "_50"/"_80" filter again, because the purchased group can hold retired products
	 * that skipped the first filter.
	 */
	private void showItems(LayoutInflater inflater, ArrayList<SkuItem> items)
	{
		if (!items.isEmpty())
		{
			for (final SkuItem item : items)
			{
				Logs.logMsg("item:" + item.getSkuDetails().toString());
				if (!(item.getSkuDetails().getProductId().contains("_50") && !item.getSkuDetails().getProductId().contains("give")) &&
						!item.getSkuDetails().getProductId().contains("_80"))
				{
					FrameLayout itemView = getBuyView(inflater, item.getSkuDetails(), null, item.getPurchase());
					if (itemView != null)
					{
						buyContainer.addView(itemView);
					}
				}
			}
		}
		else
		{
			Logs.logMsg("No productIds to purchase");
		}
	}
	
	private FrameLayout getBuyView(final LayoutInflater inflater, final ProductDetails skuDetails,
	                               final ProductDetails skuDetailsSale,
	                               final Purchase purchase)
	{
		// Owned cards use back_card with black_top text, sale cards use ylish with black_bottom,
		// and all others use background_card with mygray. The subscription phases below may later
		// switch a card to the sale colours.
		int colorCard = fragment.getColor(purchase != null ? R.color.back_card : skuDetailsSale == null ?
				R.color.background_card : R.color.ylish);
		int colorText = fragment.getColor(purchase != null ? R.color.black_top : skuDetailsSale == null ?
				R.color.mygray : R.color.black_bottom);
		
		Logs.logMsg("purchase:" + purchase + " \n" + "skuDetailsSale:" + skuDetailsSale);
		
		FrameLayout card = (FrameLayout) inflater.inflate(R.layout.buy_item, null);
		TextView itemName = (TextView) card.findViewById(R.id.buy_name);
		TextView itemPrice = (TextView) card.findViewById(R.id.buy_price);
		TextView itemDescription = (TextView) card.findViewById(R.id.buy_description);
		TextView purchaseTime = (TextView) card.findViewById(R.id.purcase_time);
		TextView saleLimited = (TextView) card.findViewById(R.id.sale_limited);
		View clicableAll = card.findViewById(R.id.clickable_overlay);
		TextView buyButton = (TextView) card.findViewById(R.id.offer_buy);
		TextView subTerm = (TextView) card.findViewById(R.id.buy_sub_term);
		View itemCardLayout = (View) card.findViewById(R.id.item_card);
		
		List<ProductDetails.SubscriptionOfferDetails> offerDetails = skuDetails.getSubscriptionOfferDetails();
		boolean isSubs = ProductType.SUBS.equals(skuDetails.getProductType());
		ProductDetails.SubscriptionOfferDetails offer = null;
		
		if (isSubs)
		{
			if (offerDetails == null || offerDetails.size() < 1)
			{
				Logs.logMsg("The SubscriptionOfferDetails is empty!!!!");
				return null;
			}
			
			// The last offer is the default choice. The id stored under "OFFER_<productId>"
			// decides whether another offer replaces it.
			offer = offerDetails.get(offerDetails.size() - 1);
			String offerId = PrefUtils.loadFromPrefs("OFFER_" + skuDetails.getProductId(), null);
			
			Logs.logMsg(skuDetails.getProductId() + "_lastOfferId is " + offerId);
			
			// For offers a, b, c with nothing stored, c is shown and a is stored. On the next
			// build, stored a makes b and then c replace the choice, so c is shown and stored.
			// Then stored c equals the last offer and the cycle starts again.
			if (offerId == null || offerId.equals(offer.getOfferId()))
			{
				PrefUtils.saveToPrefs("OFFER_" + skuDetails.getProductId(), offerDetails.get(0).getOfferId());
			}
			else
			{
				int i = 0;
				for (ProductDetails.SubscriptionOfferDetails offerDet : offerDetails)
				{
					Logs.logMsg(skuDetails.getProductId() + "_offer" + (i++) + ":" + offerDet.getOfferId() +
							" prices size:" + offerDet.getPricingPhases().getPricingPhaseList().size());
					// Every offer with a non-empty id different from the stored one replaces the
					// choice, so the last such offer in the list wins.
					if (!TextUtils.isEmpty(offerDet.getOfferId()) && !TextUtils.isEmpty(offerId) &&
							!offerId.equals(offerDet.getOfferId()))
					{
						PrefUtils.saveToPrefs("OFFER_" + skuDetails.getProductId(), offerDet.getOfferId());
						Logs.logMsg(skuDetails.getProductId() + "_offer_changed from " + offer.getOfferId() +
								" to " + offerDet.getOfferId() + " prices size:" +
								offerDet.getPricingPhases().getPricingPhaseList().size());
						offer = offerDet;
					}
					if (MainApplication.isDebug())
					{
						int j = 0;
						for (ProductDetails.PricingPhase offerPrice : offerDet.getPricingPhases().getPricingPhaseList())
						{
							Logs.logMsg("price" + (j++) + ": price:" + offerPrice.getFormattedPrice() +
									" billing period:" + offerPrice.getBillingPeriod());
						}
					}
				}
			}
		}
		
		String per = getString(R.string.per);
		String now = getString(R.string.now_and);
		String after = getString(R.string.after);
		
		long offerEndTime = PrefUtils.loadFromPrefsLong("OFFER_END_TIME", 0L);
		String price = "";
		String offerToken = "";
		
		if (skuDetailsSale != null && purchase == null)
		{
			if (FeaturesUtil.isAnyOfferAvailable())
			{
				saleLimited.setVisibility(View.VISIBLE);
				Logs.logMsg("offerEndTime: " + TimeUtil.getTimeFromMilsec(System.currentTimeMillis() - offerEndTime));
				// Whole minutes left. More than 60 is shown in whole hours, so 150 minutes gives
				// "2 hours" and 45 gives "45 minutes".
				long timeLeftInMinutes = (offerEndTime - System.currentTimeMillis()) / 60L / 1000L;
				String hours = getString(R.string.hour);
				String minutes = getString(R.string.minute);
				String timeLeft = timeLeftInMinutes > 60 ? timeLeftInMinutes / 60 + " " + hours :
						timeLeftInMinutes + " " + minutes;
				saleLimited.setText(getString(R.string.offer_day_ttl) + "-" +
						getString(R.string.next).toLowerCase() + " " + timeLeft);
			}
		}
		else
		{
			saleLimited.setVisibility(View.GONE);
			
			// Only unowned subscriptions get a price here. In-app prices come from the one-time
			// offer below, and the sale path leaves price empty.
			if (isSubs && purchase == null)
			{
				if (offer != null)
				{
					offerToken = offer.getOfferToken();
					if (offer.getPricingPhases().getPricingPhaseList().size() > 1)
					{
						ProductDetails.PricingPhase onOffer = null;
						for (ProductDetails.PricingPhase offerPrice :
								offer.getPricingPhases().getPricingPhaseList())
						{
							// A phase costing under one micro is a free trial. It gets a trial
							// label and the sale colours.
							if (offerPrice.getPriceAmountMicros() < 1)
							{
								String freeTrial =
										String.format(fragment.getString(R.string.subs_period),
										              getPeriod(offerPrice.getBillingPeriod()));
								saleLimited.setVisibility(View.VISIBLE);
								saleLimited.setText(freeTrial);
								
								colorText = fragment.getColor(R.color.black_bottom);
								colorCard = fragment.getColor(R.color.ylish);
							}
							else if (offerPrice.getBillingCycleCount() > 0)
							{
								onOffer = offerPrice;
								
							}
							else
							{
								// The phase that recurs without limit supplies the regular price,
								// for example "4.99 per 1 month".
								price = offerPrice.getFormattedPrice() + " " + per + " " +
										getPeriod(offerPrice.getBillingPeriod());
							}
						}
						if (onOffer != null)
						{
							String freeTrial = fragment.getResources().getString(R.string.offer_day_ttl) + " - " +
									onOffer.getFormattedPrice() + " " + per + " " +
									getPeriod(onOffer.getBillingPeriod());
							saleLimited.setVisibility(View.VISIBLE);
							saleLimited.setText(freeTrial);
							
							colorText = fragment.getColor(R.color.black_bottom);
							colorCard = fragment.getColor(R.color.ylish);
						}
					}
					else
					{
						ProductDetails.PricingPhase offerPrice = offer.getPricingPhases().getPricingPhaseList().get(0);
						price = offerPrice.getFormattedPrice() + " " + per + " " +
								getPeriod(offerPrice.getBillingPeriod());
					}
				}
			}
			else
			{
				Logs.logMsg("is In App product.");
			}
		}
		
		purchaseTime.setVisibility(View.VISIBLE);
		// Owned cards show the purchase time, and unowned cards show a details string that depends
		// on the product type.
		purchaseTime.setText(purchase == null ? getString(isSubs ? R.string.subscr_details : R.string.offer_details) :
				             fragment.getString(R.string.prchs_time) + " " +
				             TimeUtil.getDateTimeAsString(purchase.getPurchaseTime()));
		purchaseTime.setTextColor(colorText);
		
		// Owned cards get no price text and hide the price view below.
		String priceText = purchase == null ? String.format(fragment.getString(R.string.price),
		                                                    !isSubs ?
				                                                    skuDetails.getOneTimePurchaseOfferDetails()
						                                                    .getFormattedPrice() :
				                                                    price) : "";
		
		String skuName = skuDetails.getTitle();
		// The name shown is the text before the first "(", so "Pro (App)" gives "Pro ". The title
		// must contain "(", because substring with index -1 throws.
		int indexParenthese = skuDetails.getTitle().indexOf("(");
		
		itemName.setText(skuName.substring(0, indexParenthese));
		
		itemName.setTextColor(colorText);
		itemPrice.setText(priceText);
		itemPrice.setTextColor(colorText);
		itemDescription.setTextColor(colorText);
		itemDescription.setText(skuDetails.getDescription());
		itemCardLayout.setBackgroundColor(colorCard);
		
		final String offerTokenForBuy = offerToken;
		// Buys the sale product when this is the sale card and the normal product otherwise. The
		// offer token is empty except for unowned subscription cards that had an offer.
		View.OnClickListener selectListener = v -> {
			if (purchase == null)
			{
				final String skuTo = skuDetailsSale == null ? skuDetails.getProductId() : skuDetailsSale.getProductId();
				BuyUtil.buyItem(fragment.getActivityOnScreen(), skuTo, offerTokenForBuy);
				
				BuyUtil.createDealFromSku(skuTo);
			}
			else
			{
				if (isSubs)
				{
					startSubGoogle();
				}
			}
		};
		
		// Only unowned cards get the click listener, on both the button and the whole-card
		// overlay. Owned cards hide the price, the button and the subscription terms.
		if (purchase == null)
		{
			buyButton.setOnClickListener(selectListener);
			buyButton.setText(isSubs ? R.string.subscribe : R.string.buy);
			subTerm.setVisibility(isSubs ? View.VISIBLE : View.GONE);
			clicableAll.setOnClickListener(selectListener);
		}
		else
		{
			itemPrice.setVisibility(View.GONE);
			buyButton.setVisibility(View.GONE);
			subTerm.setVisibility(View.GONE);
		}
		
		return card;
	}
	
}
