package aereo.gui.principal;

import static org.junit.Assert.*;

import aereo.util.Util;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.Converter;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.internal.gtk3.GTK3;
import org.eclipse.swt.widgets.*;
import org.junit.BeforeClass;
import org.junit.Test;

import sms.soap.Config;

/**
 * The form jobs as Principal joins them: new forms drawn, Guardar Copia, Abrir (Principal.main
 * {"2", path}, and AbrirAction past its file dialog) and the refusals. Every MessageBox is
 * answered and its text kept in mensajes.
 */
public class FormulariosTest {
	/**
	 * Timers registered on this display fire while Principal.main runs its event loop on the same
	 * thread.
	 */
	static Display display = Display.getDefault();
	/**
	 * Set by timer callbacks, whose exceptions would otherwise be lost inside the event loop;
	 * enPrincipal rethrows it after main returns.
	 */
	static Throwable falla;
	/**
	 * A path to type into the next file dialog; responde reads and clears it on its next tick.
	 */
	static String porEscribir;
	/**
	 * Secondary texts of the answered message boxes in the order they appeared; each test clears
	 * it before acting.
	 */
	public static List<String> mensajes = new ArrayList<>();
	/**
	 * A full manifest sample with a two-stop itinerary, three participants, two locations, two
	 * dates and one observation; several tests derive broken variants from it by string
	 * replacement.
	 */
	static final String MF = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"
		+ "<Documento tipo=\"PELDATRA\" version=\"2.0\" numero-referencia=\"MF-JOBS\" tipo-manifiesto=\"I\" cond-carga=\"PEL\" tipo-accion=\"I\">"
		+ "<OpTransporte><optransporte registro-nave=\"CC-ABC\" viaje=\"LA600\"><Itinerario>"
		+ "<itinerario secuencia=\"1\" lugar=\"MIA\"/><itinerario secuencia=\"2\" lugar=\"SCL\"/></Itinerario></optransporte></OpTransporte>"
		+ "<Participaciones><participacion nombre=\"CAER\" tipo-id=\"RUT\" valor-id=\"96512340-7\"/>"
		+ "<participacion nombre=\"EMI\" tipo-id=\"RUT\" valor-id=\"12345678-5\"/>"
		+ "<participacion nombre=\"ALM\" tipo-id=\"RUT\" valor-id=\"76543210-3\"/></Participaciones>"
		+ "<Locaciones><locacion nombre=\"PD\" codigo=\"SCL\"/><locacion nombre=\"PE\" codigo=\"MIA\"/></Locaciones>"
		+ "<Fechas><fecha nombre=\"FARRIBO\" valor=\"02-02-2024 10:30\"/><fecha nombre=\"FEM\" valor=\"01-02-2024\"/></Fechas>"
		+ "<Observaciones><observacion nombre=\"GRAL\" contenido=\"CARGA FRAGIL\"/></Observaciones></Documento>";
	/**
	 * A full waybill sample with five participants, one item holding one product, one charge and
	 * one reference to a manifest.
	 */
	static final String GA = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"
		+ "<Documento tipo=\"GA\" version=\"2.0\" numero-referencia=\"GA-JOBS\" tipo-accion=\"I\" total-bultos=\"3\" total-peso=\"120.5\" unidad-peso=\"KG\" parcial=\"N\">"
		+ "<OpTransporte><optransporte sentido-operacion=\"I\" viaje=\"LA500\"/></OpTransporte><Participaciones>"
		+ "<participacion nombre=\"EMI\" nombres=\"Agencia\" tipo-id=\"RUT\" valor-id=\"12345678-5\"/>"
		+ "<participacion nombre=\"CNTE\" nombres=\"Exportadora\" tipo-id=\"OTRO\" valor-id=\"X1\"/>"
		+ "<participacion nombre=\"CONS\" nombres=\"Importadora\" tipo-id=\"RUT\" valor-id=\"76543210-3\"/>"
		+ "<participacion nombre=\"CAER\" nombres=\"Aerolinea\" tipo-id=\"RUT\" valor-id=\"96512340-7\"/>"
		+ "<participacion nombre=\"ALM\" nombres=\"Deposito\" tipo-id=\"RUT\" valor-id=\"12345678-5\"/></Participaciones>"
		+ "<Fechas><fecha nombre=\"FEM\" valor=\"01-02-2024\"/></Fechas>"
		+ "<Locaciones><locacion nombre=\"PE\" codigo=\"MIA\"/><locacion nombre=\"PD\" codigo=\"SCL\"/></Locaciones>"
		+ "<Cargos><cargo monto=\"150\" moneda=\"USD\" cond-pago=\"C\"/></Cargos>"
		+ "<Items><item numero-item=\"1\" carga-peligrosa=\"N\" cantidad=\"3\" peso-bruto=\"120.5\" unidad-peso=\"KG\">"
		+ "<ProdItem><proditem descripcion=\"REPUESTOS\" cantidad=\"3\" unidad-medida=\"UN\"/></ProdItem></item></Items>"
		+ "<Referencias><referencia tipo-referencia=\"REF\" tipo-documento=\"PELDATRA\" numero=\"MF-100\"/></Referencias></Documento>";

