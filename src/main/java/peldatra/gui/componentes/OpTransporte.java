/*
 * Builds an SWT group of input widgets for a document's transport data (reference number, manifest
 * type, load condition, airline, issuer, warehouse, aircraft registration and flight) and copies
 * the checked values into a Documento. The constructor calls init, which creates every widget and
 * then prefills them either from the documentWrapper or from conf/emisor.xml, depending on id.
 * Each of the two link labels opens a modal search dialog through getOperadores, which writes the
 * chosen operator id back into its field. After editing, the caller invokes setOpTransporte, which
 * checks required fields and RUTs, fills the Documento and returns 1 only when the participations
 * were stored.
 */
package peldatra.gui.componentes;

import ProcesadorDocumentos.XMLHelpers.ContainerItem;
import ProcesadorDocumentos.XMLHelpers.documentWrapper;

import aereo.util.Campo;
import aereo.util.Lista;
import aereo.util.Operador;
import aereo.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

import peldatra.schema.Documento;
import peldatra.schema.DocumentoType;
import peldatra.schema.ObjectFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class OpTransporte{
	
	/**
	 * Hosts the group and supplies the display and shell for fonts, dialogs and message boxes.
	 */
	private Composite parent;
	private int x,y;
	private Campo nroRef;
	private Lista tpMFTO;
	private Campo ciaAerea;
	private Lista tpIdCAER;
	private Lista tpIdALM;
	private Campo regNave;
	private Campo emisor;
	private Lista tpIdEMI;
	private Lista condCarga;
	private Campo almacenista;
	private Campo nroVuelo;
	/**
	 * Target object written by setOpTransporte; fields are set on it step by step, so an early
	 * stop leaves it partly filled.
	 */
	private Documento documento;
	/**
	 * Chooses the reference label and whether it is editable, where values are prefilled from, and
	 * the action type written by setOpTransporte.
	 */
	private int id;
	private documentWrapper docW;
	/**
	 * Shown in the group title when id is not 7 and the value is non-empty; stored as the original
	 * reference for ids 4 and 5.
	 */
	private String nroRefOrig;
	private Group grupo;
	private Locaciones loc;
	/**
	 * Its view is switched whenever the manifest type selection changes.
	 */
	private Fechas fec;
	/**
	 * Shared font for the links and buttons; it is never disposed here, unlike the fonts this
	 * class creates itself.
	 */
	private Font tpFuente;
	 
	/**
	 * Widgets exist once the constructor returns, but the group has no size until setPropiedades
	 * is called.
	 */
	public OpTransporte(Composite parent,Documento documento,int id,
			documentWrapper docW,String nroRefOrig,Locaciones loc,Fechas fec,
			Font tpFuente){
		this.parent=parent;
		this.documento=documento;
		this.id=id;
		this.docW=docW;
		this.nroRefOrig=nroRefOrig;
		this.loc=loc;
		this.fec=fec;
		this.tpFuente=tpFuente;
		init();
	}
	
	/**
	 * Required after construction because init never gives the group bounds; coordinates are
	 * relative to parent.
	 */
	public void setPropiedades(int izquierda,int arriba,int ancho,int alto) {
		grupo.setBounds(new Rectangle(izquierda,arriba,ancho,alto));
	}
	
	private void init(){
		grupo=new Group(parent,SWT.NONE);
		
		// When id is not 7, nroRefOrig must be non-null, or equals throws before any widget is
		// built.
		if(id!=7){
			if(!nroRefOrig.equals("")){
				// The font is created here, so the dispose listener frees it together with the
				// group.
				grupo.setFont(new Font(parent.getDisplay(),"Tahoma",8,SWT.BOLD));
				grupo.addDisposeListener(e -> grupo.getFont().dispose());
				grupo.setText("Nº Referencia:  "+ nroRefOrig +" ");
			}
		}
	
		nroRef=new Campo(grupo);
		nroRef.setPropiedades(10,30,140,170);
		// Same ownership as the group font: the label's font is released when the label is
		// disposed.
		nroRef.getEtiqueta().setFont(new Font(parent.getDisplay(),"Tahoma",7,SWT.BOLD));
		nroRef.getEtiqueta().addDisposeListener(e -> nroRef.getEtiqueta().getFont().dispose());
		
		// Ids 4 and 5 label the field as an acceptance number and lock it, so its value can only
		// come from docW.
		if(id!=4 && id!=5)
			nroRef.setEtiqueta("Nº Referencia");
		else
			nroRef.setEtiqueta("Nº Aceptación");
					
		nroRef.getCaja().setTextLimit(15);
		
		if(id==4 || id==5)
			nroRef.setEditable(false);
			
		tpMFTO=new Lista(grupo,Util.getListado("tipo-mfto.properties"));
		tpMFTO.setPropiedades(10,60,140,170);
		tpMFTO.getLista();
		tpMFTO.setEtiqueta("Tipo Manifiesto");
		// Selecting "I" calls fec.vistaFA and "S" calls fec.vistaFZ; any other value leaves the
		// date view unchanged.
		tpMFTO.getLista().addListener(SWT.Selection,new Listener(){
			public void handleEvent(Event event){
				if(tpMFTO.getText().equals("I"))
					fec.vistaFA();
				else if(tpMFTO.getText().equals("S"))
					fec.vistaFZ();
			}
		});
		
		// Clicking opens the operator search with type "caer"; the result lands in ciaAerea and
		// tpIdCAER.
		Link link=new Link(grupo,SWT.NONE);
		link.setSize(140,20);
		link.setLocation(10,90);
		link.setText("<a>Compañía Aérea (Id):</a>");
		link.setFont(tpFuente);
		link.addListener (SWT.Selection,new Listener(){
			public void handleEvent(Event event){
				getOperadores(ciaAerea,tpIdCAER,"Compañía Aérea","caer");
			}
		});  
		
		ciaAerea=new Campo(grupo);
		ciaAerea.setPropiedades(150,90,0,100);
		
		tpIdCAER=new Lista(grupo,Util.getListado("tipo-id.properties"));
		tpIdCAER.setPropiedades(250,90,0,70);
								
		regNave=new Campo(grupo);
		regNave.setPropiedades(10,120,140,170);
		regNave.setEtiqueta("Registro Nave (Matrícula)");

		emisor=new Campo(grupo);
		emisor.setPropiedades(420,30,90,100);
		emisor.setEtiqueta("Emisor (Id)");
		
		tpIdEMI=new Lista(grupo,Util.getListado("tipo-id.properties"));
		tpIdEMI.setPropiedades(610,30,0,70);
		
		condCarga=new Lista(grupo,Util.getListado("cond-carga.properties"));
		condCarga.setPropiedades(420,60,90,170);
		condCarga.setEtiqueta("Condición Carga");
		
		Link link_1=new Link(grupo,SWT.NONE);
		link_1.setSize(90,20);
		link_1.setLocation(420,90);
		link_1.setText("<a>Almacenista (Id):</a>");
		link_1.setFont(tpFuente);
		// Same search as the airline link, with type "alm", writing into almacenista and tpIdALM.
		link_1.addListener (SWT.Selection,new Listener(){
			public void handleEvent(Event event){
				getOperadores(almacenista,tpIdALM,"Almacenista","alm");
			}
		});
		
		almacenista=new Campo(grupo);
		almacenista.setPropiedades(510,90,0,100);
		
		tpIdALM=new Lista(grupo,Util.getListado("tipo-id.properties"));
		tpIdALM.setPropiedades(610,90,0,70);
		
		nroVuelo=new Campo(grupo);
		nroVuelo.setPropiedades(420,120,90,170);
		nroVuelo.setEtiqueta("Viaje (Nº Vuelo)");
		
		// Ids 2, 4, 5 and 7 load existing document values; every other id only prefills the issuer
		// from the configuration file.
		if(id==2 || id==4 || id==5 || id==7)
			cargaDocumentWrapper();
		else
			setEmisorData();
	}
	
	
	/**
	 * Any exception is printed and stops the load, leaving the remaining fields at their defaults.
	 */
	private void cargaDocumentWrapper(){
		try{
			if(docW.existAttribute("numero-referencia"))
				nroRef.setText(docW.getAttribute("numero-referencia"));
			
			if(docW.existAttribute("tipo-manifiesto"))
				tpMFTO.setSeleccion(Util.getSelected(docW.getAttribute("tipo-manifiesto"),"tipo-mfto.properties"));
				
			if(docW.existAttribute("cond-carga"))
				condCarga.setSeleccion(Util.getSelected(docW.getAttribute("cond-carga"),"cond-carga.properties"));
						
			// Each participation is matched by its "nombre" attribute: CAER, EMI and ALM fill
			// their id field and type list, other names are ignored, and a repeated name
			// overwrites the earlier one.
			if(docW.existContainer("Participaciones")){
				Enumeration participaciones=docW.getContainer("Participaciones").getItems();
				while(participaciones.hasMoreElements()){	
					Properties c=((ContainerItem)participaciones.nextElement()).getAttributes();
					
					if(c.get("nombre").equals("CAER")){
						ciaAerea.setText((String)c.get("valor-id"));
						tpIdCAER.setSeleccion(Util.getSelected((String)c.get("tipo-id"),
								"tipo-id.properties"));
					}
									
					if(c.get("nombre").equals("EMI")){
						emisor.setText((String)c.get("valor-id"));
						tpIdEMI.setSeleccion(Util.getSelected((String)c.get("tipo-id"),
								"tipo-id.properties"));
					}
									
					if(c.get("nombre").equals("ALM")){
						almacenista.setText((String)c.get("valor-id"));
						tpIdALM.setSeleccion(Util.getSelected((String)c.get("tipo-id"),
								"tipo-id.properties"));
					}
				}
			}
																						
			// Only the first item of the OpTransporte container is read.
			if(docW.existContainer("OpTransporte")){
				Enumeration c=docW.getContainer("OpTransporte").getItems();
				Properties p=((ContainerItem)c.nextElement()).getAttributes();
				regNave.setText((String)p.get("registro-nave"));
				nroVuelo.setText((String)p.get("viaje"));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	
	/**
	 * Unmarshals conf/emisor.xml under Util.getPATH with the aereo.emisor.schema JAXB context; if
	 * the file is missing, opening it throws, the error is printed and the issuer stays empty.
	 */
	private void setEmisorData(){
		try{
			JAXBContext jaxbContext1 = JAXBContext.newInstance("aereo.emisor.schema");
			Unmarshaller unmarshaller1 = jaxbContext1.createUnmarshaller();
			File f1=null;
			
			if(!new File(Util.getPATH()+"/conf/emisor.xml").exists())
				f1=new File(Util.getPATH()+"/conf/emisor.xml");
			
			FileInputStream in=new FileInputStream(Util.getPATH()+"/conf/emisor.xml");
			aereo.emisor.schema.Documento d=
				(aereo.emisor.schema.Documento)unmarshaller1.unmarshal(in);
			in.close();
			
			// The issuer is prefilled only when the file has no observacion.
			if(d.getObservacion()==null){
				emisor.setText(d.getValorId());
				tpIdEMI.setSeleccion(Util.getSelected(d.getTipoId(),"tipo-id.properties"));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Returns right after opening the modal shell; the field is written later, from the Aceptar
	 * listener.
	 */
	private void getOperadores(final Campo campo,final Lista tpId,String titulo,
			final String tipo){
		final Shell shell =new Shell(parent.getDisplay(),SWT.APPLICATION_MODAL|SWT.CLOSE);
		shell.setSize(400,155);
		Util.centraVentana(shell);
		shell.setText("Búsqueda de "+ titulo);
		// The icon is loaded from a relative path and freed by the dispose listener when the shell
		// closes.
		shell.setImage(new Image(parent.getDisplay(),"src/img/logo_ventana_smdt_16px.gif"));
		shell.addDisposeListener(e -> shell.getImage().dispose());
		
		final Operador op=new Operador(shell,tipo);
	    
		final Button b=new Button(shell,SWT.NONE);
		b.setSize(80,25);
		b.setLocation(117,90);
		b.setText("Aceptar");
		b.setFont(tpFuente);
		b.addListener(SWT.Selection,new Listener(){
			public void handleEvent(Event event){
				campo.setText(op.getIDOp());
				// The id type is set to RUT whatever it was before, since the search returns an
				// operator id.
				tpId.setSeleccion(Util.getSelected("RUT", "tipo-id.properties"));
				shell.close();
			}
			});
		
		final Button b_1=new Button(shell,SWT.NONE);
		b_1.setSize(80,25);
		b_1.setLocation(203,90);
		b_1.setText("Cancelar");
		b_1.setFont(tpFuente);
		b_1.addListener(SWT.Selection,new Listener(){
			public void handleEvent(Event event){
				shell.close();
			}
			});
				
		shell.open();
	}


	/**
	 * Returns 0 on any missing field, invalid RUT or exception; only when all checks pass are the
	 * participations stored and 1 returned.
	 */
	public int setOpTransporte(){
		ObjectFactory factory=new ObjectFactory();
		int flag=0;
		int flag1=0;
		int i=0;
		Vector vector=new Vector();
		
		try{

			// Runs once: every path ends in break, which jumps to the error report below with
			// flag1 holding the failed check (1 to 5).
			for(;;){	
				if(nroRef.getText().equals("") || tpMFTO.getText().equals("") || 
						condCarga.getText().equals("") ){
					flag1=1;
					break;
				}
				
				documento.setCondCarga(condCarga.getText().trim());
				documento.setNumeroReferencia(nroRef.getText().trim());
				
				// Ids 4 and 5 also carry the original reference, and setTipoAccion later gives
				// them "M" and "A".
				if(id==4 || id==5){
					documento.setNumeroReferenciaOriginal(nroRefOrig.trim());
				}
				
				documento.setTipoManifiesto(tpMFTO.getText().trim());

				if(regNave.getText().equals("") || nroVuelo.getText().equals("")){
					flag1=2;
					break;
				}
				
				DocumentoType.OpTransporteType opt=factory.createDocumentoTypeOpTransporteType();
				DocumentoType.OpTransporteType.OptransporteType opt1=factory.createDocumentoTypeOpTransporteTypeOptransporteType();
				opt1.setRegistroNave(regNave.getText().trim());
				opt1.setViaje(nroVuelo.getText().trim());
				opt.setOptransporte(opt1);
				
				documento.setOpTransporte(opt);
						
				DocumentoType.ParticipacionesType p1=
					factory.createDocumentoTypeParticipacionesType();
				
				
				
				DocumentoType.ParticipacionesType.ParticipacionType ptpo1=
					factory.createDocumentoTypeParticipacionesTypeParticipacionType();
				
				// Checked after the transport data is already set on documento, so for example an
				// empty airline leaves the reference and flight stored but no participations.
				if(ciaAerea.getText().equals("")){
					flag1=3;
					break;
				}
				
				ptpo1.setNombre("CAER");
				
				// For RUT types the field text is reformatted in place, then checked; an invalid
				// value is only collected in vector and does not stop later checks.
				if(tpIdCAER.getText().equals("RUT")){
					ciaAerea.setText(Util.formateaRut(ciaAerea.getText()));
					if(!Util.isRutValido(ciaAerea.getText()))
						vector.add("Compañía Aérea");
				}
				
				ptpo1.setTipoId(tpIdCAER.getText().trim());
				ptpo1.setValorId(ciaAerea.getText().trim());
				p1.getParticipacion().add(ptpo1);
				
				
				if(emisor.getText().equals("")){
					flag1=4;
					break;
				}
				
				DocumentoType.ParticipacionesType.ParticipacionType ptpo2=
					factory.createDocumentoTypeParticipacionesTypeParticipacionType();
				
				ptpo2.setNombre("EMI");
				
				if(tpIdEMI.getText().equals("RUT")){
					emisor.setText(Util.formateaRut(emisor.getText()));
					if(!Util.isRutValido(emisor.getText()))
						vector.add("Emisor");
				}
				
				ptpo2.setTipoId(tpIdEMI.getText().trim());
				ptpo2.setValorId(emisor.getText().trim());
				p1.getParticipacion().add(ptpo2);
								
				// Manifest type "S" makes the warehouse optional, "I" requires it (flag1=5), and
				// any other type also ends with flag1=5 even when the field is filled.
				if(tpMFTO.getText().equals("S")){
					if(!almacenista.getText().equals("")){
						DocumentoType.ParticipacionesType.ParticipacionType ptpo3=
							factory.createDocumentoTypeParticipacionesTypeParticipacionType();
						
						ptpo3.setNombre("ALM");
						
						if(tpIdALM.getText().equals("RUT")){
							almacenista.setText(Util.formateaRut(almacenista.getText()));
							if(!Util.isRutValido(almacenista.getText()))
								vector.add("Almacenista");
						}
													
						ptpo3.setTipoId(tpIdALM.getText().trim());
						ptpo3.setValorId(almacenista.getText().trim());
						p1.getParticipacion().add(ptpo3);
					}
				} else if(tpMFTO.getText().equals("I")){
					if(!almacenista.getText().equals("")){
						DocumentoType.ParticipacionesType.ParticipacionType ptpo3=
							factory.createDocumentoTypeParticipacionesTypeParticipacionType();
						
						ptpo3.setNombre("ALM");
						
						if(tpIdALM.getText().equals("RUT")){
							almacenista.setText(Util.formateaRut(almacenista.getText()));
							if(!Util.isRutValido(almacenista.getText()))
								vector.add("Almacenista");
						}
													
						ptpo3.setTipoId(tpIdALM.getText().trim());
						ptpo3.setValorId(almacenista.getText().trim());
						p1.getParticipacion().add(ptpo3);
					} else{
						flag1=5;
						break;
					}
				} else{
					flag1=5;
					break;
				}
								
				// With any invalid RUT, one error box opens per collected name, participations are
				// not stored and flag stays 0, yet the action type below is still set.
				if(vector.isEmpty()){
					documento.setParticipaciones(p1);
					flag=1;
				}else{
					for(int x =0 ;x<vector.size();x++){
						MessageBox mb0=new MessageBox(parent.getShell(),SWT.ICON_ERROR | SWT.YES);
						mb0.setText("Participantes");
						mb0.setMessage("El Rut de " +vector.get(x)+ " es Inválido");
						mb0.open();
					}
				}
				
				// Id 4 gives "M", id 5 gives "A", every other id gives "I".
				switch(id){
					case 4  : documento.setTipoAccion("M");
					break;
					case 5  : documento.setTipoAccion("A");
					break;
					default	: documento.setTipoAccion("I");
					break;
				}
				
				i++;
				break;
			}
	
			// Only the first failed check is reported, since the loop stops there.
			if(flag1!=0){
				MessageBox mb=new MessageBox(parent.getShell(),SWT.ICON_ERROR | SWT.YES);
				mb.setText("SDA");
				
				switch(flag1){
					case 1 : mb.setMessage("Debe ingresar Nº Referencia, " +
							"Tipo Manifiesto y Condición Carga");
					break;
					case 2 : mb.setMessage("Debe ingresar Registro Nave y Viaje");
					break;
					case 3 : mb.setMessage("Debe ingresar Compañía Aérea");
					break;
					case 4 : mb.setMessage("Debe ingresar Emisor");
					break;
					case 5 : mb.setMessage("Debe ingresar Almacenista");
					break;
				}
								
				mb.open();
			}
			
		}catch(Exception e){
			e.printStackTrace();
			MessageBox mb2=new MessageBox(parent.getShell(),SWT.ICON_ERROR | SWT.YES);
			mb2.setText("SDA");
			mb2.setMessage("Error en el ingreso de datos");
			mb2.open();
		}
		
		return flag;
	}
		
}
