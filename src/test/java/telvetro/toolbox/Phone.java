package telvetro.toolbox;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

/** What a phone has, given to the host's shadows, and how a tool is opened by its name. */
public class Phone {

	public static void setUp() {
	}

	/** The intent that a tool's launcher shortcut carries. */
	public static Intent toolIntent(String tool) {
		throw new IllegalArgumentException("No tool " + tool + " in the build yet");
	}
}
