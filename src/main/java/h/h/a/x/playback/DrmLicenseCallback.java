/*
 * Runs the HTTP calls an ExoPlayer DRM session needs, for license keys and for device
 * provisioning, through one shared request helper. Key requests send the player's request bytes to
 * the license URL from DRMInfo, with its key request properties as headers. When the URL's host
 * contains "drmtoday", the reply is parsed as JSON and its base64 "license" field is decoded;
 * otherwise the raw reply is returned. Provisioning puts the signed request in the URL query and
 * sends an empty body.
 */
package h.h.a.x.playback;

import android.net.Uri;
import android.util.Base64;

import com.obtera.milefen.common.model.DRMInfo;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/** Performs ExoPlayer DRM license requests, unwrapping DRMtoday JSON responses. */
public class DrmLicenseCallback implements MediaDrmCallback
{
    /** Factory for the HTTP data sources used for license requests */
    public final HttpDataSource.BaseFactory dataSourceFactory;
    /**
     * Supplies the license URL and the headers added to each key request.
     */
    public final DRMInfo drmInfo;

    public DrmLicenseCallback(DRMInfo drmInfo, HttpDataSource.BaseFactory dataSourceFactory) {
        this.dataSourceFactory = dataSourceFactory;
        this.drmInfo = drmInfo;
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws IOException {
        Uri licenseUri = Uri.parse(drmInfo.getDrmLicenseUrl());
        Uri drmLicenseUrl = licenseUri.buildUpon().build();

        byte[] response;
        try {
            response = executeRequest(drmLicenseUrl.toString(),
                    request.getData(), this.drmInfo.getDrmKeyRequestProperties());

        } catch (FileNotFoundException exception) {
            // A FileNotFoundException becomes an IOException with only a message and no cause,
            // while other IO failures keep theirs as the cause.
            throw new IOException("License not found");
        } catch (IOException exception) {
            throw new IOException("Error during license acquisition", exception);
        }

        if (!drmLicenseUrl.getAuthority().contains("drmtoday")) {
            return response;
        }

        try {
            JSONObject obj = new JSONObject(new String(response));
            // The "license" string is decoded with Base64.DEFAULT. A reply that is not JSON, or
            // lacks that field, surfaces as a RuntimeException rather than an IOException.
            return Base64.decode(obj.getString("license"), Base64.DEFAULT);
        } catch (JSONException ex) {
            throw new RuntimeException("Error while parsing response", ex);
        }
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws IOException {
        byte[] body = "".getBytes();

        // The signed request is appended with "&", so the default URL must already carry a query string.
        return executeRequest(request.getDefaultUrl() + "&signedRequest=" + new String(request.getData()), body, null);
    }

    public final byte[] executeRequest(String url, byte[] body, Map<String, String> headers)
            throws IOException {
        // A fresh data source is made per call, so the headers set here apply to this request
        // only.
        HttpDataSource dataSource = this.dataSourceFactory.createDataSource();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                dataSource.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        // Position 0 with an unset length reads the whole response, and FLAG_ALLOW_GZIP lets the
        // server compress it.
        DataSpec dataSpec = new DataSpec(Uri.parse(url), body, 0L, 0L, C.LENGTH_UNSET, null, DataSpec.FLAG_ALLOW_GZIP);
        DataSourceInputStream inputStream = new DataSourceInputStream(dataSource, dataSpec);

        try {
            // Reads the stream to its end. The close in finally runs even when the read fails.
            return Util.toByteArray(inputStream);
        } finally {
            inputStream.close();
        }
    }
}
