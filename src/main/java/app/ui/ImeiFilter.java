/*
 * Reads a whole imported file into memory, refusing anything over MAX_BYTES, and gathers its IMEIs
 * into an insertion-ordered set, so a repeated IMEI is kept once at its first position. readImeis
 * checks the declared size, reads through readLimited and passes the bytes to extract, which picks
 * a reader from the leading signature bytes, then from the file name and content. The spreadsheet
 * and HTML readers pass cell text through collectCell, and every path ends in collect, which keeps
 * only runs of exactly 15 digits. The binary reader also adds whole-number NUMBER records
 * directly.
 */
package app.ui;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/** Reads the IMEIs out of an imported file: .xlsx, .xls (HTML table or binary), HTML, plain text or CSV. */
public final class ImeiFilter {
    /**
     * 10 MiB, that is 10,485,760 bytes.
     */
    public static final int MAX_BYTES = 10 * 1024 * 1024;
    /**
     * Group 1 is a td or th tag's attributes and group 2 its content up to the next cell start or
     * a closing cell, row or table tag, so a cell without a closing tag still ends at the next
     * cell.
     */
    public static final Pattern CELL = Pattern.compile("(?is)<t[dh]\\b([^>]*)>(.*?)(?=<t[dh]\\b|</t[dh]>|</tr>|</table>)");
    public static final Pattern NUM_ATTR = Pattern.compile("(?i)x:num\\s*=\\s*\"([^\"]*)\"");

