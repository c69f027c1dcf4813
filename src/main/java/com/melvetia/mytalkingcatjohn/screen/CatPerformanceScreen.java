/*
 * A libGDX screen that shows a 3D cat model between two sprite passes. It animates 2D overlays
 * around the model: arm sway, a bouncing ball, side steps, a moving hand icon and a sliding
 * banner. It also handles touch buttons for choosing the mode, hat, mute, background,
 * flash-screenshot and photo mode. update advances all timers and positions and reads input, and
 * render only draws the current state in a fixed layer order. A flash request runs a short timer
 * that raises screenshotPending, and a later update calls takeScreenshot to read the back buffer.
 * GameController is shared for music, sounds, screenshot ids and a pending texture that replaces
 * the drawn head.
 */
package com.melvetia.mytalkingcatjohn.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.loader.G3dModelLoader;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.UBJsonReader;
import com.melvetia.mytalkingcatjohn.CatModel;
import com.melvetia.mytalkingcatjohn.GameController;
import com.melvetia.mytalkingcatjohn.HitTest;
import com.melvetia.mytalkingcatjohn.MainGame;

public class CatPerformanceScreen extends BaseScreen {
	/**
	 * Reused every frame to give the sprite batch a 480x800 virtual projection, whatever the real
	 * screen size.
	 */
	private final Matrix4 projMatrix;
	MainGame game;
	GameController controller;
	float pivotAngle;
	/**
	 * Rotation in degrees applied to the body, head and hat sprites. update swings it between
	 * minArmAngle and maxArmAngle at armSpeed degrees per second; each mode button sets its own
	 * bounds.
	 */
	float armAngle;
	float minArmAngle;
	float maxArmAngle;
	float armSpeed;
	float elapsed;
	/**
	 * Spin of the ball sprite in knee mode. It grows by a fixed 3.5 per update, not scaled by
	 * delta, and wraps to 0 at 150.
	 */
	float strumAngle;
	/**
	 * Position of the hand icon, which moves diagonally between (190,430) and (300,540), with
	 * pulsing giving the direction.
	 */
	int spotX;
	int spotY;
	int ballX;
	/**
	 * Never assigned before knee mode starts, so it begins at 0. That is already at or below 180,
	 * so the first knee update snaps it to 180 and starts the rise.
	 */
	int ballY;
	/**
	 * Horizontal anchor for all performer sprites. Rumba mode moves it between 128 and 152.
	 */
	int catX;
	/**
	 * Millisecond time when photo mode began; 0 means no photo timer is running.
	 */
	long photoStart;
	float photoElapsed;
	boolean rumbaReturning;
	boolean kneeReturning;
	boolean rumbaActive;
	boolean armReturning;
	boolean menuOpen;
	boolean rockSoundPlayed;
	/**
	 * Becomes true once a pending texture has been consumed; the arm sway runs only after that.
	 */
	boolean hasOverlay;
	/**
	 * screenshotPending asks the next update to capture the screen. screenshotTaken keeps one
	 * flash from requesting more than one capture.
	 */
	boolean screenshotPending;
	boolean screenshotTaken;
	boolean hatOn;
	boolean flashing;
	boolean photoMode;
	boolean photoTaken;
	boolean muted;

	/**
	 * Picks which 480x408 strip render draws over the top of the screen, cycling 0 to 3.
	 */
	int backgroundIndex;
	/**
	 * Start of the flash timer; 0 means it has not started yet.
	 */
	long timerStart;
	private Texture screenshotTexture;
	/**
	 * Vertical position of both guitar banner layers. While the rock sound is active it creeps
	 * down to 172, then jumps back to 181.
	 */
	int bannerY;
	private SpriteBatch batch;
	ModelBatch modelBatch;
	OrthographicCamera camera;
	float screenWidth;
	float screenHeight;
	private PerspectiveCamera perspCamera;
	boolean pulsing;
	public AnimationController animController;

	/**
	 * bgPrevious fills the whole screen behind the model. bgCurrent is only drawn as the small
	 * thumbnail on the background button.
	 */
	TextureRegion bgPrevious;

	private Texture items1Texture;

	private Texture items2Texture;

	private Texture items4Texture;

	private Texture items3Texture;

	private Texture items5Texture;

	TextureRegion bgCurrent;

	TextureRegion backButtonIcon;

	TextureRegion iconLarge;

	TextureRegion handRegion;

	TextureRegion menuButtonIcon;

	TextureRegion hatRegion;

