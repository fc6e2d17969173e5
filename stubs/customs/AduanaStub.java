/*
 * STAND-IN FOR THE CUSTOMS WEB SERVICE (SmdtWS/SmdtService.jws, namespace urn:aduana:Documentos).
 * It is NOT the customs server: it is a small SOAP 1.1 (RPC) server on the JDK alone that lets SDA
 * (sms.soap.Start) run and be tested on this machine. It answers from the seed data in its data folder
 * (usuarios, emisores, software, paises, aeropuertos, operadores: '|'-separated text files) and from the
 * documents it receives, which it keeps in memory: each received document stays pending for a few
 * seconds, then is checked by rules on its content and accepted (codEstado acp; a new version for M/A,
 * mod/acl; annulment for N, anu, which also turns every row of the annulled document to anu) or rejected
 * (rec, E|/W| log). An accepted document conforms (cmp) the acp/mod rows of each accepted, not annulled
 * document of the user it names in its Referencias (tipo-documento, numero): a PELDATRA referenced by a
 * GA, a master GA referenced by a GA.
 *
 * Start (from the project root):  java stubs/customs/AduanaStub.java [port] [data folder] [delay seconds]
 * Defaults: 18080, stubs/customs/data, 3. It listens on 127.0.0.1 only.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class AduanaStub {
	static final String RUTA = "/SmdtWS/SmdtService.jws", NS = "urn:aduana:Documentos";
	static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/", ENC = "http://schemas.xmlsoap.org/soap/encoding/";
	static final String XSI = "http://www.w3.org/2001/XMLSchema-instance", XMLNS = "http://www.w3.org/2000/xmlns/";

	static File datos;
	static long demora;
	static final List<Tx> txs = new ArrayList<>();
	static int sigIdServ = 1000, sigAceptacion = 0;

	/** One received document (one transaction) and what became of it. */
	static class Tx {
		String usuario, tipoDoc, version, xml, nroRefOrig, nroRef, tipoAccion, situacion = "S", codEstado;
		String fecha, idServ = "0", versionDoc = "0", idImagen, nroEnc = "---";
		long recibido = System.currentTimeMillis();
		boolean anulado;
		List<String> log = new ArrayList<>();
	}

	static class Falla extends Exception {
		Falla(String m) { super(m); }
	}

	public static void main(String[] a) throws Exception {
		int puerto = a.length > 0 ? Integer.parseInt(a[0]) : 18080;
		datos = new File(a.length > 1 ? a[1] : "stubs/customs/data");
		demora = (a.length > 2 ? Long.parseLong(a[2]) : 3) * 1000;
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
		s.createContext(RUTA, AduanaStub::atiende);
		s.start();
		System.out.println("Stand-in del servicio de Aduanas en http://127.0.0.1:" + puerto + RUTA + " (datos " + datos + ")");
	}

	// ---------------------------------------------------------------- SOAP

	static void atiende(HttpExchange ex) {
		int status = 200;
		byte[] salida;
		try {
			if (!ex.getRequestURI().getPath().equals(RUTA)) {
				status = 404;
				salida = "Not found".getBytes();
			} else if (!ex.getRequestMethod().equals("POST")) {
				status = 405;
				salida = "Solo POST".getBytes();
			} else {
				Document req = parser().parse(ex.getRequestBody());
				Element op = hijo(hijo(req.getDocumentElement(), "Body"), null);
				Map<String, String> p = new LinkedHashMap<>();
				for (Element e = hijo(op, null); e != null; e = sig(e))
					p.put(e.getLocalName() != null ? e.getLocalName() : e.getNodeName(), e.getTextContent());
				Object r;
				try {
					synchronized (txs) {
						procesaPendientes();
						r = opera(op.getLocalName(), p);
					}
					salida = respuesta(op.getLocalName(), r);
				} catch (Falla f) {
					status = 500;
					salida = falla("Server", f.getMessage());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			salida = falla("Client", "Solicitud SOAP inválida: " + e);
		}
		try {
			ex.getResponseHeaders().set("Content-Type", status == 404 || status == 405 ? "text/plain" : "text/xml; charset=utf-8");
			ex.sendResponseHeaders(status, salida.length);
			OutputStream os = ex.getResponseBody();
			os.write(salida);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static Object opera(String op, Map<String, String> p) throws Exception {
		switch (op) {
		case "validaUsuario": return valida(p.get("usuario"), p.get("clave"));
		case "getDatosEmisor": return datosEmisor(usuario(p));
		case "getDatosSoftware": return datosSoftware(p.get("sistema"), p.get("estado"));
		case "getPaises": return paises();
		case "getIATA": return iata(p.get("codPais"));
		case "getOperadores": return operadores(p.get("tipo"));
		case "getGlosasLocacionesIATA": return glosas(p.get("codigos"));
		case "enviaDocumento": return envia(p);
		case "getDocsTramitados": return filas(rango(usuario(p), p, null));
		case "getDocsTramitadosPorEstado": return filas(rango(usuario(p), p, p.get("estado")));
		case "getDocTramitadoHist": return filas(historia(usuario(p), p.get("nroRef"), p.get("tipoDoc"), p.get("version")));
		case "getDocTramitado": return filas(ultimo(usuario(p), p));
		case "isDocProcesado": return procesado(usuario(p), p.get("nroRef"));
		case "getXMLDocAprobado": return aprobado(usuario(p), p.get("idServ"), null);
		case "getXMLDocAprobadoxId": return aprobado(usuario(p), p.get("idServ"), p.get("correlativo"));
		case "getXMLDocRechazado": return rechazado(usuario(p), p);
		case "getLogDocRechazado": return logRechazado(usuario(p), p.get("nroRef"), p.get("tipoDoc"));
		default: throw new Falla("Operación desconocida: " + op);
		}
	}

	/** Integer -> xsd:int, Boolean -> xsd:boolean, String -> xsd:string, List -> soapenc:Array of xsd:string. */
	static byte[] respuesta(String op, Object r) throws Exception {
		Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element body = sobre(d);
		Element resp = d.createElementNS(NS, "ns1:" + op + "Response");
		resp.setAttributeNS(ENV, "soapenv:encodingStyle", ENC);
		body.appendChild(resp);
		Element ret = d.createElement(op + "Return");
		resp.appendChild(ret);
		if (r instanceof List) {
			List<?> l = (List<?>) r;
			ret.setAttributeNS(XSI, "xsi:type", "soapenc:Array");
			ret.setAttributeNS(ENC, "soapenc:arrayType", "xsd:string[" + l.size() + "]");
			for (Object o : l) {
				Element it = d.createElement("item");
				it.setAttributeNS(XSI, "xsi:type", "xsd:string");
				it.setTextContent(o.toString());
				ret.appendChild(it);
			}
		} else {
			ret.setAttributeNS(XSI, "xsi:type", r instanceof Integer ? "xsd:int" : r instanceof Boolean ? "xsd:boolean" : "xsd:string");
			ret.setTextContent(r.toString());
		}
		return bytes(d);
	}

	static byte[] falla(String codigo, String texto) {
		try {
			Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element f = d.createElementNS(ENV, "soapenv:Fault");
			sobre(d).appendChild(f);
			Element c = d.createElement("faultcode");
			c.setTextContent("soapenv:" + codigo);
			f.appendChild(c);
			Element s = d.createElement("faultstring");
			s.setTextContent(texto);
			f.appendChild(s);
			return bytes(d);
		} catch (Exception e) {
			return texto.getBytes();
		}
	}

	static Element sobre(Document d) {
		Element env = d.createElementNS(ENV, "soapenv:Envelope");
		env.setAttributeNS(XMLNS, "xmlns:soapenc", ENC);
		env.setAttributeNS(XMLNS, "xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
		env.setAttributeNS(XMLNS, "xmlns:xsi", XSI);
		d.appendChild(env);
		Element body = d.createElementNS(ENV, "soapenv:Body");
		env.appendChild(body);
		return body;
	}

	static byte[] bytes(Document d) throws Exception {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		t.transform(new DOMSource(d), new StreamResult(bos));
		return bos.toByteArray();
	}

	static javax.xml.parsers.DocumentBuilder parser() throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder();
	}

	static Element hijo(Element padre, String nombre) {
		if (padre == null) return null;
		for (Node n = padre.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE && (nombre == null || nombre.equals(n.getLocalName() != null ? n.getLocalName() : n.getNodeName())))
				return (Element) n;
		return null;
	}

	static Element sig(Element e) {
		for (Node n = e.getNextSibling(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE) return (Element) n;
		return null;
	}

	/** A record: key=value pairs joined by TAB (no TAB or newline in values). */
	static String registro(String... kv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			if (kv[i + 1] == null) continue;
			if (sb.length() > 0) sb.append('\t');
			sb.append(kv[i]).append('=').append(kv[i + 1].replaceAll("[\t\r\n]", " "));
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- seed data

	/** Rows of a seed file: '|'-separated, '#' starts a comment line. Read on every request. */
	static List<String[]> seed(String archivo) throws Exception {
		List<String[]> l = new ArrayList<>();
		for (String linea : Files.readAllLines(new File(datos, archivo).toPath(), StandardCharsets.UTF_8)) {
			if (linea.trim().isEmpty() || linea.startsWith("#")) continue;
			String[] c = linea.split("\\|", -1);
			for (int i = 0; i < c.length; i++) c[i] = c[i].trim();
			l.add(c);
		}
		return l;
	}

	/** 1 valid, 0 unknown user or wrong password, 3 account not current. */
	static int valida(String usuario, String clave) throws Exception {
		for (String[] u : seed("usuarios.txt"))
			if (u[0].equals(usuario))
				return !u[1].equals(clave) ? 0 : u[2].equalsIgnoreCase("S") ? 1 : 3;
		return 0;
	}

	static String usuario(Map<String, String> p) throws Exception {
		int v = valida(p.get("usuario"), p.get("clave"));
		if (v != 1) throw new Falla(v == 3 ? "Cuenta no vigente" : "Usuario o clave inválidos");
		return p.get("usuario");
	}

	static List<String> datosEmisor(String usuario) throws Exception {
		for (String[] e : seed("emisores.txt"))
			if (e[0].equals(usuario))
				return List.of(registro("tipo-id", e[1], "valor-id", e[2], "nombre", e[3]));
		return List.of(registro("tipo-id", "", "valor-id", "", "nombre", usuario,
				"observacion", "El usuario " + usuario + " no tiene emisor registrado"));
	}

	/** The version published for the system in that state; states other than T and B are production (P). */
	static List<String> datosSoftware(String sistema, String estado) throws Exception {
		String e = "T".equals(estado) || "B".equals(estado) ? estado : "P";
		List<String> l = new ArrayList<>();
		for (String[] s : seed("software.txt"))
			if (s[0].equalsIgnoreCase(sistema) && s[1].equals(e))
				l.add(registro("nivel", s[2], "modificacion", s[3], "correccion", s[4], "fecha", s[5]));
		return l;
	}

	static List<String> paises() throws Exception {
		List<String> l = new ArrayList<>();
		for (String[] p : seed("paises.txt"))
			l.add(registro("pais", p[0], "id_pais", p[1], "cod_pais", p[2]));
		return l;
	}

	static List<String> iata(String codPais) throws Exception {
		List<String> l = new ArrayList<>();
		for (String[] a : seed("aeropuertos.txt"))
			if (a[0].equalsIgnoreCase(codPais))
				l.add(registro("cod_pais", a[0], "locacion", a[2], "cod_locacion", a[0] + a[1]));
		return l;
	}

	static List<String> operadores(String tipo) throws Exception {
		List<String> l = new ArrayList<>();
		for (String[] o : seed("operadores.txt"))
			if (o[0].equals(tipo))
				l.add(registro("nombre", o[2], "rut", o[1], "ciudad", o[3].isEmpty() ? "***" : o[3],
						"direccion", o[4].isEmpty() ? "***" : o[4]));
		return l;
	}

	static List<String> glosas(String codigos) throws Exception {
		List<String> l = new ArrayList<>();
		for (String c : codigos.split("#")) {
			String[] a = aeropuerto(c.trim());
			if (a != null)
				l.add(registro("valor", a[1], "descripcion", a[2], "nombreciudad", a[3], "nombrepais", nombrePais(a[0])));
		}
		return l;
	}

	static String[] aeropuerto(String codigo) throws Exception {
		for (String[] a : seed("aeropuertos.txt"))
			if (!codigo.isEmpty() && a[1].equalsIgnoreCase(codigo)) return a;
		return null;
	}

	static String nombrePais(String cod) throws Exception {
		for (String[] p : seed("paises.txt"))
			if (p[2].equalsIgnoreCase(cod)) return p[0];
		return cod;
	}

	// ---------------------------------------------------------------- received documents

	/** 1 received, 0 wrong user or password, 3 account not current, -1 unknown file name or document type. */
	static int envia(Map<String, String> p) throws Exception {
		int v = valida(p.get("usuario"), p.get("clave"));
		if (v != 1) return v;
		// SNA-<tipo>-<version>-[<accion>-]<referencia>[-extras].xml
		String nombre = p.get("nombreArchivo");
		if (nombre == null || !nombre.endsWith(".xml")) return -1;
		List<String> partes = new ArrayList<>();
		for (String s : nombre.substring(0, nombre.length() - 4).split("-"))
			if (!s.isEmpty()) partes.add(s);
		if (partes.size() < 4 || !partes.get(0).equals("SNA") || !Arrays.asList("GA", "PELDATRA").contains(partes.get(1))
				|| !partes.get(2).equals("2.0"))
			return -1;
		Tx t = new Tx();
		t.usuario = p.get("usuario");
		t.tipoDoc = partes.get(1);
		t.version = partes.get(2);
		t.tipoAccion = "I";
		int i = 3;
		if (partes.get(3).length() == 1 && "IMANV".contains(partes.get(3)) && partes.size() > 4)
			t.tipoAccion = partes.get(i++);
		t.nroRefOrig = t.nroRef = desescapa(partes.get(i));
		t.xml = p.get("xml");
		t.fecha = ahora();
		txs.add(t);
		return 1;
	}

	/** "12.(45).3" -> "12-3" (the client escapes '-' and other characters in file names). */
	static String desescapa(String s) {
		StringBuilder sb = new StringBuilder();
		int i = 0, e;
		while ((e = s.indexOf(".(", i)) >= 0) {
			int x = s.indexOf(").", e);
			if (x < 0) break;
			sb.append(s, i, e).append((char) Integer.parseInt(s.substring(e + 2, x)));
			i = x + 2;
		}
		return sb.append(s.substring(i)).toString();
	}

	static String ahora() {
		return new Timestamp(System.currentTimeMillis() / 1000 * 1000).toString();
	}

	/** Documents received at least 'demora' ago are processed before any request is answered. */
	static void procesaPendientes() throws Exception {
		for (Tx t : txs)
			if (t.situacion.equals("S") && System.currentTimeMillis() - t.recibido >= demora)
				procesa(t);
	}

	static void procesa(Tx t) throws Exception {
		Element r = null;
		try {
			r = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new java.io.StringReader(t.xml))).getDocumentElement();
		} catch (Exception e) {
			t.log.add("E|Documento XML mal formado: " + e.getMessage());
		}
		Tx destino = null;
		if (r != null) {
			if (!r.getTagName().equals("Documento") || !t.tipoDoc.equals(r.getAttribute("tipo")) || !t.version.equals(r.getAttribute("version")))
				t.log.add("E|El documento no es " + t.tipoDoc + " versión " + t.version);
			String ref = r.getAttribute("numero-referencia"), acc = r.getAttribute("tipo-accion");
			if (ref.isEmpty()) t.log.add("E|Falta el número de referencia");
			else t.nroRefOrig = t.nroRef = ref;
			if (!r.getAttribute("numero-referencia-original").isEmpty()) t.nroRefOrig = r.getAttribute("numero-referencia-original");
			if (acc.length() != 1 || !"IMAN".contains(acc)) t.log.add("E|Tipo de acción inválido: '" + acc + "'");
			else t.tipoAccion = acc;
			if (t.tipoAccion.equals("N")) {
				destino = porIdServ(t, r.getAttribute("id-documento-servidor"));
				if (destino == null) t.log.add("E|No existe documento aceptado con id " + r.getAttribute("id-documento-servidor"));
				else if (destino.anulado) t.log.add("E|El documento " + destino.nroRefOrig + " ya está anulado");
			} else {
				String emi = revisaContenido(t, r);
				if (!emi.isEmpty() && !emi.equals(valorIdEmisor(t.usuario)))
					t.log.add("W|El emisor " + emi + " no corresponde al emisor registrado del usuario");
				if (t.tipoAccion.equals("I")) {
					for (Tx o : txs)
						if (o != t && aceptada(o) && !o.anulado && o.usuario.equals(t.usuario) && o.tipoDoc.equals(t.tipoDoc) && o.nroRefOrig.equals(t.nroRefOrig)) {
							t.log.add("E|El documento " + t.nroRefOrig + " ya fue aceptado (id " + o.idServ + ")");
							break;
						}
				} else {
					destino = porIdServ(t, r.getAttribute("id-documento"));
					if (destino == null) destino = porReferencia(t, ref, r.getAttribute("numero-referencia-original"));
					if (destino == null) t.log.add("E|No existe documento aceptado con referencia " + ref);
					else if (destino.anulado) t.log.add("E|El documento " + destino.nroRefOrig + " está anulado");
				}
			}
			if (!t.tipoAccion.equals("I") && !tieneItem(r, "Observaciones", "nombre", "MOT"))
				t.log.add("E|Falta la observación MOT (motivo) para la acción " + t.tipoAccion);
			if (t.tipoDoc.equals("GA")) {
				if (!r.getAttribute("correlativo-parcial").isEmpty()) t.idImagen = r.getAttribute("correlativo-parcial");
				Element ref2 = item(r, "Referencias", "tipo-documento", "PELDATRA");
				if (ref2 != null && !ref2.getAttribute("numero").isEmpty()) t.nroEnc = ref2.getAttribute("numero");
				if (!r.getAttribute("peldatra-ref").isEmpty()) t.nroEnc = r.getAttribute("peldatra-ref");
			}
		}
		boolean rechazado = false;
		for (String l : t.log) rechazado |= l.startsWith("E|");
		t.situacion = "N";
		t.fecha = ahora();
		if (rechazado) {
			t.codEstado = "rec";
			return;
		}
		if (destino == null) {
			t.idServ = String.valueOf(++sigIdServ);
			t.versionDoc = "1";
			t.codEstado = "acp";
			if (t.tipoDoc.equals("PELDATRA"))
				t.nroRef = Calendar.getInstance().get(Calendar.YEAR) + String.format("%06d", ++sigAceptacion);
		} else {
			t.idServ = destino.idServ;
			t.versionDoc = String.valueOf(Integer.parseInt(destino.versionDoc) + 1);
			t.nroRefOrig = destino.nroRefOrig;
			t.nroRef = destino.nroRef;
			if (t.idImagen == null) t.idImagen = destino.idImagen;
			if (t.nroEnc.equals("---")) t.nroEnc = destino.nroEnc;
			t.codEstado = t.tipoAccion.equals("M") ? "mod" : t.tipoAccion.equals("A") ? "acl" : "anu";
			if (t.tipoAccion.equals("N"))
				for (Tx o : txs) if (o.idServ.equals(t.idServ)) { o.anulado = true; o.codEstado = "anu"; }
		}
		for (Element i = hijo(hijo(r, "Referencias"), null); i != null; i = sig(i))
			for (Tx o : txs)
				if (o != t && aceptada(o) && !o.anulado && o.usuario.equals(t.usuario) && o.tipoDoc.equals(i.getAttribute("tipo-documento")) && deRef(o, i.getAttribute("numero")))
					for (Tx x : txs) if (x.idServ.equals(o.idServ) && Arrays.asList("acp", "mod").contains(x.codEstado)) x.codEstado = "cmp";
	}

	/** Content rules of a PELDATRA or GA (I, M, A). Returns the issuer's valor-id ("" if none). */
	static String revisaContenido(Tx t, Element r) throws Exception {
		Element emi = item(r, "Participaciones", "nombre", "EMI");
		if (emi == null || emi.getAttribute("valor-id").isEmpty()) t.log.add("E|Falta el emisor (EMI) con su identificación");
		else if (emi.getAttribute("tipo-id").equals("RUT") && !rutValido(emi.getAttribute("valor-id")))
			t.log.add("E|RUT del emisor inválido: " + emi.getAttribute("valor-id"));
		fecha(t, r, "FEM", "dd-MM-yyyy", true);
		Element opt = item(r, "OpTransporte", null, null);
		if (opt == null) t.log.add("E|Falta la operación de transporte");
		for (String lugar : new String[] {"PE", "PD"}) {
			Element loc = item(r, "Locaciones", "nombre", lugar);
			if (loc == null) { if (t.tipoDoc.equals("PELDATRA")) t.log.add("E|Falta la locación " + lugar); }
			else if (aeropuerto(loc.getAttribute("codigo")) == null)
				t.log.add("W|La locación " + lugar + " " + loc.getAttribute("codigo") + " no está registrada");
		}
		if (t.tipoDoc.equals("PELDATRA")) {
			if (!Arrays.asList("I", "S").contains(r.getAttribute("tipo-manifiesto"))) t.log.add("E|Tipo de manifiesto inválido");
			if (opt != null && (opt.getAttribute("registro-nave").isEmpty() || opt.getAttribute("viaje").isEmpty()))
				t.log.add("E|Faltan la matrícula o el viaje de la nave");
			if (!fecha(t, r, "FZARPE", "dd-MM-yyyy HH:mm", false) & !fecha(t, r, "FARRIBO", "dd-MM-yyyy HH:mm", false))
				t.log.add("E|Falta la fecha de zarpe o de arribo");
		} else {
			if (opt != null && !Arrays.asList("I", "S").contains(opt.getAttribute("sentido-operacion")))
				t.log.add("E|Sentido de la operación inválido");
			for (String n : new String[] {"total-bultos", "total-peso"})
				try { Double.parseDouble(r.getAttribute(n).replace(',', '.')); }
				catch (Exception e) { t.log.add("E|Valor numérico inválido en " + n + ": '" + r.getAttribute(n) + "'"); }
			if (item(r, "Items", null, null) == null) t.log.add("W|La guía no declara ítems");
			fecha(t, r, "FZARPE", "dd-MM-yyyy HH:mm", false);
		}
		return emi == null ? "" : emi.getAttribute("valor-id");
	}

	/** Checks the date 'nombre' of container Fechas; false if absent. Logs E| when required and absent or unparseable. */
	static boolean fecha(Tx t, Element r, String nombre, String formato, boolean requerida) {
		Element f = item(r, "Fechas", "nombre", nombre);
		if (f == null) {
			if (requerida) t.log.add("E|Falta la fecha " + nombre);
			return false;
		}
		SimpleDateFormat sdf = new SimpleDateFormat(formato);
		sdf.setLenient(false);
		try {
			sdf.parse(f.getAttribute("valor").trim());
		} catch (Exception e) {
			t.log.add("E|Fecha " + nombre + " inválida: '" + f.getAttribute("valor") + "' (formato " + formato + ")");
		}
		return true;
	}

	/** First item of container 'contenedor' (child of the root) whose attribute a equals v (any item when a is null). */
	static Element item(Element r, String contenedor, String a, String v) {
		for (Element c = hijo(r, null); c != null; c = sig(c))
			if (c.getTagName().equals(contenedor))
				for (Element i = hijo(c, null); i != null; i = sig(i))
					if (a == null || v.equals(i.getAttribute(a))) return i;
		return null;
	}

	static boolean tieneItem(Element r, String contenedor, String a, String v) {
		return item(r, contenedor, a, v) != null;
	}

	static boolean rutValido(String rut) {
		String s = rut.replace(".", "").toUpperCase();
		int g = s.indexOf('-');
		if (g < 1 || g != s.length() - 2) return false;
		try {
			int suma = 0, m = 2;
			for (int i = g - 1; i >= 0; i--, m = m == 7 ? 2 : m + 1) suma += (s.charAt(i) - '0') * m;
			int dv = 11 - suma % 11;
			char c = dv == 11 ? '0' : dv == 10 ? 'K' : (char) ('0' + dv);
			Integer.parseInt(s.substring(0, g));
			return s.charAt(g + 1) == c;
		} catch (Exception e) {
			return false;
		}
	}

	static String valorIdEmisor(String usuario) throws Exception {
		for (String[] e : seed("emisores.txt")) if (e[0].equals(usuario)) return e[2];
		return "";
	}

	static boolean aceptada(Tx t) {
		return t.situacion.equals("N") && !t.codEstado.equals("rec") && !t.tipoAccion.equals("N");
	}

	/** Latest accepted version of the same user and type with that server id. */
	static Tx porIdServ(Tx t, String idServ) {
		Tx d = null;
		for (Tx o : txs)
			if (o != t && aceptada(o) && o.usuario.equals(t.usuario) && o.tipoDoc.equals(t.tipoDoc) && o.idServ.equals(idServ)) d = o;
		return d;
	}

	static Tx porReferencia(Tx t, String ref, String refOrig) {
		Tx d = null;
		for (Tx o : txs)
			if (o != t && aceptada(o) && o.usuario.equals(t.usuario) && o.tipoDoc.equals(t.tipoDoc)
					&& (o.nroRef.equals(ref) || o.nroRefOrig.equals(ref) || o.nroRefOrig.equals(refOrig))) d = o;
		return d;
	}

	// ---------------------------------------------------------------- queries

	static List<String> filas(List<Tx> l) {
		List<String> r = new ArrayList<>();
		for (Tx t : l)
			r.add(registro("nroRefOrig", t.nroRefOrig, "nroRef", t.nroRef, "codEstado", t.codEstado, "situacion", t.situacion,
					"tipoAccion", t.tipoAccion, "fecha", t.fecha, "idServ", t.idServ, "version", t.versionDoc,
					"idImagen", t.idImagen, "nroEnc", t.nroEnc));
		return r;
	}

	static boolean deRef(Tx t, String nroRef) {
		return t.nroRefOrig.equals(nroRef) || t.nroRef.equals(nroRef);
	}

	/** Transactions of the user, type and version dated in [desde, hasta] ("dd-MM-yyyy" or "dd-MM-yyyy HH:mm"), optionally by state. */
	static List<Tx> rango(String usuario, Map<String, String> p, String estado) throws Exception {
		Date desde = fechaConsulta(p.get("desde"), false), hasta = fechaConsulta(p.get("hasta"), true);
		List<String> codigos = estado == null ? null
				: estado.equalsIgnoreCase("ACP") ? List.of("acp", "mod") : estado.equalsIgnoreCase("REC") ? List.of("rec")
				: estado.equalsIgnoreCase("CMP") ? List.of("cmp", "cmpfp", "acl") : estado.equalsIgnoreCase("ANU") ? List.of("anu")
				: List.of(estado.toLowerCase());
		List<Tx> l = new ArrayList<>();
		for (Tx t : txs) {
			Date f = Timestamp.valueOf(t.fecha);
			if (t.usuario.equals(usuario) && t.tipoDoc.equals(p.get("tipoDoc")) && t.version.equals(p.get("version"))
					&& !f.before(desde) && !f.after(hasta) && (codigos == null || t.codEstado != null && codigos.contains(t.codEstado)))
				l.add(t);
		}
		return l;
	}

	static Date fechaConsulta(String s, boolean fin) throws Falla {
		try {
			s = s.trim();
			if (s.length() > 10) {
				Date d = new SimpleDateFormat("dd-MM-yyyy HH:mm").parse(s);
				return fin ? new Date(d.getTime() + 59999) : d;
			}
			Date d = new SimpleDateFormat("dd-MM-yyyy").parse(s);
			return fin ? new Date(d.getTime() + 86399999) : d;
		} catch (Exception e) {
			throw new Falla("Fecha inválida: '" + s + "'");
		}
	}

	static List<Tx> historia(String usuario, String nroRef, String tipoDoc, String version) {
		List<Tx> l = new ArrayList<>();
		for (Tx t : txs)
			if (t.usuario.equals(usuario) && t.tipoDoc.equals(tipoDoc) && t.version.equals(version) && deRef(t, nroRef)) l.add(t);
		return l;
	}

	/** The latest processed transaction of the reference, filtered by correlativo and action when given. */
	static List<Tx> ultimo(String usuario, Map<String, String> p) {
		Tx u = null;
		String img = p.get("idImagen"), acc = p.get("tipoAccion");
		for (Tx t : historia(usuario, p.get("nroRef"), p.get("tipoDoc"), p.get("version")))
			if (t.situacion.equals("N") && (img == null || img.isEmpty() || t.idImagen == null || t.idImagen.equals(img))
					&& (acc == null || acc.isEmpty() || t.tipoAccion.equals(acc)))
				u = t;
		return u == null ? List.of() : List.of(u);
	}

	static boolean procesado(String usuario, String nroRef) {
		for (Tx t : txs)
			if (t.usuario.equals(usuario) && deRef(t, nroRef) && t.situacion.equals("N")) return true;
		return false;
	}

	/** XML of the latest accepted version with that server id (and correlativo); "" if none. */
	static String aprobado(String usuario, String idServ, String correlativo) {
		String xml = "";
		for (Tx t : txs)
			if (t.usuario.equals(usuario) && t.idServ.equals(idServ) && !t.idServ.equals("0") && aceptada(t)
					&& (correlativo == null || correlativo.equals(t.idImagen)))
				xml = t.xml;
		return xml;
	}

	/** "q": the reference's latest transaction when it was rejected; "h": its latest rejected one. "---" if none. */
	static String rechazado(String usuario, Map<String, String> p) {
		List<Tx> h = historia(usuario, p.get("nroRef"), p.get("tipoDoc"), p.get("version"));
		for (int i = h.size() - 1; i >= 0; i--) {
			Tx t = h.get(i);
			if ("rec".equals(t.codEstado)) return t.xml;
			if ("q".equals(p.get("opcion"))) break;
		}
		return "---";
	}

	static List<String> logRechazado(String usuario, String nroRef, String tipoDoc) {
		List<String> l = List.of();
		for (Tx t : txs)
			if (t.usuario.equals(usuario) && t.tipoDoc.equals(tipoDoc) && deRef(t, nroRef) && "rec".equals(t.codEstado)) l = t.log;
		return l;
	}
}
