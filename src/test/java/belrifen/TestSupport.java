package belrifen;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.table.TableRowSorter;

/**
 * Starts relays behind the expiry check, runs small servers on 127.0.0.1, and sets the fields that
 * initUi would fill.
 */
final class TestSupport {
	static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

	/**
	 * A Class as target sets a static field, with a null receiver. getDeclaredField looks only at
	 * that exact class, not its superclasses.
	 */
	static void set(Object target, String name, Object value) throws Exception {
		Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target instanceof Class ? null : target, value);
	}

	/**
	 * Same lookup rules as set: a Class reads a static field, anything else an instance field of
	 * its own class.
	 */
	static Object get(Object target, String name) throws Exception {
		Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target instanceof Class ? null : target);
	}

	/** The hook class in no package, as users write them; named packages reach it by name. */
	static Class<?> hookClass() throws Exception {
		return Class.forName("TestHook");
	}

	static CustomHook newHook() throws Exception {
		return (CustomHook) hookClass().getDeclaredConstructor().newInstance();
	}

	static int hookCount(String counter) throws Exception {
		return (Integer) get(hookClass(), counter);
	}

	/** The table, checkboxes and status widgets that initUi builds, in the pro edition. */
	static ProxyCatcher gui() throws Exception {
		ProxyCatcher pc = new ProxyCatcher();
		String[] titles = {"Index", "Date", "Size(O)", "Sent", "Received", "Content", "Client", "Host", "Thread", "Duration(Ms)"};
		set(ProxyCatcher.class, "columnTitles", titles);
		ProxyCatcher.tableModel = new TrafficTableModel(pc, new Vector(), new Vector(Arrays.asList(titles)));
		ProxyCatcher.table = new JTable(ProxyCatcher.tableModel);
		TableRowSorter sorter = new TableRowSorter(ProxyCatcher.tableModel);
		ProxyCatcher.table.setRowSorter(sorter);
		set(ProxyCatcher.class, "rowSorter", sorter);
		pc.tableScroll = new JScrollPane(ProxyCatcher.table);
		ProxyCatcher.frame = new JFrame();
		ProxyCatcher.scrollLockButton = new JRadioButton();
		ProxyCatcher.httpModeButton = new JRadioButton("", true);
		ProxyCatcher.catchToggle = new JToggleButton();
		ProxyCatcher.forwardHeadersCheck = new JCheckBox("", true);
		set(ProxyCatcher.class, "statusArea", new JTextArea());
		set(ProxyCatcher.class, "searchField", new JTextField());
		set(ProxyCatcher.class, "serverHostField", new JTextField());
		set(pc, "displayPacketsCheck", new JCheckBox("", true));
		return pc;
	}

	/** A settings file holding text, as the URL that BootStrap and loadSettings take. */
	static String settings(String text) throws Exception {
		File file = File.createTempFile("belrifen", ".properties");
		file.deleteOnExit();
		Files.writeString(file.toPath(), text);
		return file.toURI().toURL().toString();
	}

	/** A connected pair: [0] the client's end, [1] the end a listener would have accepted. */
	static Socket[] pair() throws Exception {
		// With backlog 1, the client's connect completes from the queue before accept is called,
		// so one thread is enough.
		try (ServerSocket ss = new ServerSocket(0, 1, LOOPBACK)) {
			Socket client = new Socket(LOOPBACK, ss.getLocalPort());
			Socket accepted = ss.accept();
			// The timeout makes a silent relay fail the test after 10 s instead of hanging it.
			client.setSoTimeout(10000);
			return new Socket[] {client, accepted};
		}
	}

	/** A client socket relayed by a ClientRelayThread, as ListenerThread.run hands it on. */
	static Socket relay(ProxyCatcher pc) throws Exception {
		Socket[] s = pair();
		new ClientRelayThread(s[1], new ListenerThread(pc, 0, "", 0)).start();
		return s[0];
	}

	/**
	 * The socket is closed before returning, so nothing here listens on the port.
	 */
	static int closedPort() throws Exception {
		try (ServerSocket ss = new ServerSocket(0, 1, LOOPBACK)) {
			return ss.getLocalPort();
		}
	}

	/** Echoes every byte back on each connection it accepts. */
	static int echoServer() throws Exception {
		// The server socket is never closed; the accept loop ends only if accept throws.
		ServerSocket ss = new ServerSocket(0, 5, LOOPBACK);
		Thread t = new Thread(() -> {
			try {
				while (true) {
					Socket s = ss.accept();
					Thread e = new Thread(() -> {
						try {
							s.getInputStream().transferTo(s.getOutputStream());
						} catch (Exception ignored) {
						}
					});
					e.setDaemon(true);
					e.start();
				}
			} catch (Exception ignored) {
			}
		});
		// Daemon threads let the JVM exit while accept or transferTo still blocks.
		t.setDaemon(true);
		t.start();
		return ss.getLocalPort();
	}

	/** Answers one request with reply and closes; the task gives the request it read. */
	static FutureTask<String> serveOnce(ServerSocket ss, String reply) {
		FutureTask<String> task = new FutureTask<>(() -> {
			try (Socket s = ss.accept()) {
				String request = readUntil(s.getInputStream(), "\r\n\r\n");
				// The reply goes out only after the blank line ending the headers; closing the
				// socket marks its end.
				s.getOutputStream().write(reply.getBytes());
				return request;
			}
		});
		Thread t = new Thread(task);
		t.setDaemon(true);
		t.start();
		return task;
	}

	/** Reads until the text holds expected, or the stream ends. */
	static String readUntil(InputStream in, String expected) throws Exception {
		StringBuilder text = new StringBuilder();
		int b;
		// Reading one byte at a time stops right after the terminator and leaves later bytes
		// unread. Each byte becomes one char, so only single-byte text compares correctly.
		while (text.indexOf(expected) < 0 && (b = in.read()) != -1)
			text.append((char) b);
		return text.toString();
	}

	static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 200 polls of 50 ms, about 10 s; the last check decides the result.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		return condition.getAsBoolean();
	}
}
