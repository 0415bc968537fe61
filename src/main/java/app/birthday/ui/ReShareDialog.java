/*
 * Lets the user edit a prefilled message and share it through the system share sheet, or ask for a
 * new message to be generated. onCreate reads the subject and message from the arguments into
 * fields, and onCreateView uses the message to fill the input. The share button builds an
 * ACTION_SEND chooser from the stored subject and the current input text. The generate button
 * posts ReshareRequest(true) on the EventBus and closes. The dialog also subscribes to the bus but
 * discards every event it receives.
 */
package app.birthday.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.selvaria.app.R;
import com.selvaria.app.reactive.models.ReshareRequest;
import com.google.android.material.textfield.TextInputEditText;

import base.BaseDialogFragment;
import events.EventBus;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class ReShareDialog extends BaseDialogFragment implements View.OnClickListener {

    private String shareMessage = "";
    private String shareSubject = "";
    private TextInputEditText messageInput;

    /**
     * The message argument is stored as the share message and prefilled into the input field.
     */
    public static ReShareDialog newInstance(String subject, String message) {
        ReShareDialog fragment = new ReShareDialog();
        Bundle args = new Bundle();
        args.putString("ARG_SHARE_SUBJECT", subject);
        args.putString("ARG_SHARE_MSG", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, R.style.DialogStyle);
        // With no arguments, both fields keep their empty defaults. If a key is missing from the
        // bundle, getString returns null and overwrites the default.
        if (getArguments() != null) {
            shareMessage = getArguments().getString("ARG_SHARE_MSG");
            shareSubject = getArguments().getString("ARG_SHARE_SUBJECT");
        }
        subscribeToEvents();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_re_share, container, false);
        messageInput = view.findViewById(R.id.input_msg);
        Button generateButton = view.findViewById(R.id.btnGenerateView);
        Button shareButton = view.findViewById(R.id.btnShareItView);
        messageInput.setText(shareMessage);
        generateButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        return view;
    }

    /**
     * Each received event goes to ignoreEvent, which does nothing with it.
     */
    private void subscribeToEvents() {
        disposables.add(EventBus.getInstance().toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ReShareDialog::ignoreEvent));
    }

    private static void ignoreEvent(Object genericEvent) {
        // events are not handled by this dialog
    }

    @Override
    public void onClick(View view) {
        // Generate only requests a new message over the bus and closes. Nothing is shared from
        // here.
        if (view.getId() == R.id.btnGenerateView) {
            EventBus.getInstance().post(new ReshareRequest(true));
            dismiss();
        } else if (view.getId() == R.id.btnShareItView) {
            if (isAdded()) {
                if (!isRemoving()) {
                    // Whitespace-only input counts as empty. For example, "   " trims to "", so
                    // the field shows an error and the dialog stays open instead of sharing.
                    if (messageInput != null && messageInput.getText() != null) {
                        String message = messageInput.getText().toString();
                        if (!message.trim().isEmpty()) {
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                            // Wrapping the send intent in a chooser asks the user to pick a target
                            // app every time, titled with the share-the-event string.
                            Intent shareIntent = Intent.createChooser(sendIntent, getString(R.string.title_share_the_event));
                            startActivity(shareIntent);
                            // The dialog closes only after the chooser has been started.
                            dismiss();
                        } else {
                            messageInput.setError("Required");
                        }
                    }
                }
            }
        }
    }
}
