/*
 * Runs the application's main window for two document kinds, selected by the static mode:
 * "peldatra" (manifest headers) and "ga" (air waybills). main turns the command-line arguments
 * into static state (operation id, file, reference numbers, image id, document state), then builds
 * and opens a blocking window. createContents hands the parent composite to the menu actions,
 * titles and centres the shell, and shows a form or processed-documents list for that id and mode.
 * The static window counter is raised by main and lowered by close, which picks its confirmation
 * prompt from that counter and the processed-list flag. setModo must run before main, because
 * several steps call equals on the mode.
 */
package aereo.gui.principal;

import ProcesadorDocumentos.XMLHelpers.documentWrapper;

import aereo.action.AbrirAction;
import aereo.action.CerrarAction;
import aereo.action.SalirAction;
import aereo.action.UpdateLocacionesAction;
import aereo.action.UpdateOperadoresAction;
import aereo.action.UpdatePaisesAction;
import aereo.action.VersionAction;
import aereo.gui.mantencion.MantOpAction;
import aereo.gui.mantencion.MantenerLocacionesAction;
import aereo.util.Util;

import ga.gui.action.GACrearAction;
import ga.gui.action.GATramitadosAction;

import java.io.File;

import peldatra.gui.action.MACrearAction;
import peldatra.gui.action.MATramitadosAction;
import peldatra.schema.Documento;
import peldatra.schema.ObjectFactory;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;

/**
 * Window with an id-dependent menu; every instance reads and writes the same static fields, so
 * each window launched through main overwrites the previous one's arguments.
 */
public class Principal extends ApplicationWindow {

	// vars
	private GACrearAction crearGAAction;
	private MACrearAction crearPELDATRAAction;
	private AbrirAction abrirAction;
	private SalirAction salirAction;
	private CerrarAction cerrarAction;
	private GATramitadosAction tramitadosGAAction;
	private MATramitadosAction tramitadosPELDATRAAction;
	private UpdateLocacionesAction updLocAction;
	private UpdatePaisesAction updPaisesAction;
	private UpdateOperadoresAction updOpAction;
	private VersionAction versionAction;
	private MantOpAction mantOpAction;
	private MantenerLocacionesAction mantLocAction;

	/**
	 * Operation id; 0 (never set) and 3 get the full menu, 3 and 6 show processed lists, and 2, 4,
	 * 5 and 7 load an existing document.
	 */
	private static int id = 0;
	/**
	 * Document source from sms[1]: a file path for id 2, otherwise passed as a string to
	 * documentWrapper.
	 */
	private static String file;
	/**
	 * Arguments kept only when the first one is not an id; forms and update actions receive them,
	 * and they stay null otherwise.
	 */
	private static String[] sms = null;
	/**
	 * "peldatra" or "ga"; any other value leaves the window without a form.
	 */
	private static String modo;
	/**
	 * Acceptance number written into the document's numero-referencia attribute for peldatra ids 4
	 * and 5.
	 */
	private static String nroAceptacion = "";
	/**
	 * Reference shown in the id 6 title and passed to the processed lists.
	 */
	private static String nroRef = "";
	private static String nroRefOrig = "";
	private static String tpAccion;
	/**
	 * Count of windows started through main and not yet closed; close uses it to tell the last
	 * window apart.
	 */
	private static int ventanas = 0;
	/**
	 * When set, the next close skips its confirmation and clears the flag again.
	 */
	private static boolean tramitados = false;
	/**
	 * Image id for ga forms, from sms[2] (ids 4 and 5) or sms[3] (id 6); "1" when no argument sets
	 * it.
	 */
	private static String idImagen = "1";
	/**
	 * Optional fourth argument of id 7, passed to both forms.
	 */
	private static String estadoDoc = "";
	
	/**
	 * Stays null when privados.xml cannot be read, and the title then uses an empty login.
	 */
	private documentWrapper config;

	// end vars

	public Principal() {
		// Null parent shell makes this a top-level window.
		super(null);
		this.setShellStyle(SWT.APPLICATION_MODAL | SWT.MIN | SWT.CLOSE | SWT.RESIZE);
		// Each action receives this window; the ones given a parent in createContents get the
		// content composite only then.
		crearGAAction = new GACrearAction(this);
		crearPELDATRAAction = new MACrearAction(this);
		abrirAction = new AbrirAction(this);
		salirAction = new SalirAction(this);
		cerrarAction = new CerrarAction(this);
		tramitadosGAAction = new GATramitadosAction(this);
		tramitadosPELDATRAAction = new MATramitadosAction(this);
		updLocAction = new UpdateLocacionesAction(this);
		updPaisesAction = new UpdatePaisesAction(this);
		updOpAction = new UpdateOperadoresAction(this);
		versionAction = new VersionAction(this);
		mantOpAction = new MantOpAction(this);
		mantLocAction = new MantenerLocacionesAction(this);
	}

