package aereo.util;

import aereo.emisor.schema.Documento;
import aereo.emisor.schema.ObjectFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Utilidades estaticas de la aplicacion: rutas, ventanas, listas de propiedades, RUT, fechas,
 * nombres de archivo y archivos de configuracion.
 */
public class Util
{
	/**
	 * Caracteres que no pueden ir en un nombre de archivo. Cada uno se escribe ".(codigo).", como
	 * lo decodifica sms.soap.Documento.transformaNombreArchivoANumeroRef.
	 */
	private static char conv[] = { '-', '/', '*', '+', '?', ':', '\\', '=', ',', ';', '\'', '"', '[', ']', '<', '>', '%', '&' };

	/**
	 * Ruta del directorio de trabajo, sin separador final. Igual a locacion.util.Util.getPATH().
	 */
	public static String getPATH()
	{
		String path = null;
		try
		{
			path = new File(".").getCanonicalPath();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * Centra la ventana en el monitor principal. El tamano debe estar fijado antes.
	 */
	public static void centraVentana(Shell shell)
	{
		Rectangle rect = shell.getDisplay().getPrimaryMonitor().getBounds();
		Rectangle shellRect = shell.getBounds();
		int x = rect.x + (rect.width  - shellRect.width ) / 2;
		int y = rect.y + (rect.height - shellRect.height) / 2;
		shell.setLocation(x, y);
	}

	/**
	 * Entradas de src/aereo/util/properties/archivo separadas por ';'. Las lineas se unen sin
	 * separador. Un archivo inexistente da {"NO DATA"}.
	 */
	public static String[] getListado(String archivo)
	{
		Vector vector = new Vector();
		String[] cadenas = null;
		String texto = "";
		String line;

		try
		{
			File file = new File(getPATH() + "/src/aereo/util/properties/" + archivo);
			if(file.exists())
			{
				BufferedReader br = new BufferedReader(new FileReader(file));
				while ((line = br.readLine()) != null)
					texto += line;
				br.close();

				StringTokenizer st = new StringTokenizer(texto, ";");
				while (st.hasMoreTokens())
					vector.add(st.nextToken());

				cadenas = new String[vector.size()];
				for (int i = 0; i < vector.size(); i++)
					cadenas[i] = (String) vector.get(i);
			}
			else
			{
				cadenas = new String[] {"NO DATA"};
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return cadenas;
	}

	/**
	 * Indice de valor en getListado(archivo), o -1 si no esta.
	 */
	public static int getSelected(String valor, String archivo)
	{
		String[] listado = getListado(archivo);
		if(listado != null)
			for (int i = 0; i < listado.length; i++)
				if(listado[i].equals(valor))
					return i;
		return -1;
	}

	public static void cleanGrilla(Table tabla)
	{
		tabla.removeAll();
	}

	/**
	 * Borra las filas marcadas de la grilla, cada una tras confirmarla; sin filas marcadas avisa.
	 * Los mensajes llevan el titulo de la seccion.
	 */
	public static void eliminaMarcados(Table grilla, String titulo, String pregunta, String aviso)
	{
		int marcadas = 0;
		for (int i = grilla.getItemCount() - 1; i >= 0; i--)
			if (grilla.getItem(i).getChecked())
			{
				marcadas++;
				MessageBox mb = new MessageBox(grilla.getShell(), SWT.YES | SWT.NO | SWT.ICON_QUESTION);
				mb.setText(titulo);
				mb.setMessage(pregunta);
				if (mb.open() == SWT.YES)
					grilla.getItem(i).dispose();
			}
		if (marcadas == 0)
		{
			MessageBox mb = new MessageBox(grilla.getShell(), SWT.ICON_WARNING | SWT.YES);
			mb.setText(titulo);
			mb.setMessage(aviso);
			mb.open();
		}
	}

	/**
	 * Borra los archivos de la carpeta bajo getPATH(). La carpeta y su .gitkeep se conservan; si no
	 * existe no hace nada.
	 */
	public static void cleanDir(String carpeta)
	{
		try
		{
			File[] archivos = new File(getPATH() + "/" + carpeta).listFiles();
			if(archivos != null)
				for (int i = 0; i < archivos.length; i++)
					if(archivos[i].isFile() && !archivos[i].isHidden())
						archivos[i].delete();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * RUT sin puntos ni espacios, con guion antes del digito verificador y K mayuscula:
	 * "12.345.678-k" da "12345678-K". Si no tiene forma de RUT se devuelve tal cual.
	 */
	public static String formateaRut(String rut)
	{
		String limpio = limpiaRut(rut);
		if(limpio == null)
			return rut;
		return limpio.substring(0, limpio.length() - 1) + "-" + limpio.charAt(limpio.length() - 1);
	}

	/**
	 * Verificacion modulo 11, con o sin formato.
	 */
	public static boolean isRutValido(String rut)
	{
		String limpio = limpiaRut(rut);
		if(limpio == null)
			return false;

		int suma = 0;
		int factor = 2;
		for (int i = limpio.length() - 2; i >= 0; i--)
		{
			suma += (limpio.charAt(i) - '0') * factor;
			factor = factor == 7 ? 2 : factor + 1;
		}
		int r = 11 - (suma % 11);
		char dv = r == 11 ? '0' : r == 10 ? 'K' : (char)('0' + r);
		return limpio.charAt(limpio.length() - 1) == dv;
	}

	/**
	 * Cuerpo y digito verificador juntos, en mayusculas, o null si no es un RUT.
	 */
	private static String limpiaRut(String rut)
	{
		if(rut == null)
			return null;
		String limpio = rut.replace(".", "").replace("-", "").replace(" ", "").toUpperCase();
		if(!limpio.matches("[0-9]+[0-9K]"))
			return null;
		return limpio;
	}

	/**
	 * Fecha con exactamente el formato dado: cada letra del formato pide un digito y la fecha debe
	 * existir ("31-02-2024" no vale).
	 */
	public static boolean isFechaValida(String fecha, String formato)
	{
		if(fecha == null || fecha.length() != formato.length())
			return false;
		for (int i = 0; i < formato.length(); i++)
		{
			char f = formato.charAt(i);
			char c = fecha.charAt(i);
			if(Character.isLetter(f) ? !Character.isDigit(c) : c != f)
				return false;
		}
		SimpleDateFormat sdf = new SimpleDateFormat(formato);
		sdf.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		return sdf.parse(fecha, pos) != null && pos.getIndex() == fecha.length();
	}

	/**
	 * Desde y hasta validos (dd-MM-yyyy, o dd-MM-yyyy HH:mm), desde no posterior a hasta y a lo
	 * mas maxDias dias entre ambos.
	 */
	public static boolean isRangoFcValid(int maxDias, String desde, String hasta)
	{
		try
		{
			if(!(isFechaValida(desde, "dd-MM-yyyy") || isFechaValida(desde, "dd-MM-yyyy HH:mm")))
				return false;
			if(!(isFechaValida(hasta, "dd-MM-yyyy") || isFechaValida(hasta, "dd-MM-yyyy HH:mm")))
				return false;
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
			long d = sdf.parse(desde.substring(0, 10)).getTime();
			long h = sdf.parse(hasta.substring(0, 10)).getTime();
			long dias = Math.round((h - d) / 86400000.0);
			return dias >= 0 && dias <= maxDias;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * tipo 3: "dd-MM-yyyy"; otro: "dd-MM-yyyy HH:mm".
	 */
	public static String getDate(int tipo, Calendar c)
	{
		String formato = tipo == 3 ? "dd-MM-yyyy" : "dd-MM-yyyy HH:mm";
		return new SimpleDateFormat(formato).format(c.getTime());
	}

	public static String getFechaActual(String formato)
	{
		return new SimpleDateFormat(formato).format(new Date());
	}

	public static String getActualDate(String formato)
	{
		return new SimpleDateFormat(formato).format(new Date());
	}

	/**
	 * Cada caracter de conv pasa a ".(codigo).": "12-3" da "12.(45).3". Devuelve null si la
	 * referencia tiene '<' o '>'.
	 */
	public static String transformaNumeroRefANombreArchivo(String ref)
	{
		if(ref.indexOf('<') >= 0 || ref.indexOf('>') >= 0)
			return null;
		StringBuffer salida = new StringBuffer();
		for (int i = 0; i < ref.length(); i++)
		{
			char c = ref.charAt(i);
			if(new String(conv).indexOf(c) >= 0)
				salida.append(".(" + (int)c + ").");
			else
				salida.append(c);
		}
		return salida.toString();
	}

	/**
	 * Ruta donde se puede escribir: la misma si no existe o se pudo borrar; si el archivo esta
	 * tomado, la primera "nombre(n).ext" libre.
	 */
	public static String getUnlockFilename(String ruta)
	{
		File file = new File(ruta);
		if(!file.exists() || file.delete())
			return ruta;
		int punto = ruta.lastIndexOf('.');
		for (int n = 1; ; n++)
		{
			String alterna = ruta.substring(0, punto) + "(" + n + ")" + ruta.substring(punto);
			File f = new File(alterna);
			if(!f.exists() || f.delete())
				return alterna;
		}
	}

	/**
	 * Renombra en el archivo cada elemento viejo (nombre exacto) a nuevo, conservando atributos,
	 * hijos y la codificacion ISO-8859-1.
	 */
	public static void setNuevoTag(String viejo, String nuevo, String rutaArchivo)
	{
		try
		{
			org.w3c.dom.Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(rutaArchivo));
			NodeList nodos = doc.getElementsByTagName(viejo);
			Element[] elementos = new Element[nodos.getLength()];
			for (int i = 0; i < elementos.length; i++)
				elementos[i] = (Element) nodos.item(i);
			for (int i = 0; i < elementos.length; i++)
				doc.renameNode(elementos[i], null, nuevo);

			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");
			OutputStream out = new FileOutputStream(rutaArchivo);
			t.transform(new DOMSource(doc), new StreamResult(out));
			out.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Escribe conf/emisor.xml con el emisor del usuario: tipo-id y valor-id cuando el servicio los
	 * entrego, si no una observacion (OpTransporte solo precarga si observacion es null).
	 * datos: [0] "ok"|"error", [1] Hashtable {"tipo-id","valor-id","nombre"[,"observacion"]}.
	 */
	public static void creaEmisorConf(Vector datos)
	{
		try
		{
			Documento documento = new ObjectFactory().createDocumento();
			if(datos != null && datos.size() > 1 && !"error".equals(datos.get(0)))
			{
				Hashtable emisor = (Hashtable) datos.get(1);
				documento.setTipoId((String) emisor.get("tipo-id"));
				documento.setValorId((String) emisor.get("valor-id"));
				documento.setObservacion((String) emisor.get("observacion"));
			}
			else
				documento.setObservacion("Sin datos del emisor");

			new File(getPATH() + "/conf").mkdirs();
			Marshaller marshaller = JAXBContext.newInstance("aereo.emisor.schema").createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_ENCODING, "ISO-8859-1");
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
			OutputStream out = new FileOutputStream(getPATH() + "/conf/emisor.xml");
			marshaller.marshal(documento, out);
			out.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Avisa en shell cuando el servidor publica una version de sistema mas nueva que
	 * nivel.mod.corr. datosSw: [0] "ok"|"error", [1] Hashtable
	 * {"nivel","modificacion","correccion","fecha"}. Sin datos no avisa nada.
	 */
	public static void verificaVersionSistema(Shell shell, int nivel, int mod, int corr, Vector datosSw, String estado)
	{
		try
		{
			if(datosSw == null || datosSw.size() < 2 || "error".equals(datosSw.get(0)))
				return;
			Hashtable sw = (Hashtable) datosSw.get(1);
			int n = Integer.parseInt(((String) sw.get("nivel")).trim());
			int m = Integer.parseInt(((String) sw.get("modificacion")).trim());
			int c = Integer.parseInt(((String) sw.get("correccion")).trim());

			if(n > nivel || (n == nivel && (m > mod || (m == mod && c > corr))))
			{
				String fecha = sw.get("fecha") != null ? " del " + sw.get("fecha") : "";
				MessageBox msg = new MessageBox(shell, SWT.ICON_WARNING | SWT.YES);
				msg.setText("SDA");
				msg.setMessage("Existe una nueva versi\u00F3n de SDA (" + n + "." + m + "." + c + fecha
					+ "). Su versi\u00F3n es " + nivel + "." + mod + "." + corr
					+ ". Por favor actualice el sistema.");
				msg.open();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
