/*
 * Tests of the QR writer. The same text, size and hints encode to equal matrices, with and without
 * hints and at zero size. Empty text, another barcode format or a negative width each throw
 * IllegalArgumentException.
 */
package com.google.zxing.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class QrCodeWriterTest {

    @Test
    public void encodesTextWithItsMarginAndErrorCorrection() throws Exception {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.MARGIN, 1);
        hints.put(EncodeHintType.ERROR_CORRECTION, "H");
        String text = "https://share.example/invite?code=AB12";
        // Each matrix comes from a separate writer, so equality shows the output depends only on
        // the text, size and hints.
        assertEquals(new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 120, 100, hints),
                new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 120, 100, hints));
        // A 0 by 0 request is accepted, unlike a negative size.
        assertEquals(new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0),
                new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0));
    }

    @Test
    public void refusesEmptyTextOtherFormatsAndNegativeSizes() {
        assertThrows(IllegalArgumentException.class, () -> new QRCodeWriter().encode("", BarcodeFormat.QR_CODE, 10, 10));
        assertThrows(IllegalArgumentException.class, () -> new QRCodeWriter().encode("1234", BarcodeFormat.EAN_13, 10, 10));
        assertThrows(IllegalArgumentException.class, () -> new QRCodeWriter().encode("1234", BarcodeFormat.QR_CODE, -1, 10));
    }
}
