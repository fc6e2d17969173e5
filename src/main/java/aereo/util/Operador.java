/*
 * Loads operator entries from an XML document in the properties directory with JAXB, fills an SWT
 * combo with their names, and maps the name selected there back to that entry's id, address or
 * city. Every lookup re-reads and unmarshals the file through getIterator, so results follow the
 * file's current contents. The static main method regenerates that file: it fetches a vector of
 * records through Start, builds a new Documento, validates it and marshals it over the XML file.
 * While it runs it shows a progress shell and then message boxes, all parented on the static comp,
 * which setParent must set first.
 */
package aereo.util;

import aereo.operadores.schema.Documento;
import aereo.operadores.schema.DocumentoType;
import aereo.operadores.schema.ObjectFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.Validator;

import oracle.jdbc.driver.OracleDriver;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

import sms.soap.Start;

public class Operador
{	
	private Composite parent;
	/**
	 * Combo wrapper built by init or init2; it stays null after the no-argument constructor, so
	 * the methods that read the selection need one of the other constructors to have run.
	 */
	private Lista operadores;	
	/**
	 * Base name of the XML file; every caller appends the .xml suffix itself.
	 */
	private String nmPropertie;
	/**
	 * Display source and message box parent for the static main and barraEstado; it is set only
	 * through setParent.
	 */
	private static Composite comp;	
	/**
	 * Builds the label and the positioned combo at once; parent must be live because fonts and
	 * widgets are created on its display.
	 */
	public Operador(Composite parent, String nmPropertie)
	{
		this.parent = parent;		
		this.nmPropertie = nmPropertie;		
		init();
	}
	/**
	 * Builds only the combo, with no label and no setPropiedades call, so placing it is left to
	 * the caller.
	 */
	public Operador(Composite parent, String nmPropertie, String newjaxb)
	{
		this.parent = parent;		
		this.nmPropertie = nmPropertie;		
		init2();
	}
	
	/**
	 * Leaves every field null; on such an instance only the methods that take the file name as an
	 * argument, and the static ones, can be used.
	 */
	public Operador()
	{
		
	}
	
