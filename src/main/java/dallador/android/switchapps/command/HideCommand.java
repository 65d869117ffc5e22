package dallador.android.switchapps.command;

import dallador.android.switchapps.SwitcherButton;

public class HideCommand implements ActionCommandManager.ActionCommand {

	@Override
	public void doAction() {
		// Does nothing until a SwitcherButton exists. It hides the window by its id.
		if (SwitcherButton.instance != null) {
			SwitcherButton.instance.hide(SwitcherButton.instance.window.id);
		}
	}

}
