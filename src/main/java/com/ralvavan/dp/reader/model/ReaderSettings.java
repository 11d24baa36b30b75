package com.ralvavan.dp.reader.model;

import com.ralvavan.dp.reader.layoutelements.webview.server.QuizzWebServer;
import com.ralvavan.dp.reader.model.layoutelements.quizz.QuizzConnectionData;
import java.io.Serializable;
import java.util.Map;

/**
 * What the reader allows for a document: zoom, guided navigation, the reading-motion detector,
 * and how long the loading veil stays over a page.
 */
public class ReaderSettings implements Serializable {

    /**
     * The defaults apply until the settings element or a setter changes them: a magazine, with
     * zoom, guided navigation and the detector on, and a 1000 ms veil timeout.
     */
    private Constants.AVEDocumentType documentType = Constants.AVEDocumentType.AVEDocumentTypeMagazine;
    private boolean zoom = true;
    private boolean guidedNavigation = true;
    private boolean rmDetector = true;
    private int glassPanTimeOut = 1000;
    /**
     * null means links are not highlighted.
     */
    private LinkHighlighter linkHighlighter;
    private QuizzConnectionData quizzConnectionData;
    /**
     * This listener is transient, so after deserialization it is null and no quiz server starts
     * until it is set again.
     */
    private transient QuizzWebServer.WebServerControllerListener webServerControllerListener;

    /**
     * Reads the attributes of the document's settings element.
     */
    public void readAttributes(Map<String, String> attributes) {
        // An attribute is read only when present, so absent ones keep their current values. The
        // document type, link highlighter and quiz data are not read here and come only through
        // their setters.
        if (attributes.containsKey("zoom")) zoom = Constants.parseBoolean(attributes.get("zoom"));
        if (attributes.containsKey("guidedNavigation")) guidedNavigation = Constants.parseBoolean(attributes.get("guidedNavigation"));
        if (attributes.containsKey("rmDetector")) rmDetector = Constants.parseBoolean(attributes.get("rmDetector"));
        if (attributes.containsKey("glassPanTimeOut")) glassPanTimeOut = Constants.parseInt(attributes.get("glassPanTimeOut"));
    }

    public Constants.AVEDocumentType getDocumentType() {
        return documentType;
    }

    public void setDocumentType(Constants.AVEDocumentType documentType) {
        this.documentType = documentType;
    }

    public boolean canZoom() {
        return zoom;
    }

    public boolean isGuidedNavigationActivated() {
        return guidedNavigation;
    }

    public boolean isRMDetectorActivated() {
        return rmDetector;
    }

    /**
     * @return how long, in ms, the loading veil stays over a page at most
     */
    public int getGlassPanTimeOut() {
        return glassPanTimeOut;
    }

    /**
     * @return how links are highlighted, or null when they are not
     */
    public LinkHighlighter getLinkHighlighter() {
        return linkHighlighter;
    }

    public void setLinkHighlighter(LinkHighlighter linkHighlighter) {
        this.linkHighlighter = linkHighlighter;
    }

    /**
     * @return how quizzes reach their back end
     */
    public QuizzConnectionData getQuizzConnectionData() {
        return quizzConnectionData;
    }

    public void setQuizzConnectionData(QuizzConnectionData quizzConnectionData) {
        this.quizzConnectionData = quizzConnectionData;
    }

    /**
     * @return who is told of the quiz servers, or null: then no quiz server starts
     */
    public QuizzWebServer.WebServerControllerListener getWebServerControllerListener() {
        return webServerControllerListener;
    }

    public void setWebServerControllerListener(QuizzWebServer.WebServerControllerListener webServerControllerListener) {
        this.webServerControllerListener = webServerControllerListener;
    }
}
