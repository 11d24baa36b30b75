/*
 * Reads a comic folder's comicInfo file into a Comic by parsing it with SAX, with this handler as
 * the content handler. read picks the file, turns off external entities, parses, and only then
 * sets the comic's path. startElement builds one object per element. It keeps the open cinematic,
 * page, scene and group in fields, and a child element is read only while its container is open;
 * endElement closes them again. Order in the file matters: a device must come before the cinematic
 * that names it, an asset before the page that takes its size, and scenes before the sequence that
 * lists them.
 */
package com.ralvavan.comic.cinematic;

import android.graphics.RectF;

import com.ralvavan.playeranime.FloatArrayParser;

import java.io.File;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a comic folder's comicInfo.xml (comicInfo.proj first, read the same way) into a Comic:
 * its info, page assets, devices and one cinematic per device (pages, scenes, shots, sequences,
 * transitions and groups). The format is in README ("Comic format").
 */
public class ComicReader extends DefaultHandler {

	/**
	 * The comic being filled; read sets its path only after the whole file has parsed.
	 */
	private final Comic comic = new Comic(null);
	/**
	 * Device profiles by id. A cinematic finds only the devices declared above it in the file.
	 */
	private final Dictionary<String, DeviceProfile> devices = new Hashtable<String, DeviceProfile>();
	/**
	 * The open cinematic, page, scene and group. Each is set by its start tag and cleared by its
	 * end tag, so child elements outside any container are ignored.
	 */
	private Cinematic cinematic;
	private Page page;
	private Scene scene;
	private TransitionGroup group;

	private ComicReader() {
	}

	/**
	 * Reads the comic of a folder.
	 * @param folder the comic folder
	 * @return the comic, its path set to the folder
	 * @throws Exception when the folder has no comicInfo file or it cannot be parsed
	 */
	public static Comic read(File folder) throws Exception {
		// The .proj file wins when present. When neither file exists, the parse fails and the
		// exception leaves read.
		File info = new File(folder, "comicInfo.proj");
		if (!info.exists()) info = new File(folder, "comicInfo.xml");
		ComicReader handler = new ComicReader();
		XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		// External general and parameter entities are turned off, so the parser does not load
		// files or addresses named by entity declarations.
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setContentHandler(handler);
		reader.parse(new InputSource(info.toURI().toString()));
		// The path is set last, so it is always the folder given to read.
		handler.comic.path = folder.getAbsolutePath();
		return handler.comic;
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes a) {
		// Elements are matched by their qualified name, not by localName.
		if (name.equals("comic")) {
			comic.version = a.getValue("version");
			comic.setComicId(a.getValue("id"));
		} else if (name.equals("info")) {
			// Every attribute of info is stored, not only the known ones read below.
			for (int i = 0; i < a.getLength(); i++) comic.putInfo(a.getValue(i), a.getQName(i));
			comic.setTitle(a.getValue("title"));
			comic.authors = a.getValue("authors");
			comic.publisher = a.getValue("publisher");
			comic.orientation = a.getValue("orientation");
			comic.cover = a.getValue("cover");
		} else if (name.equals("device")) {
			String id = a.getValue("id");
			// A device without an id is dropped, and its name defaults to the id.
			if (id != null) devices.put(id, new DeviceProfile(text(a, "name", id), id, size(a)));
		} else if (name.equals("asset")) {
			Asset asset = new Asset(a.getValue("id"), a.getValue("name"), a.getValue("file"), size(a));
			if (a.getValue("scaleFactors") != null) asset.setScaleFactors(a.getValue("scaleFactors"));
			comic.addPage(asset);
		} else if (name.equals("cinematic")) {
			String device = a.getValue("device");
			DeviceProfile profile = device == null ? null : devices.get(device);
			// A device that was never declared, or none at all, still gets a profile: its id as
			// the name, and no size.
			cinematic = new Cinematic(device, profile != null ? profile : new DeviceProfile(device, device, null));
			comic.addCinematic(cinematic, device);
		} else if (name.equals("page") && cinematic != null) {
			page = new Page(a.getValue("id"));
			Asset asset = comic.getPage(page.getPageId());
			// The page takes the size of the asset with the same id, but only if that asset came
			// earlier in the file.
			if (asset != null && asset.getSize() != null) page.setSize(asset.getSize());
			if (a.getValue("scaleFactors") != null) page.setScaleFactors(FloatArrayParser.parse(a.getValue("scaleFactors")));
			cinematic.addPage(page);
		} else if (name.equals("scene") && page != null) {
			scene = new Scene(a.getValue("id"));
			scene.setRect(rect(a));
			scene.setFileName(a.getValue("file"));
			scene.setWidth(number(a, "fileWidth", 0));
			scene.setHeight(number(a, "fileHeight", 0));
			// A missing duration keeps the scene's own default.
			scene.setDuration((int) number(a, "duration", scene.getDuration()));
			if (a.getValue("timing") != null) scene.setTiming(a.getValue("timing"));
			scene.setSceneOrder((int) number(a, "order", 0));
			scene.setSceneGroup((int) number(a, "group", 0));
			// Only the exact text "true" flags a scene; any other value or no value gives false.
			scene.flagged = "true".equals(a.getValue("flagged"));
			scene.description = text(a, "description", "");
			scene.note = a.getValue("note");
			page.addScene(scene);
		} else if ((name.equals("shot") || name.equals("colorShot")) && scene != null) {
			Shot shot = new Shot();
			shot.setRegion(rect(a));
			// Each missing attribute keeps the value Shot already holds, so its defaults stay in
			// one place.
			shot.wait = number(a, "wait", shot.wait);
			shot.move = number(a, "move", shot.move);
			shot.zoom = number(a, "zoom", shot.zoom);
			shot.moveEasing = (int) number(a, "moveEasing", shot.moveEasing);
			shot.zoomEasing = (int) number(a, "zoomEasing", shot.zoomEasing);
			shot.type = (int) number(a, "type", shot.type);
			shot.setMotion((int) number(a, "motion", shot.motion));
			// A colorShot reads the same attributes as a shot, then is wrapped with its color
			// (default "0") and label.
			if (name.equals("colorShot")) {
				ColorShot colorShot = new ColorShot(shot, text(a, "color", "0"));
				colorShot.setLabel(text(a, "label", ""));
				shot = colorShot;
			}
			scene.addShot(shot);
		} else if (name.equals("sequence") && cinematic != null) {
			Vector<Scene> scenes = new Vector<Scene>();
			// The ids are split on runs of white space, and ids with no scene in this cinematic
			// are skipped. For example, "s1 x s2" with no scene x gives the sequence s1, s2. When
			// no id matches, no sequence is added.
			for (String id : text(a, "scenes", "").trim().split("\\s+")) {
				Scene s = cinematic.getSceneById(id);
				if (s != null) scenes.add(s);
			}
			if (!scenes.isEmpty()) {
				SceneSequence sequence = new SceneSequence(scenes);
				sequence.setLabel(text(a, "label", ""));
				cinematic.addSequence(sequence);
			}
		} else if (name.equals("appear") && cinematic != null) {
			cinematic.addAppearTransition(transition(a));
		} else if (name.equals("disappear") && cinematic != null) {
			cinematic.addDisappearTransition(transition(a));
		} else if (name.equals("group") && cinematic != null) {
			group = new TransitionGroup(a.getValue("name"));
			group.setOrder((int) number(a, "order", group.getOrder()));
			cinematic.addGroup(group);
		} else if (name.equals("transition") && group != null) {
			Transition t = transition(a);
			// Transitions are keyed by target, so a later transition with the same target replaces
			// the earlier one.
			group.transitions.put(t.target, t);
		}
	}

