/*
 * Runs a Box2D world that holds static scene polygons and a jointed bike carrying a ragdoll rider,
 * built from loader shapes scaled by PIXEL_TO_MET * MOTOR_SIZE_W. One shared instance is reached
 * through getInstance. Callers set the scale with initScreenSize and build the rig with
 * createRacerObject. Each frame they feed tilt to updateRacer, drive or brake with setBikeRun,
 * setBikeBrake or setBikeFreeRun, and advance with update. Tilt becomes a balance force kept in a
 * field and applied in update, plus rider poses made by rebuilding locked revolute joints. Every
 * motor or pose change destroys a joint and recreates it from its kept def.
 */
package com.drarevio.motobike.simulation;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJointDef;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.physics.box2d.joints.WheelJointDef;
import com.drarevio.motobike.GameObject;
import com.drarevio.motobike.SceneManager;
import com.drarevio.resource.Assets;
import com.drarevio.resource.BodyEditorLoader;
import com.drarevio.resource.GameSetting;

import java.util.ArrayList;
import java.util.List;

public class PhysicsWorld {
	/**
	 * Public timing limits: at most 4 steps of 1/60 s each, none below 1/200 s. update below reads
	 * none of these three and steps by the delta it receives.
	 */
	public static final int MAXIMUM_NUMBER_OF_STEPS = 4;
	public static final float FIXED_TIMESTEP = 1 / 60.0f;
	public static final float MINIMUM_TIMESTEP = 1 / 200.0f;
	/**
	 * Box2D group indices: a shared positive group always collides and a shared negative group
	 * never does. By that rule rider parts (-1) skip each other and bike parts (-2) skip each
	 * other. create installs its own ContactFilter, which makes the final decision.
	 */
	public static final short GROUP_SCENE = 1;
	public static final short GROUP_HUMAN = -1;
	// Collision group of the bike parts
	public static final short GROUP_BIKE = -2;

	// Balance force magnitude applied to a wheel
	private static final float controlForce = 6.0f;
	// Engine states
	public static final short BIKE_RUNNING = 0x01;
	/**
	 * Values stored in engineState. setBikeBrake stores BIKE_BRAKE and setBikeFreeRun stores
	 * BIKE_FREE_RUN. setBikeRun stores BIKE_RUNNING or BIKE_ACCELERATING, depending on whether the
	 * speed reached its cap. 0 means none of these has run since the last build.
	 */
	public static final short BIKE_BRAKE = 0x02;
	public static final short BIKE_FREE_RUN = 0x03;
	public static final short BIKE_ACCELERATING = 0x04;

	/**
	 * Lazily created by getInstance; every caller shares this one world and rig.
	 */
	private static PhysicsWorld mInstance;

	/**
	 * Owned here: create disposes the previous world, which also destroys every body and joint in
	 * it.
	 */
	private World world;

	/**
	 * One atlas backs every part sprite, so reloadSprite is called for all parts whenever it is
	 * replaced.
	 */
	private TextureAtlas atlas;

	/**
	 * Created once on the first build and kept for resets, where it supplies both the part shapes
	 * and the named joint anchors read through getOrigin.
	 */
	private BodyEditorLoader objLoader;

	/**
	 * Scale inputs: every shape and anchor uses PIXEL_TO_MET * MOTOR_SIZE_W, so initScreenSize
	 * must set both before the first build.
	 */
	private float PIXEL_TO_MET;
	private float MOTOR_SIZE_W;

	private short engineState = 0;

	/**
	 * Filled only by createBody and emptied by create.
	 */
	private List<Body> bodies = new ArrayList<Body>();
	/**
	 * Static polygons from createSceneBody; resetScene destroys exactly these, leaving the racer
	 * in place.
	 */
	private List<Body> sceneBodies = new ArrayList<Body>();

	/**
	 * Racer parts in build order, with IDs 1, 16, 2, 3, 4, 5, 17, 6, 8, 12, 14, 7, 9, 10, 11, 13,
	 * 15. null means no racer exists in the current world, which sends createRacerObject down its
	 * full build path.
	 */
	private List<GameObject> gameObj = null;

	/**
	 * Set by moveRacer and read by update, which applies it on every step because the world clears
	 * forces after each step.
	 */
	private Vector2 balanceForce = new Vector2(0, 0);
	/**
	 * Part bodies, reassigned on each build or reset from getBody or resetBodyPosition; joints
	 * created afterwards attach to whatever these hold at that moment.
	 */
	private Body motor_banhtruoc = null;
	private Body motor_xichsau = null;
	private Body motor_banhsau = null;
	private Body motor_thanxe = null;
	private Body motor_giamxoctruoc = null;
	private Body motor_giamxocsau = null;

	/**
	 * Origin of the ID 11 part, refreshed on each build and reset and returned by getHumanOrigin.
	 */
	private Vector2 humanOrigin;

	// Ongxa
	private Body motor_ongxa;

	/**
	 * Tilt rate the pose joints were last rebuilt for, signed: +moveRate after a forward rebuild,
	 * -moveRate after a backward one, 0 after a build.
	 */
	private float lastMove;

	// Ragdoll bodies
	private Body human_chan_trai = null;
	private Body human_chan_phai = null;
	private Body human_dui_trai = null;
	private Body human_dui_phai = null;
	private Body human_dau = null;
	private Body human_body = null;
	private Body human_tay_trai = null;
	private Body human_tay_phai = null;
	private Body human_canhtay_trai = null;
	private Body human_canhtay_phai = null;

	// Rider joint
	private Joint joint_tayphai_xe;
	/**
	 * Live joints tying rider parts to motor_thanxe. releaseRacer destroys all four, and moveRacer
	 * recreates the two chan joints at each pose change.
	 */
	private Joint joint_chanphai_xe;
	private Joint joint_taytrai_xe;
	private Joint joint_chantrai_xe;

	/**
	 * Defs are kept so a joint can be rebuilt with new limits. Box2D copies a def into the joint
	 * at creation, so editing the def later changes nothing until destroyJoint and createJoint run
	 * again.
	 */
	private RevoluteJointDef joint_tayphai_xe_def;
	private RevoluteJointDef joint_chanphai_xe_def;
	private RevoluteJointDef joint_taytrai_xe_def;
	private RevoluteJointDef joint_chantrai_xe_def;

	// Rider joint _end

	// Ragdoll joints
	private Joint khopduiphai;
	private Joint khopgoiphai;
	private Joint khopduitrai;
	private Joint khopgoitrai;
	private Joint khopco;
	private Joint khopvaiphai;
	private Joint khopvaitrai;

	/**
	 * While riding, each of these has lowerAngle equal to upperAngle, locking its joint at one
	 * angle. A pose is changed by writing both limits and recreating the joint.
	 */
	private RevoluteJointDef khopduiphaiDef;
	private RevoluteJointDef khopgoiphaiDef;
	private RevoluteJointDef khopduitraiDef;
	private RevoluteJointDef khopgoitraiDef;
	private RevoluteJointDef khopvaiphaiDef;
	private RevoluteJointDef khopvaitraiDef;
	private RevoluteJointDef khopcoDef;

	/**
	 * Drive-joint defs for the two wheels. setBikeRun, setBikeBrake and setBikeFreeRun rewrite
	 * speed and torque and rebuild the joints from them.
	 */
	private RevoluteJointDef motor_joint_banhtruoc_def;
	private RevoluteJointDef motor_joint_banhsau_def;

