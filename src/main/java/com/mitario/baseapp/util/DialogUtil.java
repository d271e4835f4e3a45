package com.mitario.baseapp.util;

import com.mitario.baseapp.drawer.InitialFragment;
import com.mitario.baseapp.drawer.MyFragment;

/**
 * Shows the app's message dialogs over the activity on screen. Button clicks go to the activity
 * (a DialogUtilActivity), which hands them to the page on screen with the dialog id and extras.
 */
public class DialogUtil {

    /**
     * The app's message dialog; main.MyAlertDialogFragment builds it and declares
     * DialogUtilActivity.
     */
    public static class MyAlertDialogFragment extends com.mitario.baseapp.main.MyAlertDialogFragment {
    }

    /**
     * Positive and negative buttons with the given labels.
     */
    public static void showDialog(InitialFragment fragment, int id, String title, String message,
                                  int positiveRes, int negativeRes, String... extras) {
        show(fragment, id, MyAlertDialogFragment.newInstance(id, title, message, true, true, positiveRes, negativeRes, extras));
    }

    /**
     * As above; cancelable says whether back or a tap outside may dismiss the dialog.
     */
    public static void showDialog(InitialFragment fragment, int id, String title, String message,
                                  int positiveRes, int negativeRes, boolean cancelable, String... extras) {
        com.mitario.baseapp.main.MyAlertDialogFragment dialog =
                MyAlertDialogFragment.newInstance(id, title, message, true, true, positiveRes, negativeRes, extras);
        dialog.setCancelable(cancelable);
        show(fragment, id, dialog);
    }

    /**
     * Positive, negative and a neutral button that only closes the dialog.
     */
    public static void showDialog(InitialFragment fragment, int id, String title, String message,
                                  int positiveRes, int negativeRes, int cancelRes) {
        show(fragment, id, MyAlertDialogFragment.newInstance(id, title, message, true, true, true,
                positiveRes, negativeRes, cancelRes));
    }

    /**
     * The platform OK and Cancel buttons, each shown when its flag is set.
     */
    public static void showDialog(InitialFragment fragment, int id, String title, String message,
                                  boolean positiveButton, boolean negativeButton, String... extras) {
        show(fragment, id, MyAlertDialogFragment.newInstance(id, title, message, positiveButton, negativeButton, extras));
    }

    /**
     * A message with a single OK button; OK arrives as positiveActionDialogClick(id).
     */
    public static void showErrorDialog(InitialFragment fragment, int id, String title, String message) {
        MyFragment.showErrorDialog(fragment.getActivityOnScreen(), id, title, message);
    }

    private static void show(InitialFragment fragment, int id, com.mitario.baseapp.main.MyAlertDialogFragment dialog) {
        try {
            // Same tag as MyFragment.showErrorDialog; a failure to show is only printed.
            dialog.show(fragment.getActivityOnScreen().getFragmentManager(), "dialog:" + id);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
}
