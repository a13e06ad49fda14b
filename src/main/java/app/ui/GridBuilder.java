/*
 * Builds one of two things, chosen by kind. With kind 0 it holds a symbol's metadata, its bounding
 * box and an array of detection columns; it can clean a side column's row entries and print the
 * columns as a text table. With kind 1 it builds sheet XML row by row into a large buffer. Each
 * row is started by appendNumber, filled into current by the append and addSpan methods, then
 * moved into buffer by flush, so cells must be added between those two calls.
 */
package app.ui;

import java.util.List;

public final class GridBuilder {
    /**
     * Holds the metadata row in kind 0 and the StringBuilder that receives finished rows in kind
     * 1.
     */
    public final Object buffer;
    /**
     * Holds an array of width + 2 column slots in kind 0 and a list of range strings added by
     * addSpan in kind 1.
     */
    public final Object rows;
    /**
     * Holds the column count in kind 0; in kind 1 it is the number of the current row, starting at
     * 0 so the first row is 1.
     */
    public int width;
    /**
     * Holds the bounding box in kind 0 and the open row's builder in kind 1; flush sets it to
     * null.
     */
    public Object current;
    // 0 = table of detection columns, 1 = sheet XML builder
    public int kind;

    public GridBuilder(SymbolRow metadata, BoundingBox box) {
        this.kind = 0;
        this.buffer = metadata;
        this.width = metadata.base;
        this.current = box;
        // Two extra slots go around the width data columns; toString reads slot 0 or slot width +
        // 1.
        this.rows = new BinaryBitmap[this.width + 2];
    }

    public GridBuilder() {
        this.kind = 1;
        this.buffer = new StringBuilder(65536);
        this.rows = new java.util.ArrayList();
        this.width = 0;
    }

    public GridBuilder(int ignored) {
        this();
        this.kind = 1;
    }

    public final void appendNumber(double height) {
        // Row numbers start at 1 because width starts at 0, and every cell reference in this row
        // uses this number.
        this.width += 1;
        this.current = new StringBuilder(256);
        ((StringBuilder) this.current).append(Decryptor.fogger.decrypt(new byte[]{  }, new byte[]{  })).append(this.width).append('"');
        // The height is written only when positive. Whole values are written without a fraction
        // (15.0 gives 15); others go through a US-locale format, so the decimal separator does not
        // follow the default locale.
        if (height > 0) {
            ((StringBuilder) this.current).append(Decryptor.fogger.decrypt(new byte[]{  }, new byte[]{  }));
            ((StringBuilder) this.current).append(height == Math.rint(height) ? String.valueOf((long) height) : String.format(java.util.Locale.US, Decryptor.fogger.decrypt(new byte[]{  }, new byte[]{  }), height)).append(Decryptor.fogger.decrypt(new byte[]{  }, new byte[]{  }));
        }
        ((StringBuilder) this.current).append('>');
    }

    // Drops entries of the side column whose row numbers do not fit the expected row sequence.
    public final void compactRow(BinaryBitmap column) {
        if (column == null) {
            return;
        }
        EdgeSideDetector sideColumn = (EdgeSideDetector) column;
        SymbolRow metadata = (SymbolRow) this.buffer;
        SymbolRow[] symbols = (SymbolRow[]) sideColumn.data;
        // Keys are computed before removeInconsistent and the scan below, which both read
        // symbol.key.
        for (SymbolRow symbol : symbols) {
            if (symbol != null) {
                symbol.computeKey();
            }
        }
        sideColumn.removeInconsistent(symbols, metadata);
        BoundingBox box = (BoundingBox) sideColumn.box;
        boolean isLeft = sideColumn.isLeft;
        // The side chosen by isLeft gives the top and bottom corners that limit the scan to
        // codeword indexes inside the box.
        FloatPoint top = isLeft ? box.topLeft : box.topRight;
        FloatPoint bottom = isLeft ? box.bottomLeft : box.bottomRight;
        int index = sideColumn.toCodewordIndex((int) top.posY);
        int endIndex = sideColumn.toCodewordIndex((int) bottom.posY);
        // lastRow starts at -1, so a first symbol with key 0 counts as the next row (rowDiff 1).
        int lastRow = -1;
        int maxRowHeight = 1;
        int rowHeight = 0;
        for (; index < endIndex; index++) {
            SymbolRow symbol = symbols[index];
            if (symbol == null) {
                continue;
            }
            int rowNumber = symbol.key;
            int rowDiff = rowNumber - lastRow;
            // Another codeword in the same row only lengthens the current run.
            if (rowDiff == 0) {
                rowHeight++;
                continue;
            }
            if (rowDiff == 1) {
                maxRowHeight = Math.max(maxRowHeight, rowHeight);
                lastRow = symbol.key;
            } else {
                // Keys that go backwards, reach metadata.key or jump further than there are
                // earlier slots are dropped at once.
                if (rowDiff < 0 || rowNumber >= metadata.key || rowDiff > index) {
                    symbols[index] = null;
                    continue;
                }
                // Gaps are scaled by the tallest row run so far minus 2. For example, lastRow 3,
                // key 5 and maxRowHeight 4 give 2 * 2 = 4, so slots index-1 to index-4 must all be
                // empty for the entry to stay.
                if (maxRowHeight > 2) {
                    rowDiff *= maxRowHeight - 2;
                }
                // The jump is kept only if it fits in the earlier slots and none of the slots it
                // covers holds an entry.
                boolean remove = rowDiff >= index;
                for (int back = 1; back <= rowDiff && !remove; back++) {
                    remove = symbols[index - back] != null;
                }
                if (remove) {
                    symbols[index] = null;
                    continue;
                }
                lastRow = symbol.key;
            }
            // A new accepted row starts a run of one codeword.
            rowHeight = 1;
        }
    }

