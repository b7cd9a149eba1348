package belrifen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * "Choose class" button listener that loads the custom hook the user picks.
 */
final class ChooseCustomHookActionListener implements ActionListener {
	private ProxyCatcher controller;
	
	ChooseCustomHookActionListener(ProxyCatcher controller) {
		this.controller = controller;
	}
	
	/**
	 * The event is ignored; the controller does all of the choosing and loading.
	 */
	public final void actionPerformed(ActionEvent ae) {
		controller.chooseCustomHook();
	}
	
}
