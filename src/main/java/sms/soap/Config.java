/*
 * Loads and saves the client settings kept as root-element attributes in two XML files under
 * home/conf. The constructor reads privados.xml into the usuario and clave fields. It also parses
 * servidor.xml into the DOM held in servidor, which every server and proxy getter reads and which
 * creaDatosServidor edits in place. Because guarda rewrites that same DOM, attributes and child
 * elements already in the file, such as the tipo-documento catalog, survive a proxy update. I/O
 * and parse errors are printed and swallowed, so a missing or broken file leaves the defaults in
 * place.
 */
package sms.soap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Configuración del cliente: usuario y clave (conf/privados.xml), servidor, protocolo y proxy, y el
 * catálogo de tipos de documento (conf/servidor.xml). Todo bajo el directorio home del programa.
 */
public class Config
{
	private String home;
	private Document servidor = null;
	/**
	 * Kept when privados.xml is missing, unreadable, or has an empty or absent login.
	 */
	private String usuario = "USUARIO";
	private String clave = "";

	public Config(String home)
	{
		this.home = home;
		if (this.home == null)
			this.home = new File(".").getAbsolutePath();
		try
		{
			File privados = new File(this.home + "/conf/privados.xml");
			if (privados.exists())
			{
				Element raiz = lee(privados).getDocumentElement();
				// The DOM getAttribute returns "" for an absent attribute, so only a non-empty
				// login replaces the default.
				if (!raiz.getAttribute("login").equals(""))
					usuario = raiz.getAttribute("login");
				// Unlike login, clave is always taken from the file, so an absent attribute gives
				// "".
				clave = raiz.getAttribute("clave");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// A separate try means a broken privados.xml does not stop servidor.xml from being read.
		try
		{
			File f = getArchivoServidor();
			if (f.exists())
				servidor = lee(f);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private File getArchivoServidor()
	{
		return new File(home + "/conf/servidor.xml");
	}

	private static Document lee(File f) throws Exception
	{
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
	}

	private static void escribe(Document doc, File f) throws Exception
	{
		// Creates conf if needed; creaPrivados relies on this for a fresh home.
		f.getParentFile().mkdirs();
		Transformer t = TransformerFactory.newInstance().newTransformer();
		// The XML declaration and the bytes are both ISO-8859-1.
		t.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");
		doc.setXmlStandalone(true);
		OutputStream os = new FileOutputStream(f);
		try
		{
			t.transform(new DOMSource(doc), new StreamResult(os));
		}
		finally
		{
			// The stream is closed even when transform fails, which can leave a partial file.
			os.close();
		}
	}

	/** Atributo de la raíz de conf/servidor.xml, "" si no existe. */
	private String getDato(String nombre)
	{
		// servidor is null when servidor.xml was missing or failed to parse and creaDatosServidor
		// has not run since.
		if (servidor == null)
			return "";
		return servidor.getDocumentElement().getAttribute(nombre);
	}

	public String getUsuario()
	{
		return usuario;
	}

	public String getClave()
	{
		return clave;
	}

	public String getServer()
	{
		return getDato("server");
	}

	public String getProtocolo()
	{
		// Example: with no protocolo attribute the result is "HTTP", which Start lowercases to
		// "http" for the URL.
		if (getDato("protocolo").equals(""))
			return "HTTP";
		return getDato("protocolo");
	}

	public String getHostProxy()
	{
		return getDato("host-proxy");
	}

	public String getPortProxy()
	{
		return getDato("port-proxy");
	}

	public String getUsuarioProxy()
	{
		return getDato("usuario-proxy");
	}

	public String getClaveProxy()
	{
		return getDato("clave-proxy");
	}

	/**
	 * Escribe conf/privados.xml con el usuario (atributo login, leído por Principal) y la clave.
	 */
	public void creaPrivados(String usuario, String clave)
	{
		try
		{
			// A new document, so privados.xml is replaced entirely with a PRIVADOS root holding
			// only these attributes.
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element raiz = doc.createElement("Documento");
			raiz.setAttribute("tipo", "PRIVADOS");
			raiz.setAttribute("version", "1.0");
			raiz.setAttribute("login", usuario);
			raiz.setAttribute("clave", clave);
			doc.appendChild(raiz);
			escribe(doc, new File(home + "/conf/privados.xml"));
			// The fields are updated only after escribe returns without throwing, so a failed
			// write leaves the old credentials in memory.
			this.usuario = usuario;
			this.clave = clave;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Guarda los datos del proxy en conf/servidor.xml, conservando servidor, protocolo y tipos de
	 * documento. Todo en blanco = sin proxy.
	 */
	public void creaDatosServidor(String puertoProxy, String hostProxy, String usuarioProxy, String claveProxy)
	{
		try
		{
			// With no file loaded, a bare SERVIDOR root is created, and it gets no server or
			// protocolo attributes.
			if (servidor == null)
			{
				servidor = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
				Element raiz = servidor.createElement("Documento");
				raiz.setAttribute("tipo", "SERVIDOR");
				raiz.setAttribute("version", "1.0");
				servidor.appendChild(raiz);
			}
			Element raiz = servidor.getDocumentElement();
			raiz.setAttribute("host-proxy", hostProxy);
			raiz.setAttribute("port-proxy", puertoProxy);
			raiz.setAttribute("usuario-proxy", usuarioProxy);
			raiz.setAttribute("clave-proxy", claveProxy);
			// Writes the whole in-memory DOM, so anything else already in it is saved again.
			guarda();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	void guarda() throws Exception
	{
		escribe(servidor, getArchivoServidor());
	}

	/** El catálogo de tipos de documento (conf/servidor.xml), null si no existe. */
	public Document getDoc()
	{
		return servidor;
	}

	/**
	 * Busca el tipo de documento (codigo, version) en el catálogo; null si no está.
	 */
	public TipoDocumento getTipoDocumento(String codigo, String version, Document doc)
	{
		if (doc == null || codigo == null || version == null)
			return null;
		// getElementsByTagName walks all descendants in document order, and the first element
		// matching both codigo and version wins.
		NodeList tipos = doc.getElementsByTagName("tipo-documento");
		for (int i = 0; i < tipos.getLength(); i++)
		{
			Element tipo = (Element) tipos.item(i);
			if (tipo.getAttribute("codigo").equals(codigo) && tipo.getAttribute("version").equals(version))
				return new TipoDocumento(this, tipo);
		}
		return null;
	}

	public TipoDocumento getTipoDocumento(String tipo, String version)
	{
		// Searches the in-memory DOM, which reflects any proxy change made since loading.
		return getTipoDocumento(tipo, version, getDoc());
	}
}
