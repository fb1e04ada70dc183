/*
 * Shows a full-screen, swipeable pager of the image paths loaded from FileManageSys, with a
 * "current of total" indicator, a back button, and a delete button that asks for confirmation. The
 * activity and its ImagePagerAdapter share a single list object. So when deletelistener removes a
 * path from scanImageList, the adapter sees the change too, and the pager is then given a fresh
 * adapter. currentposition is kept up to date by the page-change listener and is the index that a
 * delete acts on. Tapping a photo toggles the top and bottom bars with animations.
 */
package com.lorviro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorviro.myview.HackyViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 预览
 */
public class ImagePagerActivity extends Activity {
    /**
     * 预览关键字
     */
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String FILENAME = "filename";
    public static final String VIDEO_OR_PHOTO="modechose";
    /**
     * Holds the paths shown by the pager, and is the same list object that each ImagePagerAdapter
     * reads. Removing an entry here removes it from the adapter as well.
     */
    private List<String> scanImageList = new ArrayList<>();

    private TextView indicator;
    private HackyViewPager mPager;
    /**
     * When true, the next onPageScrolled call records the position and refreshes the indicator,
     * then clears the flag. It is set again after a delete that leaves the pager on its first
     * page.
     */
    private boolean firstScrolled;
    private boolean modechose;
    private LayoutInflater inflater;

    private ImagePagerAdapter mAdapter;
    private HackyHolder holder;
    private View hackyview = null;
    private View mBottomView;
    private View mTopView;
    private ImageView hackyback;
    private ImageView hackdelete;
    String filename = "";
    /**
     * Index of the page on screen. It is written by both page callbacks and read by deletelistener
     * to choose which file and list entry to remove.
     */
    private int currentposition;
    private String videoabspath;

    /**
     * Loads the image list, attaches the adapter and listener, and opens at the index from
     * EXTRA_IMAGE_INDEX (0 if absent). It then sizes the back and delete buttons from the screen
     * size kept in MyApplication.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager);
        mPager = (HackyViewPager) findViewById(R.id.pager);
        indicator = (TextView) findViewById(R.id.indicator);
        hackdelete = (ImageView) findViewById(R.id.hackdelete);
        mTopView =  findViewById(R.id.hackytitle);
        mBottomView = findViewById(R.id.hackybottom);
        hackyback = (ImageView) findViewById(R.id.hackyback);
        findHackyView();

        scanImageList = FileManageSys.getPhone_Photos(FileManageSys.snapshot_path);

        firstScrolled = true;
        // The adapter keeps a reference to scanImageList rather than a copy, so later removals are
        // seen by it.
        mAdapter = new ImagePagerAdapter(scanImageList);
        int pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(pageChangListener);
        mPager.setCurrentItem(pagerPosition);
        // Shows the 1-based page number against the adapter count. For example, index 2 in a list
        // of 5 formats the string with 3 and 5.
        CharSequence text = getString(R.string.viewpager_indicator, pagerPosition + 1, mPager.getAdapter().getCount());
        indicator.setText(text);
        filename = getIntent().getStringExtra(FILENAME);
        // Defaults to true when the caller did not supply VIDEO_OR_PHOTO.
        modechose=getIntent().getBooleanExtra(VIDEO_OR_PHOTO,true);
        hackdelete.setOnClickListener(new DelectListener());
        int width=MyApplication.width;
        int height=MyApplication.height;
        // Left margin is 0.8% of width, top margin 2% of height, and the button is a square 10% of
        // height on a side. With a height of 1080 this gives top 21 (21.6 truncated) and size 108.
        setLayout((int)(width*0.008),(int)(height*0.02),(int)(height*0.1),(int)(height*0.1),hackyback);
        // The delete button is twice as wide as it is tall, for example 216 by 108 when height is
        // 1080.
        hackdelete.getLayoutParams().width = (int) (height*0.1*2);
        hackdelete.getLayoutParams().height = (int) (height*0.1);
    }

    /**
     * Runs after the user confirms. It deletes the file at currentposition if it still exists,
     * then drops the entry from the shared list. If nothing is left the activity finishes;
     * otherwise a new adapter is set so the pager rebuilds its pages.
     */
    private DialogInterface.OnClickListener deletelistener=new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            String scanimg=scanImageList.get(currentposition);

