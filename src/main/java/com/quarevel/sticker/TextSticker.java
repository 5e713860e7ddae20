/*
 * Draws a text sticker: a background drawable and optional rectangular border, then text wrapped
 * by a StaticLayout inside an inset text box, all under the sticker matrix. One TextPaint holds
 * size, typeface, colour, shader, shadow and alpha, and the layouts are built from it.
 * updateLayout searches for a text size that fits the shared static maxWidth and maxHeight, then
 * resizes both boxes around the result. draw uses layout without a null check, so a layout has to
 * be built before the first draw. Background setters swap in GradientDrawable-based drawables
 * sized to the current drawable bounds.
 */
package com.quarevel.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.quarevel.goodnighttext.R;

public class TextSticker extends Sticker {
	/**
	 * Static, so every instance fits against the same limits; updateLayout does nothing while
	 * either is zero or less after int truncation.
	 */
	public static float maxWidth;
	public static float maxHeight;
	private Drawable drawable;
	/**
	 * Where the text layer is drawn, in drawable coordinates; draw translates by its left and top.
	 */
	private Rect textBounds;
	private Rect drawableBounds;
	private float textSize = 0;
	private float minTextSize;
	private float maxTextSize;
	private Alignment alignment;
	private float spacingMult = 1.0f;
	private float spacingAdd = 0.0f;
	private final TextPaint textPaint;
	private final Context context;
	private StaticLayout layout;
	private String text;
	private float shadowRadius = 0.0f;
	private int shadowColor = Color.BLACK;
	private boolean hasStroke = false;
	private float strokeWidth;
	private int strokeColor = Color.GREEN;
	/**
	 * Alpha that adjustAlpha applies to text, shadow and stroke colours.
	 */
	private int textAlpha = 255;
	// The paint's own default, so a stroke set before any text colour keeps the fill visible.
	private int textColor = Color.BLACK;
	/**
	 * Ratio of the drawable's shorter side; zero means no border is drawn.
	 */
	private float borderWidth = 0;
	private int borderColor = Color.WHITE;
	private int borderStyle = 0;
	private Paint borderPaint;

	public TextSticker(Context context, Typeface typeface) {       
		this(context, null, typeface);
	}
	
	@Override
	public Sticker swapDrawable(Drawable drawable)
	{
		return setDrawable(drawable);
	}
	@Override
	public Sticker setAlpha(int alpha)
	{
		return setAlphaValue(alpha);
	}
	public TextSticker(Context context, Drawable drawable, Typeface typeface) {
		this.context = context;
		this.drawable = drawable;
		if(drawable == null)
		{
			// mutate gives this sticker its own drawable state, so making it transparent does not
			// change other users of the same resource; the cast requires the resource to be a
			// GradientDrawable.
			this.drawable = ContextCompat.getDrawable(context,R.drawable.sticker_transparent_background).mutate();
			((GradientDrawable)this.drawable).setColor(Color.TRANSPARENT);
		}
		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		

		int width = this.drawable.getIntrinsicWidth();
		int height = this.drawable.getIntrinsicHeight();
		drawableBounds = new Rect(0, 0, width, height);
		// Insets the text box by 7% on each side. The far factor (1 - .07) is just under 0.93 as a
		// double, so a 200px side gives the range 14..185 after int truncation.
		textBounds = new Rect((int)(drawableBounds.width()*.07), (int)(drawableBounds.height()*.07) , (int)(drawableBounds.width()*(1 - .07)), (int)(drawableBounds.height()*(1 - .07)));
		// Sizes come out in pixels through scaledDensity; at scaledDensity 2 the range is 20 to
		// 64px, and fitting starts at the top of it.
		minTextSize = spToPx(10);
		
		maxTextSize = spToPx(32);
		textSize = maxTextSize;
		alignment = Alignment.ALIGN_CENTER;

		textPaint.setTextSize(maxTextSize);

		if (typeface != null) {
			textPaint.setTypeface(typeface);
		}
		initBorderPaint();
	}

