package aereo.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Etiqueta y combo de solo lectura, sin seleccion inicial, llenado con valores.
 */
public class Lista
{
	private Label etiqueta;
	private Combo lista;

	/**
	 * valores puede ser null: el combo queda vacio.
	 */
	public Lista(Composite parent, String[] valores)
	{
		etiqueta = new Label(parent, SWT.NONE);
		lista = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		if(valores != null)
			lista.setItems(valores);
	}

	/**
	 * Etiqueta en (x,y) de ancho anchoEtiqueta y el combo a continuacion, de ancho anchoCombo.
	 */
	public void setPropiedades(int x, int y, int anchoEtiqueta, int anchoCombo)
	{
		etiqueta.setBounds(x, y, anchoEtiqueta, 20);
		lista.setBounds(x + anchoEtiqueta, y, anchoCombo, 20);
	}

	public void setEtiqueta(String texto)
	{
		etiqueta.setText(texto);
	}

	public Combo getLista()
	{
		return lista;
	}

	/**
	 * "" si no hay nada elegido.
	 */
	public String getText()
	{
		return lista.getText();
	}

	/**
	 * Un indice fuera de rango (-1) deja el combo sin seleccion.
	 */
	public void setSeleccion(int indice)
	{
		lista.select(indice);
	}

	public void setEditable(boolean valor)
	{
		lista.setEnabled(valor);
	}
}
