/*
 * Shows a carousel of five playground signs: each sign has an x position, and one of five flags
 * marks which sign is selected. Arrow taps, polled in update, and horizontal flings from a
 * GestureDetector set a slide-forward or slide-back flag. animateSlide then moves the affected
 * signs toward fixed targets, snaps them there, and on arrival moves the selection flag and plays
 * a sound. Tapping the sign area spins a loader for 30 updates, loads the guitar cat model into
 * HomeScreen, saves the chosen playground name in preferences and opens HomeScreen. Back frees
 * that model and returns to MainMenuScreen.
 */
package com.melvetia.mytalkingcatjohn.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.loader.G3dModelLoader;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.input.GestureDetector.GestureListener;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.UBJsonReader;
import com.melvetia.mytalkingcatjohn.CatModel;
import com.melvetia.mytalkingcatjohn.GameController;
import com.melvetia.mytalkingcatjohn.HitTest;
import com.melvetia.mytalkingcatjohn.MainGame;

public class PlaygroundScreen extends BaseScreen implements GestureListener{
	
	private SpriteBatch batch;
	private Texture items1Texture,
	items2Texture, items4Texture,
	items3Texture;
	
	MainGame game;
	Preferences prefs;
	GameController controller;
	OrthographicCamera camera;
	public static Vector3 touchPoint;
	public static boolean touching;
	/**
	 * Read from preferences in the constructor, defaulting to true, and checked by playSound
	 * before each sound.
	 */
	static boolean soundOn;
	
	
	GestureDetector inputHandler;
	Rectangle nextArrowBounds, prevArrowBounds, homeBounds, 
	selectBounds, backBounds;
	
	private TextureRegion sign1Region, sign2Region,
		sign3Region, sign4Region, sign5Region,
		backgroundRegion, arrowRegion, backIconRegion,spinnerRegion;
	
	/**
	 * Units per second in the 480-wide space; at 60 updates a second each step is 850/60, about
	 * 14.2 units.
	 */
	private float slideSpeed = 850;
	float spinAngle = 0, screenWidth, screenHeight;
	/**
	 * The constructor starts with only sakoraSelected true, and every completed slide sets exactly
	 * one of the five flags. If both slide flags are set, slidingAway is handled first.
	 */
	private boolean slidingAway, slidingBack, sakoraSelected, labadiSelected, 
	dumsorSelected, chorkorSelected, stageSelected, spinning;
	boolean enabled;
	/**
	 * Slot x positions: a sign is centred at 40 (slot1), 20 (slot2) or 60 (slots 3 to 5), shown to
	 * the right at 360 or 420, and off screen at 680, -200, -290 or -400.
	 */
	private float slot1X, slot2X,slot3X,slot4X,slot5X;
	private int arrowX;
	public static Sound cashSound;
	private Sound slideSound;
	private final Matrix4 projection = new Matrix4();
	
	
	public PlaygroundScreen(MainGame game){
		this.game = game;
		prefs = Gdx.app.getPreferences("com.melvetia.alikoto.settings.prefs");
		this.controller = game.controller;
		slideSpeed = 850;
		spinAngle = 0;
		spinning = false;
		enabled = true;
		touching = false;
		
		sakoraSelected = true;
		labadiSelected = false;
		dumsorSelected = false;
		chorkorSelected = false;
		stageSelected = false;
		slidingAway = false;
		slidingBack = false;
		soundOn = prefs.getBoolean("playSound", true);
		slot1X = 40;
		slot2X = 360;
		slot3X = 680;
		slot4X = 680;
		slot5X = 680;
		arrowX = 360;
		batch = new SpriteBatch();
		screenWidth = Gdx.graphics.getWidth();
		screenHeight =Gdx.graphics.getHeight();
		camera = new OrthographicCamera(480,800);
		camera.translate(240, 400);
		camera.update();
		inputHandler = new GestureDetector(this);
		// Installing the detector lets fling reach this screen; the buttons themselves are found
		// by polling in update.
		Gdx.input.setInputProcessor(inputHandler);
		nextArrowBounds = new Rectangle(360,340, 86, 75);
		prevArrowBounds = new Rectangle(20, 340, 86, 75);
		// The selectable area spans x 80..320 and y 142..586, inside the large centred sign drawn
		// at y 142.
		selectBounds = new Rectangle(80,142, 240, 444.40002f);
		homeBounds = new Rectangle(400,613, 81,53);
		backBounds = new Rectangle(4,10, 98, 41);
		touchPoint = new Vector3();
		
		/* Load the textures and create the texture regions*/
		items3Texture = new Texture(Gdx.files.internal("data/items3.png"));
		items3Texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		
		items2Texture = new Texture(Gdx.files.internal("data/items2.png"));
		items2Texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		
		items1Texture = new Texture(Gdx.files.internal("data/items1.png"));
		items1Texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		
		items4Texture = new Texture(Gdx.files.internal("data/items4.png"));
		items4Texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		
		sign1Region = new TextureRegion(items1Texture, 0, 0, 480, 800);
		sign2Region = new TextureRegion(items2Texture, 544, 0, 480, 800);
		sign3Region = new TextureRegion(items4Texture, 481, 0, 480, 349);
		sign4Region = new TextureRegion(items3Texture, 0, 0, 480, 800);
		sign5Region = new TextureRegion(items4Texture, 0, 0, 480, 800);
		backgroundRegion = new TextureRegion(items2Texture, 0,0, 480, 800);
		arrowRegion = new TextureRegion(items1Texture, 725, 0, 64 ,56 );
		backIconRegion = new TextureRegion(items1Texture, 491, 264, 57, 38);
		spinnerRegion = new TextureRegion(items2Texture, 1, 806, 124, 124);
		slideSound = Gdx.audio.newSound(Gdx.files.internal("data/slide.ogg"));
		cashSound = Gdx.audio.newSound(Gdx.files.internal("data/cash.ogg"));
	}
	
