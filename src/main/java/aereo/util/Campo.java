package aereo.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Etiqueta y caja de texto de una linea, ubicadas con setPropiedades.
 */
public class Campo
{
	private Label etiqueta;
	private Text caja;

	public Campo(Composite parent)
	{
		this(parent, SWT.BORDER, false);
	}

	/**
	 * style va a la caja de texto. El tercer argumento no se lee.
	 */
	public Campo(Composite parent, int style, boolean b)
	{
		etiqueta = new Label(parent, SWT.NONE);
		caja = new Text(parent, style | SWT.SINGLE);
	}

	/**
	 * Etiqueta en (x,y) de ancho anchoEtiqueta y la caja a continuacion, de ancho anchoCaja.
	 */
	public void setPropiedades(int x, int y, int anchoEtiqueta, int anchoCaja)
	{
		etiqueta.setBounds(x, y, anchoEtiqueta, 20);
		caja.setBounds(x + anchoEtiqueta, y, anchoCaja, 20);
	}

	public void setEtiqueta(String texto)
	{
		etiqueta.setText(texto);
	}

	public Label getEtiqueta()
	{
		return etiqueta;
	}

	public Text getCaja()
	{
		return caja;
	}

	public String getText()
	{
		return caja.getText();
	}

	/**
	 * null deja la caja vacia.
	 */
	public void setText(String texto)
	{
		caja.setText(texto == null ? "" : texto);
	}

	public void setEditable(boolean valor)
	{
		caja.setEditable(valor);
	}
}
