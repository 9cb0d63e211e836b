package com.drarevio;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.math.Vector2;
import com.drarevio.resource.GameSetting;

import java.lang.reflect.Field;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * libGDX without a window for the tests: the headless backend for files and preferences (kept
 * under target/, see the pom), a mocked GL20 whose shaders compile, a screen of the given size,
 * and a mocked input that remembers its processor; plus helpers to press on-screen buttons.
 */
public final class HeadlessGdx {

	private static InputProcessor processor;

	public static synchronized void start(int width, int height) {
		// Only one headless application is made per JVM, and later calls reuse it. The GL,
		// graphics and input mocks below are replaced on every call, so each test starts with
		// fresh stubs.
		if (Gdx.app == null)
			new HeadlessApplication(new ApplicationAdapter() {});
		GL20 gl = mock(GL20.class);
		// Mocks return 0 by default, which would make ShaderProgram report its shader as failed.
		// Nonzero handles and a status of 1 at argument 2 let compile and link succeed.
		when(gl.glCreateShader(anyInt())).thenReturn(1);
		when(gl.glCreateProgram()).thenReturn(1);
		doAnswer(inv -> ((IntBuffer) inv.getArgument(2)).put(0, 1)).when(gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any());
		doAnswer(inv -> ((IntBuffer) inv.getArgument(2)).put(0, 1)).when(gl).glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any());
		// Both fields are set because libGDX reads either.
		Gdx.gl = Gdx.gl20 = gl;
		Graphics graphics = mock(Graphics.class);
		when(graphics.getWidth()).thenReturn(width);
		when(graphics.getHeight()).thenReturn(height);
		when(graphics.getGL20()).thenReturn(gl);
		Gdx.graphics = graphics;
		Gdx.input = mock(Input.class);
		// A bare mock would drop the processor. Remembering it lets stage() and getInputProcessor
		// see whatever the screen installed.
		doAnswer(inv -> processor = inv.getArgument(0)).when(Gdx.input).setInputProcessor(any());
		when(Gdx.input.getInputProcessor()).thenAnswer(inv -> processor);
	}

	/** Empties the stored settings and best times and drops the loaded GameSetting. */
	public static void clearSettings() throws Exception {
		// flush writes the emptied preferences to their files, so a new start reads nothing old.
		Gdx.app.getPreferences("mxsetting").clear();
		Gdx.app.getPreferences("mxsetting").flush();
		Gdx.app.getPreferences("mxscene").clear();
		Gdx.app.getPreferences("mxscene").flush();
		reloadSettings();
	}

	/** Makes the next GameSetting.getInstance() read the preferences again, as a new start does. */
	public static void reloadSettings() throws Exception {
		// Reaches the private static field by name; renaming _instance breaks this.
		Field instance = GameSetting.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	public static Stage stage() {
		// Fails with a ClassCastException while a screen itself is the processor, as a racing
		// screen is during a race.
		return (Stage) processor;
	}

	/** The actors of a type on the current stage, in the order they were added. */
	public static <T extends Actor> List<T> find(Class<T> type) {
		List<T> found = new ArrayList<T>();
		collect(stage().getRoot(), type, found);
		return found;
	}

	private static <T extends Actor> void collect(Group group, Class<T> type, List<T> found) {
		for (Actor actor : group.getChildren()) {
			// The children of a matching actor are not searched. For example, find(Button.class)
			// does not look inside a TextButton.
			if (type.isInstance(actor))
				found.add(type.cast(actor));
			else if (actor instanceof Group)
				collect((Group) actor, type, found);
		}
	}

	public static List<TextButton> textButtons() {
		return find(TextButton.class);
	}

	public static TextButton button(String text) {
		for (TextButton button : textButtons())
			if (text.equals(String.valueOf(button.getText())))
				return button;
		throw new AssertionError("no button " + text);
	}

	/** A tap on the actor's centre, through the stage as a mouse click arrives. */
	public static void tap(Actor actor) {
		Stage stage = actor.getStage();
		// Drawing lays out the tables first, so the actor's size and position are final before its
		// centre is computed.
		stage.draw();
		// stageToScreenCoordinates gives y-down window coordinates, the same as a real touch.
		Vector2 p = stage.stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
		stage.touchDown((int) p.x, (int) p.y, 0, 0);
		stage.touchUp((int) p.x, (int) p.y, 0, 0);
	}
}
