/*
 * Draws table cells with the default look but centred horizontally; the alignment is set once in
 * the constructor, and the override returns this renderer after the superclass has applied value,
 * colours and focus.
 */
package belrifen;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

final class TrafficCellRenderer
        extends DefaultTableCellRenderer {
    public TrafficCellRenderer(ProxyCatcher mainFrame) {
        setHorizontalAlignment(JLabel.CENTER);
    }

    @Override
    public final Component getTableCellRendererComponent(JTable table,
                                                         Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(
                table, value, isSelected, hasFocus, row, column);
        return this;
    }
}
