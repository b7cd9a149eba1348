package belrifen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Custom hook checkbox listener that turns the hook and its widgets on or off.
 */
final class CustomHookOptionsActionListener implements ActionListener {
	private ProxyCatcher controller;
	
	CustomHookOptionsActionListener(ProxyCatcher controller) {
		this.controller = controller;
	}
	
	/**
	 * Runs on every click, checked or unchecked; the event is not passed on.
	 */
	public final void actionPerformed(ActionEvent ae) {
		controller.updateCustomHookOptions();
	}
	
}