	@BeforeClass
	public static void privados() {
		// A private configuration is created only when none exists, so an existing one is kept;
		// sinPrivadosAvisaYAbre renames it away for a while.
		if (!new File("conf/privados.xml").exists())
			new Config(Util.getPATH()).creaPrivados("agente1", "clave1");
	}

	/** Principal.main(args) in modo; accion runs in its window once drawn, then the window closes. */
	public static void enPrincipal(String modo, String[] args, Consumer<Shell> accion) throws Throwable {
		falla = null;
		// The shell count before main lets the timer tell when the window main creates has
		// appeared.
		final int antes = display.getShells().length;
		final boolean[] fin = {false};
		// Armed before main, which blocks until its window closes; the timer polls every 300 ms
		// until the window is ready.
		display.timerExec(500, new Runnable() {
			int vueltas;
			public void run() {
				if (fin[0]) return;
				Shell[] ss = display.getShells();
				Shell s = ss[ss.length - 1];
				// Needs a new, visible last shell and then three more rounds: vueltas only counts
				// once the first two tests pass, so a window ready at 500 ms is used at 500 +
				// 3×300 = 1400 ms.
				if (ss.length == antes || !s.isVisible() || vueltas++ < 3) {
					display.timerExec(300, this);
					return;
				}
				// The failure is kept rather than thrown so the window still closes and main can
				// return.
				try { accion.accept(s); } catch (Throwable t) { falla = t; }
				Principal.setTramitados(true);
				s.close();
			}
		});
		Principal.setModo(modo);
		// fin stops the polling timer when main returns, so it cannot act on a window of a later
		// test.
		try { Principal.main(args); } finally { fin[0] = true; }
		if (falla != null) throw falla;
	}

	/** The main window (id 0, as SDAv11 opens it) in modo. */
	public static void principal(String modo, Consumer<Shell> accion) throws Throwable {
		// The private static id is set to 0 by reflection so main opens the main window rather
		// than a form.
		java.lang.reflect.Field id = Principal.class.getDeclaredField("id");
		id.setAccessible(true);
		id.setInt(null, 0);
		enPrincipal(modo, new String[] {Util.getPATH(), null, null}, accion);
	}

	/** Selects the item of the menu bar at the path of texts (JFace fills each menu when shown). */
	public static void menu(Shell s, String... ruta) {
		Menu m = s.getMenuBar();
		for (String r : ruta) {
			// Each menu is shown before its items are read because they are filled only on Show.
			m.notifyListeners(SWT.Show, new Event());
			for (MenuItem i : m.getItems())
				if (i.getText().replace("&", "").equals(r)) {
					// Only an item without a submenu is selected; an item with one becomes the
					// next menu to search. A text not found leaves m unchanged, so the next step
					// searches the same menu again.
					if (i.getMenu() == null) i.notifyListeners(SWT.Selection, new Event());
					m = i.getMenu();
					break;
				}
		}
	}

