/*
 * Runs RacingScreen directly on the real stage maps. It feeds touches and tilt through the mocked
 * input and steps 1/60 s frames. It then checks the rider body's position, the engine state, the
 * stored best times, the result box's title and buttons, and the calls that reach mocked ad and
 * score services. The physics world and scene are static, so each test opens its own scene first.
 */
package com.drarevio.motobike;

import static com.drarevio.HeadlessGdx.button;
import static com.drarevio.HeadlessGdx.find;
import static com.drarevio.HeadlessGdx.tap;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.inOrder;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.maps.objects.PolygonMapObject;
import com.badlogic.gdx.maps.tiled.AtlasTmxMapLoader;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.drarevio.HeadlessGdx;
import com.drarevio.motobike.scoreloop.ActionResolver;
import com.drarevio.motobike.screens.RacingScreen;
import com.drarevio.motobike.simulation.PhysicsWorld;
import com.drarevio.resource.GameSetting;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.InOrder;

public class RaceJobsTest {

	private IActivityRequestHandler ads;
	private RacingScreen screen;

	@BeforeEach
	public void setUp() throws Exception {
		HeadlessGdx.start(800, 480);
		HeadlessGdx.clearSettings();
		ads = mock(IActivityRequestHandler.class);
	}

	@AfterEach
	public void tearDown() {
		screen.dispose();
	}

	private void open(int scene) {
		// The terrain range is the five scenes around the given one: scene 9 gives 5 to 10.
		SceneManager.setTerrainRange(scene / 5 * 5, scene / 5 * 5 + 5);
		assertTrue(SceneManager.loadScene(scene));
		screen = new RacingScreen(ads);
	}

	/** A finger held at (x, y) of the 800x480 window, or none. */
	private void touch(int x, int y) {
		// A negative x means no finger. Otherwise pointer 0 is held at (x, y).
		when(Gdx.input.isTouched(0)).thenReturn(x >= 0);
		when(Gdx.input.getX(0)).thenReturn(x);
		when(Gdx.input.getY(0)).thenReturn(y);
	}

	private void run(float seconds) {
		// seconds * 60 frames of 1/60 s each: run(0.1f) steps 6 frames and run(2) steps 120.
		for (int i = 0; i < seconds * 60; i++)
			screen.update(1 / 60f);
	}

	/** Holds the gas until the stage's box shows, at most 60 s. */
	private void rideToFinish() {
		// Holds the gas at the right edge. The loop stops once a result box's Stage takes the
		// input, at most 3600 frames (60 s).
		touch(780, 240);
		for (int i = 0; i < 3600 && !(Gdx.input.getInputProcessor() instanceof com.badlogic.gdx.scenes.scene2d.Stage); i++)
			screen.update(1 / 60f);
		touch(-1, 0);
	}

	private String title() {
		// The first label on the result box is its title.
		return String.valueOf(find(Label.class).get(0).getText());
	}

	private Body rider() {
		return PhysicsWorld.getInstance().getHumanBody();
	}

	private Vector2 spawn(String map) {
		TiledMap tiled = new AtlasTmxMapLoader().load(map);
		PolygonMapObject init = (PolygonMapObject) tiled.getLayers().get("bikeinit").getObjects().get(0);
		// Map units become metres at 0.013 per unit, the same factor as the finish-edge check
		// below.
		Vector2 p = new Vector2(init.getPolygon().getX(), init.getPolygon().getY()).scl(0.013f);
		tiled.dispose();
		return p;
	}

	@Test
	public void aRaceStartsWithTheBikeAtTheMapsSpawnPoint() {
		open(0);
		Vector2 spawn = spawn("data/maps/mountain1.tmx");
		assertEquals(spawn.x, rider().getPosition().x, 1e-3f);
		assertEquals(spawn.y, rider().getPosition().y, 1e-3f);
		assertSame(screen, Gdx.input.getInputProcessor());
		verify(ads).showAds(true);
	}

