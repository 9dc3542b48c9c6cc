/*
 * Holds app-wide static helpers: it sends and tracks the app's reload broadcasts, maps the
 * calendar to a Monday-based day index, toggles translucent system bars, stores per-activity
 * preferences, and converts times, densities and percentages. It also keeps the in-app billing
 * state. The inventory listener decides mHasPlusVersion from a verified store purchase, then a
 * flag in DatabaseHandler, then a debug-signing check. The static context field is shared by the
 * dialog helpers and that listener, so it must hold a showing Activity before they run.
 * setWaitScreen(true) must come before the listener's setWaitScreen(false).
 */
package com.welletra.daldenia;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.util.Patterns;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.welletra.iab.IabHelper;
import com.welletra.iab.IabResult;
import com.welletra.iab.Inventory;
import com.welletra.iab.Purchase;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.regex.Pattern;

import javax.security.auth.x500.X500Principal;

public class Global {
    // Broadcast Actions
    public static final String RELOAD_TIMETABLE = "com.welletra.daldenia.RELOAD_TIMETABLE";
    /**
     * Sent with an ARG_FOLDER_ID extra by sendReloadNotesBroadcast; the one-argument overload
     * sends folder 0.
     */
    public static final String RELOAD_NOTES = "com.welletra.daldenia.RELOAD_NOTES";
    public static final String RELOAD_NOTES_FOLDERS = "com.welletra.daldenia.RELOAD_FOLDERS";
    public static final String RELOAD_TODO = "com.welletra.daldenia.RELOAD_TODO";
    public static final String RELOAD_WIDGETS = "com.welletra.daldenia.RELOAD_WIDGETS";
    public static final String RELOAD_WEEK = "com.welletra.daldenia.RELOAD_WEEK";
    public static final String RELOAD_TEACHERS = "com.welletra.daldenia.RELOAD_TEACHERS";
    public static final String DESIGN_CHANGED = "com.welletra.daldenia.DESIGN_CHANGED";
    public static final String USER_SETTINGS = "com.welletra.daldenia.USER_SETTINGS";

    // Broadcast Permissions
    public static final String PERMISSION_RELOAD = "com.welletra.daldenia.RECEIVE_RELOADS";

    // Intent Arguments
    public static final String ARG_IND = "ind";
    public static final String ARG_DAY = "day";
    public static final String ARG_MAX_INDEX = "maxIndex";
    public static final String ARG_FOLDER_ID = "folderID";

    // Keys of saved settings
    public final static String COLOR_KEY = "design_color";

    // Some more settings
    public final static int defaultColor = -16737844;
    public final static int MIN_WIDTH_TABLET = 600;

    // Misc
    private static List<BroadcastReceiver> mBroadcasts = new ArrayList<BroadcastReceiver>();
    /**
     * Shared by setWaitScreen, alert, complain and the inventory listener; ProgressDialog and
     * AlertDialog need an Activity context here to be shown.
     */
    public static Context context;

    /**
     * The index travels as an int under ARG_IND. Delivery is asynchronous, so receivers reload
     * after this method has returned.
     */
    public static void sendReloadDaysBroadcast(Context context, int ind) {
        Intent reloadTimetable = new Intent(RELOAD_TIMETABLE);
        reloadTimetable.putExtra(ARG_IND, ind);
        context.sendBroadcast(reloadTimetable);
    }

    public static void sendReloadWeekBroadcast(Context context, int ind) {
        Intent reloadWeek = new Intent(RELOAD_WEEK);
        reloadWeek.putExtra(ARG_IND, ind);
        context.sendBroadcast(reloadWeek);
    }

    public static void sendReloadTodoBroadcast(Context context) {
        Intent reloadTodo = new Intent(RELOAD_TODO);
        context.sendBroadcast(reloadTodo);
    }

    /**
     * Wrapper for {@link #sendReloadNotesBroadcast(Context, int)} with folderID
     * 0
     */
    public static void sendReloadNotesBroadcast(Context context) {
        sendReloadNotesBroadcast(context, 0);
    }

    public static void sendReloadNotesBroadcast(Context context, int folderID) {
        Intent reloadNotes = new Intent(RELOAD_NOTES);
        reloadNotes.putExtra(ARG_FOLDER_ID, folderID);
        context.sendBroadcast(reloadNotes);
    }

    public static void sendReloadNotesFoldersBroadcast(Context context) {
        Intent reloadNotesFolders = new Intent(RELOAD_NOTES_FOLDERS);
        context.sendBroadcast(reloadNotesFolders);
    }

    public static void sendReloadWidgetsBroadcast(Context context) {
        Intent reloadWidgets = new Intent(RELOAD_WIDGETS);
        context.sendBroadcast(reloadWidgets);
    }

    public static void sendReloadAllBroadcast(Context context, int ind) {
        sendReloadWeekBroadcast(context, ind);
        sendReloadDaysBroadcast(context, ind);
        sendReloadTodoBroadcast(context);
        sendReloadWidgetsBroadcast(context);
    }

