/*
 * Stand-in for EMBJavaSupport, the JNI face of the native embedded PDF SDK (FS* and FPDF* calls),
 * over Apache PDFBox: only the members the project calls. Handles are ints (0 = none) naming
 * objects kept here. Files are read whole, with the range the decrypt hook names replaced by its
 * bytes; a page renders into an android Bitmap through PDFBox's renderer; a page's text has one
 * box per char, with a space between words and "\r\n" between lines; page space has its origin
 * at the bottom left, y up. FSUnlock always refuses.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionTypes;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.exception.errorException;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.exception.invalidLicenseException;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.exception.memoryException;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.exception.parameterException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.PDPageLabels;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Each call looks its handle up in one shared map and checks the object's type, so calls must run
 * in order: file read, document load, page load, then text page and search. The rects and segments
 * a text page hands out are those of its latest count call, and releasing a handle only drops it
 * from the map, except that FPDFDocClose also closes the PDFBox document.
 */
public final class EMBJavaSupport {

    /** A rectangle with float edges, as an android RectF. */
    public static class RectangleF extends RectF {

        public RectangleF() {
        }

        public static RectangleF fromRectF(RectF rect) {
            RectangleF result = new RectangleF();
            result.set(rect);
            return result;
        }
    }

    /** A rectangle with int edges. */
    public static class Rectangle {
        public int left;
        public int top;
        public int right;
        public int bottom;
    }

    /** A point with float coordinates. */
    public static class PointF {
        public float x;
        public float y;

        public PointF(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    private static class Document {
        PDDocument pdf;
        PDFRenderer renderer;
    }

    private static class Page {
        Document document;
        int index;
        float width;
        float height;
    }

    private static class TextPage {
        final StringBuilder text = new StringBuilder();
        final List<RectF> boxes = new ArrayList<RectF>();
        List<RectF> rects = new ArrayList<RectF>();
        List<int[]> segments = new ArrayList<int[]>();
    }

    private static class Search {
        TextPage page;
        String query;
        int index;
    }

    private static final Map<Integer, Object> handles = new ConcurrentHashMap<Integer, Object>();
    private static final AtomicInteger nextHandle = new AtomicInteger(1);
    private static byte[] decryptedData;
    private static int cryptedStart;
    private static int cryptedLength;

    private EMBJavaSupport() {
    }

    private static int put(Object object) {
        int handle = nextHandle.getAndIncrement();
        handles.put(handle, object);
        return handle;
    }

    @SuppressWarnings("unchecked")
    private static <T> T get(int handle, Class<T> type) {
        Object object = handles.get(handle);
        if (!type.isInstance(object)) throw new parameterException("bad handle " + handle);
        return (T) object;
    }

    /**
     * The body is empty, so the size is ignored and no memory is set aside, unlike the native SDK,
     * which takes its fixed memory pool from this call.
     */
    public static void FSMemInitFixedMemory(int size) {
    }

    /**
     * The body is empty, so hInstance is ignored and nothing is set up, unlike the native SDK,
     * which needs this call before any other.
     */
    public static void FSInitLibrary(int hInstance) {
    }

    /** Always refuses: the stand-in has no licence to check. */
    public static void FSUnlock(String serial, String key) {
        throw new invalidLicenseException("licence refused");
    }

    /** Sets the bytes that replace [start, start + cryptedLength) of the next file read. */
    public static synchronized void FPDFInitPdfDecrypt(byte[] data, int start, int cryptedLength, int decryptedLength) {
        decryptedData = data == null || data.length == 0 ? null : data;
        EMBJavaSupport.cryptedStart = start;
        EMBJavaSupport.cryptedLength = cryptedLength;
    }

    public static synchronized int FSFileReadAlloc(String path) {
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            throw new memoryException("cannot read " + path + ": " + e.getMessage());
        }
        if (decryptedData != null) {
            byte[] spliced = new byte[bytes.length - cryptedLength + decryptedData.length];
            System.arraycopy(bytes, 0, spliced, 0, cryptedStart);
            System.arraycopy(decryptedData, 0, spliced, cryptedStart, decryptedData.length);
            System.arraycopy(bytes, cryptedStart + cryptedLength, spliced, cryptedStart + decryptedData.length, bytes.length - cryptedStart - cryptedLength);
            bytes = spliced;
            decryptedData = null;
        }
        return put(bytes);
    }

