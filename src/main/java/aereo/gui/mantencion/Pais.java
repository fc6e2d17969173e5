/*
 * Shows a label and a drop-down of country names read from paises.properties, with "Seleccione..."
 * as the first entry. Each getter reads that file again and finds the record whose text before "#"
 * equals the current selection.
 */
package aereo.gui.mantencion;

import aereo.util.Lista;

import locacion.util.Util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class Pais {
	
	private Composite parent;	
	private Lista paises;
	
	public Pais(Composite parent) {	
		this.parent = parent;
		this.initPais();
	}

	private void initPais() {
					
		Label etPais = new Label(parent, SWT.NONE);
		etPais.setSize(200, 20);
		etPais.setLocation(10, 10);
		etPais.setText("Seleccione el País:");
				
		String[] nmPaises = Util.getListado("paises.properties", ";", 0, -1, "#");
		// Index 0 holds the placeholder, so file entry i sits at index i+1, which is also the
		// index setCDPais expects.
		String[] paises = new String[nmPaises.length+1];
		paises[0] = "Seleccione...";
		for (int i=0; i<nmPaises.length; i++) {
			paises[i+1] = nmPaises[i];
		}
		this.paises = new Lista(parent, paises);		
		this.paises.setPropiedades(10, 35, 0, 275);
	}
	
	public void setCDPais(int pais){
		this.paises.setSeleccion(pais);
	}

	public String getCDPais() {		
		String codPais = new String();
		try{
			String selectedPais = this.paises.getText();
			String[] regs = Util.getListado("paises.properties", ";", -1, -1, null);
			for (int i=0; i<regs.length; i++) {
				String pais = regs[i];
				// For a record "Chile#12-CL" the key is "Chile" and the code returned is the text
				// after the first "-", here "CL"; a record without "#" throws, which leaves the
				// empty result.
				if (selectedPais.equals(pais.substring(0, pais.indexOf("#")))) {
					codPais = pais.substring(pais.indexOf("-")+1,pais.length());
					break;
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return codPais;
	}
	
	/**
	 * Returns the matched key, so it equals the selection or is empty when nothing matches.
	 */
	public String getNMPais() {		
		String nmPais = new String();
		try{
			String selectedPais = this.paises.getText();
			String[] regs = Util.getListado("paises.properties", ";", -1, -1, null);	
			for (int i=0; i<regs.length; i++) {
				String pais = regs[i];
				if (selectedPais.equals(pais.substring(0, pais.indexOf("#")))) {
					nmPais = pais.substring(0,pais.indexOf("#"));
					break;
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}		
		return nmPais;
	}
	
	/**
	 * Same lookup as getCDPais, but an exception returns null instead of an empty string.
	 */
	public String getIDPais() {
		try{
			String selectedPais = this.paises.getText();
			String[] regs = Util.getListado("paises.properties", ";", -1, -1, null);	
			for (int i=0; i<regs.length; i++) {
				String pais = regs[i];
				if (selectedPais.equals(pais.substring(0, pais.indexOf("#")))) {
					return pais.substring(pais.indexOf("-")+1,pais.length());					
				}				
			}
			return "";
		} 
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public Lista getPaises(){
		return this.paises;
	}
}
