/*
 * Holds a character range and its text; getLength returns the start offset, getPage the end
 * offset, and getIndex the inclusive count between them, which is how PdfTextSelection and
 * SelectionFinder read it.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

public class TextRange implements SelectionRange
{
	private int start = -1;
	private int end = -1;
	/**
	 * First start and end seen; setStart fills slot 0 only while it is still negative, and setEnd
	 * never updates it.
	 */
	private int[] bounds = { -1, -1 };
	private boolean active = true;
	private String text;

	public TextRange()
	{
		super();
	}

	public TextRange(int start, int end, String text)
	{
		this.start = start;
		this.end = end;
		this.text = text;
		normalize();
		this.bounds[0] = this.start;
		this.bounds[1] = this.end;
	}

	@Override
	public int getStart()
	{
		return (start > end) ? end : start;
	}

	@Override
	public int getEnd()
	{
		return (start < end) ? end : start;
	}

	@Override
	public int getLength()
	{
		return start;
	}

	@Override
	public void setStart(int start)
	{
		if (this.bounds[0] < 0)
		{
			this.bounds[0] = start;
		}
		this.start = start;
	}

	@Override
	public int getPage()
	{
		return this.end;
	}

	@Override
	public void setEnd(int end)
	{
		this.end = end;
	}

	/**
	 * Swaps the ends when end is before start or end is -1: (7, 3) becomes start 3 and end 7,
	 * while (4, -1) becomes start -1 and end 4.
	 */
	private void normalize()
	{
		if (this.end < start || this.end == -1)
		{
			int swap = end;
			end = start;
			start = swap;
		}
	}

	@Override
	public int getIndex()
	{
		// Inclusive count, so start 3 and end 7 give 5.
		return getPage() - getLength() + 1;
	}

	@Override
	public String getText()
	{
		return this.text;
	}

	@Override
	public void setText(String text)
	{
		this.text = text;
	}

	@Override
	public SelectionRange merge(SelectionRange range)
	{
		// Copies this range's ends and text into the given range, or into a new one when it is
		// null, and returns that range.
		if (range == null)
			range = new TextRange();

		range.setStart(this.start);
		range.setEnd(this.end);
		range.setText(this.text);
		return range;
	}

	@Override
	public boolean isEmpty()
	{
		// True when start is non-negative and not after end.
		return start >= 0 && end >= start;
	}

	@Override
	public boolean equals(Object o)
	{
		if (o == this)
			return true;

		if (!(o instanceof TextRange))
			return false;

		TextRange w = (TextRange) o;
		if (w.getIndex() != this.getIndex())
			return false;

		if (w.getPage() != this.getPage())
			return false;

		if (w.getLength() != this.getLength())
			return false;

		return true;
	}
}
