/*
 * Offers two in-app products, an upgrade and a donation, and runs the billing flow for them.
 * onCreate tints the action bar from the saved colour preference and creates the shared billing
 * helper in Global. It then starts the helper's asynchronous setup and, on success, requests the
 * inventory through Global's listener. The two buttons are bound by method name to upgrade and
 * donate, which launch a purchase whose result comes back to mPurchaseFinishedListener; a donation
 * is then consumed and acknowledged by mConsumedListener. Billing state (helper, plus flag, wait
 * dialog) lives in static fields of Global that the rest of the app also reads.
 */
package com.welletra.daldenia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.welletra.iab.IabHelper;
import com.welletra.iab.IabResult;
import com.welletra.iab.Purchase;

public class UpgradeActivity extends Activity {
    AQuery aq;
    private Context context;
    SharedPreferences prefs;
    /**
     * Last colour applied to the action bar, kept in step by changeColor.
     */
    private int currentColor;
    /**
     * Runs the animation steps that drawables schedule through drawableCallback on older releases.
     */
    private final Handler handler = new Handler();
    /**
     * Background set by the previous changeColor call; while non-null, the next change cross-fades
     * from it instead of switching at once.
     */
    private Drawable oldBackground = null;
    public final String TAG = "SKNW";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs =  PreferenceManager.getDefaultSharedPreferences(this);
        // The action bar tint comes from the design colour preference, with the default colour
        // when it is unset.
        currentColor = prefs.getInt(Global.COLOR_KEY, Global.defaultColor);
        // Called before setContentView; on this first call oldBackground is null, so the colour is
        // set without a transition.
        changeColor(currentColor);

        setContentView(R.layout.act_upgrade);

        aq = new AQuery(this);
        context = this;

        // The helper is stored in Global, replacing any earlier one, and the purchase listeners
        // below read it from there.
        Global.mHelper = new IabHelper(this, Global.PUBLIC_IAB_KEY);
        Global.mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Global.complain("Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (Global.mHelper == null) return;

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                Global.mHelper.queryInventoryAsync(Global.mGotInventoryListener);
            }
        });

        // AQuery binds the click by method name, so upgrade and donate must stay public with a
        // single View parameter; renaming them breaks the binding without a compile error.
        this.aq.id(R.id.upgrade_now).clicked(this, "upgrade");
        this.aq.id(R.id.just_donate).clicked(this, "donate");

        // The wait dialog is shared through Global and is bound to this activity's context.
        Global.waitDialog = new ProgressDialog(this);
    }

    public void upgrade(View btn){
        String payload = "";
        // Starts the purchase of the upgrade product with request code 10001 and an empty
        // developer payload; the outcome arrives in mPurchaseFinishedListener.
        Global.mHelper.launchPurchaseFlow(this, "sknw_plus", 10001,
                mPurchaseFinishedListener, payload);
        finish();
    }

    public void donate(View btn){
        String payload = "";
        // Same flow as upgrade, for the donation product, which is consumed after purchase so it
        // can be bought again.
        Global.mHelper.launchPurchaseFlow(this, "sknw_donation", 10001,
                mPurchaseFinishedListener, payload);
        finish();
    }

    /**
     * From API 11 on, sets newColor as the action bar background, fading over 200 ms from the
     * previous background when there is one; below API 11 only currentColor changes. Below API 17
     * the drawable is attached through drawableCallback, which puts it on the action bar each time
     * it invalidates, instead of being set directly.
     */
    private void changeColor(int newColor) {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {

            Drawable colorDrawable = new ColorDrawable(newColor);
            LayerDrawable ld = new LayerDrawable(new Drawable[]{colorDrawable});

            if (oldBackground == null) {

                // Set the background
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    ld.setCallback(drawableCallback);
                } else {
                    getActionBar().setBackgroundDrawable(ld);
                }

            } else {

                TransitionDrawable td = new TransitionDrawable(new Drawable[]{oldBackground, ld});

                // Set the background
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    td.setCallback(drawableCallback);
                } else {
                    getActionBar().setBackgroundDrawable(td);
                }

                td.startTransition(200);
            }

            // Becomes the start of the next transition: changing from colour A to B fades A into
            // B, and a later change to C fades B into C.
            oldBackground = ld;

            // Toggle the title so the action bar redraws its new background
            getActionBar().setDisplayShowTitleEnabled(false);
            getActionBar().setDisplayShowTitleEnabled(true);

        }

        currentColor = newColor;

    }

    /**
     * Acts as the drawable's host on older releases: each invalidation sets the drawable as the
     * action bar background again, and animation steps are posted to and removed from handler.
     */
    private Drawable.Callback drawableCallback = new Drawable.Callback() {
        @Override
        public void invalidateDrawable(Drawable who) {
            getActionBar().setBackgroundDrawable(who);
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            handler.postAtTime(what, when);
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            handler.removeCallbacks(what);
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (Global.mHelper == null) return;

            // Ends the helper's pending asynchronous operation so the consumeAsync call below can
            // start.
            Global.mHelper.flagEndAsync();

            if (result.isFailure()) {
                Global.complain(UpgradeActivity.this.getString(R.string.iab_failed)+" " + result);
                Global.setWaitScreen(false);
                return;
            }
            // A purchase that fails the payload check is reported and nothing is granted.
            if (!Global.verifyDeveloperPayload(purchase, UpgradeActivity.this.context)) {
                Global.complain(UpgradeActivity.this.getString(R.string.iab_not_eligible));
                Global.setWaitScreen(false);
                return;
            }

            Log.d(TAG, "Purchase successful.");

            // The two product checks are independent; a SKU matching neither is only logged before
            // the wait screen is cleared.
            if (purchase.getSku().equals("sknw_plus")) {
                // bought the premium upgrade!
                Log.d(TAG, "Purchased PLUS!");
                Global.mHasPlusVersion = true;
                // Receivers registered for this action learn that the plus version was bought.
                sendBroadcast(new Intent("com.welletra.daldenia.PURCHASED_PLUS"));
                finish();
            }

            // Donated!
            if (purchase.getSku().equals("sknw_donation")) {
                // consume the donation
                Log.i(TAG, "Thank you for donating ;)");
                // Consumption runs asynchronously; its result arrives in mConsumedListener.
                Global.mHelper.consumeAsync(purchase, mConsumedListener);
            }

            Global.setWaitScreen(false);
        }
    };

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumedListener = new IabHelper.OnConsumeFinishedListener()
    {
        public void onConsumeFinished(Purchase purchase, IabResult result)
        {
            // Ends the helper's asynchronous operation so later billing calls are not blocked.
            Global.mHelper.flagEndAsync();
            if (purchase.getSku().equals("sknw_donation")) {
                Toast.makeText(UpgradeActivity.this.context, R.string.thank_donation, Toast.LENGTH_LONG).show();
            }
        }
    };

}