	// Joint for engine
	private Joint motor_joint_banhtruoc;
	private Joint motor_joint_banhsau;

	/**
	 * True when the last tilt was positive; update then pushes motor_banhtruoc, otherwise
	 * motor_banhsau. A tilt of exactly 0 counts as not forward.
	 */
	private boolean racerToFront;
	// Rear suspension spring
	private float rearSpring = 9.0f;

	// Front suspension spring
	private float frontSpring = 4.0f;

	// Motor torque
	private float motorTorque = 2.8f;
	/**
	 * motorSpeedInit is the change in commanded wheel speed per second in setBikeRun, and
	 * motorSpeedMax is its cap. Both are negative, so a larger magnitude means faster clockwise
	 * spin. At delta 1/60 each call adds about -0.667, so from rest the cap of -40 is reached
	 * after 60 calls.
	 */
	private float motorSpeedInit = -40;
	private float motorSpeedMax = -40;

	/**
	 * Replaces the world with one that never lets bodies sleep, so parts resting still keep
	 * reacting to forces. The old world is disposed with its bodies, so the next
	 * createRacerObject builds the racer anew.
	 */
	public void create(Vector2 gravity) {
		boolean doSleep = false;
		if (world != null)
			world.dispose();
		// The old bodies went with the disposed world, so these lists are emptied rather than left
		// pointing at them.
		bodies.clear();
		sceneBodies.clear();
		gameObj = null;
		world = new World(gravity, doSleep);
		// Forces are cleared after every step, which is why update reapplies balanceForce before
		// each world.step.
		world.setAutoClearForces(true);
		// The filter and listener belong to one world, so each new world gets fresh ones.
		world.setContactFilter(new MyContactFilter());
		world.setContactListener(new MyContactListener());
	}

	/**
	 * Only stores the scale; bodies already built keep their size. Call it before
	 * createRacerObject, whose shapes and anchors use PIXEL_TO_MET * MOTOR_SIZE_W.
	 */
	public void initScreenSize(float pToM, float MotorSize) {
		PIXEL_TO_MET = pToM;
		MOTOR_SIZE_W = MotorSize;
	}

	/**
	 * Creates the instance on first use with zero gravity; a later create call with another
	 * gravity replaces the world.
	 */
	public static PhysicsWorld getInstance() {
		if (mInstance == null) {
			mInstance = new PhysicsWorld();
			mInstance.create(new Vector2(0, 0));

		}// end if

		return mInstance;

	}// end getInstance

	/**
	 * Creates a body in the current world and records it in bodies; the caller adds the fixtures.
	 */
	public Body createBody(BodyDef bd) {
		Body b = world.createBody(bd);
		bodies.add(b);
		return b;
	}

	/**
	 * Builds one convex polygon fixture on a static body at (posx, posy). apoints are relative to
	 * that position and must form a valid Box2D polygon with at least three vertices. groupScene
	 * becomes the fixture's group index for contact filtering.
	 */
	public void createSceneBody(float posx, float posy, BodyType type,
			short groupScene, float density, float friction, float restitution,
			Vector2[] apoints) {
		BodyDef bd = new BodyDef();

		bd.type = BodyType.StaticBody;
		bd.position.set(posx, posy);

		Body b = world.createBody(bd);

		PolygonShape groundBox = new PolygonShape();
		groundBox.set(apoints);
		
		FixtureDef fd = new FixtureDef();

		fd.density = density;
		fd.friction = friction;
		fd.restitution = restitution;
		fd.filter.groupIndex = groupScene;
		fd.shape = groundBox;

		b.createFixture(fd);
		// The fixture copies the shape, so the native shape can be disposed right after
		// createFixture.
		groundBox.dispose();
		// Recording it here is what lets resetScene remove it later.
		sceneBodies.add(b);

	}

	/**
	 * Destroys every scene polygon and empties the list; the racer and its joints stay. Box2D
	 * forbids destroying bodies while world.step runs, so call this outside update and outside
	 * contact callbacks.
	 */
	public void resetScene() {
		for (int i = 0; i < sceneBodies.size(); i++) {
			world.destroyBody(sceneBodies.get(i));
		}
		sceneBodies.clear();
	}

	/**
	 * Needs a built racer, since both wheel fields are null before createRacerObject.
	 */
	public void update(float delta) {
		// The force from the last moveRacer goes to the centre of one wheel with wake set to
		// false. Sleep is off in this world, so bodies stay awake anyway.
		if (racerToFront)
			motor_banhtruoc.applyForceToCenter(balanceForce, false);
		else
			motor_banhsau.applyForceToCenter(balanceForce, false);

		// Advances by the caller's delta with 8 velocity and 3 position iterations; the step then
		// clears all forces.
		world.step(delta, 8, 3);
	}

	public World getWorld() {
		return world;
	}

