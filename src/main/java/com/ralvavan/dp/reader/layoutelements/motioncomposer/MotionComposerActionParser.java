/*
 * Turns the XML of a generic action into Motion Composer action objects. parseAction wraps the XML
 * in a root element and parses it with DOM. It then builds one action per action element through
 * MotionComposerActionFactory, keyed by the element's name attribute. Call actions take their list
 * id from an attribute, and goTo actions take pause, scene, slide and state indexes from their
 * actionData children.
 */
package com.ralvavan.dp.reader.layoutelements.motioncomposer;

import android.util.Log;

import com.ralvavan.dp.reader.layoutelements.ActionParserTask;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.actions.motioncomposer.MCActionCall;
import com.ralvavan.dp.reader.model.actions.motioncomposer.MCActionGoTo;
import com.ralvavan.dp.reader.model.actions.motioncomposer.MotionComposerAction;
import com.ralvavan.dp.reader.model.actions.motioncomposer.MotionComposerActionFactory;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MotionComposerActionParser extends ActionParserTask {

    public MotionComposerActionParser(AveGenAction data) {
        super(data);
    }

    @Override
    public List<MotionComposerAction> parseAction() {
        Element doc = null;
        List<MotionComposerAction> actions = new ArrayList<>();
        MotionComposerAction action = null;
        StringBuilder sb = new StringBuilder();
        // The action XML may hold several sibling action elements, and a single root element makes
        // them one well-formed document. The surrounding spaces become text nodes, which the tag
        // search ignores.
        String xmlContent = "<root> ".concat(((AveGenAction) _data).getActionXml()).concat(" </root>");
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder db = factory.newDocumentBuilder();
            InputSource inStr = new InputSource();

            inStr.setCharacterStream(new StringReader(xmlContent));
            Document d = db.parse(inStr);
            // Each failure is logged under one tag and then falls through to the null check below.
            doc = d.getDocumentElement();
        } catch (ParserConfigurationException pce) {
            Log.w("LEMotionComposerGenActionParser", "ParserConfigurationException DOM : " + pce);
        } catch (SAXException se) {
            Log.w("LEMotionComposerGenActionParser", "SAXException DOM : " + se);
        } catch (IOException ioe) {
            Log.w("LEMotionComposerGenActionParser", "IOException DOM : " + ioe);
        }
        if (doc != null) {
            NodeList list = doc.getElementsByTagName("action");
            for (int actionIndex = 0; actionIndex < list.getLength(); actionIndex++) {
                Node actionNode = list.item(actionIndex);
                // getElementsByTagName also returns nested action elements; each one adds an
                // action.
                if (actionNode.getNodeName().equalsIgnoreCase("action")) {
                    // The builder is reused across elements, so it is cleared before each name is
                    // appended.
                    sb.setLength(0);

                    Element actionElement = (Element) actionNode;
                    String s = actionElement.getAttribute("name");
                    sb.append(s);
                    // The factory picks the action class from the name. The casts below rely on it
                    // returning MCActionCall for callAction and MCActionGoTo for goTo.
                    action = MotionComposerActionFactory.CreateAction(sb.toString());
                    if (sb.toString().equals("callAction")) {
                        ((MCActionCall) action).setListIdToExecute(actionElement.getAttribute("id"));
                    } else if (sb.toString().equals("goTo")) {
                        // getElementsByTagName searches all descendants, so every actionData under
                        // this action is applied in turn and the last one's values win.
                        NodeList dataList = actionElement.getElementsByTagName("actionData");
                        for (int dataIndex = 0; dataIndex < dataList.getLength(); dataIndex++) {
                            Node dataNode = dataList.item(dataIndex);
                            if (dataNode.getNodeName().equalsIgnoreCase("actionData")) {
                                Element dataElement = (Element) dataNode;
                                ((MCActionGoTo) action).setAndPause(Constants.parseBoolean(dataElement.getAttribute("andPause")));
                                if (dataElement.getAttribute("sceneIndex") != null)
                                    ((MCActionGoTo) action).setSceneIndex(Constants.parseInt(dataElement.getAttribute("sceneIndex")));
                                ((MCActionGoTo) action).setSlideIndex(Constants.parseInt(dataElement.getAttribute("slideIndex")));
                                ((MCActionGoTo) action).setStateIndex(Constants.parseInt(dataElement.getAttribute("stateIndex")));
                            }
                        }
                    }
                    // Actions other than callAction and goTo are added as the factory built them,
                    // with no further attributes read.
                    actions.add(action);
                }
            }
        }
        // One action per action element, in document order; empty after a parse error.
        return actions;
    }

    @Override
    public Object doInBackground() {
        // Returns parseAction's list directly; no other work runs here.
        return parseAction();
    }
}
