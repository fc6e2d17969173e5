/*
 * Builds an SWT form for editing a PELDATRA manifest held in one shared Documento and for saving
 * or sending it as XML. The constructor builds a scrolled composite that holds a logo strip, five
 * section components that all receive the same Documento, id and docW, and a button bar whose
 * layout depends on id and estadoDoc. Saving and sending both go through crearDocumento. It calls
 * each section's set method, validates the Documento with JAXB and writes a backup file, plus a
 * file in mensajes when sending. Sending then hands sms to Start and reports its result code. Ver
 * Estado restarts Principal with a status request for the sent reference.
 */
package aereo.gui.principal;

import ProcesadorDocumentos.XMLHelpers.documentWrapper;

import aereo.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Validator;

import peldatra.gui.componentes.Fechas;
import peldatra.gui.componentes.Itinerarios;
import peldatra.gui.componentes.Locaciones;
import peldatra.gui.componentes.Observaciones;
import peldatra.gui.componentes.OpTransporte;
import peldatra.schema.Documento;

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

import sms.soap.Start;

/**
 * One instance builds and drives the whole form inside the given parent, and all of its state
 * lives in the fields below.
 */
public class MFForm {

	private Composite parent, composite;
	private ScrolledComposite sComposite;
	private Observaciones obs;
	private Itinerarios iti;
	private Fechas fec;
	private Locaciones loc;
	private OpTransporte opt;
	private Button enviar,grabar, estado;
	private Documento documento;
	/**
	 * Form mode. Ids 4 and 5 add the Tipo and Nro. Referencia group, and id 7 shows only Guardar
	 * Copia unless estadoDoc starts with REC. The value is also passed to every section component.
	 */
	private int id; 
	/**
	 * Passed unchanged to Start.main when sending; getEstado builds its own array instead.
	 */
	private String[] sms;
	/**
	 * Set to true only by crearDocumento after the backup file is written. enviarAction clears it
	 * first and sends only when it is true afterwards.
	 */
	private boolean isDocumento = false;
	private documentWrapper docW;
	/**
	 * nroRefOrig is shown in the id 4/5 group and passed to OpTransporte. estadoDoc goes to
	 * Fechas, and for id 7 its first three characters pick the button layout.
	 */
	private String nroRefOrig, estadoDoc;
	/**
	 * Status label in the button group, filled with the reference and the raw action code after a
	 * send returns 1.
	 */
	private Label msg;
	/**
	 * Normal font shared with the section components and disposed together with parent.
	 */
	private Font tpFuente;
	
	public MFForm(Composite parent, Documento documento, int id, String[] sms, documentWrapper docW, String nroRefOrig, String estadoDoc) 
	{  
		this.parent = parent;
		this.documento = documento;
		this.id = id;
		this.sms = sms;
		this.docW = docW;
		this.nroRefOrig = nroRefOrig;
		this.estadoDoc = estadoDoc;
		tpFuente = new Font(parent.getDisplay(),"Tahoma",8, SWT.NORMAL);  
		// A Font holds a native resource, so it is released when parent is disposed instead of
		// being left to garbage collection.
		parent.addDisposeListener(e -> tpFuente.dispose());
        // Runs last, after every field it reads has been assigned.
        this.initForm();	
	}
	
	/**
	 * Label text for the Tipo field. It is only called for ids 4 and 5, so the empty default never
	 * reaches the screen.
	 */
	private String getTpAccion()
	{
		switch (id)
		{
			case 4 : return "Modificaci\u00f3n"; 
			case 5 : return "Aclaraci\u00f3n";
			default : return "";
		}
	}
	
