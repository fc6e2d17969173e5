/*
 * Builds a "Fechas" tab with emission, arrival and departure date fields, plus an effective
 * arrival/departure field when id is 4, 5 or 7, and checks and saves those dates into a Documento.
 * The constructor stores its inputs and calls init, which creates the widgets and, for ids 2, 4, 5
 * and 7, fills them from the "Fechas" container of the documentWrapper. vistaFA and vistaFZ switch
 * which of arrival or departure can be edited. setFechas validates the fields against the
 * document's manifest type ("I" or "S"), writes the dates to the document only when every check
 * passes, and returns 1 on success or 0 otherwise.
 */
package peldatra.gui.componentes;

import ProcesadorDocumentos.XMLHelpers.ContainerItem;
import ProcesadorDocumentos.XMLHelpers.documentWrapper;

import aereo.util.Campo;
import aereo.util.SWTCalendarDialog;
import aereo.util.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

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
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class Fechas 
{
	private Composite		parent;
	private Composite 		comp;
	
	private	Campo			fcZarpe;
	private	Campo			fcEmision;
	private	Campo			fcArribo;
	/**
	 * Stays null unless id is 4, 5 or 7; every use of it is guarded by the same id test.
	 */
	private Campo			fcEfectiva;
	
	private Documento 		documento;
	private	int				id;
	private documentWrapper	docW;
	
	private Button			cal1;
	private Button			cal2;
	
	private	String			estadoDoc;
	
    private TabFolder		tbf;
	
	public Fechas( Composite padre, Documento documento, int id, documentWrapper docW, String estado )
	{
		this.parent		= padre;
		this.documento	= documento;
		this.id			= id;
		this.docW		= docW;
		// The first three characters of estado are kept, or "---" when it is shorter; a null
		// estado throws NullPointerException here.
		if( estado.length() >= 3 )
			estadoDoc	= estado.substring( 0, 3  );
		else
			estadoDoc	= "---";
		init();
	}

	/**
	 * tbf is created in init, which the constructor always runs, so this can be called any time
	 * after construction.
	 */
	public void setPropiedades( int x, int y, int ancho, int alto ) {
		
		tbf.setBounds( new Rectangle( x, y, ancho, alto ) );
	}

	private void init()
	{
		tbf					= new TabFolder( parent, SWT.NONE );
		tbf.setFont( new Font( parent.getDisplay(), "Tahoma", 7, SWT.BOLD ) );
		// The font is a native resource, so it is disposed together with the folder that uses it.
		tbf.addDisposeListener( e -> tbf.getFont().dispose() );

		comp					= new Composite( tbf, SWT.NONE );
		
		TabItem item			= new TabItem( tbf, SWT.NONE );
		item.setText( "Fechas" );
		item.setControl( comp );			
		
		fcEmision				= new Campo( comp );
		fcEmision.setPropiedades( 50, 20, 40, 110 );
		fcEmision.setEditable( false );
		fcEmision.setEtiqueta( "Emisión" );
		// Ten characters is exactly the length of a "dd-MM-yyyy" value, which is how the default
		// of today's date is written.
		fcEmision.getCaja().setTextLimit( 10 );
		fcEmision.setText( Util.getFechaActual( "dd-MM-yyyy" ) );
						
		fcArribo				= new Campo( comp );
		fcArribo.setPropiedades( 243, 7, 40, 110 );
		fcArribo.setEtiqueta( "Arribo" );
		// Sixteen characters fit "dd-MM-yyyy HH:mm": 10 for the date, one space and 5 for the
		// time.
		fcArribo.getCaja().setTextLimit( 16 );
		
		cal1					= new Button( comp, SWT.NONE );
		cal1.setSize( 20, 20 );
		cal1.setLocation( 396, 4 );
		// The image is loaded from a relative file path, so it is found only when the program runs
		// from the project root.
		cal1.setImage( new Image( parent.getDisplay(), "src/img/calendar3.jpg" ) );
		cal1.addDisposeListener( e -> cal1.getImage().dispose() );
		cal1.addListener( SWT.Selection, new Listener(){
			   public void handleEvent( Event event )
	           {       	   		        	   
				   getCalendario( 2 );
	           }			 
		} );
		
		fcZarpe					= new Campo( comp );
		fcZarpe.setPropiedades( 243, 35, 40, 110 );
		fcZarpe.setEditable( false );
		fcZarpe.setEtiqueta( "Zarpe" );
		fcZarpe.getCaja().setTextLimit( 16 );
		
		cal2					= new Button( comp, SWT.NONE );
		cal2.setSize( 20, 20 );
		cal2.setLocation( 396, 32 );
		cal2.setImage( new Image( parent.getDisplay(), "src/img/calendar3.jpg" ) );
		cal2.addDisposeListener( e -> cal2.getImage().dispose() );
		// Only the arrival calendar starts enabled; vistaFZ enables this one and disables the
		// arrival calendar.
		cal2.setEnabled( false );
		cal2.addListener( SWT.Selection, new Listener(){
			   public void handleEvent( Event event )
	           {       	   	        	   
				   getCalendario( 3 );
	           }			 
		} );
		
		if( id == 4  ||  id == 5  ||  id == 7 )
		{
			fcEfectiva				= new Campo( comp );
			fcEfectiva.setPropiedades( 441, 20, 115, 110 );
			fcEfectiva.setEtiqueta( "Efectiva Arribo/Zarpe" );
			fcEfectiva.getCaja().setTextLimit( 16 );
			
			Button tb			= new Button( comp, SWT.NONE );
			tb.setSize( 20, 20 );
			tb.setLocation( 669, 17 );
			tb.setImage( new Image( parent.getDisplay(), "src/img/calendar3.jpg" ) );
			tb.addDisposeListener( e -> tb.getImage().dispose() );
			tb.addListener( SWT.Selection, new Listener(){
				   public void handleEvent( Event event )
		           {       	   		        	   
					   getCalendario( 4 );
		           }			 
			} );
		}
		
		// For id 2 only FARRIBO and FZARPE are loaded, because the FEM entry is skipped below.
		if( id == 2  ||  id == 4  ||  id == 5  ||  id == 7 )
			cargaDocumentWarpper();
	}
	
	/**
	 * Each stored item's "nombre" attribute chooses the field that receives its "valor". When both
	 * FARRIBO and FZARPE appear, the later item decides the edit mode through vistaFA or vistaFZ.
	 * FARRIBEFEC and FZARPEEFEC both write the effective field, so the later one wins. An item
	 * with no "nombre" makes equals run on null, and the exception is printed, which stops the
	 * loading of any remaining items.
	 */
	private void cargaDocumentWarpper()
	{
		try {
			ContainerItem file;
			Properties pr;
			if( docW.existContainer( "Fechas" ) )
			{		
				Enumeration e = docW.getContainer( "Fechas" ).getItems();
				while ( e.hasMoreElements() )
				{	
					file	= (ContainerItem) e.nextElement();
					pr		= file.getAttributes();
					
					if( pr.get( "nombre" ).equals( "FARRIBO" ) )
					{
						fcArribo.setText( (String) pr.get( "valor" ) );
						vistaFA();
					}
					
					if( id != 2 )
					{
						// With id 2 the emission field keeps today's date instead of the stored
						// one.
						if( pr.get( "nombre" ).equals( "FEM" ) )
							fcEmision.setText( (String) pr.get( "valor" ) );
					}
					
					if( pr.get( "nombre" ).equals( "FZARPE" ) )
					{
						fcZarpe.setText( (String) pr.get( "valor" ) );
						vistaFZ();
					}					
					
					if( id == 4  ||  id == 5  ||  id == 7 )
					{
						if( pr.get( "nombre" ).equals( "FARRIBEFEC" ) ||  pr.get( "nombre" ).equals( "FZARPEEFEC" ) )
							fcEfectiva.setText( (String) pr.get( "valor" ) );
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * cual picks the target field: 2 arrival, 3 departure, 4 effective. The dialog's text is cut
	 * to 10 or 16 characters to match each field's format. A shorter string throws
	 * StringIndexOutOfBoundsException, and this method does not catch it. The field is made
	 * editable before it is filled.
	 */
	private void getCalendario( int cual )
	{	   
	    SWTCalendarDialog cal	= new SWTCalendarDialog( comp );
	    cal.open();
	    if( cal.getCalendar() != null )
	    {
	       	switch( cual )
	       	{
	       		case 1:
	       		{
	       			fcEmision.setEditable( true );
	       			fcEmision.setText( cal.getCalendar().substring( 0, 10 ) );
	       			break;
	       		}
	       		case 2:
	       		{
	       			fcArribo.setEditable( true );
	       			fcArribo.setText( cal.getCalendar().substring( 0, 16 ) );
	       			break;
	       		}
	       		case 3:
	       		{
	       			fcZarpe.setEditable( true );
	       			fcZarpe.setText( cal.getCalendar().substring( 0, 16 ) );
	       			break;
	       		}
	       		case 4:
	       		{
	       			fcEfectiva.setEditable( true );
	       			fcEfectiva.setText( cal.getCalendar().substring( 0, 16 ) );
	       			break;
	       		}
	       		default: break;
	       	}
	    }
	}
	
	/**
	 * Arrival and departure are mutually exclusive, matching the rule in setFechas that only one
	 * may hold a value.
	 */
	public void vistaFA()
	{
		fcArribo.setEditable( true );
		fcZarpe.setEditable( false );
		cal1.setEnabled( true );
		cal2.setEnabled( false );
	}
	
	public void vistaFZ()
	{
		fcArribo.setEditable( false );
		fcZarpe.setEditable( true );
		cal1.setEnabled( false );
		cal2.setEnabled( true );
	}
	
	/**
	 * The while(true) loop runs exactly once as a breakable block. Each failed check sets an error
	 * code and breaks, and the code then selects the message shown. documento.setFechas runs only
	 * after every check passes, so a rejected entry leaves the document's dates unchanged. A
	 * manifest type other than "I" or "S" adds no arrival or departure entry and moves straight to
	 * the emission checks.
	 */
	public int setFechas()
	{
		ObjectFactory factory			= new ObjectFactory();
		DocumentoType.FechasType fechas	= null;
		boolean	 exito					= false;
        int 	error 					= 0;
        SimpleDateFormat formatoDeFecha = new SimpleDateFormat( "dd-MM-yyyy" );
        Date fechaEmision,fechaEfectiva;

        Calendar cal = Calendar.getInstance();
        		        
        try 
    	{
			fechas							= factory.createDocumentoTypeFechasType();
						
			while( true )
			{
	            if( documento.getTipoManifiesto().equals( "I" ) )
	            {
	            	// For an import ("I") manifest, arrival must be filled and departure must be
	            	// empty; error 5 then checks the format.
	            	if( fcArribo.getText().equals( "" )  ||  !fcZarpe.getText().equals( "" ) ){
	            		error		= 1;
	            		break;
	            	}
	            	
	            	if( !Util.isFechaValida( fcArribo.getText(), "dd-MM-yyyy HH:mm" ) ){
	            		error			= 5;
	            		break;	            		
					}
	            	
	            	DocumentoType.FechasType.FechaType fecha		= factory.createDocumentoTypeFechasTypeFechaType();
	            	fecha.setNombre( "FARRIBO" );
	            	fecha.setValor( fcArribo.getText().trim() );	
	            	fechas.getFecha().add( fecha );
	            }
	            else if( documento.getTipoManifiesto().equals( "S" ) )
	            {
	            	// For an export ("S") manifest, the rule is mirrored: departure is filled and
	            	// arrival is empty.
	            	if( fcZarpe.getText().equals( "" )  ||  !fcArribo.getText().equals( "" ) ){
	            		error		= 2;
	            		break;
	            	}
	            	
	            	if( !Util.isFechaValida( fcZarpe.getText(), "dd-MM-yyyy HH:mm" ) ){
	            		error			= 6;
	            		break;
					}
					
	            	DocumentoType.FechasType.FechaType fecha		= factory.createDocumentoTypeFechasTypeFechaType();
	            	fecha.setNombre( "FZARPE" );
	            	fecha.setValor( fcZarpe.getText().trim() );
	            	fechas.getFecha().add( fecha );
	            }
	            
	            if( fcEmision.getText().equals( "" ) ){
	            	error		= 3;
	            	break;
				}
	            
	            if( !Util.isFechaValida( fcEmision.getText(), "dd-MM-yyyy" ) ){
	            	error			= 7;
	            	break;
				}
	            
	            DocumentoType.FechasType.FechaType fecha		= factory.createDocumentoTypeFechasTypeFechaType();
	            
            	fecha.setNombre( "FEM" );
            	fecha.setValor( fcEmision.getText().trim() );
            	fechas.getFecha().add( fecha );
            	
            	// The effective date is optional: it is checked only when the field exists and is
            	// not empty.
            	if( ( id == 4  ||  id == 5  ||  id == 7 )  &&  !fcEfectiva.getText().equals( "" ) )
            	{
            		if( documento.getTipoManifiesto().equals( "I" ) ){
        	            if( !Util.isFechaValida( fcEfectiva.getText(), "dd-MM-yyyy HH:mm" ) ){
        	            	error			= 8;
        	            	break;
        				}
            			
            			fecha	= factory.createDocumentoTypeFechasTypeFechaType();
            			fecha.setNombre( "FARRIBEFEC" );
                    	fecha.setValor( fcEfectiva.getText().trim() );
                    	fechas.getFecha().add( fecha );                    	
                    } else if( documento.getTipoManifiesto().equals( "S" ) ){
        	            if( !Util.isFechaValida( fcEfectiva.getText(), "dd-MM-yyyy HH:mm" ) ){
        	            	error			= 8;
        	            	break;
        				}	            	
            				
            			fecha	= factory.createDocumentoTypeFechasTypeFechaType();
            			fecha.setNombre( "FZARPEEFEC" );
                    	fecha.setValor( fcEfectiva.getText().trim() );
                    	fechas.getFecha().add( fecha );
                    }
            		
            		// Both values are parsed with the date-only pattern. SimpleDateFormat.parse
            		// stops after the date, so the time part of the effective value is ignored.
            		// For example, emission on day 15 gives a limit of day 14 at midnight. An
            		// effective date on day 14 at any hour passes, while day 13 is earlier than
            		// the limit and fails with error 9.
            		fechaEmision	= formatoDeFecha.parse( fcEmision.getText().toString() );
            		fechaEfectiva	= formatoDeFecha.parse( fcEfectiva.getText().toString() );
            		
            		cal.setTime( fechaEmision );
            		cal.add( Calendar.DAY_OF_YEAR, -1 );
            		
            		if( fechaEfectiva.before( cal.getTime() ) )
            		{
            			error		= 9;
            			break;
            		}
            	}
            	
			    documento.setFechas( fechas );
        	
                exito	= true;
                break;
			}
			
			// Error 0 means either success or an exception; exceptions are reported by the catch
			// block below.
			if( error != 0 )
			{
				MessageBox mb = new MessageBox( parent.getShell(), SWT.YES | SWT.ICON_ERROR );
				mb.setText( "Fechas" );
				
				switch( error )
				{
					case 1: 	mb.setMessage( "Debe ingresar sólo Fecha Arribo para un Manifiesto de Ingreso" ); break;
					case 2: 	mb.setMessage( "Debe ingresar sólo Fecha Zarpe para un Manifiesto de Salida" ); break;
					case 3: 	mb.setMessage( "Debe ingresar Fecha Emisión" ); break;
					case 5: 	mb.setMessage( "El formato de la Fecha de Arribo es inválido. Debe ser [dd-MM-aaaa HH:mm]" ); break;
					case 6: 	mb.setMessage( "El formato de la Fecha de Zarpe es inválido. Debe ser [dd-MM-aaaa HH:mm]" ); break;
					case 7: 	mb.setMessage( "El formato de la Fecha de Emisión es inválido. Debe ser [dd-MM-aaaa]" ); break;
					case 8: 	mb.setMessage( "El formato de la Fecha Efectiva de Arribo/Zarpe es inválido. Debe ser [dd-MM-aaaa HH:mm]" ); break;
					case 9: 	mb.setMessage( "No se permite ingresar una Fecha de Arribo/Zarpe Efectiva 24 antes de la Fecha de Emision del Manifiesto" ); break;
					default:	break;
				}				
				mb.open();
			}
    	} catch (Exception e) {			
			e.printStackTrace();
			
			MessageBox mb = new MessageBox( parent.getShell(), SWT.YES | SWT.ICON_ERROR );
			mb.setText( "Fechas" );
			mb.setMessage( "Error en el ingreso de datos" );
			mb.open();
		}
				
		// The caller gets 1 only when the dates were stored in the document.
		return exito ? 1 : 0;
	}
}
