/*
 * Runs the game's front-end menus and, once a stage is picked, the loading handoff to the race.
 * All four views (main menu, terrain picker, stage picker, settings) share one Stage: each
 * set*Screen method clears it, adds that view's actors plus the shared title and bottom buttons,
 * registers a back/escape listener, gives the Stage the input and records screenType. Buttons and
 * the back key only set flags such as keyBackPressed or preToExit. The per-frame update() reads
 * those flags to change view, leave the app or, after a one-second delay, report isDone with
 * nextScreen set for the caller.
 */
package com.drarevio.motobike.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.drarevio.motobike.IActivityRequestHandler;
import com.drarevio.motobike.LanguagesManager;
import com.drarevio.motobike.SceneManager;
import com.drarevio.motobike.Score;
import com.drarevio.resource.GameSetting;
import com.drarevio.resource.UtfFont;

public class MenuScreen extends ShowScreen implements InputProcessor{
	
	/**
	 * Stages per terrain; scene indices are laid out terrain by terrain, so terrain t starts at
	 * scene t*numofStage.
	 */
	private static final int numofStage = 5;
	/**
	 * Number of terrain buttons built; the last one is only a label and gets no touch listener.
	 */
	private static final int numofTerrain = 5;
		
	private Sound clickSound;
	private Music music;
	private SpriteBatch batch;
	
	/**
	 * Polled through isDone(); set only by update() once the loading delay has passed.
	 */
	private boolean isDone = false;
	/**
	 * Set when a stage is chosen. From then on the button touch handlers ignore presses, update()
	 * counts the loading delay and draw() paints the loading overlay.
	 */
	private boolean preToExit = false; 
	
	/**
	 * Seconds since preToExit was set. Touch handlers reset it, and update() only adds to it while
	 * preToExit is true.
	 */
	private float loadingTime;
	/**
	 * Shared by every terrain and stage button, so only the latest press counts. touchDown sets
	 * it, a drag of more than 10 units clears it, and touchUp acts only if it is still set.
	 */
	private boolean isButtPressed = false; //use for button pressed event
	
	/**
	 * Index of the chosen terrain; stageScreenInit turns it into the scene range
	 * [terrain*numofStage, terrain*numofStage+numofStage).
	 */
	private int terrain = 0;
	/**
	 * Set by the back button and the Stage key listeners, then consumed once by update(), which
	 * performs the back navigation.
	 */
	protected boolean keyBackPressed = false;
	
	/**
	 * Stays at its default until a stage is started, which sets it to ScreenDef.RacingScreen.
	 */
	private int nextScreen;
	
	//Screen Parameters
	private float w;
	private float h;
	/**
	 * Ratio of the real screen to the 800x480 layout; a 1600x960 screen gives scaleW = scaleH =
	 * 2.0. Used to place and scale the loading text.
	 */
	private float scaleW;
	private float scaleH;
	
	/* screenType:
	 * 1: menu screen
	 * 2: stage select screen
	 * 3: settings screen
	 * 7: terrain screen
	 */
	private int screenType;
	
	// Menu Dialog 	
	private Table menuTable;
	/**
	 * The layouts below are built once in the constructor and reused each time a view is shown.
	 * stagePanel is the exception: it is rebuilt for each terrain.
	 */
	private Table optionTable;
	private ScrollPane stagePanel;
	private Table terrainTable;
	private ScrollPane terrainPanel;
	private Table stageBottomRightTable;
	private Table stageBottomLeftTable;
	
	/**
	 * Shows the current tilt minus the calibration offset. update() refreshes it each frame while
	 * the settings view is open.
	 */
	private Slider acceAdjSlider;
	
	private Skin skin;
	private Texture menuBkg;
	
	/**
	 * Title image table, shared by every view. Its preferred height sets the top spacer in the
	 * menu and settings layouts.
	 */
	private Table title_Image;
	
	
	private Stage stage;	
	private LanguagesManager lang;
	
	private GameSetting mSetting;
	
