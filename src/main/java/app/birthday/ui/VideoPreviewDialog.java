/*
 * Shows the saved birthday video with an editable title and options to play it, share it, or start
 * a new one. onCreateView finds the video in the birthday directory named by the selected_bcd_id
 * preference, preferring video.mp4 over vid.mp4, and loads its thumbnail with Glide. Clicks post
 * VideoSource, TypeStartState or VideoTitle events on the EventBus; every action except close does
 * nothing unless a file was found. Each dismissal posts VideoPreviewDismissedEvent. The dialog
 * subscribes to the bus but ignores every event.
 */
package app.birthday.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selvaria.app.App;
import com.selvaria.app.R;
import com.selvaria.app.reactive.models.TypeStartState;
import com.selvaria.app.reactive.models.VideoPreviewDismissedEvent;
import com.selvaria.app.reactive.models.VideoSource;
import com.selvaria.app.reactive.models.VideoTitle;
import com.google.android.material.textfield.TextInputEditText;

import app.backup.FileStorage;
import app.backup.PrefStore;
import base.BaseDialogFragment;
import events.EventBus;

import java.io.File;
import java.util.Objects;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class VideoPreviewDialog extends BaseDialogFragment implements View.OnClickListener {

    private TextInputEditText titleInput;
    private long themeId = 0;
    private String videoPath = "";
    private String birthdayTitle = "";
    private String recordMode = "";

    public static VideoPreviewDialog newInstance(String title, String recordMode) {
        VideoPreviewDialog fragment = new VideoPreviewDialog();
        Bundle args = new Bundle();
        args.putString("ARG_BIRTHDAY_TITLE", title);
        args.putString("ARG_RECORD_MODE", recordMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, R.style.DialogStyle);
        if (getArguments() != null) {
            themeId = getArguments().getLong("ARG_SHARE_THEME_ID");
            birthdayTitle = getArguments().getString("ARG_BIRTHDAY_TITLE");
            recordMode = getArguments().getString("ARG_RECORD_MODE");
        }
        subscribeToEvents();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_video_preview_options,
                container, false);
        ImageButton videoButton = view.findViewById(R.id.btnVideoView);
        Button createButton = view.findViewById(R.id.crate_new_button);
        titleInput = view.findViewById(R.id.input_title);

        // A stored share title takes priority over the birthday title argument. For example, a
        // stored "Party" and an argument "Ann" show "Party"; an empty or missing preference falls
        // back to "Ann".
        String shareMetaTitle = PrefStore.readPref("video_share_meta_title", App.getAppContext());
        if (shareMetaTitle != null && !shareMetaTitle.isEmpty()) {
            titleInput.setText(shareMetaTitle);
        } else if (birthdayTitle != null) {
            titleInput.setText(birthdayTitle);
        }
        // Reset each time the view is built, so a recreated view never keeps a path from an
        // earlier lookup.
        videoPath = "";
        String bcdId = PrefStore.readPref("selected_bcd_id", App.getAppContext());
        File dir = FileStorage.getInstance().getBirthdayDir(bcdId);
        String path1 = dir + "/" + "video.mp4";
        String path2 = dir + "/" + "vid.mp4";
        // video.mp4 is checked first. vid.mp4 is used only when video.mp4 is absent, and if
        // neither exists the path stays empty.
        if (new File(path1).exists()) {
            videoPath = path1;
        } else if (new File(path2).exists()) {
            videoPath = path2;
        }
        // Glide loads a frame of the file into the button. Without a video, the button keeps its
        // layout image.
        if (!videoPath.isEmpty()) {
            com.bumptech.glide.Glide.with(getContext()).load(videoPath).into(videoButton);
        }
        videoButton.setOnClickListener(this);
        createButton.setOnClickListener(this);
        view.findViewById(R.id.btnShareWrapperView).setOnClickListener(this);
        view.findViewById(R.id.btnShareItView).setOnClickListener(this);
        view.findViewById(R.id.btnCloseView).setOnClickListener(this);
        TextView titleView = view.findViewById(com.yalantis.ucrop.R.id.title);
        TextView subtitleView = view.findViewById(com.yalantis.ucrop.R.id.content);
        // The mode is trimmed and compared ignoring case, so " NEW_VIDEO " matches. Any other mode
        // keeps the layout's own title and subtitle.
        if (recordMode != null && recordMode.trim().equalsIgnoreCase("new_video")) {
            titleView.setText(getString(R.string.title_share_video));
            subtitleView.setText(getString(R.string.msg_share_video));
        }
        return view;
    }

    private void subscribeToEvents() {
        disposables.add(EventBus.getInstance().toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(VideoPreviewDialog::ignoreEvent));
    }

    private static void ignoreEvent(Object genericEvent) {
        // events are not handled by this dialog
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored while the dialog is detached or being removed.
        if (isAdded()) {
            if (!isRemoving()) {
                if (view.getId() == R.id.btnVideoView) {
                    // Playing only posts the file path. The dialog stays open.
                    if (!videoPath.isEmpty()) {
                        VideoSource model = new VideoSource(videoPath);
                        EventBus.getInstance().post(model);
                    }
                } else if (view.getId() == R.id.crate_new_button) {
                    if (!videoPath.isEmpty()) {
                        // Unlike share, starting a new recording closes the dialog.
                        EventBus.getInstance().post(new TypeStartState(2, true));
                        dismiss();
                    }
                } else if (view.getId() == R.id.btnShareWrapperView || view.getId() == R.id.btnShareItView) {
                    if (!videoPath.isEmpty()) {
                        // requireNonNull throws if the Editable is null. An empty title is not
                        // saved, so it never clears a stored title, but it is still posted with
                        // the path.
                        String title = Objects.requireNonNull(titleInput.getText()).toString();
                        if (!title.isEmpty()) {
                            PrefStore.writePref("video_share_meta_title", title, App.getAppContext());
                        }
                        EventBus.getInstance().post(new VideoTitle(videoPath, title));
                    }
                } else if (view.getId() == R.id.btnCloseView) {
                    dismiss();
                }
            }
        }
    }

    /**
     * Runs on every dismissal, whether dismiss was called here or the user closed the dialog, so
     * subscribers always learn that it is gone.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        EventBus.getInstance().post(new VideoPreviewDismissedEvent(true));
    }
}
