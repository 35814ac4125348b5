/*
 * Keeps a fixed table of known formats and looks a format up by content type or by file extension.
 * detect tries the content type first and falls back to the extension; containsVideoExtension uses
 * the extension alone. getType turns the format kinds 1 to 3 into the list's 0-based kinds.
 */
package com.lanlevio.tools.browser.util;

import com.lanlevio.tools.browser.entity.VideoFormat;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The media formats the sniffer knows, and how a format maps to the list's kinds.
 */
public class VideoFormatUtil {

    /**
     * Arrays.asList gives a list whose size cannot change. Each name and each content type appears
     * once in it, so every lookup finds at most one match.
     */
    static final List<VideoFormat> FORMATS = Arrays.asList(
            new VideoFormat("mp4", Arrays.asList("video/mp4"), VideoFormat.VIDEO),
            new VideoFormat("m3u8", Arrays.asList("application/vnd.apple.mpegurl", "application/x-mpegurl"), VideoFormat.VIDEO),
            new VideoFormat("webm", Arrays.asList("video/webm"), VideoFormat.VIDEO),
            new VideoFormat("flv", Arrays.asList("video/x-flv"), VideoFormat.VIDEO),
            new VideoFormat("mkv", Arrays.asList("video/x-matroska"), VideoFormat.VIDEO),
            new VideoFormat("mov", Arrays.asList("video/quicktime"), VideoFormat.VIDEO),
            new VideoFormat("3gp", Arrays.asList("video/3gpp"), VideoFormat.VIDEO),
            new VideoFormat("ts", Arrays.asList("video/mp2t"), VideoFormat.VIDEO),
            new VideoFormat("mp3", Arrays.asList("audio/mpeg", "audio/mp3"), VideoFormat.AUDIO),
            new VideoFormat("m4a", Arrays.asList("audio/mp4", "audio/x-m4a"), VideoFormat.AUDIO),
            new VideoFormat("aac", Arrays.asList("audio/aac"), VideoFormat.AUDIO),
            new VideoFormat("wav", Arrays.asList("audio/wav", "audio/x-wav"), VideoFormat.AUDIO),
            new VideoFormat("ogg", Arrays.asList("audio/ogg"), VideoFormat.AUDIO),
            new VideoFormat("flac", Arrays.asList("audio/flac"), VideoFormat.AUDIO),
            new VideoFormat("jpg", Arrays.asList("image/jpeg", "image/jpg"), VideoFormat.IMAGE),
            new VideoFormat("png", Arrays.asList("image/png"), VideoFormat.IMAGE),
            new VideoFormat("gif", Arrays.asList("image/gif"), VideoFormat.IMAGE),
            new VideoFormat("webp", Arrays.asList("image/webp"), VideoFormat.IMAGE),
            new VideoFormat("bmp", Arrays.asList("image/bmp"), VideoFormat.IMAGE));

    /**
     * 0 for video, 1 for audio, 2 for an image or an unknown format.
     */
    public static int getType(VideoFormat format) {
        // Worked values: VIDEO 1 gives 0, AUDIO 2 gives 1, IMAGE 3 gives 2, and a null format also
        // gives 2.
        return format == null ? 2 : format.getType() - 1;
    }

    /**
     * Case is ignored, so "MP4" gives true; "mp3" gives false because its kind is audio; a null
     * extension matches no name and gives false.
     */
    public static boolean containsVideoExtension(String fileExtension) {
        VideoFormat format = byExtension(fileExtension);
        return format != null && format.getType() == VideoFormat.VIDEO;
    }

    /**
     * The format served with this content type, else the one of this extension, else null.
     */
    public static VideoFormat detect(String contentType, String fileExtension) {
        if (contentType != null) {
            // Parameters after ';' are dropped and the rest is lowercased, so "Video/MP4;
            // charset=x" becomes "video/mp4". Locale.ROOT keeps the lowercasing the same in every
            // locale.
            String mime = contentType.split(";")[0].trim().toLowerCase(Locale.ROOT);
            for (VideoFormat format : FORMATS) {
                // A content type outside the table, such as application/octet-stream, falls
                // through to the extension check.
                if (format.getMimeList().contains(mime)) {
                    return format;
                }
            }
        }
        return byExtension(fileExtension);
    }

    private static VideoFormat byExtension(String fileExtension) {
        for (VideoFormat format : FORMATS) {
            if (format.getName().equalsIgnoreCase(fileExtension)) {
                return format;
            }
        }
        return null;
    }
}
