/*
 * Table cell renderer that centres each cell's text horizontally.
 */
package belrifen;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

final class CenteredCellRenderer extends DefaultTableCellRenderer {

	public CenteredCellRenderer(PacketEditorFrame frame) {
		super();
		setHorizontalAlignment(SwingConstants.CENTER);
	}


	public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
		// The superclass sets the value and colours on this same component, which is returned so
		// every cell reuses it.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
		return this;
	}


}
