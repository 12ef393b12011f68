/*
 * Turns photos into downscaled JPEGs, turned upright per EXIF, stored in an images folder under
 * the app's external files directory. Files are named from a serial and a number, with an optional
 * share_ or temp_ prefix. A content Uri is decoded through decodeSampledUri; a local File is
 * decoded through decodeSampled and rotated through createRotationMatrix. Both paths pick a
 * power-of-two sample size from a bounds-only decode before the real decode. They then hand the
 * bitmap to saveActionBitmap or saveBitmapToPath, which overwrite the target with a quality-90
 * JPEG.
 */
package biz.bradavel.air4home.and.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.loader.content.CursorLoader;

import biz.bradavel.air4home.and.db.DeviceStore;
import biz.bradavel.air4home.and.model.AirAction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageHelper {
    /**
     * Resolves the share_ path for the given numbers and creates the images folder if it is
     * missing; only the folder is created, so the returned File itself may not exist yet.
     */
    public static File getShareFile(Context context, int deviceId, int number) throws IOException {
        String fileName = getSharePath(context, deviceId, number);
        File dir = new File(fileName).getParentFile();

        if (!dir.exists()) {
            dir.mkdirs();
        }

        return new File(fileName);
    }

    public static File getTempFile(Context context, AirAction action) throws IOException {
        // The name uses the serial of the device that DeviceStore returns for the action's serial,
        // plus the action number, giving temp_<serial>_<number>.jpg.
        String name = "temp_" + DeviceStore.get().getBySerial(action.getSerial()).getSerial() + "_" + action.getNumber();
        String path = context.getExternalFilesDir(null) + "/images/";

        File dir = new File(path);

        if (!dir.exists()) {
            dir.mkdirs();
        }

        return new File(path + name + ".jpg");
    }

    /**
     * Maps the file's EXIF orientation to degrees; a missing tag defaults to 1, the normal
     * orientation, and a read failure yields 0, so callers treat both as no rotation.
     */
    private static int readExifRotation(String filePath) {
        int rotation = 0;

        try {
            //attempt to detect if image has rotation info on EXIF
            ExifInterface exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
            rotation = exifToDegrees(orientation);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return rotation;
    }

    /**
     * Builds the path <images>/<serial>_<number>.jpg without touching the disk; getActionImagePath
     * relies on it, so changing this pattern moves where action images are saved and read.
     */
    public static String getImagePath(Context context, int serial, int number) {
        String name = serial + "_" + number;
        String path = context.getExternalFilesDir(null) + "/images/";
        return path + name + ".jpg";
    }

    /**
     * Same pattern as getImagePath with a share_ prefix, e.g. serial 12 and number 3 give
     * share_12_3.jpg.
     */
    public static String getSharePath(Context context, int serial, int number) {
        String name = "share_" + serial + "_" + number;
        String path = context.getExternalFilesDir(null) + "/images/";
        return path + name + ".jpg";
    }

    /**
     * Decodes the Uri to roughly the requested size, upright per EXIF, and overwrites the action's
     * image file with it; when opening or reading the Uri throws an IOException it returns null
     * and writes nothing.
     */
    public static Bitmap loadAndSaveToAction(final Context context, final ContentResolver contentResolver, final Uri fileUri, AirAction action, int reqWidth, int reqHeight) {
        String path = context.getExternalFilesDir(null) + "/images/";
        File dir = new File(path);

        // The folder must exist before saveActionBitmap opens its output stream in it.
        if (!dir.exists()) {
            dir.mkdirs();
        }

        Bitmap bitmap;

        try {
            bitmap = decodeSampledUri(context, contentResolver, fileUri, reqWidth, reqHeight);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        saveActionBitmap(context, action, bitmap);

        return bitmap;
    }

    /**
     * Same steps as loadAndSaveToAction but writes to the given file; only the images folder is
     * created here, so toFile's own folder must already exist unless it is that one.
     */
    public static Bitmap loadAndSaveToFile(final Context context, final ContentResolver contentResolver, final Uri fileUri, File toFile, int reqWidth, int reqHeight) {
        String path = context.getExternalFilesDir(null) + "/images/";
        File dir = new File(path);

        if (!dir.exists()) {
            dir.mkdirs();
        }

        Bitmap bitmap;

        try {
            bitmap = decodeSampledUri(context, contentResolver, fileUri, reqWidth, reqHeight);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        saveBitmapToPath(context, toFile.getAbsolutePath(), bitmap);

        return bitmap;
    }

    /**
     * Returns null rather than an identity matrix when the EXIF angle is 0, which lets callers
     * skip the extra bitmap copy.
     */
    private static Matrix createRotationMatrix(final Context context, final File file) {
        int exifRotation = readExifRotation(file.getAbsolutePath());

        if (exifRotation != 0) {
            Matrix matrix = new Matrix();
            matrix.preRotate(exifRotation);

            return matrix;
        }

        return null;
    }

    /**
     * Deletes any old file first, then writes the bitmap as JPEG at quality 90; failures are only
     * printed, so the caller cannot tell whether the file was written.
     */
    private static void saveActionBitmap(final Context context, final AirAction action, final Bitmap bitmap) {
        try {
            File saveFile = new File(getActionImagePath(context, action));

            if (saveFile.exists()) {
                saveFile.delete();
            }

            FileOutputStream out = new FileOutputStream(saveFile);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);

            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same write step as saveActionBitmap, but to an explicit path.
     */
    private static void saveBitmapToPath(final Context context, final String path, final Bitmap bitmap) {
        try {
            File saveFile = new File(path);

            if (saveFile.exists()) {
                saveFile.delete();
            }

            FileOutputStream out = new FileOutputStream(saveFile);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);

            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Bitmap processToAction(final Context context, final AirAction action, File file, int reqWidth, int reqHeight) {
        // Both requested sides are halved when either exceeds 3000, e.g. 4000 x 2000 becomes 2000
        // x 1000, keeping the ratio of the request.
        if (reqWidth > 3000 || reqHeight > 3000) {
            //reduce image size to avoid possible OOM error
            reqWidth = reqWidth / 2;
            reqHeight = reqHeight / 2;
        }

        Bitmap bitmap = decodeSampled(file, reqWidth, reqHeight);
        Matrix matrix = createRotationMatrix(context, file);

        if (matrix != null) {
            // Rotation is applied after decoding, so the sample size is chosen against the
            // unrotated sides; the unrotated bitmap is recycled at once to free its memory.
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            bitmap = rotatedBitmap;
        }

        // The source file is deleted right after this save, whether or not the write succeeded, so
        // callers must not read it afterwards.
        saveActionBitmap(context, action, bitmap);

        //file no longer needed
        file.delete();

        return bitmap;
    }

    /**
     * Same steps as processToAction, but the result overwrites the source file and that File is
     * returned instead of the bitmap.
     */
    public static File processInPlace(final Context context, File file, int reqWidth, int reqHeight) {
        if (reqWidth > 3000 || reqHeight > 3000) {
            //reduce image size to avoid possible OOM error
            reqWidth = reqWidth / 2;
            reqHeight = reqHeight / 2;
        }

        Bitmap bitmap = decodeSampled(file, reqWidth, reqHeight);
        Matrix matrix = createRotationMatrix(context, file);

        if (matrix != null) {
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            bitmap = rotatedBitmap;
        }

        // Decoding has finished by now, so the file that was read can be overwritten; the old file
        // is deleted before the new one is written.
        saveBitmapToPath(context, file.getAbsolutePath(), bitmap);

        return file;
    }

    /**
     * Reads only the image bounds first, then decodes the file again with the chosen power-of-two
     * sample size.
     */
    private static Bitmap decodeSampled(File file, final float reqWidth, final float reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // Calculate inSampleSize
        int inSampleSize = 1;

        // Doubles while the scaled width still exceeds reqHeight and the scaled height still
        // exceeds reqWidth: for a 4000 x 3000 image and 1000 x 1000 requested, 1 and 2 pass, and 4
        // fails since 1000 is not below 1000, so the image is decoded at 1000 x 750.
        while (reqHeight < options.outWidth / inSampleSize && reqWidth < options.outHeight / inSampleSize) {
            inSampleSize *= 2;
        }
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        options.inPurgeable = true;

        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * Opens the Uri twice because the bounds-only decode consumes the first stream; the second
     * stream feeds the real decode.
     */
    private static Bitmap decodeSampledUri(Context context, ContentResolver cr, Uri uri, final float reqWidth, final float reqHeight) throws IOException {
        InputStream is = cr.openInputStream(uri);

        // Calculate inSampleSize
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        int inSampleSize = 1;
        BitmapFactory.decodeStream(is, null, options);

        // Unlike decodeSampled, this tests the next doubled size before taking it and so stops one
        // step earlier: the same 4000 x 3000 source and 1000 x 1000 request stop at 2, and 2000 x
        // 1500 is decoded.
        while (reqHeight < options.outWidth / (inSampleSize * 2) && reqWidth < options.outHeight / (inSampleSize * 2)) {
            inSampleSize *= 2;
        }

        is.close();
        is = cr.openInputStream(uri);
        // Decode bitmap with inSampleSize set
        options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        options.inPurgeable = true;
        Bitmap resBitmap;

        // Treats the Uri's path as a file path; if it names no readable file, readExifRotation
        // yields 0 and the matrix stays null.
        Matrix matrix = createRotationMatrix(context, new File(uri.getPath()));

        if (matrix == null) {
            //attempt to detect if image has rotation info on EXIF
            try {
                // Falls back to the MediaStore DATA column for a file path to read EXIF from; any
                // failure here, such as a missing column or an empty cursor, is printed and leaves
                // the matrix null.
                String orientationColumn = MediaStore.Images.Media.DATA;
                String[] orientationProjection = {orientationColumn};
                CursorLoader loader = new CursorLoader(context, uri, orientationProjection, null, null, null);
                Cursor cur = loader.loadInBackground();
                int columnIndex = cur.getColumnIndexOrThrow(orientationColumn);
                cur.moveToFirst();
                String imagePath = cur.getString(columnIndex);

                if (imagePath != null) {
                    ExifInterface exif = new ExifInterface(imagePath);
                    int rot = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
                    int rotationInDegrees = exifToDegrees(rot);
                    // Here a matrix is built even for 0 degrees, so an upright image still goes
                    // through the copying branch below.
                    matrix = new Matrix();
                    matrix.preRotate(rotationInDegrees);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (matrix == null) {
            //no match and no rotation found on EXIF, just return bitmap of proper size
            resBitmap = BitmapFactory.decodeStream(is, null, options);
        } else {
            //adjust bitmap to return correct orientation according to EXIF flag
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
            resBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        is.close();

        return resBitmap;
    }

    /**
     * Only the three plain rotations map to degrees; any other value, including the mirrored
     * orientations, gives 0.
     */
    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }

        return 0;
    }

    /**
     * This is the path that saveActionBitmap writes to, built from the action's serial and number.
     */
    public static String getActionImagePath(Context context, AirAction action) {
        return getImagePath(context, action.getSerial(), action.getNumber());
    }

    public static String getActionSharePath(Context context, AirAction action) {
        return getSharePath(context, action.getSerial(), action.getNumber());
    }

    /**
     * Full-size decode with no sampling or rotation; BitmapFactory returns null for a missing or
     * undecodable file.
     */
    public static Bitmap decodeFile(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
