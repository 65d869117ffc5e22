/*
 * Grants touch interception to one registered handler at a time. A handler's seize takes ownership
 * only while no one holds it, release drops ownership only for the current holder, and
 * canInterceptTouch reports whether a handler is the holder.
 */
package dallador.android.lib.touch;

import java.util.ArrayList;

public class InterceptTouchManager {
	private ArrayList<SynchronizeInterceptTouch> interceptTouches;
	private SynchronizeInterceptTouch ownerTouch;
	
	/**
	 * Creates the handler list, so it must run before the first registration.
	 */
	public void clear(){
		interceptTouches = new ArrayList<SynchronizeInterceptTouch>();
		ownerTouch = null;
	}
	
	public void addSynchronizeInterceptTouch(
			SynchronizeInterceptTouch interceptTouch) {
		interceptTouch.setInterceptTouchManager(this);
		interceptTouches.add(interceptTouch);
	}
	
	public synchronized void seize(SynchronizeInterceptTouch interceptTouch){
		if(ownerTouch == null){
			ownerTouch = interceptTouch;
		}
	}
	
	public synchronized void release(SynchronizeInterceptTouch interceptTouch){
		if(ownerTouch == interceptTouch){
			ownerTouch = null;
		}
	}

	public boolean canInterceptTouch(SynchronizeInterceptTouch interceptTouch){
		return interceptTouch == ownerTouch;
	}
	
	
}
