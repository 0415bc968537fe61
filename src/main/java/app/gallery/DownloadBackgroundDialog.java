/*
 * Dialog that downloads a gallery image from Firebase Storage into the media directory of the item
 * whose id is stored under "selected_bcd_id". It reports progress and, on success, stores the file
 * path either as the background setting or as the card background. newInstance puts the URL and
 * type into arguments, onCreate reads them and creates the DAOs, and onCreateView binds the views
 * and starts the download. Every method that touches views returns early when the fragment is not
 * added or is being removed, since the Firebase callbacks can arrive after the dialog is gone. The
 * type "bg" or "card_bg" decides the file name, messages, target table and continue event.
 */
package app.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.backup.ConnectivityUtil;
import app.backup.DesignService;
import app.backup.FileStorage;
import app.backup.PrefStore;
import base.BaseDialogFragment;
import app.database.BirthdayDao;
import app.database.SettingsDao;
import events.EventBus;

import com.airbnb.lottie.LottieAnimationView;
import com.selvaria.app.App;
import com.selvaria.app.R;
import com.selvaria.app.reactive.models.BackgroundDownloadedEvent;
import com.selvaria.app.reactive.models.ContinueWithBackgroundEvent;
import com.selvaria.app.reactive.models.ContinueWithCardBackgroundEvent;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.IOException;

public class DownloadBackgroundDialog extends BaseDialogFragment implements View.OnClickListener {

    private Button continueButton;
    private TextView messageView;
    private TextView titleView;

    private LottieAnimationView animationView;
    /**
     * Both values come from the arguments in onCreate. imageType is compared case-insensitively
     * throughout.
     */
    private String imageUrl;
    private String imageType;

    private BirthdayDao birthdayDao;
    private SettingsDao settingsDao;

    public DownloadBackgroundDialog() {

    }

    private void setMessage(final String messageText) {
        if (!isAdded() || isRemoving()) return;
        this.messageView.setText(messageText);
    }

    private void setTitle(final String titleText) {
        if (!isAdded() || isRemoving()) return;
        this.titleView.setText(titleText);
    }

