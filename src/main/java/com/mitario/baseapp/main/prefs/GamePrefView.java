/*
 * Builds and wires the app's settings page, in which each control reads its starting value from
 * stored preferences and writes any change straight back. Setup happens in configureForPageState,
 * which looks up the views, sets their values, attaches listeners and finally hands the language
 * spinner to setLanguageSpin. The history length text is the one value kept in a separate
 * "History" preferences file, and writeInstanceState is called after typing, on back navigation
 * and after the clear buttons. Several controls and gestures are active only when
 * MainApplication.isDebug() is true. Language changes flow from the inner spinner listener into
 * setLanguage, which applies the locale and refreshes the page.
 */
package com.mitario.baseapp.main.prefs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.AppSettings;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GetGamesResultsFromServers;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyActivity;
import com.mitario.baseapp.util.AdsUtil;
import com.mitario.baseapp.util.FeaturesUtil;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.NotificationsUtil;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.TextUtil;

import java.util.List;
import java.util.Locale;

public class GamePrefView extends CustomWindow {
    private LinearLayout llSize, notifContainer;
    private EditText txtHistLong;
    private EditText serverKey;
    private EditText senderId;
    /**
     * Set at construction and set again in configureForPageState just before the spinner is set
     * up; setLanguage measures its two-second refresh delay from this value.
     */
    public Long initialTime=System.currentTimeMillis();
    /**
     * Holds the last history length text, read from preferences at setup and overwritten by
     * writeInstanceState.
     */
    private String histLong;
    public String PACKAGE_NAME;
    public String VERSION_NAME;
    private Spinner languageSpinner;

    /**
     * Passes the settings layout and launcher icon to the base window; views are not looked up
     * until configureForPageState runs.
     */
    public GamePrefView(CustomFragment fragment) {
        super(fragment, R.layout.activity_prefer, R.drawable.ic_launcher);
    }

    @Override
    public String getActionBarTitle() {
        // Title shown in the action bar for this page.
        return getString(R.string.app_option);
    }

    @Override
    public boolean currentPageGoBack() {
        // Saves the history length text before the page is left, then reports false to the caller.
        writeInstanceState(fragment.getActivityOnScreen());
        return false;
    }

