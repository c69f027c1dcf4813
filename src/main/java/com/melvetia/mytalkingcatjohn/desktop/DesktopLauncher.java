package com.melvetia.mytalkingcatjohn.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3WindowAdapter;
import com.melvetia.mytalkingcatjohn.MainGame;
import org.lwjgl.glfw.GLFW;

/**
 * Starts the game in a 480x800 desktop window.
 */
public class DesktopLauncher {

	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Cat");
		config.setWindowedMode(480, 800);
		// The screens move some things a step per frame, made for a phone's 60 frames a second.
		config.setForegroundFPS(60);
		config.setWindowListener(new Lwjgl3WindowAdapter() {
			@Override
			public void created(Lwjgl3Window window) {
				// The screens look at the touch once a frame, so a click shorter than a frame
				// still counts, for that one frame.
				GLFW.glfwSetInputMode(window.getWindowHandle(), GLFW.GLFW_STICKY_MOUSE_BUTTONS,
						GLFW.GLFW_TRUE);
			}
		});
		new Lwjgl3Application(new MainGame(), config);
	}
}
