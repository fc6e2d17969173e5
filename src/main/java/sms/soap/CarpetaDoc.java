package sms.soap;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

/**
 * Carpeta de documentos (p. ej. home/mensajes): los archivos *.xml que contiene.
 */
public class CarpetaDoc
{
	private File directorio;

	public CarpetaDoc(File directorio)
	{
		this.directorio = directorio;
	}

	public File getDirectorio()
	{
		return directorio;
	}

	/** Los archivos .xml de la carpeta, por nombre; vacío si la carpeta no existe. */
	public File[] getArchivos()
	{
		File[] archivos = directorio.listFiles(new FileFilter()
		{
			public boolean accept(File f)
			{
				return f.isFile() && f.getName().toLowerCase().endsWith(".xml");
			}
		});
		if (archivos == null)
			return new File[0];
		Arrays.sort(archivos);
		return archivos;
	}
}
