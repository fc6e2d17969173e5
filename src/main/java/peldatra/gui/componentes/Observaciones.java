/*
 * Builds an observations editor on a single-tab SWT folder, where a type list and a text field
 * feed a checkbox table of name and content rows. Three buttons add rows, edit the one checked row
 * in a modal dialog, or delete checked rows after confirmation. For ids 2, 4, 5 and 7 the table is
 * first filled from the wrapper's "Observaciones" container. setObservaciones copies every row
 * into the Documento and returns 1 when accepted, 0 otherwise. The counter u is shared by loading,
 * adding and deleting, and must stay equal to the row count plus one.
 */
package peldatra.gui.componentes;

import ProcesadorDocumentos.XMLHelpers.ContainerItem;
import ProcesadorDocumentos.XMLHelpers.documentWrapper;

import aereo.util.Lista;
import aereo.util.Util;

import java.util.Enumeration;
import java.util.Properties;

import peldatra.schema.Documento;
import peldatra.schema.DocumentoType;
import peldatra.schema.ObjectFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class Observaciones {
	private Composite parent;
	private Lista tpObs;
	private Text obs;
	private Table grilla;
	/**
	 * Next row count: row count plus one, so agregar's setItemCount(u) keeps the row just created;
	 * if it drifts, setItemCount would cut rows or pad blank ones.
	 */
	private int u = 1;
	private Lista nombre;
	private Text contenido; 
	private Shell shell;
	private Documento documento;
	private int id;
	private documentWrapper docW;
	private TabFolder tbf;
	private TableColumn tcContenido;
	private Font tpFuente;
	
	/**
	 * All widgets are built here, but the folder has no size or position until setPropiedades is
	 * called.
	 */
	public Observaciones (Composite parent, Documento documento, int id, documentWrapper docW, Font tpFuente) {
		this.parent = parent;
		this.documento = documento;
		this.id = id;
		this.docW = docW;
		this.tpFuente = tpFuente;
		init();
	}
	
	public void setPropiedades (int x, int y, int ancho, int alto) {
		tbf.setBounds(new Rectangle(x, y, ancho, alto));
	}
	
	private void init () {
		tbf = new TabFolder(parent, SWT.NONE);
		// This font belongs to this instance and is disposed with the folder by the next line's
		// listener, unlike tpFuente, which is only borrowed.
		tbf.setFont(new Font(parent.getDisplay(), "Tahoma", 7, SWT.BOLD));
		tbf.addDisposeListener(e -> tbf.getFont().dispose());
		Composite composite = new Composite(tbf, SWT.NONE);
		TabItem ti = new TabItem(tbf, SWT.NONE);
		ti.setText("Observaciones");
		ti.setControl(composite);
		
		// Ids 4 and 5 load the "-s" type list and every other id loads the "-i" one; the edit
		// dialog uses a third, unsuffixed list.
		if (id == 4 || id == 5) tpObs = new Lista(composite, Util.getListado("tipo-obs-peldatra-s.properties"));
		else tpObs = new Lista(composite, Util.getListado("tipo-obs-peldatra-i.properties"));
		tpObs.setPropiedades(160, 19, 50, 80);
		tpObs.setEtiqueta("Tipo Obs");
		
		obs = new Text (composite, SWT.BORDER);
		obs.setBounds(295, 16, 245, 21);
		
		Button b = new Button(composite, SWT.NONE);
		b.setSize(100, 20);
		b.setLocation(180, 43);
		b.setText("Agregar Obs");
		b.setFont(tpFuente);
		b.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event) {
				agregar();
			}
		});
		
		Button b1 = new Button(composite, SWT.NONE);
		b1.setSize(100, 20);
		b1.setLocation(305, 43);
		b1.setText("Modificar Obs");
		b1.setFont(tpFuente);
		b1.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event) {
				modificar();
			}
		});
		
		Button b2 = new Button(composite, SWT.NONE);
		b2.setSize(100, 20);
		b2.setLocation(430, 43);
		b2.setText("Eliminar Obs");
		b2.setFont(tpFuente);
		b2.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				eliminar();
			}
		});
		
		grilla = new Table(composite, SWT.CHECK | SWT.BORDER);
		grilla.setBounds(160, 66, 390, 65);
		grilla.setHeaderVisible(true);
		grilla.setLinesVisible(true);
		grilla.setFont(tpFuente);

		TableColumn c = new TableColumn(grilla, SWT.LEFT);
		c.setText("Nombre");
		c.setWidth(60);
		
		tcContenido = new TableColumn(grilla, SWT.LEFT);
		tcContenido.setText("Contenido");
		// 60 plus 326 nearly fills the 390-wide table; the column is narrowed to 308 once more
		// than two rows exist and restored when fewer than three remain.
		tcContenido.setWidth(326);
		
		// Only these ids preload stored rows; the rest start with an empty table.
		if (id == 2 || id == 4 || id == 5 || id == 7) cargaDocumentWrapper();
	}
	
	/**
	 * Each ContainerItem becomes one row from its "nombre" and "contenido" attributes. An
	 * exception is printed and u is resynced to the rows, so any rows added before it stay.
	 */
	private void cargaDocumentWrapper() {
		try {
			if (docW.existContainer("Observaciones")) {
				Enumeration e = docW.getContainer("Observaciones").getItems();
				while (e.hasMoreElements()) {
					Properties props = ((ContainerItem) e.nextElement()).getAttributes();
					TableItem tbi = new TableItem(grilla, SWT.NONE);
					tbi.setText(0, (String) props.get("nombre"));
					tbi.setText(1, (String) props.get("contenido"));
					// Pre-increment then subtract: with u at 1 the first row makes u 2 and sets
					// the count to 1, keeping u one ahead.
					grilla.setItemCount(++u - 1); 
				}
				if (grilla.getItemCount() > 2) tcContenido.setWidth(308);
			}
		} catch (Exception exc) { exc.printStackTrace(); u = grilla.getItemCount() + 1; }
	}
	
	private void agregar() {
		if (!obs.getText().equals("")) {
			TableItem tbi = new TableItem (grilla, SWT.NONE);
			tbi.setText(0, tpObs.getText());
			tbi.setText(1, obs.getText());
			grilla.setItemCount(u);
			obs.setText("");
			if (grilla.getItemCount() > 2) tcContenido.setWidth(308);
			u++;
		} else {
			MessageBox mb = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
			mb.setText("Observaciones");
			mb.setMessage("Debe ingresar el contenido de la observación");
			mb.open();
		}
	}
	
	private void modificar () {	
		if (grilla.getItemCount() > 0) {
			int seleccionados = 0;
			// Counting first lets zero, one or several checked rows be told apart before any
			// dialog opens.
			for (int x = 0; x < grilla.getItemCount(); x++) if (grilla.getItem(x).getChecked()) seleccionados++;
			if (seleccionados == 1) {
				for (int x = 0; x < grilla.getItemCount(); x++) {
					final TableItem tbi = grilla.getItem(x);
					if (tbi.getChecked()) {
						// The dialog shell is kept in a field so its button listeners can close
						// it; open() does not block, so this method returns while the dialog is
						// still up.
						shell = new Shell (parent.getDisplay(), SWT.APPLICATION_MODAL | SWT.CLOSE); 
						shell.setSize(400, 120);
						shell.setText("Modificar Observación");
						Util.centraVentana(shell);
						shell.setImage(new Image(parent.getDisplay(), "src/img/logo_ventana_smdt_16px.gif"));
						shell.addDisposeListener(e -> ((Shell) e.widget).getImage().dispose());
						nombre = new Lista(shell, Util.getListado("tipo-obs-peldatra.properties"));
						nombre.setPropiedades(10, 20, 50, 80);
						nombre.setEtiqueta("Tipo Obs");
						// Preselects the entry matching the row's current name so an unchanged
						// save keeps it.
						nombre.setSeleccion(Util.getSelected(tbi.getText(0), "tipo-obs-peldatra.properties"));	
						contenido = new Text(shell, SWT.BORDER);
						contenido.setBounds(new Rectangle(140, 17, 245, 21));
						contenido.setText(tbi.getText(1));	
						Button bAceptar = new Button(shell, SWT.NONE);
						bAceptar.setSize(80, 25);
						bAceptar.setLocation(117, 55);
						bAceptar.setText("Modificar");
						bAceptar.setFont(tpFuente);
						bAceptar.addListener(SWT.Selection, new Listener() {
							public void handleEvent(Event Event) {
								MessageBox mb = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
								mb.setText("Modificar");
								mb.setMessage("¿Está seguro de Modificar la Observación?");
								// On NO the dialog stays open; the row is only rewritten and the
								// dialog closed on YES.
								if (mb.open() == SWT.YES) {
									tbi.setText(0, nombre.getText());
									tbi.setText(1, contenido.getText());
									shell.close();
								} 
							}
						});
						Button bCancelar = new Button(shell, SWT.NONE);
						bCancelar.setSize(80, 25);
						bCancelar.setLocation(203, 55);
						bCancelar.setText("Cancelar");
						bCancelar.setFont(tpFuente);
						bCancelar.addListener(SWT.Selection, new Listener() {
							public void handleEvent(Event Event) {
								shell.close();
							}
						}); 
						shell.open();
					}
				}
			} else 
				if (seleccionados > 1) {
					MessageBox mb = new MessageBox (parent.getShell(), SWT.ICON_WARNING | SWT.YES);
					mb.setText("Observaciones");
					mb.setMessage("Debe seleccionar sólo una Observación");
					mb.open();
				} else 
					if (seleccionados < 1) {
						MessageBox mb = new MessageBox (parent.getShell(), SWT.ICON_WARNING | SWT.YES);
						mb.setText("Observaciones");
						mb.setMessage("Debe seleccionar una Observación");
						mb.open();
					}
		} else {
			MessageBox mb = new MessageBox (parent.getShell(), SWT.ICON_WARNING | SWT.YES);
			mb.setText("Observaciones");
			mb.setMessage("Debe ingresar Observaciones");
			mb.open();
		}
	}
	
	private void eliminar() {
		int seleccionados = 0;
		if (grilla.getItemCount() != 0) {
			// Walking backwards means disposing a row never shifts the indices of rows not yet
			// visited.
			for (int x = grilla.getItemCount() - 1; x >= 0; x-- ) {
				TableItem tbi = grilla.getItem(x);
				if (tbi.getChecked()) {
					seleccionados++;
					MessageBox mb = new MessageBox(parent.getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
					mb.setText("Observaciones");
					mb.setMessage("¿Está seguro de Eliminar la Observación?");
					if (mb.open() == SWT.YES) {
						tbi.dispose();
						// Restores the full column width once fewer than three rows remain,
						// mirroring the narrowing in agregar.
						if (grilla.getItemCount() < 3) tcContenido.setWidth(326);
						// Resyncs u after each removal so the next agregar keeps its invariant.
						u = grilla.getItemCount() + 1;
					}
				}
			}
		}
		// Checked rows count even if every deletion was declined, so this warning appears only
		// when nothing was checked, including an empty table.
		if (seleccionados == 0) {
			MessageBox mb = new MessageBox (parent.getShell(), SWT.ICON_WARNING | SWT.YES);
			mb.setText("Observaciones");
			mb.setMessage("Debe seleccionar una Observación");
			mb.open();
		}
	}
	
	public int setObservaciones() {
		ObjectFactory objectFactory =  new ObjectFactory();		
		int hayObservaciones = 0;
		int salida = 0;
		int cantM = 0;
		try {	
			DocumentoType.ObservacionesType oTipo = objectFactory.createDocumentoTypeObservacionesType();		
			if (grilla.getItemCount() > 0) {
				for (int x = 0; x < grilla.getItemCount(); x++) {
					TableItem tbi = grilla.getItem(x);
					DocumentoType.ObservacionesType.ObservacionType o = objectFactory.createDocumentoTypeObservacionesTypeObservacionType();				
					// Counts rows whose untrimmed name is not "MOT", only for actions "M" and "A";
					// trimming happens only when the values are copied.
					if ((documento.getTipoAccion().equals("M") ||
						 documento.getTipoAccion().equals("A")) && !tbi.getText(0).equals("MOT")) cantM++;
					o.setNombre(tbi.getText(0).trim());
					o.setContenido(tbi.getText(1).trim());
					oTipo.getObservacion().add(o);
				}
				hayObservaciones++;
			}
			// The error means no "MOT" row exists. For action "M" with rows [OBS, MOT], cantM is 1
			// against 2 rows, so the data is stored and 1 returned; with [OBS] alone, or no rows
			// at all (0 equals 0), this message shows and 0 is returned.
			if (cantM == grilla.getItemCount() &&
			   (documento.getTipoAccion().equals("M") ||
			    documento.getTipoAccion().equals("A"))) {
				MessageBox mb = new MessageBox (parent.getShell(), SWT.ICON_ERROR | SWT.YES);
				mb.setText("Observaciones");
				mb.setMessage("Debe ingresar el motivo de la Modificación o Aclaración (Observaciones, Tipo Obs = MOT)");
				mb.open();
			} else
				if (hayObservaciones != 0) {
					documento.setObservaciones(oTipo);
					salida = 1;
				} else if (documento.getTipoAccion().equals("M") ||
					       documento.getTipoAccion().equals("A")) salida = 0;
						   else salida = 1; 
		} catch (Exception e) {
			e.printStackTrace();
			MessageBox mb = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.YES);
			mb.setText("Observaciones");
			mb.setMessage("Error en el ingreso de datos");
			mb.open();
		} 
		// Any exception, including one from the Documento, leaves salida at 0 because it is set to
		// 1 only after a successful store.
		return salida;
	}
}
