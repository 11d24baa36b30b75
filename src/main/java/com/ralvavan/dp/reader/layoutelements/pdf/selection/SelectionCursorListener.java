/*
 * Receives notice from SimpleCursorManager when a handle drag starts and when the touch lifts.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

public interface SelectionCursorListener {
    void onSelectionStart(SimpleCursorManager manager);
    void onSelectionEnd(SimpleCursorManager manager);
}
