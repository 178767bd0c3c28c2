/*
 * Turns text into a QR code and returns it as PNG bytes. QRCodeWriter builds a 300 by 300 bit
 * matrix from the text using the error correction level passed in, and MatrixToImageWriter writes
 * that matrix into an in-memory PNG.
 */
package cn.fendatia.shouyinbao.utils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码 PNG 图片数据
 */
public class QRCodeUtil {
    /**
     * Medium error correction, offered for callers to pass as the level argument.
     */
    public static final ErrorCorrectionLevel ERROR_CORRECTION_M = ErrorCorrectionLevel.M;
    /** 与收款页二维码区域同为 300x300 */
    private static final int SIZE = 300;

    public static byte[] encode2Byte(String text, ErrorCorrectionLevel level) throws Exception {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.ERROR_CORRECTION, level);
        // UTF-8 so that Chinese and other non-ASCII text survives encoding.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // A margin of one module, narrower than the library default, leaves more of the 300 pixels
        // to the code itself.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Errors from encoding or writing reach the caller through the throws clause.
        MatrixToImageWriter.writeToStream(matrix, "png", out);
        return out.toByteArray();
    }
}
