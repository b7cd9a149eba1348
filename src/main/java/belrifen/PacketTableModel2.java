package belrifen;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

final class PacketTableModel2 extends DefaultTableModel {
    private ProxyCatcher mainFrame;

    PacketTableModel2(ProxyCatcher mainFrame, Vector data, Vector columnNames) {
        super(data, columnNames);
        this.mainFrame = mainFrame;
    }

    @Override
    public final Class getColumnClass(int col) {
        // Columns 0, 2, 8 and 9 report the runtime class of mainFrame.one; every other column
        // reports String as its class.
        if (col == 0 || col == 2 || col == 8 || col == 9)
            return mainFrame.one.getClass();
        else
            return "1.2.0".getClass();
    }

    @Override
    public final boolean isCellEditable(int row, int col) {
        return false;
    }
}
