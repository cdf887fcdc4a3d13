/*
 * Shows the user's profile header above a history list, and replaces the profile photo or nickname
 * with results returned from other activities. onCreate takes the profile and system-info helpers
 * from app, builds the header views in init, picks a skin background and one history row from
 * getmyStar, and wires the click handlers. Photo picks start from the choice dialog's gallery or
 * camera listeners and return through onActivityResult. There the bitmap is decoded, scaled and
 * turned with getCameraPhotoOrientation and rotate, then shown; its path is written to dbHelper
 * and ImageUpdateTask is started. init must run after dbHelper is set, because it reads the
 * nickname and email from it.
 */
package obrovio.com.wyth.Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import obrovio.com.wyth.Activity.adapter.HistoryEntitiy;
import obrovio.com.wyth.NickChangeActivity;
import obrovio.com.wyth.Activity.adapter.HistoryListAdapter;
import obrovio.com.wyth.Dialog.PictureChoiceDialog;
import obrovio.com.wyth.Option.ImageHelper;
import obrovio.com.wyth.Option.RecycleUtils;
import obrovio.com.wyth.Option.StaticHelper;
import obrovio.com.wyth.Pref.ProfileDBHelper;
import obrovio.com.wyth.Pref.SystemInfoDBHelper;
import obrovio.com.wyth.Pref.TicketDBHelper;
import obrovio.com.wyth.R;
import obrovio.com.wyth.Task.ImageUpdateTask;

/**
 * Profile screen: a header with the photo, the nickname and the chosen star's skin, above a list
 * of the ticket and skin history. The photo can be replaced from the gallery or the camera, and
 * the nickname through NickChangeActivity.
 */
public class MyProfileHistoryActivity extends AbsBaseActivity {
    ListView my_profile_list;
    CircleImageView profile_img;
    Button back_btn ;
    TextView  nickname_text;
    /**
     * Profile store shared through app; this activity reads the nickname, email and image path
     * from it and writes a new nickname or image path back.
     */
    ProfileDBHelper dbHelper ;
    SystemInfoDBHelper systemInfoDBHelper;
    ImageView mini_skin_img;
    private HistoryListAdapter historyListAdapter;

