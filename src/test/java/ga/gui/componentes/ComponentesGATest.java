/*
 * Builds the five GA header components on one Shell over a fresh ga.schema.Documento:
 * OpTransporte, Participantes, Fechas, Locaciones and Cargos. They are loaded either from a GA XML
 * template or blank. Each setter is then called while its message boxes are answered, and the test
 * checks the setter's return value, the number of dialogs and what reached the document. In these
 * tests a setter returns 1 and fills its section when the fields pass. It returns 0 when it shows
 * a message, leaving that section null. The template's @A and @Z markers are replaced per test
 * with a warehouse participant and the departure date.
 */
package ga.gui.componentes;

import aereo.gui.principal.FormulariosTest;
import static org.junit.Assert.*;

import ProcesadorDocumentos.XMLHelpers.documentWrapper;

import ga.schema.DocumentoType;
import ga.schema.DocumentoType.ParticipacionesType.ParticipacionType;

import java.util.function.IntSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

/**
 * Reglas de los componentes GA en que descansa Guardar Copia: campos obligatorios, RUT y formato
 * de fechas. Los MessageBox se contestan con Return.
 */
public class ComponentesGATest {

	static final String GUIA = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"
		+ "<Documento tipo=\"GA\" version=\"2.0\" numero-referencia=\"GA-100\" tipo-accion=\"I\">"
		+ "<OpTransporte><optransporte sentido-operacion=\"I\" viaje=\"LA500\"/></OpTransporte>"
		+ "<Participaciones>"
		+ "<participacion nombre=\"EMI\" nombres=\"Agencia\" tipo-id=\"RUT\" valor-id=\"12345678-5\"/>"
		+ "<participacion nombre=\"CNTE\" nombres=\"Exportadora\" tipo-id=\"OTRO\" valor-id=\"X1\"/>"
		+ "<participacion nombre=\"CONS\" nombres=\"Importadora\" tipo-id=\"RUT\" valor-id=\"76.543.210-3\"/>"
		+ "<participacion nombre=\"CAER\" nombres=\"Aerolinea\" tipo-id=\"RUT\" valor-id=\"96512340-7\"/>"
		+ "@A</Participaciones>"
		+ "<Fechas><fecha nombre=\"FEM\" valor=\"01-02-2024\"/><fecha nombre=\"FZARPE\" valor=\"@Z\"/></Fechas>"
		+ "<Locaciones><locacion nombre=\"PE\" codigo=\"mia\"/><locacion nombre=\"PD\" codigo=\"SCL\"/></Locaciones>"
		+ "<Cargos><cargo monto=\"150\" moneda=\"USD\" cond-pago=\"C\"/></Cargos></Documento>";
	static final String ALM = "<participacion nombre=\"ALM\" tipo-id=\"RUT\" valor-id=\"12345678-5\"/>";

	Display display = Display.getDefault();
	Shell shell;
	ga.schema.Documento doc;
	OpTransporte opt;
	Participantes par;
	Fechas fec;
	Locaciones loc;
	Cargos car;
	/**
	 * Number of message boxes opened by the last responde call.
	 */
	int dialogos;

	/** Arma los cinco componentes en un Shell, cargados de xml (id 2) o en blanco (xml null, id 1). */
	void armar(String xml) throws Exception {
		shell = new Shell(display);
		shell.setSize(830, 420);
		doc = new ga.schema.ObjectFactory().createDocumento();
		documentWrapper docW = xml == null ? null : new documentWrapper(xml);
		// With id 1, docW is null and every component starts empty.
		int id = xml == null ? 1 : 2;
		Font f = new Font(display, "Tahoma", 8, SWT.NORMAL);
		opt = new OpTransporte(shell, doc, id, docW);
		opt.setUbicacion(10, 5);
		opt.getOpTransporte();
		// Participantes is given opt. The tests call opt.setOpTransporte before
		// par.setParticipantes so the document already has the operation.
		par = new Participantes(shell, doc, id, docW, opt, f);
		par.setUbicacion(10, 50);
		par.getParticipantes();
		fec = new Fechas(shell, doc, id, docW, "");
		fec.setUbicacion(10, 255);
		fec.getFechas();
		loc = new Locaciones(shell, doc, id, docW, f);
		loc.setUbicacion(343, 255);
		loc.getLocaciones();
		car = new Cargos(shell, doc, id, docW);
		car.setUbicacion(550, 255);
		car.getCargos();
		shell.open();
	}

