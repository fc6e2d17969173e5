/*
 * Checks the static helpers of Util one rule at a time. The rules are the RUT check digit and
 * format, strict date parsing and a seven-day range, and the reference-to-file-name encoding that
 * Documento reverses. Further tests cover lists read from properties files, renaming XML elements
 * in place, writing conf/emisor.xml and the new-version notice. Tests that touch files on disk
 * take a snapshot and restore it in finally. The version test answers dialogs by posting Return
 * from a timer, and treats the timer having fired as the sign that a dialog ran the event loop.
 */
package aereo.util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.bind.JAXBContext;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

import sms.soap.Documento;

/**
 * The rules of aereo.util.Util that the forms, the login and the send rest on.
 */
public class UtilTest {

	@Test
	public void rutSeValidaYFormateaConYSinFormato() {
		// Dots and the hyphen are optional. For 12345678 the check digit is 5, so 12345678-4
		// fails. For 12345670 the weighted sum 122 leaves 1 mod 11, and 11 - 1 = 10 gives K,
		// accepted in lower case.
		assertTrue(Util.isRutValido("12345678-5"));
		assertTrue(Util.isRutValido("12.345.678-5"));
		assertTrue(Util.isRutValido("123456785"));
		assertTrue(Util.isRutValido("12345670-k"));
		assertFalse(Util.isRutValido("12345678-4"));
		assertFalse(Util.isRutValido("abc"));
		// formateaRut drops dots and spaces and upper-cases K to give digits-hyphen-digit. Input
		// it cannot read, like x1, is returned unchanged.
		assertEquals("12345678-5", Util.formateaRut("12.345.678-5"));
		assertEquals("12345678-5", Util.formateaRut("12345678-5"));
		assertEquals("12345670-K", Util.formateaRut("12 345 670k"));
		assertEquals("x1", Util.formateaRut("x1"));
	}

	@Test
	public void fechasEstrictasYRangoDeSieteDias() {
		// Parsing is strict: 29 February 2024 exists and 31 February does not. A missing time part
		// or a single-digit day and hour do not match the pattern, and month 13 is refused.
		assertTrue(Util.isFechaValida("29-02-2024 10:00", "dd-MM-yyyy HH:mm"));
		assertFalse(Util.isFechaValida("31-02-2024 10:00", "dd-MM-yyyy HH:mm"));
		assertFalse(Util.isFechaValida("01-02-2024", "dd-MM-yyyy HH:mm"));
		assertFalse(Util.isFechaValida("1-02-2024 9:00", "dd-MM-yyyy HH:mm"));
		assertFalse(Util.isFechaValida("01-13-2024", "dd-MM-yyyy"));
		// getDate with 3 gives today's date as a string. A range from today to today is zero days
		// long.
		String hoy = Util.getDate(3, Calendar.getInstance());
		assertTrue(Util.isRangoFcValid(7, hoy, hoy));
		// A range passes only up to seven days. 1 to 8 March passes even with 23:59 on the end
		// date, but 1 to 9 March fails. A reversed range and an empty start both fail.
		assertTrue(Util.isRangoFcValid(7, "01-03-2024", "08-03-2024 23:59"));
		assertFalse(Util.isRangoFcValid(7, "01-03-2024", "09-03-2024"));
		assertFalse(Util.isRangoFcValid(7, "08-03-2024", "01-03-2024"));
		assertFalse(Util.isRangoFcValid(7, "", "01-03-2024"));
	}

	@Test
	public void referenciaANombreDeArchivoComoLaDecodificaDocumento() {
		// Each character that cannot go in a file name becomes .(code). with its decimal code: '-'
		// 45, '/' 47, ':' 58, '[' 91, ']' 93. The space is kept.
		String ref = "12-3/A:B [x]";
		String nombre = Util.transformaNumeroRefANombreArchivo(ref);
		assertEquals("12.(45).3.(47).A.(58).B .(91).x.(93).", nombre);
		// Documento decodes the name back to the exact reference, so both methods must change
		// together. A '<' makes the encoder return null.
		assertEquals(ref, Documento.transformaNombreArchivoANumeroRef(nombre));
		assertNull(Util.transformaNumeroRefANombreArchivo("1<2"));
	}

	@Test
	public void listadoYSeleccionDesdePropiedades() {
		assertArrayEquals(new String[] {"I", "S"}, Util.getListado("tipo-mfto.properties"));
		assertEquals(1, Util.getSelected("S", "tipo-mfto.properties"));
		assertEquals(-1, Util.getSelected("X", "tipo-mfto.properties"));
	}

