package jalralio.sutil.fx.control;

import javafx.scene.control.Tab;

/**
 * A tab that carries the enum value it stands for.
 */
public class TabEnumerator<E> extends Tab {

	private E enumerator;

	public TabEnumerator(String texto) {
		super(texto);
	}

	public E getEnumerator() {
		return enumerator;
	}

	public void setEnumerator(E enumerator) {
		this.enumerator = enumerator;
	}
}
