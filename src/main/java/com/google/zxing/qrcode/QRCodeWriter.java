/*
 * Encodes text as a QR code and draws it into a BitMatrix at least as large as requested. encode
 * checks the inputs and reads the error correction level and margin from the hints. It then asks
 * Encoder for the module matrix. renderResult scales each module to a square block of one
 * whole-number size and centers the code.
 */
package com.google.zxing.qrcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.util.Map;

public final class QRCodeWriter implements Writer {
    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        // Without hints the level is L and the quiet zone is 4 modules.
        return encode(contents, format, width, height, null);
    }

    // Scales the code matrix up by a whole factor and centers it, keeping the quiet zone on each side.
    private static BitMatrix renderResult(QRCode code, int width, int height, int quietZone) {
        ByteMatrix input = code.getMatrix();
        if (input != null) {
            int inputWidth = input.getWidth();
            int inputHeight = input.getHeight();
            int qrWidth = inputWidth + (quietZone * 2);
            int qrHeight = (quietZone * 2) + inputHeight;
            // A requested size smaller than the code plus margins is raised to that size. A width
            // of 0 therefore gives the smallest output, with a scale of 1.
            int outputWidth = Math.max(width, qrWidth);
            int outputHeight = Math.max(height, qrHeight);
            // The scale is the same on both axes and is set by the tighter one. Example: a
            // 21-module code with quiet zone 4 gives qrWidth 29; for 200x100, multiple =
            // min(200/29, 100/29) = min(6, 3) = 3.
            int multiple = Math.min(outputWidth / qrWidth, outputHeight / qrHeight);
            // This centers the code. Continuing the example, leftPadding = (200 - 63) / 2 = 68 and
            // the top offset is (100 - 63) / 2 = 18. Each side keeps at least quietZone * multiple
            // empty pixels.
            int leftPadding = (outputWidth - (inputWidth * multiple)) / 2;
            int inputY = 0;
            int outputY = (outputHeight - (inputHeight * multiple)) / 2;
            BitMatrix output = new BitMatrix(outputWidth, outputHeight);
            while (inputY < inputHeight) {
                int inputX = 0;
                for (int outputX = leftPadding; inputX < inputWidth; outputX += multiple) {
                    if (input.get(inputX, inputY) == 1) {
                        // Each module of value 1 fills a multiple-by-multiple square. All other
                        // modules stay unset.
                        output.setRegion(outputX, outputY, multiple, multiple);
                    }
                    inputX++;
                }
                inputY++;
                outputY += multiple;
            }
            return output;
        }
        // Reached only when Encoder returned a code without a matrix.
        throw new IllegalStateException();
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) throws WriterException {
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        } else if (format != BarcodeFormat.QR_CODE) {
            throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
        } else if (width >= 0 && height >= 0) {
            ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.L;
            int quietZone = 4;
            if (hints != null) {
                if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                    // The hint's string form must name a level, for example "H".
                    errorCorrectionLevel = ErrorCorrectionLevel.valueOf(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
                }
                if (hints.containsKey(EncodeHintType.MARGIN)) {
                    // The margin may be a number or a numeric string. Anything else throws
                    // NumberFormatException.
                    quietZone = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
                }
            }
            // The full hints map goes to Encoder too, so it can read hints other than these two.
            return renderResult(Encoder.encode(contents, errorCorrectionLevel, hints), width, height, quietZone);
        } else {
            // Only negative sizes get here; zero is accepted.
            throw new IllegalArgumentException("Requested dimensions are too small: " + width + 'x' + height);
        }
    }
}
