/*
 * Feeds a list of strings to a spinner; ArrayAdapter shows each entry as text in the app's
 * simple_spinner_item layout.
 */
package com.mitario.baseapp.adapters;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.mitario.baseapp.R;

import java.util.ArrayList;

/**
 * Spinner of plain text entries.
 */
public class SpinnerListStrAdapter extends ArrayAdapter<String> {

    public SpinnerListStrAdapter(Activity activity, ArrayList<String> items) {
        super(activity, R.layout.simple_spinner_item, items);
    }
}
