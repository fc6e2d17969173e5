/*
 * Runs end-to-end GUI tests of the sent-document windows against a customs service process. Setup
 * launches the service on a free port, points conf/servidor.xml at it and logs in. Teardown
 * restores the saved config files and deletes files that appeared under contenedor. Each test
 * calls enPrincipal, which runs Principal on the JUnit thread, the SWT UI thread, while a second
 * thread plays the user's steps through ui, haz and click. Native MessageBoxes are answered by
 * emitting a GTK signal, and every send is followed by a PROCESO wait so the service has processed
 * the document.
 */
package aereo.gui.principal;

import static org.junit.Assert.*;

import aereo.util.Campo;
import aereo.util.Lista;
import aereo.util.Util;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import aereo.util.gnucrypto.MD5;
import sms.soap.Config;
import sms.soap.Start;

/**
 * The jobs on sent documents (Enviar, Ver Estado, Tramitados, Ver Documento, Modificar, Anular,
 * Errores/Warnings, Ver PDF, Buscar Referencia) against the customs stand-in, started as the README
 * does. Principal is opened as after a login and driven from a second thread, the way a user clicks;
 * every MessageBox is read and answered (YES or NO) as it opens.
 */
public class TramitadosTest {
	/**
	 * Set by Display.getDefault on the JUnit thread at the end of inicia, so that thread is the
	 * one ui compares against when deciding whether to run a callable directly.
	 */
	static Display d;
	static Process stub;
	/**
	 * Arguments for Start.main and Principal.main; only the first entry, the install path, is
	 * filled. enPrincipal passes a clone so Principal gets its own array.
	 */
	static final String[] SMS = {Util.getPATH(), null, null};
	/**
	 * Original bytes of each config file the tests overwrite, or null when the file did not exist.
	 * termina restores the first kind and deletes the second.
	 */
	static final Map<File, byte[]> guardados = new HashMap<>();
	/**
	 * Names already present in contenedor/backup and contenedor/pdf before any test; termina
	 * deletes every file in those folders whose name is not listed here.
	 */
	static final List<String> contenedor = new ArrayList<>();
	/**
	 * Written by the step thread when its steps throw, reset to null at each enPrincipal start and
	 * rethrown there after join.
	 */
	static volatile Throwable falla;
	/**
	 * Milliseconds to wait after a send: the 3 s processing delay given to the service plus 200 ms
	 * of margin.
	 */
	static final int PROCESO = 3200;