	void armar(String alm, String zarpe) throws Exception {
		armar(GUIA.replace("@A", alm).replace("@Z", zarpe));
	}

	/** Llama al setter contestando cada MessageBox que abra (FormulariosTest.responde); cuenta los diálogos. */
	int responde(IntSupplier setter) {
		// Clearing the shared list first makes its size afterwards count only this call's dialogs.
		FormulariosTest.mensajes.clear();
		int[] r = {0};
		FormulariosTest.responde(() -> r[0] = setter.getAsInt());
		dialogos = FormulariosTest.mensajes.size();
		return r[0];
	}

	@After
	public void cerrar() {
		if (shell != null)
			shell.dispose();
	}

	@Test
	public void guiaCompletaSeGuarda() throws Exception {
		armar(ALM, "02-02-2024 10:30");
		// The filled template passes all five setters in form order without a single message box.
		assertEquals(1, responde(opt::setOpTransporte));
		assertEquals(1, responde(par::setParticipantes));
		assertEquals(1, responde(fec::setFechas));
		assertEquals(1, responde(loc::setLocaciones));
		assertEquals(1, responde(car::setCargos));
		assertEquals(0, dialogos);
		assertEquals("I", doc.getTipoAccion());
		assertEquals("LA500", doc.getOpTransporte().getOptransporte().getViaje());
		ParticipacionType cons = (ParticipacionType) doc.getParticipaciones().getParticipacion().get(2);
		assertEquals("CONS", cons.getNombre());
		// The CONS RUT given as 76.543.210-3 is stored without dots.
		assertTrue(cons.getValorId(), cons.getValorId().indexOf('.') < 0);
		assertEquals("02-02-2024 10:30", ((DocumentoType.FechasType.FechaType) doc.getFechas().getFecha().get(1)).getValor());
		// mia from the template is stored upper-cased as MIA.
		assertEquals("MIA", ((DocumentoType.LocacionesType.LocacionType) doc.getLocaciones().getLocacion().get(0)).getCodigo());
		assertEquals("C", ((DocumentoType.CargosType.CargoType) doc.getCargos().getCargo().get(0)).getCondPago());
	}

	@Test
	public void camposObligatoriosSeRechazan() throws Exception {
		// With blank components, the operation, locations and charges each refuse with at least
		// one message and leave their section null.
		armar(null);
		assertEquals(0, responde(opt::setOpTransporte));
		assertTrue(dialogos > 0);
		assertNull(doc.getOpTransporte());
		assertEquals(0, responde(loc::setLocaciones));
		assertTrue(dialogos > 0);
		assertEquals(0, responde(car::setCargos));
		assertTrue(dialogos > 0);
		assertNull(doc.getLocaciones());
		assertNull(doc.getCargos());
		shell.dispose();
		// Almacenista es obligatorio en una Guía de Ingreso
		armar("", "");
		opt.setOpTransporte();
		assertEquals(0, responde(par::setParticipantes));
		assertTrue(dialogos > 0);
		assertNull(doc.getParticipaciones());
	}

	@Test
	public void rutInvalidoSeRechaza() throws Exception {
		// Changing the check digit from 5 to 9 makes the ALM RUT invalid, so the participants are
		// refused.
		armar(ALM.replace("12345678-5", "12345678-9"), "");
		opt.setOpTransporte();
		assertEquals(0, responde(par::setParticipantes));
		assertTrue(dialogos > 0);
		assertNull(doc.getParticipaciones());
	}

	@Test
	public void formatoDeZarpeSeRechaza() throws Exception {
		// A year-first date does not match the day-first format the other dates use.
		armar(ALM, "2024-02-02 10:30");
		opt.setOpTransporte();
		assertEquals(0, responde(fec::setFechas));
		assertTrue(dialogos > 0);
		assertNull(doc.getFechas());
	}
}
