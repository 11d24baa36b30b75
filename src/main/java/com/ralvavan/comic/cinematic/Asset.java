/*
 * Holds one page image asset: its id, display name, file name and size, plus per-axis scale
 * factors that start at 1 and can be replaced from a text list. Comic stores these by asset id.
 */
package com.ralvavan.comic.cinematic;

import com.ralvavan.playeranime.FloatArrayParser;

public class Asset {

	public String assetId;
	public String name;
	public String filename;

	public Size size;
	
	private float [] scaleFactors = {1.0f, 1.0f, 1.0f};

	public Asset(String assetId, String name, String filename, Size size) {

		this.assetId = assetId;
		this.name = name;
		this.filename = filename;
		this.size = size;

	}

	public String getAssetId() {
		return assetId;
	}

	public String getFileName() {
		return filename;
	}
	
	public Size getSize() {
		return size;
	}
	
	public float[] getScaleFactors() {
		return scaleFactors;
	}

	public void setScaleFactors(String factors) {
		// Replaces the whole array with whatever FloatArrayParser yields for the text.
		scaleFactors = FloatArrayParser.parse(factors);
	}
	
	public String toString () {
		return "Page id=" + assetId + " name=" + name + " fileName=" + filename + " size=" + size.toString();
	}

}
