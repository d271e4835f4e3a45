package com.mitario.baseapp.adapters;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Spinner of the country filter entries: the fixed entries first, then country names.
 */
public class CountryListAdapter extends SpinnerListStrAdapter {

    public CountryListAdapter(Activity activity, ArrayList<String> countries) {
        super(activity, countries);
    }
}
