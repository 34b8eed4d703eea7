/*
 * Drives a Browser window on the Swing event thread and checks what it shows: the page URL in its
 * editor pane, the texts of its history menu and its status label. Each test starts a browser on a
 * local stub page, acts as a user would through menu clicks, the Open URL dialog or hyperlink
 * events, and disposes the window afterwards. Results that arrive later are polled for at most 100
 * rounds of 50 ms.
 */
package browser;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BrowserTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * The stub paths are relative, so tests must run where a stubs folder holds index.html and
	 * page2.html.
	 */
	final String index = url("index.html"), page2 = url("page2.html");
	Browser browser;

	static String url(String name) {
		return new File("stubs", name).toURI().toString();
	}

	/**
	 * Runs after every test, failed ones included, so no window outlives its test; skipped when
	 * start never ran.
	 */
	@After
	public void dispose() {
		if (browser != null)
			browser.dispose();
	}

	/**
	 * Builds the browser on the event thread and returns only once its constructor has finished.
	 */
	void start(String home) throws Exception {
		onEdt(() -> browser = new Browser(home));
	}

	String page() {
		return browser.editorPane.getPage().toString();
	}

	/**
	 * Lists the history menu's item texts from index 0 upward, for comparison with the URLs loaded
	 * so far.
	 */
	List<String> history() {
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < browser.history.getItemCount(); i++)
			result.add(browser.history.getItem(i).getText());
		return result;
	}

	JMenuItem menuItem(String text) {
		return find(browser.getJMenuBar().getMenu(0).getPopupMenu(), JMenuItem.class, text);
	}

	/**
	 * Depth-first search through nested containers for the first component of the given type; when
	 * text is not null the match is cast to AbstractButton and its label must equal text, so type
	 * must then be a button class. Returns null if nothing matches.
	 */
	static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && (text == null || text.equals(((AbstractButton)child).getText())))
				return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container)child, type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Runs a user's action on the event thread, as Swing delivers it. */
	static void onEdt(Runnable action) throws Exception {
		SwingUtilities.invokeAndWait(action);
	}

	/**
	 * Fires the event at the editor pane's hyperlink listeners, as a click on a link would.
	 */
	void link(HyperlinkEvent e) throws Exception {
		onEdt(() -> browser.editorPane.fireHyperlinkUpdate(e));
	}

	void link(String url) throws Exception {
		link(new HyperlinkEvent(browser.editorPane, HyperlinkEvent.EventType.ACTIVATED, new URL(url)));
	}

	/** Clicks File > Open URL... and answers the dialog with text and the button named. */
	void openUrl(String text, String button) throws Exception {
		// Uses invokeLater rather than onEdt, so the test thread is free to search for the dialog
		// while the click is still being handled.
		SwingUtilities.invokeLater(() -> menuItem("Open URL...").doClick());
		JDialog dialog = null;
		// Waits about 5 seconds at most for a showing dialog; if none appears, the lookups below
		// fail the test.
		for (int i = 0; i < 100 && dialog == null; i++, Thread.sleep(50))
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					dialog = (JDialog)w;
		JDialog d = dialog;
		onEdt(() -> {
			// The dialog's first text field takes the URL before the button whose label equals
			// button is pressed.
			find(d.getContentPane(), JTextField.class, null).setText(text);
			find(d.getContentPane(), AbstractButton.class, button).doClick();
		});
		// Queued behind the click, so it returns once change_url is done.
		onEdt(() -> {});
	}

	@Test
	public void startLoadsPageIntoHistory() throws Exception {
		start(index);
		assertEquals("Status OK", browser.status.getText());
		assertEquals(index, page());
		assertEquals(Arrays.asList(index), history());
	}

	@Test
	public void helpOrTwoOperandsPrintUsageAndOpenNoWindow() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush makes each line printed to System.err reach the buffer at once.
		System.setErr(new PrintStream(out, true));
		try {
			Browser.main(new String[] {"-help"});
			Browser.main(new String[] {index, page2});
		} finally {
			System.setErr(err);
		}
		// The usage uses \r\n inside and the platform separator only at its end; -help and two
		// operands must each print it once.
		String usage = "Usage: java browser [-help] <url>\r\n\r\n-help       print this help message" + System.lineSeparator();
		assertEquals(usage + usage, out.toString());
		for (Frame f : Frame.getFrames())
			assertFalse(f.isShowing());
	}

	@Test
	public void openUrlLoadsAndAppends() throws Exception {
		start(index);
		openUrl(page2, "OK");
		assertEquals(page2, page());
		assertEquals(Arrays.asList(index, page2), history());
	}

	@Test
	public void openUrlCancelOrEmptyLoadsNothing() throws Exception {
		start(index);
		openUrl(page2, "Cancel");
		openUrl("", "OK");
		assertEquals(index, page());
		assertEquals(Arrays.asList(index), history());
	}

	@Test
	public void failedLoadAfterPageShowsErrorAndKeepsHistory() throws Exception {
		start(index);
		openUrl(url("missing.html"), "OK");
		assertTrue(browser.status.getText().startsWith("java.io.FileNotFoundException"));
		assertEquals(index, page());
		assertEquals(Arrays.asList(index), history());
	}

	@Test
	public void linkLoadsTargetAndAppends() throws Exception {
		start(index);
		link(page2);
		assertEquals(page2, page());
		assertEquals(Arrays.asList(index, page2), history());
	}

	@Test
	public void frameLinkLoadsIntoFrameWithoutHistory() throws Exception {
		File frames = tmp.newFile("frames.html");
		Files.writeString(frames.toPath(), "<html><frameset rows=\"100%\"><frame name=\"main\" src=\"" + index + "\"></frameset></html>");
		start(frames.toURI().toString());
		Element frame = null;
		// The frame element exists only after the frameset has been parsed into the document, so
		// the document is searched again every 50 ms.
		for (int i = 0; i < 100 && frame == null; i++, Thread.sleep(50)) {
			ElementIterator it = new ElementIterator(browser.editorPane.getDocument());
			for (Element e = it.first(); e != null; e = it.next())
				if (e.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.FRAME)
					frame = e;
		}
		// Targets the frame named main; the assertions expect only that frame's src to change and
		// no history entry.
		link(new HTMLFrameHyperlinkEvent(browser.editorPane, HyperlinkEvent.EventType.ACTIVATED, new URL(page2), frame, "main"));
		assertEquals(page2, frame.getAttributes().getAttribute(HTML.Attribute.SRC));
		assertEquals(1, history().size());
	}

	@Test
	public void historyEntryLoadsAgainAndAppends() throws Exception {
		start(index);
		link(page2);
		onEdt(() -> browser.history.getItem(0).doClick());
		assertEquals(index, page());
		assertEquals(Arrays.asList(index, page2, index), history());
	}

	@Test
	public void goHomeLoadsHomeWithoutHistoryOrStatus() throws Exception {
		start(index);
		link(page2);
		// A marker text, so the check below shows that Go home left the status alone.
		browser.status.setText("before");
		onEdt(() -> menuItem("Go home").doClick());
		// home() leaves the HTML page's loader in the background.
		for (int i = 0; i < 100 && !page().equals(index); i++)
			Thread.sleep(50);
		assertEquals(index, page());
		assertEquals("before", browser.status.getText());
		assertEquals(Arrays.asList(index, page2), history());
	}
}
