/*
 * Builds the Items, Transbordos, Referencias and Observaciones components of a GA guide on one
 * Shell, loaded from a template or blank. It drives them as a user would: finding a Text or Combo
 * by the Label before it, typing values, pressing buttons by their text, then calling each setter.
 * Message boxes are answered through FormulariosTest.responde, and their count shows whether a
 * call was refused. The document is created once per test instance. A test that calls armar again
 * therefore writes the new components into the same document, which is how empty sections are
 * shown to come out null.
 */
package ga.gui.componentes;

import aereo.gui.principal.FormulariosTest;
import static org.junit.Assert.*;

import ProcesadorDocumentos.XMLHelpers.documentWrapper;

import ga.schema.DocumentoType.ItemsType.ItemType;
import ga.schema.DocumentoType.ItemsType.ItemType.ProdItemType.ProditemType;
import ga.schema.DocumentoType.ReferenciasType.ReferenciaType;
import ga.schema.DocumentoType.TransbordosType.TransbordoType;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;

/**
 * Reglas de Items, Transbordos, Referencias y Observaciones en que descansa Guardar Copia: al menos
 * un item, números válidos, totales, REF obligatoria y secciones opcionales vacías en null. Los
 * MessageBox se contestan con Return.
 */
public class SeccionesGATest {

	/**
	 * Two items weighing 10.5 and 4.25 LB, where only the first has a volume. Also one transbordo
	 * written in lower case as bog, and one MOT observation.
	 */
	static final String GUIA = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"
		+ "<Documento tipo=\"GA\" version=\"2.0\" numero-referencia=\"GA-7\" tipo-accion=\"M\" unidad-peso=\"LB\" parcial=\"S\">"
		+ "<Items><item numero-item=\"1\" carga-peligrosa=\"S\" cantidad=\"2\" peso-bruto=\"10.5\" unidad-peso=\"LB\" volumen=\"1.25\" unidad-volumen=\"M3\">"
		+ "<ProdItem><proditem descripcion=\"Baterias\" cantidad=\"20\" unidad-medida=\"UN\"/></ProdItem></item>"
		+ "<item numero-item=\"2\" carga-peligrosa=\"N\" cantidad=\"3\" peso-bruto=\"4.25\" unidad-peso=\"LB\">"
		+ "<ProdItem><proditem descripcion=\"Cajas\" cantidad=\"3\" unidad-medida=\"UN\"/></ProdItem></item></Items>"
		+ "<Transbordos><transbordo cod-lugar=\"LIM\"/><transbordo cod-lugar=\"bog\"/></Transbordos>"
		+ "<Referencias><referencia tipo-referencia=\"MADRE\" tipo-documento=\"GA\" numero=\"MA-1\"/></Referencias>"
		+ "<Observaciones><observacion nombre=\"MOT\" contenido=\"Cambio de peso\"/></Observaciones></Documento>";

	Display display = Display.getDefault();
	Shell shell;
	ga.schema.Documento doc = crear();
	Items its;
	Transbordos tra;
	Referencias ref;
	Observaciones obs;
	int dialogos;

