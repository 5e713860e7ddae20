/*
 * Draws a drawable sticker clipped to an outline path, with an outer blurred shadow behind it, a
 * stroked border along the path and an optional nine-patch frame on top. buildPath rebuilds the
 * one shared path and records shape type, line style, corner ratio and rotation as current state,
 * and the shape setters all end there. Border and blur widths are ratios scaled by radius, half
 * the shorter drawable side. So setDrawable must recompute radius before it rebuilds the path and
 * reapplies both widths. draw maps the path through the sticker matrix, paints shadow, clips, then
 * draws the drawable, border and frame.
 */
package com.quarevel.sticker;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import com.quarevel.puzzle.ArcSegment;
import com.quarevel.puzzle.HeartShape;
import com.quarevel.puzzle.PathSegment;
import com.quarevel.puzzle.PathShaper;
import com.quarevel.puzzle.QuadSegment;

/**
 * Drawable sticker clipped to a configurable outline shape, with border,
 * outer shadow and an optional nine-patch frame.
 */
public class OutlineSticker extends DrawableSticker {
	private float rotation = 0f;   
    /**
     * Field initialisers run after the superclass constructor, so this copies the drawableRect
     * that DrawableSticker has already set up.
     */
    private RectF bounds = new RectF(this.drawableRect);
	/**
	 * Half the shorter side, for example 50 for a 200x100 rect; corner size, stroke width, blur
	 * radius and quad segment size all scale from it.
	 */
	private float radius = Math.min(bounds.width(), bounds.height()) / 2;
    private RectF pathBounds;
    /**
     * In the fallback shape branch, 3 selects a quad segment, 2 and 1 arc segments with opposite
     * flags, and anything else a plain segment.
     */
    private int lineStyle = 0;
    private Path path;
	private int shapeType = 1;
    private float cornerRatio = 0.0f;
    private float radiusRatio = .8f;
    private float sizeRatioX = .0f;
    private float sizeRatioY = .298f;
    private PathShaper shapeFactory = new PathShaper();
    private NinePatchDrawable frame;
    private float borderWidth = 0.3f;
    private int borderColor = Color.WHITE;
    private int borderStyle = 0;
    private Paint borderPaint;
    private float blurRadius = 0.15f;
    private int shadowColor =  Color.BLACK;
    private Paint shadowPaint;
    
    @Override    
	public Sticker swapDrawable(Drawable drawable)
	{
		// Routed through setDrawable so bounds, radius, path, border and blur are rebuilt for the
		// new drawable.
		return setDrawable(drawable);
	}    
    @Override
    public Sticker setAlpha(int alpha)
	{
		// Alpha here only reaches the border colour, through setBorderAlpha.
		return setBorderAlpha(alpha);
	}
    
    public OutlineSticker(Drawable drawable)
    {
    	super(drawable);
    	// Builds the first path with rotation 0 and corner ratio 0, so draw has a path to use.
    	setShapeBounds(bounds,0,0);
    	borderPaint = new Paint();
    	borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setAntiAlias(true);
    	borderPaint.setColor(borderColor);
    	shadowPaint = new Paint();
        shadowPaint.setColor(shadowColor);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setAntiAlias(true);
    	// The default border ratio is above zero, so stroke width and dash style are applied at
    	// once.
    	if(borderWidth>0)
    		setBorderWidth(borderWidth);
    	if(blurRadius>0)
    		setBlurRadius(blurRadius);
    	if(frame!=null)
    	{
    		frame.setBounds(drawableRect);
    	}
    }
    
    @Override
    public DrawableSticker setDrawable(Drawable drawable)
    {
    	        
    	// The superclass runs first so drawableRect already holds the new drawable's rect when
    	// bounds and radius are taken from it.
    	super.setDrawable(drawable);        
    	bounds = new RectF(this.drawableRect);
    	radius = Math.min(bounds.width(), bounds.height()) / 2;
    	// Passing 0 for rotation and corner ratio resets both stored values for the new drawable.
    	setShapeBounds(bounds,0,0);
    	setBorderWidth(borderWidth);
    	setBlurRadius(blurRadius);
    	
    	if(frame!=null)
    	{
    		frame.setBounds(drawableRect);
    	}
        return this;
    	    	
    }
        