	/**
	 * Plays the given sound at volume 0.1, and only when the sound preference is on.
	 */
	public void playSound(Sound sound){
		if(soundOn){
			sound.play(0.1f);
		}
	}

	@Override
	public void dispose() {
		disposed = true;
		slideSound.dispose();
		items3Texture.dispose();
		items2Texture.dispose();
		items1Texture.dispose();
		items4Texture.dispose();
		cashSound.dispose();
		batch.dispose();

	}
	
	@Override
	public void show() {
		super.show();
	}

	@Override
	public void render(float delta) {
		if(!disposed){
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		projection.setToOrtho2D(0, 0, 480, 800);
		batch.setProjectionMatrix(projection);
		batch.begin();
		batch.disableBlending();
		batch.setColor(Color.WHITE);
		batch.draw(backgroundRegion,0,0, 480, 800);
		batch.enableBlending();
		batch.setColor(Color.WHITE);
		batch.draw(backIconRegion, 70, 15,-57, 38);

		
		
		// Each sign is drawn large at y 142 only when its slot is exactly at its centred x; at any
		// other position, including mid-slide, it is drawn smaller at y 192.
		if(slot1X != 40){			
			batch.draw(sign1Region, slot1X, 192, 268.46155f, 310.76926f);
		}else{
			batch.draw(sign1Region, slot1X, 142, 383.9f, 444.40002f);		
		}
		
		if(slot2X != 20){
			batch.draw(sign2Region, slot2X, 192, 348.46155f,346.15387f);
		}else{
			batch.draw(sign2Region, slot2X, 142, 383.9f, 444.40002f);
		}
		
		if(slot3X != 60){
			// slot3X places sign5Region and slot5X places sign3Region, so the order on screen
			// follows the slots, not the region names.
			batch.draw(sign5Region, slot3X, 192, 281.53848f, 318.46155f);
		}else{
			batch.draw(sign5Region, slot3X, 142, 383.9f, 444.40002f);
		}
		
		if(slot4X != 60){
			batch.draw(sign4Region, slot4X, 192, 273.84616f, 316.9231f);
		}else{
			batch.draw(sign4Region, slot4X, 142, 383.9f, 444.40002f);
		}
		
		if(slot5X != 60){
			batch.draw(sign3Region, slot5X, 192, 273.84616f, 316.9231f);
		}else{
			batch.draw(sign3Region, slot5X, 142, 383.9f, 444.40002f);

		}
	
		
		if(sakoraSelected == false){
			// Draws the arrow area of items1Texture with flipX set to make the previous arrow; it
			// is hidden on the first sign, matching the tap and fling checks that ignore going
			// back from there.
			batch.draw(items1Texture, 20,340, 64, 56, 725,0,64,56,true,false);	
		}
		
		if(stageSelected == false){
		batch.draw(arrowRegion, arrowX, 340);
		}
		
		if(spinning){
			batch.draw(spinnerRegion, 180, 400, spinnerRegion.getRegionWidth()/2f, spinnerRegion.getRegionHeight()/2f,
					spinnerRegion.getRegionHeight(), spinnerRegion.getRegionWidth(), 1, 1, -spinAngle,true);
			}
		batch.end();
		}

	}
	

