/*
 * Shows a fixed-size login window that prefills user, server and proxy fields from a Config read
 * from Util.getPATH(), and also offers a start-mode choice. The constructor builds the widgets and
 * then runs the SWT event loop itself, so it returns only once the shell is disposed. Pressing
 * Iniciar checks the inputs in order, stores the credentials and proxy data in the shared Config,
 * and runs Start with arguments built from the home field. It then acts on the code from
 * isUserValido; on success it hands control to Principal.main. Salir closes the shell and the
 * display.
 */
package sms.gui;

import aereo.action.VersionAction;
import aereo.gui.principal.Principal;
import aereo.util.Campo;
import aereo.util.Util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

import sms.soap.Config;
import sms.soap.Start;

public class SDAv11
{
	private Button inicio,salir;
	private Campo usuario,pass,server,
	proxy_http,proxy_port,proxy_user,proxy_pass,home;
	private Display display;
	private Shell shell;
	private Config config;
	/**
	 * inicio reads only the first two entries, which are the only buttons created.
	 */
	private Button radios[] = new Button[3];
	private Font tpFuente;

	public SDAv11()
	{
		initGUI();
	}

	/**
	 * All building and the event loop sit in one try, so any exception is printed and the display
	 * disposed, ending the window.
	 */
	private void initGUI()
	{
		try
		{
			display = new Display();
			shell = new Shell(display,SWT.APPLICATION_MODAL | SWT.MIN | SWT.CLOSE);
			shell.setSize(370, 400);
			shell.setText("::: SDA "+VersionAction.getTpVersion()+":::");
			shell.setImage(new Image(display,"src/img/logo_ventana_smdt_16px.gif"));
			Util.centraVentana(shell);
			tpFuente=new Font(display,"Tahoma",8,SWT.NORMAL);

			Composite img = new Composite(shell,SWT.NONE);
			img.setSize(370,51);
			img.setLocation(0,0);

			img.setBackgroundImage(new Image(shell.getDisplay(),"src/img/logo_init_sda.jpg"));


			//Usuario
			usuario = new Campo(shell);
			usuario.setPropiedades(30,70,90,210);
			usuario.setEtiqueta("Usuario:");
			usuario.getEtiqueta().setFont(new Font(display,"Tahoma",8,SWT.BOLD));

			//Configuracion global
			config = new  Config(Util.getPATH());

			//Asigna previo usuario almacenado
			if (!config.getUsuario().equals("USUARIO"))
				usuario.setText(config.getUsuario());


			//Password
			pass = new Campo(shell,SWT.PASSWORD|SWT.BORDER,false);
			// The password starts empty on every run; unlike the user name, it is never taken from
			// Config.
			pass.setPropiedades(30,95,90,210);
			pass.setEtiqueta("Clave:");
			pass.getEtiqueta().setFont(new Font(display,"Tahoma",8,SWT.BOLD));
			pass.setText("");


			//SERVIDOR
			server = new Campo(shell);
			server.setPropiedades(30,120,90,210);
			server.setEtiqueta("Servidor:");
			server.getEtiqueta().setFont(new Font(display,"Tahoma",8,SWT.BOLD));
			// The server cannot be edited, so its value can come only from Config; if Config has
			// none, inicio always stops at the missing-server warning.
			server.setEditable(false);

			if (!config.getServer().equals(""))
			{
				server.setText(config.getServer());
			}

			Label sproto = new Label(shell, SWT.NONE);
			sproto.setBounds(120, 145, 150, 15);
			sproto.setForeground(new Color(shell.getDisplay(),0,0,190));
			// The label is informational only; the comparison is case-insensitive, so "https" also
			// counts as secure.
			if (config.getProtocolo().toUpperCase().equals("HTTPS"))
				sproto.setText("(Conexión segura HTTPS)");
			else
				sproto.setText("(Conexión HTTP)");
			sproto.setFont(tpFuente);

			//PROXY Server
			proxy_http = new Campo(shell);
			proxy_http.setPropiedades(30,170,90,210);
			proxy_http.setEtiqueta("Proxy Servidor:");
			if (!config.getHostProxy().equals(""))
			{
				proxy_http.setText(config.getHostProxy());
			}
			proxy_http.getEtiqueta().setFont(tpFuente);



			//PROXY Port
			proxy_port = new Campo(shell);
			proxy_port.setPropiedades(30,195,90,210);
			proxy_port.setEtiqueta("Proxy Puerto:");
			if (!config.getPortProxy().equals(""))
				proxy_port.setText(config.getPortProxy());
			proxy_port.getEtiqueta().setFont(tpFuente);

			//PROXY user
			proxy_user = new Campo(shell);
			proxy_user.setPropiedades(30,220,90,210);
			proxy_user.setEtiqueta("Proxy Usuario:");
			if (!config.getUsuarioProxy().equals(""))
				proxy_user.setText(config.getUsuarioProxy());
			proxy_user.getEtiqueta().setFont(tpFuente);


			//PROXY clave
			proxy_pass = new Campo(shell);
			proxy_pass.setPropiedades(30,245,90,210);
			proxy_pass.setEtiqueta("Proxy Clave:");
			// Like the main password, the proxy password is never prefilled.
			proxy_pass.setText("");
			proxy_pass.getEtiqueta().setFont(tpFuente);

			//Home
			home = new Campo(shell);
			// The field sits at y=500, below the 400-pixel shell, so it is not visible, yet its
			// value Util.getPATH() is still what Start and Principal receive.
			home.setPropiedades(10,500,90,250);
			home.setEtiqueta("Home:");
			home.setText(Util.getPATH());
			home.getEtiqueta().setFont(tpFuente);

			Group grupo = new Group(shell,SWT.NONE);
			grupo.setBounds(new Rectangle(5, 278, 82, 70));
			grupo.setText("Modo Inicio");
			grupo.setFont(tpFuente);

			radios[0] = new Button(grupo,SWT.RADIO);
			radios[0].setText("PELDATRA");
			radios[0].setBounds(10,20,70,20);
			radios[0].setFont(tpFuente);

			radios[1] = new Button(grupo,SWT.RADIO);
			radios[1].setText("GA");
			radios[1].setBounds(10,40,70,20);
			radios[1].setFont(tpFuente);

			// One radio is selected from the start, so m gets a mode in inicio unless neither
			// reports a selection.
			radios[0].setSelection(true);//Por defecto Modo PELDATRA

			//Iniciar

			inicio = new Button(shell,SWT.CENTER|SWT.PUSH);
			inicio.setText("Iniciar");
			inicio.setFont(new Font(display,"Tahoma",8,SWT.BOLD));
			inicio.setSize(120,25);
			inicio.setLocation(165,300);
			inicio.addListener(SWT.Selection ,new Listener()
			{
				public void handleEvent(Event ev)
				{
					inicio();
				}
			});
			inicio.forceFocus();

			//Salir
			salir = new Button(shell,SWT.CENTER|SWT.PUSH);
			salir.setText("Salir");
			salir.setFont(tpFuente);
			salir.setSize(40,25);
			salir.setLocation(320,339);
			salir.addListener(SWT.Selection ,new Listener()
			{
				public void handleEvent(Event ev)
				{
					salir();
				}
			});




			//Visual
			shell.open();
			// This is the standard SWT dispatch loop: it sleeps when no events are queued and ends
			// when the shell is disposed, by Salir, the close box or a successful login.
			while (!shell.isDisposed())
			{
				if (!display.readAndDispatch())
				{
					display.sleep();
				}
			}
			display.dispose();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (display != null) display.dispose();
		}
	}



