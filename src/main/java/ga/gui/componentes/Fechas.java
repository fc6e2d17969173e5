/*
 * Builds the Fechas group on getFechas, after setUbicacion, and prefills it from docW for ids 2,
 * 4, 5 and 7. setZarpe lets outside code, such as the reference lookup, set the Zarpe text
 * directly. setFechas validates both fields and writes them into documento. It reads the operation
 * direction from documento, so OpTransporte must already be stored there or the call ends in the
 * generic error path.
 */
package ga.gui.componentes;

import ProcesadorDocumentos.XMLHelpers.ContainerItem;
import ProcesadorDocumentos.XMLHelpers.documentWrapper;

import aereo.util.Campo;
import aereo.util.SWTCalendarDialog;
import aereo.util.Util;

import ga.schema.Documento;
import ga.schema.DocumentoType;
import ga.schema.ObjectFactory;

import java.util.Enumeration;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;

/**
 * Grupo "Fechas" de la Guía: Emisión (FEM, hoy, solo lectura) y Zarpe (FZARPE, con calendario).
 */
public class Fechas {
	private Composite parent;
	private Group comp;
	private int x, y;
	private Campo fcEmision;
	private Campo fcZarpe;
	private Documento documento;
	private int id;
	private documentWrapper docW;

	public Fechas(Composite padre, Documento documento, int id, documentWrapper docW, String estado) {
		this.parent = padre;
		this.documento = documento;
		this.id = id;
		this.docW = docW;
	}

	public void setUbicacion(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void getFechas() {
		comp = new Group(parent, SWT.NONE);
		comp.setFont(new Font(parent.getDisplay(), "Tahoma", 7, SWT.BOLD));
		comp.setText("Fechas");
		comp.setBounds(new Rectangle(x, y, 328, 78));

		fcEmision = new Campo(comp);
		fcEmision.setPropiedades(5, 0, 60, 95);
		fcEmision.setEditable(false);
		fcEmision.setEtiqueta("Emisión");
		fcEmision.getCaja().setTextLimit(10);
		// Emisión is read-only and gets today's date in dd-MM-yyyy, the same pattern setFechas
		// validates.
		fcEmision.setText(Util.getFechaActual("dd-MM-yyyy"));

		fcZarpe = new Campo(comp);
		fcZarpe.setPropiedades(5, 26, 60, 140);
		fcZarpe.setEtiqueta("Zarpe");
		// Sixteen characters is exactly the length of a dd-MM-yyyy HH:mm value, the pattern
		// setFechas checks.
		fcZarpe.getCaja().setTextLimit(16);

		Button cal = new Button(comp, SWT.NONE);
		cal.setSize(20, 20);
		cal.setLocation(208, 26);
		cal.setImage(new Image(parent.getDisplay(), "src/img/calendar3.jpg"));
		cal.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				SWTCalendarDialog dlg = new SWTCalendarDialog(comp);
				dlg.open();
				// Only the first 16 characters of the picked value are kept, matching the text
				// limit. When getCalendar returns null the field is left as it was.
				if (dlg.getCalendar() != null)
					fcZarpe.setText(dlg.getCalendar().substring(0, 16));
			}
		});

		if (id == 2 || id == 4 || id == 5 || id == 7)
			cargaDocumentWrapper();
	}

	private void cargaDocumentWrapper() {
		try {
			if (docW.existContainer("Fechas")) {
				Enumeration e = docW.getContainer("Fechas").getItems();
				while (e.hasMoreElements()) {
					Properties pr = ((ContainerItem) e.nextElement()).getAttributes();
					// Para un documento abierto (id 2) la emisión queda en la fecha de hoy
					if (id != 2 && pr.get("nombre").equals("FEM"))
						fcEmision.setText((String) pr.get("valor"));
					// FZARPE is loaded for every prefilling id, including 2. An item without
					// nombre throws here, and the catch ends the loop, keeping whatever was set
					// before it.
					if (pr.get("nombre").equals("FZARPE"))
						setZarpe((String) pr.get("valor"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setZarpe(String valorDdMMyyyyHHmm) {
		fcZarpe.setText(valorDdMMyyyyHHmm);
	}

	/**
	 * Escribe FEM y FZARPE en documento. Zarpe es obligatoria en una Guía de Salida. Devuelve 1 si
	 * está bien, 0 con su mensaje si no.
	 */
	public int setFechas() {
		ObjectFactory factory = new ObjectFactory();
		int error = 0;
		int exito = 0;

		try {
			DocumentoType.FechasType fechas = factory.createDocumentoTypeFechasType();
			// If OpTransporte or its sentido is null this throws, and the user sees only the
			// generic message.
			String sentido = documento.getOpTransporte().getOptransporte().getSentidoOperacion();
			String zarpe = fcZarpe.getText().trim();

			// Only the first failure is reported, in this order: empty Emisión, bad Emisión
			// format, blank Zarpe when sentido is S, then bad Zarpe format. A blank Zarpe passes
			// for any other sentido.
			if (fcEmision.getText().equals(""))
				error = 1;
			else if (!Util.isFechaValida(fcEmision.getText(), "dd-MM-yyyy"))
				error = 2;
			else if (zarpe.equals("") && sentido.equals("S"))
				error = 3;
			else if (!zarpe.equals("") && !Util.isFechaValida(zarpe, "dd-MM-yyyy HH:mm"))
				error = 4;

			if (error == 0) {
				// FEM is always written, while FZARPE is added only when Zarpe was given; with
				// sentido other than S the Fechas may therefore hold only FEM.
				DocumentoType.FechasType.FechaType fecha = factory.createDocumentoTypeFechasTypeFechaType();
				fecha.setNombre("FEM");
				fecha.setValor(fcEmision.getText().trim());
				fechas.getFecha().add(fecha);
				if (!zarpe.equals("")) {
					fecha = factory.createDocumentoTypeFechasTypeFechaType();
					fecha.setNombre("FZARPE");
					fecha.setValor(zarpe);
					fechas.getFecha().add(fecha);
				}
				documento.setFechas(fechas);
				exito = 1;
			} else {
				MessageBox mb = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_ERROR);
				mb.setText("Fechas");
				// Each error code from the checks above maps to exactly one message.
				switch (error) {
					case 1: mb.setMessage("Debe ingresar Fecha Emisión"); break;
					case 2: mb.setMessage("El formato de la Fecha de Emisión es inválido. Debe ser [dd-MM-aaaa]"); break;
					case 3: mb.setMessage("Debe ingresar Fecha Zarpe para una Guía de Salida"); break;
					case 4: mb.setMessage("El formato de la Fecha de Zarpe es inválido. Debe ser [dd-MM-aaaa HH:mm]"); break;
				}
				mb.open();
			}
		} catch (Exception e) {
			// Exceptions return 0 like validation errors, but with a generic message.
			e.printStackTrace();
			MessageBox mb = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_ERROR);
			mb.setText("Fechas");
			mb.setMessage("Error en el ingreso de datos");
			mb.open();
		}
		return exito;
	}
}
