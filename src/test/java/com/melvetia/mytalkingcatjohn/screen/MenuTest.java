/*
 * Drives the title and the main menu: a touch opens the menu and starts the music, Play spins
 * before the cats load, Talk and Sing act at once, and home releases the cats.
 */
package com.melvetia.mytalkingcatjohn.screen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.verify;

import org.junit.Test;

import com.melvetia.mytalkingcatjohn.MainGame;

public class MenuTest extends GameTestBase {

	@Test
	public void aTouchOnTheTitleOpensTheMainMenu() {
		assertTrue(game.getScreen() instanceof TitleScreen);
		toMenu();
		assertTrue(game.getScreen() instanceof MainMenuScreen);
		verify(music).play();
	}

	@Test
	public void playTurnsTheSpinnerThenLoadsTheCatsAndShowsTheChooser() {
		toMenu();
		tap(120, 540);
		MainMenuScreen menu = (MainMenuScreen) game.getScreen();
		assertTrue(menu.spinning);
		// The models are loaded only once the spinner's 31 frames have run.
		assertNull(HomeScreen.idleCat);
		frames(31);
		assertTrue(game.getScreen() instanceof PlaygroundScreen);
		assertNotNull(HomeScreen.idleCat);
		assertNotNull(HomeScreen.singCat);
		assertNotNull(HomeScreen.playCat);
		verify(sound("tap.ogg")).play(1f);
	}

	@Test
	public void talkShowsThePerformance() {
		toMenu();
		tap(360, 540);
		assertTrue(game.getScreen() instanceof CatPerformanceScreen);
	}

	@Test
	public void singPlaysTheSong() {
		toMenu();
		tap(120, 320);
		verify(sound("sing.ogg")).play(1f);
		assertTrue(game.getScreen() instanceof MainMenuScreen);
	}

	@Test
	public void homeReleasesTheCatsSoPlayLoadsThemAgain() {
		toChooser();
		choose();
		tap(40, 30);
		// The second tap at the same corner hits the main menu's home icon, which returns to the
		// kept TitleScreen and nulls every static model.
		tap(40, 30);
		assertSame(MainGame.homeScreen, game.getScreen());
		assertNull(HomeScreen.idleCat);
		assertNull(HomeScreen.playCat);
		assertNull(HomeScreen.singCat);
		assertNull(HomeScreen.activeCat);

		toMenu();
		// With idleCat null again, Play has to spin and load the models anew.
		tap(120, 540);
		assertTrue(((MainMenuScreen) game.getScreen()).spinning);
		frames(31);
		assertNotNull(HomeScreen.idleCat);
		assertFalse(game.getScreen() instanceof MainMenuScreen);
	}
}
