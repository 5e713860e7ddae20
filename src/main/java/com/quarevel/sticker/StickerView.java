/*
 * Lays out, draws and edits a stack of stickers on top of this layout's own children. The stack is
 * an optional grid fill, then the pieces whose fixed flag is set, the background (hidden in clip
 * mode), the remaining pieces, an effect layer and the free stickers, with a border and corner
 * icons for the selection. A touch first hits onInterceptTouchEvent, which hit-tests the down
 * point, then onTouchEvent passes it to handleDown, handleMove and handleUp. Those share
 * downX/downY, midPoint, oldDistance, oldRotation and savedMatrix, and each move rebuilds the
 * sticker matrix from the snapshot. fitBackgroundTo must run before stickers or pieces are placed,
 * because it sets imageBounds, which placement, constraints, clipping and renderToBitmap all read.
 */
package com.quarevel.sticker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.SystemClock;
import android.support.annotation.ColorInt;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.quarevel.goodnighttext.R;
import com.quarevel.puzzle.ShapeConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * currentSticker may point to a free sticker from stickers or to a piece from clipStickers, so
 * most methods test its type before acting.
 */
public class StickerView extends FrameLayout {

    public static final String TAG = "StickerView";
    /**
     * 图标缩放比例
     */
    private float scale = 1.0f;

    /**
     * 图标位置
     */
    public static final int BUTTON_TYPE_DELETE = 0;
    /**
     * drawStickers switches on icon.getPosition() with cases 0 to 3, one per mapped corner, so
     * these values also act as corner slots and two icons with the same value share a corner.
     */
    public static final int BUTTON_TYPE_FLIP = 1;
    public static final int BUTTON_TYPE_ROTATE = 2;
    public static final int BUTTON_TYPE_SCALE = 3;

    /**
     * 画布上所有的Sticker
     */
    private final List<Sticker> stickers = new ArrayList<>();

    /**
     * 裁剪图形
     */
    private final List<ClipSticker> clipStickers = new ArrayList<>();

    /**
     * 背景图片
     */
    private DrawableSticker backgroundSticker = null;

    /**
     * 矢量的Grid
     */
    private DrawableSticker gridSticker = null;


    /**
     * 特效图片
     */
    private Sticker effectSticker = null;

    /**
     * 常规图标集合（基类）
     */
    private final List<StickerIcon> defaultIcons = new ArrayList<>(4);

    /**
     * 文字图标集合
     */
    private final List<StickerIcon> editModeIcons = new ArrayList<>(4);
    /**
     * Icon set shown when the selection is a ClipSticker: handleDown swaps icons between this
     * list, defaultIcons and editModeIcons according to the selected sticker's type.
     */
    private final List<StickerIcon> changeModeIcons = new ArrayList<>(4);


    /**
     * 选中图片边框样式
     */
    private final Paint borderPaint = new Paint();

    /**
     * View大小
     */
    private final RectF layoutBounds = new RectF();

    /**
     * 单位矩阵
     */
    private final Matrix identityMatrix = new Matrix();

    /**
     * 保存矩阵
     */
    private final Matrix savedMatrix = new Matrix();

    /**
     * 工作矩阵
     */
    private final Matrix workMatrix = new Matrix();

    /**
     * 绘制图标时的四个角点
     */
    private final float[] cornerPoints = new float[8];
    /**
     * 绘制图标时的四个角点
     * Unmapped corners from getCorners, passed to mapCorners as the source.
     */
    private final float[] tempPoints = new float[8];

    /**
     * Scratch buffers passed to getCenter; srcPoint is also reused by isStickerHit to pack a touch
     * point, so none of these hold state between calls.
     */
    private final float[] dstPoint = new float[2];
    /**
     * Separate from midPoint so constrainSticker can find the center during a drag without moving
     * the gesture pivot.
     */
    private final PointF tmpCenter = new PointF();


    private final float[] srcPoint = new float[2];
    /**
     * Pivot of the current gesture, set by handleDown to the selection's center or by a second
     * finger to the midpoint of two pointers; midPointOf and getStickerCenter return this same
     * object.
     */
    private PointF midPoint = new PointF();
    //点
    private float downX;
    /**
     * downX/downY hold the first finger's down point; the hit tests read these fields rather than
     * the event, so they must be set before findIconAtTouch or findStickerAtTouch runs.
     */
    private float downY;

    /**
     * 是否展示图标
     */
    private final boolean showIcons;
    /**
     * 是否展示边框
     */
    private final boolean showBorder;
    /**
     * 是否将选中图片设置为最前面一致
     */
    private final boolean bringToFront;

    //  移动最小值
    private final int touchSlop;
    /**
     * Baseline distance and angle taken when a gesture starts; moves compare against them to get a
     * scale ratio and a rotation delta.
     */
    private float oldDistance = 0f;
    private float oldRotation = 0f;

    /**
     * One of the ActionMode values; handleMove and handleUp branch on it.
     */
    private int touchMode = ActionMode.NONE;
    /**
     * Uptime in ms of the previous finger-up of any kind, used for double-tap detection.
     */
    private long lastTapTime = 0;

    private OnStickerOperationListener operationListener;
    /**
     * When set, touch goes to the FrameLayout defaults and no border or icons are drawn.
     */
    private boolean locked;
    /**
     * When set, drags call constrainSticker after each move.
     */
    private boolean constrained;
    /**
     * Two ups closer than this many ms count as a double tap; only a getter exposes it.
     */
    private int minClickDelayTime = 200; //双击最大间隔

    private StickerIcon currentIcon;
    /**
     * The selected sticker; null means nothing is selected and no border or icons are drawn.
     */
    private Sticker currentSticker;

    /**
     * Set only by enterGridMode; it hides the background, strokes piece outlines, highlights the
     * selected piece and makes clean piece layouts fill their bounds.
     */
    private boolean clipMode = false;

    private boolean hasClipLayout = false;
    /**
     * Piece layouts whose point coordinates are fractions of the background's unscaled size.
     */
    private List<ShapeConfig> pieces;

    /**
     * cornerRadius and gridDistance are handed to every piece unchanged through the getConvert
     * methods.
     */
    private float cornerRadius = 0;
    private float gridDistance = 0;

    /**
     * redPaint and yellowPaint are built in setPieces and gridPaint in enterGridMode, so
     * replace-mode and clip-mode drawing need those calls to have happened first.
     */
    private Paint redPaint;
    private Paint yellowPaint;
    private Paint gridPaint;
    //描边宽度
    private float gridStrokeWidth = 0;
    //描边颜色
    private int gridStrokeColor = Color.LTGRAY;
    //笔刷效果 0无 1圆点 2虚线 3点划线
    private int gridStrokeType = 0;

    /**
     * While set, touches skip free stickers and a tapped piece swaps its image with the selection.
     */
    private boolean replaceMode = false;
    /**
     * Last piece chosen by a touch or by setClipImage; it outlives currentSticker being cleared in
     * most paths.
     */
    private ClipSticker currentClipSticker;


    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Slop in pixels under which a down-up pair counts as a tap rather than a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        TypedArray a = null;
        try {
            a = context.obtainStyledAttributes(attrs, R.styleable.StickerView);
            showIcons = a.getBoolean(R.styleable.StickerView_showIcons, false);
            showBorder = a.getBoolean(R.styleable.StickerView_showBorder, false);
            bringToFront = a.getBoolean(R.styleable.StickerView_bringToFrontCurrentSticker, false);

            borderPaint.setAntiAlias(true);
            borderPaint.setColor(a.getColor(R.styleable.StickerView_borderColor, Color.BLACK));
            borderPaint.setAlpha(a.getInteger(R.styleable.StickerView_borderAlpha, 128));

            // Icon and empty-piece scale from screen width and density; for example, 1080 px wide
            // at density 3 gives 1080 / 960 * 3 = 3.375.
            scale = getResources().getDisplayMetrics().widthPixels / 960f * getResources().getDisplayMetrics().density;
            Log.i(TAG, "Sticker Scale:" + scale);

            initIcons();


        } finally {
            // The TypedArray is recycled even if reading an attribute throws.
            if (a != null) {
                a.recycle();
            }
        }


