/*
 * Collects an MTT account name and password and signs in through MTTCommunicator off the UI
 * thread. AQuery binds the submit button to submit. That method reads both fields, shows a
 * blocking progress dialog and calls login in an AsyncTask. On a non-empty token it stores the
 * token with the user name in the shared preferences file, opens SettingsActivity and finishes.
 * Login errors become toasts and keep the user on this screen.
 */
package com.welletra.daldenia;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.androidquery.AQuery;

import de.daldenia.cloud.MTTCommunicator;

public class MTTAccountActivity extends Activity {
    AQuery aq;
    Context context;

    /**
     * The com.welletra.daldenia.USER preferences file, passed to MTTCommunicator for both login
     * and token storage.
     */
    SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        aq = new AQuery(this);
        prefs = getSharedPreferences("com.welletra.daldenia.USER", Context.MODE_PRIVATE);

        setContentView(R.layout.act_mtt_acc);

        ActionBar ab = getActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        } else {
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float cWidth = Global.convertPXtoDP(this, outMetrics.widthPixels);
            System.out.println(cWidth);

            if (cWidth <= 480.0F) {
                getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                getWindow().setLayout(Global.convertDPtoPX(this, 480.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }

        // AQuery calls the handler by name through reflection, so submit must stay public, keep
        // this exact name and keep its single View parameter.
        aq.id(R.id.submit).clicked(this, "submit");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // Goes up to the parent activity declared for this activity in the manifest.
            NavUtils.navigateUpFromSameTask(this);
            return true;
        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void submit(View btn) {
        EditText accNameEdit = (EditText) findViewById(R.id.accountName);
        // Both fields are read on the UI thread and captured as finals for the background task.
        final String username = accNameEdit.getText().toString();
        EditText passwordEdit = (EditText) findViewById(R.id.accountPassword);
        final String password = passwordEdit.getText().toString();

        new AsyncTask<Void, Void, String>() {
            private ProgressDialog dialog;

            protected void onPreExecute() {
                dialog = new ProgressDialog(context);
                dialog.setMessage(getString(R.string.loading));
                dialog.setIndeterminate(true);
                dialog.setCancelable(false);
                dialog.show();
            };

            @Override
            protected String doInBackground(Void... params) {
                String token = "";
                try {
                    // Runs off the UI thread, so the error toast is posted through runOnUiThread.
                    // Any exception leaves token empty.
                    token = MTTCommunicator.login(username, password, context, prefs);
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("SKNW", "MTT login: " + e.getMessage());
                            // A message of "inprogress" shows the coming-soon text. Any other
                            // message, including null, shows the wrong-credentials text.
                            if ("inprogress".equals(e.getMessage())) {
                                toast(getString(R.string.coming_soon));
                            } else {
                                toast(getString(R.string.wrongCredentials));
                            }
                        }
                    });
                }

                return token;
            }

            protected void onPostExecute(String token) {
                // The dialog is closed first on both outcomes, since it is non-cancelable and
                // would otherwise block the screen.
                dialog.hide();
                dialog.dismiss();

                // An empty token, as after any login exception, only closes the dialog and leaves
                // the form open for another try.
                if (!token.isEmpty()) {
                    MTTCommunicator.storeAppToken(token, username, prefs);
                    Intent intent = new Intent(context, SettingsActivity.class);
                    startActivity(intent);
                    finish();
                }
            };
        }.execute(null, null, null);
    }

    /**
     * Also called from the runOnUiThread block, so it always runs on the UI thread.
     */
    public void toast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
