package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

/**
 * An annotation drawn over a PDF page: a root annotation that holds the selected text, or a wrapper
 * that adds a style (highlight, underline, strike out) to its parent.
 */
public interface Annotation {

    /** Draws the annotation and its parents on the canvas. */
    public void draw(Canvas canvas);

    /**
     * Computes the cached geometry again.
     *
     * @param force true to drop the pixel caches first
     * @return true when the annotation has geometry to draw
     */
    public boolean refresh(boolean force);

    /** @return true when this annotation or one of its parents is of the given type */
    public boolean isAnnotationOf(Class type);

    /** @return the root of the chain */
    public Annotation getParent();

    /** @return the nearest annotation of the chain of the given type, or null */
    public <A extends AbstractAnnotation> A findAnnotation(Class<A> type);

    /** @return this annotation if it is of the given type, or null */
    @SuppressWarnings("unchecked")
    public default <A extends Annotation> A findAnnotationOf(Class<A> type) {
        // Only this object is checked; findAnnotation is the one that also looks at the chain.
        return type.isInstance(this) ? (A) this : null;
    }

    /** Marks the annotation as the one being edited. */
    public void setActive(boolean active);

    public void setAuthor(String author);

    public String getAuthor();

    /** Sets the title; an annotation without a title of its own keeps it as its subject. */
    public default void setTitle(String title) {
        // The title defaults to the subject, so an annotation that overrides only the subject
        // methods gets the title with them.
        setSubject(title);
    }

    /** @return the title */
    public default String getTitle() {
        return getSubject();
    }

    /** @return the id under which the annotation is stored; a root keeps it as its label */
    public default String getId() {
        // With the defaults, the id is the label, which is null, so an annotation that overrides
        // neither has a null id.
        return getLabel();
    }

    /** Sets the id under which the annotation is stored. */
    public default void setId(String id) {
        // Goes through setLabel, which by default ignores the value, so setId does nothing unless
        // the label methods are overridden.
        setLabel(id);
    }

    /** @return the label, or null when the annotation has none */
    public default String getLabel() {
        return null;
    }

    /** Sets the label; annotations without one ignore it. */
    public default void setLabel(String label) {
    }

    /** @return the subject, or null when the annotation has none */
    public default String getSubject() {
        return null;
    }

    /** Sets the subject; annotations without one ignore it. */
    public default void setSubject(String subject) {
    }

    /** @return the creation time in seconds */
    public default long getCreatedTime() {
        return getCreationTime();
    }

    /** @return the creation time in seconds */
    public long getCreationTime();

    /** @return the modification time in seconds */
    public long getModifiedTime();

    /** Sets the modification time in seconds. */
    public void setModifiedTime(long modifiedTime);

    /** @return the modification time in seconds */
    public default long getModificationTime() {
        return getModifiedTime();
    }

    /** @return a new list of the wrappers of the chain, from the root's side to this one */
    public default List<AbstractAnnotation> getChain() {
        // A fresh empty list on each call, so callers may add to it without changing the
        // annotation.
        return new ArrayList<AbstractAnnotation>();
    }

    /** @return a new list of the child annotations */
    public default List<AbstractAnnotation> getChildren() {
        // A fresh empty list on each call; annotations without children need not override this.
        return new ArrayList<AbstractAnnotation>();
    }

    /** @return this annotation as the given type, or null */
    @SuppressWarnings("unchecked")
    public default <T extends Annotation> T castTo(Class<T> type) {
        return type.isInstance(this) ? (T) this : null;
    }

    /** @return the user id stored with the annotation (its title) */
    public default String getUserId() {
        // By default the title is the subject, so changing the subject also changes the user id.
        return getTitle();
    }

    /** @return the reference id stored with the annotation (its author) */
    public default String getRefId() {
        // Setting the author changes the reference id too.
        return getAuthor();
    }
}
