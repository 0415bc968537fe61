/*
 * Shows the progress and outcome of an import in a dialog that is driven entirely by events from
 * the shared EventBus. The subscription made in onCreate delivers each event to handleEvent on the
 * main thread. handleEvent maps each event type to one screen state: importing, completed, no
 * internet, download failed or import failed. Each state method checks isAdded and isRemoving
 * before touching views, so events that arrive while the dialog is detached or being removed
 * change nothing. The continue button sends an ImportContinueEvent back over the same bus and then
 * closes the dialog.
 */
package app.birthday.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.selvaria.app.R;
import com.selvaria.app.reactive.models.ImportResultEvent;
import com.selvaria.app.reactive.models.ImportContinueEvent;
import com.selvaria.app.reactive.models.DownloadFailedEvent;
import com.selvaria.app.reactive.models.ImportFailedEvent;
import com.selvaria.app.reactive.models.ConnectedEvent;
import com.selvaria.app.reactive.models.ProgressMessageEvent;
import com.selvaria.app.reactive.models.ConnectionStatusEvent;

import base.BaseDialogFragment;
import events.EventBus;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class ImportDialog extends BaseDialogFragment implements View.OnClickListener {

    private TextView messageView, titleView;
    private LottieAnimationView animationView;
    private Button continueButton;

    /**
     * The url goes into the arguments bundle under ARG_URL, so the framework keeps it when it
     * recreates the fragment.
     */
    public static ImportDialog newInstance(String url) {
        ImportDialog fragment = new ImportDialog();
        Bundle args = new Bundle();
        args.putString("ARG_URL", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, R.style.DialogStyle);
        // The subscription is added to the disposables container inherited from
        // BaseDialogFragment.
        subscribeToEvents();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_import, container, false);
        messageView = view.findViewById(R.id.txtExportStatusMessageView);
        titleView = view.findViewById(R.id.txtTitleView);
        animationView = view.findViewById(R.id.imgAnimateView);
        // This message stays until an ConnectedEvent or a result event arrives.
        messageView.setText(getString(R.string.msg_dialog_importing_event));
        continueButton = view.findViewById(R.id.btnContinueItView);
        view.findViewById(R.id.btnRefreshView).setOnClickListener(this);
        view.findViewById(R.id.btnHideView).setOnClickListener(this);
        continueButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Hide closes without posting anything. Continue posts ImportContinueEvent before
        // dismissing, so subscribers receive it even though this dialog then goes away.
        if (view.getId() == R.id.btnHideView) {
            dismiss();
        } else if (view.getId() == R.id.btnContinueItView) {
            EventBus.getInstance().post(new ImportContinueEvent());
            dismiss();
        }
    }

    /**
     * Dispatches on the runtime type of each bus event, and the first matching instanceof branch
     * wins. Any event type not listed is ignored. A ConnectionStatusEvent always switches to the
     * no-internet state, whatever it carries. A ProgressMessageEvent replaces only the message
     * text, leaving the title and animation as they were.
     */
    private void handleEvent(Object genericEvent) {
        if (genericEvent instanceof ConnectionStatusEvent) {
            showNoInternet();
        } else if (genericEvent instanceof ProgressMessageEvent) {
            ProgressMessageEvent event = (ProgressMessageEvent) genericEvent;
            showError(event.getMessage());
        } else if (genericEvent instanceof ImportResultEvent) {
            showImportCompleted(false);
        } else if (genericEvent instanceof ConnectedEvent) {
            showImportingState();
        } else if (genericEvent instanceof DownloadFailedEvent) {
            showDownloadFailed(true);
        } else if (genericEvent instanceof ImportFailedEvent) {
            showImportFailed(true);
        }
    }

    /**
     * Sets both message and title to the not-connected texts and freezes the animation on its
     * current frame. A later ConnectedEvent resumes it through showImportingState.
     */
    private void showNoInternet() {
        if (isAdded() && !isRemoving()) {
            showError(getString(R.string.msg_you_are_not_connected_to_internet));
            titleView.setText(getString(R.string.title_you_are_not_connected_to_internet));
            animationView.pauseAnimation();
        }
    }

    /**
     * Changes only the message line. It is skipped while the fragment is detached or being
     * removed.
     */
    private void showError(String msg) {
        if (isAdded()) {
            if (!isRemoving()) {
                messageView.setText(msg);
            }
        }
    }

    /**
     * On success the message and title switch to the completed texts, then showCompletedAnimation
     * swaps the animation and reveals the continue button.
     */
    private void showImportCompleted(boolean isError) {
        if (isAdded() && !isRemoving()) {
            setMessageText(getString(R.string.msg_import_completed));
            setTitleText(getString(R.string.title_import_completed));
            showCompletedAnimation();
        }
    }

    /**
     * Pauses the running animation rather than loading a different one, so the last frame stays on
     * screen next to the failure texts.
     */
    private void showImportFailed(boolean error) {
        if (isAdded() && !isRemoving()) {
            setMessageText(getString(R.string.msg_import_failed));
            setTitleText(getString(R.string.title_import_failed));
            animationView.pauseAnimation();
        }
    }

    /**
     * Restores the initial importing texts and resumes the paused animation. This is the way back
     * from the no-internet or failed states.
     */
    private void showImportingState() {
        if (isAdded() && !isRemoving()) {
            messageView.setText(getString(R.string.msg_dialog_importing_event));
            titleView.setText(getString(R.string.title_import_dialog));
            animationView.resumeAnimation();
        }
    }

    /**
     * subscribeOn moves the subscription to an io thread, and observeOn brings every event back to
     * the main thread so handleEvent can safely update views.
     */
    private void subscribeToEvents() {
        disposables.add(EventBus.getInstance().toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleEvent));
    }

    /**
     * The same download-failed string is used for both the title and the message.
     */
    private void showDownloadFailed(boolean error) {
        if (isAdded() && !isRemoving()) {
            setMessageText(getString(R.string.msg_import_download_failed));
            setTitleText(getString(R.string.msg_import_download_failed));
            animationView.pauseAnimation();
        }
    }

    /**
     * Loads the done animation from assets and reveals the continue button. Lottie's repeat count
     * of 1 means the clip plays twice in total, not endlessly.
     */
    private void showCompletedAnimation() {
        if (isAdded()) {
            if (!isRemoving()) {
                continueButton.setVisibility(View.VISIBLE);
                animationView.setAnimation("done_anim.json");
                animationView.playAnimation();
                animationView.setRepeatCount(1);
            }
        }
    }

    private void setTitleText(String msg) {
        titleView.setText(msg);
    }

    private void setMessageText(String msg) {
        messageView.setText(msg);
    }
}
