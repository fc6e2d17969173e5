/*
 * Represents one XML document on the SOAP side. It is either read lazily from a file whose name
 * encodes server, type, version, optional action and reference number, or it wraps an in-memory
 * documentWrapper. Both paths resolve a TipoDocumento through a Config built on Start.sms_home.
 * getNombreArchivo goes the other way: it rebuilds such a file name from the XML attributes and
 * draws a new reference number from the document type when none is set. Reference numbers are
 * escaped for file names by transformaNumeroRefANombreArchivo and decoded by
 * transformaNombreArchivoANumeroRef.
 */
package sms.soap;

import ProcesadorDocumentos.XMLHelpers.AttrContainer;
import ProcesadorDocumentos.XMLHelpers.ContainerItem;
import ProcesadorDocumentos.XMLHelpers.documentWrapper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.Vector;

public class Documento
{
    private File archivoOrigen = null;
    /**
     * Filled once by getDocXML, or directly by the in-memory constructors, and reused after that.
     */
    private documentWrapper docXML = null;
    private String codigoServidor, codigoTipoDocumento, numeroReferencia, version;
    private String tipoAccion = null;
    
    private TipoDocumento tipoDocumento = null;
    private CarpetaDoc enCarpeta = null;

    /**
     * The last four characters are always stripped as the extension. Examples:
     * "SRV-DOC-1-A-123.xml" gives server SRV, type DOC, version 1, action A, reference 123.
     * "SRV-DOC-1-123.xml" gives no action and reference 123. "SRV-DOC-1-A.xml" takes A as the
     * action and leaves the reference null.
     */
    public Documento( File archivoOrigen, CarpetaDoc enCarpeta ) throws Exception
    {
        this.archivoOrigen = archivoOrigen;
        // servidor-tipoDocumento-version-[tipoAccion-]numeroReferencia[-ATRIBUTOS ADICIONALES]
        String            fileName = archivoOrigen.getName().substring( 0, archivoOrigen.getName().length() - ".xml".length() );
        StringTokenizer   st = new StringTokenizer( fileName, "-" );
        int               parametro = 0;
        String token, tipoAccion_posibles = "IMANV";
        
        while( st.hasMoreTokens() )
        {
            // parametro stops at 5 and the switch has no case 5, so tokens after the reference are
            // ignored. When an action is present, case 4 consumes the next token itself as the
            // reference.
            parametro = parametro >= 5 ? 5 : parametro + 1;// las partes desde la 5 en adelante se ignoran
            token = st.nextToken();
            switch( parametro )
            {
                case 1: codigoServidor = token; break;
                case 2: codigoTipoDocumento = token; break;
                case 3: version = token; break;
                case 4: // tipo de acción "IMANV", opcional
                    if( token != null && token.length() == 1 && tipoAccion_posibles.indexOf( token ) >= 0 )
                    {
                        tipoAccion = token;
                        if( st.hasMoreTokens() )
                            token = st.nextToken();
                        else
                            token = null;
                    }
                    if( token != null )
                        this.numeroReferencia = token;
                    break;
            }
        }
        if( numeroReferencia != null )
            numeroReferencia = transformaNombreArchivoANumeroRef( numeroReferencia );

        // Fewer than four tokens is rejected; for example, "SRV-DOC-1.xml" ends with parametro 3.
        if( parametro < 4 )
            throw new Exception( "\tEl nombre del archivo '"+ archivoOrigen.getName() +"' esta mal formado" );
        
        // verifica que existe el tipo de documento
        Config c = new Config( Start.sms_home );
        if( c == null )
            throw new Exception( "\tNo se encuentra el servidor "+ codigoServidor );
        // The type is looked up by code and version inside the configuration document; an unknown
        // pair throws.
        tipoDocumento = c.getTipoDocumento( codigoTipoDocumento, version, c.getDoc() );
        if( tipoDocumento == null )
            throw new Exception( "\tNo se encuentra el tipo de documento "+ codigoTipoDocumento +" version "
                +version+ " en el servidor "+ codigoServidor );

        this.enCarpeta = enCarpeta;
    }
    /**
     * The server code is the "codigo" attribute of the configuration root. A missing reference
     * becomes "[ref]", which getNombreArchivo treats as unassigned.
     */
    public Documento( TipoDocumento tipoDocumento, documentWrapper docXML )
    {
        this.tipoDocumento = tipoDocumento;
        this.codigoServidor = new Config( Start.sms_home ).getDoc().getDocumentElement().getAttribute( "codigo" );
        this.codigoTipoDocumento = tipoDocumento.getCodigo();
        this.version = tipoDocumento.getVersion();
        
        String ref = docXML.getAttribute( "numero-referencia" );
        if( ref == null || ref.length() == 0 )
            ref = "[ref]";
        this.numeroReferencia = ref;
        this.docXML = docXML;
    }
    