	/**
	 * Counts the window before parsing, so it is counted even if argument parsing throws.
	 */
	public static void main(String[] sms) {
		ventanas++;
		if (sms.length > 0) {
			// The first argument is compared with == against the literals "1" to "7"; on a match
			// it becomes id and the original reference is cleared, and any other value keeps the
			// whole array in sms.
			if (sms[0] == "1" || sms[0] == "2" || sms[0] == "3"
					|| sms[0] == "4" || sms[0] == "5" || sms[0] == "6"
					|| sms[0] == "7") {
				id = Integer.parseInt(sms[0]);
				nroRefOrig = "";
			} else {
				Principal.sms = sms;
			}
		}

		// Argument layout for ids 2, 4, 5 and 7: sms[1] is the document file. Mode peldatra with 4 or
		// 5 adds sms[2] as acceptance number and sms[3] as original reference; mode ga with 4 or 5
		// adds sms[2] as image id. Id 7 adds sms[2] as original reference and an optional sms[3]
		// as document state.
		if (id == 2 || id == 4 || id == 5 || id == 7) {
			file = sms[1];
			if ((id == 4 || id == 5) && Principal.modo.equals("peldatra")) {
				nroAceptacion = sms[2];
				nroRefOrig = sms[3];
			} else if ((id == 4 || id == 5) && Principal.modo.equals("ga")) {
				idImagen = sms[2];
			}
			if (id == 7) {
				nroRefOrig = sms[2];
			}
			
			// Document state is read only when id 7 gets exactly four arguments, e.g. {"7", path,
			// ref, state}.
			if (id == 7 && sms.length == 4){
				estadoDoc = sms[3];
			}
			
		}

		// Id 6 needs sms[1] and sms[2], plus sms[3] in ga mode.
		if (id == 6) {
			nroRef = sms[1];
			tpAccion = sms[2];
			if (Principal.modo.equals("ga")) {
				idImagen = sms[3];
			}
		}

		Principal win = new Principal();
		// With block-on-open, open returns only after this window is closed.
		win.setBlockOnOpen(true);
		// Must precede open so the JFace window builds its menu from createMenuManager when the
		// shell is created.
		win.addMenuBar();
		win.open();
		// With no arguments the current Display is disposed once the window has closed.
		if (sms.length == 0) {
			Display.getCurrent().dispose();
		}
	}
	
	public static void setModo(String sms2){
		modo = sms2;
	}

	/**
	 * Parents are set before ventanaAp and the forms are built, and the returned control is the
	 * parent itself.
	 */
	public Control createContents(Composite parent) {
		crearGAAction.setParent(parent);
		crearPELDATRAAction.setParent(parent);
		abrirAction.setParent(parent);
		tramitadosGAAction.setParent(parent);
		tramitadosPELDATRAAction.setParent(parent);
		updPaisesAction.setParent(parent);
		// sms may be null here when the first argument was an id.
		updPaisesAction.setSms(sms);
		updLocAction.setParent(parent);
		updLocAction.setSms(sms);
		updOpAction.setSms(sms);
		versionAction.setParent(parent);
		mantOpAction.setParent(parent);
		mantLocAction.setParent(parent);
		// Sets size and title before the form fills the shell.
		ventanaAp(parent);
		if (modo.equals("peldatra")) {
			mfForm(parent, id);
		} else if (modo.equals("ga")) {
			gaForm(parent, id);
		}

		
		return parent;
	}

	private void ventanaAp(Composite parent) {
		try {		
			// A read failure only warns the user and leaves config null; the window still opens.
			config = new documentWrapper(new File(Util.getPATH() + "/conf/privados.xml"));
		} catch (Exception e) {
			System.err.println("Error leyendo archivo configuracion");
			e.printStackTrace();
			MessageBox msg = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.YES);
			msg.setText("SDA");
			msg.setMessage("Error leyendo archivo de configuración. Cierre la aplicación y vuelva a ingresar");
			msg.open();
		}
		// Without the configuration the title shows no user.
		String login = config == null ? "" : config.getAttribute("login");
		
		
		// Fixed 840 by 925 size, set before centring so the centring uses it.
		parent.getShell()
				.setSize(
						840,
						925);

