/*
 * Builds an SWT tab for the Guía's transfer points: a three-character place field, a two-step
 * search dialog, and a checkable table of (sequence, place) with add, modify and delete buttons.
 * Column 0 is kept as a 1-based sequence: agregar and the loader number each new row by the item
 * count after it is created, and eliminar renumbers what remains. The search shares the fields
 * pais, loc, shellBusqueda and shellLugar. getPais opens the country window; its Aceptar calls
 * getLocacion, which reads that country and, on its own Aceptar, copies the chosen code into the
 * place field and closes both windows. setTransbordos writes the place column, in table order,
 * into the Documento.
 */
package ga.gui.componentes;

import ProcesadorDocumentos.XMLHelpers.ContainerItem;
import ProcesadorDocumentos.XMLHelpers.documentWrapper;

import aereo.util.Campo;
import aereo.util.Util;

import ga.schema.Documento;
import ga.schema.DocumentoType;
import ga.schema.ObjectFactory;

import java.util.Enumeration;
import java.util.Properties;

import locacion.inicio.Locacion;
import locacion.inicio.Pais;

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

/**
 * Transbordos de la Guía: grilla (N°, Lugar) de códigos IATA, escrita en orden por
 * setTransbordos. GAForm ignora su resultado, así que no bloquea la grabación.
 */
public class Transbordos {
	private Composite parent;
	private Documento documento;
	private int id;
	private documentWrapper docW;
	private Font tpFuente;
	private int x, y;
	private TabFolder tbf;
	private Campo lugar;
	private Table grilla;
	private Pais pais;
	private Locacion loc;
	private Shell shellBusqueda;
	private Shell shellLugar;

