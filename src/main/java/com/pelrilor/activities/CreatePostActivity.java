/*
 * Lets the user compose a post of text and an optional picture, then sends it through the shared
 * request manager. A picture comes either from the camera, which writes to a timestamped file
 * whose path is remembered, or from the gallery, whose URI is resolved to a file path through the
 * media store. Either way it is decoded at reduced size into mImageBitmap and can then be rotated
 * in 90-degree steps. With a picture, pressing create first uploads it as JPEG, and
 * handleRequestData sends the post once the upload id arrives; a post without a picture is sent
 * straight away. Text, file path and the Facebook flag survive recreation through the saved-state
 * bundle, and the bitmap survives through RetainData.
 */
package com.pelrilor.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.pelrilor.R;
import com.pelrilor.cache.ImageResizer;
import com.pelrilor.data.base.GetImageRequest;
import com.pelrilor.data.base.ImageKey;
import com.pelrilor.data.base.ResponseHelper;
import com.pelrilor.data.event.responses.CreatePostResponse;
import com.pelrilor.data.util.ProgressHelper;
import com.pelrilor.enumeration.ImageContainer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CreatePostActivity extends MingleBaseActivity
{
    /**
     * Request codes given to startActivityForResult; onActivityResult uses them to tell a camera
     * shot from a gallery pick.
     */
    public final static int CHOOSE_PICTURE_CODE = 1234;
    public final static int TAKE_PICTURE_CODE = 2345;

    /**
     * Id returned by the image upload. It stays null for a text-only post and is passed to
     * createPost either way.
     */
    private String mUploadedImageId;
    private Button btnCreatePost;
    private Button btnRotateImageLeft;
    private Button btnRotateImageRight;
    private EditText txtCreatePostText;
    private ImageView imgCreatePost;
    /**
     * Decoded and possibly rotated picture. Null means the post has no image, which the create
     * button and onResume both check.
     */
    private Bitmap mImageBitmap;

    /**
     * Whether the post is also published to Facebook. It starts from the person's setting in
     * bindViews, is flipped by the button and is kept in the saved-state bundle.
     */
    private boolean mPublishToFb;
    private Button btnPublishToFb;
    private ImageView imgCreatePostPerson;

    private View rlImageTools;
    /**
     * Absolute path of the file the camera was told to write to. It is saved with the instance
     * state because this activity can be destroyed while the camera app runs, and the
     * TAKE_PICTURE_CODE branch needs it afterwards.
     */
    private String mLastUsedImageFilePath;
    /**
     * Built once in bindViews and shown by the add-image menu item.
     */
    private AlertDialog addImageDialog;
    private final String TAG = CreatePostActivity.class.getSimpleName();

    private static final String SAVED_STATE_POST_TEXT = "savedStateText";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
        {
            txtCreatePostText.setText(savedInstanceState.getString(SAVED_STATE_POST_TEXT));
            // The bitmap is too big for the saved-state bundle; it is handed over through
            // RetainData across a configuration change. Only the field is restored here;
            // onResume puts it back on the view.
            RetainData retainData = (RetainData) getLastCustomNonConfigurationInstance();
            // When nothing was retained, for example after the process was restarted, the retained
            // instance is null and no picture is restored.
            mImageBitmap = retainData == null ? null : retainData.mBitmap;
            mLastUsedImageFilePath = savedInstanceState.getString("mLastUsedImageFilePath");
            mPublishToFb = savedInstanceState.getBoolean("mPublishToFb");
            // Redraws the button for the restored flag.
            toggleFacebookButton();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Shows a bitmap restored in onCreate. Because onActivityResult runs before onResume, this
        // also displays a newly picked gallery picture.
        if (mImageBitmap != null)
        {
            imgCreatePost.setImageBitmap(mImageBitmap);
            rlImageTools.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or gallery screen leaves any current picture unchanged.
        if (resultCode != RESULT_OK)
        {
            return;
        }
        switch (requestCode)
        {
            case TAKE_PICTURE_CODE:
                // The camera wrote to the file named in EXTRA_OUTPUT, so the result intent is not
                // read; the path stored by takePicture is used instead.
                File imgFile = new File(mLastUsedImageFilePath);
                try
                {
                    decodeImageFile(imgFile);
                    // Registers the new file with the media scanner so it appears in the gallery;
                    // the callback only logs.
                    MediaScannerConnection.scanFile(this, new String[] { imgFile.toString() }, null,
                            new MediaScannerConnection.OnScanCompletedListener()
                            {
                                public void onScanCompleted(String path, Uri uri)
                                {
                                    Log.i(TAG, "Scanned " + path + ":");
                                    Log.i(TAG, "-> uri=" + uri);
                                }
                            });
                    imgCreatePost.setImageBitmap(mImageBitmap);
                    rlImageTools.setVisibility(View.VISIBLE);
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                break;
            case CHOOSE_PICTURE_CODE:
                // The picked content URI is mapped to a file path through the DATA column, so
                // decodeImageFile can read it as a file.
                Uri selectedImage = data.getData();
                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                String filePath = null;
                if (cursor != null)
                {
                    // An empty cursor, or a null in the DATA column, leaves no file to read.
                    if (cursor.moveToFirst())
                    {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        filePath = cursor.getString(columnIndex);
                    }
                    cursor.close();
                }
                if (filePath != null)
                {
                    try
                    {
                        // The image view is not set here; onResume shows mImageBitmap when the
                        // activity comes back.
                        decodeImageFile(new File(filePath));
                    }
                    catch (IOException e)
                    {
                        Log.e(TAG, "Failed to read picture from gallery");
                        e.printStackTrace();
                    }
                }
                else
                {
                    // Reached only when no path was found; a decode failure above only logs.
                    Toast.makeText(this, R.string.failed_to_initialize_foto, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void handleRequestData(Bundle payload)
    {
        // Two responses arrive here: the upload result, which carries a blob id, and the post
        // result. A picture post therefore makes two round trips in that order, the second one
        // started from here.
        mUploadedImageId = payload.getString("com.pelrilor.putBlob");
        if (mUploadedImageId != null)
        {
            createPost();
        }
        else
        {
            CreatePostResponse createPostResponse = payload.getParcelable("com.pelrilor.event.createPostResponse");
            // The activity closes only when a post response is present and checkForError returns
            // true for it.
            if (createPostResponse != null && ResponseHelper.checkForError(this, createPostResponse))
            {
                // An unauthorized post still ends with RESULT_OK, after a long toast that it is
                // awaiting approval.
                if (!createPostResponse.IsAuthorized)
                {
                    Toast.makeText(this, getResources().getString(R.string.post_awaiting_auth), Toast.LENGTH_LONG)
                            .show();
                }
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getSupportMenuInflater().inflate(R.menu.menu_create_post, menu);
        // Progress is hidden whenever the options menu is built.
        ProgressHelper.hideProgress(this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
            case R.id.btnAddImageToPost:
                // Offers camera or gallery through the dialog built in bindViews.
                addImageDialog.show();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.activity_create_post);
    }

    @Override
    protected void bindViews()
    {
        // Default taken from the person's stored preference.
        mPublishToFb = mMemoryProvider.getPerson().PublishPostsToFacebook;
        CharSequence[] items = { getString(R.string.take_photo), getString(R.string.choose_from_gallery) };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.choose));
        builder.setItems(items, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int item)
            {
                // item is the position in items: 0 is the camera, 1 the gallery. The camera is
                // launched only if some activity handles ACTION_IMAGE_CAPTURE; otherwise the tap
                // does nothing.
                switch (item)
                {
                    case 0:
                        if (isIntentAvailable(CreatePostActivity.this, MediaStore.ACTION_IMAGE_CAPTURE))
                        {
                            takePicture();
                        }
                        break;
                    case 1:
                        Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(i, CHOOSE_PICTURE_CODE);
                        break;
                }
            }
        });
        addImageDialog = builder.create();

        imgCreatePost = (ImageView) findViewById(R.id.imgCreatePost);
        imgCreatePostPerson = (ImageView) findViewById(R.id.imgCreatePostPerson);
        txtCreatePostText = (EditText) findViewById(R.id.editTextCreatePostText);
        btnCreatePost = (Button) findViewById(R.id.btnCreatePost);

        rlImageTools = findViewById(R.id.rlImageTools);

        btnRotateImageLeft = (Button) findViewById(R.id.btnRotateImageLeft);
        btnRotateImageLeft.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A negative angle turns the picture counter-clockwise.
                rotatePicture(-90);
            }
        });
        btnRotateImageRight = (Button) findViewById(R.id.btnRotateImageRight);
        btnRotateImageRight.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                rotatePicture(90);
            }
        });

        btnCreatePost.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // A post needs text or a picture. The text is not trimmed, so text made only of
                // spaces counts as text.
                if (txtCreatePostText.getText().toString().equals("") && mImageBitmap == null)
                {
                    Toast.makeText(CreatePostActivity.this, R.string.empty_post_message, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    ProgressHelper.showProgress(CreatePostActivity.this);
                    // With a picture, only the upload starts here. createPost follows from
                    // handleRequestData once the uploaded id arrives.
                    if (mImageBitmap != null)
                    {
                        putImage();
                    }
                    else
                    {
                        createPost();
                    }
                }
            }
        });

        btnPublishToFb = (Button) findViewById(R.id.btnPublishToFb);
        // The toggle is shown only when the account is linked with Facebook, but mPublishToFb
        // keeps its value and is sent either way.
        btnPublishToFb.setVisibility(mMemoryProvider.isLinkedWithFb() ? View.VISIBLE : View.GONE);
        btnPublishToFb.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mPublishToFb = !mPublishToFb;
                toggleFacebookButton();
            }
        });

        // Shows the poster's own avatar from the PersonImages container, or a placeholder when the
        // person has no image.
        if (mMemoryProvider.getPerson().ImageRef != null)
        {
            ImageKey key = new ImageKey(ImageContainer.PersonImages,
                    mMemoryProvider.getContainerSas(ImageContainer.PersonImages),
                    mMemoryProvider.getPerson().ImageRef);
            GetImageRequest request = new GetImageRequest(key, 50);
            mImageFetcher.loadImage(request, imgCreatePostPerson);
        }
        else
        {
            imgCreatePostPerson.setImageResource(R.drawable.no_image);
        }
        toggleFacebookButton();
    }

    /**
     * Sets the on or off background to match mPublishToFb. It only redraws; callers change the
     * flag.
     */
    private void toggleFacebookButton()
    {
        if (mPublishToFb)
        {
            btnPublishToFb.setBackgroundResource(R.drawable.facebook_post);
        }
        else
        {
            btnPublishToFb.setBackgroundResource(R.drawable.facebook_post_off);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString(SAVED_STATE_POST_TEXT, txtCreatePostText.getText().toString());
        outState.putString("mLastUsedImageFilePath", mLastUsedImageFilePath);
        outState.putBoolean("mPublishToFb", mPublishToFb);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        // Hands the bitmap to the next instance across a configuration change, because it is too
        // large for the bundle.
        RetainData retainData = new RetainData();
        retainData.mBitmap = mImageBitmap;
        return retainData;
    }

    private void rotatePicture(int degree)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // A rotation of plus or minus 90 swaps the sides, so a 1280x768 bitmap becomes 768x1280.
        // Passing true filters while resampling, and each rotation replaces the field with a new
        // bitmap.
        mImageBitmap = Bitmap.createBitmap(mImageBitmap, 0, 0, mImageBitmap.getWidth(), mImageBitmap.getHeight(), matrix, true);
        imgCreatePost.setImageBitmap(mImageBitmap);
    }

    private void takePicture()
    {
        File imageFile = getImageFile(this);
        // Stored before launching the camera so onActivityResult knows which file to read.
        mLastUsedImageFilePath = imageFile.getAbsolutePath();
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full picture to this file instead of returning
        // it in the result.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
        startActivityForResult(takePictureIntent, TAKE_PICTURE_CODE);
    }

    private File getImageFile(Context context)
    {
        // mkdir creates only the last directory level, so the DCIM directory itself must already
        // exist.
        File path = new File(Environment.getExternalStorageDirectory() + "/DCIM/Mingle");
        if (!path.exists())
        {
            path.mkdir();
        }
        // The timestamp has second resolution, in year_month_day_hour_minute_second order, and it
        // becomes the file name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        String currentDateandTime = sdf.format(new Date());
        return new File(path, "Mingle_" + currentDateandTime + ".jpg");
    }

    private void createPost()
    {
        ProgressHelper.showProgress(this);
        mRequestManager.addOnRequestFinishedListener(this);
        // Sends the selected event, the user, the text, the upload id (null without a picture),
        // the Facebook flag and token. The returned request id is kept in mRequestIds, and the
        // listener is registered before each request so the response reaches handleRequestData.
        mRequestIds.add(mRequestManager.createPost(mMemoryProvider.getSelectedEventId(),
                mMemoryProvider.getUserId(),
                txtCreatePostText.getText().toString(),
                mUploadedImageId, mPublishToFb, mMemoryProvider.getFacebookToken()));
    }

    private void putImage()
    {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG at quality 80 of 100. The bytes go to the Images container, and the returned blob
        // id arrives in handleRequestData.
        mImageBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        mRequestManager.addOnRequestFinishedListener(this);
        mRequestIds.add(mRequestManager.putImage(ImageContainer.Images, stream.toByteArray()));
    }

    /**
     * Carries the bitmap from onRetainCustomNonConfigurationInstance to the next onCreate.
     */
    static class RetainData
    {
        public Bitmap mBitmap;
    }

    private boolean isIntentAvailable(Context context, String action)
    {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // True when at least one activity matches the action with the default category.
        return list.size() > 0;
    }

    private void decodeImageFile(File file) throws IOException
    {
        // read only the dimensions first to pick landscape or portrait target size
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int width = options.outWidth;
        int height = options.outHeight;
        // Wider-than-tall sources target 1280x768, and all others, squares included, target
        // 768x1280; for example, a 4000x3000 photo uses 1280x768. A file that cannot be decoded
        // reports -1 for both sides and so takes the portrait branch.
        if (width > height)
        {
            mImageBitmap = ImageResizer.decodeSampledBitmapFromFile(file.getAbsolutePath(), 1280, 768);
        }
        else
        {
            mImageBitmap = ImageResizer.decodeSampledBitmapFromFile(file.getAbsolutePath(), 768, 1280);
        }
    }
}
