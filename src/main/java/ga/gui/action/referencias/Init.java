/*
 * Static controller for the lookup. The five setters must wire the Guía components before main
 * runs, because main starts from ref and carga writes into opt, par, fec and loc. main checks the
 * typed number, opens a modal wait shell and queries the history through Start. It then picks one
 * service id, fetches that id's XML and passes it as a documentWrapper to carga. Each outcome is
 * reported through mensaje except exceptions, which only print the trace and close the wait shell.
 */
package ga.gui.action.referencias;

import ProcesadorDocumentos.XMLHelpers.ContainerItem;
import ProcesadorDocumentos.XMLHelpers.documentWrapper;

import aereo.util.BarraEstado;
import aereo.util.Operador;

import ga.gui.componentes.Fechas;
import ga.gui.componentes.Locaciones;
import ga.gui.componentes.OpTransporte;
import ga.gui.componentes.Participantes;
import ga.gui.componentes.Referencias;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

import sms.soap.Start;

/**
 * Buscar Referencia: trae del servicio el Manifiesto PELDATRA aceptado cuyo número está en
 * Referencias y copia sus datos (sentido, viaje, CAER/ALM, zarpe, embarque/desembarque y la REF)
 * a los componentes de la Guía.
 */
public class Init {
	private static OpTransporte opt;
	private static Participantes par;
	private static Fechas fec;
	private static Locaciones loc;
	private static Referencias ref;

	public static void setOpt(OpTransporte o) { opt = o; }
	public static void setPar(Participantes p) { par = p; }
	public static void setFec(Fechas f) { fec = f; }
	public static void setLoc(Locaciones l) { loc = l; }
	public static void setRef(Referencias r) { ref = r; }

