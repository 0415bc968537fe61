/*
 * Edits a birthday title for a caller identified by a request id. The id and the old title come
 * from the arguments, read in onCreate, and the old title prefills the input. Save validates the
 * text and posts a BirthdayEntry with the title and the same id on the EventBus, then closes. A
 * blank title instead shows the required error on the field and keeps the dialog open.
 */
package app.birthday.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.selvaria.app.R;
import com.selvaria.app.reactive.models.BirthdayEntry;
import com.google.android.material.textfield.TextInputEditText;

import base.BaseDialogFragment;
import events.EventBus;

public class TitlePickerDialog extends BaseDialogFragment implements View.OnClickListener {

    private TextInputEditText titleInput;
    private int requestId;
    private String oldTitle;

    public static TitlePickerDialog newInstance(int requestId, String oldTitleText) {
        TitlePickerDialog fragment = new TitlePickerDialog();
        Bundle args = new Bundle();
        args.putInt("ARG_REQUEST_ID", requestId);
        args.putString("ARG_OLD_TITLE_TEXT", oldTitleText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, R.style.DialogStyle);
        // Without arguments, requestId stays 0 and oldTitle stays null.
        if (getArguments() != null) {
            requestId = getArguments().getInt("ARG_REQUEST_ID");
            oldTitle = getArguments().getString("ARG_OLD_TITLE_TEXT");
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_title_picker, container, false);
        titleInput = view.findViewById(R.id.input_birthday_title);
        Button saveButton = view.findViewById(R.id.btnSaveView);
        view.findViewById(R.id.btnHideView).setOnClickListener(this);
        saveButton.setOnClickListener(this);
        titleInput.setText(oldTitle);
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnSaveView) {
            // Validation runs only when getText is not null. For example, "  " trims to empty, so
            // isValid becomes false and errorField points at the input. If getText is null, title
            // stays "" and isValid stays true.
            boolean isValid = true;
            EditText errorField = null;
            String title = "";
            if (titleInput.getText() != null) {
                title = titleInput.getText().toString();

                if (title.trim().isEmpty()) {
                    isValid = false;
                    errorField = titleInput;
                }
            }

            if (isValid) {
                // The BirthdayEntry itself is the bus event, pairing the entered title with the
                // caller's requestId.
                BirthdayEntry model = new BirthdayEntry(title,requestId);
                EventBus.getInstance().post(model);
                dismiss();
            } else if (errorField != null) {
                errorField.requestFocus();
                errorField.setError(getString(R.string.msg_wrng_required));
            }
        } else if (view.getId() == R.id.btnHideView) {
            dismiss();
        }
    }
}