    /**
     * The connectivity check runs before the added check, so an offline dialog shows the
     * no-internet state and the retry button can try again. Only URLs containing "gallery" are
     * downloaded, as a child path of the storage root; any other URL does nothing. Types other
     * than "card_bg" are saved as "bg.jpg".
     */
    private void downloadImage(String url) {
        String bcdId = PrefStore.readPref("selected_bcd_id", App.getAppContext());
        if (!ConnectivityUtil.getInstance().isConnected(App.getAppContext())) {
            showNoInternetState();
            return;
        }
        if (!isAdded() || isRemoving()) return;
        if (url != null) {
            if (url.contains("gallery")) {
                StorageReference storageReference = FirebaseStorage.getInstance().getReference().child(url);
                File mediaDir = FileStorage.getInstance().getBirthdayDir(bcdId);
                String oldFileName = mediaDir + "/bg.jpeg";
                File file = null;
                String filename = "bg.jpg";
                if (!imageType.equalsIgnoreCase("bg")) {
                    if (imageType.equalsIgnoreCase("card_bg")) {
                        filename = "card_bg.jpg";
                    }
                }
                if (!mediaDir.exists()) {
                    // If the directory cannot be created, file stays null and no download starts,
                    // so the dialog keeps its downloading message. file is assigned before
                    // createNewFile, so an IOException on the .nomedia marker still lets the
                    // download run.
                    if (mediaDir.mkdirs()) {
                        try {
                            // Keep the media scanner out of this directory
                            File nomedia = new File(mediaDir, ".nomedia");
                            file = new File(mediaDir, filename);
                            nomedia.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    file = new File(mediaDir, filename);
                }

                // Remove the background file saved under the old name
                if (new File(oldFileName).exists()) {
                    new File(oldFileName).delete();
                }

                if (file != null) {
                    // A final copy is needed for the lambda; the success callback receives this
                    // path.
                    final File finalFile = file;
                    storageReference.getFile(file).addOnSuccessListener(
                            task -> DownloadBackgroundDialog.this.onDownloadSuccess(finalFile, task)
                    ).addOnFailureListener(
                            exception -> DownloadBackgroundDialog.this.onDownloadFailure(exception)
                    ).addOnProgressListener(
                            taskSnapshot -> DownloadBackgroundDialog.this.onDownloadProgress(taskSnapshot)
                    );
                }
            }
        }
    }

    private void onDownloadSuccess(final File destinationFile, FileDownloadTask.TaskSnapshot taskSnapshot) {
        if (!isAdded() || isRemoving()) return;
        onDownloadComplete(destinationFile.toString());
    }

    private void onDownloadFailure(Exception exception) {
        if (!isAdded() || isRemoving()) return;
        showErrorState(true);
    }

    private void onDownloadProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {
        if (!isAdded() || isRemoving()) return;
        // Worked example: 3,145,728 of 6,291,456 bytes gives 50.0, shown as "50% done (6MB)".
        // Integer division truncates the size, so files under 1 MB omit the suffix and 1.9 MB
        // shows as 1. With a total of 0, the double division yields NaN or Infinity, which the int
        // cast turns into 0 or Integer.MAX_VALUE.
        double current = (100.00 * taskSnapshot.getBytesTransferred()/taskSnapshot.getTotalByteCount());
        String message = getString(R.string.msg_dialog_downloading_bg_image);
        long size = (taskSnapshot.getTotalByteCount() / 1024)/1024;
        message = String.format("%s\n\nDownload is %s%% done ", message, (int)current);
        if (size > 0) {
            message = message + "(" + size + "MB)";
        }
        setMessage(message);
    }

    public static DownloadBackgroundDialog newInstance(String url, String type) {
        final DownloadBackgroundDialog dialogFragment = new DownloadBackgroundDialog();
        final Bundle args = new Bundle();
        args.putString("ARG_URL", url);
        args.putString("ARG_TYPE", type);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    /**
     * Reveals the continue button and swaps the looping animation for the finished one.
     */
    private void showDoneAnimation() {
        if (!isAdded() || isRemoving()) return;
        continueButton.setVisibility(View.VISIBLE);
        animationView.setAnimation("done_anim.json");
        animationView.playAnimation();
        animationView.setRepeatCount(1);
    }

    /**
     * The failure string is used for both the title and the message, and the animation is frozen
     * where it stopped.
     */
    private void showErrorState(boolean success) {
        if (!isAdded() || isRemoving()) return;
        setMessage(getString(R.string.msg_download_bg_failed));
        setTitle(getString(R.string.msg_download_bg_failed));
        animationView.pauseAnimation();
    }

    /**
     * BackgroundDownloadedEvent is posted before the UI update and before the path is saved. Only
     * "card_bg" gets its own message. Saving sends "bg" to the settings table and every other type
     * to the card background.
     */
    private void onDownloadComplete(String filePath) {
        if (!isAdded() || isRemoving()) return;
        String message = getString(R.string.msg_download_bg_completed);
        EventBus.getInstance().post(new BackgroundDownloadedEvent());
        if (imageType.equalsIgnoreCase("card_bg")) {
            message = getString(R.string.msg_download_card_bg_completed);
        }
        setMessage(message);

        setTitle(getString(R.string.title_download_bg_completed));

        showDoneAnimation();
        if (imageType.equalsIgnoreCase("bg")) {
            applyBackgroundImage(filePath);
        } else {
            applyCardBackgroundImage(filePath);
        }
    }

    private void setNoInternetMessage(final String message) {
        if (!isAdded() || isRemoving()) return;
        this.messageView.setText(message);
    }

    private void showNoInternetState() {
        if (!isAdded() || isRemoving()) return;
        setNoInternetMessage(getString(R.string.msg_you_are_not_connected_to_internet));
        this.titleView.setText(getString(R.string.title_you_are_not_connected_to_internet));
        this.animationView.pauseAnimation();
    }

    private void applyBackgroundImage(final String backgroundPath) {
        if (!isAdded() || isRemoving()) return;
        String bcdId = PrefStore.readPref("selected_bcd_id", App.getAppContext());
        // The background is stored per selected id and per device key from DesignService.
        String backgroundStyle = DesignService.getInstance().getDeviceKey(App.getAppContext());
        settingsDao.updateBackground(bcdId, backgroundStyle, backgroundPath);
    }

    private void applyCardBackgroundImage(final String backgroundPath) {
        if (!isAdded() || isRemoving()) return;
        String bcdId = PrefStore.readPref("selected_bcd_id", App.getAppContext());
        birthdayDao.updateCardBackground(bcdId, backgroundPath);
    }


    /**
     * Hide just dismisses. Continue posts the event that matches the type, then dismisses. Refresh
     * repeats the download with the same URL and overwrites the same file.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnHideView) {
            dismiss();
        } else if (v.getId() == R.id.btnContinueItView) {
            if (imageType.equalsIgnoreCase("bg")) {
                EventBus.getInstance().post(new ContinueWithBackgroundEvent());
            } else {
                EventBus.getInstance().post(new ContinueWithCardBackgroundEvent());
            }
            dismiss();
        } else if (v.getId() == R.id.btnRefreshView) {
            downloadImage(imageUrl);
        }
    }

    /**
     * getArguments is assumed non-null, which holds when the dialog is built through newInstance.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);

        imageUrl = getArguments().getString("ARG_URL");
        imageType = getArguments().getString("ARG_TYPE");

        birthdayDao = new BirthdayDao(App.getAppContext());
        settingsDao = new SettingsDao(App.getAppContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.dialog_fragment_download_gallery_image, container, false);

        this.messageView = view.findViewById(R.id.txtExportStatusMessageView);
        this.titleView = view.findViewById(R.id.txtTitleView);
        this.animationView = view.findViewById(R.id.imgAnimateView);

        messageView.setText(getString(R.string.msg_dialog_downloading_bg_image));

        continueButton = view.findViewById(R.id.btnContinueItView);
        View refreshButton = view.findViewById(R.id.btnRefreshView);
        View cancelButton = view.findViewById(R.id.btnHideView);

        refreshButton.setOnClickListener(this::onClick);
        cancelButton.setOnClickListener(this::onClick);
        continueButton.setOnClickListener(this::onClick);

        // The download starts whenever the view is created, so a recreated view starts it again.
        downloadImage(imageUrl);

        return view;
    }
}
