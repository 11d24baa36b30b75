/*
 * Maps annotations to and from rows of the annotation table for the generic repository. A row
 * keeps the annotation's two points as start and end coordinates, a color, a selection mode, ids
 * and timestamps; reading rebuilds a PointAnnotation from the points and wraps it in a highlight,
 * underline or strike-out decorator chosen by the mode. Saving writes the same fields back out,
 * first giving the annotation a random UUID when it has no id, so the row and the object share it.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.TextUtils;

import com.ralvavan.dp.annotations.AnnotationRepository;
import com.ralvavan.dp.reader.layoutelements.pdf.actions.SelectionStyles;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AbstractAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationElement;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.HighlightAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.PointAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.StrikeOutAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.UnderlineAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionStyle;
import com.ralvavan.utils.dao.ISqlMapper;

import java.util.Collection;
import java.util.Iterator;
import java.util.UUID;

public class AnnotationSqlMapper implements ISqlMapper {

    /**
     * The three ISqlMapper hooks cast their Object argument and delegate; any other type throws
     * ClassCastException.
     */
    @Override
    public Object convert(Object cursor) {
        return cursorToAnnotation((Cursor) cursor);
    }


    @Override
    public ContentValues createSaveValues(Object object) {
        return annotationToValues((AnnotationElement) object);
    }


    @Override
    public String getId(Object object) {
        return ensureId((AnnotationElement) object);
    }


    public AnnotationElement cursorToAnnotation(Cursor cursor) {

        // Column positions are looked up by name on each call, so any column order in the query
        // works.
        int columnStartXPdf = cursor.getColumnIndex("start_x");
        int columnStartYPdf = cursor.getColumnIndex("start_y");
        int columnEndXPdf = cursor.getColumnIndex("end_x");
        int columnEndYPdf = cursor.getColumnIndex("end_y");
        // The stored color is applied only for highlights; underline and strike-out take fixed
        // styles from SelectionStyles.
        int colorIndex = cursor.getInt(cursor.getColumnIndex("color"));
        double startXRatio = cursor.getDouble(columnStartXPdf);
        double startYRatio = cursor.getDouble(columnStartYPdf);
        double endXRatio = cursor.getDouble(columnEndXPdf);
        double endYRatio = cursor.getDouble(columnEndYPdf);

        PointF start = new PointF((float) startXRatio, (float) startYRatio);
        PointF end = new PointF((float) endXRatio, (float) endYRatio);


        // A mode matching none of the three types leaves the plain PointAnnotation undecorated.
        AnnotationElement annotation = new PointAnnotation(start, end);
        // Mode 0 gives the default dark fill, whose color is replaced below when the row is a
        // highlight.
        SelectionStyle style = new SelectionStyle(0);

        int selectionMode = cursor.getInt(cursor.getColumnIndex("selection_mode"));

        if (selectionMode == AnnotationRepository.AnnotationType.UNDERLINE.getValue())
            annotation = new UnderlineAnnotation(annotation, null, new SelectionStyles().getUnderlineStyle());

        if (selectionMode == AnnotationRepository.AnnotationType.CROSS_OUT.getValue())
            annotation = new StrikeOutAnnotation(annotation, null, new SelectionStyles().getCrossOutStyle());

        if (selectionMode == AnnotationRepository.AnnotationType.HIGHLIGHT.getValue()) {
            style.getPaint().setColor(colorIndex);
            style.getPaint().setStyle(Paint.Style.FILL);
            annotation = new HighlightAnnotation(annotation, null, style);
        }

        String id = cursor.getString(cursor.getColumnIndex("id"));
        // Values go onto the annotation returned by getAnnotationRoot rather than onto the
        // decorator.
        annotation.getAnnotationRoot().setId(id);
        String userId = cursor.getString(cursor.getColumnIndex("user_id"));
        // The user id column becomes the root's title and the reference id column its author.
        annotation.getAnnotationRoot().setTitle(userId);

        String pageId = cursor.getString(cursor.getColumnIndex("ref_id"));
        annotation.getAnnotationRoot().setAuthor(pageId);



        return annotation;
    }


    /**
     * Requires exactly two points, otherwise throws IllegalStateException; through ensureId it may
     * write a new id into the annotation.
     */
    public ContentValues annotationToValues(AnnotationElement annotation) {
        ContentValues values = new ContentValues();
        PointF[] points = annotation.getPoints();
        if (points != null && points.length == 2) {
            values.put("id", ensureId(annotation));
            values.put("user_id", annotation.getUserId());
            values.put("ref_id", annotation.getRefId());
            values.put("start_x", points[0].x);
            values.put("start_y", points[0].y);
            values.put("end_x", points[1].x);
            values.put("end_y", points[1].y);
            values.put("creation_date", annotation.getCreationTime());
            values.put("modification_date", annotation.getModificationTime());
            values.put("pdf_path", annotation.getViewport().getPdfPath());

            int color = 0;

            // Only the first annotation in the chain supplies the color; an empty chain stores 0.
            Collection<AbstractAnnotation> selectionList = annotation.getChain();
            Iterator<AbstractAnnotation> it = selectionList.iterator();

            if (it.hasNext())
                color = it.next().getSelectionStyle().getPaint().getColor();

            values.put("color", color);

            // Selection mode
            AnnotationRepository.AnnotationType type = AnnotationRepository.AnnotationType.HIGHLIGHT;

            // Checks run in order and the last match wins, so an annotation that is both underline
            // and strike-out is saved as CROSS_OUT; with no match the HIGHLIGHT default stays.
            if (annotation.isAnnotationOf(HighlightAnnotation.class))
                type = AnnotationRepository.AnnotationType.HIGHLIGHT;

            if (annotation.isAnnotationOf(UnderlineAnnotation.class))
                type = AnnotationRepository.AnnotationType.UNDERLINE;

            if (annotation.isAnnotationOf(StrikeOutAnnotation.class))
                type = AnnotationRepository.AnnotationType.CROSS_OUT;

            values.put("selection_mode", type.getValue());

        } else {
            throw new IllegalStateException("Annotation can't be saved without ratios");
        }

        return values;
    }

    /**
     * Returns null when the annotation or its root is null. TextUtils.isEmpty treats a null and an
     * empty id alike, and the new UUID is written back so later saves reuse it.
     */
    public String ensureId(AnnotationElement object) {
        String id = null;
        if (object != null && object.getAnnotationRoot() != null) {
            id = object.getAnnotationRoot().getId();
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                object.getAnnotationRoot().setId(id);
            }
        }
        return id;
    }
}