    public Documento( Config config, documentWrapper docXML )
    {
        this( config.getTipoDocumento( docXML.getDocType(), docXML.getVersion() ), docXML );
    }
    
    public String getFileSrc(){ return this.archivoOrigen.getName(); }
    
    /**
     * Returns the cached wrapper if there is one, otherwise parses archivoOrigen. It returns null
     * when neither a wrapper nor a file is set. A parse failure is rethrown with a message saying
     * the XML is malformed.
     */
    public documentWrapper getDocXML() throws Exception
    {
        if( this.docXML != null )
            return this.docXML;
        
        try
        {
            if( this.archivoOrigen != null )
                this.docXML = new documentWrapper( this.archivoOrigen );
        }
        catch( Exception e )
        {
            throw new Exception( "\tEl archivo con el documento XML está mal formado:\n"+ e.getMessage() );
        }
        
        return this.docXML;
    }
    
    /**
     * crea un container de Control y agrega un item a este.<br>
     * @param operacion operación realizada
     * @param estado estado asignado
     * @return el container Details para agregar mas items.
     * @throws java.lang.Exception
     */
    public AttrContainer agregaItemControl( String operacion, String estado ) throws Exception
    {
        // Reuses the Control container if it exists and creates it otherwise. Each call appends a
        // new item stamped with the local time as yyyy-MM-dd HH:mm:ss; null operacion or estado
        // attributes are left out.
        AttrContainer control = this.getDocXML().getContainer( "Control" );
        if( control == null )
            control = this.getDocXML().addContainer( "Control", "item-control" );
        
        ContainerItem item = control.addItem();
        item.setAttribute( "fecha-hora-local", 
            new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" ).format( Calendar.getInstance().getTime() ));
        if( operacion != null )
            item.setAttribute( "operacion", operacion );
        if( estado != null )
            item.setAttribute( "estado", estado );
        return item.addContainer( "Detalles", "detalle" );
    }
    
    public String getNumeroReferencia(){ return this.numeroReferencia; }
    
    /**
     * Example: "A.(47).B" copies "A", reads "47" between ".(" and ")." and appends char 47, then
     * resumes after ")." and appends "B", giving "A/B". A non-numeric code returns "NOMBRE DE
     * ARCHIVO INVALIDO".
     */
    public static String transformaNombreArchivoANumeroRef( String nombre_archivo )
    {
        StringBuffer  num_ref = new StringBuffer( "" );
        int           i = 0, e=0, x=0;
        String        cara;

        // cada ".(codigo)." se reemplaza por el caracter con ese codigo
        e = nombre_archivo.indexOf( ".(" );
        for( ; e >= 0 ; e = nombre_archivo.indexOf( ".(",i ) )
        {
            num_ref.append( nombre_archivo.substring( i,e ) );
            x = nombre_archivo.indexOf( ").",e );
            if( x > 0 )
            {
                cara = nombre_archivo.substring( e+2,x );
                try{ num_ref.append( (char)Integer.valueOf( cara ).intValue() ); }
                catch( Exception ee ){ ee.printStackTrace(); return "NOMBRE DE ARCHIVO INVALIDO"; }
                i = x+2;
            }
            else
            {
                // sin cierre, el resto queda tal cual
                i = e;
                break;
            }
        }
        num_ref.append( nombre_archivo.substring( i ) );
        return num_ref.toString();
    }
    
    /**
     * Builds server-type-version[-action]-ref[-(extra)...].xml. Reading the XML may assign and
     * store a new reference number. An XML that cannot be read throws.
     */
    public String getNombreArchivo() throws Exception
    {
        String tipoAccion = null;
        String strGrupoExtra = null;
        try
        {
            // A reference stored in the XML takes precedence over the one parsed from the file
            // name.
            String ref = getDocXML().getAttribute( "numero-referencia" );
            if( ref != null )
                this.numeroReferencia = ref;
            // The new number from the document type is written back into the XML, so later calls
            // and esPrimerEnvio see the same reference.
            if( numeroReferencia == null || numeroReferencia.length() == 0 || numeroReferencia.equals("[ref]") )
            {
                this.numeroReferencia = ""+ getTipoDocumento().siguienteNumero();
                getDocXML().setAttribute( "numero-referencia", this.numeroReferencia );
            }
            if( getDocXML().getAttribute( "tipo-accion" ) != null )
            {
                tipoAccion = getDocXML().getAttribute( "tipo-accion" );
            }
            // Action "I" counts as a first send and is left out of the name, exactly as if the
            // attribute were missing.
            if( tipoAccion != null && tipoAccion.equals( "I" ) ) // en este caso es primer envío
                tipoAccion = null;
        }
        catch( Exception e )
        {
            e.printStackTrace();
            throw e;
        }

        // Extra attribute groups are added only for first sends; names that carry an action never
        // get them.
        if( tipoAccion == null )    // es primer envío, construir con atributos extras
        {
            Vector atrbExtra = getTipoDocumento().getAtributosExtra();
            if( atrbExtra != null && atrbExtra.size() > 0 )
            {
                // concatena los atributos extras para el nombre del archivo
                String atributoExtra = null;
                for( int a=0; a < atrbExtra.size(); a++ )
                {
                    String attr = (String)atrbExtra.elementAt( a );
                    String valor = null;
                    try
                    {
                    	// Each extra value is the XML attribute, or, if that is absent, the
                    	// container size followed by the name, such as "2 b". If that throws, the
                    	// placeholder "{b ?}" is used. For extras [a, b] with a="X", the group is
                    	// "(X)-(2 b)".
                    	valor = getDocXML().getAttribute( attr );
						if( valor == null )
							valor = "" + getDocXML().getContainer( attr ).size() +" "+ attr;
                    } 
                    catch( Exception e ){}
                    if( valor == null ) valor = "{"+ attr +" ?}";
                    strGrupoExtra = "("+ valor +")";
                    if( atributoExtra == null )
                        atributoExtra = strGrupoExtra;
                    else
                        atributoExtra += "-" + strGrupoExtra;
                }
                if( atributoExtra != null )
                    strGrupoExtra = atributoExtra;
            }
        }
        // For example, reference "A/1" becomes "A.(47).1", so the result is
        // "SRV-DOC-1-A.(47).1-(X).xml".
        String ref = transformaNumeroRefANombreArchivo( this.numeroReferencia );
        return codigoServidor +"-"+ codigoTipoDocumento +"-"+ version +
                (tipoAccion==null ? "" : "-"+ tipoAccion ) + 
                "-"+ ref + 
                (strGrupoExtra != null && strGrupoExtra.trim().length() > 0 ? "-"+ strGrupoExtra : "") +
                ".xml";
    }
    
    /**
     * Each character found in conv is written as ".(" + its code + ")."; all others are copied
     * unchanged. transformaNombreArchivoANumeroRef reverses this.
     */
    public static String transformaNumeroRefANombreArchivo( String nume_refe )
    {
        StringBuffer salida = new StringBuffer( "" );
        for( int i=0; i < nume_refe.length() ; i++ )
        {
            char ach = nume_refe.charAt( i );
            int x=0;
            for( ; x < conv.length; x++ )
            {
                if( ach == conv[x] )
                {
                    salida.append( ".("+(int)ach+")." );
                    break;
                }
            }
            if( x == conv.length )
                salida.append( ach );
        }
        return salida.toString();
    }
    
    /**
     * Uses the same rule as getNombreArchivo: a missing action or "I" means a first send. If the
     * XML cannot be read, the error is printed and false is returned.
     */
    public boolean esPrimerEnvio()
    {
        try
        {
            String ta = getDocXML().getAttribute( "tipo-accion" );
            return ( ta == null || ta.equals( "I" ) );
        }
        catch( Exception e ){ e.printStackTrace(); }
        return false;
    }
    
    /**
     * Includes '-', the separator the file-name constructor splits on, so an escaped reference
     * always stays a single token.
     */
    private static char conv[] = { '-', '/', '*', '+', '?', ':', '\\', '=', ',', ';', '\'', '"', '[', ']', '<', '>', '%', '&' };

    public TipoDocumento getTipoDocumento(){ return this.tipoDocumento; }

    public String getVersionTipoDocumento(){ return this.version; }

    public String getCodigoTipoDocumento(){ return this.codigoTipoDocumento; }

    public File getArchivoOrigen(){ return this.archivoOrigen; }
    public void setArchivoOrigen( File archivoOrigen ){ this.archivoOrigen = archivoOrigen; }
    public void setCarpeta( CarpetaDoc enCarpeta ){ this.enCarpeta = enCarpeta; }
    public String getCodigoServidor() { return this.codigoServidor; }

    public CarpetaDoc getCarpeta(){ return this.enCarpeta; }

}
