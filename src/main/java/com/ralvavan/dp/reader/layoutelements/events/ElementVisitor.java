package com.ralvavan.dp.reader.layoutelements.events;

import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;

/**
 * An event that visits the media element it is sent to.
 */
public interface ElementVisitor extends ElementEvent {

    /**
     * Visits the element that received the event.
     */
    void visit(LayoutElementMedia<?> element);
}
