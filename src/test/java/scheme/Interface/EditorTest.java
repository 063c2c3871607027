/*
 * Drives the editor end to end through its Swing components, as a user would. Each test starts the
 * program's main on its own thread with the user home in a fresh folder, then finds components by
 * type, exact text or border title and presses them on the event thread. Clicks are queued with
 * invokeLater, so a modal dialog they open does not block the test thread; helpers poll
 * Window.getWindows for that dialog or the file chooser, press a button, and settle by running an
 * empty task behind the queued work. Theme files are read back with ini4j, settings through
 * ObjectIO, and exits are caught by a temporary security manager.
 */
package scheme.Interface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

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

	/**
	 * Each test gets an empty home folder, so the first start finds no settings.csm and shows the
	 * notice; the folder is deleted after the test.
	 */
	@Rule
	public TemporaryFolder home = new TemporaryFolder();
	/**
	 * The showing Editor window that start found once main returned; restart replaces it.
	 */
	private Editor editor;
	/**
	 * Set by start when the "No settings.csm" notice appeared; restart clears it first, so a false
	 * value proves the second start found the saved settings.
	 */
	private boolean noticeShown;

	@Before
	public void setUp() throws Exception {
		// Must be set before start, because the program keeps settings under CTE/settings.csm in
		// this home, which is where the tests read them back.
		System.setProperty("user.home", home.getRoot().getPath());
		editor = start();
	}

	@After
	public void tearDown() throws Exception {
		// Disposing every window, dialogs included, leaves nothing for the next test's window
		// searches to find by mistake.
		onEdt(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	@Test
	public void startShowsCommandTabsAndPickLoadsTheColour() throws Exception {
		assertTrue(noticeShown);
		// Four tabs of 30 command buttons and a fifth with 4.
		assertEquals(5, tabs().getTabCount());
		for (int i = 0; i < 5; i++)
			assertEquals(i < 4 ? 30 : 4, ((Container) tabs().getComponentAt(i)).getComponentCount());
		// Read from the working directory; the info bar shows the entry with a leading space, and
		// the Unknown entry before any command is picked.
		Wini list = new Wini(new File("list.ini"));
		assertEquals(" " + list.get("List", "Unknown"), info().getText());

		click(command("Change Variable"));
		settle();
		assertEquals("Preview: Change Variable", preview().getTitle());
		// Picking the command loads 0xE2574A, which the sliders split into 0xE2 = 226, 0x57 = 87
		// and 0x4A = 74.
		assertEquals(new Color(0xE2574A), previewColor());
		List<JSlider> sliders = all(editor, JSlider.class);
		assertEquals(0xE2, sliders.get(0).getValue());
		assertEquals(0x57, sliders.get(1).getValue());
		assertEquals(0x4A, sliders.get(2).getValue());
		assertEquals(" " + list.get("List", "Change Variable"), info().getText());
		assertEquals(new Color(0xE2574A), previewTextColor());
	}

	@Test
	public void slidersAndSpinnersFollowEachOtherAndMixThePreview() throws Exception {
		List<JSlider> sliders = all(editor, JSlider.class);
		List<JSpinner> spinners = all(editor, JSpinner.class);
		// Setting a slider moves its spinner and setting a spinner moves its slider; green stays
		// at its start of 0, so the mix is (200, 0, 100) in both preview and text.
		onEdt(() -> sliders.get(0).setValue(200));
		assertEquals(200, spinners.get(0).getValue());
		onEdt(() -> spinners.get(2).setValue(100));
		assertEquals(100, sliders.get(2).getValue());
		assertEquals(new Color(200, 0, 100), previewColor());
		assertEquals(new Color(200, 0, 100), previewTextColor());
	}

	@Test
	public void colourToCommandPutsTheMixOnTheCommand() throws Exception {
		click(command("Change Variable"));
		// With green at 0 the mix becomes E2, 00, 4A, so the command's swatch turns 0xE2004A.
		onEdt(() -> all(editor, JSlider.class).get(1).setValue(0));
		JButton colourToCommand = button(editor, "Color To Command");
		click(colourToCommand);
		settle();
		assertEquals(new Color(0xE2004A), swatch(command("Change Variable")));
		assertEquals("Saved!", colourToCommand.getText());

		onEdt(() -> all(editor, JSlider.class).get(2).setValue(0));
		// A double left click on the preview swatch also stores the mix, now 0xE20000 after blue
		// went to 0; picking another command and back shows it was kept.
		mouseClick(previewPanel(), MouseEvent.BUTTON1, 2);
		assertEquals(new Color(0xE20000), swatch(command("Change Variable")));
		click(command("Show Message"));
		click(command("Change Variable"));
		settle();
		assertEquals(new Color(0xE20000), previewColor());
		// Switching tab does not clear the picked command, so the double click still stores and
		// the button still reads Saved!.
		onEdt(() -> tabs().setSelectedIndex(4));
		mouseClick(previewPanel(), MouseEvent.BUTTON1, 2);
		assertEquals("Saved!", colourToCommand.getText());
	}

	@Test
	public void commentGoesOnTheButtonAndSaveAsWritesIt() throws Exception {
		click(command("Change Variable"));
		click(menu("Change Comment For Command"));
		Dialog dialog = dialog("Set Comment For: Change Variable");
		JTextField field = all(dialog, JTextField.class).get(0);
		// Empty input is refused: the dialog stays open and the button gets no tooltip.
		onEdt(() -> {
			field.setText("");
			button(dialog, "Save Comment").doClick();
		});
		assertTrue(dialog.isShowing());
		assertEquals(null, command("Change Variable").getToolTipText());
		onEdt(() -> field.setText("warm red"));
		answer("Set Comment For: Change Variable", "Save Comment");
		assertEquals("warm red", command("Change Variable").getToolTipText());

		File theme = new File(home.getRoot(), "Warm.ini");
		// Save As writes the comment beside the key in the Color section, with the colour as six
		// hex digits.
		click(menu("Save As"));
		choose(theme);
		settle();
		Wini saved = new Wini(theme);
		assertEquals("warm red", saved.get("Color").getComment("Change Variable"));
		assertEquals("E2574A", saved.get("Color", "Change Variable"));
		click(menu("Change Comment For Command"));
		JTextField again = all(dialog("Set Comment For: Change Variable"), JTextField.class).get(0);
		onEdt(() -> again.setText("cool red"));
		answer("Set Comment For: Change Variable", "Save Comment");
		// Changing the comment alone marks the theme unsaved; New then asks to save and Cancel
		// leaves the theme as it is.
		assertTrue(menu("Save").isEnabled());
		click(menu("New"));
		answer("Save *.ini?", "Cancel");
	}

	@Test
	public void savedColourSlotsAreKeptInSettingsUnderTheHome() throws Exception {
		click(command("Change Variable"));
		// A right click stores the current mix in slot 3 and writes settings at once, before any
		// exit.
		mouseClick(slot(3), MouseEvent.BUTTON3, 1);
		settle();
		assertEquals(new Color(0xE2574A), slot(3).getBackground());
		Data data = (Data) ObjectIO.load(new File(home.getRoot(), "CTE/settings.csm").getPath());
		assertEquals(0xE2, data.red[3]);
		assertEquals(0x57, data.green[3]);
		assertEquals(0x4A, data.blue[3]);

		click(command("Show Message"));
		settle();
		// A left click on a slot loads its colour into the preview and the sliders.
		mouseClick(slot(3), MouseEvent.BUTTON1, 1);
		assertEquals(new Color(0xE2574A), previewColor());
		assertEquals(0xE2, all(editor, JSlider.class).get(0).getValue());

		restart();
		// The second start finds settings.csm, so no notice appears and the slot keeps its colour.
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
		// The Gone folder does not exist, so nothing is written and Save stays enabled.
		choose(new File(themes, "Gone/Dark"));
		settle();
		assertTrue(button(editor, "Save").isEnabled());
		click(button(editor, "Save"));
		// The chosen name has no extension, so .ini is added; red 0x12 with the default green and
		// blue gives 12574A.
		choose(new File(themes, "Dark"));
		settle();
		File saved = new File(themes, "Dark.ini");
		assertEquals("12574A", new Wini(saved).get("Color", "Change Variable"));
		assertFalse(button(editor, "Save").isEnabled());

		onEdt(() -> all(editor, JSlider.class).get(1).setValue(0x34));
		click(button(editor, "Color To Command"));
		settle();
		assertTrue(button(editor, "Save").isEnabled());
		click(menu("Save"));
		settle();
		// Save reuses the name chosen before and opens no chooser.
		assertEquals(null, chooser());
		assertEquals("12344A", new Wini(saved).get("Color", "Change Variable"));
		// With the file and its folder gone, saving again leaves the Save menu item enabled.
		saved.delete();
		themes.delete();
		click(menu("Save Color To Command"));
		click(button(editor, "Save"));
		settle();
		assertTrue(menu("Save").isEnabled());
	}

	@Test
	public void openAsksToSaveRejectsAFileWithoutColorAndLoadsAGoodOne() throws Exception {
		File bad = home.newFile("Notes.ini");
		// A file with no Color section, which Open must reject.
		Files.write(bad.toPath(), "[Other]\nx = 1\n".getBytes());
		Wini theme = new Wini(new File("default.ini"));
		theme.put("Color", "Change Variable", "123456");
		theme.get("Color").putComment("Change Variable", "a darker blue");
		File good = new File(home.newFolder("Themes"), "Dark.ini");
		theme.store(good);

		click(menu("Open Ini"));
		// Cancel on the save prompt stops Open before any chooser appears.
		answer("Save *.ini?", "Cancel");
		settle();
		assertEquals(null, chooser());

		click(menu("Open Ini"));
		answer("Save *.ini?", "No");
		choose(bad);
		// After the error the chooser shows again, so the test cancels it; the picked colours are
		// still the defaults.
		answer("File Error", "OK");
		onEdt(() -> chooser().cancelSelection());
		click(command("Change Variable"));
		settle();
		assertEquals(new Color(0xE2574A), previewColor());

		click(menu("Open Ini"));
		choose(good);
		settle();
		JButton changeVariable = command("Change Variable");
		// Keys in the opened file replace colours and comments; Show Message keeps its
		// default-theme colour, and the preview returns to Unknown.
		assertEquals(new Color(0x123456), swatch(changeVariable));
		assertEquals("a darker blue", changeVariable.getToolTipText());
		assertEquals(new Color(0x4A90E2), swatch(command("Show Message")));
		assertEquals("Preview: Unknown", preview().getTitle());
	}

	@Test
	public void newAsksToSaveAndReloadsTheDefaultTheme() throws Exception {
		click(command("Change Variable"));
		onEdt(() -> all(editor, JSlider.class).get(0).setValue(0));
		click(button(editor, "Color To Command"));
		click(menu("New"));
		answer("Save *.ini?", "No");
		settle();
		// After New with No, the swatch reads black, while picking the command again loads the
		// default 0xE2574A.
		assertEquals(Color.BLACK, swatch(command("Change Variable")));
		assertEquals("Preview: Unknown", preview().getTitle());
		click(command("Change Variable"));
		settle();
		assertEquals(new Color(0xE2574A), previewColor());
	}

	@Test
	public void flushBlackensAllSlotsAndSavesAtOnce() throws Exception {
		click(command("Change Variable"));
		// Slots 0 and 25 are the first and last of the 26.
		mouseClick(slot(0), MouseEvent.BUTTON3, 1);
		mouseClick(slot(25), MouseEvent.BUTTON3, 1);
		click(menu("Flush All Saved Colors"));
		settle();
		assertEquals(Color.BLACK, slot(0).getBackground());
		assertEquals(Color.BLACK, slot(25).getBackground());
		Data data = (Data) ObjectIO.load(new File(home.getRoot(), "CTE/settings.csm").getPath());
		// Flush writes settings at once; all 78 stored components add up to zero.
		assertEquals(0, IntStream.of(data.red).sum() + IntStream.of(data.green).sum()
				+ IntStream.of(data.blue).sum());
	}

	@Test
	public void editOptionsAndTempInfoComeBackAfterClosingAndRestart() throws Exception {
		click(menu("Show Temporary Info Tab"));
		settle();
		// The Temp Info tab is added as a sixth tab, at index 5.
		onEdt(() -> all(tabs().getComponentAt(5), JTextArea.class).get(0).setText("kept"));
		click(menu("Preview Text = Maker Code"));
		click(menu("Arrange Buttons by Column"));
		settle();
		assertEquals("kept", all(tabs().getComponentAt(5), JTextArea.class).get(0).getText());
		// Maker Code preview text begins with Show Message, and column arrangement puts tab 0 in a
		// GridBagLayout; neither option changes the command colours.
		assertTrue(all(editor, JTextPane.class).get(0).getText().startsWith("<> Show Message"));
		assertTrue(((Container) tabs().getComponentAt(0)).getLayout() instanceof GridBagLayout);
		assertEquals(new Color(0xE2574A), swatch(command("Change Variable")));

		assertEquals(0, exitStatus(() -> {
			// The close event is queued, since it opens a modal prompt that this thread must
			// answer.
			SwingUtilities.invokeLater(() -> editor.dispatchEvent(new WindowEvent(editor,
					WindowEvent.WINDOW_CLOSING)));
			answer("Save *.ini?", "No");
		}));
		restart();
		assertTrue(all(editor, JTextPane.class).get(0).getText().startsWith("<> Show Message"));
		assertTrue(((Container) tabs().getComponentAt(0)).getLayout() instanceof GridBagLayout);
		assertEquals("kept", all(tabs().getComponentAt(5), JTextArea.class).get(0).getText());
		// Choosing the option again hides the tab, leaving the five command tabs.
		click(menu("Show Temporary Info Tab"));
		settle();
		assertEquals(5, tabs().getTabCount());
	}

	@Test
	public void changeInfoWritesListIniAndIgnoresEmptyInput() throws Exception {
		click(command("Change Switch"));
		click(menu("Change Info For Command"));
		Dialog dialog = dialog("Change Info Entry for: Change Switch");
		// The second text field takes the info text.
		JTextField field = all(dialog, JTextField.class).get(1);
		String before = new Wini(new File("list.ini")).get("List", "Change Switch");
		onEdt(() -> {
			field.setText("");
			// Empty input leaves the dialog open and list.ini untouched.
			button(dialog, "Save New Info For: Change Switch").doClick();
		});
		assertTrue(dialog.isShowing());
		assertEquals(before, new Wini(new File("list.ini")).get("List", "Change Switch"));
		onEdt(() -> field.setText("Flips switches."));
		answer("Change Info Entry for: Change Switch", "Save New Info For: Change Switch");
		assertEquals(" Flips switches.", info().getText());
		// The new text is written to list.ini in the working directory, so later tests read it
		// too.
		assertEquals("Flips switches.", new Wini(new File("list.ini")).get("List", "Change Switch"));
	}

	@Test
	public void aboutShowsTheCreditsAndTheTwoLinkButtons() throws Exception {
		click(menu("About"));
		Dialog about = dialog("About Color Theme Editor");
		assertEquals(3, all(about, JTable.class).get(0).getRowCount());
		// button throws AssertionError when no button has this text, so these two calls are the
		// checks.
		button(about, "Bramble Site");
		button(about, "Ini4j Homepage");
	}

	@Test
	public void exitAsksToSaveThenWritesSettingsWithTheTempInfoText() throws Exception {
		click(menu("Show Temporary Info Tab"));
		settle();
		onEdt(() -> all(tabs().getComponentAt(5), JTextArea.class).get(0).setText("remember me"));
		File settings = new File(home.getRoot(), "CTE/settings.csm");

		// Cancel, from the Exit item or from closing the window, keeps the window open and writes
		// no settings.
		click(menu("Exit"));
		answer("Save *.ini?", "Cancel");
		SwingUtilities.invokeLater(() -> editor.dispatchEvent(new WindowEvent(editor,
				WindowEvent.WINDOW_CLOSING)));
		answer("Save *.ini?", "Cancel");
		settle();
		assertTrue(editor.isShowing());
		assertFalse(settings.exists());

		// Only a No answer lets the exit go ahead, with status 0, and settings are written on the
		// way out.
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
		// main runs on its own thread, since the modal notice would block this one until answered.
		Thread main = new Thread(() -> Editor.main(new String[0]));
		main.start();
		while (main.isAlive()) {
			Dialog notice = showing("No settings.csm");
			if (notice != null) {
				noticeShown = true;
				click(button(notice, "OK"));
			}
			// Each wait is bounded to 50 ms so the notice is looked for again while main is still
			// running.
			main.join(50);
		}
		for (Window w : Window.getWindows())
			if (w instanceof Editor && w.isShowing())
				return (Editor) w;
		throw new AssertionError("no editor window");
	}

	/**
	 * Unlike Runnable, it lets a step throw checked exceptions.
	 */
	private interface Step {
		void run() throws Exception;
	}

	private void restart() throws Exception {
		// Disposing first means the search in start finds only the new Editor window.
		tearDown();
		noticeShown = false;
		editor = start();
	}

	/** Runs a step that ends the program; System.exit is turned back and its status returned. */
	private static int exitStatus(Step step) throws Exception {
		// An array so the anonymous manager can write it; -1 means no exit yet.
		int[] status = { -1 };
		System.setSecurityManager(new SecurityManager() {
			// Allowing every other permission lets the test set the manager back to null
			// afterwards.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				// Throwing keeps the JVM running; the exception is raised in whatever thread
				// called exit.
				throw new SecurityException("exit " + code);
			}
		});
		try {
			step.run();
			// The exit may happen later on the event thread, so this waits up to 200 × 50 ms = 10
			// s.
			for (int i = 0; i < 200 && status[0] == -1; i++)
				Thread.sleep(50);
		} finally {
			System.setSecurityManager(null);
		}
		return status[0];
	}

	private static Dialog dialog(String title) throws Exception {
		// Polls for up to 10 s and returns null if no such dialog shows by then.
		for (int i = 0; i < 200 && showing(title) == null; i++)
			Thread.sleep(50);
		return showing(title);
	}

	/** Waits for the dialog with this title, presses one of its buttons and waits till it closes. */
	private static void answer(String title, String buttonText) throws Exception {
		Dialog dialog = dialog(title);
		click(button(dialog, buttonText));
		// Waiting for the close lets the next step see what the button did.
		while (dialog.isShowing())
			Thread.sleep(20);
	}

	private static JFileChooser chooser() {
		// The chooser sits inside a dialog; the first showing dialog that holds one is taken.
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
			// Setting the file and approving it on the event thread acts as typing the name and
			// pressing the approve button.
			fc.setSelectedFile(f);
			fc.approveSelection();
		});
	}

	private JMenuItem menu(String text) {
		// Each top-level element is cast to JMenu; item text is trimmed before the exact match.
		for (MenuElement m : editor.getJMenuBar().getSubElements())
			for (Component item : ((JMenu) m).getMenuComponents())
				if (item instanceof JMenuItem && ((JMenuItem) item).getText().trim().equals(text))
					return (JMenuItem) item;
		throw new AssertionError("no menu item " + text);
	}

	private static Color swatch(JButton command) {
		// The swatch is the first child of the button's first child.
		return ((Container) command.getComponent(0)).getComponent(0).getBackground();
	}

	/** The inner swatch of one of the 26 saved-colour slots. */
	private JPanel slot(int index) {
		// The grid is the first child of the panel titled Saved Colors, and each of its cells
		// holds the swatch as first child; index runs 0 to 25.
		for (JPanel p : all(editor, JPanel.class))
			if (p.getBorder() instanceof TitledBorder
					&& ((TitledBorder) p.getBorder()).getTitle().equals("Saved Colors"))
				return (JPanel) ((Container) ((Container) p.getComponent(0)).getComponent(index))
						.getComponent(0);
		throw new AssertionError("no saved colours");
	}

	private static void mouseClick(Component c, int button, int count) throws Exception {
		// Dispatched directly at (1, 1), so listeners see BUTTON3 as a right click and a count of
		// 2 as a double click.
		onEdt(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, count,
				false, button)));
	}

	private static Dialog showing(String title) {
		// Titles must match exactly; the first match is returned.
		for (Window w : Window.getWindows())
			if (w instanceof Dialog && w.isShowing() && ((Dialog) w).getTitle().equals(title))
				return (Dialog) w;
		return null;
	}

	/**
	 * Parents come before their children, in container order, so the first, second and third
	 * sliders are red, green and blue, as the tests rely on.
	 */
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

	/**
	 * Searching only the tabs keeps same-named buttons elsewhere, such as Save, out of the result.
	 */
	private JButton command(String name) {
		return button(tabs(), name);
	}

	private JTabbedPane tabs() {
		return all(editor, JTabbedPane.class).get(0);
	}

	/** The titled border of the colour preview; its first child holds the preview swatch. */
	private TitledBorder preview() {
		// The title is "Preview: " followed by the picked command's name.
		for (JPanel p : all(editor, JPanel.class))
			if (p.getBorder() instanceof TitledBorder
					&& ((TitledBorder) p.getBorder()).getTitle().startsWith("Preview: "))
				return (TitledBorder) p.getBorder();
		throw new AssertionError("no preview");
	}

	private Component previewPanel() {
		for (JPanel p : all(editor, JPanel.class))
			if (p.getBorder() == preview())
				return ((Container) p.getComponent(0)).getComponent(0);
		throw new AssertionError("no preview");
	}

	private Color previewColor() {
		return previewPanel().getBackground();
	}

	private Color previewTextColor() {
		StyledDocument doc = (StyledDocument) all(editor, JTextPane.class).get(0).getDocument();
		// The foreground of the first character of the first text pane.
		return StyleConstants.getForeground(doc.getCharacterElement(0).getAttributes());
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
		// Blocks until r has run; invokeAndWait throws if called from the event thread itself.
		SwingUtilities.invokeAndWait(r);
	}

	private static void settle() throws Exception {
		// The event queue runs in order, so this returns once all work queued before it is done;
		// it does not wait for dialogs that work opened.
		onEdt(() -> {
		});
	}
}
