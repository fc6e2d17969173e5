/*
 * Builds the single-row group for reference number, direction of operation (a list loaded from
 * sentido-operacion.properties) and trip/flight number. For ids 4 and 5 the reference cannot be
 * edited, and ids 2, 4, 5 and 7 reload saved values from docW. setOpTransporte validates the row,
 * then writes the reference, the action type chosen from id, and the OpTransporte element into
 * documento. Participantes calls getSentidoOperacion to decide whether Almacenista is required.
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
 * Fila de Operación y Transporte de la Guía: Nº Referencia, sentido de operación (I/S) y viaje.
 */
public class OpTransporte {

	private Composite parent;
	private int x, y;
	private Group grupo;
	private Campo nroRef;
	private Lista sentido;
	private Campo nroVuelo;
	private Documento documento;
	private int id;
	private documentWrapper docW;

	public OpTransporte(Composite parent, Documento documento, int id, documentWrapper docW) {
		this.parent = parent;
		this.documento = documento;
		this.id = id;
		this.docW = docW;
	}

	public void setUbicacion(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void getOpTransporte() {
		// Bold font used only for the reference label.
		Font negrita = new Font(parent.getDisplay(), "Tahoma", 7, SWT.BOLD);
		grupo = new Group(parent, SWT.NONE);
		grupo.setBounds(new Rectangle(x, y, 803, 45));

		nroRef = new Campo(grupo);
		nroRef.setPropiedades(10, 15, 90, 150);
		nroRef.setEtiqueta("Nº Referencia");
		nroRef.getEtiqueta().setFont(negrita);
		// The reference is limited to 15 characters of input.
		nroRef.getCaja().setTextLimit(15);
		// Modificación y Aclaración trabajan sobre la misma referencia
		if (id == 4 || id == 5)
			nroRef.setEditable(false);

		sentido = new Lista(grupo, Util.getListado("sentido-operacion.properties"));
		sentido.setPropiedades(270, 15, 125, 60);
		sentido.setEtiqueta("Sentido Operación");

		nroVuelo = new Campo(grupo);
		nroVuelo.setPropiedades(480, 15, 115, 150);
		nroVuelo.setEtiqueta("Viaje (Nº Vuelo)");

		if (id == 2 || id == 4 || id == 5 || id == 7)
			cargaDocumentWrapper();
	}

	/**
	 * The reference comes from the "numero-referencia" attribute; direction and trip come from the
	 * first item of the "OpTransporte" container, and any further items are ignored.
	 */
	private void cargaDocumentWrapper() {
		try {
			if (docW.existAttribute("numero-referencia"))
				nroRef.setText(docW.getAttribute("numero-referencia"));

			if (docW.existContainer("OpTransporte")) {
				Enumeration c = docW.getContainer("OpTransporte").getItems();
				// Solo se lee el primer item
				Properties p = ((ContainerItem) c.nextElement()).getAttributes();
				setSentido((String) p.get("sentido-operacion"));
				setViaje((String) p.get("viaje"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps the saved code to a list position using the same properties file the list was built
	 * from.
	 */
	public void setSentido(String codigoIS) {
		sentido.setSeleccion(Util.getSelected(codigoIS, "sentido-operacion.properties"));
	}

	public void setViaje(String viaje) {
		nroVuelo.setText(viaje);
	}

	/**
	 * Returns the list's current text untrimmed; Participantes compares it with "I".
	 */
	public String getSentidoOperacion() {
		return sentido.getText();
	}

	/**
	 * Escribe referencia, tipo de acción y OpTransporte en documento. Devuelve 1 si está completo,
	 * 0 en otro caso (con su mensaje).
	 */
	public int setOpTransporte() {
		ObjectFactory factory = new ObjectFactory();
		int flag = 0;
		int flag1 = 0;

		try {
			// flag1 is 0 when the row is complete, 1 when the reference or the direction is
			// missing, and 2 when only the flight is missing. The first case is checked first, so
			// a blank reference with a blank flight gives 1.
			if (nroRef.getText().trim().equals("") || sentido.getText().equals(""))
				flag1 = 1;
			else if (nroVuelo.getText().trim().equals(""))
				flag1 = 2;

			if (flag1 == 0) {
				documento.setNumeroReferencia(nroRef.getText().trim());

				// id 4 "M", id 5 "A"; un reenvío (id 7) conserva la acción del documento
				switch (id) {
					case 4 : documento.setTipoAccion("M");
					break;
					case 5 : documento.setTipoAccion("A");
					break;
					default :
						if (id == 7 && docW.existAttribute("tipo-accion"))
							documento.setTipoAccion(docW.getAttribute("tipo-accion"));
						else
							documento.setTipoAccion("I");
					break;
				}

				// Direction and trip are written trimmed and replace any earlier OpTransporte
				// element; flag becomes 1 only after this.
				DocumentoType.OpTransporteType opt = factory.createDocumentoTypeOpTransporteType();
				DocumentoType.OpTransporteType.OptransporteType opt1 = factory.createDocumentoTypeOpTransporteTypeOptransporteType();
				opt1.setSentidoOperacion(sentido.getText().trim());
				opt1.setViaje(nroVuelo.getText().trim());
				opt.setOptransporte(opt1);
				documento.setOpTransporte(opt);
				flag = 1;
			} else {
				MessageBox mb = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.YES);
				mb.setText("SDA");
				switch (flag1) {
					case 1 : mb.setMessage("Debe ingresar Nº Referencia y Sentido Operación");
					break;
					case 2 : mb.setMessage("Debe ingresar Viaje (Nº Vuelo)");
					break;
				}
				mb.open();
			}
		} catch (Exception e) {
			// An exception at any step shows a generic error and returns 0, though values already
			// written to documento stay.
			e.printStackTrace();
			MessageBox mb2 = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.YES);
			mb2.setText("SDA");
			mb2.setMessage("Error en el ingreso de datos");
			mb2.open();
		}
		return flag;
	}
}
