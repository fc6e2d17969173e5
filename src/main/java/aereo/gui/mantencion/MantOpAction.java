/*
 * Opens a modal window for adding, modifying or deleting operators held in one of three XML files,
 * picked by operator type. The user first picks an action and then a type. For modify or delete,
 * the type choice loads an Operador list into the type group, and picking an entry stores its name
 * and id in backup. Aceptar calls create, which maps the type to a file name, checks the fields,
 * asks for confirmation and passes control to agregar, modificar or eliminar. Each of these builds
 * a JAXB document, validates it, overwrites the file and resets the form. setParent must be called
 * before run, because run reads the display from parent.
 */
package aereo.gui.mantencion;

import aereo.operadores.schema.Documento;
import aereo.operadores.schema.DocumentoType;
import aereo.operadores.schema.ObjectFactory;
import aereo.util.Campo;
import aereo.util.Operador;
import aereo.util.Util;

import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.Iterator;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class MantOpAction extends Action {

	ApplicationWindow window;
	/**
	 * Set only through setParent. Every font, image and shell in run is created on this
	 * composite's display, so run fails on null if setParent was not called first.
	 */
	private Composite parent;
	/**
	 * Index 0 is add, 1 is modify and 2 is delete. The type and list listeners test only indexes 1
	 * and 2, so any other state is handled like add.
	 */
	private Button[] tpAction = new Button[3];
	/**
	 * Indexes 0, 1 and 2 map to the list names "ff", "alm" and "caer" and to the files "ff.xml",
	 * "alm.xml" and "caer.xml" chosen in create.
	 */
	private Button[] tpOperador = new Button[3];
	/**
	 * The list currently shown in the type group. It stays null until a type is chosen in modify
	 * or delete mode, and each new list disposes the previous one first.
	 */
	private Operador opList;
	private Campo nombre, valorId, direccion, ciudad;
	private Button action;
	/**
	 * Holds the keys "nombre" and "valorId" of the list entry picked last. modificar and eliminar
	 * use them to find the stored record, even if the user has edited the fields since.
	 */
	private Hashtable backup;
	
	public MantOpAction(ApplicationWindow mainWindow) {
		this.window = mainWindow;
		this.setText("Operadores");
	}
	
	/**
	 * Crea la ventana para la mantención de operadores.
	 */
	public void run() {
		final Shell shell = new Shell(parent.getDisplay(), 
				SWT.CLOSE | SWT.APPLICATION_MODAL);
		shell.setSize(420, 520);
		shell.setText("Mantención de Operadores");
		Util.centraVentana(shell);
		shell.setImage(new Image(parent.getDisplay(), "src/img/logo_ventana_smdt_16px.gif"));
		// An SWT Image holds a system resource that is not released with the shell, so it is
		// disposed when the shell is.
		shell.addDisposeListener(e -> shell.getImage().dispose());

		// Método de creación de cada grupo de la ventana
		this.tpAccion(shell, 10, 20, 395, 90);
		// The three groups are stacked at y 20, 120 and 270, matching the numbered steps in their
		// titles.
		this.tpOperador(shell, 10, 120, 395, 140);
		this.dtsOperador(shell, 10, 270, 395, 140);
		
		// Botón para ejecutar la acción
		this.action = new Button(shell, SWT.NONE);
		this.action.setBounds(127, 455, 80, 25);
		this.action.setText("Aceptar");
		this.action.setFont(new Font(parent.getDisplay(), "Tahoma", 8, SWT.NORMAL));
		// Aceptar stays disabled until an operator type is chosen. In modify and delete mode it
		// also waits for a list entry.
		this.action.setEnabled(false);
		this.action.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event arg0) {
				// The shell is passed as the composite, so every message box opened later is
				// parented to this modal window.
				MantOpAction.this.create(shell);
			}
		});
		// Botón para cerrar la ventana
		Button close = new Button(shell, SWT.NONE);
		close.setBounds(213, 455, 80, 25);
		close.setText("Cerrar");
		close.setFont(new Font(parent.getDisplay(), "Tahoma", 8, SWT.NORMAL));
		close.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				shell.close();
			}
		});
		// open returns at once. The window then runs on the listeners alone, and the shared fields
		// above keep the state between events.
		shell.open();
	}
	
	/**
	 * Muestra la lista de acciones de la mantención de operadores.
	 * 
	 * @param comp Composite padre.
	 * @param x Posición x del objeto.
	 * @param y Posición y del objeto.
	 * @param w Ancho del objeto.
	 * @param h Alto del objeto.
	 */
	private void tpAccion(final Composite comp, int x, int y, int w, int h) {
		Group grp = new Group(comp, SWT.NONE);
		grp.setBounds(x, y, w, h);
		grp.setFont(new Font(parent.getDisplay(), "Tahoma", 7, SWT.BOLD));
		grp.setText("1.- Seleccione");
		
		this.tpAction[0] = new Button(grp, SWT.RADIO);
		this.tpAction[0].setText("Agregar Operador");
		this.tpAction[0].setFont(new Font(parent.getDisplay(), "Tahoma", 8, SWT.NORMAL));
		this.tpAction[0].setBounds(138, 20, 120, 20);
		// This radio resets the form on mouse release, while the modify and delete radios do the
		// same reset on SWT.Selection.
		this.tpAction[0].addMouseListener(new MouseListener() {
			@Override
			public void mouseDoubleClick(MouseEvent arg0) {
				// No se ocupa
			}
			@Override
			public void mouseDown(MouseEvent event) {
				// No se ocupa
			}
			@Override
			public void mouseUp(MouseEvent event) {
				// A list left over from modify or delete mode would stay inside the type group, so
				// it is removed when the action changes.
				if (MantOpAction.this.opList != null) {
					MantOpAction.this.opList.getLista().dispose();
					
				}
				MantOpAction.this.limpiaDtsOp();
				MantOpAction.this.inactivarDtsOp();
				// Clearing the type forces a new type pick, and only that pick loads a list or
				// unlocks the fields for the new action.
				MantOpAction.this.deseleccionaTpOps();
				MantOpAction.this.action.setEnabled(false);
			}
		});
		
		this.tpAction[1] = new Button(grp, SWT.RADIO);
		this.tpAction[1].setText("Modificar Operador");
		this.tpAction[1].setFont(new Font(parent.getDisplay(), "Tahoma", 8, SWT.NORMAL));
		this.tpAction[1].setBounds(138, 40, 120, 20);
		// Same reset as the add radio. The list only appears after a type is chosen again.
		this.tpAction[1].addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event arg0) {
				if (MantOpAction.this.opList != null) {
					MantOpAction.this.opList.getLista().dispose();
					
				}
				MantOpAction.this.limpiaDtsOp();
				MantOpAction.this.inactivarDtsOp();
				MantOpAction.this.deseleccionaTpOps();
				MantOpAction.this.action.setEnabled(false);
			}
		});
		
		this.tpAction[2] = new Button(grp, SWT.RADIO);
		this.tpAction[2].setText("Eliminar Operador");
		this.tpAction[2].setFont(new Font(parent.getDisplay(), "Tahoma", 8, SWT.NORMAL));
		this.tpAction[2].setBounds(138, 60, 120, 20);
		this.tpAction[2].addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event arg0) {
				if (MantOpAction.this.opList != null) {
					MantOpAction.this.opList.getLista().dispose();
					
				}
				MantOpAction.this.limpiaDtsOp();
				MantOpAction.this.inactivarDtsOp();
				MantOpAction.this.deseleccionaTpOps();
				MantOpAction.this.action.setEnabled(false);
			}
		});
	}

	/**
	 * Muestra los tipos de operador.
	 * 
	 * @param comp Composite padre.
	 * @param x Posición x del objeto.
	 * @param y Posición y del objeto.
	 * @param w Ancho del objeto.
	 * @param h Alto del objeto.
	 */
	private void tpOperador(final Composite comp, int x, int y, int w, int h) {
		// Final because the type listeners pass this group to getOperadoresList as the parent of
		// the list.
		final Group grp = new Group(comp, SWT.NONE);
		grp.setBounds(x, y, w, h);
		grp.setFont(new Font(parent.getDisplay(), "Tahoma", 7, SWT.BOLD));
		grp.setText("2.- Seleccione tipo de Operador");
		
		this.tpOperador[0] = new Button(grp, SWT.RADIO);
		this.tpOperador[0].setText("Freight Forwarder");
		this.tpOperador[0].setFont(new Font(parent.getDisplay(), "Tahoma", 8, SWT.NORMAL));
		this.tpOperador[0].setBounds(138, 20, 120, 20);
		this.tpOperador[0].addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event arg0) {
				// Modify loads the list and keeps the fields locked until an entry is picked.
				// Delete loads the list too, and Aceptar waits for an entry in both. The last
				// branch, for add or for no action chosen, unlocks the fields directly.
				if (tpAction[1].getSelection()) {
					// Passes only the base name. create maps the same radio to "ff.xml" on its
					// own, so the two must be kept in step if a type is added.
					MantOpAction.this.getOperadoresList(grp, "ff");
					MantOpAction.this.inactivarDtsOp();
					MantOpAction.this.action.setEnabled(false);
				} else if (tpAction[2].getSelection()) {
					MantOpAction.this.getOperadoresList(grp, "ff");
					MantOpAction.this.inactivarDtsOp();
					MantOpAction.this.action.setEnabled(false);
				} else {
					MantOpAction.this.activarDtsOp();
					MantOpAction.this.action.setEnabled(true);
				}
				// Clearing runs in every branch, so data from an earlier type or list entry never
				// carries over to the new type.
				MantOpAction.this.limpiaDtsOp();
			}
		});
		
		this.tpOperador[1] = new Button(grp, SWT.RADIO);
		this.tpOperador[1].setText("Almacenista");
		this.tpOperador[1].setFont(new Font(parent.getDisplay(), "Tahoma", 8, SWT.NORMAL));
		this.tpOperador[1].setBounds(138, 45, 120, 20);
		this.tpOperador[1].addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event arg0) {
				if (tpAction[1].getSelection()) {
					MantOpAction.this.getOperadoresList(grp, "alm");
					MantOpAction.this.inactivarDtsOp();
					MantOpAction.this.action.setEnabled(false);
				} else if (tpAction[2].getSelection()) {
					MantOpAction.this.getOperadoresList(grp, "alm");
					MantOpAction.this.inactivarDtsOp();
					MantOpAction.this.action.setEnabled(false);
				} else {
					MantOpAction.this.activarDtsOp();
					MantOpAction.this.action.setEnabled(true);
				}
				MantOpAction.this.limpiaDtsOp();
			}
		});
		
		this.tpOperador[2] = new Button(grp, SWT.RADIO);
		this.tpOperador[2].setText("Compañía Aérea");
		this.tpOperador[2].setFont(new Font(parent.getDisplay(), "Tahoma", 8, SWT.NORMAL));
		this.tpOperador[2].setBounds(138, 70, 120, 20);
		this.tpOperador[2].addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event arg0) {
				if (tpAction[1].getSelection()) {
					MantOpAction.this.getOperadoresList(grp, "caer");
					MantOpAction.this.inactivarDtsOp();
					MantOpAction.this.action.setEnabled(false);
				} else if (tpAction[2].getSelection()) {
					MantOpAction.this.getOperadoresList(grp, "caer");
					MantOpAction.this.inactivarDtsOp();
					MantOpAction.this.action.setEnabled(false);
				} else {
					MantOpAction.this.activarDtsOp();
					MantOpAction.this.action.setEnabled(true);
				}
				MantOpAction.this.limpiaDtsOp();
			}
		});
	}
	
	/**
	 * Muestra la lista de operadores.
	 * 
	 * @param comp Composite padre.
	 * @param nombre Nombre del archivo donde se almacena el operador.
	 */
	private void getOperadoresList(final Composite comp, String nombre) {
		// Only one list exists at a time. Without this dispose, each new type pick would stack
		// another list at the same bounds.
		if (this.opList != null) {
			this.opList.getLista().dispose();
		}
		this.opList = new Operador(comp, nombre, null);
		// The list sits at y 105 inside the group, below the three radios at y 20, 45 and 70, each
		// 20 high, so the last radio ends at 90.
		this.opList.getLista().setBounds(10, 105, 375, 20);
		this.opList.getLista().addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event arg0) {
				if (MantOpAction.this.tpAction[1].getSelection()) {
					// A fresh table on each pick, so backup always holds the entry selected last.
					MantOpAction.this.backup = new Hashtable();
					// The keys are taken from the list and not from the fields, so the original
					// name and id survive any edit the user makes before pressing Aceptar.
					MantOpAction.this.backup.put("nombre", MantOpAction.this.opList.getNMOp());
					MantOpAction.this.backup.put("valorId", MantOpAction.this.opList.getIDOp());
					MantOpAction.this.nombre.setText(MantOpAction.this.opList.getNMOp());
					MantOpAction.this.valorId.setText(MantOpAction.this.opList.getIDOp());
					MantOpAction.this.direccion.setText(MantOpAction.this.opList.getDireccionOp());
					MantOpAction.this.ciudad.setText(MantOpAction.this.opList.getCiudadOp());
					MantOpAction.this.activarDtsOp();
					MantOpAction.this.action.setEnabled(true);					
				} else if (MantOpAction.this.tpAction[2].getSelection()) {
					MantOpAction.this.backup = new Hashtable();
					MantOpAction.this.backup.put("nombre", MantOpAction.this.opList.getNMOp());
					MantOpAction.this.backup.put("valorId", MantOpAction.this.opList.getIDOp());
					MantOpAction.this.action.setEnabled(true);
				}
			}});
	}
	
	/**
	 * Método que define los datos del operador.
	 * 
	 * @param comp Composite padre.
	 * @param x Posición x del objeto.
	 * @param y Posición y del objeto.
	 * @param w Ancho del objeto.
	 * @param h Alto del objeto.
	 */
	private void dtsOperador(Composite comp, int x, int y, int w, int h) {
		Group grp = new Group(comp, SWT.NONE);
		grp.setBounds(x, y, w, h);
		grp.setFont(new Font(parent.getDisplay(), "Tahoma", 7, SWT.BOLD));
		grp.setText("3.- Edite datos del Operador");
		
		// The four fields are placed 25 apart, at y 30, 55, 80 and 105.
		this.nombre = new Campo(grp);
		this.nombre.setPropiedades(10, 30, 50, 325);
		this.nombre.setEtiqueta("Nombre");
		// Every field starts read-only. activarDtsOp unlocks them once a type is chosen for add or
		// an entry is picked for modify.
		this.nombre.setEditable(false);
		
		this.valorId = new Campo(grp);
		this.valorId.setPropiedades(10, 55, 50, 325);
		this.valorId.setEtiqueta("Valor Id");
		this.valorId.setEditable(false);
		
		this.direccion = new Campo(grp);
		this.direccion.setPropiedades(10, 80, 50, 325);
		this.direccion.setEtiqueta("Dirección");
		this.direccion.setEditable(false);
		
		this.ciudad = new Campo(grp);
		this.ciudad.setPropiedades(10, 105, 50, 325);
		this.ciudad.setEtiqueta("Ciudad");
		this.ciudad.setEditable(false);
	}
	
	/**
	 * Activa los campos de datos del operador.
	 */
	private void activarDtsOp() {
		this.nombre.setEditable(true);
		this.valorId.setEditable(true);
		this.direccion.setEditable(true);
		this.ciudad.setEditable(true);
	}
	
	/**
	 * Inactiva los campos de datos del operador.
	 */
	private void inactivarDtsOp() {
		this.nombre.setEditable(false);
		this.valorId.setEditable(false);
		this.direccion.setEditable(false);
		this.ciudad.setEditable(false);
	}
	
	/**
	 * Limpia los campos de datos del operador.
	 */
	private void limpiaDtsOp() {
		this.nombre.setText("");
		this.valorId.setText("");
		this.direccion.setText("");
		this.ciudad.setText("");
	}
	
	/**
	 * Deselecciona los tipos de operador.
	 */
	private void deseleccionaTpOps() {
		this.tpOperador[0].setSelection(false);
		this.tpOperador[1].setSelection(false);
		this.tpOperador[2].setSelection(false);
	}
	
	/**
	 * Agrega, modifica o elimina el operador según la acción seleccionada.
	 * 
	 * @param comp Composite hijo.
	 */
	private void create(final Composite comp) {
		// Aceptar is enabled only by a type listener or a list pick, and both happen with a type
		// radio selected, so one of the three branches below sets the file name.
		String op = new String();
		if (this.tpOperador[0].getSelection()) {
			op = "ff.xml";
		} else if (this.tpOperador[1].getSelection()) {
			op = "alm.xml";
		} else if (this.tpOperador[2].getSelection()) {
			op = "caer.xml";
		}
		// Delete goes straight to its confirmation, because its fields are empty and read-only.
		if (!this.tpAction[2].getSelection()) {
			// Name and Valor Id are required. Dirección and Ciudad are optional, and agregar and
			// modificar leave them unset when empty.
			if (!this.nombre.getText().equals("") && !this.valorId.getText().equals("")) {
				// The Valor Id text must pass Util.isRutValido. Otherwise a warning is shown and
				// nothing is saved.
				if(Util.isRutValido(this.valorId.getText())) {
					MessageBox mb = new MessageBox(comp.getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
					mb.setText("SDA");
					if (this.tpAction[0].getSelection()) {
						mb.setMessage("¿Está seguro de Agregar el nuevo Operador?");
					} else {
						mb.setMessage("¿Está seguro de Modificar el Operador?");
					}
					// open blocks until the user answers and returns the button pressed. Only
					// SWT.YES leads to a save, and any other answer leaves the form as it is.
					int b = mb.open();
					if (b == SWT.YES) {
						if (this.tpAction[0].getSelection()) {
							this.agregar(comp, op);
						} else {
							this.modificar(comp, op);
						}
					}
				} else {
					MessageBox mb = new MessageBox(comp.getShell(), SWT.ICON_WARNING | SWT.YES);
					mb.setText("SDA");
					String msg = "El Valor Id ingresado es inválido";
					mb.setMessage(msg);
					mb.open();
				}
			} else {
				MessageBox mb = new MessageBox(comp.getShell(), SWT.ICON_WARNING | SWT.YES);
				mb.setText("SDA");
				String msg = "Debe ingresar, al menos, Nombre y Valor Id del Operador";
				mb.setMessage(msg);
				mb.open();
			}
		} else {
			MessageBox mb = new MessageBox(comp.getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
			mb.setText("SDA");
			mb.setMessage("¿Está seguro de Eliminar el Operador?");
			int b = mb.open();
			if (b == SWT.YES) {
				this.eliminar(comp, op);
			}
		}
	}
	
	/**
	 * Agrega un nuevo operador con los datos ingresados.
	 * 
	 * @param comp Composite hijo.
	 * @param nombre Nombre del archivo donde se almacena el operador.
	 */
	private void agregar(final Composite comp, String nombre) {
		try {
			// Loads the document already stored under this file name. null means there is none,
			// and then the user is told to refresh the list instead.
			DocumentoType docJAXB = (DocumentoType) Operador.getOperadorJAXBObj(nombre);
			if (docJAXB != null) {
				ObjectFactory objFactory = new ObjectFactory();
				DocumentoType.OperadoresType.OperadorType operadorNew = objFactory.createDocumentoTypeOperadoresTypeOperadorType();
				// Empty city and address are left unset on the new entry rather than set to an
				// empty string.
				if (!this.ciudad.getText().equals("")) {operadorNew.setCiudad(this.ciudad.getText());}
				if (!this.direccion.getText().equals("")) {operadorNew.setDireccion(this.direccion.getText());}
				operadorNew.setNombre(this.nombre.getText());
				operadorNew.setValorId(this.valorId.getText());

				// The new entry is appended after the stored ones. No check is made here for an
				// entry with the same name or id.
				docJAXB.getOperadores().getOperador().add(operadorNew);

				JAXBContext jaxbContext = JAXBContext.newInstance("aereo.operadores.schema");
				// Validamos los datos
				if(jaxbContext.createValidator().validateRoot(docJAXB)) {
					// Creacion del marshaller
					Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
					// The file is written in ISO-8859-1 and indented.
					jaxbMarshaller.setProperty(Marshaller.JAXB_ENCODING, "ISO-8859-1");
					jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
					// The path is joined under Util.getPATH(). The file name is
					// the same one the data was loaded from, so the file is overwritten whole.
					String ruta = Util.getPATH() + "/src/aereo/util/properties/" + nombre;
					// try-with-resources closes the stream even when marshalling throws. The
					// exception then reaches the catch below.
					try (FileOutputStream out = new FileOutputStream(ruta)) { jaxbMarshaller.marshal(docJAXB, out); }

					MessageBox mb = new MessageBox(comp.getShell(), SWT.ICON_INFORMATION | SWT.YES);
					mb.setText("SDA");
					String msg = "Operador agregado exitosamente";
					mb.setMessage(msg);
					mb.open();
					// After a save, the form returns to the state before a type was chosen. The
					// action radio stays selected, so picking a type starts the next operation.
					this.limpiaDtsOp();
					this.inactivarDtsOp();
					this.deseleccionaTpOps();
					this.action.setEnabled(false);
				} else {
					MessageBox mb = new MessageBox(comp.getShell(), SWT.ICON_ERROR | SWT.YES);
					mb.setText("SDA");
					String msg = "Error al agregar Operador. Documento inválido";
					mb.setMessage(msg);
					mb.open();
				}
			} else {
				MessageBox mb = new MessageBox(comp.getShell(), SWT.ICON_ERROR | SWT.YES);
				mb.setText("SDA");
				String msg = "Error al agregar Operador. No existe documento de Operador. Debe actualizar listado";
				mb.setMessage(msg);
				mb.open();
			}
		} catch (Exception e) {
			e.printStackTrace();
			MessageBox mb = new MessageBox(comp.getShell(), SWT.ICON_ERROR | SWT.YES);
			mb.setText("SDA");
			String msg = "Error al agregar Operador. Documento inválido";
			mb.setMessage(msg);
			mb.open();
		}
	}

	/**
	 * Modifica el operador seleccionado.
	 * 
	 * @param comp Composite hijo.
	 * @param nombre Nombre del archivo donde se almacena el operador.
	 */
	private void modificar(final Composite comp, String nombre) {
		try {
			ObjectFactory objFactory = new ObjectFactory();
			// A new collection is built instead of editing the loaded one, so the file is
			// rewritten from it in full.
			DocumentoType.OperadoresType operadores = objFactory.createDocumentoTypeOperadoresType();
			// Walks the stored operators of the file one by one.
			Iterator iterator = Operador.getIterator(nombre);
			while (iterator.hasNext()) {
				DocumentoType.OperadoresType.OperadorType op = (DocumentoType.OperadoresType.OperadorType) iterator.next();
				// Matches on both the original name and id from backup. For example, with stored
				// entries A, B and C where only B matches, the result is A, the edited B, and C,
				// in the same order. Every matching entry is replaced.
				if (op.getNombre().equals(MantOpAction.this.backup.get("nombre")) && op.getValorId().equals(MantOpAction.this.backup.get("valorId"))) {
					DocumentoType.OperadoresType.OperadorType operador = objFactory.createDocumentoTypeOperadoresTypeOperadorType();
					if (!this.ciudad.getText().equals("")) {operador.setCiudad(this.ciudad.getText());}
					if (!this.direccion.getText().equals("")) {operador.setDireccion(this.direccion.getText());}
					operador.setNombre(this.nombre.getText());
					operador.setValorId(this.valorId.getText());
					operadores.getOperador().add(operador);
				} else {
					operadores.getOperador().add(op);
				}
			}
			
			// A new root is built, and "OPERADORES" and "1.0" are the type and version written to
			// the file.
			Documento docJAXB = objFactory.createDocumento();
			docJAXB.setTipo("OPERADORES");
			docJAXB.setVersion("1.0");
			docJAXB.setOperadores(operadores);
			
			JAXBContext jaxbContext = JAXBContext.newInstance("aereo.operadores.schema");
			// Validamos los datos
			if(jaxbContext.createValidator().validateRoot(docJAXB)) {
				// Creacion del marshaller
				Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
				jaxbMarshaller.setProperty(Marshaller.JAXB_ENCODING, "ISO-8859-1");
				jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
				String ruta = Util.getPATH() + "/src/aereo/util/properties/" + nombre;
				try (FileOutputStream out = new FileOutputStream(ruta)) { jaxbMarshaller.marshal(docJAXB, out); }

				MessageBox mb = new MessageBox(comp.getShell(), SWT.ICON_INFORMATION | SWT.YES);
				mb.setText("SDA");
				String msg = "Operador modificado exitosamente";
				mb.setMessage(msg);
				mb.open();
				this.limpiaDtsOp();
				this.inactivarDtsOp();
				// The list still shows the old entries, so it is removed. The user must pick a
				// type again to get a fresh list.
				this.opList.getLista().dispose();
				this.deseleccionaTpOps();
				this.action.setEnabled(false);
			} else {
				MessageBox mb = new MessageBox(comp.getShell(), SWT.ICON_ERROR | SWT.YES);
				mb.setText("SDA");
				String msg = "Error al modificar Operador. Documento inválido";
				mb.setMessage(msg);
				mb.open();
			}
		} catch (Exception e) {
			e.printStackTrace();
			MessageBox mb = new MessageBox(comp.getShell(), SWT.ICON_ERROR | SWT.YES);
			mb.setText("SDA");
			String msg = "Error al modificar Operador. Documento inválido";
			mb.setMessage(msg);
			mb.open();
		}		
	}

	/**
	 * Elimina el operador seleccionado.
	 * 
	 * @param comp Composite hijo.
	 * @param nombre Nombre del archivo donde se almacena el operador.
	 */
	private void eliminar(final Composite comp, String nombre) {
		try {
			ObjectFactory objFactory = new ObjectFactory();
			DocumentoType.OperadoresType operadores = objFactory.createDocumentoTypeOperadoresType();
			// Aceptar is enabled in delete mode only once a list entry is picked, so backup holds
			// that entry.
			Iterator iterator = Operador.getIterator(nombre);
			while (iterator.hasNext()) {
				DocumentoType.OperadoresType.OperadorType op = (DocumentoType.OperadoresType.OperadorType) iterator.next();
				// Keeps every entry that does not match both the stored name and id. If two
				// entries share the same name and id, both are dropped.
				if (!(op.getNombre().equals(MantOpAction.this.backup.get("nombre")) && op.getValorId().equals(MantOpAction.this.backup.get("valorId")))) {
					operadores.getOperador().add(op);
				}
			}
			
			// Same new root as in modificar, so the rewritten file carries this type and version.
			Documento docJAXB = objFactory.createDocumento();
			docJAXB.setTipo("OPERADORES");
			docJAXB.setVersion("1.0");
			docJAXB.setOperadores(operadores);
			
			JAXBContext jaxbContext = JAXBContext.newInstance("aereo.operadores.schema");
			// Validamos los datos
			if(jaxbContext.createValidator().validateRoot(docJAXB)) {
				// Creacion del marshaller
				Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
				jaxbMarshaller.setProperty(Marshaller.JAXB_ENCODING, "ISO-8859-1");
				jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
				String ruta = Util.getPATH() + "/src/aereo/util/properties/" + nombre;
				try (FileOutputStream out = new FileOutputStream(ruta)) { jaxbMarshaller.marshal(docJAXB, out); }

				MessageBox mb = new MessageBox(comp.getShell(), SWT.ICON_INFORMATION | SWT.YES);
				mb.setText("SDA");
				String msg = "Operador eliminado exitosamente";
				mb.setMessage(msg);
				mb.open();
				this.limpiaDtsOp();
				this.inactivarDtsOp();
				// The list would still show the deleted entry, so it is removed along with the
				// rest of the form.
				this.opList.getLista().dispose();
				this.deseleccionaTpOps();
				this.action.setEnabled(false);
			} else {
				MessageBox mb = new MessageBox(comp.getShell(), SWT.ICON_ERROR | SWT.YES);
				mb.setText("SDA");
				String msg = "Error al eliminar Operador. Documento inválido";
				mb.setMessage(msg);
				mb.open();
			}
		} catch (Exception e) {
			e.printStackTrace();
			MessageBox mb = new MessageBox(comp.getShell(), SWT.ICON_ERROR | SWT.YES);
			mb.setText("SDA");
			String msg = "Error al eliminar Operador. Documento inválido";
			mb.setMessage(msg);
			mb.open();
		}
	}
	
	/**
	 * Must be called before run. Every widget and resource in the window is created on this
	 * composite's display.
	 */
	public void setParent(Composite parent) {
		this.parent = parent;
	}
}
