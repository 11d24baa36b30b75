/*
 * Builds list items through a Generator and recycles items that have been rotated out: rotate
 * moves the head into a pending queue, and addGenerated passes the oldest pending item back to the
 * generator, or null when none is pending.
 */
package com.ralvavan.dp.reader.layoutelements.draw;

import java.util.LinkedList;
import java.util.Queue;

public class GeneratorList <T,P> extends LinkedList<T>{
	public interface Generator<T,P> {
		public T generate(T instance, P... params);
	}
	
	private Generator<T,P> generator;
	private Queue<T> pending = new LinkedList<T>();
	
	GeneratorList(Generator<T,P> generator) {
		this.generator = generator;
	}
	
	public boolean addGenerated(P... params) {
		if (pending.isEmpty())
			return offer(generator.generate(null, params));
		else
			return offer(generator.generate(pending.poll(), params));
	}
	
	/**
	 * Takes the head off the list and queues it in pending, so a later addGenerated can hand it to
	 * the generator again.
	 */
	public T rotate() {
		T item = poll();
		pending.offer(item);
		return item;
	}
}