	/**
	 * Runs job answering each MessageBox it opens (its text goes to mensajes); a path in
	 * porEscribir is typed into the file dialog instead.
	 */
	public static void responde(Runnable job) {
		Display d = Display.getCurrent();
		final boolean[] fin = {false};
		// The job runs on this thread and may block in a dialog's own loop, so answers come from a
		// timer that first fires after 800 ms.
		d.timerExec(800, new Runnable() {
			public void run() {
				if (fin[0]) return;
				String ruta = porEscribir;
				// Cleared at once so the path is typed only a single time.
				porEscribir = null;
				if (ruta != null) { // Ctrl+L opens the location field of the file dialog
					Event e = new Event();
					e.type = SWT.KeyDown;
					e.keyCode = SWT.CTRL;
					d.post(e);
					tecla('l');
					e.type = SWT.KeyUp;
					d.post(e);
					// Typing waits 500 ms for the location field and Return follows after 1000 ms;
					// the next tick is put off 1500 ms so it does not overlap.
					d.timerExec(500, () -> ruta.chars().forEach(FormulariosTest::tecla));
					d.timerExec(1000, () -> tecla(SWT.CR));
				} else
					contesta();
				// Keeps polling until fin is set, answering at most one box per tick.
				d.timerExec(ruta == null ? 500 : 1500, this);
			}
		});
		// fin is set even when the job throws, ending the timer loop.
		try { job.run(); } finally { fin[0] = true; }
	}

	/**
	 * Notes the text of the open MessageBox and answers it with its last button: OK, or Yes of
	 * YES/NO (Return gives No there, so the GTK dialog is reached directly).
	 */
	static void contesta() {
		// Walks GTK's list of top-level windows directly, since a MessageBox is a native dialog
		// with no SWT widgets to search.
		for (long l = GTK.gtk_window_list_toplevels(); l != 0; l = OS.g_list_next(l)) {
			long w = OS.g_list_data(l), f = GTK.gtk_window_get_focus(w);
			// Only a message dialog with a focused widget is answered; the parent of that widget
			// is taken as the row of buttons.
			if (f != 0 && "GtkMessageDialog".equals(Converter.cCharPtrToJavaString(OS.G_OBJECT_TYPE_NAME(w), false))) {
				long[] t = new long[1];
				// The box's message is read from the dialog's secondary-text property.
				OS.g_object_get(w, Converter.wcsToMbcs("secondary-text", true), t, 0);
				mensajes.add(Converter.cCharPtrToJavaString(t[0], true));
				long c = GTK3.gtk_container_get_children(GTK.gtk_widget_get_parent(f));
				while (OS.g_list_next(c) != 0) c = OS.g_list_next(c);
				GTK.gtk_widget_activate(OS.g_list_data(c));
				return;
			}
		}
	}

	public static void tecla(int c) {
		// Posts a press and a release as native input, so the key reaches whichever window has
		// focus, native file dialogs included.
		for (int t : new int[] {SWT.KeyDown, SWT.KeyUp}) {
			Event e = new Event();
			e.type = t;
			e.character = (char) c;
			e.keyCode = c;
			Display.getCurrent().post(e);
		}
	}

	/**
	 * Depth-first, each control before its children; tab items are added beside their folder
	 * because they are not controls, while their pages are reached as the folder's children.
	 */
	public static List<Widget> todos(Composite c, List<Widget> l) {
		for (Control h : c.getChildren()) {
			l.add(h);
			if (h instanceof TabFolder) l.addAll(Arrays.asList(((TabFolder) h).getItems()));
			if (h instanceof Composite) todos((Composite) h, l);
		}
		return l;
	}

	/** Texts shown in the window: labels, groups, tabs, buttons, fields, combos and table cells. */
	public static List<String> textos(Composite c) {
		// A table gives its cells row by row and column by column; other widgets give their
		// getText, or null when they have none.
		List<String> l = new ArrayList<>();
		for (Widget w : todos(c, new ArrayList<>()))
			if (w instanceof Table)
				for (TableItem i : ((Table) w).getItems())
					for (int k = 0; k < ((Table) w).getColumnCount(); k++) l.add(i.getText(k));
			else l.add(texto(w));
		return l;
	}

	static String texto(Widget w) {
		// Reflection reads any widget that has a getText method and yields null for one that lacks
		// it.
		try { return (String) w.getClass().getMethod("getText").invoke(w); } catch (Exception e) { return null; }
	}

