package com.pririvel.commons.views;

/**
 * Told the size a KJImageView shows its loaded image at.
 */
public interface KJImageViewDelegate
{
    public void imageLoaded( int theWidth, int theHeight );
}
