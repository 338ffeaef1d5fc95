package stubs;

import java.util.Arrays;
import java.util.List;

/**
 * Reads the record of the game stand-in (stubs/native/game.c): every call that the Java side has
 * made into the game so far, oldest first, as "Name(arg, arg)".
 */
public final class GameRecord {
	static {
		try {
			// the library binds to the class loader of GameAppBase, which loads it
			Class.forName("com.fensaria.utility.GameAppBase", true, GameRecord.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private GameRecord() {
	}

	private static native String[] recorded();

	public static List<String> calls() {
		return Arrays.asList(recorded());
	}

	public static boolean has(String call) {
		return calls().contains(call);
	}
}