    /**
     * Registers with the system first, then records the receiver once in mBroadcasts, so
     * registering it twice leaves one entry. The list lets unregisterBroadcast skip receivers it
     * never saw, since Context.unregisterReceiver throws IllegalArgumentException for an unknown
     * receiver.
     */
    public static void registerBroadcast(Context context, BroadcastReceiver receiver,
            IntentFilter filter) {
        context.registerReceiver(receiver, filter);
        if (!mBroadcasts.contains(receiver))
            mBroadcasts.add(receiver);
    }

    /**
     * Does nothing for a receiver not recorded by registerBroadcast, so a second call for the same
     * receiver returns without touching the system.
     */
    public static void unregisterBroadcast(Context context, BroadcastReceiver receiver) {
        if (mBroadcasts.contains(receiver)) {
            context.unregisterReceiver(receiver);
            mBroadcasts.remove(receiver);
        }
    }

    /**
     * Returns Monday as 1 through Saturday as 6, and Sunday as 1 too. DAY_OF_WEEK gives SUNDAY=1
     * to SATURDAY=7 whatever the first day of week, so the subtraction yields 0..6. For example,
     * Wednesday 4 becomes 3, and Sunday 1 becomes 0 and then 1.
     */
    public static int getCurrentDay() {
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        int currentDay = cal.get(Calendar.DAY_OF_WEEK) - 1;

        if (currentDay == 0) // Sunday
            currentDay = 1;
        if (currentDay == 7)
            currentDay = 6;
        return currentDay;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void enableTranslucency(Activity activity, boolean nav, boolean statusbar) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            // Looks up the framework bool config_enableTranslucentDecor by name. An id of 0 means
            // the platform lacks that resource, and no flag is set.
            int id = activity.getResources().getIdentifier(
                    "config_enableTranslucentDecor", "bool", "android");
            if (id != 0) {
                boolean enabled = activity.getResources().getBoolean(id);
                Window w = activity.getWindow();

                if (nav && enabled)
                    w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                if (statusbar && enabled)
                    w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void disableTranslucency(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = activity.getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static void enableTranslucency(Activity activity) {
        enableTranslucency(activity, false, true);
    }

    /**
     * Activity.getPreferences uses a file tied to the calling activity's class, so a value saved
     * from one activity is not seen by loads from another. commit writes synchronously on the
     * calling thread.
     */
    public static void saveData(Activity activity, String key, String value) {
        SharedPreferences.Editor spe = activity.getPreferences(Activity.MODE_PRIVATE).edit();
        spe.putString(key, value);
        spe.commit();
    }

    public static void saveData(Activity activity, String key, int value) {
        SharedPreferences.Editor spe = activity.getPreferences(Activity.MODE_PRIVATE).edit();
        spe.putInt(key, value);
        spe.commit();
    }

    public static int loadDataInt(Activity activity, String key, int defaultValue) {
        SharedPreferences spe = activity.getPreferences(Activity.MODE_PRIVATE);
        return spe.getInt(key, defaultValue);
    }

    public static String loadDataString(Activity activity, String key, String defaultValue) {
        SharedPreferences spe = activity.getPreferences(Activity.MODE_PRIVATE);
        return spe.getString(key, defaultValue);
    }

    // IAB data

    // SKUs for our products
    public static final String SKU_PLUS = "sknw_plus";
    public static final String SKU_DONATION = "sknw_donation";
    // (arbitrary) request code for the purchase flow
    public static final int RC_REQUEST = 10001;
    // Does the user have the premium upgrade?
    public static boolean mHasPlusVersion = false;

    /**
     * Writes each byte as two lowercase hex digits, read as unsigned, so (byte)-1 gives ff and a
     * 20-byte SHA-1 digest gives 40 characters.
     */
    private static String byteToHex(byte[] hash) {
        Formatter formatter = new Formatter();
        for (byte b : hash) {
            formatter.format("%02x", b);
        }
        String result = formatter.toString();
        formatter.close();
        return result;
    }

    /**
     * Recomputes the expected payload as the lowercase hex SHA-1 of the first e-mail-shaped
     * account name and compares it with the purchase's payload; a null payload gives false. If
     * hashing throws, sha1 keeps its initial value and the comparison still runs.
     */
    public static boolean verifyDeveloperPayload(Purchase p, Context context) {
        // The SHA1 hash of the account's e-mail address is used as DevPayload
        String payload = p.getDeveloperPayload();
        String sha1 = "";
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.reset();
            // Get Username from GMail.
            md.update(getGmailAdress(context).getBytes("UTF-8"));
            sha1 = byteToHex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            Log.e("SKNW", "Cannot verify purchase.");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return sha1.equals(payload);
    }
    public static String gmail = "";

    /**
     * Returns the first account name matching Patterns.EMAIL_ADDRESS in AccountManager order, or
     * an empty string if none matches. It also stores a match in the static gmail field.
     */
    public static String getGmailAdress(Context context) {
        String possibleEmail = "";
        final Pattern emailPattern = Patterns.EMAIL_ADDRESS;

        Account[] accounts = AccountManager.get(context).getAccounts();
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                possibleEmail = account.name;
                gmail = possibleEmail;
                Log.d("SKNW", "Using " + possibleEmail);
                break;
            }
        }

        return possibleEmail;
    }

    public static String PUBLIC_IAB_KEY = "YOUR_PUBLIC_IAB_KEY";

    public static IabHelper mHelper;

    // Listener that's called when we finish querying the items and
    // subscriptions we own
    public static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Acts only while mHelper is set. flagEndAsync marks the helper's pending operation as
        // finished so another can start. On failure it shows an error dialog and returns before
        // setWaitScreen(false).
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (mHelper != null) {
                mHelper.flagEndAsync();

                if (result.isFailure()) {
                    complain("Failed to query inventory: " + result);
                    return;
                } else {
                    // Does the user have the Plus Version?
                    DatabaseHandler db = new DatabaseHandler(context);
                    Purchase plusPurchase = inventory.getPurchase(SKU_PLUS);
                    // Plus is decided in this order: a store purchase of SKU_PLUS whose payload
                    // verifies, else the stored database flag, else a debug-signed build. Only the
                    // last step writes to the database, storing whatever isDebuggable returns.
                    mHasPlusVersion = (plusPurchase != null && verifyDeveloperPayload(plusPurchase, context));
                    if (!mHasPlusVersion)
                        mHasPlusVersion = db.isPlusVersion();
                    if (!mHasPlusVersion) {
                        mHasPlusVersion = isDebuggable(context);
                        db.setPlusVersion(mHasPlusVersion);
                    }

                    Log.d("SKNW", "User is " + (mHasPlusVersion ? "PLUS" : "NOT PLUS"));
                    setWaitScreen(false);
                }
            }
        }
    };

    public static ProgressDialog waitDialog;

    /**
     * true builds a new non-cancelable spinner on the shared context and keeps it in waitDialog.
     * false hides and dismisses the dialog stored there, so each false call needs an earlier true.
     */
    protected static void setWaitScreen(boolean set) {
        if (set) {
            waitDialog = new ProgressDialog(context);
            waitDialog.setMessage(context.getString(R.string.loading));
            waitDialog.setIndeterminate(true);
            waitDialog.setCancelable(false);
            waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            waitDialog.show();
        } else {
            waitDialog.hide();
            waitDialog.dismiss();
        }
    }

    /**
     * Logs, then also shows a modal alert through the shared context.
     */
    public static void complain(String message) {
        Log.e("SKNW", "**** SKNW Error: " + message);
        alert("Error: " + message);
    }

    public static void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(context);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }

    /**
     * Whitespace-only text counts as empty: "  " trims to length 0 and returns true.
     */
    public static boolean isEmpty(EditText etText) {
        if (etText.getText().toString().trim().length() > 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Unlike the rest of the class this is an instance method, so callers need a Global object.
     */
    public void toast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    @SuppressLint("SimpleDateFormat")
    public static String toDate(long timestamp) {
        Date date = new Date(timestamp * 1000);
        Calendar cal = GregorianCalendar.getInstance();
        cal.setTime(date);
        return Integer.toString(cal.get(Calendar.DATE)) + "."
                + Integer.toString(cal.get(Calendar.MONTH) + 1) + "."
                + Integer.toString(cal.get(Calendar.YEAR));
    }

    /**
     * Whole Unix seconds, truncated, the unit toDate expects.
     */
    public static long getTimestamp() {
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        return timestamp.getTime() / 1000;
    }

    public static float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Divides by density: 1080 px at density 2.0 gives 540 dp.
     */
    public static float convertPXtoDP(Context context, int px) {
        return (px / getScreenDensity(context));
    }

    /**
     * The cast truncates: 480 dp at density 1.5 gives 720 px, and 10 dp at 1.33 gives 13 px.
     */
    public static int convertDPtoPX(Context context, float dp) {
        return (int) (dp * getScreenDensity(context));
    }

    /**
     * Float division: 1 of 4 gives 25.0. A base of 0 yields Infinity or NaN, not an exception.
     */
    public static float calcPercent(float part, float base) {
        return (part / base) * 100f;
    }

    public static final boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Parses every signing certificate of this package and returns true once one has the subject
     * DEBUG_DN. A missing package or an unparsable certificate leaves the result false.
     */
    private static boolean isDebuggable(Context ctx) {
        boolean debuggable = false;

        try {
            PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature signatures[] = pinfo.signatures;

            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            for (int i = 0; i < signatures.length; i++) {
                ByteArrayInputStream stream = new ByteArrayInputStream(
                        signatures[i].toByteArray());
                X509Certificate cert = (X509Certificate) cf.generateCertificate(stream);
                debuggable = cert.getSubjectX500Principal().equals(DEBUG_DN);
                if (debuggable)
                    break;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // debuggable variable will remain false
        } catch (CertificateException e) {
            // debuggable variable will remain false
        }
        return debuggable;
    }

    /**
     * Subject name of the default debug signing certificate created by the Android SDK tools.
     */
    private static final X500Principal DEBUG_DN = new X500Principal(
            "CN=Android Debug,O=Android,C=US");
};
