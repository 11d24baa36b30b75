/*
 * Wraps the native binding EMBJavaSupport as one shared document. It sets up the library once,
 * opens one file at a time after passing its decrypted bytes from InputStreamFactory to the native
 * reader, and lazily loads page and text-page handles. Over those handles it offers rendering,
 * text extraction, hit testing, search and conversion between page and device coordinates. Handles
 * are ints where 0 means not loaded, kept in per-page arrays that getPageCount sizes, so a
 * document must be open before any page method indexes them. Tile render tasks run on the
 * single-thread executor declared here, and PageListeners hear when the file changes and opens.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.PageText;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionTypes;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.exception.errorException;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.exception.invalidLicenseException;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.exception.memoryException;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.exception.parameterException;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.exception.statusException;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.exception.toBeContinuedException;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.utils.crypto.InputStreamFactory;
import com.ralvavan.utils.os.IExecutor;
import com.ralvavan.utils.os.SingleThreadExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PdfDocumentWrapper {

    private static String logTag = "pdfContainer";

    /**
     * One background thread shared by all tiles, because Tile reads this field directly, so native
     * render calls started by tiles run one after another.
     */
    protected static final IExecutor executor = new SingleThreadExecutor();

    public static IExecutor getExecutor() {
        return executor;
    }

    /**
     * Size in bytes of the fixed memory block handed to the native library in the constructor: 48
     * * 1024 * 1024 = 50,331,648. It is read only when the singleton is built, so changing it
     * later has no effect on the open library.
     */
    public static int memorySize = 48 * 1024 * 1024;
    private String filePath;
    private boolean closeOnFinalize = true;
    /**
     * Native file and document handles; 0 means none, and open creates both while close releases
     * both.
     */
    private int fileReadHandle = 0;
    private int documentHandle = 0;
    /**
     * One page handle per page, reallocated by getPageCount with every slot 0 until loadPage fills
     * it.
     */
    protected int[] pageHandles;
    /**
     * Created on the first loadTextPage with pageCount slots, and set back to null by close.
     */
    private int[] textPageHandles = null;
    protected int pageCount = 0;
    protected int currentPage = 0;

    private boolean documentOpen = false;
    private boolean textLoaded = false;
    private int reserved = 0;
    private int reservedCount = 0;

    private String textMode = "bos";

    private int searchHandle = 0;
    private boolean searchIdle = true;

    /**
     * Scratch state of the most recent findText pass; each match overwrites it.
     */
    private int searchResultIndex = -1;
    private int searchRectCount = -1;
    private RectF[] searchRects = null;
    String searchText;

    protected boolean dirty = false;

    int selectedPage = -1;
    boolean active = true;

    private List<PageListener> listeners;

    /**
     * Converts a page-space rectangle to device space for a page drawn at startX,startY with size
     * sizeX by sizeY and the given rotation. It uses the existing page handle as it is and does
     * not load the page.
     */
    public synchronized EMBJavaSupport.RectangleF pageToDeviceRect(int pageNum, int startX, int startY, int sizeX, int sizeY, int rotation, RectF rect) {
        EMBJavaSupport.RectangleF deviceRect = EMBJavaSupport.RectangleF.fromRectF(rect);
        EMBJavaSupport.FPDFPagePageToDeviceRectF(pageHandles[pageNum], startX, startY, sizeX,
                sizeY, rotation, deviceRect);
        return deviceRect;
    }

    /**
     * Maps the device-space screenRect back into page space and counts the text segments that fall
     * inside it. It returns -1 when anything throws, including an out-of-range page index.
     */
    public synchronized int countSegments(Rect screenRect, int pageNum, int startX, int startY, int sizeX, int sizeY, int rotation) {
        int count = -1;
        try {
            loadTextPage(pageNum);

            // Copied field by field because the native call takes its own Rectangle type and
            // converts it in place, and that converted rectangle is then passed on to the segment
            // count.
            EMBJavaSupport.Rectangle pageRect = new EMBJavaSupport.Rectangle();
            pageRect.left = screenRect.left;
            pageRect.right = screenRect.right;
            pageRect.bottom = screenRect.bottom;
            pageRect.top = screenRect.top;

            EMBJavaSupport.FPDFPageDeviceToPageRect(pageHandles[pageNum], startX, startY, sizeX,
                    sizeY, rotation, pageRect);

            count = EMBJavaSupport.FPDFTextCountBoundedSegments(textPageHandles[pageNum], pageRect);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }


    /**
     * Relies on the text page already being loaded, for example by countSegments. If
     * textPageHandles is still null, the NullPointerException is caught and null is returned.
     */
    public synchronized SelectionTypes.WordBounds getBoundedSegment(
            int page, int index) {
        try {
            SelectionTypes.WordBounds box = new SelectionTypes.WordBounds();
            EMBJavaSupport.FPDFTextGetBoundedSegment(textPageHandles[page], index, box);
            return box;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Ignores a listener that is already registered, so each listener is notified at most once per
     * event.
     */
    public synchronized void addListener(PageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(PageListener listener) {
        listeners.remove(listener);
    }

    /**
     * The holder class builds the singleton, and with it the native library setup in the
     * constructor, on the first getInstance call; class initialisation makes that happen once.
     */
    private static class InstanceHolder {
        private static PdfDocumentWrapper instance = new PdfDocumentWrapper();
    }

    public static PdfDocumentWrapper getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Creates the listener list, then sets up the native side in a fixed order: fixed memory, then
     * the library, then the unlock call. License and parameter exceptions are only printed, and
     * construction continues.
     */
    protected PdfDocumentWrapper() {
        try {
            this.listeners = new ArrayList<PdfDocumentWrapper.PageListener>();
            EMBJavaSupport.FSMemInitFixedMemory(memorySize);
            EMBJavaSupport.FSInitLibrary(0);
            EMBJavaSupport.FSUnlock("YOUR_SDK_SERIAL", "YOUR_SDK_LICENSE_KEY");

        } catch (invalidLicenseException e) {
            e.printStackTrace();
        } catch (parameterException e) {
            e.printStackTrace();
        }
    }

    public synchronized boolean isOpen() {
        return documentOpen;
    }

    public synchronized String getFilePath() {
        return filePath;
    }

    /**
     * Opens filePath unless it is already the open document. A path with no file returns silently.
     * Otherwise listeners get onFileChanging, the decrypt parameters are registered, and the file
     * and document handles are loaded before listeners get onFileOpened. After a close, the old
     * path reported to onFileChanging is null and documentOpen is false. If loading throws, the
     * file handle is released and both handles reset to 0, while documentOpen stays false and
     * filePath keeps the new path.
     */
    public synchronized void open(String filePath) {

        File f = new File(filePath);
        if (!f.exists()) {
            return;
        }

        // Reopening the same path while it is open skips both branches and does nothing.
        if (this.documentOpen
                && !TextUtils.isEmpty(this.filePath)
                && !this.filePath.equals(filePath)) {
            // Do some cleanup
            this.close();
        }
        if (!this.documentOpen) {
            notifyFileChanging(this.filePath, filePath, this.documentOpen);
            this.filePath = filePath;
            // Allocate a file handle with EMB File Support.
            try {
                byte[] pdfFileBytes = InputStreamFactory.getInstance().getPdfDecryptedData(this.filePath);
                int fileDecryptedLength = InputStreamFactory.getInstance().getResultSizeDecryptedOf(this.filePath);
                int fileCryptedLength = InputStreamFactory.getInstance().getSizeCryptedOf(this.filePath);
                int cryptedStartingPoint = InputStreamFactory.getInstance().getPdfOffsetCrypted(this.filePath);

                try {
                    // A null decrypted buffer is passed as an empty array. The crypted start
                    // offset and the crypted and decrypted lengths go to the native setup together
                    // with the bytes.
                    EMBJavaSupport.FPDFInitPdfDecrypt(pdfFileBytes == null ? new byte[0] : pdfFileBytes, cryptedStartingPoint, fileCryptedLength, fileDecryptedLength);
                } catch (parameterException e) {
                    e.printStackTrace();
                }
                this.fileReadHandle = EMBJavaSupport.FSFileReadAlloc(this.filePath);

            } catch (memoryException e) {
                e.printStackTrace();
            }

            try {
                // documentOpen is set only after FPDFDocLoad returns, and getPageCount then sizes
                // pageHandles; an exception skips both steps.
                this.documentHandle = EMBJavaSupport.FPDFDocLoad(this.fileReadHandle, "");
                this.documentOpen = true;
                this.getPageCount();
                this.notifyFileOpened(this.filePath);
            } catch (Exception e) {
                EMBJavaSupport.FSFileReadRelease(this.fileReadHandle);
                this.documentHandle = this.fileReadHandle = 0;
                logError(e.getMessage());
            }
        }
    }

    private void notifyFileOpened(String filePath) {
        for (PageListener listener : listeners) {
            listener.onFileOpened(filePath);
        }
    }

    private void notifyFileChanging(String oldFilePath, String newFilePath,
                                    boolean documentOpen) {
        for (PageListener listener : listeners) {
            listener.onFileChanging(oldFilePath, newFilePath, documentOpen);
        }
    }

    /**
     * Loads the page handle if it is still 0 and records the page as currentPage, then starts
     * parsing whenever a handle exists, including a page loaded earlier. Parse errors are logged,
     * not thrown. A null pageHandles, when no document was ever opened, throws
     * NullPointerException, and an nPage outside the array throws ArrayIndexOutOfBoundsException.
     */
    protected synchronized void loadPage(int nPage) {
        if (this.pageHandles[nPage] == 0) {
            try {
                this.pageHandles[nPage] = EMBJavaSupport.FPDFPageLoad(this.documentHandle, nPage);
                this.currentPage = nPage;
            } catch (parameterException e1) {
                e1.printStackTrace();
            }
        }

        if (this.pageHandles[nPage] != 0) {
            try {
                EMBJavaSupport.FPDFPageStartParse(this.pageHandles[nPage], 0, 0);
            } catch (memoryException e) {
                logError(e.getMessage());
            } catch (parameterException e) {
                logError(e.getMessage());
            } catch (statusException e) {
                logError(e.getMessage());
            } catch (toBeContinuedException e) {
                logError(e.getMessage());
            }
        }
    }

    /**
     * Closes the native document when the object is collected, unless close has already closed an
     * open document.
     */
    @Override
    protected synchronized void finalize() {
        if (this.closeOnFinalize) {
            this.close();
        }
    }

    /**
     * Renders into bmp with a target size of (int)(sizeX * x) by (int)(sizeY * y). For example, a
     * 600 by 800 size at x = y = 1.5 gives 900 by 1200; backgroundText is passed straight through.
     */
    private void renderToBitmap(Bitmap bmp, int nPage, int startX, int startY, float x, float y,
                                int sizeX, int sizeY, int orientation, int textMask,
                                int backgroundText) throws memoryException, parameterException, errorException, toBeContinuedException, statusException {
        EMBJavaSupport.FPDFRenderPageStartWithBitmap(bmp, pageHandles[nPage], startX, startY, (int) (sizeX * x), (int) (sizeY * y), 0, 130, null, 0, backgroundText);
    }

    private void logError(String msg) {
        Log.v(logTag, msg);
    }

    /**
     * Does nothing unless a document is open. It clears the cached state and search, then releases
     * text pages, pages, the document and finally the file handle, setting each slot to 0 once its
     * release succeeds. A page whose close throws keeps its handle. pageHandles keeps its length,
     * and the next getPageCount replaces it because pageCount is back to 0.
     */
    public synchronized void close() {
        if (this.documentOpen) {
            this.pageCount = 0;
            this.filePath = null;
            this.documentOpen = false;
            this.textLoaded = false;
            this.resetSearch();

            if (textPageHandles != null) {
                for (int i = 0; i < this.textPageHandles.length; i++) {
                    if (this.textPageHandles[i] != 0) {
                        EMBJavaSupport.FPDFTextCloseTextPage(textPageHandles[i]);
                        this.textPageHandles[i] = 0;
                    }
                }
                this.textPageHandles = null;
            }

            for (int i = 0; i < this.pageHandles.length; i++) {
                if (this.pageHandles[i] != 0) {
                    try {
                        EMBJavaSupport.FPDFPageClose(this.pageHandles[i]);
                        this.pageHandles[i] = 0;
                    } catch (parameterException e) {
                        e.printStackTrace();
                    }
                }
            }

            // If FPDFDocClose throws, documentHandle stays nonzero but the file handle is still
            // released below.
            if (this.fileReadHandle != 0 && this.documentHandle != 0) {
                try {
                    EMBJavaSupport.FPDFDocClose(this.documentHandle);
                    this.documentHandle = 0;
                } catch (parameterException e) {
                    e.printStackTrace();
                }
            }

            if (this.fileReadHandle != 0) {
                EMBJavaSupport.FSFileReadRelease(this.fileReadHandle);
                this.fileReadHandle = 0;
            }

            // Cleared so that finalize does not call close a second time.
            this.closeOnFinalize = false;
        }
    }

    /**
     * Caches the count: a nonzero pageCount is returned at once; otherwise the document is queried
     * and pageHandles is reallocated with every slot 0. With no document it returns 0 and leaves
     * pageHandles untouched, and a document reporting 0 pages is queried again on every call.
     */
    public int getPageCount() {
        if (this.pageCount != 0) {
            return this.pageCount;
        }
        int count = 0;
        if (this.documentHandle != 0) {
            try {
                count = EMBJavaSupport.FPDFDocGetPageCount(this.documentHandle);
            } catch (parameterException e) {
                e.printStackTrace();
            } catch (memoryException e) {
                e.printStackTrace();
            }
            this.pageCount = count;
            pageHandles = new int[this.pageCount];
        }
        return count;
    }

    /**
     * Loads the page if needed and returns its width and height as the native page reports them.
     */
    public synchronized Constants.Size getPageSize(int pageNum) {

        if (this.pageHandles[pageNum] == 0)
            this.loadPage(pageNum);
        return new Constants.Size(
                EMBJavaSupport.FPDFPageGetSizeX(this.pageHandles[pageNum]),
                EMBJavaSupport.FPDFPageGetSizeY(this.pageHandles[pageNum]));
    }

    public synchronized Bitmap renderPage(Bitmap bmp, int nPage, int startX, int startY, int sizeX, int sizeY, float x, float y) throws Exception {
        return renderPageScaled(bmp, nPage, startX, startY, sizeX, sizeY, x, y, 0);
    }

    /**
     * Creates a sizeX by sizeY bitmap when bmp is null and loads the page if needed. It renders
     * only when the page width and height are both positive, otherwise it returns null. The page
     * size is passed as the base size, so the bitmap is a window onto the page scaled by x and y
     * and shifted by startX,startY. For example, a 612 by 792 page at x = y = 2 is laid out as
     * 1224 by 1584. IllegalArgumentException is wrapped in a checked Exception.
     */
    public synchronized Bitmap renderPageScaled(Bitmap bmp, int nPage, int startX, int startY, int sizeX, int sizeY, float x, float y, int backgroundText) throws Exception {
        if (bmp == null) {
            bmp = Bitmap.createBitmap(sizeX, sizeY, Bitmap.Config.ARGB_8888);
        }
        if (this.pageHandles[nPage] == 0)
            this.loadPage(nPage);
        try {
            Constants.Size pageSize = getPageSize(nPage);
            if (pageSize.width > 0.0 && pageSize.height > 0.0)
                renderToBitmap(bmp, nPage, startX, startY, x, y, (int) pageSize.width, (int) pageSize.height, sizeX, sizeY, backgroundText);
            else
                bmp = null;
        } catch (IllegalArgumentException e) {
            throw new Exception(e);
        }
        return bmp;
    }

    /**
     * Renders the page stretched to sizeX by sizeY at scale 1, with 255 as the background
     * argument. bmp must already exist, because unlike renderPageScaled this method does not
     * create one.
     */
    public synchronized Bitmap renderPageFull(Bitmap bmp, int nPage, int startX, int startY, int sizeX, int sizeY) throws Exception {
        if (this.pageHandles[nPage] == 0)
            this.loadPage(nPage);
        try {
            Constants.Size pageSize = getPageSize(nPage);
            if (pageSize.width > 0.0 && pageSize.height > 0)
                renderToBitmap(bmp, nPage, startX, startY, 1.0F, 1.0F, sizeX, sizeY, sizeX, sizeY, 255);
            else
                bmp = null;
        } catch (IllegalArgumentException e) {
            throw new Exception(e);
        }
        return bmp;
    }

    public static void prepare() {

    }


    /**
     * Loads and parses the page on every call, creates the text-page array on first use, and opens
     * the text page only while its slot is 0, so later calls reuse the handle. Native failures are
     * printed and leave the slot at 0.
     */
    public void loadTextPage(int pageIndex) {
        this.loadPage(pageIndex);
        if (this.textPageHandles == null) {
            this.textPageHandles = new int[pageCount];
        }

        try {
            if (this.textPageHandles[pageIndex] == 0)
                this.textPageHandles[pageIndex] = EMBJavaSupport.FPDFTextLoadPage(pageHandles[pageIndex]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns every character of the page, or an empty string when the count is 0 or -1 after an
     * error.
     */
    public String getPageText(int pageIndex) {
        loadTextPage(pageIndex);
        return countChars(pageIndex) > 0 ? EMBJavaSupport.FPDFTextGetText(
                textPageHandles[pageIndex], 0, countChars(pageIndex)) : "";
    }

    /**
     * Sets the Unicode array only when the page has characters; otherwise pageText is left
     * unchanged.
     */
    public void readPageText(int pageIndex, PageText pageText) {
        loadTextPage(pageIndex);
        if (countChars(pageIndex) > 0)
            try {
                pageText.setCharCodes(EMBJavaSupport.FPDFTextGetUnicodeArray(
                        this.textPageHandles[pageIndex]));
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Returns -1 when loading the text page or counting its characters throws.
     */
    public int countChars(int pageIndex) {
        int count = -1;
        try {
            loadTextPage(pageIndex);
            count = EMBJavaSupport.FPDFTextCountChars(textPageHandles[pageIndex]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }


    /**
     * Asks the text page how many rectangles cover nCount characters starting at charIndex,
     * fetches each one by position, and converts it in place to device coordinates with rotation
     * 0. It returns null when the text page could not be loaded.
     */
    public RectF[] getTextRects(int pageIndex, int charIndex, int nCount, int startX, int startY, int sizeX, int sizeY) {
        RectF[] rects = null;
        loadTextPage(pageIndex);
        int textPage = textPageHandles[pageIndex];
        if (textPage != 0) {
            int rectCount = EMBJavaSupport.FPDFTextCountRects(textPage, charIndex, nCount);
            rects = new RectF[rectCount];
            for (int i = 0; i < rectCount; i++) {
                EMBJavaSupport.RectangleF rect = EMBJavaSupport.FPDFTextGetRect(textPage, i);
                EMBJavaSupport.FPDFPagePageToDeviceRectF(pageHandles[pageIndex], startX, startY, sizeX, sizeY, 0, rect);
                rects[i] = rect;
            }
        }
        return rects;
    }

    /**
     * Closes any open native search and returns 0 on success. It returns -1 when the close fails
     * or when no search was open, and it marks the search idle in every case.
     */
    public synchronized int resetSearch() {
        int code = -1;
        this.searchIdle = true;
        if (this.searchHandle != 0) {
            code = EMBJavaSupport.FPDFTextFindClose(searchHandle);
            this.searchHandle = 0;
            code = (code == 0 ? 0 : -1);
        }
        return code;
    }

    /**
     * Searches one page for text and collects, for every match, the rectangles that cover it. The
     * loop starts with code 1 so the first result is read right after FPDFTextFindStart, and any
     * FPDFTextFindNext result other than 1 ends the loop. resetSearch closes the search before
     * returning, so the returned list is the only output that outlives the call.
     */
    public synchronized List<RectF> findText(int pageIndex, String text) {
        List<RectF> result = new ArrayList<RectF>();
        this.loadTextPage(pageIndex);
        this.searchText = TextUtils.isEmpty(text) ? "" : text;
        int textPage = this.textPageHandles[pageIndex];
        if (textPage != 0) {
            this.searchHandle = EMBJavaSupport.FPDFTextFindStart(textPage, text, 4L, 0);
            if (this.searchHandle != 0) {
                for (int code = 1; code == 1; code = EMBJavaSupport.FPDFTextFindNext(this.searchHandle)) {
                    this.searchResultIndex = EMBJavaSupport.FPDFTextGetSchResultIndex(this.searchHandle);

                    // A negative index is no match.
                    if (this.searchResultIndex >= 0) {
                        // A match is taken to span searchText.length() characters from its start
                        // index; for example, "pdf" gives 3. A null or empty query counts as 0
                        // characters here, although the native search received text as passed.
                        int nCount = this.searchText.length();
                        this.searchRectCount = EMBJavaSupport.FPDFTextCountRects(textPage, searchResultIndex, nCount);

                        if (this.searchRectCount > 0) {
                            this.searchRects = new RectF[this.searchRectCount];
                            EMBJavaSupport.RectangleF rawRect;
                            for (int i = 0; i < this.searchRectCount; i++) {
                                rawRect = EMBJavaSupport.FPDFTextGetRect(textPage, i);
                                // The device box is the page's own size at origin 0,0 with no
                                // rotation, so each rectangle is scaled 1:1 to getPageSize.
                                EMBJavaSupport.FPDFPagePageToDeviceRectF(pageHandles[pageIndex], 0, 0, (int)getPageSize(pageIndex).width, (int)getPageSize(pageIndex).height, 0, rawRect);
                                this.searchRects[i] = new RectF();
                                this.searchRects[i].left = rawRect.left;
                                this.searchRects[i].top = rawRect.top;
                                this.searchRects[i].right = rawRect.right;
                                this.searchRects[i].bottom = rawRect.bottom;
                            }
                            result.addAll(Arrays.asList(this.searchRects));
                        }
                    }
                }
            }
        }
        resetSearch();
        return result;
    }


    /**
     * Converts point in place from device to page coordinates, with rotation 0; a parameter error
     * is logged and leaves point unchanged.
     */
    public void deviceToPagePoint(int pageIndex, int startX,
                                  int startY, int sizeX, int sizeY, PointF point) {

        try {
            EMBJavaSupport.PointF pt = new EMBJavaSupport.PointF(point.x, point.y);
            EMBJavaSupport.FPDFPageDeviceToPagePointF(pageHandles[pageIndex], startX, startY, sizeX, sizeY, 0, pt);
            point.x = pt.x;
            point.y = pt.y;
        } catch (parameterException e) {
            this.logError(e.getMessage());
        }
    }

    /**
     * The inverse of deviceToPagePoint; it writes the converted values back into point and catches
     * nothing.
     */
    public void pagePointToDevice(int pageIndex, int startX,
                                  int startY, int sizeX, int sizeY, PointF point) {
        EMBJavaSupport.PointF pt = new EMBJavaSupport.PointF(point.x, point.y);
        EMBJavaSupport.FPDFPagePageToDevicePointF(pageHandles[pageIndex], startX, startY, sizeX, sizeY, 0, pt);
        point.x = pt.x;
        point.y = pt.y;
    }


    /**
     * @param pt        the position where we want to locate the character
     */
    public int getCharIndexAtPos(int pageIndex, PointF pt) {
        // Delegates with tolerances 15 for x and 10 for y.
        return getCharIndexAtPos(pageIndex, pt, 15, 10);
    }

    /**
     * @param pt        : the position where we want to place the caret
     */
    public int getCharIndexAtPos(int pageIndex, PointF pt, int xTol, int yTol) {
        loadTextPage(pageIndex);
        // Loads the text page first, then returns whatever index the native lookup reports for the
        // point.
        return EMBJavaSupport.FPDFTextGetCharIndexAtPos(this.textPageHandles[pageIndex], pt.x, pt.y, xTol, yTol);
    }

    /**
     * Returns the character box exactly as the text page reports it, without converting it to
     * device space.
     */
    public EMBJavaSupport.RectangleF getCharBox(int pageIndex, int charIndex) {
        EMBJavaSupport.RectangleF rect = new EMBJavaSupport.RectangleF();
        loadTextPage(pageIndex);
        EMBJavaSupport.FPDFTextGetCharBoxF(this.textPageHandles[pageIndex], charIndex, rect);
        return rect;
    }

    /**
     * Called synchronously from open while the wrapper's lock is held, so a listener that waits on
     * another thread using this wrapper would block.
     */
    public interface PageListener {
        void onFileChanging(String oldFilePath, String newFilePath,
                            boolean documentOpen);

        void onFileOpened(String filePath);
    }
}