	private void initBorderPaint()
	{
		borderPaint = new Paint();
		borderPaint.setStyle(Paint.Style.STROKE);	
		borderPaint.setAntiAlias(true);		
		borderPaint.setColor(Color.parseColor("#FF4444"));
	}

	@Override
	public void draw(Canvas canvas) {
		Matrix matrix = getMatrix();
		canvas.save();
		canvas.concat(matrix);
		// The background and border pass is restored before the text pass, so the text translate
		// does not shift the background.
		if (drawable != null) {
			drawable.setBounds(drawableBounds);
			drawable.draw(canvas);
		}
		if(borderWidth>0)
			canvas.drawRect(drawableBounds.left, drawableBounds.top, drawableBounds.right, drawableBounds.bottom, borderPaint);
		
		canvas.restore();
		
		canvas.save();
		canvas.concat(matrix);
		canvas.translate(textBounds.left, textBounds.top);
		// The outline is stroked first with no shader, then the fill is drawn over it with the
		// shader and text colour restored. The fill covers the inner half of the stroke, so about
		// half the stroke width shows outside each glyph.
		if(hasStroke)
		{
			textPaint.setStyle(Paint.Style.STROKE);

			textPaint.setStrokeJoin(Join.MITER);
			textPaint.setStrokeMiter(10);
			textPaint.setColor(strokeColor);
			textPaint.setStrokeWidth(strokeWidth);
			Shader tempShader = textPaint.getShader();
			textPaint.setShader(null);
			layout.draw(canvas);			
			textPaint.setStyle(Paint.Style.FILL);
			textPaint.setShader(tempShader);
			textPaint.setColor(textColor);
			layout.draw(canvas);
		}
		else
			layout.draw(canvas);
		
		
		canvas.restore();	
	}

	@Override
	public int getWidth() {
		return drawableBounds.width();
	}

	@Override
	public int getHeight() {
		return drawableBounds.height();
	}

	@Override
	public void release() {
		super.release();
		// draw checks drawable for null after this, but not layout.
		drawable = null;
	}
	public TextSticker setAlphaValue(int alphaValue)
	{		
		System.out.println("Alpha:"+alphaValue);
		textAlpha = alphaValue;
		// All colours are forced to the new alpha: 128 turns 0xFF000000 into 0x80000000.
		textColor = adjustAlpha(textColor,true);
		if(shadowRadius>0)
		{
			// Only the stored colour changes here; the paint's shadow layer takes it on the next
			// setShadow call.
			shadowColor = adjustAlpha(shadowColor,true);
		}
		if(hasStroke)
		{
			strokeColor = adjustAlpha(strokeColor,true);	
		}
		textPaint.setAlpha(alphaValue);
		return this;
	}
	@Override
	public Drawable getDrawable() {
		return drawable;
	}

