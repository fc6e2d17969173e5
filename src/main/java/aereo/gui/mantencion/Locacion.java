package aereo.gui.mantencion;

import aereo.util.Lista;

import locacion.util.Util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Builds the location label and drop-down of one country, read from <cdPais>.properties, below
 * the country drop-down of Pais.
 */
public class Locacion {

	private Composite parent;
	private String cdPais;
	private Lista locaciones;

	public Locacion(Composite parent, String cdPais) {
		this.parent = parent;
		this.cdPais = cdPais;
		this.initLocacion();
	}

	private void initLocacion() {

		Label etLocacion = new Label(parent, SWT.NONE);
		etLocacion.setSize(200, 20);
		etLocacion.setLocation(10, 70);
		etLocacion.setText("Locaciones del País:");

		// A missing file (no country chosen) gives {"NO DATA"}.
		String[] nmLocaciones = Util.getListado(this.cdPais + ".properties", ";", 0, -1, "#");
		this.locaciones = new Lista(parent, nmLocaciones);
		this.locaciones.setPropiedades(10, 95, 0, 275);
	}

	public Lista getLocaciones() {
		return this.locaciones;
	}
}
