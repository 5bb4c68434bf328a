package com.quamelix.visor.customviews.lectura;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pririvel.commons.utils.KJFileCache;
import com.pririvel.commons.utils.KJImageLoader;
import com.pririvel.commons.views.KJImageView;
import com.quamelix.visor.R;
import com.quamelix.visor.core.LGApplication;
import com.quamelix.visor.model.LGLecturaObject;
import com.quamelix.visor.utils.LGStringUtils;

import java.lang.ref.WeakReference;

/**
 * Page viewer for one item that handles pinch zoom, panning of a zoomed page, and horizontal
 * swipes that turn to the neighbouring pages. The scale factor is a static field, so every
 * instance of this class shares one value.
 */
public class LGLecturaItemView extends FrameLayout {

	/*********************************** Constants ***********************************/
	/**
	 * Invalid pointer identifier
	 */
	private static final int INVALID_POINTER_ID = -1;

	/**
	 * Initial scale factor
	 */
	private static final float INITIAL_SCALE_FACTOR = 1.0f;

	/*********************************** Member variables ***********************************/

	/**
	 * The layout that holds the animation views
	 */
	private FrameLayout lecturaItemAnimation;

	/**
	 * The view that displays the right page bitmap 
	 */
	private ImageView rightPageImageView;

	/**
	 * The view that displays the left page bitmap 
	 */
	private ImageView leftPageImageView;

	/**
	 * The view used on animations for the right page bitmap
	 */
	private ImageView animatedRightView;

	/**
	 * The view used on animations for the left page bitmap
	 */
	private ImageView animatedLeftView;

	/**
	 * The layout that holds the image views
	 */
	private FrameLayout imageContainerLayout;

	/**
	 * The linear layout that holds the right and left pages
	 */
	private LinearLayout scrollContainerLayout;

	/**
	 * The progress bar that will appear when page is loading
	 */
	private ProgressBar progressBar;

	/**
	 * The delegate notified about displayed page changes and common frame toggles
	 */
	private LGLecturaGalleryDelegate delegate;

	/**
	 * An instance of the current {@link LGLecturaObject}
	 */
	private LGLecturaObject lecturaObject;

	/**
	 * An helper int that represents the last downloaded page number
	 */
	private int loadedPages;

	/**
	 * True if an animation is being executed, false otherwise
	 */
	private boolean isAnimationRunning;

	/**
	 * An instance of the ScaleListener for the current class
	 */
	private ScaleListener scaleListener;

	/**
	 * The current displayed page number
	 */
	private int pageNumber;

	/**
	 * The detector used to handle scale changes
	 */
	private ScaleGestureDetector mScaleDetector;

	/**
	 * Horizontal scroll value
	 */
	private float mPosX;

	/**
	 * Vertical scroll value
	 */
	private float mPosY;

	/**
	 * Last touch X value
	 */
	private float mLastTouchX;

	/**
	 * Last touch Y value
	 */
	private float mLastTouchY;

	/**
	 * The active pointer identifier
	 */
	private int mActivePointerId = INVALID_POINTER_ID;

	/**
	 * The current height of this view
	 */
	private int currentHeight;

	/**
	 * The current width of this view
	 */
	private int currentWidth;

	/**
	 * The minimum allowed scale
	 */
	private float minScale = INITIAL_SCALE_FACTOR;

	/**
	 * The maximum allowed scale
	 */
	private float maxScale;

	/**
	 * The current scale factor
	 */
	private static float mScaleFactor = INITIAL_SCALE_FACTOR;

	/**
	 * Helper to decide whether the touch event was a single tap of not
	 */
	private boolean isSimpleTapEvent;

	/**
	 * Whether the width/height params should be fixed
	 */
	private boolean shouldUpdateParams = true;