	/** The widget of the given class showing texto (a Text, a Button...). */
	public static <T extends Control> T buscar(Composite c, Class<T> clase, String texto) {
		// The first widget in walk order of that class with exactly that text is returned; when
		// none matches the test fails.
		for (Widget w : todos(c, new ArrayList<>()))
			if (clase.isInstance(w) && texto.equals(texto(w))) return clase.cast(w);
		fail("no hay " + clase.getSimpleName() + " " + texto);
		return null;
	}

	public static void pulsar(Composite c, String boton) {
		// The click goes through responde so any message box it opens is answered rather than
		// blocking the test.
		responde(() -> buscar(c, Button.class, boton).notifyListeners(SWT.Selection, new Event()));
	}

	static File temporal(String xml) throws Exception {
		// Written in ISO-8859-1, the encoding the samples declare.
		File f = File.createTempFile("sda", ".xml");
		Files.write(f.toPath(), xml.getBytes("ISO-8859-1"));
		return f;
	}

	/** How many files whose path contains parte this process holds open (Linux). */
	public static int abiertos(String parte) {
		int n = 0;
		// Reads this process's open descriptors as symbolic links under /proc; links that cannot
		// be read are skipped.
		for (File fd : new File("/proc/self/fd").listFiles())
			try { if (Files.readSymbolicLink(fd.toPath()).toString().contains(parte)) n++; } catch (Exception e) {}
		return n;
	}

	static Object lee(String paquete, File f, String de, String a) throws Exception {
		Unmarshaller u = JAXBContext.newInstance(paquete).createUnmarshaller();
		// Validation is on, so a copy that breaks its schema fails when read.
		u.setValidating(true);
		// The copy is decoded as ISO-8859-1 and de is replaced by a before parsing.
		return u.unmarshal(new org.xml.sax.InputSource(new StringReader(new String(Files.readAllBytes(f.toPath()), "ISO-8859-1").replace(de, a))));
	}

	@Test
	public void formulariosNuevosCompletos() throws Throwable {
		// Each row is a mode followed by the texts its new form must show, from field labels to
		// tab names and buttons.
		String[][] modos = {{"peldatra", "Nº Referencia", "Tipo Manifiesto", "Registro Nave (Matrícula)", "Locaciones", "Itinerario",
				"Fechas", "Arribo", "Zarpe", "Observaciones", "Guardar Copia", "Enviar", "Ver Estado"},
			{"ga", "Nº Referencia", "Sentido Operación", "Participantes", "Consignatario", "Fechas", "Locaciones", "Cargos", "Items",
				"Transbordos", "Referencia", "Buscar Referencia", "Observaciones", "Guardar Copia", "Enviar", "Ver Estado"}};
		for (String[] m : modos)
			enPrincipal(m[0], new String[] {"1"}, s -> {
				List<String> t = textos(s);
				for (int i = 1; i < m.length; i++)
					assertTrue(m[0] + ": " + m[i], t.contains(m[i]));
				assertNotNull(s.getImage());
				boolean cabecera = false, calendario = false;
				for (Widget w : todos(s, new ArrayList<>())) {
					// A composite with a background image and an enabled button with an image must
					// both be present somewhere in the form.
					cabecera |= w instanceof Composite && ((Composite) w).getBackgroundImage() != null;
					calendario |= w instanceof Button && ((Button) w).getImage() != null && ((Button) w).isEnabled();
					// Every control must be visible, so no part of the new form is hidden.
					if (w instanceof Control) assertTrue(w.toString(), ((Control) w).isVisible());
				}
				assertTrue(m[0], cabecera && calendario);
			});
	}

	static File copia(String tipo, String ref) {
		// The backup path joins the type, version 2.0 and the reference as converted by
		// transformaNumeroRefANombreArchivo.
		return new File("contenedor/backup/SNA-" + tipo + "-2.0-" + Util.transformaNumeroRefANombreArchivo(ref) + ".xml");
	}

