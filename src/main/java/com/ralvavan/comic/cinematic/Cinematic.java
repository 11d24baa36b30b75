/*
 * Models one playback script of a comic: an ordered list of pages holding scenes, scene sequences,
 * and appear and disappear transitions and transition groups looked up by name. Scene positions
 * use two systems: a global index over all scenes in page order, and a (page, index-in-page) pair.
 * getPageStartIndex and getSceneOnPage convert between them by summing page scene counts.
 * getScenes rebuilds the flat list on each call, so the lookups by id are linear scans.
 */
package com.ralvavan.comic.cinematic;

import android.util.Log;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Scanner;
import java.util.Vector;

public class Cinematic {
	private Vector<Page> pages;
	private String cinematicId;
	private Vector<SceneSequence> sequences;
	private Dictionary<String, Transition> appearTransitions;
	private Dictionary<String, Transition> disappearTransitions;
	private Dictionary<String, TransitionGroup> groups;

	private DeviceProfile device;

	public Cinematic(String cinematicId, DeviceProfile device) {
		this.cinematicId = cinematicId;
		this.device = device;
		pages = new Vector<Page>();
		sequences = new Vector<SceneSequence>();
		appearTransitions = new Hashtable<String, Transition>();
		disappearTransitions = new Hashtable<String, Transition>();
		groups = new Hashtable<String, TransitionGroup>();
	}

	public int getPageCount() {
		return pages.size();
	}

	public Page getPage(final int index) {
		Page pr = null;

		// Only one empty page is skipped. With page 2 empty, index 2 yields page 3, or null when
		// page 2 is last. Two empty pages in a row still return the second one.
		if (index < getPageCount() && index >= 0) {
			int in = index;

			// an empty page is skipped in favour of the next one
			if (pages.get(in).getSceneCount() == 0) {
				in++;
			}

			if (in < getPageCount() && in >= 0) pr = pages.get(in);
		}

		return pr;
	}

	public void addPage(Page page) {
		pages.add(page);
	}


	/**
	 * Walks forward page by page while sceneIndex runs past the page. With pages of 3 and 2
	 * scenes, (0, 4) recurses as (1, 1) and returns the second scene of page 1. It returns null
	 * once no next page exists.
	 */
	public Scene getSceneOnPage(int pageIndex, int sceneIndex) {
		Scene sr = null;

		Page p = getPage(pageIndex);

		if (p!=null && p.getSceneCount() > sceneIndex) {
			sr = p.getScene(sceneIndex);			
		} else {

			// Reached only when p is null or sceneIndex is at or past its scene count. The next
			// page is found from p's real position, since getPage may have skipped an empty page.
			if (p == null || p.getSceneCount() > sceneIndex || getPage(pages.indexOf(p)+1)==null) return null;

			sr = getSceneOnPage(pages.indexOf(p)+1, sceneIndex-p.getSceneCount());
		}

		return sr;		
	}

	public void addSequence(SceneSequence seq) {
		sequences.add(seq);
	}

	public void addAppearTransition(Transition t) {
		// Keyed by target id, so a second transition for the same target replaces the first. A
		// null or empty target is dropped, since Hashtable rejects null keys.
		if (t != null && t.target != null && !"".equals(t.target)) appearTransitions.put(t.target, t);
	}

	public void addDisappearTransition(Transition t) {
		if (t != null && t.target != null && !"".equals(t.target)) disappearTransitions.put(t.target, t);
	}

	public void addGroup(TransitionGroup g) {
		if (g != null && g.name != null && !"".equals(g.name)) groups.put(g.name, g);
	}

	public int getSceneCount() {
		int res = 0;
		for (int i=0; i<pages.size(); i++) {
			res += pages.get(i).getSceneCount();
		}

		return res;
	}
	
	/**
	 * returns int[] which cell[0] index of scene and cell[1] index of page (zero based)
	 */
	public int[] findScenePosition(String sceneId) {
		// An unknown id is logged and treated as global index 0. The page index is the number that
		// getSceneNumber reads from the scene's tag. The in-page index is the global index minus
		// that page's start.
		int[] res=new int[2];


		// find scene index

		Vector<Scene> allScenes = getScenes();						

		int p=0;
		int currIndex = -1;
		while (currIndex == -1 && p<allScenes.size()) {
			if (allScenes.get(p).getSceneId().equals(sceneId)) currIndex = p;
			p++;
		}

		if (currIndex==-1) {
			Log.e("pageScenePosition", "scene index =-1 for id = "+sceneId);
			currIndex = 0;
		}

		res[1] = getSceneNumber(currIndex);
		int pageStart = getPageStartIndex(res[1]);

		res[0] = currIndex-pageStart;

		return res;
	}

