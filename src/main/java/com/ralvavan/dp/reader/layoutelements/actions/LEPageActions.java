package com.ralvavan.dp.reader.layoutelements.actions;

import android.content.Context;

import com.ralvavan.dp.reader.layoutelements.LEDefault;
import com.ralvavan.dp.reader.model.layoutelements.LEPageActionsDescription;

/**
 * @class LEPageActions
 * This class represents a layout element allowing to trigger actions when page appears.
 * This class is responsible for the execution of page appears actions defined in its layout element description.
 */
public class LEPageActions extends LEDefault {

    /**
     * Simple Constructor.
     */
    public LEPageActions(Context context) {
        super(context);
    }

    @Override
    public void onStartContent() {

        // Super runs first so that the base start work is done before the page-appear actions are
        // dispatched.
        super.onStartContent();

        // Dispatch page appears actions.
        dispatchActions(((LEPageActionsDescription)this.layoutElementDescription).getPageAppearsActions());

    }

}
