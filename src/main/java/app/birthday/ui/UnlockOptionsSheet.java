/*
 * Offers three choices in a bottom sheet for one item, given by id and type. Agree posts an
 * ItemTypeStatus holding the type. Cancel posts an ItemTypeRecord holding both the id and the
 * type. Close dismisses without posting anything. The arguments are read in onCreate, and every
 * button closes the sheet after acting.
 */
package app.birthday.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.selvaria.app.R;
import com.selvaria.app.reactive.models.ItemTypeRecord;
import com.selvaria.app.reactive.models.ItemTypeStatus;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import events.EventBus;

public class UnlockOptionsSheet extends BottomSheetDialogFragment {

    /**
     * Stays at -1, and the type stays "", when the sheet is created without arguments. The id is
     * stored under the key ARG_POS.
     */
    private long itemId = -1;
    private String itemType = "";

    public static UnlockOptionsSheet newInstance(long id, String itemType) {
        UnlockOptionsSheet sheet=new UnlockOptionsSheet();
        Bundle bundle=new Bundle();
        bundle.putLong("ARG_POS",id);
        bundle.putString("ARG_TYPE",itemType);
        sheet.setArguments(bundle);
        return sheet;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null){
            itemId=getArguments().getLong("ARG_POS");
            itemType=getArguments().getString("ARG_TYPE");
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.alert_gallery_unlock_options, container, false);
        Button agreeButton=view.findViewById(R.id.agree_button);
        Button cancelButton=view.findViewById(R.id.cancel_button);
        view.findViewById(R.id.imgBtnClose).setOnClickListener(v->onCloseClicked(v));
        agreeButton.setOnClickListener(v->onAgreeClicked(v));
        cancelButton.setOnClickListener(v->onCancelClicked(v));
        return view;
    }

    /**
     * The posted model carries only the type, not the id.
     */
    private void onAgreeClicked(View view) {
        ItemTypeStatus model = new ItemTypeStatus();
        model.setItemType(this.itemType);
        EventBus.getInstance().post(model);
        dismiss();
    }

    /**
     * Despite being the cancel action, this posts a record with both the id and the type before
     * closing.
     */
    private void onCancelClicked(View view) {
        ItemTypeRecord modelr = new ItemTypeRecord();
        modelr.setId(itemId);
        modelr.setItemType(itemType);
        EventBus.getInstance().post(modelr);
        dismiss();
    }

    private void onCloseClicked(View view) {
        dismiss();
    }
}
