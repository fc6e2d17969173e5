/*
 * Writes a two-country paises.properties and runs UpdateRobot.main with database settings as
 * system properties. It then checks which locations file is written and what goes to standard
 * output. Standard output is captured in a buffer for the call and put back in finally.
 * paises.properties and CL.properties are restored from their snapshots.
 */
package locacion.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

/**
 * UpdateRobot against the stand-in of the customs database (stubs/oracle, loaded by start.sh):
 * Chile (997) has rows and gets CL.properties, Brasil (220) has none and is printed.
 */
public class UpdateRobotTest {

	/**
	 * Null means the file did not exist, which repone turns back into a delete.
	 */
	static byte[] lee(File f) throws Exception {
		return f.exists() ? Files.readAllBytes(f.toPath()) : null;
	}

	static void repone(File f, byte[] b) throws Exception {
		if (b == null)
			f.delete();
		else
			Files.write(f.toPath(), b);
	}

	@Test
	public void escribeLocacionesDePaisesConFilas() throws Exception {
		System.setProperty("sda.db.url", "jdbc:pgstub://127.0.0.1:5432/documentos");
		System.setProperty("sda.db.user", "sda");
		System.setProperty("sda.db.password", "sda");
		File dir = new File("src/locacion/properties");
		File paises = new File(dir, "paises.properties");
		File cl = new File(dir, "CL.properties");
		File br = new File(dir, "BR.properties");
		byte[] paisesAntes = lee(paises), clAntes = lee(cl), brAntes = lee(br);
		PrintStream out = System.out;
		ByteArrayOutputStream salida = new ByteArrayOutputStream();
		try {
			dir.mkdirs();
			// Each entry is NAME#CODE-XX; and a newline. The two letters after the hyphen name the
			// file written, as in CL.properties.
			Files.writeString(paises.toPath(), "CHILE#997-CL;\nBRASIL#220-BR;\n");
			cl.delete();
			// Autoflush makes everything printed reach salida before it is read.
			System.setOut(new PrintStream(salida, true));
			UpdateRobot.main(null);
			System.setOut(out);
			String n = System.lineSeparator();
			assertEquals("SANTIAGO#CLSCL;" + n + "ANTOFAGASTA#CLANF;" + n + "IQUIQUE#CLIQQ;" + n
				+ "PUNTA ARENAS#CLPUQ;" + n + "PUERTO MONTT#CLPMC;" + n, Files.readString(cl.toPath()));
			// Only the numeric code of the country without rows is printed, followed by a line
			// separator.
			assertEquals("220" + n, salida.toString());
			// BR.properties must be byte for byte as before, or still absent, since Arrays.equals
			// treats two nulls as equal.
			assertTrue(java.util.Arrays.equals(brAntes, lee(br)));
		} finally {
			System.setOut(out);
			repone(paises, paisesAntes);
			repone(cl, clAntes);
		}
	}
}
