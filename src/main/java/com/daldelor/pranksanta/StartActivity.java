/*
 * Runs the launch screen. onCreate enqueues a server request that may show a promotional dialog,
 * sets up a banner and an interstitial ad, and counts launches to decide when to ask for a rating.
 * It also seeds the call database when no database file exists. The banner load, the interstitial
 * show, the rating dialog and the server request are each gated by izminaaNSatiOdPustanjeNaUpdate,
 * which is true only after a fixed UTC instant. GamePreferences carries the launch count, the
 * five-star flag and the last promo time between runs.
 */
package com.daldelor.pranksanta;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class StartActivity extends Activity {

    private AdView adView;

    private InterstitialAd interstitialAd;

    private AdRequest adRequest;

    /**
     * The request runs on this client's dispatcher threads, not on the UI thread.
     */
    OkHttpClient client = new OkHttpClient();
    final String SERVER_AD = "https://ads.example/services/service_prank_call.php?method=santa_prank_call";

    /**
     * Written on the OkHttp callback thread and read later inside runOnUiThread.
     */
    ServerAdResponse serverAdResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try
        {
            // This only enqueues the request, so the catch covers building the request, not
            // network errors.
            runServerAdsRequest();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_start_fake_call);

        Typeface myFontText = Typeface.createFromAsset(getAssets(), "font.ttf");
        Button btnStart = findViewById(R.id.btnStart);

        btnStart.setTypeface(myFontText);

        // One AdRequest is reused for both the banner and the interstitial.
        adRequest = new AdRequest.Builder().build();

        adView = new AdView(this);

        adView.setAdSize(AdSize.BANNER);

        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_AD_UNIT_ID");

        LinearLayout relAD = findViewById(R.id.layAdMob);

        relAD.addView(adView);

        // The banner view is always added, but it is only loaded once the gate time has passed.
        if(izminaaNSatiOdPustanjeNaUpdate()){
               adView.loadAd(adRequest);
        }

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_AD_UNIT_ID");

        interstitialAd.loadAd(adRequest);

        int numGameLaunch = GamePreferences.restoreNumGameLaunch(this);

        // Prompts only on launches 4, 7, 13, 18, 22 and 28, and never once a five-star rating has
        // been recorded; the count defaults to 1, so the first launch counts as 1.
        if (!GamePreferences.restoreIsFiveStarRating(this)
                && (numGameLaunch == 4 || numGameLaunch == 7 || numGameLaunch == 13 || numGameLaunch == 18 || numGameLaunch == 22 || numGameLaunch == 28)) {
            final Handler handler = new Handler();
            // Waits 1000 ms. The isFinishing check stops a dialog from being shown on an activity
            // that is closing.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!StartActivity.this.isFinishing()) {
                        showRateUsDialog();
                    }

                }

            }, 1000);

        }
        // Example: a stored count of 3 is saved as 4, so the next launch meets the prompt list.
        GamePreferences.saveNumGameLaunch(this, (numGameLaunch + 1));

        MySQLiteHelper db = new MySQLiteHelper(this);

        // The seed rows are inserted only while no "PrankDB" file exists in the app's database
        // directory.
        if(!doesDatabaseExist(getApplication(), "PrankDB")){


            db.addCallItem(new CallItem("Nutcracker", "+031564541", "img_nutcracker", 1));
            db.addCallItem(new CallItem("Krampus", "+1325689424", "img_krampus", 1));
            db.addCallItem(new CallItem("Gingerbread", "+0911564541", "img_gingerbread_man", 1));
            db.addCallItem(new CallItem("Elf", "+0211564541", "img_elf", 1));
            db.addCallItem(new CallItem("Rudolph", "000000000", "img_rudolph", 1));
            db.addCallItem(new CallItem("Snowman", "+03231564541", "img_snowman", 1));
            db.addCallItem(new CallItem("Santa", "061156451", "img_santa5", 1));
            db.addCallItem(new CallItem("Santa", "04511564541", "img_santa4", 1));
            db.addCallItem(new CallItem("Santa", "0111564541", "img_santa3", 1));
            db.addCallItem(new CallItem("Santa Claus", "0111556461", "img_santa2", 1));
            db.addCallItem(new CallItem("Santa", "+04154545541", "img_santa1", 1));
            db.addCallItem(new CallItem("Santa Claus", "+0361545541", "img_santa", 1));

       }

    }

    /**
     * Returns true when no promo was ever shown (stored time 0) or when at least 72 hours have
     * passed. Example: 80 h ago gives diff 80, so true; 71.9 h truncates to 71, so false.
     */
    private boolean checkForServerAdsDisplay()
    {
        Calendar today = Calendar.getInstance();

        Date lastAdDate = GamePreferences.restoreLastDateAdShown(this);

        if(lastAdDate.getTime() != 0)
        {
            long diff = ((today.getTime()).getTime() - lastAdDate.getTime()) / (60 * 60 * 1000);
            return diff >= 72;
        }

        return true;
    }

    /**
     * Opens the chooser screen and finishes this one. The interstitial is then shown only if it
     * has loaded and the gate time has passed.
     */
    public void OnStartPrankCall(View view) {

        startActivity(new Intent(StartActivity.this, CreateOrChooseCallActivity.class));
        finish();
        displayInterstitialAds();

    }

    /**
     * Any package the PackageManager can resolve counts as installed; NameNotFoundException means
     * it is not.
     */
    public static boolean isAppInstalled(String packageName, Context context) {

        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public void OnShareClick(View view) {

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Take a look All-In-One Prank Call Chat SMS");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Take a look this game is hilarious! You, can make fake calls.  https://share.example/app"); // Simple text and URL to share

        startActivity(Intent.createChooser(sendIntent, "Share via"));

    }

    /**
     * Returns early before the gate time. Because the dialog is not cancelable, it closes only
     * when a rating is picked.
     */
    private void showRateUsDialog() {

        if(!izminaaNSatiOdPustanjeNaUpdate()){
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(StartActivity.this);
        AlertDialog.Builder alBuilder = new AlertDialog.Builder(StartActivity.this);
        alBuilder.setTitle(null);
        View vRate = inflater.inflate(R.layout.dialog_rate, null, false);
        final RatingBar ratingBar = vRate.findViewById(R.id.ratingBar);
        ratingBar.setRating(0);
        alBuilder.setCancelable(false);

        alBuilder.setView(vRate);

        final AlertDialog mAlertDialog = alBuilder.create();
        mAlertDialog.show();

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                // Only an exact five-star rating opens the store page and sets the flag that stops
                // later prompts; any other value shows a toast. Both cases dismiss the dialog.
                if (rating == 5) {
                    StartActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.daldelor.pranksanta")));
                    GamePreferences.saveIsFiveStarRating(StartActivity.this, true);
                } else {
                    Toast.makeText(getApplicationContext(), "Thanks for rating your rating", Toast.LENGTH_LONG).show();
                }
                mAlertDialog.dismiss();
            }
        });
    }

    public void displayInterstitialAds() {

            if(!izminaaNSatiOdPustanjeNaUpdate()){
                return;
            }

            // Shown only if the load started in onCreate has finished; otherwise nothing happens.
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Checks only whether the file exists; the database is not opened.
     */
    public boolean doesDatabaseExist(ContextWrapper context, String dbName) {
        File dbFile = context.getDatabasePath(dbName);
        return dbFile.exists();
    }

    /**
     * Before the gate time, it returns without making a network call.
     */
    public void runServerAdsRequest() throws Exception {

        if(!izminaaNSatiOdPustanjeNaUpdate()){
            return;
        }

        Request request = new Request.Builder()
                .url(SERVER_AD)
                .build();

        client.newCall(request).enqueue(new Callback() {
            // onFailure is empty, so network errors show nothing.
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-success status closes the response and throws out of the callback, so no
                // dialog follows.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }

                Gson gson = new Gson();

                boolean errorOnParsing = false;

                try {
                    // Gson maps JSON fields onto ServerAdResponse, with "package" mapped through
                    // @SerializedName; the finally block closes the response whether or not
                    // parsing succeeded.
                    serverAdResponse = gson.fromJson(response.body().charStream(), ServerAdResponse.class);
                } catch (IllegalStateException | JsonSyntaxException ex) {
                    errorOnParsing = true;
                } finally {
                    response.close();
                }

                // Unparsable or empty JSON ("null" or no body) is ignored silently.
                if (errorOnParsing || serverAdResponse == null) {
                    return;
                }

                // The callback runs off the UI thread, so the dialog work is posted to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if(!isFinishing()) {
                            final String appPackage = serverAdResponse.getPackageID();
                            final int forceInstall = serverAdResponse.getForce();

                            if (forceInstall == 0) {
                                boolean result = checkForServerAdsDisplay();

                                if (!result) {
                                    return;
                                }
                            }

                            // Shown only when the server flags a result and names a target package
                            // that is either not installed or is this app's own package.
                            if (serverAdResponse.isResult() && appPackage != null && (!isAppInstalled(appPackage, StartActivity.this) || appPackage.equals(getApplicationContext().getPackageName()))) {
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(StartActivity.this);
                                alertDialogBuilder.setMessage(serverAdResponse.getMessage())
                                        .setCancelable(false)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage)));

                                                // The time is recorded only when OK is pressed, and
                                                // that starts the next 72-hour window.
                                                GamePreferences.saveLastDateAdShown(StartActivity.this);
                                                if (forceInstall == 1) {
                                                    finish();
                                                }
                                            }
                                        });
                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.show();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Parses a fixed date literal as UTC on each call and compares the current time with it;
     * returns false if parsing fails.
     */
    public static boolean izminaaNSatiOdPustanjeNaUpdate() {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            Date mDate = sdf.parse("2020-12-15 23:30");
            long timeInMilliseconds = mDate.getTime();

            return System.currentTimeMillis() > timeInMilliseconds;

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return false;

    }

    /**
     * Gson fills these fields by name; fields missing from the JSON stay false, null or 0.
     */
    private class ServerAdResponse {
        boolean result;
        @SerializedName("package")
        String packageID;
        String message;
        /**
         * 0 applies the 72-hour spacing, 1 skips it and finishes the activity after OK, and any
         * other value only skips the spacing.
         */
        int force;

        public boolean isResult() {
            return result;
        }

        public void setResult(boolean result) {
            this.result = result;
        }

        public String getPackageID() {
            return packageID;
        }

        public void setPackageID(String packageID) {
            this.packageID = packageID;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public int getForce() {
            return force;
        }

        public void setForce(int force) {
            this.force = force;
        }
    }
}
