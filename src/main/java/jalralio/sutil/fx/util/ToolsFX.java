/*
 * Pins the node to every edge of its AnchorPane at the same gap, so it resizes with the pane.
 */
package jalralio.sutil.fx.util;

import javafx.scene.Node;
import javafx.scene.layout.AnchorPane;

public class ToolsFX {

	public static void setAnchors(Node node, double valor) {
		AnchorPane.setTopAnchor(node, valor);
		AnchorPane.setRightAnchor(node, valor);
		AnchorPane.setBottomAnchor(node, valor);
		AnchorPane.setLeftAnchor(node, valor);
	}
}
