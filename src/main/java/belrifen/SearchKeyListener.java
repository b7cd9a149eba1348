package belrifen;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * Search field key listener that applies the search on every key release.
 */
final class SearchKeyListener implements KeyListener {
	private ProxyCatcher controller;
	
	SearchKeyListener(ProxyCatcher controller) {
		super();
		this.controller = controller;
	}
	
	public final void keyPressed(KeyEvent arg0) {}
	
	/**
	 * Searches on each key release, including keys that leave the text unchanged; the call is
	 * static.
	 */
	public final void keyReleased(KeyEvent arg0) {
		ProxyCatcher.applySearch();
	}
	
	public final void keyTyped(KeyEvent arg0) {}
	
}
