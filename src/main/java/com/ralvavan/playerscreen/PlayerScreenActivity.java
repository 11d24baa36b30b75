package com.ralvavan.playerscreen;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.moosepeterson.wrpdbtj.R;
import com.ralvavan.comic.cinematic.Asset;
import com.ralvavan.comic.cinematic.Cinematic;
import com.ralvavan.comic.cinematic.ColorShot;
import com.ralvavan.comic.cinematic.Comic;
import com.ralvavan.comic.cinematic.ComicReader;
import com.ralvavan.comic.cinematic.DeviceProfile;
import com.ralvavan.comic.cinematic.Page;
import com.ralvavan.comic.cinematic.Scene;
import com.ralvavan.comic.cinematic.SceneSequence;
import com.ralvavan.comic.cinematic.Shot;
import com.ralvavan.playeranime.ViewTransform;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * The comic screen player: shows a comic folder (extra "AvePath") page by page and shot by shot.
 * Each shot is framed by the camera transform that Shot.computeTransform gives: the view is
 * centred on the shot and shows a page height of twice the transform's depth (a camera with a
 * 90 degree vertical field of view). A tap on the left third or a swipe to the right goes to the
 * previous shot, any other tap or a swipe to the left to the next one.
 */
public class PlayerScreenActivity extends Activity {

	/** The comic shown, null until read. */
	protected Comic comic;

	/** The cinematic followed, the one of the screen's orientation if the comic has it. */
	protected Cinematic cinematic;

	/** The view that shows the page image. */
	protected ImageView pageView;

	/** Every shot of the cinematic, in reading order, as {page, scene, shot} indexes. */
	protected final List<int[]> positions = new ArrayList<int[]>();

	/** Index in positions of the shot shown, -1 before the first. */
	protected int current = -1;

