/*
 * Turns a Documento into a printable air waybill form. generaDocumentoPDF opens an A4 PDF writer
 * on a file, adds the single nested table built by getFormularioGA, closes everything and reads
 * the file back into a byte stream for the caller. getFormularioGA first reads the document's
 * references, dates, participants, locations, first charge and transfers into local strings, then
 * asks a Start instance to describe every location code. It then lays out the header, parties,
 * locations and charges, items, totals, transfers, remarks, and a footer with the folio, a
 * verification value and its barcode. The fields folio, codVerif and glosasIATA carry state from
 * the public method into the builder and from the lookup into getGlosaIATA, so they must be filled
 * in that order.
 */
package aereo.util.docs;

import aereo.util.gnucrypto.MD5;

import com.lowagie.text.Chunk;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import ga.schema.Documento;
import ga.schema.DocumentoType;

import java.awt.Color;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import net.sourceforge.barbecue.Barcode;
import net.sourceforge.barbecue.BarcodeException;
import net.sourceforge.barbecue.BarcodeFactory;
import net.sourceforge.barbecue.BarcodeImageHandler;
import net.sourceforge.barbecue.output.OutputException;

import sms.soap.Start;

/**
 * Keeps the data of one generation in three fields, so one instance serves one document at a time.
 * Create it with the no-argument constructor and call generaDocumentoPDF.
 */
public class DocumentoGA {

	/**
	 * Result of the last place lookup, replaced in getFormularioGA before any getGlosaIATA call.
	 * Element 0 is a status entry compared against "error"; the later elements are Hashtables
	 * keyed by valor, descripcion, nombreciudad and nombrepais. It starts empty, so getGlosaIATA
	 * cannot run before the lookup.
	 */
	private Vector glosasIATA = new Vector();
	
	/**
	 * Folio text printed under the FOLIO label in the footer. It is overwritten at the start of
	 * every generaDocumentoPDF call.
	 */
	private String folio = "";
	/**
	 * Raw verification text. The footer prints and barcodes MD5.calcHashHex of it, never the raw
	 * text.
	 */
	private String codVerif = "";
	
	/**
	 * Nothing to set up here; generaDocumentoPDF fills every field it needs.
	 */
	public DocumentoGA() {
		
	}
	
	/**
	 * Builds the "GUÍA AÉREA" form for documento and writes it as an A4 PDF to pathFileSaved. args
	 * is passed to Start.main before the place lookup. folio is printed in the footer, and s1, s2
	 * and s3 are joined to form the verification code. The fields are overwritten on each call.
	 * Returns the PDF's bytes; any failure is thrown.
	 */
	public ByteArrayOutputStream generaDocumentoPDF(Documento documento, String[] args, String pathFileSaved, String folio, String s1, String s2, String s3 ) throws DocumentException, IOException{
		
		this.folio = folio;
		// Plain concatenation with no separator, so s1 "12", s2 "AB" and s3 "9" give "12AB9". Java
		// turns a null part into the text null, so "A", null, "C" gives "AnullC".
		codVerif = s1+s2+s3;
		
		// Obtengo el documento ...
		com.lowagie.text.Document doc = 
			new com.lowagie.text.Document(PageSize.A4, 0, 0, 0, 0);
		
		// Me preparo con el output stream
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		
		// Both start as null so the finally block can tell which of them were created before a
		// failure.
		PdfWriter writer = null;
		FileOutputStream archivo = null;
		try {
			
			// The writer is bound to a FileOutputStream on pathFileSaved, not to outputStream, so
			// the PDF reaches the caller only by reading that file back after it is closed.
			// FileOutputStream replaces any existing file at that path.
			writer = PdfWriter.getInstance(doc,
					archivo = new FileOutputStream(pathFileSaved));

			// Genero los metadatos (metainformacion ) #
			doc.addAuthor(this.getClass().getName());
			doc.addCreationDate();
			doc.addProducer();
			// Author and creator both hold the fully qualified class name, so moving or renaming
			// the class changes the PDF metadata.
			doc.addCreator(this.getClass().getName());

			// Repeats the A4 size given to the Document constructor. The zero margins there leave
			// the 90% width of the form table as the only side spacing.
			writer.setPageSize(PageSize.A4);
			
			// Abro el documento
			doc.open();

			// agrego el formulario ...
			try {
				// Any failure while building the form, including image or lookup errors, is
				// printed and thrown, so the caller gets an exception. The document is still closed
				// in finally.
				doc.add(getFormularioGA(documento, args));
			} catch (Exception e1) {

				e1.printStackTrace();
				throw new DocumentException(e1);
			}

		} catch (DocumentException de) {
			// Both failures, a DocumentException and a file that cannot be opened, reach the
			// caller.
			outputStream.reset();
			de.printStackTrace();
			throw de;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Closing the document completes the PDF through the writer, so it is closed before
			// the writer. A document with no pages throws on closing and leaves the file open,
			// so the file is closed here in any case.
			try {
				if (doc != null) {
					doc.close();
				}
				if (writer != null) {
					writer.close();
				}
			} finally {
				if (archivo != null) {
					archivo.close();
				}
			}

		}

		// le entrgo el objeto ... con los bytes del PDF grabado
		outputStream.write(java.nio.file.Files.readAllBytes(new java.io.File(pathFileSaved).toPath()));
		// The stream is filled only after the document, writer and file are closed, so it holds
		// exactly the saved file's bytes. The file itself stays on disk after the call.
		return outputStream;
		
	}
	
