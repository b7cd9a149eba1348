/*
 * Shows one packet in two views: a table with one row per byte (index, signed value, hex,
 * character) and a text area holding the same bytes as a string. syncTableSelection copies a text
 * selection onto table rows, and the find methods select a match in the text and then call it. In
 * modify mode the text is editable, and two send buttons rebuild bytes from the table's Byte
 * column, not the text, and pass them to the PacketCallback. The window is hidden after that.
 * selectionStart and selectionEnd are static, so every open editor shares them.
 */
package belrifen;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

final class PacketEditorFrame extends JFrame implements ActionListener, WindowListener, ListSelectionListener, TableModelListener {
	private int width = 500;
	private Settings settings = ProxyCatcher.captureState;
	JTable table;
	PacketTableModel model;
	private JScrollPane tableScroll;
	private JPanel contentPanel;
	private JPanel mainPanel;
	JTextArea textArea;
	private JScrollPane textScroll;
	private ImageIcon busyIcon;
	private PacketCallback callback;
	private ImageIcon findIcon = new ImageIcon(this.getClass().getResource("find.png"));
	private ImageIcon recomputeIcon = new ImageIcon(this.getClass().getResource("tool2.png"));
	/**
	 * Static, so they are shared by all editor windows; syncTableSelection writes them last.
	 */
	static int selectionStart;
	static int selectionEnd;
	String selectedText = "";
	boolean modifyMode;
	private JTextField searchField;
	/**
	 * valueChanged uses these during a table drag: the row where the drag began, and whether a
	 * drag is under way.
	 */
	private int lastSelectedIndex = 0;
	private boolean adjusting = false;

	/**
	 * Text offsets are used directly as row indices, so each character is assumed to stand for one
	 * byte row.
	 */
	public final void syncTableSelection() {
		selectedText = textArea.getSelectedText();
		selectionStart = textArea.getSelectionStart();
		selectionEnd = textArea.getSelectionEnd();
		// An empty, reversed or out-of-range selection selects just row 0 instead.
		if (selectionStart < 0 || selectionEnd < 0 || selectionEnd <= selectionStart
				|| selectionEnd > table.getRowCount()) {
			table.setRowSelectionInterval(0, 0);
			return;
		}
		// The half-open text range maps to rows start to end - 1; a selection of 4..7 selects rows
		// 4 to 6 and scrolls to row 5.
		table.setRowSelectionInterval(selectionStart, selectionEnd - 1);
		Rectangle cell = table.getCellRect((selectionStart + selectionEnd) / 2, 1, true);
		table.scrollRectToVisible(cell);
	}

