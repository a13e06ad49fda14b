/*
 * Writes small files of each importable type to a temporary folder and reads them back through
 * ImeiFilter.readImeis, using Robolectric's content resolver with a file Uri and the file name.
 * Together the cases show that only runs of exactly 15 digits are taken and that repeats are
 * dropped in first-seen order. They also show that spreadsheet cells are read from both shared
 * strings and numeric values, and that a file above 10 MiB ends in SizeLimitException.
 */
package com.alnoren.checker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.ui.ImeiFilter;
import app.ui.SizeLimitException;

/** The IMEI file reader (ImeiFilter.readImeis) on the file types the import accepts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImportFileReaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ArrayList<String> read(File file) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Copies the imeis collection into a list in its iteration order, so the assertions check
        // order as well as content.
        return new ArrayList<>(ImeiFilter.readImeis(resolver, Uri.fromFile(file), file.getName()).imeis);
    }

    private File write(String name, byte[] data) throws Exception {
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    @Test
    public void xlsxSharedStringsAndNumericCells() throws Exception {
        File file = folder.newFile("devices.xlsx");
        // A minimal xlsx: a zip holding only the shared-strings table and one sheet, which is
        // enough for the reader to resolve the cells.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("xl/sharedStrings.xml"));
            zip.write(("<?xml version=\"1.0\"?><sst xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\">"
                    + "<si><t>IMEI</t></si><si><r><t>3569380356</t></r><r><t>43809</t></r></si></sst>").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("xl/worksheets/sheet1.xml"));
            zip.write(("<worksheet xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\"><sheetData>"
                    + "<row r=\"1\"><c r=\"A1\" t=\"s\"><v>0</v></c></row>"
                    + "<row r=\"2\"><c r=\"A2\" t=\"s\"><v>1</v></c></row>"
                    + "<row r=\"3\"><c r=\"A3\"><v>3.52099001761481E14</v></c><c r=\"B3\"><v>12345</v></c></row>"
                    + "</sheetData></worksheet>").getBytes(StandardCharsets.UTF_8));
        }
        // Row 1 points to shared string 0, IMEI, which has no digits. Row 2 points to string 1,
        // whose two rich-text runs join into 356938035643809. A3's scientific value
        // 3.52099001761481E14 expands to 352099001761481, and B3's 12345 is too short.
        assertEquals(Arrays.asList("356938035643809", "352099001761481"), read(file));
    }

    @Test
    public void htmlTableSavedAsXls() throws Exception {
        String html = "<html><body><table><tr><th>IMEI</th><th>Note</th></tr>"
                + "<tr><td x:num=\"490154203237518\">4.90154E+14</td><td>new</td></tr>"
                + "<tr><td>35-209900-176148-1</td><td>1234567890123456</td></tr></table></body></html>";
        // The IMEI comes from the cell's x:num attribute, not its rounded 4.90154E+14 text; the
        // dashed number and the 16-digit value in the second row give nothing.
        assertEquals(Arrays.asList("490154203237518"), read(write("export.xls", html.getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    public void textAndCsvTakeOnlyFifteenDigitRuns() throws Exception {
        String text = "imei,model\n356938035643809,A1\n35693803564380;short\n3569380356438091 too long\n"
                + "\u0664\u0669\u0660\u0661\u0665\u0664\u0662\u0660\u0663\u0662\u0663\u0667\u0665\u0661\u0668\n356938035643809\n";
        // Of the candidates, the 14- and 16-digit runs are rejected and the repeated
        // 356938035643809 on the last line is dropped, so the escaped-digit line is the source of
        // the second expected entry.
        assertEquals(Arrays.asList("356938035643809", "490154203237518"), read(write("list.csv", text.getBytes(StandardCharsets.UTF_8))));
        assertEquals(0, read(write("none.txt", "no numbers here".getBytes(StandardCharsets.UTF_8))).size());
    }

    @Test
    public void fileOverTenMegabytesIsRefused() throws Exception {
        // 10 × 1024 × 1024 + 1 = 10,485,761 zero bytes, one byte over the limit, which the
        // exception reports as 10 megabytes.
        File big = write("big.txt", new byte[10 * 1024 * 1024 + 1]);
        try {
            read(big);
            fail("read a file over the limit");
        } catch (SizeLimitException e) {
            assertEquals(10, e.megabytes);
        }
    }
}
