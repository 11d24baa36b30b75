/*
 * Root model of a loaded comic: descriptive fields, a free-form info dictionary, page assets keyed
 * by asset id, and cinematics keyed by name. The add methods ignore null or empty keys, since
 * Hashtable rejects nulls, and a repeated key replaces the earlier entry. toMetadata flattens the
 * fields that are set into a string dictionary.
 */
package com.ralvavan.comic.cinematic;

import java.util.Dictionary;
import java.util.Hashtable;

public class Comic {
	public String path;

	public Dictionary<String, Asset> getPages() {
		return pages;
	}

	/**
	 * The comic's page assets, by asset id.
	 */
	public Dictionary<String, Asset> pages;

	public Dictionary<String, String> info;
	public String version;
	public String comicId;

	public String title;
	public String authors;
	public String publisher;
	public String orientation;
	public String cover;

	public Dictionary<String, Cinematic> cinematics;


	public Comic(final String version) {

		this.version = version;

		info = new Hashtable<String, String>();
		pages = new Hashtable<String, Asset>();
		cinematics = new Hashtable<String, Cinematic>();		
	}

	public String getComicId() {
		return comicId;
	}

	public void setComicId(String comicId) {
		this.comicId = comicId;
	}	

	public String getTitle() {
		return title;
	}

	public void setTitle(String t) {
		title = t;
	}

	public void setInfo(Dictionary<String, String> inf) {
		info = inf;		
	}

	public Dictionary<String, String> toMetadata() {
		// Only non-null fields are written, under fixed key names. The page count is the number of
		// distinct asset ids.
		Dictionary<String, String> res = new Hashtable<String, String>();
		if (comicId != null) res.put("Comic_ID", comicId);
		if (cover != null) res.put("Cover", cover);
		if (orientation != null) res.put("Orientation", orientation);
		if (publisher != null) res.put("Publisher", publisher);
		if (title != null) res.put("Title", title);
		if (authors != null) res.put("Authors", authors);

		if (pages!=null) res.put("Number of Pages", "" + pages.size());
		if (version!=null) res.put("ave-version", version);

		return res;
	}	

	// pages management ------->

	public int getPageCount() {
		return pages.size();
	}

	public Asset getPage(final String assetId) {
		// A null id returns null without calling Hashtable.get, which throws on a null key.
		return assetId == null ? null : pages.get(assetId);
	}

	public void addPage(Asset asset) {
		if (asset != null && asset.getAssetId() != null) pages.put(asset.getAssetId(), asset);
	}
	// <------ pages management

	// cinematics management ------->
	public void addCinematic(Cinematic cinematic, String cinematicName) {
		if (cinematic != null && cinematicName != null && !"".equals(cinematicName)) cinematics.put(cinematicName, cinematic);
	}	

	public Cinematic getCinematic(String cinematicName) {
		Cinematic res=null;
		if ( cinematicName != null && !"".equals(cinematicName)) res = cinematics.get(cinematicName);

		return res;
	}
	// <------ cinematics management

	public void putInfo(String value, String key) {

		// A null value removes the key instead of storing it, and a null or empty key does
		// nothing. The value comes first in the parameter list.
		if (key != null && !"".equals(key)) {
			if (value != null && !key.equals("")) {
				info.put(key, value);
			} else {
				info.remove(key);
			}
		}

	}

	public String toString() {		

		String res = "comicId: " + getComicId() + "\n";
		res = res + " path   : " + path + "\n";
		res = res + "version: " + version + "\n";
		res = res + "info   : \n" + info.toString() + "\n";
		res = res + "pages  : \n" + pages.toString() + "\n";
		res = res + "cinematics  : \n" + cinematics.toString() + "\n";

		return res;
	}

}