		// Titles pick the document kind by mode and the action by id; ids without a case, such as
		// 0, 2 and 7, get the plain title.
		if (modo.equals("peldatra")) {
			switch (id) {
			case 3:
				parent.getShell().setText(
						"SDA " + VersionAction.getTpVersion() + "- [usuario: " + login + "] - Encabezados de Manifiesto Tramitados");
				break;
			case 4:
				parent.getShell().setText(
						"SDA " + VersionAction.getTpVersion() + "- [usuario: " + login + "] - Encabezado de Manifiesto (Modificaci\u00f3n)");
				break;
			case 5:
				parent.getShell().setText(
						"SDA " + VersionAction.getTpVersion() + "- [usuario: " + login + "] - Encabezado de Manifiesto (Aclaraci\u00f3n)");
				break;
			case 6:
				parent.getShell()
						.setText(
								"SDA " + VersionAction.getTpVersion() + "- [usuario: " + login + "] - Encabezado de Manifiesto Tramitado - "
										+ nroRef);
				break;
			default:
				parent.getShell().setText(
						"SDA " + VersionAction.getTpVersion() + "- [usuario: " + login + "] - Encabezado de Manifiesto");
				break;
			}			
		} else {
			switch (id) {
			case 3:
				parent.getShell().setText(
						"SDA " + VersionAction.getTpVersion() + "- [usuario: " + login + "] - Gu\u00edas A\u00e9reas Tramitadas");
				break;
			case 4:
				parent.getShell().setText(
						"SDA " + VersionAction.getTpVersion() + "- [usuario: " + login + "] - Gu\u00eda A\u00e9rea (Modificaci\u00f3n)");
				break;
			case 5:
				parent.getShell().setText(
						"SDA " + VersionAction.getTpVersion() + "- [usuario: " + login + "] - Gu\u00eda A\u00e9rea (Aclaraci\u00f3n)");
				break;
			case 6:
				parent.getShell()
						.setText(
								"SDA " + VersionAction.getTpVersion() + "- [usuario: " + login + "] - Gu\u00eda A\u00e9rea Tramitada - "
										+ nroRef);
				break;
			default:
				parent.getShell().setText(
						"SDA " + VersionAction.getTpVersion() + "- [usuario: " + login + "] - Gu\u00eda A\u00e9rea");
				break;
			}			
		}

		Image icono = new Image(parent.getDisplay(), "src/img/logo_ventana_smdt_16px.gif");
		parent.getShell().setImage(icono);
		// The icon image belongs to this window and is freed when its shell is disposed.
		parent.getShell().addDisposeListener(e -> icono.dispose());

		// Centrar la ventana
		Rectangle bds = parent.getShell().getDisplay().getPrimaryMonitor()
				.getBounds();
		Rectangle rect = parent.getShell().getBounds();
		// Centres on the primary monitor: a 1920 by 1080 monitor at (0, 0) and an 840 by 925 shell
		// give x = (1920 - 840) / 2 = 540 and y = (1080 - 925) / 2 = 77.
		int x = bds.x + (bds.width - rect.width) / 2;
		int y = bds.y + (bds.height - rect.height) / 2;

