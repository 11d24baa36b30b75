/*
 * Looks for a character index near a touch point, relative to a selection range. findIndex takes
 * the box of the character at the range's getLength offset (forward) or getPage offset (backward)
 * and maps its corners with toPageCoords. A subclass then builds search rectangles around the
 * touch point and orders them by where that character lies relative to the touch. Each rectangle's
 * words are scanned until the subclass picks an index. QuadFinder searches four quadrants, and
 * VerticalFinder searches two columns above the point. Regions and order are stored in fields
 * between these steps, so calls on one finder share that state.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.SparseArray;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionEngine.Direction;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionTypes.WordBounds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class SelectionFinder implements IndexFinder
{
	/**
	 * Keys for the search regions in the SparseArray and in the candidate order lists.
	 */
	protected final int slotA = 0;
	protected final int slotB = 1;
	protected final int slotC = 2;
	protected final int slotD = 3;

	/**
	 * Per-call inputs: the reference character's corners in device space, the drag direction, the
	 * corner used as start, the touch point as origin, the range and the document.
	 */
	public static class SearchState
	{
		public PointF topLeft;
		public PointF bottomRight;
		public Direction direction;
		public Point start;
		public Point origin;
		public SelectionRange range;
		public SelectionDocument source;
	}

	private SparseArray<Rect> regions;
	private List<Integer> candidates;

	public SelectionFinder()
	{
		super();
	}

	@Override
	public int findIndex(SelectionRange selectionRange, PointF orgPos, Direction direction, SelectionDocument source)
	{
		int character = -1;
		// -1 means no character; it is returned for a null range, a missing character box, no
		// matching direction, or no region yielding a pick.
		if (selectionRange == null)
			return character;
		SearchState state = new SearchState();
		state.direction = direction;
		state.source = source;
		state.range = selectionRange;
		RectF bounds;
		if (direction == Direction.FORWARD)
		{
			bounds = source.boundsOfChar(selectionRange.getLength());
		}
		else
		{
			bounds = source.boundsOfChar(selectionRange.getPage());
		}
		if (bounds == null)
			return character;
		state.topLeft = new PointF(bounds.left, bounds.top);
		state.bottomRight = new PointF(bounds.right, bounds.bottom);
		// toPageCoords maps the corners in place into the same space as the touch point.
		state.source.toPageCoords(state.topLeft);
		state.source.toPageCoords(state.bottomRight);

		// Forward uses the box's top-left corner as start, and backward uses its bottom-right
		// corner.
		if (direction == Direction.FORWARD)
		{
			state.start = new Point((int) state.topLeft.x, (int) state.topLeft.y);
		}
		else
		{
			state.start = new Point((int) state.bottomRight.x, (int) state.bottomRight.y);
		}
		state.origin = new Point((int) orgPos.x, (int) orgPos.y);
		regions = buildRegions(state);
		candidates = orderCandidates(state);
		// A null order means start lies in no direction the subclass handles, such as below the
		// touch point for VerticalFinder.
		if (candidates == null)
			return character;
		character = pickBest(state);
		return character;
	}

	/**
	 * Tries regions in candidate order and stops at the first that yields a character; missing
	 * regions and regions without words are skipped.
	 */
	private int pickBest(SearchState state)
	{
		int character = -1;
		for (int i = 0; i < candidates.size(); i++)
		{
			final int c = candidates.get(i);
			Rect rect = regions.get(c, null);
			if (rect == null)
				continue;
			WordBounds[] result = state.source.wordsInRect(rect);
			if (result == null)
				continue;
			character = pickCandidate(state, c, result);
			if (character != -1)
				break;

		}
		return character;
	}

	protected abstract int pickCandidate(SearchState state, int slot, WordBounds[] wordBounds);

	protected abstract SparseArray<Rect> buildRegions(SearchState state);

	protected abstract List<Integer> orderCandidates(SearchState state);

	/**
	 * Four rectangles meet at the touch point: A up-left, B up-right, C down-left and D
	 * down-right, each sideOffset tall.
	 */
	public static class QuadFinder extends SelectionFinder
	{
		protected final int sideOffset = 20;
		protected final int upOffset = 30;

		public QuadFinder()
		{
			super();
		}

		@Override
		protected SparseArray<Rect> buildRegions(SearchState state)
		{
			// Width grows with the horizontal distance from the touch to the character's right
			// edge: touch x 200 and right edge 150 give 30 + 50 = 80.
			int verticalOffset = upOffset + (int) Math.abs(state.origin.x - state.bottomRight.x);

			SparseArray<Rect> result = new SparseArray<Rect>();
			Rect topLeft = new Rect(state.origin.x - verticalOffset, state.origin.y - sideOffset, state.origin.x, state.origin.y);
			result.append(slotA, topLeft);
			Rect topRight = new Rect(state.origin.x, state.origin.y - sideOffset, state.origin.x + verticalOffset, state.origin.y);
			result.append(slotB, topRight);

			Rect bottomLeft = new Rect(state.origin.x - verticalOffset, state.origin.y, state.origin.x, state.origin.y + sideOffset);
			result.append(slotC, bottomLeft);
			Rect bottomRight = new Rect(state.origin.x, state.origin.y, state.origin.x + verticalOffset, state.origin.y + sideOffset);
			result.append(slotD, bottomRight);

			return result;
		}

		@Override
		protected List<Integer> orderCandidates(SearchState state)
		{
			List<Integer> options = null;
			// Find which direction the selection drag actually takes
			int search = ((state.start.x <= state.origin.x) && (state.start.y <= state.origin.y)) ? slotA : -1;
			if (search != -1)
			{
				options = new ArrayList<Integer>(Arrays.asList(slotA, slotC, slotB, slotD));
			}
			else
			{
				search = ((state.start.x >= state.origin.x) && (state.start.y <= state.origin.y)) ? slotB : search;
				if (search != -1)
				{
					options = new ArrayList<Integer>(Arrays.asList(slotB, slotD, slotA, slotC));
				}
				else
				{
					search = ((state.start.x >= state.origin.x) && (state.start.y >= state.origin.y)) ? slotD : search;
					if (search != -1)
					{
						options = new ArrayList<Integer>(Arrays.asList(slotD, slotB, slotC, slotA));
					}
					else
					{
						search = ((state.start.x <= state.origin.x) && (state.start.y >= state.origin.y)) ? slotC : search;
						if (search != -1)
						{
							options = new ArrayList<Integer>(Arrays.asList(slotC, slotA, slotD, slotB));
						}
						else
							return null;
					}
				}
			}
			return options;
		}

		/**
		 * Left regions keep the largest getStart() + getEnd() - 1 among the words, and right
		 * regions keep the smallest non-negative start. The pick then moves through
		 * wordStartOffset when forward on the left, or through wordEndOffset when backward on the
		 * right.
		 */
		@Override
		protected int pickCandidate(SearchState state, int slot, WordBounds[] wordBounds)
		{
			int candidate = -1;
			for (WordBounds word : wordBounds)
			{
				if (slot == slotA || slot == slotC)
				{
					int lowerBound = (word.getStart() + word.getEnd() - 1);
					candidate = (candidate <= lowerBound) ? lowerBound : candidate;
				}
				else
				{
					int start = word.getStart();
					candidate = ((start < candidate) && (start >= 0)) || candidate < 0 ? start : candidate;
				}
			}
			if (candidate != -1)
			{
				if (slot == slotA || slot == slotC)
				{
					if (state.direction == Direction.FORWARD)
					{
						candidate = state.source.wordStartOffset(candidate);
					}
				}
				if (slot == slotB || slot == slotD)
				{
					if (state.direction == Direction.BACKWARD)
					{
						candidate = state.source.wordEndOffset(candidate);
					}
				}
				if (state.direction == Direction.FORWARD && candidate >= state.range.getLength()
						|| state.direction != Direction.BACKWARD || candidate > state.range.getPage())
				{
				}
			}
			return candidate;
		}

	}

	/**
	 * Two columns, each sideOffset wide, rise from the touch point: A on the left and B on the
	 * right.
	 */
	public static class VerticalFinder extends SelectionFinder
	{
		protected final int upOffset = 30;
		protected final int sideOffset = 20;

		public VerticalFinder()
		{
			super();
		}

		@Override
		protected SparseArray<Rect> buildRegions(SearchState state)
		{
			// Height grows with the vertical distance from the touch to the character's bottom
			// edge: touch y 400 and bottom 350 give 30 + 50 = 80.
			int verticalOffset = upOffset + (int) Math.abs(state.origin.y - state.bottomRight.y);

			SparseArray<Rect> result = new SparseArray<Rect>();
			Rect left = new Rect(state.origin.x - sideOffset, state.origin.y - verticalOffset, state.origin.x, state.origin.y);
			result.append(slotA, left);
			Rect right = new Rect(state.origin.x, state.origin.y - verticalOffset, state.origin.x + sideOffset, state.origin.y);
			result.append(slotB, right);

			return result;
		}

		@Override
		protected List<Integer> orderCandidates(SearchState state)
		{
			List<Integer> options = null;
			// Find which direction the selection drag actually takes
			int search = ((state.start.x <= state.origin.x) && (state.start.y <= state.origin.y)) ? slotA : -1;
			if (search != -1)
			{
				options = new ArrayList<Integer>(Arrays.asList(slotA, slotB));
			}
			else
			{
				search = ((state.start.x >= state.origin.x) && (state.start.y <= state.origin.y)) ? slotB : search;
				if (search != -1)
				{
					options = new ArrayList<Integer>(Arrays.asList(slotB, slotA));
				}
				else
				{
					return null;
				}
			}
			return options;
		}

		/**
		 * Expands each word into getEnd consecutive indices from getStart. It then picks the index
		 * whose character bottom-centre lies nearest the touch in device space, skipping indices
		 * on the wrong side of the selection.
		 */
		@Override
		protected int pickCandidate(SearchState state, int slot, WordBounds[] wordBounds)
		{
			int candidate = -1;
			List<Integer> indices = new ArrayList<Integer>();

			for (WordBounds word : wordBounds)
			{
				int index = word.getStart();
				for (int startIndex = 0; startIndex < word.getEnd(); startIndex++)
				{
					indices.add(index);
					index++;
				}
			}
			if (indices.size() == 0)
				return candidate;
			// min is only compared once candidate is set, so its starting value has no effect.
			Double min = 0.0d;
			for (Integer startIndex : indices)
			{
				if (!isInDirection(state, startIndex))
					continue;
				RectF bounds = state.source.boundsOfChar(startIndex);
				if (bounds != null)
				{
					RectF mapped = state.source.mapRect(bounds);
					PointF target = new PointF(mapped.left + (mapped.right - mapped.left) / 2f, mapped.bottom);
					double distance = Math.sqrt((state.origin.x - target.x) * (state.origin.x - target.x)
							+ (state.origin.y - target.y) * (state.origin.y - target.y));
					if (candidate == -1 || min > distance)
					{
						min = distance;
						candidate = startIndex;
					}
				}
			}
			candidate = isInDirection(state, candidate) ? candidate : -1;
			return candidate;
		}

		/**
		 * Forward accepts indices at or after the range's getLength value, and backward accepts
		 * those at or before getPage; -1 is always rejected.
		 */
		private boolean isInDirection(SearchState state, final int index)
		{
			if (index == -1)
				return false;

			if ((state.direction == Direction.FORWARD && index >= state.range.getLength())
					|| (state.direction == Direction.BACKWARD && index <= state.range.getPage()))
				return true;

			return false;
		}
	}
}
