package com.uc.radiotriunfofm;

import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import androidx.browser.customtabs.CustomTabsIntent;
import player.NewsItem;

/**
 * No content view is set here. The activity only opens the news URL in a CustomTabsIntent with the
 * primary color as its toolbar color.
 */
public class NoticiasActivity extends AppCompatActivity {

	private NewsItem news;

	@Override
	public void onBackPressed() {

		finish();
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		news = (NewsItem) getIntent().getSerializableExtra("Noticia");

		// The intent must carry a NewsItem under "Noticia".
		openInCustomTab(news.getUrl());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void openInCustomTab(String url) {

		// Setting toolbar color
		CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

		builder.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));

		// Show it
		CustomTabsIntent customTabsIntent = builder.build();
		customTabsIntent.launchUrl(this, Uri.parse(url));
	}

}
