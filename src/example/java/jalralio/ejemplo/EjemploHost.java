package jalralio.ejemplo;

import java.awt.BorderLayout;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.swing.JFrame;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.apache.felix.framework.Felix;
import org.apache.felix.framework.util.FelixConstants;
import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ApplicationActionMap;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

import jalralio.seclientecrede.ClienteCredEActivator;
import jalralio.selemento.FxElement;
import jalralio.selemento.PanelElement;

/**
 * Does the point-of-sale host's part for this bundle, and no more: starts Felix with the
 * bundle's activator, gets the element through its service, hands it the frame, the user's
 * action names and an EntityManagerFactory on an H2 database file, and shows it.
 * <p>
 * System properties: ejemplo.base, the database file without ".mv.db" (ejemplo/creditos);
 * acciones, the action names the user may use, comma-separated (all of them).
 */
public class EjemploHost {

	public static void main(String[] args) throws Exception {
		Felix felix = iniciarFelix();
		String base = new File(System.getProperty("ejemplo.base", "ejemplo/creditos")).getAbsolutePath();
		EntityManagerFactory emf = crearEntityManagerFactory("jdbc:h2:file:" + base);
		String acciones = System.getProperty("acciones");
		SwingUtilities.invokeLater(() -> {
			JFrame frame = mostrar(obtenerElemento(felix.getBundleContext()), emf,
					acciones == null ? null : Arrays.asList(acciones.split(",")));
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		});
	}

	/**
	 * An embedded Felix that starts ClienteCredEActivator with its system bundle.
	 */
	public static Felix iniciarFelix() throws Exception {
		Map<String, Object> config = new HashMap<>();
		config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString());
		config.put(FelixConstants.SYSTEMBUNDLE_ACTIVATORS_PROP, List.of(new ClienteCredEActivator()));
		Felix felix = new Felix(config);
		felix.start();
		return felix;
	}

	/**
	 * The element registered by the activator; it is created by this call.
	 */
	public static PanelElement obtenerElemento(BundleContext context) {
		return context.getService(context.getServiceReference(PanelElement.class));
	}

	/**
	 * The tables of esquema.sql are made where the database lacks them.
	 */
	public static EntityManagerFactory crearEntityManagerFactory(String url) {
		return Persistence.createEntityManagerFactory("ejemplo", Map.of("javax.persistence.jdbc.url",
				url + ";INIT=RUNSCRIPT FROM 'classpath:jalralio/smodulos/esquema.sql'"));
	}

	/**
	 * Shows the element in a frame under a toolbar of its actions, on the Swing thread. Null
	 * acciones stands for all of them. The JavaFX screen is built afterwards on the JavaFX thread.
	 */
	public static JFrame mostrar(PanelElement elemento, EntityManagerFactory emf, List<String> acciones) {
		JFrame frame = new JFrame("Estadísticas de crédito a clientes");
		ApplicationActionMap mapa = Application.getInstance().getContext().getActionMap(elemento);
		List<String> nombres = Arrays.stream(elemento.getClass().getMethods())
				.filter(m -> m.isAnnotationPresent(Action.class)).map(m -> m.getName()).sorted().toList();
		JToolBar barra = new JToolBar();
		nombres.forEach(nombre -> barra.add(mapa.get(nombre)));
		elemento.setMainFrame(frame);
		elemento.setListaAcciones(acciones == null ? nombres : acciones);
		frame.add(barra, BorderLayout.NORTH);
		frame.add(elemento, BorderLayout.CENTER);
		frame.setSize(1200, 720);
		frame.setVisible(true);
		Platform.runLater(() -> {
			((FxElement) elemento).initEntityManagerFactory(emf);
			((FxElement) elemento).constructorFX();
			elemento.onSelected();
			SwingUtilities.invokeLater(elemento::revalidate);
		});
		return frame;
	}
}
