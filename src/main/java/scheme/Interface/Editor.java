/*
 * Edits a color table kept in an INI file through ini4j, where keys map to six-digit hex RGB
 * strings. A tabbed set of buttons lists the keys in pages of 30. Clicking a button loads that
 * key's color into the shared red, green and blue fields, which the sliders, the preview box and
 * the preview text all read. "Color To Command" writes the current color back as hex and marks the
 * table unsaved, and SaveProject or a remembered path stores it. A serialized Data object under
 * the user folder keeps 26 color swatches, chooser paths, display options and the Temp Info text
 * between runs.
 */
package scheme.Interface;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.ini4j.InvalidFileFormatException;
import org.ini4j.Profile;
import org.ini4j.Wini;

import scheme.Util.ObjectIO;

/**
 * Single window that owns all editing state; the inner panel classes read and write its fields
 * directly instead of passing values around.
 */
public class Editor extends JFrame {

	private static final long serialVersionUID = 729384484081232475L;

	/**
	 * base is the content root: the tab panel sits on its WEST side and is swapped out when the
	 * button arrangement changes, while right holds the options, preview, swatches and sliders.
	 */
	private JPanel base, right;
	/**
	 * button is "Color To Command", button3 is "Save" and button2 is "Save As"; inner classes
	 * reach button and button3 to show feedback and the dirty state.
	 */
	private JButton button, button2, button3;
	/**
	 * Current color, one channel per field in 0..255, set by selecting a command, by a swatch
	 * click or by the sliders and spinners, and read by every preview and by the hex conversion.
	 */
	private int red, green, blue;
	/**
	 * Key of the selected entry in the "Color" section; it is "Unknown" at start and again after
	 * New, Open or a layout change.
	 */
	private String showCommand;
	private String hexvalue;
	/**
	 * Ends with the separator, so file names are appended directly, as in userpath +
	 * "settings.csm".
	 */
	private String userpath;
	/**
	 * True when the table on disk matches the one in memory; every color or comment edit sets it
	 * false, and it also starts false, so closing a new window still asks to save.
	 */
	private boolean saved;
	/**
	 * When true, SaveProject stores straight to openDataPath without showing a file chooser.
	 */
	private boolean openData;
	private String openDataPath;
	/**
	 * Path of the last file saved through the chooser or opened; Save writes here once savedAS is
	 * true.
	 */
	private String remPath;
	/**
	 * True once iniFile has a known target in remPath, so Save stores there without a chooser; New
	 * resets it.
	 */
	private boolean savedAS;

	private final boolean DEBUG = false;

	/**
	 * Not final because toggling "Arrange Buttons by Column" replaces the whole tab panel with a
	 * new one.
	 */
	private EventPanel event;
	/**
	 * Assigned from inside the EventPanel constructor, so each rebuilt tab panel brings its own
	 * text area.
	 */
	private InfoFeeder feeder;
	private final ColorPanel color;
	private final ChangeColor change;
	private final SaveColor saveColor;
	private final SMenuBar menuBarFrame;
	private final PreviewText preText;
	private final InfoBar infoBar;
	/**
	 * Table being edited; New reloads it from default.ini and Open replaces it with the chosen
	 * file.
	 */
	private Wini iniFile;

	/**
	 * Settings that persist across runs; it must be set before any inner panel is built, because
	 * their constructors read its flags.
	 */
	private Data data;

