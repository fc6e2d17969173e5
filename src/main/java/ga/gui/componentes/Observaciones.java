/*
 * Builds the "Observaciones" tab: a type list loaded from tipo-obs-ga.properties, a text box for
 * the content, a table with checkboxes and columns Nombre and Contenido, and buttons to add,
 * modify and delete rows. Rows live only in the table until setObservaciones turns them into the
 * document's ObservacionesType. For ids 2, 4, 5 and 7 the table is prefilled from the
 * "Observaciones" container of docW. setObservaciones reads documento.getTipoAccion(), which
 * OpTransporte.setOpTransporte sets on the same Documento, so that call must come first for the
 * MOT rule to apply to Modificación or Aclaración.
 */
package ga.gui.componentes;

import ProcesadorDocumentos.XMLHelpers.ContainerItem;
import ProcesadorDocumentos.XMLHelpers.documentWrapper;

import aereo.util.Lista;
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
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Observaciones de la Guía: grilla (Nombre, Contenido) que setObservaciones escribe en documento.
 */
public class Observaciones {
	private Composite parent;
	private Documento documento;
	private int id;
	private documentWrapper docW;
	private Font tpFuente;
	private int x, y;
	private TabFolder tbf;
	private Lista tpObs;
	private Text obs;
	private Table grilla;
	/**
	 * shell, nombre and contenido belong to the modify dialog and are overwritten each time it
	 * opens; its listeners read them while it is open.
	 */
	private Shell shell;
	private Lista nombre;
	private Text contenido;

	public Observaciones(Composite parent, Documento documento, int id, documentWrapper docW, Font tpFuente) {
		this.parent = parent;
		this.documento = documento;
		this.id = id;
		this.docW = docW;
		this.tpFuente = tpFuente;
	}

