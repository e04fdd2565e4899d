/*
 * Shows a link code on the UI thread. It swaps the fragment's container content for the link
 * layout, records the code on the fragment, and writes the code one character per view. It then
 * draws a QR code of the link URL into the image view and logs that the code was displayed.
 */
package app.login;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.milefen.android.R;

import app.analytics.Analytics;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkCodeDisplayTask implements Runnable {
    public final LinkAccountTask parent;
    public final View linkView;
    public final String linkCode;
    public final ImageView qrImageView;

    public LinkCodeDisplayTask(LinkAccountTask parent, View linkView, String linkCode, ImageView qrImageView) {
      this.parent = parent;
      this.linkView = linkView;
      this.linkCode = linkCode;
      this.qrImageView = qrImageView;
    }

    @Override
    public void run() {
      parent.fragment.fragmentContainer.removeAllViews();
      parent.fragment.fragmentContainer.addView(linkView);
      // Set before the URL below is built from it.
      parent.fragment.linkCode = linkCode;

      // link code
      List<TextView> linkCodeViews = Arrays.asList(
          (TextView) linkView.findViewById(R.id.link_code1),
          (TextView) linkView.findViewById(R.id.link_code2),
          (TextView) linkView.findViewById(R.id.link_code3),
          (TextView) linkView.findViewById(R.id.link_code4),
          (TextView) linkView.findViewById(R.id.link_code5),
          (TextView) linkView.findViewById(R.id.link_code6));

      // Writes one character per view, in order. A code longer than six characters throws from
      // get; a shorter one leaves the remaining views unchanged.
      int index = 0;
      for (char c : linkCode.toCharArray()) {
        linkCodeViews.get(index).setText(String.valueOf(c));
        ++index;
      }

      // QR code
      Fragment fragment = parent.fragment;
      // The fragment's linkCode was just set to this code, so the QR code encodes this link URL.
      String linkUrl = "https://dashboard.service.example/app/link?linkCode=" + parent.fragment.linkCode;

      Bitmap bitmap = null;
      QRCodeWriter writer = new QRCodeWriter();
      try {
        // 256 by 256, one bitmap pixel per matrix cell, so 65,536 setPixel calls.
        final int size = 256;
        BitMatrix matrix = writer.encode(linkUrl, BarcodeFormat.QR_CODE, size, size, null);
        bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
        for (int i = 0; i < size; ++i) {
          for (int j = 0; j < size; ++j) {
            // i is the x coordinate and j the y coordinate in both bitmap and matrix. Set modules
            // are black, and the rest take the accent color.
            bitmap.setPixel(i, j, matrix.get(i, j)
                ? Color.BLACK
                : fragment.getActivity().getResources().getColor(R.color.accent));
          }
        }
      } catch (WriterException e) {
        e.printStackTrace();
      }

      // On WriterException the image view keeps whatever it showed before.
      if (bitmap != null){
        qrImageView.setImageBitmap(bitmap);
      }

      // The event is logged even when the QR code could not be drawn.
      try {
        JSONObject properties = new JSONObject();
        properties.put("linkToken", linkCode);
        Analytics.logEvent("tv_link_token_displayed", properties);
      } catch (JSONException e) {
        // the event is not logged
      }

    }
}
