/*
 * Second browser screen, built on BrowserActivityIncognito. It shares MainActivity's
 * download-service guard, its cookie setup from the same "settings" file, the menu, and the ball
 * that opens DownloadsActivity. Its onCreate does no splash routing, and title changes are passed
 * to the base class without updating history.
 */
package com.zenrolin.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;

import com.zenrolin.main.application.PWApplication;
import com.zenrolin.main.downloadmanager.DownLoadServiceKK;

public class MainActivityIncognito extends BrowserActivityIncognito {

	/**
	 * A separate static from MainActivity.current, set in onCreate and used as the context for the
	 * ball's click.
	 */
	static MainActivityIncognito current;
	SharedPreferences settings;
	CookieManager cookieManager;

	ImageView bounceBallImage;
	Handler handler = new Handler();
	boolean serviceBound = false;

	@Override
	protected void onStart() {
		super.onStart();

		// Uses the same application-wide intent guard as MainActivity, so only the first of the
		// two screens to start binds and starts the service.
		if (PWApplication.getInstance().intent == null) {
			PWApplication.getInstance().intent = new Intent(this, DownLoadServiceKK.class);
			serviceBound = getApplicationContext().bindService(PWApplication.getInstance().intent, PWApplication.getInstance().serviceConnection, Context.BIND_AUTO_CREATE);
			startService(PWApplication.getInstance().intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = getSharedPreferences("settings", MODE_PRIVATE);
		bounceBallImage = (ImageView) findViewById(R.id.bounceBallImage);
		bounceBallImage.setVisibility(View.GONE);
		bounceBallImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bounceBallImage.setVisibility(View.GONE);
				// current is set at the end of onCreate, before any click can arrive.
				startActivity(new Intent(current, DownloadsActivity.class));
			}
		});
		current = this;
	}

	@Override
	public void onSettingsApplied() {
		if (settings == null)
			settings = getSharedPreferences("settings", MODE_PRIVATE);

		// Initialize cookies
		cookieManager = CookieManager.getInstance();
		CookieSyncManager.createInstance(this);
		// Reads the same "cookies" preference as MainActivity, so cookie acceptance is shared by
		// both screens.
		cookieManager.setAcceptCookie(settings.getBoolean("cookies", true));

		// Call the super method
		super.onSettingsApplied();
	}

	@Override
	public synchronized void onInitComplete() {
		super.onInitComplete();
		// Opens the home page once the base class has finished its initialisation.
		openHomePage();
	}

	/**
	 * Override this method to specify a menu.xml file that will be inflated.
	 * 
	 * @return an int reference to the menu.xml that will be inflated
	 */
	@Override
	public int getMenuResource() {
		return R.menu.main;
	}

	/**
	 * Inflate the menu.
	 * 
	 * @param menu
	 *            the menu to inflate into
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the main menu
		getMenuInflater().inflate(R.menu.main, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		handleNewIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Save the closed tabs
		saveClosedTabs();
	}

	@Override
	public void onTitleChanged(String title, String url) {
		// Call the super method
		super.onTitleChanged(title, url);
	}

	@Override
	public boolean isPersistent() {
		return false;
	}

	@Override
	public void closeActivity() {
		// Moves the task to the background, then finishes this screen.
		moveTaskToBack(true);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
