/*
 * Full-screen camera scanner that reads one QR code and returns its text to the calling activity.
 * Callers launch it with startForResult and read the ARG_QR_CODE extra from the returned intent.
 * The camera runs only between onResume and onPause. The first decoded code ends the activity.
 */
package com.lannoren.manager.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.MenuItem
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import java.util.ArrayList
import me.dm7.barcodescanner.zxing.ZXingScannerView

class CaptureQrCodeActivity : AppCompatActivity(), ZXingScannerView.ResultHandler {

    private var mScannerView: ZXingScannerView? = null

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)   
        mScannerView = ZXingScannerView(this)   // Programmatically initialize the scanner view

        // Only QR codes are decoded, so the scanner ignores other barcode types.
        with(ArrayList<BarcodeFormat>()) {
            add(BarcodeFormat.QR_CODE);
            mScannerView?.setFormats(this);
        }

        setContentView(mScannerView)

        supportActionBar?.run {
            setHomeButtonEnabled(true)
            setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun onResume() {
        super.onResume()
        // The result handler is attached again on every resume, before the camera starts.
        mScannerView?.setResultHandler(this)
        mScannerView?.startCamera()
    }

    override fun onPause() {
        super.onPause()
        // Releases the camera whenever the activity leaves the foreground.
        mScannerView?.stopCamera()
    }

    override fun handleResult(rawResult: Result) {
        Log.d("result", rawResult.text)

        val intent = Intent().apply {
            putExtra(ARG_QR_CODE, rawResult.text)
        }

        // The caller gets RESULT_OK with the scanned text. Finish hands control back to the
        // caller's onActivityResult.
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Up acts like Back. Leaving this way sets no result, so the caller receives
        // RESULT_CANCELED.
        if (item?.itemId == android.R.id.home)
            onBackPressed()

        return super.onOptionsItemSelected(item)
    }

    companion object {
        fun startForResult(context: Activity, requestCode: Int) {
            context.startActivityForResult(Intent(context, CaptureQrCodeActivity::class.java), requestCode)
        }
        val ARG_QR_CODE = "KEY_QR_CODE"
    }
}
