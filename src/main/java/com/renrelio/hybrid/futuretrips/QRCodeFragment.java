/*
 * Turns a trip id into a QR code image: onCreateView reads "tripId" from the arguments, writes it
 * into tvTripId, encodes it with ZXing's QRCodeWriter and copies the resulting bit matrix into a
 * bitmap shown in ivQRCode.
 */
package com.renrelio.hybrid.futuretrips;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renrelio.hybrid.BaseFragment;
import com.renrelio.hybrid.R;

/**
 * Shows the QR code of a trip. The trip detail screens open it with the trip id under "tripId";
 * the id is encoded as the QR code and shown below it.
 */
public class QRCodeFragment extends BaseFragment {

    public static QRCodeFragment newInstance(Bundle bundle) {
        QRCodeFragment fragment = new QRCodeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trips_qrcode, null);
        setRequireActionBar(true);
        ((TextView) view.findViewById(R.id.fragment_title)).setText(R.string.trips_title_qr_code);

        // A missing bundle or key gives null; a null or empty id skips both the label and the
        // image, so the layout's defaults stay.
        String tripId = getArguments() != null ? getArguments().getString("tripId") : null;
        if (tripId != null && tripId.length() > 0) {
            ((TextView) view.findViewById(R.id.tvTripId)).setText(tripId);
            try {
                // 240 by 240 is the size asked for; the bitmap and loops use the matrix's own
                // width and height.
                BitMatrix matrix = new QRCodeWriter().encode(tripId, BarcodeFormat.QR_CODE, 240, 240);
                // RGB_565 suffices because only black and white pixels are written.
                Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.RGB_565);
                for (int x = 0; x < matrix.getWidth(); x++) {
                    for (int y = 0; y < matrix.getHeight(); y++) {
                        bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                    }
                }
                ((ImageView) view.findViewById(R.id.ivQRCode)).setImageBitmap(bitmap);
            } catch (WriterException e) {
                // If encoding fails, the id label stays set with no image.
                e.printStackTrace();
            }
        }
        return view;
    }
}
