/*
 * Extracts the action id from a generic action's XML fragment for the concentrator. The fragment
 * is wrapped in a synthetic root and parsed, and then each action element is walked in turn. Each
 * action's name attribute is taken first and is replaced by any nested actionData/actionId text.
 * Only the value built for the last action element in document order survives, and it is returned
 * as a one-element list. A parse or lookup failure returns an empty list instead.
 */
package com.ralvavan.dp.reader.layoutelements.actionconcentrator;

import android.util.Log;

import com.ralvavan.dp.reader.layoutelements.ActionParserTask;
import com.ralvavan.dp.reader.model.actions.AveGenAction;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class GenActionParseTask extends ActionParserTask{
	
	@Override
	public Object doInBackground() {
		return parseActionIds();
	}

	public GenActionParseTask(AveGenAction genericActionToParse) {
		super(genericActionToParse);
	}

	@Override
	public List<String> parseActionIds() {
		
		List<String> actionNames = new ArrayList<String>();
		
		String action = ((AveGenAction) _data).getActionXml();
		// XML allows only one document element, so the wrapper lets a fragment with several
		// top-level action elements parse.
		action = "<root> ".concat(action).concat(" </root>");
		
		DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();

		DocumentBuilder rDocumentBuilder = null;
        InputSource aSource;
        
        StringBuilder actionNameBuilder = new StringBuilder();
        
        try {
        	
            rDocumentBuilder = factory.newDocumentBuilder();
            aSource = new InputSource();
            aSource.setCharacterStream(new StringReader(action));
            Document actionDocument = rDocumentBuilder.parse(aSource);
        	
            Element root = actionDocument.getDocumentElement();
            // getElementsByTagName searches all descendants, so action elements nested at any
            // depth are visited too.
            NodeList actions = root.getElementsByTagName("action");
            
            for(int i=0; i<actions.getLength(); i++)
            {
            	Node childNode = actions.item(i);
            	
            	if(childNode.getNodeName().equalsIgnoreCase("action"))
            	{
            		// The builder is cleared for each action, so each action overwrites the
            		// previous result rather than appending to it.
            		actionNameBuilder.setLength(0);
        			actionNameBuilder.append(((Element)childNode).getAttribute("name"));
        			
        			NodeList attributes = childNode.getChildNodes();
        			for(int j=0; j<attributes.getLength(); j++)
                	{
        				Node attChildNode = attributes.item(j);
                		
                		if(attChildNode.getNodeName().equalsIgnoreCase("actionData"))
                		{
                			NodeList actionDatas = attChildNode.getChildNodes();
                			for(int k = 0; k < actionDatas.getLength(); ++k)
                			{
                				Node actionDataNode = actionDatas.item(k);
                				if(actionDataNode.getNodeName().equalsIgnoreCase("actionId")){
                					// A nested actionId takes priority over the name attribute,
                					// and with several actionIds the last one wins. An empty
                					// actionId element has no first child, so the lookup throws
                					// and lands in the catch.
                					actionNameBuilder.setLength(0);
                					actionNameBuilder.append(actionDataNode.getFirstChild().getNodeValue());
                				}
                			}
                			
                		}
            		}
            	}
			}
	        
	    } catch (Exception e) {
	    	Log.e("LEActionConcentratorGenActionParser", "Error when generic action parsed." );
	    	e.printStackTrace();
	    	// No id after a parse error: the concentrator starts nothing.
	    	return actionNames;
	    }
        
        // Exactly one entry is returned when the actions parse.
        actionNames.add(actionNameBuilder.toString());
        
		return actionNames;
	}

}
