/*
 * Lets the user write a titled message with an optional photo and upload it to the server as a
 * multipart POST. The send button checks that the title and the message are non-empty before
 * sendDoubt runs, and typing into a field clears its error through the TextWatcher callbacks.
 * Adding a photo runs as a chain: storage permissions are checked or requested, openImagePicker
 * offers gallery and camera apps and prepares a camera output file, onActivityResult works out the
 * chosen image's file path, and loadScaledBitmap decodes it downscaled and rotated into
 * photoBitmap, which getByteData attaches to the request. photoPath, photoUri and photoBitmap are
 * shared across these steps and reset after a successful upload.
 */
package app.wallet;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.FileProvider;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.garlabex.R;
import com.garlabex.activity.doubt.DoubtActivity;
import com.garlabex.utils.LoadingDialogHelper;
import com.garlabex.utils.NetworkChecker;
import com.garlabex.utils.SessionPrefs;
import com.garlabex.utils.SnackbarToaster;
import com.garlabex.utils.TextEncoder;
import com.garlabex.utils.VolleyApi;
import com.garlabex.utils.VolleyMultipartRequest;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import static android.app.Activity.RESULT_OK;

public class SendMessageFragment extends Fragment implements TextWatcher {

    View rootView;
    RelativeLayout rootLayout;
    TextInputLayout titleLayout;
    TextInputLayout messageLayout;
    AppCompatButton addImageButton;
    AppCompatImageView photoImage;

    Context context;
    SessionPrefs session;
    TextEncoder textEncoder;
    SnackbarToaster messageHelper;
    ProgressDialog progressDialog;

    /**
     * photoPath is written by openImagePicker for a camera shot or by onActivityResult for a
     * gallery pick, and loadScaledBitmap reads it; photoBitmap is the only photo state the upload
     * uses.
     */
    Bitmap photoBitmap = null;
    Uri photoUri = null;
    String photoPath = "";
    /**
     * Captured from the fields on each send click, then read by getParams when Volley builds the
     * request body.
     */
    String title, message;

    /**
     * Assigned in sendDoubt before the request is queued, which the response listener relies on
     * when it clears the queue cache.
     */
    private RequestQueue requestQueue;

