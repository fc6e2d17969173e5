/*
 * Shows a modal dialog where a country is chosen through Pais. On confirmation it hands that
 * country's id, the parent composite and the sms array to the static setters of
 * locacion.util.Util, then starts its location update. setParent and setSms should be called
 * before run, because run takes the display from the parent and updateLocaciones passes both
 * values on. The dialog shell and the Pais selector are kept in fields so the Aceptar listener can
 * reach them later.
 */
package aereo.action;

import aereo.util.Util;

import locacion.inicio.Pais;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class UpdateLocacionesAction extends Action {
	ApplicationWindow window;
	
	private Composite parent;
	
	private String[] sms;
	
	private Pais pais;
	
	private Shell shell;
	
	public UpdateLocacionesAction(ApplicationWindow win){
		window=win;
		this.setText("Locaciones");		
	}

	public void setParent(Composite parent) {
		this.parent=parent;
	};
	
	public void setSms(String[] sms) {
		this.sms=sms;
	}
	
	public void run() {
		shell = new Shell (parent.getDisplay(), SWT.APPLICATION_MODAL|SWT.CLOSE);
		shell.setSize(300, 155);
		shell.setText("Actualizar Locaciones");
		
		Util.centraVentana(shell);		
		
		Image iImagen = new Image(parent.getDisplay(), "src/img/logo_ventana_smdt_16px.gif");
		shell.setImage(iImagen);		
		
		pais= new Pais(shell, "a actualizar");
		
		Button btnAceptar=new Button(shell, SWT.NONE);
		btnAceptar.setSize(80, 25);
		btnAceptar.setLocation(67, 90);
		btnAceptar.setText("Aceptar");
		btnAceptar.setFont(new Font(parent.getDisplay(),"Tahoma", 8,SWT.NORMAL));	
		
		btnAceptar.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event arg0) {				
				updateLocaciones();	
			}
		});
		
		Button btnCancelar=new Button(shell, SWT.NONE);
		btnCancelar.setSize(80, 25);
		btnCancelar.setLocation(153, 90);
		btnCancelar.setText("Cancelar");
		btnCancelar.setFont(new Font(parent.getDisplay(),"Tahoma", 8,SWT.NORMAL));	
		
		btnCancelar.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event arg0) {				
				shell.close();	
			}
		});
		// The image and both fonts are created here and not owned by any widget, so they are
		// disposed together when the shell is disposed.
		shell.addDisposeListener(e -> { iImagen.dispose(); btnAceptar.getFont().dispose(); btnCancelar.getFont().dispose(); });
		
		shell.open();
	}
	
	/**
	 * Asks for confirmation, then branches on the country id. A non-empty id starts the update, an
	 * empty id reports an error asking to retry, and a null id reports a damaged file. Every
	 * confirmed path ends with the dialog closed, while answering no leaves it open.
	 */
	private void updateLocaciones() {
		
		MessageBox msje1= new MessageBox(shell,SWT.YES | SWT.NO | SWT.ICON_QUESTION);
		msje1.setText("SDA");
		msje1.setMessage("Se procederá a actualizar las Locaciones de "+pais.getNMPais()
			    + ". ¿Está seguro de realizar esta acción?");
		if(msje1.open()==SWT.YES) {
			
			String idPais = pais.getIDPais();
			
			if(idPais != null && !idPais.equals("")) {
				locacion.util.Util.setParent(parent);
				locacion.util.Util.setIdPais(pais.getIDPais());
				locacion.util.Util.setSms(sms);
				// The dialog closes before the update starts, so the update runs without this
				// modal shell still open.
				shell.close();
				new locacion.util.Util().updateLocaciones();
			}
			else  {				
				if(idPais != null && idPais.equals("")) {
					MessageBox msje2= new MessageBox(shell, SWT.YES | SWT.ICON_ERROR);
					msje2.setText("SDA");
					msje2.setMessage("Error en proceso de actualización. " +
									 "Inténtelo nuevamente");
					msje2.open();
				} else if(idPais == null) {
					MessageBox msje2= new MessageBox(shell, SWT.YES | SWT.ICON_ERROR);
					msje2.setText("SDA");
					msje2.setMessage("Error en proceso de actualización. " +
							"Archivo dañado");
					msje2.open();					
				}
				shell.close();
			}			
		}
	}	
}
