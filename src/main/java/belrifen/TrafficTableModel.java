/*
 * Read-only table model for logged traffic. Declaring column types lets a JTable choose number
 * renderers and, with a sorter, numeric ordering, and every cell refuses edits.
 */
package belrifen;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

final class TrafficTableModel extends DefaultTableModel {
    private ProxyCatcher mainFrame;

    TrafficTableModel(ProxyCatcher mainFrame, Vector data, Vector columnNames) {
        super(data, columnNames);
        this.mainFrame = mainFrame;
    }

    @Override
    public final Class getColumnClass(int col) {
        // Columns 0, 2, 8 and 9 hold Integers; every other column holds Strings.
        if (col == 0 || col == 2 || col == 8 || col == 9)
            return Integer.class;
        else
            return String.class;
    }

    /**
     * Returns false for every cell, so the log table can only be viewed, not edited in place.
     */
    @Override
    public final boolean isCellEditable(int row, int col) {
        return false;
    }
}
