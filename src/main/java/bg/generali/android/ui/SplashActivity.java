/*
 * Shows the splash layout for about 1.5 seconds on a background thread, then opens the main
 * activity and closes itself; back presses are ignored in the meantime.
 */
package bg.generali.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import bg.generali.android.R;

public class SplashActivity extends Activity {

	final int delayMs = 1500;

	@Override
	public void onBackPressed() {
		// ignore for the splash activity
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		 
		  Thread timer = new Thread() {

				private int time=0;
			 
				 @Override
				 public void run() {
					super.run();
					try {
					// Checks every 100 ms, so the wait ends after fifteen sleeps, when time
					// reaches 1500.
					while (time < delayMs) {
						sleep(100);
						time += 100;
					}
					
					} catch (Exception e) {
					// interrupted: open the main activity right away
					} finally {
					// invoke main activity
					startActivity(new Intent(SplashActivity.this, MainActivity.class));  
					finish();
					}
				}
		  };
		  timer.start();
		
	}

}
