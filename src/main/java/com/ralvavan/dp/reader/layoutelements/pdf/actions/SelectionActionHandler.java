/*
 * Drives the contextual action bar for a selected annotation. selectAnnotation stores the
 * annotation and starts one support ActionMode, and onActionItemClicked maps menu ids to the
 * underline, cross-out, copy, highlight-colour and delete actions. Each action either rewraps the
 * working annotation's root in a new annotation type or calls the selection document or the
 * annotation store. Events from the store and the action bar are forwarded to the listener given
 * at construction. The working annotation and the action mode are shared state: dismissActionMode
 * clears both, and most actions expect selectAnnotation to have run first.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.actions;

import android.support.v7.view.ActionMode;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.ralvavan.dp.annotations.Callback;
import com.ralvavan.dp.reader.engine.EngineResources;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.Annotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationElement;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.HighlightAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.StrikeOutAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.UnderlineAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionDocument;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionHost;
import com.ralvavan.dp.reader.layoutelements.pdf.store.AnnotationStoreTasks;

/**
 * <p>
 * Handles the drawing of the action bar
 * </p>
 * 
 *
 */
public class SelectionActionHandler implements SelectionCallback, SelectionActionListener, SelectionActionMenu
{

    /**
     * Receives every event this handler forwards or raises itself: saves, deletions, removals, and
     * the actions area being shown or hidden.
     */
    private SelectionActionListener listener;

    /** the current style */
    private SelectionStyles styles;

    /** the working annotation */
    private AnnotationElement workingAnnotation;

    /** Selection helper */
    private SelectionDocument selectionHelper;

    /** manager for the annotations */
    private AnnotationStoreTasks annotationManager;

    /** Action mode to use */
    private ActionMode actionMode;

    /**
     * Supplies the activity that starts the action mode and the context used when copying the
     * selection.
     */
    private SelectionHost selectionHost;

    /**
     * <p>
     * Creates a new Action Handler
     * </p>
     * 
     * @param listener the listener notified of the actions
     * @param selectionHost the interface element
     * @param selectionHelper the pdf system handler
     * @param annotationManager the annotation storage handler
     */
    public SelectionActionHandler(SelectionActionListener listener, SelectionHost selectionHost,
            SelectionDocument selectionHelper,
            AnnotationStoreTasks annotationManager)
    {
        this.selectionHost = selectionHost;
        this.selectionHelper = selectionHelper;
        this.annotationManager = annotationManager;

        this.listener = listener;

        // Each handler builds its own styles, and the underline, cross-out and highlight actions
        // read them.
        styles = new SelectionStyles();
    }

    /**
     * Greys out the delete item rather than hiding it: an enabled item gets a fully opaque icon
     * (alpha 255), a disabled one alpha 77 of 255, about 30% opacity. It needs actionMode to be
     * non-null, and the menu to contain the delete item with an icon.
     */
    private void setDeleteEnabled(boolean enabled)
    {
        if (actionMode.getMenu() != null){
            MenuItem item = actionMode.getMenu().findItem(EngineResources.id.pdf_selection_action_bar_delete);
            if (enabled){
                item.setEnabled(true);
                item.getIcon().setAlpha(255);
            }else{
                item.setEnabled(false);
                item.getIcon().setAlpha(77);
            }
        }
    }


    /**
     * Null, the annotation already being worked on, and any Annotation that is not an
     * AnnotationElement are ignored. The action mode is started only once, so later selections
     * just replace the working annotation. The delete item is then enabled only if the new
     * annotation's root has a stored id.
     */
    public void selectAnnotation(final Annotation notification)
    {
        if (notification == null || !notification.equals(workingAnnotation))
        {
            if (null != notification && notification instanceof AnnotationElement)
            {

                workingAnnotation = (AnnotationElement)notification;
                if (actionMode == null){
                    actionMode = this.selectionHost.getActivity().startSupportActionMode(this);
                    actionMode.setTitleOptionalHint(true);
                    // The tag keeps the annotation that opened the mode, even after later
                    // selections, and onDestroyActionMode reads it back.
                    actionMode.setTag(workingAnnotation);
                }
                setDeleteEnabled(hasSelectedText());
            }
        }
    }

