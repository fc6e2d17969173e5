/*
 * Stand-in for the customs Oracle database: a JDBC driver for URLs
 * "jdbc:pgstub://host:port/base" that hands on to PostgreSQL. The Oracle call
 * "{ call ? := PKG.FUNC(args) }" is passed on as "{ ? = call PKG.FUNC(args) }", and an
 * OracleTypes.CURSOR out parameter as a refcursor, so that the PL/pgSQL functions of
 * documentos.sql answer it. Autocommit is off, so the cursor can be fetched.
 */
package pgstub;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.jdbc.OracleTypes;

public class Driver implements java.sql.Driver {

	private static final String PREFIJO = "jdbc:pgstub:";

	private static final Integer CURSOR = Integer.valueOf(OracleTypes.CURSOR);

	private static final Pattern LLAMADA =
		Pattern.compile("\\{\\s*call\\s+\\?\\s*:=\\s*(.*?)\\s*\\}", Pattern.DOTALL);

	private final java.sql.Driver pg = new org.postgresql.Driver();

	// DriverManager loads the class through META-INF/services; the driver registers itself
	static {
		try {
			DriverManager.registerDriver(new Driver());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		Connection con = pg.connect("jdbc:postgresql:" + url.substring(PREFIJO.length()), info);
		con.setAutoCommit(false);
		return (Connection) envuelve(con, Connection.class);
	}

	static String traduce(String sql) {
		Matcher m = LLAMADA.matcher(sql);
		return m.matches() ? "{ ? = call " + m.group(1) + " }" : sql;
	}

	private static Object envuelve(Object real, Class tipo) {
		return Proxy.newProxyInstance(Driver.class.getClassLoader(), new Class[] { tipo },
			(proxy, metodo, args) -> {
				String nombre = metodo.getName();
				if (nombre.equals("prepareCall"))
					args[0] = traduce((String) args[0]);
				if (nombre.equals("registerOutParameter") && CURSOR.equals(args[1]))
					args[1] = Integer.valueOf(Types.REF_CURSOR);
				try {
					Object r = metodo.invoke(real, args);
					return nombre.equals("prepareCall") ? envuelve(r, CallableStatement.class) : r;
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			});
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIJO);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
