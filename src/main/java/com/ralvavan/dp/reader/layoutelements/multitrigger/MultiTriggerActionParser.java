/*
 * Parses the XML of a changeTriggerValue generic action into a list of string maps, one per
 * trigger change, for LEMultiTrigger's onActionParsed. The XML is wrapped in a root element and
 * walked as action, then direct child actionData, then direct child triggerIdentifiedBy. Each
 * trigger map holds the actionData value plus every attribute of the trigger element.
 */
package com.ralvavan.dp.reader.layoutelements.multitrigger;

import android.util.Log;

import com.ralvavan.dp.reader.layoutelements.ActionParserTask;
import com.ralvavan.dp.reader.model.actions.AveGenAction;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MultiTriggerActionParser extends ActionParserTask {


    public MultiTriggerActionParser(final AveGenAction data) {
        super(data);
    }

    @Override
    public List<Map<String, String>> parseAction() {
        List<Map<String, String>> actionsPackets = new ArrayList<>();
        // Each trigger gets a packet of its own, with the value of its actionData.
        Map<String, String> actionsPacket = new HashMap<>();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Wrapping in one root lets several sibling action elements parse as a single
            // document.
            String xmlContent = "<root> ".concat(((AveGenAction) _data).getActionXml()).concat(" </root>");

            DocumentBuilder db = factory.newDocumentBuilder();
            InputSource inStr = new InputSource();
            inStr.setCharacterStream(new StringReader(xmlContent));
            Document doc = db.parse(inStr);
            Element el = doc.getDocumentElement();
            NodeList list = el.getElementsByTagName("action");
            for (int actionIndex = 0; actionIndex < list.getLength(); actionIndex++) {
                Node actionNode = list.item(actionIndex);
                if (actionNode.getNodeName().equalsIgnoreCase("action")) {
                    // Only direct children are scanned here and for triggers below, unlike the
                    // descendant search used for action elements.
                    NodeList actionDataList = actionNode.getChildNodes();
                    for (int actionDataIndex = 0; actionDataIndex < actionDataList.getLength(); actionDataIndex++) {
                        Node actionDataNode = actionDataList.item(actionDataIndex);
                        if (actionDataNode.getNodeName().equalsIgnoreCase("actionData")) {
                            NodeList triggerList = actionDataNode.getChildNodes();
                            Element actionDataNodeElement = (Element) actionDataNode;
                            for (int triggerIndex = 0; triggerIndex < triggerList.getLength(); triggerIndex++) {
                                Node triggerNode = triggerList.item(triggerIndex);
                                if (triggerNode.getNodeName().equalsIgnoreCase("triggerIdentifiedBy")) {
                                    actionsPacket = new HashMap<>();
                                    actionsPackets.add(actionsPacket);
                                    // The value comes from the enclosing actionData, so all
                                    // triggers under one actionData share it. Attributes are
                                    // copied after it, so a value attribute on the trigger itself
                                    // would replace it.
                                    actionsPacket.put("value", actionDataNodeElement.getAttribute("value"));
                                    Element triggerElement = (Element) triggerNode;
                                    NamedNodeMap attributesMap = triggerElement.getAttributes();
                                    int attrCount = attributesMap.getLength();
                                    for (int i = 0; i < attrCount; i++) {
                                        Attr attr = (Attr) attributesMap.item(i);
                                        // Example: take a triggerIdentifiedBy with typeId
                                        // local.identifyTriggerWithName and name a, under an
                                        // actionData whose value is true. It yields the map
                                        // value=true, typeId=local.identifyTriggerWithName,
                                        // name=a.
                                        actionsPacket.put(attr.getNodeName(), attr.getNodeValue());
                                    }
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any exception, including a malformed document, is logged and stops the walk. Packets
            // already built are kept.
            Log.e("LETriggerGenActionParser", "Error when generic action parsed.");
            e.printStackTrace();
        }
        // At least one packet is returned, and it is empty when no trigger was parsed.
        if (actionsPackets.isEmpty()) actionsPackets.add(actionsPacket);
        return actionsPackets;
    }

    @Override
    public Object doInBackground() {
        // Returns parseAction's list unchanged.
        return parseAction();
    }


}
