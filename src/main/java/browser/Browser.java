package browser;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

import parser.Option;
import parser.Parser;
import parser.ParserException;

/**
 * Main window: a page pane above a status line, with a File menu that includes a History submenu
 * of successfully loaded URLs.
 */
public class Browser extends JFrame implements ActionListener {
	JEditorPane editorPane;
	JLabel status;
	JMenu history;
	String home;
	Toolkit toolkit = Toolkit.getDefaultToolkit();

	/**
	 * Hängt die URL als neuen Eintrag an das History-Menü an.
	 */
	void add_history_item(String url) {
		JMenuItem item = new JMenuItem(url);
		item.addActionListener(this);
		history.add(item);
	}

	/**
	 * Loads a page, animating the status line until setPage returns or fails.
	 */
	void change_url(String url) {
		Timer timer = new Timer();
		PeriodicTask task = new PeriodicTask();
		status.setText("Loading....");
		try {
			// Starts animating after 50 ms and advances a frame every 250 ms.
			timer.schedule(task, 50, 250);
			// Priority -1 makes setPage open the stream here and throw, instead of failing in the background.
			((AbstractDocument)editorPane.getDocument()).setAsynchronousLoadPriority(-1);
			editorPane.setPage(url);
			// Only reached when setPage did not throw, so failed URLs never enter the history.
			// Revisiting a URL adds another entry.
			add_history_item(url);
			timer.cancel();
			task.stop();
			status.setText("Status OK");
		} catch (Exception e) {
			// Cancelled on both paths, before the text is set, so the animation cannot overwrite the error text.
			timer.cancel();
			task.stop();
			status.setText(e.toString());
			toolkit.beep();
		}
	}

	/**
	 * Runs on the Timer's own thread and hands each frame to the Swing event thread.
	 */
	class PeriodicTask extends TimerTask {
		int num = 0;
		final String[] anim = {"o   ", " o  ", "  o ", "   o"};
		boolean done = false;

		@Override
		public void run() {
			// Masking with 3 keeps the index in 0..3 even after num overflows to negative, for
			// example -1 & 3 = 3.
			final String text = "Loading " + anim[num & 0x03];
			num++;
			// cancel does not stop a running task, so a frame checks done on the event thread.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					synchronized (PeriodicTask.this) {
						if (!done)
							status.setText(text);
					}
				}
			});
		}

		/** After this no frame reaches the status line. */
		synchronized void stop() {
			done = true;
		}
	}

	void change_url(URL url) {
		change_url(url.toString());
	}

	void setupBrowser() {
		editorPane = new JEditorPane();
		editorPane.setEditable(false);
		// Anonyme innere Klasse als Listener
		editorPane.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent e) {
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					// Links targeting a frame are handled inside the document. Any other link goes
					// through change_url and is added to the history.
					if (e instanceof HTMLFrameHyperlinkEvent) {
						((HTMLDocument)editorPane.getDocument()).processHTMLFrameHyperlinkEvent((HTMLFrameHyperlinkEvent)e);
					} else
						change_url(e.getURL());
				}
			}
		});
	}

	public Browser(String home) {
		super("Browser Window");
		// Anonyme innere Klasse ist auch möglich, normalerweise mit einem Klammerpaar
		// Anonyme innere Klasse ist ein Objekt der Klasse WindowAdapter
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});

		// The File menu must be built first because it creates the history menu that change_url
		// appends to.
		setupMenuBar();
		setupBrowser();

		JScrollPane scrollPane = new JScrollPane(editorPane);
		scrollPane.setVerticalScrollBarPolicy(
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.setBorder(null);
		status = new JLabel();
		status.setFont(new Font("Serif", Font.PLAIN, 16));
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, scrollPane, status);
		status.setMinimumSize(new Dimension(100,30));
		// Extra height goes entirely to the page, so the status line keeps its size.
		splitPane.setResizeWeight(1.0);
		getContentPane().add(splitPane);
		setSize(800, 600);
		setVisible(true);

		this.home = home;
		// Must stay last: change_url needs the status label, the editor pane and the history menu.
		change_url(this.home);
	}

	void setupMenuBar() {
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(buildFileMenu());
		setJMenuBar(menuBar);
	}

	// Implementation der ActionListener-Schnittstelle
	public void actionPerformed(ActionEvent e) {
		// Only history items register this frame as their listener, so the source is always a
		// JMenuItem whose text is a URL.
		change_url(((JMenuItem)e.getSource()).getText());
	}

	/** Builds file menu. */
	protected JMenu buildFileMenu() {
		JMenu result = new JMenu("File");
		JMenuItem gotoEntry = new JMenuItem("Open URL...");
		JMenuItem homeEntry = new JMenuItem("Go home");
		history = new JMenu("History");
		JMenuItem quitEntry = new JMenuItem("Quit");

		result.add(homeEntry);
		result.add(history);
		result.add(gotoEntry);
		result.addSeparator();
		result.add(quitEntry);

		// Anonyme innere Klasse, die ActionListener implementiert
		homeEntry.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				home();
			}
		});
		// Anonyme innere Klasse, die ActionListener implementiert
		gotoEntry.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String url = JOptionPane.showInputDialog("URL:", "http://");
				if (url != null && url.length() != 0)
					change_url(url);
			}
		});
		// Anonyme innere Klasse, die ActionListener implementiert
		quitEntry.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.exit(0);
			}
		});

		return result;
	}

	/**
	 * Bypasses change_url: no history entry, no status update, and a failed load is silently
	 * ignored.
	 */
	void home() {
		try {
			editorPane.setPage(home);
		} catch (IOException ioe) {
			return;
		}
	}

	public static void main(String[] args) throws ParserException {
		Parser parser = new Parser();
		Option help = parser.addOption("-help", false, null, "print this help message");
		// "-help" is consumed as an option, so it never counts as an operand.
		String[] ops = parser.parse(args);
		// No operand opens the default page, exactly one opens that URL, and -help or two or more
		// print the usage text.
		if (!parser.hasOption(help) && ops.length < 2) {
			if (ops.length == 1)
				new Browser(ops[0]);
			else
				new Browser("http://java.sun.com/");
		} else {
			System.err.println("Usage: java browser" + parser.getUsage("<url>"));
		}
	}
}