	public void setUbicacion(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Creates the 400x140 tab at (x, y). setUbicacion must have been called first, and the other
	 * methods need the widgets created here.
	 */
	public void getObservaciones() {
		tbf = new TabFolder(parent, SWT.NONE);
		tbf.setFont(new Font(parent.getDisplay(), "Tahoma", 7, SWT.BOLD));
		Composite composite = new Composite(tbf, SWT.NONE);
		TabItem ti = new TabItem(tbf, SWT.NONE);
		ti.setText("Observaciones");
		ti.setControl(composite);
		tbf.setBounds(new Rectangle(x, y, 400, 140));

		tpObs = new Lista(composite, Util.getListado("tipo-obs-ga.properties"));
		tpObs.setPropiedades(5, 3, 58, 65);
		tpObs.setEtiqueta("Tipo Obs");

		obs = new Text(composite, SWT.BORDER);
		obs.setBounds(130, 3, 258, 26);

		grilla = new Table(composite, SWT.CHECK | SWT.BORDER);
		grilla.setBounds(5, 40, 290, 60);
		grilla.setLinesVisible(true);
		grilla.setFont(tpFuente);
		TableColumn c = new TableColumn(grilla, SWT.LEFT);
		c.setText("Nombre");
		c.setWidth(60);
		TableColumn c1 = new TableColumn(grilla, SWT.LEFT);
		c1.setText("Contenido");
		c1.setWidth(210);

		// The three buttons are stacked 21 pixels apart, at y = 40 + i*21 (40, 61, 82). The
		// captured index accion routes 0 to agregar, 1 to modificar and 2 to eliminar.
		String[] textos = {"Agregar Obs", "Modificar Obs", "Eliminar Obs"};
		for (int i = 0; i < textos.length; i++) {
			final int accion = i;
			Button b = new Button(composite, SWT.NONE);
			b.setBounds(300, 40 + i * 21, 88, 20);
			b.setText(textos[i]);
			b.setFont(tpFuente);
			b.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					if (accion == 0) agregar();
					else if (accion == 1) modificar();
					else eliminar();
				}
			});
		}

		if (id == 2 || id == 4 || id == 5 || id == 7) cargaDocumentWrapper();
	}

	/**
	 * Each container item becomes one new table row, added after any existing rows without
	 * checking for duplicates. An exception is printed and stops the loading at that item.
	 */
	private void cargaDocumentWrapper() {
		try {
			if (docW.existContainer("Observaciones")) {
				Enumeration e = docW.getContainer("Observaciones").getItems();
				while (e.hasMoreElements()) {
					Properties props = ((ContainerItem) e.nextElement()).getAttributes();
					TableItem tbi = new TableItem(grilla, SWT.NONE);
					tbi.setText(0, (String) props.get("nombre"));
					tbi.setText(1, (String) props.get("contenido"));
				}
			}
		} catch (Exception exc) { exc.printStackTrace(); }
	}

	/**
	 * Adds a row only when the content is not blank. The type is taken as shown (it may be empty)
	 * and the content is stored untrimmed. Only the content box is cleared afterwards; the type
	 * selection stays.
	 */
	private void agregar() {
		if (!obs.getText().trim().equals("")) {
			TableItem tbi = new TableItem(grilla, SWT.NONE);
			tbi.setText(0, tpObs.getText());
			tbi.setText(1, obs.getText());
			obs.setText("");
		} else {
			mensaje(SWT.ICON_WARNING, "Debe ingresar el contenido de la observación");
		}
	}

	/**
	 * Exactly one checked row is needed to edit. An empty table is reported first, then more than
	 * one checked row, then none; for example, two checked rows give "sólo una".
	 */
	private void modificar() {
		int seleccionados = 0;
		for (int i = 0; i < grilla.getItemCount(); i++) if (grilla.getItem(i).getChecked()) seleccionados++;
		if (grilla.getItemCount() == 0) mensaje(SWT.ICON_WARNING, "Debe ingresar Observaciones");
		else if (seleccionados > 1) mensaje(SWT.ICON_WARNING, "Debe seleccionar sólo una Observación");
		else if (seleccionados < 1) mensaje(SWT.ICON_WARNING, "Debe seleccionar una Observación");
		else {
			// The loop visits every row but skips unchecked ones, so with exactly one checked row
			// it opens exactly one dialog.
			for (int i = 0; i < grilla.getItemCount(); i++) {
				final TableItem tbi = grilla.getItem(i);
				if (!tbi.getChecked()) continue;
				shell = new Shell(parent.getDisplay(), SWT.APPLICATION_MODAL | SWT.CLOSE);
				shell.setSize(400, 120);
				shell.setText("Modificar Observación");
				Util.centraVentana(shell);
				shell.setImage(new Image(parent.getDisplay(), "src/img/logo_ventana_smdt_16px.gif"));
				nombre = new Lista(shell, Util.getListado("tipo-obs-ga.properties"));
				nombre.setPropiedades(10, 20, 50, 70);
				nombre.setEtiqueta("Tipo Obs");
				// Preselects the list entry whose value matches the row's current type, so the
				// edit starts from the existing values.
				nombre.setSeleccion(Util.getSelected(tbi.getText(0), "tipo-obs-ga.properties"));
				contenido = new Text(shell, SWT.BORDER);
				contenido.setBounds(new Rectangle(135, 17, 250, 24));
				contenido.setText(tbi.getText(1));
				Button bAceptar = new Button(shell, SWT.NONE);
				bAceptar.setBounds(117, 55, 80, 25);
				bAceptar.setText("Modificar");
				bAceptar.setFont(tpFuente);
				bAceptar.addListener(SWT.Selection, new Listener() {
					public void handleEvent(Event event) {
						MessageBox mb = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
						mb.setText("Modificar");
						mb.setMessage("¿Está seguro de Modificar la Observación?");
						// The row is updated and the dialog closed only on YES; NO keeps the
						// dialog open with the edits in place.
						if (mb.open() == SWT.YES) {
							tbi.setText(0, nombre.getText());
							tbi.setText(1, contenido.getText());
							shell.close();
						}
					}
				});
				Button bCancelar = new Button(shell, SWT.NONE);
				bCancelar.setBounds(203, 55, 80, 25);
				bCancelar.setText("Cancelar");
				bCancelar.setFont(tpFuente);
				bCancelar.addListener(SWT.Selection, new Listener() {
					public void handleEvent(Event event) {
						shell.close();
					}
				});
				shell.open();
			}
		}
	}

	private void eliminar() {
		Util.eliminaMarcados(grilla, "Observaciones", "¿Está seguro de Eliminar la Observación?", "Debe seleccionar una Observación");
	}

	/**
	 * Returns 1 when the observations are written (or there are none and none are required), 0
	 * otherwise. For tipo-accion M or A a row named MOT is required.
	 */
	public int setObservaciones() {
		int salida = 0;
		try {
			ObjectFactory of = new ObjectFactory();
			boolean hayMotivo = false;
			DocumentoType.ObservacionesType oTipo = of.createDocumentoTypeObservacionesType();
			// Every row is copied with trimmed type and content; a row whose type is exactly "MOT"
			// (case-sensitive) sets hayMotivo.
			for (int i = 0; i < grilla.getItemCount(); i++) {
				TableItem tbi = grilla.getItem(i);
				DocumentoType.ObservacionesType.ObservacionType o = of.createDocumentoTypeObservacionesTypeObservacionType();
				o.setNombre(tbi.getText(0).trim());
				o.setContenido(tbi.getText(1).trim());
				if (o.getNombre().equals("MOT")) hayMotivo = true;
				oTipo.getObservacion().add(o);
			}
			// Actions "M" and "A" require a MOT row. Any other action, including a null one when
			// setOpTransporte has not run, passes without it.
			if (!hayMotivo && ("M".equals(documento.getTipoAccion()) || "A".equals(documento.getTipoAccion()))) {
				mensaje(SWT.ICON_ERROR, "Debe ingresar el motivo de la Modificación o Aclaración (Observaciones, Tipo Obs = MOT)");
			} else {
				// An empty table writes null into documento, clearing any earlier observations;
				// for example, no rows and action "I" gives null and returns 1.
				documento.setObservaciones(grilla.getItemCount() > 0 ? oTipo : null);
				salida = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			mensaje(SWT.ICON_ERROR, "Error en el ingreso de datos");
		}
		return salida;
	}

	/**
	 * Shows a modal message titled "Observaciones" over the parent shell with the given icon.
	 */
	private void mensaje(int icono, String texto) {
		MessageBox mb = new MessageBox(parent.getShell(), icono | SWT.YES);
		mb.setText("Observaciones");
		mb.setMessage(texto);
		mb.open();
	}
}
