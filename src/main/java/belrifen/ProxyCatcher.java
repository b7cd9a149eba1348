/*
 * Builds and drives the Swing window of a logging TCP and HTTP proxy. The window holds a sortable,
 * filterable table of relayed packets, a status area, and a settings tab whose Apply button starts
 * a ListenerThread on the chosen local port. Relayed packets enter through queuePacket into
 * PacketLogThread.queue, whose size the status line reports as Pending. State shared with that
 * thread and the relays sits in static fields such as catchMode, listenPort, serverPort and the
 * flags PacketLogThread.statusChanged and clearRequested. loadSettings reads a properties file and
 * may load a user CustomHook class; it must run before initUi for its values to appear in the
 * form, while startFromCommandLine and restartCapture start a listener from those values without
 * the form.
 */
package belrifen;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;

/**
 * Acts as its own listener for table mouse clicks, row selection and window events, so the
 * handlers below work directly on its fields and the static widgets.
 */
final class ProxyCatcher implements MouseListener,WindowListener,ListSelectionListener,TableModelListener {
	/**
	 * Set by updateUriOption to the inverse of the absolute URI checkbox; it starts false because
	 * that checkbox starts selected.
	 */
	public static boolean noRelativeUri = false;
 public static Settings captureState = new Settings();
 
 
 public static AtomicBoolean editorBusy=new AtomicBoolean(false);
 
 
	public boolean headless = false;
	static JFrame frame;
	static JTable table;
	/**
	 * Row data and column titles handed to TrafficTableModel in initUi; addColumns fills
	 * columnNames before the model is built, so the model sees every title.
	 */
	private Vector packetRows;
	private Vector columnNames;

	static DefaultTableModel tableModel;
	JScrollPane tableScroll;
	private JButton clearButton;
	private JButton detailsButton;
	private JPanel tablePanel;
	private JPanel bottomPanel;
	static JToggleButton catchToggle;
	private PacketLogThread captureThread;
	/**
	 * Starts off, matching the catch toggle, which starts unselected; it is changed here only
	 * through toggleCatchMode.
	 */
	public static boolean catchMode = false;
	public static boolean timingEnabled = true;
	private ImageIcon appIcon;
	private ImageIcon removeFilterIcon;
	private ListenerThread serverThread;
	
	JTabbedPane tabs;
	
	private  JCheckBox absoluteUriCheck;
	private JTextField maxPacketsField;
	private JCheckBox displayPacketsCheck;
	private JCheckBox customHookCheck;
	private JTextField userClassField;
	private JLabel serverHostLabel;
	private JLabel serverPortLabel;

	private JRadioButton tcpModeButton;
	private JLabel listenPortLabel;
	private JButton chooseClassButton;
	private JLabel userClassLabel;
	private JLabel maxPacketsLabel;
	
	public CustomHook hook;
	private static JTextField searchField;
	private static TableRowSorter rowSorter;
	/**
	 * Static and public; updateModeOptions enables it only while http mode is selected.
	 */
	public static JCheckBox forwardHeadersCheck;
	/**
	 * Created statically, unlike the other options, so it exists before initUi runs; it starts
	 * selected.
	 */
	static JCheckBox contentLengthBox = new JCheckBox("Offer to recompute the Content-Length header of caught packets.", true);

	public static JRadioButton scrollLockButton;
	private static JTextArea statusArea;
	
	public boolean customHookEnabled;
	
	private static String[] columnTitles;
	
	 /**
	  * When true, the table gets a tenth Duration column, a row sorter, the search box and per
	  * column filters; when false, rowSorter is never created and stays null.
	  */
	 public static boolean proEdition = true;
 
	
	
	private static int threadIdCounter=0;
	private static int sequenceCounter=-1;
	
	private JFileChooser fileChooser;
	/**
	 * True by default; loadSettings sets it from Mode and updateModeOptions from the radio
	 * buttons, and the headless start paths branch on it.
	 */
	public boolean httpMode;
	
	private JTextField listenPortField;
	private static JTextField serverHostField;
	private JTextField serverPortField;
	public static JRadioButton httpModeButton;
	
	
	/**
	 * Static so other classes can read the active ports; both start paths set serverPort to 0 in
	 * http mode, where no single server is targeted.
	 */
	protected static int listenPort;
	protected static int serverPort;

	/**
	 * Target host used only by restartCapture; the form path reads serverHostField and the command
	 * line path reads the ServerHost property instead.
	 */
	protected   String serverHost;
	private  int remotePort;
	private  int localPort;
	/**
	 * Counter shown in the http mode status line.
	 */
	public  AtomicInteger threadsAlive;
	 /**
	  * Cached after the first successful lookup in updateStatus; a failed lookup leaves it null,
	  * so the next call tries again.
	  */
	 private static String localHostName=null;
	
	/**
	 * Prefix of the status text: either empty or one line ending in a newline that describes the
	 * active filter.
	 */
	private static String filterStatus="";
	
	static PacketEditorFrame detailWindow;
	/**
	 * Id from column 0 of the packet the detail window shows, or -1 after showDetail opens a
	 * window that is not tied to a table row.
	 */
	private static int lastDetailPacket;

	private KeyListener filterKeyListener;
	private static JPopupMenu filterMenu;
	
	/**
	 * View column captured on the last right click, read later by applyFilter to pick the kind of
	 * filter.
	 */
	private static int filterColumn=0;
	private static JTextField filterField=null;

	
	/**
	 * Null until loadSettings runs; initUi reads it only inside try blocks, so a null object falls
	 * back to the defaults.
	 */
	private Properties settings;
	
	
	/**
	 * Sets defaults only; the window itself is built later by initUi. Each getResource call looks
	 * the image up next to this class on the classpath.
	 */
	ProxyCatcher(){
		ImageIcon catchOn = new ImageIcon(this.getClass().getResource("catchon.png"));
		ImageIcon catchOff = new ImageIcon(this.getClass().getResource("catchoff.png"));
		this.appIcon= new ImageIcon(this.getClass().getResource("icon.png"));
		this.removeFilterIcon = new ImageIcon(this.getClass().getResource("removefilter.png"));
		fileChooser = new JFileChooser();
		httpMode=true;
		 serverHost = "";
		 remotePort=45;
		 localPort=8200;
		 threadsAlive=new AtomicInteger(0);
		
		  // One listener is shared by every filter popup, because each right click builds a fresh
		  // text field and attaches this same instance to it.
		  filterKeyListener = new FilterKeyListener(this);
		
	} 
	
	
	
	/**
	 * Synchronized because several connection threads draw ids at once. The first call returns
	 * 1, and the counter is never reset in this class.
	 */
	public synchronized static int nextThreadId(){
		threadIdCounter++;	
	return threadIdCounter; 
	}
	
	/**
	 * Increments before returning, so with the counter at -1 the first call yields 0. After
	 * startCapture resets the counter to 0, the first value after a start is 1.
	 */
	public synchronized static int nextSequence() {
		sequenceCounter++;
		return sequenceCounter;
	}
	
