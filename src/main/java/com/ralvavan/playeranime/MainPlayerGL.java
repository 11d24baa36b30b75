package com.ralvavan.playeranime;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Handler;

import com.ralvavan.comic.cinematic.Scene;
import com.ralvavan.comic.cinematic.Shot;
import com.ralvavan.comic.cinematic.Transition;
import com.ralvavan.easing.Easing;
import com.ralvavan.playerscreen.PlayerScreenActivity;

/**
 * The animated comic player: plays the comic folder's cinematic (extra "AvePath") by itself. A GL
 * renderer is not rebuilt: it draws with the screen player's ordinary views and moves the page
 * view's matrix from shot to shot. Each shot waits its wait, moves (x and y) and zooms (depth) over
 * its move and zoom times with their easings, then stays for its scene's timing (one value a shot,
 * in milliseconds; the scene's duration for shots without one). Between scenes, the old scene's
 * disappear transition fades the page out and the new scene's appear transition fades it in, each
 * over its time. A tap or swipe still goes to the next or previous shot.
 */
public class MainPlayerGL extends PlayerScreenActivity {

	private final Handler handler = new Handler();
	private ValueAnimator animator;
	private boolean resumed;

	private final Runnable advance = new Runnable() {
		@Override
		public void run() {
			next();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		// Restarts the wait of the shot shown. While the comic is still being read current is -1,
		// and show(0) starts the wait later.
		if (current >= 0) scheduleNext();
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		handler.removeCallbacks(advance);
		// end(), not cancel(), so the end listener snaps to the target. With resumed already
		// false, scheduleNext then plans nothing, so this must follow the line setting it.
		if (animator != null) animator.end();
	}

	@Override
	protected void show(final int index) {
		handler.removeCallbacks(advance);
		// Cancelling runs the end listener, which applies the target, but its cancel flag stops it
		// from scheduling. Cancelling the fade drops its end action.
		if (animator != null) animator.cancel();
		pageView.animate().cancel();
		Scene from = current < 0 ? null : scene(current);
		final Scene to = scene(index);
		// Fades out only when the scene changes and the old scene has a disappear transition.
		Transition out = from == null || from == to ? null : cinematic.getDisappearTransition(from.getSceneId());
		if (out == null) {
			// Within one scene there is no appear fade either; a null scene makes appear set full
			// opacity.
			appear(index, from == to ? null : to);
			return;
		}
		// The new shot is shown only once the fade ends, through appear.
		pageView.animate().alpha(0).setDuration((long) out.getTime()).withEndAction(new Runnable() {
			@Override
			public void run() {
				appear(index, to);
			}
		});
	}

	private void appear(int index, Scene scene) {
		Transition in = scene == null ? null : cinematic.getAppearTransition(scene.getSceneId());
		if (in != null) {
			pageView.setAlpha(0f);
			pageView.animate().alpha(1).setDuration((long) in.getTime());
		} else {
			pageView.setAlpha(1f);
		}
		super.show(index);
	}

	@Override
	protected void moveTo(final ViewTransform from, final ViewTransform to, final Shot shot) {
		if (from == null) {
			applyTransform(to);
			// The first shot jumps into place and starts its wait at once.
			scheduleNext();
			return;
		}
		// Times of at least 1 ms avoid dividing by zero. The animation lasts the longer of the
		// two: with move 500 and zoom 1000, the move ends halfway while the zoom goes on.
		final float move = Math.max(shot.getMove(), 1), zoom = Math.max(shot.getZoom(), 1);
		animator = ValueAnimator.ofFloat(0, Math.max(move, zoom));
		animator.setDuration((long) Math.max(move, zoom));
		// The shot's wait delays the start.
		animator.setStartDelay((long) shot.getWait());
		// A null interpolator is linear, so the value is elapsed milliseconds. Each axis applies
		// its own easing.
		animator.setInterpolator(null);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float time = (Float) animation.getAnimatedValue();
				float m = easing(shot.getMoveEasing()).ease(Math.min(time / move, 1));
				float z = easing(shot.getZoomEasing()).ease(Math.min(time / zoom, 1));
				applyTransform(new ViewTransform(from.x + (to.x - from.x) * m, from.y + (to.y - from.y) * m,
						from.z + (to.z - from.z) * z));
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			private boolean cancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				applyTransform(to);
				// A cancel from show must not schedule. An end() from onPause does call
				// scheduleNext, but resumed is false then.
				if (!cancelled) scheduleNext();
			}
		});
		animator.start();
	}

	/** Plans the next shot after the shown one's time on screen. */
	private void scheduleNext() {
		handler.removeCallbacks(advance);
		// The last shot stays up, and nothing is scheduled while paused.
		if (!resumed || current + 1 >= positions.size()) return;
		Scene scene = scene(current);
		int shot = positions.get(current)[2];
		float[] timing = scene.getTiming();
		// Timing holds one value per shot, in milliseconds. Without timing, or past its end, the
		// scene's duration is used.
		handler.postDelayed(advance, (long) (timing != null && shot < timing.length ? timing[shot] : scene.getDuration()));
	}

	private Scene scene(int index) {
		int[] position = positions.get(index);
		return cinematic.getPage(position[0]).getScene(position[1]);
	}

	private static Easing easing(int code) {
		// Codes out of range clamp: negative gives LINEAR and too large gives QUADRATIC_IN_OUT.
		return Easing.values()[Math.max(0, Math.min(code, Easing.values().length - 1))];
	}

}
