/*
 * Menu action labelled "Cerrar" that closes the application window it was built with when run.
 */
package aereo.action;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.ApplicationWindow;

public class CerrarAction extends Action {
	ApplicationWindow window;
	
	public CerrarAction(ApplicationWindow win) {
		window=win;
		this.setText("Cerrar");
	}
	
	public void run() {
		window.close();
	}

}