	/**
	 * Opens xml as Abrir does past its dialog, changes the flight (vuelo to valores[0]) and saves
	 * a copy, then clears the flight and sends, which stops at the check; the copy is read back
	 * validating (de/a undo the tag the program renames) and reopened with its values.
	 */
	static Object guardarYReabrir(String modo, String xml, File copia, String paquete, String de, String a,
			String aviso, String vuelo, String... valores) throws Throwable {
		File f = temporal(xml);
		// Deleted first so its existence afterwards proves this run wrote it.
		copia.delete();
		mensajes.clear();
		try {
			enPrincipal(modo, new String[] {"2", f.getPath()}, s -> {
				// valores[0] is the new flight, so the opened form must already show the other
				// values.
				assertTrue(textos(s).containsAll(Arrays.asList(valores).subList(1, valores.length)));
				buscar(s, Text.class, vuelo).setText(valores[0]);
				pulsar(s, "Guardar Copia");
				// The copy must be closed again once saving ends.
				assertEquals(0, abiertos(copia.getName()));
				// Emptying the flight makes Enviar stop at its check, so nothing is sent.
				buscar(s, Text.class, valores[0]).setText("");
				pulsar(s, "Enviar");
			});
			// Exactly three boxes are expected, the first being the save notice.
			assertEquals(mensajes.toString(), 3, mensajes.size());
			assertEquals(aviso, mensajes.get(0));
			assertTrue(copia.getPath(), copia.exists());
			Object d = lee(paquete, copia, de, a);
			// Reopening the copy must show the new flight as well as every other value.
			enPrincipal(modo, new String[] {"2", copia.getPath()}, s -> assertTrue(textos(s).containsAll(Arrays.asList(valores))));
			return d;
		} finally {
			f.delete();
			copia.delete();
		}
	}

	@Test
	public void peldatraGuardarCopiaYAbrir() throws Throwable {
		peldatra.schema.Documento d = (peldatra.schema.Documento) guardarYReabrir("peldatra", MF, copia("PELDATRA", "MF-JOBS"),
				"peldatra.schema", "<itinerario ", "<itinerary ", "El Manifiesto ha sido creado exitosamente en \\contenedor\\backup",
				"LA600", "LA677", "MF-JOBS", "CC-ABC", "I", "PEL", "96512340-7",
				"12345678-5", "76543210-3", "SCL", "MIA", "02-02-2024 10:30", "CARGA FRAGIL");
		assertEquals("LA677", d.getOpTransporte().getOptransporte().getViaje());
		// The two stops read as itinerary tags because de and a renamed them in the text.
		assertEquals(2, d.getOpTransporte().getOptransporte().getItinerario().getItinerary().size());
		assertEquals(3, d.getParticipaciones().getParticipacion().size());
		assertEquals("PEL", d.getCondCarga());
	}

	@Test
	public void gaGuardarCopiaYAbrir() throws Throwable {
		ga.schema.Documento d = (ga.schema.Documento) guardarYReabrir("ga", GA, copia("GA", "GA-JOBS"), "ga.schema", "", "",
				"La Guía ha sido creada exitosamente en \\contenedor\\backup", "LA500", "LA577", "GA-JOBS", "I", "Importadora", "76543210-3", "96512340-7", "MIA", "SCL", "150", "USD", "C",
				"REPUESTOS", "120.5", "REF", "PELDATRA", "MF-100");
		assertEquals("LA577", d.getOpTransporte().getOptransporte().getViaje());
		assertEquals(5, d.getParticipaciones().getParticipacion().size());
		assertEquals("3", d.getTotalBultos());
		assertEquals(1, d.getReferencias().getReferencia().size());
	}

	@Test
	public void campoObligatorioVacioNoSeGuarda() throws Throwable {
		// Each row holds the mode, the sample, the text of the required field to clear, the backup
		// type, the reference and the expected warning.
		for (String[] m : new String[][] {{"peldatra", MF, "CC-ABC", "PELDATRA", "MF-JOBS", "Debe ingresar Registro Nave y Viaje"},
				{"ga", GA, "LA500", "GA", "GA-JOBS", "Debe ingresar Viaje (Nº Vuelo)"}}) {
			File f = temporal(m[1]);
			copia(m[3], m[4]).delete();
			mensajes.clear();
			enPrincipal(m[0], new String[] {"2", f.getPath()}, s -> {
				buscar(s, Text.class, m[2]).setText("");
				pulsar(s, "Guardar Copia");
			});
			f.delete();
			// A refused save leaves no copy and only the single warning.
			assertFalse(m[0], copia(m[3], m[4]).exists());
			assertEquals(Arrays.asList(m[5]), mensajes);
		}
	}

