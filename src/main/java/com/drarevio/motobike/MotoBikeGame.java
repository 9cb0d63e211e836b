/*
 * Runs the game one ShowScreen at a time, starting on the menu. Each frame it updates and then
 * draws the current screen, and once that screen reports done it disposes it and opens the screen
 * it names. The ad handler goes to every screen it creates. create must run before any other
 * callback, since they all use screen.
 */
package com.drarevio.motobike;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.drarevio.motobike.scoreloop.ActionResolver;
import com.drarevio.motobike.screens.MenuScreen;
import com.drarevio.motobike.screens.RacingScreen;
import com.drarevio.motobike.screens.ScreenDef;
import com.drarevio.motobike.screens.ShowScreen;

/**
 * The game: runs one screen at a time, starting on the menu, and opens the next screen when the
 * current one is done.
 */
public class MotoBikeGame implements ApplicationListener {

	private IActivityRequestHandler adHandler;
	private ShowScreen screen;

	public MotoBikeGame(IActivityRequestHandler handler, ActionResolver resolver) {
		adHandler = handler;
		// The score service is stored statically before any screen exists, so Score works from the
		// first screen on.
		Score.setActionResolver(resolver);
	}

	@Override
	public void create() {
		screen = new MenuScreen(adHandler);
	}

	@Override
	public void render() {
		float delta = Gdx.graphics.getDeltaTime();
		screen.update(delta);
		screen.draw(delta);
		if (screen.isDone()) {
			int next = screen.nextScreen();
			// The old screen is disposed before the next is built. Any number other than the
			// racing screen's opens the menu.
			screen.dispose();
			if (next == ScreenDef.RacingScreen)
				screen = new RacingScreen(adHandler);
			else
				screen = new MenuScreen(adHandler);
		}
	}

	@Override
	public void resize(int width, int height) {
		screen.resize(width, height);
	}

	@Override
	public void pause() {
		// The second true marks the pause as coming from the system, as when the window is
		// minimised.
		screen.setGamePaused(true, true);
	}

	@Override
	public void resume() {
		screen.setGameResume();
	}

	@Override
	public void dispose() {
		screen.dispose();
	}
}
