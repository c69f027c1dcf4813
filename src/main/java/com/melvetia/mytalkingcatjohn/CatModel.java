package com.melvetia.mytalkingcatjohn;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;

/**
 * One of the cat's 3D models, placed at x, y, z.
 */
public class CatModel extends ModelInstance {

	public CatModel(Model model, float x, float y, float z) {
		super(model, x, y, z);
	}
}
