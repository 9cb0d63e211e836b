/*
 * Checks SceneManager's static scene state: the current scene, its place in its terrain, the map
 * and background it picks, and how stepping through stages wraps. Each test sets its own terrain
 * range first, because that state outlives each test.
 */
package com.drarevio.motobike;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarevio.HeadlessGdx;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class SceneManagerTest {

	@BeforeEach
	public void setUp() {
		HeadlessGdx.start(800, 480);
	}

	@Test
	public void nextStageWrapsToTheFirstOfTheTerrainAfterTheLast() {
		// The range end is exclusive, so scenes 15 to 19 form this terrain: 18 is stage 4 and 19
		// is the last.
		SceneManager.setTerrainRange(15, 20);
		assertTrue(SceneManager.loadScene(18));
		assertEquals(3, SceneManager.getTerrainNo());
		assertEquals(4, SceneManager.getScreenID());
		assertFalse(SceneManager.isLastStage());
		SceneManager.loadNextScene();
		assertEquals(19, SceneManager.getCurrentScene());
		assertTrue(SceneManager.isLastStage());
		assertEquals("data/maps/winter5.tmx", SceneManager.tiledMap);
		// One step past 19 wraps back to 15, which is stage 1.
		SceneManager.loadNextScene();
		assertEquals(15, SceneManager.getCurrentScene());
		assertEquals(1, SceneManager.getScreenID());
	}

	@Test
	public void terrainsShareMapsByKind() {
		SceneManager.setTerrainRange(5, 10);
		assertTrue(SceneManager.loadScene(7));
		assertEquals("data/maps/mountain3.tmx", SceneManager.tiledMap);
		assertEquals("data/background/mountain.png", SceneManager.backgroundImage);
		// Scene 12 loads even though it is outside the range. Like scene 7, it is stage 3 of its
		// five, so both pick map 3 of their kind.
		assertTrue(SceneManager.loadScene(12));
		assertEquals("data/maps/winter3.tmx", SceneManager.tiledMap);
		assertEquals("data/background/winter.png", SceneManager.backgroundImage);
	}

	@Test
	public void aSceneWithoutAMapIsNotLoaded() {
		SceneManager.setTerrainRange(0, 5);
		assertTrue(SceneManager.loadScene(2));
		// Neither failed load changes the current scene, so scene 2 stays current.
		assertFalse(SceneManager.loadScene(20));
		assertFalse(SceneManager.loadScene(-1));
		assertEquals(2, SceneManager.getCurrentScene());
		SceneManager.setDefault();
		assertEquals(0, SceneManager.getCurrentScene());
		assertEquals("data/maps/mountain1.tmx", SceneManager.tiledMap);
	}
}