    public static void FSFileReadRelease(int fileRead) {
        handles.remove(fileRead);
    }

    public static int FPDFDocLoad(int fileRead, String password) {
        Document document = new Document();
        try {
            document.pdf = Loader.loadPDF(get(fileRead, byte[].class), password);
        } catch (IOException e) {
            throw new errorException("cannot load the document: " + e.getMessage());
        }
        document.renderer = new PDFRenderer(document.pdf);
        return put(document);
    }

    public static void FPDFDocClose(int doc) {
        Document document = get(doc, Document.class);
        handles.remove(doc);
        synchronized (document) {
            try {
                document.pdf.close();
            } catch (IOException e) {
                throw new parameterException(e.getMessage());
            }
        }
    }

    public static int FPDFDocGetPageCount(int doc) {
        return get(doc, Document.class).pdf.getNumberOfPages();
    }

    /** @return the page's label, or null when the document gives none */
    public static String FPDFDocGetPageLabel(int doc, int index) {
        Document document = get(doc, Document.class);
        synchronized (document) {
            try {
                PDPageLabels labels = document.pdf.getDocumentCatalog().getPageLabels();
                return labels == null ? null : labels.getLabelsByPageIndices()[index];
            } catch (IOException e) {
                return null;
            }
        }
    }

    public static int FPDFPageLoad(int doc, int index) {
        Document document = get(doc, Document.class);
        if (index < 0 || index >= document.pdf.getNumberOfPages()) throw new parameterException("no page " + index);
        Page page = new Page();
        page.document = document;
        page.index = index;
        PDPage pdPage = document.pdf.getPage(index);
        PDRectangle box = pdPage.getCropBox();
        boolean turned = pdPage.getRotation() % 180 != 0;
        page.width = turned ? box.getHeight() : box.getWidth();
        page.height = turned ? box.getWidth() : box.getHeight();
        return put(page);
    }

    /**
     * Only the handle is checked. textOnly and pause are ignored, and nothing is parsed here.
     * PDFBox reads the page lazily when it is rendered or its text is stripped, so a progressive
     * parse has no steps to run.
     */
    public static void FPDFPageStartParse(int page, int textOnly, int pause) {
        get(page, Page.class);
    }

    public static void FPDFPageClose(int page) {
        handles.remove(page);
    }

    public static float FPDFPageGetSizeX(int page) {
        return get(page, Page.class).width;
    }

    public static float FPDFPageGetSizeY(int page) {
        return get(page, Page.class).height;
    }

