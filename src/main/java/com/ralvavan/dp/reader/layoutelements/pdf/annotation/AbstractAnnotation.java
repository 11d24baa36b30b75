/*
 * Base for annotations that form a chain, each one wrapping the parent given at construction. Type
 * queries check the annotation itself and then walk down through the parents. getChain builds a
 * list from the innermost annotation outward. setActive and setModifiedTime push their value to
 * every link, while the time getters return what the parent reports.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.Canvas;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Base class for the annotations : - implements the basic parent/delegating annotation
 * functionality - Implements the basic functions to be easy to use by subclasses
 * </p>
 * @param <T> the type of the parent annotation
 * 
 *
 */
public abstract class AbstractAnnotation<T extends Annotation> implements Annotation
{

    /** Parent annotation */
    protected T parentAnnotation;
    /**
     * Both times are in whole seconds since the epoch: creationTime is set by the constructor,
     * modifiedTime by setModifiedTime.
     */
    protected long creationTime;
    protected long modifiedTime;
    protected String id;
    protected String title;
    protected String author;
    protected SelectionStyle selectionStyle;

    /**
     * Starts false and is changed through setActive, which also sets every parent.
     */
    protected boolean active;

    /**
     * @param parentAnnotation the annotation this one delegates to
     * @param style the selection style
     */
    public AbstractAnnotation(T parentAnnotation, SelectionStyle style)
    {
        creationTime = System.currentTimeMillis()/1000;
        this.parentAnnotation = parentAnnotation;
        this.selectionStyle = style;
        this.active = false;
    }

    /** @see Annotation#getCreatedTime() */
    @Override
    public long getCreatedTime()
    {
        // -1 marks an annotation with no parent to ask. Otherwise the parent's answer is returned,
        // so the value comes from further down the chain rather than from this link's
        // creationTime.
        long value = -1;
        if (parentAnnotation != null)
        {
            value = parentAnnotation.getCreatedTime();
        }

        return value;
    }

    /** @see Annotation#setTitle(java.lang.String) */
    @Override
    public void setTitle(String name)
    {

        this.title = name;
    }

    /** @see Annotation#getTitle() */
    @Override
    public String getTitle()
    {

        // The own title is returned only when getParent() is null; otherwise the title of that
        // parent is returned. getAuthor follows the same rule.
        return getParent() == null ?title: getParent().getTitle();
    }

    /** @see Annotation#setAuthor(java.lang.String) */
    @Override
    public void setAuthor(String authorId)
    {

        author = authorId;
    }

    /** @see Annotation#getAuthor() */
    @Override
    public String getAuthor()
    {
        return getParent() == null? author: getParent().getAuthor();
    }

    /**
     * @see Annotation#isAnnotationOf(java.lang.Class)
     */
    @Override
    public boolean isAnnotationOf(final Class type)
    {
        // Class.isInstance also matches subclasses. If this link does not match, the parent is
        // asked, so the search runs from the outside in.
        if (type.isInstance(this))
        {
            return true;
        }
        return parentAnnotation.isAnnotationOf(type);
    }

    /** @see Annotation#draw(android.graphics.Canvas) */
    @Override
    public void draw(Canvas c)
    {
        if (parentAnnotation != null)
            parentAnnotation.draw(c);
    }

    /**
     * @return a new list containing the parent chain followed by this annotation
     */
    @Override
    public List<AbstractAnnotation> getChain()
    {
        // Example: C wraps B, which wraps A, and A has no parent. A starts the list as [A], B
        // appends to get [A, B], and C returns [A, B, C], innermost first.
        List<AbstractAnnotation> rootList = null;
        if (parentAnnotation != null)
        {
            rootList = parentAnnotation.getChain();
        }

        if (rootList == null)
        {
            rootList = new ArrayList<AbstractAnnotation>();
        }

        rootList.add(this);
        return rootList;
    }

    /**
     * return the selection style
     */
    public SelectionStyle getSelectionStyle()
    {
        return selectionStyle;
    }




    /**
     * The id is not delegated: each link keeps its own. Callers that need the stored id, such as
     * hasSelectedText, read it from the root.
     */
    @Override
    public final String getId()
    {
        return this.id;
    }

    @Override
    public Annotation getParent()
    {
        // The request is passed down the chain, and a link without a parent answers null.
        return parentAnnotation == null ? null:parentAnnotation.getParent();
    }

    @SuppressWarnings(
    {"rawtypes", "unchecked"})
    @Override
    public <A extends AbstractAnnotation> A findAnnotation(final Class<A> type)
    {

        // Returns the outermost link that matches the type, searching the parents after this one;
        // returns null if the chain ends without a match.
        if (type.isInstance(this))
        {

            return (A)this;
        }


        return parentAnnotation == null?null:parentAnnotation.findAnnotation(type);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <A extends Annotation> A findAnnotationOf(final Class<A> type)
    {

        if (type.isInstance(this))
        {

            return (A)this;
        }


        return parentAnnotation == null?null:parentAnnotation.findAnnotationOf(type);
    }

    @Override
    public void setId(String id)
    {
        this.id  = id;
    }

    @Override
    public void setActive(boolean active)
    {

        // The parent is updated before this link, so one call on the outermost annotation sets the
        // whole chain.
        if (parentAnnotation != null){
            parentAnnotation.setActive(active);
        }

        this.active = active;
    }



    @Override
    public void setModifiedTime(long modifiedTime)
    {

        if (parentAnnotation != null){
            parentAnnotation.setModifiedTime(modifiedTime);
        }

        this.modifiedTime = modifiedTime;
    }
    
    @Override
    public long getModifiedTime()
    {
        // As with getCreatedTime, -1 means there is no parent, and the value returned is the
        // parent's, not this link's modifiedTime.
        long value = -1;
        if (parentAnnotation != null)
        {
            value = parentAnnotation.getModifiedTime();
        }
        return value;
    }



}
