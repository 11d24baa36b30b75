/*
 * Groups one or more scenes for playback and sorts their shots into color shots and image shots.
 * Any plain Shot is wrapped as an ImageShot with its scene's file and size. The background color
 * comes from the first color shot met, in scene order and then shot order.
 */
package com.ralvavan.comic.cinematic;

import java.util.Vector;

public class SceneSequence {
	
	private Vector<ColorShot> colorShots = null;
	private Vector<ImageShot> imageShots = null;
	private String sceneId = "";
	private String label = "";
	private String caption = "";
	// -1 until the first color shot sets it
	private long backgroundColor = 0xffffffff;
	
	public Vector<Scene> scenes; 
	
	public void setColorShots(Vector<ColorShot> colorShots) {
		this.colorShots = colorShots;
	}

	public Vector<ColorShot> getColorShots() {
		return this.colorShots;
	}
	
	public void setImageShots(Vector<ImageShot> imageShots) {
		this.imageShots = imageShots;
	}

	public Vector<ImageShot> getImageShots() {
		return this.imageShots;
	}
	
	public String getSceneId() {
		return sceneId;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public String getLabel() {
		return this.label;
	}
	
	public long getBackgroundColor() {
		return this.backgroundColor;
	}
	
	public void setBackgroundColor(String c) {
		// A 6-digit value gets an opaque FF alpha, and "0" means opaque black. The hex is parsed
		// as a long and then narrowed to int, so "336699" becomes 0xFF336699, stored as a negative
		// long. Any other length is parsed as given.
		if (c.length() == 6) c = "FF" + c;
		else if (c.equals("0")) c= "FF000000";
		this.backgroundColor = (int) (long) Long.valueOf(c, 16);
	}
	
	public SceneSequence( Scene scene ) {	
		scenes = new Vector<Scene>();
		sceneId = scene.getSceneId();

		Vector<ColorShot> cps = new Vector<ColorShot>();
		Vector<ImageShot> iss = new Vector<ImageShot>();

		for (int i = 0; i < scene.getShotCount(); i++) {
			if (scene.getShots().get(i) instanceof ColorShot) {
				// A color that parses to -1, such as "FFFFFFFF", leaves the marker in place, so a
				// later color shot can still set it.
				if (backgroundColor == 0xffffffff) setBackgroundColor(((ColorShot) scene.getShots().get(i)).getColor());
				cps.add((ColorShot) scene.getShots().get(i));
			} else {
				if (scene.getShots().get(i) instanceof ImageShot) {
					iss.add((ImageShot) scene.getShots().get(i));
				} else {
					// The scene's width and height are cast to int, which drops any fraction.
					ImageShot is = new ImageShot(scene.getShots().get(i), scene.getFileName(), (int)scene.getWidth(), (int)scene.getHeight());
					iss.add(is);
				}
			}
		}

		this.setColorShots(cps);
		this.setImageShots(iss);
		
		scenes.add(scene);
	}

	public SceneSequence( Vector<Scene> sequenceScenes ) {	
		// The given vector is kept, not copied, and must hold at least one scene. The first
		// scene's id names the sequence.
		scenes = sequenceScenes;
		sceneId = scenes.get(0).getSceneId();

		Vector<ColorShot> cps = new Vector<ColorShot>();
		Vector<ImageShot> iss = new Vector<ImageShot>();

		for (int i = 0; i < scenes.size(); i++) {
			for (int j = 0; j < scenes.get(i).getShotCount(); j++) {
				if (scenes.get(i).getShots().get(j) instanceof ColorShot) {
					if (backgroundColor == 0xffffffff) setBackgroundColor(((ColorShot) scenes.get(i).getShots().get(j)).getColor());
					cps.add((ColorShot) scenes.get(i).getShots().get(j));
				} else {
					if (scenes.get(i).getShots().get(j) instanceof ImageShot) {
						iss.add((ImageShot) scenes.get(i).getShots().get(j));
					} else {
						ImageShot is = new ImageShot(scenes.get(i).getShots().get(j), scenes.get(i).getFileName(), (int)scenes.get(i).getWidth(), (int)scenes.get(i).getHeight());
						iss.add(is);
					}
				}
			}
		}

		this.setColorShots(cps);
		this.setImageShots(iss);		
	}

}
