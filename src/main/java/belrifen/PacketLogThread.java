package belrifen;

import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.SwingUtilities;

/**
 * Adds information to the table regarding packets being sent/received.
 *
 */
public final class PacketLogThread extends Thread {
	private ProxyCatcher frame;


	/**
	 * queue to store packets.
	 */
	public static ConcurrentLinkedQueue queue = new ConcurrentLinkedQueue();

	/**
	 * Another thread can set this flag, but the table is cleared inside the run loop, which resets
	 * it afterwards.
	 */
	public static boolean clearRequested = false;

	/**
	 * Once true, the status is refreshed on every pass instead of roughly every hundred passes.
	 */
	public static boolean statusChanged = false;

	/**
	 * The maximum number of packets kept in the current tableModel.
	 */
	static int maxRows = 500;

	/**
	 * Counts 5 ms passes. The status refreshes after more than 100 of them, about half a second
	 * plus work time.
	 */
	private static short busyTime = 0;

	/**
	 * Constructor for PacketLogThread
	 * @param j
	 *            the main frame
	 */
	public PacketLogThread(ProxyCatcher j) {
		super();
		frame = j;
	}

	private void clearTable() {
		// Replacing the queue discards every packet still waiting to be shown.
		queue = new ConcurrentLinkedQueue();
		int rc = ProxyCatcher.tableModel.getRowCount();
		for (int x = 0; x < rc; x++) {
			try {
				ProxyCatcher.tableModel.removeRow(0);
			} catch (Exception e) {
			}
		}
		ProxyCatcher.table.repaint();
		clearRequested = false;
		try {
			System.gc();
			Thread.sleep(15);
		} catch (InterruptedException ie) {
			ie.printStackTrace();
		}
	}

	private void trimRows(int rows) {
		// check to make sure we don't have a runaway on our hands.
		try {
			// With 520 rows and maxRows 500, the 20 oldest rows are removed from the top.
			int rows2kill = rows - maxRows;
			for (int x = 0; x < rows2kill; x++) {
				ProxyCatcher.tableModel.removeRow(0);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public final void run() {

		while (true) {
			try {

				busyTime++;
				// refresh the status periodically, or whenever it has changed.
				Thread.sleep(5);
				if (busyTime > 100 || statusChanged) {
					frame.updateStatus();
					busyTime = 0;
				}

				// while scroll lock is on, don't add rows; drop the queue
				// if it grows too large.
				if (ProxyCatcher.scrollLockButton.isSelected()) {
					// sleep a bit...
					Thread.sleep(200);
					// While scroll lock is on, the backlog is dropped once it exceeds maxRows, so
					// those packets never reach the table.
					if (queue.size() > maxRows) {
						queue = new ConcurrentLinkedQueue();
					}
					continue;
				}

				int rows = ProxyCatcher.tableModel.getRowCount();
				// The table model is changed on the event thread, which also paints the table.
				if (rows > maxRows) {
					SwingUtilities.invokeAndWait(() -> trimRows(rows));
				}

				if (clearRequested) {
					SwingUtilities.invokeAndWait(this::clearTable);
				}

				RequestInfo requestInfo;
				if ((requestInfo = (RequestInfo) queue.poll()) != null) {
					statusChanged = true;
					Vector row = new Vector();
					// A negative packetIndex gets a blank index cell and no direction mark.
					if (requestInfo.packetIndex >= 0) {
						row.addElement(requestInfo.packetIndex);
					} else {
						row.addElement(" ");
					}
					row.addElement("" + requestInfo.timestamp);
					row.addElement(requestInfo.packetbytes.length);
					// true means from client, false means from server
					// so, if true, add to in direction.
					if (requestInfo.fromClient && requestInfo.packetIndex >= 0) {
						row.addElement(" X ");
						row.addElement("");
					} else if (!requestInfo.fromClient && requestInfo.packetIndex >= 0) {
						row.addElement("");
						row.addElement(" X ");
					} else {
						row.addElement("");
						row.addElement("");
					}
					row.addElement(new String(requestInfo.packetbytes));
					row.addElement(requestInfo.ipClient);
					row.addElement(requestInfo.host);
					row.addElement(requestInfo.threadId);

					// The extra timing column exists only in this mode, so the table model's
					// column count has to match it.
					if (ProxyCatcher.proEdition) {
						// milliseconds
						if (requestInfo.sendStartNanos > 0 && requestInfo.receiveNanos > 0) {
							// Integer division truncates: 2,500,000 ns gives 2 ms.
							long nanos = (requestInfo.receiveNanos - requestInfo.sendStartNanos);
							long millis = nanos / 1000000;
							if (millis < 0) {
								System.out.println("start=" + requestInfo.sendStartNanos + " end=" + requestInfo.receiveNanos);
							}
							row.addElement((int) millis);
						} else {
							row.addElement(0);
						}
					}
					row.addElement(0);

					SwingUtilities.invokeAndWait(() -> {
						ProxyCatcher.tableModel.addRow(row);
						// Scrolling to the maximum keeps the newest row in view.
						int top = frame.tableScroll.getVerticalScrollBar().getMaximum();
						frame.tableScroll.getVerticalScrollBar().setValue(top);
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
