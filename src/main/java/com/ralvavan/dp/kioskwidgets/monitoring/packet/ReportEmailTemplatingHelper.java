/*
 * Builds small HTML fragments (tags, attribute lists, links, a toggling more link and a bare
 * document shell). It also renders an email report by inserting subclass-provided header and row
 * markup into a raw template resource. Subclasses implement renderHeaders and renderRows. render
 * calls each once, streams the template line by line into a new temporary file in the app cache
 * directory, and returns that file, or null if anything fails.
 */
package com.ralvavan.dp.kioskwidgets.monitoring.packet;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.kioskwidgets.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public abstract class ReportEmailTemplatingHelper {

    public static final String DEFAULT_TEMPORARY_RENDERED_FILE_NAME = "email_report_temp";

    public static final String DEFAULT_TEMPLATE = "monitored_email_default_template.html";

    /**
     * Resource id of the template that render reads; it must contain the two placeholder strings
     * below, or the headers and rows are not inserted.
     */
    public static final int DEFAULT_TEMPLATE_RAW_RESSOUCE = R.raw.monitored_email_default_template;

    public static final String DEFAULT_TEMPLATE_HEADER_PLACE_HOLDER = "template_headers_place_holder";
    public static final String DEFAULT_TEMPLATE_ROWS_PLACE_HOLDER = "template_rows_place_holder";

    public static final String MORE_LINK_LABEL = "more";
    public static final String LESS_LINK_LABEL = "less";

    /**
     * Returns a leading space followed by an anchor whose text is the more label, with the target
     * and both toggle labels as data attributes.
     */
    protected static String getMoreLink(String pTarget)
    {
        AttributeCreator moreLabelAttributeCreator = new AttributeCreator();
        moreLabelAttributeCreator
                .add("href", "#")
                .add("class", "more-link")
                .add("data-target", pTarget)
                .add("data-toggle-label-1", MORE_LINK_LABEL)
                .add("data-toggle-label-2", LESS_LINK_LABEL);
        StringBuilder moreLabel = new StringBuilder();
        moreLabel.append(" ").append(open("a", false, moreLabelAttributeCreator.getAttributes())) ;
        moreLabel.append(MORE_LINK_LABEL).append(ReportEmailTemplatingHelper.close("a"));
        return moreLabel.toString();
    }

    public static class AttributeCreator
    {
        private Map<String, String> attributes;
        public AttributeCreator()
        {
            attributes = new HashMap<String, String>();
        }

        public AttributeCreator add(String pKey, String pValue)
        {
            // Null or empty keys are silently skipped, and a repeated key overwrites the earlier
            // value; returning this allows chained add calls.
            if(pKey != null && !pKey.equals(""))
                attributes.put(pKey, pValue);
            return this;
        }

        public Map<String, String> getAttributes()
        {
            return attributes;
        }
    }
    public static String open(String pTag)
    {
        return open(pTag, false);
    }

    public static String open(String pTag, boolean pSelfClosed) {
        return !pSelfClosed ? "<" + pTag + ">" : "<" + pTag + " />";
    }

    /**
     * Only values are HTML-encoded and keys are written as given; attribute order follows HashMap
     * iteration, not the order of add calls. For example, href set to # gives <a href = "#">.
     */
    public static String open(String pTag, boolean pSelfClosed, Map<String, String> pAttributes) {
        StringBuilder builder = new StringBuilder();
        builder.append("<" + pTag);
        for (Map.Entry<String, String> entry : pAttributes.entrySet()) {
            builder.append(" ").append(entry.getKey()).append(" = \"").append(TextUtils.htmlEncode(entry.getValue())).append("\"");
        }
        if (!pSelfClosed)
            builder.append(">");
        else
            builder.append(" />");

        return builder.toString();
    }

    public static String close(String pTag)
    {
        return "</" + pTag + ">";
    }

    public static String getDocBeginning() {
        // Yields <!DOCTYPE html><html><head><title></title></head><body> with an empty title;
        // getDocEnding closes body and html to pair with it.
        return open("!DOCTYPE html")+ open("html") + open("head") + open("title") + close("title") + close("head") + open("body");
    }

    public static String getDocEnding() {
        return close("body") + close("html");
    }

    public abstract String renderHeaders();

    public abstract String renderRows();

    /**
     * A zero or negative count returns an empty string; a count of 3 repeats the tag three times.
     */
    public static String multiAppend(String pTag, int pCount) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < pCount; i++) {
            builder.append(pTag);
        }
        return builder.toString();
    }

    public static String getSimpleDoc(StringBuilder pContents) {
        return getDocBeginning() + pContents.toString() + getDocEnding();
    }

    public File render(Context pContext)
    {
        BufferedReader template = null;
        FileOutputStream outputStream = null;
        try {
            // File.createTempFile adds a unique part to the name, so repeated calls create
            // separate files instead of overwriting one.
            File htmlTempFile = File.createTempFile("email_packets_report_temp", ".html", pContext.getCacheDir());
            template = new BufferedReader(new InputStreamReader(pContext.getResources().openRawResource(DEFAULT_TEMPLATE_RAW_RESSOUCE)));
            outputStream = new FileOutputStream(htmlTempFile);

            String headers = renderHeaders();
            String rows = renderRows();

            String str;
            Boolean headersSet = false;
            Boolean rowsSet = false;
            // Each placeholder is replaced only in the first line that contains it. readLine drops
            // line terminators and none are written back, so the rendered file has the template's
            // lines joined together.
            while ((str = template.readLine()) != null) {
                if(!headersSet && str.contains(DEFAULT_TEMPLATE_HEADER_PLACE_HOLDER)) {
                    str = str.replace(DEFAULT_TEMPLATE_HEADER_PLACE_HOLDER, headers);
                    headersSet = true;
                }
                if(!rowsSet && str.contains(DEFAULT_TEMPLATE_ROWS_PLACE_HOLDER)) {
                    str = str.replace(DEFAULT_TEMPLATE_ROWS_PLACE_HOLDER, rows);
                    rowsSet = true;
                }
                outputStream.write(str.getBytes());
            }

            outputStream.flush();
            outputStream.close();
            template.close();
            // With ownerOnly set to false, the file becomes readable by all users and not just the
            // owner.
            htmlTempFile.setReadable(true, false);
            return htmlTempFile;
        } catch(Exception pE) {
            pE.printStackTrace();
        } finally {
            // Also runs on the failure path, closing whichever of the two streams was opened
            // before the exception.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (template != null) {
                    template.close();
                }
            } catch (IOException pE) {
                pE.printStackTrace();
            }
        }
        // Reached only after an exception has been caught and printed, so callers must handle a
        // null file.
        return null;
    }

    public String getLink(String pUrl, String pLinkContents) {
        AttributeCreator creator = new AttributeCreator();
        creator.add("href", pUrl);
        // The url is HTML-encoded as an attribute value, while pLinkContents is inserted
        // unescaped.
        return open("a", false, creator.getAttributes()) + pLinkContents + close("a");
    }
}
