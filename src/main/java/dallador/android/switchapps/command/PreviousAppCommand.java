/*
 * Switches to the previous app by passing the stored swipe direction to
 * SwitcherButton.instance.openPreviousApp, and does nothing while no SwitcherButton exists.
 */
package dallador.android.switchapps.command;

import dallador.android.switchapps.SwitcherButton;

public class PreviousAppCommand implements ActionCommandManager.ActionCommand {

	private short mDirection;

	public PreviousAppCommand(short direction) {
		mDirection = direction;
	}

	@Override
	public void doAction() {
		if (SwitcherButton.instance != null) {
			SwitcherButton.instance.openPreviousApp(mDirection);
		}
	}

}
