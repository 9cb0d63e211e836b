/*
 * Keeps one AssetManager for the whole game behind a lazily created singleton. load only queues a
 * file, so finishLoading must run before get can return it, and unload releases it again.
 */
package com.drarevio.resource;

import com.badlogic.gdx.assets.AssetManager;

/**
 * The game's one asset manager.
 */
public class Assets {

	private static Assets _instance = null;
	private AssetManager manager = new AssetManager();

	public static Assets inst() {
		if (_instance == null)
			_instance = new Assets();
		return _instance;
	}

	public <T> void load(String fileName, Class<T> type) {
		manager.load(fileName, type);
	}

	public void finishLoading() {
		manager.finishLoading();
	}

	public <T> T get(String fileName) {
		return manager.get(fileName);
	}

	public <T> T get(String fileName, Class<T> type) {
		return manager.get(fileName, type);
	}

	public void unload(String fileName) {
		manager.unload(fileName);
	}
}
