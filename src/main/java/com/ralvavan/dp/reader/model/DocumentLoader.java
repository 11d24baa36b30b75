/*
 * Turns a document folder's XML into an AVEDocument in one forward pass of a pull parser. load
 * picks the file, opens it through InputStreamFactory and hands the parser to parse. parse keeps a
 * cursor of open owners (current article, page, reading motion, zone, a stack of table-of-contents
 * entries and a stack of open layout elements), so each tag is attached to whatever is open when
 * it appears. A pdf tag outside a page becomes one generated page per PDF page through the native
 * EMBJavaSupport calls. parseAction reuses the same action reader for a single tag held in a
 * string, and parse and load turn malformed input into IOException.
 */
package com.ralvavan.dp.reader.model;

import android.util.Xml;

import com.ralvavan.dp.reader.engine.LayoutElementFactory;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.EMBJavaSupport;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionMediaGoTo;
import com.ralvavan.dp.reader.model.actions.AveActionSetImageFileSource;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.gui.BrowseBarDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;
import com.ralvavan.dp.reader.model.gui.SpreadBarDescription;
import com.ralvavan.dp.reader.model.gui.StackBarDescription;
import com.ralvavan.dp.reader.model.gui.TocNode;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutDescription;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.utils.crypto.InputStreamFactory;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a magazine document from its folder's documentInfo.proj or documentInfo.xml (README,
 * "Document format").
 */
public class DocumentLoader {

