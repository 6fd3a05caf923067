/*
 * Sends user content to the sharing server as HTTPS form fields through the ApiHttpClient
 * singleton, and reads the integer "submit" field from its JSON reply. A YouTube grab builds its
 * fields from a positional array and posts them through submitSidebar. A file grab first uploads
 * the file. Only when that reply's submit is 1 does it post a second request describing the file
 * to the self endpoint. The user id comes from AppConfig, and web-capture details for images come
 * from AppNavigator's map, keyed by file name. Exceptions and empty replies end as 0, or as null
 * for the video info fetch.
 */
package com.quaronix.wepware.api;

import android.graphics.BitmapFactory;

import com.quaronix.wepware.AppNavigator;
import com.quaronix.wepware.config.AppConfig;
import com.quaronix.wepware.model.MediaItem;
import com.quaronix.wepware.util.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UploadApi {
    private final String tag = "UploadApi";

    /**
     * Posts the given fields to the sidebar endpoint and returns the reply's integer "submit". A
     * null or empty reply, a reply that is not JSON, or one without "submit" all leave the result
     * at 0, because every exception is swallowed.
     */
    private int submitSidebar(ArrayList<NameValuePair> nameValuePairs) {
        int retVal = 0;
        try {
            String responseJsonStr = ApiHttpClient.getInstance().getDataFromServer("https", ApiHttpClient.HTTP_POST_METHOD, "www.grabshare.example", 443, "/app/sidebar.do", null, nameValuePairs);

            if (responseJsonStr != null && responseJsonStr.length() > 0) {
                JSONObject jsonObject = new JSONObject(responseJsonStr);
                retVal = jsonObject.getInt("submit");
            }
        } catch (Exception e) {
        }

        return retVal;
    }

    /**
     * paramList is read by position: 0 category index, 1 link title, 2 description, 3 video id, 4
     * open flag. A shorter array throws and returns 0; otherwise the result is submitSidebar's.
     */
    public int grabYouTubeVideo(String[] paramList) {
        int retVal = 0;
        try {
            String categoryIdx = paramList[0];
            String linkUrlTitle = paramList[1];
            String description = paramList[2];
            String u2Id = paramList[3];
            String isOpen = paramList[4];

            String userId = AppConfig.mUserId;
            // The video URL is the configured base with the id appended directly. The thumbnail
            // URL built from the same id is sent both as preview image and as preview icon.
            String mediaUrl = String.format("%s%s", AppConfig.YOUTUBE_BASE_URL, u2Id);
            String previewImg = MediaUtils.getYoutubeThumbUrl(u2Id);

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("action", "add"));
            nameValuePairs.add(new BasicNameValuePair("usersid", userId));
            // The site URL fields go out empty for a video grab; the video id travels in "codes".
            nameValuePairs.add(new BasicNameValuePair("siteurl", ""));
            nameValuePairs.add(new BasicNameValuePair("siteurltitle", ""));
            nameValuePairs.add(new BasicNameValuePair("appstype", "y"));
            nameValuePairs.add(new BasicNameValuePair("categoryidx", categoryIdx));

            nameValuePairs.add(new BasicNameValuePair("codes", u2Id));
            nameValuePairs.add(new BasicNameValuePair("description", description));
            nameValuePairs.add(new BasicNameValuePair("url", mediaUrl));
            nameValuePairs.add(new BasicNameValuePair("previewimg", previewImg));
            nameValuePairs.add(new BasicNameValuePair("previewicon", previewImg));

            nameValuePairs.add(new BasicNameValuePair("isopen", isOpen));
            // A null or empty title is sent as an empty value, so linkurltitle is present in every
            // request.
            if (linkUrlTitle != null && !linkUrlTitle.isEmpty()) {
                nameValuePairs.add(new BasicNameValuePair("linkurltitle", linkUrlTitle));
            } else {
                nameValuePairs.add(new BasicNameValuePair("linkurltitle", ""));
            }
            retVal = submitSidebar(nameValuePairs);
        } catch (Exception e) {
        }

        return retVal;
    }

    /**
     * Returns the raw reply of one GET to the mobile watch page, unparsed, or null when the call
     * throws.
     */
    public String getYouTubeVideoInfoFromUrl(String u2Url) {
        String retVal = null;
        try {
            retVal = ApiHttpClient.getInstance().getDataFromServer("https", ApiHttpClient.HTTP_GET_METHOD, "m.youtube.com", 443, "/watch", u2Url, null);
        } catch (Exception e) {
        }

        return retVal;
    }

    /**
     * Two steps: uploads the file, then registers the grab. The second request runs only when the
     * upload reports submit == 1, and the caller gets the registration's "submit" value, or 0 when
     * it fails.
     */
    public int uploadFileToWepware(File photoFile, String[] captureInfo, int openType) {
        int retVal = 0;
        MediaItem curMediaItem = null;
        String previewImg = null, userId = null;
        try {
            // Metadata is read before the isFile check. For a missing file, length and
            // lastModified give 0, and the check then returns 0.
            curMediaItem = new MediaItem();
            curMediaItem.mFileName = photoFile.getName();
            curMediaItem.mFileSize = photoFile.length();
            curMediaItem.mFileDate = photoFile.lastModified();

            String filePath = photoFile.getAbsolutePath();
            if (photoFile.isFile() == false) {
                return retVal;
            }

            userId = AppConfig.mUserId;
            previewImg = curMediaItem.mFileName;

            // This derived name is sent as "filename" with the upload and again as "previewimg" in
            // the second request, so both requests carry the same name.
            previewImg = MediaUtils.getOutputMediaFileName(previewImg);

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("usersid", userId));
            nameValuePairs.add(new BasicNameValuePair("filename", previewImg));

            // The file goes under form field "file", together with the user id and the derived
            // name. Only a JSON reply whose submit is 1 lets the method go on; any other submit
            // value is returned to the caller unchanged.
            String responseJsonStr = ApiHttpClient.getInstance().uploadFile("https", "www.grabshare.example", 443, "/app/fileupload_dnd.do", filePath, "file", nameValuePairs);
            if (responseJsonStr == null || responseJsonStr.isEmpty()) {
                return retVal;
            }

            JSONObject jsonObject = new JSONObject(responseJsonStr);
            retVal = jsonObject.getInt("submit");
            if (retVal != 1) {
                return retVal;
            }
        } catch (Exception e) {
            return retVal;
        }

        try {
            // From here on the result is the registration's; the upload's 1 alone is no success.
            retVal = 0;
            String category, description, isOpen, isCollage, userName, linkUrl = "nositeurl";
            String width = "0";
            String height = "0";

            // captureInfo is read by position: 0 category, 1 title, 2 description, 5 open flag.
            // Fewer than six entries throws, and the method returns 0.
            category = captureInfo[0];
            userName = captureInfo[1];
            description = captureInfo[2];
            isCollage = captureInfo[3];
            String extraInfo = captureInfo[4];
            isOpen = captureInfo[5];

            // A blank title falls back to the original file name.
            if (userName == null || userName.isEmpty()) userName = curMediaItem.mFileName;

            do {
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                String previewImgTitle = userName;
                String linkUrlTitle = curMediaItem.mFileName;

                // openType 0 posts an image, any other value a plain file
                if (openType == MediaUtils.MEDIA_TYPE_IMAGE) {
                    // inJustDecodeBounds makes decodeFile fill only outWidth and outHeight without
                    // loading pixels. x2 and y2 carry the sizes after getBitmapOptOptimized
                    // adjusts the options to the display size.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(photoFile.getAbsolutePath(), options);
                    options = MediaUtils.getBitmapOptOptimized(options, AppConfig.mDisplayWidth, AppConfig.mDisplayHeight);

                    curMediaItem.mImageWidth = options.outWidth;
                    curMediaItem.mImageHeight = options.outHeight;

                    nameValuePairs.add(new BasicNameValuePair("action", "add"));
                    nameValuePairs.add(new BasicNameValuePair("x2", String.valueOf(curMediaItem.mImageWidth)));
                    nameValuePairs.add(new BasicNameValuePair("y2", String.valueOf(curMediaItem.mImageHeight)));

                    // With no stored web-capture entry, linkurl stays "nositeurl", the link title
                    // stays the file name, and resolutionx and resolutiony stay "0".
                    if (AppNavigator.mMapWebCaptureUrl.containsKey(curMediaItem.mFileName)) {
                        List<NameValuePair> urlValuePairs = AppNavigator.mMapWebCaptureUrl.get(curMediaItem.mFileName);
                        if (urlValuePairs != null) {
                            // The stored list is read by position: index 0 link URL, 1 page
                            // title (also the title when none was given), 2 width, 3 height; a
                            // shorter list throws and the method returns 0.
                            linkUrl = urlValuePairs.get(0).getValue();
                            linkUrlTitle = urlValuePairs.get(1).getValue();
                            // This tests captureInfo[1] rather than userName, because userName
                            // already holds the file name when no title was given.
                            if (captureInfo[1] == null || captureInfo[1].isEmpty()) previewImgTitle = linkUrlTitle;
                            width = urlValuePairs.get(2).getValue();
                            height = urlValuePairs.get(3).getValue();
                        }
                    }
                } else {
                    // Non-image files get fixed 100 by 100 bounds and gtype 3 instead of measured
                    // sizes.
                    nameValuePairs.add(new BasicNameValuePair("action", "addfile"));
                    nameValuePairs.add(new BasicNameValuePair("x2", "100"));
                    nameValuePairs.add(new BasicNameValuePair("y2", "100"));
                    nameValuePairs.add(new BasicNameValuePair("gtype", "3"));
                }

                nameValuePairs.add(new BasicNameValuePair("x1", "0"));
                nameValuePairs.add(new BasicNameValuePair("y1", "0"));
                nameValuePairs.add(new BasicNameValuePair("type", "0"));

                nameValuePairs.add(new BasicNameValuePair("sharetype", "mygrab"));
                nameValuePairs.add(new BasicNameValuePair("usersid", userId));
                nameValuePairs.add(new BasicNameValuePair("categoryidx", category));

                nameValuePairs.add(new BasicNameValuePair("description", description));
                nameValuePairs.add(new BasicNameValuePair("orgFileName", curMediaItem.mFileName));
                nameValuePairs.add(new BasicNameValuePair("previewimg", previewImg));

                nameValuePairs.add(new BasicNameValuePair("resolutionx", width));
                nameValuePairs.add(new BasicNameValuePair("resolutiony", height));
                nameValuePairs.add(new BasicNameValuePair("title", previewImgTitle));

                nameValuePairs.add(new BasicNameValuePair("linkurl", linkUrl));
                nameValuePairs.add(new BasicNameValuePair("linkurltitle", linkUrlTitle));
                nameValuePairs.add(new BasicNameValuePair("isopen", isOpen));
                nameValuePairs.add(new BasicNameValuePair("sns", ""));

                String responseJsonStr = ApiHttpClient.getInstance().getDataFromServer("https", ApiHttpClient.HTTP_POST_METHOD, "www.grabshare.example", 443, "/app/self.do", null, nameValuePairs);
                // An empty registration reply returns 0.
                if (responseJsonStr == null || responseJsonStr.isEmpty()) {
                    return retVal;
                }
                JSONObject jsonObject = new JSONObject(responseJsonStr);

                // A reply without an integer "submit" throws, and the method returns retVal, which
                // was reset to 0 above.
                retVal = jsonObject.getInt("submit");
            } while (false);
        } catch (Exception e) {
        }

        return retVal;
    }
}
