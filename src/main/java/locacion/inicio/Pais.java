/*
 * Builds a country picker: a caption label and a list placed directly in the parent, filled with
 * the names from paises.properties. Each entry of that file has the form name#id-code, as written
 * by Util. The three getters read the list's current text, reread the file and return a piece of
 * the first entry whose name part matches. They therefore rely on the list showing names exactly
 * as they are stored.
 */
package locacion.inicio;

import java.io.File;

import locacion.util.Lista;
import locacion.util.Util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class Pais {

	private Composite parent;

	private Lista paises;
	
	private String subTitulo; 
	
	
	/*---------------------------------------------
	 --------------------CONSTRUCTOR------------- */

	/**
	 * 
	 * Constructor con parametros
	 * 
	 * @param parent
	 * 			  El objeto Composite que servirá como padre     
	 * @param subTitulo
	 * 			  El string que se agregará al final del titulo principal        
	 *  
	 */
	public Pais(
		Composite parent, String subTitulo) {

		this.parent = parent;
		this.subTitulo = subTitulo; 
		
		initPais();

	}
	/*------------------------------------------
	 --------------------Fin Constructor-------- */

	private void initPais() {
		Label subTitulo = new Label(parent, SWT.NONE);
		subTitulo.setSize(200, 20);
		subTitulo.setLocation(10, 10);
		subTitulo.setFont(
			new Font(parent.getDisplay(), "Tahoma", 8, SWT.NORMAL));
		subTitulo.addDisposeListener(e -> subTitulo.getFont().dispose());
		// An empty subTitulo drops the extra word from the caption; a null one throws here.
		if(!this.subTitulo.equals(""))
		subTitulo.setText(
			"Seleccione el País "+this.subTitulo+":");
		else
		subTitulo.setText(
			"Seleccione el País:");

		paises = new Lista(parent);
		paises.setUbicacion(10, 40);
		paises.setSize(0, 275);
		if (new File(
			Util.getPATH() + "/src/locacion/properties/paises.properties")
			.exists()) {
			// Offset 0 with marker "#" trims each token to its name part.
			paises.setValores(
				Util.getListado("paises.properties", ";", 0, -1, "#"));
		} else {
			// With no file, getListado later returns the single entry "NO DATA", which has no '#',
			// so getCDPais and getNMPais return "" and getIDPais returns null.
			String[] sinPaises = { "Sin Países" };
			paises.setValores(sinPaises);
		}
		paises.getLista();

	}
	
	public void setCDPais(int seleccion){
		// The index goes straight to the list; how an out-of-range value behaves depends on Lista.
		paises.setSeleccion(seleccion);
	}
	
	public String getCDPais() {
		String cd = new String();
		try {
			String pais = paises.getText();
			String[] cds =
				Util.getListado("paises.properties", ";", -1, -1, null);
			for (int i = 0; i < cds.length; i++) {
				String cod = cds[i];
				if (pais.equals(cod.substring(0, cod.indexOf("#")))) {
					// Returns everything after the first '-', so the entry "Chile#10-CL" gives
					// "CL".
					cd = cod.substring(cod.indexOf("-") + 1, cod.length());
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cd;
	}
	

	public String getNMPais() {
		String pais = new String ();
		try {
			String paiSel = paises.getText();
			String[] cds =
				Util.getListado("paises.properties", ";", -1, -1, null);
			for (int i = 0; i < cds.length; i++) {
				String cod = cds[i];
				if (paiSel.equals(cod.substring(0, cod.indexOf("#")))) {
					// This equals the selected text itself, so the method only confirms that the
					// name exists in the file and returns "" otherwise.
					pais = cod.substring(0, cod.indexOf("#"));
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pais;
	}
	
	public String getIDPais() {
		String id = "";

		try {
			String pais = paises.getText();
			String[] ids =
				Util.getListado("paises.properties", ";", -1, -1, null);
			for (int i = 0; i < ids.length; i++) {
				String idPais = ids[i];
				if (pais.equals(idPais.substring(0, idPais.indexOf("#")))) {
					// Same extraction as getCDPais: the text after the first '-'.
					id = idPais.substring(idPais.indexOf("-") + 1, idPais.length());
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Unlike the other getters, a failure here yields null instead of "".
			id = null;
		}

		return id;

	}
	

}
