/*
 * Robolectric tests for the profile editor: loading and saving names, gender and a
 * Persian-calendar birth date; taking a camera photo through the cropper to an uploaded avatar and
 * then removing it; and turning gallery Uris into file paths. MediaScanner plays the phone's media
 * store as a content provider under MediaStore.AUTHORITY, answering the scan call with a file Uri
 * and path queries for image 42 alone. open returns only once the first name has loaded, and
 * avatar and nextForResult follow the avatar dialog to the activity it starts for a result.
 */
package com.evberex.yuk.modules.settings;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.evberex.yuk.R;
import com.evberex.yuk.TestSupport;
import com.evberex.yuk.utils.ProfileManager;
import com.evberex.yuk.utils.RealPathUtil;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import standin.backend.Account;
import standin.backend.Backend;

import static com.evberex.yuk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {

    // The profile loads; names, gender and a Persian birth date are saved.
    @Test
    public void editsAndSavesTheProfile() {
        Backend backend = TestSupport.backend();
        Account account = TestSupport.signIn("09128880035");
        EditProfileActivity screen = open();
        EditText first = screen.findViewById(R.id.edit_profile_edt_fname);
        // The field is filled from the account on the server, which open has already waited for.
        assertEquals(account.firstName, first.getText().toString());

        first.setText("مینا");
        screen.findViewById(R.id.edit_profile_txt_gender).performClick();
        // Gender is picked in a dialog; the female button sets the label to the woman string, and
        // the saved value checked below is 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.gender_btn_female).performClick();
        assertEquals(screen.getString(R.string.woman),
                ((TextView) screen.findViewById(R.id.edit_profile_txt_gender)).getText().toString());

        screen.findViewById(R.id.edit_profile_txt_birth_date).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.date_picker_np_year)).setValue(1370);
        ((NumberPicker) picker.findViewById(R.id.date_picker_np_month)).setValue(4); // from 0: Mordad
        ((NumberPicker) picker.findViewById(R.id.date_picker_np_day)).setValue(9);
        // Year 1370, month index 4 and day 9 show as 1370/5/9, because the label counts months
        // from 1.
        picker.findViewById(R.id.date_picker_btn_set).performClick();
        assertEquals("1370/5/9", ((TextView) screen.findViewById(R.id.edit_profile_txt_birth_date)).getText().toString());

        screen.findViewById(R.id.edit_profile_btn_submit).performClick();
        waitFor(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("مینا", account.firstName);
        assertEquals("مینا", new ProfileManager(screen).getFirstName());
        assertEquals(2, account.sex);
        // The date is saved as milliseconds; 1 Mordad falls on 23 July, so 9 Mordad 1370 is 31
        // July 1991, read here in the default time zone.
        Calendar born = Calendar.getInstance();
        born.setTimeInMillis(account.birthDate);
        assertEquals(1991, born.get(Calendar.YEAR));
        assertEquals(Calendar.JULY, born.get(Calendar.MONTH));
        assertEquals(31, born.get(Calendar.DAY_OF_MONTH));
        assertTrue(backend.actions().contains("update_profile_info"));
    }

    // The avatar: a camera photo is cropped, compressed and uploaded; then removed.
    @Test
    public void cameraAvatarIsUploadedThenRemoved() throws IOException {
        Backend backend = TestSupport.backend();
        Account account = TestSupport.signIn("09128880036");
        EditProfileActivity screen = openWithMediaStore();
        // The camera is started for a result with an output Uri, and that file must already exist
        // for the camera to write into.
        ShadowActivity.IntentForResult camera = avatar(screen, R.id.avatar_btn_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertTrue("the camera has a file to write to", photo.isFile());
        // A 900 by 600 solid blue JPEG serves as the camera's picture; the cropper only needs to
        // be able to decode it.
        Bitmap picture = Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // No data intent comes back, as with a camera that writes to EXTRA_OUTPUT, so the screen
        // has to find the photo by its own output path.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult crop = nextForResult(screen);
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);
        // The cropper runs as a real activity on the crop intent, and its result is passed back to
        // the screen against the same request intent.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        waitFor(cropper::isFinishing);
        shadowOf(screen).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        screen.findViewById(R.id.edit_profile_btn_submit).performClick();
        waitFor(screen::isFinishing);
        // Both requests are checked by their last call: the upload carries file data, and the
        // profile update then sends image as 1.
        assertTrue(backend.lastRequest("upload").get("filedata").getAsBoolean());
        assertFalse(account.image.isEmpty());
        assertEquals(account.image, new ProfileManager(screen).getAvatar());
        assertEquals(1, backend.lastRequest("update_profile_info").get("image").getAsInt());

        // A fresh screen loads the saved avatar; removing it and saving must set the account's
        // image to an empty string.
        EditProfileActivity again = open();
        again.findViewById(R.id.edit_profile_img_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.avatar_btn_remove).performClick();
        again.findViewById(R.id.edit_profile_btn_submit).performClick();
        waitFor(again::isFinishing);
        assertEquals("", account.image);
    }

    // The gallery: a photo picked as a plain media-store Uri is cropped from its file. A
    // Uri with no row, or a download's document id with no type, gives no path.
    @Test
    public void galleryPhotoIsCroppedFromItsFile() {
        TestSupport.signIn("09128880037");
        EditProfileActivity screen = openWithMediaStore();
        ShadowActivity.IntentForResult gallery = avatar(screen, R.id.avatar_btn_gallery);
        // The gallery answers with a media-store content Uri alone; image 42 is the one row
        // MediaScanner knows, so the crop source must be the file it maps to.
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/42")));
        ShadowActivity.IntentForResult crop = nextForResult(screen);
        assertEquals(Uri.fromFile(new File(MediaScanner.PHOTO)), crop.intent.getParcelableExtra("CROP_IMAGE_EXTRA_SOURCE"));

        // Image 43 has no row in the cursor, so the path lookup gives an empty string rather than
        // failing.
        assertEquals("", RealPathUtil.getRealPath(screen, Uri.parse("content://media/external/images/media/43")));
        // A provider declared with the documents interface filter makes the platform treat the
        // downloads Uri as a document Uri, so the lookup takes its document branch; id 1234 still
        // gives no path.
        ProviderInfo downloads = new ProviderInfo();
        downloads.packageName = screen.getPackageName();
        downloads.name = "Downloads";
        downloads.authority = "com.android.providers.downloads.documents";
        shadowOf(screen.getPackageManager()).addOrUpdateProvider(downloads);
        shadowOf(screen.getPackageManager()).addIntentFilterForProvider(new ComponentName(downloads.packageName, downloads.name),
                new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        assertEquals("", RealPathUtil.getRealPath(screen, DocumentsContract.buildDocumentUri(downloads.authority, "1234")));
    }

    /**
     * The phone's media store, as far as starting the camera and picking from the gallery need it:
     * for an app targeting 28, Android hands a file:// output to the media scanner, which answers
     * with the file's Uri; image 42 is a photo in the camera's folder.
     */
    public static class MediaScanner extends ContentProvider {
        /**
         * The path the query returns for image 42, and the file the gallery test expects as the
         * crop source.
         */
        static final String PHOTO = "/storage/emulated/0/DCIM/42.jpg";

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Nothing needs setting up; returning true reports the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            // The id comes from the first selection argument when arguments are given, else from
            // the Uri's last segment, so both a selection query and a query on .../media/42 match;
            // any other id gives an empty cursor that still has the DATA column.
            if ("42".equals(args != null ? args[0] : uri.getLastPathSegment())) {
                cursor.addRow(new Object[]{PHOTO});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static EditProfileActivity open() {
        EditProfileActivity screen = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        // The first-name field stays empty until the profile arrives, so a non-empty field means
        // loading has finished.
        waitFor(() -> ((EditText) screen.findViewById(R.id.edit_profile_edt_fname)).length() > 0);
        return screen;
    }

    /** The screen with storage granted and the phone's media store in place. */
    private static EditProfileActivity openWithMediaStore() {
        // Granted before the screen opens, so any check made at start or on tapping the avatar
        // already sees it; the provider is likewise in place before open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        return open();
    }

    /** Taps the avatar, then the given choice, and returns the screen that choice starts. */
    private static ShadowActivity.IntentForResult avatar(EditProfileActivity screen, int choice) {
        screen.findViewById(R.id.edit_profile_img_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        return nextForResult(screen);
    }

    private static ShadowActivity.IntentForResult nextForResult(Activity activity) {
        // The start can come later, so this peeks until something has been started and then takes
        // it, which removes it from the queue before the next call.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult();
    }
}