	@Override
	public void endElement(String uri, String localName, String name) {
		// Clearing a container makes the elements that follow its end tag attach to nothing until
		// a new one opens.
		if (name.equals("cinematic")) cinematic = null;
		else if (name.equals("page")) page = null;
		else if (name.equals("scene")) scene = null;
		else if (name.equals("group")) group = null;
	}

	private static Transition transition(Attributes a) {
		// A missing target gives an empty target; a missing direction, time or easing keeps the
		// Transition's default.
		Transition t = new Transition(text(a, "target", ""));
		t.setLabel(a.getValue("label"));
		t.direction = (int) number(a, "direction", t.direction);
		t.time = number(a, "time", t.time);
		t.easing = (int) number(a, "easing", t.easing);
		return t;
	}

	/**
	 * Converts x, y, width and height to left, top, right and bottom. x and y default to 0, width
	 * and height to 1. For example, x=10, y=20, width=30 and no height give (10, 20, 40, 21).
	 */
	private static RectF rect(Attributes a) {
		float x = number(a, "x", 0), y = number(a, "y", 0);
		return new RectF(x, y, x + number(a, "width", 1), y + number(a, "height", 1));
	}

	private static Size size(Attributes a) {
		// A missing width or height gives 0.
		return new Size(number(a, "width", 0), number(a, "height", 0));
	}

	private static String text(Attributes a, String name, String otherwise) {
		String value = a.getValue(name);
		return value != null ? value : otherwise;
	}

	private static float number(Attributes a, String name, float otherwise) {
		String value = a.getValue(name);
		// A value that is not a number throws NumberFormatException out of the parse.
		return value != null ? Float.parseFloat(value) : otherwise;
	}

}
