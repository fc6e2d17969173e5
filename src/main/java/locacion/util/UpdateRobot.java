/*
 * Standalone batch that rebuilds the per-country location files straight from an Oracle database.
 * It reads the country ids from paises.properties and calls the stored function
 * DOCUMENTOS_CONSULTAS.FGet_Locaciones once per id. Each non-empty result is written to a file
 * named after the country code the database returned. The whole run happens in the constructor,
 * which main starts, and each database call opens and closes its own connection.
 */
package locacion.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.jdbc.OracleTypes;
import oracle.jdbc.driver.OracleDriver;

public class UpdateRobot{

	
	/**
	 * constructor
	 */
	public UpdateRobot(){
	   	
		initUpdate();
	}

	/*
	 * genera el archivo de locaciones de cada pais
	 */
	private void initUpdate(){
		
		Vector codPais=getIdPais();
		
		for(int i=0;i<codPais.size();i++){
			String cd=(String)codPais.get(i);
			// Empty ids are skipped; an id that returns no rows is only printed to standard
			// output.
			if(cd!=null && !cd.equals("")){
				Vector loc= getLoc(cd);
				if(!loc.isEmpty()){
					creaLoc(loc);
				}else
					System.out.println(cd);
			}
		}
		
		
	}

	/*
	 * lee los id de pais del archivo de propiedades de paises
	 */
	private Vector getIdPais() {

		Vector vector = new Vector();

		FileReader fr = null;
		BufferedReader br = null;
		String line = new String();
		String texto = new String();

		try {

			fr = new FileReader(
				Util.getPATH() + "/src/locacion/properties/paises.properties");
			br = new BufferedReader(fr);

			while ((line = br.readLine()) != null) {
				// Lines are joined with no separator, so entries stay apart only through their
				// ';'.
				texto += line;
			}
			br.close();
			
			StringTokenizer st = new StringTokenizer(texto,";");
			while(st.hasMoreTokens()){
				String pais = st.nextToken();
				// Keeps the text between the first '#' and the last '-', so the entry
				// "Chile#10-CL" contributes "10".
				vector.add(pais.substring(pais.trim().indexOf("#")+1,pais.trim().lastIndexOf("-")));
			}
			
			

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return vector;

	}

	/**
	 * conecta a la base de datos
	 */	
	private Vector getLoc(String codPais) {

		Vector loc = new Vector();

		Connection con = null;
		CallableStatement cs = null;
		ResultSet rs = null;

		try {
			con = getConn();
			cs = con
			.prepareCall("{ call ? := DOCUMENTOS_CONSULTAS.FGet_Locaciones(?) }");
			cs.registerOutParameter(1, OracleTypes.CURSOR);
		    // A non-numeric id throws here; the catch leaves the vector empty, so initUpdate skips
		    // that country.
		    cs.setInt(2,Integer.parseInt(codPais));
			cs.execute();

			rs = (ResultSet) cs.getObject(1);
			if (rs.next()) {
				// Element 0 holds the country code used as the file name; location rows follow
				// from index 1.
				loc.add(rs.getString("cod_pais"));

				// The call runs a second time to get a fresh cursor, because the check above
				// already consumed the first row.
				cs.execute();

				rs = (ResultSet) cs.getObject(1);

				while (rs.next()) {

					// Each row is stored as "locacion#cod_locacion;", already ending in the
					// separator.
					loc
							.add(rs.getString("locacion") + "#"
									+ rs.getString("cod_locacion") + ";");

				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Each resource closes in its own try, so a failure while closing one still lets the
			// others close.
			try {
				if (rs != null)
					rs.close();
				rs = null;
			} catch (Exception ex) {
			}
			try {
				if (cs != null)
					cs.close();
				cs = null;
			} catch (Exception ex) {
			}
			try {
				if (con != null)
					con.close();
				con = null;
			} catch (Exception ex) {
			}
		}

		return loc;

	}

	
	public static void creaLoc(Vector loc){
		BufferedWriter bw = null;
		PrintWriter pw = null;
		try {
			// Element 0 names the file; an empty vector throws here and only the stack trace is
			// printed.
			String localidad = (String)loc.get(0);
			bw =
				new BufferedWriter(
					new FileWriter(
						Util.getPATH() + "/src/locacion/properties/" + localidad.trim() + ".properties"));
			pw = new PrintWriter(bw);
			for(int i=1; i<loc.size(); i++){
				pw.println(loc.get(i));	
			}
			pw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		
	}
	
	private static Connection getConn()
	{

		Connection con = null;

		try {

			DriverManager.registerDriver(new OracleDriver());
			// Connection settings come from the sda.db.* system properties, with built-in
			// defaults; on failure null is returned, and getLoc's first use of it then fails
			// inside its own try.
			con =
				DriverManager.getConnection(
					System.getProperty("sda.db.url", "jdbc:oracle:thin:@203.0.113.10:1521:DBL2"),
					System.getProperty("sda.db.user", "<db-user>"),
					System.getProperty("sda.db.password", "<db-password>"));

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return con;

	}

	/**
	 * 
	 * ejecuta la actualizacion
	 * @param args
	 */
	public static void main(String[] args) {
		new UpdateRobot();
	}

}
