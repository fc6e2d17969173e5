/*
 * Builds a tab with input fields, a check-box grid and read-only totals when getItems is called
 * after setUbicacion. The grid is the only store of items. agregar, modificar and eliminar change
 * it from the fields, and each ends in limpia to reset the inputs and recompute totals. For ids 2,
 * 4, 5 and 7 the grid and unit lists are first filled from docW. setItems later reads the grid and
 * lists and writes items, totals, units and parcial into documento, so getItems must run first.
 */
package ga.gui.componentes;

import ProcesadorDocumentos.XMLHelpers.AttrContainer;
import ProcesadorDocumentos.XMLHelpers.ContainerItem;
import ProcesadorDocumentos.XMLHelpers.documentWrapper;

import aereo.util.Campo;
import aereo.util.Lista;
import aereo.util.Util;

import ga.schema.Documento;
import ga.schema.DocumentoType;
import ga.schema.ObjectFactory;

import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Items de la Guía: grilla con un producto por item. Las unidades de peso y volumen son las de
 * la Guía; los totales se suman de los items.
 * Columnas: 0 N°, 1 Carga Peligrosa, 2 Bultos, 3 Peso Bruto, 4 Volumen, 5 Descripción,
 * 6 Cantidad, 7 Unidad de Medida.
 */
public class Items {
	private Composite parent;
	private Documento documento;
	private int id;
	private documentWrapper docW;
	private Font tpFuente;
	private int x, y;
	private TabFolder tbf;
	/**
	 * Inputs for the item being added or edited. nroItem only displays a number and is never
	 * copied into the grid.
	 */
	private Campo nroItem, bultos, peso, volumen, descripcion, cantidad;
	private Lista cargaPel, unidadMedida, unidadPeso, unidadVolumen, parcial;
	/**
	 * Read-only fields that only totales writes.
	 */
	private Campo totalBultos, totalPeso, totalVolumen;
	private Table grilla;

	public Items(Composite parent, Documento documento, int id, documentWrapper docW, Font tpFuente) {
		this.parent = parent;
		this.documento = documento;
		this.id = id;
		this.docW = docW;
		this.tpFuente = tpFuente;
	}