	TextureRegion muteButtonIcon;

	TextureRegion menuPanel;

	Rectangle backButton;

	Rectangle playButton;

	Rectangle backgroundButton;

	TextureRegion guitarBannerFront;

	TextureRegion guitarBannerBack;

	TextureRegion performerBody;

	TextureRegion performerHead;

	TextureRegion buttonBackdrop;

	TextureRegion flashButtonIcon;

	TextureRegion photoButtonIcon;

	TextureRegion ballRegion;

	/**
	 * When set from the controller's pending texture, it replaces performerHead and hides the hand
	 * icon.
	 */
	TextureRegion customRegion;

	Rectangle flashButton;

	Rectangle photoButton;

	Rectangle hatButton;

	Rectangle muteButton;

	Rectangle selectKneeButton;

	Rectangle menuButton;

	Rectangle selectGuitarButton;

	Rectangle selectRumbaButton;

	AnimationController.AnimationListener animListener;
	G3dModelLoader modelLoader;
	public CatModel guitarCat;
	public CatModel kneeCat;
	public CatModel rumbaCat;
	public CatModel currentCat;
	boolean guitarActive;
	boolean kneeActive;
	Sprite lightSprite;
	Sound cameraSound;
	Sound ballSound;
	final Vector3 tmpVec;
	/**
	 * Lower-left corner of the screenshot thumbnail, which slides toward the lower left after each
	 * capture.
	 */
	float overlayX;
	float overlayY;
	/**
	 * Static, so it is shared by every instance of this screen and reset by each constructor.
	 */
	public static Vector3 touchPoint;
	public static boolean touched;

