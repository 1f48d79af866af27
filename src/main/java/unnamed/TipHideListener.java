package unnamed;

import android.view.View;
import android.view.animation.Animation;

/**
 * Listener on the tip's hide animation: when the slide-up finishes, the tip view is set to GONE so
 * it stops taking space. Start and repeat do nothing.
 */
class TipHideListener implements Animation.AnimationListener {
	final GameTabView gameTab;

	TipHideListener(GameTabView gameTab) {
		this.gameTab = gameTab;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		gameTab.tipView.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
