package scheme.Util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Reads and writes one serialized object, such as the settings kept in settings.csm.
 */
public class ObjectIO {

	/**
	 * A missing file reaches the caller as FileNotFoundException. Any other read fault is printed
	 * and gives null.
	 */
	public static Object load(String path) throws FileNotFoundException {
		// The stream is opened outside the try so that FileNotFoundException, itself an
		// IOException, reaches the caller and is not caught below.
		FileInputStream file = new FileInputStream(path);
		try (ObjectInputStream in = new ObjectInputStream(file)) {
			return in.readObject();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Write faults are printed and not passed on, so the caller cannot tell whether the file was
	 * written.
	 */
	public static void save(Object o, String path) {
		try (ObjectOutputStream out = new ObjectOutputStream(
				new FileOutputStream(path))) {
			out.writeObject(o);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
