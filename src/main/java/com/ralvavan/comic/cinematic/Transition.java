package com.ralvavan.comic.cinematic;

/**
 * Time defaults to 500 and easing to 1. The label starts null.
 */
public class Transition	{

	/**
	 * Label describing the transition.
	 */
	public String label ="";

	/**
	 * Target of transition.
	 */
	public String target ="";

	/**
	 * Direction of the transition.
	 */
	int direction;

	/**
	 * Time of the transition.
	 */
	float time;

	/**
	 * Easing of the transition.
	 */
	int easing;

	public Transition(String targetName) {
		target=targetName;
		label = null;
		direction = 0;
		time = 500;
		easing = 1;				
	}

	public String getLabel() {
		// A null label is turned into an empty string and stored.
		if (label == null) label="";
		return label;
	}	

	public void setLabel(String label) {
		this.label = label;
	}

	public int getDirection() {
		return direction;
	}

	public float getTime() {
		return time;
	}

	public int getEasing() {
		return easing;
	}	

	public String toString () {
		return label + " > target: " + target + "   direction: " + direction + "   time: " + time + "   easing: " + easing;    	  
	}

}