	public CatPerformanceScreen(MainGame g) {
		projMatrix = new Matrix4();
		tmpVec = new Vector3();
		// Both callbacks are empty; the listener is only passed to setAnimation.
		animListener = new AnimationController.AnimationListener() {
			@Override
			public void onEnd(
					final AnimationController.AnimationDesc animation) {
			}

			@Override
			public void onLoop(
					final AnimationController.AnimationDesc animation) {
			}
		};
		game = g;
		controller = g.controller;
		controller.resetCamera();
		pivotAngle = 0.0f;
		armAngle = 90.0f;
		minArmAngle = 80.0f;
		maxArmAngle = 100.0f;
		armSpeed = 80.0f;
		strumAngle = 0.0f;
		spotX = 190;
		spotY = 430;
		ballX = 80;
		catX = 101;
		photoStart = 0L;
		photoElapsed = 0.0f;
		rumbaReturning = false;
		kneeReturning = false;
		rumbaActive = false;
		armReturning = false;
		menuOpen = false;
		rockSoundPlayed = false;
		hasOverlay = false;
		screenshotPending = false;
		hatOn = false;
		touched = false;
		flashing = false;
		photoMode = false;
		photoTaken = false;
		muted = false;
		bannerY = 181;
		batch = new SpriteBatch();
		modelBatch = new ModelBatch();
		// Centered on (240,400) so that unproject maps touches into the same 480x800 space used
		// for drawing and for the button rectangles.
		camera = new OrthographicCamera(480.0f, 800.0f);
		camera.translate(240.0f, 400.0f);
		camera.update();
		screenWidth = Gdx.graphics.getWidth();
		screenHeight = Gdx.graphics.getHeight();
		// Unlike the 2D camera, it uses the real pixel size as its viewport.
		perspCamera = new PerspectiveCamera(67.0f, screenWidth, screenHeight);
		touchPoint = new Vector3();
		items1Texture = new Texture(Gdx.files.internal("data/items1.png"));
		items1Texture.setFilter(Texture.TextureFilter.Linear,
				Texture.TextureFilter.Linear);
		items2Texture = new Texture(Gdx.files.internal("data/items2.png"));
		items2Texture.setFilter(Texture.TextureFilter.Linear,
				Texture.TextureFilter.Linear);
		items4Texture = new Texture(Gdx.files.internal("data/items4.png"));
		items4Texture.setFilter(Texture.TextureFilter.Linear,
				Texture.TextureFilter.Linear);
		items3Texture = new Texture(Gdx.files.internal("data/items3.png"));
		items3Texture.setFilter(Texture.TextureFilter.Linear,
				Texture.TextureFilter.Linear);
		items5Texture = new Texture(Gdx.files.internal("data/items5.png"));
		items5Texture.setFilter(Texture.TextureFilter.Linear,
				Texture.TextureFilter.Linear);
		bgPrevious = new TextureRegion(items1Texture, 0, 0, 480, 800);
		bgCurrent = new TextureRegion(items4Texture, 0, 0, 480, 800);
		backButtonIcon = new TextureRegion(items1Texture, 491, 264, 57, 38);
		iconLarge = new TextureRegion(items2Texture, 1, 806, 124, 124);
		handRegion = new TextureRegion(items4Texture, 665, 580, 93, 141);
		menuButtonIcon = new TextureRegion(items4Texture, 482, 653, 69, 91);
		hatRegion = new TextureRegion(items4Texture, 785, 550, 180, 128);
		muteButtonIcon = new TextureRegion(items1Texture, 338, 805, 92, 79);
		menuPanel = new TextureRegion(items5Texture, 0, 0, 400, 700);
		// Hit boxes in the 480x800 virtual space, matching the icons drawn near the bottom edge in
		// render.
		backgroundButton = new Rectangle(406.0f, 1.0f, 70.0f, 77.0f);
		playButton = new Rectangle(58.0f, 371.0f, 229.0f, 220.0f);
		backButton = new Rectangle(0.0f, 0.0f, 120.0f, 80.0f);
		guitarBannerFront = new TextureRegion(items4Texture, 0, 801, 288, 118);
		guitarBannerBack = new TextureRegion(items4Texture, 300, 802, 288, 118);
		performerBody = new TextureRegion(items4Texture, 482, 351, 229, 220);
		performerHead = new TextureRegion(items4Texture, 721, 351, 176, 188);
		buttonBackdrop = new TextureRegion(items4Texture, 896, 710, 128, 129);
		flashButtonIcon = new TextureRegion(items4Texture, 487, 580, 69, 69);
		photoButtonIcon = new TextureRegion(items4Texture, 566, 579, 69, 69);
		ballRegion = new TextureRegion(items1Texture, 455, 807, 86, 86);
		// These boxes match the icons drawn in render at 142,600 and 259,600. Touching
		// flashButton starts the flash that leads to a screenshot.
		flashButton = new Rectangle(143.0f, 600.0f, 71.0f, 69.0f);
		photoButton = new Rectangle(258.0f, 600.0f, 71.0f, 69.0f);
		hatButton = new Rectangle(321.0f, 2.0f, 75.0f, 62.0f);
		// The odd sizes equal the drawn size of muteButtonIcon, so the hit box covers exactly what is
		// shown. The same holds for menuButton and menuButtonIcon.
		muteButton = new Rectangle(240.0f, 2.0f, 70.76923f, 60.769234f);
		menuButton = new Rectangle(164.0f, 0.0f, 60.0f, 79.13044f);
		selectGuitarButton = new Rectangle(39.0f, 595.0f, 80.0f, 107.0f);
		selectKneeButton = new Rectangle(119.0f, 595.0f, 80.0f, 107.0f);
		selectRumbaButton = new Rectangle(199.0f, 595.0f, 80.0f, 107.0f);
		final UBJsonReader jsonReader = new UBJsonReader();
		modelLoader = new G3dModelLoader(jsonReader);
		// Only the guitar model loads here; knee and rumba load the first time they are chosen and
		// are then cached.
		guitarCat = new CatModel(modelLoader.loadModel(Gdx.files
				.internal("data/guitar.g3db")), 0.0f, -0.3f, -0.5f);
		guitarCat.transform.rotate(0.0f, 0.0f, 1.0f, 10.0f);
		guitarCat.transform.rotate(1.0f, 0.0f, 0.0f, -40.0f);
		guitarCat.transform.scale(0.028f, 0.028f, 0.028f);
		currentCat = guitarCat;
		guitarActive = true;
		kneeActive = false;
		lightSprite = new Sprite(new Texture(
				Gdx.files.internal("data/light.png")));
		// Centers the light sprite on the point (150,250).
		lightSprite.setPosition(150.0f - lightSprite.getWidth() / 2.0f,
				250.0f - lightSprite.getHeight() / 2.0f);
		controller.startMusic();
		cameraSound = Gdx.audio.newSound(Gdx.files
				.internal("data/camera.ogg"));
		ballSound = Gdx.audio.newSound(Gdx.files.internal("data/ball.ogg"));
		overlayX = 400.0f;
		overlayY = 400.0f;
	}

