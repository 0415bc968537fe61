/*
 * Shows the progress and outcome of an event export in a dialog and lets the user copy or share
 * the resulting link, hide the dialog, or restart the export. Progress arrives as typed objects on
 * the app-wide EventBus: onCreate subscribes, delivery happens on the main thread, and handleEvent
 * picks a view update by the object's type. The title, birthday date and any existing link come
 * from the arguments bundle written by newInstance. Restarting stops the import and export
 * services and starts the export service again with the same title and date.
 */
package app.birthday.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.selvaria.app.App;
import com.selvaria.app.R;
import com.selvaria.app.reactive.models.ConnectedEvent;
import com.selvaria.app.reactive.models.LinkHolder;
import com.selvaria.app.reactive.models.ProgressMessage;
import com.selvaria.app.reactive.models.ConnectionStatus;
import com.selvaria.app.reactive.models.RefreshStatusHolder;
import com.selvaria.app.reactive.models.UploadStatus;
import com.selvaria.app.services.ExportFService;
import com.selvaria.app.services.ImportFService;

import app.backup.DesignService;
import base.BaseDialogFragment;
import events.EventBus;
import listeners.ExportListener;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class ExportDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    private TextView statusView;
    private LottieAnimationView animationView;
    private View refreshView;
    private TextView titleView;
    private TextView linkView;
    private ExportListener listener;
    private String title;
    private String shareLink = "";
    private String dateOfBirthday;
    private Button shareButton;

    /**
     * The first matching type wins and any other object is ignored. A LinkHolder stores its link
     * before showResult(true) so the link view can show it; an UploadStatus is always treated as
     * failure here, whatever it holds.
     */
    private void handleEvent(final Object o) {
        if (o instanceof LinkHolder) {
            shareLink = ((LinkHolder) o).getLink();
            showResult(true);
        } else if (o instanceof ConnectionStatus) {
            showNoInternet();
        } else if (o instanceof ConnectedEvent) {
            showExporting();
        } else if (o instanceof ProgressMessage) {
            showMessage(((ProgressMessage) o).getMessage());
        } else if (o instanceof RefreshStatusHolder) {
            showRefresh(((RefreshStatusHolder) o).getStatus());
        } else if (o instanceof UploadStatus) {
            showResult(false);
        }
    }

    /**
     * Arguments go into a bundle so they survive the fragment being recreated; onCreate reads the
     * title, date and link back by these same keys.
     */
    public static ExportDialogFragment newInstance(final String title, final String birthdayDate, final String url, final String uuid) {

        final ExportDialogFragment fragment = new ExportDialogFragment();
        final Bundle bundle = new Bundle();

        bundle.putString("ARG_TITLE_TEXT", title);
        bundle.putString("ARG_DATE_OF_BIRTHDAY", birthdayDate);
        bundle.putString("ARG_SHARE_LINK", url);
        bundle.putString("ARG_UUID", uuid);

        fragment.setArguments(bundle);
        return fragment;
    }

    private void showExporting() {

        // Every view update checks that the fragment is attached and not being removed, so a late
        // bus event does not touch views of a fragment that is leaving.
        if (isAdded() && !isRemoving()) {

            statusView.setText(getString(R.string.msg_dialog_exporting_event));
            refreshView.setVisibility(View.GONE);

            titleView.setText(getString(R.string.title_export_dialog));

            animationView.resumeAnimation();
        }
    }

    private void showMessage(final String message) {
        if (isAdded() && !isRemoving()) {
            statusView.setText(message);
        }
    }

    private void showNoInternet() {

        if (isAdded() && !isRemoving()) {

            showMessage(getString(R.string.msg_you_are_not_connected_to_internet));
            // The refresh button becomes visible here and through showRefresh(true); clicking it
            // calls restartExport.
            refreshView.setVisibility(View.VISIBLE);

            titleView.setText(getString(R.string.title_you_are_not_connected_to_internet));

            animationView.pauseAnimation();
        }
    }

    /**
     * status is unboxed, so a null from the holder throws NullPointerException.
     */
    private void showRefresh(final Boolean status) {

        if (isAdded() && !isRemoving()) {

            if (status) {
                refreshView.setVisibility(View.VISIBLE);
            } else {
                refreshView.setVisibility(View.GONE);
            }
        }
    }

    private void showResult(final Boolean status) {

        if (isAdded() && !isRemoving()) {

            // On success the status text ends as the link label, the link is filled in, the share
            // button appears, and the finish animation replaces the progress one, played with a
            // repeat count of 1.
            if (status) {

                statusView.setText(getString(R.string.msg_dialog_upload_completed));
                statusView.setText(getString(R.string.label_link_to_share));
                titleView.setText(getString(R.string.title_export_completed));

                linkView.setText(shareLink);
                shareButton.setVisibility(View.VISIBLE);
                animationView.setAnimation("done_anim.json");
                animationView.playAnimation();
                animationView.setRepeatCount(1);
            } else {
                statusView.setText(getString(R.string.msg_dialog_failed_zip_upload));
                animationView.pauseAnimation();
            }
        }
    }

    private void subscribeEvents() {
        // The subscription goes into the inherited disposables container; observeOn(mainThread) is
        // what lets handleEvent update views.
        disposables.add(EventBus.getInstance()
                .toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleEvent));
    }

    private void restartExport() {
        // getContext() is null once detached, so the check comes before any Intent is built.
        if (isAdded() && !isRemoving() && !isDetached()) {
            final Intent importF = new Intent(getContext(), ImportFService.class);
            // Both services are stopped first, so the new export is a fresh start rather than a
            // new command delivered to a running service.
            App.getAppContext().stopService(importF);

            final Intent exportF = new Intent(getContext(), ExportFService.class);
            App.getAppContext().stopService(exportF);

            exportF.putExtra("ARG_TITLE_TEXT", title);
            exportF.putExtra("ARG_DATE_OF_BIRTHDAY", dateOfBirthday);

            // ContextCompat calls startForegroundService on API 26 and later and startService
            // before that.
            ContextCompat.startForegroundService(getContext(), exportF);
        }
    }

    private void shareEvent(final String shareLink) {
        final Intent txtInt = Intent.createChooser(DesignService.getInstance().createShareIntent(shareLink, title), getString(R.string.title_share_the_event));
        startActivity(txtInt);

        if (listener != null) {
            listener.logEvent("share", "Share Countdown", "Share Action");
        }

        dismiss();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        // If context is not an Activity, a stays null; casting null succeeds, so listener is null
        // and shareEvent skips logging. An Activity that does not implement ExportListener fails
        // the cast, and the rethrown exception names it.
        Activity a = null;
        if (context instanceof Activity) {
            a = (Activity) context;
        }

        try {
            listener = (ExportListener) a;
        } catch (ClassCastException e) {
            throw new ClassCastException(a.toString() + " must implement ExportListener");
        }
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.txtLinkView) {
            // "clipboard" is the value of Context.CLIPBOARD_SERVICE. The copied text is whatever
            // the link view shows, which showResult set to shareLink.
            final ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService("clipboard");
            final ClipData clip = ClipData.newPlainText("URL", linkView.getText());
            clipboard.setPrimaryClip(clip);

            Toast.makeText(getContext(), "Copied to clipboard", Toast.LENGTH_SHORT).show();
        } else if (v.getId() == R.id.btnShareItView) {
            if (isAdded() && !isRemoving()) {
                shareEvent(shareLink);
            }
        } else if (v.getId() == R.id.btnHideView) {
            // Hiding only dismisses the dialog; nothing here stops the export service, and the
            // toast points to its notification.
            dismiss();
            Toast.makeText(getContext(), "Please check notification to see the progress.", Toast.LENGTH_LONG)
                    .show();
        } else if (v.getId() == R.id.btnRefreshView) {
            // Repeats the view changes of showExporting without its attached check, then restarts
            // the export.
            statusView.setText(getString(R.string.msg_dialog_exporting_event));
            refreshView.setVisibility(View.GONE);

            titleView.setText(getString(R.string.title_export_dialog));

            animationView.resumeAnimation();

            restartExport();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(0, R.style.DialogStyle);

        if (getArguments() != null) {
            title = getArguments().getString("ARG_TITLE_TEXT");
            dateOfBirthday = getArguments().getString("ARG_DATE_OF_BIRTHDAY");
            shareLink = getArguments().getString("ARG_SHARE_LINK");
        }

        subscribeEvents();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.dialog_fragment_export, container, false);

        statusView = view.findViewById(R.id.txtExportStatusMessageView);
        titleView = view.findViewById(R.id.txtTitleView);
        linkView = view.findViewById(R.id.txtLinkView);
        animationView = view.findViewById(R.id.imgAnimateView);
        refreshView = view.findViewById(R.id.btnRefreshView);
        statusView.setText(getString(R.string.msg_dialog_exporting_event));
        shareButton = view.findViewById(R.id.btnShareItView);

        refreshView.setOnClickListener(this);
        linkView.setOnClickListener(this);
        view.findViewById(R.id.btnHideView).setOnClickListener(this);
        shareButton.setOnClickListener(this);

        // A link passed in through newInstance makes the dialog open straight in the completed
        // state.
        if (shareLink != null && shareLink.length() > 0) {
            showResult(true);
        }

        return view;
    }
}
