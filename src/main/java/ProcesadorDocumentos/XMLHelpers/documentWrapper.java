package ProcesadorDocumentos.XMLHelpers;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Un documento XML: el elemento raiz lleva atributos y contenedores; cada contenedor tiene items
 * con atributos, que a su vez pueden tener contenedores.
 */
public class documentWrapper
{
	private Document doc;
	private Element raiz;

	/**
	 * Lee el archivo con la codificacion que declara.
	 */
	public documentWrapper(File archivo) throws Exception
	{
		this.doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(archivo);
		this.raiz = doc.getDocumentElement();
	}

	/**
	 * xml es el texto del documento, no una ruta.
	 */
	public documentWrapper(String xml) throws Exception
	{
		this.doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		this.raiz = doc.getDocumentElement();
	}

	/**
	 * Atributo tipo de la raiz, "" si no lo tiene.
	 */
	public String getDocType()
	{
		return raiz.getAttribute("tipo");
	}

	/**
	 * Atributo version de la raiz, "" si no lo tiene.
	 */
	public String getVersion()
	{
		return raiz.getAttribute("version");
	}

	/**
	 * Atributo de la raiz, o null si no existe.
	 */
	public String getAttribute(String nombre)
	{
		return raiz.hasAttribute(nombre) ? raiz.getAttribute(nombre) : null;
	}

	public boolean existAttribute(String nombre)
	{
		return raiz.hasAttribute(nombre);
	}

	public void setAttribute(String nombre, String valor)
	{
		raiz.setAttribute(nombre, valor);
	}

	public boolean existContainer(String nombre)
	{
		return getContainer(nombre) != null;
	}

	/**
	 * Primer hijo de la raiz con ese nombre, o null.
	 */
	public AttrContainer getContainer(String nombre)
	{
		return AttrContainer.hijo(raiz, nombre);
	}

	public AttrContainer addContainer(String nombre, String nombreItem)
	{
		return AttrContainer.agrega(raiz, nombre, nombreItem);
	}

	public String toXML() throws Exception
	{
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");
		StringWriter sw = new StringWriter();
		t.transform(new DOMSource(doc), new StreamResult(sw));
		return sw.toString();
	}
}
