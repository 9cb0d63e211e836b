package com.drarevio.motobike;

/**
 * Ad and cross-promotion requests the screens send to the platform.
 */
public interface IActivityRequestHandler {

	/**
	 * The menu sends false and a race sends true, as the tests check.
	 */
	void showAds(boolean show);

	void showMoreGame();

	void showInterstitial(boolean lastShow);
}
