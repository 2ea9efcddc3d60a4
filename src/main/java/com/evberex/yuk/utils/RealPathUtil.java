package com.evberex.yuk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class RealPathUtil {

    /**
     * The two branches cover every API level, so exactly one lookup runs. The result can be null,
     * "" or a file path.
     */
    public static String getRealPath(Context context, Uri fileUri) {

        String realPath = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            realPath = getRealPathFromURI_API19(context, fileUri);
        }
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            realPath = getRealPathFromURI_API11to18(context, fileUri);
        }
        return realPath;
    }

    @SuppressLint("NewApi")
    private static String getRealPathFromURI_API11to18(Context context, Uri contentUri) {
        // Stays "" when the loader returns no cursor.
        String result = "";
        String[] proj = {MediaStore.Images.Media.DATA};
        CursorLoader cursorLoader = new CursorLoader(context, contentUri, proj, null, null, null);
        Cursor cursor = cursorLoader.loadInBackground();

        if(cursor != null) {
            int column_index =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Stays "" when no row matches the Uri.
            if (cursor.moveToFirst())
                result = cursor.getString(column_index);
            cursor.close();
        }
        return result;
    }

    @SuppressLint("NewApi")
    private static String getRealPathFromURI_API19(Context context, Uri uri) {
        String filePath = "";
        // A plain content Uri, such as a gallery's media-store one, is not a document: its own
        // data column is read, as below API 19.
        if (!DocumentsContract.isDocumentUri(context, uri))
            return getRealPathFromURI_API11to18(context, uri);
        String wholeID = DocumentsContract.getDocumentId(uri);
        // For example, "image:42" yields "42", which is matched against the image _ID column. An
        // id with no type, such as a download's "1234", is no image id: the result stays "".
        if (!wholeID.contains(":"))
            return filePath;
        String id = wholeID.split(":")[1];
        String[] column = { MediaStore.Images.Media.DATA };

        // where id is equal to
        String sel = MediaStore.Images.Media._ID + "=?";

        Cursor cursor = context.getContentResolver().
                query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        column, sel, new String[]{ id }, null);

        int columnIndex = cursor.getColumnIndex(column[0]);

        // Returns "" when no external image row has that id.
        if (cursor.moveToFirst()) {
            filePath = cursor.getString(columnIndex);
        }
        cursor.close();
        return filePath;
    }
}
