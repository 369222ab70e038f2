/*
 * Shows job attachment photos as zoomable pages in a ViewPager, loading each from the server
 * address joined with the attachment's path and name. Each page's PhotoView is kept by attachment
 * name, so later calls by position (refreshItem, rotatePhoto, downloadPhoto) can reach the view
 * that instantiateItem created. Glide load outcomes are recorded per position in photoErrorIndex,
 * and rotate and download check it first so they act only on a photo that loaded. Pages are
 * rebuilt on every notifyDataSetChanged because getItemPosition reports each page as gone.
 */
package dev.ralvilin.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;

import dev.ralvilin.R;
import dev.ralvilin.api.DataUtils;
import dev.ralvilin.api.http.HttpManager;
import dev.ralvilin.api.model.PacJobAttach;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.util.AppUtils;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.DateUtils;
import dev.ralvilin.common.util.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewPagerPacJobAttachSliderAdapter extends PagerAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private String serv;
    private RequestOptions glideRequestOptions;
    private List<PacJobAttach> pacJobAttachList = new ArrayList<>();
    /**
     * Keyed by attachment name, so two attachments with the same name share one entry and the page
     * made last wins.
     */
    private Map<String, PhotoView> photoViewMap = new HashMap<>();
    /**
     * A failed load marks its position, and a later load that succeeds there, such as the retry
     * when the screen comes back, clears the mark.
     */
    private Map<Integer, Boolean> photoErrorIndex = new HashMap<>();

    public ViewPagerPacJobAttachSliderAdapter(Activity activity, List<PacJobAttach> pacJobAttachList) {
        this.activity = activity;
        // Stores the caller's list itself; later changes to it reach the pager only through
        // setPacJobAttachList or notifyDataSetChanged.
        this.pacJobAttachList = pacJobAttachList;
        this.serv = HttpManager.getInstance().getServer();

        // On failure the view shows this error icon in place of the photo, which is why rotate and
        // download skip positions flagged in photoErrorIndex.
        this.glideRequestOptions = new RequestOptions()
                .centerInside()
                .error(R.drawable.ic_action_explanation_red);

        if (inflater == null) {
            inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.adapter_photo_slider, container, false);
        PhotoView zoomageView = view.findViewById(R.id.zoomageView);

        PacJobAttach pacJobAttach = pacJobAttachList.get(position);
        if (BeanUtils.isNotEmpty(pacJobAttach)) {
            this.loadPhoto(zoomageView, pacJobAttach, position);
            // Glide loads asynchronously and fills this same view later, so registering it after
            // loadPhoto still finds the loaded image.
            photoViewMap.put(pacJobAttach.getName(), zoomageView);
        }

        // PagerAdapter leaves adding the page to the adapter; the returned view is also the page's
        // key object checked by isViewFromObject.
        container.addView(view);

        return view;
    }

    public void refreshItem(int position) {
        PacJobAttach pacJobAttach = pacJobAttachList.get(position);
        if (BeanUtils.isNotEmpty(pacJobAttach)) {
            PhotoView photoView = photoViewMap.get(pacJobAttach.getName());
            // Reloads from the server, which also drops any rotation applied by rotatePhoto.
            this.loadPhoto(photoView, pacJobAttach, position);
        }
    }

    private void loadPhoto(PhotoView photoView, PacJobAttach pacJobAttach, int position) {
        String imagePath = pacJobAttach.getPath();
        String protocol = "../";
        // Everything up to and including the first "../" is cut: "../files/job/" gives index 0 and
        // leaves "files/job/". With no "../", indexOf gives -1, so only the first two characters
        // are cut.
        int indexOfprotocol = imagePath.indexOf(protocol);

        // NOTE: Get only image path
        imagePath = imagePath.substring(indexOfprotocol + protocol.length());

        // No separator is added between path and name, so the path part must end with one to form
        // a valid URL.
        String url = serv + imagePath + pacJobAttach.getName();
        Glide.with(activity)
                .setDefaultRequestOptions(glideRequestOptions)
                .load(url)
                .listener(new GlideRequestListener(position))
                .into(photoView);
    }

    class GlideRequestListener implements RequestListener<Drawable> {

        private int pos;

        public GlideRequestListener(int pos) {
            // pos is the position at the time the load was started, and the outcome is recorded
            // under it.
            this.pos = pos;
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            photoErrorIndex.put(pos, true);
            // Returning false lets Glide go on to set the error drawable on the view.
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            photoErrorIndex.remove(pos);
            // Returning false lets Glide set the loaded drawable on the view as usual.
            return false;
        }
    }

    public void rotatePhoto(int position) {
        boolean isPhotoError = this.isPhotoError(position);
        if (isPhotoError) {
            return;
        }

        PacJobAttach pacJobAttach = pacJobAttachList.get(position);
        if (BeanUtils.isNotEmpty(pacJobAttach)) {
            PhotoView photoView = photoViewMap.get(pacJobAttach.getName());
            if (photoView != null) {
                try {
                    // Works on what the view shows now, so each call turns it by another 90
                    // degrees and four calls bring it back. A drawable that is not a
                    // BitmapDrawable makes this cast throw, which ends in the toast below.
                    Bitmap bitmapToRotate = ((BitmapDrawable) photoView.getDrawable()).getBitmap();
                    float rotateAngle = 90f;
                    Bitmap newImageMap = ImageUtils.rotateBitmap(bitmapToRotate, rotateAngle);

                    // This load has no GlideRequestListener, so its outcome does not change
                    // photoErrorIndex.
                    Glide.with(activity)
                            .load(newImageMap)
                            .into(photoView);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    AppUtils.showToast(activity, ex.getMessage());
                }
            }
        }
    }

    public void downloadPhoto(int position) {
        PacJobAttach pacJobAttach = pacJobAttachList.get(position);
        boolean isPhotoError = this.isPhotoError(position);
        if (isPhotoError) {
            AppUtils.showToast(this.activity, activity.getString(R.string.error_cannot_save_picture_please_try_again));
            return;
        }

        if (BeanUtils.isNotEmpty(pacJobAttach)) {
            PhotoView photoView = photoViewMap.get(pacJobAttach.getName());
            if (photoView != null) {
                try {
                    DataUtils.checkDCIMDirectory();

                    // The bitmap saved is the one on screen, so a rotated photo is saved rotated.
                    Bitmap bitmap = ((BitmapDrawable) photoView.getDrawable()).getBitmap();
                    // The name is THGPS_, the date as yyyy_MM_dd and the current time in
                    // milliseconds, so saves on the same day differ by the millisecond part.
                    String fileName = "THGPS_"
                            + DateUtils.formatDate(DateUtils.getNow(), "yyyy_MM_dd")
                            + "_" + DateUtils.getCurrentTimeInMillis();
                    ImageUtils.saveImageFile(activity, AppConstant.DIR_DCIM_THGPS + File.separator + fileName, bitmap, Bitmap.CompressFormat.JPEG, new ImageUtils.OnImageGeneratedListeners() {
                        @Override
                        public void onImageGenerated(String filePath) {
                            // Success is reported only from this callback; anything thrown before
                            // it reaches the catch below.
                            AppUtils.showToast(activity, activity.getString(R.string.info_picture_saved));
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                    AppUtils.showToast(this.activity, activity.getString(R.string.error_cannot_save_picture_please_try_again));
                }
            }
        } else {
            AppUtils.showToast(this.activity, activity.getString(R.string.error_cannot_save_picture_please_try_again));
        }
    }

    public void setPacJobAttachList(List<PacJobAttach> pacJobAttachList) {
        // Error flags from the old list stay keyed by position and can match new items; the pages
        // are made again from the new list (see getItemPosition).
        this.pacJobAttachList = pacJobAttachList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is made again on a change, so no page keeps showing a deleted photo.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return pacJobAttachList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((View) object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the view is removed; its photoViewMap entry stays until a page with that name is
        // made again.
        container.removeView((View) object);
    }

    public boolean isPhotoError(int position) {
        // The flag is unboxed only when BeanUtils.isNotEmpty accepts it; otherwise false is
        // returned.
        return BeanUtils.isNotEmpty(photoErrorIndex.get(position)) ? photoErrorIndex.get(position) : false;
    }
}