	public TextSticker setDrawable(Drawable drawable) {
		this.drawable = drawable;
		// getWidth and getHeight read drawableBounds, so the new drawable keeps the current size
		// rather than its own intrinsic size.
		drawableBounds.set(0, 0, getWidth(), getHeight());
		// Resets the text box to the same 7% inset as the constructor.
		textBounds = new Rect((int)(drawableBounds.width()*.07), (int)(drawableBounds.height()*.07) , (int)(drawableBounds.width()*(1 - .07)), (int)(drawableBounds.height()*(1 - .07)));
		return this;
	}
	public TextSticker setTypeface(Typeface typeface) {
		if(textPaint.getTypeface()!=null)
		{
			// The current bold and italic style carries over to the new family.
			int style = textPaint.getTypeface().getStyle();
			textPaint.setTypeface(Typeface.create(typeface,style));
		}
		else
			textPaint.setTypeface(typeface);
		// A refit follows because new glyph metrics change the measured height.
		updateLayout();
		return this;
	}
	public void applyStyle(int style)
	{		
		// Values other than 0 to 3 are ignored. No layout is rebuilt, so line breaks stay as
		// measured until updateLayout runs again.
		switch(style)
		{
		case 0: // Bold
			toggleBold();
			break;
		case 1: //Italic
			toggleItalic();
			break;
		case 2: //Underline
			toggleUnderline();
			break;
		case 3: // Strike Thru
			toggleStrikeThru();			
			break;
		}
	}
	private void toggleBold() {
		// A sticker built without a typeface draws in the default one.
		Typeface tf = textPaint.getTypeface() != null ? textPaint.getTypeface() : Typeface.DEFAULT;
		int style = tf.getStyle();
		int styleToApply = style;
		if (tf.isBold()) {
			// XOR clears only the bold bit: BOLD_ITALIC (3) becomes ITALIC (2).
			styleToApply = style ^ Typeface.BOLD;
		} else {
			styleToApply |= Typeface.BOLD;
		}
		textPaint.setTypeface(Typeface.create(tf, styleToApply));

	}
	private void toggleItalic()
	{
		// A sticker built without a typeface draws in the default one.
		Typeface tf = textPaint.getTypeface() != null ? textPaint.getTypeface() : Typeface.DEFAULT;
		int style = tf.getStyle();
		int styleToApply = style;
		if (tf.isItalic()) {
			styleToApply = style ^ Typeface.ITALIC;
		} else {
			styleToApply |= Typeface.ITALIC;
		}
		textPaint.setTypeface(Typeface.create(tf, styleToApply));
	}
	private void toggleUnderline()
	{		
		textPaint.setUnderlineText(!textPaint.isUnderlineText());
	}
	private void toggleStrikeThru()
	{		
		textPaint.setStrikeThruText(!textPaint.isStrikeThruText());
	}
	private int adjustAlpha(int color, boolean force)
	{
		int alpha = Color.alpha(color);
		// The force flag is combined by OR with the rest of the test. Without it, an opaque colour
		// takes textAlpha unless that is 255. Otherwise the colour is kept and textAlpha adopts
		// its alpha. With textAlpha 128, 0xFFFF0000 becomes 0x80FF0000, while 0x40FF0000 is kept
		// and sets textAlpha to 64.
		if(force || alpha>=255 && textAlpha!=255)
		{
			System.out.println("adjust alpha:"+alpha+", textalpha:"+textAlpha);
			int  red = Color.red(color);
		    int  green = Color.green(color);
		    int  blue = Color.blue(color);
		    return Color.argb(textAlpha, red, green, blue);
		}
		else
		{
			textAlpha = alpha;
		}
		return color;
	}
	public TextSticker setTextColor(int color) {
		textColor = adjustAlpha(color,false);
		System.out.println("setTextColor alpha:"+Color.alpha(textColor));
		textPaint.setColor(textColor);
		// A shader would paint over the plain colour, so it is cleared.
		textPaint.setShader(null);
		return this;
	}
	public void setLinearGradient(boolean isHorizontal, boolean isVertical, int[] gradArray,float[] gradPosition, int degree, TileMode tileMode)
	{
		// A direction that is not selected gets a zero extent, so only the chosen axes carry the
		// gradient. Coordinates are in the text layer, which draw shifts by textBounds left and
		// top.
		float height = isVertical?getHeight():0;
		float width =  isHorizontal?getWidth():0;			
		Shader shader = new LinearGradient(0,0,width,height,gradArray,gradPosition,tileMode);
		// The rotation turns about the origin, and only positive angles are applied.
		if(degree>0)
		{
			Matrix matrix = new Matrix();
			matrix.setRotate(degree);
			shader.setLocalMatrix(matrix);				
		}
		textPaint.setDither(true);
		textPaint.setShader(shader);
	}
	public void setRadialGradient(int[] gradArray,float[] gradPosition, TileMode tileMode)
	{			
		// Centre and radius come from the drawable size but are placed in the shifted text layer,
		// so the centre lands at textBounds.left + width/2 on screen.
		Shader shader = new RadialGradient(getWidth()/2, getHeight()/2, getWidth()/2,gradArray, gradPosition, tileMode);				
		textPaint.setDither(true);
		textPaint.setShader(shader);			
	}

