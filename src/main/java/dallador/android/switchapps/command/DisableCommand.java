/*
 * Command whose action does nothing, used to leave an event inert.
 */
package dallador.android.switchapps.command;

public class DisableCommand implements ActionCommandManager.ActionCommand {

	@Override
	public void doAction() {

	}

}