	/**
	 * Builds the whole form as one single-column table, 90% of the page width, whose rows are the
	 * section tables separated by borderless blank spacer rows. Each section table is filled and
	 * then wrapped in a borderless cell. Document values are first gathered into local strings
	 * that default to "", so missing sections print as empty cells. The place lookup runs before
	 * any row that needs a place description. Any exception, such as a missing logo file or a
	 * lookup failure, reaches generaDocumentoPDF.
	 */
	private PdfPTable getFormularioGA(Documento documento, String[] args) throws DocumentException, MalformedURLException, IOException{
		
		// 1ra tabla solo para el borde ...
		PdfPTable table = new PdfPTable (1);
		// %90 del ancho de la pagina ...
		table.setWidthPercentage((float) 90);

		// Celda totalmente en blanco ...
		Paragraph pAux = new Paragraph("");
		// Spacer reused between sections. The outer table has one column, so each addCell of this
		// cell adds a whole blank row.
		PdfPCell cellSpace = new PdfPCell(pAux);
		cellSpace.setBorder(0);
		
		// ******************************************************
		// para la info general
		String strPMFTOA = "";
		String strPMADRE = "";
		// rescato la info de los referencias ...
		if (documento.getReferencias() != null) {
			DocumentoType.ReferenciasType.ReferenciaType r = null;
			for (Iterator iter = documento.getReferencias().getReferencia().iterator();iter.hasNext();) {
				r = (DocumentoType.ReferenciasType.ReferenciaType) iter.next();
				// Types are compared after trim and upper-case, so " ref " matches REF, and
				// getTipoReferencia and getTipoDocumento must not be null. A later match
				// overwrites an earlier one, so the last REF/PELDATRA and the last MADRE/GA
				// numbers are printed.
				if ("REF".equals(r.getTipoReferencia().trim().toUpperCase())) {
					if ("PELDATRA".equals(r.getTipoDocumento().trim().toUpperCase())) {
						strPMFTOA = r.getNumero();
					}
				}
				if ("MADRE".equals(r.getTipoReferencia().trim().toUpperCase())) {
					if ("GA".equals(r.getTipoDocumento().trim().toUpperCase())) {
						strPMADRE = r.getNumero();
					}
				}
			}
			r = null;
		}
		
		
		// ******************************************************
		// para la info general
		String strPFEM = "";
		String strPFZARPE = "";
		// rescato la info de las fechas ...
		if (documento.getFechas() != null) {
			DocumentoType.FechasType.FechaType f = null;
			for (Iterator iter = documento.getFechas().getFecha().iterator();iter.hasNext();) {
				f = (DocumentoType.FechasType.FechaType) iter.next();
				// Same last-wins rule as the references. Names are trimmed and upper-cased, while
				// the values are kept as the raw strings with no date formatting.
				if ("FEM".equals(f.getNombre().trim().toUpperCase())) {
					strPFEM = f.getValor();		
				}
				if ("FZARPE".equals(f.getNombre().trim().toUpperCase())) {
					strPFZARPE = f.getValor();		
				}
			}
			f = null;
		}
		
		// *********************************************************
		// Participantes ...
		String ppEMISOR_NOMBRES = "";
		String ppEMISOR_TIPOID = "";
		String ppEMISOR_VALORID = "";
		
		String ppCONSIGNATARIO_NOMBRES = "";
		String ppCONSIGNATARIO_TIPOID = "";
		String ppCONSIGNATARIO_VALORID = "";
		
		String ppNOTIFY_NOMBRES = "";
		String ppNOTIFY_TIPOID = "";
		String ppNOTIFY_VALORID = "";

		String ppCONSIGNANTE_NOMBRES = "";
		String ppCONSIGNANTE_TIPOID = "";
		String ppCONSIGNANTE_VALORID = "";

		String ppEMIDO_NOMBRES = "";
		String ppEMIDO_TIPOID = "";
		String ppEMIDO_VALORID = "";

		String ppCAER_NOMBRES = "";
		String ppCAER_TIPOID = "";
		String ppCAER_VALORID = "";

		String ppALM_NOMBRES = "";
		String ppALM_TIPOID = "";
		String ppALM_VALORID = "";
		// ***********************************************************
		// rescato la info de los participantes ...
		if (documento.getParticipaciones() != null) {
			DocumentoType.ParticipacionesType.ParticipacionType p = null;
			for (Iterator iter = documento.getParticipaciones().getParticipacion().iterator();iter.hasNext();) {
				// Roles are matched here by exact, case-sensitive text with no trimming, unlike
				// the other lists, so "emi" or "EMI " is skipped. Each role keeps the values of
				// its last occurrence. A null name, id type or id value is stored as "", which the
				// later empty-string checks in the party table rely on.
				p = (DocumentoType.ParticipacionesType.ParticipacionType) iter.next();
				
				// --------------------------------------------------------
				// Para el nombre del emisor ...
				if ("EMI".equals(p.getNombre())) {
					// Nombre ...
					if (p.getNombres() == null) {
						ppEMISOR_NOMBRES = "";
					} else {
						ppEMISOR_NOMBRES = p.getNombres();
					}
					// Tipo identificacion ...
					if (p.getTipoId() == null) {
						ppEMISOR_TIPOID = "";
					} else {
						ppEMISOR_TIPOID = p.getTipoId();
					}
					// Identificacion del emisor
					if (p.getValorId() == null) {
						ppEMISOR_VALORID = "";
					} else {
						ppEMISOR_VALORID = p.getValorId();
					}
				}

				// --------------------------------------------------------
				// Para el nombre del CONSIGNATARIO ...
				if ("CONS".equals(p.getNombre())) {
					// Nombre ...
					if (p.getNombres() == null) {
						ppCONSIGNATARIO_NOMBRES = "";
					} else {
						ppCONSIGNATARIO_NOMBRES = p.getNombres();
					}
					// Tipo identificacion ...
					if (p.getTipoId() == null) {
						ppCONSIGNATARIO_TIPOID = "";
					} else {
						ppCONSIGNATARIO_TIPOID = p.getTipoId();
					}
					// Identificacion del consignatario
					if (p.getValorId() == null) {
						ppCONSIGNATARIO_VALORID = "";
					} else {
						ppCONSIGNATARIO_VALORID = p.getValorId();
					}
				}

				// --------------------------------------------------------
				// Para el nombre del NOTIFY ...
				if ("NOTI".equals(p.getNombre())) {
					// Nombre ...
					if (p.getNombres() == null) {
						ppNOTIFY_NOMBRES = "";
					} else {
						ppNOTIFY_NOMBRES = p.getNombres();
					}
					// Tipo identificacion ...
					if (p.getTipoId() == null) {
						ppNOTIFY_TIPOID = "";
					} else {
						ppNOTIFY_TIPOID = p.getTipoId();
					}
					// Identificacion del notify
					if (p.getValorId() == null) {
						ppNOTIFY_VALORID = "";
					} else {
						ppNOTIFY_VALORID = p.getValorId();
					}
				}

				// --------------------------------------------------------
				// Para el CONSIGNANTE
				if ("CNTE".equals(p.getNombre())) {
					// Nombre ...
					if (p.getNombres() == null) {
						ppCONSIGNANTE_NOMBRES = "";
					} else {
						ppCONSIGNANTE_NOMBRES = p.getNombres();
					}
					// Tipo identificacion ...
					if (p.getTipoId() == null) {
						ppCONSIGNANTE_TIPOID = "";
					} else {
						ppCONSIGNANTE_TIPOID = p.getTipoId();
					}
					// Identificacion del consignante
					if (p.getValorId() == null) {
						ppCONSIGNANTE_VALORID = "";
					} else {
						ppCONSIGNANTE_VALORID = p.getValorId();
					}
				}

				// --------------------------------------------------------
				// Para el emisor del documento 
				if ("EMIDO".equals(p.getNombre())) {
					// Nombre ...
					if (p.getNombres() == null) {
						ppEMIDO_NOMBRES = "";
					} else {
						ppEMIDO_NOMBRES = p.getNombres();
					}
					// Tipo identificacion ...
					if (p.getTipoId() == null) {
						ppEMIDO_TIPOID = "";
					} else {
						ppEMIDO_TIPOID = p.getTipoId();
					}
					// Identificacion del emisor del documento
					if (p.getValorId() == null) {
						ppEMIDO_VALORID = "";
					} else {
						ppEMIDO_VALORID = p.getValorId();
					}
				}

				// --------------------------------------------------------
				// Para la compania aerea 
				if ("CAER".equals(p.getNombre())) {
					// Nombre ...
					if (p.getNombres() == null) {
						ppCAER_NOMBRES = "";
					} else {
						ppCAER_NOMBRES = p.getNombres();
					}
					// Tipo identificacion ...
					if (p.getTipoId() == null) {
						ppCAER_TIPOID = "";
					} else {
						ppCAER_TIPOID = p.getTipoId();
					}
					// Identificacion de la compania aerea
					if (p.getValorId() == null) {
						ppCAER_VALORID = "";
					} else {
						ppCAER_VALORID = p.getValorId();
					}
				}

				// --------------------------------------------------------
				// Para el almacenista 
				if ("ALM".equals(p.getNombre())) {
					// Nombre ...
					if (p.getNombres() == null) {
						ppALM_NOMBRES = "";
					} else {
						ppALM_NOMBRES = p.getNombres();
					}
					// Tipo identificacion ...
					if (p.getTipoId() == null) {
						ppALM_TIPOID = "";
					} else {
						ppALM_TIPOID = p.getTipoId();
					}
					// Identificacion del almacenista
					if (p.getValorId() == null) {
						ppALM_VALORID = "";
					} else {
						ppALM_VALORID = p.getValorId();
					}
				}
				
			}
			p = null;
		}


		// *********************************************************
		// Puerto Embarque / Desembarque 
		String lcodigoPE = "";
		String lcodigoEE = "PE";
		String lcodigoPD = "";
		String lcodigoED = "PD";
		
		// Locaciones ...
		if (documento.getLocaciones() != null) {
			DocumentoType.LocacionesType.LocacionType l = null;
			for (Iterator iter = documento.getLocaciones().getLocacion().iterator();iter.hasNext();) {
				l = (DocumentoType.LocacionesType.LocacionType) iter.next();
				// Only locations named PE and PD, after trim and upper-case, are used, and the
				// last one of each wins. Other names are ignored.
				if ("PE".equals(l.getNombre().trim().toUpperCase())) {
					lcodigoPE = l.getCodigo();
				}
				if ("PD".equals(l.getNombre().trim().toUpperCase())) {
					lcodigoPD = l.getCodigo();
				}
			}
			l = null;
		}

		// *********************************************************
		// Cargos ...
		String lcargoMonto = "";
		String lcargoMoneda = "";
		String lcargoCondPago = "";
		
		// Solo se considera el primer cargo ...
		if (documento.getCargos() != null) {
			// Only the first charge is read, even when several exist. An empty list or null fields
			// leave the three values as "", which later prints as "[] " for the payment condition.
			Iterator iter = documento.getCargos().getCargo().iterator();
			if (iter.hasNext()) {
				DocumentoType.CargosType.CargoType cc = (DocumentoType.CargosType.CargoType) iter.next();
	
				if (cc.getMonto() != null) lcargoMonto = cc.getMonto();
				
				if (cc.getMoneda() != null) lcargoMoneda = cc.getMoneda();
				
				if (cc.getCondPago() != null) lcargoCondPago = cc.getCondPago();
			}
		}

		// para obtener las glosas de las locaciones IATA ...
		// Vars aux ...
		String glosasLocacionesIATA = "";
		Start startIATA = null;

		// Recorro, los transbordos ...
		glosasLocacionesIATA = lcodigoPE;
		// Starts the '#'-separated code list with PE, then adds PD, with a '#' only when PE is
		// non-blank. PE "AAA" and PD "BBB" give "AAA#BBB"; PE "" and PD "BBB" give "BBB"; a blank
		// PD adds nothing.
		glosasLocacionesIATA += lcodigoPD.trim().length() == 0 ? "" : glosasLocacionesIATA.trim().length() == 0 ? lcodigoPD : "#" + lcodigoPD ;
		
		// Codigos IATA separados por '#' para pedir sus glosas ...
		DocumentoType.TransbordosType.TransbordoType tf;
		if (documento.getTransbordos() != null) {
			for (Iterator iterTransbordo = documento.getTransbordos().getTransbordo().iterator();iterTransbordo.hasNext();) {
				tf = (DocumentoType.TransbordosType.TransbordoType) iterTransbordo.next();
				// Every transfer code gets a leading '#', even when PE and PD were both blank. PE
				// "AAA", PD "BBB" and one transfer "CCC" give "AAA#BBB#CCC", while PE "", PD ""
				// and transfer "CCC" give "#CCC".
				glosasLocacionesIATA += "#" + tf.getCodLugar();
			}
		}
		tf = null;
		// Me conecto ...
		startIATA = new Start();
		// Start.main(args) is called on this instance before getGlosasLocacionesIATA on the next
		// line, and the caller's args pass through unchanged. The returned Vector replaces
		// glosasIATA, which every getGlosaIATA call below reads.
		startIATA.main(args);
		
		// Almaceno el resultado ...
		glosasIATA = startIATA.getGlosasLocacionesIATA(glosasLocacionesIATA);	
		// *********************************************************
		
		// Borde ...
		table.addCell(cellSpace);
		
		// tablaAux is reassigned for each section. The previous section has already been wrapped
		// in a cell of the outer table, so reassigning it loses nothing.
		PdfPTable tablaAux;
		
		// ----------------------------------------------------
		// DATOS GENERALES ...
		PdfPCell cell = null;
		Paragraph p = null;
		Image imgAux = null;
		
		// Header row of two equal columns: the left holds a nested logo-and-text table, and the
		// right holds the centered title.
		float[] widths1 = {(float) 0.5,(float) 0.5};
		tablaAux = new PdfPTable(widths1);

		// Imagen ...
		imgAux = Image.getInstance("src/img/logo_gobierno_chile_115x128.jpg");
		// The logo is read from a path relative to the working directory on every call, and a
		// failure to load it ends the whole PDF generation. It is scaled to 40% in both
		// directions.
		imgAux.scalePercent(40, 40);
		// tabla con borde en blanco para este cample ...
		float[] widths2 = {(float) 1,(float) 2};
		// Widths 1 and 2 are relative, so the logo takes one third of the left half and the text
		// the other two thirds.
		PdfPTable tablaInterna = new PdfPTable(widths2);
		cell = new PdfPCell(imgAux,false);
		cell.setBorder(0);
		cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
		tablaInterna.addCell(cell);
		p = new Paragraph("Gobierno de Chile\nServicio Nacional de Aduana", getFontTituloGobierno());
		cell = new PdfPCell(p);
		cell.setBorder(0);
		tablaInterna.addCell(cell);
		// agrego la tabla interna ...
		cell = new PdfPCell(tablaInterna);
		cell.setBorder(0);
		tablaAux.addCell(cell);
		p = null;
		cell = null;
		tablaInterna = null;
		
		// titulo ...
		// Formato bl ...
		p = new Paragraph("GUÍA AÉREA", getFontTituloBL());
		cell = new PdfPCell(p);
		cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
		cell.setBorder(0);
		tablaAux.addCell(cell);
		p = null;
		
		// The header goes into a borderless cell so the outer table draws no frame around it.
		cell = new PdfPCell(tablaAux);
		cell.setBorder(0);
		table.addCell(cell);
		
		// Celda inicial ...
		table.addCell(cellSpace);
		
		// ------------------------------------------------------
		// Emisor
		float[] widths3 = {(float) 0.3,(float) 0.6};
		// Relative widths 0.3 and 0.6 give the issuer box one third of the row and the waybill box
		// two thirds.
		tablaAux = new PdfPTable(widths3);

		// Emisor ...
		tablaInterna = new PdfPTable(1);

		// *********************************************************
		// divide el emisor ...
		p = new Paragraph();
		p.add((new Chunk("Emisor", getTextCeldaNegrita())));
		cell = new PdfPCell(p);
		// The grey 205,205,205 background marks label cells across the form; value cells stay
		// white.
		cell.setBackgroundColor(new Color(205, 205, 205));
		cell.setBorder(0);
		tablaInterna.addCell(cell);
		p = null;
		cell = null;
		
		p = new Paragraph();
		p.add(new Chunk(ppEMISOR_NOMBRES, getTextCeldaNormal2()));
		// The issuer id is always printed with brackets, unlike the party cells further down, so
		// an empty type and value show as "[] ".
		p.add(new Chunk("\n["+ppEMISOR_TIPOID+"] " + ppEMISOR_VALORID, getTextCeldaNormal2()));
		cell = new PdfPCell(p);
		cell.setBorder(0);
		cell.setBorderWidthTop((float) 0.5);
		tablaInterna.addCell(cell);
		cell = new PdfPCell(tablaInterna);
		tablaAux.addCell(cell);
		// *********************************************************

		float[] widths3a = {(float) 0.25, (float) 0.25, (float) 0.25, (float) 0.25}; //25 % cada celda
		// Four equal columns. Each row here fills exactly four: two cells spanning two columns
		// each, then four headers, then four values.
		tablaInterna = new PdfPTable(widths3a);
		
		// Guia aerea ...
		p = new Paragraph();
		p.add((new Chunk("Guía Aérea", getTextCeldaNegrita())));
		cell = new PdfPCell(p);
		cell.setBackgroundColor(new Color(205, 205, 205));
		cell.setBorder(0);
		cell.setColspan(2);
		tablaInterna.addCell(cell);
		p = null;
		cell = null;

		// Manifiesto ...
		p = new Paragraph();
		p.add((new Chunk("Manifiesto", getTextCeldaNegrita())));
		cell = new PdfPCell(p);
		cell.setBackgroundColor(new Color(205, 205, 205));
		cell.setBorder(0);
		cell.setBorderWidthLeft((float) 0.5);
		cell.setColspan(2);
		tablaInterna.addCell(cell);
		p = null;
		cell = null;

		// Numero referencia ...
		p = new Paragraph();
		p.add((new Chunk(documento.getNumeroReferencia(), getTextCeldaNegrita())));
		cell = new PdfPCell(p);
		cell.setBorder(0);
		cell.setBorderWidthBottom((float) 0.5);
		cell.setBorderWidthTop((float) 0.5);
		cell.setColspan(2);
		tablaInterna.addCell(cell);
		p = null;
		cell = null;

		// PMFTOA PMADRE
		// numero PELDATRA
		p = new Paragraph();
		p.add((new Chunk(strPMFTOA, getTextCeldaNegrita())));
		// numero MADRE
		p.add((new Chunk("\n" + strPMADRE, getTextCeldaNegrita())));
		cell = new PdfPCell(p);
		cell.setBorder(0);
		cell.setBorderWidthTop((float) 0.5);
		cell.setBorderWidthBottom((float) 0.5);
		cell.setBorderWidthLeft((float) 0.5);
		cell.setColspan(2);
		tablaInterna.addCell(cell);
		p = null;
		cell = null;

		// Fecha Emision : Fecha zarpe 
		// -------------------------
		p = new Paragraph();
		p.add((new Chunk("Fecha Emisión", getTextCeldaNegrita())));
		cell = new PdfPCell(p);
		cell.setBackgroundColor(new Color(205, 205, 205));
		cell.setBorder(0);
		tablaInterna.addCell(cell);
		p = null;
		cell = null;

		p = new Paragraph();
		p.add((new Chunk("Fecha Zarpe", getTextCeldaNegrita())));
		cell = new PdfPCell(p);
		cell.setBackgroundColor(new Color(205, 205, 205));
		cell.setBorder(0);
		cell.setBorderWidthLeft((float) 0.5);
		tablaInterna.addCell(cell);
		p = null;
		cell = null;

		// sentido
		p = new Paragraph();
		p.add((new Chunk("Sentido", getTextCeldaNegrita())));
		cell = new PdfPCell(p);
		cell.setBackgroundColor(new Color(205, 205, 205));
		cell.setBorder(0);
		cell.setBorderWidthLeft((float) 0.5);
		tablaInterna.addCell(cell);
		p = null;
		cell = null;
		
		// viaje
		p = new Paragraph();
		p.add((new Chunk("Vuelo", getTextCeldaNegrita())));
		cell = new PdfPCell(p);
		cell.setBackgroundColor(new Color(205, 205, 205));
		cell.setBorder(0);
		cell.setBorderWidthLeft((float) 0.5);
		tablaInterna.addCell(cell);
		p = null;
		cell = null;

		// valor fem
		p = new Paragraph();
		p.add((new Chunk(strPFEM, getTextCeldaNormal2())));
		cell = new PdfPCell(p);
		cell.setBorder(0);
		cell.setBorderWidthTop((float) 0.5);
		tablaInterna.addCell(cell);
		p = null;
		cell = null;
		
		// valor fzarpe
		p = new Paragraph();
		p.add((new Chunk(strPFZARPE, getTextCeldaNormal2())));
		cell = new PdfPCell(p);
		cell.setBorder(0);
		cell.setBorderWidthLeft((float) 0.5);
		cell.setBorderWidthTop((float) 0.5);
		tablaInterna.addCell(cell);
		p = null;
		cell = null;

		// valor sentido
		p = new Paragraph();
		// Prints the raw direction code in brackets followed by its label, so "I" gives "[I]
		// Ingreso" and "X" gives "[X] ". getOpTransporte and its inner optransporte must be
		// present, because they are read without checks.
		p.add((new Chunk("["+documento.getOpTransporte().getOptransporte().getSentidoOperacion()+"] " + glosaSentidoOp( documento.getOpTransporte().getOptransporte().getSentidoOperacion() ), getTextCeldaNormal2())));
		cell = new PdfPCell(p);
		cell.setBorder(0);
		cell.setBorderWidthLeft((float) 0.5);
		cell.setBorderWidthTop((float) 0.5);
		tablaInterna.addCell(cell);
		p = null;
		cell = null;
		
		// valor viaje
		p = new Paragraph();
		p.add((new Chunk(documento.getOpTransporte().getOptransporte().getViaje(), getTextCeldaNormal2())));
		cell = new PdfPCell(p);
		cell.setBorder(0);
		cell.setBorderWidthLeft((float) 0.5);
		cell.setBorderWidthTop((float) 0.5);
		tablaInterna.addCell(cell);
		p = null;
		cell = null;
		
		// ******************************************************
		cell = new PdfPCell(tablaInterna);
		tablaAux.addCell(cell);
		tablaInterna = null;

		// ******************************************************
		// Fin tabla emisor / Guia aerea
		cell = new PdfPCell(tablaAux);
		cell.setBorder(0);
		table.addCell(cell);
		
		// Celda in de participantes ...
		table.addCell(cellSpace);
		
		// ----------------------------------------------
		// ----------------------------------------------
		// PARTICIPANTES / NOTIFY
		float[] widths4 = {(float) 0.35,(float) 0.15,(float) 0.35,(float) 0.15 };
		// Four columns in 35/15/35/15 proportion. Each party gets a name column and a narrower id
		// column, with two parties side by side per row.
		tablaAux = new PdfPTable(widths4);
		
		// participantes
		p = new Paragraph();
		p.add(new Chunk("PARTICIPANTES", getTextCeldaNegrita()));
		cell = new PdfPCell(p);
		cell.setBackgroundColor(new Color(205,205,205));
		cell.setColspan(4);
		tablaAux.addCell(cell);
				
		// EMISOR DOCUMENTO / CONSIGNANTE|
		// --------------------------------
		p = new Paragraph();
		p.add(new Chunk("Emisor Documento", getTextCeldaNegrita()));
		cell = new PdfPCell(p);
		cell.setColspan(2);
		tablaAux.addCell(cell);
		
		p = new Paragraph();
		p.add(new Chunk("Consignante", getTextCeldaNegrita()));
		cell = new PdfPCell(p);
		cell.setColspan(2);
		tablaAux.addCell(cell);
		
		p = new Paragraph();
		p.add(new Chunk(ppEMIDO_NOMBRES, getTextCeldaNormal2()));
		cell = new PdfPCell(p);
		tablaAux.addCell(cell);

		p = new Paragraph();		
		// Brackets and id are added only when non-empty. A party with type "T1" and value "99"
		// shows "[T1] 99", and a party with neither shows an empty cell.
		if (!"".equals(ppEMIDO_TIPOID)) {
			p.add((new Chunk("[" + ppEMIDO_TIPOID + "] ", getTextCeldaNormal2())));
		}
		// Valor identificacio ...
		if (!"".equals(ppEMIDO_VALORID)) {
			p.add((new Chunk(ppEMIDO_VALORID, getTextCeldaNormal2())));
		}
		cell = new PdfPCell(p);
		tablaAux.addCell(cell);

		p = new Paragraph();
		p.add(new Chunk(ppCONSIGNANTE_NOMBRES, getTextCeldaNormal2()));
		cell = new PdfPCell(p);
		tablaAux.addCell(cell);
		
		p = new Paragraph();		
		if (!"".equals(ppCONSIGNANTE_TIPOID)) {
			p.add((new Chunk("[" + ppCONSIGNANTE_TIPOID + "] ", getTextCeldaNormal2())));
		}
		// Valor identificacio ...
		if (!"".equals(ppCONSIGNANTE_VALORID)) {
			p.add((new Chunk(ppCONSIGNANTE_VALORID, getTextCeldaNormal2())));
		}
		cell = new PdfPCell(p);
		tablaAux.addCell(cell);
		

		// consignatario | almacenista
		// -----------------------------------
		p = new Paragraph();
		p.add((new Chunk("Consignatario", getTextCeldaNegrita())));
		cell = new PdfPCell(p);
		cell.setColspan(2);
		tablaAux.addCell(cell);
		
		p = new Paragraph();
		p.add((new Chunk("Almacenista", getTextCeldaNegrita())));
		cell = new PdfPCell(p);
		cell.setColspan(2);
		tablaAux.addCell(cell);
		
		// valor consignatario
		p = new Paragraph();
		p.add((new Chunk(ppCONSIGNATARIO_NOMBRES, getTextCeldaNormal2())));
		cell = new PdfPCell(p);
		tablaAux.addCell(cell);
		
		p = new Paragraph();		
		if (!"".equals(ppCONSIGNATARIO_TIPOID)) {
			p.add((new Chunk("[" + ppCONSIGNATARIO_TIPOID + "] ", getTextCeldaNormal2())));
		}
		// Valor identificacio ...
		if (!"".equals(ppCONSIGNATARIO_VALORID)) {
			p.add((new Chunk(ppCONSIGNATARIO_VALORID, getTextCeldaNormal2())));
		}
		cell = new PdfPCell(p);
		tablaAux.addCell(cell);
		
		// valor almacenista
		p = new Paragraph();
		p.add((new Chunk(ppALM_NOMBRES, getTextCeldaNormal2())));
		cell = new PdfPCell(p);
		tablaAux.addCell(cell);
		
		p = new Paragraph();		
		if (!"".equals(ppALM_TIPOID)) {
			p.add((new Chunk("[" + ppALM_TIPOID + "] ", getTextCeldaNormal2())));
		}
		// Valor identificacio ...
		if (!"".equals(ppALM_VALORID)) {
			p.add((new Chunk(ppALM_VALORID, getTextCeldaNormal2())));
		}
		cell = new PdfPCell(p);
		tablaAux.addCell(cell);
		
		// COMPANIA AEREA / NOTIFY
		// ---------------------------------------
		p = new Paragraph();
		p.add((new Chunk("Compañía Aérea", getTextCeldaNegrita())));
		cell = new PdfPCell(p);
		cell.setColspan(2);
		tablaAux.addCell(cell);
		
		p = new Paragraph();
		p.add((new Chunk("Notify", getTextCeldaNegrita())));
		cell = new PdfPCell(p);
		cell.setColspan(2);
		tablaAux.addCell(cell);
		
		// valor compania aerea
		p = new Paragraph();
		p.add((new Chunk(ppCAER_NOMBRES, getTextCeldaNormal2())));
		cell = new PdfPCell(p);
		tablaAux.addCell(cell);
		
		p = new Paragraph();		
		if (!"".equals(ppCAER_TIPOID)) {
			p.add((new Chunk("[" + ppCAER_TIPOID + "] ", getTextCeldaNormal2())));
		}
		// Valor identificacio ...
		if (!"".equals(ppCAER_VALORID)) {
			p.add((new Chunk(ppCAER_VALORID, getTextCeldaNormal2())));
		}
		cell = new PdfPCell(p);
		tablaAux.addCell(cell);
		
		// valor notify
		p = new Paragraph();
		p.add((new Chunk(ppNOTIFY_NOMBRES, getTextCeldaNormal2())));
		cell = new PdfPCell(p);
		tablaAux.addCell(cell);
		
		p = new Paragraph();		
		// The notify id follows its own rule: when either part is non-blank, both are printed
		// together, so type "" and value "99" show "[] 99". Only the type is trimmed for this
		// test.
		if (!"".equals(ppNOTIFY_TIPOID.trim()) || !"".equals(ppNOTIFY_VALORID)) {
			p.add((new Chunk("["+ppNOTIFY_TIPOID+"] " + ppNOTIFY_VALORID, getTextCeldaNormal2())));
		}
		cell = new PdfPCell(p);
		tablaAux.addCell(cell);
		
		// --------------------------------------------------------------
		cell = new PdfPCell(tablaAux);
		cell.setBorder(0);
		table.addCell(cell);

		table.addCell(cellSpace);
		
		// ---------------------------------
		// LOCACIONES / CARGOS
		float[] widths5 = {(float) 0.2, (float) 0.3, (float) 0.125, (float) 0.125, (float) 0.125, (float) 0.125};
		// Six columns: location label and value take the first two, and the other four hold charge
		// label/value pairs. The payment condition in the second row spans three columns, so both
		// rows have six cells.
		tablaAux = new PdfPTable(widths5);
		
		// locaciones
		p = new Paragraph();
		p.add((new Chunk("Locaciones", getTextCeldaNegrita())));
		cell = new PdfPCell(p);
		cell.setBackgroundColor(new Color(205, 205, 205));
		cell.setColspan(2);
		tablaAux.addCell(cell);

		// cargos
		p = new Paragraph();
		p.add((new Chunk("Cargos", getTextCeldaNegrita())));
		cell = new PdfPCell(p);
		cell.setBackgroundColor(new Color(205, 205, 205));
		cell.setColspan(4);
		tablaAux.addCell(cell);
		
		// Puerto embarque ...
		// --------------------------------------
		p = new Paragraph();
		p.add((new Chunk("Puerto Embarque", getTextCeldaNegrita())));
		cell = new PdfPCell(p);
		tablaAux.addCell(cell);
		
		p = new Paragraph();
		p.add((new Chunk(lcodigoPE, getTextCeldaNormal2())));
		// Adds ", " and the place description. When the lookup found no match or reported error,
		// the cell reads like "AAA, ".
		p.add((new Chunk(", " + getGlosaIATA(lcodigoPE), getTextCeldaNormal2())));
		
		cell = new PdfPCell(p);
		tablaAux.addCell(cell);
		
		// Flete ------------------
		p = new Paragraph();
		p.add((new Chunk("Valor Flete", getTextCeldaNegrita())));
		cell = new PdfPCell(p);
		tablaAux.addCell(cell);
		
		p = new Paragraph();
		p.add((new Chunk(lcargoMonto, getTextCeldaNormal2())));
		cell = new PdfPCell(p);
		tablaAux.addCell(cell);

		// Moneda ------------------
		p = new Paragraph();
		p.add((new Chunk("Moneda", getTextCeldaNegrita())));
		cell = new PdfPCell(p);
		tablaAux.addCell(cell);
		
		p = new Paragraph();
		p.add((new Chunk(lcargoMoneda, getTextCeldaNormal2())));
		cell = new PdfPCell(p);
		tablaAux.addCell(cell);

		// Puerto desembarque ...
		// --------------------------------------
		p = new Paragraph();
		p.add((new Chunk("Puerto Desembarque", getTextCeldaNegrita())));
		cell = new PdfPCell(p);
		tablaAux.addCell(cell);
		
		p = new Paragraph();
		p.add((new Chunk(lcodigoPD, getTextCeldaNormal2())));
		p.add((new Chunk(", " + getGlosaIATA(lcodigoPD), getTextCeldaNormal2())));
		cell = new PdfPCell(p);
		tablaAux.addCell(cell);

		// Condicion de Pago ------------------
		p = new Paragraph();
		p.add((new Chunk("Condición Pago", getTextCeldaNegrita())));
		cell = new PdfPCell(p);
		tablaAux.addCell(cell);
		
		p = new Paragraph();
		// The raw code inside the brackets is printed unchanged, while the label helper trims and
		// upper-cases it, so " c " prints "[ c ] Collect".
		p.add((new Chunk("["+lcargoCondPago+"] " + glosaCondicionPago(lcargoCondPago), getTextCeldaNormal2())));
		cell = new PdfPCell(p);
		cell.setColspan(3);
		tablaAux.addCell(cell);

		// ----------------------------------------
		cell = new PdfPCell(tablaAux);
		cell.setBorder(0);
		table.addCell(cell);

		table.addCell(cellSpace);
		
		// ----------------------------------
		// ITEMS
		float[] widths6 = {	(float) 0.0328, 
							(float) 0.1228, 
							(float) 0.0628, 
							(float) 0.0928, 
							(float) 0.0928, 
							(float) 0.5028, 
							(float) 0.0928};
		// Seven relative widths that sum to 0.9996, with about half of the row for the description
		// column. Each item must add exactly seven cells so that the rows stay aligned under the
		// headers.
		tablaAux = new PdfPTable(widths6);
		
		// TITULO GENERAL ...
		// --------------------
		p = new Paragraph();
		p.add((new Chunk("ITEMS", getTextCeldaNegrita())));
		cell = new PdfPCell(p);
		cell.setBackgroundColor(new Color(205, 205, 205));
		cell.setColspan(7);
		tablaAux.addCell(cell);

		// COLUMNAS ...
		// -------  n° item --------------------
		p = new Paragraph();
		p.add((new Chunk("N°", getTextCeldaNegrita())));
		cell = new PdfPCell(p);
		tablaAux.addCell(cell);

		// -------  carga peligrosa --------------------
		p = new Paragraph();
		p.add((new Chunk("Carga Peligrosa", getTextCeldaNegrita())));
		cell = new PdfPCell(p);
		tablaAux.addCell(cell);

		// -------  Bultos --------------------
		p = new Paragraph();
		p.add((new Chunk("Bultos", getTextCeldaNegrita())));
		cell = new PdfPCell(p);
		tablaAux.addCell(cell);

		// -------  Peso Bruto --------------------
		p = new Paragraph();
		p.add((new Chunk("Peso Bruto", getTextCeldaNegrita())));
		cell = new PdfPCell(p);
		tablaAux.addCell(cell);

		// -------  Volumen --------------------
		p = new Paragraph();
		p.add((new Chunk("Volumen", getTextCeldaNegrita())));
		cell = new PdfPCell(p);
		tablaAux.addCell(cell);

		// -------  Descripcion --------------------
		p = new Paragraph();
		p.add((new Chunk("Descripción", getTextCeldaNegrita())));
		cell = new PdfPCell(p);
		tablaAux.addCell(cell);

		// -------  Cantidad --------------------
		p = new Paragraph();
		p.add((new Chunk("Cantidad", getTextCeldaNegrita())));
		cell = new PdfPCell(p);
		tablaAux.addCell(cell);
		p=null;
		cell=null;

		// Items ...
		if (documento.getItems() != null) {

			DocumentoType.ItemsType.ItemType i = null;
			for (Iterator iter = documento.getItems().getItem().iterator();iter.hasNext();) {
				i = (DocumentoType.ItemsType.ItemType) iter.next();
				
				// Numero de Items
				p = new Paragraph();
				// Each item adds five single cells here and the description and quantity cells
				// further down, seven in all, which fills one row.
				p.add((new Chunk(i.getNumeroItem(), getTextCeldaNormal2())));
				cell = new PdfPCell(p);
				tablaAux.addCell(cell);
				
				// Carga Peligrosa
				p = new Paragraph();
				// The dangerous-cargo flag is shown as the raw code plus its label, so "S" gives
				// "[S] SI".
				p.add((new Chunk("["+i.getCargaPeligrosa()+"] " + glosaSN(i.getCargaPeligrosa()), getTextCeldaNormal2())));
				cell = new PdfPCell(p);
				tablaAux.addCell(cell);

				// Cantidad
				p = new Paragraph();
				p.add((new Chunk(i.getCantidad(), getTextCeldaNormal2())));
				cell = new PdfPCell(p);
				tablaAux.addCell(cell);

				// peso bruto
				p = new Paragraph();
				// Weight and unit are joined with a space, so 12.5 and KG give "12.5 KG".
				p.add((new Chunk(i.getPesoBruto() + " "+i.getUnidadPeso(), getTextCeldaNormal2())));
				cell = new PdfPCell(p);
				tablaAux.addCell(cell);

				// Volumen
				p = new Paragraph();
				// Volume and its unit are added only when present. A missing unit leaves just the
				// number, and a missing volume leaves an empty cell.
				if (i.getVolumen() != null) {
					p.add((new Chunk(i.getVolumen(), getTextCeldaNormal2())));
				}
				if (i.getUnidadVolumen() != null) {
					p.add((new Chunk(" " + i.getUnidadVolumen(), getTextCeldaNormal2())));
				}
				cell = new PdfPCell(p);
				tablaAux.addCell(cell);

				// Datos del producto del item ...
				Paragraph pa = new Paragraph();
				Paragraph pb = new Paragraph();
				PdfPCell cellDescripcion;
				PdfPCell cellCantidad;
				if (i.getProdItem() != null) {
					DocumentoType.ItemsType.ItemType.ProdItemType.ProditemType pi = null;
					// An item's products stack in two parallel cells, one description and one
					// quantity per line. A newline goes in only between products, so two products
					// give exactly two lines in each cell with no trailing blank line.
					for (Iterator iterPI = i.getProdItem().getProditem().iterator();iterPI.hasNext();) {
						pi = (DocumentoType.ItemsType.ItemType.ProdItemType.ProditemType) iterPI.next();
						
						// Descripcion ...
						pa.add((new Chunk(pi.getDescripcion(), getTextCeldaNormal2())));

						// Quantity and unit of measure are joined with a space, so 3 and UN give
						// "3 UN".
						pb.add((new Chunk(pi.getCantidad() + " " + pi.getUnidadMedida(), getTextCeldaNormal2())));

						if (iterPI.hasNext()) {
							pa.add((new Chunk("\n", getTextCeldaNormal2())));
							pb.add((new Chunk("\n", getTextCeldaNormal2())));
						}
					}
				} else {
					// Without products, both cells still get an empty chunk, so the row keeps its
					// seven cells.
					pa.add((new Chunk("", getTextCeldaNormal2())));
					pb.add((new Chunk("", getTextCeldaNormal2())));
				}
				cellDescripcion = new PdfPCell(pa);
				cellCantidad = new PdfPCell(pb);
				tablaAux.addCell(cellDescripcion);
				tablaAux.addCell(cellCantidad);

			}
			i = null;
		}

		// ---------------------------------
		cell = new PdfPCell(tablaAux);
		cell.setBorder(0);
		table.addCell(cell);

		table.addCell(cellSpace);

		// ----------------------------------------
		// TOTALES
		float[] widths7 = {(float) 0.125,(float) 0.125,(float) 0.125,(float) 0.125,(float) 0.125,(float) 0.125,(float) 0.125,(float) 0.125};
		// Eight equal columns hold the four label/value pairs in one row.
		tablaAux = new PdfPTable(widths7);
		
		// Totales ...
		// -----------------------------
		// Total Bultos ...
		p = new Paragraph();
		p.add((new Chunk("Total Bultos", getTextCeldaNegrita())));
		cell = new PdfPCell(p);
		cell.setBackgroundColor( new Color(205, 205, 205) );
		tablaAux.addCell(cell);

		p = new Paragraph();
		p.add((new Chunk(documento.getTotalBultos(), getTextCeldaNormal2())));
		cell = new PdfPCell(p);
		tablaAux.addCell(cell);

		// Total Peso ...
		// -----------------------------
		p = new Paragraph();
		p.add((new Chunk("Total Peso", getTextCeldaNegrita())));
		cell = new PdfPCell(p);
		cell.setBackgroundColor( new Color(205, 205, 205) );
		tablaAux.addCell(cell);

		p = new Paragraph();
		p.add((new Chunk(documento.getTotalPeso() + " " + documento.getUnidadPeso(), getTextCeldaNormal2())));
		cell = new PdfPCell(p);
		tablaAux.addCell(cell);

		// Total Volumen ...
		// -----------------------------
		p = new Paragraph();
		p.add((new Chunk("Total Volumen", getTextCeldaNegrita())));
		cell = new PdfPCell(p);
		cell.setBackgroundColor( new Color(205, 205, 205) );
		tablaAux.addCell(cell);

		p = new Paragraph();
		if (documento.getTotalVolumen() != null) {
			p.add((new Chunk(documento.getTotalVolumen(), getTextCeldaNormal2())));
		}
		if (documento.getUnidadVolumen() != null) {
			p.add((new Chunk(" " + documento.getUnidadVolumen(), getTextCeldaNormal2())));
		}
		cell = new PdfPCell(p);
		tablaAux.addCell(cell);

		// Parcial ...
		// -----------------------------
		p = new Paragraph();
		p.add((new Chunk("Parcial", getTextCeldaNegrita())));
		cell = new PdfPCell(p);
		cell.setBackgroundColor( new Color(205, 205, 205) );
		tablaAux.addCell(cell);

		p = new Paragraph();
		// The partial flag is shown as code and label, so "N" gives "[N] NO", and an unknown code
		// gives only the bracketed code.
		p.add((new Chunk("[" + documento.getParcial()+"] "+glosaSN(documento.getParcial()), getTextCeldaNormal2())));
		cell = new PdfPCell(p);
		tablaAux.addCell(cell);

		// ------------------------
		cell = new PdfPCell(tablaAux);
		cell.setBorder(0);
		table.addCell(cell);

		table.addCell(cellSpace);

		// --------------------------------
		// TRANSBORDOS
		float[] widths8 = { (float) 0.1, (float) 0.2, (float) 0.7 };
		// Three columns: a running number, the place code, and its looked-up description.
		tablaAux = new PdfPTable(widths8);

		// transbordos
		p = new Paragraph();
		p.add((new Chunk("TRANSBORDOS", getTextCeldaNegrita())));
		cell = new PdfPCell(p);
		cell.setBackgroundColor(new Color(205, 205, 205));
		cell.setColspan(3);
		tablaAux.addCell(cell);

		// n° 
		// ------------------------------------
		p = new Paragraph();
		p.add((new Chunk("N°", getTextCeldaNegrita())));
		cell = new PdfPCell(p);
		tablaAux.addCell(cell);

		// IATA
		// ------------------------------------
		p = new Paragraph();
		p.add((new Chunk("IATA", getTextCeldaNegrita())));
		cell = new PdfPCell(p);
		tablaAux.addCell(cell);

		// LUGAR
		// ------------------------------------
		p = new Paragraph();
		p.add((new Chunk("LUGAR", getTextCeldaNegrita())));
		cell = new PdfPCell(p);
		tablaAux.addCell(cell);

		// Celdas con la informacion ...
		int contador = 1;
		
		if (documento.getTransbordos() != null) {

			tf = null;
			for (Iterator iterTransbordo = documento.getTransbordos().getTransbordo().iterator();iterTransbordo.hasNext();) {
				tf = (DocumentoType.TransbordosType.TransbordoType) iterTransbordo.next();

				// CONTADOR --------------------------
				p = new Paragraph();
				// contador starts at 1 and counts transfers in list order, so the third transfer
				// is numbered 3.
				p.add((new Chunk(String.valueOf(contador), getTextCeldaNormal2())));
				cell = new PdfPCell(p);
				tablaAux.addCell(cell);

				// codigo lugar
				p = new Paragraph();
				p.add((new Chunk(tf.getCodLugar(), getTextCeldaNormal2())));
				cell = new PdfPCell(p);
				tablaAux.addCell(cell);
				
				// nombre del lugar IATA
				// --------------------------------------
				p = new Paragraph();
				// The description comes from getGlosaIATA. The lookup list was built from these
				// same transfer codes earlier, and the result is "" when a code is not found.
				p.add((new Chunk(getGlosaIATA(tf.getCodLugar()), getTextCeldaNormal2())));
				
				cell = new PdfPCell(p);
				tablaAux.addCell(cell);
				
				contador++;
			}			
			tf = null;
		}
		p = null;
		cell = null;

		// -------------------------------
		cell = new PdfPCell(tablaAux);
		cell.setBorder(0);
		table.addCell(cell);

		table.addCell(cellSpace);

		// ---------------------------------
		// OBSERVACIONES
		float[] widths9 = {(float) 0.3,(float) 0.7 };
		// Two columns: the remark name and its content, one row per remark. With no remarks, only
		// the headers appear.
		tablaAux = new PdfPTable(widths9);

		// observaciones
		p = new Paragraph();
		p.add((new Chunk("OBSERVACIONES", getTextCeldaNegrita())));
		cell = new PdfPCell(p);
		cell.setBackgroundColor(new Color(205, 205, 205));
		cell.setColspan(2);
		tablaAux.addCell(cell);
		
		// tipo
		p = new Paragraph();
		p.add((new Chunk("Tipo", getTextCeldaNegrita())));
		cell = new PdfPCell(p);
		tablaAux.addCell(cell);
		
		// Descripcion
		p = new Paragraph();
		p.add((new Chunk("Descripción", getTextCeldaNegrita())));
		cell = new PdfPCell(p);
		tablaAux.addCell(cell);
		
		DocumentoType.ObservacionesType.ObservacionType o = null;
		if (documento.getObservaciones() != null) {
			for (Iterator iterObservacion = documento.getObservaciones().getObservacion().iterator();iterObservacion.hasNext();) {
				o = (DocumentoType.ObservacionesType.ObservacionType) iterObservacion.next();

				// tipo
				p = new Paragraph();
				p.add((new Chunk(o.getNombre(), getTextCeldaNormal2())));
				cell = new PdfPCell(p);
				tablaAux.addCell(cell);
				
				// Descripcion
				p = new Paragraph();
				p.add((new Chunk(o.getContenido(), getTextCeldaNormal2())));
				cell = new PdfPCell(p);
				tablaAux.addCell(cell);
			}
		}
		o = null;
		p = null;
		cell = null;

		// --------------------------------------
		cell = new PdfPCell(tablaAux);
		cell.setBorder(0);
		// No spacer row follows, so the footer sits directly under the remarks.
		table.addCell(cell);

		// --------------------------------
		// FOLIO
		float[] widths10 = { (float) 0.25,(float) 0.25,(float) 0.20,(float) 0.30};
		// Footer grid of four columns. Each of its five rows has three blank borderless cells and
		// then one content cell, which places the folio label and value, the verification label,
		// the barcode and the verification text in the right-hand 30% column.
		tablaAux = new PdfPTable(widths10);

		// Celda en blanco o vacia hasta encontrar la imagen ...
		p = new Paragraph(" ",getTextCeldaNormal2());
		cellSpace = new PdfPCell(p);
		cellSpace.setBorder(0);
		cellSpace.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		tablaAux.addCell(cellSpace);
		
		p = new Paragraph(" ",getTextCeldaNormal2());
		cellSpace = new PdfPCell(p);
		cellSpace.setBorder(0);
		cellSpace.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		tablaAux.addCell(cellSpace);
		
		p = new Paragraph(" ",getTextCeldaNormal2());
		cellSpace = new PdfPCell(p);
		cellSpace.setBorder(0);
		cellSpace.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		tablaAux.addCell(cellSpace);
		
		// FOLIO ...
		// ------------------------------------
		p = new Paragraph("FOLIO",getTextCeldaNegrita());
		cell = new PdfPCell(p);
		cell.setBorder(0);
		cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
		// FOLIO is bottom-aligned and its value in the next row is top-aligned, so the two cells
		// read as one label/value pair.
		cell.setVerticalAlignment(PdfPCell.ALIGN_BOTTOM);
		tablaAux.addCell(cell);
		
		p = new Paragraph(" ",getTextCeldaNormal2());
		cellSpace = new PdfPCell(p);
		cellSpace.setBorder(0);
		cellSpace.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		tablaAux.addCell(cellSpace);

		p = new Paragraph(" ",getTextCeldaNormal2());
		cellSpace = new PdfPCell(p);
		cellSpace.setBorder(0);
		cellSpace.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		tablaAux.addCell(cellSpace);
		
		p = new Paragraph(" ",getTextCeldaNormal2());
		cellSpace = new PdfPCell(p);
		cellSpace.setBorder(0);
		cellSpace.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		tablaAux.addCell(cellSpace);

		// Valor Folio ...
		// ------------------------------------
		p = new Paragraph(this.folio,getTextCeldaNormal2());
		cell = new PdfPCell(p);
		cell.setBorder(0);
		cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
		cell.setVerticalAlignment(PdfPCell.ALIGN_TOP);
		tablaAux.addCell(cell);

		// Celda en blanco o vacia hasta encontrar la imagen ...
		p = new Paragraph(" ",getTextCeldaNormal2());
		cellSpace = new PdfPCell(p);
		cellSpace.setBorder(0);
		cellSpace.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		tablaAux.addCell(cellSpace);
		
		p = new Paragraph(" ",getTextCeldaNormal2());
		cellSpace = new PdfPCell(p);
		cellSpace.setBorder(0);
		cellSpace.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		tablaAux.addCell(cellSpace);
		
		p = new Paragraph(" ",getTextCeldaNormal2());
		cellSpace = new PdfPCell(p);
		cellSpace.setBorder(0);
		cellSpace.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		tablaAux.addCell(cellSpace);

		// COD VERIFICACION ...
		// ------------------------------------
		p = new Paragraph("CÓDIGO DE VERIFICACIÓN",getTextCeldaNegrita());
		cell = new PdfPCell(p);
		cell.setBorder(0);
		cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
		cell.setVerticalAlignment(PdfPCell.ALIGN_TOP);
		tablaAux.addCell(cell);
		
		p = new Paragraph(" ",getTextCeldaNormal2());
		cellSpace = new PdfPCell(p);
		cellSpace.setBorder(0);
		cellSpace.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		tablaAux.addCell(cellSpace);

		p = new Paragraph(" ",getTextCeldaNormal2());
		cellSpace = new PdfPCell(p);
		cellSpace.setBorder(0);
		cellSpace.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		tablaAux.addCell(cellSpace);
		
		p = new Paragraph(" ",getTextCeldaNormal2());
		cellSpace = new PdfPCell(p);
		cellSpace.setBorder(0);
		cellSpace.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		tablaAux.addCell(cellSpace);
		
		// Codigo Barra ...
		// ------------------------------------
		cell = new PdfPCell(codigoBarra(MD5.calcHashHex(codVerif)));
		cell.setBorder(0);
		cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
		cell.setVerticalAlignment(PdfPCell.ALIGN_BOTTOM);
		tablaAux.addCell(cell);
		p = null;

		p = new Paragraph(" ",getTextCeldaNormal2());
		cellSpace = new PdfPCell(p);
		cellSpace.setBorder(0);
		cellSpace.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		tablaAux.addCell(cellSpace);

		p = new Paragraph(" ",getTextCeldaNormal2());
		cellSpace = new PdfPCell(p);
		cellSpace.setBorder(0);
		cellSpace.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		tablaAux.addCell(cellSpace);
		
		p = new Paragraph(" ",getTextCeldaNormal2());
		cellSpace = new PdfPCell(p);
		cellSpace.setBorder(0);
		cellSpace.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		tablaAux.addCell(cellSpace);

		// Valor Cod verificacion ...
		// ------------------------------------
		p = new Paragraph(MD5.calcHashHex(codVerif),getTextCeldaNormal2());
		cell = new PdfPCell(p);
		cell.setBorder(0);
		cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
		cell.setVerticalAlignment(PdfPCell.ALIGN_TOP);
		tablaAux.addCell(cell);
		
		// -----------------------------------
		cell = new PdfPCell(tablaAux);
		cell.setBorder(0);
		table.addCell(cell);

		return table;
	}
	
	
	/**
	 * Finds the place description for codigo in glosasIATA. It returns "" when element 0 reads
	 * "error", when the list holds only that element, or when nothing matches. Otherwise it
	 * returns the first entry whose valor equals codigo, with both sides trimmed and upper-cased.
	 * For example, codigo " aaa " matches valor "AAA" with descripcion " X ", nombreciudad "Y" and
	 * nombrepais "Z " and gives "X, Y, Z". glosasIATA must hold at least one element.
	 */
	private String getGlosaIATA(String codigo) {

		// Atributos ...
		String nombreCiudad = "";
		String nombrePais = "";
		String descripcion = "";
		
		int cantidad = 0;
		String cadena = "";
		
		String nombreCiudad_aux = "";
		String nombrePais_aux = "";
		String descripcion_aux = "";
		String codigo_aux = "";
		
		// objetos
		Hashtable hAux;
		
		// The toString of element 0 is compared, so the status entry can be any object whose text
		// is exactly "error".
		if (glosasIATA.get(0).toString().equals("error")) {
			return cadena;
		}
		
		cantidad = glosasIATA.size();
	
		// With only the status element there is nothing to search, and cadena stays "".
		if (cantidad > 1) {
			// Para comparar los codigos ... 
			codigo_aux = codigo.trim().toUpperCase();

			// recorro el array; el primer elemento no es una glosa ...
			for (int i = 1; i < glosasIATA.size(); i++) {
				
				// lo vuelvo un objeto auxiliar
				hAux = (Hashtable)glosasIATA.get(i);
				
				// valor is cast to String and trimmed, so every entry must carry it. The break
				// stops at the first match, and a match must also carry the three description
				// keys, which are trimmed next.
				if (((String)hAux.get("valor")).trim().toUpperCase().equals(codigo_aux)) {
					// Obtengo los datos del hashmap ...
					descripcion = (String) hAux.get("descripcion");
					nombreCiudad = (String) hAux.get("nombreciudad");
					nombrePais = (String) hAux.get("nombrepais");

					// Recorto si es necesario
					descripcion_aux = descripcion.trim();
					nombreCiudad_aux = nombreCiudad.trim();
					nombrePais_aux = nombrePais.trim();

					// ok
					cadena = descripcion_aux + ", " + nombreCiudad_aux + ", " + nombrePais_aux;
					break;
				}
			}
		}
		
		// Libero referencias ...
		hAux = null;

		// Devuelvo la cadena
		return cadena;
	}
	
	
	// ------------------------------------
	// font tipo de letra
	// ------------------------------------
	private Font getFontTituloGobierno() {
		BaseFont bf = null;
		try {
			// Each call reads the font file again, from a path relative to the working directory,
			// with the Cp1252 encoding that covers the accented letters in the labels, and without
			// embedding it. A load failure is only printed, and the Font is then built with a null
			// BaseFont.
			bf = BaseFont.createFont("src/fonts/verdana.TTF",
					"Cp1252", false);
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 8-point regular, used only for the header text beside the logo.
		return new Font(bf, 8);
	}
	
	// ------------------------------------
	private Font getFontTituloBL() {
		// Same loading and failure handling as the header font, on a different file, giving the
		// 20-point bold form title.
		BaseFont bf = null;
		try {
			bf = BaseFont.createFont("src/fonts/ARIAL.TTF",
					BaseFont.CP1252, false);
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new Font(bf, 20, Font.BOLD);
	}

	
	// ------------------------------------
	private Font getTextCeldaNegrita() {
		BaseFont bf = null;
		try {
			bf = BaseFont.createFont("src/fonts/ARIAL.TTF",
					BaseFont.CP1252, false);
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 8-point bold, used for every label and section heading.
		return new Font(bf, 8, Font.BOLD);
	}

	// ------------------------------------
	private Font getTextCeldaNormal() {
		BaseFont bf = null;
		try {
			bf = BaseFont.createFont("src/fonts/ARIAL.TTF",
					BaseFont.CP1252, false);
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new Font(bf, 8);
	}

	// ------------------------------------
	private Font getTextCeldaNormal2() {
		BaseFont bf = null;
		try {
			bf = BaseFont.createFont("src/fonts/ARIAL.TTF",
					BaseFont.CP1252, false);
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 7-point regular, used for every data value and for the footer blanks.
		return new Font(bf, 7);
	}
	
	// ------------------------------------
	private Font getTextTituloCursiva() {
		BaseFont bf = null;
		try {
			bf = BaseFont.createFont("src/fonts/ARIAL.TTF",
					BaseFont.CP1252, false);
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new Font(bf, 10, Font.ITALIC);
	}

	
	/**
	 * Maps a payment-condition code to its label after trim and upper-case: "P" gives Prepaid, "C"
	 * gives Collect, and anything else gives "". codigo must not be null; when no charge exists it
	 * arrives as "".
	 */
	private String glosaCondicionPago(String codigo) {
		if ("P".equals(codigo.trim().toUpperCase())) return "Prepaid";
		if ("C".equals(codigo.trim().toUpperCase())) return "Collect";
		return "";
	}

	/**
	 * Same pattern for the operation direction: "I" gives Ingreso, "S" gives Salida, and anything
	 * else gives "".
	 */
	private String glosaSentidoOp(String codigo) {
		if ("I".equals(codigo.trim().toUpperCase())) return "Ingreso";
		if ("S".equals(codigo.trim().toUpperCase())) return "Salida";
		return "";
	}

	/**
	 * Yes/no label for single-letter flags: "s" or " S " give SI, "N" gives NO, and anything else
	 * gives "". Used for the dangerous-cargo and partial flags.
	 */
	private String glosaSN(String codigo) {
		if ("S".equals(codigo.trim().toUpperCase())) return "SI";
		if ("N".equals(codigo.trim().toUpperCase())) return "NO";
		return "";
	}
	
	/**
	 * Builds a Code 128 barcode of cadena with bar height 15, bar width 1, resolution 75 and no
	 * printed text, converts it through an AWT image into an iText Image, and scales it to 45%.
	 * Every exception is printed and null is returned instead of an image.
	 */
	private Image codigoBarra(String cadena) {
		Image img = null;
		// Alto y ancho de las barras ...
		int alto=15;
		int ancho=1;
		int resolucion=75;
		float porcentaje=45;
		// Sin texto bajo las barras ...
		boolean label=false;
		
		// Objeto barecode ...
		Barcode bar = null;
		
		try {
			bar = BarcodeFactory.createCode128(cadena);
			bar.setBarHeight( alto );
			bar.setBarWidth(ancho);
			bar.setResolution(resolucion);
			bar.setDrawingText(label);
			// BarcodeImageHandler renders the bars, and the default Toolkit turns the rendered
			// image's source into an AWT Image that Image.getInstance accepts. Passing null as the
			// color leaves transparent pixels unchanged.
			img = Image.getInstance((Toolkit.getDefaultToolkit().createImage(
					BarcodeImageHandler.getImage(bar).getSource())), null);
			img.scalePercent(porcentaje);
		
		} catch (OutputException e1) {
			e1.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (BarcodeException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return img;
	}
	
}