	private void initForm()
	{
		try
		{
            // ------ Scrolled Composite (Padre) ------ \\
			sComposite = new ScrolledComposite(parent,SWT.H_SCROLL | SWT.V_SCROLL);     
	        // ------ Composite Hijo ------ \\
		    composite = new Composite(sComposite,SWT.NULL);
	        // 830 high covers the sections, which end at 755, plus the button group at 765 with
	        // height 65. getControles raises it to 835 for ids 4 and 5.
	        composite.setSize(823,830);
	        
	        Composite composite2 = new Composite (composite, SWT.NULL);
	        composite2.setSize(900,51);
	        // An x of -19 with a width of 900 lets the logo strip run past both edges of the
	        // 823-wide content.
	        composite2.setLocation(-19,0);
	        Image logo = new Image(composite.getDisplay(),"src/img/logo_form_sda.jpg");
	        composite2.setBackgroundImage(logo);
	        // The Image holds a native handle, so it is disposed together with the strip that
	        // shows it.
	        composite2.addDisposeListener(e -> logo.dispose());
	     
	        loc = new Locaciones (composite,documento,id,docW,tpFuente);
	        fec = new Fechas (composite,documento,id,docW,estadoDoc);
	        // Locaciones and Fechas are created first because OpTransporte takes both of them as
	        // arguments.
	        opt = new OpTransporte(composite,documento,id,docW,nroRefOrig,loc,fec,tpFuente);
	        opt.setPropiedades(60,55, 710, 160);
	        loc.setPropiedades(60,225,710,80);
	        iti = new Itinerarios(composite,documento,id,docW,tpFuente);
	        iti.setPropiedades(60, 315, 710, 170);
	        fec.setPropiedades(60, 495, 710, 80);
	        obs = new Observaciones(composite,documento,id,docW,tpFuente);
	        obs.setPropiedades(60, 585, 710, 170);
	    
	        // The button group starts just below the Observaciones section, which ends at 585 +
	        // 170 = 755.
	        getControles (10,765);

	        // Content is set only after all children and the final size exist, so the scrolled
	        // area matches the finished composite.
	        sComposite.setContent(composite);	        
		}
		catch(Exception e)
		{
			// On any exception the form is left partly built and the user sees no message.
			e.printStackTrace();
		}	
	}
	
	/**
	 * Builds the bottom button group at (x, y) and assigns the msg, grabar, enviar and estado
	 * fields. The button actions depend on these fields, so this must run before any button can be
	 * pressed.
	 */
	public void getControles(int x, int y)
	{
        Group g1 = new Group (composite,SWT.CENTER);
	    g1.setBounds(new Rectangle(x,y,805,65));
	    	    
        msg = new Label (g1,SWT.CENTER);
        msg.setBounds(230,12,350,15);
        msg.setFont(new Font(parent.getDisplay(),"Tahoma",7,SWT.BOLD));
        msg.setForeground(new Color (parent.getDisplay(),0,150,0));
              
	     // ------ Botón Grabar --------//
        grabar = new Button (g1,SWT.NONE);
        grabar.setSize(100,20);
        grabar.setText("Guardar Copia");
        grabar.setFont(new Font(parent.getDisplay(),"Tahoma",8,SWT.BOLD));
        grabar.addListener(SWT.Selection,new Listener()
		{								
			public void handleEvent(Event event) 
			{	
				grabarAction();
			}
		});
	           
		// ------ Botón Enviar --------//
        enviar = new Button (g1,SWT.NONE);
        enviar.setSize(100,20);
        enviar.setText("Enviar");
        enviar.setFont(new Font(parent.getDisplay(),"Tahoma",8,SWT.BOLD));
        enviar.addListener(SWT.Selection,new Listener(){	
					
			public void handleEvent(Event event) 
			{	
				enviarAction();
			}});
           
     // ------ Botón Ver Estado --------//
        estado = new Button (g1,SWT.NONE);
        estado.setSize(100,20);
        estado.setText("Ver Estado");
        // Ver Estado starts disabled; enviarAction enables it only after a send returns 1.
        estado.setEnabled(false);
        estado.setFont(new Font(parent.getDisplay(),"Tahoma",8,SWT.BOLD));
        estado.addListener(SWT.Selection,new Listener(){										
			public void handleEvent(Event event){						
				getEstado();
			}});
        
        // For ids 4 and 5 the button group shrinks to 400 wide, and a second group at x+410 shows
        // the action type and the original reference number. Both are 70 high, so the content
        // grows to 835 to hold them.
        if (id==4 || id==5)
        {
        	g1.setBounds(new Rectangle(x,y,400,70));
        	composite.setSize(823,835);
     
    	    Group g2 = new Group (composite,SWT.NONE);
    	    g2.setBounds(new Rectangle(x+410,y,400,70));
    	    
    	    Label tipo = new Label (g2,SWT.NULL);
    	    tipo.setSize(80,20);
    	    tipo.setLocation(20,20);
    	    tipo.setFont(new Font(parent.getDisplay(),"Tahoma",8,SWT.NORMAL));
    	    tipo.setText("Tipo: ");
    	    
    	    Label tipoVal = new Label (g2,SWT.NULL);
    	    tipoVal.setSize(100,20);
    	    tipoVal.setLocation(110,20);
    	    tipoVal.setFont(new Font(parent.getDisplay(),"Tahoma",8,SWT.BOLD));
    	    tipoVal.setText(this.getTpAccion());
    	    
    	    Label nroRef = new Label (g2,SWT.NULL);
    	    nroRef.setSize(80,20);
    	    nroRef.setLocation(20,40);
    	    nroRef.setFont(new Font(parent.getDisplay(),"Tahoma",8,SWT.NORMAL));
    	    nroRef.setText("Nro. Referencia: ");
    	    
    	    Label nroRefVal = new Label (g2,SWT.NULL);
    	    nroRefVal.setSize(150,20);
    	    nroRefVal.setLocation(110,40);
    	    nroRefVal.setFont(new Font(parent.getDisplay(),"Tahoma",8,SWT.BOLD));
    	    nroRefVal.setText(nroRefOrig);
        }
        
        // Three placements follow. Any id other than 7 shows all three buttons, packed left for
        // ids 4 and 5 and spread across the 805 width otherwise. Id 7 with estadoDoc starting REC
        // keeps the spread layout and renames Enviar to Reenviar. Any other id 7 shows only
        // Guardar Copia at the right. The first else binds to the inner if, the second to if
        // (id!=7).
        if (id!=7)
        if (id==4 || id==5)
        {
        	enviar.setLocation(25,28);
        	grabar.setLocation(150,28);
        	estado.setLocation(275,28);
        }
        else
        {
	        grabar.setLocation(128,28);
	        enviar.setLocation(355,28);
	        estado.setLocation(582,28);
        }
        else if (id==7 && this.estadoDoc.substring(0,3).equals("REC"))
        {
	        grabar.setLocation(128,28);
	        enviar.setLocation(355,28);
	        enviar.setText("Reenviar");
	        estado.setLocation(582,28);
        }
        else
        {
        	grabar.setLocation(690,28);
	        
	        enviar.setVisible(false);
	        estado.setVisible(false);
        } 
	
	}
	
