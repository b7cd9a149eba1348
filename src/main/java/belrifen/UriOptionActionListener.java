package belrifen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Absolute URI checkbox listener that updates the relative URI option.
 */
final class UriOptionActionListener implements ActionListener {
	private ProxyCatcher controller;
	
	UriOptionActionListener(ProxyCatcher controller) {
		this.controller = controller;
	}
	
	/**
	 * Runs on every toggle; the checkbox state is not passed along.
	 */
	public final void actionPerformed(ActionEvent ae) {
		controller.updateUriOption();
	}
	
}