    /**
     * @return the document of the folder
     * @throws IOException when the folder has no document file, or the file cannot be read
     */
    public static AVEDocument load(String documentPath) throws IOException {
        File folder = new File(documentPath);
        File file = new File(folder, "documentInfo.proj");
        // documentInfo.xml is only tried when no documentInfo.proj file exists, so a folder with
        // both is read from the .proj file.
        if (!file.isFile()) file = new File(folder, "documentInfo.xml");
        if (!file.isFile()) throw new IOException("no document file in " + documentPath);
        InputStream in = InputStreamFactory.getInstance().createInputStream(file);
        // A null stream from the factory becomes an IOException, so callers see one kind of
        // failure.
        if (in == null) throw new IOException("cannot open " + file);
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            return parse(parser, folder);
        } catch (XmlPullParserException e) {
            throw new IOException("bad document file " + file + ": " + e.getMessage());
        } catch (RuntimeException e) {
            throw new IOException("bad document file " + file + ": " + e);
        } finally {
            // The stream is closed on every path, including when parsing throws.
            in.close();
        }
    }

    /**
     * @return the action of an action tag's XML (from a web page, say), its files in folder
     */
    public static AveActionDescription parseAction(String xml, File folder) throws IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new java.io.StringReader(xml));
            // Skips any prolog or leading text; the parser then sits on the first start tag, which
            // is taken to be the action tag itself.
            while (parser.next() != XmlPullParser.START_TAG) {
            }
            return action(parser, attributes(parser), folder);
        } catch (XmlPullParserException e) {
            throw new IOException("bad action " + xml + ": " + e.getMessage());
        }
    }

    /**
     * Reads the attributes of the current start tag into a map keyed by name; off a start tag the
     * count is -1 and the map stays empty.
     */
    private static Map<String, String> attributes(XmlPullParser parser) {
        Map<String, String> attributes = new HashMap<String, String>();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        return attributes;
    }

    private static Constants.Rect rect(Map<String, String> a) {
        return new Constants.Rect(Double.parseDouble(a.get("x")), Double.parseDouble(a.get("y")),
                Double.parseDouble(a.get("width")), Double.parseDouble(a.get("height")));
    }

    /**
     * Reads the action tag the parser is on, to its end: "setImage" makes the target image show
     * the file, "mediaGoTo" sends a media element to a position, any other name is a generic
     * action whose XML is the tag itself.
     */
    private static AveActionDescription action(XmlPullParser parser, Map<String, String> a, File folder) throws XmlPullParserException, IOException {
        AveActionDescription action;
        // The XML is captured before anything else because xml() moves the parser on to the tag's
        // own end tag; the attributes were read by the caller beforehand, so the map is still that
        // of the action tag.
        String xml = xml(parser);
        if ("setImage".equals(a.get("name"))) {
            AveActionSetImageFileSource setImage = new AveActionSetImageFileSource();
            // Without a file attribute the image gets an empty FileSource; otherwise the file name
            // is resolved against the document folder.
            setImage.setFileSource(a.get("file") == null ? new FileSource() : new FileSource(folder, a.get("file")));
            action = setImage;
        } else if ("mediaGoTo".equals(a.get("name"))) {
            AveActionMediaGoTo goTo = new AveActionMediaGoTo();
            goTo.setTargetPosition(Constants.parseInt(a.get("position")));
            goTo.setPlaying(Constants.parseBoolean(a.get("playing")));
            goTo.setAllowedFullScreen(Constants.parseBoolean(a.get("fullScreen")));
            action = goTo;
        } else {
            AveGenAction generic = new AveGenAction(a.get("name"));
            // typeId falls back to the name, so an action with only name="share" has type id
            // "share".
            generic.setTypeId(a.containsKey("typeId") ? a.get("typeId") : a.get("name"));
            generic.setActionXml(xml);
            generic.setActionKey(a.get("key"));
            action = generic;
        }
        // Every kind of action gets its target from the target attribute, null when it is absent.
        action.setContentId(a.get("target"));
        return action;
    }

    /**
     * @return the XML text of the tag the parser is on, read to its end
     */
    private static String xml(XmlPullParser parser) throws XmlPullParserException, IOException {
        StringBuilder xml = new StringBuilder();
        // An end tag reports the same depth as its start tag, so the end tag at this depth closes
        // the capture and everything nested in between is included.
        int depth = parser.getDepth();
        // The loop begins with the current event, so the opening tag itself is written out;
        // attribute values and text are escaped again, since the parser hands them back unescaped.
        for (int event = parser.getEventType(); ; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                xml.append('<').append(parser.getName());
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    xml.append(' ').append(parser.getAttributeName(i)).append("=\"").append(escape(parser.getAttributeValue(i))).append('"');
                }
                xml.append('>');
            } else if (event == XmlPullParser.TEXT) {
                xml.append(escape(parser.getText()));
            } else if (event == XmlPullParser.END_TAG) {
                xml.append("</").append(parser.getName()).append('>');
                if (parser.getDepth() == depth) return xml.toString();
            }
        }
    }

    private static String escape(String text) {
        // & is replaced first, so the entities added by the later replacements are not escaped a
        // second time; a<b&c becomes a&lt;b&amp;c.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * @return the layout the tag's layout attribute names, else the first
     */
    private static LayoutDescription layout(AVEDocument document, Map<String, String> a) {
        // Both callers check that a layout exists, so get(0) has an element; without a layout
        // attribute no id matches and the first layout is used, and with duplicate ids the last
        // match wins because the loop does not stop.
        LayoutDescription layout = document.getLayouts().get(0);
        for (LayoutDescription candidate : document.getLayouts()) {
            if (candidate.getId() != null && candidate.getId().equals(a.get("layout"))) layout = candidate;
        }
        return layout;
    }

    /**
     * Adds a page to the article for each page of the PDF file: its size the PDF page's (points),
     * its caption the PDF page label (else its number), its thumbnail rendered into the folder's
     * .thumbnails, one PDF page element over the whole page.
     *
     * @return the count of pages of the document so far
     * @throws IOException when the file is no readable PDF
     */
    private static int addPdfPages(AVEDocument document, Article article, LayoutDescription layout, ReaderSettings settings,
                                   File folder, String file, int pageCount) throws IOException {
        File pdf = new File(folder, file == null ? "" : file);
        Article.ArticleLayout articleLayout = article.getLayout(layout);
        // A handle of zero means it was never obtained, and the finally block releases only
        // handles that are not zero.
        int fileRead = 0;
        int pdfDocument = 0;
        try {
            fileRead = EMBJavaSupport.FSFileReadAlloc(pdf.getAbsolutePath());
            pdfDocument = EMBJavaSupport.FPDFDocLoad(fileRead, "");
            int count = EMBJavaSupport.FPDFDocGetPageCount(pdfDocument);
            for (int i = 0; i < count; i++) {
                int pdfPage = EMBJavaSupport.FPDFPageLoad(pdfDocument, i);
                Constants.Size size = new Constants.Size(EMBJavaSupport.FPDFPageGetSizeX(pdfPage), EMBJavaSupport.FPDFPageGetSizeY(pdfPage));
                // Each page handle is closed as soon as its size has been read; only the document
                // handle stays open, for the labels.
                EMBJavaSupport.FPDFPageClose(pdfPage);
                String label = EMBJavaSupport.FPDFDocGetPageLabel(pdfDocument, i);
                // pageCount runs across every article and pdf tag and is raised before use, so the
                // first page of a document without labels is captioned "1".
                pageCount++;
                // The article being filled is always the last one added, hence size - 1; the page
                // index is the count of pages already in this article's layout, so its third page
                // gets 2.
                Page page = new Page(label != null ? label : String.valueOf(pageCount), document.getArticles().size() - 1,
                        articleLayout.getPages().size(), size, settings, getPdfThumbnailPath(pdf, i));
                Map<String, String> attributes = new HashMap<String, String>();
                attributes.put("file", file);
                attributes.put("pageIndex", String.valueOf(i));
                // The element is built through the same factory and readAttributes path as a tag
                // from the XML, from a made-up attribute map holding the file and the 0-based page
                // index.
                LayoutElementDescription element = LayoutElementFactory.createDescription("pdf");
                element.setTypeID("pdf");
                element.readAttributes(attributes, folder);
                page.addLayoutElement(element);
                articleLayout.getPages().add(page);
            }
        } catch (RuntimeException e) {
            // Runtime errors from the native calls become an IOException naming the file.
            throw new IOException("bad PDF " + pdf + ": " + e.getMessage());
        } finally {
            // The document is closed before the file reader it was loaded from is released.
            if (pdfDocument != 0) EMBJavaSupport.FPDFDocClose(pdfDocument);
            if (fileRead != 0) EMBJavaSupport.FSFileReadRelease(fileRead);
        }
        return pageCount;
    }

    /**
     * @return the thumbnail file of the PDF page (index from 0), in the .thumbnails folder beside
     *         the PDF (out of the package hash)
     */
    public static String getPdfThumbnailPath(File pdf, int pageIndex) {
        // A PDF at /docs/mag/issue.pdf and page index 0 gives
        // /docs/mag/.thumbnails/issue.pdf-1.jpg; the number in the name is 1-based.
        return new File(new File(pdf.getParentFile(), ".thumbnails"), pdf.getName() + "-" + (pageIndex + 1) + ".jpg").getAbsolutePath();
    }

    private static AVEDocument parse(XmlPullParser parser, File folder) throws XmlPullParserException, IOException {
        // document stays null until the first start tag, which must be the document root.
        AVEDocument document = null;
        ReaderSettings settings = new ReaderSettings();
        Article article = null;
        Page page = null;
        // Stack of the layout elements open at the parser; with document, article and page at
        // depths 1 to 3, the innermost open element ends at depth 3 plus the stack size.
        Deque<LayoutElementDescription> elements = new ArrayDeque<LayoutElementDescription>();
        MenuBarDescription menuBar = null;
        // Stack of open table-of-contents nodes; the top is the parent for the next entry.
        Deque<TocNode> tocPath = new ArrayDeque<TocNode>();
        ReadingMotion motion = null;
        ReadingZone zone = null;
        // Counts pages from both page and pdf tags; it gives default captions and rejects a
        // document without pages at the end.
        int pageCount = 0;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.END_TAG) {
                // Closing a page, reading motion or zone clears that cursor, so tags that come
                // later are not attached to an owner that is already closed.
                if (parser.getName().equals("page")) page = null;
                if (parser.getName().equals("readingMotion")) motion = null;
                if (parser.getName().equals("zone")) zone = null;
                // Each entry pushes itself when it opens, so its end tag pops it and its parent
                // becomes the top again.
                if (parser.getName().equals("entry")) tocPath.pop();
                // An end tag at depth 3 plus the stack size closes the innermost element and pops
                // it; a deeper one belongs to one of its child tags and goes to endChild. With one
                // element open, its end tag at depth 4 pops it, while the end of a child tag at
                // depth 5 goes to endChild.
                if (!elements.isEmpty() && parser.getDepth() == 3 + elements.size()) elements.pop();
                else if (!elements.isEmpty()) elements.peek().endChild(parser.getName());
                continue;
            }
            if (event != XmlPullParser.START_TAG) continue;
            String tag = parser.getName();
            Map<String, String> a = attributes(parser);
            if (document == null) {
                if (!tag.equals("document")) throw new XmlPullParserException("the root element must be document");
                // Any type other than "pdf", a missing one included, gives a magazine.
                Constants.AVEDocumentType type = "pdf".equals(a.get("type")) ? Constants.AVEDocumentType.AVEDocumentTypePdf : Constants.AVEDocumentType.AVEDocumentTypeMagazine;
                settings.setDocumentType(type);
                document = new AVEDocument(folder.getAbsolutePath(), type, settings, Constants.parseBoolean(a.get("rightToLeft")));
            } else if (tag.equals("settings")) {
                settings.readAttributes(a);
            } else if (tag.equals("linkHighlighter")) {
                settings.setLinkHighlighter(new LinkHighlighter(a));
            } else if (tag.equals("layout") && page == null) {
                LayoutDescription layout = new LayoutDescription();
                layout.readAttributes(a);
                document.getLayouts().add(layout);
            } else if (tag.equals("browsebar") && !document.getLayouts().isEmpty()) {
                // "stack" gives a stack bar, any other type a spread bar; it is attached to the
                // layout declared most recently.
                BrowseBarDescription browseBar = "stack".equals(a.get("type")) ? new StackBarDescription() : new SpreadBarDescription();
                browseBar.readAttributes(a);
                document.getLayouts().get(document.getLayouts().size() - 1).setBrowseBar(browseBar);
            } else if (tag.equals("menubar")) {
                menuBar = new MenuBarDescription();
                menuBar.readAttributes(a);
                document.setMenuBar(menuBar);
            } else if (tag.equals("item") && menuBar != null) {
                MenuBarItemDescription item = new MenuBarItemDescription();
                item.readAttributes(a);
                // A URL without a colon has no scheme and is taken as a file in the document
                // folder: "help.html" in /data/doc becomes file:/data/doc/help.html.
                if (item.getUrl() != null && !item.getUrl().contains(":")) item.setUrl(new File(folder, item.getUrl()).toURI().toString());
                menuBar.getItems().add(item);
            } else if (tag.equals("toc")) {
                tocPath.push(document.getTocContent());
            } else if (tag.equals("entry") && !tocPath.isEmpty()) {
                // The page attribute is 1-based and the location 0-based: page="5" gives location
                // "4", and a missing page gives "-1".
                ReaderLocation location = ReaderLocation.createReaderLocation(String.valueOf(ReaderLocation.LOCATION_TYPE_PAGE_POSITION));
                location.setLocation(String.valueOf(Constants.parseInt(a.get("page")) - 1));
                TocNode node = new TocNode(a.get("title"), location);
                tocPath.peek().getChildren().add(node);
                // Pushing the entry makes the entries nested in it its children until its end tag
                // pops it.
                tocPath.push(node);
            } else if (tag.equals("article")) {
                article = new Article(a.get("title"));
                document.getArticles().add(article);
            } else if (tag.equals("pdf") && page == null) {
                if (article == null || document.getLayouts().isEmpty()) throw new XmlPullParserException("a PDF needs an article and a layout");
                // A pdf tag outside a page expands into one page per PDF page; the running page
                // count comes back so later captions continue from it.
                pageCount = addPdfPages(document, article, layout(document, a), settings, folder, a.get("file"), pageCount);
            } else if (tag.equals("page")) {
                if (article == null || document.getLayouts().isEmpty()) throw new XmlPullParserException("a page needs an article and a layout");
                LayoutDescription layout = layout(document, a);
                Article.ArticleLayout articleLayout = article.getLayout(layout);
                // Width and height override the layout's page size; when only width is given, the
                // height parses as 0.
                Constants.Size size = a.containsKey("width")
                        ? new Constants.Size(Constants.parseInt(a.get("width")), Constants.parseInt(a.get("height"))) : layout.getPageSize();
                StringBuilder thumbnails = new StringBuilder();
                // Each thumbnail name is made absolute against the document folder, and the names
                // are joined again with ';'.
                for (String thumbnail : SpreadHelper.splitString(a.get("thumbnail"))) {
                    if (thumbnails.length() > 0) thumbnails.append(';');
                    thumbnails.append(new File(folder, thumbnail).getAbsolutePath());
                }
                pageCount++;
                // The label attribute wins; otherwise the caption is the running page number
                // across the whole document.
                page = new Page(a.containsKey("label") ? a.get("label") : String.valueOf(pageCount), document.getArticles().size() - 1,
                        articleLayout.getPages().size(), size, settings, thumbnails.toString());
                articleLayout.getPages().add(page);
            } else if (page != null && tag.equals("readingMotion")) {
                motion = new ReadingMotion(a.get("type"));
                page.getReadingMotions().add(motion);
            } else if (motion != null && tag.equals("zone")) {
                zone = new ReadingZone(rect(a), a.get("scene"));
                motion.getReadingZones().add(zone);
            } else if (zone != null && tag.equals("shot")) {
                zone.getShotRects().put(a.get("name"), rect(a));
            } else if (page != null && tag.equals("animation") && !elements.isEmpty()) {
                AnimationDescription animation = new AnimationDescription();
                animation.readAttributes(a);
                elements.peek().setAnimationDescription(animation);
            } else if (page != null && tag.equals("action") && !elements.isEmpty()) {
                // The action list defaults to "click"; action() reads on to the action's end tag,
                // so this loop never sees that end tag and the element stack is not popped for it.
                elements.peek().addAction(a.containsKey("list") ? a.get("list") : "click", action(parser, a, folder));
            } else if (page != null && (parser.getDepth() == 4
                    || elements.peek() instanceof LESubLayoutDescription && LayoutElementFactory.isElementType(tag))) {
                Page owner = parser.getDepth() == 4 ? page : ((LESubLayoutDescription) elements.peek()).getSubPage();
                LayoutElementDescription element = LayoutElementFactory.createDescription(tag);
                if (element != null) {
                    element.setTypeID(tag);
                    element.readAttributes(a, folder);
                    owner.addLayoutElement(element);
                }
                // A tag the factory does not know is still pushed, as a bare description attached
                // to no page, so its end tag keeps the depth count in step and its child tags go
                // to it and not to the enclosing element.
                elements.push(element != null ? element : new LayoutElementDescription());
            } else if (page != null && !elements.isEmpty()) {
                // Any other tag inside an open element is one of that element's children and is
                // handed to it.
                elements.peek().readChild(tag, a, folder);
            }
        }
        // A file with no root, no layout or no page at all is rejected, which load reports as an
        // IOException.
        if (document == null || document.getLayouts().isEmpty() || pageCount == 0) throw new XmlPullParserException("the document has no page");
        // Without a menubar tag the document gets the default menu bar built for it.
        if (document.getMenuBar() == null) document.setMenuBar(MenuBarDescription.getDefaultPDFMenubar(document));
        return document;
    }
}
