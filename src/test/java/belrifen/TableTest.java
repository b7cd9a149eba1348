/*
 * Builds the widgets with TestSupport.gui and starts one PacketLogThread for the whole class;
 * packets go in through queuePacket, and each test polls until the rows show. A model listener
 * records any row change made off the event dispatch thread, and every test checks afterwards that
 * there was none. Before each test the search, scroll lock and row limit are reset and a clear is
 * requested, waiting until the log thread has taken it and the table is empty.
 */
package belrifen;

import static belrifen.TestSupport.*;
import static org.junit.Assert.*;

import javax.swing.JCheckBox;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 5 to 8: the traffic table and its status, search, column filters and detail view. */
public class TableTest {
	private static ProxyCatcher pc;
	private static boolean changedOffTheEventThread;

	@BeforeClass
	public static void startLogThread() throws Exception {
		pc = gui();
		// The flag is only ever set by |= and never reset, so one change off the event thread
		// fails this test and every later one.
		ProxyCatcher.tableModel.addTableModelListener(e -> changedOffTheEventThread |= !SwingUtilities.isEventDispatchThread());
		PacketLogThread logThread = new PacketLogThread(pc);
		// Daemon, so the log thread does not keep the JVM alive after the tests.
		logThread.setDaemon(true);
		logThread.start();
	}

	@Before
	public void clear() throws Exception {
		ProxyCatcher.clearSearch();
		ProxyCatcher.scrollLockButton.setSelected(false);
		PacketLogThread.maxRows = 500;
		ProxyCatcher.requestClear();
		// The flag shows that the clear was taken, the row count that it reached the model.
		assertTrue(waitFor(() -> !PacketLogThread.clearRequested && ProxyCatcher.tableModel.getRowCount() == 0));
	}

	@After
	public void rowsChangeOnTheEventThread() {
		assertFalse(changedOffTheEventThread);
	}

	private static RequestInfo packet(int thread, int index, String content, boolean fromClient, int millis) {
		RequestInfo rq = new RequestInfo(thread, index, content.getBytes(), content.length(), fromClient, false);
		rq.ipClient = "/127.0.0.1:5000";
		rq.host = "127.0.0.1";
		// Duration is receive minus send start: for millis 5 that is 5,000,001 - 1 = 5,000,000 ns,
		// 5 ms; millis 0 gives a send start of 0.
		rq.sendStartNanos = millis > 0 ? 1 : 0;
		rq.receiveNanos = 1 + millis * 1000000L;
		return rq;
	}

	private static void show(RequestInfo... packets) throws Exception {
		int rows = ProxyCatcher.tableModel.getRowCount();
		for (RequestInfo rq : packets)
			pc.queuePacket(rq);
		// Waits for the count to grow by exactly the number queued.
		assertTrue(waitFor(() -> ProxyCatcher.tableModel.getRowCount() == rows + packets.length));
	}

	private static void filter(int column, String text) throws Exception {
		set(ProxyCatcher.class, "filterColumn", column);
		set(ProxyCatcher.class, "filterField", new JTextField(text));
		pc.applyFilter();
	}

	@Test
	public void eachPacketIsARowAndClearAllEmptiesTheTable() throws Exception {
		show(packet(3, 1, "GET / HTTP/1.1", true, 5), packet(3, 2, "HTTP/1.1 200 OK", false, 0));
		// Size 14 is the length of "GET / HTTP/1.1"; column 1 holds a date and is skipped. A
		// client packet marks Sent, a server packet Received.
		Object[] expected = {1, 14, " X ", "", "GET / HTTP/1.1", "/127.0.0.1:5000", "127.0.0.1", 3, 5};
		int[] columns = {0, 2, 3, 4, 5, 6, 7, 8, 9};
		for (int i = 0; i < columns.length; i++)
			assertEquals(expected[i], ProxyCatcher.tableModel.getValueAt(0, columns[i]));
		assertEquals(" X ", ProxyCatcher.tableModel.getValueAt(1, 4));
		assertEquals(0, ProxyCatcher.tableModel.getValueAt(1, 9));
		new ClearAllActionListener(pc).actionPerformed(null);
		assertTrue(waitFor(() -> ProxyCatcher.tableModel.getRowCount() == 0));
	}

