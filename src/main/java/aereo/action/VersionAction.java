/*
 * Shows an "about" dialog built from version data loaded once from conf/version.properties under
 * Util.getPATH(). The same data, plus a fixed service name and URI, is exposed through static
 * getters. The file is loaded in a static initializer, so a missing file or a missing or blank
 * required key fails class initialization with IllegalStateException before any getter or run can
 * be used. run needs setParent first because it takes the display from the parent.
 */
package aereo.action;

import aereo.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class VersionAction extends Action {
	ApplicationWindow window;
	
	private Composite parent;
	private Shell shell;

	private static final Properties VERSION = cargarVersion();
	/**
	 * This empty suffix is returned by getTpVersion when the state is neither T nor B.
	 */
	private static String tpVersion="";
	private static String serviceName="/SmdtWS/SmdtService.jws";
	private static String uri="urn:aduana:Documentos";	

	public VersionAction(ApplicationWindow win) {
		window=win;
		this.setText("Acerca de SDA");
	}

	/**
	 * Reads the file as UTF-8 and checks that all five keys are present and non-blank. Any
	 * exception, including a failed check, is wrapped in IllegalStateException.
	 */
	private static Properties cargarVersion() {
		Properties version=new Properties();
		FileInputStream fis=null;
		InputStreamReader isr=null;
		try{
			File v=new File(Util.getPATH()+File.separator+"conf"+File.separator+"version.properties");
			fis=new FileInputStream(v);
			isr=new InputStreamReader(fis, "UTF-8");
			version.load(isr);
			validarPropiedad(version, "version.nivel");
			validarPropiedad(version, "version.modificacion");
			validarPropiedad(version, "version.correccion");
			validarPropiedad(version, "version.fecha");
			validarPropiedad(version, "version.estado");
			return version;
		}catch(Exception e){
			throw new IllegalStateException("No se pudo cargar conf/version.properties", e);
		}finally{
			// Close failures are swallowed so they cannot replace the returned Properties or the
			// exception already being thrown.
			try{ 
				// closing the reader also closes the underlying stream
				if(isr!=null){  
					isr.close();
				}else if(fis!=null){
					fis.close();
				}
			}catch (Exception e2){ 
			}
		}
	}

	private static void validarPropiedad(Properties version, String nombre) {
		String valor=version.getProperty(nombre);
		if(valor==null || valor.trim().length()==0){
			throw new IllegalStateException("Falta la propiedad obligatoria: "+nombre);
		}
	}

	public void setParent(Composite parent) {
		this.parent=parent;
	};

	public void run() {
		shell = new Shell (parent.getDisplay(), SWT.APPLICATION_MODAL|SWT.CLOSE);
		shell.setSize(300, 210);
		shell.setText("Acerca de SDA");

		Util.centraVentana(shell);

		Image iImagen = new Image(parent.getDisplay(), "src/img/logo_ventana_smdt_16px.gif");
		shell.setImage(iImagen);
		shell.addDisposeListener(e -> iImagen.dispose());

		Label lblMensaje=new Label(shell, SWT.BORDER);
		lblMensaje.setSize(293, 140);

		// The version line is nivel.mod.corr followed by the state suffix. With nivel 1, mod 2,
		// corr 3 and state B it shows "1.2.3 (Beta) ".
		lblMensaje.setText("\n"+
				"   Sistema para Documentación Electrónica Aérea\n" +
				"   SDA\n\n" +
				"   Versión: "+getNivel()+"."+getMod()+"."+getCorr()+" "+getTpVersion()+"\n"+
				"   Publicación: "+getFcVersion()+"\n\n"+
				"   Gobierno de Chile\n"+
				"   Servicio Nacional de Aduanas"
				);		

		Button btnAceptar=new Button(shell, SWT.NONE);
		btnAceptar.setSize(60, 25);
		btnAceptar.setLocation(230, 150);
		btnAceptar.setText("Aceptar");

		btnAceptar.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event arg0) {
				shell.close();
			}
		});	
		shell.open();	
	}

	public static String getCorr() {
		return VERSION.getProperty("version.correccion");
	}

	public static String getMod() {
		return VERSION.getProperty("version.modificacion");
	}

	public static String getNivel() {		
		return VERSION.getProperty("version.nivel");
	}

	/**
	 * Maps state T to "(Test) " and state B to "(Beta) ". Any other value, including a lowercase
	 * letter, gives the empty tpVersion.
	 */
	public static String getTpVersion() {
		if ("T".equals(getEstado())){
			return "(Test) ";
		}
		if ("B".equals(getEstado())){
			return "(Beta) ";
		}
		return tpVersion;
	}
	
	public static String getEstado() {
		return VERSION.getProperty("version.estado");
	}	
	
	public static String getServiceName() {
		return serviceName;
	}	
	
	public static String getUri() {
		return uri;
	}
	
	// converts a yyyy-mm-dd date into dd-mm-yyyy
	public static String getFcVersion() {
		// A value that "-" does not split into exactly three parts is returned unchanged. Three
		// parts come back in reverse order, so a-b-c becomes c-b-a.
		String fecha=VERSION.getProperty("version.fecha");
		String partes[]=fecha.split("-");
		if (partes.length==3) {
			return partes[2]+"-"+partes[1]+"-"+partes[0];
		}
		return fecha;
	}

}