	/**
	 * Loads the knee model once and reuses it after that. It does not clear rumbaActive; the
	 * caller does that through setGuitarMode before calling it.
	 */
	private void selectKnee() {
		if (kneeCat == null) {
			kneeCat = new CatModel(modelLoader.loadModel(
					Gdx.files.internal("data/knee.g3db")), 0.0f, -0.93f, -0.5f);
			kneeCat.transform.rotate(1.0f, 0.0f, 0.0f, -40.0f);
			kneeCat.transform.scale(0.98f, 0.95f, 0.98f);
		}
		currentCat = kneeCat;
		guitarActive = false;
		kneeActive = true;
	}

	private void selectRumba() {
		if (rumbaCat == null) {
			rumbaCat = new CatModel(modelLoader.loadModel(
					Gdx.files.internal("data/rumba.g3db")), 0.0f, -0.85f, -0.5f);
			rumbaCat.transform.rotate(1.0f, 0.0f, 0.0f, -40.0f);
			rumbaCat.transform.scale(0.98f, 0.95f, 0.98f);
		}
		currentCat = rumbaCat;
		guitarActive = false;
		kneeActive = false;
		rumbaActive = true;
	}

	/**
	 * Builds a new controller for currentCat each call, dropping any previous one. It throws if
	 * the model has no animations.
	 */
	private void playCatAnimation() {
		animController = new AnimationController(currentCat);
		// loops the model's first animation forever
		animController.setAnimation(currentCat.animations.get(0).id, -1, animListener);
	}

	/**
	 * The loop disposes every cached model except currentCat, and currentCat is disposed
	 * afterward. So a model that is both cached and current is freed once. Nulling currentCat also
	 * makes the 3D pass skip.
	 */
	@Override
	public void dispose() {
		disposed = true;
		items1Texture.dispose();
		items2Texture.dispose();
		items4Texture.dispose();
		items3Texture.dispose();
		items5Texture.dispose();
		cameraSound.dispose();
		ballSound.dispose();
		batch.dispose();
		modelBatch.dispose();
		lightSprite.getTexture().dispose();
		for (CatModel cat : new CatModel[] { guitarCat, kneeCat, rumbaCat }) {
			if (cat != null && cat != currentCat) {
				cat.model.dispose();
			}
		}
		if (currentCat != null) {
			currentCat.model.dispose();
			currentCat = null;
		}
		if (screenshotTexture != null) {
			screenshotTexture.dispose();
		}
	}

	@Override
	public void show() {
		super.show();
		controller.stopMusic();
	}

	@Override
	public void hide() {
		super.hide();
	}

