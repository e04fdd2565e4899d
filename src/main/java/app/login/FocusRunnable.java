/*
 * Moves focus to the fragment's provider list; the fragment posts it after a load has been shown.
 */
package app.login;

public class FocusRunnable implements Runnable {
	public final MvpdSelectorFragment fragment;

	public FocusRunnable (MvpdSelectorFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.list.requestFocus();
	}
}
