/*
 * A launch animation: four logo images are added at the centre (raised by the bottom margin) and
 * each moves along its own curved path. At the same time, a second animator scales each image up
 * and back down while fading it. Paths are rebuilt from the measured size in onMeasure. restart()
 * must therefore run after a measure pass, because addIcons passes those paths on. Each icon is
 * removed from the layout when its fade animator ends. restart() recreates the icons and starts
 * the four AnimatorSets built by animateIcon.
 */
package com.pelveZa.printer.views.launcher;

import util.AnimationPath;
import util.DisplayUtil;
import util.PathEvaluator;
import util.PathPoint;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.pelveZa.printer.R;

public class LauncherView extends RelativeLayout {

    private int width;
    private int height;

    ImageView logoLarge;
    ImageView logoSmall;
    ImageView logoXl;
    ImageView logoMedium;

    AnimationPath leftPath;
    AnimationPath midLeftPath;
    AnimationPath midRightPath;
    AnimationPath rightPath;

    AnimatorSet logoLargeAnim;
    AnimatorSet logoSmallAnim;
    AnimatorSet logoXlAnim;
    AnimatorSet logoMediumAnim;


    /**
     * 80dp converted to pixels; used both as the bottom margin that lifts the icons above centre
     * and as the y offset where every path ends.
     */
    private int iconBottomMargin = DisplayUtil.dpToPx(getContext(), 80.0F);

