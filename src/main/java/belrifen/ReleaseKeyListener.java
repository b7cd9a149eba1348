package belrifen;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * Key listener that refreshes the controller status after every key release.
 */
public final class ReleaseKeyListener implements KeyListener {
	private ProxyCatcher controller;
	
	public ReleaseKeyListener(ProxyCatcher controller) {
		super();
		this.controller = controller;
	}
	
	/**
	 * Only key release matters; press and typed events are ignored.
	 */
	public final void keyPressed(KeyEvent arg0) {}
	
	public final void keyReleased(KeyEvent arg0) {
		controller.applyFilter();
	}
	
	public final void keyTyped(KeyEvent arg0) {}
	
}
