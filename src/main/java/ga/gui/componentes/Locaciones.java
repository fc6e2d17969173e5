/*
 * Builds the "Locaciones" group, which holds two fields for three-character airport codes
 * (boarding and landing) and a "Buscar" button beside each. Each button starts a two-step modal
 * search: a country dialog, then an airport dialog filtered by that country, whose Aceptar writes
 * the chosen code into the field that started the search. For ids 2, 4, 5 and 7 the fields are
 * prefilled from the "Locaciones" container of docW. setLocaciones later checks that both codes
 * are present and writes them to documento as PE and PD. setUbicacion must run before
 * getLocaciones, and getLocaciones must run before any setter or setLocaciones, because the
 * widgets only exist after it.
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Grupo "Locaciones" de la Guía: aeropuertos de Embarque (PE) y Desembarque (PD), código IATA de
 * tres letras, con búsqueda País -> Aeropuerto.
 */
public class Locaciones {
	private Composite parent;
	private Group comp;
	private int x, y;
	private Campo ptoEmb;
	private Campo ptoDes;
	private Documento documento;
	private int id;
	private documentWrapper docW;
	private Font tpFuente;
	/**
	 * pais and loc are the selectors of the search dialogs currently open: getLocacion reads pais
	 * when the airport dialog opens, and that dialog's Aceptar reads loc. Each new search replaces
	 * both.
	 */
	private Pais pais;
	private Locacion loc;
	/**
	 * Both dialogs are kept as fields so that the airport dialog's Aceptar can also close the
	 * country dialog that opened it.
	 */
	private Shell shellBusqueda;
	private Shell shellLugar;

	public Locaciones(Composite p, Documento d, int id, documentWrapper docW, Font f) {
		parent = p;
		documento = d;
		this.id = id;
		this.docW = docW;
		this.tpFuente = f;
	}

