package com.melvetia.mytalkingcatjohn;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.melvetia.mytalkingcatjohn.screen.BaseScreen;
import com.melvetia.mytalkingcatjohn.screen.TitleScreen;

/**
 * The game: holds the controller that every screen shares and drives the current screen.
 */
public class MainGame extends Game {
	public GameController controller;
	/** The screen that the main menu's home icon returns to. */
	public static BaseScreen homeScreen;
	/** A screen shown during a touch, which it does not get until that touch is lifted. */
	private Screen waiting;

	@Override
	public void create() {
		controller = new GameController();
		homeScreen = new TitleScreen(this);
		setScreen(homeScreen);
	}

	/**
	 * The screens' back and home icons share a corner, so a touch held on from the screen before
	 * would press the next screen's icon too.
	 */
	@Override
	public void setScreen(Screen screen) {
		super.setScreen(screen);
		waiting = Gdx.input.isTouched() ? screen : null;
	}

	/**
	 * Updates and then draws the same screen object, even when its update has replaced it.
	 */
	@Override
	public void render() {
		BaseScreen current = (BaseScreen) getScreen();
		float delta = Gdx.graphics.getDeltaTime();
		if (waiting != null && !Gdx.input.isTouched()) {
			waiting = null;
		}
		if (current != waiting) {
			current.update(delta);
		}
		current.render(delta);
	}
}
