/*
 * Runs a one-time move of the app's files to new storage and shows the result. onCreateView starts
 * startMigration on an io thread. startMigration reports by posting a completed or failed event,
 * and the subscription from onCreate delivers that event to handleEvent on the main thread. On
 * success a continue button appears. On failure a continue-anyway button and a report button
 * appear, and the host is told through StorageMigrationListener. The host Activity, captured in
 * onAttach, must implement that listener, and it also receives the continue and report clicks.
 */
package app.birthday.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.selvaria.app.R;
import com.selvaria.app.reactive.models.StorageMigrationCompletedEvent;
import com.selvaria.app.reactive.models.StorageMigrationFailedEvent;
import com.selvaria.app.reactive.models.StorageMigrationMessageEvent;

import app.backup.FileStorage;
import base.BaseDialogFragment;
import events.EventBus;
import listeners.StorageMigrationListener;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class StorageMigrationDialog extends BaseDialogFragment implements View.OnClickListener {

    private StorageMigrationListener listener;
    private TextView messageView, titleView;
    private LottieAnimationView animationView;
    private Button continueButton, reportButton;

    /**
     * The arguments bundle is empty; the dialog needs no input.
     */
    public static StorageMigrationDialog newInstance() {
        StorageMigrationDialog fragment = new StorageMigrationDialog();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, R.style.DialogStyle);
        subscribeToEvents();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_storage_migration, container, false);
        messageView = view.findViewById(R.id.txtExportStatusMessageView);
        titleView = view.findViewById(R.id.txtTitleView);
        animationView = view.findViewById(R.id.imgAnimateView);
        continueButton = view.findViewById(R.id.btnContinueView);
        reportButton = view.findViewById(R.id.btnIssueReportView);
        continueButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        // Runs again each time the view is created, off the main thread; the result comes back
        // through the event bus.
        Schedulers.io().scheduleDirect(this::startMigration);
        return view;
    }

    private void closeView() {
        dismiss();
    }

    /**
     * Keeps the host Activity as the listener. An Activity that does not implement
     * StorageMigrationListener fails here with a ClassCastException whose message names that
     * activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        try {
            listener = (StorageMigrationListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement StorageMigrationListener");
        }
    }

    @Override
    public void onClick(View view) {
        // Continue is handled only while attached and not being removed. Report goes straight to
        // the listener without that check.
        if (view.getId() == R.id.btnContinueView) {
            if (isAdded() && !isRemoving()) {
                onContinue();
            }
        } else if (view.getId() == R.id.btnIssueReportView) {
            listener.onReportIssue();
        }
    }

    /**
     * Sends a completed event only when both the move and the migrated marker succeed. Either
     * failure sends the same failed event, so the UI cannot tell them apart. Storage that is
     * already migrated is not moved again.
     */
    private void startMigration() {
        // The || short-circuits. When needsStorageMigration returns false, migrateLegacyStorage is
        // never called and moveResult is true, so only the migrated marker is written.
        boolean moveResult = !FileStorage.getInstance().needsStorageMigration() || FileStorage.getInstance().migrateLegacyStorage();
        if (moveResult) {
            boolean status = FileStorage.getInstance().markStorageMigrated();
            if (status){
                EventBus.getInstance().post(new StorageMigrationCompletedEvent());
            }else{
                EventBus.getInstance().post(new StorageMigrationFailedEvent());
            }
        } else {
            EventBus.getInstance().post(new StorageMigrationFailedEvent());
        }
    }

    /**
     * Completed and failed events pick the final screen. A message event only replaces the text
     * line, and any other event type is ignored.
     */
    private void handleEvent(Object genericEvent) {
        if (genericEvent instanceof StorageMigrationCompletedEvent) {
            showResult(true);
        } else if (genericEvent instanceof StorageMigrationFailedEvent) {
            showResult(false);
        } else if (genericEvent instanceof StorageMigrationMessageEvent) {
            StorageMigrationMessageEvent event = (StorageMigrationMessageEvent) genericEvent;
            showError(event.getMessage());
        }
    }

    /**
     * Does nothing if the dialog is detached or being removed, and that includes the call to
     * listener.onMigrationFailed. On success the secure animation plays twice (repeat count 1). On
     * failure the failure animation plays once (repeat count 0), the title is left unchanged and
     * both buttons are shown.
     */
    private void showResult(boolean status) {
        if (isAdded() && !isRemoving()) {
            if (status) {
                messageView.setText(getString(R.string.msg_storage_migration_completed));
                titleView.setText(getString(R.string.title_storage_migration_completed));
                continueButton.setVisibility(View.VISIBLE);
                animationView.setAnimation("secure_anim.json");
                animationView.playAnimation();
                animationView.setRepeatCount(1);
            } else {
                animationView.setAnimation("anim_failed_update.json");
                animationView.playAnimation();
                animationView.setRepeatCount(0);
                continueButton.setText(getString(R.string.lbl_btn_continue_anyway));
                continueButton.setVisibility(View.VISIBLE);
                reportButton.setVisibility(View.VISIBLE);
                listener.onMigrationFailed();
                messageView.setText(getString(R.string.msg_dialog_storage_migration_failed));

            }
        }
    }

    private void showError(String msg) {
        if (isAdded()) {
            if (!isRemoving()) {
                messageView.setText(msg);
            }
        }
    }

    /**
     * Events are observed on the main thread because handleEvent writes to views.
     */
    private void subscribeToEvents() {
        disposables.add(EventBus.getInstance().toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleEvent));
    }

    /**
     * The listener is told first, then the dialog dismisses itself.
     */
    private void onContinue() {
        listener.onMigrationContinue();
        closeView();
    }
}
