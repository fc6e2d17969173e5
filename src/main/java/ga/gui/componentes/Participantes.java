/*
 * Builds the "Participantes" tab with one row per entry in ROLES (name, id type, id value), laid
 * out as four roles in the left column and three in the right. Roles with an operator file
 * (Almacenista, Compañía Aérea) get a link that opens a search dialog and fills the row. Ids 2, 4,
 * 5 and 7 reload rows from docW; for any other id, the Emisor is prefilled from conf/emisor.xml.
 * setParticipantes checks required roles and RUTs, then writes every non-empty row into documento;
 * it reads the direction of operation from the OpTransporte passed in, whose widgets must already
 * exist.
 */
package ga.gui.componentes;

import ProcesadorDocumentos.XMLHelpers.ContainerItem;
import ProcesadorDocumentos.XMLHelpers.documentWrapper;

import aereo.util.Campo;
import aereo.util.Lista;
import aereo.util.Operador;
import aereo.util.Util;

import ga.schema.Documento;
import ga.schema.DocumentoType;
import ga.schema.ObjectFactory;

import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * Pestaña "Participantes" de la Guía: una fila por rol en dos columnas (nombres, tipo id, id). Compañía Aérea y
 * Almacenista se pueden buscar en las listas de operadores.
 */
public class Participantes {

	// codigo, glosa, archivo de operadores ("" sin búsqueda)
	private static final String[][] ROLES = {
		{"EMI", "Emisor", ""},
		{"EMIDO", "Emisor Documento", ""},
		{"CNTE", "Consignante", ""},
		{"CONS", "Consignatario", ""},
		{"ALM", "Almacenista", "alm"},
		{"CAER", "Compañía Aérea", "caer"},
		{"NOTI", "Notify", ""}};

	private Composite parent;
	private Composite comp;
	private int x, y;
	private Documento documento;
	private int id;
	private documentWrapper docW;
	/**
	 * Read only by setParticipantes, to make Almacenista required when the direction is "I".
	 */
	private OpTransporte opt;
	private Font tpFuente;
	/**
	 * These three arrays run parallel to ROLES: index i holds the widgets of role ROLES[i].
	 */
	private Campo[] nombres = new Campo[ROLES.length];
	private Lista[] tpId = new Lista[ROLES.length];
	private Campo[] valorId = new Campo[ROLES.length];

	public Participantes(Composite parent, Documento documento, int id, documentWrapper docW,
			OpTransporte opt, Font tpFuente) {
		this.parent = parent;
		this.documento = documento;
		this.id = id;
		this.docW = docW;
		this.opt = opt;
		this.tpFuente = tpFuente;
	}

