/*
 * Static helpers for classifying media URLs, naming output files and preparing bitmaps; most
 * methods catch every exception and return a default such as null, 0, an empty list or
 * MEDIA_TYPE_FILE. The URL checks feed each other: isVideoUrl decides how extractFileName names a
 * file, and getImageTileUrls builds on that name. loadThumbImage combines isVideoUrl,
 * getVideoThumbnailUrl (through extractVideoId and getYoutubeThumbUrl) and isAnimatedGif before
 * calling the Glide loader. File helpers pick an app external directory and build names from
 * AppConfig's user id, random digits and a timestamp. Bitmap helpers downsample against
 * AppConfig's display size, rotate, and encode to JPEG.
 */
package com.quaronix.wepware.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.quaronix.wepware.R;
import com.quaronix.wepware.config.AppConfig;
import com.quaronix.wepware.core.GlideImageLoader;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.RandomStringUtils;

public class MediaUtils {
    private static final String TAG = "MediaUtil";

    /**
     * The media type codes (-1 to 4) and the path codes below (10 to 16) do not overlap, so
     * getOutputMediaDir can take either kind in one switch.
     */
    public final static int MEDIA_TYPE_NONE = -1;
    public final static int MEDIA_TYPE_IMAGE = 0;
    public final static int MEDIA_TYPE_VIDEO = 1;
    public final static int MEDIA_TYPE_YOUTUBE = 3;
    public final static int MEDIA_TYPE_FILE = 4;

    public final static int MEDIA_ITEMS_PER_PAGE = 10;

    public final static int MEDIA_PATH_GRAB = 10;
    public final static int MEDIA_PATH_ALBUM = 11;
    public final static int MEDIA_PATH_CACHE = 12;
    public final static int MEDIA_PATH_CACHE_GALLERY_GRABS = 13;
    public final static int MEDIA_PATH_CACHE_GRAB_LIST = 14;
    public final static int MEDIA_PATH_CACHE_COMMUNITY_LIST = 15;
    public final static int MEDIA_PATH_CACHE_PROFILE = 16;

    public final static int CAPTURE_TYPE_VISIBLE = 10;
    public final static int CAPTURE_TYPE_ENTIRE = 20;

    public final static String NO_SITE_URL_DELIMETER = "no+siteurl";

    public static final float THUMBNAIL_RATIO = 0.70f;
    /**
     * JPEG quality passed to Bitmap.compress by bitmapToByteArray and saveBitmap; 100 is the
     * highest quality.
     */
    public static final int PICTURE_COMPRESS_RATE = 100;

    public static final int IMAGE_TILE_THRESHOLD_FOR_LIST = 3;
    public static final int IMAGE_TILE_THRESHOLD_FOR_DETAIL = 3;


