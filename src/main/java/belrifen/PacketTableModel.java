/*
 * Backs the packet editor's byte table, one row per byte, with column 0 never editable and three
 * views of the byte: signed decimal in column 1, hex in column 2 and the character in column 3. An
 * edit in any view is turned into one byte and written to all three views. The editor's text area
 * is then rebuilt from column 3 of every row. Cells are editable only while the panel is in modify
 * mode.
 */
package belrifen;

import javax.swing.JOptionPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

final class PacketTableModel
        extends DefaultTableModel implements TableModelListener {
    private PacketEditorFrame panel;

    public PacketTableModel(PacketEditorFrame panel) {
        this.panel = panel;
    }

    /**
     * Joins the character column of every row in order, so the text area mirrors the whole packet
     * after each edit.
     */
    private void refreshText() {
        String text = "";
        for (int i = 0; i < getRowCount(); i++) {
            text += super.getValueAt(i, 3);
        }
        panel.textArea.setText(text);
    }

    @Override
    public final boolean isCellEditable(int row, int col) {
        if (!panel.modifyMode)
            return false;
        if (col == 0) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public final void setValueAt(Object e, int row, int col) {

        // Only one character is accepted. The cast keeps its low 8 bits: 'é' (0xE9) becomes -23,
        // shown in hex as e9.
        if (col == 3) {          // chose by 'char'
            String val = "" + e;
            if (val.length() == 1) {
                char c = val.charAt(0);
                byte b = (byte) c;
                super.setValueAt("" + b, row, 1);
                super.setValueAt("" + Integer.toHexString(b & 0xff), row, 2);
                super.setValueAt("" + c, row, 3);
                fireTableCellUpdated(row, 3);
                fireTableCellUpdated(row, 2);
                fireTableCellUpdated(row, 1);
                refreshText();
            } else
                JOptionPane.showMessageDialog(null, "Invalid char", "Error", JOptionPane.ERROR_MESSAGE);
        } else if (col == 1) {          // chose by int value
            String val = "" + e;
            try {
                // Integer.valueOf accepts any int and byteValue keeps its low 8 bits, so 200
                // becomes -56 and 256 becomes 0; non-numeric input shows an error and leaves the
                // row unchanged.
                byte b = Integer.valueOf(val).byteValue();
                super.setValueAt("" + b, row, 1);
                super.setValueAt("" + Integer.toHexString(b & 0xff), row, 2);
                // Casting a negative byte to char sign-extends it, so -23 gives the char U+FFE9
                // rather than 0xE9.
                super.setValueAt("" + (char) b, row, 3);
                fireTableCellUpdated(row, 3);
                fireTableCellUpdated(row, 2);
                fireTableCellUpdated(row, 1);
                refreshText();
            } catch (Exception exce) {
                JOptionPane.showMessageDialog(null, "Invalid byte", "Error", JOptionPane.ERROR_MESSAGE);
            }
        } else if (col == 2) {          // chose by hex. value
            String val = "" + e;
            // Values above ff keep only their low byte, so "100" becomes 0; text that is not hex
            // shows an error and changes nothing.
            try {
                // "ff" parses to 255 and becomes the byte -1, which is then shown as ff.
                byte b = (byte) Integer.parseInt(val, 16);
                super.setValueAt("" + b, row, 1);
                super.setValueAt("" + Integer.toHexString(b & 0xff), row, 2);
                super.setValueAt("" + (char) b, row, 3);
                fireTableCellUpdated(row, 3);
                fireTableCellUpdated(row, 2);
                fireTableCellUpdated(row, 1);
                refreshText();
            } catch (Exception exce) {
                JOptionPane.showMessageDialog(null, "Invalid hex number", "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Left empty; every edit is propagated by setValueAt instead.
     */
    @Override
    public final void tableChanged(TableModelEvent e) {
    }
}
