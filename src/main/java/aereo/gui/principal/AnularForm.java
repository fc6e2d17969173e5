/*
 * Builds a modal window to annul a document. It shows the reference and ids read-only, pre-fills
 * the issuer and issue date from the approved document fetched through Start, and lets the user
 * enter the reason. On Aceptar, setAnulacion validates the fields, builds a JAXB Documento, asks
 * for confirmation and writes the XML into the mensajes folder under Util.getPATH(). It then calls
 * envioAnulacion, which sends the document through Start, reports the result and closes the
 * window. setEmisor must run before setFechaEmision, because it sets the docW wrapper that
 * setFechaEmision reads.
 */
package aereo.gui.principal;

import ProcesadorDocumentos.XMLHelpers.ContainerItem;
import ProcesadorDocumentos.XMLHelpers.documentWrapper;

import aereo.anulacion.schema.Documento;
import aereo.anulacion.schema.DocumentoType;
import aereo.anulacion.schema.ObjectFactory;
import aereo.util.Area;
import aereo.util.Campo;
import aereo.util.Lista;
import aereo.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Properties;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import locacion.inicio.Pais;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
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

import sms.soap.Start;

public class AnularForm {
	
	private Composite parent;
	/**
	 * Shown read-only and written into the document; its file-name form also becomes part of the
	 * XML file name.
	 */
	private String nroRef = "";
	private String idServ = "";
	private Campo nroAcep;
	private Campo idDoc;	
	private Campo valorId;
	private Campo nacion;
	private Campo fcEmision;
	private Lista tpId;
	private Area motivo;
	private Shell shell;
	/**
	 * Arguments handed to Start.main before each call to the Start service.
	 */
	private String[] sms;
	private String tpDoc;
	private String versionTpDoc;
	/**
	 * Parsed approved document; it stays null until setEmisor receives a usable XML, and
	 * setFechaEmision relies on it.
	 */
	private documentWrapper docW;
	private String correlativo;
	private String peldatra;
	private Campo cmpPeldatra;
	/**
	 * Vertical offset in pixels added to every control below the first row; it is set once in the
	 * constructor.
	 */
	private int aumento;
	/**
	 * Shared by all buttons and disposed together with the window.
	 */
	private Font tpFuente;
	
	public AnularForm(Composite parent,String nroRef,String idServ,String[] sms, String tpDoc, String versionTpDoc,String correlativo,String peldatra){
		this.parent = parent;
		this.nroRef = nroRef;
		this.idServ = idServ;
		this.sms = sms;
		this.tpDoc = tpDoc;
		this.versionTpDoc = versionTpDoc;
		this.correlativo = correlativo;
		this.peldatra = peldatra;
		this.tpFuente = new Font(parent.getDisplay(), "Tahoma", 8, SWT.NULL);
		// "---" in both means there is no partial correlative and no PELDATRA. Any other value shifts
		// every control below the first row down 25 px. With aumento 0 the PELDATRA field shares y=55
		// with Id Documento. With 25 it moves to y=80, the first group grows to 110 and the window
		// to 510.
		if (this.correlativo.equals("---") && this.peldatra.equals("---")){			
			this.aumento = 0;
		}
		else{	
			this.aumento = 25;
		}
		this.initForm();
	}
	