	/**
	 * Asks whether to view the status of the document's reference number. On Yes it restarts
	 * Principal with the request {"6", reference, action}. A null or empty reference only shows a
	 * warning.
	 */
	private void getEstado()
	{
	 if (documento.getNumeroReferencia()!=null && !documento.getNumeroReferencia().equals(""))
     {	
		 MessageBox msg = new MessageBox (parent.getShell(),SWT.YES | SWT.NO | SWT.ICON_INFORMATION);
		    msg.setText("SDA");
		    msg.setMessage("¿Desea ver el estado del Manifiesto "+documento.getNumeroReferencia()+"?");
		    int r= msg.open();	
	        if (r==SWT.YES)
	        { 
	           // The button is disabled first, so the same request cannot be started twice from
	           // this form.
	           estado.setEnabled(false);
	           String[] sms2 = {"6",documento.getNumeroReferencia(),documento.getTipoAccion()};                           
	           Principal.setTramitados(true);
	           Principal.setModo("peldatra");
	           // This shell is closed only when Principal reports more than one window, and then
	           // Principal.main receives the status request.
	           if (Principal.getVentanas()>1)
        	   parent.getShell().close();
	           
	           Principal.main(sms2);
	        } 
     }
     else
     {
    	MessageBox msg = new MessageBox (parent.getShell(),SWT.YES | SWT.ICON_WARNING);
	    msg.setText("SDA");
	    msg.setMessage("El Documento primero debe ser enviado");
	    msg.open();
	    
	    estado.setEnabled(false);    
     }
	}
	
