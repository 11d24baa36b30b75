/*
 * A shot bound to an image. It copies another shot's timing, region and motion, and adds the
 * source file, the scene's pixel size and the ImageView that shows it.
 */
package com.ralvavan.comic.cinematic;

import android.widget.ImageView;

public class ImageShot extends Shot {

	private String sourceFile = "";

	private int sceneWidth = 0;
	private int sceneHeight = 0;
		
	private ImageView image = null;

	public void setImage(ImageView image) {
		this.image = image;
	}
	public ImageView getImage() {
		return this.image;
	}
	
	private SceneSequence sequence = null;
	
	public String getSourceFile() {
		return sourceFile;
	}

	public ImageShot() {
		
	}
	
	public ImageShot(Shot sh, String src, int sceneWidth, int sceneHeight) {
		super(sh);
		sourceFile= src;
		this.sceneWidth = sceneWidth;
		this.sceneHeight = sceneHeight;
	}

}
