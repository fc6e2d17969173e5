/*
 * Builds the Cargos group when getCargos is called, after setUbicacion has fixed its position, and
 * prefills it from docW for ids 2, 4, 5 and 7. setCargos later reads the same three widgets and
 * writes a single cargo into documento, so getCargos must run before setCargos or the fields are
 * still null.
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.MessageBox;

/**
 * Grupo "Cargos" de la Guía: Valor Flete (monto), moneda y condición de pago (P/C).
 */
public class Cargos {
	private Composite parent;
	private Group comp;
	private int x, y;
	private Campo monto;
	private Campo moneda;
	private Lista condPago;
	private Documento documento;
	private int id;
	private documentWrapper docW;

	public Cargos(Composite p, Documento d, int id, documentWrapper docW) {
		parent = p;
		documento = d;
		this.id = id;
		this.docW = docW;
	}

	public void setUbicacion(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void getCargos() {
		comp = new Group(parent, SWT.NONE);
		comp.setFont(new Font(parent.getDisplay(), "Tahoma", 7, SWT.BOLD));
		comp.setText("Cargos");
		comp.setBounds(new Rectangle(x, y, 263, 78));

		monto = new Campo(comp);
		monto.setPropiedades(5, 0, 75, 110);
		monto.setEtiqueta("Valor Flete");
		monto.getCaja().setTextLimit(15);

		moneda = new Campo(comp);
		moneda.setPropiedades(5, 26, 75, 48);
		moneda.setEtiqueta("Moneda");
		moneda.getCaja().setTextLimit(3);

		condPago = new Lista(comp, Util.getListado("cond-pago.properties"));
		condPago.setPropiedades(130, 26, 70, 55);
		condPago.setEtiqueta("Cond. Pago");

		// Only ids 2, 4, 5 and 7 prefill from docW; with any other id the fields start empty.
		if (id == 2 || id == 4 || id == 5 || id == 7)
			cargaDocumentWrapper();
	}

	private void cargaDocumentWrapper() {
		try {
			if (docW.existContainer("Cargos")) {
				// Only the first item is read. An empty container makes nextElement throw, which
				// the catch below prints, leaving the fields blank.
				Enumeration c = docW.getContainer("Cargos").getItems();
				// Solo se usa el primer cargo
				Properties p = ((ContainerItem) c.nextElement()).getAttributes();
				if (p.get("monto") != null)
					monto.setText((String) p.get("monto"));
				if (p.get("moneda") != null)
					moneda.setText((String) p.get("moneda"));
				// The stored code is turned into a list position through cond-pago.properties, the
				// same file that fills the list.
				if (p.get("cond-pago") != null)
					condPago.setSeleccion(Util.getSelected((String) p.get("cond-pago"), "cond-pago.properties"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Escribe el cargo en documento; los tres campos son obligatorios. Devuelve 1 si está bien, 0
	 * con su mensaje si no.
	 */
	public int setCargos() {
		ObjectFactory of = new ObjectFactory();
		int cont = 0;

		try {
			// Monto and moneda are checked after trimming, so input made only of spaces counts as
			// missing; monto gets no numeric check.
			if (monto.getText().trim().equals("") || moneda.getText().trim().equals("")
					|| condPago.getText().equals("")) {
				MessageBox mb = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.YES);
				mb.setText("Cargos");
				mb.setMessage("Debe ingresar Valor Flete, Moneda y Condición de Pago");
				mb.open();
			} else {
				DocumentoType.CargosType cs = of.createDocumentoTypeCargosType();
				DocumentoType.CargosType.CargoType ct = of.createDocumentoTypeCargosTypeCargoType();
				ct.setMonto(monto.getText().trim());
				// Values are trimmed and moneda is uppercased, so " usd " is stored as "USD".
				ct.setMoneda(moneda.getText().trim().toUpperCase());
				ct.setCondPago(condPago.getText().trim());
				// Each call builds a fresh Cargos holding exactly one cargo and passes it to
				// documento.setCargos.
				cs.getCargo().add(ct);
				documento.setCargos(cs);
				cont = 1;
			}
		} catch (Exception e) {
			// Any exception leaves cont at 0 and shows a generic error box instead of the field
			// message.
			e.printStackTrace();
			MessageBox mb2 = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.YES);
			mb2.setText("Cargos");
			mb2.setMessage("Error en el ingreso de datos");
			mb2.open();
		}
		return cont;
	}
}
