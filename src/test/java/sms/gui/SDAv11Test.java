/*
 * Runs SDAv11.main on the test thread, where it blocks in its own event loop. Meanwhile a helper
 * thread waits for that Display and queues the checks onto it with asyncExec. The checks run on
 * the UI thread: they fill the user and password fields, press Iniciar, read the messages
 * FormulariosTest collected, then press Salir so main returns. A failure on the UI thread is kept
 * in an array and rethrown after main ends. Finally conf/privados.xml is compared with its
 * snapshot.
 */
package sms.gui;

import static aereo.gui.principal.FormulariosTest.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.*;
import org.junit.Test;

/**
 * The login window as SDAv11.main opens it (it makes its own Display), without a server: an empty
 * user or password is refused with its message and nothing is written.
 */
public class SDAv11Test {

	@Test
	public void loginRechazaUsuarioOClaveVacios() throws Throwable {
		File privados = new File("conf/privados.xml");
		byte[] antes = privados.exists() ? Files.readAllBytes(privados.toPath()) : null;
		Thread principal = Thread.currentThread();
		Throwable[] falla = {null};
		new Thread(() -> {
			Display d;
			do
				try { Thread.sleep(1000); } catch (InterruptedException e) { return; }
			while ((d = Display.findDisplay(principal)) == null);
			d.asyncExec(() -> {
				// The login window is the first shell of that display.
				Shell s = Display.getCurrent().getShells()[0];
				try {
					assertTrue(s.getText().startsWith("::: SDA "));
					assertNotNull(s.getImage());
					assertNotNull(s.getChildren()[0].getBackgroundImage());
					assertTrue(textos(s).containsAll(Arrays.asList("Usuario:", "Clave:", "Servidor:", "PELDATRA", "GA", "Iniciar", "Salir")));
					assertTrue(buscar(s, Button.class, "PELDATRA").getSelection());
					List<Text> t = new ArrayList<>();
					// Text fields in tree order: user, password, then server.
					for (Widget w : todos(s, new ArrayList<>()))
						if (w instanceof Text) t.add((Text) w);
					assertFalse(t.get(2).getText().isEmpty()); // the server, from the configuration
					mensajes.clear();
					t.get(0).setText("agente1");
					t.get(1).setText("");
					pulsar(s, "Iniciar");
					t.get(0).setText("");
					t.get(1).setText("clave1");
					pulsar(s, "Iniciar");
					assertEquals(Arrays.asList("Debe ingresar Usuario y Password", "Debe ingresar Usuario y Password"), mensajes);
					assertFalse(s.isDisposed());
				} catch (Throwable e) {
					falla[0] = e;
				}
				// Pressed outside the try so the window closes, and main returns, even when a
				// check failed.
				buscar(s, Button.class, "Salir").notifyListeners(org.eclipse.swt.SWT.Selection, new Event());
			});
		}).start();
		SDAv11.main(new String[0]);
		if (falla[0] != null) throw falla[0];
		// A refused login must leave the file unchanged, or still absent.
		if (antes != null) assertArrayEquals(antes, Files.readAllBytes(privados.toPath()));
		else assertFalse(privados.exists());
	}
}