	private ViewTransform transform;
	private String pageFile;
	private Bitmap pageBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_screen);
		pageView = (ImageView) findViewById(R.id.player_page);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// DeviceProfile keeps these statically. They are set before the reading thread below
		// starts.
		DeviceProfile.setScreenWidth(metrics.widthPixels);
		DeviceProfile.setScreenHeight(metrics.heightPixels);

		final GestureDetector gestures = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down is required, or the detector misses the rest of the
				// gesture and no tap or fling is seen.
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// The left third goes back; in a 900 px wide view, that means x below 300.
				if (e.getX() < pageView.getWidth() / 3f) previous();
				else next();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Mostly vertical flings are left unhandled. A negative velocityX, a swipe to the
				// left, goes forward.
				if (Math.abs(velocityX) < Math.abs(velocityY)) return false;
				if (velocityX < 0) next();
				else previous();
				return true;
			}
		});
		pageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestures.onTouchEvent(event);
			}
		});
		pageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
				// Scale and centring depend on the view's size, so the matrix is reapplied when
				// the view is laid out.
				if (transform != null) applyTransform(transform);
			}
		});

		final String path = getIntent().getStringExtra("AvePath");
		// Reads off the UI thread. A missing path and a failed read both give null, which
		// onComicRead handles.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Comic read = null;
				try {
					read = path == null ? null : ComicReader.read(new File(path));
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Comic result = read;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onComicRead(result);
					}
				});
			}
		}).start();
	}

	private void onComicRead(Comic read) {
		// The activity may have been closed while the comic was read.
		if (isFinishing()) return;
		comic = read;
		cinematic = read == null ? null : pickCinematic(read);
		if (cinematic != null) {
			for (int p = 0; p < cinematic.getPageCount(); p++) {
				Page page = cinematic.getPage(p);
				// Skips null pages and a page identical to the one before, so its shots are not
				// listed twice.
				if (page == null || (p > 0 && page == cinematic.getPage(p - 1))) continue;
				for (int s = 0; s < page.getSceneCount(); s++) {
					// k indexes the list imageShots gives, which show uses too.
					for (int k = 0; k < imageShots(page.getScene(s)).size(); k++) positions.add(new int[] {p, s, k});
				}
			}
		}
		// Also reached for a null comic or cinematic: an error is shown and the activity closes.
		if (positions.isEmpty()) {
			Toast.makeText(this, R.string.afdpreaderengine_fatal_error_cant_parse_document, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		show(0);
	}

	private Cinematic pickCinematic(Comic read) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Landscape takes the horizontal cinematic, and a square screen counts as vertical. The
		// fallbacks are the default device's cinematic, then the first one found.
		Cinematic found = read.getCinematic(metrics.widthPixels > metrics.heightPixels ? "iPhone-H" : "iPhone-V");
		if (found == null) found = read.getCinematic(DeviceProfile.defaultDeviceName);
		if (found == null) {
			Enumeration<Cinematic> all = read.cinematics.elements();
			if (all.hasMoreElements()) found = all.nextElement();
		}
		return found;
	}

	/**
	 * @return the shots of the scene that frame its image, without its colour shots
	 */
	protected static List<Shot> imageShots(Scene scene) {
		List<Shot> shots = new ArrayList<Shot>();
		for (Shot shot : scene.getShots()) {
			if (!(shot instanceof ColorShot)) shots.add(shot);
		}
		return shots;
	}

	/**
	 * Goes to the next shot, if there is one.
	 * @return whether it moved
	 */
	public boolean next() {
		// Does nothing before the first shot is shown or at the last one.
		if (current < 0 || current + 1 >= positions.size()) return false;
		show(current + 1);
		return true;
	}

	/**
	 * Goes to the previous shot, if there is one.
	 * @return whether it moved
	 */
	public boolean previous() {
		if (current <= 0) return false;
		show(current - 1);
		return true;
	}

	/**
	 * Shows a shot: its page image, its scene's background colour, and the shot's framing.
	 * @param index the shot's index in positions
	 */
	protected void show(int index) {
		current = index;
		int[] position = positions.get(index);
		Page page = cinematic.getPage(position[0]);
		Scene scene = page.getScene(position[1]);
		// position[2] counts image shots only, as in onComicRead.
		Shot shot = imageShots(scene).get(position[2]);
		Asset asset = comic.getPage(page.getPageId());

		// Decodes only when the file changes, so shots of one page reuse the bitmap. A page
		// without an asset keeps the previous image.
		if (asset != null && asset.getFileName() != null && !asset.getFileName().equals(pageFile)) {
			pageFile = asset.getFileName();
			pageBitmap = BitmapFactory.decodeFile(new File(comic.path, pageFile).getAbsolutePath());
			pageView.setImageBitmap(pageBitmap);
		}
		SceneSequence sequence = cinematic.findSequenceByScene(scene.getSceneId());
		if (sequence == null) sequence = new SceneSequence(scene);
		// The background is black unless the scene's sequence has colour shots.
		pageView.setBackgroundColor(sequence.getColorShots().isEmpty() ? Color.BLACK : (int) sequence.getBackgroundColor());

		// The old transform lets moveTo animate from it; it is null for the first shot.
		ViewTransform from = transform;
		transform = shot.computeTransform(scene.getRect(), asset);
		moveTo(from, transform, shot);
	}

	/**
	 * Moves the view from one shot's transform to the next; here at once.
	 * @param from the transform shown so far, null for the first shot
	 * @param to the shot's transform
	 * @param shot the shot
	 */
	protected void moveTo(ViewTransform from, ViewTransform to, Shot shot) {
		applyTransform(to);
	}

	/**
	 * Sets the page view's matrix for a transform of the shot shown: the shot's centre (the
	 * transform's x and y are measured from its scene's corner, in page pixels) goes to the view's
	 * centre, and a page height of twice the depth fills the view's height.
	 * @param t the transform
	 */
	protected void applyTransform(ViewTransform t) {
		// Nothing to place before the first shot, as on an early layout change.
		if (current < 0) return;
		int[] position = positions.get(current);
		Page page = cinematic.getPage(position[0]);
		RectF sceneRect = page.getScene(position[1]).getRect();
		Asset asset = comic.getPage(page.getPageId());
		float pageW = asset.getSize().getWidth(), pageH = asset.getSize().getHeight();
		float bitmapW = pageBitmap != null ? pageBitmap.getWidth() : pageW;
		float bitmapH = pageBitmap != null ? pageBitmap.getHeight() : pageH;
		// A view 1200 px high with z = -300 shows a page height of 600, so the scale is 2.
		float scale = t.z == 0 ? 1 : pageView.getHeight() / (2 * Math.abs(t.z));
		// The scene rect is in page fractions. With left 0.5 on a 1000 px page and x = -100, the
		// centre is at 600.
		float centreX = sceneRect.left * pageW - t.x, centreY = sceneRect.top * pageH - t.y;

		Matrix matrix = new Matrix();
		// Maps bitmap pixels to page pixels first, for a bitmap decoded at a size other than the
		// page's stated one, then scales.
		matrix.setScale(pageW / bitmapW * scale, pageH / bitmapH * scale);
		matrix.postTranslate(pageView.getWidth() / 2f - centreX * scale, pageView.getHeight() / 2f - centreY * scale);
		pageView.setImageMatrix(matrix);
	}

	/**
	 * @return the shot shown as {page, scene in the page, shot in the scene}, null before the first
	 */
	public int[] getPosition() {
		// Returns a copy, so callers can't change positions.
		return current < 0 ? null : positions.get(current).clone();
	}

	/**
	 * @return the transform of the shot shown, null before the first
	 */
	public ViewTransform getTransform() {
		return transform;
	}

}