    /**
     * The fields are cleared even when no mode was open, so the next selectAnnotation starts a
     * fresh mode.
     */
    public void dismissActionMode(){
        if (actionMode != null){
            actionMode.finish();
        }
        actionMode = null;
        workingAnnotation = null;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu)
    {
        // inflate the selection menu
        mode.getMenuInflater().inflate(EngineResources.menu.pdf_text_selection_contextual_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu)
    {
        // Returns true, meaning the menu was updated, only when the mode passed in is not the one
        // stored in actionMode.
        return (mode == null) || !mode.equals(actionMode);
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item)
    {
         // Each id is tested in its own if rather than an else chain. The method returns true for
         // any item, so every click counts as handled, even one whose id is not known here.
         if (item.getItemId() == EngineResources.id.pdf_selection_action_bar_underline)
        {
            underlineSelection();
        }
         if (item.getItemId() == EngineResources.id.pdf_selection_action_bar_cross_out)
        {
            crossOutSelection();
        }
         if (item.getItemId() == EngineResources.id.pdf_selection_action_bar_copy)
        {
            copySelection();
        }
         if (item.getItemId() == EngineResources.id.pdf_selection_action_bar_color_blue)
        {
            applyColor(ColorOption.BLUE);
        }
         if (item.getItemId() == EngineResources.id.pdf_selection_action_bar_color_green)
        {
            applyColor(ColorOption.GREEN);
        }
         if (item.getItemId() == EngineResources.id.pdf_selection_action_bar_color_pink)
        {
            applyColor(ColorOption.PINK);
        }
         if (item.getItemId() == EngineResources.id.pdf_selection_action_bar_color_yellow)
        {
            applyColor(ColorOption.YELLOW);
        }
         if (item.getItemId() == EngineResources.id.pdf_selection_action_bar_delete)
        {
            deleteSelection();
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode)
    {
        // The annotation stored as the mode's tag is reported to the listener as removed, through
        // setWorkingAnnotation. actionMode itself is not cleared here.
        setWorkingAnnotation(((AnnotationElement)mode.getTag()));
    }

    /**
     * Creates an underline annotation based on the working one
     */
    public void underlineSelection()
    {
        // The new annotation wraps the root of the current chain rather than the current
        // annotation, so an outer highlight or cross-out wrapper is replaced. If the chain already
        // holds an underline, nothing changes. Nothing is saved here.
        if (!workingAnnotation.isAnnotationOf(UnderlineAnnotation.class))
        {
            workingAnnotation =
                    new UnderlineAnnotation(workingAnnotation.getAnnotationRoot(), selectionHelper,
                            styles.getUnderlineStyle());
        }

        listener.onSelectionActionsHidden();
    }

    /**
     * Creates a cross out annotation based on the working one
     */
    public void crossOutSelection()
    {
        // Follows the same rewrap rule as underlineSelection, using the strike-out annotation and
        // the cross-out style.
        if (!workingAnnotation.isAnnotationOf(StrikeOutAnnotation.class))
        {
            workingAnnotation =
                    new StrikeOutAnnotation(workingAnnotation.getAnnotationRoot(), selectionHelper,
                            styles.getCrossOutStyle());
        }

        listener.onSelectionActionsHidden();
    }

    /**
     * Copies the selection
     */
    public void copySelection()
    {
        // Needs a working annotation. After sharing, the actions area is reported as shown,
        // whereas the styling actions report it as hidden.
        selectionHelper.shareSelection(selectionHost.getContext(), workingAnnotation.getSelection());
        listener.onSelectionActionsShown();
    }

    /**
     * @param color the color to apply
     */
    public void setHighlightColor(int color)
    {
        // A highlight wrapper around the root, using the current style, is created only if the
        // chain has none. The first highlight found from the outside in then gets its paint colour
        // replaced, so repeated calls recolour the same highlight.
        if (!workingAnnotation.isAnnotationOf(HighlightAnnotation.class))
        {
            workingAnnotation = new HighlightAnnotation(workingAnnotation.getAnnotationRoot(), selectionHelper,
                    styles.getCurrentStyle());
        }

        HighlightAnnotation hl =
                workingAnnotation.findAnnotationOf(HighlightAnnotation.class);
        hl.getSelectionStyle().getPaint().setColor(color);

        listener.onSelectionActionsHidden();
    }

    /**
     * Apply the given color option as highlight color
     */
    public void applyColor(ColorOption colorOption)
    {
        // DEFAULT and NONE both reach the default branch, which uses the default colour, blue.
        switch (colorOption)
            {
                case BLUE:
                    setHighlightColor(SelectionStyles.blue);
                break;

                case GREEN:
                    setHighlightColor(SelectionStyles.green);
                break;

                case PINK:
                    setHighlightColor(SelectionStyles.pink);
                break;

                case YELLOW:
                    setHighlightColor(SelectionStyles.yellow);
                break;

                default:
                    setHighlightColor(SelectionStyles.defaultColor);
                break;
            }
    }

    public void setWorkingAnnotation(final AnnotationElement workingAnnotation)
    {
        // The workingAnnotation field is not assigned here; the given annotation is only forwarded
        // to the listener as removed.
        onAnnotationRemoved(workingAnnotation);
    }

    /**
     * Delete the selected annotation in the page
     */
    public void deleteSelection()
    {
        // Only an annotation whose root has a stored id can be deleted; for any other the call
        // does nothing. The store is asked to delete the root of the chain.
        if (this.hasSelectedText())
        {
            final AnnotationElement root = workingAnnotation.getAnnotationRoot();

            annotationManager.deleteAnnotation(root, new Callback<Boolean>()
            {

                @Override
                public void accept(final Boolean value)
                {
                    // The callback reads workingAnnotation when it runs. If the selection changed
                    // or was dismissed in the meantime, the listener gets that later value, which
                    // may be null.
                    if (value)
                    {
                        onAnnotationDeleted(workingAnnotation);
                    }
                }
            });
        }
    }

    public void touchAnnotation()
    {
        if (workingAnnotation != null)
        {
            // The modified time is stored in whole seconds since the epoch, matching creation
            // times in AbstractAnnotation, and setModifiedTime passes it down the chain. Fixed
            // title and author strings are set before saving.
            workingAnnotation.setModifiedTime(System.currentTimeMillis() / 1000);
            workingAnnotation.setTitle("514652a8fe661ed71195db09991029f9");
            workingAnnotation.setAuthor("f71dbe52628a3f83a77ab494817525c6");

            saveAnnotation(workingAnnotation);
        }
    }

    @Override
    public void onAnnotationSaved(Annotation annot, Boolean success)
    {
        // Save results that arrive after the action mode has been dismissed are dropped. While the
        // mode is open, the delete item is enabled exactly when the save succeeded.
        if (actionMode != null){
            setDeleteEnabled(success);
            listener.onAnnotationSaved(annot, success);
        }
    }

    @Override
    public void onSelectionActionsShown()
    {
        listener.onSelectionActionsShown();
    }

    @Override
    public void onSelectionActionsHidden()
    {
        listener.onSelectionActionsHidden();
    }

    @Override
    public void onAnnotationDeleted(Annotation annotation)
    {
        listener.onAnnotationDeleted(annotation);
    }

    @Override
    public void onAnnotationRemoved(Annotation removedAnnotation)
    {
        listener.onAnnotationRemoved(removedAnnotation);
    }

    /**
     * @return true if there is a working annotation whose root has an id
     */
    public boolean hasSelectedText()
    {
        // TextUtils.isEmpty treats both a null id and an empty id as no stored annotation, so a
        // fresh selection that has not been saved yet returns false.
        return (workingAnnotation != null)
                && !TextUtils.isEmpty(workingAnnotation.getAnnotationRoot().getId());

    }

    public AnnotationElement getWorkingAnnotation()
    {
        return workingAnnotation;
    }

    /**
     * 
     * @return the styles
     */
    public ActionState getStyles()
    {
        // Exposes the styles through the ActionState interface.
        return styles;
    }

    /**
     * @return the action bar menu of this handler
     */
    public SelectionActionMenu getActionMenu()
    {
        // The handler itself implements SelectionActionMenu.
        return this;
    }

    /**
     * @return the actionMode
     */
    public ActionMode getActionMode()
    {
        return actionMode;
    }

    public void saveAnnotation(AnnotationElement workingAnnotation) {
        // Saves synchronously through the store and reports the result straight to the listener.
        // This path skips this handler's onAnnotationSaved, so the delete item is not updated by
        // it.
        boolean save = this.annotationManager.getStore().save(workingAnnotation);
        listener.onAnnotationSaved(workingAnnotation, save);
    }
}
