/*
 * Hosts the single BUY_FEATURE page as a BuyFeaturesView with no back state, so back is not
 * handled there.
 */
package com.mitario.baseapp.main.ads;

import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;

public class RemoveAdsFragment extends CustomFragment<RemoveAdsFragment.PageState>
{
	/**
	 * Remembers the last state built, which getInitialSelectedWindow returns, falling back to
	 * BUY_FEATURE.
	 */
	private PageState state = null;
	
	@Override
	protected CustomWindow getCustomWindowForState(PageState pagestate)
	{
		this.state = pagestate;
		switch (pagestate)
		{
			case BUY_FEATURE:
				return new BuyFeaturesView(this, null);
			default:
				return null;
		}
	}
	
	@Override
	public PageState getInitialSelectedWindow()
	{
		return state == null ? PageState.BUY_FEATURE : state;
	}
	
	@Override
	protected void stateChanging(PageState newState, PageState currState)
	{
	
	}
	
	public enum PageState
	{
		BUY_FEATURE
	}
}
