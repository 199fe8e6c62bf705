/*
 * A text view for overlay text that writes its font index, alignment, color, text size and bounds
 * back into a bound TextData, so changes made through its setters also update that item. bindItem
 * copies an item's values into the view, and applyRect places and sizes the view from a rectangle
 * and stores the rounded bounds in the item. onDraw draws the text a second time as an outline
 * when a stroke color is set. The text size is kept between limits read from dimension resources
 * in applyDefaults.
 */
package com.obnevex.vizmato.customui.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import app.timeline.TextData;

import com.obnevex.vizmato.R;

public class GifTextView extends AutoResizeTextView
{
	/**
	 * Starts at -1 so that the first setAlignment(1) in applyDefaults gets past the equality check
	 * and applies centering.
	 */
	private int alignment = -1;
	private int fontIndex = 0;
	private Integer strokeColor = null;
	private TextData item;
	
	
	public GifTextView(Context context) {
		super(context, null);
		applyDefaults();
	}

	private void applyDefaults() {
		float maxTextSize = getResources().getDimension(R.dimen.gif_maximum_font_size);
		setMaxTextSize(maxTextSize);
		float minTextSize = getResources().getDimension(R.dimen.gif_minimum_font_size);
		setMinTextSize(minTextSize);
		setTextSize(maxTextSize);
		setAlignment(1);
		
		float padding = getResources().getDimension(R.dimen.gif_text_padding);
		int padInt = (int) padding;
		setPadding(padInt, 0, padInt, 0);
		
		setGravity(Gravity.CENTER);
		setIncludeFontPadding(true);

	}
	
	public void bindItem(TextData item) {
		if(item == null) {
			this.item = null;
		}
		else if (this.item != item) {
			// The item is assigned before the setters run, so each setter below also writes its
			// value back into this same item.
			this.item = item;
			setFontIndex(item.getFontId());
			// The item's revision value is used as the alignment code.
			setAlignment(item.getRevision());
			setTextColor(item.getColor());
			setTextSize(getMaxTextSize());
			if(!getText().toString().equals(item.getText())) {
				setText(item.getText());
			}
		}
	}
	
	/**
	 * Measures the wrapped text at textSize within the width minus the compound padding; for
	 * example, a width of 300 with 20 px on each side measures at 260, and the result rectangle
	 * starts at the origin.
	 */
	public Rect measureBounds(int width, float textSize) {
		int availableTextWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
		int measuredHeight = measureTextHeight(getText(), getPaint(), availableTextWidth, textSize);
		return new Rect(0, 0, width, measuredHeight);
	}
	
	 public void applyRect(RectF rect) {
		 setX(rect.left);
		 setY(rect.top);
		 
		 // Adding 0.5 before the cast rounds positive sizes to the nearest pixel, so 120.6 becomes
		 // 121.
		 int width = (int) (rect.width() + 0.5f);
		 int height = (int) (rect.height() + 0.5f);
		 boolean relayout = false;
			
		 if(getWidth() != width || getHeight() != height) {
			 relayout = true;
		 }
		 
		 // Only a size change resets the text and restores the maximum text size before the new
		 // layout params, so the text is refitted from the largest size.
		 if(relayout) {
			 if(item != null) {
				 if(!getText().equals(item.getText())) {
					 setText(item.getText());
				 }
			 }
			 setTextSize(getMaxTextSize());
			 setLayoutParams(new FrameLayout.LayoutParams(width, height));
		 }
		 
		 // The bounds are stored in the item even when the size is unchanged, because the position
		 // may still have moved.
		 syncItemBounds(rect);
	 }
	public int getAlignment() {
		return alignment;
	}

	
	public int getFontIndex() {
		return fontIndex;
	}
	public Integer getStrokeColor() {
		return strokeColor;
	}

	public int getTextColor() {
		return getTextColors().getDefaultColor();
	}

	
	public int getTextHeight() {
		return getHeight();
	}
	
	 	
	public int getTextWidth() {
		return getWidth();
	}

	public float getXPosition() {
		return getX();
	}

	public float getYPosition() {
		return getY();
	}

	public void syncItemBounds(RectF rect) {
		if(item != null) {
			item.setX(rect.left);
			item.setY(rect.top);
			item.setTextWidth((int) (rect.width() + 0.5f));
			item.setTextHeight((int) (rect.height() + 0.5f));
		}
	}

	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Saved so that the fill color can be restored after the stroke pass recolors the text.
		final int currentColor = getCurrentTextColor();
		if (strokeColor != null) {
			final TextPaint paint = getPaint();
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.BEVEL);
			paint.setStrokeMiter(10);
			// The superclass setter is used so that the stroke color is not written into the item
			// through this class's override.
			super.setTextColor(strokeColor);
			// The stroke width is 3% of the text size, so 40 px text gets a 1.2 px outline.
			paint.setStrokeWidth(getTextSize() * 0.03f);
			super.onDraw(canvas);
			paint.setStyle(Paint.Style.FILL);
			super.setTextColor(currentColor);
		} 
	}
	public void setAlignment(int alignment) {
		if(this.alignment != alignment) {
			int textalignment;
			this.alignment = alignment;
			// Codes 0, 1 and 2 map to start, center and end; any other value centers the text but
			// is still stored as given.
			switch(alignment) {
			case 0:
				textalignment = View.TEXT_ALIGNMENT_TEXT_START;
				break;
			case 1:
				textalignment = View.TEXT_ALIGNMENT_CENTER;
				break;
			case 2:
				textalignment = View.TEXT_ALIGNMENT_TEXT_END;
				break;
			default:
				textalignment = View.TEXT_ALIGNMENT_CENTER;
			}
			setTextAlignment(textalignment);
			if(item != null) {
				item.setRevision(this.alignment);
			}
		}
	}
	
	public void setFontIndex(int index) {
		fontIndex = index;
		if(item != null) {
			item.setFontId(index);
		}
	}


	
	public void setStrokeColor(Integer color) {
		strokeColor = color;
		invalidate();
	}

	
	@Override
	public void setTextColor(int color) {
		super.setTextColor(color);
		if(item != null) {
			item.setColor(color);
		}
	}

	@Override
	public void setTextSize(float size) {
		super.setTextSize(size);
		if(item != null) {
			// The new size is passed to the item's setPadding.
			item.setPadding(size);
		}
	}
 
}
