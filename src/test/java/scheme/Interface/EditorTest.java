package scheme.Interface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.ini4j.Wini;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import scheme.Util.ObjectIO;

/**
 * Drives the Editor as main builds it, in the folder that holds copies of default.ini and
 * list.ini, with the user home in a temporary folder.
 */
public class EditorTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();
	private Editor editor;
	private boolean noticeShown;

	@Before
	public void setUp() throws Exception {
		System.setProperty("user.home", home.getRoot().getPath());
		editor = start();
	}

	@After
	public void tearDown() throws Exception {
		onEdt(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	@Test
	public void startShowsCommandTabsAndPickLoadsTheColour() throws Exception {
		assertTrue(noticeShown);
		JTabbedPane tabs = all(editor, JTabbedPane.class).get(0);
		assertEquals(5, tabs.getTabCount());
		for (int i = 0; i < 5; i++)
			assertEquals(i < 4 ? 30 : 4, ((Container) tabs.getComponentAt(i)).getComponentCount());
		Wini list = new Wini(new File("list.ini"));
		assertEquals(" " + list.get("List", "Unknown"), info().getText());

		click(command("Change Variable"));
		settle();
		assertEquals("Preview: Change Variable", preview().getTitle());
		assertEquals(new Color(0xE2574A), previewColor());
		List<JSlider> sliders = all(editor, JSlider.class);
		assertEquals(0xE2, sliders.get(0).getValue());
		assertEquals(0x57, sliders.get(1).getValue());
		assertEquals(0x4A, sliders.get(2).getValue());
		assertEquals(" " + list.get("List", "Change Variable"), info().getText());
	}

	@Test
	public void savedColourSlotsAreKeptInSettingsUnderTheHome() throws Exception {
		click(command("Change Variable"));
		rightClick(slot(3));
		settle();
		assertEquals(new Color(0xE2574A), slot(3).getBackground());
		Data data = (Data) ObjectIO.load(new File(home.getRoot(), "CTE/settings.csm").getPath());
		assertEquals(0xE2, data.red[3]);
		assertEquals(0x57, data.green[3]);
		assertEquals(0x4A, data.blue[3]);

		click(command("Show Message"));
		settle();
		onEdt(() -> slot(3).dispatchEvent(new MouseEvent(slot(3), MouseEvent.MOUSE_CLICKED,
				0, 0, 1, 1, 1, false, MouseEvent.BUTTON1)));
		assertEquals(new Color(0xE2574A), previewColor());
		assertEquals(0xE2, all(editor, JSlider.class).get(0).getValue());

		restart();
		assertFalse(noticeShown);
		assertEquals(new Color(0xE2574A), slot(3).getBackground());
	}

	@Test
	public void saveAsksForAFileOnceAddsIniAndKeepsTheChosenName() throws Exception {
		File themes = home.newFolder("Themes");
		click(command("Change Variable"));
		onEdt(() -> all(editor, JSlider.class).get(0).setValue(0x12));
		click(menu("Save Color To Command"));
		click(button(editor, "Save"));
		choose(new File(themes, "Dark"));
		settle();
		File saved = new File(themes, "Dark.ini");
		assertEquals("12574A", new Wini(saved).get("Color", "Change Variable"));

		onEdt(() -> all(editor, JSlider.class).get(1).setValue(0x34));
		click(button(editor, "Color To Command"));
		click(menu("Save"));
		settle();
		assertEquals(null, chooser());
		assertEquals("12344A", new Wini(saved).get("Color", "Change Variable"));
	}

	@Test
	public void openAsksToSaveRejectsAFileWithoutColorAndLoadsAGoodOne() throws Exception {
		File bad = home.newFile("Notes.ini");
		Files.write(bad.toPath(), "[Other]\nx = 1\n".getBytes());
		Wini theme = new Wini(new File("default.ini"));
		theme.put("Color", "Change Variable", "123456");
		theme.get("Color").putComment("Change Variable", "a darker blue");
		File good = new File(home.newFolder("Themes"), "Dark.ini");
		theme.store(good);

		click(menu("Open Ini"));
		answer("Save *.ini?", "Cancel");
		settle();
		assertEquals(null, chooser());

		click(menu("Open Ini"));
		answer("Save *.ini?", "No");
		choose(bad);
		answer("File Error", "OK");
		choose(good);
		settle();
		JButton changeVariable = command("Change Variable");
		assertEquals(new Color(0x123456), swatch(changeVariable));
		assertEquals("a darker blue", changeVariable.getToolTipText());
		assertEquals(new Color(0x4A90E2), swatch(command("Show Message")));
		assertEquals("Preview: Unknown", preview().getTitle());
	}

	@Test
	public void exitAsksToSaveThenWritesSettingsWithTheTempInfoText() throws Exception {
		click(menu("Show Temporary Info Tab"));
		settle();
		JTabbedPane tabs = all(editor, JTabbedPane.class).get(0);
		onEdt(() -> all(tabs.getComponentAt(5), JTextArea.class).get(0).setText("remember me"));
		File settings = new File(home.getRoot(), "CTE/settings.csm");

		click(menu("Exit"));
		answer("Save *.ini?", "Cancel");
		SwingUtilities.invokeLater(() -> editor.dispatchEvent(new WindowEvent(editor,
				WindowEvent.WINDOW_CLOSING)));
		answer("Save *.ini?", "Cancel");
		settle();
		assertTrue(editor.isShowing());
		assertFalse(settings.exists());

		assertEquals(0, exitStatus(() -> {
			click(menu("Exit"));
			answer("Save *.ini?", "No");
		}));
		Data data = (Data) ObjectIO.load(settings.getPath());
		assertTrue(data.tempInfo);
		assertEquals("remember me", data.doc.getText(0, data.doc.getLength()));
	}

	// ----------------------------------------------------------------- helpers

	/** Starts the program as main does and answers the first-start notice like a user. */
	private Editor start() throws Exception {
		Thread main = new Thread(() -> Editor.main(new String[0]));
		main.start();
		while (main.isAlive()) {
			Dialog notice = showing("No settings.csm");
			if (notice != null) {
				noticeShown = true;
				click(button(notice, "OK"));
			}
			main.join(50);
		}
		for (Window w : Window.getWindows())
			if (w instanceof Editor && w.isShowing())
				return (Editor) w;
		throw new AssertionError("no editor window");
	}

	private interface Step {
		void run() throws Exception;
	}

	private void restart() throws Exception {
		tearDown();
		noticeShown = false;
		editor = start();
	}

	/** Runs a step that ends the program; System.exit is turned back and its status returned. */
	private static int exitStatus(Step step) throws Exception {
		int[] status = { -1 };
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit " + code);
			}
		});
		try {
			step.run();
			for (int i = 0; i < 200 && status[0] == -1; i++)
				Thread.sleep(50);
		} finally {
			System.setSecurityManager(null);
		}
		return status[0];
	}

	/** Waits for the dialog with this title, presses one of its buttons and waits till it closes. */
	private static void answer(String title, String buttonText) throws Exception {
		for (int i = 0; i < 200 && showing(title) == null; i++)
			Thread.sleep(50);
		Dialog dialog = showing(title);
		click(button(dialog, buttonText));
		while (dialog.isShowing())
			Thread.sleep(20);
	}

	private static JFileChooser chooser() {
		for (Window w : Window.getWindows())
			if (w instanceof Dialog && w.isShowing() && !all(w, JFileChooser.class).isEmpty())
				return all(w, JFileChooser.class).get(0);
		return null;
	}

	/** Waits for the file chooser and approves this file, as a user who types its name. */
	private static void choose(File f) throws Exception {
		for (int i = 0; i < 200 && chooser() == null; i++)
			Thread.sleep(50);
		JFileChooser fc = chooser();
		onEdt(() -> {
			fc.setSelectedFile(f);
			fc.approveSelection();
		});
	}

	private JMenuItem menu(String text) {
		for (MenuElement m : editor.getJMenuBar().getSubElements())
			for (Component item : ((JMenu) m).getMenuComponents())
				if (item instanceof JMenuItem && ((JMenuItem) item).getText().trim().equals(text))
					return (JMenuItem) item;
		throw new AssertionError("no menu item " + text);
	}

	private static Color swatch(JButton command) {
		return ((Container) command.getComponent(0)).getComponent(0).getBackground();
	}

	/** The inner swatch of one of the 26 saved-colour slots. */
	private JPanel slot(int index) {
		for (JPanel p : all(editor, JPanel.class))
			if (p.getBorder() instanceof TitledBorder
					&& ((TitledBorder) p.getBorder()).getTitle().equals("Saved Colors"))
				return (JPanel) ((Container) ((Container) p.getComponent(0)).getComponent(index))
						.getComponent(0);
		throw new AssertionError("no saved colours");
	}

	private static void rightClick(Component c) throws Exception {
		onEdt(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1,
				false, MouseEvent.BUTTON3)));
	}

	private static Dialog showing(String title) {
		for (Window w : Window.getWindows())
			if (w instanceof Dialog && w.isShowing() && ((Dialog) w).getTitle().equals(title))
				return (Dialog) w;
		return null;
	}

	private static <T extends Component> List<T> all(Component c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(c))
			found.add(type.cast(c));
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				found.addAll(all(child, type));
		return found;
	}

	private static JButton button(Container c, String text) {
		for (JButton b : all(c, JButton.class))
			if (b.getText().equals(text))
				return b;
		throw new AssertionError("no button " + text);
	}

	private JButton command(String name) {
		return button(all(editor, JTabbedPane.class).get(0), name);
	}

	/** The titled border of the colour preview; its first child holds the preview swatch. */
	private TitledBorder preview() {
		for (JPanel p : all(editor, JPanel.class))
			if (p.getBorder() instanceof TitledBorder
					&& ((TitledBorder) p.getBorder()).getTitle().startsWith("Preview: "))
				return (TitledBorder) p.getBorder();
		throw new AssertionError("no preview");
	}

	private Color previewColor() {
		for (JPanel p : all(editor, JPanel.class))
			if (p.getBorder() == preview())
				return ((Container) p.getComponent(0)).getComponent(0).getBackground();
		throw new AssertionError("no preview");
	}

	private JLabel info() {
		for (JLabel l : all(editor, JLabel.class))
			if (l.getText().equals(" Info: "))
				return (JLabel) l.getParent().getComponent(2);
		throw new AssertionError("no info bar");
	}

	/** Clicks later on the event thread, as a click may open a modal dialog. */
	private static void click(AbstractButton b) {
		SwingUtilities.invokeLater(b::doClick);
	}

	private static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	private static void settle() throws Exception {
		onEdt(() -> {
		});
	}
}