	/**
	 * Builds the traffic tab, then the settings tab, shows the frame, and only then creates the
	 * PacketLogThread, so the table and status area exist before that thread gets this object.
	 * Every settings read falls back to a default when settings is null or a value fails to parse,
	 * so loadSettings must run first for saved Mode, ports and hook to show.
	 */
	public final void initUi(){
		
		Calendar limitDate = Calendar.getInstance();
		limitDate.set(2009, 12, 1);
	
		Calendar now = Calendar.getInstance();

		// Compares the current time with a fixed cutoff; once it is past, the message is printed
		// and shown, and the process exits before any component is built.
		if (now.after(limitDate)) {
			System.out.println("This version of BelriFen has expired. Please download last version from www.proxy-tool.example");
			JOptionPane.showMessageDialog(null,"This version of BelriFen has expired. Please download last version from www.proxy-tool.example","Information",JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}
	    
		    
		tabs = new JTabbedPane();
        tabs.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        
        
        
		packetRows = new Vector();
		columnNames=new Vector();
	
		
		// The tenth title exists only in this branch, so each later use of column 9 sits behind
		// the same proEdition test.
		if (proEdition == true) {
			columnTitles = new String[10];
			columnTitles[0]="Index";
			columnTitles[1]="Date";
			columnTitles[2]="Size(O)";
			columnTitles[3]="Sent";
			columnTitles[4]="Received";
			columnTitles[5]="Content";
			columnTitles[6]="Client";
			columnTitles[7]="Host";
			columnTitles[8]="Thread";
			columnTitles[9]="Duration(Ms)";
			
			
		} else {
			columnTitles = new String[9];
			columnTitles[0]="Index";
			columnTitles[1]="Date";
			columnTitles[2]="Size(O)";
			columnTitles[3]="Sent";
			columnTitles[4]="Received";
			columnTitles[5]="Content";
			columnTitles[6]="Client";
			columnTitles[7]="Host";
			columnTitles[8]="Thread";
					
		}
		addColumns(columnTitles);
		
		
		
		
		// The model is built only after addColumns has filled columnNames.
		ProxyCatcher.tableModel  = new TrafficTableModel(this, packetRows, columnNames);
		table = new JTable(ProxyCatcher.tableModel);


		if (proEdition == true) {
			rowSorter = new TableRowSorter<DefaultTableModel>(tableModel);
			// With sorts on updates, the table re-sorts as rows are added, so new packets take
			// their place in the current order.
			rowSorter.setSortsOnUpdates(true);// make sort update immediately
			table.setRowSorter(rowSorter);
			
			//toggle ascending order by default
			try {
				// One toggle on column 0 gives ascending order by Index; an exception here is
				// ignored and leaves the table unsorted.
				rowSorter.toggleSortOrder(0);
			} catch (Exception e) {
			}
			
		}
		
		
		// Single selection makes showSelectedPacket and the detail button always resolve to one
		// row.
		ListSelectionModel rowSelectModel = table.getSelectionModel();
		rowSelectModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		rowSelectModel.addListSelectionListener(this);
		table.addMouseListener(this);
		tableScroll = new JScrollPane(table);
		table.setRowSelectionAllowed(true);
		

		// One renderer instance serves both String and Integer columns.
		TrafficCellRenderer renderer= new TrafficCellRenderer(this);
		table.setDefaultRenderer(String.class, renderer);
		table.setDefaultRenderer(Integer.class, renderer);
		if (proEdition == true) {
			table.setToolTipText("<html>Double click on a row to view packet details. <br>Click on headers to sort table.<br> Right click on a column to filter it.</html>");
		} else {
			table.setToolTipText("<html>Double click on a row to view packet details</html>");
		}
		table.getTableHeader().setBackground(Color.lightGray);
		table.getTableHeader().setResizingAllowed(true);
		//set general layout for table and then do some fine tunings

		table.getColumnModel().getColumn(0).setMaxWidth(80);
		// Widths are set by index in the order of columnTitles, so reordering the titles needs
		// matching changes to these calls.
		table.getColumnModel().getColumn(0).setPreferredWidth(35);

		table.getColumnModel().getColumn(1).setMaxWidth(150);
		table.getColumnModel().getColumn(1).setPreferredWidth(120);

		table.getColumnModel().getColumn(2).setMaxWidth(50);
		table.getColumnModel().getColumn(2).setPreferredWidth(50);

		table.getColumnModel().getColumn(3).setMaxWidth(80);
		table.getColumnModel().getColumn(3).setPreferredWidth(45);

		table.getColumnModel().getColumn(4).setMaxWidth(80);
		table.getColumnModel().getColumn(4).setPreferredWidth(45);

		table.getColumnModel().getColumn(5).setMaxWidth(900);
		table.getColumnModel().getColumn(5).setPreferredWidth(310);

		table.getColumnModel().getColumn(6).setMaxWidth(150);
		table.getColumnModel().getColumn(6).setPreferredWidth(90);

		table.getColumnModel().getColumn(7).setMaxWidth(150);
		table.getColumnModel().getColumn(7).setPreferredWidth(90);

		table.getColumnModel().getColumn(8).setMaxWidth(70);
		table.getColumnModel().getColumn(8).setPreferredWidth(60);

		if (proEdition == true) {
			table.getColumnModel().getColumn(9).setMaxWidth(90);
			table.getColumnModel().getColumn(9).setPreferredWidth(80);
		}
	


		bottomPanel = new FindIconPanel();

		catchToggle = new JToggleButton();
		catchToggle.setIcon(new ImageIcon(this.getClass().getResource("catchoff.png")));

		catchToggle.setRolloverIcon(new ImageIcon(this.getClass().getResource("catchrollover.png")));
		catchToggle.setSelectedIcon(new ImageIcon(this.getClass().getResource("catchon.png")));

		detailsButton = new JButton("Packet Detailed View");
		detailsButton.setToolTipText("Display detailed view of selected packed. You can also double click on packet.");
		detailsButton.addActionListener(new PacketDetailActionListener(this));
		catchToggle
				.setToolTipText("<html>When catch mode is actived, every tcp packet is caught and is not submited <br> to the recipient until the 'Send Packet' button is clicked <br>(and after any possible modification). </html>");
		catchToggle.setPreferredSize(new Dimension(78, 82));
		catchToggle.addActionListener(new CatchToggleActionListener(this));
		
		
		clearButton = new JButton("Clear all");
		clearButton.addActionListener(new ClearAllActionListener(this));

		scrollLockButton = new JRadioButton("Scroll Lock");
		scrollLockButton.setBackground(Color.white);
		scrollLockButton.setToolTipText("<html>Stop temporarily adding packets to table.<br> Packets are still enqueued in memory</html>");
		statusArea= new JTextArea("BelriFen is not active");
		statusArea.setEditable(false);
		bottomPanel.add(statusArea);
		
		bottomPanel.add(catchToggle);
		bottomPanel.add(this.detailsButton);
		bottomPanel.add(clearButton);
		bottomPanel.add(scrollLockButton);
		
		searchField = new JTextField();
		searchField.setOpaque(false);

		searchField.setColumns(14);
		searchField.setFont(new Font("Arial", Font.PLAIN, 16));
		searchField.setToolTipText("Search in all table (RegEx)");
		KeyListener searchKey = new SearchKeyListener(this);
		searchField.addKeyListener(searchKey);
		
		bottomPanel.add(searchField);
		
		JButton removeFilterButton = new JButton(this.removeFilterIcon);
		removeFilterButton.setToolTipText("<html>Remove filter<br>(Right click on column to apply filter)</html>");
		removeFilterButton.setPreferredSize(new Dimension(22,21));
		removeFilterButton.addActionListener(new ClearSearchActionListener(this));//remove current filter
		
		bottomPanel.add(removeFilterButton);
		
		if (proEdition != true) {
			searchField.setEnabled(false);
			searchField.setToolTipText("Search Engine is only available in ProEdition");
			table.getTableHeader().setToolTipText("Column sorting is available in BelriFen ProEdition");
		}

		tablePanel = new JPanel();

		ProxyCatcher.frame =  new JFrame("BelriFen (1.2.0)");
		
		frame.setSize(1020, 600);
		tablePanel.setLayout(new BorderLayout());
		tablePanel.add("Center", tableScroll);
		tablePanel.add("South", bottomPanel);
		tablePanel.setBackground(Color.white);
		bottomPanel.setBackground(Color.white);
		table.getParent().setBackground(Color.black);

		frame.addWindowListener(this);
		frame.setIconImage(appIcon.getImage());
		
		
		tabs.addTab("Tcp Traffic", tablePanel);
        
        JPanel settingsPanel = new JPanel();
		tabs.addTab("Settings", settingsPanel);
		
        // The window opens on the Settings tab; startCapture switches to the traffic tab once
        // listening begins.
        tabs.setSelectedIndex(1);
    	
    	//  add main setup panel
    	settingsPanel.setLayout(new GridBagLayout());

		JPanel mainSetupPanel=new JPanel();
		mainSetupPanel.setLayout(new GridBagLayout());
		mainSetupPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Main Setup"), BorderFactory.createEmptyBorder(5, 5,5, 5)));
		
		
		
		ButtonGroup modeGroup= new ButtonGroup();
		
		httpModeButton= new JRadioButton("Http Proxy (will extract host name from http headers)                                     ");
	
		httpModeButton.setToolTipText("<html>Use this mode if you are sniffing an http conversation between client browsers and web (several host servers). <br>In this mode, BelriFen parses http headers.<br>If clients are already accessing the internet already through a proxy, choose Tcp Proxy mode<br> and chain proxies.</html>");
		httpModeButton.addActionListener(new HttpModeActionListener(this));
		
		tcpModeButton= new JRadioButton("Tcp Proxy (target a specific host)");
		
		 tcpModeButton.setToolTipText("<html>Use this mode if you are sniffing a conversation between client(s) <br>and always same server host. <br>Protocol can be any tcp based protocol.<br> In this mode, BelriFen does not parse packets but just forwards them to the specified host.<br> You can still interfere in communication at anytime.</html>");
		 
		tcpModeButton.addActionListener(new TcpModeActionListener(this));
		
		// Mode 1 selects http and any other number selects tcp; a missing or unparseable value, or
		// a null settings object, falls back to http.
		try {
			int mode = Integer.parseInt("" + this.settings.get("Mode"));
			if (mode == 1) {
				this.httpModeButton.setSelected(true);
			} else {
				this.tcpModeButton.setSelected(true);
			}
		} catch (Exception e) {
			this.httpModeButton.setSelected(true);
		}

		modeGroup.add(httpModeButton);
		modeGroup.add(tcpModeButton);

		GridBagConstraints httpModeButtonConstraints = new GridBagConstraints();
		httpModeButtonConstraints.gridx = 0;
		httpModeButtonConstraints.gridy=0;
		httpModeButtonConstraints.gridwidth=3;
		mainSetupPanel.add(this.httpModeButton,httpModeButtonConstraints);

		GridBagConstraints tcpModeButtonConstraints = new GridBagConstraints();
		tcpModeButtonConstraints.gridx = 3;
		tcpModeButtonConstraints.gridy=0;
		tcpModeButtonConstraints.gridwidth=3;
		mainSetupPanel.add(this.tcpModeButton, tcpModeButtonConstraints);

		listenPortLabel= new JLabel("Listen on port ");
		GridBagConstraints listenPortLabelConstraints = new GridBagConstraints();
		listenPortLabelConstraints.gridx = 0;
		listenPortLabelConstraints.gridy=1;
		mainSetupPanel.add(this.listenPortLabel,listenPortLabelConstraints);
		
		listenPortField= new JTextField();
		
		listenPortField.setColumns(6);
		
		try {
			// The value goes through parseInt, so only a numeric ListenOnPort reaches the field;
			// anything else shows 8200.
			listenPortField.setText("" + Integer.parseInt("" + this.settings.get("ListenOnPort")));
		} catch (Exception e) {
			listenPortField.setText("8200");
		}
		
		listenPortField.setSize(600, 600);
		GridBagConstraints listenPortFieldConstraints = new GridBagConstraints();
		listenPortFieldConstraints.gridx = 1;
		listenPortFieldConstraints.gridy=1;
		mainSetupPanel.add(this.listenPortField,listenPortFieldConstraints);
		
		serverHostLabel= new JLabel("Server Host ");
		serverHostLabel.setEnabled(false);
		GridBagConstraints serverHostLabelConstraints = new GridBagConstraints();
		serverHostLabelConstraints.gridx = 2;
		serverHostLabelConstraints.gridy=1;
		mainSetupPanel.add(this.serverHostLabel,serverHostLabelConstraints);
		serverHostField= new JTextField();
		serverHostField.setColumns(25);
		
		try {
			// A null settings object makes this throw and falls back to localhost.
			serverHostField.setText("" + this.settings.get("ServerHost"));
		} catch (Exception e) {
			serverHostField.setText("localhost");
		}
		
		serverHostField.setSize(800, 200);
		serverHostField.setEnabled(false);
		GridBagConstraints serverHostFieldConstraints = new GridBagConstraints();
		serverHostFieldConstraints.gridx = 3;
		serverHostFieldConstraints.gridy=1;
		mainSetupPanel.add(this.serverHostField,serverHostFieldConstraints);
		
		serverPortLabel= new JLabel("Server Port ");
		serverPortLabel.setEnabled(false);
		GridBagConstraints serverPortLabelConstraints = new GridBagConstraints();
		serverPortLabelConstraints.gridx = 4;
		serverPortLabelConstraints.gridy=1;
		mainSetupPanel.add(this.serverPortLabel,serverPortLabelConstraints);
		
		
		serverPortField= new JTextField();
		serverPortField.setEnabled(false);serverPortField.setColumns(6);
		
		try {
			// Falls back to 1521 when ServerPort is absent or not a number.
			serverPortField.setText(""+ Integer.parseInt(""+this.settings.get("ServerPort")));
		} catch (Exception e) {
			serverPortField.setText("1521");
		}
		GridBagConstraints serverPortFieldConstraints = new GridBagConstraints();
		serverPortFieldConstraints.gridx = 5;
		serverPortFieldConstraints.gridy=1;
		mainSetupPanel.add(this.serverPortField,serverPortFieldConstraints);

		
		GridBagConstraints mainSetupPanelConstraints = new GridBagConstraints();
		mainSetupPanelConstraints.gridx = 0;
		mainSetupPanelConstraints.gridy=0;
		settingsPanel.add(mainSetupPanel,mainSetupPanelConstraints);
		
		//space between buttons and hook
		GridBagConstraints constraints_spaceOne = new GridBagConstraints();
		constraints_spaceOne.gridx = 0;
		constraints_spaceOne.gridy = 1;
		settingsPanel.add(new JLabel("  "), constraints_spaceOne);

		GridBagConstraints constraints_spaceTwo = new GridBagConstraints();
		constraints_spaceTwo.gridx = 0;
		constraints_spaceTwo.gridy = 2;
		settingsPanel.add(new JLabel("  "), constraints_spaceTwo);
		//custom hook
		
		
		JPanel hookPanel = new JPanel();
		hookPanel.setLayout(new GridBagLayout());
		
		hookPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Custom Hook"),
                BorderFactory.createEmptyBorder(5, 5,5, 5)));
		
