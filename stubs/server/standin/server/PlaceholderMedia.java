/*
 * STAND-IN SERVER placeholder media (part of standin.server.StandInServer): every media download
 * gets a small file generated here, of the type its extension asks for: images are one solid
 * colour (picked from the path, so different files look different), audio is silence as WAV (a
 * stream, media/streams/<seconds>.wav, as long as its name says; other audio half a second),
 * anything else a short run of zero bytes.
 */
package standin.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class PlaceholderMedia {

    private PlaceholderMedia() {
    }

    static StandInServer.Reply forPath(String path) {
        String lower = path.toLowerCase(Locale.US);
        String extension = lower.contains(".") ? lower.substring(lower.lastIndexOf('.') + 1) : "";
        switch (extension) {
            case "png":
                return new StandInServer.Reply(200, "image/png", image(path, "png"));
            case "jpg":
            case "jpeg":
                return new StandInServer.Reply(200, "image/jpeg", image(path, "jpg"));
            case "gif":
                return new StandInServer.Reply(200, "image/gif", image(path, "gif"));
            case "wav":
            case "mp3":
            case "m4a":
            case "aac":
            case "ogg":
                Matcher stream = Pattern.compile("/streams/(\\d+)\\.").matcher(lower);
                return new StandInServer.Reply(200, "audio/wav", silence(stream.find() ? Integer.parseInt(stream.group(1)) * 2 : 1));
            default:
                return new StandInServer.Reply(200, "application/octet-stream", new byte[1024]);
        }
    }

    static byte[] image(String path, String format) {
        float hue = (path.hashCode() & 0xffff) / 65536f;
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(hue, 0.45f, 0.75f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, format, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /**
     * The given number of half seconds of 8 kHz, 16-bit mono silence.
     */
    static byte[] silence(int halfSeconds) {
        int sampleRate = 8000;
        int dataSize = sampleRate / 2 * 2 * halfSeconds;
        ByteBuffer wav = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes());
        wav.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(sampleRate).putInt(sampleRate * 2).putShort((short) 2).putShort((short) 16);
        wav.put("data".getBytes()).putInt(dataSize);
        return wav.array();
    }
}