	/**
	 * Builds the bike and rider at (x, y), or moves existing parts there, then creates every joint
	 * anew and returns the ID 11 body. balanceForce, lastMove and engineState are reset first, so
	 * the next moveRacer rebuilds the pose for any tilt of 0.1 or more. reLoad forces the atlas to
	 * be fetched again and every sprite rebound.
	 */
	public Body createRacerObject(boolean reLoad, float x, float y) {
		balanceForce.x = 0;
		balanceForce.y = 0;
		lastMove = 0;
		engineState = 0;

		boolean isUpdate = true;
		if (gameObj == null)
			isUpdate = false;

		// gameObj is null only before the first build and after create; otherwise later calls go
		// through the reset branch.
		if (!isUpdate) {
			// The loader and atlas come from SceneManager's paths, and the loader is kept for
			// later resets.
			objLoader = new BodyEditorLoader(
					Gdx.files.internal(SceneManager.motor_body));
			atlas = Assets.inst().get(SceneManager.motor_racer_pack,
					TextureAtlas.class);

			gameObj = new ArrayList<GameObject>();
			// The first argument is the part ID used when the racer is reset
			GameObject obj = new GameObject(1, x, y,
					BodyType.DynamicBody, GROUP_BIKE, 1.0f, 0.96f, 0.1f,
					this.world, objLoader, SceneManager.banhtruoc,
					PIXEL_TO_MET * MOTOR_SIZE_W, MOTOR_SIZE_W);
			// Every part gets the same (x, y) as its position, and the joint anchors below are
			// offset by that same point.
			obj.createSprite(atlas, "banhtruoc", MOTOR_SIZE_W, MOTOR_SIZE_W);
			motor_banhtruoc = obj.getBody();
			gameObj.add(obj);

			obj = new GameObject(16, x, y,
					BodyType.DynamicBody, GROUP_BIKE, 0.3f, 0.5f, 0.3f,
					this.world, objLoader, SceneManager.xichsau,
					PIXEL_TO_MET * MOTOR_SIZE_W, MOTOR_SIZE_W);
			obj.createSprite(atlas, "xichsau", MOTOR_SIZE_W, MOTOR_SIZE_W);
			motor_xichsau = obj.getBody();
			gameObj.add(obj);

			obj = new GameObject(2, x, y,
					BodyType.DynamicBody, GROUP_BIKE, 1.0f, 1.0f, 0.1f,
					this.world, objLoader, SceneManager.banhsau,
					PIXEL_TO_MET * MOTOR_SIZE_W, MOTOR_SIZE_W);
			obj.createSprite(atlas, "banhsau", MOTOR_SIZE_W, MOTOR_SIZE_W);
			motor_banhsau = obj.getBody();
			gameObj.add(obj);

			obj = new GameObject(3, x, y,
					BodyType.DynamicBody, GROUP_BIKE, 2.0f, 0.5f, 0.3f,
					this.world, objLoader, SceneManager.thanxe,
					PIXEL_TO_MET * MOTOR_SIZE_W, MOTOR_SIZE_W);
			obj.createSprite(atlas, "thanxe", MOTOR_SIZE_W, MOTOR_SIZE_W);
			motor_thanxe = obj.getBody();
			gameObj.add(obj);

			obj = new GameObject(4, x, y,
					BodyType.DynamicBody, GROUP_BIKE, 0.2f, 0.2f, 0.5f,
					this.world, objLoader, SceneManager.giamxoctruoc,
					PIXEL_TO_MET * MOTOR_SIZE_W, MOTOR_SIZE_W);
			obj.createSprite(atlas, "giamxoctruoc", MOTOR_SIZE_W, MOTOR_SIZE_W);
			motor_giamxoctruoc = obj.getBody();
			gameObj.add(obj);

			obj = new GameObject(5, x, y,
					BodyType.DynamicBody, GROUP_BIKE, 0.2f, 0.2f, 0.5f,
					this.world, objLoader, SceneManager.giamxocsau,
					PIXEL_TO_MET * MOTOR_SIZE_W, MOTOR_SIZE_W);
			obj.createSprite(atlas, "giamxocsau", MOTOR_SIZE_W, MOTOR_SIZE_W);
			motor_giamxocsau = obj.getBody();
			gameObj.add(obj);

			obj = new GameObject(17, x, y,
					BodyType.DynamicBody, GROUP_BIKE, 0.1f, 0.1f, 0.1f,
					this.world, objLoader, SceneManager.ongxa,
					PIXEL_TO_MET * MOTOR_SIZE_W, MOTOR_SIZE_W);

			// This part gets no sprite, unlike every other part.
			motor_ongxa = obj.getBody();
			gameObj.add(obj);

			// Rider parts use GROUP_HUMAN and bike parts GROUP_BIKE. Left and right parts share
			// loader shapes and sprite names and differ only by ID and the field they are stored
			// in.
			obj = new GameObject(6, x, y, BodyType.DynamicBody,
					GROUP_HUMAN, 0.4f, 0.1f, 0.6f, this.world, objLoader,
					SceneManager.chan, PIXEL_TO_MET * MOTOR_SIZE_W, MOTOR_SIZE_W);
			obj.createSprite(atlas, "chan", MOTOR_SIZE_W, MOTOR_SIZE_W);
			human_chan_trai = obj.getBody();
			gameObj.add(obj);

			obj = new GameObject(8, x, y, BodyType.DynamicBody,
					GROUP_HUMAN, 0.4f, 0.1f, 0.5f, this.world, objLoader,
					SceneManager.dui, PIXEL_TO_MET * MOTOR_SIZE_W, MOTOR_SIZE_W);
			obj.createSprite(atlas, "dui", MOTOR_SIZE_W, MOTOR_SIZE_W);
			human_dui_trai = obj.getBody();
			gameObj.add(obj);

			obj = new GameObject(12, x, y, BodyType.DynamicBody,
					GROUP_HUMAN, 0.4f, 0.2f, 0.5f, this.world, objLoader,
					SceneManager.tay, PIXEL_TO_MET * MOTOR_SIZE_W, MOTOR_SIZE_W);
			obj.createSprite(atlas, "tay", MOTOR_SIZE_W, MOTOR_SIZE_W);
			human_tay_trai = obj.getBody();
			gameObj.add(obj);

			obj = new GameObject(14, x, y,
					BodyType.DynamicBody, GROUP_HUMAN, 0.4f, 0.2f, 0.4f,
					this.world, objLoader, SceneManager.canhtay,
					PIXEL_TO_MET * MOTOR_SIZE_W, MOTOR_SIZE_W);
			obj.createSprite(atlas, "canhtay", MOTOR_SIZE_W, MOTOR_SIZE_W);
			human_canhtay_trai = obj.getBody();
			gameObj.add(obj);

			obj = new GameObject(7, x, y, BodyType.DynamicBody,
					GROUP_HUMAN, 0.4f, 0.1f, 0.6f, this.world, objLoader,
					SceneManager.chan, PIXEL_TO_MET * MOTOR_SIZE_W, MOTOR_SIZE_W);
			obj.createSprite(atlas, "chan", MOTOR_SIZE_W, MOTOR_SIZE_W);
			human_chan_phai = obj.getBody();
			gameObj.add(obj);

			obj = new GameObject(9, x, y, BodyType.DynamicBody,
					GROUP_HUMAN, 0.4f, 0.1f, 0.5f, this.world, objLoader,
					SceneManager.dui, PIXEL_TO_MET * MOTOR_SIZE_W, MOTOR_SIZE_W);
			obj.createSprite(atlas, "dui", MOTOR_SIZE_W, MOTOR_SIZE_W);
			human_dui_phai = obj.getBody();
			gameObj.add(obj);

			obj = new GameObject(10, x, y, BodyType.DynamicBody,
					GROUP_HUMAN, 0.2f, 0.2f, 0.7f, this.world, objLoader,
					SceneManager.dau, PIXEL_TO_MET * MOTOR_SIZE_W, MOTOR_SIZE_W);
			obj.createSprite(atlas, "dau", MOTOR_SIZE_W, MOTOR_SIZE_W);
			human_dau = obj.getBody();
			gameObj.add(obj);

			obj = new GameObject(11, x, y, BodyType.DynamicBody,
					GROUP_HUMAN, 0.2f, 0.2f, 0.5f, this.world, objLoader,
					SceneManager.body, PIXEL_TO_MET * MOTOR_SIZE_W, MOTOR_SIZE_W);
			obj.createSprite(atlas, "body", MOTOR_SIZE_W, MOTOR_SIZE_W);
			human_body = obj.getBody();
			// humanOrigin is taken from this part only.
			humanOrigin = obj.getOrigin();
			gameObj.add(obj);

			obj = new GameObject(13, x, y, BodyType.DynamicBody,
					GROUP_HUMAN, 0.4f, 0.2f, 0.6f, this.world, objLoader,
					SceneManager.tay, PIXEL_TO_MET * MOTOR_SIZE_W, MOTOR_SIZE_W);
			obj.createSprite(atlas, "tay", MOTOR_SIZE_W, MOTOR_SIZE_W);
			human_tay_phai = obj.getBody();
			gameObj.add(obj);

			obj = new GameObject(15, x, y,
					BodyType.DynamicBody, GROUP_HUMAN, 0.4f, 0.1f, 0.5f,
					this.world, objLoader, SceneManager.canhtay,
					PIXEL_TO_MET * MOTOR_SIZE_W, MOTOR_SIZE_W);
			obj.createSprite(atlas, "canhtay", MOTOR_SIZE_W, MOTOR_SIZE_W);
			human_canhtay_phai = obj.getBody();
			gameObj.add(obj);

		} else {
			// A reload, or the first call after dispose, fetches the atlas again and rebinds
			// every sprite.
			boolean rebind = reLoad || atlas == null;
			if (rebind)
				atlas = Assets.inst().get(SceneManager.motor_racer_pack,
						TextureAtlas.class);

			// Each part is moved back by ID, and the switch stores the returned body in its
			// matching field so the joints below attach to it; list order does not matter here.
			for (int i = 0; i < gameObj.size(); i++) {
				if (rebind)
					gameObj.get(i).reloadSprite(atlas);
				switch (gameObj.get(i).getID()) {
				case 1:
					motor_banhtruoc = gameObj.get(i).resetBodyPosition(x, y,
							objLoader, world, MOTOR_SIZE_W);
					break;
				case 2:
					motor_banhsau = gameObj.get(i).resetBodyPosition(x, y,
							objLoader, world, MOTOR_SIZE_W);
					break;
				case 3:
					motor_thanxe = gameObj.get(i).resetBodyPosition(x, y,
							objLoader, world, MOTOR_SIZE_W);
					break;
				case 4:
					motor_giamxoctruoc = gameObj.get(i).resetBodyPosition(x, y,
							objLoader, world, MOTOR_SIZE_W);
					break;
				case 5:
					motor_giamxocsau = gameObj.get(i).resetBodyPosition(x, y,
							objLoader, world, MOTOR_SIZE_W);
					break;
				case 6:
					human_chan_trai = gameObj.get(i).resetBodyPosition(x, y,
							objLoader, world, MOTOR_SIZE_W);
					break;
				case 7:
					human_chan_phai = gameObj.get(i).resetBodyPosition(x, y,
							objLoader, world, MOTOR_SIZE_W);
					break;
				case 8:
					human_dui_trai = gameObj.get(i).resetBodyPosition(x, y,
							objLoader, world, MOTOR_SIZE_W);
					break;
				case 9:
					human_dui_phai = gameObj.get(i).resetBodyPosition(x, y,
							objLoader, world, MOTOR_SIZE_W);
					break;
				case 10:
					human_dau = gameObj.get(i).resetBodyPosition(x, y, objLoader,
							world, MOTOR_SIZE_W);
					break;
				case 11:
					human_body = gameObj.get(i).resetBodyPosition(x, y,
							objLoader, world, MOTOR_SIZE_W);
					humanOrigin = gameObj.get(i).getOrigin();
					break;
				case 12:
					human_tay_trai = gameObj.get(i).resetBodyPosition(x, y,
							objLoader, world, MOTOR_SIZE_W);
					break;
				case 13:
					human_tay_phai = gameObj.get(i).resetBodyPosition(x, y,
							objLoader, world, MOTOR_SIZE_W);
					break;
				case 14:
					human_canhtay_trai = gameObj.get(i).resetBodyPosition(x, y,
							objLoader, world, MOTOR_SIZE_W);
					break;
				case 15:
					human_canhtay_phai = gameObj.get(i).resetBodyPosition(x, y,
							objLoader, world, MOTOR_SIZE_W);
					break;
				case 16:
					motor_xichsau = gameObj.get(i).resetBodyPosition(x, y,
							objLoader, world, MOTOR_SIZE_W);
					break;
				case 17:
					motor_ongxa = gameObj.get(i).resetBodyPosition(x, y,
							objLoader, world, MOTOR_SIZE_W);
					break;

				// A part whose ID has no field is still reset; its body is just not kept.
				default:
					gameObj.get(i).resetBodyPosition(x, y, objLoader, world,
							MOTOR_SIZE_W);
				}// end switch
			}// end for
		}// end if

		// Everything below runs on both paths, so each build or reset creates a full set of
		// joints.
		Vector2 axis;
		WheelJointDef wjd;

		// MOTOR BANH RANG TRUOC
		axis = new Vector2(0.5f, -0.9f);
		// Wheel joint: motor_banhtruoc moves along the slanted axis relative to motor_thanxe on a
		// spring of frontSpring Hz. Its motor runs at speed 0 with torque 0.001, which leaves the
		// wheel almost free to turn.
		wjd = new WheelJointDef();
		wjd.initialize(motor_thanxe, motor_banhtruoc,
				motor_banhtruoc.getWorldCenter(), axis);

		wjd.enableMotor = true;
		wjd.motorSpeed = 0.0f;
		wjd.frequencyHz = frontSpring;
		wjd.maxMotorTorque = 0.001f;
		world.createJoint(wjd);

		// GIAM XOC TRUOC
		PrismaticJointDef jd;
		/**
		 * The prismatic joint is useful for things like pistons and moving
		 * platforms, where you want a body to translate along an axis and have
		 * no rotation. Also called a slider joint. You can use a prismatic
		 * joint to simulate a hydraulic ram
		 */
		jd = new PrismaticJointDef();
		// Same axis as the wheel joint, so this part and the wheel move along one line;
		// translation along it is limited to -0.15..0.
		jd.initialize(motor_thanxe, motor_giamxoctruoc,
				motor_giamxoctruoc.getWorldCenter(), axis);
		jd.lowerTranslation = -0.15f;
		jd.upperTranslation = -0f;

		jd.enableLimit = true;

		jd.maxMotorForce = 0.0f;
		jd.motorSpeed = 0.0f;
		jd.enableMotor = false;

		world.createJoint(jd);

		// MOTOR BANH RANG : BANH TRUOC va GiAM XOC TRUOC

		motor_joint_banhtruoc_def = new RevoluteJointDef();
		// Drive joint of motor_banhtruoc on motor_giamxoctruoc, kept in fields because
		// setBikeBrake, setBikeRun and setBikeFreeRun rebuild it with other torques.
		motor_joint_banhtruoc_def.initialize(motor_giamxoctruoc,
				motor_banhtruoc, motor_banhtruoc.getWorldCenter());

		motor_joint_banhtruoc_def.enableMotor = true;
		motor_joint_banhtruoc_def.motorSpeed = 0.0f;
		motor_joint_banhtruoc_def.maxMotorTorque = 0.001f;

		motor_joint_banhtruoc = world.createJoint(motor_joint_banhtruoc_def);

		// MOTOR BANH RANG SAU
		axis.set(0.0f, -1.0f);
		// Wheel joint of motor_banhsau along a straight-down axis, stiffer at rearSpring Hz and
		// without a motor. Reusing axis leaves the earlier joints unchanged, because initialize
		// converts it into each def's local axis.
		wjd = new WheelJointDef();
		wjd.initialize(motor_thanxe, motor_banhsau,
				motor_banhsau.getWorldCenter(), axis);

		wjd.frequencyHz = rearSpring;
		wjd.enableMotor = false;
		world.createJoint(wjd);

		Vector2 tmpVector2;

		// GIAM XOC SAU
		tmpVector2 = objLoader.getOrigin("khopgiamxocsau.png", MOTOR_SIZE_W
				* PIXEL_TO_MET);
		// Loader origins are scaled, then shifted by (x, y); cpy leaves the vector returned by
		// getOrigin untouched.
		tmpVector2 = tmpVector2.cpy().add(new Vector2(x, y));

		RevoluteJointDef jointDef1 = new RevoluteJointDef();

		jointDef1.initialize(motor_thanxe, motor_giamxocsau, tmpVector2);
		jointDef1.enableLimit = true;
		// Allows ±0.125π, about ±22.5°, of swing; the motor has zero torque, so it adds no drive.
		jointDef1.upperAngle = 0.125f * MathUtils.PI;
		jointDef1.lowerAngle = -0.125f * MathUtils.PI;

		jointDef1.enableMotor = true;
		jointDef1.maxMotorTorque = 0f;
		jointDef1.motorSpeed = 0.0f;

		world.createJoint(jointDef1);

		// Giam Soc : Xich sau
		jointDef1.initialize(motor_thanxe, motor_xichsau, tmpVector2);
		// createJoint reads the def at the moment it is called. Reinitialising the def gives
		// motor_xichsau a second joint with the same pivot and limits.
		world.createJoint(jointDef1);

		// Xich sau - Banh sau
		RevoluteJointDef xichsau = new RevoluteJointDef();
		// Pins motor_banhsau to motor_xichsau at the wheel centre.
		xichsau.initialize(motor_xichsau, motor_banhsau,
				motor_banhsau.getWorldCenter());
		world.createJoint(xichsau);

		// MOTOR BANH BANH SAU : SHAFT
		motor_joint_banhsau_def = new RevoluteJointDef();
		// Drive joint of motor_banhsau, with motor_giamxocsau as bodyA. moveRacer reads bodyA's
		// angle and spin, and setBikeRun reads bodyB's spin. It starts at speed 0 with torque
		// 0.05, the same settings setBikeFreeRun uses.
		motor_joint_banhsau_def.initialize(motor_giamxocsau, motor_banhsau,
				motor_banhsau.getWorldCenter());
		motor_joint_banhsau_def.enableMotor = true;
		motor_joint_banhsau_def.motorSpeed = 0.0f;
		motor_joint_banhsau_def.maxMotorTorque = 0.05f;
		motor_joint_banhsau = world.createJoint(motor_joint_banhsau_def);

		RevoluteJointDef jointDef11;
		jointDef11 = new RevoluteJointDef();

		jointDef11.initialize(motor_thanxe, motor_ongxa,
				motor_ongxa.getWorldCenter());

		// Both limits at 0, plus a motor of torque 150 at speed 0, hold motor_ongxa at a fixed
		// angle to motor_thanxe.
		jointDef11.enableLimit = true;
		jointDef11.upperAngle = 0f * MathUtils.PI;
		jointDef11.lowerAngle = 0 * MathUtils.PI;

		jointDef11.enableMotor = true;
		jointDef11.maxMotorTorque = 150f;
		jointDef11.motorSpeed = 0.0f;

		world.createJoint(jointDef11);

		// Khop co
		tmpVector2 = objLoader.getOrigin("khopco.png", MOTOR_SIZE_W
				* PIXEL_TO_MET);
		tmpVector2 = tmpVector2.cpy().add(new Vector2(x, y));
		khopcoDef = new RevoluteJointDef();

		khopcoDef.initialize(human_body, human_dau, tmpVector2);
		khopcoDef.enableMotor = false;// Tat Motor
		// Locked joint: lower and upper limits take the same RacerPosDef value, so the joint holds
		// one angle until moveRacer or releaseRacer rebuilds it.
		khopcoDef.enableLimit = true;
		khopcoDef.lowerAngle = RacerPosDef.khopco_init;
		khopcoDef.upperAngle = RacerPosDef.khopco_init;
		khopco = world.createJoint(khopcoDef);

		// Khop vai - Canh tay
		tmpVector2 = objLoader.getOrigin("khopvai.png", MOTOR_SIZE_W
				* PIXEL_TO_MET);
		tmpVector2 = tmpVector2.cpy().add(new Vector2(x, y));

		khopvaiphaiDef = new RevoluteJointDef();
		// Both khopvai joints share one anchor, as do the rjointdef3, khopdui and khopgoi pairs
		// below; the loader gives one point per name.
		khopvaiphaiDef.initialize(human_body, human_canhtay_phai, tmpVector2);
		khopvaiphaiDef.enableLimit = true;
		khopvaiphaiDef.lowerAngle = RacerPosDef.khopvai_init;
		khopvaiphaiDef.upperAngle = RacerPosDef.khopvai_init;
		khopvaiphaiDef.enableMotor = false;
		khopvaiphaiDef.maxMotorTorque = 0f;
		khopvaiphai = world.createJoint(khopvaiphaiDef);

		khopvaitraiDef = new RevoluteJointDef();
		khopvaitraiDef.initialize(human_body, human_canhtay_trai, tmpVector2);
		khopvaitraiDef.enableLimit = true;
		khopvaitraiDef.lowerAngle = RacerPosDef.khopvai_init;
		khopvaitraiDef.upperAngle = RacerPosDef.khopvai_init;
		khopvaitrai = world.createJoint(khopvaitraiDef);

		// Khop Canh tay - Tay
		tmpVector2 = objLoader.getOrigin("khopkhuytay.png", MOTOR_SIZE_W
				* PIXEL_TO_MET);
		tmpVector2 = tmpVector2.cpy().add(new Vector2(x, y));

		RevoluteJointDef rjointdef3 = new RevoluteJointDef();
		rjointdef3.initialize(human_canhtay_phai, human_tay_phai, tmpVector2);
		rjointdef3.enableMotor = false;
		rjointdef3.maxMotorTorque = 0f;
		rjointdef3.enableLimit = true;
		// Range -π/3 to π/2, about -60° to 90°. This def is not kept in a field, so neither joint
		// built from it changes on pose rebuilds or on release.
		rjointdef3.lowerAngle = -1.0f * MathUtils.PI / 3;
		rjointdef3.upperAngle = 1.0f * MathUtils.PI / 2;
		world.createJoint(rjointdef3);
		// Khuy tay trai

		rjointdef3.initialize(human_canhtay_trai, human_tay_trai, tmpVector2);
		world.createJoint(rjointdef3);

		// Khop dui
		tmpVector2 = objLoader.getOrigin("khopdui.png", MOTOR_SIZE_W
				* PIXEL_TO_MET);
		tmpVector2 = tmpVector2.cpy().add(new Vector2(x, y));

		khopduiphaiDef = new RevoluteJointDef();
		khopduiphaiDef.initialize(human_body, human_dui_phai, tmpVector2);
		// The right-side defs enable a motor with zero torque, and the left-side defs leave the
		// motor off. With no torque, both act only through their limits.
		khopduiphaiDef.enableMotor = true;
		khopduiphaiDef.enableLimit = true;
		khopduiphaiDef.lowerAngle = RacerPosDef.khopdui_init;
		khopduiphaiDef.upperAngle = RacerPosDef.khopdui_init;
		khopduiphaiDef.maxMotorTorque = 0f;
		khopduiphai = world.createJoint(khopduiphaiDef);

		// Dui trai
		khopduitraiDef = new RevoluteJointDef();
		khopduitraiDef.initialize(human_body, human_dui_trai, tmpVector2);
		khopduitraiDef.enableLimit = true;
		khopduitraiDef.lowerAngle = RacerPosDef.khopdui_init;
		khopduitraiDef.upperAngle = RacerPosDef.khopdui_init;

		khopduitrai = world.createJoint(khopduitraiDef);

		// Khop goi
		tmpVector2 = objLoader.getOrigin("khopgoi.png", MOTOR_SIZE_W
				* PIXEL_TO_MET);
		tmpVector2 = tmpVector2.cpy().add(new Vector2(x, y));

		khopgoiphaiDef = new RevoluteJointDef();
		khopgoiphaiDef.initialize(human_dui_phai, human_chan_phai, tmpVector2);
		khopgoiphaiDef.enableMotor = true;
		khopgoiphaiDef.enableLimit = true;
		khopgoiphaiDef.lowerAngle = RacerPosDef.khopgoi_init;
		khopgoiphaiDef.upperAngle = RacerPosDef.khopgoi_init;
		khopgoiphaiDef.maxMotorTorque = 0f;
		khopgoiphai = world.createJoint(khopgoiphaiDef);

		khopgoitraiDef = new RevoluteJointDef();
		khopgoitraiDef.initialize(human_dui_trai, human_chan_trai, tmpVector2);
		khopgoitraiDef.enableLimit = true;
		khopgoitraiDef.lowerAngle = RacerPosDef.khopgoi_init;
		khopgoitraiDef.upperAngle = RacerPosDef.khopgoi_init;

		khopgoitrai = world.createJoint(khopgoitraiDef);
		// Joints holding the rider's hands and feet on the bike
		joint_tayphai_xe_def = new RevoluteJointDef();
		// The two tay joints get no limits, so those parts turn freely about a shared anchor on
		// motor_thanxe.
		tmpVector2 = objLoader.getOrigin("khoptaylai.png", MOTOR_SIZE_W
				* PIXEL_TO_MET);
		tmpVector2 = tmpVector2.cpy().add(new Vector2(x, y));

		joint_tayphai_xe_def.initialize(motor_thanxe, human_tay_phai,
				tmpVector2);
		joint_tayphai_xe_def.enableMotor = false;
		joint_tayphai_xe = world.createJoint(joint_tayphai_xe_def);

		joint_taytrai_xe_def = new RevoluteJointDef();
		tmpVector2 = objLoader.getOrigin("khoptaylai.png", MOTOR_SIZE_W
				* PIXEL_TO_MET);
		tmpVector2 = tmpVector2.cpy().add(new Vector2(x, y));

		joint_taytrai_xe_def.initialize(motor_thanxe, human_tay_trai,
				tmpVector2);
		joint_taytrai_xe_def.enableMotor = false;
		joint_taytrai_xe = world.createJoint(joint_taytrai_xe_def);

		joint_chanphai_xe_def = new RevoluteJointDef();
		tmpVector2 = objLoader.getOrigin("khopdechan.png", MOTOR_SIZE_W
				* PIXEL_TO_MET);
		tmpVector2 = tmpVector2.cpy().add(new Vector2(x, y));

		joint_chanphai_xe_def.initialize(motor_thanxe, human_chan_phai,
				tmpVector2);
		joint_chanphai_xe_def.enableMotor = false;
		// The chan joints are locked at chan_xe_init, and moveRacer rebuilds them at its pose
		// angles.
		joint_chanphai_xe_def.enableLimit = true;
		joint_chanphai_xe_def.lowerAngle = RacerPosDef.chan_xe_init;
		joint_chanphai_xe_def.upperAngle = RacerPosDef.chan_xe_init;
		joint_chanphai_xe = world.createJoint(joint_chanphai_xe_def);

		joint_chantrai_xe_def = new RevoluteJointDef();
		tmpVector2 = objLoader.getOrigin("khopdechan.png", MOTOR_SIZE_W
				* PIXEL_TO_MET);
		tmpVector2 = tmpVector2.cpy().add(new Vector2(x, y));

		joint_chantrai_xe_def.initialize(motor_thanxe, human_chan_trai,
				tmpVector2);
		joint_chantrai_xe_def.enableLimit = true;
		joint_chantrai_xe_def.lowerAngle = RacerPosDef.chan_xe_init;
		joint_chantrai_xe_def.upperAngle = RacerPosDef.chan_xe_init;
		joint_chantrai_xe = world.createJoint(joint_chantrai_xe_def);

		// Returns the rider body, which is also available through getHumanBody.
		return human_body;
	}