	@Override
	public void render(float delta) {
		// goBack disposes this screen right after switching screens, so a late render call must
		// not touch the freed textures.
		if (disposed) {
			return;
		}
		final GL20 gl = Gdx.gl;
		// clear color and depth buffers
		gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
		projMatrix.setToOrtho2D(0.0f, 0.0f, 480.0f, 800.0f);
		batch.setProjectionMatrix(projMatrix);
		batch.begin();
		batch.enableBlending();
		batch.setColor(Color.WHITE);
		batch.draw(bgPrevious, 0.0f, 0.0f, 480.0f, 800.0f);
		if (guitarActive) {
			batch.draw(guitarBannerBack, 48.0f, bannerY, 323.4f, 132.0f);
		}
		// The sprite batch is ended before the 3D pass, and a new batch begins after it. This puts
		// the model between the background and the overlay sprites.
		batch.end();
		if (currentCat != null) {
			renderScene3D(gl);
		}
		batch.begin();
		batch.enableBlending();
		if (backgroundIndex == 0) {
			batch.draw(items1Texture, 0.0f, 392.0f, 480.0f, 408.0f, 0, 0, 480,
					408, false, false);
		} else if (backgroundIndex == 1) {
			batch.draw(items4Texture, 0.0f, 392.0f, 480.0f, 408.0f, 0, 0, 480,
					408, false, false);
		} else if (backgroundIndex == 2) {
			batch.draw(items2Texture, 0.0f, 392.0f, 480.0f, 408.0f, 544, 0, 480,
					408, false, false);
		} else if (backgroundIndex == 3) {
			batch.draw(items3Texture, 0.0f, 392.0f, 480.0f, 408.0f, 0, 0, 480,
					408, false, false);
		}
		if (guitarActive || kneeActive || rumbaActive) {
			// Drawn around an origin with rotation armAngle and the clockwise flag, so body, head
			// and hat sway together. The head and hat add small fixed offsets of 11 and 7 degrees.
			batch.draw(performerBody, (float) (catX - 22), 350.0f, 100.0f, 95.416664f,
					200.0f, 208.18181f, 1.0f, 1.0f, armAngle, true);
			if (customRegion != null) {
				batch.draw(customRegion, (float) catX, 356.0f, 80.0f, 78.181816f, 160.0f,
						156.36363f, 1.0f, 1.0f, 11.0f + armAngle, true);
			} else {
				batch.draw(performerHead, (float) (catX - 6), 346.0f, 85.90909f, 80.0f,
						171.81818f, 160.0f, 1.0f, 1.0f, armAngle, true);
			}
			if (hatOn) {
				batch.draw(hatRegion, (float) (catX - 1), 445.0f, 58.181816f, 81.81818f,
						116.36363f, 163.63635f, 1.0f, 1.0f, 7.0f + armAngle, true);
			}
			if (kneeActive) {
				batch.draw(ballRegion, (float) ballX, (float) ballY, 51.600002f,
						51.600002f, 103.200005f, 103.200005f, 1.0f, 1.0f,
						-strumAngle, true);
			}
		}
		// The button row, hand icon and back icon are hidden while a flash or photo mode is
		// active.
		if (!flashing && !photoMode) {
			batch.draw(buttonBackdrop, 148.0f, -10.0f, 87.0f, 87.0f);
			batch.draw(buttonBackdrop, 234.0f, -10.0f, 87.0f, 87.0f);
			batch.draw(buttonBackdrop, 321.0f, -10.0f, 87.0f, 87.0f);
			batch.draw(buttonBackdrop, 405.0f, -10.0f, 87.0f, 87.0f);
			batch.draw(flashButtonIcon, 142.0f, 600.0f, 73.0f, 69.0f);
			batch.draw(photoButtonIcon, 259.0f, 600.0f, 73.0f, 69.0f);
			if (customRegion == null) {
				batch.draw(handRegion, (float) spotX, (float) spotY);
			}
			batch.draw(menuButtonIcon, 164.0f, 0.0f, 60.0f, 79.13044f);
			batch.draw(hatRegion, 324.0f, 2.0f, 75.0f, 62.0f);
			batch.draw(bgCurrent, 417.0f, 5.0f, 52.307693f, 57.69231f);
			batch.draw(muteButtonIcon, 240.0f, 2.0f, 70.76923f, 60.769234f);
		}
		// Photo mode starts here, in render, once per entry. photoTaken stops a repeat until
		// endPhotoMode clears it.
		if (photoMode && !photoTaken) {
			photoTaken = true;
			controller.pauseIdle();
			controller.beginPhotoMode();
			photoStart = TimeUtils.millis();
		}
		if (guitarActive) {
			batch.draw(guitarBannerFront, 48.0f, bannerY, 323.4f, 132.0f);
		}
		// GL_DST_COLOR, GL_SRC_ALPHA for the light overlay
		batch.setBlendFunction(GL20.GL_DST_COLOR, GL20.GL_SRC_ALPHA);
		lightSprite.draw(batch, 1.0f);
		// back to GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA
		batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		if (screenshotTexture != null) {
			// The thumbnail is drawn at a third of the captured size minus 10. For example, a
			// 1080x1920 back buffer gives a 350x630 image.
			batch.draw(screenshotTexture, overlayX, overlayY,
					screenshotTexture.getWidth() / 3 - 10,
					screenshotTexture.getHeight() / 3 - 10, 0, 0,
					screenshotTexture.getWidth(), screenshotTexture.getHeight(), false,
					false);
		}
		if (menuOpen) {
			batch.draw(menuPanel, 39.0f, 2.0f);
		}
		if (!flashing && !photoMode) {
			// The negative width mirrors the back icon horizontally, so it spans from x=70 back to
			// x=13.
			batch.draw(backButtonIcon, 70.0f, 15.0f, -57.0f, 38.0f);
		}
		batch.end();
	}

	public void playSound(final Sound sound) {
		sound.play(1.0f);
	}

