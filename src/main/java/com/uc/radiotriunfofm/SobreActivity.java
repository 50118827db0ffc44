/*
 * Shows the developer's logo, e-mail and site plus the app version. onCreate starts LoadInfoTask,
 * which builds the parser on the UI thread, parses the developer info in the background and fills
 * the views in onPostExecute. That callback runs on the main thread only after onCreate has
 * returned, so the views found after execute() are set by then.
 */
package com.uc.radiotriunfofm;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import player.DeveloperInfo;

public class SobreActivity extends AppCompatActivity {
    private DeveloperInfo developerInfo;
    private ImageView logoView;
    private TextView emailView;
    private TextView siteView;
    private TextView versionView;

    public void enviarEmail(View view) {
        // Nothing to open until LoadInfoTask has parsed the developer info.
        if (this.developerInfo == null) {
            return;
        }
        // A mailto URI with the developer's address, repeated in EXTRA_EMAIL, sent through a
        // chooser.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", this.developerInfo.getEmail(), null));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{this.developerInfo.getEmail()});
        intent.putExtra(Intent.EXTRA_SUBJECT, this.getString(R.string.extra_subject_email) + " " + this.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.extra_text_email));
        this.startActivity(Intent.createChooser(intent, this.getString(R.string.enviarEmail)));
    }

    public void irSite(View view) {
        if (this.developerInfo == null) {
            return;
        }
        // Opens the site text from the developer info as a view URI.
        this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.developerInfo.getSite())));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new LoadInfoTask().execute();
        this.setContentView(R.layout.sobre);
        this.logoView = this.findViewById(R.id.ivLogoDev);
        this.emailView = this.findViewById(R.id.tvEmailDev);
        this.siteView = this.findViewById(R.id.tvSiteDev);
        this.versionView = this.findViewById(R.id.tvVersion);
        Toolbar toolbar = this.findViewById(R.id.toolbar3);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Layout onClick handler that closes this screen.
     */
    public void voltar(View view) {
        this.finish();
    }

    private class LoadInfoTask extends AsyncTask<Void, Void, Void> {
        private XmlConfigParser infoLoader;

        /**
         * Runs on the background thread and writes developerInfo into the activity; AsyncTask
         * makes that write visible to onPostExecute.
         */
        protected Void loadDeveloperInfo(Void... params) {
            SobreActivity.this.developerInfo = this.infoLoader.parseDeveloperInfo();
            return null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            loadDeveloperInfo(params);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            SobreActivity.this.logoView.setImageBitmap(SobreActivity.this.developerInfo.getLogo());
            SobreActivity.this.emailView.setText(SobreActivity.this.developerInfo.getEmail());
            SobreActivity.this.siteView.setText(SobreActivity.this.developerInfo.getSite());
            PackageInfo pInfo = null;
            try {
                pInfo = SobreActivity.this.getPackageManager().getPackageInfo(SobreActivity.this.getPackageName(), 0);
            }catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // The version line joins a string resource, a space and versionName.
            SobreActivity.this.versionView.setText(SobreActivity.this.getString(R.string.version) +" "+ pInfo.versionName);
            super.onPostExecute(aVoid);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the parser exists before it is used.
            this.infoLoader = new XmlConfigParser(SobreActivity.this);
            super.onPreExecute();
        }
    }
}