    @Override
    public void configureForPageState(ViewGroup fragmentView, LayoutInflater inflater, Resources res) {
        // Package and version lookup sits in its own try block so a failure only leaves
        // VERSION_NAME null; the version label later concatenates it, which then shows the text
        // "null".
        try {
            PACKAGE_NAME = fragment.getActivityOnScreen().getPackageName();
            VERSION_NAME = fragment.getActivityOnScreen().getPackageManager().getPackageInfo(fragment.getActivityOnScreen().getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        llSize = fragmentView.findViewById(R.id.llSize);
        //MATH
        LinearLayout app = fragmentView.findViewById(R.id.my_apps_math);
        // Each of the five containers is passed to FeaturesUtil.setMyApps with its own integer
        // argument.
        FeaturesUtil.setMyApps(fragment, app, 34);
        //CALCS
        LinearLayout app_cs = fragmentView.findViewById(R.id.my_apps_cs);
        FeaturesUtil.setMyApps(fragment, app_cs, 31);
        //CARD
        LinearLayout app_crd = fragmentView.findViewById(R.id.my_apps_crd);
        FeaturesUtil.setMyApps(fragment, app_crd, 32);
        //CONV
        LinearLayout app_conv = fragmentView.findViewById(R.id.my_apps_conv);
        FeaturesUtil.setMyApps(fragment, app_conv, 33);
        //FIN
        LinearLayout app_fin = fragmentView.findViewById(R.id.my_apps_fin);
        FeaturesUtil.setMyApps(fragment, app_fin, 30);

        notifContainer = fragmentView.findViewById(R.id.notif_container);

        // The server key and sender id fields are looked up only in debug builds; the
        // clear-history click handler saves them under the same debug check, so it never reads
        // these fields while they are still null.
        if (MainApplication.isDebug()) {
            serverKey = fragmentView.findViewById(R.id.srv_key);
            senderId = fragmentView.findViewById(R.id.sender_id);
            notifContainer.setVisibility(View.VISIBLE);
            serverKey.setText(PrefUtils.loadFromPrefs("server_key", ""));
            senderId.setText(PrefUtils.loadFromPrefs("sender_id", ""));
        }
        TextView btnFB = fragmentView.findViewById(R.id.btn_facebook);
        btnFB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String url = "https://www.facebook.com/groups/000000000000000";
                    // The event carries the device locale string and the last ten characters of
                    // the URL; any failure to open the link, including no app to handle it, ends
                    // in the toast below.
                    Logs.pushClickedEvents("FB_JOIN", fragment.getActivityOnScreen().getResources().getConfiguration().locale.toString(), "FB_JOIN", url.substring(url.length() - 10));
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    fragment.getActivityOnScreen().startActivity(i);
                } catch (Exception ex) {
                    Toast.makeText(fragment.getActivityOnScreen(), "Unable to Connect Try Again...", Toast.LENGTH_LONG).show();
                    ex.printStackTrace();
                }
            }
        });
        CheckBox chBoxAsk = fragmentView.findViewById(R.id.check_box_ask_exit);
        // The stored key is the decimal text of this integer; the box is checked by default when
        // nothing has been saved yet.
        chBoxAsk.setChecked(PrefUtils.loadFromPrefsBoolean(String.valueOf(8634743), true));
        chBoxAsk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefUtils.saveToPrefsBoolean(String.valueOf(8634743), isChecked);
            }
        });
        //ballsInOrder
        CheckBox chBoxOrder = fragmentView.findViewById(R.id.check_balls_order);
        chBoxOrder.setChecked(PrefUtils.loadFromPrefsBoolean("ballsInOrder", false));
        chBoxOrder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefUtils.saveToPrefsBoolean("ballsInOrder", isChecked);
            }
        });
        CheckBox chBoxMagic = fragmentView.findViewById(R.id.check_magic);
        chBoxMagic.setChecked(PrefUtils.loadFromPrefsBoolean("MAGIC_WAND_NUMBER", true));
        chBoxMagic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefUtils.saveToPrefsBoolean("MAGIC_WAND_NUMBER", isChecked);
            }
        });
        CheckBox chBoxAskPromo = fragmentView.findViewById(R.id.check_box_ask_promo);
        // Only the first of the two keys written below is read back to decide the checkbox state.
        chBoxAskPromo.setChecked(PrefUtils.loadFromPrefsBoolean(String.valueOf(86537646), true));
        chBoxAskPromo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A single toggle writes the same value under two keys, so both stay equal
                // whenever the user changes this box.
                PrefUtils.saveToPrefsBoolean(String.valueOf(86537646), isChecked);
                PrefUtils.saveToPrefsBoolean(String.valueOf(42237575), isChecked);
            }
        });
        CheckBox chBoxFullS = fragmentView.findViewById(R.id.check_box_full_screen);
        chBoxFullS.setChecked(PrefUtils.loadFromPrefsBoolean("FULL_SCREEN", false));
        chBoxFullS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefUtils.saveToPrefsBoolean("FULL_SCREEN", isChecked);
            }
        });

        //UPDATING APP
        View container_updt = fragmentView.findViewById(R.id.container_update_app);
        // The update section starts hidden and is shown only when server settings exist and their
        // published number exceeds 193, so 194 shows it and 193 or a null settings object keeps it
        // hidden.
        container_updt.setVisibility(View.GONE);
        AppSettings aps = GetGamesResultsFromServers.getAppSettings();
        if (aps != null && aps.getPublished() > 193) {
            container_updt.setVisibility(View.VISIBLE);

            fragmentView.findViewById(R.id.btn_updt_app).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = "market://details?id=com.mitario.lottogen";
                    // Opens the store listing through the fragment; a failure to start the
                    // activity shows the connection toast rather than crashing.
                    Logs.pushClickedEvents("UPDATING", "Click_UPDT_V:193", fragment.getInitialSelectedWindow().name(), "view_item");
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        fragment.startActivity(i);
                    } catch (Exception ex) {
                        Toast.makeText(fragment.getActivityOnScreen(), "Unable to Connect Try Again...", Toast.LENGTH_LONG).show();
                        ex.printStackTrace();
                    }
                }
            });
        }

        CheckBox chBoxFullBlock = fragmentView.findViewById(R.id.check_features_off);
            // This checkbox is shown only in debug builds, yet its stored value is loaded and
            // saved whatever the build type.
            chBoxFullBlock.setVisibility(MainApplication.isDebug() ? View.VISIBLE : View.GONE);
            chBoxFullBlock.setChecked(PrefUtils.loadFromPrefsBoolean("ALL_FEATURESTRY_APP_", false));
            chBoxFullBlock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The flag is saved on every change, but the reward keys are reset only when
                    // the box is checked in a debug build; unchecking it just stores false.
                    PrefUtils.saveToPrefsBoolean("ALL_FEATURESTRY_APP_", isChecked);
                    if(MainApplication.isDebug()) {
                        if (isChecked) {
                            // Clears the stored reward strings, zeroes the reward counter and
                            // zeroes the share, try and rate counters for all three feature
                            // groups.
                            PrefUtils.saveToPrefs("REWARDSTRY_APP_", "");
                            PrefUtils.saveToPrefs("REWARDSFEATURE", "");
                            PrefUtils.saveToPrefs("REWARDSOFFER_TYPE", "");
                            PrefUtils.saveToPrefsInt("REWARDScountKey", 0);
                            PrefUtils.saveToPrefsLong("SHARE_APP_MAGIC_WAND", 0);
                            PrefUtils.saveToPrefsLong("TRY_APP_MAGIC_WAND", 0);
                            PrefUtils.saveToPrefsLong("RATE_APP_MAGIC_WAND", 0);
                            ///
                            PrefUtils.saveToPrefsLong("SHARE_APP_FAV_EXC", 0);
                            PrefUtils.saveToPrefsLong("TRY_APP_FAV_EXC", 0);
                            PrefUtils.saveToPrefsLong("RATE_APP_FAV_EXC", 0);
                            ///
                            PrefUtils.saveToPrefsLong("SHARE_APP_MULTI_STATS", 0);
                            PrefUtils.saveToPrefsLong("TRY_APP_MULTI_STATS", 0);
                            PrefUtils.saveToPrefsLong("RATE_APP_MULTI_STATS", 0);
                        }
                    }


                }
            });
        CheckBox chSaveDrive = fragmentView.findViewById(R.id.check_save_drive);
            // Defaults to true when nothing has been saved.
            chSaveDrive.setChecked(PrefUtils.loadFromPrefsBoolean("SAVE_GAME_TO_DRIVE", true));
            chSaveDrive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    PrefUtils.saveToPrefsBoolean("SAVE_GAME_TO_DRIVE", isChecked);
                }
            });
            // Visibility is forced on only in debug builds; otherwise the layout's own visibility
            // setting stays in effect.
            if(MainApplication.isDebug()){
                chSaveDrive.setVisibility(View.VISIBLE);
            }

        //notif settings
        CheckBox notif_new_res = fragmentView.findViewById(R.id.check_box_notify_new_games);
        notif_new_res.setChecked(NotificationsUtil.isNotifyForNewGames());

        notif_new_res.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Logs.logE(" notifyNewGames isChecked:"  + isChecked);
                // The preference is saved before any permission handling, so the choice is kept
                // even if the permission is later refused.
                PrefUtils.saveToPrefsBoolean("NOTIFY_NEW_GAMES", isChecked);
                // The runtime notification permission exists from API level 33, so this check runs
                // only on those versions and only when the box is being checked.
                if (Build.VERSION.SDK_INT > 32&& isChecked) {
                    Context context=fragment.getContext();
                    if (context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                            == PackageManager.PERMISSION_GRANTED) {
                        Logs.logE("Permission for POST_NOTIFICATIONS PERMISSION_GRANTED!!");
                    } else if (PrefUtils.loadFromPrefsBoolean("NOTIF_CHECK",false)) {
                        Logs.logE("Request permission for POST_NOTIFICATIONS!!!!!!");
                        Intent intent = new Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, fragment.getActivityOnScreen().getPackageName());
                        fragment.getActivityOnScreen().startActivity(intent);
                    } else {
                        // The flag is set before the request is launched, so a later check goes to
                        // the settings screen whatever the user answered.
                        PrefUtils.saveToPrefsBoolean("NOTIF_CHECK",true);
                        // You can directly ask for the permission.
                        fragment.getActivityOnScreen().requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                    }
                }
            }
        });

        CheckBox notifyNewResults = fragmentView.findViewById(R.id.check_box_notify_new_results);
        notifyNewResults.setChecked(NotificationsUtil.isNotifyForNewResults());

        notifyNewResults.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Logs.logE(" notifyNewResults isChecked:"  + isChecked);
                // Unlike the new-games box, this one has no one-time in-app request: when the
                // permission is missing it always opens the notification settings screen.
                PrefUtils.saveToPrefsBoolean("NOTIFY_NEW_RESULTS", isChecked);
                if (Build.VERSION.SDK_INT > 32&& isChecked) {
                    Context context=fragment.getContext();
                    if (context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                            == PackageManager.PERMISSION_GRANTED) {
                        Logs.logE("Request permission for POST_NOTIFICATIONS!!!!!!");
                    }else{
                        Logs.logE("Request permission for POST_NOTIFICATIONS!!!!!!");
                        Intent intent = new Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, fragment.getActivityOnScreen().getPackageName());
                        fragment.getActivityOnScreen().startActivity(intent);
                    }
                }
            }
        });

        // The display width in pixels is read so that llSize can be given at least the full screen
        // width.
        DisplayMetrics metrics = new DisplayMetrics();
        fragment.getActivityOnScreen().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Resetting the timer here means setLanguage will not refresh the page for selections
        // reported within two seconds of this point.
        initialTime=System.currentTimeMillis();
        int widthPixels = metrics.widthPixels;

        llSize.setMinimumWidth(widthPixels);

        languageSpinner = fragmentView.findViewById(R.id.spinner1Set);
        //history size
        histLong = fragment.getActivityOnScreen().getSharedPreferences("History", 0).getString("HistMax", getString(R.string.histl));
        txtHistLong = fragmentView.findViewById(R.id.editText10H);

        // The saved spinner position, 0 when none is stored, is applied before the selection
        // listener is attached.
        int langK=PrefUtils.loadFromPrefsInt("LimbaK", 0);
        setLanguageSpin(languageSpinner, R.array.limba_array, langK);

        // The text is set before the watcher below is added, so loading the stored value does not
        // trigger a save.
        txtHistLong.setText(histLong);

        txtHistLong.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    fragment.getActivityOnScreen();
                    // Hides the soft keyboard once the history field loses focus.
                    MyActivity.closeKeyboard(txtHistLong);
                }
            }
        });
        txtHistLong.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit is saved at once, so the stored value can be any text the user typed,
                // including an empty string.
                writeInstanceState(fragment.getActivityOnScreen());
            }
        });

        ((TextView) fragmentView.findViewById(R.id.textViewVersion)).setText(getString(R.string.version) + VERSION_NAME);

        // The history label shows the current history row count, for example "(12):" after the
        // label text.
        long hSize = DbOpenHelper.getHistoryCount();
        ((TextView) fragmentView.findViewById(R.id.history_size_lable)).setText(getString(R.string.Hmany) + "(" + hSize + "):");
        if(MainApplication.isDebug()) {
            // In debug builds a long press on the other-apps view calls
            // NotificationsUtil.sendNotifAllNow.
            fragmentView.findViewById(R.id.other_apps).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    NotificationsUtil.sendNotifAllNow();
                    return true;
                }
            });


            fragmentView.findViewById(R.id.buttonClearAllH).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                   // Joins each non-empty jackpot string with commas and wraps the result in
                   // brackets with a newline before the closing one, so "a", "" and "b" become
                   // "[a,b\n]"; the text is put on the clipboard.
                   List<GameSettings>  all= MainApplication.getAllGamesSets();
                   String all_jp="";
                    for(GameSettings gs:all ) {
                        String jp = gs.getJackPotStr();
                        if (jp.length() > 0) {
                            // No comma is added before the first entry, because all_jp is still
                            // empty at that point.
                            all_jp += (all_jp.length() < 1 ?"":",") + jp;
                        }
                    }
                    all_jp = "[" + all_jp + "\n]";
                    ClipboardManager clipboard = (ClipboardManager) MainApplication.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("all_jackpots", all_jp);
                    clipboard.setPrimaryClip(clip);
                    return true;
                }
            });

        }
        fragmentView.findViewById(R.id.other_apps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String url = "https://play.google.com/store/apps/dev?id=0000000000000000000";
                    Logs.pushClickedEvents("MY_APS", fragment.getActivityOnScreen().getResources().getConfiguration().locale.toString(), "MY_APPS", url);
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    fragment.getActivityOnScreen().startActivity(i);

                } catch (Exception ex) {
                    Toast.makeText(fragment.getActivityOnScreen(), "Unable to Connect Try Again...", Toast.LENGTH_LONG).show();

                    ex.printStackTrace();
                }
            }
        });
        // The buttonClearAllH view also carries the debug long-press handler above; a plain click
        // goes to this handler.
        fragmentView.findViewById(R.id.buttonClearAllH).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(MainApplication.isDebug()) {
                    PrefUtils.saveToPrefs("server_key", serverKey.getText().toString().trim());
                    PrefUtils.saveToPrefs("sender_id", senderId.getText().toString().trim());
                }
                // The dialog shown by deleteAllHistList does not block, so writeInstanceState
                // below runs right away, before the user confirms or cancels.
                deleteAllHistList();
                writeInstanceState(fragment.getActivityOnScreen());
            }
        });
        fragmentView.findViewById(R.id.buttonDelAllTests).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAllTests();
                writeInstanceState(fragment.getActivityOnScreen());
            }
        });

        if (MainApplication.isDebug()) {
            // In debug builds tapping the history label shows an interstitial ad through AdsUtil.
            fragmentView.findViewById(R.id.history_size_lable).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logs.logMsg("Unity ads. Show.");
                    AdsUtil.showUnityIntr(fragment.getActivityOnScreen(),"PREF",false);
                }
            });
        }

        fragmentView.findViewById(R.id.lang_container);
        // Closes the keyboard once setup ends, so the page does not open with a field focused for
        // typing.
        fragment.getActivityOnScreen().closeKeyboard();
    }

    /**
     * Checks the notification permission: if it is granted a toast says so; if a rationale should
     * be shown it only logs; otherwise it asks through NotificationsUtil with request code 48732.
     */
    private void showPhoneStatePermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(fragment.getActivity(),
                Manifest.permission.POST_NOTIFICATIONS);
        Logs.logMsg("permissionCheck:" + permissionCheck);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(fragment.getActivity(),
                    Manifest.permission.POST_NOTIFICATIONS)) {
                Logs.logMsg("Permission Needed");
            } else {
                Logs.logE("Request permission in showPhoneStatePermission for POST_NOTIFICATIONS!!!!!!");
                NotificationsUtil.requestPermission(fragment.getActivity(),
                        Manifest.permission.POST_NOTIFICATIONS, 48732);
            }
        } else {
            Toast.makeText(fragment.getContext(),
                    "Permission (already) Granted!", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Copies the history field text into the "History" preferences under HistMax; commit writes
     * synchronously and returns whether the write succeeded. The text field must already be bound,
     * so this works only after configureForPageState has run.
     */
    public boolean writeInstanceState(Context context) {
        histLong = txtHistLong.getText().toString();
        SharedPreferences settings = context.getSharedPreferences("History", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("HistMax", histLong);
        return editor.commit();
    }

    /**
     * Fills the spinner from the given string array and selects langK before attaching the
     * listener, so the listener was not yet attached when setSelection ran.
     */
    private void setLanguageSpin(Spinner spin, int id, int langK) {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(fragment.getActivityOnScreen(),
                id, R.layout.simple_spinner_dropdown_item);
        adapter.setDropDownViewResource(R.layout.simple_spinner_item);

        // The listener gets the activity on screen and the adapter cast to a raw type so it fits
        // the constructor's String adapter parameter.
        myOnItemSelectedListener myOnListener = new myOnItemSelectedListener(fragment.getActivityOnScreen(), (ArrayAdapter) adapter);
        spin.setAdapter(adapter);
        spin.setSelection(langK);
        spin.setOnItemSelectedListener(myOnListener);
    }

    /**
     * Position 0 means follow the system language: for a system locale of "en_US", deflang becomes
     * "en". Any other position takes the code at that index of cod_array.
     */
    private void setLanguage(int numll) {
        String deflang = Resources.getSystem().getConfiguration().locale.toString();
        if (deflang.length() > 1)
            deflang = deflang.substring(0, 2);
        if (numll > 0) {
            String[] codes = fragment.getResources().getStringArray(R.array.cod_array);
            deflang = codes[numll];
        }
        // The chosen code is saved, applied as the locale of the fragment's context, used to fetch
        // help files, and the new localized context is made the application context.
        PrefUtils.saveToPrefs("defaultLimba", deflang);
        Context c = TextUtil.setLocale(fragment.getContext(), deflang);
        GetGamesResultsFromServers.getHelpFilesDrive(deflang, null);
        MainApplication.setContext(c);
        // skip the refresh while the page is still being set up
        if(initialTime<System.currentTimeMillis()-2000)
            fragment.refreshCurrentState();

    }

    /**
     * Asks for confirmation before deleting all history rows; when the count is below 1 it only
     * shows a toast and returns without opening a dialog.
     */
    private void deleteAllHistList() {
        long hSize = DbOpenHelper.getHistoryCount();
        // The count is logged before the empty check, so the event is sent even when there is
        // nothing to delete.
        Logs.pushClickedEvents("PREFS", String.valueOf(hSize), "DelAllHistoryList", ("hSize:" + hSize));
        if (hSize < 1) {
            Toast.makeText(fragment.getActivityOnScreen(), getString(R.string.mesajhist), Toast.LENGTH_LONG).show();
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivityOnScreen());
        // Add the buttons
        builder.setMessage(getString(R.string.strDelAll));
        builder.setCancelable(true).setTitle(R.string.msgQ).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                // code for deLeting All
                int rowsDel = DbOpenHelper.delAllHistory();
                // hSize is captured by the listener, so the logged size is the count from before
                // the dialog opened.
                Logs.pushClickedEvents("PREFS", String.valueOf(hSize), "DelAllHistoryList", ("YES_hSize:" + hSize));
                Toast.makeText(fragment.getActivityOnScreen(), "Success delete " + rowsDel + " draws.", Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                dialog.dismiss();
            }
        });

        // Create the AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Works the same way as deleteAllHistList but uses the tests table counts and the tests
     * confirmation message.
     */
    private void deleteAllTests() {
        long hSize = DbOpenHelper.getTestsCount();
        Logs.pushClickedEvents("PREFS", String.valueOf(hSize), "DEL_ALL_TESTS", ("hSize:" + hSize));
        if (hSize < 1) {
            Toast.makeText(fragment.getActivityOnScreen(), getString(R.string.mesajhist), Toast.LENGTH_LONG).show();
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivityOnScreen());
        // Add the buttons
        builder.setMessage(getString(R.string.strDelAllTests));
        builder.setCancelable(true).setTitle(R.string.msgQ).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                // code for deLeting All
                int rowsDel = DbOpenHelper.delAllTests();
                Logs.pushClickedEvents("PREFS", String.valueOf(hSize), "DEL_ALL_TESTS", ("YES_hSize:" + hSize));
                Toast.makeText(fragment.getActivityOnScreen(), "Success delete " + rowsDel + " Tests.", Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                dialog.dismiss();
            }
        });

        // Create the AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();

    }


    /**
     * Handles language spinner selections: it logs the change, saves the position as LimbaK,
     * applies the language and shows an interstitial ad.
     */
    public class myOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        ArrayAdapter<String> mLocalAdapter;
        Activity mLocalContext;

        public myOnItemSelectedListener(Activity context, ArrayAdapter<String> adapter) {
            this.mLocalContext = context;
            this.mLocalAdapter = adapter;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The current locale is read before any change, so the logged event records the
            // language change as "old_to_new" followed by the position.
            Locale currentLocale = view.getContext().getResources().getConfiguration().locale;
            String[] codes = fragment.getResources().getStringArray(R.array.cod_array);

            // For position 0 this logs the first array code, while setLanguage uses the system
            // language for that position.
            String selectedLang = codes[position];

            Logs.pushClickedEvents("Prefs", "id_lng" + position, "lng:" + selectedLang, (currentLocale.toString() + "_to_" + selectedLang + position));
            PrefUtils.saveToPrefsInt("LimbaK", position);
            // The language is applied only when the event comes from this page's language spinner;
            // the position is still saved and the ad still shown for any spinner using this
            // listener.
            if (parent == languageSpinner) {
                setLanguage(position);
            }
            // Runs after setLanguage, so the application context ends up as the spinner view's
            // context rather than the localized one that setLanguage set.
            MainApplication.setContext(view.getContext());
            AdsUtil.showInterstitial(fragment.getActivityOnScreen(), "Settings");

        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }

    }
}
