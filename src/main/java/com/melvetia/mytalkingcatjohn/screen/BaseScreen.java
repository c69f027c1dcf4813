package com.melvetia.mytalkingcatjohn.screen;

import com.badlogic.gdx.ScreenAdapter;

/**
 * A screen that MainGame updates and then renders every frame.
 */
public abstract class BaseScreen extends ScreenAdapter {
	/** Set by a screen that has freed its resources, so its render in the same frame draws nothing. */
	protected boolean disposed;

	public abstract void update(float delta);
}