	/**
	 * Confirms, builds the document in send mode and, if a document was written, runs Start with
	 * sms. The code from procesaEntrada picks the message: 1 means success, 2 gives the network
	 * message, and any other value gives the user, password or configuration message.
	 */
	private void enviarAction()
	{
		MessageBox msg;
		if (this.id!=7)
		{
		   msg = new MessageBox (parent.getShell(),SWT.YES | SWT.NO | SWT.ICON_QUESTION);
		   msg.setText("SDA");
		   msg.setMessage("¿Está seguro de Enviar el Manifiesto al Servicio Nacional de Aduanas?");
		}
		else
		{
		   // Id 7 asks with a warning icon because it resends an INGRESO manifest.
		   msg = new MessageBox (parent.getShell(),SWT.YES | SWT.NO | SWT.ICON_WARNING);
		   msg.setText("SDA");
		   msg.setMessage("El Manifiesto que se dispone a Reenviar es de tipo INGRESO. ¿Desea continuar?");
		}
		
		int r= msg.open();
		if (r==SWT.YES)
		{   
			int intentos = 0;
			isDocumento = false;
			// Util.cleanDir runs on mensajes before crearDocumento writes the send file there, and
			// again once the send has finished.
			Util.cleanDir("mensajes");
	        this.crearDocumento(1);
	        
	        // isDocumento is reset above and set to true only after this crearDocumento has written
	        // a document.
	        if (this.isDocumento)
	        {  	   
	    	   try
	    	   {
	    	     Start m = new Start();
	    	     // Start receives the same sms array the form was built with.
	    	     m.main (sms);                
	                      	        
	    	     int er = m.procesaEntrada(parent.getShell());
			     if (er==1)
			     {
			        String nroRef = this.documento.getNumeroReferencia();
			        String tipoAcc = this.documento.getTipoAccion();
			        
			        // Maps the one-letter action code to a label for the dialog, so M becomes
			        // Modificación; any other code is shown as it is. The status label further
			        // down still shows the raw code.
			        if (tipoAcc.equals("I"))
			      	   tipoAcc = "Ingreso (nuevo Documento)";
			         else if (tipoAcc.equals("M"))
			           tipoAcc = "Modificación";
			         else if (tipoAcc.equals("A"))
			           tipoAcc = "Aclaración";
			        
			     	MessageBox msg2 = new MessageBox(parent.getShell(),SWT.YES | SWT.ICON_INFORMATION);
			     	msg2.setText("SDA");
					msg2.setMessage("El Manifiesto "+nroRef+" de tipo "+tipoAcc+" fue enviado al Servicio Nacional de Aduanas");
					msg2.open();
					this.msg.setText("Documento Enviado:  "+this.documento.getNumeroReferencia()+" ("+this.documento.getTipoAccion()+")");
					// Ver Estado is enabled only on this path.
					estado.setEnabled(true);
			 
			     }
		         else if (er==2)
		         {
		         	msg = new MessageBox(parent.getShell(),SWT.YES | SWT.ICON_INFORMATION);
				    msg.setText("SDA");
		            msg.setMessage("Error en el envío del Encabezado de Manifiesto. Posiblemente usted no tiene servicio de red en este momento. Inténtelo más tarde");
		            msg.open();
		         }
		         else
		         {	    
				    msg = new MessageBox(parent.getShell(),SWT.YES | SWT.ICON_ERROR);
	            	msg.setText ("SDA");
				    msg.setMessage("Error en el envío del Encabezado de Manifiesto. Usuario ó Clave inválida. Archivo de configuración corrupto. Cierre la aplicación y vuelva a ingresar");
				    msg.open();    
				    				    
		         }
	           
	    	     // Runs after every result code but is skipped when an exception is thrown.
	    	     Util.cleanDir("mensajes");
	    	   }
	    	   catch(Exception e)
	    	   { 
	    		 // Any exception from Start or the dialogs ends here, and Ver Estado keeps its
	    		 // current state.
	    		 e.printStackTrace();
	    		 msg = new MessageBox(parent.getShell(),SWT.YES | SWT.ICON_ERROR);
		    	 msg.setText("SDA");
	    	     msg.setMessage ("Error inesperado en el envío del documento. Inténtelo nuevamente");
	    	     msg.open();
	    	   }
	        }   
		}			
	}
	
	/**
	 * Save mode writes only the backup copy and shows its own success message.
	 */
	private void grabarAction()
	{
	  this. crearDocumento(2);
	}
	
