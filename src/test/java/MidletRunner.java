import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.MethodSorters;
import org.junit.runners.model.InitializationError;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;
import org.microemu.app.util.MIDletResourceLoader;

/**
 * Runs a test class inside MicroEmulator. The emulator starts MyMIDlet headless, as the phone
 * would (240x320, record stores in memory), and the test class is then loaded again through the
 * emulator's MIDlet class loader, so it works on the running game's own classes and the game's
 * resource reads succeed. The pom gives every test class its own JVM, so each starts a new game.
 */
public class MidletRunner extends BlockJUnit4ClassRunner {

	public MidletRunner(Class<?> testClass) throws InitializationError {
		super(load(testClass));
	}

	private static Class<?> load(Class<?> testClass) throws InitializationError {
		try {
			if (MIDletResourceLoader.classLoader == null) {
				String tests = new File(testClass.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
				Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "delegating",
						"--appclasspath", tests, "MyMIDlet"});
				// The emulator's loader would define its own copies of JUnit's annotations, which
				// JUnit would then not see on the test methods.
				// The same holds for the emulator classes a test watches (the MIDlet's state, the
				// Message objects that Headless shows, e.g. for platformRequest).
				Class<?>[] shared = {Test.class, Test.None.class, Before.class, After.class, RunWith.class, FixMethodOrder.class,
						MethodSorters.class, MIDletBridge.class, Message.class, MessageListener.class};
				for (int i = 0; i < shared.length; i++) {
					((MIDletClassLoader) MIDletResourceLoader.classLoader).disableClassPreporcessing(shared[i]);
				}
			}
			return Class.forName(testClass.getName(), true, MIDletResourceLoader.classLoader);
		} catch (Exception e) {
			throw new InitializationError(e);
		}
	}
}
