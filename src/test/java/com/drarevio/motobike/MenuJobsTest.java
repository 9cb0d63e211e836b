/*
 * Drives the whole game headless from its menu, pressing buttons through the stage as a mouse
 * click would and rendering frames between screen changes. It then checks the buttons shown, the
 * stored settings and the calls that reach the mocked ad and score services. Each test starts at
 * 800x480 with empty preferences and disposes the game afterwards.
 */
package com.drarevio.motobike;

import static com.drarevio.HeadlessGdx.button;
import static com.drarevio.HeadlessGdx.stage;
import static com.drarevio.HeadlessGdx.tap;
import static com.drarevio.HeadlessGdx.textButtons;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.doNothing;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.drarevio.HeadlessGdx;
import com.drarevio.motobike.scoreloop.ActionResolver;
import com.drarevio.motobike.screens.RacingScreen;
import com.drarevio.resource.GameSetting;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MenuJobsTest {

	private IActivityRequestHandler ads;
	private ActionResolver scores;
	private MotoBikeGame game;

	@BeforeEach
	public void setUp() throws Exception {
		HeadlessGdx.start(800, 480);
		// Clears stored completions and settings so no test sees another's saved stages or
		// volumes.
		HeadlessGdx.clearSettings();
		ads = mock(IActivityRequestHandler.class);
		scores = mock(ActionResolver.class);
		startGame();
	}

	private void startGame() {
		game = new MotoBikeGame(ads, scores);
		game.create();
		// One render lets the menu run its first update and draw before the tests look for its
		// buttons.
		game.render();
	}

	@AfterEach
	public void tearDown() {
		game.dispose();
	}

	private List<String> texts() {
		List<String> texts = new ArrayList<String>();
		for (TextButton b : textButtons())
			texts.add(String.valueOf(b.getText()));
		return texts;
	}

	private void back() {
		// Escape reaches the stage as the back key. The render then lets the game replace a screen
		// that became done.
		stage().keyDown(Keys.ESCAPE);
		game.render();
	}

	/** The stage's buttons without text: the back button on the left, more games on the right. */
	private List<Button> imageButtons() {
		List<Button> found = HeadlessGdx.find(Button.class);
		// A TextButton is a Button too, so it is dropped here to keep only the image buttons.
		found.removeIf(b -> b instanceof TextButton);
		return found;
	}

	@Test
	public void theMainMenuOffersRaceSettingsAndHighScore() {
		assertEquals(Arrays.asList("RACE", "SETTINGS", "HIGH SCORE"), texts());
		assertEquals(2, imageButtons().size());
		verify(ads).showAds(false);
	}

	@Test
	public void raceShowsFiveTerrainCardsAndTheFifthStartsNothing() {
		tap(button("RACE"));
		List<TextButton> cards = textButtons();
		assertEquals(5, cards.size());
		assertTrue(texts().get(1).startsWith("MOUNTAIN\nMotor Speed: +12.5%"));
		assertTrue(texts().get(2).startsWith("WINTER\nMotor Speed: Normal"));
		tap(cards.get(4));
		assertEquals(5, textButtons().size());
	}

	@Test
	public void aStageOpensOnceTheOneBeforeIsDoneAndStartsTheRace() {
		// Stage 0 is marked done in 12.5 s, which its card shows as 00:12:50: 0 minutes, 12
		// seconds, 50 hundredths.
		GameSetting.getInstance().setSceneCompleted(0, 12.5f);
		tap(button("RACE"));
		tap(textButtons().get(0));
		// laid out zig-zag: stages 1, 3, 5 on top, 2 and 4 below
		assertEquals(Arrays.asList("1\n00:12:50", "", "", "2", ""), texts());
		// Each render now advances 0.6 s, so the two renders after a tap give the screen 1.2 s to
		// act on it.
		when(Gdx.graphics.getDeltaTime()).thenReturn(0.6f);
		// Index 1 is stage 3, still locked. The count staying at five shows the tap opened
		// nothing.
		tap(textButtons().get(1));
		game.render();
		game.render();
		assertEquals(5, textButtons().size());
		tap(button("2"));
		game.render();
		game.render();
		assertTrue(Gdx.input.getInputProcessor() instanceof RacingScreen);
		// Stage 2 of the first terrain is scene 1, and the racing screen has taken the input.
		assertEquals(1, SceneManager.getCurrentScene());
		// minimising the window pauses the race; back from there leaves it for the menu
		game.pause();
		assertEquals("CONTINUE", String.valueOf(textButtons().get(0).getText()));
		back();
		// A second render lets the game swap the finished racing screen for the menu.
		game.render();
		assertEquals(Arrays.asList("RACE", "SETTINGS", "HIGH SCORE"), texts());
	}

	@Test
	public void settingsAreSavedOnBackAndShownAtTheNextStart() throws Exception {
		tap(button("SETTINGS"));
		List<Slider> sliders = HeadlessGdx.find(Slider.class);
		sliders.get(0).setValue(0.3f);
		sliders.get(1).setValue(0.6f);
		sliders.get(2).setValue(15f);
		// Calib is read while the accelerometer reports 2, which comes back as the tilt offset
		// after the restart.
		when(Gdx.input.getAccelerometerY()).thenReturn(2f);
		tap(button("Calib"));
		back();
		assertEquals(Arrays.asList("RACE", "SETTINGS", "HIGH SCORE"), texts());

		game.dispose();
		// Forgets the loaded GameSetting, so the restart reads the preferences written on back.
		HeadlessGdx.reloadSettings();
		startGame();
		assertEquals(0.3f, GameSetting.getInstance().getSoundVol(), 1e-5f);
		assertEquals(0.6f, GameSetting.getInstance().getMusicVol(), 1e-5f);
		// The sensitivity slider was set to 15 but reads back as 5, so the stored value is not the
		// raw slider value.
		assertEquals(5f, GameSetting.getInstance().getAccelemetorSens(), 1e-5f);
		assertEquals(2f, GameSetting.getInstance().getAccelermetorAdj(), 1e-5f);
	}

	@Test
	public void aStoredMusicVolumeAboveOneIsNotShown() throws Exception {
		game.dispose();
		// The music volume of 1.5 is stored beyond the slider's range, next to a valid sound
		// volume of 0.5.
		Gdx.app.getPreferences("mxsetting").putFloat("musicvol", 1.5f).putFloat("soundvol", 0.5f).flush();
		HeadlessGdx.reloadSettings();
		startGame();
		tap(button("SETTINGS"));
		List<Slider> sliders = HeadlessGdx.find(Slider.class);
		assertEquals(0.5f, sliders.get(0).getValue(), 1e-5f);
		assertEquals(0f, sliders.get(1).getValue(), 1e-5f);
	}

	@Test
	public void highScoreStartsTheServiceAndShowsItsBoard() {
		when(scores.hasNetwork()).thenReturn(true);
		// false, then true: Score.initialize starts the service, and the next check finds it
		// ready, so the board is shown.
		when(scores.isInitialized()).thenReturn(false, true);
		tap(button("HIGH SCORE"));
		verify(scores).initialize();
		verify(scores).showScoreloop();
	}

	@Test
	public void moreGamesAsksTheAdService() {
		// Index 1 is the more-games image button on the right.
		tap(imageButtons().get(1));
		verify(ads).showMoreGame();
	}

	@Test
	public void backGoesUpOneLevelAndExitsOnTheMainMenu() {
		Application app = Gdx.app;
		Gdx.app = spy(app);
		// The spied exit is recorded but does nothing, so the test run keeps going. The finally
		// block puts the real application back.
		doNothing().when(Gdx.app).exit();
		try {
			tap(button("RACE"));
			tap(textButtons().get(0));
			back();
			// Back from the stage list returns to the five terrain cards.
			assertEquals(5, textButtons().size());
			// Index 0 is the back image button, which leaves the terrain cards for the main menu.
			tap(imageButtons().get(0));
			game.render();
			assertEquals(Arrays.asList("RACE", "SETTINGS", "HIGH SCORE"), texts());
			verify(Gdx.app, never()).exit();
			back();
			// Back on the main menu is the only step that exits.
			verify(Gdx.app).exit();
		} finally {
			Gdx.app = app;
		}
	}

	@Test
	public void aResizedWindowLaysTheMenuOutAgain() {
		when(Gdx.graphics.getWidth()).thenReturn(1000);
		// No resize call is made. The next render has to notice the new window size by itself.
		when(Gdx.graphics.getHeight()).thenReturn(480);
		game.render();
		assertEquals(1000, stage().getViewport().getScreenWidth());
		// Worked through: a 1000x480 window with a 480-high world is extended to 1000 * 480 / 480
		// = 1000 stage units wide.
		assertEquals(1000f * 480 / 480, stage().getWidth(), 1e-3f);
	}
}
