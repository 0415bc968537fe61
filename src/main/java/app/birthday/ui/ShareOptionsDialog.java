/*
 * Shows three share choices and a cancel button in a dialog styled by DialogStyle. Each share
 * choice posts a TypeStartState with a numeric code and a flag on the app EventBus, then dismisses
 * the dialog; cancel only dismisses. A bus subscription is opened in onCreate, and every received
 * event goes to a method with an empty body.
 */
package app.birthday.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.selvaria.app.R;
import com.selvaria.app.reactive.models.TypeStartState;

import base.BaseDialogFragment;
import events.EventBus;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class ShareOptionsDialog extends BaseDialogFragment implements View.OnClickListener{
    /**
     * Read from the "ARG_SHARE_THEME_ID" argument in onCreate; newInstance adds no entries, so
     * getLong finds no key and it stays 0.
     */
    private long themeId=0;

    /**
     * Attaches an empty argument Bundle, so getArguments is non-null in onCreate.
     */
    public static ShareOptionsDialog newInstance() {
        ShareOptionsDialog fragment = new ShareOptionsDialog();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // Codes 1 and 3 are posted with true, code 2 with false; a click on any other view does
        // nothing.
        if (v.getId() == R.id.shareView) {
            EventBus.getInstance().post(new TypeStartState(1,true));
            dismiss();
        }else if(v.getId() == R.id.shareVideoView){
            EventBus.getInstance().post(new TypeStartState(2,false));
            dismiss();
        }else if(v.getId() == R.id.screenshotShareView){
            EventBus.getInstance().post(new TypeStartState(3,true));
            dismiss();
        }else if(v.getId() == R.id.cancel_button){
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is DialogFragment.STYLE_NORMAL, with DialogStyle applied as the theme.
        setStyle(0, R.style.DialogStyle);
        if (getArguments() != null) {
            themeId = getArguments().getLong("ARG_SHARE_THEME_ID");
        }

        subscribeToEvents();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.dialog_fragment_share_content_options, container, false);

        //buttons
        ImageButton shareButton=view.findViewById(R.id.shareView);
        ImageButton shareVideoButton=view.findViewById(R.id.shareVideoView);
        ImageButton screenshotShareButton=view.findViewById(R.id.screenshotShareView);
        Button cancelButton=view.findViewById(R.id.cancel_button);

        //set listeners
        shareButton.setOnClickListener(this);
        shareVideoButton.setOnClickListener(this);
        screenshotShareButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        return view;
    }

    /**
     * The subscription is added to the disposables inherited from BaseDialogFragment and delivered
     * on the main thread.
     */
    private void subscribeToEvents() {
        //subscribe to events
        disposables.add(EventBus.getInstance().toObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(o -> onEventReceived(o)));
    }

    private static void onEventReceived(Object o) {
        // events are not handled by this dialog
    }
}