	public void setUbicacion(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void getParticipantes() {
		TabFolder tbf = new TabFolder(parent, SWT.NONE);
		tbf.setFont(new Font(parent.getDisplay(), "Tahoma", 7, SWT.BOLD));
		comp = new Composite(tbf, SWT.NONE);
		TabItem item = new TabItem(tbf, SWT.NONE);
		item.setText("Participantes");
		item.setControl(comp);
		tbf.setBounds(new Rectangle(x, y, 803, 204));

		String[] cab = {"Nombres", "Tipo Id", "Id"};
		// The header x offsets match the x offsets of the fields below them, and each is shifted
		// by 400 for the right column.
		int[] xCab = {108, 226, 300};
		// Dos columnas: cuatro roles a la izquierda y tres a la derecha
		for (int c = 0; c < 2; c++) {
			for (int i = 0; i < cab.length; i++) {
				Label l = new Label(comp, SWT.NONE);
				l.setBounds(c * 400 + xCab[i], 0, 130, 15);
				l.setFont(new Font(parent.getDisplay(), "Tahoma", 7, SWT.BOLD));
				l.setText(cab[i]);
			}
		}

		for (int i = 0; i < ROLES.length; i++) {
			final int r = i;
			// Rows 0 to 3 go in the left column and 4 to 6 in the right. For example, i = 5 (CAER)
			// gives col 400 and fila 15 + 1*33 = 48, and i = 3 gives col 0 and fila 114.
			int col = (i / 4) * 400;
			int fila = 15 + (i % 4) * 33;
			// An empty operator file gives a plain label; otherwise a clickable link opens the
			// operator search for that role.
			if (ROLES[i][2].equals("")) {
				Label l = new Label(comp, SWT.NONE);
				l.setBounds(col + 3, fila + 3, 105, 15);
				l.setFont(tpFuente);
				l.setText(ROLES[i][1]);
			} else {
				Link link = new Link(comp, SWT.NONE);
				link.setBounds(col + 3, fila + 3, 105, 15);
				link.setFont(tpFuente);
				link.setText("<a>" + ROLES[i][1] + ":</a>");
				link.addListener(SWT.Selection, new Listener() {
					public void handleEvent(Event event) {
						getOperadores(r);
					}
				});
			}
			nombres[i] = new Campo(comp);
			nombres[i].setPropiedades(col + 108, fila, 0, 115);
			tpId[i] = new Lista(comp, Util.getListado("tipo-id.properties"));
			tpId[i].setPropiedades(col + 226, fila, 0, 72);
			valorId[i] = new Campo(comp);
			valorId[i].setPropiedades(col + 300, fila, 0, 96);
		}

		// Only new documents (other ids) get the Emisor prefill, so saved data is never
		// overwritten by it.
		if (id == 2 || id == 4 || id == 5 || id == 7)
			cargaDocumentWrapper();
		else
			setEmisorData();
	}

	/**
	 * Each container item fills the row whose code matches its "nombre"; an item with an unknown
	 * code changes nothing.
	 */
	private void cargaDocumentWrapper() {
		try {
			if (docW.existContainer("Participaciones")) {
				Enumeration e = docW.getContainer("Participaciones").getItems();
				while (e.hasMoreElements()) {
					Properties c = ((ContainerItem) e.nextElement()).getAttributes();
					setParticipante((String) c.get("nombre"), (String) c.get("nombres"),
							(String) c.get("tipo-id"), (String) c.get("valor-id"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prellena el Emisor desde conf/emisor.xml, solo si no trae observacion.
	 */
	private void setEmisorData() {
		try {
			// The Emisor name is passed as null, so only its id type and id value are prefilled,
			// and only when the file has no observacion. Any read or parse failure is printed and
			// leaves the row empty.
			JAXBContext jaxbContext1 = JAXBContext.newInstance("aereo.emisor.schema");
			Unmarshaller unmarshaller1 = jaxbContext1.createUnmarshaller();
			aereo.emisor.schema.Documento d =
				(aereo.emisor.schema.Documento) unmarshaller1.unmarshal(new FileInputStream(Util.getPATH() + "/conf/emisor.xml"));
			if (d.getObservacion() == null)
				setParticipante("EMI", null, d.getTipoId(), d.getValorId());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Llena la fila del rol indicado (EMI, CAER, ALM ...); los valores null no se tocan.
	 */
	public void setParticipante(String nombre, String nombres, String tipoId, String valorId) {
		// Matches the role by exact code; an unknown code leaves every row unchanged, and each
		// null argument keeps that widget's current value.
		for (int i = 0; i < ROLES.length; i++) {
			if (ROLES[i][0].equals(nombre)) {
				if (nombres != null)
					this.nombres[i].setText(nombres);
				if (tipoId != null)
					this.tpId[i].setSeleccion(Util.getSelected(tipoId, "tipo-id.properties"));
				if (valorId != null)
					this.valorId[i].setText(valorId);
			}
		}
	}

	/**
	 * Ventana modal de búsqueda de operador; Aceptar escribe id (como RUT) y nombre en la fila.
	 */
	private void getOperadores(final int r) {
		final Shell shell = new Shell(parent.getDisplay(), SWT.APPLICATION_MODAL | SWT.CLOSE);
		shell.setSize(400, 155);
		Util.centraVentana(shell);
		shell.setText("Búsqueda de " + ROLES[r][1]);
		shell.setImage(new Image(parent.getDisplay(), "src/img/logo_ventana_smdt_16px.gif"));

		// The search is built with the role's operator file code, "alm" or "caer".
		final Operador op = new Operador(shell, ROLES[r][2]);

		Button b = new Button(shell, SWT.NONE);
		b.setSize(80, 25);
		b.setLocation(117, 90);
		b.setText("Aceptar");
		b.setFont(tpFuente);
		b.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// The id type is always set to "RUT", and the operator's name and id are written
				// into the role's row before the dialog closes.
				setParticipante(ROLES[r][0], op.getNMOp(), "RUT", op.getIDOp());
				shell.close();
			}
		});

		Button b_1 = new Button(shell, SWT.NONE);
		b_1.setSize(80, 25);
		b_1.setLocation(203, 90);
		b_1.setText("Cancelar");
		b_1.setFont(tpFuente);
		b_1.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				shell.close();
			}
		});
		shell.open();
	}

	/**
	 * Escribe las participaciones con datos. Emisor, Consignante, Consignatario y Compañía Aérea
	 * son obligatorios, Almacenista solo para Ingreso. Cada RUT inválido da su mensaje y devuelve 0.
	 */
	public int setParticipantes() {
		ObjectFactory factory = new ObjectFactory();
		Vector vector = new Vector();
		int flag = 0;
		String falta = null;

		try {
			DocumentoType.ParticipacionesType p1 = factory.createDocumentoTypeParticipacionesType();
			// For each role, a blank id on a required role records it in falta and stops the loop.
			// A blank id on an optional role skips it only if its name is also blank, so an
			// optional role with only a name is still written.
			for (int i = 0; i < ROLES.length; i++) {
				String rol = ROLES[i][0];
				String nm = nombres[i].getText().trim();
				String vid = valorId[i].getText().trim();
				boolean requerido = rol.equals("EMI") || rol.equals("CNTE") || rol.equals("CONS")
						|| rol.equals("CAER") || (rol.equals("ALM") && opt.getSentidoOperacion().equals("I"));
				if (vid.equals("")) {
					if (requerido) {
						falta = ROLES[i][1];
						break;
					}
					if (nm.equals(""))
						continue;
				}
				// For RUT rows, the field is rewritten in formatted form before it is validated.
				// An invalid RUT is collected but its row is still built, and vid is refreshed
				// from the formatted text.
				if (tpId[i].getText().equals("RUT")) {
					valorId[i].setText(Util.formateaRut(valorId[i].getText()));
					if (!Util.isRutValido(valorId[i].getText()))
						vector.add(ROLES[i][1]);
					vid = valorId[i].getText().trim();
				}
				DocumentoType.ParticipacionesType.ParticipacionType pt =
					factory.createDocumentoTypeParticipacionesTypeParticipacionType();
				pt.setNombre(rol);
				if (!nm.equals(""))
					pt.setNombres(nm);
				// Only non-empty name, id type and id are set on the participation; the role code
				// is always set.
				if (!tpId[i].getText().equals(""))
					pt.setTipoId(tpId[i].getText().trim());
				if (!vid.equals(""))
					pt.setValorId(vid);
				p1.getParticipacion().add(pt);
			}

			// A missing required role takes precedence over invalid RUTs. Each invalid RUT gets
			// its own message, and documento is written only when neither problem occurs; for
			// example, a blank Emisor id shows "Debe ingresar Emisor" and returns 0.
			if (falta != null) {
				MessageBox mb = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.YES);
				mb.setText("Participantes");
				mb.setMessage("Debe ingresar " + falta);
				mb.open();
			} else if (!vector.isEmpty()) {
				for (int i = 0; i < vector.size(); i++) {
					MessageBox mb0 = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.YES);
					mb0.setText("Participantes");
					mb0.setMessage("El Rut de " + vector.get(i) + " es Inválido");
					mb0.open();
				}
			} else {
				documento.setParticipaciones(p1);
				flag = 1;
			}
		} catch (Exception e) {
			// Any exception shows a generic error and returns 0 without writing the
			// participations.
			e.printStackTrace();
			MessageBox mb2 = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.YES);
			mb2.setText("Participantes");
			mb2.setMessage("Error en el ingreso de datos");
			mb2.open();
		}
		return flag;
	}
}