	@Override
	public void update(float delta){
		// Uses the same 30-update spin as the menu (5 per update up to 150), then loads the guitar
		// model and leaves the screen; returning stops any further slide or touch handling.
		if(spinning){
			if(spinAngle < 150){
				spinAngle+=5;
			}else{
				loadGuitar();
				startPlayground();
				return;
			}
		}
		
		// The slide advances before touches are read, so a tap in this update only starts or
		// redirects movement from the next update on.
		animateSlide(delta);
    
		if (!Gdx.input.isTouched()) {
			PlaygroundScreen.touching = false;
		} else {
			PlaygroundScreen.touching = true;
			touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0);
			camera.unproject(touchPoint);
			
			// Because touch is polled, holding an arrow keeps setting the slide flag, so as soon
			// as one slide finishes, another begins while the finger stays down.
			if (HitTest.isInside(prevArrowBounds, touchPoint.x, touchPoint.y)) {//PREVIOUS ARROW TAPPED
				if(!sakoraSelected){
					slidingBack = true;
					playSound(slideSound);
				}
			}
			
			if (HitTest.isInside(nextArrowBounds, touchPoint.x, touchPoint.y)) {//NEXT ARROW TAPPED
				if(!stageSelected){
					slidingAway = true;
					playSound(slideSound);
				}
			}
			
			// The selection flags change only when a slide finishes, so starting mid-slide saves
			// the sign that was selected before the slide began.
			if (HitTest.isInside(selectBounds, touchPoint.x, touchPoint.y)) {//SELECT PLAYGROUND TAPPED
					spinning = true;
			}
			
			if (HitTest.isInside(backBounds, touchPoint.x, touchPoint.y)) {//BACK IS TAPPED
				returnToMainMenu();
			}
		}
		
		
		if (Gdx.input.isKeyPressed(Input.Keys.BACK)) {
			returnToMainMenu();
		}
	
	}
	
	/**
	 * Stores the selected playground's name under "playground" and flushes it before switching
	 * screens; if no flag were set, nothing would happen and the screen would stay open.
	 */
	private void startPlayground(){
		if(sakoraSelected){
			prefs.putString("playground","sakora").flush();
			game.setScreen(new HomeScreen(game));
			this.dispose();		
		}else if(labadiSelected){
			prefs.putString("playground","labadi").flush();
			game.setScreen(new HomeScreen(game));
			this.dispose();		
		}else if(dumsorSelected){
				prefs.putString("playground","dumsor").flush();
				game.setScreen(new HomeScreen(game));
				this.dispose();	
		}else if(chorkorSelected){
			prefs.putString("playground","chorkor").flush();
			game.setScreen(new HomeScreen(game));
			this.dispose();	
		}else if(stageSelected){
			prefs.putString("playground","stage").flush();
			game.setScreen(new HomeScreen(game));
			this.dispose();	
		}
	}
	
	/**
	 * Loads the guitar model only when the field is null, then tilts it and scales it to 0.03;
	 * returnToMainMenu nulls the field, so the next selection loads it again.
	 */
	private void loadGuitar(){
		UBJsonReader reader = new UBJsonReader();
		G3dModelLoader modelLoader = new G3dModelLoader(reader);
		
		if(HomeScreen.guitarCat == null){
			HomeScreen.guitarCat = new CatModel(modelLoader.loadModel(Gdx.files.internal("data/guitar.g3db")),0f,-2.5F,-0.8F);
			HomeScreen.guitarCat.transform.rotate(0, 0, 1, 10);
			HomeScreen.guitarCat.transform.rotate(1, 0, 0, -40);
			HomeScreen.guitarCat.transform.scale(0.03f,0.03f, 0.03f);
		}
		
	}
	
	/**
	 * Frees the guitar model before leaving so that it is not kept in HomeScreen's static field
	 * after this screen is gone.
	 */
	private void returnToMainMenu(){
		if(HomeScreen.guitarCat != null){
			HomeScreen.guitarCat.model.dispose();
			HomeScreen.guitarCat = null;
		}

		game.setScreen(new MainMenuScreen(game));
		this.dispose();
	}


	@Override
	public boolean touchDown(float x, float y, int pointer, int button) {
		return false;
	}

	@Override
	public boolean tap(float x, float y, int pointer, int button) {
		return false;
	}

	@Override
	public boolean longPress(float x, float y) {
		return false;
	}

	@Override
	public boolean fling(float velocityX, float velocityY, int button) {
		// Only mostly horizontal flings count: a positive x velocity slides back and a negative
		// one slides forward, under the same first-sign and last-sign limits as the arrows.
		if (Math.abs(velocityX) > Math.abs(velocityY)) {
			if (velocityX > 0) {
				if(!sakoraSelected){
					slidingBack = true;
					playSound(slideSound);	
				}
			}else if (velocityX < 0) {
				if(!stageSelected){
					slidingAway = true;
					playSound(slideSound);
				}
			}
		}
		// Returning true reports any fling as handled, even a vertical one that changed nothing.
		return true;
	}

	@Override
	public boolean pan(float x, float y, float deltaX, float deltaY) {	
		return false;
	}

	@Override
	public boolean panStop(float x, float y, int pointer, int button) {
		return false;
	}

	@Override
	public boolean zoom(float x, float y) {
		return true;
	}

	@Override
	public boolean pinch(Vector2 initial1, Vector2 initial2, Vector2 current1,
			Vector2 current2) {
		return false;
	}

	@Override
	public void pinchStop() {
	}
	
	
	@Override
	public void hide() {
		super.hide();
		
		if(inputHandler != null){
		Gdx.input.setInputProcessor(inputHandler);
		}
		
	}
	
	@Override
	public void resume() {
		super.resume();

	}
	
	/**
	 * Each branch steps its slots by slideSpeed times delta and snaps them once they pass the
	 * target. For example, moving forward from the first sign, if slot2X is 25 and the step is 14,
	 * it drops to 11; on the next update 11 > 20 fails, so it is set to exactly 20. A sign can
	 * therefore overshoot by up to one step for one frame.
	 */
	private void animateSlide(float delta) {
		if (slidingAway) {
			if (sakoraSelected) {// slide to labadi
				if (slot1X > -200)
					slot1X -= slideSpeed * delta;
				else
					slot1X = -200;
				if (slot2X > 20)
					slot2X -= slideSpeed * delta;
				else
					slot2X = 20;
				if (slot3X > 420)
					slot3X -= slideSpeed * delta;
				else
					slot3X = 420;
				// The exact float comparisons only work because every slot is snapped to its
				// target, and the slide ends only once all of its moving slots have arrived.
				if(slot1X == -200 && slot2X == 20 && slot3X == 420){
					sakoraSelected = false;
					labadiSelected = true;
					dumsorSelected = false;
					chorkorSelected = false;
					stageSelected = false;
					slidingAway = false;
					// Moves the next arrow 30 units to the right, to 390; none of the other
					// transitions change arrowX.
					arrowX = 360+30;
					playSound(cashSound);
				}
			} else if (labadiSelected) {//slide to dumsor
				if (slot1X > -400)
					slot1X -= slideSpeed * delta;
				else
					slot1X = -400;
				if (slot2X > -290)
					slot2X -= slideSpeed * delta;
				else
					slot2X = -290;
				if (slot3X > 60)
					slot3X -= slideSpeed * delta;
				else
					slot3X = 60;
				if (slot4X > 420)
					slot4X -= slideSpeed * delta;
				else
					slot4X = 420;	
				if(slot1X == -400 && slot2X == -290 &&slot3X == 60&&slot4X == 420){
					sakoraSelected = false;
					labadiSelected = false;
					dumsorSelected = true;
					chorkorSelected = false;
					stageSelected = false;
					slidingAway = false;
					playSound(cashSound);
				}
				
			}else if (dumsorSelected) {//slide to chorkor
				if (slot2X > -400)
					slot2X -= slideSpeed * delta;
				else
					slot2X = -400;
				if (slot3X > -200)
					slot3X -= slideSpeed * delta;
				else
					slot3X = -200;
				if (slot4X > 60)
					slot4X -= slideSpeed * delta;
				else
					slot4X = 60;
				if (slot5X > 420)
					slot5X -= slideSpeed * delta;
				else
					slot5X = 420;
				
				if(slot2X == -400 && slot3X == -200&&slot4X == 60&&slot5X == 420){
					sakoraSelected = false;
					labadiSelected = false;
					dumsorSelected = false;
					chorkorSelected = true;
					stageSelected = false;
					slidingAway = false;
					playSound(cashSound);
				}

			} else if (chorkorSelected) {//slide to stage
				if (slot3X > -400)
					slot3X -= slideSpeed * delta;
				else
					slot3X = -400;
				if (slot4X > -200)
					slot4X -= slideSpeed * delta;
				else
					slot4X = -200;
				if (slot5X > 60)
					slot5X -= slideSpeed * delta;
				else
					slot5X = 60;
				if(slot3X == -400 &&slot4X == -200&&slot5X == 60){
					sakoraSelected = false;
					labadiSelected = false;
					dumsorSelected = false;
					stageSelected = true;
					chorkorSelected = false;
					slidingAway = false;
					playSound(cashSound);
				}

			}
		} else if (slidingBack) {
			// Mirrors the forward slides: each branch moves slots up to the positions of the
			// previous sign and clamps them there in the same way before moving the selection back
			// one step.
			if (labadiSelected) {// slide to sakora
				if (slot1X < 40)
					slot1X += slideSpeed * delta;
				else
					slot1X = 40;
				if (slot2X < 360)
					slot2X += slideSpeed * delta;
				else
					slot2X = 360;
				if (slot3X < 680)
					slot3X += slideSpeed * delta;
				else
					slot3X = 680;
				if(slot1X == 40 && slot2X == 360 && slot3X == 680){
					sakoraSelected = true;
					labadiSelected = false;
					dumsorSelected = false;
					chorkorSelected = false;
					stageSelected = false;
					slidingBack = false;
					playSound(cashSound);
				}
			} else if (dumsorSelected) {//slide to labadi
				if (slot1X < -200)
					slot1X += slideSpeed * delta;
				else
					slot1X = -200;
				if (slot2X < 20)
					slot2X += slideSpeed * delta;
				else
					slot2X = 20;
				if (slot3X < 420)
					slot3X += slideSpeed * delta;
				else
					slot3X = 420;
				if (slot4X < 680)
					slot4X += slideSpeed * delta;
				else
					slot4X = 680;
				if(slot1X == -200 &&  slot2X == 20&& slot3X == 420&& slot4X == 680){
					sakoraSelected = false;
					labadiSelected = true;
					dumsorSelected = false;
					chorkorSelected = false;
					stageSelected = false;
					slidingBack = false;
					playSound(cashSound);
				}
				
			}else if (chorkorSelected) {//slide to dumsor
				if (slot2X < -290)
					slot2X += slideSpeed * delta;
				else
					slot2X = -290;
				if (slot3X < 60)
					slot3X += slideSpeed * delta;
				else
					slot3X = 60;
				if (slot4X < 420)
					slot4X += slideSpeed * delta;
				else
					slot4X = 420;
				if (slot5X < 680)
					slot5X += slideSpeed * delta;
				else
					slot5X = 680;
				
				if(slot2X == -290 && slot3X == 60&&slot4X == 420&&slot5X == 680){
					sakoraSelected = false;
					labadiSelected = false;
					dumsorSelected = true;
					chorkorSelected = false;
					stageSelected = false;
					slidingBack = false;
					playSound(cashSound);
				}

			} else if (stageSelected) {//slide to chorkor
				if (slot3X < -200)
					slot3X += slideSpeed * delta;
				else
					slot3X = -200;
				if (slot4X < 60)
					slot4X += slideSpeed * delta;
				else
					slot4X = 60;
				if (slot5X < 420)
					slot5X += slideSpeed * delta;
				else
					slot5X = 420;
				if(slot3X == -200 && slot4X == 60&& slot5X == 420){
					sakoraSelected = false;
					labadiSelected = false;
					dumsorSelected = false;
					chorkorSelected = true;
					stageSelected = false;
					slidingBack = false;
					playSound(cashSound);
				}

			
			}

		}
    }

}