	/**
	 * Stores the new scale and resizes each part sprite; requires a built racer, because gameObj
	 * is null before one exists. Bodies and joints already in the world are not rebuilt here,
	 * while later builds compute anchors with the new scale.
	 */
	public void updateSpriteObjectSize(float pToM, float MotorSize) {
		PIXEL_TO_MET = pToM;
		MOTOR_SIZE_W = MotorSize;
		for (int i = 0; i < gameObj.size(); i++)
			gameObj.get(i).resizeSprite(objLoader, MOTOR_SIZE_W);

	}

	/**
	 * Turns the device's Y acceleration into a tilt ratio, (accY - adjust) / sensitivity. For
	 * example, accY 3 with adjust 1 and sensitivity 4 gives 0.5. Sensitivity must be non-zero.
	 */
	public void updateRacer(float delta, GameSetting mGameSetting) {
		float accelerometerY = Gdx.input.getAccelerometerY() - mGameSetting.getAccelermetorAdj();
		float movePercent = accelerometerY / mGameSetting.getAccelemetorSens();
		moveRacer(movePercent);
	}

	/**
	 * Sets balanceForce and, when the tilt has changed enough, re-poses the rider. moveRate is
	 * |movePercent| capped at 1, and the sign picks the direction.
	 */
	private void moveRacer(float movePercent) {
		float moveRate = Math.abs(movePercent);
		if (moveRate > 1)
			moveRate = 1;

		if (movePercent > 0)
			racerToFront = true;
		else
			racerToFront = false;

		// Balance force
		double bikeAngle = motor_joint_banhsau.getBodyA().getAngle();
		// bodyA of the motor_banhsau drive joint is motor_giamxocsau, so the force direction
		// follows that body's angle and the guard below uses its spin.
		float vRot = motor_joint_banhsau.getBodyA().getAngularVelocity();
		// Full force applies unless that body already spins fast in the direction the tilt pushes:
		// forward tilt needs spin above -5 rad/s, backward tilt below 5. The force has magnitude
		// controlForce * moveRate along (sin a, -cos a). At angle 0 and moveRate 0.5 that is (0,
		// -3).
		if (racerToFront && (vRot > -5) || !racerToFront && (vRot < 5)) {
			balanceForce.x = (float) (controlForce * moveRate * Math
					.sin(bikeAngle));
			balanceForce.y = (float) (-controlForce * moveRate * Math
					.cos(bikeAngle));
		} else {
			// Otherwise the previous force halves on each call, 6 to 3 to 1.5, so it fades instead
			// of cutting off.
			balanceForce.x = balanceForce.x / 2;
			balanceForce.y = balanceForce.y / 2;
		}

		// The force is updated on every call. The joint rebuild below is skipped when the tilt has
		// moved less than 0.1 since the last rebuild.
		if (!racerToFront) {
			// After a backward rebuild lastMove holds -moveRate, hence the sum. lastMove -0.5 with
			// moveRate 0.55 gives 0.05 and returns. After a forward rebuild at 0.3, a backward 0.3
			// gives 0.6 and rebuilds.
			if (Math.abs(lastMove + moveRate) < 0.1f)
				return;
			else {
				// Each locked joint is destroyed and recreated with both limits at its back_limit
				// times moveRate, so the pose bends in proportion to the tilt.
				lastMove = -moveRate;
				world.destroyJoint(khopgoiphai);
				khopgoiphaiDef.lowerAngle = RacerPosDef.khopgoi_back_limit
						* moveRate;
				khopgoiphaiDef.upperAngle = RacerPosDef.khopgoi_back_limit
						* moveRate;
				khopgoiphai = world.createJoint(khopgoiphaiDef);

				world.destroyJoint(khopgoitrai);
				khopgoitraiDef.lowerAngle = RacerPosDef.khopgoi_back_limit
						* moveRate;
				khopgoitraiDef.upperAngle = RacerPosDef.khopgoi_back_limit
						* moveRate;
				khopgoitrai = world.createJoint(khopgoitraiDef);

				world.destroyJoint(khopco);
				khopcoDef.lowerAngle = RacerPosDef.khopco_back_limit * moveRate;
				khopcoDef.upperAngle = RacerPosDef.khopco_back_limit * moveRate;
				khopco = world.createJoint(khopcoDef);

				world.destroyJoint(khopvaiphai);
				khopvaiphaiDef.lowerAngle = RacerPosDef.khopvai_back_limit
						* moveRate;
				khopvaiphaiDef.upperAngle = RacerPosDef.khopvai_back_limit
						* moveRate;
				khopvaiphai = world.createJoint(khopvaiphaiDef);

				world.destroyJoint(khopvaitrai);
				khopvaitraiDef.lowerAngle = RacerPosDef.khopvai_back_limit
						* moveRate;
				khopvaitraiDef.upperAngle = RacerPosDef.khopvai_back_limit
						* moveRate;
				khopvaitrai = world.createJoint(khopvaitraiDef);

				world.destroyJoint(khopduiphai);
				khopduiphaiDef.lowerAngle = RacerPosDef.khopdui_back_limit
						* moveRate;
				khopduiphaiDef.upperAngle = RacerPosDef.khopdui_back_limit
						* moveRate;
				khopduiphai = world.createJoint(khopduiphaiDef);

				world.destroyJoint(khopduitrai);
				khopduitraiDef.lowerAngle = RacerPosDef.khopdui_back_limit
						* moveRate;
				khopduitraiDef.upperAngle = RacerPosDef.khopdui_back_limit
						* moveRate;
				khopduitrai = world.createJoint(khopduitraiDef);

				// The chan-to-motor_thanxe joints follow the same pattern with the chan_xe values.
				world.destroyJoint(joint_chanphai_xe);

				joint_chanphai_xe_def.lowerAngle = RacerPosDef.chan_xe_back_limit
						* moveRate;
				joint_chanphai_xe_def.upperAngle = RacerPosDef.chan_xe_back_limit
						* moveRate;
				joint_chanphai_xe = world.createJoint(joint_chanphai_xe_def);

				world.destroyJoint(joint_chantrai_xe);

				joint_chantrai_xe_def.lowerAngle = RacerPosDef.chan_xe_back_limit
						* moveRate;
				joint_chantrai_xe_def.upperAngle = RacerPosDef.chan_xe_back_limit
						* moveRate;
				joint_chantrai_xe = world.createJoint(joint_chantrai_xe_def);
			}

		} else {
			// Forward tilt compares against the positive lastMove: 0.4 after 0.35 returns, while
			// 0.5 after 0.35 rebuilds.
			if (Math.abs(lastMove - moveRate) < 0.1f)
				return;
			else {
				// Same rebuild as the backward branch, using the front_limit values.
				lastMove = moveRate;
				world.destroyJoint(khopgoiphai);
				khopgoiphaiDef.lowerAngle = RacerPosDef.khopgoi_front_limit
						* moveRate;
				khopgoiphaiDef.upperAngle = RacerPosDef.khopgoi_front_limit
						* moveRate;
				khopgoiphai = world.createJoint(khopgoiphaiDef);

				world.destroyJoint(khopgoitrai);
				khopgoitraiDef.lowerAngle = RacerPosDef.khopgoi_front_limit
						* moveRate;
				khopgoitraiDef.upperAngle = RacerPosDef.khopgoi_front_limit
						* moveRate;
				khopgoitrai = world.createJoint(khopgoitraiDef);

				world.destroyJoint(khopco);
				khopcoDef.lowerAngle = RacerPosDef.khopco_front_limit
						* moveRate;
				khopcoDef.upperAngle = RacerPosDef.khopco_front_limit
						* moveRate;
				khopco = world.createJoint(khopcoDef);

				world.destroyJoint(khopvaiphai);
				khopvaiphaiDef.lowerAngle = RacerPosDef.khopvai_front_limit
						* moveRate;
				khopvaiphaiDef.upperAngle = RacerPosDef.khopvai_front_limit
						* moveRate;
				khopvaiphai = world.createJoint(khopvaiphaiDef);

				world.destroyJoint(khopvaitrai);
				khopvaitraiDef.lowerAngle = RacerPosDef.khopvai_front_limit
						* moveRate;
				khopvaitraiDef.upperAngle = RacerPosDef.khopvai_front_limit
						* moveRate;
				khopvaitrai = world.createJoint(khopvaitraiDef);

				world.destroyJoint(khopduiphai);
				khopduiphaiDef.lowerAngle = RacerPosDef.khopdui_front_limit
						* moveRate;
				khopduiphaiDef.upperAngle = RacerPosDef.khopdui_front_limit
						* moveRate;
				khopduiphai = world.createJoint(khopduiphaiDef);

				world.destroyJoint(khopduitrai);
				khopduitraiDef.lowerAngle = RacerPosDef.khopdui_front_limit
						* moveRate;
				khopduitraiDef.upperAngle = RacerPosDef.khopdui_front_limit
						* moveRate;
				khopduitrai = world.createJoint(khopduitraiDef);

				world.destroyJoint(joint_chanphai_xe);

				joint_chanphai_xe_def.lowerAngle = RacerPosDef.chan_xe_front_limit
						* moveRate;
				joint_chanphai_xe_def.upperAngle = RacerPosDef.chan_xe_front_limit
						* moveRate;
				joint_chanphai_xe = world.createJoint(joint_chanphai_xe_def);

				world.destroyJoint(joint_chantrai_xe);

				joint_chantrai_xe_def.lowerAngle = RacerPosDef.chan_xe_front_limit
						* moveRate;
				joint_chantrai_xe_def.upperAngle = RacerPosDef.chan_xe_front_limit
						* moveRate;
				joint_chantrai_xe = world.createJoint(joint_chantrai_xe_def);

			}
		}
	}

