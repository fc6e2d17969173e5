/*
 * Calls a remote SOAP 1.1 RPC/encoded service over HTTP POST. Static state set by main (sms_home,
 * the proxy flag and config) is shared by all instances; getConfig runs main(null) when config is
 * still null, which gives the working directory and no proxy. llamar builds the envelope from
 * parallel name and value arrays, posts it, and returns the element inside the response wrapper.
 * registros turns that element into a Vector of rows, and texto turns it into a string. Most
 * public calls put usuario and clave first through nombresUsuario and conUsuario, while the
 * catalog calls send none. procesaEntrada uploads the files in home/mensajes one by one, deleting
 * each after the server accepts it.
 */
package sms.soap;

import aereo.action.VersionAction;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Base64;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Cliente del servicio web de Aduanas: SOAP 1.1 estilo RPC, espacio de nombres
 * VersionAction.getUri(), en &lt;protocolo&gt;://&lt;server&gt; + VersionAction.getServiceName(), con los
 * datos de Config (y su proxy cuando main recibe "-p").
 * Los Vector traen en [0] "ok" o "error" y desde [1] las filas (Hashtable de String).
 * Los String traen el XML, "" (o "---") si no existe, o "error".
 */
public class Start
{
	/**
	 * Set by main; procesaEntrada reads it directly instead of going through getConfig.
	 */
	public static String sms_home;
	/**
	 * Reset to false on every main call, so the proxy is used only when the latest main call
	 * received "-p".
	 */
	private static boolean proxy = false;
	private static Config config;

	private static final String SOAPENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String SOAPENC = "http://schemas.xmlsoap.org/soap/encoding/";
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	public Start()
	{
	}

	/**
	 * {"-p", home, null}: usa el proxy de la configuración; {home, null, null}: sin proxy.
	 */
	public static void main(String[] args)
	{
		String home = null;
		// A "-p" with no second argument gives a null home, so the working directory is used.
		proxy = false;
		if (args != null && args.length > 0)
		{
			if ("-p".equals(args[0]))
			{
				proxy = true;
				if (args.length > 1)
					home = args[1];
			}
			else
				home = args[0];
		}
		if (home == null)
		{
			try
			{
				// The canonical path is preferred; if resolving it throws, the absolute path is
				// used.
				home = new File(".").getCanonicalPath();
			}
			catch (Exception e)
			{
				home = new File(".").getAbsolutePath();
			}
		}
		sms_home = home;
		// Config reads both XML files at this point, so later edits to the files are seen only
		// after another main call.
		config = new Config(home);
	}

	private static Config getConfig()
	{
		if (config == null)
			main(null);
		return config;
	}

