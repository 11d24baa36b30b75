package com.ralvavan.playeranime;

/**
 * Camera translation for a shot: x and y centre the shot, z is the (negative) depth that fits it.
 */
public class ViewTransform {

	public final float x;
	public final float y;
	/**
	 * applyTransform shows a page height of 2·|z|; z of 0 keeps scale 1.
	 */
	public final float z;

	public ViewTransform(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

}
