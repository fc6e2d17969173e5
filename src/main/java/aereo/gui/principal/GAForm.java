/*
 * Builds a scrollable SWT form, lays out one panel per section of a Documento at fixed
 * coordinates, and adds buttons that act on the document. The panels share the same Documento and
 * documentWrapper. Before saving, sending or making a PDF, each panel's set method copies its
 * inputs into the Documento, and JAXB then validates the tree. A valid tree is written as XML into
 * the mensajes and contenedor/backup folders, or passed to DocumentoGA to render a PDF. Sending
 * runs the Start service and reports its return code, and the id and estadoDoc values decide which
 * buttons are shown.
 */
package aereo.gui.principal;

import ProcesadorDocumentos.XMLHelpers.documentWrapper;

import aereo.util.BarraEstado;
import aereo.util.Util;
import aereo.util.docs.DocumentoGA;

import ga.gui.action.referencias.Init;
import ga.gui.componentes.Cargos;
import ga.gui.componentes.Fechas;
import ga.gui.componentes.Items;
import ga.gui.componentes.Locaciones;
import ga.gui.componentes.Observaciones;
import ga.gui.componentes.OpTransporte;
import ga.gui.componentes.Participantes;
import ga.gui.componentes.Referencias;
import ga.gui.componentes.Transbordos;
import ga.schema.Documento;
import ga.schema.DocumentoType.ReferenciasType.ReferenciaType;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Validator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

import sms.soap.Start;

/**
 * One instance owns one form. The panels hold live references to the shared documento, so every
 * save, send or PDF run reads whatever the user has typed at that moment.
 */
public class GAForm {
    private Composite parent;
    private Composite composite;
    private ScrolledComposite sComposite;
    private Referencias ref;
    private Observaciones obs;
    private Items its;
    private Transbordos tra;
    private Cargos car;
    private Fechas fec;
    private Locaciones loc;
    private Participantes par;
    private OpTransporte opt;
    private Button enviar;
    private Button grabar;
    private Button estado;
    private Button verPDF;
    private Button busqRef;
    private Documento documento;
    private int id;
    private String[] sms;
    /**
     * Set to true only after an XML file or PDF has been produced; enviarAction clears it first
     * and checks it before calling the Start service.
     */
    private boolean isDocumento = false;
    private documentWrapper docW;
    private static String idImagen;
    private String estadoDoc;
    /**
     * Static, so it holds the last PDF path chosen by any form; it is written just before
     * DocumentoGA renders to it.
     */
    private static String nombArchivoPDF = "";
    private Label msg;
    private Font tpFuente;




    /**
     * Builds the whole UI inside the constructor, so parent must be a live Composite and every
     * argument must be ready at this point; estadoDoc must not be null when id is 7.
     */
    public GAForm(Composite parent, Documento documento, int id, String[] sms, documentWrapper docW, String idImagen, String estadoDoc) {
        this.parent = parent;
        this.documento = documento;
        this.id = id;
        this.sms = sms;
        this.docW = docW;
        this.estadoDoc = estadoDoc;
        // This one font is shared by the components that take tpFuente, and goes with the parent.
        this.tpFuente = new Font(parent.getDisplay(), "Tahoma", 8, SWT.NORMAL);
        // The listener ties the font's native resource to the parent's lifetime, so panels can use
        // it for as long as they are shown.
        parent.addDisposeListener(e -> tpFuente.dispose());
        // idImagen is static, so every new GAForm replaces the value seen by all instances.
        this.idImagen = idImagen;
        // Runs last so that tpFuente, sms and docW are already set when the panels are built.
        initForm();
    }

