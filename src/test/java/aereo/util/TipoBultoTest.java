/*
 * Runs TipoBulto.main to write the packaging-type properties file, then builds a TipoBulto on a
 * Shell and checks that its combo reads that file back. The file is saved first and then restored
 * or deleted in the finally block, so the run leaves it as it was.
 */
package aereo.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * TipoBulto.main against the stand-in of the customs database (stubs/oracle, loaded by start.sh),
 * then the written file read back through TipoBulto's list.
 */
public class TipoBultoTest {

	@Test
	public void escribeTiposQueLaListaLee() throws Exception {
		// These are set as system properties before main runs. main itself gets a null argument
		// array.
		System.setProperty("sda.db.url", "jdbc:pgstub://127.0.0.1:5432/documentos");
		System.setProperty("sda.db.user", "sda");
		System.setProperty("sda.db.password", "sda");
		File f = new File("src/aereo/util/properties/tipo-bulto.properties");
		byte[] antes = f.exists() ? Files.readAllBytes(f.toPath()) : null;
		Display display = new Display();
		try {
			// Deleting the file first means the assertion below sees only what main wrote, never
			// an older copy.
			f.delete();
			TipoBulto.main(null);
			String n = System.lineSeparator();
			// Each entry is NAME#CODE; followed by the platform line separator. Five entries are
			// expected, in this order.
			assertEquals("CAJA#BX;" + n + "SACO#BG;" + n + "PALLET#PX;" + n + "TAMBOR#DR;" + n + "FARDO#BL;" + n,
				Files.readString(f.toPath()));

			Shell shell = new Shell(display);
			TipoBulto tipo = new TipoBulto(shell);
			Combo combo = null;
			for (Control c : shell.getChildren())
				if (c instanceof Combo)
					combo = (Combo) c;
			assertEquals(5, combo.getItemCount());
			// Selecting PALLET makes the code and id getters both return PX, the part after '#'.
			combo.select(combo.indexOf("PALLET"));
			assertEquals("PX", tipo.getCDTPBulto());
			assertEquals("PALLET", tipo.getNMTPBulto());
			assertEquals("PX", tipo.getIDTPBulto());
		} finally {
			display.dispose();
			// A null snapshot means the file did not exist before, so it is deleted rather than
			// rewritten.
			if (antes == null)
				f.delete();
			else
				Files.write(f.toPath(), antes);
		}
	}
}
