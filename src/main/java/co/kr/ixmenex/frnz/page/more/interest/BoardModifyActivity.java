/*
 * Loads an existing board article into the inherited write screen so it can be edited and sent
 * back. On create, LoadBoardDetailTask fetches the article, and its listener splits the content
 * into text and an embedded YouTube id and fills the inherited urls, thumbUrls and addFlag lists
 * with the server's images. On Done, the images are walked in order: server images are copied
 * straight into receivedUrls and receivedThumbUrls, while new ones are uploaded one at a time,
 * each upload's listener starting the next step. When the walk reaches the end, ModifyBoardTask
 * sends the text, file list, hash tags and reader type. The shared attachStatus decides which
 * attachment buttons still work.
 */
package co.kr.ixmenex.frnz.page.more.interest;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.ActionTitle;
import co.kr.ixmenex.frnz.custom.HashTagTextWatcher;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.data.LinkObjectText;
import co.kr.ixmenex.frnz.main.BaseApplication;
import co.kr.ixmenex.frnz.manager.api.GeneralApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.tasks.LoadBoardDetailTask;
import co.kr.ixmenex.frnz.tasks.LoadYouTubeVideoInfoTask;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.tasks.UploadBoardImageTask;
import co.kr.ixmenex.frnz.util.AsyncImageLoader.util.Utils;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;
import co.kr.ixmenex.frnz.util.CommonUtils;
import co.kr.ixmenex.frnz.util.UpdateFlags;

import com.google.android.youtube.player.YouTubeThumbnailView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reuses the parent's fields (urls, thumbUrls, addFlag, images, attachStatus, writeDone,
 * youtubeId, readerType) but replaces its screen setup, click handling and submit flow with
 * edit-specific versions.
 */
public class BoardModifyActivity extends BoardWriteActivity implements OnClickListener {