    private void initForm() {
        try {
            // The ScrolledComposite gets its content only after every child exists, because the
            // content must be complete before it is handed over.
            this.sComposite = new ScrolledComposite(this.parent,SWT.H_SCROLL | SWT.V_SCROLL);
            this.composite = new Composite(sComposite, SWT.NONE);
            // Fixed size: the group of buttons placed at y 740 is 95 high, so it ends exactly at
            // 835. Scrollbars appear whenever the parent is smaller than 823 by 835.
            this.composite.setSize(823, 835);
            /*HEADER
             */
            Composite header = new Composite(this.composite, SWT.NONE);
            header.setSize(900, 51);
            // The header is 900 wide and starts at x -19, so it runs past both sides of the
            // 823-wide content and the child is clipped there.
            header.setLocation(-19, 0);
            // The image path is relative to the process's working directory, so the program has to
            // be started from the folder that contains src/img.
            Image logo = new Image(this.composite.getDisplay(), "src/img/logo_form_sda.jpg");
            header.setBackgroundImage(logo);
            header.addDisposeListener(e -> logo.dispose());
            /*
             Componente de Operacion y Transporte
             */
            this.opt = new OpTransporte(this.composite, documento, id, docW);
            this.opt.setUbicacion(10, 55);
            this.opt.getOpTransporte();
            /*
             Componente de Participantes
             */
            par = new Participantes(this.composite, documento, id, docW, opt, tpFuente);
            par.setUbicacion(10, 100);
            par.getParticipantes();
            /*
             Componente de Fechas
             */
            fec = new Fechas(this.composite, documento, id, docW, estadoDoc);
            fec.setUbicacion(10, 305);
            fec.getFechas();
            /*
             Componente de Locaciones
             */
            loc = new Locaciones(this.composite, documento, id, docW, tpFuente);
            loc.setUbicacion(343, 305);
            loc.getLocaciones();
            /*
             Componente de Cargos
             */
            car = new Cargos(this.composite, documento, id, docW);
            car.setUbicacion(550, 305);
            car.getCargos();
            /*
             Componente de Items
             */
            its = new Items(this.composite, documento, id, docW, tpFuente);
            its.setUbicacion(10, 385);
            its.getItems();
            /*
             Componente de Transbordos
             */
            tra = new Transbordos(this.composite, documento, id, docW, tpFuente);
            tra.setUbicacion(10, 590);
            tra.getTransbordos();
            /*
             Componente de Referencias
             */
            ref = new Referencias(this.composite, documento, id, docW, sms);
            ref.setUbicacion(420, 610);
            ref.getReferencias();
            /*
             Componente de Observaciones
             */
            obs = new Observaciones(this.composite, documento, id, docW, tpFuente);
            obs.setUbicacion(420, 690);
            obs.getObservaciones();
            /*
             Componente de botones
             */
            getControles(10, 740);
            this.sComposite.setContent(this.composite);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * x and y only position the group of buttons. Buscar Referencia is always placed at 555,590,
     * next to the Transbordos panel.
     */
    public void getControles(int x, int y) {
        this.busqRef= new Button(this.composite, SWT.NONE);
        this.busqRef.setSize(130, 20);
        this.busqRef.setLocation(555,590);
        this.busqRef.setFont(new Font(this.parent.getDisplay(), "Tahoma", 7, SWT.BOLD));
        this.busqRef.setText("Buscar Referencia");
        this.busqRef.addListener(SWT.Selection,new Listener()
       {

            @Override
            public void handleEvent(Event event)
            {
                // The five panels are handed to Init through static setters before Init.main runs,
                // so they are in place when main starts.
                Init.setOpt(opt);
                Init.setPar(par);
                Init.setFec(fec);
                Init.setLoc(loc);
                Init.setRef(ref);
                Init.main(sms);
               
            }
           
       });
        Group group = new Group(this.composite, SWT.NONE);
        group.setBounds(new Rectangle(x, y, 400, 95));
        //grupo contenedor de los botones de: guardar, enviar y estado
        this.msg = new Label(group, SWT.CENTER);
        this.msg.setBounds(25, 20, 350, 15);
        this.msg.setFont(new Font(this.parent.getDisplay(), "Tahoma", 7, SWT.BOLD));
        this.msg.setForeground(new Color(parent.getDisplay(),0,150,0));
        this.grabar = new Button(group, SWT.NONE);
        this.grabar.setSize(100, 20);
        this.grabar.setText("Guardar Copia");
        this.grabar.setFont(new Font(this.parent.getDisplay(), "Tahoma", 8, SWT.BOLD));
        this.grabar.addListener(SWT.Selection, new Listener() {

            @Override
            public void handleEvent(Event event) {
                grabarAction();
            }
        });
        this.enviar = new Button(group, SWT.NONE);
        this.enviar.setSize(100, 20);

        this.enviar.setText("Enviar");
        this.enviar.setFont(new Font(this.parent.getDisplay(), "Tahoma", 8, SWT.BOLD));
        this.enviar.addListener(SWT.Selection, new Listener() {

            @Override
            public void handleEvent(Event event) {
                enviarAction();
            }
        });
        this.estado = new Button(group, SWT.NONE);
        this.estado.setSize(100, 20);

        this.estado.setText("Ver Estado");
        // Starts disabled and is enabled only after a send returns 1.
        this.estado.setEnabled(false);
        this.estado.setFont(new Font(this.parent.getDisplay(), "Tahoma", 8, SWT.BOLD));
        this.estado.addListener(SWT.Selection, new Listener() {

            @Override
            public void handleEvent(Event event) {
                getEstado();
            }
        });
        // Short-circuit order matters. estadoDoc is read only when id is 7, and substring(0, 3)
        // runs only after the trimmed text is known to have at least three characters. For
        // example, "  ACEPTADA " trims to "ACEPTADA", gives "ACE" and shows the button.
        if (id == 7 && !"".equals(estadoDoc.trim()) && estadoDoc.trim().length() >= 3 && ("ACE".equals(estadoDoc.trim().substring(0, 3)) || "CON".equals(estadoDoc.trim().substring(0, 3)))) {
            this.verPDF = new Button(group, SWT.NONE);
            this.verPDF.setSize(100, 20);

            this.verPDF.setText("Ver PDF");
            this.verPDF.setFont(new Font(this.parent.getDisplay(), "Tahoma", 8, SWT.BOLD));
            this.verPDF.addListener(SWT.Selection, new Listener() {

                @Override
                public void handleEvent(Event event) {
                    // Buscar Referencia is disabled as soon as a PDF is requested, and nothing in
                    // this class enables it again.
                    busqRef.setEnabled(false);
                    String nombre = generaDocumentoPDF();
                    // An empty name means generaDocumentoPDF has already shown its error box, so
                    // no viewer window is opened.
                    if (nombre.equals("")) return;
                    Shell shell = new Shell(parent.getDisplay(), SWT.APPLICATION_MODAL | SWT.MIN | SWT.CLOSE | SWT.RESIZE);
                    Monitor prim = shell.getDisplay().getPrimaryMonitor();
                    // The window is 851 wide and as tall as the primary monitor's client area. It
                    // is centered horizontally: on a 1920-wide monitor at x 0, (1920 - 851) / 2 =
                    // 534, and it is pinned to the top at y 0.
                    shell.setSize(851, prim.getClientArea().height);
                    Rectangle bounds = prim.getBounds();
                    Rectangle rect = shell.getBounds();
                    int x = bounds.x + (bounds.width - rect.width) / 2;
                    shell.setLocation(x, 0);
                    shell.setText("Ver PDF: " + Util.getPATH() + "/contenedor/pdf/GA_" + nombre + ".pdf");
                    Image icono = new Image(parent.getDisplay(), "src/img/logo_ventana_smdt_16px.gif");
                    shell.setImage(icono);
                    shell.addDisposeListener(e -> icono.dispose());
                    shell.setLayout(new FillLayout());
                    Browser browser = null;
                    try {
                        // Browser throws SWTError when no native browser can be created. The user
                        // is warned and the shell still opens, empty.
                        browser = new Browser(shell, SWT.NONE);
                    } catch (SWTError e) {
                        MessageBox messageBox = new MessageBox(shell.getShell(),SWT.ICON_WARNING | SWT.YES);
                        messageBox.setText("Navegador de Documentos");
                        messageBox.setMessage("No se ha podido inicializar el Navegador.");
                        messageBox.open();
                    }
                    if (browser != null) {
                        browser.setUrl(Util.getPATH() + "/contenedor/pdf/GA_" + nombre + ".pdf");
                    }


                    shell.open();


                }
            });
        }
        // Each button is 100 wide. With three buttons the left edges are 25, 150 and 275, leaving
        // 25 pixels at both ends of the 400-wide group.
        if (id != 7) {
            this.grabar.setLocation(25, 38);
            this.enviar.setLocation(150, 38);
            this.estado.setLocation(275, 38);
        } else {
            // verPDF solo existe para documentos aceptados o confirmados
            if (this.verPDF != null) {
                // With only two buttons visible, 88 + 100 = 188, a 24-pixel gap to 212, and 212 +
                // 100 = 312, so each side has an 88-pixel margin.
                this.grabar.setLocation(88, 38);
                this.enviar.setVisible(false);
                this.estado.setVisible(false);
                this.verPDF.setLocation(212, 38);
            } else {
                this.grabar.setLocation(25, 38);
                this.enviar.setLocation(150, 38);
                this.estado.setLocation(275, 38);
                // For id 7 the send button becomes Reenviar, and enviarAction then asks a
                // different confirmation question.
                this.enviar.setText("Reenviar");
            }
        }
    }

    /**
     * Works only once the document has a reference number. On Yes it switches Principal to
     * processed mode "ga" and starts Principal.main with the code "6", the reference number, the
     * action type and the shared idImagen.
     */
    private void getEstado() {
        if (this.documento.getNumeroReferencia() != null && !this.documento.getNumeroReferencia().equals("")) {
            MessageBox msgb = new MessageBox(this.parent.getShell(), SWT.ICON_INFORMATION | SWT.YES | SWT.NO);
            msgb.setText("SDA");
            msgb.setMessage("¿Desea ver el estado de la Guía " + this.documento.getNumeroReferencia() + "?");

            int buttonID = msgb.open();
            switch (buttonID) {
                case SWT.YES: {
                    // Disabled before Principal.main starts; only a later successful send enables
                    // it again.
                    this.estado.setEnabled(false);
                    String[] args = {"6", this.documento.getNumeroReferencia(), this.documento.getTipoAccion(), this.idImagen};
                    Principal.setTramitados(true);
                    Principal.setModo("ga");
                    // The current window is closed only when Principal counts more than one
                    // window, so the last window is kept open.
                    if (Principal.getVentanas() > 1) {
                        this.parent.getShell().close();
                    }
                    Principal.main(args);

                }
            }
        } else {

            MessageBox msgb = new MessageBox(this.parent.getShell(), SWT.ICON_WARNING | SWT.YES);
            msgb.setText("SDA");
            msgb.setMessage("El Documento primero debe ser enviado");
            msgb.open();
            // Pressing the button before a send also disables it, so it cannot be pressed again
            // until a send succeeds.
            this.estado.setEnabled(false);
        }
    }

    private void enviarAction() {
        // Cleared so that a save or PDF from earlier cannot let this send go ahead when
        // crearDocumento fails.
        isDocumento = false;
        MessageBox msgb = null;
        if (id != 7) {
            msgb = new MessageBox(this.parent.getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
            msgb.setText("SDA");
            msgb.setMessage("¿Está seguro de Enviar la Guía al Servicio Nacional de Aduanas?");
        } else {
            // Takes the second-to-last character of the untrimmed estadoDoc, so estadoDoc needs at
            // least two characters. For example, "ACEPTADA-M1" gives substring(9, 10) = "M".
            // Letters other than I, M, A and N are shown as they are.
            String tipo_guia = estadoDoc.substring(estadoDoc.length() - 2, estadoDoc.length() - 1);
            if(tipo_guia.equals("I"))
                tipo_guia = "INGRESO (nueva GA)";
            else if(tipo_guia.equals("M"))
                tipo_guia = "MODIFICACION";
            else if(tipo_guia.equals("A"))
                tipo_guia = "ACLARACION";
            else if(tipo_guia.equals("N"))
                tipo_guia = "ANULACION";
            msgb = new MessageBox(this.parent.getShell(), SWT.ICON_WARNING | SWT.YES | SWT.NO);
            msgb.setText("SDA");
            msgb.setMessage("La Guía que se dispone a Reenviar es de tipo " + tipo_guia + ". ¿Desea continuar?");
        }

        // Only a Yes answer sends. No, or closing the box, does nothing.
        int buttonID = msgb.open();
        // Only Yes sends; any other answer, including closing the box, does nothing.
        switch (buttonID) {
            case SWT.YES: {
                int indice = 0;
                try {
                    // The mensajes folder is emptied before the new XML is written. It is emptied
                    // again after the result has been reported, but only when a document was
                    // built.
                    Util.cleanDir("mensajes");
                    // Mode 1 writes the XML to both mensajes and backup without the save
                    // confirmation box, and sets isDocumento on success.
                    crearDocumento(1);
                    if (this.isDocumento) {
                        Start service = new sms.soap.Start();

                        // main receives the stored sms arguments before procesaEntrada runs. A
                        // return of 1 means success, 2 is reported as a network problem, and any
                        // other value as bad credentials or a corrupt configuration.
                        service.main(this.sms);

                        int ret = service.procesaEntrada(this.parent.getShell());
                        if (ret == 1) {
                            String numRef = this.documento.getNumeroReferencia();
                            String tipoAccion = this.documento.getTipoAccion();
                            System.out.println("Sentido Operacion.... "+this.documento.getOpTransporte().getOptransporte().getSentidoOperacion());
                            // Only I, M and A are turned into words here; any other code appears
                            // as it is in the message.
                            if (tipoAccion.equals("I")) {
                                tipoAccion = "Ingreso (nueva GA)";
                            } else if (tipoAccion.equals("M")) {
                                tipoAccion = "Modificación";
                            } else if (tipoAccion.equals("A")) {
                                tipoAccion = "Aclaración";
                            }


                            MessageBox msgb1 = new MessageBox(this.parent.getShell(), SWT.ICON_INFORMATION | SWT.YES);
                            msgb1.setText("SDA");
                            msgb1.setMessage("La Guía " + numRef + " de tipo " + tipoAccion + " fue enviada al Servicio Nacional de Aduanas");
                            msgb1.open();
                            this.msg.setText("Documento Enviado:  " + this.documento.getNumeroReferencia() + " (" + this.documento.getTipoAccion() + ")");
                            this.estado.setEnabled(true);
                        } else if (ret == 2) {//Problema de conexion
                            MessageBox msgb1 = new MessageBox(this.parent.getShell(), SWT.ICON_ERROR | SWT.YES);
                            msgb1.setText("SDA");
                            msgb1.setMessage("Error en el envío de la Guía Aérea. Posiblemente usted no tiene servicio de red en este momento. Inténtelo más tarde");
                            msgb1.open();
                        } else { //Otro error 
                            MessageBox msgb1 = new MessageBox(this.parent.getShell(), SWT.ICON_ERROR | SWT.YES);
                            msgb1.setText("SDA");
                            msgb1.setMessage("Error en el envío de la Guía Aérea. Usuario ó Clave inválida. Archivo de configuración corrupto. Cierre la aplicación y vuelva a ingresar");
                            msgb1.open();
                        }
                        Util.cleanDir("mensajes");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MessageBox msgb11 = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.YES);
                    msgb11.setText("SDA");
                    msgb11.setMessage("Error inesperado en el envío del documento. Inténtelo nuevamente");
                    msgb11.open();
                }
            }
        }
    }

    private void grabarAction() {
        crearDocumento(2);
    }

    /**
     * modo 1 is used for sending and also writes to mensajes. Any other value, as used by Guardar
     * Copia, writes only the backup and confirms with a message box.
     */
    private void crearDocumento(int modo) {
        int indice = 0;
        int valido = 0;
        String nombArchivo;
        try {

            File root = new File(Util.getPATH() + "/mensajes");
            if (!root.exists()) {
                root.mkdirs();
            }
            root = new File(Util.getPATH() + "/contenedor/backup");
            if (!root.exists()) {
                root.mkdirs();
            }
            this.documento.setTipo("GA");
            this.documento.setVersion("2.0");

            // The do-while runs at most once as a real loop. A break leaves it on the first panel
            // whose set method does not return 1, and valido is set to 1 before validation, so the
            // condition ends it after one pass either way.
            do {
                // The || chain short-circuits, so panels after the first failing one are not
                // copied into documento. Each panel is responsible for telling the user what
                // failed.
                if (this.opt.setOpTransporte() != 1 || this.par.setParticipantes() != 1 || this.fec.setFechas() != 1
                        || this.loc.setLocaciones() != 1 || this.car.setCargos() != 1 || this.its.setItems() != 1) {
                    break;
                }
                // Its result is ignored, so transfers never stop the save.
                this.tra.setTransbordos();
                if (this.ref.setReferencias() != 1 || this.obs.setObservaciones() != 1) {
                    break;
                }
                valido = 1;
                JAXBContext jc = JAXBContext.newInstance("ga.schema");

                Validator validator = jc.createValidator();
                // When validation returns false nothing is written, isDocumento stays false and no
                // message is shown.
                if (validator.validateRoot(this.documento) && valido == 1) {
                    Marshaller m = jc.createMarshaller();
                    m.setProperty(Marshaller.JAXB_ENCODING, "ISO-8859-1");
                    m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
                    FileOutputStream out = null;
                    // Both file names come from the document's reference number, so saving the
                    // same reference again overwrites the earlier files.
                    String nomRef = Util.transformaNumeroRefANombreArchivo(this.documento.getNumeroReferencia());
                    if (modo == 1) {
                        nombArchivo = Util.getPATH() + "/mensajes/SNA-GA-2.0-" + nomRef + ".xml";
                        out = new FileOutputStream(nombArchivo);
                        m.marshal(this.documento, out);
                        out.close();
                    }
                    // The backup copy is written in both modes, after the mensajes copy when
                    // sending.
                    nombArchivo = Util.getPATH() + "/contenedor/backup/SNA-GA-2.0-" + nomRef + ".xml";
                    out = new FileOutputStream(nombArchivo);
                    m.marshal(this.documento, out);
                    out.close();
                    if (modo != 1) {
                        MessageBox msgb1 = new MessageBox(parent.getShell(), SWT.ICON_INFORMATION | SWT.YES);
                        msgb1.setText("SDA");
                        msgb1.setMessage("La Guía ha sido creada exitosamente en \\contenedor\\backup");
                        msgb1.open();
                    }
                    this.isDocumento = true;
                }
            } while (valido < 1);
        } catch (Exception e) {
            e.printStackTrace();
            MessageBox msgb11 = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.YES);
            msgb11.setText("SDA");
            msgb11.setMessage("Documento Inválido. Posiblemente, en algún campo ha ingresado caracteres inválidos (#$%&<>',.@*)");
            msgb11.open();
        }
    }

    /**
     * Builds the document tree the same way as crearDocumento, then renders a PDF instead of
     * writing XML. It returns the base file name used in the viewer title.
     */
    private String generaDocumentoPDF() {//El documento.pdf se graba en contenedor/pdf
        int indice = 0;
        int valido = 0;        
        String nomRef = "";
        try {
            File root = new File(Util.getPATH() + "/contenedor/pdf");
            if (!root.exists()) {
                root.mkdirs();
            }
            this.documento.setTipo("GA");
            this.documento.setVersion("2.0");
            do {
               /*
                * Llamar a los siguientes metodos para poblar el arbol con los
                * valores ingresados por el usuario
                */
                if (this.opt.setOpTransporte() != 1 || this.par.setParticipantes() != 1 || this.fec.setFechas() != 1
                        || this.loc.setLocaciones() != 1 || this.car.setCargos() != 1 || this.its.setItems() != 1) {
                    break;
                }
                this.tra.setTransbordos();
                if (this.ref.setReferencias() != 1 || this.obs.setObservaciones() != 1) {
                    break;
                }
                valido = 1;
                JAXBContext jc = JAXBContext.newInstance("ga.schema");

                Validator validator = jc.createValidator();
                if (validator.validateRoot(this.documento) && valido == 1) {
                    Marshaller m = jc.createMarshaller();
                    m.setProperty(Marshaller.JAXB_ENCODING, "ISO-8859-1");
                    m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);

                    /* A partir de la referencia que se encuentra al inicio del documento
                     * construir el nombre para el archivo pdf
                     */
                    nomRef = Util.transformaNumeroRefANombreArchivo(this.documento.getNumeroReferencia());
                    Iterator its = this.documento.getReferencias().getReferencia().iterator();
                    while (its.hasNext()) {
                        ReferenciaType ref = (ReferenciaType) its.next();
                        if (ref.getTipoReferencia().equals("REF")) {
                            nomRef += "[" + ref.getNumero() + "]";
                            break;
                        }
                    }
                    
                    // The name is passed through Util.getUnlockFilename before DocumentoGA writes
                    // to it.
                    GAForm.nombArchivoPDF = Util.getUnlockFilename(Util.getPATH()+"/contenedor/pdf/GA_"+nomRef+".pdf");
  
                    // Each attribute taken from docW falls back to a default when it is missing or
                    // empty: "0" for the reference number, document id and version, and "1" for
                    // the partial sequence number.
                    String numRef = "0";
                    if(this.docW.existAttribute("numero-referencia")&&!this.docW.getAttribute("numero-referencia").equals(""))
                        numRef = this.docW.getAttribute("numero-referencia");
                        
                    String idDoc = "0";
                    if(this.docW.existAttribute("id-documento")&&!this.docW.getAttribute("id-documento").equals(""))
                        idDoc = this.docW.getAttribute("id-documento");
                    
                    String corPar = "1";
                    if(this.docW.existAttribute("correlativo-parcial")&&!this.docW.getAttribute("correlativo-parcial").equals(""))
                        corPar = this.docW.getAttribute("correlativo-parcial");
                    
                    String verDoc = "0";
                    if(this.docW.existAttribute("version-documento")&&!this.docW.getAttribute("version-documento").equals(""))
                        verDoc = this.docW.getAttribute("version-documento");
                    // This modal window is shown while generation runs on the UI thread. The
                    // finally block closes it even when generation throws.
                    Shell sConfig = new Shell(this.parent.getDisplay(), SWT.APPLICATION_MODAL | SWT.CLOSE);
                    sConfig.setSize(340, 70);
                    
                    barraEstado(sConfig);
                    sConfig.open();

                    try {
                        new DocumentoGA().generaDocumentoPDF(this.documento, this.sms, GAForm.nombArchivoPDF,numRef,idDoc,corPar,verDoc);
                        // Set only when DocumentoGA returns without throwing.
                        this.isDocumento = true;
                    } finally {
                        sConfig.close();
                    }
                }
            } while (valido < 1);
        } catch (Exception e) {
            // Cleared so the caller sees a failure, even when the base name had already been built
            // before the exception.
            nomRef = "";
            e.printStackTrace();
            MessageBox msgb11 = new MessageBox(this.parent.getShell(), SWT.ICON_ERROR | SWT.YES);
            msgb11.setText("SDA");
            msgb11.setMessage("Documento Inválido. Posiblemente, en algún campo ha ingresado caracteres inválidos (#$%&<>',.@*)");
            msgb11.open();
        }
        // The return value is "" when any setter or the validation fails or anything throws,
        // the PDF generation included; Ver PDF then opens no viewer.
        return nomRef;
    }
    /**
     * Sizes and centers the progress window on the primary monitor. On a 1920 by 1080 monitor at
     * the origin, x = (1920 - 340) / 2 = 790 and y = (1080 - 70) / 2 = 505.
     */
    private void barraEstado(Composite shell){
        shell.setSize(340, 70);
        Rectangle prim = shell.getDisplay().getPrimaryMonitor().getBounds();
        Rectangle rect = shell.getBounds();
        int x = prim.x + (prim.width - rect.width) / 2;
        int y = prim.y + (prim.height - rect.height) / 2;
        shell.setLocation(x, y);
        shell.getShell().setText("Cargando PDF...");
        Image icono = new Image(this.parent.getShell().getDisplay(), "src/img/logo_ventana_smdt_16px.gif");
        shell.getShell().setImage(icono);
        // The icon is freed when the progress window is disposed, which follows the close in
        // generaDocumentoPDF.
        shell.addDisposeListener(e -> icono.dispose());

        //Barra de estado de procesamiento
        BarraEstado barraEst = new BarraEstado(shell,100);
        barraEst.getPb().setSelection(1400);
    }
}
