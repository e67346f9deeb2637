package jalralio.smodulos.controller;

import java.sql.Timestamp;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import jalralio.ejemplo.EjemploHost;

/**
 * An in-memory H2 database with the schema, made as the example host makes its own.
 */
public class Datos {

	public static EntityManagerFactory base(String nombre) {
		return EjemploHost.crearEntityManagerFactory("jdbc:h2:mem:" + nombre + ";DB_CLOSE_DELAY=-1");
	}

	/**
	 * Runs an INSERT with its values as parameters; a value "yyyy-MM-dd HH:mm:ss" is a timestamp.
	 */
	public static void insertar(EntityManagerFactory emf, String sql, Object... valores) {
		EntityManager em = emf.createEntityManager();
		em.getTransaction().begin();
		javax.persistence.Query query = em.createNativeQuery(sql);
		for (int i = 0; i < valores.length; i++) {
			Object valor = valores[i];
			query.setParameter(i + 1, valor instanceof String s && s.matches("\\d{4}-.*:\\d\\d") ? Timestamp.valueOf(s) : valor);
		}
		query.executeUpdate();
		em.getTransaction().commit();
		em.close();
	}

	public static void abono(EntityManagerFactory emf, String fecha, double monto) {
		insertar(emf, "INSERT INTO abono_cliente(fecha, monto) VALUES (?1, ?2)", fecha, monto);
	}

	public static void credito(EntityManagerFactory emf, String fecha, double monto) {
		insertar(emf, "INSERT INTO credito_cliente(fecha, monto) VALUES (?1, ?2)", fecha, monto);
	}
}
