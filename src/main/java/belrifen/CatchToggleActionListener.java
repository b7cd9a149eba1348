package belrifen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Catch toggle listener that turns catch mode on or off; the stored controller is never read.
 */
final class CatchToggleActionListener implements ActionListener {
	private ProxyCatcher controller;
	
	CatchToggleActionListener(ProxyCatcher controller) {
		this.controller = controller;
	}
	
	/**
	 * Toggles the static catch mode; neither the event nor the stored controller plays any part.
	 */
	public final void actionPerformed(ActionEvent ae) {
		ProxyCatcher.toggleCatchMode();	
	}
	
}
