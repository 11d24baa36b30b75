package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionHandler.Direction;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionHandler.Result;

public interface SelectionCallback {

    /**
     * Reports one selection step with its result, range, direction and the cache it used.
     */
    void onSelect(Result p_result, SelectionRange p_selection, Direction p_direction,
            SelectionCache p_cache);
}
