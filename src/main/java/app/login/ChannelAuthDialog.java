/*
 * Shows a horizontal progress dialog that steps through every channel in TvDataStore on a
 * background thread. The bar and title are updated on the UI thread about every 200 ms. Meanwhile
 * a channel request through BackendApi adds its result to TvDataStore's favorites. When the loop
 * ends and the request has reported success or failure, the dialog switches to a final title and
 * message, its OK button gets a dismiss listener, and the host activity is told that login
 * succeeded. onCreate must run before onCreateDialog, since it builds the ProgressDialog that
 * onCreateDialog configures and returns.
 */
package app.login;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.obtera.milefen.common.model.DirecTvChannelVideo;
import com.milefen.android.R;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import app.analytics.LoginHost;
import app.analytics.BackendApi;
import app.analytics.ChannelListCallback;
import app.analytics.ResultListener;
import app.guide.TvDataStore;

public class ChannelAuthDialog extends DialogFragment {
	/**
	 * Set in onAttach only when the activity implements LoginHost; otherwise it stays null and the
	 * final step skips the host call.
	 */
	public LoginHost host;
	/**
	 * The worker thread changes this dialog only inside runOnUiThread runnables.
	 */
	public ProgressDialog progressDialog;
	/**
	 * Starts at 1 so the first step reads as channel 1 of N; the worker increments it after each
	 * step.
	 */
	public int progress = 1;
	public Map<String, Boolean> authorizedChannels = new LinkedHashMap<String, Boolean>();

	static {
		h.g.a.a.b.a();
	}

	public ChannelAuthDialog() {
		super();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		if (getActivity() instanceof LoginHost) {
			host = (LoginHost) getActivity();
		}
	}

	/**
	 * Set on the UI thread by onCancel and read by the worker before each step.
	 */
	public boolean cancelled = false;

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// The worker sees this at its next step and returns before the final update, so the host
		// is never told of a login.
		cancelled = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The dialog uses the fragment's theme.
		progressDialog = new ProgressDialog(getActivity(), getTheme());
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		progressDialog.setTitle(getString(R.string.authorizing_channels));
		progressDialog.setIndeterminate(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		final Collection<DirecTvChannelVideo> channels = TvDataStore
				.getAllChannels();
		// The maximum is the channel count, so with 40 channels the bar fills when progress
		// reaches 40.
		progressDialog.setMax(channels.size());
		// A dialog lays out only the buttons it has when it is shown, so OK is made here; the final
		// update below gives it its listener.
		progressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, getString(R.string.ok), (DialogInterface.OnClickListener) null);

		new Thread(new Runnable() {
			@Override
			public void run() {
				if (channels == null) {
					return;
				}

				// Either callback sets this, so the worker's wait ends on failure as well as on
				// success.
				final AtomicBoolean done = new AtomicBoolean(false);
				ResultListener listener = new ResultListener() {
					@Override
					public void onFailure(String error) {
						done.set(true);
					}

					@Override
					public void onSuccess(Object r) {
						// A successful result is taken as a channel list and added to the
						// favorites.
						TvDataStore.addFavoriteChannels((List<DirecTvChannelVideo>) r);
						done.set(true);
					}
				};
				// The request starts before the loop, so it runs while the progress steps are
				// shown.
				BackendApi.service.getClient().fetchChannels(
						new ChannelListCallback(listener));

				for (final DirecTvChannelVideo video : channels) {
					// getActivity() is null once the fragment is detached; stopping here also
					// skips the final update.
					if (cancelled || getActivity() == null) {
						return;
					}

					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.setProgress(progress);
							// For the third of 40 channels, this shows the channel's title with 3
							// and 40.
							progressDialog.setTitle(getString(
									R.string.authorizing_channels_message,
									video.getTitle(), progress,
									channels.size()));
						}
					});

					try {
						// Sets the pace: 40 channels take about 8 seconds.
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					progress++;
				}

				// Wait until the channel request has finished
				while (!done.get());

				// The activity may have gone during the wait; without it there is no UI thread to
				// post to.
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.setTitle(getString(R.string.unauthorized_channels_title));
							progressDialog.setMessage(getString(
									R.string.unauthorized_channels_message, 0));
							// Replaces the OK button added before the dialog was shown, this time
							// with a listener that dismisses the fragment.
							progressDialog.setButton(
									ProgressDialog.BUTTON_POSITIVE,
									getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											ChannelAuthDialog.this.dismiss();
										}
									});

							// Reached after either callback, so the host hears of success even
							// when the channel request failed.
							if (host != null) {
								host.onLoginSucceeded(null, null);
							}
						}
					});
				}
			}
		}).start();

		// Returned at once; the worker keeps updating it afterwards.
		return progressDialog;
	}
}
