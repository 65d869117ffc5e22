/*
 * Touch handlers that InterceptTouchManager links to itself and grants exclusive interception.
 */
package dallador.android.lib.touch;

public interface SynchronizeInterceptTouch {

	public void setInterceptTouchManager(InterceptTouchManager itm);

	public void seizeInterceptTouch();

	public void releaseInterceptTouch();

}