	public Editor() {
		// The look and feel is set before any component is created so that all of them use it; a
		// failure only prints and the default look stays.
		try {
			UIManager.setLookAndFeel(UIManager
					.getSystemLookAndFeelClassName());
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		} catch (InstantiationException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		} catch (UnsupportedLookAndFeelException e1) {
			e1.printStackTrace();
		}

		// Starting table read from default.ini in the working directory; parse and IO errors are
		// ignored here.
		try {
			iniFile = new Wini(new File("default.ini"));
		} catch (InvalidFileFormatException e2) {
		} catch (IOException e2) {
		}
		// Settings live in a CTE folder under the user home.
		userpath = System.getProperty("user.home", ".") + File.separator + "CTE" + File.separator;
		// mkdir creates only the last folder level, so the user home must already exist.
		File f = new File(userpath);
		if (!f.isDirectory())
			f.mkdir();
		try {
			// On first start settings.csm does not exist; a notice is shown, data stays null and
			// is replaced by a fresh Data below.
			data = (Data) ObjectIO.load(userpath + "settings.csm");
		} catch (FileNotFoundException e2) {
			JOptionPane.showMessageDialog(null,
					"No settings.csm found, a new one will be created",
					"No settings.csm", JOptionPane.INFORMATION_MESSAGE);
		}
		showCommand = "Unknown";
		saveColor = new SaveColor();
		// Restores the 26 saved swatches from the parallel channel arrays; with fresh settings the
		// swatches stay black.
		if (data != null) {
			for (int i = 0; i < 26; i++)
				saveColor.SetBGATWITHCOLOR(i, data.red[i], data.green[i],
						data.blue[i]);
		} else
			data = new Data();

		// Order matters: ChangeColor moves its sliders to 0, which fires listeners that call
		// color.setVorschau and preText.setTextPant, so both must exist before it, and EventPanel
		// needs data and iniFile.
		infoBar = new InfoBar();
		preText = new PreviewText();
		event = new EventPanel();
		color = new ColorPanel();
		change = new ChangeColor();
		menuBarFrame = new SMenuBar();

		saved = false;
		openData = false;
		savedAS = false;
		remPath = null;

		setTitle("Color Theme Editor 1.6.6.3 | For RPG Maker 2009 Ultimate");
		setSize(900, 500);
		// Closing is handled by the listener below, which ends the program only through
		// System.exit, so a Cancel in the save prompt keeps the window open.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setLocationRelativeTo(null);
		setResizable(false);
		setJMenuBar(menuBarFrame);
		setIconImage(new ImageIcon(getClass().getResource(
				"/Images/programicon.png")).getImage());
		// When SaveProject returns true (saved, No, or dialog closed), the Temp Info text and the
		// settings are written before exiting; on Cancel nothing happens.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				if (!saved) {
					if (SaveProject('y')) {
						if (feeder != null)
							data.doc = feeder.area.getDocument();
						ObjectIO.save(data, userpath + "settings.csm");
						System.exit(0);
					}
				} else {
					if (feeder != null)
						data.doc = feeder.area.getDocument();
					ObjectIO.save(data, userpath + "settings.csm");
					System.exit(0);
				}
				// WindowAdapter's own windowClosing does nothing, so the window stays open
				// whenever System.exit was not reached.
				super.windowClosing(e);
			}
		});

		base = new JPanel();
		base.setLayout(new BorderLayout());
		getContentPane().add(base);

		base.add(event, BorderLayout.WEST);

		right = new JPanel();
		right.setPreferredSize(new Dimension(300, 500));
		right.setLayout(new BorderLayout());

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());

		JPanel panel2 = new JPanel();
		panel2.setLayout(new BorderLayout());

		panel.add(color, BorderLayout.CENTER);
		panel.add(preText, BorderLayout.SOUTH);

		panel2.add(panel, BorderLayout.CENTER);
		panel2.add(saveColor, BorderLayout.SOUTH);

		right.add(panel2, BorderLayout.CENTER);
		right.add(change, BorderLayout.SOUTH);

		base.add(right, BorderLayout.CENTER);

		panel = new JPanel();
		panel.setBorder(BorderFactory.createTitledBorder("Options"));
		button = new JButton("Color To Command");
		button.setPreferredSize(new Dimension(129, 23));
		// Resets the label after the "Saved!" feedback once focus moves elsewhere; the Save Color
		// menu item and the preview double click grab focus for the button so this fires later.
		button.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				button.setText("Color To Command");
				super.focusLost(e);
			}
		});
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (showCommand != null) {
					// Current channels become six uppercase hex digits, e.g. red 255, green 8,
					// blue 0 gives "FF0800", stored under the selected key.
					hexvalue = translateDeziToHex(red, green, blue);
					iniFile.put("Color", showCommand, hexvalue);
					saved = false;
					// Marks the table dirty: both the Save menu item and the Save button become
					// active again.
					menuBarFrame.setSaveButton(true);
					button3.setEnabled(true);
					button.setText("Saved!");
					// Repaints the swatch of the matching button, but only on the tab that is
					// currently visible.
					SetVorschauOnButton(event.getSelectedIndex());
				}
			}
		});
		panel.add(button);
		button3 = new JButton("Save");
		// With a remembered path the table is written directly; otherwise SaveProject('n') opens
		// the chooser. On a write failure Save stays enabled and saved stays false.
		button3.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (savedAS) {
					try {
						iniFile.store(new File(remPath));
					} catch (IOException e1) {
						e1.printStackTrace();
						return;
					}
					saved = true;
					menuBarFrame.setSaveButton(false);
					button3.setEnabled(false);
				} else {
					if (SaveProject('n')) {
						saved = true;
						savedAS = true;
						menuBarFrame.setSaveButton(false);
						button3.setEnabled(false);
					}
				}
			}
		});
		panel.add(button3);
		button2 = new JButton("Save As");
		button2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// SaveProject('n') shows the chooser whenever openData is false, so Save As can
				// pick a new path even after an earlier save.
				if (SaveProject('n')) {
					saved = true;
					savedAS = true;
				}
			}
		});
		panel.add(button2);

		right.add(panel, BorderLayout.NORTH);

		base.add(infoBar, BorderLayout.SOUTH);

		pack();
		setVisible(true);
	}

	public static void main(String[] args) {
		new Editor();
	}

	/**
	 * Each channel becomes two uppercase hex digits, padded with a leading zero, e.g. 10, 255, 0
	 * gives "0A", "FF", "00" and "0AFF00". Inputs must be 0..255 to give the six characters that
	 * the hex readers below slice.
	 */
	private String translateDeziToHex(int r, int g, int b) {
		String red = Integer.toHexString(r);
		red = red.toUpperCase();
		String green = Integer.toHexString(g);
		green = green.toUpperCase();
		String blue = Integer.toHexString(b);
		blue = blue.toUpperCase();
		if (red.length() < 2) {
			red = "0" + red;
		}
		if (green.length() < 2) {
			green = "0" + green;
		}
		if (blue.length() < 2) {
			blue = "0" + blue;
		}
		return red + green + blue;
	}

	/**
	 * Reads the hex value of showCommand and parses characters 0-2, 2-4 and 4-6 as base 16, e.g.
	 * "0AFF00" gives 10, 255, 0; the key must exist with at least six hex digits. updateAll then
	 * moves the sliders and spinners to the new color.
	 */
	private void translateHexToDeziAndSetRGB() {
		red = Integer.parseInt(
				iniFile.get("Color", showCommand).substring(0, 2), 16);
		green = Integer.parseInt(
				iniFile.get("Color", showCommand).substring(2, 4), 16);
		blue = Integer.parseInt(
				iniFile.get("Color", showCommand).substring(4, 6), 16);
		change.updateAll();
	}

	/**
	 * Same parsing for any key but without touching the controls; it overwrites the shared red,
	 * green and blue, so after a bulk repaint they hold the last key read until the caller resets
	 * them.
	 */
	private void translateHexToDeziAndSetRGB2(String command) {
		red = Integer.parseInt(iniFile.get("Color", command).substring(0, 2),
				16);
		green = Integer.parseInt(iniFile.get("Color", command).substring(2, 4),
				16);
		blue = Integer.parseInt(iniFile.get("Color", command).substring(4, 6),
				16);
	}

	/**
	 * 'y' and 'd' ask whether to save first; the two only differ in wording. Any other char skips
	 * the prompt: n is set to YES_OPTION, so it saves directly. The method returns false on
	 * Cancel, when the file chooser is dismissed or when the file cannot be written. It returns
	 * true after a save, on No, or when the dialog is closed, so callers then go on without saving.
	 */
	private boolean SaveProject(char yes) {
		int n;
		if (yes == 'y')
			n = JOptionPane
					.showConfirmDialog(new JFrame(),
							"The *.ini was not saved, Save?", "Save *.ini?",
							JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		else if (yes == 'd')
			n = JOptionPane
				.showConfirmDialog(new JFrame(),
						"The current *.ini was not saved, Save?", "Save *.ini?",
						JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		else
			n = JOptionPane.YES_OPTION;
		if (n == JOptionPane.YES_OPTION) {
			// openData selects a fixed target; otherwise the user picks the file.
			if (!openData) {
				JFileChooser fc = null;
				// The chooser starts from the path remembered after the last successful save,
				// which is kept in the settings.
				if (data.oldPathS != null)
					fc = new JFileChooser(data.oldPathS);
				else
					fc = new JFileChooser();
				// The filter only hides entries in the list; a typed name may have any ending,
				// which is handled after approval.
				fc.setFileFilter(new FileFilter() {
					@Override
					public String getDescription() {
						return "Initialisierungsdatei *.ini";
					}

					@Override
					public boolean accept(File f) {
						if (f.isDirectory()
								|| f.getName().toLowerCase().endsWith(".ini")) {
							return true;
						} else
							return false;
					}
				});
				// n is reused for the chooser result, so from here on it holds a JFileChooser
				// constant, not a dialog answer.
				n = fc.showSaveDialog(null);
				if (n == JFileChooser.APPROVE_OPTION) {
					// ".ini" is appended when the name does not end with it, in any case.
					String filepath = fc.getSelectedFile().getPath();
					File f = new File(filepath);
					if (!filepath.toLowerCase().endsWith(".ini")) {
						filepath = f + ".ini";
						f = new File(filepath);
					}
					try {
						iniFile.store(f);
					} catch (IOException e) {
						e.printStackTrace();
						return false;
					}
					// Remembered so that a later Save writes here without asking; callers set
					// savedAS to make use of it.
					remPath = f.getPath();
					try {
						// Failure to resolve the canonical path only logs; the save itself still
						// counts as done.
						data.oldPathS = f.getCanonicalPath();
					} catch (IOException e) {
						e.printStackTrace();
					}
					return true;
				} else
					return false;
			} else {
				File f = new File(openDataPath);
				try {
					iniFile.store(f);
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
				return true;
			}

		} else if (n == JOptionPane.CANCEL_OPTION)
			return false;
		else
			return true;
	}

	/**
	 * Shows an open dialog until the user approves a file that parses and has a "Color" section,
	 * or leaves the dialog. It returns true only for such a file, after replacing iniFile and
	 * remembering its path in remPath and data.oldPathO; the caller sets the saved flags.
	 */
	private boolean OpenProject() {
		int n = 0;
		JFileChooser fc = null;
		if (data.oldPathO != null)
			fc = new JFileChooser(data.oldPathO);
		else
			fc = new JFileChooser();
		fc.setFileFilter(new FileFilter() {
			@Override
			public String getDescription() {
				return "Initialisierungsdatei *.ini";
			}

			@Override
			public boolean accept(File f) {
				if (f.isDirectory()
						|| f.getName().toLowerCase().endsWith(".ini")) {
					return true;
				} else
					return false;
			}
		});
		// temp is used only to check the chosen file; the accepted file is read again into iniFile
		// below.
		Wini temp = null;
		boolean approve = false;
		while (!approve) {
			n = fc.showOpenDialog(null);
			if (n == JFileChooser.APPROVE_OPTION) {
				String filepath = fc.getSelectedFile().getPath();
				File f = new File(filepath);
				try {
					temp = new Wini(f);
				} catch (InvalidFileFormatException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// A file that does not parse, or parses without a "Color" section, shows an error
				// and the chooser opens again.
				if (temp == null || temp.get("Color") == null)
					JOptionPane.showMessageDialog(null, "Invalid *.ini File!",
							"File Error", JOptionPane.ERROR_MESSAGE);
				else
					approve = true;
			} else
				approve = true;
		}
		if (n == JFileChooser.APPROVE_OPTION) {
			String filepath = fc.getSelectedFile().getPath();
			File f = new File(filepath);
			try {
				iniFile = new Wini(f);
			} catch (InvalidFileFormatException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// After this remPath points at the opened file, so Save writes back to it once the
			// caller sets savedAS.
			remPath = f.getPath();
			try {
				data.oldPathO = f.getCanonicalPath();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return true;
		}
		return false;
	}

	/**
	 * Finds the button on tab `site` whose text equals showCommand and paints its swatch with the
	 * current RGB. `site` is the selected tab index. The scan stops at the first match and checks
	 * at most 30 buttons, and no more than the tab holds. The Temp Info tab (index 5) scans tab 5
	 * and matches no swatch case, so nothing gets painted there.
	 */
	private void SetVorschauOnButton(int site) {
		String h = "";
		int k = -1;
		// The bound uses the tab panel at index site for 0 to 3 and site5 otherwise, so j never
		// passes the number of buttons on the scanned panel.
		for (int j = 0; !h.equals(showCommand) && j < 30
				&& j < (site < 4 ? (JPanel) event.getComponentAt(site) : event.site5)
						.getComponentCount(); j++) {
			if (site == 0)
				h = ((JButton) event.site1.getComponent(j)).getText();
			else if (site == 1)
				h = ((JButton) event.site2.getComponent(j)).getText();
			else if (site == 2)
				h = ((JButton) event.site3.getComponent(j)).getText();
			else if (site == 3)
				h = ((JButton) event.site4.getComponent(j)).getText();
			else
				h = ((JButton) event.site5.getComponent(j)).getText();
			if (h.equals(showCommand))
				k = j;
		}
		// k is -1 when no button label equals showCommand, and then nothing is painted.
		if (k != -1) {
			if (site == 0)
				((JPanel) ((JButton) event.site1.getComponent(k))
						.getComponent(0)).getComponent(0).setBackground(
						new Color(red, green, blue));
			else if (site == 1)
				((JPanel) ((JButton) event.site2.getComponent(k))
						.getComponent(0)).getComponent(0).setBackground(
						new Color(red, green, blue));
			else if (site == 2)
				((JPanel) ((JButton) event.site3.getComponent(k))
						.getComponent(0)).getComponent(0).setBackground(
						new Color(red, green, blue));
			else if (site == 3)
				((JPanel) ((JButton) event.site4.getComponent(k))
						.getComponent(0)).getComponent(0).setBackground(
						new Color(red, green, blue));
			else if (site == 4)
				((JPanel) ((JButton) event.site5.getComponent(k))
						.getComponent(0)).getComponent(0).setBackground(
						new Color(red, green, blue));
		}
	}

	/**
	 * Finds the button on the given tab whose label equals showCommand and sets its tooltip to
	 * that key's comment from the "Color" section; the search is the same as in
	 * SetVorschauOnButton.
	 */
	private void SetToolTipOnButton(int site) {
		String h = "";
		int k = -1;
		for (int j = 0; !h.equals(showCommand) && j < 30
				&& j < (site < 4 ? (JPanel) event.getComponentAt(site) : event.site5)
						.getComponentCount(); j++) {
			if (site == 0)
				h = ((JButton) event.site1.getComponent(j)).getText();
			else if (site == 1)
				h = ((JButton) event.site2.getComponent(j)).getText();
			else if (site == 2)
				h = ((JButton) event.site3.getComponent(j)).getText();
			else if (site == 3)
				h = ((JButton) event.site4.getComponent(j)).getText();
			else
				h = ((JButton) event.site5.getComponent(j)).getText();
			if (h.equals(showCommand))
				k = j;
		}
		if (k != -1) {
			if (site == 0)
				((JButton) event.site1.getComponent(k)).setToolTipText((iniFile
						.get("Color")).getComment(showCommand));
			else if (site == 1)
				((JButton) event.site2.getComponent(k)).setToolTipText((iniFile
						.get("Color")).getComment(showCommand));
			else if (site == 2)
				((JButton) event.site3.getComponent(k)).setToolTipText((iniFile
						.get("Color")).getComment(showCommand));
			else if (site == 3)
				((JButton) event.site4.getComponent(k)).setToolTipText((iniFile
						.get("Color")).getComment(showCommand));
			else if (site == 4)
				((JButton) event.site5.getComponent(k)).setToolTipText((iniFile
						.get("Color")).getComment(showCommand));
		}
	}

	/**
	 * With 'n' every swatch is painted black; with any other char each button's key is looked up
	 * in iniFile, its swatch painted with the stored color and its tooltip set when a comment
	 * exists. The fixed bounds assume tabs 1 to 4 hold 30 buttons and tab 5 at least 4, otherwise
	 * getComponent throws.
	 */
	private void ButtonPreviewALL(char modus) {
		String command = null;
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 30; j++) {
				if (modus == 'n') {
					if (i == 0)
						((JPanel) ((JButton) event.site1.getComponent(j))
								.getComponent(0)).getComponent(0)
								.setBackground(new Color(0, 0, 0));
					else if (i == 1)
						((JPanel) ((JButton) event.site2.getComponent(j))
								.getComponent(0)).getComponent(0)
								.setBackground(new Color(0, 0, 0));
					else if (i == 2)
						((JPanel) ((JButton) event.site3.getComponent(j))
								.getComponent(0)).getComponent(0)
								.setBackground(new Color(0, 0, 0));
					else if (i == 3)
						((JPanel) ((JButton) event.site4.getComponent(j))
								.getComponent(0)).getComponent(0)
								.setBackground(new Color(0, 0, 0));
					else {
						// Only the first four buttons of the fifth tab are reached in either mode.
						if (j < 4)
							((JPanel) ((JButton) event.site5.getComponent(j))
									.getComponent(0)).getComponent(0)
									.setBackground(new Color(0, 0, 0));
					}
				} else {
					if (i == 0) {
						// Labels come from the panels as they were built, so each label must also
						// be a key in the current iniFile for the hex parsing to work.
						command = ((JButton) event.site1.getComponent(j))
								.getText();
						translateHexToDeziAndSetRGB2(command);
						((JPanel) ((JButton) event.site1.getComponent(j))
								.getComponent(0)).getComponent(0)
								.setBackground(new Color(red, green, blue));
						String s = null;
						try {
							// A missing section makes get return null and the chained call throw;
							// the exception is swallowed and the entry treated as having no
							// comment.
							s = iniFile.get("Color").getComment(command);
						} catch (NullPointerException e) {
						}
						// When there is no comment the old tooltip is left in place rather than
						// cleared.
						if (s != null)
							((JButton) event.site1.getComponent(j))
									.setToolTipText(iniFile.get("Color")
											.getComment(command));
					} else if (i == 1) {
						command = ((JButton) event.site2.getComponent(j))
								.getText();
						translateHexToDeziAndSetRGB2(command);
						((JPanel) ((JButton) event.site2.getComponent(j))
								.getComponent(0)).getComponent(0)
								.setBackground(new Color(red, green, blue));
						String s = null;
						try {
							s = iniFile.get("Color").getComment(command);
						} catch (NullPointerException e) {
						}
						if (s != null)
							((JButton) event.site2.getComponent(j)).setToolTipText((iniFile
									.get("Color")).getComment(command));
					} else if (i == 2) {
						command = ((JButton) event.site3.getComponent(j))
								.getText();
						translateHexToDeziAndSetRGB2(command);
						((JPanel) ((JButton) event.site3.getComponent(j))
								.getComponent(0)).getComponent(0)
								.setBackground(new Color(red, green, blue));
						String s = null;
						try {
							s = iniFile.get("Color").getComment(command);
						} catch (NullPointerException e) {
						}
						if (s != null)
							((JButton) event.site3.getComponent(j)).setToolTipText((iniFile
									.get("Color")).getComment(command));
					} else if (i == 3) {
						command = ((JButton) event.site4.getComponent(j))
								.getText();
						translateHexToDeziAndSetRGB2(command);
						((JPanel) ((JButton) event.site4.getComponent(j))
								.getComponent(0)).getComponent(0)
								.setBackground(new Color(red, green, blue));
						String s = null;
						try {
							s = iniFile.get("Color").getComment(command);
						} catch (NullPointerException e) {
						}
						if (s != null)
							((JButton) event.site4.getComponent(j)).setToolTipText((iniFile
									.get("Color")).getComment(command));
					} else if (i == 4) {
						if (j < 4) {
							command = ((JButton) event.site5.getComponent(j))
									.getText();
							translateHexToDeziAndSetRGB2(command);
							((JPanel) ((JButton) event.site5.getComponent(j))
									.getComponent(0)).getComponent(0)
									.setBackground(new Color(red, green, blue));
							String s = null;
							try {
								s = iniFile.get("Color").getComment(command);
							} catch (NullPointerException e) {
							}
							if (s != null)
								((JButton) event.site5.getComponent(j)).setToolTipText((iniFile
										.get("Color")).getComment(command));
						}
					}
				}
			}
		}
	}
	
	/**
	 * Asks the JVM to run pending finalizers and a garbage collection after large objects are
	 * dropped; both calls are only requests.
	 */
	private void flushAll()
	{
		System.runFinalization();
		System.gc();
	}

	// ===========================================EVENT PANEL===============================================================================

	private class EventPanel extends JTabbedPane {

		private static final long serialVersionUID = -8163482345139400186L;
		protected JPanel site1 = generateButtons('1');
		protected JPanel site2 = generateButtons('2');
		protected JPanel site3 = generateButtons('3');
		protected JPanel site4 = generateButtons('4');
		protected JPanel site5 = generateButtons('5');
		protected JPanel siteInfo;

		public EventPanel() {
			// In row mode the grid fills left to right, two buttons per row, over 15 rows.
			if (!data.commandStyle) {
				site1.setLayout(new GridLayout(15, 2));
				site2.setLayout(new GridLayout(15, 2));
				site3.setLayout(new GridLayout(15, 2));
				site4.setLayout(new GridLayout(15, 2));
			}
			// site5's buttons are added without grid-bag constraints even in column mode, so it
			// always gets the row grid here.
			site5.setLayout(new GridLayout(15, 2));
			siteInfo = new JPanel();
			siteInfo.setPreferredSize(new Dimension(415, 500));
			// Reusing the stored Document keeps the Temp Info text across layout rebuilds and
			// restarts.
			if(data.doc != null)
				feeder = new InfoFeeder(data.doc);
			else
				feeder = new InfoFeeder();
			siteInfo.add(feeder);
			setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
			addTab("1         ", site1);
			addTab("2         ", site2);
			addTab("3         ", site3);
			addTab("4         ", site4);
			addTab("5         ", site5);
			// When shown, the Temp Info page is the sixth tab, index 5, which addDelInfo relies
			// on.
			if(data.tempInfo)
				addTab("Temp Info ", siteInfo);
			setBorder(BorderFactory.createEmptyBorder(2, 3, 2, 2));
		}
		
		/**
		 * true appends the Temp Info page; false first keeps its text in data.doc, then removes
		 * tab index 5.
		 */
		public void addDelInfo(boolean mod)
		{
			if(mod)
				addTab("Temp Info ", siteInfo);
			else {
				data.doc = feeder.area.getDocument();
				removeTabAt(5);
				flushAll();
			}
		}

		/**
		 * Builds one page: collects the keys for this page into siteContent, then adds one button
		 * per key, either in a row grid or, in column mode, placed by grid-bag constraints.
		 */
		private JPanel generateButtons(char site) {
			JPanel panel = new JPanel();
			if (!data.commandStyle)
				panel.setLayout(new GridLayout(15, 2));
			else
				panel.setLayout(new GridBagLayout());
			if (site == '5')
				panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 1));
			panel.setPreferredSize(new Dimension(415, 500));
			Vector<String> siteContent = new Vector<String>();
			Profile.Section section;
			int ie = 0;
			// each tab lists the next 30 keys across all sections
			if (site == '1') {
				// Keys of every section count here, not only "Color", in the order the sections
				// and keys iterate.
				ie = 0;
				for (String secName : iniFile.keySet()) {
					section = iniFile.get(secName);
					for (String s : section.keySet()) {
						if (ie < 30) {
							siteContent.addElement(s);
							ie++;
						}
					}
				}
			}
			if (site == '2') {
				ie = 30;
				// count runs over every key seen while ie counts the ones taken, so page 2 takes
				// keys 30 to 59; with 130 keys page 5 gets keys 120 to 129, ten buttons.
				int count = 0;
				for (String secName : iniFile.keySet()) {
					section = iniFile.get(secName);
					for (String s : section.keySet()) {
						if (ie < 60 && count >= 30) {
							siteContent.addElement(s);
							ie++;
						}
						count++;
					}
				}
			}
			if (site == '3') {

				ie = 60;
				int count = 0;
				for (String secName : iniFile.keySet()) {
					section = iniFile.get(secName);
					for (String s : section.keySet()) {
						if (ie < 90 && count >= 60) {
							siteContent.addElement(s);
							ie++;
						}
						count++;
					}
				}
			}
			if (site == '4') {
				ie = 90;
				int count = 0;
				for (String secName : iniFile.keySet()) {
					section = iniFile.get(secName);
					for (String s : section.keySet()) {
						if (ie < 120 && count >= 90) {
							siteContent.addElement(s);
							ie++;
						}
						count++;
					}
				}
			}
			if (site == '5') {
				ie = 120;
				int count = 0;
				for (String secName : iniFile.keySet()) {
					section = iniFile.get(secName);
					for (String s : section.keySet()) {
						if (ie < 150 && count >= 120) {
							siteContent.addElement(s);
							ie++;
						}
						count++;
					}
				}
			}
			// Column mode fills column 0 top to bottom, then column 1: for i = 14 count2 is 14, so
			// spalte becomes 1 and count2 wraps to 0, placing i = 15 at column 1, row 0.
			if (data.commandStyle && site != '5') {
				int spalte = 0;
				int count2 = 0;
				GridBagConstraints c = new GridBagConstraints();
				for (int i = 0; i < siteContent.size(); i++) {
					JPanel panel3 = new JPanel();
					panel3.setBorder(BorderFactory.createLoweredBevelBorder());
					panel3.setLayout(new BorderLayout());
					JPanel panel2 = new JPanel();
					panel2.setBackground(new Color(0, 0, 0));
					panel3.add(panel2, BorderLayout.CENTER);
					// The button's label and action command are both the key; the lowered bevel
					// frame with its black inner panel is its only child, the layout that the
					// swatch painters index into.
					JButton button = new JButton(siteContent.elementAt(i));
					button.setLayout(new BorderLayout());
					button.add(panel3, BorderLayout.EAST);
					// Grid-bag placement uses preferred sizes, so each button is fixed at 207 by
					// 33 here instead of stretching like in the grid.
					button.setPreferredSize(new Dimension(207, 33));
					button.addActionListener(new Action());
					button.setActionCommand(siteContent.elementAt(i));
					c.gridx = spalte;
					c.gridy = count2;
					c.fill = GridBagConstraints.BOTH;
					panel.add(button, c);
					if (count2 >= 14 && spalte == 0)
						spalte = 1;
					count2++;
					if (count2 > 14)
						count2 = 0;
				}
			} else {
				for (int i = 0; i < siteContent.size(); i++) {
					JPanel panel3 = new JPanel();
					panel3.setBorder(BorderFactory.createLoweredBevelBorder());
					panel3.setLayout(new BorderLayout());
					JPanel panel2 = new JPanel();
					panel2.setBackground(new Color(0, 0, 0));
					panel3.add(panel2, BorderLayout.CENTER);
					JButton button = new JButton(siteContent.elementAt(i));
					button.setLayout(new BorderLayout());
					button.add(panel3, BorderLayout.EAST);
					button.addActionListener(new Action());
					button.setActionCommand(siteContent.elementAt(i));
					panel.add(button);
				}
			}
			return panel;
		}

		/**
		 * Handles a click on a command button: makes its key the selection, loads its color,
		 * updates the preview and the info text from list.ini, and re-enables "Color To Command".
		 */
		public class Action implements ActionListener {

			@Override
			public void actionPerformed(ActionEvent e) {
				showCommand = e.getActionCommand();
				// This moves the sliders, whose listeners already refresh the preview; setVorschau
				// is called again so the preview's title also shows the new key.
				translateHexToDeziAndSetRGB();
				color.setVorschau();
				// The info line shows the description stored under the key in the "List" section
				// of list.ini.
				infoBar.info.setText(" " + infoBar.iniList.get("List",showCommand));
				button.setText("Color To Command");
				if (!button.isEnabled())
					button.setEnabled(true);
				preText.setTextPant();
			}

		}
	}

	// ===========================================COLOR PANEL===============================================================================

	private class ColorPanel extends JPanel {

		private static final long serialVersionUID = 8402209259899978100L;
		private final JPanel INSIDE = new JPanel();

		public ColorPanel() {
			setLayout(new BorderLayout());
			setPreferredSize(new Dimension(300, 50));
			setBorder(BorderFactory.createTitledBorder("Preview: "));
			JPanel panel = new JPanel();
			panel.setBorder(BorderFactory.createLoweredBevelBorder());
			setBG(new Color(0, 0, 0));
			panel.setLayout(new BorderLayout());
			INSIDE.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// Any even click count triggers, so a quick quadruple click saves twice; a
					// single click does nothing.
					if (e.getClickCount() > 0 && e.getClickCount() % 2 == 0) {
						if (showCommand != null) {
							hexvalue = translateDeziToHex(red, green, blue);
							iniFile.put("Color", showCommand, hexvalue);
							saved = false;
							SetVorschauOnButton(event.getSelectedIndex());
							menuBarFrame.setSaveButton(true);
							button3.setEnabled(true);
							// Focus goes to the "Color To Command" button so that its "Saved!"
							// label resets once focus leaves it.
							button.grabFocus();
							button.setText("Saved!");
						}
					}
					super.mouseClicked(e);
				}
			});
			panel.add(INSIDE);
			add(panel);
		}

		public void setVorschau() {
			setBorder(BorderFactory.createTitledBorder("Preview: "
					+ showCommand));
			INSIDE.setBackground(new Color(red, green, blue));
		}

		public void setBG(Color c) {
			INSIDE.setBackground(c);
		}

	}

	// ===========================================CHANGE COLOR===============================================================================

	private class ChangeColor extends JPanel {

		private static final long serialVersionUID = 7528695213499512898L;
		private final JSlider r, g, b;
		private SpinnerModel sm1, sm2, sm3;
		private final JSpinner rs, gs, bs;

		public ChangeColor() {
			// A JSlider built with only bounds starts at the midpoint, 127, until the setValue
			// calls at the end of this constructor.
			r = new JSlider(0, 255);
			g = new JSlider(0, 255);
			b = new JSlider(0, 255);
			sm1 = new SpinnerNumberModel(0, 0, 255, 1);
			sm2 = new SpinnerNumberModel(0, 0, 255, 1);
			sm3 = new SpinnerNumberModel(0, 0, 255, 1);
			rs = new JSpinner(sm1);
			gs = new JSpinner(sm2);
			bs = new JSpinner(sm3);

			setLayout(new BorderLayout());
			setPreferredSize(new Dimension(300, 150));
			setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 2));
			r.setBorder(BorderFactory.createTitledBorder("Red Value: "
					+ r.getValue()));
			g.setBorder(BorderFactory.createTitledBorder("Green Value: "
					+ g.getValue()));
			b.setBorder(BorderFactory.createTitledBorder("Blue Value: "
					+ b.getValue()));
			// Setting the spinner model fires the spinner listener, which sets the slider to the
			// value it already has; an unchanged value fires no further event, so the round trip
			// stops there.
			r.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent arg0) {
					sm1.setValue(r.getValue());
					r.setBorder(BorderFactory.createTitledBorder("Red Value: "
							+ r.getValue()));
					red = r.getValue();
					color.setVorschau();
					preText.setTextPant();
				}
			});
			g.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent arg0) {
					sm2.setValue(g.getValue());
					g.setBorder(BorderFactory.createTitledBorder("Green Value: "
							+ g.getValue()));
					green = g.getValue();
					color.setVorschau();
					preText.setTextPant();
				}
			});
			b.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent arg0) {
					sm3.setValue(b.getValue());
					b.setBorder(BorderFactory.createTitledBorder("Blue Value: "
							+ b.getValue()));
					blue = b.getValue();
					color.setVorschau();
					preText.setTextPant();
				}
			});
			// The spinner value is an Integer; it is parsed through its text to update the slider
			// and the channel.
			rs.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent arg0) {
					Object o = rs.getValue();
					String s = o.toString();
					r.setValue(Integer.parseInt(s));
					r.setBorder(BorderFactory.createTitledBorder("Red Value: "
							+ rs.getValue()));
					red = Integer.parseInt(s);
					color.setVorschau();
				}
			});
			gs.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent arg0) {
					Object o = gs.getValue();
					String s = o.toString();
					g.setValue(Integer.parseInt(s));
					g.setBorder(BorderFactory.createTitledBorder("Green Value: "
							+ gs.getValue()));
					green = Integer.parseInt(s);
					color.setVorschau();
					preText.setTextPant();
				}
			});
			bs.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent arg0) {
					Object o = bs.getValue();
					String s = o.toString();
					b.setValue(Integer.parseInt(s));
					b.setBorder(BorderFactory.createTitledBorder("Blue Value: "
							+ bs.getValue()));
					blue = Integer.parseInt(s);
					color.setVorschau();
					preText.setTextPant();
				}
			});
			JPanel panel = new JPanel();
			panel.setLayout(new BorderLayout());
			r.setPreferredSize(new Dimension(250, 50));
			panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 0));
			panel.add(r, BorderLayout.WEST);
			panel.add(rs, BorderLayout.EAST);
			add(panel, BorderLayout.NORTH);
			panel = new JPanel();
			panel.setLayout(new BorderLayout());
			g.setPreferredSize(new Dimension(250, 50));
			panel.add(g, BorderLayout.WEST);
			panel.add(gs, BorderLayout.EAST);
			add(panel, BorderLayout.CENTER);
			panel = new JPanel();
			panel.setLayout(new BorderLayout());
			b.setPreferredSize(new Dimension(250, 50));
			panel.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
			panel.add(b, BorderLayout.WEST);
			panel.add(bs, BorderLayout.EAST);
			add(panel, BorderLayout.SOUTH);
			// Moving from 127 to 0 fires the slider listeners, which need color and preText
			// already built by the Editor constructor.
			r.setValue(0);
			g.setValue(0);
			b.setValue(0);
			red = 0;
			green = 0;
			blue = 0;
		}

		/**
		 * Pushes the shared channels into the controls; the slider listeners write the same values
		 * back and update the spinners. The explicit spinner and border updates also cover a
		 * channel whose value did not change, when no event fires.
		 */
		public void updateAll() {
			r.setValue(red);
			g.setValue(green);
			b.setValue(blue);
			sm1.setValue(red);
			sm2.setValue(green);
			sm3.setValue(blue);
			r.setBorder(BorderFactory.createTitledBorder("Red Value: "
					+ r.getValue()));
			g.setBorder(BorderFactory.createTitledBorder("Green Value: "
					+ g.getValue()));
			b.setBorder(BorderFactory.createTitledBorder("Blue Value: "
					+ b.getValue()));
		}
	}

	// ===========================================SAVE COLOR===============================================================================

	private class SaveColor extends JPanel {

		private static final long serialVersionUID = -1662134354853845925L;
		private final JPanel INSIDE = new JPanel();

		public SaveColor() {
			setLayout(new BorderLayout());
			setBorder(BorderFactory.createTitledBorder("Saved Colors"));
			setPreferredSize(new Dimension(300, 75));
			INSIDE.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 4));
			JPanel colorPanelBorder = new JPanel();
			JPanel colorPanelInside = new JPanel();
			for (int i = 0; i < 26; i++) {
				// Final copy of the loop index so each listener keeps its own slot number.
				final int j = i;
				colorPanelBorder = new JPanel();
				colorPanelInside = new JPanel();
				colorPanelInside.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent e) {
						if (e.getButton() == MouseEvent.BUTTON3) {

							((JPanel) INSIDE.getComponent(j))
									.getComponent(0).setBackground(new Color(
									red, green, blue));
							data.red[j] = red;
							data.green[j] = green;
							data.blue[j] = blue;
							ObjectIO.save(data, userpath + "settings.csm");
						}
						if (e.getButton() == MouseEvent.BUTTON1) {
							red = data.red[j];
							green = data.green[j];
							blue = data.blue[j];
							color.setVorschau();
							change.updateAll();

						}
					}
				});
				// The frame repeats the inner panel's handling so clicks on the bevel edge act on
				// the slot too.
				colorPanelBorder.addMouseListener(new MouseAdapter() {

					@Override
					public void mouseClicked(MouseEvent e) {
						if (e.getButton() == MouseEvent.BUTTON3) {

							((JPanel) INSIDE.getComponent(j))
									.getComponent(0).setBackground(new Color(
									red, green, blue));
							data.red[j] = red;
							data.green[j] = green;
							data.blue[j] = blue;
							ObjectIO.save(data, userpath + "settings.csm");
						}
						if (e.getButton() == MouseEvent.BUTTON1) {
							red = data.red[j];
							green = data.green[j];
							blue = data.blue[j];
							color.setVorschau();
							change.updateAll();
						}
					}
				});
				colorPanelInside.setBackground(Color.BLACK);
				colorPanelBorder.setBorder(BorderFactory
						.createLoweredBevelBorder());
				colorPanelBorder.setPreferredSize(new Dimension(18, 18));
				colorPanelBorder.setLayout(new BorderLayout());
				colorPanelBorder
						.add(colorPanelInside, BorderLayout.CENTER);
				INSIDE.add(colorPanelBorder);
				add(INSIDE);
			}
		}

		/**
		 * index must be a slot 0..25; only the displayed color changes, not the values in data.
		 */
		public void SetBGATWITHCOLOR(int index, int r, int g, int b) {
			((JPanel) INSIDE.getComponent(index)).getComponent(0)
					.setBackground(new Color(r, g, b));
		}
	}

	// ===========================================SMENUBAR===============================================================================

	private class SMenuBar extends JMenuBar {

		private static final long serialVersionUID = -2881379500177842448L;
		private JMenuItem menuItemS;
		private JCheckBoxMenuItem checkBox, checkBox2, checkBox3;

		public SMenuBar() {
			JMenu menu = new JMenu(" File ");
			menu.setMnemonic(KeyEvent.VK_F);
			JMenuItem menuItem = new JMenuItem("New");
			menuItem.setIcon(new ImageIcon(getClass().getResource(
					"/Images/new.png")));
			menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N,
					KeyEvent.VK_ALT));
			// New: with unsaved edits the save prompt runs first, and on Yes, No or a closed
			// dialog default.ini is reloaded, the color zeroed and every swatch painted black;
			// Cancel leaves everything as is.
			menuItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					if (!saved) {
						if (SaveProject('y')) {
							try {
								iniFile = new Wini(new File("default.ini"));
							} catch (InvalidFileFormatException e1) {
							} catch (IOException e1) {
							}
							red = 0;
							green = 0;
							blue = 0;
							showCommand = "Unknown";
							// saved and savedAS are both false afterwards, so the next Save asks
							// for a path and closing prompts again.
							saved = false;
							savedAS = false;
							color.setVorschau();
							change.updateAll();
							infoBar.info.setText(" "
									+ infoBar.iniList.get("List",showCommand));
							// The button labels stay from the panels built at start; only their
							// swatches are reset.
							ButtonPreviewALL('n');
							flushAll();
						}
					} else {
						try {
							iniFile = new Wini(new File("default.ini"));
						} catch (InvalidFileFormatException e1) {
						} catch (IOException e1) {
						}
						red = 0;
						green = 0;
						blue = 0;
						showCommand = "Unknown";
						saved = false;
						savedAS = false;
						color.setVorschau();
						infoBar.info.setText(" "
								+ infoBar.iniList.get("List",showCommand));
						change.updateAll();
						ButtonPreviewALL('n');
						flushAll();
					}
				}
			});
			menu.add(menuItem);
			menuItem = new JMenuItem("Open Ini     ");
			menuItem.setIcon(new ImageIcon(getClass().getResource(
					"/Images/open.png")));
			menuItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// sep gates the open: it is true when the table was saved or the save prompt
					// returned true, including when No discards the edits.
					boolean sep = false;
					if (!saved) {
						if (SaveProject('d')) {
							saved = true;
							savedAS = true;
							sep = true;
						}
					} else
						sep = true;
					if (sep) {
						if (OpenProject()) {
							// Every swatch is repainted from the new table before the selection is
							// reset; that pass leaves the last key's color in the shared channels,
							// which the zeroing clears.
							ButtonPreviewALL('o');
							red = 0;
							green = 0;
							blue = 0;
							showCommand = "Unknown";
							saved = true;
							savedAS = true;
							// Loads the color stored under "Unknown" in the opened file, so that
							// key must exist there with six hex digits.
							translateHexToDeziAndSetRGB();
							color.setVorschau();
							infoBar.info.setText(" "
									+ infoBar.iniList.get("List",showCommand));
							change.updateAll();
							flushAll();
						}
					}
				}
			});
			menu.add(menuItem);
			menu.addSeparator();
			menuItemS = new JMenuItem("Save");
			menuItemS.setIcon(new ImageIcon(getClass().getResource(
					"/Images/save.png")));
			menuItemS.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
					KeyEvent.VK_ALT));
			menuItemS.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Same logic as the Save button; both disable the Save button and this menu
					// item after a successful write.
					if (savedAS) {
						try {
							iniFile.store(new File(remPath));
						} catch (IOException e1) {
							e1.printStackTrace();
							return;
						}
						saved = true;
						menuItemS.setEnabled(false);
						button3.setEnabled(false);
					} else {
						if (SaveProject('n')) {
							saved = true;
							savedAS = true;
							menuItemS.setEnabled(false);
							button3.setEnabled(false);
						}
					}
				}
			});
			menu.add(menuItemS);
			menuItem = new JMenuItem("Save As");
			menuItem.setIcon(new ImageIcon(getClass().getResource(
					"/Images/saveas.png")));
			menuItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					// Always shows the chooser when openData is false.
					if (SaveProject('n')) {
						saved = true;
						savedAS = true;
						menuItemS.setEnabled(false);
					}
				}
			});
			menu.add(menuItem);
			menu.addSeparator();
			menuItem = new JMenuItem("About");
			menuItem.setIcon(new ImageIcon(getClass().getResource(
					"/Images/about.png")));
			menuItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					new About();
				}
			});
			menu.add(menuItem);
			menu.addSeparator();
			menuItem = new JMenuItem("Exit");
			menuItem.setIcon(new ImageIcon(getClass().getResource(
					"/Images/exit.png")));
			// Same path as closing the window: settings and Temp Info text are written only when
			// the program is about to exit.
			menuItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					if (!saved) {
						if (SaveProject('y')) {
							if (feeder != null)
								data.doc = feeder.area.getDocument();
							ObjectIO.save(data, userpath + "settings.csm");
							System.exit(0);
						}
					} else {
						if (feeder != null)
							data.doc = feeder.area.getDocument();
						ObjectIO.save(data, userpath + "settings.csm");
						System.exit(0);
					}
				}
			});
			menu.add(menuItem);
			add(menu);

			menu = new JMenu(" Edit ");
			menuItem = new JMenuItem("Save Color To Command");
			menuItem.setIcon(new ImageIcon(getClass().getResource(
					"/Images/colortocommand.png")));
			menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A,
					KeyEvent.VK_ALT));
			// Same as the "Color To Command" button, plus focus moves to that button so its
			// "Saved!" label resets once focus leaves.
			menuItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					if (showCommand != null) {
						hexvalue = translateDeziToHex(red, green, blue);
						iniFile.put("Color", showCommand, hexvalue);
						saved = false;
						menuBarFrame.setSaveButton(true);
						button3.setEnabled(true);
						button.setText("Saved!");
						button.setEnabled(true);
						button.grabFocus();
						SetVorschauOnButton(event.getSelectedIndex());
					}
				}
			});
			menu.add(menuItem);
			menuItem = new JMenuItem("Flush All Saved Colors");
			menuItem.setIcon(new ImageIcon(getClass().getResource(
					"/Images/flushallsaved.png")));
			menuItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Resets all 26 slots to black, both in data and on screen, and writes
					// settings.csm immediately.
					for (int i = 0; i < 26; i++) {
						data.red[i] = 0;
						data.green[i] = 0;
						data.blue[i] = 0;
						saveColor.SetBGATWITHCOLOR(i, data.red[i],
								data.green[i], data.blue[i]);
					}
					ObjectIO.save(data, userpath + "settings.csm");
				}
			});
			menu.add(menuItem);
			menu.addSeparator();
			checkBox = new JCheckBoxMenuItem("Preview Text = Maker Code ");
			checkBox.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Stored in data and written with the settings on exit or on a swatch change;
					// the preview text switches right away.
					data.codeOrLorem = checkBox.getState();
					preText.setTextPant();
				}
			});
			checkBox.setState(data.codeOrLorem);
			menu.add(checkBox);
			checkBox2 = new JCheckBoxMenuItem("Arrange Buttons by Column");
			checkBox2.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Changing the layout rebuilds the whole tab panel from the current iniFile.
					// The swatches are reloaded and the selection is cleared. The Temp Info text
					// is kept in data for the new panel.
					data.commandStyle = checkBox2.getState();
					preText.setTextPant();
					data.doc = feeder.area.getDocument();
					base.remove(event);
					event = new EventPanel();
					base.add(event, BorderLayout.WEST);
					ButtonPreviewALL('o');
					red = 0;
					green = 0;
					blue = 0;
					showCommand = "Unknown";
					color.setVorschau();
					infoBar.info.setText(" ");
					change.updateAll();
					flushAll();
					// Relays out base after the old tab panel is removed and the new one added.
					base.validate();
				}
			});
			checkBox2.setState(data.commandStyle);
			menu.add(checkBox2);
			checkBox3 = new JCheckBoxMenuItem("Show Temporary Info Tab ");
			checkBox3.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					data.tempInfo = checkBox3.getState();
					// true appends the Temp Info page, false removes it after keeping its text.
					event.addDelInfo(data.tempInfo);
				}

			});
			// setState does not fire ActionListeners, so restoring the saved state here adds no
			// tab twice; the tab already exists from the EventPanel constructor.
			checkBox3.setState(data.tempInfo);
			menu.add(checkBox3);
			menu.addSeparator();
			menuItem = new JMenuItem("Change Info For Command");
			menuItem.setIcon(new ImageIcon(getClass().getResource(
					"/Images/changeinfo.png")));
			menuItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					new ChangeListEntry();
				}
			});
			menu.add(menuItem);
			menuItem = new JMenuItem("Change Comment For Command  ");
			menuItem.setIcon(new ImageIcon(getClass().getResource(
					"/Images/changecomment.png")));
			menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D,
					KeyEvent.VK_ALT));
			menuItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					new SetComment();
				}
			});
			menu.add(menuItem);
			add(menu);
		}

		/**
		 * Only toggles the Save menu item; callers update button3 themselves.
		 */
		public void setSaveButton(boolean b) {
			menuItemS.setEnabled(b);
		}
	}

	// =============================================PREVIEW TEXT=========================================

	private class PreviewText extends JPanel {
		private static final long serialVersionUID = 1985845323687079291L;
		protected JTextPane textPane;
		protected final String TEXT = "Lorem ipsum dolor sit amet, "
				+ "consectetur adipiscing elit. "
				+ "Sed ligula mauris, fringilla "
				+ "eu hendrerit sit amet, facilisis non nulla. "
				+ "Sed nec urna quam. Proin sollicitudin lectus eros, sit"
				+ " amet interdum urna.";
		protected final String CODE = "<> Show Message: This is a small test. \n"
				+ "<> Change Variable: [1] = 123456 \n"
				+ "<> Full Recovery: Entire party \n" + "<> ";

		public PreviewText() {
			setLayout(new BorderLayout());
			setBorder(BorderFactory.createTitledBorder("Preview Text"));
			setPreferredSize(new Dimension(300, 90));
			JPanel panel = new JPanel();
			panel.setBorder(BorderFactory.createLoweredBevelBorder());
			panel.setLayout(new BorderLayout());
			textPane = new JTextPane();
			textPane.setEditable(false);
			// Reads data.codeOrLorem, so data must be set before this panel is built.
			textPane.setDocument(docRe());
			panel.add(textPane);
			add(panel);
		}

		/**
		 * Clears the pane's own document and inserts either the event-code sample or the Lorem
		 * text with the current color as its 10-point foreground; the same document is returned
		 * and set back on the pane.
		 */
		private Document docRe() {
			Document doc = textPane.getDocument();
			SimpleAttributeSet color = new SimpleAttributeSet();
			StyleConstants.setForeground(color, new Color(red, green, blue));
			StyleConstants.setFontSize(color, 10);
			if (doc.getLength() >= 0) {
				try {
					doc.remove(0, doc.getLength());
				} catch (BadLocationException e) {
					e.printStackTrace();
				}
			}
			try {
				if (data.codeOrLorem)
					doc.insertString(0, CODE, color);
				else
					doc.insertString(0, TEXT, color);
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
			return doc;
		}

		public void setTextPant() {
			textPane.setDocument(docRe());
		}
	}

	// =================================INFO BAR===================================
	private class InfoBar extends JPanel {
		private static final long serialVersionUID = -7827583575064166679L;
		protected Wini iniList;
		protected JLabel info;

		public InfoBar() {
			try {
				iniList = new Wini(new File("list.ini"));
			} catch (InvalidFileFormatException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			setLayout(new BorderLayout());
			setPreferredSize(new Dimension(10, 23));
			add(new JSeparator(), BorderLayout.NORTH);
			// Starts with the description stored for "Unknown", the key selected at start.
			info = new JLabel(" " + iniList.get("List","Unknown"));
			add(new JLabel(" Info: "), BorderLayout.WEST);
			add(info, BorderLayout.CENTER);
		}
	}

	// =========================================ABOUT====================================================

	private class About extends JDialog {

		private static final long serialVersionUID = 9032939161333767581L;
		private final String HTML = "<html><body>";

		public About() {
			setSize(280, 210);
			setModal(true);
			setTitle("About Color Theme Editor");
			setLocationRelativeTo(base);
			setResizable(false);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			JPanel panel = new JPanel();
			panel.setPreferredSize(new Dimension(250, 44));
			panel.setLayout(new FlowLayout());
			panel.setBorder(BorderFactory.createRaisedBevelBorder());
			JPanel panel2 = new JPanel();
			panel2.setLayout(new FlowLayout());
			panel2.setPreferredSize(new Dimension(250, 50));
			JLabel label = new JLabel(new ImageIcon(getClass().getResource(
					"/Images/title.png")));
			panel2.add(label);
			panel.add(panel2);
			panel2 = new JPanel();
			panel2.setLayout(new BorderLayout());
			panel2.setPreferredSize(new Dimension(250, 10));
			panel2.add(new JSeparator(), BorderLayout.NORTH);
			panel.add(panel2);
			panel2 = new JPanel();
			panel2.setLayout(new BorderLayout());
			panel2.setPreferredSize(new Dimension(240, 50));
			String[] s = { "", "" };
			Object[][] c = { { HTML + "<b>Color Theme Editor      ", "(c) A.B." },
							 { HTML + "<b>RPG Maker 2009", "(c) Bramble" },
							 { HTML + "<b>Ini4j", "(c) Max Mustermann" } };
			// Disabling the table keeps the credit cells from being selected or edited.
			JTable credits = new JTable(c, s);
			credits.setEnabled(false);
			credits.setShowGrid(false);
			credits.setBackground(SystemColor.control);
			panel2.add(credits);
			panel.add(panel2);
			panel2 = new JPanel();
			panel2.setLayout(new BorderLayout());
			panel2.setPreferredSize(new Dimension(250, 10));
			panel2.add(new JSeparator(), BorderLayout.NORTH);
			panel.add(panel2);
			panel2 = new JPanel();
			panel2.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
			panel2.setPreferredSize(new Dimension(250, 30));
			JButton button = new JButton("Bramble Site");
			button.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						// Opens the page in the system's default browser; failures only print.
						Desktop.getDesktop().browse(
								new URI("http://bramble.example/cms/"));
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (URISyntaxException e1) {
						e1.printStackTrace();
					}
				}
			});
			panel2.add(button);
			button = new JButton("Ini4j Homepage");
			button.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						Desktop.getDesktop().browse(
								new URI("http://ini4j.sourceforge.net/"));
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (URISyntaxException e1) {
						e1.printStackTrace();
					}
				}
			});
			panel2.add(button);
			panel.add(panel2);
			getContentPane().add(panel);
			setVisible(true);
		}
	}

	// ====================================CHANGE LIST ENTRY=====================================================================

	private class ChangeListEntry extends JDialog {

		private static final long serialVersionUID = -3028074015396803195L;
		private JTextField field2;

		public ChangeListEntry() {
			setSize(500, 210);
			setModal(true);
			setTitle("Change Info Entry for: " + showCommand);
			setLocationRelativeTo(base);
			setResizable(false);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			JPanel panel = new JPanel();
			panel.setLayout(new FlowLayout());
			getContentPane().add(panel);
			JPanel panel2 = new JPanel();
			panel2.setPreferredSize(new Dimension(490, 250));
			panel2.setLayout(new FlowLayout());
			JPanel panel3 = new JPanel();
			panel3.setPreferredSize(new Dimension(480, 60));
			panel3.setBorder(BorderFactory.createTitledBorder("Old Entry"));
			JTextField field = new JTextField(infoBar.iniList.get("List",
					showCommand), 57);
			field.setEditable(false);
			field.setBackground(Color.WHITE);
			panel3.add(field);
			panel2.add(panel3);
			panel3 = new JPanel();
			panel3.setPreferredSize(new Dimension(480, 60));
			panel3.setBorder(BorderFactory.createTitledBorder("New Entry"));
			field2 = new JTextField(infoBar.iniList.get("List", showCommand),
					57);
			field2.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (field2.getText().length() > 0) {
						infoBar.iniList.put("List", showCommand, field2.getText());
						try {
							infoBar.iniList.store(new File("list.ini"));
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						infoBar.info.setText(" " + infoBar.iniList.get("List", showCommand));
						dispose();
					}
				}
			});
			field2.addFocusListener(new FocusAdapter() {
				@Override
				public void focusGained(FocusEvent e) {
					// Selecting all text on focus lets a new description replace the old one by
					// typing.
					field2.selectAll();
					super.focusGained(e);
				}
			});
			panel3.add(field2);
			panel2.add(panel3);
			panel3 = new JPanel();
			panel3.setPreferredSize(new Dimension(470, 31));
			panel3.setLayout(new BorderLayout());
			JButton button = new JButton("Save New Info For: " + showCommand);
			button.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (field2.getText().length() > 0) {
						infoBar.iniList.put("List", showCommand, field2.getText());
						try {
							infoBar.iniList.store(new File("list.ini"));
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						infoBar.info.setText(" " + infoBar.iniList.get("List", showCommand));
						dispose();
					}
				}

			});
			button.grabFocus();
			panel3.add(button);
			panel2.add(panel3);
			panel.add(panel2);
			setVisible(true);
			
		}
	}

	// =========================================SET COMMENT==================================================================

	private class SetComment extends JDialog {

		private static final long serialVersionUID = -8687211416500060644L;
		private JTextField field;

		public SetComment() {
			setSize(500, 500);
			setModal(true);
			setTitle("Set Comment For: " + showCommand);
			setLocationRelativeTo(base);
			setResizable(false);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			JPanel panel = new JPanel();
			panel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
			panel.setPreferredSize(new Dimension(490, 110));
			JPanel panel2 = new JPanel();
			panel2.setLayout(new FlowLayout());
			panel2.setBorder(BorderFactory
					.createTitledBorder("Put In The Comment"));
			panel2.setPreferredSize(new Dimension(480, 60));
			String s = null;
			try {
				// A missing "Color" section makes the chained call throw; that is caught and
				// treated as no comment.
				s = iniFile.get("Color").getComment(showCommand);
			} catch (NullPointerException e1) {
			}
			if (s != null)
				field = new JTextField(iniFile.get("Color").getComment(
						showCommand), 57);
			else
				field = new JTextField("Comment...", 57);
			field.selectAll();
			field.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (field.getText().length() > 0) {
						iniFile.get("Color").putComment(showCommand,
								field.getText());
						saved = false;
						menuBarFrame.setSaveButton(true);
						button3.setEnabled(true);
						SetToolTipOnButton(event.getSelectedIndex());
						dispose();
					}
				}
			});
			panel2.add(field);
			panel.add(panel2);
			panel2 = new JPanel();
			panel2.setPreferredSize(new Dimension(470, 31));
			panel2.setLayout(new BorderLayout());
			JButton button = new JButton("Save Comment");
			button.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (field.getText().length() > 0) {
						iniFile.get("Color").putComment(showCommand,
								field.getText());
						saved = false;
						menuBarFrame.setSaveButton(true);
						button3.setEnabled(true);
						SetToolTipOnButton(event.getSelectedIndex());
						dispose();
					}
				}
			});
			panel2.add(button);
			panel.add(panel2);
			add(panel);
			pack();
			setVisible(true);
		}
	}
	
	// ==========================INFO FEEDER==========================================
	
	private class InfoFeeder extends JPanel {

		private static final long serialVersionUID = 2006580105518983651L;
		private final JTextArea area;
		
		public InfoFeeder()
		{
			area = new JTextArea();
			setPreferredSize(new Dimension(415, 500));
			setLayout(new FlowLayout());
			area.setFont(new Font("arial", Font.PLAIN, 12));
			JScrollPane pane = new JScrollPane(area);
			pane.setWheelScrollingEnabled(true);
			pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			pane.setPreferredSize(new Dimension(390, 480));
			add(pane);
		}
		
		/**
		 * Adopts the stored Document, so edits go straight into the object that is saved again on
		 * exit or rebuild.
		 */
		public InfoFeeder(Document doc)
		{
			setPreferredSize(new Dimension(390, 500));
			setLayout(new FlowLayout());
			area = new JTextArea();
			area.setFont(new Font("arial", Font.PLAIN, 12));
			area.setDocument(doc);
			JScrollPane pane = new JScrollPane(area);
			pane.setWheelScrollingEnabled(true);
			pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			pane.setPreferredSize(new Dimension(390, 480));
			add(pane);
		}
	}

}
