/*
 * Contract for a selected text span on one page: start and end offsets, length, text, page and
 * index, an emptiness test, and merging with another range.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

public interface SelectionRange {

    void setEnd(int position);

    int getLength();

    int getStart();

    void setStart(int p_start);

    int getEnd();

    String getText();

    void setText(String lText);

    int getPage();

    public boolean isEmpty();

    int getIndex();

    SelectionRange merge(SelectionRange p_selections);

}
