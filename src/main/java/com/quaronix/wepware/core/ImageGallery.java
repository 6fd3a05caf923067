package com.quaronix.wepware.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.Gallery;
import android.widget.ImageView;

import com.quaronix.wepware.config.AppConfig;

public class ImageGallery extends Gallery {
	/**
	 * ImageGallery is an object used to create a customized 
	 * Android Image Gallery that is a part of the Wepware
	 * core library. Gallery double tab and pinch-to-zoom 
	 * callbacks are handled by Android's GestureDetector and ScaleGestureDetector 
	 * helper objects.  
	 * 
	 */
	
	final private String TAG = "ImageGallery";
	/**
	 * Speed of the flick, to search for paging between images.
	 */
	private static final float FLING_VELOCITY_THRESHOLD = 90;
	
	/**
	 * MAXIMUM ZOOM SCALE OF THE IMAGE.
	 */
	private static final int MAX_SCALE = 10;
	/**
	 * THE SCALE TO BE USED FOR DOUBLE TAP ZOOM.
	 */
	private static final int DOUBLE_TAP_SCALE = 3;
	
	
	/* TYPES OF MATRIX INDEX VALUES FOR DIFFERENT PROPROPERTIES.*/
	
	/** MTRANS_X. */
	private static final int MTRANS_X_INDEX = Matrix.MTRANS_X ;
	/** MTRANS_Y. */
	private static final int MTRANS_Y_INDEX = Matrix.MTRANS_Y ;
	/** MSCALE_X. */
	private static final int MSCALE_X_INDEX = Matrix.MSCALE_X ;
	/** MSCALE_Y. */
	private static final int MSCALE_Y_INDEX = Matrix.MSCALE_Y ;
	
	
	/**
	 * Refreshed from getSelectedView() on each gesture, so it follows the currently shown item.
	 */
	private ImageView selectedImage;
	
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;
	
	/**
	 * Fit-to-screen matrix captured from the FIT_CENTER image; its scale is the minimum zoom.
	 */
	private Matrix baseMatrix; //image matrix
	private Matrix drawMatrix; //the view display Matrix
	/**
	 * Holds the state before each change so constrainMatrix can undo a step past MAX_SCALE.
	 */
	private Matrix prevMatrix; //copy of the view matrix
	
	private int viewWidth;//view width
	private int viewHeight;//view height
	private int imageWidth;//image width
	private int imageHeight;//image height
	
	private Context context;

	private boolean zoomed;
	/**
	 * Must be set by the host before a single tap; HANDLER_HIDE_MEDIA_MENU is sent when controls
	 * were visible and HANDLER_SHOW_MEDIA_MENU when hidden.
	 */
	public Handler mHandler;
	
	private boolean controlsVisible;
	private boolean selectionLocked;
	
	public ImageGallery(Context context) {
		super(context);
		initGallery(context);
	}
		

