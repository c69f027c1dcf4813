/*
 * Runs the main menu: each frame it draws a background, three button plates with their icons and a
 * back icon in a fixed 480x800 space, and each update it polls the touch point and routes to
 * another screen. Touches are unprojected through a camera that matches the drawing projection, so
 * the bounds rectangles and the drawn icons share one coordinate space. Play either switches
 * straight to PlaygroundScreen or, when no cat is active, first shows a spinner and loads three
 * cat models into HomeScreen's static fields. Going home frees those models and clears the fields,
 * so the next Play loads them again.
 */
package com.melvetia.mytalkingcatjohn.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.loader.G3dModelLoader;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.UBJsonReader;
import com.melvetia.mytalkingcatjohn.CatModel;
import com.melvetia.mytalkingcatjohn.GameController;
import com.melvetia.mytalkingcatjohn.HitTest;
import com.melvetia.mytalkingcatjohn.MainGame;

public class MainMenuScreen extends BaseScreen {
	
	private SpriteBatch batch;
	private Texture items1Texture;
	private Texture items2Texture;
	
	OrthographicCamera camera;
	MainGame game;
	GameController controller;
	/**
	 * Reused on every update to hold the latest touch, first in window pixels and then, after
	 * unprojecting, in the 480x800 menu space.
	 */
	public static Vector3 touchPoint;
	public static boolean touching;
	
	TextureRegion backgroundRegion,
									menuButtonRegion,
									playRegion,
									talkRegion,
									singRegion,
									backRegion,
									spinnerRegion;
	
	Rectangle playBounds,
										talkBounds,
										singBounds,
										backBounds;
	
	/**
	 * While spinning is set, each update adds 5 to spinAngle, so after 30 updates it reaches 150
	 * and the screen loads the models and moves on.
	 */
	float spinAngle;
	boolean spinning;
	
	private final Matrix4 projection = new Matrix4();
	
	
	public MainMenuScreen(MainGame game){
		this.game = game;
		this.controller = game.controller;
		this.controller.onMenuShown();
		spinAngle = 0;
		spinning = false;
		touching = false;
		batch = new SpriteBatch();
		// Centring an 800-tall, 480-wide view on (240, 400) makes unproject map window pixels to x
		// 0..480 and y 0..800 with y upward, the same space used by render's setToOrtho2D and by
		// the bounds rectangles.
		camera = new OrthographicCamera(480, 800);
		camera.translate(240, 400);
		camera.update();
		touchPoint = new Vector3();
		
		/* Load the textures and create the texture regions*/
		items1Texture = new Texture(Gdx.files.internal("data/items1.png"));
		items1Texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		
		items2Texture = new Texture(Gdx.files.internal("data/items2.png"));
		items2Texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		
		backgroundRegion = new TextureRegion(items2Texture, 0, 0, 480, 800);
		menuButtonRegion = new TextureRegion(items1Texture, 832, 331, 188, 155);
		playRegion = new TextureRegion(items1Texture, 484, 88, 127, 135);
		talkRegion = new TextureRegion(items1Texture, 564, 240, 118, 124);
		singRegion = new TextureRegion(items1Texture, 634, 77, 169, 148);
		backRegion = new TextureRegion(items1Texture, 491, 264, 57, 38);
		spinnerRegion = new TextureRegion(items2Texture, 1, 806, 124, 124);
		
		/*Set bounds for the three menu buttons and the back button*/
		playBounds = new Rectangle(66, 475, 127, 135);
		talkBounds = new Rectangle(274, 475, 169, 133);
		singBounds = new Rectangle(65, 261, 118, 124);
		backBounds = new Rectangle(0, 0, 120, 80);
	
	}
	
	private void loadModels(){
		UBJsonReader reader = new UBJsonReader();
		G3dModelLoader modelLoader = new G3dModelLoader(reader);

		// Only playCat is tested, so once it is set all three models are taken as loaded; goHome
		// nulls all three, which makes the next call load them again.
		if(HomeScreen.playCat == null){
			HomeScreen.idleCat = new CatModel(modelLoader.loadModel(Gdx.files.internal("data/idle.g3db")),0f,-1.7F,-0.5F);
			HomeScreen.idleCat.transform.rotate(1, 0, 0, -40);
			
			HomeScreen.singCat = new CatModel(modelLoader.loadModel(Gdx.files.internal("data/sing.g3db")),0f,-2.2F,-0.8F);
			HomeScreen.singCat.transform.rotate(1, 0, 0, -40);
			
			HomeScreen.playCat = new CatModel(modelLoader.loadModel(Gdx.files.internal("data/talk.g3db")),0f,-2.1F,-0.5F);
			HomeScreen.playCat.transform.rotate(0, 1, -1, -30);
			HomeScreen.playCat.transform.rotate(1, 0, 0, -40);
			HomeScreen.playCat.transform.scale(0.03f,0.03f, 0.03f);
		
		}
	
	}
	