	@Test
	public void maxRowsScrollLockDisplayOffAndStatus() throws Exception {
		// With maxRows 2, a third row pushes out the oldest, leaving "b" first.
		PacketLogThread.maxRows = 2;
		show(packet(1, 1, "a", true, 0), packet(1, 2, "b", true, 0));
		pc.queuePacket(packet(1, 3, "c", true, 0));
		assertTrue(waitFor(() -> "c".equals(ProxyCatcher.tableModel.getValueAt(ProxyCatcher.tableModel.getRowCount() - 1, 5))));
		assertTrue(waitFor(() -> ProxyCatcher.tableModel.getRowCount() == 2));
		assertEquals("b", ProxyCatcher.tableModel.getValueAt(0, 5));
		// While scroll lock is on, the packet stays queued: after 400 ms the table is unchanged
		// and the queue holds 1.
		ProxyCatcher.scrollLockButton.setSelected(true);
		pc.queuePacket(packet(1, 4, "d", true, 0));
		Thread.sleep(400);
		assertEquals("b", ProxyCatcher.tableModel.getValueAt(0, 5));
		assertEquals(1, PacketLogThread.queue.size());
		ProxyCatcher.scrollLockButton.setSelected(false);
		assertTrue(waitFor(() -> PacketLogThread.queue.isEmpty()));
		JCheckBox display = (JCheckBox) get(pc, "displayPacketsCheck");
		// With display off, queuePacket does not queue at all.
		display.setSelected(false);
		pc.queuePacket(packet(1, 5, "e", true, 0));
		assertTrue(PacketLogThread.queue.isEmpty());
		display.setSelected(true);
		JTextArea status = (JTextArea) get(ProxyCatcher.class, "statusArea");
		// The status counts 2 displayed rows, the limit, and nothing pending.
		assertTrue(waitFor(() -> status.getText().contains("Http Mode is activated.\nThreads Alive:  0 \nPackets Displayed: 2  Pending: 0")));
	}

	@Test
	public void searchKeepsRowsMatchingEveryWord() throws Exception {
		// Every word must match: "GET 404" keeps only "GET /404 HTTP/1.1", since the 404 reply
		// holds no "GET".
		show(packet(1, 1, "GET /a HTTP/1.1", true, 0), packet(1, 2, "HTTP/1.1 404 Not Found", false, 0), packet(1, 3, "GET /404 HTTP/1.1", true, 0));
		JTextField search = (JTextField) get(ProxyCatcher.class, "searchField");
		search.setText("GET 404");
		new SearchKeyListener(pc).keyReleased(null);
		assertEquals(1, ProxyCatcher.table.getRowCount());
		assertEquals("GET /404 HTTP/1.1", ProxyCatcher.table.getValueAt(0, 5));
		// A word with an unbalanced parenthesis must not throw; one row stays shown.
		search.setText("GET (");
		ProxyCatcher.applySearch();
		assertEquals(1, ProxyCatcher.table.getRowCount());
		new ClearSearchActionListener(pc).actionPerformed(null);
		assertEquals(3, ProxyCatcher.table.getRowCount());
	}

	@Test
	public void columnFiltersByThreadSizeDurationAndWords() throws Exception {
		// Sizes are 6, 11 and 2, durations 12, 2 and 0 ms, threads 7, 8 and 7.
		show(packet(7, 1, "GET /x", true, 12), packet(8, 2, "GET /longer", true, 2), packet(7, 3, "OK", false, 0));
		// Thread 7 matches two rows, and filterStatus names the filter.
		filter(8, "7");
		assertEquals(2, ProxyCatcher.table.getRowCount());
		assertEquals("Filtering Thread=7\n", get(ProxyCatcher.class, "filterStatus"));
		filter(2, "6");
		assertEquals(2, ProxyCatcher.table.getRowCount());
		filter(9, "3");
		assertEquals(1, ProxyCatcher.table.getRowCount());
		assertEquals("GET /x", ProxyCatcher.table.getValueAt(0, 5));
		filter(5, "GET longer");
		assertEquals(1, ProxyCatcher.table.getRowCount());
		assertEquals("GET /longer", ProxyCatcher.table.getValueAt(0, 5));
		// "six" is no number, so the filter is dropped, all three rows return and the status is
		// empty.
		filter(2, "six");
		assertEquals(3, ProxyCatcher.table.getRowCount());
		assertEquals("", get(ProxyCatcher.class, "filterStatus"));
	}

	@Test
	public void detailViewShowsTheSelectedPacketAndFinds() throws Exception {
		// 17 bytes give 17 rows; the search ignores case, so "HOST" finds "Host" at 4 and then
		// "host" at 13, whose row is selected too.
		show(packet(1, 41, "abc Host abc host", true, 0));
		ProxyCatcher.table.setRowSelectionInterval(0, 0);
		new PacketDetailActionListener(pc).actionPerformed(null);
		PacketEditorFrame detail = ProxyCatcher.detailWindow;
		assertEquals("Packet 41 (from client)", detail.getTitle());
		// A logged packet's detail is read-only.
		assertFalse(detail.textArea.isEditable());
		assertEquals(17, detail.model.getRowCount());
		((JTextField) get(detail, "searchField")).setText("HOST");
		detail.findFromStart();
		assertEquals(4, detail.textArea.getSelectionStart());
		new FindNextListener(detail).actionPerformed(null);
		assertEquals(13, detail.textArea.getSelectionStart());
		assertEquals(13, detail.table.getSelectedRow());
		// a caught packet's editor stays open, and the packet is shown afresh beside it
		ProxyCatcher.showDetail("caught".getBytes(), "Catched Packet 2 from client", true, bytes -> {}, 2, (byte) 0);
		PacketEditorFrame caught = ProxyCatcher.detailWindow;
		new PacketDetailActionListener(pc).actionPerformed(null);
		assertTrue(caught.isDisplayable());
		assertEquals("Packet 41 (from client)", ProxyCatcher.detailWindow.getTitle());
		caught.dispose();
		ProxyCatcher.detailWindow.dispose();
	}
}
