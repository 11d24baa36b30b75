/*
 * Tests that pass literal action XML, wrapped in an AveGenAction, to four parsers and check the
 * maps, ids and action objects they return. They also drive LEMultiTriggerDescription's trigger
 * bookkeeping directly. No reader or content server is started; Robolectric only supplies the
 * Android runtime.
 */
package com.ralvavan.dp.reader.layoutelements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvavan.dp.reader.layoutelements.actionconcentrator.GenActionParseTask;
import com.ralvavan.dp.reader.layoutelements.multitrigger.MultiTriggerActionParser;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEMultiTriggerDescription;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The rules the generic actions rest on: how their XML is read, and when a multi-trigger fires.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionParsingTest {

    /**
     * The tests assert only on the parsed XML; none reads the "any" passed to the constructor.
     */
    private static AveGenAction action(String xml) {
        AveGenAction action = new AveGenAction("any");
        action.setActionXml(xml);
        return action;
    }

    @Test
    public void theActionRunnerReadsEachActionDataAndNothingFromBadXml() {
        // Two actions, the second without a name. Each actionData gives one map of its attributes,
        // so the second map holds both text and size.
        java.util.List<Map<String, String>> data = new ActionRunner(action(
                "<action name=\"setText\"><actionData text=\"a\"/></action><action><actionData text=\"b\" size=\"2\"/></action>")).parseAction();
        assertEquals(2, data.size());
        assertEquals("a", data.get(0).get("text"));
        assertEquals("2", data.get(1).get("size"));
        // The actionData is left unclosed, so the XML is ill-formed; parseAction then returns an
        // empty list instead of throwing.
        assertTrue(new ActionRunner(action("<action><actionData text=\"a\"></action>")).parseAction().isEmpty());
    }

    @Test
    public void theConcentratorTakesTheLastActionsIdOrItsName() {
        // The result holds one id only: the actionId text of the last action. It is neither that
        // action's name "x" nor the first action's name.
        assertEquals(Collections.singletonList("second"), new GenActionParseTask(action(
                "<action name=\"first\"/><action name=\"x\"><actionData><actionId>second</actionId></actionData></action>")).parseActionIds());
        // When there is no actionId, the action's name serves as the id.
        assertEquals(Collections.singletonList("named"), new GenActionParseTask(action("<action name=\"named\"/>")).parseActionIds());
        // Truncated XML gives an empty list, not an exception.
        assertEquals(Collections.emptyList(), new GenActionParseTask(action("<action name=")).parseActionIds());
    }

    @Test
    public void theTriggerPacketHoldsTheValueAndHowTheTriggerIsNamed() {
        // One packet merges actionData's value with the attributes of triggerIdentifiedBy, so it
        // holds the value, typeId and index.
        Map<String, String> packet = new MultiTriggerActionParser(action("<action name=\"changeTriggerValue\"><actionData value=\"true\">"
                + "<triggerIdentifiedBy typeId=\"local.identifyTriggerWithIndex\" index=\"1\"/></actionData></action>")).parseAction().get(0);
        assertEquals("true", packet.get("value"));
        assertEquals("local.identifyTriggerWithIndex", packet.get("typeId"));
        assertEquals("1", packet.get("index"));

        // one packet a trigger, each with its own value
        java.util.List<Map<String, String>> packets = new MultiTriggerActionParser(action("<action name=\"changeTriggerValue\"><actionData value=\"true\">"
                + "<triggerIdentifiedBy typeId=\"local.identifyTriggerWithName\" name=\"salt\"/></actionData></action>"
                + "<action name=\"changeTriggerValue\"><actionData value=\"false\"><triggerIdentifiedBy typeId=\"local.identifyTriggerWithIndex\" index=\"2\"/>"
                + "</actionData></action>")).parseAction();
        // Each packet holds only the keys its own XML gave. A missing key comes back null, which
        // string concatenation prints as "null"; for example, the index-named trigger has no name.
        assertEquals(2, packets.size());
        assertEquals("true salt null", packets.get(0).get("value") + " " + packets.get(0).get("name") + " " + packets.get(0).get("index"));
        assertEquals("false null 2", packets.get(1).get("value") + " " + packets.get(1).get("name") + " " + packets.get(1).get("index"));
    }

    @Test
    public void theMotionComposerParserKeepsEachAction() {
        // callAction becomes an MCActionCall whose list id is its id attribute, "intro"; show
        // becomes an action of TYPE_SHOW.
        java.util.List<com.ralvavan.dp.reader.model.actions.motioncomposer.MotionComposerAction> actions = new com.ralvavan.dp.reader.layoutelements.motioncomposer.MotionComposerActionParser(
                action("<action name=\"callAction\" id=\"intro\"/><action name=\"show\"/>")).parseAction();
        assertEquals(2, actions.size());
        assertEquals("intro " + com.ralvavan.dp.reader.model.actions.motioncomposer.MotionComposerAction.TYPE_SHOW, ((com.ralvavan.dp.reader.model.actions.motioncomposer.MCActionCall) actions.get(0)).getListIdToExecute() + " " + actions.get(1).getTypeAction());
    }

    @Test
    public void aMultiTriggerFiresOnceWhenItsLastTriggerIsSetAndKeepsItsValues() {
        // Three triggers are declared through readChild with only a name attribute, in the order
        // salt, pepper, oil.
        LEMultiTriggerDescription triggers = new LEMultiTriggerDescription();
        for (String name : new String[] {"salt", "pepper", "oil"}) {
            Map<String, String> attributes = new HashMap<String, String>();
            attributes.put("name", name);
            triggers.readChild("trigger", attributes, null);
        }
        // Trace: salt alone fires nothing. An unknown name and index 7 are ignored. Index 1 sets
        // pepper, so indexes count from 0. Setting oil completes the set and fires. Setting oil
        // again does not fire a second time.
        assertFalse(triggers.setTriggerValue("salt", true));
        assertFalse(triggers.setTriggerValue("unknown", true));
        assertFalse(triggers.setTriggerValue(7, true));
        assertFalse(triggers.setTriggerValue(1, true));
        assertTrue(triggers.setTriggerValue("oil", true));
        assertFalse(triggers.setTriggerValue("oil", true));
        // The saved form is one 1 or 0 for each trigger, comma-separated, in declaration order.
        assertEquals("1,1,1", triggers.getTriggersDataForPersistance());
        // Clearing pepper makes the saved form "1,0,1". initTriggers resets every trigger to 0,
        // and initTriggersFromPersistance puts the saved values back.
        triggers.setTriggerValue("pepper", false);
        String saved = triggers.getTriggersDataForPersistance();
        triggers.initTriggers();
        assertEquals("0,0,0", triggers.getTriggersDataForPersistance());
        triggers.initTriggersFromPersistance(saved);
        assertEquals("1,0,1", triggers.getTriggersDataForPersistance());
        // Setting all triggers at once fires, because pepper was still 0.
        assertTrue(triggers.setTriggersValue(true));
    }
}
