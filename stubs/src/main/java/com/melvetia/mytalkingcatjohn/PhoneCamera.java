package com.melvetia.mytalkingcatjohn;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;

/**
 * Stand-in for the phone's camera, which a desktop machine lacks: the picture it takes is the
 * image file named by the system property camera.picture (default camera.png in the working
 * directory), or none when there is no such file.
 */
public class PhoneCamera {

	static Pixmap takePicture() {
		FileHandle file = Gdx.files.absolute(System.getProperty("camera.picture", "camera.png"));
		return file.exists() ? new Pixmap(file) : null;
	}
}