	public ImageGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGallery(context);
	}

	public ImageGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initGallery(context);
	}
	
	private void initGallery(Context context) {
		try {
			//default ImageGallery properties definitions go here
			this.context = context;
			gestureDetector = new GestureDetector(this.context, new GestureListener(),null,true);
			scaleDetector = new ScaleGestureDetector(this.context, new ScaleListener());
			baseMatrix = new Matrix();
			drawMatrix = new Matrix();
			prevMatrix = new Matrix();
			zoomed = false;
			controlsVisible = true;
			selectionLocked = false;
			// At construction there is usually no selected child yet, so this often leaves the
			// sizes at zero.
			initImageView();
		}catch(Exception e) {
		}
	}
	
	
	private boolean isScaling(){
		try {
			return scaleDetector.isInProgress();
		} catch (Exception e) {
		}
		return false;
	}
	
	private boolean isSpanIncreasing() {
		try {
			// A growing span means the fingers moved apart, which is read as zooming in.
			if(scaleDetector.getCurrentSpan() > scaleDetector.getPreviousSpan()) {
			    return true;
			} else {
				return false;
			}
		} catch (Exception e) {
		}
		return false;
	}
	
	
	/**
	 * constrainMatrix()
	 * keeps the image matrix at min and Maximum display width
	 */
	private void constrainMatrix() {
		try {
			float[] mv = new float[9];
			float[] mv_prev = new float[9];
			drawMatrix.getValues(mv);
			prevMatrix.getValues(mv_prev);

			// Drawn size is intrinsic size times scale, e.g. 400 px at scale 2.5 draws 1000 px
			// wide.
			int imageDrawWidth = (int) (imageWidth * mv[MSCALE_X_INDEX]);
			int imageDrawHeight = (int) (imageHeight * mv[MSCALE_Y_INDEX]);


			// Translation is clamped to [view - drawn, 0] so no gap shows at an edge: a 1000 px
			// image in a 600 px view may move from -400 to 0.
			if (mv[MTRANS_X_INDEX] < (viewWidth - imageDrawWidth)) {
				mv[MTRANS_X_INDEX] = (viewWidth - imageDrawWidth);
			}

			if (mv[MTRANS_Y_INDEX] < (viewHeight - imageDrawHeight)) {
				mv[MTRANS_Y_INDEX] = (viewHeight - imageDrawHeight);
			}
 
			if (mv[MTRANS_X_INDEX] > 0) {

				mv[MTRANS_X_INDEX] = 0;
			}

			if (mv[MTRANS_Y_INDEX] > 0) {
				mv[MTRANS_Y_INDEX] = 0;
			}

			// Past MAX_SCALE the whole step is undone from prevMatrix rather than clamped, so that
			// gesture step has no effect.
			if (mv[MSCALE_X_INDEX] > MAX_SCALE || mv[MSCALE_Y_INDEX] > MAX_SCALE ) {
				mv[MSCALE_X_INDEX] = mv_prev[MSCALE_X_INDEX];
				mv[MSCALE_Y_INDEX] = mv_prev[MSCALE_Y_INDEX];
				mv[MTRANS_X_INDEX] = mv_prev[MTRANS_X_INDEX];
				mv[MTRANS_Y_INDEX] = mv_prev[MTRANS_Y_INDEX];
			}//max and min check

			// An image no larger than the view may not shrink below its fit-to-screen scale.
			if (imageWidth <= viewWidth && imageHeight <= viewHeight) {

				if (mv[MSCALE_X_INDEX] < baseValues[MSCALE_X_INDEX]) {

					mv[MSCALE_X_INDEX] = baseValues[MSCALE_X_INDEX];
				}

				if (mv[MSCALE_Y_INDEX] < baseValues[MSCALE_Y_INDEX]) {

					mv[MSCALE_Y_INDEX] = baseValues[MSCALE_Y_INDEX];
				}

			} else if (imageDrawWidth < viewWidth && imageDrawHeight < viewHeight) {

				// A larger image drawn smaller than the view on both sides snaps back to the base
				// scale of its longer side, using one value for both axes to keep proportions.
				if (imageWidth >= imageHeight) {
					mv[MSCALE_X_INDEX] = baseValues[MSCALE_X_INDEX];
					mv[MSCALE_Y_INDEX] = baseValues[MSCALE_X_INDEX];


				} else {
					mv[MSCALE_X_INDEX] = baseValues[MSCALE_Y_INDEX];
					mv[MSCALE_Y_INDEX] = baseValues[MSCALE_Y_INDEX];

				}

				imageDrawWidth = (int) (imageWidth * mv[MSCALE_X_INDEX]);
				imageDrawHeight = (int) (imageHeight * mv[MSCALE_Y_INDEX]);

				// If the chosen scale overflows one side, the other side's base scale is used
				// instead.
				if (imageDrawWidth > viewWidth) {
					mv[MSCALE_X_INDEX] = baseValues[MSCALE_X_INDEX];
					mv[MSCALE_Y_INDEX] = baseValues[MSCALE_X_INDEX];
				}
				if (imageDrawHeight > viewHeight) {
					mv[MSCALE_X_INDEX] = baseValues[MSCALE_Y_INDEX];
					mv[MSCALE_Y_INDEX] = baseValues[MSCALE_Y_INDEX];
				}
			}//initial scale
			
			imageDrawWidth = (int) (imageWidth * mv[MSCALE_X_INDEX]);
			imageDrawHeight = (int) (imageHeight * mv[MSCALE_Y_INDEX]);

			// Any side smaller than the view is centred, e.g. a 300 px draw in a 600 px view gets
			// x = 150. This overrides the edge clamps above.
			if (imageDrawWidth < viewWidth) {
				mv[MTRANS_X_INDEX] = (viewWidth / 2F) - (imageDrawWidth / 2F);
			}
			if(imageDrawHeight < viewHeight) {
				mv[MTRANS_Y_INDEX] = (viewHeight / 2F) - (imageDrawHeight / 2F);
			}
			
			drawMatrix.setValues(mv);
			// The constrained result becomes the new undo point.
			prevMatrix.set(drawMatrix);
		} catch (Exception e) {
		}
	}

	
	/* Move the zoomed image by the scrolled distance */
	private void scrollImage(float distanceX, float distanceY) {
		try {
			// Saved first so constrainMatrix can restore it if needed.
			prevMatrix.set(drawMatrix);
			drawMatrix.postTranslate(-distanceX, -distanceY);
			constrainMatrix();
			selectedImage.setImageMatrix(drawMatrix);
		} catch (Exception e) {
		}
	}
	
	
	//Set the ImageView to initial MATRIX
	public void initImageView() {
		try {

			selectedImage = (ImageView)this.getSelectedView();

			if(selectedImage!=null) {

				// Sizes and the base matrix are only taken while the image is FIT_CENTER, the
				// unzoomed state; in MATRIX mode the saved values stay as they are.
				if(selectedImage.getScaleType() == ImageView.ScaleType.FIT_CENTER) {
					viewWidth = selectedImage.getWidth();
					viewHeight = selectedImage.getHeight();
					// Throws if the ImageView has no drawable; the catch leaves earlier values in
					// place.
					imageWidth = selectedImage.getDrawable().getIntrinsicWidth();
					imageHeight = selectedImage.getDrawable().getIntrinsicHeight();
					baseMatrix.set(selectedImage.getImageMatrix());
					baseMatrix.getValues(baseValues);
					drawMatrix.set(baseMatrix);
					prevMatrix.set(baseMatrix);
				}
				else {
					ImageView.ScaleType mode = selectedImage.getScaleType();//check the scale type

					if(mode == ImageView.ScaleType.MATRIX) {
						// nothing to do here. a pinch action is in progress
					}
					else {
						//no image to initialize!!
					}
				}

			}
		} catch (Exception e) {
		}
	}
	

	//cache:by taking the screenshot or screen capture of the view, 
	//then converting it to bitmap
	public Bitmap cropImage() {
		Bitmap bMap = null;
		try {
			selectedImage.buildDrawingCache();
			// A copy is made because the drawing cache is destroyed on the next line.
			bMap = Bitmap.createBitmap(selectedImage.getDrawingCache());
			selectedImage.destroyDrawingCache();
		}catch(Exception e) {
		}
		return bMap;
	}
	
	
	
	public boolean getSelectionLockStatus () {
		return selectionLocked;
	}
	
	
	 
	/* Whether the selected image is currently zoomed in */
	public boolean getZoomStatus() {
		try {
			
			// Returning to FIT_CENTER always counts as not zoomed, whatever the flag held.
			if(selectedImage.getScaleType() == ImageView.ScaleType.FIT_CENTER) {
				zoomed = false;
			} 
			return zoomed;
		} catch (Exception e) {
		}
		return false;
	}
	
	
	//fling 
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		try {
			selectedImage = (ImageView)this.getSelectedView();
			if(!isScaling()) {
				
				float velX = Math.abs(velocityX);
				
				// When zoomed, only a fast fling changes images; slower ones are consumed so the
				// zoomed image stays.
				if(getZoomStatus()) { //image is drawn in the matrix 
					
					if(velX>=FLING_VELOCITY_THRESHOLD){
						selectionLocked = false;
						return super.onFling(e1, e2, velocityX, velocityY);
					}
					else {
						//do not unlock SELECTION
						return false;
					}
				}
				else { //image is fit to screen  
					selectionLocked = false;
					return super.onFling(e1, e2, velocityX, velocityY);
				}
			} 
		}catch (Exception e) {
		}
		return false;
	}
	
	
	
	
	
	
	/* Scroll an image on dragging       */
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		try {
			selectedImage = (ImageView)this.getSelectedView();

			if(!isScaling()) {
				// A zoomed image pans inside its view instead of scrolling the gallery.
				if(getZoomStatus()) {
					scrollImage(distanceX, distanceY);
					return true;
				}
				else {
					return super.onScroll(e1, e2, distanceX, distanceY);
				}
			}
		} catch (Exception e) {
		}
		return false;
	}
	
	@Override 
	public boolean onTouchEvent(MotionEvent ev) {
		// Both detectors see every event before the gallery does; their callbacks run ahead of
		// Gallery's own handling.
		gestureDetector.onTouchEvent(ev);
		scaleDetector.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}
	
	/**
	 * Filled by initImageView from the fit-to-screen matrix; all zeros until an image has been
	 * measured.
	 */
	float[] baseValues = new float[9];
	
	
	public void setSelectionLockStatus(boolean locked) {
		selectionLocked = locked;
	}

	/**
	 * 
	 *GestureListener  
	 *Listener to listen the double tap and single tap
	 *
	 */
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			
			try {
				// Refreshed first so the zoom starts from the current image's fit-to-screen
				// matrix.
				initImageView();
				zoomed = getZoomStatus();
			
				if(zoomed) { //restore to initial state
					selectedImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
				} //end if zoomed part
				else { //currently drawn state
					selectedImage.setScaleType(ImageView.ScaleType.MATRIX);
					float newScale = DOUBLE_TAP_SCALE;
					float x = e.getX();
					float y = e.getY();
					prevMatrix.set(drawMatrix);
					// Zooms DOUBLE_TAP_SCALE times around the tap point, so the tapped spot stays
					// under the finger before clamping.
					drawMatrix.postScale(newScale, newScale, x, y);
					constrainMatrix();
					selectedImage.setImageMatrix(drawMatrix);
				}//end else fit to screen part
					
				// Flips the state set in the branch above.
				zoomed = !zoomed;
					
				return true;
			}catch(Exception e2) {
			}
			
			return false;
		}
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			try {
				if(controlsVisible) {
					mHandler.sendEmptyMessage(AppConfig.HANDLER_HIDE_MEDIA_MENU);
				}
				else {
					mHandler.sendEmptyMessage(AppConfig.HANDLER_SHOW_MEDIA_MENU);
				}
				controlsVisible = !controlsVisible;
				return true;
			} catch (Exception e2) {
			}
			return false;
		}
	}

	
	/**
	 * Listener to listen the pinch and zoom action
	 * 
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {

			try {
				float scale = detector.getScaleFactor();
				float px = detector.getFocusX();
				float py = detector.getFocusY();
				prevMatrix.set(drawMatrix);
				
				drawMatrix.postScale(scale, scale, px, py);
				constrainMatrix();

				selectedImage.setImageMatrix(drawMatrix);
				
				return true;
			} catch (Exception e) {
			}
			return false;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// Switching to MATRIX must follow initImageView, which only captures sizes while the
			// image is still FIT_CENTER.
			initImageView();
			// With no image selected there is nothing to scale, so the gesture is declined.
			if (selectedImage == null) return false;
			selectedImage.setScaleType(ImageView.ScaleType.MATRIX);
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			try {
				if(isSpanIncreasing()) {
					zoomed = true;
				}
				else { //zoom out
					float[] mv = new float[9];
					drawMatrix.getValues(mv); //current matrix value
					// Exact float equality: zoomed clears only when the clamp snapped the scale
					// back to exactly the base value.
					if(mv[MSCALE_X_INDEX]==baseValues[MSCALE_X_INDEX] && mv[MSCALE_Y_INDEX] == baseValues[MSCALE_Y_INDEX]) {
						zoomed = false;
					}
					else {
						zoomed = true;
					}
				}//end else zoom out
			}catch (Exception e) {
			}	
		}	
	}
}
