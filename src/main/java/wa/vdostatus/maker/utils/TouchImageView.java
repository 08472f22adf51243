/*
 * Shows an image that can be dragged and pinch-zoomed, all through one Matrix applied as the image
 * matrix. While not zoomed, onMeasure fits the drawable inside the view and records the fitted
 * size in origWidth and origHeight. currentScale times that size gives the content size that the
 * drag and clamp methods use. The touch listener feeds a ScaleGestureDetector, drags in DRAG mode
 * and reports a short tap as a click. After every change, fixTranslation pulls the content back
 * within the view's bounds.
 */
package wa.vdostatus.maker.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class TouchImageView extends ImageView {

    /**
     * The only transform of the image; it is changed in place and reapplied with setImageMatrix.
     */
    Matrix matrix;

    // We can be in one of these 3 states
    final int NONE = 0;
    final int DRAG = 1;
    final int ZOOM = 2;
    int mode = NONE;

    // Remember some things for zooming
    PointF lastPoint = new PointF();
    PointF startPoint = new PointF();
    /**
     * A minScale of 1 keeps zoom from going below the fitted size; currentScale counts from that
     * fit.
     */
    float minScale = 1f;
    float maxScale = 3f;

    /**
     * A reused buffer for the nine matrix values read in fixTranslation.
     */
    float[] matrixValues;

    int viewWidth;
    int viewHeight;
    /**
     * The image size after fitting, at scale 1; it is multiplied by currentScale for the zoomed
     * size.
     */
    protected float origWidth, origHeight;
    int lastSize; //keep track last size

    ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    private void setupView(Context context) {
        super.setClickable(true);

        //Scale
        scaleDetector = new ScaleGestureDetector(context, new ZoomListener());
        matrix = new Matrix();
        matrixValues = new float[9];
        setImageMatrix(matrix);
        // MATRIX scale type makes the ImageView draw with the matrix given to setImageMatrix
        // instead of fitting the image itself.
        setScaleType(ScaleType.MATRIX);


        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The scale detector sees every event first, so a pinch can switch mode to ZOOM
                // before the switch below runs.
                scaleDetector.onTouchEvent(event);

                PointF currentPoint = new PointF(event.getX(), event.getY());

                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        mode = NONE;
                        int xDiff = (int) Math.abs(currentPoint.x - startPoint.x);
                        int yDiff = (int) Math.abs(currentPoint.y - startPoint.y);
                        // A release within 3 pixels of the down point on both axes counts as a
                        // tap. Down at (100,100) and up at (102,101) give differences of 2 and 1,
                        // so performClick runs.
                        if (xDiff < 3 && yDiff < 3)
                            performClick();
                        break;

                    case MotionEvent.ACTION_DOWN:
                        lastPoint.set(currentPoint);
                        startPoint.set(lastPoint);
                        mode = DRAG;
                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                        // Lifting one finger of a pinch leaves mode at NONE, so the remaining
                        // finger does not drag the image until a new ACTION_DOWN.
                        mode = NONE;
                        break;


                    case MotionEvent.ACTION_MOVE:
                        if (mode == DRAG) {
                            float deltaX = currentPoint.x - lastPoint.x;// x difference
                            float deltaY = currentPoint.y - lastPoint.y;// y difference

                            // getFixDragTrans zeroes the delta on any axis where the zoomed
                            // content fits in the view, so a small image cannot be dragged along
                            // that axis.
                            float fixTransX = getFixDragTrans(deltaX, viewWidth, origWidth * currentScale);
                            float fixTransY = getFixDragTrans(deltaY, viewHeight, origHeight * currentScale);
                            matrix.postTranslate(fixTransX, fixTransY);
                            fixTranslation();
                            lastPoint.set(currentPoint.x, currentPoint.y);
                        }
                        break;
                }

                // Reapplied after every event, because the matrix is changed in place.
                setImageMatrix(matrix);
                invalidate();
                return true; // indicate event was handled
            }

        });

    }

    void fixTranslation() {
        matrix.getValues(matrixValues);
        float transX = matrixValues[Matrix.MTRANS_X];
        float transY = matrixValues[Matrix.MTRANS_Y];
        float fixTransX = getFixTranslation(transX, viewWidth, origWidth * currentScale);
        float fixTransY = getFixTranslation(transY, viewHeight, origHeight * currentScale);

        if (fixTransX != 0 || fixTransY != 0)
            matrix.postTranslate(fixTransX, fixTransY);
    }

    /**
     * Returns the shift that moves trans back into its allowed range, or 0 when it is already
     * inside. Larger content may sit between viewSize - contentSize and 0: with view 1000 and
     * content 1500, a trans of -600 returns 100, moving it to -500. Smaller content may sit
     * between 0 and viewSize - contentSize: with 800 in 1000, a trans of 250 returns -50.
     */
    float getFixTranslation(float trans, float viewSize, float contentSize) {
        float minTrans, maxTrans;

        if (contentSize <= viewSize) {
            minTrans = 0;
            maxTrans = viewSize - contentSize;
        } else {
            minTrans = viewSize - contentSize;
            maxTrans = 0;
        }

        if (trans < minTrans)
            return -trans + minTrans;
        if (trans > maxTrans)
            return -trans + maxTrans;
        return 0;
    }

    float getFixDragTrans(float delta, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            return 0;
        }
        return delta;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        //
        // Rescales image when the view size changes
        //
        if (lastSize != viewWidth || lastSize != viewHeight) {
            // The size check passes unless width and height both equal lastSize, which stores only
            // the height. A zero-sized measure pass is skipped.
            if (viewWidth != 0 && viewHeight != 0) {

                // Refits only when not zoomed; a zoomed image keeps its matrix and is only clamped
                // by fixTranslation below.
                if (currentScale == 1f) {
                    // Get width and the height of the image
                    Drawable img = getDrawable();
                    // With no drawable, or a zero intrinsic size, there is nothing to fit, and
                    // lastSize stays unchanged.
                    if (img == null || img.getIntrinsicWidth() == 0 || img.getIntrinsicHeight() == 0)
                        return;
                    // Recorded only once an image is fitted, so one set later is fitted too.
                    lastSize = viewHeight;

                    // Intrinsic image width / height
                    int bmWidth = img.getIntrinsicWidth();
                    int bmHeight = img.getIntrinsicHeight();
                    Log.d("bmSize", "bmWidth: " + bmWidth + " bmHeight : " + bmHeight);

                    float scaleX = (float) viewWidth / (float) bmWidth;
                    float scaleY = (float) viewHeight / (float) bmHeight;
                    // The smaller factor keeps the whole image visible. A 540 x 540 bitmap in a
                    // 1080 x 1920 view gives factors of 2 and about 3.56, so the scale is 2. The
                    // image becomes 1080 x 1080, with 420 pixels of space above and below it.
                    float scale = Math.min(scaleX, scaleY);
                    matrix.setScale(scale, scale);


                    // Center the image
                    float redundantYSpace = viewHeight - (scale * bmHeight);
                    float redundantXSpace = viewWidth - (scale * bmWidth);
                    redundantYSpace /= 2;
                    redundantXSpace /= 2;

                    matrix.postTranslate(redundantXSpace, redundantYSpace);
                    // After centring, this equals scale times the bitmap width; in the example it
                    // is 1080.
                    origWidth = viewWidth - 2 * redundantXSpace;
                    origHeight = viewHeight - 2 * redundantYSpace;
                    setImageMatrix(matrix);
                }

                fixTranslation();
            }
        }
    }

    /**
     * 1 means the fitted size; onScale keeps it between minScale and maxScale.
     */
    float currentScale = 1f;

    /**
     * Zooms in or out depending if we use our fingers to pinch or spread on
     * the screen.
     */
    private class ZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mode = ZOOM;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            float oldScale = currentScale;
            currentScale *= scaleFactor;

            // At a limit, the factor is recomputed so the matrix reaches exactly the clamped
            // scale. Starting from 2.5 with factor 1.5, the scale would be 3.75; it is held at 3,
            // and the factor becomes 3 / 2.5 = 1.2.
            if (currentScale > maxScale) {
                currentScale = maxScale;
                scaleFactor = maxScale / oldScale;
            } else if (currentScale < minScale) {
                currentScale = minScale;
                scaleFactor = minScale / oldScale;
            }

            // While the zoomed content does not exceed the view in either dimension, scaling is
            // about the view centre, keeping it centred. Once it is larger in both dimensions,
            // scaling is about the pinch focus.
            if (origWidth * currentScale <= viewWidth || origHeight * currentScale <= viewHeight)
                matrix.postScale(scaleFactor, scaleFactor, viewWidth / 2, viewHeight / 2);
            else
                matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());

            fixTranslation();
            return true;
        }
    }

    /**
     * Affects only later onScale calls. A current scale above the new maximum is clamped at the
     * next pinch.
     */
    public void setMaxZoom(float x) {
        maxScale = x;
    }

}