	public void setUbicacion(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void getItems() {
		tbf = new TabFolder(parent, SWT.NONE);
		tbf.setFont(new Font(parent.getDisplay(), "Tahoma", 7, SWT.BOLD));
		Composite comp = new Composite(tbf, SWT.NONE);
		TabItem ti = new TabItem(tbf, SWT.NONE);
		ti.setText("Items");
		ti.setControl(comp);
		tbf.setBounds(new Rectangle(x, y, 803, 205));

		// Each helper call takes x, y, label width and field width. Lists get their own Label and
		// start after it.
		nroItem = campo(comp, 5, 3, 20, 28, "N°");
		nroItem.setEditable(false);
		bultos = campo(comp, 56, 3, 36, 45, "Bultos");
		peso = campo(comp, 140, 3, 55, 50, "Peso Bruto");
		// Weight and volume units apply to every item of the Guía and default to KG and M3.
		// unidadMedida passes null, so no default selection is set.
		unidadPeso = lista(comp, 247, 3, 0, 62, "", "unidad-peso.properties", "KG");
		volumen = campo(comp, 313, 3, 48, 50, "Volumen");
		unidadVolumen = lista(comp, 413, 3, 0, 62, "", "unidad-volumen.properties", "M3");
		cargaPel = lista(comp, 481, 3, 80, 55, "Carga Peligrosa", "s-n.properties", "N");
		descripcion = campo(comp, 5, 38, 60, 250, "Descripción");
		cantidad = campo(comp, 320, 38, 50, 50, "Cantidad");
		unidadMedida = lista(comp, 423, 38, 52, 65, "U. Medida", "unidad-medida.properties", null);
		parcial = lista(comp, 543, 38, 38, 55, "Parcial", "s-n.properties", "N");

		String[] textos = {"Agregar Item", "Modificar Item", "Eliminar Item"};
		for (int i = 0; i < textos.length; i++) {
			// The index is copied to a final local so the anonymous listener can choose the
			// action: 0 adds, 1 modifies, 2 deletes.
			final int accion = i;
			Button b = new Button(comp, SWT.NONE);
			b.setBounds(690, 3 + i * 23, 105, 20);
			b.setText(textos[i]);
			b.setFont(tpFuente);
			b.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					if (accion == 0) agregar();
					else if (accion == 1) modificar();
					else eliminar();
				}
			});
		}

		// SWT.CHECK gives each row a check box; modificar and eliminar act on checked rows, not on
		// the highlighted one.
		grilla = new Table(comp, SWT.BORDER | SWT.CHECK);
		grilla.setBounds(5, 75, 680, 88);
		grilla.setHeaderVisible(true);
		grilla.setLinesVisible(true);
		grilla.setFont(tpFuente);
		String[] columnas = {"N°", "C.Pel.", "Bultos", "Peso", "Volumen", "Descripción", "Cantidad", "U.Med."};
		int[] anchos = {40, 45, 55, 65, 65, 270, 60, 55};
		for (int i = 0; i < columnas.length; i++) {
			TableColumn c = new TableColumn(grilla, SWT.LEFT);
			c.setText(columnas[i]);
			c.setWidth(anchos[i]);
		}
		// Al seleccionar una fila sus valores pasan a los campos, para Modificar Item.
		grilla.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				// Clicks on a row's check box arrive with detail SWT.CHECK and are ignored, so
				// ticking a row does not overwrite the fields.
				if (e.detail != SWT.CHECK && e.item != null) cargaFila((TableItem) e.item);
			}
		});

		totalBultos = campo(comp, 690, 75, 60, 45, "Total Bultos");
		totalPeso = campo(comp, 690, 100, 60, 45, "Total Peso");
		totalVolumen = campo(comp, 690, 125, 60, 45, "Total Vol.");
		totalBultos.setEditable(false);
		totalPeso.setEditable(false);
		totalVolumen.setEditable(false);

		// Loading runs before limpia so that the next item number and the totals already count the
		// loaded rows.
		if (id == 2 || id == 4 || id == 5 || id == 7) cargaDocumentWrapper();
		limpia();
	}

	private Campo campo(Composite comp, int x, int y, int anchoEtiqueta, int ancho, String etiqueta) {
		Campo c = new Campo(comp);
		c.setPropiedades(x, y, anchoEtiqueta, ancho);
		c.setEtiqueta(etiqueta);
		c.getEtiqueta().setFont(tpFuente);
		return c;
	}

	private Lista lista(Composite comp, int x, int y, int anchoEtiqueta, int ancho, String etiqueta, String archivo, String valor) {
		Label l1 = new Label(comp, SWT.NONE);
		l1.setBounds(x, y + 3, anchoEtiqueta, 20);
		l1.setText(etiqueta);
		l1.setFont(tpFuente);
		Lista l = new Lista(comp, Util.getListado(archivo));
		// The list starts at x plus the label width, so a zero-width label places it at x itself.
		l.setPropiedades(x + anchoEtiqueta, y, 0, ancho);
		l.getLista().setFont(tpFuente);
		// The default code is turned into a list position through the same properties file that
		// fills the list.
		if (valor != null) l.setSeleccion(Util.getSelected(valor, archivo));
		return l;
	}

	private void cargaDocumentWrapper() {
		try {
			if (docW.existAttribute("unidad-peso")) unidadPeso.setSeleccion(Util.getSelected(docW.getAttribute("unidad-peso"), "unidad-peso.properties"));
			if (docW.existAttribute("unidad-volumen")) unidadVolumen.setSeleccion(Util.getSelected(docW.getAttribute("unidad-volumen"), "unidad-volumen.properties"));
			if (docW.existAttribute("parcial")) parcial.setSeleccion(Util.getSelected(docW.getAttribute("parcial"), "s-n.properties"));
			if (docW.existContainer("Items")) {
				Enumeration en = docW.getContainer("Items").getItems();
				while (en.hasMoreElements()) {
					ContainerItem item = (ContainerItem) en.nextElement();
					Properties p = item.getAttributes();
					// The item-level cantidad goes into column 2 (Bultos), mirroring setItems,
					// which writes column 2 back as cantidad. Columns 5 to 7 stay empty unless a
					// ProdItem is present.
					String[] fila = {"", valor(p, "carga-peligrosa"), valor(p, "cantidad"), valor(p, "peso-bruto"), valor(p, "volumen"), "", "", ""};
					AttrContainer prod = item.getContainer("ProdItem");
					if (prod != null) {
						Enumeration en2 = prod.getItems();
						// Only the first product of each item is shown.
						if (en2.hasMoreElements()) {
							Properties p2 = ((ContainerItem) en2.nextElement()).getAttributes();
							fila[5] = valor(p2, "descripcion");
							fila[6] = valor(p2, "cantidad");
							fila[7] = valor(p2, "unidad-medida");
						}
					}
					TableItem ti = new TableItem(grilla, SWT.NONE);
					ti.setText(fila);
					// Read after the row exists, the count is its 1-based position, so loaded rows
					// are numbered 1, 2, 3 regardless of any stored number.
					ti.setText(0, String.valueOf(grilla.getItemCount()));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Missing attributes become empty strings, so the grid never receives null.
	 */
	private String valor(Properties p, String nombre) {
		return p.get(nombre) == null ? "" : (String) p.get(nombre);
	}

	private void cargaFila(TableItem ti) {
		nroItem.setText(ti.getText(0));
		// Codes are mapped back to list positions through the same properties files that fill the
		// lists.
		cargaPel.setSeleccion(Util.getSelected(ti.getText(1), "s-n.properties"));
		bultos.setText(ti.getText(2));
		peso.setText(ti.getText(3));
		volumen.setText(ti.getText(4));
		descripcion.setText(ti.getText(5));
		cantidad.setText(ti.getText(6));
		unidadMedida.setSeleccion(Util.getSelected(ti.getText(7), "unidad-medida.properties"));
	}

	/**
	 * Revisa los campos del item; devuelve el mensaje del primer error o null.
	 */
	private String validaItem() {
		// The first failure is returned. Volumen may be blank, but bultos, peso and cantidad must
		// be positive and a description and unit are required.
		if (!esNumero(bultos.getText(), true)) return "Debe ingresar la cantidad de Bultos del item (número entero mayor que cero)";
		if (!esNumero(peso.getText(), false)) return "Debe ingresar el Peso Bruto del item (número mayor que cero)";
		if (!volumen.getText().trim().equals("") && !esNumero(volumen.getText(), false)) return "El Volumen del item debe ser un número mayor que cero";
		if (descripcion.getText().trim().equals("")) return "Debe ingresar la Descripción del item";
		if (!esNumero(cantidad.getText(), false)) return "Debe ingresar la Cantidad del producto (número mayor que cero)";
		if (unidadMedida.getText().equals("")) return "Debe ingresar la Unidad de Medida del producto";
		return null;
	}

	/**
	 * With entero the text must be a positive int; otherwise any positive decimal passes. "3"
	 * passes both, "2.5" passes only the decimal check, and "0", "-1", blank or text fail because
	 * parse errors are caught as false.
	 */
	private boolean esNumero(String texto, boolean entero) {
		try {
			if (entero) return Integer.parseInt(texto.trim()) > 0;
			return new BigDecimal(texto.trim()).signum() > 0;
		} catch (Exception e) {
			return false;
		}
	}

	private void escribeFila(TableItem ti) {
		// Column 0 is not written, so a modified row keeps its number; text values are trimmed
		// before they are stored.
		ti.setText(1, cargaPel.getText());
		ti.setText(2, bultos.getText().trim());
		ti.setText(3, peso.getText().trim());
		ti.setText(4, volumen.getText().trim());
		ti.setText(5, descripcion.getText().trim());
		ti.setText(6, cantidad.getText().trim());
		ti.setText(7, unidadMedida.getText());
	}

	private void limpia() {
		// The displayed number is one past the row count, which is what agregar will assign. The
		// lists keep their selection.
		nroItem.setText(String.valueOf(grilla.getItemCount() + 1));
		bultos.setText("");
		peso.setText("");
		volumen.setText("");
		descripcion.setText("");
		cantidad.setText("");
		// totales parses every row, so a loaded row with non-numeric bultos or peso throws here.
		// That exception is only printed, and the total fields keep their previous text.
		try {
			totales();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void agregar() {
		String error = validaItem();
		if (error == null) {
			TableItem ti = new TableItem(grilla, SWT.NONE);
			// getItemCount already includes the new row, so the first item gets 1.
			ti.setText(0, String.valueOf(grilla.getItemCount()));
			escribeFila(ti);
			limpia();
		} else {
			mensaje(SWT.ICON_WARNING, error);
		}
	}

	/**
	 * Escribe los campos en el único item marcado.
	 */
	private void modificar() {
		int w = 0;
		TableItem marcado = null;
		// w counts the checked rows and marcado keeps the last checked one found.
		for (int i = 0; i < grilla.getItemCount(); i++) {
			if (grilla.getItem(i).getChecked()) {
				w++;
				marcado = grilla.getItem(i);
			}
		}
		// Validation runs first, but its message is shown only after the row count and the check
		// count pass, so exactly one checked row is required before field errors appear.
		String error = validaItem();
		if (grilla.getItemCount() == 0) mensaje(SWT.ICON_WARNING, "Debe ingresar un item");
		else if (w > 1) mensaje(SWT.ICON_WARNING, "Debe seleccionar sólo un item");
		else if (w < 1) mensaje(SWT.ICON_WARNING, "Debe seleccionar un item");
		else if (error != null) mensaje(SWT.ICON_WARNING, error);
		else {
			MessageBox mb = new MessageBox(parent.getShell(), SWT.YES | SWT.NO | SWT.ICON_QUESTION);
			mb.setText("Modificar");
			mb.setMessage("¿Está seguro de Modificar el item?");
			if (mb.open() == SWT.YES) {
				// The row is unchecked after writing so that a later modify or delete does not
				// include it.
				escribeFila(marcado);
				marcado.setChecked(false);
				limpia();
			}
		}
	}

	private void eliminar() {
		Util.eliminaMarcados(grilla, "Items", "¿Está seguro de Eliminar el item?", "Debe seleccionar un item");
		// Rows are renumbered 1..n after deletion, so removing row 2 of 3 turns the old row 3 into
		// row 2.
		for (int i = 0; i < grilla.getItemCount(); i++) grilla.getItem(i).setText(0, String.valueOf(i + 1));
		limpia();
	}

	/**
	 * Suma bultos, peso y volumen de la grilla en los campos de totales. Devuelve
	 * {bultos, peso, volumen}; volumen es null cuando ningún item lo tiene.
	 */
	private String[] totales() {
		// Bultos are summed as int, while peso and volumen use BigDecimal so decimal sums stay
		// exact. Rows (2, 10.5, blank) and (3, 4, 1.2) give {"5", "14.5", "1.2"}.
		int tBultos = 0;
		BigDecimal tPeso = new BigDecimal(0);
		// tVolumen stays null until some row has a volume, so a grid without volumes reports null
		// rather than 0.
		BigDecimal tVolumen = null;
		for (int i = 0; i < grilla.getItemCount(); i++) {
			TableItem ti = grilla.getItem(i);
			tBultos += Integer.parseInt(ti.getText(2).trim());
			tPeso = tPeso.add(new BigDecimal(ti.getText(3).trim()));
			if (!ti.getText(4).trim().equals("")) tVolumen = new BigDecimal(ti.getText(4).trim()).add(tVolumen == null ? new BigDecimal(0) : tVolumen);
		}
		String[] t = {String.valueOf(tBultos), tPeso.toPlainString(), tVolumen == null ? null : tVolumen.toPlainString()};
		totalBultos.setText(t[0]);
		totalPeso.setText(t[1]);
		totalVolumen.setText(t[2] == null ? "" : t[2]);
		return t;
	}

	/**
	 * Escribe los items, los totales, las unidades y parcial en documento. Devuelve 1, o 0 tras
	 * su mensaje.
	 */
	public int setItems() {
		int salida = 0;
		try {
			// Totals are computed before the empty check, so a row that fails to parse stops the
			// write through the catch.
			String[] t = totales();
			if (grilla.getItemCount() == 0) mensaje(SWT.ICON_ERROR, "Debe ingresar al menos un item");
			else {
				ObjectFactory of = new ObjectFactory();
				DocumentoType.ItemsType its = of.createDocumentoTypeItemsType();
				for (int i = 0; i < grilla.getItemCount(); i++) {
					TableItem ti = grilla.getItem(i);
					DocumentoType.ItemsType.ItemType it = of.createDocumentoTypeItemsTypeItemType();
					it.setNumeroItem(ti.getText(0));
					it.setCargaPeligrosa(ti.getText(1));
					it.setCantidad(ti.getText(2));
					it.setPesoBruto(ti.getText(3));
					it.setUnidadPeso(unidadPeso.getText());
					// A volume and its unit go into an item only when the row has a volume,
					// whereas unidadPeso is written for every item.
					if (!ti.getText(4).equals("")) {
						it.setVolumen(ti.getText(4));
						it.setUnidadVolumen(unidadVolumen.getText());
					}
					// A ProdItem is built only for rows with a description, and it holds that
					// single product.
					if (!ti.getText(5).equals("")) {
						DocumentoType.ItemsType.ItemType.ProdItemType pt = of.createDocumentoTypeItemsTypeItemTypeProdItemType();
						DocumentoType.ItemsType.ItemType.ProdItemType.ProditemType p = of.createDocumentoTypeItemsTypeItemTypeProdItemTypeProditemType();
						p.setDescripcion(ti.getText(5));
						p.setCantidad(ti.getText(6));
						p.setUnidadMedida(ti.getText(7));
						pt.getProditem().add(p);
						it.setProdItem(pt);
					}
					its.getItem().add(it);
				}
				documento.setItems(its);
				documento.setTotalBultos(t[0]);
				documento.setTotalPeso(t[1]);
				documento.setUnidadPeso(unidadPeso.getText());
				// When no row has a volume, both the total volume and unidad-volumen are set to
				// null.
				documento.setTotalVolumen(t[2]);
				documento.setUnidadVolumen(t[2] == null ? null : unidadVolumen.getText());
				documento.setParcial(parcial.getText());
				salida = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			mensaje(SWT.ICON_ERROR, "Error en el ingreso de datos");
		}
		return salida;
	}

	/**
	 * Modal box titled Items with a single YES button, used for every warning and error in this
	 * class.
	 */
	private void mensaje(int icono, String texto) {
		MessageBox mb = new MessageBox(parent.getShell(), icono | SWT.YES);
		mb.setText("Items");
		mb.setMessage(texto);
		mb.open();
	}
}