	@Override
	public void draw(Canvas canvas)
	{		
		canvas.save();
		canvas.concat(getMatrix());
		// The OUTER blur paints only outside the shape's edge, so the shadow shows as a halo
		// around the clipped image; with a zero ratio nothing is drawn, since an unfiltered fill
		// would cover the shape.
		if(blurRadius>0)
		{
			canvas.drawPath(path,shadowPaint);
			 
		}
		// The clip is still active when the border is stroked, so only the inner half of the
		// stroke width stays visible.
		canvas.clipPath(path);
		drawable.setBounds(drawableRect);
		drawable.draw(canvas);
		
		if(borderWidth>0)
			canvas.drawPath(path,borderPaint);
				
		// Restoring drops the clip before the frame, so the frame is drawn at full size over the
		// whole rect.
		canvas.restore();
		
		if(frame!=null)
		{
			canvas.save();
			canvas.concat(getMatrix());
			frame.draw(canvas);
			canvas.restore();
		}
	}    
    
    public void setCornerRatio(float cornerRatio)
    {
    	// Only rebuilds when bounds exist.
    	if(bounds==null)
    	{
    		return;
    	}
    	this.cornerRatio = cornerRatio;
        buildPath(bounds, cornerRatio, rotation, shapeType, lineStyle);       
    }
    public void setSizeRatio(float x , float y)
    {
    	
    	this.sizeRatioX = x;
    	this.sizeRatioY = y;
    	// The sizes only take effect on a rebuild, and only quad segments (line style 3) read
    	// them.
    	setShapeType(shapeType);
    }
    public void setRadiusRatio(float ratio)
    {
    	this.radiusRatio = ratio;
    	// Only arc segments (line styles 1 and 2) read this ratio.
    	setShapeType(shapeType);
    }
    public void setLineStyle(int newLineStyle)
    {
    	System.out.println("Change line style:"+newLineStyle);
    	this.lineStyle = newLineStyle;
        buildPath(bounds, cornerRatio, rotation, shapeType, lineStyle);       
    }
    public void setShapeType(int type)
    {
        this.shapeType= type;
        buildPath(bounds, cornerRatio, rotation, shapeType, lineStyle);
    }

    public void setShapeBounds(RectF bounds ,float rotation, float cornerRatio)
    {
    	buildPath(bounds, cornerRatio, rotation,shapeType, lineStyle);        
    }
    