	/**
	 * Builds the table, then the text area and controls, and shows the window only after
	 * everything is added. modify turns on editing, the busy animation, always-on-top and the send
	 * buttons; the title and location choose where the window opens.
	 */
	PacketEditorFrame(byte[] bytes, String title, boolean modify, PacketCallback callback, int location, byte direction) {
		super();
		this.callback = callback;
		this.modifyMode = modify;
		if (modify) {
			busyIcon = new ImageIcon(this.getClass().getResource("ani-busy.gif"));
			this.setAlwaysOnTop(true);
		}
		model = new PacketTableModel(this);
		String[] columnNames = {"Index", "Byte", "Hex","Character" };
		model.setColumnIdentifiers(columnNames);
		table = new JTable(model);
		// Row values come from signed bytes, so 0xFF shows as -1 and hex "ff".
		for (int i = 0; i < bytes.length; i++) {
			String[] rowData = new String[4];
			rowData[0] = "" + i;
			rowData[1] = "" + bytes[i];
			rowData[2] = "" + Integer.toHexString(bytes[i] & 0xff);
			rowData[3] = "" + (char) bytes[i];
			model.addRow(rowData);
		}
		table.getTableHeader().setBackground(Color.lightGray);
		this.tableScroll = new JScrollPane(table);
		table.setRowSelectionAllowed(false);
		CenteredCellRenderer ccr = new CenteredCellRenderer(this);
		table.setDefaultRenderer(String.class, ccr);
		table.setDefaultRenderer(Integer.class, ccr);
		table.setDefaultRenderer(Character.class, ccr);
		table.getModel().addTableModelListener(model);
		table.getColumnModel().getColumn(0).setPreferredWidth(50);
		table.getColumnModel().getColumn(1).setPreferredWidth(50);
		table.getColumnModel().getColumn(2).setPreferredWidth(50);
		table.getColumnModel().getColumn(3).setPreferredWidth(50);
		table.setRowSelectionAllowed(true);
		TableMouseListener mse = new TableMouseListener(this, this);
		table.addMouseListener(mse);
		ListSelectionModel selectModel = this.table.getSelectionModel();
		// Single-interval mode keeps the table selection to one block of rows, matching one text
		// range.
		selectModel.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		// The bytes are decoded with the platform default charset; text offsets line up with rows
		// only when each byte decodes to one character.
		String inputString = new String(bytes);
		textArea = new JTextArea(inputString);
		if (!modify) {
			textArea.setEditable(false);
		}
		textArea.setSize(width, 200);
		// Tab key events stay in the text area instead of moving focus.
		textArea.setFocusTraversalKeysEnabled(false);
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new FlowLayout());
		searchField = new JTextField();
		searchField.setColumns(22);
		FindKeyListener fkl = new FindKeyListener(this);
		searchField.addKeyListener(fkl);
		controlPanel.add(searchField);
		JButton findButton = new JButton(findIcon);
		findButton.setToolTipText("Find and Find Next");
		findButton.setPreferredSize(new Dimension(21, 17));
		findButton.addActionListener(new FindNextListener(this));
		controlPanel.add(findButton);
		// Outside proEdition the search controls are still shown but disabled.
		if (!ProxyCatcher.proEdition) {
			searchField.setEnabled(false);
			findButton.setEnabled(false);
			searchField.setToolTipText("Search feature is available in BelriFen ProEdition");
			findButton.setToolTipText("Search feature is available in BelriFen ProEdition");
		}
		// A label of spaces acts as a spacer in the flow layout.
		controlPanel.add(new JLabel("                                                "));
		JButton contentLength = new JButton(recomputeIcon);
		// The recompute button is added only when editing, the option box is checked and the text
		// contains Content-Length.
		if (modify && ProxyCatcher.contentLengthBox.isSelected() && textArea.getText().indexOf("Content-Length") >= 0) {
			contentLength.setToolTipText("Recompute Content-Length header");
			contentLength.setPreferredSize(new Dimension(30, 22));
			contentLength.addActionListener(new ContentLengthListener(this));
			controlPanel.add(contentLength);
		}
		mainPanel.add("North", controlPanel);
		TextAreaListener ctaListener = new TextAreaListener(this);
		textArea.addFocusListener(ctaListener);
		textArea.addMouseListener(ctaListener);
		textArea.addKeyListener(ctaListener);
		textArea.setMaximumSize(new Dimension(width, 200));
		textScroll = new JScrollPane(textArea);
		textScroll.setSize(width, 200);
		textScroll.setMaximumSize(new Dimension(width, 200));
		mainPanel.setSize(width, 200);
		mainPanel.add("Center", textScroll);
		if (modify) {
			JPanel btnPanel = new JPanel();
			btnPanel.setLayout(new FlowLayout());
			JLabel messageLabel = new JLabel("<html>Modify this packet <br>and send it..</html>");
			messageLabel.setToolTipText("Be quick, tcp/ip communication may fall in time out..");
			btnPanel.add(messageLabel);
			JLabel busyLabel = new JLabel(busyIcon);
			busyLabel.setToolTipText("Be quick, tcp/ip communication may fall in time out..");
			btnPanel.add(busyLabel);
			JButton sendPacket2 = new JButton("<html>Send it !<br>(and keep catching)</html>");
			sendPacket2.addActionListener(new KeepCatchingSendListener(this));
			btnPanel.add(sendPacket2);
			JButton sendPacket = new JButton("<html>Send it !<br>(and stop catching)</html>");
			sendPacket.addActionListener(new StopCatchingSendListener(this));
			btnPanel.add(sendPacket);
			btnPanel.setBackground(Color.white);
			mainPanel.add("South", btnPanel);
		}
		this.contentPanel = new JPanel();
		setTitle(title);
		setSize(width, 800);
		JSplitPane pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		pane.add(tableScroll);
		pane.add(mainPanel);
		pane.setDividerSize(9);
		contentPanel.setLayout(new BorderLayout());
		contentPanel.add(pane);
		contentPanel.setBackground(Color.white);
		mainPanel.setBackground(Color.white);
		table.getParent().setBackground(Color.black);
		getContentPane().add(contentPanel);
		this.addWindowListener(this);
		// Titles containing "server" open to the right at x 500 or 300, and others at x 0 or 100.
		// An even location takes the first of each pair, so alternate windows are offset.
		if (title.indexOf("server") >= 0) {
			if (location % 2 == 0) {
				setLocation(500, 0);
			} else {
				setLocation(300, 0);
			}
		} else {
			if (location % 2 == 0) {
				setLocation(0, 0);
			} else {
				setLocation(100, 0);
			}
		}
		setVisible(true);
		requestFocus();
		// The 60% divider is set after the window is shown, because the proportional setter works
		// from the pane's current size.
		pane.setDividerLocation(.6);
	}

	/**
	 * Case-insensitive search from the top, since indexOf treats -1 as 0. A match is selected,
	 * mirrored into the table, and focus returns to the search field so typing can continue. With
	 * no match the selection shrinks to offset 0.
	 */
	public final void findFromStart() {
		int start = textArea.getText().toUpperCase().indexOf(searchField.getText().toUpperCase(), -1);
		if (start >= 0) {
			textArea.setSelectionStart(start);
			textArea.setSelectionEnd(start + searchField.getText().length());
			textArea.getCaret().setSelectionVisible(true);
			syncTableSelection();
			searchField.requestFocus();
		}
		else {
			textArea.setSelectionStart(0);
			textArea.setSelectionEnd(0);
		}
	}

	/**
	 * Searches from the end of the current selection, so a match at 10..13 makes the next search
	 * start at 13. When there are no more matches the selection resets to 0, and the next call
	 * starts again from the top.
	 */
	public final void findNext() {
		int end = textArea.getSelectionEnd();
		int start = textArea.getText().toUpperCase().indexOf(searchField.getText().toUpperCase(), end);
		if (start >= 0) {
			textArea.setSelectionStart(start);
			textArea.setSelectionEnd(start + searchField.getText().length());
			syncTableSelection();
			textArea.requestFocus();
		}
		else {
			textArea.setSelectionStart(0);
			textArea.setSelectionEnd(0);
		}
	}

	/**
	 * Builds the outgoing packet from the Byte column's signed decimal strings such as "-1". The
	 * parsing runs before the try, so a value outside -128..127 throws NumberFormatException and
	 * the window stays open.
	 */
	protected final void sendPacket(boolean stopCatching) {
		byte[] newPacket = new byte[table.getRowCount()];
		for (int j = 0; j < table.getRowCount(); j++) {
			newPacket[j] = Byte.parseByte("" + model.getValueAt(j, 1));
		}
		try {
			if (stopCatching){
				// The catching flag and its toggle are cleared before the callback, so the send
				// goes out with catching off.
				ProxyCatcher.catchMode = false;
				ProxyCatcher.catchToggle.setSelected(false);		
			}
			callback.receiveBytes(newPacket);
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// The window is hidden rather than disposed, even when the callback throws.
		setVisible(false);
	}
	
	public final void tableChanged(TableModelEvent e) {}
	public final void actionPerformed(ActionEvent e) {}
	public final void windowActivated(WindowEvent e) {}
	public final void windowClosed(WindowEvent e) {}
	public final void windowClosing(WindowEvent e) {}
	public final void windowDeactivated(WindowEvent e) {}
	public final void windowDeiconified(WindowEvent e) {}
	public final void windowIconified(WindowEvent e) {}
	public final void windowOpened(WindowEvent e) {}
	/**
	 * Follows a table drag: the first adjusting event records the row where it began. The final
	 * non-adjusting event selects the text from that row to the last changed index.
	 */
	public final void valueChanged(ListSelectionEvent e) {
		if (!adjusting && e.getValueIsAdjusting()) {
			lastSelectedIndex = e.getLastIndex();
			adjusting = true;
			return;
		}
		if (!e.getValueIsAdjusting()) {
			adjusting = false;
			textArea.setSelectionStart(lastSelectedIndex);
			textArea.setSelectionEnd(e.getLastIndex());
			return;
		}
	}
}
