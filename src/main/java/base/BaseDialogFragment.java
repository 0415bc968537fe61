/*
 * Gives a dialog fragment a CompositeDisposable that subclasses fill and that onDestroy disposes
 * before the superclass teardown.
 */
package base;

import androidx.fragment.app.DialogFragment;

import disposable.CompositeDisposable;

/**
 * A dialog whose subscriptions end with it.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }
}
