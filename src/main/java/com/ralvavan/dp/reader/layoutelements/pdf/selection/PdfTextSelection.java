/*
 * Serves text selection on a PDF page by keeping a stack of pages and answering every query
 * against the top one through the document wrapper. It turns screen points, character offsets and
 * ranges into page or device geometry. Text is read lazily: pushPage marks the cache dirty when
 * the page changes, and getText reloads the text from pageCache or, for the file the renderer has
 * open, from the renderer itself. loadText and rectsForSelection send their renderer work through
 * runOnTileThread, which blocks the caller until that work has finished. RectMerger then nudges
 * neighbouring text rectangles so that their edges meet.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.Log;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionTypes.WordBounds;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.EMBJavaSupport;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.PdfDocumentWrapper;
import com.ralvavan.utils.os.Task;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PdfTextSelection implements SelectionDocument
{

	/**
	 * Stack of pages, whose top entry (peekPage) is the page every query works on; several methods
	 * dereference it without a null check, so a page must have been pushed first.
	 */
	private Stack<SelectionInfo> history;
	private PdfDocumentWrapper tileRenderer;

	private String cachedText;
	/**
	 * Keyed by SelectionInfo.getKey(). Entries are only ever added, so a page's text is read from
	 * the renderer at most once per key.
	 */
	private Map<String, PageText> pageCache;
	/**
	 * Forces getText to reload even when cachedText is non-empty; pushPage sets it on a page
	 * change, and getTextForced overwrites it.
	 */
	private boolean dirty;
	private Lock lock = new ReentrantLock();
	private Condition textReady = lock.newCondition();

	public PdfTextSelection(PdfDocumentWrapper renderer, SelectionInfo initialPage)
	{

		this.tileRenderer = renderer;
		dirty = true;
		history = new Stack<SelectionInfo>();
		pageCache = new HashMap<String, PageText>();
		// Makes the initial page current; a null page is ignored and leaves the stack empty.
		pushPage(initialPage);
	}

	@Override
	public String textBetween(int startIndex, int length)
	{

		Log.e("jdoe", "start index : " + startIndex + "length :" + length);
		// Forces a reload so the substring is taken from the current top page rather than from an
		// older cached text.
		String text = getTextForced(true);

		// Text "hello", start 1, length
		// 3 gives "ell". Null comes back when the range runs past the text.
		if (text != null && length >= 0 && text.length() >= (startIndex + length))
			return text.substring(startIndex, startIndex + length);
		else
			return null;
	}

	/**
	 * Returns null for a null page or an unknown key; loadText never stores a null key.
	 */
	private PageText findCachedPage(SelectionInfo fileInfo)
	{

		PageText pageText = null;
		if (fileInfo != null)
		{
			String key = fileInfo.getKey();
			if (pageCache.containsKey(key))
			{
				pageText = pageCache.get(key);
			}
		}
		return pageText;
	}

	/**
	 * Overwrites dirty with force, so passing false discards a flag set by pushPage, although
	 * getText still reloads when the cached text is null or empty.
	 */
	public String getTextForced(boolean force)
	{

		dirty = force;
		return getText();
	}

	public String getText()
	{

		// Empty text never counts as cached, so a page without text is reloaded on every call.
		if (dirty || cachedText == null || cachedText.length() == 0)
		{
			cachedText = loadText();
			dirty = false;
		}
		return cachedText;
	}

	/**
	 * Returns null when no page is pushed. On a cache miss, the text is read from the renderer
	 * only when isSamePage says the renderer has the page's file open; otherwise the result is an
	 * empty string. Text read from the renderer is cached under the page key when the page has
	 * one.
	 */
	private String loadText()
	{

		String text = null;
		if (peekPage() != null)
		{
			PageText pageText = findCachedPage(peekPage());
			if (pageText == null)
			{
				if (isSamePage(peekPage()))
				{
					// Holder that readPageText fills on the tile thread; runOnTileThread blocks
					// until that is done, so reading it afterwards sees the filled text.
					final PageText page = new PageText(0, null, null);
					runOnTileThread(new Callable<Void>()
					{

						@Override
						public Void call() throws Exception
						{

							tileRenderer.readPageText(peekPage().getPageNumber(), page);
							return null;
						}
					}, peekPage().getRefId());
					pageText = page;
				}
			}
			if (pageText == null)
			{
				text = "";
			}
			else
			{
				if (peekPage().getKey() != null && !pageCache.containsKey(peekPage().getKey()))
				{
					pageCache.put(peekPage().getKey(), pageText);
				}
				text = pageText.getText();
			}
		}
		return text;
	}

	@Override
	public int charIndexAt(PointF mOrgPos)
	{

		// Converts the caller's point in place from device to page space before the hit test, so
		// the PointF passed in is changed.
		toTileCoords(mOrgPos);
		return tileRenderer.getCharIndexAtPos(peekPage().getPageNumber(), mOrgPos);

	}

	@Override
	public SelectionRange wordSelectionAt(int index)
	{

		// The word spreads out from index to the nearest whitespace on each side; for "ab cd" and
		// index 4, start is 3 and end is 4, giving "cd".
		if (index >= 0)
		{
			String text = getText();
			if (text != null && text.length() != 0)
			{
				int start = findWordStartIn(index, text);
				int end = findWordEndIn(index, text);
				text = text.substring(start, end + 1);
				SelectionRange bounds = new TextRange(start, end, text);
				return bounds;
			}
		}
		return null;
	}

	@Override
	public int wordStartOffset(int index)
	{

		// Delegates to findNextBreak, which returns the last index before the next line break.
		return findNextBreak(getText(), index);
	}

	@Override
	public int wordEndOffset(int index)
	{

		// Delegates to findPrevBreak, which returns the first index after the previous line break.
		return findPrevBreak(getText(), index);
	}

	/**
	 * Returns -1 for an out-of-range index. From a character that is not a break, it scans forward
	 * to the next CR, LF or NUL (or to the end of the text) and steps back one: for "ab\ncd" and
	 * index 0 the result is 1. An index that sits on a break past position 0 comes back unchanged.
	 */
	public int findNextBreak(String pageText, int startIndex)
	{

		if (startIndex < 0 || startIndex >= pageText.length())
		{
			startIndex = -1;
		}
		else if (isLineBreak(pageText.charAt(startIndex)) && startIndex > 0)
		{
			int previous = startIndex - 1;
		}
		else
		{
			do
			{
				startIndex++;
			} while (startIndex < pageText.length() && !isLineBreak(pageText.charAt(startIndex)));
			startIndex--;
		}
		return startIndex;
	}

	/**
	 * Scans left from index - 1 and returns the position after the first whitespace found, or 0
	 * when there is none; the character at index itself is not examined.
	 */
	public int findWordStartIn(final int index, final String pageText)
	{

		for (int start = index - 1; start >= 0; start--)
		{
			Character character = pageText.charAt(start);
			if (character == null || Character.isWhitespace(character))
				return start + 1;
		}
		return 0;
	}

	/**
	 * Scans right from index + 1 and returns the position before the first whitespace, or the last
	 * index of the text when there is none.
	 */
	public int findWordEndIn(final int index, final String pageText)
	{

		int end;
		for (end = index + 1; end < pageText.length(); end++)
		{
			Character character = pageText.charAt(end);
			if (character == null || Character.isWhitespace(character))
				return end - 1;
		}
		return end - 1;
	}

	/**
	 * Returns -1 for an out-of-range index. It first backs off any break characters under the
	 * index, then walks left to the previous break and returns the position just after it. For
	 * "ab\ncd" and index 4 the result is 3; with no earlier break the result is 0.
	 */
	public int findPrevBreak(String pageText, int startIndex)
	{

		if (startIndex < 0 || startIndex >= pageText.length())
		{
			startIndex = -1;
		}
		else
		{
			while (isLineBreak(pageText.charAt(startIndex)) && startIndex > 0)
			{
				startIndex--;
			}

			while (--startIndex >= 0 && !isLineBreak(pageText.charAt(startIndex)))
				;

			startIndex++;
		}
		return startIndex;
	}

	private boolean isLineBreak(char c)
	{

		// NUL counts as a break alongside CR and LF, so the zero codes that PageText keeps in its
		// text split lines for these scans.
		return (c == '\r' || c == '\n' || c == '\0');
	}

	@Override
	public SelectionRange selectionBetween(PointF startPos, PointF endPos)
	{

		// A negative index from either hit test means that point hit no character, and the result
		// is null.
		int startIndex = charIndexAt(startPos);
		if (startIndex >= 0)
		{
			int endIndex = charIndexAt(endPos);
			if (endIndex >= 0)
			{
				TextRange range = new TextRange(startIndex, endIndex, null);
				// TextRange.isEmpty is true for a range with a non-negative start that is not
				// after its end, and only such a range gets its text filled in.
				if (range.isEmpty())
				{
					String text = textBetween(range.getLength(), range.getIndex());
					range.setText(text);
					return range;
				}
			}
		}
		return null;
	}

	/**
	 * Mutable box that carries the task's result back to the waiting caller; both sides also
	 * synchronize on it as the monitor.
	 */
	private static class Holder<V>
	{

		public Holder(V value)
		{

			super();
			this.value = value;
		}

		public V value;
	}

	// Runs the callable on the tile executor thread and blocks until it has finished
	private <V> V runOnTileThread(final Callable<V> callable, final String identifier)
	{

		V result = null;
		String thread = Thread.currentThread().getName();
		// When the caller is already the executor thread, the callable runs inline instead of
		// being posted, since this thread is the one that would run the task.
		if (thread.equals(PdfDocumentWrapper.getExecutor().getExecutorName()))
		{
			// The document for identifier is opened before the callable runs, in both branches.
			tileRenderer.open(identifier);
			try
			{
				result = callable.call();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return result;
		}
		else
		{
			// The caller holds holder's monitor from posting until wait releases it, so the task's
			// notifyAll cannot run before the caller waits; done guards the loop against spurious
			// wakeups.
			final AtomicBoolean done = new AtomicBoolean(false);

			final Holder<V> holder = new Holder<V>(null);
			synchronized (holder)
			{
				PdfDocumentWrapper.getExecutor().post(new Task<String, V>(identifier)
				{

					@Override
					public V doInBackground()
					{

						try
						{
							PdfDocumentWrapper.getInstance().open(_data);
							holder.value = callable.call();
							return holder.value;
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						finally
						{
							// Set in finally so the waiter is released even when the callable
							// throws, in which case holder.value stays null.
							done.set(true);
							synchronized (holder)
							{
								holder.notifyAll();
							}
						}
						return null;
					}

					@Override
					public void postExecute(V result)
					{

					}
				});
				while (!done.get())
				{
					try
					{
						holder.wait();
					}
					catch (InterruptedException e)
					{
						// An interrupt is printed and the wait resumes, so the caller keeps
						// blocking until done is set.
						e.printStackTrace();
					}
				}
				result = holder.value;
			}
			return result;
		}
	}

	@Override
	public RectF[] rectsForSelection(final SelectionRange range)
	{

		// Runs computeRects on the tile thread with the current page's document opened, blocking
		// until the rectangles are ready.
		RectF[] result = runOnTileThread(new Callable<RectF[]>()
		{

			@Override
			public RectF[] call() throws Exception
			{

				return computeRects(range);
			}
		}, peekPage().getRefId());
		return result;
	}

	public RectF[] computeRects(SelectionRange range)
	{

		RectF[] tileRects = null;
		SelectionInfo page = peekPage();
		// Through TextRange's accessors, getLength is the start offset and getIndex is the
		// inclusive count end - start + 1; start 5 and end 5 give a count of 1, which maps that
		// character's single box to device space.
		if (range.getIndex() == 1)
		{
			RectF bounds = boundsOfChar(range.getLength());
			EMBJavaSupport.RectangleF rect = tileRenderer.pageToDeviceRect(peekPage().getPageNumber(), page.getLeft(), page.getTop(), page.getWidth(),
					page.getHeight(), page.getRotation(), bounds);

			if (rect == null)
			{
				tileRects = null;
			}
			else
			{
				tileRects = new RectF[] { rect };
			}
		}
		else
		{
			// Longer ranges ask the renderer for every text rect from the start offset over the
			// given count; null comes back when it returns none.
			tileRects = tileRenderer.getTextRects(peekPage().getPageNumber(), range.getLength(), range.getIndex(), page.getLeft(), page.getTop(),
					page.getWidth(), page.getHeight());
			long glueTime = System.currentTimeMillis();
			// The tolerances are ten units scaled by the page scale, so with scaleX 2, rects up to
			// 20 apart horizontally are joined.
			if (tileRects != null)
			{
				// We don't need to perfectly union all the overlapping rects
				// We just need to glue together the ones that overlap / are
				// within a certain distance from each other
				RectMerger.mergeAll(tileRects, page.getScaleX() * 10, page.getScaleY() * 10);
			}
			long glueDuration = System.currentTimeMillis() - glueTime;
			Log.e("jdoe-rect", "time for gluing : " + glueDuration + "ms");
		}
		return tileRects;
	}

	@Override
	public WordBounds[] wordsInRect(Rect selectionRect)
	{

		SelectionInfo page = peekPage();
		// getBoundedSegment takes only a page and a position, so it reads what countSegments has
		// just found; the two calls must follow each other for the same page. The result is null
		// when no segment is found.
		int count = tileRenderer.countSegments(selectionRect, peekPage().getPageNumber(), page.getLeft(), page.getTop(), page.getWidth(),
				page.getHeight(), page.getRotation());
		if (count <= 0)
			return null;
		WordBounds[] result = new WordBounds[count];
		for (int i = 0; i < count; i++)
		{
			result[i] = tileRenderer.getBoundedSegment(peekPage().getPageNumber(), i);
		}
		return result;
	}

	@Override
	public RectF mapRect(RectF source)
	{

		SelectionInfo page = peekPage();
		return tileRenderer.pageToDeviceRect(peekPage().getPageNumber(), page.getLeft(), page.getTop(), page.getWidth(), page.getHeight(), page.getRotation(), source);
	}

	@Override
	public PointF toPageCoords(PointF target)
	{

		// Maps target from page to device space in place and returns the same object.
		tileRenderer.pagePointToDevice(peekPage().getPageNumber(), peekPage().getLeft(), peekPage().getTop(), getPageWidth(), getPageHeight(), target);
		return target;
	}

	public PointF toTileCoords(PointF target)
	{

		// Maps target from device to page space in place and returns the same object.
		tileRenderer.deviceToPagePoint(peekPage().getPageNumber(), peekPage().getLeft(), peekPage().getTop(), peekPage().getWidth(),
				peekPage().getHeight(), target);
		return target;
	}

	@Override
	public RectF boundsOfChar(int offset)
	{

		// Box of the character at offset on the current page, in page space, since computeRects
		// passes it to pageToDeviceRect; null when the renderer has none.
		RectF bounds = tileRenderer.getCharBox(getPageIndex(), offset);
		if (bounds == null)
		{
			return null;
		}
		return bounds;
	}

	public int getPageWidth()
	{

		return peekPage().getWidth();
	}

	public int getPageHeight()
	{

		return peekPage().getHeight();
	}

	public int getPageIndex()
	{

		return peekPage().getPageNumber();
	}

	@Override
	@SuppressLint("NewApi")
	public void shareSelection(Context context, SelectionRange range)
	{

		// Before Honeycomb the clipboard takes plain text through setText; newer systems get a
		// plain-text ClipData labelled "pdf_selection". Either way the range's stored text is what
		// gets copied.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			clip.setText(range.getText());
		}
		else
		{
			ClipboardManager clipMgr = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("pdf_selection", range.getText());
			clipMgr.setPrimaryClip(clip);
		}
	}

	@Override
	public SelectionInfo pushPage(SelectionInfo page)
	{

		if (page == null)
			return null;
		// The cached text is only invalidated when the page changes
		if (peekPage() == null || !peekPage().getRefId().equals(page.getRefId()) || peekPage().getPageNumber() != page.getPageNumber())
		{
			dirty = true;
		}
		// The page is pushed even when it matches the top, so repeated pushes of one page stack
		// up.
		history.push(page);
		return peekPage();
	}

	@Override
	public SelectionInfo popPage()
	{

		// Popping leaves dirty untouched, so getText keeps returning the popped page's text until
		// a forced read or a later change of page.
		return history.size() <= 0 ? null : history.pop();
	}

	public SelectionInfo peekPage()
	{

		return history.size() <= 0 ? null : history.peek();
	}

	@Override
	public boolean isSamePage(SelectionInfo page)
	{

		// True only when the renderer has a file open and its path equals the page's refId;
		// loadText relies on this to decide whether the renderer can read the page.
		return page != null && tileRenderer.isOpen() && (tileRenderer.getFilePath() != null)
				&& tileRenderer.getFilePath().equals(page.getRefId());
	}

	/**
	 * Adjusts rectangles in place so that consecutive ones lying near each other share edges;
	 * nothing is removed from the array.
	 */
	public static class RectMerger
	{

		public enum Side
		{
			LEFT, TOP, BOTTOM, RIGHT
		};

		public static boolean isClose(float edge, float side, float tolerance)
		{

			return (Math.abs(side - edge) < tolerance);
		}

		/**
		 * Glues each rect of the array to its successor along every side where they lie within the given tolerances.
		 */
		public static void mergeAll(RectF[] array, float horizontalTolerance, float verticalTolerance)
		{

			// The step equals the array length, so the body runs once and mergeRects covers every
			// adjacent pair; an empty array does nothing.
			int actual = array.length;
			for (int i = 0; i < array.length; i += actual)
			{
				mergeRects(array, i, actual, horizontalTolerance, verticalTolerance);
			}
		}

		private static void mergeRects(RectF[] array, int startAt, int count, float horizontalTolerance, float verticalTolerance)
		{

			int counter = 0;
			for (int i = startAt; i < array.length && counter < count; i++, counter++)
			{
				// The last rect has no successor, so getRectAt yields null and that rect is
				// skipped.
				if (getRectAt(array, i + 1) != null)
				{
					mergeSides(array[i], getRectAt(array, i + 1), horizontalTolerance, verticalTolerance, Side.values());
				}
			}
		}

		private static RectF getRectAt(RectF[] array, int index)
		{

			// Index 0 is treated as missing, just like out-of-range indices; callers only ask for
			// i + 1, which is never 0.
			return (array == null || index <= 0 || array.length <= index) ? null : array[index];
		}

		private static void mergeSides(RectF target, RectF surface, float horizontalTolerance, float verticalTolerance, Side[] sides)
		{

			for (Side c : sides)
			{
				mergeSide(target, surface, horizontalTolerance, verticalTolerance, c);
			}
		}

		/**
		 * Returns whether the side was adjusted. RIGHT stretches target's right edge to surface's
		 * left across a gap narrower than the tolerance when the tops or bottoms line up: right
		 * 100, left 105 and tolerance 10 give target right 105. TOP and BOTTOM give both rects the
		 * smaller top or the larger bottom when they sit end to end.
		 */
		public static boolean mergeSide(RectF target, RectF surface, float horizontalTolerance, float verticalTolerance, Side side)
		{

			// If two different lines approach, merge
			switch (side)
			{
			case RIGHT:
				if (target.right < surface.left)
				{
					if (isClose(target.right, surface.left, horizontalTolerance)
							&& (isClose(target.top, surface.top, verticalTolerance) || isClose(target.bottom, surface.bottom, verticalTolerance)))
					{
						// merge
						target.right = surface.left;
						return true;
					}
				}
				break;
			case LEFT:
				if (target.left > surface.right)
				{
					if (isClose(target.right, surface.left, horizontalTolerance)
							&& (isClose(target.top, surface.top, verticalTolerance) || isClose(target.bottom, surface.bottom, verticalTolerance)))
					{
						// merge
						target.left = surface.right;
						return true;
					}
				}
				break;
			case TOP:
				if (isClose(target.top, surface.top, verticalTolerance))
				{
					if (isClose(target.right, surface.left, horizontalTolerance) || isClose(target.left, surface.right, horizontalTolerance))
					{
						// both rects take the smaller top
						if (target.top > surface.top)
						{
							target.top = surface.top;
						}
						else
						{
							surface.top = target.top;
						}
						return true;
					}
				}
				break;
			case BOTTOM:
				if (isClose(target.bottom, surface.bottom, verticalTolerance))
				{
					if (isClose(target.right, surface.left, horizontalTolerance) || isClose(target.left, surface.right, horizontalTolerance))
					{
						// both rects take the bigger bottom
						if (target.bottom > surface.bottom)
						{
							surface.bottom = target.bottom;
						}
						else
						{
							target.bottom = surface.bottom;
						}
						return true;
					}
				}
				break;
			}
			return false;
		}
	}
}