	public static void main(String[] sms) {
		Shell shell = ref.getShell();
		String numero = ref.getNumero();
		if (numero.equals("")) {
			mensaje(shell, SWT.ICON_WARNING, "Debe ingresar en Referencias el Nº del Manifiesto PELDATRA");
			return;
		}
		// The wait shell is created before the try so that the catch can close it if an exception
		// escapes after it was opened.
		Shell espera = new Shell(shell.getDisplay(), SWT.CLOSE | SWT.APPLICATION_MODAL);
		try {
			barraEstado(espera);
			espera.open();
			Start start = new Start();
			start.main(sms);
			Vector vector = start.getDocTramitadoHist(numero, "PELDATRA", "2.0");
			String xml = "error";
			String nroRef = numero;
			// Element 0 of the history is only compared with "error"; the rows themselves start at
			// index 1.
			if (vector != null && vector.size() > 0 && !vector.get(0).toString().equals("error")) {
				// Queda la última transacción aceptada o conformada que no sea anulación.
				String idServ = null;
				// Each qualifying row overwrites idServ. For rows {ACP, idServ 10}, {RCH, 11},
				// {MOD, 12} the result is 12. A row with tipoAccion "N" or idServ "0" never
				// qualifies, and a missing codEstado counts as empty.
				for (int i = 1; i < vector.size(); i++) {
					Hashtable fila = (Hashtable) vector.get(i);
					String estado = fila.get("codEstado") == null ? "" : ((String) fila.get("codEstado")).toLowerCase();
					if ((estado.equals("acp") || estado.equals("mod") || estado.equals("cmp") || estado.equals("cmpfp") || estado.equals("acl"))
							&& !"N".equals(fila.get("tipoAccion")) && !"0".equals(fila.get("idServ"))) {
						idServ = (String) fila.get("idServ");
						// nroRef keeps the typed number unless a qualifying row carries its own
						// nroRef. A later match that has no nroRef keeps the value from an earlier
						// match.
						if (fila.get("nroRef") != null) nroRef = (String) fila.get("nroRef");
					}
				}
				// xml stays "error" when the history is null, empty or flagged. It becomes "" when
				// no row qualified. Otherwise it holds whatever the service returns, and the
				// checks below still treat null or "error" as a failure.
				xml = idServ == null ? "" : start.getXMLDocAprobado(idServ);
			}
			espera.close();
			if (xml == null || xml.equals("error")) {
				mensaje(shell, SWT.ICON_ERROR, "Error en respuesta del Servidor. Posiblemente usted no tiene servicio de red en este momento. Inténtelo más tarde");
			} else if (xml.equals("")) {
				mensaje(shell, SWT.ICON_WARNING, "No existe registro para el Manifiesto PELDATRA " + numero);
			} else {
				carga(new documentWrapper(xml), nroRef);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (!espera.isDisposed()) espera.close();
		}
	}

	/**
	 * Copia los datos del Manifiesto a los componentes.
	 */
	private static void carga(documentWrapper docW, String nroRef) throws Exception {
		// Each block copies only when its attribute or container exists, so absent data leaves
		// that component unchanged; only the first OpTransporte item is read.
		if (docW.existAttribute("tipo-manifiesto")) opt.setSentido(docW.getAttribute("tipo-manifiesto"));
		if (docW.existContainer("OpTransporte")) {
			Properties p = ((ContainerItem) docW.getContainer("OpTransporte").getItems().nextElement()).getAttributes();
			if (p.get("viaje") != null) opt.setViaje((String) p.get("viaje"));
		}
		if (docW.existContainer("Participaciones")) {
			Enumeration en = docW.getContainer("Participaciones").getItems();
			while (en.hasMoreElements()) {
				Properties p = ((ContainerItem) en.nextElement()).getAttributes();
				String nombre = (String) p.get("nombre");
				// Only CAER and ALM are copied. The displayed name comes from an Operador lookup
				// by the id value and the lowercased role, and missing id values become empty
				// strings.
				if ("CAER".equals(nombre) || "ALM".equals(nombre)) {
					String valorId = p.get("valor-id") == null ? "" : (String) p.get("valor-id");
					String tipoId = p.get("tipo-id") == null ? "" : (String) p.get("tipo-id");
					par.setParticipante(nombre, new Operador().getNMOpxId(valorId, nombre.toLowerCase()), tipoId, valorId);
				}
			}
		}
		if (docW.existContainer("Fechas")) {
			Enumeration en = docW.getContainer("Fechas").getItems();
			while (en.hasMoreElements()) {
				Properties p = ((ContainerItem) en.nextElement()).getAttributes();
				if ("FZARPE".equals(p.get("nombre")) && p.get("valor") != null) fec.setZarpe((String) p.get("valor"));
			}
		}
		if (docW.existContainer("Locaciones")) {
			Enumeration en = docW.getContainer("Locaciones").getItems();
			while (en.hasMoreElements()) {
				Properties p = ((ContainerItem) en.nextElement()).getAttributes();
				// Codes are trimmed and a missing codigo becomes an empty string. An item named PE
				// sets embarque and one named PD sets desembarque.
				String codigo = p.get("codigo") == null ? "" : ((String) p.get("codigo")).trim();
				if ("PE".equals(p.get("nombre"))) loc.setEmbarque(codigo);
				if ("PD".equals(p.get("nombre"))) loc.setDesembarque(codigo);
			}
		}
		// The reference is written last, so it is set only if every earlier step ran without
		// throwing.
		ref.setReferencia("REF", "PELDATRA", nroRef);
	}

	private static void barraEstado(Shell shell) {
		shell.setSize(340, 70);
		Rectangle monitor = shell.getDisplay().getPrimaryMonitor().getBounds();
		Rectangle rect = shell.getBounds();
		// Centres the 340×70 shell on the primary monitor; on a 1920×1080 monitor at the origin it
		// lands at (790, 505).
		shell.setLocation(monitor.x + (monitor.width - rect.width) / 2, monitor.y + (monitor.height - rect.height) / 2);
		shell.setText("Recuperando...");
		shell.setImage(new Image(shell.getDisplay(), "src/img/logo_ventana_smdt_16px.gif"));
		BarraEstado barra = new BarraEstado(shell, 100);
		barra.getPb().setSelection(1400);
	}

	private static void mensaje(Shell shell, int icono, String texto) {
		MessageBox mb = new MessageBox(shell, icono | SWT.YES);
		mb.setText("Buscar Referencia");
		mb.setMessage(texto);
		mb.open();
	}
}
