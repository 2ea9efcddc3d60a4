/*
 * Loads the user's profile into an edit form, lets the user change fields, avatar, birth date and
 * gender, and submits the result. onCreate starts GetProfileTask, which fills profile, hasImage
 * and the views. Submit either sends the form through EditProfileTask, or first compresses the
 * cropped avatar and runs UploadImageTask, which chains into EditProfileTask. Avatar changes pass
 * through AvatarDialog, a storage permission request, the gallery or camera, and a square crop
 * whose path is kept in croppedImagePath. The three tasks share profile, hasImage and the image
 * path fields with the click handlers.
 */
package com.evberex.yuk.modules.settings;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.jksiezni.permissive.PermissionsGrantedListener;
import com.github.jksiezni.permissive.PermissionsRefusedListener;
import com.github.jksiezni.permissive.Permissive;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.evberex.yuk.R;
import com.evberex.yuk.data.server.ConnectionManager;
import com.evberex.yuk.data.server.WebServices;
import com.evberex.yuk.lib.calendar.CivilDate;
import com.evberex.yuk.lib.calendar.DateConverter;
import com.evberex.yuk.lib.calendar.PersianDate;
import com.evberex.yuk.model.ProfileResponse;
import com.evberex.yuk.model.SimpleResponse;
import com.evberex.yuk.model.UploadImageResponse;
import com.evberex.yuk.utils.IOHelper;
import com.evberex.yuk.utils.ProfileManager;
import com.evberex.yuk.utils.RealPathUtil;
import com.evberex.yuk.widgets.BaseActivity;
import com.evberex.yuk.widgets.CircularProgressDialog;
import com.evberex.yuk.widgets.CustomDialog;
import com.evberex.yuk.widgets.DatePickerDialog;
import com.evberex.yuk.widgets.IranSansEditText;
import com.evberex.yuk.widgets.IranSansTextView;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import me.shaohui.advancedluban.Luban;
import me.shaohui.advancedluban.OnCompressListener;

