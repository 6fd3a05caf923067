/*
 * Lists comments as reply rows and turns taps on them into Handler messages for whatever owns the
 * handler. getView fills each row's user name, text, time and indent. It shows the delete button
 * only when the comment's mUserId matches AppConfig.mUserId, then rebinds the click listeners and
 * starts the profile image load. Each message carries a what code from AppConfig and, in obj,
 * either the Comment or a URL found in its text. release recycles each comment's profile bitmap
 * and empties the list.
 */
package com.quaronix.wepware.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.quaronix.wepware.R;
import com.quaronix.wepware.config.AppConfig;
import com.quaronix.wepware.core.CustomTextView;
import com.quaronix.wepware.core.GlideImageLoader;
import com.quaronix.wepware.model.Comment;
import com.quaronix.wepware.util.CommonUtil;

import java.util.ArrayList;

public class ReplyListAdapter extends BaseAdapter {

    public class ReplyViewHolder {
        public CustomTextView mCreateTime;
        public CustomTextView mDescription;
        public View mIndent;
        public ImageView mUserProfileImage;
        public CustomTextView mUserName;
        public Button mBtnReplyItemDelete;
    }

    private final String TAG = "ReplyListAdapter";

    private Context context;
    private LayoutInflater inflater;
    /**
     * Receives every message the row listeners send; it must be non-null before any row is tapped.
     */
    private Handler handler;
    private GlideImageLoader imageLoader;
    private ArrayList<Comment> replyItems;

    public ReplyListAdapter(Context context, Handler handler) {

        this.context = context;
        this.handler = handler;
        imageLoader = new GlideImageLoader();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        replyItems = new ArrayList<>();
    }

    /**
     * Called on every bind, so a recycled row's listeners act on the comment it now shows rather
     * than the one it showed before.
     */
    private void bindListeners(final ReplyViewHolder viewHolder, final Comment reply) {

        // 이미지 클릭
        viewHolder.mUserProfileImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Message.obtain reuses a pooled message. The Comment goes in obj so the receiver
                // knows which row's image was tapped.
                Message message = Message.obtain();
                message.what = AppConfig.HANDLER_GO_TO_GRAB_BOARD;
                message.obj = reply;
                handler.sendMessage(message);
            }
        });

        //내용 클릭
        viewHolder.mDescription.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                try {
                    // HANDLER_SHOW_WEB_VIEW is sent only when detectUrlInText returns a non-null,
                    // non-empty URL. Text without one makes the tap do nothing, and any exception
                    // is swallowed.
                    String url = CommonUtil.detectUrlInText(reply.mDescription);
                    if (url != null) {
                        if (!url.isEmpty()) {
                            Message message = Message.obtain();
                            message.what = AppConfig.HANDLER_SHOW_WEB_VIEW;
                            message.obj = url;
                            handler.sendMessage(message);

                        }
                    }

                } catch (Exception e) {
                }
            }
        });

        // 삭제 버튼 클릭
        viewHolder.mBtnReplyItemDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Sends the Comment itself under HANDLER_DELETE_REPLY. The button is visible only
                // on rows getView has matched to AppConfig.mUserId.
                Message message = Message.obtain();
                message.what = AppConfig.HANDLER_DELETE_REPLY;
                message.obj = reply;
                handler.sendMessage(message);
            }
        });
    }

    private void loadProfileImage(Comment item, ImageView profileImageView) {

        try {
            if ((item.mUserProfileImgUrl != null) && !item.mUserProfileImgUrl.isEmpty()) {
                // Loads the profile URL as a circle-cropped image, with the profile stub as
                // placeholder.
                imageLoader.loadCircleImage(context, R.drawable.ic_stub_gallery_grabs_profile, profileImageView, Uri.parse(item.mUserProfileImgUrl));
            } else {
                // With no profile URL the row's earlier load is dropped and the stub shown, so a
                // recycled row does not keep the previous user's picture.
                imageLoader.loadCircleImage(context, R.drawable.ic_stub_gallery_grabs_profile, profileImageView, null);
            }

        } catch (Exception e) {
        }
    }

    @Override
    public int getCount() {

        return replyItems.size();
    }

    @Override
    public Comment getItem(int position) {

        return replyItems.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            Comment replyItem = getItem(position);

            ReplyViewHolder replyViewHolder = new ReplyViewHolder();

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.memo_reply_item, parent, false);

                replyViewHolder.mIndent = convertView.findViewById(R.id.memo_reply_item_indent);
                replyViewHolder.mUserProfileImage = convertView.findViewById(R.id.memo_reply_item_user_profile_image);
                replyViewHolder.mUserName = convertView.findViewById(R.id.memo_reply_item_user_name);
                replyViewHolder.mDescription = convertView.findViewById(R.id.memo_reply_item_description);
                replyViewHolder.mCreateTime = convertView.findViewById(R.id.memo_reply_item_create_time);
                replyViewHolder.mBtnReplyItemDelete = convertView.findViewById(R.id.memo_reply_item_delete);

                convertView.setTag(replyViewHolder);
            } else {
                replyViewHolder = (ReplyViewHolder) convertView.getTag();
            }

            // 답글 들여쓰기
            if (replyItem.bRereply) {
                // Reply-to-reply rows show the indent view. Other rows hide it with GONE, so the
                // layout closes up and a recycled row drops an earlier indent.
                replyViewHolder.mIndent.setVisibility(View.VISIBLE);
            } else {
                replyViewHolder.mIndent.setVisibility(View.GONE);
            }

            replyViewHolder.mUserName.setText(replyItem.mUserName);
            replyViewHolder.mDescription.setText(replyItem.mDescription);
            replyViewHolder.mCreateTime.setText(replyItem.mCreateTime);

            // The comparison ignores case, so for example "ABC" matches "abc" and the delete
            // button shows.
            if (replyItem.mUserId.equalsIgnoreCase(AppConfig.mUserId)) {
                replyViewHolder.mBtnReplyItemDelete.setVisibility(View.VISIBLE);
            } else {
                replyViewHolder.mBtnReplyItemDelete.setVisibility(View.GONE);
            }

            // Both calls run on every bind, recycled rows included, so listeners and image always
            // follow the current comment.
            bindListeners(replyViewHolder, replyItem);
            loadProfileImage(replyItem, replyViewHolder.mUserProfileImage);

        } catch (Exception e) {
        }

        return convertView;
    }

    public void release() {

        try {

            if (replyItems != null) {
                // Takes comments off the head one at a time: it recycles each mUserProfileImage
                // bitmap and nulls it, then removes the comment. It notifies after each removal,
                // and an exception ends the loop.
                while (getCount() > 0) {

                    Comment replyItem = getItem(0);

                    if (replyItem.mUserProfileImage != null) {
                        replyItem.mUserProfileImage.recycle();
                        replyItem.mUserProfileImage = null;
                    }

                    replyItems.remove(0);
                    notifyDataSetChanged();
                }
            }

        } catch (Exception e) {
        }
    }

    public void setReplyItemList(ArrayList<Comment> list) {

        // Stored by reference with no null check; getCount calls size on it, so the list must not
        // be null.
        replyItems = list;
    }
}