	private IActivityRequestHandler adHandler;
	
	
	public MenuScreen(IActivityRequestHandler adhandler){
		adHandler = adhandler;
		
		// This registration holds only until setMenuScreen, called at the end of this constructor,
		// passes input to the Stage.
		Gdx.input.setInputProcessor(this);
		Gdx.input.setCatchBackKey(true);
		
		//Screen Parameters
		w = Gdx.graphics.getWidth();
		h = Gdx.graphics.getHeight();
		scaleW = w / 800;
		scaleH = h / 480;
		
		//Define GameSeting
		mSetting = GameSetting.getInstance();
				
		stage = new Stage();
		// The UI is laid out in an 800x480 virtual space; each view change and each resize applies
		// the same viewport again.
		setViewport(stage, 800, 480, true);
		
		//Define UI Skin
		skin = new Skin(Gdx.files.internal("data/uiskin.json"));
		
		// Linear filtering keeps the skin fonts smooth when the 800x480 layout is scaled; the fill
		// background region uses Nearest instead.
		skin.getFont("default-font").getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		skin.getFont("normal-font").getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		skin.getFont("score-font").getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		skin.getAtlas().findRegion("default-menu-fill-bkg").getTexture().setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
		
		//Define Languages
		lang = LanguagesManager.getInstance();
				
		UtfFont.getInstance().setFontScale(scaleW, scaleH);
				//Initialize variables
		screenType = ScreenDef.MenuScreen;		
		batch = new SpriteBatch();
		
		clickSound = Gdx.audio.newSound(Gdx.files.internal("data/audio/ui/click.ogg"));
		
		music = Gdx.audio.newMusic(Gdx.files.internal("data/audio/ui/menumusic.ogg"));
		music.play();
		music.setLooping(true);
		music.setVolume(mSetting.getMusicVol());
		
		menuBkg = new Texture("data/menuBackground");
		
		title_Image = new Table();
		title_Image.setFillParent(true);	
		title_Image.add().height(10);	
		title_Image.row();
		// The language string is used as a regular-expression pattern against "vi_VN". A match
		// selects the Vietnamese title image, and any other language gets the English one.
		if( "vi_VN".matches(lang.getLanguage()) ){
			title_Image.add(new Image(skin, "title_vn"));	
		}
		else{
			title_Image.add(new Image(skin, "title_en"));	
		}
		title_Image.align(Align.top);
			
		// Order matters. The bottom tables and title_Image must exist before the views that add
		// them, and menuScreenInit and optionScreenInit read title_Image's preferred height for
		// their spacers.
		stageBottomMenuInit();
		
		menuScreenInit();
		optionScreenInit();

		// The terrain buttons and their completion times are built here once, so they show
		// progress as loaded when this screen was created.
		terrainScreenInit();		
		setMenuScreen();
		
		if(adHandler != null)
			adHandler.showAds(false);
	
		
	}
	
	/**
	 * Builds one horizontal row of terrain buttons, with a 150-wide spacer before each button and
	 * one after the last. setTerrainScreen wraps the row in a horizontally scrolling panel.
	 */
	private void terrainScreenInit() {
		isButtPressed = false;
		terrainTable = new Table(); 
		for(int i=0; i<numofTerrain;i++){
			String scene_status = null;
			String terrainNo;
			// Two-digit suffix for the button style, so terrain 3 uses skin style "terrain03".
			if(i < 10)
				terrainNo = "0"+ String.valueOf(i);
			else
				terrainNo = String.valueOf(i);
			
			final int j = i;
			// Terrains 0–3 get a scene name and a speed line; terrain 4 gets only a fixed label. A
			// terrain whose scenes are all completed also gets its total time.
			if(i == 0)
			{
				scene_status = lang.getString("MOUNTAIN") + "\n" + lang.getString("Motor Speed: ") +  lang.getString("Normal") + "\n" ;
			}
			else if(i == 1){
				scene_status = lang.getString("MOUNTAIN") + "\n" + lang.getString("Motor Speed: ") + "+12.5%\n"; 
			}
			else if(i == 2){
				scene_status = lang.getString("WINTER") + "\n" + lang.getString("Motor Speed: ") +  lang.getString("Normal") + "\n" ;
			}	
			else if(i == 3){
				scene_status = lang.getString("WINTER") + "\n" + lang.getString("Motor Speed: ") + "+12.5%" + "\n";
			}	
			else if(i == 4){
				scene_status = "COMMING SOON";
			}	
			
			String terrainType;
			// Terrain i owns scene indices i*numofStage up to but not including
			// i*numofStage+numofStage; with numofStage 5, terrain 2 covers scenes 10 to 14.
			if(mSetting.terrainIsCompleted(i*numofStage, i*numofStage+numofStage)){
				scene_status = scene_status + lang.getString("Completed: ") + timeToString(mSetting.getTerrainTime(i*numofStage, i*numofStage+numofStage));
				terrainType = "terrain" + terrainNo;
			}	
			else{
				terrainType = "terrain" + terrainNo;
			}				
					
			TextButton btt = new TextButton(scene_status, skin, terrainType);
			// Only playable terrains get a listener; the final one is display-only.
			if(i < numofTerrain-1){
				btt.addListener(new InputListener(){
					float x,y;
					
					@Override
					public boolean touchDown(InputEvent event, float x,
							float y, int pointer, int button) {
						
						if(preToExit) return false;
						loadingTime = 0;
						isButtPressed = true;
						this.x = x;
						this.y = y;
						
						return true;
					}

					@Override
					public void touchDragged(InputEvent event, float x,
							float y, int pointer) {
						// a drag cancels the press so the panel can scroll
						if(Math.abs(this.x - x) > 10 || Math.abs(this.y -y ) > 10){
							isButtPressed = false;						
						}
					}

					@Override
					public void touchUp(InputEvent event, float x, float y,
							int pointer, int button) {
						// A press that survives without dragging stores the terrain and opens its
						// stage picker. The stage picker rebuilds its table from this terrain
						// value.
						loadingTime = 0;
						if(isButtPressed){
							if(j>=0 && j < numofTerrain){
								terrain = j;
								clickSound.play(mSetting.getSoundVol());
								setStageScreen();
								
							}
							isButtPressed = false;
						}
					}
					
				});
			}
			
			terrainTable.add().width(150);
			terrainTable.add(btt).size(500, 210);
			
			
		}
		terrainTable.add().width(150);
	}

