/*
 * Works the performance screen reached through Talk: its pop-up menu of guitar, knee and rumba,
 * the screenshot flash and album counter, photo mode with and without a camera picture, the hat,
 * mute and backdrop buttons, and the two-step back. Fields such as currentCat, menuOpen and catX
 * are read straight off the screen between frames.
 */
package com.melvetia.mytalkingcatjohn.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.verify;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.utils.BufferUtils;

public class PerformanceTest extends GameTestBase {
	CatPerformanceScreen stage;

	@Before
	public void toPerformance() {
		toMenu();
		tap(360, 540);
		stage = (CatPerformanceScreen) game.getScreen();
	}

	@Test
	public void theMenuSwitchesGuitarKneeAndRumbaEachWithItsSound() {
		// (194, 40) opens the pop-up; its items sit at y 650, with guitar at x 79, knee at 159 and
		// rumba at 239.
		tap(194, 40);
		assertTrue(stage.menuOpen);
		tap(159, 650);
		assertSame(stage.kneeCat, stage.currentCat);
		verify(sound("ball.ogg")).play(1f);
		tap(194, 40);
		tap(159, 650);
		assertFalse(stage.guitarActive);
		tap(194, 40);
		tap(239, 650);
		assertSame(stage.rumbaCat, stage.currentCat);
		verify(sound("salsa.ogg")).play(1f);
		int catX = stage.catX;
		// Rumba moves the cat sideways, so catX changes within ten frames.
		frames(10);
		assertNotEquals(catX, stage.catX);
		tap(194, 40);
		tap(79, 650);
		assertSame(stage.guitarCat, stage.currentCat);
		verify(sound("rock.ogg")).play(1f);
		assertFalse(stage.menuOpen);
	}

	@Test
	public void eachFlashSavesOneScreenshotNumberedAfterTheLast() throws InterruptedException {
		FileHandle album = Gdx.files.external("catAlbum");
		// Emptying the album first makes the exists checks count only this run's files.
		album.deleteDirectory();
		// Clearing the recorded GL calls leaves only the flashes' texture deletions for the final
		// verify, which expects exactly one.
		clearInvocations(Gdx.gl);
		for (int i = 0; i < 2; i++) {
			tap(178, 630);
			// Renders, sleeping 10 ms between frames, until the screen clears flashing, so the
			// second tap comes only after the first flash has ended.
			while (stage.flashing) {
				Thread.sleep(10);
				game.render();
			}
		}
		assertTrue(album.child("screenshot1.png").exists());
		assertTrue(album.child("screenshot2.png").exists());
		assertFalse(album.child("screenshot3.png").exists());
		assertEquals(2, prefs.getInteger("screenshotId"));
		verify(Gdx.gl).glDeleteTexture(anyInt());
	}

	@Test
	public void photoModeHidesTheButtonsAndTheCamerasPictureBecomesTheFace() throws IOException {
		File picture = File.createTempFile("camera", ".png");
		PixmapIO.writePNG(new FileHandle(picture), new Pixmap(8, 8, Pixmap.Format.RGBA8888));
		// PhoneCamera reads this property, so the 8x8 PNG becomes the picture and the face region
		// is 8 wide; the property stays set for the rest of the JVM, so each photo test sets its
		// own.
		System.setProperty("camera.picture", picture.getPath());
		tap(293, 630);
		assertTrue(stage.photoMode);
		assertEquals(8, stage.customRegion.getRegionWidth());
		tap(400, 700);
		assertFalse(stage.photoMode);
	}

	@Test
	public void photoModeWithNoPictureLeavesNoFaceAndTheHandHintMoving() {
		// A missing file makes takePicture return null, so no texture is pending and customRegion
		// stays null.
		System.setProperty("camera.picture", "no-such-picture.png");
		tap(293, 630);
		assertTrue(stage.photoMode);
		int spotX = stage.spotX;
		frames(5);
		assertNull(stage.customRegion);
		assertNotEquals(spotX, stage.spotX);
	}

	@Test
	public void hatMuteBackdropAndATapOnTheCat() {
		tap(358, 30);
		assertTrue(stage.hatOn);
		tap(358, 30);
		assertFalse(stage.hatOn);
		tap(150, 450);
		verify(sound("meow.ogg")).play(1f);
		tap(275, 30);
		assertTrue(stage.muted);
		verify(sound("meow.ogg")).stop();
		tap(275, 30);
		assertFalse(stage.muted);
		verify(sound("rock.ogg")).play(1f);
		tap(440, 40);
		assertEquals("data/items4.png", stage.bgPrevious.getTexture().toString());
		for (int i = 0; i < 3; i++) {
			tap(440, 40);
		}
		assertEquals(0, stage.backgroundIndex);
		assertEquals("data/items1.png", stage.bgPrevious.getTexture().toString());
	}

	@Test
	public void backClosesTheMenuFirstThenShowsTheMainMenu() {
		tap(194, 40);
		tap(40, 30);
		assertFalse(stage.menuOpen);
		assertSame(stage, game.getScreen());
		tap(40, 30);
		assertTrue(game.getScreen() instanceof MainMenuScreen);
		// Counts the unsafe buffer bytes before a second visit that opens knee and leaves; equal
		// totals mean the visit leaves no net unsafe allocation behind.
		long allocated = BufferUtils.getAllocatedBytesUnsafe();
		tap(360, 540);
		tap(194, 40);
		tap(159, 650);
		tap(40, 30);
		assertEquals(allocated, BufferUtils.getAllocatedBytesUnsafe());
	}
}
