package belrifen;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * Key listener that runs the static key handler on every key release.
 */
final class StaticKeyReleaseListener implements KeyListener {
	private ProxyCatcher controller;
	
	StaticKeyReleaseListener(ProxyCatcher controller) {
		super();
		this.controller = controller;
	}
	
	public final void keyPressed(KeyEvent arg0) {}
	
	public final void keyReleased(KeyEvent arg0) {
		ProxyCatcher.applySearch();
	}
	
	public final void keyTyped(KeyEvent arg0) {}
	
}
