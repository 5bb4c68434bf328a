/*
 * Shows a remotely loaded image over a progress spinner, with both children inflated from a
 * layout. loadAsyncImage records the URL and requested size, clears the old bitmap, drops any
 * running loader and registers the view with KJImageLoaderStack. executeAsyncLoading then starts a
 * KJImageLoader with this view as its delegate, and the getters expose the stored URL and size to
 * it. When loading ends, onLoadingFinished shows the bitmap, hides the spinner and notifies the
 * listener and the size delegate.
 */
package com.pririvel.commons.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.pririvel.commons.utils.KJImageLoader;
import com.pririvel.commons.utils.KJImageLoaderDelegate;
import com.pririvel.commons.utils.KJImageLoaderStack;
import com.quamelix.visor.R;

/**
 * To add visual effects (or classes) to normal view, you can create a custom
 * view to override it. You need to add some constructor
 * s (method with the same
 * name of the class) so Android is able to create your object. This name should
 * match with the xml tag (normally the full package
 * + class name.
 */
public class KJImageView extends FrameLayout implements KJImageLoaderDelegate
{
    private ImageView                   imageContainer;
    private ProgressBar                 progressBar;
    /**
     * Current loader, if any; when a new URL replaces it, its delegate is set to null and the
     * field cleared.
     */
    private KJImageLoader               loader;
    private String                      imageUrl;
    private float                       imageWidth;
    private float                       imageHeight;
    private KJImageViewDelegate         imageDelegate;
    private KJImageViewListener         listener;

    // METHODS -----------------------------------------------------------------------------------------------------

    public KJImageView( Context theCtx )
    {
        super( theCtx );

        setupView();
    }

    public KJImageView( Context theCtx, AttributeSet theAttrs )
    {
        super( theCtx, theAttrs );

        setupView();
    }

    public void loadAsyncImage( String theUrl, float theWidth, float theHeight )
    {
        // Work happens only when theUrl is a different reference from the stored URL; passing the
        // same String object again leaves the view as it is.
        if ( imageUrl != theUrl )
        {
            imageUrl = theUrl;

            progressBar.setVisibility( View.VISIBLE );
            // The old bitmap is recycled here, so it must not be shown by any other view.
            releaseBitmap( imageContainer );

            if ( loader != null )
            {
                // If we already have a loader, cancel it
                KJImageLoaderStack.removeImageViewFromStack( this );
                loader.setDelegate( null );
                loader = null;
            }

            // A null URL leaves the view empty with the spinner showing and nothing registered.
            if ( theUrl != null )
            {
                imageWidth = theWidth;
                imageHeight = theHeight;

                KJImageLoaderStack.addImageViewToStack( this );
            }
        }
    }

    /**
     * Meant to follow loadAsyncImage, so the URL and size it stored are in place when the loader
     * starts.
     */
    public void executeAsyncLoading()
    {
        loader = new KJImageLoader( this );
        loader.execute();
        
    }

    public void setImageBitmap( Bitmap theBitmap )
    {
        releaseBitmap( imageContainer );
            
        imageContainer.setImageBitmap( theBitmap );
    }

    @Override
    public String getImageUrl()
    {
        return( imageUrl );
    }

    @Override
    public float getImageWidth()
    {
        return( imageWidth );
    }

    @Override
    public float getImageHeight()
    {
        return( imageHeight );
    }

    @Override
    public void onLoadingFinished( Bitmap result )
    {
        // A null result keeps the cleared image and skips the listener and the delegate, but the
        // spinner is still hidden.
        if ( result != null )
        {
            setImageBitmap( result );

            if ( listener != null )
            {
                listener.bitmapLoaded( this );
            }
        }

        progressBar.setVisibility( View.INVISIBLE );

        if ( imageDelegate != null && result != null )
        {
            calculateRealSizeAndNotifyDelegate( result.getWidth(), result.getHeight() );
        }
    }

    public void setListener( KJImageViewListener listener )
    {
        this.listener = listener;
    }

    public KJImageViewListener getListener()
    {
        return listener;
    }

    /**
     * Recycles the bitmap in the view's drawable and then clears the image; a drawable that is not
     * a BitmapDrawable makes the cast fail.
     */
    public static void releaseBitmap( ImageView theImageView )
    {
        if ( theImageView.getDrawable() != null )
        {
            BitmapDrawable bd = ( (BitmapDrawable) theImageView.getDrawable() );

            if ( bd != null && bd.getBitmap() != null )
            {
                bd.getBitmap().recycle();

                theImageView.setImageBitmap( null );
            }
        }

        theImageView.setImageBitmap( null );
    }

    public void setImageDelegate( KJImageViewDelegate theDelegate )
    {
        imageDelegate = theDelegate;
    }

    // PRIVATE METHODS -----------------------------------------------------------------------------------------------------

    private void setupView()
    {
        LayoutInflater.from( getContext() ).inflate( R.layout.kj_image_view, this, true );

        // Cache the components
        imageContainer = (ImageView) findViewById( R.id.imageViewContainer );
        progressBar = (ProgressBar) findViewById( R.id.imageViewProgressBar );
    }

    /**
     * Fits the bitmap to the larger requested side without enlarging it and keeps the aspect
     * ratio. Example: requested 200x100 with a real 400x300 takes the width branch, widthValue
     * 200, heightValue 300*(200/400)=150, so imageLoaded(200,150); a real 100x50 gives 100 and 50.
     * Equal requested sides use the height branch. The casts truncate.
     */
    private void calculateRealSizeAndNotifyDelegate( int realWidth, int realHeight )
    {
        float widthValue;
        float heightValue;

        if ( imageWidth > imageHeight )
        {
            if ( imageWidth > realWidth )
            {
                widthValue = realWidth;
            }
            else
            {
                widthValue = imageWidth;
            }

            heightValue = realHeight * ( widthValue / realWidth );
        }
        else
        {
            if ( imageHeight > realHeight )
            {
                heightValue = realHeight;
            }
            else
            {
                heightValue = imageHeight;
            }

            widthValue = realWidth * ( heightValue / realHeight );
        }

        imageDelegate.imageLoaded( (int) widthValue, (int) heightValue );
    }

    // INTERNAL CLASSES -----------------------------------------------------------------------------------------------------

    public interface KJImageViewListener
    {
        /**
         * Called after a non-null bitmap has been set, before the spinner is hidden.
         */
        public void bitmapLoaded( KJImageView theBitmapImg );
    }
}
