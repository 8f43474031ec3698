/*
 * A ListView that watches its own scroll events and, once scrolling stops with the last item in
 * view, asks a registered listener to load more while showing a footer with a spinner. The footer
 * and the scroll listener are only installed by setLoadListener, so that call has to come before
 * finishLoading or setHasMoreData, which use the footer views. isLoading blocks repeat requests
 * until finishLoading is called, and hasMoreData set to false stops requests and leaves an
 * end-of-data footer showing.
 */
package com.taldatec.merchant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taldatec.merchant.R;

/**
 * listView 滚动到底部  加载更多
 *
 */
public class LoadMoreListView extends ListView implements
		AbsListView.OnScrollListener {

	/**
	 * 最后一条可见数据之后的位置（第一条可见位置 + 可见数量）
	 */
	private int lastVisibleItem;

	/**
	 * listview中adapter的总数
	 */
	private int totalItemCount;

	/**
	 * 是否有加载更多数据
	 */
	private boolean hasMoreData = true;

	// 是否已经在加载了
	private boolean isLoading;

	private OnLoadMoreListener loadListener;

	// listview footer
	private View footerView;

	private ProgressBar progressBar;

	private TextView footerText;

	public LoadMoreListView(Context context) {
		this(context, null);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The footer is added as not selectable, and the view registers itself as its own scroll
	 * listener, which replaces any scroll listener set earlier.
	 */
	private void initFooter(Context context) {
		footerView = LayoutInflater.from(context).inflate(
				R.layout.footer_layout, null);
		progressBar = (ProgressBar) footerView
				.findViewById(R.id.foot_layout_progressbar);
		footerText = (TextView) footerView.findViewById(R.id.foot_layout_text);
		footerText.setText("正在加载……");
		footerView.setVisibility(View.GONE);
		this.addFooterView(footerView, null, false);
		this.setOnScrollListener(this);
	}

	// 本次加载完成时调用
	public void finishLoading() {
		footerView.setVisibility(View.GONE);
		isLoading = false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// This sum equals the total count exactly when the last item is at least partly on screen.
		// For example, first visible 15 plus 5 visible gives 20, which matches 20 items.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Uses the values from the latest onScroll and is checked only when scrolling comes to
		// rest. Before any onScroll, both fields are still 0, so they match.
		if (totalItemCount == lastVisibleItem
				&& scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			if (loadListener != null && hasMoreData && !isLoading) {
				// Set before calling the listener, so an idle event during the load cannot start a
				// second request.
				isLoading = true;
				footerView.setVisibility(View.VISIBLE);
				loadListener.onLoadMore();
			}
		}
	}

	/**
	 * True hides the footer and restores the loading text for the next request. False keeps the
	 * footer visible with the spinner hidden and an end-of-data message.
	 */
	public void setHasMoreData(boolean hasMoreData) {
		this.hasMoreData = hasMoreData;
		if (this.hasMoreData) {
			footerView.setVisibility(View.GONE);
			progressBar.setVisibility(VISIBLE);
			footerText.setText("正在加载…");
		} else {
			footerView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(GONE);
			footerText.setText("没有更多数据");
		}
	}

	public void setLoadListener(OnLoadMoreListener loadListener) {
		// A null argument is ignored, so an existing listener cannot be cleared here, and the
		// footer is built only on the first non-null call.
		if (loadListener != null) {
			this.loadListener = loadListener;
			if (footerView == null)
				initFooter(getContext());
		}
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

}
