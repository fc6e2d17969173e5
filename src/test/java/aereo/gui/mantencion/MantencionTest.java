/*
 * Drives the Mantener and ? menus of the main window through the FormulariosTest helpers, which
 * open the window, answer each message box and collect its text in mensajes. The operator test
 * adds, renames and deletes one freight forwarder and checks each step in the text of ff.xml. The
 * original bytes of that file are written back in a finally block, even when the test fails. The
 * locations test reads the airport list that follows a country choice, and the about test compares
 * the dialog text with conf/version.properties.
 */
package aereo.gui.mantencion;

import static aereo.gui.principal.FormulariosTest.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.junit.Test;

/**
 * The Mantener and ? menus of Principal's main window: Operadores on ff.xml (restored afterwards),
 * Locaciones from the local files and Acerca de SDA from conf/version.properties.
 */
public class MantencionTest {
	/**
	 * Relative to the working directory, so the tests must run from the project root; the operator
	 * test rewrites this file.
	 */
	static final File FF = new File("src/aereo/util/properties/ff.xml");

	/**
	 * Returns the first open shell whose title equals titulo exactly, failing at once if none is
	 * open yet.
	 */
	static Shell ventana(String titulo) {
		for (Shell s : Display.getCurrent().getShells())
			if (titulo.equals(s.getText())) return s;
		throw new AssertionError("no hay ventana " + titulo);
	}

	/** Selects a radio button alone in its group and lets its listener run. */
	static void radio(Shell s, String texto) {
		// Every sibling button is cleared first, since setSelection on a radio button does not
		// clear the others; the Selection event then runs the form's listener as a click would.
		Button b = buscar(s, Button.class, texto);
		for (Control c : b.getParent().getChildren())
			if (c instanceof Button) ((Button) c).setSelection(false);
		b.setSelection(true);
		b.notifyListeners(SWT.Selection, new Event());
	}

	/** Nombre, Valor Id, Dirección and Ciudad, in that order. */
	static Text[] campos(Shell s) {
		// The Text children are taken in the order the group holds them; labels and other controls
		// are filtered out.
		return Arrays.stream(buscar(s, Group.class, "3.- Edite datos del Operador").getChildren())
			.filter(c -> c instanceof Text).toArray(Text[]::new);
	}

	/** Picks the operator named nombre in the list of the chosen type. */
	static void elegir(Shell s, String nombre) {
		Combo c = (Combo) Arrays.stream(buscar(s, Group.class, "2.- Seleccione tipo de Operador").getChildren())
			.filter(x -> x instanceof Combo).findFirst().get();
		// indexOf gives -1 for an absent name and select ignores that index, so a missing operator
		// surfaces in a later assertion rather than here.
		c.select(c.indexOf(nombre));
		c.notifyListeners(SWT.Selection, new Event());
	}

	static String ff() throws Exception {
		// ISO-8859-1 maps each byte to one character, so the attribute strings can be searched
		// whatever bytes the file holds.
		return new String(Files.readAllBytes(FF.toPath()), "ISO-8859-1");
	}

