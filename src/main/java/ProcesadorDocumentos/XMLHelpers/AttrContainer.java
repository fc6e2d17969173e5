package ProcesadorDocumentos.XMLHelpers;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Un contenedor: sus elementos hijos son los items.
 */
public class AttrContainer
{
	private Element elemento;
	private String nombreItem;

	AttrContainer(Element elemento, String nombreItem)
	{
		this.elemento = elemento;
		this.nombreItem = nombreItem;
	}

	/**
	 * Primer hijo de padre llamado nombre, o null. Los items nuevos se llaman como el primero
	 * que ya tenga.
	 */
	static AttrContainer hijo(Element padre, String nombre)
	{
		for (Node n = padre.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && n.getNodeName().equals(nombre))
			{
				AttrContainer c = new AttrContainer((Element) n, null);
				Vector items = c.elementos();
				c.nombreItem = items.size() > 0 ? ((Element) items.get(0)).getNodeName() : nombre.toLowerCase();
				return c;
			}
		return null;
	}

	static AttrContainer agrega(Element padre, String nombre, String nombreItem)
	{
		Element e = padre.getOwnerDocument().createElement(nombre);
		padre.appendChild(e);
		return new AttrContainer(e, nombreItem);
	}

	private Vector elementos()
	{
		Vector v = new Vector();
		for (Node n = elemento.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				v.add(n);
		return v;
	}

	/**
	 * Los items (ContainerItem) en el orden del documento.
	 */
	public Enumeration getItems()
	{
		Vector items = elementos();
		for (int i = 0; i < items.size(); i++)
			items.set(i, new ContainerItem((Element) items.get(i)));
		return items.elements();
	}

	public ContainerItem addItem()
	{
		Element e = elemento.getOwnerDocument().createElement(nombreItem);
		elemento.appendChild(e);
		return new ContainerItem(e);
	}

	public int size()
	{
		return elementos().size();
	}
}
