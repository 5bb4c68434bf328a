/*
 * Shared frame overlay that screens configure through its getters. Each button getter looks its
 * button up, makes it visible and returns it so the caller can attach listeners; some getters also
 * set the button's background. The login/logout and back buttons share the first slot. When the
 * shared LGEdicion has a category filter, login/logout moves to the second slot, which it shares
 * with the share button. Other methods set the title, show a page counter, switch to the reading
 * header and fade the whole frame in or out.
 */
package com.quamelix.visor.customviews;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamelix.visor.R;
import com.quamelix.visor.model.LGCategoria;
import com.quamelix.visor.model.LGEdicion;
import com.quamelix.visor.utils.FontUtils;

public class LGCommonFrameView extends FrameLayout {
	
	public LGCommonFrameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.common_frame_view, this, true);
	}
	
	/**
	 * Every public button getter goes through here, so just asking for a button makes it visible;
	 * fetch only the buttons a screen means to show.
	 */
	private Button getButton(int theId) {
		Button button = (Button) this.findViewById(theId);
		
		button.setVisibility(View.VISIBLE);
		return button;
	}
	
	public void setTitle(String theTitle) {
		TextView titleTexiView = (TextView) this.findViewById(R.id.commonFrameTitle);

		titleTexiView.setTypeface(FontUtils.getHelveticaNeueBold());
		titleTexiView.setText(theTitle);
	}
	
	public Button getLoginButton() {
		Button loginButton = this.getLoginOrLogoutButton();
		
		loginButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.catalogo_botonlogin));
		return loginButton;
	}
	
	public Button getLogoutButton() {
		Button logoutButton = this.getLoginOrLogoutButton();
		
		logoutButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.catalogo_botonlogout));
		return logoutButton;
	}
	
	/**
	 * With no category filter the button is the first slot; otherwise it is the second slot. In
	 * that case getShareButton returns the same Button, and login/logout only changes its
	 * background.
	 */
	public Button getLoginOrLogoutButton() {
		Button loginOrLogoutButton = null;
		LGCategoria categoriaFilter = LGEdicion.getSharedInstance().getCategoriaFilter();
		
		if (categoriaFilter == null)
			loginOrLogoutButton = this.getButton(R.id.commonFrameFirstButton);
		else
			loginOrLogoutButton = this.getButton(R.id.commonFrameSecondButton);

		return loginOrLogoutButton;
	}
	
	/**
	 * Uses the same first slot as the unfiltered login/logout button and puts the back image on
	 * it.
	 */
	public Button getBackButton() {
		Button backButton = this.getButton(R.id.commonFrameFirstButton);
		
		backButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.catalogo_detalle_on_botonvolver));
		return backButton;
	}
	
	public Button getShareButton() {
		Button shareButton = this.getButton(R.id.commonFrameSecondButton);

		return shareButton;
	}
	
	public Button getInfoButton() {
		Button infoButton = this.getButton(R.id.commonFrameInfoButton);
		
		return infoButton;
	}
	
	public Button getFiltrosButton() {
		Button filtrosButton = this.getButton(R.id.commonFrameFiltrosButton);
		
		return filtrosButton;
	}
	
	public Button getThumbnailsBarButton() {
		Button thumbnailsBarButton = this.getButton(R.id.commonFrameThumbnailsBarButton);
		
		return thumbnailsBarButton;
	}
	
	public Button getPromocionesButton() {
		Button promocionesButton = this.getButton(R.id.commonFramePromocionesButton);
		
		return promocionesButton;
	}
	
	public Button getCarritoButton() {
		Button carritoButton = this.getButton(R.id.commonFrameCarritoButton);
		
		return carritoButton;
	}
	
	public Button getHomeButton() {
		Button homeButton = this.getButton(R.id.commonFrameHomeButton);
		
		return homeButton;
	}
	
	/**
	 * The page is clamped only from above: currentPage 7 with totalPages 5 shows "5/5", while 0
	 * with 5 shows "0/5".
	 */
	public void displayCurrentPageNumber(int currentPage, int totalPages) {
		int actualCurrentPage = currentPage;
		
		if (currentPage > totalPages) {
			actualCurrentPage = totalPages;
		}
		
		TextView pageNumberTextView = (TextView) findViewById(R.id.commonFramePageNumberTextView);
		StringBuilder pageText = new StringBuilder();
		
		pageText.append(actualCurrentPage).append("/").append(totalPages);
		pageNumberTextView.setText(pageText.toString());
		pageNumberTextView.setVisibility(View.VISIBLE);
	}
	
	//Used to toggle the displaying of the CommonFrameView
	public void toggle() {
		this.toggleWithTime(0);
	}
	
	/**
	 * A 500 ms fade. toggle() runs the same animation with zero duration, so its change is
	 * effectively immediate.
	 */
	public void toggleWithAnimation() {
		this.toggleWithTime(500);
	}
	
	public void hideLogo() {
		ImageView logoImageView = (ImageView) findViewById(R.id.commonFrameLogoImageView);
		
		logoImageView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Swaps the normal logo for the reading logo and paints the header with the black_transparent
	 * color; nothing in this class undoes it.
	 */
	public void setupLecturaHeader() {
		Resources resources = this.getResources();
		this.hideLogo();
		
		FrameLayout headerContainer = (FrameLayout) this.findViewById(R.id.commonFrameHeaderContainer);
		ImageView logoLecturaImageView = (ImageView) findViewById(R.id.commonFrameLogoLecturaView);
		
		headerContainer.setBackgroundColor(resources.getColor(R.color.black_transparent));
		logoLecturaImageView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The direction comes from the current visibility. A VISIBLE frame fades alpha from 1 to 0 and
	 * is set INVISIBLE when the animation ends. Any other state, GONE included, fades from 0 to 1
	 * and ends VISIBLE. Visibility changes only in onAnimationEnd, so during a fade-out the frame
	 * stays VISIBLE.
	 */
	private void toggleWithTime(int theAnimationTime) {
		boolean isVisible = (this.getVisibility() == View.VISIBLE);
		AlphaAnimation alphaAnimation = new AlphaAnimation(isVisible?1:0, isVisible?0:1);
		int initialAlpha;

		alphaAnimation.setDuration(theAnimationTime);
		// Assigned exactly once so the anonymous listener can capture it; it records which way the
		// fade went for onAnimationEnd.
		initialAlpha = isVisible ? 1 : 0;
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				LGCommonFrameView.this.setVisibility(initialAlpha == 1 ? INVISIBLE : VISIBLE);
			}
		});
		this.startAnimation(alphaAnimation);
	}
	
}
