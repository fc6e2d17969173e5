/*
 * Creates objects for the Documento schema's content types, and through its superclass acts as the
 * context those types run under. A static block fills two maps. The first pairs each content
 * interface with the name of the class that implements it. The second pairs the root element name
 * Documento with the Documento interface. Both maps go into one GrammarInfoImpl, and every
 * instance hands that same object to the superclass. The create methods build their objects
 * directly, and the remaining public methods only forward to the superclass.
 */
package peldatra.schema;

import java.util.HashMap;

import javax.xml.namespace.QName;

import peldatra.schema.impl.runtime.GrammarInfo;
import peldatra.schema.impl.runtime.GrammarInfoImpl;

public class ObjectFactory
    extends peldatra.schema.impl.runtime.DefaultJAXBContextImpl
{

    /**
     * Keys are interface Class objects and values are implementation class names held as strings,
     * not Class objects; the initial capacity of 20 holds the 14 entries put below without
     * resizing.
     */
    private static HashMap defaultImplementations = new HashMap(20, 0.75F);
    /**
     * Maps a root element's QName to the interface that represents it; only one entry is ever
     * added, in the static block.
     */
    private static HashMap rootTagMap = new HashMap();
    /**
     * Static initializers run in textual order, so this object is built while both maps are still
     * empty and the static block fills them afterwards; class initialization still finishes before
     * any constructor can run.
     */
    public final static GrammarInfo grammarInfo = new GrammarInfoImpl(rootTagMap, defaultImplementations, peldatra.schema.ObjectFactory.class);
    public final static java.lang.Class version = peldatra.schema.impl.JAXBVersion.class;

    /**
     * These three overrides add nothing: each passes its arguments straight to the superclass, so
     * unknown classes or property names behave exactly as the superclass decides, including which
     * JAXBException it throws.
     */
    public Object newInstance(java.lang.Class javaContentInterface)
        throws javax.xml.bind.JAXBException
    {
        return super.newInstance(javaContentInterface);
    }

    public Object getProperty(String name)
        throws javax.xml.bind.PropertyException
    {
        return super.getProperty(name);
    }

    public void setProperty(String name, Object value)
        throws javax.xml.bind.PropertyException
    {
        super.setProperty(name, value);
    }

    /**
     * Each create method returns a new, independent object on every call, built with new rather
     * than looked up in defaultImplementations. The implementation's nesting always mirrors the
     * interface's, e.g. DocumentoType.OpTransporteType comes from
     * DocumentoTypeImpl.OpTransporteTypeImpl.
     */
    public DocumentoType.OpTransporteType createDocumentoTypeOpTransporteType()
        throws javax.xml.bind.JAXBException
    {
        return new peldatra.schema.impl.DocumentoTypeImpl.OpTransporteTypeImpl();
    }

    public DocumentoType.LocacionesType.LocacionType createDocumentoTypeLocacionesTypeLocacionType()
        throws javax.xml.bind.JAXBException
    {
        return new peldatra.schema.impl.DocumentoTypeImpl.LocacionesTypeImpl.LocacionTypeImpl();
    }

    public Documento createDocumento()
        throws javax.xml.bind.JAXBException
    {
        return new peldatra.schema.impl.DocumentoImpl();
    }

    public DocumentoType.ObservacionesType createDocumentoTypeObservacionesType()
        throws javax.xml.bind.JAXBException
    {
        return new peldatra.schema.impl.DocumentoTypeImpl.ObservacionesTypeImpl();
    }

    public DocumentoType.OpTransporteType.OptransporteType createDocumentoTypeOpTransporteTypeOptransporteType()
        throws javax.xml.bind.JAXBException
    {
        return new peldatra.schema.impl.DocumentoTypeImpl.OpTransporteTypeImpl.OptransporteTypeImpl();
    }

    public DocumentoType createDocumentoType()
        throws javax.xml.bind.JAXBException
    {
        return new peldatra.schema.impl.DocumentoTypeImpl();
    }

    public DocumentoType.ObservacionesType.ObservacionType createDocumentoTypeObservacionesTypeObservacionType()
        throws javax.xml.bind.JAXBException
    {
        return new peldatra.schema.impl.DocumentoTypeImpl.ObservacionesTypeImpl.ObservacionTypeImpl();
    }

    public DocumentoType.OpTransporteType.OptransporteType.ItinerarioType createDocumentoTypeOpTransporteTypeOptransporteTypeItinerarioType()
        throws javax.xml.bind.JAXBException
    {
        return new peldatra.schema.impl.DocumentoTypeImpl.OpTransporteTypeImpl.OptransporteTypeImpl.ItinerarioTypeImpl();
    }

    public DocumentoType.ParticipacionesType createDocumentoTypeParticipacionesType()
        throws javax.xml.bind.JAXBException
    {
        return new peldatra.schema.impl.DocumentoTypeImpl.ParticipacionesTypeImpl();
    }

    public DocumentoType.FechasType.FechaType createDocumentoTypeFechasTypeFechaType()
        throws javax.xml.bind.JAXBException
    {
        return new peldatra.schema.impl.DocumentoTypeImpl.FechasTypeImpl.FechaTypeImpl();
    }

    public DocumentoType.LocacionesType createDocumentoTypeLocacionesType()
        throws javax.xml.bind.JAXBException
    {
        return new peldatra.schema.impl.DocumentoTypeImpl.LocacionesTypeImpl();
    }

    public DocumentoType.FechasType createDocumentoTypeFechasType()
        throws javax.xml.bind.JAXBException
    {
        return new peldatra.schema.impl.DocumentoTypeImpl.FechasTypeImpl();
    }

    /**
     * Deepest type in the factory, four levels below DocumentoType; its implementation sits at the
     * same four levels below DocumentoTypeImpl.
     */
    public DocumentoType.OpTransporteType.OptransporteType.ItinerarioType.ItineraryType createDocumentoTypeOpTransporteTypeOptransporteTypeItinerarioTypeItineraryType()
        throws javax.xml.bind.JAXBException
    {
        return new peldatra.schema.impl.DocumentoTypeImpl.OpTransporteTypeImpl.OptransporteTypeImpl.ItinerarioTypeImpl.ItineraryTypeImpl();
    }

    public DocumentoType.ParticipacionesType.ParticipacionType createDocumentoTypeParticipacionesTypeParticipacionType()
        throws javax.xml.bind.JAXBException
    {
        return new peldatra.schema.impl.DocumentoTypeImpl.ParticipacionesTypeImpl.ParticipacionTypeImpl();
    }

    static {
        // Each entry matches one create method above, pairing that method's return interface with
        // the class it instantiates, so adding a content type means adding both a method and an
        // entry here.
        defaultImplementations.put(peldatra.schema.DocumentoType.OpTransporteType.class, "peldatra.schema.impl.DocumentoTypeImpl.OpTransporteTypeImpl");
        defaultImplementations.put(peldatra.schema.DocumentoType.LocacionesType.LocacionType.class, "peldatra.schema.impl.DocumentoTypeImpl.LocacionesTypeImpl.LocacionTypeImpl");
        defaultImplementations.put(peldatra.schema.Documento.class, "peldatra.schema.impl.DocumentoImpl");
        defaultImplementations.put(peldatra.schema.DocumentoType.ObservacionesType.class, "peldatra.schema.impl.DocumentoTypeImpl.ObservacionesTypeImpl");
        defaultImplementations.put(peldatra.schema.DocumentoType.OpTransporteType.OptransporteType.class, "peldatra.schema.impl.DocumentoTypeImpl.OpTransporteTypeImpl.OptransporteTypeImpl");
        defaultImplementations.put(peldatra.schema.DocumentoType.class, "peldatra.schema.impl.DocumentoTypeImpl");
        defaultImplementations.put(peldatra.schema.DocumentoType.ObservacionesType.ObservacionType.class, "peldatra.schema.impl.DocumentoTypeImpl.ObservacionesTypeImpl.ObservacionTypeImpl");
        defaultImplementations.put(peldatra.schema.DocumentoType.OpTransporteType.OptransporteType.ItinerarioType.class, "peldatra.schema.impl.DocumentoTypeImpl.OpTransporteTypeImpl.OptransporteTypeImpl.ItinerarioTypeImpl");
        defaultImplementations.put(peldatra.schema.DocumentoType.ParticipacionesType.class, "peldatra.schema.impl.DocumentoTypeImpl.ParticipacionesTypeImpl");
        defaultImplementations.put(peldatra.schema.DocumentoType.FechasType.FechaType.class, "peldatra.schema.impl.DocumentoTypeImpl.FechasTypeImpl.FechaTypeImpl");
        defaultImplementations.put(peldatra.schema.DocumentoType.LocacionesType.class, "peldatra.schema.impl.DocumentoTypeImpl.LocacionesTypeImpl");
        defaultImplementations.put(peldatra.schema.DocumentoType.FechasType.class, "peldatra.schema.impl.DocumentoTypeImpl.FechasTypeImpl");
        defaultImplementations.put(peldatra.schema.DocumentoType.OpTransporteType.OptransporteType.ItinerarioType.ItineraryType.class, "peldatra.schema.impl.DocumentoTypeImpl.OpTransporteTypeImpl.OptransporteTypeImpl.ItinerarioTypeImpl.ItineraryTypeImpl");
        defaultImplementations.put(peldatra.schema.DocumentoType.ParticipacionesType.ParticipacionType.class, "peldatra.schema.impl.DocumentoTypeImpl.ParticipacionesTypeImpl.ParticipacionTypeImpl");
        // The only root tag entry: the QName has the namespace URI given as an empty string and
        // local part Documento, and maps to the Documento interface. None of the nested types gets
        // a root entry.
        rootTagMap.put(new QName("", "Documento"), peldatra.schema.Documento.class);
    }

    /**
     * Every instance passes the shared static grammarInfo to the superclass, so all instances
     * share it and its maps instead of each getting its own.
     */
    public ObjectFactory() {
        super(grammarInfo);
    }

}
