/*
 * Replaces WebviewFragment when instances are created through builder(). onCreate registers the
 * fragment with its own notifier and copies the "url" argument into the base field. onCreateView
 * inflates fragment_webview when the base class returns no view, and onViewCreated fires the
 * notifier so that onViewChanged binds the WebView and runs init, which loads the URL.
 * onDestroyView drops the view references, so the next onCreateView and onViewCreated bind them
 * again.
 */
package cn.brilelix.goa.investment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.brilelix.goa.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Call this class via it's builder (WebviewFragment_.builder()) to create
 * instances of {@link cn.brilelix.goa.investment.WebviewFragment}
 *
 */
public final class WebviewFragment_ extends WebviewFragment implements HasViews,
		OnViewChangedListener {

	/**
	 * Argument key read by injectFragmentArguments_; the builder's url method writes the same
	 * literal "url", so the two must change together.
	 */
	public static final String URL_ARG = "url";

	private View contentView_;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
				.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		// Lookups return null before onCreateView and after onDestroyView, because contentView_ is
		// null at those times.
		return (T) (contentView_ == null ? null : contentView_
				.findViewById(id));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView_ = super.onCreateView(inflater, container,
				savedInstanceState);
		// Falls back to inflating the layout itself; attachToRoot is false because the framework
		// adds the returned view to the container.
		if (contentView_ == null) {
			contentView_ = inflater.inflate(R.layout.fragment_webview,
					container, false);
		}
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// With contentView_ and webview cleared, onViewChanged must run again before the WebView
		// can be used.
		contentView_ = null;
		this.webview = null;
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		injectFragmentArguments_();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Fires only after the view exists, so onViewChanged finds the WebView and init can load
		// the url.
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static WebviewFragment_.FragmentBuilder_ builder() {
		return new WebviewFragment_.FragmentBuilder_();
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		webview = (WebView) hasViews.internalFindViewById(R.id.webview);
		// init runs on every view creation, so the page is loaded again each time the view is
		// recreated.
		init();
	}

	private void injectFragmentArguments_() {
		Bundle args_ = getArguments();
		// Missing arguments or a missing key leave url unchanged (null unless it was set earlier),
		// and that value then reaches loadUrl.
		if (args_ != null) {
			if (args_.containsKey(URL_ARG)) {
				url = args_.getString(URL_ARG);
			}
		}
	}

	public static class FragmentBuilder_
			extends FragmentBuilder<WebviewFragment_.FragmentBuilder_, WebviewFragment> {

		@Override
		public WebviewFragment build() {
			WebviewFragment_ fragment_ = new WebviewFragment_();
			// The arguments are attached before the fragment is added, so injectFragmentArguments_
			// finds them in onCreate.
			fragment_.setArguments(args);
			return fragment_;
		}

		public WebviewFragment_.FragmentBuilder_ url(String url) {
			args.putString("url", url);
			return this;
		}
	}
}
