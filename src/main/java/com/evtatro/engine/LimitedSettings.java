/*
 * Reduced settings screen that takes the place of WallpaperSettings when DisplayHelper reports
 * limited mode. On the first press, the check button creates a DisplayHelper and a LicenseCallback
 * and starts a license check. Once the license is granted, a further press closes the screen, and
 * the more-apps button opens the store page. grantLicense and showLicenseResult are static and
 * take the screen as a parameter, so other classes can record the outcome and refresh the label.
 * onDestroy cancels the pending timeout runnable and releases the checker.
 */
package com.evtatro.engine;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evtatro.rain.R;

public class LimitedSettings extends Activity implements View.OnClickListener {

	private Context context = null;
	private Application application = null;
	
	DisplayHelper licenseChecker = null;
	private com.android.vending.licensing.l licenseCallback = null;
	
	/**
	 * Selects between the license-check flow and the buy flow in onClick; onCreate sets it to
	 * true.
	 */
	private boolean isPaid = false;
	/** allow the app to execute after a positive license callback. */
	boolean licenseGranted = false;
	
	Button checkButton = null;
	
	Handler handler = null;
	
	/**
	 * Removed from the handler in onDestroy, so a queued run cannot reach a destroyed screen.
	 */
	final Runnable licenseTimeout = new LicenseResultRunnable(this);
	
	/**
	 * The label shows licenseGranted as it is at call time, and then the checker, if there is one,
	 * is refreshed.
	 */
	static void showLicenseResult(LimitedSettings settings) {
		if (settings.checkButton != null) {
			settings.checkButton.setText(settings.licenseGranted
					? R.string.limited_settings_license_succeed
					: R.string.limited_settings_license_failed);
		}
		if (settings.licenseChecker != null) {
			settings.licenseChecker.refresh();
		}
	}
	
	static void grantLicense(LimitedSettings settings) {
		settings.licenseGranted = true;
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.limited_settings_license_check:
			if (isPaid) {
				// The checker and its callback are created together on the first press and reused
				// on later presses until onDestroy.
				if (licenseChecker == null) {
					licenseChecker = new DisplayHelper(context, application);
					licenseCallback = new LicenseCallback(this);
				}
				
				if (licenseGranted) {
					finish();
				} else {
					// The label changes to the checking text only when checkLicense returns true;
					// otherwise it keeps its previous text.
					if (licenseChecker != null && licenseChecker.checkLicense(licenseCallback)) {
						checkButton.setText(R.string.limited_settings_license_checking);
					}
				}
			} else {
				//buy
				String url = Help.getBuyUrl();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}
			break;
			
		case R.id.limited_settings_more_apps:
			//more apps
			String url = Help.getMoreAppsUrl();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
			
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

        setContentView(R.layout.limited_settings);
        setTitle(R.string.app_name);

        context = this;
        application = getApplication();
        handler = new Handler();
        
        checkButton = (Button) findViewById(R.id.limited_settings_license_check);
        isPaid = true;
        if (! isPaid) {
        	(((TextView) findViewById(R.id.limited_settings_title))).setText(R.string.limited_settings_title_buy);
        	(((TextView) findViewById(R.id.limited_settings_info))).setText(R.string.limited_settings_info_buy);
        	checkButton.setText(R.string.limited_settings_buy);
        }
        checkButton.setOnClickListener(this);
        
        // The more-apps button gets a listener only when a more-apps address exists; otherwise it
        // is hidden.
        if (Help.getMoreAppsUrl() != null) {
        	((Button) findViewById(R.id.limited_settings_more_apps)).setOnClickListener(this);
        } else {
        	((Button) findViewById(R.id.limited_settings_more_apps)).setVisibility(View.GONE);
        }
	}
	
	@Override
	protected void onDestroy() {
		if (handler != null) {
			// The handler is cleared before the checker is released, so a queued timeout cannot
			// fire after the checker is gone.
			handler.removeCallbacks(licenseTimeout);
			handler = null;
		}
		
		if (licenseChecker != null) {
			licenseChecker.release();
			licenseChecker = null;
		}
		
		super.onDestroy();
	}
}
