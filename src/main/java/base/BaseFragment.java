/*
 * Gives a fragment a CompositeDisposable for its subscriptions; onDestroy disposes them all before
 * the fragment's own teardown.
 */
package base;

import androidx.fragment.app.Fragment;

import disposable.CompositeDisposable;

/**
 * A fragment whose subscriptions end with it.
 */
public abstract class BaseFragment extends Fragment {

    protected CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }
}