	/**
	 * Sets BIKE_BRAKE and rebuilds drive joints at speed 0. Mode 1 holds motor_banhtruoc with
	 * torque 10 and sets motor_banhsau to 0.05. Mode 2 holds both with 10. Mode 3 holds only
	 * motor_banhsau and leaves the other joint as it was. Any other mode only changes engineState.
	 */
	public void setBikeBrake(int brakeMode) {
		engineState = BIKE_BRAKE;
		// Brake front wheel
		if (brakeMode == 1) {
			// A motor at speed 0 resists turning with up to maxMotorTorque, so torque 10 acts as a
			// brake and 0.05 as light drag.
			world.destroyJoint(motor_joint_banhtruoc);
			motor_joint_banhtruoc_def.enableMotor = true;
			motor_joint_banhtruoc_def.motorSpeed = 0;
			motor_joint_banhtruoc_def.maxMotorTorque = 10.0f;
			motor_joint_banhtruoc = world.createJoint(motor_joint_banhtruoc_def);

			world.destroyJoint(motor_joint_banhsau);
			motor_joint_banhsau_def.enableMotor = true;
			motor_joint_banhsau_def.motorSpeed = 0;
			motor_joint_banhsau_def.maxMotorTorque = 0.05f;
			motor_joint_banhsau = world.createJoint(motor_joint_banhsau_def);
		} else if (brakeMode == 2) {
			world.destroyJoint(motor_joint_banhtruoc);
			motor_joint_banhtruoc_def.enableMotor = true;
			motor_joint_banhtruoc_def.motorSpeed = 0;
			motor_joint_banhtruoc_def.maxMotorTorque = 10.0f;
			motor_joint_banhtruoc = world.createJoint(motor_joint_banhtruoc_def);

			world.destroyJoint(motor_joint_banhsau);
			motor_joint_banhsau_def.enableMotor = true;
			motor_joint_banhsau_def.motorSpeed = 0;
			motor_joint_banhsau_def.maxMotorTorque = 10f;
			motor_joint_banhsau = world.createJoint(motor_joint_banhsau_def);
		}

		else if (brakeMode == 3) {
			world.destroyJoint(motor_joint_banhsau);
			motor_joint_banhsau_def.enableMotor = true;
			motor_joint_banhsau_def.motorSpeed = 0;
			motor_joint_banhsau_def.maxMotorTorque = 10f;
			motor_joint_banhsau = world.createJoint(motor_joint_banhsau_def);
		}

		return;
	}

