package com.melvetia.mytalkingcatjohn;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * What the screens share: the looping music, the sounds, the picture taken for the cat's face and
 * the photo album's counter.
 */
public class GameController {
	private final Music music;
	private final ObjectMap<String, Sound> sounds = new ObjectMap<String, Sound>();
	private final Preferences prefs;
	private Texture pendingTexture;

	public GameController() {
		music = Gdx.audio.newMusic(Gdx.files.internal("data/music.ogg"));
		music.setLooping(true);
		prefs = Gdx.app.getPreferences("com.melvetia.alikoto.settings.prefs");
	}

	public void startMusic() {
		music.play();
	}

	public void stopMusic() {
		music.stop();
	}

	public void pauseIdle() {
		music.pause();
	}

	public void onMenuShown() {
		startMusic();
	}

	/**
	 * Plays data/name at the given volume; each file is loaded once and kept.
	 */
	public void playSound(String name, float volume) {
		Sound sound = sounds.get(name);
		if (sound == null) {
			sound = Gdx.audio.newSound(Gdx.files.internal("data/" + name));
			sounds.put(name, sound);
		}
		sound.play(volume);
	}

	public void playCatSound() {
		playSound("meow.ogg", 1f);
	}

	public void onMenuItemTapped() {
		playSound("tap.ogg", 1f);
	}

	public void onSingTapped() {
		playSound("sing.ogg", 1f);
	}

	/** Stops every sound that playSound has played. */
	public void onLeave() {
		for (Sound sound : sounds.values()) {
			sound.stop();
		}
	}

	public void muteAll() {
		stopMusic();
		onLeave();
	}

	/** The id after the last saved screenshot's, "1" for the first. */
	public String nextScreenshotId() {
		return String.valueOf(prefs.getInteger("screenshotId", 0) + 1);
	}

	public void setScreenshotId(String id) {
		prefs.putInteger("screenshotId", Integer.parseInt(id)).flush();
	}

	/** Takes a picture with the phone's camera and keeps it for the screen that asked for it. */
	public void beginPhotoMode() {
		Pixmap picture = PhoneCamera.takePicture();
		if (picture != null) {
			pendingTexture = new Texture(picture);
			picture.dispose();
		}
	}

	public Texture pendingTexture() {
		return pendingTexture;
	}

	/** Forgets the picture once a screen has taken it to draw. */
	public void clearPendingTexture() {
		pendingTexture = null;
	}

	/** Disposes a picture that no screen has taken. */
	public void resetCamera() {
		if (pendingTexture != null) {
			pendingTexture.dispose();
			pendingTexture = null;
		}
	}
}
