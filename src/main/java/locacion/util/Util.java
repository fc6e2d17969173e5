/*
 * Shared helpers for the location pickers: resolving the project directory, reading ';'-separated
 * files under src/locacion/properties, and refreshing those files from a remote service reached
 * through Start. The static fields are set through the setters and must be in place before the
 * update methods run, because those methods open windows on parent's display and pass sms to the
 * service. The interactive updates wrap one fetch in modal progress windows and end with a message
 * box. update refreshes every country without any windows. Element 0 of a service reply is a
 * status marker; data rows follow as Hashtables.
 */
package locacion.util;

import aereo.util.BarraEstado;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

import sms.soap.Start;

public class Util {

	/**
	 * Supplies the display and shell for every window and message box the update methods open.
	 */
	private static Composite parent;
	
	private static String idPais;
	
	/**
	 * Arguments handed to Start.main before each service request.
	 */
	private static String[] sms;
	
	//ruta al directorio raiz del proyecto
	private static String PATH;
	
	/**
	 * setea el composite
	 * @param parent 
	 */
	public static void setParent(Composite parent) {
		Util.parent = parent;
	}
	
	/**
	 * 
	 * setea el id del pais
	 * @param idPais
	 */
	public static void setIdPais(String idPais) {
		Util.idPais = idPais;
	}
	
	/**
	 * setea los parametros sms
	 * @param sms 
	 */
	public static void setSms(String[] sms) {
		Util.sms = sms;
	}
	