	@Test
	public void gasRidesTheStageToItsFinishAndSavesTheBestTime() {
		open(0);
		rideToFinish();
		assertEquals("STAGE COMPLETED", title());
		assertTrue(GameSetting.getInstance().sceneIsCompleted(0));
		assertTrue(rider().getPosition().x > 40);
		InOrder order = inOrder(ads);
		order.verify(ads).showAds(true);
		order.verify(ads).showAds(false);
		// Ads are turned on, off and on again, in that order, by the end of the first ride.
		order.verify(ads).showAds(true);

		float best = GameSetting.getInstance().getSceneTime(0);
		tap(button("Retry"));
		assertSame(screen, Gdx.input.getInputProcessor());
		// Retry rebuilds the race with the rider back at the spawn point.
		assertEquals(spawn("data/maps/mountain1.tmx").x, rider().getPosition().x, 1e-3f);
		rideToFinish();
		// An identical second ride leaves the stored best within 0.05 s of the first.
		assertEquals(best, GameSetting.getInstance().getSceneTime(0), 0.05f);
		tap(button("Next"));
		assertEquals(1, SceneManager.getCurrentScene());
		rideToFinish();
		tap(button("Exit"));
		assertTrue(screen.isDone());
		assertEquals(1, screen.nextScreen());
		// Leaving from the result box asks for an interstitial with true.
		verify(ads).showInterstitial(true);
	}

	@Test
	public void withoutAFinishLayerTheStageEndsNearTheMapsRightEdge() {
		SceneManager.setTerrainRange(0, 5);
		assertTrue(SceneManager.loadScene(0));
		// The map is swapped after loadScene, so the screen builds a map that has no finish layer.
		SceneManager.tiledMap = "data/maps/nofinish.tmx";
		screen = new RacingScreen(ads);
		touch(780, 240);
		run(2);
		// After 2 s of gas the race is still running, so the finish is not at the start.
		assertSame(screen, Gdx.input.getInputProcessor());
		rideToFinish();
		assertEquals("STAGE COMPLETED", title());
		// The finish is at least (282 * 16 - 200) * 0.013 = 4312 * 0.013 ≈ 56.06 m along.
		assertTrue(rider().getWorldCenter().x >= (282 * 16 - 200) * 0.013f);
	}

	@Test
	public void eachBrakeZoneHoldsItsWheelsAndTheRestIsNotControl() {
		open(0);
		touch(780, 240);
		run(1);
		assertTrue(PhysicsWorld.getInstance().getEngineState() == PhysicsWorld.BIKE_RUNNING
				|| PhysicsWorld.getInstance().getEngineState() == PhysicsWorld.BIKE_ACCELERATING);
		float x = rider().getPosition().x;
		// The bottom-left brake zone brings the rider almost to rest, though the bike still moved
		// past x while stopping.
		touch(10, 400);
		run(2);
		assertEquals(PhysicsWorld.BIKE_BRAKE, PhysicsWorld.getInstance().getEngineState());
		assertTrue(rider().getLinearVelocity().len() < 0.5f);
		assertTrue(rider().getPosition().x > x);
		// A touch in the centre is no control, and within 6 frames the engine runs free.
		touch(400, 240);
		run(0.1f);
		assertEquals(PhysicsWorld.BIKE_FREE_RUN, PhysicsWorld.getInstance().getEngineState());
	}

