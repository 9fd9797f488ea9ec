package com.renrelio.hybrid.qrcodescanner;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renrelio.hybrid.R;

/**
 * The QR code scanner that HomeScreen starts for the tag "scanqrcode".
 */
public class QRCodeScannerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_screens_title);
        ((TextView) findViewById(R.id.tvScreenTitle)).setText(R.string.txt_scan_qr_code_title);
    }
}