	/**
	 * trn adds to the model's existing translation, so the offset builds up on every call.
	 * applyCatTransform runs first, so the camera uses the translation from before this frame's
	 * shift.
	 */
	private void renderScene3D(final GL20 gl) {
		// depth test and face culling
		gl.glEnable(GL20.GL_DEPTH_TEST);
		gl.glEnable(GL20.GL_CULL_FACE);
		applyCatTransform(currentCat);
		if (animController != null) {
			animController.update(Gdx.graphics.getDeltaTime());
		}
		modelBatch.begin(perspCamera);
		if (guitarActive) {
			currentCat.transform.trn(-0.2f, 0.0f, 0.0f);
		} else if (kneeActive) {
			currentCat.transform.trn(-0.4f, 0.0f, 0.0f);
		} else if (rumbaActive) {
			currentCat.transform.trn(-0.2f, 0.0f, 0.0f);
		}
		modelBatch.render(currentCat);
		modelBatch.end();
		gl.glDisable(GL20.GL_CULL_FACE);
		gl.glDisable(GL20.GL_DEPTH_TEST);
	}

	/**
	 * Puts the camera at the model's x, 6 up and 2 forward, aimed at (x,0,-4). The direction is
	 * then (0,-6,-6) normalized, a 45 degree downward look that keeps the model centered
	 * horizontally.
	 */
	private void applyCatTransform(final CatModel catModel) {
		catModel.transform.getTranslation(tmpVec);
		perspCamera.position.set(tmpVec.x, 6.0f, 2.0f);
		perspCamera.direction.set(tmpVec.x, 0.0f, -4.0f)
				.sub(perspCamera.position).nor();
		perspCamera.update();
	}

