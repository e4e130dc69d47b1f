package stubs.backend;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Images: every picture the app loads with Glide answers with one placeholder PNG (a dark circle on a
 * light ground), made here without any imaging library. The file names under the https hosts
 * (mobile/kuchnia1.jpg, ...) and the http image hosts (/img/png/<ItemCode>.png) go by extension; the
 * https image endpoints by name.
 */
public final class ImageEndpoints implements Backend.Area {

    private static final int WIDTH = 160;
    private static final int HEIGHT = 120;
    private static byte[] placeholder;

    @Override
    public void register(Backend.Routes routes) {
        routes.add("*.jpg", this::image);
        routes.add("*.jpeg", this::image);
        routes.add("*.png", this::image);
        routes.add("Mobile_Image.php", this::image);
        routes.add("ShopMobile_Image.php", this::image);
        routes.add("RMGastroMobile_Image.php", this::image);
    }

    /**
     * The request is not read: every route here, whatever picture or item code it names, gets the
     * same generated 160x120 PNG in this stub, whereas the real image hosts return the picture
     * stored under that name.
     */
    private Reply image(Request request) {
        return Reply.bytes("image/png", png());
    }

    /** The placeholder PNG. */
    public static synchronized byte[] png() {
        if (placeholder == null) {
            placeholder = makePng();
        }
        return placeholder;
    }

    private static byte[] makePng() {
        // 8-bit RGB rows, each led by filter byte 0
        byte[] raw = new byte[HEIGHT * (1 + WIDTH * 3)];
        int i = 0;
        int r = HEIGHT * 2 / 5;
        for (int y = 0; y < HEIGHT; y++) {
            raw[i++] = 0;
            for (int x = 0; x < WIDTH; x++) {
                int dx = x - WIDTH / 2;
                int dy = y - HEIGHT / 2;
                boolean inside = dx * dx + dy * dy <= r * r;
                raw[i++] = (byte) (inside ? 0x60 : 0xE0);
                raw[i++] = (byte) (inside ? 0x7D : 0xE0);
                raw[i++] = (byte) (inside ? 0x8B : 0xE0);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            zipped.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        byte[] header = new byte[13];
        putInt(header, 0, WIDTH);
        putInt(header, 4, HEIGHT);
        header[8] = 8;  // bit depth
        header[9] = 2;  // colour type RGB
        chunk(out, "IHDR", header);
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] length = new byte[4];
        putInt(length, 0, data.length);
        out.writeBytes(length);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.writeBytes(typeBytes);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        byte[] sum = new byte[4];
        putInt(sum, 0, (int) crc.getValue());
        out.writeBytes(sum);
    }

    private static void putInt(byte[] b, int at, int value) {
        b[at] = (byte) (value >>> 24);
        b[at + 1] = (byte) (value >>> 16);
        b[at + 2] = (byte) (value >>> 8);
        b[at + 3] = (byte) value;
    }
}