            if(scanimg!=null){
                File filep=new File(scanimg);
                if(filep.exists()){
                    filep.delete();
                }
            }
            scanImageList.remove(currentposition);
            if(scanImageList.size() == 0){
                finish();
            }else{
                // A new adapter is attached, instead of reusing the old one, so the pager drops
                // every page it had built for the old list contents.
                mAdapter = new ImagePagerAdapter(scanImageList);
                mPager.setAdapter(mAdapter);
                // Setting an adapter returns the pager to page 0. This branch moves back to the
                // same index, which now holds the item after the deleted one. For example,
                // deleting index 2 of 5 leaves 4 items, and page 2 shows what was index 3.
                if(currentposition != 0 && scanImageList.size() != 1){
                    mPager.setCurrentItem(currentposition);
                }else{
                    // Staying on page 0 may not produce an onPageSelected call, so firstScrolled
                    // is rearmed to let the next scroll callback refresh the indicator and
                    // currentposition.
                    firstScrolled = true;
                    mPager.setOnPageChangeListener(pageChangListener);
                }
            }
        }
    };

    /**
     * Replaces the view's layout params with RelativeLayout params of size w by h, and sets only
     * the left and top margins.
     */
    private void setLayout(int l, int t, int w, int h, View view) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
        layoutParams.setMargins(l, t, 0, 0);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Only the hackyback id is handled (it closes the activity); any other view id is ignored.
     */
    public void onHackyClick(View view){
        switch (view.getId()){
            case R.id.hackyback:
                finish();
                break;
        }
    }

    /**
     * Inflates a new page layout each call and replaces hackyview and holder with it. A view can
     * belong to only one parent, so every page must get its own freshly inflated view.
     */
    private void findHackyView(){
        holder = new HackyHolder();
        inflater = LayoutInflater.from(this);
        hackyview = inflater.inflate(R.layout.image_detail_hackypagerview,null);
        holder.photoView = (PhotoView) hackyview.findViewById(R.id.photoview);
        holder.videoIcon = (ImageView) hackyview.findViewById(R.id.hackyvideoicon);
        hackyview.setTag(holder);
    }

    /**
     * Toggles the top and bottom bars. When hiding, a bar is set to GONE only in onAnimationEnd so
     * it stays visible while it animates out. When showing, it is made VISIBLE first so the entry
     * animation can be seen. clearAnimation stops any animation still running on that bar.
     */
    private void showOrHide(){
        if (mTopView.getVisibility() == View.VISIBLE) {
            mTopView.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(ImagePagerActivity.this, R.anim.option_leave_from_top);
            animation.setAnimationListener(new AnimationImp() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    mTopView.setVisibility(View.GONE);
                }
            });
            mTopView.startAnimation(animation);

            mBottomView.clearAnimation();
            Animation bottomAnimation = AnimationUtils.loadAnimation(ImagePagerActivity.this, R.anim.option_leave_from_bottom);
            bottomAnimation.setAnimationListener(new AnimationImp() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    mBottomView.setVisibility(View.GONE);
                }
            });
            mBottomView.startAnimation(bottomAnimation);
        } else {
            mTopView.setVisibility(View.VISIBLE);
            mTopView.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(ImagePagerActivity.this, R.anim.option_entry_from_top);
            mTopView.startAnimation(animation);

            mBottomView.setVisibility(View.VISIBLE);
            mBottomView.clearAnimation();
            Animation bottomAnimation = AnimationUtils.loadAnimation(ImagePagerActivity.this, R.anim.option_entry_from_bottom);
            mBottomView.startAnimation(bottomAnimation);
        }
    }

    private ViewPager.OnPageChangeListener pageChangListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Acts only on the first scroll callback after the flag is set; later position changes
            // arrive through onPageSelected.
            if (firstScrolled) {
                firstScrolled = false;
                CharSequence text = getString(R.string.viewpager_indicator, position + 1, mPager.getAdapter().getCount());
                currentposition=position;
                indicator.setText(text);
            }
        }

        // Updates the indicator and currentposition for the newly selected page.
        @Override
        public void onPageSelected(int position) {
            CharSequence text = getString(R.string.viewpager_indicator, position + 1, mPager.getAdapter().getCount());
            currentposition=position;
            indicator.setText(text);
            String photopath=scanImageList.get(position);
            if(photopath!=null){
                // Takes the text after the last '/'. If there is no '/', lastIndexOf gives -1 and
                // the whole path is kept.
                String phototitlename=photopath.substring(photopath.lastIndexOf("/")+1);
            }
        }
    };

    /**
     * Builds one PhotoView page per path. The page view itself is the key object returned by
     * instantiateItem, which is why isViewFromObject compares by identity.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        public List<String> fileImageList = new ArrayList<>();

        public ImagePagerAdapter(List<String> scanImageList) {
            fileImageList = scanImageList;
        }

        @Override
        public int getCount() {
            return fileImageList == null ? 0 : fileImageList.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Must run before addView so that the page added to the container is a new view with
            // no parent.
            findHackyView();
            String image = fileImageList.get(position);
            Uri uri = Uri.parse(image);
            holder.photoView.setImageURI(uri);
            // A tap on any photo toggles the bars.
            holder.photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    showOrHide();
                }
            });
            container.addView(hackyview);
            return hackyview;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    /**
     * Holds the views of one inflated page, and is stored as that view's tag.
     */
    private class HackyHolder{
        public PhotoView photoView;
        public ImageView videoIcon;
    }

    /**
     * Opens a confirmation dialog. The button labelled "Yes" runs deletelistener, and the "No"
     * button has no listener, so it only closes the dialog.
     */
    class DelectListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            final AlertDialog.Builder builderdel = new AlertDialog.Builder(ImagePagerActivity.this);
            builderdel.setTitle("Are you sure to delete this picture?");
            builderdel.setNegativeButton("Yes", deletelistener);
            builderdel.setPositiveButton("No", null);
            builderdel.create().show();
        }
    }

    /**
     * Empty listener, so the anonymous subclasses in showOrHide need to override only
     * onAnimationEnd.
     */
    private class AnimationImp implements Animation.AnimationListener {
        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }
    }
}