	/**
	 * Sums the scene counts of the pages before pageIndex0: with counts 3, 2, 4, page 2 starts at
	 * 5. Returns -1 for an index at or past the page count.
	 */
	public int getPageStartIndex(final int pageIndex0) {
		int startIndex = 0;

		if (pageIndex0 >= pages.size()) {
			startIndex = -1;
		} else {

			for (int pageL=0; pageL<pageIndex0; pageL++) {
				startIndex += pages.get(pageL).getSceneCount();
			}
		}
		return startIndex;
	}


	/**
	 * Same walk as getSceneOnPage, but returns the page index. pageIndex must name a page that
	 * getPage can return.
	 */
	public int findPageOfScene(int pageIndex, int sceneIndex) {

		Page p = getPage(pageIndex);

		if (p.getSceneCount() > sceneIndex || getPage(pages.indexOf(p)+1)==null) return pageIndex;

		return findPageOfScene(pages.indexOf(p)+1, sceneIndex-p.getSceneCount());
	}	
	
	
	/*
	 * -------------------------------------------------------------
	 * ----------------scene management-----------------------------
	 * -------------------------------------------------------------
	 */		

	public Vector<Scene> getScenes() {

		// A new vector on each call, filled from each page's copy of its scenes, in page order.
		Vector<Scene> scenes = new Vector<Scene>();		
		for(int i=0; i<pages.size(); i++) {
			scenes.addAll(pages.get(i).getScenes());
		}
		return scenes;
	}	
	
	public Transition getAppearTransition(String targetId) {
		Transition tr = null;
		if (!"".equals(targetId) && targetId != null ) tr = appearTransitions.get(targetId);

		return tr;
	}

	public Transition getDisappearTransition(String targetId) {
		Transition tr = null;
		if (!"".equals(targetId) && targetId != null ) tr = disappearTransitions.get(targetId);

		return tr;
	}	
	
	/**
	 * returns the page index stored in the tag of the scene at sceneIndex
	 * @param sceneIndex
	 * @return 0 if sceneIndex <= 0, the last page index if sceneIndex > sceneCount,
	 *         -1 if sceneIndex == sceneCount or the tag is missing or not a number
	 */
	public int getSceneNumber(int sceneIndex) {
		// The tag is set to the page id by Page.addScene. The result is only a number when that
		// id starts with an integer.
		int res = -1;

		if (sceneIndex <= 0 ) return 0;
		if (sceneIndex > getSceneCount() ) return pages.size()-1;
		
		Vector<Scene> scenes = getScenes();

		if (sceneIndex >= scenes.size() ) return -1;

		String tag = scenes.get(sceneIndex).getTag();

		if ("".equals(tag) || tag == null ) return -1;

		Scanner scanner = new Scanner(tag);
		res = scanner.hasNextInt() ? scanner.nextInt() : -1;

		return res;
	}	

	public int getGlobalSceneIndex(int pageIndex, int sceneIndexInPage) {
		// Example: with counts 3, 2, 4, page 2 scene 1 gives 5 + 1 = 6.
		return getPageStartIndex(pageIndex)+sceneIndexInPage;
	}	
	
	
	
	/*
	 * --------------------------------------------------------
	 * -----------------sequences management--------------------
	 * -------------------------------------------------------------
	 */	

	public Vector<SceneSequence> getSequences() {		
		return sequences;
	}
	
	public SceneSequence getLastSequence() {		
		// lastElement throws NoSuchElementException when no sequence has been added.
		return sequences.lastElement();		
	}	
	
	public SceneSequence findSequenceByScene(String sceneId) {
		// Returns the first sequence, in insertion order, whose scene list holds the id, or null.
		SceneSequence res = null;

		// go though sequences
		int i=0;
		while (i<sequences.size() && res == null) {
			int j=0;
			while (j<sequences.get(i).scenes.size() && res == null) {
				if (sequences.get(i).scenes.get(j).getSceneId().equals(sceneId)) res = sequences.get(i);
				j++;
			}
			
			i++;
		}
		
		return res;
	}		
	
	public Scene getSceneById(String sceneId) {
		Scene res = null;
		Vector<Scene> scenes = getScenes();
		int j=0;
		while (j<scenes.size() && res == null) {
			if (scenes.get(j).getSceneId().equals(sceneId)) res = scenes.get(j);
			j++;
		}
		
		return res;
	}		
	
	
	/*
	 * -------------------------------------------------------------
	 * --------------group management-------------------------------
	 * -------------------------------------------------------------
	 */	
	
	public TransitionGroup getGroup(String groupId) {
		TransitionGroup gr = null;
		if (groupId != null && !"".equals(groupId) ) gr = groups.get(groupId);
		return gr;
	}	

	public String toString() {
		String res = "cinematic with " + pages.size() + " pages \n";

		res = res + pages + "\n";
		res = res + "  appearTransitions \n " + appearTransitions + " \n";
		res = res + " disappearTransitions \n " + disappearTransitions + " \n";
		res = res + "   groups \n" + groups;

		return res;
	}
	
	
}
