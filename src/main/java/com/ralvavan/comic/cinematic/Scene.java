package com.ralvavan.comic.cinematic;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import com.ralvavan.playeranime.FloatArrayParser;

import java.util.Vector;

/**
 * The rect is a fraction of the page, and shot regions are fractions of this rect.
 */
public class Scene {

	public RectF	getRect() {
		return rect;
	}

	public void setRect(RectF rect) {
		this.rect = rect;
	}

	/**
	 * Id of model object.
	 */
	public String sceneId;

	public String tag;

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public boolean flagged = false;
	
	public String description = "";
	public String note;

	public RectF rect;

	public String fileName;

	public Vector<Shot> shots;

	private float[] timing = null;
	private int duration = 710;
	private int sceneOrder = 0;
	private int sceneGroup = 0;

	private float width = 0, height = 0;

	public Scene(String sceneId) {
		this.sceneId = sceneId;
		tag = null;
		shots = new Vector<Shot>();
	}	

	public String getSceneId() {
		return sceneId;
	}

	// resources/source management ------->
	public void setFileName(String f) {
		fileName = f;
	}	

	public String getFileName() {
		return fileName;
	}	

	public void setTiming(String timingbuffer) {
		timing = FloatArrayParser.parse(timingbuffer);
	}
	// <------ resources/source management



	// shots management ------->
	public void addShot(Shot shot) {
		if (shot != null) shots.add(shot);
	}

	public int getShotCount() {
		return shots.size();
	}

	public Vector<Shot> getShots() {
		// This returns a copy, so callers adding to it do not change the scene.
		return new Vector<Shot>(shots);		
	}

	public Shot getFirstShot() {
		return shots.size() <= 0 ? null : shots.get(0);
	}

	public Shot getLastShot() {
		return shots.size() <= 0 ? null : shots.get(shots.size()-1);
	}	

	/**
	 * Returns the index of the shot containing the point, or else of the shot
	 * with the corner nearest to it. The point is converted in place.
	 * @param pointToConvert point in page coordinates
	 * @return index of the shot
	 */
	public int findShotIndexAt(PointF pointToConvert) {
		
		int indexShotToReturn = 0;
		
		RectF rect = getRect();
		
		// 1. Convert the point, which is in absolute coordinates, to
		//    a point that is ratio of the width/height.
		PointF convPoint = pointToConvert;
		convPoint.x -= rect.left;
		// A zero-width or zero-height rect makes these Infinity or NaN.
		convPoint.x *= 1.0f/rect.width();
		convPoint.y -= rect.top;
		convPoint.y *= 1.0f/rect.height();

		
		// 2. Loop through all the shots of the scene
		Vector<Shot> shots = this.getShots();
		
		if(null!=shots&&shots.size()>0)
		{
			float	minDistance = Float.MAX_VALUE;
			for (int i = 0, max = shots.size(); i < max; ++i) {
				
				// 3. Test whether the point is inside the shot, if so
				//	  return 
				Shot shot = shots.get(i);
				RectF shotRegion = shot.getRegion();
				if(shotRegion.contains(convPoint.x, convPoint.y))
				{
					return i;
				}
				
				// 4. If the point is not in the region, compute its distance
				//    to the 4 corners of the shot region, and pick the
				//	  smallest one of that.
				PointF	p1	=	new	PointF(shotRegion.left,shotRegion.top);
				float p1X	=	p1.x	-	convPoint.x;
				float p1Y	=	p1.y	-	convPoint.y;
				// Squared distance is enough to compare, because only the smallest value matters.
				float p1Distance	=	p1X	*	p1X	+	p1Y	*	p1Y;
				if(p1Distance < minDistance)
				{
					minDistance	=	p1Distance;
					indexShotToReturn	=	i;
				}
				
				PointF	p2	=	new	PointF(shotRegion.right,shotRegion.top);		
				float p2X	=	p2.x	-	convPoint.x;
				float p2Y	=	p2.y	-	convPoint.y;
				float p2Distance	=	p2X	*	p2X	+	p2Y	*	p2Y;	
				if(p2Distance < minDistance)
				{
					minDistance	=	p2Distance;
					indexShotToReturn	=	i;
				}			
				
				PointF	p3	=	new	PointF(shotRegion.left,shotRegion.bottom);					
				float p3X	=	p3.x	-	convPoint.x;
				float p3Y	=	p3.y	-	convPoint.y;
				float p3Distance	=	p3X	*	p3X	+	p3Y	*	p3Y;	
				if(p3Distance < minDistance)
				{
					minDistance	=	p3Distance;
					indexShotToReturn	=	i;
				}	
				
				PointF	p4	=	new	PointF(shotRegion.right,shotRegion.bottom);				
				float p4X	=	p4.x	-	convPoint.x;
				float p4Y	=	p4.y	-	convPoint.y;
				float p4Distance	=	p4X	*	p4X	+	p4Y	*	p4Y;	
				if(p4Distance < minDistance)
				{
					minDistance	=	p4Distance;
					indexShotToReturn	=	i;
				}				
			}
		}

		Log.w("indexOfShotWithPoint","indexOfShotWithPoint, shot = "+ indexShotToReturn);
		return indexShotToReturn;
	}
	// <------ shots management


	public float[] getTiming() {
		return timing;
	}	

	public void setTiming(float[] timing) {
		this.timing = timing;
	}	

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public int getDuration() {
		return duration;
	}	

	public void setDuration(int duration) {
		this.duration = duration;
	}	

	public int getSceneOrder() {
		return sceneOrder;
	}

	public void setSceneOrder(int sceneOrder) {
		this.sceneOrder = sceneOrder;
	}	

	public int getSceneGroup() {
		return sceneGroup;
	}

	public void setSceneGroup(int sceneGroup) {
		this.sceneGroup = sceneGroup;
	}	

	/**
	 * Replaces the last shot with the given one.
	 * @param lastShot
	 */
	public void replaceLastShot(Shot lastShot) {
		shots.remove(shots.size()-1);
		shots.add(lastShot);
	}

	public boolean containsColorShot() {
		boolean res = false;

		int i = 0;
		while (!res && i < shots.size()) {
			if (shots.get(i) instanceof ColorShot) res = true;
			i++;
		}

		return res;
	}

	public String	toString () {
		return "scene , File =" + this.getFileName() + " with " + shots.size() + " shots and rect: " + rect.toString() + "\n" + shots.toString();    	     	
	}
}
