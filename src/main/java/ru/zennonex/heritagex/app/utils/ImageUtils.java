package ru.zennonex.heritagex.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ImageUtils {

    /**
     * Конвертирует URI изображения в data URL (base64) со сжатием
     * @param context контекст
     * @param imageUri URI изображения
     * @param maxSize размер стороны итогового квадратного изображения
     * @param quality качество JPEG сжатия (0-100)
     * @return data URL в формате "data:image/jpeg;base64,..."
     */
    public static String uriToDataUrl(Context context, Uri imageUri, int maxSize, int quality) {
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(imageUri);
            if (inputStream == null) {
                return null;
            }

            // The full-size image is decoded into memory before cropping, with no subsampling.
            Bitmap originalBitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();

            if (originalBitmap == null) {
                return null;
            }

            // Обрезаем в квадрат (crop to square, center)
            int width = originalBitmap.getWidth();
            int height = originalBitmap.getHeight();
            int size = Math.min(width, height);

            // Centre crop: 4000x3000 gives size 3000, x 500, y 0.
            int x = (width - size) / 2;
            int y = (height - size) / 2;

            Bitmap croppedBitmap = Bitmap.createBitmap(originalBitmap, x, y, size, size);

            // Сжимаем до нужного размера
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(croppedBitmap, maxSize, maxSize, true);

            // createBitmap and createScaledBitmap can return their input unchanged when the size
            // already matches; recycling it then would break compress below.
            if (croppedBitmap != resizedBitmap) {
                croppedBitmap.recycle();
            }
            if (originalBitmap != resizedBitmap) {
                originalBitmap.recycle();
            }

            // Конвертируем в байты
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            resizedBitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
            resizedBitmap.recycle();

            byte[] byteArray = byteArrayOutputStream.toByteArray();

            // Конвертируем в base64
            String base64 = android.util.Base64.encodeToString(byteArray, android.util.Base64.NO_WRAP);
            return "data:image/jpeg;base64," + base64;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Конвертирует Bitmap в data URL (base64) со сжатием
     * @param bitmap изображение
     * @param maxSize размер стороны итогового квадратного изображения
     * @param quality качество JPEG сжатия (0-100)
     * @return data URL в формате "data:image/jpeg;base64,..."
     */
    public static String bitmapToDataUrl(Bitmap bitmap, int maxSize, int quality) {
        // Обрезаем в квадрат (crop to square, center)
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int size = Math.min(bitmapWidth, bitmapHeight);

        int x = (bitmapWidth - size) / 2;
        int y = (bitmapHeight - size) / 2;

        Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, x, y, size, size);

        // Сжимаем до нужного размера
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(croppedBitmap, maxSize, maxSize, true);

        if (croppedBitmap != resizedBitmap) {
            croppedBitmap.recycle();
        }

        // Конвертируем в байты
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        resizedBitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
        resizedBitmap.recycle();

        byte[] byteArray = byteArrayOutputStream.toByteArray();

        // Конвертируем в base64
        String base64 = android.util.Base64.encodeToString(byteArray, android.util.Base64.NO_WRAP);
        return "data:image/jpeg;base64," + base64;
    }
}
