package ga.gui.action;

import aereo.gui.principal.Principal;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.widgets.Composite;

public class GATramitadosAction extends Action 
{
	ApplicationWindow	window;
	private Composite	parent;
	
	public GATramitadosAction( ApplicationWindow window ) { 
		this.window	= window;
	    setText( "GA" );
	}

	public void setParent( Composite parent ) {
		this.parent	= parent;
	}
	
	/**
	 * setParent must be called before run, because run closes the parent's shell before starting
	 * Principal in "ga" mode.
	 */
	public void run()
	{
		Principal.setTramitados( true );
		parent.getShell().close();
		
		String[] args	= {"3", "0", "0"};
		Principal.setModo( "ga" );
		
		Principal.main( args );			
	}
	
}
