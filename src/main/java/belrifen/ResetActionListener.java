package belrifen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Button listener that runs the static reset; the stored controller is never read.
 */
final class ResetActionListener implements ActionListener {
	private ProxyCatcher controller;
	
	ResetActionListener(ProxyCatcher controller) {
		this.controller = controller;
	}
	
	public final void actionPerformed(ActionEvent ae) {
		ProxyCatcher.toggleScrollLock();	
	}
	
}
