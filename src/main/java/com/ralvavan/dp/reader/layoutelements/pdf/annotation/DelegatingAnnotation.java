/*
 * Wraps another annotation element and forwards most calls down the parent chain, so several
 * visual styles can be layered over one innermost element that owns the selection and viewport.
 * Draw and refresh run on the parent before a subclass adds its own work. When the chain yields no
 * rectangles, computeRects looks them up from the selection document itself, but only under the
 * conditions it checks.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionDocument;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionInfo;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionRange;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionStyle;

public class DelegatingAnnotation extends AbstractAnnotation<AnnotationElement> implements AnnotationElement {
	
	protected SelectionDocument selectionManager;

	protected long modificationTimestamp;
	/**
	 * Creation time in whole seconds since the epoch, taken when the object is built.
	 */
	protected long creationTimestamp = System.currentTimeMillis()/1000;

	public DelegatingAnnotation(AnnotationElement parentAnnotation, SelectionDocument selectionManager, SelectionStyle selectionStyle) {
		super(parentAnnotation, selectionStyle);
        this.selectionManager = selectionManager;
        this.selectionStyle = selectionStyle;
	}

	public void draw(Canvas canvas) {
		if(parentAnnotation != null)
			parentAnnotation.draw(canvas);
	}

    @Override
	public boolean isAnnotationOf(Class clazz) {
        // True when this object or any element further down the chain is an instance of the class.
        return clazz.isInstance(this) || parentAnnotation.isAnnotationOf(clazz);
    }

	public SelectionRange getSelection() {
		return parentAnnotation.getSelection();
	}

	public SelectionInfo getViewport() {
		return parentAnnotation.getViewport();
	}

	public void setViewport(SelectionInfo viewportSize) {
		if(parentAnnotation != null)
			parentAnnotation.setViewport(viewportSize);
	}

	public void select(SelectionRange selection, SelectionInfo viewport) {
		if(parentAnnotation != null)
			parentAnnotation.select(selection, viewport);
	}

	@Override
	public AnnotationElement getAnnotationRoot() {
		return parentAnnotation.getAnnotationRoot();
	}

	/**
	 * The local lookup runs only when all of these hold: the parent gave null, the element is
	 * active or the call is off the main thread, the selection exists and its isEmpty() returns
	 * true, and the manager reports the viewport's page as current.
	 */
	public RectF[] computeRects() {
        RectF[] rects = null;
		if(parentAnnotation != null)
			rects = parentAnnotation.computeRects();

        if(rects == null && parentAnnotation != null &&
                !(!active && Looper.getMainLooper().equals(Looper.myLooper())) &&
                getSelection() != null &&
                getSelection().isEmpty() &&
                selectionManager != null &&
                selectionManager.isSamePage(getViewport()))
        {
            // pushPage and popPage bracket the lookup; keep that order so the manager
            // returns to its current page afterwards.
            selectionManager.pushPage(getViewport());
            rects = selectionManager.rectsForSelection(parentAnnotation.getSelection());
            selectionManager.popPage();
        }
		return rects;
	}

	@Override
	public void setSelectionManager(SelectionDocument selection) {
		if(parentAnnotation != null)
			parentAnnotation.setSelectionManager(selection);
		// The manager is handed down the chain first, then kept here for computeRects' own lookup.
		selectionManager = selection;
	}

    @Override
    public PointF[] getPoints() {
        return parentAnnotation!=null?parentAnnotation.getPoints():null;
    }

    @Override
    public void setActive(boolean active)
    {
        super.setActive(active);
    }

	@Override
	public boolean refresh(boolean force) {
		if (parentAnnotation != null)
		{
			return parentAnnotation.refresh(force);
		}
        else
        {
			// With no parent there is nothing to recompute, and true is returned.
			return true;
        }
	}

    @Override
    public Annotation getParent() {
        // Returns the chain's root rather than the immediate parent field.
        return getAnnotationRoot();
    }

		@Override
		public long getCreationTime() {
				return creationTimestamp;
		}

	@Override
	public long getModifiedTime() {
		return modificationTimestamp;
	}

	@Override
	public void setModifiedTime(long modifiedTimeStamp) {
		this.modificationTimestamp = modifiedTimeStamp;
	}
}
