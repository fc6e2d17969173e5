/*
 * Lays out a label beside a bordered, wrapping, scrolling multi-line text box; setSize and
 * setUbicacion each store part of the geometry and re-place both widgets, so either can be called
 * first.
 */
package aereo.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Etiqueta y texto de varias lineas, ubicados con setSize y setUbicacion.
 */
public class Area
{
	private Label etiqueta;
	private Text area;
	private int x, y, anchoEtiqueta, ancho, alto;

	public Area(Composite parent)
	{
		etiqueta = new Label(parent, SWT.NONE);
		area = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
	}

	public void setSize(int anchoEtiqueta, int ancho, int alto)
	{
		this.anchoEtiqueta = anchoEtiqueta;
		this.ancho = ancho;
		this.alto = alto;
		ubica();
	}

	public void setUbicacion(int x, int y)
	{
		this.x = x;
		this.y = y;
		ubica();
	}

	private void ubica()
	{
		// Label height is fixed at 20; the box starts after the label, so anchoEtiqueta 100 at x
		// 10 puts it at 110.
		etiqueta.setBounds(x, y, anchoEtiqueta, 20);
		area.setBounds(x + anchoEtiqueta, y, ancho, alto);
	}

	public Text getArea()
	{
		return area;
	}

	public Label getEtiqueta()
	{
		return etiqueta;
	}

	public void setEtiqueta(String texto)
	{
		etiqueta.setText(texto);
	}

	public String getText()
	{
		return area.getText();
	}
}
