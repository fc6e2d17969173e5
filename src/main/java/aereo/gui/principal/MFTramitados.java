/*
 * Shows submitted PELDATRA documents in a grid and lets the user act on the selected row. The
 * constructor builds the grid and a column of buttons. In mode 6 it lists one given reference
 * right away. In other modes the Buscar dialog collects either a reference (id becomes 8) or a
 * date range and state (id becomes 3). getTramitados fetches rows through a Start web-service
 * client behind a progress shell, and listar turns each returned Hashtable into a row. The state
 * text in column 3 drives vistaBotones and the checks in modificar, aclarar, anular, detalleLog
 * and verDoc, which fetch the document or its log by the row's reference or Id and hand documents
 * to Principal.main with a mode code.
 */
package aereo.gui.principal;

import aereo.util.BarraEstado;
import aereo.util.Campo;
import aereo.util.Lista;
import aereo.util.SWTCalendarDialog;
import aereo.util.Util;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import sms.soap.Start;

/**
 * One grid view per instance. The id field can change: buscar overwrites it before each fetch, and
 * getTramitados and listar then branch on the last search kind rather than on the constructor
 * argument.
 */
public class MFTramitados {
	private Composite parent;
	private Composite composite;
	private ScrolledComposite sComposite;
	/**
	 * Arguments handed unchanged to Start.main before every service call in this class.
	 */
	private String[] sms;
	private Table grilla;
	/**
	 * Both are written from the selected row by anular, and nroRef also by detalleLog, so they
	 * keep the last row's values between clicks.
	 */
	private String nroRef = "";
	private String idServ = "";
	private Button buscar, modif, aclarar, anular, error, status, ver;	
	/**
	 * Valores usados: 3=BusquedaEstado, 6=RecuperarMF, 8=BusquedaUnitario
	 */
	private int id;
	/**
	 * Reference given by the caller. It is read only for the mode 6 lookup: the initial listing,
	 * the Ver Estado button and the not-yet-processed warning.
	 */
	private String nrRef;
	/**
	 * Column 1 of the row last opened in detalleLog, used only in the errors window title.
	 */
	private String errorTitulo = "";
	/**
	 * Document type and version sent with every service call here and shown in the errors window
	 * title.
	 */
	private static String TPDOC = "PELDATRA";
	private static String VERSION_TPDOC = "2.0";
	/**
	 * Grid height in pixels.
	 */
	private static int largoGrilla = 720;
	/**
	 * Kept so listar can narrow it. The six widths 30+142+107+142+132+107 add up to 660 of the
	 * 664-pixel grid, and dropping this column to 89 frees 22 pixels once many rows arrive.
	 */
	private TableColumn tcIdServ;
	/**
	 * Filled by setDetLogMFRechazado and read by detalleLog right after that call. Both are null
	 * when the fetch failed or returned nothing.
	 */
	private String detLogE, detLogW;
	/**
	 * Shared Tahoma 8 font for the grid and the small labels of the search dialog.
	 */
	private Font tpFuente;
	
	//Constructor
	public MFTramitados(Composite parent, String[] sms, int id, String nrRef) {
		// All four fields must be set before initTramitados runs, since it reads id for the layout
		// and nrRef for the mode 6 fetch.
		this.parent = parent;
		this.sms = sms;
		this.id = id;
		this.nrRef = nrRef;
		//Inicialización de Fuentes
		tpFuente = new Font(parent.getDisplay(), "Tahoma", 8, SWT.NORMAL);
		initTramitados();
	}

