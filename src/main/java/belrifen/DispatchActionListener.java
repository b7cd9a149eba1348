package belrifen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Button listener that runs the static dispatch step; the stored controller is never read.
 */
final class DispatchActionListener implements ActionListener {
	private ProxyCatcher controller;
	
	DispatchActionListener(ProxyCatcher controller) {
		this.controller = controller;
	}
	
	public final void actionPerformed(ActionEvent ae) {
		ProxyCatcher.clearSearch();
	}
	
}