	@Test
	public void nuevoTagSoloCambiaItinerary() throws Exception {
		// The file is ISO-8859-1 and has an Ñ in an attribute, to show that setNuevoTag keeps that
		// encoding.
		File f = File.createTempFile("peldatra", ".xml");
		try {
			Files.write(f.toPath(), ("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<Documento tipo=\"PELDATRA\">"
				+ "<OpTransporte><optransporte viaje=\"Ñ1\"><Itinerario><itinerary secuencia=\"1\" lugar=\"SCL\"/>"
				+ "<itinerary secuencia=\"2\" lugar=\"LIM\"/></Itinerario></optransporte></OpTransporte></Documento>")
				.getBytes("ISO-8859-1"));
			// Only the itinerary elements are renamed. In the rewritten text their attributes come
			// out in name order, lugar before secuencia, and the parent Itinerario is untouched.
			Util.setNuevoTag("itinerary", "itinerario", f.getPath());
			String xml = new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
			assertFalse(xml.contains("itinerary"));
			assertTrue(xml.contains("<Itinerario><itinerario lugar=\"SCL\" secuencia=\"1\"/><itinerario lugar=\"LIM\" secuencia=\"2\"/></Itinerario>"));
			assertTrue(xml.contains("viaje=\"Ñ1\""));
		} finally {
			f.delete();
		}
	}

	@Test
	public void emisorConfSeEscribeYSeLee() throws Exception {
		File f = new File("conf/emisor.xml");
		byte[] antes = f.exists() ? Files.readAllBytes(f.toPath()) : null;
		try {
			// The Vector holds the status string first and a Hashtable of issuer fields second,
			// the same shape StartTest passes in from the login.
			Hashtable h = new Hashtable();
			h.put("tipo-id", "RUT");
			h.put("valor-id", "12345678-5");
			h.put("nombre", "Agencia");
			Vector datos = new Vector();
			datos.add("ok");
			datos.add(h);
			Util.creaEmisorConf(datos);
			aereo.emisor.schema.Documento d = lee(f);
			assertEquals("RUT", d.getTipoId());
			assertEquals("12345678-5", d.getValorId());
			assertNull(d.getObservacion());

			// With a status other than ok, the file gets an observacion and no id value, even
			// though the Hashtable is still there.
			datos.set(0, "error");
			Util.creaEmisorConf(datos);
			d = lee(f);
			assertNotNull(d.getObservacion());
			assertNull(d.getValorId());
		} finally {
			if (antes == null)
				f.delete();
			else
				Files.write(f.toPath(), antes);
		}
	}

	private static aereo.emisor.schema.Documento lee(File f) throws Exception {
		// Reads the file back through JAXB with the generated aereo.emisor.schema package.
		return (aereo.emisor.schema.Documento) JAXBContext.newInstance("aereo.emisor.schema").createUnmarshaller().unmarshal(f);
	}

	@Test
	public void versionNuevaSeAvisaYLaMismaNo() {
		Display display = new Display();
		try {
			Shell shell = new Shell(display);
			// Local version is 1.2.3. Published 1.2.3 and 1.1.9 bring no dialog, while 1.2.4 and
			// 2.0.0 do. So level is compared first, then modification, then correction.
			assertFalse(avisa(display, shell, "1", "2", "3"));
			assertFalse(avisa(display, shell, "1", "1", "9"));
			assertTrue(avisa(display, shell, "1", "2", "4"));
			assertTrue(avisa(display, shell, "2", "0", "0"));
		} finally {
			display.dispose();
		}
	}

	/** Local version 1.2.3; true when a dialog ran the event loop (answered with Return). */
	private static boolean avisa(final Display display, Shell shell, String n, String m, String c) {
		// A one-element array so the anonymous Runnable can set the flag.
		final boolean[] abierto = {false};
		Runnable r = new Runnable() {
			public void run() {
				abierto[0] = true;
				Event e = new Event();
				e.type = SWT.KeyDown;
				e.character = SWT.CR;
				e.keyCode = SWT.CR;
				display.post(e);
				e.type = SWT.KeyUp;
				display.post(e);
			}
		};
		// Scheduled before the call, the runnable runs only if verificaVersionSistema spins the
		// event loop, as a modal dialog does. When it runs, it sends Return to close that dialog.
		display.timerExec(500, r);
		Hashtable h = new Hashtable();
		h.put("nivel", n);
		h.put("modificacion", m);
		h.put("correccion", c);
		h.put("fecha", "01-01-2025");
		Vector v = new Vector();
		v.add("ok");
		v.add(h);
		Util.verificaVersionSistema(shell, 1, 2, 3, v, "T");
		// A negative delay cancels the timer if it never ran, so it cannot fire during the next
		// call.
		display.timerExec(-1, r);
		return abierto[0];
	}
}