	/**
	 * The caller's font is used for the place label, the table and the buttons; the tab folder
	 * gets its own font at creation.
	 */
	public Transbordos(Composite parent, Documento documento, int id, documentWrapper docW, Font tpFuente) {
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

	public void getTransbordos() {
		tbf = new TabFolder(parent, SWT.NONE);
		tbf.setFont(new Font(parent.getDisplay(), "Tahoma", 7, SWT.BOLD));
		Composite comp = new Composite(tbf, SWT.NONE);
		TabItem ti = new TabItem(tbf, SWT.NONE);
		ti.setText("Transbordos");
		ti.setControl(comp);
		// Fixed 400x145 tab at the position given by setUbicacion, which must be called before
		// getTransbordos.
		tbf.setBounds(new Rectangle(x, y, 400, 145));

		lugar = new Campo(comp);
		lugar.setPropiedades(5, 5, 100, 50);
		lugar.setEtiqueta("Lugar (cod. IATA)");
		lugar.getEtiqueta().setFont(tpFuente);
		// Typed input is capped at three characters, the length of an IATA location code; the
		// search path sets the text directly.
		lugar.getCaja().setTextLimit(3);

		Button domi = new Button(comp, SWT.NONE);
		domi.setBounds(160, 5, 50, 20);
		domi.setText("Buscar");
		domi.setFont(tpFuente);
		domi.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				getPais();
			}
		});

		grilla = new Table(comp, SWT.BORDER | SWT.CHECK);
		grilla.setBounds(5, 32, 270, 72);
		grilla.setHeaderVisible(true);
		grilla.setLinesVisible(true);
		grilla.setFont(tpFuente);
		TableColumn sec = new TableColumn(grilla, SWT.LEFT);
		sec.setText("N°");
		sec.setWidth(60);
		TableColumn tcLugar = new TableColumn(grilla, SWT.LEFT);
		tcLugar.setText("Lugar");
		tcLugar.setWidth(185);

		String[] textos = {"Agregar Tr", "Modificar Tr", "Eliminar Tr"};
		for (int i = 0; i < textos.length; i++) {
			// A final copy of i is needed for the listener to capture it: 0 adds, 1 modifies, 2
			// deletes.
			final int accion = i;
			Button b = new Button(comp, SWT.NONE);
			// The buttons stack 25 px apart beside the table, at y = 32, 57 and 82.
			b.setBounds(285, 32 + i * 25, 100, 20);
			b.setText(textos[i]);
			b.setFont(tpFuente);
			b.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					if (accion == 0) agregar();
					else if (accion == 1) modificar();
					else eliminar();
				}
			});
		}

		// Same ids as Referencias; every other id starts with an empty table.
		if (id == 2 || id == 4 || id == 5 || id == 7) cargaDocumentWrapper();
	}

	private void cargaDocumentWrapper() {
		try {
			if (docW.existContainer("Transbordos")) {
				Enumeration en = docW.getContainer("Transbordos").getItems();
				while (en.hasMoreElements()) {
					Properties prop = ((ContainerItem) en.nextElement()).getAttributes();
					TableItem ti = new TableItem(grilla, SWT.NONE);
					// The count already includes the new item, so the first loaded row gets "1",
					// the second "2", and so on.
					ti.setText(0, String.valueOf(grilla.getItemCount()));
					// A missing cod-lugar passes null to SWT setText, which throws; the catch
					// below then stops loading the remaining items.
					ti.setText(1, (String) prop.get("cod-lugar"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Búsqueda en dos pasos, país y luego aeropuerto, como en Itinerarios; el código elegido va al
	 * campo Lugar.
	 */
	private void getPais() {
		// Application-modal. The Pais built on this shell is kept in the field pais so getLocacion
		// can read the selected country.
		shellBusqueda = new Shell(parent.getDisplay(), SWT.APPLICATION_MODAL | SWT.CLOSE);
		shellBusqueda.setSize(300, 155);
		shellBusqueda.setText("Búsqueda de Lugar");
		Util.centraVentana(shellBusqueda);
		// The icon path is relative, so it resolves against the process working directory.
		shellBusqueda.setImage(new Image(parent.getDisplay(), "src/img/logo_ventana_smdt_16px.gif"));
		pais = new Pais(shellBusqueda, "del Lugar");
		Button des = new Button(shellBusqueda, SWT.NONE);
		des.setBounds(65, 90, 80, 25);
		des.setText("Aceptar");
		des.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				getLocacion();
			}
		});
		Button ans = new Button(shellBusqueda, SWT.NONE);
		ans.setBounds(150, 90, 80, 25);
		ans.setText("Cancelar");
		ans.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				shellBusqueda.close();
			}
		});
		shellBusqueda.open();
	}

	private void getLocacion() {
		shellLugar = new Shell(parent.getDisplay(), SWT.APPLICATION_MODAL | SWT.CLOSE);
		shellLugar.setSize(250, 155);
		shellLugar.setText("Lugar");
		Util.centraVentana(shellLugar);
		shellLugar.setImage(new Image(parent.getDisplay(), "src/img/logo_ventana_smdt_16px.gif"));
		// The country code is read at the moment Aceptar is pressed in the country window, so the
		// place list matches that selection.
		loc = new Locacion(shellLugar, pais.getCDPais(), "el Lugar");
		Button des = new Button(shellLugar, SWT.NONE);
		des.setBounds(40, 90, 80, 25);
		des.setText("Aceptar");
		des.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				// Both windows close once the code is copied, returning straight to the form.
				lugar.setText(loc.getCDLocacion());
				shellLugar.close();
				shellBusqueda.close();
			}
		});
		Button ans = new Button(shellLugar, SWT.NONE);
		ans.setBounds(125, 90, 80, 25);
		ans.setText("Cancelar");
		ans.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				// Cancel here closes only the place window, leaving the country window open to
				// choose again.
				shellLugar.close();
			}
		});
		shellLugar.open();
	}

	private void agregar() {
		// Only blank input is refused; duplicate codes are accepted as separate rows.
		if (!lugar.getText().trim().equals("")) {
			TableItem ti = new TableItem(grilla, SWT.NONE);
			// Sequence = new item count; with two rows, the new one gets "3".
			ti.setText(0, String.valueOf(grilla.getItemCount()));
			ti.setText(1, lugar.getText().trim().toUpperCase());
			lugar.setText("");
		} else {
			mensaje(SWT.ICON_WARNING, "Debe ingresar un Lugar de Transbordo");
		}
	}

	/**
	 * Escribe el Lugar ingresado en el único transbordo marcado.
	 */
	private void modificar() {
		// w counts checked rows, and marcado ends as the last checked one, which is used only when
		// w is exactly 1.
		int w = 0;
		TableItem marcado = null;
		for (int i = 0; i < grilla.getItemCount(); i++) {
			if (grilla.getItem(i).getChecked()) {
				w++;
				marcado = grilla.getItem(i);
			}
		}
		// Checks run in order: empty table, more than one checked, none checked, then blank place.
		// Only the first failing check shows its message.
		if (grilla.getItemCount() == 0) mensaje(SWT.ICON_WARNING, "Debe ingresar Transbordos");
		else if (w > 1) mensaje(SWT.ICON_WARNING, "Debe seleccionar sólo un Transbordo");
		else if (w < 1) mensaje(SWT.ICON_WARNING, "Debe seleccionar un Transbordo");
		else if (lugar.getText().trim().equals("")) mensaje(SWT.ICON_WARNING, "Debe ingresar un Lugar de Transbordo");
		else {
			MessageBox mb = new MessageBox(parent.getShell(), SWT.YES | SWT.NO | SWT.ICON_QUESTION);
			mb.setText("Modificar");
			mb.setMessage("¿Está seguro de Modificar el Transbordo?");
			if (mb.open() == SWT.YES) {
				// Only the place changes; the row keeps its sequence number and its position.
				marcado.setText(1, lugar.getText().trim().toUpperCase());
				// The row is unchecked so the next modify or delete does not pick it up again.
				marcado.setChecked(false);
				lugar.setText("");
			}
		}
	}

	private void eliminar() {
		Util.eliminaMarcados(grilla, "Transbordos", "¿Está seguro de Eliminar el Transbordo?", "Debe seleccionar un Transbordo");
		// Renumbers from 1 after deleting. For example, rows 1, 2, 3 with row 2 removed become 1
		// and 2.
		for (int i = 0; i < grilla.getItemCount(); i++) grilla.getItem(i).setText(0, String.valueOf(i + 1));
	}

	/**
	 * Escribe los transbordos en el orden de la grilla; sin filas deja Transbordos en null.
	 * Devuelve 1, o 0 si ocurre un error.
	 */
	public int setTransbordos() {
		int salida = 0;
		try {
			ObjectFactory of = new ObjectFactory();
			DocumentoType.TransbordosType tr = of.createDocumentoTypeTransbordosType();
			for (int i = 0; i < grilla.getItemCount(); i++) {
				DocumentoType.TransbordosType.TransbordoType t = of.createDocumentoTypeTransbordosTypeTransbordoType();
				// Only column 1 is written; the sequence column is not stored, and order is
				// carried by list position.
				t.setCodLugar(grilla.getItem(i).getText(1).trim().toUpperCase());
				tr.getTransbordo().add(t);
			}
			// An empty table sets Transbordos to null instead of an empty list; the built tr is
			// discarded in that case.
			documento.setTransbordos(grilla.getItemCount() > 0 ? tr : null);
			salida = 1;
		} catch (Exception e) {
			e.printStackTrace();
			mensaje(SWT.ICON_ERROR, "Error en el ingreso de datos");
		}
		return salida;
	}

	private void mensaje(int icono, String texto) {
		MessageBox mb = new MessageBox(parent.getShell(), icono | SWT.YES);
		mb.setText("Transbordos");
		mb.setMessage(texto);
		mb.open();
	}
}