    public static ImportResult readImeis(ContentResolver resolver, Uri uri, String fileName) throws Exception {
        long declared = -1;
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{OpenableColumns.SIZE}, null, null, null);
            // A failed size query is ignored: declared stays -1, and readLimited alone then
            // enforces the limit.
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) declared = cursor.getLong(0);
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) cursor.close();
        }
        if (declared > MAX_BYTES) throw new SizeLimitException((int) Math.min(declared, Integer.MAX_VALUE));
        InputStream in = resolver.openInputStream(uri);
        if (in == null) throw new IOException(String.valueOf(uri));
        byte[] data;
        try {
            data = readLimited(in, MAX_BYTES);
        } finally {
            in.close();
        }
        return new ImportResult(extract(data, fileName));
    }

    public static byte[] readLimited(InputStream in, int limit) throws IOException, SizeLimitException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int total = 0;
        // Reading stops when read returns -1. The check runs after each chunk, so exactly limit
        // bytes pass, while one byte more throws with the running total.
        for (int n; (n = in.read(buf)) > 0; ) {
            total += n;
            if (total > limit) throw new SizeLimitException(total);
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static LinkedHashSet<String> extract(byte[] data, String fileName) throws Exception {
        LinkedHashSet<String> imeis = new LinkedHashSet<>();
        String name = fileName == null ? "" : fileName.toLowerCase(Locale.ROOT);
        // A zip local-file signature marks an .xlsx package, whatever the file name says.
        if (data.length >= 4 && data[0] == 'P' && data[1] == 'K' && data[2] == 3 && data[3] == 4) {
            readXlsx(data, imeis);
        } else if (data.length >= 8 && (data[0] & 0xFF) == 0xD0 && (data[1] & 0xFF) == 0xCF
                && (data[2] & 0xFF) == 0x11 && (data[3] & 0xFF) == 0xE0) {
            // These are the first four bytes of an OLE2 compound document, the container of a
            // binary .xls.
            readBinaryXls(data, imeis);
        } else {
            String text = decodeText(data);
            // A file named .xls without the binary signature is read as an HTML table. So is any
            // text that starts with '<' or contains <table in any case.
            if (name.endsWith(".htm") || name.endsWith(".html") || name.endsWith(".xls")
                    || text.trim().startsWith("<") || text.toLowerCase(Locale.ROOT).contains("<table")) {
                readHtml(text, imeis);
            } else {
                collect(text, imeis);
            }
        }
        return imeis;
    }

    /** Adds every run of exactly 15 digits (any script's digits, written as ASCII). */
    public static void collect(CharSequence text, LinkedHashSet<String> out) {
        StringBuilder run = new StringBuilder();
        // The loop runs one step past the end with d = -1, so that a digit run at the very end of
        // the text is flushed too.
        for (int i = 0, n = text.length(); i <= n; i++) {
            // Character.digit also maps other scripts' digits, such as Arabic-Indic ones, to 0-9.
            int d = i < n ? Character.digit(text.charAt(i), 10) : -1;
            if (d >= 0) {
                run.append((char) ('0' + d));
                continue;
            }
            // Only a run of exactly 15 digits counts: 16 digits in a row yield nothing, not a
            // 15-digit prefix.
            if (run.length() == 15) out.add(run.toString());
            run.setLength(0);
        }
    }

    /** A numeric cell value such as 3.52099001761481E14 written out in full; IMEIs in other text as they are. */
    public static void collectCell(String value, LinkedHashSet<String> out) {
        String v = value.trim();
        // This is scientific form with a non-negative exponent. For example, 3.52099001761481E14
        // has precision 15, and toBigIntegerExact gives 352099001761481.
        if (v.matches("[0-9.]+[eE][+]?[0-9]+")) {
            try {
                // If a fraction remains after scaling, toBigIntegerExact throws. v then stays as
                // written, and only its literal digit runs are scanned.
                java.math.BigDecimal number = new java.math.BigDecimal(v);
                // a rounded display value such as 3.52099E+14 is not an IMEI
                v = number.precision() >= 12 ? number.toBigIntegerExact().toString() : "";
            } catch (ArithmeticException | NumberFormatException ignored) {
            }
        } else if (v.matches("[0-9]{15}\\.0+")) {
            v = v.substring(0, v.indexOf('.'));
        }
        collect(v, out);
    }

    public static String decodeText(byte[] data) {
        // A byte-order mark selects UTF-16LE, UTF-16BE or UTF-8 and is skipped. Without one, the
        // bytes are read as UTF-8.
        if (data.length >= 2 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xFE)
            return new String(data, 2, data.length - 2, StandardCharsets.UTF_16LE);
        if (data.length >= 2 && (data[0] & 0xFF) == 0xFE && (data[1] & 0xFF) == 0xFF)
            return new String(data, 2, data.length - 2, StandardCharsets.UTF_16BE);
        if (data.length >= 3 && (data[0] & 0xFF) == 0xEF && (data[1] & 0xFF) == 0xBB && (data[2] & 0xFF) == 0xBF)
            return new String(data, 3, data.length - 3, StandardCharsets.UTF_8);
        return new String(data, StandardCharsets.UTF_8);
    }

    public static void readHtml(String html, LinkedHashSet<String> out) {
        // Comments and script or style blocks are blanked first, so their numbers are not
        // collected. The \1 backreference makes a block end only at its own closing tag.
        String clean = html.replaceAll("(?is)<!--.*?-->|<(script|style)\\b.*?</\\1\\s*>", " ");
        Matcher m = CELL.matcher(clean);
        // This stays false when no td or th is found, and the whole tag-stripped text is then
        // scanned instead.
        boolean cells = false;
        while (m.find()) {
            cells = true;
            Matcher num = NUM_ATTR.matcher(m.group(1));
            // The x:num value and the shown text are both collected. The set keeps a single copy
            // when they give the same IMEI.
            if (num.find()) collectCell(num.group(1), out);
            // Inner tags become spaces, so digits split by markup are not joined into one run.
            String text = m.group(2).replaceAll("(?s)<[^>]*>", " ").replace("&nbsp;", " ").replace("&#160;", " ");
            collectCell(text, out);
        }
        if (!cells) collect(clean.replaceAll("(?s)<[^>]*>", " "), out);
    }

    public static void readXlsx(byte[] data, LinkedHashSet<String> out) throws Exception {
        byte[] shared = null;
        // Entries are sorted by name, so sheets are read in string order: sheet1.xml, sheet10.xml,
        // sheet2.xml.
        TreeMap<String, byte[]> sheets = new TreeMap<>();
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data));
        try {
            // Every entry is buffered first because shared-string cells in a sheet need the
            // strings list, which may come later in the zip.
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                String entry = e.getName();
                if (entry.equals("xl/sharedStrings.xml")) {
                    // Each entry is capped at 100 MiB, ten times MAX_BYTES, since unzipped XML can
                    // be far larger than the file.
                    shared = readLimited(zip, MAX_BYTES * 10);
                } else if (entry.startsWith("xl/worksheets/") && entry.endsWith(".xml")) {
                    sheets.put(entry, readLimited(zip, MAX_BYTES * 10));
                }
            }
        } finally {
            zip.close();
        }
        List<String> strings = new ArrayList<>();
        if (shared != null) parse(shared, new XlsxHandler(strings, false, out));
        for (byte[] sheet : sheets.values()) parse(sheet, new XlsxHandler(strings, true, out));
    }

    public static void parse(byte[] xml, DefaultHandler handler) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        try {
            // Documents with a DOCTYPE are rejected where the parser supports this feature.
            // Otherwise the setting is skipped and parsing goes on.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (Exception ignored) {
        }
        SAXParser parser = factory.newSAXParser();
        parser.parse(new ByteArrayInputStream(xml), handler);
    }

    /** Shared strings (sheet false: fills strings) or one worksheet (adds the IMEIs of its cells). */
    public static final class XlsxHandler extends DefaultHandler {
        public final List<String> strings;
        public final boolean sheet;
        public final LinkedHashSet<String> out;
        public final StringBuilder text = new StringBuilder();
        public String cellType = "";
        public boolean inText;

        public XlsxHandler(List<String> strings, boolean sheet, LinkedHashSet<String> out) {
            this.strings = strings;
            this.sheet = sheet;
            this.out = out;
        }

        public static String local(String qName) {
            // This drops a namespace prefix, so x:c gives c. With no colon, indexOf gives -1 and
            // the whole name is kept.
            return qName.substring(qName.indexOf(':') + 1);
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attrs) {
            String tag = local(qName);
            if (!sheet) {
                if (tag.equals("si")) text.setLength(0);
                // Once a t opens, inText stays on until it closes, so the text of every t run in
                // one si is joined.
                inText = tag.equals("t") || inText;
            } else if (tag.equals("c")) {
                String t = attrs.getValue("t");
                cellType = t == null ? "" : t;
                text.setLength(0);
            } else if (tag.equals("v") || tag.equals("t")) {
                inText = true;
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            if (inText) text.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            String tag = local(qName);
            if (tag.equals("t") || tag.equals("v")) inText = false;
            if (!sheet) {
                // Each si adds one entry, so a list index equals the shared-string index that
                // sheet cells hold.
                if (tag.equals("si")) strings.add(text.toString());
            } else if (tag.equals("c")) {
                String value = text.toString();
                if (cellType.equals("s")) {
                    try {
                        int index = Integer.parseInt(value.trim());
                        // An out-of-range or non-numeric index gives an empty value, which
                        // collects nothing.
                        value = index >= 0 && index < strings.size() ? strings.get(index) : "";
                    } catch (NumberFormatException e) {
                        value = "";
                    }
                }
                collectCell(value, out);
            }
        }
    }

    /** Binary (BIFF) .xls: numeric cells from NUMBER records, text from 8-bit and UTF-16 runs. */
    public static void readBinaryXls(byte[] data, LinkedHashSet<String> out) {
        ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        // Every byte offset is tried as a record start. A NUMBER header is type 0x0203 with length
        // 14, and 4 header bytes plus 14 body bytes give the i + 18 bound.
        for (int i = 0; i + 18 <= data.length; i++) {
            if (buf.getShort(i) == 0x0203 && buf.getShort(i + 2) == 14) {
                double v = buf.getDouble(i + 10);
                // Only whole numbers from 1e14 up to below 1e15 are kept, which have exactly 15
                // digits. For example, 352099001761481.0 gives 352099001761481.
                if (v >= 1e14 && v < 1e15 && v == Math.rint(v)) out.add(String.valueOf((long) v));
            }
        }
        // Latin-1 reads one character per byte to catch 8-bit strings. UTF-16LE at offsets 0 and 1
        // catches two-byte strings at even or odd offsets.
        collect(new String(data, StandardCharsets.ISO_8859_1), out);
        collect(new String(data, StandardCharsets.UTF_16LE), out);
        if (data.length > 1) collect(new String(data, 1, data.length - 1, StandardCharsets.UTF_16LE), out);
    }
}
