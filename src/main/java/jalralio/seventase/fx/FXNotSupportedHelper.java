package jalralio.seventase.fx;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

import jalralio.selemento.PanelElement;

/**
 * Tells the user, inside the element, that its JavaFX screen cannot be shown on this system.
 */
public class FXNotSupportedHelper {

	public static void setNotSupporte(PanelElement element) {
		element.add(new JLabel("Esta pantalla requiere Windows Vista o posterior.", SwingConstants.CENTER),
				BorderLayout.CENTER);
	}
}