    /**
     * Builds the screen and then starts the detail load, so every view field is assigned before
     * LoadBoardDetailListener writes into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.board_write_layout);
        // Starts with no attachments; setMedia raises this to 1 if the loaded article has images.
        attachStatus = 0;

        ActionTitle titleBar = new ActionTitle(this, findViewById(R.id.write_title), ActionTitle.TITLE_THEME_GREEN);
        titleBar.setTitleText(getString(R.string.edit));
        titleBar.setLeftAction(R.drawable.actionbar_left_back, new OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });
        titleBar.setRightActionText(R.string.done, new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Whitespace-only text counts as empty, so a post with only spaces is refused with
                // a dialog and nothing is sent.
                if (edit.getText().toString().trim().equals("")) {
                    mDialog = DialogView.oneButtonDialogShow(BoardModifyActivity.this, getString(R.string.write_board_hint), getString(R.string.confirm),
                            new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {

                            DialogView.closeDialog(mDialog);

                        }
                    });
                    mDialog.show();
                } else {
                    // writeDone blocks a second tap from starting a second upload chain. It is
                    // reset when an upload or the modify request fails.
                    if (writeDone == false) {
                        writeDone = true;
                        // The received lists are rebuilt from scratch on every attempt, so values
                        // left from a failed earlier chain never reach the request.
                        receivedThumbUrls.clear();
                        receivedUrls.clear();
                        // With no images the upload walk is skipped and the modify request goes
                        // out at once.
                        if (urls.size() > 0) {
                            DialogView.progressDialogShow(BoardModifyActivity.this);
                            sendImageCount = 0;
                            // addFlag true marks a locally picked image that still needs
                            // uploading; false marks one already on the server whose URLs can be
                            // reused.
                            if (addFlag.get(sendImageCount)) {
                                new UploadBoardImageTask(BoardModifyActivity.this, urls.get(sendImageCount), new UploadBoardImageListener()).showProgress(false).execute();
                            } else {
                                // Copies consecutive server images until it reaches a new image,
                                // which it uploads, or the end of the list. Example: addFlag
                                // [f,t,f] copies index 0 and uploads index 1; the listener then
                                // copies index 2 and starts the modify task.
                                for (int i = sendImageCount; i < urls.size(); i++) {
                                    receivedThumbUrls.add(thumbUrls.get(sendImageCount));
                                    receivedUrls.add(urls.get(sendImageCount));
                                    sendImageCount++;
                                    if (sendImageCount < urls.size()) {
                                        if (addFlag.get(sendImageCount)) {
                                            new UploadBoardImageTask(BoardModifyActivity.this, urls.get(sendImageCount), new UploadBoardImageListener()).showProgress(false).execute();
                                            break;
                                        }
                                    } else {
                                        // Every entry has been taken from the server lists and
                                        // nothing needs uploading, so the chain ends here.
                                        new ModifyBoardTask(BoardModifyActivity.this).showProgress(false).execute();
                                        break;
                                    }
                                }
                            }
                        } else {
                            new ModifyBoardTask(BoardModifyActivity.this).showProgress(false).execute();
                        }
                    }
                }
            }
        });

        // The article id is used both to load the detail and as the target of modifyBoard.
        id = getIntent().getStringExtra("article_id");

        mediaLayout = findViewById(R.id.board_write_media_layout);
        edit = (EditText) findViewById(R.id.write_editor);
        // Lets the watcher react to hash tags as the user types; ModifyBoardTask later pulls the
        // same tags out of the text.
        edit.addTextChangedListener(new HashTagTextWatcher(edit));

        images[0] = (ImageView) findViewById(R.id.board_write_item1);
        images[1] = (ImageView) findViewById(R.id.board_write_item2);
        images[2] = (ImageView) findViewById(R.id.board_write_item3);
        images[3] = (ImageView) findViewById(R.id.board_write_item4);
        images[4] = (ImageView) findViewById(R.id.board_write_item5);
        images[5] = (ImageView) findViewById(R.id.board_write_item6);
        images[6] = (ImageView) findViewById(R.id.board_write_item7);
        images[7] = (ImageView) findViewById(R.id.board_write_item8);
        images[8] = (ImageView) findViewById(R.id.board_write_item9);
        images[9] = (ImageView) findViewById(R.id.board_write_item10);

        // "empty_image" is the tag that deleteImageDialog checks to ignore taps on unused slots;
        // setMedia and the delete flow replace it with the image URL.
        for (int i = 0; i < images.length; i++) {
            images[i].setTag("empty_image");
            images[i].setOnClickListener(this);
        }

        (findViewById(R.id.board_add_image)).setOnClickListener(this);
        (findViewById(R.id.board_add_video)).setOnClickListener(this);
        (findViewById(R.id.board_add_youtube)).setOnClickListener(this);

        youTubeLayout = findViewById(R.id.board_write_youtube_layout);
        youTubeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Confirming clears youtubeId and resets attachStatus to 0, so ModifyBoardTask
                // will no longer append the video marker and new attachments are allowed again.
                mDialog = DialogView.twoLineTwoButtonDialog(BoardModifyActivity.this, getString(R.string.remove_movie_confirm), "", getString(R.string.confirm), getString(R.string.cancel),
                        new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        DialogView.closeDialog(mDialog);
                        youtubeId = "";
                        youTubeLayout.setVisibility(View.GONE);
                        attachStatus = 0;
                    }
                }, new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        DialogView.closeDialog(mDialog);
                    }
                });
                mDialog.show();
            }
        });
        youTubeThumbnailView = (YouTubeThumbnailView) findViewById(R.id.board_write_youtube_thumbnail);
        youTubeTitle = (TextView) findViewById(R.id.board_write_youtube_title);
        youTubeSource = (TextView) findViewById(R.id.board_write_youtube_source);

        readerIcon = (ImageView) findViewById(R.id.board_reader_icon);
        readerIcon.setOnClickListener(this);
        readerText = (TextView) findViewById(R.id.board_reader_text);
        readerText.setOnClickListener(this);

        // Runs last in onCreate because its listener writes into edit, images and the reader
        // views.
        new LoadBoardDetailTask(this, id, new LoadBoardDetailListener()).showProgress(true).execute();
    }

    /**
     * Expects a JSON array of objects with image_url and thumbnail_url. Each entry is added to
     * urls, thumbUrls and addFlag at the same index, so later index-based walks stay aligned.
     */
    private void setMedia(final String files) {

        try {
            JSONArray array = new JSONArray(files);
            JSONObject obj;
            for (int i = 0; i < array.length(); i++) {
                obj = array.getJSONObject(i);
                thumbUrls.add(obj.getString("thumbnail_url"));
                urls.add(obj.getString("image_url"));
                // Loaded images are marked as server images so the Done walk reuses their URLs
                // instead of uploading them.
                addFlag.add(false);
            }

            // Slot i shows thumbnail i and is tagged with image URL i, so a tap on the slot can be
            // traced back to its list entry.
            for (int i = 0; i < urls.size(); i++) {
                images[i].setTag(urls.get(i));
                images[i].setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(thumbUrls.get(i), images[i], ((BaseApplication) getApplicationContext()).gLargeListOption);

            }
            // Status 1 means images are attached; onClick then refuses a YouTube link.
            if (thumbUrls.size() > 0) {
                attachStatus = 1;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Handles both the inherited attachment buttons and the ten image slots; each slot id maps to
     * its index in the inherited lists.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.board_add_image) {
            // Status 2 means a video is attached, and images cannot be added alongside it.
            if (attachStatus == 2) {
                Toast.makeText(BoardModifyActivity.this, R.string.attach_image_movie_notallowed, Toast.LENGTH_SHORT).show();
            } else {
                // The limit of 10 matches the ten image slots; the message is formatted with the
                // same number.
                if (urls.size() < 10) {
                    // Picking is blocked while a submit chain is running, so the lists the chain
                    // walks are not changed under it.
                    if (writeDone == false) {
                        getPictureFromAlbum();

                    }
                } else {
                    mDialog = DialogView.oneButtonDialogShow(this, String.format(getString(R.string.max_board_image), 10), getString(R.string.confirm),
                            new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            DialogView.closeDialog(mDialog);

                        }
                    });
                    mDialog.show();
                }
            }

        } else if (v.getId() == R.id.board_add_video) {
            Toast.makeText(this, getResources().getString(R.string.not_yet), Toast.LENGTH_SHORT).show();
        } else if (v.getId() == R.id.board_write_item1) {
            deleteImageDialog(0);
        } else if (v.getId() == R.id.board_write_item2) {
            deleteImageDialog(1);
        } else if (v.getId() == R.id.board_write_item3) {
            deleteImageDialog(2);
        } else if (v.getId() == R.id.board_write_item4) {
            deleteImageDialog(3);
        } else if (v.getId() == R.id.board_write_item5) {
            deleteImageDialog(4);
        } else if (v.getId() == R.id.board_write_item6) {
            deleteImageDialog(5);
        } else if (v.getId() == R.id.board_write_item7) {
            deleteImageDialog(6);
        } else if (v.getId() == R.id.board_write_item8) {
            deleteImageDialog(7);
        } else if (v.getId() == R.id.board_write_item9) {
            deleteImageDialog(8);
        } else if (v.getId() == R.id.board_write_item10) {
            deleteImageDialog(9);
        } else if (v.getId() == R.id.board_add_youtube) {
            // Only one video is allowed and never alongside images: status 1 and status 2 each
            // show their own refusal message.
            if (attachStatus == 1) {
                Toast.makeText(BoardModifyActivity.this, R.string.attach_image_movie_notallowed, Toast.LENGTH_SHORT).show();
            } else if (attachStatus == 2) {
                Toast.makeText(BoardModifyActivity.this, R.string.attach_movie_limit, Toast.LENGTH_SHORT).show();
            } else {
                // The chosen link comes back through onActivityResult with the YOUTUBE_URL request
                // code.
                Intent intent = new Intent(this, YoutubeUrlDialogActivity.class);
                startActivityForResult(intent, YOUTUBE_URL);
            }
        } else if (v.getId() == R.id.select_board_head) {
            if (isSelectBoardDisplay) {
                hideSelectBoardList();
            } else {
                showSelectBoardList();
            }
        } else if (v.getId() == R.id.board_reader_icon || v.getId() == R.id.board_reader_text) {
            changeReaderType();
        }
    }

    /**
     * Deletes the image in the given slot after confirmation, then repacks the remaining images so
     * the filled slots stay contiguous from slot 0.
     */
    private void deleteImageDialog(final int position) {

        // Slots still tagged "empty_image" hold no image, so the tap is ignored.
        if (((String) images[position].getTag()).equals("empty_image") == false) {
            mDialog = DialogView.twoLineTwoButtonDialog(BoardModifyActivity.this, getString(R.string.delete_board_image_confirm), "", getString(R.string.confirm), getString(R.string.cancel),
                    new OnClickListener() {

                @Override
                public void onClick(View v) {

                    DialogView.closeDialog(mDialog);
                    int deleteIndex = urls.indexOf((String) images[position].getTag());
                    ArrayList<String> tempUrl = new ArrayList<String>();
                    ArrayList<String> tempThumb = new ArrayList<String>();
                    // The entry is removed by slot position, which relies on slot i matching list
                    // index i as set by setMedia and the repack below.
                    urls.remove(position);
                    // A thumbnail entry is removed only for a server image; for a new image
                    // thumbUrls is left unchanged.
                    if (!addFlag.get(position)) {
                        thumbUrls.remove(position);
                    }
                    addFlag.remove(position);
                    // Working from copies lets urls and thumbUrls be emptied and refilled in slot
                    // order below.
                    tempUrl = (ArrayList<String>) urls.clone();
                    tempThumb = (ArrayList<String>) thumbUrls.clone();
                    urls.clear();
                    thumbUrls.clear();

                    int i = 0;
                    for (i = 0; i < tempUrl.size(); i++) {
                        // New images are passed back to decodeBmpAndUpload, while server images
                        // are redrawn in slot i and added again to both lists.
                        if (addFlag.get(i).equals(true)) {
                            decodeBmpAndUpload(Uri.fromFile(new File(tempUrl.get(i))));
                        } else {
                            ImageLoader.getInstance().displayImage(tempThumb.get(i), images[i], ((BaseApplication) getApplicationContext()).gLargeListOption);
                            urls.add(tempUrl.get(i));
                            thumbUrls.add(tempThumb.get(i));
                        }
                    }
                    // Example: with server images A, B, C and B deleted, urls becomes [A, C], slot
                    // 0 gets tag A and slot 1 gets tag C, and i ends at 2 for the clearing loop
                    // below.
                    for (i = 0; i < urls.size(); i++) {
                        images[i].setTag(urls.get(i));
                    }

                    // clear the slots left over after the shift
                    for (int j = i; j < 10; j++) {
                        images[j].setTag("empty_image");
                        images[j].setImageBitmap(null);
                        images[j].setVisibility(View.GONE);
                    }
                    // With no images left, the attachment state is reset so a YouTube link can be
                    // added again.
                    if (urls.size() == 0) {
                        attachStatus = 0;
                        mediaLayout.setVisibility(View.GONE);
                    }

                }
            }, new OnClickListener() {

                @Override
                public void onClick(View v) {

                    DialogView.closeDialog(mDialog);
                }
            });
            mDialog.show();
        }
    }

    /**
     * Fills the screen from the loaded article map: content, files and show_type.
     */
    class LoadBoardDetailListener extends PostTaskListener {

        @Override
        public void onSuccess(Object response) {

            final Map<String, String> detail = (Map<String, String>) response;
            String body = detail.get("content");
            // The video id sits between "frnz_youtu.be:" and ":youtu.be_frnz"; the end marker is
            // searched only after the start marker, so a stray end marker earlier in the text is
            // not matched.
            if (body.contains("frnz_youtu.be:") && body.indexOf(":youtu.be_frnz", body.indexOf("frnz_youtu.be:") + "frnz_youtu.be:".length()) >= 0) {
                youtubeId = body.substring(body.indexOf("frnz_youtu.be:") + "frnz_youtu.be:".length(), body.indexOf(":youtu.be_frnz", body.indexOf("frnz_youtu.be:") + "frnz_youtu.be:".length()));
                // Everything from the start marker onward is dropped from the editable text.
                // Example: "hi frnz_youtu.be:XYZ:youtu.be_frnz" gives youtubeId "XYZ" and body "hi
                // ".
                body = body.substring(0, body.indexOf("frnz_youtu.be:"));
                // Loads title and source for the extracted id in the background; the result is
                // handled by the inherited LoadYouTubeVideoInfoListener.
                new LoadYouTubeVideoInfoTask(BoardModifyActivity.this, youtubeId, new LoadYouTubeVideoInfoListener()).execute();
            }
            edit.setText(body);
            setMedia(detail.get("files"));

            // show_type must be an integer string; setReaderType then updates the reader icon and
            // text from it.
            readerType = Integer.parseInt(detail.get("show_type"));
            setReaderType();
        }
    }

    /**
     * Sends the edited article once the image walk has filled receivedUrls and receivedThumbUrls;
     * it is started only from the end of that walk.
     */
    private class ModifyBoardTask extends BaseAsyncTask<Map<String, String>> {

        public ModifyBoardTask(Context context) {

            super(context);
        }

        @Override
        public Map<String, String> call() throws Exception {

            GeneralApi http = new GeneralApi(context);
            JSONArray files = new JSONArray();
            JSONObject fileInfo;
            LinkObjectText linkText;
            // When Utils.hasOnlyIcecream() is true and there are more than two images, the request
            // waits five seconds before it is built.
            if (Utils.hasOnlyIcecream()) {
                if (urls.size() > 2) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The loop runs urls.size() times but reads the received lists, so it depends on the
            // walk having added exactly one received pair for each entry in urls.
            for (int i = 0; i < urls.size(); i++) {
                fileInfo = new JSONObject();
                fileInfo.put("image_url", receivedUrls.get(i));
                fileInfo.put("thumbnail_url", receivedThumbUrls.get(i));
                files.put(fileInfo);
            }

            // Tags are taken from the current editor text. A leading "#" is removed, so "#cat" is
            // sent as "cat".
            ArrayList<LinkObjectText> hashTagList = CommonUtils.getHashTagTexts(edit.getText().toString());
            JSONArray hashTagArray = new JSONArray();
            for (int i = 0; i < hashTagList.size(); i++) {
                int index = 0;
                linkText = hashTagList.get(i);
                if (linkText.textSpan.toString().startsWith("#")) {
                    index = 1;
                }
                hashTagArray.put(linkText.textSpan.subSequence(index, linkText.textSpan.length()).toString());
            }

            // Removes any marker the user left in the text, so at most one marker is present after
            // it is added again below.
            if (edit.getText().toString().contains("frnz_youtu.be:")) {
                edit.setText(edit.getText().toString().substring(0, edit.getText().toString().indexOf("frnz_youtu.be:")));
            }
            String content;
            // The marker is added only while a video is attached. Example: text "hello" with
            // youtubeId "abc" becomes "hellofrnz_youtu.be:abc:youtu.be_frnz", the format
            // LoadBoardDetailListener parses.
            if (attachStatus == 2 && (!TextUtils.isEmpty(youtubeId))) {
                content = edit.getText().toString() + "frnz_youtu.be:" + youtubeId + ":youtu.be_frnz";
            } else {
                content = edit.getText().toString();
            }

            Map<String, String> result = http.modifyBoard(id, content, files, hashTagArray, readerType);
            // A non-success result_code is turned into a BaseException carrying the server
            // message, which sends control to onException.
            if (result.get("result_code").equals(RequestResult.SUCCESS) == false) {
                throw new BaseException(result.get("message"));
            }
            return result;
        }

        @Override
        protected void onSuccess(Map<String, String> t) throws Exception {

            super.onSuccess(t);
            DialogView.progressDialogClose();

            // Sets the article update flags before finishing.
            UpdateFlags.setArticleUpdateFlags();
            BoardModifyActivity.this.finish();

        }

        @Override
        protected void onException(Exception e) throws RuntimeException {

            super.onException(e);
            // Re-enables Done so the user can retry; the next tap clears the received lists and
            // walks the images again from index 0.
            writeDone = false;
            DialogView.progressDialogClose();
        }
    }

    /**
     * Drives the upload chain: each successful upload appends its returned URLs and moves the walk
     * on by one step, as the Done handler does.
     */
    class UploadBoardImageListener extends PostTaskListener {

        @Override
        public void onSuccess(Object response) {

            // Records an attach event before the response is handled.
            trackScreenEvent(R.string.screen_interests_group, R.string.interests_board, R.string.interests_board_attach, 0);

            // The server's image_url and thumbnail_url for the just-uploaded file are stored at
            // the same position as the image's entry in urls.
            Map<String, String> data = (Map<String, String>) response;
            receivedThumbUrls.add(data.get("thumbnail_url"));
            receivedUrls.add(data.get("image_url"));
            sendImageCount++;
            // Continues from the next index; the loop below copies server images until it reaches
            // another new image or the end.
            if (sendImageCount < urls.size()) {
                if (addFlag.get(sendImageCount)) {
                    new UploadBoardImageTask(BoardModifyActivity.this, urls.get(sendImageCount), new UploadBoardImageListener()).showProgress(false).execute();
                } else {
                    for (int i = sendImageCount; i < urls.size(); i++) {
                        receivedThumbUrls.add(thumbUrls.get(sendImageCount));
                        receivedUrls.add(urls.get(sendImageCount));
                        sendImageCount++;
                        if (sendImageCount < urls.size()) {
                            if (addFlag.get(sendImageCount)) {
                                new UploadBoardImageTask(BoardModifyActivity.this, urls.get(sendImageCount), new UploadBoardImageListener()).showProgress(false).execute();
                                break;
                            }
                        } else {
                            new ModifyBoardTask(BoardModifyActivity.this).showProgress(false).execute();
                            break;
                        }
                    }
                }
            } else {
                // The uploaded image was the last entry, so the modify request goes out now.
                new ModifyBoardTask(BoardModifyActivity.this).showProgress(false).execute();
            }

        }

        @Override
        public void onException(Object error) {

            // A failed upload stops the chain; the progress dialog is closed and Done is enabled
            // again for a full retry.
            writeDone = false;
            DialogView.progressDialogClose();

        }
    }
}
