/*
 * Drives the packet editor through ProxyCatcher.showDetail, which leaves the frame in the static
 * ProxyCatcher.detailWindow, and checks that the text, the byte table and the outgoing bytes stay
 * in step. The editor's send callback stores its bytes in sent, so most tests need no socket; the
 * relay test instead waits for a real ClientRelayThread to open the editor. Catch state lives in
 * static ProxyCatcher fields shared by every test in the JVM, so setUp gives each test a new
 * toggle, and tearDown turns catch mode and the busy flag off and disposes the window.
 */
package belrifen;

import static belrifen.TestSupport.*;
import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.FutureTask;

import javax.swing.JToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Job 9: catch mode's packet editor, its text and byte-table edits, and sending on. */
public class EditorTest {
	/**
	 * Last bytes the editor passed to the send callback that open installs.
	 */
	private byte[] sent;
	private PacketEditorFrame editor;

	@Before
	public void setUp() {
		// A new, unselected toggle each time, since the field is static and the stop-catching test
		// expects sending to clear its selection.
		ProxyCatcher.catchToggle = new JToggleButton();
		ProxyCatcher.contentLengthBox.setSelected(true);
	}

	@After
	public void tearDown() {
		ProxyCatcher.catchMode = false;
		// Cleared here because the field is static, so a flag left set by one test cannot reach
		// the next.
		ProxyCatcher.editorBusy.set(false);
		if (ProxyCatcher.detailWindow != null)
			ProxyCatcher.detailWindow.dispose();
	}

	private PacketEditorFrame open(String text) {
		// The lambda takes the place of the relay's send step; the frame that showDetail opens is
		// read back from detailWindow and kept in editor for the helpers.
		ProxyCatcher.showDetail(text.getBytes(), "Catched Packet 1 from client", true, bytes -> sent = bytes, 1, (byte) 0);
		return editor = ProxyCatcher.detailWindow;
	}