	public void setBitmapShader(Bitmap bmp)
	{
		
		BitmapShader shader = new BitmapShader(bmp,TileMode.REPEAT , TileMode.REPEAT);
		// The bitmap only fills glyphs under FILL style, so the style is set here as well.
		textPaint.setStyle(Style.FILL);
		textPaint.setShader(shader);
	}
	
	public TextSticker setAlignment(Alignment alignment) {
		this.alignment = alignment;
		// Rebuilds at the current text size and box width without refitting.
		layout = new StaticLayout(text, textPaint, textBounds.width(), alignment, spacingMult, spacingAdd, true);
		return this;
	}

	public TextSticker setSpacingAdd(float spacingAdd) {
		this.spacingAdd = spacingAdd;
		
		// This layout is replaced by the refit below whenever updateLayout gets past its early
		// return.
		layout = new StaticLayout(text, textPaint, textBounds.width(), alignment, spacingMult, this.spacingAdd, true);
		updateLayout();
		return this;
	}
	public float getSpacingAdd()
	{
		return this.spacingAdd;
	}

	public TextSticker setText(String text) {
		// Stores the text only; nothing changes on screen until a layout is rebuilt.
		this.text = text;
		return this;
	}

	public String getText() {
		return text;
	}
	
	/**
	 * Refits the text. The size steps down by 2px until the text, wrapped at maxWidth, fits
	 * maxHeight or reaches minTextSize. Below that point the allowed height grows by 1sp per pass
	 * instead. The text box and drawable are then resized around the result.
	 */
	public TextSticker updateLayout() {
		int availableWidth = (int) maxWidth;
		int availableHeight = (int) maxHeight;
		
		CharSequence text = getText();
		if (text == null || text.length() <= 0 || availableWidth <= 0 || availableHeight <= 0 || maxTextSize <= 0) {
			return this;
		}
		// The search starts from the last fitted size, not the maximum.
		float targetTextSize = textSize;
		
		float textHeight = measureHeight(text, availableWidth, targetTextSize);
		// Shorter than the current text box means there is room, so the search restarts
		// from maxTextSize.
		if(textHeight<textBounds.height())
		{
			targetTextSize = maxTextSize;
		}
		
		
		// Once the size reaches minTextSize it stops shrinking, and the allowed height grows by
		// 1sp each pass until the text fits, so the loop always ends.
		while (textHeight > availableHeight) {
			targetTextSize = Math.max(targetTextSize - 2, minTextSize);
			textHeight = measureHeight(text, availableWidth, targetTextSize);
			if (targetTextSize <= minTextSize) {
				availableHeight+= spToPx(1);
				textHeight = measureHeight(text, availableWidth, targetTextSize);
			}
		}
						
		// measureHeight left the paint at the last size it tried, so the chosen size is set again.
		textPaint.setTextSize(targetTextSize);
		TextPaint tempPaint = new TextPaint(textPaint);
		tempPaint.setTextSize(targetTextSize);
		// An unbounded width means lines break only at explicit newlines, so the box width below
		// is the widest such line, not a width wrapped at maxWidth.
		StaticLayout tempLayout = new StaticLayout(text, tempPaint, Integer.MAX_VALUE, Alignment.ALIGN_NORMAL, spacingMult, spacingAdd, false);

		int finalWidth = (int) Math.ceil(getMaxLineWidth(tempLayout));
		// With a 300x100 line block: left 21, top 7, right 321, bottom 107, and a 342x114
		// drawable, which leaves a 21px and a 7px margin on opposite sides.
		int left = (int)(finalWidth*.07);
		int top = (int)(tempLayout.getHeight()*.07) ;
		int right = finalWidth +left;
		int bottom = tempLayout.getHeight() + top;
		textBounds = new Rect(left, top, right,bottom);
		// The background drawable is not resized here; draw sets its bounds from drawableBounds on
		// every frame.
		drawableBounds = new Rect(0, 0, (int)(textBounds.width()*(1 + 2 * .07)), (int)(textBounds.height()*(1 + 2 * .07)));
		System.out.println("Rect:"+drawableBounds.width()+","+drawableBounds.height());
		
		layout = new StaticLayout(this.text, textPaint, textBounds.width(), alignment, spacingMult, spacingAdd, true);
		return this;
	}
	
