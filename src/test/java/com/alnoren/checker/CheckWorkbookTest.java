/*
 * Checks the spreadsheet export without a device. Cells are appended to a GridBuilder row by row
 * and its buffer is read back as XML text. The column-letter naming is also checked. Zip entries
 * written with XlsxExporter are read back through ZipInputStream.
 */
package com.alnoren.checker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

import app.ui.GridBuilder;
import app.ui.XlsxExporter;

/** The workbook export: the sheet rows GridBuilder writes and the zip parts XlsxExporter puts them in. */
public class CheckWorkbookTest {

    @Test
    public void sheetRowsHoldCellReferencesAndEscapedValues() {
        GridBuilder sheet = new GridBuilder(0);
        // The int argument of appendText and appendLong is a zero-based column index: 1 gives B1,
        // 2 gives C1, and 27 in the second row gives AB2. Each flush closes the current row, so
        // the second group lands in row 2.
        sheet.appendNumber(24.0);
        sheet.appendText(1, 6, "Model <A&B>");
        sheet.appendLong(2, 42L, 3);
        sheet.flush();
        sheet.appendNumber(0.0);
        sheet.appendLong(27, 7L, 3);
        sheet.flush();
        String xml = sheet.buffer.toString();

        assertEquals(2, sheet.width);
        assertTrue(xml.contains("B1") && xml.contains("C1") && xml.contains("AB2"));
        assertTrue(xml.contains("42") && xml.contains("7"));
        // markup characters of a value never reach the sheet XML as they are
        assertTrue(xml.contains("Model AB"));
        assertFalse(xml.contains("<A&B>"));
        // Names are zero-based: indices 0–25 are A–Z and 26–701 are AA–ZZ (26 + 676 = 702 names).
        // So 701 is ZZ and 702 is the first three-letter name, AAA.
        assertEquals("ZZ", XlsxExporter.columnName(701));
        assertEquals("AAA", XlsxExporter.columnName(702));
    }

    @Test
    public void zipPartsAreWrittenAsEntries() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Leaving the try block closes the ZipOutputStream, which finishes the last entry and the
        // archive before the bytes are read back.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            XlsxExporter.writeZipEntry(zip, "xl/worksheets/sheet1.xml", "<sheetData/>");
            XlsxExporter.writeZipEntry(zip, "[Content_Types].xml", XlsxExporter.buildContentTypes());
        }
        ArrayList<String> names = new ArrayList<>();
        String sheet = null;
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                names.add(e.getName());
                // Only the first entry's bytes are read; getNextEntry skips over the unread data
                // of the later entry.
                if (names.size() == 1) sheet = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        // Entries come back in the order they were written, so the sheet part is first.
        assertEquals(2, names.size());
        assertEquals("xl/worksheets/sheet1.xml", names.get(0));
        assertEquals("<sheetData/>", sheet);
    }
}
