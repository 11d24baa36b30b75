/*
 * Wraps the action's XML in a root element so that several top-level elements parse as one
 * document. It then turns each actionData element into a map of its attributes, one map per
 * element in document order. doInBackground returns this list, and the base task's postExecute
 * hands it to the listener.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.util.Log;

import com.ralvavan.dp.reader.model.actions.AveGenAction;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Parses a generic action's XML into the attributes of each of its actionData elements.
 */
public class ActionRunner extends ActionParserTask {

    public ActionRunner(AveGenAction action) {
        super(action);
    }

    @Override
    public Object doInBackground() {
        return parseAction();
    }

    @Override
    public List<Map<String, String>> parseAction() {
        List<Map<String, String>> result = new ArrayList<Map<String, String>>();
        // Without this wrapper, XML with more than one top-level element would fail to parse.
        String xml = "<root> " + ((AveGenAction) _data).getActionXml() + " </root>";
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
            // getElementsByTagName finds actionData elements at any depth, not only as children of
            // the root.
            NodeList actionDatas = root.getElementsByTagName("actionData");
            for (int i = 0; i < actionDatas.getLength(); i++) {
                NamedNodeMap attributes = actionDatas.item(i).getAttributes();
                Map<String, String> data = new HashMap<String, String>();
                for (int j = 0; j < attributes.getLength(); j++) {
                    data.put(attributes.item(j).getNodeName(), attributes.item(j).getNodeValue());
                }
                result.add(data);
            }
        } catch (Exception e) {
            // When parsing fails, the error is logged and the list built so far is returned, which
            // is empty if the parse itself failed.
            Log.e("ActionRunner", "bad action xml " + xml, e);
        }
        return result;
    }
}
