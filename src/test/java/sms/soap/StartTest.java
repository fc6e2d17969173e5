/*
 * Starts the customs service program from stubs/customs as a separate Java process on a free port.
 * It works from a temporary copy of the data directory so tests can edit it. The tests drive the
 * Start client, and the country, location and operator updaters, against that process. Every
 * configuration and properties file a test may overwrite is saved once before the class, then
 * rewritten or deleted after it. conecta rewrites the server address in conf/servidor.xml, writes
 * the credentials and runs Start.main. reconecta repeats this after each test so the next starts
 * logged in as agente1. Jobs that can open dialogs run inside respondiendo, which keeps posting
 * Return while the job lasts.
 */
package sms.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import aereo.util.Operador;
import aereo.util.Util;

/**
 * The jobs of the web service client against the customs stand-in, started as the README does
 * (java stubs/customs/AduanaStub.java port data delay) on a free port, with a copy of its seed data.
 */
public class StartTest {
	static Process stub;
	static int puerto;
	static Path datos;
	static Display display;
	static Shell shell;
	/**
	 * Arguments for Start.main and Operador.main: the working directory, then two nulls.
	 */
	static final String[] SMS = {new File(".").getAbsolutePath(), null, null};
	static final Map<File, byte[]> guardados = new HashMap<>();
	/**
	 * enLlamada is true only while a job runs under respondiendo. dialogo records whether the
	 * Return timer fired during it.
	 */
	static boolean enLlamada, dialogo;