	@Test
	public void aCrashKillsTheRiderWhoComesBackAtTheStart() {
		open(0);
		Vector2 spawn = spawn("data/maps/mountain1.tmx");
		touch(780, 240);
		run(3);
		// the front brake at speed with the rider leaning forward throws the bike over its front wheel
		touch(10, 10);
		when(Gdx.input.getAccelerometerY()).thenReturn(9.81f);
		// Steps at most 3 s of frames, stopping at the first frame the rider is dead.
		for (int i = 0; i < 180 && !RacingScreen.humanDead(); i++)
			screen.update(1 / 60f);
		assertTrue(RacingScreen.humanDead());
		run(1);
		assertEquals(PhysicsWorld.BIKE_FREE_RUN, PhysicsWorld.getInstance().getEngineState());
		// A second showAds(true) follows the crash.
		verify(ads, times(2)).showAds(true);
		touch(-1, 0);
		when(Gdx.input.getAccelerometerY()).thenReturn(0f);
		run(7);
		assertFalse(RacingScreen.humanDead());
		// After 7 s the rider is alive again within 0.5 m of the spawn point, and an interstitial
		// was asked for with false.
		assertEquals(spawn.x, rider().getPosition().x, 0.5f);
		verify(ads).showInterstitial(false);
	}

	@Test
	public void fallingBelowTheMapBringsTheBikeBack() {
		open(0);
		// Moves the rider below the map. A single frame is enough to bring the bike back to the
		// spawn point without a death.
		rider().setTransform(20, -8, 0);
		screen.update(1 / 60f);
		assertEquals(spawn("data/maps/mountain1.tmx").x, rider().getPosition().x, 1e-3f);
		assertFalse(RacingScreen.humanDead());
	}

	@Test
	public void theLastStageCompletesTheTerrainAndSubmitsItsTotal() {
		ActionResolver scores = mock(ActionResolver.class);
		when(scores.hasNetwork()).thenReturn(true);
		when(scores.isInitialized()).thenReturn(true);
		Score.setActionResolver(scores);
		for (int i = 5; i < 9; i++)
			GameSetting.getInstance().setSceneCompleted(i, 10f);
		open(9);
		rideToFinish();
		assertEquals("TERRAIN COMPLETED", title());
		float total = GameSetting.getInstance().getTerrainTime(5, 10);
		// The total sums scenes 5 to 9: four times 10 s plus the ride just made, so it exceeds 40.
		assertTrue(total > 40);
		tap(button("Submit"));
		// The submitted terrain is 1, the second terrain (scenes 5 to 9), together with the summed
		// time.
		verify(scores).submitScore(1, total);
		tap(button("Retry"));
		// Retry on a finished terrain goes back to its first stage, scene 5.
		assertEquals(5, SceneManager.getCurrentScene());
	}

	@Test
	public void pauseStopsTheRaceUntilContinueAndBackLeaves() {
		open(0);
		touch(780, 240);
		run(1);
		touch(-1, 0);
		screen.keyDown(Keys.ESCAPE);
		// One update after escape shows the pause box, whose first button is CONTINUE.
		screen.update(1 / 60f);
		assertEquals("CONTINUE", find(com.badlogic.gdx.scenes.scene2d.ui.TextButton.class).get(0).getText().toString());
		Vector2 at = rider().getPosition().cpy();
		run(1);
		// The position stays the same over a second of frames, so paused updates do not step the
		// physics.
		assertEquals(at, rider().getPosition());
		tap(button("CONTINUE"));
		assertSame(screen, Gdx.input.getInputProcessor());
		run(0.5f);
		assertFalse(at.equals(rider().getPosition()));

		screen.keyDown(Keys.ESCAPE);
		screen.update(1 / 60f);
		((com.badlogic.gdx.scenes.scene2d.Stage) Gdx.input.getInputProcessor()).keyDown(Keys.ESCAPE);
		screen.update(1 / 60f);
		assertTrue(screen.isDone());
		assertEquals(1, screen.nextScreen());
	}

	@Test
	public void aResizedWindowResizesTheRacer() {
		open(0);
		when(Gdx.graphics.getWidth()).thenReturn(1000);
		// No resize call is made. One update at the new width is enough to resize the racer's
		// sprites.
		screen.update(1 / 60f);
		assertEquals(225f, PhysicsWorld.getInstance().getObj().get(0).getSprite().getWidth(), 1e-3f);
	}
}