public class EditProfileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes for startActivityForResult. onActivityResult tells the gallery,
     * document-picker and camera results apart by them, and the crop result by the cropper's own
     * code.
     */
    private final int INTENT_GALLERY = 1;
    private final int INTENT_GALLERY_KITKAT = 2;
    private final int INTENT_CAMERA = 3;

    private CircularImageView imgAvatar;
    private IranSansEditText edtFirstName, edtLastName, edtEmail, edtNatCode;
    private IranSansTextView txtBirthDate, txtGender;

    private RequestOptions avatarRequestOptions;

    /**
     * Assigned by GetProfileTask. The click handlers and the edit and upload tasks read and change
     * it, so they expect that load to have completed.
     */
    private ProfileResponse profile;

    /**
     * 1 when the profile has an image and 0 when not. It is set from the loaded image, set to 1
     * after an upload and to 0 when the user removes the avatar, then sent with the edit request.
     */
    private int hasImage;

    private ProfileManager profileManager;

    /**
     * lastTakenImagePath holds the camera output file until its result arrives. croppedImagePath
     * holds the pending cropped avatar, and compressedImagePath the file that UploadImageTask
     * sends.
     */
    private String lastTakenImagePath, croppedImagePath, compressedImagePath;

    /**
     * Asks for storage write permission, then opens an image picker whose request code tells
     * onActivityResult which kind of result to expect. Refusal only shows a toast.
     */
    private void pickFromGallery() {
        new Permissive.Request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .whenPermissionsGranted(new PermissionsGrantedListener() {
                    @Override
                    public void onPermissionsGranted(String[] permissions) {
                        // Before KitKat a chooser over ACTION_PICK is used; from KitKat on, the
                        // document picker limited to openable images.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            Intent intent = new Intent();
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_PICK);
                            startActivityForResult(Intent.createChooser(intent, getString(R.string.pic_select)), INTENT_GALLERY);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            intent.setType("image/*");
                            startActivityForResult(intent, INTENT_GALLERY_KITKAT);
                        }
                    }
                }).whenPermissionsRefused(new PermissionsRefusedListener() {
            @Override
            public void onPermissionsRefused(String[] permissions) {
                Toast.makeText(getBaseContext(), getString(R.string.storage_permission_denied), Toast.LENGTH_SHORT).show();
            }
        }).execute(this);
    }

    private void setupView() {
        imgAvatar = findViewById(R.id.edit_profile_img_avatar);

        edtFirstName = findViewById(R.id.edit_profile_edt_fname);
        edtLastName = findViewById(R.id.edit_profile_edt_lname);
        edtEmail = findViewById(R.id.edit_profile_edt_email);
        edtNatCode = findViewById(R.id.edit_profile_edt_nat_code);

        txtBirthDate = findViewById(R.id.edit_profile_txt_birth_date);
        txtGender = findViewById(R.id.edit_profile_txt_gender);

        imgAvatar.setOnClickListener(this);
        txtBirthDate.setOnClickListener(this);
        txtGender.setOnClickListener(this);
        findViewById(R.id.edit_profile_txt_back).setOnClickListener(this);
        findViewById(R.id.edit_profile_btn_submit).setOnClickListener(this);
    }

    /**
     * Asks for storage permission, creates an empty timestamped .jpg in the temp directory and
     * hands its Uri to the camera as EXTRA_OUTPUT, so the picture is written into that file.
     */
    private void takeNewImage() {
        new Permissive.Request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .whenPermissionsGranted(new PermissionsGrantedListener() {
                    @Override
                    public void onPermissionsGranted(String[] permissions) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        File file = new File(IOHelper.TEMP_EXTERNAL_DIRECTORY + System.currentTimeMillis() + ".jpg");
                        // An IOException here is only printed; the path is still kept and the
                        // camera is still started.
                        try {
                            file.getParentFile().mkdirs();
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Kept in a field because the camera branch of onActivityResult crops this
                        // file rather than reading a path from the result intent.
                        lastTakenImagePath = file.getAbsolutePath();
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                        startActivityForResult(intent, INTENT_CAMERA);
                    }
                }).whenPermissionsRefused(new PermissionsRefusedListener() {
            @Override
            public void onPermissionsRefused(String[] permissions) {
                Toast.makeText(getBaseContext(), getString(R.string.storage_permission_denied), Toast.LENGTH_SHORT).show();
            }
        }).execute(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The pre-KitKat pick is taken on any result code as long as data came back, while the
        // document pick also needs RESULT_OK.
        if (requestCode == INTENT_GALLERY || (requestCode == INTENT_GALLERY_KITKAT && resultCode == Activity.RESULT_OK)) {
            if (data != null) {
                // The picked Uri is turned into a file path so the cropper can be given a file
                // Uri.
                String filePath = RealPathUtil.getRealPath(this, data.getData());
                // Gallery and camera images both go to a rectangle crop locked at a 1:1 aspect
                // ratio. Its result comes back under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity(Uri.fromFile(new File(filePath)))
                        .setCropShape(CropImageView.CropShape.RECTANGLE)
                        .setAspectRatio(1, 1)
                        .start(this);
            }
        } else if (requestCode == INTENT_CAMERA && resultCode == Activity.RESULT_OK) {
            CropImage.activity(Uri.fromFile(new File(lastTakenImagePath)))
                    .setCropShape(CropImageView.CropShape.RECTANGLE)
                    .setAspectRatio(1, 1)
                    .start(this);
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            // The crop is only previewed here; nothing is uploaded until submit.
            croppedImagePath = CropImage.getActivityResult(data).getUri().getPath();
            Glide.with(getBaseContext()).load(croppedImagePath).apply(avatarRequestOptions).into(imgAvatar);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_profile_img_avatar:
                // Remove is offered when the loaded profile has a non-empty image or a crop is
                // pending.
                boolean enableRemoveButton = (profile.getImage() != null && profile.getImage().length() > 0)
                        || (croppedImagePath != null && croppedImagePath.length() > 0);

                new AvatarDialog(this, enableRemoveButton) {
                    @Override
                    public void onSelected(int selectedId) {
                        switch (selectedId) {
                            case R.id.avatar_btn_gallery:
                                pickFromGallery();
                                break;
                            case R.id.avatar_btn_camera:
                                takeNewImage();
                                break;
                            case R.id.avatar_btn_remove:
                                // Removing clears the image flag, the profile image and any
                                // pending crop. A later submit then skips the upload and sends
                                // hasImage 0.
                                hasImage = 0;

                                profile.setImage(null);
                                croppedImagePath = null;

                                Glide.with(getBaseContext()).load("").apply(avatarRequestOptions).into(imgAvatar);
                        }
                    }
                }.show();

                break;
            case R.id.edit_profile_txt_birth_date:
                // The picker opens on today's date, converted from the civil calendar into a
                // PersianDate.
                PersianDate today = DateConverter.civilToPersian(new CivilDate(Calendar.getInstance()));

                new DatePickerDialog(this, getString(R.string.birthday), today.getYear(), today.getMonth(), today.getDayOfMonth()) {
                    @Override
                    public void onDateSet(int year, int monthOfYear, int dayOfMonth) {
                        // The picked PersianDate is converted back to a civil date and stored as
                        // epoch milliseconds at hour 0, minute 0 of that day. Calendar months
                        // count from 0, so civil month 3 is set as 2.
                        CivilDate civilDate = DateConverter.persianToCivil(new PersianDate(year, monthOfYear, dayOfMonth));
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, civilDate.getYear());
                        calendar.set(Calendar.MONTH, civilDate.getMonth() - 1);
                        calendar.set(Calendar.DAY_OF_MONTH, civilDate.getDayOfMonth());
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        profile.setBirth_date(calendar.getTimeInMillis());

                        // The label shows the date as picked, in year/month/day order, not the
                        // converted civil date.
                        txtBirthDate.setText(year + "/" + monthOfYear + "/" + dayOfMonth);
                    }
                }.show();
                break;
            case R.id.edit_profile_txt_gender:
                new GenderDialog(this) {
                    @Override
                    public void onGenderSelected(String gender, int genderId) {
                        // genderId goes to the profile as sex; GetProfileTask shows 1 as man and 2
                        // as woman.
                        profile.setSex(genderId);
                        txtGender.setText(gender);
                    }
                }.show();
                break;
            case R.id.edit_profile_txt_back:
                onBackPressed();
                break;
            case R.id.edit_profile_btn_submit:
                // An empty email is allowed; a non-empty one must match the platform's email
                // pattern.
                if (edtEmail.length() == 0 || (edtEmail.length() > 0
                        && Patterns.EMAIL_ADDRESS.matcher(edtEmail.getText().toString()).matches())) {
                    // With a pending crop, the image is compressed to JPEG within 512 by 512 and a
                    // size cap of 300, then uploaded before the profile edit. Without one, the
                    // edit is sent directly.
                    if (croppedImagePath != null && croppedImagePath.length() > 0) {
                        Luban.compress(getBaseContext(), new File(croppedImagePath))
                                .putGear(Luban.CUSTOM_GEAR)
                                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                .setMaxSize(300)
                                .setMaxWidth(512)
                                .setMaxHeight(512)
                                .launch(new OnCompressListener() {
                                    @Override
                                    public void onStart() {
                                    }

                                    @Override
                                    public void onSuccess(File file) {
                                        // The upload task reads this field in the background, so
                                        // it is set before the task starts.
                                        compressedImagePath = file.getAbsolutePath();

                                        new UploadImageTask().execute();
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // The crop goes up as it is when it can't be compressed.
                                        compressedImagePath = croppedImagePath;
                                        new UploadImageTask().execute();
                                    }
                                });
                    } else {
                        new EditProfileTask().execute();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.entered_email_is_wrong), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_profile);

        profileManager = new ProfileManager(this);

        avatarRequestOptions = new RequestOptions()
                .override(256, 256)
                .placeholder(R.drawable.user_placeholder)
                .dontAnimate();

        setupView();

        new GetProfileTask().execute();
    }

    /**
     * Reads the form text in onPreExecute on the UI thread and sends it with the profile's birth
     * date, sex and hasImage. It then caches name and email locally and returns RESULT_OK to the
     * caller.
     */
    private class EditProfileTask extends AsyncTask {

        private WebServices webServices;

        private String firstName, lastName, email, natCode;

        private CircularProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new CircularProgressDialog(EditProfileActivity.this);
            progressDialog.show();

            firstName = edtFirstName.getText().toString();
            lastName = edtLastName.getText().toString();
            email = edtEmail.getText().toString();
            natCode = edtNatCode.getText().toString();

            webServices = new WebServices();
            // Errors hide the progress and show the manager's dialog unless the activity is
            // finishing. Retry starts a new task since one AsyncTask runs once, and the empty exit
            // callback leaves the form open.
            new ConnectionManager(webServices, EditProfileActivity.this, this) {
                @Override
                public void onError(Exception e,
                                    int httpResponseCode, String httpErrorMessage, int resultCode, String resultErrorMessage, CustomDialog dialog) {
                    if (!isFinishing()) {
                        progressDialog.dismiss();
                        dialog.show();
                    }
                }

                @Override
                public void onRetrySelected() {
                    new EditProfileTask().execute();
                }

                @Override
                public void onExitSelected() {

                }
            };
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return requestProfileEdit(objects);
        }

        protected SimpleResponse requestProfileEdit(Object[] objects) {
            return webServices.editProfile(firstName, lastName, email, natCode,
                    profile.getBirth_date(), profile.getSex(), hasImage);
        }

        @Override
        protected void onPostExecute(Object result) {
            onProfileEdited((SimpleResponse) result);
        }

        protected void onProfileEdited(SimpleResponse result) {
            super.onPostExecute(result);

            // Only first name, last name and email are cached in ProfileManager; national code,
            // birth date and sex are not.
            profileManager.saveFirstName(firstName);
            profileManager.saveLastName(lastName);
            profileManager.saveEmail(email);

            progressDialog.dismiss();
            Toast.makeText(EditProfileActivity.this, result.getResult_msg(), Toast.LENGTH_SHORT).show();

            // RESULT_OK tells the activity that started this one that the profile changed.
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Runs once from onCreate and is the only place profile is assigned. It fills the form from
     * the response.
     */
    private class GetProfileTask extends AsyncTask {

        private WebServices webServices;

        private CircularProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new CircularProgressDialog(EditProfileActivity.this);
            progressDialog.show();

            webServices = new WebServices();
            new ConnectionManager(webServices, EditProfileActivity.this, this) {
                @Override
                public void onError(Exception e,
                                    int httpResponseCode, String httpErrorMessage, int resultCode, String resultErrorMessage, CustomDialog dialog) {
                    if (!isFinishing()) {
                        progressDialog.dismiss();
                        dialog.show();
                    }
                }

                @Override
                public void onRetrySelected() {
                    new GetProfileTask().execute();
                }

                // Exit closes the screen here, unlike the edit and upload tasks whose exit
                // callbacks are empty.
                @Override
                public void onExitSelected() {
                    finish();
                }
            };
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return requestProfile(objects);
        }

        protected ProfileResponse requestProfile(Object[] objects) {
            return webServices.getProfile();
        }

        @Override
        protected void onPostExecute(Object result) {
            onProfileReceived((ProfileResponse) result);
        }

        protected void onProfileReceived(ProfileResponse result) {
            super.onPostExecute(result);

            profile = result;

            // A null or zero-length image gives 0; any non-empty image value gives 1.
            hasImage = (result.getImage() != null && result.getImage().length() > 0) ? 1 : 0;

            Glide.with(EditProfileActivity.this.getBaseContext())
                    .load(result.getImage())
                    .apply(avatarRequestOptions)
                    .into(imgAvatar);
            edtFirstName.setText(result.getFirst_name());
            // Places the cursor after the loaded first name.
            edtFirstName.setSelection(edtFirstName.length());
            edtLastName.setText(result.getLast_name());
            edtEmail.setText(result.getEmail());
            edtNatCode.setText(result.getNational_code());

            // A birth date of 0 or below leaves the label as laid out. Otherwise the epoch millis
            // are converted to a PersianDate for display.
            if (result.getBirth_date() > 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(result.getBirth_date());
                PersianDate date = DateConverter.civilToPersian(new CivilDate(calendar));
                txtBirthDate.setText(date.getYear() + "/" + date.getMonth() + "/" + date.getDayOfMonth());
            }

            // Sex values other than 1 and 2 leave the gender label unchanged.
            if (result.getSex() == 1) {
                txtGender.setText(getString(R.string.man));
            } else if (result.getSex() == 2) {
                txtGender.setText(getString(R.string.woman));
            }

            progressDialog.dismiss();
        }
    }

    /**
     * Uploads compressedImagePath to the profile's link and records the returned image link as the
     * cached avatar. It then starts EditProfileTask, so the edit is sent with hasImage 1.
     */
    private class UploadImageTask extends AsyncTask {

        private WebServices webServices;

        private CircularProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new CircularProgressDialog(EditProfileActivity.this);
            progressDialog.show();

            webServices = new WebServices();
            new ConnectionManager(webServices, EditProfileActivity.this, this) {
                @Override
                public void onError(Exception e,
                                    int httpResponseCode, String httpErrorMessage, int resultCode, String resultErrorMessage, CustomDialog dialog) {
                    if (!isFinishing()) {
                        progressDialog.dismiss();
                        dialog.show();
                    }
                }

                @Override
                public void onRetrySelected() {
                    new UploadImageTask().execute();
                }

                @Override
                public void onExitSelected() {

                }
            };
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return requestImageUpload(objects);
        }

        protected UploadImageResponse requestImageUpload(Object[] objects) {
            return webServices.uploadImage(profile.getLink(), compressedImagePath);
        }

        @Override
        protected void onPostExecute(Object result) {
            onImageUploaded((UploadImageResponse) result);
        }

        protected void onImageUploaded(UploadImageResponse result) {
            super.onPostExecute(result);

            hasImage = 1;

            profileManager.saveAvatar(result.getImage_link());

            // This task's progress dialog is dismissed before EditProfileTask shows its own.
            progressDialog.dismiss();

            new EditProfileTask().execute();
        }
    }
}