		parent.getShell().setLocation(x, y);

	}

	private void mfForm(Composite parent, int id) {
		Documento doc = null;
		documentWrapper mydoc = null;

		try {
			// A loading id with a null file falls to the next branch and gets a blank document
			// without a wrapper.
			if ((id == 2 || id == 4 || id == 5 || id == 7) && file != null) {
				// importar xml
				
				if(id == 2){
					mydoc = new documentWrapper(new File(file));
				} else {
					// Ids 4, 5 and 7 build the wrapper from the string and then set
					// numero-referencia: id 7 to the original reference, 4 and 5 to the acceptance
					// number.
					mydoc = new documentWrapper(file);
					if(id == 7){
						mydoc.setAttribute("numero-referencia", nroRefOrig);
					} else{
						mydoc.setAttribute("numero-referencia", nroAceptacion);
					}
				}		

				// The schema Documento is always created empty; the loaded content reaches the
				// form only through the wrapper.
				ObjectFactory factory = new ObjectFactory();
				doc = factory.createDocumento();
			} else if (id != 3 && id != 6) {
				ObjectFactory factory = new ObjectFactory();
				doc = factory.createDocumento();
			}

			// Ids 3 and 6 show the processed manifest list; every other id gets the editing form.
			if (id != 3 && id != 6) {
				new MFForm(parent, doc, id, sms, mydoc, nroRefOrig, estadoDoc);
			} else {
				new MFTramitados(parent, sms, id, nroRef);
			}

		} catch (Exception e) {
			e.printStackTrace();
			MessageBox msg = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.YES);
			msg.setText("SDA");
			msg
					.setMessage("Documento Inválido. Revise la estructura del Manifiesto");
			msg.open();

			// Fallback form with id 0 after any failure above, reusing whatever doc and wrapper
			// were built before it.
			new MFForm(parent, doc, 0, sms, mydoc, "", "");
		}
	}

	private void gaForm(Composite parent, int id) {
		ga.schema.Documento doc = null;
		documentWrapper mydoc = null;

		try {
			// Same loading rules as mfForm, except that no reference attribute is written into the
			// wrapper.
			if ((id == 2 || id == 4 || id == 5 || id == 7) && file != null) {
				// importar xml
				
				if(id == 2){
					mydoc = new documentWrapper(new File(file));
				} else {
					mydoc = new documentWrapper(file);
				}
				
				ga.schema.ObjectFactory factory = new ga.schema.ObjectFactory();
				doc = factory.createDocumento();
			} else if (id != 3 && id != 6) {
				ga.schema.ObjectFactory factory = new ga.schema.ObjectFactory();
				doc = factory.createDocumento();
			}

			if (id != 3 && id != 6) {
				new GAForm(parent, doc, id, sms, mydoc, idImagen, estadoDoc);
			} else {
				// The processed waybill list also gets the image id and the action type from the
				// id 6 arguments.
				new GATramitadas(parent, sms, id, nroRef, idImagen, tpAccion);
			}

		} catch (Exception e) {
			e.printStackTrace();
			MessageBox msg = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.YES);
			msg.setText("SDA");
			msg
					.setMessage("Documento Inválido. Revise la estructura de la Guía");
			msg.open();

			// Fallback waybill form with id 0 and no image id.
			new GAForm(parent, doc, 0, sms, mydoc, null, "");
		}
	}

	protected MenuManager createMenuManager() {
		MenuManager menuManager = new MenuManager();
		// Full menu for the main window (id 0) and the processed-list window (id 3); other ids get
		// only a File menu with Close.
		if (id == 0 || id == 3) {
			MenuManager archivoManager = new MenuManager("&Archivo");
			MenuManager nuevoManager = new MenuManager("&Nuevo");
			MenuManager verManager = new MenuManager("&Ver");
			MenuManager tramitadosManager = new MenuManager("&Tramitados");
			MenuManager actManager = new MenuManager("&Actualizar");
			MenuManager mantManager = new MenuManager("&Mantener");
			MenuManager ayudaManager = new MenuManager("&?");
			Separator separator = new Separator();

			nuevoManager.add(crearPELDATRAAction);
			nuevoManager.add(crearGAAction);
			archivoManager.add(nuevoManager);
			archivoManager.add(abrirAction);
			archivoManager.add(separator);
			archivoManager.add(salirAction);
			menuManager.add(archivoManager);
			
			// A processed-list window offers only the other document kind's processed list; id 0
			// offers both.
			if (id == 3 && modo.equals("ga")) {
				tramitadosManager.add(tramitadosPELDATRAAction);
			} else if (id == 3 && modo.equals("peldatra")) {
				tramitadosManager.add(tramitadosGAAction);
			} else {
				tramitadosManager.add(tramitadosPELDATRAAction);
				tramitadosManager.add(tramitadosGAAction);
			}

			verManager.add(tramitadosManager);
			menuManager.add(verManager);

			actManager.add(updPaisesAction);
			actManager.add(updLocAction);
			actManager.add(updOpAction);

			menuManager.add(actManager);

			mantManager.add(mantOpAction);
			mantManager.add(mantLocAction);
			menuManager.add(mantManager);

			ayudaManager.add(versionAction);
			menuManager.add(ayudaManager);

		} else {
			MenuManager archivoManager = new MenuManager("&Archivo");
			archivoManager.add(new Separator());
			archivoManager.add(cerrarAction);
			menuManager.add(archivoManager);
		}
		return menuManager;
	}

	/**
	 * Lets other code make the next close skip its prompt.
	 */
	public static void setTramitados(boolean tramitados_) {
		tramitados = tramitados_;
	}

	private static boolean isTramitados() {
		return tramitados;
	}

	public static int getVentanas() {
		return ventanas;
	}

	/**
	 * Returns false when the user answers No, so JFace keeps the window open and the counter
	 * unchanged.
	 */
	public boolean close() {
		if (isTramitados() == false) {
			// The last counted window asks about leaving the system; other windows ask only about
			// closing.
			if (ventanas == 1) {
				MessageBox msg = new MessageBox(this.getShell(), SWT.ICON_WARNING | SWT.YES | SWT.NO);
				msg.setText("SDA");
				msg.setMessage("¿Está seguro de Salir del Sistema?");
				int ret = msg.open();
				if (ret == SWT.YES) {
					ventanas--;
					return super.close();
				}
	
				return false;
			} else {
				MessageBox msg = new MessageBox(this.getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
				msg.setText("SDA");
				msg.setMessage("¿Está seguro de Cerrar?");
				int ret = msg.open();
				if (ret == SWT.YES) {
					ventanas--;
					return super.close();
				}
				return false;
			}
		} else {
			// Clears the flag so that later closes prompt again, and always closes.
			tramitados = false;
			ventanas--;
			return super.close();
		}
	}
}