	/**
	 * Rebuilds the stage picker for the current terrain, so lock state and best times are read
	 * fresh on each visit. A scene is open if it is completed, if it is the first in its terrain,
	 * or if the scene before it is completed. Any other scene shows the lock style with no text.
	 */
	private void stageScreenInit(){
		int sceneMin;
		int sceneMax;
		isButtPressed = false;
		final Table stageTable = new Table();		
		
		sceneMin = terrain*numofStage;		
		sceneMax = terrain*numofStage+numofStage;
			
		stageTable.row();	
		String stageString = "1";
		String stageImage =  "stage-select";
		// Makes a staggered two-row layout. Row 0 holds the even offsets and row 1 the odd ones,
		// shifted one cell right by a leading spacer. With 5 stages, row 0 is b1,_,b3,_,b5 and row
		// 1 is _,b2,_,b4,_.
		for(int r=0; r<2; r++){
			for(int i=sceneMin; i<sceneMax; i++){
				if((r % 2 == 0 && (i - sceneMin) % 2 == 0) || (r % 2 == 1 && (i - sceneMin) % 2 == 1)){
					final int j =i;
					
					if(mSetting.sceneIsCompleted(i)){
						// Label is the stage number within the terrain plus its best time; scene
						// 12 in terrain 2 shows "3".
						stageString = String.valueOf(i+1-sceneMin)+"\n" + timeToString(mSetting.getSceneTime(i));
						stageImage = "stage-select";
					}			
					else {
						if(i > sceneMin){
							if(mSetting.sceneIsCompleted(i-1)){
								stageString = String.valueOf(i+1-sceneMin);
								stageImage = "stage-select";
							}
							else{
								stageString = null;
								stageImage = "stage-lock";
							}
						}
						else{
							stageString = String.valueOf(i+1-sceneMin);
							stageImage = "stage-select";
						}
					}
												
					TextButton btt = new TextButton(stageString, skin, stageImage);
					btt.addListener(new InputListener(){
						float x,y;
						
						@Override
						public boolean touchDown(InputEvent event, float x,
								float y, int pointer, int button) {
							if(preToExit) return false;
							loadingTime = 0;
							isButtPressed = true;
							this.x = x;
							this.y = y;
							return true;
						}
						
						@Override
						public void touchDragged(InputEvent event, float x,
								float y, int pointer) {
							if(Math.abs(this.x - x) > 10 || Math.abs(this.y - y) > 10){
								isButtPressed = false;						
							}
						}
							
						@Override
						public void touchUp(InputEvent event, float x, float y,
								int pointer, int button) {
							loadingTime = 0;
							if(isButtPressed){
								// The lock rule is checked again at release time. Only scenes in
								// this terrain's range with a completed predecessor, or the
								// terrain's first scene, start a race.
								if(j >= sceneMin && j < sceneMax 
										&& ( mSetting.sceneIsCompleted(j-1) || j < sceneMin+1 ) ){
									clickSound.play(mSetting.getSoundVol());
									// Gives SceneManager the terrain's scene range and loads the
									// chosen scene. If loading fails it falls back to
									// SceneManager's default.
									SceneManager.setTerrainRange(sceneMin, sceneMax);
									if(!SceneManager.loadScene(j)) SceneManager.setDefault();
									// Starting a race does not switch screens right away. update()
									// counts loadingTime past 1 second and only then sets isDone,
									// with nextScreen RacingScreen, while draw() shows the loading
									// overlay.
									preToExit = true;
									nextScreen = ScreenDef.RacingScreen;
								}
								isButtPressed = false;
							}
						} 
						
					});
				
					stageTable.add(btt).size(128, 105);
					// A spacer follows every button except the terrain's last scene, so the two
					// rows end up the same width.
					if(i<sceneMax-1 ){
						stageTable.add().size(128, 105);
					}
				}
			}
			if(r % 2 == 0){
				stageTable.row();
				stageTable.add().size(128, 105);
			}
			else{
				stageTable.row();
			}			
		}
		// The previous panel is cleared before a new one replaces it.
		if(stagePanel != null)
			stagePanel.clear();
		
		stagePanel = new ScrollPane(stageTable, skin);
		stagePanel.setScrollingDisabled(false, true);
		stagePanel.setFillParent(true);
		
	}
	