	/**
	 * Basic constructor
	 * 
	 * @param theContext
	 *            - an Activity Context object
	 * @param theAttrs
	 *            - an {@link AttributeSet} object
	 */
	public LGLecturaItemView(Context theContext, AttributeSet theAttrs) 
	{
		super(theContext, theAttrs);

		LayoutInflater.from(theContext).inflate(R.layout.lectura_item_view, this, true);

		progressBar = (ProgressBar) findViewById(R.id.lecturaItemProgressBar);
		leftPageImageView = (ImageView) findViewById(R.id.lecturaItemLeftPageImageView);
		rightPageImageView = (ImageView) findViewById(R.id.lecturaItemRightPageImageView);
		animatedLeftView = (ImageView) findViewById(R.id.lecturaItemAnimatedLeftView);
		animatedRightView = (ImageView) findViewById(R.id.lecturaItemAnimatedRightView);
		lecturaItemAnimation = (FrameLayout) findViewById(R.id.lecturaItemAnimation);
		imageContainerLayout = (FrameLayout) findViewById(R.id.lecturaItemImageContainer);
		scrollContainerLayout = (LinearLayout) findViewById(R.id.lecturaItemScrollContainer);

		// Both layers are sized to the screen width, so placing one a full container width to the
		// side of the other puts it just off screen.
		Point theScreenSize = LGApplication.getScreenSize();
		changeLayoutSize(lecturaItemAnimation, theScreenSize.x);
		changeLayoutSize(imageContainerLayout, theScreenSize.x);

		scaleListener = new ScaleListener(this);
		mScaleDetector = new ScaleGestureDetector(theContext, scaleListener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) 
	{
		// Let the ScaleGestureDetector inspect all events.
		mScaleDetector.onTouchEvent(ev);

		final int action = ev.getAction();

		// Masking strips the pointer index bits, so a secondary finger lifting still matches
		// ACTION_POINTER_UP.
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: 
		{
			final float x = ev.getX();
			final float y = ev.getY();

			mLastTouchX = x;
			mLastTouchY = y;
			mActivePointerId = ev.getPointerId(0);

			isSimpleTapEvent = true;

			break;
		}

		case MotionEvent.ACTION_MOVE: 
		{
			// Moves after ACTION_UP, ACTION_CANCEL, or a refused page turn are ignored until the
			// next ACTION_DOWN.
			if(mActivePointerId == INVALID_POINTER_ID)
			{
				return false;
			}

			final int pointerIndex = ev.findPointerIndex(mActivePointerId);
			final float x = ev.getX(pointerIndex);
			final float y = ev.getY(pointerIndex);

			// Only move if the ScaleGestureDetector isn't processing a gesture.
			if (!mScaleDetector.isInProgress()) 
			{
				float scrollWidth = getScrollContainerWidth();
				float scrollHeight = getScrollContainerHeight();
				final float dx = x - mLastTouchX;
				final float dy = y - mLastTouchY;
				
				// Any move ends the tap.
				if(dx != 0 || dy != 0)
				{	
					isSimpleTapEvent = false;
				}
				
				mPosX += dx;
				mPosY += dy;

				float xLimit = getXLimit();
				
				// At the unscaled size a drag turns pages instead of scrolling. Because xLimit is
				// 0 when the container fills the view, any drag shows the neighbouring pages.
				if(mScaleFactor == INITIAL_SCALE_FACTOR)
				{
					if(Math.abs(mPosX) >= xLimit)
					{
						showNextPages(dx);
					}
					else
					{
						hideNextPages();
					}

					changeLayoutLeftMargin(imageContainerLayout, (int) dx);
					// The neighbouring layer sits one container width away, on the side opposite
					// the drag. For example, width 1080 and dx 12 give a margin of -1068.
					changeLayoutLeftMargin(lecturaItemAnimation, (int) dx + imageContainerLayout.getMeasuredWidth() * (dx > 0 ? -1 : 1));

					// Returning here skips updating the last touch point, so dx stays the offset
					// from where the finger went down, and the margins follow the whole drag.
					return false;
				}
				else
				{
					float yLimit = getYLimit();

					// Panning is pinned to the edge when the content is narrower than the view, or
					// when the drag pushes further past the limit in the same direction.
					if(scrollWidth < getMeasuredWidth() || (Math.abs(mPosX) >= xLimit && ((mPosX < 0 && dx < 0) || (mPosX > 0 && dx > 0))))
					{
						mPosX = (mPosX > 0) ? xLimit : -xLimit;
					}

					if(scrollHeight < getMeasuredHeight() || (Math.abs(mPosY) >= yLimit && ((mPosY < 0 && dy < 0) || (mPosY > 0 && dy > 0))))
					{
						mPosY = (mPosY > 0) ? yLimit : -yLimit;
					}

					// Scroll values are negated, so a positive mPosX shows content moved to the
					// right.
					imageContainerLayout.scrollTo((int) -mPosX, (int) -mPosY);
				}
			}

			mLastTouchX = x;
			mLastTouchY = y;

			break;
		}

		case MotionEvent.ACTION_UP: 
		{
			FrameLayout.LayoutParams params = (LayoutParams) imageContainerLayout.getLayoutParams();

			if(isSimpleTapEvent)
			{	
				// setDelegate must have been called before the first tap or page load.
				delegate.toggleCommonFrame();
			}
			else if(mScaleFactor == INITIAL_SCALE_FACTOR && params.leftMargin != 0)
			{
				// The page turns only when the release is past 1.3 times the limit, and past the
				// touch slop when the limit is 0. For example, a limit of 100 needs a margin of at
				// least 130. Otherwise the page snaps back.
				if(Math.abs(params.leftMargin) >= Math.max(getXLimit() * 1.3, ViewConfiguration.get(getContext()).getScaledTouchSlop()))
				{	
					moveToNextPages();
				}
				else
				{
					changeLayoutLeftMargin(imageContainerLayout, 0);
					resetScrollToTop();

					hideNextPages();
				}
			}
			
			mActivePointerId = INVALID_POINTER_ID;
			break;
		}

		case MotionEvent.ACTION_CANCEL: 
		{
			// A swipe taken away snaps back.
			if(mScaleFactor == INITIAL_SCALE_FACTOR)
			{
				changeLayoutLeftMargin(imageContainerLayout, 0);
				resetScrollToTop();
				hideNextPages();
			}
			mActivePointerId = INVALID_POINTER_ID;
			break;
		}

		case MotionEvent.ACTION_POINTER_UP: 
		{
			// Extracts which pointer left, so the active id can move to a finger that is still
			// down.
			final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			final int pointerId = ev.getPointerId(pointerIndex);

			if (pointerId == mActivePointerId) 
			{
				// This was our active pointer going up. Choose a new active pointer and adjust accordingly.
				final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
				mLastTouchX = ev.getX(newPointerIndex);
				mLastTouchY = ev.getY(newPointerIndex);
				mActivePointerId = ev.getPointerId(newPointerIndex);
			}
		
			break;
		}
		}

		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		super.onSizeChanged(w, h, oldw, oldh);

		// loadImageUrl does nothing until both sizes are non-zero, because page sizing divides
		// this width between the pages.
		currentWidth = w;
		currentHeight = h; 	
	}

