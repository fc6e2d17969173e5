/*
 * Lets the user pick a saved document from the backup folder under Util.getPATH() and, if it is a
 * supported document, sets the main window's mode and launches it with that path. run builds its
 * file dialog and error boxes on the parent's shell, so setParent has to be called before run.
 * documentWrapper reads the document's type and version. Any exception while reading ends in a
 * "badly formed" error box instead of propagating.
 */
package aereo.action;

import ProcesadorDocumentos.XMLHelpers.documentWrapper;

import aereo.gui.principal.Principal;
import aereo.util.Util;

import java.io.File;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;

public class AbrirAction extends Action {
	ApplicationWindow window;
	
	private Composite parent;
	
	public AbrirAction(ApplicationWindow win) {
		window=win;
		this.setText("Abrir");
	}
	
	public void setParent(Composite parent) {
		this.parent=parent;
	};
	
	public void run() {
		FileDialog dialog=new FileDialog(parent.getShell());
		dialog.setText("Abrir");
		
		// The backup folder is created when absent so the dialog can start there even when nothing
		// has been saved yet.
		File carpeta= new File(Util.getPATH()+"/contenedor/backup");
		if (!carpeta.exists()) {
			carpeta.mkdirs();
		}
		
		dialog.setFilterPath(Util.getPATH()+"/contenedor/backup");
		String ruta=dialog.open();
		// A cancelled dialog returns null, and a blank path is treated the same way: nothing is
		// opened and no message is shown.
		if(ruta==null || ruta.trim().equals("")) {
			return;
		}
		
		documentWrapper dw;
		try {
			dw=new documentWrapper(new File(ruta));
			// Only PELDATRA or GA documents of version "2.0" are opened. Any other type or version
			// shows an error and opens nothing.
			if(dw.getDocType().equals("PELDATRA")||dw.getDocType().equals("GA")) {
				if(dw.getVersion().equals("2.0")) {
					if(dw.getDocType().equals("PELDATRA")) {
						Principal.setModo("peldatra");
					}
					else if(dw.getDocType().equals("GA")) {
						Principal.setModo("ga");
						
					}
					// The mode is set before Principal.main receives "2" and the chosen path, so a
					// PELDATRA document runs in "peldatra" mode and a GA document in "ga" mode.
					Principal.main(new String[] {"2",ruta});
				}else {
					MessageBox msj=new MessageBox(parent.getShell(),SWT.YES | SWT.ICON_ERROR);
					msj.setText("SDA");
					msj.setMessage("El Documento que intenta abrir tiene una Versión inválida");
					msj.open();
				}
			}else {
				MessageBox msj=new MessageBox(parent.getShell(),SWT.YES | SWT.ICON_ERROR);
				msj.setText("SDA");
				msj.setMessage("El Documento que intenta abrir tiene un Tipo inválido");
				msj.open();
			}
		}catch(Exception e) {
			e.printStackTrace();
			MessageBox msj=new MessageBox(parent.getShell(),SWT.YES | SWT.ICON_ERROR);
			msj.setText("SDA");
			msj.setMessage("El Documento que intenta abrir está mal formado");
			msj.open();			
		}		
	}

}
