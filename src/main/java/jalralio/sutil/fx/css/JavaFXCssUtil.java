package jalralio.sutil.fx.css;

import javafx.application.Platform;

/**
 * Prepares the JavaFX runtime for screens hosted in Swing.
 */
public class JavaFXCssUtil {

	/**
	 * Keeps the JavaFX runtime alive when a hosted screen is hidden, so it can be shown again.
	 */
	public static void checkEnvironment() {
		Platform.setImplicitExit(false);
	}
}