    /**
     * Stores all shape parameters as current state. Type 1 is a rounded rect with corner
     * cornerRatio*radius, so radius 100 and cornerRatio 0.5 give 50px corners. Type 0 is radial, 2 is a heart, 99
     * is a preset and 100 is an oval. Other types use the segment chosen by lineStyle.
     */
    private void buildPath(RectF rect, float cornerRatio , float rotation, int type, int lineStyle)
    {
    	System.out.println("User sticker:"+rect.width()+","+rect.height());
    	// Some branches below replace path with a new object, so the reset only matters for the
    	// round rect and oval branches.
    	if(path==null)
    		path = new Path();
    	else
    		path.reset();    	
    	    	
        this.rotation = rotation;
        bounds = rect;
        this.lineStyle = lineStyle;
        this.cornerRatio = cornerRatio;
        this.shapeType = type;
        
        if(type==1)
    	{
    		path.addRoundRect(rect, cornerRatio * radius,cornerRatio * radius, Path.Direction.CW);
    		System.out.println("User sticker 2:"+rect.width()+","+rect.height());
    	}        
    	else if (type==0)
    	{
			path = shapeFactory.buildRadialPath(rect, 0);
    	} 
    	else if (type==2)
    	{
    		path = new HeartShape().buildHeartPath(rect);
    	}
    	else if (type==99)
    	{
    		// The preset stores type 5, line style 1 and radius ratio 0.6, so later setters
    		// rebuild it through the fallback branch as type 5 with the same arc segment.
    		this.shapeType = 5;
    		this.lineStyle = 1;
    		this.radiusRatio = .6f;
    		shapeFactory.setSegmentStyle(new ArcSegment(.6f,false));
			path = shapeFactory.buildRadialPath(rect, 5);
    	}
    	else if (type==100)
    	{
    		RectF ovalBounds = rect;
    		// radius is half the shorter side, so this is the long side over the short one.
    		float ratio = Math.max(rect.width(), rect.height()) / (radius * 2);
    		
    		// Only near-square rects are squashed: 200x190 gives radius 95 and ratio 200/190 ≈
    		// 1.05, so margin = 200*0.85/2 = 85 and the oval becomes 200 wide by 170 tall around
    		// the centre.
    		if (ratio < 1.15f) {
    			if (rect.width() >= rect.height()) {
    				float margin = rect.width() * 0.85f / 2.0f;
    				ovalBounds = new RectF(rect.left, rect.centerY() - margin, rect.right,
    						rect.centerY() + margin);
    			} else {
    				float margin = rect.height() * 0.85f / 2.0f;
    				ovalBounds = new RectF(rect.centerX() - margin, rect.top,
    						rect.centerX() + margin, rect.bottom);
    			}
    		}
    		path.addOval(ovalBounds, Path.Direction.CW);
    	}    	
    	else
    	{
    		
	    	PathSegment segment;

			if(lineStyle==3)
			{
				// Sizes are cut to whole pixels: sizeRatioY 0.298 with radius 100 gives 29, and
				// the default sizeRatioX gives 0.
				segment = new QuadSegment((int) (this.sizeRatioX * radius),(int) (this.sizeRatioY * radius));
			}
			else if(lineStyle==2)
			{
				segment = new ArcSegment(radiusRatio,true);
			}
			else if(lineStyle==1)
			{
				segment = new ArcSegment(radiusRatio,false);
			}
			else
			{
				segment = new PathSegment();
			}
			shapeFactory.setSegmentStyle(segment);
    		// The corner size passed on is cornerRatio*radius, the same measure the round rect
    		// branch uses.
    		path = shapeFactory.buildShape(rect, this.shapeType,cornerRatio * radius);
    	}
        
      	pathBounds = new RectF();
        // Shapes above type 1 ignore the rotation argument; odd types from 3 up turn 270° first,
        // then each is moved so its bounding box is centred in rect.
        if(this.shapeType>1)
        {
			Matrix matrix = new Matrix();
			if (this.shapeType >= 3 && this.shapeType % 2 == 1) {
				matrix.setRotate(270, rect.centerX(), rect.centerY());
				path.transform(matrix);
			}
            path.computeBounds(pathBounds, true);
            
            // For rect 0..200 x 0..100 and path bounds 10..110 x 20..80, dx = 0 - 10 + (200 -
            // 100)/2 = 40 and dy = 0 - 20 + (100 - 60)/2 = 0, so the path ends up at 50..150 x
            // 20..80.
            matrix.setTranslate( rect.left - this.pathBounds.left + (rect.width() - pathBounds.width()) / 2,
    				rect.top - this.pathBounds.top + (rect.height() -  pathBounds.height()) / 2);
            path.transform(matrix);
        }
        else if(rotation>5)
        {
	        Matrix matrix = new Matrix();
	        // Turns about the shape's own centre.
	        path.computeBounds(pathBounds, true);
	        matrix.postRotate(rotation, pathBounds.centerX(), pathBounds.centerY());
	        path.transform(matrix);
        }
        // Recomputed after every branch so pathBounds matches the final path.
        path.computeBounds(pathBounds, true);
        
    }
    
