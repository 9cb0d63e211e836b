package com.drarevio.motobike;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;
import com.drarevio.motobike.desktop.KeyTiltInput;
import com.drarevio.motobike.desktop.LoggingAdHandler;
import com.drarevio.motobike.desktop.MemoryScoreService;

/**
 * Starts the game in an 800x480 desktop window, with the stand-ins of stubs/ for the ad
 * service, the score service and the tilt sensor.
 */
public class DesktopLauncher {

	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Motobike");
		// The tests open the same 800x480 window size, so screen positions in them match this
		// window.
		config.setWindowedMode(800, 480);
		new Lwjgl3Application(new MotoBikeGame(new LoggingAdHandler(), new MemoryScoreService()), config) {
			// Every window the backend creates gets a KeyTiltInput in place of the backend's own
			// input.
			@Override
			public Lwjgl3Input createInput(Lwjgl3Window window) {
				return new KeyTiltInput(window);
			}
		};
	}
}
