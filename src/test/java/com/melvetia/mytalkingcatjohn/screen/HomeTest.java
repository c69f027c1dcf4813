/*
 * Checks that the home screen builds its backdrop from the saved playground and plays the idle
 * animation, and that its back icon leads to the main menu without the held touch carrying on.
 */
package com.melvetia.mytalkingcatjohn.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.badlogic.gdx.math.Quaternion;

public class HomeTest extends GameTestBase {

	@Test
	public void theHomeShowsTheChosenPlaygroundWithTheIdleCatThenBackToTheMenu() {
		toChooser();
		// The right arrow moves one sign, so "labadi" is chosen, which is items2.png from x 544.
		tap(400, 370);
		frames(30);
		choose();
		HomeScreen home = (HomeScreen) game.getScreen();
		assertEquals("data/items2.png", home.backgroundRegion.getTexture().toString());
		assertEquals(544, home.backgroundRegion.getRegionX());
		assertSame(HomeScreen.idleCat, HomeScreen.activeCat);
		Quaternion pose = HomeScreen.activeCat.nodes.first().localTransform.getRotation(new Quaternion());
		frames(30);
		assertNotEquals(pose, HomeScreen.activeCat.nodes.first().localTransform.getRotation(new Quaternion()));
		tap(40, 30);
		assertTrue(game.getScreen() instanceof MainMenuScreen);
	}

	@Test
	public void aTouchHeldOnFromTheBackIconStopsAtTheMainMenu() {
		toChooser();
		choose();
		// The touch stays down for five frames after the main menu appears; MainGame withholds
		// update from that menu until the touch is lifted, so its home icon in the same corner is
		// not pressed.
		hold(40, 30, 5);
		game.render();
		assertTrue(game.getScreen() instanceof MainMenuScreen);
	}
}
