package jalralio.sutil.com;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * A SwingWorker that covers the frame with a pane of a colour and a message while it works, and
 * takes it away when it is done.
 */
public abstract class GlassPaneWorker extends SwingWorker<Object, Object> {

	/**
	 * Starts the work. Safe from any thread; the pane is shown and removed on the Swing thread.
	 * The icon, when not null, is shown beside the message.
	 */
	public void execute(Color color, JFrame frame, String mensaje, Icon icono) {
		JPanel panel = new JPanel(new GridBagLayout()) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void paintComponent(Graphics g) {
				g.setColor(color);
				g.fillRect(0, 0, getWidth(), getHeight());
			}
		};
		panel.setOpaque(false);
		panel.add(new JLabel(mensaje, icono, JLabel.CENTER));
		// Swallows the clicks so the covered screen cannot be used meanwhile.
		panel.addMouseListener(new MouseAdapter() {
		});
		Component anterior = frame == null ? null : frame.getGlassPane();
		if (frame != null) {
			SwingUtilities.invokeLater(() -> {
				frame.setGlassPane(panel);
				panel.setVisible(true);
			});
		}
		// State changes reach the listeners on the Swing thread, after the pane was shown.
		addPropertyChangeListener(e -> {
			if ("state".equals(e.getPropertyName()) && isDone()) {
				if (frame != null) {
					panel.setVisible(false);
					frame.setGlassPane(anterior);
				}
				try {
					get();
				} catch (InterruptedException | ExecutionException ex) {
					Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
				}
			}
		});
		execute();
	}
}