	/**
	 * Ramps the motor_banhsau drive toward motorSpeedMax by motorSpeedInit * delta per call and
	 * frees motor_banhtruoc. It is called repeatedly while driving, and engineState shows whether
	 * the cap was reached.
	 */
	public void setBikeRun(float delta) {
		float lastMotorSpd = motor_joint_banhsau_def.motorSpeed;
		// Starting from the lower of the commanded and actual spin keeps the ramp from lagging a
		// wheel that already turns faster. Commanded -10 with actual -12 continues from -12; a
		// wheel turning positive keeps the commanded value.
		float realMotorSpd = motor_joint_banhsau_def.bodyB.getAngularVelocity();
		if (realMotorSpd < lastMotorSpd)
			lastMotorSpd = realMotorSpd;

		float setMotorSpd = lastMotorSpd + motorSpeedInit * delta;

		// Commanded -12 at delta 1/60 gives about -12.67, still above the cap, so the state is
		// BIKE_ACCELERATING. Once the result reaches -40, or -45 after setMotorHighSpeed(true), it
		// is clamped and the state becomes BIKE_RUNNING.
		if (setMotorSpd <= motorSpeedMax) {
			setMotorSpd = motorSpeedMax;
			engineState = BIKE_RUNNING;
		} else
			engineState = BIKE_ACCELERATING;

		// The joint is rebuilt because a live joint keeps the values it was created with;
		// motorTorque limits how hard the motor pulls the wheel to the new speed.
		world.destroyJoint(motor_joint_banhsau);
		motor_joint_banhsau_def.enableMotor = true;
		motor_joint_banhsau_def.motorSpeed = setMotorSpd;
		motor_joint_banhsau_def.maxMotorTorque = motorTorque;

		motor_joint_banhsau = world.createJoint(motor_joint_banhsau_def);

		// motor_banhtruoc returns to the near-free torque of 0.001, releasing any brake set by
		// setBikeBrake.
		world.destroyJoint(motor_joint_banhtruoc);
		motor_joint_banhtruoc_def.enableMotor = true;
		motor_joint_banhtruoc_def.motorSpeed = 0f;
		motor_joint_banhtruoc_def.maxMotorTorque = 0.001f;
		motor_joint_banhtruoc = world.createJoint(motor_joint_banhtruoc_def);

	}