	@BeforeClass
	public static void inicia() throws Exception {
		// Binding port 0 and closing at once gives a port that was free a moment ago for the child
		// process.
		try (ServerSocket s = new ServerSocket(0)) { puerto = s.getLocalPort(); }
		datos = Files.createTempDirectory("aduana");
		for (File f : new File("stubs/customs/data").listFiles())
			Files.copy(f.toPath(), datos.resolve(f.getName()));
		stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/customs/AduanaStub.java",
				"" + puerto, datos.toString(), "0").inheritIO().start();
		// Tries up to 200 times, 300 ms apart, for about a minute until the port accepts. The loop
		// ends silently if it never does.
		for (int i = 0; i < 200; i++) {
			try (Socket s = new Socket("127.0.0.1", puerto)) { break; } catch (Exception e) { Thread.sleep(300); }
		}
		for (String n : new String[] {"conf/servidor.xml", "conf/privados.xml", "conf/emisor.xml",
				"src/aereo/util/properties/ff.xml", "src/aereo/util/properties/alm.xml", "src/aereo/util/properties/caer.xml"})
			guarda(new File(n));
		// Every file in the locations directory is saved. The listed country files are added too,
		// so ones the tests create are deleted afterwards.
		for (File f : new File("src/locacion/properties").listFiles()) guarda(f);
		for (String c : new String[] {"CL", "AR", "PE", "BR", "US", "BO"}) guarda(new File("src/locacion/properties/" + c + ".properties"));
		display = Display.getDefault();
		shell = new Shell(display);
	}

	static void guarda(File f) throws Exception {
		guardados.put(f, f.exists() ? Files.readAllBytes(f.toPath()) : null);
	}

	@AfterClass
	public static void termina() throws Exception {
		// The child process is stopped before the files are restored.
		stub.destroy();
		for (Map.Entry<File, byte[]> e : guardados.entrySet())
			if (e.getValue() == null) e.getKey().delete(); else Files.write(e.getKey().toPath(), e.getValue());
	}

	/** Points conf/servidor.xml at the stand-in (or at another address) and logs in as usuario. */
	static Start conecta(String server, String usuario, String clave) throws Exception {
		// Starts each time from the saved copy of servidor.xml so rewrites do not pile up. Only
		// the first server attribute is replaced.
		String conf = new String(guardados.get(new File("conf/servidor.xml")), "ISO-8859-1");
		Files.write(new File("conf/servidor.xml").toPath(), conf.replaceFirst("server=\"[^\"]*\"", "server=\"" + server + "\"").getBytes("ISO-8859-1"));
		// The credentials are written through Config before Start.main runs.
		new Config(Util.getPATH()).creaPrivados(usuario, clave);
		Start so = new Start();
		so.main(SMS);
		return so;
	}

	@After
	public void reconecta() throws Exception {
		conecta("127.0.0.1:" + puerto, "agente1", "clave1");
	}

	/** Runs the job and answers every dialog it opens with Return; dialogo tells whether one opened. */
	static void respondiendo(Runnable job) {
		dialogo = false;
		Runnable r = new Runnable() {
			public void run() {
				// Does nothing once the job has returned, so a late timer does not post keys.
				if (!enLlamada) return;
				dialogo = true;
				for (int t : new int[] {SWT.KeyDown, SWT.KeyUp}) {
					Event e = new Event();
					e.type = t;
					e.character = SWT.CR;
					e.keyCode = SWT.CR;
					display.post(e);
				}
				// Reschedules itself every 500 ms so several dialogs in a row are all answered.
				display.timerExec(500, this);
			}
		};
		enLlamada = true;
		display.timerExec(800, r);
		// finally clears the flag and cancels the timer even when the job throws.
		try { job.run(); } finally { enLlamada = false; display.timerExec(-1, r); }
	}

	static String lee(String archivo) throws Exception {
		return new String(Files.readAllBytes(new File(archivo).toPath()), "ISO-8859-1");
	}

	@Test
	public void loginValidoEscribePrivadosYEmisor() throws Exception {
		new File("conf/emisor.xml").delete();
		Start so = conecta("127.0.0.1:" + puerto, "agente1", "clave1");
		assertEquals(1, so.isUserValido());
		// Writes conf/emisor.xml from the issuer data. After an accepted login it holds a RUT id
		// and no observacion.
		Util.creaEmisorConf(so.getDatosEmisor());
		assertTrue(lee("conf/privados.xml").contains("login=\"agente1\""));
		String emisor = lee("conf/emisor.xml");
		assertTrue(emisor, emisor.contains("96543210-8") && emisor.contains("RUT") && !emisor.contains("observacion"));
	}

	@Test
	public void loginRechazadoPorClaveYCuentaNoVigente() throws Exception {
		// Codes seen in these tests: 0 for a wrong password or an unknown user, and 3 for agente3.
		// Code 2 appears below, when no server answers or the path is wrong.
		assertEquals(0, conecta("127.0.0.1:" + puerto, "agente1", "otra").isUserValido());
		assertEquals(0, conecta("127.0.0.1:" + puerto, "nadie", "clave1").isUserValido());
		assertEquals(3, conecta("127.0.0.1:" + puerto, "agente3", "clave3").isUserValido());
	}

	@Test
	public void servidorDetenidoDaCodigo2() throws Exception {
		int libre;
		// Nothing listens on a port that was free a moment ago.
		try (ServerSocket s = new ServerSocket(0)) { libre = s.getLocalPort(); }
		assertEquals(2, conecta("127.0.0.1:" + libre, "agente1", "clave1").isUserValido());
	}

	@Test
	public void versionPublicadaMasNuevaSeAvisa() throws Exception {
		Path sw = datos.resolve("software.txt");
		String antes = Files.readString(sw);
		// Raises the published SDA P version in the copied data from 1|1|0 to 1|2|3.
		Files.writeString(sw, antes.replace("SDA|P|1|1|0", "SDA|P|1|2|3"));
		try {
			Start so = conecta("127.0.0.1:" + puerto, "agente1", "clave1");
			Vector v = so.getDatosSoftware("SDA", "P");
			assertEquals("3", ((java.util.Hashtable) v.get(1)).get("correccion"));
			// Local 1.1.0 is older, so a dialog opens. Local 1.2.3 equals the published version,
			// so none does.
			respondiendo(() -> Util.verificaVersionSistema(shell, 1, 1, 0, v, "P"));
			assertTrue(dialogo);
			respondiendo(() -> Util.verificaVersionSistema(shell, 1, 2, 3, v, "P"));
			assertFalse(dialogo);
		} finally {
			Files.writeString(sw, antes);
		}
	}

	@Test
	public void actualizarPaisesYLocaciones() throws Exception {
		// Deleted so the check reads only what updateLocaciones writes.
		new File("src/locacion/properties/CL.properties").delete();
		locacion.util.Util.setParent(shell);
		locacion.util.Util.setSms(SMS);
		respondiendo(() -> new locacion.util.Util().updatePaises());
		String paises = lee("src/locacion/properties/paises.properties");
		assertTrue(paises, paises.startsWith("CHILE#997-CL;\n") && paises.contains("BOLIVIA#221-BO;\n"));
		locacion.util.Util.setIdPais("CL");
		respondiendo(() -> new locacion.util.Util().updateLocaciones());
		// Read as UTF-8 because one airport name contains Ñ.
		assertEquals("ARTURO MERINO BENITEZ#CLSCL;\nDIEGO ARACENA#CLIQQ;\nCARLOS IBAÑEZ DEL CAMPO#CLPUQ;\n",
				new String(Files.readAllBytes(new File("src/locacion/properties/CL.properties").toPath()), "UTF-8"));
	}

	@Test
	public void actualizarOperadores() throws Exception {
		Operador.setParent(shell);
		// Each row gives the operator type, the file name and a name that must appear in the
		// written file.
		for (String[] op : new String[][] {{"7", "ff", "RAPID FREIGHT"}, {"2", "caer", "SKY CARGO"}, {"9", "alm", "DEPOSITO CARGA SUR"}}) {
			new File("src/aereo/util/properties/" + op[1] + ".xml").delete();
			respondiendo(() -> Operador.main(SMS, op[0], op[1]));
			assertTrue(op[1], lee("src/aereo/util/properties/" + op[1] + ".xml").contains(op[2]));
		}
		assertFalse(lee("src/aereo/util/properties/ff.xml").contains("***"));
	}

	@Test
	public void updateRefrescaPaisesYSusAeropuertos() throws Exception {
		for (String c : new String[] {"CL", "US", "BO"}) new File("src/locacion/properties/" + c + ".properties").delete();
		locacion.util.Util.setSms(null);
		// update writes the country list and the US and CL location files again, while BO, which
		// has no rows, stays absent.
		locacion.util.Util.update();
		assertTrue(lee("src/locacion/properties/paises.properties").contains("ESTADOS UNIDOS#225-US;"));
		assertTrue(lee("src/locacion/properties/US.properties").contains("MIAMI INTERNATIONAL#USMIA;"));
		assertTrue(new File("src/locacion/properties/CL.properties").exists());
		assertFalse(new File("src/locacion/properties/BO.properties").exists());
	}

	@Test
	public void marcaDeErrorNoTocaLosArchivos() throws Exception {
		// SOAP fault (documents of a wrong password) and no server at all
		Start so = conecta("127.0.0.1:" + puerto, "agente1", "otra");
		// A wrong password yields the string error, as the first element of the list and as the
		// single value.
		assertEquals("error", so.getDocsTramitados("01-01-2024", "07-01-2024", "GA", "2.0").get(0));
		assertEquals("error", so.getXMLDocAprobado("1001"));
		int libre;
		try (ServerSocket s = new ServerSocket(0)) { libre = s.getLocalPort(); }
		// With no server at all, Operador.main shows a dialog and ff.xml keeps its previous bytes.
		conecta("127.0.0.1:" + libre, "agente1", "clave1");
		File ff = new File("src/aereo/util/properties/ff.xml");
		Files.write(ff.toPath(), "anterior".getBytes());
		Operador.setParent(shell);
		respondiendo(() -> Operador.main(SMS, "7", "ff"));
		assertTrue(dialogo);
		assertEquals("anterior", lee(ff.getPath()));
	}

	@Test
	public void resultadoVacioNoEscribeArchivo() throws Exception {
		new File("src/locacion/properties/BO.properties").delete();
		// An empty result is a Vector holding only the status ok.
		Vector v = new Start().getIATA("BO");
		assertEquals(1, v.size());
		assertEquals("ok", v.get(0));
		locacion.util.Util.setParent(shell);
		locacion.util.Util.setSms(SMS);
		locacion.util.Util.setIdPais("BO");
		// With the empty result, updateLocaciones shows a dialog and writes no file.
		respondiendo(() -> new locacion.util.Util().updateLocaciones());
		assertTrue(dialogo);
		assertFalse(new File("src/locacion/properties/BO.properties").exists());
	}

	@Test
	public void nombreDeArchivoDeUnXMLLlevaElCodigoDelServidor() throws Exception {
		ProcesadorDocumentos.XMLHelpers.documentWrapper x = new ProcesadorDocumentos.XMLHelpers.documentWrapper(
				"<Documento tipo=\"GA\" version=\"2.0\" numero-referencia=\"G-1\" tipo-accion=\"I\"/>");
		// The name is the server code, type, version and encoded reference, with the '-' in G-1
		// becoming .(45).
		assertEquals("SNA-GA-2.0-G.(45).1.xml", new Documento(new Config(Util.getPATH()), x).getNombreArchivo());
	}

	@Test
	public void codigoHttpErroneoEsSinRespuesta() throws Exception {
		// A path the server does not serve gives code 2, and getPaises returns error.
		Start so = conecta("127.0.0.1:" + puerto + "/otro", "agente1", "clave1");
		assertEquals(2, so.isUserValido());
		assertEquals("error", so.getPaises().get(0));
	}
}
