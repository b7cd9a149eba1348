package belrifen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * "Display Tcp Packets" checkbox listener that enables or disables the max packets option.
 */
final class DisplayOptionsActionListener implements ActionListener {
	private ProxyCatcher controller;
	
	DisplayOptionsActionListener(ProxyCatcher controller) {
		this.controller = controller;
	}
	
	/**
	 * The same call runs on check and uncheck; the event is not passed on.
	 */
	public final void actionPerformed(ActionEvent ae) {
		controller.updateDisplayOptions();
	}
	
}