		customHookCheck = new JCheckBox("Apply an automatic transformation to packets                                    ");
		
		customHookCheck.setToolTipText("<html>You can use this feature to provide your own java class<br> in order to perform any operation on packets (modifying or just logging them).<br> Refer to online documentation for sample code.</html>");
		
		GridBagConstraints customHookConstraints = new GridBagConstraints();
		customHookConstraints.gridx = 0;
		customHookConstraints.gridy= 0;
		hookPanel.add(customHookCheck,customHookConstraints);
		
		customHookCheck.addActionListener(new CustomHookOptionsActionListener(this)
		
				);
		
		userClassLabel= new JLabel("                           Loaded user class ");
		
		
		GridBagConstraints userClassLabelConstraints = new GridBagConstraints();
	
		userClassLabelConstraints.gridx = 1;
		userClassLabelConstraints.gridy= 0;
		hookPanel.add(userClassLabel,userClassLabelConstraints);
		
		userClassField= new JTextField("        ");
		userClassField.setColumns(14);
		userClassField.setEditable(false);
		
		GridBagConstraints userClassFieldConstraints = new GridBagConstraints();
		
		userClassFieldConstraints.gridx = 2;
		userClassFieldConstraints.gridy= 0;
		hookPanel.add(userClassField,userClassFieldConstraints);
		
		
		// A hook loaded by loadSettings before initUi shows up here as a ticked checkbox with the
		// UserClass value.
		if(this.hook!=null){
			this.customHookCheck.setSelected(true);
			this.userClassField.setText(this.settings.getProperty("UserClass"));
		}
		
		
		JLabel spaceLabel = new JLabel("  ");
		
