package belrifen;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Hands the byte table's mouse press (adjusting) and release (final) rows to the selection
 * listener, so that the rows chosen with the mouse are selected in the text.
 */
final class TableMouseListener extends MouseAdapter {
	private PacketEditorFrame frame;
	private ListSelectionListener listener;

	TableMouseListener(PacketEditorFrame frame, ListSelectionListener listener) {
		this.frame = frame;
		this.listener = listener;
	}

	public final void mousePressed(MouseEvent me) {
		// rowAtPoint gives -1 outside any row, and that value is passed on unchanged.
		int row = frame.table.rowAtPoint(me.getPoint());
		// true marks the press as still adjusting; the release below sends the final row.
		listener.valueChanged(new ListSelectionEvent(frame.table, row, row, true));
	}

	public final void mouseReleased(MouseEvent me) {
		int row = frame.table.rowAtPoint(me.getPoint());
		listener.valueChanged(new ListSelectionEvent(frame.table, row, row, false));
	}
}