	   private float getMaxLineWidth(StaticLayout textLayout) 
	   {
		   // Starts at 0, so a layout with no lines gives width 0.
		   float widest = 0.0f;
		   int lineCount = textLayout.getLineCount();
		   for (int i = 0; i < lineCount; i++) {
		      if(textLayout.getLineWidth(i)>widest)
		      {
		    	  
		    	   widest = textLayout.getLineWidth(i);
		      }
		   }      
		   return widest;
	   } 
	
	protected float measureHeight(CharSequence text, int width, float textSize) {
		// Side effect: the shared paint keeps this size after the call.
		textPaint.setTextSize(textSize);
		StaticLayout staticLayout = new StaticLayout(text, textPaint , width, Alignment.ALIGN_NORMAL, spacingMult, spacingAdd, true);
		return staticLayout.getHeight();
	}

	private float spToPx(float sp) {
		return sp * context.getResources().getDisplayMetrics().scaledDensity;
	}
	@Override
	public int getAlpha()
	{
		return this.textPaint.getAlpha();
	}
	public void setShadow(float radius, int color)
	{
		this.shadowRadius = radius;
		this.shadowColor = color;
		if(radius==0)
		{
			textPaint.clearShadowLayer();			
		}
		else
		{
			// Zero offsets centre the shadow under the glyphs.
			textPaint.setShadowLayer(radius, 0, 0, color);
		}
	}
	public void setShadowRadius(float radius)
	{
		setShadow(radius,shadowColor);	
	}
	public void setShadowColor(int color)
	{
		setShadow(shadowRadius,color);	
	}
	public float getShadowRadius()
	{
		return shadowRadius;
	}
	public int getShadowColor()
	{
		return shadowColor;
	}
	
