package scheme.Interface;

import java.io.Serializable;

import javax.swing.text.Document;

/**
 * The settings kept in settings.csm: the 26 saved-colour slots, the last save and open folders,
 * the three Edit options and the Temp Info text.
 */
public class Data implements Serializable {

	/**
	 * Changing this number makes Java serialization reject settings.csm files already written, and
	 * ObjectIO.load then returns null.
	 */
	private static final long serialVersionUID = 4417263532179802815L;

	int[] red = new int[26], green = new int[26], blue = new int[26];
	String oldPathS, oldPathO;
	boolean codeOrLorem, commandStyle, tempInfo;
	Document doc;
}
