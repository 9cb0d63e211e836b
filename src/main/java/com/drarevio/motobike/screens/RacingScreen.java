/*
 * Runs one level of a motorbike racing game on libGDX. It loads a Tiled map, turns its named
 * layers into Box2D ground, a start point and a finish line, and drives the racer through the
 * PhysicsWorld singleton. Each frame, update reads flags set by keys and touches, handles the
 * pause, crash and finish states, steps physics in bounded substeps, and moves the smoke effect
 * and a smoothed camera; draw then paints the background, map layers, body sprites, HUD and any
 * active overlay. One Stage is reused for the how-to-play guide and the pause menu, and
 * completedBox shows results, with the input processor moved among them. The static humanDead,
 * gameOver, levelComplete and collideBody are set from outside through setDeadByColide.
 */
package com.drarevio.motobike.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.objects.PolygonMapObject;
import com.badlogic.gdx.maps.tiled.AtlasTmxMapLoader;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.drarevio.motobike.GameObject;
import com.drarevio.motobike.IActivityRequestHandler;
import com.drarevio.motobike.LanguagesManager;
import com.drarevio.motobike.SceneManager;
import com.drarevio.motobike.Score;
import com.drarevio.motobike.simulation.PhysicsWorld;
import com.drarevio.resource.Assets;
import com.drarevio.resource.GameSetting;
import com.drarevio.resource.UtfFont;

import java.util.List;

public class RacingScreen extends ShowScreen implements InputProcessor {
	private Stage stage;
	private boolean isBrake=false;
	private boolean isRun = false;
	private boolean isPause = false;
	private Skin skin;
	private LanguagesManager lang;
	private Sound engineSound;
	private Sound clickSound;
	private Sound fallSound;
	private Sound finishSound;
	private GameSetting mSetting;
	private BitmapFont font, scoreFont;
	
	private float screen_w,screen_h;
	private float drawScaleW,drawScaleH;
	/**
	 * Recomputed in initScreenSize as 8 / screen width, so the visible width always spans 8
	 * metres; an 800 px wide screen gives 0.01.
	 */
	private float PIXEL_TO_MET = 0.01f;

	private Vector2 cameraPos;
	private SpriteBatch batch;
	private Vector2 bikeInitPos;
	private List<GameObject> gameObj =null;
	/**
	 * Equals 180/π; turns Box2D body angles in radians into sprite and emitter degrees.
	 */
	private float raToDeg	= 57.29578f;
	private boolean isDone = false;

	private float MOTOR_SIZE_W;
	private Texture bkgTexture;
	private String raceTimerStr;
	private float engineVol = 1f;
	private float appSoundVol = 1f;
	private long soundID = 0;
	private boolean enginePlayed = false;
	private boolean reqChangeSound;
	private float enginePitch = 0.5f;
	private Integer mapHeightUnit;
	/**
	 * Static, so the crash state is shared by all instances; initGameStats clears it on each new
	 * attempt.
	 */
	private static boolean gameOver = false;
	private Table howToPlay;
	private Texture howToTexture;
	private Table pauseTable;
	private static boolean levelComplete = false;
	private float totaltime;
	public static boolean humanDead = false;
	private boolean hideHowTo=false;
	private boolean keyMenuPressed = false;
	private boolean keyBackPressed = false;
	private int deadedTotal = 0;

	/**
	 * Map layer indices: back_layer is drawn behind the body sprites, front_layer over them, and
	 * centerLayer first with half-speed horizontal parallax.
	 */
	private int[] back_layer = new int[]{0,1,2,3};
	private int[] front_layer = new int[]{4,5};
	/**
	 * Layer count minus 3. draw renders centerLayer only when this exceeds its last index (7), so
	 * a map needs more than 10 layers for the parallax pass.
	 */
	private int mapLayers =0;
	private int[] centerLayer=new int[]{6,7};
	private PhysicsWorld physicsWorld;
	OrthogonalTiledMapRenderer renderer;
	private float mapDrawW;
	private float mapZoomW;
	private Body humanbody;
	private Body ongxaBody;
	private float camSpeedX;
	private float camSpeedY;
	private float lastChangeSound;
	private boolean slowEffect;
	private boolean isStarted;
	/**
	 * Body stored by setDeadByColide; update reads its velocity on the crash frames.
	 */
	private static Body collideBody;
	/**
	 * Finish line x in metres; the race completes once the racer's world center reaches it.
	 */
	private float finishpoint;
	private int mapSizeW;
	private ParticleEffect _effect;
	/**
	 * Per emitter, the effect file's original X-scale high, X-scale low, velocity high and
	 * velocity low, kept so later rescaling starts from the base values and does not compound.
	 */
	private float[][] smokeEmitterScales;
	private float totalMovedX;
	private float totalMovedY;
	private float startWait;
	private Stage completedBox;
	private boolean newHightScore = false;
	private String currentSceneNo = "Stage";
	/**
	 * Race time in seconds; initGameStats starts it at 0.05 s per death this level.
	 */
	private float raceTimer;
	private int nextScreen;
	private float enginePlayTime;
	private float scale;

	private float iconH, scoreH, stageH;

	boolean needShowInterstitial=false;
	@Override
	public boolean keyDown (int keycode) {
		if(keycode == Keys.MENU) 
			keyMenuPressed  = true;
		else if(keycode == Keys.BACK || keycode == Keys.ESCAPE)
			keyBackPressed  = true;
		return false;
	}
	@Override
	public boolean keyUp (int keycode) {
		return false;
	}
	@Override
	public boolean keyTyped (char character) {
		return false;
	}
	@Override
	public boolean touchDown (int screenX, int screenY, int pointer, int button) {
		return false;
	}
	@Override
	public boolean touchUp (int screenX, int screenY, int pointer, int button) {
		return false;
	}
	@Override
	public boolean touchDragged (int screenX, int screenY, int pointer) {
		return false;
	}
	@Override
	public boolean mouseMoved (int screenX, int screenY) {
		return false;
	}
	@Override
	public boolean scrolled (float amountX, float amountY) {
		return false;
	}

	@Override
	public void setGamePaused(boolean set, boolean pauseByOS) {
		if(set){
			stopEngineSound();
		}

		if(!levelComplete)
		{
			isPause = set;
			if(isPause)
			{
				if(!pauseByOS)
					showAds(true);
				showPauseMenu();
				Gdx.input.setInputProcessor(stage);
			}
			else
			{
				if(isStarted && !gameOver && !levelComplete)
					showAds(false);
				if (!hideHowTo) showGuideScreen();
				Gdx.input.setInputProcessor(this);
			}
		}
	}

	private void showAds(boolean show) {
		if (adHandler != null) adHandler.showAds(show);
	}

	@Override
	public SpriteBatch getSpriteBatch() {
		return batch;
	}

	@Override
	public int nextScreen() {
		return nextScreen;
	}

	@Override 
	public void setGameResume () {		
		if (isPause) showAds(true);
		if (!isStarted || gameOver || levelComplete) setGamePaused(false, false);
	}

	@Override
	public void setDone() {

	}