    /**
     * Writes a cell with only a style, addressed by column and the current row; appendNumber must
     * have opened a row first.
     */
    public final void appendCell(int column, int style) {
        ((StringBuilder) this.current).append(Decryptor.fogger.decrypt(new byte[]{  }, new byte[]{  })).append(XlsxExporter.cellRef(column, this.width)).append(Decryptor.fogger.decrypt(new byte[]{  }, new byte[]{  })).append(style).append(Decryptor.fogger.decrypt(new byte[]{  }, new byte[]{  }));
    }

    public final void appendEntry(int column, String text, long value, int style) {
        ((StringBuilder) this.current).append(Decryptor.fogger.decrypt(new byte[]{  }, new byte[]{  })).append(XlsxExporter.cellRef(column, this.width)).append(Decryptor.fogger.decrypt(new byte[]{  }, new byte[]{  })).append(style).append(Decryptor.fogger.decrypt(new byte[]{  }, new byte[]{  })).append(XlsxExporter.escapeXml(text)).append(Decryptor.fogger.decrypt(new byte[]{  }, new byte[]{  })).append(value).append(Decryptor.fogger.decrypt(new byte[]{  }, new byte[]{  }));
    }

    public final void appendText(int column, int style, String text) {
        String normalized = XlsxExporter.normalizeText(text);
        ((StringBuilder) this.current).append(Decryptor.fogger.decrypt(new byte[]{  }, new byte[]{  })).append(XlsxExporter.cellRef(column, this.width)).append(Decryptor.fogger.decrypt(new byte[]{  }, new byte[]{  })).append(style).append('"');
        // Text that normalizes to empty gets a shorter closing form and no value.
        if (normalized.isEmpty()) {
            ((StringBuilder) this.current).append(Decryptor.fogger.decrypt(new byte[]{  }, new byte[]{  }));
            return;
        }
        ((StringBuilder) this.current).append(Decryptor.fogger.decrypt(new byte[]{  }, new byte[]{  }));
        // An extra fragment is written when trimming would change the text or it contains a line
        // break.
        if ((!normalized.equals(normalized.trim())) || (normalized.indexOf('\n') >= 0)) {
            ((StringBuilder) this.current).append(Decryptor.fogger.decrypt(new byte[]{  }, new byte[]{  }));
        }
        ((StringBuilder) this.current).append('>').append(XlsxExporter.escapeXml(normalized)).append(Decryptor.fogger.decrypt(new byte[]{  }, new byte[]{  }));
    }

    /**
     * Closes the open row into buffer and clears current, so the next row must begin with
     * appendNumber.
     */
    public final void flush() {
        ((StringBuilder) this.buffer).append((StringBuilder) this.current).append(Decryptor.fogger.decrypt(new byte[]{  }, new byte[]{  }));
        this.current = null;
    }

    /**
     * Styled cells fill columns firstColumn + 1 to lastColumn. For example, 2 to 4 writes columns
     * 3 and 4 and records the range from column 2 to 4 on this row. When lastColumn is not above
     * firstColumn, no cells are written but a range is still recorded.
     */
    public final void addSpan(int firstColumn, int lastColumn, int style) {
        int column = firstColumn;
        while (column + 1 <= lastColumn) {
            this.appendCell(column + 1, style);
            column += 1;
        }
        ((List) this.rows).add(XlsxExporter.cellRef(firstColumn, this.width) + Decryptor.fogger.decrypt(new byte[] { -126 }, new byte[]{  }) + XlsxExporter.cellRef(lastColumn, this.width));
    }

    @Override
    public final String toString() {
        switch (this.kind) {
            case 0: {
                // Slot 0 gives the row count, or slot width + 1 when slot 0 is empty.
                BinaryBitmap first = ((BinaryBitmap[]) this.rows)[0] != null ? ((BinaryBitmap[]) this.rows)[0] : ((BinaryBitmap[]) this.rows)[this.width + 1];
                try (java.util.Formatter formatter = new java.util.Formatter()) {
                    int row = 0;
                    while (row < ((SymbolRow[]) first.data).length) {
                        formatter.format("", Integer.valueOf(row));
                        int columnIndex = 0;
                        // Every slot is printed, with a placeholder for an empty slot or a missing
                        // symbol, so the columns stay aligned.
                        while (columnIndex < this.width + 2) {
                            if (((BinaryBitmap[]) this.rows)[columnIndex] == null) {
                                formatter.format("    |   ");
                            } else {
                                SymbolRow symbol = ((SymbolRow[]) ((BinaryBitmap[]) this.rows)[columnIndex].data)[row];
                                if (symbol == null) {
                                    formatter.format("    |   ");
                                } else {
                                    formatter.format("", Integer.valueOf(symbol.key), Integer.valueOf(symbol.period));
                                }
                            }
                            columnIndex += 1;
                        }
                        formatter.format("");
                        row += 1;
                    }
                    return formatter.toString();
                }
            }
            // Kind 1 has no table form and uses the default object text.
            default:
                return super.toString();
        }
    }

    /**
     * Writes a cell holding the long value with the given style in the current row.
     */
    public final void appendLong(int column, long value, int style) {
        ((StringBuilder) this.current).append(Decryptor.fogger.decrypt(new byte[]{  }, new byte[]{  })).append(XlsxExporter.cellRef(column, this.width)).append(Decryptor.fogger.decrypt(new byte[]{  }, new byte[]{  })).append(style).append(Decryptor.fogger.decrypt(new byte[]{  }, new byte[]{  })).append(value).append(Decryptor.fogger.decrypt(new byte[]{  }, new byte[]{  }));
    }
}
