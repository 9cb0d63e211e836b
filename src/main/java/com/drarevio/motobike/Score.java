package com.drarevio.motobike;

import com.drarevio.motobike.scoreloop.ActionResolver;

/**
 * Static access to the score service that the platform hands in.
 */
public class Score {

	private static ActionResolver actionResolver = null;

	public static void setActionResolver(ActionResolver resolver) {
		actionResolver = resolver;
	}

	/**
	 * Starts the service once, and only when there is a network.
	 */
	public static void initialize() {
		// The network is checked first, so initialize is never called offline, and never a second
		// time.
		if (actionResolver != null && actionResolver.hasNetwork() && !actionResolver.isInitialized())
			actionResolver.initialize();
	}

	public static boolean isEnable() {
		return actionResolver != null && actionResolver.hasNetwork() && actionResolver.isInitialized();
	}

	/**
	 * These calls assume a resolver is set; callers check isEnable first.
	 */
	public static void showScoreloop() {
		actionResolver.showScoreloop();
	}

	public static void saveScore(int terrain, float time) {
		actionResolver.submitScore(terrain, time);
	}
}
