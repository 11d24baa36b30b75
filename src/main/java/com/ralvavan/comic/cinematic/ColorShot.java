/*
 * A shot carrying a color string, "0" by default. SceneSequence reads it to set its background
 * color.
 */
package com.ralvavan.comic.cinematic;

public class ColorShot extends Shot {

	private String label = "";
	private SceneSequence sequence = null;
	private String color = "0";
	
	public void setLabel(String label) {
		this.label = label;
	}
	public String getLabel() {
		return this.label;
	}
	
	public String getColor() {
		return color;
	}

	public ColorShot() {
	}	
	
	public ColorShot(Shot sh, String color) {
		super(sh);
		this.color = color;
	}
}