	private void init()
	{
		Label label = new Label(parent, SWT.NONE);
		label.setSize(200,20);
		label.setLocation(10,10);
		label.setText("Seleccione:");
		// An SWT Font holds a native resource, so each font created here is disposed by a listener
		// when its widget is disposed; without the listener it would never be released.
		label.setFont(new Font(parent.getDisplay(),"Tahoma",8,SWT.NORMAL));		
		label.addDisposeListener(e -> label.getFont().dispose());
		// The combo lists each operator's nombre in document order, or the single placeholder
		// entry when the file is missing.
		operadores = new Lista(parent, getListado(nmPropertie + ".xml"));	
		operadores.getLista().setFont(new Font(parent.getDisplay(), "Tahoma", 8,SWT.NORMAL));	
		operadores.getLista().addDisposeListener(e -> operadores.getLista().getFont().dispose());
		operadores.setPropiedades(10, 40, 0, 375);	
	}
	private void init2()
	{	
		operadores = new Lista(parent, getListado(nmPropertie + ".xml"));	
		operadores.getLista().setFont(new Font(parent.getDisplay(), "Tahoma", 8,SWT.NORMAL));		
		operadores.getLista().addDisposeListener(e -> operadores.getLista().getFont().dispose());
	}
	public Lista getOperadores()
	{
		return operadores;
	}		
	/**
	 * Returns the combo text, or an empty string when that text is null.
	 */
	public String getNMOp()
	{
		String resultado = "";
		
		if(operadores.getText() != null)
			resultado = operadores.getText();
		
		return resultado;		
	}
	/**
	 * Reverse lookup: returns the nombre of the first entry whose valorId equals idop, or an empty
	 * string when nothing matches, the file is missing, it has no entries or reading fails.
	 */
	public String getNMOpxId(String idop, String nProPertie)
	{
		String resultado = "";
		try
		{			
			// getIterator is called once as a test and again to get the iterator, so the file is
			// unmarshalled twice per lookup.
			if(getIterator(nProPertie+".xml") != null)
			{
				Iterator operadorIterator = getIterator(nProPertie+".xml");
				while (operadorIterator.hasNext()) 
				{					
					DocumentoType.OperadoresType.OperadorType operadorType = (DocumentoType.OperadoresType.OperadorType) operadorIterator.next();
					
					if(operadorType.getValorId().equals(idop) && operadorType.getNombre() != null)
					{	
						resultado = operadorType.getNombre();
						break;
					}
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
	 * Returns the first entry whose nombre equals nmop, as an OperadorType typed as Object, or
	 * null when none matches.
	 */
	public Object getOpObj(String nmop, String nProPertie)
	{
		Object resultado = null;
		try
		{			
			if(getIterator(nProPertie+".xml") != null)
			{
				Iterator operadorIterator = getIterator(nProPertie+".xml");
				while (operadorIterator.hasNext()) 
				{					
					DocumentoType.OperadoresType.OperadorType operadorType = (DocumentoType.OperadoresType.OperadorType) operadorIterator.next();
					
					if(operadorType.getNombre().equals(nmop))
					{							
						resultado = operadorType;
						break;
					}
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
	 * Matches the combo's current text against nombre in the file named by nmPropertie and returns
	 * that entry's valorId. Entries with a null valorId are skipped, and the result is empty when
	 * nothing matches. Two entries with the same nombre resolve to the first one in document
	 * order.
	 */
	public String getIDOp()
	{
		String resultado = "";
		
		try
		{
			String nombre = operadores.getText();			
			
			if(getIterator(nmPropertie+".xml") != null)
			{
				Iterator operadorIterator = getIterator(nmPropertie+".xml");
				while (operadorIterator.hasNext()) 
				{					
					DocumentoType.OperadoresType.OperadorType operadorType = (DocumentoType.OperadoresType.OperadorType) operadorIterator.next();
					
					if(operadorType.getNombre().equals(nombre) && operadorType.getValorId() != null)
					{	
						resultado = operadorType.getValorId();
						break;
					}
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
	 * Same name lookup as getIDOp, but returns direccion; entries without a direccion (main leaves
	 * it unset for ***) are skipped.
	 */
	public String getDireccionOp()
	{
		String resultado = "";
		
		try
		{
			String nombre = operadores.getText();			
			
			if(getIterator(nmPropertie+".xml") != null)
			{
				Iterator operadorIterator = getIterator(nmPropertie+".xml");
				while (operadorIterator.hasNext()) 
				{					
					DocumentoType.OperadoresType.OperadorType operadorType = (DocumentoType.OperadoresType.OperadorType) operadorIterator.next();
					
					if(operadorType.getNombre().equals(nombre) && operadorType.getDireccion() != null)
					{	
						resultado = operadorType.getDireccion();
						break;
					}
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
	 * Same name lookup as getIDOp, but returns ciudad; entries without a ciudad are skipped.
	 */
	public String getCiudadOp()
	{
		String resultado = "";
		try
		{
			String nombre = operadores.getText();			

			if(getIterator(nmPropertie+".xml") != null)
			{
				Iterator operadorIterator = getIterator(nmPropertie+".xml");
				while (operadorIterator.hasNext()) 
				{					
					DocumentoType.OperadoresType.OperadorType operadorType = (DocumentoType.OperadoresType.OperadorType) operadorIterator.next();

					if(operadorType.getNombre().equals(nombre) && operadorType.getCiudad() != null)
					{	
						resultado = operadorType.getCiudad();
						break;
					}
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
	 * Unmarshals the named file and copies every nombre into an array in document order. A missing
	 * file gives a one-element placeholder array; an unmarshalling error is printed and null is
	 * returned, and that null is what reaches the Lista constructor.
	 */
	private String[] getListado(String nombreArchivo) 
	{
		Vector listado = new Vector();
		String[] resultado = null;
		
		try 
		{
			// The path is joined under Util.getPATH(). The same pattern is
			// repeated in getIterator, getOperadorJAXBObj and main.
			File file = new File(Util.getPATH() + "/src/aereo/util/properties/" + nombreArchivo);
						
			if(file.exists())
			{
				JAXBContext jaxbCtx = JAXBContext.newInstance("aereo.operadores.schema");
				Unmarshaller unmarshaller = jaxbCtx.createUnmarshaller();
				Documento documento = (Documento) unmarshaller.unmarshal(file);
				
				List operadorTypeList = documento.getOperadores().getOperador();
				Iterator operadorIterator = operadorTypeList.iterator();
				
				while (operadorIterator.hasNext()) 
				{
					DocumentoType.OperadoresType.OperadorType operadorType = (DocumentoType.OperadoresType.OperadorType) operadorIterator.next();									
					listado.add(operadorType.getNombre());
				}
				
				resultado = new String[listado.size()];
		        
		        for (int i = 0; i < listado.size();i++)
		        {
		            resultado[i] = (String)listado.get(i);
		        }
		          
			}
			else
			{
				resultado = new String[1];
				resultado[0] = "Sin datos...";
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}	
		
		return resultado;	
	}
	
	/**
	 * Creates a fresh JAXBContext and unmarshals the file on every call. It returns null when the
	 * file is missing, unmarshalling fails, or the document has no operator entries, so for
	 * callers a null result alone means there is nothing to search.
	 */
	public static Iterator getIterator(String nPropertie)
	{
		Iterator resultado = null;
		try
		{
			File file = new File(Util.getPATH() + "/src/aereo/util/properties/" + nPropertie);
			
			if(file.exists())
			{			
				JAXBContext jaxbCtx = JAXBContext.newInstance("aereo.operadores.schema");
				Unmarshaller unmarshaller = jaxbCtx.createUnmarshaller();
				Documento documento = (Documento) unmarshaller.unmarshal(file);
				
				if (documento != null && documento.getOperadores() != null && documento.getOperadores().getOperador() != null && documento.getOperadores().getOperador().size() > 0)
					resultado = documento.getOperadores().getOperador().iterator();
			}			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return resultado;
	}
	/**
	 * Returns the whole unmarshalled Documento, or null for a missing or unreadable file; unlike
	 * getIterator, it does not check that any entries exist.
	 */
	public static Object getOperadorJAXBObj(String nPropertie)
	{
		Object resultado = null;
		
		try
		{
			File file = new File(Util.getPATH() + "/src/aereo/util/properties/" + nPropertie);
			
			if(file.exists())
			{			
				Unmarshaller unmarshaller = JAXBContext.newInstance("aereo.operadores.schema").createUnmarshaller();				
				Documento documento = (Documento) unmarshaller.unmarshal(file);
				
				if (documento == null)
					return resultado;
				
				resultado = documento;
			}			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return resultado;
	}	
	/**
	 * Returns null after printing the exception when driver registration or connecting fails.
	 */
	private static Connection getConn()
	{
		Connection c = null;
		
		try
		{			
			DriverManager.registerDriver(new OracleDriver());
			c = DriverManager.getConnection("jdbc:oracle:thin:@db.example:1521:DBL2", "DB_USER", "DB_PASSWORD");
		}
		catch(Exception e)
		{	
			e.printStackTrace();
		}
		
		return c;
	}
	/**
	 * Must be called before main, since main and barraEstado dereference comp.
	 */
	public static void setParent(Composite comp)
	{
		Operador.comp = comp;
	}	
	/**
	 * Because it takes three parameters, this is not the JVM entry point; it is called like any
	 * static method. args0 is passed to Start.main, args1 to Start.getOperadores, and args2 is the
	 * base name of the XML file that gets written.
	 */
	public static void main(String[] args0, String args1, String args2)
	{		
		try
		{			
			/*barra*/
			Shell sd = new Shell(comp.getDisplay(), SWT.APPLICATION_MODAL | SWT.CLOSE);
			sd.setSize(340,70);	
			// The progress shell opens before the blocking fetch so the user sees it while it
			// runs; every branch below closes or disposes it before showing its message box.
			barraEstado(sd, args2);			
			sd.open();
			
			Start s = new Start();
			s.main(args0);
			
			// Element 0 is a status slot compared with "error" below, so a size above 1 means at
			// least one real record.
			Vector operadores = s.getOperadores(args1);
			if(operadores.size() > 1)
			{									
				ObjectFactory factory = new ObjectFactory();
				
				DocumentoType.OperadoresType operadoresType = factory.createDocumentoTypeOperadoresType();

				DocumentoType.OperadoresType.OperadorType operadorType = null;				
				Hashtable aux = null;
				// Inicio se lee desde 1. La posicion 0 solamente se ocupa para obtener resltados. El operador no existe
				for (int i = 1; i < operadores.size(); i++) 
				{
					// Inicializacion de objetos del Master xml jaxb									
					operadorType = factory.createDocumentoTypeOperadoresTypeOperadorType();
					
					// Each record is a Hashtable keyed ciudad, direccion, nombre and rut; the
					// value *** leaves ciudad or direccion unset. For example, {nombre=A, rut=1,
					// ciudad=***, direccion=X} gives an entry with nombre A, valorId 1, direccion
					// X and no ciudad.
					aux = (Hashtable)operadores.get(i);
					
					// Ciudad
					if(!aux.get("ciudad").equals("***"))
						operadorType.setCiudad((String)aux.get("ciudad"));
					// Direccion
					if(!aux.get("direccion").equals("***"))
						operadorType.setDireccion((String)aux.get("direccion"));
					// Nombre
					operadorType.setNombre((String)aux.get("nombre"));
					// Rut								
					operadorType.setValorId((String)aux.get("rut"));										
					operadoresType.getOperador().add(operadorType);
				}		
				
				// Every regenerated document gets the same fixed tipo and version.
				Documento documento = factory.createDocumento();
				documento.setTipo("OPERADORES");
				documento.setVersion("1.0");
				documento.setOperadores(operadoresType);			
				
				try 
				{
					JAXBContext jaxbCtx = JAXBContext.newInstance("aereo.operadores.schema");
					// The JAXB 1.0 Validator checks the whole tree; when validateRoot returns
					// false nothing is written and the existing file keeps its contents.
					Validator validator = jaxbCtx.createValidator();
					
					if (validator.validateRoot(documento)) 
					{
						Marshaller marshaller = jaxbCtx.createMarshaller();
						// Output uses ISO-8859-1 and indentation, and the file is overwritten in
						// place, so getIterator and getListado see the new entries on their next
						// call.
						marshaller.setProperty(Marshaller.JAXB_ENCODING,"ISO-8859-1");
						marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT,new Boolean(true));								
						
						String nombreArchivo = Util.getPATH() + "/src/aereo/util/properties/" + args2 + ".xml";
						try (FileOutputStream out = new FileOutputStream(nombreArchivo)) { marshaller.marshal(documento, out); }
						
						sd.close();
						MessageBox msg = new MessageBox(comp.getShell(), SWT.ICON_INFORMATION | SWT.YES);
						msg.setText("SDA");
						msg.setMessage("Operadores actualizados exitosamente");
				        msg.open();
					}
					else
					{
						sd.close();
						MessageBox msg = new MessageBox(comp.getShell(), SWT.ICON_ERROR | SWT.YES);
						msg.setText("SDA");
						msg.setMessage("Error al actualizar Operadores. Documento inv\u00E1lido");
				        msg.open();					
					}	
				} 
				catch (Exception e) 
				{
					e.printStackTrace();						
					// Any JAXB or I/O failure disposes the progress shell and then shows the
					// network error message.
					sd.dispose();
					MessageBox msg = new MessageBox(comp.getShell(), SWT.ICON_ERROR | SWT.YES);
					msg.setText("SDA");
					msg.setMessage("Error en proceso de actualizaci\u00F3n. Posiblemente usted no tiene servicio de red en este momento. Int\u00E9ntelo m\u00E1s tarde");
			        msg.open();					
				}
			}
			else
			{
				sd.close();
				// With no records, element 0 picks the message: the string error gives an error
				// box, and any other value gives a warning that there is nothing to update.
				if(!operadores.get(0).equals("error"))
				{
					MessageBox msg = new MessageBox(comp.getShell(), SWT.ICON_WARNING | SWT.YES);
					msg.setText("SDA");
					msg.setMessage("No existen registros para actualizar. Int\u00E9ntelo m\u00E1s tarde");
			        msg.open();								
				}
				else
				{
					MessageBox msg = new MessageBox(comp.getShell(), SWT.ICON_ERROR | SWT.YES);
					msg.setText("SDA");
					msg.setMessage("Error en proceso de actualizaci\u00F3n. Posiblemente usted no tiene servicio de red en este momento. Int\u00E9ntelo m\u00E1s tarde");
			        msg.open();					
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Sizes the progress shell and centres it on the primary monitor: on a monitor 1920 wide at x
	 * 0, a 340-wide shell gets x = (1920 - 340) / 2 = 790. The window icon is loaded from a path
	 * relative to the working directory and is disposed together with the shell.
	 */
	private static void barraEstado(Composite parent, String nPro) 
	{		
		parent.setSize(340,70);
		
		//centrado
		Rectangle rect = parent.getDisplay().getPrimaryMonitor().getBounds();
		Rectangle shellRect = parent.getBounds();
		int x = rect.x + (rect.width  - shellRect.width ) / 2;
		int y = rect.y + (rect.height - shellRect.height) / 2;
		parent.setLocation(x, y);
		
		parent.getShell().setText("Actualizando...");
		parent.getShell().setImage(new Image(comp.getShell().getDisplay(),"src/img/logo_ventana_smdt_16px.gif"));		
		parent.getShell().addDisposeListener(e -> parent.getShell().getImage().dispose());
		BarraEstado barra = new BarraEstado(parent, 100);		
		barra.getPb().setSelection(1400);	
	}
	
	public Combo getLista()
	{
		return operadores.getLista();
	}
	
	/**
	 * Enables or disables the combo, so passing false blocks any change of selection.
	 */
	public void setEditable(boolean value)
	{
		operadores.getLista().setEnabled(value);		
	}
}