	/* Releases the rider from the bike and loosens the ragdoll joints */

	public void releaseRacer() {
		// Zeroed so update stops pushing; a later moveRacer sets it again.
		balanceForce.x = 0;
		balanceForce.y = 0;

		// Handle
		world.destroyJoint(joint_tayphai_xe);
		// These four are the only joints linking rider parts to bike parts, so after this the
		// rider moves separately. They must not be destroyed again before a new build.
		world.destroyJoint(joint_chanphai_xe);
		world.destroyJoint(joint_taytrai_xe);
		world.destroyJoint(joint_chantrai_xe);

		world.destroyJoint(khopgoiphai);
		// Locked joints become ranges from normal_low to normal_up, so the parts can swing within
		// them.
		khopgoiphaiDef.lowerAngle = RacerPosDef.khopgoi_normal_low;
		khopgoiphaiDef.upperAngle = RacerPosDef.khopgoi_normal_up;
		khopgoiphai = world.createJoint(khopgoiphaiDef);

		world.destroyJoint(khopgoitrai);
		khopgoitraiDef.lowerAngle = RacerPosDef.khopgoi_normal_low;
		khopgoitraiDef.upperAngle = RacerPosDef.khopgoi_normal_up;
		khopgoitrai = world.createJoint(khopgoitraiDef);

		world.destroyJoint(khopco);
		khopcoDef.lowerAngle = RacerPosDef.khopco_normal_low;
		khopcoDef.upperAngle = RacerPosDef.khopco_normal_up;
		khopco = world.createJoint(khopcoDef);

		world.destroyJoint(khopvaiphai);
		// The khopvai joints lose their limits and swing freely; the rjointdef3 joints keep their
		// original range.
		khopvaiphaiDef.enableLimit = false;
		khopvaiphai = world.createJoint(khopvaiphaiDef);

		world.destroyJoint(khopvaitrai);
		khopvaitraiDef.enableLimit = false;
		khopvaitrai = world.createJoint(khopvaitraiDef);

		world.destroyJoint(khopduiphai);
		khopduiphaiDef.lowerAngle = RacerPosDef.khopdui_normal_low;
		khopduiphaiDef.upperAngle = RacerPosDef.khopdui_normal_up;
		khopduiphai = world.createJoint(khopduiphaiDef);

		world.destroyJoint(khopduitrai);
		khopduitraiDef.lowerAngle = RacerPosDef.khopdui_normal_low;
		khopduitraiDef.upperAngle = RacerPosDef.khopdui_normal_up;
		khopduitrai = world.createJoint(khopduitraiDef);

		return;

	}

