/*
 * Checks the racer's physics rules: the contact filter's group checks, death when a rider part
 * touches the ground, brake and throttle torques on the racer's revolute joints, and tilt-driven
 * lean. Hand-made fixtures live in a separate World, while the racer lives in the PhysicsWorld
 * singleton. RacingScreen.humanDead is static, so it is cleared before and after each test.
 */
package com.drarevio.motobike.simulation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.JointEdge;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.drarevio.HeadlessGdx;
import com.drarevio.motobike.GameObject;
import com.drarevio.motobike.SceneManager;
import com.drarevio.motobike.screens.RacingScreen;
import com.drarevio.resource.Assets;
import com.drarevio.resource.GameSetting;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class PhysicsRulesTest {

	private World world;
	private PhysicsWorld physics;

	@BeforeEach
	public void setUp() throws Exception {
		HeadlessGdx.start(800, 480);
		HeadlessGdx.clearSettings();
		RacingScreen.humanDead = false;
		world = new World(new Vector2(0, -8), false);
		Assets.inst().load(SceneManager.motor_racer_pack, TextureAtlas.class);
		Assets.inst().finishLoading();
		physics = PhysicsWorld.getInstance();
		physics.initScreenSize(0.01f, 180f);
		physics.createRacerObject(true, 0, 3);
	}

	@AfterEach
	public void tearDown() {
		RacingScreen.humanDead = false;
		world.dispose();
		Assets.inst().unload(SceneManager.motor_racer_pack);
	}

	/**
	 * Group 1 is ground and is static. Negative groups are rider (-1) or bike (-2) parts and are
	 * dynamic.
	 */
	private Fixture fixture(int group, float y) {
		BodyDef bd = new BodyDef();
		bd.type = group == 1 ? BodyType.StaticBody : BodyType.DynamicBody;
		bd.position.set(0, y);
		CircleShape shape = new CircleShape();
		shape.setRadius(0.5f);
		FixtureDef fd = new FixtureDef();
		fd.shape = shape;
		fd.density = 1;
		fd.filter.groupIndex = (short) group;
		return world.createBody(bd).createFixture(fd);
	}

	@Test
	public void riderAndBikeCollideOnlyWhileTheRiderLives() {
		// shouldCollide is called directly, so no world step is needed.
		MyContactFilter filter = new MyContactFilter();
		Fixture rider = fixture(-1, 0), rider2 = fixture(-1, 0), bike = fixture(-2, 0), ground = fixture(1, 0), ground2 = fixture(1, 0);
		assertTrue(filter.shouldCollide(rider, bike));
		// Pairs within one group follow Box2D's sign rule: negative means no collision, positive
		// means collision.
		assertFalse(filter.shouldCollide(rider, rider2));
		assertTrue(filter.shouldCollide(ground, ground2));
		// Once the rider is dead, rider and bike stop colliding in either order, yet the rider
		// still hits the ground.
		RacingScreen.humanDead = true;
		assertFalse(filter.shouldCollide(bike, rider));
		assertTrue(filter.shouldCollide(rider, ground));
	}

	@Test
	public void onlyARiderPartOnTheGroundKillsTheRider() {
		world.setContactListener(new MyContactListener());
		fixture(1, 0);
		// The bike starts 0.2 m above the ground circle (1.2 minus two radii of 0.5). At 8 m/s² it
		// lands in about 0.22 s.
		Fixture bike = fixture(-2, 1.2f);
		for (int i = 0; i < 60; i++)
			world.step(1 / 60f, 8, 3);
		assertFalse(RacingScreen.humanDead());
		// Moving the bike 5 m aside leaves only the rider to land.
		bike.getBody().setTransform(5, 0, 0);
		fixture(-1, 1.2f);
		for (int i = 0; i < 60; i++)
			world.step(1 / 60f, 8, 3);
		assertTrue(RacingScreen.humanDead());
	}

	@Test
	public void aReplacedWorldKeepsTheContactRules() {
		// The new world's racer spawns at (0, 3), inside the 10 by 10 scene box, so a single step
		// must already trigger the death rule.
		physics.create(new Vector2(0, -8));
		physics.createRacerObject(false, 0, 3);
		physics.createSceneBody(0, 0, BodyType.StaticBody, PhysicsWorld.GROUP_SCENE, 0, 1, 0.4f,
				new Vector2[] { new Vector2(-5, 0), new Vector2(5, 0), new Vector2(5, 10), new Vector2(-5, 10) });
		physics.getWorld().step(1 / 60f, 8, 3);
		assertTrue(RacingScreen.humanDead());
		physics.resetScene();
	}

	@Test
	public void aRacerBuiltAfterDisposeDrawsWithTheReloadedAtlas() {
		// The new racer's sprite must use the texture of the atlas loaded after dispose.
		physics.dispose();
		Assets.inst().unload(SceneManager.motor_racer_pack);
		Assets.inst().load(SceneManager.motor_racer_pack, TextureAtlas.class);
		Assets.inst().finishLoading();
		physics.createRacerObject(false, 0, 3);
		TextureAtlas atlas = Assets.inst().get(SceneManager.motor_racer_pack, TextureAtlas.class);
		assertSame(atlas.getTextures().first(), physics.getObj().get(0).getSprite().getTexture());
	}

	/**
	 * A missing ID fails the test instead of returning null.
	 */
	private Body part(int id) {
		for (GameObject obj : physics.getObj())
			if (obj.getID() == id)
				return obj.getBody();
		throw new AssertionError("no part " + id);
	}

	/** The revolute joint between two racer parts. */
	private RevoluteJoint joint(int idA, int idB) {
		// Matches the edge of part idB whose other body is part idA.
		for (JointEdge edge : part(idB).getJointList())
			if (edge.other == part(idA) && edge.joint instanceof RevoluteJoint)
				return (RevoluteJoint) edge.joint;
		throw new AssertionError("no joint " + idA + "-" + idB);
	}

	@Test
	public void gasRampsToRunningAndEachBrakeModeHoldsItsWheels() {
		// One 1/60 s frame of gas leaves the engine accelerating. A further second of gas reaches
		// the running state.
		physics.setBikeRun(1 / 60f);
		assertEquals(PhysicsWorld.BIKE_ACCELERATING, physics.getEngineState());
		physics.setBikeRun(1f);
		assertEquals(PhysicsWorld.BIKE_RUNNING, physics.getEngineState());
		assertEquals(2.8f, joint(5, 2).getMaxMotorTorque(), 1e-5f);

		// Brake mode 1 holds joint 4-1 at 10 and leaves joint 5-2 at the free-run torque of 0.05.
		// Mode 3 swaps them, and mode 2 holds both.
		physics.setBikeBrake(1);
		assertEquals(PhysicsWorld.BIKE_BRAKE, physics.getEngineState());
		assertEquals(10f, joint(4, 1).getMaxMotorTorque(), 1e-5f);
		assertEquals(0.05f, joint(5, 2).getMaxMotorTorque(), 1e-5f);
		physics.setBikeFreeRun();
		physics.setBikeBrake(3);
		assertEquals(0.05f, joint(4, 1).getMaxMotorTorque(), 1e-5f);
		assertEquals(10f, joint(5, 2).getMaxMotorTorque(), 1e-5f);
		physics.setBikeBrake(2);
		assertEquals(10f, joint(4, 1).getMaxMotorTorque(), 1e-5f);
		assertEquals(10f, joint(5, 2).getMaxMotorTorque(), 1e-5f);
		physics.setBikeFreeRun();
		assertEquals(PhysicsWorld.BIKE_FREE_RUN, physics.getEngineState());
		assertEquals(0.05f, joint(4, 1).getMaxMotorTorque(), 1e-5f);
	}

	@Test
	public void leanFollowsTheTiltOutsideItsDeadband() {
		GameSetting setting = GameSetting.getInstance();
		// Gdx.input is a Mockito mock, so the tilt is stubbed. A Y of 5 sets the lower limit of
		// joint 11-10 to half of khopco_front_limit.
		when(Gdx.input.getAccelerometerY()).thenReturn(5f);
		physics.updateRacer(1 / 60f, setting);
		RevoluteJoint neck = joint(11, 10);
		assertEquals(RacerPosDef.khopco_front_limit * 0.5f, neck.getLowerLimit(), 1e-5f);
		when(Gdx.input.getAccelerometerY()).thenReturn(5.5f);
		physics.updateRacer(1 / 60f, setting);
		// Going from a tilt of 5 to 5.5 keeps the same joint object.
		assertSame(neck, joint(11, 10));
		// For tilts of 5 and -7, the factors 0.5 and 0.7 equal the size of the tilt divided by 10.
		when(Gdx.input.getAccelerometerY()).thenReturn(-7f);
		physics.updateRacer(1 / 60f, setting);
		assertEquals(RacerPosDef.khopco_back_limit * 0.7f, joint(11, 10).getUpperLimit(), 1e-5f);
	}
}
