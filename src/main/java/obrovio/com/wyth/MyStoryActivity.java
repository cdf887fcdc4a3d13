/*
 * Shows the member's story page: the profile picture and nickname, an artist image, and a list of
 * concert records read from the local database. Nickname changes open NickChangeActivity. Picture
 * changes go through pic_choice_dialog, the camera or the album, then cropping, and finish in
 * onActivityResult, which resizes, may rotate, shows and uploads the cropped file. The tempFile,
 * cameraFlag, isCamera and isPicing state carries the picture across those steps, and isPicing
 * keeps onResume from overwriting the new picture while the flow runs.
 */
package obrovio.com.wyth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import obrovio.com.wyth.common.BaseActivity;
import obrovio.com.wyth.common.Constants;
import obrovio.com.wyth.common.ImageResizeUtils;
import obrovio.com.wyth.common.SharedPreferenceManager;
import obrovio.com.wyth.common.Util;
import obrovio.com.wyth.database.ConcertDataClass;

public class MyStoryActivity extends BaseActivity {
    private static final String TAG = MyStoryActivity.class.getSimpleName();


    private ListView mListView = null;
    private ListViewAdapter mAdapter = null;

    private ImageView img_am_user_pic;
    private TextView text_am_user_nickname;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mystory);
        setWindowCaptureStatus(getWindow());


        img_am_user_pic =findViewById(R.id.img_am_user_pic);
        text_am_user_nickname=findViewById(R.id.text_am_user_nickname);

        mListView = (ListView)findViewById(R.id.list_am_concert);
        mAdapter = new ListViewAdapter(this);

        mListView.setAdapter(mAdapter);


        ImageView img_am_artist=findViewById(R.id.img_am_artist);

        img_am_artist.setImageDrawable(mypage_artist_img_settiing());

        // Rows are loaded once in onCreate, so records added elsewhere only appear when the screen
        // is created again.
        mConcertArray = mDbOpenHelper.db_mystory_concert_record();
        for(ConcertDataClass cdc: mConcertArray) {
            mAdapter.addItem(cdc);
        }
        // A single notify is sent after all rows are added instead of one per item.
        mAdapter.dataChange();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume, so while a picture is being picked the freshly
        // cropped image stays in place instead of being reloaded from USER_PROFILE_PATH. Otherwise
        // the picture and name refresh on every return, for example after NickChangeActivity.
        if(!isPicing){
            setCircleImageGlide(Constants.USER_PROFILE_PATH,img_am_user_pic,R.drawable.profile_photo_default);
            String userName= SharedPreferenceManager.getInstance().getSharedPre(MyStoryActivity.this,"userName","");
            // An empty saved name is shown as "-".
            if(userName.length()==0){
                text_am_user_nickname.setText("-");
            }else{
                text_am_user_nickname.setText(userName);
            }
        }

    }

    public void back_btn_click(View v){
        finish();
    }

    public void nick_change_btn_click(View v){
        Intent intent=new Intent(MyStoryActivity.this,NickChangeActivity.class);
        startActivity(intent);

    }

    public void pic_btn_click(View v){
        pic_choice_dialog();
    }



    /**
     * Handles every step of the picture flow by request code: the camera result, the crop result,
     * and anything else, which is treated as an album pick.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri photoUri;

        // A cancelled or failed step shows a cancel message and deletes the temporary file;
        // tempFile is set to null only when the deletion succeeded.
        if(resultCode != Activity.RESULT_OK) {
            Toast.makeText(this, R.string.cancel_ment, Toast.LENGTH_SHORT).show();
            if (tempFile != null) {
                if (tempFile.exists()) {
                    if (tempFile.delete()) {
                        Log.e(TAG, tempFile.getAbsolutePath() + " 삭제 성공");
                        tempFile = null;
                    }
                }
            }

            return;
        }

        if(resultCode==Activity.RESULT_OK){
            if(requestCode == PICK_FROM_CAMERA){
                photoUri = Uri.fromFile(tempFile);

                Log.d(TAG, "takePhoto photoUri : " + photoUri);

                try {
                    ExifInterface exif = new ExifInterface(photoUri.getPath());
                    // Maps the EXIF orientation of the camera shot to cameraFlag: 90 degrees gives
                    // "front", 270 gives "selfie", 180 gives "" and anything else gives "default".
                    // If the EXIF data cannot be read, cameraFlag keeps its previous value.
                    int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                    switch (exifOrientation) {
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            cameraFlag = "";
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            cameraFlag = "front";
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            cameraFlag = "selfie";
                            break;
                        default:
                            cameraFlag = "default";
                            break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The crop comes back with Crop.REQUEST_CROP and lands in the next branch.
                cropImage(photoUri);

            }else if(requestCode == Crop.REQUEST_CROP) {

                // The cropped file is resized in place, since source and target are both tempFile,
                // with 1280 as the size argument.
                ImageResizeUtils.resizeFile(tempFile, tempFile, 1280, isCamera);

                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap originalBm = BitmapFactory.decodeFile(tempFile.getAbsolutePath(), options);

                Log.d(TAG, "setImage : " + tempFile.getAbsolutePath());
                Log.d(TAG, "cameraflag === " + cameraFlag);


                Bitmap rotate_bm;
                // Only "front" and "selfie" with isCamera set are turned by 90 degrees. The turned
                // bitmap is written back to tempFile before the upload below, so the uploaded file
                // matches what is shown. Album picks also carry "front" but stay as decoded unless
                // isCamera is set.
                if(cameraFlag.equals("front")||cameraFlag.equals("selfie")){
                    if(isCamera)  {
                        rotate_bm=RotateBitmap(originalBm,90);
                        saveExifFile(rotate_bm,tempFile.getAbsolutePath());
                    }else{
                        rotate_bm=originalBm;
                    }

                }else{
                    rotate_bm=originalBm;
                }

                Glide.with(this)
                        .load(rotate_bm)
                        .apply(RequestOptions.circleCropTransform())
                        .into(img_am_user_pic);
                // The new picture goes to the member's profile, which onResume shows from then on.
                HttpMultiPart("myStory", "", tempFile);


                // This loop only lists files in the app's Pictures folder whose path contains
                // fileName and prints their names; nothing is changed.
                File path = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath());
                File[] files = path.listFiles();

                if(files!=null){
                    for (int i = 0; i < files.length; i++) {
                        if ((files[i].getAbsolutePath()).contains(fileName)) {
                            File file = files[i];
                            System.out.println("filename ====" + file.getName());
                        }
                    }
                }

                // isPicing is cleared one second later on the main thread, so the onResume that
                // follows this result still skips the refresh while later resumes show the stored
                // picture again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isPicing=false;
                    }
                },1000);

            } else {

                // Album pick: the chosen item's URI goes straight to cropping, with cameraFlag set
                // to "front".
                photoUri = data.getData();
                Log.d(TAG, "PICK_FROM_ALBUM photoUri : " + photoUri);

                cameraFlag="front";
                cropImage(photoUri);
            }
        }

    }


    /**
     * Adapter over the concert records; items are added one by one, and the list redraws only when
     * dataChange is called.
     */
    private class ListViewAdapter extends BaseAdapter {

        private Context mContext = null;
        private ArrayList<ConcertDataClass> mListData = new ArrayList<ConcertDataClass>();

        public ListViewAdapter(Context mContext) {
            super();
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
            return mListData.size();
        }

        @Override
        public Object getItem(int position) {
            return mListData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void addItem(ConcertDataClass cdc) {
            mListData.add(cdc);
        }

        /**
         * remove and clear change the data and redraw at once; sort only redraws and keeps the
         * current order.
         */
        public void remove(int position){
            mListData.remove(position);
            dataChange();
        }

        public void clear(){
            mListData.clear();
            dataChange();
        }

        public void sort(){
            dataChange();
        }

        /**
         * Notifies through the activity's mAdapter field, which holds the one instance created in
         * onCreate.
         */
        public void dataChange(){
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // Row views are inflated once and then reused; the holder stored in the tag saves
            // repeated findViewById lookups.
            if(convertView == null) {
                holder = new ViewHolder();

                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.listview_lookconcert, null);

                holder.imgview_pic = (ImageView) convertView.findViewById(R.id.img_lc_concert_pic);
                holder.text_title = (TextView) convertView.findViewById(R.id.text_lc_concert_title);
                holder.text_contents = (TextView) convertView.findViewById(R.id.text_lc_concert_contents);
                holder.text_date=(TextView)convertView.findViewById(R.id.text_lc_concert_date);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            ConcertDataClass cdc = mListData.get(position);

            // concertName is passed as the image source, with the drawable from
            // mypage_artist_img_settiing as the third argument.
            setCircleImageGlide(cdc.concertName,holder.imgview_pic,mypage_artist_img_settiing());

            holder.text_title.setText(cdc.concertTitle);

            // concertDate must start with yyyy-MM-dd. Its first ten characters without dashes form
            // an eight-digit yyyyMMdd number, so number order equals date order, and a concert
            // dated today still counts as coming.
            String concertDate=cdc.concertDate.substring(0,10).replace("-","");

            if(Integer.valueOf(concertDate)>=Integer.valueOf(Util.getCurrentDateTime("yyyyMMdd"))){
                holder.text_contents.setText(R.string.concertIsComing);
            }else{
                holder.text_contents.setText(R.string.concertIsOver);
            }

            holder.text_date.setText(cdc.concertDate);

            return convertView;
        }
    }

    /**
     * Holds one row's four views so getView can reuse them.
     */
    private class ViewHolder {
        public ImageView imgview_pic;
        public TextView text_title;
        public TextView text_contents;
        public TextView text_date;

    }


}
