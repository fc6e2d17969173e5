package sms.soap;

import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * Un tipo de documento del catálogo de conf/servidor.xml, p. ej.
 * &lt;tipo-documento codigo="GA" version="2.0" numero="0" atributos-extra=""/&gt;.
 */
public class TipoDocumento
{
	private Config config;
	private Element tipo;

	TipoDocumento(Config config, Element tipo)
	{
		this.config = config;
		this.tipo = tipo;
	}

	public String getCodigo()
	{
		return tipo.getAttribute("codigo");
	}

	public String getVersion()
	{
		return tipo.getAttribute("version");
	}

	/**
	 * Siguiente número de referencia para documentos sin numero-referencia; queda guardado en el
	 * catálogo.
	 */
	public synchronized int siguienteNumero() throws Exception
	{
		int numero = 0;
		if (!tipo.getAttribute("numero").equals(""))
			numero = Integer.parseInt(tipo.getAttribute("numero"));
		numero++;
		tipo.setAttribute("numero", String.valueOf(numero));
		config.guarda();
		return numero;
	}

	/** Nombres de los atributos extra del nombre de archivo (separados por coma en el catálogo). */
	public Vector getAtributosExtra()
	{
		Vector extras = new Vector();
		StringTokenizer st = new StringTokenizer(tipo.getAttribute("atributos-extra"), ",");
		while (st.hasMoreTokens())
			extras.add(st.nextToken().trim());
		return extras;
	}
}
