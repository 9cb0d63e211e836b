package com.drarevio.motobike;

import com.badlogic.gdx.Gdx;

/**
 * Scenes of the race. Scene n is stage n % 5 of terrain n / 5; terrains 0 and 1 ride the
 * mountain maps, 2 and 3 the winter maps. Also names the racer's assets and body parts.
 */
public class SceneManager {

	public static final String inGameSkin = "data/uiskin.json";
	public static final String motor_racer_pack = "data/racer/racer.atlas";
	public static final String motor_body = "data/racer/motor_body.json";

	// Body names in motor_body
	public static final String banhtruoc = "banhtruoc.png";
	public static final String xichsau = "xichsau.png";
	public static final String banhsau = "banhsau.png";
	public static final String thanxe = "thanxe.png";
	public static final String giamxoctruoc = "giamxoctruoc.png";
	public static final String giamxocsau = "giamxocsau.png";
	public static final String ongxa = "ongxa.png";
	public static final String chan = "chan.png";
	public static final String dui = "dui.png";
	public static final String tay = "tay.png";
	public static final String canhtay = "canhtay.png";
	public static final String dau = "dau.png";
	public static final String body = "body.png";

	private static final int numofStage = 5;
	private static final String[] terrainKinds = { "mountain", "winter" };

	/**
	 * loadScene sets both fields, but they can also be written directly; a test does this for
	 * tiledMap.
	 */
	public static String backgroundImage = "data/background/mountain.png";
	public static String tiledMap = "data/maps/mountain1.tmx";

	/**
	 * Scenes from stageMin up to, but not including, stageMax.
	 */
	private static int stageMin = 0;
	private static int stageMax = numofStage;
	private static int currentScene = 0;

	public static void setTerrainRange(int min, int max) {
		stageMin = min;
		stageMax = max;
	}

	/**
	 * Makes scene n current with its map and background.
	 * @return false, leaving the current scene, when the scene has no map file
	 */
	public static boolean loadScene(int n) {
		// Example: n = 12 gives 12 / 5 / 2 = 1, winter, at stage 12 % 5 + 1 = 3, so winter3.tmx.
		int kind = n / numofStage / 2;
		// Needed because integer division truncates: n = -1 would give kind 0 and pass the range
		// check.
		if (n < 0 || kind >= terrainKinds.length)
			return false;
		String map = "data/maps/" + terrainKinds[kind] + (n % numofStage + 1) + ".tmx";
		// An unknown map returns before any field is set, so the previous scene stays intact.
		if (!Gdx.files.internal(map).exists())
			return false;
		currentScene = n;
		tiledMap = map;
		backgroundImage = "data/background/" + terrainKinds[kind] + ".png";
		return true;
	}

	/**
	 * Back to the first stage of the first terrain.
	 */
	public static void setDefault() {
		// The range is reset first so that scene 0 lies inside it.
		setTerrainRange(0, numofStage);
		loadScene(0);
	}

	/**
	 * Moves to the next stage of the terrain; after the last one back to its first.
	 */
	public static void loadNextScene() {
		// If loadScene fails, currentScene does not change.
		if (isLastStage())
			loadScene(stageMin);
		else
			loadScene(currentScene + 1);
	}

	public static boolean isLastStage() {
		// stageMax is exclusive: with range 5 to 10, scene 9 is the last.
		return currentScene >= stageMax - 1;
	}

	public static int getCurrentScene() {
		return currentScene;
	}

	public static int getStageMin() {
		return stageMin;
	}

	public static int getStageMax() {
		return stageMax;
	}

	public static int getTerrainNo() {
		// Example: stageMin 5 gives terrain 1.
		return stageMin / numofStage;
	}

	/**
	 * @return the stage number shown to the player, 1 to 5
	 */
	public static int getScreenID() {
		// Example: scene 7 in range 5 to 10 shows as 3.
		return currentScene - stageMin + 1;
	}
}
