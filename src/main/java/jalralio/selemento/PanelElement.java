package jalralio.selemento;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * A screen of the host program. The host hands in its main frame and the action names the
 * current user may use before it shows the element.
 */
public abstract class PanelElement extends JPanel {

	private static final long serialVersionUID = 1L;

	private JFrame mainFrame;
	private List<String> listaAcciones = new ArrayList<>();

	public JFrame getMainFrame() {
		return mainFrame;
	}

	public void setMainFrame(JFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	public List<String> getListaAcciones() {
		return listaAcciones;
	}

	public void setListaAcciones(List<String> listaAcciones) {
		this.listaAcciones = listaAcciones;
	}

	public abstract void recuperarFocus();

	/**
	 * Called by the host each time the element is shown.
	 */
	public abstract void onSelected();

	public abstract void procesarPermisos();
}