	/**
	 * Order matters: the port must be known before the service starts, and the config files must
	 * be saved before servidor.xml is rewritten and before the login writes privados.xml and
	 * emisor.xml.
	 */
	@BeforeClass
	public static void inicia() throws Exception {
		int puerto;
		// Binding port 0 gets a free port from the OS. The socket is closed at once so the service
		// process can bind that port itself.
		try (ServerSocket s = new ServerSocket(0)) { puerto = s.getLocalPort(); }
		// The service works on a temporary copy of stubs/customs/data, so documents it stores do
		// not change the seed files.
		Path datos = Files.createTempDirectory("aduana");
		for (File f : new File("stubs/customs/data").listFiles()) Files.copy(f.toPath(), datos.resolve(f.getName()));
		// documents are processed 3 s after they arrive (PROCESO waits for that)
		stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/customs/AduanaStub.java",
				"" + puerto, datos.toString(), "3").redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		// Polls up to 100 times, 300 ms apart (about 30 s), until a connection succeeds. If none
		// does, the loop just ends and later steps fail instead.
		for (int i = 0; i < 100; i++)
			try (Socket s = new Socket("127.0.0.1", puerto)) { break; } catch (Exception e) { Thread.sleep(300); }
		// Each file is saved before it can be changed; a missing file is recorded as null.
		for (String n : new String[] {"conf/servidor.xml", "conf/privados.xml", "conf/emisor.xml"}) {
			File f = new File(n);
			guardados.put(f, f.exists() ? Files.readAllBytes(f.toPath()) : null);
		}
		for (String c : new String[] {"contenedor/backup", "contenedor/pdf"}) contenedor.addAll(Arrays.asList(new File(c).list()));
		String conf = new String(guardados.get(new File("conf/servidor.xml")), "ISO-8859-1");
		Files.write(new File("conf/servidor.xml").toPath(), conf.replaceFirst("server=\"[^\"]*\"", "server=\"127.0.0.1:" + puerto + "\"").getBytes("ISO-8859-1"));
		// what SDAv11 does on a valid login
		new Config(Util.getPATH()).creaPrivados("agente1", "clave1");
		// isUserValido must return 1 for the login to count as valid. The emitter data it returns
		// is then written as the emisor config the forms read.
		Start so = new Start();
		so.main(SMS);
		assertEquals(1, so.isUserValido());
		Util.creaEmisorConf(so.getDatosEmisor());
		d = Display.getDefault();
	}

	@AfterClass
	public static void termina() throws Exception {
		// Kills the service process; its temporary data folder is not removed.
		stub.destroy();
		// Puts each config file back as it was, or deletes it if it did not exist before the run.
		for (Map.Entry<File, byte[]> e : guardados.entrySet())
			if (e.getValue() == null) e.getKey().delete(); else Files.write(e.getKey().toPath(), e.getValue());
		// Only files whose names were not recorded in inicia are deleted; older files are left
		// alone.
		for (String c : new String[] {"contenedor/backup", "contenedor/pdf"})
			for (File f : new File(c).listFiles()) if (!contenedor.contains(f.getName())) f.delete();
	}

	// ------------------------------------------------------------------ robot

	interface Pasos { void run() throws Exception; }

	/** Principal in modo, as SDAv11 opens it; pasos run in another thread, then every window closes. */
	static void enPrincipal(String modo, Pasos pasos) throws Throwable {
		// Principal's static int counters id and ventanas are set to 0, so each test starts as a
		// fresh launch even though the JVM is shared.
		for (String n : new String[] {"id", "ventanas"}) {
			Field f = Principal.class.getDeclaredField(n);
			f.setAccessible(true);
			f.setInt(null, 0);
		}
		falla = null;
		// Even after a failure, the thread answers up to 20 pending MessageBoxes with NO, then
		// disposes every shell. That is what lets Principal.main's event loop end and the join
		// return.
		Thread t = new Thread(() -> {
			try { pasos.run(); } catch (Throwable e) { falla = e; }
			for (int i = 0; i < 20 && ui(() -> modal()) != null; i++) responde(SWT.NO);
			ui(() -> { for (Shell s : d.getShells()) s.dispose(); return null; });
		});
		// The thread must start first, because Principal.main runs the event loop on this thread
		// and returns only when the shells are gone.
		t.start();
		Principal.setModo(modo);
		Principal.main(SMS.clone());
		t.join();
		if (falla != null) throw falla;
	}

	/** Runs c in the UI thread. In a native dialog loop SWT can leave a queued runnable unrun, so
	 *  the wait posts empty runnables until c has run. */
	static <T> T ui(Callable<T> c) {
		// One-slot arrays carry the result and the exception out of the lambda that runs on the UI
		// thread.
		Object[] r = new Object[1];
		Exception[] ex = new Exception[1];
		// Called from the UI thread itself, c runs directly. Posting it and waiting would block
		// the very loop that has to run it.
		if (d.getThread() == Thread.currentThread()) try { return c.call(); } catch (Exception e) { throw new RuntimeException(e); }
		CountDownLatch hecho = new CountDownLatch(1);
		// The latch is counted down whether c returns or throws an Exception, since the exception
		// is caught first.
		d.asyncExec(() -> { try { r[0] = c.call(); } catch (Exception e) { ex[0] = e; } hecho.countDown(); });
		// An interrupt ends the wait early, and the method then returns whatever r holds, possibly
		// null.
		try { while (!hecho.await(300, TimeUnit.MILLISECONDS)) d.asyncExec(() -> {}); } catch (InterruptedException e) {}
		// An Exception thrown by c is rethrown on the calling thread, wrapped in a
		// RuntimeException.
		if (ex[0] != null) throw new RuntimeException(ex[0]);
		return (T) r[0];
	}

	/** Runs r from a timer, so that the dialogs and windows it opens run their own loops. */
	static void haz(Runnable r) { ui(() -> { d.timerExec(1, r); return null; }); }

	/**
	 * An interrupt only shortens the sleep; it is not passed on.
	 */
	static void pausa(long ms) { try { Thread.sleep(ms); } catch (InterruptedException e) {} }

	/**
	 * The listener runs from a timer through haz, so a dialog it opens runs its own loop without
	 * blocking this thread. A RADIO button gets its selection set first, since notifying a
	 * Selection event does not change the button's state. The 300 ms pause gives the UI time to
	 * react.
	 */
	static void click(Button b) {
		haz(() -> {
			if ((b.getStyle() & SWT.RADIO) != 0) b.setSelection(true);
			b.notifyListeners(SWT.Selection, new Event());
		});
		pausa(300);
	}

	/**
	 * Display's non-public getModalDialog is called by reflection. The result is null when no
	 * modal dialog is open or when the open one is not a MessageBox.
	 */
	static MessageBox modal() throws Exception {
		Method m = Display.class.getDeclaredMethod("getModalDialog");
		m.setAccessible(true);
		Object o = m.invoke(d);
		return o instanceof MessageBox ? (MessageBox) o : null;
	}

	/** Answers the open MessageBox with the button resp and returns its message. */
	static String responde(int resp) {
		return ui(() -> {
			MessageBox mb = modal();
			// With no MessageBox open, nothing is answered and null tells the caller to try again.
			if (mb == null) return null;
			// The native widget handle is read as a long, so this assumes a 64-bit GTK build of
			// SWT. Emitting the dialog's "response" signal with resp as the response id closes it
			// as if that button were pressed. The signal name is NUL-terminated because GTK takes
			// a C string.
			Field h = MessageBox.class.getDeclaredField("handle");
			h.setAccessible(true);
			Class.forName("org.eclipse.swt.internal.gtk.OS").getMethod("g_signal_emit_by_name", long.class, byte[].class, long.class)
					.invoke(null, h.getLong(mb), "response\0".getBytes(), (long) resp);
			return mb.getMessage();
		});
	}

	/** Waits for the next MessageBox, answers it with resp and returns its message. */
	static String dialogo(int resp) {
		// Polls every 100 ms, up to 100 times (about 10 s). After an answer it pauses 300 ms so
		// the code behind the dialog can go on.
		for (int i = 0; i < 100; i++) {
			String m = responde(resp);
			if (m != null) { pausa(300); return m; }
			pausa(100);
		}
		throw new AssertionError("no se abrió ningún mensaje");
	}

	/**
	 * Matches only visible shells whose title ends with finTitulo, polling for about 10 s, then
	 * pauses 300 ms so the window can finish building.
	 */
	static Shell ventana(String finTitulo) {
		for (int i = 0; i < 100; i++) {
			Shell v = ui(() -> { for (Shell s : d.getShells()) if (s.isVisible() && s.getText().endsWith(finTitulo)) return s; return null; });
			if (v != null) { pausa(300); return v; }
			pausa(100);
		}
		throw new AssertionError("no se abrió la ventana " + finTitulo);
	}

	/**
	 * Depth-first walk over the whole tree. A Composite that is itself of type tipo is added and
	 * then also searched.
	 */
	static <T> List<T> hijos(Composite c, Class<T> tipo) {
		List<T> l = new ArrayList<>();
		for (Control h : c.getChildren()) {
			if (tipo.isInstance(h)) l.add((T) h);
			if (h instanceof Composite) l.addAll(hijos((Composite) h, tipo));
		}
		return l;
	}

	/**
	 * Returns the first button in tree order whose text matches exactly, or fails with an
	 * AssertionError naming the text.
	 */
	static Button boton(Composite c, String texto) {
		return ui(() -> { for (Button b : hijos(c, Button.class)) if (b.getText().equals(texto)) return b; throw new AssertionError(texto); });
	}

	/**
	 * Reads the first Table in the shell. Each row becomes its column texts joined by "|" with a
	 * trailing "|", e.g. columns 1, MF-T3 and ACEPTADO give "1|MF-T3|ACEPTADO|". Tests split on
	 * "|", so index 0 is the first column.
	 */
	static List<String> filas(Shell s) {
		return ui(() -> {
			List<String> l = new ArrayList<>();
			for (TableItem it : hijos(s, Table.class).get(0).getItems()) {
				String f = "";
				for (int i = 0; i < it.getParent().getColumnCount(); i++) f += it.getText(i) + "|";
				l.add(f);
			}
			return l;
		});
	}

	/** Selects the first row that contains texto. */
	static void selecciona(Shell s, String texto) {
		// filas is called inside the timer, already on the UI thread, so ui runs it directly. The
		// Selection event is sent even when no row matched, leaving the earlier selection in
		// place.
		haz(() -> {
			Table t = hijos(s, Table.class).get(0);
			for (int i = 0; i < t.getItemCount(); i++)
				if (filas(s).get(i).contains(texto)) { t.setSelection(i); break; }
			t.notifyListeners(SWT.Selection, new Event());
		});
		pausa(200);
	}

	/**
	 * True when the button with that text is enabled; fails if no such button exists.
	 */
	static boolean activo(Shell s, String texto) { return ui(() -> boton(s, texto).getEnabled()); }

	/**
	 * Walks from the object's class up through its superclasses and returns the first declared
	 * field with that name. It fails only when no class in the chain declares it.
	 */
	static Object campo(Object o, String nombre) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(nombre);
				f.setAccessible(true);
				return f.get(o);
			} catch (Exception e) {}
		throw new AssertionError(nombre);
	}

	/** The form or window object whose listener the button holds. */
	static Object duenio(Button b) { return ui(() -> campo(b.getListeners(SWT.Selection)[0], "this$0")); }

	/**
	 * c must be a Campo; the text is set on the UI thread.
	 */
	static void texto(Object c, String v) { ui(() -> { ((Campo) c).setText(v); return null; }); }

	static String valor(Object c) { return ui(() -> ((Campo) c).getText()); }

	/**
	 * The entry is chosen by its text. A missing text gives index -1, which SWT's Combo.select
	 * ignores, so the selection stays unchanged.
	 */
	static void elige(Object l, String v) {
		ui(() -> { Combo c = ((Lista) l).getLista(); c.select(Arrays.asList(c.getItems()).indexOf(v)); return null; });
	}

	/**
	 * Follows ruta level by level, matching item texts with the & mnemonic marks removed. A
	 * submenu gets a Show event so listeners that fill it can run before its items are read. The
	 * first item without a submenu gets Selection and ends the walk, e.g. "Ver", "Tramitados",
	 * "PELDATRA".
	 */
	static void menu(Shell s, String... ruta) {
		haz(() -> {
			Menu m = s.getMenuBar();
			for (String r : ruta)
				for (MenuItem i : m.getItems())
					if (i.getText().replace("&", "").equals(r)) {
						if (i.getMenu() == null) { i.notifyListeners(SWT.Selection, new Event()); return; }
						m = i.getMenu();
						m.notifyListeners(SWT.Show, new Event());
						break;
					}
		});
	}

	/**
	 * Today shifted by dias calendar days, as dd-MM-yyyy; dia(-7) is one week ago.
	 */
	static String dia(int dias) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, dias);
		return new SimpleDateFormat("dd-MM-yyyy").format(c.getTime());
	}

	/** Buscar in a Tramitados window: by reference, or by date range and state. */
	static void busca(Shell w, String ref, String desde, String hasta, String estado) {
		click(boton(w, "Buscar"));
		Shell b = ventana("Buscar");
		click(boton(b, ref != null ? "Búsqueda Específica" : "Búsqueda Global"));
		ui(() -> {
			List<Text> t = hijos(b, Text.class);
			if (ref != null) t.get(0).setText(ref);
			else {
				t.get(1).setText(desde);
				t.get(2).setText(hasta);
				Combo c = hijos(b, Combo.class).get(0);
				c.select(Arrays.asList(c.getItems()).indexOf(estado));
			}
			return null;
		});
		click(boton(b, "Aceptar"));
		pausa(800);
	}

	/** Sends documents as the forms do: the XML in mensajes, then Start.procesaEntrada. */
	static void envia(String tipo, String... xmls) {
		for (String xml : xmls) {
			// (?s) lets . cross newlines, so the whole XML is replaced by the numero-referencia
			// value, e.g. numero-referencia="MF-T3" gives MF-T3. Without that attribute the whole
			// XML would be used as the reference.
			String ref = xml.replaceAll("(?s).*numero-referencia=\"([^\"]*)\".*", "$1");
			try {
				Files.write(new File("mensajes/SNA-" + tipo + "-2.0-" + Util.transformaNumeroRefANombreArchivo(ref) + ".xml").toPath(), xml.getBytes("ISO-8859-1"));
			} catch (Exception e) { throw new RuntimeException(e); }
			// Each document gets a new Start, and procesaEntrada must return 1. The single PROCESO
			// wait covers all documents sent in this call.
			Start s = new Start();
			s.main(SMS);
			assertEquals(1, s.procesaEntrada(null));
		}
		pausa(PROCESO);
	}

	/**
	 * The manifest template from FormulariosTest with its MF-JOBS reference swapped for ref.
	 */
	static String mf(String ref) { return FormulariosTest.MF.replace("MF-JOBS", ref); }

	/**
	 * The GA template with its own reference swapped for ref and its MF-100 manifest reference
	 * swapped for mf.
	 */
	static String ga(String ref, String mf) { return FormulariosTest.GA.replace("GA-JOBS", ref).replace("MF-100", mf); }

	/**
	 * Reads the document's history through a fresh Start and returns the version value of the
	 * entry at index fila.
	 */
	static String version(String ref, String tipo, int fila) {
		Start s = new Start();
		s.main(SMS);
		return (String) ((Hashtable) s.getDocTramitadoHist(ref, tipo, "2.0").get(fila)).get("version");
	}

	/** Modificar on the accepted row (Aclarar on the conformed one): the form opens as a Modificación
	 *  (Aclaración), gets its MOT and is sent. */
	static void modifica(Shell w, String fila, String accion, String tipo, String ref, String fin) {
		selecciona(w, fila);
		click(boton(w, accion));
		Shell m = ventana("(" + tipo + ")");
		Object form = duenio(boton(m, "Enviar")), obs = campo(form, "obs");
		assertEquals(ref, valor(campo(campo(form, "opt"), "nroRef")));
		elige(campo(obs, "tpObs"), "MOT");
		ui(() -> { ((Text) campo(obs, "obs")).setText("cambio de vuelo"); return null; });
		click(boton(m, "Agregar Obs"));
		click(boton(m, "Enviar"));
		dialogo(SWT.YES);
		assertTrue(dialogo(SWT.YES).endsWith(fin));
		// The form is disposed by hand, and the PROCESO wait lets the service process the change.
		ui(() -> { m.dispose(); return null; });
		pausa(PROCESO);
	}

	/** Anular on the first row with estado; the form comes filled from the accepted document. */
	static void anula(Shell w, String estado) {
		selecciona(w, estado);
		click(boton(w, "Anular"));
		Shell a = ventana("Anular");
		assertEquals("12345678-5", valor(campo(duenio(boton(a, "Aceptar")), "valorId")));
		ui(() -> { hijos(a, Text.class).get(6).setText("documento duplicado"); return null; });
		click(boton(a, "Aceptar"));
		dialogo(SWT.YES);
		assertEquals("La Anulación del Documento ha sido enviada al Servicio Nacional de Aduanas", dialogo(SWT.YES));
		assertEquals(0, FormulariosTest.abiertos("/mensajes/"));
		pausa(PROCESO);
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void enviarManifiestoYVerEstado() throws Throwable {
		// Fills a new manifest the way a user would, with two itinerary places, then sends it. The
		// XML must be gone from mensajes afterwards. Ver Estado right after the send says not
		// processed and opens the Tramitado window. After PROCESO a second Ver Estado there shows
		// the acceptance.
		enPrincipal("peldatra", () -> {
			Shell p = ventana("- Encabezado de Manifiesto");
			Object form = duenio(boton(p, "Enviar"));
			Object opt = campo(form, "opt"), loc = campo(form, "loc"), iti = campo(form, "iti");
			texto(campo(opt, "nroRef"), "MF-T1");
			elige(campo(opt, "tpMFTO"), "S");
			elige(campo(opt, "condCarga"), "GEN");
			texto(campo(opt, "regNave"), "CC-ABC");
			texto(campo(opt, "nroVuelo"), "LA500");
			texto(campo(opt, "ciaAerea"), "92345678-3");
			elige(campo(opt, "tpIdCAER"), "RUT");
			texto(campo(loc, "ptoEmb"), "SCL");
			texto(campo(loc, "ptoDes"), "MIA");
			for (String l : new String[] {"SCL", "MIA"}) {
				texto(campo(iti, "lugar"), l);
				click(boton(p, "Agregar It"));
			}
			texto(campo(campo(form, "fec"), "fcZarpe"), "10-01-2025 10:30");
			click(boton(p, "Enviar"));
			assertEquals("¿Está seguro de Enviar el Manifiesto al Servicio Nacional de Aduanas?", dialogo(SWT.YES));
			assertEquals("El Manifiesto MF-T1 de tipo Ingreso (nuevo Documento) fue enviado al Servicio Nacional de Aduanas", dialogo(SWT.YES));
			assertEquals(0, new File("mensajes").list((c, n) -> n.endsWith(".xml")).length);
			assertEquals(0, FormulariosTest.abiertos("/mensajes/"));
			click(boton(p, "Ver Estado"));
			dialogo(SWT.YES);
			assertEquals("El Documento MF-T1 aún no ha sido procesado", dialogo(SWT.YES));
			Shell e = ventana("Tramitado - MF-T1");
			pausa(PROCESO);
			click(boton(e, "Ver Estado"));
			// Column 1 holds the reference, column 2 a 10-digit acceptance number, column 3 the
			// state and column 5 a number.
			String[] f = filas(e).get(0).split("\\|");
			assertEquals("MF-T1", f[1]);
			assertTrue(f[2], f[2].matches("\\d{10}"));
			assertEquals("ACEPTADO (I)", f[3]);
			assertTrue(f[5].matches("\\d+"));
		});
	}

	@Test
	public void enviarGuiaConBuscarReferencia() throws Throwable {
		// The manifest is sent with tipo-manifiesto S, and FZARPE replaces FARRIBO, so Buscar
		// Referencia below has a departure date to copy.
		envia("PELDATRA", mf("MF-T2").replace("tipo-manifiesto=\"I\"", "tipo-manifiesto=\"S\"").replace("FARRIBO", "FZARPE"));
		enPrincipal("ga", () -> {
			Shell p = ventana("- Guía Aérea");
			Object form = duenio(boton(p, "Enviar"));
			Object opt = campo(form, "opt"), par = campo(form, "par"), car = campo(form, "car"), its = campo(form, "its");
			Object[] nombres = (Object[]) campo(par, "nombres"), tipos = (Object[]) campo(par, "tpId"), ids = (Object[]) campo(par, "valorId");
			texto(campo(opt, "nroRef"), "GA-T2/1");
			// Only party slots 2 and 3 are filled by hand; slots 4 and 5 are later checked as
			// coming from the manifest.
			for (int i = 2; i < 4; i++) {
				texto(nombres[i], "EMPRESA " + i);
				elige(tipos[i], "OTRO");
				texto(ids[i], "X" + i);
			}
			texto(campo(car, "monto"), "1500");
			texto(campo(car, "moneda"), "USD");
			elige(campo(car, "condPago"), "P");
			for (String[] c : new String[][] {{"bultos", "10"}, {"peso", "250.5"}, {"descripcion", "REPUESTOS"}, {"cantidad", "10"}})
				texto(campo(its, c[0]), c[1]);
			elige(campo(its, "unidadMedida"), "UN");
			click(boton(p, "Agregar Item"));
			// a second GA form, opened and closed, leaves this form its own sections
			menu(p, "Archivo", "Nuevo", "GA");
			// Waits up to about 5 s for the second GA form to appear, then closes it, which
			// triggers a confirmation.
			for (int i = 0; i < 50 && !ui(() -> Arrays.stream(d.getShells()).anyMatch(s -> s != p && s.getText().endsWith("- Guía Aérea"))); i++) pausa(100);
			haz(() -> { for (Shell s : d.getShells()) if (s != p && s.getText().endsWith("- Guía Aérea")) s.close(); });
			assertEquals("¿Está seguro de Cerrar?", dialogo(SWT.YES));
			texto(campo(campo(form, "ref"), "numero"), "MF-T2");
			click(boton(p, "Buscar Referencia"));
			pausa(500);
			// Buscar Referencia copies date, direction, flight, places and party ids from the
			// manifest MF-T2 into this form.
			assertEquals("02-02-2024 10:30", valor(campo(campo(form, "fec"), "fcZarpe")));
			assertEquals("S", ui(() -> ((Lista) campo(opt, "sentido")).getText()));
			assertEquals("LA600", valor(campo(opt, "nroVuelo")));
			assertEquals("MIA", valor(campo(campo(form, "loc"), "ptoEmb")));
			assertEquals("SCL", valor(campo(campo(form, "loc"), "ptoDes")));
			assertEquals("96512340-7", valor(ids[5]));
			assertEquals("76543210-3", valor(ids[4]));
			// The acceptance number sits in column 2 of the first row of the reference grid. The
			// GA state row and the conformed manifest must both carry it.
			String aceptacion = ui(() -> ((Table) campo(campo(form, "ref"), "grilla")).getItem(0).getText(2));
			assertTrue(aceptacion, aceptacion.matches("\\d{10}"));
			click(boton(p, "Enviar"));
			dialogo(SWT.YES);
			assertEquals("La Guía GA-T2/1 de tipo Ingreso (nueva GA) fue enviada al Servicio Nacional de Aduanas", dialogo(SWT.YES));
			assertEquals(0, FormulariosTest.abiertos("/mensajes/"));
			click(boton(p, "Ver Estado"));
			dialogo(SWT.YES);
			assertEquals("El Documento GA-T2/1 aún no ha sido procesado", dialogo(SWT.YES));
			Shell e = ventana("Tramitada - GA-T2/1");
			pausa(PROCESO);
			click(boton(e, "Ver Estado"));
			assertTrue(filas(e).get(0), filas(e).get(0).matches("1\\|GA-T2/1\\|ACEPTADO \\(I\\)\\|.*\\|\\d+\\|---\\|" + aceptacion + "\\|"));
			// the accepted GA conforms the manifest it references, which can then be clarified
			menu(p, "Ver", "Tramitados", "PELDATRA");
			Shell w = ventana("Encabezados de Manifiesto Tramitados");
			busca(w, "MF-T2", null, null, null);
			assertTrue(filas(w).get(0), filas(w).get(0).startsWith("1|MF-T2|" + aceptacion + "|CONFORMADO|"));
			selecciona(w, "CONFORMADO");
			// A CONFORMADO row allows only Aclarar; Modificar and Anular are disabled.
			assertTrue(activo(w, "Aclarar") && !activo(w, "Modificar") && !activo(w, "Anular"));
			modifica(w, "CONFORMADO", "Aclarar", "Aclaración", aceptacion, "de tipo Aclaración fue enviado al Servicio Nacional de Aduanas");
			busca(w, "MF-T2", null, null, null);
			assertTrue(filas(w).get(1), filas(w).get(1).startsWith("2|MF-T2|" + aceptacion + "|CONFORMADO (A)|"));
			assertEquals("2", version("MF-T2", "PELDATRA", 2));
		});
	}

	@Test
	public void tramitadosPorReferenciaYFechas() throws Throwable {
		// The same manifest is sent twice: the first copy is accepted and the second is rejected
		// as a duplicate, giving the two rows checked below.
		envia("PELDATRA", mf("MF-T3"));
		envia("PELDATRA", mf("MF-T3"));
		enPrincipal("peldatra", () -> {
			menu(ventana("- Encabezado de Manifiesto"), "Ver", "Tramitados", "PELDATRA");
			Shell w = ventana("Encabezados de Manifiesto Tramitados");
			busca(w, "MF-T3", null, null, null);
			List<String> l = filas(w);
			assertEquals(2, l.size());
			assertTrue(l.get(0), l.get(0).matches("1\\|MF-T3\\|\\d{10}\\|ACEPTADO \\(I\\)\\|.*"));
			assertTrue(l.get(1), l.get(1).startsWith("2|MF-T3|---|RECHAZADO (I)|"));
			// Searching by the acceptance number from column 2 returns only the accepted row.
			busca(w, l.get(0).split("\\|")[2], null, null, null);
			assertEquals(1, filas(w).size());
			String[][] estados = {{"Todos", ""}, {"Aceptados", "ACEPTADO"}, {"Rechazados", "RECHAZADO"}, {"Conformados", "CONFORMADO"}, {"Anulados", "ANULADO"}};
			for (String[] e : estados) {
				busca(w, null, dia(-7), dia(0), e[0]);
				// conformed and annulled documents depend on the other tests
				String m = responde(SWT.YES);
				if (m != null) assertTrue(e[0], e[0].equals("Conformados") || e[0].equals("Anulados"));
				else for (String f : filas(w)) assertTrue(f, f.split("\\|")[3].startsWith(e[1]));
				if (m != null) assertEquals("No existen registros para el rango de fecha y tipo de estado ingresados", m);
			}
			// Eight days back exceeds the 7-day limit, so a message refuses the search and the
			// Buscar window stays open until disposed here.
			busca(w, null, dia(-8), dia(0), "Todos");
			assertEquals("Debe ingresar un rango de Fechas válido (máx. 7 días)", dialogo(SWT.YES));
			ui(() -> { ventana("Buscar").dispose(); return null; });
			busca(w, "MF-T3", null, null, null);
			// accepted with a warning only: no log to show
			selecciona(w, "ACEPTADO");
			assertFalse(activo(w, "Errores/Warnings"));
			selecciona(w, "RECHAZADO");
			assertFalse(activo(w, "Modificar") || activo(w, "Anular"));
			click(boton(w, "Errores/Warnings"));
			Shell log = ventana("Errores/Warnings :: SNA-PELDATRA-2.0-MF-T3.xml");
			List<Text> t = ui(() -> hijos(log, Text.class));
			// The first text box holds the rejection, naming the id found in column 5 of the
			// accepted row. The second holds the emitter warning.
			assertEquals("2) El documento MF-T3 ya fue aceptado (id " + l.get(0).split("\\|")[5] + ")\n\n", ui(() -> t.get(0).getText()));
			assertTrue(ui(() -> t.get(1).getText()).matches("1\\) El emisor 12345678-5 no corresponde .*\n\n"));
			ui(() -> { log.dispose(); return null; });
			// a failed log query shows its error, and no window with the texts of the query before
			new Config(Util.getPATH()).creaPrivados("agente1", "otra");
			try {
				click(boton(w, "Errores/Warnings"));
				assertTrue(dialogo(SWT.YES).startsWith("Error en respuesta del Servidor."));
				assertFalse(ui(() -> Arrays.stream(d.getShells()).anyMatch(s -> s.isVisible() && s.getText().startsWith("Errores/Warnings"))));
			} finally {
				new Config(Util.getPATH()).creaPrivados("agente1", "clave1");
			}
			click(boton(w, "Ver Documento"));
			Shell v = ventana("- Encabezado de Manifiesto");
			// A rejected document opens with Reenviar visible and its own reference filled in.
			assertTrue(ui(() -> boton(v, "Reenviar").isVisible()));
			assertEquals("MF-T3", valor(campo(campo(duenio(boton(v, "Reenviar")), "opt"), "nroRef")));
		});
	}

	@Test
	public void verModificarYAnularManifiesto() throws Throwable {
		envia("PELDATRA", mf("MF-T4"));
		enPrincipal("peldatra", () -> {
			menu(ventana("- Encabezado de Manifiesto"), "Ver", "Tramitados", "PELDATRA");
			Shell w = ventana("Encabezados de Manifiesto Tramitados");
			busca(w, "MF-T4", null, null, null);
			String aceptacion = filas(w).get(0).split("\\|")[2];
			// An ACEPTADO (I) row does not enable Aclarar, and Ver Documento opens it read-only,
			// with Guardar Copia present and Enviar hidden.
			selecciona(w, "ACEPTADO");
			assertFalse(activo(w, "Aclarar"));
			click(boton(w, "Ver Documento"));
			Shell v = ventana("- Encabezado de Manifiesto");
			assertEquals("MF-T4", valor(campo(campo(duenio(boton(v, "Guardar Copia")), "opt"), "nroRef")));
			assertFalse(ui(() -> boton(v, "Enviar").isVisible()));
			ui(() -> { v.dispose(); return null; });
			modifica(w, "ACEPTADO (I)", "Modificar", "Modificación", aceptacion, "de tipo Modificación fue enviado al Servicio Nacional de Aduanas");
			busca(w, "MF-T4", null, null, null);
			assertTrue(filas(w).get(1), filas(w).get(1).startsWith("2|MF-T4|" + aceptacion + "|ACEPTADO (M)|"));
			assertEquals("2", version("MF-T4", "PELDATRA", 2));
			anula(w, "ACEPTADO (M)");
			// a second annulment, from the list not yet refreshed, is refused, and its rejection is not a document to view
			anula(w, "ACEPTADO (I)");
			busca(w, aceptacion, null, null, null);
			for (int i = 0; i < 3; i++)
				assertTrue(filas(w).get(i), filas(w).get(i).startsWith((i + 1) + "|MF-T4|" + aceptacion + "|ANULADO|"));
			selecciona(w, "RECHAZADO (N)");
			assertFalse(activo(w, "Ver Documento"));
			assertTrue(activo(w, "Errores/Warnings"));
		});
	}

	@Test
	public void verPdfModificarYAnularGuia() throws Throwable {
		envia("PELDATRA", mf("MF-T5"));
		envia("GA", ga("GA-T5", "MF-T5"));
		// The PDF is deleted first so Ver PDF must build it again.
		new File("contenedor/pdf/GA_GA.(45).T5[MF-T5].pdf").delete();
		enPrincipal("ga", () -> {
			menu(ventana("- Guía Aérea"), "Ver", "Tramitados", "GA");
			Shell w = ventana("Guías Aéreas Tramitadas");
			busca(w, "GA-T5", null, null, null);
			String[] f = filas(w).get(0).split("\\|");
			// In the GA list column 2 is the state and column 6 the manifest reference.
			assertEquals("ACEPTADO (I)|MF-T5", f[2] + "|" + f[6]);
			selecciona(w, "ACEPTADO");
			assertFalse(activo(w, "Aclarar"));
			click(boton(w, "Ver Documento"));
			Shell v = ventana("- Guía Aérea");
			// Ver PDF prints what the form holds
			texto(campo(campo(duenio(boton(v, "Ver PDF")), "opt"), "nroVuelo"), "LA577");
			click(boton(v, "Ver PDF"));
			// a browser engine that cannot be started is told, and the window opens empty
			String visor = null;
			// Each round answers any open MessageBox. Only when none is open does it look for the
			// Ver PDF window, polling up to 100 times.
			for (int i = 0; visor == null && i < 100; i++, pausa(100))
				if (responde(SWT.YES) == null)
					visor = ui(() -> { for (Shell s : d.getShells()) if (s.isVisible() && s.getText().startsWith("Ver PDF: ")) return s.getText(); return null; });
			assertEquals("Ver PDF: " + Util.getPATH() + "/contenedor/pdf/GA_GA.(45).T5[MF-T5].pdf", visor);
			PdfReader r = new PdfReader("contenedor/pdf/GA_GA.(45).T5[MF-T5].pdf");
			String texto = new PdfTextExtractor(r).getTextFromPage(1).replace("\n", " ");
			assertTrue(texto, texto.contains("MIA, MIAMI INTERNATIONAL, MIAMI, ESTADOS UNIDOS"));
			assertTrue(texto, texto.contains("SCL, ARTURO MERINO BENITEZ, SANTIAGO, CHILE"));
			// The page must hold the MD5 hex of column 4 of the row followed by "1" and "1".
			assertTrue(texto, texto.contains(MD5.calcHashHex(f[4] + "1" + "1")));
			assertTrue(texto, texto.contains("LA577"));
			int imagenes = 0; // the logo and the barcode
			// Counts image XObjects among all PDF objects; there must be exactly 2.
			for (int i = 0; i < r.getXrefSize(); i++)
				if (r.getPdfObject(i) instanceof PRStream && PdfName.IMAGE.equals(((PRStream) r.getPdfObject(i)).get(PdfName.SUBTYPE))) imagenes++;
			assertEquals(2, imagenes);
			ga.schema.Documento doc = (ga.schema.Documento) campo(duenio(boton(v, "Ver PDF")), "documento");
			// The bytes returned must equal the file written to the given path.
			byte[] pdf = new aereo.util.docs.DocumentoGA().generaDocumentoPDF(doc, SMS, "contenedor/pdf/GA_T5_copia.pdf", "1", "1", "1", "1").toByteArray();
			assertArrayEquals(Files.readAllBytes(Path.of("contenedor/pdf/GA_T5_copia.pdf")), pdf);
			assertThrows(Exception.class, () -> new aereo.util.docs.DocumentoGA().generaDocumentoPDF(doc, SMS, "contenedor/no/GA.pdf", "1", "1", "1", "1"));
			assertThrows(Exception.class, () -> new aereo.util.docs.DocumentoGA().generaDocumentoPDF(new ga.schema.ObjectFactory().createDocumento(), SMS, "contenedor/pdf/GA_T5_vacia.pdf", "1", "1", "1", "1"));
			// Reads /proc/self/fd on Linux to check that the failed generation left no descriptor
			// open on GA_T5_vacia.pdf.
			for (File fd : new File("/proc/self/fd").listFiles()) assertFalse(fd.getCanonicalPath().endsWith("GA_T5_vacia.pdf"));
			ui(() -> { for (Shell s : d.getShells()) if (s.getText().startsWith("Ver PDF: ")) s.dispose(); v.dispose(); return null; });
			// For a GA the Modificación form carries the GA reference itself, not an acceptance
			// number.
			modifica(w, "ACEPTADO (I)", "Modificar", "Modificación", "GA-T5", "de tipo Modificación fue enviada al Servicio Nacional de Aduanas");
			busca(w, "GA-T5", null, null, null);
			assertTrue(filas(w).get(1), filas(w).get(1).startsWith("2|GA-T5|ACEPTADO (M)|"));
			assertEquals("2", version("GA-T5", "GA", 2));
			anula(w, "ACEPTADO (M)");
			busca(w, "GA-T5", null, null, null);
			for (int i = 0; i < 3; i++) assertTrue(filas(w).get(i), filas(w).get(i).startsWith((i + 1) + "|GA-T5|ANULADO|"));
		});
	}

	@Test
	public void guiaRechazadaErroresYReenviar() throws Throwable {
		// Two copies of the same GA are sent; the second, with location ZZZ, is rejected.
		envia("GA", ga("GA-T6", "MF-T6"));
		envia("GA", ga("GA-T6", "MF-T6").replace("codigo=\"MIA\"", "codigo=\"ZZZ\""));
		enPrincipal("ga", () -> {
			menu(ventana("- Guía Aérea"), "Ver", "Tramitados", "GA");
			Shell w = ventana("Guías Aéreas Tramitadas");
			busca(w, "GA-T6", null, null, null);
			selecciona(w, "RECHAZADO (I)");
			click(boton(w, "Errores/Warnings"));
			Shell log = ventana("Errores/Warnings :: SNA-GA-2.0-GA-T6.xml");
			List<Text> t = ui(() -> hijos(log, Text.class));
			assertTrue(ui(() -> t.get(0).getText()).startsWith("1) El documento GA-T6 ya fue aceptado"));
			// The rejected copy's log lists the unknown location and then the emitter mismatch,
			// numbered in that order.
			assertEquals("1) La locación PE ZZZ no está registrada\n\n2) El emisor 12345678-5 no corresponde al emisor registrado del usuario\n\n",
					ui(() -> t.get(1).getText()));
			ui(() -> { log.dispose(); return null; });
			click(boton(w, "Ver Documento"));
			Shell v = ventana("- Guía Aérea");
			assertTrue(ui(() -> boton(v, "Reenviar").isVisible()));
			assertEquals("ZZZ", valor(campo(campo(duenio(boton(v, "Reenviar")), "loc"), "ptoEmb")));
		});
	}

	// ------------------------------------------------------------------ answers of the service

	@Test
	public void noEncontradoYMarcaDeError() throws Throwable {
		enPrincipal("ga", () -> {
			Shell p = ventana("- Guía Aérea");
			// An unknown manifest reference in Buscar Referencia leads to a not-found message.
			texto(campo(campo(duenio(boton(p, "Enviar")), "ref"), "numero"), "MF-NADA");
			click(boton(p, "Buscar Referencia"));
			assertEquals("No existe registro para el Manifiesto PELDATRA MF-NADA", dialogo(SWT.YES));
			menu(p, "Ver", "Tramitados", "GA");
			Shell w = ventana("Guías Aéreas Tramitadas");
			busca(w, "GA-NADA", null, null, null);
			assertEquals("No existen registros para el N° Referencia ingresado", dialogo(SWT.YES));
			// With the wrong key a reference search ends in a server error message; the original
			// key is restored in finally.
			new Config(Util.getPATH()).creaPrivados("agente1", "otra");
			try {
				busca(w, "GA-NADA", null, null, null);
				assertTrue(dialogo(SWT.YES).startsWith("Error en respuesta del Servidor."));
			} finally {
				new Config(Util.getPATH()).creaPrivados("agente1", "clave1");
			}
		});
	}
}