	/**
	 * Formats seconds as MM:SS:hh, padding each part to two digits. For 65.5 this gives minute 1,
	 * second 5 and hundredth 50, so "01:05:50". Minutes of 100 or more show all their digits.
	 */
	private String timeToString(float raceTimer){
		int minute = (int) (raceTimer / 60);	
		int second = (int) (raceTimer - minute*60);
		int hundredth = (int) ((raceTimer - minute*60 - second) * 100 );
		String minuteStr ; 
		if(minute < 10) minuteStr = "0" + String.valueOf(minute);
		else   minuteStr = String.valueOf(minute);
		String secondStr ; 
		if(second < 10) secondStr = "0" + String.valueOf(second);
		else   secondStr = String.valueOf(second);
		String hundredthStr ; 
		if(hundredth < 10) hundredthStr = "0" + String.valueOf(hundredth);
		else   hundredthStr = String.valueOf(hundredth);
		return minuteStr + ":" + secondStr + ":" + hundredthStr;
	}
	
	/**
	 * Runs each frame. It advances the loading delay, tracks size changes, mirrors the tilt on the
	 * settings view and handles one pending back request.
	 */
	@Override
	public void update(float delta) {
		
		if(preToExit) {
			loadingTime += delta;
			// A race starts only once more than 1 second has passed since preToExit was set.
			if(loadingTime > 1) isDone = true;
		}
		
		//react to screen size changes
		int cw=Gdx.graphics.getWidth(), ch=Gdx.graphics.getHeight();
		// Compares the truncated stored size with the current one, so only a real change rescales
		// the fonts and viewport.
		if((int)w!=cw || (int)h!=ch) updateOnsizeChanged(cw, ch);
		
		if(screenType == ScreenDef.OptionScreen){
			float acc = Gdx.input.getAccelerometerY() - mSetting.getAccelermetorAdj();
			// Readings outside the slider's -10..10 range leave the slider where it is.
			if( acc >= -10 && acc <= 10 )
				acceAdjSlider.setValue(acc);
		}
		// Back goes one level up. Settings go to the menu (saving first), stage goes to terrain,
		// terrain goes to the menu, and the menu exits the app.
		if(keyBackPressed){
			keyBackPressed = false;
			if(screenType == ScreenDef.MenuScreen){
				Gdx.app.exit();
			}
			else if(screenType == ScreenDef.TerrainScreen){
				setMenuScreen();
			} 
			else if(screenType == ScreenDef.StageScreen){
				setTerrainScreen();
			} 
			else if(screenType == ScreenDef.OptionScreen){
				mSetting.saveSetting();
				setMenuScreen();
			}
		}
			
	}

	
	/**
	 * Shows the terrain picker. terrainTable is rewrapped in a new ScrollPane each time, scrolling
	 * only horizontally and filling the stage.
	 */
	private void setTerrainScreen() {
		setViewport(stage, 800, 480, true);
		stage.clear();
		isButtPressed = false;
		
		if(terrainPanel != null)
			terrainPanel.clear();
		
		terrainPanel = new ScrollPane(terrainTable, skin);
		terrainPanel.setScrollingDisabled(false, true);
		terrainPanel.setFillParent(true);

		stage.addActor(terrainPanel);
		stage.addActor(title_Image);
		
		stage.addActor(stageBottomLeftTable);
		stage.addActor(stageBottomRightTable);

		// The same back/escape listener is added in every set*Screen method, so keyBackPressed is
		// set whichever view has focus.
		stage.addListener(new InputListener(){
		    @Override
		    public boolean keyDown(InputEvent event, int keycode) {

		        if ((keycode == Keys.BACK) || (keycode == Keys.ESCAPE)) {
		            keyBackPressed = true;
		        } 
		        
		        return true;
		    }
		    
		});
		
		// The Stage must hold input for the new view's buttons and key listener to get events.
		Gdx.input.setInputProcessor(stage);
		screenType = ScreenDef.TerrainScreen;
	}
	/**
	 * Rebuilds the stage panel for the current terrain before showing it, then mounts it with the
	 * shared title and bottom buttons.
	 */
	private void setStageScreen(){
		stageScreenInit();
		setViewport(stage, 800, 480, true);
		isButtPressed = false;
			
		stage.clear();
		stage.addActor(stagePanel);
		
		stage.addActor(title_Image);
		
		stage.addActor(stageBottomLeftTable);
		stage.addActor(stageBottomRightTable);
		
		stage.addListener(new InputListener(){
		    @Override
		    public boolean keyDown(InputEvent event, int keycode) {

		        if ((keycode == Keys.BACK) || (keycode == Keys.ESCAPE)) {
		            keyBackPressed = true;
		        } 
		        
		        return true;
		    }
		    
		});
		
		Gdx.input.setInputProcessor(stage);
		screenType = ScreenDef.StageScreen;
	}

