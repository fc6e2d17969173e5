package locacion.util;

import org.eclipse.swt.widgets.Composite;

/**
 * La lista de aereo.util con forma de constructor: se ubica con setUbicacion y setSize y recibe
 * los valores con setValores.
 */
public class Lista extends aereo.util.Lista
{
	private int x, y, anchoEtiqueta, ancho;

	public Lista(Composite parent)
	{
		super(parent, null);
	}

	public void setUbicacion(int x, int y)
	{
		this.x = x;
		this.y = y;
		setPropiedades(x, y, anchoEtiqueta, ancho);
	}

	public void setSize(int anchoEtiqueta, int ancho)
	{
		this.anchoEtiqueta = anchoEtiqueta;
		this.ancho = ancho;
		setPropiedades(x, y, anchoEtiqueta, ancho);
	}

	/**
	 * valores puede ser null: el combo queda vacio.
	 */
	public void setValores(String[] valores)
	{
		if(valores != null)
			getLista().setItems(valores);
	}
}