    public void setBorderWidth(float ratio)
	{
		borderWidth = ratio;
		// A zero ratio clears only the dash effect; draw skips the border altogether because it
		// checks borderWidth.
		if(borderWidth==0)
			borderPaint.setPathEffect(null);
		else
		{
			borderPaint.setStrokeWidth(computeStrokeWidth(borderWidth));
			// The dash style is reapplied because its dash and dot lengths are derived from the
			// stroke width.
			setBorderStyle(borderStyle);
		}
	}	
	private float computeStrokeWidth(float ratio)
	{
		// For example ratio 0.3 and radius 100 give a 12px stroke; blur radius uses the same
		// formula.
		return ratio * radius * .4f;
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
		// Each pattern is sized from the stroke width w: style 1 stamps circles of diameter w
		// every w pixels, style 2 alternates w dash and w/2 gap, and style 3 repeats a 2w dash,
		// w/2 gap, w dash and w/2 gap.
		float strokeWidth = computeStrokeWidth(this.borderWidth);
		if(style==1)//dot
		{
			Path p = new Path();
			p.addCircle(0, 0, strokeWidth/2, Path.Direction.CW);
			PathDashPathEffect effect =  new PathDashPathEffect(p,strokeWidth,0, PathDashPathEffect.Style.ROTATE);
			borderPaint.setPathEffect(effect);
		}
		if(style==2)//short dash
		{
			DashPathEffect effect =  new DashPathEffect(new float[] { strokeWidth, strokeWidth/2 },0);
			borderPaint.setPathEffect(effect);
		}
		if(style==3)//shortDot
		{
			DashPathEffect effect =  new DashPathEffect(new float[] { 2*strokeWidth, strokeWidth/2,strokeWidth,strokeWidth/2},0);
			borderPaint.setPathEffect(effect);
		}
	}
	
	
	@Override
	public DrawableSticker setBorderAlpha(int alpha)
	{
		super.setBorderAlpha(alpha);
		// Replaces the colour's top byte, so alpha 128 on opaque white gives 0x80FFFFFF; a later
		// setBorderColor brings in that colour's own alpha instead.
		borderColor = withAlpha(alpha, borderColor);
		borderPaint.setColor(borderColor);
		return this;
	}
	private int withAlpha( int alpha, int baseColor ) {
	    return (alpha << 24) | (baseColor & 0xffffff);
	}
	
	public int getShapeType()
	{
		return shapeType;
	}
	public int getLineStyle()
	{
		return lineStyle;
	}
	public float getCornerRatio()
	{
		return cornerRatio;
	}
	
	public float getRadiusRatio()
	{
		return radiusRatio;
	}
	
	public float getSizeRatioX()
	{
		return sizeRatioX;
	}
	
	public float getSizeRatioY()
	{
		return sizeRatioY;
	}
	
	public void setFrame(NinePatchDrawable borderDrawable)
	{
		frame = borderDrawable;		
		if(frame!=null)
		{
			// The frame takes the drawable rect as it is now and is drawn in draw under the
			// sticker matrix without the clip.
			frame.setBounds(drawableRect);
			System.out.println("Frame Bound:"+drawableRect.width()+","+drawableRect.height());
		}
	}
	public void setBlurRadius(float ratio)
	{
		blurRadius = ratio;
		// A zero ratio removes the blur filter, and draw then skips the shadow as well.
		if(blurRadius == 0)
			shadowPaint.setMaskFilter(null);
		else
		{			
			// The blur radius follows the stroke formula: the default 0.15 with radius 100 gives
			// 6px.
			BlurMaskFilter shadowFilter = new BlurMaskFilter(computeStrokeWidth(blurRadius), BlurMaskFilter.Blur.OUTER);
	    	shadowPaint.setMaskFilter(shadowFilter);
		}
	}
	public float getBlurRadius()
	{
		return blurRadius;
	}
	public void setShadowColor(int color)
	{
		shadowColor = color;
		shadowPaint.setColor(shadowColor);
	}
}
