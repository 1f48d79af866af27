package unnamed;

import android.view.animation.Animation;

/**
 * Listener on the tip's show animation: once the slide-in ends, the hide runnable is posted on the
 * tip view to run 3 seconds later.
 */
class TipShowListener implements Animation.AnimationListener {
	final GameTabView gameTab;

	TipShowListener(GameTabView gameTab) {
		this.gameTab = gameTab;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		gameTab.tipView.postDelayed(gameTab.hideTipRunnable, 3000);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
