package ProcesadorDocumentos.XMLHelpers;

import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * Un item de un contenedor: atributos y contenedores propios.
 */
public class ContainerItem
{
	private Element elemento;

	ContainerItem(Element elemento)
	{
		this.elemento = elemento;
	}

	/**
	 * Copia de los atributos del item, nombre a valor.
	 */
	public Properties getAttributes()
	{
		Properties p = new Properties();
		NamedNodeMap m = elemento.getAttributes();
		for (int i = 0; i < m.getLength(); i++)
			p.put(m.item(i).getNodeName(), m.item(i).getNodeValue());
		return p;
	}

	public void setAttribute(String nombre, String valor)
	{
		elemento.setAttribute(nombre, valor);
	}

	/**
	 * Contenedor hijo con ese nombre, o null.
	 */
	public AttrContainer getContainer(String nombre)
	{
		return AttrContainer.hijo(elemento, nombre);
	}

	public AttrContainer addContainer(String nombre, String nombreItem)
	{
		return AttrContainer.agrega(elemento, nombre, nombreItem);
	}
}
