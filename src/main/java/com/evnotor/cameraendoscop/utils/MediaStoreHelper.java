/*
 * Saves captured photos and videos into shared media storage under a Pictures or Movies subfolder,
 * and lists what was saved there. On Android 10 and later, new entries carry a pending flag that
 * hides them until it is cleared. saveImage clears that flag itself. For video, the caller writes
 * to the Uri from createVideoEntry and then calls finalizeVideo. getLegacyVideoFile instead names
 * a file directly in the public Movies folder. Listing filters MediaStore rows by the folder name
 * and returns content Uris, newest first.
 */
package com.evnotor.cameraendoscop.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MediaStoreHelper {

    /**
     * The subfolder name is used both when saving and as the LIKE pattern when listing, so
     * changing it hides media saved under the old name.
     */
    private static final String FOLDER = "USBEvnotor";

    /** Save a Bitmap as JPEG and return its Uri, or null on error. */
    public static Uri saveImage(Context ctx, Bitmap bitmap, int quality) {
        // The timestamp has one-second resolution, so two saves in the same second ask for the
        // same display name.
        String name = "IMG_" + ts() + ".jpg";
        ContentResolver cr = ctx.getContentResolver();
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        cv.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            cv.put(MediaStore.Images.Media.RELATIVE_PATH,
                    Environment.DIRECTORY_PICTURES + "/" + FOLDER);
            // While IS_PENDING is 1, the half-written image stays hidden from other apps until the
            // flag is cleared below.
            cv.put(MediaStore.Images.Media.IS_PENDING, 1);
        }

        Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
        // insert returns null when the provider rejects the row, and then there is nothing to
        // clean up.
        if (uri == null) return null;

        try (OutputStream os = cr.openOutputStream(uri)) {
            if (os == null) {
                // The row already exists at this point, so it is deleted rather than left as an
                // empty entry.
                cr.delete(uri, null, null);
                return null;
            }
            // quality goes straight to compress, which takes 0 for smallest and 100 for best.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
            os.flush();
        } catch (Exception e) {
            // Any exception while writing deletes the inserted row before returning null.
            cr.delete(uri, null, null);
            return null;
        }

        // Clearing the flag publishes the finished image. Because cv was cleared first, only
        // IS_PENDING is sent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            cv.clear();
            cv.put(MediaStore.Images.Media.IS_PENDING, 0);
            cr.update(uri, cv, null, null);
        }
        return uri;
    }

    /** Create a new MP4 video entry, return its Uri. */
    public static Uri createVideoEntry(Context ctx) {
        String name = "VID_" + ts() + ".mp4";
        ContentResolver cr = ctx.getContentResolver();
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        cv.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            cv.put(MediaStore.Video.Media.RELATIVE_PATH,
                    Environment.DIRECTORY_MOVIES + "/" + FOLDER);
            cv.put(MediaStore.Video.Media.IS_PENDING, 1);
        }

        // Unlike saveImage, this returns an entry that is still pending on Android 10+ and stays
        // hidden until finalizeVideo runs. It returns null if insert fails.
        return cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cv);
    }

    /** Finalize a video entry by clearing its pending flag. */
    public static void finalizeVideo(Context ctx, Uri uri) {
        // Before Android 10 no pending flag was set, so there is nothing to clear.
        if (uri == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return;
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.Video.Media.IS_PENDING, 0);
        ctx.getContentResolver().update(uri, cv, null, null);
    }

    /** Delete a media entry by Uri. */
    public static void deleteEntry(Context ctx, Uri uri) {
        if (uri != null) ctx.getContentResolver().delete(uri, null, null);
    }

    /** Query all saved images belonging to this app's folder. */
    public static List<Uri> getSavedImages(Context ctx) {
        // Supplies the image columns so the shared query can filter by RELATIVE_PATH or, on older
        // versions, by the DATA file path.
        return query(ctx, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Images.Media.RELATIVE_PATH,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATE_ADDED);
    }

    /** Query all saved videos belonging to this app's folder. */
    public static List<Uri> getSavedVideos(Context ctx) {
        return query(ctx, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.RELATIVE_PATH,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATE_ADDED);
    }

    private static List<Uri> query(Context ctx, Uri collection,
                                   String pathCol, String dataCol,
                                   String idCol, String dateCol) {
        List<Uri> list = new ArrayList<>();

        // Only the ID is read, and each result Uri is built as collection plus "/" plus that ID.
        String[] projection = new String[]{idCol};
        String selection;
        String[] selArgs;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // This is a substring match. Both "Pictures/USBEvnotor/" and a path such as
            // "DCIM/USBEvnotorOld/" match "%USBEvnotor%".
            selection = pathCol + " LIKE ?";
            selArgs   = new String[]{"%" + FOLDER + "%"};
        } else {
            // Before Android 10 RELATIVE_PATH does not exist, so the absolute file path in DATA is
            // matched instead.
            selection = dataCol + " LIKE ?";
            selArgs   = new String[]{"%" + FOLDER + "%"};
        }

        String sort = dateCol + " DESC";

        try (Cursor cursor = ctx.getContentResolver().query(
                collection, projection, selection, selArgs, sort)) {
            // The resolver can return a null cursor, and in that case an empty list is returned.
            if (cursor == null) return list;

            int idIndex = cursor.getColumnIndexOrThrow(idCol);
            while (cursor.moveToNext()) {
                long id  = cursor.getLong(idIndex);
                Uri  uri = Uri.withAppendedPath(collection, String.valueOf(id));
                list.add(uri);
            }
        }

        return list;
    }

    /** Build a file path in the public Movies folder for saving a video. */
    public static File getLegacyVideoFile() {
        File dir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                FOLDER);
        // This creates the folder on first use. The returned File is only named here, not created.
        if (!dir.exists()) dir.mkdirs();
        return new File(dir, "VID_" + ts() + ".mp4");
    }

    private static String ts() {
        // Locale.US keeps the digits ASCII whatever default locale LocaleHelper has set.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }
}