        // Forces software rendering for this view and its children.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);


    }


    /**
     * Reads a drawable from the app's assets; if opening fails the exception is logged and the
     * null stream still goes through the try-with-resources, which skips close for a null
     * resource.
     */
    private Drawable loadAssetDrawable(String assetPath) {
        // get input stream
        InputStream ims = null;
        try {
            ims = getContext().getAssets().open(assetPath);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // load image as Drawable; the stream is closed afterwards
        try (InputStream in = ims) {
            // The stream is closed when this block exits, after the drawable is decoded.
            return Drawable.createFromStream(in, null);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Builds six icons and shares the same instances across three lists, so changing one icon
     * object changes it in every mode that lists it.
     */
    public void initIcons() {

        //默认图标集合
        StickerIcon deleteIcon = new StickerIcon(loadAssetDrawable("Toolbar/btn_delete.png"), StickerView.BUTTON_TYPE_DELETE);
        //点击事件
        deleteIcon.setTouchListener(new DeleteIconEvent());

        StickerIcon scaleIcon = new StickerIcon(loadAssetDrawable("Toolbar/btn_scale.png"), BUTTON_TYPE_SCALE);
        scaleIcon.setTouchListener(new DefaultStickerTouchListener());
        StickerIcon rotateIcon = new StickerIcon(loadAssetDrawable("Toolbar/btn_rotate.png"), StickerView.BUTTON_TYPE_ROTATE);
        rotateIcon.setTouchListener(new RotateIconEvent());


        StickerIcon flipIcon = new StickerIcon(loadAssetDrawable("Toolbar/flip_h.png"), StickerView.BUTTON_TYPE_FLIP);
        flipIcon.setTouchListener(new FlipIconEvent());

        // The edit icon uses position 1, the flip slot, so it takes the second corner in
        // editModeIcons.
        StickerIcon editIcon = new StickerIcon(loadAssetDrawable("Toolbar/edit.png"), StickerView.BUTTON_TYPE_FLIP);
        editIcon.setTouchListener(new EditIconEvent());

        // The change icon uses position 0, the delete slot, so it takes the first corner in
        // changeModeIcons.
        StickerIcon changeIcon = new StickerIcon(loadAssetDrawable("Toolbar/btn_change.png"), StickerView.BUTTON_TYPE_DELETE);
        changeIcon.setTouchListener(new ReplaceIconEvent());

        //默认状态下的所有图标
        defaultIcons.clear();
        defaultIcons.add(deleteIcon);
        defaultIcons.add(scaleIcon);
        defaultIcons.add(rotateIcon);
        defaultIcons.add(flipIcon);

        //文字状态下的图标
        editModeIcons.clear();
        editModeIcons.add(deleteIcon);
        editModeIcons.add(scaleIcon);
        editModeIcons.add(rotateIcon);
        editModeIcons.add(editIcon);

        changeModeIcons.clear();
        changeModeIcons.add(changeIcon);
        changeModeIcons.add(scaleIcon);
        changeModeIcons.add(rotateIcon);
        changeModeIcons.add(flipIcon);

        // icons refers to the list object itself, not a copy, which matters for setIcons.
        icons = defaultIcons;
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // layoutBounds is refreshed only when the layout actually changed, with coordinates
        // relative to the parent.
        if (changed) {
            layoutBounds.left = left;
            layoutBounds.top = top;
            layoutBounds.right = right;
            layoutBounds.bottom = bottom;
        }
    }

    /**
     * dispatchDraw
     *
     * @param canvas canvas
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Stickers are drawn after super so they sit above any child views.
        drawStickers(canvas);
    }

    /**
     * 绘制所有Sticker
     *
     * @param canvas canvas
     */
    protected void drawStickers(Canvas canvas) {
        // Every sticker layer is clipped to the background's on-screen rectangle; before
        // fitBackgroundTo runs imageBounds is null and nothing is clipped.
        if (imageBounds != null)
            canvas.clipRect(imageBounds);
        //bg Grid
        if (gridSticker != null)
            gridSticker.draw(canvas);

        //绘制镂空的Grid图片
        drawClipStickers(canvas, true);

        //矢量背景
        if (backgroundSticker != null && !clipMode) {

            // In clip mode the background drawable is skipped, leaving the grid and pieces visible
            // through it.
            backgroundSticker.draw(canvas);
        }

        //绘制未镂空的图片
        drawClipStickers(canvas, false);


        //特效图片
        if (effectSticker != null)
            effectSticker.draw(canvas);


        // List order is paint order, so the last sticker is on top; findStickerAtTouch walks the
        // list backwards to match.
        int size = stickers.size();
        for (int i = 0; i < size; i++) {
            Sticker sticker = stickers.get(i);
            if (sticker != null) {
                sticker.draw(canvas);
            }
        }

        // Border and icons appear only for an unlocked selection and only if the XML turned at
        // least one of them on.
        if (currentSticker != null && !locked && (showBorder || showIcons)) {
            //背景容器内，不需要显示边框
            if (clipMode && currentSticker instanceof ClipSticker)
                return;

            //镂空的空白矢量图，不需要显示边框
            if (currentSticker instanceof ClipSticker && !((ClipSticker) currentSticker).fixed)
                return;
            // Fills cornerPoints with the selection's four corners in view coordinates.
            getStickerPoints(currentSticker, cornerPoints);

            float x1 = cornerPoints[0];
            float y1 = cornerPoints[1];
            float x2 = cornerPoints[2];
            float y2 = cornerPoints[3];
            float x3 = cornerPoints[4];
            float y3 = cornerPoints[5];
            float x4 = cornerPoints[6];
            float y4 = cornerPoints[7];

            // The lines join corners 1-2, 1-3, 2-4 and 3-4, so corners 1 and 4 are diagonal
            // opposites and no diagonal is drawn.
            if (showBorder) {
                canvas.drawLine(x1, y1, x2, y2, borderPaint);
                canvas.drawLine(x1, y1, x3, y3, borderPaint);
                canvas.drawLine(x2, y2, x4, y4, borderPaint);
                canvas.drawLine(x4, y4, x3, y3, borderPaint);

            }

            //绘制选中的图标
            if (showIcons) {
                // This is the angle of the edge from the corner at indexes 4-5 to the corner at
                // 6-7, so icons turn with the sticker.
                float rotation = angleBetween(x4, y4, x3, y3);
                //循环绘制图标，按图标位置放到对应的角点
                for (int i = 0; i < icons.size(); i++) {
                    StickerIcon icon = icons.get(i);


                    // An icon whose position is outside 0 to 3 keeps the matrix from its last
                    // configureIcon call and is drawn wherever that left it.
                    switch (icon.getPosition()) {
                        case 0:
                            configureIcon(icon, x1, y1, rotation);
                            break;
                        case 1:
                            configureIcon(icon, x2, y2, rotation);
                            break;

                        case 2:
                            configureIcon(icon, x3, y3, rotation);
                            break;

                        case 3:
                            configureIcon(icon, x4, y4, rotation);
                            break;
                    }
                    //绘制图标
                    icon.draw(canvas, borderPaint);
                }

            }
        }

    }

    /**
     * 绘制裁剪图形及其描边
     *
     * @param canvas canvas
     * @param fixed  只绘制fixed状态与之相同的图形
     */
    private void drawClipStickers(Canvas canvas, boolean fixed) {


        // Draws the pieces whose fixed flag equals the argument, then strokes their outlines in
        // this order: grid outline in clip mode with a nonzero width, red on every other piece in
        // replace mode, and yellow on the selected piece in clip mode, so yellow lands over the
        // grid stroke.
        int size = clipStickers.size();
        for (int i = 0; i < size; i++) {
            if (clipStickers.get(i).fixed == fixed) {
                clipStickers.get(i).draw(canvas);

                if (clipMode && gridStrokeWidth > 0)
                    canvas.drawPath(clipStickers.get(i).getPath(), gridPaint);


                if (replaceMode && !clipStickers.get(i).equals(currentSticker))
                    canvas.drawPath(clipStickers.get(i).getPath(), redPaint);

                if (clipMode && clipStickers.get(i).equals(currentSticker))
                    canvas.drawPath(clipStickers.get(i).getPath(), yellowPaint);
            }
        }
    }


    /**
     * Builds the icon matrix in three steps: scale by the screen scale about the icon's own
     * center, rotate about that center, then translate so the center lands on the corner. For
     * example, a 48 px icon placed at (100, 200) is shifted by (76, 176) after the first two
     * steps. x and y are also stored, because findIconAtTouch tests against them, so icon hit
     * areas reflect the last draw.
     */
    protected void configureIcon(StickerIcon icon, float x, float y, float rotation) {
        icon.setX(x);
        icon.setY(y);
        icon.getMatrix().reset();

        //重新设置图标比例
        icon.getMatrix().postScale(scale, scale, icon.getWidth() / 2, icon.getHeight() / 2);
        icon.getMatrix().postRotate(rotation, icon.getWidth() / 2, icon.getHeight() / 2);
        icon.getMatrix().postTranslate(x - icon.getWidth() / 2, y - icon.getHeight() / 2);
    }

    /**
     * 拦截事件分发
     *
     * @param event MotionEvent
     * @return 是否拦截
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        // When locked, the default FrameLayout behavior applies and child views get every event.
        if (locked) {
            //默认不处理
            return super.onInterceptTouchEvent(event);
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Stores the down point first, because both hit tests below read downX/downY.
            downX = event.getX();
            downY = event.getY();
            //按下时是否触碰到图标或图片
            boolean hit = findIconAtTouch() != null || findStickerAtTouch(false) != null;
            // Returning true on a hit takes the gesture from the children so onTouchEvent receives
            // it. A miss clears the selection and lets the children handle the touch. In replace
            // mode the hit test itself swaps the images, and because the swap returns null the
            // selection is then cleared unless an icon was hit.
            if (!hit) {
                //点击空白区域，取消选中
                currentSticker = null;
                System.out.println("handlingSticker null 1");
                if (operationListener != null) {
                    operationListener.onEmptyAreaTouched();
                }
                invalidate();
            }
            return hit;

        }
        return super.onInterceptTouchEvent(event);
    }



    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (locked) {
            return super.onTouchEvent(event);
        }

        // The masked action is needed so ACTION_POINTER_DOWN and ACTION_POINTER_UP arrive as their
        // own cases.
        switch (event.getActionMasked()) {
            //多点
            case MotionEvent.ACTION_POINTER_DOWN:
                // Baselines for the two-finger gesture are taken from pointers 0 and 1, and the
                // pivot becomes their midpoint.
                oldDistance = getTouchDistance(event);
                oldRotation = getTouchAngle(event);
                midPoint = midPointOf(event);
                //判断是否是第二个手指&&是否点击在当前Sticker上
                if (currentSticker != null && isStickerHit(currentSticker, event.getX(1), event.getY(1))
                        && findIconAtTouch() == null) {
                    // Zoom starts only if the second finger is on the selection and the first down
                    // point was not on an icon; otherwise touchMode is left as it was.
                    touchMode = ActionMode.ZOOM_WITH_TWO_FINGER;
                    // A selected piece dims the background to alpha 100 during the gesture, so the
                    // image under it can be seen.
                    if (clipStickers.contains(currentSticker) && backgroundSticker != null)
                        backgroundSticker.setAlpha(100);
                }
                break;
            //单点
            case MotionEvent.ACTION_DOWN:
                // Returning false here makes the framework stop sending the rest of this gesture
                // to the view.
                if (!handleDown(event))
                    return false;
                break;
            case MotionEvent.ACTION_MOVE:
                //移动
                handleMove(event);
                invalidate();
                break;
            //双指缩放时有一个手指抬起，结束缩放
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either finger ends zoom and also drag: touchMode becomes NONE, so the
                // remaining finger no longer moves the sticker.
                if (touchMode == ActionMode.ZOOM_WITH_TWO_FINGER && currentSticker != null) {
                    if (operationListener != null) {
                        operationListener.onStickerZoomFinished(currentSticker);
                    }
                }
                touchMode = ActionMode.NONE;
                // Any alpha below 200, including the 100 set for a piece, is restored to fully
                // opaque.
                if (backgroundSticker.getAlpha() < 200) {
                    backgroundSticker.setAlpha(255);
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_UP:
                handleUp(event);
                if (backgroundSticker.getAlpha() < 200) {
                    backgroundSticker.setAlpha(255);
                    invalidate();
                }
                break;
            default:
                break;
        }

        // Every handled event is consumed so later events of the gesture keep coming here.
        return true;
    }

    //按下
    protected boolean handleDown(MotionEvent event) {

        //1
        touchMode = ActionMode.DRAG;
        // Re-reads the down point, then takes the pivot, distance and angle from the sticker
        // selected before this touch, which is the one whose icons can be hit. For example, a
        // center at (100, 100) and a down at (200, 100) give oldDistance 100 and oldRotation 180°.
        downX = event.getX();
        downY = event.getY();

        //2
        midPoint = getStickerCenter();

        //3  两点之间的距离 = Math.sqrt((x1-x2)*(x1-x2)+(y1-y2)*(y1-y2))
        oldDistance = distanceBetween(midPoint.x, midPoint.y, downX, downY);
        //4   两点之间的角度
        oldRotation = angleBetween(midPoint.x, midPoint.y, downX, downY);


        // Icons are tested before stickers, so an icon overhanging another sticker still wins.
        currentIcon = findIconAtTouch();
        if (currentIcon != null) {
            touchMode = ActionMode.ICON;
            currentIcon.onTouchDown(this, event);
        } else {
            // Passing true lets a touched empty piece report itself to the listener.
            currentSticker = findStickerAtTouch(true);
            if (currentSticker instanceof ClipSticker && backgroundSticker != null)
                backgroundSticker.setAlpha(100);

            // The icon set follows the new selection's type: text, piece or anything else.
            if (currentSticker instanceof TextSticker) {
                icons = editModeIcons;
            } else if (currentSticker instanceof ClipSticker) {
                icons = changeModeIcons;
            } else {
                icons = defaultIcons;
            }


        }
        //判断是否触碰到当前的sticker
        if (currentSticker != null) {
            // Snapshot that handleMove and the touch-scale and touch-rotate methods rebuild from
            // on every event.
            savedMatrix.set(currentSticker.getMatrix());

            // Moving the selection to the end of the list paints it last and makes it the first
            // candidate in hit tests.
            if (bringToFront) {
                stickers.remove(currentSticker);
                stickers.add(currentSticker);
            }

        }

        // Nothing was hit, so the caller returns false and the gesture is dropped.
        if (currentIcon == null && currentSticker == null) {

            return false;

        }
        invalidate();
        return true;


    }

    //抬起{双击事件}
    protected void handleUp(MotionEvent event) {
        //判断是否按下了删除，翻转等事件
        long currentTime = SystemClock.uptimeMillis();
        // An icon gesture hands the up event to the icon's listener, and no tap check is done.
        if (touchMode == ActionMode.ICON && currentIcon != null && currentSticker != null) {
            currentIcon.onTouchUp(this, event);
        } else if (touchMode == ActionMode.DRAG
                && Math.abs(event.getX() - downX) < touchSlop
                && Math.abs(event.getY() - downY) < touchSlop
                && currentSticker != null) {
            // A drag that moved less than touchSlop on both axes becomes a click.
            System.out.println("Touch Drag 2");
            touchMode = ActionMode.CLICK;
            if (operationListener != null) {
                operationListener.onStickerTouched(currentSticker);
            }

            // handle double tap
            if (currentTime - lastTapTime < minClickDelayTime) {
                // Double tap: for example, an up at 1000 ms after one at 850 ms gives 150 < 200.
                // lastTapTime is updated on every up, including drags and icon ups.
                if (operationListener != null) {
                    operationListener.onStickerDoubleTapped(currentSticker);
                }
            }
        }
        // Only a drag that was not turned into a click reports drag-finished.
        if (touchMode == ActionMode.DRAG && currentSticker != null && operationListener != null) {
            operationListener.onStickerDragFinished(currentSticker);
        }
        touchMode = ActionMode.NONE;
        // Stored after the comparison so the next up is measured against this one.
        lastTapTime = currentTime;
    }

    //移动
    protected void handleMove(MotionEvent event) {
        switch (touchMode) {
            case ActionMode.DRAG:
                if (currentSticker != null) {
                    // Each move starts from the snapshot and applies the total offset since down,
                    // so errors do not build up from step to step.
                    workMatrix.set(savedMatrix);
                    //move
                    workMatrix.postTranslate(event.getX() - downX, event.getY() - downY);
                    currentSticker.setMatrix(workMatrix);
                    if (constrained) {
                        // Applied after setMatrix, directly on the sticker's matrix.
                        constrainSticker(currentSticker);
                    }
                }
                break;
            case ActionMode.ZOOM_WITH_TWO_FINGER:
                if (currentSticker != null) {
                    //计算新的距离和角度
                    float newDistance = getTouchDistance(event);
                    // Each move compares the current finger distance and angle with the baselines
                    // from ACTION_POINTER_DOWN.
                    float newRotation = getTouchAngle(event);

                    // For example, fingers going from 100 to 150 px apart and from 30° to 45°
                    // scale the snapshot by 1.5 and rotate it 15° about the midpoint fixed at
                    // pointer-down.
                    workMatrix.set(savedMatrix);

                    //缩放
                    workMatrix.postScale(
                            newDistance / oldDistance,
                            newDistance / oldDistance,
                            midPoint.x,
                            midPoint.y

                    );

                    //扭转
                    workMatrix.postRotate(newRotation - oldRotation, midPoint.x, midPoint.y
                    );

                    currentSticker.setMatrix(workMatrix);


                }
                break;
            case ActionMode.ICON:
                if (currentSticker != null && currentIcon != null) {
                    // Icon drags go to the icon's own listener, which may call scaleCurrentByTouch
                    // or rotateCurrentByTouch.
                    currentIcon.onTouchMove(this, event);
                }
                break;
        }


    }


    /**************************** 缩放移动方法集************************************/

    public void scaleCurrentByTouch(MotionEvent event) {
        scaleStickerByTouch(currentSticker, event);
    }

    public void rotateCurrentByTouch(MotionEvent event) {
        rotateStickerByTouch(currentSticker, event);
    }

    /**
     * 扭转当前Sticker
     *
     * @param degrees 角度
     */
    public void rotateCurrentSticker(float degrees) {
        rotateSticker(currentSticker, degrees);
    }

    /**
     * 扭转某个图片
     *
     * @param sticker 图片
     * @param degrees 角度
     */
    public void rotateSticker(Sticker sticker, float degrees) {
        // Rotates once about the sticker's center from its current matrix. This overwrites
        // savedMatrix and midPoint, which a touch gesture also reads, so a call in the middle of a
        // gesture changes that gesture's base.
        if (sticker == null) {
            return;
        }
        sticker.getCenter(midPoint, dstPoint, srcPoint);
        savedMatrix.set(sticker.getMatrix());
        workMatrix.set(savedMatrix);
        sticker.getCenter(midPoint, dstPoint, srcPoint);
        workMatrix.postRotate(degrees, midPoint.x, midPoint.y);
        sticker.setMatrix(workMatrix);
        invalidate();
    }

    /**
     * 缩放某个图片
     *
     * @param sticker 图片
     * @param factor 缩放倍数
     */
    public void scaleSticker(Sticker sticker, float factor) {
        // Scales about the sticker's center; for example, a factor of 2 doubles the size with the
        // center fixed. Like rotateSticker, it overwrites savedMatrix and midPoint.
        if (sticker == null) {
            return;
        }
        sticker.getCenter(midPoint, dstPoint, srcPoint);
        savedMatrix.set(sticker.getMatrix());
        workMatrix.set(savedMatrix);
        sticker.getCenter(midPoint, dstPoint, srcPoint);
        workMatrix.postScale(factor, factor, midPoint.x, midPoint.y);
        sticker.setMatrix(workMatrix);
        invalidate();
    }

    /**
     * Shifts by (x, y) view pixels on top of the current matrix; also overwrites savedMatrix and
     * midPoint.
     */
    public void translateSticker(Sticker sticker, float x, float y) {
        if (sticker == null) {
            return;
        }
        sticker.getCenter(midPoint, dstPoint, srcPoint);
        savedMatrix.set(sticker.getMatrix());
        workMatrix.set(savedMatrix);
        sticker.getCenter(midPoint, dstPoint, srcPoint);
        workMatrix.postTranslate(x, y);
        sticker.setMatrix(workMatrix);
        invalidate();
    }

    /**
     * Uses the pivot, distance and snapshot from handleDown. For example, with center (100, 100),
     * a down 100 px away and a finger now 200 px away, the snapshot is scaled by 2. The argument
     * is only null-checked; the result is set on currentSticker.
     */
    public void scaleStickerByTouch(Sticker sticker, MotionEvent event) {
        if (sticker != null) {
            // 计算新的距离
            float newDistance = distanceBetween(midPoint.x, midPoint.y, event.getX(), event.getY());

            workMatrix.set(savedMatrix);

            // 缩放
            workMatrix.postScale(newDistance / oldDistance,
                    newDistance / oldDistance,
                    midPoint.x,
                    midPoint.y);
            currentSticker.setMatrix(workMatrix);

        }
    }

    /**
     * Rotates the snapshot by the change in angle from the pivot to the finger. For example, with
     * center (100, 100), a down at (200, 100) gives 180°, and a finger at (100, 200) gives
     * atan2(-100, 0) = -90°, so the snapshot turns by -270°.
     */
    public void rotateStickerByTouch(Sticker sticker, MotionEvent event) {
        if (sticker != null) {
            // 计算新的角度
            float newAngle = angleBetween(midPoint.x, midPoint.y, event.getX(), event.getY());

            workMatrix.set(savedMatrix);

            // 旋转角度
            workMatrix.postRotate(newAngle - oldRotation, midPoint.x, midPoint.y);
            Log.i(TAG, "Old Rotate:" + oldRotation + ", New Rotate:" + newAngle);
            currentSticker.setMatrix(workMatrix);

        }
    }

    /**
     * constrain sticker in the view boundary
     *
     * @param sticker 图片
     */
    protected void constrainSticker(Sticker sticker) {
        // Keeps the sticker's center within the limit rectangle expanded on each side by a quarter
        // of the getBounds width and height, truncated to int. The limit is imageBounds, or the
        // piece's clip bounds for a ClipSticker. For example, with left 0 and a width of 400, a
        // center at x = -150 is past -100, so moveX = 0 - 100 + 150 = 50.
        RectF rect = imageBounds;
        if (sticker instanceof ClipSticker) {
            rect = ((ClipSticker) sticker).getClipBounds();
        }
        float moveX = 0;
        float moveY = 0;
        sticker.getCenter(tmpCenter, dstPoint, srcPoint);

        RectF bounds = sticker.getBounds();
        int width = (int) (bounds.width() / 4);
        int height = (int) (bounds.height() / 4);
        if (tmpCenter.x < -width + rect.left) {
            moveX = rect.left - width - tmpCenter.x;
        }
        if (tmpCenter.x > (rect.right + width)) {
            moveX = rect.right + width - tmpCenter.x;
        }
        if (tmpCenter.y < -height + rect.top) {
            moveY = rect.top - height - tmpCenter.y;
        }
        if (tmpCenter.y > rect.bottom + height) {
            moveY = rect.bottom + height - tmpCenter.y;
        }
        sticker.getMatrix().postTranslate(moveX, moveY);
    }

    /************************** ICON相关 **************************/
    private List<StickerIcon> icons;

    /**
     * No icons are active without a selection or for a piece without the fixed flag, matching
     * drawStickers, which draws none in those cases.
     */
    protected StickerIcon findIconAtTouch() {
        if (currentSticker == null || (currentSticker instanceof ClipSticker && !((ClipSticker) currentSticker).fixed)) {
            return null;
        }

        for (StickerIcon icon : icons) {
            float x = icon.getX() - downX;
            float y = icon.getY() - downY;

            // The hit circle has twice the icon radius; for example, a radius of 30 accepts a down
            // point up to 60 px from the icon's corner. The first match in list order wins.
            if (x * x + y * y <= Math.pow(icon.getRadius() + icon.getRadius(), 2.0)) {
                return icon;
            }
        }
        return null;
    }

    /**
     * Outside replace mode, free stickers are tested from the top down, then pieces from last to
     * first. A piece is a candidate when its own isHit passes; one without the fixed flag is
     * returned on that alone, while a fixed one also needs isStickerHit. isDown decides whether
     * choosing an empty piece notifies the listener.
     */
    protected Sticker findStickerAtTouch(boolean isDown) {

        if (!replaceMode)
            for (int i = stickers.size() - 1; i >= 0; i--) {
                if (isStickerHit(stickers.get(i), downX, downY)) {
                    return stickers.get(i);
                }
            }
        //触摸到clipSticker
        for (int i = clipStickers.size() - 1; i >= 0; i--) {
            ClipSticker clipSticker = clipStickers.get(i);
            if (clipSticker.isHit(downX, downY)) {
                // Replace mode swaps drawables between the tapped piece and the selection, re-lays
                // out both with their current fit rule, re-snapshots the matrix and leaves replace
                // mode. Tapping the selection itself swaps nothing, and the loop goes on to lower
                // pieces.
                if (replaceMode) {
                    if (!clipSticker.equals(currentSticker)) {
                        clipSticker.recycle();
                        ((DrawableSticker) currentSticker).recycle();
                        Drawable drawable = clipSticker.getDrawable();
                        clipSticker.setDrawable(currentSticker.getDrawable());
                        currentSticker.replaceDrawable(drawable);
                        //重新计算比例
                        layoutClipSticker(clipSticker, false);
                        layoutClipSticker((ClipSticker) currentSticker, false);
                        savedMatrix.set(currentSticker.getMatrix());
                        replaceMode = false;
                        invalidate();
                        return null;
                    }
                } else if (!clipSticker.fixed) {
                    if (isDown) {
                        currentClipSticker = clipSticker;
                        //选中空白矢量图  通知主界面
                        if (operationListener != null) {
                            operationListener.onClipStickerSelected(currentClipSticker);
                        }
                        System.out.println("cip index:" + i);
                    }
                    return clipSticker;
                } else if (isStickerHit(clipSticker, downX, downY)) {
                    return clipSticker;
                }
            }
        }

        // When no piece matched, replace mode keeps the current selection, so a tap elsewhere does
        // not deselect.
        if (!replaceMode)
            return null;
        return currentSticker;
    }

    /**************************  判断区域  **********************************/
    protected boolean isStickerHit(Sticker sticker, float x, float y) {

        // Packs the point into the shared srcPoint array that isHit takes.
        srcPoint[0] = x;
        srcPoint[1] = y;
        return sticker.isHit(srcPoint);
    }

    /************************* 计算中心点相关 **********************************/
    protected PointF midPointOf(MotionEvent event) {
        // Returns the shared midPoint; fewer than two pointers give (0, 0). For example, pointers
        // at (100, 200) and (300, 400) give (200, 300).
        if (event == null || event.getPointerCount() < 2) {
            midPoint.set(0, 0);
            return midPoint;
        }
        float x = (event.getX(0) + event.getX(1)) / 2;
        float y = (event.getY(0) + event.getY(1)) / 2;
        midPoint.set(x, y);
        return midPoint;
    }

    /**
     * Writes the selection's center into the shared midPoint, or (0, 0) without a selection.
     */
    protected PointF getStickerCenter() {
        if (currentSticker == null) {
            midPoint.set(0, 0);
            return midPoint;
        }
        currentSticker.getCenter(midPoint, dstPoint, srcPoint);
        return midPoint;
    }

    /**
     * Direction in degrees from pointer 1 to pointer 0, or 0 with fewer than two pointers.
     */
    protected float getTouchAngle(MotionEvent event) {
        if (event == null || event.getPointerCount() < 2) {
            return 0;
        }
        return angleBetween(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
    }

    /**
     * Degrees in (-180, 180] of the direction from (x2, y2) to (x1, y1); for example, (0, 0) and
     * (10, 10) give atan2(-10, -10) = -135°.
     */
    protected float angleBetween(float x1, float y1, float x2, float y2) {
        return (float) Math.toDegrees(Math.atan2(y1 - y2, x1 - x2));
    }

    /**
     * 手指间距
     *
     * @param event MotionEvent
     * @return 前两个手指之间的距离
     */
    protected float getTouchDistance(MotionEvent event) {
        // Returns 0 with fewer than two pointers, which only happens outside ACTION_POINTER_DOWN.
        if (event == null || event.getPointerCount() < 2) {
            return 0;
        }
        return distanceBetween(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
    }

    /**
     * 两点之间的距离  = Math.sqrt((x1-x2)*(x1-x2)+(y1-y2)*(y1-y2))
     */
    protected float distanceBetween(float x1, float y1, float x2, float y2) {
        // Computed in double and returned as float.
        double x = x1 - x2;
        double y = y1 - y2;
        return (float) Math.sqrt(x * x + y * y);

    }

    /**
     * View大小发生变化的时候
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Fires the same callback as a double tap, and only when a text sticker is selected.
     */
    public void triggerTextEdit() {
        if (currentSticker instanceof TextSticker && operationListener != null) {
            operationListener.onStickerDoubleTapped(currentSticker);
        }
    }

    public void flipCurrentSticker(int direction) {
        flipSticker(currentSticker, direction);
    }

    /**
     * Bit 1 of direction flips horizontally and bit 2 vertically, so 3 does both. The flips are
     * pre-concatenated, so they act in the sticker's own coordinates before its existing
     * transform, and each toggles the matching flag.
     */
    public void flipSticker(Sticker sticker, int direction) {
        if (sticker != null) {
            sticker.getCenter(midPoint);
            //水平翻转
            if ((direction & 1) > 0) {
                sticker.getMatrix().preScale(-1, 1, midPoint.x, midPoint.y);
                sticker.setFlippedH(!sticker.isFlippedH());
            }
            //垂直翻转
            if ((direction & 2) > 0) {
                sticker.getMatrix().preScale(1, -1, midPoint.x, midPoint.y);
                sticker.setFlippedV(!sticker.isFlippedV());
            }
            if (operationListener != null) {
                operationListener.onStickerFlipped(sticker);
            }

            invalidate();
        }
    }

    /**
     * Reorders only; the new paint order shows after the next invalidate.
     */
    public void bringCurrentToFront() {
        if (currentSticker != null) {
            stickers.remove(currentSticker);
            stickers.add(currentSticker);
        }
    }

    /**
     * Moves the sticker to the top only if it was in the free-sticker list.
     */
    public void bringToFront(Sticker sticker) {
        if (sticker != null && stickers.remove(sticker)) {
            stickers.add(sticker);
        }
    }

    /**
     * Free stickers are removed and reported. A piece in clip mode is dropped from the list
     * without a callback. A piece outside clip mode stays in place and gets the placeholder back,
     * with a clean layout that fits inside its bounds, and is reported. Anything else returns
     * false.
     */
    public boolean removeSticker(Sticker sticker) {
        if (stickers.contains(sticker)) {
            stickers.remove(sticker);
            if (operationListener != null) {
                operationListener.onStickerDeleted(sticker);
            }
            if (currentSticker == sticker) {
                currentSticker = null;
            }
            invalidate();
            return true;
        }
        if (sticker instanceof ClipSticker) {


            if (clipMode) {
                clipStickers.remove(sticker);
                currentClipSticker = null;
                currentSticker = null;
            } else {


                //恢复默认加号图片
                ((ClipSticker) sticker).setPlaceholder(loadAssetDrawable("Toolbar/ic_add.png"));
                //恢复中间状态
                layoutClipSticker((ClipSticker) sticker, true);
                // Asks the runtime for a collection after the image is dropped.
                System.gc();
                if (operationListener != null) {
                    operationListener.onStickerDeleted(sticker);
                }
                if (currentSticker == sticker) {
                    currentSticker = null;
                }

            }
            invalidate();
            return true;
        }

        Log.d(TAG, "remove: the sticker is not in this StickerView");
        return false;
    }

    public boolean removeCurrentSticker() {
        return removeSticker(currentSticker);
    }

    /**
     * Position 1 sets none of the direction bits that positionSticker reads, so the sticker is
     * centered on both axes.
     */
    public StickerView addStickerCentered(final Sticker sticker) {
        //居中
        return addSticker(sticker, 1);
    }

    public StickerView addSticker(final Sticker sticker, final int position) {
        // Scaling reads getWidth/getHeight, which are zero before layout, so the add is posted to
        // run after layout.
        if (ViewCompat.isLaidOut(this)) {
            addStickerInternal(sticker, position);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    addStickerInternal(sticker, position);
                }
            });
        }
        return this;
    }

    /**
     * Background rectangle in view coordinates, written by fitBackgroundTo; null until then.
     */
    private RectF imageBounds;

    public PointF fitBackground(DrawableSticker sticker) {
        return fitBackgroundTo(sticker, getWidth(), getHeight());
    }

    /**
     * Fits the background inside (toWidth, toHeight), scaling about its own center and posting
     * onto its existing matrix, so it expects a fresh matrix. For example, with 1080x1920 and a
     * 1000x1000 drawable, scale is min(1.08, 1.92) = 1.08, and the scaled square spans -40..1040
     * on each axis.
     */
    public PointF fitBackgroundTo(DrawableSticker sticker, float toWidth, float toHeight) {
        //缩放
        float scale = Math.min(toWidth / sticker.getWidth(), toHeight / sticker.getHeight());
        System.out.println("Background 2:" + toWidth + "," + toHeight + ", scale " + scale);

        sticker.getMatrix().postScale(scale, scale, sticker.getWidth() / 2, sticker.getHeight() / 2);

        // Centers vertically, then lifts by a third of the leftover height: (1920 - 1000) / 2 -
        // (1920 - 1080) / 3 = 460 - 280 = 180, so the image spans y 140..1220, with 140 px above
        // it and 700 px below.
        float centerY = (toHeight - sticker.getHeight()) / 2 - (toHeight -sticker.getHeight() * scale )/ 3;
        System.out.println("centerY:" + centerY);
        sticker.getMatrix().postTranslate(
                (toWidth - sticker.getWidth()) / 2,
                centerY
        );
        this.backgroundSticker = sticker;
        //记录有效绘制区域
        this.imageBounds = new RectF(0, 0, backgroundSticker.getWidth(), backgroundSticker.getHeight());
        // Maps the drawable's own rectangle through the background matrix to get imageBounds.
        backgroundSticker.getMatrix().mapRect(this.imageBounds);

        // Pieces are stored as fractions of the background, so they are re-laid out whenever it
        // moves.
        if (pieces != null) {
            layoutPieces();
        }

        //设定网格背景
        if (clipMode) {
            // First time: a mutated white copy of the background's GradientDrawable, so recoloring
            // leaves the background alone.
            if (gridSticker == null) {
                GradientDrawable d = (GradientDrawable) this.backgroundSticker.getDrawable().getConstantState().newDrawable().mutate();
                d.setColor(Color.WHITE);

                gridSticker = new DrawableSticker(d);
            } else if (gridSticker.getDrawable() instanceof GradientDrawable) {
                // A plain gradient grid is resized to the background's unscaled size.
                GradientDrawable d = (GradientDrawable) gridSticker.getDrawable();
                d.setSize(backgroundSticker.getWidth(), backgroundSticker.getHeight());
                gridSticker.setDrawable(d);

            } else {
                //复合型图形
                Drawable[] drawables = {backgroundSticker.getDrawable(), ((LayerDrawable) gridSticker.getDrawable()).getDrawable(1)};
                LayerDrawable layerDrawable = new LayerDrawable(drawables);
                gridSticker.setDrawable(layerDrawable);
            }
            System.out.println("photo Grid:" + gridSticker.getWidth() + "," + gridSticker.getHeight());
            // The grid takes the background's matrix so both map to the same screen rectangle.
            gridSticker.setMatrix(this.backgroundSticker.getMatrix());


        }
        // Static fields, so every TextSticker gets the background's unscaled size.
        TextSticker.maxHeight = sticker.getHeight();
        TextSticker.maxWidth = sticker.getWidth();
        // Returns the center of the background on screen.
        return new PointF(imageBounds.centerX(), imageBounds.centerY());
    }


    public StickerView setEffectSticker(Sticker sticker) {
        // Null releases the current effect layer and removes it.
        if (sticker == null) {
            if (effectSticker != null) {
                effectSticker.release();
                System.gc();
            }
            effectSticker = null;
            return this;
        }

        // Cover scaling, so the effect fills the whole view; for example, 540x1280 in 1080x1920
        // gives max(2, 1.5) = 2.
        float scale = Math.max(getWidth() / (float) sticker.getWidth(), getHeight()
                / (float) sticker.getHeight());
        sticker.getMatrix().postScale(scale, scale, sticker.getWidth() / 2, sticker.getHeight() / 2);

        positionSticker(sticker, 1);

        // The previous effect is released only after the new one is positioned.
        if (effectSticker != null) {
            effectSticker.release();
            System.gc();
        }


        effectSticker = sticker;
        return this;
    }

    /**
     * The selection must be a ClipSticker for the cast.
     */
    public void setCurrentFrameImage(Drawable drawable) {

        //替换当前选中的图
        setClipImage((ClipSticker) currentSticker, drawable);

    }

    public void setLastFrameImage(Drawable drawable) {
        // The piece list must not be empty.
        ClipSticker clip = clipStickers.get(clipStickers.size() - 1);

        setClipImage(clip, drawable);

    }


    /**
     * Out-of-range indexes are ignored. The layout is clean, so autoFit is reset from clip mode,
     * and the selection is not changed.
     */
    public void replaceClipImage(int index, Drawable drawable) {
        if (index >= 0 && index < clipStickers.size()) {
            ClipSticker clip = clipStickers.get(index);
            clip.recycle();
            clip.setDrawable(drawable);

            layoutClipSticker(clip, true);
        }

    }

    /**
     * Keeps the piece's current fit rule, then selects it and re-snapshots its matrix so the next
     * gesture starts from the new layout.
     */
    public void setClipImage(ClipSticker clip, Drawable drawable) {

        clip.recycle();
        clip.setDrawable(drawable);

        layoutClipSticker(clip, false);
        currentSticker = clip;
        currentClipSticker = clip;
        if (currentSticker != null) {
            savedMatrix.set(currentSticker.getMatrix());
        }
    }

    /**
     * Scales to two thirds of a fit inside the view, halved again for non-text stickers. For
     * example, 540x540 in 1080x1920 gives min(2, 3.56) * 2/3 = 1.333, or 0.667 for an image.
     */
    protected void addStickerInternal(final Sticker sticker, int position) {

        //按View大小缩放至2/3，文字以外的图片再缩小一半
        float scaleFactor = Math.min(
                getWidth() / (float) sticker.getWidth(),
                getHeight() / (float) sticker.getHeight()
        ) * 2f / 3f;

        boolean isText = sticker instanceof TextSticker;
        if (!isText)
            scaleFactor /= 2f;
        sticker.getMatrix().postScale(scaleFactor, scaleFactor, sticker.getWidth() / 2, sticker.getHeight() / 2);
        positionSticker(sticker, position);
        // Text and outline stickers are selected on add; any other sticker clears the selection.
        if (isText || sticker instanceof OutlineSticker) {
            currentSticker = sticker;
            if (isText) {

                //切换成文字工具
                icons = editModeIcons;
            } else {
                icons = defaultIcons;
            }


        } else {
            System.out.println("handlingSticker = null 2");
            currentSticker = null;
        }

        // Appended last, so the new sticker is on top.
        stickers.add(sticker);
        if (operationListener != null) {
            operationListener.onStickerAdded(sticker);
        }
        invalidate();

    }

    //position: 2上 0x10下 4左 8右，其余居中
    protected void positionSticker(Sticker sticker, int position) {
        // The sticker was scaled about its own center, so an offset of (available space) / 2 puts
        // its center at the center of imageBounds. Bit 2 moves it up to a quarter of the free
        // height and bit 0x10 down to three quarters; bit 4 moves it left and bit 8 right in the
        // same way. Up wins over down, and left wins over right. For example, with a 1080 px wide
        // area and a 540 px sticker, left gives an offset of 135.
        float widthAvailable = imageBounds.width() - sticker.getWidth();
        float heightAvailable = imageBounds.height() - sticker.getHeight();
        float offsetY = (position & 2) > 0 ? heightAvailable / 4f : (position & 0x10) > 0 ? heightAvailable * 0.75f : heightAvailable / 2f;
        float offsetX = (position & 4) > 0 ? widthAvailable / 4f : (position & 8) > 0 ? widthAvailable * 0.75f : widthAvailable / 2f;
        sticker.getMatrix().postTranslate(imageBounds.left + offsetX, imageBounds.top + offsetY);
    }

    /**
     * 获取stickerPoints在父类中的位置
     *
     * @param sticker sticker
     * @param dst     float[]
     */
    public void getStickerPoints(Sticker sticker, float[] dst) {
        // Without a sticker all eight values are zero; otherwise the raw corners go through
        // mapCorners into view coordinates.
        if (sticker == null) {
            Arrays.fill(dst, 0);
            return;
        }
        sticker.getCorners(tempPoints);
        sticker.mapCorners(dst, tempPoints);

    }

    //保存图片至指定目录
    public void saveImage(File file) throws IOException {
        // Renders, saves and notifies the gallery in that order; argument and state errors from
        // these steps are rethrown as IOException.
        try {

            Bitmap bitmap = renderToBitmap();
            BitmapFileSaver.save(file, bitmap);
            BitmapFileSaver.notifyGallery(getContext(), file);
        }
        catch (IllegalArgumentException | IllegalStateException e) {
            // Reported to the caller, which then treats the photo as not saved.
            throw new IOException(e);
        }

    }

    /**
     * get the bitmap after process
     *
     * @return bitmap
     */
    public Bitmap renderToBitmap() {

        // Clears the selection so no border or icons are drawn; it stays cleared afterwards.
        currentSticker = null;

        int width = this.backgroundSticker.getWidth();

        // The output has the background's unscaled size on a white base, so areas without content
        // come out white.
        Bitmap result = Bitmap.createBitmap(width, backgroundSticker.getHeight(), Bitmap.Config.ARGB_8888);
        result.eraseColor(Color.WHITE);

        Canvas canvas = new Canvas(result);
        // Undoes the on-screen fit scale; for example, a 1000 px background shown 1080 px wide
        // gives 0.926.
        float scale = width / imageBounds.width();

        canvas.scale(scale, scale);
        // Shifts imageBounds' top-left to the origin before draw, so the clipped area fills the
        // bitmap.
        canvas.translate(-imageBounds.left, -imageBounds.top);

        // Draws the whole view, children included, into the bitmap.
        draw(canvas);


        return result;
    }

    /**
     * Counts free stickers only, not pieces.
     */
    public int getStickerCount() {
        return stickers.size();
    }

    public interface OnStickerOperationListener {

        //点击空白区域
        void onEmptyAreaTouched();

        void onStickerAdded(Sticker sticker);

        void onStickerTouched(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);

        void onClipStickerSelected(Sticker sticker);
    }

    /**
     * Values of touchMode; the annotation is kept only in source.
     */
    @IntDef({
            ActionMode.NONE,
            ActionMode.DRAG,
            ActionMode.ZOOM_WITH_TWO_FINGER,
            ActionMode.ICON,
            ActionMode.CLICK
    })
    @Retention(RetentionPolicy.SOURCE)
    @interface ActionMode {
        //触摸无效
        int NONE = 0;
        //拖动
        int DRAG = 1;
        //缩放
        int ZOOM_WITH_TWO_FINGER = 2;
        //图标
        int ICON = 3;
        //点击事件
        int CLICK = 4;
    }


    /**
     * Sticker是否锁定
     *
     * @param locked locked
     * @return StickerView
     */
    public StickerView setLocked(boolean locked) {
        // Redraws at once, because locking also hides the border and icons.
        this.locked = locked;
        invalidate();
        return this;
    }

    public int getMinClickDelayTime() {
        return minClickDelayTime;
    }

    /**
     * 图片的位移是否有限制
     *
     * @param constrained 是否具有约束性
     * @return StickerView
     */
    public StickerView setConstrained(boolean constrained) {
        // Applies from the next drag move on.
        this.constrained = constrained;
        postInvalidate();
        return this;
    }

    /**
     * 回调接口
     *
     * @param onStickerOperationListener 回调接口
     * @return StickerView
     */
    public StickerView setOnStickerOperationListener(@Nullable OnStickerOperationListener onStickerOperationListener) {
        this.operationListener = onStickerOperationListener;
        return this;
    }

    public OnStickerOperationListener getOnStickerOperationListener() {
        return operationListener;
    }

    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    /**
     * Does not redraw.
     */
    public void clearSelection() {
        currentSticker = null;
    }

    public List<StickerIcon> getIcons() {
        return icons;
    }

    /**
     * Replaces the contents of the current icon list object, which is one of the three lists built
     * in initIcons, so that mode keeps the new icons later too. The argument must be a different
     * list from getIcons(), because the target is cleared before the copy.
     */
    public void setIcons(List<StickerIcon> icons) {
        this.icons.clear();
        this.icons.addAll(icons);
        invalidate();
    }

    /**
     * The text setters act only when a text sticker is selected, and the matching getters return 0
     * otherwise.
     */
    public void setTextAlign(Layout.Alignment alignment) {
        if (currentSticker instanceof TextSticker) {
            ((TextSticker) currentSticker).setAlignment(alignment);
            invalidate();
        }
    }

    public void setTextStyle(int style) {
        if (currentSticker instanceof TextSticker) {
            ((TextSticker) currentSticker).applyStyle(style);
            invalidate();
        }
    }

    public void setTextShadowRadius(float shadowRadius) {
        if (currentSticker instanceof TextSticker) {
            ((TextSticker) currentSticker).setShadowRadius(shadowRadius);
            invalidate();
        }
    }

    public void setTextShadowColor(int shadowColor) {
        if (currentSticker instanceof TextSticker) {
            ((TextSticker) currentSticker).setShadowColor(shadowColor);
            invalidate();
        }
    }

    public float getTextShadowRadius() {
        if (currentSticker instanceof TextSticker) {
            return ((TextSticker) currentSticker).getShadowRadius();
        }
        return 0;
    }

    public int getTextShadowColor() {
        return currentSticker instanceof TextSticker ? ((TextSticker) currentSticker).getShadowColor() : 0;
    }

    public void setTextStrokeWidth(float strokeWidth) {
        if (currentSticker instanceof TextSticker) {
            ((TextSticker) currentSticker).setStrokeWidth(strokeWidth);
            invalidate();
        }
    }

    public void setTextStrokeColor(int strokeColor) {
        if (currentSticker instanceof TextSticker) {
            ((TextSticker) currentSticker).setStrokeColor(strokeColor);
            invalidate();
        }
    }

    public float getTextStrokeWidth() {
        return currentSticker instanceof TextSticker ? ((TextSticker) currentSticker).getStrokeWidth() : 0;
    }

    public int getTextStrokeColor() {
        return currentSticker instanceof TextSticker ? ((TextSticker) currentSticker).getStrokeColor() : 0;
    }

    public void setTextSpacing(float spacingAdd) {
        if (currentSticker instanceof TextSticker) {
            ((TextSticker) currentSticker).setSpacingAdd(spacingAdd);
            invalidate();
        }
    }

    public float getTextLineSpacingExtra() {
        return currentSticker instanceof TextSticker ? ((TextSticker) currentSticker).getSpacingAdd() : 0;
    }

    public DrawableSticker getBackgroundSticker() {
        return backgroundSticker;
    }


    public Sticker getEffectSticker() {
        return effectSticker;
    }


    /**
     * 选择创作背景，将画布设置成白板
     */
    public void enterGridMode() {

        // Runs once; later calls return at once.
        if (clipMode)
            return;

        clipMode = true;
        gridPaint = new Paint();
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(gridStrokeColor);
        // The stroke fraction starts at zero, and drawClipStickers skips grid strokes at zero, so
        // a width set earlier with setGridStrokeWidth is discarded here.
        gridStrokeWidth = 0;
        gridPaint.setStrokeWidth(getRealStrokeWidth());
        cornerRadius = 0.07f;


        // Needs a background whose drawable is a GradientDrawable with constant state.
        if (gridSticker == null) {
            GradientDrawable d = (GradientDrawable) this.backgroundSticker.getDrawable().getConstantState().newDrawable().mutate();
            d.setColor(Color.WHITE);

            gridSticker = new DrawableSticker(d);
        }

        gridSticker.setMatrix(this.backgroundSticker.getMatrix());
        // Every piece gets the current corner radius and spacing.
        for (ClipSticker clipSticker : clipStickers) {
            clipSticker.updateGeometry(getConvertCornerRadius(), getConvertGridDistance());
        }


    }


    /**
     * The paints are created once, with widths from integer division; for example, 1080 / 120 = 9
     * px. Needs the background to be set, because layoutPieces reads it.
     */
    public void setPieces(List<ShapeConfig> pieces) {

        if (redPaint == null) {
            redPaint = new Paint();
            redPaint.setStyle(Paint.Style.STROKE);
            redPaint.setAntiAlias(true);
            redPaint.setColor(Color.parseColor("#FF4444"));
            redPaint.setStrokeWidth(getWidth() / 120);
            // Static and set only on the first call; for example, 1080 / 4 = 270.
            ClipSticker.minSize = getWidth() / 4;
        }
        if (yellowPaint == null) {
            yellowPaint = new Paint();
            yellowPaint.setStyle(Paint.Style.STROKE);
            yellowPaint.setAntiAlias(true);
            yellowPaint.setColor(Color.parseColor("#ffe528"));
            yellowPaint.setStrokeWidth(getWidth() / 120);
        }
        this.pieces = pieces;
        layoutPieces();
    }

    /**
     * Turns fractional points into view coordinates through the background's unscaled size and
     * matrix. For example, (0.5, 0.25) on a 1000x800 drawable is (500, 200) before mapping. Two
     * points form a rectangle and any other count forms a polygon.
     */
    private void applyPiece(ClipSticker clip, ShapeConfig shape, boolean withType) {

        float backgroundWidth = backgroundSticker.getWidth();
        float backgroundHeight = backgroundSticker.getHeight();

        if (shape.points.size() == 2) {
            RectF rectF = new RectF(
                    shape.points.get(0).x * backgroundWidth,
                    shape.points.get(0).y * backgroundHeight,
                    shape.points.get(1).x * backgroundWidth,
                    shape.points.get(1).y * backgroundHeight
            );

            // mapRect gives the axis-aligned box around the mapped rectangle.
            this.backgroundSticker.getMatrix().mapRect(rectF);

            if (withType) {
                clip.setPieceBounds(rectF, shape.rotation, getConvertCornerRadius(), getConvertGridDistance(), shape.type);

            } else {
                clip.setPieceBounds(rectF, shape.rotation, getConvertCornerRadius(), getConvertGridDistance());

            }
            hasClipLayout = true;


        } else {
            float[] points = new float[shape.points.size() * 2];


            for (int i = 0; i < shape.points.size(); i++) {

                points[i * 2] = shape.points.get(i).x * backgroundWidth;
                points[i * 2 + 1] = shape.points.get(i).y * backgroundHeight;

            }
            this.backgroundSticker.getMatrix().mapPoints(points);


            ArrayList<PointF> pointList = new ArrayList<>(shape.points.size());
            for (int i = 0; i < shape.points.size(); i++) {
                pointList.add(new PointF(points[i * 2], points[i * 2 + 1]));
            }
            clip.setPiecePoints(pointList, getConvertGridDistance(), getConvertCornerRadius());
        }


    }


    private float getConvertCornerRadius() {
        return cornerRadius;
    }

    private float getConvertGridDistance() {
        return gridDistance;
    }


    /**
     * Existing piece objects are reused by index so their images survive a change of layout.
     * Walking backwards lets removal skip shifting indexes still to be visited; for example, 5
     * pieces and 3 shapes remove indexes 4 and 3, then re-lay out 0 to 2. Pieces that are added
     * get the placeholder and a clean layout.
     */
    private void layoutPieces() {
        hasClipLayout = false;

        //处理原先剩余的裁剪图形
        for (int i = clipStickers.size() - 1; i >= 0; i--) {
            if (i >= pieces.size()) {
                clipStickers.remove(i);
            } else {
                applyPiece(clipStickers.get(i), pieces.get(i), true);
                layoutClipSticker(clipStickers.get(i), false);
            }
        }

        //补充不够的
        for (int i = clipStickers.size(), len = pieces.size(); i < len; i++) {
            ClipSticker clip = new ClipSticker(this.loadAssetDrawable("Toolbar/ic_add.png"));
            applyPiece(clip, pieces.get(i), true);
            this.layoutClipSticker(clip, true);
            clipStickers.add(clip);
        }

    }

    /**
     * sx and sy compare the clip bounds with the drawable. A clean layout uses cover (max) in clip
     * mode and fit (min) otherwise, and records the choice in autoFit; a later layout reuses
     * autoFit. For example, 400x300 bounds and an 800x400 drawable give sx 0.5 and sy 0.75, so
     * cover is 0.75 and fit is 0.5.
     */
    public void layoutClipSticker(ClipSticker clip, boolean isClean) {


        RectF clipBounds = clip.getClipBounds();

        float sx = clipBounds.width() / clip.getWidth();
        float sy = clipBounds.height() / clip.getHeight();

        float scale;


        if (isClean) {
            if (clipMode) {
                scale = Math.max(sx, sy);
            } else {
                scale = Math.min(sx, sy);
            }
            //恢复中间状态

            clip.autoFit = clipMode;//自适应
        } else {
            if (clip.autoFit) {
                scale = Math.max(sx, sy);

            } else {
                scale = Math.min(sx, sy);

            }
        }

        // A piece without the fixed flag draws at the screen scale and centers on its piece center
        // instead of on its bounds.
        if (!clip.fixed) {
            scale = this.scale;
        }


        clip.getMatrix().reset();
        // Scaling about the drawable's center and then translating by left + (bounds width -
        // width) / 2 puts that center at the center of the bounds.
        clip.getMatrix().postScale(scale, scale, clip.getWidth() / 2f, clip.getHeight() / 2f);

        float postCenterX;
        float postCenterY;

        if (!clip.fixed) {
            PointF pieceCenter = clip.getPieceCenter();

            postCenterX = pieceCenter.x - clip.getWidth() / 2;
            postCenterY = pieceCenter.y - clip.getHeight() / 2;


        } else {
            postCenterX = clipBounds.left + (clipBounds.width() - clip.getWidth()) / 2;
            postCenterY = clipBounds.top + (clipBounds.height() - clip.getHeight()) / 2;
        }

        clip.getMatrix().postTranslate(postCenterX, postCenterY);
    }


    /**
     * Indexes clipStickers by pieces.size(), so it depends on layoutPieces having made both lists
     * the same length. The same holds for applyGridDistance.
     */
    private void applyCornerRadius() {
        float radius = getConvertCornerRadius();
        for (int i = 0, len = pieces.size(); i < len; i++) {
            clipStickers.get(i).setCornerRadius(radius);
        }
    }

    private void applyGridDistance() {
        float distance = getConvertGridDistance();
        for (int i = 0, len = pieces.size(); i < len; i++) {
            clipStickers.get(i).setGridDistance(distance);
        }
    }


    public float getPhotoGridDistance() {
        return gridDistance;
    }

    /**
     * Stores the spacing and pushes it to every piece without a redraw; setPhotoGridRadius does
     * the same for the radius.
     */
    public void setPhotoGridDistance(float distance) {
        gridDistance = distance;
        applyGridDistance();

    }

    public float getPhotoGridCornerRadius() {
        return cornerRadius;
    }

    public void setPhotoGridRadius(float radius) {
        cornerRadius = radius;
        applyCornerRadius();
    }


    /**
     * True when every piece has its fixed flag set, including when there are no pieces.
     */
    public boolean allPiecesFilled() {
        for (ClipSticker clipSticker : clipStickers) {

            if (!clipSticker.fixed)
                return false;
        }
        return true;
    }

    public int getClipStickerCount() {
        return clipStickers.size();
    }


    /**
     * Recolors a mutated copy of the background's GradientDrawable, so the background keeps its
     * own color. The grid sticker must exist.
     */
    public void setGridBackgroundSolidColor(@ColorInt int color) {
        GradientDrawable drawable = (GradientDrawable) backgroundSticker.getDrawable().getConstantState().newDrawable().mutate();
        drawable.setColor(color);
        gridSticker.setDrawable(drawable);
        invalidate();
    }

    /**
     * Sized to the background's unscaled size so the shared matrix maps it onto the same area.
     */
    public void setGridLinearGradient(GradientDrawable.Orientation orientation, @ColorInt int[] colors) {
        GradientDrawable drawable = new GradientDrawable(orientation, colors);
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);//线性渐变 0
        drawable.setSize(backgroundSticker.getWidth(), backgroundSticker.getHeight());
        gridSticker.setDrawable(drawable);
        invalidate();


    }


    /**
     * The radius is the larger side of the background, centered in the middle.
     */
    public void setGridRadialGradient(GradientDrawable.Orientation orientation, @ColorInt int[] colors) {
        GradientDrawable drawable = new GradientDrawable(orientation, colors);
        drawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);//径向渐变 1
        drawable.setGradientRadius(Math.max(backgroundSticker.getWidth(), backgroundSticker.getHeight()));
        drawable.setGradientCenter(0.5f, 0.5f);
        drawable.setSize(backgroundSticker.getWidth(), backgroundSticker.getHeight());
        gridSticker.setDrawable(drawable);
        invalidate();

    }

    /**
     * The tiles repeat over the background drawable, at layer index 1, where fitBackgroundTo
     * expects a pattern.
     */
    public void setGridBitmapPattern(BitmapDrawable drawable) {
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        //叠加在背景图形之上
        Drawable[] drawables = {backgroundSticker.getDrawable(), drawable};
        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        gridSticker.setDrawable(layerDrawable);

        invalidate();


    }

    public void setGridBitmap(BitmapDrawable bitmap) {
        if (gridSticker == null) {
            gridSticker = new DrawableSticker(bitmap);
        } else {
            gridSticker.setDrawable(bitmap);
        }

        fitGridBackground();
    }

    /**
     * Scales the grid to cover imageBounds from a reset matrix and centers it there. Then the
     * first free sticker is reset to 80% of a fit inside imageBounds, also centered.
     */
    public void fitGridBackground() {
        if (gridSticker == null) {
            gridSticker = new DrawableSticker(backgroundSticker.getDrawable());
        }
        //缩放
        float scale = Math.max(imageBounds.width() / gridSticker.getWidth(), imageBounds.height() / gridSticker.getHeight());

        gridSticker.getMatrix().reset();
        gridSticker.getMatrix().postScale(scale, scale, gridSticker.getWidth() / 2, gridSticker.getHeight() / 2);
        gridSticker.getMatrix().postTranslate(
                imageBounds.left + (imageBounds.width() - gridSticker.getWidth()) / 2,
                imageBounds.top + (imageBounds.height() - gridSticker.getHeight()) / 2
        );


        if (stickers.size() > 0) {
            Sticker sticker = stickers.get(0);
            //重新设置第一张图片的大小和位置
            float sc = Math.min(imageBounds.width() / sticker.getWidth(), imageBounds.height() / sticker.getHeight()) * 0.8f;
            sticker.getMatrix().reset();
            sticker.getMatrix().postScale(sc, sc, sticker.getWidth() / 2, sticker.getHeight() / 2);
            sticker.getMatrix().postTranslate(
                    imageBounds.left + (imageBounds.width() - sticker.getWidth()) / 2,
                    imageBounds.top + (imageBounds.height() - sticker.getHeight()) / 2
            );

        }

    }


    public ClipSticker getCurrentClipSticker() {
        return currentClipSticker;
    }

    public void setGridStrokeWidth(float strokeWidth) {
        this.gridStrokeWidth = strokeWidth;
        // Outside clip mode the value is only stored, and enterGridMode later sets it back to
        // zero.
        if (clipMode) {
            if (gridStrokeWidth == 0) {
                gridPaint.setPathEffect(null);
            } else {
                // The stored value is a fraction: the pixel width is value * view width * 0.05, so
                // 0.2 on a 1080 px view gives 10.8 px. The dash pattern is rebuilt because its
                // lengths depend on that width.
                gridPaint.setStrokeWidth(getRealStrokeWidth());
                setGridStrokeType(this.gridStrokeType);
            }

        }

    }

    private float getRealStrokeWidth() {
        return gridStrokeWidth * getWidth() * 0.05f;
    }

    public float getGridStrokeWidth() {
        return gridStrokeWidth;
    }

    /**
     * The color is stored even outside clip mode, and enterGridMode reads it when it builds
     * gridPaint.
     */
    public void setGridStrokeColor(@ColorInt int gridStrokeColor) {
        this.gridStrokeColor = gridStrokeColor;
        if (clipMode) {
            gridPaint.setColor(gridStrokeColor);
        }
    }

    /**
     * Type 0 is a solid line. Type 1 stamps a circle one stroke-width across every stroke-width,
     * so the dots touch. Type 2 is dashes of one width with gaps of half a width. Type 3
     * alternates a two-width dash and a one-width dash, each followed by a half-width gap. Outside
     * clip mode the type is only stored, and it is applied again whenever setGridStrokeWidth sets
     * a nonzero width.
     */
    public void setGridStrokeType(int gridStrokeType) {
        this.gridStrokeType = gridStrokeType;

        if (!clipMode)
            return;

        if (gridStrokeType == 0) {
            gridPaint.setPathEffect(null);
            return;

        }

        float strokeWidth = getRealStrokeWidth();

        if (gridStrokeType == 1) {
            Path p = new Path();
            p.addCircle(0, 0, strokeWidth / 2, Path.Direction.CW);

            PathDashPathEffect pathDashPathEffect = new PathDashPathEffect(p, strokeWidth, 0, PathDashPathEffect.Style.ROTATE);
            gridPaint.setPathEffect(pathDashPathEffect);
        } else if (gridStrokeType == 2)//虚线效果
        {
            DashPathEffect effects = new DashPathEffect(new float[]{strokeWidth, strokeWidth / 2}, 0);
            gridPaint.setPathEffect(effects);


        } else if (gridStrokeType == 3) {
            DashPathEffect effects = new DashPathEffect(new float[]{strokeWidth * 2, strokeWidth / 2, strokeWidth, strokeWidth / 2}, 0);
            gridPaint.setPathEffect(effects);//点划
        }


    }

    /**
     * Switching it changes hit testing and the red outlines from the next touch and draw.
     */
    public void toggleReplaceMode() {
        this.replaceMode = !replaceMode;
    }

    public void clearReplaceMode() {
        this.replaceMode = false;
    }

    /**
     * Reports the selection as a chosen piece; a listener must be set.
     */
    public void requestReplace() {

        operationListener.onClipStickerSelected(currentSticker);

    }

    public Sticker getStickerAt(int index) {
        return stickers.get(index);
    }


    /**
     * Re-places every outline sticker at random and clears the selection, without a redraw.
     */
    public void arrangeDecorStickers() {
        int stickerCount = countDecorStickers();
        int index = 0;
        for (Sticker sticker : stickers) {
            if (sticker instanceof OutlineSticker) {
                randomizeSticker(sticker, index, stickerCount);
                index++;
            }
        }
        currentSticker = null;

    }

    private void randomizeSticker(Sticker sticker, int index, int total) {

        // Size is 30–50% of a fit inside the view, with rotation in [-30°, 30°); both are applied
        // about the origin from a reset matrix.
        float sizeFraction = 0.3f + (float) Math.random() * 0.2f;
        float sx = Math.min(getWidth() / (float) sticker.getWidth(), getHeight() / (float) sticker.getHeight()) * sizeFraction;
        sticker.getMatrix().reset();
        sticker.getMatrix().postRotate((float) Math.random() * 60f - 30f);
        sticker.getMatrix().postScale(sx, sx);

        RectF rect = new RectF(0, 0, sticker.getWidth(), sticker.getHeight());

        // The mapped box of the rotated, scaled sticker sets how much room is left for a random
        // offset inside imageBounds; that room is negative if the sticker is larger.
        sticker.getMatrix().mapRect(rect);

        float spareWidth = imageBounds.width();
        float spareHeight = imageBounds.height();
        //剩余的空间大小
        spareWidth = spareWidth - rect.width();
        spareHeight = spareHeight - rect.height();


        System.out.println("mainClipRect:" + imageBounds.width() + "****" + spareWidth + "*****" + rect.width());

        sticker.getMatrix().postTranslate(
                imageBounds.left + spareWidth * (float) Math.random(),
                imageBounds.top + spareHeight * (float) Math.random()

        );
    }

    /**
     * Counts outline stickers among the free stickers.
     */
    public int countDecorStickers() {
        int count = 0;
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i) instanceof OutlineSticker) {
                count++;
            }
        }
        return count;
    }


    /**
     * setScale replaces the whole matrix, so repeated calls do not compound; the size is 80% of a
     * fit inside the view, then centered.
     */
    public void centerTextSticker(TextSticker sticker) {
        float scale = Math.min(getWidth() / (float) sticker.getWidth(), getHeight() / (float) sticker.getHeight()) * 4 / 5f;
        sticker.getMatrix().setScale(scale, scale, sticker.getWidth() / 2, sticker.getHeight() / 2);
        positionSticker(sticker, 1);
    }

    public boolean isClipMode() {
        return clipMode;
    }
}
