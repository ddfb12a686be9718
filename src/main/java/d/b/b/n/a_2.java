package d.b.b.n;

import d.b.b.c_2;
import d.b.b.g;
import d.b.b.h;
import d.b.b.j.b_2;

import java.util.Map;

public final class a_2 implements g {
    // Scales the code matrix up by a whole factor and centers it, keeping the quiet zone on each side.
    private static b_2 b(d.b.b.n.c.f code, int width, int height, int quietZone) {
        d.b.b.n.c.b_2 input = code.a();
        if (input != null) {
            int inputWidth = input.e();
            int inputHeight = input.d();
            int qrWidth = inputWidth + (quietZone * 2);
            int qrHeight = (quietZone * 2) + inputHeight;
            int outputWidth = Math.max(width, qrWidth);
            int outputHeight = Math.max(height, qrHeight);
            int multiple = Math.min(outputWidth / qrWidth, outputHeight / qrHeight);
            int leftPadding = (outputWidth - (inputWidth * multiple)) / 2;
            int inputY = 0;
            int outputY = (outputHeight - (inputHeight * multiple)) / 2;
            b_2 output = new b_2(outputWidth, outputHeight);
            while (inputY < inputHeight) {
                int inputX = 0;
                for (int outputX = leftPadding; inputX < inputWidth; outputX += multiple) {
                    if (input.b(inputX, inputY) == 1) {
                        output.h(outputX, outputY, multiple, multiple);
                    }
                    inputX++;
                }
                inputY++;
                outputY += multiple;
            }
            return output;
        }
        throw new IllegalStateException();
    }

    @Override
    public b_2 a(String contents, d.b.b.a_2 format, int width, int height, Map<c_2, ?> hints) throws h {
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        } else if (format != d.b.b.a_2.QR_CODE) {
            throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
        } else if (width >= 0 && height >= 0) {
            d.b.b.n.b.a_2 errorCorrectionLevel = d.b.b.n.b.a_2.L;
            int quietZone = 4;
            if (hints != null) {
                if (hints.containsKey(c_2.ERROR_CORRECTION)) {
                    errorCorrectionLevel = d.b.b.n.b.a_2.valueOf(hints.get(c_2.ERROR_CORRECTION).toString());
                }
                if (hints.containsKey(c_2.MARGIN)) {
                    quietZone = Integer.parseInt(hints.get(c_2.MARGIN).toString());
                }
            }
            return b(d.b.b.n.c.c_2.n(contents, errorCorrectionLevel, hints), width, height, quietZone);
        } else {
            throw new IllegalArgumentException("Requested dimensions are too small: " + width + 'x' + height);
        }
    }
}
