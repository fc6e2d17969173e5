package ga.gui.action;

import aereo.gui.principal.Principal;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.widgets.Composite;

/**
 * Menu action that starts Principal in "ga" mode with the single argument "1"; the mode is set
 * before main is entered.
 */
public class GACrearAction extends Action 
{
	ApplicationWindow	window;
	private Composite	parent;
	
	public GACrearAction( ApplicationWindow window ) { 
		this.window			= window;
	    setText( "GA" );
	}

	public void setParent( Composite parent ) {
		this.parent	= parent;
	}
	
	public void run()
	{
		String[] tipo	= {"1"};
		Principal.setModo( "ga" );
		Principal.main( tipo );			
	}
}
