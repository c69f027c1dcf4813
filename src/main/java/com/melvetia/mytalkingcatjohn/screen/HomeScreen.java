/*
 * Shows the saved playground as a full-window backdrop with the shared idle cat animated in 3D
 * over it, and goes back to the main menu on a touch in the bottom-left corner or on the Back key.
 * The constructor reads the playground preference, cuts the backdrop from one of the item sheets
 * and aims a perspective camera at the cat. Each frame MainGame calls update, which advances the
 * animation and checks for the exit, then render, which draws backdrop, cat and back icon in that
 * order. The cat models are static and outlive this screen, so the menus must load idleCat before
 * it is built.
 */
package com.melvetia.mytalkingcatjohn.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.melvetia.mytalkingcatjohn.CatModel;
import com.melvetia.mytalkingcatjohn.HitTest;
import com.melvetia.mytalkingcatjohn.MainGame;

/**
 * The cat's home: the playground chosen in PlaygroundScreen, full screen, with the idle cat in 3D
 * over it. The models are shared with the menus, which load and release them.
 */
public class HomeScreen extends BaseScreen {
	/**
	 * Static so the menus and screens see the same loaded models; activeCat is the one drawn here,
	 * set to idleCat on construction.
	 */
	public static CatModel idleCat, singCat, playCat, guitarCat, activeCat;

	MainGame game;
	private SpriteBatch batch;
	private ModelBatch modelBatch;
	private Texture items1Texture, playgroundTexture;
	TextureRegion backgroundRegion;
	private TextureRegion backIconRegion;
	private OrthographicCamera camera;
	private PerspectiveCamera perspCamera;
	private AnimationController animController;
	private Rectangle backBounds;
	private final Vector3 touchPoint = new Vector3();
	private final Matrix4 projection = new Matrix4();

	public HomeScreen(MainGame game) {
		this.game = game;
		// An unset preference gives "sakora", which matches no branch below and so keeps the
		// items1.png default, as does any unknown name.
		String playground = Gdx.app.getPreferences("com.melvetia.alikoto.settings.prefs")
				.getString("playground", "sakora");
		// The same picture as the playground's sign in PlaygroundScreen.
		String file = "data/items1.png";
		int x = 0, height = 800;
		if (playground.equals("labadi")) {
			file = "data/items2.png";
			x = 544;
		} else if (playground.equals("dumsor")) {
			file = "data/items4.png";
		} else if (playground.equals("chorkor")) {
			file = "data/items3.png";
		} else if (playground.equals("stage")) {
			file = "data/items4.png";
			x = 481;
			// This strip is 349 tall, but render draws it at 480x800, stretching it about 2.29
			// times vertically.
			height = 349;
		}
		playgroundTexture = new Texture(Gdx.files.internal(file));
		playgroundTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		backgroundRegion = new TextureRegion(playgroundTexture, x, 0, 480, height);
		items1Texture = new Texture(Gdx.files.internal("data/items1.png"));
		items1Texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		backIconRegion = new TextureRegion(items1Texture, 491, 264, 57, 38);
		backBounds = new Rectangle(0, 0, 120, 80);

		batch = new SpriteBatch();
		modelBatch = new ModelBatch();
		camera = new OrthographicCamera(480, 800);
		camera.translate(240, 400);
		camera.update();

		activeCat = idleCat;
		// Loops the model's first animation forever.
		animController = new AnimationController(activeCat);
		// The model must have at least one animation, since the first one is read here.
		animController.setAnimation(activeCat.animations.get(0).id, -1);
		// Looks down at the cat as CatPerformanceScreen does.
		perspCamera = new PerspectiveCamera(67, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		Vector3 catPosition = activeCat.transform.getTranslation(new Vector3());
		perspCamera.position.set(catPosition.x, 6f, 2f);
		// The direction is (0, -6, -6) normalized, so the camera looks 45 degrees down at a point
		// 6 units ahead of it.
		perspCamera.direction.set(catPosition.x, 0f, -4f).sub(perspCamera.position).nor();
		perspCamera.update();
	}

	@Override
	public void render(float delta) {
		if (disposed) {
			return;
		}
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
		projection.setToOrtho2D(0, 0, 480, 800);
		batch.setProjectionMatrix(projection);
		batch.begin();
		batch.draw(backgroundRegion, 0, 0, 480, 800);
		batch.end();
		modelBatch.begin(perspCamera);
		modelBatch.render(activeCat);
		modelBatch.end();
		batch.begin();
		// The negative width spans from x 70 back to x 13, so the icon is drawn mirrored.
		batch.draw(backIconRegion, 70, 15, -57, 38);
		batch.end();
	}

	@Override
	public void update(float delta) {
		animController.update(delta);
		// Unprojecting through the 480x800 camera flips the y-down window coordinates: with a
		// 480x800 window, a touch at (40, 770) becomes (40, 30), which is inside backBounds.
		camera.unproject(touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0));
		if ((Gdx.input.isTouched() && HitTest.isInside(backBounds, touchPoint.x, touchPoint.y))
				|| Gdx.input.isKeyPressed(Input.Keys.BACK)) {
			game.setScreen(new MainMenuScreen(game));
			// setScreen comes first, and MainGame still renders this object in the same frame; the
			// disposed flag turns that render into a no-op.
			dispose();
		}
	}

	/** Frees this screen's own textures and batches; the cat models stay for the menus. */
	@Override
	public void dispose() {
		disposed = true;
		playgroundTexture.dispose();
		items1Texture.dispose();
		batch.dispose();
		modelBatch.dispose();
	}
}
