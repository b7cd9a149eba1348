package belrifen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Remove-filter button listener that clears the search and any filter; the stored controller
 * is never read.
 */
final class ClearSearchActionListener implements ActionListener {
	private ProxyCatcher controller;
	
	ClearSearchActionListener(ProxyCatcher controller) {
		this.controller = controller;
	}
	
	/**
	 * The call is static, so which controller was passed makes no difference.
	 */
	public final void actionPerformed(ActionEvent ae) {
		ProxyCatcher.clearSearch();
	}
	
}