	/*Inicializa los componentes*/
	private void initTramitados() {
		try {
			Principal.setTramitados(false);
			// The content composite has a fixed 820x800 size inside the scrolled composite, so
			// scroll bars appear when the parent is smaller.
			sComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
			composite = new Composite(sComposite, SWT.NONE);
			composite.setSize(820, 800);
			/*Cabecera grilla*/
			grilla = new Table(composite, SWT.NONE | SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
			// The grid spans x 30 to 694. The buttons are placed at x 704, leaving a 10-pixel gap
			// to its right.
			grilla.setBounds(30, 20, 664, largoGrilla);
			grilla.setHeaderVisible(true);
			grilla.setLinesVisible(true);
			grilla.setBackground(new Color(parent.getDisplay(), 255, 255, 215));
			/*Sensor para selección de la grilla*/
			grilla.addListener(SWT.Selection, new Listener(){
				public void handleEvent(Event e){
					vistaBotones();
				}
			});
			grilla.setFont(tpFuente);
			
			// Columns by index: 0 row number, 1 original reference, 2 reference if different (else
			// ---), 3 state text, 4 date, 5 Id. The action methods read cells by these indexes, so
			// reordering columns breaks them.
			TableColumn tcA = new TableColumn(grilla, SWT.CENTER); //0
			tcA.setText("Nº");
			tcA.setWidth(30);
			
			TableColumn tcB = new TableColumn(grilla, SWT.CENTER); //1
			tcB.setText("Nº Referencia");
			tcB.setWidth(142);
			
			TableColumn tcC = new TableColumn(grilla, SWT.CENTER); //2
			tcC.setText("Nº Aceptación");
			tcC.setWidth(107);
			
			TableColumn tcD = new TableColumn(grilla, SWT.CENTER); //3
			tcD.setText("Estado");
			tcD.setWidth(142);
			
			TableColumn tcE = new TableColumn(grilla, SWT.CENTER); //4
			// Only the header text of column 4 differs by mode. The date written into it is
			// formatted the same way in both cases.
			if (id == 6)
				tcE.setText("Fecha Estado");
			else
				tcE.setText("Fecha");
			tcE.setWidth(132);
			
			tcIdServ = new TableColumn(grilla, SWT.CENTER); //5
			tcIdServ.setText("Id");
			tcIdServ.setWidth(107);
			
			/*Rutinas*/
			if (id == 6) {				
				// Mode 6 gets Ver Estado, which reruns the single-reference lookup. Other modes
				// get Buscar instead. Only one of status and buscar is created; the other field
				// stays null, and every later use is guarded by the same id check.
				status = new Button(composite, SWT.NONE);
				status.setSize(100, 25);
				status.setText("Ver Estado");
				status.setFont(new Font(parent.getDisplay(), "Tahoma", 7, SWT.BOLD));
				status.addListener(SWT.Selection, new Listener(){
					public void handleEvent(Event evt){
						listar(getTramitados(null, null, nrRef, null));
					}
				});				
			}
			else {
				buscar = new Button(composite, SWT.NONE);
				buscar.setSize(100, 25);
				buscar.setText("Buscar");
				buscar.setFont(new Font(parent.getDisplay(), "Tahoma", 7, SWT.BOLD));
				buscar.addListener(SWT.Selection, new Listener(){
					public void handleEvent(Event evt){
						// These buttons are created further down but exist by the time a click
						// arrives. They are disabled because the grid may be refilled, and
						// vistaBotones re-enables them on the next row selection.
						ver.setEnabled(false);
						modif.setEnabled(false);
						aclarar.setEnabled(false);
						anular.setEnabled(false);
						error.setEnabled(false);
						buscar();
					}
				});
			}				
			// Every row-action button starts disabled until a row is selected.
			ver = new Button(composite, SWT.NONE);
			ver.setSize(100, 25);
			ver.setText("Ver Documento");
			ver.setFont(new Font(parent.getDisplay(), "Tahoma", 7, SWT.BOLD));
			ver.setEnabled(false);
			ver.addListener(SWT.Selection, new Listener(){
				public void handleEvent(Event evt){
					verDoc();
				}
			});
			modif = new Button(composite, SWT.NONE);
			modif.setSize(100, 25);
			modif.setText("Modificar");
			modif.setFont(new Font(parent.getDisplay(), "Tahoma", 7, SWT.BOLD));
			modif.setEnabled(false);
			modif.addListener(SWT.Selection, new Listener(){
				public void handleEvent(Event evt){
					modificar();
				}
			});
			aclarar = new Button(composite, SWT.NONE);
			aclarar.setSize(100, 25);
			aclarar.setText("Aclarar");
			aclarar.setFont(new Font(parent.getDisplay(), "Tahoma", 7, SWT.BOLD));
			aclarar.setEnabled(false);
			aclarar.addListener(SWT.Selection, new Listener(){
				public void handleEvent(Event evt){
					aclarar();
				}
			});
			anular = new Button(composite, SWT.NONE);
			anular.setSize(100, 25);
			anular.setText("Anular");
			anular.setFont(new Font(parent.getDisplay(), "Tahoma", 7, SWT.BOLD));
			anular.setEnabled(false);
			anular.addListener(SWT.Selection, new Listener(){
				public void handleEvent(Event evt){
					anular();
				}
			});
			error = new Button(composite, SWT.NONE);
			error.setSize(100, 25);
			error.setText("Errores/Warnings");
			error.setFont(new Font(parent.getDisplay(), "Tahoma", 7, SWT.BOLD));
			error.setEnabled(false);
			error.addListener(SWT.Selection, new Listener(){
				public void handleEvent(Event evt){
					detalleLog();
				}
			});
			/*Ubicación de Botones*/
			if (id == 6)
				status.setLocation(704, 20);
			else
				buscar.setLocation(704, 20);
			// Buttons are stacked in a column at 30-pixel steps below the status or search button
			// at y 20.
			ver.setLocation(704, 50);
			modif.setLocation(704, 80);
			aclarar.setLocation(704, 110);
			anular.setLocation(704, 140);
			error.setLocation(704, 170);
			/*Asigno Scrolled Composite*/
			sComposite.setContent(composite);
			/*Llamo métodos internos*/
			switch(id) {
			// Only mode 6 fetches during construction. Modes 3 and 8 start with an empty grid
			// until a Buscar search.
			case 6: listar(getTramitados(null, null, nrRef, null)); break;
			}
		} catch (Exception e) {e.printStackTrace();}
	}
	
	/*Activa ó desactiva los botones de la ventana principal de acuerdo al tipo de estado*/
	private void vistaBotones() {
		// With nothing selected the buttons are left as they were.
		TableItem[] items = grilla.getSelection();
		if (items.length > 0) {
			for (int i = 0; i < items.length; i++) {
				// Buttons are chosen only from the first three letters of column 3, so the state
				// texts written in listar must keep the prefixes ACE, CON, REC and ANU. PENDIENTE,
				// SIN INFORMACIÓN and --- match none and leave the buttons as they were. For REC,
				// a state ending in (N) keeps Ver Documento disabled. The grid is SWT.SINGLE, so
				// the loop sees at most one item.
				if (items[i].getText(3).substring(0, 3).equals("ACE")) {
					/*Habilito el botón ver*/
					ver.setEnabled(true);
					/*Habilito el botón modificar*/
					modif.setEnabled(true);
					/*Deshabilito el botón aclarar*/
					aclarar.setEnabled(false);
					/*Habilito el botón anular*/
					anular.setEnabled(true);
					/*Deshabilito el botón errores/warnings*/
					error.setEnabled(false);
				}
				else if (items[i].getText(3).substring(0, 3).equals("CON")) {
					/*Habilito el botón ver*/
					ver.setEnabled(true);
					/*Deshabilito el botón modificar*/
					modif.setEnabled(false);
					/*Habilito el botón aclarar*/
					aclarar.setEnabled(true);
					/*Deshabilito el botón anular*/
					anular.setEnabled(false);
					/*Deshabilito el botón errores/warnings*/
					error.setEnabled(false);
				}
				else if (items[i].getText(3).substring(0, 3).equals("REC")) {
					/*Habilito el botón ver salvo que el estado termine en (N)*/
					if (items[i].getText(3).substring(items[i].getText(3).length() - 3, items[i].getText(3).length()).equals("(N)"))
						/*Deshabilito el botón ver*/
						ver.setEnabled(false);
					else
						ver.setEnabled(true);
					/*Deshabilito el botón modificar*/
					modif.setEnabled(false);
					/*Deshabilito el botón aclarar*/
					aclarar.setEnabled(false);
					/*Deshabilito el botón anular*/
					anular.setEnabled(false);
					/*Habilito el botón errores/warnings*/
					error.setEnabled(true);
				}
				else if (items[i].getText(3).substring(0, 3).equals("ANU")) {
					/*Deshabilito el botón ver*/
					ver.setEnabled(false);
					/*Deshabilito el botón modificar*/
					modif.setEnabled(false);
					/*Deshabilito el botón aclarar*/
					aclarar.setEnabled(false);
					/*Deshabilito el botón anular*/
					anular.setEnabled(false);
					/*Deshabilito el botón errores/warnings*/
					error.setEnabled(false);
				}
			}
		}
	}
	
	/**
	 * Fills the grid from a vector whose element 0 is a marker and whose elements 1 onward are
	 * Hashtables, one per document. Marker "error" shows the server error box. A size of 1 means
	 * no rows. For example, the single "doc_no_procesado" element from mode 6 has size 1 and
	 * yields the not-yet-processed warning.
	 */
	private void listar(Vector vTramitados) {
		try {
			// An exception anywhere below, including an empty vector, is printed by the catch and
			// leaves the grid as far as it got.
			if (!vTramitados.get(0).toString().equals("error")) {
				if (vTramitados.size() > 1) {					
					// After a listing with rows, Ver Estado is disabled, so mode 6 cannot repeat
					// the lookup from this view.
					if (id == 6)
						status.setEnabled(false);
					// Old rows are removed before new ones are added, so a search replaces the
					// grid rather than appending.
					Util.cleanGrilla(grilla);
					if (vTramitados.size() > 49)
						tcIdServ.setWidth(89);
					else
						tcIdServ.setWidth(107);
					// Index 0 holds the marker, so the loop starts at 1. The same i is written to
					// column 0, which numbers the rows from 1.
					for (int i = 1; i < vTramitados.size(); i++) {
						Hashtable hTramitado = (Hashtable)vTramitados.get(i);
						TableItem item = new TableItem(grilla, SWT.CENTER);
						String codEstado = (String)hTramitado.get("codEstado");
						item.setText(0, String.valueOf(i));
						// Column 2 shows nroRef only when it differs from nroRefOrig and ---
						// otherwise. detalleLog falls back to column 1 on ---, and modificar and
						// aclarar pass column 2 on as it is.
						item.setText(1, (String)hTramitado.get("nroRefOrig"));
						if (!hTramitado.get("nroRefOrig").equals(hTramitado.get("nroRef")))
							item.setText(2, (String)hTramitado.get("nroRef"));
						else
							item.setText(2, "---");							
						String situacion;
						// Mode 6 ignores the record's situacion and treats every row as N. In
						// other modes, S shows PENDIENTE and any value other than N or S shows
						// ---.
						if (id == 6) situacion = "N";
						else situacion = (String)hTramitado.get("situacion");
						if (situacion.trim().equals("N")) {
							// Matching on codEstado ignores case. acp or mod become ACEPTADO, rec
							// becomes RECHAZADO, cmp, acl or cmpfp become CONFORMADO, anu becomes
							// ANULADO, and anything else, or null, becomes SIN INFORMACIÓN. For
							// example, codEstado REC with tipoAccion N gives "RECHAZADO (N)",
							// which vistaBotones reads to keep Ver Documento disabled.
							if (codEstado != null && 
								(codEstado.toLowerCase().equals("acp") || codEstado.toLowerCase().equals("mod"))) {
								//Azul
								item.setForeground(new Color(parent.getDisplay(), 0, 0, 180));
								item.setText(3, "ACEPTADO (" + (String)hTramitado.get("tipoAccion") + ")");
							}
							else if (codEstado != null && codEstado.toLowerCase().equals("rec")) {
								//Naranja
								item.setForeground(new Color(parent.getDisplay(), 250, 120, 0));
								item.setText(3, "RECHAZADO (" + (String)hTramitado.get("tipoAccion") + ")");
							}
							else if (codEstado != null && 
								(codEstado.toLowerCase().equals("cmp") || 
								codEstado.toLowerCase().equals("acl") ||
								codEstado.toLowerCase().equals("cmpfp"))) {
								//Verde
								item.setForeground(new Color(parent.getDisplay(), 0, 130, 0));
								// The (A) suffix marks an acl code or a tipoAccion of A. Both
								// variants still start with CON, so aclarar and verDoc accept
								// them.
								if (codEstado.toLowerCase().equals("acl") || hTramitado.get("tipoAccion").equals("A"))
									item.setText(3, "CONFORMADO (A)");
								else item.setText(3, "CONFORMADO");
							}
							else if (codEstado != null && codEstado.toLowerCase().equals("anu")) {
								item.setForeground(new Color(parent.getDisplay(), 200, 0, 200));
								item.setText(3, "ANULADO");
							}
							else
								item.setText(3, "SIN INFORMACIÓN");
						}
						else if (situacion.trim().equals("S"))
							item.setText(3, "PENDIENTE");
						else
							item.setText(3, "---");
						String fecha = "";
						String hora = "";
						// Characters 8-9 become the day, 5-6 the month and 0-3 the year, joined
						// with dashes. After a space come the characters from index 11 up to five
						// before the end, so fecha must be at least 16 characters in that layout.
						fecha = (String)hTramitado.get("fecha");
						item.setText(4, fecha.substring(8, 10) + "-" + fecha.substring(5, 7) + "-" +
							fecha.substring(0, 4) + " " + fecha.substring(11, fecha.length() - 5));
						// This local shadows the idServ field, which is not changed here. An Id of
						// "0" is shown as ---, and column 5 is what the fetch in modificar,
						// aclarar and verDoc sends as the Id.
						String idServ = (String)hTramitado.get("idServ");
						if (!idServ.equals("0"))
							item.setText(5, idServ);
						else
							item.setText(5, "---");
					}
				}
				else {
					// The column width goes back to the normal 107 whenever no rows are shown.
					tcIdServ.setWidth(107);
					MessageBox mb = new MessageBox(parent.getShell(), SWT.ICON_WARNING |
							SWT.YES);
					mb.setText("Buscar");
					// Modes 3 and 8 clear the grid along with the warning. Mode 6 keeps any rows
					// already shown.
					if (id == 6)
						mb.setMessage("El Documento " + nrRef + " aún no ha sido procesado");
					else if (id == 3) {
						mb.setMessage("No existen registros para el rango de fecha y tipo de estado ingresados");
						Util.cleanGrilla(grilla);
					}
					else if (id == 8) {
						mb.setMessage("No existen registros para el N° Referencia ingresado");
						Util.cleanGrilla(grilla);
					}
					mb.open();
				}
			}
			else {
				// Reached when getTramitados put the "error" marker at index 0 after a failed
				// call.
				tcIdServ.setWidth(107);
				MessageBox mb = new MessageBox(parent.getShell(), SWT.ICON_ERROR |
						SWT.YES);
				mb.setText("Buscar");
				mb.setMessage("Error en respuesta del Servidor. " +
						"Posiblemente usted no tiene servicio de red en este momento. " +
						"Inténtelo más tarde");
				mb.open();
			}
		} catch (Exception e) {e.printStackTrace();}
	}

	/**
	 * Builds a modal search dialog with two radio choices. Aceptar stays disabled until one is
	 * picked, and each radio makes its own inputs editable and locks the other's, so only the
	 * chosen search's fields can be typed into.
	 */
	private void buscar() {
		final Shell shell = new Shell(parent.getDisplay(), SWT.APPLICATION_MODAL | SWT.CLOSE);
		shell.setSize(265, 365);
		Util.centraVentana(shell);
		shell.setText("Buscar");
		// The icon file is loaded by a path relative to the working directory.
		shell.setImage(new Image(parent.getDisplay(), "src/img/logo_ventana_smdt_16px.gif"));
		final Button unitario = new Button(shell, SWT.RADIO);
		unitario.setSize(120, 20);
		unitario.setLocation(10, 10);
		unitario.setFont(new Font(shell.getDisplay(), "Tahoma", 7, SWT.BOLD));
		unitario.setText("Búsqueda Específica");
		Group grpBusqEspecifica = new Group(shell, SWT.NONE);
		grpBusqEspecifica.setSize(240, 65);
		grpBusqEspecifica.setLocation(10, 25);
		Label lblNroReferencia = new Label(grpBusqEspecifica, SWT.NONE);
		lblNroReferencia.setSize(200, 20);
		lblNroReferencia.setLocation(10, 10);
		lblNroReferencia.setText("Ingrese N° Referencia ó N° Aceptación:");
		lblNroReferencia.setFont(tpFuente);
		//Nuevo componente Campo
		final Campo campoRef = new Campo(grpBusqEspecifica);
		// The reference box stays read-only until the Búsqueda Específica radio is selected.
		campoRef.setPropiedades(10, 35, SWT.NULL, 220);
		campoRef.setEditable(false);
		
		final Button masivo = new Button(shell, SWT.RADIO);
		masivo.setSize(120, 20);
		masivo.setLocation(10, 105);
		masivo.setFont(new Font(shell.getDisplay(), "Tahoma", 7, SWT.BOLD));
		masivo.setText("Búsqueda Global");
		Group grpBusqGlobal = new Group(shell, SWT.NONE);
		grpBusqGlobal.setSize(240, 150);
		grpBusqGlobal.setLocation(10, 120);
		Label lblRangoFecha = new Label(grpBusqGlobal, SWT.NONE);
		lblRangoFecha.setSize(200, 20);
		lblRangoFecha.setLocation(10, 20);
		lblRangoFecha.setText("Ingrese Fechas (máx. 7 días):");
		lblRangoFecha.setFont(tpFuente);
		//Nuevo componente Campo
		final Campo fcDesde = new Campo(grpBusqGlobal);
		fcDesde.setPropiedades(30, 45, 40, 137);
		fcDesde.setEtiqueta("Desde:");
		// Both date boxes default to Util.getDate(3, ...) for the current moment and accept at
		// most 16 characters.
		fcDesde.setText(Util.getDate(3, Calendar.getInstance()));
		fcDesde.getCaja().setTextLimit(16);
		fcDesde.setEditable(false);
		final Button calDesde = new Button(grpBusqGlobal, SWT.NONE);
		calDesde.setSize(20, 20);
		calDesde.setLocation(210, 42);
		calDesde.setImage(new Image(parent.getDisplay(), "src/img/calendar3.jpg"));
		calDesde.setEnabled(false);
		calDesde.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event evt){
				getCalendario(shell, fcDesde);
			}
		});
		//Nuevo componente Campo
		final Campo fcHasta = new Campo(grpBusqGlobal);
		fcHasta.setPropiedades(30, 70, 40, 137);
		fcHasta.setEtiqueta("Hasta:");
		fcHasta.setText(Util.getDate(3, Calendar.getInstance()));
		fcHasta.getCaja().setTextLimit(16);
		fcHasta.setEditable(false);
		final Button calHasta = new Button(grpBusqGlobal, SWT.NONE);
		calHasta.setSize(20, 20);
		calHasta.setLocation(210, 67);
		calHasta.setImage(new Image(parent.getDisplay(), "src/img/calendar3.jpg"));
		calHasta.setEnabled(false);
		calHasta.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event evt){
				getCalendario(shell, fcHasta);
			}
		});
		Label lblEstado = new Label(grpBusqGlobal, SWT.NONE);
		lblEstado.setSize(200, 20);
		lblEstado.setLocation(10, 95);
		lblEstado.setText("Ingrese Estado:");
		lblEstado.setFont(tpFuente);
		//Nuevo componente Lista
		final Lista tpEstado = new Lista(grpBusqGlobal, Util.getListado("tipo-estado.properties"));
		tpEstado.setPropiedades(30, 120, 40, 160);
		tpEstado.setEditable(false);
		final Button aceptar = new Button(shell, SWT.NONE);
		aceptar.setSize(80, 25);
		aceptar.setLocation(49, 300);
		aceptar.setText("Aceptar");
		aceptar.setFont(tpFuente);
		aceptar.setEnabled(false);
		aceptar.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event evt){
				// Input values are copied into locals before shell.close(), because closing
				// disposes the dialog's widgets and their text can no longer be read.
				if (unitario.getSelection()) {
					if (!campoRef.getText().equals("")) {
						String nRef = campoRef.getText();
						shell.close();
						Shell shellBarra = new Shell(parent.getDisplay(), SWT.APPLICATION_MODAL | SWT.CLOSE);
						barraEstado(shellBarra);
						shellBarra.open();
						// id is set before getTramitados because that method branches on it, and
						// listar reuses it for its messages. The new value stays in effect for
						// later calls.
						id = 8;
						Vector vTramitados = getTramitados(null, null, nRef, null);
						shellBarra.close();
						listar(vTramitados);
					}
					else {
						MessageBox mb = new MessageBox(shell, SWT.ICON_WARNING |
								SWT.YES);
						mb.setText("Buscar");
						mb.setMessage("Debe ingresar N° Referencia");
						mb.open();
					}
				}
				else if (masivo.getSelection()) {
					if (!fcDesde.getText().trim().equals("") && !fcHasta.getText().trim().equals("")) {
						// The 7 is the day limit shown in the dialog label. A failing range keeps
						// the dialog open with a warning.
						if (Util.isRangoFcValid(7, fcDesde.getText(), fcHasta.getText())) {
							String fDesde = fcDesde.getText();
							String fHasta = fcHasta.getText();
							// Converts the list text to a code such as ACP, or T for all states.
							String tEstado = getTpEstado(tpEstado.getText());
							shell.close();
							Shell shellBarra = new Shell(parent.getDisplay(), SWT.APPLICATION_MODAL | SWT.CLOSE);
							barraEstado(shellBarra);
							shellBarra.open();
							id = 3;
							Vector vTramitados = getTramitados(fDesde, fHasta, null, tEstado);
							shellBarra.close();
							listar(vTramitados);
						}
						else {
							MessageBox mb = new MessageBox(shell, SWT.ICON_WARNING |
									SWT.YES);
							mb.setText("Buscar");
							mb.setMessage("Debe ingresar un rango de Fechas válido (máx. 7 días)");
							mb.open();
						}
					}
					else {
						MessageBox mb = new MessageBox(shell, SWT.ICON_WARNING |
								SWT.YES);
						mb.setText("Buscar");
						mb.setMessage("Debe ingresar un rango de Fechas");
						mb.open();
					}
				}
				else {
					MessageBox mb = new MessageBox(shell, SWT.ICON_WARNING |
							SWT.YES);
					mb.setText("Buscar");
					mb.setMessage("Debe seleccionar un tipo de búsqueda");
					mb.open();
				}
			}
		});
		Button cancelar = new Button(shell, SWT.NONE);
		cancelar.setSize(80, 25);
		cancelar.setLocation(135, 300);
		cancelar.setText("Cancelar");
		cancelar.setFont(tpFuente);
		cancelar.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event evt){
				shell.close();
			}
		});
		// Selecting a radio also enables Aceptar. Neither radio is selected when the dialog opens,
		// and the last else branch of Aceptar covers that case.
		unitario.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event evt){
				/*Habilito aceptar*/
				aceptar.setEnabled(true);
				/*Habilito caja*/
				campoRef.setEditable(true);
				/*Deshabilito desde - hasta - estado*/
				fcDesde.setEditable(false);
				calDesde.setEnabled(false);
				fcHasta.setEditable(false);
				calHasta.setEnabled(false);
				tpEstado.setEditable(false);
			}
		});
		masivo.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event evt){
				/*Habilito aceptar*/
				aceptar.setEnabled(true);
				/*Deshabilito caja*/
				campoRef.setEditable(false);
				/*Habilito desde - hasta - estado*/
				fcDesde.setEditable(true);
				calDesde.setEnabled(true);
				fcHasta.setEditable(true);
				calHasta.setEnabled(true);
				tpEstado.setEditable(true);
			}
		});
		shell.open();
	}
	
	/*Captura el N° del MF seleccionado en la grilla*/
	private void modificar() {
		// Acts only on an ACE row. It fetches the approved XML by the Id in column 5 and reopens
		// Principal in mode 4 with columns 2 and 1 as extra arguments. Other states only get a
		// warning.
		TableItem[] items = grilla.getSelection();
		if (items.length > 0) {
			for (int i = 0; i < items.length; i++) {
				if (items[i].getText(3).substring(0, 3).equals("ACE")) {
					Shell shell = new Shell(parent.getShell().getDisplay(), SWT.APPLICATION_MODAL | SWT.CLOSE);
					barraEstado(shell);
					shell.open();
					Start start = new Start();
					start.main(sms);
					// A fresh Start client is created and given sms before each request. The
					// progress shell is closed once the reply returns.
					String xMensaje = start.getXMLDocAprobado(items[i].getText(5));
					shell.close();
					// The literal "error" marks a failed call. An empty reply means the server
					// holds no record for that Id.
					if (!xMensaje.equals("error")) {
						if (xMensaje != null && !xMensaje.equals("")) {
							// Argument layout for Principal.main: mode code, XML document, column
							// 2 and column 1. Mode 4 here, 5 in aclarar and 7 in verDoc.
							String[] args = {"4", xMensaje, items[i].getText(2), items[i].getText(1)};
							Principal.setModo("peldatra");
							Principal.main(args);
						}
						else {
							MessageBox mb = new MessageBox(parent.getShell(), SWT.ICON_WARNING |
									SWT.YES);
							mb.setText("Modificar");
							mb.setMessage("No existe registro para el Manifiesto seleccionado");
							mb.open();
						}
					}
					else {
						MessageBox mb = new MessageBox(parent.getShell(), SWT.ICON_ERROR |
								SWT.YES);
						mb.setText("Modificar");
						mb.setMessage("Error en respuesta del Servidor. " +
								"Posiblemente usted no tiene servicio de red en este momento. " +
								"Inténtelo más tarde");
						mb.open();
					}
				}
				else {
					MessageBox mb = new MessageBox(parent.getShell(), SWT.ICON_WARNING |
							SWT.YES);
					mb.setText("Modificar");
					mb.setMessage("El Documento debe estar ACEPTADO");
					mb.open();
				}
				/*Sólo se procesa el primer item seleccionado*/
				break;
			}
		}
		else {
			MessageBox mb = new MessageBox(parent.getShell(), SWT.ICON_WARNING |
					SWT.YES);
			mb.setText("Modificar");
			mb.setMessage("Debe seleccionar un Item");
			mb.open();
		}
	}
	
	/*Captura el N° del MF seleccionado en la grilla*/
	private void aclarar() {
		// Same flow as modificar, but it requires a CON row and opens Principal in mode 5.
		TableItem[] items = grilla.getSelection();
		if (items.length > 0) {
			for (int i = 0; i < items.length; i++) {
				if (items[i].getText(3).substring(0, 3).equals("CON")) {
					Shell shell = new Shell(parent.getShell().getDisplay(), SWT.APPLICATION_MODAL | SWT.CLOSE);
					barraEstado(shell);
					shell.open();
					Start start = new Start();
					start.main(sms);
					String xMensaje = start.getXMLDocAprobado(items[i].getText(5));
					shell.close();
					if (!xMensaje.equals("error")) {
						if (xMensaje != null && !xMensaje.equals("")) {
							// Same argument order as modificar, with mode code 5.
							String[] args = {"5", xMensaje, items[i].getText(2), items[i].getText(1)};
							Principal.setModo("peldatra");
							Principal.main(args);
						}
						else {
							MessageBox mb = new MessageBox(parent.getShell(), SWT.ICON_WARNING |
									SWT.YES);
							mb.setText("Aclarar");
							mb.setMessage("No existe registro para el Manifiesto seleccionado");
							mb.open();
						}
					}
					else {
						MessageBox mb = new MessageBox(parent.getShell(), SWT.ICON_ERROR |
								SWT.YES);
						mb.setText("Aclarar");
						mb.setMessage("Error en respuesta del Servidor. " +
								"Posiblemente usted no tiene servicio de red en este momento. " +
								"Inténtelo más tarde");
						mb.open();
					}
				}
				else {
					MessageBox mb = new MessageBox(parent.getShell(), SWT.ICON_WARNING |
							SWT.YES);
					mb.setText("Aclarar");
					mb.setMessage("El Documento debe estar CONFORMADO");
					mb.open();
				}
				/*Sólo se procesa el primer item seleccionado*/
				break;
			}
		}
		else {
			MessageBox mb = new MessageBox(parent.getShell(), SWT.ICON_WARNING |
					SWT.YES);
			mb.setText("Aclarar");
			mb.setMessage("Debe seleccionar un Item");
			mb.open();
		}
	}
	
	/*Captura el N° del MF seleccionado en la grilla*/
	private void anular() {
		// Requires an ACE row. Opening the cancellation form is all this method does with the row;
		// it shows no progress shell of its own.
		TableItem[] items = grilla.getSelection();
		if (items.length > 0) {
			for (int i = 0; i < items.length; i++) {
				if (items[i].getText(3).substring(0, 3).equals("ACE")) {
					// Column 2 and column 5 are copied into the shared fields before they are
					// passed to AnularForm with sms, type and version. The two --- values are
					// passed as they stand.
					nroRef = items[i].getText(2);
					idServ = items[i].getText(5);
					new AnularForm(parent, nroRef, idServ, sms, TPDOC, VERSION_TPDOC, "---", "---");
				}
				else {
					MessageBox mb = new MessageBox(parent.getShell(), SWT.ICON_WARNING |
							SWT.YES);
					mb.setText("Anular");
					mb.setMessage("El Documento debe estar ACEPTADO");
					mb.open();
				}
				/*Sólo se procesa el primer item seleccionado*/
				break;
			}
		}
		else {
			MessageBox mb = new MessageBox(parent.getShell(), SWT.ICON_WARNING |
					SWT.YES);
			mb.setText("Anular");
			mb.setMessage("Debe seleccionar un Item");
			mb.open();
		}
	}
	
	/*Muestra el calendario que obtiene la fecha*/
	private void getCalendario(Composite parent, Campo fc) {
		// The calendar dialog is parented to the search shell passed in, which shadows the parent
		// field here.
		final SWTCalendarDialog s = new SWTCalendarDialog(parent);
		s.open();
		// Only the first 10 characters of the chosen value are kept. A null result leaves the date
		// box unchanged.
		if (s.getCalendar() != null)
			fc.setText(s.getCalendar().substring(0, 10));
	}
	
	/*Muestra en un cuadro de dialogo el detalle de los errores*/
	private void detalleLog() {
		// Requires a REC row. It builds an errors window and fills detLogE and detLogW by
		// reference. The window opens only if the log has text; otherwise it is disposed unseen.
		TableItem[] items = grilla.getSelection();
		if (items.length > 0) {
			for (int i = 0; i < items.length; i++) {
				if (items[i].getText(3).substring(0, 3).equals("REC")) {
					// Column 1 gives the title. The lookup reference prefers column 2 and falls
					// back to column 1 when column 2 is ---.
					errorTitulo = items[i].getText(1);
					/*Extraigo número de referencia desde la tabla*/
					if (!items[i].getText(2).equals("---"))
						nroRef = items[i].getText(2);
					else if (!items[i].getText(1).equals("---"))
						nroRef = items[i].getText(1);
					// Built fresh for each request, with the title formed from document type,
					// version and column 1, such as SNA-PELDATRA-2.0- followed by the reference and
					// .xml.
					final Shell sErrores = new Shell(parent.getDisplay(), SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.DRAG);
					// Fixed size that fits the two 150-pixel text areas and the Cerrar button at y
					// 370.
					sErrores.setSize(417, 435);
					Util.centraVentana(sErrores);
					sErrores.setText("Errores/Warnings :: SNA-" + TPDOC + "-" + VERSION_TPDOC + 
							"-" + errorTitulo + ".xml");
					sErrores.setImage(new Image(parent.getDisplay(), "src/img/logo_ventana_smdt_16px.gif"));
					Label lblErrores = new Label(sErrores, SWT.NONE);
					lblErrores.setSize(100, 20);
					lblErrores.setLocation(5, 10);
					lblErrores.setFont(new Font(sErrores.getDisplay(), "Tahoma", 7, SWT.BOLD));
					lblErrores.setText("Errores:");
					final Text txtErrores = new Text(sErrores, SWT.BORDER | SWT.V_SCROLL |
							SWT.MULTI | SWT.WRAP);
					txtErrores.setEditable(false);
					txtErrores.setSize(400, 150);
					txtErrores.setLocation(5, 30);
					txtErrores.setBackground(new Color(sErrores.getDisplay(), 255, 255, 230));
					txtErrores.setFont(new Font(sErrores.getDisplay(), "Tahoma", 8, SWT.NORMAL));
					txtErrores.setForeground(new Color(sErrores.getDisplay(), 240, 0, 0));
					Label lblWarnings = new Label(sErrores, SWT.NONE);
					lblWarnings.setSize(100, 20);
					lblWarnings.setLocation(5, 190);
					lblWarnings.setFont(new Font(sErrores.getDisplay(), "Tahoma", 7, SWT.BOLD));
					lblWarnings.setText("Warnings:");
					final Text txtWarnings = new Text(sErrores, SWT.BORDER | SWT.V_SCROLL |
							SWT.MULTI | SWT.WRAP);
					txtWarnings.setEditable(false);
					txtWarnings.setSize(400, 150);
					txtWarnings.setLocation(5, 210);
					txtWarnings.setBackground(new Color(sErrores.getDisplay(), 255, 255, 230));
					txtWarnings.setFont(new Font(sErrores.getDisplay(), "Tahoma", 8, SWT.NORMAL));
					txtWarnings.setForeground(new Color(sErrores.getDisplay(), 0, 0, 240));
					Button btnCerrar = new Button(sErrores, SWT.NONE);
					btnCerrar.setSize(80, 25);
					btnCerrar.setLocation(168, 370);
					btnCerrar.setText("Cerrar");
					// Cerrar only closes this window. The log fields stay set until the next
					// setDetLogMFRechazado call clears them.
					btnCerrar.addListener(SWT.Selection, new Listener(){
						public void handleEvent(Event evt){
							sErrores.close();
						}
					});
					/*Seteo de variables de error y warnings*/
					setDetLogMFRechazado(nroRef);
					/*Muestro el log de errores en ventana*/
					if (detLogE != null && !(detLogE + detLogW).trim().equals("")) {
						// Reached only when detLogE is non-null and the errors and warnings
						// together are not blank. The warnings box is filled only when its own
						// text is not blank.
						txtErrores.setText(detLogE);
						if (detLogW != null && !detLogW.trim().equals(""))
							txtWarnings.setText(detLogW);
						sErrores.open();
					}
					else sErrores.dispose();
				}
				else {
					MessageBox mb = new MessageBox(parent.getShell(), SWT.ICON_WARNING |
							SWT.YES);
					mb.setText("Detalle Rechazo");
					mb.setMessage("El Documento debe estar RECHAZADO");
					mb.open();
				}
				/*Sólo se procesa el primer item seleccionado*/
				break;
			}
		}
		else {
			MessageBox mb = new MessageBox(parent.getShell(), SWT.ICON_WARNING |
					SWT.YES);
			mb.setText("Detalle Rechazo");
			mb.setMessage("Debe seleccionar un item");
			mb.open();
		}
	}
	
	/*Setea la variable con el detalle de los errores*/
	private void setDetLogMFRechazado(String nroDoc) {
		//nroDoc es número de referencia
		int i, numero = 1;
		// numero runs across both lists, so errors and warnings share one sequence. For example,
		// entries E, W, E become 1) and 3) in the errors text and 2) in the warnings text. Entries
		// starting with neither letter are skipped and do not advance it.
		String detKey = "";
		// Both texts are reset to null first, so an empty or failed fetch leaves detalleLog
		// without a window to show.
		detLogE = detLogW = null;
		Shell shell = new Shell(parent.getShell().getDisplay(), SWT.APPLICATION_MODAL | SWT.CLOSE);
		try {
		  	barraEstado(shell);
		 	shell.open();
			Start ws_start = new Start();
			ws_start.main(sms);
			Vector vRespuesta = ws_start.getLogDocRechazado(nroDoc, TPDOC);
			shell.close();
			if (!vRespuesta.get(0).toString().equals("error")) {
				if (vRespuesta.size() > 1) {
					// The error and warning texts, cleared above, are filled only when the reply
					// holds at least one entry.
					detLogE = new String();
					detLogW = new String();
					for (i = 1; i < vRespuesta.size(); i++) {
						// Each kept entry loses its first two characters and is followed by a
						// blank line.
						detKey = (String)vRespuesta.get(i);
						if (detKey.startsWith("E"))
							detLogE += numero++ + ") " + detKey.substring(2, detKey.length()) + "\n\n";
						else if (detKey.startsWith("W"))
							detLogW += numero++ + ") " + detKey.substring(2, detKey.length()) + "\n\n";
					}
				}
				else {
					MessageBox mb = new MessageBox(parent.getShell(), SWT.ICON_WARNING |
							SWT.YES);
					mb.setText("Errores");
					mb.setMessage("No existen registros para el documento seleccionado");
					mb.open();
				}
			}
			else {
				MessageBox mb = new MessageBox(parent.getShell(), SWT.ICON_ERROR |
						SWT.YES);
				mb.setText("Errores");
				mb.setMessage("Error en respuesta del Servidor. " +
						"Posiblemente usted no tiene servicio de red en este momento. " +
						"Inténtelo más tarde");
				mb.open();
			}
		} catch (Exception e) {e.printStackTrace(); if (!shell.isDisposed()) shell.close();}
	}
	
	/*Genérica barra de estado*/
	private void barraEstado(Composite shell) {
		// Sizes the given shell, centres it on the primary monitor, titles it and adds a progress
		// bar. For a 1920-pixel-wide monitor, x = (1920 - 340) / 2 = 790. Callers open the shell
		// before a blocking service call and close it afterwards.
		shell.setSize(340, 70);
		Rectangle d = shell.getDisplay().getPrimaryMonitor().getBounds();
		Rectangle s = shell.getBounds();
		shell.setLocation(d.x + (d.width - s.width) / 2, d.y + (d.height - s.height) / 2);
		shell.getShell().setText("Recuperando...");
		shell.getShell().setImage(new Image(parent.getShell().getDisplay(), "src/img/logo_ventana_smdt_16px.gif"));
		// Each call creates a new icon Image. This listener disposes it together with the shell.
		shell.addDisposeListener(e -> shell.getShell().getImage().dispose());
	    new BarraEstado(shell, 100).getPb().setSelection(1400);
	}
	
	/*Abre el documento seleccionado en la grilla*/
	private void verDoc() {
		// ACE and CON rows fetch the approved XML by the Id in column 5. REC rows fetch the
		// rejected XML by reference. Either result opens Principal in mode 7 with columns 1 and 3
		// as extra arguments.
		try {
			TableItem[] items = grilla.getSelection();
			if (items.length > 0) {
				for (int i = 0; i < items.length; i++) {
					if (items[i].getText(3).substring(0, 3).equals("ACE") ||
						items[i].getText(3).substring(0, 3).equals("CON")) {
						Shell shell = new Shell(parent.getShell().getDisplay(), SWT.APPLICATION_MODAL | SWT.CLOSE);
						barraEstado(shell);
						shell.open();
						Start start = new Start();
						start.main(sms);
						String xMensaje = start.getXMLDocAprobado(items[i].getText(5));
						shell.close();
						if (!xMensaje.equals("error")) {
							if (xMensaje != null && !xMensaje.trim().equals("")) {
								String[] args = {"7", xMensaje, items[i].getText(1), items[i].getText(3)};
								Principal.setModo("peldatra");
								Principal.main(args);
							}
							else {
								MessageBox mb = new MessageBox(parent.getShell(), SWT.ICON_WARNING |
										SWT.YES);
								mb.setText("Ver Documento");
								mb.setMessage("No existe registro para el Encabezado de Manifiesto seleccionado");
								mb.open();
							}
						}
						else {
							MessageBox mb = new MessageBox(parent.getShell(), SWT.ICON_ERROR |
									SWT.YES);
							mb.setText("Ver Documento");
							mb.setMessage("Error en respuesta del Servidor. " +
									"Posiblemente usted no tiene servicio de red en este momento. " +
									"Inténtelo más tarde");
							mb.open();
						}
					}
					else if (items[i].getText(3).substring(0, 3).equals("REC")) {
						Shell sEspera = new Shell(parent.getShell().getDisplay(), SWT.APPLICATION_MODAL | SWT.CLOSE);
						barraEstado(sEspera);
						sEspera.open();
						Start start = new Start();
						start.main(sms);
						// The last three characters of the state text pick the reference:
						// "RECHAZADO (M)" uses column 2, and any other suffix uses column 1.
						String tDoc = items[i].getText(3).substring(items[i].getText(3).length() - 3, items[i].getText(3).length());
						String ref = "";
						String xMensaje = new String();
						if (tDoc.equals("(M)")) ref = items[i].getText(2);
						else ref = items[i].getText(1);
						// The first request passes "q". An empty, blank or --- reply leads to a
						// second request with "h", under its own progress shell.
						xMensaje = start.getXMLDocRechazado(ref, TPDOC, VERSION_TPDOC, "q");
						sEspera.close();
						if (!xMensaje.equals("error")) {
							// The same three checks apply to the reply of the second request.
							if (xMensaje != null && !xMensaje.trim().equals("") && !xMensaje.trim().equals("---")) {
								String[] args = {"7", xMensaje, items[i].getText(1), items[i].getText(3)};
								Principal.setModo("peldatra");
								Principal.main(args);
							}
							else {
								Shell sHist = new Shell(parent.getShell().getDisplay(), SWT.APPLICATION_MODAL | SWT.CLOSE);
								barraEstado(sHist);
								sHist.open();
								xMensaje = start.getXMLDocRechazado(ref, TPDOC, VERSION_TPDOC, "h");
								sHist.close();
								if (xMensaje != null && !xMensaje.trim().equals("") && !xMensaje.trim().equals("---")) {
									String[] args = {"7", xMensaje, items[i].getText(1), items[i].getText(3)};
									Principal.setModo("peldatra");
									Principal.main(args);	
								}
								else {
									MessageBox mb = new MessageBox(parent.getShell(), SWT.ICON_WARNING |
											SWT.YES);
									mb.setText("Ver Documento");
									mb.setMessage("No existe registro para el Encabezado de Manifiesto seleccionado");
									mb.open();
								}
							}
						}
						else {
							MessageBox mb = new MessageBox(parent.getShell(), SWT.ICON_ERROR |
									SWT.YES);
							mb.setText("Ver Documento");
							mb.setMessage("Error en respuesta del Servidor. " +
									"Posiblemente usted no tiene servicio de red en este momento. " +
									"Inténtelo más tarde");
							mb.open();
						}
					}
					else {
						MessageBox mb = new MessageBox(parent.getShell(), SWT.ICON_WARNING |
								SWT.YES);
						mb.setText("Ver Documento");
						mb.setMessage("El Documento debe estar ACEPTADO, CONFORMADO ó RECHAZADO");
						mb.open();
					}
					/*Sólo se procesa el primer item seleccionado*/
					break;
				}
			}
			else {
				MessageBox mb = new MessageBox(parent.getShell(), SWT.ICON_WARNING |
						SWT.YES);
				mb.setText("Ver Documento");
				mb.setMessage("Debe seleccionar un item");
				mb.open();
			}
		} catch (Exception e) {e.printStackTrace();}
	}
	
	/*Retorna un vector con los documentos tramitados*/
	private Vector getTramitados(String fDesde, String fHasta, String nRef, String tEstado) {
		// The vector starts empty and is filled by whichever branch matches id, with the "error"
		// marker inserted at index 0 when a call throws.
		Vector vTramitados = new Vector();
		// One progress shell covers both the client setup and the request. It is closed on success
		// and in the catch.
		Shell shell = new Shell(parent.getShell().getDisplay(), SWT.APPLICATION_MODAL | SWT.CLOSE);
		try {
			barraEstado(shell);
			shell.open();
			Start start = new Start();
			start.main(sms);
			// Only id values 3, 6 and 8 are handled. The code "T" from getTpEstado sends a
			// date-range search to getDocsTramitados instead of the per-state call. If no branch
			// matches, the returned vector is empty, and listar's get(0) then fails inside its own
			// catch, leaving the grid unchanged. If a call throws, the "error" marker makes listar
			// show the server error.
			if (id == 3 && !tEstado.equals("T"))
				vTramitados = start.getDocsTramitadosPorEstado(fDesde, fHasta, 
						TPDOC, VERSION_TPDOC, tEstado);
			else if (id == 8)
				vTramitados = start.getDocTramitadoHist(nRef, TPDOC, VERSION_TPDOC);
			else if (id == 6) {
				/*Verifico si está procesado el doc*/
				if (start.isDocProcesado(nRef))
					vTramitados = start.getDocTramitado(nRef, TPDOC, VERSION_TPDOC, "", "");
				else
					vTramitados.add("doc_no_procesado");
			}
			else if (id == 3 && tEstado.equals("T"))
				vTramitados = start.getDocsTramitados(fDesde, fHasta, TPDOC, VERSION_TPDOC);
			// Closed before returning, so listar's message boxes do not appear behind it.
			shell.close();
		} catch (Exception e) {e.printStackTrace(); shell.close(); vTramitados.add(0, "error");}
		return vTramitados;
	}
	
	private String getTpEstado(String tEstado) {
		if (tEstado.toUpperCase().equals("ACEPTADOS"))
			tEstado = "ACP";
		else if (tEstado.toUpperCase().equals("RECHAZADOS"))
			tEstado = "REC";
		else if (tEstado.toUpperCase().equals("CONFORMADOS"))
			tEstado = "CMP";
		else if (tEstado.toUpperCase().equals("ANULADOS"))
			tEstado = "ANU";
		else if (tEstado.toUpperCase().equals("TODOS"))
			tEstado = "T";
		return tEstado;
	}
	
}
