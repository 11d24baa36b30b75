package com.ralvavan.comic.cinematic;

import com.ralvavan.playeranime.FloatArrayParser;

/**
 * Scale factors default to three ones until setScaleFactors parses a string.
 */
public class Asset {

	public String assetId;
	public String name;
	public String filename;

	public Size size;
	
	private float [] scaleFactors = {1.0f, 1.0f, 1.0f};

	public Asset(String assetId2, String name2, String filename2, Size size2) {

		assetId = assetId2;
		name = name2;
		filename = filename2;
		size = size2;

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
		scaleFactors = FloatArrayParser.parse(factors);
	}
	
	public String toString () {
		return "Page id=" + assetId + " name=" + name + " fileName=" + filename + " size=" + size.toString();
	}

}
