/*
 * Starts either the camera or a gallery picker for the activity, then turns the returned result
 * into local file paths. execute remembers the listener and, for the camera, the target file. The
 * activity must then pass its onActivityResult arguments to onProcessResult. That method reports a
 * list of paths through onSuccess or an error through onError. Errors while starting the picker
 * also go to onError.
 */
package cn.brilelix.goa.common;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.ipaulpro.afilechooser.utils.FileUtils;

import net.soulwolf.image.picturelib.PictureFrom;
import net.soulwolf.image.picturelib.listener.OnPicturePickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Takes pictures with the system camera or picks them from the gallery. The activity hands its
 * results to onProcessResult, which turns them into file paths for the listener.
 */
public class PictureProcess {

    /**
     * These request codes tell this class's results apart from the activity's other requests.
     */
    public static final int REQUEST_CAMERA = 5801;
    public static final int REQUEST_GALLERY = 5802;

    private final Activity activity;
    private PictureFrom pictureFrom = PictureFrom.GALLERY;
    private int maxPictureCount = 1;
    private File cameraFile;
    private OnPicturePickListener listener;

    public PictureProcess(Activity activity) {
        this.activity = activity;
    }

    public void setPictureFrom(PictureFrom pictureFrom) {
        this.pictureFrom = pictureFrom;
    }

    /** Cropping is not offered: the callers never ask for it. */
    public void setClip(boolean clip) {
    }

    public void setMaxPictureCount(int maxPictureCount) {
        this.maxPictureCount = maxPictureCount;
    }

    public void execute(OnPicturePickListener listener) {
        this.listener = listener;
        try {
            if (pictureFrom == PictureFrom.CAMERA) {
                // The external cache is used when available, otherwise the internal cache. The
                // timestamp gives each shot its own file name.
                File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
                cameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes to this file rather than returning data, so onProcessResult
                // reports cameraFile's path.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
                activity.startActivityForResult(intent, REQUEST_CAMERA);
            } else {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // Multiple selection is requested only when more than one picture is allowed.
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxPictureCount > 1);
                activity.startActivityForResult(intent, REQUEST_GALLERY);
            }
        } catch (Exception e) {
            listener.onError(e);
        }
    }

    /** Call from onActivityResult; results of other requests and cancelled ones are ignored. */
    public void onProcessResult(int requestCode, int resultCode, Intent data) {
        if (listener == null || resultCode != Activity.RESULT_OK) {
            return;
        }
        List<String> pictures = new ArrayList<>();
        if (requestCode == REQUEST_CAMERA) {
            pictures.add(cameraFile.getPath());
        } else if (requestCode == REQUEST_GALLERY && data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                // The loop stops at maxPictureCount paths: with a maximum of 3 and 5 pictures
                // picked, it ends after 3 paths. A URI whose path cannot be resolved is skipped
                // and does not count toward the limit.
                for (int i = 0; i < clip.getItemCount() && pictures.size() < maxPictureCount; i++) {
                    addPath(pictures, clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                addPath(pictures, data.getData());
            }
        } else {
            // Any other request code, or a gallery result with no data, is ignored without calling
            // the listener.
            return;
        }
        if (pictures.isEmpty()) {
            listener.onError(new Exception("no picture"));
        } else {
            listener.onSuccess(pictures);
        }
    }

    private void addPath(List<String> pictures, Uri uri) {
        String path = FileUtils.getPath(activity, uri);
        if (path != null) {
            pictures.add(path);
        }
    }
}
