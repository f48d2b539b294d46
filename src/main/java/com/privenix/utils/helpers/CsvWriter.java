package com.privenix.utils.helpers;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes lines of comma separated values. A field holding a comma, a quote or a line break is
 * quoted, and its quotes are doubled.
 */
public class CsvWriter {

    private Writer writer;

    public CsvWriter(Writer writer) {
        this.writer = writer;
    }

    /**
     * Writes one line. A null field is written empty.
     */
    public void writeNext(String[] fields) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                line.append(',');
            }
            String field = fields[i];
            if (field == null) {
                continue;
            }
            if (field.indexOf(',') != -1 || field.indexOf('"') != -1
                    || field.indexOf('\n') != -1 || field.indexOf('\r') != -1) {
                line.append('"').append(field.replace("\"", "\"\"")).append('"');
            } else {
                line.append(field);
            }
        }
        line.append('\n');
        writer.write(line.toString());
    }

    public void close() throws IOException {
        writer.close();
    }
}
