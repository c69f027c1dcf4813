/*
 * Sets up each test with mocked GL, graphics, input and audio over one shared headless backend,
 * then builds and renders a fresh MainGame that advances one frame per game.render call. The touch
 * state lives in fields that the input mock reads on every call, so tap and hold change what the
 * screens see between frames. The route helpers build on them with taps at fixed world points.
 */
package com.melvetia.mytalkingcatjohn.screen;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.melvetia.mytalkingcatjohn.MainGame;

/**
 * Runs MainGame frame by frame on the headless backend, with GL, the 480x800 screen, the touch and
 * the sounds mocked. Touches are given in the screens' world, origin at the bottom-left.
 */
public abstract class GameTestBase {
	static Preferences prefs;
	MainGame game;
	Music music;
	final Map<String, Sound> sounds = new HashMap<>();
	private boolean touched, justTouched;
	private int touchX, touchY;

	@BeforeClass
	public static void startBackend() {
		// prefs doubles as the started flag, so the headless backend is created once per JVM even
		// though every subclass runs this.
		if (prefs == null) {
			HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
			// A negative rate keeps the backend from rendering on its own, so frames advance only
			// through game.render.
			config.updatesPerSecond = -1;
			new HeadlessApplication(new ApplicationAdapter() {}, config);
			prefs = Gdx.app.getPreferences("com.melvetia.alikoto.settings.prefs");
		}
	}

	@Before
	public void startGame() {
		GL20 gl = mock(GL20.class);
		// Every created GL object gets handle 1, and shaders report compiled and linked, which
		// lets SpriteBatch and ModelBatch build their shaders against the mock.
		when(gl.glCreateProgram()).thenReturn(1);
		when(gl.glGenBuffer()).thenReturn(1);
		when(gl.glGenTexture()).thenReturn(1);
		when(gl.glCreateShader(anyInt())).thenReturn(1);
		doAnswer(call -> call.<IntBuffer>getArgument(2).put(0, 1)).when(gl)
				.glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any());
		doAnswer(call -> call.<IntBuffer>getArgument(2).put(0, 1)).when(gl)
				.glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any());
		doAnswer(call -> call.<IntBuffer>getArgument(1).put(0, 16)).when(gl)
				.glGetIntegerv(eq(GL20.GL_MAX_TEXTURE_IMAGE_UNITS), any());
		Gdx.gl = Gdx.gl20 = gl;
		Gdx.graphics = mock(Graphics.class);
		when(Gdx.graphics.getWidth()).thenReturn(480);
		when(Gdx.graphics.getHeight()).thenReturn(800);
		when(Gdx.graphics.getBackBufferWidth()).thenReturn(480);
		when(Gdx.graphics.getBackBufferHeight()).thenReturn(800);
		when(Gdx.graphics.getDeltaTime()).thenReturn(1 / 60f);
		Gdx.input = mock(Input.class);
		when(Gdx.input.isTouched()).thenAnswer(call -> touched);
		when(Gdx.input.justTouched()).thenAnswer(call -> justTouched);
		when(Gdx.input.getX()).thenAnswer(call -> touchX);
		when(Gdx.input.getY()).thenAnswer(call -> touchY);
		Gdx.audio = mock(Audio.class);
		music = mock(Music.class);
		when(Gdx.audio.newMusic(any())).thenReturn(music);
		// Keeps one mock per file name, so sound("tap.ogg") returns the same object that
		// GameController played.
		when(Gdx.audio.newSound(any())).thenAnswer(call -> sounds
				.computeIfAbsent(call.<FileHandle>getArgument(0).name(), name -> mock(Sound.class)));

		// Clearing prefs and the static models keeps a playground, a screenshot counter or a
		// loaded cat from leaking out of an earlier test.
		prefs.clear();
		prefs.flush();
		HomeScreen.idleCat = HomeScreen.singCat = HomeScreen.playCat = null;
		HomeScreen.guitarCat = HomeScreen.activeCat = null;
		game = new MainGame();
		game.create();
		game.render();
	}

	void frames(int count) {
		for (int i = 0; i < count; i++) {
			game.render();
		}
	}

	/** A touch at x, y for one frame, then a frame with none. */
	void tap(float x, float y) {
		hold(x, y, 1);
		game.render();
	}

	void hold(float x, float y, int count) {
		touchX = (int) x;
		// Converts to window coordinates: tap(40, 30) sets y to 770, which the screens' cameras
		// map back to 30.
		touchY = (int) (800 - y);
		touched = justTouched = true;
		game.render();
		// justTouched is true only on the first held frame, so TitleScreen reacts once per hold.
		justTouched = false;
		frames(count - 1);
		touched = false;
	}

	Sound sound(String name) {
		return sounds.get(name);
	}

	void toMenu() {
		tap(240, 400);
	}

	/** Play on the main menu, then the spinner's 31 frames. */
	void toChooser() {
		toMenu();
		tap(120, 540);
		frames(31);
	}

	/** The centred sign in the chooser, then the spinner. */
	void choose() {
		tap(200, 300);
		frames(31);
	}
}
