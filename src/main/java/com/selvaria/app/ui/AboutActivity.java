/*
 * Shows the app's version and a contact paragraph with a tappable mail link. It wires rate,
 * install and back buttons, each click logging an analytics event before acting. Each resume
 * records a screen view.
 */
package com.selvaria.app.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.selvaria.app.R;
import com.google.android.material.textview.MaterialTextView;

import app.backup.DesignService;

import base.BaseActivity;

public class AboutActivity extends BaseActivity {
    /**
     * Reads versionName for this package; any lookup failure returns the empty string.
     */
    public static String getAppVersion(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String version = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (Exception e) {
            return version;
        }
        return version;
    }

    /**
     * Acts only when canHandleClick allows it: logs the rating event, then opens the store rating
     * through DesignService.
     */
    private void onRateClick(View view) {
        if(canHandleClick()){
            logEvent("about_page_ask_rating", "rate_this_app", "rate_this_app_btn_click");
            DesignService.getInstance().openStoreRating(getApplicationContext());

        }

    }

    /**
     * Same guard as rating, with its own event names, then asks DesignService to install the other
     * app.
     */
    private void onInstallClick(View view) {
        if(canHandleClick()){
            logEvent( "ecd_btn_click","ecd_btn_click","ecd_btn_click_about");
            DesignService.getInstance().installEcdApp(getApplicationContext());
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ActionBar ab = getSupportActionBar();
        if(ab!=null){
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }
        MaterialTextView version = findViewById(R.id.version);
        MaterialTextView contactParagraph = findViewById(R.id.paragraph_two);
        // Formats the name, e.g. a versionName of 2.3 shows "Version 2.3".
        version.setText(String.format("Version %s",getAppVersion(getApplicationContext())));
       // The HTML is turned into styled text with a link span; the LinkMovementMethod set next is
       // what makes that link respond to taps.
       contactParagraph.setText(Html.fromHtml("If you face any issue while using the app then please feel free to send your issues or questions to us @ <a href=\"mailto:team@sample-mail.example\">team@sample-mail.example</a>.</p>" +
               "        <p>Thank You" +
               "        <br />" +getString(R.string.app_name)+" App Team</p>"));
        contactParagraph.setMovementMethod(LinkMovementMethod.getInstance());
        View rate_this_app = findViewById(R.id.rate_this_app);
        View btn_install = findViewById(R.id.btn_install);
        View btn_back = findViewById(R.id.btn_back);
        rate_this_app.setOnClickListener(this::onRateClick);
        btn_install.setOnClickListener(this::onInstallClick);
        btn_back.setOnClickListener(this::onBackClick);




    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up in the action bar behaves like the back button, and the item is still passed to
        // super.
        if(item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this page counts as another view.
        trackScreen("About Page");
    }

    private void onBackClick(View view) {
        onBackPressed();
    }
}
