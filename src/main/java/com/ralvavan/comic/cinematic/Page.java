/*
 * A page of a cinematic: its scenes in order, its size, and its scale factors. Scene rects are
 * fractions of the page and shot regions are fractions of their scene, so hit tests and focus
 * points multiply through those two levels.
 */
package com.ralvavan.comic.cinematic;

import android.graphics.PointF;

import java.util.Vector;

public class Page {

	public String pageId;
	public Vector<Scene> scenes;

	public float width;
	public float height;
	
	private float scaleFactors [] = {1,1,1};

	public Page(String id) {
		this.pageId = id;
		scenes = new Vector<Scene>();
	}

	public String getPageId() {
		return pageId;
	}

	public void setSize(Size size) {
		width = size.width;
		height = size.height;
	}

	public float getAspectRatio() {
		return width/height;
	}

	public int getSceneCount() {
		return scenes.isEmpty() ? 0 : scenes.size();
	}

	public Scene getScene(int index) {
		return index < scenes.size() && index >= 0 ? scenes.get(index) : null;
	}

	public void addScene(Scene scene) {
		if (scene != null) {

			// Each added scene is stamped with the page id, which Cinematic.getSceneNumber later
			// reads back as a number.
			scene.setTag(pageId);
			scenes.add(scene);
		}
	}

	public Scene getLastScene()
	{
		return scenes.lastElement();
	}

	public Vector<Scene> getScenes() {
		return new Vector<Scene>(scenes);
	}

	// Returns an array containing sceneIndex and shotIndex
	public int[] findShotAt(float pointX, float pointY)
	{
		// The point must be in the same units as the scene rects. The result is {-1, -1} when no
		// scene contains it. Otherwise it holds the first scene that contains the point and the
		// shot that findShotIndexAt picks.
		int result[] = new int[2];
		
		int sceneIndex = -1;
		for (int i = 0; i < getSceneCount() && sceneIndex == -1; i++)
		{
			if (getScene(i).getRect().contains(pointX,pointY))
			{
				sceneIndex = i;
			}
		}
		
		result[0] = sceneIndex;
		
		int shotIndex = -1;
		if (sceneIndex != -1)
		{
			shotIndex = getScene(sceneIndex).findShotIndexAt(new PointF(pointX,pointY));
		}
		
		result[1] = shotIndex;
		
		return result;
	}

	public float[] getScaleFactors() {
		return scaleFactors;
	}

	public void setScaleFactors(float[] scaleFactors) {
		this.scaleFactors = scaleFactors;
	}
	
	public float[] computeShotFocus(int sceneIndex, int shotIndex) {
		
	    // Example: page 1000x800, scene rect (0.5, 0, 1, 0.5), shot region (0, 0, 0.5, 1). The
	    // shot is 250x200 with center (625, 100). At aspectRatio 1.5 the shot ratio 0.8 is
	    // smaller, so the radius is 250*0.32 = 80 and the result, relative to the page center, is
	    // {125, -300, 80}.
	    Scene sc = getScene(sceneIndex);
	    
	    float offx = width*sc.getRect().left;
	    float offy = height*sc.getRect().top;	    
	    
	    // An out-of-range shot index falls back to the first shot.
	    if (shotIndex>=sc.getShotCount()) {
	    	shotIndex = 0;
	    }
		Shot sh = sc.getShots().get(shotIndex);
				
		offx += (sh.getRegion().left * sc.getRect().width() * width) ;
		offy += (sh.getRegion().top * sc.getRect().height() * height) ;
		
		float widthF = sh.getRegion().width()*sc.getRect().width() * width;
		float heightF = sh.getRegion().height()*sc.getRect().height() * height;
		
		float resX = offx + widthF/2;
		float resY = offy + heightF/2;
		float resR = DeviceProfile.aspectRatio < heightF/widthF ? heightF * 0.5f : widthF * .32f;

		float[] result = {
			 resX - this.width/2,
			 resY - this.height/2,
			 resR
		};		
		
		return result;
	}
	
	public String toString() {
		return "\n Page id= " + pageId + " scenes:\n " + scenes.toString();
	}
	
}
