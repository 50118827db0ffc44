/*
 * Offline screen, shown without a title bar, which requestWindowFeature must set up before
 * setContentView. recarregar goes back to MainActivity with FLAG_ACTIVITY_CLEAR_TOP, so the splash
 * checks the connection again. The back key finishes this screen.
 */
package com.uc.radiotriunfofm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

public class OffLine extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.offline);

	}
	

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void recarregar (View v) {

		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		finish();
		startActivity(intent);
		
		
	}
	
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
