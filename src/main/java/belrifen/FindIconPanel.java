/*
 * Panel that paints a find icon over its children, 165 pixels right of and 2 pixels below its
 * sixth child's position. The panel must hold at least six children when it paints.
 */
package belrifen;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public final class FindIconPanel extends JPanel {
	private ImageIcon findIcon = new ImageIcon(this.getClass().getResource("find2.png"));
	private Image findImage = findIcon.getImage();

	public final void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.drawImage(findImage, (int) this.getComponent(5).getLocation().getX() + 165, (int) this.getComponent(5).getLocation().getY() + 2, this);
	}
}