    /**
     * Both permissions are requested together under request code 100, which
     * onRequestPermissionsResult matches.
     */
    private static String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_doubt_new, container, false);

        context = getContext();
        progressDialog = LoadingDialogHelper.createLoadingDialog(context);
        session = new SessionPrefs(context);
        messageHelper = new SnackbarToaster();
        textEncoder = new TextEncoder();

        rootLayout = rootView.findViewById(R.id.rlRoot);
        titleLayout = rootView.findViewById(R.id.etTitle);
        messageLayout = rootView.findViewById(R.id.etMessage);
        addImageButton = rootView.findViewById(R.id.btnAddImage);
        photoImage = rootView.findViewById(R.id.imgPhoto);

        // The fragment itself watches both fields, and onTextChanged decides which field changed
        // by checking focus.
        titleLayout.getEditText().addTextChangedListener(this);
        messageLayout.getEditText().addTextChangedListener(this);

        addImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestStoragePermission();
            }
        });

        rootView.findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The hosting context is cast to DoubtActivity, so this fragment must be attached
                // to that activity type or the click throws ClassCastException.
                new NetworkChecker((DoubtActivity)context);

                title = titleLayout.getEditText().getText().toString();
                message = messageLayout.getEditText().getText().toString();

                // The title is checked first, so when both fields are empty only the title shows
                // an error and takes focus.
                if(!title.isEmpty()) {
                    if(!message.isEmpty()) {
                        sendDoubt();
                    } else {
                        messageLayout.setError(getString(R.string.write_message));
                        messageLayout.getEditText().requestFocus();
                    }
                } else {
                    titleLayout.setError(getString(R.string.write_title));
                    titleLayout.getEditText().requestFocus();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        progressDialog.dismiss();
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // A change in a field that lacks focus leaves both error states unchanged; otherwise the
        // focused field's error is switched off.
        TextInputLayout inputLayout;
        if(titleLayout.getEditText().isFocused())
            inputLayout = titleLayout;
        else if(messageLayout.getEditText().isFocused())
            inputLayout = messageLayout;
        else
            return;

        inputLayout.setErrorEnabled(false);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Makes one copy of the intent for each activity that can handle it, each copy pinned to that
     * activity's package, appends them to targetIntents and returns that same list; an intent that
     * nothing handles adds no entries.
     */
    private static List<Intent> addPackageIntents(Context ctx, List<Intent> targetIntents, Intent intent) {
        List<ResolveInfo> resolveInfoList = ctx.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resolveInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            Intent targetIntent = new Intent(intent);
            targetIntent.setPackage(packageName);
            targetIntents.add(targetIntent);
        }

        return targetIntents;
    }

    /**
     * Opens the picker at once when both storage permissions are held; otherwise it asks for them,
     * and onRequestPermissionsResult carries the flow on.
     */
    private void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Log.e("Permission Message", "All permissions have already been granted.");
            openImagePicker();
        } else {
            Log.e("Permission Message", "All permissions has not been granted. Requesting permissions.");
            requestPermissions(storagePermissions, 100);
        }
    }

    /**
     * Gallery targets are added first and camera targets last, so when any camera app resolves,
     * the last element taken as the chooser's main intent is a camera one, and the rest appear as
     * extra initial choices.
     */
    private void openImagePicker() {
        List<Intent> intents = new ArrayList<>();
        Intent intentGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        addPackageIntents(context, intents, intentGallery);

        Intent intentCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // A temporary .jpg named by the current time is created in the app's external pictures
        // folder before the chooser opens, because the camera needs a writable output URI; its
        // path is kept so a camera result can be read back even when no data comes back.
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File photoFile = null;
        try {
            photoFile = File.createTempFile(System.currentTimeMillis() + "", ".jpg", storageDir);
        } catch (IOException e) {
            e.printStackTrace();
            messageHelper.showSnackbarShort(rootLayout, getString(R.string.some_error));
            return;
        }
        photoPath = photoFile.getAbsolutePath();
        // The file is shared through a FileProvider content URI so the camera app can write to it;
        // the authority string has to match the provider the app declares.
        photoUri = FileProvider.getUriForFile(
                context,
                "com.garlabex.android.fileprovider",
                photoFile
        );
        intentCapture.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

        addPackageIntents(context, intents, intentCapture);

        Intent chooserIntent = null;
        // If no app resolves either intent the list is empty and nothing is launched.
        if (intents.size() > 0) {
            chooserIntent = Intent.createChooser(intents.remove(intents.size() - 1), "Select Image");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[0]));
        }

        if (chooserIntent != null) {
            // onActivityResult acts only on request code 200.
            startActivityForResult(chooserIntent, 200);
        }
    }

    // Decodes the photo at photoPath scaled down to fit 612x816 and rotated by its EXIF orientation.
    private Bitmap loadScaledBitmap() {
        float maxHeight = 816.0f;
        float maxWidth = 612.0f;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the image dimensions into options; with inJustDecodeBounds
        // set, the returned bitmap is null.
        options.inJustDecodeBounds = true;

        Bitmap bitmap = BitmapFactory.decodeFile(photoPath, options);

        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;

        float imageRatio = (float) actualWidth / actualHeight;
        float maxRatio = maxWidth/maxHeight;

        // Images already within 612 by 816 keep their size; otherwise the side that overshoots
        // more is clamped, e.g. a 4000 wide by 3000 high photo has ratio 1.33, above the 0.75
        // target, so width becomes 612 and height 3000 × 612/4000 = 459, while a taller image
        // clamps height to 816 and an exact 0.75 ratio gets 612 by 816.
        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            if(imageRatio < maxRatio) {
                imageRatio = maxHeight / actualHeight;
                actualWidth = (int)(imageRatio * actualWidth);
                actualHeight = (int)maxHeight;
            }
            else if(imageRatio > maxRatio) {
                imageRatio = maxWidth / actualWidth;
                actualHeight = (int)(imageRatio * actualHeight);
                actualWidth = (int)maxWidth;
            }
            else {
                actualHeight = (int)maxHeight;
                actualWidth = (int)maxWidth;

            }
        }

        // The sample size starts as the smaller of the two rounded reduction factors; a 3000 wide
        // by 4000 high photo targeted at 612 by 816 gives 4000/816 and 3000/612, both about 4.90,
        // which round to 5.
        int inSampleSize = 1;
        if (options.outHeight > actualHeight || options.outWidth > actualWidth) {
            int heightRatio = Math.round((float) options.outHeight / (float) actualHeight);
            int widthRatio = Math.round((float) options.outWidth / (float) actualWidth);
            inSampleSize = (heightRatio < widthRatio) ? heightRatio : widthRatio;

        }

        // The loop below raises the sample size until the decoded pixel count is at most twice the
        // target area; in the example 12,000,000 / 25 = 480,000 is already under 612 × 816 × 2 =
        // 998,784, so 5 stays and the decode yields 600 by 800.
        float totalPixels = options.outWidth * options.outHeight;

        float totalReqPixelsCap = actualWidth * actualHeight * 2;

        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }

        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];


        try {
            // This real decode rewrites options.outWidth and outHeight with the sampled bitmap's
            // size, which the ratio calculation below depends on.
            bitmap = BitmapFactory.decodeFile(photoPath, options);
        } catch(OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        Bitmap scaledBitmap = null;
        try {
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
        } catch(OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        // Because outWidth and outHeight now describe the sampled bitmap, these ratios stretch it
        // to the exact target, e.g. 612/600 = 1.02 on both axes; scaling about the centre while
        // drawing the bitmap centred makes it fill the canvas.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bitmap, middleX - bitmap.getWidth() / 2, middleY - bitmap.getHeight()/2, new Paint(Paint.FILTER_BITMAP_FLAG));

        ExifInterface exifInterface;
        try {
            exifInterface = new ExifInterface(photoPath);

            // A missing orientation tag yields 0, which matches none of the rotate cases, so the
            // identity matrix leaves the image as drawn.
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            Log.d("EXIF", "Exif: " + orientation);

            Matrix matrix = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
                Log.d("EXIF", "Exif: " + orientation);
            }
            // The rotated copy replaces scaledBitmap, so a 90 or 270 degree tag swaps the result's
            // width and height; if the EXIF data can't be read, rotation is skipped and the
            // unrotated bitmap is returned.
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(),
                    matrix, true);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return scaledBitmap;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        boolean isCamera = false;
        // Only a successful result for request 200 is handled; a cancelled pick leaves the earlier
        // photo state as it was.
        if (resultCode == RESULT_OK) {
            if(requestCode == 200) {
                // The result counts as a camera shot when there is no returned intent, when its
                // action is the capture action, or when it carries no data URI; in those cases
                // photoPath still points at the file created in openImagePicker.
                if(data == null)
                    isCamera = true;
                else {
                    String action = data.getAction();
                    isCamera = (action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE)) || data.getData() == null;
                }

                if(!isCamera) {
                    photoUri = data.getData();
                    // A gallery pick returns a content URI, so its file path is looked up through
                    // the media store DATA column and replaces photoPath; if the query returns no
                    // cursor, photoPath keeps its earlier value.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = context.getContentResolver().query(
                            photoUri,
                            filePathColumn,
                            null,
                            null,
                            null
                    );
                    if (cursor != null) {
                        cursor.moveToFirst();

                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        photoPath = cursor.getString(columnIndex);
                    }
                }

                // The preview shows the same scaled bitmap that will be uploaded, and the add
                // button stays hidden while a photo is attached.
                photoBitmap = loadScaledBitmap();
                photoImage.setImageBitmap(photoBitmap);
                addImageButton.setVisibility(View.GONE);
                photoImage.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, final int[] grantResults) {
        // Three outcomes: if every permission was granted the picker opens; if
        // shouldShowRequestPermissionRationale reports true for reading storage, the request is
        // made again straight away; otherwise a snackbar that stays until dismissed offers to open
        // this app's settings page.
        if (requestCode == 100) {
            Log.e("Permission Message", "Received response for all permissions request.");
            if (allGranted(grantResults)) {
                openImagePicker();
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                requestPermissions(storagePermissions, 100);
            } else {
                // Permission permanently denied: offer a shortcut to the app's system settings
                Snackbar snackbar = Snackbar.make(
                        rootLayout,
                        "Permission is required.",
                        Snackbar.LENGTH_INDEFINITE
                );
                snackbar.setActionTextColor(getResources().getColor(R.color.colorAccent));
                snackbar.setAction("Settings", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                        startActivity(intent);
                    }
                });
                snackbar.show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * An empty results array counts as not granted, and one denied entry fails the whole request.
     */
    private boolean allGranted(int[] grantResults) {
        if (grantResults.length < 1) {
            return false;
        }

        for (int result :
                grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * Builds a multipart POST whose text fields come from getParams and whose file part comes from
     * getByteData; Volley calls both when it builds the body, so they read title, message and
     * photoBitmap as they are at that moment.
     */
    private void sendDoubt() {
        progressDialog.show();

        Request<NetworkResponse> request =
                new VolleyMultipartRequest(
                        Request.Method.POST,
                        "https://api.example/apprelease3/sendDoubt/",
                        new Response.Listener<NetworkResponse>() {
                            @Override
                            public void onResponse(NetworkResponse response) {
                                Log.e("response", new String(response.data));
                                // The queue cache is cleared after each response; requestQueue is
                                // non-null here because sendDoubt assigns it before queuing.
                                requestQueue.getCache().clear();
                                String result = new String(response.data);

                                try {
                                    JSONObject jsonObject = new JSONObject(result);

                                    // A result of "1" clears the form and the photo state so the
                                    // next message starts blank; "-1" only shows a failure
                                    // message; any other value, or a parse error, just dismisses
                                    // the dialog.
                                    if (jsonObject.getString("result").equals("1")) {
                                        messageHelper.showSnackbarShort(rootLayout, context.getString(R.string.success_msg));
                                        titleLayout.getEditText().setText("");
                                        messageLayout.getEditText().setText("");
                                        photoBitmap = null;
                                        photoPath = "";
                                        photoUri = null;
                                        photoImage.setVisibility(View.GONE);
                                        addImageButton.setVisibility(View.VISIBLE);
                                    } else if (jsonObject.getString("result").equals("-1")) {
                                        messageHelper.showSnackbarShort(rootLayout, context.getString(R.string.fail_msg));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                progressDialog.dismiss();
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // On a network or server error only a generic message is shown,
                                // and the form keeps its contents so the user can send again.
                                progressDialog.dismiss();
                                messageHelper.showSnackbarShort(rootLayout, context.getString(R.string.some_error));
                            }
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();

                        params.put("appid", "YOUR_APP_ID");
                        // The mobile number comes from the saved session profile, and the title
                        // and message pass through TextEncoder before they are sent.
                        params.put("mobile", session.getProfile().get("mobile"));
                        params.put("title", textEncoder.encode(title));
                        params.put("message", textEncoder.encode(message));
                        params.put("type", "1");

                        return params;
                    }

                    @Override
                    protected Map<String, DataPart> getByteData() {
                        Map<String, DataPart> params = new HashMap<>();
                        // With no photo the map is empty and the body carries only text fields;
                        // with one, the bitmap is compressed to JPEG at quality 80 and sent as the
                        // "photo" part, named by the current time in milliseconds.
                        if(photoBitmap != null) {
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            photoBitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
                            params.put("photo", new DataPart(System.currentTimeMillis() + ".jpeg", byteArrayOutputStream.toByteArray()));
                        }
                        return params;
                    }
                };

        // In DefaultRetryPolicy's argument order this sets an initial timeout of 0 ms, at most one
        // retry and a backoff multiplier of 1.
        request.setRetryPolicy(
                new DefaultRetryPolicy(
                        0,
                        1,
                        1f
                )
        );

        requestQueue = VolleyApi.getQueue(context);
        requestQueue.add(request);

    }

}
