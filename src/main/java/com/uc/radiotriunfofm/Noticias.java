/*
 * Shows one news item in a WebView, with JavaScript on, the cache bypassed and long presses
 * swallowed. The item arrives as a NewsItem extra under "Noticia", and every later step reads it.
 * A WebChromeClient drives the progress bar and hides it at 100. The toolbar menu reloads the
 * page, shares the title and link as plain text, or downloads the page. Downloading saves the news
 * URL through DownloadManager and also installs a listener that sends later downloads started by
 * the page to DownloadManager.
 */
package com.uc.radiotriunfofm;

import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import player.NewsItem;

public class Noticias extends AppCompatActivity {

	private WebView webView;
	private ProgressBar progressBar;
	private NewsItem news;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// news is read before anything else. The page load, share and download steps all
		// dereference it, so the intent must carry the extra.
		news = (NewsItem) getIntent().getSerializableExtra("Noticia");

		super.onCreate(savedInstanceState);

		setContentView(R.layout.noticias);

		Toolbar toolbar = findViewById(R.id.toolbar2);
		webView = findViewById(R.id.webView);
		progressBar = findViewById(R.id.progressBarWeb);

		setSupportActionBar(toolbar);
	    getSupportActionBar().setTitle(R.string.title_noticias);
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setCacheMode( WebSettings.LOAD_NO_CACHE);

        webView.setOnLongClickListener(new View.OnLongClickListener() {
             //Disable the long click function of WebView
             public boolean onLongClick(View view) {
                  // Returning true consumes the long press, so the WebView's own long-press
                  // handling, such as text selection, does not run.
                  return true;
             }


        });

        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
                // The bar is hidden at 100 and is not made visible again here, so a reload from
                // the menu only updates a hidden bar.
                if(progress == 100) {
                		progressBar.setVisibility(View.GONE);  
                }
                super.onProgressChanged(view, progress);
            }
        });
		webView.loadUrl(news.getUrl());
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_web, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.item_refresh:
			webView.reload();

			break;

		case R.id.item_share:
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			// The shared text is the title, a space, then the link.
			sendIntent.putExtra(Intent.EXTRA_TEXT, news.getTitle() + " " + news.getLink());
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent,"Compartilhar Noticia"));
			break;

		case R.id.item_download:
			// This download uses news.getUrl(), the same address the WebView loaded, and not
			// news.getLink(), which is the one used for sharing.
			Uri url = Uri.parse(news.getUrl());
			Request r = new Request(url);
			DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
			r.setTitle(news.getTitle());
			r.setDescription("Downloading");
			r.setNotificationVisibility(Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			// The file name is the title plus ".html". For example, a title "Agenda" is saved as
			// Downloads/Agenda.html.
			r.setDestinationInExternalPublicDir(
					Environment.DIRECTORY_DOWNLOADS,
					news.getTitle()+".html");
			downloadManager.enqueue(r);

			// The listener is installed only once this menu item is first chosen. Downloads that
			// the page starts before then are not sent to DownloadManager here.
			webView.setDownloadListener(new DownloadListener() {
				@Override
				public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {

					// Download Manager
					Request req = new Request(Uri.parse(url));
					DownloadManager mgr = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
					req.setTitle("My File");
					req.setDescription("Downloading");
					req.setNotificationVisibility(Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
					// The file name comes from the URL, the Content-Disposition header and the MIME type.
					req.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimeType));
					long downloadId = mgr.enqueue(req);

					// The toast shows the numeric id that enqueue returned for this download.
					Toast.makeText(Noticias.this, String.valueOf(downloadId), Toast.LENGTH_SHORT).show();

				}
			});
			break;
		}

		// Every case, handled or not, ends here, so the value returned is the superclass's and not
		// true.
		return super.onOptionsItemSelected(item);
	}
	/**
	 * The View parameter gives this method the signature of an XML onClick handler; it simply
	 * closes the screen.
	 */
	public void sair (View v){
		
		finish();
	}
	

}