	/**
	 * Lets the field initializer use the factory by turning any exception into a RuntimeException.
	 */
	static ga.schema.Documento crear() {
		try {
			return new ga.schema.ObjectFactory().createDocumento();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Arma los cuatro componentes sobre doc, cargados de GUIA (id 2) o en blanco (id 1). */
	void armar(boolean cargado) throws Exception {
		shell = new Shell(display);
		shell.setSize(830, 400);
		documentWrapper docW = cargado ? new documentWrapper(GUIA) : null;
		int id = cargado ? 2 : 1;
		Font f = new Font(display, "Tahoma", 8, SWT.NORMAL);
		its = new Items(shell, doc, id, docW, f);
		its.setUbicacion(10, 0);
		its.getItems();
		tra = new Transbordos(shell, doc, id, docW, f);
		tra.setUbicacion(10, 210);
		tra.getTransbordos();
		ref = new Referencias(shell, doc, id, docW, new String[0]);
		ref.setUbicacion(420, 210);
		ref.getReferencias();
		obs = new Observaciones(shell, doc, id, docW, f);
		obs.setUbicacion(420, 290);
		obs.getObservaciones();
		shell.open();
	}

	/** Corre la acción contestando cada MessageBox que abra (FormulariosTest.responde); cuenta los diálogos. */
	int responde(IntSupplier accion) {
		FormulariosTest.mensajes.clear();
		int[] r = {0};
		FormulariosTest.responde(() -> r[0] = accion.getAsInt());
		dialogos = FormulariosTest.mensajes.size();
		return r[0];
	}

	/**
	 * Depth first, parent before children, so list order follows the widget tree and a label comes
	 * before the fields after it.
	 */
	List<Control> controles(Control c, List<Control> l) {
		l.add(c);
		if (c instanceof Composite)
			for (Control k : ((Composite) c).getChildren())
				controles(k, l);
		return l;
	}

	/** El primer control de la clase que sigue a la etiqueta. */
	Control siguiente(String etiqueta, Class<?> clase) {
		List<Control> l = controles(shell, new ArrayList<Control>());
		// The first label with exactly this text is used. The search then goes on through all
		// later controls, not only siblings, and fails the test if none matches the class.
		for (int i = 0; i < l.size(); i++)
			if (l.get(i) instanceof Label && etiqueta.equals(((Label) l.get(i)).getText()))
				for (int j = i + 1; j < l.size(); j++)
					if (clase.isInstance(l.get(j)))
						return l.get(j);
		throw new AssertionError("sin campo " + etiqueta);
	}

	void escribe(String etiqueta, String valor) {
		((Text) siguiente(etiqueta, Text.class)).setText(valor);
	}

	/**
	 * Sends a Selection event to every button with this text, running its listeners without a real
	 * click. The 0 lets it fit responde.
	 */
	int pulsa(String texto) {
		for (Control c : controles(shell, new ArrayList<Control>()))
			if (c instanceof Button && texto.equals(((Button) c).getText()))
				c.notifyListeners(SWT.Selection, new Event());
		return 0;
	}

	@After
	public void cerrar() {
		if (shell != null)
			shell.dispose();
	}

	@Test
	public void itemsExigenUnItemConNumerosValidos() throws Exception {
		armar(false);
		// A blank Items refuses a save with no item.
		assertEquals(0, responde(its::setItems));
		assertTrue(dialogos > 0);
		assertNull(doc.getItems());
		// Bultos set to dos is not a number, so Agregar Item shows a message and adds nothing, and
		// setItems still refuses.
		escribe("Bultos", "dos");
		escribe("Peso Bruto", "12");
		escribe("Descripción", "Flores");
		escribe("Cantidad", "5");
		Combo um = (Combo) siguiente("U. Medida", Combo.class);
		um.select(um.indexOf("UN"));
		responde(() -> pulsa("Agregar Item"));
		assertTrue(dialogos > 0);
		assertEquals(0, responde(its::setItems));
		// With Bultos 4 the item is added without a message.
		escribe("Bultos", "4");
		responde(() -> pulsa("Agregar Item"));
		assertEquals(0, dialogos);
		assertEquals(1, responde(its::setItems));
		// The totals come from the one item: 4 packages and a weight of 12. The blank form gives
		// KG as the weight unit, no total volume, parcial N and dangerous cargo N.
		assertEquals("4", doc.getTotalBultos());
		assertEquals("12", doc.getTotalPeso());
		assertEquals("KG", doc.getUnidadPeso());
		assertNull(doc.getTotalVolumen());
		assertEquals("N", doc.getParcial());
		ItemType i1 = (ItemType) doc.getItems().getItem().get(0);
		assertEquals("N", i1.getCargaPeligrosa());
		assertEquals("5", ((ProditemType) i1.getProdItem().getProditem().get(0)).getCantidad());
	}

	@Test
	public void itemsSumanTotalesYEscribenProductos() throws Exception {
		armar(true);
		// The totals add up both items: 2 + 3 = 5 packages and 10.5 + 4.25 = 14.75 LB. Only item 1
		// has a volume, so the total is its 1.25 M3.
		assertEquals(1, responde(its::setItems));
		assertEquals(0, dialogos);
		assertEquals("5", doc.getTotalBultos());
		assertEquals("14.75", doc.getTotalPeso());
		assertEquals("LB", doc.getUnidadPeso());
		assertEquals("1.25", doc.getTotalVolumen());
		assertEquals("M3", doc.getUnidadVolumen());
		assertEquals("S", doc.getParcial());
		ItemType i2 = (ItemType) doc.getItems().getItem().get(1);
		assertEquals("N", i2.getCargaPeligrosa());
		// Item 2 had no volume in the template and still has none.
		assertNull(i2.getVolumen());
		assertEquals("LB", i2.getUnidadPeso());
		assertEquals("Cajas", ((ProditemType) i2.getProdItem().getProditem().get(0)).getDescripcion());
	}

	@Test
	public void referenciaREFAlManifiestoEsObligatoria() throws Exception {
		armar(true);
		// The template has only a MADRE reference, so without a REF the save is refused.
		assertEquals(0, responde(ref::setReferencias));
		assertTrue(dialogos > 0);
		assertNull(doc.getReferencias());
		ref.setReferencia(" ref", "peldatra ", " M-1 ");
		ref.setReferencia("REF", "PELDATRA", "M-2");
		// After the save only two references are kept, and the one at index 1 is the plainly
		// written REF to M-2.
		assertEquals(1, responde(ref::setReferencias));
		List l = doc.getReferencias().getReferencia();
		assertEquals(2, l.size());
		ReferenciaType r = (ReferenciaType) l.get(1);
		assertEquals("REF", r.getTipoReferencia());
		assertEquals("PELDATRA", r.getTipoDocumento());
		assertEquals("M-2", r.getNumero());
	}

	@Test
	public void seccionesOpcionalesVaciasNoSeEscriben() throws Exception {
		armar(true);
		// Transbordos opens no message box, so it is called directly. bog is stored upper-cased as
		// BOG.
		assertEquals(1, tra.setTransbordos());
		assertEquals("BOG", ((TransbordoType) doc.getTransbordos().getTransbordo().get(1)).getCodLugar());
		// With tipo-accion M, the template's MOT observation is accepted and saved.
		doc.setTipoAccion("M");
		assertEquals(1, responde(obs::setObservaciones));
		assertEquals(1, doc.getObservaciones().getObservacion().size());
		shell.dispose();
		// El mismo documento guardado otra vez con las grillas vacías
		armar(false);
		assertEquals(1, tra.setTransbordos());
		assertNull(doc.getTransbordos());
		doc.setTipoAccion("I");
		assertEquals(1, responde(obs::setObservaciones));
		assertNull(doc.getObservaciones());
		// Modificación sin motivo (Tipo Obs = MOT)
		doc.setTipoAccion("M");
		// With no rows at all, a modification is refused with a message.
		assertEquals(0, responde(obs::setObservaciones));
		assertTrue(dialogos > 0);
	}
}
