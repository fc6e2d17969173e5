/*
 * Fills an SWT combo with package-type names read from tipo-bulto.properties and maps the selected
 * name back to its code. The file holds name#code entries, each ended by ';', and main regenerates
 * it from a cursor returned by a database function. Each lookup rereads and retokenizes the file,
 * so it reflects the latest run of main.
 */
package aereo.util;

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

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class TipoBulto
{
	private Composite parent;
	private Lista tpBultos;
	
	public TipoBulto(Composite parent)
	{
		this.parent = parent;
		initTipoBulto();
	}

	private void initTipoBulto()
	{
		Label label = new Label(parent, SWT.NONE);
		label.setSize(200,20);
		label.setLocation(10,10);
		label.setText("Seleccione el Tipo de Bulto:");
		label.setFont(new Font(parent.getDisplay(),"Tahoma",8,SWT.NORMAL));		
		label.addDisposeListener(e -> label.getFont().dispose());
		// The arguments 0, -1 and '#' make getListado keep only each entry's text before '#', so
		// the combo shows names without codes.
		tpBultos = new Lista(parent, getListado("tipo-bulto.properties", ";", 0, -1, "#"));		
		tpBultos.getLista().setFont(new Font(parent.getDisplay(), "Tahoma", 8,SWT.NORMAL));	
		tpBultos.getLista().addDisposeListener(e -> tpBultos.getLista().getFont().dispose());
		tpBultos.setPropiedades(10, 40, 0, 275);
	}
	
	/**
	 * Splits each full entry at its first '#'. For a file holding CAJA#01;SOBRE#02; with SOBRE
	 * selected, the result is 02. With no match the result stays empty; a read failure yields a
	 * null array, and the exception from reading its length is caught, so the result is also
	 * empty.
	 */
	public String getCDTPBulto()
	{
		String resultado = new String();
		
		try
		{
			String nombre = tpBultos.getText();
			String[] array = getListado("tipo-bulto.properties", ";", -1, -1, null);
			
			for(int i = 0; i < array.length; i++)
			{
				String campo = array[i];
				if(nombre.equals(campo.substring(0, campo.indexOf("#"))))				
				{
					resultado = campo.substring(campo.indexOf("#") + 1, campo.length());
					break;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return resultado;		
	}
	/**
	 * Returns the text before '#' of the matching entry, which equals the selected text whenever a
	 * match exists.
	 */
	public String getNMTPBulto()
	{
		String resultado = new String();
		
		try
		{
			String nombre = tpBultos.getText();
			String[] array = getListado("tipo-bulto.properties", ";", -1, -1, null);
			
			for(int i = 0; i < array.length; i++)
			{
				String campo = array[i];
				if(nombre.equals(campo.substring(0, campo.indexOf("#"))))				
				{
					resultado = campo.substring(0, campo.indexOf("#"));
					break;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return resultado;		
	}	
	/**
	 * Returns the text after '#' of the first entry whose name equals the selection, or an empty
	 * string when none does.
	 */
	public String getIDTPBulto()
	{
		String resultado = new String();
		
		try
		{
			String nombre = tpBultos.getText();
			String[] array = getListado("tipo-bulto.properties", ";", -1, -1, null);
			
			for(int i = 0; i < array.length; i++)
			{
				String campo = array[i];
				if(nombre.equals(campo.substring(0, campo.indexOf("#"))))				
				{
					resultado = campo.substring(campo.indexOf("#") + 1, campo.length());
					break;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return resultado;		
	}		
	/**
	 * Joins all lines without separators before splitting by token, so an entry may span several
	 * lines or share one. With ex1 and ex2 both set, each token is cut to [ex1, ex2); with only
	 * ex1 and char1 set, it is cut to [ex1, first char1); otherwise it is kept whole. A read error
	 * is printed and null is returned.
	 */
	private String[] getListado(String propertie, String token, int ex1, int ex2, String char1)
	{
		Vector vReturn = new Vector();			
		BufferedReader lector = null;			
		String[] listado = null;				
		String sLinea = new String();
		
		String nomPropertie = new String();

		try
		{
			FileReader fr = new FileReader(locacion.util.Util.getPATH() + "/src/aereo/util/properties/" + propertie);
			
			lector = new BufferedReader(fr);
			
			while((sLinea = lector.readLine()) != null)
			{
				nomPropertie += sLinea;
			}
			
			lector.close();
			
			StringTokenizer st = new StringTokenizer(nomPropertie, token);
			
			while(st.hasMoreTokens())
			{
				String sAux = st.nextToken();
				
				if (ex1 != -1 && ex2 != -1)
					sAux = sAux.substring(ex1, ex2);
				else
					if (ex1 != -1 && char1 != null)
						sAux = sAux.substring(ex1, sAux.indexOf(char1));
				
				vReturn.add(sAux);
			}
			
			listado = new String[vReturn.size()];
			
			for (int i = 0; i < vReturn.size(); i++)
				listado[i] = (String)vReturn.get(i);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}				
		
		return listado;
	}	
	/**
	 * Conexion a la base de datos Oracle
	 */		
	private static Connection getConn()
	{
		Connection c = null;
		
		try
		{
			DriverManager.registerDriver(new OracleDriver());			
			// Connection settings come from the system properties sda.db.url, sda.db.user and
			// sda.db.password, falling back to built-in defaults; null is returned when connecting
			// fails.
			c = DriverManager.getConnection(System.getProperty("sda.db.url", "jdbc:oracle:thin:@172.20.100.100:1521:test"),  System.getProperty("sda.db.user", "DB_USER"), System.getProperty("sda.db.password", "DB_PASSWORD"));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return c;		
	}	
	/**
	 * Calls the stored function FGet_TiposBulto, which returns a cursor, and rewrites
	 * tipo-bulto.properties with one tp_bulto#cod_bulto; entry per row. The format requires that
	 * neither column contains ';' or '#', because getListado and the lookups split on those
	 * characters.
	 */
	public static void main(String[] args)
	{
		Connection c = null;		
		CallableStatement cs = null; 
		ResultSet rsret = null;
		String linea = new String();

		try
		{		
			// If getConn returns null, prepareCall throws, the outer catch prints the exception,
			// and the file is not touched.
			c = getConn();	
			
			cs = c.prepareCall("{ call ? := documentos.AEREO_CONSULTAS.FGet_TiposBulto }");								
			cs.registerOutParameter(1, OracleTypes.CURSOR);
			cs.execute();
			
			rsret = (ResultSet)cs.getObject(1);			

			while(rsret.next())
			{
				String linea2 = new String();
				
				linea2+= rsret.getString("tp_bulto") + "#" + rsret.getString("cod_bulto") + ";";
				
				linea+= linea2;
			}
			
			// Rows are first joined with ';' and then split again, so each line written is a
			// single entry followed by its terminating ';'.
			StringTokenizer obtainTkn = new StringTokenizer(linea, ";");				
			BufferedWriter buffOut = null;
			PrintWriter printOut = null;
			
			try
			{
				// FileWriter opens the file for overwriting, not appending, so only the rows from
				// this run remain.
				buffOut = new BufferedWriter(new FileWriter(locacion.util.Util.getPATH() + "/src/aereo/util/properties/" + "tipo-bulto.properties"));				
				printOut = new PrintWriter(buffOut);
				
				while(obtainTkn.hasMoreTokens()) 
				{																	
					String a = null;
					a = obtainTkn.nextToken();				
					a= a + ";"; // ultimo separador
					printOut.println(a);
				}
				
				printOut.close();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// The cursor, the statement and the connection are closed in reverse order of opening,
			// each in its own try so that one failure does not skip the rest.
			try
			{
				if(rsret != null)
					rsret.close();
			}
			catch(Exception e2)
			{
			}
			try
			{
				if(cs != null)
					cs.close();
			}
			catch(Exception e2)
			{
			}
			try
			{
				if(c != null)
					c.close();
			}
			catch(Exception e2)
			{
			}
		}
	}
}
