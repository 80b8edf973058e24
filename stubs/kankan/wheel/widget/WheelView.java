// Stand-in for the android-wheel library (kankan.wheel.widget), written for this project.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * A vertical wheel: shows the current item in the middle (bold, between two lines) with two items
 * above and below it; dragging up or down moves the current item one item height at a time.
 */
public class WheelView extends View {
	/**
	 * The number of items shown is fixed at five here, while android-wheel's WheelView lets
	 * setVisibleItems change it.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private ArrayWheelAdapter<?> adapter;
	private int currentItem;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float itemHeight;
	private float lastY;
	private float dragOffset;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
		paint.setTextAlign(Paint.Align.CENTER);
		itemHeight = paint.getTextSize() * 2;
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		currentItem = 0;
		requestLayout();
		invalidate();
	}

	/** Selects an item; an index outside the adapter's items is ignored. */
	public void setCurrentItem(int index) {
		if (adapter != null && index >= 0 && index < adapter.getItemsCount()) {
			currentItem = index;
			invalidate();
		}
	}

	public int getCurrentItem() {
		return currentItem;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float w = 0;
		for (int i = 0; adapter != null && i < adapter.getItemsCount(); i++) {
			w = Math.max(w, paint.measureText(adapter.getItemText(i)));
		}
		int width = (int) (w + paint.getTextSize() * 2) + getPaddingLeft() + getPaddingRight();
		int height = (int) (itemHeight * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		paint.setColor(0xFF999999);
		canvas.drawLine(0, cy - itemHeight / 2, getWidth(), cy - itemHeight / 2, paint);
		canvas.drawLine(0, cy + itemHeight / 2, getWidth(), cy + itemHeight / 2, paint);
		if (adapter == null) {
			return;
		}
		float baseline = (paint.descent() + paint.ascent()) / 2;
		for (int k = -VISIBLE_ITEMS / 2; k <= VISIBLE_ITEMS / 2; k++) {
			String text = adapter.getItemText(currentItem + k);
			if (text != null) {
				paint.setColor(k == 0 ? 0xFF000000 : 0xFF888888);
				paint.setFakeBoldText(k == 0);
				canvas.drawText(text, cx, cy + k * itemHeight + dragOffset - baseline, paint);
			}
		}
		paint.setFakeBoldText(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || adapter == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			dragOffset = 0;
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			dragOffset += event.getY() - lastY;
			lastY = event.getY();
			// Dragging down brings the earlier items into the middle.
			while (dragOffset >= itemHeight / 2 && currentItem > 0) {
				currentItem--;
				dragOffset -= itemHeight;
			}
			while (dragOffset <= -itemHeight / 2 && currentItem < adapter.getItemsCount() - 1) {
				currentItem++;
				dragOffset += itemHeight;
			}
			dragOffset = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, dragOffset));
			break;
		default:
			// Lifting or cancelling only drops the offset, so the current item jumps back to the
			// middle; android-wheel's WheelView flings instead and scrolls smoothly to the nearest
			// item.
			dragOffset = 0;
			break;
		}
		invalidate();
		return true;
	}
}
