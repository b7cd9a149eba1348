package belrifen;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * Column filter field key listener that applies the filter after every key release.
 */
public final class FilterKeyListener implements KeyListener {
	private ProxyCatcher controller;
	
	public FilterKeyListener(ProxyCatcher controller) {
		super();
		this.controller = controller;
	}
	
	/**
	 * Only key release matters; press and typed events are ignored.
	 */
	public final void keyPressed(KeyEvent arg0) {}
	
	/**
	 * Every release reapplies the filter, so modifier and arrow keys refilter too, even with
	 * unchanged text.
	 */
	public final void keyReleased(KeyEvent arg0) {
		controller.applyFilter();
	}
	
	public final void keyTyped(KeyEvent arg0) {}
	
}
