/*
 * Builds a tab with an itinerary grid of sequence number and place code, lets the user add, edit
 * and delete rows, and turns the rows into the document's itinerary. A place code is typed into a
 * three-character field or found through a two-step search: a country dialog, then a location
 * dialog built from the chosen country code. The result goes to the field that campo selects. The
 * counter u holds the next sequence number, and loading, adding and deleting keep it at row count
 * plus one. setItinerarios checks the first and last rows against the PE and PD codes in the
 * document's locations, and only then writes the itinerary.
 */
package peldatra.gui.componentes;

import ProcesadorDocumentos.XMLHelpers.ContainerItem;
import ProcesadorDocumentos.XMLHelpers.documentWrapper;

import aereo.util.Campo;
import aereo.util.Util;

import java.util.Enumeration;
import java.util.Properties;

import locacion.inicio.Locacion;
import locacion.inicio.Pais;

import peldatra.schema.Documento;
import peldatra.schema.DocumentoType;
import peldatra.schema.ObjectFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class Itinerarios {
	private Composite parent;

	private int x, y;

	/* Detalle del Itinerario */
	private Campo lugar;
	private Table grilla;
	/**
	 * Next sequence number to hand out; it starts at 1 for an empty grid and is expected to equal
	 * row count plus one.
	 */
	private int u = 1;
	private Shell shellModificar;
	/**
	 * Place field of the edit dialog; it exists only after modificar has opened that dialog.
	 */
	private Campo lugar2;

	private Documento documento;
	private int id;
	private Composite comp;
	private Pais pais;
	private Shell shellBusqueda;
	private Shell shellLugar;
	private Locacion loc;
	/**
	 * Target of the search result: 1 writes into lugar, any other value into lugar2.
	 */
	private int campo;
	private documentWrapper docW;
	private TabFolder tbf;
	/**
	 * Kept so the place column can be narrowed to 268 when the grid has more than two rows and
	 * widened back to 286 when it has fewer than three.
	 */
	private TableColumn tcLugar;
	private Font tpFuente;

	/**
	 * Widgets are created at once, so parent must not be disposed; whether saved data is preloaded
	 * depends on id.
	 */
	public Itinerarios(Composite parent, Documento d, int id,
			documentWrapper docW, Font f) {
		this.parent = parent;
		this.documento = d;
		this.id = id;
		this.docW = docW;
		this.tpFuente = f;
		init();
	}

	/**
	 * Sets the bounds of the whole tab folder, not of the inner composite.
	 */
	public void setPropiedades(int x, int y, int w, int h) {
		tbf.setBounds(new Rectangle(x, y, w, h));
	}

	private void init() {
		tbf = new TabFolder(parent, SWT.NONE);
		// The tab font is created here and freed by the dispose listener below; tpFuente comes
		// from the caller and is not disposed by this class.
		tbf.setFont(new Font(parent.getDisplay(), "Tahoma", 7, SWT.BOLD));
		tbf.addDisposeListener(e -> tbf.getFont().dispose());
		/* Itinerario */
		comp = new Composite(tbf, SWT.NONE); // body
		TabItem ti = new TabItem(tbf, SWT.NONE); // cabecera
		ti.setText("Itinerario");
		ti.setControl(comp);

		lugar = new Campo(comp);
		lugar.setPropiedades(425, 20, 100, 50);
		lugar.setEtiqueta("Lugar (cod. IATA)");
		lugar.getCaja().setTextLimit(3);
		
		final Button domi = new Button(comp, SWT.NONE);
		domi.setSize(40, 20);
		domi.setLocation(580, 20 - 3);
		domi.setText("Buscar");
		domi.setFont(tpFuente);
		domi.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				getPais(1);
			}
		});

		Button agb = new Button(comp, SWT.NONE);
		agb.setSize(100, 20);
		agb.setLocation(425, 50);
		agb.setText("Agregar It");
		agb.setFont(tpFuente);
		agb.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				agregar();
			}
		});
		Button modb = new Button(comp, SWT.NONE);
		modb.setSize(100, 20);
		modb.setLocation(425, 80);
		modb.setText("Modificar It");
		modb.setFont(tpFuente);
		modb.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				modificar();
			}
		});
		Button delb = new Button(comp, SWT.NONE);
		delb.setSize(100, 20);
		delb.setLocation(425, 110);
		delb.setText("Eliminar It");
		delb.setFont(tpFuente);
		delb.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				eliminar();
			}
		});

		grilla = new Table(comp, SWT.BORDER | SWT.CHECK);
		grilla.setBounds(10, 20, 390, 110);
		grilla.setHeaderVisible(true);
		grilla.setLinesVisible(true);
		grilla.setFont(tpFuente);

		TableColumn sec = new TableColumn(grilla, SWT.LEFT);
		sec.setText("Secuencia");
		sec.setWidth(100);

		tcLugar = new TableColumn(grilla, SWT.LEFT);
		tcLugar.setText("Lugar");
		tcLugar.setWidth(286);

		// Only these four id values preload rows from docW; any other id starts with an empty
		// grid.
		if (id == 2 || id == 4 || id == 5 || id == 7) {
			cargaDocumentWrapper();
		}
	}

	/**
	 * Carga el docW en los campos respectivos
	 */
	private void cargaDocumentWrapper() {
		// Any exception is printed and swallowed, so rows added before the failure stay in the
		// grid, and u is resynced to them.
		try {
			// Only the first item of the OpTransporte container is read; its Itinerario child
			// supplies one row per item.
			if (docW.existContainer("OpTransporte")) {
				ContainerItem contItem, contItem2;
				contItem2 = (ContainerItem) docW.getContainer("OpTransporte")
						.getItems().nextElement();
				Enumeration en3 = contItem2.getContainer("Itinerario")
						.getItems();
				while (en3.hasMoreElements()) {
					contItem = (ContainerItem) en3.nextElement();
					Properties prop = contItem.getAttributes();
					// Cargar Itinerario
					TableItem ti = new TableItem(grilla, SWT.NONE);
					// The stored sequence text is shown as it is, not renumbered, so it can differ
					// from the counter u.
					ti.setText(0, (String) prop.get("secuencia"));
					ti.setText(1, (String) prop.get("lugar"));
					// With u equal to rows added so far, this leaves the count unchanged; u then
					// advances to the next free number.
					grilla.setItemCount(u); // cantidad de items de la grilla
					u++;
				}
				if (grilla.getItemCount() > 2)
					tcLugar.setWidth(268);
			}
		} catch (Exception e) {
			e.printStackTrace();
			u = grilla.getItemCount() + 1;
		}
	}

	/**
	 * Opens the country dialog; campo remembers which field (1 for lugar, 2 for lugar2) will
	 * receive the code picked later.
	 */
	private void getPais(int i) {
		campo = i;
		Display d = comp.getDisplay();
		shellBusqueda = new Shell(d, SWT.APPLICATION_MODAL | SWT.CLOSE);
		shellBusqueda.setSize(300, 155);
		shellBusqueda.setText("Búsqueda de Lugar");
		Util.centraVentana(shellBusqueda);
		shellBusqueda.setImage(new Image(d,
				"src/img/logo_ventana_smdt_16px.gif"));
		// Each dialog creates its own icon image, so it must be freed when that shell is disposed.
		shellBusqueda.addDisposeListener(e -> ((Shell) e.widget).getImage().dispose());

		pais = new Pais(shellBusqueda, "del Lugar");

		Button des = new Button(shellBusqueda, SWT.NONE);
		des.setSize(80, 25);
		des.setLocation(65, 90);
		des.setText("Aceptar");
		des.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				// The country dialog stays open under the location dialog; pais is read there for
				// its country code.
				getLocacion();
			}
		});

		Button ans = new Button(shellBusqueda, SWT.NONE);
		ans.setSize(80, 25);
		ans.setLocation(150, 90);
		ans.setText("Cancelar");
		ans.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				shellBusqueda.close();
			}
		});
		shellBusqueda.open();
	}

	private void getLocacion() {
		shellLugar = new Shell(comp.getDisplay(), SWT.APPLICATION_MODAL
				| SWT.CLOSE);
		shellLugar.setSize(250, 155);
		shellLugar.setText("Lugar");
		Util.centraVentana(shellLugar);
		shellLugar.setImage(new Image(parent.getDisplay(),
				"src/img/logo_ventana_smdt_16px.gif"));
		shellLugar.addDisposeListener(e -> ((Shell) e.widget).getImage().dispose());

		// The location list is built from the country chosen in shellBusqueda, so that shell must
		// still be open.
		loc = new Locacion(shellLugar, pais.getCDPais(), "el Lugar");

		Button des = new Button(shellLugar, SWT.NONE);
		des.setSize(80, 25);
		des.setLocation(40, 90);
		des.setText("Aceptar");
		des.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				// The code is copied before both dialogs close, and the user returns directly to
				// the tab or the edit dialog.
				setLocacion();
				shellLugar.close();
				shellBusqueda.close();
			}
		});

		Button ans = new Button(shellLugar, SWT.NONE);
		ans.setSize(80, 25);
		ans.setLocation(125, 90);
		ans.setText("Cancelar");
		ans.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				shellLugar.close();
			}
		});
		shellLugar.open();
	}

	private void setLocacion() {
		if (campo == 1) {
			lugar.setText(loc.getCDLocacion());
		} else {
			lugar2.setText(loc.getCDLocacion());
		}
	}

	/**
	 * Agrega nuevo item al Itinerario
	 */
	private void agregar() {
		// Only an exactly empty field is rejected. For example, with two rows and u = 3, typing
		// "scl" adds row ("3", "SCL"), narrows the column because the count is now 3, and sets u
		// to 4.
		if (!lugar.getText().equals("")) {
			TableItem ti = new TableItem(grilla, SWT.NONE);
			ti.setText(0, String.valueOf(u));
			ti.setText(1, lugar.getText().toUpperCase());
			// Here u already equals the new row count, so this does not add blank rows.
			grilla.setItemCount(u); // cantidad de items de la grilla
			lugar.setText("");
			if (grilla.getItemCount() > 2)
				tcLugar.setWidth(268);
			u++;
		} else {
			MessageBox mb = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
			mb.setText("Itinerario");
			mb.setMessage("Debe ingresar un item del Itinerario");
			mb.open();
		}
	}

	/**
	 * Modifica el item completo seleccionado de la grilla por otro item
	 */
	private void modificar() {
		// Counts the checked rows first. Exactly one opens the edit dialog; none or several show a
		// warning, and an empty grid shows its own warning.
		if (grilla.getItemCount() > 0) {
			int w = 0;
			for (int i = 0; i < grilla.getItemCount(); i++) {
				TableItem tii = grilla.getItem(i);
				if (tii.getChecked()) {
					w++;
				}
			}

			if (w == 1) {
				// The second pass finds the single checked row; tii is captured so the
				// confirmation handler can write back into that row.
				for (int i = 0; i < grilla.getItemCount(); i++) {
					final TableItem tii = grilla.getItem(i);
					if (tii.getChecked()) {
						shellModificar = new Shell(parent.getDisplay(),
								SWT.APPLICATION_MODAL | SWT.CLOSE);
						shellModificar.setSize(230, 120);
						shellModificar.setText("Modificar Itinerario");
						Util.centraVentana(shellModificar);
						shellModificar.setImage(new Image(parent.getDisplay(),
								"src/img/logo_ventana_smdt_16px.gif"));
						shellModificar.addDisposeListener(e -> ((Shell) e.widget).getImage().dispose());

						lugar2 = new Campo(shellModificar);
						lugar2.setPropiedades(10, 20, 100, 50);
						lugar2.setEtiqueta("Lugar (cod. IATA)");
						// The edit field starts with the row's current place.
						lugar2.setText(tii.getText(1));
						lugar2.getCaja().setTextLimit(3);

						final Button domi2 = new Button(shellModificar,
								SWT.NONE);
						domi2.setSize(40, 20);
						domi2.setLocation(165, 20 - 3);
						domi2.setText("Buscar");
						domi2.setFont(tpFuente);
						domi2.addListener(SWT.Selection, new Listener() {
							public void handleEvent(Event e) {
								getPais(2);
							}
						});

						Button des = new Button(shellModificar, SWT.NONE);
						des.setSize(80, 25);
						des.setLocation(32, 55);
						des.setText("Modificar");
						des.setFont(tpFuente);
						des.addListener(SWT.Selection, new Listener() {
							public void handleEvent(Event e) {
								MessageBox mb = new MessageBox(shellModificar, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
								mb.setText("Modificar");
								mb.setMessage("¿Está seguro de Modificar el Itinerario?");
								if (mb.open() == SWT.YES) {
									// Only the place column is replaced; the sequence number is
									// left as it was.
									tii.setText(1, lugar2.getText().toUpperCase());
									shellModificar.close();
								}
							}
						});

						Button ans = new Button(shellModificar, SWT.NONE);
						ans.setSize(80, 25);
						ans.setLocation(118, 55);
						ans.setText("Cancelar");
						ans.setFont(tpFuente);
						ans.addListener(SWT.Selection, new Listener() {
							public void handleEvent(Event e) {
								shellModificar.close();
							}
						});
						shellModificar.open();
					}
				}
			} else if (w > 1) {
				MessageBox mb = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
				mb.setText("Itinerario");
				mb.setMessage("Debe seleccionar sólo un item del Itinerario");
				mb.open();
			} else if (w < 1) {
				MessageBox mb = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
				mb.setText("Itinerario");
				mb.setMessage("Debe seleccionar un item del Itinerario");
				mb.open();
			}
		} else {
			MessageBox mb = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
			mb.setText("Itinerario");
			mb.setMessage("Debe ingresar items al Itinerario");
			mb.open();
		}
	}

	/**
	 * Elimina el item seleccionado de la grilla
	 */
	private void eliminar() {
		int a = 0;
		if (grilla.getItemCount() != 0) {
			// Walks from the last row down, so disposing a row does not shift the indices still to
			// be visited.
			for (int i = grilla.getItemCount() - 1; i >= 0; i--) {
				TableItem tii = grilla.getItem(i);
				if (tii.getChecked()) {
					// a counts checked rows even when the user declines the deletion, so the
					// warning below appears only if nothing was checked.
					a++;
					MessageBox mb = new MessageBox(parent.getShell(), SWT.YES
							| SWT.NO | SWT.ICON_QUESTION);
					mb.setText("Itinerario");
					mb.setMessage("¿Está seguro de Eliminar el item del Itinerario?");
					if (mb.open() == SWT.YES) {
						tii.dispose();
						if (grilla.getItemCount() < 3)
							tcLugar.setWidth(286);
						// u is resynced after each deletion so the next added row continues the
						// sequence.
						u = grilla.getItemCount() + 1;
					}
				} /* fin del if(item.getChecked() */
			}
		}
		if (a == 0) {
			MessageBox mb = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
			mb.setText("Itinerario");
			mb.setMessage("Debe seleccionar un item del Itinerario");
			mb.open();
		} else {
			// Renumbers the rows that remain. For example, deleting row 2 of three leaves the old
			// rows 1 and 3 numbered 1 and 2, with u = 3.
			for (int i = 0; i < grilla.getItemCount(); i++) {
				grilla.getItem(i).setText(0, String.valueOf(i + 1));
			}
		}
	}

	// Arma el Itinerario del documento; devuelve 1 si es correcto, 0 si no
	public int setItinerarios() {
		ObjectFactory of = new ObjectFactory();
		int cont = 0;
		int err = 0;
		String vpe = null, vpd = null;
		String despacho = null;

		despacho = documento.getTipoManifiesto();

		try {
			DocumentoType.OpTransporteType.OptransporteType.ItinerarioType it = of
					.createDocumentoTypeOpTransporteTypeOptransporteTypeItinerarioType();

			// Obtengo PE y PD de Locaciones
			DocumentoType.LocacionesType l = documento.getLocaciones();
			// A location named PE sets vpe; a location with any other name sets vpd, so with
			// several such names the last one wins.
			for (int i = 0; i < l.getLocacion().size(); i++) {
				DocumentoType.LocacionesType.LocacionType lt = (DocumentoType.LocacionesType.LocacionType) l
						.getLocacion().get(i);
				if (lt.getNombre().trim().equals("PE"))
					vpe = lt.getCodigo().trim();
				else
					vpd = lt.getCodigo().trim();
			}

			if (grilla.getItemCount() > 0) {
				for (int i = 0; i < grilla.getItemCount(); i++) {
					TableItem ti = grilla.getItem(i);
					DocumentoType.OpTransporteType.OptransporteType.ItinerarioType.ItineraryType itT = of
							.createDocumentoTypeOpTransporteTypeOptransporteTypeItinerarioTypeItineraryType();

					itT.setLugar(ti.getText(1).trim().toUpperCase());
					System.out.println("itTp.getLugar() " + itT.getLugar());
					System.out.println("codPuertoEmbarque  " + vpe);
					System.out.println("codPuertoDesembarque  " + vpd);
					// si es primero itinerario -> es PE
					if ((i == 0) && !itT.getLugar().equals(vpe)) {
						cont = 0;
						err = 2;
						break;
					}
					
					// Si es ultimo itinerario -> tiene que ser PD
					if ((i == (grilla.getItemCount() - 1)) && !itT.getLugar().equals(vpd)) {
							cont = 0;
							err = 3;
							break;
					}
					itT.setSecuencia(ti.getText(0).trim());
					it.getItinerary().add(itT);
				}
				// Rows already added to it are discarded on error, so the document never gets a
				// partial itinerary.
				if (err == 0)
					documento.getOpTransporte().getOptransporte().setItinerario(it);
			} else {
				cont = 0;
				err = 1;
			}

			if (err != 0) {
				MessageBox mb = new MessageBox(parent.getShell(), SWT.ICON_ERROR
						| SWT.YES);
				mb.setText("Itinerario");
				switch (err) {
				case 1:
					mb.setMessage("Debe ingresar datos del Itinerario");
					break;
				case 2:
					mb.setMessage("El Primer item del Itinerario debe ser Puerto de Embarque");
					break;
				case 3:
					mb.setMessage("El Último item del Itinerario debe ser Puerto de Desembarque");
					break;
				}
				mb.open();
			} else {
				cont = 1;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			MessageBox mb = new MessageBox(parent.getShell(),
					SWT.ICON_ERROR | SWT.YES);
			mb.setText("Itinerario");
			mb.setMessage("Error en el ingreso de datos");
			mb.open();
		}
		return cont;
	}
}