	/**
	 * Checks run in a fixed order: user and password, then server, then proxy. creaPrivados runs
	 * before the server check, so the credentials are stored in Config even when the server check
	 * then fails.
	 */
	private void inicio() throws SecurityException
	{
		String mrg[] = new String[3];
		String m="";

		if(radios[0].getSelection())
			m="peldatra";
		else if(radios[1].getSelection())
			m="ga";

		if (
				usuario.getText().equals("") || pass.getText().equals("")
		)
		{
			MessageBox msgs= new MessageBox(shell,SWT.ICON_WARNING|SWT.YES);
			msgs.setText("SDA");
			msgs.setMessage("Debe ingresar Usuario y Password");
			msgs.open();
		}
		else
		{
			//Crea propiedades privadas (Usuario/Password)
			config.creaPrivados(usuario.getText(),pass.getText());
			if (server.getText().equals(""))
			{
				MessageBox msgs= new MessageBox(shell,SWT.ICON_WARNING|SWT.YES);
				msgs.setText("SDA");
				msgs.setMessage("Debe ingresar Servidor");
				msgs.open();
			}
			else
			{
				// resp becomes "none" only when a proxy host is given without a port, which skips
				// the login. opt becomes 1 only when both the proxy host and port are set.
				String resp="ok";
				int opt=0;
				//Crea propiedades servidor;
				if (proxy_http.getText().equals("") ||
						proxy_http.getText().toUpperCase().equals("<DEFAULT>")
				)
				{
					// An empty host, or "<DEFAULT>" in any case, means no proxy, so all four proxy
					// values are stored blank. The argument order is port, host, user, password.
					config.creaDatosServidor("","","","");//En Blanco, no evalua proxy
				}
				else
				{
					if (proxy_port.getText().equals("") || proxy_port.getText().toUpperCase().equals("<DEFAULT>"))
					{
						resp="none";
						MessageBox msgs= new MessageBox(shell,SWT.ICON_WARNING|SWT.YES);
						msgs.setText("SDA");
						msgs.setMessage("Debe ingresar Proxy Puerto");
						msgs.open();
					}
					else
					{
						opt=1;
						String usr_proxy="";
						String clv_proxy="";
						if (proxy_user.getText().equals("") || proxy_user.getText().toUpperCase().equals("<DEFAULT>"))
							usr_proxy="";
						else
							usr_proxy=proxy_user.getText();
						if (proxy_pass.getText().equals("") || proxy_pass.getText().toUpperCase().equals("<DEFAULT>"))
							clv_proxy="";
						else
							clv_proxy=proxy_pass.getText();
						config.creaDatosServidor(proxy_port.getText(),proxy_http.getText(),usr_proxy,clv_proxy);
					}
				}

				if (resp.equals("ok"))
				{
					// With a proxy, mrg is {"-p", home, null}; without one, it is {home, null,
					// null}. The same array is later passed to Principal.main.
					if (opt==1)
					{
						mrg[0]="-p";
						mrg[1]=home.getText();
					}
					else
					{
						mrg[0]=home.getText();

					}

					//+++ Verificar validez usuario
					Start so;
					so = new Start();

					so.main(mrg);

					// Codes: 1 valid, 0 bad credentials, 2 no server response, 3 account not
					// current; any other value shows nothing and leaves the window open.
					int validado = so.isUserValido();
					// On success the emitter data goes to emisor.conf, then the version check
					// runs. The level, mod and correction strings from VersionAction are parsed
					// with Integer.parseInt, so a non-numeric value throws NumberFormatException
					// out of the handler.
					if (validado==1)//Usuario Valido
					{
						//Crea emisor.conf
						Util.creaEmisorConf(so.getDatosEmisor());

						//***Verifica Version
						Util.verificaVersionSistema(
								shell,
								Integer.parseInt(VersionAction.getNivel()),
								Integer.parseInt(VersionAction.getMod()),
								Integer.parseInt(VersionAction.getCorr()),
								so.getDatosSoftware("SDA",VersionAction.getEstado()),
								VersionAction.getEstado()
						);

						// The mode must be set before Principal.main runs, and the login shell is
						// closed first so that only the main window remains.
						Principal.setModo(m);//Asigna opcion de modo seleccionado
						shell.close();//Cierra ventana Inicio
						Principal.main(mrg);//Invoca main de Principal.java

						// This runs only after Principal.main returns, and it closes the login
						// display.
						display.close();
						display.dispose();


					}
					else if (validado==0)
					{
						MessageBox msgs= new MessageBox(shell,SWT.ICON_WARNING|SWT.YES);
						msgs.setText("SDA");
						msgs.setMessage("Debe ingresar un Usuario y Password válido");
						msgs.open();
					}
					else if(validado==2)
					{
						MessageBox msgs= new MessageBox(shell,SWT.ICON_ERROR|SWT.YES);
						msgs.setText("SDA");
						msgs.setMessage("Error en respuesta del Servidor. Posiblemente usted no tiene servicio de red en este momento. Inténtelo más tarde");
						msgs.open();
					}

					else if (validado==3)//Cuenta No Vigente
					{
						MessageBox msgs= new MessageBox(shell,SWT.ICON_WARNING|SWT.YES);
						msgs.setText("SDA");
						msgs.setMessage("Cuenta No Vigente. "+
								"Diríjase al Departamento de Agentes Especiales, "+
								"Subdirección de Fiscalización del Servicio Nacional de Aduanas " +
						"para regularizar su situación");
						msgs.open();
					}
				}

			}


		}



	}


	/**
	 * Closing the shell ends the loop in initGUI, which then disposes the display.
	 */
	private void salir()
	{
		shell.close();
		display.close();
	}

	/**
	 * All of the window's life happens inside the constructor, so main returns only when the login
	 * window is finished.
	 */
	public static void main(String[] args)
	{
		new SDAv11();
	}

}
