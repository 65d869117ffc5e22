/*
 * Tests that InterceptTouchManager lets one registered view intercept at a time: the first to
 * seize holds it, a release by any other view is ignored, and clear drops the holder.
 */
package dallador.android.lib.touch;

import static org.junit.Assert.*;

import org.junit.Test;

public class InterceptTouchManagerTest {

	/**
	 * A view that takes and gives back interception through its manager.
	 */
	private static class Touch implements SynchronizeInterceptTouch {
		private InterceptTouchManager manager;

		public void setInterceptTouchManager(InterceptTouchManager itm) {
			manager = itm;
		}

		public void seizeInterceptTouch() {
			manager.seize(this);
		}

		public void releaseInterceptTouch() {
			manager.release(this);
		}
	}

	@Test
	public void onlyTheFirstToSeizeInterceptsUntilItReleases() {
		InterceptTouchManager manager = new InterceptTouchManager();
		// clear comes first so the test starts with no holder.
		manager.clear();
		Touch a = new Touch();
		Touch b = new Touch();
		manager.addSynchronizeInterceptTouch(a);
		manager.addSynchronizeInterceptTouch(b);
		// Registering alone gives no right to intercept.
		assertFalse(manager.canInterceptTouch(a));

		a.seizeInterceptTouch();
		// b seizes second, so it does not take over from a.
		b.seizeInterceptTouch();
		assertTrue(manager.canInterceptTouch(a));
		assertFalse(manager.canInterceptTouch(b));

		b.releaseInterceptTouch(); // not the owner: no effect
		assertTrue(manager.canInterceptTouch(a));
		a.releaseInterceptTouch();
		b.seizeInterceptTouch();
		// Once a has released, b's seize succeeds.
		assertTrue(manager.canInterceptTouch(b));

		manager.clear();
		assertFalse(manager.canInterceptTouch(b));
	}
}
