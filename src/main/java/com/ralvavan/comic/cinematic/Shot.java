/*
 * One camera step within a scene: a region of the scene given as fractions, wait, move and zoom
 * times with easing codes, and type and motion codes. computeTransform turns the region into a
 * view offset and zoom depth. It uses the scene's frame rect on the page, the page asset size and
 * the screen aspect ratio from DeviceProfile.
 */
package com.ralvavan.comic.cinematic;

import android.graphics.RectF;

import com.ralvavan.playeranime.ViewTransform;

public class Shot {

	/**
	 * Pause before the shot is displayed.
	 */
	public float wait;

	/**
	 * Duration of the move.
	 */
	public float move;

	/**
	 * Duration of the zoom.
	 */
	public float zoom;

	private int defaultDuration = 710;

	/**
	 * Region of the scene shown by the shot, as fractions of the scene size.
	 */
	public RectF region;

	public int type;

	public int motion;

	/**
	 * Easing of the move.
	 */
	public int moveEasing = 1;

	/**
	 * Easing of the zoom.
	 */
	public int zoomEasing = 1;

	public float cropRatio = 0;

	public Shot() {
		wait = 500;
		move = 500;
		zoom = 500;
		moveEasing = 1;
		zoomEasing = 1;

		type = 233;
		motion = 100;
	}	

	// copy constructor
	public Shot(Shot sh) {
		// Copies timing, easing, type and motion. The region is the same RectF object, not a copy,
		// and cropRatio starts again at 0.
		wait = sh.getWait();
		move = sh.getMove();
		zoom = sh.getZoom();
		region = sh.getRegion();	
		motion = sh.getMotion();
		type = sh.getType();
		moveEasing = sh.getMoveEasing();
		zoomEasing = sh.getZoomEasing();
	}

	public int getType() {
		return type;
	}	

	public float getWait() {
		return wait;
	}

	public int getMoveEasing() {
		return moveEasing;
	}

	public int getZoomEasing() {
		return zoomEasing;
	}	

	public float getMove() {
		return move;
	}

	public float getZoom() {
		return zoom;
	}

	public RectF getRegion() {
		return region;
	}	

	public void setRegion(RectF region) {
		this.region = region;
	}	

	public int getMotion() {
		return motion;
	}	

	public void setMotion(int motion) {
		this.motion = motion;
	}

	public String toString() {
		return "Shot " + this.getRegion().toString() + " wait=" + this.getWait() + "  move=" + this.getMove() + " (easing=" + moveEasing + ")  zoom=" + this.getZoom() + " (easing=" + zoomEasing + ")  type=" + type;
	}

    /**
     * Example: frame rect covering the whole page (1x1), page 1000x800, region (0, 0, 0.5, 0.5).
     * The shot is 500x400, so cropRatio is 0.8. At aspectRatio 1.5 the width branch gives offx
     * -250, offy -200 and offz -165, and motion 101 lowers offy by (1.5*500-400)/2 to -375.
     */
    public ViewTransform computeTransform(final RectF frameRect, final Asset page) {

    	// The ratio is computed on the first call and cached, so later calls reuse it even with a
    	// different frame rect or page.
    	if (this.cropRatio == 0) this.cropRatio = this.getRegion().height() *  frameRect.height() * page.getSize().getHeight() / (this.getRegion().width() * frameRect.width() * page.getSize().getWidth());    	
    	
        // centers (offx -> 0) the shot on the view
        float offx = -(this.getRegion().width()/2 + this.getRegion().left) * frameRect.width() * page.getSize().getWidth();

        float offy = -(this.getRegion().height()/2 + this.getRegion().top) * frameRect.height() * page.getSize().getHeight();

        float offz;

        // The screen is wider than the shot in proportion, so the shot's height fills the view,
        // and motion 104 or 103 shifts x one way or the other by half the extra width. While
        // aspectRatio is still -1, this branch is taken for any positive cropRatio.
        if (DeviceProfile.aspectRatio < this.cropRatio) {

            offz = -(this.getRegion().height() * frameRect.height() * page.getSize().getHeight() ) * 0.5f;

            if (this.motion == 104) {
                offx += ((1/DeviceProfile.aspectRatio * this.getRegion().height() *  frameRect.height() * page.getSize().getHeight() - this.getRegion().width() * frameRect.width() * page.getSize().getWidth())) / 2;
            } else {
                if (this.motion == 103) {
                    offx -= ((1/DeviceProfile.aspectRatio * this.getRegion().height() *  frameRect.height() * page.getSize().getHeight() - this.getRegion().width() * frameRect.width() * page.getSize().getWidth())) / 2;
                }
            }

        } else {

            offz = - this.getRegion().width() *  frameRect.width() * page.getSize().getWidth() *  0.33f;

            if (this.motion == 101) {
                offy -= (DeviceProfile.aspectRatio * this.getRegion().width() *  frameRect.width() * page.getSize().getWidth() - this.getRegion().height() *  frameRect.height() * page.getSize().getHeight()) / 2;
            } else {
                if (this.motion == 102) {
                    offy += (DeviceProfile.aspectRatio * this.getRegion().width() *  frameRect.width() * page.getSize().getWidth() - this.getRegion().height() *  frameRect.height() * page.getSize().getHeight()) / 2;
                }
            }

        }

        return new ViewTransform(offx, offy, offz);
    }	

}