	/** A stored observation without nombre (or itinerary without lugar) does not make the next added one disappear. */
	@Test
	public void observacionSinNombreNoCortaLaSiguiente() throws Throwable {
		// Removing GRAL's nombre and SCL's lugar leaves one observation and one itinerary stop
		// without that attribute.
		File f = temporal(MF.replace("nombre=\"GRAL\" ", "").replace(" lugar=\"SCL\"/>", "/>"));
		enPrincipal("peldatra", new String[] {"2", f.getPath()}, s -> {
			for (String[] t : new String[][] {{"Observaciones", "Agregar Obs"}, {"Itinerario", "Agregar It"}})
				for (Widget w : todos(s, new ArrayList<>()))
					if (w instanceof TabItem && ((TabItem) w).getText().equals(t[0])) {
						Composite c = (Composite) ((TabItem) w).getControl();
						// The first empty text field on the tab receives the new entry.
						buscar(c, Text.class, "").setText("LIM");
						pulsar(c, t[1]);
					}
			// LIM shown twice means both added entries were kept.
			assertEquals(2, textos(s).stream().filter("LIM"::equals).count());
		});
		f.delete();
	}

	@Test
	public void sinPrivadosAvisaYAbre() throws Throwable {
		File p = new File("conf/privados.xml"), b = new File("conf/privados.xml.sin");
		// Renamed rather than deleted so the finally block can put it back.
		assertTrue(p.renameTo(b));
		mensajes.clear();
		List<String> titulo = new ArrayList<>();
		try {
			// enPrincipal runs inside responde so the configuration warning is answered while main
			// starts; the wrap is needed because Runnable cannot throw.
			responde(() -> { try { enPrincipal("ga", new String[] {"1"}, s -> titulo.add(s.getText())); } catch (Throwable t) { throw new RuntimeException(t); } });
		} finally { b.renameTo(p); }
		assertEquals(Arrays.asList("Error leyendo archivo de configuración. Cierre la aplicación y vuelva a ingresar"), mensajes);
		// The window still opens, with an empty user in its title.
		assertTrue(titulo.toString(), titulo.get(0).endsWith("[usuario: ] - Guía Aérea"));
	}

	/** Archivo > Abrir past its file dialog, where the path is typed: PELDATRA opens, the rest are refused. */
	@Test
	public void abrirPorSuDialogo() throws Throwable {
		// A valid manifest, then a wrong type, a wrong version and the text cut off after 150
		// characters.
		String[] xml = {MF, MF.replace("PELDATRA\" version", "OPERADORES\" version"), MF.replace("version=\"2.0\"", "version=\"1.0\""),
			MF.substring(0, 150)};
		List<String> abiertas = new ArrayList<>();
		mensajes.clear();
		principal("ga", s -> {
			for (String x : xml) {
				File f;
				try { f = temporal(x); } catch (Exception e) { throw new RuntimeException(e); }
				boolean[] fin = {false};
				// Watches for a second Principal window, which only the valid file should open,
				// and closes it.
				display.timerExec(1000, new Runnable() {
					public void run() {
						Shell[] ss = display.getShells();
						Shell u = ss[ss.length - 1];
						// fin ends this watcher once Abrir has returned for this file.
						if (fin[0]) return;
						if (u != s && u.getData() instanceof Principal && u.isVisible()) {
							abiertas.add(u.getText());
							Principal.setTramitados(true);
							u.close();
						} else display.timerExec(300, this);
					}
				});
				// responde types this path into the file dialog Abrir opens.
				porEscribir = f.getPath();
				responde(() -> menu(s, "Archivo", "Abrir"));
				fin[0] = true;
				f.delete();
			}
		});
		// Only the manifest opened, and the three refusals came in the order of the samples.
		assertEquals(1, abiertas.size());
		assertTrue(abiertas.get(0), abiertas.get(0).contains("Encabezado de Manifiesto"));
		assertEquals(Arrays.asList("El Documento que intenta abrir tiene un Tipo inválido",
			"El Documento que intenta abrir tiene una Versión inválida", "El Documento que intenta abrir está mal formado"), mensajes);
	}
}