    public LauncherView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Paths are recomputed on every measure pass so they follow the current size.
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        computePaths();
    }

    private void animateIcon(ObjectAnimator animator, final ImageView icon) {

        // Runs 1 to 1000 over 1.8 s after a 1 s delay, so it ends at 2.8 s, after the 2.6 s path
        // animation.
        ValueAnimator invisibleAnimator = ValueAnimator.ofFloat(1.0F, 1000.0F);
        invisibleAnimator.setDuration(1800L);
        invisibleAnimator.setStartDelay(1000L);
        invisibleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();

                // Alpha falls linearly to 0.5 at value 1000, so the icon is only half faded when
                // it is removed.
                float alpha = 1 - value / 2000.0F;
                float mid = 500.0F;
                // The scale factor rises 0 to 1 up to value 500, then falls back to 0. For logoXl
                // (max 4.5), value 250 gives 1 + 0.5 × 3.5 = 2.75, and value 500 gives 4.5.
                float maxScale = getMaxScale(icon) - 1;
                float scale;
                if (value <= mid) {
                    scale = value / mid;
                } else {
                    scale = (1000.0F - value) / mid;
                }

                float extraScale = scale * maxScale;
                float finalScale = 1 + extraScale;

                icon.setScaleX(finalScale);
                icon.setScaleY(finalScale);
                icon.setAlpha(alpha);

            }
        });

        // Removal is tied to this animator's end, not to the path animator's.
        invisibleAnimator.addListener(new RemoveViewOnEndListener(icon));

        // The icon's identity picks the field that receives the set; restart starts exactly these
        // four fields.
        if (icon == logoLarge) {
            logoLargeAnim = new AnimatorSet();
            logoLargeAnim.playTogether(animator, invisibleAnimator);
        }
        if (icon == logoMedium) {
            logoMediumAnim = new AnimatorSet();
            logoMediumAnim.playTogether(animator, invisibleAnimator);
        }
        if (icon == logoSmall) {
            logoSmallAnim = new AnimatorSet();
            logoSmallAnim.playTogether(animator, invisibleAnimator);
        }
        if (icon == logoXl) {
            logoXlAnim = new AnimatorSet();
            logoXlAnim.playTogether(animator, invisibleAnimator);
        }
    }

    /**
     * Any other view gets 2.
     */
    private float getMaxScale(ImageView icon) {
        float maxScale = 2;
        if (icon == logoLarge) maxScale = 3;

        if (icon == logoXl) maxScale = 4.5f;

        if (icon == logoMedium) maxScale = 3.5f;

        if (icon == logoSmall) maxScale = 2f;

        return maxScale;
    }

    private void addIcons() {
        // One LayoutParams object is shared by all four icons: centred on both axes and lifted by
        // the bottom margin.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutParams.addRule(CENTER_HORIZONTAL, TRUE);
        layoutParams.addRule(CENTER_VERTICAL, TRUE);

        layoutParams.setMargins(0, 0, 0, iconBottomMargin);

        Context c = getContext();

        // Views added later draw on top, so logoLarge ends up above the others.
        logoSmall = new ImageView(c);
        logoSmall.setLayoutParams(layoutParams);
        logoSmall.setImageResource(R.drawable.png_logo_red);
        addView(logoSmall);

        logoXl = new ImageView(c);
        logoXl.setLayoutParams(layoutParams);
        Glide.with(c).load(2131623998).fitCenter().into(logoXl);
        addView(logoXl);

        logoMedium = new ImageView(c);
        logoMedium.setLayoutParams(layoutParams);
        logoMedium.setImageResource(R.drawable.png_logo_medium);
        addView(logoMedium);

        logoLarge = new ImageView(c);
        logoLarge.setLayoutParams(layoutParams);
        Glide.with(c).load(2131624035).fitCenter().into(logoLarge);
        addView(logoLarge);

        // Pairs each icon with a path: large–left, small–midLeft, xl–midRight, medium–right.
        animateAlongPath(logoLarge, leftPath);

        animateAlongPath(logoSmall, midLeftPath);

        animateAlongPath(logoXl, midRightPath);

        animateAlongPath(logoMedium, rightPath);

    }

    /**
     * Coordinates are translations from the centred start. Each path first moves horizontally to a
     * fifth of the width, measured from the centre, then curves to (0, -iconBottomMargin). With
     * width 1000 the line ends are -300, -100, 100 and 300. Integer division applies, so width / 3
     * * 2 gives 333 * 2 = 666.
     */
    private void computePaths() {

        leftPath = new AnimationPath();
        leftPath.moveTo(0f, 0f);
        leftPath.lineTo(width / 5 - (width / 2), 0f);
        leftPath.cubicTo(-700, -height / 2, (width / 3 * 2), -height / 3 * 2, 0, -iconBottomMargin);

        midLeftPath = new AnimationPath();
        midLeftPath.moveTo(0f, 0f);
        midLeftPath.lineTo(width / 5 * 2 - (width / 2), 0f);
        midLeftPath.cubicTo(-300, -height / 2, width, -height / 9 * 5, 0, -iconBottomMargin);

        midRightPath = new AnimationPath();
        midRightPath.moveTo(0f, 0f);
        midRightPath.lineTo(width / 5 * 3 - (width / 2), 0f);
        midRightPath.cubicTo(300, height, -width, -height / 9 * 5, 0, -iconBottomMargin);

        rightPath = new AnimationPath();
        rightPath.moveTo(0f, 0f);
        rightPath.lineTo(width / 5 * 4 - (width / 2), 0f);
        rightPath.cubicTo(700, height / 3 * 2, -width / 2, height / 2, 0, -iconBottomMargin);
    }

    private void animateAlongPath(final ImageView icon, AnimationPath path) {
        ImageHolder holder = new ImageHolder(icon);

        PathEvaluator evaluator = new PathEvaluator();
        // ObjectAnimator finds the public setFabLoc from the "fabLoc" property name and feeds it
        // PathPoints interpolated by PathEvaluator.
        ObjectAnimator animator = ObjectAnimator.ofObject(holder, "fabLoc", evaluator, path.getPoints().toArray());
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(2600L);
        animateIcon(animator, icon);
    }

    /**
     * Removes the target from this LauncherView when the animation finishes.
     */
    private class RemoveViewOnEndListener extends AnimatorListenerAdapter {
        private View target;

        public RemoveViewOnEndListener(View target) {
            this.target = target;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            removeView(target);
        }
    }

    public class ImageHolder {
        private final ImageView image;

        public ImageHolder(ImageView image) {
            this.image = image;
        }

        /**
         * Translation offsets the view from its laid-out, centred position.
         */
        public void setFabLoc(PathPoint point) {
            image.setTranslationX(point.x);
            image.setTranslationY(point.y);
        }
    }

    /**
     * removeAllViews drops any icons left from a previous run before addIcons creates fresh ones
     * and reassigns the four sets.
     */
    public void restart() {
        removeAllViews();
        addIcons();

        logoLargeAnim.start();
        logoXlAnim.start();
        logoSmallAnim.start();
        logoMediumAnim.start();
    }

}
