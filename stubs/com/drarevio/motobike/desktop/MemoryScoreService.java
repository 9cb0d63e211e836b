package com.drarevio.motobike.desktop;

import com.badlogic.gdx.Gdx;
import com.drarevio.motobike.scoreloop.ActionResolver;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the online score service: reports a network, keeps the best (lowest) time
 * submitted per level in memory, and shows that board in the log.
 */
public class MemoryScoreService implements ActionResolver {

	private boolean initialized = false;
	private final Map<Integer, Double> board = new TreeMap<Integer, Double>();

	@Override
	public boolean hasNetwork() {
		return true;
	}

	@Override
	public void initialize() {
		initialized = true;
	}

	@Override
	public void bootstrap() {
	}

	@Override
	public boolean isInitialized() {
		return initialized;
	}

	@Override
	public void submitScore(int level, double time) {
		Double best = board.get(level);
		if (best == null || time < best)
			board.put(level, time);
		Gdx.app.log("Score", "submitted level " + level + ": " + time);
	}

	@Override
	public void refreshScores() {
	}

	@Override
	public void showScoreloop() {
		Gdx.app.log("Score", "board, best time per level (" + board.size() + " levels)");
		for (Map.Entry<Integer, Double> entry : board.entrySet())
			Gdx.app.log("Score", "level " + entry.getKey() + ": " + entry.getValue() + " s");
	}
}
