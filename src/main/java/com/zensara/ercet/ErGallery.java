/*
 * Full-screen image pager built on Gallery that shows one FullImageCell for each image sub id held
 * by the inner adapter. Every touch goes first to a SimpleGestureFilter, then to the selected
 * cell, and reaches Gallery's own scrolling only while that cell is neither zooming nor dragging.
 * A single tap arms a timer that, after the double-tap timeout, posts CLOSE_EVENT to the handler,
 * which finishes the hosting ImageActivity unless a touch, double tap or detach has cleared
 * mCloseActivity first. Double taps toggle the selected cell between zoom indices 0 and 1.
 */
package com.zensara.ercet;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.zensara.view.question.PictureInfoParser;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

class ErGallery extends Gallery implements SimpleGestureFilter.SimpleGestureListener {

	private Timer mTimer;
	/**
	 * True only between onSingleTap and either the close message or cancelTimer; the handler
	 * checks it, so a cancelled tap leaves the page open.
	 */
	private boolean mCloseActivity = false;
	private SimpleGestureFilter mDetector;
	/**
	 * Starts at 1 through resetZoomIndex and alternates 1, 0, 1 on successive double taps.
	 */
	private int mZoomIndex = 1;
	private ImageAdapter mAdapter;
	final static int CLOSE_EVENT = 1;

	private Handler mHandler = 			// 收到关闭消息时结束图片显示页面
			new Handler() {
				public void handleMessage(Message msg) {

					switch (msg.what) {

					case CLOSE_EVENT:
						if (mCloseActivity) {
							((ImageActivity)getContext()).finish();			// Activity结束
						}
						break;
					}
					super.handleMessage(msg);
				}
			};
			
	public ErGallery(Context context) {
		super(context);

		setGravity(Gravity.CENTER_VERTICAL);					// 设置图片垂直居中
		mAdapter = new ImageAdapter(context);
		setAdapter(mAdapter);									// 设置适配器
		setSpacing(4);
		
		// The cast requires an ImageActivity context; the handler makes the same cast on
		// getContext when it finishes the page.
		mDetector = new SimpleGestureFilter((ImageActivity)context, this);
		
		resetZoomIndex();
	}
	
	// 当有触摸时调用该方法
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		FullImageCell cell = (FullImageCell) getSelectedView();
		
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			
		case MotionEvent.ACTION_DOWN:
			cell.onDown(event);
			break;
		case MotionEvent.ACTION_UP:
			cancelTimer();
			cell.onUp();
			break;
		case MotionEvent.ACTION_MOVE:
			cancelTimer();
			cell.onMove(event);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			cancelTimer();
			cell.onPointerDown(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			cancelTimer();
			cell.onPointerUp();
			break;
		}
		
		// Handing the event to Gallery only outside zoom and drag keeps panning a zoomed image
		// from also scrolling to the next image.
		if (!cell.isZoomMode() && !cell.isDragMode()) {						// 处于非缩放模式而且处于非拖动模式
			onTouchEvent(event);
		}

		return super.onInterceptTouchEvent(event);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent me) {
		// Every event reaches the gesture filter before normal dispatch, so the tap and double-tap
		// callbacks see the whole stream.
		if (mDetector != null)
			mDetector.onTouchEvent(me);
		return super.dispatchTouchEvent(me);
	}
	
	public void onSwipe(int direction) {	}

	private void cancelTimer() {							// 当用户在触摸时该方法被调用
		if (mCloseActivity) {			
			mTimer.cancel();								// 取消计时器action
			mCloseActivity = false;					
		}
	}
	
	
	public void onSingleTap() {								// 当用户单击是mCloseActivity会置为真，开启计时器，当计时器任务被执行或者用户触摸操作发生时，任务则被取消
		mCloseActivity = true;		
		mTimer = new Timer();
		// The task runs on the Timer thread, so it sends a message instead of finishing the
		// activity itself; the handler then calls finish on the thread whose looper it was created
		// with.
		mTimer.schedule(
							// 计时器任务
				new TimerTask() {
					@Override
					public void run() {
						Message msg = new Message(); 
						msg.what = CLOSE_EVENT;								// 发送消息给handler,关闭图片显示页面
						mHandler.sendMessage(msg);
					}
					
				}, ViewConfiguration.getDoubleTapTimeout());
	}

	@Override
	protected void onDetachedFromWindow() {
		cancelTimer();
		super.onDetachedFromWindow();
	}
	
	@Override
	public void onDoubleTap() {							// 当用户双击时
		
		cancelTimer();									// 取消计时器
		
		mZoomIndex += 1;								// 变换缩放比例值
		// Example: from 1 the index becomes 2, which wraps to 0; the next double tap gives 1
		// again.
		if (mZoomIndex >= 2)
			mZoomIndex = 0; 
		zoom(mZoomIndex);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Returns true without calling Gallery's onFling, so a fling does not start Gallery's own
		// fling scroll.
		return true;
	}
	
	public void setImgList(String bkid, String krid, List<Integer> subIds, int index) {
		mAdapter.setImgList(bkid, krid, subIds);
		setSelection(index);
	}
	
	public void resetZoomIndex() {
		mZoomIndex = 1;
	}
	
	public void zoom(int index) {
		FullImageCell cell = (FullImageCell) getSelectedView();
		cell.zoom(index);
	}
	
	public void imageAvailable(int imageSubId) {
		
		// The sub id is not used; rebinding every visible cell makes getView set each cell's image
		// path again.
		mAdapter.notifyDataSetChanged();
	}
	
	private class ImageAdapter extends BaseAdapter {
		public ImageAdapter(Context context) {
			mContext = context;
		}
	
		@Override
		public int getCount() {
			return mImgSubIds != null ? mImgSubIds.size() : 0;
		}
	
		@Override
		public Object getItem(int position) {
			return mImgSubIds != null ? mImgSubIds.get(position) : null;
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FullImageCell cell;
			// Recycled views are reused and only their image file is replaced; new cells are sized
			// to fill the gallery.
			if (convertView != null)
				cell = (FullImageCell) convertView;								// 如果convertView不为空，将其type转换为FullImageCell赋给cell
			else {
				cell = new FullImageCell(mContext, 0, 0, true);
				cell.setLayoutParams(new Gallery.LayoutParams( Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT ));	// 指定大小
			}
			int subId = (Integer) getItem(position);
			// The path combines the book id and krid stored by setImgList with this position's sub
			// id.
			String normalImagePath = PictureInfoParser.imgPathFromId(mBkid, mKrid, subId, true); // 指定图片的路径
			cell.setImageFile(normalImagePath);									// 通过适配器加载图片
			return cell;
		}
	
		public void setImgList(String bookId, String krid, List<Integer> subIds) {
			mBkid = bookId;
			mKrid = krid;
			mImgSubIds = subIds;
			notifyDataSetChanged();
		}
	
		private Context mContext;
		private List<Integer> mImgSubIds;
		private String mBkid;
		private String mKrid;
	}

}
