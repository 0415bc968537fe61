/*
 * Lets the user pick a social app from six buttons in a dialog styled by DialogStyle. A click
 * posts an AppNameHolder carrying that app's label, read from string resources, on the EventBus
 * and then dismisses the dialog, so receivers get the localized label text rather than a view id.
 */
package app.birthday.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvaria.app.R;
import com.selvaria.app.reactive.models.AppNameHolder;

import events.EventBus;
import base.BaseDialogFragment;

public class ShareSocialDialog extends BaseDialogFragment implements View.OnClickListener{

    /**
     * Attaches an empty argument Bundle; this dialog never reads its arguments.
     */
    public static ShareSocialDialog newInstance() {
        ShareSocialDialog fragment = new ShareSocialDialog();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // A click on any view not listed here is ignored and leaves the dialog open.
        if (v.getId() == R.id.fbView) {
            EventBus.getInstance().post(new AppNameHolder(getString(R.string.meta_lbl_txt_facebook)));
            dismiss();
        }
        else if(v.getId() == R.id.whatsappView){
            EventBus.getInstance().post(new AppNameHolder(getString(R.string.meta_lbl_txt_whatsapp)));
            dismiss();
        }
        else if(v.getId() == R.id.moreView){
            EventBus.getInstance().post(new AppNameHolder(getString(R.string.meta_lbl_txt_other_apps)));
            dismiss();
        }
        else if(v.getId() == R.id.instagramView){
            EventBus.getInstance().post(new AppNameHolder(getString(R.string.meta_lbl_txt_instagram)));
            dismiss();
        }
        else if(v.getId() == R.id.tikTokView){
            EventBus.getInstance().post(new AppNameHolder(getString(R.string.meta_lbl_txt_tiktok)));
            dismiss();
        }
        else if(v.getId() == R.id.pinterestView){
            EventBus.getInstance().post(new AppNameHolder(getString(R.string.meta_lbl_txt_pinterest)));
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is DialogFragment.STYLE_NORMAL, with DialogStyle applied as the theme.
        setStyle(0, R.style.DialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.alert_share_social_media, container, false);

        // Each of the six ids must exist in the inflated layout, since findViewById results are
        // used without a null check.
        view.findViewById(R.id.fbView).setOnClickListener(this);
        view.findViewById(R.id.whatsappView).setOnClickListener(this);
        view.findViewById(R.id.moreView).setOnClickListener(this);
        view.findViewById(R.id.instagramView).setOnClickListener(this);
        view.findViewById(R.id.tikTokView).setOnClickListener(this);
        view.findViewById(R.id.pinterestView).setOnClickListener(this);

        return view;
    }
}
