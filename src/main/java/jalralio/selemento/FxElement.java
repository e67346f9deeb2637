package jalralio.selemento;

import javax.persistence.EntityManagerFactory;

/**
 * An element whose screen is JavaFX. The host calls both methods on the JavaFX thread,
 * initEntityManagerFactory first.
 */
public interface FxElement {

	void initEntityManagerFactory(EntityManagerFactory emf);

	void constructorFX();
}