	/**
	 * Coasting: both drive joints run at speed 0 with torque 0.05, a light drag that leaves the
	 * wheels rolling. This also clears a brake set by setBikeBrake.
	 */
	public void setBikeFreeRun() {
		engineState = BIKE_FREE_RUN;
		world.destroyJoint(motor_joint_banhsau);
		motor_joint_banhsau_def.motorSpeed = 0;
		motor_joint_banhsau_def.enableMotor = true;
		motor_joint_banhsau_def.maxMotorTorque = 0.05f;
		motor_joint_banhsau = world.createJoint(motor_joint_banhsau_def);

		world.destroyJoint(motor_joint_banhtruoc);
		motor_joint_banhtruoc_def.enableMotor = true;
		motor_joint_banhtruoc_def.motorSpeed = 0;
		motor_joint_banhtruoc_def.maxMotorTorque = 0.05f;
		motor_joint_banhtruoc = world.createJoint(motor_joint_banhtruoc_def);

		return;

	}

	/**
	 * Returns 0 after createRacerObject until one of the drive methods runs.
	 */
	public short getEngineState() {
		return engineState;
	}

	/**
	 * Disposes the shared atlas; createRacerObject fetches it again and rebinds the sprites
	 * when atlas is null.
	 */
	public void dispose() {

		// Free sprite atlas
		atlas.dispose();
		atlas = null;

	}

	public Body getHumanBody() {
		return human_body;
	}

	public Body getOngxaBody() {
		return motor_ongxa;
	}

	public Vector2 getHumanOrigin() {
		return humanOrigin;
	}

	/**
	 * Returns the live list, not a copy, so changing it changes what resets and resizes iterate
	 * over.
	 */
	public List<GameObject> getObj() {
		return gameObj;
	}

	/**
	 * Only sets the cap; setBikeRun applies it on its next call, clamping a speed already beyond
	 * -40 back to the cap.
	 */
	public void setMotorHighSpeed(boolean highSpeed) {
		motorSpeedMax = highSpeed ? -45f : -40f;
	}

}// end Class
