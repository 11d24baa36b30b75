package com.ralvavan.dp.reader.layoutelements;

import android.view.View;

import com.ralvavan.dp.reader.model.actions.AveGenAction;

import java.util.List;

/**
 * An element that takes generic actions: the router hands it each action aimed at it, and the
 * task that parses an action's XML gives it the parsed data. Elements name these two steps in
 * several ways; each name leads to the next, so an element overrides the one it uses.
 */
public interface ActionResultListener<T> {

    /**
     * A generic action from the source view is aimed at this element.
     */
    default void onViewAction(View source, AveGenAction action) {
        postAction(source, action);
    }

    default void postAction(View source, AveGenAction action) {
        performGenAction(source, action);
    }

    default void performGenAction(View source, AveGenAction action) {
        onActionExecuted(source, action);
    }

    default void onActionExecuted(View source, AveGenAction action) {
        onGenAction(source, action);
    }

    default void onGenAction(View source, AveGenAction action) {
        onAction(source, action);
    }

    default void onAction(View source, AveGenAction action) {
        onActionTriggered(source, action);
    }

    default void onActionTriggered(View source, AveGenAction action) {
    }

    /**
     * The action's XML was parsed into the data.
     */
    default void handleActionData(AveGenAction action, List<T> data) {
        onActionResult(action, data);
    }

    default void onActionResult(AveGenAction action, List<T> data) {
        onActionParsed(action, data);
    }

    default void onActionParsed(AveGenAction action, List<T> data) {
        onActionCompleted(action, data);
    }

    default void onActionCompleted(AveGenAction action, List<T> data) {
    }
}
