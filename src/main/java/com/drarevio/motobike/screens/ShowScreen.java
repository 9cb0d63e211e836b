package com.drarevio.motobike.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.StretchViewport;

/**
 * Base of the screens the game class runs: each frame update then draw, and when isDone the
 * screen is disposed and nextScreen is opened.
 */
public abstract class ShowScreen {

	public abstract void update(float delta);

	public abstract void draw(float delta);

	public abstract boolean isDone();

	public abstract int nextScreen();

	public abstract void dispose();

	/**
	 * pauseByOS is true when the platform pauses the game, as MotoBikeGame.pause does.
	 */
	public abstract void setGamePaused(boolean set, boolean pauseByOS);

	public abstract void setGameResume();

	public abstract void setDone();

	public abstract SpriteBatch getSpriteBatch();

	public void resize(int width, int height) {
	}

	/**
	 * InputProcessor's touchCancelled, which the screens that take input did not have yet.
	 */
	public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	/**
	 * Gives the stage a virtual size of width x height fitted to the window: extended on one axis
	 * when the aspect ratio is kept, stretched otherwise.
	 */
	protected void setViewport(Stage stage, float width, float height, boolean keepAspectRatio) {
		if (keepAspectRatio)
			stage.setViewport(new ExtendViewport(width, height));
		else
			stage.setViewport(new StretchViewport(width, height));
		// A new viewport has no screen size until it is updated. Centring the camera puts the
		// virtual (0, 0) at the bottom left.
		stage.getViewport().update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
	}
}
