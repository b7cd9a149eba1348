package belrifen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Tcp Proxy radio button listener that refreshes the mode options.
 */
final class TcpModeActionListener implements ActionListener {
	private ProxyCatcher controller;

	TcpModeActionListener(ProxyCatcher controller) {
		this.controller = controller;
	}

	/**
	 * Same refresh as the Http Proxy button, so either radio button triggers it.
	 */
	public final void actionPerformed(ActionEvent ae) {
		controller.updateModeOptions();
	}

}