	/**
	 * Shows the main menu. The music volume is applied again on entry so changes made on the
	 * settings view take effect.
	 */
	private void setMenuScreen() {
		
		music.setVolume(mSetting.getMusicVol());
		screenType = ScreenDef.MenuScreen;
		setViewport(stage, 800, 480, true);
		stage.clear();
		
		stage.addActor(title_Image);
		
		stage.addActor(menuTable);
		stage.addActor(stageBottomLeftTable);
		stage.addActor(stageBottomRightTable);
		stage.addListener(new InputListener(){
		    @Override
		    public boolean keyDown(InputEvent event, int keycode) {

		        if ((keycode == Keys.BACK) || (keycode == Keys.ESCAPE)) {
		            keyBackPressed = true;
		        } 
		        		    
		        return true;
		    }
		    
		});
		
		Gdx.input.setInputProcessor(stage);
	}
	
	/**
	 * Shows the settings view; while it is open, update() drives acceAdjSlider from the
	 * accelerometer.
	 */
	private void setOptionScreen(){
		// Set input process
		setViewport(stage, 800, 480, true);
		stage.clear();	
		
		stage.addActor(title_Image);
		
		stage.addActor(optionTable);
		stage.addActor(stageBottomLeftTable);
		stage.addActor(stageBottomRightTable);		
		
		stage.addListener(new InputListener(){		
		    @Override		
		    public boolean keyDown(InputEvent event, int keycode) {
		        if ((keycode == Keys.BACK) || (keycode == Keys.ESCAPE)) {
		            keyBackPressed = true;
		        } 		        		    
		        return true;
		    }   
		});		
		Gdx.input.setInputProcessor(stage);
		screenType = ScreenDef.OptionScreen;
	}
	