	/**
	 * Shared by send (modo 1) and save (modo 2). It creates the mensajes and contenedor/backup
	 * folders under Util.getPATH when they are absent, marks the document as PELDATRA 2.0,
	 * collects the sections, then validates and marshals.
	 */
	private void crearDocumento (int modo) //modo = 1 (enviar), modo = 2 (grabar)
	{
		int r2;
		
		int reintentos = 0;
		MessageBox msg2; 
		String ruta, texto="";
		
		try 
        {
			ruta = Util.getPATH()+"/mensajes";
			File mensajes = new File(ruta);
	        if (!mensajes.exists())
	         mensajes.mkdirs();
	     
	        ruta = Util.getPATH()+"/contenedor/backup";
			File backup = new File(ruta);
	        if (!backup.exists())
	         backup.mkdirs();
	        
	        this.documento.setTipo("PELDATRA");
	    	this.documento.setVersion("2.0");
	    	
		  // r2 is 1 whenever the loop condition is reached, so the body runs at most once. Each
		  // break leaves without writing a file.
		  do
	      {
		     // Sections are collected in this order, and each must return 1 for the next one to
		     // run. Any other value stops here with no message from this method.
		     if (opt.setOpTransporte()!=1)
		    	 break;
		     if (loc.setLocaciones()!=1)
		    	 break;
		     if (iti.setItinerarios()!=1)
		    	 break;
		     if (fec.setFechas()!=1)
		    	 break;
		     if (obs.setObservaciones()!=1)
		    	 break;
		      
	         r2=1;
	        	 	           
	         // The context is built from the peldatra.schema package. When validateRoot returns
	         // false, no file is written and no message is shown here.
	         JAXBContext jc = JAXBContext.newInstance ("peldatra.schema");
	         Validator v = jc.createValidator();
	         boolean b = v.validateRoot(this.documento);
	        		 	          
	         if (b && r2==1)
	         {
	        	Marshaller m = jc.createMarshaller();
	        	// ISO-8859-1 encoding and formatted output apply to both files written below.
	        	m.setProperty("jaxb.encoding","ISO-8859-1");
	            m.setProperty("jaxb.formatted.output", Boolean.TRUE);	      
	            	            
	            String rutaEnvio = null;
	            OutputStream out = null;
	                
	            // A null file name skips both writes and shows the message about '<' and '>' in
	            // the reference number.
	            String nroArchivo = Util.transformaNumeroRefANombreArchivo(this.documento.getNumeroReferencia());
	            if (nroArchivo!=null)
	            {	            		
	               if (modo==1) //Envío
	               {
	            	   // The file name follows SNA-PELDATRA-2.0-<nroArchivo>.xml, in line with the
	            	   // type and version set above.
	            	   rutaEnvio = Util.getPATH()+"/mensajes/SNA-PELDATRA-2.0-"+nroArchivo+".xml";
	                   // The send copy is written only in mode 1 and before the backup, so
	                   // rutaEnvio stays null in mode 2.
	                   out = new FileOutputStream(rutaEnvio);
	                   m.marshal(this.documento,out);
	                   out.close();
	               }
	                              
    	            String rutaBackup = Util.getPATH()+"/contenedor/backup/SNA-PELDATRA-2.0-"+nroArchivo+".xml";
                    out = new FileOutputStream(rutaBackup);
                    m.marshal(this.documento, out);
                    out.close();
                    
                    // Without braces, only the first setNuevoTag call depends on rutaEnvio; the
                    // call on the backup file always runs.
                    if (rutaEnvio!=null)
                    Util.setNuevoTag("itinerary","itinerario",rutaEnvio);
                  	Util.setNuevoTag("itinerary","itinerario",rutaBackup);
                  	
                    if (modo!=1) //grabar sin enviar
                    {
                	   msg2 =  new MessageBox (parent.getShell(),SWT.YES | SWT.ICON_INFORMATION);
                       msg2.setText("SDA");
                       msg2.setMessage("El Manifiesto ha sido creado exitosamente en \\contenedor\\backup");
                       msg2.open();
                    }
                    
                    // Set only after every write and tag call has finished, so enviarAction sends
                    // only when the whole sequence completed.
                    isDocumento = true;	 
	            }
	            else
	            {
	              msg2 = new MessageBox (parent.getShell(),SWT.YES | SWT.ICON_ERROR);
		          msg2.setText ("SDA");
		          msg2.setMessage("El Nro. de Referencia no debe contener los caracteres '<' o '>'");
		          msg2.open();
		          break;
	            }
	         }
	       }while (r2<1);
        
          
        }
    	catch (Exception e)
        {
	      // Any exception from a section, JAXB or the file writes ends with this message and
	      // leaves isDocumento unchanged.
	      e.printStackTrace();
	      MessageBox msg = new MessageBox(parent.getShell(),SWT.YES | SWT.ICON_ERROR);	
    	  msg.setText ("SDA");  
    	  msg.setMessage ("Documento Inválido. Posiblemente, en algún campo ha ingresado caracteres inválidos (#$%&<>\',.@*)");
    	  msg.open();
	    } 
	}
}