	/**
	 * Reads the back buffer with flipping on, so the PNG is upright. It copies the pixels into a
	 * pixmap and writes catAlbum/screenshot<id>.png to external storage. Then it swaps the
	 * thumbnail texture. The new id is stored, and the thumbnail moves back to 400,400, only if
	 * the write succeeds. Any exception is printed and the rest is skipped.
	 */
	private void takeScreenshot() {
		try {
			cameraSound.play(1.0f);
			final byte[] flipPixels = ScreenUtils.getFrameBufferPixels(0, 0,
					Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight(), true);
			final Pixmap pixmap = new Pixmap(Gdx.graphics.getBackBufferWidth(),
					Gdx.graphics.getBackBufferHeight(),
					Pixmap.Format.RGBA8888);
			BufferUtils.copy(flipPixels, 0,
					pixmap.getPixels(), flipPixels.length);
			final String nextScreenshotId = controller
					.nextScreenshotId();
			try {
				PixmapIO.writePNG(
						Gdx.files.external("catAlbum/screenshot" + nextScreenshotId + ".png"),
						pixmap);
				if (screenshotTexture != null) {
					screenshotTexture.dispose();
				}
				// The texture is built before the finally block frees the pixmap. RGB888 drops the
				// alpha channel.
				screenshotTexture = new Texture(pixmap,
						Pixmap.Format.RGB888, false);
			} finally {
				pixmap.dispose();
			}
			controller.setScreenshotId(nextScreenshotId);
			overlayX = 400.0f;
			overlayY = 400.0f;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Order matters here. Animations and timers advance first, then a pending texture is consumed,
	 * then touches are handled. A touch on the menu may return early and skip the back-key check
	 * and the photo timeout for that update.
	 */
	@Override
	public void update(final float delta) {
		if (customRegion == null) {
			if (pulsing) {
				if (spotX > 190) {
					// The int cast truncates each step. At 60 fps, 210*0.0167 is about 3.5, so
					// spotX goes from 300 to 296.
					spotX = (int) (spotX - 210.0f * delta);
				} else {
					spotX = 190;
				}
				if (spotY > 430) {
					spotY = (int) (spotY - 210.0f * delta);
				} else {
					spotY = 430;
				}
				if (spotX == 190 && spotY == 430) {
					pulsing = false;
				}
			} else {
				if (spotX < 300) {
					spotX = (int) (spotX + 210.0f * delta);
				} else {
					spotX = 300;
				}
				if (spotY < 540) {
					spotY = (int) (spotY + 210.0f * delta);
				} else {
					spotY = 540;
				}
				if (spotX == 300 && spotY == 540) {
					pulsing = true;
				}
			}
		}
		// Handling the capture request at the start of update means it runs one update after the
		// flash timer set the flag.
		if (screenshotPending) {
			screenshotPending = false;
			takeScreenshot();
		}
		if (flashing) {
			if (timerStart == 0L) {
				timerStart = TimeUtils.millis();
			}
			elapsed = (TimeUtils.millis() - timerStart) / 1000.0f;
			// Between 0.1 and 0.2 seconds after the flash begins, exactly one capture is
			// requested. At 0.2 seconds everything resets, so another flash can start.
			if (elapsed >= 0.1f && elapsed < 0.2f && !screenshotTaken) {
				screenshotPending = true;
				screenshotTaken = true;
			}
			if (elapsed >= 0.2f) {
				flashing = false;
				screenshotTaken = false;
				timerStart = 0L;
			}
		}
		// Starting from 400 at 150 units per second, the thumbnail reaches -400 in about 5.3
		// seconds. It then snaps to -800 and stays off-screen.
		if (overlayX > -400.0f) {
			overlayX -= 150.0f * delta;
		} else {
			overlayX = -800.0f;
		}
		if (overlayY > -400.0f) {
			overlayY -= 150.0f * delta;
		} else {
			overlayY = -800.0f;
		}
		// The pending texture is used once and then cleared in the controller. The rock sound
		// plays only in guitar mode.
		if (controller.pendingTexture() != null) {
			if (guitarActive) {
				controller.playSound("rock.ogg", 1.0f);
				rockSoundPlayed = true;
			}
			hasOverlay = true;
			playCatAnimation();
			final Texture pendingTexture = controller.pendingTexture();
			customRegion = new TextureRegion(pendingTexture, 0, 0,
					pendingTexture.getWidth(), pendingTexture.getHeight());
			controller.clearPendingTexture();
		}
		if (guitarActive || kneeActive || rumbaActive) {
			if (hasOverlay) {
				// In guitar mode the bounds are 80 to 100 at 80 degrees per second, so each half
				// swing takes 0.25 seconds.
				if (!armReturning) {
					if (armAngle > minArmAngle) {
						armAngle -= armSpeed * delta;
					} else {
						armAngle = minArmAngle;
						armReturning = true;
					}
				} else if (armAngle < maxArmAngle) {
					armAngle += armSpeed * delta;
				} else {
					armAngle = maxArmAngle;
					armReturning = false;
				}
			}
			if (rockSoundPlayed) {
				// Because of truncation, each update drops the value by one whenever 5*delta is
				// below 1. For example, (int)(181-0.083) is 180, so it reaches 172 after nine
				// updates and then resets to 181.
				if (bannerY > 172) {
					bannerY = (int) (bannerY - 5.0f * delta);
				} else {
					bannerY = 181;
				}
			}
			if (kneeActive) {
				// The ball falls at 400 per second to 180, plays the ball sound on landing, then
				// rises at 700 per second to 500 while spinning.
				if (!kneeReturning) {
					if (ballY > 180) {
						ballY = (int) (ballY - 400.0f * delta);
					} else {
						ballY = 180;
						kneeReturning = true;
						playSound(ballSound);
					}
				} else {
					if (strumAngle < 150.0f) {
						strumAngle += 3.5f;
					} else {
						strumAngle = 0.0f;
					}
					if (ballY < 500) {
						ballY = (int) (ballY + 700.0f * delta);
					} else {
						ballY = 500;
						kneeReturning = false;
					}
				}
			}
			if (rumbaActive) {
				if (!rumbaReturning) {
					if (catX < 152) {
						catX = (int) (catX + 75.0f * delta);
					} else {
						catX = 152;
						rumbaReturning = true;
					}
				} else if (catX > 128) {
					catX = (int) (catX - 75.0f * delta);
				} else {
					catX = 128;
					rumbaReturning = false;
				}
			}
		}
		// isTouched reports a touch that is held down, so this block runs on every update while
		// the finger stays down. Any touch ends photo mode first.
		if (Gdx.input.isTouched()) {
			touched = true;
			endPhotoMode();
			camera.unproject(touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0.0f));
			// Checked even while the menu is open; goBack then only closes the menu.
			if (HitTest.isInside(backButton, touchPoint.x, touchPoint.y)) {
				goBack();
			}
			// While the menu is open, only the three mode buttons respond, and every touch returns
			// here.
			if (menuOpen) {
				if (HitTest.isInside(selectGuitarButton, touchPoint.x, touchPoint.y)) {
					// setGuitarMode clears all mode flags and closes the menu; each branch then
					// sets its own flag and sway bounds.
					setGuitarMode();
					guitarActive = true;
					minArmAngle = 80.0f;
					maxArmAngle = 100.0f;
					armSpeed = 80.0f;
					catX = 101;
					if (currentCat != guitarCat) {
						currentCat = guitarCat;
						playCatAnimation();
						controller.playSound("rock.ogg", 1.0f);
					}
					return;
				}
				if (HitTest.isInside(selectKneeButton, touchPoint.x, touchPoint.y)) {
					setGuitarMode();
					guitarActive = false;
					kneeActive = true;
					minArmAngle = 75.0f;
					maxArmAngle = 90.0f;
					armSpeed = 60.0f;
					catX = 101;
					controller.stopMusic();
					if (currentCat != kneeCat) {
						selectKnee();
						playCatAnimation();
					}
					return;
				}
				if (HitTest.isInside(selectRumbaButton, touchPoint.x, touchPoint.y)) {
					setGuitarMode();
					guitarActive = false;
					rumbaActive = true;
					minArmAngle = 75.0f;
					maxArmAngle = 93.0f;
					armSpeed = 40.0f;
					catX = 140;
					rumbaReturning = false;
					controller.playSound("salsa.ogg", 1.0f);
					if (currentCat != rumbaCat) {
						selectRumba();
						playCatAnimation();
					}
					menuOpen = false;
				}
				return;
			}
			// These checks are not exclusive; each rectangle the touch falls in takes effect in
			// the same update.
			if (HitTest.isInside(playButton, touchPoint.x, touchPoint.y)) {
				controller.playCatSound();
			}
			if (HitTest.isInside(flashButton, touchPoint.x, touchPoint.y)) {
				flashing = true;
			}
			if (HitTest.isInside(hatButton, touchPoint.x, touchPoint.y)) {
				menuOpen = false;
				hatOn = !hatOn;
			}
			if (HitTest.isInside(menuButton, touchPoint.x, touchPoint.y)) {
				menuOpen = true;
			}
			if (HitTest.isInside(photoButton, touchPoint.x, touchPoint.y) && !photoMode) {
				photoMode = true;
			}
			// Unmuting plays rock.ogg again. Both paths return, so the background button is
			// skipped for this touch.
			if (HitTest.isInside(muteButton, touchPoint.x, touchPoint.y)) {
				if (muted) {
					controller.playSound("rock.ogg", 1.0f);
					muted = false;
					return;
				}
				controller.muteAll();
				muted = true;
				return;
			}
			if (HitTest.isInside(backgroundButton, touchPoint.x, touchPoint.y)) {
				// For example, going from index 0 to 1 moves the items4 region to bgPrevious and
				// makes the items2 region current. Going past 3 wraps to 0 and restores the
				// starting pair.
				backgroundIndex++;
				if (backgroundIndex >= 4) {
					backgroundIndex = 0;
					bgPrevious = new TextureRegion(
							items1Texture, 0, 0, 480, 800);
					bgCurrent = new TextureRegion(
							items4Texture, 0, 0, 480, 800);
				}
				if (backgroundIndex == 1) {
					bgPrevious = bgCurrent;
					bgCurrent = new TextureRegion(
							items2Texture, 544, 0, 480, 800);
				} else if (backgroundIndex == 2) {
					bgPrevious = bgCurrent;
					bgCurrent = new TextureRegion(
							items3Texture, 0, 0, 480, 800);
				} else if (backgroundIndex == 3) {
					bgPrevious = bgCurrent;
					bgCurrent = new TextureRegion(
							items1Texture, 0, 0, 480, 800);
				}
			}
		} else {
			touched = false;
		}
		if (Gdx.input.isKeyPressed(Input.Keys.BACK)) {
			goBack();
		}
		if (photoStart != 0L) {
			photoElapsed = (TimeUtils.millis() - photoStart)
					/ 1000.0f;
			// Photo mode ends by itself 300 seconds after render recorded photoStart.
			if (photoElapsed >= 300.0f) {
				endPhotoMode();
			}
		}
	}

	/**
	 * Sets guitarActive and clears the other two mode flags, and it also closes the menu.
	 */
	private void setGuitarMode() {
		guitarActive = true;
		kneeActive = false;
		rumbaActive = false;
		menuOpen = false;
	}

	/**
	 * Does nothing unless photo mode is on. Clearing photoTaken lets render start photo mode again
	 * the next time it is requested.
	 */
	private void endPhotoMode() {
		if (photoMode) {
			photoMode = false;
			photoTaken = false;
			controller.pauseIdle();
			controller.resetCamera();
			photoStart = 0L;
		}
	}

	/**
	 * The first press closes an open menu. Otherwise it stops the music, switches to the main menu
	 * and disposes this screen.
	 */
	private void goBack() {
		if (menuOpen) {
			menuOpen = false;
		} else {
			controller.stopMusic();
			controller.onLeave();
			game.setScreen(new MainMenuScreen(game));
			dispose();
		}
	}
}
