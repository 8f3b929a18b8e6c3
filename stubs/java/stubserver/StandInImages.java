/*
 * Stand-in part of the app's cloud server (see CloudStandInServer): the image and file work the
 * server does on what it is sent. Uploaded pictures are decoded with ImageIO and changed pixel by
 * pixel (invert, posterize, warm tint, grey); chart pictures are drawn from the numbers measured
 * in the uploaded picture; exports are written as PNG/JPEG, a one-page PDF, or a ZIP holding the
 * table as CSV plus the chart picture. Shapes only, no text drawing, so no fonts are needed.
 */
package stubserver;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

final class StandInImages {

    static final int OP_INVERT = 1;
    static final int OP_POSTERIZE = 2;
    static final int OP_WARM_TINT = 3;
    static final int OP_GREY = 4;

    static final String[] DEFAULT_COLORS = {"#3D7EFF", "#FF8A3D", "#2DBE6C", "#B45CFF", "#FF4D6A", "#1FB5C8"};

    private StandInImages() {
    }

    /** Decodes PNG/JPEG/GIF/BMP bytes; null when they are no image. */
    static BufferedImage decode(byte[] bytes) {
        if (bytes == null || bytes.length == 0) return null;
        try {
            return ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    static byte[] encode(BufferedImage image, String format) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            BufferedImage rgb = image;
            if ("jpg".equals(format) && image.getType() != BufferedImage.TYPE_INT_RGB) {
                rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
                Graphics2D g = rgb.createGraphics();
                g.drawImage(image, 0, 0, null);
                g.dispose();
            }
            if (!ImageIO.write(rgb, format, out)) throw new IOException("no writer for " + format);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Mean red, green and blue of each horizontal band of the picture, top to bottom. */
    static int[][] bandMeans(BufferedImage image, int bands) {
        int[][] means = new int[bands][3];
        int w = image.getWidth(), h = image.getHeight();
        for (int b = 0; b < bands; b++) {
            int y0 = b * h / bands, y1 = Math.max(y0 + 1, (b + 1) * h / bands);
            long r = 0, g = 0, bl = 0, n = 0;
            for (int y = y0; y < y1 && y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int p = image.getRGB(x, y);
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    bl += p & 0xff;
                    n++;
                }
            }
            if (n == 0) n = 1;
            means[b][0] = (int) (r / n);
            means[b][1] = (int) (g / n);
            means[b][2] = (int) (bl / n);
        }
        return means;
    }

    /** A new picture: every pixel of the input run through the operation. */
    static BufferedImage apply(BufferedImage src, int op) {
        int w = src.getWidth(), h = src.getHeight();
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = src.getRGB(x, y);
                int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
                int grey = (r * 299 + g * 587 + b * 114) / 1000;
                switch (op) {
                    case OP_INVERT:
                        r = 255 - r; g = 255 - g; b = 255 - b;
                        break;
                    case OP_POSTERIZE:
                        r = (r / 64) * 85; g = (g / 64) * 85; b = (b / 64) * 85;
                        break;
                    case OP_WARM_TINT:
                        r = Math.min(255, grey + 60); g = Math.min(255, grey + 25); b = Math.max(0, grey - 30);
                        break;
                    default:
                        r = grey; g = grey; b = grey;
                        break;
                }
                out.setRGB(x, y, (r << 16) | (g << 8) | b);
            }
        }
        return out;
    }

    /** A striped mark in the lower right corner, as the server's watermark. */
    static void watermark(BufferedImage image) {
        int w = image.getWidth(), h = image.getHeight();
        int mw = Math.max(1, w / 6), mh = Math.max(1, h / 20);
        for (int y = h - mh; y < h; y++) {
            for (int x = w - mw; x < w; x++) {
                image.setRGB(x, y, ((x + y) / 3) % 2 == 0 ? 0xFFFFFF : 0x404040);
            }
        }
    }

    static BufferedImage scaled(BufferedImage src, int maxSide) {
        int w = src.getWidth(), h = src.getHeight();
        float f = Math.min(1f, maxSide / (float) Math.max(w, h));
        int nw = Math.max(1, Math.round(w * f)), nh = Math.max(1, Math.round(h * f));
        BufferedImage out = new BufferedImage(nw, nh, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(src, 0, 0, nw, nh, null);
        g.dispose();
        return out;
    }

    static Color parseColor(String hex, Color fallback) {
        if (hex == null) return fallback;
        String s = hex.startsWith("#") ? hex.substring(1) : hex;
        try {
            if (s.length() == 8) s = s.substring(2); // AARRGGBB: the alpha is dropped
            if (s.length() != 6) return fallback;
            return new Color(Integer.parseInt(s, 16));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Draws the table (rows of numbers, scaled to the largest) as the given chart type: bar_chart grouped bars,
     * line_chart one line per column, pie_chart the column totals, anything else a grid of shaded
     * cells.
     */
    static BufferedImage renderChart(String subcategory, List<double[]> rows, List<String> colors,
                                     String background, boolean dark, int width, int height) {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(parseColor(background, dark ? new Color(0x1E1E1E) : Color.WHITE));
        g.fillRect(0, 0, width, height);
        Color axis = dark ? new Color(0xCCCCCC) : new Color(0x333333);
        List<Color> palette = new ArrayList<>();
        List<String> src = colors == null || colors.isEmpty() ? List.of(DEFAULT_COLORS) : colors;
        for (String c : src) palette.add(parseColor(c, Color.GRAY));
        int cols = rows.isEmpty() ? 0 : rows.get(0).length;
        double max = 0;
        for (double[] row : rows) for (double v : row) max = Math.max(max, v);
        if (max <= 0) max = 1;
        int left = width / 10, top = height / 10, plotW = width - 2 * left, plotH = height - 2 * top;
        if ("bar_chart".equals(subcategory) && cols > 0) {
            int groupW = plotW / rows.size();
            int barW = Math.max(1, groupW / (cols + 1));
            for (int r = 0; r < rows.size(); r++) {
                for (int c = 0; c < cols; c++) {
                    int bh = (int) (rows.get(r)[c] / max * plotH);
                    g.setColor(palette.get(c % palette.size()));
                    g.fillRect(left + r * groupW + c * barW + barW / 2, top + plotH - bh, barW, bh);
                }
            }
        } else if ("line_chart".equals(subcategory) && cols > 0) {
            g.setStroke(new BasicStroke(Math.max(2f, width / 160f)));
            for (int c = 0; c < cols; c++) {
                g.setColor(palette.get(c % palette.size()));
                for (int r = 1; r < rows.size(); r++) {
                    int x0 = left + (r - 1) * plotW / Math.max(1, rows.size() - 1);
                    int x1 = left + r * plotW / Math.max(1, rows.size() - 1);
                    int y0 = top + plotH - (int) (rows.get(r - 1)[c] / max * plotH);
                    int y1 = top + plotH - (int) (rows.get(r)[c] / max * plotH);
                    g.drawLine(x0, y0, x1, y1);
                }
            }
        } else if ("pie_chart".equals(subcategory) && cols > 0) {
            double[] totals = new double[cols];
            double sum = 0;
            for (double[] row : rows) for (int c = 0; c < cols; c++) { totals[c] += row[c]; sum += row[c]; }
            int d = Math.min(plotW, plotH), start = 90;
            for (int c = 0; c < cols; c++) {
                int arc = c == cols - 1 ? 360 - (start - 90) : (int) Math.round(sum == 0 ? 360.0 / cols : totals[c] / sum * 360);
                g.setColor(palette.get(c % palette.size()));
                g.fillArc(left + (plotW - d) / 2, top + (plotH - d) / 2, d, d, start, arc);
                start += arc;
            }
        } else if (cols > 0) {
            int cw = plotW / cols, ch = plotH / Math.max(1, rows.size());
            for (int r = 0; r < rows.size(); r++) {
                for (int c = 0; c < cols; c++) {
                    Color base = palette.get(c % palette.size());
                    float k = (float) (rows.get(r)[c] / max);
                    g.setColor(new Color((int) (base.getRed() * k), (int) (base.getGreen() * k), (int) (base.getBlue() * k)));
                    g.fillRect(left + c * cw + 2, top + r * ch + 2, cw - 4, ch - 4);
                }
            }
        }
        g.setColor(axis);
        g.drawLine(left, top + plotH, left + plotW, top + plotH);
        g.drawLine(left, top, left, top + plotH);
        g.dispose();
        return img;
    }

    /** A preview SVG for a subcategory, with the colour slots the app fills. */
    static String themeSvg(String subcategory) {
        int items = 3 + Math.floorMod(subcategory.hashCode(), 3);
        StringBuilder sb = new StringBuilder();
        sb.append("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"32\" height=\"20\" viewBox=\"0 0 320 200\">");
        sb.append("<rect width=\"320\" height=\"200\" fill=\"var(--color-background)\"/>");
        for (int i = 0; i < items; i++) {
            sb.append("<rect x=\"20\" y=\"").append(20 + i * 170 / items).append("\" width=\"")
                    .append(280 - i * 30).append("\" height=\"").append(170 / items - 10)
                    .append("\" rx=\"8\" fill=\"var(--color").append(i % 3 + 1).append(")\"/>");
        }
        sb.append("</svg>");
        return sb.toString();
    }

    /** A one-page PDF listing the lines of text (standard Helvetica, nothing embedded). */
    static byte[] pdf(List<String> lines) {
        StringBuilder content = new StringBuilder("BT /F1 12 Tf 50 800 Td 16 TL\n");
        for (String line : lines) {
            String safe = line.replaceAll("[^\\x20-\\x7E]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
            content.append('(').append(safe).append(") Tj T*\n");
        }
        content.append("ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + content.toString().getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + content + "\nendstream",
        };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length;
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length;
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) pdf.append(String.format("%010d 00000 n \n", off));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** A ZIP holding the table as data.csv and the chart as chart.png. */
    static byte[] zip(String csv, byte[] png) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("data.csv"));
                zip.write(csv.getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
                zip.putNextEntry(new ZipEntry("chart.png"));
                zip.write(png);
                zip.closeEntry();
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
