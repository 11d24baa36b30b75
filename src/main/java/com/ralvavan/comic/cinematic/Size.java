package com.ralvavan.comic.cinematic;

/**
 * Pixel width and height of a page image or a device screen.
 */
public class Size {

	/**
	 * Fields are public. Page.setSize copies the values, not the Size object.
	 */
	public float width;
	public float height;

	public Size(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public String toString() {
		return width + "x" + height;
	}

}
