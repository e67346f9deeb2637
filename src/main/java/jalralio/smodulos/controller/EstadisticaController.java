package jalralio.smodulos.controller;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Query;

/**
 * Reads the company and the customer-credit amounts through the host's EntityManagerFactory. The
 * tables are in /jalralio/smodulos/esquema.sql. Every sum covers both dates whole and comes in
 * date order.
 */
public class EstadisticaController {

	private static final String ABONOS = "abono_cliente";
	private static final String CREDITOS = "credito_cliente";
	private static final String ANIO = "EXTRACT(YEAR FROM fecha)";
	private static final String MES = ANIO + ", EXTRACT(MONTH FROM fecha)";
	private static final String DIA = MES + ", EXTRACT(DAY FROM fecha)";
	private static final String HORA = "EXTRACT(HOUR FROM fecha)";

	private EntityManagerFactory emf;

	public void setEntityManagerFactory(EntityManagerFactory emf) {
		this.emf = emf;
	}

	/**
	 * The company's money symbol, or an empty string where there is no company.
	 */
	public String getPattern() {
		Object simbolo = empresa("simbolo");
		return simbolo == null ? "" : simbolo.toString();
	}

	public String getNombreEmpresa() {
		Object nombre = empresa("nombre");
		return nombre == null ? "" : nombre.toString();
	}

	/**
	 * The company's logo as image bytes, or null.
	 */
	public byte[] getLogo() {
		return (byte[]) empresa("logo");
	}

	/** Payments received on customer credit, per day. */
	public ArrayList<Data> getAbonoClientes(LocalDate inicio, LocalDate fin) {
		return porFecha(ABONOS, DIA, inicio, fin);
	}

	public ArrayList<Data> getAbonoClientesMes(LocalDate inicio, LocalDate fin) {
		return porFecha(ABONOS, MES, inicio, fin);
	}

	public ArrayList<Data> getAbonoClientesAnio(LocalDate inicio, LocalDate fin) {
		return porFecha(ABONOS, ANIO, inicio, fin);
	}

	public ArrayList<DataTime> getAbonoClientesTime(LocalDate inicio, LocalDate fin) {
		return porHora(ABONOS, inicio, fin);
	}

	/** Credit granted to customers, per day. */
	public ArrayList<Data> getCreditoAClientes(LocalDate inicio, LocalDate fin) {
		return porFecha(CREDITOS, DIA, inicio, fin);
	}

	public ArrayList<Data> getCreditoAClientesMes(LocalDate inicio, LocalDate fin) {
		return porFecha(CREDITOS, MES, inicio, fin);
	}

	public ArrayList<Data> getCreditoAClientesAnio(LocalDate inicio, LocalDate fin) {
		return porFecha(CREDITOS, ANIO, inicio, fin);
	}

	public ArrayList<DataTime> getCreditoAClientesTime(LocalDate inicio, LocalDate fin) {
		return porHora(CREDITOS, inicio, fin);
	}

	/**
	 * A month is dated on its first day, a year on the first of January.
	 */
	private ArrayList<Data> porFecha(String tabla, String grupo, LocalDate inicio, LocalDate fin) {
		ArrayList<Data> lista = new ArrayList<>();
		for (Object[] fila : sumar(tabla, grupo, inicio, fin)) {
			int n = fila.length;
			lista.add(new Data(((Number) fila[n - 1]).doubleValue(), LocalDate.of(entero(fila[0]),
					n > 2 ? entero(fila[1]) : 1, n > 3 ? entero(fila[2]) : 1)));
		}
		return lista;
	}

	/**
	 * Summed per hour of the day over the whole range.
	 */
	private ArrayList<DataTime> porHora(String tabla, LocalDate inicio, LocalDate fin) {
		ArrayList<DataTime> lista = new ArrayList<>();
		for (Object[] fila : sumar(tabla, HORA, inicio, fin)) {
			lista.add(new DataTime(((Number) fila[1]).doubleValue(), LocalTime.of(entero(fila[0]), 0)));
		}
		return lista;
	}

	@SuppressWarnings("unchecked")
	private List<Object[]> sumar(String tabla, String grupo, LocalDate inicio, LocalDate fin) {
		return (List<Object[]>) consultar("SELECT " + grupo + ", SUM(monto) FROM " + tabla
				+ " WHERE fecha >= ?1 AND fecha < ?2 GROUP BY " + grupo + " ORDER BY " + grupo,
				Timestamp.valueOf(inicio.atStartOfDay()), Timestamp.valueOf(fin.plusDays(1).atStartOfDay()));
	}

	private Object empresa(String columna) {
		List<?> filas = consultar("SELECT " + columna + " FROM empresa ORDER BY id");
		return filas.isEmpty() ? null : filas.get(0);
	}

	/**
	 * Runs a native query with its values as parameters, on an EntityManager of its own.
	 */
	private List<?> consultar(String sql, Object... valores) {
		EntityManager em = emf.createEntityManager();
		try {
			Query query = em.createNativeQuery(sql);
			for (int i = 0; i < valores.length; i++) {
				query.setParameter(i + 1, valores[i]);
			}
			return query.getResultList();
		} finally {
			em.close();
		}
	}

	private static int entero(Object valor) {
		return ((Number) valor).intValue();
	}

	public static class Data {

		private final double money;
		private final LocalDate date;

		public Data(double money, LocalDate date) {
			this.money = money;
			this.date = date;
		}

		public double getMoney() {
			return money;
		}

		public LocalDate getDate() {
			return date;
		}
	}

	/**
	 * An amount of one of several series, told apart by id and name.
	 */
	public static class DataName extends Data {

		private final int id;
		private final String name;

		public DataName(int id, String name, double money, LocalDate date) {
			super(money, date);
			this.id = id;
			this.name = name;
		}

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}

	public static class DataTime {

		private final double dinero;
		private final LocalTime time;

		public DataTime(double dinero, LocalTime time) {
			this.dinero = dinero;
			this.time = time;
		}

		public double getDinero() {
			return dinero;
		}

		public LocalTime getTime() {
			return time;
		}
	}

	public static class DataNameTime extends DataTime {

		private final int id;
		private final String name;

		public DataNameTime(int id, String name, double dinero, LocalTime time) {
			super(dinero, time);
			this.id = id;
			this.name = name;
		}

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}
}
