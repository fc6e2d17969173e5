/*
 * Builds an SWT panel that collects the Guía's references (reference type, document type, number)
 * in a checkable table and writes them into the Documento. setUbicacion must run before
 * getReferencias, because getReferencias places the panel at x,y and creates every widget,
 * including the table that setReferencia, eliminar and setReferencias all read. For ids 2, 4, 5
 * and 7, getReferencias also preloads rows from the documentWrapper's "Referencias" container
 * through setReferencia, the same path the Agregar button uses. setReferencias later copies the
 * rows, in table order, into a new ReferenciasType and stores it only when a REF/PELDATRA row is
 * present.
 */
package ga.gui.componentes;

import ProcesadorDocumentos.XMLHelpers.ContainerItem;
import ProcesadorDocumentos.XMLHelpers.documentWrapper;

import aereo.util.Campo;
import aereo.util.Lista;
import aereo.util.Util;

import ga.schema.Documento;
import ga.schema.DocumentoType;
import ga.schema.ObjectFactory;

import java.util.Enumeration;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Referencias de la Guía (tipo-referencia, tipo-documento, número): REF al Manifiesto PELDATRA
 * (obligatoria) y MADRE a la Guía madre. Una fila por tipo de referencia.
 */
public class Referencias {
	private Composite parent;
	private Documento documento;
	private int id;
	private documentWrapper docW;
	private String[] sms;
	/**
	 * Panel origin, set by setUbicacion and read once in getReferencias; it stays 0,0 if
	 * setUbicacion is not called first.
	 */
	private int x, y;
	private Lista tpRef;
	private Lista tpDoc;
	private Campo numero;
	/**
	 * Created in getReferencias; setReferencia and setReferencias dereference it, so they need
	 * getReferencias to have run.
	 */
	private Table grilla;

	public Referencias(Composite parent, Documento documento, int id, documentWrapper docW, String[] sms) {
		this.parent = parent;
		this.documento = documento;
		this.id = id;
		this.docW = docW;
		this.sms = sms;
	}

