package aereo.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * Barra de avance para las ventanas de espera de 340x70. El maximo es 20*n, de modo que el paso
 * i*20 de un ciclo de n elementos avanza en proporcion.
 */
public class BarraEstado
{
	private ProgressBar pb;

	public BarraEstado(Composite parent, int n)
	{
		pb = new ProgressBar(parent, SWT.HORIZONTAL | SWT.SMOOTH);
		pb.setBounds(10, 10, 310, 20);
		pb.setMaximum(20 * n);
	}

	public ProgressBar getPb()
	{
		return pb;
	}
}