    /**
     * Encodes the bitmap as JPEG at PICTURE_COMPRESS_RATE quality; any failure, such as a null
     * bitmap, gives null instead of an exception.
     */
    public static byte[] bitmapToByteArray(Bitmap bmp) {
        byte[] byteArray = null;

        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, PICTURE_COMPRESS_RATE, stream);
            byteArray = stream.toByteArray();
            stream.close();

        } catch (Exception e) {
        }

        return byteArray;
    }

    public static String[] extractFileName(String url) {
        String fileName = null;

        try {
            if (MediaUtils.isVideoUrl(url)) {
                String[] parts = url.split("[/]+");
                fileName = parts[parts.length - 2] + "_" + parts[parts.length - 1];
            } else {
                String[] parts = url.split("[/]+");
                fileName = parts[parts.length - 1];
            }
        } catch (Exception e) {
        }

        return new String[]{url, fileName};
    }

    public static String extractVideoId(String videoSrc) {
        String videoId = null;

        try {
            URL url = new URL(videoSrc);
            String query = url.getQuery();

            if (query != null) {
                String[] pairs = query.split("&");

                for (String row : pairs) {
                    String[] keyValue = row.split("=");
                    if (keyValue[0].equals("v")) {
                        videoId = keyValue[1];
                    }
                }
            } else {
                if (videoSrc.contains("embed")) {//embed/
                    videoId = videoSrc.substring(videoSrc.lastIndexOf("/") + 1);
                }
            }
        } catch (Exception e) {
        }

        return videoId;
    }

    /**
     * Expects options already filled by a bounds-only decode. For an image at least as large in
     * area as the target, inSampleSize receives the rounded base-2 logarithm of the longer-side
     * ratio rather than a power of two: 4000x3000 against 1080x1920 gives log2(4000/1920), about
     * 1.06, rounded to 1.
     */
    public static BitmapFactory.Options getBitmapOptOptimized(BitmapFactory.Options options,
                                                              int targetWidth, int targetHeight) {
        try {
            // Calculate inSampleSize
            options.inSampleSize = 1;

            int bmDims = options.outWidth * options.outHeight;
            int targetDims = targetWidth * targetHeight;
            if (bmDims >= targetDims) {
                double optimalScale = Math.round(
                        Math.log((Math.max(targetWidth, targetHeight) / (double)
                                Math.max(options.outWidth, options.outHeight))) / Math.log(0.5));
                options.inSampleSize = (int) optimalScale;
            }

            // Decoding options
            options.inJustDecodeBounds = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        } catch (Exception e) {
        }

        return options;
    }


    /**
     * Maps the EXIF orientation tag to 90, 180 or 270 degrees; normal, mirrored or missing tags
     * and unreadable files give 0.
     */
    public static float getImageRotationDegrees(File imageFile) {
        float rotationDegrees = 0.0f;

        try {
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationDegrees = 90.0f;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationDegrees = 180.0f;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationDegrees = 270.0f;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
        return rotationDegrees;
    }

    public static ArrayList<String> getImageTileUrls(String url, int imageTiles) {
        ArrayList<String> urls = new ArrayList<>();

        try {
            String[] fileInfo = extractFileName(url);

            if (fileInfo != null && fileInfo.length >= 1) {
                final String fileName = fileInfo[fileInfo.length - 1];

                String[] nameParts = fileName.split("[.]+");
                String ext = null;

                // Exactly two parts means exactly one dot; "a.b.jpg" splits into three parts, gets
                // no extension and so yields no tiles.
                if (nameParts.length == 2) {
                    ext = nameParts[nameParts.length - 1];
                }

                if (ext != null) {
                    final String fileExt = "." + ext;

                    for (int index = 0; index < imageTiles; index++) {
                        final String nameParam = String.format("-%d%s", index, fileExt);
                        urls.add(url.replace(fileName, fileName.replace(fileExt, nameParam)));
                    }
                }
            }

        } catch (Exception e) {
        }

        return urls;
    }


    /**
     * Classifies by lower-cased suffix into video, image or, by default, file. A null URL throws
     * inside the try and also gives MEDIA_TYPE_FILE, and because query strings are kept,
     * "clip.mp4?x=1" counts as a file.
     */
    public static int getMediaType(String url) {
        int mediaType = MEDIA_TYPE_FILE;

        try {
            url = url.toLowerCase();

            if (url.endsWith(".mp4")
                    || url.endsWith(".3gp")
                    || url.endsWith(".avi")
                    || url.endsWith(".mpg")
                    || url.endsWith(".mpeg")
                    || url.endsWith(".mpe")
                    || url.endsWith(".wmv")
                    || url.endsWith(".asf")
                    || url.endsWith(".asx")
                    || url.endsWith(".flv")
                    || url.endsWith(".rm")
                    || url.endsWith(".qt")
                    || url.endsWith(".mkv")
                    || url.endsWith(".mov")
                    || url.endsWith(".wav")
                    || url.endsWith(".dat")) {
                mediaType = MEDIA_TYPE_VIDEO;
            } else if (url.endsWith(".jpg")
                    || url.endsWith(".jpeg")
                    || url.endsWith(".png")
                    || url.endsWith(".gif")
                    || url.endsWith(".tif")
                    || url.endsWith(".tiff")
                    || url.endsWith(".bmp")) {
                mediaType = MEDIA_TYPE_IMAGE;
            } else {
                mediaType = MEDIA_TYPE_FILE;
            }

        } catch (Exception e) {
        }

        return mediaType;
    }

    /* Returns the app's external media directory for the given type, creating it if needed. */
    public static File getOutputMediaDir(Context context, int pathType) {
        File mediaDir = null;

        try {
            // Check if external storage is writable
            if (isExternalStorageWritable()) {
                // MEDIA_TYPE_IMAGE, MEDIA_TYPE_NONE and unknown values fall to the default
                // pictures folder, while the file and cache codes share the external cache
                // directory.
                switch (pathType) {
                    case MEDIA_TYPE_VIDEO:
                    case MEDIA_TYPE_YOUTUBE:
                        mediaDir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
                        break;
                    case MEDIA_TYPE_FILE:
                        mediaDir = context.getExternalCacheDir();
                        break;
                    case MEDIA_PATH_GRAB:
                        mediaDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                        break;
                    case MEDIA_PATH_ALBUM:
                        mediaDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                        break;
                    case MEDIA_PATH_CACHE:
                    case MEDIA_PATH_CACHE_GALLERY_GRABS:
                    case MEDIA_PATH_CACHE_GRAB_LIST:
                    case MEDIA_PATH_CACHE_COMMUNITY_LIST:
                    case MEDIA_PATH_CACHE_PROFILE:
                        mediaDir = context.getExternalCacheDir();
                        break;
                    default:
                        mediaDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                }

                if (mediaDir != null) {
                    // Create the storage directory if it does not exist
                    if (!mediaDir.exists()) {
                        if (!mediaDir.mkdirs()) {
                            // A directory that cannot be created gives null, as does unwritable
                            // storage, so callers must check the result.
                            return null;
                        }
                    }
                }

            }
        } catch (Exception e) {
        }

        return mediaDir;
    }

    /**
     * Builds a path "<dir>/<userId>_<10 random digits>-<yyyyMMddHHmmss>.<ext>" in the folder
     * chosen by folderType without creating the file; video types get mp4 and every other type
     * gets jpg. The random digits make two names from the same second unlikely to collide. Returns
     * null when storage is not writable or the folder is unavailable, because getPath on a null
     * directory throws inside the try.
     */
    public static File getOutputMediaFile(Context context, int mediaType, int folderType) {
        File mediaFile = null;

        try {
            if (isExternalStorageWritable()) {
                String path = getOutputMediaDir(context, folderType).getPath();

                String userId = AppConfig.mUserId;
                String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
                String ext = null;

                switch (mediaType) {
                    case MEDIA_TYPE_VIDEO:
                    case MEDIA_TYPE_YOUTUBE:
                        ext = "mp4";
                        break;

                    case MEDIA_TYPE_IMAGE:
                    default:
                        ext = "jpg";
                        break;
                }

                String fileName = String.format(Locale.getDefault(), "%s/%s_%s-%s.%s", path, userId, RandomStringUtils.randomNumeric(10), timeStamp, ext);

                mediaFile = new File(fileName);
            }

        } catch (Exception e) {
        }

        return mediaFile;
    }


    /**
     * Returns only a name in the same "<userId>_<digits>-<timestamp>.<ext>" form, keeping nothing
     * of fileNameParam but its extension, so "my photo.png" contributes only "png". Returns null
     * when external storage is not writable.
     */
    public static String getOutputMediaFileName(String fileNameParam) {
        String fileName = null;

        try {
            if (isExternalStorageWritable()) {
                String userId = AppConfig.mUserId;
                String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());

                if (fileNameParam != null && !fileNameParam.isEmpty()) {
                    fileNameParam = fileNameParam.trim().replace(" ", "-").replace("_", "-");
                }

                String ext = FilenameUtils.getExtension(fileNameParam);
                fileName = String.format(Locale.getDefault(), "%s_%s-%s.%s", userId, RandomStringUtils.randomNumeric(10), timeStamp, ext);
            }


        } catch (Exception e) {
        }

        return fileName;
    }

    /**
     * Absolute path of the shared external storage root, read without any writability check.
     */
    public static String getOutputRootDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getVideoPlayerUrl(String videoSrc) {
        String videoPlayerUrl = null;

        try {
            if (videoSrc.endsWith(".gif") || videoSrc.endsWith(".avi") || videoSrc.endsWith(".mp4")) {
                videoPlayerUrl = videoSrc;
            } else {
                String[] parts = videoSrc.split("[/]+");

                if (parts.length > 2) {
                    String videoId = parts[parts.length - 2];

                    if (videoId != null && videoId.length() > 0) {
                        videoPlayerUrl = String.format("https://m.youtube.com/watch?v=%s", videoId);
                    }
                }
            }

        } catch (Exception e) {
        }

        return videoPlayerUrl;
    }

    /**
     * Only YouTube-host URLs that do not already end in .jpg are rewritten to a thumbnail built
     * from extractVideoId; every other input, and any input on failure, comes back unchanged.
     */
    public static String getVideoThumbnailUrl(String videoSrc) {
        String thumbUrl = videoSrc;

        try {
            if ((videoSrc.contains("ytimg.com") || videoSrc.contains("youtube.com") || videoSrc.contains("youtu.be")) && !videoSrc.endsWith(".jpg")) {
                String video_id = extractVideoId(videoSrc);
                thumbUrl = getYoutubeThumbUrl(video_id);
            }
        } catch (Exception e) {
        }

        return thumbUrl;
    }


    public static String getYoutubeThumbUrl(String videoId) {
        return String.format(Locale.getDefault(), "http://img.youtube.com/vi/%s/hqdefault.jpg", videoId);
    }


    /**
     * The suffix test is case sensitive, so ".GIF" returns false.
     */
    public static boolean isAnimatedGif(String url) {
        return (url != null && url.endsWith(".gif"));
    }

    /* Checks if external storage is available to at least read */
    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * True only for URLs on the media host whose name ends with a video extension followed by
     * .jpg, such as "clip.mp4.jpg".
     */
    public static boolean isVideoFileThumbnailUrl(String thumbnailUrl) {
        boolean isValidVideoFileThumbnail = false;

        try {
            if (thumbnailUrl != null && thumbnailUrl.contains("media-host.example") &&
                    (thumbnailUrl.endsWith("mp4.jpg")
                            || thumbnailUrl.endsWith("wav.jpg")
                            || thumbnailUrl.endsWith("3gp.jpg")
                            || thumbnailUrl.endsWith("avi.jpg")
                            || thumbnailUrl.endsWith("wmv.jpg")
                            || thumbnailUrl.endsWith("asf.jpg")
                            || thumbnailUrl.endsWith("asx.jpg")
                            || thumbnailUrl.endsWith("flv.jpg")
                            || thumbnailUrl.endsWith("mov.jpg")
                            || thumbnailUrl.endsWith("wav.jpg"))) {
                isValidVideoFileThumbnail = true;
            }
        } catch (Exception e) {
        }

        return isValidVideoFileThumbnail;
    }

    /**
     * Counts as video the YouTube hosts, the suffixes .mp4, .mp3, .avi, .webm and "ehtml.jpg", and
     * any iframe tag matched case-insensitively; URLs starting with the Google accounts prefix or
     * the YouTube upload prefix are excluded first.
     */
    public static boolean isVideoUrl(String url) {
        boolean isVideo = false;

        try {
            if (url != null && !url.startsWith("https://accounts.google.com/")
                    && !url.startsWith("http://uploads.gdata.youtube.com")
                    && (url.contains("ytimg.com") || url.contains("youtube.com") || url.contains("youtu.be") || url.endsWith(".mp4")
                    || url.endsWith(".mp3") || url.endsWith(".avi") || url.endsWith(".webm") || url.endsWith("ehtml.jpg") || url.toLowerCase().contains("<iframe "))) {
                isVideo = true;
            }
        } catch (Exception e) {
        }

        return isVideo;
    }

    /**
     * Reads the asset file "animated_gif_viewer" as HTML and fills its three placeholders with the
     * image URL, width and height; returns null if the asset cannot be read.
     */
    public static String loadAnimatedGifViewer(Context context, final String imageUrl, final int width, final int height) {
        String htmlContent = null;

        try {
            StringBuffer html = new StringBuffer();

            byte[] buffer = new byte[4094];
            int n = 0;

            //reads an arbitrary number of bytes from local assets folder
            InputStream is = context.getAssets().open("animated_gif_viewer");
            while ((n = is.read(buffer)) != -1) {
                // Each chunk is decoded with the platform default charset.
                html.append(new String(buffer, 0, n));
            }

            String tmpHtml = html.toString();

            // The URL placeholder cannot match inside the width or height placeholders, which
            // continue with a single underscore after GIF, so the order of the three replacements
            // does not matter.
            tmpHtml = tmpHtml.replace("__ANIMATED_GIF__", imageUrl);
            tmpHtml = tmpHtml.replace("__ANIMATED_GIF_WIDTH__", Integer.toString(width));
            htmlContent = tmpHtml.replace("__ANIMATED_GIF_HEIGHT__", Integer.toString(height));

        } catch (Exception e) {
        }

        return htmlContent;
    }

    /**
     * Picks a thumbnail URL for image_url and hands it to the Glide loader at the display width
     * together with the gallery stub drawable. Video URLs go through getVideoThumbnailUrl, other
     * URLs are used as they are, and GIF sources use the GIF thumbnail loader.
     */
    public static void loadThumbImage(Context context, GlideImageLoader glideImageLoader, final String image_url, String thumbnailUrl, final ImageView imageView) {
        try {
            String thumbUrl;
            if (MediaUtils.isVideoUrl(image_url)) {
                thumbUrl = MediaUtils.getVideoThumbnailUrl(image_url);
            } else {
                thumbUrl = image_url;
            }

            // Video file thumbnails keep the given thumbnail url
            if (!MediaUtils.isVideoFileThumbnailUrl(image_url)) {
                thumbnailUrl = thumbUrl;
            }

            int imageTargetWidth = AppConfig.mDisplayWidth;

            // The GIF test looks at image_url, not at the thumbnail URL chosen above.
            if (MediaUtils.isAnimatedGif(image_url)) {
                glideImageLoader.loadGifThumbnail(context, imageTargetWidth, ContextCompat.getDrawable(context, R.drawable.ic_stub_gallery_grabs_thumbnail), imageView, Uri.parse(thumbnailUrl));
            } else {
                glideImageLoader.loadThumbnail(context, imageTargetWidth, ContextCompat.getDrawable(context, R.drawable.ic_stub_gallery_grabs_thumbnail), imageView, Uri.parse(thumbnailUrl));
            }

        } catch (Exception e) {
        }
    }


    /**
     * Scales the bitmap to the view's width and centers it vertically when the scaled height is
     * shorter than the view; taller results stay top-aligned and run past the bottom. For a
     * 1080x1920 view and a 540x720 bitmap the scale is 2, the scaled height 1440 and the downward
     * shift 240.
     */
    public static void optimizeImageMatrix(ImageView imageView, Bitmap bitmap) {
        try {
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            Matrix imageMatrix = imageView.getImageMatrix();
            Matrix matrix = new Matrix();

            int vWidth = imageView.getWidth();
            int vHeight = imageView.getHeight();
            int bWidth = bitmap.getWidth();
            int bHeight = bitmap.getHeight();

            float scale = (float) vWidth / (float) bWidth;
            int scaleHeight = (int) (bHeight * scale);

            matrix.postScale(scale, scale, 0, 0);

            if (scaleHeight < vHeight) {
                float translation = (vHeight - scaleHeight) / 2.0f;
                matrix.postTranslate(0, translation);
            }

            if (!matrix.equals(imageMatrix)) {
                imageView.setImageMatrix(matrix);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns a new bitmap rotated around the source's center with filtering on. The source is
     * left for the caller to recycle, and failure gives null.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Bitmap bitmap = null;

        try {
            Matrix matrix = new Matrix();
            matrix.setRotate(angle, source.getWidth() / 2f, source.getHeight() / 2f);
            bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);

        } catch (Exception e) {
        }

        return bitmap;
    }

    /**
     * Decodes the bytes twice, first for bounds only to choose a downsampling against the display
     * size and then for pixels. It rotates the result around its center and re-encodes it as JPEG
     * through bitmapToByteArray, returning null on any failure.
     */
    public static byte[] rotateImage(byte[] inImage, float angle) {
        byte[] rotateImageScaled = null;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;// Calculate inSampleSize
            // This bounds-only pass fills outWidth and outHeight without allocating pixels.
            BitmapFactory.decodeByteArray(inImage, 0, inImage.length, options);
            options = MediaUtils.getBitmapOptOptimized(options, AppConfig.mDisplayWidth, AppConfig.mDisplayHeight);
            // getBitmapOptOptimized returns an exponent for an image at least the display's size,
            // so it is turned into a power of two here; for example, an exponent of 2 gives a
            // sample size of 4. A smaller image keeps its sample size of 1.
            if (options.outWidth * options.outHeight >= AppConfig.mDisplayWidth * AppConfig.mDisplayHeight) {
                options.inSampleSize = (int) Math.pow(2d, (double) options.inSampleSize);
            }
            Bitmap source = BitmapFactory.decodeByteArray(inImage, 0, inImage.length, options);

            // Rotating Bitmap
            Matrix matrix = new Matrix();
            matrix.setRotate(angle, source.getWidth() / 2f, source.getHeight() / 2f);
            Bitmap rotatedImageScaled = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            // Encoding must come before the recycle calls below, which free the pixels of both
            // bitmaps.
            rotateImageScaled = MediaUtils.bitmapToByteArray(rotatedImageScaled);
            source.recycle();
            rotatedImageScaled.recycle();

        } catch (Exception e) {
        }

        return rotateImageScaled;
    }

    /**
     * Writes bmp to outputFile as JPEG and then always recycles it, even when the file cannot be
     * opened, so the caller must not use the bitmap afterwards. Failures are swallowed and not
     * reported.
     */
    public static void saveBitmap(Bitmap bmp, File outputFile) {
        try {
            BufferedOutputStream out = null;
            String path = outputFile.getAbsolutePath();

            try {
                out = new BufferedOutputStream(new FileOutputStream(outputFile));
                bmp.compress(Bitmap.CompressFormat.JPEG, PICTURE_COMPRESS_RATE, out);
            } catch (FileNotFoundException e) {
            } finally {
                try {
                    bmp.recycle();

                    bmp = null;

                    if (out != null) {
                        out.close();
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
    }
}
