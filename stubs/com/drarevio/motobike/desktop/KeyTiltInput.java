package com.drarevio.motobike.desktop;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.backends.lwjgl3.DefaultLwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;

/**
 * Stand-in for the phone's tilt sensor: the Y tilt is +9.81 while Right is held (lean forward),
 * -9.81 while Left is held, else 0.
 */
public class KeyTiltInput extends DefaultLwjgl3Input {

	public KeyTiltInput(Lwjgl3Window window) {
		super(window);
	}

	@Override
	public float getAccelerometerY() {
		if (isKeyPressed(Keys.RIGHT))
			return 9.81f;
		if (isKeyPressed(Keys.LEFT))
			return -9.81f;
		return 0;
	}
}
