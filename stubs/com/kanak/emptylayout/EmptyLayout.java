// Stand-in for the EmptyLayout library, which no registry serves: loading, empty and error views
// beside a list, one of which the list shows as its empty view; the error view has a button.
package com.kanak.emptylayout;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class EmptyLayout {

	private AbsListView listView;
	private LinearLayout loadingView;
	private LinearLayout emptyView;
	private LinearLayout errorView;
	private TextView loadingText;
	private TextView emptyText;
	private TextView errorText;
	private Button errorButton;

	public EmptyLayout(Context context, AbsListView listView) {
		this.listView = listView;
		loadingView = box(context);
		loadingView.addView(new ProgressBar(context));
		loadingText = text(context, loadingView);
		emptyView = box(context);
		emptyText = text(context, emptyView);
		errorView = box(context);
		errorText = text(context, errorView);
		errorButton = new Button(context);
		errorButton.setText("Retry");
		errorView.addView(errorButton);

		ViewGroup parent = (ViewGroup) listView.getParent();
		if (parent != null) {
			int index = parent.indexOfChild(listView) + 1;
			for (View view : new View[] { loadingView, emptyView, errorView }) {
				parent.addView(view, index++, copy(listView.getLayoutParams()));
			}
		}
	}

	private static LinearLayout box(Context context) {
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER);
		box.setVisibility(View.GONE);
		return box;
	}

	private static TextView text(Context context, LinearLayout box) {
		TextView text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		box.addView(text);
		return text;
	}

	private static ViewGroup.LayoutParams copy(ViewGroup.LayoutParams params) {
		if (params instanceof android.widget.RelativeLayout.LayoutParams) {
			return new android.widget.RelativeLayout.LayoutParams((android.widget.RelativeLayout.LayoutParams) params);
		} else if (params instanceof LinearLayout.LayoutParams) {
			return new LinearLayout.LayoutParams((LinearLayout.LayoutParams) params);
		}
		return new ViewGroup.LayoutParams(params);
	}

	private void show(View view) {
		loadingView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		listView.setEmptyView(view);
	}

	public void setLoadingMessage(String message) {
		loadingText.setText(message);
	}

	public void setEmptyMessage(String message) {
		emptyText.setText(message);
	}

	public void setErrorMessage(String message) {
		errorText.setText(message);
	}

	public void setErrorButtonClickListener(View.OnClickListener listener) {
		errorButton.setOnClickListener(listener);
	}

	public void showLoading() {
		show(loadingView);
	}

	public void showEmpty() {
		show(emptyView);
	}

	public void showError() {
		show(errorView);
	}
}