	/**
	 * Builds the bottom-left back button and the bottom-right more-games button, each with a
	 * 20-unit margin to the screen edge. They are shared by every view.
	 */
	private void stageBottomMenuInit(){
		stageBottomRightTable = new Table();
		stageBottomRightTable.setFillParent(true);
		stageBottomLeftTable = new Table();
		stageBottomLeftTable.setFillParent(true);
		
		final Button back = new Button(skin.getDrawable("back_butt"), skin.getDrawable("back_butt_pressed"));
		// Back does not navigate directly. It sets keyBackPressed so update() applies the same
		// rules as the hardware back key.
		back.addListener(new InputListener(){
			boolean down = false;
			float downx= 0;
			float downy = 0;
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				downx = x;
				downy = y;
				if(!preToExit){
					down = true;
					clickSound.play(mSetting.getSoundVol());
				}
				
				return true;
						}
			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				// After 10 units of movement, the press follows the button's own pressed state;
				// dragging off it therefore cancels the release action.
				if(Math.abs(downx-x)>=10||Math.abs(downy-y)>=10 )
					down = back.isPressed();		
				
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				
				if(!preToExit && down){
					
					keyBackPressed = true;
					down = false;
				}
			}

			
		});
		
		final Button moreGame = new Button(skin.getDrawable("more_butt"), skin.getDrawable("more_butt_pressed"));
		moreGame.addListener(new InputListener(){
			boolean down = false;
			float downx= 0;
			float downy = 0;
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				downx = x;
				downy = y;
				if(!preToExit){
					down = true;
					clickSound.play(mSetting.getSoundVol());
				}
				
				return true;
						}
			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				if(Math.abs(downx-x)>=10||Math.abs(downy-y)>=10 )
					down = moreGame.isPressed();		
				
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				
				if(!preToExit && down){
					// Without an ad handler the press plays the click and does nothing more.
					if(adHandler != null){
						adHandler.showMoreGame();
					}
					down = false;
				}
			}

			
		});

		stageBottomLeftTable.add().size(20);
		stageBottomLeftTable.add(back).size(100);
		stageBottomLeftTable.row();
		stageBottomLeftTable.add().size(20);
		stageBottomRightTable.add(moreGame).size(100);
		stageBottomRightTable.add().size(20);
		stageBottomRightTable.row();
		stageBottomRightTable.add().size(20);
		stageBottomLeftTable.left().bottom();
		stageBottomRightTable.right().bottom();			
	}
	
	/**
	 * Builds the main menu: the race, settings and high score buttons stacked in a 340x60 column
	 * on the menu background. A top spacer as tall as the title keeps them below it.
	 */
	private void menuScreenInit(){
		
		final TextButton play = new TextButton(lang.getString("RACE"), skin);
		play.addListener(new InputListener(){
			boolean down = false;
			float downx= 0;
			float downy = 0;
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				downx = x;
				downy = y;
				if(!preToExit){
					down = true;
					clickSound.play(mSetting.getSoundVol());
				}
				
				return true;
						}
			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				if(Math.abs(downx-x)>=10||Math.abs(downy-y)>=10 )
					down = play.isPressed();		
				
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				
				// A release counts only if the press began before a race was chosen and was not
				// cancelled by a drag.
				if(!preToExit && down){
					
					setTerrainScreen();
					down = false;
				}
			}

			
		});
		final TextButton options = new TextButton(lang.getString("SETTINGS"), skin);
		options.addListener(new InputListener(){
			boolean down = false;
			float downx= 0;
			float downy = 0;
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				downx = x;
				downy = y;
				if(!preToExit){
					down = true;
					clickSound.play(mSetting.getSoundVol());
				}
				
				return true;
						}
			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				if(Math.abs(downx-x)>=10||Math.abs(downy-y)>=10 )
					down = options.isPressed();		
				
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				
				if(!preToExit && down){
					loadingTime = 0;
				
					setOptionScreen();
					down = false;
				}
			}

			
		});
		
		final TextButton highScore = new TextButton(lang.getString("HIGH SCORE"), skin);
		highScore.addListener(new InputListener(){
			boolean down = false;
			float downx= 0;
			float downy = 0;
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				downx = x;
				downy = y;
				if(!preToExit){
					down = true;
					clickSound.play(mSetting.getSoundVol());
				}
				
				return true;
						}
			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				if(Math.abs(downx-x)>=10||Math.abs(downy-y)>=10 )
					down = highScore.isPressed();		
				
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				
				if(!preToExit && down){
					
					// Score is initialized on each press, and the score view opens only if Score
					// then reports itself enabled.
					Score.initialize();
					
					if(Score.isEnable()){
						Score.showScoreloop();
					}
					down = false;
				}
			}

			
		});

		
		Table mTable = new Table();
		mTable.setFillParent(false);
		
		mTable.add(play).size(340,60);
		mTable.row();
		mTable.add(options).size(340,60);
		mTable.row();
		mTable.add(highScore).size(340,60);
		mTable.row();		
		
		mTable.setBackground(skin.getDrawable("default-menu-bkg"));
		mTable.top();
	
		menuTable = new Table();
		menuTable.setFillParent(true);
		menuTable.row();
		menuTable.add();
		
		menuTable.row();
		menuTable.add().height(title_Image.getPrefHeight());
		
		menuTable.row();
		menuTable.add(mTable);
		
		menuTable.row();
		menuTable.add().height(100);
	}
	
	
	/**
	 * Builds the settings form. The volume sliders run from 0 to 1 in 0.1 steps, the
	 * tilt-sensitivity slider from 1 to 19 and the tilt-center display from -10 to 10. Each slider
	 * writes to GameSetting as it moves; saving happens on back.
	 */
	private void optionScreenInit(){
		Table mTable = new Table();
		mTable.setFillParent(false);
		
		final Slider soundVolSlider = new Slider(0f, 1f, 0.1f,false, skin);		
		// Stored volumes outside 0..1 are not loaded, so the slider keeps its initial value.
		if(mSetting.getSoundVol() >= 0 && mSetting.getSoundVol() <= 1) 
		soundVolSlider.setValue(mSetting.getSoundVol());
		// The listener is attached after the initial setValue, so loading the stored value does
		// not call the setter.
		soundVolSlider.addListener(new ChangeListener(){
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				mSetting.setSoundVol(soundVolSlider.getValue());
			}
			
		});
		
		final Slider musicVolSlider = new Slider(0, 1, 0.1f,false, skin);
		if(mSetting.getMusicVol() >= 0 && mSetting.getMusicVol() <= 1) 
		musicVolSlider.setValue(mSetting.getMusicVol());
		musicVolSlider.addListener(new ChangeListener(){
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				mSetting.setMusicVol(musicVolSlider.getValue());
				// Music volume is applied at once so the change can be heard while dragging.
				music.setVolume(mSetting.getMusicVol());
			}
			
		});
		
		// the slider shows the sensitivity inverted (20 - value)
		final Slider acceSensSlider = new Slider(1, 19, 0.5f,false, skin);
		// A stored sensitivity of 15 shows as 5. A value whose inverse falls outside 1..19 shows
		// 10, which maps back to a sensitivity of 10.
		if(20 - mSetting.getAccelemetorSens() >= 1 && 20- mSetting.getAccelemetorSens() <= 19 ) 
		acceSensSlider.setValue(20-mSetting.getAccelemetorSens());
		else acceSensSlider.setValue(10);
		acceSensSlider.addListener(new ChangeListener(){

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				mSetting.setAccelemetorSens(20-acceSensSlider.getValue());
			}
			
		});
		
		acceAdjSlider = new Slider(-10, 10, 0.1f,false, skin);
		
		acceAdjSlider.setColor(Color.ORANGE);
		soundVolSlider.setColor(Color.GREEN);
		acceSensSlider.setColor(Color.GREEN);
		musicVolSlider.setColor(Color.GREEN);

		TextButton setCenter = new TextButton(lang.getString("Calib"), skin, "small");
		setCenter.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				clickSound.play(mSetting.getSoundVol());
				// Stores the current tilt as the zero point; update() subtracts it, so holding the
				// device still then shows 0 on the center slider.
				mSetting.setAccelemetorAdj(Gdx.input.getAccelerometerY());
				return true;
			}			
		});		
		mTable.add(new Label(lang.getString("Sound Vol"),skin,"small")).align(Align.left);
		mTable.add(soundVolSlider).size(320,50);		
			
		mTable.row();
		mTable.add(new Label(lang.getString("Music Vol"),skin,"small")).align(Align.left);
		mTable.add(musicVolSlider).size(320,50);
		
		mTable.row();
		mTable.add(new Label(lang.getString("Tilt Sensiv"),skin,"small")).align(Align.left);
		mTable.add(acceSensSlider).size(320,50);
		
		mTable.row();
		mTable.add(new Label(lang.getString("Tilt Center"),skin,"small")).align(Align.left);
		mTable.add(acceAdjSlider).size(320,50);
		
		mTable.row();
		mTable.add(new Label(lang.getString("Tilt Calib"),skin,"small")).align(Align.left);
		mTable.add(setCenter).height(40);
		
		mTable.setBackground(skin.getDrawable("default-menu-bkg"));
	
		optionTable = new Table();
		optionTable.setFillParent(true);	
		optionTable.add().height(title_Image.getPrefHeight());
		
		optionTable.row();	
		optionTable.add(new Label(lang.getString("SETTINGS"), skin)).height(60);
		
		optionTable.row();
		optionTable.add(mTable);
		optionTable.row();
		optionTable.add().size(150, 100);
			
	}
	
	/**
	 * Rescales for a new window size, for example 1200x720 gives scale 1.5 on both axes, and
	 * applies the 800x480 viewport again.
	 */
	private void updateOnsizeChanged(int cw, int ch){
		w = cw;
		h = ch;
		scaleW = w / 800;
		scaleH = h / 480;
		UtfFont.getInstance().setFontScale(scaleW, scaleH);
		if(stage != null)
			setViewport(stage, 800, 480, true);
	}
	
	@Override
	public void draw(float delta) {
		// Draws in three passes: the stretched background in pixel coordinates, then the Stage,
		// then the loading overlay if a race is pending.
		Gdx.gl.glClearColor(1, 1, 1, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		//draw background
		batch.getProjectionMatrix().setToOrtho2D(0, 0, w, h);
		batch.begin();
		batch.draw(menuBkg, 0, 0, w, h);
		// Views other than the main menu are dimmed with the fill region over the background.
		if(screenType != ScreenDef.MenuScreen){
			batch.draw(skin.getAtlas().findRegion("default-menu-fill-bkg"), 0, 0, w, h);
		}
		batch.end();
		
		
		//draw actor
		stage.act(delta);
		stage.draw();
		
		//draw loading overlay
		if(preToExit){
			Color color = batch.getColor();
			// The overlay is drawn at 0.9 alpha, and the colour is restored to full alpha before
			// the text so "Loading..." is opaque.
			batch.setColor(color.r, color.g, color.b,0.9f);
			
			batch.begin();			
			batch.draw(skin.getAtlas().findRegion("default-menu-fill-bkg"),0,0,w,h);
			batch.setColor(color.r, color.g, color.b, 1);
			// Text sits 10 layout units from the left and 20 from the top, scaled to the real
			// screen.
			UtfFont.getInstance().getFont().draw(batch, lang.getString("Loading..."), 10* scaleW, h-20*scaleH);
		    batch.end();
		}
		
	}
	

	@Override
	public boolean isDone() {
		return isDone;
	}

	@Override
	public void dispose() {
		
	
		clickSound.dispose();
		// Music is stopped before it is disposed; the fields are set to null afterwards so later
		// calls can check for null.
		music.stop();
		music.dispose();
		stage.dispose();
		batch.dispose();
		skin.dispose();
		menuBkg.dispose();
		clickSound = null;
		music = null;
		stage = null;
		batch = null;
		skin = null;
 	}
	@Override
	public void setGamePaused(boolean isPause, boolean byOS) {
		// Both arguments are ignored; every pause stops the music.
		music.pause();
	}
	@Override
	public SpriteBatch getSpriteBatch() {
		return batch;
	}

	@Override
	public boolean keyDown(int keycode) {
		// Only reached while this screen is the input processor. Back on the main menu clears both
		// exit flags before closing the app.
		if(keycode == Keys.BACK) {
			if(screenType == ScreenDef.MenuScreen){
				isDone = false;
				preToExit = false;
				Gdx.app.exit();
			}			
		}
		
		return true;
	}
	@Override
	public boolean keyUp(int keycode) {
		return false;
	}
	@Override
	public boolean keyTyped(char character) {
		return false;
	}
	/**
	 * Reports touches as handled while this screen holds input.
	 */
	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		return true;
	}
	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return true;
	}
	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}
	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}
	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	/**
	 * Read by the caller after isDone() turns true.
	 */
	@Override
	public int nextScreen() {
		return nextScreen;
	}

	@Override
	public void setGameResume() {
		// Checks for null because dispose() clears the music field.
		if(music!=null)music.play();
	}
	
	@Override
	public void setDone() {
	
	}


}