	/**
	 * Only stores the position; getLocaciones reads it when it creates the group, so a call made
	 * afterwards does not move anything.
	 */
	public void setUbicacion(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Creates the 202x78 group at (x, y) with the two code fields and their search buttons, then
	 * loads saved values when the id requires it.
	 */
	public void getLocaciones() {
		comp = new Group(parent, SWT.NONE);
		comp.setFont(new Font(parent.getDisplay(), "Tahoma", 7, SWT.BOLD));
		comp.setText("Locaciones");
		comp.setBounds(new Rectangle(x, y, 202, 78));

		ptoEmb = new Campo(comp);
		ptoEmb.setPropiedades(5, 0, 85, 45);
		ptoEmb.setEtiqueta("Embarque");
		// Typed input is capped at three characters, the length of an airport code; the same limit
		// is set on the landing field.
		ptoEmb.getCaja().setTextLimit(3);
		Button buscar1 = new Button(comp, SWT.NONE);
		buscar1.setBounds(138, 0, 55, 22);
		buscar1.setText("Buscar");
		buscar1.setFont(tpFuente);
		buscar1.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				// The field is passed on through the whole dialog chain so that the chosen code
				// lands in the field whose button was pressed.
				getPais(ptoEmb);
			}
		});

		ptoDes = new Campo(comp);
		ptoDes.setPropiedades(5, 26, 85, 45);
		ptoDes.setEtiqueta("Desembarque");
		ptoDes.getCaja().setTextLimit(3);
		Button buscar2 = new Button(comp, SWT.NONE);
		buscar2.setBounds(138, 26, 55, 22);
		buscar2.setText("Buscar");
		buscar2.setFont(tpFuente);
		buscar2.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				getPais(ptoDes);
			}
		});

		// Ids 2, 4, 5 and 7 reload saved data from docW; any other id leaves both fields empty.
		if (id == 2 || id == 4 || id == 5 || id == 7)
			cargaDocumentWrapper();
	}

	/**
	 * Walks every item of the "Locaciones" container: an item named PE fills the boarding field
	 * and one named PD fills the landing field, so if PE repeats, the last one wins. Other names
	 * are ignored. An exception is printed and swallowed, which keeps whatever was filled before
	 * it.
	 */
	private void cargaDocumentWrapper() {
		try {
			if (docW.existContainer("Locaciones")) {
				Enumeration en = docW.getContainer("Locaciones").getItems();
				while (en.hasMoreElements()) {
					Properties prop = ((ContainerItem) en.nextElement()).getAttributes();
					if (prop.get("nombre").equals("PE"))
						setEmbarque((String) prop.get("codigo"));
					if (prop.get("nombre").equals("PD"))
						setDesembarque((String) prop.get("codigo"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setEmbarque(String codigo) {
		ptoEmb.setText(codigo);
	}

	public void setDesembarque(String codigo) {
		ptoDes.setText(codigo);
	}

	/**
	 * Opens the modal country dialog. Its Aceptar leaves it open and stacks the airport dialog on
	 * top; its Cancelar closes only this dialog and leaves the field unchanged.
	 */
	private void getPais(final Campo campo) {
		Display d = comp.getDisplay();
		shellBusqueda = new Shell(d, SWT.APPLICATION_MODAL | SWT.CLOSE);
		shellBusqueda.setSize(300, 155);
		shellBusqueda.setText("Búsqueda de Aeropuerto");
		Util.centraVentana(shellBusqueda);
		shellBusqueda.setImage(new Image(d, "src/img/logo_ventana_smdt_16px.gif"));

		pais = new Pais(shellBusqueda, "de la Locación");

		Button des = new Button(shellBusqueda, SWT.NONE);
		des.setSize(80, 25);
		des.setLocation(65, 90);
		des.setText("Aceptar");
		des.setFont(tpFuente);
		des.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				getLocacion(campo);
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

	/**
	 * Opens the airport dialog for the country code currently picked in pais, so the country must
	 * be chosen before Aceptar is pressed in the first dialog.
	 */
	private void getLocacion(final Campo campo) {
		shellLugar = new Shell(comp.getDisplay(), SWT.APPLICATION_MODAL | SWT.CLOSE);
		shellLugar.setSize(250, 155);
		shellLugar.setText("Aeropuerto");
		Util.centraVentana(shellLugar);
		shellLugar.setImage(new Image(parent.getDisplay(), "src/img/logo_ventana_smdt_16px.gif"));

		loc = new Locacion(shellLugar, pais.getCDPais(), "el Aeropuerto");

		Button des = new Button(shellLugar, SWT.NONE);
		des.setSize(80, 25);
		des.setLocation(40, 90);
		des.setText("Aceptar");
		des.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				// Writes the airport code into the target field and closes both dialogs; Cancelar
				// below closes only this one and returns to the country choice.
				campo.setText(loc.getCDLocacion());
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

	/**
	 * Escribe PE y PD en documento; ambos son obligatorios. Devuelve 1 si está bien, 0 si no.
	 */
	public int setLocaciones() {
		ObjectFactory of = new ObjectFactory();
		int cont = 0;

		try {
			// Both codes are compared after trimming, so whitespace alone counts as empty. When
			// both are empty, the message names the boarding field, because it is checked first.
			if (ptoEmb.getText().trim().equals("") || ptoDes.getText().trim().equals("")) {
				MessageBox mb1 = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.YES);
				mb1.setText("Locaciones");
				if (ptoEmb.getText().trim().equals(""))
					mb1.setMessage("Debe ingresar Aeropuerto de Embarque");
				else
					mb1.setMessage("Debe ingresar Aeropuerto de Desembarque");
				mb1.open();
			} else {
				DocumentoType.LocacionesType l = of.createDocumentoTypeLocacionesType();
				DocumentoType.LocacionesType.LocacionType lt = of.createDocumentoTypeLocacionesTypeLocacionType();
				lt.setNombre("PE");
				// The stored code is trimmed and uppercased, for example " abc " becomes "ABC"; PE
				// is always added before PD.
				lt.setCodigo(ptoEmb.getText().trim().toUpperCase());
				l.getLocacion().add(lt);
				lt = of.createDocumentoTypeLocacionesTypeLocacionType();
				lt.setNombre("PD");
				lt.setCodigo(ptoDes.getText().trim().toUpperCase());
				l.getLocacion().add(lt);
				// Replaces the whole Locaciones element of documento; cont becomes 1 only after
				// this write succeeds.
				documento.setLocaciones(l);
				cont = 1;
			}
		} catch (Exception ex) {
			// Any exception during the write shows a generic error and leaves the result at 0.
			ex.printStackTrace();
			MessageBox mb2 = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.YES);
			mb2.setText("Locaciones");
			mb2.setMessage("Error en el ingreso de datos");
			mb2.open();
		}
		return cont;
	}
}
