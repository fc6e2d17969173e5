/*
 * Shows a modal shell holding an SWTCalendar with Aceptar and Cancelar buttons. open blocks in its
 * own event loop until the shell is disposed. Only after that does getCalendar return the chosen
 * day as dd-MM-yyyy plus the current HH:mm, or null if Aceptar was not pressed. setFecha can
 * preselect a day before open is called.
 */
package aereo.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.vafada.swtcalendar.SWTCalendar;
import org.vafada.swtcalendar.SWTCalendarListener;

/**
 *  Pantalla similar a MessageBox.
 *   
 *  Alamcena el valor de la fecha para enviarla a la pantalla, ademas posee
 *  otro metodo para recuperar el valor (String) del calendario 
 */
public class SWTCalendarDialog 
{	
	private Shell shell;
	private SWTCalendar swtcal;
	private Display display;	
	/**
	 * Set to 1 only by Aceptar; closing through Cancelar or the window button leaves it at 0, and
	 * then getCalendar returns null.
	 */
	private int conf = 0;

	public SWTCalendarDialog(Composite parent)
	{
		display = parent.getDisplay();		
		shell = new Shell(display, SWT.APPLICATION_MODAL | SWT.CLOSE);
		shell.setLayout(new RowLayout());
		shell.setText("Calendario");
		shell.setImage(new Image(display, "src/img/logo_ventana_smdt_16px.gif"));	
		shell.addDisposeListener(e -> shell.getImage().dispose());
		shell.setSize(195, 210);

		/*centrado*/
		Util.centraVentana(shell);

		swtcal = new SWTCalendar(shell);
		
		/*aceptar*/
		Button aceptarB = new Button(shell, SWT.NONE);
		aceptarB.setSize(50,20);
		aceptarB.setLocation(225, 13);
		aceptarB.setText("Aceptar");		
		aceptarB.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event e) 
			{
				conf = 1;
				shell.close();
			}
		});		
		
		// Its text is painted in the widget background colour, so under RowLayout it acts as an
		// invisible gap between the two buttons.
		Label separador1 = new Label(shell, SWT.NONE);
		separador1.setSize(50,20);
		separador1.setLocation(225, 13);
		separador1.setText("......................");
		separador1.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));		
		
		/*cancelar*/
		Button cancelarB = new Button(shell, SWT.NONE);
		cancelarB.setSize(50,20);
		cancelarB.setLocation(225, 13);
		cancelarB.setText("Cancelar");
		cancelarB.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event e) 
			{
				shell.close();
			}
		});	
	}
	
	/**
	 * Dispatches events until the shell is disposed, so the call returns only after the dialog has
	 * closed.
	 */
	public void open()
	{	
		shell.open();
			
		while (!shell.isDisposed()) 
		{
			if (!display.readAndDispatch())
				display.sleep();
		}		
	}
	public String getCalendar()
	{
		String val = null;
		
		if(conf == 1)
		{
			Date date = swtcal.getCalendar().getTime();
			DateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
			// Only the day comes from the calendar; the time is taken from Util.getActualDate at
			// the moment getCalendar is called.
			val = sdf.format(date) + " " + Util.getActualDate("HH:mm");
		}		
		
		return val;
	}
	
	
	/**
	 * Obtiene la fecha actual del sistema.
	 * @return java.lang.String fecho actual del sistema
	 */
	public static String getActualDate()
	{
		SimpleDateFormat formato = new SimpleDateFormat("dd-MM-yyyy HH:mm");
		Date actualdate = new Date();
		return formato.format(actualdate);
	}	

	private void setDate(Date date)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		swtcal.setCalendar(calendar);
	}
	
	public void addDateChangedListener(SWTCalendarListener swtcalList)
	{
		swtcal.addSWTCalendarListener(swtcalList);
	}	

	/**
	 * Expects fecha to start with dd-MM-yyyy: it reads characters 0-2, 3-5 and 6-10 and reorders
	 * them as month/day/year for the English short date parser. A string of length 0 or 1 leaves
	 * the calendar unchanged; a shorter or malformed string throws, and the exception is only
	 * printed.
	 */
	public void setFecha(String fecha)
	{
		try
		{
			if(fecha.length() > 1)
			{
				String dia = fecha.substring(0, 2).toString();
				String mes = fecha.substring(3, 5).toString();
				String anio = fecha.substring(6, 10).toString();
				
				setDate(DateFormat.getDateInstance(DateFormat.SHORT, Locale.ENGLISH).parse(mes + "/" + dia + "/" + anio));				
			}			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}	
}