	private void initForm(){
		final Display display = this.parent.getDisplay();
		shell = new Shell( display , SWT.APPLICATION_MODAL | SWT.CLOSE );
		// Example: with aumento 25 the window is 350 by 510 and the two buttons sit at y=445.
		shell.setSize(350,485+aumento);
		Util.centraVentana(shell);
		shell.setText("Anular");
		// The image path is relative, so it resolves against the working directory; the icon and
		// the shared font are released when the window is disposed.
		final Image icono = new Image(display, "src/img/logo_ventana_smdt_16px.gif");
		shell.setImage(icono);
		shell.addDisposeListener(e -> { icono.dispose(); tpFuente.dispose(); });
		
		Group group1 = new Group( shell, SWT.NULL);
		group1.setBounds(new Rectangle(20, 20, 300, 85+aumento));
		group1.setFont(new Font(this.parent.getDisplay(), "Tahoma", 7, SWT.BOLD));
		group1.setText("Datos Generales");		
		
		nroAcep = new Campo(group1);		
		nroAcep.setPropiedades(20, 30, 90, 150);	
		nroAcep.setEditable(false);
		nroAcep.setEtiqueta("Nro. Referencia");
		nroAcep.setText(this.nroRef);
		
		idDoc = new Campo(group1);
		idDoc.setPropiedades(20, 55, 90, 150);
		idDoc.setEditable(false);
		idDoc.setEtiqueta("Id Documento");
		idDoc.setText(this.idServ);
		
		this.cmpPeldatra = new Campo(group1);
		this.cmpPeldatra.setPropiedades(20, 55+this.aumento, 90, 150);
		this.cmpPeldatra.setEditable(false);
		this.cmpPeldatra.setEtiqueta("PELDATRA");
		this.cmpPeldatra.setText(this.peldatra);
		
		Group group2 = new Group( shell, SWT.NULL);
		group2.setBounds(new Rectangle(20, 115+aumento, 300, 85));
		group2.setFont(new Font(this.parent.getDisplay(), "Tahoma", 7, SWT.BOLD));
		group2.setText("Emisor");		
		
		valorId = new Campo(group2);
		valorId.setPropiedades(20, 30, 90, 100);			
		valorId.setEtiqueta("Identificación");		
		
		// Options come from tipo-id.properties; setEmisor may later preselect one and lock the
		// list.
		this.tpId = new Lista(group2, Util.getListado("tipo-id.properties"));
		this.tpId.setPropiedades(210, 30, 0, 50);		
		
		nacion = new Campo(group2);
		nacion.setPropiedades(20, 55, 90, 105);
		// The nation accepts at most two characters, whether typed or filled in by the Buscar
		// dialog.
		nacion.getCaja().setTextLimit(2);
		nacion.setEtiqueta("Nación");
		
		Button btBuscar = new Button(group2, SWT.NONE);			
		btBuscar.setSize(40, 20);
		btBuscar.setLocation(220, 52);
		btBuscar.setText("Buscar");
		btBuscar.setFont(this.tpFuente);
		// Opens a separate country dialog that writes the chosen code into nacion.
		btBuscar.addListener(SWT.Selection,new Listener() {
			public void handleEvent(Event e) {
				getPais(nacion);
			}
		});
		
		Group group3 = new Group( shell, SWT.NULL);
		group3.setBounds(new Rectangle(20, 210+aumento, 300, 60));
		group3.setFont(new Font(this.parent.getDisplay(), "Tahoma", 7, SWT.BOLD));
		group3.setText("Fecha");
		
		fcEmision = new Campo(group3);
		fcEmision.setPropiedades(20, 30, 90, 150);
		fcEmision.setEtiqueta("Emisión");
		
		motivo = new Area( shell );
		motivo.setSize(100,200,100);
		motivo.setUbicacion(20, 290+aumento);
		motivo.getArea();
		motivo.getEtiqueta().setFont(new Font(this.parent.getDisplay(), "Tahoma", 7, SWT.BOLD));
		motivo.setEtiqueta("Motivo Anulación");	
		
		Button btAceptar = new Button(shell, SWT.NONE);			
		btAceptar.setSize(80, 25);
		btAceptar.setLocation(92, 420+aumento);
		btAceptar.setText("Aceptar");
		btAceptar.setFont(this.tpFuente);
		btAceptar.addListener(SWT.Selection,new Listener() {
			public void handleEvent(Event e) {
				setAnulacion();
			}
		});
		
		Button btCancelar = new Button(shell, SWT.NONE);			
		btCancelar.setSize(80, 25);
		btCancelar.setLocation(178, 420+aumento);
		btCancelar.setText("Cancelar");
		btCancelar.setFont(this.tpFuente);
		btCancelar.addListener(SWT.Selection,new Listener() {
			public void handleEvent(Event e) {
				shell.close();
			}
		});
		// Pre-filling happens before shell.open, so locked fields already show their values; a
		// failed fetch leaves them editable.
		this.setEmisor();
		this.setFechaEmision();
		shell.open();
	}

