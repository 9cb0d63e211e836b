/*
 * Checks GameSetting's best-time store: only positive times count, a lower time replaces a higher
 * one, and a terrain total needs every stage. Stored times survive a reload only while their
 * checksum still matches.
 */
package com.drarevio.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Gdx;
import com.drarevio.HeadlessGdx;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class GameSettingTest {

	@BeforeEach
	public void setUp() throws Exception {
		HeadlessGdx.start(800, 480);
		HeadlessGdx.clearSettings();
	}

	@Test
	public void lowerTimeWinsAndNonPositiveTimesAreNeverStored() {
		GameSetting setting = GameSetting.getInstance();
		// A zero time is not stored, so scene 3 stays incomplete.
		setting.setSceneCompleted(3, 0f);
		assertFalse(setting.sceneIsCompleted(3));
		assertTrue(setting.isNewHighScore(3, 20f));
		setting.setSceneCompleted(3, 20f);
		// 25 is slower than the stored 20, so it is dropped.
		setting.setSceneCompleted(3, 25f);
		assertEquals(20f, setting.getSceneTime(3));
		assertFalse(setting.isNewHighScore(3, 25f));
		setting.setSceneCompleted(3, 12.5f);
		assertEquals(12.5f, setting.getSceneTime(3));
	}

	@Test
	public void terrainTimeIsTheSumOnlyWhenEveryStageIsDone() {
		GameSetting setting = GameSetting.getInstance();
		setting.setSceneCompleted(5, 10f);
		// The range 5 to 7 excludes 7, so it covers scenes 5 and 6. Until both are done, the
		// terrain time is -1.
		assertFalse(setting.terrainIsCompleted(5, 7));
		assertEquals(-1f, setting.getTerrainTime(5, 7));
		setting.setSceneCompleted(6, 12f);
		assertTrue(setting.terrainIsCompleted(5, 7));
		assertEquals(22f, setting.getTerrainTime(5, 7));
	}

	@Test
	public void bestTimesSurviveARestartWithTheirChecksum() throws Exception {
		GameSetting.getInstance().setSceneCompleted(0, 30f);
		GameSetting.getInstance().setSceneCompleted(1, 40f);
		HeadlessGdx.reloadSettings();
		assertEquals(30f, GameSetting.getInstance().getSceneTime(0));
		assertEquals(40f, GameSetting.getInstance().getSceneTime(1));
	}

	@Test
	public void anEditedTimeResetsEveryStage() throws Exception {
		GameSetting.getInstance().setSceneCompleted(0, 30f);
		GameSetting.getInstance().setSceneCompleted(1, 40f);
		// Writes scene1 directly, bypassing GameSetting, without updating the checksum. On reload,
		// even the untouched scene 0 is reset.
		Gdx.app.getPreferences("mxscene").putFloat("scene1", 1f).flush();
		HeadlessGdx.reloadSettings();
		assertFalse(GameSetting.getInstance().sceneIsCompleted(0));
		assertFalse(GameSetting.getInstance().sceneIsCompleted(1));
	}
}