	/**
	 * Llama a la operación remota y devuelve el elemento de retorno. Lanza IOException si no hay
	 * respuesta o el código HTTP no es 200, y Exception si el servidor responde con un Fault.
	 */
	private Element llamar(String operacion, String[] nombres, String[] valores) throws Exception
	{
		Config c = getConfig();
		URL url = new URL(c.getProtocolo().toLowerCase() + "://" + c.getServer() + VersionAction.getServiceName());
		HttpURLConnection con;
		// The proxy is used only with "-p" and a non-blank host; a blank or non-numeric port then
		// makes parseInt throw.
		if (proxy && !c.getHostProxy().equals(""))
		{
			con = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP,
					new InetSocketAddress(c.getHostProxy(), Integer.parseInt(c.getPortProxy().trim()))));
			// The Proxy-Authorization header carries "user:password" as ISO-8859-1 bytes,
			// Base64-encoded after "Basic ".
			if (!c.getUsuarioProxy().equals(""))
				con.setRequestProperty("Proxy-Authorization", "Basic " + Base64.getEncoder().encodeToString(
						(c.getUsuarioProxy() + ":" + c.getClaveProxy()).getBytes("ISO-8859-1")));
		}
		else
			con = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
		// 15 s to connect and 60 s to read; a timeout surfaces as an exception from this method.
		con.setConnectTimeout(15000);
		con.setReadTimeout(60000);
		con.setDoOutput(true);
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		// SOAP 1.1 expects a SOAPAction header, sent here as an empty quoted string.
		con.setRequestProperty("SOAPAction", "\"\"");

		//Mensaje
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element env = doc.createElementNS(SOAPENV, "soapenv:Envelope");
		// Declares xsi and xsd on the envelope, because each parameter carries an xsi:type of
		// xsd:string.
		env.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:xsi", XSI);
		env.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
		doc.appendChild(env);
		Element body = doc.createElementNS(SOAPENV, "soapenv:Body");
		env.appendChild(body);
		// The operation element uses prefix ns1 in the service namespace and declares SOAP
		// encoding, which makes the call RPC/encoded.
		Element op = doc.createElementNS(VersionAction.getUri(), "ns1:" + operacion);
		op.setAttributeNS(SOAPENV, "soapenv:encodingStyle", SOAPENC);
		body.appendChild(op);
		for (int i = 0; i < nombres.length; i++)
		{
			// Parameters are unqualified elements in the order of nombres; valores must be at
			// least as long.
			Element p = doc.createElement(nombres[i]);
			p.setAttributeNS(XSI, "xsi:type", "xsd:string");
			// A null value is sent as an empty element.
			p.setTextContent(valores[i] == null ? "" : valores[i]);
			op.appendChild(p);
		}
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The message is serialized to bytes first, in UTF-8, which matches the charset in
		// Content-Type.
		t.transform(new DOMSource(doc), new StreamResult(bos));
		OutputStream os = con.getOutputStream();
		os.write(bos.toByteArray());
		os.close();

		//Respuesta
		int status = con.getResponseCode();
		// A SOAP fault arrives with status 500 on the error stream, so that stream is read instead
		// of failing at once.
		InputStream is = (status == 200 ? con.getInputStream() : con.getErrorStream());
		// Read as (not 200 and not 500) or no stream.
		if (status != 200 && status != 500 || is == null)
			throw new IOException("Respuesta HTTP " + status + " de " + url);
		Document resp;
		try
		{
			// The parser is namespace-aware, so getLocalName returns "Body" and "Fault" whatever
			// prefix the server uses.
			resp = nuevoParser().parse(is);
		}
		finally
		{
			is.close();
		}
		Element rBody = primerHijo(resp.getDocumentElement(), "Body");
		Element r = primerHijo(rBody, null);
		// A missing Body or an empty Body both give a null r here, and both are reported as a
		// Fault.
		if (r == null || r.getLocalName().equals("Fault"))
		{
			Element fs = r == null ? null : primerHijo(r, "faultstring");
			throw new Exception("SOAP Fault en " + operacion + ": " + (fs == null ? "" : fs.getTextContent()));
		}
		// A 500 whose body is not a Fault still fails, but as an IOException.
		if (status != 200)
			throw new IOException("Respuesta HTTP " + status + " de " + url);
		// Inside the RPC response wrapper, the first element child is the return value.
		Element ret = primerHijo(r, null);
		if (ret == null)
			throw new Exception("Respuesta sin valor en " + operacion);
		return ret;
	}

	private static javax.xml.parsers.DocumentBuilder nuevoParser() throws Exception
	{
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder();
	}

	/** Primer elemento hijo con ese nombre local (cualquiera si nombre es null). */
	private static Element primerHijo(Element padre, String nombre)
	{
		// Returning null for a null parent lets the Body and wrapper lookups chain without
		// separate checks.
		if (padre == null)
			return null;
		for (Node n = padre.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n.getNodeType() == Node.ELEMENT_NODE
					&& (nombre == null || nombre.equals(n.getLocalName())))
				return (Element) n;
		}
		return null;
	}

	/** Arreglo de registros "clave=valor" separados por TAB: {"ok", Hashtable, ...}; {"error"} si falla. */
	private Vector registros(String operacion, String[] nombres, String[] valores)
	{
		Vector v = new Vector();
		try
		{
			Element ret = llamar(operacion, nombres, valores);
			v.add("ok");
			// Each element child of the return value is one row.
			for (Element it = primerHijo(ret, null); it != null; it = siguiente(it))
			{
				Hashtable fila = new Hashtable();
				// Fields are split at the first '='. For example, "a=1\tb=x=y" gives a to "1" and
				// b to "x=y"; fields with no '=' or starting with '=' are dropped.
				String[] campos = it.getTextContent().split("\t");
				for (int i = 0; i < campos.length; i++)
				{
					int x = campos[i].indexOf('=');
					if (x > 0)
						fila.put(campos[i].substring(0, x), campos[i].substring(x + 1));
				}
				v.add(fila);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Rows read before the error are discarded, so the caller gets only {"error"}.
			v.clear();
			v.add("error");
		}
		return v;
	}

	private static Element siguiente(Element e)
	{
		for (Node n = e.getNextSibling(); n != null; n = n.getNextSibling())
		{
			if (n.getNodeType() == Node.ELEMENT_NODE)
				return (Element) n;
		}
		return null;
	}

	/** Valor simple como texto; "error" si falla. */
	private String texto(String operacion, String[] nombres, String[] valores)
	{
		try
		{
			// The whole text of the return value, which for an empty element is "".
			return llamar(operacion, nombres, valores).getTextContent();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "error";
		}
	}

	private String[] conUsuario(String[] valores)
	{
		// Pairs with nombresUsuario: both put usuario and clave in slots 0 and 1 and shift the
		// rest by two, so names and values stay aligned.
		String[] v = new String[valores.length + 2];
		v[0] = getConfig().getUsuario();
		v[1] = getConfig().getClave();
		System.arraycopy(valores, 0, v, 2, valores.length);
		return v;
	}

	private static String[] nombresUsuario(String[] nombres)
	{
		String[] n = new String[nombres.length + 2];
		n[0] = "usuario";
		n[1] = "clave";
		System.arraycopy(nombres, 0, n, 2, nombres.length);
		return n;
	}

	/**
	 * 1 válido, 0 usuario o clave inválidos, 2 sin respuesta del servidor, 3 cuenta no vigente.
	 */
	public int isUserValido()
	{
		try
		{
			Element ret = llamar("validaUsuario", new String[] {"usuario", "clave"},
					new String[] {getConfig().getUsuario(), getConfig().getClave()});
			// The text is trimmed before parsing, and a non-numeric reply falls into the catch as
			// 2.
			return Integer.parseInt(ret.getTextContent().trim());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return 2;
		}
	}

	/** [1] = {"tipo-id","valor-id","nombre"[,"observacion"]} del emisor del usuario. */
	public Vector getDatosEmisor()
	{
		// Empty arrays, so only usuario and clave are sent.
		return registros("getDatosEmisor", nombresUsuario(new String[0]), conUsuario(new String[0]));
	}

	/** [1] = {"nivel","modificacion","correccion","fecha"} de la versión publicada. */
	public Vector getDatosSoftware(String sistema, String estado)
	{
		// Sent without credentials, as are getPaises, getIATA, getOperadores and
		// getGlosasLocacionesIATA.
		return registros("getDatosSoftware", new String[] {"sistema", "estado"}, new String[] {sistema, estado});
	}

	/**
	 * Envía cada documento de home/mensajes. 1 todos enviados, 2 sin respuesta del servidor, 0
	 * usuario o clave inválidos, 3 cuenta no vigente, -1 carpeta vacía o documento inválido.
	 */
	public int procesaEntrada(Shell shell)
	{
		// CarpetaDoc returns the .xml files sorted by name, so they are sent in that order.
		CarpetaDoc carpeta = new CarpetaDoc(new File(sms_home + "/mensajes"));
		File[] archivos = carpeta.getArchivos();
		if (archivos.length == 0)
			return -1;
		for (int i = 0; i < archivos.length; i++)
		{
			String nombre, xml;
			try
			{
				Documento doc = new Documento(archivos[i], carpeta);
				nombre = doc.getNombreArchivo();
				xml = doc.getDocXML().toXML();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// A file that fails to load stops the run with -1, and files already sent in this
				// call have been deleted.
				return -1;
			}
			int resp;
			try
			{
				Element ret = llamar("enviaDocumento", nombresUsuario(new String[] {"nombreArchivo", "xml"}),
						conUsuario(new String[] {nombre, xml}));
				resp = Integer.parseInt(ret.getTextContent().trim());
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// Any network, HTTP, fault or parse failure stops the run, and this file and later
				// ones stay in the folder.
				return 2;
			}
			// The first reply other than 1 is returned as is, and the file that got it is not
			// deleted.
			if (resp != 1)
				return resp;
			// A file is deleted only after the server has returned 1 for it.
			archivos[i].delete();
		}
		return 1;
	}

	public String getXMLDocAprobado(String idServ)
	{
		return texto("getXMLDocAprobado", nombresUsuario(new String[] {"idServ"}), conUsuario(new String[] {idServ}));
	}

	public String getXMLDocAprobadoxId(String idServ, String correlativo)
	{
		return texto("getXMLDocAprobadoxId", nombresUsuario(new String[] {"idServ", "correlativo"}),
				conUsuario(new String[] {idServ, correlativo}));
	}

	public String getXMLDocRechazado(String nroRef, String tipoDoc, String version, String opcion)
	{
		return texto("getXMLDocRechazado", nombresUsuario(new String[] {"nroRef", "tipoDoc", "version", "opcion"}),
				conUsuario(new String[] {nroRef, tipoDoc, version, opcion}));
	}

	/** [1..] = "E|texto" (error) o "W|texto" (advertencia). */
	public Vector getLogDocRechazado(String nroRef, String tipoDoc)
	{
		Vector v = new Vector();
		try
		{
			Element ret = llamar("getLogDocRechazado", nombresUsuario(new String[] {"nroRef", "tipoDoc"}),
					conUsuario(new String[] {nroRef, tipoDoc}));
			v.add("ok");
			// Log lines are returned as raw strings, without the key=value split that registros
			// does.
			for (Element it = primerHijo(ret, null); it != null; it = siguiente(it))
				v.add(it.getTextContent());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			v.clear();
			v.add("error");
		}
		return v;
	}

	public Vector getDocsTramitados(String desde, String hasta, String tipoDoc, String version)
	{
		return registros("getDocsTramitados", nombresUsuario(new String[] {"desde", "hasta", "tipoDoc", "version"}),
				conUsuario(new String[] {desde, hasta, tipoDoc, version}));
	}

	public Vector getDocsTramitadosPorEstado(String desde, String hasta, String tipoDoc, String version, String estado)
	{
		return registros("getDocsTramitadosPorEstado",
				nombresUsuario(new String[] {"desde", "hasta", "tipoDoc", "version", "estado"}),
				conUsuario(new String[] {desde, hasta, tipoDoc, version, estado}));
	}

	public Vector getDocTramitadoHist(String nroRef, String tipoDoc, String version)
	{
		return registros("getDocTramitadoHist", nombresUsuario(new String[] {"nroRef", "tipoDoc", "version"}),
				conUsuario(new String[] {nroRef, tipoDoc, version}));
	}

	/**
	 * true si el servidor ya procesó el documento; también true si no responde, para que la
	 * consulta siguiente muestre el error de red.
	 */
	public boolean isDocProcesado(String nroRef)
	{
		String r = texto("isDocProcesado", nombresUsuario(new String[] {"nroRef"}), conUsuario(new String[] {nroRef}));
		// Only the exact trimmed text "false" gives false; "error" from texto, or "FALSE", gives
		// true.
		return !r.trim().equals("false");
	}

	public Vector getDocTramitado(String nroRef, String tipoDoc, String version, String idImagen, String tipoAccion)
	{
		return registros("getDocTramitado",
				nombresUsuario(new String[] {"nroRef", "tipoDoc", "version", "idImagen", "tipoAccion"}),
				conUsuario(new String[] {nroRef, tipoDoc, version, idImagen, tipoAccion}));
	}

	/** Filas {"pais","id_pais","cod_pais"}. */
	public Vector getPaises()
	{
		// Empty arrays, so the operation element carries no parameters.
		return registros("getPaises", new String[0], new String[0]);
	}

	/** Filas {"cod_pais","locacion","cod_locacion"} del país codPais. */
	public Vector getIATA(String codPais)
	{
		return registros("getIATA", new String[] {"codPais"}, new String[] {codPais});
	}

	/** Filas {"nombre","rut","ciudad","direccion"}; "***" = sin dato. */
	public Vector getOperadores(String tipo)
	{
		return registros("getOperadores", new String[] {"tipo"}, new String[] {tipo});
	}

	/** Filas {"valor","descripcion","nombreciudad","nombrepais"} de los códigos unidos por '#'. */
	public Vector getGlosasLocacionesIATA(String codigos)
	{
		return registros("getGlosasLocacionesIATA", new String[] {"codigos"}, new String[] {codigos});
	}
}
