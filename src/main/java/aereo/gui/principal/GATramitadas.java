/*
 * Shows, in an SWT table, the air-waybill documents already processed by a remote service, and
 * lets the user view, modify, clarify or annul the selected one, or read its rejection log. The
 * constructor builds the screen once. Queries start from the search dialog or the 'Ver Estado'
 * button and go through getTramitados, which shows a wait window and calls the service, then into
 * listar, which fills the table and records each document's version. Selecting a row makes
 * vistaBotones enable the actions allowed by the status text in column 2, and each action rereads
 * the row's cells by fixed index. The field id selects both the service query and the empty-result
 * message, so it must be set before getTramitados and listar run.
 */
package aereo.gui.principal;

import ProcesadorDocumentos.XMLHelpers.documentWrapper;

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
 * Gu&iacute;a A&eacute;rea. Muestra los documentos tramitados. Modifica los documentos aceptados. Anula los documentos aceptados o conformados. Lee y muestra los
 * errores de los documentos rechazados
 */

public class GATramitadas {
  // Parametros.
  private Composite parent, composite;
  /**
   * Scrollable host whose content is the fixed 820 by 800 panel; setContent is called only after
   * every widget has been placed on that panel.
   */
  private ScrolledComposite sComposite;
  // Servicio.
  private String[] sms;
  /**
   * Result table with seven columns; other methods read cells by fixed index: 1 reference, 2
   * status label, 4 service Id, 5 correlativo, 6 PELDATRA.
   */
  private Table grilla;
  /**
   * Reference and service Id of the last row acted on; anular fills both, and detalleLog refreshes
   * nroRef, which then selects the log that is queried.
   */
  private String nroRef = "", idServ = "";
  /**
   * Action buttons; only one of buscar or status is created, chosen by id in initTramitadas, and
   * the other stays null.
   */
  private Button buscar, ver, modif, anular, error, aclarar, status;
  /**
   * Reference of the row whose log is shown; it goes into the title of the errors window even when
   * it is '---'.
   */
  private String errorTitulo = "";
  /**
   * Screen mode: 6 queries one reference on opening, 3 is a date-range search and 8 a
   * single-reference search. buscar overwrites it before each query, so it keeps the mode of the
   * last search.
   */
  private int id;
  /**
   * Reference received by the constructor; used only in mode 6, for the automatic query, the 'Ver
   * Estado' button and the empty-result message.
   */
  private String nrRef;
  /**
   * Tipo documento. Gu&iacute;a A&eacute;rea.
   * <p>
   * Valor est&aacute;tico: GA
   */
  private static String TPDOC = "GA";
  /**
   * Versi&oacute;n documento. Gu&iacute;a A&eacute;rea.
   * <p>
   * Valor est&aacute;tico: 2.0
   */
  private static String VERSION_TPDOC = "2.0";
  /**
   * Static, so every instance shares it, and each new construction replaces the value that the
   * mode 6 query sends to the service.
   */
  private static String idImagen;
  /**
   * Height in pixels of the table.
   */
  private static int largoGrilla=720;
  /**
   * Static like idImagen, and passed with it to the mode 6 query.
   */
  private static String tpAccion;
  /**
   * Correlativo column, kept so listar can resize it: 73 pixels when 49 or more rows are listed,
   * 60 after a server error, otherwise 90.
   */
  private TableColumn tcParcial;
  //Tabla de versiones de los documentos a medida que se van cargando en la grilla.
  private Hashtable versionDoc=new Hashtable();
  // Declaracion de Fuentes
  private Font tpFuente;
  /**
   * Class Constructor.
   * @param parent (Composite) Padre a partir del cual se define el entorno
   * @param sms (String[]) Configuraci&oacute;n servicio
   * @param id (int) Identificador
   * @param nrRef (String) N&deg; Referencia
   * @param idImagen (String) Identificador tipo de Imagen
   * @param tpAccion (String) Tipo de Acci&oacute;n
   */
  public GATramitadas(Composite parent, String[] sms, int id, String nrRef, String idImagen, String tpAccion) {
    this.parent = parent;
    this.sms = sms;
    this.id = id;
    this.nrRef = nrRef;
    // Tahoma 8 font shared by the table and by the labels of the search dialog.
    this.tpFuente = new Font(parent.getDisplay(), "Tahoma", 8, SWT.NORMAL);
    
    // The static fields are written before initTramitadas because in mode 6 it queries the service
    // at once, and that query reads them.
    GATramitadas.idImagen = idImagen;
    GATramitadas.tpAccion = tpAccion;
    
    initTramitadas();
  }
  /**
   * Inicializa la ventana de documentos tramitados. Para id=6 (Pantalla Estado Documento) muestra el bot&oacute;n 'Ver Estado' y lista de inmediato los
   * documentos tramitados por el N&deg; de Referencia recibido. Para los dem&aacute;s identificadores muestra el bot&oacute;n 'Buscar'.
   */
  private void initTramitadas() {
    // An exception while building the screen or running the first query is only printed and not
    // rethrown, so the constructor still returns.
    try {
      // Se reinicia el indicador de tramitados en Principal.
      Principal.setTramitados(false);
      //Area de la pantalla,muestra barra de desplazamiento
      this.sComposite=new ScrolledComposite(parent,SWT.H_SCROLL|SWT.V_SCROLL);
      //Panel GATramitadas
      this.composite = new Composite(sComposite, SWT.NONE);
      // Fixed panel size; the scrolled composite shows its scrollbars when the parent area is
      // smaller than this.
      this.composite.setSize(820, 800);
      
      // SWT.SINGLE makes getSelection return at most one row, which is why the action methods look
      // only at index 0.
      this.grilla = new Table(composite, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
      this.grilla.setBounds(30, 20, 664, largoGrilla);
      this.grilla.setHeaderVisible(true);
      this.grilla.setLinesVisible(true);
      this.grilla.setBackground(new Color(parent.getDisplay(),255,255,215));
      // Every change of selection recomputes which action buttons are enabled.
      this.grilla.addListener(SWT.Selection, new Listener() {public void handleEvent(Event event) {vistaBotones();}});
      this.grilla.setFont(this.tpFuente);
      
      // Creation order fixes the cell indexes 0 to 6 that listar writes and the action methods
      // read, so inserting a column shifts all of them.
      TableColumn colNro = new TableColumn(grilla, SWT.CENTER); 
      colNro.setText("Nº"); 
      colNro.setWidth(30);
      
      TableColumn colNroRef = new TableColumn(grilla, SWT.CENTER); 
      colNroRef.setText("Nº Referencia"); 
      colNroRef.setWidth(137); 
      
      TableColumn colEstado = new TableColumn(grilla, SWT.CENTER); 
      colEstado.setText("Estado"); 
      colEstado.setWidth(118);
      
      TableColumn colFecha = new TableColumn(grilla, SWT.CENTER);
      // Only the header text differs by mode; listar formats column 3 the same way in every mode.
      if(id==6){colFecha.setText("Fecha Estado");}
      else{colFecha.setText("Fecha");}
      colFecha.setWidth(118); 
      
      TableColumn colId = new TableColumn(grilla, SWT.CENTER); 
      colId.setText("Id"); 
      colId.setWidth(87);
           
      this.tcParcial = new TableColumn(grilla, SWT.CENTER); 
      this.tcParcial.setText("Correlativo"); 
      this.tcParcial.setWidth(90);
      
      TableColumn colPeldatra = new TableColumn(grilla, SWT.CENTER); 
      colPeldatra.setText("PELDATRA"); 
      colPeldatra.setWidth(80);
           
      // Mode 6 gets 'Ver Estado', which repeats the query for nrRef; every other mode gets
      // 'Buscar', which opens the search dialog.
      if(id==6){
    	status = new Button(composite, SWT.NONE);
        status.setSize(100, 25);
        status.setText("Ver Estado");
        status.setFont(new Font(parent.getDisplay(), "Tahoma", 7, SWT.BOLD));
        status.addListener(SWT.Selection, new Listener() { public void handleEvent(Event event) { listar(getTramitados(null,null,nrRef,null)); }});
      }else{
        buscar = new Button(composite, SWT.NONE);
        buscar.setSize(100, 25);
        buscar.setText("Buscar");
        buscar.setFont(new Font(parent.getDisplay(), "Tahoma", 7, SWT.BOLD));
        // The action buttons are disabled before the dialog opens, because the row they were
        // enabled for may be replaced by the new listing.
        buscar.addListener(SWT.Selection, new Listener() {public void handleEvent(Event event) {ver.setEnabled(false);modif.setEnabled(false); aclarar.setEnabled(false); anular.setEnabled(false); error.setEnabled(false); buscar();}});
      }
      
      ver = new Button(composite, SWT.NONE);
      ver.setSize(100, 25);
      ver.setText("Ver Documento");
      ver.setFont(new Font(parent.getDisplay(), "Tahoma", 7, SWT.BOLD));
      // Each action button starts disabled and is enabled only by vistaBotones after a row is
      // selected.
      ver.setEnabled(false);
      ver.addListener(SWT.Selection, new Listener() {public void handleEvent(Event event) {verDoc();}});
      
      modif = new Button(composite, SWT.NONE);
      modif.setSize(100, 25);
      modif.setText("Modificar");
      modif.setFont(new Font(parent.getDisplay(), "Tahoma", 7, SWT.BOLD));
      modif.setEnabled(false);
      modif.addListener(SWT.Selection, new Listener() {public void handleEvent(Event event) {modificar();}});
      
      aclarar = new Button(composite, SWT.NONE);
      aclarar.setSize(100, 25);
      aclarar.setText("Aclarar");
      aclarar.setFont(new Font(parent.getDisplay(), "Tahoma", 7, SWT.BOLD));
      aclarar.setEnabled(false);
      aclarar.addListener(SWT.Selection, new Listener() {public void handleEvent(Event event) {aclarar();}});
            
      anular = new Button(composite, SWT.NONE);
      anular.setSize(100, 25);
      anular.setText("Anular");
      anular.setFont(new Font(parent.getDisplay(), "Tahoma", 7, SWT.BOLD));
      anular.setEnabled(false);
      anular.addListener(SWT.Selection, new Listener() {public void handleEvent(Event event) {anular();}});
      
      error = new Button(composite, SWT.NONE);
      error.setSize(100, 25);
      error.setText("Errores/Warnings");
      error.setFont(new Font(parent.getDisplay(), "Tahoma", 7, SWT.BOLD));
      error.setEnabled(false);
      error.addListener(SWT.Selection, new Listener() {public void handleEvent(Event event) {detalleLog();}});
      
      // Buttons are stacked in one column to the right of the table, 30 pixels apart, the first
      // level with the table's top edge.
      if(id==6){status.setLocation(704,20);}
      else{buscar.setLocation(704,20);}
      ver.setLocation(704,50);
      modif.setLocation(704,80);
      aclarar.setLocation(704,110);
      anular.setLocation(704,140);
      error.setLocation(704,170);
      
      // Setting the content last lets the scrolled composite take the panel together with all of
      // its children.
      this.sComposite.setContent(this.composite);
            
      // Only mode 6 lists on opening; modes 3 and 8 wait for the user to search.
      switch (id) {
        case 6:
          listar(getTramitados(null, null, nrRef, null));
          break;
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  /**
   * Activa o desactiva botones de acuerdo al estado del documento.
   */
  private void vistaBotones(){
    TableItem[] selection = this.grilla.getSelection();
    if (selection.length > 0) {
      // Labels that match none of the four prefixes, such as PENDIENTE or SIN INFORMACIÓN, change
      // no button.
      for (int i = 0; i < selection.length; i++) {
        // The decision uses the first three letters of the label written by listar (ACE, CON, REC,
        // ANU) and, for ACE and REC, whether the label ends in '(N)'. Example: 'ACEPTADO (X)'
        // enables ver, modif and anular; 'CONFORMADO (A)' enables ver, aclarar and anular.
        if(selection[i].getText(2).substring(0,3).equals("ACE")){
          if(selection[i].getText(2).substring(selection[i].getText(2).length()-3,selection[i].getText(2).length()).equals("(N)")){ver.setEnabled(false); modif.setEnabled(false); aclarar.setEnabled(false); anular.setEnabled(false); error.setEnabled(false);}
          else {ver.setEnabled(true); modif.setEnabled(true); aclarar.setEnabled(false); anular.setEnabled(true); error.setEnabled(false);}        
        }else if(selection[i].getText(2).substring(0,3).equals("CON")){ver.setEnabled(true); modif.setEnabled(false); aclarar.setEnabled(true); anular.setEnabled(true); error.setEnabled(false);}
        else if(selection[i].getText(2).substring(0,3).equals("REC")){
          // A rejected row always enables the errors button; ver is enabled unless the label ends
          // in '(N)', so 'RECHAZADO (N)' leaves ver off.
          if(!selection[i].getText(2).substring(selection[i].getText(2).length()-3,selection[i].getText(2).length()).equals("(N)")){ver.setEnabled(true);}
          else {ver.setEnabled(false);}
          modif.setEnabled(false); aclarar.setEnabled(false); anular.setEnabled(false); error.setEnabled(true);}
        else if(selection[i].getText(2).substring(0,3).equals("ANU")){ver.setEnabled(false); modif.setEnabled(false); aclarar.setEnabled(false); anular.setEnabled(false); error.setEnabled(false);}
      }
    }
  }
  /**
   * Listado desplegado en la grilla de acuerdo al vector obtenido.
   * @param vector (Vector) Vector con los datos a listar
   */
  private void listar(Vector vector) {
    // Expects the vector built by getTramitados: element 0 is a status marker, 'error' on failure,
    // and the rows follow from index 1 as Hashtables.
    try {
      // A vector of size 1 holds no rows; this also covers the single 'doc_no_procesado' marker
      // that mode 6 adds for an unprocessed reference.
      if (!vector.get(0).toString().equals("error")) {
        if (vector.size()>1) {
          // In mode 6 the 'Ver Estado' button is disabled once rows are shown, so the reference is
          // listed only once.
          if(this.id==6){this.status.setEnabled(false);}
          // Previous rows are cleared only when there are new rows to show; an empty result clears
          // them in modes 3 and 8 but not in mode 6.
          Util.cleanGrilla(this.grilla);
          // Example: a vector of size 50 carries 49 rows and gets the narrower 73 pixel column;
          // size 49 keeps 90.
          if (vector.size()>49){tcParcial.setWidth(73);}
          else {tcParcial.setWidth(90);}
          for (int i=1; i<vector.size();i++) {
            Hashtable fila=(Hashtable)vector.get(i);
            
            TableItem item = new TableItem(this.grilla, SWT.CENTER);
            String estado = (String) fila.get("codEstado");

            // Column 0 is the row's 1-based position in the vector.
            item.setText(0, String.valueOf(i));
            // Column 1 prefers nroRefOrig and falls back to nroRef when the service sends '---'
            // for it.
            if(!fila.get("nroRefOrig").equals("---")){item.setText(1, (String) fila.get("nroRefOrig"));}
            else{item.setText(1, (String) fila.get("nroRef"));}
            
            String acNum = "",situacion = "";
            // Mode 6 ignores situacion and treats every row as 'N', so its label always comes from
            // codEstado.
            if(this.id==6){situacion = "N";}
            else{situacion = (String) fila.get("situacion");}
                       
            // With situacion 'N' the label comes from codEstado, compared in lower case: acp or
            // mod gives 'ACEPTADO (tipoAccion)' unless tipoAccion is 'N', which gives 'ANULADO';
            // rec gives 'RECHAZADO (tipoAccion)'; cmp, acl and cmpfp give 'CONFORMADO'; anu gives
            // 'ANULADO'. vistaBotones and the action methods parse these labels, so their first
            // three letters must stay as they are.
            if(situacion.trim().equals("N")){
              if(estado!=null&&(estado.toLowerCase().equals("acp")||estado.toLowerCase().equals("mod"))){
                if(!fila.get("tipoAccion").equals("N")){item.setForeground(new Color(parent.getDisplay(),0,0,180)); item.setText(2, "ACEPTADO (" + (String) fila.get("tipoAccion") + ")");}
                else{item.setForeground(new Color(parent.getDisplay(),200,0,200)); item.setText(2, "ANULADO");}
              }
              else if(estado!=null&&estado.toLowerCase().equals("rec")){item.setForeground(new Color(parent.getDisplay(),250,120,0)); item.setText(2, "RECHAZADO (" + (String) fila.get("tipoAccion") + ")");}
              else if(estado!=null&&(estado.toLowerCase().equals("cmp")||estado.toLowerCase().equals("acl")||estado.toLowerCase().equals("cmpfp"))){item.setForeground(new Color(parent.getDisplay(),0,130,0));
                // The '(A)' suffix is added when the code is acl or tipoAccion is 'A'; for example
                // cmp with tipoAccion 'A' shows 'CONFORMADO (A)', and cmp with any other value
                // shows plain 'CONFORMADO'.
                if(!estado.toLowerCase().equals("acl")&&!fila.get("tipoAccion").equals("A")){item.setText(2, "CONFORMADO");}
                else{item.setText(2, "CONFORMADO (A)");}
              }
              else if(estado!=null&&estado.toLowerCase().equals("anu")){item.setForeground(new Color(parent.getDisplay(),200,0,200)); item.setText(2, "ANULADO");}
              else{item.setText(2, "SIN INFORMACIÓN");}
            }
            else if(situacion.trim().equals("S")){item.setText(2, "PENDIENTE");}
            else{item.setText(2, "---");}
            
            String fecha = "",extra1 = "", extra2 = "";
            fecha = (String) fila.get("fecha");
            // Rebuilds the service timestamp by character position: day from 8-9, month from 5-6,
            // year from 0-3, then the text from position 11 with its last five characters cut off,
            // giving 'DD-MM-YYYY' followed by the time part.
            item.setText(3, fecha.substring(8, 10)+ "-" + fecha.substring(5, 7)+ "-" + fecha.substring(0, 4) +" "+fecha.substring(11,fecha.length()-5));
            
            String idServ = (String) fila.get("idServ");
            // The version is stored under the raw idServ, before '0' is shown as '---', and verDoc
            // reads it back using the text of column 4.
            this.versionDoc.put(fila.get("idServ"), fila.get("version"));
            // An Id of '0' is displayed as '---'; verDoc then sends id-documento '0' for that row.
            if(!idServ.equals("0")){item.setText(4, idServ);}
            else{item.setText(4, "---");}
            // A missing idImagen is shown as '---', which makes the fetch methods ask for the
            // document by Id alone.
            if(fila.get("idImagen")!=null){item.setText(5, (String)fila.get("idImagen"));}
            else{item.setText(5, "---");}
            item.setText(6, (String)fila.get("nroEnc"));
          }
        } 
        else {
          tcParcial.setWidth(90);
          MessageBox box = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
          box.setText("Buscar");
          
          // Each mode has its own wording; mode 6 names the reference it was opened with and
          // leaves the table as it was.
          if(this.id==6){box.setMessage("El Documento " + this.nrRef + " aún no ha sido procesado");}
          else if(this.id==3){box.setMessage("No existen registros para el rango de fecha y tipo de estado ingresados");Util.cleanGrilla(this.grilla);}
          else if(this.id==8){box.setMessage("No existen registros para el N° Referencia ingresado");Util.cleanGrilla(this.grilla);}
          
          box.open();
        }
      }
      else {
        // A server error keeps any rows already listed and only reports the failure.
        tcParcial.setWidth(60);
        MessageBox box = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.YES);
        box.setText("Buscar");
        box.setMessage("Error en respuesta del Servidor. Posiblemente usted no tiene servicio de red en este momento. Inténtelo más tarde");
        box.open();
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  /**
   * Crea una Ventana Modal para el ingreso del N&deg; de Referencia, y selecci&oacute;n de tipo de b&uacute;squeda.
   */
  private void buscar() {
    // The dialog is modal but buscar returns right after opening it; all the work happens in the
    // listeners below once the user presses Aceptar.
    Shell shell = new Shell(this.parent.getDisplay(),SWT.CLOSE | SWT.APPLICATION_MODAL); shell.setSize(265, 365);
    Util.centraVentana(shell); shell.setText("Buscar"); shell.setImage(new Image(parent.getDisplay(),"src/img/logo_ventana_smdt_16px.gif"));
    
    //Opciones de tipo de búsqueda.
    final Button unitario=new Button(shell,SWT.RADIO);unitario.setSize(120, 20); unitario.setLocation(10,10);
    unitario  .setFont(new Font(shell.getDisplay(), "Tahoma", 7, SWT.BOLD)); unitario.setText("Búsqueda Específica");
    //Panel con los componentes para la búsqueda específica.
    final Group group=new Group(shell,SWT.NONE); group.setSize(240, 65); group.setLocation(10, 25);
    // The reference field starts read-only; choosing one of the two radio buttons decides which
    // group of inputs becomes editable.
    Label label = new Label(group, SWT.NONE); label.setSize(200, 20); label.setLocation(10, 10);
    label.setText("Ingrese N° Referencia:");  label.setFont(this.tpFuente);
    //Campo N° Referencia.
    final Campo campoRef = new Campo(group); campoRef.setPropiedades(10, 35, 0, 220); campoRef.setEditable(false);
    //Opciones de tipo de búsqueda.
    final Button masivo=new Button(shell,SWT.RADIO); masivo.setSize(120, 20); masivo.setLocation(10,105);
    masivo    .setFont(new Font(shell.getDisplay(), "Tahoma", 7, SWT.BOLD)); masivo.setText("Búsqueda Global");
    //Panel con los componentes para la búsqueda global.
    final Group group1=new Group(shell,SWT.NONE); group1.setSize(240, 150); group1.setLocation(10, 120);
    final Label label1 = new Label(group1, SWT.NONE); label1.setSize(200, 20); label1.setLocation(10, 20);
    label1.setText("Ingrese Fechas (máx. 7 días):"); label1.setFont(this.tpFuente);
    //Campo Fecha 1 (Desde).
    final Campo fcDesde=new Campo(group1); fcDesde.setPropiedades(30, 45, 40, 137);fcDesde.setEtiqueta("Desde:");
    // Both dates start with the current date as formatted by Util.getDate(3, ...), and each field
    // accepts at most 16 characters.
    fcDesde.setText(Util.getDate(3,Calendar.getInstance()));fcDesde.getCaja().setTextLimit(16); fcDesde.setEditable(false);
    //Botón y evento para despliegue calendario.
    final Button c1=new Button(group1,SWT.NONE); c1.setSize(20, 20); c1.setLocation(210,42);
    c1.setImage(new Image(this.parent.getDisplay(),"src/img/calendar3.jpg")); c1.setEnabled(false);
    // The calendar dialog is parented to this search dialog and writes the chosen date into the
    // matching field.
    c1.addListener(SWT.Selection, new Listener() {public void handleEvent(Event event) {getCalendario(shell,fcDesde);}});
    //Campo Fecha 2 (Hasta).
    final Campo fcHasta=new Campo(group1); fcHasta.setPropiedades(30, 70, 40, 137);fcHasta.setEtiqueta("Hasta:");
    fcHasta.setText(Util.getDate(3,Calendar.getInstance()));fcHasta.getCaja().setTextLimit(16); fcHasta.setEditable(false);
    //Botón y evento para despliegue calendario.
    final Button c2=new Button(group1,SWT.NONE); c2.setSize(20, 20); c2.setLocation(210,67);
    c2.setImage(new Image(this.parent.getDisplay(),"src/img/calendar3.jpg")); c2.setEnabled(false);
    c2.addListener(SWT.Selection, new Listener() {public void handleEvent(Event event) {getCalendario(shell,fcHasta);}});
    //Lista desplegable de estados.
    //Label tipo estado.
    Label label2 = new Label(group1, SWT.NONE); label2.setSize(200, 20); label2.setLocation(10, 95);
    label2.setText("Ingrese Estado:"); label2.setFont(this.tpFuente);
    //Lista Desplegable.
    final Lista tpEstado=new Lista(group1,Util.getListado("tipo-estado.properties"));tpEstado.setPropiedades(30,120,40,160);
    tpEstado.setEditable(false);
    //Botón Aceptar.
    final Button aceptar = new Button(shell,SWT.NONE); aceptar.setSize(80, 25); aceptar.setLocation(49,300);
    // Aceptar stays disabled until a search type is chosen, so the final 'select a type' warning
    // is reached only when neither radio is selected at that moment.
    aceptar.setText("Aceptar"); aceptar.setEnabled(false);
    aceptar.addListener(SWT.Selection, new Listener() {public void handleEvent(Event event) {
      if(unitario.getSelection()){
        if (!campoRef.getText().equals("")) {
          // Values are read before shell.close because closing the dialog disposes its widgets,
          // and reading them afterwards would fail.
          String nroRef=campoRef.getText();
          shell.close();
          // A wait window is shown around the query; getTramitados also opens its own.
          Shell shellEspera = new Shell(parent.getDisplay(), SWT.CLOSE | SWT.APPLICATION_MODAL);barraEstado(shellEspera);
          shellEspera.open();
          // id must be set before getTramitados, which branches on it, and listar also uses it to
          // choose the empty-result message.
          id=8;
          Vector vector = getTramitados(null, null, nroRef, null);
          shellEspera.close();
          listar(vector);
        }
        else { // end if (!campoRef.getText().equals(""))
          MessageBox box = new MessageBox(shell, SWT.ICON_WARNING | SWT.YES);
          box.setText("Buscar");
          box.setMessage("Debe ingresar N° Referencia");
          box.open();
        }
      }
      else if(masivo.getSelection()){
        if(!fcDesde.getText().trim().equals("")&&!fcHasta.getText().trim().equals("")){
          // Util.isRangoFcValid checks the range against a limit of 7, the maximum number of days
          // named in the label.
          if(Util.isRangoFcValid(7,fcDesde.getText(),fcHasta.getText())){
            String fechaDesde = fcDesde.getText();
            String fechaHasta = fcHasta.getText();
            String tpEstado_=getTpEstado(tpEstado.getText());
            shell.close();
            //Se llama a la ventana de espera por la respuesta del servidor.
            Shell shellEspera = new Shell(parent.getDisplay(), SWT.CLOSE | SWT.APPLICATION_MODAL);barraEstado(shellEspera);
            shellEspera.open();
            id=3;
            Vector vector = getTramitados(fechaDesde, fechaHasta, null, tpEstado_);
            shellEspera.close();
            listar(vector);
          }
          else {
            MessageBox box = new MessageBox(shell, SWT.ICON_WARNING | SWT.YES);
            box.setText("Buscar");
            box.setMessage("Debe ingresar un rango de Fechas válido (máx. 7 días)");
            box.open();
          }
        }
        else {
          MessageBox box = new MessageBox(shell, SWT.ICON_WARNING | SWT.YES);
          box.setText("Buscar");
          box.setMessage("Debe ingresar un rango de Fechas");
          box.open();
        }
      }
      else {
        MessageBox box = new MessageBox(shell, SWT.ICON_WARNING | SWT.YES);
        box.setText("Buscar");
        box.setMessage("Debe seleccionar un tipo de búsqueda");
        box.open();
      }
    }});
    //Botón Cancelar. Cierra la Ventana Modal.
    Button button5 = new Button(shell,SWT.NONE); button5.setSize(80, 25); button5.setLocation(135,300);
    button5.setText("Cancelar"); button5.addListener(SWT.Selection, new Listener() {public void handleEvent(Event event) {shell.close();}});
    //Evento de selección del tipo de búsqueda específica
    unitario.addListener(SWT.Selection, new Listener() {public void handleEvent(Event event) {
      // Specific search: only the reference is editable, while the date fields, calendar buttons
      // and state list are locked.
      aceptar.setEnabled(true); campoRef.setEditable(true);
      fcDesde.setEditable(false);c1.setEnabled(false);fcHasta.setEditable(false);c2.setEnabled(false);tpEstado.setEditable(false);
    }});
    //Evento de selección del tipo de búsqueda global.
    masivo.addListener(SWT.Selection, new Listener() {public void handleEvent(Event event) {
      // Global search: the reference is locked and the dates, calendar buttons and state list are
      // unlocked.
      aceptar.setEnabled(true); campoRef.setEditable(false);
      fcDesde.setEditable(true);c1.setEnabled(true);fcHasta.setEditable(true);c2.setEnabled(true);tpEstado.setEditable(true);
    }});
    
    shell.open();
  }
  /**
   * Modifica el documento del item seleccionado de la grilla, previa consulta al servicio. Envia los par&aacute;mentros de llamada a la clase
   * Principal.
   */
  private void modificar() {
    // The table is single-selection, so only index 0 of the selection is examined below.
    TableItem[] selection = this.grilla.getSelection();
    if (selection.length > 0) {
      int i=0;
      if (i<selection.length) {
        // Only rows whose label starts with ACE are modified; this repeats the rule that
        // vistaBotones applies to the button.
        if(selection[i].getText(2).substring(0,3).equals("ACE")){ //Verifica si el documento seleccionado está ACEPTADO
          Shell shell = new Shell(parent.getShell().getDisplay(),SWT.CLOSE | SWT.APPLICATION_MODAL); barraEstado(shell); shell.open();
          
          // A new service client is created for each action and initialised with the stored
          // configuration sms before any request.
          Start start=new Start();
          start.main(this.sms);
          
          String xml_respuesta="";
          
          // The wait window is closed before the document request, so the fetch itself runs
          // without it.
          shell.close();
          // With a correlativo in column 5 the approved document is fetched by Id and correlativo;
          // otherwise it is fetched by Id only.
          if(!selection[i].getText(5).equals("---")){xml_respuesta = start.getXMLDocAprobadoxId(selection[i].getText(4),selection[i].getText(5));}
          else{xml_respuesta=start.getXMLDocAprobado(selection[i].getText(4));}
          
          // 'error' marks a failed service call, while an empty answer means the service has no
          // document for the row.
          if(!xml_respuesta.equals("error")){
            if(xml_respuesta!=null&&!xml_respuesta.equals("")){
              String parcial="";
              // The correlativo defaults to '1' when the row has none, and it is sent to Principal
              // as the third argument.
              if(!selection[i].getText(5).equals("---")){parcial=selection[i].getText(5);}
              else{parcial="1";}
              // The correlativo-parcial attribute is written only for rows that have one; if the
              // XML cannot be parsed, the unchanged answer is still passed on.
              if(!selection[i].getText(5).equals("---")){
                try {
                  documentWrapper wrapper=new documentWrapper(xml_respuesta);
                  wrapper.setAttribute("correlativo-parcial", selection[i].getText(5));
                  xml_respuesta=wrapper.toXML();
                } catch (Exception e) {e.printStackTrace();}
              }
              // Principal is opened in 'ga' mode with first argument '4'; aclarar uses '5' and
              // verDoc '7' for the same hand-off.
              String[] args = {"4",xml_respuesta,parcial};
              Principal.setModo("ga");
              Principal.main(args);
            }
            else {
              MessageBox box = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
              box.setText("Modificar");
              box.setMessage("No existe registro para la Guía seleccionada");
              box.open();
            }
          }
          else {
            MessageBox box = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.YES);
            box.setText("Modificar");
            box.setMessage("Error en respuesta del Servidor. Posiblemente usted no tiene servicio de red en este momento. Inténtelo más tarde");
            box.open();
          }
        } 
        else {
          MessageBox box = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
          box.setText("Modificar");
          box.setMessage("El Documento debe estar ACEPTADO");
          box.open();
        }
      }
    }
    else {
      MessageBox box = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
      box.setText("Modificar");
      box.setMessage("Debe seleccionar un Item");
      box.open();
    }
  }
  /**
   * Aclara el documento del item seleccionado de la grilla, previa consulta al servicio. Envia los par&aacute;mentros de llamada a la clase
   * Principal.
   */
  private void aclarar() {
    TableItem[] selection = this.grilla.getSelection();
    if (selection.length > 0) {
      int i=0;
      if (i<selection.length) {
        // Follows the same steps as modificar, but requires a label starting with CON and hands
        // the document over with first argument '5'.
        if(selection[i].getText(2).substring(0,3).equals("CON")){ //Verifica si el documento seleccionado está CONFORMADO
          Shell shell = new Shell(parent.getShell().getDisplay(),SWT.CLOSE | SWT.APPLICATION_MODAL); barraEstado(shell); shell.open();
          
          Start start=new Start();
          start.main(this.sms);
          
          String xml_respuesta="";
          
          shell.close(); 
          // Same fetch rule as modificar: by Id and correlativo when column 5 has a value,
          // otherwise by Id alone.
          if(!selection[i].getText(5).equals("---")){xml_respuesta = start.getXMLDocAprobadoxId(selection[i].getText(4),selection[i].getText(5));}
          else{xml_respuesta=start.getXMLDocAprobado(selection[i].getText(4));}
          
          if(!xml_respuesta.equals("error")){
            if(xml_respuesta!=null&&!xml_respuesta.equals("")){
              String parcial="";
              if(!selection[i].getText(5).equals("---")){parcial=selection[i].getText(5);}
              else{parcial="1";}
              if(!selection[i].getText(5).equals("---")){
                try {
                  documentWrapper wrapper=new documentWrapper(xml_respuesta);
                  wrapper.setAttribute("correlativo-parcial", selection[i].getText(5));
                  xml_respuesta=wrapper.toXML();
                } catch (Exception e) {e.printStackTrace();}
              }
              String[] args = {"5",xml_respuesta,parcial};
              Principal.setModo("ga");
              Principal.main(args);
            }
            else {
              MessageBox box = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
              box.setText("Aclarar");
              box.setMessage("No existe registro para la Guía seleccionada");
              box.open();
            }
          }
          else {
            MessageBox box = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.YES);
            box.setText("Aclarar");
            box.setMessage("Error en respuesta del Servidor. Posiblemente usted no tiene servicio de red en este momento. Inténtelo más tarde");
            box.open();
          }
        }
        else {
          MessageBox box = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
          box.setText("Aclarar");
          box.setMessage("El Documento debe estar CONFORMADO");
          box.open();
        }
      }
    }
    else {
      MessageBox box = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
      box.setText("Aclarar");
      box.setMessage("Debe seleccionar un Item");
      box.open();
    }
  }
  /**
   * Anula el documento del item seleccionado de la grilla. Crea una nueva ventana AnularForm.
   * @see AnularForm
   */
  private void anular() {
    TableItem[] selection = this.grilla.getSelection();
    if (selection.length > 0) {
      int i=0;
      if (i<selection.length) {
        // Accepted and conformed rows can be annulled; any other label gets the warning.
        if(selection[i].getText(2).substring(0,3).equals("ACE")||selection[i].getText(2).substring(0,3).equals("CON")){
          // Reference and Id are kept in fields, and AnularForm receives them together with the
          // document type and version constants and the row's correlativo and PELDATRA.
          this.nroRef = selection[i].getText(1); this.idServ = selection[i].getText(4);
          // The reference, Id, correlativo and PELDATRA come from columns 1, 4, 5 and 6 of the
          // selected row.
          new AnularForm(parent,this.nroRef,this.idServ,this.sms,TPDOC,VERSION_TPDOC,selection[i].getText(5),selection[i].getText(6));
        }
        else {
          MessageBox box = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
          box.setText("Anular");
          box.setMessage("El Documento debe estar ACEPTADO");
          box.open();
        }
      }
    }
    else {
      MessageBox box = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
      box.setText("Anular");
      box.setMessage("Debe seleccionar un Item");
      box.open();
    }
  }
  /**
   * Crea un ventana de despliegue calendario.
   * @param composite (Composite) Padre a partir del cual se crea
   * @param campo (Campo) Campo destino de la fecha.
   */
  private void getCalendario(Composite composite, Campo campo){
    SWTCalendarDialog dialog = new SWTCalendarDialog(composite); dialog.open();
    // Only the first 10 characters of the calendar's text are kept; a null result leaves the field
    // unchanged.
    if(dialog.getCalendar()!=null){campo.setText(dialog.getCalendar().substring(0,10));}
  }
  /**
   * Muestra una ventana con los errores y warnings, del documento seleccionado. El servicio es consultado de acuerdo al N&deg; de Referencia del documento.
   */
  private void detalleLog() {
    TableItem[] selection = this.grilla.getSelection();
    if (selection.length>0) {
      int i=0;
      if (i<selection.length) {
        // Only rejected rows have a log to show.
        if (selection[i].getText(2).substring(0,3).equals("REC")) {
          // The title keeps column 1 as shown, including '---'.
          this.errorTitulo = selection[i].getText(1);
          // nroRef is replaced only by a real reference; for a '---' row the query uses whatever
          // nroRef held before.
          if(!selection[i].getText(1).equals("---")){
            this.nroRef = selection[i].getText(1);
          }
          
          //Ventana contenedora.
          Shell shell = new Shell(this.parent.getDisplay(), SWT.CLOSE | SWT.APPLICATION_MODAL | SWT.DRAG);shell.setSize(417, 435);
          Util.centraVentana(shell);shell.setText("Errores/Warnings :: SNA-" + TPDOC + "-" + VERSION_TPDOC + "-" + this.errorTitulo + ".xml");
          shell.setImage(new Image(this.parent.getDisplay(),"src/img/logo_ventana_smdt_16px.gif"));
          //Area superior, despliegue de los errores.
          Label labelErrores = new Label(shell, SWT.NONE);labelErrores.setSize(100, 20);labelErrores.setLocation(5, 10);
          labelErrores.setFont(new Font(shell.getDisplay(), "Tahoma", 7, SWT.BOLD));labelErrores.setText("Errores:");
          Text textErrores = new Text(shell, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);textErrores.setEditable(false);textErrores.setSize(400, 150);
          textErrores.setLocation(5, 30);textErrores.setBackground(new Color(shell.getDisplay(),255,255,230));
          textErrores.setFont(new Font(shell.getDisplay(), "Tahoma", 8, SWT.NORMAL));textErrores.setForeground(new Color(shell.getDisplay(),240,0,0));
          //Area inferior, despliegue de los warnings.
          Label labelWarnings = new Label(shell, SWT.NONE);labelWarnings.setSize(100, 20);labelWarnings.setLocation(5, 190);
          labelWarnings.setFont(new Font(shell.getDisplay(), "Tahoma", 7, SWT.BOLD));labelWarnings.setText("Warnings:");
          Text textWarnings = new Text(shell, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);textWarnings.setEditable(false);textWarnings.setSize(400, 150);
          textWarnings.setLocation(5, 210);textWarnings.setBackground(new Color(shell.getDisplay(),255,255,230));
          textWarnings.setFont(new Font(shell.getDisplay(), "Tahoma", 8, SWT.NORMAL));textWarnings.setForeground(new Color(shell.getDisplay(),0,0,240));
          //Boton Cerrar.
          Button botonCerrar = new Button(shell, SWT.NONE);botonCerrar.setSize(80, 25);botonCerrar.setLocation(168, 370);
          botonCerrar.setText("Cerrar");
          botonCerrar.addListener(SWT.Selection, new Listener() {public void handleEvent(Event event) {shell.close();}});
          
          // Two separate service calls, one for each type; each opens its own wait window and may
          // show its own message box.
          String errores=getDetLogMFRechazado(this.nroRef, "e");
          String warnings=getDetLogMFRechazado(this.nroRef, "w");
          
          // The window opens when there is at least one error or warning; otherwise it is disposed.
          if(!(errores+warnings).trim().equals("")){
            textErrores.setText(errores);
            // Warnings are written only when the error text is not blank; the window still opens
            // if only warnings were returned.
            if(errores!=null&&!errores.trim().equals("")){textWarnings.setText(warnings);}
            shell.open();
          }
          else{shell.dispose();}
        }
        else {
          MessageBox box = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
          box.setText("Detalle Rechazo");
          box.setMessage("El Documento debe estar RECHAZADO");
          box.open();
        }
      }
    }
    else {
      MessageBox box = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
      box.setText("Detalle Rechazo");
      box.setMessage("Debe seleccionar un item");
      box.open();
    }
  }
  /**
   * Obtiene el detalle de los errores o warnings del documento.
   * @param nro (String) N&deg; Referencia
   * @param tipo (String) "e" para errores, "w" para warnings
   * @return resultado (String) Resultado de la consulta
   */
  private String getDetLogMFRechazado(String nro, String tipo){
    String resultado=new String();
    // contador numbers the kept entries from 1 within one call, so errors and warnings are each
    // numbered from 1.
    int contador=1;
    
    //Ventana de espera por la respuesta del servidor. 
    Shell shell = new Shell(parent.getShell().getDisplay(),SWT.CLOSE | SWT.APPLICATION_MODAL);
    try {
      barraEstado(shell); shell.open();
      //Consulta al servicio.
      Start start=new Start();
      start.main(sms);
      // As in getTramitados, element 0 is a status marker and the log lines follow from index 1.
      Vector respuesta=start.getLogDocRechazado(nro, TPDOC);
      shell.close();
      
      if(!respuesta.get(0).toString().equals("error")){
        if(respuesta.size()>1){
          for (int i=1;i<respuesta.size();i++) {
            String tmp=(String)respuesta.get(i);
            // The first character of a line gives its type, and substring(2) drops that letter and
            // the one character after it. Example: with tipo 'e', the lines 'E|uno', 'W|dos',
            // 'E|tres' give '1) uno' and '2) tres', each followed by a blank line.
            if(tmp.startsWith("E") && tipo.equals("e")){
              resultado+=contador++ +") "+tmp.substring(2,tmp.length())+ "\n"+"\n";
            }
            else if(tmp.startsWith("W") && tipo.equals("w")){
              resultado+=contador++ +") "+tmp.substring(2,tmp.length())+ "\n"+"\n";
            }
          }
        }
        else {
          // The box is shown from here, so the two calls made by detalleLog can each show it.
          MessageBox box = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
          box.setText("Errores");
          box.setMessage("No existen registros para el documento seleccionado");
          box.open();
        }
      }
      else {
        MessageBox box = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.YES);
        box.setText("Errores");
        box.setMessage("Error en respuesta del Servidor. Posiblemente usted no tiene servicio de red en este momento. Inténtelo más tarde");
        box.open();
      }
    } catch (Exception e) {
      e.printStackTrace();
      // On failure the wait window is closed unless already disposed, and any text gathered so far
      // is returned.
      if(!shell.isDisposed()){shell.close();}
    }
    return resultado;
  }
  /**
   * Crea una barra de espera para las consultas al servicio.
   * @param composite (Composite) Padre a partir del cual se crea
   */
  private void barraEstado(Composite composite) {
    // Every caller in this class passes a new Shell, so getShell below returns that same window.
    composite.setSize(340, 70);
    Rectangle monitor = composite.getDisplay().getPrimaryMonitor().getBounds();
    Rectangle framesize = composite.getBounds();
    // Centres the window on the primary monitor: for a monitor at x 0 and 1280 wide, x = 0 + (1280
    // - 340) / 2 = 470; y is computed the same way from the height and 70.
    composite.setLocation(monitor.x + (monitor.width - framesize.width) / 2, monitor.y + (monitor.height - framesize.height) / 2);
    composite.getShell().setText("Recuperando...");
    composite.getShell().setImage(new Image(this.parent.getShell().getDisplay(), "src/img/logo_ventana_smdt_16px.gif"));
    // The window icon is disposed together with the window, since SWT images hold native resources
    // until they are disposed.
    composite.addDisposeListener(e -> composite.getShell().getImage().dispose());
    BarraEstado barra=new BarraEstado(composite,100);
    barra.getPb().setSelection(1400);
  }
  /**
   * Muestra el documento en una nueva ventana Principal. Si el documento est&aacute; RECHAZADO consulta al servicio el documento y lo carga en una
   * ventana Principal.
   */
  private void verDoc() {
    try{
      TableItem[] selection=this.grilla.getSelection();
      if (selection.length>0) {
        int i=0;
        if (i<selection.length) {
          // Accepted and conformed rows are read from the approved-document service; rejected rows
          // use a separate call in the branch below.
          if(selection[i].getText(2).substring(0,3).equals("ACE")||selection[i].getText(2).substring(0,3).equals("CON")){
            Shell shell = new Shell(parent.getShell().getDisplay(),SWT.CLOSE | SWT.APPLICATION_MODAL); barraEstado(shell); shell.open();
            
            Start start=new Start();
            start.main(this.sms);
            
            String xml_respuesta="";
            
            // Fetched by Id and correlativo when column 5 has one, otherwise by Id alone, as in
            // modificar.
            if(!selection[i].getText(5).equals("---")){xml_respuesta=start.getXMLDocAprobadoxId(selection[i].getText(4),selection[i].getText(5));}
            else{xml_respuesta=start.getXMLDocAprobado(selection[i].getText(4));}
            // Here the wait window stays open during the fetch and is closed after it.
            shell.close();
                        
            if(!xml_respuesta.equals("error")){
              if(xml_respuesta!=null&&!xml_respuesta.trim().equals("")){
                try {
                  // If the XML cannot be parsed, the stack trace is printed and the original
                  // answer is still passed to Principal without the added attributes.
                  documentWrapper wrapper=new documentWrapper(xml_respuesta);
                  // id-documento gets the Id from column 4, or '0' when the row shows '---'.
                  // version-documento then gets the version listar stored under that same text, or
                  // '0' if there is none.
                  if(!selection[i].getText(4).equals("---")){
                    wrapper.setAttribute("id-documento", selection[i].getText(4));
                  }
                  else{
                    //Documento sin identificador en el servicio.
                    wrapper.setAttribute("id-documento", "0");
                  }
                  if(!selection[i].getText(5).equals("---")){wrapper.setAttribute("correlativo-parcial", selection[i].getText(5));}
                  
                  //Carga en el programa la versión correspondiente al item seleccionado.
                  if(this.versionDoc.containsKey(selection[i].getText(4))){
                    wrapper.setAttribute("version-documento", (String)this.versionDoc.get(selection[i].getText(4)));
                  }
                  else{
                    wrapper.setAttribute("version-documento", "0");
                  }                  
                  xml_respuesta=wrapper.toXML();
                } catch (Exception e) {e.printStackTrace();}
                // Principal receives '7', the XML, the reference and the status label shown in the
                // row.
                String[] args={"7",xml_respuesta, selection[i].getText(1),selection[i].getText(2)};
                Principal.setModo("ga");
                Principal.main(args);
              }
              else {
                MessageBox box = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
                box.setText("Ver Documento");
                box.setMessage("No existe registro para la Guía seleccionada");
                box.open();
              }
            }
            else {
              MessageBox box = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.YES);
              box.setText("Ver Documento");
              box.setMessage("Error en respuesta del Servidor. Posiblemente usted no tiene servicio de red en este momento. Inténtelo más tarde");
              box.open();
            }
          }
          else if(selection[i].getText(2).substring(0,3).equals("REC")){
            Shell shell = new Shell(parent.getShell().getDisplay(),SWT.CLOSE | SWT.APPLICATION_MODAL); barraEstado(shell); shell.open();
            
            Start start=new Start();
            start.main(this.sms);
            
            // The rejected document is first requested with option 'q'; an empty or '---' answer
            // triggers a second request with option 'h' on the same client.
            String xml_respuesta = start.getXMLDocRechazado(selection[i].getText(1),TPDOC,VERSION_TPDOC,"q");
            shell.close();
            
            if(!xml_respuesta.equals("error")){
              if(xml_respuesta!=null&&!xml_respuesta.trim().equals("")&&!xml_respuesta.trim().equals("---")){
                if(!selection[i].getText(5).equals("---")){
                  try {
                    documentWrapper wrapper=new documentWrapper(xml_respuesta);
                    wrapper.setAttribute("correlativo-parcial", selection[i].getText(5));
                    xml_respuesta=wrapper.toXML();
                  } catch (Exception e) {e.printStackTrace();}
                }
                String[] args={"7",xml_respuesta, selection[i].getText(1),selection[i].getText(2)};
                Principal.setModo("ga");
                Principal.main(args);
              }
              else {
                // The shell variable is reused for a second wait window around the retry.
                shell = new Shell(parent.getShell().getDisplay(),SWT.CLOSE | SWT.APPLICATION_MODAL); barraEstado(shell); shell.open();
                //Si no se consiguió el documento, se reintenta con la opción "h".
                xml_respuesta = start.getXMLDocRechazado(selection[i].getText(1),TPDOC,VERSION_TPDOC,"h");
                shell.close();
                if(xml_respuesta!=null&&!xml_respuesta.trim().equals("")&&!xml_respuesta.trim().equals("---")){
                  if(!selection[i].getText(5).equals("---")){
                    try {
                      documentWrapper wrapper=new documentWrapper(xml_respuesta);
                      wrapper.setAttribute("correlativo-parcial", selection[i].getText(5));
                      xml_respuesta=wrapper.toXML();
                    } catch (Exception e) {e.printStackTrace();}
                  }
                  String[] args={"7",xml_respuesta, selection[i].getText(1),selection[i].getText(2)};
                  Principal.setModo("ga");
                  Principal.main(args);                  
                }
                else{
                  MessageBox box = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
                  box.setText("Ver Documento");
                  box.setMessage("No existe registro para la Guía seleccionada");
                  box.open();
                }
              }
            }
            else {
              MessageBox box = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.YES);
              box.setText("Ver Documento");
              box.setMessage("Error en respuesta del Servidor. Posiblemente usted no tiene servicio de red en este momento. Inténtelo más tarde");
              box.open();
            }
          }
          else {
            MessageBox box = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
            box.setText("Ver Documento");
            box.setMessage("El Documento debe estar ACEPTADO, CONFORMADO ó RECHAZADO");
            box.open();
          }
        }
      }
      else {
        MessageBox box = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
        box.setText("Ver Documento");
        box.setMessage("Debe seleccionar un item");
        box.open();
      }
    }catch (Exception e) {e.printStackTrace();}
  }
  /**
   * Obtiene los documentos tramitados mediante el servicio.
   * @param fechaDesde (String) Fecha desde
   * @param fechaHasta (String) Fecha hasta
   * @param nroReferencia (String) N&deg; Referencia
   * @param tpEstado Tipo Estado
   * @return vector (Vector) Consulta obtenida
   */
  private Vector getTramitados(String fechaDesde,String fechaHasta,String nroReferencia,String tpEstado){
    Vector vector=new Vector();
    // The wait window is created before the try block so the catch can close it.
    Shell shell = new Shell(parent.getShell().getDisplay(),SWT.CLOSE | SWT.APPLICATION_MODAL);
    try{
      barraEstado(shell); shell.open();
     //Consulta serv.
      Start start=new Start();
      // The mode picks the service call. In mode 3, a state other than 'T' filters by that state
      // and 'T' lists every state in the range. Mode 8 lists the reference's history. Mode 6 first
      // asks whether the reference was processed.
      start.main(sms); 
      //Dependiendo del Id, se ejecuta el metodo del servicio correspondiente.
      if(id==3&&!tpEstado.equals("T")){vector = start.getDocsTramitadosPorEstado(fechaDesde,fechaHasta,TPDOC,VERSION_TPDOC,tpEstado);}
      else if(id==8){vector = start.getDocTramitadoHist(nroReferencia,TPDOC,VERSION_TPDOC);}
      else if(id==6){
        // An unprocessed reference yields a vector holding only 'doc_no_procesado', which listar
        // handles like an empty result.
        if(start.isDocProcesado(nroReferencia)){
          vector = start.getDocTramitado(nroReferencia,TPDOC,VERSION_TPDOC,idImagen,tpAccion);
        }
        else {vector.add("doc_no_procesado");}
      }
      else if(id==3&&tpEstado.equals("T")){
        vector = start.getDocsTramitados(fechaDesde,fechaHasta,TPDOC,VERSION_TPDOC);
      }      
      shell.close();
    }
    catch (Exception e) {e.printStackTrace(); shell.close(); vector.add(0, "error");}
    // If any service call throws, the wait window is closed and the "error" marker makes listar
    // show the server error.
    return vector;
  }
  /**
   * Convierte el estado seleccionado en la lista a su c&oacute;digo de consulta.
   * @param estado (String) Estado
   * @return estado (String)
   */
  private String getTpEstado(String estado){
    // Display names are matched without regard to case; any other text is returned unchanged and
    // reaches the service as the state code. Example: 'Rechazados' becomes 'REC'.
    if(estado.toUpperCase().equals("ACEPTADOS")){estado="ACP";}
    else if(estado.toUpperCase().equals("RECHAZADOS")){estado="REC";}
    else if(estado.toUpperCase().equals("CONFORMADOS")){estado="CMP";}
    else if(estado.toUpperCase().equals("ANULADOS")){estado="ANU";}
    else if(estado.toUpperCase().equals("TODOS")){estado="T";}
    return estado;
  }
}
