/*
 * Holds one page's index, cache key and text, where the text can be rebuilt from an array of
 * character codes.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import java.util.ArrayList;
import java.util.List;

public class PageText
{
	private int pageIndex;
	private String key = null;
	private String text = null;

	private List<Integer> zeroIndices;

	public PageText(int pageIndex, String key, String text)
	{
		this.pageIndex = pageIndex;
		this.key = key;
		this.text = text;
	}

	public String getText()
	{
		return text;
	}

	public void setCharCodes(long[] charCodes)
	{
		if (charCodes != null)
		{
			List<Integer> indices = new ArrayList<Integer>();
			StringBuilder builder = new StringBuilder(charCodes.length);
			for (int i = 0; i < charCodes.length; ++i)
			{
				// Zero codes are kept in the text as well; for codes [72, 0, 105] the text has
				// three characters and zeroIndices is [1].
				if (charCodes[i] == 0)
					indices.add(i);

				builder.append((char) charCodes[i]);
			}
			this.text = builder.toString();
			this.zeroIndices = indices;
		}
	}
}