	public void setStroke( float width, int color)
	{
		strokeWidth = width;
		// A zero width only turns the stroke off; the stroke colour is kept for the next enable.
		if(width==0)
			hasStroke = false;
		else
		{
			hasStroke = true;
			System.out.println("enabled Stroke "+strokeWidth);
			// Not forced, so an opaque stroke colour takes the current textAlpha.
			strokeColor =  adjustAlpha(color,false);
		}
	}
	public void setStrokeWidth(float width)
	{
		setStroke(width,strokeColor);
	}
	public void setStrokeColor(int color)
	{
		setStroke(strokeWidth,color);
	}
	public float getStrokeWidth()
	{
		// Reports 0 while the stroke is off, even if a width is stored.
		if(hasStroke)
			return strokeWidth;
		else
			return 0;
	}
	public int getStrokeColor()
	{
		return strokeColor;
	}

	
	public void setDrawableColor(int color)
	{
		Drawable sticker_bg_drawable = ContextCompat.getDrawable(context,R.drawable.sticker_transparent_background);
		// A new drawable from the constant state, mutated, keeps this colour change from reaching
		// other users of the resource.
		Drawable newBg = sticker_bg_drawable.getConstantState().newDrawable().mutate();
		((GradientDrawable)newBg).setColor(color);
		((GradientDrawable)newBg).setSize(drawableBounds.width(),drawableBounds.height());
		drawable = newBg;		
		
	}
	public void setTransparentBackground()
	{
		GradientDrawable backgroundDrawable = ((GradientDrawable)ContextCompat.getDrawable(context,R.drawable.sticker_transparent_background).mutate());
		backgroundDrawable.setColor(Color.TRANSPARENT);
		backgroundDrawable.setSize(drawableBounds.width(),drawableBounds.height());
		drawable = backgroundDrawable;
	}
	public void setLinearGradientDrawable(Orientation orientation,int[] colors)
	{
		
		GradientDrawable backgroundDrawable = new GradientDrawable(orientation,colors);
		backgroundDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		backgroundDrawable.setSize(drawableBounds.width(),drawableBounds.height());
		drawable = backgroundDrawable;
	}
	public void setRadialGradientDrawable(Orientation orientation,int[] colors)
	{
		GradientDrawable backgroundDrawable = new GradientDrawable(orientation,colors);
		backgroundDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
		// The radius is the longer side, so the gradient reaches every corner from the centre.
		backgroundDrawable.setGradientRadius(Math.max(drawableBounds.width(), drawableBounds.height()));
		backgroundDrawable.setGradientCenter(.5f, .5f);
		backgroundDrawable.setSize(drawableBounds.width(),drawableBounds.height());
		drawable = backgroundDrawable;
	}
	public void setTiledBackground(BitmapDrawable tileDrawable)
	{
		// The tile repeats over the whole bounds that draw gives the layer drawable, on top of the
		// unmodified background shape.
		tileDrawable.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
		GradientDrawable backgroundDrawable = ((GradientDrawable)ContextCompat.getDrawable(context,R.drawable.sticker_transparent_background).mutate());
		backgroundDrawable.setSize(drawableBounds.width(),drawableBounds.height());
		Drawable[] layers = { backgroundDrawable, tileDrawable};        	
		drawable = new LayerDrawable(layers);
	}	
	public void setBorderWidth(float ratio)
	{
		borderWidth = ratio;
		if(borderWidth==0)
			borderPaint.setPathEffect(null);
		else
		{
			// The width comes from the size at call time: ratio 0.5 on a 342x114 drawable gives
			// 0.5*114*0.2 = 11.4px. A later refit does not recompute it.
			borderPaint.setStrokeWidth(computeBorderWidth());
			setBorderStyle(borderStyle);
		}
	}
	
	private float computeBorderWidth()
	{
		return borderWidth * Math.min(getWidth(), getHeight()) * .2f;
	}
	
	public float getBorderWidth()
	{
		return borderWidth;
	}
	public void setBorderColor(int color)
	{
		borderColor = color;	
		borderPaint.setColor(borderColor);
	}
	public void setBorderStyle(int style)
	{
		this.borderStyle = style;
		if(style==0)
		{
			borderPaint.setPathEffect(null);
			return;
		}
		// Patterns scale with line width w as in the stroke styles: circles of diameter w every w,
		// a w dash with w/2 gap, or 2w, w/2, w, w/2.
		float lineWidth = computeBorderWidth();
		if(style==1)//dot
		{
			Path p = new Path();
			p.addCircle(0, 0, lineWidth/2, Path.Direction.CW);
			PathDashPathEffect effect =  new PathDashPathEffect(p,lineWidth,0, PathDashPathEffect.Style.ROTATE);
			borderPaint.setPathEffect(effect);
		}
		if(style==2)//short dash
		{
			DashPathEffect effect =  new DashPathEffect(new float[] { lineWidth, lineWidth/2 },0);
			borderPaint.setPathEffect(effect);
		}
		if(style==3)//shortDot
		{
			DashPathEffect effect =  new DashPathEffect(new float[] { 2*lineWidth, lineWidth/2,lineWidth,lineWidth/2},0);
			borderPaint.setPathEffect(effect);
		}
	}
}
