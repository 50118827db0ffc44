/*
 * Runs the splash screen and decides which screen the app opens next. onCreate shows the
 * fullscreen splash and calls checkPermissions. Once permission is granted, animateSplash plays
 * the entrance animations and waits 2 seconds on a worker thread before starting SplashTask. The
 * task downloads the config and media XML when online, then finishes this activity and opens
 * either the player or the offline screen. The two intents are built in onStart, so they exist
 * before the task's onPostExecute uses them.
 */
package com.uc.radiotriunfofm;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;

import player.NetworkChecker;

public class MainActivity extends Activity  {

	private Intent offlineIntent;
	private Intent playerIntent;
	private NetworkChecker networkChecker;

	private void checkPermissions(){
		// If any one of the three permissions is missing, all three are requested under code 0.
		// The answer arrives in onRequestPermissionsResult, which either starts the splash or asks
		// again.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_PHONE_STATE)
				!= PackageManager.PERMISSION_GRANTED ||
				ContextCompat.checkSelfPermission(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)
						!= PackageManager.PERMISSION_GRANTED ||
				ContextCompat.checkSelfPermission(this,
						Manifest.permission.FOREGROUND_SERVICE)
						!= PackageManager.PERMISSION_GRANTED)
		{
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.FOREGROUND_SERVICE}, 0);

		}else{

			// animate splash
			animateSplash();
		}
	}
	private void animateSplash() {
		// animar entrada

		Animation alpha = AnimationUtils.loadAnimation(MainActivity.this, R.anim.alpha);
		alpha.reset();
		LinearLayout lin = findViewById(R.id.lin_lay);
		lin.clearAnimation();
		lin.startAnimation(alpha);
		Animation translate = AnimationUtils.loadAnimation(MainActivity.this, R.anim.translate);
		translate.reset();
		ImageView iv = findViewById(R.id.logomarca);
		iv.clearAnimation();
		iv.startAnimation(translate);

		// The 2000 ms sleep runs on its own thread, so the main thread stays free to play the
		// animations. The task is started only when that wait ends.
		new Thread(new Runnable() {
			 public void run() {
				 try {
					 Thread.sleep(2000);
					 new SplashTask().execute();
				 } catch (InterruptedException e) {
					 e.printStackTrace();
				 }
			 }
		 }).start();

	}

	private class SplashTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Nothing is fetched when offline. The routing in onPostExecute then depends on an
			// earlier cached copy.
			if (networkChecker.isOnline()) {
				RemoteDataLoader remoteDataLoader = new RemoteDataLoader(MainActivity.this);
				remoteDataLoader.downloadConfig();
				remoteDataLoader.downloadXmlMedia();
			}

			return null;
		}

	    protected void onPostExecute(Void v) {

			// Connectivity is checked again after the download. Going offline is still accepted if
			// the cache holds a file named after the last path segment of R.string.url; for
			// example, a URL ending in segment x is looked for as cacheDir/x.
			if (networkChecker.isOnline() || new File(getCacheDir().getAbsolutePath() + File.separator + Uri.parse(getString(R.string.url)).getLastPathSegment()).exists()) {
	    			finish();
	    			startActivity(playerIntent);
	    		} else {
	    			finish();
	    			startActivity(offlineIntent);
	    		}

	            super.onPostExecute(v);

	    }

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		networkChecker = new NetworkChecker(this);
			// requestWindowFeature has to come before setContentView, or the window rejects the
			// feature.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.splash);
			super.onCreate(savedInstanceState);

			checkPermissions();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		switch (requestCode) {
			case 0: {
				// Only grantResults[0], the READ_PHONE_STATE result, decides whether the splash
				// starts.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					// animate splash
					animateSplash();
				} else {

					// Close the app if the user will not be asked again, otherwise ask once more
					if (
							!ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
									Manifest.permission.READ_PHONE_STATE)
									&&
									!ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
											Manifest.permission.WRITE_EXTERNAL_STORAGE)
									&&
									!ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
											Manifest.permission.FOREGROUND_SERVICE)

					) {
						// The app closes only when no rationale would be shown for any of the
						// three permissions. Otherwise a toast is shown and all three are
						// requested again, which comes back here.
						finish();
					} else {
						Toast.makeText(this, "É necessário fornecer permissão para o app funcionar!", Toast.LENGTH_LONG).show();
						ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.FOREGROUND_SERVICE}, 0);
					}

				}
				return;
			}
		}
	}
	@Override
	protected void onStart() {
		// Built on every onStart, which follows onCreate, so SplashTask always finds both intents
		// set.
		offlineIntent = new Intent(this, OffLine.class);
		playerIntent = new Intent(this, PlayerActivity.class);
		super.onStart();
	}
}
