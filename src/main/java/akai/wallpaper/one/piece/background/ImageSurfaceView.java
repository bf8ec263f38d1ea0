/*
 * Shows one bitmap on a SurfaceView and lets the user drag it with one finger and pinch-scale it
 * with two, then saves the placed image as a JPEG. setBmp fits and centres the bitmap in a Matrix,
 * and touch events later rebuild that Matrix from imageX, imageY and bmpScale. While a finger is
 * down, a Handler repeatedly runs ImageRunnable, which redraws the surface through draw(). saveBmp
 * renders the same Matrix into an off-screen bitmap the size of the view.
 */
package akai.wallpaper.one.piece.background;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;

public class ImageSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder sfh;
    private Canvas canvas;

    private Handler handler = new Handler();
    private ImageRunnable imageRunnable = new ImageRunnable();
    private int screenW;
    private int screenH;
    /**
     * Offset from the finger to the image origin, kept so the image moves with the finger instead
     * of jumping its corner under it.
     */
    private float touchDisX;
    private float touchDisY;
    /**
     * Sum of horizontal and vertical gaps between the first two pointers at the last pinch step; 0
     * means no baseline has been taken yet.
     */
    private float touchDis;

    private float imageX;
    private float imageY;

    private float bmpW;
    private float bmpH;
    private float bmpScale;

    /**
     * Scales the bitmap about its own centre, then translates it by imageX and imageY.
     */
    private Matrix matrix;

    private Bitmap bmp;
    private boolean hasBmp;

    private Paint paint;

    public ImageSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sfh = this.getHolder();
        sfh.addCallback(this);

        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStrokeWidth(20);
        paint.setAntiAlias(true);

        this.setFocusable(true);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        System.out.println("ImageSurfaceView is surfaceCreated");
        // setBmp reads these sizes to fit and centre the bitmap, so it relies on them being set
        // here first.
        screenH = this.getHeight();
        screenW = this.getWidth();
        if (hasBmp) {
            draw();
        }
    }

    public void setBmp(Bitmap bitmap) {
        this.bmp = bitmap;
        hasBmp = true;
        bmpW = bitmap.getWidth();
        bmpH = bitmap.getHeight();
        // For example, a 1080x1920 view and a 2160x1920 bitmap give min(0.5, 1.0) = 0.5, so the
        // whole bitmap fits; imageX = 540 - 1080 = -540 and imageY = 0.
        bmpScale = Math.min(screenW/bmpW, screenH/bmpH);
        imageX = screenW / 2 - bmpW / 2;
        imageY = screenH / 2 - bmpH / 2;
        matrix = new Matrix();
        // Scaling about the centre (1080, 960) leaves the centre in place, and translating by
        // (-540, 0) then moves it to (540, 960), the middle of the view.
        matrix.postScale(bmpScale, bmpScale, bmpW/2, bmpH/2);
        matrix.postTranslate(imageX, imageY);
    }

    public boolean saveBmp(String app_save_path,String image_save_suffix) {
        if (hasBmp) {
            // Uses the same matrix as draw(), so the saved image matches the on-screen placement,
            // without the black fill and the red lines.
            Bitmap bmp = Bitmap.createBitmap(screenW, screenH, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            canvas.drawBitmap(this.bmp, matrix, paint);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
            File file = new File(app_save_path);
            if (!file.exists()) {
                file.mkdirs();
            }
            try {
                long saveTime = System.currentTimeMillis();
                // The file is named by the current time in milliseconds plus the given suffix,
                // inside the created directory.
                FileOutputStream fos = new FileOutputStream(file.getPath() + "/"+ saveTime + image_save_suffix);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100 , fos);
                // Both the copy and the displayed bitmap are recycled here.
                bmp.recycle();
                this.bmp.recycle();
                fos.close();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returns false when no bitmap has been set or when writing threw.
        return false;
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        System.out.println("ImageSurfaceView is surfaceChanged");
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        System.out.println("ImageSurfaceView is surfaceDestroyed");
        // Stops the redraw loop so it does not draw into a destroyed surface.
        handler.removeCallbacks(imageRunnable);
    }

    class ImageRunnable implements Runnable {

        public void run() {
            long start = System.currentTimeMillis();
            draw();
            long end = System.currentTimeMillis();
            // A draw under 500 ms schedules the next one 200 ms minus the elapsed time later; a
            // longer one is reposted at once.
            if (end - start < 500) {
                handler.postDelayed(this, 200 - (end - start));
            } else {
                handler.post(this);
            }
        }

    }

    public void draw() {
        try {
            // If lockCanvas returns null, the drawing calls throw and are caught, and the finally
            // block then skips unlocking.
            canvas = sfh.lockCanvas();// lockCanvas 是锁定整个canvas
            canvas.drawRGB(0, 0, 0);

            // Draws two red diagonal lines across the view beneath the image.
            canvas.drawLine(0, 0, screenW, screenH, paint);
            canvas.drawLine(screenW, 0, 0, screenH, paint);
            canvas.save();

            canvas.drawBitmap(bmp, matrix, paint);

            canvas.restore();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (canvas != null) {
                sfh.unlockCanvasAndPost(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (hasBmp) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    System.out.println("is action down now");
                    handler.post(imageRunnable);
                    // Starts the redraw loop and records where the finger is relative to the
                    // image.
                    touchDisX = imageX - event.getX();
                    touchDisY = imageY - event.getY();
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Keep dragging with a finger that stays down, from where the image is now.
                    int stays = event.getActionIndex() == 0 ? 1 : 0;
                    touchDisX = imageX - event.getX(stays);
                    touchDisY = imageY - event.getY(stays);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Clear the pinch baseline and stop the redraw loop when the gesture ends.
                    touchDis = 0;
                    handler.removeCallbacks(imageRunnable);
                    break;
                case MotionEvent.ACTION_MOVE:
                    int count = event.getPointerCount();
                    if (count == 1) {
                        imageX = touchDisX + event.getX();
                        imageY = touchDisY + event.getY();
                        touchDis = 0;
                    } else {
                        // The first move with two or more pointers only records the baseline
                        // distance; scaling starts on the next move.
                        if (touchDis == 0) {
                            touchDis = Math.abs(event.getX(0)-event.getX(1)) +  Math.abs(event.getY(0)-event.getY(1));
                        } else {
                            float newTouchDis = Math.abs(event.getX(0) - event.getX(1)) + Math.abs(event.getY(0) - event.getY(1));
                            // Each 100 pixels of change in pointer distance adds or removes 1.0 of
                            // scale; spreading from 300 to 400 adds 1.0.
                            bmpScale += (newTouchDis - touchDis)/100;
                            if (bmpScale < 0.1) {
                                bmpScale = 0.1f;
                            }
                            touchDis = newTouchDis;
                        }
                    }
                    // The matrix is rebuilt from scratch each move, so scale and position are
                    // absolute, not added to the previous matrix.
                    matrix = new Matrix();
                    matrix.postScale(bmpScale, bmpScale, bmpW/2, bmpH/2);
                    matrix.postTranslate(imageX, imageY);
                    break;
            }
        }
        // Returns true even without a bitmap, so the view receives the rest of every gesture.
        return true;
    }

}