	/**
	 * Opens a second modal window with a country picker; Aceptar writes the picked code into the
	 * given field and closes, while Cancelar only closes.
	 */
	private void getPais(final Campo campo) {
		Display display = this.parent.getDisplay();		
		final Shell shell = new Shell( display , SWT.APPLICATION_MODAL | SWT.CLOSE );
		shell.setSize(300,155);
		shell.setText("Búsqueda de Nación");
		Util.centraVentana(shell);
		final Image icono = new Image(display, "src/img/logo_ventana_smdt_16px.gif");
		shell.setImage(icono);
		shell.addDisposeListener(e -> icono.dispose());
		
		final Pais pais = new Pais(shell, "del Participante");
	
		Button btAceptar = new Button(shell, SWT.NONE);		
		btAceptar.setSize(80, 25);
		btAceptar.setLocation(65, 90);
		btAceptar.setText("Aceptar");		
		// These buttons react to mouse release rather than to a selection event, so only a mouse
		// click triggers them.
		btAceptar.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {								
			}
			public void mouseUp(MouseEvent e) {			
				campo.setText(pais.getCDPais());
				shell.close();
			}
		});
		
		Button btCancelar = new Button(shell, SWT.NONE);			
		btCancelar.setSize(80, 25);
		btCancelar.setLocation(150, 90);
		btCancelar.setText("Cancelar");
		btCancelar.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {}
			public void mouseUp(MouseEvent e) {				
				shell.close();
			}
		});
		shell.open();
	}
	
	/**
	 * Checks run in a fixed order, so only the first problem is reported: empty identification or
	 * type (2), invalid RUT (1), empty issue date (4), then empty reason (3). Header values are
	 * set before any check, but nothing is written or sent unless every check passes and the user
	 * confirms.
	 */
	private void setAnulacion(){
		boolean variable = true;		
		int error = 0;
		try{
			final ObjectFactory factory = new ObjectFactory();
			final Documento xml = factory.createDocumento();
			// single pass; each failed validation leaves with an error code
			do{
				xml.setIdDocumentoServidor(this.idServ);
				xml.setNumeroReferencia(this.nroRef);
				xml.setTipo(this.tpDoc);
				xml.setTipoAccion("N");
				xml.setVersion(this.versionTpDoc);
				// "---" means absent, so these optional elements are left out of the XML.
				if (!this.correlativo.equals("---")){
					xml.setCorrelativoParcial(this.correlativo);
				}
				if (!this.peldatra.equals("---")){
					xml.setPeldatraRef(this.peldatra);
				}
				// The comparison uses untrimmed text, so a value made only of spaces passes here
				// and may be trimmed to empty later.
				if (this.valorId.getText().equals("") || this.tpId.getText().equals("")){
					error = 2;
					break;					
				}				
				if (this.tpId.getText().equals("RUT")){				
					// The field is reformatted in place before validation, so the user sees the
					// formatted RUT even when it is then rejected.
					valorId.setText(Util.formateaRut(this.valorId.getText()));
					if (!Util.isRutValido(this.valorId.getText().trim())){
						error = 1;
						break;
					}
				}
											
				// Only one participation is sent, the issuer named "EMI"; the nation is included
				// only when one was entered.
				final DocumentoType.ParticipacionesType.ParticipacionType partType = factory.createDocumentoTypeParticipacionesTypeParticipacionType();				
				partType.setNombre("EMI");
				if(!this.nacion.getText().equals("")){					
					partType.setNacionId(this.nacion.getText());
				}								
				partType.setTipoId(this.tpId.getText().trim());
				partType.setValorId(this.valorId.getText().trim());		
				
				final DocumentoType.ParticipacionesType partsType = factory.createDocumentoTypeParticipacionesType(); 
				partsType.setParticipacion(partType);
				xml.setParticipaciones(partsType);
				
				// Example: with a date but no reason, error becomes 3 after participations and
				// dates are already attached to xml; that local object is simply dropped on
				// return.
				if(this.fcEmision.getText().equals("")){
					error = 4;
					break;
				}
				DocumentoType.FechasType.FechaType feType = factory.createDocumentoTypeFechasTypeFechaType();
				feType.setNombre("FEM");
				feType.setValor(this.fcEmision.getText().trim());								
				
				DocumentoType.FechasType fechas = factory.createDocumentoTypeFechasType(); 
				fechas.getFecha().add(feType);
				xml.setFechas(fechas);
								
				if (this.motivo.getText().equals("")){
					error = 3;
					break;
				}						
				DocumentoType.ObservacionesType.ObservacionType observación = factory.createDocumentoTypeObservacionesTypeObservacionType();
				observación.setContenido(this.motivo.getText().trim());
				observación.setNombre("MOT");				
				DocumentoType.ObservacionesType observaciones = factory.createDocumentoTypeObservacionesType();
				observaciones.getObservacion().add(observación);					
				xml.setObservaciones(observaciones);
				variable = true;															
			}
			while(!variable);						
			if (error != 0){
				final MessageBox msgBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.YES);
				msgBox.setText("Participantes");
				// Each code maps to one message, and the window stays open so the user can correct
				// the fields and press Aceptar again.
				switch (error) {
			        case 1:
			        	msgBox.setMessage("El RUT del Emisor es inválido");			            
			            break;
			        case 2:
			        	msgBox.setMessage("Debe ingresar datos del Emisor");
			            break;
			        case 3:
			        	msgBox.setMessage("Debe ingresar el(los) Motivo(s) de la Anulación");
			            break;
			        case 4:
			        	msgBox.setMessage("Debe ingresar Fecha de Emisión");
			            break;	           
			    }
				msgBox.open();
				return;
			}
			
			final MessageBox msgBox2 = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.YES | SWT.NO);
			msgBox2.setText("SDA");
			msgBox2.setMessage("¿Está seguro de enviar la Anulación del Documento al Servicio Nacional de Aduanas?");
			int retVal = msgBox2.open();			
									
			// Answering No returns without writing or sending anything and leaves the form open.
			if (retVal == SWT.YES){
												
				final JAXBContext jaxbContext = JAXBContext.newInstance("aereo.anulacion.schema");
				// The document is checked against the schema before marshalling; a rejected
				// document shows the same message as any exception below.
				if(jaxbContext.createValidator().validateRoot(xml)){
					final Marshaller marshaller = jaxbContext.createMarshaller();							
           		 	marshaller.setProperty(Marshaller.JAXB_ENCODING, "ISO-8859-1");
					marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);	
					
					// mkdirs creates the whole path when the folder is missing.
					if (!new File(Util.getPATH()+"/mensajes").exists()){					
						new File(Util.getPATH()+"/mensajes").mkdirs();					
					}					
					// The file name uses the file-name form of nroRef; nroRef itself stays as given.
					final String nomRef = Util.transformaNumeroRefANombreArchivo(this.nroRef);									
					
					// Example: tpDoc "A", versionTpDoc "2" and a file-name form "R1" give
					// mensajes/SNA-A-2-R1.xml under Util.getPATH(); an existing file with that
					// name is overwritten.
					final String nomArchivo = Util.getPATH() + "/mensajes/SNA-" + this.tpDoc+"-"+this.versionTpDoc+"-"+nomRef + ".xml";						
					// The stream is closed before sending, so the file is complete when
					// envioAnulacion runs.
					try (FileOutputStream out = new FileOutputStream(nomArchivo)) { marshaller.marshal(xml, out); }
					this.envioAnulacion();					
				} 					 
				else{
					final MessageBox msgBox3 = new MessageBox(shell, SWT.ICON_ERROR | SWT.YES);
					msgBox3.setText("SDA");
					msgBox3.setMessage("Documento Inválido. Revise su estructura");
					msgBox3.open();
				}	
			}
		}				
		catch(Exception e){			
			final MessageBox msgBox1 = new MessageBox(shell, SWT.ICON_ERROR | SWT.YES);
			msgBox1.setText("SDA");
			msgBox1.setMessage("Documento Inválido. Revise su estructura");
			msgBox1.open();
			e.printStackTrace();
		}
	}	
	
	/**
	 * Fetches the approved document for idServ through Start; a null, "error" or blank reply
	 * leaves docW null and the issuer fields editable.
	 */
	private void setEmisor(){		
		try{			
			Start obj = new Start();
			obj.main(this.sms);										
			String xmlAprobado = obj.getXMLDocAprobado(this.idServ);		
						
			if ((xmlAprobado != null) && !xmlAprobado.equals("error") && !(xmlAprobado.trim().equals(""))) {	
				docW = new documentWrapper(xmlAprobado);		
						
				if(docW.existContainer("Participaciones")){
					Enumeration itParts = docW.getContainer("Participaciones").getItems();			
					while (itParts.hasMoreElements()){
						ContainerItem item = (ContainerItem) itParts.nextElement();
						Properties prop = item.getAttributes();
						// For each participation named EMI, every non-empty attribute among
						// tipo-id, nacion-id and valor-id is copied in and its field locked. An
						// item without nombre throws, which stops the scan but keeps the fields
						// already filled.
						if (prop.get("nombre").equals("EMI")){																			
							if(prop.containsKey("tipo-id") && !prop.get("tipo-id").equals("")){																		
								// The list is selected by the index that Util.getSelected returns
								// for this value in tipo-id.properties.
								tpId.setSeleccion(Util.getSelected((String)prop.get("tipo-id"),"tipo-id.properties"));
								tpId.setEditable(false);
							}
							if(prop.containsKey("nacion-id") && !prop.get("nacion-id").equals("")){
								this.nacion.setText((String)prop.get("nacion-id"));
								this.nacion.setEditable(false);
							}		
							if(prop.containsKey("valor-id") && !prop.get("valor-id").equals("")){
								this.valorId.setText((String)prop.get("valor-id"));
								this.valorId.setEditable(false);
							}														
						}							
					}
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}		
	}
	
	
	/**
	 * Reads the docW set by setEmisor; when it is null the call throws, the trace is printed and
	 * the date stays editable.
	 */
	private void setFechaEmision(){
		try{		
			if (docW.existContainer("Fechas")){
				Enumeration itDates = docW.getContainer("Fechas").getItems();			
				while (itDates.hasMoreElements()){
					ContainerItem item = (ContainerItem) itDates.nextElement();
					Properties prop = item.getAttributes();
					if ( prop.get("nombre").equals("FEM") ){										
						// Only the first 10 characters are kept, so a 19-character value is cut to
						// 10; a value shorter than 10 throws and leaves the field editable.
						this.fcEmision.setText((prop.get("valor").toString()).substring(0,10));
						this.fcEmision.setEditable(false);
					}
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Result 1 means sent, 2 means a network failure, and anything else means a credentials or
	 * configuration problem. In all three cases the mensajes directory is cleaned and the form
	 * closes. An exception skips both and is reported as an unexpected error.
	 */
	private void envioAnulacion(){
		int mensaje = 0;
		try{		
			// A new Start is created and initialized with sms again, and procesaEntrada receives
			// this window.
			Start obj = new Start();
			obj.main(this.sms);
					
			mensaje = obj.procesaEntrada(this.shell);
			
			if (mensaje == 1){				
				final MessageBox msgBox2 = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.YES);
				msgBox2.setText("SDA");
				msgBox2.setMessage("La Anulación del Documento ha sido enviada al Servicio Nacional de Aduanas");
				msgBox2.open();							                
			}								                   
			else if (mensaje == 2){
				final MessageBox msgBox3 = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.YES);
				msgBox3.setText("SDA");
				msgBox3.setMessage("Error en el envío de la Anulación. Posiblemente usted no tiene servicio de red en este momento. Inténtelo más tarde");
				msgBox3.open();
			}
			else{				
				final MessageBox msgBox4 = new MessageBox(shell, SWT.ICON_ERROR | SWT.YES);
				msgBox4.setText("SDA");
				msgBox4.setMessage("Error en el envío de la Anulación. Usuario o Clave inválida. Archivo de configuración corrupto. Cierre la aplicación y vuelva a ingresar");
				msgBox4.open();						
			}					                    		                
			Util.cleanDir("mensajes");
			this.shell.close();			
		}
		catch(Exception e){		
			e.printStackTrace();
			final MessageBox msgBox5 = new MessageBox(shell, SWT.ICON_ERROR | SWT.YES);
			msgBox5.setText("SDA");
			msgBox5.setMessage("Error inesperado en el envío de la Anulación. Inténtelo nuevamente");
			msgBox5.open();
		}
	}
}