	@Override
	public void dispose() {
		disposed = true;
		items1Texture.dispose();
		items2Texture.dispose();
		batch.dispose();

	}
	
	@Override
	public void show() {
		super.show();
	}
	

	@Override
	public void render(float delta) {
		// After dispose the batch and textures are freed, so drawing has to stop here.
		if(disposed){
			return;
		}
		projection.setToOrtho2D(0, 0, 480, 800);
		batch.setProjectionMatrix(projection);
		batch.begin();

		batch.enableBlending();

		batch.setColor(Color.WHITE);
		batch.draw(backgroundRegion,0,0, 480, 800);
		
		batch.draw(menuButtonRegion, 30, 467, 188, 155);
		batch.draw(menuButtonRegion, 268, 467, 188, 155);
		batch.draw(menuButtonRegion, 30, 255, 188, 155);
		
		if(spinning){
		// The spinner region is 124 by 124, so the swapped height and width arguments give the
		// same size; it turns about its own centre by minus spinAngle.
		batch.draw(spinnerRegion, 180, 400, spinnerRegion.getRegionWidth()/2f, spinnerRegion.getRegionHeight()/2f,
				spinnerRegion.getRegionHeight(), spinnerRegion.getRegionWidth(), 1, 1, -spinAngle,true);
		}

	
		batch.draw(playRegion, 66, 475, 127, 135);
		batch.draw(talkRegion, 300, 475, 118, 124);
		batch.draw(singRegion, 45, 261, 153.63637f, 134.54546f);
		// The negative width mirrors the back icon, so it covers x 13 to 70; backBounds (0..120,
		// 0..80) encloses it with room to spare.
		batch.draw(backRegion, 70, 15,-57, 38);

		batch.end();
	}
	

	@Override
	public void update(float delta){
		if(spinning){
			if(spinAngle< 150){
				spinAngle+=5;
			}else{
				loadModels();
				game.setScreen(new PlaygroundScreen(game));
				this.dispose();
				return;
			}
		}
		
    
		// Touches are polled rather than delivered as events, so holding a finger on a button
		// repeats its action on every update for as long as the touch lasts.
		if (!Gdx.input.isTouched()) {
			MainMenuScreen.touching = false;
		} else {
			MainMenuScreen.touching = true;
			touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0);
			camera.unproject(touchPoint);
			if (HitTest.isInside(playBounds, touchPoint.x, touchPoint.y)) {//PLAY IS TAPPED
				// Without an active cat the models still have to be loaded, so the spinner is
				// shown first and update loads them once spinAngle reaches 150; otherwise the
				// screen switches at once.
				if(HomeScreen.activeCat == null){
					controller.onMenuItemTapped();
					spinning = true;
					
				}else{
					controller.onMenuItemTapped();
					game.setScreen(new PlaygroundScreen(game));
					this.dispose();
					
				}
			}
			
			if (HitTest.isInside(talkBounds, touchPoint.x, touchPoint.y)) {//SPEAK/TALK IS TAPPED
				controller.onMenuItemTapped();			
				game.setScreen(new CatPerformanceScreen(game));
				this.dispose();
				
			}
			
			if (HitTest.isInside(singBounds, touchPoint.x, touchPoint.y)) {//SING IS TAPPED
				// Returning here skips the back-button and back-key checks for this update.
				controller.onSingTapped();				
				return;
					
			}
			
			if (HitTest.isInside(backBounds, touchPoint.x, touchPoint.y)) {//HOME Is TAPPED
				goHome();
			}
		}
		
		
		if (Gdx.input.isKeyPressed(Input.Keys.BACK)) {
			goHome();
		}
	
	}
	
	
	
	/**
	 * Switches to the shared home screen, then disposes each loaded cat model and nulls its field,
	 * so that loadModels reloads them later. It also clears activeCat, so the next Play takes the
	 * spinner path.
	 */
	private void goHome(){
		TitleScreen.inGame = false;
		game.setScreen(MainGame.homeScreen);
		
		if(HomeScreen.idleCat != null){
			HomeScreen.idleCat.model.dispose();
			HomeScreen.idleCat = null;
		}
		
		if(HomeScreen.playCat != null){
			HomeScreen.playCat.model.dispose();
			HomeScreen.playCat = null;
		}
		
		if(HomeScreen.singCat != null){
			HomeScreen.singCat.model.dispose();
			HomeScreen.singCat = null;
		}
		HomeScreen.activeCat = null;
		
		this.dispose();
				
	}
}
