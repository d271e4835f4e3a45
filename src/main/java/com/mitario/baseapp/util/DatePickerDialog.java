package com.mitario.baseapp.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import com.mitario.baseapp.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Shows a date-only picker in a DialogFragment and reports the chosen day through
 * SetDateTimeInterface.
 */
public class DatePickerDialog {

    // Interface for calling back
    public interface SetDateTimeInterface {
        /**
         * Called only when OK is pressed, with the picked day at 00:00 local time and the id
         * passed to showDialog. Cancel and back produce no call.
         */
        public void dateTimeSet(GregorianCalendar calendar, int dialogId);
    }

    /**
     * Metoda pentru afisarea dialogului
     * @param activity daca se afiseaza dialog din activity
     * @param id identifier (nr) dialog
     * @param calendar data selectata
     * @param sdti interface pentru set the date
     */
    public static void showDialog(Activity activity, int id, GregorianCalendar calendar,
                                  SetDateTimeInterface sdti) {

        // The callback lives only in a field, not in the arguments. A fragment the system
        // recreates, for example after rotation, gets the rebuilt page's through
        // setDateTimeInterface below.
        DialogFragment newFragment = MyDateTimeDialogFragment.newInstance(id, calendar);
        ((MyDateTimeDialogFragment) newFragment).setDateTimeInterface(sdti);
        // Show the dialog.
        newFragment.show(activity.getFragmentManager(), "dialog:" + id);
    }

    /**
     * Hands a dialog that the system recreated with the page, after rotation for example, the
     * rebuilt page's callback, so OK reports to it.
     */
    public static void setDateTimeInterface(Activity activity, int id, SetDateTimeInterface sdti) {
        Fragment shown = activity.getFragmentManager().findFragmentByTag("dialog:" + id);
        if (shown instanceof MyDateTimeDialogFragment) ((MyDateTimeDialogFragment) shown).setDateTimeInterface(sdti);
    }

    /**
     * Dialog fragment cu date control
     */
    public static class MyDateTimeDialogFragment extends DialogFragment {
        public SetDateTimeInterface setDateTimeInterface;

        /**
         * The framework recreates fragments through a public no-argument constructor. State
         * therefore goes into the arguments via newInstance.
         */
        public MyDateTimeDialogFragment(){

        }


        public void setDateTimeInterface(SetDateTimeInterface setDateTimeInterface){
            this.setDateTimeInterface=setDateTimeInterface;
        }

        /**
         * calendar may be null, in which case onCreateDialog falls back to now plus five minutes.
         */
        public static MyDateTimeDialogFragment newInstance(int id, GregorianCalendar calendar) {
            MyDateTimeDialogFragment frag = new MyDateTimeDialogFragment();
            Bundle args = new Bundle();
            args.putInt("dialog_id", id);
            args.putSerializable("calendar",calendar);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // The host activity must implement DialogUtilActivity. IllegalAccessError is an Error,
            // so catch (Exception) does not stop it.
            if(!(activity instanceof DialogUtil.MyAlertDialogFragment.DialogUtilActivity))
            {
                throw new IllegalAccessError
                        ("Activities using MyAlertDialogFragment must implement DialogUtilActivity");
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Resources resources = getActivity().getResources();
            final int dialogId = getArguments().getInt("dialog_id");

            String title = resources.getString(R.string.select_date);
            final LayoutInflater dialogInflater =
                    (LayoutInflater) getActivity().getLayoutInflater();

            GregorianCalendar gc = (GregorianCalendar) getArguments().getSerializable("calendar");
            // default to five minutes from now
            if (gc == null) {
                gc = new GregorianCalendar();
                gc.add(Calendar.MINUTE, 5);
            }

            // Build the dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // set our custom view
            View dialogContent = dialogInflater.inflate(R.layout.custom_date_time_picker, null);
            builder.setView(dialogContent);

            final DatePicker datePicker =
                    (DatePicker)dialogContent.findViewById(R.id.date_picker);

            AdsUtil.addPromoBanner(getActivity(), dialogContent, true);

            // about one year back and one year ahead
            Long now = new Date().getTime();
            // 31,540,000,000 ms ÷ 86,400,000 ≈ 365.05 days back.
            datePicker.setMinDate(now - 31540000000L);
            // 31,556,926,000 ms ≈ 365.24 days ahead. A passed-in date outside this span cannot be
            // selected.
            datePicker.setMaxDate(now + 31556926000L);

            // Calendar.MONTH and DatePicker both count months from 0, so no adjustment is needed.
            datePicker.updateDate(gc.get(Calendar.YEAR),
                            gc.get(Calendar.MONTH),
                            gc.get(Calendar.DAY_OF_MONTH));

            builder.setTitle(title);

            // OK button
            builder.setPositiveButton(resources.getString(R.string.ok_st),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            GregorianCalendar calendar=getGregorianCalendar(datePicker);
                            if(setDateTimeInterface!=null)
                                setDateTimeInterface.dateTimeSet(calendar,dialogId);
                        }
                    }
            );
            // Cancel button
            builder.setNegativeButton(resources.getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // could "finish()" the
                            // activity here if we wanted
                        }
                    }
            );

            return builder.create();
        }

        /**
         * The month index goes in unchanged (0 = January). Hour and minute are 0 and seconds
         * default to 0, in the default time zone.
         */
        private GregorianCalendar getGregorianCalendar(DatePicker datePicker) {

            return  new GregorianCalendar(datePicker.getYear(),datePicker.getMonth(),
                    datePicker.getDayOfMonth(),0,0);

        }
    }
}