	/**
	 * Defines the delegate for the current class {@link LGLecturaGalleryDelegate} object to be the one from the parameter
	 * 
	 * @param theDelegate - the {@link LGLecturaGalleryDelegate} that should be used as delegate
	 */
	public void setDelegate(LGLecturaGalleryDelegate theDelegate)
	{
		delegate = theDelegate; 
	}

	/**
	 * Helper method that releases the page bitmaps and shows the progress bar
	 */
	public void cleanBitmaps()
	{
		KJImageView.releaseBitmap(leftPageImageView);
		KJImageView.releaseBitmap(rightPageImageView);

		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Helper method that reloads the current {@link LGLecturaItemView} object pages that is being displayed
	 */
	public void reloadPages()
	{
		loadImageUrl(lecturaObject, pageNumber);
	}

	/**
	 * Helper method that returns the current displayed page number
	 * 
	 * @return - an integer that represents the current displayed page number
	 */
	public int getPageNumber()
	{
		return pageNumber;
	}

	/**
	 * The setup method for the LGLecturaGallery. Must be called to start the Item's view. 
	 * 
	 * @param theObject
	 *            - the {@link LGLecturaObject} that should be displayed
	 * @param theInitialPage
	 *            - an Integer object representing the correct page number that should be set as current item
	 */
	public void setupView(LGLecturaObject theObject, int theInitialPage)
	{
		lecturaObject = theObject;
		pageNumber = theInitialPage;
	}

	/**
	 * Method called to load the downloaded page image.
	 * 
	 * @param theObject
	 *			  - the {@link LGLecturaObject} current data
	 * @param thePageNumber
	 * 			  - an integer representing the page number downloaded
	 */
	public void loadDownloadedImage(LGLecturaObject theObject, int thePageNumber)
	{
		// Only the object shown counts: the downloader goes on to the sections once the edition is
		// in. Objects are compared by reference.
		if(theObject == lecturaObject)
		{
			loadedPages = thePageNumber;
		}

		if(thePageNumber == pageNumber && theObject == lecturaObject)
		{
			loadImageUrl(theObject, thePageNumber);
		}
	}

	/**
	 * Loads the image from disk / cache into the correct view
	 * 
	 * @param theObject 
	 *            - the current {@link LGLecturaObject}
	 * @param thePageNumber
	 *            - the desired page number to be loaded
	 */
	public void loadImageUrl(final LGLecturaObject theObject, int thePageNumber) 
	{
		if(currentWidth != 0 && currentHeight != 0)
		{
			if(lecturaObject != theObject)
			{	
				setupView(theObject, thePageNumber);
				// The pages of the other object go, so the check below loads this one's.
				cleanBitmaps();
			}	
			
			// Loading runs again on the same page while the progress bar is still visible, which
			// means an earlier attempt found no cached file.
			if(pageNumber != thePageNumber || progressBar.getVisibility() != View.GONE)
			{
				pageNumber = thePageNumber;
				int auxLeftNumber = pageNumber - 1;

				// In landscape, left is right minus one (page 5 pairs with 4). In portrait, left
				// is 0 and the page is clamped to the total.
				if(!LGApplication.isScreenLandscapeOriented()) 
				{
					auxLeftNumber = 0;

					if(pageNumber > lecturaObject.getPaginas())
					{
						pageNumber = lecturaObject.getPaginas();
					}
				}

				String rightPageFileURL = LGStringUtils.getImagenLarge(theObject.getId(), theObject.getFechaPDFTimestamp(), pageNumber);
				String leftPageFileURL = LGStringUtils.getImagenLarge(theObject.getId(), theObject.getFechaPDFTimestamp(), auxLeftNumber);

				// Either cached file is enough. A missing one gets a null bitmap in
				// displayBitmapInImageView.
				if(KJFileCache.fileExists(rightPageFileURL, true) || KJFileCache.fileExists(leftPageFileURL, true))
				{
					Log.i(LGLecturaItemView.class.getName(), "loadImageUrl " + pageNumber + " --- " + this);

					// Scale is reset first so the bitmaps below are decoded for factor 1.
					resetScaleAndScroll();

					displayBitmapInImageView(rightPageFileURL, rightPageImageView);
					displayBitmapInImageView(leftPageFileURL, leftPageImageView);

					progressBar.setVisibility(View.GONE);

					delegate.displayedPageHasChanged(pageNumber, lecturaObject.getPaginas());
				}
				else
				{	 				
					KJImageView.releaseBitmap(leftPageImageView);
					KJImageView.releaseBitmap(rightPageImageView);

					progressBar.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/********************* HELPER METHODS ************************/

	/**
	 * Decodes and defines the page 
	 * @param theUrl
	 *            - a String with the downloading URL
	 * @param theImageView
	 *            - the ImageView to be filled with an ImageBitmap. Can be one of the class members {@link LGLecturaItemView#leftPageImageView} or {@link LGLecturaItemView#rightPageImageView}
	 */
	private void displayBitmapInImageView(String theUrl, ImageView theImageView)
	{
		Point bitmapSize = KJImageLoader.getBitmapSize(theUrl, true);

		KJImageView.releaseBitmap(theImageView);

		Bitmap newBitmap = null;

		if(KJFileCache.fileExists(theUrl, true))
		{
			updateAllImageLayoutParams(bitmapSize);

			Point finalImageSize = new Point();
			// The decode size is capped by both the file's size and the view's size at the current
			// scale. For example, a 2000x2800 file in a 540x756 view at scale 2 decodes at
			// 1080x1512.
			finalImageSize.x = Math.min(bitmapSize.x, (int) (theImageView.getLayoutParams().width  * mScaleFactor));
			finalImageSize.y = Math.min(bitmapSize.y, (int) (theImageView.getLayoutParams().height * mScaleFactor));

			newBitmap = KJImageLoader.decodeTempFile(theUrl, finalImageSize.x, finalImageSize.y);	

		}

		theImageView.setImageBitmap(newBitmap);
	}

	/**
	 * Updates current {@link LGLecturaItemView#leftPageImageView} and {@link LGLecturaItemView#rightPageImageView} {@link LinearLayout.LayoutParams} 
	 * 
	 * @param theBitmapSize
	 *            - an {@link Point} object that contains downloaded bitmap size information
	 */
	private void updateAllImageLayoutParams(Point theBitmapSize)
	{
		// Sizes are computed once per instance, from the first bitmap shown. Later pages reuse
		// them.
		if(shouldUpdateParams)
		{
			shouldUpdateParams = false;

			updateImageLayoutParams(rightPageImageView, theBitmapSize);
			updateImageLayoutParams(animatedRightView, theBitmapSize);

			if(lecturaObject.getPagesPerItem() == LGLecturaObject.TWO_PAGES_PER_ITEM)
			{
				updateImageLayoutParams(leftPageImageView, theBitmapSize);
				updateImageLayoutParams(animatedLeftView, theBitmapSize);
			}
			else
			{
				// An empty Point gives 0/0 sizes, which evaluate to NaN and cast to 0, so
				// single-page items get zero-size left views.
				updateImageLayoutParams(leftPageImageView, new Point());
				updateImageLayoutParams(animatedLeftView, new Point());
			}
		}
	}

	/**
	 * Updates layout params for an ImageView, taking in account the bitmap size, scaling proportions and device's screen settings  
	 * 
	 * @param theImageView
	 *            - the {@link ImageView} that should have it's layout params updated
	 * @param theBitmapSize
	 *            - an {@link Point} object that contains downloaded bitmap size information
	 */
	private void updateImageLayoutParams(ImageView theImageView, Point theBitmapSize)
	{
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) theImageView.getLayoutParams();
		int viewWidth = currentWidth / lecturaObject.getPagesPerItem();
		int viewHeight = currentHeight;
		// The larger of the upright fit and the rotated fit is used. For example, a 540x1600 slot
		// and a 1000x1400 bitmap give max(0.54, 0.386) = 0.54, or 540x756.
		float normalScaleProportion = Math.min(viewWidth / (float) theBitmapSize.x, viewHeight / (float) theBitmapSize.y);
		float rotationScaleProportion = Math.min(viewHeight / (float) theBitmapSize.x, viewWidth / (float) theBitmapSize.y);
		float maxAllowedScaleProportion = Math.max(normalScaleProportion, rotationScaleProportion); 

		params.width = (int) (theBitmapSize.x * maxAllowedScaleProportion);
		params.height = (int) (theBitmapSize.y * maxAllowedScaleProportion);

		theImageView.setLayoutParams(params);

		// This guard keeps the zero-size left views from touching maxScale.
		if(theBitmapSize.x > 0 && theBitmapSize.y > 0)
		{
			// Zoom stops at 1.2 times the bitmap's own pixel size. For example, 1000/540*1.2 is
			// about 2.22.
			maxScale = ((float) theBitmapSize.x / (float) params.width) * 1.2f;
		}
	}

	/**
	 * Setup the left and right page's views for left/right gestures and animation
	 * 
	 * @param theDirection 
	 *            - if direction is greater than 0 the pages before the current ones are required, otherwise the next pages
	 */
	private void showNextPages(float theDirection)
	{
		// Setup runs once per swipe, while the layer is still hidden.
		if(lecturaItemAnimation.getVisibility() != View.VISIBLE)
		{
			// A true result means no turn is possible. Dropping the active pointer makes the rest
			// of the drag ignored.
			if(areNextPagesUnavailable(theDirection))
			{
				mActivePointerId = INVALID_POINTER_ID;
				resetScrollToTop();
			}
			else
			{
				int rightPageNumber = getNextRightPage(theDirection);
				int leftPageNumber = getNextLeftPage(theDirection);

				int direction = (theDirection > 0 ? -1 : 1);
				int distanceToScreen = imageContainerLayout.getMeasuredWidth();
				changeLayoutLeftMargin(lecturaItemAnimation, (direction * (int) (distanceToScreen + Math.abs(theDirection))));

				lecturaItemAnimation.setVisibility(View.VISIBLE);

				String rightPageFilename = LGStringUtils.getImagenLarge(lecturaObject.getId(), lecturaObject.getFechaPDFTimestamp(), rightPageNumber);
				String leftPageFilename = LGStringUtils.getImagenLarge(lecturaObject.getId(), lecturaObject.getFechaPDFTimestamp(), leftPageNumber);

				// Pages are shown only once downloads reach them. When the right page is past the
				// end, the left page must be loaded instead.
				if(loadedPages >= rightPageNumber && (rightPageNumber <= lecturaObject.getPaginas() || loadedPages >= leftPageNumber))
				{
					displayBitmapInImageView(rightPageFilename, animatedRightView);
					displayBitmapInImageView(leftPageFilename, animatedLeftView);
				}
				else
				{		
					KJImageView.releaseBitmap(animatedLeftView);
					KJImageView.releaseBitmap(animatedRightView);

					progressBar.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	/**
	 * Hides the left and right page's views after gesture or animation
	 */
	private void hideNextPages()
	{
		if(lecturaItemAnimation.getVisibility() != View.GONE)
		{
			lecturaItemAnimation.setVisibility(View.GONE);

			KJImageView.releaseBitmap(animatedLeftView);
			KJImageView.releaseBitmap(animatedRightView);

			// The second clause covers a right page past the end, where only the left page exists.
			if(loadedPages >= pageNumber || (pageNumber > lecturaObject.getPaginas() && loadedPages >= pageNumber - 1))
			{
				progressBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Move view to the next pages, based on the current position and direction 
	 */
	private void moveToNextPages()
	{
		// The direction comes from the sign of mPosX, so a zero offset cannot choose a direction.
		if(!areNextPagesUnavailable(mPosX) && mPosX != 0)
		{
			pageNumber = getNextRightPage(mPosX);

			int[] pageLocation = new int[2];
			lecturaItemAnimation.getLocationOnScreen(pageLocation);

			// The layer slides left by its own on-screen x, ending at the left edge. Both layers
			// move by the same amount.
			TranslateAnimation animation = new TranslateAnimation(1.0f, -pageLocation[0], 1.0f, 1.0f);

			animation.setDuration(850);  
			// Fill-after holds the end position until the margin is reset in onAnimationEnd.
			animation.setFillAfter(true);
			animation.setAnimationListener(new Animation.AnimationListener() {

				public void onAnimationStart(Animation animation) {
					isAnimationRunning = true;
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					resetScrollToTop();

					imageContainerLayout.setVisibility(View.GONE);
					changeLayoutLeftMargin(lecturaItemAnimation, 0);

					lecturaItemAnimation.setAnimation(null);

					// The shown and animated views trade roles. All three pairs must be swapped
					// together, or later code will draw into the hidden layer.
					ImageView auxImageView = leftPageImageView;
					leftPageImageView = animatedLeftView;
					animatedLeftView = auxImageView;

					auxImageView = rightPageImageView;
					rightPageImageView = animatedRightView;
					animatedRightView = auxImageView;

					FrameLayout auxFrameLayout = imageContainerLayout;
					imageContainerLayout = lecturaItemAnimation;
					lecturaItemAnimation = auxFrameLayout;

					delegate.displayedPageHasChanged(pageNumber, lecturaObject.getPaginas());
					isAnimationRunning = false;

					// After the swap, these are the previous page's views.
					KJImageView.releaseBitmap(animatedLeftView);
					KJImageView.releaseBitmap(animatedRightView);

					if(loadedPages >= pageNumber || (pageNumber > lecturaObject.getPaginas() && loadedPages >= pageNumber - 1))
					{
						progressBar.setVisibility(View.GONE);
					}
				}
			});

			// The second animation has no listener, so the end work runs once.
			TranslateAnimation containerAnimation = new TranslateAnimation(1.0f, -pageLocation[0], 1.0f, 1.0f);
			containerAnimation.setDuration(850);

			imageContainerLayout.startAnimation(containerAnimation);
			lecturaItemAnimation.startAnimation(animation);
		}
		else
		{
			changeLayoutLeftMargin(imageContainerLayout, 0);

			resetScrollToTop();
		}
	}

	/**
	 * Resets the scrolling to the top and left corner and the scale to the minimum value
	 */
	private void resetScaleAndScroll()
	{
		// The animation starts from the old factor, so the factor is reset only after it begins.
		scalePages(mScaleFactor, INITIAL_SCALE_FACTOR);
		resetScrollToTop();
		mScaleFactor = INITIAL_SCALE_FACTOR;
	}

	/**
	 * Resets the scrolling to 0. Used to return the user back to the top left corner.
	 */
	private void resetScrollToTop()
	{
		imageContainerLayout.scrollTo(0, 0);
		mPosX = 0;
		mPosY = 0;
	}

	/**
	 * Scales left and right pages at the same time, by calling a {@link ScaleAnimation#ScaleAnimation(float, float, float, float, int, float, int, float)}
	 * 
	 * @param thePreviousScaleFactor
	 *            - the previous scale factor <strong>from a X, Y points,</strong> where it should start the scale
	 * @param theNewScaleFactor
	 *            - the new scale factor <strong>to a X, Y points,</strong> where it should finish the scale
	 */
	private void scalePages(float thePreviousScaleFactor,  float theNewScaleFactor)
	{
		// Scales around the centre. Fill-after keeps the transform, and because the transform does
		// not change layout size, sizes are multiplied by the factor elsewhere.
		ScaleAnimation scaleAnimation = new ScaleAnimation(thePreviousScaleFactor, theNewScaleFactor, thePreviousScaleFactor, theNewScaleFactor, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(100);
		scaleAnimation.setFillAfter(true);

		// Cancelling the previous scale means the new one starts from the given factor.
		if(imageContainerLayout.getAnimation() != null)
		{
			imageContainerLayout.getAnimation().cancel();
		}

		imageContainerLayout.clearAnimation();
		imageContainerLayout.startAnimation(scaleAnimation);
	}

	/**
	 * Method that initiates the scale-up animation
	 */
	public void zoomIn()
	{
		float previousScaleFactor = mScaleFactor;

		mScaleFactor *= 2.f;
		// If no bitmap has set maxScale yet, it is 0 and the result clamps to minScale, which is
		// 1.
		mScaleFactor = Math.max(minScale, Math.min(mScaleFactor, maxScale));

		scalePages(previousScaleFactor, mScaleFactor);

		scaleListener.postScalePagesImprovement();
	}

	/**
	 * Method that initiates the scale-down animation
	 */
	public void zoomOut()
	{
		float previousScaleFactor = mScaleFactor;

		mScaleFactor *= 0.5;
		mScaleFactor = Math.max(minScale, Math.min(mScaleFactor, maxScale));

		scalePages(previousScaleFactor, mScaleFactor);

		scaleListener.postScalePagesImprovement();
	}

	/**
	 * Returns the effective {@link LinearLayout#getMeasuredWidth()} of {@link LGLecturaItemView#scrollContainerLayout}
	 * 
	 * @return float that represents the current {@link LGLecturaItemView#scrollContainerLayout} width
	 */
	private float getScrollContainerWidth()
	{
		// Measurements ignore the scale animation, so the factor is applied here.
		return scrollContainerLayout.getMeasuredWidth() * mScaleFactor;
	}

	/**
	 * Returns the effective {@link LinearLayout#getMeasuredHeight()} of {@link LGLecturaItemView#scrollContainerLayout}
	 * 
	 * @return float that represents the current {@link LGLecturaItemView#scrollContainerLayout} height
	 */
	private float getScrollContainerHeight()
	{
		return scrollContainerLayout.getMeasuredHeight() * mScaleFactor;
	}

	/**
	 * Returns the X limit of the current view
	 * 
	 * @return float that represents the X limit of the current view
	 */
	private float getXLimit()
	{
		// Half the overflow, expressed in unscaled scroll units. For example, a 1080 view and
		// container at scale 2 give |1080-2160|/2/2 = 270.
		return Math.abs((getMeasuredWidth() - getScrollContainerWidth()) / 2) / mScaleFactor;
	}

	/**
	 * Returns the Y limit of the current view
	 * 
	 * @return float that represents the Y limit of the current view
	 */
	private float getYLimit()
	{
		return Math.abs((getMeasuredHeight() - getScrollContainerHeight()) / 2) / mScaleFactor;
	}

	/**
	 * Updates a FrameLayout with he desired width value
	 * 
	 * @param theLayout
	 *            - the FrameLayout to be updated
	 * @param theWidth
	 *            - the new width value to be set for the given FrameLayout
	 */
	private void changeLayoutSize(FrameLayout theLayout, int theWidth)
	{
		FrameLayout.LayoutParams params = (LayoutParams) theLayout.getLayoutParams();
		params.width =  theWidth;

		theLayout.setLayoutParams(params);
	}

	/**
	 * Helper method that updates a FrameLayout with he desired left margin
	 * 
	 * @param theLayout
	 *            - the FrameLayout to be updated
	 * @param theLeft
	 *            - the new left margin value to be set for the given FrameLayout
	 */
	private void changeLayoutLeftMargin(FrameLayout theLayout, int theLeft)
	{
		FrameLayout.LayoutParams params = (LayoutParams) theLayout.getLayoutParams();
		params.leftMargin =  theLeft;

		theLayout.setLayoutParams(params);
	}

	/**
	 * Calculates the next left page, or 0 when not in landscape
	 * 
	 * @param theDirection
	 *            - a float that represents the scroll direction 
	 * @return	int value that represents the next left page
	 */
	private int getNextLeftPage(float theDirection)
	{
		int rightPage = getNextRightPage(theDirection);
		// In portrait the left page is always 0.
		return LGApplication.isScreenLandscapeOriented() ? rightPage - 1 : 0; 
	}

	/**
	 * Calculates the next right page
	 * 
	 * @param theDirection
	 *            - a float that represents the scroll direction 
	 * @return	int value that represents the next right page
	 */
	private int getNextRightPage(float theDirection)
	{
		// Dragging right goes back. For example, page 5 with two pages per item gives 3 going back
		// and 7 going forward.
		int direction = (theDirection > 0 ? -1 : 1);
		return pageNumber + direction * lecturaObject.getPagesPerItem();
	}

	/**
	 * Calculates if next pages can not be displayed
	 * 
	 * @param theDirection
	 *            - a float that represents the scroll direction 
	 * @return	true if an animation is running or the next pages are out of range, false otherwise
	 */
	private boolean areNextPagesUnavailable(float theDirection) 
	{
		int rightPage = getNextRightPage(theDirection);
		int leftPage = getNextLeftPage(theDirection);

		// && binds before ||. Example: with 10 pages in landscape, forward from 9 gives right 11
		// and left 10, which is still available. Forward from 11 gives 13 and 12, which is not.
		return isAnimationRunning || rightPage < 1 || (leftPage > lecturaObject.getPaginas() || leftPage == 0) && rightPage > lecturaObject.getPaginas();
	}

	/**
	 * Scale listener that handles the pinch zoom gestures
	 */
	private static class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		/**
		 * Weak reference to the current {@link LGLecturaItemView} object
		 */
		private WeakReference<LGLecturaItemView> mLecturaReference;


		/**
		 * Basic constructor
		 * @param theView
		 *          - the {@link LGLecturaItemView} object that will be weak referenced
		 */
		public ScaleListener(LGLecturaItemView theView) 
		{
			// A weak reference, so the detector's listener does not hold the view.
			mLecturaReference = new WeakReference<LGLecturaItemView>(theView);
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) 
		{
			LGLecturaItemView itemView = mLecturaReference.get();

			if(itemView != null)
			{
				itemView.isSimpleTapEvent = false;
			}

			return super.onScaleBegin(detector);
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) 
		{
			float previousScaleFactor = mScaleFactor;
			LGLecturaItemView itemView = mLecturaReference.get();

			if(itemView != null)
			{
				// getScaleFactor is the ratio since the previous scale event, so factors multiply.
				mScaleFactor *= detector.getScaleFactor();

				// Don't let the object get too small or too large.
				mScaleFactor = Math.max(itemView.minScale, Math.min(mScaleFactor, itemView.maxScale));

				itemView.scalePages(previousScaleFactor, mScaleFactor);
			}

			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) 
		{
			super.onScaleEnd(detector);

			postScalePagesImprovement();
		}

		/**
		 * Used to refine the scale of the pages after a scale action ended
		 */
		private void postScalePagesImprovement()
		{
			final LGLecturaItemView itemView = mLecturaReference.get();

			if(itemView != null)
			{
				float scrollWidth = itemView.getScrollContainerWidth();
				float xLimit = itemView.getXLimit();
				float scrollHeight = itemView.getScrollContainerHeight();
				float yLimit = itemView.getYLimit();

				// Content narrower than the view is centred. Wider content is clamped to the
				// limit.
				if(scrollWidth < itemView.getMeasuredWidth())
				{
					itemView.mPosX = 0.f;
				}
				else if(Math.abs(itemView.mPosX) >= xLimit)
				{
					itemView.mPosX = (itemView.mPosX > 0) ? xLimit : -xLimit;
				}

				if(scrollHeight < itemView.getMeasuredHeight())
				{
					itemView.mPosY = 0.f;
				}
				else if(Math.abs(itemView.mPosY) >= yLimit)
				{
					itemView.mPosY = (itemView.mPosY > 0) ? yLimit : -yLimit;
				}

				itemView.imageContainerLayout.scrollTo((int) -itemView.mPosX, (int) -itemView.mPosY);

				String fileURL = LGStringUtils.getImagenLarge(itemView.lecturaObject.getId(), itemView.lecturaObject.getFechaPDFTimestamp(), itemView.pageNumber);
				// Re-decodes both pages for the new scale.
				itemView.displayBitmapInImageView(fileURL, itemView.rightPageImageView);

				// Uses the same left page rule as loadImageUrl.
				int pageNumber = LGApplication.isScreenLandscapeOriented() ? itemView.pageNumber - 1 : 0;
				fileURL = LGStringUtils.getImagenLarge(itemView.lecturaObject.getId(), itemView.lecturaObject.getFechaPDFTimestamp(), pageNumber);
				itemView.displayBitmapInImageView(fileURL, itemView.leftPageImageView);
			}

			// Asks for a collection after the old bitmaps are replaced. The platform may ignore
			// the request.
			System.gc();
		}
	}

}
