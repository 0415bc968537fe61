/*
 * Edits one piece of text for a caller identified by a request id and returns the result through
 * the EventBus. The id and the old text travel in the arguments; they are read in onCreate and
 * prefill the input. Save posts a TextPickedEvent carrying the entered text and the same id, then
 * closes, and hide closes without posting. Any text is accepted, including an empty one.
 */
package app.birthday.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selvaria.app.R;
import com.selvaria.app.reactive.models.TextPickedEvent;
import com.google.android.material.textfield.TextInputEditText;

import base.BaseDialogFragment;
import events.EventBus;

public class TextPickerDialog extends BaseDialogFragment implements View.OnClickListener {

    private TextInputEditText inputField;
    private TextView titleView;
    private Button saveButton;
    private int requestId;
    private String oldText;

    public static TextPickerDialog newInstance(int requestId, String oldText) {
        TextPickerDialog fragment = new TextPickerDialog();
        Bundle args = new Bundle();
        args.putInt("ARG_REQUEST_ID", requestId);
        args.putString("ARG_OLD_TEXT", oldText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, R.style.DialogStyle);
        // Without arguments, requestId stays 0 and oldText stays null, which leaves the input
        // empty.
        if (getArguments() != null) {
            requestId = getArguments().getInt("ARG_REQUEST_ID");
            oldText = getArguments().getString("ARG_OLD_TEXT");
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_text_picker, container, false);
        inputField = view.findViewById(R.id.txtInputView);
        titleView = view.findViewById(R.id.txtTitleView);
        saveButton = view.findViewById(R.id.btnSaveView);
        view.findViewById(R.id.btnHideView).setOnClickListener(this);
        saveButton.setOnClickListener(this);
        inputField.setText(oldText);
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnSaveView) {
            // A null Editable yields "" rather than an exception, so an empty text can still be
            // posted.
            String text = "";
            if (inputField.getText() != null) {
                text = inputField.getText().toString();
            }
            TextPickedEvent event=new TextPickedEvent(text,requestId);
            EventBus.getInstance().post(event);
            dismiss();
        } else if (view.getId() == R.id.btnHideView) {
            dismiss();
        }
    }
}
