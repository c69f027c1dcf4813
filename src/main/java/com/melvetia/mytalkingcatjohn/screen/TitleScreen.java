package com.melvetia.mytalkingcatjohn.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Matrix4;
import com.melvetia.mytalkingcatjohn.MainGame;

/**
 * The title: the menu's backdrop until a new touch opens the main menu. MainGame keeps it and the
 * main menu's home icon returns here, so it is never disposed when it is left.
 */
public class TitleScreen extends BaseScreen {
	public static boolean inGame;

	MainGame game;
	private SpriteBatch batch;
	private Texture items2Texture;
	private TextureRegion backgroundRegion;
	private final Matrix4 projection = new Matrix4();

	public TitleScreen(MainGame game) {
		this.game = game;
		batch = new SpriteBatch();
		items2Texture = new Texture(Gdx.files.internal("data/items2.png"));
		items2Texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		backgroundRegion = new TextureRegion(items2Texture, 0, 0, 480, 800);
	}

	@Override
	public void render(float delta) {
		projection.setToOrtho2D(0, 0, 480, 800);
		batch.setProjectionMatrix(projection);
		batch.begin();
		batch.draw(backgroundRegion, 0, 0, 480, 800);
		batch.end();
	}

	/**
	 * Only a touch that starts here counts, not one still held from the screen before.
	 */
	@Override
	public void update(float delta) {
		if (Gdx.input.justTouched()) {
			inGame = true;
			game.setScreen(new MainMenuScreen(game));
		}
	}
}
