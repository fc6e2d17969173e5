/*
 * Opens a modal dialog listing three operator groups. Once the user confirms, it passes the sms
 * array, a code and a short key for the chosen group to Operador.main, with the main window shell
 * as parent. setSms stores into a static field, so every instance shares the last array set.
 */
package aereo.action;

import aereo.util.Lista;
import aereo.util.Operador;
import aereo.util.Util;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class UpdateOperadoresAction extends Action {
	ApplicationWindow window;
	private static String[] sms;
	
	public  UpdateOperadoresAction(ApplicationWindow win){
		window=win;
		this.setText("Operadores");
		
	}
	
	public void setSms(String[] cSms) {
		sms=cSms;
	}
	
	public void run() {
		final Shell shell = new Shell (window.getShell().getDisplay(), SWT.APPLICATION_MODAL|SWT.CLOSE);
		shell.setSize(250, 135);
		Util.centraVentana(shell);
		shell.setText("Actualización de Operadores");		
		
		Image iImagen = new Image(window.getShell().getDisplay(), "src/img/logo_ventana_smdt_16px.gif");
		shell.setImage(iImagen);
		
		// These labels are compared literally in the Aceptar listener, and a selection matching no
		// branch updates nothing.
		String[] opciones={"FREIGHT FORWARDERS","ALMACENISTAS","COMPAÑIAS AEREAS"};
		final Lista ops= new Lista(shell, opciones);
		ops.setPropiedades(10, 20, 60, 160);
		ops.setEtiqueta("Seleccione:");
		
		
		Button btnAceptar=new Button(shell, SWT.NONE);
		btnAceptar.setSize(80, 25);
		btnAceptar.setLocation(42, 70);
		btnAceptar.setText("Aceptar");
		btnAceptar.setFont(new Font(shell.getDisplay(),"Tahoma", 8,SWT.NORMAL));	
		
		btnAceptar.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event arg0) {
				// The confirmation box belongs to the main window shell, not to this dialog.
				MessageBox msje= new MessageBox(window.getShell(),SWT.YES | SWT.NO | SWT.ICON_QUESTION);
				msje.setText("SDA");
				msje.setMessage("Se procederá a actualizar el listado de "
							    +  ops.getText() + ". ¿Desea continuar?");
				
				if(msje.open() == SWT.YES) {
					Operador.setParent(window.getShell());
						// Each label maps to a code and key: FREIGHT FORWARDERS to "7" and "ff",
						// COMPAÑIAS AEREAS to "2" and "caer", ALMACENISTAS to "9" and "alm".
						if(ops.getText().equals("FREIGHT FORWARDERS")){
							Operador.main(sms, "7", "ff");
						}else if(ops.getText().equals("COMPAÑIAS AEREAS")){
							Operador.main(sms, "2", "caer");
						}else if(ops.getText().equals("ALMACENISTAS")){
							Operador.main(sms, "9", "alm");
						}
					}
				// The dialog closes whether the user answered yes or no.
				shell.close();
			}
		});
		
		Button btnCancelar=new Button(shell, SWT.NONE);
		btnCancelar.setSize(80, 25);
		btnCancelar.setLocation(128, 70);
		btnCancelar.setText("Cancelar");
		btnCancelar.setFont(new Font(shell.getDisplay(),"Tahoma", 8,SWT.NORMAL));	
		
		btnCancelar.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event arg0) {				
				shell.close();	
			}
		});
		// The image and the two fonts are freed when the shell is disposed.
		shell.addDisposeListener(e -> { iImagen.dispose(); btnAceptar.getFont().dispose(); btnCancelar.getFont().dispose(); });
		
		shell.open();
		
	}
}
