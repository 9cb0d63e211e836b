package com.drarevio.motobike.desktop;

import com.badlogic.gdx.Gdx;
import com.drarevio.motobike.IActivityRequestHandler;

/**
 * Stand-in for the ad service of the phone builds: shows no ads, only logs each request.
 */
public class LoggingAdHandler implements IActivityRequestHandler {

	@Override
	public void showAds(boolean show) {
		Gdx.app.log("Ads", "showAds " + show);
	}

	@Override
	public void showMoreGame() {
		Gdx.app.log("Ads", "showMoreGame");
	}

	@Override
	public void showInterstitial(boolean lastShow) {
		Gdx.app.log("Ads", "showInterstitial " + lastShow);
	}
}
