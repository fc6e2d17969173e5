/*
 * Menu action that asks for confirmation, then passes the parent composite and sms array to the
 * static setters of locacion.util.Util and calls updatePaises on a new instance. If setParent or
 * setSms was never called, null is passed for that value.
 */
package aereo.action;

import locacion.util.Util;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;

public class UpdatePaisesAction extends Action {
	ApplicationWindow window;
	
	private Composite parent;
	
	private String[] sms;
	
	public UpdatePaisesAction(ApplicationWindow win){
		window=win;
		this.setText("Países");		
	}
	
	public void setParent(Composite parent) {
		this.parent=parent;
	}; 
	
	public void setSms(String[] sms) {
		this.sms=sms;
	}
	
	public void run() {
		updatePaises();
	}

	private void updatePaises() {		
		MessageBox msje1= new MessageBox(window.getShell(),SWT.YES | SWT.NO | SWT.ICON_QUESTION);
		msje1.setText("SDA");
		msje1.setMessage("Se procederá a actualizar el listado de Países. ¿Está seguro de realizar esta acción?");
		if(msje1.open()==SWT.YES ) {
			Util.setParent(parent);
			Util.setSms(sms);			
			new Util().updatePaises();			
		}
	}
}
