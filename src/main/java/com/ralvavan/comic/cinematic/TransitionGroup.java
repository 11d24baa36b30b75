package com.ralvavan.comic.cinematic;

import java.util.Dictionary;
import java.util.Hashtable;

/**
 * The transitions map is keyed by target. The order defaults to 301.
 */
public class TransitionGroup {

    public String getName() {
		return name;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}


	public String name;

    /**
     * Order in which the group is played, 301 by default.
     */
    public int order;

    /**
     * Transitions of the group, by target.
     */
    public Dictionary<String, Transition> transitions;

    public TransitionGroup(String name) {
    	this.name = name;
    	order = 301;
    	transitions = new Hashtable<String, Transition>();
	}

	public String toString () {
	    return "group > targets: " + name + "   order: " + order;    	  
	}	

}
