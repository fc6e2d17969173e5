/*
 * Opens a modal window with a country list taken from Pais. Each time a country is picked, the
 * location list is rebuilt from Locacion for that country's code. setParent must be called before
 * run, because run takes its display from parent.
 */
package aereo.gui.mantencion;

import aereo.util.Util;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class MantenerLocacionesAction extends Action {

	ApplicationWindow window;
	private Composite parent;
	/**
	 * The location list for the country picked last. It stays null until the first pick and is
	 * replaced on each pick after that.
	 */
	private Locacion locacion;
	
	public MantenerLocacionesAction(ApplicationWindow mainWindow) {
		this.window = mainWindow;
		this.setText("Locaciones"); 
	}

	/**
	 * Muestra la ventana para mantención de locaciones.
	 */
	public void run() {
		final Shell shell = new Shell(parent.getDisplay(), SWT.CLOSE | SWT.APPLICATION_MODAL);
		shell.setSize(320,400);
		shell.setText("Mantención de Locaciones");
		Util.centraVentana(shell);
		shell.setImage(new Image(parent.getDisplay(), "src/img/logo_ventana_smdt_16px.gif"));
		// The window icon is a system resource that is not freed with the shell, so it is disposed
		// when the shell is.
		shell.addDisposeListener(e -> shell.getImage().dispose());

		// Se definen los elementos que contendrá la ventana
		this.newLoc(shell);
		shell.open();
	}
	
	/**
	 * Crea el grupo con la lista de países y sus locaciones.
	 * 
	 * @param parent Ventana padre.
	 * @return Composite hijo.
	 */
	private Composite newLoc(final Shell parent) {
		final Composite comp = new Group(parent, SWT.NONE);
		comp.setBounds(10, 50, 295, 250);

		final Pais pais = new Pais(comp);
		pais.getPaises().getLista().addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// The old list is disposed first. Otherwise each pick would add another list to
				// the same group.
				if (MantenerLocacionesAction.this.locacion != null) {
					MantenerLocacionesAction.this.locacion.getLocaciones().getLista().dispose();
					
				}
				// Uses the code of the country just picked, and the new list is placed inside the
				// same group.
				MantenerLocacionesAction.this.locacion = new Locacion(comp, pais.getCDPais());
			}
		});
		return comp;
	}

	public void setParent(Composite parent) {
		this.parent = parent;
	}
}