	public void setUbicacion(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void getReferencias() {
		Font tpFuente = new Font(parent.getDisplay(), "Tahoma", 7, SWT.BOLD);
		Composite comp = new Composite(parent, SWT.NONE);
		// Fixed 400x80 panel: the input row sits at the top and the table starts at y=36.
		comp.setBounds(new Rectangle(x, y, 400, 80));

		Label etiqueta = new Label(comp, SWT.NONE);
		etiqueta.setBounds(0, 5, 58, 20);
		etiqueta.setText("Referencia");
		etiqueta.setFont(tpFuente);
		// Each Lista is filled with the entries that Util.getListado returns for the named
		// properties file.
		tpRef = new Lista(comp, Util.getListado("tipo-referencia.properties"));
		tpRef.setPropiedades(58, 0, 0, 68);
		tpDoc = new Lista(comp, Util.getListado("tipo-documento.properties"));
		tpDoc.setPropiedades(128, 0, 0, 88);
		numero = new Campo(comp);
		numero.setPropiedades(218, 3, 0, 88);

		Button agregar = new Button(comp, SWT.NONE);
		agregar.setBounds(309, 3, 44, 20);
		agregar.setText("Agregar");
		agregar.setFont(tpFuente);
		agregar.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				// The two list texts are tested as they are, but getNumero trims, so a number made
				// only of spaces counts as empty and only the warning is shown.
				if (tpRef.getText().equals("") || tpDoc.getText().equals("") || getNumero().equals(""))
					mensaje(SWT.ICON_WARNING, "Debe ingresar Tipo de Referencia, Tipo de Documento y Número");
				else {
					// Going through setReferencia means that adding a type already in the table
					// overwrites that row instead of adding a second one.
					setReferencia(tpRef.getText(), tpDoc.getText(), getNumero());
					// Only the number is cleared; both lists keep their selection.
					numero.setText("");
				}
			}
		});
		Button eliminar = new Button(comp, SWT.NONE);
		eliminar.setBounds(355, 3, 44, 20);
		eliminar.setText("Eliminar");
		eliminar.setFont(tpFuente);
		eliminar.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				eliminar();
			}
		});

		// CHECK gives each row a checkbox; this table is what eliminar hands to
		// Util.eliminaMarcados.
		grilla = new Table(comp, SWT.BORDER | SWT.CHECK);
		grilla.setBounds(0, 36, 400, 44);
		grilla.setLinesVisible(true);
		grilla.setFont(tpFuente);
		// Three columns, matching text indexes 0, 1 and 2 in setReferencia. No header is shown.
		int[] anchos = {90, 90, 200};
		for (int i = 0; i < anchos.length; i++) new TableColumn(grilla, SWT.LEFT).setWidth(anchos[i]);

		// Other ids start with an empty table.
		if (id == 2 || id == 4 || id == 5 || id == 7) cargaDocumentWrapper();
	}

	private void cargaDocumentWrapper() {
		try {
			if (docW.existContainer("Referencias")) {
				Enumeration en = docW.getContainer("Referencias").getItems();
				while (en.hasMoreElements()) {
					Properties prop = ((ContainerItem) en.nextElement()).getAttributes();
					// A missing tipo-documento becomes "". A missing tipo-referencia or numero
					// makes trim throw inside setReferencia, and the catch below ends the loop, so
					// later items are not loaded.
					String tpDocumento = (String) prop.get("tipo-documento");
					setReferencia((String) prop.get("tipo-referencia"), tpDocumento == null ? "" : tpDocumento, (String) prop.get("numero"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Agrega la referencia, o reemplaza la fila que tiene el mismo tipo de referencia.
	 */
	public void setReferencia(String tipoReferencia, String tipoDocumento, String numero) {
		// Rows are matched on the normalized type. For example, setReferencia(" ref ", "peldatra",
		// " 123 ") finds an existing "REF" row and rewrites it as REF / PELDATRA / 123.
		TableItem ti = null;
		for (int i = 0; i < grilla.getItemCount(); i++)
			if (grilla.getItem(i).getText(0).equals(tipoReferencia.trim().toUpperCase())) ti = grilla.getItem(i);
		// No match means a new row at the end of the table.
		if (ti == null) ti = new TableItem(grilla, SWT.NONE);
		ti.setText(0, tipoReferencia.trim().toUpperCase());
		ti.setText(1, tipoDocumento.trim().toUpperCase());
		// The number is trimmed but keeps its case, unlike the two type columns.
		ti.setText(2, numero.trim());
	}

	public String getNumero() {
		return numero.getText().trim();
	}

	public Shell getShell() {
		return parent.getShell();
	}

	private void eliminar() {
		Util.eliminaMarcados(grilla, "Referencias", "¿Está seguro de Eliminar la Referencia?", "Debe seleccionar una Referencia");
	}

	/**
	 * Escribe las referencias; exige la REF al Manifiesto PELDATRA. Devuelve 1, o 0 tras su
	 * mensaje.
	 */
	public int setReferencias() {
		// Stays 0 on both failure paths: the missing REF row and an exception.
		int salida = 0;
		try {
			ObjectFactory of = new ObjectFactory();
			boolean hayRef = false;
			// A new container is built on every call, so the Documento gets exactly the current
			// rows, with deletions included.
			DocumentoType.ReferenciasType rt = of.createDocumentoTypeReferenciasType();
			for (int i = 0; i < grilla.getItemCount(); i++) {
				TableItem ti = grilla.getItem(i);
				DocumentoType.ReferenciasType.ReferenciaType r = of.createDocumentoTypeReferenciasTypeReferenciaType();
				r.setTipoReferencia(ti.getText(0));
				r.setTipoDocumento(ti.getText(1));
				r.setNumero(ti.getText(2));
				// An exact match is enough, because setReferencia already upper-cased both
				// columns; a row entered as "ref"/"peldatra" still counts.
				if (r.getTipoReferencia().equals("REF") && r.getTipoDocumento().equals("PELDATRA")) hayRef = true;
				rt.getReferencia().add(r);
			}
			// Without that row the Documento keeps whatever Referencias it had before, and 0 is
			// returned after the message.
			if (hayRef) {
				documento.setReferencias(rt);
				salida = 1;
			} else {
				mensaje(SWT.ICON_ERROR, "Debe ingresar la Referencia al Manifiesto (Tipo Ref = REF, Tipo Doc = PELDATRA)");
			}
		} catch (Exception e) {
			e.printStackTrace();
			mensaje(SWT.ICON_ERROR, "Error en el ingreso de datos");
		}
		return salida;
	}

	private void mensaje(int icono, String texto) {
		// A single YES button, so the box only informs; its return value is not read.
		MessageBox mb = new MessageBox(parent.getShell(), icono | SWT.YES);
		mb.setText("Referencias");
		mb.setMessage(texto);
		mb.open();
	}
}
