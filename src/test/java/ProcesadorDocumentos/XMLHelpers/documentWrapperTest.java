/*
 * Builds an OPERADORES document through the JAXB object factory, writes it to a temporary file in
 * ISO-8859-1 and checks that documentWrapper reads its type, version and operator list. The
 * wrapper is then changed in place, with a root attribute and a nested Control container, and
 * rebuilt from its own toXML text. The rebuilt wrapper must keep the edits, the nesting and the
 * item order. The temporary file is deleted in a finally block whatever the outcome.
 */
package ProcesadorDocumentos.XMLHelpers;

import static org.junit.Assert.*;

import aereo.operadores.schema.Documento;
import aereo.operadores.schema.DocumentoType;
import aereo.operadores.schema.ObjectFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import org.junit.Test;

/**
 * A JAXB-written document read from its file, changed, written with toXML and read again from
 * the text.
 */
public class documentWrapperTest {

	@Test
	public void documentoJaxbIdaYVuelta() throws Exception {
		ObjectFactory factory = new ObjectFactory();
		DocumentoType.OperadoresType ops = factory.createDocumentoTypeOperadoresType();
		// Names with accented letters check that the declared ISO-8859-1 encoding is read back
		// intact; each pair is a name and its Id value.
		String[][] datos = {{"Compañía Aérea", "12345678-5"}, {"Almacén", "12345670-K"}};
		for (int i = 0; i < datos.length; i++) {
			DocumentoType.OperadoresType.OperadorType op = factory.createDocumentoTypeOperadoresTypeOperadorType();
			op.setNombre(datos[i][0]);
			op.setValorId(datos[i][1]);
			ops.getOperador().add(op);
		}
		Documento doc = factory.createDocumento();
		doc.setTipo("OPERADORES");
		doc.setVersion("1.0");
		doc.setOperadores(ops);
		File f = File.createTempFile("operadores", ".xml");
		try {
			Marshaller m = JAXBContext.newInstance("aereo.operadores.schema").createMarshaller();
			m.setProperty(Marshaller.JAXB_ENCODING, "ISO-8859-1");
			m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
			OutputStream out = new FileOutputStream(f);
			m.marshal(doc, out);
			out.close();

			documentWrapper w = new documentWrapper(f);
			assertEquals("OPERADORES", w.getDocType());
			assertEquals("1.0", w.getVersion());
			// A root attribute that is absent reads as null, and the Control container does not
			// exist yet.
			assertNull(w.getAttribute("numero-referencia"));
			assertFalse(w.existContainer("Control"));
			w.setAttribute("numero-referencia", "12-3");
			// addContainer creates the outer element with the given item tag and addItem appends
			// one item under it; the returned item can hold its own containers, as the Detalles
			// line shows.
			ContainerItem control = w.addContainer("Control", "item-control").addItem();
			control.setAttribute("estado", "ENV");
			control.addContainer("Detalles", "detalle").addItem().setAttribute("texto", "ok");

			// Reparsing the wrapper's own text shows the edits reached the XML and not only the
			// objects in memory.
			w = new documentWrapper(w.toXML());
			assertTrue(w.existAttribute("numero-referencia"));
			assertEquals("12-3", w.getAttribute("numero-referencia"));
			AttrContainer c = w.getContainer("Operadores");
			assertEquals(2, c.size());
			Enumeration items = c.getItems();
			for (int i = 0; i < datos.length; i++) {
				// Items come back in document order, so the i-th item must match the i-th pair;
				// the unset ciudad attribute must be absent.
				Properties p = ((ContainerItem) items.nextElement()).getAttributes();
				assertEquals(datos[i][0], p.get("nombre"));
				assertEquals(datos[i][1], p.get("valor-id"));
				assertFalse(p.containsKey("ciudad"));
			}
			assertFalse(items.hasMoreElements());
			ContainerItem item = (ContainerItem) w.getContainer("Control").getItems().nextElement();
			assertEquals("ENV", item.getAttributes().get("estado"));
			ContainerItem detalle = (ContainerItem) item.getContainer("Detalles").getItems().nextElement();
			assertEquals("ok", detalle.getAttributes().get("texto"));
			// The exact string fixes the nesting and shows an item with no children written as a
			// self-closing element, with no whitespace between the tags.
			assertTrue(w.toXML().contains("<item-control estado=\"ENV\"><Detalles><detalle texto=\"ok\"/>"));
		} finally {
			f.delete();
		}
	}
}
