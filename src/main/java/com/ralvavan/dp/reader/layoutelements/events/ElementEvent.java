package com.ralvavan.dp.reader.layoutelements.events;

/**
 * An event sent to a layout element.
 */
public interface ElementEvent {
}