	/**
	 * Each row holds one byte of the packet, so joining column 3 of every row gives back the text:
	 * six rows for "abcdef".
	 */
	private String tableText() {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < editor.model.getRowCount(); i++)
			text.append(editor.model.getValueAt(i, 3));
		return text.toString();
	}

	private void type(char key) {
		// The event goes straight to the text area's first key listener and not through the text
		// component, so only the listener's row changes happen and the text itself stays as it
		// was.
		KeyListener listener = editor.textArea.getKeyListeners()[0];
		listener.keyTyped(new KeyEvent(editor.textArea, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, key));
	}

	private void mouse(int id, int row) {
		// Aims 2 pixels inside column 1's cell, so that rowAtPoint in the table's mouse listener
		// resolves to exactly this row.
		Rectangle cell = editor.table.getCellRect(row, 1, true);
		editor.table.dispatchEvent(new MouseEvent(editor.table, id, 0, 0, cell.x + 2, cell.y + 2, 1, false, MouseEvent.BUTTON1));
	}

	@Test
	public void caughtPacketIsSentOnAsEditedAndStopCatchingClearsTheToggle() throws Exception {
		ProxyCatcher.catchMode = true;
		ProxyCatcher.catchToggle.setSelected(true);
		open("GET /a");
		// Row 5 of "GET /a" is the 'a'; a character written in column 3 must show in the text at
		// once.
		editor.model.setValueAt("b", 5, 3);
		assertEquals("GET /b", editor.textArea.getText());
		// Keep-catching sends the edited bytes and leaves catch mode on.
		new KeepCatchingSendListener(editor).actionPerformed(null);
		assertEquals("GET /b", new String(sent));
		assertTrue(ProxyCatcher.catchMode);
		open("GET /c");
		// Stop-catching also sends, then turns catch mode off, unselects the toggle and hides the
		// editor.
		new StopCatchingSendListener(editor).actionPerformed(null);
		assertEquals("GET /c", new String(sent));
		assertFalse(ProxyCatcher.catchMode);
		assertFalse(ProxyCatcher.catchToggle.isSelected());
		assertFalse(editor.isVisible());
	}

	@Test
	public void relaysHoldTheClientPacketUntilTheEditorSendsIt() throws Exception {
		ProxyCatcher pc = new ProxyCatcher();
		pc.headless = true;
		// The toggle's listener turns catch mode on, so the relay must hold the request in the
		// editor.
		new CatchToggleActionListener(pc).actionPerformed(null);
		assertTrue(ProxyCatcher.catchMode);
		ServerSocket server = new ServerSocket(0, 1, LOOPBACK);
		int port = server.getLocalPort();
		FutureTask<String> request = serveOnce(server, "HTTP/1.0 200 OK\r\n\r\ndone");
		Socket client = relay(pc);
		client.getOutputStream().write(("GET /a HTTP/1.0\r\nHost: 127.0.0.1:" + port + "\r\n\r\n").getBytes());
		assertTrue(waitFor(() -> ProxyCatcher.detailWindow != null && ProxyCatcher.detailWindow.isVisible()));
		editor = ProxyCatcher.detailWindow;
		// While the editor is open the server has not yet read a full request.
		assertFalse(request.isDone());
		// Column 1 holds decimal byte values; 98 is 'b', so row 5 turns "/a" into "/b" in what is
		// sent.
		editor.model.setValueAt("98", 5, 1);
		editor.sendPacket(true);
		assertTrue(request.get().startsWith("GET /b HTTP/1.0\r\n"));
		assertEquals("HTTP/1.0 200 OK\r\n\r\ndone", new String(client.getInputStream().readAllBytes()));
	}

	@Test
	public void byteAndHexEditsKeepTheLowEightBitsAndTheText() {
		// "300" keeps only its low eight bits: 300 - 256 = 44, hex 2c, which is ','.
		open("ABCD");
		editor.model.setValueAt("300", 0, 1);
		assertEquals("44", editor.model.getValueAt(0, 1));
		assertEquals("2c", editor.model.getValueAt(0, 2));
		// Column 2 takes hex: 42 hex is 66, which is 'B'.
		editor.model.setValueAt("42", 1, 2);
		assertEquals("66", editor.model.getValueAt(1, 1));
		editor.model.setValueAt("ff", 2, 2);
		assertEquals("-1", editor.model.getValueAt(2, 1));
		assertEquals("ff", editor.model.getValueAt(2, 2));
		editor.model.setValueAt("\u00e9", 3, 3);
		assertEquals("-23", editor.model.getValueAt(3, 1));
		assertEquals(",B\uffff\u00e9", editor.textArea.getText());
		assertFalse(editor.model.isCellEditable(0, 0));
	}

	@Test
	public void typingInsertsAndDeletesTableRowsAtTheCaret() {
		open("abcdef");
		// Caret at 2 with no selection; syncTableSelection passes it to the table, so the next
		// keys edit from row 2.
		editor.textArea.setCaretPosition(2);
		editor.syncTableSelection();
		type('Z');
		assertEquals("abZcdef", tableText());
		// Character 127 deletes forward; the text still reads "abcdef" with the caret at 2, so the
		// 'Z' row at index 2 is removed.
		type((char) 127);
		assertEquals("abcdef", tableText());
		// The selection covers rows 1 and 2 ("bc"), which are replaced by the one typed row.
		editor.textArea.select(1, 3);
		editor.syncTableSelection();
		type('Q');
		assertEquals("aQdef", tableText());
		editor.textArea.setText("xyz");
		editor.textArea.setCaretPosition(0);
		// The rows follow setText to "xyz"; a Ctrl-modified key such as Ctrl+V must then add no
		// row.
		editor.textArea.getKeyListeners()[0].keyTyped(new KeyEvent(editor.textArea, KeyEvent.KEY_TYPED, 0, KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_UNDEFINED, 'v'));
		assertEquals("xyz", tableText());
		// a backspace at the start deletes nothing from the text, so no row goes either
		editor.textArea.getKeyListeners()[0].keyPressed(new KeyEvent(editor.textArea, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_BACK_SPACE, '\b'));
		type('\b');
		assertEquals("xyz", tableText());
	}

	@Test
	public void selectionsFollowBetweenTableAndText() {
		open("0123456789");
		// Pressing on row 2 and releasing on row 6 selects the text from 2 to 6.
		mouse(MouseEvent.MOUSE_PRESSED, 2);
		mouse(MouseEvent.MOUSE_RELEASED, 6);
		assertEquals(2, editor.textArea.getSelectionStart());
		assertEquals(6, editor.textArea.getSelectionEnd());
		// The text's end index is exclusive while the table's indices are inclusive, so characters
		// 7 to 9 select rows 7 to 9.
		editor.textArea.select(7, 10);
		editor.syncTableSelection();
		assertEquals(7, editor.table.getSelectionModel().getMinSelectionIndex());
		assertEquals(9, editor.table.getSelectionModel().getMaxSelectionIndex());
	}

	@Test
	public void contentLengthIsRecomputedFromTheBody() {
		open("POST / HTTP/1.1\r\nContent-Length: 99\r\n\r\nabc");
		// The body "abc" is 3 bytes, so 99 becomes 3, and the rows are rebuilt from the new text.
		new ContentLengthListener(editor).actionPerformed(null);
		assertEquals("POST / HTTP/1.1\r\nContent-Length: 3\r\n\r\nabc", editor.textArea.getText());
		assertEquals(editor.textArea.getText(), tableText());
		open("POST / HTTP/1.1\r\nContent-Length: 99\r\n\r\n");
		new ContentLengthListener(editor).actionPerformed(null);
		assertEquals("POST / HTTP/1.1\r\nContent-Length: 0\r\n\r\n", editor.textArea.getText());
		// the body is counted in bytes, as it is sent; without a header end nothing is counted
		String smile = "\uD83D\uDE00";
		// smile is one character written as a surrogate pair; the expected value is its byte
		// length in the default charset, not its 2 chars.
		editor.textArea.setText("POST / HTTP/1.1\r\nContent-Length: 0\r\n\r\n" + smile);
		new ContentLengthListener(editor).actionPerformed(null);
		assertEquals("POST / HTTP/1.1\r\nContent-Length: " + smile.getBytes().length + "\r\n\r\n" + smile, editor.textArea.getText());
		// No blank line ends the header, so the value stays 99.
		editor.textArea.setText("POST / HTTP/1.1\r\nContent-Length: 99\r\n");
		new ContentLengthListener(editor).actionPerformed(null);
		assertEquals("POST / HTTP/1.1\r\nContent-Length: 99\r\n", editor.textArea.getText());
	}
}