    /**
     * Draws the page scaled to sizeX by sizeY with its top left at (startX, startY) of the bitmap,
     * clipped to the bitmap; a background other than 0 makes the bitmap white, 0 transparent, before.
     */
    public static void FPDFRenderPageStartWithBitmap(Bitmap bitmap, int page, int startX, int startY, int sizeX, int sizeY,
                                                     int rotate, int flags, Object pause, int reserved, int background) {
        // The rotate, flags, pause and reserved arguments are ignored, so the page is always drawn
        // upright with the same settings. The native SDK applies rotate and flags.
        Page p = get(page, Page.class);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        try {
            // the renderer clears the page's area with the background colour
            graphics.setBackground(background != 0 ? Color.WHITE : new Color(0, 0, 0, 0));
            graphics.clearRect(0, 0, width, height);
            graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            graphics.translate(startX, startY);
            synchronized (p.document) {
                p.document.renderer.renderPageToGraphics(p.index, graphics, sizeX / p.width, sizeY / p.height);
            }
        } catch (IOException e) {
            throw new errorException("cannot render page " + p.index + ": " + e.getMessage());
        } finally {
            graphics.dispose();
        }
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    private static float toDeviceX(Page p, int startX, int sizeX, float x) {
        return startX + x * sizeX / p.width;
    }

    private static float toDeviceY(Page p, int startY, int sizeY, float y) {
        return startY + (p.height - y) * sizeY / p.height;
    }

    private static float toPageX(Page p, int startX, int sizeX, float x) {
        return (x - startX) * p.width / sizeX;
    }

    private static float toPageY(Page p, int startY, int sizeY, float y) {
        return p.height - (y - startY) * p.height / sizeY;
    }

    public static void FPDFPagePageToDeviceRectF(int page, int startX, int startY, int sizeX, int sizeY, int rotate, RectangleF rect) {
        // rotate is ignored here and in the other three conversions, so they only match pages
        // drawn upright.
        Page p = get(page, Page.class);
        rect.set(toDeviceX(p, startX, sizeX, rect.left), toDeviceY(p, startY, sizeY, rect.top),
                toDeviceX(p, startX, sizeX, rect.right), toDeviceY(p, startY, sizeY, rect.bottom));
        rect.sort();
    }

    public static void FPDFPageDeviceToPageRect(int page, int startX, int startY, int sizeX, int sizeY, int rotate, Rectangle rect) {
        Page p = get(page, Page.class);
        int left = Math.round(toPageX(p, startX, sizeX, rect.left));
        int right = Math.round(toPageX(p, startX, sizeX, rect.right));
        int top = Math.round(toPageY(p, startY, sizeY, rect.top));
        int bottom = Math.round(toPageY(p, startY, sizeY, rect.bottom));
        rect.left = left;
        rect.right = right;
        rect.top = top;
        rect.bottom = bottom;
    }

    public static void FPDFPageDeviceToPagePointF(int page, int startX, int startY, int sizeX, int sizeY, int rotate, PointF point) {
        Page p = get(page, Page.class);
        point.x = toPageX(p, startX, sizeX, point.x);
        point.y = toPageY(p, startY, sizeY, point.y);
    }

    public static void FPDFPagePageToDevicePointF(int page, int startX, int startY, int sizeX, int sizeY, int rotate, PointF point) {
        Page p = get(page, Page.class);
        point.x = toDeviceX(p, startX, sizeX, point.x);
        point.y = toDeviceY(p, startY, sizeY, point.y);
    }

    /** Reads the page's text, one box per char in page space. */
    public static int FPDFTextLoadPage(int page) {
        final Page p = get(page, Page.class);
        final TextPage text = new TextPage();
        try {
            PDFTextStripper stripper = new PDFTextStripper() {
                @Override
                protected void writeString(String string, List<TextPosition> positions) {
                    for (TextPosition position : positions) {
                        float x = position.getXDirAdj();
                        float base = p.height - position.getYDirAdj();
                        RectF box = new RectF(x, base + position.getHeightDir(), x + position.getWidthDirAdj(), base);
                        for (int i = 0; i < position.getUnicode().length(); i++) add(position.getUnicode().charAt(i), box);
                    }
                }

                @Override
                protected void writeWordSeparator() {
                    add(' ', null);
                }

                @Override
                protected void writeLineSeparator() {
                    add('\r', null);
                    add('\n', null);
                }

                private void add(char c, RectF box) {
                    if (box == null) {
                        RectF last = text.boxes.isEmpty() ? new RectF() : text.boxes.get(text.boxes.size() - 1);
                        box = new RectF(last.right, last.top, last.right, last.bottom);
                    }
                    text.text.append(c);
                    text.boxes.add(box);
                }
            };
            stripper.setSortByPosition(true);
            stripper.setStartPage(p.index + 1);
            stripper.setEndPage(p.index + 1);
            synchronized (p.document) {
                stripper.writeText(p.document.pdf, new StringWriter());
            }
        } catch (IOException e) {
            throw new errorException("cannot read the text of page " + p.index + ": " + e.getMessage());
        }
        return put(text);
    }

    public static void FPDFTextCloseTextPage(int textPage) {
        handles.remove(textPage);
    }

    public static int FPDFTextCountChars(int textPage) {
        return get(textPage, TextPage.class).text.length();
    }

    public static String FPDFTextGetText(int textPage, int start, int count) {
        StringBuilder text = get(textPage, TextPage.class).text;
        int from = Math.max(0, Math.min(start, text.length()));
        return text.substring(from, Math.max(from, Math.min(text.length(), start + count)));
    }

    public static long[] FPDFTextGetUnicodeArray(int textPage) {
        StringBuilder text = get(textPage, TextPage.class).text;
        long[] codes = new long[text.length()];
        for (int i = 0; i < codes.length; i++) codes[i] = text.charAt(i);
        return codes;
    }

    /** Works out the rects covering chars [start, start + count), one per line. */
    public static int FPDFTextCountRects(int textPage, int start, int count) {
        TextPage text = get(textPage, TextPage.class);
        List<RectF> rects = new ArrayList<RectF>();
        RectF line = null;
        for (int i = Math.max(0, start); i < Math.min(text.text.length(), start + count); i++) {
            char c = text.text.charAt(i);
            if (c == '\r' || c == '\n') {
                line = null;
                continue;
            }
            RectF box = text.boxes.get(i);
            if (line == null) {
                line = new RectF(box);
                rects.add(line);
            } else {
                line.set(Math.min(line.left, box.left), Math.max(line.top, box.top),
                        Math.max(line.right, box.right), Math.min(line.bottom, box.bottom));
            }
        }
        text.rects = rects;
        return rects.size();
    }

    public static RectangleF FPDFTextGetRect(int textPage, int rectIndex) {
        return RectangleF.fromRectF(get(textPage, TextPage.class).rects.get(rectIndex));
    }

    /** Counts the runs of chars whose boxes meet the page rectangle. */
    public static int FPDFTextCountBoundedSegments(int textPage, Rectangle rect) {
        TextPage text = get(textPage, TextPage.class);
        RectF area = new RectF(Math.min(rect.left, rect.right), Math.min(rect.top, rect.bottom),
                Math.max(rect.left, rect.right), Math.max(rect.top, rect.bottom));
        List<int[]> segments = new ArrayList<int[]>();
        int[] segment = null;
        for (int i = 0; i < text.text.length(); i++) {
            RectF box = text.boxes.get(i);
            boolean inside = box.left <= area.right && box.right >= area.left
                    && Math.min(box.top, box.bottom) <= area.bottom && Math.max(box.top, box.bottom) >= area.top;
            if (inside && segment == null) {
                segment = new int[] {i, 0};
                segments.add(segment);
            }
            if (inside) segment[1]++;
            else segment = null;
        }
        text.segments = segments;
        return segments.size();
    }

    /** Fills the bounds with the segment's first char index and char count. */
    public static void FPDFTextGetBoundedSegment(int textPage, int index, SelectionTypes.WordBounds bounds) {
        int[] segment = get(textPage, TextPage.class).segments.get(index);
        try {
            Field start = SelectionTypes.WordBounds.class.getDeclaredField("start");
            Field end = SelectionTypes.WordBounds.class.getDeclaredField("end");
            start.setAccessible(true);
            end.setAccessible(true);
            start.setInt(bounds, segment[0]);
            end.setInt(bounds, segment[1]);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** @return the char whose box holds the point, else the nearest within the tolerance, else -1 */
    public static int FPDFTextGetCharIndexAtPos(int textPage, float x, float y, int xTolerance, int yTolerance) {
        TextPage text = get(textPage, TextPage.class);
        int best = -1;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < text.boxes.size(); i++) {
            RectF box = text.boxes.get(i);
            float dx = Math.max(0, Math.max(box.left - x, x - box.right));
            float dy = Math.max(0, Math.max(Math.min(box.top, box.bottom) - y, y - Math.max(box.top, box.bottom)));
            if (dx <= xTolerance && dy <= yTolerance && dx + dy < bestDistance) {
                best = i;
                bestDistance = dx + dy;
            }
        }
        return best;
    }

    public static void FPDFTextGetCharBoxF(int textPage, int index, RectangleF box) {
        box.set(get(textPage, TextPage.class).boxes.get(index));
    }

    /** Starts a search, case ignored; the first match is the current one. */
    public static int FPDFTextFindStart(int textPage, String query, long flags, int start) {
        // flags are ignored, so every search is case-insensitive and may match inside a word. The
        // native SDK reads match-case and whole-word options from them.
        Search search = new Search();
        search.page = get(textPage, TextPage.class);
        search.query = query == null ? "" : query.toLowerCase();
        search.index = search.query.isEmpty() ? -1 : search.page.text.toString().toLowerCase().indexOf(search.query, start);
        return put(search);
    }

    /** @return 1 when there is another match, now the current one */
    public static int FPDFTextFindNext(int search) {
        Search s = get(search, Search.class);
        if (s.index < 0) return 0;
        int next = s.page.text.toString().toLowerCase().indexOf(s.query, s.index + 1);
        if (next < 0) return 0;
        s.index = next;
        return 1;
    }

    public static int FPDFTextGetSchResultIndex(int search) {
        return get(search, Search.class).index;
    }

    public static int FPDFTextFindClose(int search) {
        return handles.remove(search) != null ? 0 : -1;
    }
}