	/**
	 * 
	 * actualiza todos los paíse del archivo de propiedades
	 */
	public void updatePaises(){
		
		// Accumulates one "pais#id_pais-cod_pais;" entry per data row.
		String prop = new String();
		
		try{
		//---barra de estado
		Shell shell=new Shell(parent.getDisplay(),SWT.APPLICATION_MODAL | SWT.CLOSE);
		shell.setSize(340,70);
		aereo.util.Util.centraVentana(shell);
		shell.setText("Conectando...");
		shell.setImage(new Image(parent.getDisplay(),"src/img/logo_ventana_smdt_16px.gif"));
		shell.addDisposeListener(e -> shell.getImage().dispose());
		
		BarraEstado barra =new BarraEstado(shell,100);
		barra.getPb().setSelection(100*16);
		
		
		//abre la barra de estado
		shell.open();
		///----------------------------------
		
		Vector vector = getPaises();
		
		// The connecting window closes as soon as the service call returns, whatever the reply.
		shell.close();
		
		// The outer if checks the status marker and the inner one requires at least one data row;
		// an empty reply throws on get(0) and ends in the catch without any message box.
		if(!vector.get(0).toString().equals("error"))
		
		if(vector.size()>1){
				
		Shell shell1=new Shell(parent.getDisplay(),SWT.APPLICATION_MODAL | SWT.CLOSE);
		shell1.setSize(340,70);
		aereo.util.Util.centraVentana(shell1);
		shell1.setText("Actualizando Países...");
		shell1.setImage(new Image(parent.getDisplay(),"src/img/logo_ventana_smdt_16px.gif"));
		shell1.addDisposeListener(e -> shell1.getImage().dispose());
		
		BarraEstado barra1 =new BarraEstado(shell1,vector.size());
		
		//abre la barra de estado
		shell1.open();
		
		// Pauses the calling thread for two seconds with the progress window open, before the loop
		// and the file write.
		Thread.sleep(2000);
		
		for(int i=1; i<vector.size(); i++){
			Hashtable hash = (Hashtable)vector.get(i);
			
			// Writes the name#id-code format that Pais and UpdateRobot parse back.
			prop += hash.get("pais")
				+ "#" + hash.get("id_pais") + "-" + hash.get("cod_pais") + ";";
			
			barra1.getPb().setSelection(i*20);
			
		}
		
		shell1.close();
		
		// Splitting on ';' drops the separators; crearPaisProp adds them back, one entry per line.
		crearPaisProp(new StringTokenizer(prop, ";"));
		
		MessageBox mb = new MessageBox(parent.getShell(),SWT.YES | SWT.ICON_INFORMATION);
		mb.setText("SDA");
		mb.setMessage(
			"Países actualizados exitosamente");
		mb.open();
		}else{
			MessageBox mb = new MessageBox(parent.getShell(),SWT.YES | SWT.ICON_WARNING);
			mb.setText("SDA");
			mb.setMessage(
				"No a sido posible realizar la acción. No hay registros para actualizar.");
			mb.open();
		}
		else{
			MessageBox mb = new MessageBox(parent.getShell(),SWT.YES | SWT.ICON_ERROR);
			mb.setText("SDA");
			mb.setMessage(
				"Error en respuesta del Servidor. Posiblemente usted no tiene servicio de red en este momento. Inténtelo más tarde");
			mb.open();
		}
		
		
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	/**
	 * 
	 * actualiza las locacion de un pais especificado
	 */
	public void updateLocaciones(){
		
		String prop = new String();
		
		try{
		//---barra de estado
		Shell shell=new Shell(parent.getDisplay(),SWT.APPLICATION_MODAL | SWT.CLOSE);
		shell.setSize(340,70);
		aereo.util.Util.centraVentana(shell);
		shell.setText("Conectando...");
		shell.setImage(new Image(parent.getDisplay(),"src/img/logo_ventana_smdt_16px.gif"));
		shell.addDisposeListener(e -> shell.getImage().dispose());
		
		BarraEstado barra =new BarraEstado(shell,100);
		barra.getPb().setSelection(100*16);
		
		
		//abre la barra de estado
		shell.open();
		///----------------------------------
		
		
		Vector vector = getLocaciones(this.idPais);
		
		shell.close();
		
		if(!vector.get(0).toString().equals("error"))
		
		if(vector.size()>1){
			//añade a las propiedades el código del pais
			Hashtable aux = (Hashtable)vector.get(1);
			// crearLocacionProp takes the first token as the file name, so the code from the first
			// row must lead the string; "XX;Nombre#A1;" writes XX.properties with the line
			// "Nombre#A1;".
			prop += aux.get("cod_pais")+";";
				
		Shell shell1=new Shell(parent.getDisplay(),SWT.APPLICATION_MODAL | SWT.CLOSE);
		shell1.setSize(340,70);
		aereo.util.Util.centraVentana(shell1);
		shell1.setText("Actualizando Locaciones...");
		shell1.setImage(new Image(parent.getDisplay(),"src/img/logo_ventana_smdt_16px.gif"));
		shell1.addDisposeListener(e -> shell1.getImage().dispose());
		
		BarraEstado barra1 =new BarraEstado(shell1,vector.size());
		
		//abre la barra de estado
		shell1.open();
		
		Thread.sleep(2000);
		
		for(int i=1; i<vector.size(); i++){
			Hashtable hash = (Hashtable)vector.get(i);
			
			// Every row, including the one that supplied the code, is added as
			// "locacion#cod_locacion;".
			prop += hash.get("locacion")
				+ "#" + hash.get("cod_locacion") + ";";
			
			barra1.getPb().setSelection(i*20);
			
		}
		
		shell1.close();
		
		crearLocacionProp(new StringTokenizer(prop, ";"));
		
		MessageBox mb = new MessageBox(parent.getShell(),SWT.YES | SWT.ICON_INFORMATION);
		mb.setText("SDA");
		mb.setMessage(
			"Locaciones actualizadas exitosamente");
		mb.open();
		}else{
			MessageBox mb = new MessageBox(parent.getShell(),SWT.YES | SWT.ICON_WARNING);
			mb.setText("SDA");
			mb.setMessage(
				"No a sido posible realizar la acción. No hay registros para actualizar.");
			mb.open();
		}
		else{
			MessageBox mb = new MessageBox(parent.getShell(),SWT.YES | SWT.ICON_ERROR);
			mb.setText("SDA");
			mb.setMessage(
				"Error en respuesta del Servidor. Posiblemente usted no tiene servicio de red en este momento. Inténtelo más tarde");
			mb.open();
		}
		
		
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
		
	/**
	 * conecta al servicio
	 * @return
	 */
	private static Vector getPaises(){
		Vector vector = new Vector();
		
		try{
			
			// Each request builds a new Start and runs its main with the stored sms before asking
			// for data; any exception returns an empty vector, and the callers' get(0) then
			// throws.
			Start prg = new Start();
			prg.main(sms);
			vector = prg.getPaises();
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return vector;
	}
	
	/**
	 * conecta al servicio
	 * @param idpais
	 * @return
	 */
	private static Vector getLocaciones(String idpais){
		Vector vector = new Vector();
		
		try{
			
			Start prg = new Start();
			prg.main(sms);
			// The requested id goes to getIATA unchanged.
			vector = prg.getIATA(idpais);
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return vector;
	}

	/**
	 * 
	 * crea el archivo de propiedades de los paises
	 * @param st
	 */
	
	public static void crearPaisProp(StringTokenizer st) {
		BufferedWriter bw = null;
		PrintWriter pw = null;
		try {
			// Overwrites paises.properties; every token gets its ';' back, so the tokens "A#1-X"
			// and "B#2-Y" become two lines, "A#1-X;" and "B#2-Y;".
			bw =
				new BufferedWriter(
					new FileWriter(getPATH()
						+ "/src/locacion/properties/paises.properties"));
			pw = new PrintWriter(bw);
			while (st.hasMoreTokens()) {
				pw.println(st.nextToken() + ";");
			}
			pw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * crea el archivo de propiedades de las locaciones
	 * @param st
	 */
	public static void crearLocacionProp(StringTokenizer st) {
		BufferedWriter bw = null;
		PrintWriter pw = null;
		try {
			// The first token names the file; an empty tokenizer throws here and nothing is
			// written.
			String localidad = st.nextToken();
			bw =
				new BufferedWriter(
					new FileWriter(
						getPATH() + "/src/locacion/properties/" + localidad + ".properties"));
			pw = new PrintWriter(bw);
			while (st.hasMoreTokens()) {
				pw.println(st.nextToken() + ";");
			}
			pw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * Obtiene la ruta que lleva al directorio raiz del proyecto donde se encuentra alojado
	 * @return 
	 */
	public static String getPATH() {
		try {
			// Resolves the canonical working directory on every call; if that fails, the
			// previously stored PATH, or null, is returned.
			File currentFile = new File(".");
			PATH = currentFile.getCanonicalPath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return PATH;
	}

	
	/**
	 * retorna un arreglo de String con el contenido del archivo 
	 * 
	 * @param nombreArchivo
	 * @param caracterDivision
	 * @param inicio
	 * @param fin
	 * @param marca
	 * @return
	 */
	public static String[] getListado(String nombreArchivo,String caracterDivision,int inicio,int fin,String marca) {
		
		// Reads the whole file, splits it on caracterDivision and optionally trims each token; all
		// file paths are relative to getPATH.
		Vector vector=new Vector();
		String[] cadenas=null;

		FileReader fr = null;
		BufferedReader br = null;
		String line = new String();
		String texto = new String();
		
		try{
		if(new File(getPATH() + "/src/locacion/properties/"+ nombreArchivo).exists()){
			fr = new FileReader(
		getPATH() + "/src/locacion/properties/"+nombreArchivo);
			br = new BufferedReader(fr);
	
			while ((line = br.readLine()) != null) {
				// Lines are joined with no separator, so only caracterDivision keeps entries
				// apart.
				texto += line;
			}
			br.close();
	
			StringTokenizer st =
				new StringTokenizer(texto, caracterDivision);
			while (st.hasMoreTokens()) {
				String sk = st.nextToken();

				// With both offsets set, each token is cut to [inicio, fin); with inicio and marca
				// it is cut from inicio to the first marca; otherwise it stays whole. For
				// "Chile#10-CL" with 0, -1 and "#" the result is "Chile".
				if(inicio!=-1 && fin!=-1){
					sk=sk.substring(inicio,fin);
				}else if(inicio!=-1 && marca!=null){
					// A token without marca makes indexOf return -1, substring throws and the
					// method returns null.
					sk=sk.substring(inicio,sk.indexOf(marca));
				}

				vector.add(sk);
			}

			cadenas = new String[vector.size()];
	
			for (int i = 0; i < vector.size(); i++)
				cadenas[i] = (String) vector.get(i);

		}
		else{
			// A missing file yields the single entry "NO DATA" instead of null.
			String [] error={"NO DATA"};
			cadenas= new String[1];
			cadenas=error;
		}
		}catch(Exception e){
			e.printStackTrace();
		}

		// Null when reading or trimming fails, because cadenas is only assigned after every token
		// was processed.
		return cadenas;
	}

	/**
	 * actualiza los paises y locaciones
	 *
	 */
	public static void update(){
		String prop = new String();
		String codPais = new String();
		
		try{
			Vector vector = getPaises();
			
			if(!vector.get(0).toString().equals("error"))
			
			if(vector.size()>1){
					
			for(int i=1; i<vector.size(); i++){
				Hashtable hash = (Hashtable)vector.get(i);
				
				prop += hash.get("pais")
					+ "#" + hash.get("id_pais") + "-" + hash.get("cod_pais") + ";";
				
				
				// Locations are requested with the country's cod_pais; a reply with no rows is
				// reported on standard error and no file is written for that country.
				Vector vecLoc = getLocaciones((String)hash.get("cod_pais"));
				//crea las locaciones
				if(!vecLoc.get(0).toString().equals("error")){
					if(vecLoc.size()>1){
					//añade a las propiedades el código del pais
					Hashtable aux = (Hashtable)vecLoc.get(1);
					// codPais restarts for each country, while prop keeps accumulating across all
					// of them.
					codPais=aux.get("cod_pais")+";";
						
					for(int j=1; j<vecLoc.size(); j++){
						Hashtable hashloc = (Hashtable)vecLoc.get(j);
						
						codPais += hashloc.get("locacion")
							+ "#" + hashloc.get("cod_locacion") + ";";
						
					}
					System.out.println((String)hash.get("cod_pais"));
					//llama a crear el archivo properties de localidad
					crearLocacionProp(new StringTokenizer(codPais,";"));
					
					}else{
						System.err.println((String)hash.get("cod_pais"));
					}
				}
				
				
			}
			
			//llama a crear el archivo properties de paises
			crearPaisProp(new StringTokenizer(prop, ";"));
			System.out.println("Update finished...");
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
}