    /**
     * Built in init with the goGallery and goCamera listeners; each of those listeners dismisses
     * it after launching its intent.
     */
    PictureChoiceDialog choiceDialog;
    /**
     * Request codes owned by this activity; the photo request codes come from StaticHelper, and
     * onActivityResult tests every code in its own if, so a shared value would run more than one
     * branch.
     */
    private static final int CHANGE_NICKNAME = 1;
    private static final int MY_PERMISSION_REQUEST_STORAGE = 2;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myprofile);

        // Both helpers must be assigned before init, which reads the nickname and email from
        // dbHelper.
        dbHelper =  app.getProfileDBHelper();
        systemInfoDBHelper = app.getSystemInfoDBHelper();

        init();
        app.setWindowCaptureStatus(getWindow());

        // An empty stored path means no photo has been chosen yet, so the layout's default image
        // stays; otherwise the stored value is a file path written by onActivityResult.
        if(!"".equals(dbHelper.getProfile_img())){
            Picasso.with(this)
                    .load(dbHelper.getProfile_img())
                    .into(profile_img);
        }

        // inSampleSize 2 decodes the skin image at half its width and half its height, a quarter
        // of the pixels; onDestroy later frees this bitmap through recycleView.
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inSampleSize = 2 ;
        // Star 10 gets a shared background, and each star from 0 to 8 gets its own skin; any other
        // value leaves the background the layout set.
        if(systemInfoDBHelper.getmyStar() == 10){
            mini_skin_img.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(),R.drawable.mystory_skin_bg,option)));
        }else {
            if (systemInfoDBHelper.getmyStar() == 0) {
                mini_skin_img.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.skin_xiumin_my, option)));
            } else if (systemInfoDBHelper.getmyStar() == 1) {
                mini_skin_img.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.skin_baekhyun_my, option)));
            } else if (systemInfoDBHelper.getmyStar() == 2) {
                mini_skin_img.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.skin_chanyeol_my, option)));
            } else if (systemInfoDBHelper.getmyStar() == 3) {
                mini_skin_img.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.skin_chen_my, option)));
            } else if (systemInfoDBHelper.getmyStar() == 4) {
                mini_skin_img.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.skin_do_my, option)));
            } else if (systemInfoDBHelper.getmyStar() == 5) {
                mini_skin_img.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.skin_kai_my, option)));
            } else if (systemInfoDBHelper.getmyStar() == 6) {
                mini_skin_img.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.skin_lay_my, option)));
            } else if (systemInfoDBHelper.getmyStar() == 7) {
                mini_skin_img.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.skin_sehun_my, option)));
            } else if (systemInfoDBHelper.getmyStar() == 8) {
                mini_skin_img.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.skin_suho_my, option)));
            }
        }

        // The list ends up with at most two rows: the concert ticket when one is stored, then the
        // chosen star's skin.
        historyListAdapter = new HistoryListAdapter(MyProfileHistoryActivity.this);

        TicketDBHelper ticketDBHelper = app.getTicketDBHelper();
        String ticketDetailText = getString(R.string.ticket_ok_text_deatil);
        String skinOkText = getString(R.string.skin_ok_text);
        if(ticketDBHelper.hasConcertInf()){
            // Only the first ten characters of the stored date are shown, so the date must be at
            // least ten characters long or substring throws.
            historyListAdapter.AddData(new HistoryEntitiy(ticketDBHelper.getImg_url(), ticketDBHelper.getTitle() + ticketDetailText, ticketDBHelper.getDate().substring(0,10)));
        }
        // The skin row has no date, so null is passed; star 10, or a value outside 0 to 8, adds no
        // skin row.
        if(systemInfoDBHelper.getmyStar() ==0){
            String select_star = getString(R.string.xiumin);
            historyListAdapter.AddData(new HistoryEntitiy(StaticHelper.EXO_XIUMIN, select_star + " " +skinOkText, null));
        }else if(systemInfoDBHelper.getmyStar() ==1){
            String select_star = getString(R.string.baekhyun);
            historyListAdapter.AddData(new HistoryEntitiy(StaticHelper.EXO_BAEKHYEN, select_star + " " +skinOkText, null));
        }else if(systemInfoDBHelper.getmyStar() ==2){
            String select_star = getString(R.string.chanyeol);
            historyListAdapter.AddData(new HistoryEntitiy(StaticHelper.EXO_CHANYEL, select_star + " " +skinOkText, null));
        }else if(systemInfoDBHelper.getmyStar() ==3){
            String select_star = getString(R.string.chen);
            historyListAdapter.AddData(new HistoryEntitiy(StaticHelper.EXO_CHEN, select_star + " " +skinOkText, null));
        }else if(systemInfoDBHelper.getmyStar() ==4){
            String select_star = getString(R.string.d_o);
            historyListAdapter.AddData(new HistoryEntitiy(StaticHelper.EXO_DO, select_star + " " +skinOkText, null));
        }else if(systemInfoDBHelper.getmyStar() ==5){
            String select_star = getString(R.string.kai);
            historyListAdapter.AddData(new HistoryEntitiy(StaticHelper.EXO_KAI, select_star + " " +skinOkText, null));
        }else if(systemInfoDBHelper.getmyStar() ==6){
            String select_star = getString(R.string.lay);
            historyListAdapter.AddData(new HistoryEntitiy(StaticHelper.EXO_LAY, select_star + " " +skinOkText, null));
        }else if(systemInfoDBHelper.getmyStar() ==7){
            String select_star = getString(R.string.sehun);
            historyListAdapter.AddData(new HistoryEntitiy(StaticHelper.EXO_SEHUN, select_star + " " +skinOkText, null));
        }else if(systemInfoDBHelper.getmyStar() ==8){
            String select_star = getString(R.string.suho);
            historyListAdapter.AddData(new HistoryEntitiy(StaticHelper.EXO_SUHO, select_star + " " +skinOkText, null));
        }

        // init added the header before this call; on older Android versions a header added after
        // setAdapter is refused, so this order must stay.
        my_profile_list.setAdapter(historyListAdapter);

      profile_img.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              // From Android 6.0 these permissions are granted at run time, so the dialog opens
              // only once checkPermission or onRequestPermissionsResult sees them granted; older
              // versions grant them at install.
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                  checkPermission();
              }else {
                  choiceDialog.show();
              }
          }
      });
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nickname_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new name comes back in onActivityResult under CHANGE_NICKNAME, read from the
                // nickname extra.
                Intent i = new Intent(MyProfileHistoryActivity.this,NickChangeActivity.class);
                startActivityForResult(i,CHANGE_NICKNAME);
            }
        });
    }

    private void init() {
        my_profile_list = (ListView) findViewById(R.id.my_profile_list);
        // The header is inflated with no parent and becomes the list's first row. The photo, back
        // button, nickname and skin views therefore scroll with the history, and they are looked
        // up on header.
        View header = getLayoutInflater().inflate(R.layout.historylist_header, null, false);
        my_profile_list.addHeaderView(header);

        profile_img = (CircleImageView) header.findViewById(R.id.profile_img);
        back_btn = (Button) header.findViewById(R.id.back_btn);
        nickname_text = (TextView) header.findViewById(R.id.profile_text);
        mini_skin_img = (ImageView) header.findViewById(R.id.mini_skin_img);
        my_profile_list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // An empty nickname falls back to the account email; onResume repeats the same check
        // later.
        if("".equals(dbHelper.getNickname())){
            nickname_text.setText(dbHelper.getEmail());
        }else {
            nickname_text.setText(dbHelper.getNickname());
        }
        // goGallery and goCamera are field initializers, so they are already set by the time
        // onCreate calls init.
        choiceDialog = new PictureChoiceDialog(MyProfileHistoryActivity.this,goGallery,goCamera);
        choiceDialog.setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This local helper shadows the field but comes from the same app getter.
        final ProfileDBHelper dbHelper = app.getProfileDBHelper();
        Handler handler = new Handler();
        // The nickname is read again half a second after resume, on the main thread, so a name
        // stored while the activity was paused is shown; until then the header keeps its old text.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if ("".equals(dbHelper.getNickname())) {
                    nickname_text.setText(dbHelper.getEmail());
                } else {
                    nickname_text.setText(dbHelper.getNickname());
                }
            }
        }, 500);
        // 구글 애널리틱스 스크린 뷰
        Tracker mTracker = app.getDefaultTracker();
        mTracker.setScreenName("홈_마이스토리");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        my_profile_list.invalidate();
    }
    @Override
    protected void onDestroy() {
        // The skin bitmap is recycled first, through the view found by its id, and after
        // super.onDestroy RecycleUtils walks the rest of the view tree.
        recycleView(findViewById(R.id.mini_skin_img));
        super.onDestroy();
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("tag", String.valueOf(requestCode));
        // The request-code checks are separate ifs, not else-ifs. Each result is matched on its
        // own code: camera, crop launch, gallery or crop result, nickname.
        if(requestCode == StaticHelper.PICK_FROM_CAMERA && data != null){
            // goCamera sets return-data, so the photo arrives as the small bitmap under the data
            // key in the extras, not as a file.
            Bundle extras = data.getExtras();
            if(extras != null){
                //카메라
                Bitmap photo = (Bitmap) extras.getParcelable("data");
                String img_path;
                // On devices whose brand string contains lg, the photo is turned by the EXIF
                // orientation of the file behind data.getData(); other brands show and save it as
                // returned.
                if (Build.BRAND.contains("lg")) {
                    Uri mImageCaptureUri = data.getData();
                    String realPath = getRealPathFromURI((data.getData()));
                    int rotation = getCameraPhotoOrientation(this, mImageCaptureUri, realPath );
                    Bitmap rotation_img = rotate(photo, rotation);
                    profile_img.setImageDrawable(getDrawableFromBitmap(rotation_img));
                    // The JPEG is written as profile in a wyth folder under the app's external
                    // files directory, and the returned path becomes the stored profile image.
                    img_path =ImageHelper.saveBitmaptoJpeg(rotation_img, getExternalFilesDir(null) + "/wyth/", "profile");
                }else  {
                    profile_img.setImageDrawable(getDrawableFromBitmap(photo));
                    img_path =ImageHelper.saveBitmaptoJpeg(photo, getExternalFilesDir(null) + "/wyth/", "profile");
                }
                // Each photo branch ends the same way: store the new path in dbHelper, then start
                // a fresh ImageUpdateTask.
                dbHelper.setProfile_img(img_path);
                ImageUpdateTask imageUpdateTask = new ImageUpdateTask(this);
                imageUpdateTask.execute();
             }
        }
        if (requestCode == StaticHelper.PICK_FROM_GALLERY && data != null){
            Uri mImageCaptureUri = data.getData();
            // The crop result comes back with PICK_FROM_CROP_GALLERY, so it goes through the same
            // resize branch as a gallery pick.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(mImageCaptureUri, "image/*");
            intent.putExtra("output", mImageCaptureUri);
            startActivityForResult(intent, StaticHelper.PICK_FROM_CROP_GALLERY);
        }

        if (requestCode == StaticHelper.PICK_FROM_CROP_GALLERY && data != null) {
            try {
                // realPath comes from the MediaStore DATA column. It drives the EXIF rotation and,
                // for small images, is also the stored path.
                Uri mImageCaptureUri = data.getData();
                String realPath = getRealPathFromURI((data.getData()));
                Log.e("tag filepath" , realPath);
                int rotation = getCameraPhotoOrientation(this, mImageCaptureUri, realPath );
                // getBitmap decodes the image at full size. If reading or decoding fails, the
                // exception is caught and printed below, and the shown photo and stored path stay
                // as they were.
                Bitmap image_bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                float width, height;
                width = image_bitmap.getWidth();
                height = image_bitmap.getHeight();

                // Height always becomes 500 and width keeps the ratio, so 1000x800 gives percente
                // 8 and width (500/8)*10 = 625, i.e. 625x500. Height is set to 500 even when only
                // the width was over 500, so 600x300 becomes 1000x500. A bitmap already at that
                // size, unrotated, comes back as the shown one, so the original is recycled only
                // when it is not shown.
                if (height > 500 || width > 500) {
                    float percente = height / 100;
                    width = (500 / percente) * (width / 100);
                    height = 500;
                    Bitmap resize = Bitmap.createScaledBitmap(image_bitmap, (int) width, (int) height, true);
                    Bitmap rotation_img = rotate(resize, rotation);
                    profile_img.setImageDrawable(getDrawableFromBitmap(rotation_img));
                    if (rotation_img != image_bitmap) image_bitmap.recycle();
                   String img_path = ImageHelper.saveBitmaptoJpeg(rotation_img, getExternalFilesDir(null) + "/wyth/", "profile");
                    dbHelper.setProfile_img(img_path);
                    ImageUpdateTask imageUpdateTask = new ImageUpdateTask(this);
                    imageUpdateTask.execute();
                } else {
                    // Images within 500x500 are not re-saved: the stored profile path is the
                    // original file path from MediaStore, while larger images store the path of a
                    // newly written JPEG. createBitmap hands back an immutable original itself, so
                    // it is recycled only when another bitmap is shown.
                    final Bitmap copiedBitmap = Bitmap.createBitmap(image_bitmap);
                    Bitmap rotation_img = rotate(copiedBitmap, rotation);
                    profile_img.setImageDrawable(getDrawableFromBitmap(rotation_img));
                    if (rotation_img != image_bitmap) image_bitmap.recycle();
                    // The original file path is stored here rather than a new JPEG path, so the
                    // profile image depends on that gallery file staying in place.
                    dbHelper.setProfile_img(realPath);
                    ImageUpdateTask imageUpdateTask = new ImageUpdateTask(this);
                    imageUpdateTask.execute();
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only RESULT_OK with a non-null nickname extra is applied; cancelling NickChangeActivity
        // keeps the old name both in dbHelper and on screen.
        if (requestCode == CHANGE_NICKNAME && resultCode == RESULT_OK && data != null ){
            String name = data.getStringExtra("nickname");
            if(name != null){
                dbHelper.setNickname(name);
                nickname_text.setText(name);
            }
        }

    }

    public Drawable getDrawableFromBitmap(Bitmap bitmap) {
        return new BitmapDrawable(bitmap);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and returns false without passing the key to super; every
        // other key goes to the default handling.
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                finish();
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    // 마시멜로 이상버전 권한 설정
    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermission() {
        // The dialog opens at once only when storage read, storage write and camera are all
        // granted. Otherwise all three are requested, and the answer arrives in
        // onRequestPermissionsResult.
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            choiceDialog.show();
        } else {
            // The toast is shown when the system reports that write access was refused before; the
            // request follows either way.
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this, "Read/Write external storage", Toast.LENGTH_SHORT).show();
            }

            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA},
                    MY_PERMISSION_REQUEST_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only the first two results are tested, which are read and write storage in the order
            // checkPermission asks for them; the camera result at index 2 does not gate the
            // dialog.
            case MY_PERMISSION_REQUEST_STORAGE:
                // grantResults is empty when the request was cancelled
                if (grantResults.length > 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    choiceDialog.show();
                } else {
                    Log.d("tag", "Permission always deny");
                }
                break;
        }
    }

    //엑티비티 가비지 콜렉션 설정
    private void recycleView(View view) {
        // After recycling, the callback and the background are cleared so the view neither holds
        // nor draws the freed bitmap; the cast expects a BitmapDrawable background such as the one
        // onCreate sets.
        if(view != null){
            Drawable bg = view.getBackground();
            if (bg != null) {
                bg.setCallback(null);
                ((BitmapDrawable)bg).getBitmap().recycle();
                view.setBackground(null);
            }
        }

    }
    //갤러리
    private View.OnClickListener goGallery = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Uses PICK_FROM_CROP_GALLERY as well, so a picked image skips cropping and is resized
            // directly.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("vnd.android.cursor.dir/image");
            intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // The request code routes the result to the crop-gallery branch of onActivityResult,
            // which reads the picked image's URI from data.
            startActivityForResult(
                    intent,
                    StaticHelper.PICK_FROM_CROP_GALLERY
                    );

            choiceDialog.dismiss();
        }
    };
    //카메라
    private View.OnClickListener goCamera = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString());
            try {
                intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                // return-data asks for the bitmap in the result extras, which is where the
                // PICK_FROM_CAMERA branch reads it.
                intent.putExtra("return-data", true);
                // The capture intent is wrapped in a chooser; if no app can handle it, the
                // exception is swallowed and the dialog still closes.
                startActivityForResult(Intent.createChooser(intent, "Complete action using"),
                        StaticHelper.PICK_FROM_CAMERA
                        );
            } catch (ActivityNotFoundException e) {
            }
            choiceDialog.dismiss();
        }
    };

    // Rotates the bitmap around its center; returns the original when no rotation is needed
    public Bitmap rotate(Bitmap bitmap, int degrees) {
        if (degrees != 0 && bitmap != null) {
            Matrix m = new Matrix();
            // The matrix turns the image around its centre, and createBitmap sizes the result to
            // the turned bounds, so 90 or 270 swaps the sides; for example, 625x500 becomes
            // 500x625.
            m.setRotate(degrees, (float) bitmap.getWidth() / 2,
                    (float) bitmap.getHeight() / 2);
            Log.e("tag width" , String.valueOf(bitmap.getWidth()));
            Log.e("tag getHeight" , String.valueOf(bitmap.getHeight()));
            Log.e("tag degrees" , String.valueOf(degrees));
            try {
                Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), m, true);
                // The input is recycled only when a new bitmap was made, so callers must not use
                // their old reference after rotate. On OutOfMemoryError the input is returned
                // unrotated and not recycled.
                if (bitmap != converted) {
                    bitmap.recycle();
                    bitmap = converted;
                }
            } catch (OutOfMemoryError ex) {
               Log.e("tag degrees" , "OOM");

            }
        }
        return bitmap;
    }
    public  int getCameraPhotoOrientation(Context context, Uri imageUri, String imagePath){
        // Starting at 0 means any failure, such as a null path or an unreadable file, gives no
        // rotation.
        int rotate = 0;
        try {

            context.getContentResolver().notifyChange(imageUri, null);
            File imageFile = new File(imagePath);

            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            // A missing orientation tag reads as normal; flipped and transposed orientations fall
            // to the default and give 0.
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            Log.e("tag orientation" , String.valueOf(orientation));
            switch (orientation) {

                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                default:
                    rotate = 0 ;
                    break;
            }
            Log.i("RotateImage", "Exif orientation: " + orientation);
            Log.i("RotateImage", "Rotate value: " + rotate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;

    }

    /**
     * The path comes from the DATA column of the first row. managedQuery leaves the cursor to the
     * activity's lifecycle, so it is not closed here.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

}
