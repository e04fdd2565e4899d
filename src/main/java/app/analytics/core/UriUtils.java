/*
 * Classifies URL strings as video, market-scheme or Play Store links and parses them into
 * java.net.URI; the three checks treat null or empty input as no match.
 */
package app.analytics.core;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Pattern;

public final class UriUtils {

    public static final Pattern SLASH = Pattern.compile("/");

    public static boolean isVideoUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        // The type comes only from the extension: a path ending in .mp4 maps to video/mp4, while
        // no extension gives no MIME type and false.
        String mime = MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
        return mime != null && mime.startsWith("video/");
    }

    public static boolean isMarketUri(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        Uri uri = Uri.parse(url);
        return uri.getScheme() != null && uri.getScheme().equals("market");
    }

    public static boolean isPlayStoreUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        Uri uri = Uri.parse(url);
        // Requires the exact host play.google.com and a scheme starting with http, so both http
        // and https match.
        return uri.getHost() != null
                && uri.getHost().equals("play.google.com") && uri.getScheme() != null
                && uri.getScheme().startsWith("http");
    }

    public static URI toUri(String url) {
        URI uri = null;
        try {
            // Invalid syntax yields null instead of an exception.
            uri = new URI(url);
        } catch (URISyntaxException e) {
        }
        return uri;
    }

}
