/*
 * Builds a tab with two three-character airport code fields, disembarkation (PD) and embarkation
 * (PE). Each field is filled by typing or by a country-then-airport search, and campo routes the
 * result to the right field. For some ids the fields are preloaded from the wrapper's Locaciones
 * container. setLocaciones validates the fields according to the manifest type and stores them as
 * the document's locations, which Itinerarios.setItinerarios later reads to check the first and
 * last itinerary rows.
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

public class Locaciones {
	private Composite parent;
	/* Detalle de Locacion */
	private Campo ptoDes;
	private Campo ptoEmb;
	private Button buscar1;
	private Button buscar2;
	private Documento documento;
	private int id;
	private Composite comp;
	private Pais pais;
	private Shell shellBusqueda;
	private Shell shellLugar;
	private Locacion loc;
	private int campo;
	private documentWrapper docW;
	private TabFolder tbf;
	private Font tpFuente;

	/**
	 * Creates no widgets and leaves every field null.
	 */
	public Locaciones() {
	}

	public Locaciones(Composite p, Documento d, int id,
			documentWrapper docW, Font f) {
		parent = p;
		documento = d;
		this.id = id;
		this.docW = docW;
		this.tpFuente = f;
		init();
	}

	public void setPropiedades(int x, int y, int w, int h) {
		tbf.setBounds(new Rectangle(x, y, w, h));
	}

	private void init() {
		tbf = new TabFolder(parent, SWT.NONE);
		tbf.setFont(new Font(parent.getDisplay(), "Tahoma", 7, SWT.BOLD));
		tbf.addDisposeListener(e -> tbf.getFont().dispose());
		/* Locacion */
		comp = new Composite(tbf, SWT.NONE); // body
		TabItem ti = new TabItem(tbf, SWT.NONE); // cabecera
		ti.setText("Locaciones");
		ti.setControl(comp);
		/* Aeropuerto de Desembarque */
		ptoDes = new Campo(comp);
		ptoDes.setPropiedades(150, 20, 80, 50);
		ptoDes.setEtiqueta("Desembarque");
		ptoDes.getCaja().setTextLimit(3);
		buscar1 = new Button(comp, SWT.NONE);
		buscar1.setSize(40, 20);
		buscar1.setLocation(285, 20 - 3);
		buscar1.setText("Buscar");
		buscar1.setFont(tpFuente);
		buscar1.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				getPais(1);
			}
		});
		/* Aeropuerto de Embarque */
		ptoEmb = new Campo(comp);
		ptoEmb.setPropiedades(415, 20, 60, 50);
		ptoEmb.setEtiqueta("Embarque");
		ptoEmb.getCaja().setTextLimit(3);
		buscar2 = new Button(comp, SWT.NONE);
		buscar2.setSize(40, 20);
		buscar2.setLocation(530, 20 - 3);
		buscar2.setText("Buscar");
		buscar2.setFont(tpFuente);
		buscar2.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				getPais(2);
			}
		});

		// Only these four id values preload the codes from docW.
		if (id == 2 || id == 4 || id == 5 || id == 7) {
			cargaDocumentWrapper();
		}
	}

	/**
	 * Carga el docW en los campos respectivos
	 */
	private void cargaDocumentWrapper() {
		try {
			// Each item's nombre attribute selects the field: PD goes to ptoDes and PE to ptoEmb,
			// and a later item with the same name overwrites an earlier one. An item without
			// nombre throws, and the remaining items are not loaded.
			if (docW.existContainer("Locaciones")) {
				ContainerItem contItem;
				Enumeration en2 = docW.getContainer("Locaciones").getItems();
				while (en2.hasMoreElements()) {
					contItem = (ContainerItem) en2.nextElement();
					Properties prop = contItem.getAttributes();
					if (prop.get("nombre").equals("PD")) // puerto desembarque
						ptoDes.setText((String) prop.get("codigo"));
					if (prop.get("nombre").equals("PE")) // puerto embarque
						ptoEmb.setText((String) prop.get("codigo"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * campo records the target: 1 for ptoDes, 2 for ptoEmb.
	 */
	private void getPais(int i) {
		campo = i;
		Display d = comp.getDisplay();
		shellBusqueda = new Shell(d, SWT.APPLICATION_MODAL | SWT.CLOSE);
		shellBusqueda.setSize(300, 155);
		shellBusqueda.setText("Búsqueda de Aeropuerto");
		Util.centraVentana(shellBusqueda);
		shellBusqueda.setImage(new Image(d,
				"src/img/logo_ventana_smdt_16px.gif"));
		shellBusqueda.addDisposeListener(e -> ((Shell) e.widget).getImage().dispose());

		pais = new Pais(shellBusqueda, "de la Locación");

		Button des = new Button(shellBusqueda, SWT.NONE);
		des.setSize(80, 25);
		des.setLocation(65, 90);
		des.setText("Aceptar");
		des.setFont(tpFuente);
		des.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				getLocacion();
			}
		});

		Button ans = new Button(shellBusqueda, SWT.NONE);
		ans.setSize(80, 25);
		ans.setLocation(150, 90);
		ans.setText("Cancelar");
		ans.setFont(tpFuente);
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
		shellLugar.setText("Aeropuerto");
		Util.centraVentana(shellLugar);
		shellLugar.setImage(new Image(parent.getDisplay(),
				"src/img/logo_ventana_smdt_16px.gif"));
		shellLugar.addDisposeListener(e -> ((Shell) e.widget).getImage().dispose());

		loc = new Locacion(shellLugar, pais.getCDPais(), "el Aeropuerto");

		Button des = new Button(shellLugar, SWT.NONE);
		des.setSize(80, 25);
		des.setLocation(40, 90);
		des.setText("Aceptar");
		des.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				// The code is written into the chosen field before both dialogs close.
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
			ptoDes.setText(loc.getCDLocacion());
		} else {
			ptoEmb.setText(loc.getCDLocacion());
		}
	}

	// Arma las Locaciones del documento; devuelve 1 si es correcto, 0 si no
	public int setLocaciones() {
		ObjectFactory of = new ObjectFactory();
		int cont = 0, err = 0;
		int items = 0;
		int i = 0;

		try {
			DocumentoType.LocacionesType
					.LocacionType lt;

			DocumentoType.LocacionesType l = of
					.createDocumentoTypeLocacionesType();

			// The loop body runs once; break serves as an early exit that skips storing the list
			// and setting cont.
			do {
				// For type "I" the disembarkation code is checked first (error 1), then
				// embarkation (error 2); the list holds PD before PE.
				if (documento.getTipoManifiesto().equals("I")) {
					if (!ptoDes.getText().trim().equals("")) {
						lt = of
								.createDocumentoTypeLocacionesTypeLocacionType();
						lt.setNombre("PD");
						lt.setCodigo(ptoDes.getText().trim().toUpperCase());
						l.getLocacion().add(lt);
						items++;

						if (!ptoEmb.getText().trim().equals("")) {
							lt = of
									.createDocumentoTypeLocacionesTypeLocacionType();
							lt.setNombre("PE");
							lt.setCodigo(ptoEmb.getText().trim().toUpperCase());
							l.getLocacion().add(lt);
							items++;
						} else {
							err = 2;
							break;
						}
					} else {
						err = 1;
						break;
					}
				}
				else {
					// For type "S" the order is reversed: a missing embarkation code gives error
					// 2, and a missing disembarkation code gives error 1.
					if (documento.getTipoManifiesto().equals("S")) {
						if (!ptoEmb.getText().trim().equals("")) {
							lt = of
									.createDocumentoTypeLocacionesTypeLocacionType();
							lt.setNombre("PE");
							lt.setCodigo(ptoEmb.getText().trim().toUpperCase());
							l.getLocacion().add(lt);
							items++;

							if (!ptoDes.getText().trim().equals("")) {
								lt = of
										.createDocumentoTypeLocacionesTypeLocacionType();
								lt.setNombre("PD");
								lt.setCodigo(ptoDes.getText().trim()
										.toUpperCase());
								l.getLocacion().add(lt);
								items++;
							} else {
								err = 1;
								break;
							}
						} else {
							err = 2;
							break;
						}
					}
				}
				// A manifest type other than "I" or "S" reaches here with an empty list, which is
				// stored and counted as success.
				documento.setLocaciones(l);
				cont = 1;
				i++;
			} while (i < 1);

			if (err != 0) {
				MessageBox mb1 = new MessageBox(parent.getShell(),
						SWT.ICON_ERROR | SWT.YES);
				mb1.setText("Locaciones");
				switch (err) {
				case 1:
					mb1.setMessage("Debe ingresar Aeropuerto de Desembarque");
					break;
				case 2:
					mb1.setMessage("Debe ingresar Aeropuerto de Embarque");
					break;
				}
				mb1.open();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			MessageBox mb2 = new MessageBox(parent.getShell(),
					SWT.ICON_ERROR | SWT.YES);
			mb2.setText("Locaciones");
			mb2.setMessage("Error en el ingreso de datos");
			mb2.open();
		}
		return cont;
	}
}