	@Test
	public void mantenerOperadores() throws Throwable {
		// The raw bytes serve both to restore the file exactly and to prove that a rejected entry
		// leaves it unchanged.
		byte[] antes = Files.readAllBytes(FF.toPath());
		mensajes.clear();
		try {
			principal("peldatra", p -> {
				try {
					menu(p, "Mantener", "Operadores");
					Shell s = ventana("Mantención de Operadores");
					radio(s, "Agregar Operador");
					radio(s, "Freight Forwarder");
					Text[] t = campos(s);
					t[0].setText("CARGA JOBS LTDA");
					// This Id must be refused: it yields the first message and no write, as the
					// next assertion checks.
					t[1].setText("12345678-9");
					pulsar(s, "Aceptar");
					assertArrayEquals(antes, Files.readAllBytes(FF.toPath()));
					t[1].setText("12345678-5");
					t[3].setText("TALCA");
					pulsar(s, "Aceptar");
					// The expected string fixes the written attribute order ciudad, nombre,
					// valor-id; the file text is the failure message.
					assertTrue(ff(), ff().contains("ciudad=\"TALCA\" nombre=\"CARGA JOBS LTDA\" valor-id=\"12345678-5\""));

					radio(s, "Modificar Operador");
					// The type radio is selected again after the mode radio so its listener runs
					// for the new mode.
					radio(s, "Freight Forwarder");
					elegir(s, "CARGA JOBS LTDA");
					assertEquals("TALCA", campos(s)[3].getText());
					campos(s)[0].setText("CARGA JOBS SPA");
					pulsar(s, "Aceptar");
					assertTrue(ff(), ff().contains("ciudad=\"TALCA\" nombre=\"CARGA JOBS SPA\" valor-id=\"12345678-5\""));
					assertFalse(ff().contains("CARGA JOBS LTDA"));

					radio(s, "Eliminar Operador");
					radio(s, "Freight Forwarder");
					// In delete mode Aceptar stays disabled until an operator is picked.
					assertFalse(buscar(s, Button.class, "Aceptar").getEnabled());
					elegir(s, "CARGA JOBS SPA");
					pulsar(s, "Aceptar");
					assertFalse(ff().contains("CARGA JOBS"));
					// An existing operator must remain, so the delete removed only the chosen one.
					assertTrue(ff().contains("AGENCIA DE CARGA ANDINA LTDA"));
					s.close();
				} catch (Exception e) {
					// The Consumer cannot throw checked exceptions, so they are wrapped;
					// enPrincipal keeps what the action throws and rethrows it after the window
					// closes.
					throw new RuntimeException(e);
				}
			});
		} finally {
			Files.write(FF.toPath(), antes);
		}
		// Checked after ff.xml is restored: the refusal of the bad Id, then a confirmation and a
		// result for each of the three actions, seven texts in that order.
		assertEquals(Arrays.asList("El Valor Id ingresado es inválido", "¿Está seguro de Agregar el nuevo Operador?",
			"Operador agregado exitosamente", "¿Está seguro de Modificar el Operador?", "Operador modificado exitosamente",
			"¿Está seguro de Eliminar el Operador?", "Operador eliminado exitosamente"), mensajes);
	}

	@Test
	public void mantenerLocaciones() throws Throwable {
		principal("ga", p -> {
			menu(p, "Mantener", "Locaciones");
			Shell s = ventana("Mantención de Locaciones");
			// The first combo with empty text is taken as the country list.
			Combo paises = buscar(s, Combo.class, "");
			assertEquals("Seleccione...", paises.getItem(0));
			assertTrue(Arrays.asList(paises.getItems()).containsAll(Arrays.asList("CHILE", "ESTADOS UNIDOS")));
			paises.select(paises.indexOf("CHILE"));
			paises.notifyListeners(SWT.Selection, new Event());
			// The airport combo is taken as the last child of the country combo's parent.
			Combo aeropuertos = (Combo) paises.getParent().getChildren()[paises.getParent().getChildren().length - 1];
			// The list must match exactly and in this order, not merely contain these names.
			assertEquals(Arrays.asList("SANTIAGO", "ANTOFAGASTA", "IQUIQUE", "PUNTA ARENAS", "PUERTO MONTT"),
				Arrays.asList(aeropuertos.getItems()));
			s.close();
		});
	}

	@Test
	public void acercaDeSDA() throws Throwable {
		Properties v = new Properties();
		v.load(new FileInputStream("conf/version.properties"));
		principal("peldatra", p -> {
			menu(p, "?", "Acerca de SDA");
			Shell s = ventana("Acerca de SDA");
			String texto = textos(s).toString();
			// The version is built as nivel.modificacion.correccion from the properties file.
			assertTrue(texto, texto.contains("Versión: " + v.getProperty("version.nivel") + "." + v.getProperty("version.modificacion")
				+ "." + v.getProperty("version.correccion")));
			String[] f = v.getProperty("version.fecha").split("-");
			// The file holds the date as three dash-separated parts, and the dialog must show them
			// in reverse order.
			assertTrue(texto, texto.contains("Publicación: " + f[2] + "-" + f[1] + "-" + f[0]));
			// Aceptar must dispose the dialog once its listener runs.
			buscar(s, Button.class, "Aceptar").notifyListeners(SWT.Selection, new Event());
			assertTrue(s.isDisposed());
		});
	}
}
