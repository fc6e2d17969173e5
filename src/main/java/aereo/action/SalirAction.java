/*
 * Menu action labelled "Salir" that, when run, closes the application window passed to its
 * constructor.
 */
package aereo.action;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.ApplicationWindow;

public class SalirAction extends Action {
	ApplicationWindow window;
	
	public SalirAction(ApplicationWindow win) {
		window=win;
		this.setText("Salir");
	}
	
	public void run() {
		window.close();
	}

}
