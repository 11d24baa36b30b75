/*
 * Holds small value types; WordBounds keeps a start, which begins at -1, and an end.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

public class SelectionTypes {

	public static class WordBounds {
		private int start = -1;
		private int end;
		
		public int getStart() {
			return start;
		}
		public int getEnd() {
			return end;
		}
	}
}
