/*
 * Keeps the screen size in static fields and derives aspectRatio, height over width, which Shot
 * and Page use to choose how a shot is framed. The two fixed profiles describe a 480x320 landscape
 * and a 320x480 portrait.
 */
package com.ralvavan.comic.cinematic;

public class DeviceProfile {	

	public static int currentIndex = 0;

	private String displayName;
	private String identifier;
	private Size size;


	static DeviceProfile portrait, landscape;

	public static String defaultDeviceName = "iPhone-H";

	public static int screenWidth = 0, screenHeight = 0;
	// screen height / width, -1 until both are known
	public static float aspectRatio = -1;

	public DeviceProfile(String displayName, String identifier, Size size) {
		this.displayName = displayName;
		this.identifier = identifier;
		this.size = size;
	}

	public String getIdentifier() {
		return identifier;
	}

	public static void setScreenWidth (int w) {
		screenWidth = w;
		// Recomputed only once both sides are non-zero: width 320 and height 480 give 1.5. Setting
		// either side to 0 keeps the last ratio.
		if (screenWidth != 0 && screenHeight != 0) aspectRatio = (float) screenHeight / screenWidth;
	}

	public static void setScreenHeight (int h) {
		screenHeight = h;
		if (screenWidth != 0 && screenHeight != 0) aspectRatio = (float) screenHeight / screenWidth;
	}

	public static void initProfiles() {
		landscape = new DeviceProfile("iPhone-H", "iPhone-H", new Size(480, 320));
		portrait = new DeviceProfile("iPhone-V", "iPhone-V", new Size(320, 480));
	}

	public static DeviceProfile getPortrait() {
		// initProfiles runs on every call, so each call returns a new object.
		initProfiles();

		return portrait;		
	}

	public static DeviceProfile getLandscape() {
		initProfiles();

		return landscape;
	}

}
