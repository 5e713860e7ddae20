package com.quarevel.fonts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Reads the family name (nameID 1) from the 'name' table of a TrueType/OpenType font. A Windows
 * (platform 3, UTF-16BE) record is preferred, US English first; otherwise a Macintosh (platform 1)
 * record is read as ASCII.
 */
public class FontNameReader {
    private String name;

    private FontNameReader(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Reads the whole stream and closes it.
     */
    public static FontNameReader read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1)
                out.write(buffer, 0, n);
        } finally {
            in.close();
        }
        try {
            return new FontNameReader(parse(ByteBuffer.wrap(out.toByteArray())));
        } catch (BufferUnderflowException | IndexOutOfBoundsException | IllegalArgumentException e) {
            throw new IOException("Bad font data", e);
        }
    }

    private static String parse(ByteBuffer data) throws IOException {
        // Offset table: sfnt version (4), numTables (2), then 6 bytes; table records of 16 bytes.
        int numTables = data.getShort(4) & 0xFFFF;
        int nameOffset = -1;
        for (int i = 0; i < numTables; i++) {
            int record = 12 + i * 16;
            if (data.getInt(record) == 0x6E616D65) { // 'name'
                nameOffset = data.getInt(record + 8);
                break;
            }
        }
        if (nameOffset < 0)
            throw new IOException("No name table");

        // Name table: format (2), count (2), stringOffset (2), then name records of 12 bytes.
        int count = data.getShort(nameOffset + 2) & 0xFFFF;
        int stringStart = nameOffset + (data.getShort(nameOffset + 4) & 0xFFFF);
        int windows = -1;
        int mac = -1;
        for (int i = 0; i < count; i++) {
            int record = nameOffset + 6 + i * 12;
            int platformId = data.getShort(record) & 0xFFFF;
            int languageId = data.getShort(record + 4) & 0xFFFF;
            int nameId = data.getShort(record + 6) & 0xFFFF;
            if (nameId != 1)
                continue;
            if (platformId == 3 && (windows < 0 || languageId == 0x0409))
                windows = record;
            else if (platformId == 1 && mac < 0)
                mac = record;
        }
        int record = windows >= 0 ? windows : mac;
        if (record < 0)
            throw new IOException("No family name");
        int length = data.getShort(record + 8) & 0xFFFF;
        int offset = stringStart + (data.getShort(record + 10) & 0xFFFF);
        byte[] bytes = new byte[length];
        data.position(offset);
        data.get(bytes);
        return new String(bytes, Charset.forName(windows >= 0 ? "UTF-16BE" : "US-ASCII"));
    }
}
