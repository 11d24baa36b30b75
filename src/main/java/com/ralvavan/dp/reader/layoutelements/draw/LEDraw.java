package com.ralvavan.dp.reader.layoutelements.draw;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Drawing helpers of the layout elements.
 */
public class LEDraw {

	/**
	 * A lock that is not reentrant: a thread that holds it waits on it like any other, until
	 * another thread (a JavaScript callback, say) unlocks it.
	 */
	public static class DrawLock {

		private final Semaphore semaphore;

		public DrawLock(boolean fair) {
			// One permit. Any thread may give it back, not only the one that took it.
			semaphore = new Semaphore(1, fair);
		}

		public void lock() {
			// Interrupts do not end the wait. A holder that calls lock again blocks until another
			// thread unlocks.
			semaphore.acquireUninterruptibly();
		}

		/**
		 * @return true when the lock was taken within the time
		 */
		public boolean tryLock(long timeout, TimeUnit unit) throws InterruptedException {
			return semaphore.tryAcquire(timeout, unit);
		}

		/**
		 * Frees the lock; a free lock stays free.
		 */
		public synchronized void unlock() {
			// The check and the release are synchronized so the permits never exceed one. A second
			// permit would let two holders in.
			if (semaphore.availablePermits() == 0) semaphore.release();
		}
	}
}