	private IActivityRequestHandler adHandler;
	/**
	 * Order matters: initScreenSize scales the fonts before the menus are built, createPhysics
	 * must come before loadScene because CreateStaticBody adds bodies to physicsWorld, and
	 * loadScene sets bikeInitPos before the racer is created. initPauseMenu shows the pause menu,
	 * but initGuideMenu then replaces it, so the guide is what shows first.
	 */
	public RacingScreen(IActivityRequestHandler handler){
		super();
		adHandler = handler;
		showAds(true);
		stage = new Stage();
		setViewport(stage, 800, 480, true);
		Assets.inst().load(SceneManager.inGameSkin, Skin.class);
		Assets.inst().load(SceneManager.motor_racer_pack, TextureAtlas.class);
		Assets.inst().finishLoading();
		skin = Assets.inst().get(SceneManager.inGameSkin);
		// Linear filtering keeps the scaled font glyphs smooth; the pause fill uses nearest
		// filtering.
		skin.getFont("default-font").getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		skin.getFont("normal-font").getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		skin.getAtlas().findRegion("default-pause-fill").getTexture().setFilter(TextureFilter.Nearest, TextureFilter.Nearest);

		deadedTotal = 0;

		Gdx.input.setInputProcessor(this);
		Gdx.input.setCatchBackKey(true);

		lang = LanguagesManager.getInstance();
		engineSound = Gdx.audio.newSound(Gdx.files.internal("data/audio/race/enginerun.ogg"));
		clickSound = Gdx.audio.newSound(Gdx.files.internal("data/audio/ui/click.ogg"));
		fallSound = Gdx.audio.newSound(Gdx.files.internal("data/audio/ui/fall.ogg"));
		finishSound = Gdx.audio.newSound(Gdx.files.internal("data/audio/ui/finish.ogg"));
		mSetting = GameSetting.getInstance();
		appSoundVol = mSetting.getSoundVol();

		font = UtfFont.getInstance().getFont();
		scoreFont = UtfFont.getInstance().getScoreFont();

		screen_w = Gdx.graphics.getWidth();
		screen_h = Gdx.graphics.getHeight();
		
		initScreenSize();
		initPauseMenu();
		initGuideMenu();
		
		cameraPos = new Vector2(0, 0);
		batch = new SpriteBatch();

		bikeInitPos = new Vector2(0,3.0f);

		initGameStats();
		createPhysics();
		loadScene();
		
		// The racer starts at bikeInitPos, which loadScene may have moved to the map's bikeinit
		// object.
		humanbody = physicsWorld.createRacerObject(true, bikeInitPos.x, bikeInitPos.y);
		ongxaBody = physicsWorld.getOngxaBody();
		gameObj = physicsWorld.getObj();

		_effect = new ParticleEffect();
		_effect.load(Gdx.files.internal("data/smokeEffect"), Gdx.files.internal("data"));
		// remember the original emitter values so they can be rescaled later
		smokeEmitterScales = new float[_effect.getEmitters().size][4];
		// Row i matches emitter i, the order updateSmokeEffect and updateOnsizeChanged read them
		// back in.
		for (int i = 0; i < _effect.getEmitters().size; i++) {
			smokeEmitterScales[i][0] = _effect.getEmitters().get(i).getXScale().getHighMax();
			smokeEmitterScales[i][1] = _effect.getEmitters().get(i).getXScale().getLowMax();
			smokeEmitterScales[i][2] = _effect.getEmitters().get(i).getVelocity().getHighMax();
			smokeEmitterScales[i][3] = _effect.getEmitters().get(i).getVelocity().getLowMax();
		}
	}
	/**
	 * Each button listener arms on press and plays the click. A drag of 10 or more units from the
	 * press point re-reads the button's pressed state, so sliding off disarms it. The action runs
	 * on release only while still armed.
	 */
	private void initPauseMenu() {

		TextButton play = new TextButton(lang.getString("CONTINUE"),skin);
		play.addListener(new InputListener(){
			boolean down = false;
			float downx=0;
			float downy=0;
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer,int button) {
				downx=x;
				downy=y;
				down = true;
				clickSound.play(appSoundVol);
				return true;
			}
			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				if(Math.abs(downx-x) >= 10 || Math.abs(downy-y) >= 10){
					down = play.isPressed();
				}
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				if(down){
					setGamePaused(false, false);
					down=false;
				}
			}
		});
		TextButton reset = new TextButton(lang.getString("RESTART"),skin);
		reset.addListener(new InputListener(){
			boolean down = false;
			float downx=0;
			float downy=0;
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer,int button) {
				downx=x;
				downy=y;
				down = true;
				clickSound.play(appSoundVol);
				return true;
			}
			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				if(Math.abs(downx-x) >= 10 || Math.abs(downy-y) >= 10){
					down = reset.isPressed();
				}
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				if(down){
					// While the racer is dead, Restart only unpauses; the crash handling in update
					// then resets the scene itself once its wait is over.
					if (humanDead)
						setGamePaused(false, false);
					else
						resetScene();
					down=false;
					showInterstitial(false);
				}
			}
		});
		TextButton exit = new TextButton(lang.getString("BACK TO MENU"),skin);
		exit.addListener(new InputListener(){
			boolean down = false;
			float downx=0;
			float downy=0;
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer,int button) {
				downx=x;
				downy=y;
				down = true;
				clickSound.play(appSoundVol);
				return true;
			}
			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				if(Math.abs(downx-x) >= 10 || Math.abs(downy-y) >= 10){
					down = exit.isPressed();
				}
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				if(down){
					// The owner of this screen sees isDone and switches to nextScreen.
					isDone = true;
					nextScreen = ScreenDef.MenuScreen;
					down=false;
					showInterstitial(true);										
				}
			}
		});

		Table mTable = new Table();
		mTable.setFillParent(false);
		mTable.add(play).size(340, 60);
		mTable.row();
		mTable.add(reset).size(340, 60);
		mTable.row();
		mTable.add(exit).size(340, 60);
		mTable.row();
		mTable.setBackground(skin.getDrawable("default-menu-bkg"));

		pauseTable = new Table();
		pauseTable.setFillParent(true);
		pauseTable.add(mTable);

		showPauseMenu();
	}
	/**
	 * stage.clear also removes the root's earlier listeners, so adding the key listener again here
	 * does not stack copies. While the stage has input, Back/Escape and Menu/Enter set the same
	 * flags as keyDown, and returning true consumes the key.
	 */
	private void showPauseMenu(){
		setViewport(stage, 800, 480, true);
		stage.clear();
		stage.addActor(pauseTable);
		stage.addListener(new InputListener(){
			@Override
			public boolean keyDown (InputEvent event, int keycode) {
				if(keycode == Keys.BACK || keycode == Keys.ESCAPE){
					keyBackPressed=true;
				}
				if(keycode == Keys.MENU || keycode == Keys.ENTER){
					keyMenuPressed=true;
				}
				return true;
			}
		});
	}
	
	/**
	 * The guide lines up with the touch zones in updateBikeControl: a left column of three
	 * 160-unit buttons for the top, middle and bottom thirds, and a right "run" column. The widths
	 * 160 + 480 + 160 fill the 800-wide viewport. The buttons have no listeners and serve only as
	 * labels.
	 */
	private void initGuideMenu() {

		howToTexture = new Texture("data/howto.png");
		howToTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		
		TextButton frontBrake = new TextButton(lang.getString("FRONT"),skin,"guide");
		TextButton rearBrake = new TextButton(lang.getString("REAR"),skin,"guide");
		TextButton allBrake = new TextButton(lang.getString("BRAKE"),skin,"guide");
		TextButton gas = new TextButton(lang.getString("HOLD")+"\n"+lang.getString("TO")+"\n"+lang.getString("RUN"),skin,"guide");
		
		Table brakeTable = new Table();
		brakeTable.add(frontBrake).width(160).height(160).align(Align.left);
		brakeTable.row();
		brakeTable.add(allBrake).width(160).height(160).align(Align.left);
		brakeTable.row();
		brakeTable.add(rearBrake).width(160).height(160).align(Align.left);
		
		Table gasTable = new Table();
		// With an ad handler, a 160-high spacer sits above a 320-high run button; without one, the
		// run button is the full 480.
		if (adHandler != null) {
			gasTable.add().height(160);
			gasTable.row();
			gasTable.add(gas).width(160).height(320).right();			
		}
		else gasTable.add(gas).width(160).height(480).right();			

		howToPlay = new Table();
		howToPlay.setFillParent(true);
		howToPlay.add(brakeTable);
		howToPlay.add().width(480);
		howToPlay.add(gasTable).bottom().right();
		showGuideScreen();
	}
	private void showGuideScreen(){
		// Aspect ratio is not kept, so the guide stretches to the same screen fractions that the
		// touch zones use.
		setViewport(stage, 800, 480, false);
		stage.clear();
		stage.addActor(howToPlay);
	}
	
	/**
	 * Example at 1280×720: PIXEL_TO_MET = 0.00625, MOTOR_SIZE_W = 288 px, drawScaleW = 1.6,
	 * drawScaleH = 1.5, mapZoomW = 2.08, scale = 160 px per metre.
	 */
	private void initScreenSize() {
		
		PIXEL_TO_MET = 8.0f/screen_w; 
		MOTOR_SIZE_W = 1.8f/PIXEL_TO_MET;
		drawScaleW =screen_w/800f;
		drawScaleH =screen_h/480f;
		mapZoomW = drawScaleW*1.3f;
		scale = 1/PIXEL_TO_MET;

		UtfFont.getInstance().setFontScale(drawScaleW,drawScaleH);
		
		// HUD offsets are measured with the fonts already rescaled above, so they follow the
		// screen size.
		iconH = new GlyphLayout(font, "10").height;
		scoreH = new GlyphLayout(scoreFont, "10").height + 5*drawScaleH*0.75f;
		stageH = new GlyphLayout(font, currentSceneNo).height;
	}
	private void loadScene() {
		currentSceneNo = lang.getString("Stage ")+String.valueOf(SceneManager.getScreenID());
		
		Assets.inst().load(SceneManager.backgroundImage, Texture.class);
		Assets.inst().finishLoading();
		bkgTexture = Assets.inst().get(SceneManager.backgroundImage, Texture.class);
		bkgTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);

		TiledMap tiledMap = new AtlasTmxMapLoader().load(SceneManager.tiledMap);
		MapProperties prop = tiledMap.getProperties();
		// The map's width and height are in tiles, so each is multiplied by the tile size to get
		// pixels.
		int mapWidth = prop.get("width",Integer.class);
		int tilePixelWidth = prop.get("tilewidth",Integer.class);
		int tilePixelHeight = prop.get("tileheight",Integer.class);
		mapHeightUnit = prop.get("height",Integer.class)*tilePixelHeight;
		int mapPixelWidth = mapWidth * tilePixelWidth;
		
		renderer = new OrthogonalTiledMapRenderer(tiledMap,1f);
		MapLayer group;
		mapLayers=tiledMap.getLayers().getCount()-3;
		
		mapSizeW=mapPixelWidth;
		// Map width in screen pixels after zoom; updateCamera uses it as the right-hand limit.
		mapDrawW = mapZoomW*mapSizeW;
		// This is only a default, 200 map pixels before this map's right edge. The
		// "finishpoint" layer below overwrites it whenever the map has one.
		finishpoint = (mapSizeW-200)*mapZoomW*PIXEL_TO_MET;

		// Map pixels become metres through mapZoomW*PIXEL_TO_MET, which is 1.3*8/800 = 0.013 at
		// any screen width, so physics positions do not depend on resolution; map x 1000 is 13 m.
		// Every object in these three layers is cast to PolygonMapObject, and any other kind
		// throws. In bikeinit and finishpoint the last object wins.
		for(int i=0;i<tiledMap.getLayers().getCount();i++){
			group = tiledMap.getLayers().get(i);
			resizeMap(group,2);
			if("groundbody".equals(group.getName())){
				for(int j=0;j<group.getObjects().getCount();j++){
					PolygonMapObject object = (PolygonMapObject)group.getObjects().get(j);
					CreateStaticBody(object);
				}
			}
			if("bikeinit".equals(group.getName())){
				for(int j=0;j<group.getObjects().getCount();j++){
					PolygonMapObject object = (PolygonMapObject)group.getObjects().get(j);
					float p2m = mapZoomW*PIXEL_TO_MET;
					bikeInitPos.x = object.getPolygon().getX()*p2m;
					bikeInitPos.y = object.getPolygon().getY()*p2m;
				}
			}
			if("finishpoint".equals(group.getName())){
				for(int j=0;j<group.getObjects().getCount();j++){
					PolygonMapObject object = (PolygonMapObject)group.getObjects().get(j);
					finishpoint = object.getPolygon().getX()*mapZoomW*PIXEL_TO_MET;
				}
			}
			
		}

	}
	private String resizeMap(MapLayer group, int n) {
		return "";
	}
	/**
	 * A polygon's vertices are x,y pairs relative to its position, so n floats give n/2 points.
	 * The position and points are scaled by the same map-to-metre factor before the static body is
	 * created in GROUP_SCENE.
	 */
	private void CreateStaticBody( PolygonMapObject object) {
		float p2m = mapZoomW*PIXEL_TO_MET;
		float posx = object.getPolygon().getX()*p2m;
		float posy = object.getPolygon().getY()*p2m;


		float[] vertices = object.getPolygon().getVertices();

		Vector2[] apoints = new Vector2[vertices.length/2];

		for(int i=0;i<apoints.length;i++){
			float x = vertices[i*2]*p2m;
			float y = vertices[i*2+1]*p2m;
			apoints[i] = new Vector2(x, y);
		} 

		physicsWorld.createSceneBody(posx, posy, BodyDef.BodyType.StaticBody, PhysicsWorld.GROUP_SCENE, 0.0f, 1.0f, 0.4f, apoints);
	}

	/**
	 * Resets the per-attempt state, but deadedTotal is kept, so deaths carry a time penalty: after
	 * 3 deaths the timer starts at 0.15 s. setComplete(false) disposes any results panel.
	 * isStarted is cleared before setGamePaused, so that call does not hide the ads; it routes
	 * input back to this screen.
	 */
	private void initGameStats() {
		camSpeedX = 0;
		totaltime = 0;
		totalMovedX = 0;
		totalMovedY = 0;
		camSpeedY=0;
		humanDead = false;
		gameOver = false;
		setComplete(false);
		newHightScore = false;
		startWait = 0;
		isDone = false;
		isStarted=false;
		setGamePaused(false,false);
		raceTimer = deadedTotal*0.05f;
		slowEffect = false;
	}
	private void createPhysics() {
		physicsWorld = PhysicsWorld.getInstance();
    	// Gravity is −8 m/s² on the y axis; high motor speed is chosen for odd terrain numbers.
    	physicsWorld.getWorld().setGravity(new Vector2(0, -8f));
    	physicsWorld.initScreenSize(PIXEL_TO_MET,MOTOR_SIZE_W);
    	physicsWorld.setMotorHighSpeed(SceneManager.getTerrainNo()%2 == 1);
	}
	/**
	 * Rebuilds the racer at the level start and restarts the smoke; the map, the ground bodies and
	 * the death count stay.
	 */
	private void resetScene() {
		initGameStats();
		humanbody = physicsWorld.createRacerObject(false,bikeInitPos.x, bikeInitPos.y);
		ongxaBody = physicsWorld.getOngxaBody();
		_effect.reset();
	}

	private void sceneComplete() {
		stopEngineSound();
		nextScene();
	}

	/**
	 * The old background path is unloaded before SceneManager advances, and loadScene runs after
	 * the advance so it reads the new scene's map and background. Resetting deadedTotal first
	 * means the new level's timer starts at zero.
	 */
	private void nextScene()
	{
		deadedTotal = 0;
		if(renderer != null) {
			renderer.getMap().dispose();
			renderer.dispose();
			renderer = null;
		}

		Assets.inst().unload(SceneManager.backgroundImage);
		physicsWorld.resetScene();
		SceneManager.loadNextScene();

		if (bkgTexture !=null){
			bkgTexture.dispose();
			bkgTexture = null;
		}

		loadScene();
		resetScene();
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void update(float delta) {

		// Menu toggles pause; Back leaves for the menu when already paused, and otherwise pauses.
		if (keyMenuPressed){
			setGamePaused(!isPause,false);
			keyMenuPressed = false;
		}
		if (keyBackPressed){
			if (isPause) {
				isDone = true;
				nextScreen = ScreenDef.MenuScreen;
				showInterstitial(true);
			}
			else setGamePaused(true, false);
			keyBackPressed = false;
		}
		int w = Gdx.graphics.getWidth();
		int h = Gdx.graphics.getHeight();
		// Resolution changes are caught by polling here, since resize is empty.
		if((int)screen_w != w || (int)screen_h != h){
			updateOnsizeChanged(w,h);
		}
		
		if(isPause){
			if (enginePlayed) stopEngineSound();
		}
		else{

			if (isStarted && !enginePlayed && !humanDead && !levelComplete)
				soundID = playEngineSound();

			// enginePlayTime grows with pitch×delta; above 5, the sound is marked not played and
			// restarts next frame. At pitch 0.5 that is every 10 s.
			if (enginePlayed){
				enginePlayTime+=enginePitch*delta;
				if (enginePlayTime > 5f) enginePlayed = false;
			}
			
			if(humanDead){
				startWait +=delta;
				if (enginePlayed)
					stopEngineSound();
				
				// Runs once per crash: it frees the racer, plays the fall sound, turns on slow
				// motion if the colliding body moves faster than 4 m/s, multiplies that body's
				// velocity by 10 and counts a death unless the level is complete.
				if (!gameOver) {
					physicsWorld.releaseRacer();
					physicsWorld.setBikeFreeRun();

					fallSound.play(appSoundVol);
					Vector2 vtmp = collideBody.getLinearVelocity();
					if (Math.hypot(vtmp.x, vtmp.y) > 4)
						slowEffect = true;

					collideBody.setLinearVelocity(vtmp.scl(10));
					gameOver = true;
					if (!levelComplete)
						deadedTotal += 1;
					startWait = 0f;
					needShowInterstitial=true;
					showAds(true);
				}
				else if (!levelComplete) {
					// After the crash, the attempt resets once the colliding body is nearly still
					// past 5 s, or past 7 s, or when the racer falls below y = 0 after 2 s. The
					// interstitial is requested once at 3 s.
					Vector2 vtmp = collideBody.getLinearVelocity();
					if ( ((Math.abs(vtmp.x)+Math.abs(vtmp.y)) < 0.001 && startWait > 5)
						 || startWait > 7 || ( humanbody.getWorldCenter().y < 0 && startWait>2))
						 resetScene();
					else if (startWait>=3 && needShowInterstitial) {
						needShowInterstitial=false;
						showInterstitial(false);
					}
				}
			}
			else {

				// The high score is checked before setComplete, because the last-stage branch of
				// setComplete stores this time. Falling below y = −5 m without a crash counts as a
				// death and resets at once.
				if (humanbody.getWorldCenter().x >= finishpoint) {
					if (!levelComplete) {
						showAds(true);
						if (mSetting.isNewHighScore(SceneManager.getCurrentScene(), raceTimer))
							newHightScore = true;
						setComplete(true);
						startWait=0f;
						finishSound.play(appSoundVol);
					}

				} else if ((humanbody.getWorldCenter().y < -5) && !levelComplete) {
					deadedTotal += 1;
					resetScene();
				}
			}
			
			// Slow motion stays on until initGameStats clears it at the next reset.
			if(slowEffect)
				delta = delta / 3.0f;

			// at least 5 ms per frame
			if(delta <= PhysicsWorld.MINIMUM_TIMESTEP)
				delta = PhysicsWorld.MINIMUM_TIMESTEP;
			// Sums the time actually simulated; smoke and camera advance by this, so slow motion
			// slows them as well.
			float timeElapse =0f;
			// at most 4 physics steps of up to 1/60 s each
			for (int stepsPerformed = 0;delta > 0.0f && stepsPerformed < PhysicsWorld.MAXIMUM_NUMBER_OF_STEPS; stepsPerformed++) {
				float dt = Math.min(delta, PhysicsWorld.FIXED_TIMESTEP);
				delta = delta - dt;
				if(delta < PhysicsWorld.MINIMUM_TIMESTEP){
					dt += delta;
					delta = 0.0f;
				}
				if (!humanDead) {
					physicsWorld.updateRacer(dt, mSetting);
					updateBikeControl(dt);
				}
				physicsWorld.update(dt);
				// The timer runs only after the start and before the finish, and it keeps running
				// during the wait after a crash.
				if (!levelComplete && isStarted) {
					raceTimer += dt;
				}
				timeElapse+=dt;
			}
			updateSmokeEffect(timeElapse);
			updateCamera(timeElapse);
		}
	}
	private void updateSmokeEffect(float delta) {
        // World center in metres converted to pixels, the space the batch draws in.
        Vector2 smokePos =  ongxaBody.getWorldCenter().scl(1f / PIXEL_TO_MET);
        _effect.setPosition(smokePos.x, smokePos.y);
        
        // After a crash the pitch winds down by elapsed time; at the 0.2 floor the emitters may
        // finish their particles.
        if(gameOver) {
	        enginePitch  -= delta;
	        if(enginePitch <= 0.2f) {
	        	enginePitch = 0.2f;
	        	_effect.allowCompletion();
	        }
        }
        
        double smokeAngle = ongxaBody.getAngle();
		double runAngle = 0;

        Vector2 v = ongxaBody.getLinearVelocity();
        
        double vvalue = Math.hypot(v.x, v.y) ;
        
        // runAngle is the direction of travel: acos gives 0–π, and the sign comes from v.y. vbike
        // is the speed along the bike's axis in px/s, so a bike at angle 0 moving at (3,0) m/s
        // gives 300 px/s at 800 px wide.
        if(vvalue != 0){
			if(v.y > 0.0f)
				runAngle = Math.acos(v.x / vvalue);
			else
			{
				runAngle = -Math.acos(v.x / vvalue);	
			}
        }
		float vbike = (float)(Math.cos(smokeAngle - runAngle)*vvalue/PIXEL_TO_MET) ;

		for (int i = 0; i < _effect.getEmitters().size; i++) {
			// Sizes scale with pitch relative to its 0.7 maximum, so at full pitch they match the
			// stored base values times drawScaleW. vbike is subtracted from velocity so the smoke
			// trails behind in the world; at pitch 0.7 transparency spans 0.233–0.35.
			float scaling = enginePitch * drawScaleW * smokeEmitterScales[i][0];
			_effect.getEmitters().get(i).getXScale().setHigh(scaling / 0.7f);

			scaling = enginePitch * drawScaleW * smokeEmitterScales[i][1];
			_effect.getEmitters().get(i).getXScale().setLow(scaling / 0.7f);

			scaling = enginePitch * drawScaleW * smokeEmitterScales[i][2];
			_effect.getEmitters().get(i).getVelocity().setHigh(scaling/0.7f - vbike);

			scaling = enginePitch * drawScaleW * smokeEmitterScales[i][3];
			_effect.getEmitters().get(i).getVelocity().setLow( scaling/0.7f  - vbike);

			_effect.getEmitters().get(i).getTransparency().setLow(enginePitch / 3f);
			_effect.getEmitters().get(i).getTransparency().setHigh(enginePitch / 2f);
		}
        
        float rotDeg = raToDeg*ongxaBody.getAngle();
   	 	for(int i=0;i<_effect.getEmitters().size;i++)
        {
   	 		// Particles leave at 180° from the bike's heading, within ±20°, so they go out
   	 		// backwards along the bike.
   	 		_effect.getEmitters().get(i).getAngle().setLow(180 + rotDeg-20f, 180 + rotDeg+20f);
   	 		_effect.getEmitters().get(i).getAngle().setHigh(180 + rotDeg-20f, 180 + rotDeg+20f);
   	 	}

		_effect.update(delta);
	}
	private void stopEngineSound() {
		engineSound.stop();
		enginePlayed = false;
		soundID = 0;
	}

	/**
	 * Stopping first keeps a single engine instance playing; the returned id is what
	 * changeEngineSound adjusts.
	 */
	private long playEngineSound() {
		engineSound.stop();
		enginePlayed = true;
		enginePlayTime = 0f;
		return engineSound.play(appSoundVol*engineVol,enginePitch,0.0f);
	}

	private float convertDpToPixel(float dp){
	    float density = Gdx.graphics.getDensity();
	    return dp * density;
	}
	
	/**
	 * Rebuilds every scale from the new size and resets the emitter sizes to base×drawScaleW; the
	 * next updateSmokeEffect applies the pitch factor again. The paused menu keeps its aspect
	 * ratio, the guide stretches, and an open results panel keeps its aspect ratio.
	 */
	private void updateOnsizeChanged(int w, int h) {
		
		screen_w = w;
		screen_h = h;
		
		initScreenSize();
		mapDrawW = mapZoomW*mapSizeW;
		physicsWorld.updateSpriteObjectSize(PIXEL_TO_MET,MOTOR_SIZE_W);

		for (int i = 0; i < _effect.getEmitters().size; i++) {
			float scaling = drawScaleW * smokeEmitterScales[i][0];
			_effect.getEmitters().get(i).getXScale().setHigh(scaling);

			scaling = drawScaleW * smokeEmitterScales[i][1];
			_effect.getEmitters().get(i).getXScale().setLow(scaling);

			scaling = drawScaleW * smokeEmitterScales[i][2];
			_effect.getEmitters().get(i).getVelocity().setHigh(scaling);

			scaling = drawScaleW * smokeEmitterScales[i][3];
			_effect.getEmitters().get(i).getVelocity().setLow(scaling);
		}

		if (!hideHowTo) setViewport(stage, 800, 480, false);	// don't keep aspect ratio
		if(isPause)
			setViewport(stage, 800, 480, true);	// keep aspect ratio
		else if (!hideHowTo)
			setViewport(stage, 800, 480, false);	// don't keep aspect ratio

		if(levelComplete && completedBox!=null) setViewport(completedBox, 800, 480, true);
		
	}
	
	/**
	 * The right fifth of the screen runs and the left fifth brakes, with y measured from the top
	 * in thirds for modes 1–3. At 1280×720, run starts at x ≥ 1024 and brake ends at x < 256, and
	 * y < 240 is mode 1. Pointer 1 is read after pointer 0, so its mode wins, and a brake touch
	 * overrides run whatever the order.
	 */
	private void updateBikeControl(float deltaTime) {
		isRun = false;
		isBrake = false;
		int brakeMode = 0;

		// right fifth of the screen runs, left fifth brakes (top/middle/bottom)
		if(Gdx.input.isTouched(0))
		{
			if(Gdx.input.getX(0)>=4.0f*screen_w/5.0f){
				isRun = true;
				// The first run touch starts the race and timer, hides the ads, and on this
				// pointer disposes of the guide for good.
				if (!isStarted) {
					isStarted = true;
					showAds(false);
					if (!hideHowTo){
						hideHowTo = true;
						if (howToPlay != null) {
							howToPlay.clear();
							howToPlay = null;
						}
						if (howToTexture!=null){
							howToTexture.dispose();
							howToTexture = null;
						}
					}
				}
			}
			else if(Gdx.input.getX(0)<screen_w*1.0f/5.0f){
				isBrake = true;
				if(Gdx.input.getY(0)<screen_h/3.0f) {
					brakeMode = 1;
				}
				else if(Gdx.input.getY(0)>2.0f*screen_h/3.0f){
					brakeMode = 3;
				}
				else brakeMode = 2;
			}
		}

		if(Gdx.input.isTouched(1))
		{
			if(Gdx.input.getX(1)>=Gdx.graphics.getWidth()*4/5){
				isRun = true;
				if (!isStarted) {
					isStarted = true;
					showAds(false);
					hideHowTo =true;
				}
			}
			else if(Gdx.input.getX(1)<Gdx.graphics.getWidth()*1/5){
				isBrake =true;
				if(Gdx.input.getY(1)<screen_h/3.0f) {
					brakeMode = 1;
				}
				else if(Gdx.input.getY(1)>2.0f*screen_h/3.0f){
					brakeMode = 3;
				}
				else brakeMode = 2;
			}
		}
		
		// Braking and coasting cut volume by 1/s down to 0.2; pitch falls by 1/s when braking and
		// 0.25/s when coasting. Running raises volume by 1/s up to 1 and pitch by 0.25/s up to
		// 0.7, so pitch takes 2 s to climb from 0.2 to 0.7.
		if(isBrake && !levelComplete){
			if(engineVol > 0.2){
				engineVol -=  deltaTime;
				if(engineVol < 0.2)
					engineVol = 0.2f;
				if(engineVol > 1)
					engineVol = 1f;

				reqChangeSound =true;
			}
			if(enginePitch > 0.2f){
				enginePitch -=  deltaTime;
				if(enginePitch < 0.2f)
					enginePitch = 0.2f;
				if(enginePitch > 0.7f)
					enginePitch = 0.7f;
				reqChangeSound =true;
			}
			// The physics engine state changes only on a transition, so changing brake zones while
			// already braking does not apply the new mode.
			if(physicsWorld.getEngineState()!=PhysicsWorld.BIKE_BRAKE){
				physicsWorld.setBikeBrake(brakeMode);
				isRun = false;
			}
		}else if(isRun && !levelComplete){
			if(engineVol < 1f){
				engineVol +=  deltaTime;
				
				if(engineVol < 0.2)
					engineVol = 0.2f;
				if(engineVol > 1)
					engineVol = 1f;
				reqChangeSound =true;
			}
			if(enginePitch < 0.7){
				enginePitch += deltaTime/4;
				if(enginePitch < 0.2)
					enginePitch = 0.2f;
				if(enginePitch > 0.7)
					enginePitch = 0.7f;
				reqChangeSound =true;
			}
			
			if(physicsWorld.getEngineState() != PhysicsWorld.BIKE_RUNNING)
			{
				physicsWorld.setBikeRun(deltaTime);
			}
		}
		else {
			if (engineVol > 0.2) {
				engineVol -= deltaTime;
				if (engineVol < 0.2)
					engineVol = 0.2f;
				if (engineVol > 1)
					engineVol = 1f;
				reqChangeSound = true;
			}

			if (enginePitch > 0.2f) {
				enginePitch -= deltaTime / 4;
				if (enginePitch < 0.2f)
					enginePitch = 0.2f;
				if (enginePitch > 0.7f)
					enginePitch = 0.7f;
				reqChangeSound = true;
			}

			if (physicsWorld.getEngineState() != PhysicsWorld.BIKE_FREE_RUN)
			{
				physicsWorld.setBikeFreeRun();
			}
		}
		
		changeEngineSound(deltaTime);

	}

	/**
	 * Updates to the playing sound are held back to one per 0.1 s of simulated time, and the
	 * requests in between collapse into the single flag.
	 */
	private void changeEngineSound(float deltaTime) {
		lastChangeSound += deltaTime;
		if(reqChangeSound && lastChangeSound > 0.1f){
			engineSound.setVolume(soundID, appSoundVol*engineVol);
			engineSound.setPitch(soundID, enginePitch);
			lastChangeSound =0.0f;
			reqChangeSound = false;
		}
		
	}
	
	/**
	 * Camera velocity is the racer's average velocity over windows of more than 0.4 s, and is
	 * zeroed when the racer nearly stops. The racer is then kept between MOTOR_SIZE_W and half a
	 * screen minus a third of MOTOR_SIZE_W from the left; at 800 px that is 180–340 px. Vertically
	 * it stays between 1/3 and 2/3 of the height, and the camera is clamped to the map. cameraPos
	 * is the view's lower-left corner in pixels.
	 */
	private void updateCamera(float deltatime) {
		Vector2 humanSpeed = humanbody.getLinearVelocity();
    	Vector2 humanPos = humanbody.getWorldCenter().scl(1f / PIXEL_TO_MET);
    	
    	totaltime 		+= deltatime;
    	totalMovedX 	+= humanSpeed.x * deltatime;
		totalMovedY 	+= humanSpeed.y * deltatime;
    	
    	if(totaltime > 0.4f){
    		camSpeedX = totalMovedX / totaltime;
			camSpeedY = totalMovedY / totaltime;
    		totaltime = 0;
    		totalMovedX = 0;
			totalMovedY = 0;
    	}
    	if(Math.abs(humanSpeed.x) <= 0.05f)
    		camSpeedX = 0;
		if(Math.abs(humanSpeed.y) <= 0.05f)
			camSpeedY = 0;

    	cameraPos.x += camSpeedX * deltatime / PIXEL_TO_MET;
		cameraPos.y += camSpeedY * deltatime / PIXEL_TO_MET;

    	if(cameraPos.x > humanPos.x - MOTOR_SIZE_W)
    		cameraPos.x = humanPos.x - MOTOR_SIZE_W;
    	else if(humanPos.x > cameraPos.x + screen_w/2.0f  - MOTOR_SIZE_W/3.0f)
    		cameraPos.x = humanPos.x - screen_w/2.0f + MOTOR_SIZE_W/3.0f;

		if(cameraPos.y > humanPos.y - screen_h/3.0f)
			cameraPos.y = humanPos.y - screen_h/3.0f;
		else if(cameraPos.y < humanPos.y - screen_h*2.0f/3.0f)
			cameraPos.y = humanPos.y - screen_h*2.0f/3.0f;

		if(cameraPos.x <= 0)
    		cameraPos.x = 1f;
    	else if(cameraPos.x > mapDrawW - screen_w)
    		cameraPos.x = mapDrawW - screen_w;

		if(cameraPos.y <= 0)
			cameraPos.y = 1f;

	}

	@Override
	public void draw(float deltaTime)
	{

		Gdx.gl.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);	
		
		// The background fills the screen in screen space before the camera projection is applied.
		batch.getProjectionMatrix().setToOrtho2D(0f, 0f, screen_w,screen_h);

		batch.begin();
		batch.draw(bkgTexture, 0, 0, screen_w, screen_h);
		batch.end();

		batch.getProjectionMatrix().setToOrtho2D(cameraPos.x, cameraPos.y, screen_w, screen_h);

		if(renderer != null)
		{
			
			// the center layers scroll at half speed
			if(mapLayers > centerLayer[centerLayer.length-1]){
				// Half the camera x, so these layers scroll at half speed; view bounds are divided
				// by the zoom so culling matches the scaled projection.
				renderer.getBatch().getProjectionMatrix().setToOrtho2D(cameraPos.x/2, cameraPos.y, screen_w, screen_h);
				renderer.getBatch().getProjectionMatrix().scale(mapZoomW, mapZoomW, 1f);
				renderer.getViewBounds().set(cameraPos.x/mapZoomW/2, cameraPos.y/mapZoomW, screen_w/mapZoomW, screen_h/mapZoomW);
				renderer.render(centerLayer);
			}

			renderer.getBatch().getProjectionMatrix().setToOrtho2D(cameraPos.x, cameraPos.y,screen_w,screen_h);
			renderer.getBatch().getProjectionMatrix().scale(mapZoomW, mapZoomW, 1f);
			renderer.getViewBounds().set(cameraPos.x/mapZoomW, cameraPos.y/mapZoomW, screen_w/mapZoomW, screen_h/mapZoomW);
			renderer.render(back_layer);
		}
        batch.begin();
		for(int i=0; i< gameObj.size(); i++){
			Body body = gameObj.get(i).getBody();
			Vector2 origin = gameObj.get(i).getOrigin();

			if(gameObj.get(i).isDraw())
			{
				Sprite sprite = gameObj.get(i).getSprite();
				// Body position in metres minus the sprite origin converted to metres, then scaled
				// back to pixels.
				Vector2 physicPos = (body.getPosition()).sub(origin.scl(1f/scale));
				sprite.setPosition(scale * physicPos.x, scale * physicPos.y);

				sprite.setOrigin(origin.x, origin.y);
				sprite.setRotation(raToDeg * body.getAngle());
				sprite.draw(batch);
			}
		}

        // Smoke is drawn only after the first throttle touch.
        if (isStarted)
        	_effect.draw(batch);

		batch.end();

		// The front layers reuse the projection and view bounds set for the back layers.
		if(renderer != null)	renderer.render(front_layer);

        raceTimerStr = timeToString(raceTimer);

        batch.getProjectionMatrix().setToOrtho2D(0f, 0f, screen_w,screen_h);
        batch.begin();
		// The HUD uses screen space: the death icon and count sit below the timer at the top left,
		// and the stage name is at the bottom left.
		batch.draw(skin.getAtlas().findRegion("dead"), 5 * drawScaleW, screen_h - 1.5f*iconH - scoreH, 1.5f*iconH, 1.5f*iconH);
		font.draw(batch, String.valueOf(deadedTotal), 5 * drawScaleW + 1.5f*iconH, screen_h - .25f*iconH - scoreH);
		scoreFont.draw(batch, raceTimerStr, 5 * drawScaleW, screen_h - 5 * drawScaleH);
		font.draw(batch, currentSceneNo, 5 * drawScaleW, stageH + (5 * drawScaleW));
		batch.end();

		if(!hideHowTo) {
			stage.act(deltaTime);
			stage.draw();

			if (!isPause && howToTexture!=null){
				Color c = batch.getColor();
				batch.setColor(c.r, c.g, c.b, 0.8f);
				// f is the smaller of three fifths of the width and the height, so the square
				// image fits the middle column; at 1280×720, f = 720 and x = 280.
				float f=screen_w*3f/5f < screen_h ? screen_w*3f/5f : screen_h;
				batch.getProjectionMatrix().setToOrtho2D(0f, 0f, screen_w, screen_h);
				batch.begin();
				batch.draw(howToTexture, screen_w/5f+ (screen_w*3f/5f - f)/2f, (screen_h - f)/2f, f, f);
				batch.end();
				batch.setColor(c);
			}
		}
		
		if(levelComplete){
			if(completedBox != null){
				completedBox.act(deltaTime);
				completedBox.draw();
			}
		}
		
		// The pause overlay is drawn last so it covers the whole scene.
		if(isPause){
			batch.begin();
			batch.draw(skin.getAtlas().findRegion("default-pause-fill"), 0,0, screen_w,screen_h);
			batch.end();
			stage.act(deltaTime);
			stage.draw();
		}
	}

	@Override
	public boolean isDone() {
		return isDone;
	}

	@Override
	public void dispose() {

		Assets.inst().unload(SceneManager.motor_racer_pack);
		Assets.inst().unload(SceneManager.backgroundImage);
		Assets.inst().unload(SceneManager.inGameSkin);
		
		stage.dispose();
		skin.dispose();
		engineSound.stop();
		fallSound.stop();
		finishSound.stop();
		batch.dispose();
		if (bkgTexture!=null) {
			bkgTexture.dispose();
			bkgTexture = null;
		}
		engineSound.dispose();
		clickSound.dispose();
		fallSound.dispose();
		finishSound.dispose();
		if (howToTexture!=null) howToTexture.dispose();
		// The physics scene is reset before the world is disposed.
		physicsWorld.resetScene();
		physicsWorld.dispose();

		if(renderer != null) {
			renderer.getMap().dispose();
			renderer.dispose();
			renderer = null;
		}
		if (completedBox!=null){		
			completedBox.dispose();
			completedBox = null;
		}
		
		_effect.dispose();
	}
	
	/**
	 * Example: 75.5 s gives minute 1, second 15, hundredth 50, so "01:15:50". Minutes of 100 or
	 * more print all their digits.
	 */
	private String timeToString(float sec){
		int minute = (int)(sec/60.0f);
		int second = (int)(sec - minute*60);
		int hundredth = (int)(100.0f*(sec - minute*60 - second));
		
		String minuteStr,secondStr,s;
		
		if(minute < 10)
			minuteStr = "0"+String.valueOf(minute);
		else
			minuteStr = String.valueOf(minute);
		
		if(second < 10)
			secondStr = "0"+String.valueOf(second);
		else
			secondStr = String.valueOf(second);
		
		if(hundredth < 10) s = "0"+String.valueOf(hundredth);
		else s = String.valueOf(hundredth);
		
		return minuteStr+":"+secondStr+":"+s;
	}
	
	/**
	 * Acts only on a change of state: leaving complete disposes the panel, and entering builds one
	 * and routes input to it. Setting the same value again only stores it.
	 */
	private void setComplete(boolean c)
	{
		if(levelComplete && !c){
			if (completedBox!=null){
				completedBox.dispose();
				completedBox = null;
			}
			levelComplete = c;
		} else if(!levelComplete && c) {
			if (SceneManager.isLastStage()) {
				stopEngineSound();
				// 10000 s stands for "not yet completed", so the first terrain completion always
				// counts as a new best total.
				float lastTerrainTime = 10000f;
				if (mSetting.terrainIsCompleted(SceneManager.getStageMin(), SceneManager.getStageMax()))
					lastTerrainTime = mSetting.getTerrainTime(SceneManager.getStageMin(), SceneManager.getStageMax());

				mSetting.setSceneCompleted(SceneManager.getCurrentScene(), raceTimer);

				float newTime = mSetting.getTerrainTime(SceneManager.getStageMin(), SceneManager.getStageMax());

				Table mTable = new Table();
				mTable.setBackground(skin.getDrawable("default-complete-bkg"));
				mTable.add(new Label(lang.getString("TERRAIN COMPLETED"), skin));
				mTable.row();
				if (newTime < lastTerrainTime){
					mTable.add(new Image(skin.getRegion("new-best-time"))).size(139, 179);
					mTable.row();
					mTable.add(new Label(lang.getString("Total Time:") + "  " + timeToString(newTime), skin, "normal-blue"));
				} else {
					mTable.add().height(30);
					mTable.row();
					mTable.add(new Label(lang.getString("Total Time:") + "  " + timeToString(newTime), skin, "normal"));
				}

				TextButton tryAgain = new TextButton(lang.getString("Retry"), skin);
				tryAgain.addListener(new InputListener() {
					boolean down = false;
					float downx = 0;
					float downy = 0;

					@Override
					public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
						downx = x;
						downy = y;
						down = true;
						clickSound.play(appSoundVol);
						return true;
					}

					@Override
					public void touchDragged(InputEvent event, float x, float y, int pointer) {
						// Moving 15 units sideways or 20 vertically from the press cancels
						// outright; unlike the pause buttons, moving back does not re-arm.
						if (Math.abs(downx - x) >= 15 || Math.abs(downy - y) >= 20) {
							down = false;
						}
					}

					@Override
					public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
						if (down) {
							// Retry here runs sceneComplete, which advances through
							// SceneManager.loadNextScene like Next does.
							sceneComplete();
							down = false;
							showInterstitial(false);
						}
					}
				});


				TextButton back = new TextButton(lang.getString("Exit"), skin);
				back.addListener(new InputListener() {
					boolean down = false;
					float downx = 0;
					float downy = 0;

					@Override
					public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
						downx = x;
						downy = y;
						down = true;
						clickSound.play(appSoundVol);
						return true;
					}

					@Override
					public void touchDragged(InputEvent event, float x, float y, int pointer) {
						if (Math.abs(downx - x) >= 15 || Math.abs(downy - y) >= 20) {
							down = false;
						}
					}

					@Override
					public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
						if (down) {
							isDone = true;
							nextScreen = ScreenDef.MenuScreen;
							down = false;
							showInterstitial(true);

						}
					}
				});
				TextButton submitScore = new TextButton(lang.getString("Submit"), skin);
				submitScore.addListener(new InputListener() {
					boolean down = false;
					float downx = 0;
					float downy = 0;

					@Override
					public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
						downx = x;
						downy = y;
						down = true;
						clickSound.play(appSoundVol);
						return true;
					}

					@Override
					public void touchDragged(InputEvent event, float x, float y, int pointer) {
						if (Math.abs(downx - x) >= 15 || Math.abs(downy - y) >= 20) {
							down = false;
						}
					}

					@Override
					public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
						if (down) {
							// The terrain's total time is submitted only if Score reports that it
							// is enabled after initialize.
							Score.initialize();
							if (Score.isEnable())
								Score.saveScore(SceneManager.getTerrainNo(), mSetting.getTerrainTime(SceneManager.getStageMin(), SceneManager.getStageMax()));
							down = false;
						}
					}
				});

				Table bTable = new Table();
				bTable.setBackground(skin.getDrawable("default-complete-bkg"));
				bTable.add(tryAgain);
				bTable.add(submitScore);
				bTable.add(back);

				Table completeTable = new Table();
				completeTable.setFillParent(true);
				completeTable.add(mTable);
				completeTable.row();
				completeTable.add(bTable).width(mTable.getPrefWidth());

				completedBox = new Stage();
				setViewport(completedBox, 800, 480, true);
				completedBox.clear();
				completedBox.addActor(completeTable);
				Gdx.input.setInputProcessor(completedBox);

			} else {

				Table mTable = new Table();
				mTable.setBackground(skin.getDrawable("default-complete-bkg"));
				mTable.add(new Label(lang.getString("STAGE COMPLETED"), skin));
				mTable.row();
				// newHightScore was set in update before this call; raceTimerStr is the timer text
				// from the last draw.
				if (newHightScore) {
					mTable.add(new Image(skin.getRegion("new-best-time"))).size(139, 179);
					mTable.row();
					mTable.add(new Label(lang.getString("Best Time:") + "  " + raceTimerStr, skin, "normal-blue"));
				} else {
					mTable.add().height(30);
					mTable.row();
					mTable.add(new Label(lang.getString("Your Time:") + "  " + raceTimerStr, skin, "normal"));
					mTable.row();
					mTable.add(new Label(lang.getString("Best Time:") + "  " + timeToString(mSetting.getSceneTime(SceneManager.getCurrentScene())), skin, "normal"));
				}

				TextButton tryAgain = new TextButton(lang.getString("Retry"), skin);
				tryAgain.addListener(new InputListener() {
					boolean down = false;
					float downx = 0;
					float downy = 0;

					@Override
					public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
						downx = x;
						downy = y;
						down = true;
						clickSound.play(appSoundVol);
						return true;
					}

					@Override
					public void touchDragged(InputEvent event, float x, float y, int pointer) {
						if (Math.abs(downx - x) >= 15 || Math.abs(downy - y) >= 20) {
							down = false;
						}
					}

					@Override
					public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
						if (down) {
							stopEngineSound();
							resetScene();
							down = false;
							showInterstitial(false);
						}
					}
				});


				TextButton back = new TextButton(lang.getString("Exit"), skin);
				back.addListener(new InputListener() {
					boolean down = false;
					float downx = 0;
					float downy = 0;

					@Override
					public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
						downx = x;
						downy = y;
						down = true;
						clickSound.play(appSoundVol);
						return true;
					}

					@Override
					public void touchDragged(InputEvent event, float x, float y, int pointer) {
						if (Math.abs(downx - x) >= 15 || Math.abs(downy - y) >= 20) {
							down = false;
						}
					}

					@Override
					public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
						if (down) {
							isDone = true;
							nextScreen = ScreenDef.MenuScreen;
							down = false;
							showInterstitial(true);
						}
					}
				});
				TextButton next = new TextButton(lang.getString("Next"), skin);
				next.addListener(new InputListener() {
					boolean down = false;
					float downx = 0;
					float downy = 0;

					@Override
					public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
						downx = x;
						downy = y;
						down = true;
						clickSound.play(appSoundVol);
						return true;
					}

					@Override
					public void touchDragged(InputEvent event, float x, float y, int pointer) {
						if (Math.abs(downx - x) >= 15 || Math.abs(downy - y) >= 20) {
							down = false;
						}
					}

					@Override
					public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
						if (down) {
							sceneComplete();
							down = false;
							showInterstitial(false);
						}
					}
				});
				Table bTable = new Table();
				bTable.setBackground(skin.getDrawable("default-complete-bkg"));
				bTable.add(tryAgain);
				bTable.add(next);
				bTable.add(back);

				Table completeTable = new Table();
				completeTable.setFillParent(true);
				completeTable.add(mTable);
				completeTable.row();
				completeTable.add(bTable).width(mTable.getPrefWidth());

				completedBox = new Stage();
				setViewport(completedBox, 800, 480, true);
				completedBox.clear();
				completedBox.addActor(completeTable);
				Gdx.input.setInputProcessor(completedBox);

				// The scene result is stored only after the panel is built, so the Best Time label
				// reads the value stored before this run.
				mSetting.setSceneCompleted(SceneManager.getCurrentScene(), raceTimer);
			}
			levelComplete = c;
		} else {
			levelComplete = c;
		}
	}

	/**
	 * Static, so it can be called without an instance; it records the body whose velocity update
	 * reads when handling the crash.
	 */
	public static void setDeadByColide(Body body) {
		humanDead = true;
		collideBody = body;
	}
	public static boolean humanDead() {
		return humanDead;
	}

	/**
	 * lastShow is true when leaving for the menu, and false for restarts, the next stage and crash
	 * waits.
	 */
	private void showInterstitial(boolean lastShow) {
		if (adHandler != null) adHandler.showInterstitial(lastShow);
	}

}
