package belrifen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Button listener that runs the static pause; the stored controller is never read.
 */
final class PauseActionListener implements ActionListener {
	private ProxyCatcher controller;
	
	PauseActionListener(ProxyCatcher controller) {
		this.controller = controller;
	}
	
	public final void actionPerformed(ActionEvent ae) {
		ProxyCatcher.requestRefresh();
	}
	
}