		GridBagConstraints spaceConstraints = new GridBagConstraints();
		
		spaceConstraints.gridx = 3;
		spaceConstraints.gridy= 0;
		hookPanel.add(spaceLabel,spaceConstraints);
		
		
		chooseClassButton= new JButton("Choose class");
		// Enabled only when updateCustomHookOptions sees the hook checkbox ticked.
		chooseClassButton.setEnabled(false);
		
		GridBagConstraints chooseClassButtonConstraints = new GridBagConstraints();
		chooseClassButtonConstraints.gridx = 4;
		chooseClassButtonConstraints.gridy= 0;
		hookPanel.add(chooseClassButton,chooseClassButtonConstraints);
		
		chooseClassButton.addActionListener(new ChooseCustomHookActionListener(this));
		
		
		GridBagConstraints hookPanelConstraints = new GridBagConstraints();
		hookPanelConstraints.gridx = 0;
		hookPanelConstraints.gridy= 3;
		settingsPanel.add(hookPanel,hookPanelConstraints);
		
		
		//space between hook and options
		GridBagConstraints constraints_spaceThree = new GridBagConstraints();
		constraints_spaceThree.gridx = 0;
		constraints_spaceThree.gridy = 4;
		settingsPanel.add(new JLabel("  "), constraints_spaceThree);

		GridBagConstraints constraints_spaceFour = new GridBagConstraints();
		constraints_spaceFour.gridx = 0;
		constraints_spaceFour.gridy = 5;
		settingsPanel.add(new JLabel("  "), constraints_spaceFour);
		
JPanel optionsPanel = new JPanel();
		
		
		optionsPanel.setLayout(new GridBagLayout());  
		
		optionsPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Other Options"),
                BorderFactory.createEmptyBorder(5, 5,5, 5)));
		
		displayPacketsCheck = new JCheckBox("<html>Display Tcp Packets             &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</html> ");
		displayPacketsCheck.setToolTipText("<html>Even if packets are displayed in an asynchronous way,<br> BelriFen will run faster if you don't display packets.</html>");
		displayPacketsCheck.addActionListener(new DisplayOptionsActionListener(this)
				);
		// Selected by default, so queuePacket feeds the display queue until the user clears it.
		displayPacketsCheck.setSelected(true);
		
		GridBagConstraints displayPacketsCheckConstraints = new GridBagConstraints();
		displayPacketsCheckConstraints.gridx = 0;
		displayPacketsCheckConstraints.gridy= 0;
		displayPacketsCheckConstraints.gridwidth=2;
		
		
			optionsPanel.add(displayPacketsCheck,displayPacketsCheckConstraints);
			
			maxPacketsLabel= new JLabel("      Max number of packets to keep in history table (optimize memory footprint) ");
			
			maxPacketsLabel.setToolTipText("<html>The more packets belrifen keeps in its history table<br> the more its memory footprint increases</html>");
			
			GridBagConstraints maxPacketsLabelConstraints = new GridBagConstraints();
			maxPacketsLabelConstraints.gridx = 2;
			maxPacketsLabelConstraints.gridy= 0;
			maxPacketsLabelConstraints.gridwidth=1;
			optionsPanel.add(maxPacketsLabel,maxPacketsLabelConstraints);
			
			
			maxPacketsField= new JTextField();
			
			maxPacketsField.setColumns(6);
			
			// Read by startCapture into PacketLogThread.maxRows; a non-numeric value stops the
			// start with an error dialog.
			maxPacketsField.setText("500");maxPacketsField.setSize(600, 600);
			GridBagConstraints maxPacketsFieldConstraints = new GridBagConstraints();
			maxPacketsFieldConstraints.gridx = 3;
			maxPacketsFieldConstraints.gridy= 0;
			maxPacketsFieldConstraints.gridwidth=1;
			optionsPanel.add(maxPacketsField,maxPacketsFieldConstraints);
			
			//absolute uri 
			absoluteUriCheck = new JCheckBox("Transform absolute URI into relative URI (http mode only).");
			absoluteUriCheck.setEnabled(true);
			//httpMode is default!
			absoluteUriCheck.setSelected(true);
			
			absoluteUriCheck.setToolTipText("<html>Proxy are supposed to send abosulte uri ( GET http://www.google.com/index.html) <br> However some servers expect only relative URI (GET /index.html)</html>");
			absoluteUriCheck.addActionListener(new UriOptionActionListener(this)
					);
			
			GridBagConstraints absoluteUriCheckConstraints = new GridBagConstraints();
			absoluteUriCheckConstraints.gridx = 0;
			absoluteUriCheckConstraints.gridy= 1;
			absoluteUriCheckConstraints.gridwidth=2;
			
			optionsPanel.add(absoluteUriCheck,absoluteUriCheckConstraints);
			
			
			forwardHeadersCheck = new JCheckBox("Forward Connection Headers (http mode only).");
			forwardHeadersCheck.setEnabled(true);
			forwardHeadersCheck.setSelected(true);
			forwardHeadersCheck.setToolTipText("<html>Proxies are not supposed to forward Connection related headers (see rfc2616-sec14) </html>");
			
			GridBagConstraints forwardHeadersCheckConstraints = new GridBagConstraints();
			forwardHeadersCheckConstraints.gridx = 2;
			forwardHeadersCheckConstraints.gridy= 1;
			forwardHeadersCheckConstraints.gridwidth=2;
			optionsPanel.add(ProxyCatcher.forwardHeadersCheck,forwardHeadersCheckConstraints);
			
			GridBagConstraints contentLengthBoxConstraints = new GridBagConstraints();
			contentLengthBoxConstraints.gridx = 0;
			contentLengthBoxConstraints.gridy= 2;
			contentLengthBoxConstraints.gridwidth=2;
			optionsPanel.add(ProxyCatcher.contentLengthBox,contentLengthBoxConstraints);
			
			
			GridBagConstraints optionsPanelConstraints = new GridBagConstraints();
			optionsPanelConstraints.gridx = 0;
			optionsPanelConstraints.gridy= 6;
			settingsPanel.add(optionsPanel,optionsPanelConstraints);
			
			
			//space between options and apply button
			GridBagConstraints constraints_spaceFive = new GridBagConstraints();
			constraints_spaceFive.gridx = 0;
			constraints_spaceFive.gridy = 7;
			settingsPanel.add(new JLabel("  "), constraints_spaceFive);

			GridBagConstraints constraints_SpaceSix = new GridBagConstraints();
			constraints_SpaceSix.gridx = 0;
			constraints_SpaceSix.gridy = 8;
			settingsPanel.add(new JLabel("  "), constraints_SpaceSix);
			
			
			//  apply setup
			JButton apply = new JButton("Apply Settings and Start");
			GridBagConstraints applyConstraints = new GridBagConstraints();
			applyConstraints.gridx = 0;
			applyConstraints.gridy = 9;
			applyConstraints.gridwidth = 3;
			apply.addActionListener(new StartCaptureActionListener(this)//run operations
			);
			
			settingsPanel.add(apply, applyConstraints);
			
			
			frame.getContentPane().add(tabs);
			frame.setVisible(true);
			//waiting for requests to display
			captureThread = new PacketLogThread(this);
			// Priority 4 is one below Thread.NORM_PRIORITY, the priority startCapture gives the
			// listener, so the logging thread is scheduled below it.
			captureThread.setPriority(4);
			captureThread.start();
			
		
		
	}
	
	
	
	
	/**
	 * Clears both the search box and the status prefix before dropping the filter, and raises
	 * statusChanged so the status line stops mentioning the old filter.
	 */
	protected static void clearSearch(){
		 ProxyCatcher.searchField.setText("");
		 ProxyCatcher.filterStatus="";
		 PacketLogThread.statusChanged=true;
			ProxyCatcher.rowSorter .setRowFilter(null);
	}

	/**
	 * Splits the text on single spaces and requires every word to match, as a regex, some cell of
	 * the row. For example GET 404 keeps only rows where one cell contains GET and one contains
	 * 404. An empty text removes the filter; an invalid regex throws inside the try, and the
	 * previous filter stays in place.
	 */
	protected static void applySearch(){
		String search = searchField.getText();
		if(search.length()==0){
		
			ProxyCatcher.rowSorter .setRowFilter(null);
		}else{
			try{
			
				//always AND
				String words[]  = search.split(" ");
				ArrayList filters = new ArrayList(words.length);
				for (int kk = 0; kk < words.length; kk++) {
				
					RowFilter regex = RowFilter.regexFilter(words[kk]);
					filters.add(regex);
					
				}
//Create chained filters
				RowFilter andFilter = RowFilter.andFilter(filters);
				
				// with the created filter
				ProxyCatcher.rowSorter .setRowFilter(andFilter);
			}catch (Exception er) {
			}
		}}
	
	
	
	/**
	 * The row limit only matters while packets are displayed, so its field and label follow the
	 * checkbox.
	 */
	protected final void updateDisplayOptions(){
		
		if(this.displayPacketsCheck.isSelected()){
			this.maxPacketsField.setEnabled(true);
			this.maxPacketsLabel.setEnabled(true);
		}else{
			this.maxPacketsField.setEnabled(false);
			this.maxPacketsLabel.setEnabled(false);
			
		}}
	/**
	 * customHookEnabled mirrors the checkbox; stopCapture tests that flag, and windowClosing tests
	 * the checkbox itself, before calling shutDown.
	 */
	protected final void updateCustomHookOptions(){
		
		if(this.customHookCheck.isSelected()){
			this.customHookEnabled=true;
			this.chooseClassButton.setEnabled(true);
			this.userClassLabel.setEnabled(true);
			this.userClassField.setEnabled(true);
		}else{
			this.customHookEnabled=false;
			this.chooseClassButton.setEnabled(false);
			this.userClassLabel.setEnabled(false);
			this.userClassField.setEnabled(false);
			
		}}
	
	/**
	 * Loads the chosen file with a new URLClassLoader rooted at its directory, so the class must
	 * be in the default package. The class name drops the last six characters, the length of
	 * .class: /hooks/MyHook.class loads class MyHook from /hooks. setUp runs before the hook is
	 * stored, so a class that fails to load, cast or set up leaves the previous hook in place, and
	 * a cancelled chooser changes nothing.
	 */
	protected final void chooseCustomHook(){
		
		JOptionPane.showMessageDialog(null,"Please provide now your own java class that implements the java BelriFen.CustomHook Interface \n(the interface class is provided within the BelriFen.jar).\nYour class must not belong to any package in order to be loaded by BelriFen at runtime.\nEach time a packet will go through BelriFen, your own hook will be called (BelriFen.CustomHook.modifyPacket method).","Information",JOptionPane.INFORMATION_MESSAGE);
		int returnVal = this.fileChooser.showOpenDialog(null);
		if(returnVal==JFileChooser.APPROVE_OPTION){
			
		File file = this.fileChooser.getSelectedFile();
		try {
			URL url = new File(file.getParent()).toURL();
			 URL[] urls = new URL[] {url};
			 URLClassLoader cl = new URLClassLoader(urls);
			   // Load the hooks and instantiate them
			CustomHook chosenHook = (CustomHook) cl.loadClass(file.getName().substring(0,file.getName().length()-6)).newInstance();
			System.out.println("call setup");
			chosenHook.setUp();
			this.hook = chosenHook;
			this.userClassField.setText(file.getName());
		}catch (java.lang.ClassNotFoundException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null,"That is not a java class file (.class)","Error",JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null,"That class does not implement the belrifen.CustomHook Interface.","Error",JOptionPane.ERROR_MESSAGE);
			return;
		}
				}
		}
	
	/**
	 * noRelativeUri is true exactly when the checkbox is cleared.
	 */
	protected final void updateUriOption() {
		if (this.absoluteUriCheck.isSelected()) {
			noRelativeUri=false;
		}else{
			noRelativeUri=true;
			}
		
		
	}
	/**
	 * Http mode has no fixed server, so the host and port fields are disabled and the http only
	 * options enabled; tcp mode does the reverse. The httpMode flag set here is later read by
	 * restartCapture and startFromCommandLine.
	 */
	protected final void updateModeOptions(){
		if(httpModeButton.isSelected()){
			this.httpMode=true;
			this.serverPortLabel.setEnabled(false);
			this.serverPortField.setEnabled(false);
			this.serverHostLabel.setEnabled(false);
			this.serverHostField.setEnabled(false);
			
			//absolute enabled
			this.absoluteUriCheck.setEnabled(true);
//forward enabled
			this.forwardHeadersCheck.setEnabled(true);
		}else{
			this.httpMode=false;
			this.serverPortLabel.setEnabled(true);
			this.serverPortField.setEnabled(true);
			
			this.serverHostLabel.setEnabled(true);
			this.serverHostField.setEnabled(true);
			
			
			//absolute disabled
			this.absoluteUriCheck.setEnabled(false);
//forward disabled
			this.forwardHeadersCheck.setEnabled(false);
				}
	}
	
	/**
	 * Stops any running listener, resets the table and its row limit, validates the form, binds
	 * the listen port and starts a new ListenerThread. Each validation failure shows a dialog and
	 * returns before the new listener starts; by then the old listener has already been stopped.
	 */
	protected final void startCapture(){
		
		//kill previous if any then reset then start new with the new serverHost and serverPort parameters
		try {
		
			if(this.serverThread!=null)
				{
				if(this.serverThread.serverSocket!=null)
					{
					
					// Closing the old server socket frees the listen port, so the ServerSocket
					// created below can bind the same port again.
					this.serverThread.serverSocket.setSoTimeout(1);
					
						this.serverThread.serverSocket.close();
						
						
						Thread.sleep(500);
					
					}
					this.serverThread.running=false;
				
				
				Thread.sleep(200);
				
				}
			
			// Asks the logging side to empty the table and sets the new row limit; a non-numeric
			// limit is reported by the catch below.
			PacketLogThread.clearRequested=(true);
			PacketLogThread.maxRows=(Integer.parseInt(maxPacketsField.getText()));
			}catch(Exception er){
			er.printStackTrace();
			JOptionPane.showMessageDialog(null,"Invalid max packet integer "+this.maxPacketsField.getText(),"Invalid max packet integer",JOptionPane.INFORMATION_MESSAGE);
			return;
			}
		
		
		try {

			if (this.serverThread != null) {
				this.serverThread.interrupt();
			
			}
			
		
		// Zeroed first, so a parse failure leaves 0 rather than the previous port.
		ProxyCatcher.listenPort=0;
		
		
		try{
		ProxyCatcher.listenPort=Integer.parseInt(listenPortField.getText());
		
		
		 }catch(Exception er){
		er.printStackTrace();
		JOptionPane.showMessageDialog(null,"Invalid port "+this.listenPortField.getText(),"Invalid port",JOptionPane.INFORMATION_MESSAGE);
		return;
		}
		ProxyCatcher.serverPort=0;

		// In tcp mode the target must accept a connection now; the probe socket is closed, and a
		// refusal stops the start.
		if(!this.httpModeButton.isSelected()){
			//means that tcpMode is selected
		try{
		ProxyCatcher.serverPort=Integer.parseInt(this.serverPortField.getText());
		 }catch(Exception er){
		er.printStackTrace();
		JOptionPane.showMessageDialog(null,"Invalid port "+this.serverPortField.getText(),"Invalid port",JOptionPane.INFORMATION_MESSAGE);
		return;
		}
		//now, if tcpmode, check that the server is up
		Socket socket = null;
		try {

		
		socket = new Socket(this.serverHostField.getText(), ProxyCatcher.serverPort);
		} catch (Exception e) {
		e.printStackTrace();
		JOptionPane.showMessageDialog(null,"Cannot connect to "+this.serverHostField.getText()+":"+ProxyCatcher.serverPort,"Cannot connect to host",JOptionPane.INFORMATION_MESSAGE);
		return;
		}
		finally{
		//release whatever resources have been used
		try { socket.close(); } catch(Exception e1){}
		}
		//then close regardless of error
		try { socket.close(); } catch(Exception e1){}
		
		// Both branches build the listener the same way; in http mode serverPort is 0 here.
		this.serverThread = new ListenerThread(this,ProxyCatcher.listenPort, this.serverHostField.getText(), ProxyCatcher.serverPort);}
		else{
			this.serverThread = new ListenerThread(this,ProxyCatcher.listenPort,this.serverHostField.getText(), ProxyCatcher.serverPort);
			}
		}catch(Exception fe){
		fe.printStackTrace();
		}

		try{

			// Binding before start means a port already in use shows as a dialog on this thread,
			// and the listener is never started.
			this.serverThread.serverSocket = new ServerSocket(ProxyCatcher.listenPort);

			}
			
			catch(Exception eer){
			eer.printStackTrace();
			JOptionPane.showMessageDialog(null,eer.getMessage()+"                          ","Cannot open port "+this.listenPort,JOptionPane.INFORMATION_MESSAGE);
			return;
			
			}

		
		
		
		 this.tabs.setSelectedIndex(0);
		
			// Reset so that nextSequence yields 1 first after this start.
			sequenceCounter=0;
			PacketLogThread.statusChanged=true;

		this.serverThread.setPriority(Thread.NORM_PRIORITY);
		this.serverThread.start();
		
	}
	
	 /**
	  * Headless restart. It binds listenPort and, in tcp mode, probes serverHost:serverPort, the
	  * values the listener uses. Any failure closes the bound socket and is rethrown unchecked to
	  * the caller.
	  */
	 protected final void restartCapture(){
		
		try{
			this.headless=true;
			this.serverThread = new ListenerThread(this,this.listenPort,this.serverHost,this.serverPort);
			
			// The port is bound before the tcp probe, so a failed probe still reaches the catch,
			// which closes the bound socket.
			this.serverThread.serverSocket = new ServerSocket(ProxyCatcher.listenPort);
			if(!httpMode)
			{
			Socket socket = new Socket(this.serverHost, ProxyCatcher.serverPort);
			socket.close();
			}
			if(this.serverThread!=null)
				{ 
			
				this.serverThread.interrupt();
				}
			
			this.serverThread.setPriority(Thread.MAX_PRIORITY);
			this.serverThread.start();
			}
			catch(Exception e){
		try { if(this.serverThread.serverSocket!=null) this.serverThread.serverSocket.close(); } catch(Exception e1){}
		// rethrown unchanged without declaring the checked exception
		throw rethrow(e);
		
		}
	}
	
	/**
	 * Clears the listener's running flag and waits 200 ms before shutting the hook down; the hook
	 * is only shut down when the flag and a loaded hook both allow it.
	 */
	protected final void stopCapture(){
		
		try{
			this.serverThread.running=false;
			Thread.sleep(200);
			if(this.customHookEnabled&&this.hook!=null){
				hook.shutDown();
			}
			
		}catch(Exception ee){
			ee.printStackTrace();
		}
		
	}
	
	/**
	 * Starts a listener from the loaded properties alone and prints progress and errors to the
	 * console instead of showing dialogs. It stops any previous listener as startCapture does,
	 * then reads ListenOnPort and binds it, and in tcp mode parses ServerPort and probes
	 * ServerHost. Any failure prints and returns before the thread starts.
	 */
	protected final void startFromCommandLine(){
		System.out.println("Starting BelriFen from the command line");
		try {
			
			if (this.serverThread != null) {
				this.serverThread.running = false;
				Thread.sleep(200);

		if (this.serverThread.serverSocket != null) {
			
				
				
				this.serverThread.serverSocket.setSoTimeout(1);
				
					this.serverThread.serverSocket.close();
					Thread.sleep(500);
				}
				
				
				}
			
			// The listener keeps its target port from here, so tcp mode reads ServerPort now.
			this.serverThread = new ListenerThread(this,ProxyCatcher.listenPort,this.settings.getProperty("ServerHost"),httpMode?0:Integer.parseInt(this.settings.getProperty("ServerPort")));
		}catch(Exception e){
			e.printStackTrace();
			return;
		}
		
		
		// Cleared so the field holds only the socket bound below.
		this.serverThread.serverSocket=null;
		
		ProxyCatcher.listenPort=0;
		try{
			
		// A missing or non-numeric ListenOnPort makes parseInt throw, which ends the start before
		// anything is bound.
		ProxyCatcher.listenPort=Integer.parseInt(this.settings.getProperty("ListenOnPort"));
		 }catch(Exception er){
		er.printStackTrace();
		return;
		
		}
		
		
		try{
			this.serverThread.serverSocket = new ServerSocket(ProxyCatcher.listenPort);
			System.out.println("Listening on local port "+ProxyCatcher.listenPort);

			}catch(Exception eer){
			eer.printStackTrace();
			return;
			
			}

		
		
		// Stays 0 in http mode, matching the 0 target port passed to the listener above.
		ProxyCatcher.serverPort=0;
		
if(!httpMode){
		try{
			
		ProxyCatcher.serverPort=Integer.parseInt(this.settings.getProperty("ServerPort"));
		 }catch(Exception er){
		er.printStackTrace();
		return;
		}
		//now, if tcpmode, check that the server is up
		Socket socket = null;
		try {

			
		socket = new Socket(this.settings.getProperty("ServerHost"), ProxyCatcher.serverPort);
		} catch (Exception e) {
		System.err.println("Cannot establish connection onto "+this.settings.getProperty("ServerHost")+":"+ProxyCatcher.serverPort);
		e.printStackTrace();
		return;
		}
		finally{
		//release whatever resources have been used
		try { socket.close(); } catch(Exception e){}
		}
		//then close regardless of error
		try { socket.close(); } catch(Exception e){}
}
		
		
		if(this.serverThread!=null)
			{ 
		
			this.serverThread.interrupt();
		
		}
		
		
		
		// Above the NORM_PRIORITY used when starting from the GUI.
		this.serverThread.setPriority(Thread.MAX_PRIORITY);
		this.serverThread.start();
		if(httpMode) {
			System.out.println("BelriFen successfully started in httpmode");
		}else{
			System.out.println("BelriFen successfully started in tcpmode."+" Remote server is:"+this.settings.getProperty("ServerHost")+":"+ProxyCatcher.serverPort);
		}
		
		
		
	}
	
	/**
	 * Rebuilds the status text from the current counts; headless runs have no status area, so the
	 * method returns first. Dividing bytes by 1.048576E06, which is 1024 squared, gives mebibytes:
	 * 268435456 bytes becomes 256.0. statusChanged is cleared last, marking the text current until
	 * one of the setters in this class raises the flag again.
	 */
	public final void updateStatus(){
		if(this.headless) return;
		if(localHostName==null){
			try {
				localHostName = InetAddress.getLocalHost().getHostName();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
		}
		double totalMemory = Runtime.getRuntime().totalMemory();
		double memoryMb = Math.round(totalMemory / 1.048576E06);
		// Tcp mode shows the fixed target host and port; http mode shows threadsAlive in its
		// place.
		if(!httpModeButton.isSelected()){
			statusArea.setText("Belrifen is listening on "+localHostName+":"+ProxyCatcher.listenPort+"\n"
					+"Is connected to : "+serverHostField.getText()+":"+ProxyCatcher.serverPort+" \n"
					+filterStatus+"Packets Displayed: "+tableModel.getRowCount()+"  Pending: "+PacketLogThread.queue.size()
					+" \nMemory fingerprint="+memoryMb+" Mo");
		}else{
			statusArea.setText("Belrifen is listening on "+localHostName+":"+ProxyCatcher.listenPort+" \n"
					+"Http Mode is activated.\n"+"Threads Alive:  "+this.threadsAlive+" \n"
					+filterStatus+"Packets Displayed: "+tableModel.getRowCount()+"  Pending: "+PacketLogThread.queue.size()
					+" \nMemory fingerprint="+memoryMb+" Mo");
		}
		statusArea.repaint();
		frame.repaint();
		PacketLogThread.statusChanged=false;
	}
	
	/**
	 * getSelectedRow returns a view index, which matches the view indices that getValueAt expects
	 * in showPacketDetail, even while sorted or filtered.
	 */
	protected final void showSelectedPacket(){
		showPacketDetail(table.getSelectedRow());
	}
	
	
	/**
	 * Flips the flag each call. The relays read it to hold each packet in the editor.
	 */
	protected static void toggleCatchMode(){
		if(!catchMode){
			catchMode = true;
		} else {
			catchMode = false;
			
		}
	}

	
	
	/**
	 * Keeps at most one detail window open: any previous one is disposed before the new one is
	 * created. The new window shows no table packet, so the next view of a packet opens afresh.
	 */
	public static void showDetail(byte[] data, String packetName, boolean editable, PacketCallback callback,int packetIndex,byte direction) {
	lastDetailPacket=-1;

	if (detailWindow != null) {
		detailWindow.dispose();
		detailWindow = null;
	}
		detailWindow=new PacketEditorFrame(data, packetName, true,callback,packetIndex,direction);
		
	}	
	
	public static void requestClear()
	{
	
		PacketLogThread.clearRequested = true;
		
	}

	
	
	 /**
	  * Opening a different packet replaces the current detail window, but an editor holding a caught
	  * packet stays open until it is sent. Opening the same packet id again only brings the
	  * existing one to the front.
	  */
	 private static void showPacketDetail(int row) {
		 
		
// With no selection, the first visible row is shown.
if(row==-1)row=0;


	int id=0;
	try{
	// A non-numeric column 0 value, or an empty table whose row 0 does not exist, makes this
	// throw, and nothing is opened.
	id=Integer.parseInt(""+table.getValueAt(row, 0));
	}catch(Exception er){
		return;
	}
	String windowName="Packet "+id;
String type = ""+table.getValueAt(row, 3);
	// A column 3 value longer than one character marks a packet sent by the client; anything
	// shorter is labelled as from the server.
	if(type.length()>1){
	windowName = windowName +" (from client)";
	}else{
	windowName = windowName +" (from server)";

	}
	
	//if still at same row just bring the existing frame to front
		if(id==lastDetailPacket){

			detailWindow.setVisible(true);
			detailWindow.requestFocus();
			return;
			}
		else{
			
			// An editor in modifyMode is left open, and the new read-only window opens alongside
			// it.
			if (detailWindow != null && !detailWindow.modifyMode) {
				detailWindow.dispose();
				detailWindow = null;
			}
			
			
			// The detail shows the Content column text turned back into bytes with the platform
			// charset, not the raw packet bytes.
			byte[] ss = (table.getValueAt(row, 5).toString()).getBytes();

			detailWindow=new PacketEditorFrame(ss, windowName, false,null,0,(byte)0x0);
	
		
		lastDetailPacket=id;
	}
	
	
}


	 
	 private void addColumns(String[] str) {
			for(int ii = 0; ii< str.length; ii++){
				columnNames.addElement(str[ii]);
			}
			
		}

	 /**
	  * Packets are left out of the display when headless or when the display checkbox is cleared.
	  * Headless is tested first because the checkbox exists only after initUi.
	  */
	 public final void queuePacket(RequestInfo mm){
		 
		if(!this.headless)
			if(this.displayPacketsCheck.isSelected()){
				PacketLogThread.queue.add(mm);
		 } 
		
		}

	@Override
	public final void windowActivated(WindowEvent e) {
	
	}
	@Override
	public final void windowDeactivated(WindowEvent e) {
	
	}
	@Override
	public final void windowOpened(WindowEvent e) {
	}
	@Override
	public final void windowClosing(WindowEvent e) {
	// The hook is shut down only while its checkbox is still selected; failures are printed, so
	// the exit below still happens.
	try{
	 if(this.hook!=null&&this.customHookCheck.isSelected())
		 this.hook.shutDown();}
	catch(Exception er){
		er.printStackTrace();
	}
		System.exit(0);
	}
	@Override
	public final void windowDeiconified(WindowEvent e) {
	
	}
	@Override
	public final void windowClosed(WindowEvent e) {
	System.exit(0);
	}
	@Override
	public final void windowIconified(WindowEvent e) {
	}
	@Override
	public final void valueChanged(ListSelectionEvent e) {
	
	
}


@Override
public final void tableChanged(TableModelEvent evt) {
    Object source = evt.getSource();
    // Only UPDATE events are handled; inserts and deletes fall through.
    switch (evt.getType()) {
        
        case TableModelEvent.UPDATE:
        JOptionPane.showMessageDialog(null, "Table Value Updated for  cell " +table.getSelectedRow()+","+table.getSelectedColumn()+"\n"+
        "Which is "+table.getValueAt(table.getSelectedRow(), table.getSelectedColumn()).toString(), "Table Example", JOptionPane.INFORMATION_MESSAGE);
        break;
        
    }
    
}
	
	
	
	
	@Override
	public final void mouseClicked(MouseEvent e) {
	
	 
		// A left click forces single-row selection at the clicked point, undoing the column
		// selection that a right click sets up.
		if (e.getButton()==MouseEvent.BUTTON1){
			table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
			table.setColumnSelectionAllowed(false);
			table.getSelectionModel().setSelectionInterval(table.rowAtPoint(e.getPoint()),table.rowAtPoint(e.getPoint()));
			
		}
		
		
		// Runs after the left-click branch, so the double-clicked row is already selected.
		if(e.getClickCount()==2){
			showPacketDetail(table.getSelectedRow());
			
			
	   
		}
		//select that column
	
	   if(proEdition==true){
		// A right click drops any filter, remembers the column and selects all of it, then shows a
		// popup with a text field. The label says equals for Thread in column 8, greater than for
		// Size in column 2 and Duration in column 9, and contains elsewhere, matching the branches
		// in applyFilter.
		if(e.getButton()==MouseEvent.BUTTON3){
			rowSorter.setRowFilter(null);
			filterStatus="";
			PacketLogThread.statusChanged=true;
			filterColumn=table.columnAtPoint(e.getPoint());
			table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			table.setColumnSelectionAllowed(true);table.setRowSelectionAllowed(true);
			// The interval from 0 up to getRowCount covers every row.
			table.setColumnSelectionInterval(filterColumn, filterColumn);	table.getSelectionModel().setSelectionInterval(0, table.getRowCount());
			
			String s=""+table.getTableHeader().getColumnModel().getColumn(filterColumn).getHeaderValue();
			filterMenu=new JPopupMenu();
			
			filterField=new JTextField("");
			filterField.setColumns(20);
			
			filterMenu.setSize(500, 30);
			
			if(filterColumn==8)filterMenu.add(new JLabel("Filter "+s+" equals to"));
			else if(filterColumn==2)
				filterMenu.add(new JLabel("Filter "+s+" greater than"));
			else if(filterColumn==9)
				filterMenu.add(new JLabel("Filter "+s+" greater than"));
			else filterMenu.add(new JLabel("Filter "+s+" contains :"));
			filterMenu.add(filterField);
			filterField.addKeyListener(filterKeyListener);
			
			filterMenu.show(e.getComponent(), e.getX(), e.getY());
			
			
		filterField.requestFocus();

		}
	   }
	   }
	
	/**
	 * Replaces the row filter with one built from the popup text and filterColumn. Column 8 parses
	 * a number into an EqualsRowFilter, while columns 2 and 9 use SizeMinRowFilter and
	 * DurationMinRowFilter; for example 100 on Size sets the status to Filtering Size>=100. Other
	 * columns need every space-separated word to match, as a regex, within that column. Empty
	 * text, a non-numeric number or a bad regex removes the filter and clears the status prefix.
	 */
	protected final void applyFilter(){
		
	
		String pattern = filterField.getText();
		int column = filterColumn;
		if(pattern.length()==0){
		
			ProxyCatcher.rowSorter .setRowFilter(null);
			filterStatus="";
			PacketLogThread.statusChanged=true;
			return;
		}
		
		try{
			
			if(column==8){
				//thread equals to
					try{
						
						Integer it = Integer.parseInt(pattern);
						
						EqualsRowFilter threadFilter = new EqualsRowFilter(this,it);
						ProxyCatcher.rowSorter .setRowFilter(threadFilter);
						ProxyCatcher.filterStatus="Filtering "+columnTitles[8]+"="+it+"\n";
						PacketLogThread.statusChanged=true;
					}catch(Exception er){
						
						ProxyCatcher.rowSorter .setRowFilter(null);
						ProxyCatcher.filterStatus="";
						PacketLogThread.statusChanged=true;
					}
				
				
			}
			else if(column==2){
				//size greater than or equal to
					try{
						
						Integer it = Integer.parseInt(pattern);
						
						SizeMinRowFilter sizeFilter = new SizeMinRowFilter(this,it);
						ProxyCatcher.rowSorter .setRowFilter(sizeFilter);
						ProxyCatcher.filterStatus="Filtering Size>="+it+"\n";
						PacketLogThread.statusChanged=true;
					}catch(Exception er){
						
						ProxyCatcher.rowSorter .setRowFilter(null);
						ProxyCatcher.filterStatus="";
						PacketLogThread.statusChanged=true;
					}
				}else if(column==9){
					//duration greater than or equal to
						try{
							
							Integer it = Integer.parseInt(pattern);
							
							DurationMinRowFilter durationFilter = new DurationMinRowFilter(this,it);
							ProxyCatcher.rowSorter .setRowFilter(durationFilter);
							ProxyCatcher.filterStatus="Filtering Duration>="+it+"\n";
							PacketLogThread.statusChanged=true;
						}catch(Exception er){
							
							ProxyCatcher.rowSorter .setRowFilter(null);
							ProxyCatcher.filterStatus="";
							PacketLogThread.statusChanged=true;
						}
				
				
					
			}
			else {
				//always AND
				String words[]  = pattern.split(" ");
				ArrayList filters = new ArrayList(words.length);
				for (int kk = 0; kk < words.length; kk++) {
				
					RowFilter regex = RowFilter.regexFilter(words[kk],column);
					filters.add(regex);
					
				}
				//Create chained filters
				RowFilter andFilter = RowFilter.andFilter(filters);
				
				// with the created filter
				ProxyCatcher.rowSorter .setRowFilter(andFilter);
				ProxyCatcher.filterStatus="Filtering "+columnTitles[column]+" contains "+pattern+"\n";
				PacketLogThread.statusChanged=true;
			}}catch (Exception er) {
				ProxyCatcher.rowSorter .setRowFilter(null);
			ProxyCatcher.filterStatus="";
			PacketLogThread.statusChanged=true;
		}
}
	
	

	@Override
	public final void mouseEntered(MouseEvent e) {
	
	}
	@Override
	public final void mouseExited(MouseEvent e) {
	
	}
	@Override
	public final void mousePressed(MouseEvent e) {
	
	}
	@Override
	public final void mouseReleased(MouseEvent e) {
		
	}
	
	
	/**
	 * Reads the properties file named by a URL string and sets headless, httpMode and
	 * customHookEnabled, each on only when HeadLess, Mode or CustomHook is 1. It returns 0 on
	 * success and -1 on any failure, including a missing one of those three keys, whose null value
	 * makes equals throw. With CustomHook on, UserClass must be a URL to a .class file, loaded as
	 * in chooseCustomHook, and setUp is called before returning.
	 */
	protected final int loadSettings(String field){
		try{
			
			this.settings = new Properties();
			
			// Only u.getFile() is used, so the URL must name a local path that FileInputStream can
			// open.
			URL u = new URL(field);
			
			try (FileInputStream in = new FileInputStream(new File(u.getFile()))) {
				this.settings.load(in);
			}
			
			String hless =  this.settings.getProperty("HeadLess");
			if(hless.equals("1")) this.headless=true;
			else this.headless=false;
			String mmode =  this.settings.getProperty("Mode");
			if(mmode.equals("1")) this.httpMode=true;
			else this.httpMode=false;
			
			
			String custom =  this.settings.getProperty("CustomHook");
			
			if(custom.equals("1")) {
				this.customHookEnabled=true;
				try {
					URL url = new URL(this.settings.getProperty("UserClass"));
					
					File file = new File(url.getPath());
					URL uurl = new File(file.getParent()).toURL();
					 URL[] urls = new URL[] {uurl};
					 URLClassLoader cl = new URLClassLoader(urls);
					   // Load the hooks and instantiate them
					this.hook = (CustomHook) 
					            cl.loadClass(file.getName().substring(0,file.getName().length()-6)).newInstance();
					System.out.println("Setup Hook");
					this.hook.setUp();
				}catch (java.lang.ClassNotFoundException e) {
					
					System.err.println(this.settings.getProperty("UserClass")+" is not a java class file (.class)");
					e.printStackTrace();
					return -1;
				}catch (java.lang.IllegalArgumentException e2) {
					
					System.err.println(this.settings.getProperty("UserClass")+" is not a valid uri");
					e2.printStackTrace();
					return -1;
				}catch (Exception e) {
					
					System.err.println(this.settings.getProperty("UserClass")+" does not implement the belrifen.CustomHook Interface.");
					e.printStackTrace();
					return -1;
				}
			}else this.customHookEnabled=false;
			
				
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		
		return 0;
		}
	
	
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
