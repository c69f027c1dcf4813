/*
 * Walks the playground chooser with arrow taps and flings, checking the slide and cash sounds, the
 * saved choice, and that back from the chooser releases the guitar model.
 */
package com.melvetia.mytalkingcatjohn.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import org.junit.Test;

import com.melvetia.mytalkingcatjohn.CatModel;

public class PlaygroundTest extends GameTestBase {

	private void step(float x) {
		// The arrows sit at y 370, the left one near x 50 and the right one near 400; the 30
		// frames let the slide finish.
		tap(x, 370);
		frames(30);
	}

	@Test
	public void arrowsAndFlingsStepThroughTheFivePlaygroundsAndNoFurther() {
		toChooser();
		PlaygroundScreen chooser = (PlaygroundScreen) game.getScreen();
		// Left on the first sign moves nothing, so no slide sound plays.
		step(50);
		verify(sound("slide.ogg"), never()).play(anyFloat());
		step(400);
		chooser.fling(-900, 0, 0);
		frames(30);
		step(400);
		chooser.fling(-900, 0, 0);
		frames(30);
		step(400);
		// Five moves right were asked for, but only four played: from the first of five signs, the
		// fifth move is refused.
		verify(sound("slide.ogg"), times(4)).play(0.1f);
		verify(sound("cash.ogg"), times(4)).play(0.1f);
		chooser.fling(900, 0, 0);
		frames(30);
		step(50);
		// One fling back and one left arrow go from the fifth sign to the third, which is saved as
		// "dumsor".
		choose();
		assertEquals("dumsor", prefs.getString("playground"));
	}

	@Test
	public void theCentredSignIsSavedAndTheCatsHomeShows() {
		toChooser();
		choose();
		assertTrue(game.getScreen() instanceof HomeScreen);
		assertEquals("sakora", prefs.getString("playground"));
		assertNotNull(HomeScreen.guitarCat);
	}

	@Test
	public void backReleasesTheGuitarAfterPlaySkipsTheSpinnerForTheActiveCat() {
		toChooser();
		choose();
		CatModel idleCat = HomeScreen.idleCat;
		tap(40, 30);
		// idleCat is still loaded, so Play opens the chooser at once instead of spinning.
		tap(120, 540);
		assertTrue(game.getScreen() instanceof PlaygroundScreen);
		assertSame(idleCat, HomeScreen.idleCat);
		assertNotNull(HomeScreen.guitarCat);
		tap(50, 30);
		assertTrue(game.getScreen() instanceof MainMenuScreen);
		assertNull(HomeScreen.guitarCat);
	}

	@Test
	public void withTheSoundSettingOffTheSignsSlideSilently() {
		prefs.putBoolean("playSound", false);
		toChooser();
		step(400);
		choose();
		assertEquals("labadi", prefs.getString("playground"));
		verify(sound("slide.ogg"), never()).play(anyFloat());
		verify(sound("cash.ogg"), never()).play(anyFloat());
	}
}
