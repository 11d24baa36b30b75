package com.ralvavan.dp.reader.model.layoutelements.states;

import java.io.Serializable;

/**
 * A saved state of a layout element, handed back to it when it is shown again.
 */
public interface LayoutElementState extends Serializable {
}
