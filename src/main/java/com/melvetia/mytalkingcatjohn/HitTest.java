package com.melvetia.mytalkingcatjohn;

import com.badlogic.gdx.math.Rectangle;

/**
 * Hit checks for the buttons, in the screens' 480x800 world.
 */
public class HitTest {

	public static boolean isInside(Rectangle bounds, float x, float y) {
		return bounds.contains(x, y);
	}
}
