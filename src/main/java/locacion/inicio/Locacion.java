/*
 * Builds a location picker for one country: a caption label and a list placed on the parent's
 * shell, filled from the properties file named after the country code. The constructor stores its
 * arguments before running init, because init reads cdPais and subTitulo. getCDLocacion later
 * rereads that same file and maps the list's selected text back to the code stored after the
 * entry's '#'.
 */
package locacion.inicio;

import java.io.File;

import locacion.util.Lista;
import locacion.util.Util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class Locacion {

	private Composite parent;

	private String cdPais;

	private Lista locaciones;
	
	private String subTitulo; 
	
	/**
	 * True only when the country's properties file existed during init; while it is false
	 * getCDLocacion returns "".
	 */
	private boolean existLoc;

	/*---------------------------------------------
	 --------------------CONSTRUCTOR------------- */

	/**
	 * 
	 * Constructor con parametros
	 * 
	 * @param parent
	 *            I-N Objeto Composite que srive como padre al componente creado
	 * @param cdPais
	 *            I-N El Codigo del Pais para seleccionar el Archivo que lo
	 *            alberga
	 * @param subTitulo
	 * 			  El string que se agregará al final del titulo principal        
	 *  
	 */
	public Locacion(
		Composite parent,
		String cdPais,
		String subTitulo) {

		this.parent = parent;
		this.cdPais = cdPais;
		this.subTitulo = subTitulo; 
		
		init();

	}

	/**
	 * Leaves every field unset and builds no widgets, so existLoc stays false and getCDLocacion
	 * returns "".
	 */
	public Locacion() {
	}

	/*------------------------------------------
	 --------------------Fin Constructor-------- */

	private void init() {
		Label subTitulo = new Label(parent.getShell(), SWT.NONE);
		subTitulo.setSize(200, 20);
		subTitulo.setLocation(10, 10);
		subTitulo.setText(
			"Seleccione "+this.subTitulo+":");
		subTitulo.setFont(
			new Font(parent.getDisplay(), "Tahoma", 8, SWT.NORMAL));
		// Each label creates its own font, so the font is disposed together with the label.
		subTitulo.addDisposeListener(e -> subTitulo.getFont().dispose());

		locaciones = new Lista(parent.getShell());
		locaciones.setUbicacion(10, 40);
		locaciones.setSize(0, 225);
		if (new File(
			Util.getPATH()
				+ "/src/locacion/properties/"
				+ this.cdPais
				+ ".properties")
			.exists()) {
			this.existLoc = true;
			// Offset 0 with marker "#" cuts each token to the text before its first '#', so the
			// list shows names only.
			locaciones.setValores(
				Util.getListado(this.cdPais + ".properties", ";", 0, -1, "#"));
		} else {
			this.existLoc = false;
			String[] sinPreferencias = { "Sin Locaciones" };
			locaciones.setValores(sinPreferencias);
		}
		locaciones.getLista();

	}

	public String getCDLocacion(){
		String cd = "";
		try{
			if(this.existLoc){
				String locacion = this.locaciones.getText();
				// Read with -1, -1 and null so each token keeps its full text, both the name and
				// what follows the '#'.
				String[] locs = Util.getListado(
					cdPais + ".properties", ";", -1, -1, null);
				for(int i=0;i<locs.length;i++){
					String loc = locs[i];
					if(locacion.equals(
						loc.substring(0, loc.indexOf("#")))){
						// Keeps the text from three characters after the first '#' to the end; for
						// a token "Nombre#ABCDE" that gives "CDE".
						cd = loc.substring(
							loc.indexOf("#")+3, loc.length());
						break;
					}
				}
			}
		}catch(Exception e){
			// Any failure, such as a token without '#', is only printed and the method returns "".
			e.printStackTrace();
		}
		return cd;
	}

}
