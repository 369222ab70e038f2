package dev.ralvilin.stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Builds the small files the stand-in tracking server serves without any image library: plain
 * PNG pictures (vehicle icons, seeded photos, seeded signatures) and a one-page PDF (a job's
 * document).
 */
final class MediaFactory {

    private MediaFactory() {
    }

    /**
     * A square icon: a filled disc of the given colour ("#rrggbb") with a darker rim, on white.
     */
    static byte[] icon(String color, int size) {
        int rgb = parseColor(color);
        int rim = darker(rgb);
        int[] px = new int[size * size];
        double c = (size - 1) / 2.0;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                double d = Math.hypot(x - c, y - c);
                px[y * size + x] = d <= c - 2 ? rgb : (d <= c ? rim : 0xffffff);
            }
        }
        return png(size, size, px);
    }

    /**
     * A photo stand-in: a colour band pattern picked from the text, so different photos differ.
     */
    static byte[] photo(String text, int width, int height) {
        int h = text.hashCode();
        int a = 0x404040 | (h & 0x7f7f7f);
        int b = 0xffffff - (a & 0x3f3f3f);
        int[] px = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean band = ((x + y + (h & 31)) / 24) % 2 == 0;
                boolean frame = x < 4 || y < 4 || x >= width - 4 || y >= height - 4;
                px[y * width + x] = frame ? 0x202020 : (band ? a : b);
            }
        }
        return png(width, height, px);
    }

    /**
     * A signature stand-in: a dark stroke on white whose shape is picked from the text.
     */
    static byte[] signature(String text, int width, int height) {
        int[] px = new int[width * height];
        java.util.Arrays.fill(px, 0xffffff);
        int h = Math.abs(text.hashCode());
        double f1 = 2 + (h % 5);
        double f2 = 5 + ((h / 5) % 7);
        int prevY = -1;
        for (int x = 10; x < width - 10; x++) {
            double t = (x - 10) / (double) (width - 20);
            int y = (int) (height / 2.0 + Math.sin(t * Math.PI * f1) * height * 0.25 + Math.sin(t * Math.PI * f2) * height * 0.08);
            int from = prevY < 0 ? y : Math.min(prevY, y);
            int to = prevY < 0 ? y : Math.max(prevY, y);
            for (int yy = from - 1; yy <= to + 1; yy++) {
                if (yy >= 0 && yy < height) {
                    px[yy * width + x] = 0x10204a;
                }
            }
            prevY = y;
        }
        return png(width, height, px);
    }

    /**
     * A one-page PDF (A4) listing the given lines in Helvetica; characters outside printable ASCII
     * are shown as '?'.
     */
    static byte[] pdf(String title, List<String> lines) {
        StringBuilder content = new StringBuilder();
        content.append("BT\n/F1 16 Tf\n50 800 Td\n(").append(pdfText(title)).append(") Tj\n");
        content.append("/F1 10 Tf\n0 -26 Td\n14 TL\n");
        int count = 0;
        for (String line : lines) {
            if (count++ >= 52) {
                break;
            }
            content.append("(").append(pdfText(line)).append(") Tj\nT*\n");
        }
        content.append("ET\n");
        byte[] stream = content.toString().getBytes(StandardCharsets.ISO_8859_1);

        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [3 0 R] /Count 1 >>");
        objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        objects.add("<< /Length " + stream.length + " >>\nstream\n" + new String(stream, StandardCharsets.ISO_8859_1) + "endstream");

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(out.size());
            write(out, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        int xref = out.size();
        StringBuilder table = new StringBuilder();
        table.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            table.append(String.format("%010d 00000 n \n", offset));
        }
        table.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        write(out, table.toString());
        return out.toByteArray();
    }

    private static String pdfText(String text) {
        StringBuilder sb = new StringBuilder();
        for (char ch : (text == null ? "" : text).toCharArray()) {
            if (ch == '(' || ch == ')' || ch == '\\') {
                sb.append('\\').append(ch);
            } else if (ch >= 32 && ch < 127) {
                sb.append(ch);
            } else {
                sb.append('?');
            }
        }
        return sb.toString();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] b = text.getBytes(StandardCharsets.ISO_8859_1);
        out.write(b, 0, b.length);
    }

    private static int parseColor(String color) {
        try {
            return Integer.parseInt(color.replace("#", ""), 16) & 0xffffff;
        } catch (Exception e) {
            return 0x1f6fb2;
        }
    }

    private static int darker(int rgb) {
        int r = ((rgb >> 16) & 0xff) * 2 / 3;
        int g = ((rgb >> 8) & 0xff) * 2 / 3;
        int b = (rgb & 0xff) * 2 / 3;
        return (r << 16) | (g << 8) | b;
    }

    /**
     * Encodes 8-bit RGB pixels (0xRRGGBB) as a PNG file.
     */
    static byte[] png(int width, int height, int[] pixels) {
        byte[] raw = new byte[height * (1 + width * 3)];
        int i = 0;
        for (int y = 0; y < height; y++) {
            raw[i++] = 0; // filter: none
            for (int x = 0; x < width; x++) {
                int p = pixels[y * width + x];
                raw[i++] = (byte) (p >> 16);
                raw[i++] = (byte) (p >> 8);
                raw[i++] = (byte) p;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            int n = deflater.deflate(buffer);
            compressed.write(buffer, 0, n);
        }
        deflater.end();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        byte[] header = new byte[13];
        putInt(header, 0, width);
        putInt(header, 4, height);
        header[8] = 8;  // bit depth
        header[9] = 2;  // colour type: RGB
        chunk(out, "IHDR", header);
        chunk(out, "IDAT", compressed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] len = new byte[4];
        putInt(len, 0, data.length);
        out.write(len, 0, 4);
        byte[] typeBytes = type.getBytes(StandardCharsets.ISO_8859_1);
        out.write(typeBytes, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        byte[] crcBytes = new byte[4];
        putInt(crcBytes, 0, (int) crc.getValue());
        out.write(crcBytes, 0, 4);
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 24);
        b[at + 1] = (byte) (v >>> 16);
        b[at + 2] = (byte) (v >>> 8);
        b[at + 3] = (byte) v;
    }
}
